/*
 * Resolves lyrics for one song and reports them through LyricCallback. run may first refresh a
 * local or UGC song from the song cache or the server, then pauses 200 ms unless skipWait is set.
 * It then makes sure the song has a hash, either by fetching song details or by hashing the local
 * file, and looks up LyricCache by that hash. A cached krc lyric wins at once; otherwise online
 * songs try their own dynamic and then static lyrics, then any cached lyric, and finally a
 * two-step lyric search and download unless skipDownload is set. The song field can be replaced
 * along the way, and the network listeners read it later, so they report the final song.
 */
package com.dalvotix.client.play.lockscreen.loader;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NotFindError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.lyric.LyricInfo;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.database.LyricCache;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.exception.PlainException;
import com.dalvotix.client.localmusic.service.KugouApi;
import com.dalvotix.client.localmusic.util.Md5Hasher;
import com.dalvotix.client.model.LyricBean;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.play.LyricStore;
import com.dalvotix.client.play.widget.KrcParser;
import com.dalvotix.client.play.widget.WordLyricLoader;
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

// 获取歌词：先查本地缓存，再走网络请求
public class LyricLoadTask implements Runnable {
    private final String defaultTag = "GetLyricRunnable";
    private Song song;
    /**
     * When true and no lyric is found locally, run returns without any network search and without
     * calling the callback.
     */
    private boolean skipDownload;
    private LyricCallback<Song> callback;
    private Context context;
    /**
     * Only local or UGC songs are affected; they are refreshed from SongCache or the server before
     * the hash step.
     */
    private boolean preferLocal;
    /**
     * Besides skipping the 200 ms pause, this sends the song down the hash-present branch even
     * without a hash, and skips the detail refetch there.
     */
    private boolean skipWait;
    /**
     * The constructor always overwrites this default, with whatever tag it is given.
     */
    private String tag = defaultTag;
 
    public LyricLoadTask(Song song, boolean skipDownload, Context context, LyricCallback callback, String tag) {
        this.song = song;
        this.skipDownload = skipDownload;
        this.context = context;
        this.callback = callback;
        this.tag = tag;
    }
 
    /**
     * The setters return this for chaining and only take effect if called before run.
     */
    public LyricLoadTask setPreferLocal(boolean preferLocal) {
        this.preferLocal = preferLocal;
        return this;
    }
 
    public LyricLoadTask setSkipWait(boolean skipWait) {
        this.skipWait = skipWait;
        return this;
    }
 
    public LyricLoadTask setCallback(LyricCallback<Song> callback) {
        this.callback = callback;
        return this;
    }
 
    /**
     * The int reason is 1009 when a song-detail fetch fails; for network errors it is the status
     * passed to the listener's error method.
     */
    public interface LyricCallback<T> {
        void onResultLyricNotFount(T target, String reason);
        void onResultLyricSuccess(T target, long delay, LyricInfo info);
        void onResultLyricError(T target, VolleyError error, int reason);
    }
    @Override
    public void run() {
        if (preferLocal && (song.isLocal() || song.isUGC())) {
            Song localSong = SongCache.getSong(BaseApplication.getBaseContext(), song.getType(), song.getId() + "");
            // A cached song is used only if its hash is non-empty and has no underscore; a hash
            // containing "_" is treated as unusable here and in the branch test below.
            if (localSong != null && !TextUtils.isEmpty(localSong.getHash()) && localSong.getHash().indexOf("_") < 0) {
                song = localSong;
            } else {
                try {
                    if (song.isPostUGC()) {
                        // A posted UGC song is refetched only when its plain lyrics or its dynamic
                        // words are missing; the JSON field "txt" fills the lyrics and "lrc" fills
                        // the dynamic words.
                        if (TextUtils.isEmpty(song.getLyrics()) || TextUtils.isEmpty(song.getDynamicWords())) {
                            JSONObject ugc = SongParser.requestUgcSong(song.getPost_id() + "", song.getId(), 4);
                            song.setName(ugc.optString("name"));
                            song.setSinger(ugc.optString("singer"));
                            song.setLyrics(ugc.optString("txt"));
                            song.setDynamicWords(ugc.optString("lrc"));
                            song.setStyle(ugc.optString("style"));
                            song.setPhoto(ugc.optString("img_url"));
                        }
                    } else if ("yc".equals(song.getType()) || "fc".equals(song.getType()) || "bz".equals(song.getType())) {
                        String result = SongParser.requestSongDetail(song.getId() + "", song.getType());
                        if (!TextUtils.isEmpty(result)) {
                            Song newSong = SongParser.parseSongJson(result);
                            if (newSong != null) {
                                SongFetchRunnable.cacheDynamicLyrics(newSong);
                                SongCache.saveSong(newSong, context);
                                song = newSong;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed refresh is only logged; run carries on with the song it already
                    // has.
                    e.printStackTrace();
                }
            }
        }
 
        if (!skipWait) {
            try {
                // If interrupted, the exception is logged and the sleep ends early; run continues
                // and the thread's interrupted status is left cleared.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
 
        // This is the usable-hash path, which skipWait takes even with no hash (its song was just
        // fetched). Otherwise the song has no usable hash, and one is fetched or computed below.
        if ((skipWait || !TextUtils.isEmpty(song.getHash())) && (song.getHash() == null || song.getHash().indexOf("_") < 0)) {
            // Only songs of type yc, fc or bz that have no dynamic words are refetched, and never
            // when skipWait is set.
            if (!skipWait && TextUtils.isEmpty(song.getDynamicWords()) &&
                    ("yc".equals(song.getType()) || "fc".equals(song.getType()) || "bz".equals(song.getType()))) {
                try {
                    String result = SongParser.requestSongDetail(song.getId() + "", song.getType());
                    KGLog.d("GetLyricRunnable", "searchLyric buildSongToNet2:" + tag);
                    if (!TextUtils.isEmpty(result)) {
                        Song newSong = SongParser.parseSongJson(result);
                        if (newSong != null) {
                            SongFetchRunnable.cacheDynamicLyrics(newSong);
                            SongCache.saveSong(newSong, context);
                            song = newSong;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If detail fetching fails, a usable cached lyric for the current hash still
                    // counts as success; tryCachedLyric has already called the callback.
                    if (tryCachedLyric(song)) {
                        KGLog.d("GetLyricRunnable", "歌曲信息获取失败，但有本地歌词" + tag);
                        return;
                    }
                    if (callback != null) {
                        // PlainException becomes a NotFindError that carries its message as tips;
                        // any other exception is reported as a TimeoutError. Both use reason 1009,
                        // and run stops there.
                        if (e instanceof PlainException) {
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
            }
        } else {
            KGLog.d(tag, "没有hash");
            // Posted UGC songs get no hash here, so the cache lookup below runs with their empty
            // hash.
            if (!song.isPostUGC()) {
                if (!song.isLocal() && !song.isUGC()) {
                    try {
                        // Online songs refetch their details, and the parsed song replaces this
                        // one; failures are handled the same way as in the branch above.
                        String result = SongParser.requestSongDetail(song.getId() + "", song.getType());
                        KGLog.d("GetLyricRunnable", "searchLyric buildSongToNet:" + tag);
                        if (!TextUtils.isEmpty(result)) {
                            Song newSong = SongParser.parseSongJson(result);
                            if (newSong != null) {
                                SongFetchRunnable.cacheDynamicLyrics(newSong);
                                SongCache.saveSong(newSong, context);
                                song = newSong;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (tryCachedLyric(song)) {
                            KGLog.d("GetLyricRunnable", "歌曲信息获取失败，但有本地歌词222" + tag);
                            return;
                        }
                        if (callback != null) {
                            if (e instanceof PlainException) {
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
                } else if (!TextUtils.isEmpty(song.getFilePath())) {
                    // A local or UGC song with a path gets the MD5 of its file as its hash, but
                    // only when the path is a regular file; otherwise the hash stays empty.
                    File file = new File(song.getFilePath());
                    if (file.isFile()) {
                        song.setHash(Md5Hasher.md5OfMappedFile(file));
                    }
                }
            }
        }
 
        LyricInfo localLyric = null;
        String hash = song.getHash();
        LyricBean lyricBean = LyricCache.getLyric(MyApplication.getContext(), hash);
        long delay = 0L;
        String ext;
        if (lyricBean != null && !TextUtils.isEmpty(lyricBean.getConTent())) {
            // The format is the text after the last dot of the cached file path, for example
            // "x/y.krc" gives "krc". With no dot at all, lastIndexOf returns -1 and ext becomes
            // the whole path.
            ext = lyricBean.getFilePath().substring(lyricBean.getFilePath().lastIndexOf(".") + 1, lyricBean.getFilePath().length());
            if (!TextUtils.isEmpty(ext)) {
                KGLog.d(tag, "缓存中存在歌词：" + lyricBean.toString());
                // Cached krc content is stored as Base64 text and decoded first; other formats are
                // parsed from the raw string bytes.
                byte[] lyricData = ext.equals("krc") ? Base64.decode(lyricBean.getConTent().getBytes()) : lyricBean.getConTent().getBytes();
                localLyric = parseLyric(lyricData, ext);
                if (localLyric != null) {
                    delay = lyricBean.getDelay();
                    // A cached krc that parses to a non-null result is delivered straight away,
                    // ahead of the song's own lyrics. Other cached formats stay in localLyric as a
                    // fallback.
                    if (ext.equals("krc")) {
                        KGLog.d(tag, "酷狗歌词，是用户手动设置的，优先显示");
                        if (callback != null) {
                            callback.onResultLyricSuccess(song, delay, localLyric);
                        }
                        return;
                    }
                }
            }
        }
 
        if (!song.isLocal() && !song.isUGC()) {
            // For online songs, dynamic words are tried before static lyrics. Each is formatted,
            // passed through StrReplace and parsed; the first non-empty result is cached as "lrc"
            // and delivered with the cached delay, which is 0 when nothing was cached.
            if (!TextUtils.isEmpty(song.getDynamicWords())) {
                WordLyricLoader loader = new WordLyricLoader();
                String lrc = formatLrc(song.getDynamicWords());
                LyricInfo info = loader.loadBytes(ToolUtils.StrReplace(lrc).getBytes());
                if (!isLyricEmpty(info)) {
                    KGLog.d(tag, "有5sing动态歌词 -->1");
                    LyricStore.cacheLyric(song, ToolUtils.StrReplace(lrc), "lrc");
                    if (callback != null) {
                        callback.onResultLyricSuccess(song, delay, info);
                    }
                    return;
                }
            }
            if (!TextUtils.isEmpty(song.getLyrics())) {
                WordLyricLoader loader = new WordLyricLoader();
                String lyrics = formatLrc(song.getLyrics());
                LyricInfo info = loader.loadBytes(ToolUtils.StrReplace(lyrics).getBytes());
                if (!isLyricEmpty(info)) {
                    KGLog.d(tag, "有5sing静态歌词包含了时间戳");
                    LyricStore.cacheLyric(song, ToolUtils.StrReplace(lyrics), "lrc");
                    if (callback != null) {
                        callback.onResultLyricSuccess(song, delay, info);
                    }
                    return;
                }
            }
        } else {
            // Local and UGC songs have no embedded lyrics to try, so only the cached lyric or the
            // download below remains.
            KGLog.d(tag, "本地歌曲，  UGC歌曲");
        }
 
        if (isLyricEmpty(localLyric)) {
            // Returning here means the caller receives no callback at all.
            if (skipDownload) return;
            if (song.isKugou()) {
                // A missing or non-positive duration is filled from SongCache before the search
                // request, which takes the song, is sent; a stored duration of 0 or less is
                // ignored.
                if (song.getDuration() <= 0L) {
                    long dur = SongCache.getDuration(MyApplication.getContext(), song.getId(), song.getType());
                    if (dur > 0L) {
                        song.setDuration(dur);
                    }
                }
                KugouApi.getInstance().requestLyricSearch(new JsonResponseListener2() {
                    @Override
                    public void onResponseJson(JSONObject json, int status) {
                        int statusCode = json.optInt("status");
                        if (statusCode == 200) {
                            JSONArray candidates = json.optJSONArray("candidates");
                            // Only the first search candidate is used; its accesskey and id are
                            // needed for the download request.
                            if (candidates != null && candidates.length() > 0) {
                                JSONObject candidate = candidates.optJSONObject(0);
                                json.optString("keyword");
                                String accesskey = candidate.optString("accesskey");
                                String id = candidate.optString("id");
                                if (!TextUtils.isEmpty(accesskey) && !TextUtils.isEmpty(id)) {
                                    KugouApi.getInstance().requestLyricDownload(new JsonResponseListener2() {
                                        @Override
                                        public void onResponseJson(JSONObject json, int status) {
                                            int statusCode = json.optInt("status");
                                            if (statusCode == 200) {
                                                String content = json.optString("content");
                                                String fmt = json.optString("fmt");
                                                // The downloaded lyric is saved before parsing, so
                                                // it is stored even if it parses to nothing.
                                                LyricStore.saveLyric(song, content, fmt);
                                                // The same rule as for cached lyrics applies: krc
                                                // content is Base64 and is decoded first.
                                                boolean decode = fmt.equals("krc");
                                                byte[] data = content.getBytes();
                                                LyricInfo info = parseLyric(decode ? Base64.decode(data) : data, fmt);
                                                if (!isLyricEmpty(info)) {
                                                    if (callback != null) {
                                                        // Downloaded lyrics are delivered with delay 0, not
                                                        // a cached delay.
                                                        callback.onResultLyricSuccess(song, 0L, info);
                                                    }
                                                } else if (callback != null) {
                                                    callback.onResultLyricNotFount(song, "download 没有歌词");
                                                }
                                            } else if (callback != null) {
                                                callback.onResultLyricNotFount(song, "download status: " + statusCode);
                                            }
                                        }

                                        @Override
                                        public void onErrorResponse(VolleyError error, int status) {
                                            if (callback != null) {
                                                callback.onResultLyricError(song, error, status);
                                            }
                                        }
                                    }, id, accesskey, "krc", 2, tag);
                                } else if (callback != null) {
                                    callback.onResultLyricNotFount(song, "key && id  is  null");
                                }
                            } else if (callback != null) {
                                callback.onResultLyricNotFount(song, "搜索列表没有歌词");
                            }
                        } else if (callback != null) {
                            callback.onResultLyricNotFount(song, "歌词 status: " + statusCode);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, int status) {
                        if (callback != null) {
                            callback.onResultLyricError(song, error, status);
                        }
                    }
                }, song, false, 1009, tag);
            } else if (callback != null) {
                callback.onResultLyricNotFount(song, "download 没有歌词");
            }
        } else {
            // Reached only when the cached lyric parsed to something non-empty, which means
            // lyricBean was non-null. It is delivered with its stored delay.
            KGLog.d(tag, "没有5sing动态歌词，直接使用缓存的歌词：" + lyricBean.toString());
            if (callback != null) {
                callback.onResultLyricSuccess(song, delay, localLyric);
            }
        }
    }

    /**
     * Repeats the cache lookup from run for the current hash, but accepts any format and requires
     * a non-empty parse. On success it calls the callback itself and returns true; false tells the
     * caller it must still report the error.
     */
    private boolean tryCachedLyric(Song song) {
        if (song == null) {
            return false;
        }
        LyricInfo localLyric = null;
        String hash = song.getHash();
        LyricBean lyricBean = LyricCache.getLyric(MyApplication.getContext(), hash);
        String ext;

        if (lyricBean != null && !TextUtils.isEmpty(lyricBean.getConTent())) {
            ext = lyricBean.getFilePath().substring(lyricBean.getFilePath().lastIndexOf(".") + 1, lyricBean.getFilePath().length());
            if (!TextUtils.isEmpty(ext)) {
                KGLog.d(tag, "缓存中存在歌词：" + lyricBean.toString());
                byte[] lyricData = ext.equals("krc") ? Base64.decode(lyricBean.getConTent().getBytes()) : lyricBean.getConTent().getBytes();
                localLyric = parseLyric(lyricData, ext);
                if (localLyric != null) {
                    long delay = lyricBean.getDelay();
                    if (!isLyricEmpty(localLyric)) {
                        KGLog.d(tag, "没有5sing动态歌词，直接使用缓存的歌词：" + lyricBean.toString());
                        if (callback != null) {
                            callback.onResultLyricSuccess(song, delay, localLyric);
                        }
                        return true;
                    }
                }
            }
        }

        return false;
    }
 
    /**
     * Normalises lyric text into one timed line per tag, for WordLyricLoader.
     */
    public static String formatLrc(String line) {
        // Tags are first put on separate lines. Then each two-character backslash-n sequence in
        // the text becomes a real newline.
        String result = splitLyricLines(line).replaceAll("\\\\n", "\n");
 
        ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(result.getBytes());
        InputStreamReader isr = new InputStreamReader(tInputStringStream);
        BufferedReader br = new BufferedReader(isr);
        StringBuffer sb = new StringBuffer();
 
        try {
            String line2;
            String time = "";
            while ((line2 = br.readLine()) != null) {
                // Metadata lines become lines at time zero; for example "[ti:Song]" gives
                // "[00:00.00]Song", and an empty value gives no line.
                if (line2.startsWith("[ti:") || line2.startsWith("[ar:") || line2.startsWith("[al:") || line2.startsWith("[by:")) {
                    if (!TextUtils.isEmpty(line2)) {
                        Pattern titlePartern = Pattern.compile("\\[[a-zA-Z]+?:[\\s\\S]*]");
                        Matcher matcher = titlePartern.matcher(line2);
                        while (matcher.find()) {
                            String matcherStr = matcher.group();
                            int start = matcherStr.indexOf(":") + 1;
                            int end = matcherStr.lastIndexOf("]");
                            if (start > 0 && end > 0) {
                                matcherStr = matcherStr.substring(start, end);
                                KGLog.e("LyricDownloadManager", matcherStr + ":*******************");
                                if (!TextUtils.isEmpty(matcherStr)) {
                                    sb.append(String.format("[00:00.00]%s", matcherStr));
                                    sb.append("\n");
                                }
                            } else {
                                KGLog.e("LyricDownloadManager", "index:" + start + "   end:" + end);
                            }
                        }
                    }
                } else {
                    // Matches tags such as [01:02.03] or [01:02]. A line that is neither metadata
                    // nor tagged adds nothing to the output.
                    Pattern timePartern = Pattern.compile("\\[(\\d{1,2}:\\d{1,2}\\.\\d{1,2})\\]|\\[(\\d{1,2}:\\d{1,2})\\]");
                    Matcher matcher = timePartern.matcher(line2);
                    while (matcher.find()) {
                        matcher.group();
                        int groupCount = matcher.groupCount();
                        // groupCount is 2, so only i == 0 runs the assignment; time becomes the
                        // whole tag, for example "[01:02.03]".
                        for (int i = 0; i < groupCount; i++) {
                            String group = matcher.group(i);
                            if (i == 0) {
                                time = group;
                            }
                        }
                        // Each tag on a line is paired with the text after the line's last tag.
                        // For example "[00:01.00][00:05.00]hi" gives "[00:01.00]hi" and
                        // "[00:05.00]hi". A line holding only a tag splits to an empty array and
                        // keeps just the tag.
                        String[] split = timePartern.split(line2);
                        if (split.length > 0) {
                            sb.append(time + split[split.length - 1]);
                            sb.append("\n");
                        } else {
                            KGLog.e("LyricDownloadManager", time + ":++++++++++:" + null);
                            sb.append(time);
                            sb.append("\n");
                        }
                    }
                }
            }
            // If no line produced output, the preprocessed text is returned unchanged rather than
            // an empty string.
            return sb.length() > 0 ? sb.toString() : result;
        } catch (IOException e) {
            return result;
        }
    }
 
    /**
     * Puts each time tag on its own line by adding a newline before a tag when the text since the
     * previous tag contains none. For example "[00:01.00]a[00:02.00]b" gives
     * "[00:01.00]a\n[00:02.00]b".
     */
    public static String splitLyricLines(String lyric) {
        StringBuilder sb = new StringBuilder();
        String time_pattern = "[0-9]+:[0-9]+.[0-9]+";
        Pattern timePartern = Pattern.compile("\\[(" + time_pattern + ")\\]");
        Matcher m = timePartern.matcher(lyric);
        Pattern p = Pattern.compile("\n");
        int index = 0;
        while (m.find()) {
            int st = m.start();
            // A tag at index 0 has no text before it and is appended directly.
            if (st > 0) {
                String tempLyric = lyric.substring(index, st);
                // 紧挨着的时间标签留到下一段一起处理
                if (TextUtils.isEmpty(tempLyric)) {
                    // index is not advanced, so the skipped tag is still written, either with the
                    // next chunk or by the final substring.
                    continue;
                }
                StringBuilder tempsb = new StringBuilder(tempLyric);
                Matcher matcher = p.matcher(tempLyric);
                if (!matcher.find()) {
                    tempsb.append("\n");
                }
                sb.append(tempsb);
            }
            sb.append(m.group());
            index = m.end();
        }
        // Text without any tag is returned as it is.
        if (sb.length() == 0) {
            sb.append(lyric);
        } else {
            sb.append(lyric.substring(index));
        }
        return sb.toString();
    }
 
    public static LyricInfo parseLyric(byte[] lyricData, String fmt) {
        // Any format ending in "krc" goes to KrcParser; all other formats are read by
        // WordLyricLoader, whose error details are logged.
        if (fmt.endsWith("krc")) {
            KrcParser krcParser = new KrcParser();
            return krcParser.parse(lyricData);
        } else {
            WordLyricLoader tWordLyricLoader = new WordLyricLoader();
            LyricInfo lyricInfo = tWordLyricLoader.loadBytes(lyricData);
 
            KGLog.e("LyricDownloadManager", "errorInfo:" + lyricInfo.errorInfo);
            KGLog.e("LyricDownloadManager", "errorLine:" + lyricInfo.errorLine);
            KGLog.e("LyricDownloadManager", "lyricSize:" + lyricInfo.lyricSize);
            KGLog.e("LyricDownloadManager", "lyricData:" + (lyricInfo.lyricData == null));
 
            return lyricInfo;
        }
    }
 
    public static boolean isLyricEmpty(LyricInfo lyricInfo) {
        // A lyric counts as empty when any link in the chain is null or there are zero word lines,
        // so callers can pass a null parse result safely.
        return lyricInfo == null || lyricInfo.lyricData == null ||
                lyricInfo.lyricData.getWords() == null || lyricInfo.lyricData.getWords().length <= 0;
    }
}
