/*
 * Builds the ongoing playback notification for PlaybackService. It has a compact layout and, from
 * API 16, an expanded one with previous, next, play/pause, favourite and close buttons that send
 * broadcasts. showSong rebuilds both layouts for a new song, while updateNotification edits the
 * existing ones in place. Covers load through Volley's ImageLoader, and its callback patches the
 * layouts once a bitmap arrives. Showing and hiding never happen directly: each request removes
 * the pending show and hide messages and queues its own after service.mNotifyDelay, so only the
 * last request in that window takes effect. Songs where isPT() is true get a hide instead of a
 * notification.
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

/** 已弃用 定制通正在播放通知 **/
@Deprecated
public class PlayerNotification {
	/**
	 * Owning service. It supplies the context, the playing state, the notify delay and the
	 * startForeground/stopForeground calls.
	 */
	private PlaybackService service = null;
	/**
	 * Fetched once in the constructor. It is only tested for null in updateNotification, where
	 * null skips the refresh.
	 */
	private NotificationManager notificationManager;
	/** 显示通知的消息标志 **/
	private final int showWhat = 1;
	/** 隐藏通知的消息标志 **/
	private final int hideWhat = 2;
	/**
	 * showSong rebuilds both layouts from scratch. updateNotification edits them in place and
	 * returns early while smallView is still null. bigView stays null below API 16.
	 */
	private RemoteViews smallView = null;
	private RemoteViews bigView = null;
	/**
	 * Created on first use in buildSmallView and reused for every later song. buildBigView writes
	 * into it, so buildSmallView must run first.
	 */
	private Notification notification = null;
	/**
	 * The song the image callback matches responses against. It is changed only by setSong;
	 * showSong and updateNotification do not set it.
	 */
	private Song song;
	private ImageView imageView;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * this object. The queued foreground start and stop run there after the delay.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case showWhat:
				// The same notification object is posted each time, so it shows whatever the
				// layouts hold when the message fires.
				service.startForeground(667667, notification);
				break;
			case hideWhat:
				// Passing true removes the notification as well as ending foreground state.
				service.stopForeground(true);
				break;
			}
		}
	};

	/**
	 * Receives cover bitmaps requested by the three build and update paths. It writes them into
	 * both layouts and queues a show to repost.
	 */
	private ImageListener imageListener = new ImageListener() {

		@Override
		public void onResponse(ImageContainer response, boolean arg1) {
			try {
				if (KGLog.isDebug()) {
					KGLog.e("show", "RequestUrl:" + response.getRequestUrl());
				}
				// Volley's ImageLoader.get also calls onResponse right away, with a null bitmap on
				// a cache miss. Those calls pass this check and are filtered by the bitmap test
				// below.
				if (getSong()==null || response == null || TextUtils.isEmpty(getSong().getPhoto()) || TextUtils.isEmpty(response.getRequestUrl())) {
					return;
				}

				// The response is applied only when its URL equals the converted photo URL of the
				// stored song. A late reply for a song that was replaced is dropped.
				if (ToolUtils.getPhotoToPlayer(getSong().getPhoto()).equals(response.getRequestUrl())) {
					if (response != null && response.getBitmap() != null
							&& !response.getBitmap().isRecycled()) {
						smallView.setImageViewBitmap(R.id.notificationImage,
								response.getBitmap());
						if (bigView != null) {
							bigView.setImageViewBitmap(
									R.id.statusbar_artist_image,
									response.getBitmap());
						}
					}

					// The show is re-queued for any matching response, even one without a usable
					// bitmap.
					handler.removeMessages(hideWhat);
					handler.removeMessages(showWhat);
					handler.sendEmptyMessageDelayed(showWhat,
							service.mNotifyDelay);
				}
			} catch (Exception e) {
			}

		}

		// On a load error the layouts keep the default image they were given when built.
		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};

	public PlayerNotification(PlaybackService service) {
		this.service = service;
        imageView = new ImageView(service);
		notificationManager = (NotificationManager) this.service
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Also cancels a queued show, so a show requested just before is dropped. The notification is
	 * removed mNotifyDelay after the last call.
	 */
	public void scheduleHide() {
		handler.removeMessages(showWhat);
		handler.removeMessages(hideWhat);
		handler.sendEmptyMessageDelayed(hideWhat, service.mNotifyDelay);
	}

	public Song getSong() {
		return song;
	}

	public void setSong(Song song) {
		this.song = song;
	}

	/**
	 * Null input is ignored. buildSmallView ends by queuing a hide, which the lines below cancel
	 * and replace with a show, so the net effect is one delayed show.
	 */
	public void showSong(Song song) {
		if (song == null) {
			return;
		}
		if (song.isPT()) {
			scheduleHide();
			return;
		}
		if (smallView != null) {
			smallView = null;
		}
		// Order matters: buildSmallView creates the shared notification that buildBigView writes
		// its content intent into.
		buildSmallView(song);
		buildBigView(song);
		handler.removeMessages(hideWhat);
		handler.removeMessages(showWhat);
		handler.sendEmptyMessageDelayed(showWhat, service.mNotifyDelay);
	}

	/**
	 * Below API 16 this returns at once and bigView keeps its previous value, which is null if it
	 * was never built.
	 */
	private synchronized void buildBigView(Song song) {
		if (PlaybackService.getSdkVersion() < 16) {
			return;
		}
		bigView = new RemoteViews(service.getPackageName(),
				R.layout.statusbar_big_content_view);

		Intent intent_pre = new Intent("com.dalvotix.client.click_action_pre");
		// Previous, next and pause all use request code 0. Their PendingIntents stay distinct
		// because the actions differ, and flag 0 reuses any existing one with the same action.
		PendingIntent pendIntent_prev = PendingIntent.getBroadcast(service, 0,
				intent_pre, 0);

		Intent intent_next = new Intent("com.dalvotix.client.click_action");
		PendingIntent pendIntent_next = PendingIntent.getBroadcast(service, 0,
				intent_next, 0);
		Intent intent_pause = new Intent("com.dalvotix.client.click_action_pause");
		PendingIntent pendIntent_pause = PendingIntent.getBroadcast(service, 0,
				intent_pause, 0);
		Intent intent_close = new Intent("com.dalvotix.client.click_action_close");
		// The close intent gets a random request code, so each build tends to create a new
		// PendingIntent instead of reusing an earlier one.
		PendingIntent pendIntent_close = PendingIntent.getBroadcast(service,
				new Random().nextInt(Integer.MAX_VALUE), intent_close, 0);
		// 设置通知栏点击事件
		Intent mainIntent = new Intent();
		mainIntent.putExtra("isFrom", "isFromPlay");
		if (song.isFM()) {
			mainIntent.setClass(service, PlayerActivity.class);
		} else {
			mainIntent.setClass(service, PlayerActivity.class);
		}
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 5 with FLAG_UPDATE_CURRENT replaces the extras of any earlier PendingIntent
		// for this activity intent.
		PendingIntent pIntent = PendingIntent.getActivity(service, 5,
				mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Overwrites the content intent that buildSmallView set just before, using an equivalent
		// intent.
		notification.contentIntent = pIntent;
		bigView.setOnClickPendingIntent(R.id.big_view, pIntent);

		String mUriName = ToolUtils.getPhotoToPlayer(song.getPhoto());
		try {
			if (song.getPhoto().indexOf("drawable://") >= 0) {
				String photoResid = song.getPhoto().substring(
						"drawable://".length(), song.getPhoto().length());
				bigView.setImageViewResource(R.id.statusbar_artist_image,
						Integer.parseInt(photoResid));
			} else {
				// get returns at once. The container holds a bitmap only when the loader already
				// has the image; otherwise the default image shows until imageListener patches it.
				ImageContainer localBitmap = MyApplication.getRequestQueenManager().getImageLoader()
						.get(mUriName, imageListener);
				if (localBitmap != null && localBitmap.getBitmap() != null
						&& !localBitmap.getBitmap().isRecycled()) {
					bigView.setImageViewBitmap(R.id.statusbar_artist_image,
							localBitmap.getBitmap());
				} else {
					bigView.setImageViewResource(R.id.statusbar_artist_image,
							R.drawable.default_image);
				}
			}

		} catch (Exception e) {
			if (e instanceof NumberFormatException) {
				ImageContainer localBitmap =MyApplication.getRequestQueenManager().getImageLoader()
						.get(mUriName, imageListener);
				if (localBitmap != null && localBitmap.getBitmap() != null
						&& !localBitmap.getBitmap().isRecycled()) {
					bigView.setImageViewBitmap(R.id.statusbar_artist_image,
							localBitmap.getBitmap());
				} else {
					bigView.setImageViewResource(R.id.statusbar_artist_image,
							R.drawable.default_image);
				}
			} else {
				bigView.setImageViewResource(R.id.statusbar_artist_image,
						R.drawable.default_image);
			}
		}

		bigView.setTextViewText(R.id.statusbar_track_name, song.getName());
		bigView.setTextViewText(R.id.statusbar_track_user, song.getUserName());
		// The favourite icon reflects isCollect at build time. updateNotification refreshes it
		// later.
		if (!song.isCollect()) {
			bigView.setImageViewResource(R.id.statusbar_big_content_play_mode,
					R.drawable.player_shoucang_un);
		} else {
			bigView.setImageViewResource(R.id.statusbar_big_content_play_mode,
					R.drawable.player_shoucang);
		}
		bigView.setOnClickPendingIntent(R.id.statusbar_big_content_next_btn,
				pendIntent_next);
		bigView.setOnClickPendingIntent(R.id.statusbar_big_content_prev_btn,
				pendIntent_prev);
		bigView.setOnClickPendingIntent(R.id.statusbar_big_content_pause_or_play,
				pendIntent_pause);
		Intent intent_like = new Intent("com.dalvotix.client.click_action_collect");
		PendingIntent pendIntent_like = PendingIntent.getBroadcast(
				service, 0, intent_like, 0);
		bigView.setOnClickPendingIntent(R.id.statusbar_big_content_play_mode,
                pendIntent_like);
		// The play/pause icon reflects service.isPlayingNow() at build time.
		if (service.isPlayingNow()) {
			bigView.setImageViewResource(
					R.id.statusbar_big_content_pause_or_play,
					R.drawable.note_btn_pause);
		} else {
			bigView.setImageViewResource(
					R.id.statusbar_big_content_pause_or_play, R.drawable.note_btn_play);
		}
		bigView.setOnClickPendingIntent(R.id.statusbar_big_content_close_btn,
				pendIntent_close);
		// Sets bigContentView, and priority from the static PRIORITY_MAX field, through
		// reflection. If any lookup fails, the catch still assigns bigContentView directly and the
		// priority stays unchanged.
		try {
			Field bigContentView = notification.getClass().getDeclaredField(
					"bigContentView");
			bigContentView.set(notification, bigView);

			Field priority2 = notification.getClass().getDeclaredField(
					"priority");
			Field maxpriority = notification.getClass().getDeclaredField(
					"PRIORITY_MAX");
			int priority = maxpriority.getInt(null);
			priority2.set(notification, priority);
		} catch (Exception e) {
			notification.bigContentView = bigView;
		}
	}

	/**
	 * Below API 16 build() is unavailable, so the deprecated getNotification() is used. Only that
	 * path marks the notification ongoing here, but buildSmallView adds FLAG_ONGOING_EVENT on both
	 * paths.
	 */
	@SuppressWarnings("deprecation")
	private Notification createNotification(Context context) {
		if (Build.VERSION.SDK_INT < 16) {
			return new Notification.Builder(context)
					.setWhen(System.currentTimeMillis()).setOngoing(true)
					.getNotification();
		} else {
			return new Notification.Builder(context)
					.setWhen(System.currentTimeMillis()).build();
		}
	}

	/**
	 * Rebuilds the compact layout and stamps the icon, the current time and a ticker of the form
	 * "name - user" onto the shared notification.
	 */
	private synchronized void buildSmallView(Song song) {
		int layoutid = R.layout.notification_player;
		smallView = new RemoteViews(service.getPackageName(), layoutid);

		String mUriName = song.getName() + " - " + song.getUserName();
		if (notification == null) {
			notification = createNotification(service);
		}
		notification.icon = R.drawable.sing_icon_client;
		notification.when = System.currentTimeMillis();
		notification.tickerText = mUriName;

		String mUrl = ToolUtils.getPhotoToPlayer(song.getPhoto());
		try {
			if (song.getPhoto().indexOf("drawable://") >= 0) {
				String photoResid = song.getPhoto().substring(
						"drawable://".length(), song.getPhoto().length());
				smallView.setImageViewResource(R.id.notificationImage,
						Integer.parseInt(photoResid));
			} else {
				ImageContainer localBitmap = MyApplication.getRequestQueenManager().getImageLoader()
						.get(mUrl, imageListener);
				if (localBitmap != null && localBitmap.getBitmap() != null
						&& !localBitmap.getBitmap().isRecycled()) {
					smallView.setImageViewBitmap(R.id.notificationImage,
							localBitmap.getBitmap());
				} else {
					smallView.setImageViewResource(R.id.notificationImage,
							R.drawable.default_image);
				}
			}

		} catch (Exception e) {
			if (e instanceof NumberFormatException) {
				ImageContainer localBitmap = MyApplication.getRequestQueenManager().getImageLoader()
						.get(mUrl, imageListener);
				if (localBitmap != null && localBitmap.getBitmap() != null
						&& !localBitmap.getBitmap().isRecycled()) {
					smallView.setImageViewBitmap(R.id.notificationImage,
							localBitmap.getBitmap());
				} else {
					smallView.setImageViewResource(R.id.notificationImage,
							R.drawable.default_image);
				}
			} else {
				smallView.setImageViewResource(
						R.id.notificationImage,
						R.drawable.default_image);
			}
		}
		smallView.setTextViewText(R.id.notificationTitle, song.getName());
		smallView.setTextViewText(R.id.notificationPercent,
				song.getUserName());

		smallView.setImageViewResource(R.id.notification_next,
				R.drawable.note_btn_next);

		// Attaching the layout before setting its icons and click intents works because
		// RemoteViews records each action. Everything set before the queued show fires gets
		// posted.
		notification.contentView = smallView;

		if (service.isPlayingNow()) {
			smallView.setImageViewResource(R.id.notification_play,
					R.drawable.note_btn_pause);
		} else {
			smallView.setImageViewResource(R.id.notification_play,
					R.drawable.note_btn_play);
		}
		Intent intent_pre = new Intent("com.dalvotix.client.click_action_pre");
		PendingIntent pendIntent_prev = PendingIntent.getBroadcast(service, 0,
				intent_pre, 0);
		smallView.setOnClickPendingIntent(R.id.notification_pre,
				pendIntent_prev);

		Intent intent_next = new Intent("com.dalvotix.client.click_action");
		PendingIntent pendIntent_next = PendingIntent.getBroadcast(service, 0,
				intent_next, 0);
		smallView.setOnClickPendingIntent(R.id.notification_next,
				pendIntent_next);

		Intent intent_pause = new Intent("com.dalvotix.client.click_action_pause");
		PendingIntent pendIntent_pause = PendingIntent.getBroadcast(service, 0,
				intent_pause, 0);
		smallView.setOnClickPendingIntent(R.id.notification_play,
				pendIntent_pause);
		Intent intent_close = new Intent("com.dalvotix.client.click_action_close");
		PendingIntent pendIntent_close = PendingIntent.getBroadcast(service, 0,
				intent_close, 0);
		smallView.setOnClickPendingIntent(R.id.notification_cancel,
				pendIntent_close);

		// 设置通知栏点击事件
		Intent mainIntent = new Intent();
		mainIntent.putExtra("isFrom", "isFromPlay");
		if (song.isFM()) {
			mainIntent.setClass(service, PlayerActivity.class);
		} else {
			mainIntent.setClass(service, PlayerActivity.class);
		}
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(service, 5,
				mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pIntent;
		// Below API 14 the four control buttons are hidden, leaving only the cover and the text.
		if (PlaybackService.getSdkVersion() < 14) {
			smallView.setViewVisibility(R.id.notification_next, View.GONE);
			smallView.setViewVisibility(R.id.notification_play, View.GONE);
			smallView.setViewVisibility(R.id.notification_pre, View.GONE);
			smallView.setViewVisibility(R.id.notification_cancel, View.GONE);
		}
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// Ends with a queued hide. showSong replaces it with a show straight after.
		scheduleHide();
	}

	/**
	 * 更新播放/暂停按钮、封面图片和收藏状态
	 */
	public synchronized void updateNotification(Song mSong) {
		// Returns early until showSong has built the compact layout. Any exception during the
		// refresh is swallowed.
		try {
			KGLog.e("show", "showNotifcation2");
			if (smallView == null) {
				KGLog.e("show", "smallContentView is null");
				return;
			}
			if (mSong != null && mSong.isPT()) {
				scheduleHide();
				KGLog.e("show", " mSong isPT");
				return;
			}
			// These icon edits appear only when a show message later fires. The early returns
			// below for a missing song or user queue no show.
			if (service.isPlayingNow()) {
				smallView.setImageViewResource(R.id.notification_play,
						R.drawable.note_btn_pause);
			} else {
				smallView.setImageViewResource(R.id.notification_play,
						R.drawable.note_btn_play);
			}

			int sdkVersion = PlaybackService.getSdkVersion();
			// bigView is touched only from API 16, where buildBigView may have created it.
			if (sdkVersion >= 16 && bigView != null) {
				if (service.isPlayingNow()) {
					bigView.setImageViewResource(
							R.id.statusbar_big_content_pause_or_play,
							R.drawable.note_btn_pause);
				} else {
					bigView.setImageViewResource(
							R.id.statusbar_big_content_pause_or_play,
							R.drawable.note_btn_play);
				}
			}

			if (notification != null && notificationManager != null) {
				if (mSong == null) {
					KGLog.e("show", "song is null");
					return;
				}
				if (mSong.getUser() == null) {
					KGLog.e("show", "song user is null");
					return;
				}

				// The cover is refreshed by the same rules as in the build methods, applied to
				// both layouts. bigView is null-checked each time because it stays null below API
				// 16.
				String mUrl = ToolUtils.getPhotoToPlayer(mSong.getPhoto());
				try {
					if (mSong.getPhoto().indexOf("drawable://") >= 0) {
						String photoResid = mSong.getPhoto().substring(
								"drawable://".length(),
								mSong.getPhoto().length());
						if (bigView != null) {
							bigView.setImageViewResource(
									R.id.statusbar_artist_image,
									Integer.parseInt(photoResid));
						}
						smallView.setImageViewResource(R.id.notificationImage,
								Integer.parseInt(photoResid));
					} else {
						ImageContainer localBitmap = MyApplication.getRequestQueenManager().getImageLoader()
                                .get(mUrl, imageListener);
						if (localBitmap != null
								&& localBitmap.getBitmap() != null
								&& !localBitmap.getBitmap().isRecycled()) {
							smallView.setImageViewBitmap(
									R.id.notificationImage,
									localBitmap.getBitmap());
							if (bigView != null) {
								bigView.setImageViewBitmap(
										R.id.statusbar_artist_image,
										localBitmap.getBitmap());
							}
						} else {
							smallView.setImageViewResource(
									R.id.notificationImage,
									R.drawable.default_image);
							if (bigView != null) {
								bigView.setImageViewResource(
										R.id.statusbar_artist_image,
										R.drawable.default_image);
							}
						}
					}

				} catch (Exception e) {
					if (e instanceof NumberFormatException) {
						ImageContainer localBitmap = MyApplication.getRequestQueenManager().getImageLoader()
                                .get(mUrl, imageListener);
						if (localBitmap != null
								&& localBitmap.getBitmap() != null
								&& !localBitmap.getBitmap().isRecycled()) {
							smallView.setImageViewBitmap(
									R.id.notificationImage,
									localBitmap.getBitmap());
							if (bigView != null) {
								bigView.setImageViewBitmap(
										R.id.statusbar_artist_image,
										localBitmap.getBitmap());
							}
						} else {
							smallView.setImageViewResource(
									R.id.notificationImage,
									R.drawable.default_image);
							if (bigView != null) {
								bigView.setImageViewResource(
										R.id.statusbar_artist_image,
										R.drawable.default_image);
							}
						}
					} else {
						smallView.setImageViewResource(
								R.id.notificationImage,
								R.drawable.default_image);
						if (bigView != null) {
							bigView.setImageViewResource(
									R.id.statusbar_artist_image,
									R.drawable.default_image);
						}
					}
				}

				if (sdkVersion >= 16 && bigView != null) {
					if (!mSong.isCollect()) {
						bigView.setImageViewResource(
								R.id.statusbar_big_content_play_mode,
								R.drawable.player_shoucang_un);
					} else {
						bigView.setImageViewResource(
								R.id.statusbar_big_content_play_mode,
								R.drawable.player_shoucang);
					}
				}

				KGLog.e("show", "showNotifcation");
				// Replaces any pending hide or show with a single show after the delay, which
				// posts all the edits above.
				handler.removeMessages(hideWhat);
				handler.removeMessages(showWhat);
				handler.sendEmptyMessageDelayed(showWhat, service.mNotifyDelay);
			} else {
				KGLog.e("show", "mNotification is null");
			}
		} catch (Exception e) {
		}
	}

}
