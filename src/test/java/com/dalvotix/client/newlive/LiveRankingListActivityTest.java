package com.dalvotix.client.newlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.myhome.ui.BePayActivity;
import com.dalvotix.client.newlive.entity.NotifyRankEntity;
import com.dalvotix.client.newlive.event.SongGiftEvent;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.google.gson.JsonObject;
import com.ypy.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.LiveRoutes;

/**
 * Job (live 17): the live song ranking and rewarding a song. The ranking page shows the song
 * boards; a song's gift event opens the gift dialog with the gold-bean balance and the song's
 * gifts; a gift beyond the balance is refused by the server and offers the recharge screen
 * (buy_type 0 with the balance), one within it is given and the board shows the new score.
 * Job (live 18): the contribution board of the same page follows (or unfollows) a giver from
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

    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the ranking, waits for its boards and opens the gift dialog of "Morning River" as its row's gift event does. */
    private static GiftDialog giftDialogOfMorningRiver(LiveRankingListActivity ranking) throws Exception {
        View page = ranking.getWindow().getDecorView();
        // Under Robolectric's clock the first answer can come before the pager has made its pages,
        // which drop it; the board is then pulled to refresh, which posts this event.
        Screens.until(() -> Screens.shows(page, "下拉刷新"));
        if (!Screens.shows(page, "Morning River")) {
            EventBus.getDefault().post(new NotifyRankEntity(1, NotifyRankEntity.UPDATE_LIST_DATAS));
        }
        Screens.until(() -> Screens.shows(page, "Morning River"));
        assertTrue(Screens.shows(page, "Paper Lanterns"));
        EventBus.getDefault().post(new SongGiftEvent("5001", "Morning River"));
        Screens.until(() -> ShadowDialog.getLatestDialog() instanceof GiftDialog && ShadowDialog.getLatestDialog().isShowing());
        GiftDialog dialog = (GiftDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void give(GiftDialog dialog, int position, String count) {
        View root = dialog.getWindow().getDecorView();
        GridView gifts = first(root, GridView.class);
        assertEquals(2, gifts.getAdapter().getCount());
        gifts.performItemClick(null, position, position);
        first(root, EditText.class).setText(count);
        Screens.clickText(root, "赠送");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aGiftBeyondTheGoldBalanceIsRefusedAndOffersTheRechargeScreen() throws Exception {
        int user = ServerSession.signIn("13800000002");
        LiveRankingListActivity ranking = open();
        GiftDialog dialog = giftDialogOfMorningRiver(ranking);
        View root = dialog.getWindow().getDecorView();
        double gold = LiveRoutes.of(ApiServer.start().getStore()).gold(user);
        Screens.until(() -> Screens.texts(root).contains("金豆余额：" + (long) gold));

        give(dialog, 0, "2");
        Screens.until(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog recharge = ShadowDialog.getLatestDialog();
        assertEquals("金豆余额不足，赶紧去充值吧~",
                ((TextView) recharge.findViewById(R.id.tv_logoutdialog_title)).getText().toString());
        for (JsonObject given : LiveRoutes.of(ApiServer.start().getStore()).given()) {
            assertFalse(given.get("fromUserId").getAsInt() == user);
        }

        recharge.findViewById(R.id.bt_logout_dailog_exit).performClick();
        Intent pay = shadowOf(ranking).getNextStartedActivity();
        assertNotNull(pay);
        assertEquals(BePayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(0, pay.getIntExtra("buy_type", -1));
        assertEquals((float) gold, pay.getFloatExtra("GD", -1f), 0.0f);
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

    @Test
    public void aGiftWithinTheBalanceIsGivenAndTheBoardShowsTheNewScore() throws Exception {
        int user = ServerSession.signIn("13800000003");
        LiveRoutes live = LiveRoutes.of(ApiServer.start().getStore());
        double gold = live.gold(user);
        LiveRankingListActivity ranking = open();
        GiftDialog dialog = giftDialogOfMorningRiver(ranking);
        View page = ranking.getWindow().getDecorView();
        assertTrue(Screens.shows(page, "120"));

        give(dialog, 1, "3");
        Screens.until(() -> Screens.shows(page, "123"));
        assertTrue(Screens.toasted("赠送成功"));
        assertEquals(gold - 3, live.gold(user), 0.0);
        JsonObject given = live.given().get(live.given().size() - 1);
        assertEquals(user, given.get("fromUserId").getAsInt());
        assertEquals("5001", given.get("songId").getAsString());
        assertEquals("22", given.get("giftId").getAsString());
        assertEquals(3, given.get("count").getAsInt());
    }
}
