package com.dalvotix.client.drama.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.common.player.LocalPlayback;
import com.zaltatro.common.player.PlayerController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

/**
 * Recommended songs in the player: the player's recommend page
 * (DjRecommendSection) lists the songs related to the playing one and the song lists holding it
 * (songlist/songlistrecommend), each section under its title; a related song tapped plays.
 */
@RunWith(RobolectricTestRunner.class)
public class DjRecommendSectionTest {

    private ActivityController<PlayerActivity> screen;

    @After
    public void stopPlayback() {
        LocalPlayback.leave(screen);
    }

    /** The player screen, opened as the mini bar opens it, with Lin Yue's "Morning River" (5001) playing. */
    public static ActivityController<PlayerActivity> playerPlayingMorningRiver() throws Exception {
        server.ApiServer.start();
        MyApplication.getInstance().yesProtocol();
        Song song = new Song(5001, "yc");
        song.setName("Morning River");
        User user = new User();
        user.setId(1001);
        user.setName("Lin Yue");
        song.setUser(user);
        song.setFileName("http://media.example/song/5001.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getFileName()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        // this test's own player service, not one an earlier test's screen bound (the binding is static)
        LocalPlayback.bind();
        PlayerController.playSongList(Collections.singletonList(song), 0, true);
        Screens.until(() -> PlayerController.fetchCurrentSong() != null);
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)).setup();
        Screens.idle();
        return player;
    }

    @Test
    public void theRecommendPageListsTheRelatedSongsAndPlaysTheTappedOne() throws Exception {
        screen = playerPlayingMorningRiver();
        View page = screen.get().findViewById(R.id.nestedScrollView);
        Screens.until(() -> Screens.shows(page, "Paper Lanterns"));
        assertTrue(Screens.texts(page).toString(), Screens.shows(page, "Paper Lanterns"));
        assertTrue(Screens.texts(page).toString(), Screens.shows(page, "Quiet Harbour"));
        assertTrue(Screens.texts(page).toString(), Screens.shows(page, "Evening Folk"));
        assertTrue(Screens.texts(page).toString(), Screens.shows(page, "相似歌曲"));

        Thread.sleep(1100); // the player drops a control within 1 s of the last, as a user waits
        Screens.clickText(page, "Quiet Harbour");
        // the queue is between songs (no current one) while it takes the tapped list
        Screens.until(() -> PlayerController.fetchCurrentSong() != null
                && "Quiet Harbour".equals(PlayerController.fetchCurrentSong().getName()));
        assertEquals("Quiet Harbour", PlayerController.fetchCurrentSong().getName());
        // the song carries the page it was started from
        assertEquals("播放页", PlayerController.fetchCurrentSong().getPlayPage());
    }
}
