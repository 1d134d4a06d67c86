// Stands in for the privacy-monitor library (qmethod pandoraex): its phone-number wrapper; with no context to ask, it has no number.
package com.zaltatro.android.qmethod.pandoraex.wrapper;

public class TelephonyIdReader {
    public static String getPhoneNumber() {
        return null;
    }
}
