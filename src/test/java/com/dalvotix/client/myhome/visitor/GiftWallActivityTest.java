package com.dalvotix.client.myhome.visitor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.myhome.visitor.ui.GiftWallActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * Job myhome 12: a gift sent from another user's gift wall (OwnerPage/GetGiftList, OwnerPage/SendGift),
 * paid in 金豆 from the wallet; the wall reloads with the gift counted,
 * and (job 13) the owner's fans ranking lists the giver.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftWallActivityTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void aGoldGiftSentIsCountedOnTheWall() throws Exception {
        ServerSession.signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftWallActivity.class);
        intent.putExtra("ID", 1002);
        GiftWallActivity wall = Screens.open(GiftWallActivity.class, intent);
        View root = wall.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Crown"));
        Screens.clickText(root, "Crown");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
        int id = wall.getResources().getIdentifier("edit_num", "id", wall.getPackageName());
        ((EditText) ask.findViewById(id)).setText("2");
        ask.findViewById(wall.getResources().getIdentifier("bt_logout_dailog_exit", "id", wall.getPackageName())).performClick();
        Screens.until(() -> Screens.shows(root, "(2)"));
        assertTrue(Screens.shows(root, "(2)"));

        // job 13: the owner's fans ranking (OwnerPage/GetRankList) now lists the giver
        User owner = new User();
        owner.setId(1002);
        ActivityUtils.toFansGiftRankActivity(wall, owner, 0, 1);
        Activity rank = Screens.follow(wall);
        Screens.until(() -> Screens.shows(rank.getWindow().getDecorView(), "Lin Yue"));
        assertTrue(Screens.shows(rank.getWindow().getDecorView(), "Lin Yue"));
    }
}
