/*
 * Each test seeds comments on the local ApiServer by signing in as one user and calling VlogApi
 * directly, then signs in as the viewer. The viewer's comment list is fetched and turned into
 * Comments with CommentEntity.fromPython, and VlogReplyActivity is opened with that comment and a
 * VlogEntity as extras. Outcomes are read back from the server store through VideoRoutes. Because
 * the server is only stopped after the class, comments posted by one test stay visible to the
 * later ones.
 */
package com.dalvotix.client.vlog.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.vlog.VlogApi;
import com.dalvotix.client.vlog.VlogEntity;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;
import server.VideoRoutes;

/**
 * A comment's reply thread (VlogReplyActivity, as the message centre opens it
 * for a comment on the user's vlog). Another user's comment is posted through the app's own
 * vlog/comment; the vlog's owner opens its thread, which loads its replies (vlog/replies), answers
 * it (vlog/reply: the server keeps the answer under the comment) and likes it
 * (vlog/like_comment).
 */
@RunWith(RobolectricTestRunner.class)
public class VlogReplyActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @After
    public void signOut() {
        MyApplication.getInstance().isLogin = false;
    }

    /**
     * Turns a callback-based VlogApi call into a blocking one: the listener records each JSON
     * answer, Screens.until polls until one arrives, and the first is returned. An error adds
     * nothing, so the wait ends only on a successful response.
     */
    private static JSONObject ask(java.util.function.Consumer<JsonResponseListener2> call) throws Exception {
        final List<JSONObject> answer = new ArrayList<>();
        call.accept(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int what) {
                answer.add(json);
            }

            @Override
            public void onErrorResponse(VolleyError error, int what) {
            }
        });
        Screens.until(() -> !answer.isEmpty());
        return answer.get(0);
    }

    @Test
    public void theOwnerAnswersAndLikesAComment() throws Exception {
        // A second user writes the comment, so the thread is opened by someone other than its
        // author.
        ServerSession.signIn("13800000002");
        ask(l -> VlogApi.getInstance().commentVlog(0, "501", "nice", 9, "test", l));
        VideoRoutes server = VideoRoutes.of(ApiServer.start().getStore());
        // The comment's server id is kept for counting its likes later.
        String cid = server.comments(501).get(0).get("id").getAsString();

        int owner = ServerSession.signIn("13800000001");
        Comments comment = CommentEntity.fromPython(ask(l -> VlogApi.getInstance().getComments("501", "0", 1, "test", l)))
                .getCommentses().get(0);
        final List<VlogEntity> loaded = new ArrayList<>();
        // Loads the full vlog the way the player does, so the thread header has the vlog's title
        // to show.
        new VlogInteractor("test", (result, code) -> {
            if (code == 4) {
                loaded.add((VlogEntity) result.getReturnObject());
            }
        }).loadVlogDetail(501, 0);
        Screens.until(() -> !loaded.isEmpty());

        VlogReplyActivity thread = Screens.open(VlogReplyActivity.class, new Intent()
                .putExtra(VlogReplyActivity.KEY_COMMENTS, comment).putExtra(VlogReplyActivity.KEY_OBJECT, loaded.get(0)));
        View root = thread.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "nice"));
        assertTrue(Screens.shows(root, "River walk"));

        ((EditText) thread.findViewById(R.id.mEditText)).setText("thanks");
        thread.findViewById(R.id.send).performClick();
        // Polls the store until the answer appears under the comment's replies.
        Screens.until(() -> server.comments(501).get(0).getAsJsonArray("replies").size() == 1);
        JsonObject reply = server.comments(501).get(0).getAsJsonArray("replies").get(0).getAsJsonObject();
        assertEquals("thanks", reply.get("content").getAsString());
        assertEquals(owner, reply.get("userId").getAsInt());

        thread.findViewById(R.id.likeLayout).performClick();
        Screens.until(() -> server.commentLikes(cid) == 1);
        assertEquals(1, server.commentLikes(cid));
        thread.finish();
    }

    /** A tap on a reply and then on the comment answers the comment, not the reply tapped first. */
    @Test
    public void aTapOnTheCommentAfterOneOnAReplyAnswersTheComment() throws Exception {
        int author = ServerSession.signIn("13800000002");
        ask(l -> VlogApi.getInstance().commentVlog(0, "502", "great mix", 9, "test", l));
        VideoRoutes server = VideoRoutes.of(ApiServer.start().getStore());
        // mix is the stored comment that the owner's answer is expected to join.
        JsonObject mix = server.comments(502).get(0);
        ServerSession.signIn("13800000003");
        // A third user replies to mix first, so the comment already has one reply before the owner
        // answers.
        ask(l -> VlogApi.getInstance().replyComment(0, "502", "agreed", mix.get("id").getAsString(), "", 1, "test", l));
        ServerSession.signIn("13800000001");
        // Picks the comment by its content instead of taking the first, since other tests in this
        // class may have left comments on 502.
        Comments comment = null;
        for (Comments c : CommentEntity.fromPython(ask(l -> VlogApi.getInstance().getComments("502", "0", 1, "test", l))).getCommentses()) {
            comment = "great mix".equals(c.getContent()) ? c : comment;
        }
        // A vlog holding only its pid, as a message would provide it, is enough to open the
        // thread.
        VlogEntity vlog = new VlogEntity();
        vlog.setPid(502);

        VlogReplyActivity thread = Screens.open(VlogReplyActivity.class, new Intent()
                .putExtra(VlogReplyActivity.KEY_COMMENTS, comment).putExtra(VlogReplyActivity.KEY_OBJECT, vlog));
        View root = thread.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "agreed"));
        Screens.clickText(root, "agreed");
        // The second tap, on the comment itself, must replace the reply target chosen by the first
        // tap.
        Screens.clickText(root, "great mix");
        ((EditText) thread.findViewById(R.id.mEditText)).setText("thanks");
        thread.findViewById(R.id.send).performClick();
        // Two replies means the third user's reply plus the owner's answer; the owner's is at
        // index 1.
        Screens.until(() -> mix.getAsJsonArray("replies").size() == 2);
        // The answer must point to the comment's author, not to the third user whose reply was
        // tapped first.
        assertEquals(author, mix.getAsJsonArray("replies").get(1).getAsJsonObject().get("replyToUser").getAsInt());
        thread.finish();
    }

    /**
     * The message centre (MyMessageAdapter2) builds the vlog from the message: pid, name and cover,
     * and the owner only when the message carries BelongUser. Without it the thread still opens.
     */
    @Test
    public void aThreadOpensForAVlogMessageWithoutItsOwner() throws Exception {
        ServerSession.signIn("13800000002");
        ask(l -> VlogApi.getInstance().commentVlog(0, "502", "lovely", 9, "test", l));
        ServerSession.signIn("13800000001");
        Comments comment = CommentEntity.fromPython(ask(l -> VlogApi.getInstance().getComments("502", "0", 1, "test", l)))
                .getCommentses().get(0);
        // Only pid and title are set and no owner, matching a message that carries no BelongUser.
        VlogEntity vlog = new VlogEntity();
        vlog.setPid(502);
        vlog.setTitle("Friday cover");

        VlogReplyActivity thread = Screens.open(VlogReplyActivity.class, new Intent()
                .putExtra(VlogReplyActivity.KEY_COMMENTS, comment).putExtra(VlogReplyActivity.KEY_OBJECT, vlog));
        View root = thread.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "lovely"));
        // The thread header shows the title from the extra, even though the vlog has no owner.
        assertTrue(Screens.shows(root, "Friday cover"));
        thread.finish();
    }
}
