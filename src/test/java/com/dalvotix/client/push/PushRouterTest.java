/*
 * Routes one topic message and drains every activity start it caused. It counts the starts aimed
 * at the subject page, and each of those must carry the topic id as subjectId.
 */
package com.dalvotix.client.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalvotix.client.push.entity.MsgEntity;
import com.dalvotix.client.subject.SubjectDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Open a push message: PushRouter.route, as PushIntentHandler calls it for a vendor push
 * (action com.dalvotix.client.push.VIEW, the message JSON in "data"), opens the page the message
 * names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRouterTest {

    @Test
    public void aTopicPushOpensTheSubjectPageOnce() {
        // A bare activity whose shadow records the starts that route makes.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        PushRouter.route(screen, MsgEntity.build("{\"msgId\":\"m1\",\"topicId\":\"42\"}",
                "com.dalvotix.client.push.VIEW"));

        int subjectPages = 0;
        Intent started;
        // Other starts are skipped; exactly one subject page must be among them, so a route that
        // opened it twice would fail.
        while ((started = shadowOf(screen).getNextStartedActivity()) != null) {
            if (started.getComponent() != null
                    && SubjectDetailActivity.class.getName().equals(started.getComponent().getClassName())) {
                assertEquals("42", started.getStringExtra("subjectId"));
                subjectPages++;
            }
        }
        assertEquals(1, subjectPages);
    }
}
