package com.dalvotix.client.farm.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.h5.H5Host;
import com.dalvotix.client.h5.H5UploadBridge;
import com.dalvotix.client.h5.H5UploadCallback;
import com.dalvotix.client.inducted.AllApplyActivity;
import com.dalvotix.client.myhome.UserApi;

import org.json.JSONObject;

/**
 * The "weblistener" object H5 pages call. Each call becomes a message to the hosting screen's
 * handler (the codes its dispatchMessage handles), or, for uploads, a call of the H5UploadBridge
 * whose results go back to the page as WSing.callByApp.uploadSuccess / uploadProgress /
 * uploadFail(result, tag). Calls arrive on the WebView's JavaScript thread; the handler moves
 * them to the main thread. Without a handler a call does nothing, but for the join page's choice
 * of identity, which opens the application itself.
 */
public class SingJsInterface {

    /** Page calls handled by the hosting screens' handlers. */
    public static final int MSG_MUSICIAN_JOIN = 1;
    public static final int MSG_PLAYER_ICON = 263;
    public static final int MSG_SHARE_URL = 65537;
    public static final int MSG_SHARE_IMAGE = 65538;
    public static final int MSG_SHOW_CONTROLS = 65539;
    public static final int MSG_SCROLL_ENABLED = 65540;
    public static final int MSG_CLOSE = 65541;
    public static final int MSG_LOGIN = 65542;
    public static final int MSG_WECHAT_PAY = 65543;
    public static final int MSG_ALIPAY = 65544;
    public static final int MSG_RELOAD = 65545;
    public static final int MSG_VERIFY_RESULT = 65552;
    public static final int MSG_VERIFY_TICKET = 65558;

    private final Context context;
    private final H5Host host;
    private final Topic topic;
    private final Handler handler;
    private final WebView webView;
    private H5UploadBridge h5Helper;
    private UrlLoader urlLoader;

    public SingJsInterface(Activity activity, H5Host host, Topic topic, Handler handler, WebView webView) {
        this.context = activity;
        this.host = host;
        this.topic = topic;
        this.handler = handler;
        this.webView = webView;
    }

    public SingJsInterface(Fragment fragment, Object host, Topic topic, Handler handler, WebView webView) {
        this.context = fragment.getActivity();
        this.host = host instanceof H5Host ? (H5Host) host : null;
        this.topic = topic;
        this.handler = handler;
        this.webView = webView;
    }

    public SingJsInterface(Activity activity, Topic topic, Handler handler, WebView webView) {
        this(activity, null, topic, handler, webView);
    }

    public SingJsInterface(Activity activity, Topic topic, Handler handler, UrlLoader urlLoader) {
        this(activity, null, topic, handler, (WebView) null);
        this.urlLoader = urlLoader;
    }

    /**
     * The bridge that opens the native pickers and uploads for the page.
     */
    public void setH5Helper(H5UploadBridge h5Helper) {
        this.h5Helper = h5Helper;
    }

    private void send(int what, int arg1, Object obj) {
        if (handler != null) {
            handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
        }
    }

    // ---------------------------------------------------------------- page calls

    /** The signed-in user's sign, "" when not signed in. */
    @JavascriptInterface
    public String getSign() {
        String sign = context != null ? UserApi.getLoginSign(context) : null;
        return sign == null ? "" : sign;
    }

    /** The topic's title as the app opened it. */
    @JavascriptInterface
    public String getTopicTitle() {
        return topic != null && topic.getTitle() != null ? topic.getTitle() : "";
    }

    @JavascriptInterface
    public void setShareUrl(String url) {
        send(MSG_SHARE_URL, 0, url);
    }

    @JavascriptInterface
    public void setShareImage(String imageUrl) {
        send(MSG_SHARE_IMAGE, 0, imageUrl);
    }

    /** 1 shows the control bar, 0 hides it. */
    @JavascriptInterface
    public void showControls(int show) {
        send(MSG_SHOW_CONTROLS, show, null);
    }

    /** 1 lets scrolling move the control bar, 0 stops it. */
    @JavascriptInterface
    public void setScrollEnabled(int enabled) {
        send(MSG_SCROLL_ENABLED, enabled, null);
    }

    @JavascriptInterface
    public void closeWeb() {
        send(MSG_CLOSE, 0, null);
    }

    @JavascriptInterface
    public void login() {
        send(MSG_LOGIN, 0, null);
    }

    /** The order data of a WeChat payment. */
    @JavascriptInterface
    public void payByWeChat(String data) {
        send(MSG_WECHAT_PAY, 0, data);
    }

    /** The order string of an Alipay payment. */
    @JavascriptInterface
    public void payByAlipay(String data) {
        send(MSG_ALIPAY, 0, data);
    }

    @JavascriptInterface
    public void reloadPage() {
        send(MSG_RELOAD, 0, null);
    }

    @JavascriptInterface
    public void refreshPlayer() {
        send(MSG_PLAYER_ICON, 0, null);
    }

    /** 1 when the verification passed, 0 when it failed. */
    @JavascriptInterface
    public void verifyResult(int passed) {
        send(MSG_VERIFY_RESULT, passed, null);
    }

    /** The verification's {"randstr":..., "ticket":...}. */
    @JavascriptInterface
    public void verifyTicket(String json) {
        send(MSG_VERIFY_TICKET, 0, json);
    }

    @JavascriptInterface
    public void musicianJoin() {
        send(MSG_MUSICIAN_JOIN, 0, null);
    }

    /** The identity chosen on the join page (IdentityActivity): the application opens at its agreement. */
    @JavascriptInterface
    public void musicianApply(int identity) {
        if (context != null) {
            context.startActivity(new Intent(context, AllApplyActivity.class)
                    .putExtra(AllApplyActivity.SHOW_KEY, AllApplyActivity.SHOW_TREATY_PAGE)
                    .putExtra(AllApplyActivity.KEY_IDENTITY, identity));
        }
    }

    // ---------------------------------------------------------------- uploads

    @JavascriptInterface
    public void pickImages(int maxNum, String tag) {
        if (h5Helper != null) {
            h5Helper.onPickImages(uploadCallback, maxNum, tag);
        }
    }

    @JavascriptInterface
    public void pickVideo(String tag) {
        if (h5Helper != null) {
            h5Helper.onPickVideo(uploadCallback, tag);
        }
    }

    @JavascriptInterface
    public void pickSong(String tag) {
        if (h5Helper != null) {
            h5Helper.onPickSong(uploadCallback, tag);
        }
    }

    private final H5UploadCallback.UploadResultCallback uploadCallback = new H5UploadCallback.UploadResultCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            callPage("uploadSuccess", result, tag);
        }

        @Override
        public void onProgress(String progress, String tag) {
            callPage("uploadProgress", progress, tag);
        }

        @Override
        public void onFailure(String localErrorMessage, String tag) {
            callPage("uploadFail", localErrorMessage, tag);
        }
    };

    private void callPage(String function, String value, String tag) {
        if (webView == null && urlLoader == null) {
            return;
        }
        final String script = "javascript:WSing.callByApp." + function + "("
                + JSONObject.quote(TextUtils.isEmpty(value) ? "" : value) + ","
                + JSONObject.quote(tag == null ? "" : tag) + ");";
        if (webView == null) {
            urlLoader.loadUrl2(script);
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView instanceof TopicWebView) {
                    ((TopicWebView) webView).loadUrl2(script);
                } else {
                    webView.loadUrl(script);
                }
            }
        });
    }
}
