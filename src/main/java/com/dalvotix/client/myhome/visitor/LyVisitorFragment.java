/*
 * Shows one user's guest-book comments as a paged, expandable pull-to-load list. The user id comes
 * from the "User" argument. It seeds a PublishComments object with root kind "guestBook", and the
 * adapter shares the fragment's comments list. loadData and requestData call triggerLoadMore on
 * the list, and onLoadMore asks the presenter for the comments after the last loaded id. Results
 * come back through onLogicCallback by logic id, and the adapter reports its own actions to the
 * handler. Both paths switch between content, empty, error and no-network views depending on
 * whether any comments are held.
 */
package com.dalvotix.client.myhome.visitor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.framework.component.widget.XListView;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.PublishComments;
import com.dalvotix.client.model.User;
import com.dalvotix.client.play.CommentExpandableAdapter;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.XExpandAbleListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import midevik.PullToZoomHelper;

public class LyVisitorFragment extends SingBaseSupportFragment implements XListView.IXListViewListener, NoDataViewUtils.RequestDataCallBack {
    private final String simpleName = getClass().getSimpleName();
    private PullToZoomHelper pullToZoomHelper;
    private XExpandAbleListView commentListView;
    /**
     * The adapter is built on this same list instance in initState2, so adding to it and then
     * calling notifyDataSetChanged is how new rows appear.
     */
    private ArrayList<Comments> comments;
    private CommentExpandableAdapter commentAdapter;
    private int userId;
    /**
     * Incremented after each successful page (logic id 10042); requests are keyed by the last
     * comment id instead.
     */
    private int pageIndex = 1;
    /**
     * Sent as the page size in every onLoadMore request.
     */
    private int pageSize = 20;
    private PublishComments publishComments;
    private NoDataViewUtils noDataViewUtils;

    @Override
    protected BaseLogic createLogic() {
        return createCommentLogic();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    /**
     * onLoadMore casts the base logic field to VisitorDokiPresenter, which holds because
     * createLogic returns this presenter.
     */
    protected VisitorDokiPresenter createCommentLogic() {
        return new VisitorDokiPresenter(simpleName, this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ll = inflater.inflate(R.layout.ly_visitor_fragment, null);
        return ll;
    }

    @Override
    public void onListViewReady(ListView view) {
        // Zoom starts disabled; setZoomScale and setZoomEnabled check for null because they may
        // run before this helper exists.
        pullToZoomHelper = new PullToZoomHelper(view, false);
        pullToZoomHelper.setZoomEnabled(false);
        pullToZoomHelper.setup();
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        // Expects a Serializable User under "User"; if it is absent, getId is called on null and
        // throws.
        userId = ((User) bundle.getSerializable("User")).getId();
    }

    @Override
    protected void initState2() {
        publishComments = new PublishComments();
        publishComments .setRootKind("guestBook");
        // The same user id is passed both as a string and as an int.
        publishComments.setRootId(userId + "", userId);
        publishComments.setUserId(userId);
        comments = new ArrayList<Comments>();
        // The handler is given to the adapter so that it can post the messages handled below back
        // to this fragment.
        commentAdapter = new CommentExpandableAdapter(getActivity(), comments, publishComments, handler);
    }

    @Override
    protected void initViews(View view) {
        commentListView = (XExpandAbleListView) view.findViewById(R.id.xlv);
        noDataViewUtils = new NoDataViewUtils(getView(), this);
        initViews();
    }

    protected void initViews() {
        onListViewReady(commentListView);
        noDataViewUtils.showContent(commentListView);
        // The list is also the view that the no-data helper swaps with its empty or error states.
        commentListView.setBackgroundColor(getResources().getColor(R.color.white));
        // 去掉android自带的
        commentListView.setGroupIndicator(null);
        commentListView.getXListViewHeader().setHintNormal(getString(R.string.xlistview_header_hint_normal));
        commentListView.getXListViewHeader().setHintReady(getString(R.string.xlistview_header_hint_ready));
        commentListView.getXListViewHeader().setHintLoading(getString(R.string.xlistview_header_hint_loading));
        commentListView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        commentListView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        commentListView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
        // Auto-loading and pull-to-load start on; updateFooterState(false) later turns pull-load
        // off.
        commentListView.setFooterAutoLoad(true);
        commentListView.setPullLoadEnable(true);
        commentListView.setPullRefreshEnable(true);
    }

    @Override
    protected void initListeners() {
        commentListView.setXListViewListener(this);
    }

    @Override
    protected void initAdapter() {
        commentListView.setAdapter(commentAdapter);
    }

    @Override
    protected void loadData() {
        // Clears any loading state before triggering the first page.
        commentListView.stopLoading();
        commentListView.triggerLoadMore();
    }

    /**
     * true only stops the loading indicator, so more pages can still be pulled. false marks the
     * footer empty and disables pull-load. For example, a successful page calls true, while logic
     * id 10046 calls false.
     */
    public void updateFooterState(boolean isShow) {
        commentListView.requestLayout();
        if (!isShow) {
            commentListView.setFooterEmpty(isShow);
            commentListView.setPullLoadEnable(isShow);
        } else {
            commentListView.stopLoading();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment leaves its activity; they are dropped then,
            // because getActivity would be null.
            if (getActivity() == null || getActivity().isFinishing())
                return;
            switch (msg.what) {
                // After a successful send, an empty adapter keeps the footer usable, while a
                // non-empty one disables further pull-load.
                case 29:
                    commentAdapter.notifyDataSetChanged();
                    ToolUtils.showToast(getActivity(), "发送成功");
                    if (commentAdapter.getCommentCount() <= 0) {
                        updateFooterState(true);
                    } else {
                        updateFooterState(false);
                    }
                    MobclickAgent.onEvent(getActivity(), "lyCount");
                    if (commentAdapter.getCommentCount() > 0) {
                        noDataViewUtils.showContent(commentListView);
                    } else {
                        noDataViewUtils.showNoData(commentListView, "没人留言好孤独，快跟TA说说话吧");
                    }

                    break;
                // Expands every group so that child rows are visible. Unlike the other cases, the
                // footer choice here uses the group count, not the comment count.
                case 30:
                    for (int i = 0; i < comments.size(); i++) {
                        commentListView.expandGroup(i);
                    }
                    commentAdapter.notifyDataSetChanged();
                    if (commentAdapter.getGroupCount() <= 0) {
                        updateFooterState(true);
                    } else {
                        updateFooterState(false);
                    }
                    if (commentAdapter.getCommentCount() > 0) {
                        noDataViewUtils.showContent(commentListView);
                    } else {
                        noDataViewUtils.showNoData(commentListView, "没人留言好孤独，快跟TA说说话吧");

                    }
                    break;
                // Sends the user to the login screen.
                case 10066329:
                    toLogin();
                    break;
                case 31:
                    commentAdapter.notifyDataSetChanged();
                    if (commentAdapter.getCommentCount() > 0) {
                        noDataViewUtils.showContent(commentListView);
                    } else {
                        noDataViewUtils.showNoData(commentListView, "没人留言好孤独，快跟TA说说话吧");
                    }
                    break;
                case 32:
                    // The message text is optional and is shown as a toast only when it is
                    // non-empty.
                    String obj = (String) msg.obj;
                    if (!TextUtils.isEmpty(obj)) {
                        showToast(obj);
                    }
                    commentAdapter.notifyDataSetChanged();
                    if (commentAdapter.getCommentCount() > 0) {
                        noDataViewUtils.showContent(commentListView);
                    } else {
                        noDataViewUtils.showNoData(commentListView, "没人留言好孤独，快跟TA说说话吧");
                    }
                    break;
            }
        }

    };

    @Override
    public void onLogicCallback(LogicResult logicResult, int logicId) {
        switch (logicId) {
            case 10042:
                pageIndex++;
                // Unchecked cast: the return object must be an ArrayList of Comments. Groups are
                // expanded only after the new items are added, so the loop covers them too.
                comments.addAll((ArrayList<Comments>) logicResult.getReturnObject());
                for (int i = 0; i < comments.size(); i++) {
                    commentListView.expandGroup(i);
                }
                commentAdapter.notifyDataSetChanged();
                updateFooterState(true);

                break;
            case 10043:
                updateFooterState(true);
                if (commentAdapter.getCommentCount() <= 0) {
                    noDataViewUtils.showServerError(commentListView);
                } else {
                    ToolUtils.showToast(getActivity(), logicResult.getMessage());
                }
                break;
            case 10044:
                updateFooterState(true);
                // Tells "no network at all" apart from other network failures by checking
                // connectivity at the time the callback runs.
                if (!ToolUtils.checkNetwork(getActivity())) {
                    if (commentAdapter.getCommentCount() <= 0) {
                        noDataViewUtils.showNoNet(commentListView);
                    } else {
                        ToolUtils.showToast(getActivity(), getResources()
                                .getString(R.string.http_net_unavailable));
                    }
                } else {
                    if (commentAdapter.getCommentCount() <= 0) {
                        noDataViewUtils.showNetError(commentListView);
                    } else {
                        ToolUtils.showToast(getActivity(), logicResult.getMessage());
                    }
                }
                break;
            case 10045:
                updateFooterState(true);
                if (commentAdapter.getCommentCount() <= 0) {
                    // A server-supplied message takes precedence over the default empty-state
                    // text.
                    if (!TextUtils.isEmpty(logicResult.getMessage())) {
                        noDataViewUtils.showNoData(commentListView, logicResult.getMessage());
                    } else {
                        noDataViewUtils.showNoData(commentListView, "没人留言好孤独，快跟TA说说话吧");
                    }
                } else {
                    ToolUtils.showToast(getActivity(), logicResult.getMessage());
                }
                break;
            case 10046:
                // Disables pull-load so that no further pages are requested.
                updateFooterState(false);
                if (commentAdapter.getCommentCount() <= 0) {
                    noDataViewUtils.showNoData(commentListView, "没人留言好孤独，快跟TA说说话吧");
                }
                break;
        }
    }
    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onRefreshReady() {
    }

    @Override
    public void onLoadMore() {
         ((VisitorDokiPresenter)logic).requestComments(getLastCommentId(), pageSize, String.valueOf(userId),"guestBook");

    }

    @Override
    public void requestData() {
        // Retry from a no-data or error view: restores the list, then starts a load the same way
        // loadData does.
        noDataViewUtils.showContent(commentListView);
        commentListView.triggerLoadMore();
    }
    public String getLastCommentId() {
        // Items are appended in arrival order, so the last element is the cursor for the next
        // page.
        if (comments.size() > 0) {
            return comments.get(comments.size() - 1).getId();
        } else {
            return "0";
        }
    }

    /**
     * Passes the scale to the helper as the header top; does nothing before onListViewReady has
     * run.
     */
    public void setZoomScale(int scale) {
        if (pullToZoomHelper != null)
            pullToZoomHelper.setHeaderTop(scale);
    }


    /**
     * Toggles zooming at runtime; it stays off until this is called with true.
     */
    public void setZoomEnabled(boolean visible) {
        if (pullToZoomHelper != null)
            pullToZoomHelper.setZoomEnabled(visible);
    }
}
