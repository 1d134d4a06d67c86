package com.dalvotix.client.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * Launch ad: on one start the main screen's start-up task asks for the launch
 * ads (other/welcomepic2) and downloads the first one's picture; the next start's splash shows it
 * with its skip button.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAdServerTest {

    @Test
    public void theAdDownloadedOnOneStartShowsOnTheNext() throws Exception {
        ApiServer.start();
        MyApplication.getInstance().yesProtocol();
        Screens.open(MainActivity.class, new Intent());
        for (int i = 0; i < 4 && !SplashImageManager.getInstance().isImageValid(RuntimeEnvironment.getApplication(), 1); i++) {
            Screens.until(() -> SplashImageManager.getInstance().isImageValid(RuntimeEnvironment.getApplication(), 1));
        }
        assertTrue(SplashImageManager.getInstance().isImageValid(RuntimeEnvironment.getApplication(), 1));

        EntryMainActivity splash = Screens.open(EntryMainActivity.class, new Intent());
        assertEquals(View.VISIBLE, Screens.view(splash, "splash_iv_top").getVisibility());
        assertEquals(View.VISIBLE, Screens.view(splash, "splashJump").getVisibility());
    }
}
