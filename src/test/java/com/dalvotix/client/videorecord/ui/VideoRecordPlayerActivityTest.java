package com.dalvotix.client.videorecord.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.ui.activity.MVMainActivity;

import java.util.ArrayList;

import android.os.Environment;

import org.junit.After;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * Job (video 35): the 合拍 player, opened for one video (key_mvid) as ActivityUtils and the push
 * router open it. Its detail (mv/ShootTogetherDetail) shows the title, the author, the topic and
 * the cells' shooters; the day's recommendations (mv/RecommendOfDay) follow as the next pages, the
 * video in review left out, and the next page loads its own detail.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordPlayerActivityTest {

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
        MyApplication.getInstance().isLogin = false;
    }

    @Test
    public void theVideoOpenedLoadsAndTheDaysRecommendationsFollow() throws Exception {
        VideoRecordPlayerActivity player = Screens.open(VideoRecordPlayerActivity.class,
                new Intent().putExtra(VideoRecordPlayerActivity.KEY_MVID, 8101));
        View root = player.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Two guitars"));
        assertTrue(Screens.shows(root, "#Folk at night"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "@Lin Yue等二人>>"));

        android.support.v4.view.ViewPager pager = player.findViewById(com.dalvotix.client.R.id.dummyViewPager);
        Screens.until(() -> pager.getAdapter().getCount() > 1);
        Screens.idle();
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        Screens.until(() -> Screens.shows(root, "Four corners"));
        assertTrue(Screens.shows(root, "Four corners"));
        player.finish();
    }

    /**
     * Job (video 30): joining someone's 合拍 from the player. A signed-in user (a musician, whom
     * mv/CheckShootStatus lets through) tapping 合拍 opens the 合拍 camera with the video's template
     * and its cells; the camera itself cannot run here.
     */
    @Test
    public void aSignedInMusicianJoinsTheShootTogether() throws Exception {
        ServerSession.signIn("13800000002");
        // a phone with its card in and room on it (the camera refuses otherwise)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        VideoRecordPlayerActivity player = Screens.open(VideoRecordPlayerActivity.class,
                new Intent().putExtra(VideoRecordPlayerActivity.KEY_MVID, 8101));
        View root = player.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Two guitars"));
        root.findViewById(com.dalvotix.client.R.id.record_start).performClick();
        Screens.until(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent camera = shadowOf(player).getNextStartedActivity();
        assertEquals(MVMainActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(21, camera.getIntExtra("default_tpl_id", 0));
        ArrayList<ViewPort> cells = camera.getParcelableArrayListExtra("video_data");
        assertEquals(2, cells.size());
        assertEquals("Zhou Ming", cells.get(1).shooter.NN);
        player.finish();
    }
}
