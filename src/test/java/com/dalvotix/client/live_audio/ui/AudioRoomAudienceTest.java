/*
 * Robolectric drives the audio room's online-viewer and daily-fans screens against the local
 * ApiServer and reads what they show. Each test opens a screen with room extras, waits for its
 * list to fill from the server, then lays rows out by position to read their texts; the ban test
 * also reads the server's store to check the effect there. The server starts once for the class
 * and stops after it.
 */
package com.dalvotix.client.live_audio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.ApiServer;
import server.AudioRoomRoutes;

/**
 * The audio room's audience. The host opens the online list (admins first,
 * viewer count in the title), taps a viewer, gets the permission menu and bans the viewer's chat:
 * the server keeps the ban and the row says "禁言"; a viewer who is neither host nor admin gets no
 * menu for the others' rows. The room's fans of the day come most beans first.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRoomAudienceTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /**
     * Clears only the login flag, so a test that needs a user signs in itself.
     */
    @After
    public void signOut() {
        MyApplication.getInstance().isLogin = false;
    }

    /**
     * Finds the first RecyclerView by a depth-first search of the view tree, the view itself
     * first, then each child in order; returns null if there is none.
     */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list's row at the position, scrolled into view (the placeholder rows fill the list's height). */
    private static View row(RecyclerView list, int position) {
        // Scrolling alone does not bind the row; the explicit measure and layout at 320 by 2000
        // pixels let the list create the holder, without which findViewHolderForAdapterPosition
        // returns null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theHostBansAViewersChatFromTheOnlineList() throws Exception {
        // the host acts signed in: the server takes the acting user from the sign
        ServerSession.signIn("13800000001");
        // Room 6001 with user 1001 as both starter and acting user and ISLIVER true opens the list
        // as its host.
        Intent intent = new Intent().putExtra("roomId", "6001").putExtra("start_user_id", "1001")
                .putExtra("user_id", "1001").putExtra("token", "t").putExtra("ISLIVER", true);
        AudioLiveOnLineUserActivity page = Screens.open(AudioLiveOnLineUserActivity.class, intent);
        View root = page.getWindow().getDecorView();
        RecyclerView users = list(root);
        // The list fills asynchronously from the server; the wait ends at three rows, the same
        // count the title shows.
        Screens.until(() -> users.getAdapter().getItemCount() == 3);
        assertTrue(Screens.texts(root).contains("在线观众(3)"));
        // Row 0 is Chen Xi, the admin, since admins come first.
        assertTrue(Screens.texts(row(users, 0)).contains("Chen Xi"));
        assertTrue(Screens.texts(row(users, 0)).contains("管理员"));

        View zhou = row(users, 2);
        assertTrue(Screens.texts(zhou).contains("Zhou Ming"));
        zhou.performClick();
        Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog menu = ShadowDialog.getLatestDialog();
        List<String> items = Screens.texts(menu.getWindow().getDecorView());
        assertTrue(items.toString(), items.contains("Zhou Ming") && items.contains("设为管理员"));
        // Choosing 禁言 sends the ban; the wait on the 已禁言 toast makes sure the server has answered
        // before its store is checked.
        Screens.clickText(menu.getWindow().getDecorView(), "禁言");
        // Reads the server's data store directly, so the ban is checked where it is kept and not
        // only on screen.
        AudioRoomRoutes room = AudioRoomRoutes.of(ApiServer.start().getStore());
        Screens.until(() -> Screens.toasted("已禁言"));

        // Zhou Ming's row belongs to user 1002; the ban leaves that user's admin level at 0.
        assertTrue(room.chatBanned("6001", 1002));
        assertEquals(0, room.adminLevel("6001", 1002));
        assertFalse(menu.isShowing());
        // The row is laid out again so the refreshed 禁言 label is read from the bound view.
        assertTrue(Screens.texts(row(users, 2)).contains("禁言"));
    }

    @Test
    public void aViewerWhoIsNeitherHostNorAdminGetsNoMenu() throws Exception {
        ServerSession.signIn("13800000002");
        // Here user 1002 opens the same room as a plain viewer, with ISLIVER false.
        Intent intent = new Intent().putExtra("roomId", "6001").putExtra("start_user_id", "1001")
                .putExtra("user_id", "1002").putExtra("token", "t").putExtra("ISLIVER", false);
        AudioLiveOnLineUserActivity page = Screens.open(AudioLiveOnLineUserActivity.class, intent);
        RecyclerView users = list(page.getWindow().getDecorView());
        Screens.until(() -> users.getAdapter().getItemCount() == 3);
        // The dialog showing before the tap is kept so that any new dialog would fail the identity
        // check below.
        Dialog before = ShadowDialog.getLatestDialog();

        View lin = row(users, 1);
        assertTrue(Screens.texts(lin).contains("Lin Yue"));
        // Clears earlier toasts so that only toasts caused by this tap count.
        ShadowToast.reset();
        lin.performClick();
        Screens.until(() -> ShadowToast.getLatestToast() != null);
        // no permission request went out: no menu, and no refusal from the server to show
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theFansOfTheDayComeMostBeansFirst() throws Exception {
        // This test does not sign in; it passes only the room and its starter.
        AudioLiveFansListActivity page = Screens.open(AudioLiveFansListActivity.class,
                new Intent().putExtra("roomId", "6001").putExtra("start_user_id", "1001"));
        View root = page.getWindow().getDecorView();
        RecyclerView fans = list(root);
        Screens.until(() -> fans.getAdapter().getItemCount() == 2);

        assertTrue(Screens.texts(root).contains("本日粉丝榜"));
        List<String> first = Screens.texts(row(fans, 0));
        List<String> second = Screens.texts(row(fans, 1));
        // The rows come in bean order: Chen Xi with 12000 and place 1 above Zhou Ming with 5200
        // and place 2.
        assertTrue(first.toString(), first.contains("Chen Xi") && first.contains("12000") && first.contains("1"));
        assertTrue(second.toString(), second.contains("Zhou Ming") && second.contains("5200") && second.contains("2"));
    }
}
