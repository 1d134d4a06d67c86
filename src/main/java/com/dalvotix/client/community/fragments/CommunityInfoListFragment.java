/*
 * Shows one tab of a community block's posts inside CommunityInfoListActivity, fetched 20 at a
 * time through PostListRequest. tabType selects the request's tab and the name getOtherName
 * reports: 0 all, 1 new, 2 hot, 3 essence. blockId selects the block, and both values come from
 * arguments that newInstance writes. The host pushes the block detail and hot entries in through
 * updateDetail and updateHotEntities. The fragment hands them to CommunityInfoListAdapter once the
 * adapter and rows exist. The onEventMainThread handlers remove a deleted post from the list or
 * insert a new one at the top.
 */
package com.dalvotix.client.community.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.dalvotix.client.R;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.community.adapter.CommunityInfoListAdapter;
import com.dalvotix.client.community.event.PostHolder;
import com.dalvotix.client.community.entity.CmyInfoHotEntity;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.DeletePostEvent;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.list.PostListRequest;
import com.dalvotix.client.community.ui.CommunityInfoListActivity;

import java.util.ArrayList;
import java.util.List;

public class CommunityInfoListFragment extends TDataListFragmentLazyLoading implements ScrollableViewHelper.ScrollableViewProvider {
    /**
     * Tab index. Values outside 0 to 3 fall back to the base name in getOtherName, and only 0
     * turns on setListVisible.
     */
    private int tabType = 0;
    private int blockId = 0;
    /**
     * Activities taken from the latest detail; passed to the adapter only when not null.
     */
    private List<CircleActive> activities;
    /**
     * Latest detail from the host, kept so that loadData can apply it once the adapter exists.
     */
    private CmyInfoListDetailEntity detailEntity;
    /**
     * Hot entries held until rows are loaded, then passed on by onLogicCallback or
     * updateHotEntities.
     */
    private List<CmyInfoHotEntity> hotEntities;

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createInfoListAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    public String getOtherName() {
        switch (tabType) {
            case 0:
                return "all";
            case 1:
                return "new";
            case 2:
                return "hot";
            case 3:
                return "essence";
        }
        return super.getOtherName();
    }

    /**
     * The tab type and block id go under the keys that handleArguments reads back.
     */
    public static CommunityInfoListFragment newInstance(int tabType, int blockId, String first, String second) {
        CommunityInfoListFragment fragment = new CommunityInfoListFragment();
        Bundle bundle = new Bundle();
        SingBaseSupportFragment.putPlayArgs(bundle, first, second);
        bundle.putInt("CommunityTabType", tabType);
        bundle.putInt("CommunityBlockId", blockId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void updateDetail(CmyInfoListDetailEntity detail) {
        detailEntity = detail;
        // Without an adapter the detail is only stored, and loadData applies it later.
        if (detail != null && adapter != null) {
            ((CommunityInfoListAdapter) adapter).setDetail(detail);

            activities = detail.getJoin_activity();
            if (activities != null) {
                ((CommunityInfoListAdapter) adapter).setActiveList(activities);
            }
        }
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        if (bundle != null) {
            tabType = bundle.getInt("CommunityTabType");
            blockId = bundle.getInt("CommunityBlockId");
        }
        // Page size is set to 20 on every argument read, even when the bundle is null.
        pageSize = 20;
    }

    protected PostListRequest resetRefreshState() {
        return new PostListRequest(tag, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected void loadData() {
        attachPresenter(presenter);
        super.loadData();
        // Applies a detail that arrived before the adapter was built.
        if (detailEntity != null) {
            updateDetail(detailEntity);
        }
        // Over-scroll past the top is turned off, and the adapter gets the source tag
        // "form_plate_detail".
        recyclerLayout.setCanOverTop(false);
        ((CommunityInfoListAdapter) adapter).setSourceTag("form_plate_detail");
    }

    @Override
    protected void requestData() {
        // Arguments are read again while blockId is still 0. pageNo counts the pages already
        // loaded, so the request asks for pageNo + 1, which is page 1 after reload.
        if (blockId == 0 && getArguments() != null) {
            handleArguments(getArguments());
        }
        ((PostListRequest) presenter).loadPosts(tabType, blockId, pageNo + 1, pageSize);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_community_works_record;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    protected CommunityInfoListAdapter createInfoListAdapter() {
        CommunityInfoListAdapter adapter;
        // Every tab builds the same adapter type on dataList; only tab 0 also calls
        // setListVisible(true).
        if (tabType == 1 || tabType == 2) {
            adapter = new CommunityInfoListAdapter(dataList, this);
        } else {
            adapter = new CommunityInfoListAdapter(dataList, this);
        }
        if (tabType == 0) {
            adapter.setListVisible(true);
        }
        return adapter;
    }

    @Override
    public View getScrollableView() {
        if (recyclerLayout == null) {
            return null;
        }
        return recyclerLayout.getRecyclerView();
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int what) {
        super.onLogicCallback(logicResult, what);
        // Activity.isDestroyed exists only from API 17, so older devices check isFinishing before
        // calling the host's stopRefresh; the host must be a CommunityInfoListActivity.
        if (Build.VERSION.SDK_INT >= 17) {
            if (getActivity() != null && !getActivity().isDestroyed()) {
                ((CommunityInfoListActivity) getActivity()).stopRefresh();
            }
        } else {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((CommunityInfoListActivity) getActivity()).stopRefresh();
            }
        }

        // Hot entries are handed over on the first callback that finds rows while the adapter's
        // hot list is empty. The value passed is hotEntities as currently held, which is null if
        // the host has not sent it yet.
        if (adapter != null && dataList.size() > 0 && ((CommunityInfoListAdapter) adapter).getHotList().size() == 0) {
            ((CommunityInfoListAdapter) adapter).setHotList(hotEntities);
        }
    }

    public void updateHotEntities(List<CmyInfoHotEntity> hotEntities) {
        this.hotEntities = hotEntities;
        // With no rows loaded yet, the entries are only stored, and onLogicCallback applies them
        // later.
        if (dataList != null && dataList.size() > 0) {
            ((CommunityInfoListAdapter) adapter).setHotList(hotEntities);
        }
    }

    /**
     * Restarts paging from page 1 by resetting pageNo and loadedCount; the rows already loaded
     * stay until new data replaces them.
     */
    public void reload() {
        pageNo = 0;
        this.loadedCount = 0;
        requestData();
    }

    /**
     * Finds the first row with the same post id, copies only its manage_type, and redraws the
     * whole list; if no row matches, nothing changes.
     */
    public void updatePost(Post post) {
        for (Post p : (java.util.List<Post>) dataList) {
            if (p.getPost_id() == post.getPost_id()) {
                p.setManage_type(post.getManage_type());
                ((CommunityInfoListAdapter) adapter).notifyDataSetChanged();
                break;
            }
        }
    }

    public void onEventMainThread(DeletePostEvent event) {
        // Removal uses Post's equality; if no row matches, the list is still redrawn.
        if (dataList != null) {
            dataList.remove(event.getPost());
        } else {
            return;
        }
        ((CommunityInfoListAdapter) adapter).notifyDataSetChanged();
    }

    public void onEventMainThread(PostHolder post) {
        // Only a holder with position 6 on the all (0) or new (1) tab inserts its post at index 0.
        // A missing list is created first, and the front layout is hidden only when an adapter
        // exists.
        if (post.getPosition() == 6) {
            if (tabType == 0 || tabType == 1) {
                if (dataList == null) {
                    dataList = new ArrayList<>();
                }
                dataList.add(0, post.getPost());
                if (adapter != null) {
                    ((CommunityInfoListAdapter) adapter).notifyDataSetChanged();
                    hideFrontLayout();
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's bus registration is dropped after the base teardown.
        if (adapter != null) {
            ((CommunityInfoListAdapter) adapter).unregisterBus();
        }
    }

    @Override
    protected String getEmptyText() {
        return "木有数据";
    }
}
