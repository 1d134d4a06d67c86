/*
 * Registers a receiver for the package's push action and feeds VivoPushMsgReceiver an empty id and
 * then a real one. It then has MiMessageReceiver send its own id and idles the main looper so
 * broadcasts are delivered. Exactly one broadcast arrives, from MiMessageReceiver, carrying its
 * id, type 102 and the package restriction. The non-empty id given to VivoPushMsgReceiver is only
 * stored in VivoPushPrefs.
 */
package com.zaltatro.cx.common.pushmessage.vivopush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.zaltatro.cx.common.pushmessage.mipush.MiMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A maker's channel hands its register id to the app as one package-local
 * broadcast, "<package>_KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED", typed by channel (102 Xiaomi);
 * vivo keeps its id, and an empty id from the vivo SDK is neither kept nor announced.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegisterIdTest {

    @Test
    public void xiaomiAnnouncesItsRegisterIdOnTheAppsPushActionAndVivoKeepsItsId() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(app.getPackageName() + "_KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED"));

        VivoPushMsgReceiver vivo = new VivoPushMsgReceiver();
        // The empty id goes first; the stored value checked at the end is the later one.
        vivo.onReceiveRegId(app, "");
        vivo.onReceiveRegId(app, "vivo-1");
        MiMessageReceiver.sendRegisterId(app, "xm-1");
        // Broadcasts are delivered on the main looper, so received stays empty until this idle.
        shadowOf(Looper.getMainLooper()).idle();

        // One broadcast and not three: neither VivoPushMsgReceiver call sends anything on this
        // action.
        assertEquals(1, received.size());
        assertEquals("xm-1", received.get(0).getStringExtra("KUGOU_CX_PUSH_REGISTER_ID"));
        // The -1 default would show up here if the type extra were missing.
        assertEquals(102, received.get(0).getIntExtra("KUGOU_CX_PUSH_REGISTER_TYPE", -1));
        assertEquals(app.getPackageName(), received.get(0).getPackage());
        assertEquals("vivo-1", VivoPushPrefs.getRegId(app));
    }
}
