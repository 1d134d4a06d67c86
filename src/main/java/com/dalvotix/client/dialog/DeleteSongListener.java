package com.dalvotix.client.dialog;

import android.view.View;

import com.zaltatro.android.player.KGDBMusicOperation;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.dalvotix.client.model.Song;

/**
 * OK button of PlayMoreDialog's "delete this song" confirmation: takes the song out of the
 * stored play list and the player's queue (stopping it first when it is playing) and out of the
 * dialog's list.
 */
class DeleteSongListener implements View.OnClickListener {

    private final PlayMoreDialog dialog;
    private final int position;
    private final Song song;

    DeleteSongListener(PlayMoreDialog dialog, int position, Song song) {
        this.dialog = dialog;
        this.position = position;
        this.song = song;
    }

    @Override
    public void onClick(View v) {
        dialog.confirmDialog.dismiss();
        KGDBMusicOperation.deletePlayList(dialog.getContext(), song.getKey());
        Song playing = PlaybackServiceUtil.getPlayerSong();
        if (playing != null && playing.equals(song)) {
            PlaybackServiceUtil.stop();
        }
        PlaybackServiceUtil.removeSong(song, true);
        if (position >= 0 && position < dialog.songs.size() && dialog.songs.get(position) == song) {
            dialog.songs.remove(position);
        } else {
            dialog.songs.remove(song);
        }
        dialog.adapter.notifyDataSetChanged();
        if (dialog.songs.isEmpty()) {
            dialog.showMessage(dialog.playHint);
        }
    }
}
