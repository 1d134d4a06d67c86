/*
 * Shows a message with a single confirm button in a dialog 76% of the screen width and 118 dp
 * high; setContent and setConfirmText change its two texts.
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

public class SingleTipsDialog extends Dialog implements View.OnClickListener {

  public interface SingleTipsConfirmListener {
    void onConfirm();
  }

  private final TextView contentView;

  private final TextView confirmButton;

  private SingleTipsConfirmListener confirmListener;

  public SingleTipsDialog(Context context) {
    super(context, AppRes.StyleRes.Theme_AppCompat_Dialog);

    setContentView(AppRes.LayoutRes.coolshot_mv_single_tips_dialog);

    contentView = (TextView) findViewById(AppRes.IdRes.coolshot_tips_content);

    confirmButton = (TextView) findViewById(AppRes.IdRes.coolshot_btn_confirm);
    confirmButton.setOnClickListener(this);

    Window window = getWindow();
    if (window != null) {
      window.setBackgroundDrawable(new ColorDrawable(0));
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      // At 1080 px wide and density 3, this gives 820 px by 354 px.
      window.getAttributes().width = (int) (0.76f * dm.widthPixels);
      window.getAttributes().height = (int) (dm.density * 118);
    }
  }

  public void setContent(String content) {
    contentView.setText(content);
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
    }
    dismiss();
  }

}
