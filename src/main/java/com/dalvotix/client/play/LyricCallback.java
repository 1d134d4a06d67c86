package com.dalvotix.client.play;

import com.dalvotix.client.model.Song;

/**
 * Told how loading the lyrics of a song goes: started, done (the song carries its lyrics) or
 * failed.
 */
public interface LyricCallback {

    void onBackStart(Song song);

    void onBackFailure(Song song);

    void onBackSuccess(Song song);
}
