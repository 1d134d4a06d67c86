/*
 * Checks the recently played screen against the player's default playlist. Each test first clears
 * that playlist with PlaylistDao.clearDefault, since the playlist is stored state that outlives a
 * single test. It then saves songs built by song(), and open() starts LatelyPlaylistActivity and
 * returns the texts in its window for the assertions. The first test expects saved songs to be
 * listed and the taken-down one to be absent; the second expects the resource tip for an empty
 * history.
 */
package com.dalvotix.client.myhome.visitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.android.player.PlaylistDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Recently played: songs the player saved to the default playlist
 * (PlaylistDao.saveToDefault, as SongPlayerManager does on play) are listed by
 * LatelyPlaylistActivity, opened as the home header's 最近播放 opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class LatelyPlaylistActivityTest {

    /**
     * Builds a song of type "yc" whose singer is always user 1001, "Lin Yue"; only id, name and
     * status vary. The tests pass status 1 for songs that should be listed and -2 for one that
     * should not.
     */
    private static Song song(int id, String name, int status) {
        Song song = new Song();
        song.setId(id);
        song.setType("yc");
        song.setName(name);
        song.setSinger("Lin Yue");
        song.setStatus(status);
        User singer = new User();
        singer.setId(1001);
        singer.setName("Lin Yue");
        song.setUser(singer);
        return song;
    }

    /**
     * Opens the screen as a fresh activity and reads its texts once more than three are present.
     * The texts are read again after the wait, so the returned list is taken no earlier than the
     * moment the condition held.
     */
    private static List<String> open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final LatelyPlaylistActivity page = Screens.open(LatelyPlaylistActivity.class, new Intent(app, LatelyPlaylistActivity.class));
        Screens.until(() -> Screens.texts(page.getWindow().getDecorView()).size() > 3);
        return Screens.texts(page.getWindow().getDecorView());
    }

    @Test
    public void playedSongsAreListedButRemovedOnesAreNotKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing comes before any save so that songs left by another test cannot appear in this
        // list.
        PlaylistDao.clearDefault(app);
        PlaylistDao.saveToDefault(app, song(501, "Morning River", 1));
        PlaylistDao.saveToDefault(app, song(502, "Paper Lanterns", 1));
        // a song the server took down (status -2) is never saved
        PlaylistDao.saveToDefault(app, song(503, "Taken Down", -2));
        // The full text list serves as each assertion's failure message, so a failing run shows
        // everything the screen held.
        List<String> texts = open();
        assertTrue(texts.toString(), texts.contains("最近播放"));
        assertTrue(texts.toString(), texts.contains("Morning River"));
        assertTrue(texts.toString(), texts.contains("Paper Lanterns"));
        assertFalse(texts.toString(), texts.contains("Taken Down"));
    }

    @Test
    public void nothingPlayedShowsTheEmptyTip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With nothing saved, the only song-related text expected is the no_play_song_history_tips
        // string, read from resources so that the check follows its translation.
        PlaylistDao.clearDefault(app);
        List<String> texts = open();
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.no_play_song_history_tips)));
    }
}
