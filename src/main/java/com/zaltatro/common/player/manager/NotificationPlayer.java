/*
 * Keeps an ongoing Android media-control notification in step with the current song for
 * PlaybackService. Song changes arrive through showNotification or onItemChanged, which rebuild a
 * collapsed and an expanded RemoteViews pair, bind title, artist, cover and button icons, and then
 * ask a Handler to start the foreground notification. Each update path first removes pending
 * start, stop and notify messages and posts one new message after updateDelay, so a burst of calls
 * collapses into the last request. When a song lacks a usable photo, the code falls back to
 * SongCache and then a network lookup, and covers missing from the memory cache are loaded
 * asynchronously and pushed with a plain notify.
 */
package com.zaltatro.common.player.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.common.player.PlaybackService;
import com.zaltatro.common.player.base.NotificationColorResolver;
import com.zaltatro.common.player.manager.net.SongUrlRequests;
import com.zaltatro.cx.common.pushmessage.rom.RomUtils2;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.download.provider.news.DownloadNotificationOperation;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.play.SongCollectionManager;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.util.FrescoUtil;
import com.dalvotix.client.util.ToolUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the two RemoteViews that every update path shares: buildRemoteViews replaces them,
 * bindSongViews, setPlaying, updateLockButton and updateCollectButton change them, and
 * buildNotification reads them only when a queued message fires, so any edit made between
 * scheduling and firing still reaches the notification.
 */
public class NotificationPlayer extends NotificationColorResolver {
    public static final String TAG = NotificationPlayer.class.getSimpleName();
    private RemoteViews collapsedView = null;
    private RemoteViews expandedView = null;

    /**
     * Message codes for the handler; every scheduling site removes all three before posting, so at
     * most one of them is queued through these paths.
     */
    private final int MSG_START_FOREGROUND = 1;
    private final int MSG_STOP_FOREGROUND = 2;
    private final int MSG_NOTIFY = 3;
    /**
     * Delay in milliseconds before a queued start or stop runs; calls arriving within this window
     * replace each other, so five rapid setPlaying calls produce one startForeground.
     */
    private int updateDelay = 200;

    /**
     * Last notification built by buildNotification; it is overwritten on every start or notify
     * message.
     */
    Notification notification;
    /**
     * Fixed at construction; it selects the alternate layouts, icons and lyric click intent
     * throughout, and it turns off the title and info colors and the lock-row visibility changes.
     */
    private boolean isOppo = false;

    public NotificationPlayer(PlaybackService playbackService) {
        super(playbackService);
        onReady();
        // Either RomUtils2 check returning true is enough to switch to the alternate layouts for
        // the lifetime of this instance.
        if (RomUtils2.initHeytapPush(playbackService,false) ||
                RomUtils2.isOppoRom())
            isOppo = true;
    }

    private final String channelId = "5sing_channelplay";

    private void onReady() {
    }

    /**
     * Created with the no-argument Handler constructor during field initialization, so it runs
     * messages on the Looper of the thread that constructs this object.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_FOREGROUND: {
                    try {
                        onReady();
                        // startForeground and notify both use id 667667, so a later notify
                        // replaces this same notification instead of adding a second one;
                        // exceptions from building or posting are printed and otherwise ignored.
                        playbackService.startForeground(667667, buildNotification());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    KGLog.d(TAG, "startForeground");
                }
                break;
                case MSG_STOP_FOREGROUND: {
                    // Passing true also removes the notification, so a stop that fires after a
                    // start hides the bar completely.
                    playbackService.stopForeground(true);
                    KGLog.d(TAG, "stopForeground");
                }
                break;
                case MSG_NOTIFY: {
                    KGLog.d(TAG, "notify");
                    try {
                        onReady();
                        // Reposts the notification without changing foreground state; only the
                        // cover-loaded path in loadCover sends this message.
                        notificationManager.notify(667667, buildNotification());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            }

        }
    };

    @Override
    public void onItemChanged(Object metaData) {
        // The metadata must be a Song; a null value passes the cast and showNotification then
        // cancels the notification.
        showNotification((Song) metaData);
    }

    public void setSong(Song song) {
        currentItem = song;
    }

    public Song getSong() {
        return (Song) currentItem;
    }

    public void replaceMedia(Song song) {
        KGLog.d(TAG, "replaceMedia");
        try {
            // Only rebinds when the fetched song equals the one currently shown, so a late network
            // response for a previous song does not overwrite the notification.
            if (song != null && hasValidPhoto(song) && song.equals(getSong())) {
                KGLog.d(TAG, "replaceMedia 2");
                bindSongViews(song);
                handler.removeMessages(MSG_STOP_FOREGROUND);
                handler.removeMessages(MSG_START_FOREGROUND);
                handler.removeMessages(MSG_NOTIFY);
                handler.sendEmptyMessageDelayed(MSG_START_FOREGROUND, updateDelay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Notification buildNotification() {
        Intent i = new Intent();
        i.putExtra("isFrom", "isFromPlay");
        i.setClass(playbackService, PlayerActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 5 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the player screen
        // and refreshes its extras on each build; SINGLE_TOP lets an existing player activity at
        // the top receive the intent.
        PendingIntent intent = PendingIntent.getActivity(playbackService, 5, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification = DownloadNotificationOperation.getNotificationBuilder(playbackService, notificationManager, "play", "5sing播放控制条")
                .setOngoing(true)
                .setShowWhen(true)
                .setChannelId(channelId)
                .setWhen(System.currentTimeMillis())
                .setCustomContentView(collapsedView)
                .setContentIntent(intent)
                .setCustomBigContentView(expandedView)
                .setSmallIcon(R.drawable.sing_icon_client)
                .build();
        // Sets the ongoing flag directly on the built object as well as through setOngoing, so the
        // notification cannot be swiped away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    public boolean handleIntent(Intent intent) {
        // Always returns false; no intent is consumed by this class.
        return false;
    }

    public void showNotification(Song song) {
        // Drops in-flight requests tagged with TAG, such as an earlier fetchMediaInfo call, so
        // only the lookup for the song being shown now can reach replaceMedia.
        MyApplication.getRequestQueenManager().cancelAll(TAG);
        try {
            // Views are rebuilt before the null and isShowNotify checks, so even a cancel leaves a
            // fresh, empty pair for later setPlaying or refresh calls.
            buildRemoteViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        KGLog.d(TAG, "showNotification");
        // A null song stores nothing, so getSong keeps returning the previous song.
        if (song == null) {
            KGLog.d(TAG, "cancelNotification 1");
            cancelNotification();
            return;
        }
        setSong(song);
        // A true isShowNotify hides the bar here, and setPlaying treats it the same way.
        if (song.isShowNotify()) {
            KGLog.d(TAG, "cancelNotification 2");
            cancelNotification();
            return;
        }
        // Photo check order: the song itself, then the cached copy, then a network fetch; the
        // first source with a valid photo is bound and shown.
        if (hasValidPhoto(song)) {
            bindSongViews(song);
            handler.removeMessages(MSG_STOP_FOREGROUND);
            handler.removeMessages(MSG_START_FOREGROUND);
            handler.removeMessages(MSG_NOTIFY);
            handler.sendEmptyMessageDelayed(MSG_START_FOREGROUND, updateDelay);
        } else {
            // Queues a stop first; if the cached copy below has a valid photo, its removeMessages
            // call drops that stop before it fires, so only the start runs.
            cancelNotification();
            KGLog.d(TAG, "cancelNotification 3");
            // The cache is looked up by the song's type and its id converted to a string, and the
            // result may be null, which hasValidPhoto rejects.
            Song song2 = SongCache.getSong(playbackService, song.getType(), "" + song.getId());
            if (hasValidPhoto(song2)) {
                bindSongViews(song2);
                handler.removeMessages(MSG_STOP_FOREGROUND);
                handler.removeMessages(MSG_START_FOREGROUND);
                handler.removeMessages(MSG_NOTIFY);
                handler.sendEmptyMessageDelayed(MSG_START_FOREGROUND, updateDelay);
            } else {
                // When no valid photo is found, the stop queued above stays in place and the bar
                // is only shown again if fetchMediaInfo's response calls replaceMedia.
                fetchMediaInfo(song);
            }
        }

    }

    /**
     * Local songs only need a non-null user; other songs need a non-empty user photo that does not
     * contain "no photo", so a photo string of "no photo.png" fails and a normal image URL passes.
     */
    private boolean hasValidPhoto(Song song) {

        if (song == null) {
            return false;
        }
        if (song.getUser() == null) {
            return false;
        }
        if (song.isLocal()) {
            return true;
        }
        if (song != null && song.getUser() != null && !TextUtils.isEmpty(song.getUser().getPhoto())
                && song.getUser().getPhoto().indexOf("no photo") < 0) {
            return true;
        }
        return false;

    }

    /**
     * Returns true for a null song or user, for a local song whose user photo is empty or contains
     * "drawable", and for any user id of zero or less; for example, a remote song by user 42 is
     * valid even when it has no photo.
     */
    public boolean isInvalidSong(Song song) {
        if (song == null)
            return true;
        if (song.getUser() == null)
            return true;
        if (song.isLocal()) {
            if (TextUtils.isEmpty(song.getUser().getPhoto())
                    || song.getUser().getPhoto().indexOf("drawable") >= 0) {
                return true;
            }
        }

        if (song.getUser() != null && song.getUser().getId() <= 0)
            return true;
        return false;
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        Song song = getSong();
        // Only updates the play icon while a song is set and not flagged by isShowNotify;
        // otherwise the notification is cancelled.
        if (song != null && !getSong().isShowNotify()) {
            // Without built views there is nothing to change, and the method returns without
            // scheduling or cancelling anything.
            if (collapsedView == null) {
                return;
            }
            if (isPlaying) {
                collapsedView.setImageViewResource(R.id.notification_play, isOppo ? R.drawable.oppo_notice_paue : R.drawable.desktop_dropdown_suspend);
                expandedView.setImageViewResource(R.id.notification_play, isOppo ? R.drawable.oppo_notice_paue : R.drawable.desktop_dropdown_suspend);
            } else {
                collapsedView.setImageViewResource(R.id.notification_play, isOppo ? R.drawable.oppo_notice_play : R.drawable.desktop_dropdown_start);
                expandedView.setImageViewResource(R.id.notification_play, isOppo ? R.drawable.oppo_notice_play : R.drawable.desktop_dropdown_start);
            }
            handler.removeMessages(MSG_STOP_FOREGROUND);
            handler.removeMessages(MSG_START_FOREGROUND);
            handler.removeMessages(MSG_NOTIFY);
            handler.sendEmptyMessageDelayed(MSG_START_FOREGROUND, updateDelay);
            return;
        }
        KGLog.d(TAG, "cancelNotification 4 " + (getSong() == null));
        cancelNotification();
    }

    /**
     * UGC songs and local songs are never looked up, so in showNotification they stay hidden
     * unless the cache supplies a valid photo.
     */
    public void fetchMediaInfo(Song item) {
        KGLog.d(TAG, "getMediaInfo");
        if (item.isUGC()) {
            return;
        }
        if (!item.isLocal()) {
            // Arguments after the listener are flag 1, the song to look up and TAG, the tag that
            // showNotification uses to cancel pending requests.
            SongUrlRequests.fetchSongUrlNew(new JsonResponseListener2() {
                @Override
                public void onResponseJson(JSONObject json, int flag) {
                    try {
                        if (ResponseParser.getInstance().parseStandard(json).isSuccess()) {
                            JSONObject jobj = json.optJSONObject("data");
                            if (jobj != null && jobj.length() > 0) {
                                Song song = SongParser.parseSongWithUser(jobj);
                                // The parsed song is pushed to SongPlayerManager and saved to
                                // SongCache before replaceMedia, so a later showNotification for
                                // the same song finds it through the cache branch.
                                SongPlayerManager.getInstance().updateSongInfo(song);
                                song.setFromName("from_success");
                                SongCache.saveSong(song, playbackService);
                                replaceMedia(song);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error, int flag) {

                }
            }, 1, item, TAG);
        }
    }

    /**
     * Replaces any pending start or notify with a delayed stop, so a cancel issued after a start
     * request wins unless another start is scheduled within updateDelay.
     */
    public void cancelNotification() {
        handler.removeMessages(MSG_STOP_FOREGROUND);
        handler.removeMessages(MSG_START_FOREGROUND);
        handler.removeMessages(MSG_NOTIFY);
        handler.sendEmptyMessageDelayed(MSG_STOP_FOREGROUND, updateDelay);
    }

    /**
     * Creating a fresh pair discards everything set on the old views; afterwards they carry only
     * colors and click intents until bindSongViews fills in song data.
     */
    private void buildRemoteViews() {
        if (collapsedView != null) {
            collapsedView = null;
        }
        if (expandedView != null)
            expandedView = null;
        // Both views use the same package, and isOppo picks the alternate small and large layouts.
        collapsedView = new RemoteViews(playbackService.getPackageName(), isOppo ? R.layout.notification_new_player_oppo : R.layout.notification_new_player);
        expandedView = new RemoteViews(playbackService.getPackageName(), isOppo ? R.layout.notification_new_big_player_oppo : R.layout.notification_new_big_player);
        // titleColor and infoColor come from NotificationColorResolver and are applied only when
        // non-null and isOppo is false.
        if (!isOppo) {
            if (titleColor != null) {
                collapsedView.setTextColor(R.id.notificationTitle, titleColor);
                expandedView.setTextColor(R.id.notificationTitle, titleColor);
            }
            if (infoColor != null) {
                collapsedView.setTextColor(R.id.notificationPercent, infoColor);
                expandedView.setTextColor(R.id.notificationPercent, infoColor);
                expandedView.setTextColor(R.id.notificationVerticalPercent, infoColor);
                expandedView.setTextColor(R.id.notificationLockTv, infoColor);
            }
        }
        Intent iNext = new Intent("com.dalvotix.client.click_action");
        // Each broadcast uses request code 0 and flags 0; the actions differ, so each button gets
        // its own PendingIntent.
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(playbackService, 0, iNext, 0);
        collapsedView.setOnClickPendingIntent(R.id.notification_next, pendingIntentNext);
        expandedView.setOnClickPendingIntent(R.id.notification_next, pendingIntentNext);

        Intent iPause = new Intent("com.dalvotix.client.click_action_pause");
        PendingIntent pendingIntentPause = PendingIntent.getBroadcast(playbackService, 0, iPause, 0);
        collapsedView.setOnClickPendingIntent(R.id.notification_play, pendingIntentPause);
        expandedView.setOnClickPendingIntent(R.id.notification_play, pendingIntentPause);

        Intent iCancel = new Intent("com.dalvotix.client.click_action_close");
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(playbackService, 0, iCancel, 0);
        collapsedView.setOnClickPendingIntent(R.id.notification_cancel, pendingIntentCancel);
        expandedView.setOnClickPendingIntent(R.id.notification_cancel, pendingIntentCancel);

        Intent iLyric = new Intent("com.dalvotix.client.click_action_lyric.lock");
        PendingIntent pendingIntentLyclriLock = PendingIntent.getBroadcast(playbackService, 0, iLyric, 0);
        Intent iLyric2 = new Intent("com.dalvotix.client.click_action_lyric");
        PendingIntent pendingIntentLyclrilock2 = PendingIntent.getBroadcast(playbackService, 0, iLyric2, 0);

        // The collapsed lock button always sends the lyric.lock action, while the expanded one
        // sends it only when isOppo is true and the plain lyric action otherwise.
        expandedView.setOnClickPendingIntent(R.id.notification_lock, isOppo ? pendingIntentLyclriLock : pendingIntentLyclrilock2);
        collapsedView.setOnClickPendingIntent(R.id.notification_lock, pendingIntentLyclriLock);

        Intent iPre = new Intent("com.dalvotix.client.click_action_pre");
        PendingIntent pendingIntentPre = PendingIntent.getBroadcast(playbackService, 0, iPre, 0);
        // Previous, collect and lock-bar actions are wired only on the expanded view.
        expandedView.setOnClickPendingIntent(R.id.notification_upper, pendingIntentPre);

        Intent iCollection = new Intent("com.dalvotix.client.click_action_collection");
        PendingIntent pendingIntentCollection = PendingIntent.getBroadcast(playbackService, 0, iCollection, 0);
        expandedView.setOnClickPendingIntent(R.id.notification_coll, pendingIntentCollection);

        Intent iLock = new Intent("com.dalvotix.client.click_action_lock");
        PendingIntent pendingIntentLock = PendingIntent.getBroadcast(playbackService, 0, iLock, 0);
        expandedView.setOnClickPendingIntent(R.id.notificationLock, pendingIntentLock);
    }

    public void onRelease() {
    }

    @Override
    public void onReset() {
        KGLog.d(TAG, "cancelT 4 " + (currentItem == null));
        // Clearing the current song makes getSong return null, so the next setPlaying call cancels
        // the notification.
        currentItem = null;
    }

    // Options builder; each image request builds its options from it
    private com.nostra13.universalimageloader.core.DisplayImageOptions.Builder imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888);

    /**
     * Fills both views from the song; it must run after buildRemoteViews and returns silently if
     * the views are absent.
     */
    private void bindSongViews(Song song) {
        if (collapsedView == null) {
            return;
        }
        KGLog.d(TAG, "constructSuperCommonBar");
        try {
            if (song.getUser().getPhoto().indexOf("drawable://") >= 12) {
                String hp_id = song.getUser().getPhoto().substring(11, song.getUser().getPhoto().length());
                collapsedView.setImageViewResource(R.id.notificationImage, Integer.parseInt(hp_id));
                expandedView.setImageViewResource(R.id.notificationImage, Integer.parseInt(hp_id));
            } else {
                // Only a bitmap from the memory cache is shown immediately; a null result leaves
                // the default cover in place until loadCover's callback replaces it.
                Bitmap bitmap = loadCachedBitmap(song.getUser().getPhoto());
                if (bitmap != null && !bitmap.isRecycled()) {
                    collapsedView.setImageViewBitmap(R.id.notificationImage, bitmap);
                    expandedView.setImageViewBitmap(R.id.notificationImage, bitmap);
                } else {
                    loadCover(song.getKey(), song); // 耗时 网络加载
                    collapsedView.setImageViewResource(R.id.notificationImage, R.drawable.cover_default_pic);
                    expandedView.setImageViewResource(R.id.notificationImage, R.drawable.cover_default_pic);
                }
            }
        } catch (Exception e) {
            collapsedView.setImageViewResource(R.id.notificationImage, R.drawable.cover_default_pic);
            expandedView.setImageViewResource(R.id.notificationImage, R.drawable.cover_default_pic);
        }

        // Title and artist are set after the cover block, so they are bound even when the cover
        // step throws.
        collapsedView.setTextViewText(R.id.notificationTitle, song.getName());
        expandedView.setTextViewText(R.id.notificationTitle, song.getName());
        collapsedView.setTextViewText(R.id.notificationPercent, song.getUserName());
        expandedView.setTextViewText(R.id.notificationPercent, song.getUserName());
        expandedView.setTextViewText(R.id.notificationVerticalPercent, song.getUserName());
        collapsedView.setImageViewResource(R.id.notification_next, isOppo ? R.drawable.oppo_notice_next : R.drawable.desktop_dropdown_next);
        expandedView.setImageViewResource(R.id.notification_next, isOppo ? R.drawable.oppo_notice_next : R.drawable.desktop_dropdown_next);
        // The play icon reflects the service's state at bind time; later changes arrive through
        // setPlaying.
        if (playbackService.isPlaying()) {
            collapsedView.setImageViewResource(R.id.notification_play, isOppo ? R.drawable.oppo_notice_paue : R.drawable.desktop_dropdown_suspend);
            expandedView.setImageViewResource(R.id.notification_play, isOppo ? R.drawable.oppo_notice_paue : R.drawable.desktop_dropdown_suspend);
        } else {
            collapsedView.setImageViewResource(R.id.notification_play, isOppo ? R.drawable.oppo_notice_play : R.drawable.desktop_dropdown_start);
            expandedView.setImageViewResource(R.id.notification_play, isOppo ? R.drawable.oppo_notice_play : R.drawable.desktop_dropdown_start);
        }

        // Lock and collect icons are read fresh from settings and collection state on every bind.
        updateLockButton();
        updateCollectButton(song);

    }

    /**
     * The song image is preferred over the user photo, and either is passed through
     * getThumbnailUrl before loading.
     */
    private void loadCover(final String key, final Song song) {
        String imageUrl = !TextUtils.isEmpty(song.getSongImg()) ? song.getSongImg() : song.getUser().getPhoto();
        String photoPath = getThumbnailUrl(imageUrl);
        ImageLoaderManager.getInstance().getImageLoader().loadImage(photoPath, imageOptions.build(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String key, View view) {
                KGLog.d(TAG, "图片开始加载：" + key);
            }

            @Override
            public void onLoadingFailed(String key, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                if (view != null)
                    view.setTag(null);
                KGLog.d(TAG, "图片加载失败");
            }

            @Override
            public void onLoadingComplete(final String key2, View view, final Bitmap bitmap) {
                // A recycled bitmap cannot be drawn, so the result is dropped.
                if (bitmap.isRecycled()) {
                    return;
                }
                if (getSong() != null
                        && !TextUtils.isEmpty(key2)
                        && !TextUtils.isEmpty(key)) {
                    // Compares the current song's key with the key captured when the load started,
                    // so a cover for a song that has since changed is not shown.
                    if (getSong().getKey().equals(key)) {
                        handler.removeMessages(MSG_STOP_FOREGROUND);
                        handler.removeMessages(MSG_START_FOREGROUND);
                        handler.removeMessages(MSG_NOTIFY);
                        // Pending start, stop and notify messages are removed, and the bitmap is
                        // applied 500 ms later; posted runnables are not affected by
                        // removeMessages, so several completed loads each still run.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KGLog.d(TAG, "图片加载成功");
                                if (collapsedView == null) {
                                    return;
                                }
                                collapsedView.setImageViewBitmap(R.id.notificationImage, bitmap);
                                expandedView.setImageViewBitmap(R.id.notificationImage, bitmap);
                                // Sends a notify rather than a start, because the notification is
                                // only being updated with the new cover.
                                handler.sendEmptyMessage(MSG_NOTIFY);
                            }
                        }, 500);

                    } else {
                        KGLog.d(TAG, "图片加载成功 key 不正确");
                    }
                } else {
                    KGLog.d(TAG, "图片加载成功 is null");
                }
            }

            @Override
            public void onLoadingCancelled(String key, View view) {
            }
        });
    }

    /**
     * Returns a bitmap only from the memory cache, keyed by the thumbnail URL; a disk-cache hit
     * returns null so the caller falls back to loadCover, which can read from disk.
     */
    private Bitmap loadCachedBitmap(String url) {
        String image_url = getThumbnailUrl(url);
        String fresco_url = ToolUtils.getUserPhoto(url);
        Bitmap bitmap = ImageLoaderManager.getInstance().getImageLoader().getMemoryCache().get(image_url);
        if (bitmap != null && !bitmap.isRecycled()) {
            KGLog.d(TAG, "内存缓存:" + url);
            return bitmap;
        }

        File file = ImageLoaderManager.getInstance().getImageLoader().getDiskCache().get(image_url);
        // An empty or missing disk file counts as a miss, which moves the lookup to Fresco's
        // cache.
        if (file != null && file.isFile() && file.length() > 0) {
            KGLog.d(TAG, "硬盘存在:" + file.getAbsolutePath());
            return null;
        } else {
            File file2 = FrescoUtil.getCachedImageOnDisk(Uri.parse(fresco_url));
            if (file2 != null && file2.isFile() && file2.length() > 0) {
                try {
                    KGLog.d(TAG, "Fresco存在:" + file2.getAbsolutePath());
                    // Copies the Fresco file into the image loader's disk cache under the
                    // thumbnail key, so the loadCover that follows this null result can find it on
                    // disk; the stream is closed even if saving fails.
                    FileInputStream in = new FileInputStream(file2);
                    try {
                        ImageLoaderManager.getInstance().getImageLoader().getDiskCache()
                                .save(image_url, in, null);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    KGLog.d(TAG, "保存 Fresco Exception:" + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Every cache key and load URL in this class goes through this 500 by 500 size, so memory and
     * disk lookups match what loadCover stores.
     */
    private String getThumbnailUrl(String url) {
        return ToolUtils.getPhoto(url, 500, 500);
    }

    /**
     * Reads the mini-desktop-lyric and lock settings on every call, so refreshNotification picks
     * up changes to them.
     */
    private void updateLockButton() {
        if (collapsedView == null || expandedView == null) {
            return;
        }
        boolean isMini = SettingPrefs.isMiniDesk(); // 是否迷你桌面歌词
        boolean isLock = SettingPrefs.isDesktopLyricLock(); // 桌面歌词是否被锁

        // Three states: mini and locked shows the lock icon and, when isOppo is false, the info
        // text, lock bar and lineView2; mini and unlocked, or not mini, show the vertical info
        // text and lineView1 instead.
        if (isMini) {
            expandedView.setImageViewResource(R.id.notification_lock, isOppo ? R.drawable.oppo_notice_ci_select : R.drawable.desktop_dropdown_yanseci);
            if (isLock) {
                if (!isOppo) {
                    expandedView.setViewVisibility(R.id.notificationPercent,
                            View.VISIBLE);
                    expandedView.setViewVisibility(R.id.notificationVerticalPercent,
                            View.GONE);
                    expandedView.setViewVisibility(R.id.notificationLock,
                            View.VISIBLE);
                    expandedView.setViewVisibility(R.id.lineView2,
                            View.VISIBLE);
                    expandedView.setViewVisibility(R.id.lineView1,
                            View.GONE);
                } else {
                    expandedView.setImageViewResource(R.id.notification_lock, isOppo ? R.drawable.oppo_notice_lock : R.drawable.desktop_dropdown_lock);
                }
                collapsedView.setImageViewResource(R.id.notification_lock, isOppo ? R.drawable.oppo_notice_lock : R.drawable.desktop_dropdown_lock);
            } else {
                if (!isOppo) {
                    expandedView.setViewVisibility(R.id.notificationPercent,
                            View.GONE);
                    expandedView.setViewVisibility(R.id.notificationVerticalPercent,
                            View.VISIBLE);
                    expandedView.setViewVisibility(R.id.notificationLock,
                            View.GONE);
                    expandedView.setViewVisibility(R.id.lineView2,
                            View.GONE);
                    expandedView.setViewVisibility(R.id.lineView1,
                            View.VISIBLE);
                }
                collapsedView.setImageViewResource(R.id.notification_lock, isOppo ? R.drawable.oppo_notice_ci_select : R.drawable.desktop_dropdown_yanseci);
            }
        } else {
            expandedView.setImageViewResource(R.id.notification_lock, isOppo ? R.drawable.oppo_notice_ci_unselect : R.drawable.desktop_dropdown_ci);
            if (!isOppo) {
                expandedView.setViewVisibility(R.id.notificationPercent,
                        View.GONE);
                expandedView.setViewVisibility(R.id.notificationVerticalPercent,
                        View.VISIBLE);
                expandedView.setViewVisibility(R.id.notificationLock,
                        View.GONE);
                expandedView.setViewVisibility(R.id.lineView2,
                        View.GONE);
                expandedView.setViewVisibility(R.id.lineView1,
                        View.VISIBLE);
            }
            collapsedView.setImageViewResource(R.id.notification_lock, isOppo ? R.drawable.oppo_notice_ci_unselect : R.drawable.desktop_dropdown_ci);
        }

    }

    /**
     * Changes only the expanded view and expects it to exist, as it does after buildRemoteViews; a
     * signed-out user (id below 1) or a null song always shows the uncollected icon.
     */
    private void updateCollectButton(Song song) {
        if (UserApi.getUserId() < 1) {
            expandedView.setImageViewResource(R.id.notification_coll, isOppo ? R.drawable.oppo_notice_uncollection : R.drawable.desktop_dropdown_zan);
            return;
        }
        if (song == null) {
            expandedView.setImageViewResource(R.id.notification_coll, isOppo ? R.drawable.oppo_notice_uncollection : R.drawable.desktop_dropdown_zan);
            return;
        }
        // The boolean returned by addSongFromMedia is used as the collected state that picks the
        // icon.
        boolean isCollect = SongCollectionManager.getInstance().addSongFromMedia(song, playbackService.getApplicationContext());
        if (isCollect) {
            expandedView.setImageViewResource(R.id.notification_coll, isOppo ? R.drawable.oppo_notice_collection : R.drawable.desktop_dropdown_redzan);
        } else {
            expandedView.setImageViewResource(R.id.notification_coll, isOppo ? R.drawable.oppo_notice_uncollection : R.drawable.desktop_dropdown_zan);
        }
    }

    /**
     * Updates the collect icon and schedules a delayed foreground start so the change becomes
     * visible.
     */
    public void refreshCollectState(Song song) {
        updateCollectButton(song);
        handler.removeMessages(MSG_STOP_FOREGROUND);
        handler.removeMessages(MSG_START_FOREGROUND);
        handler.removeMessages(MSG_NOTIFY);
        handler.sendEmptyMessageDelayed(MSG_START_FOREGROUND, updateDelay);
    }

    public void refreshNotification() {
        updateLockButton();
        handler.removeMessages(MSG_STOP_FOREGROUND);
        handler.removeMessages(MSG_START_FOREGROUND);
        handler.removeMessages(MSG_NOTIFY);
        handler.sendEmptyMessageDelayed(MSG_START_FOREGROUND, updateDelay);
    }

    /**
     * Behaves the same as refreshNotification, so the update still waits for updateDelay.
     */
    public void refreshNotificationNow() {
        refreshNotification();
    }
}
