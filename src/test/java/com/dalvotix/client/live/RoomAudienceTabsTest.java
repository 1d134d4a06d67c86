package com.dalvotix.client.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.data.GiftStoreModel;
import com.dalvotix.client.live.entity.GiftGroup;
import com.dalvotix.client.live.entity.GiftItem;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.session.LiveSession;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/**
 * Job (live 6): who is in the room and the fans rank, the room screen's tabs (the screen hands
 * them the Bundle "room" and keeps the room in the session). With Zhou Ming and Chen Xi in room
 * 6002 and Chen Xi having given two Crowns (3 each), the audience tab lists both, the giver first
 * with what he gave, and the fans rank lists only the giver.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomAudienceTabsTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @After
    public void leave() {
        LiveSession.setRoomInfo(null);
        MyApplication.getInstance().isLogin = false;
    }

    /** The signed-in user enters room 6002 as the room screen does, and gives it count Crowns when count > 0. */
    private static void enterAndGive(String phone, int count) throws Exception {
        ServerSession.signIn(phone);
        LiveApi.getInstance().enterRoom(6002);
        if (count > 0) {
            GiftGroup group = new GiftGroup();
            group.roomId = 6002;
            group.userId = "1002";
            GiftItem crown = new GiftItem();
            crown.id = 13;
            boolean[] given = {false};
            GiftStoreModel.sendGift(group, crown, count, (ok, message) -> given[0] = ok);
            Screens.until(() -> given[0]);
            assertTrue(given[0]);
        }
    }

    private static ListView open(Fragment tab) {
        LiveRoomInfo room = new LiveRoomInfo();
        room.setRoomId(6002);
        LiveSession.setRoomInfo(room);
        Bundle extras = new Bundle();
        extras.putSerializable("room", room);
        FragmentActivity roomScreen = Robolectric.buildActivity(FragmentActivity.class,
                new Intent().putExtras(extras)).setup().get();
        roomScreen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return (ListView) tab.getView().findViewById(R.id.xxListView);
    }

    private static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(Screens.texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    @Test
    public void theAudienceAndTheFansRankOfTheRoom() throws Exception {
        enterAndGive("13800000002", 0);
        enterAndGive("13800000003", 2);

        ListView audience = open(new AudienceListFragment());
        Screens.until(() -> rows(audience).size() == 2);
        List<List<String>> viewers = rows(audience);
        assertEquals(viewers.toString(), 2, viewers.size());
        assertTrue(viewers.toString(), viewers.get(0).contains("Chen Xi") && viewers.get(0).contains("6"));
        assertTrue(viewers.toString(), viewers.get(1).contains("Zhou Ming"));

        ListView fans = open(new FansRankListFragment());
        Screens.until(() -> rows(fans).size() > 0);
        List<List<String>> givers = rows(fans);
        assertEquals(givers.toString(), 1, givers.size());
        assertTrue(givers.toString(), givers.get(0).contains("Chen Xi") && givers.get(0).contains("6"));
    }
}
