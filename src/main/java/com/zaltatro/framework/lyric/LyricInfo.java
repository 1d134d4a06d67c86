package com.zaltatro.framework.lyric;

/** What a lyric loader gives back: the lyric, or why it could not be read. */
public class LyricInfo {
  /** The parsed lyric; null when loading failed. */
  public LyricData lyricData;
  /** Size in bytes of the lyric that was read. */
  public long lyricSize;
  public boolean hasError;
  /** Why loading failed. */
  public String errorInfo;
  /** The line that could not be parsed, and its number (from 1; -1 when none). */
  public String errorLine;
  public int errorLineNum = -1;
}
