/*
 * Splits the text the Alipay pay call returns on ';' and keeps the braced value of each known key.
 * Parts with other keys are ignored, and a missing key leaves its getter returning null.
 */
package com.dalvotix.client.myhome.alipay;

import android.text.TextUtils;

/**
 * The text the Alipay pay call returns, "resultStatus={9000};result={...};memo={...}", split into
 * its parts. resultStatus 9000 is paid, 8000 pending, anything else failed.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus is tested before result because it also starts with "result". In the
            // other order the status would be stored in result.
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        int start = part.indexOf(prefix);
        int end = part.lastIndexOf("}");
        // Yields the text between the key's "={" and the part's last "}". For example, "memo={ok}"
        // gives "ok", and a part with no closing brace gives "".
        if (start < 0 || end < start + prefix.length()) {
            return "";
        }
        return part.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * The "result" part: the signed order information.
     */
    public String getResultInfo() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
