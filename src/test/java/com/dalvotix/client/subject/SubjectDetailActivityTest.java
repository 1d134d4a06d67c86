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
import server.SocialRoutes;

/**
 * A topic opened from the topic list shows its intro and its dynamics
 * (recent/TopicDetail). The page hands the answer to its two tabs, which its pager makes at the
 * page's first frame (SubjectDetailActivity.dispatchTabResult): on a phone the answer comes after
 * that frame, so the stand-in's social answers are held here until the page is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectDetailActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void aTopicOpenedFromTheTopicListShowsItsDynamics() throws Exception {
        SocialRoutes social = SocialRoutes.of(ApiServer.start().getStore());
        Intent look = new Intent(RuntimeEnvironment.getApplication(), SubjectListActivity.class);
        look.putExtra("SubjectListActivityType", SubjectListActivity.FOR_LOOK);
        SubjectListActivity topics = Screens.open(SubjectListActivity.class, look);
        Screens.until(() -> Screens.texts(topics.getWindow().getDecorView()).contains("#Piano corner#"));
        Screens.clickText(topics.getWindow().getDecorView(), "#Piano corner#");
        Activity detail;
        synchronized (social) {
            detail = Screens.follow(topics);
        }
        Screens.until(() -> Screens.texts(detail.getWindow().getDecorView()).stream()
                .anyMatch(t -> t.startsWith("Piano sketch in D minor")));
        List<String> texts = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("简介：Keys only"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Piano sketch in D minor")));
    }
}
