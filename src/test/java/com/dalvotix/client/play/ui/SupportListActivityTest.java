/*
 * Starts one song playing through the common player, then opens the support list for that song's
 * id and type. It waits until a supporter sent by the test server is shown.
 */
package com.dalvotix.client.play.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.common.player.LocalPlayback;
import com.zaltatro.common.player.PlayerController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * See a song's supporters: with a song playing, the support list (opened as
 * the player's SongSupportDelegate opens it) shows its supporters (song/songfanssupportrank).
 */
@RunWith(RobolectricTestRunner.class)
public class SupportListActivityTest {

    @After
    public void stopPlayback() {
        // Stops the playback the test started, so the next test does not begin with a song already
        // playing.
        LocalPlayback.stop();
    }

    @Test
    public void thePlayingSongsSupportersAreListed() throws Exception {
        server.ApiServer.start();
        MyApplication.getInstance().yesProtocol();
        Song song = new Song(5001, "yc");
        song.setName("Morning River");
        User user = new User();
        user.setId(1001);
        user.setName("Lin Yue");
        song.setUser(user);
        song.setFileName("http://media.example/song/5001.mp3");
        // ShadowMediaPlayer needs media info registered for a data source before it can play it;
        // here the duration is 180000 ms, three minutes, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getFileName()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        List<Song> songs = new ArrayList<>();
        songs.add(song);
        LocalPlayback.bind();
        // Plays the one-song list from index 0, and the test then waits until the controller
        // reports a current song before opening the list.
        PlayerController.playSongList(songs, 0, true);
        Screens.until(() -> PlayerController.fetchCurrentSong() != null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupportListActivity.class)
                .putExtra("id", song.getId()).putExtra("type", song.getType());
        SupportListActivity list = Screens.open(SupportListActivity.class, intent);
        View root = list.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Zhou Ming"));
        // The failure message lists every text on screen, to show what the page held instead.
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Zhou Ming"));
    }
}
