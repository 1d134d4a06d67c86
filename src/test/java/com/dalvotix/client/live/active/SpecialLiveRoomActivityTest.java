package com.dalvotix.client.live.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.live.manager.RoomPoller;
import com.dalvotix.client.live.session.LiveSession;
import com.dalvotix.client.R;
import com.dalvotix.client.splash.LaunchAdTest;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import server.ApiServer;

/**
 * Watch the event room. The launch ad's event room (page=activeliveroom&activeroomid)
 * opens it for its room, which loads its info from the live server and joins over its connection,
 * whose lines (the room's barrages, the gifts given in it) fly across the video.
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

    private static void signInOnWifi() throws Exception {
        ServerSession.signIn("13800000001");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void theLaunchAdsEventRoomJoinsItsRoomAndShowsItsChatAndGifts() throws Exception {
        signInOnWifi();
        MainActivity main = LaunchAdTest.tap("5", "1000000");
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SpecialLiveRoomActivity.class.getName(), next.getComponent().getClassName());

        // frames follow the clock, so a line flies its 6 s across the video (not at once)
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(SpecialLiveRoomActivity.class, next).setup();
        Screens.until(() -> LiveSession.getRoomInfo() != null);
        assertEquals(1000000, LiveSession.getRoomInfo().getRoomId());
        assertEquals("Zhou Ming", LiveSession.getRoomInfo().nickName);
        // joined over the room's connection: the stand-in sends the room's barrage and gifts as lines
        View danmaku = controller.get().findViewById(R.id.sv_danmaku);
        Screens.until(() -> Screens.texts(danmaku).contains("Chen Xi 送了2个Crown"));
        assertTrue(Screens.texts(danmaku).toString(), Screens.texts(danmaku).contains("Chen Xi：Happy spring gala"));
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void anEventRoomLinkEntersTheRoomItNames() throws Exception {
        signInOnWifi();
        ((MyApplication) RuntimeEnvironment.getApplication()).yesProtocol();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wusingapps://app.tunebox.example/main?page=activeliveroom&activeroomid=6002"))
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Screens.idle();
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SpecialLiveRoomActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(SpecialLiveRoomActivity.class, next).setup();
        Screens.until(() -> RoomPoller.getRooms().contains(6002));
        assertTrue(RoomPoller.getRooms().toString(), RoomPoller.getRooms().contains(6002));
    }
}
