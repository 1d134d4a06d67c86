package com.zaltatro.android.player;

import android.content.Context;

import com.dalvotix.client.model.Song;
import com.zaltatro.common.player.PlayerController;

import java.util.ArrayList;

/**
 * The player as the pages ask for it: the common player ({@link PlayerController}, the one the
 * pages beside these calls play with). The network prompt's answers, stop, the collect notices
 * and the song detail fetch go to the older service through {@link PlaybackServiceUtil}, which
 * {@link #onInit} binds beside the common one for the pages that play through it.
 */
public class PlayerFacade {

  private PlayerFacade() {
  }

  /** Connects the common player's service and binds the older one. */
  public static void onInit(Context context) {
    PlayerController.connect(context);
    PlaybackServiceUtil.bindToService(context);
  }

  public static Song getCurrentSong() {
    return PlayerController.fetchCurrentSong();
  }

  /** The player's state code: 0 idle, 3 loading, 5 playing, 6 paused. */
  public static int getPlayMode() {
    return PlayerController.getPlayerState();
  }

  public static boolean isPlaying() {
    return PlayerController.isPlaying();
  }

  public static boolean isPaused() {
    return PlayerController.isPlayStatePaused();
  }

  public static void play(Song song) {
    PlayerController.playSong(song);
  }

  public static void playWithFlag(Song song, boolean isMyCollection) {
    PlayerController.playSong(song);
  }

  public static void playList(ArrayList songs, int position, boolean force) {
    PlayerController.playSongList(songs, position, force);
  }

  public static void addToQueue(Song song) {
    PlayerController.queueSong(song);
  }

  public static void playNext() {
    PlayerController.next();
  }

  public static void resume() {
    PlayerController.resume();
  }

  public static void stop() {
    PlaybackServiceUtil.stop();
  }

  /** Goes on playing the current song, also over a mobile network when asked. */
  public static void setRepeat(boolean repeat) {
    PlaybackServiceUtil.setRepeat(repeat);
  }

  /** Sends the player an action, e.g. "com.dalvotix.android.music.playback.init". */
  public static void setSource(String action) {
    PlaybackServiceUtil.sendAction(action);
  }

  /** The song's details changed: the player takes the new copy as its current song. */
  public static void onSongChanged(Song song) {
    PlayerController.notifySongChanged(song);
  }

  /** Tells the player the song was (un)collected. */
  public static void playSongWithOptions(Song song, boolean collected, boolean fromNotification) {
    PlaybackServiceUtil.noticeCollect(song, collected, fromNotification);
  }

  /** Tells the player the songs were (un)collected. */
  public static void onListChanged(ArrayList<Song> songs, boolean collected,
      boolean fromNotification) {
    PlaybackServiceUtil.noticeCollect(songs, collected, fromNotification);
  }

  /** Fetches the song's details from the server; blocks, call it off the main thread. */
  public static Song fetchSongDetail(String songId, String songType, Context context) {
    return PlaybackServiceUtil.getSongInfo(songId, songType, context);
  }
}
