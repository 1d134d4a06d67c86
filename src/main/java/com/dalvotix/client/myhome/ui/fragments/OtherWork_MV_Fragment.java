/*
 * Shows a paged, pull-to-refresh list of one user's videos and exposes the inner RecyclerView to a
 * scroll helper. Paging follows the shared pattern: refresh resets loadedCount, and requestData
 * asks an MVListLoader for the next page. After creation the adapter gets a dialog listener; when
 * share is chosen for a video, a single reused ShareDialog is filled with that video, and starting
 * a share triggers a loader request keyed by the video's id.
 */
package com.dalvotix.client.myhome.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.mv.dialog.MvActionDialog;
import com.dalvotix.client.mv.entity.CollectMVEntity;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.adapter.OtherWork_MV_Adapter;
import com.dalvotix.client.myhome.loader.MVListLoader;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.TopSpaceDecoration;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

/**
 * Implementing ScrollableViewProvider lets a host scroll helper reach the list through
 * getScrollableView.
 */
public class OtherWork_MV_Fragment extends TDataListFragmentLazyLoading<ListLogic, MVEntity, RecyclerView.Adapter> implements ScrollableViewHelper.ScrollableViewProvider{

    private String logTag = OtherWork_MV_Fragment.class.getSimpleName();

    private int userId;

    /**
     * Created lazily on the first share and then reused; its content and listener are replaced on
     * every showMvDialog call.
     */
    private ShareDialog mvDialog = null;
    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_ohter_works;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    public static OtherWork_MV_Fragment newInstance(int userId){
        OtherWork_MV_Fragment fragment = new OtherWork_MV_Fragment();
        Bundle extras = new Bundle();
        extras.putInt("USER_ID", userId);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle ag) {
        super.handleArguments(ag);
        // Without arguments, userId stays 0.
        if(ag!=null){
            userId = ag.getInt("USER_ID");
        }
    }

    /**
     * Each factory call creates a new MVListLoader, so the presenter and the logic are separate
     * objects.
     */
    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createMvAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }
    /**
     * Only a logged-in viewer whose id equals userId gets the first-person message.
     */
    @Override
    protected String getEmptyText() {
        if(MyApplication.getInstance().isLogin){
            if(UserApi.getUserId()==userId){
                return  "你还没有视频哦";
            }else{
                return "TA还没有视频哦";
            }
        }else{
            return "TA还没有视频哦";
        }

    }
    protected MVListLoader resetRefreshState() {
        return new MVListLoader(logTag,this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }


    /**
     * The page index is loadedCount / pageSize + 1 using integer division; for example, 60 loaded
     * rows with pageSize 20 request page 4.
     */
    @Override
    protected void requestData() {
        ((MVListLoader)presenter).loadMvPage(userId,1,loadedCount/pageSize + 1,pageSize);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Kept as its own protected method so a subclass can override the spacing without redoing
        // the rest of initListeners.
        initDecoration();
    }

    /**
     * Adds a 20 dp top gap, converted to pixels for the current density.
     */
    protected void initDecoration() {
        recyclerLayout.getRecyclerView().addItemDecoration(
                new TopSpaceDecoration(
                        DisplayUtil.dip2px(getActivity(), 20.0F)));
    }
    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Refresh resets loadedCount first, so a successful request reloads from page one.
        recyclerLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing view, RefreshView refreshView) {
                loadedCount = 0;
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showNetError();
                } else {
                    requestData();
                }
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing view, LoadMoreView loadMoreView) {
                // When offline with rows already shown, the list stays and only the load-more
                // footer is set to failed.
                if (!ToolUtils.checkNetwork(getActivity())) {
                    if (dataList.size() == 0) {
                        showNetError();
                    } else {
                        showToastRes(R.string.err_no_net);
                        recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
                    }
                } else {
                    requestData();
                }
            }
        });
        // The retry view is disabled before showLoading, and only when the network check passes.
        netErrorText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.show(getActivity(),
                            getActivity().getString(R.string.err_no_net));
                    return;
                }
                netErrorText.setEnabled(false);
                showLoading();
            }
        });

        noWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.show(getActivity(), getActivity().getString(R.string.err_no_net));
                } else {
                    showLoading();
                    noWifiLayout.setEnabled(false);
                }

            }
        });
        noDataText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.show(getActivity(),
                            getActivity().getString(R.string.err_no_net));
                    return;
                }
                noDataText.setEnabled(false);
                showLoading();
            }
        });

    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    public void onLogicCallback(LogicResult result, int who) {
        super.onLogicCallback(result, who);
    }

    /**
     * The adapter wraps the shared dataList and gets this fragment as its second argument.
     */
    protected OtherWork_MV_Adapter createMvAdapter(){ return  new OtherWork_MV_Adapter(dataList,this);}

    /**
     * The adapter cast holds because createAdapter always returns an OtherWork_MV_Adapter; the
     * listener is set here, after creation, since the adapter exists by then.
     */
    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
        ((OtherWork_MV_Adapter) adapter).setDialogListener(new MvActionDialog.ActionListener() {
            @Override
            public void onAction(CollectMVEntity mv, int action) {
                // 101: share chosen in the dialog
                if (action == 101) {
                    showMvDialog(mv);
                }
            }
        });
    }

    /**
     * A null entity opens nothing.
     */
    private void showMvDialog(final CollectMVEntity entity) {
        if (entity == null)
            return;
        // The entity passed to the constructor is only the first one; setShareContent below
        // supplies the current one each time.
        if (mvDialog == null) {
            mvDialog = new ShareDialog(getActivity(), entity, 200);
        }
        // The listener is replaced on every call so onStart captures the current entity; only
        // onStart acts, by asking the loader about that video's id.
        mvDialog.setShareListener(new ShareListener() {
            @Override
            public void onStart(int share_media) {
                ((MVListLoader) presenter).loadByKey(entity.getId());
            }

            @Override
            public void onComplete(int share_media, ShareCompleteInfo info) {
            }

            @Override
            public void onCancel(int share_media, ShareCancel cancel) {
            }

            @Override
            public void onError(int share_media, ShareError error) {
            }
        });
        // Content must be set before show so a reused dialog does not share the previous video.
        mvDialog.setShareContent(entity);
        mvDialog.show();
    }

    /**
     * Returns null until recyclerLayout exists, so callers must handle a missing view early in the
     * lifecycle.
     */
    @Override
    public View getScrollableView() {
        return recyclerLayout == null ? null : recyclerLayout.getRecyclerView();
    }
}
