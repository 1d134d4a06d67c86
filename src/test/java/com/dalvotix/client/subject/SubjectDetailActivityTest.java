package com.dalvotix.client.subject;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dalvotix.client.testing.Screens;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Job social 15: a topic opened from the topic list shows its dynamics (recent/TopicDetail). */
@RunWith(RobolectricTestRunner.class)
public class SubjectDetailActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void aTopicOpenedFromTheTopicListShowsItsDynamics() throws Exception {
        ApiServer.start();
        Intent look = new Intent(RuntimeEnvironment.getApplication(), SubjectListActivity.class);
        look.putExtra("SubjectListActivityType", SubjectListActivity.FOR_LOOK);
        SubjectListActivity topics = Screens.open(SubjectListActivity.class, look);
        Screens.until(() -> Screens.texts(topics.getWindow().getDecorView()).contains("#Piano corner#"));
        Screens.clickText(topics.getWindow().getDecorView(), "#Piano corner#");
        Activity detail = Screens.follow(topics);
        Screens.until(() -> Screens.texts(detail.getWindow().getDecorView()).stream()
                .anyMatch(t -> t.startsWith("Piano sketch in D minor")));
        List<String> texts = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("简介：Keys only"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Piano sketch in D minor")));
    }
}
