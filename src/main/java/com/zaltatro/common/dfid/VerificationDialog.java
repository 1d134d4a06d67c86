/*
 * Shows a web verification page inside a dialog and copies the outcome into VerificationManager.
 * The page URL and the layout depend on whether mid and appId were given. The page answers through
 * a JavaScript bridge named weblistener, which gets the dialog's handler. Handled messages store
 * the token and ticket or the pass flag, then dismiss the dialog. Dismissal removes the bridge and
 * notifies the listener given to setOnDismissListener.
 */
package com.zaltatro.common.dfid;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.farm.view.SingJsInterface;
import com.dalvotix.client.farm.view.TopicWebView;
import com.dalvotix.client.live.util.LogWriter;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.verification.VerificationManager;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationDialog extends Dialog {
    private String verifyType;
    private String mid;
    private String appId;
    private Activity activity;

    private ImageView closeView;
    private LinearLayout loadingLayout;
    private Group group;
    private TopicWebView webView;
    /**
     * Kept here instead of being given to Dialog, because setupWebView puts its own wrapping
     * dismiss listener on the superclass.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public VerificationDialog(Activity activity, String verifyType, String mid, String appId) {
        super(activity, R.style.dialogStyle);
        this.verifyType = verifyType;
        this.mid = mid;
        this.appId = appId;
        this.activity = activity;
    }

    /**
     * Only records the listener. The wrapper reads this field when the dialog is dismissed, so
     * setting it before or after showing both work.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();

        Window w = getWindow(); // get the window
        WindowManager.LayoutParams lp = w.getAttributes(); // get current
        // Only the width is changed; the height keeps the value the window attributes already had.
        lp.width = ToolUtils.getWidth(getContext()) - ToolUtils.dip2px(activity, 20); // update the width
        w.setAttributes(lp); // set the attributes back to window


        setCancelable(true); // dialog can be dismissed with back key
        setCanceledOnTouchOutside(false); // touch out side of dialog area will not dismiss the dialog

        setupWebView();
    }

    private void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        webView = (TopicWebView) findViewById(R.id.wv_topic);
        closeView = (ImageView) findViewById(R.id.close_iv);
        group = (Group) findViewById(R.id.group);
    }

    private void setupWebView() {
        // The content group stays hidden behind the loading view until onPageFinished3 swaps the
        // two.
        group.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        String url;
        // Three URL forms, checked in order. "local" loads a fixed page with
        // LogWriter.randomString(8) as id. No mid and no appId uses the picverify page with
        // verifyType as kind. Otherwise a relative antibrush path is built: appId "a1", verifyType
        // "e9" and mid "m2" give topic/wsapp/antibrush.html?appid=a1&eventid=e9&mid=m2.
        // String.format writes any null among them as "null".
        if (TextUtils.equals(verifyType, "local")) {
            url = "https://activity.music.example/verify/v-147dcd9f/index.html?id=" + LogWriter.randomString(8);
        } else if (mid == null && appId == null) {
            url = ApiUrls.VERIFICATION_URL + "m/home/picverify?kind=" + verifyType;
        } else {
            url = "" +
                    String.format("topic/wsapp/antibrush.html?appid=%s&eventid=%s&mid=%s", appId, verifyType, mid);
        }
        // The Topic carries the URL to SingJsInterface. That interface also receives the handler,
        // which lets it send the messages handled below.
        final Topic topic = new Topic<>("-1", "", url, "", -1, null);

        webView.addJavascriptInterface(new SingJsInterface(activity, topic, handler, webView), "weblistener");
        webView.setOnWebStateListener(new TopicWebView.WebStateListener() {
            @Override
            public void onPageFinished3() {
                loadingLayout.setVisibility(View.GONE);
                group.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted3() {

            }

            @Override
            public void onReceivedTitle3(WebView view, String title) {

            }

            @Override
            public void onProgressChanged4(int newProgress) {

            }

            @Override
            public void onReceivedError3(int errorCode, String description) {
                // Only the numeric error code is shown.
                ToolUtils.showToast(activity, errorCode + "");
            }
        });

        webView.setBackgroundResource(R.drawable.shape_round_doki_share_bg);
        webView.setBackgroundColor(0x00000000);
        // When logged in, the login sign is added as a sign query parameter through Uri.Builder.
        // Otherwise the Topic's URL is loaded as is.
        if (MyApplication.getInstance().isLogin) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("sign", UserApi.getLoginSign(activity));
            webView.loadUrl2(builder.build().toString());
        } else {
            webView.loadUrl2(topic.getUrl());
        }

        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The bridge is removed and the listener called only when a listener was recorded.
                // Without one, dismissal does neither.
                if (dismissListener != null) {
                    if (webView != null) {
                        webView.removeJavascriptInterface("weblistener");
                    }
                    dismissListener.onDismiss(dialog);
                }
            }
        });
    }

    /**
     * Parses a string payload as JSON and stores randstr as the token and ticket as the ticket. A
     * non-string payload or bad JSON stores nothing, but the dialog is dismissed in every case.
     */
    private void onVerifyResult(Message msg) {
        if (msg.obj instanceof String) {
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                VerificationManager.getInstance().token = jsonObject.optString("randstr");
                VerificationManager.getInstance().ticket = jsonObject.optString("ticket");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dismiss();
    }

    private void onVerifyFinished(Message msg) {
        // An arg1 of 1 marks a pass; any other value sets passed to false.
        if (msg.arg1 == 1) {
            ToolUtils.showToast(activity, "");
            VerificationManager.getInstance().passed = true;
        } else {
            ToolUtils.showToast(activity, "");
            VerificationManager.getInstance().passed = false;
        }

        dismiss();
    }


    /**
     * Both mid and appId null selects the old layout, the same test that picks the picverify URL.
     * Either one being set selects the newer layout.
     */
    private int getLayoutId() {
        if (mid == null && appId == null) {
            return R.layout.dialog_verification_old;
        }
        return R.layout.dialog_verification;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that creates the dialog. It exists before onCreate, so setupWebView can give it to
     * the bridge. Unlisted message codes are ignored.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 65558: // randstr/ticket from the page
                    onVerifyResult(msg);
                    break;
                case 65552: // verification passed or failed
                    onVerifyFinished(msg);
                    break;
                case 65541:
                    dismiss();
                    break;
            }
        }

    };
}
