/*
 * Runs the app's main screen under Robolectric against ApiServer to check the 动态 tab's follow feed
 * for a signed-in user who follows nobody. The test signs in, accepts the protocol and launches
 * MainActivity as if from the splash screen. It then switches to the tab and polls until the feed
 * fragment shows a suggested user. Tapping the follow-all button must raise the success toast and
 * list the followed users' dynamics. The server is stopped once, after the class's last test.
 */
package com.dalvotix.client.interaction;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.RadioGroup;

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
 * The 动态 tab's 关注 page (DynamicFragment) of a user who follows nobody has no
 * dynamics (message/dynamic) and shows a card of people to follow (FriendsChain/NewUserRcm);
 * 全部关注 follows them all (FriendsChain/MutiAttent) and the feed then lists their dynamics.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicFragmentTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /**
     * Depth-first search of the fragment tree: returns the first DynamicFragment at this level or
     * under an added fragment's child manager, or null while the tab's pages are not attached yet.
     */
    private static DynamicFragment feed(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DynamicFragment) {
                return (DynamicFragment) fragment;
            }
            // Only fragments that are added are descended into; others are skipped without looking
            // at their children.
            if (fragment.isAdded()) {
                DynamicFragment inner = feed(fragment.getChildFragmentManager());
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    @Test
    public void withNobodyFollowedTheCardFollowsEveryoneAndTheirDynamicsAppear() throws Exception {
        ServerSession.signIn("13800000003");
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        Intent fromSplash = new Intent(app, MainActivity.class).putExtra("splash_key", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromSplash).setup().get();
        Screens.idle();
        ((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(MainActivity.dynamicIndex).performClick();
        // Each condition guards the next from a null dereference: fragment, its view, the
        // follow-all button, then the suggested user "Lin Yue", since the feed loads
        // asynchronously.
        Screens.until(() -> feed(main.getSupportFragmentManager()) != null
                && feed(main.getSupportFragmentManager()).getView() != null
                && feed(main.getSupportFragmentManager()).getView().findViewById(R.id.all_fcous) != null
                && Screens.shows(feed(main.getSupportFragmentManager()).getView(), "Lin Yue"));
        DynamicFragment feed = feed(main.getSupportFragmentManager());
        assertTrue(Screens.shows(feed.getView(), "Zhou Ming"));

        feed.getView().findViewById(R.id.all_fcous).performClick();
        // Waits for the success toast and a dynamic of a now-followed user together; the asserts
        // below recheck each, passing the collected texts as the failure message.
        Screens.until(() -> Screens.toasted("全部关注成功")
                && Screens.texts(feed.getView()).stream().anyMatch(text -> text.startsWith("Friday cover is up")));
        assertTrue(Screens.toasted("全部关注成功"));
        assertTrue(Screens.texts(feed.getView()).toString(),
                Screens.texts(feed.getView()).stream().anyMatch(text -> text.startsWith("Friday cover is up")));
        assertTrue(Screens.texts(feed.getView()).stream().anyMatch(text -> text.startsWith("New chords for an old song")));
    }
}
