/*
 * Fills in details for a song about to play and reports them through callbacks on a weakly held
 * SongActionListener. Local and UGC songs whose photo path contains "drawable" are looked up in
 * SongCache; when the cache has no usable copy, the author image is requested, and a successful
 * reply updates the player, playlist, cache and listener and posts a SongInfoEvent. Other songs go
 * to SongInfoThread on a single-thread executor, which loads cached lyrics, fetches details when
 * the cache has none, and reports success or failure to the listener from that worker thread.
 */
package com.dalvotix.client.play;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.zaltatro.android.player.NetPlayController;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.database.LyricCache;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.localmusic.service.KugouApi;
import com.dalvotix.client.localmusic.service.SongMatcher;
import com.dalvotix.client.model.LyricBean;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 啟動歌曲加載獲取封面
 * 如果是本地或是ugc歌曲
 * 將從網路加載數據
 */
public class SongInfoLoader {

    /**
     * Weak, so the loader does not keep the listener alive; every callback is skipped before
     * setListener is called or once the listener has been collected.
     */
    private WeakReference<SongActionListener> listenerRef;


    /**
     * One worker thread, so queued SongInfoThread jobs run one at a time in the order loadSongInfo
     * submitted them.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();


    public void setListener(SongActionListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    private void notifySongLoaded(Song song) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onSongShared(song);
        }
    }


    private Context context;

    public SongInfoLoader() {
        this.context = MyApplication.getMyApplication().getForeProcess();
    }

    /**
     * 開啟一個單獨的線程來獲取播放歌曲信息
     */
    public void loadSongInfo(final Song song) {
        KGLog.e("NewPlayActivity", "startInfoSongThread");
        // A null song fails this test and the next, and the last branch ignores it.
        if (song != null && (song.isLocal() || song.isUGC())) {
            // Only photos whose path contains "drawable" go on to the lookup; any other song is
            // reported to onSongShared at once.
            if (song.getPhoto().indexOf("drawable") < 0) {
                notifySongLoaded(song);
                KGLog.e("NewPlayActivity", "< 0");
                return;
            }
            // onSongDownloaded fires before the lookup, so the listener gets the song as it is,
            // even if the lookup later fails.
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSongDownloaded(song);
            }
            final Song songCache = SongCache.getSong(context, song.getType(), song.getId() + "");
            // The network is used when there is no cached copy or the cached photo also contains
            // "drawable".
            if (songCache == null || songCache.getPhoto().indexOf("drawable") >= 0) {
                KGLog.e("NewPlayActivity", "< int");
                if (songCache != null) {
                    KGLog.e("NewPlayActivity", "< int " + songCache.getPhoto());
                }
                try {

                    // onResponseJson expects status 1 and data as a nested array, and reads the
                    // first object of the first inner array. Any other shape, a missing field or
                    // an error response leaves the song unchanged and sends no further callback.
                    KugouApi.getInstance().requestAuthorImage(new JsonResponseListener2() {
                        @Override
                        public void onResponseJson(JSONObject response, int id) {
                            try {
                                int status = response.getInt("status");
                                if (status == 1) {
                                    JSONArray dataArray = response.getJSONArray("data");
                                    if (dataArray.length() > 0) {
                                        JSONObject data = dataArray.getJSONArray(0)
                                                .getJSONObject(0);
                                        if (!data.isNull("avatar") && !data.isNull("author_name")) {
                                            String avatar = data.getString("sizable_avatar");
                                            String nickname = data.getString("author_name");
                                            avatar = SongMatcher.resizePhotoUrl(avatar);
                                            Song s;
                                            // The cached copy is preferred when it exists; the FM
                                            // flag always comes from the requested song.
                                            if (songCache == null) {
                                                s = song;
                                            } else {
                                                s = songCache;
                                            }
                                            User user = s.getUser();
                                            // A missing user is created so the photo and name have
                                            // somewhere to go.
                                            if (s.getUser() == null) {
                                                user = new User();
                                            }
                                            user.setPhoto(avatar);
                                            user.setName(nickname);
                                            s.setUser(user);
                                            s.setFM(song.isFM());
                                            // The updated song goes to the player, the playlist
                                            // and SongCache before the listener and EventBus hear
                                            // of it.
                                            PlayerFacade.onSongChanged(s);
                                            PlaylistDao.updateSong(context, s);
                                            SongCache.saveSong(s, context);
                                            notifySongLoaded(s);
                                            EventBus.getDefault().post(new SongInfoEvent(s));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error, int id) {

                        }

                    }, song, 101, getClass().getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                KGLog.e("NewPlayActivity", "< db");
                // Reached only with a cached copy whose photo lacks "drawable"; it gets the
                // current FM flag and is reported and pushed to the player and playlist without a
                // network call.
                Song mSong = songCache == null ? song : songCache;
                mSong.setFM(song.isFM());
                notifySongLoaded(mSong);
                PlayerFacade.onSongChanged(mSong);
                PlaylistDao.updateSong(context, mSong);
            }
        } else if (song != null && song.isUGC()) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSongPlayed(song);
            }
        } else {
            // Every other song goes to the executor; with a null song or context nothing is
            // queued.
            if (null != song && null != context) {
                SongInfoThread infoThread = new SongInfoThread(song, context);
                infoThread.setPriority(3);
                executor.execute(infoThread);
            }
            if (song != null) {
                KGLog.e("lrcManger", "startInfoSongThread:" + song.getName());
            }
        }
    }

    /**
     * 用于获取歌曲的相关信息的线程
     */
    private class SongInfoThread extends Thread {
        private Song target;
        private Context context;

        public SongInfoThread(Song song, Context context) {
            this.target = song;
            this.context = context;
        }

        /**
         * Runs on the executor's worker, so every listener call it makes arrives off the main
         * thread. The result is the cached song if it has lyrics, otherwise the detail fetched by
         * PlayerFacade; success goes to onSongPlayed, while a null result or an exception goes to
         * onSongCollected.
         */
        @Override
        public void run() {
            super.run();
            if (target == null) {
                return;
            }
            KGLog.e("NewPlayActivity", "开始获取信息");
            Song cacheSong = SongCache.getSong(context, target.getType(), target.getId() + "");
            LyricBean lyricBean = null;
            //查询歌词
            if (cacheSong != null && !TextUtils.isEmpty(cacheSong.getHash())) {
                lyricBean = LyricCache.getLyric(MyApplication.getContext(), cacheSong.getHash());
                if ((lyricBean != null)
                        && (!TextUtils.isEmpty(lyricBean.getConTent()))) {
                    cacheSong.setDynamicWords(lyricBean.getConTent());
                }
            }
            try {
                if (cacheSong != null) {
                    cacheSong.setFM(target.isFM());
                    KGLog.d("缓存的歌曲啦");
                }
                // A cache miss, or a cached song without lyrics, leads to a synchronous fetch on
                // this thread, and a fetched song is written to the playlist.
                if (cacheSong == null || !cacheSong.isHaveLrc()) {
                    cacheSong = PlayerFacade.fetchSongDetail(target.getId() + "", target.getType(), MyApplication.getContext());
                    KGLog.d("缓存的歌曲啦");
                    if (cacheSong != null) {
                        cacheSong.setFM(target.isFM());
                        PlaylistDao.updateSong(context, cacheSong);
                    }
                }
                if (cacheSong != null) {
                    cacheSong.setFromName("from_success");
                    NetPlayController.writeLog(target.getName() + "：歌词获取成功，开启播放");

                    // Lyrics found under the old cached hash are attached again; this also reaches
                    // a song that the fetch just replaced, as long as its hash is non-empty.
                    if (!TextUtils.isEmpty(cacheSong.getHash()) && lyricBean != null && !TextUtils.isEmpty(lyricBean.getConTent())) {
                        cacheSong.setDynamicWords(lyricBean.getConTent());
                    }
                    KGLog.e("NewPlayActivity", "歌词获取成功，开启播放");
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onSongPlayed(cacheSong);
                    }
                } else {
                    KGLog.e("NewPlayActivity", "onBackFailure");
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onSongCollected(target);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listenerRef != null && listenerRef.get() != null) {
                    // On an exception the listener gets the best song known at that point: the
                    // cached or fetched copy if there is one, else the requested song.
                    listenerRef.get().onSongCollected(cacheSong == null ? target : cacheSong);
                }
            }
        }
    }
}
