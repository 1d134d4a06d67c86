/*
 * Shows the comment list for one album. The album comes in through the intent and is then
 * requested again from the server. Its result rebuilds the song-list model, the adapter and the
 * input bar's target, and then asks for the first comment page. Server results arrive in
 * onLogicCallback, sorted by an integer tag, while user actions arrive from the CommentInputBar
 * listener and from EventBus events. New comments and replies are added to the local lists before
 * the request goes out. Praise changes and deletions are applied to the hot list, the regular list
 * and the focused currentComment, and CurrentCommentEvent is posted when the focused comment
 * changes. Statistics reports wait in a DelayedTaskManager under string keys, and that queue is
 * passed to the send and delete calls.
 */
package com.dalvotix.client.musicbox;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.ActivityStatistics;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.api.CommentLoader;
import com.dalvotix.client.dialog.BuyAlbumDialog;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.PublishComments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.musicbox.adapter.AlbumSongCommentAdapter;
import com.dalvotix.client.musicbox.adapter.CommentAdapter2;
import com.dalvotix.client.musicbox.input.CommentInputBar;
import com.dalvotix.client.musicbox.event.CommentTarget;
import com.dalvotix.client.musicbox.request.SongListResponseHandler;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.entity.CurrentCommentEvent;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.reply.BaseTDataCommentActivity;
import com.dalvotix.client.reply.ReplyEvent2;
import com.dalvotix.client.ums.DelayedTaskManager;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BottomSpaceDecoration;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Relies on its base class for logic, adapter, refreshLayout, pageSize, offset, items and the
 * views set up in initViews and addListeners; none of these are declared here.
 */
public class AlbumCommentActivity extends BaseTDataCommentActivity {


    public static int isBuy = 1;
    /**
     * Album status from the latest album result; while isBuyAlbum is false, values 1 and 2 block
     * sending, deleting and resending and open buyDialog instead.
     */
    public int status;
    public static int noBuy;
    /**
     * Built once in initViews, and only when the intent already carried an album.
     */
    protected BuyAlbumDialog buyDialog;
    /**
     * Intent extra key for the serialized AlbumInfo read in readIntentData.
     */
    public static final String ALBUM = "album";

    /**
     * Local copy of the hot and regular comments that the adapter draws. Page 1 replaces both
     * lists, and later pages append to the regular list only. Local inserts, removals and praise
     * toggles edit these lists in place before notifyDataSetChanged.
     */
    private CommentEntity commentEntity = new CommentEntity();

    /**
     * Model that requests are keyed on; its id is the album code, set from the intent and rebuilt
     * from each album result.
     */
    private DJSongList songList;

    /**
     * Created on the first bindCommentLogic call; onDestroy and onKeyboardStatusChanged use it
     * directly.
     */
    private CommentInputBar commentHelper;
    /**
     * Root kind, root id and user handed to the adapter, filled from each album result; its root
     * id and kind are also passed to the reply screen opened by a comment click.
     */
    private PublishComments publishComments = new PublishComments();

    /**
     * Next comment page to request, starting at 1. Each page result increments it, and
     * pull-to-refresh, a pending reload and each album result reset it to 1.
     */
    private int pageIndex = 1;
    /**
     * Becomes true after an album result or a pull-to-refresh and stays true. Until then
     * toGetDataList loads nothing; once it is set, every onResume requests the album again.
     */
    private boolean needRefresh = false;
    /**
     * Set when a like is tried while logged out, so the next onResume empties both lists and asks
     * for page 1.
     */
    private boolean needReload = false;
    /**
     * Set by a tag 22 result and cleared by tags 20 and 21. While it is set, each send, delete or
     * resend first toasts toastMessage, but the action still goes ahead.
     */
    private boolean hasLoadError = false;

    private String toastMessage;
    /**
     * Comment the screen focuses on, from the intent or fetched by id; deletions, replies and
     * praise are applied to it as well and announced with CurrentCommentEvent.
     */
    private Comments currentComment;

    private AlbumInfo album;
    private View commentsView;
    public boolean isBuyAlbum;
    /**
     * Holds album.getAlbumId(); it is passed to loadAlbum and to the adapter constructor.
     */
    private int albumType;
    /**
     * Id of the focused comment, taken from currentComment or from the commentId extra. addReply
     * posts its event only when currentComment still has this id.
     */
    private String currentCommentId;
    private LogoutDialog tipDialog;
    /**
     * Keyed statistics tasks. addTask stores a report before a request is sent, and runTask with
     * the same key runs it, for example "like42" for liking comment 42. The queue itself is also
     * passed to the send and delete calls.
     */
    private DelayedTaskManager actionQueue;

    @Override
    protected BaseLogic creatLogic() {
        // Each call returns a new SongListResponseHandler; every cast of logic in this class
        // expects this type.
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        // Returns another new handler of the same type as creatLogic.
        return reloadAfterLogin();
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_song_list_comment;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Returns a new AlbumSongCommentAdapter; every cast of adapter in this class expects this
        // type.
        return checkLogin();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    protected SongListResponseHandler reloadAfterLogin() {
        return new SongListResponseHandler(TAG, this);

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void readIntentData(Intent intent) {
        // When the intent or its extras are missing, nothing is read and album, currentComment and
        // songList keep their previous values.
        if (intent != null && intent.getExtras() != null) {
            album = (AlbumInfo) intent.getExtras().getSerializable(ALBUM);
            currentComment = (Comments) intent.getSerializableExtra("currentComment");
            // songList is created here so its id can hold the album code before any album result
            // arrives; getDetail and bindCommentLogic read that id.
            if (songList == null) {
                songList = new DJSongList();
            }
            if (album != null) {
                albumType = album.getAlbumId();
                // A comment object passed in the intent takes priority over the plain commentId
                // extra; either way, beginAction uses the id to fetch a fresh copy.
                if (currentComment != null) {
                    currentCommentId = currentComment.getId();
                } else {
                    currentCommentId = intent.getStringExtra("commentId");
                }
                songList.setId(album.getAlbumCode());
                isBuyAlbum = album.isBought();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the input bar and clears the application-wide emojiMap before the base teardown
        // runs.
        commentHelper.release();
        MyApplication.getInstance().emojiMap.clear();
        super.onDestroy();
    }

    @Override
    protected void initClass() {
        super.initClass();
        // One queue for the activity's lifetime; all report tasks are added to it and run from it.
        actionQueue = new DelayedTaskManager();

    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        commentsView = findViewById(R.id.comments_view);

    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBarLayout.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        titleView.setText("专辑评论");
        refreshLayout.setCanOverTop(false);
        // This value is the threshold in the tag 8215 handler: a page with fewer regular comments
        // than this marks the list as finished.
        pageSize = 20;
        // Caps the recycled view pool at 10 holders for each of view types 104 and 105.
        refreshLayout.getRecyclerView().getRecycledViewPool().setMaxRecycledViews(104, 10);
        refreshLayout.getRecyclerView().getRecycledViewPool().setMaxRecycledViews(105, 10);
        // Uses the album code and cover from the intent, not from the later album result.
        if (buyDialog == null && album != null) {
            buyDialog = new BuyAlbumDialog(this, album.getAlbumCode(), album.getCover());
            buyDialog.setCanceledOnTouchOutside(true);
        }
        CommentInputBar.applyCommentStyle(findViewById(R.id.comments_view));
        // Adds 16dp of bottom space to the list, converted to pixels for this display.
        refreshLayout.getRecyclerView().addItemDecoration(new BottomSpaceDecoration(DisplayUtil.dip2px(getContext(), 16)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds on every resume so the target carries the current login sign, for example after
        // coming back from the login screen.
        bindCommentLogic();
        // The lists are emptied and page 1 is requested, but toGetDataList only loads if
        // needRefresh is already set.
        if (needReload) {
            pageIndex = 1;
            commentEntity.getCommentses().clear();
            commentEntity.getHotComments().clear();
            needReload = false;
            toGetDataList();
        }
        // Once the album has loaded, each resume requests it again, and handling that result (tag
        // 20) resets to page 1 and reloads the comments.
        if (needRefresh) {
            getDetail();
        }
    }

    private void bindCommentLogic() {
        // The target uses the song-list id, kind "dynamicSongList" and the creator's id, or -1
        // while the creator is unknown; the creator is only known after an album result.
        CommentRequest target = new CommentRequest(songList.getId(), "dynamicSongList", songList.getCreator() == null ? -1 : songList.getCreator().getId());
        target.setSign(UserApi.getLoginSign(this));
        target.setComment("", "");
        // The input bar and its listener are created only once; later calls just replace the
        // target.
        if (commentHelper == null) {
            commentHelper = new CommentInputBar(AlbumCommentActivity.this, findViewById(R.id.comments_view));
            commentHelper.setPosition(7);
            commentHelper.setCommentListener(commentListener);
        }

        commentHelper.setTarget(target);

    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void toGetDataList() {
        // Pages load only after an album result or a pull-to-refresh has set needRefresh, so calls
        // that arrive before the album do nothing.
        if (needRefresh) {
            loadCommentList();
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        refreshLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing mRecyclerView, RefreshView mReFreshHeadView) {
                // Refresh starts over at page 1; needRefresh is set first so that toGetDataList is
                // allowed to load.
                needRefresh = true;
                pageIndex = 1;
                AlbumCommentActivity.this.onRefresh();
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing mRecyclerView, LoadMoreView mLoadMoreView) {
                AlbumCommentActivity.this.onLoadMore();
            }
        });

        netErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network, only a toast is shown and the view stays clickable. Otherwise
                // the view is disabled against repeated taps, loading is shown and the album is
                // requested, and the album result then reloads the comments.
                if (!ToolUtils.checkNetwork(AlbumCommentActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    return;
                }
                netErrorLayout.setEnabled(false);
                startLoading();
                getDetail();
            }
        });

        // Same network check and album reload as the error layout above.
        noWifiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(AlbumCommentActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    return;
                }
                noWifiView.setEnabled(false);
                startLoading();
                getDetail();
            }
        });
        // Same network check and album reload for the empty-list view.
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(AlbumCommentActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    return;
                }
                noDataView.setEnabled(false);
                startLoading();
                getDetail();
            }
        });
    }

    @Override
    protected void setAdapter() {
        super.setAdapter();
        // Gives the intent's focused comment to the adapter as soon as the adapter exists;
        // fetchComment later replaces it with a fresh copy.
        if (currentComment != null)
            ((AlbumSongCommentAdapter) adapter).setCurrentComments(currentComment);

    }

    @Override
    protected void beginAction() {
        super.beginAction();
        // The album request comes first, and its result starts comment paging; the focused comment
        // is also requested whenever an id is known.
        getDetail();
        if (!TextUtils.isEmpty(currentCommentId)) {
            fetchComment(true, currentCommentId);
        }
    }

    public void getDetail() {
        // Does nothing while songList is null; otherwise requests the album by code and albumType.
        if (songList != null) {
            ((SongListResponseHandler) logic).loadAlbum(songList.getId(), albumType);
        }
    }

    private void loadCommentList() {
        // A logged-in user's page request carries the login sign; a guest's request goes without
        // one.
        if (MyApplication.getInstance().isLogin) {
            ((SongListResponseHandler) logic).loadSongListComments(songList.getId(), UserApi.getLoginSign(this), pageIndex);
        } else {
            ((SongListResponseHandler) logic).loadSongListComments(songList.getId(), "", pageIndex);
        }
    }

    protected AlbumSongCommentAdapter checkLogin() {
        return new AlbumSongCommentAdapter(albumType, this);
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int tag) {
        // The base class sees every result first. The switch handles only the tags this screen
        // uses, and any other tag is ignored here.
        super.onLogicCallback(logicResult, tag);
        switch (tag) {
            // Album result. It rebuilds songList from the album, then points publishComments, the
            // adapter and the input bar at it and loads page 1. A null album only updates
            // this.album and hasLoadError.
            case 20: //加载专辑
                hasLoadError = false;
                AlbumInfo album = (AlbumInfo) logicResult.getReturnObject();
                this.album = album;
                if (album != null) {
                    isBuyAlbum = album.isBought();
                    status = album.getStatus();
                    songList = new DJSongList();
                    songList.setName(album.getTitle());
                    songList.setCreator(album.getAlbumUser());
                    songList.setPhotoUrl(album.getCover());
                    songList.setId(album.getAlbumCode());

                    // Root kind and owner for the comment list; the owner id is -1 when the album
                    // has no user.
                    publishComments.setRootKind("dynamicSongList");
                    publishComments.setRootId(songList.getId(), songList.getCreator() == null ? -1 : songList.getCreator().getId());
                    publishComments.setUser(songList.getCreator());
                    ((AlbumSongCommentAdapter) adapter).setSongList(songList);
                    ((AlbumSongCommentAdapter) adapter).setPublishComments(publishComments);

                    ((AlbumSongCommentAdapter) adapter).setReplyFilter(new CommentAdapter2.CommentClickListener() {
                        @Override
                        public boolean onCommentClick(Comments comments) {
                            // A comment click opens the reply screen with the root id, root kind,
                            // owner id and the clicked comment.
                            ActivityUtils.toCommentReplyActivity(AlbumCommentActivity.this, publishComments.getRootId(), publishComments.getRootKind(), songList.getCreator() == null ? -1 : songList.getCreator().getId(), 7, comments);
                            return true;

                        }
                    });
                    // The input bar becomes visible only once an album has loaded. needRefresh and
                    // pageIndex are set before loadCommentList, because the page handler reads
                    // pageIndex.
                    findViewById(R.id.comments_view).setVisibility(View.VISIBLE);
                    needRefresh = true;
                    pageIndex = 1;
                    bindCommentLogic();
                    loadCommentList();
                }
                break;
            case 8215:
                KGLog.d("获取歌单评论成功...");
                // Page result. On page 1 both lists are replaced, while later pages append only
                // regular comments, so hot comments come from page 1 alone. For example, page 1
                // with 20 comments and then page 2 with 7 gives 27 regular comments and the
                // NO_MORE state.
                CommentEntity commentEntities = (CommentEntity) logicResult.getReturnObject();
                if (pageIndex == 1) {
                    commentEntity.setHotComments(commentEntities.getHotComments());
                    commentEntity.setCommentses(commentEntities.getCommentses());
                } else {
                    commentEntity.getCommentses().addAll(commentEntities.getCommentses());
                }

                ((AlbumSongCommentAdapter) adapter).setCommentEntry(commentEntity);
                ((AlbumSongCommentAdapter) adapter).notifyDataSetChanged();
                offset = items.size();

                // A page with fewer regular comments than pageSize is the last one, so load-more
                // stops; a full page keeps load-more available.
                if (commentEntities.getCommentses().size() < pageSize) {
                    refreshLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
                } else {
                    refreshLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NORMAL);
                }

                // Stores the refresh time, reads it back and shows it when a refresh header
                // exists.
                saveLastTime();
                getLastTime();
                if (refreshLayout.getRefreshView() != null) {
                    refreshLayout.setRefreshTime(getDateFormat());
                }

                // Incremented last, so the page-1 check above sees the page that was just
                // received.
                pageIndex++;
                break;

            case 8217:
                showToast(logicResult.getMessage());
                break;
            case 10:
                // 重新拉取刚发出的评论，更新列表中同一用户的信息
                if (logicResult.isSuccess() && logicResult.getReturnObject() != null && logicResult.getReturnObject() instanceof Comments) {
                    fetchComment(false, ((Comments) logicResult.getReturnObject()).getId());
                }
            case 9:
                // Tags 9 and 10 finish here: report the click, toast, redraw, clear the input and
                // leave comment mode.
                ActivityStatistics.reportCommentClick("专辑评论页", "评论");
                showToast(logicResult.getMessage());
                ((AlbumSongCommentAdapter) adapter).notifyDataSetChanged();
                commentHelper.resetInput();
                commentHelper.exitCommentMode();
                break;
            case 11:
            case 12:
                // Tags 11 and 12 do the same with a reply report.
                ActivityStatistics.reportCommentClick("专辑评论页", "回复");
                showToast(logicResult.getMessage());
                ((AlbumSongCommentAdapter) adapter).notifyDataSetChanged();
                commentHelper.resetInput();
                commentHelper.exitCommentMode();
                break;

            case 5:
                // Tags 5 and 8 carry the comment id; togglePraise flips the local state and runs
                // the matching queued report.
                togglePraise(String.valueOf(logicResult.getReturnObject()));
                break;
            case 8:
                togglePraise(String.valueOf(logicResult.getReturnObject()));
                break;
            case 6:
                showToast(logicResult.getMessage());
                break;
            case 7:
                showToast(logicResult.getMessage());
                break;
            case 116:
                // Tag 116 carries the deleted comment's id, and tag 18 carries the request that
                // names both comment and reply.
                removeComment((String) logicResult.getReturnObject());
                break;
            case 18:
                removeReply((CommentRequest) logicResult.getReturnObject());
                break;
            case 21:
                hasLoadError = false;
                showToast(logicResult.getMessage());
                break;
            case 22:
                // Shows the message in a dialog and keeps it; later sends, deletes and resends
                // toast it until tag 20 or 21 clears the flag.
                showTipDialog(logicResult.getMessage());
                toastMessage = logicResult.getMessage();
                hasLoadError = true;
                break;
            case 15:
            case 17:
                showToast(logicResult.getMessage());
                break;

        }
    }

    private void fetchComment(boolean isCurrent, String commentID) {
        // Loads one comment by id for the song-list id, and failures are ignored. With isCurrent,
        // the result replaces the focused comment. Otherwise its user object is copied onto each
        // listed regular comment by the same user whose state is not 3.
        CommentLoader.getInstance().loadComment(commentID, songList.getId(), "15", TAG, new CommentLoader.CommentCallback() {
            @Override
            public void onFailed(String error) {
            }

            @Override
            public void onSuccess(Comments comment) {
                if (comment != null) {
                    if (isCurrent) {
                        currentComment = comment;
                        ((AlbumSongCommentAdapter) adapter).setCurrentComments(currentComment);
                    } else {
                        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
                            if (commentEntity.getCommentses().get(i).getUser() != null && commentEntity.getCommentses().get(i).getState() != 3 && comment.getUser() != null
                                    && commentEntity.getCommentses().get(i).getUser().getId() == comment.getUser().getId()) {
                                commentEntity.getCommentses().get(i).setUser(comment.getUser());
                            }
                        }
                        ((AlbumSongCommentAdapter) adapter).notifyDataSetChanged();
                    }
                }
            }
        });
    }


    private void showTipDialog(String message) {
        // The dialog is built once with its buttons hidden and an exit text; later calls only
        // change the title and show it.
        if (tipDialog == null) {
            tipDialog = new LogoutDialog(this);
            tipDialog.hideButtons(true).setExitButtonText("我知道了");
        }
        tipDialog.setTitle(message);
        tipDialog.show();
    }


    //删除回复
    private void removeReply(CommentRequest request){
        // Removes the reply from every listed comment with this id, in both lists, taking only the
        // first matching reply in each. Unlike removeReplyFromLists, it also edits currentComment
        // and posts CurrentCommentEvent type 2.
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
        if (currentComment != null && currentComment.getReplys() != null) {
            for (int i = 0; i < currentComment.getReplys().size(); i++) {
                if (currentComment.getReplys().get(i).getReplyId().equals(replyId)) {
                    currentComment.getReplys().remove(i);
                    EventBus.getDefault().post(new CurrentCommentEvent(2, currentComment));
                    ((AlbumSongCommentAdapter) adapter).setCurrentComments(currentComment);
                    break;
                }
            }
        }
        ((AlbumSongCommentAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * 评论删除
     */
    private void removeComment(String commentId) {

        // Only the first match in each list is removed, and the break stops the index loop right
        // after the removal.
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

        // The removal is announced with event type 1 before the field is cleared, so the event
        // still carries the comment.
        if (currentComment != null && currentComment.getId().equals(commentId)) {
            EventBus.getDefault().post(new CurrentCommentEvent(1, currentComment));
            currentComment = null;
            ((AlbumSongCommentAdapter) adapter).setCurrentComments(currentComment);
        }
        ((AlbumSongCommentAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * 添加二级评论
     */
    private void addReply(Replys replys) {
        KGLog.d("更新二级评论");
        // A locally added reply gets the user object loaded by ToolUtils.loadObjectFromFile before
        // any server answer.
        replys.setUser(ToolUtils.loadObjectFromFile(getApplicationContext(), "").getUser());
        // The reply is appended to currentComment when it targets that comment; the event is
        // posted only when that comment is the one the screen opened with.
        if (currentComment != null && currentComment.getId().equals(replys.getCommentId())) {
            currentComment.getReplys().add(replys);
            if (currentComment.getId().equals(currentCommentId)) {
                EventBus.getDefault().post(new CurrentCommentEvent(2, currentComment));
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
        ((AlbumSongCommentAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * 添加一级评论
     */
    private void addComment(Comments comments) {
        // A new top-level comment goes to the head of the regular list with the local user
        // attached. sendCommentMsg gives it no id, which is why delCommentMsg can fall back to
        // matching by content.
        comments.setUser(ToolUtils.loadObjectFromFile(getApplicationContext(), "").getUser());
        //添加到列表
        commentEntity.getCommentses().add(0, comments);
        ((AlbumSongCommentAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * 切换点赞状态
     */
    private void togglePraise(String commentsId) {
        // Flips praise on each copy of the comment separately, based on that copy's own state:
        // currentComment, the first hot match and the first regular match. Example: an unpraised
        // comment 42 with count 5 runs "like42", gets the user id and count 6 and becomes praised;
        // a second toggle runs "unlike42" and returns it to 5.
        boolean isPraise;
        if (currentComment != null && currentComment.getId().equals(commentsId)) {
            isPraise = currentComment.isPraise();
            if (isPraise) {// 取消点赞
                actionQueue.runTask("unlike" + commentsId);
                currentComment.setUserId("");
                currentComment.setPraiseCount(currentComment.getPraiseCount() - 1);
            } else {
                actionQueue.runTask("like" + commentsId);
                currentComment.setUserId(String.valueOf(UserApi.getUserId()));
                currentComment.setPraiseCount(currentComment.getPraiseCount() + 1);
            }
            currentComment.setIsPraise(!isPraise);
            if (currentComment.getId().equals(commentsId)) {
                EventBus.getDefault().post(new CurrentCommentEvent(2, currentComment));
            }
        }

        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getId().equals(commentsId)) {
                isPraise = commentEntity.getHotComments().get(i).isPraise();
                if (isPraise) {// 取消点赞
                    actionQueue.runTask("unlike" + commentsId);
                    commentEntity.getHotComments().get(i).setUserId("");
                    commentEntity.getHotComments().get(i).setPraiseCount(commentEntity.getHotComments().get(i).getPraiseCount() - 1);
                } else {//点赞
                    actionQueue.runTask("like" + commentsId);
                    commentEntity.getHotComments().get(i).setUserId(String.valueOf(UserApi.getUserId()));
                    commentEntity.getHotComments().get(i).setPraiseCount(commentEntity.getHotComments().get(i).getPraiseCount() + 1);
                }
                commentEntity.getHotComments().get(i).setIsPraise(!isPraise);
                break;
            }
        }

        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getId().equals(commentsId)) {
                isPraise = commentEntity.getCommentses().get(i).isPraise();
                if (isPraise) {// 取消点赞
                    actionQueue.runTask("unlike" + commentsId);
                    commentEntity.getCommentses().get(i).setUserId("");
                    commentEntity.getCommentses().get(i).setPraiseCount(commentEntity.getCommentses().get(i).getPraiseCount() - 1);
                } else {//点赞
                    actionQueue.runTask("like" + commentsId);
                    commentEntity.getCommentses().get(i).setUserId(String.valueOf(UserApi.getUserId()));
                    commentEntity.getCommentses().get(i).setPraiseCount(commentEntity.getCommentses().get(i).getPraiseCount() + 1);
                }
                commentEntity.getCommentses().get(i).setIsPraise(!isPraise);
                break;
            }
        }
        ((AlbumSongCommentAdapter) adapter).notifyDataSetChanged();
    }


    @SuppressWarnings("unused")
    public void onEventMainThread(CommentTarget target) {
        // A like tried while logged out sets needReload and opens login, so the list reloads from
        // page 1 on return.
        if (!MyApplication.getInstance().isLogin) {
            needReload = true;
            toLogin();
            return;
        }
        // Type 101 is a praise tap. The report is queued under "like" or "unlike" plus the comment
        // id before the request is sent, and togglePraise runs it under the same key.
        if (target.getType() == 101) {
            if (target.getComments().isPraise()) {// 取消点赞
                KGLog.d("取消点赞。。。");
                actionQueue.addTask("unlike" + target.getComments().getId(), new Runnable() {
                    @Override
                    public void run() {
                        // The report reads album and album.getAlbumUser() when it runs, so both
                        // must be set by then.
                        UmsReporter.getInstance().reportEventSevenFlag(MyApplication.getContext(),
                                album.getAlbumCode(), String.valueOf(album.getAlbumUser().getId()),
                                album.getCreateTime(), album.getTag(),
                                 album.getRecommendTime(), target.getComments().getId(), target.getComments().getCommentUserId(),
                                false);
                    }
                });

                ((SongListResponseHandler) logic).unlikeComment(songList.getId(), target.getComments().getId(), UserApi.getLoginSign(this));
            } else {// 把目标加入队列
                KGLog.d("点赞。。。");
                actionQueue.addTask("like" + target.getComments().getId(), new Runnable() {
                    @Override
                    public void run() {
                        UmsReporter.getInstance().reportEventSevenFlag(MyApplication.getContext(),
                                album.getAlbumCode(), String.valueOf(album.getAlbumUser().getId()),
                                album.getCreateTime(), album.getTag(),
                                 album.getRecommendTime(), target.getComments().getId(), target.getComments().getCommentUserId(), true);
                    }
                });
                AlbumEvents.reportAlbumCommentLike();
                ((SongListResponseHandler) logic).likeComment(songList.getId(), target.getComments().getId(), UserApi.getLoginSign(this));
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ReplyEvent2 event) {
        // Type 4 adds a reply and type 3 removes one from the two lists; types 1 and 2 toggle
        // praise on the comment whose id is in text. Other types are ignored.
        switch (event.type) {
            case 4:
                if (event.reply != null) {
                    addReply(event.reply);
                }
                break;
            case 3:
                if (event.replyInfo != null) {
                    removeReplyFromLists(event.replyInfo);
                }
                break;
            case 1:
            case 2:
                if (!TextUtils.isEmpty(event.text)) {
                    togglePraise(event.text);
                }
                break;
        }
    }

    /**
     * Removes the first comment with exactly this content from each list. It serves comments that
     * have no id yet, so when two share the same text only the first in each list goes.
     */
    private void removeCommentByContent(String responseContent) {
        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getContent().equals(responseContent)) {
                commentEntity.getHotComments().remove(i);
                break;
            }
        }
        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getContent().equals(responseContent)) {
                commentEntity.getCommentses().remove(i);
                break;
            }
        }

        ((AlbumSongCommentAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * Same reply removal over the two lists as removeReply, but currentComment and its event are
     * left untouched.
     */
    private void removeReplyFromLists(CommentRequest commentRequest) {

        String commentId = commentRequest.getCommentId();
        String replyId = commentRequest.getReplyId();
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

        ((AlbumSongCommentAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    protected int getTouchBoundary() {
        // The boundary is the comment bar's top on screen plus 32dp; for example, a top at 1500px
        // on a 3x display gives 1596. Without the view it is 0.
        if (commentsView != null) {
            int[] loc = new int[2];
            commentsView.getLocationOnScreen(loc);
            return loc[1] + DisplayUtil.dip2px(this, 32.0F);
        }
        return 0;
    }

    @Override
    protected void onKeyboardStatusChanged(boolean isShow) {
        super.onKeyboardStatusChanged(isShow);
        // Hiding the keyboard discards the draft and leaves comment mode; showing it enters
        // comment mode.
        if (!isShow) {
            commentHelper.clearInput();
            commentHelper.exitCommentMode();
        } else {
            commentHelper.enterCommentMode();

        }
    }

    /**
     * Handles sends, deletes and resends from the input bar. Each action first checks the
     * purchase: status 1 or 2 with the album not bought opens buyDialog and stops.
     */
    CommentInputBar.CommentMsgListener commentListener = new CommentInputBar.CommentMsgListener() {
        @Override
        public void sendCommentMsg(CommentRequest commentRequest) {//评论和回复，二合一
            //检查是否已经购买
            if ((status == 1 || status == 2) && !isBuyAlbum) {
                //没有购买
                buyDialog.show();
                return;
            }
            //展示toast
            if (hasLoadError && !TextUtils.isEmpty(toastMessage)) {
                showToast(toastMessage);
            }
            final String commentId = commentRequest.getCommentId();
            final String commentUserId = commentRequest.getCommentUserId();
            final String replyId = commentRequest.getReplyId();
            // Reply user id as text, or null for a top-level comment; these final values are
            // captured by the report tasks below.
            final String replyUserId = commentRequest.getReplyUser() != null ? commentRequest.getReplyUser().getId() + "" : null;
            // No reply user means a top-level comment. It is built locally with state 1, no praise
            // and no id, shown at once through addComment, and its report is queued under
            // "comment" plus its content before it is sent with the queue.
            if (commentRequest.getReplyUser() == null) {
                //一级回复
                Comments comments = new Comments();
                comments.setRootId(commentRequest.getRootId(), commentRequest.getRootOwnerUserId());
                comments.setRootKind("dynamicAlbum");
                comments.setPraiseCount(0);
                comments.setIsPraise(false);
                comments.setState(1);
                comments.setContent(commentRequest.getContent());
                comments.setId("");
                comments.setCreateTime("刚刚");
                comments.setReplys(new ArrayList<Replys>());
                addComment(comments);

                AlbumEvents.reportAlbumCommentSend("直接评论");
                actionQueue.addTask("comment" + comments.getContent(), new Runnable() {
                    @Override
                    public void run() {
                        UmsReporter.getInstance().reportEventNineFlag(MyApplication.getContext(),
                                album.getAlbumCode(), String.valueOf(album.getAlbumUser().getId()),
                                album.getCreateTime(), album.getTag(),
                                album.getRecommendTime(), commentId, commentUserId, null, null, true);
                    }
                });
                ((SongListResponseHandler) logic).sendComment(commentRequest.getSign(), comments, actionQueue);

            } else {
                // A reply is built the same way under its parent comment, added with addReply, and
                // its report is keyed by the parent id plus the content.
                KGLog.d("二级评论。。。。" + commentRequest.getReplyUser().getId());
                Replys replys = new Replys();
                replys.setState(1);
                replys.setId("");
                replys.setComments_id(commentRequest.getCommentId(), commentRequest.getCommentUserId());
                replys.setContent(commentRequest.getContent());
                replys.setCreateTime("刚刚");
                replys.setReplyUser(commentRequest.getReplyUser());
                replys.setRootId(commentRequest.getRootId(), commentRequest.getRootOwnerUserId());
                replys.setRootKind("dynamicAlbum");
                addReply(replys);
                AlbumEvents.reportAlbumCommentSend("回复评论");
                actionQueue.addTask("comment" + replys.getComments_id() + replys.getContent(), new Runnable() {
                    @Override
                    public void run() {
                        UmsReporter.getInstance().reportEventNineFlag(MyApplication.getContext(),
                                album.getAlbumCode(), String.valueOf(album.getAlbumUser().getId()),
                                album.getCreateTime(), album.getTag(),
                                album.getRecommendTime(), commentId, commentUserId, replyId, replyUserId, true);
                    }
                });
                ((SongListResponseHandler) logic).sendReply(commentRequest.getSign(), replys, actionQueue);
            }
        }

        @Override
        public void delCommentMsg(CommentRequest commentRequest) {
            //检查是否有权限
            if ((status == 1 || status == 2) && !isBuyAlbum) {
                //没有购买
                buyDialog.show();
                return;
            }
            //展示toast
            if (hasLoadError && !TextUtils.isEmpty(toastMessage)) {
                showToast(toastMessage);
            }
            final String commentId = commentRequest.getCommentId();
            final String commentUserId = commentRequest.getCommentUserId();
            final String replyId = commentRequest.getReplyId();
            final String replyUserId = commentRequest.getReplyUser() != null ? commentRequest.getReplyUser().getId() + "" : null;
            KGLog.d("删除评论 ：" + commentRequest.toString());
            // Branches in order: no comment id means a local-only removal by content; reply id
            // "-1" means a local-only reply removal; no reply id deletes the top-level comment
            // through the server; anything else deletes the reply through the server. For example,
            // comment "42" with reply "-1" never reaches the server.
            if (TextUtils.isEmpty(commentRequest.getCommentId())) {
                //完全没有commentId，按内容删除
                removeCommentByContent(commentRequest.getContent());
            } else if (!TextUtils.isEmpty(commentRequest.getCommentId()) && "-1".equals(commentRequest.getReplyId())) {
                removeReplyFromLists(commentRequest);
            } else if (TextUtils.isEmpty(commentRequest.getReplyId())) {
                //删除一级评论
                actionQueue.addTask("delete_comment" + commentRequest.getCommentId(), new Runnable() {
                    @Override
                    public void run() {
                        UmsReporter.getInstance().reportEventNineFlag(MyApplication.getContext(),
                                album.getAlbumCode(), String.valueOf(album.getAlbumUser().getId()),
                                album.getCreateTime(), album.getTag(),
                                album.getRecommendTime(), commentId, commentUserId, null, null, false);
                    }
                });

                ((SongListResponseHandler) logic).deleteComment(actionQueue, commentRequest.getRootId(), commentRequest.getRootKind(), commentRequest.getCommentId(), "", commentRequest.getContent(), commentRequest.getSign());

            } else {
                //删除二级评论
                actionQueue.addTask("delete_comment" + commentRequest.getReplyId(), new Runnable() {
                    @Override
                    public void run() {
                        UmsReporter.getInstance().reportEventNineFlag(MyApplication.getContext(),
                                album.getAlbumCode(), String.valueOf(album.getAlbumUser().getId()),
                                album.getCreateTime(), album.getTag(),
                                album.getRecommendTime(), commentId, commentUserId, replyId, replyUserId, false);
                    }
                });


                ((SongListResponseHandler) logic).deleteComment(actionQueue, commentRequest.getRootId(), commentRequest.getRootKind(), commentRequest.getCommentId(), commentRequest.getReplyId(), commentRequest.getContent(), commentRequest.getSign());

            }
        }

        @Override
        public void resendCommentMsg(Replys replys) {
            //检查是否有权限
            if ((status == 1 || status == 2) && !isBuyAlbum) {
                //没有购买
                buyDialog.show();
                return;
            }
            //展示toast
            if (hasLoadError && !TextUtils.isEmpty(toastMessage)) {
                showToast(toastMessage);
            }
            // A resend sets the state back to 1, redraws, and sends the same reply object with a
            // freshly read login sign; the object keeps its place in the lists.
            replys.setState(1);
            ((AlbumSongCommentAdapter) adapter).notifyDataSetChanged();
            ((SongListResponseHandler) logic).sendReply(UserApi.getLoginSign(AlbumCommentActivity.this), replys, actionQueue);
        }

        @Override
        public void resendCommentMsg(Comments comments) {
            //检查是否有权限
            if ((status == 1 || status == 2) && !isBuyAlbum) {
                //没有购买
                buyDialog.show();
                return;
            }
            //展示toast
            if (hasLoadError && !TextUtils.isEmpty(toastMessage)) {
                showToast(toastMessage);
            }

            // Same as the reply resend, for a top-level comment object that is already in the
            // list.
            comments.setState(1);
            ((AlbumSongCommentAdapter) adapter).notifyDataSetChanged();
            ((SongListResponseHandler) logic).sendComment(UserApi.getLoginSign(AlbumCommentActivity.this), comments, actionQueue);
        }
    };


}
