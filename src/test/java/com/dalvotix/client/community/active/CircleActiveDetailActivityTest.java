/*
 * Follows a deep link into MainActivity and takes the activity it starts next. That must be
 * CircleActiveDetailActivity, which the test opens with the same intent. The test then waits until
 * both the event heading "#Folk week#" and a post from the event's list are on screen, and checks
 * the group line 来自:名人堂圈子.
 */
package com.dalvotix.client.community.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.testing.Screens;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * A circle event's link (page=CircleAty) opens CircleActiveDetailActivity, which
 * shows the event (circle/activity_detail: title, circle group, intro) and the posts sent to it
 * (circle/activity_detail_list).
 */
@RunWith(RobolectricTestRunner.class)
public class CircleActiveDetailActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void anEventLinkShowsTheEventAndItsPosts() throws Exception {
        ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        // Event 501 is chosen by the id parameter, and page=CircleAty selects the event screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wusingapps://app.tunebox.example/main?page=CircleAty&id=501"))
                .setClassName(app, MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Screens.idle();
        // Reads the intent MainActivity fired instead of launching it, so the routing is checked
        // on its own.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CircleActiveDetailActivity.class.getName(), next.getComponent().getClassName());
        CircleActiveDetailActivity event = Screens.open(CircleActiveDetailActivity.class, next);
        View root = event.getWindow().getDecorView();
        // Waits for both texts because the event details and its post list load separately.
        Screens.until(() -> Screens.texts(root).contains("#Folk week#") && Screens.shows(root, "Tuning for open D"));
        // Passing the screen's texts as the message shows what was on screen when the assertion
        // fails.
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("#Folk week#"));
        assertTrue(Screens.texts(root).contains("来自:名人堂圈子"));
        assertTrue(Screens.shows(root, "Tuning for open D"));
    }
}
