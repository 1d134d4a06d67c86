/*
 * Robolectric opens the transfer screen with room extras, usually with a user signed in through
 * ServerSession, and follows where it leads: to the audio room, to the video room after a
 * mobile-network prompt, to the congested page for an unknown room, or to a sign-in toast. Tests
 * read the started intent with peekNextStartedActivity, which leaves it queued, and the hand-on
 * tests check that the screen then finishes.
 */
package com.dalvotix.client.live_audio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live_audio.entity.RoomInfoEntity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.newlive.NewLiveRoomActivity;
import com.dalvotix.client.splash.LaunchAdTest;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Open a live room by id. The launch ad's room link opens the transfer screen on its
 * room; the transfer screen, opened with the extras its start() gives, loads the room from the server and hands on to the audio room (type "5") or the video
 * room (with the second stream address), then closes; a room the server doesn't know leaves the
 * "congested" page, whose tap asks again; on a mobile network the user is asked first, and
 * "继续" is remembered; a signed-out user is sent away.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTransferActivityTest {

    /**
     * room_id goes in as a long, so it is read back with getLongExtra, and live_name feeds the
     * title shown before the server answers.
     */
    private static Intent room(long roomId, String liveName) {
        return new Intent().putExtra("rain_gif_url", "").putExtra("IS_SPEAKER_TO_RAIN", true)
                .putExtra("live_name", liveName).putExtra("room_id", roomId).putExtra("showTimes", 0);
    }

    /**
     * Makes the active network a connected Wi-Fi one so the mobile-network prompt does not appear.
     */
    private static void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void theLaunchAdsLiveRoomOpensTheTransferScreenOnItsRoom() throws Exception {
        // Tapping the launch ad of type 5 for room 6002 starts the transfer screen with that id as
        // a long.
        MainActivity home = LaunchAdTest.tap("5", "6002");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveTransferActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6002L, next.getLongExtra("room_id", 0));
    }

    @Test
    public void anAudioRoomOpensTheAudioLiveScreenAsAListener() throws Exception {
        ServerSession.signIn("13800000003");
        onWifi();
        LiveTransferActivity transfer = Screens.open(LiveTransferActivity.class, room(6001L, "Lin Yue"));
        // The title comes from live_name at once, before the room has loaded.
        assertEquals("Lin Yue的直播间",
                ((TextView) transfer.findViewById(R.id.client_layer_title_text)).getText().toString());
        // The hand-on waits for the server's room reply, so the test polls until an activity has
        // been started.
        Screens.until(() -> shadowOf(transfer).peekNextStartedActivity() != null);

        Intent next = shadowOf(transfer).peekNextStartedActivity();
        assertEquals(AudioLiveActivity.class.getName(), next.getComponent().getClassName());
        // Opened from here, the user is a listener, so is_liver is false.
        assertFalse(next.getBooleanExtra("is_liver", true));
        assertEquals(6001L, next.getLongExtra("room_id", 0));
        RoomInfoEntity info = (RoomInfoEntity) next.getSerializableExtra("live_roomInfo");
        assertEquals("Lin Yue", info.getNickName());
        // The second entry in rtmp_url is the room's backup stream address.
        assertEquals("rtmp://live.example/backup/6001", info.getRtmp_url().get(1));
        assertTrue(transfer.isFinishing());
    }

    @Test
    public void onAMobileNetworkTheUserIsAskedFirstThenTheVideoRoomOpensOnTheSecondStream() throws Exception {
        ServerSession.signIn("13800000003");
        // Without onWifi, the network stays Robolectric's default, and with mobile video not
        // allowed the screen asks first.
        UserApi.setAllowMobileVideo(false);
        LiveTransferActivity transfer = Screens.open(LiveTransferActivity.class, room(6002L, "Zhou Ming"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(transfer.getString(R.string.tips_2g3g_net),
                ((TextView) ask.findViewById(R.id.tv_logoutdialog_title)).getText().toString());
        // Even after queued work has run, nothing starts while the question is open.
        Screens.idle();
        assertNull(shadowOf(transfer).peekNextStartedActivity());

        // The confirm button is 继续; tapping it stores the permission in UserApi and lets the room
        // load.
        ask.findViewById(R.id.bt_logout_dailog_exit).performClick();
        assertTrue(UserApi.isAllowMobileVideo());
        Screens.until(() -> shadowOf(transfer).peekNextStartedActivity() != null);

        Intent next = shadowOf(transfer).peekNextStartedActivity();
        assertEquals(NewLiveRoomActivity.class.getName(), next.getComponent().getClassName());
        LiveRoomInfo room = (LiveRoomInfo) next.getExtras().getSerializable("room");
        assertEquals(6002, room.getRoomId());
        assertEquals("Zhou Ming", room.getNickName());
        // The video room gets the second address as its stream url and the room's notice as
        // publicMesg.
        assertEquals("rtmp://live.example/backup/6002", room.streamUrl);
        assertEquals("Covers all night", room.publicMesg);
        assertTrue(transfer.isFinishing());
    }

    @Test
    public void aRoomTheServerDoesNotKnowShowsTheCongestedPageWhoseTapAsksAgain() throws Exception {
        ServerSession.signIn("13800000003");
        onWifi();
        // Room 9999 is one the server does not know.
        LiveTransferActivity transfer = Screens.open(LiveTransferActivity.class, room(9999L, "Nobody"));
        TextView noData = (TextView) transfer.findViewById(R.id.no_data_tv);
        // The page is ready once the no-data text is visible and clickable again.
        Screens.until(() -> noData.getVisibility() == View.VISIBLE && noData.isEnabled());

        assertEquals("网络堵车了\n点击屏幕再试试", noData.getText().toString());
        assertEquals(View.VISIBLE, transfer.findViewById(R.id.rl_find_front).getVisibility());
        assertEquals(View.GONE, transfer.findViewById(R.id.loading_layout).getVisibility());
        assertNull(shadowOf(transfer).peekNextStartedActivity());
        assertFalse(transfer.isFinishing());

        // The tap starts another request at once: the text disables itself, the front page hides
        // and the loading layout shows until the reply.
        noData.performClick();
        assertFalse(noData.isEnabled());
        assertEquals(View.GONE, transfer.findViewById(R.id.rl_find_front).getVisibility());
        assertEquals(View.VISIBLE, transfer.findViewById(R.id.loading_layout).getVisibility());
        // The second reply fails too, so the congested page comes back, enabled.
        Screens.until(() -> noData.isEnabled());
        assertEquals(View.VISIBLE, transfer.findViewById(R.id.rl_find_front).getVisibility());
    }

    @Test
    public void aSignedOutUserIsToldToSignInAndTheScreenCloses() {
        // Signed out by the flag alone, the screen toasts, finishes and starts nothing.
        MyApplication.getInstance().isLogin = false;
        LiveTransferActivity transfer = Screens.open(LiveTransferActivity.class, room(6001L, "Lin Yue"));
        assertTrue(Screens.toasted("请先登录!"));
        assertTrue(transfer.isFinishing());
        assertNull(shadowOf(transfer).peekNextStartedActivity());
    }
}
