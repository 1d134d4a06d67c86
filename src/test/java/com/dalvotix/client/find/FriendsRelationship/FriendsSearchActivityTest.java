package com.dalvotix.client.find.FriendsRelationship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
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
 * 搜索好友 (FriendsSearchActivity). A blank keyword is refused; a keyword lists
 * the users whose nickname holds it (go/searchmusician), and 关注 on a row follows that user on
 * the server, so the next search shows them as followed.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsSearchActivityTest {

    @After
    public void signOut() {
        MyApplication.getInstance().logout();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    private static void search(FriendsSearchActivity screen, String keyword) {
        ((EditText) screen.findViewById(R.id.et_search)).setText(keyword);
        screen.findViewById(R.id.tv_search).performClick();
        Screens.idle();
    }

    @Test
    public void searchListsMatchingPeopleAndFollowsOne() throws Exception {
        ServerSession.signIn("13800000002");
        final FriendsSearchActivity screen = Screens.open(FriendsSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendsSearchActivity.class));
        final View root = screen.getWindow().getDecorView();
        assertTrue(Screens.texts(root).contains("搜索好友"));

        search(screen, "  ");
        assertTrue(Screens.toasted("搜索关键字不能为空"));

        search(screen, "lin");
        Screens.until(() -> Screens.texts(root).contains("Lin Yue"));
        assertTrue(Screens.texts(root).contains("Lin Yue"));
        assertTrue(!Screens.texts(root).contains("Chen Xi"));

        Screens.clickText(root, "+关注");
        Screens.until(() -> server.LiveRoutes.of(ApiServer.start().getStore()).follows(1002, 1001));
        // the server now has the follow: a new search shows Lin Yue as followed
        search(screen, "lin y");
        Screens.until(() -> Screens.texts(root).contains("已关注"));
        assertEquals(1, java.util.Collections.frequency(Screens.texts(root), "已关注"));
        assertTrue(server.LiveRoutes.of(ApiServer.start().getStore()).follows(1002, 1001));
    }
}
