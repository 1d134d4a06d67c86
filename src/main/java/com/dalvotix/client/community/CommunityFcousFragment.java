/*
 * Shows the "follow" page of the community, a lazily loaded list driven by a CommunityPlateRequest
 * presenter. requestData picks a request by login state and loadedCount. onLogicCallback then
 * fills the adapter: result 1 with plates, which shows the top part, or result 2 with posts, which
 * hides it. Each result also posts an IndexHolder so the parent can show or hide its button.
 * Login, logout, plate-follow and EventBus events reset loadedCount to 0, so the next load starts
 * again from the plate request. Delete and new-post events edit dataList in place.
 */
package com.dalvotix.client.community;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.adapter.CommunityFcousAdapter;
import com.dalvotix.client.community.entity.DeletePostEvent;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.community.event.IndexHolder;
import com.dalvotix.client.community.event.InfoListItem;
import com.dalvotix.client.community.event.PostHolder;
import com.dalvotix.client.community.list.CommunityPlateRequest;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class CommunityFcousFragment extends TDataListFragmentLazyLoading {

    private ArrayList<Plate> plates;

    @Override
    protected ListLogic createPresenter() {
        // Each call builds a new CommunityPlateRequest tied to this fragment's tag, with this
        // fragment as the callback receiver. createLogic does the same.
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createFcousAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    protected CommunityPlateRequest resetRefreshState() {
        return new CommunityPlateRequest(tag, this);
    }

    @Override
    protected void initState2() {
        super.initState2();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // requiresLogin returns false in this class, so this branch runs only if a subclass overrides
        // requiresLogin.
        if(requiresLogin()){
            loadDataIfVisible();
        }
    }

    @Override
    protected void requestData() {
        // A guest always gets loadPlatesRemote and never pages. A logged-in user gets loadPlates
        // while loadedCount is 0, and otherwise the next posts page. For example, with pageNo 2 it
        // requests page 3.
        if(!MyApplication.getInstance().isLogin){
            ((CommunityPlateRequest) presenter).loadPlatesRemote();
            return;
        }
        if(loadedCount == 0){
            ((CommunityPlateRequest) presenter).loadPlates();
        }else {
            ((CommunityPlateRequest) presenter).loadPostsPage(Integer.valueOf(pageNo + 1));
        }
    }

    protected CommunityFcousAdapter createFcousAdapter() {
        return new CommunityFcousAdapter(dataList, this, this) {
            @Override
            protected void onPlateFollowSuccess() {
                // Clearing loadedCount makes the following requestData take the loadPlates branch
                // again for a logged-in user, so the refreshed follow state is fetched from the
                // start.
                loadedCount = 0;
                requestData();
            }
        };
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        // The base class handles every result first. Only codes 1 and 2 get the extra handling
        // below.
        super.onLogicCallback(result, what);
        if (what == 1) {
            EventBus.getDefault().post(new IndexHolder(0));
            plates = (ArrayList<Plate>) result.getReturnObject();
            ((CommunityFcousAdapter) adapter).setTopPartVisible(true);
            ((CommunityFcousAdapter) adapter).setPlates(plates);
            ((CommunityFcousAdapter) adapter).notifyDataSetChanged();
        } else if(what == 2){
            EventBus.getDefault().post(new IndexHolder(1));
            ArrayList posts = (ArrayList) result.getReturnObject();
            // The posts are handed to setPlates while dataList is emptied, so they are shown
            // through the adapter's plate list and not through dataList. The refresh view and
            // load-more footer are then set to NORMAL and NO_MORE.
            dataList.clear();
            ((CommunityFcousAdapter) adapter).setTopPartVisible(false);
            ((CommunityFcousAdapter) adapter).setPlates(posts);
            ((CommunityFcousAdapter) adapter).notifyDataSetChanged();
            recyclerLayout.getRefreshView().setState(RefreshView.a_2.NORMAL);
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }
    }

    /**
     * 是否有内容
     */
    public boolean hasItems() {
        if (adapter == null) {
            return false;
        } else {
            // Reports whether the plate top part is showing: true after a result 1, false after a
            // result 2.
            return ((CommunityFcousAdapter) adapter).isTopPartVisible();
        }
    }

    public void onEventMainThread(DeletePostEvent event){
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                // Only the first post that matches through equals is removed. Returning right
                // after the removal avoids stepping over the shifted indices.
                if(dataList.get(i).equals(event.getPost())) {
                    dataList.remove(i);
                    ((CommunityFcousAdapter) adapter).notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void onLogoutSuccess() {
        super.onLogoutSuccess();
        dataList.clear();
        ((CommunityFcousAdapter) adapter).setPlates(null);
        ((CommunityFcousAdapter) adapter).notifyDataSetChanged();
        // Resetting the count together with the cleared list and plates makes the reload start
        // from the plate request as a guest.
        loadedCount = 0;
        loadDataIfVisible();
        showLoading();
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        if(presenter!=null){
            ((CommunityPlateRequest) presenter).resetPlateCache();
        }
        loadedCount = 0;
        // requiresLogin is false here, so the loading view always shows unless a subclass
        // overrides it.
        if(!requiresLogin()){
            showLoading();
        }
        loadDataIfVisible();
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_community_fcous;
    }

    @Override
    protected void showEmpty() {
        // When plates exist, an empty post list is not an empty page: the empty layout is hidden
        // and the footer shows NO_MORE.
        if (plates != null && plates.size()>0) {
            hideFrontLayout();
            if (recyclerLayout.getLoadMoreView() != null) {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            }
        } else {
            super.showEmpty();
        }
    }

    public void onEventMainThread(InfoListItem item){
        if(item.position == 2){
            loadedCount = 0;
            loadDataIfVisible();
        }
    }

    public void onEventMainThread(PostHolder event){
        if(event.getPosition() == 6){
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            // A new post goes at the head of the list. If dataList is still null, it is created
            // first.
            dataList.add(0, event.getPost());
            ((CommunityFcousAdapter) adapter).notifyDataSetChanged();
            hideFrontLayout();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((CommunityFcousAdapter) adapter).unregisterBus();
    }
}
