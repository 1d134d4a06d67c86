// Stands in for the privacy-monitor library (qmethod pandoraex): the switch that records that the user agreed to the privacy policy.
package com.zaltatro.android.qmethod.pandoraex.a;

public class n {
    private static volatile boolean agreed;

    public static void a(boolean agreedToPolicy) {
        agreed = agreedToPolicy;
    }

    public static boolean b() {
        return agreed;
    }
}
