/*
 * Runs the app's own request classes against the local ApiServer, which is started once for the
 * class and stopped after it. Every request reports to an Answer, and its await idles the main
 * looper until a result or an error arrives. signInWithCode chains two such requests, reads the
 * code between them from the server's printed output, and returns the sign that the later follow
 * request takes.
 */
package com.dalvotix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.login.onekey.logic.LoginApi;
import com.dalvotix.client.myhome.api.FanFollowApi;
import com.jalratia.wsing.http.JsonResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ApiServer;

/**
 * The app's own request classes against the server stand-in (stubs/server): signs in with a phone
 * and the code from the server's log through the app's login request class, then follows a singer
 * through the app's FollowApi and finds the singer on the next load of FanFollowApi.
 * Run: mvn -q test -Dtest=ServerFlowTest
 */
@RunWith(RobolectricTestRunner.class)
public class ServerFlowTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** Collects one answer; the app's HTTP layer delivers it on the main looper. */
    private static class Answer implements JsonResponseListener {
        /**
         * Set by the callbacks on the main looper; await reads them on the same thread after each
         * idle.
         */
        JSONObject json;
        VolleyError error;

        @Override
        public void onResponseJson(JSONObject json, int reqCode) {
            this.json = json;
        }

        @Override
        public void onErrorResponse(VolleyError error, int reqCode) {
            this.error = error;
        }

        /**
         * Polls up to 500 rounds of idling with a 10 ms sleep, about five seconds, then fails if
         * an error came or if no answer came.
         */
        JSONObject await() throws InterruptedException {
            for (int i = 0; i < 500 && json == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(null, error);
            assertNotNull(json);
            return json;
        }
    }

    private static String signInWithCode(String phone) throws Exception {
        // System.out is swapped for a buffer while the code is requested, then restored in finally
        // so that a failed request does not leave the output captured for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Answer sent = new Answer();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            LoginApi.getInstance().requestVerifyCode(sent, phone, 0, 1, "test");
            assertTrue(sent.await().optBoolean("success"));
        } finally {
            System.setOut(out);
        }
        // Finds the four-digit code in the captured text: for phone 13800000001, the line "SMS to
        // 13800000001: your code is 1234" gives group 1 as "1234".
        Matcher code = Pattern.compile("SMS to " + phone + ": your code is (\\d{4})").matcher(log.toString("UTF-8"));
        assertTrue(code.find());
        Answer login = new Answer();
        LoginApi.getInstance().loginByCaptcha(login, phone, code.group(1), 2, "test");
        JSONObject data = login.await().getJSONObject("data");
        // An empty sign fails here rather than in the requests that take it.
        assertTrue(data.getString("sign").length() > 0);
        return data.getString("sign");
    }

    @Test
    public void signsInWithThePhoneAndTheCodeFromTheServer() throws Exception {
        signInWithCode("13800000001");
    }

    @Test
    public void aFollowComesBackOnTheNextLoad() throws Exception {
        // Each test signs in with its own phone number.
        String sign = signInWithCode("13800000002");
        Answer follow = new Answer();
        FollowApi.getInstance().createFollow("1001", sign, 1, "test", follow);
        assertTrue(follow.await().optBoolean("success"));

        Answer list = new Answer();
        // The list loaded for user 1002 has to hold exactly one entry, and that entry is the
        // singer 1001 followed above.
        FanFollowApi.getInstance().getFanFollowList(1002, 1, 20, "listfriends", 2, "test", list);
        JSONArray users = list.await().getJSONArray("data");
        assertEquals(1, users.length());
        assertEquals(1001, users.getJSONObject(0).getInt("ID"));
    }
}
