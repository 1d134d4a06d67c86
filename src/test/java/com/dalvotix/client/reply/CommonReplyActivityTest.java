package com.dalvotix.client.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.interaction.DynamicPlazaFragment;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * Job social 12: a comment on a dynamic with three replies folds them under "共3条回复>" in the
 * dynamic's detail, which opens the comment's reply thread (CommonReplyActivity) with its replies.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonReplyActivityTest {

    @AfterClass
    public static void stopServer() {
        MyApplication.getInstance().logout();
        ApiServer.stop();
    }

    private static DynamicPlazaFragment hot(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DynamicPlazaFragment && fragment.getArguments().getInt("type") == 2) {
                return (DynamicPlazaFragment) fragment;
            }
            if (fragment.isAdded()) {
                DynamicPlazaFragment inner = hot(fragment.getChildFragmentManager());
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** The text shown that starts with the part (a dynamic's text ends with its topic marks), row by row down a list, or null. */
    private static String shown(View root, String part) {
        RecyclerView list = root instanceof RecyclerView ? (RecyclerView) root : null;
        int rows = list == null || list.getAdapter() == null ? 1 : list.getAdapter().getItemCount();
        for (int position = 0; position < rows; position++) {
            if (list != null) {
                list.scrollToPosition(position);
            }
            for (String text : Screens.texts(root)) {
                if (text.startsWith(part)) {
                    return text;
                }
            }
        }
        return null;
    }

    /** Signed in with the phone, the 动态 tab's square opens the dynamic "Friday cover is up". */
    private static Activity openDynamic(String phone) throws Exception {
        ServerSession.signIn(phone);
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("splash_key", true)).setup().get();
        Screens.idle();
        ((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(MainActivity.dynamicIndex).performClick();
        Screens.until(() -> hot(main.getSupportFragmentManager()) != null && hot(main.getSupportFragmentManager()).getView() != null
                && shown(hot(main.getSupportFragmentManager()).getScrollableView(), "Friday cover is up") != null);
        RecyclerView square = (RecyclerView) hot(main.getSupportFragmentManager()).getScrollableView();
        Screens.clickText(square, shown(square, "Friday cover is up"));
        return Screens.follow(main);
    }

    /** The view of this id that answers a tap (a row of the list holds a view of the send button's id). */
    private static View withClick(View view, int id) {
        if (view.getId() == id && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withClick(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sends the text from the detail's comment bar and waits until the page shows what it became. */
    private static void send(Activity detail, String text, String shown) throws Exception {
        ((EditText) detail.findViewById(R.id.mEditText)).setText(text);
        View root = detail.getWindow().getDecorView();
        withClick(root, R.id.send).performClick();
        Screens.until(() -> Screens.shows(root, shown));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, shown));
    }

    @Test
    public void threeRepliesFoldUnderACountThatOpensTheThread() throws Exception {
        Activity detail = openDynamic("13800000003");
        View root = detail.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "说点什么吧"));
        send(detail, "which chords?", "which chords?");
        MyApplication.getInstance().logout();

        Activity other = openDynamic("13800000001");
        View page = other.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(page, "which chords?"));
        // a tap on the comment answers it; two replies show under it, the third folds them under their count
        Screens.clickText(page, "which chords?");
        send(other, "C and G", "Lin Yue 回复 Chen Xi：C and G");
        Screens.clickText(page, "which chords?");
        send(other, "then A minor", "Lin Yue 回复 Chen Xi：then A minor");
        Screens.clickText(page, "which chords?");
        send(other, "and F", "共3条回复>");
        Screens.clickText(page, "共3条回复>");
        Activity thread = Screens.follow(other);
        assertEquals(CommonReplyActivity.class, thread.getClass());
        View replies = thread.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(replies, "and F"));
        // the comment, its count, and each reply in a row of its own
        assertTrue(Screens.texts(replies).toString(), Screens.shows(replies, "回复(3)"));
        assertTrue(Screens.shows(replies, "which chords?"));
        for (String reply : new String[]{"C and G", "then A minor", "and F"}) {
            assertTrue(reply, Screens.shows(replies, reply));
        }
    }
}
