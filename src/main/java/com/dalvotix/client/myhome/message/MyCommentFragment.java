/*
 * Shows the user's comment notifications as a list and lets them reply to or act on each one. A
 * RelatedManageList serves as both list presenter and logic object: the fragment asks it for pages
 * keyed by the last loaded row's id, and it reports results back through onLogicCallback with an
 * integer flag. A reply click stores the target and opens CommomSendHelper's input bar. Sending
 * passes the text to the manager, and on flag 1 a locally built Replys is appended to the target
 * so the row updates without a reload. A long press opens a CommentActionDialog whose delete
 * action leads to a confirm dialog, and flag 5 then removes the row from dataList.
 */
package com.dalvotix.client.myhome.message;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.template.list.ListLogic;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.ActivityStatistics;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.model.Related;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.event.MessageEvent;
import com.dalvotix.client.myhome.message.adapter.MyMessageAdapter2;
import com.dalvotix.client.myhome.message.entity.CurrentCommentEvent;
import com.dalvotix.client.myhome.message.entity.Deleteable;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.myhome.message.list.RelatedManageList;
import com.dalvotix.client.myhome.message.notify.MessageStatistics;
import com.dalvotix.client.util.CommomSendHelper;
import com.dalvotix.client.util.DateUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class MyCommentFragment extends BaseMessageFragment {

    /**
     * Created on the first long press and reused afterwards; update() refreshes its target each
     * time it is shown.
     */
    private CommentActionDialog commentDialog;
    private CommomSendHelper sendHelper;
    /**
     * Text of the most recent reply sent; the flag-1 callback uses it as the content of the
     * locally built Replys, so a second send before the first result replaces it.
     */
    private String                 pendingReply;        //待回复文本
    private LogoutDialog deleteDialog;                  //删除评论的dialog
    /**
     * Set on each long press and read twice: by the confirm dialog when deleting, and by the flag
     * 5 handler to find the row to remove.
     */
    private Related               deleteTarget;         //待删除目标
    /**
     * Set on each reply click; stays null until the first one, in which case a reply success only
     * shows the toast.
     */
    private Related               replyTarget;          //需要回复的Related


    /**
     * createPresenter and createLogic both go through createManager, which builds a new
     * RelatedManageList on every call; the casts below all use presenter.
     */
    @Override
    protected ListLogic createPresenter() {
        return createManager();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return newMessageAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createManager();
    }


    /**
     * Override point for subclasses that need another manager; both the presenter and the logic
     * object come from here.
     */
    protected RelatedManageList createManager() {
        return new RelatedManageList(tag, this);
    }


    @Override
    protected void initListeners() {
        super.initListeners();

        sendHelper = new CommomSendHelper(getView(), getActivity());
        sendHelper.setOnSendListener(new CommomSendHelper.OnSendListener() {
            @Override
            public void sendMessage(String message, Sendable relation) {
                // Empty text shows a toast and leaves the input bar open; otherwise the text is
                // stored before sendReply so the success callback can use it.
                if (TextUtils.isEmpty(message)) {
                    showToast("回复不能为空哦");
                } else {
                    pendingReply = message;
                    ((RelatedManageList)presenter).sendReply(relation, message);
                    sendHelper.hide();
                }
            }
        });
        // Hidden from the start; only a reply click shows it.
        sendHelper.hide();

        deleteDialog = new LogoutDialog(getActivity());
        deleteDialog.setTitle("要删除该留言吗?");
        deleteDialog.setCancelText("取消");
        deleteDialog.setExitText("确定");
        // Deletes whatever deleteTarget holds when the button is pressed, which is the row that
        // was long-pressed most recently.
        deleteDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
               public void rightClick() {
                ((RelatedManageList) presenter).deleteItem(deleteTarget);
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * Attaches the reply listeners to the adapter, which must be the MyMessageAdapter2 built by
     * newMessageAdapter or the cast fails.
     */
    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();

        ((MyMessageAdapter2) adapter).setListener(new MyMessageAdapter2.OnReplyActionListener(){

            @Override
            public void onReplyClick(Related related) {
                MessageStatistics.reportCommentReply();
                ActivityStatistics.reportCommentClick("消息通知-评论", "回复");
                // A Related whose rootKind is dynamicZj is recategorised as dynamicAlbum before
                // sendHelper gets it; this changes the object in dataList, so a later long press
                // on that row takes the dynamicAlbum branch, which also maps to type 7.
                if(!TextUtils.isEmpty(related.getRootKind()) && "dynamicZj".equals(related.getRootKind())) {
                    related.setBelongCategory("dynamicAlbum");
                }
                replyTarget = related;
                sendHelper.setCurrentSendable(related);
                // The hint is "@" followed by the replied user's name, e.g. a user named Lin gives
                // "@Lin".
                sendHelper.setinHintText("@" + related.getReplyUserName());
                sendHelper.show();
            }

            @Override
            public void onReplyLongClick(Related related, Deleteable delete, int ownerId) {
                String replyIds;


                // Without a login no dialog opens; the login screen is started only when the host
                // activity is a SingBaseCompatActivity, otherwise the press is silently ignored.
                if (!MyApplication.getInstance().isLogin) {
                    if (getActivity() instanceof SingBaseCompatActivity) {
                        ((SingBaseCompatActivity) getActivity()).toLogin();
                    }
                    return;
                }
                deleteTarget = related;

                String commentId = null;
                int replyType = 0;
                Song song = null;
                // Each branch picks replyType and commentId, and replyIds starts as "0" and
                // becomes the delete object's reply id when it has one. Mapping: vlog 12 (13 with
                // a reply id), dynamicPhoto and dynamicWord 2, dynamicSongList and dynamicGD 4,
                // dynamicZj and dynamicAlbum 7, guestBook 6, dynamicVideo 5, any other category 3.
                if(related.getBelongCategory().equals("vlog")){
                    // vlog is the only category where a reply id also changes the type, from 12 to
                    // 13.
                    replyType = 12;
                    replyIds = "0";
                    if (!TextUtils.isEmpty(delete.getReplyId())) {
                        replyIds = delete.getReplyId();
                        replyType = 13;
                    }
                    commentId = related.getCommentId();
                }else if (related.getBelongCategory().equals("dynamicPhoto")) {  //动态图片
                    replyType = 2;
                    replyIds = "0";
                    if(!TextUtils.isEmpty(delete.getReplyId())){
                        replyIds = delete.getReplyId();
                    }
                    commentId = related.getCommentId();
                } else if (related.getBelongCategory().equals("dynamicWord")) { //动态文字
                    replyType = 2;
                    replyIds = "0";
                    if(!TextUtils.isEmpty(delete.getReplyId())){
                        replyIds = delete.getReplyId();
                    }
                    commentId = related.getCommentId();
                } else if (related.getBelongCategory().equals("dynamicSongList")) { //歌单列表页
                    replyType = 4;
                    replyIds = "0";
                    if(!TextUtils.isEmpty(delete.getReplyId())){
                        replyIds = delete.getReplyId();
                    }
                    commentId = related.getCommentId();
                } else if (related.getBelongCategory().equals("dynamicGD")) {

                    replyType = 4;
                    replyIds = "0";
                    if(!TextUtils.isEmpty(delete.getReplyId())){
                        replyIds = delete.getReplyId();
                    }
                    commentId = related.getCommentId();

                } else if (related.getBelongCategory().equals("dynamicZj")) {
                    replyType = 7;
                    replyIds = "0";
                    if(!TextUtils.isEmpty(delete.getReplyId())){
                        replyIds = delete.getReplyId();
                    }
                    commentId = related.getCommentId();
                } else if(related.getBelongCategory().equals("dynamicAlbum")) {
                    replyType = 7;
                    replyIds = "0";
                    if(!TextUtils.isEmpty(delete.getReplyId())){
                        replyIds = delete.getReplyId();
                    }
                    commentId = related.getCommentId();
                } else if (related.getBelongCategory().equals("guestBook")) { //留言板留言
                    replyType = 6;
                    replyIds = "0";
                    if(!TextUtils.isEmpty(delete.getReplyId())){
                        replyIds = delete.getReplyId();
                    }
                    commentId = related.getCommentId();
                }else if("dynamicVideo".equals(related.getBelongCategory())){
                    replyType = 5;
                    replyIds = "0";
                    if (!TextUtils.isEmpty(delete.getReplyId())) {
                        replyIds = delete.getReplyId();
                    }
                    commentId = related.getCommentId();
                } else { //歌曲页
                    replyType = 3;
                    song = new Song();
                    if (related != null) {
                        song.setId(Integer.parseInt(related.getBelongId()));
                        song.setType(related.getBelongCategory());
                        commentId = related.getCommentId();
                    }
                    replyIds = "0";
                    if(!TextUtils.isEmpty(delete.getReplyId())){
                        replyIds = delete.getReplyId();
                    }
                }


                // The constructor runs once with the first press's values; update() then writes
                // the current values on every press, including the first.
                if (commentDialog == null)
                    commentDialog = new CommentActionDialog(getActivity(), song, commentId, replyType, replyIds, false);
                commentDialog.update(song,commentId,replyType,replyIds);
                // Only vlog comments carry belongId as the remark; every other category clears it
                // so a value from an earlier vlog press does not stay on the reused dialog.
                if(related.getBelongCategory().equals("vlog")){
                    commentDialog.setRemark(related.getBelongId());
                }else {
                    commentDialog.setRemark(null);
                }

                // The listener is replaced on each press; delete goes through the confirm dialog
                // instead of deleting at once.
                commentDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                    @Override
                    public void onDelete() {
                        deleteDialog.show();
                    }
                });
                // Visibility is set after show(): delete and insert-play are always hidden, and
                // report is hidden only when ownerId equals the logged-in user's id.
                commentDialog.show();
                commentDialog.setDeleteVisible(false);
                if (ownerId == UserApi.getUserId()) {
                    commentDialog.setReportVisible(false);
                }else {
                    commentDialog.setReportVisible(true);
                }
                commentDialog.setInsertPlayVisible(false);
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        MessageStatistics.reportNewsComment();
    }

    /**
     * Pages are requested only while forceVisible is set, using getLastItemId as the cursor.
     */
    @Override
    protected void requestData() {
        if (forceVisible)
            ((RelatedManageList)presenter).requestRelatedPage(getLastItemId(), pageSize);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MyMessageAdapter2)adapter).notifyDataSetChanged();
    }

    /**
     * For what == 1, removes the first row whose commentId equals the event comment's id and
     * stops; other values of what are ignored.
     */
    public void onEventMainThread(CurrentCommentEvent event) {
        if (event.getWhat() == 1) {
            for (int i = 0; i < dataList.size(); i++) {
                if (((Related) dataList.get(i)).getCommentId().equals(event.getComments().getId())) {
                    dataList.remove(i);
                    ((MyMessageAdapter2)adapter).notifyDataSetChanged();
                    return;
                }
            }
        }

    }

    /**
     * Returns "0" when nothing is loaded (null or empty list, or loadedCount 0), otherwise the
     * last row's id, e.g. rows ending in id "57" send "57" as the cursor for the next page.
     */
    public String getLastItemId() {
        return (dataList == null || dataList.size() <= 0 || loadedCount == 0) ? "0" : ((Related) dataList.get(dataList.size()-1)).getId();
    }

    @Override
    protected void refresh() {
        super.refresh();
        // After the base refresh, also posts a MessageEvent on the default bus.
        EventBus.getDefault().post(new MessageEvent(2,0,3));
    }

    protected MyMessageAdapter2 newMessageAdapter() {
        return new MyMessageAdapter2(getActivity(), dataList, this);
    }

    /**
     * Flags handled: 1 reply success with local insertion, 3 reply toast only, 5 delete, 2, 4 and
     * 6 show the result's message, and 32500 posts a MessageEvent.
     */
    @Override
    public void onLogicCallback(LogicResult result, int logicflag) {
        super.onLogicCallback(result, logicflag);
        switch (logicflag) {
            case 1:
                showToast("回复成功");
                if (replyTarget != null) {
                    // The reply is built locally: id from the result's return object, which must
                    // be a String, content from pendingReply, the current time, the current user
                    // loaded from the signsx.data file, and the reply user copied from the target.
                    Replys replys = new Replys();
                    replys.setId((String)result.getReturnObject());
                    replys.setContent(pendingReply);
                    replys.setCreateTime(DateUtil.getStrTime(System.currentTimeMillis()));
                    replys.setUser(ToolUtils.loadObjectFromFile(getContext(),"signsx.data").getUser());
                    replys.setReplyUser(replyTarget.getReplyUser());
                    if(replyTarget.getReplys() == null){
                        replyTarget.setReplys(new ArrayList<Replys>());
                    }
                    replyTarget.getReplys().add(replys);
                    ((MyMessageAdapter2)adapter).setRelateds(dataList);
                    ((MyMessageAdapter2)adapter).notifyDataSetChanged();
                }

                break;
            case 3:
                showToast("回复成功");
                break;
            case 5:
                showToast("删除成功");
                // Removes the first row whose id equals deleteTarget's id; if none matches, the
                // list is unchanged but the adapter is still redrawn.
                Related related = deleteTarget;
                for (int j = 0; j < dataList.size(); j++) {
                    if (((Related) dataList.get(j)).getId().equals(related.getId())) {
                        dataList.remove(j);
                        break;
                    }
                }
                ((MyMessageAdapter2)adapter).setRelateds(dataList);
                ((MyMessageAdapter2)adapter).notifyDataSetChanged();
                break;
            case 2:
              case 4:
              case 6:
                showToast(result.getMessage());
                break;
            case 32500:
                EventBus.getDefault().post(new MessageEvent(1,0,1));
                break;
        }
    }

    /**
     * An empty page puts the footer in NO_MORE, any other page back in NORMAL.
     */
    @Override
    protected void updateLoadMoreState(ArrayList datas) {
        if(datas.size() == 0){
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }else{
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
        }
    }

    @Override
    protected void showNoMore() {
        // Shows the empty view when there are no rows or pageNo is 0; otherwise sets the footer to
        // NO_MORE if it exists.
        if(dataList.size() == 0 || pageNo == 0){
            showEmpty();
        }else{
            if(recyclerLayout.getLoadMoreView() != null)
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }
    }

    @Override
    public void onPlaybackError() {
        super.onPlaybackError();
        ((MyMessageAdapter2)adapter).notifyDataSetChanged();

    }

    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
        ((MyMessageAdapter2)adapter).notifyDataSetChanged();
    }

    /**
     * Returns true, while the letter list returns false; each playback callback here redraws the
     * whole list after its super call.
     */
    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    public void onPlaybackPaused() {
       super.onPlaybackPaused();
        ((MyMessageAdapter2)adapter).notifyDataSetChanged();
    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        ((MyMessageAdapter2)adapter).notifyDataSetChanged();
    }

    @Override
    public void updateSongOnPlaybackStopped() {
        super.updateSongOnPlaybackStopped();
        ((MyMessageAdapter2)adapter).notifyDataSetChanged();
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_my_comment;
    }

    /**
     * Login is not required to open the list; the long-press handler checks it per action.
     */
    @Override
    protected boolean requiresLogin() {
        return false;
    }


    @Override
    public void reloadData() {
        // Because && binds tighter than ||, this requests data when the list is null, or when it
        // is empty and the fragment is added.
        if(dataList == null || dataList.size() == 0 && isAdded()){
            requestData();
        }
    }
}
