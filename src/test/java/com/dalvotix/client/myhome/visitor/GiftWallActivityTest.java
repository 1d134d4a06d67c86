/*
 * Robolectric tests of the two gift walls. VisitorGiftWallActivity is reached from another user's
 * page; there a gift beyond the 豆豆 balance brings up an exchange offer, and a Crown sends and
 * lowers the 金豆 count by 3. The same wall opened without an owner finishes at once. On
 * GiftWallActivity, two Crowns sent show as (2), and the rank row opens a ranking that lists the
 * sender. Tests that send sign in first, and teardown after the class clears login and stops
 * ApiServer.
 */
package com.dalvotix.client.myhome.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v4.app.Fragment;

import java.util.List;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.giftwall.VisitorGiftWallActivity;
import com.dalvotix.client.myhome.visitor.ui.GiftWallActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * A gift sent from another user's gift wall (OwnerPage/GetGiftList, OwnerPage/SendGift),
 * paid in 金豆 from the wallet; the wall reloads with the gift counted,
 * and the wall's rank row opens the owner's fans ranking, which lists the giver.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftWallActivityTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    /**
     * Another user's wall (VisitorGiftWallActivity), opened from his page's
     * gift row; the first gift (Rose, 豆豆) is more than Lin Yue holds, which offers the exchange;
     * a Crown (金豆) sends and the 金豆 balance drops by its price.
     */
    @Test
    public void anotherUsersWallSendsAGiftAndOffersTheExchangeOnAShortBalance() throws Exception {
        ServerSession.signIn("13800000001");
        // VisitorActivityTest.fromPush opens the page of user 1002, the same owner the
        // GiftWallActivity test uses.
        VisitorActivity page = VisitorActivityTest.fromPush(1002);
        Screens.until(() -> Screens.shows(page.getWindow().getDecorView(), "Zhou Ming"));
        // Only fragments that are added, not hidden and laid out get their giftLayout clicked,
        // which skips pages not on screen.
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null) {
                fragment.getView().findViewById(R.id.giftLayout).performClick();
            }
        }
        Activity wall = Screens.follow(page);
        assertEquals(VisitorGiftWallActivity.class, wall.getClass());
        View panel = Screens.view(wall, "send_gift_layout");
        TextView gold = (TextView) Screens.view(wall, "tv_bean");
        // The balance is parsed below, so the wait also requires it to be all digits.
        Screens.until(() -> Screens.shows(panel, "Crown") && gold.getText().toString().matches("\\d+"));
        // The starting balance is kept for the Crown's cost: the end value must be before - 3, so
        // 50 would become 47.
        int before = Integer.parseInt(gold.getText().toString());
        // No gift is picked yet, so this send is for the first gift, which the account cannot
        // cover.
        Screens.view(wall, "tv_send_gift").performClick();
        Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        List<String> said = Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(said.toString(), said.contains("豆豆余额不足") && said.contains("去兑换"));
        // The offer is dismissed before the Crown is picked and sent.
        ShadowDialog.getLatestDialog().dismiss();

        Screens.clickText(panel, "Crown");
        Screens.view(wall, "tv_send_gift").performClick();
        // Compared as text because the view holds the count as a string.
        Screens.until(() -> String.valueOf(before - 3).equals(gold.getText().toString()));
        assertEquals(String.valueOf(before - 3), gold.getText().toString());
    }

    @Test
    public void aVisitorWallOpenedWithoutItsOwnerCloses() throws Exception {
        // The intent carries no owner extras. setup runs create through resume before finishing is
        // checked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitorGiftWallActivity.class);
        ActivityController<VisitorGiftWallActivity> wall = Robolectric.buildActivity(VisitorGiftWallActivity.class, intent).setup();
        assertTrue(wall.get().isFinishing());
        // Takes the finished activity through the rest of its lifecycle within this test.
        wall.pause().stop().destroy();
    }

    @Test
    public void aGoldGiftSentIsCountedOnTheWall() throws Exception {
        ServerSession.signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftWallActivity.class);
        // The owner's id 1002 is passed both as the ID extra and inside the User under its own
        // key.
        intent.putExtra("ID", 1002);
        // the wall's openers (MyGiftWallActivity, VisitorAidPanel) also hand on the owner
        User owner = new User();
        owner.setId(1002);
        owner.setName("Zhou Ming");
        intent.putExtra("com.dalvotix.client.userInfo", owner);
        GiftWallActivity wall = Screens.open(GiftWallActivity.class, intent);
        View root = wall.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Crown"));
        Screens.clickText(root, "Crown");
        // Clicking a gift opens a count dialog; edit_num then takes 2, and the confirm button
        // sends.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
        int id = wall.getResources().getIdentifier("edit_num", "id", wall.getPackageName());
        ((EditText) ask.findViewById(id)).setText("2");
        ask.findViewById(wall.getResources().getIdentifier("bt_logout_dailog_exit", "id", wall.getPackageName())).performClick();
        // (2) shows once the wall reloads with the two Crowns counted.
        Screens.until(() -> Screens.shows(root, "(2)"));
        assertTrue(Screens.shows(root, "(2)"));

        // the wall's rank row opens the owner's fans ranking (OwnerPage/GetRankList), which now lists the giver
        Screens.view(wall, "rank_layout").performClick();
        // follow returns the ranking activity that the rank row's click started.
        Activity rank = Screens.follow(wall);
        Screens.until(() -> Screens.shows(rank.getWindow().getDecorView(), "Lin Yue"));
        assertTrue(Screens.shows(rank.getWindow().getDecorView(), "Lin Yue"));
    }
}
