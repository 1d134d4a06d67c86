package com.zaltatro.common.player.kgplayer;

import com.zaltatro.framework.component.debug.KGLog;

public abstract class KGPlayer
{
  protected String dataSourcePath;
  protected OnStartListener startListener;
  protected OnPreparedListener2 preparedListener;
  protected OnErrorListener2 errorListener;
  protected OnBufferingListener bufferingListener;
  protected OnCompletionListener2 completionListener;
  protected OnSeekListener seekListener;
  protected OnInfoListener2 infoListener;
  protected int currentPosition = 0;
  protected int duration = 0;
  protected boolean isPrepared = false;
  protected boolean isStarted = false;
  protected int bufferPercent = 0;
  public static int defaultMode = 1;
  public static int instanceCount = 0;
  
  public synchronized void setDataSource(String paramString)
  {
    KGLog.d(KGPlayer.class.getSimpleName(), "setDataSource:" + paramString);
    dataSourcePath = paramString;
  }
  
  /**
   * The long argument is ignored here; only the path is stored.
   */
  public synchronized void setDataSource(String paramString, long paramLong) {
    KGLog.d(KGPlayer.class.getSimpleName(), "setDataSource:" + paramString);
    dataSourcePath = paramString;
  }
  
  public synchronized void setDataSource(MediaSource2 paramMediaSource2) {
    setDataSource(paramMediaSource2, 0L);
  }
  
  /**
   * This only logs the source. dataSourcePath keeps its previous value, so isRemote() still
   * reflects the last string source.
   */
  public synchronized void setDataSource(MediaSource2 paramMediaSource2, long paramLong) {
    KGLog.d(KGPlayer.class.getSimpleName(), "setDataSource:" + paramMediaSource2);
  }
  
  public abstract void play();
  
  public boolean isRemote() {
    // A null path counts as remote. So does any path that does not start with "/", including
    // relative paths; only absolute file paths are local.
    return (this.dataSourcePath == null) || (!this.dataSourcePath.startsWith("/"));
  }
  
  public synchronized void setStarted() {
    isStarted = true;
  }
  
  public void clearStarted() {
    isStarted = false;
  }
  
  /**
   * stop() and release() both reduce to reset() here.
   */
  public void stop()
  {
    reset();
  }
  
  /**
   * Clears playback state only. Listeners and bufferPercent survive a reset.
   */
  public synchronized void reset() {
    duration = 0;
    dataSourcePath = null;
    currentPosition = 0;
    isPrepared = false;
    isStarted = false;
  }
  
  public synchronized void release() {
    reset();
  }
  
  public boolean isPrepared() {
    return isPrepared;
  }
  
  public int getDuration() {
    return duration;
  }
  
  public void setDuration(int paramInt)
  {
    // Zero or negative values are ignored, so a known duration is never overwritten by an unknown
    // one.
    if (paramInt > 0)
      duration = paramInt;
  }
  
  public abstract void seekTo(int paramInt);
  
  public boolean isStarted() {
    return isStarted;
  }
  
  protected abstract void onRenderStart();
  
  protected abstract void onStop();
  
  public void setPreparedListener(OnPreparedListener2 paramOnPreparedListener2)
  {
    preparedListener = paramOnPreparedListener2;
  }
  
  public void setErrorListener(OnErrorListener2 paramOnErrorListener2) {
    errorListener = paramOnErrorListener2;
  }
  
  public void setStartListener(OnStartListener paramOnStartListener) {
    startListener = paramOnStartListener;
  }
  
  public void setBufferingListener(OnBufferingListener paramOnBufferingListener) {
    bufferingListener = paramOnBufferingListener;
  }
  
  public void setCompletionListener(OnCompletionListener2 paramOnCompletionListener2) {
    completionListener = paramOnCompletionListener2;
  }
  
  public void setSeekListener(OnSeekListener paramOnSeekListener) {
    seekListener = paramOnSeekListener;
  }
  
  public void setInfoListener(OnInfoListener2 paramOnInfoListener2) {
    infoListener = paramOnInfoListener2;
  }
  
  public void setListeners(PlayerCallbacks paramPlayerCallbacks) {
    setPreparedListener(paramPlayerCallbacks);
    setErrorListener(paramPlayerCallbacks);
    setBufferingListener(paramPlayerCallbacks);
    setStartListener(paramPlayerCallbacks);
    setCompletionListener(paramPlayerCallbacks);
    setSeekListener(paramPlayerCallbacks);
    // Every listener slot is replaced. A plain PlayerCallbacks clears any info listener set
    // earlier; pass a FullPlayerListener to keep info events.
    if ((paramPlayerCallbacks instanceof OnInfoListener2))
      setInfoListener((OnInfoListener2)paramPlayerCallbacks);
    else
      setInfoListener(null);
  }
  
  public abstract void prepare();
  
  public abstract boolean isPlaying();
  
  public abstract boolean isBuffering();
  
  public abstract int getBufferPercent();
  
  public abstract void setVolume(float paramFloat);
  
  public abstract int getCurrentPosition();
  
  public abstract boolean isLooping();
  
  public abstract void setBufferSize(int paramInt);
  
  /**
   * This is a native method. Calling it before its library is loaded throws UnsatisfiedLinkError.
   */
  public native void setUnicomProxy(String paramString);
  
  public abstract int getTrackCount();
  
  public static abstract interface OnInfoListener2
  {
    public abstract void onInfo(KGPlayer paramKGPlayer, int paramInt1, int paramInt2);
  }
  
  public static abstract interface OnErrorListener2
  {
    public abstract void onError(KGPlayer paramKGPlayer, int paramInt1, int paramInt2);
  }
  
  public static abstract interface OnSeekListener
  {
    public abstract void onSeek(KGPlayer paramKGPlayer, int paramInt);
  }
  
  public static abstract interface OnCompletionListener2
  {
    public abstract void onCompletion(KGPlayer paramKGPlayer);
  }
  
  public static abstract interface OnBufferingListener
  {
    public abstract void onBuffering(KGPlayer paramKGPlayer, int paramInt1, int paramInt2);
  }
  
  public static abstract interface OnStartListener
  {
    public abstract void onStart(KGPlayer paramKGPlayer);
  }
  
  public static abstract interface OnPreparedListener2
  {
    public abstract void onPrepared(KGPlayer paramKGPlayer);
  }
  
  /**
   * Implementing this makes setListeners() install the info listener as well.
   */
  public static abstract interface FullPlayerListener extends KGPlayer.PlayerCallbacks, KGPlayer.OnInfoListener2
  {
    public abstract void onVideoSizeChanged(KGPlayer paramKGPlayer, int paramInt1, int paramInt2);
  }
  
  public static abstract interface PlayerCallbacks extends KGPlayer.OnSeekListener, KGPlayer.OnPreparedListener2, KGPlayer.OnErrorListener2, KGPlayer.OnBufferingListener, KGPlayer.OnStartListener, KGPlayer.OnCompletionListener2
  {
  }
}
