/*
 * Shows one user's community posts as a paged vertical list that can also be the scroll target of
 * ScrollableViewHelper. The user comes from the arguments, and requestData waits on the main
 * thread until it is set before asking the PostPageRequest presenter for the next page of 20
 * posts. Event-bus handlers keep dataList in step with deleted posts and with new posts inserted
 * at the top, and refresh the shared CommunityPostAdapter each time.
 */
package com.dalvotix.client.community;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.dalvotix.client.R;
import com.dalvotix.client.community.adapter.CommunityPostAdapter;
import com.dalvotix.client.community.event.PostHolder;
import com.dalvotix.client.community.entity.DeletePostEvent;
import com.dalvotix.client.community.list.PostPageRequest;
import com.dalvotix.client.model.User;

import java.util.ArrayList;

public class CommunityMyPostFragment extends TDataListFragmentLazyLoading implements ScrollableViewHelper.ScrollableViewProvider{
    /**
     * Read only in initListeners, so enableOverTop has effect only when called before listeners
     * are set up.
     */
    private boolean canOverTop;
    private User user;
    private int fromSource = 0;


    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter20();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        user = (User) bundle.getSerializable("User");
        // Falls back to 2 when the arguments carry no "from" entry.
        fromSource = bundle.getInt("from", 2);

    }
    /**
     * createPresenter and createLogic each call this, so they get two separate PostPageRequest
     * instances; requestData uses the presenter one.
     */
    protected PostPageRequest resetRefreshState(){
        return new PostPageRequest(tag,this);
    }

    @Override
    protected void initState2() {
        super.initState2();
        setPageSize(20);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Passes the flag set by enableOverTop on to the list layout.
        recyclerLayout.setCanOverTop(canOverTop);
    }

    public void enableOverTop(boolean enable) {
        canOverTop = enable;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }


    /**
     * Asks for the page after pageNo, so pageNo 0 gives page 1, sized by pageSize (20 from
     * initState2) and filtered by the user's id.
     */
    @Override
    protected void requestData() {
        if(user==null){
            // retry until the user has been set
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            },300);
            return;
        }
        ((PostPageRequest)presenter).loadPostPage(pageNo + 1, pageSize,user.getId());
    }

    protected CommunityPostAdapter createAdapter20(){
        return new CommunityPostAdapter(this,dataList);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    public void onLogicCallback(LogicResult result, int source) {
        super.onLogicCallback(result, source);
    }

    /**
     * Removes the deleted post by equality; an absent post leaves the list unchanged, but the
     * adapter is still refreshed.
     */
    public void onEventMainThread(DeletePostEvent event){
        if(dataList!=null){
            dataList.remove(event.getPost());
            ((CommunityPostAdapter)adapter).notifyDataSetChanged();
        }
    }
    @Override
    protected int layoutId() {
        return R.layout.fragment_community_fcous;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    public View getScrollableView() {
        // Null before the layout exists, so callers must handle a missing view.
        return recyclerLayout == null ? null : recyclerLayout.getRecyclerView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((CommunityPostAdapter)adapter).unregisterBus();
    }

    public void onEventMainThread(PostHolder holder){
        // Only holder events with position 6 insert a post; all others are ignored.
        if(holder.getPosition()==6){
            if(dataList==null){
                dataList=new ArrayList<>();
            }
            // Insertion at index 0 puts the new post first, creating the list if no page has
            // loaded yet.
            dataList.add(0,holder.getPost());
            ((CommunityPostAdapter)adapter).notifyDataSetChanged();
            // Hides the front layout, since the list now has at least one item.
            hideFrontLayout();

        }
    }

    @Override
    protected void loadData() {
        // The presenter is attached before the base loading runs; the adapter's source tag is set
        // only after that.
        attachPresenter(presenter);
        super.loadData();
        ((CommunityPostAdapter)adapter).setSourceTag("from_post_visitor");
    }
}
