/*
 * Lists the members of one circle application in a four-column grid, loading 20 per page. The
 * apply id read from the intent is passed with the current page index to the CircleApplyList logic
 * on every load. A callback with code 6 gives the adapter a user and a count. When that count is
 * positive, it decides whether more pages exist; otherwise the base class decides. Each item's
 * width in the grid comes from the adapter's role for that position.
 */
package com.dalvotix.client.community.ui;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.community.adapter.CreateWallListAdapter;
import com.dalvotix.client.community.list.CircleApplyList;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.OffsetDecoration;

import java.util.ArrayList;

/**
 * 类描述：圈内创墙
 */

public class CreateWallListActivity extends TDataListActivity{

    /**
     * Falls back to 0 when the intent has no KEY_APPLY_ID extra.
     */
    private int applyId;
    public static final String KEY_APPLY_ID = "key_apply_id";

    @Override
    protected BaseLogic creatLogic() {
        return createWallListLogic();
    }

    @Override
    protected ListLogic provideListLogic() {
        return createWallListLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createWallListAdapter();
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    protected CircleApplyList createWallListLogic() {
        return new CircleApplyList(TAG,this);
    }

    @Override
    protected void initClass() {
        super.initClass();
        // Twenty items are requested per page. This number also matters when comparing the loaded
        // count to the total in updateLoadMoreState.
        setPageSize(20);
    }

    @Override
    protected void readIntentData(Intent intent) {
        applyId = intent.getIntExtra(KEY_APPLY_ID,0);
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("创圈墙");
        helpButton.setVisibility(View.INVISIBLE);
        // The cast depends on provideLayoutManager returning a GridLayoutManager.
        GridLayoutManager layoutManager = (GridLayoutManager) refreshLayout.getRecyclerView().getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter's role value is used directly as the span size. It must be between 1
                // and 4, the span count set in provideLayoutManager; 4 fills a whole row.
                return ((CreateWallListAdapter)adapter).getItemRole(position);
            }

            @Override
            public int getSpanIndex(int position, int spanCount) {
                return super.getSpanIndex(position, spanCount);
            }
        });

        // The padding is 9dp and the spacing is 2dp, so the vertical gap is 11dp, each converted
        // to pixels for the current display.
        int padding = DisplayUtil.dip2px(getApplication(),9);
        int spacing = DisplayUtil.dip2px(getApplication(),2);
        int verticalSpacing = padding+spacing;
        refreshLayout.getRecyclerView().addItemDecoration(new OffsetDecoration(padding,padding,verticalSpacing,padding));

    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        // Four columns. Each item's span from getSpanSize is measured against this count.
        return new GridLayoutManager(this,4,GridLayoutManager.VERTICAL,false);
    }

    @Override
    protected void toGetDataList() {
        ((CircleApplyList)logic).requestMembers(applyId,pageIndex);
    }

    @Override
    public void showPlayingAnimation(boolean isPlay) {

    }

    protected CreateWallListAdapter createWallListAdapter() {
        return new CreateWallListAdapter(this, items,TAG);
    }
    @Override
    public void onLogicCallback(LogicResult result, int what) {
        super.onLogicCallback(result, what);
        // Code 6 carries the user as the return object and the member total in arg1. Both are
        // stored on the adapter for display and paging.
        if(what==6){
            User user = (User) result.getReturnObject();
            ((CreateWallListAdapter)adapter).setUser(user);
            ((CreateWallListAdapter)adapter).setElderCount(result.getArg1());
        }
    }

    @Override
    protected void updateLoadMoreState(ArrayList models) {
        if(refreshLayout.getLoadMoreView()!=null){
            // A positive total decides paging here. Example: with a total of 45, 40 loaded items
            // keep loading on, and 45 loaded items show no more.
            if(((CreateWallListAdapter)adapter).getElderCount()>0){
                if (items.size() >= ((CreateWallListAdapter)adapter).getElderCount()) {
                    refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
                } else {
                    refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
                }
            }else {
                // With no known total, the base class decides the load-more state from the last
                // page.
                super.updateLoadMoreState(models);
            }
        }

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_create_wall_list;
    }

    @Override
    protected boolean requiresLogin() {
        // This list can be opened without signing in.
        return false;
    }
}
