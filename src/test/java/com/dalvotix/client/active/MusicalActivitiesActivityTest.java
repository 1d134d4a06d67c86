package com.dalvotix.client.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.polling.PollingService;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.util.ToolUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * My activities. The page polls the unread counts; news on a competition the user
 * started lights the third red dot, which goes out a second later with the stored counter set back
 * to 0. The "joined" tab lists the user-built competitions the user took part in.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicalActivitiesActivityTest {

    @After
    public void signOut() {
        MyApplication.getInstance().isLogin = false;
    }

    private static void texts(View view, List<String> into) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
                list.getAdapter().bindViewHolder(row, i);
                into.addAll(Screens.texts(row.itemView));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void newsOnAStartedCompetitionLightsItsTabAndTheJoinedOnesAreListed() throws Exception {
        int me = ServerSession.signIn("13800000003");
        MusicalActivitiesActivity page = Screens.open(MusicalActivitiesActivity.class, new Intent());
        View redDot = ((RelativeLayout) page.findViewById(R.id.red3)).getChildAt(1);
        // the dot goes out a second after it lights: note the counter while it is lit
        int[] litWith = {-1};
        Screens.until(() -> {
            if (redDot.getVisibility() == View.VISIBLE && litWith[0] < 0) {
                litWith[0] = ToolUtils.getPrefValue(PollingService.prefName, page, PollingService.activityReleaseKey + me, 0);
            }
            return litWith[0] >= 0;
        });
        assertEquals(1, litWith[0]);
        Screens.idle();
        assertEquals(View.GONE, redDot.getVisibility());
        assertEquals(0, ToolUtils.getPrefValue(PollingService.prefName, page, PollingService.activityReleaseKey + me, 0));

        List<String> joined = new ArrayList<>();
        Screens.until(() -> {
            joined.clear();
            texts(page.findViewById(R.id.vp), joined);
            return joined.contains("Piano night cup");
        });
        assertTrue(joined.toString(), joined.contains("Folk duet challenge") && joined.contains("Piano night cup"));
        assertTrue(joined.toString(), joined.contains("已结束") && joined.contains("进行中"));
    }
}
