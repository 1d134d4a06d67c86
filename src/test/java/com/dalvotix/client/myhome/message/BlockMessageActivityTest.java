/*
 * Opens the block-message screen once with category 10 and once with category 11, signed in, and
 * checks that each lists only its own messages under its own title. open gives the list a fixed
 * size and lays it out so its rows are built and their texts can be read. showsStart matches by
 * prefix, so a row counts even when more text follows the part that is checked.
 */
package com.dalvotix.client.myhome.message;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.ApiServer;

/** Circle and admin messages, opened with the category the notification rows pass, load on open. */
@RunWith(RobolectricTestRunner.class)
public class BlockMessageActivityTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    /**
     * Returns true at the first shown text beginning with the given text; if no text matches, or
     * none is shown, it falls through to false.
     */
    private static boolean showsStart(View root, String text) {
        for (String shown : Screens.texts(root)) {
            if (shown.startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the screen as the notification rows do; its first page loads on open, with no pull. */
    private static View open(int category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlockMessageActivity.class);
        intent.putExtra("category", category);
        BlockMessageActivity screen = Screens.open(BlockMessageActivity.class, intent);
        View list = Screens.view(screen, "ptr_recycle_parent");
        // Without an exact 320×1200 measure and a layout pass, the list would have no size and
        // would create no rows, so no message text could be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 1200);
        // Returns the whole decor view so that both the title bar and the list's rows are
        // searched.
        return screen.getWindow().getDecorView();
    }

    @Test
    public void eachCategoryListsItsOwnMessagesUnderItsTitle() throws Exception {
        ServerSession.signIn("13800000001");
        // Category 10 is the circle screen; its title and its own messages are checked below.
        View circle = open(10);
        Screens.until(() -> showsStart(circle, "你的帖子被设为精华"));
        List<String> texts = Screens.texts(circle);
        assertTrue(texts.toString(), texts.contains("圈子信息"));
        assertTrue(texts.toString(), showsStart(circle, "你的帖子被设为精华去看看>>"));
        assertTrue(texts.toString(), showsStart(circle, "Chen Xi 评论了你的帖子"));
        // The admin message must not show up in the circle list, so the categories are kept apart.
        assertFalse(texts.toString(), showsStart(circle, "Chen Xi 申请成为版主"));

        // A second screen is opened in the same session; the first stays open but is not searched
        // again.
        View admin = open(11);
        Screens.until(() -> showsStart(admin, "Chen Xi 申请成为版主"));
        assertTrue(Screens.texts(admin).toString(), Screens.texts(admin).contains("管理员信息"));
        assertTrue(Screens.texts(admin).toString(), showsStart(admin, "Chen Xi 申请成为版主"));
        assertFalse(Screens.texts(admin).toString(), showsStart(admin, "你的帖子被设为精华"));
    }
}
