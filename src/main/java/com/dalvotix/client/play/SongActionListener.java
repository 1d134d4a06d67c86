/*
 * Callbacks for four song actions (collect, download, share and play), each given the song acted
 * on.
 */
package com.dalvotix.client.play;

import com.dalvotix.client.model.Song;

public interface SongActionListener {
    void onSongCollected(Song song);

    void onSongDownloaded(Song song);

    void onSongShared(Song song);

    void onSongPlayed(Song song);
}
