/*
 * Adapts a plain Context to the Starter contract. When the context is an Activity, intents are
 * started for a result; otherwise they are started as a new task.
 */
package com.zaltatro.common.permission.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ContextStarter extends Starter {
  private Context context;

  public ContextStarter(Context context) {
    this.context = context;
  }

  @Override
  public Context getContext() {
    return context;
  }

  @Override
  public void startIntent(Intent intent, int requestCode) {
    if (context instanceof Activity) {
      ((Activity) context).startActivityForResult(intent, requestCode);
    } else {
      // Without an Activity no result can come back, so the request code is ignored. Starting from
      // a non-Activity context requires a new task, and setFlags replaces any flags the intent
      // already had.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }
}
