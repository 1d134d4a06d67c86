package com.zaltatro.android.player;

/** Watches the player: receives each player event from the {@link SongObservable} that sent it. */
public interface PlayerObserver {
  void update(SongObservable observable, Object event);
}
