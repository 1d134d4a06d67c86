/*
 * Signs in with the first test number, opens the collections screen on tab 0 through the KEY_INDEX
 * extra, and checks that the title and the two expected songs appear while a third song does not.
 * The class-wide teardown clears the login flag and stops the API server, so the signed-in state
 * does not carry into other test classes.
 */
package com.dalvotix.client.myhome;

import static org.junit.Assert.assertFalse;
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

/** My collections (我的收藏), opened on the songs tab as the home "like" section opens it. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {

    /**
     * Runs once, after every test in the class has finished.
     */
    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void theSongsTabListsTheSongsICollected() throws Exception {
        ServerSession.signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCollectActivity.class);
        intent.putExtra(MyCollectActivity.KEY_INDEX, 0);
        MyCollectActivity screen = Screens.open(MyCollectActivity.class, intent);
        View root = screen.getWindow().getDecorView();
        // The rows arrive from the server, so the test waits for one collected title before it
        // asserts anything.
        Screens.until(() -> Screens.shows(root, "Paper Lanterns"));
        // Each message is the screen's full list of texts, so a failure shows what was actually
        // displayed.
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("我的收藏"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Paper Lanterns"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Quiet Harbour"));
        assertFalse(Screens.texts(root).toString(), Screens.shows(root, "Morning River"));
    }
}
