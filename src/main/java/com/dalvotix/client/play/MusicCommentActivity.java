/*
 * Shows one song's comments and lets the user post, reply, delete, like and retry loading, with
 * buttons to support, collect, share or download the song. The intent supplies the song and an
 * optional comment to highlight. beginAction starts loading and SongCommentRequest answers through
 * onLogicCallback, dispatched by numeric code. All list state sits in one CommentEntity (hot
 * comments plus paged comments) and in currentComment, which the adapter draws from. Every local
 * add, remove or like edits those three places and then notifies the adapter; changes to the
 * highlighted comment are also posted on EventBus as CurrentCommentEvent.
 */
package com.dalvotix.client.play;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.minidesk.KeyValuePair;
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.NetWorkUtil;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.activity.ActivityStatistics;
import com.dalvotix.client.api.CommentLoader;
import com.dalvotix.client.channal.ChannalStats;
import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.musicbox.event.CommentTarget;
import com.dalvotix.client.musicbox.input.CommentInputBar;
import com.dalvotix.client.myhome.TrsasureActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.entity.CurrentCommentEvent;
import com.dalvotix.client.newplay.util.SongPurchaseChecker;
import com.dalvotix.client.play.adapter.MusicCommentAdapter;
import com.dalvotix.client.play.comment.SongCommentRequest;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.rank.MusicRankActivity2;
import com.dalvotix.client.reply.BaseCommentActivity;
import com.dalvotix.client.reply.ReplyEvent2;
import com.dalvotix.client.ringtone.DownloadHelper;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.BottomSpaceDecoration;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.ufl.UflRecorder;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

public class MusicCommentActivity extends BaseCommentActivity implements CommentInputBar.CommentMsgListener
        , MusicCommentAdapter.OnActionClickListener {
    /**
     * Holds both the list and the load-more footer; the footer state (LOADING, NORMAL, NO_MORE,
     * LOAD_FAIL) is set after each response.
     */
    private PullRefreshLoadRecyclerViewFor5sing refreshRecyclerView;
    /**
     * Reads the same commentEntity instance handed to it in initViews, so in-place edits show up
     * after notifyDataSetChanged.
     */
    private MusicCommentAdapter commentAdapter;
    private CommentInputBar commentPresenter;
    private View commentsView;
    /**
     * Only tells the first page apart from later ones: 1 until the first page arrives, then it
     * grows by one per page. Requests page by the last comment id (getmaxId), not by this number.
     */
    private int pageIndex = 1;
    /**
     * The model shown by the adapter: hot comments and a growing list of regular comments.
     */
    private CommentEntity commentEntity;
    /**
     * Replaced by the detailed song when code 8195 arrives; that copy has fromName set to TAG,
     * which switches onLoadMore to paging comments.
     */
    private Song song;
    private ShareDialog shareDialog;
    private DownloadHelper downloadHelper;
    private LogoutDialog supportDialog;
    private LoadingDialog loadingDialog;
    /**
     * Set only by code 8226 and passed to SongPurchaseChecker.handleResult before each support
     * action; null until then.
     */
    private LogicResult pendingResult;
    /**
     * The highlighted comment, shown apart from the lists; it counts toward isCommentListEmpty.
     */
    private Comments currentComment;
    /**
     * Id of the comment named by the intent; addReply compares against it to decide whether to
     * post a CurrentCommentEvent.
     */
    private String commentId;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected SongCommentRequest loginOneKey() {
        return new SongCommentRequest(TAG, this);
    }

    @Override
    protected void readIntentData(final Intent intent) {
        // The "song" extra is required; without it the screen shows a toast and closes before
        // anything else is set up.
        Serializable serializableExtra = intent.getSerializableExtra("song");
        if (serializableExtra == null) {
            showToast("无法获取歌曲id");
            finish();
            return;
        }
        song = (Song) serializableExtra;

        // A whole Comments extra wins over a bare "commentId" extra. Both may be absent, leaving
        // commentId null, and requestComment then does nothing.
        currentComment = (Comments) intent.getSerializableExtra("currentComment");
        if (currentComment != null) {
            commentId = currentComment.getId();
        } else {
            commentId = intent.getStringExtra("commentId");
        }

    }

    @Override
    protected void initClass() {
        commentEntity = new CommentEntity();
    }

    @Override
    protected void findViews() {
        refreshRecyclerView = (PullRefreshLoadRecyclerViewFor5sing) findViewById(R.id.ptr_recycle_parent);
        commentsView = findViewById(R.id.comments_view);
        findLayerViews();
        // The input bar is built over commentsView and starts in comment mode; sendSoftInputStatus
        // later switches it as the keyboard opens and closes.
        commentPresenter = new CommentInputBar(this, commentsView);
        commentPresenter.enterCommentMode();
        commentPresenter.setPosition(3);
        // Without a song readIntentData has already closed the screen, so nothing below is set up.
        if (song == null) {
            return;
        }
        // The author id handed to the comment target is a fixed -1 here.
        int mAuthorId = -1;
        CommentRequest targetRequest = new CommentRequest(String.valueOf(song.getId()), song.getType(), mAuthorId);
        // The sign is attached only when already logged in; OnLoginSuccess fills it in after a
        // later login.
        if (MyApplication.getInstance().isLogin) {
            targetRequest.setSign(UserApi.getLoginSign(this));
        }
        commentPresenter.setTarget(targetRequest);
        commentPresenter.setCommentListener(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("评论");
        commentAdapter = new MusicCommentAdapter(this, this);
        commentAdapter.setCommentEntity(commentEntity);
        refreshRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        refreshRecyclerView.getRecyclerView().setAdapter(commentAdapter);
        // The footer starts in LOADING because beginAction fires the first load itself, without
        // any scroll.
        refreshRecyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOADING);
        refreshRecyclerView.setNoMoreHideWhenNoMoreData(true);
        // No refresh header is set, matching the empty onRefresh below: only load-more is used.
        refreshRecyclerView.setRefreshView(null);
        refreshRecyclerView.getRecyclerView().addItemDecoration(new BottomSpaceDecoration(DisplayUtil.dip2px(this, 20)));
    }

    @Override
    protected int getTouchBoundary() {
        // Returns the on-screen top of the comments view plus 32 dp. For example, a view top at
        // 1500 px with 32 dp giving 96 px yields 1596.
        int[] leftTop = new int[2];
        commentsView.getLocationOnScreen(leftTop);
        int left = leftTop[0];
        return leftTop[1] + DisplayUtil.dip2px(this, 32);
    }

    @Override
    protected void addListeners() {

        // Scrolling to the end calls this activity's onLoadMore, which fetches either the song
        // detail or the next comment page.
        refreshRecyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing pullToRefreshView, LoadMoreView loadMoreView) {
                MusicCommentActivity.this.onLoadMore();
            }

            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing pullToRefreshView, RefreshView refreshView) {

            }
        });
        commentAdapter.setListener(this);
    }

    @Override
    protected void beginAction() {
        // A null song means the screen is closing, so no request is started.
        if (song == null) {
            return;
        }
        // Loads the first data (song detail, or comments directly), and separately loads the
        // highlighted comment so it can be shown above the list.
        onLoadMore();
        requestComment(true, commentId, song);
    }


    @Override
    protected void OnLoginSuccess() {
        super.OnLoginSuccess();
        // After a login, the sign on the existing comment target is refreshed so later posts carry
        // the new login.
        if (commentPresenter != null && MyApplication.getInstance().isLogin) {
            if (commentPresenter.getTarget() != null) {
                commentPresenter.getTarget().setSign(UserApi.getLoginSign(this));
            }
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int code) {
        // Codes come from the results of SongCommentRequest and related calls. Each case updates
        // the model or the footer, and then the adapter.
        switch (code) {
            case 5:
                // Codes 5 and 8 both carry the id of a comment whose like state should flip
                // locally once the server has answered.
                togglePraise(String.valueOf(result.getReturnObject()));
                break;
            case 8:
                togglePraise(String.valueOf(result.getReturnObject()));
                break;
            case 6:
            case 7:
            case 13:
            case 15:
            case 17:
                showToast(result.getMessage());
                break;
            case 10:
                // A posted comment came back as a Comments object; it is reloaded with refresh
                // false so rows by the same user get its user data.
                if (result.isSuccess() && result.getReturnObject() != null && result.getReturnObject() instanceof Comments) {
                    requestComment(false, ((Comments) result.getReturnObject()).getId(), song);
                }
                // fall through: show the result and reset the input bar
            case 9:
            case 11:
            case 12:
                showToast(result.getMessage());
                commentAdapter.notifyDataSetChanged();
                commentPresenter.resetInput();
                commentPresenter.enterCommentMode();
                break;
            case 18:
                // The return object is the CommentRequest whose reply was deleted; it is removed
                // locally and the highlighted comment is broadcast.
                removeReplyAndPost((CommentRequest) result.getReturnObject());
                break;
            case 116:
                removeCommentById((String) result.getReturnObject());
                break;
            case 8195: {
                // Song detail arrived. Setting fromName to TAG makes later onLoadMore calls page
                // comments instead of fetching the detail again.
                Song detail = (Song) result.getReturnObject();
                detail.setPlayPage(buildPrePath());
                detail.setFromName(TAG);
                this.song = detail;
                commentAdapter.setSong(detail);
                if (commentPresenter != null && commentPresenter.getTarget() != null) {
                    // Replies on this screen are addressed by default to the song owner's user id.
                    commentPresenter.getTarget().setReplyId(String.valueOf(song.getUser().getId()));
                }
                // The count goes into the title only when positive; otherwise the title keeps its
                // plain text.
                if (detail.getComments() > 0) {
                    titleView.setText("评论(" + ToolUtils.getFormatNumber(detail.getComments()) + ")");
                }
                // Requests the first comment page now that the detailed song is known.
                goPasswordLogin();
                break;
            }
            case 8196:
                // Detail failure: error state 5 with no hint text.
                commentAdapter.setErrorState(true, 5);
                commentAdapter.setEmptyHint("");
                break;
            case 8197: {
                // Chooses the error state from arg1: 32501 gives 1, 32502 keeps 2, and any other
                // value shows the server message as toast and hint with state 4. For example, arg1
                // 32502 shows state 2 with no toast.
                int arg1 = result.getArg1();
                int errorState = 2;
                if (arg1 == 32501) {
                    errorState = 1;
                } else if (arg1 != 32502) {
                    showToast(result.getMessage());
                    commentAdapter.setEmptyHint(result.getMessage());
                    errorState = 4;
                }
                commentAdapter.setLoading(false);
                commentAdapter.setErrorState(true, errorState);
                commentAdapter.notifyDataSetChanged();
                if (refreshRecyclerView.getLoadMoreView() != null) {
                    refreshRecyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
                }
                break;
            }
            case 8212:
                // Passes the two counts in arg1 and arg2 straight to the adapter.
                commentAdapter.setCounts(result.getArg1(), result.getArg2());
                break;
            case 8213: {
                // Support succeeded: a dialog offers to open the rank screen, the loading dialog
                // from the support click is closed, and stats are fetched again so the new value
                // shows.
                LogoutDialog successDialog = new LogoutDialog(this);
                successDialog.setTitle("每周支持值最高的歌曲\n可获得曝光奖励");
                successDialog.setMessage("支持成功");
                successDialog.setExitText("查看支持榜");
                successDialog.setCancelText("关闭");
                successDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        if (MusicCommentActivity.this.song != null) {
                            Intent intent = new Intent(MusicCommentActivity.this, MusicRankActivity2.class);
                            intent.putExtra("bigPhotoUrl",
                                    "https://static.example/app/images/all/rank/60750/hot_new_big.png");
                            MusicCommentActivity.this.startActivity(intent);
                            MusicCommentActivity.this.overridePendingTransition(0, 0);
                        }
                    }
                });
                successDialog.show();
                result.getArg1();
                result.getArg2();
                TextUtils.isEmpty(result.getMessage());
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                //更新数据
                ((SongCommentRequest) logic).requestSongStats(song);
                break;
            }
            case 8214: {
                // When the checker rejects the result, nothing else in this case runs.
                if (!SongPurchaseChecker.handleResult(result)) {
                    return;
                }
                String message = result.getMessage();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                // One specific server message opens the dialog for exchanging currency; any other
                // non-empty message is only a toast.
                if (message.equals("您的豆豆不足")) {
                    createNotEnoughDoudouDialog(this).show();
                } else if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
                break;
            }
            case 8215: {
                // A comment page arrived. Page 1 replaces both hot and regular lists; later pages
                // only append regular comments. For example, with pageIndex 1 the lists are
                // replaced and pageIndex becomes 2, and the next page appends.
                CommentEntity entity = (CommentEntity) result.getReturnObject();
                if (pageIndex == 1) {

                    commentEntity.setHotComments(entity.getHotComments());
                    commentEntity.setCommentses(entity.getCommentses());
                } else {
                    commentEntity.getCommentses().addAll(entity.getCommentses());
                }
                ++pageIndex;

                commentAdapter.setLoading(false);
                // Three outcomes: nothing anywhere gives empty state 3 and footer NO_MORE; items
                // in this page keep the footer NORMAL for more loads; an empty page after earlier
                // ones means the end, so NO_MORE.
                boolean comentsIsEmpty = isCommentListEmpty();
                if (comentsIsEmpty) {
                    commentAdapter.setErrorState(true, 3);
                    if (refreshRecyclerView.getLoadMoreView() != null) {
                        refreshRecyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
                    }
                } else if (entity.getCommentsSize() > 0) {
                    commentAdapter.setErrorState(false, 0);
                    if (refreshRecyclerView.getLoadMoreView() != null) {
                        refreshRecyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NORMAL);
                    }
                } else {
                    if (refreshRecyclerView.getLoadMoreView() != null) {
                        refreshRecyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
                    }
                }
                commentAdapter.setEmptyHint("");
                commentAdapter.notifyDataSetChanged();
                break;
            }
            case 8217: {
                // Page load failed. With nothing shown the error view replaces the list (state 1
                // for arg1 32501, else 2); with comments already shown only a toast appears.
                // LOAD_FAIL on the footer lets the user retry.
                commentAdapter.setLoading(false);
                int errorState = 2;
                if (result.getArg1() == 32501) {
                    errorState = 1;
                }
                if (isCommentListEmpty()) {
                    commentAdapter.setErrorState(true, errorState);
                } else {
                    showToast(result.getMessage());
                    commentAdapter.setErrorState(false, 0);
                }
                commentAdapter.setEmptyHint("");
                commentAdapter.notifyDataSetChanged();
                if (refreshRecyclerView.getLoadMoreView() != null) {
                    refreshRecyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
                }
                break;
            }
            case 8226:
                // Kept for onSupperClick, which checks it before allowing a support action.
                pendingResult = result;
                commentAdapter.setLoading(false);
                commentAdapter.setErrorState(false, 0);
                commentAdapter.notifyDataSetChanged();
                if (refreshRecyclerView.getLoadMoreView() != null) {
                    refreshRecyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
                }
                break;
            case 8227: {
                commentAdapter.setLoading(false);
                // With nothing shown, the message becomes the empty-view hint (state 4); otherwise
                // it is only a toast and the list stays.
                boolean commentsIsEmpty = isCommentListEmpty();
                if (commentsIsEmpty) {
                    commentAdapter.setErrorState(true, 4);
                    commentAdapter.setEmptyHint(result.getMessage());
                } else {
                    showToast(result.getMessage());
                    commentAdapter.setErrorState(false, 0);
                    commentAdapter.setEmptyHint("");
                }
                commentAdapter.notifyDataSetChanged();
                if (refreshRecyclerView.getLoadMoreView() != null) {
                    refreshRecyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void sendSoftInputStatus(boolean isShow) {
        super.sendSoftInputStatus(isShow);
        // Hiding the keyboard discards the draft and returns the bar to comment mode; showing it
        // leaves that mode.
        if (!isShow) {
            commentPresenter.clearInput();
            commentPresenter.enterCommentMode();
        } else {
            commentPresenter.exitCommentMode();
        }
    }

    public void onLoadMore() {
        // fromName equals TAG only once song detail has been stored (or the incoming song already
        // had it); until then this fetches the detail and stats, whose result then loads the first
        // page.
        if (song.getFromName() != null && song.getFromName().equals(TAG)) {
            goPasswordLogin();
        } else {
            ((SongCommentRequest) logic).sendSong(song);
            //更新数据
            ((SongCommentRequest) logic).requestSongStats(song);
        }
    }

    private void goPasswordLogin() {
        // Always asks for 20 comments after the last loaded id; the sign is sent only when logged
        // in, otherwise an empty string.
        if (MyApplication.getInstance().isLogin) {
            ((SongCommentRequest) logic).requestComments(getmaxId(), 20, String.valueOf(song.getId()), song.getType(), UserApi.getLoginSign(this));
        } else {
            ((SongCommentRequest) logic).requestComments(getmaxId(), 20, String.valueOf(song.getId()), song.getType(), "");
        }
    }

    private void requestComment(final boolean refresh, String commentId, Song song) {
        // No id to load, so nothing is highlighted and no request is made.
        if (TextUtils.isEmpty(commentId)) {
            return;
        }
        // The song type is mapped to the loader's kind: "yc" becomes "1", "fc" becomes "2", and
        // any other type becomes "3".
        CommentLoader.getInstance().loadComment(commentId, String.valueOf(song.getId()), song.getType().equals("yc") ? "1" : song.getType().equals("fc") ? "2" : "3", TAG, new CommentLoader.CommentCallback() {
            @Override
            public void onSuccess(Comments comments) {
                if (comments != null) {
                    // refresh true sets the highlighted comment. refresh false copies the returned
                    // user onto every regular comment by that same user whose user is set and
                    // whose state is not 3.
                    if (refresh) {
                        currentComment = comments;
                        commentAdapter.setCurrentComments(currentComment);
                    } else {
                        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
                            if (commentEntity.getCommentses().get(i).getUser() != null && commentEntity.getCommentses().get(i).getState() != 3) {
                                if (comments.getUser() != null && commentEntity.getCommentses().get(i).getUser().getId() == comments.getUser().getId()) {
                                    commentEntity.getCommentses().get(i).setUser(comments.getUser());
                                }
                            }
                        }
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    public String getmaxId() {
        // Id of the last regular comment, or "0" when the list is missing or empty. For example,
        // with ids a1, a2, a3 loaded the next page starts after "a3".
        return commentEntity != null && commentEntity.getCommentses() != null && commentEntity.getCommentses().size() > 0 ? commentEntity.getCommentses().get(commentEntity.getCommentses().size() - 1).getId() : "0";
    }

    /**
     * Builds a modal dialog from the logout layout: it cannot be dismissed by touch outside or
     * back. Confirm opens TrsasureActivity tagged with its source page and records the event;
     * cancel only closes.
     */
    private ViewDialog createNotEnoughDoudouDialog(final Activity activity) {
        View tipC = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
        TextView tv_logoutdialog_title = (TextView) tipC.findViewById(R.id.tv_logoutdialog_title);
        TextView bt_logout_dailog_exit = (TextView) tipC.findViewById(R.id.bt_logout_dailog_exit);
        TextView bt_logout_dailog_cancle = (TextView) tipC.findViewById(R.id.bt_logout_dailog_cancle);
        final ViewDialog dialog = ViewDialog.create(activity, tipC);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        tv_logoutdialog_title.setText("您的豆豆数额不足，可以兑换豆豆继续支持这首歌哦");
        bt_logout_dailog_exit.setText("确定");
        bt_logout_dailog_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TrsasureActivity.class);
                intent.putExtra("isFromPage", "music_detail_doudou_not_enough");
                activity.startActivity(intent);
                //豆豆兑换统计
                SongDetailStatistics.trackRecharge();
                dialog.dismiss();
            }
        });
        bt_logout_dailog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onSupperClick(Song song) {
        // Gates run in this order: the stored purchase result, a purchase check for this song,
        // stats, login, then network. Any failed gate stops the support.
        if (!SongPurchaseChecker.handleResult(pendingResult)) {
            return;
        }
        if (!SongPurchaseChecker.checkPurchase(song, 2)) {
            return;
        }
        CommentStatistics.trackSupport();
        UflRecorder.addRecord(this,song,"support");
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        if (!ToolUtils.checkNetwork(this)) {
            ToolUtils.showToast(this, getResources().getString(R.string.err_no_net));
            return;
        }

        //如果是今日第一次支持歌曲
        if (UserApi.isFirstSupportSong()) {
            SpannableStringBuilder supportDialogMsg = new SpannableStringBuilder("消耗100豆豆将为歌曲支持一次\n每周支持最高的歌曲可获得曝光奖励");
            // Colours characters 2 through 6 of the message; the end index 7 is exclusive.
            supportDialogMsg.setSpan(new ForegroundColorSpan(
                            SkinManager.getInstance().getInteger(R.color.b_color_c8)),
                    2, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            supportDialog = new LogoutDialog(this).setMessageColor(getResources().getColor(R.color.b_color_t1)).setCheckBoxVisible(true).setCheckBoxText("  下次不再提示").setMessage("支持推歌").setLinkText(supportDialogMsg)
                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            if (!NetWorkUtil.isNetworkAvailable(MusicCommentActivity.this)) {
                                return;
                            }
                            if (MusicCommentActivity.this.song != null) {
                                // The loading dialog stays up until a support result (code 8213 or
                                // 8214) cancels it.
                                loadingDialog = new LoadingDialog(MusicCommentActivity.this);
                                loadingDialog.show();
                                ((SongCommentRequest) logic).requestSongSupport(
                                        MusicCommentActivity.this.song, UserApi.getLoginSign(MusicCommentActivity.this));
                                // Ticking the checkbox clears the flag, so later clicks go
                                // straight to the request.
                                if (supportDialog.isChecked()) {
                                    UserApi.setFirstSupportSong(false);
                                }
                            }
                        }
                    });
            supportDialog.show();
        } else {
            if (this.song != null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.show();
                ((SongCommentRequest) logic).requestSongSupport(this.song, UserApi.getLoginSign(this));
            }
        }
    }

    @Override
    public void onCollectionClick(Song song) {
        CommentStatistics.trackCollect();
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }

        // A true result from addSongFromMedia leads to removal and a false one to adding; each
        // path toasts success or failure and, on success, posts the song key on EventBus.
        if (SongCollectionManager.getInstance().addSongFromMedia(this.song, this)) {
            boolean ret = SongCollectionManager.getInstance().removeSong(this.song, this);
            // Statistic value 2 marks a removal and 1 an addition.
            SongDetailStatistics.trackCollectWithCount(2);
            showToast(ret ? "取消收藏成功" : "取消收藏失败");
            if (ret) {
                EventBus.getDefault().post(new KeyValuePair(this.song.getKey(), TAG));
            }
        } else {
            ChannalStats.trackCollect();
            boolean ret = SongCollectionManager.getInstance().addSong(this.song, this);
            SongDetailStatistics.trackCollectWithCount(1);
            showToast(ret ? "收藏成功" : "收藏失败");
            if (ret) {
                EventBus.getDefault().post(new KeyValuePair(this.song.getKey(), TAG));
            }
        }
        // The adapter receives the clicked song, while the player gets this.song.
        commentAdapter.setSong(song);
        PlayerController.setCurrentSong(this.song);
    }

    @Override
    public void onShareClick(final Song song) {
        CommentStatistics.trackShare();
        if (!ToolUtils.checkNetwork(this)) {
            showToast(getResources().getString(R.string.err_no_net));
            return;
        }
        // The dialog and its listener are built on the first click only, so they keep the song
        // passed then. A completed share fetches stats for that song.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this, song, -1);
            shareDialog.setShareListener(new ShareListener() {
                @Override
                public void onStart(int platform) {
                }

                @Override
                public void onComplete(int platform, ShareCompleteInfo arg2) {
                    ((SongCommentRequest) logic).requestSongStats(song);
                }

                @Override
                public void onCancel(int platform, ShareCancel arg1) {
                }

                @Override
                public void onError(int platform, ShareError arg2) {
                }
            });
        }
        shareDialog.show();
    }

    @Override
    public void onDownloadClick(Song song) {
        CommentStatistics.trackDownload();
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        if (this.song == null) {
            return;
        }
        // One helper is reused; later clicks only swap its song before starting the download.
        if (downloadHelper == null) {
            downloadHelper = new DownloadHelper(this, song);
            downloadHelper.setCallback(new DownloadHelper.DownloadCallback() {
                @Override
                public void onDownloadStart() {

                }
            });
        } else {
            downloadHelper.setSong(song);
        }
        downloadHelper.startDownload();
    }

    @Override
    public void onRequestClick() {
        // Retry from the error view: the adapter goes back to its loading look first.
        commentAdapter.setLoading(true);
        commentAdapter.setErrorState(false, 0);
        commentAdapter.setEmptyHint("");
        commentAdapter.notifyDataSetChanged();
        // Loads again only if the footer is already loading more; otherwise it just sets the
        // footer to LOADING.
        if (refreshRecyclerView.isLoadingMore()) {
            onLoadMore();
        } else {
            refreshRecyclerView.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOADING);
        }
    }

    @Override
    public void sendCommentMsg(CommentRequest request) {
        request.getCommentId();
        request.getCommentUserId();
        request.getReplyId();
        if (request.getReplyUser() != null) {
            request.getReplyUser().getId();
        }
        // No reply user means a top-level comment; otherwise the message is a reply to an existing
        // comment.
        if (request.getReplyUser() == null) {
            try {
                UflRecorder.addRecord(getContext(),song,"comment");
            }catch (Exception e){
                e.printStackTrace();
            }

            ActivityStatistics.reportCommentClick("歌曲评论", "评论");
            SongDetailStatistics.trackComment();
            UmengEventReporter.reportMusicComment();
            // A placeholder comment with empty id, state 1 and zero likes goes on top of the list
            // before the send, so the user sees it at once.
            Comments comment = new Comments();
            comment.setRootId(request.getRootId(), request.getRootOwnerUserId());
            comment.setRootKind(request.getRootKind());
            comment.setPraiseCount(0);
            comment.setIsPraise(false);
            comment.setState(1);
            comment.setContent(request.getContent());
            comment.setId("");
            comment.setCreateTime("刚刚");
            comment.setReplys(new ArrayList<Replys>());
            addComment(comment);
            ((SongCommentRequest) logic).sendComment(request.getSign(), comment);
        } else {
            ActivityStatistics.reportCommentClick("歌曲评论", "回复");
            KGLog.d("二级评论。。。。" + request.getReplyUser().getId());
            //二级评论
            Replys replys = new Replys();
            replys.setState(1);
            replys.setId("");
            replys.setComments_id(request.getCommentId(), request.getCommentUserId());
            replys.setContent(request.getContent());
            replys.setCreateTime("刚刚");
            replys.setReplyUser(request.getReplyUser());

            replys.setRootId(request.getRootId(), request.getRootOwnerUserId());
            replys.setRootKind(request.getRootKind());
            addReply(replys);
            ((SongCommentRequest) logic).sendReply(request.getSign(), replys);
        }
    }

    @Override
    public void delCommentMsg(CommentRequest request) {
        request.getCommentId();
        request.getCommentUserId();
        request.getReplyId();
        if (request.getReplyUser() != null) {
            request.getReplyUser().getId();
        }
        KGLog.d("删除评论 ：" + request.toString());
        // Empty comment id means the comment never got a server id, so it is removed locally by
        // matching its text.
        if (TextUtils.isEmpty(request.getCommentId())) {
            removeCommentByContent(request.getContent());
        } else if (!(TextUtils.isEmpty(request.getCommentId())) && "-1".equals(request.getReplyId())) {
            //删除二级评论
            removeReply(request);
        } else if (TextUtils.isEmpty(request.getReplyId())) {
            ((SongCommentRequest) logic).sendShare(request.getRootId(), request.getRootKind(), request.getCommentId(), "", request.getContent(), request.getSign());
        } else {
            ((SongCommentRequest) logic).sendShare(request.getRootId(), request.getRootKind(), request.getCommentId(), request.getReplyId(), request.getContent(), request.getSign());
        }
    }

    @Override
    public void resendCommentMsg(Replys reply) {
        // State goes back to 1 before the resend, and the current login sign is used rather than
        // the one stored earlier.
        reply.setState(1);
        commentAdapter.notifyDataSetChanged();
        ((SongCommentRequest) logic).sendReply(UserApi.getLoginSign(this), reply);
    }

    @Override
    public void resendCommentMsg(Comments comment) {
        comment.setState(1);
        commentAdapter.notifyDataSetChanged();
        ((SongCommentRequest) logic).sendComment(UserApi.getLoginSign(this), comment);
    }

    public void onEventMainThread(CommentTarget commentTarget) {
        // Events from other screens are ignored while this one is not resumed.
        if (!ismResumed()) {
            KGLog.d(TAG, "不是当前列表操作..");
            return;
        }
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        // Only type 101 is handled. It removes or adds the like depending on the current flag, and
        // the reply (code 5 or 8) then flips it locally.
        if (commentTarget.getType() == 101) {
            if (commentTarget.getComments().isPraise()) {
                KGLog.d("取消点赞。。。");
                ((SongCommentRequest) logic).removeFavorite(String.valueOf(song.getId()), song.getType(), commentTarget.getComments().getId(), commentTarget.getComments().getCommentUserId(), UserApi.getLoginSign(MyApplication.getContext()));
            } else {
                KGLog.d("点赞。。。");
                ((SongCommentRequest) logic).addFavorite(String.valueOf(song.getId()), song.getType(), commentTarget.getComments().getId(), commentTarget.getComments().getCommentUserId(), UserApi.getLoginSign(MyApplication.getContext()));
            }
        }
    }

    public void onEventMainThread(ReplyEvent2 replyEvent) {
        switch (replyEvent.type) {
            // Types 1 and 2 carry a comment id in text and both flip its like; 3 removes a reply;
            // 4 adds one.
            case 1:
            case 2:
                if (!TextUtils.isEmpty(replyEvent.text)) {
                    togglePraise(replyEvent.text);
                }
                break;
            case 3:
                if (replyEvent.replyInfo != null) {
                    removeReply(replyEvent.replyInfo);
                }
                break;
            case 4:
                if (replyEvent.reply != null) {
                    addReply(replyEvent.reply);
                }
                break;
        }
    }


    private void removeCommentByContent(String content) {
        //本地
        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getContent().equals(content)) {
                commentEntity.getHotComments().remove(i);
                break;
            }
        }
        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getContent().equals(content)) {
                commentEntity.getCommentses().remove(i);
                break;
            }
        }
        if (currentComment != null && currentComment.getContent().equals(content)) {
            currentComment = null;
            commentAdapter.setCurrentComments((Comments) null);
        }

        // Error state 0 is set when hot, regular and highlighted comments are all gone.
        if (isCommentListEmpty()) {
            commentAdapter.setErrorState(true, 0);
        }

        commentAdapter.notifyDataSetChanged();
    }

    private boolean isCommentListEmpty() {
        // Empty only when both lists have no items and no comment is highlighted.
        return commentEntity.getCommentsSize() <= 0 && commentEntity.getHotCommentsSize() <= 0 && currentComment == null;
    }

    private void removeReply(CommentRequest request) {
        String commentId = request.getCommentId();
        String replyId = request.getReplyId();
        // In each comment with the given id, the first reply with the given reply id is removed.
        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getId().equals(commentId)) {
                for (int j = 0; j < commentEntity.getHotComments().get(i).getReplys().size(); j++) {
                    if (commentEntity.getHotComments().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                        commentEntity.getHotComments().get(i).getReplys().remove(j);
                        break;
                    }
                }
            }
        }

        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getId().equals(commentId)) {
                for (int j = 0; j < commentEntity.getCommentses().get(i).getReplys().size(); j++) {
                    if (commentEntity.getCommentses().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                        commentEntity.getCommentses().get(i).getReplys().remove(j);
                        break;
                    }
                }
            }
        }
        if (currentComment != null) {
            // Replies of the highlighted comment are matched by reply id only, without checking
            // its comment id.
            for (int j = 0; j < currentComment.getReplys().size(); j++) {
                if (currentComment.getReplys().get(j).getReplyId().equals(replyId)) {
                    currentComment.getReplys().remove(j);
                    break;
                }
            }
        }
        commentAdapter.notifyDataSetChanged();
    }

    private void removeCommentById(String commentId) {
        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getId().equals(commentId)) {
                commentEntity.getHotComments().remove(i);
                break;
            }
        }
        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getId().equals(commentId)) {
                commentEntity.getCommentses().remove(i);
                break;
            }
        }
        // The event is posted while currentComment still points to the comment, and only then is
        // it cleared.
        if (currentComment != null) {
            if (currentComment.getId().equals(commentId)) {
                EventBus.getDefault().post(new CurrentCommentEvent(1, currentComment));
            }
            if (currentComment.getId().equals(commentId)) {
                currentComment = null;
                commentAdapter.setCurrentComments((Comments) null);
            }
        }


        commentAdapter.notifyDataSetChanged();
    }

    private void removeReplyAndPost(CommentRequest request) {
        String commentId = request.getCommentId();
        String replyId = request.getReplyId();

        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getId().equals(commentId)) {
                for (int j = 0; j < commentEntity.getHotComments().get(i).getReplys().size(); j++) {
                    if (commentEntity.getHotComments().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                        commentEntity.getHotComments().get(i).getReplys().remove(j);
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getId().equals(commentId)) {
                for (int j = 0; j < commentEntity.getCommentses().get(i).getReplys().size(); j++) {
                    if (commentEntity.getCommentses().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                        commentEntity.getCommentses().get(i).getReplys().remove(j);
                        break;
                    }
                }
            }
        }
        // Unlike removeReply, the highlighted comment is touched only when its id matches, and the
        // result is posted as event type 2.
        if (currentComment != null) {
            if (currentComment.getId().equals(commentId)) {
                for (int j = 0; j < currentComment.getReplys().size(); j++) {
                    if (currentComment.getReplys().get(j).getReplyId().equals(replyId)) {
                        currentComment.getReplys().remove(j);
                        break;
                    }
                }
            }
            if (currentComment.getId().equals(commentId)) {
                EventBus.getDefault().post(new CurrentCommentEvent(2, currentComment));
            }
        }


        commentAdapter.notifyDataSetChanged();
    }

    private void addReply(Replys replys) {
        KGLog.d("更新二级评论");
        // The user saved on file becomes the reply's author; when none is found nothing is added.
        UserSign userSign = ToolUtils.loadObjectFromFile(getApplicationContext(), "");
        if (userSign == null) {
            return;
        }
        replys.setUser(userSign.getUser());
        if (currentComment != null) {
            if (currentComment.getId().equals(replys.getCommentId())) {
                currentComment.getReplys().add(replys);
                // The event is posted only when the replied comment is the one named by the
                // intent.
                if (currentComment.getId().equals(commentId)) {
                    EventBus.getDefault().post(new CurrentCommentEvent(2, currentComment));
                }
            }
        }
        // The reply is appended to the first matching hot comment and to the first matching
        // regular comment.
        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getId().equals(replys.getCommentId())) {
                commentEntity.getHotComments().get(i).getReplys().add(replys);
                break;
            }
        }
        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getId().equals(replys.getCommentId())) {
                commentEntity.getCommentses().get(i).getReplys().add(replys);
                break;
            }
        }

        commentAdapter.notifyDataSetChanged();
    }

    private void addComment(Comments comment) {
        UserSign userSign = ToolUtils.loadObjectFromFile(getApplicationContext(), "");
        if (userSign == null) {
            return;
        }
        comment.setUser(userSign.getUser());
        // New comments go to the top of the regular list; clearing the error state hides any empty
        // view.
        commentEntity.getCommentses().add(0, comment);
        commentAdapter.setErrorState(false, 0);
        commentAdapter.notifyDataSetChanged();
    }

    private void togglePraise(String commentId) {
        // Flips one like locally: a liked comment loses one count and its user id is cleared,
        // otherwise it gains one and gets the current user id. For example, 4 likes unliked become
        // 5 liked.
        if (currentComment != null && currentComment.getId().equals(commentId)) {
            boolean isPraise = currentComment.isPraise();
            if (isPraise) {
                currentComment.setUserId("");
                currentComment.setPraiseCount(currentComment.getPraiseCount() - 1);
            } else {
                currentComment.setUserId(String.valueOf(UserApi.getUserId()));
                currentComment.setPraiseCount(currentComment.getPraiseCount() + 1);
            }
            currentComment.setIsPraise(!isPraise);
            if (currentComment.getId().equals(commentId)) {
                EventBus.getDefault().post(new CurrentCommentEvent(2, currentComment));
            }
        }
        // The same flip is applied to the first match in the hot list and, separately, in the
        // regular list.
        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getId().equals(commentId)) {
                boolean isPraise = commentEntity.getHotComments().get(i).isPraise();
                if (isPraise) {
                    commentEntity.getHotComments().get(i).setUserId("");
                    commentEntity.getHotComments().get(i).setPraiseCount(commentEntity.getHotComments().get(i).getPraiseCount() - 1);
                } else {
                    commentEntity.getHotComments().get(i).setUserId(String.valueOf(UserApi.getUserId()));
                    commentEntity.getHotComments().get(i).setPraiseCount(commentEntity.getHotComments().get(i).getPraiseCount() + 1);
                }
                commentEntity.getHotComments().get(i).setIsPraise(!isPraise);
                break;
            }
        }

        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getId().equals(commentId)) {
                boolean isPraise = commentEntity.getCommentses().get(i).isPraise();
                if (isPraise) {
                    commentEntity.getCommentses().get(i).setUserId("");
                    commentEntity.getCommentses().get(i).setPraiseCount(commentEntity.getCommentses().get(i).getPraiseCount() - 1);
                } else {
                    commentEntity.getCommentses().get(i).setUserId(String.valueOf(UserApi.getUserId()));
                    commentEntity.getCommentses().get(i).setPraiseCount(commentEntity.getCommentses().get(i).getPraiseCount() + 1);
                }
                commentEntity.getCommentses().get(i).setIsPraise(!isPraise);
                break;
            }
        }

        commentAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The input bar is released only if findViews built it.
        if (commentPresenter != null) {
            commentPresenter.release();
        }
    }

    @Override
    protected int createContetntView() {
        // This layout must contain ptr_recycle_parent and comments_view, which findViews looks up.
        return R.layout.activity_music_comment;
    }

    @Override
    protected boolean setIsFragment() {
        return true;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }
}
