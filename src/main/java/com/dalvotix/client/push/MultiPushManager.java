/*
 * Chooses at most one vendor push channel for the device and runs JPush alongside it, tagging
 * JPush with a status tag and a build tag. init must run before start, because start, the status
 * tag and reportNotificationOpened all branch on the flags init sets. A failed Huawei init later
 * clears usingHuawei and removes tags from JPush, which changes the status tag sent afterwards.
 * Vendor work goes through the PushRouter base methods, while the overridden tag and alias methods
 * call JPush directly.
 */
package com.dalvotix.client.push;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.zaltatro.cx.common.pushmessage.PushRouter;
import com.zaltatro.cx.common.pushmessage.hwpush.HuaweiPushClient;
import com.zaltatro.cx.common.pushmessage.mipush.XiaomiPushClient;
import com.zaltatro.cx.common.pushmessage.mzpush.MeizuPushClient;
import com.zaltatro.cx.common.pushmessage.oppopush.OppoPushClient;
import com.zaltatro.cx.common.pushmessage.util.RomUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 按机型选择厂商推送通道，并配合极光推送维护标签和别名
 */
public class MultiPushManager extends PushRouter {

    private static MultiPushManager instance;
    /**
     * Stays false when no vendor check matches, which yields the "open" status tag and lets
     * reportNotificationOpened reach JPush.
     */
    private boolean pushEnabled;
    /**
     * Request ids given to the JPush tag calls; the other JPush calls pass literal ids.
     */
    public final int addTagsRequestId = 1008;
    public final int deleteTagsRequestId = 1004;
    private MultiPushManager() {
        pushEnabled = false;
    }

    public static MultiPushManager getInstance() {
        if (instance == null) {
            synchronized (MultiPushManager.class) {
                if (instance == null) {
                    instance = new MultiPushManager();
                }
            }
        }
        return instance;
    }


    /**
     * Checks run in the order MIUI, RomUtils.isPushSupported, Huawei, Meizu, and the first match
     * is handed to PushRouter.init, so a device passing two checks gets the earlier channel.
     */
    public void init(Application application, boolean isDebug) {
        pushEnabled = RomUtils.isMiui();
        if (pushEnabled) {
            super.init(new XiaomiPushClient(), application, isDebug);
            return;
        }
        pushEnabled = RomUtils.isPushSupported(application.getApplicationContext());
        if (pushEnabled) {
            super.init(new OppoPushClient(), application, isDebug);
            return;
        }
        // usingHuawei is set only here; on the earlier branches it keeps its default false.
        pushEnabled = usingHuawei = RomUtils.isHuawei();
        if (pushEnabled) {
            HuaweiPushClient aPush = new HuaweiPushClient();
            aPush.setInitListener(hwPushListener);
            super.init(aPush, application, isDebug);
            return;
        }
        pushEnabled = MzSystemUtils.isMeizu(application.getApplicationContext());
        if (pushEnabled) {
            super.init(new MeizuPushClient(), application, isDebug);
        }
    }

    private boolean usingHuawei;

    private HuaweiPushClient.InitListener hwPushListener = new HuaweiPushClient.InitListener() {
        @Override
        public void onInitResult(boolean success) {
            Context context = MyApplication.getContext();
            if (context == null) {
                return;
            }
            if (!success) {
                //华为推送初始化失败
                UmengDataReportUtil.onEvent(context, "HwPushInit");
            }
            // After a failed Huawei init, later status tags become "close" because pushEnabled
            // stays true, and the "huawei" and "open" tags are deleted from JPush.
            if (usingHuawei && !success) {
                usingHuawei = false;
                LinkedHashSet<String> tags2 = new LinkedHashSet<String>();
                tags2.add("huawei");
                tags2.add("open");
                JPushInterface.deleteTags(context, deleteTagsRequestId, tags2);
            }
        }
    };

    @Override
    public void start(Application application) {
        if (isPushEnabled()) {
            super.start(application);
        }
        // JPush is initialised whether or not a vendor channel was started.
        JPushInterface.init(application);
        JPushInterface.initCrashHandler(application);
        addDefaultTags(application);
        // sendBuildTag does nothing without a vendor channel, so the build tag reaches the router
        // only when this check fails and init still enabled a channel.
        if (!RomUtils.isPushSupported(application.getApplicationContext())) {
            this.sendBuildTag(application.getApplicationContext());
        }
    }

    @Override
    public void setAlias(Context context, String alias) {
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        set.add(alias);
        JPushInterface.addTags(context, addTagsRequestId, set);
    }

    @Override
    public void unsetAlias(Context context, String alias) {
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        set.add(alias);
        JPushInterface.deleteTags(context, deleteTagsRequestId, set);
    }

    @Override
    public void unsetTag(Context context, String tag) {
        JPushInterface.setAlias(context, 1005, tag);
    }

    @Override
    public void resume(Context context) {
        JPushInterface.setAlias(context, 1005, "");
    }

    @Override
    public void setTags(Context context, Set<String> tags) {
        if (tags != null) {
            this.addStatusTag(tags);
        }
        JPushInterface.addTags(context, 1002, tags);
    }

    @Override
    public void stop(Context context) {
        JPushInterface.cleanTags(context, 1003);
        // Status and build tags are re-added right after the clear so they are not lost.
        addDefaultTags(context);
    }

    /**
     * Reports the open to JPush only when no vendor channel is enabled.
     */
    public void reportNotificationOpened(Context context, String messageId) {
        if (!isPushEnabled()) {
            JPushInterface.reportNotificationOpened(context, messageId);
        }
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    /**
     * Goes to PushRouter.setTags, not the JPush override in this class.
     */
    public void sendBuildTag(Context context) {
        if (isPushEnabled()) {
            LinkedHashSet<String> tags = new LinkedHashSet<String>();
            this.addBuildTag(tags);
            super.setTags(context, tags);
        }
    }

    public void addDefaultTags(Context context) {
        LinkedHashSet<String> tags2 = new LinkedHashSet<String>();
        this.addStatusTag(tags2);
        JPushInterface.addTags(context, 1006, tags2);
    }


    /**
     * Reaches the router's stop; the stop override in this class acts only on JPush.
     */
    public void clearPushTags(Context context) {
        super.stop(context);
    }

    /**
     * Adds exactly one status tag, "huawei" while the Huawei channel is active, "close" for any
     * other enabled channel, "open" when none is, then the build tag; e.g. a MIUI device with
     * KGLog.isDebug() true gets {"close","debug"}.
     */
    private void addStatusTag(Set<String> tags2) {
        if (usingHuawei) {
            tags2.add("huawei");
        } else if (isPushEnabled()) {
            tags2.add("close");
        } else {
            tags2.add("open");
        }
        this.addBuildTag(tags2);
    }

    private void addBuildTag(Set<String> tags) {
        if (KGLog.isDebug()) {
            tags.add("debug");
        } else {
            tags.add("release");
        }
    }
}
