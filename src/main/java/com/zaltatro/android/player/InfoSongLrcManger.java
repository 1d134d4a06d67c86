/*
 * Preloads extra data for a song in the background: details for network songs, lyrics once details
 * are ready, and a cover image when the network type is wifi. A single process-wide instance keeps
 * a Context and owns a single-thread executor, so queued tasks run one after another in submission
 * order. startInfoSongThread is the entry point, and onResultInfoSuccess is the callback that
 * queues the lyric fetch.
 */
package com.zaltatro.android.player;

import android.content.Context;

import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.lockscreen.lyric.LyricFetcher;
import com.dalvotix.client.play.lockscreen.lyric.SongInfoFetcher;
import com.dalvotix.client.play.ui.PlayerActivity2;
import com.dalvotix.client.util.ToolUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InfoSongLrcManger implements SongInfoFetcher.SongInfoCallback<Song>{
    private final String TAG = "InfoSongLrcManger";

    private static InfoSongLrcManger manger;
    private ExecutorService threadPool = Executors.newSingleThreadExecutor();

    private Context context;

    private InfoSongLrcManger(Context context){
        this.context = context;
    }

    /**
     * Only the first call creates the instance, so the Context from that call is kept and later
     * contexts passed here are ignored.
     */
    public static InfoSongLrcManger getInstance(Context context){
        if(manger == null){
            manger = new InfoSongLrcManger(context);
        }
        return manger;
    }

    //处理主界面来一下歌曲获取歌词和背景图
    public void startInfoSongThread(Song song, Context context) {
        // Nothing is queued for a null song or when the network check fails.
        if (song != null && ToolUtils.checkNetwork(context)) {
            if(!song.isLocal() && !song.isUGC()) {
                // This manager is passed as the fetcher's callback, which is how the lyric step is
                // reached for network songs.
                SongInfoFetcher infoFetcher = new SongInfoFetcher(song,true, context,this);//后台去取详细信息并预加载
                threadPool.execute(infoFetcher);
            }else{
                // Local and UGC songs skip the detail fetch and go straight to the lyric step, on
                // the calling thread.
                onResultInfoSuccess(song);
            }
            if (NetWorkUtil.getNetworkType(context).equals("wifi")) {
                threadPool.execute(new PlayerActivity2.CoverPreloadTask(song, true));//预加载背景图
            }
        }
    }

    @Override
    public void onResultInfoSuccess(Song entity) {
        if (entity != null) {
            LyricFetcher fetcher = new LyricFetcher(entity,false,context,null,"InfoSongLrcManger");
            threadPool.execute(fetcher);//预加载歌词
        }
    }

    @Override
    public void onResultInfoError(Song entity) {
    }

    public void onDestroy(){
        // Tasks already queued still run. Any task submitted after this goes to a fresh
        // executor.
        ExecutorService old = threadPool;
        threadPool = Executors.newSingleThreadExecutor();
        old.shutdown();
    }
}
