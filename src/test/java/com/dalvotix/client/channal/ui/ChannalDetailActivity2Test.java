/*
 * Opens channel 12 as a deep link does: MainActivity receives a VIEW intent for the channel page,
 * and the activity it starts is followed into ChannalDetailActivity2. openLink then sets the
 * list's load-more footer to LOADING, and tapFollow sends an ACTION_UP straight to the header's
 * behaviour. The signed-out test checks the content and the login redirect. The signed-in test
 * checks following both in the server store and in the button's selected state.
 */
package com.dalvotix.client.channal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.behavior.BehaviorHead;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.util.ToolUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;
import server.SocialRoutes;

/**
 * A channel opened by the deep link page=channel&channelid=…: ChannalDetailActivity2
 * looks the channel up (channel/findchannelbyid), lists its songs (channel/song), and the right
 * half of the header's bottom strip follows or unfollows it (channel/like, channel/likecancel;
 * login first).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannalDetailActivity2Test {

    @After
    public void signOut() {
        // Logging out after each test keeps one test's sign-in out of the next.
        MyApplication.getInstance().logout();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    private static ChannalDetailActivity2 openLink() {
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("wusingapps://app.tunebox.example/main?page=channel&channelid=12"))
                .setClassName(app, MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // Idling lets MainActivity handle the link and record the start of the channel page before
        // that intent is read.
        Screens.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannalDetailActivity2.class.getName(), next.getComponent().getClassName());
        ChannalDetailActivity2 page = Screens.open(ChannalDetailActivity2.class, next);
        // the list's load-more footer shows under the empty list and turns to loading, which asks for the first page
        com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing list = page.findViewById(R.id.ptr_recycle_parent);
        list.getLoadMoreView().setState(com.linfaxin.recyclerview.headfoot.LoadMoreView.a_2.LOADING);
        Screens.idle();
        return page;
    }

    /** A tap on the right half of the header's bottom strip (the follow button), as the header's behaviour hands it on. */
    private static void tapFollow(ChannalDetailActivity2 page) {
        BehaviorHead head = page.findViewById(R.id.layout_head);
        int width = ToolUtils.getWidth(page);
        // The header height is derived from the screen width at a 36:57 ratio; for a width of 570
        // that is 570 * 36 / 57 = 360.
        int headHeight = width * 36 / 57;
        long now = SystemClock.uptimeMillis();
        // The point is three quarters across and 2 pixels above the header's bottom, inside the
        // right half of its bottom strip; for width 570 that is x 427.5, y 358.
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width * 3 / 4f, headHeight - 2f, 0);
        // The event goes straight to the behaviour's onInterceptTouchEvent with a null parent,
        // rather than through the view's own touch dispatch.
        head.onInterceptTouchEvent(null, head, up);
        Screens.idle();
    }

    @Test
    public void theLinkShowsTheChannelsSongsAndFollowingNeedsALogin() throws Exception {
        ApiServer.start();
        // The server is started before the page loads, and logout makes sure this test runs signed
        // out.
        MyApplication.getInstance().logout();
        final ChannalDetailActivity2 page = openLink();
        final View root = page.getWindow().getDecorView();
        Screens.until(() -> Screens.texts(root).contains("Folk Evenings") && Screens.shows(root, "Morning River"));
        assertTrue(Screens.texts(root).contains("Folk Evenings"));
        assertTrue(Screens.shows(root, "Morning River"));
        assertTrue(Screens.shows(root, "Paper Lanterns"));
        // "Quiet Harbour" is expected not to be among channel 12's songs.
        assertFalse(Screens.shows(root, "Quiet Harbour"));

        tapFollow(page);
        // Without a login, the follow tap is expected to start an activity whose class name
        // contains "login".
        Intent login = shadowOf(page).getNextStartedActivity();
        assertNotNull("follow without a login opens no login", login);
        assertTrue(login.getComponent().getClassName(), login.getComponent().getClassName().contains("login"));
    }

    @Test
    public void aSignedInUserFollowsAndUnfollowsTheChannel() throws Exception {
        final int me = ServerSession.signIn("13800000002");
        final ChannalDetailActivity2 page = openLink();
        final View root = page.getWindow().getDecorView();
        Screens.until(() -> Screens.texts(root).contains("Folk Evenings"));
        // The store returned through ApiServer.start() is what SocialRoutes reads to tell whether
        // user me follows channel "12".
        final SocialRoutes server = SocialRoutes.of(ApiServer.start().getStore());

        tapFollow(page);
        Screens.until(() -> Screens.toasted("关注成功"));
        assertTrue(Screens.toasted("关注成功"));
        assertTrue(server.followsChannel(me, "12"));
        // The selected state of tv_fcous is the page's follow indicator: set after following,
        // cleared after unfollowing.
        assertTrue(page.findViewById(R.id.tv_fcous).isSelected());

        tapFollow(page);
        Screens.until(() -> Screens.toasted("取消关注成功"));
        assertTrue(Screens.toasted("取消关注成功"));
        assertFalse(server.followsChannel(me, "12"));
        assertFalse(page.findViewById(R.id.tv_fcous).isSelected());
    }
}
