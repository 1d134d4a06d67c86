package com.zaltatro.framework.component.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast shown for a duration in milliseconds: up to 2 s shows as a short toast, longer as a
 * long one (the two lengths Android offers).
 */
public class CustomToast {

  private final Toast toast;

  private CustomToast(Toast toast) {
    this.toast = toast;
  }

  public static CustomToast makeText(Context context, CharSequence text, int durationMs) {
    return new CustomToast(Toast.makeText(context.getApplicationContext(), text, toLength(durationMs)));
  }

  public static CustomToast makeText(Context context, int resId, int durationMs) {
    return makeText(context, context.getString(resId), durationMs);
  }

  private static int toLength(int durationMs) {
    return durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
  }

  public void show() {
    toast.show();
  }

  public void cancel() {
    toast.cancel();
  }
}
