/*
 * Hands out one reusable EditVideoLoadingDialog per activity, kept through a weak reference so the
 * dialog can still be garbage-collected.
 */
package com.dalvotix.client.vlog.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalvotix.client.vlog.eidtvideo.view.EditVideoLoadingDialog;

import java.lang.ref.WeakReference;

public class LoadingDialogs {
    public static Handler handler = new Handler(Looper.getMainLooper());
    private static WeakReference<EditVideoLoadingDialog> dialogRef;

    public static EditVideoLoadingDialog show(Activity act, String text) {
        EditVideoLoadingDialog dialog = dialogRef == null ? null : dialogRef.get();
        // A new dialog is built when the old one has been collected or belongs to another
        // activity. Reusing another activity's dialog would attach it to the wrong window.
        if (dialog == null || dialog.getOwnerActivity() != act) {
            dialog = new EditVideoLoadingDialog(act);
            dialog.setOwnerActivity(act);
            dialog.setMaxProgress(100);
            // The dialog cannot be dismissed by Back or by touching outside it, so the code must
            // dismiss it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialogRef = new WeakReference<>(dialog);
        }
        // Progress is reset to 0 of 100 and the text replaced on every call, including when the
        // dialog is reused. Displaying the dialog is left to the caller.
        dialog.setProgress(0);
        dialog.setMessage(text);
        return dialog;
    }
}
