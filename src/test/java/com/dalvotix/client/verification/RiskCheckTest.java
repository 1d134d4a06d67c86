/*
 * Drives one signed-in user from the main screen's own page to a visitor page, sends one text
 * until the slider dialog appears, closes it, and reopens the page to count that text. board opens
 * VisitorActivity and turns its pager to index 4. send fills the comment bar, taps its send child,
 * then idles so the request runs before the next check.
 */
package com.dalvotix.client.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.myhome.visitor.MyHomeFragment;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.zaltatro.common.dfid.VerificationDialog;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * The risk-control check. The server holds back the third identical guest-book
 * message within a minute (header SSA-CODE); the app's request queue carries the
 * VerificationInterceptor, which hands the check to the main screen: its slider dialog shows, and
 * closing it unpassed keeps the message off the server.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskCheckTest {

    /**
     * Runs once after all tests: clears the application's sign-in flag and stops the shared
     * server.
     */
    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void aFloodedMessageAsksForTheSliderCheckAndStaysUnpostedWhenItIsClosed() throws Exception {
        ServerSession.signIn("13800000001");
        MyApplication.getInstance().yesProtocol();
        MainActivity main = Screens.open(MainActivity.class, new Intent());
        MyHomeFragment me = new MyHomeFragment();
        // commitNow attaches the fragment at once, so getView() in the wait below is not null.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        Screens.until(() -> Screens.shows(me.getView(), "Lin Yue"));
        me.getView().findViewById(R.id.clickLogin).performClick();
        Intent toPage = null;
        // Keeps the last started intent aimed at VisitorActivity; others are skipped, and toPage
        // stays null if none matches.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity()) {
            toPage = VisitorActivity.class.getName().equals(next.getComponent().getClassName()) ? next : toPage;
        }
        VisitorActivity page = board(toPage);
        // At most three sends, ending once the latest dialog is a VerificationDialog; the third
        // identical message is the one the server holds back.
        for (int i = 0; i < 3 && !(ShadowDialog.getLatestDialog() instanceof VerificationDialog); i++) {
            send(page, "same words again");
            Screens.until(() -> ShadowDialog.getLatestDialog() instanceof VerificationDialog);
        }
        Dialog slider = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(slider), slider instanceof VerificationDialog && slider.isShowing());
        slider.dismiss();
        Screens.idle();

        // the page opened again lists the two messages the server took, not the third
        ViewGroup list = board(toPage).findViewById(R.id.id_stickynavlayout_viewpager);
        // A new page is opened from the same intent; exactly 2 matching texts means the first two
        // sends were kept and the third was not.
        Screens.until(() -> Screens.texts(list).stream().filter("same words again"::equals).count() == 2);
        assertEquals(2, Screens.texts(list).stream().filter("same words again"::equals).count());
    }

    /**
     * Waits for the pager's adapter to be set before turning to index 4 without animation.
     */
    private static VisitorActivity board(Intent intent) throws InterruptedException {
        VisitorActivity page = Screens.open(VisitorActivity.class, intent);
        ViewPager pager = page.findViewById(R.id.id_stickynavlayout_viewpager);
        Screens.until(() -> pager.getAdapter() != null);
        pager.setCurrentItem(4, false);
        Screens.idle();
        return page;
    }

    /** Types the text into the comment bar and taps its own send button. */
    private static void send(VisitorActivity page, String text) {
        ViewGroup bar = page.findViewById(R.id.comments_view);
        ((EditText) bar.findViewById(R.id.mEditText)).setText(text);
        // Only direct children of the bar are checked for the send id; if none matches, nothing is
        // sent.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getId() == R.id.send) {
                bar.getChildAt(i).performClick();
            }
        }
        Screens.idle();
    }
}
