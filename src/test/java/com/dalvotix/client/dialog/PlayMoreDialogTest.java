package com.dalvotix.client.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.play.PlayListFragment;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The play-list / history dialog (dialog.PlayMoreDialog of the older player): on the
 * play list tab with an empty play queue, "clear" asks nothing and answers with the four
 * escalating hints of the queue page (PlayListFragment.hintMessages), the last one repeating.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayMoreDialogTest {

    @Test
    public void clearOnAnEmptyQueueOnlyHints() {
        SingBaseWorkerFragmentActivity host = Robolectric.buildActivity(SingBaseWorkerFragmentActivity.class).setup().get();
        PlayMoreDialog dialog = new PlayMoreDialog(host);
        dialog.show();
        Screens.idle();
        // the user picks the play list tab (the generated hd_play_window_dialog does not check it at open)
        dialog.playListTab.performClick();
        Screens.idle();
        assertTrue(dialog.playListTab.isChecked());

        for (int press = 0; press < 5; press++) {
            dialog.clearButton.performClick();
            Screens.idle();
            assertEquals(PlayListFragment.hintMessages[Math.min(press, 3)], ShadowToast.getTextOfLatestToast());
        }
        assertSame("no confirmation over an empty queue", dialog, ShadowDialog.getLatestDialog());
    }
}
