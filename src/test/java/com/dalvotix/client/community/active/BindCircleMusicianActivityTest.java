/*
 * Walks one 申请应援 form for circle 302 through its checks in order. It submits empty, then with only
 * a musician, then with a reason. Each blocked submit must toast its own message and leave nothing
 * stored on the server. The musician is fed back as if GetRankMusicianActivity had returned it.
 * The final submit must toast 提交成功, finish the screen, and leave an application on the server
 * carrying the musician's id and the reason.
 */
package com.dalvotix.client.community.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.GetRankMusicianActivity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.ApiServer;
import server.SocialRoutes;

/**
 * 申请应援 (BindCircleMusicianActivity, opened with the circle's block_id as the
 * circle intro opens it). Submitting needs a musician, picked in GetRankMusicianActivity, and a
 * reason; a full application goes to circle/apply_support_circle, says 提交成功 and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class BindCircleMusicianActivityTest {

    /**
     * Logs out after each test so the signed-in account from ServerSession does not carry over to
     * other tests.
     */
    @After
    public void signOut() {
        MyApplication.getInstance().logout();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void anApplicationNeedsAMusicianAndAReasonAndIsSent() throws Exception {
        // Signing in is needed before the form is opened; the phone number selects a fixture
        // account.
        ServerSession.signIn("13800000002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindCircleMusicianActivity.class)
                .putExtra("block_id", "302");
        BindCircleMusicianActivity apply = Screens.open(BindCircleMusicianActivity.class, intent);
        assertTrue(Screens.texts(apply.getWindow().getDecorView()).contains("申请应援"));

        // An empty form is rejected first for the missing musician, so the musician is checked
        // before the reason.
        apply.findViewById(R.id.submit).performClick();
        assertTrue(Screens.toasted("请选择应援音乐人"));

        // the musician row opens the musician picker, which hands back the chosen musician
        apply.findViewById(R.id.search_musician).performClick();
        // The picker is started for a result; the recorded request is reused so the result matches
        // the request it answers.
        ShadowActivity.IntentForResult pick = shadowOf(apply).getNextStartedActivityForResult();
        assertEquals(GetRankMusicianActivity.class.getName(), pick.intent.getComponent().getClassName());
        User musician = new User();
        musician.setId(1002);
        musician.setName("Zhou Ming");
        // The musician comes back as a User under the "musician" extra with RESULT_OK, and the
        // form must show its name.
        shadowOf(apply).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("musician", musician));
        assertTrue(Screens.texts(apply.getWindow().getDecorView()).contains("Zhou Ming"));

        apply.findViewById(R.id.submit).performClick();
        assertTrue(Screens.toasted("申请理由&应援规划"));
        // ApiServer.start() is called here to reach the server's store; a null application for
        // circle 302 shows the blocked submit sent nothing.
        assertNull(SocialRoutes.of(ApiServer.start().getStore()).supportApplication("302"));

        ((EditText) apply.findViewById(R.id.memo)).setText("Weekly listening parties");
        apply.findViewById(R.id.submit).performClick();
        // Waits because the success toast follows the server's reply, not the click.
        Screens.until(() -> Screens.toasted("提交成功"));
        assertTrue(Screens.toasted("提交成功"));
        assertTrue(apply.isFinishing());
        JsonObject sent = SocialRoutes.of(ApiServer.start().getStore()).supportApplication("302");
        // The stored request must carry the picked musician's id 1002 as musician_id and the memo
        // text as apply_reason.
        assertEquals(1002, sent.get("musician_id").getAsInt());
        assertEquals("Weekly listening parties", sent.get("apply_reason").getAsString());
    }
}
