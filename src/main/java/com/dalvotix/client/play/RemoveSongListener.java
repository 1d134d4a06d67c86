package com.dalvotix.client.play;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Playlist;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.widget.ConfirmDialog;

/**
 * "确定" of PlayActivity's "delete this song?" prompt (long press on a row): the song leaves the
 * shared play list and the screen's copy.
 */
class RemoveSongListener implements ConfirmDialog.RightClickListener {

    private final PlayActivity activity;
    private final int index;
    private final Song song;

    RemoveSongListener(PlayActivity activity, int index, Song song) {
        this.activity = activity;
        this.index = index;
        this.song = song;
    }

    @Override
    public void rightClick() {
        Playlist playlist = MyApplication.getInstance().getPlaylist();
        if (playlist != null) {
            playlist.remove(song, false);
        }
        if (index >= 0 && index < activity.playlist.size() && activity.playlist.get(index) == song) {
            activity.playlist.remove(index);
        } else {
            activity.playlist.remove(song);
        }
        activity.adapter.notifyDataSetChanged();
        activity.refreshPlaylistState();
    }
}
