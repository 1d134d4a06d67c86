/*
 * Keeps a weak reference to a Context set by init4, which getAppContext turns into the application
 * context for utilities such as ScreenUtils.
 */
package com.dalvotix.client.vlog.util;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextHolder {
    private static WeakReference<Context> appContext;

    public static void init4(Context context) {
        appContext = new WeakReference<>(context);
    }

    public static Context getAppContext() {
        if (appContext == null) {
            // Calling getAppContext before init4 throws here.
            throw new IllegalArgumentException("Initialize BaseUtils with invoke init()");
        }
        return appContext.get().getApplicationContext();
    }
}
