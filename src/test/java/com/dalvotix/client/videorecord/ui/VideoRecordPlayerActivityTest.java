package com.dalvotix.client.videorecord.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.prefs.PrefsHelper;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * The 合拍 player, opened for one video (key_mvid) as ActivityUtils and the push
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

    /** Whether every cell showed its download's progress and no longer does. */
    private static boolean downloaded(ViewGroup overlay) {
        for (int i = 0; i < overlay.getChildCount(); i++) {
            View progress = overlay.getChildAt(i).findViewById(com.dalvotix.client.R.id.progress);
            if (progress == null || progress.isShown()) {
                return false;
            }
        }
        return overlay.getChildCount() > 0;
    }

    /**
     * Joining someone's 合拍 from the player. A signed-in user (a musician, whom
     * mv/CheckShootStatus lets through) tapping 合拍 opens the 合拍 camera with the video's template
     * and its cells; the camera lays them over its preview and downloads the original's cells
     * (mv/OriginMv, then each cell's file). The camera itself cannot run here.
     */
    @Test
    public void aSignedInMusicianJoinsTheShootTogether() throws Exception {
        ServerSession.signIn("13800000002");
        // a phone with its card in and room on it (the camera refuses otherwise)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        // the app's start stores the 合拍 templates (get_video_config) that the camera lays its cells out by
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("splash_key", true)).setup();
        Screens.until(() -> !TextUtils.isEmpty(PrefsHelper.getString(app, "VideoModelList.dt")));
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

        // the camera lays the cells over its preview; the original's cell downloads (its progress shows, then goes)
        MVMainActivity shoot = Screens.open(MVMainActivity.class, camera);
        ViewGroup overlay = shoot.findViewById(com.dalvotix.client.R.id.coolshot_mv_overlay_surface);
        Screens.until(() -> downloaded(overlay));
        assertEquals(2, overlay.getChildCount());
        assertTrue(downloaded(overlay));
        assertTrue(overlay.getChildAt(0).getWidth() > 0);
        assertNull(overlay.findViewById(com.dalvotix.client.R.id.coolshot_btn_error));
        assertFalse(shoot.isFinishing());
        player.finish();
    }
}
