/*
 * Callback whose four methods each receive the Song involved, so callers can report distinct
 * outcomes.
 */
package com.dalvotix.client.play;

import com.dalvotix.client.model.Song;

public interface SongPlayCallback {

    public void onBackLocal(Song song);

    public void onBackStart(Song song);

    public void onBackFailure(Song song);

    public void onBackSuccess(Song song);
}
