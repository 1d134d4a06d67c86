/*
 * Picks one vendor push channel that suits the device ROM, then adds tag bookkeeping on top of
 * PushDispatcher. initPush has to run before start. It sets pushEnabled and isHuaweiPush, which
 * decide whether start and the tag-sending methods do anything and which status tag gets added.
 * addTag and addStatusTag send the given tags together with a status tag and a build tag, while
 * sendBuildTag sends only the build tag.
 */
package com.dalvotix.client.push;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.zaltatro.cx.common.pushmessage.PushDispatcher;
import com.zaltatro.cx.common.pushmessage.listener.PushResultCallback;
import com.zaltatro.cx.common.pushmessage.hwpush.HwPushClient;
import com.zaltatro.cx.common.pushmessage.mipush.MiPushChannel;
import com.zaltatro.cx.common.pushmessage.oppopush.OppoPushChannel;
import com.zaltatro.cx.common.pushmessage.rom.RomUtils2;
import com.zaltatro.cx.common.pushmessage.vivopush.VivoPushManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.download.provider.news.DownloadNotificationOperation;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;

import java.util.LinkedHashSet;
import java.util.Set;

public class WsingPushManager extends PushDispatcher {

    private static WsingPushManager instance;
    private final String tag = "WsingPushManager";
    public final int channelIdPrimary = 1008;
    public final int channelIdSecondary = 1004;
    /**
     * Stays false until initPush sets it. Until then, start skips the channel start and the
     * tag-sending methods send nothing.
     */
    private boolean pushEnabled = false;

    private WsingPushManager() {

    }

    /**
     * Creation happens at most once and sits under a class lock. Later calls return the existing
     * instance without taking the lock.
     */
    public static WsingPushManager getInstance() {
        if (instance == null) {
            synchronized (WsingPushManager.class) {
                if (instance == null) {
                    instance = new WsingPushManager();
                }

            }
        }
        return instance;
    }

    /**
     * Channels are tried in this order: MIUI gets Mi; OPPO, realme or OnePlus with a successful
     * HeyTap init gets Oppo; then Huawei if supported; then vivo if supported; otherwise Mi as the
     * default. Every branch leaves pushEnabled true.
     */
    public void initPush(final Application application, boolean debug) {
        // The assignment inside the condition stores the MIUI check, so on MIUI pushEnabled is
        // already true and only the Mi channel is set up.
        if (!(pushEnabled = RomUtils2.isMiui())) {
            if ((RomUtils2.isOppo() || RomUtils2.isRealme() || RomUtils2.isOnePlus())
                    && RomUtils2.initHeytapPush(application.getApplicationContext(), debug)) {
                pushEnabled = true;
            } else {
                pushEnabled = false;
            }
            if (pushEnabled) {
                OppoPushChannel oppoPush = new OppoPushChannel();
                NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

                DownloadNotificationOperation.getNotificationBuilder(application, notificationManager, "push", "消息推送");
                KGLog.d(tag, "OppoPushManager init");
                super.init(oppoPush, application, debug);
            } else {
                // isHuaweiPush is assigned only on this path. On MIUI or Oppo-family devices it
                // keeps its default of false.
                isHuaweiPush = RomUtils2.isHuaweiPushSupported();
                pushEnabled = isHuaweiPush;
                if (pushEnabled) {
                    KGLog.d(tag, "HwPushManager init");
                    HwPushClient hwPush = new HwPushClient();
                    // Huawei token results go to pushListener, which reports an HwPushInit event
                    // whenever registration fails.
                    hwPush.setTokenListener(pushListener);

                    super.init(hwPush, application, debug);
                } else if (VivoPushManager.isSupported(application)) {
                    KGLog.d(tag, "VivoPushManager init");
                    pushEnabled = true;
                    super.init(new VivoPushManager(), application, debug);
                } else {
                    KGLog.d(tag, "默认MiPushManager init");
                    pushEnabled = true;
                    super.init(new MiPushChannel(), application, debug);
                }
            }
        } else {
            KGLog.d(tag, "MiPushManager init");
            super.init(new MiPushChannel(), application, debug);
        }
    }

    @Override
    public void start(Application application) {
        // clearTags and the build-tag step run even when push is disabled. If HeyTap init succeeds
        // here, with debug off, no build tag is sent.
        if (isPushEnabled()) {
            super.start(application);
        }
        clearTags(application);
        if (!RomUtils2.initHeytapPush(application.getApplicationContext(), false))
            sendBuildTag(application.getApplicationContext());
    }

    @Override
    public void onAliasSet(Context context, String alias) {
        Set set = new LinkedHashSet();
        set.add(alias);
    }

    @Override
    public void onAliasUnset(Context context, String alias) {
        Set set = new LinkedHashSet();
        set.add(alias);
    }

    @Override
    public void onMessageReceived(Context context, String apMsg) {
    }

    @Override
    public void onTagsSet(Context context, Set<String> set) {
        // Appends the status and build tags to the caller's set in place. A null set is ignored.
        if (set != null)
            addStatusTag(set);
    }

    @Override
    public void onConnect(Context context) {
        clearTags(context);
    }

    @Override
    public void onDisconnect(Context context) {
    }

    public void updateTag(Context context, String appStatus) {
        if (isPushEnabled()) {
        }

    }

    /** Sends tag (the user id) to the push channel with the status and build tags. */
    public void addTag(Context context, String tag) {
        Set<String> tags = new LinkedHashSet<>();
        tags.add(tag);
        addStatusTag(context, tags);
    }

    /** Sends tags (followed users) to the push channel with the status and build tags. */
    public void addStatusTag(Context context, Set<String> tags) {
        if (isPushEnabled()) {
            addStatusTag(tags);
            // Calls super.onTagsSet directly, so the override above does not add the status and
            // build tags a second time.
            super.onTagsSet(context, tags);
        }
    }

    /** Drops tag (an unfollowed user) from the push channel, through the channel's unset call. */
    public void removeTag(Context context, String tag) {
        if (isPushEnabled()) {
            super.onAliasUnset(context, tag);
        }
    }

    /** Records that the user opened the push message msgId. */
    public void reportMessageClick(Context context, String msgId) {
        UmengDataReportUtil.onEvent(context, "push_message_click", msgId);
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void sendBuildTag(Context context) {
        if (isPushEnabled()) {
            Set<String> tags = new LinkedHashSet<>();
            addBuildTag(tags);
            super.onTagsSet(context, tags);
        }
    }

    /**
     * When true, addStatusTag adds "huawei" in place of the open or close tag.
     */
    private boolean isHuaweiPush;

    public void clearTags(Context context) {
        addStatusTag(new LinkedHashSet<String>());
    }

    public void resumePush(Context context) {
        super.onConnect(context);
    }

    private PushResultCallback pushListener = new PushResultCallback() {
        @Override
        public void onResult(boolean success, int code) {
            Context context = MyApplication.getContext();
            // Reports only failures, and only once the application context is available.
            if (context != null && !success) {
                UmengDataReportUtil.onEvent(context, "HwPushInit");
            }
        }
    };


    /**
     * The status tag is chosen in this order: "huawei" first, then "close" when push is enabled,
     * otherwise "open". For example, after initPush on a vivo device in a non-debug build, the set
     * gains "close" and "release".
     */
    private void addStatusTag(Set<String> tags) {
        if (isHuaweiPush) {
            tags.add("huawei");
        } else if (isPushEnabled()) {
            tags.add("close");
        } else {
            tags.add("open");
        }
        addBuildTag(tags);
    }

    private void addBuildTag(Set<String> tags) {
        // Follows KGLog's debug flag, not the debug argument that was passed to initPush.
        if (KGLog.isDebug()) {
            tags.add("debug");
        } else {
            tags.add("release");
        }
    }
}
