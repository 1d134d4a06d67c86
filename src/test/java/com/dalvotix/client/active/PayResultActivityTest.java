package com.dalvotix.client.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The result pages of a crowdfunding payment, opened with the extras
 * JoinFundingActivity gives them. A failure shows the amount and the reason and "pay again"
 * goes to the order's detail; a success leads back to the crowdfunding list.
 */
@RunWith(RobolectricTestRunner.class)
public class PayResultActivityTest {

    @Test
    public void aFailedPaymentOffersToPayTheOrderAgain() {
        PayFailActivity page = Screens.open(PayFailActivity.class, new Intent()
                .putExtra("totalPay", "29.70").putExtra("err", "支付取消").putExtra("orderId", "o1"));
        assertEquals("支付结果", ((TextView) page.findViewById(R.id.client_layer_title_text)).getText().toString());
        assertEquals("29.70元", ((TextView) page.findViewById(R.id.total_pay)).getText().toString());
        assertEquals("支付取消", ((TextView) page.findViewById(R.id.tv_err)).getText().toString());

        page.findViewById(R.id.pay_again).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(FundOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("o1", next.getStringExtra("id"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aSuccessfulPaymentLeadsBackToTheCrowdfundingList() {
        PaySuccessActivity page = Screens.open(PaySuccessActivity.class, new Intent());
        page.findViewById(R.id.to_main).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(FundingActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(page.isFinishing());
    }
}
