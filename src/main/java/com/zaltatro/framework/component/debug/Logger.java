package com.zaltatro.framework.component.debug;

import android.util.Log;

/** Log helper that follows the {@link KGLog} switch. */
public class Logger {

  private Logger() {
  }

  public static boolean isDebug() {
    return KGLog.isDebug();
  }

  public static void log(String tag, String msg) {
    if (isDebug()) {
      Log.d(tag, String.valueOf(msg));
    }
  }
}
