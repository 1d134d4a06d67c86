/*
 * Small helpers for the APM code: a percentage roll for sampling, a debug switch, and URL encoding
 * of parameter values.
 */
package com.zaltatro.svapm.core.apm;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

public class ApmUtils {

    public static boolean rollPercent(float percent) {
        boolean ret;
        // NaN fails both comparisons and reaches the roll, where flag < NaN is false, so it never
        // samples.
        if (percent <= 0.0F) {
            ret = false;
        } else if (percent >= 100.0F) {
            ret = true;
        } else {
            float flag = (new Random()).nextFloat();
            float validPercent = percent / 100.0F;
            // nextFloat is in [0,1), so a percent of 25 gives 0.25 and returns true about one call
            // in four.
            ret = flag < validPercent;
        }

        return ret;
    }

    public static boolean isDebug() {
        return false;
    }

    public static String urlEncode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        } else {
            String result;
            try {
                // URLEncoder writes spaces as "+". Swapping them for %20 is unambiguous because a
                // literal plus in the input is already encoded as %2B.
                result = URLEncoder.encode(value, "utf-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                result = null;
            }

            return result;
        }
    }
}
