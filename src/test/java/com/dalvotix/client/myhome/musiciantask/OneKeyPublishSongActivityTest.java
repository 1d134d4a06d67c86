/*
 * Opens the one-key publish screen for the first test account against the local server. The first
 * test covers the empty-selection toast, picking a song, the confirm dialog, and the success
 * screen. It then reopens the screen to check that the published song is no longer listed. The
 * second test taps the header's select-all and cancel controls. Before each lookup, header scrolls
 * the list to its top and lays it out, so the row at adapter position 0 exists when it is fetched.
 */
package com.dalvotix.client.myhome.musiciantask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** One-key publish of my songs to the partner platforms (多平台作品发布), as the musician centre opens it. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyPublishSongActivityTest {

    /**
     * Clears the shared login flag and stops the server once, after both tests.
     */
    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    /**
     * A plain intent with no extras, as the musician centre starts the screen.
     */
    private static OneKeyPublishSongActivity open() {
        return Screens.open(OneKeyPublishSongActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OneKeyPublishSongActivity.class));
    }

    @Test
    public void aSelectedSongIsPublishedAfterTheIrreversibleConfirmAndLeavesTheList() throws Exception {
        ServerSession.signIn("13800000001");
        OneKeyPublishSongActivity screen = open();
        View root = screen.getWindow().getDecorView();
        // The list loads after opening, so a listed song is waited for before any text is checked.
        Screens.until(() -> Screens.shows(root, "Long Road Home"));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("多平台作品发布"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Morning River"));

        // This tap has no song selected, so the screen answers with the pick-a-song toast instead
        // of a dialog.
        Screens.view(screen, "to_publish").performClick();
        Screens.idle();
        assertTrue(Screens.toasted("请选择歌曲"));

        // Selects the song by tapping its row text; the next publish tap then asks for
        // confirmation.
        Screens.clickText(root, "Morning River");
        Screens.view(screen, "to_publish").performClick();
        Screens.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("你选择的歌曲将同步TME多平台，此操作不可取消。请确认此操作。"));
        // Taps the dialog's confirm button, looked up by its resource name as it stands in the
        // layout.
        confirm.findViewById(screen.getResources().getIdentifier("bt_logout_dailog_exit", "id", screen.getPackageName())).performClick();
        // The screen finishes once publishing succeeds; the success screen's intent is then read
        // from its queue.
        Screens.until(screen::isFinishing);
        assertEquals(OneKeyPublishSuccessActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A fresh screen reloads the list from the server, where the published song no longer
        // appears.
        OneKeyPublishSongActivity again = open();
        View againRoot = again.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(againRoot, "Long Road Home"));
        assertFalse(Screens.texts(againRoot).toString(), Screens.shows(againRoot, "Morning River"));
    }

    /** The list's header row (select-all box, cancel), with the list back at its top and laid out. */
    private static View header(OneKeyPublishSongActivity screen) {
        // The pull-refresh wrapper holds the actual RecyclerView, which is the one that gets
        // scrolled and laid out.
        RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) Screens.view(screen, "ptr_recycle_parent")).getRecyclerView();
        // Scrolling alone does not create the row, so the measure and layout that follow bind
        // position 0 before findViewByPosition, which gives null for a row that is not laid out.
        list.scrollToPosition(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list.getLayoutManager().findViewByPosition(0);
    }

    private static View headerView(OneKeyPublishSongActivity screen, String idName) {
        // The header is fetched again on each call, not held, so every check reads the row as it
        // is bound now.
        return header(screen).findViewById(screen.getResources().getIdentifier(idName, "id", screen.getPackageName()));
    }

    @Test
    public void cancellingASelectAllClearsTheBoxSoTheNextTapSelectsAllAgain() throws Exception {
        ServerSession.signIn("13800000001");
        OneKeyPublishSongActivity screen = open();
        View root = screen.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Long Road Home"));

        // A tap on the check layout selects all; the box's selected state, not a checked state, is
        // what changes.
        headerView(screen, "check_layout").performClick();
        Screens.idle();
        assertTrue(headerView(screen, "checkbox").isSelected());
        headerView(screen, "cancle").performClick();
        Screens.idle();
        assertFalse(headerView(screen, "checkbox").isSelected());

        // A second select-all tap works again, showing that cancel cleared the box rather than
        // leaving it selected.
        headerView(screen, "check_layout").performClick();
        Screens.idle();
        assertTrue(headerView(screen, "checkbox").isSelected());
    }
}
