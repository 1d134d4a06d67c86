package com.dalvotix.client.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.common.player.LocalPlayback;
import com.zaltatro.common.player.PlayerController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Weekly support chart: MusicRankActivity2, as the support-success dialog's
 * "查看支持榜" opens it, lists the supported songs (songlist/hotsupportranklist), not the others.
 * "Play all" on a fresh install (no queue ever played): the chart's play button hands
 * its list through PlayerFacade to the common player, which takes the list's first song, fetches
 * it from the address the server gives (song/getSongUrl) and plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicRankActivity2Test {

    @After
    public void stopPlayback() {
        LocalPlayback.stop();
    }

    private static MusicRankActivity2 open() throws InterruptedException {
        server.ApiServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicRankActivity2.class)
                .putExtra("bigPhotoUrl", "https://static.example/app/images/all/rank/60750/hot_new_big.png");
        MusicRankActivity2 chart = Screens.open(MusicRankActivity2.class, intent);
        View root = chart.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Quiet Harbour"));
        return chart;
    }

    @Test
    public void theChartListsTheSupportedSongs() throws Exception {
        View root = open().getWindow().getDecorView();
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Quiet Harbour"));
        assertTrue(Screens.shows(root, "Morning River"));
        assertFalse(Screens.shows(root, "Paper Lanterns"));
    }

    @Test
    public void playAllOnAFreshInstallPlaysTheChartsFirstSong() throws Exception {
        // a new process: the player never bound; the agreement accepted as the splash screen does;
        // the phone on wifi with a card of free space
        LocalPlayback.freshOnWifi();
        MyApplication.getInstance().yesProtocol();
        MusicRankActivity2 chart = open();
        View root = chart.getWindow().getDecorView();
        Screens.view(chart, "play_icon").performClick();
        // played from the file fetched from the address the server gave
        Screens.until(() -> LocalPlayback.state() == 5);
        Song current = PlayerController.fetchCurrentSong();
        assertTrue(Screens.texts(root).toString(), current != null);
        assertEquals("Quiet Harbour", current.getName());
        assertEquals(5, LocalPlayback.state());
    }
}
