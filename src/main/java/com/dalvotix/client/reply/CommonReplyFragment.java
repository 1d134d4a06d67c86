/*
 * Shows the replies under one comment, either loading them page by page through a VlogReplyLoader
 * or showing the replies already held in the Comments argument, chosen by the type argument.
 * Results come back through onLogicCallback, which changes dataList, posts ReplyEvent2 events on
 * the default EventBus and updates the hosting BaseCommonReplyActivity. The list's loading, empty
 * and error states also show or hide that activity's send box. comments and replyType are read
 * from the arguments in handleArguments, and requestData does nothing while comments is null.
 */
package com.dalvotix.client.reply;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.vlog.play.VlogReplyLoader;
import com.dalvotix.client.widget.BottomSpaceDecoration;
import com.ypy.eventbus.EventBus;

public class CommonReplyFragment extends TDataListFragment<ListLogic, Replys, RecyclerView.Adapter> {
    /**
     * 1 means paged loading from the server; any other value, including the 0 that results when
     * KEY_TYPE is absent, shows the embedded replies.
     */
    private int replyType;
    /**
     * Assigned only in buildLogic and used by requestData for paged loads.
     */
    private VlogReplyLoader loader;

    @Override
    protected ListLogic createPresenter() {
        return buildLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter66();
    }

    @Override
    protected BaseLogic createLogic() {
        return buildLogic();
    }

    /**
     * Estimates the scrolled distance by treating every row above as tall as the first visible
     * row. E.g. first visible index 2, height 100 px, top -30 gives 2*100 - (-30) = 230.
     */
    public int resetRefreshState() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerLayout.getRecyclerView().getLayoutManager();
        //找到当前屏幕可见第一项Item的View
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleItem = layoutManager.findViewByPosition(firstVisibleItemPosition);
        return firstVisibleItemPosition * firstVisibleItem.getHeight() - firstVisibleItem.getTop();
    }


    @Override
    protected void initAdapter() {
        super.initAdapter();
        // On every scroll, passes the estimated offset to scrollListener when one is set.
        recyclerLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollListener != null) {
                    scrollListener.onOffsetChanged(resetRefreshState());
                }
            }
        });

    }

    protected CommentActionLogic buildLogic() {
        // Each call replaces the loader; both createPresenter and createLogic go through here.
        loader = new VlogReplyLoader(tag, this);
        return new CommentActionLogic(tag, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }


    @Override
    protected void requestData() {
        if (comments != null) {
            if (replyType == 1) {
                // "0" is sent while the list is empty, i.e. for the first page; later pages
                // continue from the id of the last loaded reply.
                String lastReplyId = "0";
                if (dataList != null && dataList.size() > 0) {
                    lastReplyId = dataList.get(dataList.size() - 1).getReplyId();
                }
                loader.loadReplyPage(comments.getRootId(), comments.getCommentId(), lastReplyId, pageSize);
            } else {
                // Embedded replies are delivered through the same callback as a load result, with
                // 32500 when there are replies and 32503 when there are none.
                LogicResult result = new LogicResult();
                if (comments.getReplys() != null && comments.getReplys().size() > 0) {
                    result.setSuccess(true);
                    result.setReturnObject(comments.getReplys());
                    onLogicCallback(result, 32500);
                } else {
                    result.setSuccess(false);
                    onLogicCallback(result, 32503);
                }
                // The embedded replies are all there is, so load-more is closed in both branches.
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            }
        }
    }

    protected CommonReplyAdapter createAdapter66() {
        // Passes this fragment as the PathInfo, plus dataList and the parent comment needed by the
        // reply rows.
        return new CommonReplyAdapter(this, dataList, comments);
    }

    public static CommonReplyFragment newInstance(Comments reply) {
        Bundle args = new Bundle();
        // Omits KEY_TYPE, so replyType reads back as 0 and the embedded replies are shown.
        args.putSerializable(DJReplyActivity.KEY_COMMENTS, reply);
        CommonReplyFragment fragment = new CommonReplyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static CommonReplyFragment newInstance(Comments reply, int type) {
        Bundle args = new Bundle();
        args.putSerializable(DJReplyActivity.KEY_COMMENTS, reply);
        args.putInt(DJReplyActivity.KEY_TYPE, type);
        CommonReplyFragment fragment = new CommonReplyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        comments = (Comments) arguments.getSerializable(DJReplyActivity.KEY_COMMENTS);
        // getInt gives 0 when KEY_TYPE is absent.
        replyType = arguments.getInt(DJReplyActivity.KEY_TYPE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Pull-to-refresh view is removed and over-top is off, so the list is not refreshed by
        // pulling.
        recyclerLayout.setRefreshView(null);
        recyclerLayout.getRecyclerView().setNestedScrollingEnabled(false);
        recyclerLayout.setCanOverTop(false);
        if (replyType == 1) {
            // In paged mode the no-more footer stays visible after the last page.
            recyclerLayout.setNoMoreHideWhenNoMoreData(false);
        }
        recyclerLayout.getRecyclerView().addItemDecoration(new BottomSpaceDecoration(30));
        // 16dp bottom padding with clipToPadding off lets rows scroll into the padding instead of
        // being clipped at it.
        recyclerLayout.getRecyclerView().setPadding(0, 0, 0, DisplayUtil.dip2px(getContext(), 16));
        recyclerLayout.getRecyclerView().setClipToPadding(false);
    }

    private Comments comments;

    @Override
    public void onLogicCallback(LogicResult result, int sing_ids) {
        // Codes not listed below, such as 32500 and 32503 from requestData, are handled only by
        // this base call.
        super.onLogicCallback(result, sing_ids);
        switch (sing_ids) {

            case 5:
                String 推荐歌单成功 = (String) result.getReturnObject();
                // Posts a type 2 event carrying the returned string.
                EventBus.getDefault().post(new ReplyEvent2(2, 推荐歌单成功));
                break;
            case 11:
                showToast(result.getMessage());
                ((CommonReplyAdapter) adapter).notifyDataSetChanged();
                break;
            case 12:
                Replys reply = (Replys) result.getReturnObject();
                // The String/Replys constructor sets type 4, with the reply's comment id as the
                // text.
                EventBus.getDefault().post(new ReplyEvent2(reply.getCommentId(), reply));
                showToast(result.getMessage());
                ((CommonReplyAdapter) adapter).notifyDataSetChanged();
                break;

            case 116:
            case 18:
                CommentRequest deleteItem = (CommentRequest) result.getReturnObject();
                // Both codes return the CommentRequest of the deleted reply.
                removeReply(deleteItem);
                break;
            case 8:
                String 回复评论成功 = (String) result.getReturnObject();
                // Posts a type 1 event carrying the returned string.
                EventBus.getDefault().post(new ReplyEvent2(1, 回复评论成功));
                break;
            case 6:
            case 7:
            case 15:
            case 17:
                showToast(result.getMessage());
                break;
            case 20001:
                // The returned Comments replaces the parent comment; the activity is only updated
                // when the context is a BaseCommonReplyActivity.
                comments = (Comments) result.getReturnObject();
                if (getContext() instanceof BaseCommonReplyActivity) {
                    BaseCommonReplyActivity baseActivity = (BaseCommonReplyActivity) getContext();
                    baseActivity.setComments(comments);
                    baseActivity.updateTitle();
                    baseActivity.updatePraiseComment(comments);
                }
                break;
        }
    }

    private void removeReply(CommentRequest deleteItem) {
        // Other listeners are told of the deletion before the local list changes.
        EventBus.getDefault().post(new ReplyEvent2(deleteItem));
        String commentid = deleteItem.getCommentId();
        String replyId = deleteItem.getReplyId();
        for (int i = 0; i < dataList.size(); i++) {
            // Entries are matched by reply id alone.
            if (dataList.get(i).getReplyId().equals(replyId)) {
                dataList.remove(i);
            }
        }
        // An emptied list switches to the empty view, which through the override also shows the
        // send box.
        if (dataList.size() <= 0) {
            showEmptyView();
        }
        ((CommonReplyAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * Takes a newly posted reply from the host, appends it at the end and hides the front layout,
     * which through the override also shows the send box.
     */
    public void 回复评论成功(Replys item) {
        this.hideFrontLayout();
        this.dataList.add(item);
        ((CommonReplyAdapter) adapter).notifyDataSetChanged();
    }

    public void 删除回复成功(CommentRequest deleteItem) {
        removeReply(deleteItem);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_reply;
    }

    public int getReplyCount() {
        // 0 before the fragment is attached or before the adapter exists.
        if (isAdded() && adapter != null) {
            return ((CommonReplyAdapter) adapter).getReplyCount();
        }
        return 0;
    }

    @Override
    protected String getEmptyText() {
        return "目前木有回复哦~";
    }

    @Override
    protected void hideFrontLayout() {
        super.hideFrontLayout();
        showSendBox();
    }

    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        showSendBox();
    }

    @Override
    protected void showNetError() {
        super.showNetError();
        hideSendBox();
    }

    @Override
    protected void showNetworkSlow() {
        super.showNetworkSlow();
        hideSendBox();
    }

    @Override
    protected void showErrorText(String msg) {
        super.showErrorText(msg);
        hideSendBox();
    }

    public void showSendBox() {
        // Does nothing when the host is not a BaseCommonReplyActivity.
        if (getActivity() instanceof BaseCommonReplyActivity) {
            ((BaseCommonReplyActivity) getActivity()).showSend();
        }
    }

    public void hideSendBox() {
        if (getActivity() instanceof BaseCommonReplyActivity) {
            ((BaseCommonReplyActivity) getActivity()).hideSend();
        }
    }

    /**
     * Receives the estimate from resetRefreshState on each scroll.
     */
    public interface ScrollListener {
        void onOffsetChanged(int offset);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    private ScrollListener scrollListener;
}
