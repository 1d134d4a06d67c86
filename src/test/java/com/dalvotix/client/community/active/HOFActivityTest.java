/*
 * Covers the page=HOF deep link and the guard against a missing group id. followLink starts the
 * server, accepts the protocol, runs MainActivity on the link and returns the intent MainActivity
 * started, without launching it. The first test opens HOFActivity from that intent and expects
 * only group 4's circles. The second builds HOFActivity directly with a title and no id.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A circle group (名人堂) opened by the deep link page=HOF: HOFActivity hosts
 * OtherPlateFragment, which lists the group's circles (circle/search_block by group_id).
 */
@RunWith(RobolectricTestRunner.class)
public class HOFActivityTest {

    /**
     * Gives back null if MainActivity starts nothing, so the caller's getComponent call would fail
     * on an unhandled link.
     */
    private static Intent followLink(String uri) {
        server.ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClassName(app, MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Screens.idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void hallOfFameLinkListsTheGroupsCircles() throws Exception {
        // The id parameter picks group 4, and the percent-encoded tag supplies the heading.
        Intent next = followLink("wusingapps://app.tunebox.example/main?page=HOF&id=4&tag=%E5%90%8D%E4%BA%BA%E5%A0%82");
        assertEquals(HOFActivity.class.getName(), next.getComponent().getClassName());
        final HOFActivity hof = Screens.open(HOFActivity.class, next);
        final View root = hof.getWindow().getDecorView();
        // Waits for the last expected circle, since the group's circles come from a server search.
        Screens.until(() -> Screens.texts(root).contains("Zhou Ming Club"));
        assertTrue(Screens.texts(root).contains("名人堂"));
        assertTrue(Screens.shows(root, "Lin Yue Fans"));
        assertTrue(Screens.shows(root, "Zhou Ming Club"));
        // a circle of another group is not listed
        assertTrue(!Screens.texts(root).contains("Music Makers"));
    }

    @Test
    public void withoutAGroupIdTheScreenSaysDataErrorAndCloses() {
        // Only the title extra is given, and the group id the link would carry is left out.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HOFActivity.class).putExtra("title", "名人堂");
        // Only create() is run, so the missing id has to be caught while the screen is being
        // created.
        HOFActivity hof = Robolectric.buildActivity(HOFActivity.class, intent).create().get();
        assertTrue(Screens.toasted("数据错误"));
        assertTrue(hof.isFinishing());
    }
}
