/*
 * Each test signs in against the local ApiServer, hosts a vlog grid fragment in a bare
 * FragmentActivity through show(), and polls with Screens.until, because the grids fill
 * asynchronously from the server's answers. The server runs for the whole class and is stopped
 * once after it. The login flag is cleared after every test, so no test inherits the previous
 * one's session.
 */
package com.dalvotix.client.vlog.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.vlog.play.VlogPlayerActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * The vlog grids. My works (as the cloud-disk page adds it) lists my vlogs with
 * the review tag on the one still in review, and a tap opens the player on it with the list; my
 * collected vlogs, with none collected, show "快去收藏喜欢的Vlog吧".
 */
@RunWith(RobolectricTestRunner.class)
public class VlogListFragmentTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @After
    public void signOut() {
        MyApplication.getInstance().isLogin = false;
    }

    /**
     * Hosts the fragment in a freshly set-up activity and returns that activity's decor view,
     * which the Screens text helpers search.
     */
    private static View show(Fragment page) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist before the visibility
        // hint and the idle that follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Marks the fragment as the visible page, as a pager would; a fragment that waits to be
        // visible before loading would otherwise fetch nothing.
        page.setUserVisibleHint(true);
        Screens.idle();
        return host.getWindow().getDecorView();
    }

    @Test
    public void myWorksShowTheirReviewStateAndOpenThePlayerAndEmptyCollectionsSaySo() throws Exception {
        // signIn returns the signed-in user's id, which the fragment uses as the owner of the
        // works it lists.
        int me = ServerSession.signIn("13800000001");
        MyWorkVlogFragmentMain mine = MyWorkVlogFragmentMain.newInstance(me);
        View root = show(mine);
        // Waits for the first title before checking the others, since all of them arrive in the
        // same response.
        Screens.until(() -> Screens.shows(root, "River walk"));
        assertTrue(Screens.shows(root, "New strings"));
        assertTrue(Screens.shows(root, "审核中"));
        assertFalse(Screens.shows(root, "Friday cover"));

        Screens.clickText(root, "River walk");
        Intent play = shadowOf(mine.getActivity()).getNextStartedActivity();
        assertEquals(VlogPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The tapped item's id, 501, travels to the player under key_mvid.
        assertEquals(501, play.getIntExtra("key_mvid", 0));

        // A second host activity is built, so this grid is checked on its own decor view, apart
        // from the works grid.
        View collected = show(MyCollectedVlogFragment.resetRefreshState());
        Screens.until(() -> Screens.shows(collected, "快去收藏喜欢的Vlog吧"));
        assertTrue(Screens.shows(collected, "快去收藏喜欢的Vlog吧"));
    }

    @Test
    public void aTapOnTheErrorPageOnceOnlineLoadsTheWorks() throws Exception {
        int me = ServerSession.signIn("13800000001");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the working network so it can be restored after the offline start, and again in
        // finally if an assertion fails.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        try {
            // the visitor page's works tab (NewViewPagerModule), opened with no network
            shadowOf(connectivity).setActiveNetworkInfo(null);
            MyWorkVlogFragment works = MyWorkVlogFragment.newInstance(me, 2);
            View root = show(works);
            View error = root.findViewById(com.dalvotix.client.R.id.errorLayout);
            assertTrue(error.isShown());
            assertFalse(Screens.shows(root, "River walk"));

            shadowOf(connectivity).setActiveNetworkInfo(online);
            // The tap on the error layout retries the load, now with a network.
            error.performClick();
            Screens.until(() -> Screens.shows(root, "River walk"));
            // a second request for the same page would land after the first one
            for (int i = 0; i < 10; i++) {
                Thread.sleep(100);
                Screens.idle();
            }
            // Exactly one "River walk" shows that the retry did not add the same page twice.
            assertEquals(1, java.util.Collections.frequency(Screens.texts(root), "River walk"));
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(online);
        }
    }
}
