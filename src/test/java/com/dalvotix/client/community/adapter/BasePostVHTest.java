package com.dalvotix.client.community.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.MyPostActivity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.SocialRoutes;

/**
 * Job social 30, the part a post's author has: a post's ⋯ menu (BasePostVH.showMoreMenu) offers
 * 删除 on one's own post; after 确认删除该贴子？ the post is deleted (circle/del_post) with 删除成功.
 */
@RunWith(RobolectricTestRunner.class)
public class BasePostVHTest {

    @After
    public void signOut() {
        MyApplication.getInstance().logout();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** The laid-out row of the post that shows this circle name, or null. */
    private static View postRow(RecyclerView list, String circle) {
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            Screens.texts(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && Screens.texts(holder.itemView).contains(circle)) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theAuthorDeletesTheirOwnPostFromItsMenu() throws Exception {
        ServerSession.signIn("13800000001");
        User me = new User();
        me.setId(1001);
        MyPostActivity posts = Screens.open(MyPostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPostActivity.class).putExtra("key_user", me));
        final View root = posts.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Music Makers"));
        final RecyclerView list = findList(posts.getSupportFragmentManager().getFragments().get(0).getView());
        View row = postRow(list, "Music Makers");
        assertNotNull(row);

        row.findViewById(R.id.layout_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        View delete = menu.findViewById(R.id.delete_tv);
        assertTrue(delete.getVisibility() == View.VISIBLE);
        assertFalse(menu.findViewById(R.id.report_tv).getVisibility() == View.VISIBLE);
        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("确认删除该贴子？"));
        confirm.findViewById(R.id.bt_logout_dailog_exit).performClick();
        Screens.until(() -> Screens.toasted("删除成功"));
        assertTrue(Screens.toasted("删除成功"));
        SocialRoutes server = SocialRoutes.of(ApiServer.start().getStore());
        assertFalse(server.hasPost(403));
        assertTrue(server.hasPost(401));
    }
}
