/*
 * Shows a message with confirm and cancel buttons in a dialog 76% of the screen width and 118 dp
 * high. Both buttons route through onClick, which calls the matching listener if one was set with
 * setConfirmListener or setCancelListener, then dismisses the dialog.
 */
package com.zaltatro.coolshot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaltatro.coolshot.res.AppRes;

public class TipsDialog extends Dialog implements View.OnClickListener {

  public interface TipsCancelListener {
    void onCancel();
  }

  public interface TipsConfirmListener {
    void onConfirm();
  }

  private final TextView contentView;

  private final TextView confirmButton;

  private final TextView cancelButton;

  private TipsCancelListener cancelListener;

  private TipsConfirmListener confirmListener;

  public TipsDialog(Context context) {
    super(context, AppRes.StyleRes.Theme_AppCompat_Dialog);

    setContentView(AppRes.LayoutRes.coolshot_mv_tips_dialog);

    contentView = (TextView) findViewById(AppRes.IdRes.coolshot_tips_content);

    confirmButton = (TextView) findViewById(AppRes.IdRes.coolshot_btn_confirm);
    // The dialog handles both buttons' clicks itself and tells them apart by view id in onClick.
    confirmButton.setOnClickListener(this);

    cancelButton = (TextView) findViewById(AppRes.IdRes.coolshot_btn_cancel);
    cancelButton.setOnClickListener(this);

    Window window = getWindow();
    if (window != null) {
      window.setBackgroundDrawable(new ColorDrawable(0));
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      // On a 1080 px screen at density 3, this comes to 820 by 354 px.
      window.getAttributes().width = (int) (0.76f * dm.widthPixels);
      window.getAttributes().height = (int) (dm.density * 118);
    }
  }

  public void setContent(String content) {
    contentView.setText(content);
  }

  public void setCancelText(String text) {
    cancelButton.setText(text);
  }

  public void setConfirmText(String text) {
    confirmButton.setText(text);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == AppRes.IdRes.coolshot_btn_confirm) {
      if (null != confirmListener) {
        confirmListener.onConfirm();
      }
    } else {
      if (null != cancelListener) {
        cancelListener.onCancel();
      }
    }
    // The dialog closes after either button, whether or not a listener was set.
    dismiss();
  }

  public void setCancelListener(TipsCancelListener cancelListener) {
    this.cancelListener = cancelListener;
  }

  public void setConfirmListener(TipsConfirmListener confirmListener) {
    this.confirmListener = confirmListener;
  }
}
