/*
 * Exercises a post row's ⋯ menu and play button on real screens backed by the test server. It
 * signs in as a fixture account, opens the screen, and waits for the data. Its helpers find the
 * row in a RecyclerView: they walk the view tree to collect lists, and scroll each position so its
 * holder is bound before matching its texts. Menus and confirm boxes are read from the newest
 * dialog. Each test logs out afterwards; the server is stopped once after the class.
 */
package com.dalvotix.client.community.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.MyPostActivity;
import com.dalvotix.client.community.ui.SendCommunityActivityTest;
import com.dalvotix.client.model.User;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.zaltatro.common.player.LocalPlayback;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.SocialRoutes;

/**
 * The part a post's author has: a post's ⋯ menu (BasePostVH.showMoreMenu) offers
 * 删除 on one's own post; after 确认删除该贴子？ the post is deleted (circle/del_post) with 删除成功.
 * The part a moderator has: on the circle's page the same menu offers 置顶 to the circle's
 * moderators (circle/get_block_manager), which pins the post (circle/manage_post).
 * A song post's play button (MusicianPostVH) plays its song, pauses it and plays it on.
 */
@RunWith(RobolectricTestRunner.class)
public class BasePostVHTest {

    /**
     * Logs out after each test so one test's signed-in account and moderator or author rights do
     * not leak into the next.
     */
    @After
    public void signOut() {
        MyApplication.getInstance().logout();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** The laid-out row of the post that shows this circle name, or null. */
    private static View postRow(RecyclerView list, String circle) {
        // The adapter is checked on every pass, and a list with no adapter yields null at once.
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getItemCount(); position++) {
            // findViewHolderForAdapterPosition returns null for a position that is not laid out,
            // so each position is scrolled to before the lookup.
            list.scrollToPosition(position);
            Screens.texts(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            // Rows are matched by any text they show, so the first row containing the string wins,
            // e.g. a post title or a circle name.
            if (holder != null && Screens.texts(holder.itemView).contains(circle)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** The laid-out row showing this text in any list of the screen, or null. */
    private static View postRow(View root, String text) {
        java.util.List<RecyclerView> lists = new java.util.ArrayList<>();
        collectLists(root, lists);
        for (RecyclerView list : lists) {
            // Only lists on screen are searched, so lists on hidden pages or tabs are skipped.
            View row = list.isShown() ? postRow(list, text) : null;
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    private static void collectLists(View view, java.util.List<RecyclerView> lists) {
        // A RecyclerView is collected without descending into it, so lists nested inside list rows
        // are never gathered.
        if (view instanceof RecyclerView) {
            lists.add((RecyclerView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectLists(((android.view.ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    /**
     * Depth-first, this returns the first RecyclerView found, or null if the tree has none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aModeratorPinsAPostFromTheCirclePage() throws Exception {
        // Account 13800000001 is user 1001, who must be among circle 301's moderators for 置顶 to
        // appear.
        ServerSession.signIn("13800000001");
        android.app.Activity blank = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The circle page is started from a bare activity through ActivityUtils, as the app does.
        // Screens.follow then opens the activity that was started.
        com.dalvotix.client.util.ActivityUtils.toCmyInfoListActivity(blank, "Lin Yue Fans", 301, "", 0);
        android.app.Activity page = Screens.follow(blank);
        final View root = page.getWindow().getDecorView();
        com.dalvotix.client.model.User me = new com.dalvotix.client.model.User();
        me.setId(1001);
        // Waits for both the post and CommunityManager's membership of user 1001 in circle 301
        // before the menu is opened.
        Screens.until(() -> Screens.shows(root, "Tuning for open D")
                && com.dalvotix.client.community.CommunityManager.getInstance().isMember(me, 301));
        View row = postRow(root, "Tuning for open D");
        assertNotNull(row);

        row.findViewById(R.id.layout_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The pin entry is read from the newest dialog, which is the ⋯ menu just opened.
        android.widget.TextView pin = menu.findViewById(R.id.settopTv);
        assertTrue(pin.getVisibility() == View.VISIBLE);
        assertTrue(pin.getText().toString(), "置顶".equals(pin.getText().toString()));
        pin.performClick();
        Screens.until(() -> Screens.toasted("置顶成功"));
        assertTrue(Screens.toasted("置顶成功"));
        // Reopening the menu must now offer 取消置顶, which shows the pinned state came back from the
        // server.
        row.findViewById(R.id.layout_more).performClick();
        assertTrue("取消置顶".equals(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.settopTv)).getText().toString()));
    }

    @Test
    public void theAuthorDeletesTheirOwnPostFromItsMenu() throws Exception {
        ServerSession.signIn("13800000001");
        User me = new User();
        me.setId(1001);
        MyPostActivity posts = Screens.open(MyPostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPostActivity.class).putExtra("key_user", me));
        final View root = posts.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Music Makers"));
        // Searches only the first fragment's list, so a post in another list on the page is not
        // matched.
        final RecyclerView list = findList(posts.getSupportFragmentManager().getFragments().get(0).getView());
        View row = postRow(list, "Music Makers");
        assertNotNull(row);

        row.findViewById(R.id.layout_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        View delete = menu.findViewById(R.id.delete_tv);
        assertTrue(delete.getVisibility() == View.VISIBLE);
        // On one's own post the menu offers delete and hides report.
        assertFalse(menu.findViewById(R.id.report_tv).getVisibility() == View.VISIBLE);
        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("确认删除该贴子？"));
        // This button in the confirm dialog carries out the delete.
        confirm.findViewById(R.id.bt_logout_dailog_exit).performClick();
        Screens.until(() -> Screens.toasted("删除成功"));
        assertTrue(Screens.toasted("删除成功"));
        SocialRoutes server = SocialRoutes.of(ApiServer.start().getStore());
        // Only post 403, the tapped one, is gone from the store, while post 401 is kept.
        assertFalse(server.hasPost(403));
        assertTrue(server.hasPost(401));
    }

    @Test
    public void aSongPostsPlayButtonPausesItsPlayingSong() throws Exception {
        LocalPlayback.freshOnWifi();
        MyApplication.getInstance().yesProtocol();
        ServerSession.signIn("13800000002");
        // Opens a circle page holding a song post, using SendCommunityActivityTest's helper.
        android.app.Activity circle = SendCommunityActivityTest.circleWithASongPost();
        View root = circle.getWindow().getDecorView();
        try {
            postRow(root, "Songs for the road").findViewById(R.id.play).performClick();
            // Waits for the state the third tap must restore, 5, so the second tap starts from it.
            Screens.until(() -> LocalPlayback.state() == 5);
            // Looks the row up again after playback starts, and the same view is used for the
            // second and third taps.
            View play = postRow(root, "Songs for the road").findViewById(R.id.play);
            play.performClick();
            assertEquals("play state after the second tap", 6, LocalPlayback.state());
            assertEquals("Morning River", com.zaltatro.common.player.PlayerController.fetchCurrentSong().getName());
            // a third tap plays on (the player takes a play at most once a second); the list is not
            // laid out while the song is paused: with no trial length set (nothing calls
            // ConfigManager.setVoice), SongLockHelper.updateTrialProgress divides by zero
            Thread.sleep(1000);
            play.performClick();
            assertEquals("play state after the third tap", 5, LocalPlayback.state());
        } finally {
            // Stops playback even when an assertion fails, so later tests don't begin with a song
            // playing.
            LocalPlayback.stop();
        }
    }
}
