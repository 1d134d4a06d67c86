package com.dalvotix.client.localmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Local music by singer: the singer rows of local music (SingerAdapter) open
 * ComSongActivity with the singer's local songs ("songs", from PlaylistDao.getLocalSongsByUser)
 * under the singer's name ("title"); the screen lists those songs, and tapping one opens the
 * player. (The look-up itself is not run here: the provider of PlaylistDao's authority
 * com.dalvotix.client.downloads is not in the build.)
 */
@RunWith(RobolectricTestRunner.class)
public class ComSongActivityTest {

    private static Song local(int id, String name, String singer) {
        Song song = new Song(id, "yc");
        song.setName(name);
        User user = new User();
        user.setName(singer);
        song.setUser(user);
        song.setUserName(singer);
        song.setFilePath("/sdcard/Music/" + name + ".mp3");
        return song;
    }

    @Test
    public void aSingersLocalSongsAreListedAndATapOpensThePlayer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // what PlaylistDao.getLocalSongsByUser(context, "Lin Yue") hands the singer row
        ArrayList<Song> songs = new ArrayList<>();
        songs.add(local(6001, "River Song", "Lin Yue"));
        songs.add(local(6003, "Home Again", "Lin Yue"));
        Intent intent = new Intent(context, ComSongActivity.class)
                .putExtra("songs", songs)
                .putExtra("title", "Lin Yue");
        ComSongActivity screen = Screens.open(ComSongActivity.class, intent);
        View root = screen.getWindow().getDecorView();
        assertTrue(Screens.texts(root).contains("Lin Yue"));
        assertTrue(Screens.shows(root, "River Song"));
        assertTrue(Screens.shows(root, "Home Again"));

        Screens.clickText(root, "Home Again");
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.dalvotix.client.play.ui.PlayerActivity", player.getComponent().getClassName());
    }
}
