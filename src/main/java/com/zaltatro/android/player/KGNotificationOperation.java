/*
 * Keeps the service's ongoing foreground notification in step with the current song.
 * showNotification rebuilds a collapsed view and, on API 16 and above, an expanded view, then
 * queues a show message; notifyChangedNotification later patches play/pause, artwork and favourite
 * icons on those same views and queues another show. Every post goes through mHandler after
 * mService.mNotifyDelay, and each scheduling call first removes both pending message kinds, so
 * only the latest show or close request survives. Artwork that Volley cannot supply at once
 * arrives in imageListener, which patches both views and reschedules the show.
 */
package com.zaltatro.android.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.util.ToolUtils;

import java.lang.reflect.Field;
import java.util.Random;

/**
 * Builds and refreshes the ongoing playback notification for PlaybackService. There is always a
 * small content view, and on API 16 and above an expanded view as well. Posting goes through
 * mHandler with a delay of mService.mNotifyDelay.
 */
@Deprecated
public class KGNotificationOperation {

	private NotificationManager mNotificationManager = null;
	/**
	 * Built by constructSuperCommonBar; notifyChangedNotification does nothing while it is null.
	 */
	private RemoteViews smallContentView = null;
	/**
	 * Assigned only on API 16 and above, so it stays null on older devices and each use checks for
	 * that.
	 */
	private RemoteViews bigContentView = null;
	/**
	 * Created once and reused: each rebuild replaces its views, icon, ticker and intents instead
	 * of making a new Notification.
	 */
	private Notification mNotification = null;
	private PlaybackService mService = null;
	/**
	 * Set only through setSong; imageListener compares incoming artwork URLs with this song's
	 * photo, so it must point at the song being shown.
	 */
	private Song mSong;

	public KGNotificationOperation(PlaybackService service) {
		mService = service;
		photo = new ImageView(mService);
		mNotificationManager = (NotificationManager) service
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Below API 16 the older getNotification call is used and the ongoing flag is set here; on
	 * newer APIs that flag is added later by constructSuperCommonBar.
	 */
	private Notification getNotification(Context context){
    	if(Build.VERSION.SDK_INT<16){
    		return  new Notification.Builder(context)
    	    .setWhen(System.currentTimeMillis())
    	    .setOngoing(true).getNotification();
    	}
    	return  new Notification.Builder(context)
		.setWhen(System.currentTimeMillis())
		.build();
    
    }
	
	public Song getSong() {
		return mSong;
	}

	public void setSong(Song mSong) {
		this.mSong = mSong;
	}

	/**
	 * Rebuilds the collapsed layout for song and wires it into mNotification, creating that object
	 * on first use. It ends by queuing a close, which showNotification removes right after, so
	 * calling it alone would take the notification down.
	 */
	private synchronized void constructSuperCommonBar(Song song) {
		smallContentView = new RemoteViews(mService.getPackageName(),
				R.layout.notification_player);
		String name = song.getName() + " - " + song.getUserName();
		
		if (mNotification == null) {
			mNotification = getNotification(mService);
		}
		mNotification.icon = R.drawable.sing_icon_client;
		mNotification.when = System.currentTimeMillis();
		mNotification.tickerText = name;
		String url = ToolUtils.getPhotoToPlayer(song.getPhoto());
		
		try {
			if(song.getPhoto().indexOf("drawable://") >= 0){
				String drawable = song.getPhoto().substring(11, song.getPhoto().length());
				smallContentView.setImageViewResource(R.id.notificationImage, Integer.parseInt(drawable));
				
			}else{
				ImageContainer imag = MyApplication
						.getRequestQueenManager()
						.getImageLoader()
						.get(url,
								imageListener);
				// The container holds a bitmap only if the loader already has it; otherwise the
				// default image is shown now and imageListener swaps in the real one when it
				// arrives. Recycled bitmaps are skipped because they cannot be drawn.
				if(imag!=null && imag.getBitmap()!=null && !imag.getBitmap().isRecycled()){
					smallContentView.setImageViewBitmap(R.id.notificationImage, imag.getBitmap());
				}else{
					smallContentView.setImageViewResource(R.id.notificationImage, R.drawable.default_image);
				}
			}
		} catch (Exception e) {
			if (e instanceof NumberFormatException) {
				ImageContainer imag = MyApplication
						.getRequestQueenManager()
						.getImageLoader()
						.get(url,
								imageListener);
				if(imag!=null && imag.getBitmap()!=null && !imag.getBitmap().isRecycled()){
					smallContentView.setImageViewBitmap(R.id.notificationImage, imag.getBitmap());
				}else{
					smallContentView.setImageViewResource(R.id.notificationImage, R.drawable.default_image);
				}
			}else{
				smallContentView.setImageViewResource(R.id.notificationImage, R.drawable.default_image);
			}
		}

		smallContentView.setTextViewText(R.id.notificationTitle, song.getName());
		smallContentView.setTextViewText(R.id.notificationPercent, song.getUserName());
		smallContentView.setImageViewResource(R.id.notification_next, R.drawable.note_btn_next);
		
		mNotification.contentView = smallContentView;

		// Pause icon while playing, play icon while paused, so the single button always offers the
		// opposite action.
		if (mService.isPlayingNow())
			smallContentView.setImageViewResource(R.id.notification_play,
					R.drawable.note_btn_pause);
		else
			smallContentView.setImageViewResource(R.id.notification_play,
					R.drawable.note_btn_play);

		// Each button sends a broadcast with its own action; the differing actions keep the four
		// PendingIntents distinct even though they share request code 0.
		Intent intent = new Intent("com.dalvotix.client.click_action_pre");
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(mService, 0,
				intent, 0);
		smallContentView.setOnClickPendingIntent(R.id.notification_pre,
				mPendingIntent);

		Intent intentNext = new Intent("com.dalvotix.client.click_action");
		PendingIntent mPendingIntentNext = PendingIntent.getBroadcast(mService,
				0, intentNext, 0);
		smallContentView.setOnClickPendingIntent(R.id.notification_next,
				mPendingIntentNext);

		Intent intentPause = new Intent("com.dalvotix.client.click_action_pause");
		PendingIntent mPendingIntentPause = PendingIntent.getBroadcast(
				mService, 0, intentPause, 0);
		smallContentView.setOnClickPendingIntent(R.id.notification_play,
				mPendingIntentPause);

		Intent intentClose = new Intent("com.dalvotix.client.click_action_close");
		PendingIntent mPendingIntentClose = PendingIntent.getBroadcast(
				mService, 0, intentClose, 0);
		smallContentView.setOnClickPendingIntent(R.id.notification_cancel,
				mPendingIntentClose);

		// Tapping the body opens PlayerActivity with isFrom=isFromPlay; SINGLE_TOP reuses an
		// activity already on top, and FLAG_UPDATE_CURRENT with request code 5 refreshes the
		// extras of an existing PendingIntent.
		Intent intent2 = new Intent();
		intent2.putExtra("isFrom", "isFromPlay");
		if (song.isFM())
			intent2.setClass(mService, PlayerActivity.class);
		else
			intent2.setClass(mService, PlayerActivity.class);
		intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(mService, 5,
				intent2, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.contentIntent = contentIntent;

		if (Build.VERSION.SDK_INT < 14) {
			smallContentView.setViewVisibility(R.id.notification_next,
					View.GONE);
			smallContentView.setViewVisibility(R.id.notification_play,
					View.GONE);
			smallContentView.setViewVisibility(R.id.notification_pre,
					View.GONE);
			smallContentView
					.setViewVisibility(R.id.notification_cancel, View.GONE);
		}
		// Marks the notification ongoing on every API level, including the API 16 path whose
		// builder did not.
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		
		// Queues a close after mNotifyDelay; the order of steps in showNotification depends on
		// removing it again.
		cancelNotification();
	}

	private final int MSG_SHOW_NOTIFICTION = 1;
	private final int MSG_CLOSE_NOTIFICTION = 2;

	
	private ImageView photo;

	/**
	 * Created without a Looper, so messages run on the thread that constructed this object.
	 * Showing calls startForeground with a fixed id and the shared mNotification, which also
	 * refreshes an already posted notification; closing calls stopForeground(true), which removes
	 * it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_NOTIFICTION:
				 mService.startForeground(667667, mNotification);
			    break;
			case MSG_CLOSE_NOTIFICTION:
				mService.stopForeground(true);
				break;
			}
		};
	};
	
	/**
	 * Drops any pending show and schedules a close, so a close requested within the delay after a
	 * show wins.
	 */
	public void cancelNotification() {
		mHandler.removeMessages(MSG_SHOW_NOTIFICTION);
		mHandler.removeMessages(MSG_CLOSE_NOTIFICTION);
		
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_NOTIFICTION, mService.mNotifyDelay);
		
	}
	
	/**
	 * Same scheduling as cancelNotification: any pending show is dropped and the service leaves
	 * foreground after mNotifyDelay.
	 */
	public void stopForeground() {
		mHandler.removeMessages(MSG_SHOW_NOTIFICTION);
		mHandler.removeMessages(MSG_CLOSE_NOTIFICTION);
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_NOTIFICTION, mService.mNotifyDelay);
	}

	/**
	 * Songs flagged isPT get no notification, only a scheduled close. Otherwise both views are
	 * rebuilt from scratch, and the close queued by constructSuperCommonBar is removed before the
	 * show is queued.
	 */
	public void showNotification(Song song) {
		if (song==null) {
			return;
		}
		if(song.isPT()){
			cancelNotification();
		}else{
			if(smallContentView!=null){
				smallContentView=null;
			}
			constructSuperCommonBar(song);
			constructSuperCommonAndBigBar(song);
			mHandler.removeMessages(MSG_CLOSE_NOTIFICTION);
			mHandler.removeMessages(MSG_SHOW_NOTIFICTION);
			mHandler.sendEmptyMessageDelayed(MSG_SHOW_NOTIFICTION, mService.mNotifyDelay);
		}
	}

	/**
	 * Runs after constructSuperCommonBar because it writes into the mNotification that method
	 * creates; below API 16 it does nothing.
	 */
	@SuppressLint("NewApi")
	private synchronized void constructSuperCommonAndBigBar(Song song) {
		if(Build.VERSION.SDK_INT>=16){
			bigContentView = new RemoteViews(mService.getPackageName(),R.layout.statusbar_big_content_view);
			
			Intent intent = new Intent("com.dalvotix.client.click_action_pre");
			PendingIntent mPendingIntent = PendingIntent.getBroadcast(mService,
					0, intent, 0);
			
			Intent intentNext = new Intent("com.dalvotix.client.click_action");
			PendingIntent mPendingIntentNext = PendingIntent.getBroadcast(
					mService, 0, intentNext, 0);
			
			Intent intentPause = new Intent("com.dalvotix.client.click_action_pause");
			PendingIntent mPendingIntentPause = PendingIntent.getBroadcast(
					mService, 0, intentPause, 0);
			
			Intent intentClose = new Intent("com.dalvotix.client.click_action_close");
			// A random request code makes this close button a separate PendingIntent from the one
			// in the collapsed view, though both send the same action.
			PendingIntent mPendingIntentClose =  PendingIntent.getBroadcast(mService,
					new Random().nextInt(Integer.MAX_VALUE), 
					intentClose, 0);
			
			Intent intent2 = new Intent();
			intent2.putExtra("isFrom", "isFromPlay");
			if (song.isFM())
				intent2.setClass(mService, PlayerActivity.class);
			else
				intent2.setClass(mService, PlayerActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(mService, 5,
					intent2, PendingIntent.FLAG_UPDATE_CURRENT);
			
			mNotification.contentIntent = contentIntent;
			// The content intent is also attached to big_view, so a tap anywhere on the expanded
			// layout opens the player.
			bigContentView.setOnClickPendingIntent(R.id.big_view,
					contentIntent);
			
			String url = ToolUtils.getPhotoToPlayer(song.getPhoto());
			
			try {
				if(song.getPhoto().indexOf("drawable://") >= 0){
					String drawable = song.getPhoto().substring(11, song.getPhoto().length());
					bigContentView.setImageViewResource(R.id.statusbar_artist_image, Integer.parseInt(drawable));
				}else{
					ImageContainer imag = MyApplication
							.getRequestQueenManager()
							.getImageLoader()
							.get(url,
									imageListener);
					if(imag!=null && imag.getBitmap()!=null && !imag.getBitmap().isRecycled()){
						bigContentView.setImageViewBitmap(R.id.statusbar_artist_image, imag.getBitmap());
					}else{
						bigContentView.setImageViewResource(R.id.statusbar_artist_image, R.drawable.default_image);
					}
				}
			} catch (Exception e) {
				if (e instanceof NumberFormatException) {
					ImageContainer imag = MyApplication
							.getRequestQueenManager()
							.getImageLoader()
							.get(url,
									imageListener);
					if(imag!=null && imag.getBitmap()!=null && !imag.getBitmap().isRecycled()){
						bigContentView.setImageViewBitmap(R.id.statusbar_artist_image, imag.getBitmap());
					}else{
						bigContentView.setImageViewResource(R.id.statusbar_artist_image, R.drawable.default_image);
					}
				}else{
					bigContentView.setImageViewResource(R.id.statusbar_artist_image, R.drawable.default_image);
				}
			}
			bigContentView.setTextViewText(R.id.statusbar_track_name, song.getName());
			bigContentView.setTextViewText(R.id.statusbar_track_user, song.getUserName());
			
			if(!song.isCollect()){
				bigContentView.setImageViewResource(R.id.statusbar_big_content_play_mode, R.drawable.player_shoucang_un);
			}else{
				bigContentView.setImageViewResource(R.id.statusbar_big_content_play_mode, R.drawable.player_shoucang);
			}
			
			bigContentView.setOnClickPendingIntent(R.id.statusbar_big_content_next_btn, mPendingIntentNext);
			
			bigContentView.setOnClickPendingIntent(R.id.statusbar_big_content_prev_btn, mPendingIntent);
			
			bigContentView.setOnClickPendingIntent(R.id.statusbar_big_content_pause_or_play, mPendingIntentPause);
			
			Intent intentMode = new Intent("com.dalvotix.client.click_action_collect");
			PendingIntent mPendingIntentMode = PendingIntent.getBroadcast(mService, 0, intentMode, 0);
			bigContentView.setOnClickPendingIntent(R.id.statusbar_big_content_play_mode, mPendingIntentMode);
			if (mService.isPlayingNow())
				bigContentView.setImageViewResource(R.id.statusbar_big_content_pause_or_play, R.drawable.note_btn_pause);
			else
				bigContentView.setImageViewResource(R.id.statusbar_big_content_pause_or_play, R.drawable.note_btn_play);
			bigContentView.setOnClickPendingIntent(R.id.statusbar_big_content_close_btn, mPendingIntentClose);
			
			// Sets bigContentView, then priority to the value of PRIORITY_MAX, by reflection. If
			// any lookup fails the view is assigned directly and priority stays unchanged.
			try {
				Field bigContent = mNotification.getClass().getDeclaredField("bigContentView");
				bigContent.set(mNotification, bigContentView);
				 Field fieldx = mNotification.getClass().getDeclaredField("priority");
	            	Field  fieldx2  = mNotification.getClass().getDeclaredField("PRIORITY_MAX");
	            	int i  = (Integer)fieldx2.getInt(null);
					fieldx.set(mNotification, i);
			} catch (Exception e) {
	            mNotification.bigContentView = bigContentView;
			}
	
		}
	}


	/**
	 * A bitmap is applied only when its request URL equals the player URL of getSong()'s photo, so
	 * late results for an earlier song are dropped. On a match the show is rescheduled even when
	 * the bitmap is null; every exception is swallowed.
	 */
	private ImageListener imageListener = new ImageListener() {

		@Override
		public void onResponse(ImageContainer response, boolean arg1) {
			try {
				if(KGLog.isDebug()){
					KGLog.e("show", "RequestUrl:"+response.getRequestUrl());
				}
				//判读地址是否匹配当前播放音乐
				if(getSong()!=null){
					if(response!=null && !TextUtils.isEmpty(getSong().getPhoto()) && !TextUtils.isEmpty(response.getRequestUrl()) &&  ToolUtils.getPhotoToPlayer(getSong().getPhoto()).equals(response.getRequestUrl())){
						if (response != null && response.getBitmap()!=null && !response.getBitmap().isRecycled()) {
							smallContentView
							 .setImageViewBitmap(R.id.notificationImage, response.getBitmap());
							if (bigContentView != null)
							bigContentView.setImageViewBitmap(
									R.id.statusbar_artist_image,
									response.getBitmap());
						}
						mHandler.removeMessages(MSG_CLOSE_NOTIFICTION);
						mHandler.removeMessages(MSG_SHOW_NOTIFICTION);
						mHandler.sendEmptyMessageDelayed(MSG_SHOW_NOTIFICTION,
								mService.mNotifyDelay);
					}
				}
			} catch (Exception e) {
				
			}
			
		}

		// Load failures change nothing, so the default image set when the request was made stays.
		@Override
		public void onErrorResponse(VolleyError error) {
			
		}
		
	};

	/**
	 * Patches the views built by showNotification without rebuilding them. Play/pause icons are
	 * updated before the checks on song and its user, so when those return early the new icons
	 * stay unposted until the next show. Exceptions are swallowed.
	 */
	@SuppressLint("NewApi")
	public synchronized void notifyChangedNotification(Song song) { // 刷新通知, 切歌,
																	// notification
		
		try {
			
			KGLog.e("show", "showNotifcation2");
			
			if(smallContentView==null){
				KGLog.e("show", "smallContentView is null");
				return;
			}
			if (song!=null &&song.isPT()) {
				cancelNotification();
				KGLog.e("show", " mSong isPT");
				return;
			}
			
			if (mService.isPlayingNow())
				smallContentView.setImageViewResource(R.id.notification_play, R.drawable.note_btn_pause);
			else
				smallContentView.setImageViewResource(R.id.notification_play, R.drawable.note_btn_play);
			
			
			int version = Build.VERSION.SDK_INT;
			if(version>=16 && bigContentView!=null){
				if (mService.isPlayingNow())
					bigContentView.setImageViewResource(R.id.statusbar_big_content_pause_or_play, R.drawable.note_btn_pause);
				else
					bigContentView.setImageViewResource(R.id.statusbar_big_content_pause_or_play, R.drawable.note_btn_play);
			}
			
			
			if (mNotification == null || mNotificationManager == null) {
				KGLog.e("show", "mNotification is null");
				return;
			}

			if (song == null) {
				KGLog.e("show", "song is null");
				return;
			}
			if (song.getUser() == null) {
				KGLog.e("show", "song user is null");
				return;
			}
			
			String url = ToolUtils.getPhotoToPlayer(song.getPhoto());
		
			try {
				// Same artwork rules as at build time, applied to both views; bigContentView is
				// null below API 16.
				if(song.getPhoto().indexOf("drawable://") >= 0){
					String drawable = song.getPhoto().substring(11, song.getPhoto().length());
					if (bigContentView != null)
					bigContentView
					.setImageViewResource(R.id.statusbar_artist_image, Integer.parseInt(drawable));
					
					smallContentView
					 .setImageViewResource(R.id.notificationImage, Integer.parseInt(drawable));
				}else{
					ImageContainer imag = MyApplication
							.getRequestQueenManager()
							.getImageLoader()
							.get(url,
									imageListener);
					
					if(imag!=null && imag.getBitmap()!=null && !imag.getBitmap().isRecycled()){
						smallContentView
						 .setImageViewBitmap(R.id.notificationImage, imag.getBitmap());
						if (bigContentView != null)
						bigContentView.setImageViewBitmap(
								R.id.statusbar_artist_image,
								imag.getBitmap());
					}else{
						smallContentView
						 .setImageViewResource(R.id.notificationImage,
								R.drawable.default_image);
						if (bigContentView != null)
						bigContentView
						.setImageViewResource(R.id.statusbar_artist_image,
								R.drawable.default_image);
					}
				}
			} catch (Exception e) {
				if (e instanceof NumberFormatException) {
					ImageContainer imag = MyApplication
							.getRequestQueenManager()
							.getImageLoader()
							.get(url,
									imageListener);
					if(imag!=null && imag.getBitmap()!=null && !imag.getBitmap().isRecycled()){
						smallContentView
						 .setImageViewBitmap(R.id.notificationImage, imag.getBitmap());
						if (bigContentView != null)
						bigContentView.setImageViewBitmap(
								R.id.statusbar_artist_image,
								imag.getBitmap());
					}else{
						smallContentView
						 .setImageViewResource(R.id.notificationImage,
								R.drawable.default_image);
						if (bigContentView != null)
						bigContentView
						.setImageViewResource(R.id.statusbar_artist_image,
								R.drawable.default_image);
					}
					
				}else{
					smallContentView
					 .setImageViewResource(R.id.notificationImage, R.drawable.default_image);
					if (bigContentView != null)
					bigContentView
					.setImageViewResource(R.id.statusbar_artist_image, R.drawable.default_image);
				}
			}
			
			if(version>=16 && bigContentView!=null){
				if(!song.isCollect()){
					bigContentView.setImageViewResource(R.id.statusbar_big_content_play_mode, R.drawable.player_shoucang_un);
				}else{
					bigContentView.setImageViewResource(R.id.statusbar_big_content_play_mode, R.drawable.player_shoucang);
				}
			}
			
			KGLog.e("show", "showNotifcation");
			// Cancelling the pending close means a refresh also undoes a close requested just
			// before it.
			mHandler.removeMessages(MSG_CLOSE_NOTIFICTION);
			mHandler.removeMessages(MSG_SHOW_NOTIFICTION);
			mHandler.sendEmptyMessageDelayed(MSG_SHOW_NOTIFICTION,
					mService.mNotifyDelay);
		} catch (Exception e) {
		}
	}

}
