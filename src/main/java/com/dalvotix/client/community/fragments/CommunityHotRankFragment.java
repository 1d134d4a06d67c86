/*
 * Shows the ranking for one community entity and rank type in a vertical, lazily loaded list.
 * newInstance stores the entity and type as arguments, and handleArguments reads them back once.
 * The list framework calls createPresenter and createLogic, and each builds a
 * CommunityHotRankRequest. requestData asks that request for the rank page and, inside
 * CommunityHotRankActyvity, also asks the host to fetch user info. onLogicCallback marks the end
 * of paging and, for a logged-in user whose entity has is_attend equal to 1, fills in the
 * adapter's current user, score and rank.
 */
package com.dalvotix.client.community.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.adapter.CommunityHotRankAdapter;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.list.CommunityHotRankRequest;
import com.dalvotix.client.community.ui.CommunityHotRankActyvity;
import com.dalvotix.client.database.UserCache;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;

/**
 * 热度榜fragment
 */

public class CommunityHotRankFragment extends TDataListFragmentLazyLoading {
    /**
     * Rank type passed to loadHotRankPage; it stays 1 until handleArguments copies the "key_type"
     * argument.
     */
    private int rankType = 1;
    /**
     * Entity whose id selects the ranking and whose is_attend flag gates the per-user data in
     * onLogicCallback; null until arguments are read.
     */
    private CmyInfoListDetailEntity detailEntity;

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createHotRankAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * The keys written here must match the ones handleArguments reads back.
     */
    public static CommunityHotRankFragment newInstance(CmyInfoListDetailEntity detailEntity, int rankType) {
        CommunityHotRankFragment fragment = new CommunityHotRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_type", rankType);
        bundle.putSerializable("key_entity", detailEntity);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Factory shared by createPresenter and createLogic; requestData casts presenter to
     * CommunityHotRankRequest, so an override must keep returning that type.
     */
    protected CommunityHotRankRequest resetRefreshState() {
        return new CommunityHotRankRequest(tag, this);
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        if (bundle != null) {
            // Arguments are applied only while detailEntity is null, so later calls keep the rank
            // type and entity already set.
            if (detailEntity == null) {
                rankType = bundle.getInt("key_type");
                detailEntity = (CmyInfoListDetailEntity) bundle.getSerializable("key_entity");
            }
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void requestData() {
        // Covers a request made before the framework has delivered the arguments.
        if (detailEntity == null) {
            handleArguments(getArguments());
        }
        ((CommunityHotRankRequest) presenter).loadHotRankPage(detailEntity.getId(), rankType);

        // Hosts of any other type get only the list request.
        if (getActivity() instanceof CommunityHotRankActyvity) {
            ((CommunityHotRankActyvity) getActivity()).getUserInfo();
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_community_hot_rank;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    protected CommunityHotRankAdapter createHotRankAdapter() {
        return new CommunityHotRankAdapter(getActivity(), dataList, tag);
    }

    public void updateUser(User user) {
        // Before the list layout and adapter exist the user is dropped, not stored, so the caller
        // has to repeat the call later.
        if (recyclerLayout == null || adapter == null) {
            return;
        }
        ((CommunityHotRankAdapter) adapter).setCurrentUser(user);
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int what) {
        // Base handling runs before the adapter adjustments below.
        super.onLogicCallback(logicResult, what);
        // 32500: no more pages to load
        if (what == 32500 && recyclerLayout.getLoadMoreView() != null) {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
        }

        // Per-user data is filled only for a logged-in user when the entity's is_attend is 1;
        // otherwise the adapter keeps the user, score and rank it already has.
        if (MyApplication.getInstance().isLogin && detailEntity.getIs_attend() == 1) {
            // When paging ends with rows present and no user set yet, the user is loaded from the
            // local UserCache by id; an id of 0 or less skips the lookup and leaves the user null.
            if (what == 32500 && ((CommunityHotRankAdapter) adapter).getCurrentUser() == null && MyApplication.getInstance().isLogin && dataList.size() > 0) {
                int userId = UserApi.getUserId();
                if (userId > 0) {
                    UserCache cache = new UserCache(getActivity(), "client_user_cache8");
                    User user = cache.getUser(String.valueOf(userId));
                    ((CommunityHotRankAdapter) adapter).setCurrentUser(user);
                }
            }

            // For result code 3, arg1 becomes the user's score and arg2 the user's rank in the
            // adapter.
            if (what == 3) {
                ((CommunityHotRankAdapter) adapter).setMyScore(logicResult.getArg1());
                ((CommunityHotRankAdapter) adapter).setMyRank(logicResult.getArg2());
            }
        }
    }
}
