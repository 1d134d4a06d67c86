package com.dalvotix.client.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.live.data.WalletManager;
import com.dalvotix.client.live.entity.GiftGroup;
import com.dalvotix.client.live_audio.entity.RoomInfoEntity;
import com.dalvotix.client.live_audio.ui.AudioLiveActivity;
import com.dalvotix.client.myhome.ui.BePayActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.LiveRoutes;

/**
 * Job (live 5): send a gift in a live room through the gift store (the landscape store, whose send
 * button the room shows). The store shows the wallet and the server's gift tabs; a "豆豆" gift is
 * paid from beans with each gold bean worth 1000, so with 2 gold and 300 beans a gift of 2301 is
 * not sent but offers the recharge screen, and one of 2300 is given to the room's anchor.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftStoreDialogLanscapeDelegateTest {

    @Test
    public void aGiftIsPaidFromBeansAndGoldAndOneBeyondBothOffersRecharge() throws Exception {
        int user = ServerSession.signIn("13800000002");
        LiveRoutes live = LiveRoutes.of(ApiServer.start().getStore());
        assertEquals(2.0, live.gold(user), 0.0);
        RoomInfoEntity roomInfo = new RoomInfoEntity();
        roomInfo.setRoomId(6001);
        roomInfo.setNickName("Lin Yue");
        AudioLiveActivity room = Screens.open(AudioLiveActivity.class, new Intent()
                .putExtra("is_liver", false).putExtra("room_id", 6001L).putExtra("live_roomInfo", roomInfo));

        GiftStoreDialogLanscapeDelegate store = new GiftStoreDialogLanscapeDelegate(room);
        store.reloadGiftList();
        Screens.until(() -> store.giftStoreData.getTabCount() == 1 && WalletManager.getWallet() != null);
        GiftGroup anchor = new GiftGroup();
        anchor.roomId = 6001;
        anchor.userId = "1001";

        store.showGifts(anchor, 1001, 6001, 0);
        Screens.idle();
        View panel = store.getContentView();
        assertEquals("(2)", ((TextView) panel.findViewById(R.id.live_tv_bean)).getText().toString());
        assertEquals("(300)", ((TextView) panel.findViewById(R.id.live_tv_coin)).getText().toString());
        Screens.clickText(panel, "Bouquet");
        assertEquals("1", ((TextView) panel.findViewById(R.id.gift_count_input)).getText().toString());
        panel.findViewById(R.id.gift_send_button).performClick();
        Dialog recharge = ShadowDialog.getLatestDialog();
        assertTrue(recharge.isShowing());
        assertEquals("金豆余额不足，赶紧去充值吧",
                ((TextView) recharge.findViewById(R.id.promopt_ticket_content)).getText().toString());
        recharge.findViewById(R.id.dialog_btn_ok).performClick();
        Intent pay = shadowOf(room).getNextStartedActivity();
        assertEquals(BePayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(0, pay.getIntExtra("buy_type", -1));
        assertEquals(2f, pay.getFloatExtra("GD", -1f), 0f);
        for (JsonObject given : live.given()) {
            assertFalse(given.get("fromUserId").getAsInt() == user);
        }

        store.showGifts(anchor, 1001, 6001, 0);
        Screens.idle();
        Screens.clickText(panel, "Rose");
        int before = live.given().size();
        panel.findViewById(R.id.gift_send_button).performClick();
        Screens.until(() -> live.given().size() > before && Screens.toasted("赠送成功"));
        assertTrue(Screens.toasted("赠送成功"));
        JsonObject given = live.given().get(live.given().size() - 1);
        assertEquals(user, given.get("fromUserId").getAsInt());
        assertEquals(6001, given.get("roomId").getAsInt());
        assertEquals("1001", given.get("toUserId").getAsString());
        assertEquals("11", given.get("giftId").getAsString());
        assertEquals(0.0, live.gold(user), 0.0);
        Screens.until(() -> "(0)".equals(((TextView) panel.findViewById(R.id.live_tv_coin)).getText().toString()));
        assertEquals("(0)", ((TextView) panel.findViewById(R.id.live_tv_bean)).getText().toString());
    }
}
