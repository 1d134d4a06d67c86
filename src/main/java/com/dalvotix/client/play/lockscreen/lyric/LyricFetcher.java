/*
 * Resolves timed lyrics for a song on the thread that runs it and reports them through
 * LyricCallback. When refresh is set, run first reloads the song's details. It then makes sure the
 * song has a usable hash and reads any lyric cached under that hash. It tries the song's own
 * dynamic and then static lyric text (remote songs only), then the cached lyric, and finally a
 * two-step search and download request. Each path ends in at most one success, not-found or error
 * callback. The static helpers parseLyric, isEmptyLyric and normalizeLrc are also used by
 * SongInfoFetcher.
 */
package com.dalvotix.client.play.lockscreen.lyric;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NotFindError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.jalratia.wsing.http.JsonResponseListener;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.lyric.LyricInfo;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.localmusic.service.KugouApi;
import com.dalvotix.client.localmusic.scan.FileMd5Hasher;
import com.dalvotix.client.model.LyricBean;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.net.SongNotFoundException;
import com.dalvotix.client.play.LyricCache;
import com.dalvotix.client.play.widget.KrcParser;
import com.dalvotix.client.play.widget.LrcParser;
import com.dalvotix.client.song.SongParser;
import com.dalvotix.client.util.Base64;
import com.dalvotix.client.util.ToolUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LyricFetcher implements Runnable {
    private Song song;
    /**
     * When true and neither the song's own text nor the cache yields a lyric, no search is made
     * and no callback is called at all.
     */
    private boolean skipSearch;
    /**
     * Set through setRefresh before run; when true, run reloads the song's details first and then
     * pauses.
     */
    private boolean refresh;
    private Context context;
    private LyricCallback<Song> callback;
    /**
     * The initial value is always replaced by the constructor argument.
     */
    private String logTag = "LockScreenLyricActivity";

    public LyricFetcher(Song song, boolean skipSearch, Context context, LyricCallback callback, String logTag) {
        this.song = song;
        this.skipSearch = skipSearch;
        this.context = context;
        this.callback = callback;
        this.logTag = logTag;
    }

    /**
     * Returns this so it can be chained onto the constructor before the fetcher is run.
     */
    public LyricFetcher setRefresh(boolean refresh) {
        this.refresh = refresh;
        return this;
    }

    public LyricFetcher setCallback(LyricCallback<Song> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void run() {
        KGLog.d(logTag, "GetInfoSongRunnable");
        if (refresh) {// 刷新
            // Refresh reloads only local and UGC songs; for any other song this block only adds
            // the pause below.
            if (song.isLocal() || song.isUGC()) {
                Song tempSong = SongCache.getSong(BaseApplication.getBaseContext(), song.getType(), song.getId() + "");
                // A cached copy replaces the song only if its hash is non-empty and has no
                // underscore; throughout run, a hash with an underscore counts as no usable hash.
                if (tempSong != null && !TextUtils.isEmpty(tempSong.getHash()) && tempSong.getHash().indexOf("_") < 0) {
                    song = tempSong;
                } else {
                    try {
                        if (song.isPostUGC()) {
                            // The post request runs when either lyric text is empty and is skipped
                            // when both are present.
                            if (TextUtils.isEmpty(song.getLyrics())
                                    || TextUtils.isEmpty(song.getDynamicWords())) {
                                // Fields are copied into the existing song object, so anyone
                                // holding it sees the new name, singer, lyric texts, style and
                                // photo.
                                JSONObject dataobj = SongParser.requestUgcSong(song.getPost_id() + "", song.getId(), 4);
                                song.setName(dataobj.optString("name"));
                                song.setSinger(dataobj.optString("singer"));
                                song.setLyrics(dataobj.optString("txt"));//静态歌词
                                song.setDynamicWords(dataobj.optString("lrc"));//动态歌词
                                song.setStyle(dataobj.optString("style"));
                                song.setPhoto(dataobj.optString("img_url"));

                            }
                        } else {
                            // The detail JSON is parsed into a new Song, its dynamic lyric is
                            // cached under its hash, and it is saved; it then replaces the field,
                            // so later callbacks receive this new object instead of the one passed
                            // in.
                            String data = SongParser.requestSongDetail(song.getId() + "", song.getType());
                            if (!TextUtils.isEmpty(data)) {
                                Song resultSong = SongParser.parseSongJson(data);
                                if (resultSong != null) {
                                    SongInfoFetcher.cacheDynamicLyric(resultSong);
                                    SongCache.saveSong(resultSong, context);//保存数据库
                                    song = resultSong;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failed reload is only printed, and run carries on with the song it
                        // already has.
                        e.printStackTrace();
                    }
                }
            }
            try {
                // Refresh always ends with a 200 ms pause on this thread, whether or not a reload
                // happened; an interrupt only prints its trace.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // An empty hash and one containing an underscore are handled alike, because the lyric
        // cache below is looked up by hash.
        if (TextUtils.isEmpty(song.getHash()) || song.getHash().indexOf("_") >= 0) {//hash不存在
            KGLog.d(logTag, "没有hash");
            // Post UGC songs skip both recovery paths and go on with the hash as it is.
            if (!song.isPostUGC()) {
                // Remote songs try the database copy first and fall back to the song detail
                // request.
                if (!song.isLocal() && !song.isUGC()) {
                    try {
                        Song tempSong = SongCache.getSong(BaseApplication.getBaseContext(), song.getType(), song.getId() + "");
                        if (tempSong != null && !TextUtils.isEmpty(tempSong.getHash()) && tempSong.getHash().indexOf("_") < 0) {
                            song = tempSong;
                        } else {
                            String data = SongParser.requestSongDetail(song.getId() + "", song.getType());
                            if (!TextUtils.isEmpty(data)) {
                                Song resultSong = SongParser.parseSongJson(data);
                                if (resultSong != null) {
                                    SongInfoFetcher.cacheDynamicLyric(resultSong);
                                    SongCache.saveSong(resultSong, context);//保存数据库
                                    song = resultSong;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure here ends run with an error callback using code 1009: a
                        // SongNotFoundException becomes a NotFindError carrying its message, and
                        // every other exception becomes a TimeoutError.
                        e.printStackTrace();
                        if (callback != null) {
                            if (e instanceof SongNotFoundException) {//歌曲不存在
                                NotFindError error = new NotFindError();
                                error.setTips(e.getMessage());
                                callback.onResultLyricError(song, error, 1009);
                            } else {
                                TimeoutError error = new TimeoutError();
                                callback.onResultLyricError(song, error, 1009);
                            }

                        }
                        return;
                    }
                } else {
                    // Local and UGC songs get their hash computed from the file at their path; if
                    // that path is not a regular file, the hash stays as it was and the cache
                    // lookup below uses it unchanged.
                    File file = new File(song.getFilePath());
                    if (file.isFile()) {
                        song.setHash(FileMd5Hasher.hashMappedFile(file));
                    }
                }
            }
        }

        String hash = song.getHash();
        LyricInfo cacheLyricInfo = null;
        //获取缓存的歌词
        long time = 0;
        // The cached lyric is read here but used only after the song's own lyric texts, so those
        // take priority over the cache.
        LyricBean bean = com.dalvotix.client.database.LyricCache.getLyric(MyApplication.getContext(), hash);
        if (bean != null && !TextUtils.isEmpty(bean.getConTent())) {
            // The format is the text after the last dot of the cached file path, e.g. "a/b.krc"
            // gives "krc"; a path with no dot yields the whole path.
            String fmt = bean.getFilePath().substring(bean.getFilePath().lastIndexOf(".") + 1, bean.getFilePath().length());
            if (!TextUtils.isEmpty(fmt)) {
                KGLog.d(logTag, "缓存中存在歌词：" + bean.toString());
                // krc content is Base64-decoded before parsing; any other format is parsed from
                // the raw bytes.
                cacheLyricInfo = parseLyric(fmt.equals("krc") ? Base64.decode(bean.getConTent().getBytes()) : bean.getConTent().getBytes(), fmt);
                if (cacheLyricInfo != null) {
                    // The stored delay is kept only when the cached lyric parsed. It is passed to
                    // every later success callback except the download one, which reports 0. This
                    // includes the callbacks for the song's own lyric texts.
                    time = bean.getDelay();
                }
            }
        }

        if (!song.isLocal() && !song.isUGC()) {
            // The dynamic text is normalized, passed through StrReplace and parsed. Only a
            // non-empty result is stored for the song as lrc and reported; otherwise the static
            // text is tried.
            if (!TextUtils.isEmpty(song.getDynamicWords())) {//5sing动态歌词
                LrcParser lrcParser = new LrcParser();
                String lyric = normalizeLrc(song.getDynamicWords());
                LyricInfo info = lrcParser.parse(ToolUtils.StrReplace(lyric).getBytes());
                if (!isEmptyLyric(info)) {
                    KGLog.d(logTag, "有5sing动态歌词 -->1");
                    LyricCache.storeLyric(song, ToolUtils.StrReplace(lyric), "lrc");
                    if (callback != null) {
                        callback.onResultLyricSuccess(song, time, info);
                    }
                    return;
                }
            }

            // Tried only when the dynamic text is missing or parses empty, with the same
            // normalize, parse, store and report steps.
            if (!TextUtils.isEmpty(song.getLyrics())) {//5sing静态歌词 包含了时间戳
                LrcParser lrcParser = new LrcParser();
                String lyric = normalizeLrc(song.getLyrics());
                LyricInfo info = lrcParser.parse(ToolUtils.StrReplace(lyric).getBytes());
                if (!isEmptyLyric(info)) {
                    KGLog.d(logTag, "有5sing静态歌词包含了时间戳");
                    LyricCache.storeLyric(song, ToolUtils.StrReplace(lyric), "lrc");
                    if (callback != null) {
                        callback.onResultLyricSuccess(song, time, info);
                    }
                    return;
                }
            }
        } else {
            KGLog.d(logTag, "本地歌曲，  UGC歌曲");
        }
        // Reached always by local and UGC songs, and by remote songs whose own lyric texts were
        // missing or parsed empty.
        if (!isEmptyLyric(cacheLyricInfo)) {//缓存中有歌词
            KGLog.d(logTag, "没有5sing动态歌词，直接使用缓存的歌词：" + bean.toString());
            if (callback != null) {
                callback.onResultLyricSuccess(song, time, cacheLyricInfo);
            }
        } else {
            if (!skipSearch) {
                // The song object is passed to the search request, so a non-positive duration is
                // first filled from the database when a positive one is stored there.
                if (song.getDuration() <= 0) {
                    long duration = SongCache.getDuration(MyApplication.getContext(), song.getId(), song.getType());
                    if (duration > 0) {
                        song.setDuration(duration);
                    }
                }
                // Results arrive through listener methods rather than return values; each listener
                // branch ends in exactly one callback when a callback is set.
                KugouApi.getInstance().requestLyricSearch(new JsonResponseListener() {
                    @Override
                    public void onResponseJson(JSONObject response, int t) {
                        int status = response.optInt("status");
                        if (status == 200) {
                            JSONArray candidates = response.optJSONArray("candidates");
                            if (candidates != null && candidates.length() > 0) {
                                // Only the first candidate is used, and both its accesskey and id
                                // must be non-empty for the download to be requested.
                                JSONObject json = candidates.optJSONObject(0);
                                String keyword = response.optString("keyword");
                                String accesskey = json.optString("accesskey");
                                String id = json.optString("id");
                                if (!TextUtils.isEmpty(accesskey)
                                        && !TextUtils.isEmpty(id)) {
                                    // The download requests krc format, but the fmt field of the
                                    // response decides how the content is decoded.
                                    KugouApi.getInstance().requestLyricDownload(new JsonResponseListener() {
                                        @Override
                                        public void onResponseJson(JSONObject response, int t) {
                                            int status = response.optInt("status");
                                            if (status == 200) {
                                                String content = response.optString("content");
                                                String fmt = response.optString("fmt");

                                                // The content is saved before it is parsed, so even
                                                // content that parses empty is saved.
                                                LyricCache.saveLyric(song, content, fmt);
                                                LyricInfo info = parseLyric(fmt.equals("krc") ? Base64.decode(content.getBytes()) : content.getBytes(), fmt);
                                                if (!isEmptyLyric(info)) {
                                                    if (callback != null)
                                                        callback.onResultLyricSuccess(song, 0, info);
                                                } else {
                                                    if (callback != null)
                                                        callback.onResultLyricNotFount(song, "download 没有歌词");
                                                }
                                            } else {
                                                if (callback != null)
                                                    callback.onResultLyricNotFount(song, "download status: " + status);
                                            }
                                        }

                                        @Override
                                        public void onErrorResponse(VolleyError error, int t) {
                                            if (callback != null)
                                                callback.onResultLyricError(song, error, t);
                                        }
                                    }, id, accesskey, "krc", 2, logTag);
                                } else {
                                    if (callback != null)
                                        callback.onResultLyricNotFount(song, "key && id  is  null");
                                    return;
                                }


                            } else {
                                if (callback != null)
                                    callback.onResultLyricNotFount(song, "搜索列表没有歌词");
                                return;
                            }
                        } else {
                            if (callback != null)
                                callback.onResultLyricNotFount(song, "歌词 status: " + status);
                            return;
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, int t) {
                        if (callback != null)
                            callback.onResultLyricError(song, error, t);
                    }
                }, song, false, 1009, logTag);
            }
        }
    }


    /**
     * Receives exactly one of three outcomes per result. The int passed to onResultLyricError is
     * 1009 for failures during hash recovery and the listener's own code for request errors.
     */
    public interface LyricCallback<T> {
        void onResultLyricSuccess(T song, long delay, LyricInfo lyricInfo);

        void onResultLyricNotFount(T song, String tips);

        void onResultLyricError(T song, VolleyError error, int t);
    }

    /**
     * A lyric counts as empty when the info, its data or its word array is null, or when the array
     * has length 0; a null argument is accepted.
     */
    public static boolean isEmptyLyric(LyricInfo lyricInfo) {
        return lyricInfo == null || lyricInfo.lyricData == null || lyricInfo.lyricData.getWords() == null || lyricInfo.lyricData.getWords().length <= 0;
    }

    /**
     * Any format ending in krc goes to KrcParser and every other format to LrcParser, whose
     * diagnostics are logged. fmt must be non-null because endsWith is called on it.
     */
    public static LyricInfo parseLyric(byte[] b, String fmt) {
        LyricInfo info = null;
        if (fmt.endsWith("krc")) {
            info = new KrcParser().parse(b);
        } else {
            info = new LrcParser().parse(b);
            KGLog.e("LyricDownloadManager", "errorInfo:" + info.errorInfo);
            KGLog.e("LyricDownloadManager", "errorLine:" + info.errorLine);
            KGLog.e("LyricDownloadManager", "lyricSize:" + info.lyricSize);
            KGLog.e("LyricDownloadManager", "lyricData:" + (info.lyricData == null));
        }
        return info;
    }

    /**
     * Rewrites LRC text so that each output line carries one time tag followed by its text.
     * Literal backslash-n sequences become real newlines first. Lines with time tags are emitted
     * once per tag, and lines matching neither header nor time tags are dropped. If nothing is
     * produced, the input with its newlines already converted is returned.
     */
    public static String normalizeLrc(String lrc) {
        lrc = lrc.replaceAll("\\\\n", "\n");
        ByteArrayInputStream stream = new ByteArrayInputStream(lrc.getBytes());
        InputStreamReader isr = new InputStreamReader(stream);
        BufferedReader br = new BufferedReader(isr);

        String line;
        StringBuffer buffer = new StringBuffer();
        String time = "";
        try {
            while ((line = br.readLine()) != null) {
                // Title, artist, album and author header lines become lines tagged [00:00.00]
                // holding just the header value.
                if (line.startsWith("[ti:") || line.startsWith("[ar:") || line.startsWith("[al:") || line.startsWith("[by:")) {
                    if (!TextUtils.isEmpty(line)) {
                        Pattern pattern = Pattern
                                .compile("\\[[a-zA-Z]+?:[\\s\\S]*]");
                        Matcher matcher = pattern.matcher(line);
                        while (matcher.find()) {
                            String info = matcher.group();
                            int start = info.indexOf(":") + 1;
                            int end = info.lastIndexOf("]");
                            if (start > 0 && end > 0) {
                                String songInfo = info.substring(start, end);
                                KGLog.e("LyricDownloadManager", songInfo + ":*******************");

                                if (!TextUtils.isEmpty(songInfo)) {
                                    buffer.append(String.format("[00:00.00]%s", songInfo));
                                    buffer.append("\n");
                                }
                            } else {
                                KGLog.e("LyricDownloadManager", "index:" + start + "   end:" + end);
                            }
                        }
                    }
                    // Header lines never reach the time-tag handling below.
                    continue;
                }
                Pattern pattern = Pattern
                        .compile("\\[(\\d{1,2}:\\d{1,2}\\.\\d{1,2})\\]|\\[(\\d{1,2}:\\d{1,2})\\]");
                Matcher matcher = pattern.matcher(line);
                while (matcher.find()) {

                    String info = matcher.group();
                    int k = matcher.groupCount();
                    // With groupCount of 2, only i == 0 is kept, so time holds group 0, the whole
                    // tag including its brackets.
                    for (int i = 0; i < k; i++) {
                        String group = matcher.group(i);
                        if (i == 0) {
                            time = group;
                        }
                    }
                    // split removes every tag, and the last piece is the lyric text, e.g.
                    // "[00:12.3][01:05]Hello" emits "[00:12.3]Hello" and "[01:05]Hello". A line
                    // holding only tags splits into nothing, so each tag is emitted alone.
                    String[] split = pattern.split(line);
                    if (split.length > 0) {
                        buffer.append(time + split[split.length - 1]);
                        buffer.append("\n");
                    } else {
                        KGLog.e("LyricDownloadManager", time + ":++++++++++:" + null);
                        buffer.append(time);
                        buffer.append("\n");
                    }

                }
            }
        } catch (IOException e) {
            return lrc;
        }

        return buffer.length() > 0 ? buffer.toString() : lrc;
    }
}
