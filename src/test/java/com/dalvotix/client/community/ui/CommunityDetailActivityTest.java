package com.dalvotix.client.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.util.ActivityUtils;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * Job social 28: a circle post's page (ActivityUtils.toCmyPostDetailActivity, as a post row or a
 * push opens it) loads the post (circle/post_detail) and its floors (circle/list_reply); a reply
 * typed in the comment box is sent (circle/send_reply) and shows as a new floor.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityDetailActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    private static android.support.v7.widget.RecyclerView floors(Activity post) {
        return findList(post.getWindow().getDecorView());
    }

    private static android.support.v7.widget.RecyclerView findList(android.view.View view) {
        if (view instanceof android.support.v7.widget.RecyclerView
                && ((android.support.v7.widget.RecyclerView) view).getAdapter() instanceof com.dalvotix.client.community.adapter.CommunityDetailAdapter) {
            return (android.support.v7.widget.RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.support.v7.widget.RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPostLoadsAndAReplyBecomesAFloor() throws Exception {
        ServerSession.signIn("13800000003");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.toCmyPostDetailActivity(list, 401, null, 13);
        Activity post = Screens.follow(list);
        assertEquals(CommunityDetailActivity.class, post.getClass());
        Screens.until(() -> Screens.shows(post.getWindow().getDecorView(), "How I tune for open D"));
        assertTrue(Screens.shows(post.getWindow().getDecorView(), "How I tune for open D"));

        post.findViewById(R.id.cmy_release_input_tv).performClick();
        ((EditText) post.findViewById(R.id.cmy_content_et)).setText("nice tuning");
        post.findViewById(R.id.send_btn).performClick();
        // the floor is a row of the post's list, not the text still in the box
        Screens.until(() -> Screens.toasted("评论成功"));
        Screens.until(() -> Screens.shows(floors(post), "nice tuning"));
        assertTrue(Screens.texts(floors(post)).toString(), Screens.shows(floors(post), "nice tuning"));
    }
}
