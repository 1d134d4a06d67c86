package com.dalvotix.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.android.player.KugouMusicPlaylistOperation;
import com.zaltatro.common.player.LocalPlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BACK on the main screen of a fresh install (nothing ever queued) sends the app to the
 * background and closes the system dialogs; the player (PlayerFacade, the common player) is not
 * asked for the next song and stays idle.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBackTest {

    @Test
    public void backOnAFreshInstallGoesToTheBackground() throws Exception {
        server.ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        Intent fromSplash = new Intent(app, MainActivity.class).putExtra("splash_key", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromSplash).setup().get();
        Screens.idle();

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.idle();
        boolean closed = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            closed |= "com.dalvotix.client.close_system_dialogs".equals(sent.getAction());
        }
        assertTrue(closed);
        assertEquals(0, com.zaltatro.common.player.PlayerController.getPlayerState());
    }

    private static String now() {
        Song current = com.zaltatro.common.player.PlayerController.fetchCurrentSong();
        return (current == null ? "none" : String.valueOf(current.getId())) + " state " + LocalPlayback.state();
    }

    /**
     * BACK while a list plays leaves the list as it was: its song goes on and the stored play list
     * (what the player reopens with) still holds both songs.
     */
    @Test
    public void backWhileAListPlaysKeepsItsSongAndTheStoredList() throws Exception {
        server.ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Song first = LocalPlayback.song(61, "第一首", "甲");
        Song second = LocalPlayback.song(62, "第二首", "甲");
        try {
            Intent fromSplash = new Intent(app, MainActivity.class).putExtra("splash_key", true);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, fromSplash).setup().get();
            Screens.idle();
            LocalPlayback.play(first, second);
            Screens.until(() -> KugouMusicPlaylistOperation.getBulk(app).size() == 2);
            assertEquals(2, KugouMusicPlaylistOperation.getBulk(app).size());
            // the player takes one control a second (wall-clock time)
            Thread.sleep(1100);

            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Screens.idle();
            Thread.sleep(500);
            Screens.idle();
            assertTrue("after back: " + now(), LocalPlayback.playing(first));
            assertEquals(5, LocalPlayback.state());
            assertEquals(2, KugouMusicPlaylistOperation.getBulk(app).size());
        } finally {
            LocalPlayback.stop();
            LocalPlayback.forget();
        }
    }
}
