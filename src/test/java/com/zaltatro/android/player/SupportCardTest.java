package com.zaltatro.android.player;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The communication service, as the background service binds it, asks the
 * server for the signed-in user's support card of the day (user/createsupportcard), which the
 * server grants.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportCardTest {

    @Test
    public void theCommunicationServiceAsksForTheDaysSupportCard() throws Exception {
        ServerSession.signIn("13800000002");
        Application app = RuntimeEnvironment.getApplication();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            CommunicationServiceUtils.mBound = false; // as a new process starts: an earlier test's binding is gone with its application
            CommunicationServiceUtils.bindToService(app);
            Screens.until(() -> log.toString().contains("user/createsupportcard"));
        } finally {
            System.setOut(out);
            CommunicationServiceUtils.unbindFromService(app);
        }
        assertTrue(log.toString("UTF-8"), log.toString("UTF-8").contains("user/createsupportcard 200"));
    }
}
