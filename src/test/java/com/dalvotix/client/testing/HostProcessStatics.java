package com.dalvotix.client.testing;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part that Robolectric leaves out: a new process starts with none of the app's
 * singletons, while tests share one JVM and each test's application is new. Before each test this
 * gives them the value a new process starts with. Registered in META-INF/services.
 *
 * SongPlayerManager.instance: the common player, with the queue an earlier test played (whose
 * files' media the next test's host no longer knows); a later test whose screens touch the player
 * (a fade's end starts the current item) would play that queue. PlaybackService.onDestroy's
 * release() leaves it so.
 *
 * PrefsHelper.instance: the app's preference store, built on the first test's application and
 * holding that test's values; a value an earlier test wrote under one key would be read by a
 * later test under the same key.
 *
 * DownloadServiceUtils' binding: the main screen's start binds the download service of its test's
 * application; a later test would ask that service, not the one its own main screen binds.
 *
 * VideoRecordUtils.instance: the 合拍 entry, with the shooting rules (mv/CheckShootStatus) it
 * cached for ten minutes for an earlier test's user, which a later test's user would start with.
 *
 * PlaybackServiceUtil's binding: the app's start binds the older player service of its test's
 * application; a later test would play through that service, not the one its own start binds.
 * Those services stay subscribed to the app's EventBus, where each network song the service plays
 * is posted to be fetched (PlaybackService.onEventBackgroundThread): every earlier test's service
 * would fetch it again. They are unsubscribed, as their process would have ended.
 *
 * AutoUpdater.instance and FileProvider.sCache: the updater, built on an earlier test's
 * application, would download into that test's folder and hand its file to that application; the
 * FileProvider's roots, read once, would be that test's folders and refuse this test's files.
 *
 * LeaderManager's guide stores: files in the first test's application folder, which its singleton
 * keeps; a guide that an earlier test's page showed and dismissed would count as seen in a later
 * test's new install. They are deleted, and the app's start writes them again.
 */
public class HostProcessStatics implements TestEnvironmentLifecyclePlugin {
    /** Whether an earlier test's application has started in this sandbox (and built LeaderManager). */
    private static boolean appStartedBefore;

    @Override
    public void onSetupApplicationState() {
        if (appStartedBefore) {
            deleteLeaderStores();
        }
        appStartedBefore = true;
        clear("com.zaltatro.common.player.manager.SongPlayerManager");
        clear("com.dalvotix.client.prefs.PrefsHelper");
        clear("com.dalvotix.client.videorecord.utils.VideoRecordUtils");
        set("com.zaltatro.android.player.PlaybackServiceUtil", "service", null);
        unsubscribe("com.zaltatro.android.player.PlaybackService");
        clear("com.studio.autoupdate.AutoUpdater");
        set("android.support.v4.content.FileProvider", "sCache", new java.util.HashMap<Object, Object>());
        set("com.zaltatro.framework.download.provider.news.DownloadServiceUtils", "mBound", false);
        set("com.zaltatro.framework.download.provider.news.DownloadServiceUtils", "mService", null);
        set("com.zaltatro.framework.download.provider.news.DownloadServiceUtils", "mRequestedConnection", null);
    }

    private void set(String className, String fieldName, Object value) {
        try {
            Field field = Class.forName(className, false, getClass().getClassLoader()).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + fieldName + " not found", e);
        }
    }

    /** Unsubscribes every subscriber of the class from the app's EventBus (ypy's, which hands on to greenrobot's default one). */
    private void unsubscribe(String className) {
        try {
            Class<?> bus = Class.forName("de.greenrobot.event.EventBus", false, getClass().getClassLoader());
            Field instance = bus.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            Object eventBus = instance.get(null);
            if (eventBus == null) {
                return;
            }
            Field subscribers = bus.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            for (Object subscriber : new java.util.ArrayList<Object>(((java.util.Map<?, ?>) subscribers.get(eventBus)).keySet())) {
                if (subscriber.getClass().getName().equals(className)) {
                    bus.getMethod("unregister", Object.class).invoke(eventBus, subscriber);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("EventBus subscribers not found", e);
        }
    }

    private void clear(String className) {
        try {
            Field instance = Class.forName(className, false, getClass().getClassLoader()).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + ".instance not found", e);
        }
    }

    private void deleteLeaderStores() {
        try {
            Class<?> leaders = Class.forName("com.dalvotix.client.leaders.LeaderManager", false, getClass().getClassLoader());
            Field instance = leaders.getDeclaredField("instance");
            instance.setAccessible(true);
            Object manager = instance.get(null);
            Field context = leaders.getDeclaredField("context");
            context.setAccessible(true);
            Field stores = leaders.getDeclaredField("utilByName");
            stores.setAccessible(true);
            for (Object name : ((java.util.Map<?, ?>) stores.get(manager)).keySet()) {
                ((android.content.Context) context.get(manager)).deleteFile((String) name);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("LeaderManager's stores not found", e);
        }
    }
}
