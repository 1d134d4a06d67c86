package com.dalvotix.client.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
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
 * Issue 21, job social 3: a dynamic of the 动态 tab's feed opens its detail (DynamicDetailActivity),
 * which shows the dynamic and, as nobody has commented on it yet (comments/list), its error row
 * (CommentAdapter's ErrVH on item_err, through ErrViewUtil) asking for a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailActivityTest {

    @AfterClass
    public static void stopServer() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    private static DynamicFragment feed(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DynamicFragment) {
                return (DynamicFragment) fragment;
            }
            if (fragment.isAdded()) {
                DynamicFragment inner = feed(fragment.getChildFragmentManager());
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    private static TextView textStarting(View view, String start) {
        if (view instanceof TextView && view.isShown() && String.valueOf(((TextView) view).getText()).startsWith(start)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textStarting(((ViewGroup) view).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aDynamicWithNoCommentsShowsItsErrorRow() throws Exception {
        ServerSession.signIn("13800000003");
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("splash_key", true)).setup().get();
        Screens.idle();
        ((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(MainActivity.dynamicIndex).performClick();
        Screens.until(() -> feed(main.getSupportFragmentManager()) != null
                && feed(main.getSupportFragmentManager()).getView() != null
                && feed(main.getSupportFragmentManager()).getView().findViewById(R.id.all_fcous) != null
                && Screens.shows(feed(main.getSupportFragmentManager()).getView(), "Lin Yue"));
        View feed = feed(main.getSupportFragmentManager()).getView();
        feed.findViewById(R.id.all_fcous).performClick();
        Screens.until(() -> Screens.texts(feed).stream().anyMatch(text -> text.startsWith("New chords for an old song")));

        TextView row = textStarting(feed, "New chords for an old song");
        assertNotNull(Screens.texts(feed).toString(), row);
        row.performClick();
        Screens.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity detail = Screens.follow(main);
        assertEquals(DynamicDetailActivity.class, detail.getClass());
        View root = detail.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "说点什么吧"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "说点什么吧"));
        // the dynamic's own row above them: its author and its text
        assertTrue(Screens.shows(root, "Lin Yue"));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).stream().anyMatch(text -> text.startsWith("New chords for an old song")));
    }
}
