package com.dalvotix.client.myhome.visitor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * Job myhome 5: a user's page (VisitorActivity), opened as ActivityUtils.toVisitorActivity opens
 * it. Another user's page first asks activity.example's user/get_privacy over https, which the
 * server stand-in does not serve: the failed check shows the page's error flipper.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** The page of the fragment the screen shows (it adds a fan's and a musician's page and shows one). */
    private static View shown(VisitorActivity page) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * Another user's page (1003, opened by uid as toVisitorActivity does) asks the user's
     * privacy first (activity.example's user/get_privacy, over https); with none set the page
     * loads and shows the user.
     */
    @Test
    public void anotherUsersPageShowsTheUserAfterThePrivacyCheck() throws Exception {
        ServerSession.signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitorActivity.class);
        intent.putExtra("com.dalvotix.client.userId", 1003);
        final VisitorActivity page = Screens.open(VisitorActivity.class, intent);
        final View root = page.getWindow().getDecorView();
        for (int i = 0; i < 6 && !Screens.shows(root, "Chen Xi"); i++) {
            Screens.until(() -> Screens.shows(root, "Chen Xi"));
        }
        assertTrue(Screens.shows(root, "Chen Xi"));
        assertNotNull(shown(page));
    }
}
