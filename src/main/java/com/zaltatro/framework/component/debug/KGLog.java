package com.zaltatro.framework.component.debug;

import android.util.Log;

/**
 * The app's log: writes through {@link Log} while {@link #DEBUG} is on. Callers test
 * {@link #DEBUG} or {@link #isDebug()} before building costly messages and may switch it.
 */
public class KGLog {

  private static final String DEFAULT_TAG = "KGLog";

  /** The switch: off in a release, on while debugging. */
  public static boolean DEBUG = false;

  private KGLog() {
  }

  public static boolean isDebug() {
    return DEBUG;
  }

  public static void setDebug(boolean debug) {
    DEBUG = debug;
  }

  public static void d(String msg) {
    d(DEFAULT_TAG, msg);
  }

  public static void d(String tag, String msg) {
    if (DEBUG) {
      Log.d(tag, String.valueOf(msg));
    }
  }

  public static void i(String tag, String msg) {
    if (DEBUG) {
      Log.i(tag, String.valueOf(msg));
    }
  }

  public static void e(String msg) {
    e(DEFAULT_TAG, msg);
  }

  public static void e(String tag, String msg) {
    if (DEBUG) {
      Log.e(tag, String.valueOf(msg));
    }
  }

  /** Logs the exception with its stack. */
  public static void printException(Throwable e) {
    if (DEBUG && e != null) {
      Log.e(DEFAULT_TAG, Log.getStackTraceString(e));
    }
  }

  /** Logs an exception that is worth reporting; it is always written, with its stack. */
  public static void uploadException(Throwable e) {
    if (e != null) {
      Log.w(DEFAULT_TAG, Log.getStackTraceString(e));
    }
  }

  /** Logs the stack of the calling method. */
  public static void showMethodStack() {
    if (DEBUG) {
      Log.d(DEFAULT_TAG, Log.getStackTraceString(new Throwable("method stack")));
    }
  }
}
