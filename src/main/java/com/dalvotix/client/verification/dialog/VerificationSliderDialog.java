/*
 * Shows a dialog that hosts a web page for a slider check. The constructor wires the web view and
 * its JavaScript bridge, then loads the topic URL with the login sign appended, and the loading
 * layout stays visible until the page reports it has finished. A message with what 65552 on the
 * handler leads to handleResult, which stores the outcome in the VerificationManager singleton's
 * passed flag, shows a toast and dismisses.
 */
package com.dalvotix.client.verification.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.farm.view.SingJsInterface;
import com.dalvotix.client.farm.view.TopicWebView;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.verification.VerificationManager;
import com.tencent.smtt.sdk.WebView;

public class VerificationSliderDialog extends Dialog {

    private Activity activity;

    private LinearLayout loadingLayout;
    private LinearLayout webLayout;
    private TopicWebView webView;

    private Topic topic;

    public VerificationSliderDialog(Activity context,Topic topic) {
        super(context, R.style.dialog_play_feature);
        this.activity = context;
        // The activity and topic are assigned before initViews because the JavaScript bridge built
        // there takes both.
        this.topic = topic;
        setContentView(R.layout.dialog_verification_slider);
        initViews();

        // The separator is chosen so the sign becomes an extra query parameter: "/check?id=5"
        // becomes "/check?id=5&sign=S", while "/check" becomes "/check?sign=S".
        if(topic.getUrl().contains("?")){
            loadUrl(topic.getUrl() + "&sign=" + UserApi.getLoginSign(context));
        }else{
            loadUrl(topic.getUrl() + "?sign=" + UserApi.getLoginSign(context));
        }
    }

    /**
     * 接收JS返回的验证结果
     */
    @SuppressLint("HandlerLeak")
    protected android.os.Handler handler = new android.os.Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only this message code is handled, and any other what value is dropped.
                case 65552:
                    handleResult(msg);
                    break;
                default:
                    break;
            }
        }
    };

    private void handleResult(Message msg) {
        // Only an arg1 of exactly 1 counts as passed; 0 or any other value records a failure.
        if (msg.arg1 == 1) {
            ToolUtils.showToast(activity, "验证成功");
            VerificationManager.getInstance().passed = true;
        } else {
            ToolUtils.showToast(activity, "验证失败");
            VerificationManager.getInstance().passed = false;
        }
        dismiss();
    }

    private void initViews(){
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        webLayout = (LinearLayout) findViewById(R.id.web_layout);
        webView = (TopicWebView) findViewById(R.id.wv_topic);

        findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The handler field is set by its initializer before the constructor body runs, so it is
        // already non-null here; the bridge is exposed to page scripts under the name
        // "weblistener".
        webView.addJavascriptInterface(new SingJsInterface(activity, topic, handler, webView), "weblistener");

        webView.setOnWebStateListener(new TopicWebView.WebStateListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinished() {
                // Only this callback changes visibility, so after an error the loading layout
                // stays in place.
                loadingLayout.setVisibility(View.GONE);
                webLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int errorCode, String description) {

            }

            @Override
            public void onPageLoaded(WebView webView, String url) {

            }
        });

        webView.setBackgroundResource(R.drawable.shape_round_doki_share_bg);
        // 背景设置为透明
        webView.setBackgroundColor(0);
    }

    private void loadUrl(String url) {
        webView.loadUrl2(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The width is the screen width less 20dp and the height is a fixed 320dp; if dip2px
        // scales by a density of 3, a 1080px-wide screen gives a 1020 by 960 px window.
        wl.width = ToolUtils.getWidth(getContext()) - ToolUtils.dip2px(activity,20.0f);
        wl.height = ToolUtils.dip2px(activity,320.0f);
        window.setAttributes(wl);
        // The back key can cancel this dialog, but touches outside it do not.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
    }
}
