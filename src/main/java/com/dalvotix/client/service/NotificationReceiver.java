package com.dalvotix.client.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.player.AudioPlayer;

/**
 * The buttons of PlayerService's notification: the forward image (clickAction) plays the next
 * song, the play button (pauseClickAction) pauses or resumes. The notification is then drawn
 * again for the song that is current.
 */
class NotificationReceiver extends BroadcastReceiver {

    private final PlayerService service;

    NotificationReceiver(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioPlayer player = service.getPlayer();
        if (player == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (service.clickAction.equals(action)) {
            player.next();
        } else if (service.pauseClickAction.equals(action)) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.play();
            }
        } else {
            return;
        }
        Song song = player.getPlaylist() == null ? null : player.getPlaylist().getSelectedSong();
        if (song != null && service.remoteViews != null) {
            service.updateNotification(song);
        }
    }
}
