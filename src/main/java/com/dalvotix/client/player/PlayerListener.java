/*
 * A callback contract for player events: play-state and song changes, preparation and start,
 * progress and buffering, pause, reset, completion and errors, each sent through its own method.
 */
package com.dalvotix.client.player;

import android.media.MediaPlayer;

import com.dalvotix.client.model.Song;

/**
 * What the player reports to the screen registered through MyApplication.setPlayerListener.
 */
public interface PlayerListener {

    void onPlayStateChanged(boolean playing);

    void onSongChanged(Song song);

    void onSongPrepared(boolean playing, Song song, MediaPlayer mp);

    void onSongStarted(Song song);

    void onProgressUpdate(int position, int duration);

    void onBufferingUpdate(int percent);

    void onPlayerPaused();

    void onPlayerReset();

    void onSongCompleted(Song song);

    void onPlayerError();
}
