/*
 * Shows the comments and replies of one song in an expandable pull-to-refresh list with a comment
 * input bar; the song comes from the intent extras under "Song". Loading runs a CommentLoadTask on
 * a new thread. The task calls CommentApi.fetchComments into its own list and passes that list to
 * the UI handler. handleUiMessage then replaces or extends the shared comments list, expands every
 * group and sets the footer by comparing the result count with pageSize. Refresh starts from maxId
 * "0", and load-more continues from the last shown comment's id. Overlay views show error and
 * no-network states with tap-to-retry, and the input bar either opens a CommentDialog or, when no
 * one is logged in, goes to login through the handler.
 */
package com.dalvotix.client.play;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.widget.XListView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.PublishComments;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.net.ApiResponse;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.XExpandAbleListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

/**
 * 歌曲的评论
 */
public class SongCommendActivity extends
        SingBaseWorkerFragmentActivity {

    /**
     * Posted by CommentLoadTask when fetchComments throws AppException.
     */
    public static final int MSG_ERR_NET = 0x30001; // 网络错误

    /**
     * Posted for a non-ok or null response, a JSONException or a ServerException.
     */
    public static final int MSG_ERR_SERVER = 0x30002; // 服务器错误

    /**
     * Carries a page of comments in obj, with arg1 set to 1 for refresh or 2 for load-more.
     */
    public static final int MSG_UI_GET_COMMEND = 0x20001; // 获取评论

    public static final String TAG = "SongCommendActivity";

    /**
     * Holds the song's root kind, root id with owner id, and user; passed to the adapter.
     */
    private PublishComments publishComments;

    private Song song;

    private XExpandAbleListView commentList;

    /**
     * Backs commentAdapter. This class changes it only in handleUiMessage on the UI thread, and
     * getmaxId reads it.
     */
    private ArrayList<Comments> comments;

    private CommentExpandableAdapter commentAdapter;
    /**
     * Sent as the request limit and used to judge whether more pages exist: a page shorter than
     * this marks the end.
     */
    private int pageSize = 20; //默认每页20
    private LinearLayout commentInputLayout;
    private EditText commentEditText;

    private RelativeLayout frontLayout; //遮罩图层
    private TextView noDataText; //加载的数据为空提示
    private ViewFlipper errorFlipper;
    private TextView netErrorText; //加载网络和服务端错误提示
    private RelativeLayout noWifiLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_commend);
        initData();
        // initData already finishes the activity when the song is missing; returning here keeps
        // views and listeners from being set up without a song.
        if (song == null) {
            return;
        }
        initViews();
        bindListeners();
        // With no network the no-network overlay shows and no request starts. Otherwise
        // startRefresh leads to onRefresh, which starts the first load.
        if (!ToolUtils.checkNetwork(this)){
            showNoWifi();
        } else {
            showLoading();
            commentList.startRefresh();
        }
    }


    private void bindListeners() {
        commentList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefreshReady() {
                // Rebuilds the header's elapsed-time text from lastVisitDate to now whenever the
                // list reports a refresh is ready.
                lastVisitDate = getLastVisitDate();
                commentList.setRefreshTime(String
                        .format(SongCommendActivity.this
                                        .getString(R.string.xlistview_header_last_time),
                                DateUtil.twoDateDistance(
                                        SongCommendActivity.this,
                                        lastVisitDate, new Date())));
            }

            @Override
            public void onRefresh() {
                // Refresh always asks for the first page with maxId "0".
                new Thread(new CommentLoadTask(true, "0")).start();
            }

            @Override
            public void onLoadMore() {
                // Load-more checks the network first, then asks for the page after the last loaded
                // comment's id.
                if(!ToolUtils.checkNetwork(SongCommendActivity.this))
                    showToast(R.string.err_no_net);
                else
                    new Thread(new CommentLoadTask(false, getmaxId())).start();
            }
        });

        commentInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentInput();
            }
        });

        // Touch and click on the edit text both lead to openCommentInput, like the input bar
        // itself.
        commentEditText.setOnTouchListener(touchListener);
        commentEditText.setOnClickListener(clickListener);


        commentInputLayout.setOnTouchListener(touchListener);

        netErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(SongCommendActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                } else {
                    // Disabled until showNetError enables it again, so further taps are ignored
                    // while the retry loads.
                    netErrorText.setEnabled(false);
                    showLoading();
                    commentList.startRefresh();
                }
            }
        });
        noWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(SongCommendActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                } else {
                    // Disabled until showNoWifi enables it again.
                    noWifiLayout.setEnabled(false);
                    showLoading();
                    commentList.startRefresh();
                }
            }
        });

        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(SongCommendActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                } else {
                    // Disabled for the retry, in the same way as the other overlay views.
                    noDataText.setEnabled(false);
                    showLoading();
                    commentList.startRefresh();
                }
            }
        });

    }

    /**
     * Returning true on ACTION_DOWN opens the input and keeps that down event from the view's own
     * handling. Other actions return false and pass through.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    openCommentInput();
                    return true;
            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openCommentInput();
        }
    };

    private void openCommentInput() {
        if(!MyApplication.getInstance().isLogin){
            // Users who are not logged in get message 10066329, which handleUiMessage turns into
            // toLogin.
            mUiHandler.sendEmptyMessage(10066329);
        }else{
            // The owner id falls back to -1 when the song has no user, and the login sign is
            // attached before the dialog opens.
            ReplyParams params = new ReplyParams(song.getId()+"",song.getType(),song.getUser()!=null?song.getUser().getId():-1);
            params.setSign(UserApi.getLoginSign(this));
            // The dialog receives mUiHandler and the adapter's comment list together with the
            // reply parameters.
            new CommentDialog(this, mUiHandler, 1,
                    params, commentAdapter.getComments(), 5).show();
        }
    }

    protected void initViews() {
        initTitleBar();
        commentList = (XExpandAbleListView) findViewById(R.id.xhv_musicdetail);
        // This list is shared with the adapter: handleUiMessage changes it and then notifies the
        // adapter.
        comments = new ArrayList<Comments>();
        commentAdapter = new CommentExpandableAdapter(this, comments,
                publishComments, mUiHandler);
        commentList.setAdapter(commentAdapter);
        commentList.setGroupIndicator(null);
        // Returning true stops taps from collapsing or expanding groups. Groups are expanded in
        // code after each load instead.
        commentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
        commentList.getXListViewHeader().setHintNormal(
                getString(R.string.xlistview_header_hint_normal));
        commentList.getXListViewHeader().setHintReady(
                getString(R.string.xlistview_header_hint_ready));
        commentList.getXListViewHeader().setHintLoading(
                getString(R.string.xlistview_header_hint_loading));
        commentList.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        commentList.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        commentList.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
        commentList.setPullLoadEnable(true);
        commentList.setFooterEmpty(false);
        commentList.setFooterAutoLoad(true);
        commentList.setPullRefreshEnable(true);
        // The header's time label shows the distance from lastVisitDate to now, computed by
        // DateUtil.twoDateDistance.
        saveLastVisitDate();
        lastVisitDate = getLastVisitDate();
        commentList.setRefreshTime(String.format(
                this.getString(R.string.xlistview_header_last_time),
                DateUtil.twoDateDistance(SongCommendActivity.this,
                        lastVisitDate, new Date())));
        // Puts the list into its prepared state before any refresh is started.
        commentList.prepareRefresh();

        backButton.setVisibility(View.VISIBLE);
        titleView.setText("歌曲评论");

        commentInputLayout = (LinearLayout) findViewById(R.id.comment_View);
        commentEditText = (EditText) commentInputLayout.findViewById(R.id.mEditText);

        frontLayout = (RelativeLayout) findViewById(R.id.rl_find_front);
        noDataText = (TextView) findViewById(R.id.no_data_tv);
        errorFlipper = (ViewFlipper) findViewById(R.id.data_error);
        netErrorText = (TextView) findViewById(R.id.net_error_tv);
        noWifiLayout = (RelativeLayout) findViewById(R.id.no_wifi); //无网络提醒

    }

    private void initData() {
        song = (Song) getIntent().getExtras().getSerializable("Song");
        // A missing song shows a toast and finishes the activity; onCreate then sees the null song
        // and stops.
        if (song == null) {
            showToast("参数传递错误");
            finish();
            return;
        }
        publishComments = new PublishComments();
        publishComments.setRootKind(song.getType());
        // Uses the same -1 fallback for a missing owner user as openCommentInput.
        publishComments.setRootId(song.getId() + "", song.getUser()!=null?song.getUser().getId():-1);
        publishComments.setUser(song.getUser());
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
    }


    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            // After a send, refreshes the adapter and shows a toast. The footer shows as empty
            // when the adapter reports no comments.
            case 29:
                commentAdapter.notifyDataSetChanged();
                ToolUtils.showToast(this, "发送成功");

                if(commentAdapter.getCommentCount()<=0){
                    updateFooterState(true);
                }else {
                    updateFooterState(false);
                }
                break;
            case 30:
                // Re-expands every group before notifying, then sets the footer from the adapter's
                // group count.
                for (int i = 0; i < comments.size(); i++) {
                    commentList.expandGroup(i);
                }
                commentAdapter.notifyDataSetChanged();

                if(commentAdapter.getGroupCount()<=0){
                    updateFooterState(true);
                }else {
                    updateFooterState(false);
                }
                break;
            case 32: {
                // Shows the text in obj when present, then refreshes the adapter.
                String text = (String)msg.obj;
                if ( text!=null )
                    showToast(text);
                commentAdapter.notifyDataSetChanged();
                break;
            }
            case SongCommendActivity.MSG_UI_GET_COMMEND: {
                KGLog.d(TAG, msg.arg1 + "");

                ArrayList<Comments> list = (ArrayList<Comments>) msg.obj;
                if (list != null) {
                    // arg1 1 is a refresh, so the old list is cleared before appending; 2 only
                    // appends. With pageSize 20, a page of 20 keeps load-more on, while a page of
                    // 7 marks the footer empty.
                    if (msg.arg1 == 1) { // 刷新
                        comments.clear();
                    }
                    comments.addAll(list);
                    if (list.size() >= pageSize) {
                        updateFooterState(false);
                    } else {
                        updateFooterState(true);
                    }
                } else {
                    // A null list also marks the end of paging.
                    updateFooterState(true);
                }

                // Every group is expanded after each load so replies show without a tap, because
                // group clicks are consumed.
                for (int i = 0; i < comments.size(); i++) {
                    commentList.expandGroup(i);
                }
                commentAdapter.notifyDataSetChanged();
                commentList.stopRefresh();
                // Clears any error overlay once data has arrived, even when the page is empty.
                hideEmptyState();

                break;
            }

            case SongCommendActivity.MSG_ERR_NET:
                commentList.stopRefresh();
                commentList.stopLoading();
                // If comments are already shown, only a toast appears and the list stays. With
                // none, the full error overlay replaces the list.
                if(comments.size()>0) {
                    showToast(R.string.other_net_err);
                }else {
                    showNetError();
                }
                break;

            case SongCommendActivity.MSG_ERR_SERVER:
                commentList.stopRefresh();
                commentList.stopLoading();
                // Same choice as the network case, but with the server error toast.
                if(comments.size()>0) {
                    showToast(R.string.server_err);
                }else {
                    showNetError();
                }
                break;
            // Sent by openCommentInput for users who are not logged in.
            case 10066329:
                toLogin();
                break;
        }
    }

    private void showLoading(){
        // Hides the overlay and readies the list before the caller starts a refresh.
        frontLayout.setVisibility(View.GONE);
        commentList.prepareRefresh();
    }

    private void  showNetError(){
        frontLayout.setVisibility(View.VISIBLE);
        netErrorText.setVisibility(View.VISIBLE);
        netErrorText.setEnabled(true);
        // Flipper child 1 is for load errors; showNoWifi uses child 2.
        errorFlipper.setDisplayedChild(1);
    }

    private void showNoWifi(){
        frontLayout.setVisibility(View.VISIBLE);
        netErrorText.setVisibility(View.VISIBLE);
        errorFlipper.setDisplayedChild(2);
        noWifiLayout.setEnabled(true);
    }

    private void hideEmptyState(){
        frontLayout.setVisibility(View.GONE);
    }
    /**
     * xlistview更新footer
     * @param empty
     */
    private void updateFooterState(boolean empty) {
        // stopLoading ends any load-more in progress first. The hint text is then updated later by
        // a posted FooterHintUpdater that runs on the handler.
        commentList.stopLoading();
        if(empty){
            commentList.setFooterEmpty(true);
            mUiHandler.post(new
                    FooterHintUpdater(empty));
        }else {
            commentList.setFooterEmpty(false);
            // Load-more is switched back on whenever more pages may exist.
            commentList.setPullLoadEnable(true);
            mUiHandler.post(new
                    FooterHintUpdater(empty));
        }
    }

    /**
     * Its loadMore flag receives the empty value from updateFooterState: true shows the end hint
     * and false shows the normal hint.
     */
    private class FooterHintUpdater implements Runnable{

        private boolean loadMore;

        private FooterHintUpdater(boolean loadMore) {
            this.loadMore = loadMore;
        }

        @Override
        public void run() {
            TextView textView = (TextView) commentList.getXListViewFooter().findViewById(R.id.xlistview_footer_hint_textview);
            // An adapter with no groups overrides both cases: the footer is hidden and its text
            // set to "暂无评论".
            if(commentAdapter.getGroupCount()==0){
                commentList.getXListViewFooter().hide();
                textView.setText("暂无评论");
                commentList.getXListViewFooter().setHintEmpty("暂无评论");
                commentList.invalidate();
            }
            else if(loadMore){
                textView.setText(getString(R.string.xlistview_footer_hint_empty));
                commentList.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
            }else {
                textView.setText(getString(R.string.xlistview_footer_hint_normal));
            }
        }
    }

    /**
     * Cursor for load-more: the id of the last comment in the list, or "0" when the list is empty,
     * which is the same value a refresh sends. If the last comment's id is "512", the next page is
     * requested with maxId "512".
     */
    public String getmaxId() {
        return comments.size() > 0 ? comments.get(comments.size() - 1).getId() : "0";
    }

    private class CommentLoadTask implements Runnable {
        /**
         * Each task fills its own new list, separate from the activity's comments, so the
         * background thread never touches the list the adapter reads. The filled list reaches the
         * UI thread in msg.obj.
         */
        private ArrayList<Comments> comments = new ArrayList<>();
        private boolean refresh; //是否刷新
        private String maxId;

        private CommentLoadTask(boolean refresh,String maxId) {
            this.refresh = refresh;
            this.maxId = maxId;
        }

        @Override
        public void run() {
            CommentApi commentManager = new CommentApi();
            try {
                // rootId is the song id as a string and rootKind is the song type; pageSize is the
                // limit.
                ApiResponse result = commentManager.fetchComments(comments, maxId, pageSize,"" + song.getId(), song.getType());
                // Only an ok response posts the comments. Other responses and exceptions post
                // an error message.
                if (result!=null && result.isOk()){
                    Message msg = mUiHandler.obtainMessage();
                    msg.what = MSG_UI_GET_COMMEND;
                    msg.obj = this.comments;
                    if(refresh){
                        msg.arg1 = 1;
                    }else {
                        msg.arg1 = 2;
                    }
                    mUiHandler.sendMessage(msg);
                } else {
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                }
            } catch (AppException e) {
                e.printStackTrace();
                mUiHandler.sendEmptyMessage(MSG_ERR_NET);
            } catch (JSONException e) {
                e.printStackTrace();
                mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
            } catch (ServerException e) {
                e.printStackTrace();
                mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
            }
        }
    }
}
