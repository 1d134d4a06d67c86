/*
 * Plays songs through LocalPlayback with the lock-screen setting on, sends screen-off and
 * screen-on broadcasts, and checks what the player starts and sends in reply. The first test
 * checks the started intent's action and new-task flag, the close broadcast on screen-on, and that
 * with the setting off no page starts. The other two build the lock page by hand from the started
 * intent and tap its controls. lockPage is shared with the @After method, which tears down any
 * page a test built and then stops playback.
 */
package com.zaltatro.android.player.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.widget.TextView;

import com.dalvotix.client.model.Song;

import com.dalvotix.client.play.lockscreen.LockScreenLyricActivity;
import com.dalvotix.client.setting.SettingHelper;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.common.player.LocalPlayback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * When the screen turns off while a song plays and the lock-screen
 * setting is on, the player opens its own lock-screen page (a new task); when the screen turns on
 * it tells the page to close. On the page, "next" plays the next song, "play" pauses a playing
 * song, the clock follows the time ticks and the close notice lets the keyguard go.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenReceiverTest {

    /**
     * The action the lock-page intent started on screen-off must carry.
     */
    private static final String START_PAGE = "com.dalvotix.client.android.action_start_lock_screen_activity";

    /** The lock page the second test opens: closed again after it. */
    private ActivityController<LockScreenLyricActivity> lockPage;

    @After
    public void stopPlayback() {
        // a page left open keeps observing the shared player and would load later tests' songs
        if (lockPage != null) {
            // Walks the built page through pause, stop and destroy in lifecycle order, then idles
            // so its teardown work runs.
            lockPage.pause().stop().destroy();
            Screens.idle();
        }
        LocalPlayback.stop();
    }

    /**
     * Sends the broadcast and idles, so receivers have run before the caller inspects started
     * activities or sent broadcasts.
     */
    private static void screen(Application app, String action) {
        app.sendBroadcast(new Intent(action));
        Screens.idle();
    }

    @Test
    public void screenOffWhilePlayingOpensTheLockPageAndScreenOnClosesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingHelper.setLockScreen(true);
        LocalPlayback.play(LocalPlayback.song(51, "夜曲", "小周"));
        // Clears activities started while playing, so getNextStartedActivity below returns only
        // what the screen-off broadcast started.
        shadowOf(app).clearNextStartedActivities();

        screen(app, Intent.ACTION_SCREEN_OFF);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertNotNull("the lock page was not started", page);
        assertEquals(START_PAGE, page.getAction());
        // Android requires this flag when an activity is started from a non-activity context.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        screen(app, Intent.ACTION_SCREEN_ON);
        boolean closeSent = false;
        // Any close broadcast among all those sent so far counts; order and repeats do not matter.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            closeSent |= "com.dalvotix.client.close_screen_activity".equals(sent.getAction());
        }
        assertTrue(closeSent);

        SettingHelper.setLockScreen(false);
        screen(app, Intent.ACTION_SCREEN_OFF);
        // With the setting off, the same screen-off broadcast starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockPageGoesToTheNextSongKeepsTheClockAndLetsTheKeyguardGo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingHelper.setLockScreen(true);
        Song first = LocalPlayback.song(52, "晴天", "小周");
        Song second = LocalPlayback.song(53, "七里香", "小周");
        LocalPlayback.play(first, second);
        shadowOf(app).clearNextStartedActivities();
        screen(app, Intent.ACTION_SCREEN_OFF);
        Intent started = shadowOf(app).getNextStartedActivity();

        // The player's intent is copied with its extras and given an explicit class, and setup
        // takes the page through its lifecycle to resumed.
        lockPage = Robolectric.buildActivity(LockScreenLyricActivity.class,
                new Intent(started).setClass(app, LockScreenLyricActivity.class)).setup();
        Screens.idle();
        LockScreenLyricActivity page = lockPage.get();
        Thread.sleep(1100); // the player takes one control a second (wall-clock time)
        Screens.view(page, "play_next").performClick();
        // Waits until the second song is current and the player state reaches 5.
        Screens.until(() -> LocalPlayback.playing(second) && LocalPlayback.state() == 5);
        assertTrue(LocalPlayback.playing(second));

        TextView clock = (TextView) Screens.view(page, "lock_screen_time_text");
        // Blanked first, so the check below proves the tick rewrote the text.
        clock.setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Screens.idle();
        // The tick writes the time as two digits, a colon and two digits, e.g. 09:05.
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("\\d\\d:\\d\\d"));

        // keyguardLock is private; its shadow reports whether the keyguard is enabled.
        KeyguardManager.KeyguardLock lock = ReflectionHelpers.getField(page, "keyguardLock");
        assertTrue(shadowOf(lock).isEnabled());
        // The close broadcast disables the keyguard through that lock.
        app.sendBroadcast(new Intent("com.dalvotix.client.close_screen_activity"));
        Screens.idle();
        assertFalse(shadowOf(lock).isEnabled());
    }

    @Test
    public void lockPagesPlayButtonPausesThePlayingSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingHelper.setLockScreen(true);
        LocalPlayback.play(LocalPlayback.song(54, "稻香", "小周"));
        shadowOf(app).clearNextStartedActivities();
        screen(app, Intent.ACTION_SCREEN_OFF);
        Intent started = shadowOf(app).getNextStartedActivity();

        lockPage = Robolectric.buildActivity(LockScreenLyricActivity.class,
                new Intent(started).setClass(app, LockScreenLyricActivity.class)).setup();
        Screens.idle();
        Screens.view(lockPage.get(), "play_start").performClick();
        // Checked without idling, so the tap's effect on the state is immediate.
        assertEquals("play state after the tap", 6, LocalPlayback.state());
    }
}
