/*
 * Drives PlayStateNotifier's three dialog requests against an open SettingActivity and checks,
 * through ShadowDialog, the dialog each one leaves on screen. Every test opens the screen first so
 * there is a current screen for the dialogs to appear on. It calls Screens.idle() after each
 * request so the posted work has run before anything is asserted. The first test depends on its
 * order of steps: show the warning, repeat the request to close it, show it again, then accept.
 */
package com.zaltatro.common.player.manager.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.dj.GuessULikeActivity;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.setting.SettingActivity;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The player tells the main process through ModifyPlayStateProvider
 * (PlayStateNotifier's inserts), which shows the player's dialogs on the current screen: the
 * mobile-data warning (a toggle: a second request closes it; "继续" remembers the answer), the
 * "song can't be played" dialog that leads to the recommended songs, and the foreground notice
 * "title|message|code|key" whose code 200051 shows the message.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPlayStateProviderTest {

    /**
     * Opens SettingActivity through Screens.open and returns it; the unplayable-song test keeps
     * the result so it can read the activity that screen starts next.
     */
    private static SettingActivity screen(Application app) {
        return Screens.open(SettingActivity.class, new Intent(app, SettingActivity.class));
    }

    /**
     * Returns the most recent dialog Robolectric recorded, failing with a message when none exists
     * and failing when it is not showing, so a dialog that was dismissed does not pass.
     */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void mobileDataWarningShowsTogglesAndContinueIsRemembered() {
        Application app = RuntimeEnvironment.getApplication();
        screen(app);
        // Cleared first so that the true value read at the end can only come from the 继续 click.
        AppPreference.getInstance().setNetworkAlert(false);

        PlayStateNotifier.showNetworkWarnPlay(app);
        Screens.idle();
        Dialog warning = shownDialog();
        assertTrue(Screens.texts(warning.getWindow().getDecorView()).contains("您正在2G/3G/4G网络下，请注意流量哦"));

        // A second request while the warning is up closes that same dialog, as the assertion below
        // checks on the kept reference.
        PlayStateNotifier.showNetworkWarnPlay(app);
        Screens.idle();
        assertFalse(warning.isShowing());

        // The third request opens a fresh dialog, so the click below acts on a new instance and
        // not on the one already dismissed.
        PlayStateNotifier.showNetworkWarnPlay(app);
        Screens.idle();
        Dialog again = shownDialog();
        Screens.clickText(again.getWindow().getDecorView(), "继续");
        assertFalse(again.isShowing());
        assertTrue(AppPreference.getInstance().isNetworkAlert());
    }

    @Test
    public void unplayableSongDialogLeadsToRecommendedSongs() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = screen(app);

        PlayStateNotifier.notifyPlayChanged(app, "com.dalvotix.android.music.player.delayed.state.error");
        Screens.idle();
        Dialog dialog = shownDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("哎哟，歌曲去外太空了"));
        Screens.clickText(dialog.getWindow().getDecorView(), "去听推荐歌曲");

        // The recommended-songs screen is started from the settings activity, so that activity's
        // shadow holds the intent.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(GuessULikeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("player", next.getStringExtra("fromWhere"));
        assertEquals("recommend", ((DJSongList) next.getSerializableExtra("djsonglist_bundle_data")).getId());
    }

    @Test
    public void foregroundNoticeShowsTheMessageForCode200051() {
        Application app = RuntimeEnvironment.getApplication();
        screen(app);

        // The payload is pipe-separated as title|message|code|key; the assertions show that the
        // message is displayed and the title is not.
        PlayStateNotifier.notifyActionChanged(app,
                "com.dalvotix.android.music.player.delayed.state.notify.foreground", "标题|该歌曲暂时无法播放|200051|1");
        Screens.idle();
        Dialog dialog = shownDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("该歌曲暂时无法播放"));
        assertFalse(Screens.texts(dialog.getWindow().getDecorView()).contains("标题"));
        dialog.dismiss();
    }
}
