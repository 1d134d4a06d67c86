package com.dalvotix.client.testing;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part that Robolectric leaves out: a new process starts with no song player. The
 * common player's SongPlayerManager is a static singleton that outlives each test's application,
 * with the queue an earlier test played (whose files' media the next test's host no longer knows);
 * a later test whose screens touch the player (a fade's end starts the current item) would play
 * that queue. Before each test this gives the singleton the value a new process starts with, as
 * PlaybackService.onDestroy's release() leaves it. Registered in META-INF/services.
 */
public class HostPlayerStatics implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Class<?> type = Class.forName("com.zaltatro.common.player.manager.SongPlayerManager", false,
                    getClass().getClassLoader());
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("SongPlayerManager.instance not found", e);
        }
    }
}
