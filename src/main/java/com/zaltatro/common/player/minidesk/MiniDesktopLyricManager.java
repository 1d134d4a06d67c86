/*
 * Loads lyrics for the playing song and keeps them in step with playback. LyricLoadTask jobs run
 * one at a time on a single-thread executor. Results count only while running and only for the
 * song still current, and accepted data goes to the LyricManager singleton. While lyrics are
 * loaded and a track plays, a message on a private HandlerThread calls refreshLyric every 100 ms
 * and re-posts itself until a track event or a not-found result removes it. The sources come in
 * through the setters, start marks the manager running and loads the queue's current song, stop
 * halts it, and release3 ends the thread and executor.
 */
package com.zaltatro.common.player.minidesk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zaltatro.common.player.manager.PlayQueue;
import com.zaltatro.common.player.manager.c.PlayerStateListener;
import com.zaltatro.common.player.manager.c.TrackListener;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.lockscreen.loader.LyricLoadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MiniDesktopLyricManager implements Handler.Callback, TrackListener, LyricLoadTask.LyricCallback {

	final String TAG="MiniDesktopLyricManager";
	
	protected PlayQueue<Song> songSource;
	protected PlayerStateListener progressSource;
	
	/**
	 * NOT_FOUND is also what cancelPendingLoad leaves behind, which is why onPrepared and
	 * onPlayStarted start a fresh load when they see it.
	 */
	private final int STATE_IDLE = 1,STATE_LOADING = 2,STATE_ERROR = 3,STATE_NOT_FOUND = 4,STATE_SUCCESS = 5;
	private int state = STATE_IDLE;
	/**
	 * Checked by most track and result handlers, so events and results that arrive before start or
	 * after stop change nothing.
	 */
	private boolean running = false;
	private LyricLoadTask currentLoader;
	private LyricLoadTask.LyricCallback<Song> lyricListener;
	private ExecutorService executor;
	private LyricHandler handler;
	private HandlerThread workerThread;
	/**
	 * Key of the last song whose load ended with lyrics, not-found or error. onChange skips a
	 * reload for the same key, and onStop clears it so the song loads again.
	 */
	private String lastSongKey;
	
	

	/**
	 * Loaders created with this object as callback, in start and onChange, report here, and the
	 * source is cast back to Song.
	 */
	@Override
	public void onResultLyricError(Object source, VolleyError error,
			int errorType) {
		onLyricError((Song)source, error, errorType);
		
	}

	@Override
	public void onResultLyricNotFount(Object source, String lyricKey) {
		onLyricNotFound((Song)source, lyricKey);
		
	}

	@Override
	public void onResultLyricSuccess(Object source, long seekTime, LyricInfo lyric) {
		onLyricLoaded((Song)source, seekTime, lyric);
		
	}
	
	public void onLyricNotFound(Song source, String lyricKey) {
		
		// Comparing with the queue's current song drops results for a track that has already
		// changed. A not-found result also ends the sync loop, since there is nothing to show.
		if(running&&source!=null&&songSource!=null&&source.toEqualsForLyric(songSource.getCurrent())){//歌词不存在，也是能正常播放
			lastSongKey = source.getKey();
			state = STATE_NOT_FOUND;
			handler.removeMessages(LyricHandler.SYNC_LYRIC);
			if(lyricListener!=null){
				lyricListener.onResultLyricNotFount(source, lyricKey);
			}
		}
		
	}

	public void onLyricError(Song source, VolleyError error, int errorType) {
		if(running&&source!=null&&songSource!=null&&source.toEqualsForLyric(songSource.getCurrent())){
			state = STATE_ERROR;
			lastSongKey = source.getKey();
			if(lyricListener!=null){
				lyricListener.onResultLyricError(source, error, errorType);
			}
		}
		
	}


	public void onLyricLoaded(Song source, long seekTime, LyricInfo lyric) {
		
		// Here the match is made against the player's current item rather than the queue, and a
		// result without lyric data is ignored. The sync message is removed before the new post,
		// so only one 100 ms chain runs.
		if(running && lyric.lyricData!=null  &&  source!=null &&source.toEqualsForLyric(progressSource.getCurrentItem()) ){
			state=STATE_SUCCESS;
			lastSongKey = source.getKey();
			LyricManager.getInstance().setLyricData(lyric.lyricData);
			refreshLyric();
			handler.removeMessages(LyricHandler.SYNC_LYRIC);
			handler.sendEmptyMessageDelayed(LyricHandler.SYNC_LYRIC, LyricHandler.SYNC_INTERNAL);
			if(lyricListener!=null){
				lyricListener.onResultLyricSuccess(source ,seekTime, lyric);
			}
		}
		
	}

	@Override
	public void onTrackEnd(Object source, String nextStack) {
		onLyricRequestedSong((Song) source, nextStack);
		
	}

	@Override
	public void onTrackStart(Object source) {
		// A track start only halts the sync loop, and it does so even when not running.
		this.onLoad((Song) source);
	}

	@Override
	public void onTrackLoad(Object source) {
		onChange((Song) source);
		
	}

	/**
	 * Stop, pause and error below each just halt the sync loop while running; only completion also
	 * releases LyricManager data.
	 */
	@Override
	public void onTrackStop(Object source) {
		onResume((Song) source);
	}

	@Override
	public void onTrackPause(Object source) {
		onSeek((Song) source);
		
	}

	@Override
	public void onTrackError(Object source) {
		onPause((Song) source);
		
	}

	@Override
	public void onTrackComplete(Object source) {
		onStop((Song) source);
		
	}

	@Override
	public void onTrackPlay(Object source) {
		onPlayStarted((Song) source);
		
	}

	@Override
	public void onTrackPrepared(Object source) {
		onPrepared((Song) source);
		
	}

	/**
	 * 在工作线程上定时同步歌词
	 */
	private class LyricHandler extends Handler{
		public LyricHandler(Looper looper){
			super(looper);
		}
		public static final int SYNC_LYRIC = 2;
		/**
		 * Delay between refreshLyric calls, passed as the delay to sendEmptyMessageDelayed.
		 */
		public static final int SYNC_INTERNAL = 100;//100ms
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Delegates to the outer handleMessage, so the refresh runs on the worker thread's
			// Looper.
			MiniDesktopLyricManager.this.handleMessage(msg);
		}
		
	}
	
	public void onLyricRequestedSong(Song song, String nextStack){
		
	}
	
	public void setSongSource(PlayQueue<Song> source){
		this.songSource = source;
	}
	
	public void setLyricListener(LyricLoadTask.LyricCallback<Song> callback){
		this.lyricListener = callback;
	}
	
	public void setProgressSource(PlayerStateListener progressListener){
		this.progressSource = progressListener;
	}


	public void onPrepared(Song source) {
		//提前加载歌词
		if(running){
			// An in-flight LOADING state has its loader's callback cleared and becomes NOT_FOUND.
			// The branch below then queues a new load through lyricCallback.
			cancelPendingLoad();
			KGLog.d(TAG, "onPrepared: "+state);
			if(state==STATE_NOT_FOUND){
				currentLoader=new LyricLoadTask(source, false, BaseApplication.getBaseContext(), lyricCallback,TAG);
				currentLoader.setPreferLocal(true);
				executor.execute(currentLoader);
			}
			if(state==STATE_SUCCESS){
				 refreshLyric();
			}
		}
		
	}

	public void onPlayStarted(Song source) {
		//如果歌词还没有获取到，开始获取
		if(running){
			if(state==STATE_NOT_FOUND){
				currentLoader=new LyricLoadTask(source, false, BaseApplication.getBaseContext(), lyricCallback,TAG);
				currentLoader.setPreferLocal(true);
				executor.execute(currentLoader);
			}
			if(state==STATE_SUCCESS){
				refreshLyric();
				handler.sendEmptyMessageDelayed(LyricHandler.SYNC_LYRIC, LyricHandler.SYNC_INTERNAL);
			}
		}
		
		
	}
	public void onStop(Song source) {
		//释放歌词
		if(running){
			// Clearing the key lets onChange load the same song again next time.
			lastSongKey = null;
			LyricManager.getInstance().release();
			handler.removeMessages(LyricHandler.SYNC_LYRIC);
		}
	}

	public void onPause(Song source) {
		if(running){
			handler.removeMessages(LyricHandler.SYNC_LYRIC);
		}
	}
	public void onSeek(Song source) {
		if(running){
			handler.removeMessages(LyricHandler.SYNC_LYRIC);
		}
	}

	public void onResume(Song source) {
		if(running){
			handler.removeMessages(LyricHandler.SYNC_LYRIC);
		}
	}

	public void onChange(Song source) {
		if(running){
			if(songSource==null||source==null){
				return;
			}
			//检查
			if(!TextUtils.isEmpty(lastSongKey)&&lastSongKey.equals(source.getKey())){
				return;
			}
			
			state=STATE_LOADING;
			LyricManager.getInstance().release();
			// An earlier loader is not cancelled here; if it matches by toEqualsForLyric, its
			// result is dropped by the current-song checks in the result handlers.
			currentLoader=new LyricLoadTask(source, false, BaseApplication.getBaseContext(), this,TAG);
			currentLoader.setPreferLocal(true);
			executor.execute(currentLoader);
		}else{
			// When not running, a track change only clears the old lyric data.
			LyricManager.getInstance().release();
		}
	}

	public void onLoad(Song source) {
		handler.removeMessages(LyricHandler.SYNC_LYRIC);
		
	}

	public MiniDesktopLyricManager(){
		
		// A single executor thread keeps loads in submission order. The HandlerThread must be
		// started before its Looper can back LyricHandler.
		executor=Executors.newSingleThreadExecutor();
		workerThread = new HandlerThread("service worker" + getClass().getSimpleName());
		workerThread.start();
		handler = new LyricHandler(workerThread.getLooper());
	}
	@Override
	public boolean handleMessage(Message msg) {
		 // Each SYNC_LYRIC message refreshes once and posts the next one, so the loop runs until
		 // removeMessages stops it.
		 switch(msg.what) {
         case LyricHandler.SYNC_LYRIC:
         	refreshLyric();
         	handler.sendEmptyMessageDelayed(LyricHandler.SYNC_LYRIC, LyricHandler.SYNC_INTERNAL);
             break;
         }
		return false;
	}
	/**
	 * Retry path used by onPrepared and onPlayStarted. A success must match the queue's current
	 * song by equals, and failures are only logged, which leaves the state at NOT_FOUND so the
	 * next prepare or play tries again.
	 */
	private LyricLoadTask.LyricCallback<Song> lyricCallback =new LyricLoadTask.LyricCallback() {

		public  void onRetryLyricSuccess(Song source, long seekTime,
				LyricInfo lyric) {
			if (songSource!=null && source.equals(songSource.getCurrent())) {
				onLyricLoaded(source, seekTime, lyric);
			}else {
			KGLog.d(TAG, "再次获取时，不匹配");
			}
		}

		public void onRetryLyricError(Song lyricRequestedSong,
				VolleyError error, int errorType) {
			KGLog.d(TAG, "再次获取时，onResultLyricError");
		}

		public void onRetryLyricNotFound(Song lyricRequestedSong,
				String path) {
			KGLog.d(TAG, "再次获取时，onResultLyricNotFount");
		}

		@Override
		public void onResultLyricError(Object source, VolleyError error,
				int errorType) {
			onRetryLyricError((Song)source, error, errorType);
			
		}

		@Override
		public void onResultLyricNotFount(Object source, String lyricKey) {
			onRetryLyricNotFound(((Song)source), lyricKey);
		}

		@Override
		public void onResultLyricSuccess(Object source, long seekTime,
				LyricInfo lyric) {
			onRetryLyricSuccess((Song)source, seekTime, lyric); 
		}
	};
	public   void start() {
		running = true;
		// running is set even when there is no current song, so later track events can still load
		// lyrics.
		if(songSource == null || songSource.getCurrent() == null){//重新验证数据源
			return ;
		}
		this.cancelPendingLoad();
		handler.removeMessages(LyricHandler.SYNC_LYRIC);
		Song temp=songSource.getCurrent();
		currentLoader=new LyricLoadTask(temp, false, BaseApplication.getBaseContext(), this,TAG);
		currentLoader.setPreferLocal(true);
		executor.execute(currentLoader);
		
    }
	public   void stop() {
		if(running){
			 handler.removeMessages(LyricHandler.SYNC_LYRIC);
		}
		// Results that arrive after this point are ignored by the running checks in the result
		// handlers.
		running = false;
    }
    private void refreshLyric(){
    	try {
    		// The position comes from progressSource. Any exception is caught, so handleMessage
    		// still re-posts and the sync loop keeps going.
    		int mListTime = progressSource.getPlayedPosition();
			LyricManager.getInstance().syncLyric(mListTime);
			LyricManager.getInstance().refreshAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    public void cancelPendingLoad(){
    	// Only an in-flight load is affected: its callback is cleared and the state drops to
    	// NOT_FOUND, which the next prepare or play treats as a reason to retry.
    	if(state==STATE_LOADING){
    		if(currentLoader!=null){
    			currentLoader.setCallback(null);
    		}
    		state=STATE_NOT_FOUND;
    	}
    }
    /**
     * Quitting the Looper drops queued sync messages. After shutdown the executor rejects new
     * tasks, so this instance cannot start another load.
     */
    public void release3(){
    	
    	if(workerThread!=null&&workerThread.getLooper()!=null){
    		workerThread.getLooper().quit();
    	}
    	executor.shutdown();
    }
    /**
     * Detaches an in-flight load and clears the lyric data, but leaves running and the sync loop
     * as they are.
     */
    public void stopLyric(){
    	cancelPendingLoad();
    	LyricManager.getInstance().release();
    }
}
