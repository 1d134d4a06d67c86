/*
 * Wraps one Android MediaPlayer, created with the controller, and mirrors its state machine in an
 * int status so that most calls made in the wrong state return early instead of reaching the
 * player. The constructor hooks the player's callbacks once. Each callback updates status first
 * and then forwards to whichever controller listener is set at that moment, so listeners can be
 * set or swapped at any time. A normal run is setDataSource, prepareAsync, then start once the
 * prepared listener fires. Fade-in steps run on a main-looper handler that release() clears.
 */
package com.zaltatro.common.player.kugouplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * The app's media player: plays a file or stream through Android's {@link MediaPlayer} and tells
 * its listeners, each given this controller. {@link #getStatus()} follows the player: idle,
 * initialized, preparing, prepared, started, paused, stopped, completed, or error.
 */
public class PlayController {

  public static final int STATUS_ERROR = -1;
  public static final int STATUS_IDLE = 0;
  public static final int STATUS_INITIALIZED = 1;
  public static final int STATUS_PREPARING = 2;
  /**
   * The values are ordered so that the test status >= STATUS_PREPARED in getDuration and
   * getCurrentPosition admits prepared, started, paused, stopped and completed. Error (-1), idle,
   * initialized and preparing fall below it and read as 0.
   */
  public static final int STATUS_PREPARED = 3;
  public static final int STATUS_STARTED = 4;
  public static final int STATUS_PAUSED = 5;
  public static final int STATUS_STOPPED = 6;
  public static final int STATUS_COMPLETED = 7;

  /**
   * The volume climbs linearly from 0 to 1 over 800 ms and is recomputed every 40 ms, which takes
   * about 20 steps.
   */
  private static final long FADE_IN_MS = 800;
  private static final long FADE_STEP_MS = 40;

  public interface OnPreparedListener {
    void onPrepared(PlayController controller);
  }

  public interface OnCompletionListener {
    void onCompletion(PlayController controller);
  }

  public interface OnErrorListener {
    void onError(PlayController controller, int what, int extra);
  }

  public interface OnInfoListener {
    void onInfo(PlayController controller, int what, int extra);
  }

  public interface OnSeekCompleteListener {
    void onSeekComplete(PlayController controller);
  }

  /** Told when the first video frame has been drawn. */
  public interface OnFirstFrameRenderListener {
    void onRendered(PlayController controller);
  }

  /** Told whether a recording started. */
  public interface OnStartRecordListener {
    void onResult(boolean success);
  }

  /**
   * Fade steps are posted to this main-looper handler, so they run on the main thread.
   */
  private final MediaPlayer player = new MediaPlayer();
  private final Handler handler = new Handler(Looper.getMainLooper());
  private int status = STATUS_IDLE;
  /**
   * The position in ms to seek to after prepare. The prepared callback seeks only when it is
   * greater than 0, so 0 or a negative value plays from the start.
   */
  private int startPosition;
  private boolean fadeIn;

  private OnPreparedListener preparedListener;
  private OnCompletionListener completionListener;
  private OnErrorListener errorListener;
  private OnInfoListener infoListener;
  private OnSeekCompleteListener seekCompleteListener;
  private OnFirstFrameRenderListener firstFrameRenderListener;

  private PlayController() {
    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        // Status is set before the seek and before the listener, so a listener that calls start()
        // from onPrepared passes start's state check.
        status = STATUS_PREPARED;
        if (startPosition > 0) {
          mp.seekTo(startPosition);
        }
        if (preparedListener != null) {
          preparedListener.onPrepared(PlayController.this);
        }
      }
    });
    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        status = STATUS_COMPLETED;
        if (completionListener != null) {
          completionListener.onCompletion(PlayController.this);
        }
      }
    });
    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        // The error state blocks start, pause, stop and seekTo until setDataSource resets the
        // player.
        status = STATUS_ERROR;
        if (errorListener != null) {
          errorListener.onError(PlayController.this, what, extra);
        }
        // Returning true tells MediaPlayer the error was handled, so it does not also call the
        // completion listener.
        return true;
      }
    });
    player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
      @Override
      public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The first-frame listener is fed from the info stream, and the same event still reaches
        // the general info listener.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && firstFrameRenderListener != null) {
          firstFrameRenderListener.onRendered(PlayController.this);
        }
        if (infoListener != null) {
          infoListener.onInfo(PlayController.this, what, extra);
        }
        return false;
      }
    });
    player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
      @Override
      public void onSeekComplete(MediaPlayer mp) {
        if (seekCompleteListener != null) {
          seekCompleteListener.onSeekComplete(PlayController.this);
        }
      }
    });
  }

  public static PlayController create() {
    return new PlayController();
  }

  public static PlayController create(Context context) {
    return new PlayController();
  }

  public int getStatus() {
    return status;
  }

  public void setDataSource(String path) {
    setDataSource(path, 0);
  }

  /** The source, played from {@code startMs} once prepared. */
  public void setDataSource(String path, int startMs) {
    // The start position is stored even when setting the source fails.
    startPosition = startMs;
    try {
      // reset() returns the player to idle from any state, so a new source can be set
      // mid-playback.
      player.reset();
      player.setDataSource(path);
      status = STATUS_INITIALIZED;
    } catch (IOException | RuntimeException e) {
      // A failure is reported synchronously, as MEDIA_ERROR_UNKNOWN with extra 0.
      status = STATUS_ERROR;
      if (errorListener != null) {
        errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
      }
    }
  }

  /** Start playing with the volume rising from silence. */
  public void setFadeIn(boolean fadeIn) {
    this.fadeIn = fadeIn;
  }

  /** Timeout, in seconds, for network streams; Android's player applies its own. */
  public void setRTMPTimeout(int seconds) {
  }

  public void prepareAsync() {
    // Preparing is allowed only from initialized or stopped. A second call while preparing is
    // ignored.
    if (status != STATUS_INITIALIZED && status != STATUS_STOPPED) {
      return;
    }
    status = STATUS_PREPARING;
    player.prepareAsync();
  }

  public void start() {
    // Start is allowed from prepared, paused and completed; from completed, MediaPlayer plays
    // again from the beginning.
    if (status != STATUS_PREPARED && status != STATUS_PAUSED && status != STATUS_COMPLETED) {
      return;
    }
    // The fade mutes the volume before player.start(), so playback never begins at full volume.
    if (fadeIn) {
      startFadeIn();
    }
    player.start();
    status = STATUS_STARTED;
  }

  public void pause() {
    if (status == STATUS_STARTED) {
      player.pause();
      status = STATUS_PAUSED;
    }
  }

  public void stop() {
    // After a stop, start is rejected until prepareAsync completes again.
    if (status == STATUS_PREPARED || status == STATUS_STARTED || status == STATUS_PAUSED
        || status == STATUS_COMPLETED) {
      player.stop();
      status = STATUS_STOPPED;
    }
  }

  public void release() {
    // Pending fade steps are removed before release, so none calls setVolume on the released
    // player.
    handler.removeCallbacksAndMessages(null);
    player.release();
    status = STATUS_IDLE;
  }

  public void seekTo(int positionMs) {
    // Allowed only in states where the player has a prepared source. Completion is reported
    // through the seek-complete listener.
    if (status == STATUS_PREPARED || status == STATUS_STARTED || status == STATUS_PAUSED
        || status == STATUS_COMPLETED) {
      player.seekTo(positionMs);
    }
  }

  /** Length in ms, 0 before the source is prepared. */
  public int getDuration() {
    return status >= STATUS_PREPARED ? player.getDuration() : 0;
  }

  /** Position in ms. */
  public int getCurrentPosition() {
    return status >= STATUS_PREPARED ? player.getCurrentPosition() : 0;
  }

  public void setOnPreparedListener(OnPreparedListener listener) {
    preparedListener = listener;
  }

  public void setOnCompletionListener(OnCompletionListener listener) {
    completionListener = listener;
  }

  public void setOnErrorListener(OnErrorListener listener) {
    errorListener = listener;
  }

  public void setOnInfoListener(OnInfoListener listener) {
    infoListener = listener;
  }

  public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    seekCompleteListener = listener;
  }

  public void setOnFirstFrameRenderListener(OnFirstFrameRenderListener listener) {
    firstFrameRenderListener = listener;
  }

  /**
   * Cancels any earlier fade, mutes the volume, and then ramps it on the handler from the time
   * this is called.
   */
  private void startFadeIn() {
    handler.removeCallbacksAndMessages(null);
    player.setVolume(0f, 0f);
    final long begin = System.currentTimeMillis();
    handler.post(new Runnable() {
      @Override
      public void run() {
        // The ramp stops once playback leaves started (for example after pause). The volume stays
        // where it was, and the next start() restarts the fade from 0.
        if (status != STATUS_STARTED && status != STATUS_PREPARED) {
          return;
        }
        // For example, 400 ms after begin the volume is 400/800 = 0.5; at 800 ms or later it
        // clamps to 1 and stops reposting.
        float volume = Math.min(1f, (System.currentTimeMillis() - begin) / (float) FADE_IN_MS);
        player.setVolume(volume, volume);
        if (volume < 1f) {
          handler.postDelayed(this, FADE_STEP_MS);
        }
      }
    });
  }
}
