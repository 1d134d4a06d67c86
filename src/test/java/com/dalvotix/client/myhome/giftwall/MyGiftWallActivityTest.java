/*
 * Signs in against the local ApiServer and opens the gift wall with a User carrying only the
 * signed-in id, so the wall is the user's own. The test then follows the empty wall's send-work
 * entry through the certification dialog to the topic screen that dialog starts. The class-level
 * teardown clears the shared login flag and stops the server once every test has run.
 */
package com.dalvotix.client.myhome.giftwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * My gift wall, opened as my page's header (NewHeadViewModule) opens it with my
 * User. With no gift received, the wall offers to send a work, which needs real-name certification.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGiftWallActivityTest {

    /**
     * Runs once after all tests, so the login flag on the application singleton is not carried
     * into later test classes.
     */
    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void anEmptyWallOffersToSendAWorkAfterRealNameCertification() throws Exception {
        // signIn returns the account's user id, which becomes the only field set on the User
        // below.
        int me = ServerSession.signIn("13800000001");
        User user = new User();
        user.setId(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGiftWallActivity.class);
        // The extra key must match the one the wall reads, or it would not know whose wall it
        // shows.
        intent.putExtra("com.dalvotix.client.userInfo", user);
        MyGiftWallActivity wall = Screens.open(MyGiftWallActivity.class, intent);
        View sendWork = Screens.view(wall, "note_title3");
        // The entry is waited for rather than asserted at once, since it is shown only after the
        // wall's data arrives.
        Screens.until(sendWork::isShown);
        assertTrue(sendWork.isShown());

        sendWork.performClick();
        // Lets the click's posted work run, so the dialog exists before it is looked up.
        Screens.idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains("需实名认证才可以上传歌曲"));
        // The button is found by its resource name through getIdentifier, with the name spelled as
        // it stands in the layout.
        ask.findViewById(wall.getResources().getIdentifier("bt_logout_dailog_exit", "id", wall.getPackageName())).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns the same one.
        Screens.until(() -> shadowOf(wall).peekNextStartedActivity() != null);
        Intent next = shadowOf(wall).getNextStartedActivity();
        assertEquals(FarmTopicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("实名认证", ((Topic) next.getSerializableExtra("topic")).getTitle());
    }
}
