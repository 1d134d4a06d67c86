/*
 * Shows a visited user's community posts by reusing CommunityMyPostFragment with its own layout,
 * adding a loading view and a tappable error view. Overscroll at both ends and the refresh view
 * are turned off, and the adapter gets the "from_post_visitor" source tag. The show and hide
 * overrides switch visibility among the loading view, the list and the error view.
 */
package com.dalvotix.client.myhome.visitor.fragments;

import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityMyPostFragment;
import com.dalvotix.client.community.adapter.CommunityPostAdapter;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ToolUtils;

/**
 * 社区访客-帖子
 */
public class CommunityVisitorPostFragment extends CommunityMyPostFragment {

    private View errorLayout;
    private View loadLayout;

    @Override
    protected int layoutId() {
        return R.layout.fragment_community_visitor;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // Looked up after super.initViews, so the parent's views exist first; both ids must be
        // present in fragment_community_visitor.
        errorLayout = rootView.findViewById(R.id.errorLayout);
        loadLayout = rootView.findViewById(R.id.loadLayout);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.setCanOverTop(false);
        recyclerLayout.setCanOverBottom(false);
        recyclerLayout.setRefreshView(null);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        errorLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Shows a toast when offline. When online, the click reloads the posts.
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getString(R.string.err_no_net));
                } else {
                    showLoading();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The adapter created by the parent must be a CommunityPostAdapter, or this cast throws.
        super.loadData();
        ((CommunityPostAdapter) adapter).setSourceTag("from_post_visitor");
    }

    @Override
    protected void showLoading() {
        // The full-screen loader appears only while there are no posts yet; with posts, the list
        // stays visible during the reload. The error view is hidden either way before the parent's
        // showLoading runs.
        if (dataList == null || dataList.isEmpty()) {
            loadLayout.setVisibility(View.VISIBLE);
            recyclerLayout.setVisibility(View.GONE);
        } else {
            recyclerLayout.setVisibility(View.VISIBLE);
        }
        errorLayout.setVisibility(View.GONE);
        super.showLoading();
    }

    @Override
    protected void hideFrontLayout() {
        // The list is made visible before the parent hides its front layout; then the error and
        // load views are hidden and the error view is re-enabled.
        recyclerLayout.setVisibility(View.VISIBLE);
        super.hideFrontLayout();
        errorLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.GONE);
        errorLayout.setEnabled(true);
    }

    @Override
    protected void showContent() {
        super.showContent();
        loadLayout.setVisibility(View.GONE);
        // This override ends with only the error view visible: after the parent's showContent, the
        // loader, list and front layout are hidden, and errorLayout is re-enabled so its click can
        // start a new load.
        recyclerLayout.setVisibility(View.GONE);
        frontLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorLayout.setEnabled(true);
    }
}
