/*
 * Drives SubjectListActivity in two modes with the topics the API server returns. Picked from the
 * release page's subject_iv, it is started for a result, and tapping a topic returns RESULT_OK
 * with that topic as a SubjectDetail under "data_kk" and finishes. Opened with the FOR_LOOK type,
 * tapping a topic starts SubjectDetailActivity with the topic's id. The server is stopped once,
 * after both tests.
 */
package com.dalvotix.client.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalvotix.client.find.release.FindDynamicReleaseActivity;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.ApiServer;

/** Browse topics (话题) and pick one, with the topics of the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubjectListActivityTest {

    /**
     * Runs once after every test in the class.
     */
    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void theReleasePagesTopicIconPicksATopicAndHandsItBack() throws Exception {
        // Signs in before the release page opens.
        ServerSession.signIn("13800000001");
        FindDynamicReleaseActivity release = Screens.open(FindDynamicReleaseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FindDynamicReleaseActivity.class));
        Screens.view(release, "subject_iv").performClick();
        // The release page starts the list for a result, and the intent it passes is reused below.
        ShadowActivity.IntentForResult asked = shadowOf(release).getNextStartedActivityForResult();
        assertEquals(SubjectListActivity.class.getName(), asked.intent.getComponent().getClassName());

        // Opening the list with that same intent gives it the mode the release page asked for.
        SubjectListActivity topics = Screens.open(SubjectListActivity.class, asked.intent);
        // The topics arrive from the server after the screen opens, so the test waits for a known
        // title.
        Screens.until(() -> Screens.texts(topics.getWindow().getDecorView()).contains("#Friday covers#"));
        // The header reads "选择话题" in picking mode, against "话题" in look mode below.
        assertTrue(Screens.texts(topics.getWindow().getDecorView()).contains("选择话题"));
        Screens.clickText(topics.getWindow().getDecorView(), "#Friday covers#");
        // Picking finishes the list right away, with the result already set.
        assertTrue(topics.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(topics).getResultCode());
        SubjectDetail picked = (SubjectDetail) shadowOf(topics).getResultIntent().getSerializableExtra("data_kk");
        // The picked topic's id is a number here, while the detail page below gets its id as a
        // String extra.
        assertEquals(9002, picked.getID());
        assertEquals("Friday covers", picked.getTitle());
    }

    @Test
    public void lookingTopicsUpOpensTheTopicsDetailPage() throws Exception {
        ApiServer.start();
        Intent look = new Intent(RuntimeEnvironment.getApplication(), SubjectListActivity.class);
        look.putExtra("SubjectListActivityType", SubjectListActivity.FOR_LOOK);
        SubjectListActivity topics = Screens.open(SubjectListActivity.class, look);
        Screens.until(() -> Screens.texts(topics.getWindow().getDecorView()).contains("#Piano corner#"));
        assertTrue(Screens.texts(topics.getWindow().getDecorView()).contains("话题"));
        Screens.clickText(topics.getWindow().getDecorView(), "#Piano corner#");
        Intent detail = shadowOf(topics).getNextStartedActivity();
        assertEquals(SubjectDetailActivity.class.getName(), detail.getComponent().getClassName());
        // "#Piano corner#" has id 9003, passed as text under "subjectId".
        assertEquals("9003", detail.getStringExtra("subjectId"));
    }
}
