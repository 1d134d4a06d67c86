/*
 * Signs in as a musician, hosts FarmOnlineMusicianListFragment in a bare FragmentActivity, and
 * polls until the online list shows "Lin Yue", then checks that "Zhou Ming" is not listed.
 */
package com.dalvotix.client.musician;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** The musicians page's "online" tab lists the musicians signed in now (musician/onlineList), each with a song. */
@RunWith(RobolectricTestRunner.class)
public class FarmOnlineMusicianListFragmentTest {

    @AfterClass
    public static void signOut() {
        // Resets the login flag directly and stops the server once after the class.
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void onlyTheSignedInMusiciansAreListed() throws Exception {
        ServerSession.signIn("13800000001");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its request starts before the polling below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FarmOnlineMusicianListFragment()).commitNow();
        View root = host.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Lin Yue"));
        assertTrue(Screens.shows(root, "Lin Yue"));
        // "Zhou Ming" is a musician the server does not count as signed in, so it must not appear.
        assertFalse(Screens.shows(root, "Zhou Ming"));
    }
}
