package com.zaltatro.android.player;

/** A player event sent over the event bus: the value is what player observers receive. */
public class SongHolder {
  public final Object value;

  public SongHolder(Object value) {
    this.value = value;
  }
}
