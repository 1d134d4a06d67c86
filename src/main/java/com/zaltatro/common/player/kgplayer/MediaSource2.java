/*
 * Holds the state of one media source: a stream handle stored as a long, a file key, a file path
 * and an open flag. It can also forward seek positions to a registered listener; toString prints
 * the handle, key and path.
 */
package com.zaltatro.common.player.kgplayer;

public class MediaSource2
{
  private long streamPtr;
  private KGPlayer.OnSeekListener seekListener;
  private String fileKey;
  private String filePath;
  private boolean isOpen;

  /**
   * The handle starts at 0, the key empty and the flag false, while filePath stays null until set.
   */
  public MediaSource2()
  {
    this.streamPtr = 0L;
    this.fileKey = "";
    this.isOpen = false;
  }

  public long getStreamPtr() {
    return this.streamPtr;
  }

  public void setStreamPtr(long streamPtr) {
    this.streamPtr = streamPtr;
  }

  public String getFilePath() {
    return this.filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public void setSeekListener(KGPlayer.OnSeekListener seekListener) {
    this.seekListener = seekListener;
  }

  /**
   * Passes a null player because the source keeps no player reference, so a listener used here
   * must accept null; with no listener the call does nothing.
   */
  public void notifySeek(int paramInt) {
    if (this.seekListener != null)
      this.seekListener.onSeek(null, paramInt); 
  }

  public String getFileKey()
  {
    return this.fileKey;
  }

  public void setFileKey(String fileKey)
  {
    this.fileKey = fileKey;
  }

  public boolean isOpen()
  {
    return this.isOpen;
  }

  public void setOpen(boolean isOpen)
  {
    this.isOpen = isOpen;
  }

  public String toString()
  {
    return String.format("streamPtr=%s,fileKey=%s,filePath=%s", new Object[] { Long.valueOf(this.streamPtr), this.fileKey, this.filePath });
  }
}
