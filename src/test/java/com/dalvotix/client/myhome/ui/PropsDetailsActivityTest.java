/*
 * Robolectric tests of buying a prop with 金豆. buyForAWeek opens PropsDetailsActivity for one prop,
 * picks the 7天 price and confirms; the two tests differ only in which account is signed in. With
 * enough 金豆 the buy succeeds, and the screen offers 续费 with a balance of 40. With too little, the
 * buy is refused, and the test follows the balance into BePayActivity. There it picks the 300
 * option, agrees to the terms and reaches ChoicePaymentActivity, whose payment answers unpaid.
 * Login is cleared after each test and the server stopped after the class.
 */
package com.dalvotix.client.myhome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.ChoicePaymentActivity;
import com.dalvotix.client.myhome.entity.PropsEntity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.util.GsonUtil;

import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * Buy a prop (购买道具) in 金豆, opened with the prop the shop's list row passes as "entity";
 * with too little, its balance leads to the 金豆充值 screen, whose pick goes to payment (unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class PropsDetailsActivityTest {

    /**
     * Runs after each test, because the two tests sign in as different accounts against one
     * running server.
     */
    @After
    public void signOut() {
        MyApplication.getInstance().isLogin = false;
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** Opens the prop, picks its first price (7天, 10 金豆), taps 购买 and confirms. */
    private static PropsDetailsActivity buyForAWeek() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PropsDetailsActivity.class);
        // The prop carries only an id and a name. The 7天 price awaited below is not in it, so the
        // prices must come from loading.
        intent.putExtra("entity", GsonUtil.getInstall().fromJson("{\"id\":61,\"name\":\"星光座驾\"}", PropsEntity.class));
        PropsDetailsActivity screen = Screens.open(PropsDetailsActivity.class, intent);
        View root = screen.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "7天"));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("购买道具"));
        Screens.clickText(root, "7天");
        Screens.view(screen, "buy").performClick();
        Screens.idle();
        // The confirmation is the latest dialog shown, and bt_logout_dailog_exit is its confirm
        // button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("是否确认购买该道具?"));
        confirm.findViewById(screen.getResources().getIdentifier("bt_logout_dailog_exit", "id", screen.getPackageName())).performClick();
        // Returns without waiting for the result, so each test waits for its own toast.
        return screen;
    }

    @Test
    public void withEnoughGoldThePropIsBoughtAndThenOfferedAsARenewal() throws Exception {
        ServerSession.signIn("13800000003");
        PropsDetailsActivity screen = buyForAWeek();
        Screens.until(() -> Screens.toasted("购买成功"));
        assertTrue(Screens.toasted("购买成功"));
        // A balance of 40 after paying 10 for the week means this account held 50 before.
        Screens.until(() -> Screens.texts(screen.getWindow().getDecorView()).contains("余额：40金豆 充值 >"));
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).toString(),
                Screens.texts(screen.getWindow().getDecorView()).contains("续费"));
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("余额：40金豆 充值 >"));
    }

    @Test
    public void withTooLittleGoldTheBuyIsRefusedAndTheBalanceLeadsToRecharge() throws Exception {
        ServerSession.signIn("13800000002");
        PropsDetailsActivity screen = buyForAWeek();
        Screens.until(() -> Screens.toasted("金豆不足，请先充值"));
        assertTrue(Screens.toasted("金豆不足，请先充值"));
        // Tapping the jdNum balance starts the recharge screen. buy_type must be 0 here, where the
        // VIP purchase passes 1.
        Screens.view(screen, "jdNum").performClick();
        Intent recharge = shadowOf(screen).getNextStartedActivity();
        assertEquals(BePayActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(0, recharge.getIntExtra("buy_type", -1));

        // the recharge screen: balance, the gold-bean price options and the custom amount's hint
        BePayActivity beans = Screens.open(BePayActivity.class, recharge);
        View page = beans.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(page, "300"));
        // The balance of 2.0 is below the 10 the week costs, which is why the buy was refused.
        assertEquals("2.0", ((TextView) Screens.view(beans, "tv_topay_jd")).getText().toString());
        assertTrue(Screens.texts(page).toString(), Screens.texts(page).containsAll(Arrays.asList("60", "300")));
        assertEquals("请输入1-5000之间的整数金额", ((EditText) Screens.view(beans, "et_pay_num")).getHint().toString());
        Screens.clickText(page, "300");
        // Picking 300 must also bring 980 onto the page. The payNum sent below is 30, one tenth of
        // the option picked.
        assertTrue(Screens.shows(page, "980"));
        Screens.view(beans, "bt_topay_submit").performClick();
        // As in the VIP flow, submitting is refused until the agreement is ticked.
        assertTrue(Screens.toasted("请先阅读并同意《金豆充值服务协议》"));
        Screens.view(beans, "agreement").performClick();
        Screens.view(beans, "bt_topay_submit").performClick();
        Intent choice = shadowOf(beans).getNextStartedActivity();
        assertEquals(ChoicePaymentActivity.class.getName(), choice.getComponent().getClassName());
        assertEquals(30, choice.getIntExtra("payNum", -1));

        // the payment stand-in answers unpaid
        ChoicePaymentActivity payment = Screens.open(ChoicePaymentActivity.class, choice);
        // The item_alipay view starts payment, and the answer comes back as an unpaid toast.
        Screens.view(payment, "item_alipay").performClick();
        Screens.until(() -> Screens.toasted("unpaid"));
        assertTrue(Screens.toasted("unpaid"));
    }
}
