/*
 * Runs the audio player as a started foreground service and keeps it in step with the application
 * singleton. onCreate builds a PlayerEngine, publishes it through MyApplication, listens for
 * call-state changes and registers the media-button receiver by reflection. onStart turns incoming
 * intent actions into player calls, first aligning the player with the app-wide playlist.
 * updateNotification builds a custom RemoteViews notification whose buttons fire broadcasts
 * handled by NotificationReceiver, then reposts it once an image finishes loading. onDestroy
 * undoes these registrations and releases the player.
 */
package com.dalvotix.client.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import java.lang.reflect.Method;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.engine.PlayerEngine;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.broadcast.MediaButtonReceiver;
import com.dalvotix.client.player.AudioPlayer;
import com.dalvotix.client.player.PlayerListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.DataStore;

public class PlayerService extends Service {
	AudioPlayer player;
	/** 通知栏状态 **/
	NotificationManager notificationManager = null;
	Notification notification;

	WifiManager wifiManager;
	TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;

	// 当前监听器
	PlayerListener currentListener;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		/* 创建媒体播放器 */
		player = new PlayerEngine(this);
		player.setPlayerListener(playListener);
		notification = new Notification();
		// Promotes the service to the foreground right after the player exists, using a blank
		// notification under id 1; track notifications are posted separately under id 667667.
		startForeground(1, notification);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new PhoneStateMonitor(this);
		// Call-state events go to PhoneStateMonitor for the service's lifetime; onDestroy detaches
		// it with LISTEN_NONE.
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiLock = this.wifiManager.createWifiLock("WIFI_LOCK");
		// Not reference counted, so one release undoes any number of acquire calls.
		this.wifiLock.setReferenceCounted(false);

		// Publishing the player lets getPlayer and other components reach this same instance;
		// onDestroy clears it again.
		MyApplication.getInstance().setPlayer(player);
		currentListener = MyApplication.getInstance().getPlayerListener();

		/* 注册MediaButton的广播 */
		registerMediaButtonReceiver();
	}

	/**
	 * Reflection calls AudioManager's method by name on its runtime class. getDeclaredMethod
	 * searches only that class, not superclasses. Any failure is caught and printed, so a missing
	 * method does not stop the service. The "start" action calls this again.
	 */
	private void registerMediaButtonReceiver() {
        // 通过反射注册MEDIA_BUTTON广播接收器
		if (android.os.Build.VERSION.SDK_INT >= 8) { // 因为API8开始才提供
			AudioManager manager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
			ComponentName thisCompName = new ComponentName(getPackageName(),
					MediaButtonReceiver.class.getName());
			Class audioMgrClass = manager.getClass();
			try {
				Method method = audioMgrClass
						.getDeclaredMethod(
								"registerMediaButtonEventReceiver",
								new Class[] { ComponentName.class });
				method.invoke(manager, new Object[] { thisCompName });
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		System.out.println("registerMediaButtonEventReceiver");
	}

	/**
	 * Mirror of registerMediaButtonReceiver, called from onDestroy, with the same reflective
	 * lookup and the same catch-and-print handling.
	 */
	private void unregisterMediaButtonReceiver() {
        // 通过反射反注册MEDIA_BUTTON广播接收器
		if (android.os.Build.VERSION.SDK_INT >= 8) {
			AudioManager manager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
			ComponentName thisCompName = new ComponentName(getPackageName(),
					MediaButtonReceiver.class.getName());
			Class audioMgrClass = manager.getClass();
			try {
				Method method = audioMgrClass
						.getDeclaredMethod(
								"unregisterMediaButtonEventReceiver",
								new Class[] { ComponentName.class });
				method.invoke(manager, new Object[] { thisCompName });
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		System.out.println("unRegisterMediaButtonEventReceiver");
	}
	RemoteViews remoteViews;
	String clickAction="com.dalvotix.client.click_action";
	String pauseClickAction="com.dalvotix.client.pause_click_action";
	@Override
	public void onStart(Intent intent, int startId) {
		// A fresh RemoteViews is made on each start. updateNotification dereferences this field,
		// so it relies on onStart having run at least once.
		remoteViews = new RemoteViews(getPackageName(),R.layout.notification_player);
		super.onStart(intent, startId);
		IntentFilter filter = new IntentFilter();
		filter.addAction(clickAction);
		filter.addAction(pauseClickAction);
		// These two actions are the broadcasts that the notification's image and play buttons
		// send.
		registerReceiver(notificationReceiver, filter);
		if (intent != null) {
			String action = intent.getAction();
			
			if (action.equals("com.dalvotix.client.stop")) {// 停止
				stopSelfResult(startId);
			} else if (action.equals("com.dalvotix.client.bind_listener")) {
				// Re-reads the listener so a newly bound screen becomes the current one without
				// restarting the service.
				currentListener = MyApplication.getInstance().getPlayerListener();
			} else {
				// 再次确认player已经绑定上了
				syncPlayer();
				if (action.equals("com.dalvotix.client.play")) {// 播放
					player.play();
				} else if (action.equals("com.dalvotix.client.next")) {// 下一曲
						player.next();
				} else if (action.equals("com.dalvotix.client.prev")) { // 上一首
						player.previous();
				} else if (action.equals("com.dalvotix.client.start")) {
					registerMediaButtonReceiver();
				}
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base implementation forwards to onStart, where the action handling lives.
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	private PlayerListener playListener = new PlayerStateListener(this);

	/**
	 * 保证Service的player使用全局的播放列表
	 */
	private void syncPlayer() {
		// Compares references, so the playlist is replaced only when the application holds a
		// different object; equal contents in another instance still trigger a swap.
		if (player.getPlaylist() != MyApplication.getInstance().getPlaylist()) {
			player.setPlaylist(MyApplication.getInstance().getPlaylist());
		}
	}

	@Override
	public void onDestroy() {
		// Unpublishing before release keeps the application from handing out a player that has
		// already been released.
		MyApplication.getInstance().setPlayer(null);
		this.player.release();
		player = null;
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(notificationReceiver);
		unregisterMediaButtonReceiver();
		stopForeground(false);
		super.onDestroy();
	}

	// WIFI_LOCK
	WifiManager.WifiLock wifiLock;

	/**
	 * Broadcasts the selected song as a Serializable under "Song". Nothing is sent when the
	 * playlist has no selection.
	 */
	final void sendMetaChangedBroadcast() {
		Song hsong = player.getPlaylist().getSelectedSong();
		if (hsong != null) {
			Intent intent = new Intent("fm.last.android.metachanged");
			Bundle bundle = new Bundle();
			bundle.putSerializable("Song", hsong);
			intent.putExtras(bundle);
			sendBroadcast(intent);
		}
	}
	
	final void updateNotification(Song song) {
		// Songs with id 0 leave the notification unchanged.
		if (song.getId() == 0) {
			return;
		}
		String songTitle = song.getName() + " - " + song.getSinger();
		if (notification == null) {
			notification = new Notification();
		}
		notification.icon = R.drawable.sing_icon_client;
		notification.when = System.currentTimeMillis();
		notification.tickerText = songTitle;
		Intent intent = new Intent();
		
		com.zaltatro.framework.component.log.Logger.debug("lc", song.getUser().getImage());
		// The load is asynchronous: the text notification below is posted first, and
		// NotificationImageListener later adds the bitmap and reposts.
		ImageLoader.getInstance().loadImage(DataStore.getImageUrl(song.getUser().getImage(), this), imageListener);
		remoteViews.setTextViewText(R.id.notificationTitle, song.getName());
		remoteViews.setTextViewText(R.id.notificationPercent, song.getSinger());
		remoteViews.setImageViewResource(R.id.notificationImages,
				R.drawable.music_forward);
		notification.contentView = remoteViews;
		//设置点击事件
		PendingIntent contentIntent1 = PendingIntent.getBroadcast(PlayerService.this,0 , new Intent(clickAction),0);
		remoteViews.setOnClickPendingIntent(R.id.notificationImages, contentIntent1);
		
		//播放暂停
		if (getPlayer().isPlaying()) {
			remoteViews.setImageViewResource(R.id.notification_play,R.drawable.music_paue);
		}else {
			remoteViews.setImageViewResource(R.id.notification_play,R.drawable.music_play);
		}
		Intent intent2=new Intent(pauseClickAction);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Song", song);
		intent2.putExtras(bundle);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
		// "Song" extra always names the song from the latest call.
		PendingIntent contentIntent2 = PendingIntent.getBroadcast(PlayerService.this,0 , intent2,PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.notification_play, contentIntent2);
		

		intent.putExtra("isFrom", "isFromPlay");
		intent.setClass(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 5,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// From API 14 only the tap target is set and the custom view is kept. Below that,
		// setLatestEventInfo supplies a fixed title and the "name - singer" text.
		if (getSdkVersion() >= 14) {
			notification.contentIntent = contentIntent;
		} else {
			notification.setLatestEventInfo(this, "5SING", songTitle,contentIntent);
		}
		// Marks the notification as ongoing, so the user cannot clear it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// Uses the same id as the image listener, so its repost replaces this notification instead
		// of adding one.
		notificationManager.notify(667667, notification);
		
	}

	final AudioPlayer getPlayer() {
		return MyApplication.getInstance().getPlayer();
	}

	private BroadcastReceiver notificationReceiver = new NotificationReceiver(this);
    /**
     * Reposts only when a bitmap arrived and remoteViews exists. It also needs the notification
     * and manager to be non-null. Failed or cancelled loads leave the notification as it was.
     */
    private class NotificationImageListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// 图片下载完成后刷新通知
				if (loadedImage != null && remoteViews != null) {
					com.zaltatro.framework.component.log.Logger.debug("lc", "创建监听下载图片完成事件");
					remoteViews.setImageViewBitmap(R.id.notificationImage, loadedImage);
					if (notification != null && notificationManager != null) {
						notificationManager.notify(667667,notification);
					}
				}
			
		}
	}
	private ImageLoadingListener imageListener = new NotificationImageListener();
	/**
	 * 获取系统SDK版本号
	 */
	public static int getSdkVersion(){
		// Parses the legacy string field. An unparseable value yields 0, which sends
		// updateNotification down the pre-API-14 branch.
		int sdkCode = 0;
		try{
			sdkCode = Integer.valueOf(android.os.Build.VERSION.SDK);
		}catch(NumberFormatException e){
			
		}
		return sdkCode;
	}
}
