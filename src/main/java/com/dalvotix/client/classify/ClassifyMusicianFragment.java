/*
 * Lists the musicians of one classify category with server-side sorting, paging and follow
 * buttons. The category Type comes from the "classify" argument, and without it the hosting
 * activity is finished. requestData asks the MusicianList presenter for page pageNo + 1 with a
 * sortType code, and picking a sort option resets paging and reloads from page 1. Follow toggles
 * in the adapter go to the same presenter, and its callbacks of type 1 or 2 show a toast and
 * redraw the rows. The list refreshes on each resume while the page is the one the user sees.
 */
package com.dalvotix.client.classify;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.jalratia.wsing.template.list.ListLogic;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.classify.adapter.ClassifyMusicianAdapter;
import com.dalvotix.client.classify.logic.MusicianList;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.TipsDialog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分类 -> 音乐人
 */

public class ClassifyMusicianFragment extends TDataListFragmentLazyLoading implements ClassifySortPopup.SortListener {
    private View layoutSort;
    private TextView tvSort;
    private ImageView ivHelp;
    private TipsDialog helpDialog;
    /**
     * onSelected maps option index 0 to sortType 1 and index 1 to sortType 3.
     */
    private String[] sortOptions = {"综合排序", "新入驻"};
    private ClassifySortPopup sortPopup;
    private Type type;
    private JavaObjectFileUtil<ArrayList<String>> classifyRuleStore;
    /**
     * Sort code sent with each request; it starts at 1 to match the default option 0.
     */
    private int sortType = 1;
    private int sortIndex;

    public static ClassifyMusicianFragment newInstance(Type type) {
        ClassifyMusicianFragment fragment = new ClassifyMusicianFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("classify", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        Serializable classifyType = arguments.getSerializable("classify");
        if (classifyType == null) {
            showToast("找不到分类");
            // Missing arguments also finish the activity, on top of the toast.
            getActivity().finish();
        } else {
            type = (Type) classifyType;
        }
    }

    @Override
    protected void initState2() {
        super.initState2();
        classifyRuleStore = new JavaObjectFileUtil<>(MyApplication.getContext(), "classify_rule");
    }

    @Override
    protected void initViews(View containerView) {
        super.initViews(containerView);
        layoutSort = containerView.findViewById(R.id.layout_sort);
        tvSort = containerView.findViewById(R.id.tv_sort);
        ivHelp = containerView.findViewById(R.id.iv_help);
        // The shared layout's play controls are made invisible but keep their space.
        containerView.findViewById(R.id.play_icon).setVisibility(View.INVISIBLE);
        containerView.findViewById(R.id.play_name).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.setRefreshView(null);
        sortPopup = new ClassifySortPopup(getActivity(), this);
        sortPopup.setTitles(sortOptions);
        helpDialog = new TipsDialog(getActivity());
        helpDialog.hideButtons(true).setExitText("我知道了").hideMessage().setTitleGravity(Gravity.LEFT);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        tvSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassifyActivity.initTvSortUp(tvSort);
                sortPopup.show(layoutSort, sortIndex);
            }
        });
        // The dismiss handler is registered once at setup; each click only flips the arrow and
        // shows the popup.
        ClassifyActivity.initPopWindowDismiss(sortPopup, tvSort);
        ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> rules = classifyRuleStore.getObject();
                // Uses the third stored rule, so the list needs at least three entries.
                if (rules != null && rules.size() >= 3) {
                    helpDialog.setTitle(rules.get(2));
                    helpDialog.show();
                }
            }
        });
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
        ((ClassifyMusicianAdapter) adapter).setFollowListener(new ClassifyMusicianAdapter.OnFollowListener() {
            @Override
            public void onFollowChanged(boolean isFollowed, User follow) {
                // A follow also reports an event tagged "分区音乐人"; an unfollow reports nothing.
                if (isFollowed) {
                    ((MusicianList) presenter).follow(follow);
                    UmengEventReporter.reportConcern("分区音乐人");
                } else {
                    ((MusicianList) presenter).unfollow(follow);
                }
            }
        });
    }

    @Override
    protected void requestData() {
        // No request is made until handleArguments has set type.
        if (type == null) {
            return;
        }
        // When offline, the network error state is shown instead of a request. Otherwise the next
        // page, pageNo + 1, is loaded with the current sortType.
        if (!ToolUtils.checkNetwork(getActivity())) {
            showNetError();
        } else {
            ((MusicianList) presenter).load(type.getStyle(), sortType, pageNo + 1);
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_classify_musician;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    protected MusicianList resetRefreshState() {
        return new MusicianList(tag, this);
    }

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return buildAdapter();
    }

    protected ClassifyMusicianAdapter buildAdapter() {
        return new ClassifyMusicianAdapter(getActivity(), dataList, type, this);
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
    }

    @Override
    protected void showNoMore() {
        // Shows the error state when nothing is loaded or the last load added no items
        // (loadedCount 0). Otherwise the footer, if present, shows NO_MORE.
        if (dataList.size() == 0) {
            showNetError();
        } else if (loadedCount == 0) {
            showNetError();
        } else {
            if (recyclerLayout.getLoadMoreView() != null) {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
            }
        }
    }

    @Override
    protected void updateLoadMoreState(ArrayList list) {
        super.updateLoadMoreState(list);
    }

    @Override
    public void onSelected(int position) {
        // A repeat of the current option is not ignored here; it reloads as well.
        applySortIndex(position);
        ((ClassifyMusicianAdapter) adapter).setDisplayMode(position);
        // Resetting pageNo and loadedCount makes requestData fetch page 1 again. Example: choosing
        // 新入驻 sends sortType 3 with page 1.
        if (position == 0) {
            sortType = 1;
            loadedCount = 0;
            pageNo = 0;
            requestData();
        } else if (position == 1) {
            sortType = 3;
            loadedCount = 0;
            pageNo = 0;
            requestData();
        }
        ((ClassifyMusicianAdapter) adapter).setMusicians(dataList);
        ((ClassifyMusicianAdapter) adapter).notifyDataSetChanged();
    }

    private void applySortIndex(int sortType) {
        this.sortIndex = sortType;
        tvSort.setText(sortOptions[sortType]);
    }

    @Override
    public void onLogicCallback(LogicResult result, int type) {
        super.onLogicCallback(result, type);
        // For callback types 1 and 2, the presenter's message is toasted and the rows are redrawn.
        if (type == 1 || type == 2) {
            showToast(result.getMessage());
            ((ClassifyMusicianAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on resume only while this page is the visible one.
        if (getUserVisibleHint()) {
            refresh();
        }
    }
}
