package com.dalvotix.client.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.testing.Screens;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.ApiServer;

/**
 * Job (live 7): the barrage rank tab of a live room (the room screen hands it the Bundle "room").
 * It asks the live host for the room's barrages and lists them most seen first, each with its
 * sender, its words and how often it was seen; a room without barrages, not live, says it has
 * not started.
 */
@RunWith(RobolectricTestRunner.class)
public class DankuRankListFragmentTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** The tab in a room screen that was handed room roomId. */
    private static DankuRankListFragment open(int roomId) {
        LiveRoomInfo room = new LiveRoomInfo();
        room.setRoomId(roomId);
        Bundle extras = new Bundle();
        extras.putSerializable("room", room);
        FragmentActivity roomScreen = Robolectric.buildActivity(FragmentActivity.class,
                new Intent().putExtras(extras)).setup().get();
        DankuRankListFragment tab = new DankuRankListFragment();
        roomScreen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    @Test
    public void theRoomsBarragesAreListedMostSeenFirst() throws Exception {
        ListView list = (ListView) open(7).getView().findViewById(R.id.xxListView);
        Screens.until(() -> rows(list) >= 2);

        assertEquals(2, rows(list));
        List<String> first = Screens.texts(row(list, 0));
        List<String> second = Screens.texts(row(list, 1));
        assertTrue(first.toString(), first.contains("Chen Xi") && first.contains("Lovely voice") && first.contains("40"));
        assertTrue(second.toString(), second.contains("Zhou Ming") && second.contains("Encore please") && second.contains("12"));
    }

    @Test
    public void aRoomWithoutBarragesSaysItHasNotStarted() throws Exception {
        DankuRankListFragment tab = open(8);
        TextView empty = (TextView) tab.getView().findViewById(R.id.tv_data_is_zero);
        Screens.until(() -> "还没开始呢，别着急~~".equals(String.valueOf(empty.getText())));

        assertEquals("还没开始呢，别着急~~", empty.getText().toString());
        assertEquals(0, rows((ListView) tab.getView().findViewById(R.id.xxListView)));
    }

    /** The rows of the list's own adapter (the list wraps it with its header and footer). */
    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        return list.getAdapter().getView(position, null, list);
    }
}
