package com.dalvotix.client.live.base;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;

/**
 * Base of the live panels shown as a dialog over a live screen: the subclass builds the content
 * view, createDialog puts it in a dialog at the bottom of the screen (built once, then reused).
 * The activity's onStart, onStop and onDestroy are handed on; onDestroy closes the dialog.
 */
public abstract class BaseDialogDelegate {
    public final SingBaseWorkerFragmentActivity activity;
    private Dialog dialog;

    public BaseDialogDelegate(SingBaseWorkerFragmentActivity activity) {
        this.activity = activity;
    }

    protected abstract View getContentView();

    /**
     * The dialog holding getContentView(). The three values are the caller's show arguments
     * (anchor or ids); the window itself always sits at the bottom, full width.
     */
    protected Dialog createDialog(int first, int second, int third) {
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View content = getContentView();
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            dialog.setContentView(content);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
        return dialog;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        dismiss();
    }
}
