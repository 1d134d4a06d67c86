/*
 * Shows the body of a song's detail page: the singer's card with a follow toggle, the song's
 * afflatus text and lyrics, a grid of fans, and a paged, expandable comment list with a separate
 * hot-comment list in its header. The song arrives in a Bundle under "song" in handleArguments,
 * and bindSongInfo fills the header once the activity exists. Requests go through the
 * SongCommentRequest logic object, and every answer comes back to onLogicCallback keyed by an
 * integer tag. The two comment adapters and the comment dialog post their own events to the shared
 * handler. Paging is driven by the list's load-more footer: onLoadMore asks for the next page
 * after the last loaded comment id, and updateFooterState decides whether the footer keeps
 * offering more or shows the end or empty hint.
 */
package com.dalvotix.client.play.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.widget.XListView;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.PublishComments;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.play.CommentDialog;
import com.dalvotix.client.play.CommentListAdapter;
import com.dalvotix.client.play.FansViewHolder;
import com.dalvotix.client.play.MusicdetailActivity;
import com.dalvotix.client.play.ReplyParams;
import com.dalvotix.client.play.comment.SongCommentRequest;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.play.entity.StateBean;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.CollapsibleTextViewM;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.MyExpandListView;
import com.dalvotix.client.widget.XExpandAbleListView;
import com.dalvotix.client.widget.XExpandHeadListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import midevik.PullToZoomHelper;

public class MusicDetailBodyFragment extends SingBaseSupportFragment<SongCommentRequest> implements View.OnClickListener, XListView.IXListViewListener, NoDataViewUtils.RequestDataCallBack {

    private FrescoDraweeView userIconView;

    private ImageView vipIcon;

    private TextView supportCountView;

    private TextView singerNameView;

    private TextView followButton;

    private CollapsibleTextViewM msgView;

    private CollapsibleTextViewM lrcView;

    /**
     * Collapse state handed to msgView with the afflatus text; a new one is made each time
     * bindSongInfo shows that text.
     */
    private StateBean textState;

    private GridLayout fansContributeContainer;

    private Activity activity;

    /**
     * Comments asked for per page; a reply with at least this many comments is taken to mean more
     * pages may follow.
     */
    private int pageSize = 20;
    /**
     * Newest comments in load order; the last entry's id is the paging cursor, and commentAdapter
     * reads this same list.
     */
    private ArrayList<Comments> commentList = new ArrayList();
    private ArrayList<Comments> hotCommentList = new ArrayList();
    /**
     * Shared by both adapters; it carries the song's kind, id and owner so replies and new
     * comments know their root.
     */
    private PublishComments publishComments = new PublishComments();

    private XExpandAbleListView mainListView;
    private Song song;

    private RelativeLayout fansListLayout;

    private RelativeLayout hotCommentTitle;
    private RelativeLayout newCommentTitle;
    private CommentListAdapter commentAdapter;
    private CommentListAdapter hotCommentAdapter;
    private MyExpandListView hotListView;
    private TextView fansTipView;
    private NoDataViewUtils noDataViewUtils;
    private View noDataView;
    private LoadingDialog loadingDialog;

    private View msgLayout;
    private View lrcLayout;

    private LinearLayout followLayout;

    /**
     * Copy of the latest fan list, cleared and refilled on each such answer before the grid is
     * rebuilt.
     */
    private ArrayList<User> contributors = new ArrayList<>();

    /**
     * Hot comments come with every comment page, but only the first reply's hot comments are kept;
     * this flag then stays true.
     */
    private boolean hotCommentsLoaded = false;

    private PullToZoomHelper zoomHelper;

    private boolean lazyLoad;

    /**
     * Inflates a new fans grid cell on every call, keeping the FansViewHolder as the plain tag and
     * the user under the R.id.add key so the click handler can read it back.
     */
    private View createContributorView(User user){
        View convertView = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.fans_contribute_list_item, null);
            convertView.setTag(new FansViewHolder(activity, convertView));
            convertView.setTag(R.id.add, user);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the user stored on the tapped cell, so each cell opens its own
                    // profile; the id and the whole serialized user are both passed to
                    // VisitorActivity.
                    User user = (User) v.getTag(R.id.add);

                    Intent intent = new Intent();
                    intent.setClass(activity, VisitorActivity.class);
                    intent.putExtra("com.dalvotix.client.userId", user.getId());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("com.dalvotix.client.userInfo", user);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Rebuilds the fans grid from scratch: old cells are removed, then each user gets a cell sized
     * to a quarter of the usable width and bound with its position.
     */
    private void showContributors(ArrayList<User> contributors) {
        if (fansContributeContainer.getChildCount() > 0)
            fansContributeContainer.removeAllViews();
        int colum = 4;
        int itemSliderMarginLeft = ToolUtils.dip2px(activity, 13);
        // Example: a 1080 px wide screen at density 3 gives a 39 px margin, so (1080 - 78) / 4 =
        // 250 px per cell after integer division.
        int itemWith = (ToolUtils.getWidth(activity) - (itemSliderMarginLeft * 2)) / colum;
        int count = contributors.size();
        for (int i = 0; i < count; i++) {
            User contributor = contributors.get(i);
            View itemView = createContributorView(contributor);
            ((FansViewHolder) itemView.getTag()).bind(contributor,i);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(new ViewGroup.LayoutParams(itemWith, ViewGroup.LayoutParams.WRAP_CONTENT));
            fansContributeContainer.addView(itemView, params);
        }
    }

    /**
     * Shared with both comment adapters and the comment dialog; they report back by posting
     * messages whose what value picks a branch below.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Re-expands every comment group so replies stay visible, then sets the footer to
                // its end state only when no group is left.
                case 30:
                    for (int i = 0; i < commentList.size(); i++) {
                        mainListView.expandGroup(i);
                    }
                    commentAdapter.notifyDataSetChanged();
                    if (commentAdapter.getGroupCount() > 0)
                        updateFooterState(false);
                    else
                        updateFooterState(true);
                    break;
                case 32:
                    // The message is optional; the list is refreshed either way.
                    String errmsg = (String) msg.obj;
                    if (errmsg != null)
                        showToast(errmsg);
                    commentAdapter.notifyDataSetChanged();
                    break;
                case 1365:
                    // The changed comment may sit in both lists, so both adapters are told.
                    Comments comment = (Comments) msg.obj;
                    hotCommentAdapter.updateComment(comment);
                    commentAdapter.updateComment(comment);
                    break;
                case 29: // 发表评论成功
                    // With arg1 equal to 1 the new comment is also shown as a danmaku; this casts
                    // the host to MusicdetailActivity, so this branch needs that activity as host.
                    if (msg.arg1==1){
                        Comments comments = (Comments) msg.obj;
                        if (comments!=null&&activity!=null){
                            ((MusicdetailActivity)activity).showDanmaku(comments.getContent(),comments.getUser().getPhoto());
                        }
                    }

                    commentAdapter.notifyDataSetChanged();
                    ToolUtils.showToast(activity, "发送成功");
                    // The footer goes to its empty state only when the adapter holds no comment at
                    // all after the post.
                    if (commentAdapter.getCommentCount() > 0) {
                        updateFooterState(false);
                    } else {
                        updateFooterState(true);
                    }
                    break;
                case 31:
                    commentAdapter.notifyDataSetChanged();
                    break;
                case 25:
                    // Starts another page load through the list footer, the same path onLoadMore
                    // is reached by.
                    mainListView.triggerLoadMore();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Fills the header from song; it needs initViews to have run and song to carry a user, since
     * the user is read before any check.
     */
    private void bindSongInfo() {

        commentAdapter.setSong(song);
        hotCommentAdapter.setSong(song);
        userIconView.setImageURI(song.getUser().getPhoto());
        VipIconHelper.setBigVIcon(song.getUser().getBigv(),vipIcon);
        singerNameView.setText(song.getUserName());
        supportCountView.setText("人气 : " + ToolUtils.getFormatNumber(song.getUser().getRq()));
        // Holds the singer's id (a tap follows) until the follow-state answer (8208) arrives and
        // sets the real value.
        followButton.setTag(song.getUser().getId());

        // A song by the logged-in user hides the follow controls; otherwise the follow state is
        // asked for only when logged in, and the answer lands in the 8208 branch.
        if (song.getUser() != null && song.getUser().getId() == UserApi.getUserId()) {
            followButton.setVisibility(View.GONE);
            followLayout.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            followLayout.setVisibility(View.VISIBLE);
            if (MyApplication.getInstance().isLogin) {
                KGLog.d(getClass().getName(), "userId" + UserApi.getUserId() + "  songuserId " + song.getUser().getId());
                logic.checkFollow(UserApi.getLoginSign(activity), song.getUser().getId());
            }
        }

        // The text is filtered twice, once here and again into content, before it is made
        // spannable at msgView's text size; an empty result hides the block.
        if (!TextUtils.isEmpty(song.getAfflatus())) {
            String msg = song.getAfflatus();
            textState = new StateBean();
            msgView.setVisibility(View.VISIBLE);
            msg = ToolUtils.StrReplace(ToolUtils.splitAndFilterString(msg));
            msgLayout.setVisibility(View.VISIBLE);
            if (msg != null && msg.length() > 0) {
                msgLayout.setVisibility(View.VISIBLE);
                String content = ToolUtils.StrReplace(ToolUtils.splitAndFilterString(msg));
                // The lyric block's visibility is settled again by the lyric section below, which
                // always runs after this one.
                lrcLayout.setVisibility(View.VISIBLE);
                msgView.setDesc(ToolUtils.convertNormalStringToSpannableString(activity,content,(int)msgView.getDescTextSize()), TextView.BufferType.NORMAL,
                        textState);
            } else {
                msgLayout.setVisibility(View.GONE);
            }
        } else {
            msgLayout.setVisibility(View.GONE);
        }


        // Lyrics follow the same filter-then-show steps as the afflatus text but with their own
        // fresh StateBean; empty lyrics hide the block.
        if (!TextUtils.isEmpty(song.getLyrics())) {
            String lrc = song.getLyrics();
            StateBean lrcState = new StateBean();
            lrcLayout.setVisibility(View.VISIBLE);


            lrc = ToolUtils.StrReplace(ToolUtils.splitAndFilterString(lrc));
            lrcLayout.setVisibility(View.VISIBLE);
            if (lrc != null && lrc.length() > 0) {
                lrcLayout.setVisibility(View.VISIBLE);
                String content = ToolUtils.StrReplace(ToolUtils.splitAndFilterString(lrc));
                lrcLayout.setVisibility(View.VISIBLE);
                lrcView.setDesc(ToolUtils.convertNormalStringToSpannableString(activity, content, (int) (lrcView.getDescTextSize())), TextView.BufferType.NORMAL,
                        lrcState);
            } else {
                lrcLayout.setVisibility(View.GONE);
            }
        } else {
            lrcLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void handleArguments(Bundle savedInstanceState) {
        activity = getActivity();
        song = (Song) savedInstanceState.getSerializable("song");
        publishComments.setRootKind(song.getType());
        publishComments.setRootId(song.getId() + "", song.getUser() != null ? song.getUser().getId() : -1);
        publishComments.setUser(song.getUser());
        if (song == null) {
        }

    }

    @Override
    protected void initViews(View view) {
        loadingDialog = new LoadingDialog(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.music_detail_content_view, null);
        userIconView = (FrescoDraweeView) contentView.findViewById(R.id.userIcon);
        vipIcon = (ImageView) contentView.findViewById(R.id.user_v);
        supportCountView = (TextView) contentView.findViewById(R.id.support_singer_count);
        singerNameView = (TextView) contentView.findViewById(R.id.singer_name);
        followButton = (TextView) contentView.findViewById(R.id.follow_button);
        followLayout = (LinearLayout) contentView.findViewById(R.id.layout_follow);
        msgView = (CollapsibleTextViewM) contentView.findViewById(R.id.msg);
        lrcView = (CollapsibleTextViewM) contentView.findViewById(R.id.lrc);
        msgLayout = contentView.findViewById(R.id.msgLayout);
        lrcLayout = contentView.findViewById(R.id.lrcLayout);
        msgView.setActivity(activity);
        fansContributeContainer = (GridLayout) contentView.findViewById(R.id.fans_contribute_list_container);
        fansListLayout = (RelativeLayout) contentView.findViewById(R.id.rl_fans_list);
        hotCommentTitle = (RelativeLayout) contentView.findViewById(R.id.rl_hot_comment_list_title);
        newCommentTitle = (RelativeLayout) contentView.findViewById(R.id.rl_new_comment_list_title);
        hotListView = (MyExpandListView) contentView.findViewById(R.id.xhv_musicdetail_hot);
        fansTipView = (TextView) contentView.findViewById(R.id.fans_tip);
        mainListView = (XExpandHeadListView) view.findViewById(R.id.xhv_musicdetail);
        mainListView.addHeaderView(contentView);
        // 102: 最新评论, 101: 热门评论
        commentAdapter = new CommentListAdapter(activity, commentList, publishComments, handler, 102, tag);
        hotCommentAdapter = new CommentListAdapter(activity, hotCommentList, publishComments, handler, 101, tag);
        hotListView.setAdapter(hotCommentAdapter);
        mainListView.setAdapter(commentAdapter);
        mainListView.setGroupIndicator(null);
        mainListView.getXListViewHeader().setHintNormal(getString(R.string.xlistview_header_hint_normal));
        mainListView.getXListViewHeader().setHintReady(getString(R.string.xlistview_header_hint_ready));
        mainListView.getXListViewHeader().setHintLoading(getString(R.string.xlistview_header_hint_loading));
        mainListView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        mainListView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        mainListView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
        // Pull-to-refresh stays off; only the footer loads, and it loads on its own when reached.
        mainListView.setPullLoadEnable(true);
        mainListView.setFooterEmpty(false);
        mainListView.setFooterAutoLoad(true);
        mainListView.setPullRefreshEnable(false);
        mainListView.setRefreshTime(getRefreshTimeText());
        mainListView.getXListViewFooter().show();
        initZoomView(mainListView);
    }

    /**
     * Zoom is built disabled; setZoomEnabled and setZoomHeaderHeight do nothing until this has
     * run.
     */
    public void initZoomView(ListView view) {
        zoomHelper = new PullToZoomHelper(view, false);
        zoomHelper.setZoomEnabled(false);
        zoomHelper.setup();
    }

    public void setZoomHeaderHeight(int height) {
        if (zoomHelper != null) {
            zoomHelper.setHeaderHeight(height);
        }
    }

    public void setZoomEnabled(boolean enabled) {
        if (zoomHelper != null) {
            zoomHelper.setZoomEnabled(enabled);
        }
    }

    /**
     * The lazy-load flag is only stored here; setLazyLoad changes what this returns.
     */
    protected boolean isLazyLoad() {
        return lazyLoad;
    }

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    /** Hands a fling of the pager's footer on to the comment list. */
    public void onFooterFling(int velocity) {
        if (mainListView != null) {
            mainListView.fling(velocity);
        }
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected SongCommentRequest createLogic() {
        return createPresenter();
    }


    protected SongCommentRequest createPresenter() {
        return new SongCommentRequest(tag, this);
    }


    @Override
    protected void initState2() {
        // Puts the page size back to 20, the same value the field starts with.
        pageSize = 20;
    }

    @Override
    protected void initAdapter() {

    }

    @Override
    protected void initListeners() {
        // This fragment listens to the follow button, the singer icon and the list's load events;
        // taps on the lyric toggle are only counted for statistics.
        followButton.setOnClickListener(this);
        mainListView.setXListViewListener(this);
        userIconView.setOnClickListener(this);
        lrcView.setOnClickCallback(new CollapsibleTextViewM.OnStatusChangeListener() {
            @Override
            public void onStatusChanged(int resId) {
                PlayPageStatistics.reportLyric();
            }
        });
    }

    protected void initCompleted() {

    }

    @Override
    protected void loadData() {
        logic.loadSongInfo(song);
        mainListView.triggerLoadMore();
    }

    public void onDataEmpty() {
    }

    /**
     * Asks the follow state again, only for a logged-in user; the answer is handled in the 8208
     * branch.
     */
    public void refreshFollowState() {
        if (MyApplication.getInstance().isLogin) {
            logic.checkFollow(UserApi.getLoginSign(activity), song.getUser().getId());
        }
    }


    /**
     * Song info is bound here, after the activity exists, because bindSongInfo reads from activity
     * for sizes and login state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindSongInfo();
    }


    /**
     * The follow button's tag decides the action: 0 means already followed, so a tap unfollows;
     * the singer's id means not followed, so a tap follows. With no tag nothing is sent. The
     * loading dialog shown here is closed at the top of onLogicCallback.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.follow_button:
                PlayPageStatistics.reportFollow();
                if (!MyApplication.getInstance().isLogin) {
                    toLogin();
                } else {
                    MobclickAgent.onEvent(activity, "attentionCount");
                    if (followButton.getTag() != null) {
                        loadingDialog.show("正在操作,请稍候...");
                        if ((int) followButton.getTag() == 0) {
                            logic.unfollow(UserApi.getLoginSign(activity), song.getUser().getId());
                        }
                        if ((int) followButton.getTag() == song.getUser().getId()) {
                            logic.follow(UserApi.getLoginSign(activity), song.getUser().getId());
                        }
                        MobclickAgent.onEvent(activity, "songDetaiAttentionCount");
                    }
                }
                break;
            case R.id.userIcon:
                // Opens the singer's profile with the same extras a fans grid cell uses.
                Intent intent = new Intent();
                intent.setClass(activity, VisitorActivity.class);
                intent.putExtra("com.dalvotix.client.userId", song.getUser().getId());
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.dalvotix.client.userInfo", song.getUser());
                intent.putExtras(bundle);
                activity.startActivity(intent);
                break;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.music_detail_listview_head, null);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        if (savedInstanceState != null) {
            song = (Song) savedInstanceState.getSerializable("song");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (song != null) {
            outState.putSerializable("song", song);
        }
    }

    /**
     * 添加无数据提示界面
     */
    private void addNoDataHeader() {
        if (noDataView==null) {
            noDataView = View.inflate(getActivity(), R.layout.no_data_view_homepage, null);
        }
        if (noDataViewUtils==null) {
            noDataViewUtils = new NoDataViewUtils(noDataView, this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            noDataViewUtils.showHeadTips(layoutParams);
        }
        mainListView.addHeaderView(noDataView, null, false);

    }

    @Override
    public void requestData() {
        if (noDataView != null && noDataViewUtils != null && mainListView.getHeaderViewsCount() > 0) {
            mainListView.removeHeaderView(noDataView);
        }
        mainListView.getXListViewFooter().show();
        mainListView.setPullLoadEnable(true);
        mainListView.triggerLoadMore();
    }

    /**
     * Sets the footer hint after the current pass through the handler's queue; the given text
     * stays only while the adapter has no comments, otherwise it is replaced by the end or normal
     * hint.
     */
    private class FooterHintTask implements Runnable {
        private boolean isEmptyState;
        private String hintText;

        private FooterHintTask(boolean isEmptyState, String hintText) {
            this.isEmptyState = isEmptyState;
            this.hintText = hintText;
        }

        @Override
        public void run() {
            // The hint TextView is set directly and also given as the footer's empty hint, so the
            // same text shows whichever state the footer draws.
            TextView footerView = (TextView) mainListView.getXListViewFooter().findViewById(R.id.xlistview_footer_hint_textview);
            footerView.setText(hintText);
            mainListView.getXListViewFooter().setHintEmpty(hintText);
            mainListView.invalidate();
            if (commentAdapter.getCommentCount() == 0)
                return;
            if (isEmptyState) {
                // getString and getResources need the fragment to be attached, hence the isAdded
                // checks.
                if (isAdded()) {
                    footerView.setText(getString(R.string.xlistview_footer_hint_empty));
                    mainListView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
                }
            } else {
                if (isAdded()) {
                    footerView.setText(getResources().getString(R.string.xlistview_footer_hint_normal));
                }
            }
        }
    }

    /**
     * 修改底部状态
     */
    private void updateFooterState(boolean isEmptyState) {
        // Clears any running refresh or load animation and stamps the refresh time before the
        // footer state changes.
        mainListView.stopRefresh();
        mainListView.setRefreshTime(getRefreshTimeText());

        if (isEmptyState) {
            if (commentAdapter.getGroupCount() > 0) {
                mainListView.setFooterEmpty(true);

            } else {
                mainListView.getXListViewFooter().hide();
            }
            handler.post(new FooterHintTask(isEmptyState, "还没有评论，快说两句鼓励ta吧！"));
        } else {
            mainListView.setFooterEmpty(false);
            mainListView.setPullLoadEnable(true);
            handler.post(new FooterHintTask(isEmptyState, "还没有评论，快说两句鼓励ta吧！"));
        }
    }

    public void showCollectDialog() {
        // Logged-out users are sent to login; otherwise a CommentDialog opens for this song with
        // the user's sign, the current comment list and this fragment's handler so it can report
        // back through it.
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
        } else {
            ReplyParams songCollectRequest = new ReplyParams(song.getId() + "", song.getType(), song.getUser() != null ? song.getUser().getId() : -1);
            songCollectRequest.setSign(UserApi.getLoginSign(activity));
            new CommentDialog(activity, handler, 1, songCollectRequest, commentAdapter.getComments(), 5).show();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        if (MyApplication.getInstance().isLogin) {
            logic.requestComments(getLastCommentId(), pageSize, String.valueOf(song.getId()), song.getType(), UserApi.getLoginSign(activity));
        } else {
            logic.requestComments(getLastCommentId(), pageSize, String.valueOf(song.getId()), song.getType(), "");
        }
    }

    /**
     * 刷新评论
     */
    public void refreshComments() {
        if (isAdded()) {
            if (song != null)
                logic.loadSongInfo(song);
        }
    }

    /**
     * Paging cursor: for loaded ids "a" and "b" it returns "b"; with nothing loaded it returns
     * "0".
     */
    public String getLastCommentId() {
        return commentList.size() > 0 ? commentList.get(commentList.size() - 1).getId() : "0";
    }

    @Override
    public void onLogicCallback(LogicResult t, int tag) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();

        if (!isAdded())
            return;
        switch (tag) {
            case 8208: { // 关注状态
                // The returned count above zero means followed: the button turns to its filled
                // look and its tag becomes 0, so the next tap unfollows.
                if (((Integer) t.getReturnObject()).intValue() > 0) {
                    followLayout.setBackgroundResource(R.drawable.shape_musician_follow_bg);
                    followButton.setText("已关注");
                    followButton.setTextColor(getResources().getColor(R.color.white));
                    followButton.setCompoundDrawables(null, null, null, null);
                    followButton.setTag(0);
                } else {
                    followLayout.setBackgroundResource(R.drawable.musician_follow_bg_normal);
                    followButton.setText("关注");
                    followButton.setTextColor(getResources().getColor(R.color.green3));
                    Drawable drawable = getResources().getDrawable(R.drawable.add_follow);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    followButton.setCompoundDrawables(drawable, null, null, null);
                    // Not followed: the tag goes back to the singer's id so the next tap follows.
                    followButton.setTag(song.getUser().getId());
                }
                break;
            }
            case 8209: // 关注成功
                followLayout.setBackgroundResource(R.drawable.shape_musician_follow_bg);
                // After a follow succeeds, the singer's id is also passed to the background
                // service as an added user, and the tag becomes 0.
                BackgroundSerivce.startAddUser(MyApplication.getInstance(), String.valueOf(song.getUser().getId()));
                followButton.setText("已关注");
                followButton.setTextColor(getResources().getColor(R.color.white));
                followButton.setCompoundDrawables(null, null, null, null);
                MobclickAgent.onEvent(activity, "newFoucusCount");
                followButton.setTag(0);
                break;
            case 8210: { // 取消关注成功
                // After an unfollow succeeds, the singer's id is passed to the background service
                // for removal and the button returns to its follow look.
                BackgroundSerivce.startDeleteUser(MyApplication.getInstance(), String.valueOf(song.getUser().getId()));
                followLayout.setBackgroundResource(R.drawable.musician_follow_bg_normal);
                followButton.setText("关注");
                followButton.setTextColor(getResources().getColor(R.color.green3));
                Drawable drawable = getResources().getDrawable(R.drawable.add_follow);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                followButton.setCompoundDrawables(drawable, null, null, null);
                followButton.setTag(song.getUser().getId());
                break;
            }
            case 8211:
                // The returned fan list replaces contributors and rebuilds the grid; an empty list
                // shows the tip in place of the grid, and null leaves the views as they are.
                ArrayList<User> fansList = (ArrayList<User>) t.getReturnObject();
                if (fansList != null) {
                    if (fansList.size() == 0) {
                        fansTipView.setVisibility(View.VISIBLE);
                        fansListLayout.setVisibility(View.VISIBLE);
                        fansContributeContainer.setVisibility(View.GONE);
                    } else {
                        fansTipView.setVisibility(View.GONE);
                        fansListLayout.setVisibility(View.VISIBLE);
                        fansContributeContainer.setVisibility(View.VISIBLE);
                        contributors.clear();
                        contributors.addAll(fansList);
                        showContributors(contributors);
                    }
                }
                break;
            case 8215: // 获取评论
                // Hot comments are taken only from the first reply; an empty first list hides the
                // hot section for good.
                CommentEntity commentEntity = (CommentEntity) t.getReturnObject();
                ArrayList<Comments> hotComments = commentEntity.getHotComments();
                if (!hotCommentsLoaded){
                    if (hotComments != null) {
                        hotCommentList.addAll(hotComments);
                        if (hotCommentList.size() == 0) {
                            hotCommentTitle.setVisibility(View.GONE);
                            hotListView.setVisibility(View.GONE);
                        } else {
                            hotCommentTitle.setVisibility(View.VISIBLE);
                            hotListView.setVisibility(View.VISIBLE);
                            hotCommentAdapter.notifyDataSetChanged();
                        }
                    }
                    hotCommentsLoaded=true;
                }


                // New comments are appended. A page of 20 with pageSize 20 keeps loading; 7 of 20,
                // or no list at all, puts the footer in its end state.
                ArrayList<Comments> commentses = commentEntity.getCommentses();
                if (commentses!=null) {
                        commentList.addAll(commentses);
                        newCommentTitle.setVisibility(View.VISIBLE);
                        if (commentses.size() >= pageSize)
                            updateFooterState(false);
                        else
                            updateFooterState(true);
                }else
                    updateFooterState(true);


                // All groups, old and new, are expanded again so every comment's replies stay
                // open.
                for (int i = 0; i < commentList.size(); i++) {
                    mainListView.expandGroup(i);
                }
                commentAdapter.notifyDataSetChanged();
                break;
            case 8225:
                // Shows the tip in place of the fans grid.
                fansTipView.setVisibility(View.VISIBLE);
                fansListLayout.setVisibility(View.VISIBLE);
                fansContributeContainer.setVisibility(View.GONE);
                break;
            case 8217: // 加载评论失败
                // With no comments on screen, the no-data header replaces the list and loading
                // stops; the variant follows the network state and the message. With comments
                // already shown, only a toast is given.
                if (commentAdapter.getComments() == null || commentAdapter.getComments().size() <= 0) {
                    addNoDataHeader();
                    mainListView.getXListViewFooter().hide();
                    mainListView.setPullLoadEnable(false);
                    if (!NetWorkUtil.isNetworkAvailable(activity)) {
                        noDataViewUtils.showNoNet(null);
                    } else if (t.getMessage().equals(getString(R.string.server_err))) {
                        noDataViewUtils.showServerError(null);
                    } else if (t.getMessage().equals(getString(R.string.other_net_err))) {
                        noDataViewUtils.showNetError(null);
                    }
                } else {
                    if (!TextUtils.isEmpty(t.getMessage())) {
                        ToolUtils.showToast(activity, t.getMessage());
                    }
                }
                break;
            case 196609:
                // Shows the result's message as a toast when there is one.
                if (!TextUtils.isEmpty(t.getMessage())) {
                    ToolUtils.showToast(activity, t.getMessage());
                }
                break;
            case 8193:
                // The returned boolean is passed to PlaybackServiceUtil.noticeCollect together
                // with the song.
                boolean isLiked = (boolean) t.getReturnObject();
                PlaybackServiceUtil.noticeCollect(song, isLiked, true);
                break;
            default:
                break;
        }
    }
}
