package com.dalvotix.client.myhome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.entity.PropsEntity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.util.GsonUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** Job myhome 34: buy a prop (购买道具) in 金豆, opened with the prop the shop's list row passes as "entity". */
@RunWith(RobolectricTestRunner.class)
public class PropsDetailsActivityTest {

    @After
    public void signOut() {
        MyApplication.getInstance().isLogin = false;
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** Opens the prop, picks its first price (7天, 10 金豆), taps 购买 and confirms. */
    private static PropsDetailsActivity buyForAWeek() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PropsDetailsActivity.class);
        intent.putExtra("entity", GsonUtil.getInstall().fromJson("{\"id\":61,\"name\":\"星光座驾\"}", PropsEntity.class));
        PropsDetailsActivity screen = Screens.open(PropsDetailsActivity.class, intent);
        View root = screen.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "7天"));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("购买道具"));
        Screens.clickText(root, "7天");
        Screens.view(screen, "buy").performClick();
        Screens.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("是否确认购买该道具?"));
        confirm.findViewById(screen.getResources().getIdentifier("bt_logout_dailog_exit", "id", screen.getPackageName())).performClick();
        return screen;
    }

    @Test
    public void withEnoughGoldThePropIsBoughtAndThenOfferedAsARenewal() throws Exception {
        ServerSession.signIn("13800000003");
        PropsDetailsActivity screen = buyForAWeek();
        Screens.until(() -> Screens.toasted("购买成功"));
        assertTrue(Screens.toasted("购买成功"));
        Screens.until(() -> Screens.texts(screen.getWindow().getDecorView()).contains("余额：40金豆 充值 >"));
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).toString(),
                Screens.texts(screen.getWindow().getDecorView()).contains("续费"));
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("余额：40金豆 充值 >"));
    }

    @Test
    public void withTooLittleGoldTheBuyIsRefusedAndTheBalanceLeadsToRecharge() throws Exception {
        ServerSession.signIn("13800000002");
        PropsDetailsActivity screen = buyForAWeek();
        Screens.until(() -> Screens.toasted("金豆不足，请先充值"));
        assertTrue(Screens.toasted("金豆不足，请先充值"));
        Screens.view(screen, "jdNum").performClick();
        Intent recharge = shadowOf(screen).getNextStartedActivity();
        assertEquals(BePayActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(0, recharge.getIntExtra("buy_type", -1));
    }
}
