/*
 * Ramps a KGPlayer's volume between 0 and maxVolume in 0.1 steps on the looper passed to the
 * constructor. fadeTo records the direction and optional callback under the locks, calls
 * onFadeStart at once and, if no fade is running, posts the first step message. Each step reads
 * the shared direction and callback and moves currentVolume one step, or straight to the target
 * when the tick is very late. It applies the new volume to the player and reposts itself until 0
 * or maxVolume is reached, then calls onFadeEnd.
 */
package com.zaltatro.common.player.kgplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import com.zaltatro.framework.component.debug.KGLog;

public class FadeVolumeController
{
  private static String TAG = "MediaFadeInAndOut";
  /**
   * 1 fades up toward maxVolume; any other value fades down to 0.
   */
  private int fadeType = 1;
  private float currentVolume = 0.0F;
  private float volumeStep = 0.0F;
  private float maxVolume = 0.0F;
  /**
   * Delay between steps, one tenth of the fade duration, so ten 0.1 steps cover a full 0 to 1 ramp
   * in about that duration.
   */
  private int fadeIntervalMs = 0;
  private KGPlayer player = null;

  private FadeCallback pendingCallback = null;

  /**
   * Empty arrays used only as monitors: callbackLock guards fadeType and pendingCallback, and
   * handlerLock makes fadeTo and a step exclusive.
   */
  private byte[] callbackLock = new byte[0];
  private byte[] handlerLock = new byte[0];
  /**
   * True while a step message is pending; fadeTo posts a new message only when it is false, so
   * repeated calls never start a second loop.
   */
  private boolean fadeRunning = false;
  /**
   * Time the last step was posted, used to detect a tick that arrives late.
   */
  private long startTime = 0L;
  private FadeHandler handler = null;
  private Context context;

  public FadeVolumeController(Context context, Looper looper, KGPlayer player)
  {
    this.handler = new FadeHandler(looper);
    this.context = context;

    this.player = player;
    resetMaxVolume();
    this.volumeStep = 0.1F;
    setFadeDuration(500);
    // Starts at full volume, so a fade-up requested first finishes on its first tick.
    this.currentVolume = maxVolume;
  }

  private void resetMaxVolume()
  {
    this.maxVolume = 1.0F;
   
  }

  public void fadeTo(int fadeType) {
    fadeTo(fadeType, null);
  }

  public void setFadeDuration(int durationMs)
  {
    // Integer division: 500 gives 50 ms per step, and any duration below 10 gives 0, so steps are
    // posted with no delay.
    this.fadeIntervalMs = (durationMs / 10);
  }

  public void fadeTo(int fadeType, FadeCallback callback)
  {
    synchronized (this.handlerLock)
    {
      // While a fade is running only the direction and callback change and the queued step picks
      // them up; a callback replaced this way never receives onFadeEnd.
      setFadeType(fadeType, callback);
      if (callback != null) {
        callback.onFadeStart();
      }
    }
    if (!this.fadeRunning) {
      this.startTime = SystemClock.uptimeMillis();
      this.fadeRunning = true;
      this.handler.sendEmptyMessageDelayed(1, this.fadeIntervalMs);
    }
  }

  public void setFadeType(int fadeType, FadeCallback callback)
  {
    synchronized (this.callbackLock) {
      this.fadeType = fadeType;
      this.pendingCallback = callback;
      return;
    }
  }

  public static  interface FadeCallback
  {
    public abstract void onFadeStart();

    public abstract void onFadeEnd();
  }

  private class FadeHandler extends Handler
  {
    public FadeHandler(Looper looper)
    {
      super(looper);
    }

    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case 1:
        // Changes the priority of the looper thread running this handler, and it stays changed
        // after the message.
        Process.setThreadPriority(-19);
        FadeVolumeController.FadeCallback callback = null;
        int i = 0;
        synchronized (FadeVolumeController.this.handlerLock)
        {
          synchronized (FadeVolumeController.this.callbackLock) {
            i = FadeVolumeController.this.fadeType;
            callback = FadeVolumeController.this.pendingCallback;
          }
          // Milliseconds since the previous step was posted; with a 50 ms interval a gap of 250 ms
          // or more takes the jump below.
          int j = (int)(SystemClock.uptimeMillis() - FadeVolumeController.this.startTime);
          KGLog.i(TAG, "FADE 用时 timeInterval = " + j);
          // A step that arrives far too late jumps straight to the target volume
          if (j >= FadeVolumeController.this.fadeIntervalMs * 5) {
            if (i == 1)
              FadeVolumeController.this.currentVolume = FadeVolumeController.this.maxVolume;
            else {
              FadeVolumeController.this.currentVolume = 0.0F;
            }

          }
          else if (i == 1)
            FadeVolumeController.this.currentVolume += FadeVolumeController.this.volumeStep;
          else {
            FadeVolumeController.this.currentVolume -= FadeVolumeController.this.volumeStep;
          }

        }

        // Clamping makes an overshoot, such as 1.0 plus 0.1 on a fade-up that starts at full
        // volume, end exactly at maxVolume.
        if (FadeVolumeController.this.currentVolume <= 0.0F)
          FadeVolumeController.this.currentVolume = 0.0F;
        else if (FadeVolumeController.this.currentVolume >= FadeVolumeController.this.maxVolume)
          FadeVolumeController.this.currentVolume = FadeVolumeController.this.maxVolume;
       
        // Reaching either end finishes the fade whatever the direction was, and the final volume
        // is still applied.
        if ((FadeVolumeController.this.currentVolume <= 0.0F) || (FadeVolumeController.this.currentVolume >= FadeVolumeController.this.maxVolume)) {
          FadeVolumeController.this.fadeRunning = false;
          if (FadeVolumeController.this.player != null) {
            FadeVolumeController.this.player.setVolume(FadeVolumeController.this.currentVolume);
          }

          if (callback != null) {
            // Cleared before onFadeEnd runs, so a callback set by a fadeTo made inside onFadeEnd
            // is not wiped.
            synchronized (FadeVolumeController.this.callbackLock) {
              FadeVolumeController.this.pendingCallback = null;
            }
            callback.onFadeEnd();
            KGLog.i(TAG, "onFadeEnd");
          }
        } else {
          if (FadeVolumeController.this.player != null) {
            FadeVolumeController.this.player.setVolume(FadeVolumeController.this.currentVolume);
            KGLog.d(TAG, String.format("mCurrentVolume = %s", new Object[] { Float.valueOf(FadeVolumeController.this.currentVolume) }));
          }
          // Reset so the next lateness check measures only the coming interval.
          FadeVolumeController.this.startTime = SystemClock.uptimeMillis();
          sendEmptyMessageDelayed(1, FadeVolumeController.this.fadeIntervalMs);
        }
        break;
      }
    }
  }
}
