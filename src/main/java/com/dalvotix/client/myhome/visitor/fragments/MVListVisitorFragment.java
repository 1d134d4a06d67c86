/*
 * Shows a visitor's MV list, reusing OtherWork_MV_Fragment, and adds its own loading and error
 * views plus click statistics chosen by keyType. The overridden hooks keep the list, the loading
 * view and the error view in step with the parent's loading and content states.
 */
package com.dalvotix.client.myhome.visitor.fragments;

import android.os.Bundle;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.adapter.OtherWork_MV_Adapter;
import com.dalvotix.client.myhome.ui.fragments.OtherWork_MV_Fragment;
import com.dalvotix.client.myhome.visitor.stats.VisitorHomeStats;
import com.dalvotix.client.myhome.visitor.stats.VisitorSongStats;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.TopSpaceDecoration;

public class MVListVisitorFragment extends OtherWork_MV_Fragment {
    private View errorView;
    private View loadView;
    private int keyType;

    /**
     * The user id is stored under "USER_ID" and the type under "key_type". handleArguments reads
     * the type back after the parent has read its own arguments.
     */
    public static MVListVisitorFragment newInstance(int userId, int keyType) {
        MVListVisitorFragment fragment = new MVListVisitorFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("USER_ID", userId);
        arguments.putInt("key_type", keyType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        keyType = arguments.getInt("key_type");
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        errorView = rootView.findViewById(R.id.errorLayout);
        loadView = rootView.findViewById(R.id.loadLayout);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_mv_list_visitor;
    }

    /**
     * The list starts hidden, and pulling and overscroll are turned off.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.setCanOverTop(false);
        recyclerLayout.setCanOverBottom(false);
        recyclerLayout.setRefreshView(null);
        recyclerLayout.setVisibility(View.GONE);
        recyclerLayout.setNoMoreHideWhenNoMoreData(true);
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
        ((OtherWork_MV_Adapter) adapter).setActionListener(new OtherWork_MV_Adapter.MvActionListener() {
            @Override
            public void onMvAction(String songId, String mvId) {
                // keyType 1 reports a song statistic with the MV id, and keyType 3 reports an MV
                // click with both ids. Any other value reports nothing.
                if (keyType == 1) {
                    VisitorSongStats.reportSongSvarAlt(mvId);
                } else if (keyType == 3) {
                    VisitorHomeStats.reportMvClick(songId, mvId);
                }
            }
        });
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Taps are debounced. A tap only shows a no-network toast when the network check fails,
        // and otherwise does nothing.
        errorView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getString(R.string.err_no_net));
                }
            }
        });
    }

    @Override
    protected void showLoading() {
        // The full-screen loading view appears only while no data is held. With data already
        // present, the list stays visible.
        if (dataList == null || dataList.isEmpty()) {
            loadView.setVisibility(View.VISIBLE);
            recyclerLayout.setVisibility(View.GONE);
        } else {
            recyclerLayout.setVisibility(View.VISIBLE);
        }
        errorView.setVisibility(View.GONE);
        super.showLoading();
    }

    @Override
    protected void hideFrontLayout() {
        recyclerLayout.setVisibility(View.VISIBLE);
        super.hideFrontLayout();
        errorView.setVisibility(View.GONE);
        loadView.setVisibility(View.GONE);
        errorView.setEnabled(true);
    }

    @Override
    protected void showContent() {
        // After the parent's handling, this hides the list, the loading view and frontLayout, and
        // shows the error view.
        super.showContent();
        loadView.setVisibility(View.GONE);
        recyclerLayout.setVisibility(View.GONE);
        frontLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setEnabled(true);
    }

    @Override
    protected void initDecoration() {
        recyclerLayout.getRecyclerView().addItemDecoration(new TopSpaceDecoration(DisplayUtil.dip2px(getActivity(), 6.0F)));
    }
}
