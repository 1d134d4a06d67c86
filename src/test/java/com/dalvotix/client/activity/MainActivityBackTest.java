package com.dalvotix.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job app 15: BACK on the main screen of a fresh install (nothing ever queued) sends the app to the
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
}
