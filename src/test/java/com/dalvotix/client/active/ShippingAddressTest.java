/*
 * Signs in, opens the address list and follows the screen it starts for a result into the edit
 * screen. It presses save on an empty form, then on one with no phone number, and checks the toast
 * each time; a complete form finishes the editor with RESULT_OK. It then drives AddressListTask
 * directly with a recording callback: a load must return the one saved address, the next call
 * removes it, and a second load reports no data. One ApiServer serves the whole class.
 */
package com.dalvotix.client.active;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.Address;
import com.dalvotix.client.active.logic.AddressListTask;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.template.list.ListLogic;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import server.ApiServer;

/**
 * Manage my shipping addresses. From the address list the user adds an address on
 * the edit screen (which refuses an incomplete form); the list's logic then loads it from the
 * server, deletes it, and the next load finds none.
 */
@RunWith(RobolectricTestRunner.class)
public class ShippingAddressTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /**
     * Keeps only the latest reply body; an error response is dropped and leaves json unchanged.
     */
    private static class Answer implements JsonResponseListener {
        JSONObject json;

        @Override
        public void onResponseJson(JSONObject json, int reqCode) {
            this.json = json;
        }

        @Override
        public void onErrorResponse(VolleyError error, int reqCode) {
        }
    }

    /** Collects what the address list's logic reports, as ChoiceAddressActivity receives it. */
    private static class ListCallback implements BaseLogic.LogicCallback {
        /**
         * Every callback code is kept in arrival order, so a wait can check that a given code
         * arrived even if others came after it; last holds only the most recent result.
         */
        final List<Integer> whats = new ArrayList<>();
        LogicResult last;

        @Override
        public void onLogicCallback(LogicResult result, int what) {
            whats.add(what);
            last = result;
        }
    }

    @Test
    public void anAddressIsAddedListedAndDeleted() throws Exception {
        ServerSession.signIn("13800000003");
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before the add button is clicked.
        final ChoiceAddressActivity choice = Robolectric.buildActivity(ChoiceAddressActivity.class,
                new Intent()).setup().get();

        choice.findViewById(R.id.add_address).performClick();
        // The list starts the editor for a result, so the intent comes from the for-result record;
        // building the editor from that same intent keeps its extras.
        Intent add = shadowOf(choice).getNextStartedActivityForResult().intent;
        assertEquals(AddOrEditAddressAcitvity.class.getName(), add.getComponent().getClassName());
        final AddOrEditAddressAcitvity edit = Robolectric.buildActivity(AddOrEditAddressAcitvity.class, add)
                .setup().get();
        // On an empty form the first failed check is the name, so the name prompt is the toast
        // shown.
        edit.findViewById(R.id.save_address).performClick();
        assertEquals("请输入收件人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_name)).setText("Li");
        // what the province/city picker writes
        ((TextView) edit.findViewById(R.id.et_provice)).setText("浙江  杭州");
        ((EditText) edit.findViewById(R.id.et_address)).setText("No.1 Rd");
        // Name, location and street now pass, and the phone, still empty, is the next check to
        // fail.
        edit.findViewById(R.id.save_address).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_phone)).setText("13800000000");
        edit.findViewById(R.id.save_address).performClick();
        // Saving goes through the server, so the editor finishes only after the reply arrives.
        Screens.until(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // the address list's own logic, loading and deleting as the list screen does
        final ListCallback list = new ListCallback();
        AddressListTask task = new AddressListTask("test", list);
        task.load();
        // The wait is for LOAD_SUCCESS anywhere in the recorded codes, not for the last code only.
        Screens.until(() -> list.whats.contains(ListLogic.LOAD_SUCCESS));
        List<?> addresses = (List<?>) list.last.getReturnObject();
        assertEquals(1, addresses.size());
        Address saved = (Address) addresses.get(0);
        assertEquals("Li", saved.getConsignee());
        // The location is stored exactly as the picker writes it, with both spaces.
        assertEquals("浙江  杭州", saved.getLocation());
        assertEquals("13800000000", saved.getMobile());

        // Here this call is the removal step: it reports code 1, and the next load finds no
        // addresses.
        task.loadAddressDetail(saved.getID());
        Screens.until(() -> list.whats.contains(1));
        task.load();
        // An empty list is reported as LOAD_NO_DATA, not as LOAD_SUCCESS with an empty list.
        Screens.until(() -> list.whats.contains(ListLogic.LOAD_NO_DATA));
    }
}
