/*
 * Holds a context through a weak reference in a static field, so utility code can reach the
 * application context without passing it around. init2 must be called before getAppContext.
 */
package com.zaltatro.coolshot.file;

import android.content.Context;

import java.lang.ref.WeakReference;

public class AppContextHolder {
    private static WeakReference<Context> appContext;

    public static void init2(Context context) {
        appContext = new WeakReference<>(context);
    }

    public static Context getAppContext() {
        if (appContext == null) {
            // Throws until init2 has stored a context. The stored context's application context is
            // what gets returned, so passing an activity still yields the application-wide
            // context.
            throw new IllegalArgumentException("Initialize BaseUtils with invoke init()");
        }
        return appContext.get().getApplicationContext();
    }
}
