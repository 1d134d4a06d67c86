package com.jalratia.wsing.base;

/**
 * Base of the presenters: a logic whose outcomes go as {@link ResultMessage}s to a
 * {@link Callback}, on the main thread.
 */
public class BasePresenter extends BaseLogic {

  public interface Callback {
    void onResult(ResultMessage msg, int what);
  }

  /** A view that a presenter drives. */
  public interface PresenterView extends Callback {
  }

  protected Callback callback;

  public BasePresenter(String tag, Callback callback) {
    super(tag, null);
    this.callback = callback;
  }

  public BasePresenter(String tag, LogicCallback logicCallback) {
    super(tag, logicCallback);
  }

  /** Hands the message to the callback on the main thread; a logic callback gets it as well. */
  public void callback(final ResultMessage msg, final int what) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (callback != null) {
          callback.onResult(msg, what);
        }
      }
    });
    if (logicCallback != null) {
      logicCallback(msg, what);
    }
  }

  public void callback(String message, int what) {
    ResultMessage msg = new ResultMessage();
    msg.setMessage(message);
    callback(msg, what);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    callback = null;
  }
}
