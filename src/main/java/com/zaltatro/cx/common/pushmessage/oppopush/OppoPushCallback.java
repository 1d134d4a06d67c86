/*
 * Receives the push SDK's asynchronous results and mirrors the successful ones (code 0) into
 * OppoPrefs, so the stored register ID, alias and tags track what the service confirmed. A
 * successful registration also hands the ID to PushManager and announces it with a broadcast
 * limited to this package. The get callbacks reuse the set handlers, so fetched aliases and tags
 * are saved the same way. Every callback logs its code and payload when debug is on. Account,
 * push-status, push-time and notification-status results are only logged.
 */
package com.zaltatro.cx.common.pushmessage.oppopush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushAdapter;
import com.coloros.mcssdk.mode.SubscribeResult;

import java.util.List;

/**
 * Oppo push callback
 */
class OppoPushCallback extends PushAdapter {
    /**
     * Application context from the client; each handler checks it for null before touching
     * preferences.
     */
    private Context context;
    /**
     * 是否是调试模式
     */
    private boolean debug = false;

    OppoPushCallback(Context context, boolean debug) {
        this.context = context;
        this.debug = debug;
    }

    /**
     * 注册推送的结果回调
     *
     * @param i         0成功,非零为失败
     * @param registrId 服务端生产的regId
     */
    @Override
    public void onRegister(int i, String registrId) {
        if (i == 0) {
            //初始化
            PushManager.getInstance().setRegisterID(registrId);
            if (context != null) {
                // Storing the ID here is what lets the client's later calls pass their register-ID
                // check.
                OppoPrefs.saveRegisterId(context, registrId);
                // The action is built from the package name, so it differs per app, and setPackage
                // keeps delivery to this app's own receivers.
                String action = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
                Intent intent = new Intent(action);
                intent.setPackage(context.getPackageName());
                intent.putExtra("KUGOU_CX_PUSH_REGISTER_ID", registrId);
                //REGISTER  104
                intent.putExtra("KUGOU_CX_PUSH_REGISTER_TYPE", 104);
                context.sendBroadcast(intent);
            }
        }
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onRegister:" + registrId);
        }
    }

    /**
     * 注销的结果回调
     *
     * @param i 0成功,非零为失败
     */
    @Override
    public void onUnRegister(int i) {
        if (i == 0) {
            if (context != null) {
                // Clears tags and alias along with the ID, since they belonged to the registration
                // that was dropped.
                OppoPrefs.clear2(context);
            }
        }
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onUnRegister:" + i);
        }
    }

    /**
     * 设置用户账号的回调
     *
     * @param i
     * @param list
     */
    @Override
    public void onSetUserAccounts(int i, List<SubscribeResult> list) {
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onSetUserAccounts:" + list);
        }
    }

    /**
     * 取消用户账号的回调
     *
     * @param i
     * @param list
     */
    @Override
    public void onUnsetUserAccounts(int i, List<SubscribeResult> list) {
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onUnsetUserAccounts:" + list);
        }
    }

    /**
     * 获取用户账号的回调
     *
     * @param i
     * @param list
     */
    @Override
    public void onGetUserAccounts(int i, List<SubscribeResult> list) {
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onGetUserAccounts:" + list);
        }
    }

    /**
     * 设置别名的回调
     *
     * @param i
     * @param list
     */
    @Override
    public void onSetAliases(int i, List<SubscribeResult> list) {
        if (i == 0) {
            //设置别名成功
            if (context != null && list != null && list.size() > 0) {
                // Only the first result is stored, because a single alias is kept.
                String alias = list.get(0).getContent();
                if (!TextUtils.isEmpty(alias)) {
                    OppoPrefs.saveAlias(context, alias);
                }
            }
        }
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onSetAliases:" + list);
        }
    }

    /**
     * 取消别名的回调
     *
     * @param i
     * @param list
     */
    @Override
    public void onUnsetAliases(int i, List<SubscribeResult> list) {
        if (i == 0) {
            //取消别名的成功
            if (context != null) {
                OppoPrefs.removeAlias(context);
            }
        }
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onUnsetAliases:" + list);
        }
    }

    /**
     * 设置tag的回调
     *
     * @param i
     * @param list
     */
    @Override
    public void onSetTags(int i, List<SubscribeResult> list) {
        if (i == 0) {
            //设置tag成功
            if (context != null && list != null && list.size() > 0) {
                for (SubscribeResult result : list) {
                    // Each confirmed entry becomes its own key; null results and empty contents
                    // are skipped.
                    if (result != null && !TextUtils.isEmpty(result.getContent())) {
                        OppoPrefs.saveTag(context, result.getContent());
                    }
                }
            }
        }
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onSetTags:" + list);
        }
    }

    /**
     * 取消tag的回调
     *
     * @param i
     * @param list
     */
    @Override
    public void onUnsetTags(int i, List<SubscribeResult> list) {
        if (i == 0) {
            //取消tag的成功
            if (context != null && list != null && list.size() > 0) {
                for (SubscribeResult result : list) {
                    if (result != null && !TextUtils.isEmpty(result.getContent())) {
                        // Removes only the entries the service reported, so stored tags missing
                        // from the list stay.
                        OppoPrefs.removeTag(context, result.getContent());
                    }
                }
            }
        }
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onUnsetTags:" + list);
        }
    }

    /**
     * 获取tags的回调
     *
     * @param i
     * @param list
     */
    @Override
    public void onGetTags(int i, List<SubscribeResult> list) {
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onGetTags:" + list);
        }
        // Treats fetched tags as newly set so local storage picks them up. Tags stored locally but
        // absent from the list are not removed, because saveTag only adds.
        onSetTags(i, list);
    }

    /**
     * 获取别名的回调
     *
     * @param i
     * @param list
     */
    @Override
    public void onGetAliases(int i, List<SubscribeResult> list) {
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onGetAliases:" + list);
        }
        // The same applies to aliases: the first fetched alias overwrites the stored one.
        onSetAliases(i, list);
    }

    /**
     * 获取push开关的回调
     *
     * @param i
     * @param i1
     */
    @Override
    public void onGetPushStatus(int i, int i1) {
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onGetPushStatus:" + i1);
        }
    }

    @Override
    public void onSetPushTime(int i, String s) {
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onSetPushTime:" + s);
        }

    }

    @Override
    public void onGetNotificationStatus(int i, int i1) {
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onGetNotificationStatus:" + i1);
        }
    }
}
