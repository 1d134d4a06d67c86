package com.dalvotix.client.play;

import android.content.Context;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the lyrics of the playing song through {@link PlayInfoLoader} and tells every listener
 * added how it went. A local song whose details are known already counts as loaded.
 */
public class LyricLoader implements SongPlayCallback {

    private static LyricLoader instance;

    private final PlayInfoLoader infoLoader = new PlayInfoLoader();
    private final List<LyricCallback> listeners = new ArrayList<>();

    private LyricLoader() {
        infoLoader.setCallback(this);
    }

    /** The loader is one for the whole application; the context is not kept. */
    public static synchronized LyricLoader getInstance(Context context) {
        if (instance == null) {
            instance = new LyricLoader();
        }
        return instance;
    }

    public void addListener(LyricCallback listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(LyricCallback listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** A null song is ignored. */
    public void load(Song song) {
        if (song == null) {
            return;
        }
        infoLoader.loadSongInfo(song);
    }

    private List<LyricCallback> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    @Override
    public void onBackLocal(Song song) {
        onBackSuccess(song);
    }

    @Override
    public void onBackStart(Song song) {
        for (LyricCallback listener : copyListeners()) {
            listener.onBackStart(song);
        }
    }

    @Override
    public void onBackFailure(Song song) {
        for (LyricCallback listener : copyListeners()) {
            listener.onBackFailure(song);
        }
    }

    @Override
    public void onBackSuccess(Song song) {
        for (LyricCallback listener : copyListeners()) {
            listener.onBackSuccess(song);
        }
    }
}
