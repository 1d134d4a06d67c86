package com.dalvotix.client.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * The host's part that Robolectric leaves out: on a device SystemClock.elapsedRealtime() only
 * grows while the process lives, and a static time stamp taken from it is always in the past.
 * Robolectric starts the clock again at every test while the app's statics carry on, so a stamp
 * left by one test lies in the next test's future. Before each test this gives such stamps the
 * value a new process starts with. Registered in META-INF/services.
 *
 * PermissionUtils.lastRequestTime: a permission request within 500 ms of the last one is dropped
 * with no callback, so a stamp from an earlier test silently drops a later test's request.
 */
public class HostClockStatics implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Class<?> type = Class.forName("com.dalvotix.client.permissions.PermissionUtils", false,
                    getClass().getClassLoader());
            Field stamp = type.getDeclaredField("lastRequestTime");
            stamp.setAccessible(true);
            stamp.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("PermissionUtils.lastRequestTime not found", e);
        }
    }
}
