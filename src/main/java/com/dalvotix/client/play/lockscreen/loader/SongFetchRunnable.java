/*
 * Fills in a Song's details on a worker thread and reports the outcome through ResultCallback. run
 * picks a path by the kind of song. UGC and Kugou songs are handed back unchanged. Local songs get
 * an author photo and name from KugouApi. Post-UGC songs have their fields copied from
 * requestUgcSong into the same object. Any other song is fetched by id and type, parsed into a new
 * Song, saved to SongCache and has its dynamic lyrics cached. Callbacks fire only when
 * notifyResult is true and a callback is set, and cacheDynamicLyrics is static.
 */
package com.dalvotix.client.play.lockscreen.loader;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.lyric.LyricInfo;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.database.LyricCache;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.localmusic.service.KugouApi;
import com.dalvotix.client.localmusic.service.SongMatcher;
import com.dalvotix.client.model.LyricBean;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.play.LyricStore;
import com.dalvotix.client.play.widget.WordLyricLoader;
import com.dalvotix.client.util.Base64;
import com.dalvotix.client.util.ToolUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载歌曲信息
 */
public class SongFetchRunnable implements Runnable {
    private Song song;
    /**
     * When false, no path calls back, so a run only updates the song and its stored copies; a
     * caller can show cached data first and refetch silently.
     */
    private boolean notifyResult;
    private ResultCallback<Song> callback;
    private Context context;

    public SongFetchRunnable(Song song, boolean notifyResult, Context context, ResultCallback callback) {
        this.song = song;
        this.notifyResult = notifyResult;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {

            if (song.isUGC()) {//UGC歌曲不用获取
                if (notifyResult && callback != null) {
                    callback.onResultInfoSuccess(song);
                }
            } else if (song.isKugou()) {//酷狗歌曲不用获取
                if (notifyResult && callback != null) {
                    callback.onResultInfoSuccess(song);
                }
            } else if (song.isLocal()) {//本地歌曲需要请求酷狗歌手头像
                // Finishes asynchronously: the callback fires later from the request listener, not
                // before run returns.
                fetchLocalSongInfo(song);
            } else if (song.isPostUGC()) {
                // Fields are overwritten on the same Song the caller passed, so the caller sees
                // the new name, singer, lyrics and photo; optString turns a missing key into an
                // empty string.
                JSONObject jo = SongParser.requestUgcSong(song.getPost_id() + "", song.getId(), 4);

                song.setName(jo.optString("name"));
                song.setSinger(jo.optString("singer"));
                song.setLyrics(jo.optString("txt"));
                song.setDynamicWords(jo.optString("lrc"));
                song.setStyle(jo.optString("style"));
                song.setPhoto(jo.optString("img_url"));

                if (notifyResult && callback != null) {
                    callback.onResultInfoSuccess(song);
                }

            } else {
                String jo = SongParser.requestSongDetail(song.getId() + "", song.getType());
                // An empty response or a null parse result ends the run without any callback,
                // neither success nor error.
                if (!TextUtils.isEmpty(jo)) {
                    // This local shadows the field, so the saved, cached and reported object is
                    // the parsed copy, not the Song given to the constructor.
                    Song song = SongParser.parseSongJson(jo);
                    if (song != null) {
                        SongCache.saveSong(song, context);
                        cacheDynamicLyrics(song);
                        if (notifyResult && callback != null) {
                            callback.onResultInfoSuccess(song);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception from any branch reports an error with the original field song, since
            // the parsed local is out of scope here.
            e.printStackTrace();
            if (notifyResult && callback != null) {
                callback.onResultInfoError(song);
            }
        }
    }

    private void fetchLocalSongInfo(final Song song) {
        final String tag = getClass().getSimpleName();
        try {
            KugouApi.getInstance().requestAuthorImage(new JsonResponseListener2() {

                @Override
                public void onResponseJson(JSONObject json, int e) {
                    // Only status 1 updates the song; any other status still falls through to a
                    // success callback with the song as it was.
                    if (json.optInt("status") == 1) {

                        final JSONArray datas = json.optJSONArray("data");
                        if (datas != null && datas.length() > 0) {
                            JSONArray array = datas.optJSONArray(0);
                            if (array != null && array.length() > 0) {
                                JSONObject item = datas.optJSONArray(0).optJSONObject(0);
                                // The presence check is on avatar and author_name, but the photo
                                // is read from sizable_avatar, which may still be empty and then
                                // clears the photo.
                                if (!item.isNull("avatar") && !item.isNull("author_name")) {
                                    String photoKugouUrl = item.optString("sizable_avatar");
                                    String authorNameKugou = item.optString("author_name");

                                    // Reuses the song's existing user, or creates one when none is
                                    // set, so its other fields survive.
                                    User itemUser = song.getUser();
                                    if (song.getUser() == null) {
                                        itemUser = new User();
                                    }

                                    if (!TextUtils.isEmpty(photoKugouUrl)) {
                                        itemUser.setPhoto(SongMatcher.resizePhotoUrl(photoKugouUrl));
                                    } else
                                        itemUser.setPhoto("");
                                    itemUser.setName(authorNameKugou);
                                    song.setUser(itemUser);
                                    // Persists the updated song in the playlist store with the
                                    // application context, not the runnable's context.
                                    PlaylistDao.updateSong(MyApplication.getContext(),song);
                                }
                            }
                        }

                    }

                    if (notifyResult && callback != null) {
                        callback.onResultInfoSuccess(song);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error, int e) {
                    // A request failure reports an error with the same song object.
                    if (notifyResult && callback != null) {
                        callback.onResultInfoError(song);
                    }
                }
            }, song, 6, tag);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public static void cacheDynamicLyrics (Song song) {
        // Runs only for a song with a non-empty hash containing no underscore and with non-empty
        // dynamic words; CopyLyricActivity applies the same hash rule before reading LyricCache.
        if (!TextUtils.isEmpty(song.getHash()) && song.getHash().indexOf("_") < 0
                && !TextUtils.isEmpty(song.getDynamicWords())) {
            String hash = song.getHash();
            WordLyricLoader wordLyricLoader = new WordLyricLoader();
            String lyric = ToolUtils.StrReplace
                    (LyricLoadTask.formatLrc(song.getDynamicWords()));
            // The formatted lyric is parsed once just to check it is usable; an empty parse result
            // leaves the cache untouched.
            if (!LyricLoadTask.isLyricEmpty(wordLyricLoader.loadBytes(lyric.getBytes()))) {
                KGLog.d("GetSongRunnable", "有5sing动态歌词"+" hash:"+hash);
                // Looks up a cached lyric by hash; a cached entry with content is replaced only
                // when its own content cannot be parsed, so a working cached lyric is kept over
                // the 5sing one.
                LyricBean cacheLyric = LyricCache.getLyric(MyApplication.getContext(), hash);
                //有5sing动态歌词，
                if (cacheLyric != null && !TextUtils.isEmpty(cacheLyric.getConTent())) {
                    //本地有缓存歌词，
                    String fmt = cacheLyric.getFilePath().substring
                            (cacheLyric.getFilePath().lastIndexOf(".") + 1, cacheLyric.getFilePath().length());
                    //判断本地的歌词能不能解析
                    if (!TextUtils.isEmpty(fmt) && fmt.equals("lrc")) {
                        byte[] word;
                        if (fmt.equals("krc")) {
                            word = Base64.decode(cacheLyric.getConTent().getBytes());
                        } else {
                            word = cacheLyric.getConTent().getBytes();
                        }
                        // Parses the cached content as lrc; only when that yields nothing is the
                        // row overwritten with the 5sing lyric.
                        LyricInfo info = LyricLoadTask.parseLyric(word, fmt);
                        if (LyricLoadTask.isLyricEmpty(info)) {//不能解析5sing的歌词，直接覆盖掉
                            LyricBean bean = LyricStore.createLyricBean(song, lyric, "lrc");
                            if (bean != null) {
                                // updateLyric returning a count above zero is taken as success;
                                // only the log records it.
                                boolean b = LyricCache.updateLyric(BaseApplication.getBaseContext(), song.getHash(), bean) > 0;
                                KGLog.d("GetSongRunnable", "修改歌词成功:"+b);
                            }
                        }
                    } else if (!TextUtils.isEmpty(fmt) && fmt.equals("krc")) {
                        // A cached krc lyric is kept as it is, whatever the 5sing lyric holds.
                        KGLog.d("GetSongRunnable", "fmt is krc"+fmt);
                    } else {
                        // Reached for any other extension; a path without a dot yields the whole
                        // path as fmt, because lastIndexOf gives -1 and the substring starts at 0.
                        KGLog.d("GetSongRunnable", "fmt is empty or fml is not lrc， fmt:"+fmt);
                    }
                } else {
                    KGLog.d("GetSongRunnable", "本地没有缓存，直接插入数据库:"+hash);
                    // With no cached lyric, or one with empty content, the 5sing lyric is stored
                    // as lrc.
                    LyricStore.cacheLyric(song, lyric, "lrc");
                }
            }
        } else {
            KGLog.d("GetSongRunnable", "没有5sing动态歌词");
        }
    }

    /**
     * Result sink; both methods receive the song the outcome concerns.
     */
    public interface ResultCallback<T> {
        void onResultInfoSuccess(T t);
        void onResultInfoError(T t);
    }
}
