/*
 * Shows one song's comment page: a header with song details, counters for support, collect, share
 * and download, an optional highlighted comment and a hot-comment list, followed by a paged main
 * comment list. Server results from the SongCommentRequest logic come back into onLogicCallback,
 * keyed by an operation code. A separate CommentLoader lookup either fills the highlighted comment
 * or refreshes author details after a send. All three CommentListAdapter instances share one
 * PublishComments and one Handler, so adapters and the comment dialog report back through that
 * handler. EventBus events for removed or added comments and replies, collection changes and album
 * updates keep the lists and header in step. handleArguments sets song and currentComment, which
 * the later setup and loading methods all read.
 */
package com.dalvotix.client.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.minidesk.StringPair;
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.widget.XListView;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.album.entity.AlbumSummary;
import com.dalvotix.client.album.entity.AlbumTag;
import com.dalvotix.client.api.CommentLoader;
import com.dalvotix.client.channal.ChannalStats;
import com.dalvotix.client.dialog.SilentLoadingDialog;
import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.doki.DokiEventReporter;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.PublishComments;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.TrsasureActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.entity.CurrentCommentEvent;
import com.dalvotix.client.newplay.guard.SongGuard;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.play.entity.CommentEvent;
import com.dalvotix.client.play.entity.ReplyEvent;
import com.dalvotix.client.play.comment.SongCommentRequest;
import com.dalvotix.client.song2.SongDownloader;
import com.dalvotix.client.ufl.UflRecorder;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.MyExpandListView;
import com.dalvotix.client.widget.XExpandAbleListView;
import com.dalvotix.client.widget.XExpandHeadListView;
import com.ypy.eventbus.EventBus;

import midevik.PullToZoomHelper;

import java.util.ArrayList;

/**
 * Implements the list's listener so footer load-more calls reach onLoadMore. Implements the
 * no-data view's callback so a retry tap from the empty or error header reaches requestData.
 */
public class MusicCommentFragment extends SingBaseSupportFragment implements XListView.IXListViewListener, NoDataViewUtils.RequestDataCallBack {
    /**
     * Sent as the page size with each load-more request. It is also compared with the size of each
     * returned page to decide whether the footer shows the end state.
     */
    private int pageSize = 20;
    private Activity activity;
    /**
     * Backs commentsAdapter and grows by one page per result. Its last entry's id is the cursor
     * for the next page request.
     */
    private ArrayList<Comments> mainComments = new ArrayList<>();
    /**
     * Backs hotAdapter. It is filled only from the first page result, as guarded by hotLoaded.
     */
    private ArrayList<Comments> hotComments = new ArrayList<>();
    /**
     * Backs currentAdapter and holds the highlighted comment. loadComments clears it and re-adds
     * the freshly loaded comment.
     */
    private ArrayList<Comments> currentComments = new ArrayList<>();
    //编辑使用用户信息和歌曲信息
    private PublishComments publishComments = new PublishComments();
    private ArrayList<User> userList = new ArrayList<>();
    /**
     * Main expandable list. It carries head as its first header view, the main comments as groups,
     * and later the no-data header when a load fails or returns nothing.
     */
    private XExpandAbleListView listView;
    private View head;
    private RelativeLayout songInfoLayout;
    private FrescoDraweeView songIconView;
    private TextView songNameView, userNameView;
    private TextView supportView, collectView, shareView, downloadView;
    /**
     * Original text of the download button, captured once in initViews. showSongInfo resets the
     * button to it before appending the count; without it, counts would pile up on each refresh.
     */
    private CharSequence downloadLabel;
    private TextView rankNumView;
    private LinearLayout rankDescLayout;
    /**
     * Set after the first page result, whether or not that result carried hot comments. Hot
     * comments in later page results are therefore never appended to hotComments.
     */
    private boolean hotLoaded = false;
    private SilentLoadingDialog loadingDialog;
    /**
     * Stored from operation 8226 and passed to SongGuard.handleResponseMessage before commenting
     * or supporting. It stays null until that result arrives.
     */
    private LogicResult lastLogicResult;
    private LinearLayout commentLayout;
    private EditText commentInput;
    private LinearLayout songDeletedLayout;
    private ShareDialog shareDialog;
    /**
     * Created on the first download tap and reused afterwards. Each later tap calls setSong so it
     * follows the current song object.
     */
    private SongDownloader downloadHelper;
    /**
     * Created on the first tap on the song info block. Its message is reset to the current song
     * name on every show.
     */
    private ConfirmDialog playDialog;
    private ConfirmDialog supportDialog;
    private TextView hotCommentTitle, currentCommentTitle, newCommentTitle;
    private MyExpandListView hotCommentList;
    private MyExpandListView currentCommentList;
    private CommentListAdapter commentsAdapter, hotAdapter, currentAdapter;
    private PullToZoomHelper pullToZoomHelper;
    private Song song;
    private NoDataViewUtils noDataView;
    private View noDataHeader;
    /**
     * Copied from the song in handleArguments and handed to CommentDialog.setIndex.
     */
    private int source;
    /**
     * Id of the comment to highlight. It is taken from currentComment when one was passed,
     * otherwise from the "commentId" argument; loadData fetches it.
     */
    private String commentId;
    /**
     * The highlighted comment. It is replaced when loadComments(true, ...) succeeds and set to
     * null when a CommentEvent removes it.
     */
    private Comments currentComment;

    /**
     * The base class keeps this as logic, and every later cast of logic to SongCommentRequest
     * relies on createPresenter's return type.
     */
    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    /**
     * Zoom starts disabled; only setZoomEnabled turns it on. setup is called after the enabled
     * flag is set.
     */
    public void initPullToZoom(ListView listView) {
        pullToZoomHelper = new PullToZoomHelper(listView, false);
        pullToZoomHelper.setZoomEnabled(false);
        pullToZoomHelper.setup();
    }

    /**
     * Does nothing until initPullToZoom has created the helper in initViews.
     */
    public void setZoomOffset(int newTop) {
        if (pullToZoomHelper != null) {
            pullToZoomHelper.setZoomOffset(newTop);
        }
    }

    public void setZoomEnabled(boolean canScroll) {
        if (pullToZoomHelper != null) {
            pullToZoomHelper.setZoomEnabled(canScroll);
        }
    }

    /*创建视图*/
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the container's layout params are not applied to the root at
        // inflation time.
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_music_comment, null);
    }

    /**
     * bindSong dereferences all three adapters, so it depends on initViews having created them by
     * this point.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindSong();
    }

    /**
     * Returns true, opting in to event bus delivery; the four onEventMainThread handlers depend on
     * it.
     */
    protected boolean useEventBus() {
        return true;
    }

    /**
     * Passes the fragment tag and this fragment as the callback target, so results arrive in
     * onLogicCallback.
     */
    protected SongCommentRequest createPresenter() {
        return new SongCommentRequest(tag, this);
    }

    /*数据加载完成回调*/
    @Override
    public void onLogicCallback(LogicResult result, int operation) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (!this.isAdded()) return;
        switch (operation) {
            case 8215:
                // For operation 8215 the result is a CommentEntity carrying one page of main
                // comments and, possibly, hot comments.
                CommentEntity entity = (CommentEntity) result.getReturnObject();
                ArrayList<Comments> hots = entity.getHotComments();
                if (!hotLoaded) {
                    if (hots != null) {
                        hotComments.addAll(hots);
                        // The size is checked after the add, so an empty hot list from the server
                        // hides both the title and the list.
                        if (hotComments.size() == 0) {
                            hotCommentTitle.setVisibility(View.GONE);
                            hotCommentList.setVisibility(View.GONE);
                        } else {
                            // Each group is expanded so replies show without a tap. The loop runs
                            // over every hot comment, not only the newly added ones.
                            for (int i = 0; i < hotComments.size(); i++) {
                                hotCommentList.expandGroup(i);
                            }
                            hotCommentTitle.setVisibility(View.VISIBLE);
                            hotCommentList.setVisibility(View.VISIBLE);
                            hotAdapter.notifyDataSetChanged();
                        }
                    }
                    hotLoaded = true;
                }
                ArrayList<Comments> datas = entity.getCommentses();
                if (datas != null) {
                    mainComments.addAll(datas);
                    newCommentTitle.setVisibility(View.VISIBLE);
                    // For example, with pageSize 20, a full page of 20 calls
                    // updateLoadState(false), which keeps load-more active. A page of 7 calls
                    // updateLoadState(true), which puts the footer into its end state.
                    if (datas.size() >= pageSize) {
                        updateLoadState(false);
                    } else {
                        updateLoadState(true);
                    }
                } else {
                    updateLoadState(true);
                }
                // All groups are re-expanded after the append, since groups added by this page
                // would otherwise start collapsed.
                for (int i = 0; i < mainComments.size(); i++) {
                    listView.expandGroup(i);
                }
                commentsAdapter.notifyDataSetChanged();
                break;
            case 8217:
                // For operation 8217 the full error header is shown only when no comments are
                // loaded yet and the song is not marked deleted. Otherwise only the message is
                // toasted, so already-loaded comments stay visible.
                if (commentsAdapter.getComments() == null || commentsAdapter.getComments().size() <= 0) {
                    if (songDeletedLayout.getVisibility() != View.VISIBLE) {
                        addNoDataHeader();
                        listView.getXListViewFooter().hide();
                        listView.setPullLoadEnable(false);
                        // No network takes priority. After that, the message is matched exactly
                        // against two string resources; any other message leaves the header with
                        // only its default tips.
                        if (!NetWorkUtil.isNetworkAvailable(activity)) {
                            noDataView.showNoNet(null);
                        } else if (result.getMessage().equals(getString(R.string.server_err))) {
                            noDataView.showServerError(null);
                        } else if (result.getMessage().equals(getString(R.string.other_net_err))) {
                            noDataView.showNetError(null);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(result.getMessage())) {
                        ToolUtils.showToast(activity, result.getMessage());
                    }
                }
                break;
            case 8227:
                // For operation 8227 the same guard is used as for 8217. Instead of an error kind,
                // the server's message is shown as the empty-state text.
                if (commentsAdapter.getComments() == null || commentsAdapter.getComments().size() <= 0) {
                    if (songDeletedLayout.getVisibility() != View.VISIBLE) {
                        addNoDataHeader();
                        listView.getXListViewFooter().hide();
                        listView.setPullLoadEnable(false);
                        noDataView.showNoData(null, result.getMessage());
                    }
                } else {
                    if (!TextUtils.isEmpty(result.getMessage())) {
                        ToolUtils.showToast(activity, result.getMessage());
                    }
                }
                break;
            case 8212:
                // arg1 is shown as the support count and arg2 as the share count. formatCount
                // appends "(n)", or nothing for zero or negative values.
                supportView.setText("支持");
                supportView.append(formatCount(result.getArg1()));
                shareView.setText("分享");
                shareView.append(formatCount(result.getArg2()));
                break;
            case 8214:
                // The rest runs only when SongGuard.handleResponseMessage returns true for this
                // result. One exact message text opens the recharge dialog; any other non-empty
                // message is toasted.
                if (SongGuard.handleResponseMessage(result)) {
                    String message = result.getMessage();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (message.equals("您的豆豆不足")) {
                        ViewDialog logoutDialog = createLogoutDialog(getActivity());
                        logoutDialog.show();
                    } else {
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            showToast(result.getMessage());
                        }
                    }
                }
                break;
            case 8195:
                Song loadedSong = (Song) result.getReturnObject();
                // The loaded Song replaces the field, but the source of the previous song object
                // is copied onto it first and kept.
                loadedSong.setSource(song.getSource());
                song = loadedSong;
                showSongInfo(song);
                // Hides the deleted-song layout that operation 8196 may have shown. The 8217 and
                // 8227 branches check that layout's visibility.
                songDeletedLayout.setVisibility(View.GONE);
                break;
            case 8196:
                songDeletedLayout.setVisibility(View.VISIBLE);
                break;
            case 8213:
                result.getArg1();
                result.getArg2();
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                // The loading dialog is already dismissed at the top of this method, so this check
                // normally finds it hidden.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ((SongCommentRequest) logic).requestSongStats(song);
                break;
            case 8226:
                lastLogicResult = result;
                break;
            case 8193:
                // The boolean result is forwarded to the playback service together with the
                // current song.
                boolean isCollect = (Boolean) result.getReturnObject();
                PlaybackServiceUtil.noticeCollect(song, isCollect, true);
                break;
            case 8197:
                showToast(result.getMessage());
                break;
            case 196609:
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToolUtils.showToast(activity, result.getMessage());
                }
                break;
        }
    }

    /*获取参数*/
    @Override
    protected void handleArguments(Bundle savedInstanceState) {
        activity = getActivity();
        song = (Song) savedInstanceState.getSerializable("song");
        currentComment = (Comments) savedInstanceState.getSerializable("currentComment");
        if (currentComment != null) {
            commentId = currentComment.getId();
        } else {
            commentId = savedInstanceState.getString("commentId");
        }
        publishComments.setRootKind(song.getType());
        publishComments.setRootId("" + song.getId(), song.getUser() != null ? song.getUser().getId() : -1);
        publishComments.setUser(song.getUser());
        if (song != null) {
            source = song.getSource();
        }
    }

    /**
     * Creates the header view and its NoDataViewUtils helper only once and reuses them. The header
     * is added to the list on every call, and requestData removes it again.
     */
    private void addNoDataHeader() {
        if (noDataHeader == null) {
            noDataHeader = View.inflate(getActivity(), R.layout.no_data_view_homepage, null);
        }
        if (noDataView == null) {
            noDataView = new NoDataViewUtils(noDataHeader, this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Match-parent params let the tips fill the header area.
            noDataView.showHeadTips(params);
        }
        listView.addHeaderView(noDataHeader, null, false);
    }

    /*初始化变量*/
    @Override
    protected void initState2() {
        pageSize = 20;
        if (currentComment != null) {
            currentComments.add(currentComment);
        }
    }

    /*初始化视图控件*/
    @Override
    protected void initViews(View view) {
        bindTitleBar(view);
        backButton.setVisibility(View.VISIBLE);
        commentLayout = (LinearLayout) view.findViewById(R.id.comment_View);
        songDeletedLayout = (LinearLayout) view.findViewById(R.id.song_is_delete);
        commentInput = (EditText) commentLayout.findViewById(R.id.mEditText);
        loadingDialog = new SilentLoadingDialog(activity);
        head = LayoutInflater.from(activity).inflate(R.layout.music_comment_head_view, null);
        songInfoLayout = (RelativeLayout) head.findViewById(R.id.song_info_layout);
        songIconView = (FrescoDraweeView) head.findViewById(R.id.songIcon);
        songNameView = (TextView) head.findViewById(R.id.songName);
        userNameView = (TextView) head.findViewById(R.id.userName);
        supportView = (TextView) head.findViewById(R.id.tv_support);
        collectView = (TextView) head.findViewById(R.id.tv_collection);
        shareView = (TextView) head.findViewById(R.id.tv_share);
        downloadView = (TextView) head.findViewById(R.id.tv_download);
        // Saved before any count is appended, so showSongInfo always starts from the bare label.
        downloadLabel = downloadView.getText();
        rankDescLayout = (LinearLayout) head.findViewById(R.id.doki_rank_desc_layout);
        rankNumView = (TextView) head.findViewById(R.id.doki_rank_num_tv);
        currentCommentTitle = (TextView) head.findViewById(R.id.rl_current_comment_list_title);
        hotCommentTitle = (TextView) head.findViewById(R.id.rl_hot_comment_list_title);
        newCommentTitle = (TextView) head.findViewById(R.id.rl_new_comment_list_title);
        currentCommentList = (MyExpandListView) head.findViewById(R.id.xhv_musicdetail_current);
        hotCommentList = (MyExpandListView) head.findViewById(R.id.xhv_musicdetail_hot);
        listView = (XExpandHeadListView) view.findViewById(R.id.xhv_musicdetail);
        // The header is added before setAdapter. Older Android versions reject addHeaderView on a
        // ListView that already has an adapter.
        listView.addHeaderView(head);
        commentsAdapter = new CommentListAdapter(activity, mainComments, publishComments, handler, 102, tag);
        hotAdapter = new CommentListAdapter(activity, hotComments, publishComments, handler, 102, tag);
        hotCommentList.setAdapter(hotAdapter);
        currentAdapter = new CommentListAdapter(activity, currentComments, publishComments, handler, 102, tag);
        currentCommentList.setAdapter(currentAdapter);
        // Expands the highlighted comment's groups. currentCommentList already has its adapter at
        // this point.
        expandCurrentComments();
        listView.setAdapter(commentsAdapter);
        listView.setGroupIndicator(null);//设置没有默认箭头
        listView.getXListViewHeader().setHintNormal(getString(R.string.xlistview_header_hint_normal));
        listView.getXListViewHeader().setHintReady(getString(R.string.xlistview_header_hint_ready));
        listView.getXListViewHeader().setHintLoading(getString(R.string.xlistview_header_hint_loading));
        listView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        listView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        listView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
        // Footer loading is on, with auto-load, and pull-to-refresh is off, so onRefresh and
        // onRefreshReady are never needed.
        listView.setPullLoadEnable(true);
        listView.setFooterEmpty(false);
        listView.setFooterAutoLoad(true);
        listView.setPullRefreshEnable(false);
        listView.setRefreshTime(getRefreshTimeText());
        listView.getXListViewFooter().show();
        // The zoom helper is attached last, after the list is fully configured.
        initPullToZoom(listView);
    }

    /*展开当前评论视图*/
    private void expandCurrentComments() {
        // Nothing is shown when there is no highlighted comment, so the title and list keep their
        // layout-defined visibility.
        if (currentComment != null) {
            currentCommentTitle.setVisibility(View.VISIBLE);
            currentCommentList.setVisibility(View.VISIBLE);
            for (int i = 0; i < currentComments.size(); i++) {
                currentCommentList.expandGroup(i);
            }
        }
    }

    /*隐藏当前评论视图*/
    private void hideCurrentComments() {
        currentCommentTitle.setVisibility(View.GONE);
        currentCommentList.setVisibility(View.GONE);
    }

    public void onEventMainThread(CommentEvent event) {
        // Only what == 1 is handled; other codes are ignored. Each list is searched by comment id,
        // and at most one entry per list is removed.
        switch (event.getWhat()) {
            case 1:
                for (int i = 0; i < mainComments.size(); i++) {
                    if (mainComments.get(i).getId().equals(event.getComments().getId())) {
                        mainComments.remove(i);
                        commentsAdapter.notifyDataSetChanged();
                        // When the main list becomes empty, the hot section title and hot list are
                        // hidden as well.
                        if (mainComments.isEmpty()) {
                            hotCommentTitle.setVisibility(View.GONE);
                            hotCommentList.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
                for (int i = 0; i < hotComments.size(); i++) {
                    if (hotComments.get(i).getId().equals(event.getComments().getId())) {
                        hotComments.remove(i);
                        hotAdapter.notifyDataSetChanged();
                        if (hotComments.isEmpty()) {
                            hotCommentTitle.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
                if (currentComment != null) {
                    // When the deleted comment is the highlighted one, a CurrentCommentEvent with
                    // code 1 is posted before it is removed locally.
                    if (currentComment.getId().equals(event.getComments().getId())) {
                        EventBus.getDefault().post(new CurrentCommentEvent(1, currentComment));
                    }
                    for (int i = 0; i < currentComments.size(); i++) {
                        if (currentComments.get(i).getId().equals(event.getComments().getId())) {
                            currentComments.remove(i);
                            currentAdapter.notifyDataSetChanged();
                            // Clearing currentComment makes later events skip the current-list
                            // checks entirely.
                            currentComment = null;
                            hideCurrentComments();
                            break;
                        }
                    }
                }
                break;
        }
    }

    public void onEventMainThread(ReplyEvent event) {
        switch (event.getWhat()) {
            case 1:
                // Every parent comment is scanned. The break only leaves the reply loop, so a
                // matching reply id is removed at most once per parent comment.
                for (int i = 0; i < mainComments.size(); i++) {
                    Comments comments = mainComments.get(i);
                    if (comments.getReplys() != null) {
                        for (int k = 0; k < comments.getReplys().size(); k++) {
                            if (comments.getReplys().get(k).getId().equals(event.getReply().getId())) {
                                comments.getReplys().remove(k);
                                commentsAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
                for (int i = 0; i < hotComments.size(); i++) {
                    Comments comments = hotComments.get(i);
                    if (comments.getReplys() != null) {
                        for (int k = 0; k < comments.getReplys().size(); k++) {
                            if (comments.getReplys().get(k).getId().equals(event.getReply().getId())) {
                                comments.getReplys().remove(k);
                                hotAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
                if (currentComment != null) {
                    // Matches the reply's parent comment id against the highlighted comment. If it
                    // matches, code 2 is posted so listeners can refresh that comment.
                    if (currentComment.getId().equals(event.getReply().getCommentId())) {
                        EventBus.getDefault().post(new CurrentCommentEvent(2, currentComment));
                    }
                    // In this loop there is no break, so every reply of every current comment is
                    // compared.
                    for (int i = 0; i < currentComments.size(); i++) {
                        Comments comments = currentComments.get(i);
                        if (comments.getReplys() != null) {
                            for (int k = 0; k < comments.getReplys().size(); k++) {
                                if (comments.getReplys().get(k).getId().equals(event.getReply().getId())) {
                                    comments.getReplys().remove(k);
                                    currentAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
                break;
            case 2:
                // For what == 2 the reply is added under the comment whose id matches the reply's
                // commentId. contains uses the reply's equals, so a reply already present is not
                // added twice.
                for (int i = 0; i < mainComments.size(); i++) {
                    Comments comments = mainComments.get(i);
                    if (comments.getId().equals(event.getReply().getCommentId())) {
                        if (!comments.getReplys().contains(event.getReply())) {
                            comments.getReplys().add(event.getReply());
                            commentsAdapter.notifyDataSetChanged();
                            // The loop stops only after a successful add. When the reply is
                            // already present, scanning continues through the rest of the list.
                            break;
                        }
                    }
                }
                for (int i = 0; i < hotComments.size(); i++) {
                    Comments comments = hotComments.get(i);
                    if (comments.getId().equals(event.getReply().getCommentId())) {
                        if (!comments.getReplys().contains(event.getReply())) {
                            comments.getReplys().add(event.getReply());
                            hotAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                if (currentComment != null) {
                    if (currentComment.getId().equals(event.getReply().getCommentId())) {
                        EventBus.getDefault().post(new CurrentCommentEvent(2, currentComment));
                    }
                    for (int i = 0; i < currentComments.size(); i++) {
                        Comments comments = currentComments.get(i);
                        if (comments.getId().equals(event.getReply().getCommentId())) {
                            if (!comments.getReplys().contains(event.getReply())) {
                                comments.getReplys().add(event.getReply());
                                currentAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10066329:
                    // One message code sends the user to the login flow.
                    toLogin();
                    break;
                case 29:
                    // After a send, a Comments payload triggers loadComments(false, id). That call
                    // copies the sender's fresh user details onto their existing main comments.
                    Object obj = msg.obj;
                    if (obj != null && obj instanceof Comments) {
                        loadComments(false, ((Comments) obj).getId());
                    }
                    CommentPageTracker.trackCommentSend();
                    hotAdapter.notifyDataSetChanged();
                    currentAdapter.notifyDataSetChanged();
                    commentsAdapter.notifyDataSetChanged();
                    ToolUtils.showToast(activity, "发送成功");
                    // With no comments loaded, the footer switches to its end state instead of
                    // offering load-more.
                    if (commentsAdapter.getCommentCount() <= 0) {
                        updateLoadState(true);
                    }

                    break;

                case 1365:
                    // The updated comment is pushed into all three adapters. The
                    // CurrentCommentEvent is posted when the highlighted comment's id equals
                    // commentId, not when it equals the updated comment's id.
                    Comments updateComment = (Comments) msg.obj;
                    currentAdapter.updateComment(updateComment);
                    if (currentComment != null && currentComment.getId().equals(commentId)) {
                        EventBus.getDefault().post(new CurrentCommentEvent(2, updateComment));
                    }
                    hotAdapter.updateComment(updateComment);
                    commentsAdapter.updateComment(updateComment);
                    break;

                case 30:
                    // Re-expands every main and hot group and forces the footer into its empty
                    // state.
                    for (int i = 0; i < mainComments.size(); i++) {
                        listView.expandGroup(i);
                    }
                    commentsAdapter.notifyDataSetChanged();
                    listView.setFooterEmpty(true);
                    if (commentsAdapter.getGroupCount() <= 0) {
                        updateLoadState(true);
                    }
                    for (int i = 0; i < hotComments.size(); i++) {
                        hotCommentList.expandGroup(i);
                    }
                    hotAdapter.notifyDataSetChanged();
                    currentAdapter.notifyDataSetChanged();
                    break;
                case 31:
                    commentsAdapter.notifyDataSetChanged();
                    hotAdapter.notifyDataSetChanged();
                    currentAdapter.notifyDataSetChanged();
                    break;
                case 32:
                    String str = (String) msg.obj;
                    if (!TextUtils.isEmpty(str)) {
                        showToast(str);
                    }
                    commentsAdapter.notifyDataSetChanged();
                    hotAdapter.notifyDataSetChanged();
                    currentAdapter.notifyDataSetChanged();
                    break;
                case 25:
                    // A message can ask the list to start loading the next page.
                    listView.triggerLoadMore();

                    break;
            }
        }
    };

    /**
     * Opens the comment composer, not a support action. It requires login, a passing SongGuard
     * check on lastLogicResult and SongGuard.checkSongPurchase with mode 1. The dialog gets the
     * same handler as the adapters, the main comment list and the song's source as its index.
     */
    public void showSupportDialog() {
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
        } else if (SongGuard.handleResponseMessage(lastLogicResult) && SongGuard.checkSongPurchase(song, 1)) {
            CommentPageTracker.trackCommentClick();
            // Params carry the song id as text, its type, and the owner id, or -1 when the song
            // has no user.
            ReplyParams params = new ReplyParams("" + song.getId(), song.getType(), song.getUser() != null ? song.getUser().getId() : -1);
            params.setSign(UserApi.getLoginSign(activity));
            CommentDialog dialog = new CommentDialog(activity, handler, 1
                    , params, commentsAdapter.getComments(), 5);
            dialog.setIndex(source);
            dialog.show();
        }
    }


    /**
     * Despite its name, true puts the footer into its end state: empty hint when groups exist,
     * hidden footer when there are none. False restores normal load-more.
     */
    private void updateLoadState(boolean hasMore) {
        listView.stopLoading();
        listView.setRefreshTime(getRefreshTimeText());
        if (hasMore) {
            if (commentsAdapter.getGroupCount() > 0) {
                listView.setFooterEmpty(true);
            } else {
                listView.getXListViewFooter().hide();
            }
            // Posted rather than run inline, so the hint text is applied on a later pass of the
            // main message queue, after this call returns.
            handler.post(new FooterHintTask(hasMore, "留下点什么吧！"));
        } else {
            listView.setFooterEmpty(false);
            listView.setPullLoadEnable(true);
            handler.post(new FooterHintTask(hasMore, "留下点什么吧！"));
        }
    }

    /**
     * Left empty; pull-to-refresh is switched off in initViews.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onRefreshReady() {

    }

    @Override
    public void onLoadMore() {
        // The request carries the last loaded comment id as a cursor. A logged-in user's sign is
        // sent; otherwise an empty string is sent.
        if (MyApplication.getInstance().isLogin) {
            ((SongCommentRequest) logic).requestComments(getLastCommentId(), pageSize, String.valueOf(song.getId()), song.getType(), UserApi.getLoginSign(activity));
        } else {
            ((SongCommentRequest) logic).requestComments(getLastCommentId(), pageSize, String.valueOf(song.getId()), song.getType(), "");
        }
    }

    public String getLastCommentId() {
        // Returns "0" for an empty list, which is what the first page request uses. With ids a, b,
        // c loaded, it returns "c".
        return mainComments.size() > 0 ? mainComments.get(mainComments.size() - 1).getId() : "0";
    }

    @Override
    public void requestData() {
        //去除没有评论的提示
        if (noDataHeader != null && noDataView != null && listView.getHeaderViewsCount() > 0) {
            listView.removeHeaderView(noDataHeader);
        }
        listView.getXListViewFooter().show();
        listView.setPullLoadEnable(true);
        listView.triggerLoadMore();
    }

    /*刷新歌曲数据*/
    public void showSongInfo(Song song) {
        if (song != null) {
            songNameView.setText(song.getName());
            // The title shows the formatted comment count when it is positive, otherwise the bare
            // label.
            if (song.getComments() > 0) {
                titleView.setText("评论(" + ToolUtils.getFormatNumber(song.getComments()) + ")");
            } else {
                titleView.setText("评论");
            }
            // The collected state is read for the song field, not the parameter; every call site
            // passes that same field.
            updateCollectState(CollectionManager.getInstance().isSongCollected(this.song, getActivity()));
            downloadView.setText(downloadLabel);
            downloadView.append(formatLongCount(song.getDownloadCount()));
            if (song.getUser() != null) {
                songIconView.setImageURI(song.getUser().getPhoto());
                userNameView.setText(song.getUser().getName());
            }
            // INVISIBLE rather than GONE keeps the rank area's space in the layout. The click
            // listener is set only when a rank exists, and the text reads "NO." followed by the
            // rank, for example NO.5.
            if (song.getRank() <= 0) {
                rankDescLayout.setVisibility(View.INVISIBLE);
            } else {
                rankDescLayout.setVisibility(View.VISIBLE);
                rankDescLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DokiEventReporter.reportSongCommentSupport();
                        ActivityUtils.toCheeringMuiscian(MusicCommentFragment.this, 1);
                    }
                });
                rankNumView.setText(String.format("NO.%s", song.getRank()));
            }
        }
    }

    /**
     * Zero or negative counts give an empty span, so the label stays bare. Otherwise the
     * bracketed, formatted number is coloured over its full length with the skin's colour.
     */
    private SpannableString formatCount(int count) {
        SpannableString spannable;
        if (count <= 0) {
            spannable = new SpannableString("");
        } else {
            String text = "(" + ToolUtils.getFormatNumber(count) + ")";
            spannable = new SpannableString(text);
            spannable.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t3)), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Long variant used for the download count. It takes its colour from the theme resource
     * instead of the skin manager.
     */
    private SpannableString formatLongCount(long count) {
        SpannableString spannable;
        if (count <= 0) {
            spannable = new SpannableString("");
        } else {
            String text = "(" + ToolUtils.getFormatNumber(count) + ")";
            spannable = new SpannableString(text);
            spannable.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.colorTextSecondary, null)), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /*把当前歌曲交给各评论列表*/
    private void bindSong() {
        commentsAdapter.setSong(song);
        hotAdapter.setSong(song);
        currentAdapter.setSong(song);
    }

    /*执行动画*/
    private void playScaleAnimation(View view, com.nineoldandroids.animation.Animator.AnimatorListener listener) {
        com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        com.nineoldandroids.animation.ObjectAnimator scaleX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0F, 0.8F, 1.0F});
        com.nineoldandroids.animation.ObjectAnimator scaleY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0F, 0.8F, 1.0F});
        scaleX.setDuration(300L);
        scaleY.setDuration(300L);
        set.playTogether(scaleX, scaleY);
        set.addListener(listener);
        set.start();
    }

    /*初始化控件显示*/
    @Override
    protected void onPostCreateHook() {
        // Fills the header from the song read in handleArguments. A later song load calls
        // showSongInfo again.
        showSongInfo(song);
    }

    /*初始化控件事件*/
    @Override
    protected void initListeners() {
        listView.setXListViewListener(this);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.getInstance().isLogin) {
                    if (song != null) {
                        showSupportDialog();
                    }
                } else {
                    toLogin();
                }
            }
        });
        // The touch handler opens the composer on press and consumes the press. Because of that,
        // the EditText never takes focus or raises the keyboard itself.
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (MyApplication.getInstance().isLogin) {
                        if (song != null) {
                            showSupportDialog();
                        }
                    } else {
                        toLogin();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (MyApplication.getInstance().isLogin) {
                    if (song != null) {
                        showSupportDialog();
                    }
                } else {
                    toLogin();
                }
            }
        });
        commentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (MyApplication.getInstance().isLogin) {
                        if (song != null) {
                            showSupportDialog();
                        }
                    } else {
                        toLogin();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentPageTracker.trackCollect();
                if (!MyApplication.getInstance().isLogin) {
                    toLogin();
                } else {
                    // The collected state is read before the animation starts and captured, so the
                    // toggle direction is fixed even if the state changes during the animation.
                    final boolean collected = CollectionManager.getInstance().isSongCollected(song, getActivity());
                    playScaleAnimation(collectView, new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(com.nineoldandroids.animation.Animator arg0) {

                        }

                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            // The toggle runs only when the animation ends. A cancelled animation
                            // changes nothing.
                            if (collected) {
                                boolean isCollectSuc = CollectionManager.getInstance().cancelCollectSong(song, getActivity());
                                SongDetailTracker.trackCollect(2);
                                // After a successful cancel the button is deselected; after a
                                // failed cancel it stays selected.
                                collectView.setSelected(!isCollectSuc);
                                updateCollectState(!isCollectSuc);
                                showToast(isCollectSuc ? "取消收藏成功" : "取消收藏失败");
                                if (isCollectSuc) {
                                    // The event carries this fragment's tag, so this fragment's
                                    // own StringPair handler ignores it while other screens
                                    // refresh.
                                    EventBus.getDefault().post(new StringPair(song.getKey(), tag));
                                }
                            } else {
                                ChannalStats.trackCollect();

                                boolean isCollectSuc = CollectionManager.getInstance().collectSong(song, getActivity());
                                SongDetailTracker.trackCollect(1);
                                collectView.setSelected(isCollectSuc);
                                updateCollectState(isCollectSuc);
                                showToast(isCollectSuc ? "收藏成功" : "收藏失败");
                                if (isCollectSuc) {
                                    EventBus.getDefault().post(new StringPair(song.getKey(), tag));
                                }
                            }
                            // The player is notified after every toggle attempt, successful or
                            // not.
                            PlayerController.notifyCollectChanged(song);

                        }

                        @Override
                        public void onAnimationCancel(com.nineoldandroids.animation.Animator arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator arg0) {

                        }
                    });
                }
            }
        });
        supportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard and purchase checks run first, followed by tracking and a record, and
                // only then the login and network checks.
                if (SongGuard.handleResponseMessage(lastLogicResult) && SongGuard.checkSongPurchase(song, 2)) {
                    CommentPageTracker.trackSupport();
                    UflRecorder.addRecord(getActivity(), song, "support");
                    if (!MyApplication.getInstance().isLogin) {
                        toLogin();
                    } else if (!ToolUtils.checkNetwork(getActivity())) {
                        ToolUtils.showToast(getActivity(), getResources().getString(R.string.err_no_net));
                    } else {
                        // The first support shows a confirm dialog. "Don't remind" is saved only
                        // when the user confirms with the checkbox ticked; later taps send the
                        // request directly.
                        boolean isFirst = UserApi.isFirstSupportSong();
                        if (isFirst) {
                            supportDialog = new ConfirmDialog(getActivity())
                                    .setConfirmTextColor(getResources().getColor(R.color.red3))
                                    .setCheckBoxVisible(true)
                                    .setCheckBoxText("  下次不再提示").setTitleText("支持歌曲").setMessage("投喂100个豆豆支持该歌曲一次")
                                    .setRightClickListener(new ConfirmDialog.RightClickListener() {
                                        @Override
                                        public void rightClick() {
                                            if (NetWorkUtil.isNetworkAvailable(getActivity()) && song != null) {
                                                // The loading dialog shown here is dismissed at the
                                                // top of onLogicCallback.
                                                loadingDialog.show();
                                                ((SongCommentRequest) logic).requestSongSupport(song, UserApi.getLoginSign(getActivity()));// 支持歌曲
                                                if (supportDialog.isChecked()) {
                                                    UserApi.setFirstSupportSong(false);
                                                }
                                            }
                                        }
                                    });
                            supportDialog.show();
                        } else {
                            if (song != null) {
                                loadingDialog.show();
                                ((SongCommentRequest) logic).requestSongSupport(song, UserApi.getLoginSign(getActivity()));// 支持歌曲
                            }
                        }
                    }
                }
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentPageTracker.trackShare();
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getResources().getString(R.string.err_no_net));
                    return;
                }
                // The share dialog is built once, with the song object held at that moment. Later
                // taps reuse it.
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(getActivity(), song, -1);
                    shareDialog.setShareListener(new ShareListener() {

                        @Override
                        public void onStart(int arg0) {

                        }

                        @Override
                        public void onError(int arg0, ShareError arg1) {

                        }

                        @Override
                        public void onComplete(int arg0, ShareCompleteInfo arg1) {
                            ((SongCommentRequest) logic).requestSongStats(song);
                        }

                        @Override
                        public void onCancel(int arg0, ShareCancel arg1) {

                        }
                    });
                }
                shareDialog.show();
            }
        });
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentPageTracker.trackDownload();
                if (!MyApplication.getInstance().isLogin) {
                    toLogin();
                } else if (song != null) {
                    // The downloader is created once with its callback, and reused for later taps
                    // after setSong.
                    if (downloadHelper == null) {
                        downloadHelper = new SongDownloader(getActivity(), song);
                        downloadHelper.setCallback(new SongDownloader.DownloadCallback() {
                            @Override
                            public void onDownloadReady() {
                            }
                        });
                    } else {
                        downloadHelper.setSong(song);
                    }
                    downloadHelper.startDownload();
                }
            }
        });
        songInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a song with a name is present.
                if (song == null || song.getName() == null)
                    return;
                Song currentSong = PlayerController.getCurrentSong();
                // When another song is playing, the user confirms before playback switches.
                // Tapping the song that is already playing opens the player directly.
                if (!song.equals(currentSong)) {
                    if (playDialog == null) {
                        playDialog = new ConfirmDialog(getActivity());
                        playDialog.setRightClickListener(new ConfirmDialog.RightClickListener() {
                            @Override
                            public void rightClick() {
                                PlayerController.playSong(song);
                                ToolUtils.toPlayActivity(getActivity());
                            }
                        });
                    }
                    playDialog.setMessage("开始播放《" + song.getName() + "》?");
                    playDialog.show();
                } else {
                    ToolUtils.toPlayActivity(getActivity());
                }
            }
        });
    }

    /**
     * Adds one to the stored collect count when collected. For example, a count of 10 shows the
     * collected label with (11); not collected, it shows the plain label with (10); 0 and not
     * collected shows the bare label.
     */
    private void updateCollectState(boolean isCollected) {
        int total = song.getCollect();
        String text = "收藏";
        if (isCollected) {
            text = "已收藏";
            total++;
        }
        collectView.setSelected(isCollected);
        collectView.setText(text);
        collectView.append(formatCount(total));
    }

    /*适配器在initViews中创建*/
    @Override
    protected void initAdapter() {
    }

    /**
     * Returns false, so this fragment does not register with the player.
     */
    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void loadData() {
        // Fetches the highlighted comment, sends the song, requests the counters and starts the
        // first page of comments. All of these depend on song being set.
        loadComments(true, commentId);
        ((SongCommentRequest) logic).sendSong(song);
        ((SongCommentRequest) logic).requestSongStats(song);
        listView.triggerLoadMore();
        if (MyApplication.getInstance().isLogin) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * After login the adapters re-read the current user id, and the song is sent again, now with
     * the logged-in state.
     */
    @Override
    public void onLoginSuccess() {
        if (commentsAdapter != null) {
            commentsAdapter.refreshCurrentUserId();
        }
        if (hotAdapter != null) {
            hotAdapter.refreshCurrentUserId();
        }
        if (currentAdapter != null) {
            currentAdapter.refreshCurrentUserId();
        }
        ((SongCommentRequest) logic).sendSong(song);
    }

    /**
     * The adapters re-read the current user id after logout. The song is not resent.
     */
    @Override
    public void onLogoutSuccess() {
        super.onLogoutSuccess();
        if (commentsAdapter != null) {
            commentsAdapter.refreshCurrentUserId();
        }
        if (hotAdapter != null) {
            hotAdapter.refreshCurrentUserId();
        }
        if (currentAdapter != null) {
            currentAdapter.refreshCurrentUserId();
        }

    }

    /**
     * Only the song is saved, under the same "song" key that onInflate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (song != null)
            outState.putSerializable("song", song);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        // Restores the song when the fragment is inflated from a layout with saved state.
        if (savedInstanceState != null)
            song = (Song) savedInstanceState.getSerializable("song");
    }

    private void loadComments(final boolean isNeedCurrent, String id) {
        // Nothing happens for an empty or null id. Type "yc" maps to "1", "fc" to "2" and any
        // other type to "3"; for example, an "fc" song sends "2".
        if (!TextUtils.isEmpty(id)) {
            CommentLoader.getInstance().loadComment(id, String.valueOf(song.getId()), song.getType().equals("yc") ? "1" : (song.getType().equals("fc") ? "2" : "3"), tag, new CommentLoader.CommentCallback() {
                @Override
                public void onSuccess(Comments comment) {
                    if (comment != null) {
                        // With isNeedCurrent, the loaded comment replaces the highlighted one and
                        // its groups are expanded.
                        if (isNeedCurrent) {
                            currentComments.clear();
                            currentComment = comment;
                            currentComments.add(currentComment);
                            currentAdapter.setComments(currentComments);
                            expandCurrentComments();
                        } else {
                            // Otherwise the loaded comment's user is copied onto every main
                            // comment by the same user id, skipping entries without a user or with
                            // state 3. This refreshes the author's details across the list after a
                            // send.
                            for (int i = 0; i < mainComments.size(); i++) {
                                if (mainComments.get(i).getUser() == null) continue;
                                if (mainComments.get(i).getState() == 3) continue;
                                if (comment.getUser() != null) {
                                    if (mainComments.get(i).getUser().getId() == comment.getUser().getId()) {
                                        mainComments.get(i).setUser(comment.getUser());
                                    }
                                }
                            }
                            commentsAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailed(String errorMsg) {
                }
            });
        }
    }

    /**
     * Shows the low-balance prompt. It cannot be dismissed by back or an outside tap, only by its
     * two buttons. Confirm opens TrsasureActivity with a fixed "isFromPage" extra and records a
     * recharge event.
     */
    private ViewDialog createLogoutDialog(final Activity activity) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_logout, null);
        TextView msgTV = (TextView) view.findViewById(R.id.tv_logoutdialog_title);
        TextView okTV = (TextView) view.findViewById(R.id.bt_logout_dailog_exit);
        TextView cancleTV = (TextView) view.findViewById(R.id.bt_logout_dailog_cancle);
        final ViewDialog dialog = ViewDialog.create(activity, view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        msgTV.setText("您的豆豆数额不足，可以兑换豆豆继续支持这首歌哦");
        okTV.setText("确定");
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TrsasureActivity.class);
                intent.putExtra("isFromPage", "music_detail_doudou_not_enough");
                activity.startActivity(intent);
                SongDetailTracker.trackRecharge();
                dialog.dismiss();
            }
        });
        cancleTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Sets the footer hint after a delay through the handler. load is the flag passed to
     * updateLoadState.
     */
    private class FooterHintTask implements Runnable {

        private boolean load;
        private String hint;

        private FooterHintTask(boolean load, String hint) {
            this.load = load;
            this.hint = hint;
        }

        @Override
        public void run() {
            TextView xlistview_footer_hint_textview = (TextView) listView.getXListViewFooter().findViewById(R.id.xlistview_footer_hint_textview);
            // The passed hint is applied first. It stays in place only when no comments are
            // loaded.
            xlistview_footer_hint_textview.setText(hint);
            listView.getXListViewFooter().setHintEmpty(hint);
            listView.invalidate();
            // With comments present, true switches to the empty-footer string and false to the
            // normal hint. isAdded guards the resource lookups, since the task runs after a delay.
            if (commentsAdapter.getCommentCount() != 0) {
                if (load) {
                    if (MusicCommentFragment.this.isAdded()) {
                        xlistview_footer_hint_textview.setText(getString(R.string.xlistview_footer_hint_empty));
                        listView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
                    }
                } else {
                    if (MusicCommentFragment.this.isAdded()) {
                        xlistview_footer_hint_textview.setText(getResources().getString(R.string.xlistview_footer_hint_normal));
                    }
                }
            }
        }
    }

    public void onEventMainThread(StringPair event) {
        // Ignores events without a key or before a song is set.
        if (TextUtils.isEmpty(event.key) || song == null)
            return;
        if (event.key.equals(song.getKey())) {
            // Events carrying this fragment's own tag come from its own collect toggle and are
            // skipped, because the label was already updated there.
            if (TextUtils.isEmpty(event.value) || !event.value.equals(tag)) {
                updateCollectState(CollectionManager.getInstance().isSongCollected(song, getActivity()));
            }
        }
    }

    public void onEventMainThread(AlbumTag albumTag) {
        // Resends the song on any album tag event while logged in.
        if (MyApplication.getInstance().isLogin) {
            ((SongCommentRequest) logic).sendSong(song);
        }
    }

    public void onEventMainThread(AlbumSummary albumSummary) {
        // Resends the song only when the album summary's code equals the song id and its label
        // equals the song type.
        if (logic != null && MyApplication.getInstance().isLogin && song != null && song.getId() == albumSummary.getCode()
                && song.getType().equals(albumSummary.getLabel())) {
            ((SongCommentRequest) logic).sendSong(song);
        }
    }
}
