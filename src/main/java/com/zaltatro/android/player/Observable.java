/*
 * Keeps a list of observers and a changed flag, both guarded by the instance lock. notifyObservers
 * does nothing unless setChanged was called first; it then clears the flag and calls each
 * observer's update with the argument, outside the lock.
 */
package com.zaltatro.android.player;

import java.util.ArrayList;

/**
 * Something {@link Observer}s watch: after {@link #setChanged()}, {@link #notifyObservers(Object)}
 * hands the argument to each observer once and clears the change.
 */
public class Observable {

  private final ArrayList<Observer> observers = new ArrayList<>();
  private boolean changed;

  public synchronized void addObserver(Observer observer) {
    // Null observers and ones already registered are ignored, so each observer gets one update per
    // notify.
    if (observer != null && !observers.contains(observer)) {
      observers.add(observer);
    }
  }

  public synchronized void deleteObserver(Observer observer) {
    observers.remove(observer);
  }

  public synchronized void deleteObservers() {
    observers.clear();
  }

  public synchronized int countObservers() {
    return observers.size();
  }

  protected synchronized void setChanged() {
    changed = true;
  }

  protected synchronized void clearChanged() {
    changed = false;
  }

  public synchronized boolean hasChanged() {
    return changed;
  }

  public void notifyObservers() {
    notifyObservers(null);
  }

  public void notifyObservers(Object arg) {
    Observer[] snapshot;
    synchronized (this) {
      if (!changed) {
        return;
      }
      // Cleared under the lock, so a second notify racing this one returns early.
      clearChanged();
      // Because a copy is taken, observers can add or remove observers during update; those
      // changes apply from the next notify.
      snapshot = observers.toArray(new Observer[0]);
    }
    for (Observer observer : snapshot) {
      observer.update(this, arg);
    }
  }
}
