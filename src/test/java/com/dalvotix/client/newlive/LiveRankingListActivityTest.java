package com.dalvotix.client.newlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.newlive.entity.NotifyRankEntity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.ypy.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ApiServer;
import server.LiveRoutes;

/**
 * The live ranking page's contribution board follows (or unfollows) a giver from
 * the giver's row, and the row shows the new state after the board reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRankingListActivityTest {

    private ActivityController<LiveRankingListActivity> controller;

    /** The ranking page, as the app opens it; closed after the test so its fragments leave the EventBus. */
    private LiveRankingListActivity open() {
        controller = Robolectric.buildActivity(LiveRankingListActivity.class, new Intent()).setup();
        Screens.idle();
        return controller.get();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The visible board row that shows the text: the view holding it whose last child is the follow button. */
    private static ViewGroup row(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            for (View up = root; up.getParent() instanceof ViewGroup; up = (View) up.getParent()) {
                ViewGroup parent = (ViewGroup) up.getParent();
                View last = parent.getChildAt(parent.getChildCount() - 1);
                if (last != up && last instanceof TextView && last.hasOnClickListeners()) {
                    return parent;
                }
            }
            return null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ViewGroup found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The follow button of Zhou Ming's row on the board, once the board's lists are laid out. */
    private static TextView followButton(View page) {
        if (!Screens.shows(page, "Zhou Ming")) {
            return null;
        }
        ViewGroup row = row(page, "Zhou Ming");
        return row == null ? null : (TextView) row.getChildAt(row.getChildCount() - 1);
    }

    @Test
    public void theContributionBoardFollowsAGiverFromTheGiversRow() throws Exception {
        int user = ServerSession.signIn("13800000003");
        LiveRoutes live = LiveRoutes.of(ApiServer.start().getStore());
        boolean followed = live.follows(user, 1002);
        LiveRankingListActivity ranking = open();
        View page = ranking.getWindow().getDecorView();
        ranking.findViewById(R.id.userRank).performClick();
        Screens.until(() -> Screens.texts(page).contains("下拉刷新"));
        if (!Screens.shows(page, "Zhou Ming")) {
            // as on the song board: the first answer can come before the pages exist, so the board is pulled to refresh
            EventBus.getDefault().post(new NotifyRankEntity(2, NotifyRankEntity.UPDATE_LIST_DATAS));
        }
        Screens.until(() -> followButton(page) != null
                && (followed ? "已关注" : "关注").equals(followButton(page).getText().toString()));
        TextView follow = followButton(page);
        assertEquals(followed ? "已关注" : "关注", follow.getText().toString());

        follow.performClick();
        Screens.until(() -> live.follows(user, 1002) != followed);
        Screens.until(() -> Screens.toasted(followed ? "取消关注成功" : "关注成功"));
        assertTrue(Screens.toasted(followed ? "取消关注成功" : "关注成功"));
        assertEquals(!followed, live.follows(user, 1002));
        Screens.until(() -> followButton(page) != null
                && (followed ? "关注" : "已关注").equals(followButton(page).getText().toString()));
        assertEquals(followed ? "关注" : "已关注", followButton(page).getText().toString());
    }
}
