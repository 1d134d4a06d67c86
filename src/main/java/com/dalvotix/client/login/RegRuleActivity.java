/*
 * Shows a web page with the registration terms. onCreate binds the title bar and reads the page
 * URL and title from the DES_URL and DES_TITLE extras. It strips three named JavaScript
 * interfaces, applies force-dark on Android Q and later, and registers a SingJsInterface as
 * "weblistener". It then turns off caching and loads the page. An exposure is reported only when
 * the TASK extra is true. onDestroy unregisters the interface and destroys the web view.
 */
package com.dalvotix.client.login;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skin.compat.NightModeUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.doki.DokiStatLogger;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.farm.view.SingGoogleWebView;
import com.dalvotix.client.farm.view.SingJsInterface;

/**
 * @Description 注册使用条款
 */
public class RegRuleActivity extends SingBaseWorkerFragmentActivity{

    /**
     * Looked up in findViews and kept invisible on this screen.
     */
    protected View helpButton5;
    private SingGoogleWebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_rule);
        // Must run before the title and buttons are used below, since it assigns titleView,
        // backButton and helpButton5.
        findViews();
        webView = (SingGoogleWebView) findViewById(R.id.wv_topic);
        // These three names are removed before any page loads, so the page cannot call objects
        // registered under them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // getStringExtra returns null for a missing extra, so both the URL and the title may be
        // null.
        String url = getIntent().getStringExtra("DES_URL");
        String title = getIntent().getStringExtra("DES_TITLE");
        titleView.setText(title);
        backButton.setVisibility(View.VISIBLE);
        helpButton5.setVisibility(View.INVISIBLE);
        try {
            // setForceDark exists only from API 29. The catch covers a device whose WebSettings
            // lacks the method at runtime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                webView.getSettings().setForceDark(NightModeUtils.getNightModeFlag(this));
            }
        } catch (NoSuchMethodError error) {
            error.printStackTrace();
        }
        SingJsInterface jsInterface = new SingJsInterface(this, new Topic(), mUiHandler, webView);
        // This name must match the one removed in onDestroy.
        webView.addJavascriptInterface(jsInterface, "weblistener");
        // LOAD_NO_CACHE makes every visit fetch the page from the network rather than from the
        // cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl2(url);
        // Defaults to false, so the exposure is reported only when a caller sets TASK explicitly.
        boolean isTask = getIntent().getBooleanExtra("TASK", false);
        if (isTask) {
            DokiStatLogger.reportExposure7504();
        }
    }
    protected void findViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton5 = (View) findViewById(R.id.client_layer_help_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView stays null if onCreate did not reach its lookup. The interface is removed before
        // destroy so the view no longer holds the bridge.
        if (webView != null) {
            webView.removeJavascriptInterface("weblistener");
            webView.destroy();
        }
    }
}
