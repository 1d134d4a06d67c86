/*
 * Drives the signed-in path from MainActivity's dynamic tab to the recommended-users list in
 * FriendsListActivity, then follows and unfollows one user, checking both the rows on screen and
 * the follow state held by the server's store. Each test signs in first, and every test is
 * followed by a logout; the shared ApiServer is stopped once the class is done. find locates the
 * tab's fragment through nested fragment managers. row scrolls a list to the row showing a user's
 * name; MusicianListActivityTest reuses it.
 */
package com.dalvotix.client.find.FriendsRelationship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.interaction.NewInteractionFragment;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * 添加关注. The 动态 tab's follow icon opens FriendsListActivity for a signed-in
 * user: the entries (新注册好友, 手机通讯录, 邀请, 音乐人) and then the recommended users
 * (FriendsChain/RecommendNew), whose follow button follows (follow/create) and, tapped again,
 * unfollows with 取消关注成功.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsListActivityTest {

    /**
     * Logging out after each test means the next test's sign-in starts with no user carried over.
     */
    @After
    public void signOut() {
        MyApplication.getInstance().logout();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /**
     * Searches depth-first and returns the first fragment of the type, checking each fragment
     * itself before its children. For example, a NewInteractionFragment held in a tab fragment's
     * child manager is found on the second level. Returns null when no fragment matches.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            // Only added fragments are descended into.
            if (fragment.isAdded()) {
                T inner = find(fragment.getChildFragmentManager(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** The row of the recommended user with this name, laid out, or null. */
    static View row(RecyclerView list, String name) {
        // The adapter is checked on every pass, so a list with no adapter, or one where no row
        // shows the name, ends the loop and yields null.
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getItemCount(); position++) {
            // A position that is off screen has no view holder until it is scrolled to.
            list.scrollToPosition(position);
            Screens.texts(list);
            // The holder can still be null here, and that position is then skipped.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                TextView shown = holder.itemView.findViewById(R.id.user_name);
                // The name must match exactly, so "Chen Xi" does not match a row showing "Chen
                // Xiao".
                if (shown != null && name.equals(String.valueOf(shown.getText()))) {
                    return holder.itemView;
                }
            }
        }
        return null;
    }

    @Test
    public void theFollowIconListsRecommendedUsersToFollowAndUnfollow() throws Exception {
        // signIn returns the user's id, which is used below to ask the server whether this user
        // follows another.
        int me = ServerSession.signIn("13800000002");
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("splash_key", true)).setup().get();
        Screens.idle();
        ((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(MainActivity.dynamicIndex).performClick();
        Screens.idle();
        NewInteractionFragment dynamics = find(main.getSupportFragmentManager(), NewInteractionFragment.class);
        // This button starts FriendsListActivity. Robolectric only records the intent, so the test
        // opens the activity itself from that intent.
        dynamics.getView().findViewById(R.id.client_layer_back_button).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(FriendsListActivity.class.getName(), opened.getComponent().getClassName());

        final FriendsListActivity follow = Screens.open(FriendsListActivity.class, opened);
        // The view under ptr_recycle_parent is either the RecyclerView itself or the pull-refresh
        // wrapper, whose inner RecyclerView is taken.
        final RecyclerView list = follow.findViewById(R.id.ptr_recycle_parent) instanceof RecyclerView
                ? (RecyclerView) follow.findViewById(R.id.ptr_recycle_parent)
                : ((com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing) follow.findViewById(R.id.ptr_recycle_parent)).getRecyclerView();
        // The list fills after a server reply, so the test waits for the row before asserting.
        Screens.until(() -> row(list, "Chen Xi") != null);
        assertNotNull(row(list, "Lin Yue"));
        assertNotNull(row(list, "Chen Xi"));
        // not oneself
        assertEquals(null, row(list, "Zhou Ming"));

        final server.LiveRoutes routes = server.LiveRoutes.of(ApiServer.start().getStore());
        // The row is looked up again before each tap because a recycled holder may have been
        // rebound to another user.
        row(list, "Lin Yue").findViewById(R.id.care_tv).performClick();
        // 1001 is the id the server holds for Lin Yue, as this check after tapping that row shows.
        Screens.until(() -> routes.follows(me, 1001));
        assertTrue(routes.follows(me, 1001));

        Thread.sleep(600); // the follow buttons take one tap each half second
        row(list, "Lin Yue").findViewById(R.id.care_tv).performClick();
        Screens.until(() -> Screens.toasted("取消关注成功"));
        assertTrue(Screens.toasted("取消关注成功"));
        // This is checked after the toast, by which point the unfollow has already reached the
        // server.
        assertFalse(routes.follows(me, 1001));
    }
}
