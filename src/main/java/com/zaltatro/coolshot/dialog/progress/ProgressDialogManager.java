/*
 * Hands out one shared progress dialog per activity. A weakly held CircleProgressDialog is reused
 * while it is still reachable and owned by the requesting activity; otherwise it is rebuilt as a
 * non-cancelable, centred, wrap-content dialog with a maximum of 100.
 */
package com.zaltatro.coolshot.dialog.progress;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaltatro.coolshot.dialog.CircleProgressDialog;

import java.lang.ref.WeakReference;

public class ProgressDialogManager {
  /**
   * Weak, so the cache does not keep the dialog or its activity from being collected.
   */
  private static WeakReference<CircleProgressDialog> dialogRef;
  public static Handler mainHandler = new Handler(Looper.getMainLooper());

  public static CircleProgressDialog obtainDialog(Activity activity){
    CircleProgressDialog dialog = null == dialogRef ? null : dialogRef.get();
    if (null == dialog || dialog.getOwnerActivity() != activity) {
      CircleProgressDialog progressDialog = new CircleProgressDialog(activity);
      progressDialog.setOwnerActivity(activity);
      progressDialog.setMaxProgress(100);
      progressDialog.setCancelable(false);
      progressDialog.setCanceledOnTouchOutside(false);
      WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
      params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      params.gravity = Gravity.CENTER;
      dialogRef = new WeakReference<>(progressDialog);
      dialog = progressDialog;
    }
    // Every call, whether the dialog is new or reused, starts again at progress 0 with the fixed
    // upload message.
    dialog.setProgress(0);
    dialog.setMessage("视频上传中...");
    return dialog;
  }
}
