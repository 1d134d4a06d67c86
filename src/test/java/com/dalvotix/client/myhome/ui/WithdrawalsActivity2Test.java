/*
 * Robolectric tests of WithdrawalsActivity2 for three accounts with different server data. An
 * account without income sees the empty message. An uncertified account with income is sent to
 * real-name certification while the screen finishes. A certified account sees a balance of 300,
 * its name and the settlement terms. Each test opens the screen by class through open(). The login
 * flag is cleared after each test and ApiServer stopped after the class.
 */
package com.dalvotix.client.myhome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Withdraw 乐豆 (申请提现), opened as the wealth centre's 提现 button opens it. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalsActivity2Test {

    @After
    public void signOut() {
        MyApplication.getInstance().isLogin = false;
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    private static WithdrawalsActivity2 open() {
        return Screens.open(WithdrawalsActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), WithdrawalsActivity2.class));
    }

    @Test
    public void withoutIncomeThereIsNothingToWithdraw() throws Exception {
        ServerSession.signIn("13800000002");
        WithdrawalsActivity2 screen = open();
        View root = screen.getWindow().getDecorView();
        Screens.until(() -> Screens.texts(root).contains("你暂时还没有乐豆哦"));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("你暂时还没有乐豆哦"));
    }

    @Test
    public void anUncertifiedMusicianWithIncomeIsSentToRealNameCertification() throws Exception {
        ServerSession.signIn("13800000001");
        WithdrawalsActivity2 screen = open();
        // Waits for the screen to finish and for a started activity. peek leaves the intent in
        // place, so getNextStartedActivity below still finds it.
        Screens.until(screen::isFinishing);
        Screens.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FarmTopicActivity.class.getName(), next.getComponent().getClassName());
        // Certification opens as a FarmTopicActivity whose serialized Topic must carry the title
        // 实名认证.
        assertEquals("实名认证", ((Topic) next.getSerializableExtra("topic")).getTitle());
    }

    @Test
    public void aCertifiedMusicianSeesTheBalanceAndTheTerms() throws Exception {
        ServerSession.signIn("13800000003");
        WithdrawalsActivity2 screen = open();
        View root = screen.getWindow().getDecorView();
        // The terms appear with the loaded data, so after this wait the balance and name are
        // asserted too.
        Screens.until(() -> Screens.texts(root).contains("每月5日前申请，当月结算"));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("300"));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("Chen Xi"));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("每月5日前申请，当月结算"));
    }
}
