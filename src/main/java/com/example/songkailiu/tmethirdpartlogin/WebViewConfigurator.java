/*
 * Turns JavaScript on and file access off for a WebView, doing nothing when the view or its
 * settings are null.
 */
package com.example.songkailiu.tmethirdpartlogin;

import android.webkit.WebView;

public class WebViewConfigurator {
    public static void configure(WebView webView){
        if (webView != null) {
            if (webView.getSettings() != null) {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setAllowFileAccess(false);
            }
        }
    }
}
