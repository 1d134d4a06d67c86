/*
 * Shows the paged comment list of one DJ song list and lets the user post, reply to, delete and
 * like comments, keeping the local list in step with server results. Requests go through a
 * SongListResponseHandler presenter, and its results come back to onLogicCallback keyed by action
 * number. Input-bar callbacks and the onEventMainThread handlers are where those actions start. A
 * single CommentEntity holds hot and normal comments; posts and replies are inserted into it
 * before the request is sent, and each edit ends by notifying the adapter. Report runnables are
 * parked in a DelayedTaskManager under string keys such as "like" plus a comment id, and
 * togglePraise runs them by the same key.
 */
package com.dalvotix.client.dj.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.ActivityStatistics;
import com.dalvotix.client.api.CommentLoader;
import com.dalvotix.client.dj.adapter.DJCommentAdapter;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.PublishComments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.musicbox.event.CommentTarget;
import com.dalvotix.client.musicbox.input.CommentInputBar;
import com.dalvotix.client.musicbox.request.SongListResponseHandler;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.stats.VisitorHomeStats;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.reply.ReplyEvent2;
import com.dalvotix.client.ums.DelayedTaskManager;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BottomSpaceDecoration;

import java.util.ArrayList;

/**
 * Implements ScrollableViewProvider so an enclosing scroll helper can reach the recycler view
 * through getScrollableView.
 */
public class DJCommentFragment extends TDataListFragment implements ScrollableViewHelper.ScrollableViewProvider {

    /**
     * Set from the arguments in handleArguments; loadData, loadComments, showCommentMenu and every
     * report runnable read its id, creator and dates from it.
     */
    private DJSongList songList;
    /**
     * Local model behind the adapter: hot comments plus paged normal comments. A first-page result
     * replaces both lists, later pages append to the normal list, and every add, remove or praise
     * edit in this class changes it in place.
     */
    private CommentEntity commentEntity = new CommentEntity();
    /**
     * Describes the root that new comments belong to; it is filled in loadData and handed to the
     * adapter.
     */
    private PublishComments publishComments = new PublishComments();
    /**
     * Created on first use by showCommentMenu and reused after that; released in onDestroy.
     */
    private CommentInputBar commentMenu;
    /**
     * Next page to request, starting at 1. It is only incremented after a successful page load
     * (action 8215), and reset to 1 when onResume reloads after a login.
     */
    private int pageIndex = 1;
    /**
     * Gate checked by requestData; it is set true at construction and in initState2 and is not
     * cleared anywhere in this class.
     */
    private boolean needRefresh = true;
    /**
     * Set when a comment action arrives while logged out; the next onResume reloads from page 1
     * once and clears it.
     */
    private boolean pendingLogin = false;
    /**
     * Keyed store of report runnables; created in initState2 and passed to the presenter with
     * every send.
     */
    private DelayedTaskManager requestGuard;
    private boolean isSelf = false;

    /**
     * This and createLogic each return a new SongListResponseHandler; elsewhere the presenter
     * field is cast to that type.
     */
    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter32();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * Packs the song list as a Serializable and the isSelf flag, under the same keys that
     * handleArguments reads back.
     */
    public static DJCommentFragment newInstance(DJSongList songList, boolean isSelf) {
        Bundle args = new Bundle();
        args.putSerializable("songList", songList);
        args.putBoolean("isSelf", isSelf);
        DJCommentFragment fragment = new DJCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected SongListResponseHandler resetRefreshState() {
        // Binds the handler to this fragment's tag and to this fragment as the receiver of its
        // results.
        return new SongListResponseHandler(tag, this);
    }

    /**
     * Creates a fresh report task store and re-enables loading whenever the base state is
     * initialised.
     */
    @Override
    protected void initState2() {
        super.initState2();
        requestGuard = new DelayedTaskManager();
        needRefresh = true;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        songList = (DJSongList) bundle.getSerializable("songList");
        isSelf = bundle.getBoolean("isSelf");
    }

    /**
     * Releases the input bar only if one was created, and clears the application-wide emoji map
     * before the base teardown.
     */
    @Override
    public void onDestroy() {
        if(commentMenu!=null){
            commentMenu.release();
        }
        MyApplication.getInstance().emojiMap.clear();
        super.onDestroy();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
    }

    /**
     * Sets pageSize to 20, which the page-load branch of onLogicCallback compares against to
     * detect the last page.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.setCanOverTop(false);
        pageSize = 20;
        // Lets the shared pool keep up to 10 recycled views each for view types 104 and 105.
        recyclerLayout.getRecyclerView().getRecycledViewPool().setMaxRecycledViews(104, 10);
        recyclerLayout.getRecyclerView().getRecycledViewPool().setMaxRecycledViews(105, 10);
        // Adds 16dp of bottom spacing, converted to pixels for the current screen density.
        recyclerLayout.getRecyclerView().addItemDecoration(new BottomSpaceDecoration(DisplayUtil.dip2px(getContext(), 16.0F)));
    }

    @Override
    public void onResume() {
        super.onResume();
        VisitorHomeStats.exposePlaylist();
        // After a comment action forced a login, clear both cached lists and fetch page 1 again,
        // now sent with the login sign.
        if(pendingLogin){
            pageIndex = 1;
            commentEntity.getCommentses().clear();
            commentEntity.getHotComments().clear();
            pendingLogin = false;
            requestData();
        }
    }

    /**
     * Builds a comment target for this song list, whose root kind is "dynamicSongList" and whose
     * creator id is -1 when the list has no creator. It then attaches that target to the input
     * bar, creating the bar at position 4 on first use. Returns at once when no song list is set.
     */
    public void showCommentMenu(View v){
        if(songList==null)return;

        CommentRequest request = new CommentRequest(songList.getId(), "dynamicSongList", songList.getCreator() != null?songList.getCreator().getId():-1);
        request.setSign(UserApi.getLoginSign(getActivity()));
        request.setComment("","");

        if(commentMenu==null){
            commentMenu = new CommentInputBar((SingBaseCompatActivity)getActivity(),v);
            commentMenu.setPosition(4);
            commentMenu.setCommentListener(commentListener);
            commentMenu.setCloseListener(new CommentInputBar.CloseCallback() {
                @Override
                public void onClose() {
                    // Closing the bar sends a click report with the label "评论".
                    VisitorHomeStats.reportIvarTypeClick("", "评论");
                }
            });
        }
        commentMenu.setTarget(request);
    }

    /**
     * Ensures the bar exists through showCommentMenu, then clears its text and switches it into
     * comment mode.
     */
    public void dismissCommentMenu(View v){
        if(commentMenu==null){
            showCommentMenu(v);
        }
        // Checked again because showCommentMenu returns without creating the bar when songList is
        // null.
        if(commentMenu!=null){
            commentMenu.clearInput();
            commentMenu.enterCommentMode();
        }
    }

    /**
     * Ensures the bar exists in the same way, then leaves comment mode; the typed text is not
     * cleared here.
     */
    public void hideCommentMenu(View v){
        if(commentMenu==null){
            showCommentMenu(v);
        }
        if(commentMenu!=null){
            commentMenu.exitCommentMode();
        }
    }

    /**
     * Input-bar callbacks. Send and resend update local entries and then call the presenter.
     * Delete chooses between a local-only removal and a server delete.
     */
    CommentInputBar.CommentMsgListener commentListener = new CommentInputBar.CommentMsgListener() {
        @Override
        public void sendCommentMsg(final CommentRequest request) {
            // Captured as finals because the report runnables below read them later, after this
            // call has returned.
            final String commentId = request.getCommentId();
            final String commentUserId = request.getCommentUserId();
            final String replyId = request.getReplyId();
            final String replyUserId = request.getReplyUser()!=null?request.getReplyUser().getId()+"":null;

            // No reply target means a top-level comment; otherwise the text becomes a reply under
            // request.getCommentId().
            if(request.getReplyUser()==null){
                ActivityStatistics.reportCommentClick("歌单评论", "评论");
                //一级评论

                Comments newComment = new Comments();

                newComment.setRootId(request.getRootId(),request.getRootOwnerUserId());
                newComment.setRootKind(request.getRootKind());
                newComment.setPraiseCount(0);
                newComment.setIsPraise(false);
                newComment.setState(1);
                newComment.setContent(request.getContent());
                // No server id exists yet, so the id stays empty and the creation time reads "刚刚"
                // (just now).
                newComment.setId("");
                newComment.setCreateTime("刚刚");
                newComment.setReplys(new ArrayList<Replys>());
                // Inserted at the top of the normal list before the request is sent, so it shows
                // immediately.
                addComment(newComment);

                // The report is keyed by "comment" plus the text; for text "hi" the key is
                // "commenthi". The same guard is then handed to sendComment.
                requestGuard.addTask("comment"+newComment.getContent(), new Runnable() {
                    @Override
                    public void run() {
                        UmsReporter.getInstance().reportEventNineFlagB(
                                MyApplication.getContext(),
                                songList.getId(),
                                String.valueOf(songList.getCreator() != null ? songList.getCreator().getId() : -1),
                                songList.getCreateTime(),
                                songList.getLabelString(),
                                songList.getRecommandTime(),
                                commentId,
                                commentUserId,null,null,true
                        );
                    }
                });
                ((SongListResponseHandler) presenter).sendComment(request.getSign(), newComment, requestGuard);
            }else{
                ActivityStatistics.reportCommentClick("歌单评论", "回复");

                // Reply branch: the new Replys records its parent comment id and owner, its reply
                // target and its root.
                KGLog.d("二级评论。。。。" + request.getReplyUser().getId());
                Replys reply = new Replys();
                reply.setState(1);
                reply.setId("");
                reply.setComments_id(request.getCommentId(),request.getCommentUserId());

                reply.setContent(request.getContent());
                reply.setCreateTime("刚刚");

                reply.setReplyUser(request.getReplyUser());
                reply.setRootId(request.getRootId(),request.getRootOwnerUserId());
                reply.setRootKind(request.getRootKind());

                // addReply stamps the reply with the stored user and appends it under the parent
                // in both the hot and the normal list.
                addReply(reply);

                // Keyed by "comment" plus the parent id plus the text; parent "c9" with text "ok"
                // gives "commentc9ok".
                requestGuard.addTask("comment" + reply.getComments_id() + reply.getContent(), new Runnable() {
                    @Override
                    public void run() {
                        UmsReporter.getInstance().reportEventNineFlagB(
                                MyApplication.getContext(),
                                songList.getId(),
                                String.valueOf(songList.getCreator() != null ? songList.getCreator().getId() : -1),
                                songList.getCreateTime(),
                                songList.getLabelString(),
                                songList.getRecommandTime(),
                                commentId,
                                commentUserId,
                                replyId,
                                replyUserId,
                                true
                        );
                    }
                });
                ((SongListResponseHandler) presenter).sendReply(request.getSign(), reply, requestGuard);
            }
        }

        // Three cases. An empty comment id removes the first hot and first normal comment with the
        // same text, locally only. A comment id with reply id "-1" removes locally through
        // removeCommentOrReply. Any other case sends a server delete for the comment or the reply
        // and parks a report under "delete_comment" plus that id.
        @Override
        public void delCommentMsg(CommentRequest request) {
            final String commentId = request.getCommentId();
            final String commentUserId = request.getCommentUserId();
            final String replyId = request.getReplyId();
            final String replyUserId = request.getReplyUser()!=null?request.getReplyUser().getId()+"":null;

            KGLog.d("删除评论 ："+request.toString());
            if (TextUtils.isEmpty(request.getCommentId())) {
                removeCommentByContent(request.getContent());
            } else if (!TextUtils.isEmpty(request.getCommentId()) && "-1".equals(request.getReplyId())) {
                removeCommentOrReply(request);
            } else {
                // An empty reply id means the whole comment is deleted, so an empty reply argument
                // is passed to deleteComment.
                if (TextUtils.isEmpty(request.getReplyId())) {
                    requestGuard.addTask("delete_comment" + request.getCommentId(), new Runnable() {
                        @Override
                        public void run() {
                            UmsReporter.getInstance().reportEventNineFlagB(
                                    MyApplication.getContext(),
                                    songList.getId(),
                                    String.valueOf(songList.getCreator() != null ? songList.getCreator().getId() : -1),
                                    songList.getCreateTime(),
                                    songList.getLabelString(),
                                    songList.getRecommandTime(),
                                    commentId,
                                    commentUserId,null,null,false
                            );
                        }
                    });
                    ((SongListResponseHandler) presenter).deleteComment(requestGuard, request.getRootId(),request.getRootKind(),request.getCommentId(), "", request.getContent(), request.getSign());
                } else {
                    // Reply delete: keyed by the reply id rather than the comment id, and it
                    // passes the reply id to the server.
                    requestGuard.addTask("delete_comment" + request.getReplyId(), new Runnable() {
                        @Override
                        public void run() {
                            UmsReporter.getInstance().reportEventNineFlagB(
                                    MyApplication.getContext(),
                                    songList.getId(),
                                    String.valueOf(songList.getCreator() != null ? songList.getCreator().getId() : -1),
                                    songList.getCreateTime(),
                                    songList.getLabelString(),
                                    songList.getRecommandTime(),
                                    commentId,
                                    commentUserId,
                                    replyId,
                                    replyUserId,false
                            );
                        }
                    });
                    ((SongListResponseHandler) presenter).deleteComment(requestGuard, request.getRootId(),request.getRootKind(),request.getCommentId(), request.getReplyId(), request.getContent(), request.getSign());
                }
            }
        }

        // Reuses the reply object already in the list: it sets state 1 again, redraws, and sends
        // the reply once more with the current login sign.
        @Override
        public void resendCommentMsg(Replys reply) {
            //二级评论
            reply.setState(1);
            ((DJCommentAdapter) adapter).notifyDataSetChanged();
            ((SongListResponseHandler) presenter).sendReply(UserApi.getLoginSign(MyApplication.getContext()), reply,requestGuard);
        }

        // Same as the reply resend, for a top-level comment, using sendComment.
        @Override
        public void resendCommentMsg(Comments comments) {
            //一级评论
            comments.setState(1);
            ((DJCommentAdapter) adapter).notifyDataSetChanged();
            ((SongListResponseHandler) presenter).sendComment(UserApi.getLoginSign(MyApplication.getContext()),comments,requestGuard);
        }
    };


    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * Loads the page held by pageIndex, but only while needRefresh is set.
     */
    @Override
    protected void requestData() {
        if(needRefresh){
            loadComments();
        }
    }

    /**
     * After the base load, describes the root for new comments as kind "dynamicSongList" with this
     * list's id and its creator id, or -1 with no creator. It then gives the adapter both the song
     * list and that root.
     */
    @Override
    protected void loadData() {
        super.loadData();
        publishComments.setRootKind("dynamicSongList");
        publishComments.setRootId(songList.getId(),songList.getCreator()!=null?songList.getCreator().getId():-1);
        publishComments.setUser(songList.getCreator());

        ((DJCommentAdapter) adapter).setDjSong(songList);
        ((DJCommentAdapter) adapter).setPublishComments(publishComments);
    }

    /**
     * Logged-in users send their login sign; guests request the same page with an empty sign, so
     * the list can be browsed logged out.
     */
    private void loadComments(){
        if (MyApplication.getInstance().isLogin) {
            ((SongListResponseHandler) presenter).loadSongListComments(songList.getId(), UserApi.getLoginSign(getActivity()), pageIndex);
        }else{
            ((SongListResponseHandler) presenter).loadSongListComments(songList.getId(), "", pageIndex);
        }
    }

    protected DJCommentAdapter createAdapter32() {
        return new DJCommentAdapter(this);
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
    }

    /**
     * Runs after the base class has handled the result. Action 8215 carries a loaded page. Actions
     * 8 and 5 carry a comment id whose praise state is flipped locally. Actions 18 and 116 remove
     * a deleted reply or comment. The remaining cases show the result message, and some of them
     * also redraw and reset the input bar.
     */
    @Override
    public void onLogicCallback(LogicResult result, int action) {
        super.onLogicCallback(result, action);
        switch (action) {
            case 8:
                //点赞
                togglePraise(String.valueOf(result.getReturnObject()));
                // Only action 8 also reports the click; action 5 just flips the state.
                VisitorHomeStats.reportIvarTypeClick(String.valueOf(result.getReturnObject()), "点赞");
                break;
            case 5:
                togglePraise(String.valueOf(result.getReturnObject()));
                break;

            case 8215:
                KGLog.d("获取歌单评论成功...");
                CommentEntity entity = (CommentEntity) result.getReturnObject();
                // Page 1 replaces both lists; later pages add normal comments only, so hot
                // comments come from the first page alone.
                if (pageIndex == 1) {
                    commentEntity.setHotComments(entity.getHotComments());
                    commentEntity.setCommentses(entity.getCommentses());
                } else {
                    commentEntity.getCommentses().addAll(entity.getCommentses());
                }
                ((DJCommentAdapter) adapter).setCommentEntity(commentEntity);
                ((DJCommentAdapter) adapter).notifyDataSetChanged();
                // Records how many items the base list holds now that the adapter has the new
                // data.
                loadedCount = dataList.size();
                // A short page ends paging. With pageSize 20, a page of 13 sets NO_MORE, while a
                // full page of 20 keeps NORMAL, so one more request is allowed.
                if(entity.getCommentses().size()<pageSize){
                    recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
                }else {
                    recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
                }
                // Stores the refresh time, then reads it back so that the header text built next
                // shows it.
                saveLastTime();
                getLastTime();
                if (recyclerLayout.getRefreshView() != null) {
                    recyclerLayout.setRefreshTime(getRefreshTimeText());
                }
                updateEmptyView();
                // Incremented last, so the branch above still sees 1 while the first page is
                // handled.
                pageIndex++;
                break;

            case 6:
            case 7:
            case 13:
            case 15:
            case 17:
            case 8217:
                showToast(result.getMessage());
                break;

            // Reports the new reply id when one came back, then falls through to the toast, redraw
            // and input reset shared with 11 and 9.
            case 12: {
                Replys replys = (Replys) result.getReturnObject();
                if(replys!=null && !TextUtils.isEmpty(replys.getId())){
                    VisitorHomeStats.reportIvarTypeClick(replys.getId(), "回复评论");
                }
            }
            case 11:
            case 9:
                showToast(result.getMessage());
                ((DJCommentAdapter) adapter).notifyDataSetChanged();
                commentMenu.resetInput();
                break;

            case 10:
                // On a successful post, reports the returned comment and refreshes user data for
                // matching entries. The toast, redraw and reset run whether or not the post
                // succeeded.
                if (result.isSuccess() && result.getReturnObject() != null && result.getReturnObject() instanceof Comments) {
                    Comments comment = (Comments) result.getReturnObject();
                    VisitorHomeStats.reportIvarTypeClick(comment.getId(), "评论");
                    refreshCommentUser(false, comment.getId());
                }
                showToast(result.getMessage());
                ((DJCommentAdapter) adapter).notifyDataSetChanged();
                commentMenu.resetInput();
                break;

            case 18:
                removeReply((CommentRequest) result.getReturnObject());
                break;
            case 116:
                String commentId = (String) result.getReturnObject();
                removeCommentById(commentId);
                break;

        }
    }

    /**
     * Fetches one comment by id for this song list and copies its user onto every normal comment
     * with the same user id. Entries in state 3 and entries without a user are skipped, and hot
     * comments are left as they are. A failure changes nothing.
     */
    private void refreshCommentUser(boolean isCache,String commentId) {

            CommentLoader.getInstance().loadComment(commentId, songList.getId(), "15", tag, new CommentLoader.CommentCallback() {

                @Override
                public void onSuccess(Comments comment) {
                    if (comment != null) {
                        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
                            if (commentEntity.getCommentses().get(i).getUser() != null
                                    && commentEntity.getCommentses().get(i).getState() != 3
                                    && comment.getUser() != null
                                    && commentEntity.getCommentses().get(i).getUser().getId() == comment.getUser().getId()) {
                                commentEntity.getCommentses().get(i).setUser(comment.getUser());
                            }
                        }
                        ((DJCommentAdapter) adapter).notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailed(String err) {

                }
            });

    }

    /**
     * For the comment whose id matches, in the hot list and then in the normal list, removes the
     * first reply whose reply id matches; at most one reply goes per parent.
     */
    private void removeReply(CommentRequest result) {
        String commentId = result.getCommentId();
        String replyId = result.getReplyId();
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


        // The empty view is rechecked before redrawing, because removals can leave the adapter
        // with no items.
        updateEmptyView();
        ((DJCommentAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * The same comment can appear in both lists, so the first match is removed from each.
     */
    private void removeCommentById(String id) {
        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getId().equals(id)) {
                commentEntity.getHotComments().remove(i);
                break;
            }
        }
        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getId().equals(id)) {
                commentEntity.getCommentses().remove(i);
                break;
            }
        }
        updateEmptyView();
        ((DJCommentAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * Stamps the reply with the user loaded from local storage, then appends it to the first
     * parent with a matching id in each list.
     */
    private void addReply(Replys reply) {
        KGLog.d("更新二级评论");
        reply.setUser(ToolUtils.loadObjectFromFile(MyApplication.getContext(), "").getUser());
        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getId().equals(reply.getCommentId())) {
                commentEntity.getHotComments().get(i).getReplys().add(reply);
                break;
            }

        }
        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getId().equals(reply.getCommentId())) {
                commentEntity.getCommentses().get(i).getReplys().add(reply);
                break;
            }
        }
        updateEmptyView();
        ((DJCommentAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * Stamps the stored user and puts the comment first in the normal list; hot comments are not
     * touched.
     */
    private void addComment(Comments comment) {
        comment.setUser(ToolUtils.loadObjectFromFile(MyApplication.getContext(), "").getUser());
        commentEntity.getCommentses().add(0,comment);
        ((DJCommentAdapter) adapter).notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Flips praise on the first match in each list. For example, count 5 and not praised becomes:
     * the "like" plus id report runs, the user id is set to the current user, the count goes to 6
     * and isPraise becomes true.
     */
    private void togglePraise(String commentid) {
        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getId().equals(commentid)) {
                boolean isFavored = commentEntity.getHotComments().get(i).isPraise();
                if (isFavored) {
                    // Runs the report that onEventMainThread parked under the same "unlike" plus
                    // id key.
                    requestGuard.runTask("unlike" + commentid);
                    commentEntity.getHotComments().get(i).setUserId("");
                    commentEntity.getHotComments().get(i).setPraiseCount(commentEntity.getHotComments().get(i).getPraiseCount() - 1);
                } else {
                    requestGuard.runTask("like" + commentid);
                    commentEntity.getHotComments().get(i).setUserId(String.valueOf(UserApi.getUserId()));
                    commentEntity.getHotComments().get(i).setPraiseCount(commentEntity.getHotComments().get(i).getPraiseCount() + 1);
                }
                commentEntity.getHotComments().get(i).setIsPraise(!isFavored);
                break;
            }
        }

        // Repeated for the normal list, so a comment shown both as hot and as normal stays
        // consistent.
        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getId().equals(commentid)) {
                boolean isFavored = commentEntity.getCommentses().get(i).isPraise();
                if (isFavored) {
                    requestGuard.runTask("unlike" + commentid);
                    commentEntity.getCommentses().get(i).setUserId("");
                    commentEntity.getCommentses().get(i).setPraiseCount(commentEntity.getCommentses().get(i).getPraiseCount() - 1);
                } else {
                    requestGuard.runTask("like" + commentid);
                    commentEntity.getCommentses().get(i).setUserId(String.valueOf(UserApi.getUserId()));
                    commentEntity.getCommentses().get(i).setPraiseCount(commentEntity.getCommentses().get(i).getPraiseCount() + 1);
                }
                commentEntity.getCommentses().get(i).setIsPraise(!isFavored);
                break;
            }
        }
        ((DJCommentAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * 响应评论item事件
     */
    public void onEventMainThread(final CommentTarget commentTarget) {
        // Handles praise taps from comment items. It is ignored unless this list is the visible
        // one, and a logged-out user is sent to log in, with pendingLogin set.
        if(!userVisible){
            KGLog.d(tag,"不是当前列表操作..");
            return;
        }
        if (!MyApplication.getInstance().isLogin) {
            pendingLogin = true;
            toLogin();
            return;
        }
        // Type 101 is handled as a praise toggle: the current isPraise decides whether an unlike
        // or a like request goes out.
        if (commentTarget.getType() == 101) {
            if (commentTarget.getComments().isPraise()) {
                //取消点赞
                KGLog.d("取消点赞。。。");
                // Only the report is parked here and the request sent; the local count and flag
                // change later, in togglePraise.
                requestGuard.addTask("unlike" + commentTarget.getComments().getId(), new Runnable() {
                    @Override
                    public void run() {
                        UmsReporter.getInstance().reportEventSevenFlagB(
                                MyApplication.getContext(),
                                songList.getId(),
                                String.valueOf(songList.getCreator() != null ? songList.getCreator().getId() : -1),
                                songList.getCreateTime(),
                                songList.getLabelString(),
                                songList.getRecommandTime(),
                                commentTarget.getComments().getId(),
                                commentTarget.getComments().getCommentUserId(),
                                false
                        );
                    }
                });
                ((SongListResponseHandler) presenter).unlikeComment(songList.getId(), commentTarget.getComments().getId(), UserApi.getLoginSign(MyApplication.getContext()));
            }else{
                //点赞
                KGLog.d("点赞。。。");
                requestGuard.addTask("like" + commentTarget.getComments().getId(), new Runnable() {
                    @Override
                    public void run() {
                        UmsReporter.getInstance().reportEventSevenFlagB(
                                MyApplication.getContext(),
                                songList.getId(),
                                String.valueOf(songList.getCreator() != null ? songList.getCreator().getId() : -1),
                                songList.getCreateTime(),
                                songList.getLabelString(),
                                songList.getRecommandTime(),
                                commentTarget.getComments().getId(),
                                commentTarget.getComments().getCommentUserId(),
                                true
                        );
                    }
                });
                ((SongListResponseHandler) presenter).likeComment(songList.getId(), commentTarget.getComments().getId(), UserApi.getLoginSign(MyApplication.getContext()));
            }
        }

    }

    /**
     * Types 1 and 2 toggle praise, with event.text as the comment id. Type 3 removes a comment or
     * reply, and type 4 appends a reply. Each case is skipped when its payload is missing.
     */
    public void onEventMainThread(ReplyEvent2 event) {
        int type = event.type;
        switch (type) {
             case 1:
             case 2:
                 if(!TextUtils.isEmpty(event.text)){
                     togglePraise(event.text);
                 }
                 break;
             case 3:
                 if (event.replyInfo != null) {
                     removeCommentOrReply(event.replyInfo);
                 }
                break;
            case 4:
                 if (event.reply != null) {
                     addReply(event.reply);
                 }
                break;
        }
    }

    //删除评论
    private void removeCommentByContent(String content) {
        // Used when the delete request has no comment id; it removes the first hot and the first
        // normal comment whose text equals content.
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
        updateEmptyView();
        ((DJCommentAdapter) adapter).notifyDataSetChanged();
    }


    //删除评论或回复
    private void removeCommentOrReply(CommentRequest result) {

        // With a reply id, removes that reply under each matching comment; without one, removes
        // the matching comment itself. Both the hot and the normal list are handled.
        String commentId = result.getCommentId();
        String replyId = result.getReplyId();

        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getId().equals(commentId)) {
                if (!TextUtils.isEmpty(replyId)) {
                    for (int j = 0; j < commentEntity.getHotComments().get(i).getReplys().size(); j++) {
                        if (commentEntity.getHotComments().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                            commentEntity.getHotComments().get(i).getReplys().remove(j);
                            break;
                        }
                    }
                } else {
                    commentEntity.getHotComments().remove(i);
                }
            }
        }

        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getId().equals(commentId)) {
                if (!TextUtils.isEmpty(replyId)) {
                    for (int j = 0; j < commentEntity.getCommentses().get(i).getReplys().size(); j++) {
                        if (commentEntity.getCommentses().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                            commentEntity.getCommentses().get(i).getReplys().remove(j);
                            break;
                        }
                    }
                } else {
                   commentEntity.getCommentses().remove(i);
                }
            }
        }
        updateEmptyView();
        ((DJCommentAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * Shows the empty view when the adapter has no items and hides the front layout otherwise;
     * nothing happens before the adapter exists.
     */
    private void updateEmptyView(){
        if(adapter !=null){
            if( ((DJCommentAdapter) adapter).getItemCount()<=0) {
                showEmptyView();
            }else{
                hideFrontLayout();
            }
        }
    }

    @Override
    public View getScrollableView() {
        // Returns null until the recycler layout has been created.
        if (recyclerLayout != null) {
            return recyclerLayout.getRecyclerView();
        }
        return null;
    }

    @Override
    protected boolean requiresLogin() {
        // Comments can be viewed without logging in; only comment actions ask for a login.
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_dj_comment;
    }

    @Override
    protected String getEmptyText() {
        return "暂无评论哦~";
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

}
