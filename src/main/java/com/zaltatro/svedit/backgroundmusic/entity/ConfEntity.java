package com.zaltatro.svedit.backgroundmusic.entity;

import java.io.Serializable;

/** The display settings of a background music: its cover and its video cover. */
public class ConfEntity implements Serializable {
  public String cover;
  public String video_cover;
}
