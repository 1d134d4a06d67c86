/*
 * Signs in a user with no saved address and asks FundOrderHandler for the address list, expecting
 * code 2. It saves one address through CrowdfundingApi, asks again and expects code 1 with that
 * address in the result. It then submits a FundPayment for that address and expects code 4 with no
 * order and a non-empty message. Page records every callback, and await counts them across the
 * whole test.
 */
package com.dalvotix.client.active.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.dalvotix.client.active.entity.Address;
import com.dalvotix.client.active.entity.FundPayment;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/**
 * Join a crowdfunding with an address and pay, through FundOrderHandler, the
 * checkout logic that orders through MyHomeRepository: the delivery addresses come back as 1 (an
 * empty list as 2), and an Alipay order the billing stand-in does not grant comes back as a failed
 * order (4) with the server's reason, never as an order to pay (3).
 */
@RunWith(RobolectricTestRunner.class)
public class FundOrderHandlerTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** What the checkout page receives. */
    private static class Page implements BaseLogic.LogicCallback {
        final List<Integer> whats = new ArrayList<>();
        LogicResult last;

        @Override
        public void onLogicCallback(LogicResult result, int what) {
            whats.add(what);
            last = result;
        }

        /**
         * Waits for at least count callbacks, then requires exactly count, so an extra callback
         * fails the test; the message lists the codes received.
         */
        void await(int count) throws InterruptedException {
            Screens.until(() -> whats.size() >= count);
            assertEquals(String.valueOf(whats), count, whats.size());
        }
    }

    @Test
    public void addressesAreListedAndAnUngrantedOrderFails() throws Exception {
        ServerSession.signIn("13800000001");
        Page page = new Page();
        FundOrderHandler checkout = new FundOrderHandler("test", page);
        checkout.requestAddressList();
        page.await(1);
        // Code 2 is the empty list: this user has no address yet.
        assertEquals(Integer.valueOf(2), page.whats.get(0));

        Address address = new Address();
        address.setConsignee("Lin");
        address.setLocation("浙江  杭州");
        address.setStreetAddress("No.2 Rd");
        address.setMobile("13800000001");
        // A one-element array lets the anonymous listener store the reply, because a local
        // captured by the listener and the lambda must be effectively final.
        final JSONObject[] saved = new JSONObject[1];
        CrowdfundingApi.getInstance().saveAddress(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                saved[0] = json;
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
            }
        }, 1, address, "test");
        Screens.until(() -> saved[0] != null);
        // On failure the message shows the raw reply JSON.
        assertTrue(String.valueOf(saved[0]), saved[0].optBoolean("success"));

        checkout.requestAddressList();
        page.await(2);
        // Index 1, because whats keeps the codes of both address requests.
        assertEquals(Integer.valueOf(1), page.whats.get(1));
        List<?> addresses = (List<?>) page.last.getReturnObject();
        assertEquals(1, addresses.size());
        assertEquals("Lin", ((Address) addresses.get(0)).getConsignee());
        assertEquals("No.2 Rd", ((Address) addresses.get(0)).getStreetAddress());

        FundPayment pay = new FundPayment();
        pay.setItemId(9);
        pay.setItemName("CD");
        pay.setPrice("9.90");
        pay.setNumber("3");
        // The address ID comes from the server's list, so the order refers to the address just
        // saved.
        pay.setAddressId(((Address) addresses.get(0)).getID());
        checkout.submitPayment(RuntimeEnvironment.getApplication(), pay);
        page.await(3);
        assertEquals(Integer.valueOf(4), page.whats.get(2));
        // no order to pay, and the reason to show
        assertEquals(null, page.last.getStr1());
        assertTrue(page.last.getMessage().length() > 0);
    }
}
