package com.zaltatro.coolshot.file;

import android.util.Log;

import com.zaltatro.framework.component.debug.KGLog;

/** Log helper of the video-making module; follows the app's log switch ({@link KGLog}). */
public class Logger {

  private static final String DEFAULT_TAG = "coolshot";

  private Logger() {
  }

  public static boolean isDebug() {
    return KGLog.isDebug();
  }

  public static void debug(String tag, String msg) {
    if (isDebug()) {
      Log.d(tag, String.valueOf(msg));
    }
  }

  public static void log(String msg) {
    debug(DEFAULT_TAG, msg);
  }
}
