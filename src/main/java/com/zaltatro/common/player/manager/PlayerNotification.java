/*
 * Keeps the playback service's foreground notification in step with the current song through two
 * RemoteViews, a collapsed one and an expanded one, that share their content and button wiring.
 * Public entry points change those views and then post a delayed message to a Handler. The handler
 * builds a Notification from whatever the views hold at that moment, then starts or stops
 * foreground or reposts the notification. Each scheduling path first removes all three pending
 * message kinds, so bursts of updates inside the delay collapse into the last one. When a song
 * lacks an uploader photo, it is looked up in SongCache and then fetched over the network, and the
 * reply re-enters through replaceMedia.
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
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.zaltatro.common.player.PlaybackService;
import com.zaltatro.common.player.base.BasePlayerNotification;
import com.zaltatro.common.player.manager.net.SongUrlFetcher;
import com.zaltatro.cx.common.pushmessage.util.RomUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.download.provider.news.DownloadNotificationOperation;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.CollectionManager;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.setting.SettingHelper;
import com.dalvotix.client.song.SongParser;
import com.dalvotix.client.util.FrescoUtil;
import com.dalvotix.client.util.ToolUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerNotification extends BasePlayerNotification {
    /**
     * Used both as the log tag and as the request tag. showNotification cancels requests under
     * this tag, and fetchMediaInfo passes it to fetchUrlNew, so a metadata fetch still pending for
     * an earlier song is dropped when a new song is shown.
     */
    public static final String tag = PlayerNotification.class.getSimpleName();


    @Override
    public void updateSong(Object data) {
        // The cast throws ClassCastException for anything other than a Song. A null passes through
        // and reaches the cancel branch of showNotification.
        showNotification((Song) data);
    }

    /**
     * Collapsed view. It stays null until the first showNotification, because the constructor
     * never calls initRemoteViews; updatePlayButton and updateNotificationContent rely on that
     * null check.
     */
    private RemoteViews smallView = null;
    /**
     * Expanded view. It is rebuilt together with smallView and also carries the previous, collect
     * and orientation-lock buttons.
     */
    private RemoteViews bigView = null;
    /**
     * Message codes for the handler. Each scheduling path removes all three codes before it sends
     * a new message, so at most one of them is pending at a time.
     */
    private final int startForegroundWhat = 1, stopForegroundWhat = 2, notifyWhat = 3;
    /**
     * Delay in milliseconds before a queued message runs. With 200, three updates sent 50 ms apart
     * yield a single startForeground about 200 ms after the last one.
     */
    private int updateDelay = 200;
    /**
     * Fixed once in the constructor. It selects the alternate layouts and drawables everywhere
     * else in the class.
     */
    private boolean isOppo = false;
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates this object. All view rebuilding and notification posting in handleMessage run on
     * that thread.
     */
    private Handler handler;
    /**
     * The builder is kept and build() is called per load. Memory and disk caching let
     * loadCachedBitmap find the bitmap on a later update.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions.Builder displayOptions;
    private final String channelId = "5sing_channelplay";

    public Song getCurrentSong() {
        return (Song) currentData;
    }

    public void setCurrentSong(Song song) {
        this.currentData = song;
    }

    public PlayerNotification(PlaybackService service) {
        super(service);
        // Turns the three message codes into service calls. Because of the removal done before
        // every send, only the latest requested action runs.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Both startForeground and notify use the same id, 667667, so either path
                    // replaces the one visible notification. Exceptions are printed and the log
                    // line still runs.
                    case startForegroundWhat:
                        try {
                            refreshViews();
                            PlayerNotification.this.service.startForeground(667667, buildNotification());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        KGLog.d(tag, "startForeground");
                        break;
                    case stopForegroundWhat:
                        // Passing true also removes the notification from the shade, not just the
                        // foreground state.
                        PlayerNotification.this.service.stopForeground(true);
                        KGLog.d(tag, "stopForeground");
                        break;
                    case notifyWhat:
                        KGLog.d(tag, "notify");
                        try {
                            refreshViews();
                            // Reposts with the same id. This updates the displayed notification
                            // without touching the service's foreground state.
                            notificationManager.notify(
                                    667667,
                                    buildNotification());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888);
        refreshViews();
        // This flag is computed after the views are created. That only works because the views are
        // not built here: initRemoteViews runs later, in showNotification, where it reads isOppo.
        isOppo = RomUtils.isPushSupported(service) || RomUtils.isColorOs();
    }

    /**
     * Entry point for the network reply from fetchMediaInfo. The update applies only if the
     * fetched song equals the current one, so a late reply for a song already skipped is ignored.
     * It also applies only if the song now has a usable photo.
     */
    public void replaceMedia(Song song) {
        KGLog.d(tag, "replaceMedia");
        if (song != null && hasUserPhoto(song) && song.equals(getCurrentSong())) {
            KGLog.d(tag, "replaceMedia 2");
            updateNotificationContent(song);
            handler.removeMessages(stopForegroundWhat);
            handler.removeMessages(startForegroundWhat);
            handler.removeMessages(notifyWhat);
            // The delayed start overrides the stop that showNotification queued before starting
            // the fetch.
            handler.sendEmptyMessageDelayed(startForegroundWhat, updateDelay);
        }

    }

    private void refreshViews() {

    }

    /**
     * The content intent opens PlayerActivity as single-top with an isFrom extra. Request code 5
     * with FLAG_UPDATE_CURRENT keeps one PendingIntent and refreshes its extras on every build.
     */
    private Notification buildNotification() {
        Intent intent = new Intent();
        intent.putExtra("isFrom", "isFromPlay");
        intent.setClass(service, PlayerActivity.class);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 5, intent, flag);
        // The later setChannelId call sets the builder's channel to channelId. The notification
        // uses the two current RemoteViews as its custom collapsed and expanded content.
        Notification notification = DownloadNotificationOperation.getNotificationBuilder(service, notificationManager, "play", "5sing播放控制条")
                .setOngoing(true)
                .setShowWhen(true)
                .setChannelId(channelId)
                .setWhen(System.currentTimeMillis())
                .setCustomContentView(smallView)
                .setContentIntent(pendingIntent)
                .setCustomBigContentView(bigView)
                .setSmallIcon(R.drawable.sing_icon_client)
                .build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    /**
     * 传入歌曲信息
     */
    public void showNotification(Song song) {
        // Drops any metadata fetch still running for the previous song before the new one is
        // handled.
        MyApplication.getRequestQueenManager().cancelAll(tag);
        // Fresh views on every call discard the earlier cover, texts and icons and rewire every
        // click intent.
        initRemoteViews();
        KGLog.d(tag, "showNotification");
        if (song == null) {
            //歌曲为空则停止前台
            KGLog.d(tag, "cancelNotification 1");
            cancelNotification();
        } else {
            // Stored before any branch, so async callbacks compare against this song. That
            // includes the key check in loadCoverImage and the equals check in replaceMedia.
            setCurrentSong(song);
            // When isShowNotify is true, the notification is removed instead of filled.
            if (song.isShowNotify()) {
                KGLog.d(tag, "cancelNotification 2");
                cancelNotification();
            } else if (hasUserPhoto(song)) {
                updateNotificationContent(song);
                handler.removeMessages(stopForegroundWhat);
                handler.removeMessages(startForegroundWhat);
                handler.removeMessages(notifyWhat);
                handler.sendEmptyMessageDelayed(startForegroundWhat, updateDelay);
            } else {
                // A stop is queued first. If the cached copy has a photo, the removeMessages calls
                // below drop that stop and schedule a start instead, so nothing disappears. If a
                // fetch is needed, the stop runs after updateDelay, and the notification stays
                // gone until replaceMedia schedules a start.
                cancelNotification();
                KGLog.d(tag, "cancelNotification 3");
                Song songTemp = SongCache.getSong(service, song.getType(), song.getId() + "");
                if (hasUserPhoto(songTemp)) {
                    updateNotificationContent(songTemp);
                    handler.removeMessages(stopForegroundWhat);
                    handler.removeMessages(startForegroundWhat);
                    handler.removeMessages(notifyWhat);
                    handler.sendEmptyMessageDelayed(startForegroundWhat, updateDelay);
                } else {
                    // The original song is passed, not the cached copy. fetchMediaInfo returns at
                    // once for UGC or local songs, so those stay cancelled.
                    fetchMediaInfo(song);
                }
            }

        }
    }

    /**
     * Returns false for a null song or user, and true for any local song whatever its photo. For
     * other songs, the photo must be non-empty and must not contain "no photo".
     */
    private boolean hasUserPhoto(Song song) {
        if (song == null || song.getUser() == null) {
            return false;
        }
        if (song.isLocal()) {
            return true;
        }
        if (song != null && song.getUser() != null && !TextUtils.isEmpty(song.getUser().getPhoto()) &&
                song.getUser().getPhoto().indexOf("no photo") < 0) {
            return true;
        }
        return false;
    }

    /**
     * 歌曲信息是否不足
     *
     * @param song 歌曲
     */
    public boolean isUserInfoMissing(Song song) {
        if (song == null || song.getUser() == null) {
            return true;
        }
        if (song.isLocal() && (TextUtils.isEmpty(song.getUser().getPhoto()) || song.getUser().getPhoto().indexOf("drawable") >= 0)) {
            return true;
        }
        if (song.getUser() != null && song.getUser().getId() <= 0) {
            return true;
        }
        return false;
    }

    @Override
    public void updatePlayButton(boolean isPlaying) {
        if (getCurrentSong() == null || getCurrentSong().isShowNotify()) {
            KGLog.d(tag, "cancelNotification 4 " + (getCurrentSong() == null));
            cancelNotification();
        } else {
            // Before the first showNotification the views are null, so this does nothing and
            // schedules nothing.
            if (smallView != null) {
                if (isPlaying) {
                    smallView.setImageViewResource(R.id.notification_play, isOppo ? R.drawable.oppo_notice_paue : R.drawable.desktop_dropdown_suspend);
                    bigView.setImageViewResource(R.id.notification_play, isOppo ? R.drawable.oppo_notice_paue : R.drawable.desktop_dropdown_suspend);
                } else {
                    smallView.setImageViewResource(R.id.notification_play, isOppo ? R.drawable.oppo_notice_play : R.drawable.desktop_dropdown_start);
                    bigView.setImageViewResource(R.id.notification_play, isOppo ? R.drawable.oppo_notice_play : R.drawable.desktop_dropdown_start);
                }
                handler.removeMessages(stopForegroundWhat);
                handler.removeMessages(startForegroundWhat);
                handler.removeMessages(notifyWhat);
                // A start is used rather than a notify, so the service returns to foreground even
                // after an earlier stop.
                handler.sendEmptyMessageDelayed(startForegroundWhat, updateDelay);
            }

        }
    }

    /**
     * Asks the server for full song data. A successful reply updates the player manager's copy,
     * marks it from_success, saves it to SongCache so the next showNotification finds it locally,
     * and hands it to replaceMedia.
     */
    public void fetchMediaInfo(final Song song) {
        KGLog.d(tag, "getMediaInfo");
        if (song.isUGC() || song.isLocal()) {
            return;
        }
        SongUrlFetcher.fetchUrlNew(new JsonResponseListener() {

            @Override
            public void onResponseJson(JSONObject json, int statusCode) {
                // The reply object is serialised and parsed again. The copy jobj is what
                // ResponseParser and the data lookup read.
                String jsonStr = json.toString();
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        JSONObject jobj = new JSONObject(jsonStr);
                        if (ResponseParser.getInstance().parse(jobj).isSuccess()) {
                            JSONObject data = jobj.optJSONObject("data");
                            Song tempSong = SongParser.parseSongWithUser(data);
                            SongPlayerManager.getInstance().updateSongInfo(tempSong);
                            tempSong.setFromName("from_success");
                            SongCache.saveSong(tempSong, service);
                            replaceMedia(tempSong);


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            // Nothing is rescheduled here, so the stop queued by showNotification stays in effect
            // after a failed fetch.
            @Override
            public void onErrorResponse(VolleyError volleyError, int statusCode) {


            }
        }, 1, song, tag);
    }


    /**
     * Removal is delayed rather than immediate. Any start scheduled within updateDelay removes
     * this stop, so a cancel followed quickly by an update leaves the notification visible.
     */
    public void cancelNotification() {
        handler.removeMessages(stopForegroundWhat);
        handler.removeMessages(startForegroundWhat);
        handler.removeMessages(notifyWhat);
        handler.sendEmptyMessageDelayed(stopForegroundWhat, updateDelay);

    }

    private void initRemoteViews() {
        if (smallView != null) {
            smallView = null;
        }
        if (bigView != null) {
            bigView = null;
        }
        // The layout pair follows isOppo. Title and subtitle colours from the base class are
        // applied only to the non-isOppo layouts.
        smallView = new RemoteViews(service.getPackageName(), isOppo ? R.layout.notification_new_player_oppo : R.layout.notification_new_player);
        bigView = new RemoteViews(service.getPackageName(), isOppo ? R.layout.notification_new_big_player_oppo : R.layout.notification_new_big_player);
        if (!isOppo) {
            if (titleColor != null) {
                smallView.setTextColor(R.id.notificationTitle, titleColor);
                bigView.setTextColor(R.id.notificationTitle, titleColor);
            }
            if (subtitleColor != null) {
                smallView.setTextColor(R.id.notificationPercent, subtitleColor);
                bigView.setTextColor(R.id.notificationPercent, subtitleColor);
                bigView.setTextColor(R.id.notificationVerticalPercent, subtitleColor);
                bigView.setTextColor(R.id.notificationLockTv, subtitleColor);
            }
        }
        // Each button gets a broadcast PendingIntent with request code 0 and flags 0. They stay
        // distinct because each Intent has its own action string.
        Intent next = new Intent("com.dalvotix.client.click_action");

        int BroadRequest = 0;
        int Broadflags = 0;
        PendingIntent Broadintent = PendingIntent.getBroadcast(service, BroadRequest, next, Broadflags);
        smallView.setOnClickPendingIntent(R.id.notification_next, Broadintent);
        bigView.setOnClickPendingIntent(R.id.notification_next, Broadintent);


        Intent pause = new Intent("com.dalvotix.client.click_action_pause");
        int requestCode = 0;
        int flags = 0;
        PendingIntent intent = PendingIntent.getBroadcast(service, requestCode, pause, flags);
        smallView.setOnClickPendingIntent(R.id.notification_play, intent);
        bigView.setOnClickPendingIntent(R.id.notification_play, intent);

        Intent close = new Intent("com.dalvotix.client.click_action_close");
        int closeRequest = 0;
        int closeFlags = 0;
        PendingIntent closeIntent = PendingIntent.getBroadcast(service, closeRequest, close, closeFlags);
        smallView.setOnClickPendingIntent(R.id.notification_cancel, closeIntent);
        bigView.setOnClickPendingIntent(R.id.notification_cancel, closeIntent);

        Intent lockLyricIntent = new Intent("com.dalvotix.client.click_action_lyric.lock");
        int lockLyricRequest = 0;
        int lockFlags = 0;
        PendingIntent lockLyricPendIntent = PendingIntent.getBroadcast(service, lockLyricRequest, lockLyricIntent, lockFlags);


        Intent lyrictIntent = new Intent("com.dalvotix.client.click_action_lyric");
        int lyricRequest = 0;
        int lyricFlags = 0;
        PendingIntent langPendIntent = PendingIntent.getBroadcast(service, lyricRequest, lyrictIntent, lyricFlags);
        // The expanded lock button sends the lock action under isOppo and the lyric action
        // otherwise. The collapsed view always sends the lock action.
        bigView.setOnClickPendingIntent(R.id.notification_lock, isOppo ? lockLyricPendIntent : langPendIntent);
        smallView.setOnClickPendingIntent(R.id.notification_lock, lockLyricPendIntent);

        Intent pretInent = new Intent("com.dalvotix.client.click_action_pre");
        int preRequest = 0;
        int preFlags = 0;
        PendingIntent prevPendIntent = PendingIntent.getBroadcast(service, preRequest, pretInent, preFlags);
        // Previous, collect and orientation-lock controls are wired on the expanded view only.
        bigView.setOnClickPendingIntent(R.id.notification_upper, prevPendIntent);

        Intent collectionInent = new Intent("com.dalvotix.client.click_action_collection");
        int collectionRequest = 0;
        int collectionFlags = 0;
        PendingIntent collectionPendIntent = PendingIntent.getBroadcast(service, collectionRequest, collectionInent, collectionFlags);
        bigView.setOnClickPendingIntent(R.id.notification_coll, collectionPendIntent);

        Intent lockOrientationntent = new Intent("com.dalvotix.client.click_action_lock");
        int lockOrientationRequest = 0;
        int lockOrientationFlags = 0;
        PendingIntent lockOrientationPendIntent = PendingIntent.getBroadcast(service, lockOrientationRequest, lockOrientationntent, lockOrientationFlags);
        bigView.setOnClickPendingIntent(R.id.notificationLock, lockOrientationPendIntent);
    }

    @Override
    public void clearCurrentSong() {
        KGLog.d(tag, "cancelT 4 " + (currentData == null));
        currentData = null;
    }

    private void updateNotificationContent(final Song song) {
        // Returns before the first showNotification, when no views exist yet.
        if (smallView == null) {
            return;
        }
        KGLog.d(tag, "constructSuperCommonBar");
        try {
            // 头像为 drawable:// 资源时直接取资源 id
            if (song.getUser().getPhoto().indexOf("drawable://") >= 12) {
                int photo = Integer.parseInt(song.getUser().getPhoto()
                        .substring(11, song.getUser().getPhoto().length()));
                smallView.setImageViewResource(R.id.notificationImage, photo);
                bigView.setImageViewResource(R.id.notificationImage, photo);
            } else {
                // On a cache miss, an async load starts and the default cover shows for now. The
                // load callback later swaps in the real bitmap.
                Bitmap bitmap = loadCachedBitmap(song.getUser().getPhoto());
                if (bitmap == null || bitmap.isRecycled()) {
                    loadCoverImage(song.getKey(), song.getUser().getPhoto());
                    smallView.setImageViewResource(R.id.notificationImage, R.drawable.cover_default_pic);
                    bigView.setImageViewResource(R.id.notificationImage, R.drawable.cover_default_pic);
                } else {
                    smallView.setImageViewBitmap(R.id.notificationImage, bitmap);
                    bigView.setImageViewBitmap(R.id.notificationImage, bitmap);
                }
            }
        } catch (Exception e) {
            smallView.setImageViewResource(R.id.notificationImage, R.drawable.cover_default_pic);
            bigView.setImageViewResource(R.id.notificationImage, R.drawable.cover_default_pic);
        }
        smallView.setTextViewText(R.id.notificationTitle, song.getName());
        bigView.setTextViewText(R.id.notificationTitle, song.getName());
        smallView.setTextViewText(R.id.notificationPercent, song.getUserName());
        bigView.setTextViewText(R.id.notificationPercent, song.getUserName());
        bigView.setTextViewText(R.id.notificationVerticalPercent, song.getUserName());

        smallView.setImageViewResource(R.id.notification_next, isOppo ? R.drawable.oppo_notice_next : R.drawable.desktop_dropdown_next);
        bigView.setImageViewResource(R.id.notification_next, isOppo ? R.drawable.oppo_notice_next : R.drawable.desktop_dropdown_next);

        // The play icon reflects the service state at fill time. Later toggles go through
        // updatePlayButton.
        if (service.isPlaying()) {
            smallView.setImageViewResource(R.id.notification_play, isOppo ? R.drawable.oppo_notice_paue : R.drawable.desktop_dropdown_suspend);
            bigView.setImageViewResource(R.id.notification_play, isOppo ? R.drawable.oppo_notice_paue : R.drawable.desktop_dropdown_suspend);
        } else {
            smallView.setImageViewResource(R.id.notification_play, isOppo ? R.drawable.oppo_notice_play : R.drawable.desktop_dropdown_start);
            bigView.setImageViewResource(R.id.notification_play, isOppo ? R.drawable.oppo_notice_play : R.drawable.desktop_dropdown_start);
        }
        // Lock and collect icons are refreshed on every fill because the views were just recreated
        // with default icons.
        updateLockState();
        updateCollectButton(song);

    }

    /**
     * The song key is captured so the callback can tell whether the song has changed while the
     * image was loading.
     */
    private void loadCoverImage(final String key, String photo) {
        String url = buildPhotoUrl(photo);
        ImageLoaderManager.getInstance().getImageLoader().loadImage(url, displayOptions.build(),
                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String uri, View view) {
                        KGLog.d(tag, "图片开始加载：" + uri);
                    }

                    @Override
                    public void onLoadingFailed(String uri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        if (view != null) {
                            view.setTag(null);
                        }
                        KGLog.d(tag, "图片加载失败");
                    }

                    @Override
                    public void onLoadingComplete(String uri, View view, final Bitmap bitmap) {
                        if (!bitmap.isRecycled()) {
                            // The bitmap is discarded if there is no current song, if uri or key
                            // is empty, or if the current song's key differs from the captured
                            // one.
                            if (getCurrentSong() == null || TextUtils.isEmpty(uri) || TextUtils.isEmpty(key)) {
                                KGLog.d(tag, "图片加载成功 is null");
                            } else if (!getCurrentSong().getKey().equals(key)) {
                                KGLog.d(tag, "图片加载成功 key 不正确");
                            } else {
                                // Any pending start, stop or notify is dropped. For example, if
                                // showNotification queued a start at 200 ms and the image arrives
                                // at 100 ms, that start never runs; the bitmap goes in 500 ms
                                // later and is posted through notify.
                                handler.removeMessages(stopForegroundWhat);
                                handler.removeMessages(startForegroundWhat);
                                handler.removeMessages(notifyWhat);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        KGLog.d(tag, "图片加载成功");
                                        // The views may have been rebuilt by a newer
                                        // showNotification in the meantime. The bitmap is then set
                                        // on the new views.
                                        if (smallView != null) {
                                            smallView.setImageViewBitmap(R.id.notificationImage, bitmap);
                                            bigView.setImageViewBitmap(R.id.notificationImage, bitmap);
                                            handler.sendEmptyMessage(notifyWhat);
                                        }

                                    }
                                }, 500);
                            }

                        }

                    }

                    @Override
                    public void onLoadingCancelled(String uri, View view) {
                    }
                });
    }

    /**
     * The URL key is the 500×500 form of the photo. On a memory hit that bitmap is returned. On a
     * miss the result is always null, so the caller starts loadImage, and the disk work below only
     * prepares that load.
     */
    private Bitmap loadCachedBitmap(String photo) {
        String url = buildPhotoUrl(photo);
        // Fresco's cache is looked up under a different URL form than the image loader's key.
        String userHeader = ToolUtils.getUserPhoto(photo);
        Bitmap mCacheBitmap = ImageLoaderManager
                .getInstance().getImageLoader().getMemoryCache().get(url);
        if (mCacheBitmap == null || mCacheBitmap.isRecycled()) {
            File file = ImageLoaderManager
                    .getInstance()
                    .getImageLoader()
                    .getDiskCache()
                    .get(url);

            if (file != null && file.isFile() && file.length() > 0) {
                KGLog.d(tag, "硬盘存在:" + file.getAbsolutePath());
            } else {
                // 从 Fresco 磁盘缓存复制到图片加载器的磁盘缓存
                File frescoFile = FrescoUtil.getCachedImageOnDisk(Uri.parse(userHeader));
                if (frescoFile != null && frescoFile.isFile() && frescoFile.length() > 0) {
                    FileInputStream frescoStream = null;
                    try {
                        KGLog.d(tag, "Fresco存在:" + frescoFile.getAbsolutePath());
                        frescoStream = new FileInputStream(frescoFile);
                        ImageLoaderManager
                                .getInstance()
                                .getImageLoader()
                                .getDiskCache()
                                .save(url, frescoStream, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        KGLog.d(tag, "保存 Fresco Exception:" + e.getLocalizedMessage());
                        e.printStackTrace();
                    } finally {
                        if (frescoStream != null) {
                            try {
                                frescoStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            mCacheBitmap = null;
        } else {
            KGLog.d(tag, "内存缓存:" + photo);
        }
        return mCacheBitmap;
    }

    private String buildPhotoUrl(String photoUrl) {
        // Every cover lookup and load uses this 500×500 form, so the memory and disk cache keys
        // match between loadCachedBitmap and loadCoverImage.
        String url = ToolUtils.getPhoto(photoUrl, 500, 500);
        return url;
    }

    public void onPause() {

    }

    /**
     * 更新桌面歌词按钮状态
     */
    private void updateLockState() {
        if (smallView == null || bigView == null) {
            return;
        }
        boolean isMiniDesk = SettingHelper.isMiniDesk();
        boolean isLock = SettingHelper.isDesktopLyricLock();
        if (isMiniDesk) {
            bigView.setImageViewResource(R.id.notification_lock, isOppo ? R.drawable.oppo_notice_ci_select : R.drawable.desktop_dropdown_yanseci);
            if (isLock) {
                if (!isOppo) {
                    bigView.setViewVisibility(R.id.notificationPercent, View.VISIBLE);
                    bigView.setViewVisibility(R.id.notificationVerticalPercent, View.GONE);
                    bigView.setViewVisibility(R.id.notificationLock, View.VISIBLE);
                    bigView.setViewVisibility(R.id.lineView2, View.VISIBLE);
                    bigView.setViewVisibility(R.id.lineView1, View.GONE);
                } else {
                    bigView.setImageViewResource(R.id.notification_lock, isOppo ? R.drawable.oppo_notice_lock : R.drawable.desktop_dropdown_lock);
                }

                // The collapsed lock icon has three states: the lock drawable when locked, the
                // selected lyric drawable when desk lyrics are on but unlocked, and the unselected
                // one when they are off.
                smallView.setImageViewResource(R.id.notification_lock, isOppo ? R.drawable.oppo_notice_lock : R.drawable.desktop_dropdown_lock);
            } else {
                if (!isOppo) {
                    bigView.setViewVisibility(R.id.notificationPercent, View.GONE);
                    bigView.setViewVisibility(R.id.notificationVerticalPercent, View.VISIBLE);
                    bigView.setViewVisibility(R.id.notificationLock, View.GONE);
                    bigView.setViewVisibility(R.id.lineView2, View.GONE);
                    bigView.setViewVisibility(R.id.lineView1, View.VISIBLE);
                }

                smallView.setImageViewResource(R.id.notification_lock, isOppo ? R.drawable.oppo_notice_ci_select : R.drawable.desktop_dropdown_yanseci);

            }
        } else {
            bigView.setImageViewResource(R.id.notification_lock, isOppo ? R.drawable.oppo_notice_ci_unselect : R.drawable.desktop_dropdown_ci);
            if (!isOppo) {
                bigView.setViewVisibility(R.id.notificationPercent, View.GONE);
                bigView.setViewVisibility(R.id.notificationVerticalPercent, View.VISIBLE);
                bigView.setViewVisibility(R.id.notificationLock, View.GONE);
                bigView.setViewVisibility(R.id.lineView2, View.GONE);
                bigView.setViewVisibility(R.id.lineView1, View.VISIBLE);
            }


            smallView.setImageViewResource(R.id.notification_lock, isOppo ? R.drawable.oppo_notice_ci_unselect : R.drawable.desktop_dropdown_ci);

        }
    }

    /**
     * 更新收藏按钮
     */
    private void updateCollectButton(Song song) {
        // A user id below 1, or a null song, shows the uncollected drawable. Otherwise
        // CollectionManager decides. Only the expanded view has this button.
        if (UserApi.getUserId() < 1) {
            bigView.setImageViewResource(R.id.notification_coll, isOppo ? R.drawable.oppo_notice_uncollection : R.drawable.desktop_dropdown_zan);
        } else if (song == null) {
            bigView.setImageViewResource(R.id.notification_coll, isOppo ? R.drawable.oppo_notice_uncollection : R.drawable.desktop_dropdown_zan);
        } else {
            boolean isCollected = CollectionManager.getInstance().isSongCollected(song, service.getApplicationContext());
            if (isCollected) {
                bigView.setImageViewResource(R.id.notification_coll, isOppo ? R.drawable.oppo_notice_collection : R.drawable.desktop_dropdown_redzan);
            } else {
                bigView.setImageViewResource(R.id.notification_coll, isOppo ? R.drawable.oppo_notice_uncollection : R.drawable.desktop_dropdown_zan);
            }
        }
    }

    /**
     * Refreshes the collect icon and then restarts foreground, so the change is shown even if the
     * notification was stopped.
     */
    public void onCollectChanged(Song song) {
        updateCollectButton(song);
        handler.removeMessages(stopForegroundWhat);
        handler.removeMessages(startForegroundWhat);
        handler.removeMessages(notifyWhat);
        handler.sendEmptyMessageDelayed(startForegroundWhat, updateDelay);
    }

    /**
     * Re-reads the desktop lyric settings and reposts through a delayed start. forceRefresh
     * delegates here unchanged.
     */
    public void refreshNotification() {
        updateLockState();
        handler.removeMessages(stopForegroundWhat);
        handler.removeMessages(startForegroundWhat);
        handler.removeMessages(notifyWhat);
        handler.sendEmptyMessageDelayed(startForegroundWhat, updateDelay);
    }

    public void forceRefresh() {
        refreshNotification();
    }

    /**
     * Returns false for every intent.
     */
    public boolean handleIntent(Intent intent) {
        return false;
    }


}
