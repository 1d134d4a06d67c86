/*
 * Hosts ChannalFragment in a bare FragmentActivity and checks its two tabs against the test
 * server. The pager opens on item 1, which lists the server's channels, and the followed tab is
 * item 0, which starts empty. The test then opens "Folk Evenings", follows it with the same header
 * tap ChannalDetailActivity2Test uses, finishes that page, and resumes the fragment so the
 * followed tab shows the channel.
 */
package com.dalvotix.client.channal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.channal.model.ChannalInfo;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * The 频道 page (ChannalFragment; nothing in the app hosts it, so a plain activity
 * does). It opens on 全部 with the server's channels (channel/channel); a row opens the channel
 * (#21). 关注的频道 lists the channels followed on this phone: none at first, then the channel
 * followed on its page.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannalFragmentTest {

    @After
    public void signOut() {
        MyApplication.getInstance().logout();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void opensOnAllChannelsAndTheFollowedTabShowsAChannelOnceFollowed() throws Exception {
        ServerSession.signIn("13800000003");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChannalFragment channels = new ChannalFragment();
        // commitNow adds the fragment synchronously, so its view exists when getView is called
        // below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, channels).commitNow();
        Screens.idle();
        final View root = channels.getView();
        ViewPager pages = root.findViewById(R.id.vp);
        // Item 1 is the all-channels page; item 0, checked after the followed tab's click, is the
        // followed list.
        assertEquals(1, pages.getCurrentItem());
        Screens.until(() -> Screens.shows(root, "Piano Hours"));
        assertTrue(Screens.shows(root, "Folk Evenings"));
        assertTrue(Screens.shows(root, "Piano Hours"));

        // 关注的频道: nothing followed yet
        root.findViewById(R.id.rb_fcous).performClick();
        Screens.until(() -> Screens.texts(root).contains("您还没有关注任何频道哦~"));
        assertEquals(0, pages.getCurrentItem());
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("您还没有关注任何频道哦~"));

        // 全部 -> Folk Evenings opens the channel, which is followed there
        root.findViewById(R.id.rb_all).performClick();
        Screens.clickText(root, "Folk Evenings");
        Intent opened = shadowOf(host).getNextStartedActivity();
        // The row click passes the channel as a ChannalInfo under the "channal" extra; channel
        // "12" is the one ChannalDetailActivity2Test reaches by link.
        assertEquals("12", ((ChannalInfo) opened.getSerializableExtra("channal")).getChannalId());
        final ChannalDetailActivity2 page = Screens.open(ChannalDetailActivity2.class, opened);
        com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing list = page.findViewById(R.id.ptr_recycle_parent);
        // Setting the load-more footer to LOADING asks for the first page, and the wait below
        // holds until the follow button tv_fcous is visible.
        list.getLoadMoreView().setState(LoadMoreView.a_2.LOADING);
        Screens.until(() -> page.findViewById(R.id.tv_fcous).getVisibility() == View.VISIBLE);
        com.dalvotix.client.behavior.BehaviorHead head = page.findViewById(R.id.layout_head);
        int width = com.dalvotix.client.util.ToolUtils.getWidth(page);
        long now = android.os.SystemClock.uptimeMillis();
        // An ACTION_UP at three quarters of the width and 2 pixels above the header's height of
        // width * 36 / 57 lands on the follow button.
        head.onInterceptTouchEvent(null, head, android.view.MotionEvent.obtain(now, now,
                android.view.MotionEvent.ACTION_UP, width * 3 / 4f, width * 36 / 57 - 2f, 0));
        Screens.until(() -> Screens.toasted("关注成功"));
        page.finish();

        // back on the 频道 page, 关注的频道 now lists it
        channels.onResume();
        root.findViewById(R.id.rb_fcous).performClick();
        Screens.idle();
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Folk Evenings"));
    }
}
