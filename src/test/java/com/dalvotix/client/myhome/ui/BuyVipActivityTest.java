/*
 * Robolectric test of the VIP centre's purchase flow. After sign-in it opens BuyVipActivity and
 * taps the first tier's buy button twice, before and after ticking that tier's agreement. The
 * first tap must be refused with a toast and start nothing. The second must start
 * ChoicePaymentActivity with the tier's buy type and price. The login flag is cleared and
 * ApiServer stopped once, after the class.
 */
package com.dalvotix.client.myhome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.ChoicePaymentActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Buy VIP from the VIP centre (会员中心), opened as the home menu's VIP entry opens it. */
@RunWith(RobolectricTestRunner.class)
public class BuyVipActivityTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void buyingTheFirstTierNeedsTheAgreementThenOpensThePaymentForItsPrice() throws Exception {
        ServerSession.signIn("13800000002");
        BuyVipActivity vip = Screens.open(BuyVipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BuyVipActivity.class));
        View root = vip.getWindow().getDecorView();
        Screens.until(() -> Screens.texts(root).contains("立即开通会员"));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("会员中心"));

        // Tiers are the children of vipLayout, and index 0 is the first tier. Its views are then
        // looked up inside that child, so same-id views of other tiers are never picked.
        View firstTier = ((android.view.ViewGroup) Screens.view(vip, "vipLayout")).getChildAt(0);
        View buy = firstTier.findViewById(vip.getResources().getIdentifier("tv_to_buy_layout", "id", vip.getPackageName()));
        // the tier's prices show once its terms (songlist/copy) have arrived
        View prices = firstTier.findViewById(vip.getResources().getIdentifier("vipPrice", "id", vip.getPackageName()));
        // Buying is attempted only after the first tier's prices are visible, so the tier's terms
        // are already on screen.
        Screens.until(() -> prices.getVisibility() == View.VISIBLE);
        buy.performClick();
        Screens.idle();
        assertTrue(Screens.toasted("请先阅读并同意《会员服务协议》"));
        // getNextStartedActivity takes the queued intent. Null proves the refusal started nothing,
        // and it leaves the queue empty for the check after agreeing.
        assertNull(shadowOf(vip).getNextStartedActivity());

        firstTier.findViewById(vip.getResources().getIdentifier("agreement", "id", vip.getPackageName())).performClick();
        Screens.idle();
        buy.performClick();
        Screens.idle();
        Intent pay = shadowOf(vip).getNextStartedActivity();
        assertEquals(ChoicePaymentActivity.class.getName(), pay.getComponent().getClassName());
        // buy_type 1 and payNum 12 are the values the first tier must pass on to payment.
        assertEquals(1, pay.getIntExtra("buy_type", -1));
        assertEquals(12, pay.getIntExtra("payNum", -1));
    }
}
