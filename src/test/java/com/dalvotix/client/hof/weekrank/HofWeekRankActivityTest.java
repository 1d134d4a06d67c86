package com.dalvotix.client.hof.weekrank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * Hall of fame weekly popularity rank: HofWeekRankActivity, as the
 * interaction tab's star-circle row starts it, loads page 1 of the newest week's circle rank
 * (circle/circlemain, action circle/list_famous_week_rank): the circles by week popularity, most
 * first, under the newest week (the picker row) and the guide's tips.
 */
@RunWith(RobolectricTestRunner.class)
public class HofWeekRankActivityTest {

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theNewestWeeksCirclesAreRankedByPopularity() throws Exception {
        server.ApiServer.start();
        HofWeekRankActivity rank = Screens.open(HofWeekRankActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HofWeekRankActivity.class));
        View root = rank.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Cover Club"));
        RecyclerView list = findList(root);
        HofWeekRankAdapter rows = (HofWeekRankAdapter) list.getAdapter();
        // rows: 0 the guide's tips, 1 the week picker, then the circles
        assertEquals(6, rows.getItemCount());
        String[] names = {"Piano Hall", "Night Owls", "Folk Friends", "Cover Club"};
        long[] popularity = {5100, 4200, 3200, 900};
        for (int i = 0; i < names.length; i++) {
            CmyInfoListDetailEntity circle = (CmyInfoListDetailEntity) rows.getItem(i + 2);
            assertEquals(names[i], circle.getTitle());
            assertEquals(popularity[i], circle.getBlock_rq());
        }
        assertTrue(Screens.shows(root, "第50期(12.08-12.14)"));
        assertTrue(Screens.shows(root, "Each support raises a circle's week popularity"));
    }
}
