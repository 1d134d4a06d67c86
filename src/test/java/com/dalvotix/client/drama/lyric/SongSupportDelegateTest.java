package com.dalvotix.client.drama.lyric;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.widget.LogoutDialog;
import com.zaltatro.common.player.LocalPlayback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Support a song: a signed-in listener's first tap on the player's support
 * button (SongSupportDelegate) asks first what a support costs, with a confirm button that says
 * so.
 */
@RunWith(RobolectricTestRunner.class)
public class SongSupportDelegateTest {

    private ActivityController<PlayerActivity> screen;

    @After
    public void stopPlayback() {
        LocalPlayback.leave(screen);
    }

    @Test
    public void theFirstSupportAsksWithANamedConfirmButton() throws Exception {
        ServerSession.signIn("13800000002");
        screen = DjRecommendSectionTest.playerPlayingMorningRiver();
        screen.get().findViewById(R.id.play_lyric_support).performClick();
        Screens.idle();
        View question = null;
        // the question among the dialogs shown (the host has no native blur for the player's
        // background, whose crash report may show a dialog too)
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LogoutDialog && dialog.isShowing()
                    && Screens.shows(dialog.getWindow().getDecorView(), "支持推歌")) {
                question = dialog.getWindow().getDecorView();
            }
        }
        assertNotNull("no support question", question);
        assertTrue(Screens.texts(question).toString(), Screens.shows(question, "确定"));
    }
}
