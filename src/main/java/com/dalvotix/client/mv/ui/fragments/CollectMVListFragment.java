/*
 * A login-required list of the user's collected MVs with delete and share actions. The list
 * template obtains MvListRequest instances from createPresenter and createLogic, and requestData
 * asks the presenter for the next page. After creation, an adapter listener routes item actions.
 * Action 100 confirms and then deletes; action 101 opens a share dialog whose start reports the
 * share.
 */
package com.dalvotix.client.mv.ui.fragments;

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
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.mv.dialog.MvActionDialog;
import com.dalvotix.client.mv.entity.CollectMVEntity;
import com.dalvotix.client.mv.list.MvListRequest;
import com.dalvotix.client.mv.ui.adapter.CollectMvAdapter;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.TopSpaceDecoration;

public class CollectMVListFragment extends TDataListFragmentLazyLoading {

    private View draftView;
    /**
     * Item of the latest action; the delete-confirm and share-start handlers read it when they
     * fire, not when they were built.
     */
    private CollectMVEntity selectedEntity;
    private LogoutDialog deleteDialog;
    private ShareDialog shareDialog = null;
    /**
     * Entity the cached shareDialog was built for, compared by reference to decide whether to
     * rebuild.
     */
    private CollectMVEntity shareDialogEntity;

    @Override
    protected ListLogic createPresenter() {
        // Both this and createLogic return a new MvListRequest on each call; the casts of
        // presenter elsewhere rely on this type.
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter44();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    protected MvListRequest resetRefreshState() {
        return new MvListRequest(tag, this);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        draftView = view.findViewById(R.id.tv_draft);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The draft view from the shared layout is kept hidden here, and items get a 20dp top gap.
        draftView.setVisibility(View.GONE);
        recyclerLayout.getRecyclerView().addItemDecoration(
                new TopSpaceDecoration(DisplayUtil.dip2px(getActivity(), 20)));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Pages start at 1 and follow from loaded rows by integer division: 25 rows loaded with
     * pageSize 10 gives 25/10+1, page 3.
     */
    @Override
    protected void requestData() {
        ((MvListRequest) presenter).loadRange(loadedCount / pageSize + 1, pageSize);
    }

    protected CollectMvAdapter createAdapter44() {
        return new CollectMvAdapter(getActivity(), dataList);
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
        ((CollectMvAdapter) adapter).setListener(new MvActionDialog.ActionListener() {
            @Override
            public void onAction(CollectMVEntity entity, int action) {
                switch (action) {
                    case 100:
                        selectedEntity = entity;
                        // The confirm dialog is built once and reused for later deletes; because
                        // its handler reads selectedEntity, it acts on the last item chosen.
                        if (deleteDialog == null) {
                            deleteDialog = new LogoutDialog(getActivity());
                            deleteDialog.setTitle("确定删除视频?")
                                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                        @Override
                                        public void rightClick() {
                                            ((MvListRequest) presenter).loadByType(selectedEntity.getId(), 2);
                                            // The row is removed locally right after the server
                                            // request is started, without waiting for its result.
                                            dataList.remove(selectedEntity);
                                            ((CollectMvAdapter) adapter).notifyDataSetChanged();
                                            // Deleting the last row switches to the empty view.
                                            if (dataList.size() == 0) {
                                                showEmptyView();
                                            }
                                            MyHomeReport.reportMyHomeCollectionMvTabDelete();
                                        }
                                    });
                        }
                        deleteDialog.show();

                        break;
                    case 101:
                        selectedEntity = entity;
                        showShareDialog();
                        break;
                }

            }
        });
    }

    private void showShareDialog() {
        // Nothing is shown while no item is selected.
        if (selectedEntity != null) {
            // The dialog is rebuilt whenever a different entity is selected. The listener is
            // replaced on every call and reads selectedEntity when sharing starts.
            if (shareDialog == null || shareDialogEntity != selectedEntity) {
                shareDialog = new ShareDialog(getActivity(), selectedEntity, -1);
                shareDialogEntity = selectedEntity;

            }
            shareDialog.setShareListener(new ShareListener() {
                @Override
                public void onStart(int i) {
                    // mv分享次数上报
                    KGLog.d("MV分享次数上报....");
                    ((MvListRequest) presenter).loadByName(selectedEntity.getId());
                }

                // Completion, error and cancel are ignored, so a share is counted as soon as it
                // starts.
                @Override
                public void onComplete(int i, ShareCompleteInfo shareCompleteInfo) {
                }

                @Override
                public void onError(int i, ShareError shareError) {
                }

                @Override
                public void onCancel(int i, ShareCancel shareCancel) {
                }
            });
            shareDialog.show();
        }


    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {
        // The template handles the result first; request codes 2, 3 and 4 then show the result
        // message as a toast.
        super.onLogicCallback(result, requestCode);
        switch (requestCode) {
            case 2:
            case 3:
            case 4:
                showToast(result.getMessage());
                break;
        }
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_collect_mv_list;
    }

    @Override
    protected String getEmptyText() {
        return "快去收藏喜欢的视频吧";
    }
}
