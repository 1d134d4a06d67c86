/*
 * Shows the filter guidance picture in a dialog with a transparent window background over a 60%
 * dim, and closes it on the first touch.
 */
package com.zaltatro.coolshot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;

import com.zaltatro.coolshot.res.AppRes;

public class GuidanceDialog extends Dialog {

  private final ImageView imageView;

  public GuidanceDialog(Context context) {
    super(context, AppRes.StyleRes.Theme_AppCompat_Dialog);
    imageView = new ImageView(context);
    imageView.setImageResource(AppRes.DrawableResources.coolshot_guidance_filter_pic);
    setContentView(imageView);
    Window window = getWindow();
    if (null != window) {
      window.setBackgroundDrawable(new ColorDrawable(0));
      window.setDimAmount(0.6f);
    }
  }

  public boolean dispatchTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        // Dismissal is posted to the image view's queue, so the current event still goes through
        // the normal dispatch below before the dialog closes.
        imageView.post(new Runnable() {
          public void run() {
            dismiss();
          }
        });
        break;
      }

    }
    return super.dispatchTouchEvent(event);
  }
}
