/*
 * Percent-encodes text so spaces become %20 instead of +, e.g. "a b" gives "a%20b"; empty or null
 * input gives "".
 */
package com.zaltatro.apmlib.common;

import android.text.TextUtils;

import java.net.URLEncoder;

public class UrlUtils {

    public static String encode(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return URLEncoder.encode(url).replace("+", "%20");
    }

}
