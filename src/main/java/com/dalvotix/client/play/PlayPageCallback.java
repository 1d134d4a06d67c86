package com.dalvotix.client.play;

import com.dalvotix.client.model.Song;

/**
 * What the pages of the older player screen (NewPlayActivity) ask of the screen: open the
 * feedback page for the playing song, or download a song.
 */
public interface PlayPageCallback {

    void showFeedback();

    void downloadSong(Song song);
}
