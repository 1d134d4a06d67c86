/*
 * Provides a Dialog subclass whose create factory wraps a given view in an untitled dialog using
 * the dialogStyle theme.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dalvotix.client.R;

public class ViewDialog extends Dialog {

    private static ViewDialog instance;

    public ViewDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ViewDialog create(Context context, View view) {
        ViewDialog dialog = new ViewDialog(context, R.style.dialogStyle);
        // The no-title feature has to be requested before setContentView; Android rejects feature
        // requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }
}
