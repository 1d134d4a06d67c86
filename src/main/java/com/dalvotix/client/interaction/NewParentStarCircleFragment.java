/*
 * Shows a paged feed of Post items loaded through CircleFeedLoader, 20 per page, and splices extra
 * rows into it as loader callbacks arrive. These are a "my circles" row (type 102) at the top, a
 * hot-circles row (type 103, at most 6 circles) and a recommended row (type 104). insertedCount
 * records how many rows were spliced, so later insert positions skip over them, and clearItems
 * resets it. Refresh and login reset the loader cache before reloading, and logout empties the
 * list first.
 */
package com.dalvotix.client.interaction;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.event.InfoListItem;
import com.dalvotix.client.interaction.adapter.NewParentStarCircleAdapter;
import com.dalvotix.client.interaction.comment.CircleFeedLoader;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.BottomSpaceDecoration;

import java.util.ArrayList;

public class NewParentStarCircleFragment extends TDataListFragment<ListLogic, Post, RecyclerView.Adapter> {

    //自己插入了几个圈子
    private int insertedCount = 0;


    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createStarCircleAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * Each call builds a new loader bound to this fragment's tag; both createPresenter and
     * createLogic use it.
     */
    protected CircleFeedLoader resetRefreshState() {
        return new CircleFeedLoader(tag, this);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_new_parent_star_circle;
    }

    @Override
    protected void initState2() {
        super.initState2();
       // requestData uses this page size to work out page numbers.
       setPageSize(20);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Adds a BottomSpaceDecoration of 18 dp, converted to pixels for the device.
        recyclerLayout.getRecyclerView().addItemDecoration(new BottomSpaceDecoration(DisplayUtil.dip2px(getActivity(), 18)));
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this.getActivity());
    }

    /**
     * The loader cache is reset before the base refresh starts the reload.
     */
    @Override
    protected void refresh() {
        ((CircleFeedLoader) presenter).resetCache();
        super.refresh();
    }

    @Override
    protected void requestData() {
        // The page number is 1-based and comes from loadedCount. For example, with 40 items loaded
        // and pageSize 20, it requests page 3.
        if(presenter!=null){
            ((CircleFeedLoader)presenter).loadData(loadedCount / pageSize + 1, pageSize);
        }
    }

    @Override
    public void onLoginSuccess() {
        // Re-initializes the loader's refresh cache for the new user before reloading.
        super.onLoginSuccess();
        ((CircleFeedLoader) presenter).initRefreshCache();
        refresh();
    }

    @Override
    public void onLogoutSuccess() {
        super.onLogoutSuccess();
        // Drops the rows from the old session before refreshing.
        dataList.clear();
        refresh();

    }


    protected NewParentStarCircleAdapter createStarCircleAdapter() {
        return new NewParentStarCircleAdapter(this, dataList);
    }


    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected void clearItems() {
        super.clearItems();
        // The spliced rows went out with the cleared items, so the offset starts again at zero.
        insertedCount = 0;
    }

    @Override
    public void onLogicCallback(LogicResult result, int tasktype) {
        // Tasks 3 to 5 inject rows into dataList, and any other task goes to the base list
        // handling. Insert positions depend on insertedCount when the callback arrives. For
        // example, with the my-circles row present (count 1), the hot row goes to index 3.
        switch (tasktype) {
            case 3:
                if (dataList == null || dataList.isEmpty())
                    return;

                Post circlePost = new Post();
                ArrayList<Post> mOnCircles = (ArrayList<Post>) result.getReturnObject();
                // Keeps only the first 6 circles. They are copied out first because subList is a
                // view backed by mOnCircles, and clearing mOnCircles would invalidate it.
                if (mOnCircles.size() > 6) {
                    ArrayList<Post> circleList = new ArrayList<>();
                    circleList.addAll(mOnCircles.subList(0, 6));
                    mOnCircles.clear();
                    mOnCircles.addAll(circleList);
                    circleList.clear();
                }
                circlePost.setOtherData(mOnCircles);
                circlePost.setOtherType(103);
                // Inserts only when index insertedCount + 2 lies inside the list, and stops if a
                // hot row already sits at or before that index.
                if (dataList.size() > insertedCount + 2) {
                    for (int i = 0; i <= insertedCount + 2; i++) {
                        if (dataList.get(i).getOtherType() == 103) {
                            return;
                        }
                    }
                    dataList.add(insertedCount + 2, circlePost);

                    insertedCount ++;

                    adapter.notifyDataSetChanged();
                }

                break;
            case 4:
                if (dataList == null || dataList.isEmpty())
                    return;

                // Only one my-circles row is kept at the top.
                if (dataList.get(0).getOtherType() == 102) {
                    return;
                }

                Post myCirclePost = new Post();
                ArrayList<Post> myCircles = (ArrayList<Post>) result.getReturnObject();
                myCirclePost.setOtherData(myCircles);
                myCirclePost.setOtherType(102);
                dataList.add(0, myCirclePost);

                insertedCount ++;

                adapter.notifyDataSetChanged();
                break;
            case 5:
                if (dataList == null || dataList.isEmpty()) { return; }
                Post recommendCircle = new Post();
                recommendCircle.setOtherData((ArrayList<Post>) result.getReturnObject());
                recommendCircle.setOtherType(104);
                // The recommended row goes to insertedCount + 4 when that index exists and does
                // not already hold a 104 row. For example, with two rows injected it lands at
                // index 6.
                if (dataList.size() > insertedCount + 4) {
                    if (dataList.get(insertedCount + 4).getOtherType() != 104) {
                        dataList.add(insertedCount + 4, recommendCircle);

                        insertedCount ++;

                        adapter.notifyDataSetChanged();
                    }
                }

                break;
            default:
                super.onLogicCallback(result, tasktype);
                break;
        }
    }


    /**
     * When the event's position is 2, updates the follow flag of the matching circle inside the
     * first viewType 103 row. The scan stops at that first row whether or not a circle matched.
     */
    public void onEventMainThread(InfoListItem event) {
        if(event!=null){
            for (int i=0,len=dataList.size();i<len;i++) {
                Post post = dataList.get(i);
                if (post.getViewType() == 103) {
                    if(post.getOtherData()!=null){
                        ArrayList<CmyInfoListDetailEntity> list = (ArrayList<CmyInfoListDetailEntity>) post.getOtherData();
                        //刷新热门圈子状态
                        if(event.position==2){
                            for(CmyInfoListDetailEntity entity:list){
                                if(entity.getId().equals(event.info.getId())){
                                    entity.setIs_attend(event.info.getIs_attend());
                                }
                            }
                        }
                    }
                    break;
                }

            }

        }
    }
}
