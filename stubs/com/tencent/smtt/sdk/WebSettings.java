// Stand-in for the Tencent X5 WebView SDK (not served; browser engine): only the members this project calls.
package com.tencent.smtt.sdk;

import android.content.Context;

public class WebSettings {
    public static String getDefaultUserAgent(Context context) {
        return android.webkit.WebSettings.getDefaultUserAgent(context);
    }
}
