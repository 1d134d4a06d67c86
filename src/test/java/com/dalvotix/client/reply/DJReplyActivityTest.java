/*
 * Drives the song-list comment reply flow against the local API server. One signed-in account
 * posts a comment through SongListApi. A second account opens DJReplyActivity on that comment,
 * sends a reply and likes the comment. The test checks the screen (title, reply text, like count)
 * and also what the server stored, read through SocialRoutes. Accounts are switched with logout
 * and signIn. The per-test logout and the per-class server stop keep later tests from inheriting
 * this account or this server.
 */
package com.dalvotix.client.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.User;
import com.dalvotix.client.musicbox.request.SongListApi;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.google.gson.JsonObject;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;
import server.SocialRoutes;

/**
 * Replying to a comment on a song list. DJReplyActivity (opened as the song list's
 * comment rows open it: key_comments, key_dj) shows the comment's thread; a reply typed in its
 * input bar is shown at once and sent (comments/createv2, root kind dynamicSongList) under that
 * comment; a like of the comment counts once the server has it (song/songlistcommentlike).
 */
@RunWith(RobolectricTestRunner.class)
public class DJReplyActivityTest {

    @After
    public void signOut() {
        // Runs after each test so the next one starts with no signed-in account, even if this test
        // failed between its two sign-ins.
        MyApplication.getInstance().logout();
    }

    @AfterClass
    public static void stopServer() {
        // Runs once, after every test in this class has finished.
        ApiServer.stop();
    }

    @Test
    public void aReplyToASongListCommentIsShownAndSentUnderIt() throws Exception {
        // Lin Yue comments on the song list through the app's own comment request
        ServerSession.signIn("13800000001");
        // A one-element array lets the anonymous listener hand its result back; it stays null
        // until either callback fires, and the later wait polls exactly that.
        final String[] commentId = new String[1];
        SongListApi.getInstance().createComment(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int flag) {
                // Keeps the id the server gave the new comment; the reply screen is later opened
                // on this id.
                commentId[0] = json.optString("id");
            }

            @Override
            public void onErrorResponse(VolleyError error, int flag) {
                // Any non-null value ends the wait, so an error is recorded as a marker instead of
                // leaving the test polling.
                commentId[0] = "error";
            }
        }, 1, "7001", "dynamicSongList", 1001, "", "", "Lovely list", UserApi.getLoginSign(RuntimeEnvironment.getApplication()), "test");
        // The comment must exist on the server before the second account replies to it.
        Screens.until(() -> commentId[0] != null);
        // Signing out before switching makes the reply go out as the second account, whose id 1002
        // is asserted later.
        MyApplication.getInstance().logout();

        // Zhou Ming opens that comment's replies and answers
        ServerSession.signIn("13800000002");
        User author = new User();
        author.setId(1001);
        author.setName("Lin Yue");
        // The comment is built by hand with the server's id; root 7001 with kind dynamicSongList
        // matches what createComment sent, and the server lookup below uses the same pair.
        Comments comment = new Comments();
        comment.setId(commentId[0]);
        comment.setUser(author);
        comment.setUserId("1001");
        comment.setContent("Lovely list");
        comment.setRootId("7001", 1001);
        comment.setRootKind("dynamicSongList");
        comment.setReplys(new java.util.ArrayList<>());
        DJSongList songList = new DJSongList();
        songList.setId("7001");
        songList.setName("Evening folk");
        songList.setCreator(author);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DJReplyActivity.class)
                .putExtra("key_comments", comment).putExtra("key_dj", songList);
        DJReplyActivity replies = Screens.open(DJReplyActivity.class, intent);
        final View root = replies.getWindow().getDecorView();
        // The song list passed as key_dj supplies the title shown at the top of the thread.
        assertTrue(Screens.texts(root).contains("Evening folk"));

        ((EditText) replies.findViewById(R.id.mEditText)).setText("Thanks for sharing");
        replies.findViewById(R.id.send).performClick();
        Screens.idle();
        // Checked right after the click and one idle pass, before any server wait: the reply must
        // be shown at once.
        assertTrue(Screens.shows(root, "Thanks for sharing"));

        final SocialRoutes server = SocialRoutes.of(ApiServer.start().getStore());
        // Sending is asynchronous, so this polls the stored thread until the first comment of list
        // 7001 carries one reply.
        Screens.until(() -> server.comments("dynamicSongList", "7001").get(0).getAsJsonArray("replies").size() == 1);
        List<JsonObject> thread = server.comments("dynamicSongList", "7001");
        // Exactly one top-level comment means the reply was filed under it, not posted as a new
        // comment.
        assertEquals(1, thread.size());
        JsonObject reply = thread.get(0).getAsJsonArray("replies").get(0).getAsJsonObject();
        assertEquals("Thanks for sharing", reply.get("content").getAsString());
        assertEquals(1002, reply.get("userId").getAsInt());

        // The row is located by the comment's text; its likeLayout sends the like.
        CommonReplyActivityTest.inRow(root, "Lovely list", R.id.likeLayout).performClick();
        // Polls until like_tv reads "1", i.e. until the server has accepted the like.
        Screens.until(() -> "1".equals(String.valueOf(((android.widget.TextView) CommonReplyActivityTest.inRow(root, "Lovely list", R.id.like_tv)).getText())));
        assertEquals("1", String.valueOf(((android.widget.TextView) CommonReplyActivityTest.inRow(root, "Lovely list", R.id.like_tv)).getText()));
    }
}
