/*
 * Opens QuestionnaireActivity with a DES_URL extra and checks that its WebView loads that address.
 * It then hands the WebView's client an ".../default/ok" address and checks when the activity
 * finishes.
 */
package com.dalvotix.client.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Questionnaire: the survey page MainActivity opens from a push's
 * "questionnaire" URL (extra DES_URL), which closes itself once the survey's "ok" page is reached.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireActivityTest {

    @Test
    public void loadsTheSurveyAndClosesASecondAfterItsOkPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivity.class)
                .putExtra("DES_URL", "http://survey.example/x");
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup().get();
        // Takes the WebView as the first child of the content view.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://survey.example/x", shadowOf(web).getLastLoadedUrl());

        // Calls the client directly, as a navigation to the survey's ok page would, and expects
        // that page to be loaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://survey.example/default/ok?i=1");
        assertEquals("http://survey.example/default/ok?i=1", shadowOf(web).getLastLoadedUrl());
        // Not finished after 500 ms but finished after 1100 ms in all, which bounds the close
        // delay between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
    }
}
