package com.dalvotix.client.player;

import com.dalvotix.client.model.Playlist;

/**
 * The older player: it plays the selected song of its play list and reports to one
 * PlayerListener. PlayerService owns it and shares it through MyApplication.
 */
public interface AudioPlayer {

    Playlist getPlaylist();

    void setPlaylist(Playlist playlist);

    void setPlayerListener(PlayerListener listener);

    /** Plays the list's selected song; a paused song resumes where it stopped. */
    void play();

    void pause();

    /** Selects the next song of the list (wrapping) and plays it. */
    void next();

    /** Selects the previous song of the list (wrapping) and plays it. */
    void previous();

    boolean isPlaying();

    boolean isPaused();

    /** True while a song is being prepared (loaded or buffered before it can start). */
    boolean isBuffering();

    /** How much of the song is loaded, 0 to 100; a local file is 100. */
    int getBufferPercent();

    /** Position in milliseconds. */
    void seekTo(int position);

    /** Stops and frees the player; it can not be used afterwards. */
    void release();
}
