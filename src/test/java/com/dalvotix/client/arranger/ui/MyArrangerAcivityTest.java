/*
 * Signs in as a seeded user, opens MyArrangerAcivity with the extra "t" set to 1, and waits until
 * the decor view shows "Night whistle" before also checking for "Seaside hum". The class teardown
 * clears the login flag and stops the server.
 */
package com.dalvotix.client.arranger.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** My inspirations: the published tab of MyArrangerAcivity lists the signed-in user's published inspirations (arranger getList). */
@RunWith(RobolectricTestRunner.class)
public class MyArrangerAcivityTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void thePublishedTabListsMyInspirations() throws Exception {
        ServerSession.signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyArrangerAcivity.class).putExtra("t", 1);
        MyArrangerAcivity screen = Screens.open(MyArrangerAcivity.class, intent);
        View root = screen.getWindow().getDecorView();
        // The wait is on one title only; the second is checked afterwards on the same loaded list.
        Screens.until(() -> Screens.shows(root, "Night whistle"));
        // Passing Screens.texts(root) as the message prints every text on the screen if the title
        // is missing.
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Night whistle"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Seaside hum"));
    }
}
