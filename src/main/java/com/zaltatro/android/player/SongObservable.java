package com.zaltatro.android.player;

import java.util.concurrent.CopyOnWriteArrayList;

/** Hands player events to the {@link PlayerObserver}s registered with it. */
public class SongObservable {

  private final CopyOnWriteArrayList<PlayerObserver> observers = new CopyOnWriteArrayList<>();

  public void addObserver(PlayerObserver observer) {
    if (observer != null) {
      observers.addIfAbsent(observer);
    }
  }

  public void removeObserver(PlayerObserver observer) {
    observers.remove(observer);
  }

  /** Hands the event to every observer, in the order they registered. */
  public void notifyObservers(Object event) {
    for (PlayerObserver observer : observers) {
      observer.update(this, event);
    }
  }
}
