package com.dalvotix.client.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ApiServer;

/**
 * 金豆 exchanged for 豆豆 (wealth/change), on the screen the wealth centre's "get
 * 豆豆" button opens with the balance it shows (20 金豆 in the wallet).
 */
@RunWith(RobolectricTestRunner.class)
public class GetDDActivityTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void anExchangeWithinTheGoldClosesTheScreenAndTheGoldSpentIsGone() throws Exception {
        ServerSession.signIn("13800000001");
        assertTrue(exchange("3").isFinishing());

        // the balance the screen was opened with (20) no longer holds: 17 are left
        GetDDActivity again = exchange("20");
        Screens.until(() -> Screens.toasted("金豆余额不足"));
        assertTrue(Screens.toasted("金豆余额不足"));
        assertFalse(again.isFinishing());
    }

    /**
     * Opened with no balance, the screen asks the server for it (shown as 未知 meanwhile); a number
     * typed before the answer stays and is exchanged.
     */
    @Test
    public void aNumberTypedWhileTheBalanceLoadsStaysAndIsExchanged() throws Exception {
        ServerSession.signIn("13800000001");
        ActivityController<GetDDActivity> screen = Robolectric.buildActivity(GetDDActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GetDDActivity.class)).create();
        GetDDActivity page = screen.get();
        EditText number = (EditText) Screens.view(page, "et_getdd_num");
        number.setText("2");
        screen.start().resume().visible();
        Screens.idle();
        assertEquals("2", number.getText().toString());
        assertEquals("2000颗豆豆", ((TextView) Screens.view(page, "tv_getdd_dd")).getText().toString());
        Screens.view(page, "bt_getdd_submit").performClick();
        Screens.until(page::isFinishing);
        assertTrue(page.isFinishing());
    }

    /** A number above a balance of 12.5 is cut to 12, and the total shows what 12 gives. */
    @Test
    public void aNumberAboveAFractionalBalanceShowsTheTotalOfTheNumberKept() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetDDActivity.class).putExtra("GD", 12.5);
        GetDDActivity page = Screens.open(GetDDActivity.class, intent);
        EditText number = (EditText) Screens.view(page, "et_getdd_num");
        number.setText("20");
        assertEquals("12", number.getText().toString());
        assertEquals("12000颗豆豆", ((TextView) Screens.view(page, "tv_getdd_dd")).getText().toString());
    }

    /** Opens the screen with the 20 金豆 the wealth centre shows, enters the number and submits. */
    private static GetDDActivity exchange(String gold) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetDDActivity.class).putExtra("GD", 20.0);
        GetDDActivity page = Screens.open(GetDDActivity.class, intent);
        ((EditText) Screens.view(page, "et_getdd_num")).setText(gold);
        Screens.view(page, "bt_getdd_submit").performClick();
        Screens.until(() -> page.isFinishing() || Screens.toasted("金豆余额不足"));
        return page;
    }
}
