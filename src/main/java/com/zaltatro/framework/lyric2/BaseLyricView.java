package com.zaltatro.framework.lyric2;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The lyric view of the older lyric package: the lyric drawing, syncing and touch sliding of
 * {@link com.zaltatro.framework.lyric3.EventLyricView}, with the listener types its sliding
 * subclasses report through.
 */
public class BaseLyricView extends com.zaltatro.framework.lyric3.EventLyricView {

  /** Lets a sliding listener seek the player to the line the user picked. */
  public interface OnClickSeekToListener {
  }

  /** Told how a user's slide over the lyric goes. */
  public interface OnNewLyricSlidingListener {
    void onSlidingStart();

    /** The slide moved; time is the lyric time (ms) now under the center line. */
    void onSlidingMove(long time);

    /** The slide ended at the lyric time (ms) under the center line. */
    void onSlidingStop(long time);

    /** The slide was left alone long enough that the lyric goes back to the play position. */
    void scrollTimeOut();

    /** The user can now seek to the line under the slide through this listener. */
    void onClickSeekToListener(OnClickSeekToListener listener);

    /** The lyric rolled back to the play position by itself. */
    void onAutoRollBack();
  }

  public BaseLyricView(Context context) {
    super(context);
  }

  public BaseLyricView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BaseLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
