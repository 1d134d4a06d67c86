/*
 * Robolectric fills the red-envelope form directly, passing the balance as the jd extra, and
 * checks the send button's checks, the recharge hand-off and how the typed total is rounded for
 * display. The form is driven only through its views and the dialogs it opens.
 */
package com.dalvotix.client.live_audio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.myhome.ui.BePayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Send a red envelope in the audio room. The form needs a count; an envelope worth
 * more than the bean balance is not sent but offers a recharge, which opens the recharge screen
 * for gold beans with the balance.
 */
@RunWith(RobolectricTestRunner.class)
public class EditRedEnvelopeActivityTest {

    @Test
    public void anEnvelopeAboveTheBalanceLeadsToRechargeInsteadOfSending() {
        // The balance jd is 5.0 beans; the other extras are the ids and token the form is started
        // with.
        Intent room = new Intent().putExtra("jd", 5.0).putExtra("roomId", "88").putExtra("userId", "9")
                .putExtra("starId", "42").putExtra("token", "t");
        EditRedEnvelopeActivity form = Robolectric.buildActivity(EditRedEnvelopeActivity.class, room)
                .setup().get();
        // The balance shows with two decimals, so 5.0 appears as 5.00.
        assertEquals("5.00", ((TextView) form.findViewById(R.id.tv_jd)).getText().toString());

        ((EditText) form.findViewById(R.id.et_total_pay)).setText("10");
        // A total without a count is refused with the count prompt, even though 10 is already
        // above the balance.
        form.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入红包个数", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_count)).setText("3");
        ((EditText) form.findViewById(R.id.et_title)).setText("good luck");
        // With a count set, 10 beans exceed the 5.00 balance, so a dialog offers a recharge
        // instead of sending.
        form.findViewById(R.id.tv_send).performClick();
        Dialog recharge = ShadowDialog.getLatestDialog();
        assertEquals("金豆余额不足,赶紧去充值吧",
                ((TextView) recharge.findViewById(R.id.tv_logoutdialog_title)).getText().toString());
        // Nothing starts until the dialog's confirm button is tapped.
        assertNull(shadowOf(form).getNextStartedActivity());
        recharge.findViewById(R.id.bt_logout_dailog_exit).performClick();
        Intent pay = shadowOf(form).getNextStartedActivity();
        assertEquals(BePayActivity.class.getName(), pay.getComponent().getClassName());
        // The recharge screen opens for gold beans as buy_type 0 and receives the current balance,
        // 5.0, as GD.
        assertEquals(0, pay.getIntExtra("buy_type", -1));
        assertEquals(5.0, pay.getDoubleExtra("GD", 0), 0.0);
    }

    @Test
    public void theTotalIsRoundedFromTheTypedDigits() {
        Intent room = new Intent().putExtra("jd", 5.0).putExtra("roomId", "88").putExtra("userId", "9")
                .putExtra("starId", "42").putExtra("token", "t");
        EditRedEnvelopeActivity form = Robolectric.buildActivity(EditRedEnvelopeActivity.class, room)
                .setup().get();
        // 1.15 is held as 1.1499… in binary; the beans sent are what the user typed, to one place
        ((EditText) form.findViewById(R.id.et_total_pay)).setText("1.15");
        // Rounding half up at one place from the typed digits turns 1.15 into 1.2, whereas
        // rounding the double would give 1.1.
        assertEquals("1.2", ((TextView) form.findViewById(R.id.tv_all)).getText().toString());
    }
}
