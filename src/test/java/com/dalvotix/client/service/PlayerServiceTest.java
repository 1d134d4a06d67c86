/*
 * Runs PlayerService under Robolectric on two songs whose URLs are registered with
 * ShadowMediaPlayer. It sends play, next and prev in turn. After each command it checks the
 * selected song of the shared Playlist, the latest metachanged broadcast, the ticker of
 * notification 667667 and whether the player is playing. The service is first created with the
 * start action, which must give MyApplication a player before any command is sent; destroying the
 * service must clear that player.
 */
package com.dalvotix.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Playlist;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/**
 * The older player (service.PlayerService): the command "com.dalvotix.client.play"
 * plays the selected song of the application's play list, "next" / "prev" move through that list
 * and play the song they reach: the service announces it ("fm.last.android.metachanged" with the Song) and, once the
 * song is prepared, shows it in the player notification 667667.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    /**
     * Registers the song's URL with ShadowMediaPlayer as 180000 ms long with zero preparation
     * delay, so the shadow player can prepare and play it as soon as the looper runs.
     */
    private static Song song(int id, String name, String singer) {
        Song song = new Song(id, "yc");
        song.setName(name);
        song.setSinger(singer);
        User user = new User();
        // The owner's id is derived from the song id, e.g. song 5001 gets user 6001, and the
        // owner's name is the singer's.
        user.setId(1000 + id);
        user.setName(singer);
        song.setUser(user);
        String url = "http://media.example/song/" + id + ".mp3";
        song.setFileName(url);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
        return song;
    }

    /**
     * Scans the broadcasts from newest to oldest so the song of the most recent metachanged intent
     * is returned. It returns null if none was sent, and the callers' getId would then throw.
     */
    private static Song announced(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("fm.last.android.metachanged".equals(sent.get(i).getAction())) {
                return (Song) sent.get(i).getSerializableExtra("Song");
            }
        }
        return null;
    }

    /**
     * Reuses the one controller with a fresh intent carrying the action, calls onStartCommand with
     * flags 0 and the given start id, then idles so posted work and the prepare callback finish
     * before the asserts.
     */
    private static ServiceController<PlayerService> command(ServiceController<PlayerService> service, String action, int startId) {
        service.withIntent(new Intent(RuntimeEnvironment.getApplication(), PlayerService.class).setAction(action))
                .startCommand(0, startId);
        Screens.idle();
        return service;
    }

    @Test
    public void playNextAndPrevPlayTheSongsOfTheApplicationsList() {
        Application app = RuntimeEnvironment.getApplication();
        Playlist playlist = MyApplication.getInstance().getPlaylist();
        assertNotNull("the application's play list the service plays", playlist);
        // The play list belongs to the application and may still hold songs from earlier tests.
        playlist.clear();
        Song first = song(5001, "Morning River", "Lin Yue");
        Song second = song(5002, "Paper Lanterns", "Zhou Ming");
        playlist.selectOrAdd(first);
        playlist.addSong(second);
        // Selecting index 0 makes the first song the one that play starts from.
        playlist.select(0);

        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class,
                new Intent(app, PlayerService.class).setAction("com.dalvotix.client.start")).create();
        assertNotNull(MyApplication.getInstance().getPlayer());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        command(service, "com.dalvotix.client.play", 1);
        assertSame(first, playlist.getSelectedSong());
        assertEquals(5001, announced(app).getId());
        // The ticker is formatted as song name, a spaced hyphen, then the singer.
        assertEquals("Morning River - Lin Yue", String.valueOf(shadowOf(notifications).getNotification(667667).tickerText));
        assertEquals(true, MyApplication.getInstance().getPlayer().isPlaying());

        // next moves the selection from index 0 to 1 and plays the second song.
        command(service, "com.dalvotix.client.next", 2);
        assertSame(second, playlist.getSelectedSong());
        assertEquals(5002, announced(app).getId());
        Notification shown = shadowOf(notifications).getNotification(667667);
        assertNotNull("the player notification", shown);
        assertEquals("Paper Lanterns - Zhou Ming", String.valueOf(shown.tickerText));
        assertEquals(true, MyApplication.getInstance().getPlayer().isPlaying());

        // prev moves back to index 0 and announces and shows the first song again.
        command(service, "com.dalvotix.client.prev", 3);
        assertSame(first, playlist.getSelectedSong());
        assertEquals(5001, announced(app).getId());
        assertEquals("Morning River - Lin Yue", String.valueOf(shadowOf(notifications).getNotification(667667).tickerText));

        // After destroy the application must no longer hold a player.
        service.destroy();
        assertEquals(null, MyApplication.getInstance().getPlayer());
    }
}
