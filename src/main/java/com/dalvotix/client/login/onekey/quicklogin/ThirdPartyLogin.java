/*
 * Static entry points with no state of their own. Each method goes through the singleton of a QQ,
 * WeChat or Weibo module and returns before the sign-in ends.
 */
package com.dalvotix.client.login.onekey.quicklogin;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.zaltatro.moe.wx_module.WxApiHelper;
import com.zaltatro.moe.wx_module.WxLoginCallback;
import com.zaltatro.qq_module.QQShareManager;
import com.zaltatro.sina_module.KGSinaApi;
import com.zaltatro.sina_module.ShareCallback;

/**
 * Starts a QQ, WeChat or Weibo sign-in. The platform's answer reaches the given listener.
 */
public class ThirdPartyLogin {

    public static void loginQq(Activity activity, IUiListener listener) {
        QQShareManager.getInstance().startQQLogin(activity, listener);
    }

    public static void loginWechat(Activity activity, WxLoginCallback callback) {
        // The callback is set first, so the request sent on the next line has a callback to answer
        // to.
        WxApiHelper.getInstance().setLoginListener(callback);
        WxApiHelper.getInstance().sendLoginRequest(activity);
    }

    public static void loginSina(Activity activity, ShareCallback callback) {
        KGSinaApi.getInstance().setShareCallback(callback);
        // The Weibo module is set up with the application context rather than the activity before
        // authorization starts.
        KGSinaApi.getInstance().init(activity.getApplicationContext());
        KGSinaApi.getInstance().startAuth(activity);
    }
}
