/*
 * Shows a titled web page passed in through the DES_URL and DES_TITLE extras, with a back button
 * that closes the screen. onCreate does everything in one pass. It binds the title bar, restricts
 * the WebView settings, extends the user agent with the app version, exposes a script bridge,
 * applies forced dark mode on newer systems and loads the URL. Links clicked inside the page load
 * in the same WebView.
 */
package com.dalvotix.client.splash;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skin.base.BaseSkinLoaderAppCompatActivity;
import com.zaltatro.common.skin.compat.NightModeUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.view.SingJsInterface;
import com.dalvotix.client.farm.view.UrlLoader;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.tencent.smtt.sdk.WebSettings;

public class ProtocolActivity extends BaseSkinLoaderAppCompatActivity {
    protected TextView titleText;
    protected RectAnimationParentView helpButton;
    protected ImageView backButton;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        webView = findViewById(R.id.wv_topic);
        titleText = findViewById(R.id.client_layer_title_text);
        backButton = findViewById(R.id.client_layer_back_button);
        helpButton = findViewById(R.id.client_layer_help_button);
        backButton.setOnClickListener(view->{
            finish();
        });


        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);

        String url = getIntent().getStringExtra("DES_URL");
        String title = getIntent().getStringExtra("DES_TITLE");
        titleText.setText(title);
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
        // -1 is WebSettings.LOAD_DEFAULT, the normal cache behaviour.
        webView.getSettings().setCacheMode(-1);
        // Older system WebViews add objects under these names by themselves; removing them keeps
        // page scripts from reaching them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.getSettings().setJavaScriptEnabled(true);
        // Starts from the platform default user agent on API 17 and later, falling back to
        // "Android" below that or when the lookup throws. The app's version name and code are then
        // appended as query-style fields.
        String userAgent = "Android";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(this);
            } catch (Exception e) {
                if (KGLog.isDebug())
                    e.printStackTrace();
                userAgent = "Android";
            }
        }
        String versionname_a = ToolUtils.getVersionName(this);
        int versioncode_a = ToolUtils.getVersionCode(this);
        userAgent += "  MusicAndroid/client?" + "VersionName="
                + versionname_a + "&VersionCode=" + versioncode_a;
        webView.getSettings().setUserAgentString(userAgent);
        // Page scripts reach SingJsInterface under the name weblistener; the URL loader passed to
        // it does nothing here.
        webView.addJavascriptInterface(new SingJsInterface(this, null, null, new UrlLoader() {
            @Override
            public void loadUrl2(String url) {

            }
        }), "weblistener");

        //强制夜间模式
        try {
            // setForceDark exists only from API 29; the NoSuchMethodError catch covers WebView
            // builds that lack it anyway.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                webView.getSettings().setForceDark(NightModeUtils.getNightModeFlag(this));
            }
        }catch (NoSuchMethodError e){
            e.printStackTrace();
        }


        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {

            // Returning true after loading keeps every navigation inside this WebView instead of
            // handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
