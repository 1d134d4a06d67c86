package com.zaltatro.framework.lyric;

import android.view.View;

import com.zaltatro.framework.lyric.loader.KrcLoader;
import com.zaltatro.framework.lyric.loader.LrcLoader;
import com.zaltatro.framework.lyric3.BaseLyricView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the lyric being shown and the views that show it: a loaded or set lyric goes to every
 * registered view, and the play time is passed on to them to follow. {@link #getInstance()} is
 * the app's shared manager; {@link #newInstance()} makes a separate one (e.g. for an editor).
 */
public class LyricManager {

  private static volatile LyricManager instance;

  private final CopyOnWriteArrayList<View> views = new CopyOnWriteArrayList<>();
  private LyricData lyricData;

  public static LyricManager getInstance() {
    if (instance == null) {
      synchronized (LyricManager.class) {
        if (instance == null) {
          instance = new LyricManager();
        }
      }
    }
    return instance;
  }

  public static LyricManager newInstance() {
    return new LyricManager();
  }

  /**
   * Registers the view (once) and gives it the current lyric, if any. A view receives the lyric
   * when it is an {@link ILyricView} and follows the play time when it is a {@link BaseLyricView}
   * (of lyric3 or lyric4).
   */
  public void addLyricView(View view) {
    if (view == null) {
      return;
    }
    views.addIfAbsent(view);
    if (lyricData != null && view instanceof ILyricView) {
      ((ILyricView) view).setLyricData(lyricData);
    }
  }

  public void removeLyricView(View view) {
    views.remove(view);
  }

  public void clearAllViews() {
    views.clear();
  }

  /** Reads the lyric file (a .krc file as such, any other as .lrc) and shows it when it loads. */
  public LyricInfo loadLyric(String path) {
    LyricInfo info = path != null && path.toLowerCase().endsWith(".krc")
        ? new KrcLoader().load(path) : new LrcLoader().load(path);
    if (info != null && !info.hasError && info.lyricData != null) {
      setLyricData(info.lyricData);
    }
    return info;
  }

  public LyricData getLyricData() {
    return lyricData;
  }

  public void setLyricData(LyricData lyricData) {
    this.lyricData = lyricData;
    for (View view : views) {
      if (view instanceof ILyricView) {
        ((ILyricView) view).setLyricData(lyricData);
      }
    }
  }

  /** Moves every view to the play time (ms). */
  public void syncLyric(long time) {
    for (View view : views) {
      syncLyric(view, time);
    }
  }

  /** Moves one view to the play time (ms). */
  public void syncLyric(View view, long time) {
    if (view instanceof BaseLyricView) {
      ((BaseLyricView) view).syncLyric2(time);
    } else if (view instanceof com.zaltatro.framework.lyric4.BaseLyricView) {
      ((com.zaltatro.framework.lyric4.BaseLyricView) view).syncLyric2(time);
    }
  }

  /** Redraws every view. */
  public void refreshAll() {
    for (View view : views) {
      if (view instanceof BaseLyricView) {
        ((BaseLyricView) view).refresh();
      }
    }
  }

  /** Forgets the lyric and releases and forgets the views. */
  public void release() {
    lyricData = null;
    for (View view : views) {
      if (view instanceof ILyricView) {
        ((ILyricView) view).release();
      }
    }
    views.clear();
  }
}
