/*
 * Provides static debug, verbose, info and error logging that checks the shared KGLog switch on
 * each call, so switching it at runtime takes effect at once; one-argument forms use the tag
 * "Logger".
 */
package com.zaltatro.framework.component.log;

import android.util.Log;

import com.zaltatro.framework.component.debug.KGLog;

/**
 * Log helper of the app's modules: writes through {@link Log} while the app's log switch
 * ({@link KGLog#DEBUG}) is on.
 */
public class Logger {

  private static final String DEFAULT_TAG = "Logger";

  private Logger() {
  }

  public static boolean isDebug() {
    return KGLog.isDebug();
  }

  public static void debug(String tag, String msg) {
    if (isDebug()) {
      // String.valueOf turns a null message into the text "null" rather than passing null to Log.
      Log.d(tag, String.valueOf(msg));
    }
  }

  public static void debug(String msg) {
    debug(DEFAULT_TAG, msg);
  }

  public static void verbose(String tag, String msg) {
    if (isDebug()) {
      Log.v(tag, String.valueOf(msg));
    }
  }

  public static void i(String msg) {
    info(DEFAULT_TAG, msg);
  }

  public static void info(String tag, String msg) {
    if (isDebug()) {
      Log.i(tag, String.valueOf(msg));
    }
  }

  public static void e(String tag, String msg) {
    if (isDebug()) {
      Log.e(tag, String.valueOf(msg));
    }
  }
}
