package com.dalvotix.client.myhome.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.myhome.ui.OtherWorksActivity;
import com.dalvotix.client.myhome.visitor.fragments.SingerVisitorFragment;
import com.dalvotix.client.myhome.visitor.fragments.VisitorFragment;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.zaltatro.common.player.LocalPlayback;
import com.zaltatro.common.player.PlayerController;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * A user's page (VisitorActivity), opened as ActivityUtils.toVisitorActivity opens
 * it. Another user's page first asks activity.example's user/get_privacy over https, which the
 * server stand-in does not serve: the failed check shows the page's error flipper.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** The page of the fragment the screen shows (it adds a fan's and a musician's page and shows one). */
    private static View shown(VisitorActivity page) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * Another user's page (1003, opened by uid as toVisitorActivity does) asks the user's
     * privacy first (activity.example's user/get_privacy, over https); with none set the page
     * loads and shows the user. 1003 is a settled musician (MC 1), so it is the singer page
     * (SingerVisitorFragment) with its own tabs, 音乐人 first.
     */
    @Test
    public void aMusiciansPageShowsTheSingerPageAfterThePrivacyCheck() throws Exception {
        ServerSession.signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitorActivity.class);
        intent.putExtra("com.dalvotix.client.userId", 1003);
        final VisitorActivity page = Screens.open(VisitorActivity.class, intent);
        final View root = page.getWindow().getDecorView();
        for (int i = 0; i < 6 && !Screens.shows(root, "Chen Xi"); i++) {
            Screens.until(() -> Screens.shows(root, "Chen Xi"));
        }
        assertTrue(Screens.shows(root, "Chen Xi"));
        Fragment front = null;
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() == shown(page)) {
                front = fragment;
            }
        }
        assertEquals(SingerVisitorFragment.class, front.getClass());
        Screens.until(() -> Screens.shows(shown(page), "音乐人"));
        assertTrue(Screens.texts(shown(page)).toString(), Screens.shows(shown(page), "音乐人") && Screens.shows(shown(page), "Vlog"));
        // the IP line (activity.example's user/login_info)
        Screens.until(() -> Screens.shows(shown(page), "IP归属地：浙江"));
        assertTrue(Screens.shows(shown(page), "IP归属地：浙江"));
    }

    /**
     * The page opened with the ordinary page's type (key_type 1, as ActivityUtils'
     * message-board overloads and the Doki task page open it) shows the ordinary page
     * (VisitorFragment) even for a musician (1003, MC 1), whose page is otherwise the singer page.
     */
    @Test
    public void theTypeExtraChoosesTheOrdinaryPageForAMusician() throws Exception {
        ServerSession.signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitorActivity.class);
        intent.putExtra("com.dalvotix.client.userId", 1003);
        intent.putExtra(VisitorActivity.KEY_TYPE, VisitorActivity.KEY_TYPE_VISITOR);
        final VisitorActivity page = Screens.open(VisitorActivity.class, intent);
        Screens.until(() -> shown(page) != null);
        Fragment front = null;
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.getView() == shown(page)) {
                front = fragment;
            }
        }
        assertNotNull(front);
        assertEquals(VisitorFragment.class, front.getClass());
    }

    /** The user's page as the main screen opens it from a tapped push ({"userId": …}). */
    public static VisitorActivity fromPush(int userId) throws Exception {
        MyApplication.getInstance().yesProtocol();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("Push", "{\"userId\":\"" + userId + "\"}");
        MainActivity main = Screens.open(MainActivity.class, push);
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !VisitorActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        return Screens.open(VisitorActivity.class, next);
    }

    /**
     * Zhou Ming follows Chen Xi on his page, opened from a push (follow/create
     * answers the user and the new state): the button turns to followed, and a second tap asks
     * before unfollowing. The page's 音乐人推荐 then offers Lin Yue only, and her row follows her.
     */
    @Test
    public void followingTurnsThePageButtonAndTheRecommendedRowsToFollowed() throws Exception {
        ServerSession.signIn("13800000002");
        VisitorActivity page = fromPush(1003);
        Screens.until(() -> Screens.shows(page.getWindow().getDecorView(), "Chen Xi"));
        shown(page).findViewById(R.id.care_Layout).performClick();
        Screens.until(() -> shown(page).findViewById(R.id.care_iv).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, shown(page).findViewById(R.id.care_iv).getVisibility());
        assertTrue(Screens.toasted("关注成功( ^ U ^ )ノ~Y O"));
        shown(page).findViewById(R.id.care_Layout).performClick();
        Screens.idle();
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确认取消关注吗?"));

        shown(page).findViewById(R.id.foucs_rec_look_more).performClick();
        Activity recommended = Screens.follow(page);
        View list = recommended.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(list, "Lin Yue"));
        assertFalse(Screens.shows(list, "Chen Xi"));
        Screens.inRow(list, "Lin Yue", R.id.care_tv).performClick();
        Screens.until(() -> Screens.toasted("关注成功"));
        assertTrue(Screens.toasted("关注成功"));
    }

    /** The "more" menu of the ordinary page's title, opened as a tap on its icon opens it. */
    private static PopupWindow moreMenu(VisitorActivity page) {
        Screens.view(page, "more_iv2").performClick();
        Screens.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String blockRow(PopupWindow menu) {
        return ((TextView) menu.getContentView().findViewById(R.id.blcakTv)).getText().toString();
    }

    private static VisitorActivity openPage(int userId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitorActivity.class);
        intent.putExtra("com.dalvotix.client.userId", userId);
        VisitorActivity page = Screens.open(VisitorActivity.class, intent);
        Screens.until(() -> Screens.view(page, "more_iv2").getVisibility() == View.VISIBLE);
        return page;
    }

    /**
     * On another fan's page (1002, the ordinary page) the title's "more" menu blocks
     * the user after the confirmation (user/BlackPeople); the menu then offers 取消拉黑, and so does
     * the page opened again (user/GetBlackStatus). Its share row's sheet copies the page's link, and
     * 取消拉黑 with its confirmation takes the block back.
     */
    @Test
    public void blockingFromTheMoreMenuTurnsItsRowToUnblock() throws Exception {
        ServerSession.signIn("13800000001");
        VisitorActivity page = openPage(1002);
        PopupWindow menu = moreMenu(page);
        assertEquals("拉黑", blockRow(menu));
        menu.getContentView().findViewById(R.id.uncare_layout).performClick();
        Screens.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_logout_dailog_exit).performClick();
        Screens.until(() -> "取消拉黑".equals(blockRow(moreMenu(page))));
        assertEquals("取消拉黑", blockRow(moreMenu(page)));
        page.finish();

        VisitorActivity again = openPage(1002);
        Screens.until(() -> "取消拉黑".equals(blockRow(moreMenu(again))));
        PopupWindow againMenu = moreMenu(again);
        assertEquals("取消拉黑", blockRow(againMenu));
        againMenu.getContentView().findViewById(R.id.share_layout).performClick();
        Screens.idle();
        // the sheet's one row of channels, laid out on a phone-wide screen
        View channels = ShadowDialog.getLatestDialog().findViewById(R.id.mShareRecyclerView);
        channels.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        channels.layout(0, 0, 1080, 400);
        Screens.clickText(channels, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) again.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("【Zhou Ming】") && copied.contains("userid=1002"));

        moreMenu(again).getContentView().findViewById(R.id.uncare_layout).performClick();
        Screens.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_logout_dailog_exit).performClick();
        Screens.until(() -> "拉黑".equals(blockRow(moreMenu(again))));
        assertEquals("拉黑", blockRow(moreMenu(again)));
        again.finish();
    }

    /**
     * The row of the list showing the text, scrolled to (the list's rows, as the generated layouts
     * give them, each fill the list's height), or null.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 2000);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && Screens.texts(row.itemView).contains(text)) {
                return row.itemView;
            }
        }
        return null;
    }

    /**
     * Another user's page (1001) lists the user's songs on its 音乐 tab
     * (user/UserProduction) and dynamics on its 动态 tab; the 热门歌曲 title opens the user's works
     * (OtherWorksActivity) on 原创, which lists the user's original songs (song/user_songs).
     */
    @Test
    public void theWorksAndDynamicsTabsListTheUsersAndTheTitleOpensAllWorks() throws Exception {
        ServerSession.signIn("13800000002");
        VisitorActivity page = openPage(1001);
        View root = page.getWindow().getDecorView();
        Screens.clickText(root, "动态");
        Screens.until(() -> Screens.shows(root, "New chords for an old song\u200b"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "New chords for an old song\u200b"));

        Screens.clickText(root, "音乐");
        RecyclerView works = ((PullRefreshLoadRecyclerViewFor5sing) root.findViewById(R.id.ptr_recycle_parent)).getRecyclerView();
        Screens.until(() -> row(works, "Morning River") != null);
        assertNotNull(Screens.texts(works).toString(), row(works, "Morning River"));
        assertNotNull(row(works, "Long Road Home"));
        row(works, "热门歌曲").performClick();
        Activity all = Screens.follow(page);
        assertEquals(OtherWorksActivity.class, all.getClass());
        ViewPager tabs = all.findViewById(R.id.vp_music_lib);
        // the user has lead songs (主打歌, the first tab), so 原创 is the second
        Screens.until(() -> tabs.getAdapter() != null && tabs.getCurrentItem() == 1);
        assertEquals(1, tabs.getCurrentItem());
        View original = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(tabs.getCurrentItem()).getView();
        RecyclerView songs = ((PullRefreshLoadRecyclerViewFor5sing) original.findViewById(R.id.ptr_recycle_parent)).getRecyclerView();
        Screens.until(() -> row(songs, "Morning River") != null);
        assertNotNull(Screens.texts(original).toString(), row(songs, "Morning River"));
        assertNotNull(Screens.texts(original).toString(), row(songs, "Long Road Home"));
    }

    /**
     * A song row of the user's 音乐 tab plays the song through the common player, which
     * asks the song's address (song/getSongUrl) and has the download engine fetch the file into
     * its cache; the player opens that file when the download ends.
     */
    @Test
    public void aSongRowOfTheMusicTabPlaysTheDownloadedSong() throws Exception {
        ServerSession.signIn("13800000002");
        LocalPlayback.freshOnWifi();
        VisitorActivity page = fromPush(1001);
        View root = page.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "音乐"));
        Screens.clickText(root, "音乐");
        RecyclerView works = ((PullRefreshLoadRecyclerViewFor5sing) root.findViewById(R.id.ptr_recycle_parent)).getRecyclerView();
        Screens.until(() -> row(works, "Morning River") != null);
        // tapped a moment after the start's own call to the player, which drops a call made within a
        // second (on the wall clock) of the last one it took
        Thread.sleep(1100);
        row(works, "Morning River").performClick();
        Screens.follow(page);
        Screens.until(() -> LocalPlayback.state() == 5);
        assertEquals(5, LocalPlayback.state());
        assertEquals("Morning River", PlayerController.fetchCurrentSong().getName());
    }
}
