/*
 * Keeps a bound Android service that finds a song record with lyrics and reports how far that
 * search has got. Binder calls either look the song up at once or queue a fetch on a single-thread
 * executor. The synchronous lookup tries the song itself, then the in-memory map mTepLrc, then
 * SongCache. The queued task fetches the record, stores it in mTepLrc, pushes it through
 * CommunicationServiceUtils, and on the player path starts playback. The lyric state lives in
 * sLrcState and is announced through notifyChangedLrc. onCreate must run first, because it creates
 * mTepLrc and binds to the communication service.
 */
package com.zaltatro.android.player;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.widget.CustomToast;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.model.Song;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundService extends BaseService{
	
	/********歌词状态**********/
	public static final int LRC_STATE_ERROR = 7;
	/**
	 * getLrc sets HAVE whenever it returns a song. The background task sets SUCCESS or ERROR
	 * through notifyChangedLrc.
	 */
	public static final int LRC_STATE_HAVE = 9;
	public static final int LRC_STATE_ING = 8;
	public static final int LRC_STATE_SUCCESS = 10;
	/*
	 * 获取歌词状态，取值为上面的 LRC_STATE_*
	 */
	private int sLrcState = LRC_STATE_SUCCESS;
	/*
	 * 显示提示消息
	 */
	private static final int MSG_SHOW_MESSAGE = 0x4;
	/*
	 * 不同的获取歌词的方式
	 * 0：FROM_PLAYER 获取完歌词开始播放当前的歌曲
	 * 2：FROM_PLAYSONGINFO 获取完歌词不开始播放当前的歌曲
	 */
	private static final int FROM_PLAYER = 0;
	/**
	 * The task's switch treats only this value as "don't play". Any other tag, FROM_PLAYER
	 * included, also starts playback.
	 */
	private static final int FROM_PLAYSONGINFO = 2;
	/**
	 * Maps NetPlayControler.getCacheKey(song) to the fetched Song. It is null until onCreate runs.
	 * Every access synchronizes on the map itself, because the executor thread writes to it while
	 * binder threads read it.
	 */
	HashMap mTepLrc ;
	private Song lrcSong;
	/**
	 * Each remote method forwards to the outer method of the same name. These calls run on binder
	 * threads, so they can overlap with the executor task.
	 */
	private IBackgroundService.Stub iBackgroundService = new IBackgroundService.Stub() {
		@Override
		public void startInfoSongToPlayer(Song song) throws RemoteException {
			BackgroundService.this.startInfoSongToPlayer(song);
		}
		
		@Override
		public void startInfoSong(Song song) throws RemoteException {
			BackgroundService.this.startInfoSong(song);
			
		}
		
		@Override
		public Song getLrc(Song song) throws RemoteException {
			return BackgroundService.this.getLrc(song);
		}

		@Override
		public int getLrcState() throws RemoteException {
			return BackgroundService.this.getLrcState();
		}

		
	};
	
	/**
	 * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
	 * that creates the service. Null texts are skipped.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {			
				case MSG_SHOW_MESSAGE:
					String errorMsg = (String) msg.obj;
					if(errorMsg!=null){
						CustomToast.makeText(BackgroundService.this, errorMsg, 3).show();
					}
					break;
			}
		}
	};
	
	/**
	 * The state is stored before the notification goes out, so a listener that calls getLrcState
	 * in response sees the new value.
	 */
	final void notifyChangedLrc(int lrcState) {
		Logger.debug("lrc", "歌词状态："+lrcState);
		sLrcState = lrcState;
		CommunicationServiceUtils.notifyChanged("com.dalvotix.android.music.playback.detaile");
	}
	
	private void showMsg(String msg){
		mUIHandler.removeMessages(MSG_SHOW_MESSAGE);
		Message message = new Message();
		message.obj = msg;
		message.what = MSG_SHOW_MESSAGE;
	}
	
	/**
	 * Tasks run one at a time, in submission order. After stopBackProcess calls shutdown, execute
	 * throws RejectedExecutionException.
	 */
	private ExecutorService pool = Executors.newSingleThreadExecutor();
	
	/**
	 * The pool only uses this as a Runnable. Its run executes on the pool thread, and the Thread
	 * object itself is never started here.
	 */
	static class InfoSongThread extends Thread{
		private Song song;
		private int tag = FROM_PLAYER;
		final BackgroundService service;
		public InfoSongThread(BackgroundService service,Song song,int tag){
			this.service = service;
			this.song = song;
			this.tag = tag;
		}
		
		public void run() {
			super.run();
			try {
				//1获取歌词
				Song	tempsong=null;
				// The SongCache record is used only if it already has lyrics. Otherwise the info
				// is fetched, with the numeric id turned into a string (id 42 becomes "42").
				Song dbsong = SongCache.getSong(service, song.getType(), song.getId()+"");
				if(dbsong!=null&&dbsong.getBHaveLyrics()){
					tempsong = dbsong;
					Logger.debug("infox", "数据库中SongDBOperation");
				}else{
					tempsong = PlaybackServiceUtil.getSongInfo(song.getId()+"", song.getType(), service);
				}
				// If both sources give null, the task ends with no state change and no log.
				if(tempsong!=null){
					String key = NetPlayControler.getCacheKey(tempsong);
					synchronized (service.mTepLrc) {
						if(service.mTepLrc.containsKey(key)){
							service.mTepLrc.remove(key);
						}
						// Replacing any older entry for the key makes getLrc return the newest
						// fetched record.
						service.mTepLrc.put(key, tempsong);
					}
					tempsong.setFromName("from_success");
					//2更新播放信息
					CommunicationServiceUtils.setPlaySong(tempsong);
					// FROM_PLAYSONGINFO only updates the current song. Every other tag also calls
					// playMusic.
					switch (tag) {
						case FROM_PLAYSONGINFO:
							
							break;
						default:
							CommunicationServiceUtils.playMusic(tempsong);
							break;
					}
					//3保存log到日志里面
					NetPlayControler.saveLog(song.getName()+"：歌词获取成功，开启播放");
					//4notifyChanged
					service.notifyChangedLrc(LRC_STATE_SUCCESS);
					//5更新历史播放
					KGDBMusicOperation.updatePlayList(service, tempsong);
					
				}
			} catch (Exception e) {
				// Any exception sets ERROR. If updatePlayList throws after the SUCCESS
				// notification, ERROR then overwrites it.
				e.printStackTrace();
				service.notifyChangedLrc(LRC_STATE_ERROR);
				NetPlayControler.saveLog(song.getName()+"：歌词获取失败");
			}
		}
	}

	/**
	 * Every client receives the same stub.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return iBackgroundService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mTepLrc = new HashMap();
		// Logs whether the bind request was accepted. Until the connection completes, setPlaySong,
		// playMusic and notifyChanged calls are dropped, since those helpers check mBound.
		Logger.debug("infox", "通信进程："+CommunicationServiceUtils.bindToService(this));
	}
	
	@Override
	public void onDestroy() {
		// Clears the map and shuts the pool before unbinding from the communication service.
		stopBackProcess();
		Logger.debug("infox", "子进程服务 onDestroy");
		CommunicationServiceUtils.unbindFromService(this);
		super.onDestroy();
	}
	
	/**
	 * Lookup order is: the song's own lyrics, then mTepLrc, then SongCache. A null song returns
	 * null. If nothing is found it returns null and leaves sLrcState unchanged. The SongCache
	 * record is returned without checking getBHaveLyrics.
	 */
	public Song getLrc(Song song){
		Logger.debug("lrc", "bg获取歌词getLrc");
		Song sonk = null;
		if(song==null){
			Logger.debug("lrc", "获取歌词getLrc--null");
			return null;
		}
		sonk = null;
		//1歌曲本身已带歌词
		if(song.getBHaveLyrics()){
			sLrcState=LRC_STATE_HAVE;
			Logger.debug("lrc", "歌曲存在歌词");
			sonk = song;
			CommunicationServiceUtils.setPlaySong(sonk);
			return sonk;
		}
		//2从缓存中获取歌词
		String key = NetPlayControler.getCacheKey(song);
		synchronized (mTepLrc) {
			sonk = (Song) mTepLrc.get(key);
		}
		if(sonk!=null){
			sLrcState=LRC_STATE_HAVE;
			Logger.debug("lrc", "缓存中存在歌词");
			CommunicationServiceUtils.setPlaySong(sonk);
			return sonk;
		}
		//3从数据库中获取歌词
		sonk = SongCache.getSong(this, song.getType(), song.getId()+"");
		if(sonk!=null){
			CommunicationServiceUtils.setPlaySong(sonk);
			sLrcState=LRC_STATE_HAVE;
			return sonk;
		}
		return sonk;
	}
	
	public int getLrcState(){
		return sLrcState;
	}
	
	public void startInfoSong(Song song){
		startInfoSongThread(song, FROM_PLAYSONGINFO);
	}
	
	public void startInfoSongToPlayer(Song song){
		startInfoSongThread(song, FROM_PLAYER);
	}
	
	/**
	 * Each call queues a new task. Repeated calls for the same song fetch again instead of
	 * consulting mTepLrc.
	 */
	private void startInfoSongThread(Song song,int tag){
		InfoSongThread thread = new InfoSongThread(this, song, tag);
		thread.setPriority(3);
		pool.execute(thread);
	}
	
	/**
	 * shutdown refuses new tasks but lets queued ones finish. Those tasks may then find mTepLrc
	 * already cleared.
	 */
	public void stopBackProcess(){
		synchronized (mTepLrc) {
			mTepLrc.clear();
		}
		pool.shutdown();
		stopSelf();
	}
	
}
