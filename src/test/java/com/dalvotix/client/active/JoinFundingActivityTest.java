package com.dalvotix.client.active;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.Address;
import com.dalvotix.client.active.entity.FundPayment;
import com.dalvotix.client.active.logic.FundingApi;
import com.dalvotix.client.util.GsonUtil;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.json.JsonResponseListener2;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import server.ApiServer;

/**
 * Join a crowdfunding and pay. The checkout shows price × count, refuses to pay
 * without an address or a pay method, takes the address the address list returns, and when the
 * (unpaid) Alipay order cannot be made opens the failure page with the exact total.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinFundingActivityTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /**
     * Implements both listener types so it can be passed to FundingApi. Errors are dropped, so a
     * failed save shows up as Screens.until waiting on a null json.
     */
    private static class Answer implements JsonResponseListener, JsonResponseListener2 {
        JSONObject json;

        @Override
        public void onResponseJson(JSONObject json, int reqCode) {
            this.json = json;
        }

        @Override
        public void onErrorResponse(VolleyError error, int reqCode) {
        }
    }

    /**
     * Reads a TextView's text for the total, name and address checks.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void checkoutNeedsAnAddressAndAMethodAndReportsTheTotalWhenTheOrderFails() throws Exception {
        ServerSession.signIn("13800000003");
        FundPayment payment = new FundPayment();
        payment.setItemName("CD");
        payment.setPrice("9.90");
        payment.setNumber("3");
        final JoinFundingActivity checkout = Robolectric.buildActivity(JoinFundingActivity.class,
                new Intent().putExtra("pay", payment)).setup().get();
        // 9.90 × 3 = 29.70, shown with the yuan sign.
        assertEquals("¥29.70", text(checkout, R.id.payment));
        // the user has no address yet
        Screens.until(() -> checkout.findViewById(R.id.no_address).getVisibility() == View.VISIBLE);
        checkout.findViewById(R.id.append_num_btn).performClick();
        // One more item makes the total 9.90 × 4 = 39.60.
        assertEquals("¥39.60", text(checkout, R.id.payment));
        checkout.findViewById(R.id.to_pay).performClick();
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());

        // an address saved on the server, picked in the address list
        Address address = new Address();
        address.setConsignee("Li");
        address.setLocation("浙江  杭州");
        address.setStreetAddress("No.1 Rd");
        address.setMobile("13800000000");
        final Answer saved = new Answer();
        FundingApi.getInstance().saveAddressRequest(saved, 1, address, "test");
        // The saved address is read from this answer's data below, so the test waits for the
        // answer before opening the list.
        Screens.until(() -> saved.json != null);
        checkout.findViewById(R.id.no_address).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(checkout).getNextStartedActivityForResult();
        // The same start is also queued as a plain started activity. Taking it off here leaves
        // that queue free for the failure page awaited below.
        shadowOf(checkout).getNextStartedActivity();
        assertEquals(ChoiceAddressActivity.class.getName(), pick.intent.getComponent().getClassName());
        Address picked = GsonUtil.getInstall().fromJson(saved.json.getJSONObject("data").toString(), Address.class);
        // Acts as the address list returning: RESULT_OK with the saved address, parsed from the
        // server's data, as the "address" extra.
        shadowOf(checkout).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("address", picked));
        assertEquals("Li", text(checkout, R.id.name));
        // The address line is the location followed directly by the street, with no separator
        // added.
        assertEquals("浙江  杭州No.1 Rd", text(checkout, R.id.address));

        checkout.findViewById(R.id.to_pay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // Choosing Alipay clears the last check, so this tap on pay requests the order, and the
        // failure page opens when the order cannot be made.
        checkout.findViewById(R.id.zhifu_pay_type).performClick();
        checkout.findViewById(R.id.to_pay).performClick();
        Screens.until(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        Intent failed = shadowOf(checkout).getNextStartedActivity();
        assertEquals(PayFailActivity.class.getName(), failed.getComponent().getClassName());
        // The total sent to the failure page is the four-item 39.60, without the yuan sign.
        assertEquals("39.60", failed.getStringExtra("totalPay"));
    }
}
