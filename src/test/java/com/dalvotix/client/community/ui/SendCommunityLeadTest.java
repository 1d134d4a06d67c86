package com.dalvotix.client.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.leaders.LeaderManager;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.util.ActivityUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * Posting to a circle on first use: half a second after the post page opens, the
 * first-use guide comes out of its stub (LeaderManager.showLead finds its tips and background in
 * it) instead of the title taking the focus.
 */
@RunWith(RobolectricTestRunner.class)
public class SendCommunityLeadTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @After
    public void signOut() {
        MyApplication.getInstance().logout();
    }

    @Test
    public void theFirstPostShowsTheGuide() throws Exception {
        ServerSession.signIn("13800000001");
        assertEquals(1, LeaderManager.getInstance().getNeedShowId(LeaderManager.NAME_SEND_POST));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.toSendCommunityActivity(from, null);
        Activity page = Screens.follow(from);
        Screens.idle();
        assertFalse(page.isFinishing());
        View tips = page.findViewById(R.id.layout_tips);
        assertNotNull("no guide", tips);
        assertNotNull(page.findViewById(R.id.layout_bg));
        assertEquals(View.VISIBLE, ((View) tips.getParent()).getVisibility());
    }
}
