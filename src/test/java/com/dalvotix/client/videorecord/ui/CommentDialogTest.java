package com.dalvotix.client.videorecord.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.VideoRoutes;

/**
 * The 合拍 player's comment sheet. With no comments it invites one; a signed-in
 * user's "cool" is posted (mv/CommentOpearate) and kept, and the sheet opened again lists it. The
 * player page does not open here (its layout's ViewStubs inflate the generated
 * viewstub_content.xml, whose SlideClippingView throws at size 0), so the sheet is opened as
 * VideoRecordDetailHolder opens it, over another 合拍 page.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentDialogTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @After
    public void signOut() {
        MyApplication.getInstance().isLogin = false;
    }

    @Test
    public void aPostedCommentIsKeptAndListedWhenTheSheetOpensAgain() throws Exception {
        int me = ServerSession.signIn("13800000001");
        DraftsListActivity player = Screens.open(DraftsListActivity.class, new Intent());
        User owner = new User();
        owner.setId(1002);

        CommentDialog sheet = new CommentDialog(player, 777, owner, player);
        sheet.show();
        final View root = sheet.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "留下点什么吧"));
        assertTrue(Screens.shows(root, "留下点什么吧"));

        root.findViewById(R.id.editLayout).performClick();
        Screens.idle();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.mEditText)).setText("cool");
        input.findViewById(R.id.send).performClick();
        Screens.idle();
        VideoRoutes server = VideoRoutes.of(ApiServer.start().getStore());
        Screens.until(() -> server.mvComments(777).size() == 1);
        JsonObject kept = server.mvComments(777).get(0);
        assertEquals("cool", kept.get("content").getAsString());
        assertEquals(me, kept.get("userId").getAsInt());
        sheet.dismiss();

        CommentDialog again = new CommentDialog(player, 777, owner, player);
        again.show();
        final View root2 = again.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root2, "cool"));
        assertTrue(Screens.shows(root2, "cool"));
        again.dismiss();
    }
}
