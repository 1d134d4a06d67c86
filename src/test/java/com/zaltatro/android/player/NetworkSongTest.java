package com.zaltatro.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.play.MusicdetailActivity;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.common.player.LocalPlayback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import midevik.MideVik;
import server.ApiServer;

/**
 * The older player service, which the app's start binds beside the common one
 * (PlayerFacade.onInit), streams a song by asking the server for its address (song/getSongUrl) and
 * fetching it; at the song's end it reports the listen (stat.ashx) and goes on as its play mode
 * says. Reached from a song row of an album (opened by a link), which opens the song's detail page,
 * whose head's play button plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkSongTest {

    private final PrintStream out = System.out;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @Before
    public void onWifiWithACard() throws Exception {
        ApiServer.start();
        LocalPlayback.onWifiWithACard();
        ((MyApplication) RuntimeEnvironment.getApplication()).yesProtocol();
        System.setOut(new PrintStream(log, true, "UTF-8"));
    }

    @After
    public void stop() {
        System.setOut(out);
        PlaybackServiceUtil.pause();
    }

    private static Activity start(Intent intent) throws Exception {
        intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        return Screens.follow(Screens.open(MainActivity.class, intent));
    }

    @Test
    public void theDetailPagesPlayButtonPlaysTheSongToItsEnd() throws Exception {
        Activity album = start(new Intent(Intent.ACTION_VIEW, Uri.parse("wusingapps://app.tunebox.example/main?page=albumDetail&isBuy=0&albumID=77&ID=77")));
        View root = album.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Morning River"));
        Screens.clickText(root, "Morning River");
        MusicdetailActivity detail = (MusicdetailActivity) Screens.follow(album);
        ((MideVik) detail.findViewById(R.id.pull)).getHeaderView().findViewById(R.id.play_icon).performClick();
        Screens.until(() -> log.toString().contains("stat.ashx"));
        Screens.idle();
        String seen = log.toString("UTF-8");
        assertTrue(seen, seen.contains("song/getSongUrl 200") && seen.contains("media.example/song/5001.mp3"));
        assertEquals(5001, PlaybackServiceUtil.getPlayerSong().getId());
    }
}
