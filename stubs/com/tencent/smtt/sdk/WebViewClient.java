// Stand-in for the Tencent X5 WebView SDK (not served; browser engine): only the members this project calls.
package com.tencent.smtt.sdk;

public class WebViewClient {
    public void onPageFinished(WebView view, String url) {
    }
}
