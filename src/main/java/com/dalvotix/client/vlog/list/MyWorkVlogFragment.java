/*
 * Shows another user's vlogs in the grid, filtered by a key type passed with the uid. newInstance
 * stores both values, handleArguments reads them back, and each page request sends the uid, the
 * next page number and a vlog type derived from the key type to a VlogTagListLogic. Alongside the
 * list the fragment manages its own load and error layouts, which showLoading, hideFrontLayout and
 * showContent toggle. A tap on the error layout reloads when the network is available, and item
 * clicks report statistics chosen by the key type.
 */
package com.dalvotix.client.vlog.list;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.common.widget.ScrollableViewHelper;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.visitor.stats.VisitorHomeStats;
import com.dalvotix.client.myhome.visitor.stats.VisitorSongStats;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.vlog.VlogEntity;

/**
 * 他人主页Vlog fragment
 */
public class MyWorkVlogFragment extends VlogListFragment implements ScrollableViewHelper.ScrollableViewProvider {
    private int userId;
    private int keyType;
    private View errorLayout;
    private View loadLayout;


    @Override
    protected ListLogic createPresenter() {
        // createPresenter and createLogic each get a fresh VlogTagListLogic from
        // resetRefreshState.
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createVlogAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * handleArguments reads these keys back; a missing key reads as 0, which resolves to vlog type
     * -1.
     */
    public static MyWorkVlogFragment newInstance(int userId, int keyType) {
        MyWorkVlogFragment fragment = new MyWorkVlogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", userId);
        bundle.putInt("key_type", keyType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        errorLayout = rootView.findViewById(R.id.errorLayout);
        loadLayout = rootView.findViewById(R.id.loadLayout);
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        userId = arguments.getInt("uid");
        keyType = arguments.getInt("key_type");
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The list starts hidden with no refresh view and no overscroll. It becomes visible when
        // showLoading finds existing data or when hideFrontLayout runs.
        recyclerLayout.setCanOverTop(false);
        recyclerLayout.setCanOverBottom(false);
        recyclerLayout.setRefreshView(null);
        recyclerLayout.setVisibility(View.GONE);
        recyclerLayout.setNoMoreHideWhenNoMoreData(true);
        // Adds a negative 7dp top offset to the first grid row on top of the base class's
        // GridInset.
        recyclerLayout.getRecyclerView().addItemDecoration(new VlogSpacingDecoration(-(DisplayUtil.dip2px(getContext(), 7f))));

    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        errorLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // A tap warns when offline, and otherwise starts a reload: showLoading sets the
                // footer loading, which asks the list for the page.
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getString(R.string.err_no_net));
                } else {
                    showLoading();
                }
            }
        });

    }

    /**
     * Despite the reset-style name, this only builds a new VlogTagListLogic bound to the fragment
     * tag.
     */
    protected VlogTagListLogic resetRefreshState() {
        return new VlogTagListLogic(tag, this);
    }

    /**
     * Example: uid 42, pageNo 0 and key type 3 request page 1 of user 42 with vlog type 2.
     */
    @Override
    protected void requestData() {
        ((VlogTagListLogic) presenter).requestVlogTagList(userId, pageNo + 1, pageSize, resolveVlogType());
    }


    /**
     * Maps key type 1 to vlog type 1 and 3 to 2. Any other value, including 2, gives -1. The
     * adapter source and the page requests both use this result, so they always agree.
     */
    private int resolveVlogType() {
        int vlogType;
        switch (keyType) {
            case 1:
                vlogType = 1;
                break;


            case 3:
                vlogType = 2;
                break;
            default:
                vlogType = -1;
                break;
        }
        return vlogType;
    }

    @Override
    protected void showLoading() {
        // On a first load with no data, the load layout replaces the list; on a reload with items,
        // the list stays visible. The error layout is hidden in both cases before the base loading
        // runs.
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
        // The list is made visible before the base call, and afterwards both of this fragment's
        // own layouts are hidden and the error layout is re-enabled for taps.
        recyclerLayout.setVisibility(View.VISIBLE);
        super.hideFrontLayout();
        errorLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.GONE);
        errorLayout.setEnabled(true);
    }

    @Override
    protected void showContent() {
        // After the base handling, this hides the load layout, the list and the front layout and
        // shows the error layout with taps enabled, so a tap there can start a reload.
        super.showContent();
        loadLayout.setVisibility(View.GONE);
        recyclerLayout.setVisibility(View.GONE);
        frontLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorLayout.setEnabled(true);
    }

    protected VlogListAdapter createVlogAdapter() {
        // The adapter gets list type 1 and the same vlog type the requests use. The click listener
        // runs before the adapter opens the player: key type 1 reports song statistics, 3 reports
        // home statistics, and 2 or any other value reports nothing.
        return new VlogListAdapter(this, dataList, 1, resolveVlogType()).setListener(new VlogListAdapter.OnVlogClickListener() {
            @Override
            public void onVlogClick(VlogEntity vlog) {
                switch (keyType) {
                    case 1:
                        VisitorSongStats.reportSongSvarClick(String.valueOf(vlog.getPid()));
                        break;
                    case 2:
                        break;
                    case 3:
                        VisitorHomeStats.reportIvarClick(String.valueOf(vlog.getPid()));
                        break;
                }
            }
        });
    }

    @Override
    public View getScrollableView() {
        // Returns null until recyclerLayout exists, so the scroll helper has to handle a null
        // view.
        return recyclerLayout == null ? null : recyclerLayout.getRecyclerView();
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_mv_list_visitor;
    }


    /**
     * Sets a top offset only for adapter positions 0 and 1, which are the two cells of the first
     * row in the two-column grid.
     */
    public class VlogSpacingDecoration extends RecyclerView.ItemDecoration {
        private int offset;

        public VlogSpacingDecoration(int offset) {
            this.offset = offset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Skips the offset when the adapter is empty; it relies on the RecyclerView having an
            // adapter attached.
            if (parent.getAdapter().getItemCount() > 0) {
                if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                    // RecyclerView adds up the offsets of all decorations, so a value of -7dp here
                    // is added to whatever GridInset gives these two cells.
                    outRect.top = offset;
                }
            }
        }
    }

}
