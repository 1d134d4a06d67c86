package com.dalvotix.client.play;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Playlist;
import com.dalvotix.client.player.AudioPlayer;
import com.dalvotix.client.widget.ConfirmDialog;

/**
 * "确定" of PlayActivity's "clear the play list?" prompt: the player stops, the shared play list
 * and the screen's copy are emptied, and the screen shows the empty state.
 */
class ClearPlaylistListener implements ConfirmDialog.RightClickListener {

    private final PlayActivity activity;

    ClearPlaylistListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void rightClick() {
        AudioPlayer player = activity.getPlayer();
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        Playlist playlist = MyApplication.getInstance().getPlaylist();
        if (playlist != null) {
            playlist.clear();
        }
        activity.playlist.clear();
        activity.adapter.notifyDataSetChanged();
        activity.refreshPlaylistState();
    }
}
