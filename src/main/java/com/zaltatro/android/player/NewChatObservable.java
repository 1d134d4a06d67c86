package com.zaltatro.android.player;

import android.os.Handler;
import android.os.Looper;

/**
 * Tells the pages that watch it about app-wide news (new messages, connectivity), on the main
 * thread: {@link #setData(Object)} hands the news to every observer.
 */
public class NewChatObservable extends Observable {

  private static final NewChatObservable instance = new NewChatObservable();

  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private NewChatObservable() {
  }

  public static NewChatObservable getInstance() {
    return instance;
  }

  public void setData(final Object data) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      setChanged();
      notifyObservers(data);
    } else {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          setData(data);
        }
      });
    }
  }
}
