/*
 * Callback told when a song starts playing, with a source code that is one of the three constants
 * here.
 */
package com.zaltatro.android.player;

public abstract interface IOnSongPlayListener
{
  public static final int PLAY_BUFFERED_SONG = 524290;
  public static final int PLAY_DOWNLOAD_SONG = 524289;
  public static final int PLAY_NET_SONG = 524292;

  void onSongPlay(int source, com.dalvotix.client.model.Song song);
    
}
