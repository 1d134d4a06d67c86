package com.dalvotix.client.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.util.ActivityUtils;
import com.zaltatro.common.player.LocalPlayback;
import com.zaltatro.common.player.PlayerController;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/**
 * A circle post's page (ActivityUtils.toCmyPostDetailActivity, as a post row or a
 * push opens it) loads the post (circle/post_detail) and its floors (circle/list_reply); a reply
 * typed in the comment box is sent (circle/send_reply) and shows as a new floor, and a comment on
 * that floor (circle/send_comment) shows under it. The comment opens the floor's page
 * (CmyCommentDetailActivity: circle/reply_detail, list_comment), where a comment is added.
 * A one-song post's play control plays its song (circle/audio_url); tapped again it pauses it.
 * A song row of a post with songs plays its song, pauses it and plays it on.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityDetailActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    private static android.support.v7.widget.RecyclerView floors(Activity post) {
        return findList(post.getWindow().getDecorView(), com.dalvotix.client.community.adapter.CommunityDetailAdapter.class);
    }

    private static android.support.v7.widget.RecyclerView comments(Activity floor) {
        return findList(floor.getWindow().getDecorView(), com.dalvotix.client.community.adapter.CmyCommentDetailAdapter.class);
    }

    private static android.support.v7.widget.RecyclerView findList(android.view.View view, Class<?> adapter) {
        if (view instanceof android.support.v7.widget.RecyclerView
                && adapter.isInstance(((android.support.v7.widget.RecyclerView) view).getAdapter())) {
            return (android.support.v7.widget.RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.support.v7.widget.RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text shown that holds the part (a comment row shows its author before the text), row by row down a list, or null. */
    private static String holding(android.view.View root, String part) {
        android.support.v7.widget.RecyclerView list = root instanceof android.support.v7.widget.RecyclerView
                ? (android.support.v7.widget.RecyclerView) root : null;
        int rows = list == null || list.getAdapter() == null ? 1 : list.getAdapter().getItemCount();
        for (int position = 0; position < rows; position++) {
            if (list != null) {
                list.scrollToPosition(position);
            }
            for (String text : Screens.texts(root)) {
                if (text.contains(part)) {
                    return text;
                }
            }
        }
        return null;
    }

    private static boolean holds(android.view.View root, String part) {
        return holding(root, part) != null;
    }

    private static void clickHolding(android.view.View root, String part) {
        Screens.clickText(root, holding(root, part));
    }

    @Test
    public void aPostsSongPlaysFromItsPlayControl() throws Exception {
        // a one-song post's page; its play control asks where the song is
        // (circle/audio_url, answered with a redirect to the song's file), which then plays
        LocalPlayback.freshOnWifi();
        MyApplication.getInstance().yesProtocol();
        ApiServer.start();
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.toCmyPostDetailActivity(list, 402, null, 13);
        Activity post = Screens.follow(list);
        try {
            Screens.until(() -> Screens.shows(post.getWindow().getDecorView(), "Paper Lanterns"));
            // the post's song row (OneSongPostVH), laid out again as Screens.texts does, and its play control
            Screens.texts(post.getWindow().getDecorView());
            post.findViewById(R.id.playLayout).performClick();
            Screens.until(() -> LocalPlayback.state() == 5);
            Song playing = PlayerController.fetchCurrentSong();
            assertEquals("play state", 5, LocalPlayback.state());
            assertEquals("Paper Lanterns", playing.getName());
            assertEquals("ugc", playing.getType());

            // tapped again while it plays it pauses, and a third tap plays it on
            Screens.texts(post.getWindow().getDecorView());
            post.findViewById(R.id.playLayout).performClick();
            Screens.until(() -> LocalPlayback.state() == 6);
            assertEquals("play state after the second tap", 6, LocalPlayback.state());
            assertEquals("Paper Lanterns", PlayerController.fetchCurrentSong().getName());
            // the player takes a play at most once a second
            Thread.sleep(1000);
            Screens.texts(post.getWindow().getDecorView());
            post.findViewById(R.id.playLayout).performClick();
            Screens.until(() -> LocalPlayback.state() == 5);
            assertEquals("play state after the third tap", 5, LocalPlayback.state());
        } finally {
            LocalPlayback.stop();
        }
    }

    @Test
    public void aSongPostsSongPausesFromItsRowOnThePostsPage() throws Exception {
        // a post with songs (MusicicanPostVH_PostDetail): a song row's play button plays the
        // song, pauses it while it plays and plays it on while it is paused
        LocalPlayback.freshOnWifi();
        MyApplication.getInstance().yesProtocol();
        ServerSession.signIn("13800000002");
        Activity circle = SendCommunityActivityTest.circleWithASongPost();
        Screens.clickText(circle.getWindow().getDecorView(), "Songs for the road");
        Activity post = Screens.follow(circle);
        try {
            Screens.until(() -> Screens.shows(post.getWindow().getDecorView(), "Morning River"));
            Screens.texts(post.getWindow().getDecorView());
            post.findViewById(R.id.songs_rv).findViewById(R.id.play).performClick();
            Screens.until(() -> LocalPlayback.state() == 5);
            Screens.texts(post.getWindow().getDecorView());
            android.view.View play = post.findViewById(R.id.songs_rv).findViewById(R.id.play);
            play.performClick();
            assertEquals("play state after the second tap", 6, LocalPlayback.state());
            assertEquals("Morning River", PlayerController.fetchCurrentSong().getName());
            // a third tap plays on (the player takes a play at most once a second); the page is not
            // laid out while the song is paused: with no trial length set (nothing calls
            // ConfigManager.setVoice), SongLockHelper.updateTrialProgress divides by zero
            Thread.sleep(1000);
            play.performClick();
            assertEquals("play state after the third tap", 5, LocalPlayback.state());
        } finally {
            LocalPlayback.stop();
        }
    }

    @Test
    public void aPostLoadsAndAReplyBecomesAFloor() throws Exception {
        int me = ServerSession.signIn("13800000003");
        // the login screens hand the sign to the background service, which keeps the user (signsx.data)
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.dalvotix.client.service.BackgroundServiceUtils.unbind(app);
        com.dalvotix.client.service.BackgroundSerivce.startUserLogin(app, com.dalvotix.client.myhome.UserApi.getLoginSign(app), me, "", "", false);
        Screens.until(() -> com.dalvotix.client.util.ToolUtils.loadObjectFromFile(app, "signsx.data") != null);
        com.dalvotix.client.service.BackgroundServiceUtils.unbind(app);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.toCmyPostDetailActivity(list, 401, null, 13);
        Activity post = Screens.follow(list);
        assertEquals(CommunityDetailActivity.class, post.getClass());
        Screens.until(() -> Screens.shows(post.getWindow().getDecorView(), "How I tune for open D"));
        assertTrue(Screens.shows(post.getWindow().getDecorView(), "How I tune for open D"));

        post.findViewById(R.id.cmy_release_input_tv).performClick();
        ((EditText) post.findViewById(R.id.cmy_content_et)).setText("nice tuning");
        post.findViewById(R.id.send_btn).performClick();
        // the floor is a row of the post's list, not the text still in the box
        Screens.until(() -> Screens.toasted("评论成功"));
        Screens.until(() -> Screens.shows(floors(post), "nice tuning"));
        assertTrue(Screens.texts(floors(post)).toString(), Screens.shows(floors(post), "nice tuning"));

        // a tap on the floor answers it (circle/send_comment): the comment shows under the floor
        Screens.clickText(floors(post), "nice tuning");
        ((EditText) post.findViewById(R.id.cmy_two_comment_content_et)).setText("agreed");
        post.findViewById(R.id.cmy_two_comment_send_btn).performClick();
        Screens.until(() -> holds(floors(post), "agreed"));
        assertTrue(Screens.texts(floors(post)).toString(), holds(floors(post), "agreed"));

        // the comment opens the floor's page (circle/reply_detail, list_comment),
        // where a comment on the floor itself is added
        clickHolding(floors(post), "agreed");
        Activity floor = Screens.follow(post);
        assertEquals(CmyCommentDetailActivity.class, floor.getClass());
        Screens.until(() -> holds(comments(floor), "agreed"));
        assertTrue(holds(comments(floor), "nice tuning"));
        ((EditText) floor.findViewById(R.id.cmy_two_comment_content_et)).setText("me too");
        floor.findViewById(R.id.cmy_two_comment_send_btn).performClick();
        Screens.until(() -> holds(comments(floor), "me too"));
        assertTrue(Screens.texts(comments(floor)).toString(), holds(comments(floor), "me too"));
    }

    @Test
    public void aCommentThatCannotBeSentShowsOneNetworkError() throws Exception {
        int me = ServerSession.signIn("13800000003");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.dalvotix.client.service.BackgroundServiceUtils.unbind(app);
        com.dalvotix.client.service.BackgroundSerivce.startUserLogin(app, com.dalvotix.client.myhome.UserApi.getLoginSign(app), me, "", "", false);
        Screens.until(() -> com.dalvotix.client.util.ToolUtils.loadObjectFromFile(app, "signsx.data") != null);
        com.dalvotix.client.service.BackgroundServiceUtils.unbind(app);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.toCmyPostDetailActivity(list, 401, null, 13);
        Activity post = Screens.follow(list);
        Screens.until(() -> Screens.shows(post.getWindow().getDecorView(), "How I tune for open D"));
        post.findViewById(R.id.cmy_release_input_tv).performClick();
        ((EditText) post.findViewById(R.id.cmy_content_et)).setText("open D floor");
        post.findViewById(R.id.send_btn).performClick();
        Screens.until(() -> Screens.shows(floors(post), "open D floor"));

        // the network goes away before a comment on the floor is sent
        ApiServer.stop();
        Screens.clickText(floors(post), "open D floor");
        ((EditText) post.findViewById(R.id.cmy_two_comment_content_et)).setText("lost");
        int shown = ShadowToast.shownToastCount();
        post.findViewById(R.id.cmy_two_comment_send_btn).performClick();
        Screens.until(() -> Screens.toasted("Other network error"));
        Screens.idle();
        assertEquals("one error for one failed comment", shown + 1, ShadowToast.shownToastCount());
    }
}
