/*
 * Opens the hot-rank page against a local API server with a circle entity built in code, then
 * reads each tab's rows as they are drawn to check the member order for each period. Tab index
 * maps to the fragment manager's list, so the helpers depend on that list holding the three rank
 * fragments in pager order. Each tab is selected before it is polled, and a tab whose view is not
 * yet built yields no names, so the polling keeps waiting. The rules check reads the last dialog
 * shown after the help button is clicked.
 */
package com.dalvotix.client.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.fragments.CommunityHotRankFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * A circle's 红人榜 (CommunityHotRankActyvity with the circle as key_entity, as the
 * circle page opens it): tabs 日榜 / 周榜 / 总榜, each listing the circle's members by that
 * period's repute (circle/get_ranking_list), and 规则, a dialog of the server's rule lines.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityHotRankActyvityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** The names in the rank tab of this type, top first. */
    private static List<String> names(CommunityHotRankActyvity page, int index) {
        // The index picks from the fragment manager's list, so 0, 1 and 2 must line up with the
        // pager's day, week and total tabs.
        Fragment tab = page.getSupportFragmentManager().getFragments().get(index);
        List<String> names = new ArrayList<>();
        // A tab whose view is not created yet gives an empty list, which keeps the until
        // conditions false instead of failing.
        if (tab.getView() == null) {
            return names;
        }
        RecyclerView list = findList(tab.getView());
        // each row is as tall as the list: show one row at a time
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getItemCount(); position++) {
            // Scrolling one position at a time, with Screens.texts laying the tab out again, makes
            // the row at that position bound before it is read.
            list.scrollToPosition(position);
            Screens.texts(tab.getView());
            // A row that is still not bound gives no names for that position rather than stopping
            // the walk.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            for (String text : row == null ? new ArrayList<String>() : Screens.texts(row.itemView)) {
                // Only the three member names are kept, so counts or labels in the same row are
                // ignored and the list reads top first.
                if (text.equals("Lin Yue") || text.equals("Zhou Ming") || text.equals("Chen Xi")) {
                    names.add(text);
                }
            }
        }
        return names;
    }

    /**
     * Returns the first RecyclerView in depth-first order, or null when the view holds none.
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

    @Test
    public void eachPeriodRanksTheCirclesMembersAndRulesComeFromTheServer() throws Exception {
        ApiServer.start();
        CmyInfoListDetailEntity circle = new CmyInfoListDetailEntity();
        circle.setId("301");
        circle.setTitle("Lin Yue Fans");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityHotRankActyvity.class)
                .putExtra("key_entity", circle);
        final CommunityHotRankActyvity page = Screens.open(CommunityHotRankActyvity.class, intent);
        assertTrue(Screens.texts(page.getWindow().getDecorView()).contains("红人榜"));
        // Exactly three rank fragments must be attached, one per period.
        assertEquals(3, page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommunityHotRankFragment).count());
        final android.support.v4.view.ViewPager tabs = page.findViewById(R.id.vp);
        // Counts 2, 3 and 3 match the expected lists below: the day tab lacks one member.
        Screens.until(() -> names(page, 0).size() == 2);
        tabs.setCurrentItem(1);
        Screens.until(() -> names(page, 1).size() == 3);
        tabs.setCurrentItem(2);
        Screens.until(() -> names(page, 2).size() == 3);
        // 日榜: Chen Xi has nothing today
        assertEquals(java.util.Arrays.asList("Zhou Ming", "Lin Yue"), names(page, 0));
        assertEquals(java.util.Arrays.asList("Chen Xi", "Lin Yue", "Zhou Ming"), names(page, 1));
        assertEquals(java.util.Arrays.asList("Lin Yue", "Zhou Ming", "Chen Xi"), names(page, 2));

        page.findViewById(R.id.client_layer_help_button).performClick();
        // The help button's dialog is the latest one shown, so its texts are the rule lines.
        Dialog rules = ShadowDialog.getLatestDialog();
        List<String> lines = Screens.texts(rules.getWindow().getDecorView());
        assertTrue(lines.toString(), lines.contains("红人值由在圈子里发帖、回复和获赞得到"));
        assertTrue(lines.contains("日榜每天零点更新，周榜每周一零点更新"));
    }
}
