package com.dalvotix.client.rank;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job "weekly support chart" of part music: MusicRankActivity2, as the support-success dialog's
 * "查看支持榜" opens it, lists the supported songs (songlist/hotsupportranklist), not the others.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicRankActivity2Test {

    @Test
    public void theChartListsTheSupportedSongs() throws Exception {
        server.ApiServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicRankActivity2.class)
                .putExtra("bigPhotoUrl", "https://static.example/app/images/all/rank/60750/hot_new_big.png");
        MusicRankActivity2 chart = Screens.open(MusicRankActivity2.class, intent);
        View root = chart.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Quiet Harbour"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Quiet Harbour"));
        assertTrue(Screens.shows(root, "Morning River"));
        assertFalse(Screens.shows(root, "Paper Lanterns"));
    }
}
