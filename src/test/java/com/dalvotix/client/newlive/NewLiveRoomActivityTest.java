/*
 * Each test sets up who is signed in and, where the room needs it, a connected Wi-Fi network
 * through the shadow of ConnectivityManager, then opens the room with an intent from room() or
 * through the push start chain. Checks read the window's title, the process-wide LiveSession, the
 * latest dialog or toast, and whether the activity is finishing. Anything that waits on a server
 * answer is polled with Screens.until. Checks that follow from what the activity does while it
 * opens are asserted at once. The @After step clears LiveSession, so the order of the tests does
 * not matter.
 */
package com.dalvotix.client.newlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.live.core.view.LiveRoomDialog;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.session.LiveSession;
import com.dalvotix.client.push.PushNotifier;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The video live room, opened with the Bundle "room" LiveTransferActivity gives it.
 * Signed in on Wi-Fi it loads the room from the server and shows its title; signed out it shows
 * the play error dialog whose "知道了" closes the room; a room id of 0 is refused at once. A push of
 * the ticketed room (through the transfer screen) asks a user without a ticket for it, offering 购买.
 */
@RunWith(RobolectricTestRunner.class)
public class NewLiveRoomActivityTest {

    /** The room's info stays in the process-wide session: the next test starts outside any room. */
    @After
    public void leaveTheSession() {
        LiveSession.setRoomInfo(null);
    }

    /**
     * The room's intent carries a LiveRoomInfo with only its id set, stored as a Serializable
     * under "room". Every other field keeps its default, so the title and stream checked later
     * must come from the room's own load.
     */
    private static Intent room(int roomId) {
        LiveRoomInfo room = new LiveRoomInfo();
        room.setRoomId(roomId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("room", room);
        return new Intent().putExtras(bundle);
    }

    @Test
    public void aSignedInUserOnWifiEntersTheRoomAndSeesItsTitle() throws Exception {
        ServerSession.signIn("13800000003");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as connected Wi-Fi, which is the case the signed-in test
        // is about.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NewLiveRoomActivity page = Screens.open(NewLiveRoomActivity.class, room(6002));
        TextView title = (TextView) page.findViewById(R.id.title_bar);
        // The title is filled only after the server answers, so the test polls for it instead of
        // reading it once.
        Screens.until(() -> "Friday covers live".equals(title.getText().toString()));

        assertEquals("Friday covers live", title.getText().toString());
        // The loaded info lands in LiveSession: the id comes from the intent, and the stream
        // address comes from the server's answer.
        assertEquals(6002, LiveSession.getRoomInfo().getRoomId());
        assertEquals("rtmp://live.example/main/6002", LiveSession.getRoomInfo().streamUrl);
        // A room that is not finishing was closed neither by the error dialog nor by the id check.
        assertFalse(page.isFinishing());
    }

    @Test
    public void aTicketedRoomFromAPushAsksForItsTicket() throws Exception {
        ServerSession.signIn("13800000002");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ((MyApplication) RuntimeEnvironment.getApplication()).yesProtocol();
        // The intent is built the way PushNotifier builds one for a notification, from a JSON
        // payload naming room 6003. The splash_key extra is added on top.
        Intent push = PushNotifier.getInstance().createPushIntent("{\"roomid\":\"6003\",\"prelivelist\":\"1\"}", "")
                .putExtra("splash_key", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        Screens.idle();
        // Screens.follow opens the activity that the given one started. The first hop from
        // MainActivity reaches the transfer screen.
        Activity transfer = Screens.follow(main);
        // The transfer screen starts the room later, not while it opens. peekNextStartedActivity
        // only looks at the intent, so the next follow can still take it.
        Screens.until(() -> shadowOf(transfer).peekNextStartedActivity() != null);
        Activity room = Screens.follow(transfer);
        assertEquals(NewLiveRoomActivity.class, room.getClass());
        // The ticket dialog shows up only after the room has loaded, hence the wait.
        Screens.until(() -> ShadowDialog.getLatestDialog() instanceof LiveRoomDialog);

        LiveRoomDialog ticket = (LiveRoomDialog) ShadowDialog.getLatestDialog();
        assertTrue(ticket.isShowing());
        // The price 30 is the same amount the dialog's "30金豆" text shows.
        assertEquals(30, ticket.getPrice());
        assertTrue(Screens.texts(ticket.getWindow().getDecorView()).contains("30金豆"));
        assertTrue(Screens.texts(ticket.getWindow().getDecorView()).contains("购买"));
    }

    @Test
    public void aSignedOutUserGetsThePlayErrorDialogWhichClosesTheRoom() {
        // The flag is cleared directly on the application, with no server call and no sign-in.
        MyApplication.getInstance().isLogin = false;
        NewLiveRoomActivity page = Screens.open(NewLiveRoomActivity.class, room(6002));
        // The error dialog already shows when open returns, so no wait is needed.
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(page.getString(R.string.liveroom_play_error_tips),
                ((TextView) error.findViewById(R.id.tv_logoutdialog_title)).getText().toString());
        // The room stays open until the dialog's button is pressed.
        assertFalse(page.isFinishing());

        TextView ok = (TextView) error.findViewById(R.id.bt_logout_dailog_exit);
        assertEquals("知道了", ok.getText().toString());
        ok.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aRoomIdOfZeroIsRefusedAtOnce() {
        MyApplication.getInstance().isLogin = false;
        // The check on id 0 runs while the room opens: the toast and the finish both happen inside
        // Screens.open.
        NewLiveRoomActivity page = Screens.open(NewLiveRoomActivity.class, room(0));
        assertTrue(Screens.toasted(page.getString(R.string.fx_liveroom_enter_roomid_illegal)));
        assertTrue(page.isFinishing());
    }
}
