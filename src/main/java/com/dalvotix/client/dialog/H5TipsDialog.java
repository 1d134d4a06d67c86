/*
 * Shows a web page in a full-screen translucent dialog with a close button. The constructor sets
 * the layout, stretches the window over the whole screen and configures the WebView: no
 * scrollbars, no cache, no saved passwords and three named JavaScript interfaces removed. On
 * Android Q and later it also sets force-dark from the night-mode setting. It then binds the
 * listeners, so loadUrl can be called any time after construction.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.common.skin.compat.NightModeUtils;
import com.dalvotix.client.R;

public class H5TipsDialog extends Dialog {

    private WebView webView;
    private View closeButton;

    public H5TipsDialog(Context context) {
        super(context, R.style.TranslucentTheme);
        setContentView(R.layout.h5_tips_dialog);

        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);

        webView = ((WebView) findViewById(R.id.webview));
        closeButton = findViewById(R.id.close);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        // LOAD_NO_CACHE makes every load fetch the page instead of reusing a cached copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSavePassword(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        try {
            // setForceDark exists from API level Q onwards. Catching NoSuchMethodError lets
            // construction continue if the method is missing at runtime.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                webView.getSettings().setForceDark(NightModeUtils.getNightModeFlag(getContext()));
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        bindListeners();
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    private void bindListeners() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}
