/*
 * Runs a sticky service that relays calls between processes. Lyric requests are forwarded to
 * BackgroundService. Current-song and play requests go to PlaybackServiceUtil. Notification
 * strings become NewChatObservable updates on the handler's thread. A ranking thread starts on
 * create and on each getRankIng request, and destroying the service ends the whole process.
 */
package com.zaltatro.android.player;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.push.PushHelper;
import com.dalvotix.client.util.ToastUtil;

/**
 * 不同进程间通信的service
 */
public class CommunicationService extends Service {

	private ICommunicationService.Stub iBinder = new ICommunicationService.Stub() {
		
		@Override
		public void startInfoSongToPlayer(Song song) throws RemoteException {
			// If the background binding is not up, the request is dropped and only a debug log is
			// written.
			BackgroundServiceUtils.startInfoSongToPlayer(song);
		}
		
		@Override
		public void setPlaySong(Song song) throws RemoteException {
			PlaybackServiceUtil.setPlaySong(song);
		}
		
		@Override
		public void playMusic(Song song) throws RemoteException {
			// Only a non-null song with no download URL shows the failure toast. A null song is
			// still passed on.
			if(song!=null && song.getDownloadUrl()==null){
				ToastUtil.show(CommunicationService.this, "获取失败");
			}else{
				PlaybackServiceUtil.startInfoSongToPlayer(song);
			}
			
		}
		
		@Override
		public void notifyChanged(String what)  {
			if(what.equals("com.dalvotix.android.music.playback.end")){
				PushHelper.restartPush(MyApplication.getInstance());
			}
			if(what.equals("com.dalvotix.client.click_action_close")){
				MyApplication.getInstance().setExiting(true);
			}else{
				Logger.debug("cp", "Provider回调："+what);
				mUIHandler.sendEmptyMessage(1);
				Message msg  = mUIHandler.obtainMessage();
				msg.what = 1;
				msg.obj = what;
				mUIHandler.sendMessage(msg);
			}
			
		}
		
		@Override
		public void getRankIng() throws RemoteException {
			CommunicationService.this.getRankIng();
			
		}

	};
	
	/**
	 * Only what == 1 with a non-null string reaches the observable. A message without obj is
	 * ignored.
	 */
	public Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {	
			case 1:
				String what = (String) msg.obj;
				if(what!=null){
					NewChatObservable.getInstance().setData(what);
				}
				break;
			}
		}
	};
	
	/**
	 * Starts a new thread on every call.
	 */
	final void getRankIng(){
		RankingThread thread = new RankingThread(CommunicationService.this);
		thread.setPriority(3);
		thread.start();
	}
	
	@Override
	public IBinder onBind(Intent Arg0) {
		return iBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("infox", "通信进程 onCreate");
		getRankIng();
		
	}
	
	@Override
	public void onDestroy() {
		Logger.debug("infox", "通信进程 onDestroy");
		super.onDestroy();
		// Ends the whole process once the service has finished destroying.
		System.exit(0);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

}
