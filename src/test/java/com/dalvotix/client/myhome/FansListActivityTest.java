/*
 * Opens the followings and fans lists with the same extras the home header uses, after making the
 * follow relations through FollowApi against the local ApiServer. The first test follows two users
 * and checks that one of them appears in the followings list. It then taps that row, expects
 * VisitorActivity with that user's id, and reads the followed user's fans. The second test checks
 * an empty fans list and an intent that has no id.
 */
package com.dalvotix.client.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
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

/** A user's followings and fans, opened as the home header's 关注 / 粉丝 counts open them. */
@RunWith(RobolectricTestRunner.class)
public class FansListActivityTest {

    /**
     * The server stops only after the whole class, so follows made in one test remain if another
     * test runs later. User 1002 in the second test is never followed, so the test order does not
     * change its result.
     */
    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** The extras MyHomeAdapter2 puts for its follow and fans counts. */
    private static Intent list(String type, User user) {
        // In this class "listfriends" opens followings and "listfanss" opens fans. The User
        // travels in a Bundle that putExtras merges alongside the plain extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FansListActivity.class);
        intent.putExtra("Type", type);
        intent.putExtra("ID", user.getId());
        Bundle bundle = new Bundle();
        bundle.putSerializable("User", user);
        intent.putExtras(bundle);
        intent.putExtra("isHome", false);
        return intent;
    }

    private static void follow(String userId) throws Exception {
        // A one-slot array carries the JSON out of the anonymous listener, because locals captured
        // by the listener must be effectively final.
        final JSONObject[] answer = new JSONObject[1];
        FollowApi.getInstance().createFollow(userId, UserApi.getLoginSign(RuntimeEnvironment.getApplication()), 1, "test",
                new JsonResponseListener() {
                    @Override
                    public void onResponseJson(JSONObject json, int reqCode) {
                        answer[0] = json;
                    }

                    // Errors are ignored and leave answer[0] null, so a failed request never
                    // satisfies the wait below.
                    @Override
                    public void onErrorResponse(VolleyError error, int reqCode) {
                    }
                });
        Screens.until(() -> answer[0] != null);
        // Passing the JSON as the message puts the whole server answer into the failure report.
        assertTrue(String.valueOf(answer[0]), answer[0].optBoolean("success"));
    }

    @Test
    public void followedUsersAreListedAndARowOpensTheirPage() throws Exception {
        User me = new User();
        me.setId(ServerSession.signIn("13800000002"));
        follow("1001");
        follow("1003");
        FansListActivity followings = Screens.open(FansListActivity.class, list("listfriends", me));
        Screens.until(() -> Screens.texts(followings.getWindow().getDecorView()).contains("Chen Xi"));
        List<String> texts = Screens.texts(followings.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("关注"));
        assertTrue(texts.toString(), texts.contains("Lin Yue"));
        Screens.clickText(followings.getWindow().getDecorView(), "Lin Yue");
        Intent visitor = shadowOf(followings).getNextStartedActivity();
        assertEquals(VisitorActivity.class.getName(), visitor.getComponent().getClassName());
        // Tapping Lin Yue's row must carry id 1001, the same id the test follows and then opens
        // the fans list for.
        assertEquals(1001, visitor.getIntExtra("com.dalvotix.client.userId", 0));

        User linYue = new User();
        linYue.setId(1001);
        FansListActivity fans = Screens.open(FansListActivity.class, list("listfanss", linYue));
        Screens.until(() -> Screens.texts(fans.getWindow().getDecorView()).contains("Zhou Ming"));
        assertTrue(Screens.texts(fans.getWindow().getDecorView()).contains("粉丝"));
    }

    @Test
    public void noFansShowsTheEmptyTextAndNoUserIdClosesTheList() throws Exception {
        ApiServer.start();
        User nobody = new User();
        nobody.setId(1002);
        FansListActivity fans = Screens.open(FansListActivity.class, list("listfanss", nobody));
        Screens.until(() -> Screens.texts(fans.getWindow().getDecorView()).contains("还木有粉丝!"));
        assertTrue(Screens.texts(fans.getWindow().getDecorView()).toString(),
                Screens.texts(fans.getWindow().getDecorView()).contains("还木有粉丝!"));

        Intent noId = new Intent(RuntimeEnvironment.getApplication(), FansListActivity.class).putExtra("Type", "listfanss");
        FansListActivity broken = Screens.open(FansListActivity.class, noId);
        // No wait is needed: without an ID the page finishes and shows its toast during the open
        // itself.
        assertTrue(broken.isFinishing());
        assertTrue(Screens.toasted("参数传递错误"));
    }
}
