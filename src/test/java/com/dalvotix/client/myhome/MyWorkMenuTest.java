/*
 * Drives the "more" menu on rows of the works pages and checks what the server kept, by reopening
 * MyWorkActivity after each change. A test reaches a row through a chain of helpers. The
 * fragment-tree searches find the WorksFragment for a work kind and des value, or the
 * WorksTabFragment for a kind. The RecyclerView search finds a page's list. The row helpers open a
 * song's SongMenuDialog and answer the LogoutDialog confirmation. Delete, hide, publish, lead-song
 * and batch selection are each followed through to the list or the row status text.
 */
package com.dalvotix.client.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2Test;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.ui.fragments.WorksFragment;
import com.dalvotix.client.myhome.ui.fragments.WorksTabFragment;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.widget.LogoutDialog;
import com.zaltatro.framework.download.provider.news.DownloadServiceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * Manage a work: in my works (the "me" page's 云盘 entry, tab 我的作品, or
 * MyWorkActivity on the originals as the lead-song page opens it), a row's "more" opens
 * SongMenuDialog, whose delete, hide, publish and lead-song items go to song/songdelete,
 * song/hidesongs, song/publicsong and circle/circlemain's song/operate_main_song; a new opening
 * of the page shows what the server kept.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWorkMenuTest {

    /**
     * Runs after each test, not once per class, so every test signs in again and stops the server
     * when it ends.
     */
    @After
    public void stopServer() {
        DownloadServiceUtils.unbindFromService(RuntimeEnvironment.getApplication());
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    /**
     * Opens the works page directly, with ZP_TYPE 4 and the signed-in user's id as "ID", so the
     * page is built again from what the server returns.
     */
    private static MyWorkActivity openMine() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWorkActivity.class);
        intent.putExtra(MyWorkActivity.ZP_TYPE, 4);
        intent.putExtra("ID", UserApi.getUserId());
        return Screens.open(MyWorkActivity.class, intent);
    }

    /** The works page (WorksFragment) of the kind and des (1 published) among the screen's fragments. */
    private static View worksPage(FragmentManager manager, String kind, int des) {
        // Searches the fragment tree depth-first. Each fragment is tested first, then its child
        // fragments, and the first match is returned, or null if there is none. For example, kind
        // "yc" with des 1 finds the published originals page.
        for (Fragment fragment : manager.getFragments()) {
            Bundle args = fragment.getArguments();
            if (fragment instanceof WorksFragment && kind.equals(args.getString("work_type")) && args.getInt("work_des_type") == des) {
                return fragment.getView();
            }
            View inner = worksPage(fragment.getChildFragmentManager(), kind, des);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The works tab (WorksTabFragment, its 已发布 and 全部 pages) of the kind among the screen's fragments. */
    private static Fragment worksTab(FragmentManager manager, String kind) {
        // Uses the same depth-first walk as worksPage, but matches on kind alone and returns the
        // fragment rather than its view.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof WorksTabFragment && kind.equals(fragment.getArguments().getString("work_type"))) {
                return fragment;
            }
            Fragment inner = worksTab(fragment.getChildFragmentManager(), kind);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The texts of the top row of the page's song list. */
    private static String topRow(View view) {
        // Returns an empty string when there is no list or no row is laid out yet, so
        // `!topRow(page).isEmpty()` can serve as a wait condition.
        android.support.v7.widget.RecyclerView list = list(view);
        return list == null || list.getChildCount() == 0 ? "" : Screens.texts(list.getChildAt(0)).toString();
    }

    /**
     * Returns the view itself if it is a RecyclerView, otherwise the first one found depth-first
     * among its children, or null.
     */
    private static android.support.v7.widget.RecyclerView list(View view) {
        if (view instanceof android.support.v7.widget.RecyclerView) {
            return (android.support.v7.widget.RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.support.v7.widget.RecyclerView found = list(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the menu of the row that shows the song's name (its "more" button). */
    private static Dialog menuOf(View list, String name) throws Exception {
        // Fails with the song's name as the message when the row is not on screen, before any
        // button lookup happens.
        assertTrue(name, Screens.shows(list, name));
        moreOf(list, name).performClick();
        Screens.idle();
        Dialog menu = SongMenuDialog2Test.shown(SongMenuDialog.class);
        // Either text counts as a loaded menu, because the lead-song list's menu is later opened
        // for 取消主打歌.
        Screens.until(() -> Screens.texts(menu.getWindow().getDecorView()).toString().contains("还可设置")
                || Screens.texts(menu.getWindow().getDecorView()).contains("取消主打歌"));
        return menu;
    }

    private static View moreOf(View root, String name) {
        return Screens.inRow(root, name, R.id.play_more);
    }

    /** Taps the menu's item, then the confirmation's 确定; returns the confirmation's question. */
    private static String confirm(Dialog menu, String item) {
        Screens.clickText(menu.getWindow().getDecorView(), item);
        Dialog ask = SongMenuDialog2Test.shown(LogoutDialog.class);
        // Reads the title while the confirmation is still showing, before its button is pressed.
        String question = ((TextView) ask.findViewById(R.id.tv_logoutdialog_title)).getText().toString();
        ask.findViewById(R.id.bt_logout_dailog_exit).performClick();
        return question;
    }

    private static String rowText(View list, String name) {
        assertTrue(name, Screens.shows(list, name));
        // Takes the texts of the whole row, that is, the parent of its "more" button, so status
        // labels such as 已隐藏 and 审核中 can be checked.
        return Screens.texts((View) moreOf(list, name).getParent()).toString();
    }

    @Test
    public void aDeletedOriginalLeavesTheListAndTheLeadSongsAreSetAndRemoved() throws Exception {
        ServerSession.signIn("13800000001");
        MainActivity main = (MainActivity) SongMenuDialog2Test.mainScreen();
        ((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(MainActivity.myIndex).performClick();
        Screens.until(() -> Screens.shows(main.getWindow().getDecorView(), "Lin Yue"));
        Screens.view(main, "yunpanView").performClick();
        MyWorkActivity page = (MyWorkActivity) Screens.follow(main);
        Screens.clickText(page.getWindow().getDecorView(), "我的作品");
        // Passes the label with its surrounding spaces, exactly as clickText must match it.
        Screens.clickText(page.getWindow().getDecorView(), " 原创 ");
        View originals = worksPage(page.getSupportFragmentManager(), "yc", 1);
        Screens.until(() -> Screens.shows(originals, "Long Road Home"));
        assertEquals("确定删除该歌曲吗?", confirm(menuOf(originals, "Long Road Home"), "删除歌曲"));
        Screens.until(() -> !Screens.shows(originals, "Long Road Home"));
        assertFalse(Screens.shows(originals, "Long Road Home"));
        // Closes the page so the next opening reads the lists afresh.
        page.finish();

        page = openMine();
        View reloaded = worksPage(page.getSupportFragmentManager(), "yc", 1);
        // "leading" with des 1 selects the lead-song list, which is checked next to the originals.
        View lead = worksPage(page.getSupportFragmentManager(), "leading", 1);
        Screens.until(() -> Screens.shows(reloaded, "Morning River") && Screens.shows(lead, "Morning River"));
        assertFalse(Screens.shows(reloaded, "Long Road Home"));
        assertFalse(Screens.shows(lead, "Long Road Home"));
        // Unlike delete and hide, the lead-song items are tapped with no confirmation step.
        Screens.clickText(menuOf(lead, "Morning River").getWindow().getDecorView(), "取消主打歌");
        Screens.until(() -> !Screens.shows(lead, "Morning River"));
        assertFalse(Screens.shows(lead, "Morning River"));
        Screens.clickText(menuOf(reloaded, "Morning River").getWindow().getDecorView(), "设置主打歌");
        Screens.until(() -> Screens.shows(lead, "Morning River"));
        assertTrue(Screens.shows(lead, "Morning River"));
    }

    @Test
    public void aHiddenWorkShowsHiddenOnANewOpeningAndIsPublishedFromThere() throws Exception {
        ServerSession.signIn("13800000001");
        MyWorkActivity page = openMine();
        View originals = worksPage(page.getSupportFragmentManager(), "yc", 1);
        Screens.until(() -> Screens.shows(originals, "Morning River"));
        assertEquals("确定隐藏该歌曲吗?", confirm(menuOf(originals, "Morning River"), "隐藏歌曲"));
        // Only the toast is awaited here; the row's 已隐藏 label is checked after the page is
        // reopened.
        Screens.until(() -> Screens.toasted("歌曲隐藏成功"));
        page.finish();

        page = openMine();
        View reloaded = worksPage(page.getSupportFragmentManager(), "yc", 1);
        Screens.until(() -> Screens.shows(reloaded, "Morning River"));
        assertTrue(rowText(reloaded, "Morning River"), rowText(reloaded, "Morning River").contains("已隐藏"));
        assertEquals("确定公开该歌曲吗?", confirm(menuOf(reloaded, "Morning River"), "公开歌曲"));
        Screens.until(() -> Screens.toasted("歌曲公开成功"));
        // Publishing changes the row to 审核中 on the same page, without reopening it.
        assertTrue(rowText(reloaded, "Morning River"), rowText(reloaded, "Morning River").contains("审核中"));
    }

    @Test
    public void theBatchActionOnTheAllPageListsTheSongsOfThatPage() throws Exception {
        ServerSession.signIn("13800000001");
        MyWorkActivity page = openMine();
        View published = worksPage(page.getSupportFragmentManager(), "yc", 1);
        Screens.until(() -> Screens.shows(published, "Morning River") && Screens.shows(published, "Long Road Home"));
        View tab = worksTab(page.getSupportFragmentManager(), "yc").getView();
        tab.findViewById(R.id.all_btn).performClick();
        // Looks up the des 2 page inside the condition, because it may not yet be among the
        // fragments when the 全部 button is clicked.
        Screens.until(() -> worksPage(page.getSupportFragmentManager(), "yc", 2) != null
                && Screens.shows(worksPage(page.getSupportFragmentManager(), "yc", 2), "Long Road Home"));
        View all = worksPage(page.getSupportFragmentManager(), "yc", 2);
        Screens.until(() -> !topRow(all).isEmpty());
        tab.findViewById(R.id.batch).performClick();
        Screens.idle();
        Dialog batch = SongMenuDialog2Test.shown(MultiSelectSongListDialog.class);
        assertTrue(batch != null);
        // the all page lists oldest first, the published page newest first
        String first = ((Song) ((ListView) batch.findViewById(R.id.content)).getAdapter().getItem(0)).getName();
        // Together, these two checks show that the dialog took its songs from the all page: its
        // first song heads that page and does not head the published one.
        assertTrue(first + " " + topRow(all), topRow(all).contains(first));
        assertFalse(first + " " + topRow(published), topRow(published).contains(first));
    }
}
