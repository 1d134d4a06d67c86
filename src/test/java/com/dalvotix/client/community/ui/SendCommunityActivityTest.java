package com.dalvotix.client.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * A circle page's post button opens the kinds of post (SendTypeDialog); 图片 opens
 * the post page (SendCommunityActivity) aimed at that circle. A post without a title is refused
 * on the page; with a title and text it is sent (circle/send_post), the page closes and the
 * circle's list shows the new post.
 */
@RunWith(RobolectricTestRunner.class)
public class SendCommunityActivityTest {

    @After
    public void signOut() {
        MyApplication.getInstance().logout();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void aPostFromTheCirclePageNeedsATitleAndThenShowsInTheCircle() throws Exception {
        ServerSession.signIn("13800000002");
        Activity circle = CommunityInfoListActivityTest.circlePage();
        circle.findViewById(R.id.to_apply).performClick();
        Dialog kinds = ShadowDialog.getLatestDialog();
        kinds.findViewById(R.id.picLayout).performClick();
        Activity page = Screens.follow(circle);
        assertEquals(SendCommunityActivity.class, page.getClass());
        Screens.idle();

        page.findViewById(R.id.agreement_check).performClick();
        ((EditText) page.findViewById(R.id.edit_msg)).setText("Playing at eight");
        page.findViewById(R.id.client_layer_help_button).performClick();
        assertTrue(Screens.toasted("哎呀~标题漏填了哦"));

        ((EditText) page.findViewById(R.id.titleEdit)).setText("First song tonight");
        page.findViewById(R.id.client_layer_help_button).performClick();
        Screens.until(page::isFinishing);
        assertTrue(page.isFinishing());
        Screens.until(() -> Screens.shows(circle.getWindow().getDecorView(), "First song tonight"));
        assertTrue(Screens.shows(circle.getWindow().getDecorView(), "First song tonight"));
    }
}
