package com.zaltatro.android.player;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.player.manager.entity.SongToggle;

/**
 * The app's player events: the player (through its provider) and pages post events here, and
 * every registered {@link PlayerObserver} receives them on the main thread.
 */
public class PlaybackNotifier extends SongObservable {

  private static final PlaybackNotifier instance = new PlaybackNotifier();

  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private PlaybackNotifier() {
  }

  public static PlaybackNotifier getInstance() {
    return instance;
  }

  /** A player state change, named by its action. */
  public void notifyChanged(String action) {
    post(action);
  }

  /** A song switched between its queues. */
  public void notifySongToggle(SongToggle toggle) {
    post(toggle);
  }

  /** A music style was picked. */
  public void notifyStyleSelected(String style) {
    post(style);
  }

  /** A message for the pages, e.g. "message_update". */
  public void sendMessage(String message) {
    post(message);
  }

  private void post(final Object event) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      notifyObservers(event);
    } else {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          notifyObservers(event);
        }
      });
    }
  }
}
