package com.dalvotix.client.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.ui.ChooseSongActivity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.zaltatro.common.player.LocalPlayback;
import com.zaltatro.common.player.PlayerController;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import server.ApiServer;

/**
 * A circle page's post button opens the kinds of post (SendTypeDialog); 图片 opens
 * the post page (SendCommunityActivity) aimed at that circle. A post without a title is refused
 * on the page; with a title and text it is sent (circle/send_post), the page closes and the
 * circle's list shows the new post. The play button of a song added through 添加5sing歌曲 pauses
 * it while the player plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class SendCommunityActivityTest {

    @After
    public void signOut() {
        MyApplication.getInstance().logout();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void aPostFromTheCirclePageNeedsATitleAndThenShowsInTheCircle() throws Exception {
        ServerSession.signIn("13800000002");
        Activity circle = CommunityInfoListActivityTest.circlePage();
        circle.findViewById(R.id.to_apply).performClick();
        Dialog kinds = ShadowDialog.getLatestDialog();
        kinds.findViewById(R.id.picLayout).performClick();
        Activity page = Screens.follow(circle);
        assertEquals(SendCommunityActivity.class, page.getClass());
        Screens.idle();

        page.findViewById(R.id.agreement_check).performClick();
        ((EditText) page.findViewById(R.id.edit_msg)).setText("Playing at eight");
        page.findViewById(R.id.client_layer_help_button).performClick();
        assertTrue(Screens.toasted("哎呀~标题漏填了哦"));

        ((EditText) page.findViewById(R.id.titleEdit)).setText("First song tonight");
        page.findViewById(R.id.client_layer_help_button).performClick();
        Screens.until(page::isFinishing);
        assertTrue(page.isFinishing());
        Screens.until(() -> Screens.shows(circle.getWindow().getDecorView(), "First song tonight"));
        assertTrue(Screens.shows(circle.getWindow().getDecorView(), "First song tonight"));
    }

    @Test
    public void anAddedSongsPlayButtonPausesItWhileItPlays() throws Exception {
        LocalPlayback.freshOnWifi();
        MyApplication.getInstance().yesProtocol();
        ServerSession.signIn("13800000002");
        Activity page = postPageWithMorningRiver(CommunityInfoListActivityTest.circlePage());
        try {
            View songs = page.findViewById(R.id.rvMusic);
            // the player plays Morning River (as a list's play-all does) when its row's button is tapped
            PlayerController.playSongList(Collections.singletonList(morningRiver()), 0, true);
            Screens.until(() -> LocalPlayback.state() == 5);
            Screens.texts(songs);
            songs.findViewById(R.id.play).performClick();
            Screens.until(() -> LocalPlayback.state() == 6);
            assertEquals("play state after the tap", 6, LocalPlayback.state());
            assertEquals("Morning River", PlayerController.fetchCurrentSong().getName());
        } finally {
            LocalPlayback.stop();
        }
    }

    /**
     * The circle's page after the signed-in user sent it the post Songs for the road with Morning River added
     * through 添加5sing歌曲: its list shows the post.
     */
    public static Activity circleWithASongPost() throws Exception {
        Activity circle = CommunityInfoListActivityTest.circlePage();
        Activity page = postPageWithMorningRiver(circle);
        page.findViewById(R.id.agreement_check).performClick();
        ((EditText) page.findViewById(R.id.titleEdit)).setText("Songs for the road");
        ((EditText) page.findViewById(R.id.edit_msg)).setText("Two to start");
        page.findViewById(R.id.client_layer_help_button).performClick();
        Screens.until(page::isFinishing);
        Screens.until(() -> Screens.shows(circle.getWindow().getDecorView(), "Songs for the road"));
        return circle;
    }

    /** The circle's post page (发布, 图片) with Morning River added: 添加5sing歌曲 and the chooser's answer. */
    private static Activity postPageWithMorningRiver(Activity circle) throws Exception {
        circle.findViewById(R.id.to_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.picLayout).performClick();
        Activity page = Screens.follow(circle);
        Screens.idle();
        page.findViewById(R.id.music_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.check_layout1).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, ChooseSongActivity.RESULT_GET_SONG,
                new Intent().putExtra(ChooseSongActivity.KEY_SONG, (android.os.Parcelable) morningRiver()));
        Screens.until(() -> Screens.shows(page.findViewById(R.id.rvMusic), "Morning River"));
        return page;
    }

    private static Song morningRiver() {
        Song river = new Song();
        river.setId(5001);
        river.setType(Song.SongYC);
        river.setName("Morning River");
        User singer = new User();
        singer.setId(1001);
        singer.setName("Lin Yue");
        singer.setPhoto("http://img.example/u/1001.jpg");
        river.setUser(singer);
        return river;
    }
}
