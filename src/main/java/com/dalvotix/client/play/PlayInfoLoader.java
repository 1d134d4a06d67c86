/*
 * Resolves full playback details for a song and reports them through a weakly held
 * SongPlayCallback. loadSongInfo sorts songs three ways: local or UGC songs with a real photo are
 * returned at once, those still showing a drawable placeholder are filled from SongCache or from
 * an author-image request, and other songs with a context available are queued on a single
 * background thread. That thread, SongInfoThread, merges cached song data with cached lyrics,
 * fetches from the playback service when lyrics are missing, and reports success or failure. Songs
 * resolved through the cache, the author request or a fresh fetch are written back to the play
 * list, and those from the cache or the author request also become the current play song.
 */
package com.dalvotix.client.play;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zaltatro.android.player.KGDBMusicOperation;
import com.zaltatro.android.player.NetPlayControler;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.localmusic.service.KugouApi;
import com.dalvotix.client.model.LyricBean;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.jalratia.wsing.http.JsonResponseListener;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayInfoLoader {
    /**
     * Held weakly so the loader does not keep the listener alive; once it is collected,
     * notifications are dropped.
     */
    private  WeakReference<SongPlayCallback> callback;

    public void setCallback(SongPlayCallback callback) {
        this.callback = new WeakReference<SongPlayCallback>(callback);
    }

    private ExecutorService executor;
    private Context context;

    public PlayInfoLoader() {
        // One worker thread, so queued lookups run one at a time in submission order.
        executor = Executors.newSingleThreadExecutor();
        // Captured once at construction; if it is null, loadSongInfo never queues a background
        // lookup for online songs.
        context = MyApplication.getMyApplication().getForeProcess();
    }

    private void notifyBackLocal(Song song){
        if (callback!=null&&callback.get()!=null){
            callback.get().onBackLocal(song);
        }
    }
    public void loadSongInfo(Song song) {
        KGLog.e("NewPlayActivity","startInfoSongThread");
        if (song!=null&&(song.isLocal()||song.isUGC())) {
            // A photo path containing "drawable" marks a placeholder image; any other photo counts
            // as a real picture, so the song is returned untouched and no lookup happens.
            if (song.getPhoto().indexOf("drawable")<0){
                notifyBackLocal(song);
                KGLog.e("NewPlayActivity","< 0");
                return;
            }
            // Tells the listener a lookup has begun before the cache or the network is consulted.
            if (callback!=null&&callback.get()!=null) {
                callback.get().onBackStart(song);
            }
            Song song1 = SongCache.getSong(context, song.getType(), song.getId() + "");
            // A cached copy with a real photo wins and is pushed to the player and play list
            // without a network call.
            if (song1!=null&&song1.getPhoto().indexOf("drawable")<0){
                KGLog.e("NewPlayActivity","< db");
                if (song1 == null) {
                    song1 = song;
                }
                // The FM flag comes from the requested song, not from the cached copy.
                song1.setFM(song.isFM());
                notifyBackLocal(song1);
                PlaybackServiceUtil.setPlaySong(song1);
                KGDBMusicOperation.updatePlayList(context, song1);
            }else {
                KGLog.e("NewPlayActivity","< int");
                if (song1!=null){
                    KGLog.e("NewPlayActivity","< int "+song1.getPhoto());
                }
                try {
                    // Final copy of the cached song for the anonymous listener; when it is null
                    // the listener updates the requested song instead.
                    final Song fs = song1;
                    // Fetch the author's avatar and name from the server
                    KugouApi.getInstance().requestAuthorImage(new JsonResponseListener() {
                        @Override
                        public void onResponseJson(JSONObject response, int code) {
                            try {
                                // Only status 1 with a non-empty data array is used; the author
                                // comes from the first element of the first inner array, and a
                                // missing key or type mismatch throws into the catch below.
                                if (response.getInt("status") == 1) {
                                    JSONArray array = response.getJSONArray("data");
                                    if (array.length() > 0) {
                                        JSONArray array1 = array.getJSONArray(0);
                                        JSONObject obj = array1.getJSONObject(0);
                                        if (!obj.isNull("avatar") && !obj.isNull("author_name")) {
                                            String avatar = obj.getString("avatar");
                                            String name = obj.getString("author_name");
                                            // The picture URL nests the avatar under a folder
                                            // named by its first eight characters, e.g. avatar
                                            // "abcdefgh12.jpg" gives
                                            // .../240/abcdefgh/abcdefgh12.jpg; a shorter avatar
                                            // throws and the update is abandoned.
                                            String photo = String.format("http://203.0.113.10/uploadpic/softhead/240/%s/%s", avatar.substring(0, 8), avatar);
                                            Song song2 = fs==null?song:fs;
                                            User user = song2.getUser();
                                            if (song2.getUser() == null) {
                                                user = new User();
                                            }
                                            user.setPhoto(photo);
                                            user.setName(name);
                                            song2.setUser(user);
                                            song2.setFM(song.isFM());
                                            // Player, play list, SongCache and callback are all
                                            // updated, then a SongChangedEvent is posted so
                                            // EventBus subscribers can refresh.
                                            PlaybackServiceUtil.setPlaySong(song2);
                                            KGDBMusicOperation.updatePlayList(context, song2);
                                            SongCache.saveSong(song2,context);
                                            notifyBackLocal(song2);
                                            EventBus.getDefault().post(new SongChangedEvent(song2));
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Network errors leave the song as it is and notify nobody.
                        @Override
                        public void onErrorResponse(VolleyError error, int code) {

                        }
                    }, song, 101, getClass().getName());
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }else if (song!=null&&song.isUGC()){
            if(callback!=null&&callback.get()!=null){
                callback.get().onBackSuccess(song);
            }
        }else {
            // Online songs are resolved off the calling thread; without a context nothing is
            // queued and no callback fires.
            if (song != null && context != null) {
                SongInfoThread songInfoThread = new SongInfoThread(song, context);
                songInfoThread.setPriority(3);
                executor.execute(songInfoThread);
            }
            if (song != null){
                KGLog.e("lrcManger", "startInfoSongThread:" + song.getName());
            }
        }

    }

    /**
     * Resolves one online song: merges the cached copy with cached lyrics, fetches from the
     * playback service when no lyrics are known, and reports onBackSuccess or onBackFailure; a
     * null song does nothing.
     */
    private class SongInfoThread extends Thread {
        private Song song;
        private Context context;

        public SongInfoThread(Song song, Context context) {
            this.song = song;
            this.context = context;
        }

        @Override
        public void run() {
            super.run();
            if (song != null) {
                KGLog.e("NewPlayActivity","开始获取信息");
                Song song1 = SongCache.getSong(context, song.getType(), song.getId() + "");
                LyricBean bean = null;
                // Lyrics are looked up by the cached song's hash, so a cache miss or empty hash
                // means no cached lyrics.
                if (song1!=null&&!TextUtils.isEmpty(song1.getHash()))
                 bean = com.dalvotix.client.database.LyricCache.getLyric(MyApplication.getContext(), song1.getHash());
                // bean can only be non-null when song1 was found, so song1 is non-null here.
                if (bean != null&&!TextUtils.isEmpty(bean.getConTent())) {
                    song1.setDynamicWords(bean.getConTent());
                }
                try {
                    if (song1!=null) {
                        song1.setFM(song.isFM());
                        KGLog.d("缓存的歌曲啦");
                    }
                    // With no cached copy, or one without lyrics, the song is fetched fresh,
                    // replaces song1 and is written to the play list.
                    if (song1==null||!song1.isHaveLrc()) {
                        song1 = PlaybackServiceUtil.getSongInfo(song.getId() + "", song.getType(), MyApplication.getContext());
                        KGLog.d("缓存的歌曲啦");
                        if (song1 != null) {
                            song1.setFM(song.isFM());
                            KGDBMusicOperation.updatePlayList(context, song1);
                        }
                    }
                    if (song1 != null) {
                        // Marks the song as successfully resolved for whoever consumes it.
                        song1.setFromName("from_success");
                        NetPlayControler.saveLog(song.getName() + "：歌词获取成功，开启播放");
                        // Reapplies cached lyrics because song1 may now be the freshly fetched
                        // object, which did not receive the lyrics set above.
                        if (!TextUtils.isEmpty(song1.getHash()) && bean != null && !TextUtils.isEmpty(bean.getConTent())) {
                            song1.setDynamicWords(bean.getConTent());
                        }
                        KGLog.e("NewPlayActivity","歌词获取成功，开启播放");
                        if (callback != null&&callback.get()!=null) {
                            callback.get().onBackSuccess(song1);
                        }
                    } else {
                        KGLog.e("NewPlayActivity","onBackFailure");
                        if (callback != null&&callback.get()!=null) {
                            // Failure reports the originally requested song.
                            callback.get().onBackFailure(song);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null&&callback.get()!=null) {
                        // Reports the loaded song when one exists, falling back to the requested
                        // song when nothing was loaded.
                        callback.get().onBackFailure(song1 == null ? song : song1);
                    }
                }
            }
        }
    }

}
