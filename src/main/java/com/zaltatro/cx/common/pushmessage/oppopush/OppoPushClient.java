/*
 * Implements the shared PushService interface on top of the push SDK's PushManager. init checks
 * device support, loads the app key and secret from resources and creates the callback, and start
 * then registers with them. Every later operation does nothing when push is unsupported. Each is
 * also skipped, with an optional log, until the callback has stored a non-empty register ID, so
 * calls made before registration completes are dropped. Requests are sent without waiting, and
 * local state changes only when OppoPushCallback receives results.
 */
package com.zaltatro.cx.common.pushmessage.oppopush;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.mcssdk.PushManager;
import com.zaltatro.cx.common.push.library.R;
import com.zaltatro.cx.common.pushmessage.core.PushService;
import com.zaltatro.cx.common.pushmessage.util.RomUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OppoPushClient implements com.zaltatro.cx.common.pushmessage.core.PushService {
    /**
     * 是否打印日志
     */
    private boolean debug = false;
    private OppoPushCallback callback;
    /**
     * 是否支持推送开关
     */
    private boolean supported;
    private String appSecret;
    private String appKey;

    public OppoPushClient() {
    }

    /**
     * 初始化
     *
     * @param pushService   servcie
     * @param application
     * @param supportDebug  是否支持debug
     */
    @Override
    public void init(com.zaltatro.cx.common.pushmessage.core.PushService pushService, Application application, boolean supportDebug) {
        supported = RomUtils.isPushSupported(application);
        debug = supportDebug;
        if (supported) {
            appSecret = application.getResources().getString(R.string.oppo_push_app_secret);
            appKey = application.getResources().getString(R.string.oppo_push_app_key);
            // The literal text "null" is rejected like an empty value, and the exception ends init
            // before the callback is created.
            if (TextUtils.isEmpty(appSecret) || appSecret.equals("null")) {
                throw new IllegalArgumentException("请先配置appSecret");
            }
            if (TextUtils.isEmpty(appKey) || appKey.equals("null")) {
                throw new IllegalArgumentException("请先配置appKey");
            }
            // Clearing the stored ID makes every operation wait for a fresh onRegister instead of
            // relying on an ID from an earlier run.
            OppoPrefs.saveRegisterId(application.getApplicationContext(), "");
            //设置回调函数
            callback = new OppoPushCallback(application.getApplicationContext(), isDebug());
        }
    }

    /**
     * 返回debug
     *
     * @return
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * 开启
     *
     * @param context context
     */
    @Override
    public void start(Application context) {
        if (supported) {
            // Needs init first, because the key, secret and callback are only assigned there.
            PushManager.getInstance().register(context.getApplicationContext(), appKey, appSecret, callback);
            if (isDebug()) {
                Log.d("OppoPushManager", "registerPush");
            }
        }
    }

    @Override
    public void setTags(Context context, Set<String> tags) {
        if (supported) {
            if (!TextUtils.isEmpty(OppoPrefs.getRegisterId(context))) {
                // Merges the stored tags with the new ones and resends the full list without
                // removing duplicates. For example, stored [a] plus {a, b} sends [a, a, b].
                ArrayList<String> tagsList = OppoPrefs.getTags(context);
                tagsList.addAll(tags);
                PushManager.getInstance().setTags(tagsList);
            } else {
                if (isDebug()) {
                    Log.d("OppoPushManager", "registerID is null");
                }
            }
        }
    }

    /**
     * 取消所有已保存的标签
     *
     * @param context context
     */
    @Override
    public void stop(Context context) {
        if (supported) {
            if (!TextUtils.isEmpty(OppoPrefs.getRegisterId(context))) {
                ArrayList<String> tags = OppoPrefs.getTags(context);
                // Asks the service to drop every locally stored tag; the local keys disappear only
                // when onUnsetTags confirms.
                PushManager.getInstance().unsetTags(tags);
            } else {
                if (isDebug()) {
                    Log.d("OppoPushManager", "registerID is null");
                }
            }
        }
    }

    /**
     * 在已保存的标签上添加一个标签
     *
     * @param context
     * @param alias
     */
    @Override
    public void setAlias(Context context, String alias) {
        if (supported) {
            if (!TextUtils.isEmpty(OppoPrefs.getRegisterId(context))) {
                // Treats the value as one more tag: the stored tags plus this value are resent
                // through setTags.
                List<String> tags = OppoPrefs.getTags(context);
                tags.add(alias);
                PushManager.getInstance().setTags(tags);
            } else {
                if (isDebug()) {
                    Log.d("OppoPushManager", "registerID is null");
                }
            }
        }
    }

    /**
     * 取消单个标签
     *
     * @param context context
     * @param alias   alias
     */
    @Override
    public void unsetAlias(Context context, String alias) {
        if (supported) {
            if (!TextUtils.isEmpty(OppoPrefs.getRegisterId(context))) {
                // Sends the single value as a tag removal.
                ArrayList<String> tags = new ArrayList<>();
                tags.add(alias);
                PushManager.getInstance().unsetTags(tags);
            } else {
                if (isDebug()) {
                    Log.d("OppoPushManager", "registerID is null");
                }
            }
        }
    }

    @Override
    public void unsetTag(Context context, String tag) {
        if (supported) {
            if (!TextUtils.isEmpty(OppoPrefs.getRegisterId(context))) {
                //设置别名
                ArrayList<String> tags = new ArrayList<>();
                tags.add(tag);
                // The value is submitted as an alias, so on success onSetAliases stores it.
                PushManager.getInstance().setAliases(tags);
            } else {
                if (isDebug()) {
                    Log.d("OppoPushManager", "registerID is null");
                }
            }
        }
    }

    /**
     * 取消已保存的别名
     *
     * @param context context
     */
    @Override
    public void resume(Context context) {
        if (supported) {
            if (!TextUtils.isEmpty(OppoPrefs.getRegisterId(context))) {
                // Only the stored alias is unset, and nothing is sent when no alias is stored.
                String alias = OppoPrefs.getAlias(context);
                if (!TextUtils.isEmpty(alias)) {
                    PushManager.getInstance().unsetAlias(alias);
                }
            } else {
                if (isDebug()) {
                    Log.d("OppoPushManager", "registerID is null");
                }
            }
        }
    }


}
