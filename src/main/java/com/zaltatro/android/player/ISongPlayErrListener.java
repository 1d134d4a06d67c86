/*
 * Callback for playback failures. It receives one of the error codes listed here, together with
 * the song and the exception involved. The codes are unrelated distinct values, so handlers should
 * match them against the named constants.
 */
package com.zaltatro.android.player;

import com.dalvotix.client.model.Song;

public abstract interface ISongPlayErrListener
{
  public static final int AIDL_ERR = 589840;
  public static final int CREATE_FILE_ERROR = 10;
  public static final int FILE_NOT_FOUND = 14;
  public static final int GET_FILE_SIZE_ERROR = 11;
  public static final int NETWORK_ERROR = 13;
  public static final int NO_ENOUGH_SPACE = 589833;
  public static final int NO_NET_CON_ERR = 589831;
  public static final int NO_SD_CARD = 589832;
  public static final int PLAY_DECODE_ERR = 589827;
  public static final int PLAY_ON_BUFF_ERR = 589829;
  public static final int PLAY_ON_PLAY_ERR = 589826;
  public static final int PLAY_PREPARE_ERR = 589825;
  public static final int PLAY_START_BUFF_ERR = 589828;
  public static final int SERVICE_ERROR = 15;
  public static final int SERVICE_UN_BIND = 589841;
  public static final int TIMEOUT_ERROR = 12;
  
  /**
   * The name starts with an uppercase O, so implementations must spell it exactly like this to
   * override it.
   */
  public abstract void OnPlayerErr(int errorCode, Song song, Exception exception);
}
