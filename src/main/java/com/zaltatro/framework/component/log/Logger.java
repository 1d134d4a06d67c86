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

  public static boolean isEnabled() {
    return KGLog.isDebug();
  }

  public static void d(String msg) {
    d(DEFAULT_TAG, msg);
  }

  public static void d(String tag, String msg) {
    if (isEnabled()) {
      Log.d(tag, String.valueOf(msg));
    }
  }

  public static void debug(String msg) {
    d(DEFAULT_TAG, msg);
  }

  public static void debug(String tag, String msg) {
    d(tag, msg);
  }

  public static void log(String msg) {
    d(DEFAULT_TAG, msg);
  }

  public static void log(String tag, String msg) {
    d(tag, msg);
  }

  public static void logWithTag(String tag, String msg) {
    d(tag, msg);
  }

  public static void print(String msg) {
    d(DEFAULT_TAG, msg);
  }

  public static void verbose(String tag, String msg) {
    if (isEnabled()) {
      Log.v(tag, String.valueOf(msg));
    }
  }

  public static void i(String msg) {
    i(DEFAULT_TAG, msg);
  }

  public static void i(String tag, String msg) {
    if (isEnabled()) {
      Log.i(tag, String.valueOf(msg));
    }
  }

  public static void info(String msg) {
    i(DEFAULT_TAG, msg);
  }

  public static void info(String tag, String msg) {
    i(tag, msg);
  }

  public static void e(String tag, String msg) {
    if (isEnabled()) {
      Log.e(tag, String.valueOf(msg));
    }
  }
}
