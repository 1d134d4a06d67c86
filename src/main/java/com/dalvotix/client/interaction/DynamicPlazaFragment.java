/*
 * Shows a pull-to-refresh RecyclerView feed of Dynamic items, and its behaviour depends on the
 * integer type passed to newInstance. Type 0 reloads through the loader's refresh(loadedCount).
 * Other types page with loadData(pageNo + 1, type), and type 2 also puts refreshed pages at the
 * front and posts an interaction event on the EventBus. A DynamicListLoader is the presenter, and
 * onLogicCallback receives integer result codes that patch dataList in place and notify the
 * DynamicNewPlazaAdapter built on that list. Code 109 stores extra items in pendingDynamics, and
 * on code 32500 insertPendingDynamics spreads them through the list every insertInterval rows,
 * keeping its position in lastInsertIndex.
 */
package com.dalvotix.client.interaction;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.interaction.adapter.DynamicAdapter;
import com.dalvotix.client.interaction.adapter.DynamicNewPlazaAdapter;
import com.dalvotix.client.interaction.comment.DynamicListLoader;
import com.dalvotix.client.interaction.dynamic.DynamicHolder;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.leaders.entity.LeaderEntity;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.mv.model.MvRecord;
import com.dalvotix.client.mv.support.AutoPlayScrollListener;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 社区
 */

public class DynamicPlazaFragment extends BaseDynamicPlazaFragment<ListLogic, Dynamic, RecyclerView.Adapter> implements PullToRefreshBase.OnRefreshListener {

    /**
     * Loading dialog opened while a delete runs; every logic callback cancels it.
     */
    private MessageLoadingDialog progressDialog;
    /**
     * One confirm dialog serves every delete; onDelete replaces its confirm listener each time, so
     * the latest dynamic and position are used.
     */
    private LogoutDialog deleteConfirmDialog;
    /**
     * Created in initAdapter and given the same dataList reference, so it is null before that and
     * each use checks for null.
     */
    private AutoPlayScrollListener videoPlayHelper;
    /**
     * Feed kind read from the "type" argument; 0 and 2 take special paths throughout, and any
     * other value takes the default ones.
     */
    private int type;
    /**
     * Rows between inserted pending items, from preference piaza_apart with default 5;
     * insertPendingDynamics takes step modulo this value, so a value of 0 would make that division
     * throw.
     */
    private int insertInterval;
    /**
     * A value of 1 puts the first pending item at index 0 when scanning starts from -1; any other
     * value uses only the interval.
     */
    private int topInsertMode;
    /**
     * Whether the last batch was non-empty before duplicates were removed; updateLoadMoreState
     * reads it for the footer state.
     */
    private boolean hasMoreData;
    /**
     * True after a type 2 refresh request and false after loadMore, so addItems knows whether to
     * prepend or append the next page.
     */
    private boolean refreshing;

    /**
     * Extra items stored from result code 109, taken from the head by pollPendingDynamic.
     */
    private ArrayList<Dynamic> pendingDynamics;
    /**
     * Index of the last inserted pending item; scanning resumes after it. Code 109 sets -1, which
     * allows a top insert, and refresh sets 0, so scanning then starts at index 1.
     */
    private int lastInsertIndex = -1;

    public DynamicPlazaFragment() {
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Delegates so that the type-dependent adapter mode is chosen in createAdapter42.
        return createAdapter42();
    }

    @Override
    protected BaseLogic createLogic() {
        // Both factories build a new DynamicListLoader on each call; every cast of presenter to
        // DynamicListLoader in this class relies on createPresenter returning one.
        return resetRefreshState();
    }

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    /**
     * The type is stored under "type" so that handleArguments can read it back with the same key.
     */
    public static DynamicPlazaFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        DynamicPlazaFragment fragment = new DynamicPlazaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getOtherName() {
        // Type 0 is named "new" and type 2 "hot"; any other type falls back to the base name.
        switch (type) {
            case 0:
                return "new";
            case 2:
                return "hot";
        }
        return super.getOtherName();
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        type = bundle.getInt("type");
    }

    protected DynamicListLoader resetRefreshState() {
        return new DynamicListLoader(tag, this);
    }

    @Override
    protected void initState2() {
        super.initState2();
        // Pages hold 20 items; both insertion settings are read here once, not on each insertion
        // pass.
        setPageSize(20);
        insertInterval = AppPreference.getInstance().getInt("piaza_apart", 5);
        topInsertMode = AppPreference.getInstance().getInt("piaza_is_top", 0);
    }

    /**
     * Offline, type 2 shows the network error page if the list is empty; otherwise it keeps the
     * rows (loadedCount becomes their count), shows a toast and resets the refresh header. Online,
     * it requests data directly, while other types reset the loader before the base refresh.
     */
    @Override
    protected void refresh() {
        // Moves the insertion cursor back so that the next insertion pass scans from index 1.
        lastInsertIndex = 0;
        if (type == 2) {
            if (!ToolUtils.checkNetwork(getActivity())) {
                if (dataList.size() == 0) {
                    showNetError();
                } else {
                    loadedCount = dataList.size();
                    showToastRes(R.string.err_no_net);
                    recyclerLayout.getRefreshView().setState(RefreshView.a_2.NORMAL);
                }
                return;
            }
            requestData();
            // The refreshing flag makes addItems prepend the page that arrives for this request.
            refreshing = true;
        } else {
            ((DynamicListLoader) presenter).reset();
            super.refresh();
        }
    }

    @Override
    protected void loadMore() {
        super.loadMore();
        // Cleared after the base loadMore so that the following type 2 page is appended.
        refreshing = false;
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        // Paging counters and loader state are cleared before the first page is requested again;
        // onLogoutSuccess repeats the same steps.
        loadedCount = 0;
        pageNo = 0;
        ((DynamicListLoader) presenter).reset();
        requestData();
    }

    @Override
    public void onLogoutSuccess() {
        super.onLogoutSuccess();
        loadedCount = 0;
        pageNo = 0;
        ((DynamicListLoader) presenter).reset();
        requestData();
    }

    @Override
    protected void initViews(View fv) {
        super.initViews(fv);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // With no item animator, the many notifyItemChanged calls redraw rows without change
        // animations.
        recyclerLayout.getRecyclerView().setItemAnimator(null);

        progressDialog = new MessageLoadingDialog(getActivity());
        deleteConfirmDialog = new LogoutDialog(getActivity());
        deleteConfirmDialog.setTitle("确定删除？");
        deleteConfirmDialog.setExitText("确定");
        deleteConfirmDialog.setCancelText("取消");
        // Over-scroll past the top is disabled and the layout's refresh view is set to null.
        recyclerLayout.setCanOverTop(false);
        recyclerLayout.setRefreshView(null);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();

        videoPlayHelper = new AutoPlayScrollListener(getActivity(), recyclerLayout.getRecyclerView(), dataList);
        recyclerLayout.getRecyclerView().addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected void addItems(ArrayList messages) {
        // Type 2 puts a refreshed page in front of the current rows and appends load-more pages;
        // other types use the base behaviour.
        if (type == 2) {
            if (refreshing) {
                dataList.addAll(0, messages);
            } else {
                dataList.addAll(messages);
            }
        } else {
            super.addItems(messages);
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets userVisible to true on pause, as setUserVisibleHint also does.
        userVisible = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released only if initAdapter has created the helper.
        if (videoPlayHelper != null) {
            videoPlayHelper.releasePlayer();
        }
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
        ((DynamicNewPlazaAdapter) adapter).setListener(new DynamicAdapter.DynamicActionListener() {
            @Override
            public void onItemClick(Dynamic entity, final int position) {
                // A video item with dynamicType 7 goes through parseMv with 1 when not liked and 2
                // when liked, then stops. Every other item is praised or unpraised by its liked
                // flag, with the position passed along.
                if ("video".equals(entity.getType()) || "videos".equals(entity.getType())) {
                    if (7 == entity.getDynamicType()) {
                        if (!entity.isLiked()) {
                            ((DynamicListLoader) presenter).parseMv(entity.getBelongId(), 1);
                        } else {
                            ((DynamicListLoader) presenter).parseMv(entity.getBelongId(), 2);
                        }
                        return;
                    }
                }
                if (!entity.isLiked()) {
                    ((DynamicListLoader) presenter).praiseDynamic(entity, position);
                } else {
                    ((DynamicListLoader) presenter).unpraiseDynamic(entity, position);
                }
            }

            @Override
            public void onDelete(final com.dalvotix.client.interaction.entity.Dynamic dynamic, final int position) {
                // The listener is set before show, so confirming acts on this dynamic and position
                // and shows the progress message first.
                DynamicPlazaFragment.this.deleteConfirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        progressDialog.showMessage("正在删除,请稍候...");
                        ((DynamicListLoader) presenter).repost(dynamic, position);
                    }
                });
                DynamicPlazaFragment.this.deleteConfirmDialog.show();
            }

            @Override
            public void onDynamicReport(final com.dalvotix.client.interaction.entity.Dynamic pDynamic, final int position) {
                // Items not yet essence go straight to favoriteDynamic; clearing the flag asks for
                // confirmation in a new dialog first.
                if (!pDynamic.isEssenceEd()) {
                    ((DynamicListLoader) presenter).favoriteDynamic(pDynamic, position);
                } else {
                    final LogoutDialog logoutDialog = new LogoutDialog(getActivity());
                    logoutDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            ((DynamicListLoader) presenter).unfavoriteDynamic(pDynamic, position);
                        }
                    });
                    logoutDialog.setTitle("确定取消加精华？");
                    logoutDialog.show();
                }
            }
        });
    }

    @Override
    public void updateHelpButton(boolean isShow) {
        super.updateHelpButton(isShow);
    }

    @Override
    protected void requestData() {
        // Types other than 0 ask for page pageNo + 1; type 0 turns shuffle off and reloads with
        // loadedCount.
        if (type != 0) {
            ((DynamicListLoader) presenter).loadData(pageNo + 1, type);
        } else {
            ((DynamicListLoader) presenter).setShuffle(false);
            ((DynamicListLoader) presenter).refresh(loadedCount);
        }
    }

    protected DynamicNewPlazaAdapter createAdapter42() {
        // Mode 1 is passed for type 2 and mode 2 for every other type, along with the fragment's
        // dataList.
        return new DynamicNewPlazaAdapter(getActivity(), dataList, type == 2 ? 1 : 2, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws all rows on return to the screen, then posts the type 2 interaction event.
        if (adapter != null) {
            ((DynamicNewPlazaAdapter) adapter).notifyDataSetChanged();
        }
        postInteractionRefresh();
    }

    /**
     * Posts the LeaderEntity for NAME_INTERACTION only when the type is 2 and dataList exists.
     */
    public void postInteractionRefresh() {
        if (dataList != null) {
            if (type == 2) {
                EventBus.getDefault().post(new LeaderEntity("NAME_INTERACTION", 1, 3));
            }
        }
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int code) {
        super.onLogicCallback(logicResult, code);
        // Closes the progress dialog whatever the result code, so a failed delete does not leave
        // it open.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

        switch (code) {
            case 1: {
                // Codes 1 and 2 read the row index from arg1 and pass that row and the adapter to
                // DynamicLikeHelper; the index must still be valid in dataList.
                int index = logicResult.getArg1();
                Dynamic dynamic = dataList.get(index);
                DynamicLikeHelper.likeDynamic(getContext(), dynamic, adapter);
                break;
            }
            case 2: {
                int index = logicResult.getArg1();
                Dynamic dynamic = dataList.get(index);
                DynamicLikeHelper.unlikeDynamic(getContext(), dynamic, adapter);
                break;
            }
            case 9: {
                int index = logicResult.getArg1();
                // Removes only the row at arg1 with a single-item notification, then shows the
                // empty view once the last row is gone.
                dataList.remove(index);
                ((DynamicNewPlazaAdapter) adapter).notifyItemRemoved(index);
                if (dataList.size() == 0) {
                    showEmpty();
                }
                break;
            }
            case 104: {
                int index = logicResult.getArg1();
                // Codes 104 and 105 set or clear the essence flag on the row at arg1 and redraw
                // only that row.
                dataList.get(index).setEssenceEd(true);
                ((DynamicNewPlazaAdapter) adapter).notifyItemChanged(index);
                break;
            }
            case 105: {
                int index = logicResult.getArg1();
                dataList.get(index).setEssenceEd(false);
                ((DynamicNewPlazaAdapter) adapter).notifyItemChanged(index);
                break;
            }
            case 3:
            case 11: {
                // Codes 3 and 11 only show the message text.
                showToast(logicResult.getMessage());
                break;
            }
            // Code 110 requests the next page without touching the pending items.
            case 110: {
                ((DynamicListLoader) presenter)
                        .loadData(pageNo + 1, type);
                break;
            }
            case 109: {
                // Rewinding to -1 lets the next pass scan from index 0, so a top insert is
                // possible, before the next page is requested.
                lastInsertIndex = -1;
                pendingDynamics = ((ArrayList<Dynamic>) logicResult.getReturnObject());
                ((DynamicListLoader) presenter).loadData(pageNo + 1, type);
                break;
            }
            case 32500: {
                // Ends the refresh, resumes auto play and interleaves any pending items into the
                // current rows before posting the type 2 event.
                completeRefresh();
                if (videoPlayHelper != null) {
                    videoPlayHelper.resumeAutoPlay();
                }

                insertPendingDynamics();

                if (type == 2) {
                    //刷新 精彩互动tab
                    EventBus.getDefault().post(new LeaderEntity("NAME_INTERACTION", 1, 3));
                }

                break;
            }
            // Codes 32501 to 32504 show the message as a toast and end the refresh.
            case 32501:
            case 32502:
            case 32503:
            case 32504: {
                showToast(logicResult.getMessage());
                completeRefresh();
                break;
            }
        }
    }

    @Override
    protected void markPlayPage(ArrayList messages) {
        ArrayList<Dynamic> newDynamics = messages;
        hasMoreData = newDynamics.size() > 0;
        if (dataList != null) {
            ArrayList<Dynamic> rs = new ArrayList<>();
            for (Dynamic dd : newDynamics) {
                if (dataList.contains(dd)) {
                    rs.add(dd);
                }
            }
            messages.removeAll(rs);
        }
    }

    // 将待插入的动态按间隔插入列表
    private void insertPendingDynamics() {
        // With no rows or no pending items it returns before the adapter is touched.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        if (pendingDynamics == null || pendingDynamics.isEmpty()) {
            return;
        }

        // step counts scanned rows from 0; itemCount is fixed on entry, so only rows present at
        // the start are scanned, and totalInsertions shifts each target past items already added.
        int step = -1;
        int postion = 0;
        int totalInsertions = 0;
        int itemCount = dataList.size();

        // Example with insertInterval 5, topInsertMode 0, lastInsertIndex -1, 12 rows and 3
        // pending items: step 4 (i 4) inserts at 5, and step 9 (i 9) inserts at 9 + 1 + 1 = 11.
        // The loop ends at i 11, leaving the third item pending.
        for (int i = lastInsertIndex + 1; i < itemCount; i++) {
            step++;
            Dynamic d;
            if (pendingDynamics.isEmpty()) {
                break;
            }
            // The top insert can fire only when scanning starts at i 0, which needs
            // lastInsertIndex -1. step stays 0 here, so with interval 5 the next item lands at 4 +
            // 1 + 1 = 6, right after original row 4.
            if (topInsertMode == 1 && i == 0) {
                // 插在顶部，i==0
                d = pollPendingDynamic();
                if (d == null) {
                    break;
                }
                dataList.add(0, d);
                totalInsertions++;
                lastInsertIndex = 1;
            } else if (step % insertInterval == insertInterval - 1) {
                d = pollPendingDynamic();
                if (d == null) {
                    break;
                }
                // The slot is just after original row i, shifted by earlier insertions; it equals
                // the list size only for the last scanned row, and then the item is appended
                // without counting toward totalInsertions.
                postion = i + totalInsertions + 1;
                if (postion == dataList.size()) {
                    dataList.add(d);
                    lastInsertIndex = dataList.size() - 1;
                } else {
                    dataList.add(postion, d);
                    lastInsertIndex = postion;
                    totalInsertions++;
                }
            }
        }
        ((DynamicNewPlazaAdapter) adapter).setDynamics(dataList);
        ((DynamicNewPlazaAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * Returns the head item, or null when none is left, which ends the insertion loop. An item
     * already present in dataList is skipped by recursing to the next one.
     */
    private Dynamic pollPendingDynamic() {
        if (pendingDynamics == null || pendingDynamics.isEmpty()) {
            return null;
        }
        Dynamic d;
        try {
            d = pendingDynamics.remove(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (d == null) {
            return null;
        }
        if (dataList.contains(d)) {
            d = pollPendingDynamic();
        }
        return d;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Auto play is scheduled only when the page becomes visible; userVisible is set to true
        // either way.
        if (isVisibleToUser) {
            setVideoVisible(isVisibleToUser);
        }
        userVisible = true;
    }

    public void setVideoVisible(boolean isVisible) {
        if (videoPlayHelper != null) {
            videoPlayHelper.scheduleAutoPlay(isVisible);
        }
    }

    @Override
    public void onListIdle() {
        if (videoPlayHelper != null) {
            videoPlayHelper.pauseCurrentVideo();
        }
    }

    @Override
    protected void updateLoadMoreState(ArrayList messages) {
        // The footer shows no-more when the last batch was empty and normal otherwise; the
        // messages argument is not read.
        if (!hasMoreData) {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        } else {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
        }
    }

    @Override
    public void onPlaybackError() {
        super.onPlaybackError();
        ((DynamicNewPlazaAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
        ((DynamicNewPlazaAdapter) adapter).notifyDataSetChanged();
        postInteractionRefresh();
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        ((DynamicNewPlazaAdapter) adapter).notifyDataSetChanged();
        if (dataList != null) {
            if (type == 2) {
                //刷新 精彩互动tab
                EventBus.getDefault().post(new LeaderEntity("NAME_INTERACTION", 1, 3));
            }
        }

    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        ((DynamicNewPlazaAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void updateSongOnPlaybackStopped() {
        super.updateSongOnPlaybackStopped();
        ((DynamicNewPlazaAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * Copies comments, shares and like state from the event into one row at most. For each row,
     * dynamicId is compared first and belongId second, rows with an empty id are skipped for that
     * comparison, and the first match ends the loop.
     */
    public void onEventMainThread(com.dalvotix.client.interaction.entity.Dynamic d) {
        for (int i = 0; i < dataList.size(); i++) {
            if (!TextUtils.isEmpty(dataList.get(i).getDynamicId())
                    && dataList.get(i).getDynamicId().equals(d.getDynamicId())) {
                dataList.get(i).setComments(d.getComments());
                dataList.get(i).setShares(d.getShares());
                dataList.get(i).setLiked(d.isLiked());
                dataList.get(i).setLikes(d.getLikes());
                ((DynamicNewPlazaAdapter) adapter).notifyItemChanged(i);
                break;
            }
            if (!TextUtils.isEmpty(dataList.get(i).getBelongId())
                    && dataList.get(i).getBelongId().equals(d.getBelongId())) {
                dataList.get(i).setComments(d.getComments());
                dataList.get(i).setShares(d.getShares());
                dataList.get(i).setLiked(d.isLiked());
                dataList.get(i).setLikes(d.getLikes());
                ((DynamicNewPlazaAdapter) adapter).notifyItemChanged(i);
                break;
            }
        }

    }

    public void onEventMainThread(IntStringHolder h) {
        if (h != null) {
            for (int i = 0; i < dataList.size(); i++) {
                // The user id is turned into text and compared with message; every matching row
                // takes the follow value from code, since the loop does not stop at the first
                // match.
                if (h.message.equals("" + dataList.get(i).getUser().getId())) {
                    dataList.get(i).getUser().setIsFollow(h.code);
                    ((DynamicNewPlazaAdapter) adapter).notifyItemChanged(i);
                }
            }
        }
    }

    public void onEventMainThread(DynamicHolder holder) {
        if (holder == null || holder.dynamic == null) {
            return;
        }
        int len = dataList.size();
        for (int i = 0; i < len; i++) {
            Dynamic dynamic = dataList.get(i);
            // Rows of type inAD are only logged; every other row equal to the event's dynamic
            // takes its essence flag and is redrawn.
            if ("inAD".equals(dynamic.getType())) {
                //插入广告
                KGLog.d(tag, "CareStatusEvent:插流类型，不需处理");
            } else {
                if (dynamic.equals(holder.dynamic)) {
                    dynamic.setEssenceEd(holder.dynamic.isEssenceEd());
                    ((DynamicNewPlazaAdapter) adapter).notifyItemChanged(i);
                }
            }
        }
    }

    public void onEventMainThread(com.dalvotix.client.find.release.event.DynamicHolder d) {
        // Only position 2 triggers a reload: pending requests are cancelled, paging counters are
        // zeroed and the first page is requested.
        if (d.position == 2) {
            cancelRequests();
            pageNo = 0;
            loadedCount = 0;
            requestData();
        }
    }

    public void onEventMainThread(MvRecord record) {
        if (record == null) return;
        // description holds the belongId to match, name holds the like count as decimal text for
        // parseInt, and index 1 means liked; only the first matching row is updated.
        if (TextUtils.isEmpty(record.description)) return;
        for (int i = 0; i < dataList.size(); i++) {
            if (record.description.equals(dataList.get(i).getBelongId())) {
                dataList.get(i).setLikes(Integer.parseInt(record.name));
                dataList.get(i).setLiked(record.index == 1);
                ((DynamicNewPlazaAdapter) adapter).notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void onRefresh(Object... args) {
        // A pull while load-more is loading is ignored, and the refresh indicator is closed at
        // once.
        if (recyclerLayout.getLoadMoreView().getState() == LoadMoreView.a_2.LOADING) {
            //加载更多的忽略该点击事件
            completeRefresh();
            return;
        }
        // Without a network the pull ends with a toast, and the list is left unchanged.
        if (!ToolUtils.checkNetwork(getActivity())) {
            completeRefresh();
            showToastRes(R.string.err_no_net);
            return;
        }
        hideFrontLayout();
        refresh();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_plaza_dynamic;
    }

}
