package com.dalvotix.client.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part that Robolectric leaves out: on a device each process starts with the
 * platform's default uncaught-exception handler, and the app's crash handlers install themselves
 * in front of it once per process (MultiProcessApplication's in onCreate, the player's
 * CrashHandler singleton in PlaybackService.onCreate: "call once", it keeps the handler before it
 * and hands each crash on to it). Tests share one JVM, and the default handler is the JVM's: the
 * next test's Application and player service would chain onto the earlier test's handlers, the
 * player's CrashHandler finds itself further down its own chain, and one uncaught exception (e.g.
 * a background job of an earlier screen) then goes round forever on new threads, printing its
 * stack each time. Before each test this gives the default handler the value the JVM starts with
 * (none: neither JUnit, surefire nor Robolectric sets one). Registered in META-INF/services.
 */
public class HostCrashHandlers implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
