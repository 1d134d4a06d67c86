/*
 * Loads lyrics and song details for a Song on one background thread. fetchLyric skips null songs
 * and calls made while the network check fails. Local or UGC songs go straight to a lyric load;
 * any other song queues a SongFetchRunnable, whose callbacks return here. A successful fetch
 * queues a lyric load for the returned song, and a failed one goes to onLyricFailed, which does
 * nothing. On wifi a cover preload is also queued.
 */
package com.zaltatro.android.player;

import android.content.Context;

import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.lockscreen.loader.LyricLoadTask;
import com.dalvotix.client.play.lockscreen.loader.SongFetchRunnable;
import com.dalvotix.client.play.ui.PlayerActivity2;
import com.dalvotix.client.util.ToolUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
 * 这个类用于加载歌词和歌曲详情
 */
public class InfoSongLrcManager implements SongFetchRunnable.ResultCallback {
    private final String tag = "InfoSongLrcManger";
    private Context context;
    /**
     * A single worker runs tasks one at a time in submission order, so a details fetch queued
     * before a cover preload runs before it.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private static InfoSongLrcManager instance = null;


    @Override
    public void onResultInfoError(Object info) {
        // The callback object is cast to Song; any other type throws ClassCastException.
        Song infoSong = (Song) info;
        onLyricFailed(infoSong);
    }

    @Override
    public void onResultInfoSuccess(Object info) {
        Song infoSong = (Song) info;
        loadLyricLocal(infoSong);
    }



    private InfoSongLrcManager(Context context) {
        this.context = context;
    }

    /**
     * Lazily created without locking; the context from the first call is kept, and contexts passed
     * to later calls are ignored.
     */
    public static InfoSongLrcManager getInstance(Context context) {
        if (instance == null) {
            instance = new InfoSongLrcManager(context);
        }
        return instance;
    }

    public void fetchLyric(Song song, Context context) {
        if (song == null) {
            return;
        }
        if (!ToolUtils.checkNetwork(context)) {
            return;
        }
        // 本地和UGC歌曲不需要拉取详情,直接加载歌词
        if (song.isLocal() || song.isUGC()) {
            loadLyricLocal(song);
        } else {
            executor.execute(new SongFetchRunnable(song, true, context, this));
        }


        // Runs after either lyric branch, so on wifi a cover preload is queued for every song that
        // passed the network check.
        if (NetWorkUtil.getNetworkType(context).equals("wifi")) {
            executor.execute(new PlayerActivity2.CoverPreloadTask(song, true));

        }
    }

    public void loadLyricLocal(Song song) {
        if (song != null) {
            // The null check lets callbacks pass through a missing song without queuing anything.
            executor.execute(new LyricLoadTask(song, false, context, null, tag));
        }
    }

    public void onLyricFailed(Song song) {
    }
}
