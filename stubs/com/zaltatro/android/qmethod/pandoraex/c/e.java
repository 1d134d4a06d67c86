// Stands in for the privacy-monitor library (qmethod pandoraex): its device-info wrapper (device model, settings strings).
package com.zaltatro.android.qmethod.pandoraex.c;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

public class e {
    /** The device model. */
    public static String c() {
        return Build.MODEL;
    }

    /** A secure setting such as ANDROID_ID. */
    public static String a(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }
}
