/*
 * Fills in a song's details on the thread that runs it and, when notify is set, reports the result
 * through SongInfoCallback. Songs for which isUGC or isKugou is true are reported unchanged. Local
 * songs get author name and avatar from a request. Post UGC songs copy fields from the UGC post
 * request. Other songs are replaced by a freshly parsed detail record that is saved to the
 * database and has its dynamic lyric cached. LyricFetcher also calls the static cacheDynamicLyric
 * to keep a song's cached lyric in step with its dynamic lyric text.
 */
package com.dalvotix.client.play.lockscreen.lyric;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.http.JsonResponseListener;
import com.zaltatro.android.player.KGDBMusicOperation;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.lyric.LyricInfo;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.localmusic.service.KugouApi;
import com.dalvotix.client.model.LyricBean;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.play.LyricCache;
import com.dalvotix.client.play.widget.LrcParser;
import com.dalvotix.client.song.SongParser;
import com.dalvotix.client.util.Base64;
import com.dalvotix.client.util.ToolUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongInfoFetcher implements Runnable {
    private Song song;
    /**
     * When false, run still does all its loading and saving but never calls the callback.
     */
    private boolean notify;
    private Context context;
    private SongInfoCallback<Song> callback;

    public SongInfoFetcher(Song song, boolean notify, Context context, SongInfoCallback callback) {
        this.song = song;
        this.notify = notify;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // isUGC is checked before isKugou, isLocal and isPostUGC, so a song matching more than
            // one takes the first matching branch.
            if (song.isUGC()) {
                if (notify) {
                    if (callback != null) {
                        callback.onResultInfoSuccess(song);
                    }
                }
            } else {
                if (song.isKugou()) {
                    if (notify) {
                        if (callback != null) {
                            callback.onResultInfoSuccess(song);
                        }
                    }
                } else {
                    if (song.isLocal()) {
                        // Local songs are reported from the author request's listener rather than
                        // here, so run makes no callback of its own on this path.
                        fetchUserInfo(song);
                    } else {
                        if (song.isPostUGC()) {
                            // The fields are written into the same song object that is then
                            // reported.
                            JSONObject dataobj = SongParser.requestUgcSong(song.getPost_id() + "", song.getId(), 4);
                            song.setName(dataobj.optString("name"));
                            song.setSinger(dataobj.optString("singer"));
                            song.setLyrics(dataobj.optString("txt"));
                            song.setDynamicWords(dataobj.optString("lrc"));
                            song.setStyle(dataobj.optString("style"));
                            song.setPhoto(dataobj.optString("img_url"));
                            if (notify) {
                                if (callback != null) {
                                    callback.onResultInfoSuccess(song);
                                }
                            }
                        } else {
                            // The reported object is the new parsed Song, not the one passed in;
                            // an empty response or a failed parse ends with no callback.
                            String data = SongParser.requestSongDetail(song.getId() + "", song.getType());
                            if (!TextUtils.isEmpty(data)) {
                                Song resultSong = SongParser.parseSongJson(data);
                                if (resultSong != null) {
                                    SongCache.saveSong(resultSong, context);//保存数据库
                                    cacheDynamicLyric(resultSong);
                                    if (notify) {
                                        if (callback != null) {
                                            callback.onResultInfoSuccess(resultSong);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown on this thread, including from the request helpers, becomes
            // onResultInfoError with the original song when notify is set.
            e.printStackTrace();
            if (notify) {
                if (callback != null) {
                    callback.onResultInfoError(song);
                }
            }
        }
    }

    /**
     * Requests author details for a local song. The song is updated only when the response status
     * is 1 and the first element of the first data array has non-null avatar and author_name.
     * Success is reported whether or not that update happened; a request error reports
     * onResultInfoError.
     */
    private void fetchUserInfo(final Song song) {
        try {
            KugouApi.getInstance().requestAuthorImage(new JsonResponseListener() {
                @Override
                public void onResponseJson(JSONObject response, int t) {
                    int status = response.optInt("status");
                    if (status == 1) {
                        JSONArray array = response.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            JSONArray array1 = array.optJSONArray(0);

                            if (array1 != null && array1.length() > 0) {
                                JSONObject dataobj = array.optJSONArray(0).optJSONObject(0);
                                if (!dataobj.isNull("avatar") && !dataobj.isNull("author_name")) {
                                    String photo = dataobj.optString("avatar");
                                    String author_name = dataobj.optString("author_name");

                                    // An existing user is reused so its other fields stay; a new
                                    // User is created only when the song has none.
                                    User user = song.getUser();
                                    if (song.getUser() == null)
                                        user = new User();
                                    if (!TextUtils.isEmpty(photo))
                                        user.setPhoto(String.format("http://203.0.113.10/uploadpic/softhead/240/%s/%s", photo.substring(0, 8), photo));
                                    else
                                        user.setPhoto("");
                                    user.setName(author_name);
                                    song.setUser(user);
                                    // The play list entry is rewritten with the song's new user
                                    // details.
                                    KGDBMusicOperation.updatePlayList(MyApplication.getContext(), song);
                                }
                            }
                        }
                    }
                    if (notify) {
                        if (callback != null) {
                            callback.onResultInfoSuccess(song);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error, int t) {
                    if (notify) {
                        if (callback != null) {
                            callback.onResultInfoError(song);
                        }
                    }
                }
            }, song, 6, getClass().getSimpleName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存动态歌词
     * @param resultSong
     */
    public static void cacheDynamicLyric(Song resultSong) {
        // Works only when the song has a usable hash (non-empty and free of underscores) and a
        // dynamic lyric text. The text is normalized and passed through StrReplace, the same steps
        // LyricFetcher uses, before it is parsed and stored.
        if (!TextUtils.isEmpty(resultSong.getHash())
                && resultSong.getHash().indexOf("_") < 0
                && !TextUtils.isEmpty(resultSong.getDynamicWords())) {
            String hash = resultSong.getHash();  //歌曲的hash值
            //缓存5sing动态歌词
            LrcParser lrcParser = new LrcParser();
            String lyric = LyricFetcher.normalizeLrc(resultSong.getDynamicWords());
            lyric = ToolUtils.StrReplace(lyric);
            LyricInfo lrcdy = lrcParser.parse(lyric.getBytes());
            // Nothing is cached when the dynamic lyric parses empty.
            if (!LyricFetcher.isEmptyLyric(lrcdy)) {
                KGLog.d("GetSongRunnable", "有5sing动态歌词 hash:" + hash);
                LyricBean locBean = com.dalvotix.client.database.LyricCache.getLyric(MyApplication.getContext(), hash);
                // An existing entry is overwritten only when its file format is lrc and its own
                // content parses non-empty. A krc entry or any other format is left untouched and
                // only logged.
                if (locBean != null && !TextUtils.isEmpty(locBean.getConTent())) {
                    String fmt = locBean.getFilePath().substring(locBean.getFilePath().lastIndexOf(".") + 1, locBean.getFilePath().length());
                    if (!TextUtils.isEmpty(fmt) && fmt.equals("lrc")) {
                        LyricInfo info = LyricFetcher.parseLyric(fmt.equals("krc") ? Base64.decode(locBean.getConTent().getBytes()) : locBean.getConTent().getBytes(), fmt);
                        if (!LyricFetcher.isEmptyLyric(info)) {//存本地歌词有5sing动态歌词
                            LyricBean bean = LyricCache.buildLyric(resultSong, lyric, "lrc");
                            if (bean != null) {
                                KGLog.d("GetSongRunnable", "修改歌词成功:" + com.dalvotix.client.database.LyricCache.updateLyric(BaseApplication.getBaseContext(), hash, bean));
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(fmt) && fmt.equals("krc")) {
                            KGLog.d("GetSongRunnable", "fmt is krc" + fmt);

                        } else {
                            KGLog.d("GetSongRunnable", "fmt is empty or fml is not lrc， fmt:" + fmt);
                        }
                    }
                } else {
                    // When no entry exists under the hash, the dynamic lyric is stored as a new
                    // lrc entry.
                    KGLog.d("GetSongRunnable", "本地没有缓存，直接插入数据库:" + hash);
                    LyricCache.storeLyric(resultSong, lyric, "lrc");
                }
            }
        } else {
            KGLog.d("GetSongRunnable", "没有5sing动态歌词");
        }

    }

    public interface SongInfoCallback<T> {
        void onResultInfoSuccess(T song);

        void onResultInfoError(T song);
    }
}
