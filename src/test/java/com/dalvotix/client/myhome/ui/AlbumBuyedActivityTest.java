/*
 * Robolectric tests of the purchased-items screen, run against a local API server. One test opens
 * the screen directly on tab 1 and removes a bought song through its row menu. The other reaches
 * the screen through the me-tab fragment's purchase view and checks the albums tab. Each test
 * signs in through ServerSession before any screen opens, because the lists load as that user.
 * Every Screens.until wait comes before the asserts, so the lists are read only once the awaited
 * text is there.
 */
package com.dalvotix.client.myhome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.dialog.SongMenuDialog2Test;
import com.dalvotix.client.myhome.visitor.MyHomeFragment;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** Purchased items (已购项目): the songs tab (tab 1), whose menu removes a bought song, and the albums tab as the "me" tab's 已购 opens it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumBuyedActivityTest {

    /**
     * Runs once after both tests; it clears the login flag and stops the server they share.
     */
    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void theSongsTabListsTheSongsIBought() throws Exception {
        ServerSession.signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumBuyedActivity.class);
        // Tab 1 selects the songs tab, unlike the albums tab the second test lands on.
        intent.putExtra("tab", 1);
        AlbumBuyedActivity screen = Screens.open(AlbumBuyedActivity.class, intent);
        View root = screen.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Quiet Harbour"));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("已购项目"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Quiet Harbour"));
        // Paper Lanterns must be absent, so the tab is limited to songs this account bought.
        assertFalse(Screens.texts(root).toString(), Screens.shows(root, "Paper Lanterns"));

        // the row's menu 删除歌曲, confirmed, takes the bought song (not her own work) off the list
        Screens.inRow(root, "Quiet Harbour", R.id.play_more).performClick();
        Screens.idle();
        // The row menu is a SongMenuDialog2, whose window is found through
        // SongMenuDialog2Test.shown before 删除歌曲 is clicked in it.
        Screens.clickText(SongMenuDialog2Test.shown(SongMenuDialog2.class).getWindow().getDecorView(), "删除歌曲");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains("确定删除歌曲?"));
        // In this dialog, bt_logout_dailog_exit is the button that confirms the removal, despite
        // its id.
        ask.findViewById(R.id.bt_logout_dailog_exit).performClick();
        // The row goes away only once the removal completes, so the test waits for it before the
        // final assert.
        Screens.until(() -> !Screens.shows(root, "Quiet Harbour"));
        assertFalse(Screens.texts(root).toString(), Screens.shows(root, "Quiet Harbour"));
    }

    @Test
    public void theMeTabsPurchasesOpenOnTheAlbumsIBought() throws Exception {
        ServerSession.signIn("13800000001");
        // A bare FragmentActivity hosts MyHomeFragment, so the me tab is tested without the main
        // screen. commitNow attaches the fragment at once, before the wait below.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyHomeFragment()).commitNow();
        Screens.until(() -> Screens.shows(host.getWindow().getDecorView(), "Lin Yue"));
        Screens.view(host, "purchaseTv").performClick();
        // Screens.follow returns the activity that the purchase view's click started from the
        // host.
        Activity bought = Screens.follow(host);
        assertEquals(AlbumBuyedActivity.class, bought.getClass());
        View root = bought.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Harbour Lights"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Harbour Lights"));
        // River Days must be missing, so only bought albums are listed.
        assertFalse(Screens.texts(root).toString(), Screens.shows(root, "River Days"));
    }
}
