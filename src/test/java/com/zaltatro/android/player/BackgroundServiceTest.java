package com.zaltatro.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.testing.Screens;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * The background service looks a song's lyric up off the UI (song/newget) and
 * hands the song back with it once fetched; a song the server does not know gives nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @After
    public void unbind() {
        BackgroundServiceUtils.unbindFromService(RuntimeEnvironment.getApplication());
    }

    private static Song listed(int id) {
        Song song = new Song();
        song.setId(id);
        song.setType("yc");
        song.setBHaveLyrics(false); // as a song from a list, without its lyric yet
        return song;
    }

    @Test
    public void aLyricLookedUpInTheBackgroundComesBackWithTheSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the binding is static: an earlier test's binding belongs to its own application
        BackgroundServiceUtils.mBound = false;
        BackgroundServiceUtils.bindToService(app);
        Screens.until(() -> BackgroundServiceUtils.mBound);

        Song unknown = listed(999999);
        BackgroundServiceUtils.startInfoSong(unknown);
        Song river = listed(5001);
        BackgroundServiceUtils.startInfoSong(river);
        Screens.until(() -> BackgroundServiceUtils.getLrc(river) != null);

        Song found = BackgroundServiceUtils.getLrc(river);
        assertNotNull(found);
        assertEquals("Morning River", found.getName());
        assertEquals("Morning river runs\nLight on the water\nI follow it home", found.getLyrics());
        assertNull(BackgroundServiceUtils.getLrc(unknown));
    }
}
