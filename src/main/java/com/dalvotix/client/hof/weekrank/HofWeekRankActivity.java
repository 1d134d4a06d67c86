/*
 * Shows the weekly ranking as a two-column grid that acts mostly like a one-column list.
 * HofWeekRankLogic loads one page for the week held in selectedWeek. Its side results come back
 * through onLogicCallback, which passes tips to HofWeekRankAdapter under code 1 and the week list
 * under code 2. When the user picks a week in the adapter's picker, the adapter passes back that
 * week's key; the activity stores it, resets paging and requests again. A login success resets
 * paging the same way. The item decoration and span lookup depend on the adapter's fixed row
 * positions.
 */
package com.dalvotix.client.hof.weekrank;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.hof.HofUmsTracker;
import com.dalvotix.client.interaction.entity.WeekHistory;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

public class HofWeekRankActivity extends TDataListActivity {

    /**
     * Week key sent with every list request. It is empty until a week is picked, then holds the
     * value the adapter passes from its picker.
     */
    private String selectedWeek = "";

    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    /**
     * Both creatLogic and provideListLogic return a new HofWeekRankLogic from here, so each call gets
     * its own instance bound to this activity.
     */
    protected HofWeekRankLogic reloadAfterLogin() {
        return new HofWeekRankLogic(TAG, this);
    }

    @Override
    public void OnLoginSuccess() {
        super.OnLoginSuccess();
        // Both counters go to zero before reloading, so toGetDataList asks for page 1 again.
        offset = 0;
        pageIndex = 0;
        toGetDataList();
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        // Two spans per row, so the span lookup below can put two cards side by side.
        return new GridLayoutManager(this, 2);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_circle_week_rank;
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();

        HofUmsTracker.trackExposure2030();
    }

    @Override
    protected void initViews() {
        super.initViews();

        titleView.setText("应援圈周榜TOP100");
        helpButton.setVisibility(View.GONE);

        // Adapter positions 3 and 4 are the second and third top cards, which share one row.
        // Giving 3 a 5dp right inset and 4 a 5dp left inset leaves a 10dp gap between them.
        refreshLayout.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 3)
                    outRect.right = DisplayUtil.dip2px(HofWeekRankActivity.this, 5);
                else
                    outRect.right = 0;

                if (parent.getChildAdapterPosition(view) == 4)
                    outRect.left = DisplayUtil.dip2px(HofWeekRankActivity.this, 5);
                else
                    outRect.left = 0;

                // Position 5 is the first ordinary ranking row, so it gets 37dp above it. Every
                // other row gets 10dp.
                if (parent.getChildAdapterPosition(view) == 5)
                    outRect.top = DisplayUtil.dip2px(HofWeekRankActivity.this, 37);
                else
                    outRect.top = DisplayUtil.dip2px(HofWeekRankActivity.this, 10);

                outRect.bottom = 0;
            }
        });

        GridLayoutManager manager = (GridLayoutManager) refreshLayout.getRecyclerView().getLayoutManager();
        // Only positions 3 and 4 take one span each. Every other row takes both spans and fills
        // the width, so the first top card at position 2 sits alone.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 3 || position == 4)
                    return 1;

                return 2;
            }
        });
    }

    /**
     * Pages are requested one-based, so pageIndex 0 asks for page 1. The cast needs logic to be a
     * HofWeekRankLogic, which both factory methods return.
     */
    @Override
    protected void toGetDataList() {
        ((HofWeekRankLogic) logic).requestList(pageIndex + 1, pageSize, selectedWeek);
    }

    /**
     * Builds the adapter over the activity's items. Its listener is how a picker choice reaches
     * this activity.
     */
    protected HofWeekRankAdapter checkLogin() {
        HofWeekRankAdapter checkLoginAdapter = new HofWeekRankAdapter(this, items);
        checkLoginAdapter.setListener(new AdapterListener() {
            @Override
            public void itemCallBack(ItemHolder item) {
                // The item data is the picked week's key, a String set by the adapter's picker.
                // Paging restarts so the new week loads from page 1.
                selectedWeek = (String) item.getData();
                pageIndex = 0;
                offset = 0;
                toGetDataList();
            }
        });
        return checkLoginAdapter;
    }

    @Override
    public void onLogicCallback(LogicResult lr, int requsetCode) {
        super.onLogicCallback(lr, requsetCode);
        // The codes match HofWeekRankLogic.parseResponse: 1 carries the tips list and 2 carries
        // the week history list. Any other code is handled only by the superclass.
        switch (requsetCode) {
            case 1: {
                ((HofWeekRankAdapter) adapter).setTips((ArrayList<String>) lr.getReturnObject());
            }
            break;
            case 2: {
                ((HofWeekRankAdapter) adapter).loadWeekHistory((ArrayList<WeekHistory>) lr.getReturnObject());
            }
            break;
        }
    }

    /**
     * Nothing is read from the intent. The first request uses the empty selectedWeek.
     */
    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }
}
