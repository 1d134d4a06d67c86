/*
 * A Dialog that applies the given theme and keeps the context it was built with, so callers can
 * read that context back later.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

public class BaseDialog extends Dialog {
    private Context hostContext;
    /**
     * Passes the theme straight to Dialog and keeps the host context.
     */
    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        hostContext = context;
    }

    /**
     * Returns the context passed to the constructor, which can differ from the one getContext()
     * returns.
     */
    public Context getHostContext() {
        if(hostContext!=null){
            return hostContext;
        }
        return hostContext;
    }
}
