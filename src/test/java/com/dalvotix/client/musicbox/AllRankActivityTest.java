package com.dalvotix.client.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.rank.MusicRankActivity2;
import com.dalvotix.client.testing.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ApiServer;

/**
 * Open a chart, from the chart list: AllRankActivity (as the old ranking
 * page's "more" button opens it) loads rank/list through musicbox.ui.RankingFragment, each rank
 * row shows its top songs, and a tap opens that chart: RankActivity2 with the rank's id and
 * name, but the "most popular" rank (list25) opens the weekly support chart MusicRankActivity2.
 */
@RunWith(RobolectricTestRunner.class)
public class AllRankActivityTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @Test
    public void ranksLoadAndATapOpensThatChart() throws Exception {
        AllRankActivity ranks = Screens.open(AllRankActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AllRankActivity.class));
        View root = ranks.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "1  Quiet Harbour"));
        // the original chart (yc) lists its songs in rank order: 5003, 5001, 5004
        assertEquals(true, Screens.shows(root, "1  Quiet Harbour"));
        assertEquals(true, Screens.shows(root, "2  Morning River"));

        Screens.clickText(root, "1  Quiet Harbour");
        Intent chart = shadowOf(ranks).getNextStartedActivity();
        assertEquals(RankActivity2.class.getName(), chart.getComponent().getClassName());
        assertEquals("yc", chart.getStringExtra("rankId"));
        assertEquals("原创歌曲排行榜", chart.getStringExtra("rankName"));
        assertEquals("http://img.example/r/yc_big.jpg", chart.getStringExtra("bigPhotoUrl"));

        // list25 ("most popular") comes first and opens the support chart without rank id
        Screens.clickText(root, "1  Morning River");
        Intent popular = shadowOf(ranks).getNextStartedActivity();
        assertEquals(MusicRankActivity2.class.getName(), popular.getComponent().getClassName());
        assertFalse(popular.hasExtra("rankId"));
        assertEquals("http://img.example/r/list25_big.jpg", popular.getStringExtra("bigPhotoUrl"));
    }

    @Test
    public void ranksShowAgainAfterTheScreenIsRotated() throws Exception {
        ActivityController<AllRankActivity> controller = Robolectric.buildActivity(AllRankActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AllRankActivity.class)).setup();
        Screens.until(() -> Screens.shows(controller.get().getWindow().getDecorView(), "1  Quiet Harbour"));

        // a configuration change recreates the screen: the saved ranking comes back, and no second one is added
        controller.recreate();
        View root = controller.get().getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "1  Quiet Harbour"));
        assertEquals(true, Screens.shows(root, "1  Quiet Harbour"));
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
