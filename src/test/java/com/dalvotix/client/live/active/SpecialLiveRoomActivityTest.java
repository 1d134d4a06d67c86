package com.dalvotix.client.live.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.live.session.LiveSession;
import com.dalvotix.client.testing.Screens;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import server.ApiServer;

/**
 * Job (live 2): watch the event room. The deep link page=activeliveroom opens it for the room of
 * its id, and the room loads that room's info from the live server. (Its live connection, which
 * the chat, the streams and the moderation lines of jobs 3 and 4 come through, is not served.)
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

    @Test
    public void theActiveLiveRoomLinkOpensTheEventRoomWithItsInfo() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wusingapps://app.tunebox.example/main?page=activeliveroom&id=6002"))
                .setClassName(app, MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Screens.idle();
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SpecialLiveRoomActivity.class.getName(), next.getComponent().getClassName());

        controller = Robolectric.buildActivity(SpecialLiveRoomActivity.class, next).setup();
        Screens.until(() -> LiveSession.getRoomInfo() != null);
        assertEquals(6002, LiveSession.getRoomInfo().getRoomId());
        assertEquals("Zhou Ming", LiveSession.getRoomInfo().nickName);
        assertFalse(controller.get().isFinishing());
    }
}
