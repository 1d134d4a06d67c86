/*
 * Shows one tab of a topic's dynamics list, either hot or latest, inside a SubjectDetailActivity.
 * Nothing is fetched until startLoad sets hasRequestedLoad. requestData then sends the page, tab
 * and topic id to a SubjectDetailRequest, and the results come back through onLogicCallback as
 * numeric codes that update dataList and the adapter. EventBus handlers for Dynamic,
 * DynamicHolder, IntStringHolder and MvRecord patch rows changed elsewhere. An
 * AutoPlayScrollListener shares dataList and drives video autoplay, following visibility and the
 * fragment's lifecycle.
 */
package com.dalvotix.client.subject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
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
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.find.release.event.DynamicHolder;
import com.dalvotix.client.interaction.DynamicLikeHelper;
import com.dalvotix.client.interaction.SendDynamicDialog;
import com.dalvotix.client.interaction.adapter.DynamicAdapter;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.mv.model.MvRecord;
import com.dalvotix.client.mv.support.AutoPlayScrollListener;
import com.dalvotix.client.subject.adapter.SubjectDeatilAdapter;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.subject.request.SubjectDetailRequest;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class SubjectTabFragment extends TDataListFragment<ListLogic, Dynamic, RecyclerView.Adapter> implements ScrollableViewHelper.ScrollableViewProvider {
    private int tabType;//0 -- 热门, 1 -- 最新
    /**
     * Created in initAdapter and null before then, which is why each use checks for null.
     */
    private AutoPlayScrollListener listHelper;
    /**
     * Supplied by the host and used by the publish dialog and by the image-picker result. It stays
     * null until setSubjectDetail is called.
     */
    private SubjectDetail subjectDetail;
    /**
     * Sent with every page request. It stays 0 until setTopicId is called.
     */
    private int topicId;
    /**
     * 标记外界是否启动加载
     */
    private boolean hasRequestedLoad = false;

    /**
     * createPresenter and createLogic both build a fresh SubjectDetailRequest through
     * resetRefreshState. The casts to SubjectDetailRequest elsewhere depend on this.
     */
    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createSubjectAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * Names the tab "hot" or "new" from tabType. Any other value defers to the base name.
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

    /**
     * Binds a new request logic to this fragment's tag, with the fragment as its callback.
     */
    protected SubjectDetailRequest resetRefreshState() {
        SubjectDetailRequest logic = new SubjectDetailRequest(tag, this);
        return logic;
    }

    /**
     * Bundle.getInt returns 0 when "type" is absent, so a fragment without arguments becomes the
     * hot tab.
     */
    @Override
    protected void handleArguments(Bundle arguments) {
        tabType = arguments.getInt("type");
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    public void setTopicId(int id) {
        topicId = id;
    }

    public void setSubjectDetail(SubjectDetail detail) {
        this.subjectDetail = detail;
    }

    @Override
    protected void initState2() {
        super.initState2();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
    }

    /**
     * Pull-to-refresh and overscroll are turned off, which leaves refreshing to the host activity;
     * stopRefreshing ends that activity's indicator.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.setRefreshView(null);
        recyclerLayout.setCanOverTop(false);
        recyclerLayout.setCanOverBottom(false);
        recyclerLayout.getRecyclerView().setBackgroundColor(getResources().getColor(R.color.b_color_c4));
        recyclerLayout.getLoadMoreView().setBackgroundColor(getResources().getColor(R.color.b_color_c4));
        viewFlipper.setBackgroundColor(getResources().getColor(R.color.b_color_c4));

        // Both dialogs must exist before onDelete or onLogicCallback runs, because those use them
        // without creating them.
        progressDialog = new MessageLoadingDialog(getActivity());

        confirmDialog = new LogoutDialog(getActivity());
        confirmDialog.setTitle("确定删除？");
        confirmDialog.setExitText("确定");
        confirmDialog.setCancelText("取消");

    }

    /**
     * Zeroing pageNo makes the next requestData ask for page 1, since it sends pageNo + 1.
     */
    public void resetData() {
        loadedCount = 0;
        pageNo = 0;
        dataList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Built after super.initAdapter so the RecyclerView exists. It receives the same dataList,
        // so removals and inserts made here are what it sees.
        listHelper = new AutoPlayScrollListener<>(getActivity(), recyclerLayout.getRecyclerView(), dataList);
        netErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToolUtils.showToast(getActivity(), getActivity().getString(R.string.err_no_net), 0);
                    return;
                }
                // Disabling the view blocks repeated taps while loading shows. The reload itself
                // is left to whatever subscribes to RelationEvent(9).
                netErrorText.setEnabled(false);
                showLoading();
                RelationEvent event = new RelationEvent(9);
                EventBus.getDefault().post(event);
            }
        });
        noWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToolUtils.showToast(getActivity(), getActivity().getString(R.string.err_no_net), 0);
                    return;
                }
                showLoading();
                noWifiLayout.setEnabled(false);
                RelationEvent event = new RelationEvent(9);
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        userVisible = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // listHelper is null if the view never reached initAdapter.
        if (listHelper != null) {
            listHelper.releasePlayer();
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void onPostCreateHook() {
        // The listener below casts adapter to SubjectDeatilAdapter, which only holds because
        // createAdapter returns createSubjectAdapter's result.
        super.onPostCreateHook();

        ((SubjectDeatilAdapter) adapter).setListener(new DynamicAdapter.DynamicActionListener() {
            @Override
            public void onItemClick(Dynamic dynamic, int position) {
                //视频类动态
                if ("video".equals(dynamic.getType()) || ("videos".equals(dynamic.getType()) && 7 == dynamic.getDynamicType())) {
                    // For video items, parseMv gets 1 when the item is not yet liked and 2 when it
                    // is. Every other item toggles through praiseDynamic or unpraiseDynamic with
                    // its list position.
                    if (!dynamic.isLiked()) {
                        ((SubjectDetailRequest) presenter).parseMv(dynamic.getBelongId(), 1);
                    } else {
                        ((SubjectDetailRequest) presenter).parseMv(dynamic.getBelongId(), 2);
                    }
                } else if (!dynamic.isLiked()) {
                    ((SubjectDetailRequest) presenter).praiseDynamic(dynamic, position);
                } else {
                    ((SubjectDetailRequest) presenter).unpraiseDynamic(dynamic, position);
                }
            }

            @Override
            public void onDelete(final Dynamic dynamic, final int position) {
                // The shared confirm dialog gets a new listener on each delete, so the captured
                // dynamic and position are always those of the latest tap. The progress message
                // stays up until the next onLogicCallback cancels it.
                confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        progressDialog.showMessage("正在删除,请稍候...");
                        ((SubjectDetailRequest) presenter).repost(dynamic, position);
                    }
                });
                confirmDialog.show();
            }

            @Override
            public void onDynamicReport(final Dynamic dynamic, final int position) {
                // Marking as essence runs at once. Removing essence first asks for confirmation in
                // a separate dialog.
                if (!dynamic.isEssenceEd()) {
                    ((SubjectDetailRequest) presenter).favoriteDynamic(dynamic, position);
                } else {
                    final LogoutDialog essenceDialog = new LogoutDialog(getActivity());
                    essenceDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            ((SubjectDetailRequest) presenter).unfavoriteDynamic(dynamic, position);
                        }
                    });
                    essenceDialog.setTitle("确定取消加精华？");
                    essenceDialog.show();
                }
            }
        });


    }

    @Override
    protected void loadData() {
        super.loadData();
        // requiresLogin always returns false here, so this branch never runs; loading starts from
        // startLoad.
        if (requiresLogin()) {
            loadDataIfVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a true hint schedules autoplay. A false hint leaves listHelper untouched.
        if (isVisibleToUser)
            setVisibleToUser(isVisibleToUser);
        userVisible = true;
    }

    public void setVisibleToUser(boolean visible) {
        // The null check matters because Android can deliver setUserVisibleHint before the view
        // and listHelper are created.
        if (listHelper != null) {
            listHelper.scheduleAutoPlay(visible);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setVisibleToUser(true);
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
    }

    @Override
    public void onLogoutSuccess() {
        super.onLogoutSuccess();
    }

    @Override
    protected void requestData() {
        // Requests go out only after startLoad. The third argument is 0 for the hot tab and 1
        // otherwise. For example, tabType 0 and pageNo 0 send loadData(1, pageSize, 0, topicId).
        if (hasRequestedLoad) {
            if (tabType == 0) {
                ((SubjectDetailRequest) presenter).loadData(pageNo + 1, pageSize, 0, topicId);
            } else {
                ((SubjectDetailRequest) presenter).loadData(pageNo + 1, pageSize, 1, topicId);
            }
        }
    }

    protected SubjectDeatilAdapter createSubjectAdapter() {
        // The adapter receives 5 for the hot tab and 6 for any other tab, plus this fragment.
        return new SubjectDeatilAdapter(getActivity(), dataList, tabType == 0 ? 5 : 6, this);
    }

    @Override
    public void onLogicCallback(LogicResult data, int code) {
        super.onLogicCallback(data, code);
        // Every callback code cancels the progress dialog, and that is what ends the delete wait
        // started in onDelete.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        switch (code) {
            // Codes 1 and 2 read the row from arg1 and hand it to DynamicLikeHelper to like or
            // unlike it.
            case 1:
                int position = data.getArg1();
                Dynamic like = dataList.get(position);
                DynamicLikeHelper.likeDynamic(getContext(), like, adapter);
                break;
            case 3:
            case 11:
                showToast(data.getMessage());
                break;
            case 2:
                int position2 = data.getArg1();
                Dynamic unlike = dataList.get(position2);
                DynamicLikeHelper.unlikeDynamic(getContext(), unlike, adapter);
                break;
            // Codes 32501 to 32505 only end the host's refresh indicator. Code 32500 also redraws
            // the list and resumes autoplay.
            case 32501:
            case 32502:
                stopRefreshing();
                break;
            case 32500: {
                stopRefreshing();
                adapter.notifyDataSetChanged();
                if (listHelper != null) {
                    listHelper.resumeAutoPlay();
                }
            }
            break;

            case 32503:
            case 32504:
            case 32505:
                stopRefreshing();
                break;
            // Code 9 removes the row at arg1, notifies only that position, and switches to the
            // empty view once the list is empty.
            case 9: {
                final int position3 = data.getArg1();
                dataList.remove(position3);
                adapter.notifyItemRemoved(position3);
                if (dataList.size() == 0) {
                    showEmpty();
                }
            }
            break;
            // Codes 105 and 104 clear or set the essence flag on the row at arg1 and redraw just
            // that row.
            case 105: {
                int postion = data.getArg1();
                dataList.get(postion).setEssenceEd(false);
                adapter.notifyItemChanged(postion);
            }
            break;
            case 104: {
                int postion = data.getArg1();
                dataList.get(postion).setEssenceEd(true);
                adapter.notifyItemChanged(postion);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void showNoMore() {
        super.showNoMore();
    }

    @Override
    protected void loadMore() {
        super.loadMore();
        // Without a network the host's refresh indicator is stopped right away instead of waiting
        // for a callback.
        if (!ToolUtils.checkNetwork(getActivity())) {
            stopRefreshing();
        }
    }

    /**
     * Requires the host to be a SubjectDetailActivity. Any other activity makes the cast throw
     * ClassCastException.
     */
    private void stopRefreshing() {
        ((SubjectDetailActivity) getActivity()).stopRefresh();
    }

    public void startLoad(boolean force) {
        // The flag is set before the check so that later requestData calls pass their guard even
        // when force is false or data is already loaded.
        hasRequestedLoad = true;
        //只有没有数据的时候才会加载
        if (force && adapter.getItemCount() <= 0) {
            requestData();
        }
    }

    @Override
    protected void updateLoadMoreState(ArrayList list) {
        // Only an empty page sets NO_MORE. A non-empty page of any size keeps NORMAL, so the end
        // is noticed only on the following empty page.
        if (list.size() == 0) {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
        } else {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NORMAL);
        }
    }

    @Override
    protected void showEmpty() {
        super.showEmpty();
        // A new listener replaces any earlier one on noDataText with a no-op, so taps outside the
        // span do nothing.
        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        noDataText.setEnabled(true);
        // LinkMovementMethod is what lets the ClickableSpan below receive taps.
        noDataText.setMovementMethod(LinkMovementMethod.getInstance());
        noDataText.setCompoundDrawables(null, null, null, null);
        SpannableString spannableString = new SpannableString("既然来了，点击参与话题聊聊吧~");
        ForegroundColorSpan span = new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        // Offsets 7 to 11 cover the four characters 参与话题. The color and the click use the same
        // range, so only that phrase looks and acts like a link.
        spannableString.setSpan(span, 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Logged-out users are sent to login and nothing else happens. Logged-in users
                // report a publish event with source 4 and open the topic publish dialog.
                if (checkLogin()) {
                    UmsEventReporter.reportWholePublish(4);
                    // The dialog is created once with the subjectDetail current at that moment,
                    // and later taps reuse it.
                    if (mTopicPublishDialog == null) {
                        mTopicPublishDialog = new SendDynamicDialog(SubjectTabFragment.this, 4).setSubject(subjectDetail);
                    }
                    mTopicPublishDialog.show();
                }
            }
        }, 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noDataText.setText(spannableString);
    }

    @Override
    public void onPlaybackError() {
        super.onPlaybackError();
        // Each playback callback rebinds every row so the rows redraw their play state.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateSongOnPlaybackStopped() {
        super.updateSongOnPlaybackStopped();
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Dynamic event) {
        // Each row is matched on dynamicId first, then on belongId. The loop stops at the first
        // row that matches either, copying comments, shares, liked state and like count.
        for (int i = 0; i < dataList.size(); i++) {
            if (!TextUtils.isEmpty(dataList.get(i).getDynamicId()) && dataList.get(i).getDynamicId().equals(event.getDynamicId())) {
                dataList.get(i).setComments(event.getComments());
                dataList.get(i).setShares(event.getShares());
                dataList.get(i).setLiked(event.isLiked());
                dataList.get(i).setLikes(event.getLikes());
                adapter.notifyItemChanged(i);
                break;
            }
            if (!TextUtils.isEmpty(dataList.get(i).getBelongId()) && dataList.get(i).getBelongId().equals(event.getBelongId())) {
                dataList.get(i).setComments(event.getComments());
                dataList.get(i).setShares(event.getShares());
                dataList.get(i).setLiked(event.isLiked());
                dataList.get(i).setLikes(event.getLikes());
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    //1 -- 新增，3 -- 删除
    public void onEventMainThread(DynamicHolder holder) {
        // The holder's position field is used as an action code. Codes other than 1 and 3 are
        // ignored.
        switch (holder.position) {
            case 1:
                if (dataList == null || holder.dynamic == null) {
                    return;
                }
                //只有最新tab才负责添加
                if (tabType == 1) {
                    Dynamic dynamic = holder.dynamic;
                    dataList.add(0, dynamic);
                    adapter.notifyDataSetChanged();
                    hideFrontLayout();
                }
                break;
            case 3:
                if (dataList == null || holder.dynamic == null) {
                    return;
                }
                Dynamic dynamic = holder.dynamic;
                // Removal goes through List.remove(Object), which uses equals, so a row that
                // matches no element leaves the list unchanged.
                dataList.remove(dynamic);
                adapter.notifyDataSetChanged();
                if (dataList.size() == 0) {
                    showEmpty();
                }
                break;
        }
    }

    //关注
    public void onEventMainThread(IntStringHolder holder) {
        if (holder == null) {
            return;
        }
        // There is no break, so every row by the same user gets the new follow state from
        // holder.code. The user id is turned into a string to compare with holder.message.
        for (int i = 0; i < dataList.size(); i++) {
            if (holder.message.equals(dataList.get(i).getUser().getId() + "")) {
                dataList.get(i).getUser().setIsFollow(holder.code);
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_subject;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected String getEmptyText() {
        return "既然来了，点击参与话题聊聊吧~";
    }

    public void onEventMainThread(MvRecord event) {
        if (event == null) {
            return;
        }
        if (TextUtils.isEmpty(event.description)) {
            return;
        }
        // The record's description holds the belongId, name holds the new like count, and index 1
        // means liked. A name that is not numeric makes Integer.parseInt throw
        // NumberFormatException.
        String id = event.description;
        for (int i = 0; i < dataList.size(); i++) {
            if (id.equals(dataList.get(i).getBelongId())) {
                dataList.get(i).setLikes(Integer.parseInt(event.name));
                dataList.get(i).setLiked(event.index == 1);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public View getScrollableView() {
        // Returns null before the layout exists, so callers must handle that.
        return recyclerLayout == null ? null : recyclerLayout.getRecyclerView();
    }

    private boolean checkLogin() {
        // Reads the login flag from the application instance. When it is false, toLogin is started
        // and false is returned.
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request 1001 with RESULT_OK. It opens the post screen for this topic with
        // the image paths from RESULT_IMG_PATH, and a null intent is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            KGLog.d("多选图集返回...");
            if (data == null) {
                return;
            }
            ArrayList<String> images = data.getStringArrayListExtra("RESULT_IMG_PATH");
            ActivityUtils.toPostSubject(getActivity(), subjectDetail, images);
        }
    }

    /**
     * The dialog is created lazily in showEmpty's span and reused on later taps.
     */
    private SendDynamicDialog mTopicPublishDialog;
    private MessageLoadingDialog progressDialog;
    private LogoutDialog confirmDialog;

}
