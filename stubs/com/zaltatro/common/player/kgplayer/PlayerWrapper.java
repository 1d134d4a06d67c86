// Stands in for the native audio engine's player (PlayerWrapper over libkgplayer): the engine is not available here, so none is ever created.
package com.zaltatro.common.player.kgplayer;

import android.content.Context;

public final class PlayerWrapper extends KGPlayer {

    private PlayerWrapper() {
    }

    /** The engine player, or null when the engine is not available (always, here). */
    public static PlayerWrapper create(Context context) {
        return null;
    }

    /** The shared engine player; throws because the engine is not available here. */
    public static PlayerWrapper getInstance(Context context) {
        throw new IllegalStateException("native player engine not available");
    }

    public void start() {
    }

    public void pause() {
    }

    @Override
    public void play() {
    }

    @Override
    public void seekTo(int position) {
    }

    @Override
    protected void onRenderStart() {
    }

    @Override
    protected void onStop() {
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean isBuffering() {
        return false;
    }

    @Override
    public int getBufferPercent() {
        return 0;
    }

    @Override
    public void setVolume(float volume) {
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public void setBufferSize(int size) {
    }

    @Override
    public int getTrackCount() {
        return 0;
    }
}
