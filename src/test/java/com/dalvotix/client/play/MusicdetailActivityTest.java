package com.dalvotix.client.play;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.testing.Screens;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import midevik.MideVik;
import server.ApiServer;

/**
 * Song detail page: MusicdetailActivity opened as the player's menu opens it
 * (extras holding the Song under "Song") builds its pull-zoom view with its title and header, and
 * shows its body (MusicDetailBodyFragment, in the footer pager) with the song's singer.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicdetailActivityTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void theSongDetailPageOpensWithItsTitleHeaderAndBody() throws Exception {
        Song song = new Song(5001, "yc");
        Bundle extras = new Bundle();
        extras.putSerializable("Song", song);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicdetailActivity.class).putExtras(extras);
        MusicdetailActivity page = Screens.open(MusicdetailActivity.class, intent);
        Screens.idle();
        assertFalse(page.isFinishing());
        MideVik pull = page.findViewById(R.id.pull);
        assertNotNull(pull.getTitleView().findViewById(R.id.client_layer_back_button));
        assertNotNull(pull.getHeaderView().findViewById(R.id.play_count));
        Screens.until(() -> Screens.shows(pull, "Lin Yue"));
        assertTrue(Screens.texts(pull).toString(), Screens.shows(pull, "Lin Yue"));
    }
}
