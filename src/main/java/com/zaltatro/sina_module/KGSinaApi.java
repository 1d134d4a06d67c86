/*
 * Process-wide singleton around the Weibo SDK's IWBAPI. init registers the app once, and the other
 * methods forward to the SDK or launch the two helper activities. startAuth opens
 * KGSinaAuthActivity; share packs the message into Intent extras and opens KGSinaWBShareActivity.
 * Both show a main-thread toast and stop when the Weibo app is not installed. The activities
 * report their outcomes through the listeners held here, so a listener should be set before a flow
 * starts. It stays until replaced. The SDK-forwarding methods do nothing until init has run.
 */
package com.zaltatro.sina_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

public class KGSinaApi {

    private AuthCallback authListener;
    private ShareCallback shareListener;
    private IWBAPI wbApi;

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, with class initialization
     * making that thread-safe.
     */
    private static class SingletonHolder {
        static final KGSinaApi INSTANCE = new KGSinaApi();
    }

    private KGSinaApi() {

    }

    public static KGSinaApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public AuthCallback getAuthCallback() {
        return authListener;
    }

    public void setAuthCallback(AuthCallback listener) {
        this.authListener = listener;
    }

    public ShareCallback getShareCallback() {
        return shareListener;
    }

    public void setShareCallback(ShareCallback listener) {
        this.shareListener = listener;
    }

    /**
     * Synchronized and guarded by the null check, so repeated or concurrent calls register only
     * once; the context of later calls is ignored.
     */
    public synchronized void init(Context context) {
        if (wbApi != null) {
            return;
        }
        AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://beta.example", "");
        wbApi = WBAPIFactory.createWBAPI(context);
        wbApi.registerApp(context, authInfo);
    }

    /**
     * Unlike share, this does not call init, so init must already have run, because wbApi is
     * dereferenced without a null check.
     */
    public void startAuth(final Context context) {
        if (!wbApi.isWBAppInstalled()) {
            // The toast is posted to the main looper so this method can be called from any thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(context, "当前手机未安装新浪微博");
                }
            });
            return;
        }
        Intent intent = new Intent(context, KGSinaAuthActivity.class);
        context.startActivity(intent);
    }

    public void authorize(Activity activity, WbAuthListener authListener) {
        if (wbApi != null) {
            wbApi.authorize(activity, authListener);
        }
    }

    public void authorizeCallback(Activity activity, int reqCode, int resultCode, Intent data) {
        if (wbApi != null) {
            wbApi.authorizeCallback(activity, reqCode, resultCode, data);
        }
    }

    public void shareToWeibo(Activity activity, WeiboMultiMessage message) {
        if (wbApi != null) {
            wbApi.shareMessage(activity, message, false);
        }
    }

    public void handleShareResult(Intent data, WbShareCallback shareCallback) {
        if (wbApi != null) {
            wbApi.doResultIntent(data, shareCallback);
        }
    }

    /**
     * Calls init itself, so a share can be the first use of this class.
     */
    public void share(final Context context, WeiboMultiMessage message) {
        init(context);
        if (!wbApi.isWBAppInstalled()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(context, "当前手机未安装新浪微博");
                }
            });
            return;
        }
        Intent intent = new Intent(context, KGSinaWBShareActivity.class);
        // The message travels in the Intent extras; KGSinaWBShareActivity rebuilds it with
        // readFromBundle.
        intent.putExtras(message.writeToBundle(new Bundle()));
        context.startActivity(intent);
    }
}
