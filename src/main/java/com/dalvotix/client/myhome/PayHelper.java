package com.dalvotix.client.myhome;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a recharge from the old recharge screen. The order is made and paid on the payment
 * screen, which keeps its sign-in, minor-protection and real-name checks in force.
 */
public class PayHelper {

    /** Opens the payment screen for amount of the currency buyType (0 gold beans, 3 song beans). */
    public void alipay(Activity activity, int buyType, int amount) {
        Intent intent = new Intent(activity, ChoicePaymentActivity.class);
        intent.putExtra("payNum", amount);
        intent.putExtra("buy_type", buyType);
        activity.startActivity(intent);
    }
}
