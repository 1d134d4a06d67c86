/*
 * Checks the recent-visitors page. One test signs in as one user and fetches user 1001's page info
 * through MyHomeApi, then signs in as 1001 and expects that visitor to be listed. The other test
 * opens the page of a user nobody visited and expects the empty text.
 */
package com.dalvotix.client.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.jalratia.wsing.http.JsonResponseListener;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.ApiServer;

/** Who visited my page (最近访客), opened as the home header's 访客 entry opens it. */
@RunWith(RobolectricTestRunner.class)
public class FkZpActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** Opens a user's page the way the visitor page's presenter asks for it (MyHomeApi.getUserInfo). */
    private static void visit(int userId) throws Exception {
        // A one-slot array carries the answer out of the listener. An error leaves the slot null,
        // so a failed request never satisfies the wait below.
        final JSONObject[] answer = new JSONObject[1];
        MyHomeApi.getInstance().getUserInfo(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                answer[0] = json;
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
            }
        }, userId, 1020, "test");
        Screens.until(() -> answer[0] != null);
        assertTrue(String.valueOf(answer[0]), answer[0].optBoolean("success"));
    }

    private static Intent visitors(int userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FkZpActivity.class);
        intent.putExtra("ID", userId);
        // Both extras match what the home header's entry puts, and the id is the signed-in user's
        // own id as returned by signIn.
        intent.putExtra("com.dalvotix.client.type_home", 1);
        return intent;
    }

    @Test
    public void someoneWhoOpenedMyPageIsListed() throws Exception {
        ServerSession.signIn("13800000003");
        visit(1001);
        // The order matters: the visit is made as the third account, and the list is read as the
        // owner of the visited page, which the next line requires to be 1001.
        int me = ServerSession.signIn("13800000001");
        assertEquals(1001, me);
        FkZpActivity list = Screens.open(FkZpActivity.class, visitors(me));
        Screens.until(() -> Screens.texts(list.getWindow().getDecorView()).contains("Chen Xi"));
        List<String> texts = Screens.texts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("最近访客"));
        assertTrue(texts.toString(), texts.contains("Chen Xi"));
    }

    @Test
    public void aPageNobodyVisitedSaysSo() throws Exception {
        int me = ServerSession.signIn("13800000002");
        FkZpActivity list = Screens.open(FkZpActivity.class, visitors(me));
        Screens.until(() -> Screens.texts(list.getWindow().getDecorView()).contains("暂无访客"));
        assertTrue(Screens.texts(list.getWindow().getDecorView()).toString(),
                Screens.texts(list.getWindow().getDecorView()).contains("暂无访客"));
    }
}
