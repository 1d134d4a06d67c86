/*
 * Hosts MusicLibraryFragment in a bare FragmentActivity, switches its ViewPager to page 1, and
 * finds the ParentStarCircleFragment among the library's child fragments. findList walks the
 * fragment's views for the feed, and circles reads each post row's circle name by scrolling every
 * adapter position into view. The test polls until three named rows are bound, checks their order,
 * then clicks a circle name and inspects the intent the host was asked to start. The server starts
 * inside the test and stops once after the class.
 */
package com.dalvotix.client.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.farm.starcircle.ui.ParentStarCircleFragment;
import com.dalvotix.client.testing.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * The music library's 粉丝圈 tab (MusicLibraryFragment page 1,
 * ParentStarCircleFragment; nothing in the app hosts the library, so a plain activity does). It
 * lists the circles' recommended posts (circle/list_rec_post), most liked first, and a post's
 * circle name opens that circle.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryFragmentFanCircleTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /**
     * Depth-first search in child order: the first RecyclerView reached is returned, even if
     * deeper ones follow, and null when there is none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The circle names the feed's post rows show, top first. */
    private static List<String> circles(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // The adapter is checked on every pass, so a feed without an adapter yet gives an empty
        // list and the polling continues.
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getItemCount(); position++) {
            // findViewHolderForAdapterPosition finds only rows that have been laid out, so each
            // position is scrolled to first; the texts call's result is unused.
            list.scrollToPosition(position);
            Screens.texts(list);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            View circle = row == null ? null : row.itemView.findViewById(R.id.from_plate);
            // Rows whose from_plate view is missing, not a TextView or empty are skipped, so only
            // posts that show a circle name are counted.
            if (circle instanceof android.widget.TextView && ((android.widget.TextView) circle).getText().length() > 0) {
                names.add(((android.widget.TextView) circle).getText().toString());
            }
        }
        return names;
    }

    @Test
    public void theFanCircleTabListsRecommendedPostsAndOpensTheirCircle() throws Exception {
        ApiServer.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MusicLibraryFragment library = new MusicLibraryFragment();
        // commitNow adds the fragment synchronously, so getView is set by the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, library).commitNow();
        Screens.idle();
        ViewPager tabs = library.getView().findViewById(R.id.vp_music_lib);
        tabs.setCurrentItem(1);
        Screens.idle();
        ParentStarCircleFragment fans = null;
        // If more than one ParentStarCircleFragment is present, the last one in the manager's list
        // is used.
        for (android.support.v4.app.Fragment page : library.getChildFragmentManager().getFragments()) {
            if (page instanceof ParentStarCircleFragment) {
                fans = (ParentStarCircleFragment) page;
            }
        }
        assertNotNull(fans);
        final RecyclerView feed = findList(fans.getView());
        // Waits for exactly three names; a partly bound feed returns fewer and keeps polling.
        Screens.until(() -> circles(feed).size() == 3);
        assertEquals(java.util.Arrays.asList("Zhou Ming Club", "Lin Yue Fans", "Music Makers"), circles(feed));

        Screens.clickText(feed, "Zhou Ming Club");
        Intent circle = shadowOf(host).getNextStartedActivity();
        assertNotNull(circle);
        assertTrue(circle.getComponent().getClassName(), circle.getComponent().getClassName().endsWith("CommunityInfoListActivity"));
        // Checks only that 302 appears somewhere in the extras' text, not under which key.
        assertTrue(circle.getExtras().toString(), circle.getExtras().toString().contains("302"));
    }
}
