/*
 * Opens MusicianActivity signed in, polls until the hot tab's list shows a row for "Zhou Ming",
 * then checks the row's newest song, follows the musician from the row and opens the row's page.
 * row finds a list row by its text, laying out the list first, and following asks the server
 * through UserApi whether the follow took effect. The follow button's label changes before the
 * server answers, so the test checks both the label and the server. signOut runs after each test
 * and the server stops once after the class.
 */
package com.dalvotix.client.musician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * The musicians screen (tabs 热门/新入驻/在线). The 热门 tab lists the users with
 * songs of their own, each with their newest song; 关注 follows the musician; a row opens their page.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicianActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @After
    public void signOut() {
        // Logs out after each test so that the next one starts signed out.
        MyApplication.getInstance().logout();
    }

    @Test
    public void hotMusiciansAreListedAndOneIsFollowedFromTheList() throws Exception {
        ServerSession.signIn("13800000003");
        MusicianActivity screen = Screens.open(MusicianActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicianActivity.class));
        View root = screen.getWindow().getDecorView();
        Screens.until(() -> row(root, "Zhou Ming") != null);
        assertTrue(Screens.texts(row(root, "Zhou Ming")).toString(), Screens.texts(row(root, "Zhou Ming")).contains("最新作品: Paper Lanterns"));
        assertTrue(row(root, "Lin Yue") != null);

        TextView follow = (TextView) row(root, "Zhou Ming").findViewById(R.id.tv_musician_name_follow);
        assertEquals("关注", String.valueOf(follow.getText()));
        row(root, "Zhou Ming").findViewById(R.id.layout_follow).performClick();
        // The label changes on the click itself, before the server has answered.
        assertEquals("已关注", String.valueOf(follow.getText()));
        String sign = UserApi.getLoginSign(RuntimeEnvironment.getApplication());
        // Polls the server until the follow is recorded, since the request runs asynchronously.
        Screens.until(() -> following(sign));
        assertTrue(following(sign));

        ListView list = (ListView) row(root, "Zhou Ming").getParent();
        // The adapter position is the row's index among the list's children plus the first visible
        // position, e.g. child 0 with first visible 0 gives position 0.
        list.performItemClick(row(root, "Zhou Ming"), list.indexOfChild(row(root, "Zhou Ming")) + list.getFirstVisiblePosition(), 0);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(VisitorActivity.class.getName(), page.getComponent().getClassName());
        // The started page gets the musician's user id, 1002 for "Zhou Ming".
        assertEquals(1002, page.getIntExtra("com.dalvotix.client.userId", 0));
    }

    /** Whether the server has the signed-in user following Zhou Ming (1002), asked as the app asks it. */
    private static boolean following(String sign) {
        try {
            return new UserApi().checkFollow(1002, sign) > 0;
        } catch (Exception e) {
            // Any failure counts as not following, so the polling keeps going instead of ending
            // the test.
            return false;
        }
    }

    /** The list row (a child of the tab's list) that shows the text. */
    private static View row(View root, String text) {
        // Only direct children of a ListView are tried as rows; if none shows the text, that list
        // gives null and its rows are not searched further.
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            // the placeholder layouts give the tab's list no height: lay out its rows
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Screens.texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        } else if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
