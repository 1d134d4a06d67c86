/*
 * Opens a survey page in a full-screen WebView built in code and closes itself shortly after the
 * survey reaches its completion page. The URL comes from the DES_URL extra or, when that is empty,
 * from the questionUrl value in LoginPref, which has a built-in default. configureWebView runs
 * before loadUrl so the client that watches for the completion page is in place before the first
 * load.
 */
package com.dalvotix.client.splash;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.util.ToolUtils;

public class QuestionnaireActivity extends SingBaseWorkerFragmentActivity {
    WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        String try_url = getIntent().getStringExtra("DES_URL");
        String dest_url = "";
        // TextUtils.isEmpty treats both a missing extra and an empty string as absent.
        if (TextUtils.isEmpty(try_url)) {
            dest_url = ToolUtils.getPrefValue("LoginPref", this, "questionUrl",
                    "http://survey.example/default/index/i=SURVEY_ID&&from=mobile&way=inset");
        } else {
            dest_url = try_url;
        }
        configureWebView(webView);
        webView.loadUrl(dest_url);
    }


    private void configureWebView(WebView webView) {
        // Same restrictions as the protocol screen: no saved passwords, no file access, and the
        // bridges some older WebViews add by themselves are removed.
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);


        webView.getSettings().setJavaScriptEnabled(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setVerticalScrollBarEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this view, and returning true keeps the system
                // from opening it elsewhere.
                view.loadUrl(url);
                // Reaching the completion page schedules finish 1000 ms later on the inherited UI
                // handler, which leaves the result on screen for a second before closing.
                if(url.contains("survey.example/default/ok")){
                    mUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    },1000);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
    }
}
