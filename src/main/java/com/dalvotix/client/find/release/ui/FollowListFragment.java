/*
 * Paged list of the accounts a given user follows, used as a tab in the user picker, with rows
 * shown by UserSelectAdapter. The user id comes from the "ID" argument set by newInstance, and
 * requestData turns the count of loaded items into a page number for DokiFansTopTenLoader. The
 * adapter is taken off its bus in onDetach.
 */
package com.dalvotix.client.find.release.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.find.release.adapter.UserSelectAdapter;
import com.dalvotix.client.myhome.loader.DokiFansTopTenLoader;

/**
 * 已关注列表
 *
 */
public class FollowListFragment extends TDataListFragment {
    private int userId;
    private MessageLoadingDialog loadingDialog;
    @Override
    protected ListLogic createPresenter() {
        return createLoader();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter39();
    }

    @Override
    protected BaseLogic createLogic() {
        return createLoader();
    }

    /**
     * Wraps the id in the "ID" argument that handleArguments reads back.
     */
    public static FollowListFragment newInstance(int id) {
        FollowListFragment fragment = new FollowListFragment();
        Bundle args = new Bundle();
        args.putInt("ID", id);
        fragment.setArguments(args);
        return fragment;
    }
    protected DokiFansTopTenLoader createLoader() {
        return new DokiFansTopTenLoader(tag, this);
    }
    @Override
    protected int layoutId() {
        return R.layout.fragment_data_list;
    }
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        loadingDialog = new MessageLoadingDialog(getActivity());
    }

    @Override
    protected void handleArguments(Bundle args) {
        // An id of 0, including a missing argument, closes the host activity and shows an error
        // toast.
        userId = args.getInt("ID", 0);
        if (userId != 0) {
        } else {
            getActivity().finish();
            showToast("参数传递错误");
        }
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
    @Override
    protected void initAdapter() {
        super.initAdapter();
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * The page number is loadedCount / pageSize + 1; for example, 40 loaded with a page size of 20
     * asks for page 3.
     */
    @Override
    protected void requestData() {
        ((DokiFansTopTenLoader) presenter).loadRank(userId, (loadedCount / pageSize) + 1, pageSize, "listfriends");
    }

    @Override
    protected String getEmptyText() {
        return "您还没有关注任何用户哦~~";
    }

    @Override
    public void onLogicCallback(LogicResult result, int stateCode) {
        super.onLogicCallback(result, stateCode);
    }
    /**
     * The cast relies on the adapter made by createAdapter39; unregistering here stops the bus
     * from reaching the adapter after the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((UserSelectAdapter) adapter).unregisterFromBus();
    }
    protected UserSelectAdapter createAdapter39() {
        return new UserSelectAdapter(getActivity(), dataList);
    }
}
