/*
 * Shows the plates of one Part as a lazily loaded list in a three-column grid. The Part arrives
 * through newInstance arguments and is read in handleArguments. Until it is set, requestData
 * re-posts itself every 300 ms; after that, the group id picks one of three PlateList requests.
 * Tapping a plate returns it to the host activity as the "plate" result and finishes it.
 * InfoListItem events update the attend state of a matching plate.
 */
package com.dalvotix.client.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.dalvotix.client.R;
import com.dalvotix.client.community.adapter.PlateAdapter2;
import com.dalvotix.client.community.event.InfoListItem;
import com.dalvotix.client.community.entity.Part;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.community.list.PlateList;

public class OtherPlateFragment extends TDataListFragmentLazyLoading {
    /**
     * Null until handleArguments reads the "part" argument.
     */
    private Part part;

    @Override
    protected int layoutId() {
        return R.layout.fragment_search_plate;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), 3);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createPlateAdapter();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void requestData() {
        // The part arrives with the arguments; retry until it is set
        if (part == null) {
            // Posts on the main looper with no retry limit; it stops only once part is set.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            }, 300);
            return;
        }
        // Group id "-2" calls fetchPlates, "-1" calls fetchPlatePosts, and any other id is
        // searched with searchPlates. The page asked for is pageNo + 1, so pageNo 0 requests page
        // 1.
        if (part.getGroup_id().equals("-2"))
            ((PlateList) presenter).fetchPlates(pageSize, pageNo + 1);
        else if (part.getGroup_id().equals("-1"))
            ((PlateList) presenter).fetchPlatePosts(pageSize, pageNo + 1);
        else
            ((PlateList) presenter).searchPlates(part.getGroup_id(), pageSize, pageNo + 1);
    }

    @Override
    protected String getEmptyText() {
        return "该分类下目前没有圈子哦~";
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected BaseLogic createLogic() {
        // Both factory methods build a new PlateList; requestData and the event handler cast
        // presenter and adapter to their concrete types, so these must stay PlateList and
        // PlateAdapter2.
        return resetRefreshState();
    }

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    /**
     * Puts the Part under "part", which handleArguments reads back, and adds the play page and
     * source labels.
     */
    public static OtherPlateFragment newInstance(Part part) {
        Bundle args = new Bundle();
        args.putSerializable("part", part);
        SingBaseSupportFragment.putPlayArgs(args, "圈子", "圈子关注");
        OtherPlateFragment fragment = new OtherPlateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected PlateList resetRefreshState(){
        return new PlateList(tag, this);
    }

    @Override
    protected void handleArguments(Bundle argums) {
        super.handleArguments(argums);
        part = (Part) argums.getSerializable("part");
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The same pixel offset pads the left and right edges of the grid.
        int size = getResources().getDimensionPixelOffset(R.dimen.b_size_left_margin_with_recyclerview);
        this.recyclerLayout.getRecyclerView().addItemDecoration(new PlateItemDecoration(size, size));
    }

    /**
     * Adds edge padding to the outer columns of the three-column grid. It only touches views
     * containing R.id.item_top, and the column comes from position mod 3.
     */
    public static class PlateItemDecoration extends RecyclerView.ItemDecoration {

        private int rightOffset;
        private int leftOffset;

        public PlateItemDecoration(int leftOffset, int rightOffset) {
            this.leftOffset = leftOffset;
            this.rightOffset = rightOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            View itemParent = view.findViewById(R.id.item_top);
            if (itemParent != null) {
                int pos = parent.getChildLayoutPosition(view);
                outRect.left = 0;
                outRect.right = 0;
                // Example: positions 0 and 3 get the left offset, 2 and 5 get the right offset,
                // and 1 and 4 keep zero on both sides.
                if (pos % 3 == 0) {
                    outRect.left = leftOffset;
                    outRect.right = 0;
                } else if ((pos + 1) % 3 == 0) {
                    outRect.left = 0;
                    outRect.right = rightOffset;
                }
                // Vertical spacing is always zero for matching items.
                outRect.top = 0;
                outRect.bottom = 0;
            }
        }
    }

    protected PlateAdapter2 createPlateAdapter() {
        // Clicking a plate returns it with RESULT_OK under the "plate" extra and finishes the host
        // activity.
        PlateAdapter2 adapter = new PlateAdapter2(this, dataList);
        adapter.setListener(new AdapterListener() {
            @Override
            public void itemCallBack(ItemHolder itemHolder) {
                Plate plate = (Plate) itemHolder.getData();
                Intent intent = new Intent();
                intent.putExtra("plate", plate);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        return adapter;
    }

    public void onEventMainThread(InfoListItem event) {
        // Only events tagged with position 2 apply to this list.
        if (event.position != 2) {
            return;
        }
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                // Matching uses equals, and only the first matching plate is updated before
                // returning.
                if (dataList.get(i).equals(event.info)) {
                    ((Plate) dataList.get(i)).setIs_attend(event.info.getIs_attend());
                    ((PlateAdapter2) adapter).notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    protected void loadData() {
        // The presenter is attached before the base class loads data.
        attachPresenter(presenter);
        super.loadData();
    }
}
