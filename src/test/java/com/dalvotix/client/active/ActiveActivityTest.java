package com.dalvotix.client.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * Browse official competitions. "官方比赛" lists the server's competitions; a tap on
 * one opens its page (FarmTopicActivity) with the competition as a topic of id "-1" and its URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveActivityTest {

    @Test
    public void aCompetitionRowOpensItsPage() throws Exception {
        ApiServer.start();
        ActiveActivity page = Screens.open(ActiveActivity.class, new Intent());
        assertEquals("官方比赛", ((TextView) page.findViewById(R.id.client_layer_title_text)).getText().toString());
        View root = page.getWindow().getDecorView();
        // The rows arrive from the server after the page opens, so the test waits until the title
        // is on screen.
        Screens.until(() -> Screens.shows(root, "Sing a cover of the week"));
        assertTrue(Screens.shows(root, "Sing a cover of the week"));

        Screens.clickText(root, "Sing a cover of the week");
        // The tap's start is only recorded, so the FarmTopicActivity intent is read back and its
        // serialized topic is checked.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(FarmTopicActivity.class.getName(), next.getComponent().getClassName());
        Topic topic = (Topic) next.getSerializableExtra("topic");
        assertEquals("-1", topic.getId());
        assertEquals("http://web.example/active/3001", topic.getUrl());
    }
}
