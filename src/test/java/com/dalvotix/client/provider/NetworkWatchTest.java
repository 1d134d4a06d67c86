/*
 * Drives the app's network state by swapping the active network and broadcasting the connectivity
 * change. It then asks the upload question from a worker thread and answers it through the dialog.
 * On wifi the question returns 1 with no dialog. On mobile data the dialog shows each time until
 * its go-on button is tapped, and after that later questions pass without one. The prior network
 * and the remembered answer are restored in finally.
 */
package com.dalvotix.client.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreferences;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.framework.upload.provider.UploadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The network watch. StateComponent, which MyApplication registers for
 * CONNECTIVITY_ACTION, keeps MyApplication.isConnectivity; CommonProvider's showNetworkWarnDialog1
 * holds an uploader on mobile data until the user answers the NetworkAlert (1 go on, 0 stop).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkWatchTest {

    private static NetworkInfo network(int type) {
        // A connected, available network of the given type with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    private static void connect(Application app, NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // A null info stands for no network at all.
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so the looper is idled before the caller
        // checks isConnectivity.
        Screens.idle();
    }

    /** The uploader's question, asked from its worker thread, answered by tapping the button. */
    private static int ask(Integer button) throws Exception {
        // Starts at -1, so an uploader still waiting after the join loop gives -1 and fails the
        // assertion.
        AtomicInteger answer = new AtomicInteger(-1);
        // The question runs on its own thread because it waits for the answer, which this thread
        // gives by tapping.
        Thread uploader = new Thread(() -> answer.set(UploadUtils.showNetWorkDialog(RuntimeEnvironment.getApplication())));
        uploader.start();
        if (button != null) {
            Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(Screens.texts(alert.getWindow().getDecorView()).contains("是否允许在2G/3G/4G网络下上传歌曲？"));
            alert.findViewById(button).performClick();
        }
        // Runs up to 100 rounds of idling the main looper and joining for 20 ms, about two
        // seconds, so work the uploader posts to the main thread can run while it finishes.
        for (int i = 0; i < 100 && uploader.isAlive(); i++) {
            Screens.idle();
            uploader.join(20);
        }
        return answer.get();
    }

    @Test
    public void theAppFollowsTheNetworkAndAnUploadOnMobileDataWaitsForTheAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo before = cm.getActiveNetworkInfo();
        try {
            connect(app, null);
            assertFalse(MyApplication.getMyApplication().isConnectivity);
            connect(app, network(ConnectivityManager.TYPE_WIFI));
            assertTrue(MyApplication.getMyApplication().isConnectivity);

            // on wifi an upload goes on without a question
            Activity screen = Screens.open(Activity.class, new Intent());
            MyApplication.getMyApplication().setCurrentActivity(screen);
            assertEquals(1, ask(null));

            // on mobile data it waits for the answer: cancel stops it; "try" lets it go on and is
            // remembered, so the next upload is not asked again
            connect(app, network(ConnectivityManager.TYPE_MOBILE));
            assertEquals(0, ask(R.id.bt_logout_dailog_cancle));
            // Clears the latest dialog so the next wait finds the new one, not the one just
            // answered.
            ShadowDialog.reset();
            assertEquals(1, ask(R.id.bt_logout_dailog_exit));
            ShadowDialog.reset();
            assertEquals(1, ask(null));
            // No dialog appeared after the reset, so the go-on answer was remembered.
            assertEquals(null, ShadowDialog.getLatestDialog());
        } finally {
            MyApplication.getMyApplication().setCurrentActivity(null);
            // Clears the remembered answer so that later tests are asked again.
            AppPreferences.getInstance().setBoolean("network_upload_alert", false);
            connect(app, before);
        }
    }
}
