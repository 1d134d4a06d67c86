/*
 * Dialog that keeps the Context passed to its constructor and returns it from getHostContext.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;

public class ContextDialog extends Dialog {

    private Context context;

    public ContextDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public Context getHostContext() {
        return context = context;
    }

}
