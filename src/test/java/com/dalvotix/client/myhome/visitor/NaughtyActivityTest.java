/*
 * Applies to be a 淘歌达人 on NaughtyActivity for signed-in user 13800000002. The test waits for the
 * 提交申请 button, checks the title and the first rule line, submits, and expects the 申请已提交 toast. A
 * second, new instance of the screen must then show 申请中, so the submitted state has to outlive the
 * first screen object.
 */
package com.dalvotix.client.myhome.visitor;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Apply to be a 淘歌达人, on the screen the old home grid's 淘歌 entry opens. */
@RunWith(RobolectricTestRunner.class)
public class NaughtyActivityTest {

    @AfterClass
    public static void signOut() {
        // Resetting login and stopping the server keeps later test classes from inheriting this
        // session.
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void theRulesAreListedAndAnApplicationIsSubmittedOnce() throws Exception {
        ServerSession.signIn("13800000002");
        NaughtyActivity screen = Screens.open(NaughtyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaughtyActivity.class));
        View root = screen.getWindow().getDecorView();
        // The submit button's text showing marks the screen as loaded before its title and rules
        // are checked.
        Screens.until(() -> Screens.shows(root, "提交申请"));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("淘歌达人"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "1.完成实名认证"));

        Screens.clickText(root, "提交申请");
        Screens.until(() -> Screens.toasted("申请已提交"));
        assertTrue(Screens.toasted("申请已提交"));
        // opened again, the screen shows the application under review and offers no second one
        NaughtyActivity again = Screens.open(NaughtyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaughtyActivity.class));
        View againRoot = again.getWindow().getDecorView();
        // The state is read on the second instance only, so the first screen's own fields play no
        // part in this check.
        Screens.until(() -> Screens.shows(againRoot, "申请中"));
        assertTrue(Screens.texts(againRoot).toString(), Screens.shows(againRoot, "申请中"));
    }
}
