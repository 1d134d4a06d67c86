/*
 * Shows a web login page and reports its outcome to LoginManager. onCreate reads the extras set by
 * LoginManager.start, configures the WebView with a JavaScript bridge named "weblistener", then
 * loads the URL and styles the title bar. The page reports success by calling loginRingToWsing on
 * that bridge. The back key and the back button report a cancel instead, and each of these paths
 * finishes the activity.
 */
package com.bravenor.ringthirdpartlogin;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Activity which hosts the third party login webview
 */
public class RingLoginActivity extends AppCompatActivity {
    private WebView webView;
    private int imageId;
    private int titleTextColor;
    private int titleBgColor;
    private String url;
    private ImageView backButton;
    private TextView titleView;
    private View titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ringlogin);
        // Order matters here: both init methods use the extras and the found views, and
        // initWebView registers the bridge before initViews loads the page.
        readIntentExtras();
        findViews();
        initWebView();
        initViews();
    }

    private void readIntentExtras() {
        // Any missing extra reads as 0.
        imageId = getIntent().getIntExtra("imagId", 0);
        titleTextColor = getIntent().getIntExtra("titleTextColor", 0);
        titleBgColor = getIntent().getIntExtra("titleBgColor", 0);
        url = getIntent().getStringExtra("url");
    }

    private void findViews() {
        this.webView = (WebView) this.findViewById(R.id.webView);
        this.backButton = (ImageView) this.findViewById(R.id.back);
        this.titleView = (TextView) this.findViewById(R.id.titleTv);
        this.titleLayout = this.findViewById(R.id.titleLayout);
    }

    private void initViews() {
        // The title bar stays hidden unless a positive background color resource is given below.
        titleLayout.setVisibility(View.GONE);

        // With a null or empty URL, nothing is loaded and the rest of the styling is skipped.
        if(TextUtils.isEmpty(url)) {
            Toast.makeText(this, "参数错误，缺少url", Toast.LENGTH_LONG).show();
            return;
        }
        webView.loadUrl(url);

        if(imageId >= 0) {
            backButton.setImageResource(imageId);
        }

        // The color values are resource ids resolved through ResourcesCompat, not ARGB ints, and
        // the default 0 leaves the layout's own color.
        if(titleTextColor > 0) {
            titleView.setTextColor(ResourcesCompat.getColor(getResources(), titleTextColor, null));
        }

        if(titleBgColor > 0) {
            titleLayout.setVisibility(View.VISIBLE);
            titleLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), titleBgColor, null));
        }
    }

    private void initWebView() {
        webView.getSettings().setSavePassword(false);
        WebViewHelper.applySettings(webView);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Page scripts reach the LoginBridge methods through the global object named weblistener.
        webView.addJavascriptInterface(new LoginBridge(), "weblistener");
        webView.getSettings().setUserAgentString("5singAndroid/client");

        // Removes these three named objects from those exposed to page scripts.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        if(imageId >= 0) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the back key, this path closes the activity first and then reports
                    // the cancel.
                    finish();
                    LoginManager.getInstance().dispatchCancel();
                }
            });
        }
    }

    /**
     * Override key down to make sure that closing triggers proper callbacks
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the cancel before finishing, and returns true to consume the event so the
        // default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LoginManager.getInstance().dispatchCancel();
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            // 在destroy之前调用removeJavascriptInterface()，解除JS对象与Java对象的关联
            webView.removeJavascriptInterface("weblistener");
            webView.destroy();
        }
    }

    /**
     * 用于和js通信 前端调用
     */
    private class LoginBridge {
        @JavascriptInterface
        public void loginRingToWsing(String strUid, String strUserName, long nExpiration, String strSign) {
            // The expiration arrives from the page as a long and is passed on as its decimal
            // string, e.g. 1700000000 becomes "1700000000".
            LoginManager.getInstance().dispatchLogin(strUid, strUserName, String.valueOf(nExpiration), strSign);
            // The activity closes 500 ms after the listener has been called.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);

        }
    }
}
