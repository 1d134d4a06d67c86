package com.dalvotix.client.find.release.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvotix.client.testing.Screens;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * Song pickers: the song search of the picker, SearchSongActivity with its
 * SearchSongFragmentFromNet tabs (原创 / 翻唱 / 伴奏), each a SearchChooseSongFragment that searches
 * its own song type through go/search.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSongActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    private static SearchSongActivity open() {
        ApiServer.start();
        return Screens.open(SearchSongActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchSongActivity.class));
    }

    /**
     * Whether a song row shows the name: the tabs' lists (ListViews in a ViewPager, which
     * Screens does not lay out) are given a height to lay their rows out in first.
     */
    private static boolean shows(View view, String name) {
        if (view instanceof ListView && view.isShown()) {
            view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 320, 2000);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), name)) {
                    return true;
                }
            }
        }
        return view instanceof TextView && view.isShown() && name.equals(String.valueOf(((TextView) view).getText()));
    }

    @Test
    public void eachTabFindsTheSongsOfItsType() throws Exception {
        SearchSongActivity search = open();
        View root = search.getWindow().getDecorView();
        EditText box = (EditText) Screens.view(search, "et_search");
        box.requestFocus();
        box.setText("r");
        // the user typed in the box, so it has the focus the keyboard is hidden from (Robolectric
        // does not track an activity's focus on its own)
        shadowOf(search).setCurrentFocus(box);
        Screens.view(search, "tv_search").performClick();
        Screens.until(() -> shows(root, "Quiet Harbour"));
        // 原创 (yc): the originals holding "r", not the cover
        assertTrue(shows(root, "Morning River"));
        assertTrue(shows(root, "Long Road Home"));
        assertFalse(shows(root, "Paper Lanterns"));

        // 翻唱 (fc): the tab searches the same keyword for covers when it is chosen
        Screens.view(search, "rd_musicbox_fc").performClick();
        Screens.until(() -> shows(root, "Paper Lanterns"));
        assertTrue(shows(root, "Paper Lanterns"));
    }

    @Test
    public void aBlankKeywordIsNotSearched() {
        SearchSongActivity search = open();
        ((EditText) Screens.view(search, "et_search")).setText("   ");
        Screens.view(search, "tv_search").performClick();
        Screens.idle();
        assertTrue(Screens.toasted("搜索关键字不能为空"));
    }
}
