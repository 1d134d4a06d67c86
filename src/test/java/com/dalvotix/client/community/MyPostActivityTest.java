/*
 * Checks that MyPostActivity, opened with user 1001 under key_user, lists only that user's posts
 * once the test server answers. It expects the circles Lin Yue Fans and Music Makers in the list
 * and Zhou Ming Club absent. The server is started inside the test and stopped once after the
 * class.
 */
package com.dalvotix.client.community;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.model.User;
import com.dalvotix.client.testing.Screens;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * A user's circle posts (贴子): MyPostActivity, opened with the user as the
 * visitor page's 发帖 entry opens it (key_user), lists that user's posts (circle/my_post) in
 * CommunityMyPostFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPostActivityTest {

    /**
     * Runs once after every test here, so the server started by the test outlives the test but not
     * the class.
     */
    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void listsTheUsersPostsOnly() throws Exception {
        ApiServer.start();
        User user = new User();
        user.setId(1001);
        user.setName("Lin Yue");
        // The whole User object travels as the key_user extra; only its id and name are set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPostActivity.class).putExtra("key_user", user);
        MyPostActivity posts = Screens.open(MyPostActivity.class, intent);
        final View root = posts.getWindow().getDecorView();
        // Waits for the list to load before any assertion, since the posts arrive asynchronously
        // from the server.
        Screens.until(() -> Screens.texts(root).contains("Lin Yue Fans"));
        assertTrue(Screens.texts(root).contains("贴子"));
        assertTrue(Screens.shows(root, "Lin Yue Fans"));
        assertTrue(Screens.shows(root, "Music Makers"));
        // A circle that shows elsewhere in the fixtures but must not appear among this user's
        // posts.
        assertFalse(Screens.shows(root, "Zhou Ming Club"));
    }
}
