/*
 * Sends a pre-live push into the main screen and checks the trailer list it leads to. The intent
 * from PushNotifier, with splash_key added, is given to MainActivity, and Screens.follow takes the
 * activity it starts next, which must be FarmPreLiveListActivity. The list is read as flat view
 * texts, so order, time format and duplicates are checked by text prefixes and exact strings.
 */
package com.dalvotix.client.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.push.PushNotifier;
import com.dalvotix.client.testing.Screens;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * 直播预告: a push with prelivelist (PushNotifier's intent to the main screen)
 * opens FarmPreLiveListActivity, which lists the rooms announced to go live from the live host's
 * api.php (action Mobile, fun getTrailer): those still to come, soonest first, with their time.
 */
@RunWith(RobolectricTestRunner.class)
public class FarmPreLiveListActivityTest {

    /**
     * Stops the shared ApiServer once, after every test in the class has run.
     */
    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void aPreLivePushListsTheComingTrailersSoonestFirst() throws Exception {
        ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        Intent push = PushNotifier.getInstance().createPushIntent("{\"roomid\":\"\",\"prelivelist\":\"1\"}", "")
                .putExtra("splash_key", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        Screens.idle();
        Activity trailers = Screens.follow(main);
        assertEquals(FarmPreLiveListActivity.class, trailers.getClass());
        // The list fills after the server's reply, so the test waits for the second host's row
        // before reading the texts once.
        Screens.until(() -> Screens.texts(trailers.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Zhou Ming")));
        List<String> texts = Screens.texts(trailers.getWindow().getDecorView());
        // Finds each host's row by its name followed by two spaces. The second host must come
        // after the first, which is how soonest-first order is checked.
        int linYue = texts.indexOf(texts.stream().filter(t -> t.startsWith("Lin Yue  ")).findFirst().orElse(""));
        int zhouMing = texts.indexOf(texts.stream().filter(t -> t.startsWith("Zhou Ming  ")).findFirst().orElse(""));
        assertTrue(texts.toString(), linYue >= 0 && zhouMing > linYue);
        // The exact text fixes the time format as month-day then hour:minute after two spaces. The
        // first host must appear in one text only, so no duplicate row shows, and the empty-state
        // text must be absent.
        assertTrue(texts.toString(), texts.contains("Zhou Ming  01-01 08:00"));
        assertEquals(1, texts.stream().filter(t -> t.startsWith("Lin Yue")).count());
        assertFalse(texts.contains("暂无直播预告"));
    }
}
