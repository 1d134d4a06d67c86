/*
 * Shows a bottom-anchored dialog that lists the comments and replies for one item, identified by
 * rootId, and lets a signed-in user post, reply to, delete and praise them. Requests go through a
 * VideoRecordInteractor presenter, whose results return to onLogicCallback. There they are merged
 * into the shared CommentEntity, pushed to the VideoRecordDetailAdapter, and the dialog switches
 * between list, empty, load-error and no-network views. User actions arrive as EventBus events, so
 * the dialog registers in onCreate and unregisters only in release, which the owner has to call.
 * New comments and replies are inserted into the list before the server answers, and results are
 * broadcast as CommentSuccess, MvTextHolder and CommentDialogEvent events.
 */
package com.dalvotix.client.videorecord.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.dalvotix.client.api.CommentLoader;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live_audio.widget.present.util.ScreenMetrics;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.RegActivity;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.User;
import com.dalvotix.client.musicbox.adapter.CommentAdapter2;
import com.dalvotix.client.musicbox.event.CommentEvent2;
import com.dalvotix.client.musicbox.event.CommentTarget;
import com.dalvotix.client.mv.model.MvTextHolder;
import com.dalvotix.client.mv.support.CommentListHelper;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.reply.ReplyEvent2;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.CommomSendHelper;
import com.dalvotix.client.util.DateUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.adapter.VideoRecordDetailAdapter;
import com.dalvotix.client.videorecord.dialog.CommentSendDialog;
import com.dalvotix.client.videorecord.entity.CommentDialogEvent;
import com.dalvotix.client.videorecord.entity.CommentSuccess;
import com.dalvotix.client.videorecord.interaction.VideoRecordInteractor;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.widget.ViewFlipperImpl;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CommentDialog extends Dialog implements BaseLogic.LogicCallback, CommomSendHelper.OnSendListener {
    protected TextView noDataText;
    protected RelativeLayout noWifiLayout;
    protected RelativeLayout noLoginLayout;
    protected TextView netErrorText;
    protected TextView netErrorText2;

    protected Button loginButton;
    protected Button registerButton;
    protected ViewFlipperImpl flipper;
    protected ViewGroup netErrorView;
    protected RelativeLayout frontLayout;
    protected PullRefreshLoadRecyclerViewFor5sing refreshRecycler;
    /**
     * Page length checked by updateLoadMore: a returned page shorter than this is treated as the
     * last one.
     */
    protected int pageSize = 10;
    /**
     * Starts at 1. While it is 1, a loaded page replaces both comment lists; later pages are
     * appended. It advances after each non-empty load.
     */
    protected int pageIndex = 1;
    /**
     * Shared model holding hot comments and normal comments. It is changed in place by loads,
     * local inserts and removals, and the adapter is given this same object.
     */
    private CommentEntity commentEntity = new CommentEntity();
    /**
     * Count of normal comments after the most recent successful load.
     */
    protected int commentCount;
    /**
     * Id of the item whose comments are shown. It goes into every presenter request and every
     * CommentSuccess and MvTextHolder event.
     */
    private int rootId;
    protected VideoRecordInteractor presenter;
    private View inputLayout;
    protected VideoRecordDetailAdapter adapter;
    private View editLayout;
    /**
     * Held weakly so the dialog does not keep the activity alive; getActivity returns null once
     * the activity has been collected.
     */
    private WeakReference<FragmentActivity> activityRef;
    /**
     * Created on first use by ensureInputDialog and then reused for every later comment or reply.
     */
    private CommentSendDialog inputDialog;
    /**
     * Passed unchanged to every CommentActionDialog built here.
     */
    private int sourceFlag = 5;
    private CommentActionDialog replyDialog;
    private ImageView cancelView;
    private View commentListTitleView;
    private User user;
    /**
     * Mutable target state. It starts with rootId, the kind "dynamicSongList" and the owner's user
     * id. The event handlers then overwrite it with the comment or reply last chosen, and
     * deleteComment and removeReply act on whatever it holds at that moment.
     */
    private CommentRequest commentInfo;
    private PathInfo listener;

    public FragmentActivity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }
    /**
     * user must not be null, because its id is read here to build commentInfo.
     */
    public CommentDialog(FragmentActivity activity, int rootId, User user, PathInfo listener) {
        super(activity, R.style.shareV2Dialog);
        this.activityRef = new WeakReference<>(activity);
        this.rootId = rootId;
        this.user = user;
        this.listener = listener;
        commentInfo = new CommentRequest(String.valueOf(rootId), "dynamicSongList", user.getId());
    }


    /**
     * The caller's listener is kept here instead of being installed, because onCreate installs its
     * own listener through super and that one forwards to this field.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Only stores the listener. It is called on dismiss only after onCreate has installed the
     * forwarding listener.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Order matters: initViews fills the fields that the cancel listener, setupWindow, initList
     * and initListeners dereference. The presenter is created afterwards and is only used by
     * callbacks that run later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the soft keyboard opens, so the fixed-height
        // window keeps its size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Subscribes to CommentEvent2, ReplyEvent2 and CommentTarget. Dismissing the dialog does
        // not unregister it; only release does.
        EventBus.getDefault().register(this);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_comment, null);
        setContentView(view);
        initViews(view);
        // Tapping the seatView area or the cancel icon cancels the dialog, which also fires the
        // dismiss listener installed below.
        view.findViewById(R.id.seatView).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                cancel();
            }
        });

        cancelView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                cancel();
            }
        });
        setupWindow(this);
        initList();
        initListeners();
        // The presenter reports every result back to onLogicCallback, with this dialog as the
        // callback.
        presenter = new VideoRecordInteractor("CommentDialog", this);
        // Calls Dialog's own setter through super, because this class's override would only store
        // the listener. The installed listener runs the caller's listener first, then announces
        // that the dialog is closed.
        CommentDialog.super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null)
                    dismissListener.onDismiss(dialog);
                EventBus.getDefault().post(new CommentDialogEvent(false));
            }
        });
        // Only hides frontLayout and sets the load-more footer to LOADING; no request is sent
        // here. Comments are fetched through onLoadMore and requestComments.
        showLoading();
    }

    protected void initViews(View view) {
        refreshRecycler = (PullRefreshLoadRecyclerViewFor5sing) view.findViewById(R.id.ptr_recycle_parent);
        frontLayout = (RelativeLayout) view.findViewById(R.id.rl_find_front);
        noDataText = (TextView) view.findViewById(R.id.no_data_tv);
        flipper = (ViewFlipperImpl) view.findViewById(R.id.data_error);
        netErrorText = (TextView) view.findViewById(R.id.net_error_tv);
        netErrorText2 = (TextView) view.findViewById(R.id.net_error_tv2);
        netErrorView = (ViewGroup) view.findViewById(R.id.net_error);
        noWifiLayout = (RelativeLayout) view.findViewById(R.id.no_wifi);
        noLoginLayout = (RelativeLayout) view.findViewById(R.id.no_login_view);
        loginButton = (Button) view.findViewById(R.id.btu_login);
        registerButton = (Button) view.findViewById(R.id.btu_res);
        editLayout = view.findViewById(R.id.editLayout);
        inputLayout = view.findViewById(R.id.inputLayout);
        cancelView = (ImageView) view.findViewById(R.id.cancel);
        commentListTitleView = view.findViewById(R.id.comment_list_title_view);

    }

    /**
     * The pull-to-refresh header is removed, so the list pages only through load-more, and the
     * footer is hidden once it reaches NO_MORE. cancelView must already be bound by initViews.
     */
    protected void initList() {
        adapter = new VideoRecordDetailAdapter(listener);
        cancelView.setColorFilter(getContext().getResources().getColor(R.color.b_color_t2));

        refreshRecycler.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshRecycler.setNoMoreHideWhenNoMoreData(true);
        refreshRecycler.setRefreshView(null);
        refreshRecycler.getRecyclerView().setAdapter(adapter);
        // Tapping a comment opens the reply screen for it, passing the root id, kind and owner
        // held in commentInfo.
        adapter.setReplyListener(new CommentAdapter2.CommentClickListener() {
            @Override
            public boolean onCommentClick(Comments comment2) {
                ActivityUtils.toCommentReplyActivity(getContext(), commentInfo.getRootId(), commentInfo.getRootKind(),
                        commentInfo.getRootOwnerUserId(), 2, comment2);
                return false;
            }
        });
        // Registers the four state views through the adapter's static ignoreView.
        VideoRecordDetailAdapter.ignoreView(frontLayout);
        VideoRecordDetailAdapter.ignoreView(noLoginLayout);
        VideoRecordDetailAdapter.ignoreView(flipper);
        VideoRecordDetailAdapter.ignoreView(commentListTitleView);
    }

    protected void initListeners() {
        refreshRecycler.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {

            // Left empty because the refresh header was removed in initList.
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing refreshView, RefreshView rv) {
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing refreshView, LoadMoreView lmv) {
                CommentDialog.this.onLoadMore();
            }
        });

        // Each of the three retry views works the same way. With no network it only shows a toast.
        // Otherwise it disables itself, so repeated taps do nothing until a show method re-enables
        // it, and then calls showLoading.
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getString(R.string.err_no_net));
                    return;
                }
                netErrorView.setEnabled(false);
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
                noWifiLayout.setEnabled(false);
                showLoading();
            }
        });

        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getString(R.string.err_no_net));
                    return;
                }
                noDataText.setEnabled(false);
                showLoading();
            }
        });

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
        // Guests get the adapter's login prompt. Signed-in users get the lazily created input
        // dialog with no reply target, so sendMessage later receives a null sendable and posts a
        // top-level comment.
        editLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!MyApplication.getInstance().isLogin) {
                    adapter.showLoginDialog(v);
                    return;
                }
                ensureInputDialog();
                prepareInput();
                inputDialog.show();
            }
        });
    }

    /**
     * Builds the dialog once and routes its dismissal to onInputDismiss. The dialog sends typed
     * text back to this class through sendMessage.
     */
    private void ensureInputDialog() {
        if (inputDialog == null) {
            inputDialog = new CommentSendDialog(getActivity(), this);
            inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onInputDismiss();
                }
            });
        }
    }

    /**
     * Empty hook that runs before each showing of the input dialog.
     */
    private void prepareInput() {
    }

    /**
     * With no network and nothing loaded, it switches to the no-wifi page. If comments are already
     * shown, it keeps them, shows a toast and sets the footer to LOAD_FAIL so the user can retry.
     * Otherwise it re-shows the list, which an error view may have set to GONE, and requests the
     * next page.
     */
    protected void onLoadMore() {
        if (!ToolUtils.checkNetwork(getActivity())) {
            if (commentEntity.isEmpty()) {
                showNoWifi();
            } else {
                showToast(getActivity().getResources().getString(R.string.err_no_net));
                refreshRecycler.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
            }
            return;
        }
        refreshRecycler.setVisibility(View.VISIBLE);
        requestComments();
    }


    protected void showLoading() {
        frontLayout.setVisibility(View.GONE);
        if (refreshRecycler.getLoadMoreView() != null) {
            refreshRecycler.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOADING);
        }
    }

    /**
     * resetStates returns the header and footer to NORMAL and shows frontLayout, then the footer
     * is set to LOAD_FAIL. The flipper's child 1 holds the network-error page, which is re-enabled
     * so a tap retries.
     */
    protected void showNetError(String message) {
        resetStates();
        if (refreshRecycler.getLoadMoreView() != null) {
            refreshRecycler.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
        }
        netErrorText.setVisibility(View.VISIBLE);
        refreshRecycler.setVisibility(View.GONE);
        netErrorText.setText(message);
        netErrorView.setEnabled(true);
        flipper.setDisplayedChild(1);
    }


    /**
     * Same as showNetError, but it shows the flipper's child 2, the no-wifi layout, and re-enables
     * that layout for retry.
     */
    protected void showNoWifi() {
        resetStates();
        if (refreshRecycler.getLoadMoreView() != null) {
            refreshRecycler.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
        }
        netErrorText.setVisibility(View.VISIBLE);
        refreshRecycler.setVisibility(View.GONE);
        flipper.setDisplayedChild(2);
        noWifiLayout.setEnabled(true);
    }

    /**
     * Reuses the no-data text as a retry prompt. Its drawable is cleared, and it is enabled so the
     * listener from initListeners retries on tap.
     */
    protected void showLoadError() {
        commentListTitleView.setVisibility(View.VISIBLE);
        resetStates();
        if (refreshRecycler.getLoadMoreView() != null) {
            refreshRecycler.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
        }
        noDataText.setCompoundDrawables(null, null, null, null);
        noDataText.setText("网络堵车了\n点击屏幕再试试");
        noDataText.setVisibility(View.VISIBLE);
        refreshRecycler.setVisibility(View.GONE);
        noDataText.setEnabled(true);
        flipper.setDisplayedChild(0);
    }

    /**
     * The footer is set to NO_MORE, so no further paging starts. The text is disabled, so the
     * empty hint does not act as a retry button. setBounds is required because
     * setCompoundDrawables draws a drawable only within bounds that were set beforehand.
     */
    protected void showEmpty() {
        resetStates();
        commentListTitleView.setVisibility(View.VISIBLE);
        if (refreshRecycler.getLoadMoreView() != null) {
            refreshRecycler.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
        }
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.nocomment_pic);

        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        noDataText.setCompoundDrawables(null, drawable, null, null);
        noDataText.setText(getEmptyHint());
        noDataText.setVisibility(View.VISIBLE);
        refreshRecycler.setVisibility(View.GONE);
        noDataText.setEnabled(false);
        flipper.setDisplayedChild(0);
    }

    /**
     * Subclasses can override this to change the empty-list hint.
     */
    protected String getEmptyHint() {
        return "留下点什么吧";
    }

    /**
     * Clears any refreshing or loading indicator and reveals frontLayout, which holds the state
     * views. Each show method calls this first.
     */
    protected void resetStates() {
        if (refreshRecycler.getRefreshView() != null) {
            refreshRecycler.getRefreshView().setState(RefreshView.RefreshState.NORMAL);
        }
        if (refreshRecycler.getLoadMoreView() != null) {
            refreshRecycler.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NORMAL);
        }
        frontLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the state layer and the list title and shows the list. It is called when a page
     * arrives and when the first local comment is added.
     */
    protected void showContent() {
        frontLayout.setVisibility(View.GONE);
        commentListTitleView.setVisibility(View.GONE);
        refreshRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Cursor paging: the request carries the id of the last normal comment loaded so far, or "0"
     * when none is loaded. For example, after a page ending with a comment whose id is "c10", the
     * next request asks for comments after "c10". Hot comments are never used as the cursor.
     */
    public void requestComments() {
        if (commentEntity != null
                && commentEntity.getCommentses() != null
                && commentEntity.getCommentses().size() > 0)
            presenter.sendVideoAction(rootId,
                    commentEntity.getCommentses().get(commentEntity.getCommentses().size() - 1).getId());
        else
            presenter.sendVideoAction(rootId, "0");
    }

    /**
     * Posting with a 100 ms delay lets the list lay out before it scrolls back to the top. Each
     * show posts CommentDialogEvent(true), and the dismiss listener posts the matching false.
     */
    @Override
    public void show() {
        super.show();
        if (adapter != null && adapter.getItemCount() > 0
                && refreshRecycler != null && refreshRecycler.getRecyclerView() != null) {
            refreshRecycler.getRecyclerView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshRecycler.getRecyclerView().scrollToPosition(0);
                }
            }, 100);
        }
        EventBus.getDefault().post(new CommentDialogEvent(true));

    }

    /**
     * Dismiss does not call this; the owner has to. It stops the presenter, empties the shared
     * comment model, stops EventBus delivery and drops the input dialog reference.
     */
    public void release() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        commentEntity.clear();
        EventBus.getDefault().unregister(this);
        if (inputDialog != null) {
            inputDialog = null;
        }

    }

    /**
     * Does nothing once the activity has been collected, so late callbacks do not crash.
     */
    protected void showToast(String msg) {
        if (getActivity() == null) return;
        ToolUtils.showToast(getActivity(), msg);
    }

    /**
     * Anchors the window to the bottom at full screen width. Its height is the screen height minus
     * the status bar, e.g. 1920 − 72 = 1848 px.
     */
    private void setupWindow(Dialog d) {
        Window window = d.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        params.height = ScreenMetrics.screenHeight - ToolUtils.getStatusBarHeight(getContext());
        params.width = ScreenMetrics.screenWidth;
        window.setWindowAnimations(R.style.AnimationDialog);
        window.setAttributes(params);
        this.setCancelable(true);
    }


    /**
     * Used when some comments are already on screen: the list stays, and only a toast and a failed
     * footer report the error.
     */
    protected void showErrorMessage(LogicResult result) {
        showToast(result.getMessage());
        refreshRecycler.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
    }

    /**
     * With a pageSize of 10, a page of 7 sets NO_MORE and a page of 10 sets NORMAL. An exactly
     * full last page therefore costs one more request, which returns empty.
     */
    protected void updateLoadMore(ArrayList<Comments> contentses) {
        if (contentses.size() < pageSize) {
            refreshRecycler.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
        } else {
            refreshRecycler.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NORMAL);
        }
    }

    /**
     * When nothing at all is loaded, the empty view is shown. Otherwise the list stays and only
     * the footer is set to NO_MORE.
     */
    protected void updateEmptyState() {
        if (commentEntity.isEmpty()) {
            showEmpty();
        } else if (refreshRecycler.getLoadMoreView() != null) {
            refreshRecycler.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
        }
    }

    /**
     * Runs on the main thread under the EventBus onEventMainThread naming convention. Every event
     * type first requires login; guests get the adapter's login prompt instead.
     */
    public void onEventMainThread(CommentEvent2 event) {
        KGLog.d("CommentModule 评论。。。");
        if (!MyApplication.getInstance().isLogin) {
            adapter.showLoginDialog(refreshRecycler);
            return;
        }
        switch (event.getEventType()) {
            // Targets a reply: commentInfo gets the parent comment and the reply's user and id, so
            // a delete from this menu goes to the reply branch of deleteComment. Delete is offered
            // only when the reply's author id equals the current user's id; report is offered
            // otherwise.
            case 105://回复回复
                KGLog.d("CommentModule 评论2。。。");
                Comments rootInfo = new Comments();
                rootInfo.setRootId(event.getComments().getId(), event.getComments().getRootOwnerUserId());
                rootInfo.setRootKind(event.getReplys().getRootKind());
                commentInfo.setComment(event.getComments().getId(), event.getComments().getCommentUserId());
                commentInfo.setReplyUser(event.getReplys().getReplyUser());
                commentInfo.setReplyId(event.getReplys().getReplyId());

                replyDialog = new CommentActionDialog(getActivity(), rootInfo,
                        event.getComments().getId(), sourceFlag, event.getReplys().getId(), false);
                replyDialog.show();
                if (TextUtils.equals(String.valueOf(UserApi.getUserId()),
                        String.valueOf(event.getReplys().getUser().getId()))) {
                    replyDialog.setDeleteVisible(true);
                    replyDialog.setReportVisible(false);
                } else {
                    replyDialog.setDeleteVisible(false);
                    replyDialog.setReportVisible(true);
                }
                replyDialog.setCopyVisible(true);
                replyDialog.setInsertPlayVisible(false);
                replyDialog.update(rootInfo,event.getComments().getId(),
                        sourceFlag,event.getReplys().getId());
                replyDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                    @Override
                    public void onDelete() {
                        deleteComment(commentInfo);
                    }
                });
                break;
            // Targets a top-level comment: the reply user and reply id are cleared, and the
            // content is kept, so deleteComment can remove a comment with no server id by matching
            // its text.
            case 104://点击评论
                commentInfo.setComment(event.getComments().getId(), event.getComments().getCommentUserId());
                commentInfo.setReplyUser(null);
                commentInfo.setContent(event.getComments().getContent());
                commentInfo.setReplyId("");
                KGLog.d("CommentModule 评论。。。");
                replyDialog = new CommentActionDialog(getActivity(), event.getComments(),
                        event.getComments().getId(), sourceFlag, "0", false);
                replyDialog.show();
                if (TextUtils.equals(String.valueOf(UserApi.getUserId()),
                        String.valueOf(event.getComments().getUser().getId()))) {
                    replyDialog.setDeleteVisible(true);
                    replyDialog.setReportVisible(false);
                } else {
                    replyDialog.setDeleteVisible(false);
                    replyDialog.setReportVisible(true);
                }
                replyDialog.setCopyVisible(true);
                replyDialog.setInsertPlayVisible(false);
                replyDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                    @Override
                    public void onDelete() {
                        deleteComment(commentInfo);
                    }
                });
                break;
            // Replying to your own comment is refused with a toast. Otherwise the comment becomes
            // the send helper's current target, which reaches sendMessage as its sendable.
            case 102://点击评论
                if (TextUtils.equals(String.valueOf(UserApi.getUserId()),
                        String.valueOf(event.getComments().getUser().getId()))) {
                    showToast("自己不能对自己回复");
                    return;
                }
                ensureInputDialog();
                prepareInput();
                inputDialog.getSendHelper().setCurrentSendable(event.getComments());
                inputDialog.showWithHint(String.format("回复 @%s:", event.getComments().getUser().getName()));
                break;
            // Before the reply is handed over as the target, it is stamped with its parent
            // comment's id and author id. This lets sendMessage and addReplyToComment find the
            // parent through getCommentId.
            case 103://回复回复
                if (TextUtils.equals(String.valueOf(UserApi.getUserId()),
                        String.valueOf(event.getReplys().getUser().getId()))) {
                    showToast("自己不能对自己回复");
                    return;
                }
                ensureInputDialog();
                prepareInput();
                event.getReplys().setComments_id(event.getComments().getId(),
                        String.valueOf(event.getComments().getUser().getId()));
                inputDialog.getSendHelper().setCurrentSendable(event.getReplys());
                inputDialog.showWithHint(String.format("回复 @%s:", event.getReplys().getUser().getName()));
                break;
            // Hands the event's comment to presenter.sendComment with "1" and rootId; the result
            // arrives in onLogicCallback.
            case 107:
                presenter.sendComment("1", event.getComments(), rootId);
                break;
            // Sets the reply's state to 1, the same state sendMessage gives new local items, and
            // redraws before handing it to sendReply.
            case 106:
                event.getReplys().setState(1);
                adapter.notifyDataSetChanged();
                presenter.sendReply("1", event.getReplys());
                break;
            default:
                break;

        }

    }

    /**
     * Types 3 and 4 attach event.reply to its comment, and types 1 and 2 toggle praise on the
     * comment whose id is event.text. Events with a null reply or empty text are ignored.
     */
    public void onEventMainThread(ReplyEvent2 event) {
        switch (event.type) {
            case 4: {
                if (event.reply != null) {
                    CommentListHelper.addReply(commentEntity, adapter, event.reply);
                }
                break;
            }
            case 1:
            case 2:
                if (!TextUtils.isEmpty(event.text)) {
                    CommentListHelper.togglePraise(null, commentEntity, adapter, String.valueOf(event.text));
                }
                break;
            case 3:
                if (event.reply != null) {
                    CommentListHelper.addReply(commentEntity, adapter, event.reply);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only type 101 is handled. It calls presenter.deleteComment with 2 when the comment is
     * already praised and 1 otherwise; the new praise state is applied later in onLogicCallback.
     */
    public void onEventMainThread(final CommentTarget target) {
        if (!MyApplication.getInstance().isLogin) {
            adapter.showLoginDialog(editLayout);
            return;
        }
        if (target.getType() == 101) {

            if (target.getComments().isPraise()) {
                KGLog.d("取消点赞。。。");
                presenter.deleteComment(String.valueOf(rootId), 2, target.getComments().getId());
            } else {
                KGLog.d("点赞。。。");
                presenter.deleteComment(String.valueOf(rootId), 1, target.getComments().getId());
            }

        }

    }

    /**
     * The branch depends on what commentInfo holds. An empty comment id means the comment only
     * exists locally, so it is removed by its content. A comment id with a reply user but an empty
     * reply id is removed locally through removeCommentOrReply. Anything else goes to the server
     * through presenter.sendShare, with an empty reply id for a comment or the reply id for a
     * reply. Local removal then happens in onLogicCallback.
     */
    private void deleteComment(CommentRequest commentInfo) {
        KGLog.d("delCommentMsg。。。");
        String commentId = commentInfo.getCommentId();
        String commentUserId = commentInfo.getCommentUserId();
        String replayId = commentInfo.getReplyId();
        String replyId = commentInfo.getReplyUser() == null ? "" : String.valueOf(commentInfo.getReplyUser().getId());
        KGLog.d("删除评论 ：" + commentInfo.toString());
        if (TextUtils.isEmpty(commentInfo.getCommentId())) {
            CommentListHelper.removeCommentByContent(commentEntity,
                    adapter, commentInfo.getContent());
        } else if (!TextUtils.isEmpty(commentInfo.getCommentId()) &&
                commentInfo.getReplyUser() != null &&
                TextUtils.isEmpty(commentInfo.getReplyId())) {
            CommentListHelper.removeCommentOrReply(commentEntity,
                    adapter, commentInfo);
        } else if (TextUtils.isEmpty(commentInfo.getReplyId())) {
            presenter.sendShare(commentInfo.getRootId(), commentInfo.getCommentId(), "", commentInfo.getSign());
        } else {//删除自己的回复回复
            presenter.sendShare(commentInfo.getRootId(), commentInfo.getCommentId(), commentInfo.getReplyId(), commentInfo.getSign());
        }
    }


    private void onInputDismiss() {

    }

    /**
     * Returns at once if the views were never built. The refresh header is reset before every
     * result type.
     */
    @Override
    public void onLogicCallback(LogicResult result, int eventType) {
        if (refreshRecycler == null) return;
        if (refreshRecycler.getRefreshView() != null) {
            refreshRecycler.getRefreshView().setState(RefreshView.RefreshState.NORMAL);
        }
        switch (eventType) {
            // Case 19 has no break, so it falls into case 18. A returned comment first triggers
            // refreshUser and a CommentSuccess(1) event. Then the refresh event, toast and redraw
            // run whether or not the result succeeded.
            case 19://发送主评论结果。
                if (result.isSuccess()) {
                    if (result.getReturnObject() != null) {
                        Comments c = (Comments) result.getReturnObject();
                        refreshUser(c.getId());
                        EventBus.getDefault().post(new CommentSuccess(1, rootId, c));
                    }
                }
            case 18:
                postRefreshEvent();
                showToast(result.getMessage());
                adapter.notifyDataSetChanged();
                break;
            // Falls through into case 20 the same way, after posting CommentSuccess(1) for a
            // successfully returned reply.
            case 21: {//发送回复结果
                Replys reply = (Replys) result.getReturnObject();
                if (result.isSuccess() && reply != null) {
                    EventBus.getDefault().post(new CommentSuccess(1, rootId, reply));
                }
            }
            case 20:
                postRefreshEvent();
                showToast(result.getMessage());
                adapter.notifyDataSetChanged();
                break;
            case 27:
            case 29:
            case 32:
            case 33:
                showToast(result.getMessage());
                adapter.notifyDataSetChanged();
                break;
            // The result's return object is the deleted comment's id. removeComment also switches
            // to the empty view if nothing is left.
            case 30://删除评论成功
                removeComment(commentEntity, adapter, (String) result.getReturnObject());
                postRefreshEvent();
                break;
            case 31:
            case 34://点赞状态更新
                CommentListHelper.togglePraise(null, commentEntity, adapter, String.valueOf(result.getReturnObject()));
                break;
            // Removes the reply named by commentInfo instead of using the result. This depends on
            // commentInfo still holding that reply when the response arrives.
            case 28://删除回复成功
                removeReply(commentEntity, adapter, commentInfo);
                postRefreshEvent();
                break;
            // The first page replaces hot and normal comments; later pages append normal comments
            // only. If nothing is loaded, it re-enters with 32503 to show the empty view.
            // Otherwise the footer is set from this page alone and pageIndex advances. For
            // example, a first page of 10 sets NORMAL and pageIndex 2; a second page of 4 gives 14
            // comments, NO_MORE and pageIndex 3.
            case 8215://评论列表加载成功
                showContent();
                CommentEntity commentsList = (CommentEntity) result.getReturnObject();

                if (pageIndex == 1) {
                    commentEntity.setHotComments(commentsList.getHotComments());
                    commentEntity.setCommentses(commentsList.getCommentses());
                } else {
                    commentEntity.getCommentses().addAll(commentsList.getCommentses());
                }
                adapter.setCommentEntity(commentEntity);
                adapter.notifyDataSetChanged();

                commentCount = commentEntity.getCommentsSize();
                if (commentEntity.getCommentsSize() == 0) {
                    onLogicCallback(result, 32503);
                } else {
                    updateLoadMore(commentsList.getCommentses());
                    if (commentCount == 0)
                        pageIndex = 1;
                    else
                        pageIndex++;
                }
                break;
            // Each error code shows a full-page error view only while no comments are loaded. Once
            // the list has content, it keeps the list and reports through showErrorMessage.
            case 32502:
                if (commentEntity.isEmpty()) {
                    showLoadError();
                } else {
                    showErrorMessage(result);
                }
                break;
            // The same network-error page as 8217 and 32501, but with the second error line
            // hidden.
            case 32504:
                if (commentEntity.isEmpty()) {
                    showNetError(result.getMessage());
                    netErrorText2.setVisibility(View.INVISIBLE);
                } else {
                    showErrorMessage(result);
                }
                break;
            case 8217:
            case 32501:
                if (commentEntity.isEmpty()) {
                    showNetError(result.getMessage());
                    netErrorText2.setVisibility(View.VISIBLE);
                } else {
                    showErrorMessage(result);
                }
                break;
            case 32503:
                updateEmptyState();
                break;
        }
    }

    /**
     * Loads the saved comment by id with kind "7". On success it copies that comment's user object
     * onto every normal comment with the same user id. Comments with no user or with state 3 are
     * skipped. Failures are ignored.
     */
    private void refreshUser(final String commentId) {
        CommentLoader.getInstance().loadComment(commentId, String.valueOf(rootId), "7",
                "CommentDialog", new CommentLoader.CommentCallback() {
                    @Override
                    public void onSuccess(Comments bean) {
                        if (bean == null) return;
                        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
                            if (commentEntity.getCommentses().get(i).getUser() == null || commentEntity.getCommentses().get(i).getState() == 3) {

                            } else if (bean.getUser() == null) {

                            } else if (commentEntity.getCommentses().get(i).getUser().getId() == bean.getUser().getId()) {
                                commentEntity.getCommentses().get(i).setUser(bean.getUser());
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(String message) {
                    }
                });
    }


    /**
     * The same comment can appear in both the hot and the normal list, so both are searched, and
     * the first matching reply is removed from each matching comment. CommentSuccess(2) is posted
     * only for the normal-list copy, before that reply is removed.
     */
    public void removeReply(CommentEntity entity, VideoRecordDetailAdapter adapter, CommentRequest info) {
        final String commentId = info.getCommentId();
        final String replyId = info.getReplyId();
        for (int i = 0; i < entity.getHotComments().size(); i++) {
            if (entity.getHotComments().get(i).getId().equals(commentId)) {
                for (int k = 0; k < entity.getHotComments().get(i).getReplys().size(); k++) {
                    if (entity.getHotComments().get(i).getReplys().get(k).getReplyId().equals(replyId)) {
                        entity.getHotComments().get(i).getReplys().remove(k);
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < entity.getCommentses().size(); i++) {
            if (entity.getCommentses().get(i).getId().equals(commentId)) {
                for (int k = 0; k < entity.getCommentses().get(i).getReplys().size(); k++) {
                    if (entity.getCommentses().get(i).getReplys().get(k).getReplyId().equals(replyId)) {
                        EventBus.getDefault().post(new CommentSuccess(2, rootId, entity.getCommentses().get(i).getReplys().get(k)));
                        entity.getCommentses().get(i).getReplys().remove(k);
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the first comment with this id from each list. CommentSuccess(2) is posted for the
     * normal-list copy. If the adapter then has no items, the empty view is shown.
     */
    public void removeComment(CommentEntity entity, VideoRecordDetailAdapter adapter,
                               String id) {
        final String commentId = id;
        for (int i = 0; i < entity.getHotComments().size(); i++) {
            if (entity.getHotComments().get(i).getId().equals(commentId)) {
                entity.getHotComments().remove(i);
                break;
            }
        }
        for (int i = 0; i < entity.getCommentses().size(); i++) {
            if (entity.getCommentses().get(i).getId().equals(commentId)) {
                EventBus.getDefault().post(new CommentSuccess(2, rootId, entity.getCommentses().get(i)));
                entity.getCommentses().remove(i);
                break;
            }
        }

        adapter.notifyDataSetChanged();

        if (adapter.getItemCount() <= 0) {
            showEmpty();
        }
    }

    /**
     * Broadcasts rootId as a string so other views showing this item can refresh.
     */
    private void postRefreshEvent() {
        EventBus.getDefault().post(new MvTextHolder(String.valueOf(rootId)));

    }

    /**
     * Called by the input dialog's send helper. A null sendable means a new top-level comment. It
     * is added locally with an empty id and state 1, and only then sent. If the list was empty,
     * updateEmptyState and showContent replace the empty view with the list. Because the id is
     * empty, deleting this comment before the server answers removes it by its content.
     */
    @Override
    public void sendMessage(String msg, Sendable sendable) {
        UmsEventReporter.reportVideoDetailCommentSend();
        if (sendable == null) {
            commentInfo.setContent(msg);
            Comments bean = new Comments();
            bean.setRootId(commentInfo.getRootId(), commentInfo.getRootOwnerUserId());
            bean.setRootKind(commentInfo.getRootKind());
            bean.setPraiseCount(0);
            bean.setIsPraise(false);
            bean.setState(1);
            bean.setContent(commentInfo.getContent());
            bean.setId("");
            bean.setCreateTime("刚刚");
            bean.setReplys(new ArrayList<Replys>());
            boolean isFirtst = adapter.getItemCount() == 0;
            CommentListHelper.addComment(commentEntity, adapter, bean);
            if (isFirtst) {
                updateEmptyState();
                showContent();
            }
            presenter.sendComment("1", bean, rootId);
        } else {
            // Reply branch. The id comes from the pre-decremented app-wide replyTid, so each local
            // reply gets a fresh value; if replyTid were 0, replies would get "-1", then "-2".
            Replys replysBean = new Replys();
            replysBean.setId(String.valueOf(--MyApplication.getInstance().replyTid));
            replysBean.setContent(msg);
            replysBean.setCreateTime(DateUtil.getStrTime(System.currentTimeMillis()));
            replysBean.setState(1);
            replysBean.setSendable(sendable);
            // The author comes from the object loaded from the file signsx.data. Its user id also
            // becomes the reply's root owner.
            replysBean.setUser(ToolUtils.loadObjectFromFile(getActivity(), "signsx.data").getUser());
            replysBean.setRootId(String.valueOf(rootId), replysBean.getUser().getId());

            // For a reply target, the parent ids stamped in the 103 handler are reused and the
            // reply author becomes the reply user. For a comment target, the comment itself is the
            // parent.
            if (sendable instanceof Replys) {
                replysBean.setComments_id(sendable.getCommentId(), sendable.getCommentUserId());
                replysBean.setReplyUser(((Replys) sendable).getUser());
                addReplyToComment(sendable, replysBean);
            } else if (sendable instanceof Comments) {
                Comments bean = (Comments) sendable;
                replysBean.setComments_id(bean.getId(), String.valueOf(bean.getUser().getId()));

                replysBean.setReplyUser(bean.getUser());
                addReplyToComment(sendable, replysBean);
            }

            adapter.notifyDataSetChanged();
            presenter.sendReply("1", replysBean);
        }

    }

    /**
     * Appends the reply to the first comment with a matching id in the normal list and,
     * separately, in the hot list. If neither matches, nothing is added locally, though
     * sendMessage still sends the reply.
     */
    private void addReplyToComment(Sendable sendable, Replys replysBean) {
        if (commentEntity.getCommentses() != null && commentEntity.getCommentses().size() > 0) {
            for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
                if (commentEntity.getCommentses().get(i).getId().equals(sendable.getCommentId())) {
                    //添加回复
                    commentEntity.getCommentses().get(i).getReplys().add(replysBean);
                    break;
                }
            }
        }
        if (commentEntity.getHotComments() != null && commentEntity.getHotComments().size() > 0) {
            for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
                if (commentEntity.getHotComments().get(i).getId().equals(sendable.getCommentId())) {
                    //添加回复
                    commentEntity.getHotComments().get(i).getReplys().add(replysBean);
                    break;
                }
            }
        }
    }
}
