/*
 * Static helper that turns off file access and turns on JavaScript for a WebView, doing nothing
 * when the view or its settings are null.
 */
package com.bravenor.ringthirdpartlogin;

import android.webkit.WebView;

/**
 * 这是一个工具类.
 */
public class WebViewHelper {
    /**
     * 用于配置Webview基础设置：禁用File协议的访问并启用JavaScript
     * @param webView
     */
    public static void applySettings(WebView webView) {
        if ((webView != null) && (webView.getSettings() != null)) {
            //禁用file协议的访问
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setJavaScriptEnabled(true);
        }
    }
}
