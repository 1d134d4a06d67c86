package com.zaltatro.android.player;

import android.content.Context;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;

/**
 * The player as the pages ask for it: each call goes to the player service through
 * {@link PlaybackServiceUtil}.
 */
public class PlayerFacade {

  private PlayerFacade() {
  }

  /** Starts and binds the player service. */
  public static void onInit(Context context) {
    PlaybackServiceUtil.bindToService(context);
  }

  public static Song getCurrentSong() {
    return PlaybackServiceUtil.getPlayerSong();
  }

  /** The player's state code (as {@link PlaybackServiceUtil#getState()}). */
  public static int getPlayMode() {
    return PlaybackServiceUtil.getState();
  }

  public static boolean isPlaying() {
    return PlaybackServiceUtil.isPlaying();
  }

  public static boolean isPaused() {
    return PlaybackServiceUtil.isPauseing();
  }

  public static void play(Song song) {
    PlaybackServiceUtil.playMusic(song);
  }

  public static void playWithFlag(Song song, boolean isMyCollection) {
    PlaybackServiceUtil.playMusic(song, isMyCollection);
  }

  public static void playList(ArrayList songs, int position, boolean force) {
    PlaybackServiceUtil.playAllMusic(songs, position, force);
  }

  public static void addToQueue(Song song) {
    PlaybackServiceUtil.startInfoSongToPlayer(song);
  }

  public static void playNext() {
    PlaybackServiceUtil.next();
  }

  public static void resume() {
    PlaybackServiceUtil.play();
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
    PlaybackServiceUtil.setPlaySong(song);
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
