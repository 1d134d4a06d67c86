/*
 * Drives the live player into the song-list sheet: the test signs in, starts one song on the
 * player service, opens PlayerActivity and follows the more menu to AddToSongListDialog and
 * CreateDjDialog. A name with punctuation must be refused while the name dialog stays open; an
 * accepted name must close both dialogs and leave the server's store holding the new list with the
 * playing song. The order matters: the service must be ready and a current song set before the
 * player screen is built.
 */
package com.dalvotix.client.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.NewPlayerMenuDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.widget.CreateDjDialog;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

import server.ApiServer;
import server.MusicRoutes;

/**
 * Add songs to one of my song lists: on the live player, a signed-in user
 * opens the more menu's "收藏到歌单"; in AddToSongListDialog, "new list" asks for a name (one
 * with punctuation is refused: "歌单名不能有非法字符呐"), creates the list on the server
 * (song/createsonglist) and adds the playing song to it (song/createsonglistsong): "添加成功" and
 * the sheet closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AddToSongListDialogTest {

    /** The player screen the test opens: closed again after it, as the user leaves it. */
    private ActivityController<PlayerActivity> screen;

    /**
     * Runs after each test: the player screen is left through the stored controller, the user
     * signs out, and idling lets the queued work of both finish before the next test.
     */
    @After
    public void stopPlaybackAndSignOut() {
        LocalPlayback.leave(screen);
        MyApplication.getInstance().logout();
        Screens.idle();
    }

    /**
     * Unlike the first-match helper of SongMenuDialog2Test, this keeps looping and returns the
     * last showing dialog of the type, so the newest one wins; null when none shows.
     */
    private static Dialog shown(Class<?> type) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found = dialog;
            }
        }
        return found;
    }

    @Test
    public void thePlayingSongGoesIntoTheChosenListOfMine() throws Exception {
        // The user id returned by signIn is kept to find the created list on the server at the
        // end.
        int me = ServerSession.signIn("13800000001");
        MyApplication.getInstance().yesProtocol();
        Song song = new Song(5003, "yc");
        song.setName("Quiet Harbour");
        User user = new User();
        user.setId(1003);
        user.setName("Chen Xi");
        song.setUser(user);
        song.setFileName("http://media.example/song/5003.mp3");
        // Registers the song's URL with the shadow media player as 180000 ms long with no
        // preparation delay, so playing it can proceed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getFileName()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        PlayerController.ensureConnected();
        Screens.until(PlayerController::isServiceReady);
        PlayerController.playSongList(Collections.singletonList(song), 0, true);
        Screens.until(() -> PlayerController.fetchCurrentSong() != null);
        // The controller is kept in the field so the After step can leave this screen.
        screen = Robolectric.buildActivity(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)).setup();
        Screens.idle();
        PlayerActivity player = screen.get();

        player.findViewById(R.id.iv_more).performClick();
        Screens.idle();
        Dialog menu = shown(NewPlayerMenuDialog.class);
        Screens.clickText(menu.getWindow().getDecorView(), "收藏到歌单");
        // Opened by the "收藏到歌单" item of the menu found just above.
        Dialog lists = shown(AddToSongListDialog.class);
        assertNotNull("the song-list sheet", lists);
        // layout_item is the sheet's new-list row; tapping it opens the name dialog.
        lists.findViewById(R.id.layout_item).performClick();
        Screens.idle();
        Dialog name = shown(CreateDjDialog.class);
        assertNotNull("the new-list dialog", name);
        EditText title = name.findViewById(R.id.edittext_title);
        // "My list!" carries punctuation, so confirming must give the illegal-character toast and
        // leave the dialog open.
        title.setText("My list!");
        name.findViewById(R.id.bt_confirm).performClick();
        Screens.idle();
        assertTrue(Screens.toasted("歌单名不能有非法字符呐"));
        assertTrue(name.isShowing());

        // The same dialog and field are reused; a plain name passes, creates the list and adds the
        // song.
        title.setText("Test");
        name.findViewById(R.id.bt_confirm).performClick();
        Screens.until(() -> Screens.toasted("添加成功"));
        assertTrue(Screens.toasted("添加成功"));
        assertFalse(name.isShowing());
        assertFalse(lists.isShowing());
        // Reads the server's store through MusicRoutes: the list named Test must exist for this
        // user (id above 0) and hold exactly song 5003.
        MusicRoutes music = MusicRoutes.of(ApiServer.start().getStore());
        int created = music.songListNamed(me, "Test");
        assertTrue(created > 0);
        assertEquals(Collections.singletonList(5003), music.songListSongs(created));
    }
}
