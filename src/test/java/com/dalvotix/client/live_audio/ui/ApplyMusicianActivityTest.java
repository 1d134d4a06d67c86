package com.dalvotix.client.live_audio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.widget.LogoutDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * Apply to become a musician to go live: ApplyMusicianActivity loads the signed-in
 * user (user/getcert with the login sign), then the rules, tips and the application status
 * (user/checkMusician); a rejected application (-1) shows "申请音乐人不通过" once, also after the
 * rules reload on resume; tapping apply shows the wait dialog, queries the status (user/musician)
 * and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyMusicianActivityTest {

    @After
    public void signOut() {
        MyApplication.getInstance().logout();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void aRejectedApplicantSeesTheRulesTheRejectionOnceAndCanAskAgain() throws Exception {
        ServerSession.signIn("13800000002");
        ActivityController<ApplyMusicianActivity> controller = Robolectric.buildActivity(ApplyMusicianActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApplyMusicianActivity.class)).setup();
        ApplyMusicianActivity screen = controller.get();
        View root = screen.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "1.原创作品不少于3首"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "1.原创作品不少于3首"));
        assertTrue(Screens.shows(root, "申请成为音乐人后即可开启直播"));
        Dialog rejected = ShadowDialog.getLatestDialog();
        assertTrue(rejected instanceof LogoutDialog);
        assertTrue(rejected.isShowing());
        assertTrue(Screens.texts(rejected.getWindow().getDecorView()).contains("申请音乐人不通过"));
        rejected.dismiss();

        // back on the screen: the rules reload, the rejection is not shown again
        controller.pause().resume();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Screens.idle();
        }
        assertEquals(rejected, ShadowDialog.getLatestDialog());

        String shown = Screens.texts(root).toString();
        View apply = root.findViewById(R.id.btu);
        assertNotNull(shown, apply);
        apply.performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        Screens.until(() -> !wait.isShowing());
        assertFalse(wait.isShowing());
    }
}
