/*
 * Robolectric test that the scout-level screen shows the level kept for the signed-in user. It
 * opens MyStarterRankActivity by class and waits for 金牌星探 among the window's texts. It then checks
 * the title 我的星探等级 as well. Teardown after the class clears the login flag and stops ApiServer.
 */
package com.dalvotix.client.myhome.ui;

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

/** My scout (星探) level (我的星探等级); no code of the app opens the screen, so it is opened by its class. */
@RunWith(RobolectricTestRunner.class)
public class MyStarterRankActivityTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void theLevelTheServerKeepsIsShown() throws Exception {
        ServerSession.signIn("13800000003");
        MyStarterRankActivity rank = Screens.open(MyStarterRankActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyStarterRankActivity.class));
        View root = rank.getWindow().getDecorView();
        // The level text arrives with the loaded data, so the wait precedes both asserts.
        Screens.until(() -> Screens.texts(root).contains("金牌星探"));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("我的星探等级"));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("金牌星探"));
    }
}
