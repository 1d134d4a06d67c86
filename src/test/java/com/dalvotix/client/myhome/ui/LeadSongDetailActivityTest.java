/*
 * Robolectric test that another user's lead songs are listed. After sign-in,
 * ActivityUtils.toLeadSongDetailActivity is called from a bare Activity for user 1001, and the
 * activity it starts is followed. Two of that user's songs must show and a third must not. The
 * server and login flag are reset once, after the class.
 */
package com.dalvotix.client.myhome.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.util.ActivityUtils;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** Another user's lead songs (song/mainsong, circlemain song/get_main_song_union), as the works tabs open them. */
@RunWith(RobolectricTestRunner.class)
public class LeadSongDetailActivityTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void theLeadSongsOfAUserAreListed() throws Exception {
        ServerSession.signIn("13800000002");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen is started the way the app's own callers start it, rather than by building
        // its intent here.
        ActivityUtils.toLeadSongDetailActivity(from, 1001, null);
        Activity lead = Screens.follow(from);
        View root = lead.getWindow().getDecorView();
        // The rows arrive after loading, so the test waits on one title before asserting both.
        Screens.until(() -> Screens.shows(root, "Long Road Home"));
        assertTrue(Screens.shows(root, "Morning River"));
        assertTrue(Screens.shows(root, "Long Road Home"));
        assertFalse(Screens.shows(root, "Paper Lanterns"));
    }
}
