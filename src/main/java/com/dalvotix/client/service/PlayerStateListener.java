/*
 * Relays each event from PlayerService's player to the screen listener the service currently
 * holds. For three events it first does service-side work: it redraws the notification when the
 * play state changes or a song is prepared, and it sends the meta-changed broadcast when the song
 * changes. The class keeps no state of its own. At every event it reads the service's player,
 * remoteViews and currentListener fields afresh.
 */
package com.dalvotix.client.service;

import android.media.MediaPlayer;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.player.PlayerListener;

/**
 * PlayerService's listener on its player: keeps the notification and the "metachanged"
 * broadcast up to date, and hands every event on to the screen listener the service holds
 * (MyApplication's player listener, bound again on "com.dalvotix.client.bind_listener").
 */
class PlayerStateListener implements PlayerListener {

    private final PlayerService service;

    PlayerStateListener(PlayerService service) {
        this.service = service;
    }

    /**
     * Read on every event rather than cached, so a listener bound to the service later receives
     * the events that follow. A null result means no screen listens, and the event goes no
     * further.
     */
    private PlayerListener screen() {
        return service.currentListener;
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        // The playing flag does not say which song it concerns, so the song is taken from the
        // playlist's selection. With no player or no playlist the song is null and the
        // notification is left as it is.
        Song song = service.player == null || service.player.getPlaylist() == null ? null : service.player.getPlaylist().getSelectedSong();
        if (song != null && service.remoteViews != null) {
            service.updateNotification(song);
        }
        if (screen() != null) {
            screen().onPlayStateChanged(playing);
        }
    }

    @Override
    public void onSongChanged(Song song) {
        // A song change only sends the broadcast here; this method does not redraw the
        // notification, which onSongPrepared and onPlayStateChanged do.
        service.sendMetaChangedBroadcast();
        if (screen() != null) {
            screen().onSongChanged(song);
        }
    }

    @Override
    public void onSongPrepared(boolean playing, Song song, MediaPlayer mp) {
        // Uses the song that comes with the event rather than the playlist's selection.
        if (song != null && service.remoteViews != null) {
            service.updateNotification(song);
        }
        if (screen() != null) {
            screen().onSongPrepared(playing, song, mp);
        }
    }

    @Override
    public void onSongStarted(Song song) {
        if (screen() != null) {
            screen().onSongStarted(song);
        }
    }

    @Override
    public void onProgressUpdate(int position, int duration) {
        if (screen() != null) {
            screen().onProgressUpdate(position, duration);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (screen() != null) {
            screen().onBufferingUpdate(percent);
        }
    }

    @Override
    public void onPlayerPaused() {
        if (screen() != null) {
            screen().onPlayerPaused();
        }
    }

    @Override
    public void onPlayerReset() {
        if (screen() != null) {
            screen().onPlayerReset();
        }
    }

    @Override
    public void onSongCompleted(Song song) {
        if (screen() != null) {
            screen().onSongCompleted(song);
        }
    }

    @Override
    public void onPlayerError() {
        if (screen() != null) {
            screen().onPlayerError();
        }
    }
}
