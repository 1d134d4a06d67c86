/*
 * Exercises the local ApiServer through the app's own KGHttpClient and ResponseParser; the server
 * is started once for the class and stopped after it. Each test posts URL-encoded form fields via
 * post, which requires HTTP 200 and parses the body as JSON, while Answer adapts the client's
 * callback interface and keeps the last status and body. The first test reads an SMS code that the
 * server prints to standard output, the second checks that one user's writes appear in later reads
 * and in another user's tips, and the third reads catalogue data and gets a 404 for an unknown
 * address.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.zaltatro.framework.http.HttpRequestPackage;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.RequestPackage;
import com.zaltatro.framework.http.ResponsePackage;

import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server stand-in answers the app's addresses through the proxy setting: requests go out
 * through the app's own HTTP client (KGHttpClient) to the http://web.example/api/ addresses the
 * code names, and the answers are read with the app's own ResponseParser.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void signsInWithThePhoneAndTheCodeFromTheServerLog() throws Exception {
        // System.out is swapped for a UTF-8 capturing stream only around the code request and
        // restored in finally, so a failed assertion never leaves output redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            assertTrue(parse(post("verify/getVryCode", "no", "13800000002")).isSuccess());
        } finally {
            System.setOut(out);
        }
        // The four digits after the fixed message text are the code; group(1) is reused for the
        // logins below.
        Matcher code = Pattern.compile("SMS to 13800000002: your code is (\\d{4})").matcher(log.toString("UTF-8"));
        assertTrue(code.find());

        // A wrong code must be refused before the real one is tried, so the success below is due
        // to the logged code.
        assertFalse(parse(post("user/CaptchaLogin", "mobile", "13800000002", "code", "000000x", "platform", "android")).isSuccess());
        JSONObject answer = post("user/CaptchaLogin", "mobile", "13800000002", "code", code.group(1), "platform", "android");
        assertTrue(parse(answer).isSuccess());
        // The login answer carries the account id and a non-empty sign, which later calls use to
        // act as that user.
        assertEquals(1002, answer.getJSONObject("data").getInt("userid"));
        assertFalse(answer.getJSONObject("data").getString("sign").isEmpty());
        // a code is good once
        assertFalse(parse(post("user/CaptchaLogin", "mobile", "13800000002", "code", code.group(1))).isSuccess());

        // Password login succeeds only with the matching password, and openlogin with an unknown
        // openid is refused.
        assertTrue(parse(post("user/login", "username", "chenxi", "password", "secret3")).isSuccess());
        assertFalse(parse(post("user/login", "username", "chenxi", "password", "wrong")).isSuccess());
        assertFalse(parse(post("user/openlogin", "openid", "x", "opentype", "qq")).isSuccess());
    }

    @Test
    public void aFollowAndACommentComeBackOnTheNextLoad() throws Exception {
        // The sign from this login identifies linyue in the follow and comment calls; the follow
        // list is then read by userid 1001, the id that follow is listed under.
        JSONObject login = post("user/login", "username", "linyue", "password", "secret1");
        String sign = login.getJSONObject("data").getString("sign");

        assertTrue(parse(post("follow/create", "sign", sign, "followuserid", "1003")).isSuccess());
        JSONArray followed = post("follow/list", "userid", "1001", "pageindex", "1", "pagesize", "20").getJSONArray("data");
        assertEquals(1, followed.length());
        assertEquals(1003, followed.getJSONObject(0).getInt("ID"));
        assertEquals(1, post("follow/check", "sign", sign, "followuserid", "1003").getJSONObject("data").getInt("follow"));

        // The text is encoded here and again in post; the assertion below shows the listed content
        // comes back as the plain text.
        JSONObject created = post("comments/create", "rootId", "5003", "rootKind", "yc", "sign", sign,
                "content", URLEncoder.encode("好听", "UTF-8"));
        assertTrue(parse(created).isSuccess());
        JSONObject list = post("comments/list", "maxId", "0", "limit", "20", "rootId", "5003", "rootKind", "yc");
        // comments/list returns its data as a JSON string, hence the JSONArray built from
        // getString; the first comment of the first entry is read.
        JSONObject comment = new JSONArray(list.getString("data")).getJSONObject(0).getJSONArray("comments").getJSONObject(0);
        assertEquals("好听", comment.getString("content"));
        // The created id matches the listed one, so the first listed comment is the one just
        // posted.
        assertEquals(created.getString("id"), comment.getString("id"));
        assertEquals("Lin Yue", comment.getJSONObject("user").getString("NN"));

        // the followed singer's poll counts the new fan and the comment on the song
        String ownerSign = post("user/login", "username", "chenxi", "password", "secret3").getJSONObject("data").getString("sign");
        JSONObject tips = post("message/tips", "sign", ownerSign, "from", "androidPhone").getJSONObject("data");
        assertEquals(1, tips.getInt("unreadFollow"));
        assertEquals(1, tips.getInt("unreadComment"));
    }

    @Test
    public void startLoadsComeFromTheCatalogueAndUnknownPathsAre404() throws Exception {
        JSONObject config = post("other/AppHomeConfig");
        assertTrue(parse(config).isSuccess());
        assertEquals(1, config.getJSONObject("data").getInt("mv_cache"));
        JSONObject songs = post("song/ListOfSongRecommendArea", "page", "1", "pageSize", "3");
        assertEquals(3, songs.getJSONArray("data").length());
        assertEquals(4, songs.getInt("count"));
        assertNotNull(songs.getJSONArray("data").getJSONObject(0).getJSONObject("user").getString("nickname"));
        // An address the server does not know answers 404; send returns the status without
        // requiring 200, unlike post.
        assertEquals(404, new Answer().send("http://10.0.0.1/no/such/path", ""));
    }

    private static LogicResult parse(JSONObject json) {
        return ResponseParser.getInstance().parse(json);
    }

    /** Posts the form fields to http://web.example/api/ + path with the app's KGHttpClient. */
    private static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // Fields are name/value pairs; the i + 1 bound drops a trailing odd name, and only values
        // are encoded, e.g. ("a", "1", "b", "x y") gives a=1&b=x+y.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        Answer answer = new Answer();
        // A non-200 status fails the test here, before the body is parsed as JSON.
        assertEquals(200, answer.send("http://web.example/api/" + path, form.toString()));
        return new JSONObject(answer.text);
    }

    /**
     * Receives the client's callbacks for one request: text holds the body or error body and
     * status the last status code, so each call uses a fresh instance.
     */
    private static class Answer implements ResponsePackage<Object> {
        String text = "";
        int status;

        int send(final String url, final String form) throws Exception {
            HttpRequestPackage request = new HttpRequestPackage() {
                @Override
                public String getUrl() {
                    return url;
                }

                @Override
                public int getRequestType() {
                    return RequestPackage.TYPE_POST;
                }

                @Override
                public Hashtable<String, Object> getSettings() {
                    Hashtable<String, Object> settings = new Hashtable<String, Object>();
                    // Both connect and socket timeouts are 5000 ms, so an unresponsive server
                    // fails the request rather than hanging the test.
                    settings.put("conn-timeout", 5000);
                    settings.put("socket-timeout", 5000);
                    return settings;
                }

                @Override
                public RequestEntity getPostRequestEntity() {
                    try {
                        return new StringRequestEntity(form, "application/x-www-form-urlencoded", "UTF-8");
                    } catch (java.io.UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
            try {
                // send reads status right after this call, so it relies on the callbacks having
                // run by the time request returns.
                KGHttpClient.request(request, this, true);
            } catch (com.zaltatro.framework.component.base.AppException e) {
                // a status outside 2xx: the status is kept
            }
            return status;
        }

        @Override
        public void setContext(byte[] data) {
            // Success and error bodies both go into text, so post can parse whichever one came
            // back.
            text = new String(data, java.nio.charset.StandardCharsets.UTF_8);
        }

        /**
         * Left empty: the raw bytes from setContext or setResponseError are used instead.
         */
        @Override
        public void getResponseData(Object response) {
        }

        @Override
        public void setResponseError(byte[] data) {
            text = new String(data, java.nio.charset.StandardCharsets.UTF_8);
        }

        @Override
        public void setStatusCode(int statusCode) {
            status = statusCode;
        }
    }
}
