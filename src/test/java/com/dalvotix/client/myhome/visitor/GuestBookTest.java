package com.dalvotix.client.myhome.visitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** A message left on the guest book (tab 留言板) of my own page, opened from the "我" page's header; listed again with its time. */
@RunWith(RobolectricTestRunner.class)
public class GuestBookTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void aMessageSentFromTheCommentBarIsPostedAndListed() throws Exception {
        ServerSession.signIn("13800000001");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyHomeFragment()).commitNow();
        Screens.until(() -> Screens.shows(host.getWindow().getDecorView(), "Lin Yue"));
        Screens.view(host, "clickLogin").performClick();
        Intent toPage = shadowOf(host).getNextStartedActivity();
        VisitorActivity page = board(toPage);

        leave(page, "hello from my board");
        assertTrue(Screens.shows(page.getWindow().getDecorView(), "hello from my board"));

        // the page opened again lists it from the server, with its time as a time
        View again = board(toPage).getWindow().getDecorView();
        Screens.until(() -> Screens.shows(again, "hello from my board"));
        assertTrue(Screens.shows(again, "hello from my board"));
        String time = ((TextView) Screens.inRow(again, "hello from my board", R.id.time)).getText().toString();
        assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
    }

    /** Sends the message from the page's comment bar: its own input and send button (the emoticon pages it holds have views of their own). */
    public static void leave(VisitorActivity page, String text) {
        ViewGroup bar = page.findViewById(R.id.comments_view);
        ((EditText) bar.findViewById(R.id.mEditText)).setText(text);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getId() == R.id.send) {
                bar.getChildAt(i).performClick();
            }
        }
    }

    /** The page the intent opens, on its guest-book tab. */
    public static VisitorActivity board(Intent intent) throws InterruptedException {
        VisitorActivity page = Screens.open(VisitorActivity.class, intent);
        ViewPager pager = page.findViewById(R.id.id_stickynavlayout_viewpager);
        Screens.until(() -> pager.getAdapter() != null);
        pager.setCurrentItem(4, false);
        Screens.idle();
        return page;
    }
}
