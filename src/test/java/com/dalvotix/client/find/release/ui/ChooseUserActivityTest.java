/*
 * Checks mentions on the release page: a signed-in user follows two users through FollowApi, opens
 * FindDynamicReleaseActivity, taps its mention button to reach ChooseUserActivity, picks both
 * followed users and confirms. Both names must then appear in the message text. The server is
 * stopped once after the class.
 */
package com.dalvotix.client.find.release.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dalvotix.client.find.release.FindDynamicReleaseActivity;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.jalratia.wsing.http.JsonResponseListener;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Mention users (@) on the release page through the 提醒谁看 picker of followed users. */
@RunWith(RobolectricTestRunner.class)
public class ChooseUserActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /**
     * Sends a follow with the current login sign and waits for the JSON answer, which must report
     * success. The error callback is empty, so a failed request never ends the wait by setting the
     * answer.
     */
    private static void follow(String userId) throws Exception {
        // A one-element array lets the anonymous listener hand its result back, since it can only
        // capture effectively final locals.
        final JSONObject[] answer = new JSONObject[1];
        FollowApi.getInstance().createFollow(userId, UserApi.getLoginSign(RuntimeEnvironment.getApplication()), 1, "test",
                new JsonResponseListener() {
                    @Override
                    public void onResponseJson(JSONObject json, int reqCode) {
                        answer[0] = json;
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, int reqCode) {
                    }
                });
        Screens.until(() -> answer[0] != null);
        // The answer's JSON is the assertion message, so a refusal shows what the server said.
        assertTrue(String.valueOf(answer[0]), answer[0].optBoolean("success"));
    }

    @Test
    public void twoChosenFollowedUsersAreMentionedInTheText() throws Exception {
        ServerSession.signIn("13800000001");
        follow("1002");
        follow("1003");
        FindDynamicReleaseActivity release = Screens.open(FindDynamicReleaseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FindDynamicReleaseActivity.class));
        Screens.view(release, "a_follow_btn").performClick();
        // The mention button uses a plain start rather than a start for result.
        Intent asked = shadowOf(release).getNextStartedActivity();
        assertEquals(ChooseUserActivity.class.getName(), asked.getComponent().getClassName());

        ChooseUserActivity choose = Screens.open(ChooseUserActivity.class, asked);
        // The follow list loads from the server, so the test waits until Chen Xi, the second user
        // followed, is shown.
        Screens.until(() -> Screens.shows(choose.getWindow().getDecorView(), "Chen Xi"));
        assertTrue(Screens.texts(choose.getWindow().getDecorView()).contains("提醒谁看"));
        Screens.clickText(choose.getWindow().getDecorView(), "Zhou Ming");
        Screens.clickText(choose.getWindow().getDecorView(), "Chen Xi");
        // This button confirms the choice. Idling lets the chooser finish and its names reach the
        // release page before the checks.
        Screens.view(choose, "client_layer_help_button").performClick();
        Screens.idle();
        assertTrue(choose.isFinishing());

        // A chosen user's name loses its spaces (UserSelectAdapter) before it is mentioned.
        String text = String.valueOf(((TextView) Screens.view(release, "edit_msg")).getText());
        assertTrue(text, text.contains("ZhouMing"));
        assertTrue(text, text.contains("ChenXi"));
    }
}
