/*
 * Static facade that binds to the playback service and forwards player commands to it through
 * IPlaybackService. connectWithCallback starts and binds PlaybackService, and
 * PlayerServiceConnection stores the binder in the static service field and sets isConnected.
 * Nearly every command first calls ensureConnected and skips the call, or returns a fallback such
 * as false, 0, -1, -2, null or NO_POSITION, while no connection exists. RemoteException is caught,
 * usually printed and reported through reportRemoteError, and never thrown to callers. Bulk list
 * loads run on a new thread under the shared lock and send songs in chunks of 100.
 */
package com.zaltatro.common.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.player.manager.PlayQueue;
import com.zaltatro.common.player.manager.SongPlayerManager;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.activity.PopupManager;
import com.dalvotix.client.community.player.RecordPlayManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.util.DjSongListCache;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.teenagers.TeenyPlayerCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerController {
	/**
	 * Lets a caller run a command on the service as soon as a binding completes; the service is
	 * passed in directly.
	 */
	public interface PlayerServiceCallback {

		void onConnected(IPlaybackService service2);
	}

	/**
	 * Keeps the static connection state in step with the binding: onServiceConnected fills service
	 * and isConnected, and onServiceDisconnected clears them.
	 */
	public static class PlayerServiceConnection implements ServiceConnection {
		private PlayerServiceCallback listener;

		public PlayerServiceConnection(PlayerServiceCallback listener) {
			this.listener = listener;
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder obj) {
			// For an AIDL stub, asInterface gives the local PlaybackService object when the binder
			// lives in the same process and a proxy otherwise; seekPlayback depends on this
			// difference.
			service = IPlaybackService.Stub.asInterface(obj);
			if (null != listener) {
				// The service field is assigned before the listener runs, so a callback may use
				// either its parameter or the static field.
				listener.onConnected(service);
			}
			isConnected = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			isConnected = false;
			// Dropping the connection makes the next connectWithCallback build a new one, and the
			// cleared flag makes ensureConnected rebind.
			connection = null;
		}
	}

	/**
	 * Read without synchronization by every forwarding method; it is null until the first
	 * onServiceConnected and again after disconnect.
	 */
	private static IPlaybackService service;
	/**
	 * Reused across connect calls, so a callback passed while it exists is not used;
	 * ensureConnected(callback) nulls it first for that reason.
	 */
	private static PlayerServiceConnection connection;
	private static boolean isConnected;
	/**
	 * Serializes the background list loads of addSongs and playSongList so that their clear,
	 * enqueue and play steps do not interleave.
	 */
	private static Object lock = new Object();

	public static boolean connect(Context context) {
		return connectWithCallback(context, null);
	}

	public static boolean connectWithCallback(Context ctx, PlayerServiceCallback callback) {
		// While MyApplication reports isShowProtocol, nothing is started or bound and false is
		// returned.
		if (MyApplication.getInstance().isShowProtocol()) {
			return false;
		}

		try {
			if (isConnected) {
				return isConnected;
			}
			// 开启服务
			Intent i = new Intent(ctx,PlaybackService.class);
			// The service is started before it is bound, so under Android's rules it keeps running
			// after an unbind until it is stopped.
			ctx.startService(i);
			if (connection == null) {
				connection = new PlayerServiceConnection(callback);
			}
			// bindService only says whether binding was requested; isConnected turns true later,
			// in onServiceConnected.
			return ctx.bindService(i,
					connection, Context.BIND_AUTO_CREATE);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure to start or bind returns the current flag, which is false at this point.
			return isConnected;
		}
	}

	/**
	 * Because binding completes asynchronously, a first call after a cold start usually returns
	 * false and the calling command is skipped.
	 */
	public static boolean ensureConnected() {
		if (!isConnected) {
			connect(MyApplication.getContext());
		}
		return isConnected;
	}

	public static boolean ensureConnected(PlayerServiceCallback callback) {
		if (!isConnected) {
			// Clearing the old connection makes connectWithCallback create one that carries this
			// callback, which runs the caller's command once bound.
			connection = null;
			connectWithCallback(MyApplication.getContext(), callback);
		}
		return isConnected;
	}

	/**
	 * Unbinds and stops BackgroundSerivce only when a connection object exists; the flag and
	 * service field are reset in every case.
	 */
	public static void disconnect(Context ctx) {
		if (connection != null) {
			ctx.unbindService(connection);
			ctx.stopService(new Intent(ctx, BackgroundSerivce.class));
		}
		isConnected = false;
		service = null;
	}

	public static void seekPlayback(long position) {
		IPlaybackService _service = service;
		// Succeeds only when the binder is the in-process PlaybackService; with a cross-process
		// proxy or no connection, nothing happens.
		if (_service instanceof PlaybackService) {
			((PlaybackService) _service).setTryDuration(position);
		}
	}

	public static boolean playNext() {

		// Runs before the connection check, so popups and record playback are handled even when
		// the command itself is skipped.
		clearActivityState();

		if (!ensureConnected()) {
			return false;
		}

		try {
			return service.playNext();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
			return false;
		}
	}

	public static boolean playPrevious() {
		clearActivityState();

		if (!ensureConnected()) {
			return false;
		}

		try {
			return service.playPrevious();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
			return false;
		}
	}

	public static boolean playCurrent() {

		clearActivityState();

		if (!ensureConnected()) {
			return false;
		}
		// Unlike most forwarding methods, any Exception is caught here and nothing is reported.
		try {
			return service.play();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public static void syncCurrentItem(boolean bool) {
		clearActivityState();

		if (!ensureConnected()) {
			return;
		}

		try {
			service.syncCurrentItem(bool);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	public static void next() {
		if (!ensureConnected()) {
			return;
		}

		try {
			service.next();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	public static void stopAndClear() {
		if (!ensureConnected()) {
			return;
		}
		try {
			service.stopAndClear();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	/**
	 * Same query as getPlayerState, but the fallback is 0 instead of -1.
	 */
	public static int getPlayStateOrZero() {
		if (!ensureConnected()) {
			return 0;
		}
		try {
			return service.getPlayState();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
		return 0;
	}

	public static int getCurrentPosition() {
		if (!ensureConnected()) {
			return 0;
		}
		try {
			return service.getCurrentPosition();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
			return 0;
		}
	}

	public static long getDuration() {
		if (!ensureConnected()) {
			return 0L;
		}
		try {
			return service.getDuration();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
			return 0L;
		}

	}

	public static boolean isPaused() {
		if (!ensureConnected()) {
			return false;
		}
		try {
			return service.isPaused();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
			return false;
		}
	}

	public static boolean isPlaying() {
		if (!ensureConnected()) {
			return false;
		}
		try {
			return service.isPlaying();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
		return false;
	}

	/**
	 * True only for states 3, 4 and 5; the -1 returned without a connection counts as inactive.
	 */
	public static boolean isActive() {
		int activeState = getPlayerState();
		if (activeState == 3
				|| activeState == 5
				|| activeState == 4)
			return true;
		else
			return false;
	}

	public static boolean seekWithinDuration(int position) {
		if (!ensureConnected()) {
			return true;
		}

		try {
			return service.seekWithinDuration(position);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
		return true;

	}

	/**
	 * Returns -1 when there is no connection or the remote call fails, so callers can tell this
	 * apart from real states.
	 */
	public static int getPlayerState() {
		if (!ensureConnected()) {
			return -1;
		}
		try {
			return service.getPlayState();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
		return -1;
	}

	public static Song getCurrentSong() {
		return fetchCurrentSong();
	}

	public static Song fetchCurrentSong() {
		if (!ensureConnected()) {
			return null;
		}
		try {
			return service.getCurrentItem();
		} catch (RemoteException ex) {
			reportRemoteError(ex);
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Falls back to PlayQueue.NO_POSITION when the service cannot be reached.
	 */
	public static int fetchPlayMode() {
		if (!ensureConnected()) {
			return PlayQueue.NO_POSITION;
		}
		try {
			return service.getPlayMode();
		} catch (RemoteException ex) {
			reportRemoteError(ex);
			ex.printStackTrace();
		}
		return PlayQueue.NO_POSITION;
	}

	public static void setPlayMode(int mode) {
		if (!ensureConnected()) {
			return;
		}
		try {
			service.setPlayMode(mode);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	/**
	 * -2 is the fallback for no connection or a remote failure.
	 */
	public static int getQueueIndex() {
		if (!ensureConnected()) {
			return -2;
		}
		try {
			return service.getQueueIndex();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
		return -2;
	}

	public static int getPlaylistCount() {
		if (!ensureConnected()) {
			return 0;
		}
		try {
			return service.getQueueSize();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
		return 0;
	}

	/**
	 * Sends one chunk of songs; playSongList calls it once per chunk of at most 100.
	 */
	private static void uploadSongs(List<Song> songs) {
		if (!ensureConnected()) {
			return;
		}

		try {
			service.setPlaylist(songs);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	public static void insertNextSong(Song song) {
		clearActivityState();
		clearSongFrom();

		if (!ensureConnected()) {
			return;
		}

		try {
			service.enqueue(song);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	public static void appendSong(Song song) {
		clearActivityState();
		clearSongFrom();
		if (!ensureConnected()) {
			return;
		}
		try {
			service.appendAndPlay(song);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	/**
	 * A null song returns after the activity state and song source are cleared, without binding.
	 */
	public static void playSong(Song song) {
		clearActivityState();
		clearSongFrom();

		if (song == null) {
			return;
		}

		if (!ensureConnected()) {
			return;
		}

		try {
			
			if(song!=null){
				// The song's key is removed from DjSongListCache before the service is told to set
				// it as next.
				DjSongListCache.getInstance().removeSong(song.getKey());
			}
			
			service.setNext(song);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}
	
	public static void appendSongs(List<Song> songs) {
		addSongs(songs, -1);
	}
	
	/**
	 * Returns at once; the queue is replaced on a worker thread, so the queue may still hold its
	 * old contents right after the call returns. songs is read there without a copy and must not
	 * be changed by the caller meanwhile.
	 */
	public static void addSongs(final List<Song> songs, final int position){
		clearActivityState();
		clearSongFrom();

		if (null == songs) {
			return;
		}

		if (!ensureConnected()) {
			return;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					synchronized (lock) {
						// A local copy keeps the reference stable even if disconnect nulls the
						// field during the load.
						final IPlaybackService service = PlayerController.service;
						if (service == null) {
							return;
						}

						// A single song with a negative position, as appendSongs passes, is handed
						// to playSong first and then still loaded into the queue below.
						if (songs.size() == 1 && position < 0) {
							playSong(songs.get(0));
						}

						long start = System.currentTimeMillis();
						int len = songs.size();
						if (len > 0) {
							// The queue is cleared once, before the first chunk, so the chunks
							// build the new queue in order.
							service.clearQueue();
							// enqueue in chunks of 100
							if(len>100){
								// Chunk count is len/100 rounded up: len 250 gives c 50 and p 3,
								// chunks [0,100), [100,200) and [200,250); len 300 gives c 0 and p
								// 3, each chunk 100 songs.
								int c = len%100;
								int p = 0;
								if(c>0){
									p = (len/100)+1;
								}else{
									p = (len/100);
								}
								for(int i=1;i<=p;i++){
									int sp = (i-1)*100;
									if(c==0){
										List<Song> tm = songs.subList(sp, sp+100);
										if(tm!=null){
											service.enqueueAll(tm);
										}
									}else{
										if(i==p){
											List<Song> tm = songs.subList(sp, sp+c);
											if(tm!=null){
												service.enqueueAll(tm);
											}
										}else{
											List<Song> tm = songs.subList(sp, sp+100);
											if(tm!=null){
												service.enqueueAll(tm);
											}
										}
										
									}
									
								}
							}else{
								service.enqueueAll(songs);
							}
							// Playback starts only after every chunk is queued; position is passed
							// on as given, including -1 from appendSongs.
							service.playAt(position);

							long t = System.currentTimeMillis() - start;
							// Logs the song count and the elapsed milliseconds of the load.
							KGLog.d(String.format("批量添加%s首歌曲,耗时：%s ms",
									songs.size(), t));
						}
					}
				} catch (RemoteException ex) {
					ex.printStackTrace();
					reportRemoteError(ex);
				}
			}
		}).start();
	}

	public static void updateSongInfo(Song song) {
		if (!ensureConnected()) {
			return;
		}
		try {
			service.addToQueue(song);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	public static boolean removeSong(Song song) {
		if (!ensureConnected()) {
			return false;
		}
		try {
			return service.removeSong(song);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
		return false;
	}

	/**
	 * The app's current play song is cleared before the connection check, so local state is reset
	 * even when the service cannot be reached.
	 */
	public static void stop() {
		clearSongFrom();

		MyApplication.getInstance().setCurrentPlaySong(null);

		if (!ensureConnected()) {
			return;
		}

		try {
			service.stopAndClear();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	public static void playSource(String source, boolean isResume) {
		if (!ensureConnected())
			return;
		try {
			KGLog.d("dfdfsfe", "ps2");
			service.playUrl(source, isResume);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	public static void seekTo(long position) {
		if (!ensureConnected()) {
			return;
		}

		try {
			service.seekTo(position);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	private static void clearPlaylist() {
		if (!ensureConnected()) {
			return;
		}

		try {
			service.next();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	private static void setPlayPosition(int position) {
		if (!ensureConnected()) {
			return;
		}

		try {
			service.removeAt(position);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	/**
	 * Returns an empty list, never null, when there is no connection; the queue size is read first
	 * and then fetched in pages of 100.
	 */
	public static ArrayList<Song> getPlaylist() {
		ArrayList<Song> playlist = new ArrayList<Song>();
		if (!ensureConnected())
			return playlist;
		int len = getPlaylistCount();
		if(len>0){
			// fetch in chunks of 100
			if (len > 100) {
				// Same paging as addSongs: len 250 asks for (0,100), (100,100) and (200,50). A
				// page that comes back null is skipped, so the result can be shorter than len.
				int c = len%100;
				int p = 0;
				if(c>0){
					p = (len/100)+1;
				}else{
					p = (len/100);
				}
				for(int i=1;i<=p;i++){
					if(c==0){
						List<Song> tm = getSongsRange((i-1)*100,100);
						if(tm!=null){
							playlist.addAll(tm);
						}
					}else{
						if(i==p){
							List<Song> tm = getSongsRange((i-1)*100,c);
							if(tm!=null){
								playlist.addAll(tm);
							}
							
						}else{
							List<Song> tm = getSongsRange((i-1)*100,100);
							if(tm!=null){
								playlist.addAll(tm);
							}
						}
					}
					
				}
			} else {
				List<Song> tm = getSongsRange(0,len);
				if(tm!=null){
					playlist.addAll(tm);
				}
			}
		}
		return playlist;
	}
	
	/**
	 * start:起始位置，下标为0
	 * len:获取的歌曲数目
	 * */
	public static List<Song> getSongsRange(int start,int len){
		// Returns null, not an empty list, without a connection or on a remote failure; callers
		// must check for null.
		if(!ensureConnected()){
			return null;
		}
		try {
			return service.getSongList(start, len);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
		return null;
	}

	/**
	 * The song is marked to start by itself and removed from DjSongListCache before openSong; a
	 * null song goes to the service unchanged.
	 */
	public static void playSongNow(Song song, boolean isOpenNotify) {
		clearActivityState();
		clearSongFrom();

		if (!ensureConnected()) {
			return;
		}

		try {
			if (song != null) {
				song.setAutoStart(true);
			}
			
			if(song!=null){
				DjSongListCache.getInstance().removeSong(song.getKey());
			}
			
			
			service.openSong(song, isOpenNotify, true);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	/**
	 * song must not be null, since setAutoStart is called on it and only RemoteException is
	 * caught.
	 */
	public static void queueSong(Song song) {
		if (!ensureConnected()) {
			return;
		}

		try {
			song.setAutoStart(true);
			service.openSong(song, false, false);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	public static void startSong(Song song) {
		playSongNow(song, true);
	}

	/**
	 * song must not be null: setShowNotify is called on it before playNow, and only
	 * RemoteException is caught.
	 */
	public static void addSongWithNotify(Song song) {
		clearSongFrom();
		clearActivityState();

		if (!ensureConnected()) {
			return;
		}
		try {
			song.setShowNotify(true);
			service.playNow(song);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	public static void clearQueue() {
		if (!ensureConnected()) {
			return;
		}

		try {
			service.stop();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	public static Song getQueuedSong() {
		if (!ensureConnected()) {
			return null;
		}

		try {
			return service.getCurrentSong();
		} catch (RemoteException ex) {
			reportRemoteError(ex);
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * The class monitor is held only for the checks below; the upload itself runs later on a
	 * thread under lock.
	 */
	public static synchronized void playSongList(List<? extends Song> songs, int position,
			boolean play) {
		clearActivityState();
		clearSongFrom();

		if (songs == null)
			return;
		if (songs.isEmpty())
			return;

		// A copy taken on the caller's thread, so the worker reads a fixed list even if the
		// caller's list changes afterwards.
		final List<Song> snapshot = new CopyOnWriteArrayList<>(songs);

		if (!ensureConnected())
			return;
		if (snapshot.size() > 0 && position > 0 && position < snapshot.size()) {
			snapshot.get(position).setAutoStart(true);
		}
		
		Song current = fetchCurrentSong();

		// When the song now playing is the one at position and the queue size equals the list
		// size, the list counts as already loaded; it resumes if not playing and returns without
		// reloading. Example: current equals snapshot[2] and both sizes are 30.
		if (current != null 
				&& position >= 0 
				&& position < snapshot.size()
				&& current.equals(snapshot.get(position))
				&& getPlaylistCount() == snapshot.size()) {
			KGLog.d("当前列表，只做播放暂停的处理");
			if (!isPlaying()) {
				playCurrent();
			}
			return;
		}
		
		//清除dj列表缓存
		DjSongListCache.getInstance().clearAll();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Holds lock for the whole load so that addSongs cannot interleave its own chunks.
				synchronized (lock) {
					int len = snapshot.size();
					long start = System.currentTimeMillis();
					if (len > 0) {
						clearPlaylist();
						// upload in chunks of 100
						if(len>100){
							// Same chunking as addSongs: 250 songs are sent as 100, 100 and 50
							// through uploadSongs.
							int c = len%100;
							int p = 0;
							if(c>0){
								p = (len/100)+1;
							}else{
								p = (len/100);
							}
							for(int i=1;i<=p;i++){
								int sp = (i-1)*100;
								if(c==0){
									List<Song> tm = snapshot.subList(sp, sp+100);
									if(tm!=null){
										uploadSongs(tm);
									}
								}else{
									if(i==p){
										List<Song> tm = snapshot.subList(sp, sp+c);
										if(tm!=null){
											uploadSongs(tm);
										}
									}else{
										List<Song> tm = snapshot.subList(sp, sp+100);
										if(tm!=null){
											uploadSongs(tm);
										}
									}
								}
							}
						}else{
							uploadSongs(snapshot);
						}
						// Runs only after every chunk is sent; the elapsed time is logged
						// afterwards.
						setPlayPosition(position);
						long t = System.currentTimeMillis()- start;
						KGLog.d(String.format("批量播放%s首歌曲,耗时：%s ms", snapshot.size(),
								t));
					}

				}
			}
		}).start();

	}

	/**
	 * These calls swallow every exception without printing or reporting it.
	 */
	public static void pause() {
		if (!PlayerController.ensureConnected()) {
			return;
		}
		try {
			service.pausePlayback();
		} catch (Exception ex) {
		}
	}
	

	public static void showDeskLyric() {
		if (!PlayerController.ensureConnected()) {
			return;
		}
		try {
			service.showDeskLyric();
		} catch (Exception ex) {
		}
	}

	public static void hideDeskLyric() {
		if (!PlayerController.ensureConnected()) {
			return;
		}
		try {
			service.hideDeskLyric();
		} catch (Exception ex) {
		}
	}

	public static void refreshNotification() {
		if (!PlayerController.ensureConnected()) {
			return;
		}
		try {
			service.refreshNotification();
		} catch (Exception ex) {
		}
	}

	public static void refreshNotificationNow() {
		if (!PlayerController.ensureConnected()) {
			return;
		}
		try {
			service.refreshNotificationNow();
		} catch (Exception ex) {
		}
	}

	public static void clearListeners2() {
	}

	public static void setCurrentSong(Song song) {
		if (!PlayerController.ensureConnected()) {
			return;
		}
		try {
			// Only exceptions are printed here; nothing is reported through reportRemoteError.
			service.setCurrentSong(song);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void setLoggedIn(boolean isLogin) {
		if (!PlayerController.ensureConnected()) {
			return;
		}
		try {
			service.setLoggedIn(isLogin);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void applyTeenagerMode() {
		if (!ensureConnected()) {
			return;
		}

		try {
			service.applyTeenagerMode();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleFrom(String source) {
	}

	/**
	 * With a connection, the song is inserted at once. Otherwise ensureConnected rebinds with a
	 * callback that inserts it when the binding completes, and this call returns, so the insert
	 * happens once in either case.
	 */
	public static void playSongFrom(Song song, String from,
			final int position) {
		if (!ensureConnected(new PlayerServiceCallback() {

			@Override
			public void onConnected(IPlaybackService service2) {
				try {
					service2.insertSong(song, from, position);
				} catch (RemoteException ex) {
					ex.printStackTrace();
					reportRemoteError(ex);
				}
			}
		})) {
			return;
		}
		try {
			service.insertSong(song, from, position);;
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	public static void registerTeenyCallback() {
		if (!ensureConnected(new PlayerServiceCallback() {

			@Override
			public void onConnected(IPlaybackService service2) {
				try {
					// The static field is already set when the callback runs, since
					// onServiceConnected assigns it before calling the listener.
					service.registerCallback(new TeenyPlayerCallback());
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}

			}
		})) {
			return;
		}
		try {
			service.registerCallback(new TeenyPlayerCallback());
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	public static void setAutoPlay(final boolean autoPlay) {
		// Same pattern as playSongFrom: the setting is applied either directly or by the callback
		// once the binding completes.
		if (!ensureConnected(new PlayerServiceCallback() {

			@Override
			public void onConnected(IPlaybackService service2) {
				try {
					service2.setAutoPlay(autoPlay);
				} catch (RemoteException ex) {
					ex.printStackTrace();
					reportRemoteError(ex);
				}
			}
		})) {
			return;
		}
		try {
			service.setAutoPlay(autoPlay);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	public static void checkConnection(long delay) {
		ensureConnected();
	}

	/**
	 * Sends an analytics event with the exception's message, falling back to its localized message
	 * and then to a fixed text when both are empty.
	 */
	private static void reportRemoteError(RemoteException ex) {
		MobclickAgent.onEvent(
				BaseApplication.getBaseContext(),
				"v655_development_play",
				!TextUtils.isEmpty(ex.getMessage()) ? ex.getMessage() : !TextUtils
						.isEmpty(ex.getLocalizedMessage()) ? ex
						.getLocalizedMessage() : "未知异常");
	}

	private static void clearSongFrom() {
		MyApplication.getInstance().currentSongFrom = null;
	}

	/**
	 * Called at the start of most play commands: it triggers the popup task and pauses record
	 * playback before music commands are sent.
	 */
	private static void clearActivityState() {
		PopupManager.getInstance().triggerTaskPopup();
		RecordPlayManager.getInstance().pause();
	}

	/**
	 * False when no song is set as current play song or no source was recorded; mFrom must not be
	 * null, since equals is called on it.
	 */
	public static boolean isCurrentSongFrom(String mFrom) {
		String currentSongFrom = MyApplication.getInstance().currentSongFrom;

		if (MyApplication.getInstance().getCurrentPlaySong() == null
				|| TextUtils.isEmpty(currentSongFrom))
			return false;

		return mFrom.equals(MyApplication.getInstance().currentSongFrom);
	}

	/**
	 * Only reads the state and, unlike ensureConnected, never starts a binding.
	 */
	public static boolean isServiceReady() {
		return isConnected && service != null;
	}

	public static int getQueueSize() {
		return getPlaylistCount();
	}

	public static Song getQueueSong() {
		return getQueuedSong();
	}

	/** The source value of a song played from a local file; getPlaySource gives 0 otherwise. */
	public static int getLocalSource() {
		return 1;
	}

	public static int getPlaySource() {
		Song song = fetchCurrentSong();
		// A song from fetchCurrentSong that is local gives getLocalSource; no song or a non-local
		// one gives 0.
		return song != null && song.isLocal() ? getLocalSource() : 0;
	}

	/** Plays the current song on (the service's play is throttled). */
	public static void resume() {
		playCurrent();
	}

	public static void insertPlay(Song song) {
		insertNextSong(song);
	}

	public static void clearCache() {
		// Works through SongPlayerManager in this process and needs no service binding.
		SongPlayerManager.getInstance().clearCacheDirs();
	}

	public static boolean supportsSeek() {
		// Asks SongPlayerManager directly, so it answers without a connection; canSeek does the
		// same.
		return SongPlayerManager.getInstance().isSeekable();
	}

	public static void releaseRecord() {
		RecordPlayManager.getInstance().release();
	}

	/** The service's play state: 0 idle, 3 loading, 5 playing, 6 paused. */
	public static int getPlayState() {
		return getPlayerState();
	}

	public static int getState() {
		return getPlayerState();
	}

	public static boolean isPlayStatePaused() {
		return getPlayerState() == 6;
	}

	/** The queue's play mode (read through fetchPlayMode). */
	public static int getPlayMode() {
		return fetchPlayMode();
	}

	public static ArrayList<Song> getPlayQueue() {
		return getPlaylist();
	}

	public static void playList(List<? extends Song> songs, int position, boolean play) {
		playSongList(songs, position, play);
	}

	public static boolean canSeek() {
		return SongPlayerManager.getInstance().isSeekable();
	}

	/** The played position in ms (read through getCurrentPosition). */
	public static int getPosition() {
		return getCurrentPosition();
	}

	public static boolean isPlayerReady() {
		return isServiceReady();
	}

	public static void play(Song song) {
		startSong(song);
	}

	public static void play(List<? extends Song> songs, int position, boolean play) {
		playSongList(songs, position, play);
	}

	public static void play() {
		resume();
	}

	/** Hands the changed song (for example its collect state) to the service's notification. */
	public static void notifySongChanged(Song song) {
		setCurrentSong(song);
	}

	public static void notifyCollectChanged(Song song) {
		setCurrentSong(song);
	}

	/** Seeks to position when it lies within the song (the service's seekWithinDuration) and says whether it did. */
	public static boolean canSeekTo(int position) {
		return seekWithinDuration(position);
	}

	public static void setTryDuration(long tryDuration) {
		// Works only when the service runs in this process, as described for seekPlayback.
		seekPlayback(tryDuration);
	}

	/** The service's seekTo sets the shared trial window. */
	public static void applyTryDuration(int tryDuration) {
		if (!ensureConnected()) {
			return;
		}
		try {
			service.seekTo(tryDuration);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	/** Shows the desktop lyric when the setting is on, else hides it, then refreshes the notification. */
	public static void updateMiniDesk() {
		if (!ensureConnected()) {
			return;
		}
		try {
			// The setting is read on each call, so flipping it and then calling this brings the
			// lyric window into line.
			if (SettingPrefs.isMiniDesk()) {
				service.showDeskLyric();
			} else {
				service.hideDeskLyric();
			}
			service.refreshNotification();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

	/** Shows the desktop lyric again so that it takes the new lock setting, and refreshes the notification. */
	public static void updateMiniDeskLock() {
		if (!ensureConnected()) {
			return;
		}
		try {
			if (SettingPrefs.isMiniDesk()) {
				service.showDeskLyric();
			}
			service.refreshNotificationNow();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			reportRemoteError(ex);
		}
	}

}
