package com.dalvotix.client.live.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.session.LiveSession;
import com.dalvotix.client.testing.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ApiServer;

/**
 * Job (live 2): watch the event room. When its connection says the live started, the room takes
 * the high stream from the first URL and the low one from the second (each URL/streamName) and is
 * live.
 * Job (live 3, the part the room has): a chat line of another viewer flies across the video as
 * danmaku ("name：text").
 * Job (live 4): told of room events and moderation. The event room reads its room connection's
 * lines; an "error" line with code 608 (signed in elsewhere) stops the room and shows the exit
 * dialog whose button closes the room; code 613 (muted by the host) only says so in a toast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpecialLiveRoomActivityTest.PostedCallStateTelephony.class)
public class SpecialLiveRoomActivityTest {

    /**
     * As on a device, a new phone state listener hears the current call state from the main looper
     * after listen() returns (Robolectric's own shadow calls it back inside listen(), before the
     * room has its RoomManager).
     */
    @Implements(TelephonyManager.class)
    public static class PostedCallStateTelephony extends ShadowTelephonyManager {
        @Implementation
        @Override
        protected void listen(final PhoneStateListener listener, final int events) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PostedCallStateTelephony.super.listen(listener, events);
                }
            });
        }
    }

    private ActivityController<SpecialLiveRoomActivity> controller;

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @After
    public void leaveTheRoom() {
        if (controller != null) {
            controller.pause().stop().destroy();
            Screens.idle();
        }
        LiveSession.setRoomInfo(null);
    }

    /** The event room as the app opens it (Bundle "room") on Wi-Fi, and its room connection's reader. */
    private RoomManager openRoom() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LiveRoomInfo room = new LiveRoomInfo();
        room.setRoomId(6002);
        Bundle bundle = new Bundle();
        bundle.putSerializable("room", room);
        controller = Robolectric.buildActivity(SpecialLiveRoomActivity.class, new Intent().putExtras(bundle)).setup();
        // the room's info loads on a worker thread: lines fed before it has loaded would be overwritten
        Screens.until(() -> LiveSession.getRoomInfo() != null);
        Screens.idle();
        Field manager = SpecialLiveRoomActivity.class.getDeclaredField("roomManager");
        manager.setAccessible(true);
        return (RoomManager) manager.get(controller.get());
    }

    @Test
    public void aLiveStartGivesTheRoomItsTwoStreams() throws Exception {
        RoomManager connection = openRoom();

        connection.onLine("liveStart", new JSONObject().put("streamName", "6002")
                .put("urls", new org.json.JSONArray().put("rtmp://live.example/main").put("rtmp://live.example/backup")));
        Screens.idle();
        LiveRoomInfo room = connection.getRoomInfo();
        assertEquals("rtmp://live.example/main/6002", room.liveHifiClient1);
        assertEquals("rtmp://live.example/backup/6002", room.liveClient1);
        assertEquals(1, room.getStatus());
    }

    @Test
    public void aChatLineOfAnotherViewerFliesAcrossTheVideo() throws Exception {
        RoomManager connection = openRoom();
        // the line flies and is taken off the layer when its flight ends: note what the layer was given
        final List<String> flown = new ArrayList<>();
        ((ViewGroup) controller.get().findViewById(R.id.sv_danmaku)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        flown.add(((TextView) child).getText().toString());
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });

        connection.onLine("chat", new JSONObject().put("senderId", 1002).put("senderName", "Zhou Ming")
                .put("content", "hello there"));
        Screens.idle();
        assertEquals(Arrays.asList("Zhou Ming：hello there"), flown);
    }

    @Test
    public void signedInElsewhereTheRoomStopsAndItsDialogClosesIt() throws Exception {
        RoomManager connection = openRoom();
        SpecialLiveRoomActivity page = controller.get();

        connection.onLine("error", new JSONObject().put("code", 608).put("msg", "duplicate"));
        Screens.idle();
        // the exit dialog (a player's error dialog may show beside it)
        Dialog exit = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView title = shown.findViewById(R.id.tv_logoutdialog_title);
            if (shown.isShowing() && title != null
                    && page.getString(R.string.fx_liveroom_double_in).equals(title.getText().toString())) {
                exit = shown;
            }
        }
        assertTrue(exit != null);
        assertFalse(page.isFinishing());

        exit.findViewById(R.id.bt_logout_dailog_exit).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void mutedByTheHostOnlyAToastSaysSo() throws Exception {
        RoomManager connection = openRoom();
        SpecialLiveRoomActivity page = controller.get();
        Dialog before = ShadowDialog.getLatestDialog();

        connection.onLine("error", new JSONObject().put("code", 613).put("msg", "muted"));
        Screens.idle();
        assertTrue(ShadowToast.showedToast(page.getString(R.string.liveroom_forbin_say)));
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertFalse(page.isFinishing());
    }
}
