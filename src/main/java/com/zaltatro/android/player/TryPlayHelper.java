package com.zaltatro.android.player;

import android.content.Context;

import com.dalvotix.client.model.Song;
import com.zaltatro.common.player.manager.SongPlayerManager;

/**
 * End of a song's trial window: the song was unlocked only for the trial (its unlock flag has
 * just been cleared), so it stops playing if it is still the current song.
 */
public final class TryPlayHelper {

    private TryPlayHelper() {
    }

    public static void onTryPlayEnd(Context context, Song song) {
        if (song == null || song.getKey() == null) {
            return;
        }
        SongPlayerManager manager = SongPlayerManager.getInstance();
        Object current = manager.getQueue() != null ? manager.getQueue().getCurrent() : null;
        if (current instanceof Song && song.getKey().equals(((Song) current).getKey())) {
            manager.pause();
        }
    }
}
