/*
 * Opens the transaction log the way the wealth centre does and checks that gold records appear,
 * with a spend before a top-up. It then switches to income records through the title's popup menu
 * and expects the empty-state text. A second test opens the log with the TYPE_LD extra, as used
 * for a reward notice, and expects the income list straight away.
 */
package com.dalvotix.client.myhome;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Transaction history, opened as the wealth centre's 明细 opens it: 金豆 records, then the user's 乐豆 records from the title's menu. */
@RunWith(RobolectricTestRunner.class)
public class PayLogActivityTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void goldRecordsAreListedNewestFirstAndTheTitleSwitchesToTheIncomeRecords() throws Exception {
        ServerSession.signIn("13800000001");
        PayLogActivity log = Screens.open(PayLogActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayLogActivity.class));
        View root = log.getWindow().getDecorView();
        // The records come from the server, so the test waits for one before asserting.
        Screens.until(() -> Screens.shows(root, "直播间送礼"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "直播间送礼"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "-10"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "+30"));
        java.util.List<String> texts = Screens.texts(root);
        // A smaller index means the gift row is listed above the top-up row, which is the
        // newest-first order.
        assertTrue(texts.toString(), texts.indexOf("直播间送礼") < texts.indexOf("充值"));

        Screens.view(log, "title_layout").performClick();
        Screens.idle();
        // The menu is a PopupWindow, so it is reached through Robolectric's shadow of the
        // application rather than through the activity's views.
        PopupWindow menu = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The button id is resolved by name at run time from the activity's package.
        menu.getContentView().findViewById(log.getResources().getIdentifier("bt_more_ld", "id", log.getPackageName())).performClick();
        Screens.idle();
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("乐豆流水"));
        // bank/beanlist's form carries a checksum as its sign: the records are the header sign's user's (none yet)
        Screens.until(() -> Screens.shows(root, "木有数据哦。"));
        // Both conditions are required: the empty text alone could also accompany a signed-out
        // state, which the 请先登录 check rules out.
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "木有数据哦。") && !Screens.shows(root, "请先登录"));
    }

    @Test
    public void aRewardNoticeOpensTheIncomeRecordsFirst() throws Exception {
        ServerSession.signIn("13800000001");
        // MainActivity and PushRouter open the log this way for a reward notice
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayLogActivity.class);
        intent.putExtra(PayLogActivity.TPYE, PayLogActivity.TYPE_LD);
        PayLogActivity log = Screens.open(PayLogActivity.class, intent);
        View root = log.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "木有数据哦。"));
        // The absence of the gift record shows that the gold list was never shown first.
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "木有数据哦。") && !Screens.shows(root, "直播间送礼"));
    }
}
