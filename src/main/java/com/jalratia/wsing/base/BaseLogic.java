package com.jalratia.wsing.base;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;

/**
 * Base of the logic classes: a logic makes requests tagged with {@code tag} and hands each
 * outcome to its {@link LogicCallback} with an int that says what the outcome is. Callbacks
 * always reach the callback on the main thread.
 */
public class BaseLogic {

  /** Error types handed out by {@link #getCommonErrorType(VolleyError)}. */
  public static final int ERROR_TYPE_NO_NETWORK = 2;
  public static final int ERROR_TYPE_NETWORK = 3;
  public static final int ERROR_TYPE_SERVER = 4;

  public interface LogicCallback {
    void onLogicCallback(LogicResult result, int what);
  }

  protected String tag;
  protected LogicCallback logicCallback;
  protected final Handler mainHandler = new Handler(Looper.getMainLooper());
  protected String playPage;
  protected String playSource;

  public BaseLogic() {
  }

  public BaseLogic(String tag, LogicCallback logicCallback) {
    this.tag = tag;
    this.logicCallback = logicCallback;
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public LogicCallback getLogicCallback() {
    return logicCallback;
  }

  public void setLogicCallback(LogicCallback logicCallback) {
    this.logicCallback = logicCallback;
  }

  public String getPlayPage() {
    return playPage;
  }

  public void setPlayPage(String playPage) {
    this.playPage = playPage;
  }

  public String getPlaySource() {
    return playSource;
  }

  public void setPlaySource(String playSource) {
    this.playSource = playSource;
  }

  /**
   * Hands the result to the callback, on the main thread. Nothing happens once the logic has no
   * callback (never given, or released by onDestroy).
   */
  public void logicCallback(final LogicResult result, final int what) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      deliver(result, what);
    } else {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          deliver(result, what);
        }
      });
    }
  }

  private void deliver(LogicResult result, int what) {
    LogicCallback callback = logicCallback;
    if (callback != null) {
      callback.onLogicCallback(result, what);
    }
  }

  /** A result that carries only a message. */
  public void logicCallback(String message, int what) {
    LogicResult result = new LogicResult();
    result.setMessage(message);
    logicCallback(result, what);
  }

  /** A result that carries nothing but the code. */
  public void logicCallback(int what) {
    logicCallback(new LogicResult(), what);
  }

  /** Releases the callback: results that arrive later are dropped. */
  public void onDestroy() {
    logicCallback = null;
    mainHandler.removeCallbacksAndMessages(null);
  }

  public static String getContextString(int resId) {
    return MyApplication.getContext().getString(resId);
  }

  public static String getContextString(int resId, Object... formatArgs) {
    return MyApplication.getContext().getString(resId, formatArgs);
  }

  /** The message shown for a failed request: no network, server error or other network error. */
  public static String getCommonErrString(VolleyError error) {
    switch (getCommonErrorType(error)) {
      case ERROR_TYPE_NO_NETWORK:
        return getContextString(R.string.http_net_unavailable);
      case ERROR_TYPE_SERVER:
        return getContextString(R.string.server_err);
      default:
        return getContextString(R.string.other_net_err);
    }
  }

  /** 2 when there is no connection, 4 for a server error, 3 for any other network error. */
  public static int getCommonErrorType(VolleyError error) {
    if (error instanceof NoConnectionError) {
      return ERROR_TYPE_NO_NETWORK;
    }
    if (error instanceof ServerError) {
      return ERROR_TYPE_SERVER;
    }
    if (error instanceof TimeoutError) {
      return ERROR_TYPE_NETWORK;
    }
    return ERROR_TYPE_NETWORK;
  }
}
