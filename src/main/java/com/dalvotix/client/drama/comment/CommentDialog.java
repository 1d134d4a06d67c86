/*
 * Shows a full-screen comment sheet for one song that can be slid away, and keeps its list, its
 * comment count and any open action dialog in step with server results. Pages are requested
 * through requestComments and come back to onLogicCallback. That method merges them into the
 * shared commentEntity store, feeds the adapter, and switches between the list, the empty page and
 * the error pages by the errorFlipper child index. User actions arrive as EventBus events and
 * through sendMessage from the input dialog; new comments and replies are added to the store
 * before their request is sent. The EventBus registration made in onCreate is undone in release,
 * and isActive gates the CommentEvent2 and CommentTarget handlers.
 */
package com.dalvotix.client.drama.comment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.dalvotix.client.drama.widget.SlideBackLayout;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.RegActivity;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.musicbox.event.CommentEvent2;
import com.dalvotix.client.musicbox.event.CommentTarget;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.mv.support.CommentListHelper;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.play.SongUmsReporter;
import com.dalvotix.client.play.comment.SongCommentRequest;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.reply.ReplyEvent2;
import com.dalvotix.client.util.CommomSendHelper;
import com.dalvotix.client.util.DateUtil;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.CommentSendDialog;
import com.dalvotix.client.vlog.play.KeyboardHeightWatcher;
import com.dalvotix.client.vlog.play.VlogCommentAdapter;
import com.dalvotix.client.widget.ViewFlipperImpl;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Takes three callback roles: request results from the presenter arrive in onLogicCallback, slide
 * status from SlideBackLayout arrives in onOpen, onSlide and onClose, and sent text arrives in
 * sendMessage, because this object is passed to CommentSendDialog and registered on the slide
 * layout.
 */
public class CommentDialog extends Dialog implements BaseLogic.LogicCallback, SlideBackLayout.OnViewStatusChangedListener , CommomSendHelper.OnSendListener {

    /**
     * Only updateLoadMoreState reads pageSize, while requestComments asks for a literal 20. A page
     * shorter than pageSize ends paging, so the two values have to agree. page stays 1 until the
     * first page arrives, and while it is 1 the next 8215 result replaces the lists instead of
     * appending to them.
     */
    protected int pageSize = 20;
    protected int page = 1;
    protected PullRefreshLoadRecyclerViewFor5sing commentList;
    protected SongCommentRequest commentPresenter;
    /**
     * Set to the size of the normal comment list after each page is merged in onLogicCallback.
     */
    protected int commentCount;
    protected VlogCommentAdapter adapter;
    protected RelativeLayout findFrontLayout;
    protected TextView noDataText;
    protected ViewFlipperImpl errorFlipper;
    protected TextView netErrorText;
    protected TextView netErrorText2;
    protected ViewGroup netErrorLayout;
    protected RelativeLayout noWifiLayout;

    protected RelativeLayout noLoginLayout;
    protected Button loginButton;
    protected Button registerButton;
    private View editLayout;
    private int retryLimit = 5;
    private DialogInterface.OnDismissListener dismissListener;
    private View titleView,frontView, inputLayout,seatView,closeView;
    private TextView commentCountText,songNameText; //评论数量
    /**
     * The one store for hot and normal comments. Paging, local inserts, deletes and event handlers
     * all change it in place, and its isEmpty result decides whether a failure gets a full error
     * page or only a toast and a failed footer.
     */
    private CommentEntity commentEntity = new CommentEntity();
    /**
     * Held weakly so the dialog does not keep the activity alive; getActivity returns null once
     * the activity has been collected.
     */
    private WeakReference<FragmentActivity> activityRef;
    /**
     * Checked at the top of both action event handlers so that taps are ignored while the dialog
     * is paused or released. show and onResume set it; onPause and release clear it.
     */
    private boolean isActive = true;
    /**
     * Debounce marker for onEventMainThread(CommentEvent2). It holds the last event type that was
     * handled until a delayed reset puts the start value back.
     */
    private int lastEventType = -135;
    /**
     * Replaced by a new CommentActionDialog each time a comment or reply action sheet is opened.
     */
    private CommentActionDialog replyDialog;


    /**
     * Needs a live FragmentActivity, because setupViews later takes its support fragment manager
     * through activityRef.
     */
    public CommentDialog(FragmentActivity activity, com.dalvotix.client.model.Song song, PathInfo adapterListener) {
        super(activity, R.style.transparentDialog);
        activityRef = new WeakReference<>(activity);
        this.adapterListener = adapterListener;
        this.song = song;
        // The request context is keyed by the song id as a string, the song type as root kind, and
        // the owner user id. All list, send, delete and favorite calls read their root from it.
        commentContext = new CommentRequest(String.valueOf(song.getId()), song.getType(), song.getUserId());
        // The sign is read only once, here. The favorite calls in the CommentTarget handler fetch
        // a fresh one instead.
        commentContext.setSign(UserApi.getLoginSign(activity));
        // Attached in the constructor, before onCreate, so the watcher is already in place the
        // first time the input dialog shows.
        registerVlogListener();
        if (song.isDrama()) {
            isDrama = true;
        }
    }

    private void registerVlogListener() {
        // When the soft keyboard hides, the send dialog is dismissed as well. inputDialog stays
        // null until createInputDialog first runs, which is why the null check is there.
        KeyboardHeightWatcher.attach(getActivity(), new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardHidden(int height) {
                if(inputDialog != null && inputDialog.isShowing()){
                    inputDialog.dismiss();
                }
            }
            @Override
            public void onKeyboardShown(int height) {

            }
        });
    }

    /**
     * Returns null when the activity has been collected or the reference is unset. Most callers
     * here dereference the result directly; showToast checks it first.
     */
    public FragmentActivity getActivity(){
        if(activityRef == null){
            return null;
        }
        return activityRef.get();
    }


    /**
     * The listener is kept in a field and also passed on to Dialog, so the dialog calls it on
     * dismiss as usual.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener on) {
        this.dismissListener = on;
        super.setOnDismissListener(on);
    }

    /**
     * The order matters: views are bound before setupViews and setListeners use them, and the
     * window is set up after setContentView. The presenter is created last, with this dialog as
     * its callback. No request is sent here; loading starts from loadNextPage.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration makes the three onEventMainThread methods receive events from the default
        // bus. release undoes it.
        EventBus.getDefault().register(this);
        final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_music_commnet_slide, null);
        setContentView(contentView);
        bindViews(contentView);
        setupDialogWindow(this);
        setupViews();
        setListeners();
        commentPresenter = new SongCommentRequest("CommentDialog", this);
        showLoading();

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //按返回按键时执行关闭弹窗
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The back key goes through onOpen, which posts cancel. Returning false leaves
                    // the key to Dialog, but setupDialogWindow made the dialog non-cancelable, so
                    // the default back handling does not close it on its own.
                    onOpen();
                }
                return false;
            }
        });
    }

    /**
     * Each id has to exist in dialog_music_commnet_slide, because the casts and later uses assume
     * the views are present. slideBackLayout is bound here as well, ahead of setupViews.
     */
    protected void bindViews(final View contentView) {
        this.commentList = (PullRefreshLoadRecyclerViewFor5sing) contentView.findViewById(R.id.ptr_recycle_parent);
        this.findFrontLayout = (RelativeLayout) contentView.findViewById(R.id.rl_find_front);
        this.noDataText = (TextView) contentView.findViewById(R.id.no_data_tv);
        this.errorFlipper = (ViewFlipperImpl) contentView.findViewById(R.id.data_error);
        this.netErrorText = (TextView) contentView.findViewById(R.id.net_error_tv);
        this.netErrorText2 = (TextView) contentView.findViewById(R.id.net_error_tv2);
        this.netErrorLayout = (ViewGroup) contentView.findViewById(R.id.net_error);
        this.noWifiLayout = (RelativeLayout) contentView.findViewById(R.id.no_wifi);
        this.noLoginLayout = (RelativeLayout) contentView.findViewById(R.id.no_login_view);
        this.loginButton = (Button) contentView.findViewById(R.id.btu_login);
        this.registerButton = (Button) contentView.findViewById(R.id.btu_res);
        this.editLayout = contentView.findViewById(R.id.editLayout);
        this.titleView = contentView.findViewById(R.id.comment_list_title_view);

        frontView= contentView.findViewById(R.id.frontView);
        inputLayout = contentView.findViewById(R.id.inputLayout);

        seatView = contentView.findViewById(R.id.seatView);
        commentCountText = contentView.findViewById(R.id.commentTv);
        songNameText = contentView.findViewById(R.id.songName);
        closeView = contentView.findViewById(R.id.closeIv);
        slideBackLayout = (SlideBackLayout) contentView.findViewById(R.id.slideBackLayout);
    }

    protected void setupViews() {
        // activityRef.get() is not null-checked, so the activity must still be alive when onCreate
        // runs.
        adapter = new VlogCommentAdapter(adapterListener, activityRef.get().getSupportFragmentManager());
        adapter.setSource(song);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        commentList.getRecyclerView().setLayoutManager(linearLayoutManager);
        commentList.setNoMoreHideWhenNoMoreData(true);
        // With no refresh view, the onRefresh callback below is never relevant; only load-more
        // drives paging.
        commentList.setRefreshView(null);
        commentList.getRecyclerView().setAdapter(adapter);
        // The padding is 12dp at the top and 40dp at the bottom. With clipToPadding off, rows
        // scroll under the padding instead of being cut at its edge, and the last row can scroll
        // clear of the input bar.
        commentList.getRecyclerView().setPadding(0,DisplayUtil.dip2px(getContext(),12),0,DisplayUtil.dip2px(getContext(),40));
        commentList.getRecyclerView().setClipToPadding(false);

        // The tap area above the sheet is 50dp wide and as tall as the status bar plus 50dp, so it
        // covers the strip the status bar flags leave behind.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) seatView.getLayoutParams();
        marginLayoutParams.height= ToolUtils.getStatusBarHeight(getContext()) + ToolUtils.dip2px(getContext(), 50);
        marginLayoutParams.width= ToolUtils.dip2px(getContext(), 50);
        marginLayoutParams.topMargin=0;
        seatView.setLayoutParams(marginLayoutParams);

        // Because applyStatusBarStyle lets the window draw under the status bar, the title and the
        // slide layout are pushed down by the status bar height.
        ViewGroup.MarginLayoutParams marginLayoutParams1 = (ViewGroup.MarginLayoutParams) songNameText.getLayoutParams();
        marginLayoutParams1.topMargin=ToolUtils.getStatusBarHeight(getContext());
        songNameText.setLayoutParams(marginLayoutParams1);

        ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) slideBackLayout.getLayoutParams();
        marginLayoutParams2.topMargin=ToolUtils.getStatusBarHeight(getContext());
        slideBackLayout.setLayoutParams(marginLayoutParams2);
        // For example, 12 comments show "共12条评论", while 0 or a negative count leaves the text
        // empty. The ReplyEvent2 handler applies the same rule.
        if (song.getComments() > 0) {
            commentCountText.setText(String.format("共%s条评论", song.getComments()));
        } else {
            commentCountText.setText("");
        }
        // Hidden here and shown by show after a delay, and only for drama songs. For other songs
        // the text stays empty.
        songNameText.setVisibility(View.GONE);
        if (!isDrama) {
            songNameText.setText("");
        } else {
            songNameText.setText(song.getName());
        }
    }


    /**
     * Estimates the pixels scrolled by treating every row above the first visible one as being as
     * tall as that row. For example, first visible position 2 with height 100 and top -30 gives
     * 2*100+30=230. It returns 0 when that row has no view.
     */
    public int getScrollOffset() {
        int firstItemPosition=( (LinearLayoutManager)commentList.getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition();
        View firstVisibleChildView= ((LinearLayoutManager) commentList.getRecyclerView().getLayoutManager()).findViewByPosition(firstItemPosition);
        if (firstVisibleChildView != null){
            int itemHeight = firstVisibleChildView.getHeight();
            return (firstItemPosition) * itemHeight - firstVisibleChildView.getTop();
        }else {
            return 0;
        }
    }

    protected void setListeners() {
        commentList.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The header fades in over the first 20dp of scrolling. At density 3 the threshold
                // is 60px, so an offset of 30 gives alpha 0.5, and anything past 60 gives 1. A
                // negative offset is clamped to 0.
                if (getScrollOffset()> DisplayUtil.dip2px(getContext(),20)){
                    frontView.setAlpha(1);
                }else {
                    float alpha =  getScrollOffset();
                    if (alpha<0){
                        alpha=0;
                    }
                    frontView.setAlpha(alpha/DisplayUtil.dip2px(getContext(),20));
                }
            }
        });
        this.commentList.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecyclerView, RefreshView refreshView) {

            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecyclerView, LoadMoreView loadMoreView) {
                // Each load-more reaches the server only through loadNextPage, which checks the
                // network first and keeps the cursor taken from the last comment held.
                loadNextPage();
            }
        });
        this.netErrorLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same retry pattern is used on the three error views. With no network it only
                // toasts. Otherwise the tapped view is disabled until a show* method enables it
                // again, so repeated taps while loading cannot fire extra requests.
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getString(R.string.err_no_net));
                    return;
                }
                netErrorLayout.setEnabled(false);

                showLoading();
                loadNextPage();
            }
        });
        this.noWifiLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getString(R.string.err_no_net));
                    return;
                }
                noWifiLayout.setEnabled(false);

                showLoading();
                loadNextPage();
            }
        });
        this.noDataText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getString(R.string.err_no_net));
                    return;
                }
                noDataText.setEnabled(false);

                showLoading();
                loadNextPage();
            }
        });
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
            }
        });
        this.registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), RegActivity.class);
                getActivity().startActivity(intent);
            }
        });
        // A guest gets the adapter's login dialog. A logged-in user gets the lazily created send
        // dialog.
        this.editLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!MyApplication.getInstance().isLogin) {
                    adapter.showLoginDialog(v);
                }else {
                    createInputDialog();
                    prepareReplyInput();
                    inputDialog.show();
                }
            }
        });
        seatView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Closes the comment sheet and also finishes the host activity. closeView below
                // closes only the sheet.
                CommentDialog.this.cancel();
                activityRef.get().finish();
            }
        });
        closeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
              CommentDialog.this.cancel();

            }
        });

        slideBackLayout.setOnViewStatusChangedListener(this);
    }

    /**
     * Creates the send dialog at most once per life of the field. release sets the field to null,
     * so the next call builds a new one with a fresh dismiss hook.
     */
    private void createInputDialog(){
        if(inputDialog == null) {
            inputDialog = new CommentSendDialog(getActivity(), this);
            inputDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onInputDismiss();
                }
            });
        }
    }

    private void onInputDismiss() {
    }

    private void prepareReplyInput() {
    }

    /**
     * With no network and nothing loaded, the whole sheet shows the no-network page; with data
     * already shown, it only toasts and marks the footer failed. With a network, the list is made
     * visible again before the request, because the error pages hide it.
     */
    protected void loadNextPage() {
        if (!ToolUtils.checkNetwork(getActivity())) {
            if (this.commentEntity.isEmpty()) {
                showNoNetwork();
            } else {
                showToast(getActivity().getResources().getString(R.string.err_no_net));
                commentList.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
            }

        } else {
            commentList.setVisibility(View.VISIBLE);
            requestComments();
        }
    }

    /**
     * Hides the front overlay that the error and empty pages use, and sets the footer spinner if
     * the list has a footer.
     */
    protected void showLoading() {
        findFrontLayout.setVisibility(View.GONE);

        if (commentList.getLoadMoreView() != null) {
            commentList.getLoadMoreView().setState(LoadMoreView.a_2.LOADING);
        }
    }

    /**
     * Uses flipper child 1 and puts the server message in netErrorText. The list and input bar are
     * hidden, and netErrorLayout is enabled again for a retry tap.
     */
    protected void showErrorMessage(String message) {
        resetLoadState();

        if (commentList.getLoadMoreView() != null) {
            commentList.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
        }

        netErrorText.setVisibility(View.VISIBLE);
        commentList.setVisibility(View.GONE);
        netErrorText.setText(message);
        netErrorLayout.setEnabled(true);
        errorFlipper.setDisplayedChild(1);
        inputLayout.setVisibility(View.GONE);
    }

    /**
     * Uses flipper child 2. noWifiLayout is enabled again so a tap can retry; the list and input
     * bar are hidden.
     */
    protected void showNoNetwork() {
        resetLoadState();

        if (commentList.getLoadMoreView() != null) {
            commentList.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
        }

        netErrorText.setVisibility(View.VISIBLE);
        commentList.setVisibility(View.GONE);
        errorFlipper.setDisplayedChild(2);
        this.noWifiLayout.setEnabled(true);
        inputLayout.setVisibility(View.GONE);

    }

    /**
     * Uses flipper child 0 with a fixed retry text and no image. noDataText is enabled here, so
     * tapping it retries, unlike on the empty page.
     */
    protected void showNetworkBusy() {
        titleView.setVisibility(View.VISIBLE);
        resetLoadState();
        if (commentList.getLoadMoreView() != null) {
            commentList.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
        }
        this.noDataText.setCompoundDrawables(null, null, null, null);
        this.noDataText.setText("网络堵车了\n点击屏幕再试试");
        this.noDataText.setVisibility(View.VISIBLE);
        this.commentList.setVisibility(View.GONE);
        this.noDataText.setEnabled(true);
        errorFlipper.setDisplayedChild(0);
        inputLayout.setVisibility(View.GONE);

    }

    //显示空页面
    protected void showEmpty() {
        // Uses flipper child 0 with the no-comment image above getEmptyText. The tap is disabled,
        // because there is nothing to retry, but the input bar stays visible so the first comment
        // can still be written.
        resetLoadState();
        titleView.setVisibility(View.VISIBLE);

        if (commentList.getLoadMoreView() != null) {
            commentList.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }

        Drawable drawable = getContext().getResources().getDrawable(R.drawable.nocomment_pic);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        this.noDataText.setCompoundDrawables(null, drawable, null, null);
        this.noDataText.setText(getEmptyText());
        this.noDataText.setVisibility(View.VISIBLE);
        this.commentList.setVisibility(View.GONE);
        this.noDataText.setEnabled(false);
        errorFlipper.setDisplayedChild(0);
        inputLayout.setVisibility(View.VISIBLE);
    }

    protected String getEmptyText() {
        return "留下点什么吧";
    }

    /**
     * Called by every full-page state: the refresh and footer views go back to NORMAL, and the
     * front overlay that holds the flipper is shown.
     */
    protected void resetLoadState() {
        if (this.commentList.getRefreshView() != null) {
            this.commentList.getRefreshView().setState(RefreshView.a_2.NORMAL);
        }

        if (commentList.getLoadMoreView() != null) {
            commentList.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
        }
        findFrontLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes the full-page states: the overlay and title are hidden, and the list and input bar
     * are shown.
     */
    protected void showContent() {
        findFrontLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        commentList.setVisibility(View.VISIBLE);
        inputLayout .setVisibility(View.VISIBLE);
    }


    //评论数据请求实体
    private CommentRequest commentContext;
    /**
     * The same object is given to the adapter. Its comment count is changed by the ReplyEvent2
     * handler when a comment is added or removed under this root.
     */
    private Song song;

    /**
     * Paging is cursor based. An empty or null list sends "" for the first page, and otherwise the
     * id of the last comment held is sent. For example, after 20 comments ending with id X, the
     * next request asks for 20 after X.
     */
    public void requestComments() {
        if (commentEntity == null || commentEntity.getCommentses() == null || commentEntity.getCommentses().size() <= 0) {
            commentPresenter.requestComments("", 20, commentContext.getRootId(), commentContext.getRootKind(), commentContext.getSign());
        }else {
            commentPresenter.requestComments(commentEntity.getCommentses().get(commentEntity.getCommentses().size() - 1).getId(), 20, commentContext.getRootId(), commentContext.getRootKind(), commentContext.getSign());
        }
    }

    /**
     * Reveals the drama title 200ms after the dialog shows. The null check covers a call before
     * onCreate has bound the view.
     */
    @Override
    public void show() {
        super.show();
        isActive = true;
        if (isDrama) {
            if (songNameText != null) {
                songNameText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        songNameText.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        }
    }

    /**
     * Set only in the constructor, from song.isDrama(). It decides whether the title is filled in
     * and revealed.
     */
    private boolean isDrama;
    /**
     * Ends the dialog's work: action events are ignored, pending presenter work is ended through
     * onDestroy, the store is emptied and the bus registration is removed. The send dialog
     * reference is dropped, so a later createInputDialog builds a new one.
     */
    public void release() {
        isActive = false;
        if (commentPresenter != null) {
            commentPresenter.onDestroy();
        }
        commentEntity.clear();
        EventBus.getDefault().unregister(this);
        if (inputDialog != null) {
            inputDialog = null;
        }
    }

    /**
     * Reactivates the event handlers and redraws non-empty lists, so rows pick up changes made
     * while paused.
     */
    public void onResume() {
        isActive = true;
        if (adapter!=null&&adapter.getItemCount()>0){
            adapter.notifyDataSetChanged();
        }
    }


    public void onPause() {
        isActive = false;
    }
    /**
     * Skips the toast when the activity is gone, instead of passing null on.
     */
    protected void showToast(String toast) {
        if (getActivity()==null){
            return;
        }
        ToolUtils.showToast(getActivity(), toast);
    }

    private SlideBackLayout slideBackLayout;

    /**
     * The window fills the screen from the bottom with its own animation. On API 28 and above the
     * content may also extend into display cutouts. The attributes are written back with
     * setAttributes after all changes to lp.
     */
    private void setupDialogWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        applyStatusBarStyle(window);
        window.setWindowAnimations(R.style.AnimationDialog);
        if (Build.VERSION.SDK_INT >= 28) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(lp);
        // Non-cancelable, so neither an outside touch nor the default back handling closes the
        // sheet. Closing happens only through the explicit cancel calls in onOpen and in the close
        // and seat listeners.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 设置透明状态栏
     */
    public void applyStatusBarStyle(Window window) {
        // Does nothing unless StatusBarHelper allows it. Otherwise the status bar is made
        // translucent, and on Lollipop and above it is transparent with a layout-fullscreen flag,
        // so the sheet draws behind it. setupViews offsets its views for this.
        if (!StatusBarHelper.isStatusBar()) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setFitsSystemWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
        }
    }



    /**
     * Routes each presenter result by logicType. Results that arrive before onCreate has bound the
     * list are dropped. The refresh view is reset for every result before the branches run.
     */
    @Override
    public void onLogicCallback(LogicResult result, int logicType) {
        if(commentList ==null){
            return;
        }
        if (this.commentList.getRefreshView() != null) {
            this.commentList.getRefreshView().setState(RefreshView.a_2.NORMAL);
        }
        switch (logicType) {
            case 5:
            case 8: {
                String text = String.valueOf(result.getReturnObject());
                // Both codes carry a comment id as text. Code 8 posts event type 1 and code 5
                // posts type 2; the ReplyEvent2 handler passes either one to togglePraise.
                ReplyEvent2 replyEvent2 = buildReplyEvent(logicType == 8 ? 1 : 2, null, null);
                replyEvent2.text = text;
                postEvent(replyEvent2);
                break;
            }
            case 18: {
                // The result carries the CommentRequest that was deleted. Its comment id and reply
                // id go out as event type 3.
                CommentRequest reply = (CommentRequest) result.getReturnObject();
                ReplyEvent2 replyEvent2 = buildReplyEvent(3,null,null);
                replyEvent2.text=reply.getCommentId();
                replyEvent2.key=reply.getReplyId();
                postEvent(replyEvent2);
                break;
            }
            case 116: {
                // The comment is removed from this store first, and then event type 6 is posted.
                // The ReplyEvent2 handler lowers the song's count on type 6 when the root matches.
                String commentID = (String) result.getReturnObject();
                removeComment(this.commentEntity, adapter,commentID);
                ReplyEvent2 replyEvent2 = buildReplyEvent(6,null,null);
                replyEvent2.text=commentID;
                postEvent(replyEvent2);
                break;
            }
            case 10: {
                // Only a successful result with a comment reports it and posts event type 5, which
                // raises the count. The toast and redraw happen either way, so a failed send still
                // shows its message and the row's new state.
                if (result.isSuccess() && result.getReturnObject() != null) {
                    Comments comments = (Comments) result.getReturnObject();
                    SongUmsReporter.reportComment20228(song, (comments.getId()));

                    ReplyEvent2 replyEvent2 = buildReplyEvent(5,comments, null);
                    postEvent(replyEvent2);
                }
                showToast(result.getMessage());
                adapter.notifyDataSetChanged();
                break;
            }
            case 12: {
                // The result is cast to Replys and dereferenced without a null check. The reply is
                // reported and posted as event type 4, and then control reaches the shared toast
                // cases below.
                Replys reply = (Replys) result.getReturnObject();
                SongUmsReporter.reportComment20228(song, (reply.getId()));
                ReplyEvent2 replyEvent2 = buildReplyEvent(4,null, reply);
                postEvent(replyEvent2);
            }
            // 回复成功后同样提示并刷新
            case 6:
            case 7:
            case 9:
            case 11:
            case 15:
            case 17:
                showToast(result.getMessage());
                adapter.notifyDataSetChanged();
                break;
            // This result and the two groups that follow all get a full error page only when
            // nothing is loaded. Once comments are shown, handleError only toasts and fails the
            // footer, so the list stays usable.
            case 32502: {
                if (commentEntity.isEmpty()) {
                    showNetworkBusy();
                } else {
                    handleError(result);
                }
                break;
            }
            case 8217:
            // Codes 8217 and 32501 show the second error line; 32504 hides it with INVISIBLE, so
            // it still takes up its space.
            case 32501: {
                if (commentEntity.isEmpty()) {
                    showErrorMessage(result.getMessage());
                    netErrorText2.setVisibility(View.VISIBLE);
                } else {
                    handleError(result);
                }
                break;
            }
            case 32504: {
                if (commentEntity.isEmpty()) {
                    showErrorMessage(result.getMessage());
                    netErrorText2.setVisibility(View.INVISIBLE);
                } else {
                    handleError(result);
                }
                break;
            }
            // A page of comments. Hot comments are taken only from the first page. Later pages
            // append only to the normal list, whose last id becomes the next cursor.
            case 8215:
                showContent();
                CommentEntity entity = (CommentEntity) result.getReturnObject();
                if (page == 1) {
                    commentEntity.setHotComments(entity.getHotComments());
                    commentEntity.setCommentses(entity.getCommentses());
                } else {
                    commentEntity.getCommentses().addAll(entity.getCommentses());
                }
                adapter.setCommentEntity(commentEntity);
                adapter.notifyDataSetChanged();
                commentCount = commentEntity.getCommentsSize();
                if (commentEntity.getCommentsSize() == 0) {
                    // An empty first page is passed again as 32503, and the return skips the
                    // footer and page updates. checkEmptyState then shows the empty page.
                    onLogicCallback(result, 32503);
                    return;
                }
                // Decided by the size of this response, not of the whole store. For example, 20
                // new comments keep the footer NORMAL even when that is the last page, and the
                // next load then returns fewer.
                updateLoadMoreState(entity.getCommentses());
                if (commentCount == 0) {
                    page = 1;
                } else {
                    page++;
                }
                break;
            case 32503:
                checkEmptyState();
                break;
            default:
                break;
        }
    }

    /**
     * Used when data is already shown. It assumes the footer view exists, unlike the guarded calls
     * elsewhere.
     */
    protected void handleError(LogicResult result) {
        showToast(result.getMessage());
        commentList.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
    }

    /**
     * A short page ends paging. With pageSize 20, a response of 17 comments sets NO_MORE and 20
     * keeps the footer NORMAL.
     */
    protected void updateLoadMoreState(ArrayList<Comments> commentses) {
        if (commentses.size() < pageSize) {
            commentList.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        } else {
            commentList.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
        }
    }
    /**
     * An empty store gets the empty page. Otherwise only the footer is marked NO_MORE, because
     * comments remain on screen.
     */
    protected void checkEmptyState() {
        if (commentEntity.isEmpty()) {
            showEmpty();
        } else if (commentList.getLoadMoreView() != null) {
            commentList.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }
    }

    /**
     * Called back by the send dialog. A null sendable means a new top-level comment; a Replys or
     * Comments sendable means a reply to it. Both paths put a local item in the store and redraw
     * before the request goes out. The server result later comes back to onLogicCallback as 10 or
     * 12.
     */
    @Override
    public void sendMessage(String text, Sendable sendable) {
        if (sendable == null) {
            boolean isFirstComment = false;
            commentContext.setContent(text);
            Comments comments = new Comments();
            comments.setRootId(commentContext.getRootId(),commentContext.getRootOwnerUserId());
            comments.setRootKind(commentContext.getRootKind());
            comments.setPraiseCount(0);
            comments.setIsPraise(false);
            comments.setState(1);
            comments.setContent(commentContext.getContent());
            // The local comment starts with an empty id and the fixed time "刚刚". deleteComment
            // uses the empty id to remove such an unsent comment locally by its text.
            comments.setId("");
            comments.setCreateTime("刚刚");
            comments.setReplys(new ArrayList<>());
            // If the adapter had no rows, the empty page was showing. After the insert,
            // checkEmptyState no longer sees an empty store, and showContent switches to the list.
            if (adapter.getItemCount() == 0) {
                isFirstComment = true;
            }
            CommentListHelper.addComment(commentEntity, adapter,comments);
            if (isFirstComment) {
                checkEmptyState();
                showContent();
            }
            commentPresenter.sendComment(commentContext.getSign(), comments);
        } else {
            Replys replys = new Replys();
            // The shared counter is decremented before use, so each local reply gets a new value
            // from it. That string serves as the reply id until the server answers.
            int id=--MyApplication.getInstance().replyTid;
            replys.setId(String.valueOf(id));
            replys.setContent(text);
            replys.setCreateTime(DateUtil.getStrTime(System.currentTimeMillis()));
            replys.setState(1);
            replys.setSendable(sendable);
            replys.setUser(ToolUtils.loadObjectFromFile(getActivity(), "signsx.data").getUser());
            replys.setRootId(commentContext.getRootId(),commentContext.getRootOwnerUserId());
            replys.setRootKind(commentContext.getRootKind());
            // For a reply to a reply, the parent comment comes from the sendable's comment ids,
            // which the 103 event branch fills in before showing the input. For a reply to a
            // comment, it comes from the comment itself. Any other Sendable type is not added
            // locally but is still sent.
            if (sendable instanceof Replys) {
                replys.setComments_id(sendable.getCommentId(), sendable.getCommentUserId());
                replys.setReplyUser(((Replys) sendable).getUser());
                replys.setTheReplyID(((Replys) sendable).getReplyId());
                addReplyToComment(sendable, replys, false);
            } else if (sendable instanceof Comments) {
                Comments comments = (Comments) sendable;
                replys.setComments_id(comments.getId(), String.valueOf(comments.getUser().getId()));
                replys.setReplyUser(comments.getUser());
                addReplyToComment(sendable, replys, false);
            }
            adapter.notifyDataSetChanged();
            commentPresenter.sendReply(commentContext.getSign(), replys);
        }
    }

    /**
     * Adds the reply to the first matching comment in the normal list and then to the first match
     * in the hot list, so a comment held in both lists gets it in both. With isFromEvent, a reply
     * already contained (by equals) is skipped, so a type 4 echo of a local send does not add a
     * duplicate.
     */
    private void addReplyToComment(Sendable sendable, Replys replys, boolean isFromEvent) {
        if (commentEntity.getCommentses() != null && commentEntity.getCommentses().size() > 0) {
            for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
                Comments comments = commentEntity.getCommentses().get(i);
                if (comments.getId().equals(sendable.getCommentId())) {
                    if (isFromEvent && comments.getReplys().contains(replys)) {
                        break;
                    }
                    comments.getReplys().add(replys);
                    break;
                }
            }
        }
        if (commentEntity.getHotComments() != null && commentEntity.getHotComments().size() > 0) {
            for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
                if (commentEntity.getHotComments().get(i).getId().equals(sendable.getCommentId())) {
                    Comments comments = commentEntity.getHotComments().get(i);
                    if (isFromEvent && comments.getReplys().contains(replys)) {
                        return;
                    }
                    comments.getReplys().add(replys);
                    return;
                }
            }
        }
    }

    /**
     * Removes the first reply with a matching reply id under every comment whose id matches, in
     * both the hot and normal lists, and then redraws. The ids are read from the given
     * CommentRequest, not from the event.
     */
    public void removeReply(CommentEntity commentEntity, VlogCommentAdapter mAdapter, final CommentRequest commentParams) {
        String commentid = commentParams.getCommentId();
        String replyid = commentParams.getReplyId();
        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getId().equals(commentid)) {
                for (int j = 0; j < commentEntity.getHotComments().get(i).getReplys().size(); j++) {
                    if (commentEntity.getHotComments().get(i).getReplys().get(j).getReplyId().equals(replyid)) {
                        commentEntity.getHotComments().get(i).getReplys().remove(j);
                        break;
                    }
                }
            }
        }
        for (int k = 0; k < commentEntity.getCommentses().size(); k++) {
            if (commentEntity.getCommentses().get(k).getId().equals(commentid)) {
                for (int j = 0; j < commentEntity.getCommentses().get(k).getReplys().size(); j++) {
                    if (commentEntity.getCommentses().get(k).getReplys().get(j).getReplyId().equals(replyid)) {
                        commentEntity.getCommentses().get(k).getReplys().remove(j);
                        break;
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Removes the first match from each list, so a comment held in both lists goes from both. If
     * the adapter is left with no rows, the empty page is shown.
     */
    public void removeComment(CommentEntity commentEntity, VlogCommentAdapter mAdapter, String commentid) {
        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getId().equals(commentid)) {
                commentEntity.getHotComments().remove(i);
                break;
            }
        }
        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getId().equals(commentid)) {
                commentEntity.getCommentses().remove(i);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();

        if(mAdapter.getItemCount() <= 0){
            showEmpty();
        }
    }
    /**
     * Every event carries the current commentContext. Fields that are not passed stay null, which
     * the ReplyEvent2 handler checks before acting.
     */
    private ReplyEvent2 buildReplyEvent(int type,Comments comments,Replys replys){
        ReplyEvent2 replyEvent2 = new ReplyEvent2(commentContext);
        replyEvent2.comments=comments;
        replyEvent2.reply=replys;
        replyEvent2.type=type;
        return replyEvent2;
    }
    //发布通知
    private void postEvent(ReplyEvent2 replyEvent2) {
        // Goes to every subscriber of the default bus, including this dialog's own ReplyEvent2
        // handler while it is registered.
        EventBus.getDefault().post(replyEvent2);
    }



    private PathInfo adapterListener;

    /**
     * Chooses how a delete is done. No comment id means an unsent local comment, removed by its
     * text. A comment id with a reply user but no reply id is handled locally by
     * CommentListHelper. Anything else is sent to the server through sendShare, with "" for a
     * missing reply id, and the result comes back as 18 or 116.
     */
    private void deleteComment(CommentRequest commentParams) {
        KGLog.d("delCommentMsg。。。");
        String commentid=commentParams.getCommentId();
        String commentUserId=commentParams.getCommentUserId();
        String replyid=commentParams.getReplyId();
        String replyUserid=null;
        if (commentParams.getReplyUser()!=null)
        replyUserid=String.valueOf(commentParams.getReplyUser().getId());
        KGLog.d("删除评论 ："+commentParams.toString());
        if (TextUtils.isEmpty(commentParams.getCommentId())) {
            CommentListHelper.removeCommentByContent(commentEntity, adapter,commentParams.getContent());
        } else if (!TextUtils.isEmpty(commentParams.getCommentId()) && commentParams.getReplyUser() != null && TextUtils.isEmpty(commentParams.getReplyId())) {
            CommentListHelper.removeCommentOrReply(commentEntity, adapter, commentParams);
        } else {
            if(TextUtils.isEmpty(commentParams.getReplyId())){
                replyid="";
            }
            commentPresenter.sendShare(commentParams.getRootId(), commentParams.getRootKind(), commentParams.getCommentId(), replyid, commentParams.getContent(), commentParams.getSign());
        }

    }

    //评论操作弹窗
    private void reply(Comments info) {
        // Clearing the reply id and reply user makes a later delete from this dialog act on the
        // whole comment, and an unsent one is found by its own text.
        commentContext.setComment(info.getId(), info.getCommentUserId());
        // The content is stored too, because the no-id branch of deleteComment matches an unsent
        // comment by that text.
        commentContext.setReplyUser(null);
        commentContext.setContent(info.getContent());
        commentContext.setReplyId("");
        KGLog.d("CommentModule 评论。。。");
        info.setRootId(commentContext.getRootId(),commentContext.getRootOwnerUserId());
        info.setRootKind(commentContext.getRootKind());
        // The sheet opens in mode 3 with reply id "0". Delete shows only when the comment author
        // is the logged-in user; other users see report instead.
        replyDialog = new CommentActionDialog(getActivity(),info, info.getId(), 3, "0", false);
        replyDialog.show();
        if (TextUtils.equals(String.valueOf(UserApi.getUserId()), String.valueOf(info.getUser().getId()))) {
            replyDialog.setDeleteVisible(true);
            replyDialog.setReportVisible(false);
        } else {
            replyDialog.setDeleteVisible(false);
            replyDialog.setReportVisible(true);
            replyDialog.setCopyVisible(false);
        }
        replyDialog.setContent(info.getContent());
        replyDialog.setCopyVisible(true);
        replyDialog.setInsertPlayVisible(false);
        replyDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
            @Override
            public void onDelete() {
                deleteComment(commentContext);
            }

        });
    }


    /**
     * Runs on the main thread for comment taps and is ignored while inactive. A guest only gets
     * the login dialog. The branches below either open the send dialog with a target, open an
     * action sheet, or resend a failed item.
     */
    public void onEventMainThread(final CommentEvent2 event) {
        if(!isActive) return;
        KGLog.d("CommentModule 评论。。。");
        if (!MyApplication.getInstance().isLogin) {
            adapter.showLoginDialog(commentList);
            return;
        } else {
            // A repeat of the last handled event type within 500 ms is dropped; the marker is
            // cleared 500 ms after each event, dropped repeats included, so later events of that
            // type go through.
            // -135 is a reset value that none of the handled types 102–107 use.
            if (commentList != null) {
                commentList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastEventType = -135;
                    }
                }, 500);
            }
            if (lastEventType == event.getEventType()) {
                return;
            }
            lastEventType = event.getEventType();
            switch (event.getEventType()) {
                case 102:// 回复评论
                    // Replying to one's own comment is refused with a toast before any dialog is
                    // created.
                    if (TextUtils.equals(String.valueOf(UserApi.getUserId()), String.valueOf(event.getComments().getUser().getId()))) {
                        showToast("自己不能对自己回复");
                        return;
                    }
                    createInputDialog();
                    prepareReplyInput();
                    inputDialog.getSendHelper().setCurrentSendable(event.getComments());
                    inputDialog.getSendHelper().setinHintText(String.format("回复 @%s", event.getComments().getUser().getName()));
                    inputDialog.show();
                    break;

                case 103:// 回复评论的回复
                    if (TextUtils.equals(String.valueOf(UserApi.getUserId()), String.valueOf(event.getReplys().getUser().getId()))) {
                        showToast("自己不能对自己回复");
                        return;
                    }
                    createInputDialog();
                    prepareReplyInput();
                    // The reply is tagged with its parent comment's id and author before it
                    // becomes the sendable, because sendMessage and addReplyToComment find the
                    // parent by that comment id.
                    event.getReplys().setComments_id(event.getComments().getId(), String.valueOf(event.getComments().getUser().getId()));
                    inputDialog.getSendHelper().setCurrentSendable(event.getReplys());
                    inputDialog.getSendHelper().setinHintText(event.getReplys().getUser().getName());
                    inputDialog.show();
                    break;

                case 104:// 评论的操作弹窗
                    reply(event.getComments());
                    break;

                case 105:// 回复的操作弹窗
                    KGLog.d("CommentModule 评论2。。。");

                    // The action sheet gets a Comments whose root id is the parent comment's id
                    // and whose kind is the reply's. commentContext is set to this reply, so a
                    // delete from the sheet names its comment and reply ids.
                    Comments mc = new Comments();
                    mc.setRootId(event.getComments().getId(), event.getComments().getRootOwnerUserId());
                    mc.setRootKind(event.getReplys().getRootKind());
                    commentContext.setComment(event.getComments().getId(), event.getComments().getCommentUserId());
                    commentContext.setReplyUser(event.getReplys().getReplyUser());
                    commentContext.setReplyId(event.getReplys().getReplyId());
                    replyDialog = new CommentActionDialog(getActivity(), mc, event.getComments().getId(), 13, event.getReplys().getId(), false);
                    replyDialog.show();
                    if (TextUtils.equals(String.valueOf(UserApi.getUserId()), String.valueOf(event.getReplys().getUser().getId()))) {
                        replyDialog.setDeleteVisible(true);
                        replyDialog.setReportVisible(false);
                    } else {
                        replyDialog.setDeleteVisible(false);
                        replyDialog.setReportVisible(true);
                    }
                    replyDialog.setCopyVisible(true);
                    replyDialog.setInsertPlayVisible(false);
                    replyDialog.update(mc, event.getComments().getId(),13, event.getReplys().getId());
                    replyDialog.setContent(event.getReplys().getContent());
                    replyDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                        @Override
                        public void onDelete() {
                            deleteComment(commentContext);
                        }
                    });
                    break;

                case 106:// 重新发送未发送成功的回复
                    // Setting state 1 and redrawing before the request means the row shows its
                    // sending state while the retry is under way. Code 107 below does the same for
                    // comments.
                    event.getReplys().setState(1);
                    adapter.notifyDataSetChanged();
                    commentPresenter.sendReply(commentContext.getSign(), event.getReplys());
                    break;

                case 107:// 重新发送未发送成功的评论
                    event.getComments().setState(1);
                    adapter.notifyDataSetChanged();
                    commentPresenter.sendComment(commentContext.getSign(), event.getComments());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Only type 101 is handled. The current isPraise value picks removeFavorite or addFavorite, so
     * each tap turns the favorite the other way. Any other type does nothing.
     */
    public void onEventMainThread(final CommentTarget event) {
        if(!isActive) return;
        if (!MyApplication.getInstance().isLogin) {
            adapter.showLoginDialog(editLayout);
            return;
        }
        if (event.getType() == 101) {
            if (event.getComments().isPraise()) {
                KGLog.d("取消点赞。。。");
                commentPresenter.removeFavorite(commentContext.getRootId(), commentContext.getRootKind(), event.getComments().getId(), event.getComments().getCommentUserId(), UserApi.getLoginSign(MyApplication.getContext()));
            } else {
                KGLog.d("点赞。。。");
                commentPresenter.addFavorite(commentContext.getRootId(), commentContext.getRootKind(), event.getComments().getId(), event.getComments().getCommentUserId(), UserApi.getLoginSign(MyApplication.getContext()));
            }
        }
    }

    /**
     * Called by the back key and by SlideBackLayout. The title is hidden first, and cancel is
     * posted, so it runs after the current slide or key handling ends.
     */
    @Override
    public void onOpen() {
        if (songNameText.getVisibility() == View.VISIBLE) {
            songNameText.setVisibility(View.GONE);
        }
        slideBackLayout.post(new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        });
    }

    @Override
    public void onSlide(float percent) {

    }

    /**
     * Hides the drama title before the window closes, so it is not visible during the exit
     * animation. Every close path here goes through this method.
     */
    @Override
    public void cancel() {
        if (songNameText.getVisibility() == View.VISIBLE) {
            songNameText.setVisibility(View.GONE);
        }
        super.cancel();
    }

    @Override
    public void onClose() {

    }

    /**
     * Receives both this dialog's own posts and posts from other subscribers, and unlike the
     * action handlers it has no isActive check. Local list changes come first; the song's comment
     * count is then changed only when the event's root id and kind match this song.
     */
    public void onEventMainThread(final ReplyEvent2 replyEvent) {
        switch (replyEvent.type) {
            case 1:
            case 2:
                if (!TextUtils.isEmpty(replyEvent.text)) {
                    CommentListHelper.togglePraise(null, commentEntity, adapter, replyEvent.text);
                }
              break;
            case 3:
                // Removal uses commentContext, which reply() or the 105 branch set when the action
                // sheet was opened, and not the ids carried by the event.
                if (replyEvent.replyInfo != null) {
                    removeReply(commentEntity, adapter, commentContext);
                }
                break;
            case 4:
                if (replyEvent.reply != null) {
                    // The reply serves as both sendable and reply, so its own comment id picks the
                    // parent. isFromEvent true skips a reply that is already there.
                    addReplyToComment(replyEvent.reply, replyEvent.reply, true);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
        if (song!=null && replyEvent.replyInfo!=null){
            if ((String.valueOf(song.getId())).equals(replyEvent.replyInfo.getRootId())&&(String.valueOf(song.getType())).equals(replyEvent.replyInfo.getRootKind())){
                // The count moves by one for each type 5 or type 6 event. For example, 3 comments
                // and a type 6 gives "共2条评论", and 1 comment and a type 6 gives 0 and an empty
                // text.
                if (replyEvent.type == 5){
                    long comm= song.getComments();
                    song.setComments(comm + 1);
                    if (comm+1 > 0) {
                        commentCountText.setText(String.format("共%s条评论", comm + 1));
                    } else {
                        commentCountText.setText("");
                    }
                } else if (replyEvent.type == 6){
                    long comm=song.getComments();
                    song.setComments(comm - 1);
                    if (comm-1 > 0) {
                        commentCountText.setText(String.format("共%s条评论", comm - 1));
                    } else {
                        commentCountText.setText("");
                    }
                }
            }
        }
    }
    /**
     * Created on demand by createInputDialog and set to null in release. The keyboard listener
     * checks it for null before dismissing it.
     */
    private CommentSendDialog inputDialog;
}
