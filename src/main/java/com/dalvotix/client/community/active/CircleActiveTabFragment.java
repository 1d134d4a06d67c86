/*
 * Shows one tab of community posts as a paged vertical list, built on the TDataListFragment
 * template. The tab index from the arguments and the sort type set by the host are sent with every
 * PostListRequest page request, and each returned batch decides whether the load-more footer stays
 * open. An empty list turns its prompt into a tappable phrase that posts a ToSendEvent on the
 * EventBus. getScrollableView exposes the RecyclerView to a ScrollableViewHelper, and refreshData
 * lets the host trigger a reload.
 */
package com.dalvotix.client.community.active;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.community.active.entity.event.ToSendEvent;
import com.dalvotix.client.community.active.request.PostListRequest;
import com.dalvotix.client.community.adapter.CommunityPostAdapter;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class CircleActiveTabFragment extends TDataListFragment implements ScrollableViewHelper.ScrollableViewProvider {

    /**
     * Tab index from the "type" argument: getOverName maps 0 to "hot" and 1 to "new", and the same
     * value goes into each page request.
     */
    private int tabType;
    /**
     * Stays 0 until setSortType is called; a new value is only used by the next page or refresh
     * request.
     */
    private int sortType;
    private boolean autoLoad = false;

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    /**
     * createPresenter and createLogic each build their own PostListRequest; requestData casts
     * presenter, so it must stay a PostListRequest.
     */
    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }


    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter23();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * Tabs other than 0 and 1 fall back to the inherited name.
     */
    @Override
    public String getOtherName() {
        switch (tabType) {
            case 0:
                return "hot";
            case 1:
                return "new";
            default:
                return super.getOtherName();
        }
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    protected PostListRequest resetRefreshState() {
        return new PostListRequest(tag, this);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        // Bundle.getInt returns 0 when "type" is absent, so a fragment without that argument
        // behaves as the hot tab.
        tabType = bundle.getInt("type");
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_subject;
    }

    @Override
    protected void initState2() {
        super.initState2();
    }
    @Override
    protected void initViews(View view) {
        super.initViews(view);

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The list gets no refresh header and no overscroll; reloading comes through refreshData
        // instead.
        recyclerLayout.setRefreshView(null);
        recyclerLayout.setCanOverTop(false);
        recyclerLayout.setCanOverBottom(false);

        // The list, the load-more footer and the view flipper get one colour, so switching to the
        // empty or error view keeps the same background.
        int foundColor = getResources().getColor(R.color.b_color_c4);
        recyclerLayout.getRecyclerView().setBackgroundColor(foundColor);
        recyclerLayout.getLoadMoreView().setBackgroundColor(foundColor);
        viewFlipper.setBackgroundColor(foundColor);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
        userVisible = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
    }

    @Override
    protected void loadData() {
        super.loadData();
        attachPresenter(presenter);
        if (requiresLogin()) {
            loadDataIfVisible();
        }
    }

    /**
     * Asks for the page after pageNo, e.g. pageNo 0 with pageSize 20 gives load(sortType, tabType,
     * 1, 20).
     */
    @Override
    protected void requestData() {
        ((PostListRequest) presenter).load(sortType, tabType, pageNo + 1, pageSize);
    }

    protected CommunityPostAdapter createAdapter23() {
        return new CommunityPostAdapter(this, dataList);
    }


    @Override
    public void onLogicCallback(LogicResult result, int command) {
        super.onLogicCallback(result, command);
    }


    @Override
    protected void showNoMore() {
        super.showNoMore();
    }

    /**
     * After the base class starts paging, an offline device also stops the host activity's refresh
     * indicator.
     */
    @Override
    protected void loadMore() {
        super.loadMore();
        if (!ToolUtils.checkNetwork(getActivity())) {
            stopActivityRefresh();
        }
    }

    /**
     * The cast only works while the fragment is attached to a CircleActiveDetailActivity; any
     * other host throws ClassCastException.
     */
    private void stopActivityRefresh() {
        CircleActiveDetailActivity activity = (CircleActiveDetailActivity) getActivity();
        activity.stopRefresh();
    }

    @Override
    protected void updateLoadMoreState(ArrayList arrayList) {
        // Only an empty batch ends paging: a short but non-empty page leaves the footer in NORMAL,
        // so NO_MORE appears after a request that returns nothing.
        if (arrayList.size() == 0) {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        } else {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
        }
    }


    @Override
    protected String getEmptyText() {
        return "既然来了，点击参与活动聊聊吧~";
    }

    @Override
    protected void showEmpty() {
        super.showEmpty();
        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        noDataText.setEnabled(true);
        noDataText.setMovementMethod(LinkMovementMethod.getInstance());
        noDataText.setCompoundDrawables(null, null, null, null);
        // The spans run from index 7 to 11 with the end exclusive, so four characters of the
        // prompt get the accent colour and the click handler.
        SpannableString spannableString = new SpannableString("既然来了，点击参与活动聊聊吧~");
        spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The tap only posts an event; whatever subscriber is registered does the actual
                // work.
                EventBus.getDefault().post(new ToSendEvent());
            }
        }, 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noDataText.setText(spannableString);
    }


    @Override
    public View getScrollableView() {
        // Null until the base class has created recyclerLayout, so callers must handle a missing
        // view.
        return recyclerLayout == null ? null : recyclerLayout.getRecyclerView();
    }

    public void refreshData() {
        refresh();
    }
}
