/*
 * Shows a login web page in a WebView, with the back icon and title colours taken from intent
 * extras. onCreate reads the extras, finds the views, sets up the WebView and its weblistener
 * bridge, then styles the title and loads the url. The page reports a login through
 * loginTmeToWsing, which passes the user details to LoginManager's listener and closes the screen
 * shortly after. The back key or back button sends notifyClose instead.
 */
package com.example.songkailiu.tmethirdpartlogin;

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
 * 要启动tme登录，就用这个activity
 */

public class TmeLoginActivity extends AppCompatActivity {

    private String url;
    private WebView webView;
    /**
     * Read from the imagId extra; a missing extra reads as 0, which still passes the >= 0 checks.
     */
    private int imageId;
    private int titleTextColor;
    /**
     * Colour resource ids, not colour values: they are resolved through ResourcesCompat.getColor
     * and used only when above 0.
     */
    private int titleBgColor;
    private ImageView backButton;
    private TextView titleTextView;
    private View titleLayout;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmelogin);
        readIntentExtras();
        initViews();
        // Runs before applyTitleStyle, which loads the url, so the settings and the weblistener
        // bridge are in place before the page starts.
        setupWebView();
        applyTitleStyle();
    }

    private void readIntentExtras(){
        imageId = getIntent().getIntExtra("imagId",0);
        titleTextColor = getIntent().getIntExtra("titleTextColor",0);
        titleBgColor = getIntent().getIntExtra("titleBgColor",0);
        url = getIntent().getStringExtra("url");
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webView);
        backButton = (ImageView) findViewById(R.id.back);
        titleTextView = (TextView) findViewById(R.id.titleTv);
        titleLayout = findViewById(R.id.titleLayout);
    }
    private void applyTitleStyle(){
        // The title bar stays hidden unless a positive background colour id is given. With no url
        // the method stops after the toast, so no page loads and the title is not styled.
        titleLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(url)){
            Toast.makeText(this,"参数错误，缺少url",Toast.LENGTH_LONG).show();
            return;
        }else {
            webView.loadUrl(url);
        }
        if (imageId >= 0){
            backButton.setImageResource(imageId);
        }
        if (titleTextColor > 0){
            titleTextView.setTextColor(ResourcesCompat.getColor(getResources(),titleTextColor,null));
        }
        if (titleBgColor > 0){
            titleLayout.setVisibility(View.VISIBLE);
            titleLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(),titleBgColor,null));
        }
    }

    private void setupWebView(){

        webView.getSettings().setSavePassword(false);
        WebViewConfigurator.configure(webView);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.addJavascriptInterface(new JsBridge(),"weblistener");
        webView.getSettings().setUserAgentString("5singAndroid/client");
        // Removes bridge objects that some older platform versions attach under these names, so
        // page scripts see only weblistener.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        if (imageId >= 0){
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    LoginManager.getInstance().notifyClose();
                }
            });
        }



    }

    // Exposed to the login page as "weblistener"
    private class JsBridge {
        @JavascriptInterface
        public void loginTmeToWsing(final String userName,final String nickname,final long userId,final String avatarUrl){
            // JavascriptInterface calls arrive on a WebView background thread, so the listener
            // call is posted to the UI thread. userId arrives as a long and is passed on as a
            // string.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    LoginManager.getInstance().notifyLogin(userName,nickname,String.valueOf(userId),avatarUrl);
                }
            });

            // Closes the screen after a 500 ms delay; no close callback is sent on this path.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tells the listener about the close, then finishes and returns true, so the default back
        // handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LoginManager.getInstance().notifyClose();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the bridge before destroying the WebView.
        if (webView != null){
            webView.removeJavascriptInterface("weblistener");
            webView.destroy();
        }

    }
}
