package com.zaltatro.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.common.player.manager.MediaSessionController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The system's media controls and interruptions. The media session's "next" key
 * plays the next song, and so does the media button's next key for the older player;
 * unplugging the headphones pauses for good; a call pauses and, when it ends,
 * resumes only what the call paused.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaControlsTest {

    @After
    public void stopPlayback() {
        LocalPlayback.stop();
    }

    private static void call(Application app, int state) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state, "10086");
        Screens.idle();
    }

    @Test
    public void mediaSessionNextKeyPlaysTheNextSong() throws Exception {
        Song first = LocalPlayback.song(41, "第一首", "甲");
        Song second = LocalPlayback.song(42, "第二首", "甲");
        LocalPlayback.play(first, second);

        // the running service behind PlayerController's binder, and its media-session controls
        Object binder = ReflectionHelpers.getStaticField(PlayerController.class, "service");
        PlaybackService service = ReflectionHelpers.getField(binder, "this$0");
        MediaSessionController controls = ReflectionHelpers.getField(service, "playerEventHandler");
        // the player takes one control a second (wall-clock time)
        Thread.sleep(1100);
        // Robolectric's media controller does not hand keys to the session: this is what the
        // session's onMediaButtonEvent calls with the key's intent
        controls.handleMediaButton(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        Screens.until(() -> LocalPlayback.playing(second) && LocalPlayback.state() == 5);
        assertTrue(LocalPlayback.playing(second));
    }

    @Test
    public void mediaButtonNextKeyPlaysTheOlderPlayersNextSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Song first = LocalPlayback.song(45, "按键一", "丁");
        Song second = LocalPlayback.song(46, "按键二", "丁");
        // the older player's notification reads each song's cover
        first.setPhoto("http://img.example/45.jpg");
        second.setPhoto("http://img.example/46.jpg");
        LocalPlayback.bind();
        PlaybackServiceUtil.bindToService(app);
        Screens.until(PlaybackServiceUtil::isInitialized);
        PlaybackServiceUtil.playAllMusic(new ArrayList<>(Arrays.asList(first, second)), 0, true);
        Screens.until(PlaybackServiceUtil::isPlaying);
        assertEquals(45, PlaybackServiceUtil.getPlayerSong().getId());
        // the system lists the older player's service as running
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, com.zaltatro.android.player.PlaybackService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_NEXT)));
        }
        Screens.until(() -> PlaybackServiceUtil.getPlayerSong().getId() == 46 && PlaybackServiceUtil.isPlaying());
        assertEquals(46, PlaybackServiceUtil.getPlayerSong().getId());
        assertTrue(PlaybackServiceUtil.isPlaying());
        PlaybackServiceUtil.pause();
    }

    @Test
    public void unpluggingHeadphonesPausesAndTheEndOfACallDoesNotResumeIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalPlayback.playSong(LocalPlayback.song(43, "耳机", "乙"));

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY).setPackage(app.getPackageName()));
        Screens.idle();
        assertEquals(6, LocalPlayback.state());

        call(app, TelephonyManager.CALL_STATE_RINGING);
        call(app, TelephonyManager.CALL_STATE_IDLE);
        assertEquals(6, LocalPlayback.state());
    }

    @Test
    public void aCallPausesAndItsEndResumes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalPlayback.playSong(LocalPlayback.song(44, "来电", "丙"));

        call(app, TelephonyManager.CALL_STATE_RINGING);
        assertEquals(6, LocalPlayback.state());
        call(app, TelephonyManager.CALL_STATE_IDLE);
        assertEquals(5, LocalPlayback.state());
    }
}
