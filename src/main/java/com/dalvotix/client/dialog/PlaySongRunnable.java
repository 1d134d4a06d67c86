/*
 * Runs with a row index into PlayMoreDialog's songs. If that row's song is already the player's
 * song it pauses or resumes it; otherwise it starts the song. The adapter is then refreshed so the
 * rows show the new play state.
 */
package com.dalvotix.client.dialog;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.dalvotix.client.model.Song;

/**
 * Plays the song at a row of PlayMoreDialog. The song that is already playing pauses or
 * resumes instead of starting over.
 */
class PlaySongRunnable implements Runnable {

    private final PlayMoreDialog dialog;
    private final int position;

    PlaySongRunnable(PlayMoreDialog dialog, int position) {
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void run() {
        // An index outside the list, for example after rows were removed, does nothing and skips
        // the refresh.
        if (position < 0 || position >= dialog.songs.size()) {
            return;
        }
        Song song = dialog.songs.get(position);
        Song playing = PlaybackServiceUtil.getPlayerSong();
        if (playing != null && playing.equals(song)) {
            if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause();
            } else if (PlaybackServiceUtil.isPauseing()) {
                PlaybackServiceUtil.play();
            } else {
                // The same song that is neither playing nor paused is started again from the
                // beginning.
                PlaybackServiceUtil.playMusic(song, false);
            }
        } else {
            PlaybackServiceUtil.playMusic(song, false);
        }
        dialog.adapter.refresh();
    }
}
