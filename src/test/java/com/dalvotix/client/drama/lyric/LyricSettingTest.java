/*
 * Drives the lyric settings dialog on a live player screen. One test queues a single song through
 * PlayerController, opens PlayerActivity, reaches LyricSettingDialog through the more menu, and
 * checks the lyric view's delay after each button and the help page the make button starts. The
 * other test reuses DjRecommendSectionTest's player setup and checks the auto-lyric toggle against
 * the saved preference. Both tests store the opened screen in the shared field so the @After hook
 * can pass it to LocalPlayback.leave. Dialogs are found by scanning Robolectric's shown-dialog
 * list, so each lookup follows a Screens.idle that lets the click's dialog appear.
 */
package com.dalvotix.client.drama.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.dialog.NewPlayerMenuDialog;
import com.dalvotix.client.setting.HelpActivity;
import com.dalvotix.client.drama.comment.LyricSettingDialog;
import com.dalvotix.client.drama.widget.DramaLyricView;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.play.ui.controls.PlayerNetworkDialog;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

/**
 * Read lyrics and adjust them, on the live player: the more menu's
 * "歌词调整" opens the lyric settings (LyricSettingDialog through DramaLyricPanel); each "+" moves
 * the lyric 0.5 s later on the player's lyric view, "-" 0.5 s earlier, "reset" puts it back
 * to 0, and "make lyric" closes the dialog and opens the lrc help page in HelpActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricSettingTest {

    /** The player screen the test opens: closed again after it, as the user leaves it. */
    private ActivityController<PlayerActivity> screen;

    /**
     * Runs after every test and passes the screen field as the test left it, which is still null
     * if the test failed before building the player.
     */
    @After
    public void stopPlayback() {
        LocalPlayback.leave(screen);
    }

    /**
     * Walks every dialog Robolectric recorded as shown and keeps the last one that is of the given
     * class and still showing. Dismissed ones are skipped by isShowing. When two matching dialogs
     * are up, the later one in the list wins. Returns null when none matches, which the first test
     * turns into a named assertion failure.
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

    /**
     * Builds the same one-song setup as DjRecommendSectionTest's helper, but connects through
     * ensureConnected and waits for isServiceReady, so playSongList is only called once the player
     * service answers.
     */
    @Test
    public void theMenusLyricSettingsShiftTheLyricAndResetIt() throws Exception {
        server.ApiServer.start();
        MyApplication.getInstance().yesProtocol();
        Song song = new Song(5001, "yc");
        song.setName("Morning River");
        User user = new User();
        user.setId(1001);
        user.setName("Lin Yue");
        song.setUser(user);
        song.setFileName("http://media.example/song/5001.mp3");
        // Gives ShadowMediaPlayer a 180000 ms duration for the song's URL, so the shadow player
        // has media info to prepare instead of an unknown data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getFileName()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        PlayerController.ensureConnected();
        Screens.until(PlayerController::isServiceReady);
        PlayerController.playSongList(Collections.singletonList(song), 0, true);
        Screens.until(() -> PlayerController.fetchCurrentSong() != null);
        screen = Robolectric.buildActivity(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)).setup();
        Screens.idle();
        PlayerActivity player = screen.get();

        // The more button opens NewPlayerMenuDialog. Idling first lets it show before shown()
        // looks for it, and its menu entry then opens the settings dialog.
        player.findViewById(R.id.iv_more).performClick();
        Screens.idle();
        Dialog menu = shown(NewPlayerMenuDialog.class);
        Screens.clickText(menu.getWindow().getDecorView(), "歌词调整");
        Dialog settings = shown(LyricSettingDialog.class);
        assertNotNull("the lyric settings", settings);
        DramaLyricView lyric = player.findViewById(R.id.slideLyricView);
        // At 500 ms per step, two taps on add give 1000, one reduce brings it back to 500, and
        // reset returns it to 0. Each value is read from the player's own lyric view, not the
        // dialog, so the test proves the dialog moves the visible lyric.
        settings.findViewById(R.id.lyricAdd).performClick();
        settings.findViewById(R.id.lyricAdd).performClick();
        Screens.idle();
        assertEquals(1000, lyric.getDelay());
        settings.findViewById(R.id.lyricReduce).performClick();
        Screens.idle();
        assertEquals(500, lyric.getDelay());
        settings.findViewById(R.id.lyricReset).performClick();
        Screens.idle();
        assertEquals(0, lyric.getDelay());

        // The make button must dismiss the dialog and also start HelpActivity.
        // getNextStartedActivity returns the intent Robolectric recorded, and the test checks its
        // target class and its URL extra.
        settings.findViewById(R.id.lyricMake).performClick();
        Screens.idle();
        assertFalse(settings.isShowing());
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("https://help.example/topic/help/article.html?tag=lrc", help.getStringExtra("URL"));
    }

    @Test
    public void oneTapOnTheAutoLyricToggleTurnsTheSavedSettingOff() throws Exception {
        // Opens the player through the shared helper, then stores autoLyric as true before the
        // dialog is built, so the toggle must start selected.
        screen = DjRecommendSectionTest.playerPlayingMorningRiver();
        AppPreference.getInstance().putBoolean("autoLyric", true);
        screen.get().findViewById(R.id.iv_more).performClick();
        Screens.idle();
        Screens.clickText(shown(NewPlayerMenuDialog.class).getWindow().getDecorView(), "歌词调整");
        View toggle = shown(LyricSettingDialog.class).findViewById(R.id.LyricToggle);
        assertTrue(toggle.isSelected());
        // One click must unselect the view and also write the setting back, which the test reads
        // independently through PlayerNetworkDialog.isAutoLyricEnabled.
        toggle.performClick();
        assertFalse(toggle.isSelected());
        assertFalse(PlayerNetworkDialog.isAutoLyricEnabled(screen.get()));
    }
}
