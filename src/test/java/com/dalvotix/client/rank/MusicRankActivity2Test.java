package com.dalvotix.client.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.util.FileUtil;
import com.zaltatro.common.player.LocalPlayback;
import com.zaltatro.common.player.PlayerController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Job "weekly support chart" of part music: MusicRankActivity2, as the support-success dialog's
 * "查看支持榜" opens it, lists the supported songs (songlist/hotsupportranklist), not the others.
 * Job app 15's "play all" on a fresh install (no queue ever played): the chart's play button hands
 * its list through PlayerFacade to the common player, which takes the list's first song and loads
 * it from the address the server gives (song/getSongUrl).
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
        LocalPlayback.forget();
        android.app.Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(FileUtil.ROOT_PATH, 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        MyApplication.getInstance().yesProtocol();
        MusicRankActivity2 chart = open();
        View root = chart.getWindow().getDecorView();
        Screens.view(chart, "play_icon").performClick();
        Screens.until(PlayerController::isActive);
        Song current = PlayerController.fetchCurrentSong();
        assertTrue(Screens.texts(root).toString(), current != null);
        assertEquals("Quiet Harbour", current.getName());
        // loading it from the address the server gave (the stream engine is a stand-in that streams nothing)
        assertTrue("play state " + PlayerController.getPlayerState(), PlayerController.isActive());
    }
}
