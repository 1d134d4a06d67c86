package com.dalvotix.client.vlog.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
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
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.VideoRoutes;

/**
 * The vlog player's comment sheet. A vlog with no comments says so; a signed-in
 * user's "nice" is posted (vlog/comment) and kept by the server, and the sheet opened again lists
 * it with "刚刚". The player page itself cannot show here (its loading colours are hidden strings
 * of the owner), so the sheet is opened over it for the vlog the app's own detail request loads,
 * as the player's comment button opens it. The local echo of a new comment reads the signed-in
 * user from a file whose name is hidden (CommentListHelper.addComment), so it is not asserted.
 */
@RunWith(RobolectricTestRunner.class)
public class VlogCommentDialogTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @After
    public void signOut() {
        MyApplication.getInstance().isLogin = false;
    }

    /** The vlog as the player page's own detail request loads it. */
    private static VlogEntity loadVlog(int id) throws Exception {
        final List<VlogEntity> loaded = new ArrayList<>();
        new VlogInteractor("test", (result, code) -> {
            if (code == 4) {
                loaded.add((VlogEntity) result.getReturnObject());
            }
        }).loadVlogDetail(id, 0);
        Screens.until(() -> !loaded.isEmpty());
        return loaded.get(0);
    }

    @Test
    public void aPostedCommentIsKeptAndListedWhenTheSheetOpensAgain() throws Exception {
        int me = ServerSession.signIn("13800000001");
        VlogPlayerActivity player = Screens.open(VlogPlayerActivity.class, new Intent().putExtra("key_mvid", 999));
        VlogEntity vlog = loadVlog(502);

        // as the player's comment button opens it (VlogDetailsViewModule.showComments)
        VlogCommentDialog sheet = new VlogCommentDialog(player, vlog, vlog.getUser(), player);
        sheet.show();
        final View root = sheet.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "留下点什么吧"));
        assertTrue(Screens.shows(root, "留下点什么吧"));

        root.findViewById(R.id.editLayout).performClick();
        Screens.idle();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.mEditText)).setText("nice");
        input.findViewById(R.id.send).performClick();
        Screens.idle();
        Screens.until(() -> VideoRoutes.of(ApiServer.start().getStore()).comments(502).size() == 1);
        JsonObject kept = VideoRoutes.of(ApiServer.start().getStore()).comments(502).get(0);
        assertEquals("nice", kept.get("content").getAsString());
        assertEquals(me, kept.get("userId").getAsInt());
        sheet.dismiss();

        VlogCommentDialog again = new VlogCommentDialog(player, vlog, vlog.getUser(), player);
        again.show();
        final View root2 = again.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root2, "nice"));
        assertTrue(Screens.shows(root2, "nice"));
        assertTrue(Screens.shows(root2, "刚刚"));
        again.release();
        sheet.release();
    }

    @Test
    public void tappingAnotherUsersCommentOpensTheReplyBox() throws Exception {
        ServerSession.signIn("13800000002");
        final List<JSONObject> posted = new ArrayList<>();
        VlogApi.getInstance().commentVlog(0, "501", "hello there", 9, "test", new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int what) {
                posted.add(json);
            }

            @Override
            public void onErrorResponse(VolleyError error, int what) {
            }
        });
        Screens.until(() -> !posted.isEmpty());

        ServerSession.signIn("13800000001");
        VlogPlayerActivity player = Screens.open(VlogPlayerActivity.class, new Intent().putExtra("key_mvid", 999));
        VlogEntity vlog = loadVlog(501);

        VlogCommentDialog sheet = new VlogCommentDialog(player, vlog, vlog.getUser(), player);
        sheet.show();
        final View root = sheet.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "hello there"));

        // a tap on the comment's row (CommentViewHolder: event 102) answers that comment
        Screens.clickText(root, "hello there");
        Dialog input = ShadowDialog.getLatestDialog();
        assertNotSame(sheet, input);
        assertTrue(input.isShowing());
        assertTrue(String.valueOf(((EditText) input.findViewById(R.id.mEditText)).getHint()).startsWith("回复 @"));
        input.dismiss();
        sheet.release();
    }
}
