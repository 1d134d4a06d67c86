/*
 * Lists footprint entries for one community block in pages of 20, and drives the 'leave a wish'
 * button and message shown above an empty list. requestData passes blockId and the next page
 * number to FootPrintListRequest. onLogicCallback does one of three things: it stores the returned
 * user info for the adapter, shows the end-of-list state, or marks the wish as left. After that,
 * while the activity is alive, it tells the parent CommunityInfoListSupportActivityFragment to
 * stop refreshing. When no rows are loaded, updateWishState reads the wish count and total count
 * from that parent to set up the button and message, and then shows the empty layout.
 */
package com.dalvotix.client.community.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.community.adapter.CommunityInfoFootprintAdapter;
import com.dalvotix.client.community.entity.FootPrintUserInfoEntity;
import com.dalvotix.client.community.list.FootPrintListRequest;
import com.dalvotix.client.community.ui.CommunityInfoListSupportActivityFragment;
import com.dalvotix.client.listener.DebouncedClickListener;

/**
 * 足迹评论的fragment
 */

public class CommunityInfoFootprintFragment extends TDataListFragmentLazyLoading implements ScrollableViewHelper.ScrollableViewProvider {
    /**
     * Wish button. Each click asks FootPrintListRequest for this block's footprint count, and the
     * button is disabled once a wish is recorded.
     */
    private TextView levelText;
    /**
     * User info from result 101, handed to the adapter; cleared on result 102.
     */
    private FootPrintUserInfoEntity footPrintInfo;
    /**
     * Block id for every request; 0 means the arguments have not been read yet.
     */
    private int blockId = 0;
    /**
     * Wish count message; set invisible when the parent reports no wishes.
     */
    private TextView wishText;
    /**
     * Empty-state panel, made visible only by updateWishState.
     */
    private View noDataLayout;

    @Override
    protected ListLogic createPresenter() {
        // createPresenter and createLogic each get a new FootPrintListRequest; requestData and the
        // click handler cast presenter to that type.
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createFootprintAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * first and second go through putPlayArgs, and blockId goes under the key that handleArguments
     * reads.
     */
    public static CommunityInfoFootprintFragment newInstance(int blockId, String first, String second) {
        CommunityInfoFootprintFragment fragment = new CommunityInfoFootprintFragment();
        Bundle bundle = new Bundle();
        SingBaseSupportFragment.putPlayArgs(bundle, first, second);
        bundle.putInt("CommunityBlockId", blockId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        levelText = (TextView) view.findViewById(R.id.level_tv);
        wishText = (TextView) view.findViewById(R.id.have_level_wish_tv);
        noDataLayout = view.findViewById(R.id.foot_print_no_data_layout);
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        if (bundle != null) {
            blockId = bundle.getInt("CommunityBlockId");
        }
        // Page size is set to 20 on every argument read, even when the bundle is null.
        pageSize = 20;
    }

    protected FootPrintListRequest resetRefreshState() {
        return new FootPrintListRequest(tag, this);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        levelText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((FootPrintListRequest) presenter).loadFootPrintCount(blockId);
            }
        });
    }

    @Override
    protected void showNoMore() {
        // Besides marking the end of paging, this refreshes the empty-state wish panel.
        if (recyclerLayout.getLoadMoreView() != null) {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
        }
        updateWishState();

    }

    public void updateWishState() {
        // The wish panel is set up only for an empty list; with any rows loaded it is left
        // untouched.
        if (dataList != null && dataList.size() > 0) {
            return;
        }
        // getParentFragment is cast to CommunityInfoListSupportActivityFragment, so this fragment
        // works only under that parent. Example: if onDrawn returns 3, the message shows 3 in
        // place of %s; 0 or less hides it.
        int count = ((CommunityInfoListSupportActivityFragment) getParentFragment()).onDrawn();
        if (count > 0) {
            wishText.setText(String.format("已留下%s心愿", count));
        } else {
            wishText.setVisibility(View.INVISIBLE);
        }
        int is_action = ((CommunityInfoListSupportActivityFragment) getParentFragment()).getTotalCount();
        KGLog.d("initWish  userWishCount :" + count + "  is_action:" + is_action);
        // A total count above 0 shows the disabled 'wished' state. A count of 0 or less restores
        // the enabled default background and text.
        if (is_action > 0) {
            levelText.setBackground(getResources().getDrawable(R.drawable.cmy_info_footprint_level_wished));
            levelText.setEnabled(false);
            levelText.setText("已留下心愿");
        } else {
            levelText.setBackground(getResources().getDrawable(R.drawable.cmy_info_footprint_level_bg));
            levelText.setEnabled(true);
            levelText.setText("留下心愿");
        }
        noDataLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected void loadData() {
        attachPresenter(presenter);

        super.loadData();
        // Over-scroll past the top is turned off after the base load has set up the list layout.
        recyclerLayout.setCanOverTop(false);
    }

    @Override
    protected void requestData() {
        // Arguments are read again while blockId is still 0. pageNo counts the pages already
        // loaded, so after reloadData sets it to 0 the request asks for page 1.
        if (blockId == 0 && getArguments() != null) {
            handleArguments(getArguments());
        }
        ((FootPrintListRequest) presenter).loadFootPrints(blockId, pageNo + 1, pageSize);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_community_info_footprint;
    }

    protected CommunityInfoFootprintAdapter createFootprintAdapter() {
        return new CommunityInfoFootprintAdapter(dataList, this);
    }

    @Override
    public View getScrollableView() {
        // Returns null before the list layout exists, so callers of getScrollableView must accept
        // a missing view.
        if (recyclerLayout == null) {
            return null;
        }
        return recyclerLayout.getRecyclerView();
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int what) {
        // 101 carries a FootPrintUserInfoEntity as its return object, 102 ends the list and clears
        // the stored info, and 203 carries the wish count in arg1.
        switch (what) {
            case 101:
                footPrintInfo = (FootPrintUserInfoEntity) logicResult.getReturnObject();
                ((CommunityInfoFootprintAdapter) adapter).setUserInfo(footPrintInfo);
                break;
            case 102:
                footPrintInfo = null;
                showNoMore();
                break;
            case 203:

                // Switches to the 'wish left' state directly, without a reload. Example: if arg1
                // is 5, the message shows 5 in place of %s.
                levelText.setBackground(getResources().getDrawable(R.drawable.cmy_info_footprint_level_wished));
                levelText.setEnabled(false);
                levelText.setText("已留下心愿");
                wishText.setVisibility(View.VISIBLE);
                wishText.setText(String.format("已留下%s心愿", logicResult.getArg1()));

                break;
            default:
                break;
        }

        // Activity.isDestroyed exists only from API 17, so older devices check isFinishing before
        // telling the parent to stop refreshing.
        if (Build.VERSION.SDK_INT >= 17) {
            if (getActivity() != null && !getActivity().isDestroyed()) {
                ((CommunityInfoListSupportActivityFragment) getParentFragment()).stopRefreshing();
            }
        } else {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((CommunityInfoListSupportActivityFragment) getParentFragment()).stopRefreshing();
            }
        }
        // Here the base handling runs after this fragment's own updates, not before them.
        super.onLogicCallback(logicResult, what);
    }


    /**
     * Restarts paging from page 1 by resetting pageNo and loadedCount; the rows already loaded are
     * not cleared here.
     */
    public void reloadData() {
        pageNo = 0;
        this.loadedCount = 0;
        requestData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    public String getOtherName() {
        return "foot_print";
    }

    @Override
    protected String getEmptyText() {
        return "木有数据";
    }
}
