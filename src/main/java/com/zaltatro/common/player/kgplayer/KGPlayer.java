/*
 * Base class for players: it stores the data source path, the listener references, the prepared
 * and started flags and the duration, and leaves the playback, seeking, volume and query methods
 * to subclasses. setListeners registers one callbacks object in every listener role. reset clears
 * the playback state, and stop and release both route to it.
 */
package com.zaltatro.common.player.kgplayer;

import com.zaltatro.framework.component.debug.KGLog;

public abstract class KGPlayer
{
  /**
   * Set by the String overloads of setDataSource and cleared by reset; isRemote decides from it.
   */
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
  
  public synchronized void setDataSource(String path)
  {
    KGLog.d(KGPlayer.class.getSimpleName(), "setDataSource:" + path);
    dataSourcePath = path;
  }
  
  public synchronized void setDataSource(String path, long paramLong) {
    KGLog.d(KGPlayer.class.getSimpleName(), "setDataSource:" + path);
    dataSourcePath = path;
  }
  
  public synchronized void setDataSource(MediaSource2 source) {
    setDataSource(source, 0L);
  }
  
  /**
   * Only logs the source; dataSourcePath keeps its previous value, so isRemote still reflects the
   * last path set.
   */
  public synchronized void setDataSource(MediaSource2 source, long paramLong) {
    KGLog.d(KGPlayer.class.getSimpleName(), "setDataSource:" + source);
  }
  
  public abstract void play();
  
  public boolean isRemote() {
    // A null path or one not starting with "/" counts as remote; an absolute file path counts as
    // local, a relative path or URL as remote.
    return (this.dataSourcePath == null) || (!this.dataSourcePath.startsWith("/"));
  }
  
  public synchronized void setStarted() {
    isStarted = true;
  }
  
  public void clearStarted() {
    isStarted = false;
  }
  
  public void stop()
  {
    reset();
  }
  
  /**
   * Clears path, position, duration and both flags, but keeps bufferPercent and every registered
   * listener.
   */
  public synchronized void reset() {
    duration = 0;
    dataSourcePath = null;
    currentPosition = 0;
    isPrepared = false;
    isStarted = false;
  }
  
  /**
   * Does exactly what reset does; listeners remain registered afterwards.
   */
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
    // Zero and negative values are ignored, so once set the duration returns to 0 only through
    // reset.
    if (paramInt > 0)
      duration = paramInt;
  }
  
  public abstract void seekTo(int position);
  
  public boolean isStarted() {
    return isStarted;
  }
  
  protected abstract void onRenderStart();
  
  protected abstract void onStop();
  
  public void setPreparedListener(OnPreparedListener2 listener)
  {
    preparedListener = listener;
  }
  
  public void setErrorListener(OnErrorListener2 listener) {
    errorListener = listener;
  }
  
  public void setStartListener(OnStartListener listener) {
    startListener = listener;
  }
  
  public void setBufferingListener(OnBufferingListener listener) {
    bufferingListener = listener;
  }
  
  public void setCompletionListener(OnCompletionListener2 listener) {
    completionListener = listener;
  }
  
  public void setSeekListener(OnSeekListener listener) {
    seekListener = listener;
  }
  
  public void setInfoListener(OnInfoListener2 listener) {
    infoListener = listener;
  }
  
  /**
   * Fills all six listener roles with the same object; the info role is cleared when the object is
   * not an OnInfoListener2, and passing null clears every listener.
   */
  public void setListeners(PlayerCallbacks callbacks) {
    setPreparedListener(callbacks);
    setErrorListener(callbacks);
    setBufferingListener(callbacks);
    setStartListener(callbacks);
    setCompletionListener(callbacks);
    setSeekListener(callbacks);
    if ((callbacks instanceof OnInfoListener2))
      setInfoListener((OnInfoListener2)callbacks);
    else
      setInfoListener(null);
  }
  
  public abstract void prepare();
  
  public abstract boolean isPlaying();
  
  public abstract boolean isBuffering();
  
  public abstract int getBufferPercent();
  
  public abstract void setVolume(float volume);
  
  public abstract int getCurrentPosition();
  
  public abstract boolean isLooping();
  
  public abstract void setBufferSize(int paramInt);
  
  /**
   * Declared native, so the body comes from a loaded native library and a call without one throws
   * UnsatisfiedLinkError.
   */
  public native void setUnicomProxy(String paramString);
  
  public abstract int getTrackCount();
  
  public static abstract interface OnInfoListener2
  {
    public abstract void onInfo(KGPlayer player, int paramInt1, int paramInt2);
  }
  
  public static abstract interface OnErrorListener2
  {
    public abstract void onError(KGPlayer player, int paramInt1, int paramInt2);
  }
  
  public static abstract interface OnSeekListener
  {
    public abstract void onSeek(KGPlayer player, int paramInt);
  }
  
  public static abstract interface OnCompletionListener2
  {
    public abstract void onCompletion(KGPlayer player);
  }
  
  public static abstract interface OnBufferingListener
  {
    public abstract void onBuffering(KGPlayer player, int paramInt1, int paramInt2);
  }
  
  public static abstract interface OnStartListener
  {
    public abstract void onStart(KGPlayer player);
  }
  
  public static abstract interface OnPreparedListener2
  {
    public abstract void onPrepared(KGPlayer player);
  }
  
  /**
   * Because it also extends OnInfoListener2, passing one to setListeners fills the info role as
   * well.
   */
  public static abstract interface FullPlayerListener extends KGPlayer.PlayerCallbacks, KGPlayer.OnInfoListener2
  {
    public abstract void onVideoSizeChanged(KGPlayer player, int paramInt1, int paramInt2);
  }
  
  /**
   * Combines the six listener roles so setListeners can take one object for all of them.
   */
  public static abstract interface PlayerCallbacks extends KGPlayer.OnSeekListener, KGPlayer.OnPreparedListener2, KGPlayer.OnErrorListener2, KGPlayer.OnBufferingListener, KGPlayer.OnStartListener, KGPlayer.OnCompletionListener2
  {
  }
}
