/*
 * Checks the floating lyric window by searching the shadow window manager's views for one laid out
 * as TYPE_APPLICATION_OVERLAY. Each test sets the overlay permission through ShadowSettings and
 * starts LocalPlayback before anything else. The first two tests also turn the desk setting on and
 * only then build the screen. Leaving the app is modelled as pause then stop, and the main looper
 * is advanced 1200 ms so the one-second delay has passed before the window is looked for.
 */
package com.zaltatro.common.player.minidesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.dalvotix.client.setting.SettingActivity;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.splash.EntryActivity;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.common.player.LocalPlayback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * With the "desktop lyric" setting on and the overlay permission granted, the
 * lyric floats over other apps (an application-overlay window) a second after the app leaves the
 * screen, and goes when the app comes back. Without the permission, the notification's lyric
 * button opens the app and asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopLyricTest {

    /**
     * Runs after every test and turns the setting off and stops playback, so a song or window from
     * one test does not carry into the next.
     */
    @After
    public void stopPlayback() {
        SettingPrefs.setMiniDesk(false);
        LocalPlayback.stop();
    }

    /**
     * Walks every view added to the application's window manager and returns the first whose
     * layout type is the overlay type, or null when there is none; the activity's own window is
     * skipped because of its type.
     */
    private static View lyricWindow(Application app) {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            if (params.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void lyricFloatsWhileTheAppIsAwayAndGoesWhenItComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting overlay drawing lets the lyric window be added; the permission test sets this
        // false instead.
        ShadowSettings.setCanDrawOverlays(true);
        SettingPrefs.setMiniDesk(true);
        LocalPlayback.play(LocalPlayback.song(61, "浮动", "丁"));
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup();
        Screens.idle();
        // While the screen is in the foreground, no overlay exists yet.
        assertNull(lyricWindow(app));

        screen.pause().stop();
        // 1200 ms is past the one-second delay, so the window should be present by now if it is
        // going to appear at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Screens.idle();
        View lyric = lyricWindow(app);
        assertNotNull("no desktop lyric window", lyric);

        // Returning to the foreground removes the overlay again.
        screen.start().resume();
        Screens.idle();
        assertNull(lyricWindow(app));
    }

    @Test
    public void aLyricLastDraggedAboveTheTopFloatsAtTheTop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        SettingPrefs.setMiniDesk(true);
        // where a drag that ended above the screen's top left it
        SettingPrefs.setDesktopLyricLocation(-80);
        LocalPlayback.play(LocalPlayback.song(63, "顶上", "丁"));
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup();
        Screens.idle();

        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Screens.idle();
        View lyric = lyricWindow(app);
        assertNotNull("no desktop lyric window", lyric);
        // The saved y of -80 is clamped, so the window is placed at y 0 rather than above the top
        // edge.
        assertEquals(0, ((WindowManager.LayoutParams) lyric.getLayoutParams()).y);
        // Brings the screen back so the overlay is gone before the next test runs.
        screen.start().resume();
        Screens.idle();
    }

    @Test
    public void withoutThePermissionTheLyricButtonOpensTheAppAndAsks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(false);
        LocalPlayback.play(LocalPlayback.song(62, "权限", "丁"));
        // Drops any activity starts queued by earlier work, so the loop below sees only what the
        // lyric button triggered.
        shadowOf(app).clearNextStartedActivities();

        // Stands in for the notification's lyric button with a broadcast limited to this package.
        app.sendBroadcast(new Intent("com.dalvotix.client.click_action_lyric").setPackage(app.getPackageName()));
        Screens.idle();

        List<String> started = new ArrayList<>();
        // Drains every started intent, recording explicit ones by class name and implicit ones by
        // action, so both the entry screen and the system permission screen can be matched.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        assertTrue(started.toString(), started.contains(EntryActivity.class.getName()));
        assertTrue(started.toString(), started.contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        assertTrue(Screens.toasted("请开启悬浮窗权限"));
        // Without the permission nothing is drawn over other apps.
        assertNull(lyricWindow(app));
    }
}
