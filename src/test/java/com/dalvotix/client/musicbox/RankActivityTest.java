package com.dalvotix.client.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.testing.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/**
 * Open a chart, on the older chart screen: RankActivity (extras rankId and
 * rankName, as the ranking rows pass them) loads the chart's first page from rank/detail and
 * lists its songs in rank order under the rank's name; a chart the server does not know leaves
 * the list empty and shows the reload state.
 */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    private static RankActivity open(String rankId, String rankName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankActivity.class)
                .putExtra("rankId", rankId)
                .putExtra("rankName", rankName);
        return Screens.open(RankActivity.class, intent);
    }

    private static List<String> songNames(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Song) {
                names.add(((Song) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    @Test
    public void aChartListsItsSongsInRankOrderAndAnUnknownOneOffersReload() throws Exception {
        RankActivity chart = open("yc", "原创歌曲排行榜");
        ListView list = chart.findViewById(R.id.listView);
        Screens.until(() -> !songNames(list).isEmpty());
        assertEquals(java.util.Arrays.asList("Quiet Harbour", "Morning River", "Long Road Home"), songNames(list));
        View root = chart.getWindow().getDecorView();
        assertTrue(Screens.texts(root).contains("原创歌曲排行榜"));
        assertEquals(View.GONE, chart.findViewById(R.id.loading).getVisibility());

        RankActivity unknown = open("nosuchrank", "?");
        ViewFlipper state = unknown.findViewById(R.id.state);
        Screens.until(() -> unknown.findViewById(R.id.loading).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.loading).getVisibility());
        assertEquals(1, state.getDisplayedChild());
        assertTrue(songNames(unknown.findViewById(R.id.listView)).isEmpty());
    }
}
