package com.dalvotix.client.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * Home popup: the main screen asks other/Pop and shows the catalogue's popup (a
 * song of the week) on a later start, queued as the home popup.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePopupServerTest {

    @Test
    public void theMainScreenQueuesTheServersPopup() throws Exception {
        ApiServer.start();
        MyApplication.getInstance().yesProtocol();
        // a later start: the first launch is over and today's teen-mode reminder was shown
        android.content.Context app = RuntimeEnvironment.getApplication();
        PrefsHelper.putBoolean(app, "first_in_app_key", false);
        PrefsHelper.putString(app, "KEY_TEENY_DIALOG_SHOW_TIME", new java.text.SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()));
        Screens.open(MainActivity.class, new Intent());
        // the popup the server offers is queued (kind 5) and its cover asked for; the dialog itself
        // waits on Fresco's decoding, which does not finish under Robolectric
        Screens.until(() -> PopupManager.getInstance().hasPopup(5));
        assertTrue(PopupManager.getInstance().hasPopup(5));
    }
}
