package com.dalvotix.client.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalvotix.client.testing.Screens;
import com.zaltatro.cx.common.pushmessage.mipush.MiMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import server.ApiServer;
import server.AppRoutes;

/**
 * A push channel's register id (Xiaomi's, as its receiver announces it) reaches the
 * app's push receiver, which reports the device to the push server
 * (push.musicapp.example/v1/report/device); the server keeps it and the id stays reported.
 */
@RunWith(RobolectricTestRunner.class)
public class PushDeviceReportTest {

    @Test
    public void aNewRegisterIdIsReportedWithTheDevice() throws Exception {
        ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        KugouPushBroadcastReceiver.lastReportedRegId = null;

        MiMessageReceiver.sendRegisterId(app, "xm-7");
        Screens.until(() -> !devices().isEmpty());
        Map<String, String> device = devices().get(devices().size() - 1);
        assertEquals("xm-7", device.get("xm_regid"));
        Screens.idle();
        assertEquals("xm-7", KugouPushBroadcastReceiver.lastReportedRegId);
    }

    private static List<Map<String, String>> devices() {
        return AppRoutes.of(ApiServer.start().getStore()).devices();
    }
}
