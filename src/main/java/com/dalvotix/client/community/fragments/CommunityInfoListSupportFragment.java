/*
 * Shows one tab of a community block's posts in pages of 20 through PostListRequest, inside a
 * parent CommunityInfoListSupportActivityFragment rather than an activity. newInstance stores
 * tabType and blockId, and handleArguments reads them back. tabType chooses the requested tab, the
 * name getOtherName reports (0 all, 1 new, 2 hot, 3 essence) and whether setListVisible is turned
 * on. The parent supplies the block detail and hot entries through updateDetail and
 * updateHotEntities. These reach CommunityInfoListSupportAdapter only once the adapter and rows
 * exist. After each result the parent is told to stop refreshing, and the onEventMainThread
 * handlers keep the rows in step with deleted and newly created posts.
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
import com.dalvotix.client.community.adapter.CommunityInfoListSupportAdapter;
import com.dalvotix.client.community.event.PostHolder;
import com.dalvotix.client.community.entity.CmyInfoHotEntity;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.DeletePostEvent;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.list.PostListRequest;
import com.dalvotix.client.community.ui.CommunityInfoListSupportActivityFragment;

import java.util.ArrayList;
import java.util.List;

public class CommunityInfoListSupportFragment extends TDataListFragmentLazyLoading implements ScrollableViewHelper.ScrollableViewProvider {
    /**
     * Tab index. Any value outside 0 to 3 makes getOtherName return the base name.
     */
    private int tabType = 0;
    /**
     * Block id; 0 means the arguments have not been read yet, and requestData reads them again in
     * that case.
     */
    private int blockId = 0;
    /**
     * Activities from the latest detail; passed to the adapter only when not null.
     */
    private List<CircleActive> activities;
    /**
     * Most recent detail, kept so that loadData can apply it after the adapter is created.
     */
    private CmyInfoListDetailEntity detailEntity;
    /**
     * Hot entries held until rows exist, then passed to the adapter.
     */
    private List<CmyInfoHotEntity> hotEntities;

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createInfoListSupportAdapter();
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
     * Keys written here are the same ones handleArguments reads back.
     */
    public static CommunityInfoListSupportFragment newInstance(int tabType, int blockId, String first, String second) {
        CommunityInfoListSupportFragment fragment = new CommunityInfoListSupportFragment();
        Bundle bundle = new Bundle();
        SingBaseSupportFragment.putPlayArgs(bundle, first, second);
        bundle.putInt("CommunityTabType", tabType);
        bundle.putInt("CommunityBlockId", blockId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void updateDetail(CmyInfoListDetailEntity detail) {
        detailEntity = detail;
        // With no adapter yet the detail is only stored; loadData calls this again once the
        // adapter exists.
        if (detail != null && adapter != null) {
            ((CommunityInfoListSupportAdapter) adapter).setDetail(detail);
            activities = detail.getJoin_activity();
            if (activities != null) {
                ((CommunityInfoListSupportAdapter) adapter).setActiveList(activities);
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
        // Page size is set to 20 after every argument read, including when the bundle is null.
        pageSize = 20;
    }

    /**
     * Shared by createPresenter and createLogic; requestData casts presenter to PostListRequest,
     * so this must keep returning that type.
     */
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
        // Over-scroll past the top is turned off, and the adapter receives the source tag
        // "form_plate_detail".
        recyclerLayout.setCanOverTop(false);
        ((CommunityInfoListSupportAdapter) adapter).setSourceTag("form_plate_detail");
    }

    @Override
    protected void requestData() {
        // pageNo counts the pages already fetched, so the request is for pageNo + 1; after reload
        // resets it to 0, page 1 is requested.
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

    protected CommunityInfoListSupportAdapter createInfoListSupportAdapter() {
        CommunityInfoListSupportAdapter adapter;
        // All tabs build the same adapter type on dataList, and only tab 0 adds
        // setListVisible(true).
        if (tabType == 1 || tabType == 2) {
            adapter = new CommunityInfoListSupportAdapter(dataList, this);
        } else {
            adapter = new CommunityInfoListSupportAdapter(dataList, this);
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
        // Activity.isDestroyed exists only from API 17, so older devices test isFinishing instead.
        // In both cases the parent fragment must be a CommunityInfoListSupportActivityFragment.
        if (Build.VERSION.SDK_INT >= 17) {
            if (getActivity() != null && !getActivity().isDestroyed()) {
                ((CommunityInfoListSupportActivityFragment) getParentFragment()).stopRefreshing();
            }
        } else {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((CommunityInfoListSupportActivityFragment) getParentFragment()).stopRefreshing();
            }
        }

        // Hot entries are handed over on the first result that finds rows while the adapter's hot
        // list is still empty. The value passed is the current hotEntities, which is null if the
        // parent has not supplied it.
        if (adapter != null && dataList.size() > 0 && ((CommunityInfoListSupportAdapter) adapter).getHotList().size() == 0) {
            ((CommunityInfoListSupportAdapter) adapter).setHotList(hotEntities);
        }
    }

    public void updateHotEntities(List<CmyInfoHotEntity> hotEntities) {
        this.hotEntities = hotEntities;
        // When no rows exist yet the entries are only kept, and onLogicCallback applies them
        // later.
        if (dataList != null && dataList.size() > 0) {
            ((CommunityInfoListSupportAdapter) adapter).setHotList(hotEntities);
        }
    }

    /**
     * Sets pageNo and loadedCount back to 0 and requests page 1; the rows already shown are not
     * cleared here.
     */
    public void reload() {
        pageNo = 0;
        this.loadedCount = 0;
        requestData();
    }

    /**
     * Updates only manage_type on the first row whose post id matches, then redraws the whole
     * list; an unknown id changes nothing.
     */
    public void updatePost(Post post) {
        for (Post p : (java.util.List<Post>) dataList) {
            if (p.getPost_id() == post.getPost_id()) {
                p.setManage_type(post.getManage_type());
                ((CommunityInfoListSupportAdapter) adapter).notifyDataSetChanged();
                break;
            }
        }
    }

    public void onEventMainThread(DeletePostEvent event) {
        // Removal depends on Post's equality; with no match the list is redrawn unchanged.
        if (dataList != null) {
            dataList.remove(event.getPost());
        } else {
            return;
        }
        ((CommunityInfoListSupportAdapter) adapter).notifyDataSetChanged();
    }

    public void onEventMainThread(PostHolder post) {
        // A holder with position 6 inserts its post at index 0, and only on the all (0) or new (1)
        // tab. A null list is replaced by a new one, and hideFrontLayout runs only when an adapter
        // exists.
        if (post.getPosition() == 6) {
            if (tabType == 0 || tabType == 1) {
                if (dataList == null) {
                    dataList = new ArrayList<>();
                }
                dataList.add(0, post.getPost());
                if (adapter != null) {
                    ((CommunityInfoListSupportAdapter) adapter).notifyDataSetChanged();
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
            ((CommunityInfoListSupportAdapter) adapter).unregisterBus();
        }
    }

    @Override
    protected String getEmptyText() {
        return "木有数据";
    }
}
