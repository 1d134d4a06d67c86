/*
 * Exercises the player's queue sheet and play button against live PlayerController state. Each
 * test starts playback itself, either by queueing songs through PlayerController once its service
 * is ready or through LocalPlayback.play, then builds PlayerActivity and stores it for the @After
 * hook. The queue test walks the sheet in a fixed order: switching mode, deleting one row, then
 * clearing. Along the way it compares the adapter's rows, the size label and PlayerController's
 * count. The other two tests read LocalPlayback.state() after a tap, or once the screen has
 * fetched the song's details from the test server.
 */
package com.dalvotix.client.drama.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.drama.DramaBottomDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.play.adapter.PlayerListPopAdapter;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Control playback and play queue, on the live player (PlayerActivity):
 * with three songs queued, the list button (play_list) opens PlayListSection's sheet; its mode
 * switch steps the play mode 1 → 2 → 3 → 1 with a toast naming it; a row's delete takes the song
 * out of the sheet's list; "clear" (after its confirmation) calls PlayerController.stop(), says "清空成功",
 * empties the list and closes the sheet. The play button (play_start) pauses the playing song.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayListSectionTest {

    /**
     * Builds a song of type yc with the given id and name and a file URL ending in the id plus
     * .mp3; for example, 5002 gives a URL ending in 5002.mp3. It also registers a 180000 ms
     * duration for that URL with ShadowMediaPlayer so the shadow player can prepare it.
     */
    private static Song song(int id, String name) {
        Song song = new Song(id, "yc");
        song.setName(name);
        User user = new User();
        user.setId(1001);
        user.setName("Lin Yue");
        song.setUser(user);
        String url = "http://media.example/song/" + id + ".mp3";
        song.setFileName(url);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
        return song;
    }

    /** The player screen the test opens: closed again after it, as the user leaves it. */
    private ActivityController<PlayerActivity> screen;

    /**
     * Passes the screen to LocalPlayback.leave after every test, including the two that start
     * playback through LocalPlayback.play rather than playSongList.
     */
    @After
    public void stopPlayback() {
        LocalPlayback.leave(screen);
    }

    @Test
    public void theQueueSheetSwitchesModeDeletesASongAndClearsTheQueue() throws Exception {
        server.ApiServer.start();
        MyApplication.getInstance().yesProtocol();
        List<Song> songs = new ArrayList<>();
        songs.add(song(5001, "Morning River"));
        songs.add(song(5002, "Paper Lanterns"));
        songs.add(song(5003, "Quiet Harbour"));
        // Waits for the player service before queueing, then waits until all three songs are in
        // the playlist and one is current, so the sheet opened below has the whole queue to show.
        PlayerController.ensureConnected();
        Screens.until(PlayerController::isServiceReady);
        PlayerController.playSongList(songs, 0, true);
        Screens.until(() -> PlayerController.getPlaylist().containsAll(songs) && PlayerController.fetchCurrentSong() != null);
        screen = Robolectric.buildActivity(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)).setup();
        Screens.idle();
        PlayerActivity player = screen.get();

        // The list button shows a DramaBottomDialog, and the loop keeps the last one recorded. The
        // ViewPager's first child is taken as the queue page that holds the list, count, mode and
        // clear views.
        player.findViewById(R.id.play_list).performClick();
        Screens.idle();
        Dialog sheet = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof DramaBottomDialog) {
                sheet = shown;
            }
        }
        assertTrue(sheet.isShowing());
        View queuePage = ((android.support.v4.view.ViewPager) sheet.findViewById(R.id.viewPager)).getChildAt(0);
        RecyclerView queue = queuePage.findViewById(R.id.recyclerView);
        PlayerListPopAdapter rows = (PlayerListPopAdapter) queue.getAdapter();
        // The adapter's song list fills in after the sheet opens, so the test waits for it to hold
        // all three songs before counting rows.
        Screens.until(() -> rows.getSongs() != null && rows.getSongs().containsAll(songs));
        // the player's whole queue: the three songs (and any a song played before left in it)
        int queued = PlayerController.getPlaylistCount();
        // The rows and the sizeTv label must match the controller's count; with exactly three
        // songs queued, the label reads (3).
        assertTrue(queued >= 3);
        assertEquals(queued, rows.getItemCount());
        assertEquals("(" + queued + ")", ((TextView) queuePage.findViewById(R.id.sizeTv)).getText().toString());

        TextView mode = queuePage.findViewById(R.id.modeTv);
        String[] toasts = {
                player.getString(R.string.single_cycle), player.getString(R.string.random), player.getString(R.string.cycle_play)};
        // Three clicks must step the mode through 2, 3 and back to 1. Each click is checked
        // against the controller's mode, the latest toast and the label's text, which the arrays
        // pair with single_cycle, random and cycle_play in turn.
        int[] modes = {2, 3, 1};
        for (int i = 0; i < modes.length; i++) {
            mode.performClick();
            Screens.idle();
            assertEquals(modes[i], PlayerController.fetchPlayMode());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(toasts[i], mode.getText().toString());
        }

        // Measures and lays out the list at 480 by 1600 by hand, because
        // findViewHolderForAdapterPosition only returns rows that have been laid out. After
        // scrolling to the second song, a second layout is needed before its row exists.
        queue.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        queue.layout(0, 0, 480, 1600);
        // Looks up the position in the adapter's own list, since songs left over in the queue can
        // change where the second song sits.
        int second = rows.getSongs().indexOf(songs.get(1));
        queue.scrollToPosition(second);
        queue.layout(0, 0, 480, 1600);
        queue.findViewHolderForAdapterPosition(second).itemView.findViewById(R.id.delete_img).performClick();
        Screens.idle();
        // One delete must lower both the adapter count and the label by one and remove that song
        // from the adapter's list.
        assertEquals(queued - 1, rows.getItemCount());
        assertFalse(rows.getSongs().contains(songs.get(1)));
        assertEquals("(" + (queued - 1) + ")", ((TextView) queuePage.findViewById(R.id.sizeTv)).getText().toString());

        // The close button starts the clear. Its confirmation dialog is found by its question text
        // among the dialogs still showing, not by class.
        queuePage.findViewById(R.id.closeIv).performClick();
        Screens.idle();
        Dialog confirm = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && Screens.texts(shown.getWindow().getDecorView()).contains("确定清空播放列表？")) {
                confirm = shown;
            }
        }
        assertTrue("the clear confirmation", confirm != null);
        // Confirming must toast 清空成功, dismiss the sheet and leave the adapter empty. The test
        // waits for the toast before checking the other two.
        Screens.clickText(confirm.getWindow().getDecorView(), "确定");
        Screens.until(() -> Screens.toasted("清空成功"));
        assertTrue(Screens.toasted("清空成功"));
        assertFalse(sheet.isShowing());
        assertEquals(0, queue.getAdapter().getItemCount());
    }

    @Test
    public void thePlayButtonPausesThePlayingSong() throws Exception {
        // Starts one song through LocalPlayback and waits out the one-second gap before
        // playCurrent. The tap on play_start is made only once the state reads 5, and state 6 is
        // expected straight after the click, with no idle in between.
        Song song = LocalPlayback.song(9101, "Night Walk", "Lin Yue");
        LocalPlayback.play(song);
        screen = Robolectric.buildActivity(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)).setup();
        Screens.idle();
        // the song plays on while the screen shows it (the player takes a play at most once a second)
        Thread.sleep(1000);
        PlayerController.playCurrent();
        Screens.until(() -> LocalPlayback.state() == 5);
        screen.get().findViewById(R.id.play_start).performClick();
        assertEquals("play state after the tap", 6, LocalPlayback.state());
        assertEquals("Night Walk", PlayerController.fetchCurrentSong().getName());
    }

    @Test
    public void theSongPlaysOnWhenTheScreenLoadsItsDetails() throws Exception {
        // Starts the test server so the screen's detail request is answered, then waits until
        // SongCache holds song 9102 under the song's type. The state must still be 5 at that
        // point, the value the pause test waits for before its tap, so loading the details must
        // not change playback.
        server.ApiServer.start();
        Song song = LocalPlayback.song(9102, "Night Walk", "Lin Yue");
        LocalPlayback.play(song);
        Thread.sleep(1000); // the player takes a control at most once a second
        screen = Robolectric.buildActivity(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)).setup();
        Screens.until(() -> SongCache.getSong(RuntimeEnvironment.getApplication(), song.getType(), "9102") != null);
        assertTrue("the details are in", SongCache.getSong(RuntimeEnvironment.getApplication(), song.getType(), "9102") != null);
        assertEquals("play state once the details are in", 5, LocalPlayback.state());
        assertEquals("Night Walk", PlayerController.fetchCurrentSong().getName());
    }
}
