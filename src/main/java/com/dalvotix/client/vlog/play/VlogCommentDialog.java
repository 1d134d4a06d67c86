/*
 * Shows the comments of one vlog in a bottom dialog that almost fills the screen, loads them page
 * by page, and lets a logged-in user post comments and replies, like them, and open an action
 * dialog to delete or report them. Loading and sending go through a VlogInteractor presenter,
 * which reports back through onLogicCallback with an event code that picks how the list and the
 * error views are updated. Row clicks in the adapter reach the dialog as EventBus events handled
 * in the two onEventMainThread methods. The shared CommentEntity holds the hot and normal comment
 * lists; local edits change it first and then notify the adapter. The bus is registered in
 * onCreate, and release() unregisters it.
 */
package com.dalvotix.client.vlog.play;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live_audio.widget.present.util.ScreenMetrics;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.RegActivity;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.User;
import com.dalvotix.client.musicbox.event.CommentEvent2;
import com.dalvotix.client.musicbox.event.CommentTarget;
import com.dalvotix.client.mv.model.MvTextHolder;
import com.dalvotix.client.mv.support.CommentListHelper;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.util.CommomSendHelper;
import com.dalvotix.client.util.DateUtil;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.CommentSendDialog;
import com.dalvotix.client.videorecord.entity.CommentDialogEvent;
import com.dalvotix.client.videorecord.entity.CommentSuccess;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.widget.ViewFlipperImpl;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Dialog that also receives presenter results as a LogicCallback and text from the send dialog as
 * an OnSendListener, so creating, sending and result handling all meet in this one class.
 */
public class VlogCommentDialog extends Dialog implements BaseLogic.LogicCallback, CommomSendHelper.OnSendListener {
    protected VlogCommentAdapter adapter;
    /**
     * Count of normal comments after the latest page result; used to decide whether the page
     * counter moves on.
     */
    protected int commentsSize;
    protected RelativeLayout frontLayout;
    protected TextView noDataText;
    protected ViewFlipperImpl errorFlipper;
    protected TextView netErrorText;
    protected TextView netErrorText2;
    protected ViewGroup netErrorLayout;
    protected RelativeLayout noWifiLayout;
    /**
     * Pull-to-refresh list that shows the comments; refresh is turned off in setupList, so only
     * load-more is used.
     */
    protected PullRefreshLoadRecyclerViewFor5sing listView;
    /**
     * Listener given by callers through the overridden setOnDismissListener; the real dismiss
     * listener set in onCreate calls it.
     */
    private DialogInterface.OnDismissListener dismissListener;

    protected RelativeLayout noLoginLayout;
    protected Button loginButton, registerButton;
    protected VlogInteractor presenter;
    private View editLayout;
    private CommentSendDialog replyDialog;
    private CommentActionDialog commentDialog;
    private View frontView;
    /**
     * Page size the server is assumed to use; a page with fewer items than this marks the end of
     * the list.
     */
    protected int pageSize = 10;
    /**
     * Starts at 1, so the first result replaces both lists and later results are appended; it goes
     * up by one after each non-empty page.
     */
    protected int page = 1;
    private int pid;
    private VlogEntity vlog;
    private View inputLayout;
    private View commentListTitleView;
    private int replyLimit = 5;
    /**
     * Built once in the constructor and then filled with the ids of the comment or reply picked in
     * the action dialog; deleteComment and the delete result read it back.
     */
    private CommentRequest commentTarget;
    /**
     * Local copy of the loaded hot and normal comments; the adapter is given this same object, so
     * changes to it show after a notify.
     */
    private CommentEntity commentEntity = new CommentEntity();
    /**
     * Type of the last CommentEvent2 that was handled, used to drop quick repeats.
     */
    private int lastEventType = -135;
    /**
     * Held weakly, so getActivity() may return null once the activity is gone.
     */
    private WeakReference<FragmentActivity> activityRef;
    private User user;
    private PathInfo callback;

    /**
     * The pid of the vlog is kept both as a number and as the string root id of commentTarget,
     * together with the user's id; the keyboard watcher is attached at once so that it is active
     * before the dialog is first shown.
     */
    public VlogCommentDialog(FragmentActivity activity, VlogEntity vlog, User user, PathInfo callback) {
        super(activity, R.style.shareV2Dialog);
        this.activityRef = new WeakReference<>(activity);
        this.pid = vlog.getPid();
        this.vlog = vlog;
        this.user = user;
        this.callback = callback;
        this.commentTarget = new CommentRequest(String.valueOf(pid), "dynamicSongList", user.getId());
        registerKeyboardListener();
    }

    /**
     * Closing the keyboard also closes an open reply dialog, so the input box never stays on
     * screen without a keyboard; showing the keyboard does nothing.
     */
    private void registerKeyboardListener() {
        KeyboardHeightWatcher.attach(getActivity(), new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {

            }

            @Override
            public void onKeyboardHidden(int height) {
                if (replyDialog != null && replyDialog.isShowing())
                    replyDialog.dismiss();
            }
        });
    }

    /**
     * Returns null when there is no reference or the activity has been collected; callers such as
     * showToast check for this.
     */
    public FragmentActivity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * Stores the listener without passing it to Dialog, because onCreate installs its own dismiss
     * listener on super, which calls this one and then posts the closed event.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Views must be found in initViews before setupList and setListeners touch them, and the
     * presenter is created after that. The dismiss wrapper is set on super so that a caller's
     * listener cannot replace it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers for the CommentEvent2 and CommentTarget events sent from list rows; release()
        // unregisters.
        EventBus.getDefault().register(this);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_vlog_comment, null);
        setContentView(contentView);
        initViews(contentView);

        // The seatView area closes the dialog through cancel(), which also runs the dismiss
        // listener.
        contentView.findViewById(R.id.seatView).setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        cancel();
                    }
                });
        applyWindowStyle(this);

        setupList();
        setListeners();
        //页面交互的逻辑
        presenter = new VlogInteractor("CommentDialog", this);
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != dismissListener) {
                    dismissListener.onDismiss(dialog);
                }
                EventBus.getDefault().post(new CommentDialogEvent(false));
            }
        });
        // Hides the error and empty layer and puts the footer in its loading state; this call does
        // not start a request itself.
        showLoading();
    }

    /**
     * Only finds and casts the views; the casts must match the widget types in dialog_vlog_comment
     * or a ClassCastException is thrown here.
     */
    protected void initViews(View contentView) {

        listView = (PullRefreshLoadRecyclerViewFor5sing) contentView.findViewById(R.id.ptr_recycle_parent);
        frontLayout = (RelativeLayout) contentView.findViewById(R.id.rl_find_front);
        noDataText = (TextView) contentView.findViewById(R.id.no_data_tv);
        errorFlipper = (ViewFlipperImpl) contentView.findViewById(R.id.data_error);
        netErrorText = (TextView) contentView.findViewById(R.id.net_error_tv);
        netErrorText2 = (TextView) contentView.findViewById(R.id.net_error_tv2);
        netErrorLayout = (ViewGroup) contentView.findViewById(R.id.net_error);
        noWifiLayout = (RelativeLayout) contentView.findViewById(R.id.no_wifi);
        noLoginLayout = (RelativeLayout) contentView.findViewById(R.id.no_login_view);

        loginButton = (Button) contentView.findViewById(R.id.btu_login);
        registerButton = (Button) contentView.findViewById(R.id.btu_res);
        editLayout = contentView.findViewById(R.id.editLayout);
        commentListTitleView = contentView.findViewById(R.id.comment_list_title_view);
        frontView = contentView.findViewById(R.id.frontView);
        inputLayout = contentView.findViewById(R.id.inputLayout);


    }

    /**
     * Reads the fragment manager from activityRef directly, so this must run while the activity is
     * still alive. The 12dp top and 40dp bottom padding with clipToPadding off let rows scroll
     * under the padding instead of being cut off at it.
     */
    protected void setupList() {
        adapter = new VlogCommentAdapter(callback, activityRef.get().getSupportFragmentManager());
        adapter.setSource(vlog);
        listView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setNoMoreHideWhenNoMoreData(true);
        listView.setRefreshView(null);
        listView.getRecyclerView().setAdapter(adapter);
        listView.getRecyclerView().setPadding(0, DisplayUtil.dip2px(getContext(), 12), 0, DisplayUtil.dip2px(getContext(), 40));
        listView.getRecyclerView().setClipToPadding(false);
    }

    /**
     * Estimates the pixels scrolled by assuming every row above has the height of the first
     * visible row. For example, first visible position 3 with height 100 and top -30 gives 3*100 +
     * 30 = 330. It returns 0 when no row is laid out.
     */
    public int getScrollOffset() {
        int sumOffset = 0;
        LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getRecyclerView().getLayoutManager();
        int firstItemPos = layoutManager.findFirstVisibleItemPosition();
        View firstItem = layoutManager.findViewByPosition(firstItemPos);
        if (firstItem != null) {
            int itemHeight = firstItem.getHeight();
            sumOffset = firstItemPos * itemHeight - firstItem.getTop();
        }
        return sumOffset;
    }


    /**
     * Wires scroll fading, load-more, the three retry layers, login and register buttons, and the
     * input bar.
     */
    protected void setListeners() {
        listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fades frontView in over the first 20dp of scrolling. For example, at a density
                // where 20dp is 40px, an offset of 10 gives alpha 0.25, and any offset above 40
                // gives full opacity.
                int offset = getScrollOffset();
                if (offset > DisplayUtil.dip2px(getContext(), 20)) {
                    frontView.setAlpha(1);
                } else {
                    frontView.setAlpha(offset < 0 ? 0 : offset / (float) DisplayUtil.dip2px(getContext(), 20));
                }
            }
        });
        listView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing library, RefreshView view) {
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing library, LoadMoreView view) {
                // Load-more is the only trigger for fetching a page in this class; loadComments
                // checks the network first.
                loadComments();
            }
        });

        netErrorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getString(R.string.err_no_net));
                    return;
                }
                // Disabled so that repeated taps do nothing until an error state turns it back on;
                // showNetError does so for this layout.
                netErrorLayout.setEnabled(false);
                showLoading();
            }
        });

        noWifiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getString(R.string.err_no_net));
                    return;
                }
                // Disabled until showNoWifi turns it back on.
                noWifiLayout.setEnabled(false);
                showLoading();
            }
        });

        //网络超时状态
        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getString(R.string.err_no_net));
                    return;
                }
                // Disabled here and turned back on only by showNetworkTimeout; showEmptyState
                // leaves it disabled, so tapping the empty hint does not retry.
                noDataText.setEnabled(false);
                showLoading();
            }
        });

        //没有登录
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);

            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), RegActivity.class);
                getActivity().startActivity(intent);

            }
        });
        // The debounced click opens the send dialog, or the adapter's login prompt when logged
        // out. No sendable is set on this path, so the text becomes a new top-level comment in
        // sendMessage.
        editLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!MyApplication.getInstance().isLogin) {
                    adapter.showLoginDialog(v);
                } else {
                    showReplyDialog();
                    resetInput();
                    replyDialog.show();
                }
            }
        });

    }

    /**
     * Creates the send dialog lazily and reuses it afterwards, so callers must call this before
     * using replyDialog.
     */
    private void showReplyDialog() {
        if (replyDialog == null) {
            replyDialog = new CommentSendDialog(getActivity(), this);
            replyDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onReplyDialogDismissed();
                }
            });
        }
    }

    /**
     * With no network, an empty list shows the full no-wifi layer, while an already filled list
     * keeps its rows and only shows a toast and a failed footer.
     */
    protected void loadComments() {
        if (!ToolUtils.checkNetwork(getActivity())) {
            if (commentEntity.isEmpty()) {
                showNoWifi();
            } else {
                showToast(getActivity().getResources().getString(R.string.err_no_net));
                listView.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
            }
            return;
        }
        listView.setVisibility(View.VISIBLE);
        requestComments();

    }

    /**
     * Hides the layer that holds the error and empty views; the footer may not exist yet, so it is
     * checked for null.
     */
    protected void showLoading() {
        frontLayout.setVisibility(View.GONE);
        if (listView.getLoadMoreView() != null) {
            listView.getLoadMoreView().setState(LoadMoreView.a_2.LOADING);
        }
    }

    /**
     * Shows errorFlipper child 1 with the server message, hides the list and input bar, and
     * enables the layout for a retry tap.
     */
    protected void showNetError(String message) {
        resetStates();
        if (listView.getLoadMoreView() != null) {
            listView.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
        }
        netErrorText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        netErrorText.setText(message);
        netErrorLayout.setEnabled(true);
        errorFlipper.setDisplayedChild(1);
        inputLayout.setVisibility(View.GONE);
    }

    /**
     * Shows errorFlipper child 2 and enables it for a retry tap; the list and input bar are
     * hidden.
     */
    protected void showNoWifi() {
        resetStates();
        if (listView.getLoadMoreView() != null) {
            listView.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
        }
        netErrorText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        errorFlipper.setDisplayedChild(2);
        noWifiLayout.setEnabled(true);
        inputLayout.setVisibility(View.GONE);
    }

    /**
     * Reuses noDataText on child 0 for a timeout hint without an image and enables it for retry,
     * unlike the empty state.
     */
    protected void showNetworkTimeout() {
        commentListTitleView.setVisibility(View.VISIBLE);
        resetStates();
        if (listView.getLoadMoreView() != null) {
            listView.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
        }
        noDataText.setCompoundDrawables(null, null, null, null);
        noDataText.setText("网络堵车了\n点击屏幕再试试");
        noDataText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noDataText.setEnabled(true);
        errorFlipper.setDisplayedChild(0);
        inputLayout.setVisibility(View.GONE);
    }

    /**
     * Setting bounds is needed because setCompoundDrawables draws nothing for a drawable that has
     * no bounds. The input bar stays visible, so a first comment can still be written.
     */
    protected void showEmptyState() {
        resetStates();
        commentListTitleView.setVisibility(View.VISIBLE);
        if (listView.getLoadMoreView() != null) {
            listView.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }
        Drawable top = getContext().getResources().getDrawable(R.drawable.nocomment_pic);
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        noDataText.setCompoundDrawables(null, top, null, null);
        noDataText.setText(getHintText());
        noDataText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noDataText.setEnabled(false);
        errorFlipper.setDisplayedChild(0);
        inputLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the refresh header and footer back in normal state and shows the layer; each error and
     * empty method then picks the child and visibility it needs.
     */
    protected void resetStates() {
        if (listView.getRefreshView() != null) {
            listView.getRefreshView().setState(RefreshView.a_2.NORMAL);
        }
        if (listView.getLoadMoreView() != null) {
            listView.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
        }
        frontLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the layer and the list title and shows the list and input bar; used on every
     * successful page and after the first local comment.
     */
    protected void showList() {
        frontLayout.setVisibility(View.GONE);
        commentListTitleView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Pages by cursor: sends the id of the last loaded normal comment, or "0" when nothing is
     * loaded yet, so the first request starts from the beginning.
     */
    public void requestComments() {
        if (commentEntity != null && commentEntity.getCommentses() != null && commentEntity.getCommentses().size() > 0) {
            presenter.reportVlog(pid, commentEntity.getCommentses().get(commentEntity.getCommentses().size() - 1).getId());
        } else {
            presenter.reportVlog(pid, "0");
        }
    }

    /**
     * When rows exist, scrolls to the top after 100 ms so the list has time to lay out after
     * showing. The open event posted here pairs with the closed event posted on dismiss.
     */
    @Override
    public void show() {
        super.show();
        if (adapter != null && adapter.getItemCount() > 0 && listView != null && listView.getRecyclerView() != null) {
            listView.getRecyclerView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.getRecyclerView().scrollToPosition(0);
                }
            }, 100);
        }
        EventBus.getDefault().post(new CommentDialogEvent(true));
    }

    /**
     * Must be called when the dialog is no longer needed to stop the presenter and unregister from
     * EventBus. The send dialog is dropped so the next showReplyDialog makes a new one.
     */
    public void release() {
        if (presenter != null)
            presenter.onDestroy();
        commentEntity.clear();
        EventBus.getDefault().unregister(this);
        if (replyDialog != null) {
            replyDialog = null;
        }
    }

    /**
     * 提示框
     */
    protected void showToast(String text) {
        if (getActivity() == null)
            return;
        ToolUtils.showToast(getActivity(), text);
    }

    /**
     * 填充dialog的属性
     */
    private void applyWindowStyle(Dialog dialog) {
        // Anchors the window at the bottom, as wide as the screen and as tall as the screen minus
        // the status bar, with the slide animation style.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        params.height = ScreenMetrics.screenHeight - ToolUtils.getStatusBarHeight(getContext());
        params.width = ScreenMetrics.screenWidth;
        window.setWindowAnimations(R.style.AnimationDialog);
        window.setAttributes(params);
        setCancelable(true);
    }

    /**
     * Used when rows are already shown: reports the message as a toast and marks the footer failed
     * so load-more can be tried again.
     */
    protected void showFailure(LogicResult result) {
        showToast(result.getMessage());
        listView.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
    }

    /**
     * Example: with pageSize 10, a page of 7 items sets NO_MORE and stops load-more; a page of
     * exactly 10 leaves NORMAL, so one more request may come back empty.
     */
    protected void updateLoadMoreState(ArrayList<Comments> commentses) {
        if (commentses.size() < pageSize) {
            listView.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        } else {
            listView.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
        }
    }

    /**
     * Shows the empty layer only when both lists are empty; otherwise it just ends paging.
     */
    protected void updateEmptyState() {
        if (commentEntity.isEmpty()) {
            showEmptyState();
        } else if (listView.getLoadMoreView() != null) {
            listView.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }
    }

    /**
     * 有关评论回复的event
     */
    public void onEventMainThread(CommentEvent2 commentEvent) {
        KGLog.d("CommentModule 评论。。。");
        // The login check comes before the debounce, so a logged-out tap does not set
        // lastEventType.
        if (!MyApplication.getInstance().isLogin) {
            adapter.showLoginDialog(listView);
            return;
        }
        // A repeat of the last handled event type within 500 ms is ignored. The marker is reset to
        // -135, a value no case uses, 500 ms after each event, so later events of that type get
        // through. A different type is never blocked.
        if (listView != null) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastEventType = -135;
                }
            }, 500);
        }
        // Reached only when the type differs from the last handled one, or at least 500 ms have
        // passed since the reset.
        if (lastEventType == commentEvent.getEventType()) {
            return;
        }
        lastEventType = commentEvent.getEventType();
        switch (commentEvent.getEventType()) {
            // Reply to a comment: the user's own comments are refused; otherwise the comment
            // becomes the sendable and the hint names its author.
            case 102:
                if (TextUtils.equals(String.valueOf(UserApi.getUserId()), String.valueOf(commentEvent.getComments().getUser().getId()))) {
                    showToast("自己不能对自己回复");
                    return;
                }
                showReplyDialog();
                resetInput();
                replyDialog.getSendHelper().setCurrentSendable(commentEvent.getComments());
                replyDialog.getSendHelper().setinHintText(String.format("回复 @%s", commentEvent.getComments().getUser().getName()));
                replyDialog.show();
                break;
            // Reply to a reply: the parent comment's id and owner are copied onto the reply first,
            // so sendMessage can find the comment to attach the new reply to.
            case 103:
                if (TextUtils.equals(String.valueOf(UserApi.getUserId()), String.valueOf(commentEvent.getReplys().getUser().getId()))) {
                    showToast("自己不能对自己回复");
                    return;
                }
                showReplyDialog();
                resetInput();
                commentEvent.getReplys().setComments_id(commentEvent.getComments().getId()
                        , String.valueOf(commentEvent.getComments().getUser().getId()));
                replyDialog.getSendHelper().setCurrentSendable(commentEvent.getReplys());
                replyDialog.getSendHelper().setinHintText(commentEvent.getReplys().getUser().getName());
                replyDialog.show();
                break;
            // Opens the action dialog for a comment. The reply id is cleared in commentTarget, so
            // a later delete result updates the list as a comment and not as a reply. Delete is
            // offered only on the user's own comment and report only on others'.
            case 104:
                commentTarget.setComment(commentEvent.getComments().getId(), commentEvent.getComments().getCommentUserId());
                commentTarget.setReplyId("");
                KGLog.d("CommentModule 评论。。。");
                commentDialog = new CommentActionDialog(getActivity(), commentEvent.getComments(), commentEvent.getComments().getId(), 12, "0", false);
                commentDialog.setRemark(String.valueOf(vlog.getPid()));
                commentDialog.show();
                if (TextUtils.equals(String.valueOf(UserApi.getUserId()), String.valueOf(commentEvent.getComments().getUser().getId()))) {
                    commentDialog.setDeleteVisible(true);
                    commentDialog.setReportVisible(false);
                } else {
                    commentDialog.setDeleteVisible(false);
                    commentDialog.setReportVisible(true);
                    commentDialog.setCopyVisible(false);
                }

                commentDialog.setContent(commentEvent.getComments().getContent());
                commentDialog.setCopyVisible(true);
                commentDialog.setInsertPlayVisible(false);
                commentDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                    @Override
                    public void onDelete() {
                        deleteComment(commentTarget);
                    }
                });
                break;
            // Opens the action dialog for a reply, using a temporary Comments that carries only
            // the root data. commentTarget gets the comment, reply id and reply user, which
            // removeReply later uses to find the row.
            case 105:
                KGLog.d("CommentModule 评论2。。。");
                Comments tempComment = new Comments();
                tempComment.setRootId(commentEvent.getComments().getId(), commentEvent.getComments().getRootOwnerUserId());
                tempComment.setRootKind(commentEvent.getReplys().getRootKind());
                commentTarget.setComment(commentEvent.getComments().getId(), commentEvent.getComments().getCommentUserId());
                commentTarget.setReplyUser(commentEvent.getReplys().getReplyUser());
                commentTarget.setReplyId(commentEvent.getReplys().getReplyId());
                commentDialog = new CommentActionDialog(getActivity(), tempComment, commentEvent.getComments().getId(), 13, commentEvent.getReplys().getId(), false);
                commentDialog.setRemark(String.valueOf(vlog.getPid()));
                commentDialog.show();
                if (TextUtils.equals(String.valueOf(UserApi.getUserId()), String.valueOf(commentEvent.getReplys().getUser().getId()))) {
                    commentDialog.setDeleteVisible(true);
                    commentDialog.setReportVisible(false);
                } else {
                    commentDialog.setDeleteVisible(false);
                    commentDialog.setReportVisible(true);
                }
                commentDialog.setCopyVisible(true);
                commentDialog.setInsertPlayVisible(false);
                commentDialog.update(tempComment, commentEvent.getComments().getId(), 13, commentEvent.getReplys().getId());
                commentDialog.setContent(commentEvent.getReplys().getContent());
                commentDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                    @Override
                    public void onDelete() {
                        deleteComment(commentTarget);
                    }
                });
                break;
            // Resend of a reply: marked as sending and redrawn before the request goes out.
            case 106:
                commentEvent.getReplys().setState(1);
                adapter.notifyDataSetChanged();
                presenter.sendReply(commentEvent.getReplys());
                break;
            // Resend of a comment, with the vlog owner's id given to the request.
            case 107:
                presenter.sendComment("1", commentEvent.getComments(), vlog.getUser().getId());
                break;
            default:
                break;
        }

    }

    /**
     * 评论点赞事件
     */
    public void onEventMainThread(CommentTarget commentEvent) {
        // Only type 101 is handled: an already liked comment is unliked and any other is liked,
        // both by comment id under this vlog's pid.
        if (!MyApplication.getInstance().isLogin) {
            adapter.showLoginDialog(editLayout);
            return;
        }
        if (commentEvent.getType() == 101) {
            if (commentEvent.getComments().isPraise()) {
                KGLog.d("取消点赞。。。");
                presenter.removeFavorite(String.valueOf(pid), commentEvent.getComments().getId());
            } else {
                KGLog.d("点赞。。。");
                presenter.addFavorite(String.valueOf(pid), commentEvent.getComments().getId());
            }
        }
    }

    /**
     * 删除评论or 删除回复
     */
    private void deleteComment(CommentRequest ct) {
        KGLog.d("delCommentMsg。。。");
        String commentId = ct.getCommentId();
        String commentUserId = ct.getCommentUserId();
        String replayId = ct.getReplyId();
        String replyUserId = "";
        if (ct.getReplyUser() != null) {
            replyUserId = String.valueOf(ct.getReplyUser().getId());
        }
        KGLog.d("删除评论 ：" + ct.toString());

        if (TextUtils.isEmpty(ct.getCommentId())) {
            CommentListHelper.removeCommentByContent(commentEntity, adapter, ct.getContent());
        } else if (!TextUtils.isEmpty(ct.getCommentId())
                && ct.getReplyUser() != null
                && TextUtils.isEmpty(ct.getReplyId())) {
            CommentListHelper.removeCommentOrReply(commentEntity, adapter, ct);
        } else {
            if (TextUtils.isEmpty(ct.getReplyId())) {
                presenter.loadReplies(ct.getRootId(), ct.getCommentId(), "", ct.getSign());
            } else {
                presenter.loadReplies(ct.getRootId(), ct.getCommentId(), ct.getReplyId(), ct.getSign());
            }
        }

    }

    @Override
    public void onLogicCallback(LogicResult result, int eventType) {
        if (listView == null) {
            return;
        }
        if (listView.getRefreshView() != null) {
            listView.getRefreshView().setState(RefreshView.a_2.NORMAL);
        }
        switch (eventType) {
            // A page of comments: page 1 replaces hot and normal lists, later pages append normal
            // comments only.
            case 8215:
                showList();
                CommentEntity entry = (CommentEntity) result.getReturnObject();
                if (page == 1) {
                    commentEntity.setHotComments(entry.getHotComments());
                    commentEntity.setCommentses(entry.getCommentses());
                } else {
                    commentEntity.getCommentses().addAll(entry.getCommentses());
                }
                adapter.setCommentEntity(commentEntity);
                adapter.notifyDataSetChanged();
                commentsSize = commentEntity.getCommentsSize();

                // An empty result is handed to this method again with the empty-list code, which
                // shows the empty layer; the page counter is then left unchanged.
                if (commentEntity.getCommentsSize() == 0) {
                    onLogicCallback(result, 32503);//提示暂无评论
                    return;
                }

                updateLoadMoreState(entry.getCommentses());
                if (commentsSize == 0) {
                    page = 1;
                } else {
                    page++;
                }
                break;
            case 32503:
                updateEmptyState();
                break;
            // Timeout: full timeout layer when nothing is loaded, toast otherwise.
            case 32502:
                if (commentEntity.isEmpty()) {
                    showNetworkTimeout();
                } else {
                    showFailure(result);
                }
                break;
            // Same as the next case, except that the second error line is hidden.
            case 32504:
                if (commentEntity.isEmpty()) {
                    showNetError(result.getMessage());
                    netErrorText2.setVisibility(View.INVISIBLE);
                } else {
                    showFailure(result);
                }
                break;
            case 8217:
            case 32501:
                if (commentEntity.isEmpty()) {
                    showNetError(result.getMessage());
                    netErrorText2.setVisibility(View.VISIBLE);
                } else {
                    showFailure(result);
                }
                break;
            // Comment sent: on success the returned comment is posted as a CommentSuccess with
            // type 1, then the refresh event and toast follow.
            case 19:
                if (result.isSuccess() && result.getReturnObject() != null) {
                    Comments comments = (Comments) result.getReturnObject();
                    EventBus.getDefault().post(new CommentSuccess(1, pid, comments));
                }
                postRefreshEvent();
                showToast(result.getMessage());
                adapter.notifyDataSetChanged();
                break;
            // A reply result posts CommentSuccess type 1 with the returned reply and then falls
            // through to the refresh, toast and redraw below.
            case 21:
                Replys replys = (Replys) result.getReturnObject();
                EventBus.getDefault().post(new CommentSuccess(1, pid, replys));

            case 18:
            case 20:
                postRefreshEvent();
                showToast(result.getMessage());
                adapter.notifyDataSetChanged();
                break;
            // Removes the reply named in commentTarget, which was filled when the action dialog
            // opened.
            case 28:
                removeReply(commentEntity, adapter, commentTarget);
                postRefreshEvent();
                break;
            case 27:
            case 29:
            case 32:
            case 33:
                showToast(result.getMessage());
                adapter.notifyDataSetChanged();
                break;
            // The return object is the id of the deleted comment.
            case 30:
                String com_id = (String) result.getReturnObject();
                removeComment(commentEntity, adapter, com_id);
                postRefreshEvent();
                break;
            // The return object is the id of the comment whose like state changes.
            case 31:
            case 34:
                String prase_id = String.valueOf(result.getReturnObject());
                CommentListHelper.togglePraise(null, commentEntity, adapter, prase_id);
                break;
            default:
                break;

        }

    }

    @Override
    public void sendMessage(String content, Sendable sendable) {
        boolean isFirstList = false;
        if (sendable == null) {
            //评论操作
            commentTarget.setContent(content);
            Comments commentBean = new Comments();
            commentBean.setRootId(commentTarget.getRootId(), commentTarget.getRootOwnerUserId());
            commentBean.setRootKind(commentTarget.getRootKind());
            commentBean.setPraiseCount(0);
            commentBean.setIsPraise(false);
            commentBean.setState(1);//发送状态
            commentBean.setContent(commentTarget.getContent());
            // An empty id marks the local comment as not yet saved; deleteComment removes rows
            // without an id by their content.
            commentBean.setId("");
            commentBean.setCreateTime("刚刚");
            commentBean.setReplys(new ArrayList<Replys>());
            // Checked before adding, because afterwards the adapter is no longer empty.
            if (adapter.getItemCount() == 0) {
                isFirstList = true;
            }
            CommentListHelper.addComment(commentEntity, adapter, commentBean);

            if (isFirstList) {
                updateEmptyState();
                showList();
            }
            presenter.sendComment("1", commentBean, vlog.getUser().getId());
        } else {
            //回复操作
            Replys replyBean = new Replys();
            // Pre-decrements the shared counter, so each local reply gets an id not used by an
            // earlier local reply.
            replyBean.setId(String.valueOf(--MyApplication.getInstance().replyTid));
            replyBean.setContent(content);
            replyBean.setCreateTime(DateUtil.getStrTime(System.currentTimeMillis()));
            replyBean.setState(1);//发送状态
            replyBean.setSendable(sendable);
            // The author is read from the saved user file, and the same user id becomes the root
            // owner together with this vlog's pid.
            replyBean.setUser(ToolUtils.loadObjectFromFile(getActivity(), "signsx.data").getUser());
            replyBean.setRootId(String.valueOf(this.pid), replyBean.getUser().getId());
            if (sendable instanceof Replys) {
                replyBean.setComments_id(sendable.getCommentId(), sendable.getCommentUserId());
                //回复某人的回复
                replyBean.setReplyUser(((Replys) sendable).getUser());
                replyBean.setTheReplyID(((Replys) sendable).getReplyId());
                addReplyLocally(sendable, replyBean);
            } else if (sendable instanceof Comments) {
                replyBean.setComments_id(((Comments) sendable).getId(), ((Comments) sendable).getUser().getId() + "");
                //回复评论
                replyBean.setReplyUser(((Comments) sendable).getUser());
                addReplyLocally(sendable, replyBean);
            }
            adapter.notifyDataSetChanged();
            presenter.sendReply(replyBean);
        }
    }

    /**
     * Attaches the reply to the first comment with the matching id in the normal list and again in
     * the hot list, since the same comment can appear in both. A new reply count of -1 is treated
     * as unset, so the first local reply sets it to 1 instead of 0.
     */
    private void addReplyLocally(Sendable sendable, Replys replyBean) {
        if (commentEntity.getCommentses() != null && commentEntity.getCommentses().size() > 0) {
            for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
                if (commentEntity.getCommentses().get(i).getId().equals(sendable.getCommentId())) {
                    commentEntity.getCommentses().get(i).getReplys().add(replyBean);
                    if (commentEntity.getCommentses().get(i).getNewRepliesCount() == -1) {
                        commentEntity.getCommentses().get(i).setNewRepliesCount(1);
                    } else {
                        commentEntity.getCommentses().get(i).setNewRepliesCount(commentEntity.getCommentses().get(i).getNewRepliesCount() + 1);
                    }
                    break;
                }

            }

        }
        if (commentEntity.getHotComments() != null && commentEntity.getHotComments().size() > 0) {
            for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
                if (commentEntity.getHotComments().get(i).getId().equals(sendable.getCommentId())) {
                    commentEntity.getHotComments().get(i).getReplys().add(replyBean);
                    if (commentEntity.getHotComments().get(i).getNewRepliesCount() == -1) {
                        commentEntity.getHotComments().get(i).setNewRepliesCount(1);
                    } else {
                        commentEntity.getHotComments().get(i).setNewRepliesCount(commentEntity.getHotComments().get(i).getNewRepliesCount() + 1);
                    }
                    break;
                }

            }

        }
    }

    /**
     * Removes at most one matching reply per matching comment in each list. Only a removal from
     * the normal list posts CommentSuccess type 2, and it is posted before the reply is removed.
     */
    public void removeReply(CommentEntity entry, VlogCommentAdapter adapter, CommentRequest commentTarget) {
        String commentId = commentTarget.getCommentId();
        String replyId = commentTarget.getReplyId();

        for (int i = 0; i < entry.getHotComments().size(); i++) {
            if (entry.getHotComments().get(i).getId().equals(commentId)) {
                for (int j = 0; j < entry.getHotComments().get(i).getReplys().size(); j++) {
                    //遍历找到id相同的reply
                    if (entry.getHotComments().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                        entry.getHotComments().get(i).getReplys().remove(j);
                        break;
                    }
                }
            }
        }

        for (int i = 0; i < entry.getCommentses().size(); i++) {
            if (entry.getCommentses().get(i).getId().equals(commentId)) {
                for (int j = 0; j < entry.getCommentses().get(i).getReplys().size(); j++) {
                    //遍历找到id相同的reply
                    if (entry.getCommentses().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                        EventBus.getDefault().post(new CommentSuccess(2, pid, entry.getCommentses().get(i).getReplys().get(j)));
                        entry.getCommentses().get(i).getReplys().remove(j);
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Removes the first matching comment from each list; the normal-list removal posts
     * CommentSuccess type 2. If the adapter then has no rows, the empty layer is shown.
     */
    public void removeComment(CommentEntity entry, VlogCommentAdapter adapter, String commentId) {

        for (int i = 0; i < entry.getHotComments().size(); i++) {
            if (entry.getHotComments().get(i).getId().equals(commentId)) {
                entry.getHotComments().remove(i);
                break;
            }
        }
        for (int i = 0; i < entry.getCommentses().size(); i++) {
            //遍历找到id相同的引起评论
            if (entry.getCommentses().get(i).getId().equals(commentId)) {
                EventBus.getDefault().post(new CommentSuccess(2, pid, entry.getCommentses().get(i)));
                entry.getCommentses().remove(i);
                break;
            }
        }

        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() <= 0){
            showEmptyState();
        }
    }

    /**
     * Posts an MvTextHolder holding this vlog's pid so that other views can refresh for this vlog.
     */
    private void postRefreshEvent() {
        EventBus.getDefault().post(new MvTextHolder(String.valueOf(pid)));
    }

    /**
     * Called before each opening of the reply dialog; currently does nothing.
     */
    private void resetInput() {

    }

    /**
     * Runs each time the reply dialog closes; currently does nothing.
     */
    private void onReplyDialogDismissed() {

    }

    /**
     * Text shown under the image in the empty state; subclasses can return their own.
     */
    protected String getHintText() {
        return "留下点什么吧";
    }
}
