/*
 * Robolectric tests of promoting one of my songs on SongExtensionActivity. promoteButton finds the
 * 推广 view in the list row that shows a given title, and clicking it opens a dialog. A VIP account
 * confirms with 确认推广 and gets a success toast. A non-VIP account gets an offer whose button starts
 * BuyVipActivity with needCard set. Login is cleared after each test and the server stopped after
 * the class.
 */
package com.dalvotix.client.myhome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** Promote a song of mine with a VIP promotion card, on the screen my works' 推广 opens. */
@RunWith(RobolectricTestRunner.class)
public class SongExtensionActivityTest {

    @After
    public void signOut() {
        MyApplication.getInstance().isLogin = false;
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** The 推广 view (extension) of the list row that shows the song, on the first (original songs) page. */
    private static View promoteButton(View root, String song) throws Exception {
        // Rows exist only once the works have loaded, so the title is awaited before any search.
        Screens.until(() -> Screens.shows(root, song));
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("extension", "id", RuntimeEnvironment.getApplication().getPackageName());
        java.util.List<View> buttons = new java.util.ArrayList<>();
        Screens.texts(root); // lays the lists out, so their rows are there
        // Many rows share the extension id, so every match in the whole window is gathered before
        // one is chosen.
        collect(root, id, buttons);
        for (View button : buttons) {
            // Climbs from the button to the view whose parent is a RecyclerView, which is its row.
            // A button outside any RecyclerView climbs to the root and is skipped.
            View row = button;
            while (row.getParent() instanceof View && !(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
                row = (View) row.getParent();
            }
            // The title is matched within the row only, so a button from another song's row is
            // never returned.
            if (row.getParent() instanceof android.support.v7.widget.RecyclerView && Screens.texts(row).contains(song)) {
                return button;
            }
        }
        // The failure reports how many buttons were found and every text, which shows whether the
        // row was absent or the title differed.
        throw new AssertionError("no row of " + song + " among " + buttons.size() + " in " + Screens.texts(root));
    }

    /**
     * Depth-first walk that adds each view before its children, so buttons keep layout order and
     * the first matching row wins.
     */
    private static void collect(View view, int id, java.util.List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static SongExtensionActivity open() {
        return Screens.open(SongExtensionActivity.class, new Intent(RuntimeEnvironment.getApplication(), SongExtensionActivity.class));
    }

    @Test
    public void aVipSpendsACardOnTheSongAfterConfirming() throws Exception {
        ServerSession.signIn("13800000003");
        SongExtensionActivity screen = open();
        promoteButton(screen.getWindow().getDecorView(), "Quiet Harbour").performClick();
        // The dialog can appear after the click is handled, so the test waits until it exists and
        // is showing.
        Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        Screens.clickText(confirm.getWindow().getDecorView(), "确认推广");
        Screens.until(() -> Screens.toasted("推广设置成功( ^ U ^ )ノ~Y O"));
        assertTrue(Screens.toasted("推广设置成功( ^ U ^ )ノ~Y O"));
    }

    @Test
    public void aNonVipIsOfferedVipWithItsCards() throws Exception {
        ServerSession.signIn("13800000001");
        SongExtensionActivity screen = open();
        promoteButton(screen.getWindow().getDecorView(), "Morning River").performClick();
        Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(offer.getWindow().getDecorView()).toString(),
                Screens.texts(offer.getWindow().getDecorView()).contains("你还不是VIP，赶紧充VIP获推广卡，让更多人听到你的声音！"));
        Screens.clickText(offer.getWindow().getDecorView(), "充值VIP ");
        Intent vip = shadowOf(screen).getNextStartedActivity();
        assertEquals(BuyVipActivity.class.getName(), vip.getComponent().getClassName());
        // needCard must arrive true on the VIP screen that the offer opens.
        assertTrue(vip.getBooleanExtra("needCard", false));
    }
}
