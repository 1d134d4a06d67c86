package com.zaltatro.svedit.backgroundmusic.entity;

import android.util.SparseArray;

import java.io.Serializable;
import java.util.List;

/**
 * The audio of a background music: its ids, names and cover, the selected range (start, end and
 * time in ms, duration as shown), and its beat points ("time<TAB>type" lines) as the music API
 * gives them.
 */
public class AudioEntity implements Serializable {
  public String albumAudioId;
  public int audio_id;
  public String song_type;
  public String audio_name;
  public String author_name;
  public String cover;
  public String hash;
  public String duration;
  public int time;
  public int start;
  public int end;
  public double start_offset;
  public String beats;
  public String dbeats;
  /** The beat points parsed from beats or dbeats by type, cached by BeatMaterialUtil. */
  public transient SparseArray<List<Float>> mTypeBeats;

  /** The length of the selected range in ms, or time when no range is set. */
  public long getDuration() {
    return end > start ? end - start : time;
  }
}
