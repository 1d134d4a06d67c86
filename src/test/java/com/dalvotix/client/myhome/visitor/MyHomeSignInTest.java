/*
 * Covers the daily sign-in from MyHomeFragment's header and a make-up the wallet cannot pay for.
 * User 13800000001 is signed in; tapping signinLayout should toast 签到成功 and open
 * SignCalendarDialog showing 今日已签 and a one-day streak. 补签 then leads through a chain of dialogs:
 * PaidSignDialog asks 10 豆豆, confirming shows SignTipDialog with 剩余:0豆豆, and confirming that
 * starts TrsasureActivity. Each step goes through latest, to wait for its dialog, and tap, to
 * press its button.
 */
package com.dalvotix.client.myhome.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.TrsasureActivity;
import com.dalvotix.client.myhome.calendar.PaidSignDialog;
import com.dalvotix.client.myhome.calendar.SignCalendarDialog;
import com.dalvotix.client.myhome.calendar.SignTipDialog;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.ApiServer;

/**
 * Daily sign-in from the "我" page's header (MyHomeFragment, MyHomeAdapter), the
 * month calendar (SignCalendarDialog, CalendarAdapter), and a make-up sign-in paid in 豆豆 that the
 * balance does not cover.
 */
@RunWith(RobolectricTestRunner.class)
public class MyHomeSignInTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    /**
     * ShadowDialog keeps only the most recent dialog, so each step waits for its own dialog type.
     * Otherwise it could read the dialog of the previous step. The dialog is then asserted to be
     * both of that type and showing.
     */
    private static Dialog latest(Class<? extends Dialog> type) throws InterruptedException {
        Screens.until(() -> type.isInstance(ShadowDialog.getLatestDialog()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), type.isInstance(dialog) && dialog.isShowing());
        return dialog;
    }

    /**
     * The id is resolved by name in the dialog's package. Screens.idle runs after the click so the
     * dialog's reaction is processed before the next lookup.
     */
    private static void tap(Dialog dialog, String idName) {
        dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(idName, "id", dialog.getContext().getPackageName())).performClick();
        Screens.idle();
    }

    @Test
    public void signingInShowsTheMonthWithTodaySignedAndAMakeUpBeyondMyBeansLeadsToTheWealthCentre() throws Exception {
        ServerSession.signIn("13800000001");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyHomeFragment()).commitNow();
        View root = host.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Lin Yue"));

        Screens.view(host, "signinLayout").performClick();
        Dialog calendar = latest(SignCalendarDialog.class);
        Screens.until(() -> Screens.texts(calendar.getWindow().getDecorView()).contains("今日已签"));
        // The toast is checked after the calendar shows today's mark, so the request that produces
        // both has finished by then.
        assertTrue(Screens.toasted("签到成功"));
        List<String> texts = Screens.texts(calendar.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("今日已签"));
        // startsWith is used because the streak line carries more text after the day count.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("当前连续签到1天")));

        // an earlier unsigned day: no make-up card, 10 豆豆 asked, none in the wallet
        Screens.clickText(calendar.getWindow().getDecorView(), "补签");
        Dialog paid = latest(PaidSignDialog.class);
        assertTrue(Screens.texts(paid.getWindow().getDecorView()).contains("使用10豆豆补签当日?"));
        tap(paid, "bt_logout_dailog_exit");
        Dialog tip = latest(SignTipDialog.class);
        assertTrue(Screens.texts(tip.getWindow().getDecorView()).contains("剩余:0豆豆"));
        tap(tip, "bt_logout_dailog_exit");
        // getNextStartedActivity returns the oldest started intent not yet read. The first intent
        // the host started must therefore be the wealth centre.
        assertEquals(TrsasureActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
