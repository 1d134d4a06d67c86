/*
 * Makes up a missed sign-in day from the home page's sign-in calendar. User 13800000002 is signed
 * in against the local ApiServer, and MyHomeFragment is hosted in a bare FragmentActivity. Tapping
 * signinLayout opens the calendar, and the test counts the days marked 已签. It then goes through 补签
 * to PaidSignDialog, confirms, and expects a 补签成功 toast and a higher count on the same calendar
 * dialog.
 */
package com.dalvotix.client.myhome.visitor;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.calendar.PaidSignDialog;
import com.dalvotix.client.myhome.calendar.SignCalendarDialog;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** A missed day made up from the "我" page's sign-in calendar, paid in 豆豆 the wallet holds (Sign/ReSign). */
@RunWith(RobolectricTestRunner.class)
public class MakeUpSignInTest {

    @AfterClass
    public static void signOut() {
        // Resetting the login flag and stopping the server keeps later test classes from starting
        // signed in or reaching this server.
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void aMissedDayPaidInBeansIsSigned() throws Exception {
        ServerSession.signIn("13800000002");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyHomeFragment()).commitNow();
        // The user's name showing means the header has loaded, so its signinLayout is ready to be
        // tapped.
        Screens.until(() -> Screens.shows(host.getWindow().getDecorView(), "Zhou Ming"));
        Screens.view(host, "signinLayout").performClick();
        // The wait also requires 今日已签, so the sign-in made by opening the calendar is already on
        // screen when the baseline is counted. The increase checked at the end then comes from the
        // make-up alone.
        Screens.until(() -> ShadowDialog.getLatestDialog() instanceof SignCalendarDialog
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("今日已签"));
        Dialog calendar = ShadowDialog.getLatestDialog();
        // The count uses exact equality, so the 今日已签 label is not counted as a signed day.
        long before = Screens.texts(calendar.getWindow().getDecorView()).stream().filter("已签"::equals).count();

        Screens.clickText(calendar.getWindow().getDecorView(), "补签");
        Screens.until(() -> ShadowDialog.getLatestDialog() instanceof PaidSignDialog);
        Dialog paid = ShadowDialog.getLatestDialog();
        // The button id is resolved by name at run time; bt_logout_dailog_exit is the button that
        // goes ahead with the paid make-up.
        paid.findViewById(paid.getContext().getResources()
                .getIdentifier("bt_logout_dailog_exit", "id", paid.getContext().getPackageName())).performClick();
        Screens.until(() -> Screens.toasted("补签成功"));
        assertTrue(Screens.toasted("补签成功"));
        // The calendar dialog read here is the one opened at the start, so the test requires it to
        // refresh its marks in place.
        assertTrue(Screens.texts(calendar.getWindow().getDecorView()).stream().filter("已签"::equals).count() > before);
    }
}
