/*
 * Opens FriendsListActivity directly for a signed-in user and taps its entry rows to reach
 * MusicianListActivity at position 3 and NewFriendsListActivity at position 0. Rows are found with
 * FriendsListActivityTest.row, and follows are checked against the server store through
 * LiveRoutes. Each test is followed by a logout, and the server is stopped after the class.
 */
package com.dalvotix.client.find.FriendsRelationship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * The 音乐人 and 新注册好友 entries of 添加关注 (FriendsListActivity's first rows).
 * 音乐人 lists the musicians (FriendsChain/GetMusician) with follow buttons; 新注册好友 lists the
 * users who signed up lately (FriendsChain/GetNewFriends), and says so when there are none.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicianListActivityTest {

    @After
    public void signOut() {
        MyApplication.getInstance().logout();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /**
     * Both screens wrap their list in the pull-refresh view. The cast throws ClassCastException if
     * a screen uses another view under this id.
     */
    private static RecyclerView list(android.app.Activity screen) {
        return ((PullRefreshLoadRecyclerViewFor5sing) screen.findViewById(R.id.ptr_recycle_parent)).getRecyclerView();
    }

    /** Taps the entry row at this position of 添加关注 and returns the intent it started. */
    private static Intent tapEntry(FriendsListActivity follow, int position) {
        RecyclerView rows = list(follow);
        // The list is scrolled and walked first so that the entry at this position has a holder. A
        // missing holder makes the next line throw and fail the test.
        rows.scrollToPosition(position);
        Screens.texts(rows);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        Screens.idle();
        // Returns the next recorded start, or null if the tap started nothing.
        return shadowOf(follow).getNextStartedActivity();
    }

    @Test
    public void musiciansAreListedToFollowAndNewFriendsSayWhenThereAreNone() throws Exception {
        final int me = ServerSession.signIn("13800000002");
        FriendsListActivity follow = Screens.open(FriendsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendsListActivity.class));

        Intent musiciansIntent = tapEntry(follow, 3);
        assertEquals(MusicianListActivity.class.getName(), musiciansIntent.getComponent().getClassName());
        final MusicianListActivity musicians = Screens.open(MusicianListActivity.class, musiciansIntent);
        assertTrue(Screens.texts(musicians.getWindow().getDecorView()).contains("音乐人"));
        final RecyclerView rows = list(musicians);
        // The musicians arrive from the server, so the test waits for them. Zhou Ming is the
        // signed-in user and, as in FriendsListActivityTest, is not listed.
        Screens.until(() -> FriendsListActivityTest.row(rows, "Chen Xi") != null);
        assertNotNull(FriendsListActivityTest.row(rows, "Lin Yue"));
        assertNull(FriendsListActivityTest.row(rows, "Zhou Ming"));

        final server.LiveRoutes routes = server.LiveRoutes.of(ApiServer.start().getStore());
        FriendsListActivityTest.row(rows, "Chen Xi").findViewById(R.id.care_tv).performClick();
        // 1003 is Chen Xi's server id, as this wait after tapping that row shows.
        Screens.until(() -> routes.follows(me, 1003));
        assertTrue(routes.follows(me, 1003));

        // FriendsListActivity is still open, so its first entry can be tapped after the musician
        // screen.
        Intent newFriendsIntent = tapEntry(follow, 0);
        assertEquals(NewFriendsListActivity.class.getName(), newFriendsIntent.getComponent().getClassName());
        final NewFriendsListActivity newFriends = Screens.open(NewFriendsListActivity.class, newFriendsIntent);
        final TextView tip = newFriends.findViewById(R.id.tv_data_is_zero);
        // The tip stays empty until the empty answer arrives. The expected text contains a line
        // break.
        Screens.until(() -> tip.getText().length() > 0);
        assertEquals("暂无新的好友入驻\n快去邀请他们进来吧", tip.getText().toString());
    }
}
