/*
 * Drives SearchPlateActivity in pick mode (MODEL_KEY 1) through one pass. It waits for the group
 * pager to get an adapter and counts its tabs. It tries a blank keyword, then "music", and taps a
 * result. The search helper stands in for the keyboard's search key: it sets the text, sends an
 * Enter key-down and lets queued work run before the test checks results.
 */
package com.dalvotix.client.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 圈子搜索 (SearchPlateActivity). It opens with a tab per circle group (热圈, 最新
 * and the server's groups of circle/list_block), searches circles by keyword (circle/search_block)
 * and, opened to pick a circle for a post (model 1), hands the tapped circle back as "plate".
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPlateActivityTest {

    /**
     * Only ACTION_DOWN is sent, so the screen has to act on key-down for the search to fire.
     */
    private static void search(EditText input, String text) {
        input.setText(text);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Lets the queued search run so toasts and list updates can be checked right after the
        // call.
        Screens.idle();
    }

    @Test
    public void pickModeSearchesCirclesAndHandsTheTappedOneBack() throws Exception {
        server.ApiServer.start();
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SearchPlateActivity.class)
                .putExtra(SearchPlateActivity.MODEL_KEY, 1);
        final SearchPlateActivity search = Screens.open(SearchPlateActivity.class, pick);
        final ViewPager groups = search.findViewById(R.id.vp);
        // The pager's adapter is set only once the group list has loaded, so a null adapter means
        // the groups are not in yet.
        Screens.until(() -> groups.getAdapter() != null);
        // 热圈, 最新, then the server's two groups
        assertEquals(4, groups.getAdapter().getCount());
        assertTrue(Screens.texts(search.getWindow().getDecorView()).contains("圈子搜索"));

        EditText input = search.findViewById(R.id.et_search);
        // A keyword of spaces only counts as empty and must not reach the server.
        search(input, "   ");
        assertTrue(Screens.toasted("搜索关键字不能为空"));

        final View results = search.findViewById(R.id.rv_search);
        search(input, "music");
        Screens.until(() -> Screens.texts(results).contains("Music Makers"));
        assertTrue(Screens.texts(results).contains("Music Makers"));
        // Lin Yue Fans is a circle that does not match "music", so its absence shows the results
        // are filtered by the keyword.
        assertFalse(Screens.texts(results).contains("Lin Yue Fans"));

        // In pick mode a tap finishes the screen instead of opening the circle; the chosen Plate
        // comes back as the serializable extra "plate".
        Screens.clickText(results, "Music Makers");
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Plate plate = (Plate) shadowOf(search).getResultIntent().getSerializableExtra("plate");
        // The id is compared as a string, "303", which is how Plate exposes it.
        assertEquals("303", plate.getId());
        assertEquals("Music Makers", plate.getTitle());
    }
}
