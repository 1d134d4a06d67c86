/*
 * Shows a video's comments as a chat list that scrolls by itself. Pages of ChatEntity arrive
 * through onLogicCallback into chatEntities, and a main-looper Handler ticks every 1.5 seconds,
 * copying the next entity into the adapter at the cursor insertIndex. At the end of the list it
 * requests another page and then either replays the list or stops. EventBus events add or remove
 * single comments while keeping the cursor on the same entity. onInit must run before the other
 * callbacks, bindViews before onSetup, and onDestroy undoes the constructor's EventBus
 * registration.
 */
package com.dalvotix.client.videorecord.loadstate;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.listener.ActivityListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.adapter.ChatAdapter;
import com.dalvotix.client.videorecord.data.VideoRecordApi;
import com.dalvotix.client.videorecord.entity.ChatEntity;
import com.dalvotix.client.videorecord.entity.CommentDialogEvent;
import com.dalvotix.client.videorecord.entity.CommentSuccess;
import com.dalvotix.client.videorecord.entity.VideoRecordDetailEntity;
import com.dalvotix.client.videorecord.widget.GestureRecyclerView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * des: 聊天评论模块
 */
public class ChatModule extends BaseVideoModule<VideoRecordApi> implements Handler.Callback, BaseLogic.LogicCallback {
    private final String tag = "ChatModule";
    //隐藏时记录的最后可见位置
    int lastVisiblePosition = -1;
    private GestureRecyclerView chatView;
    private ChatAdapter chatAdapter;
    private TextView defaultChatView;
    private ActivityListener theme;
    private boolean commentShown;
    private ArrayList<ChatEntity> chatEntities;
    private int scrollState = 2;//0:滚动中 1:暂停滚动 2:停止滚动
    private Handler handler;
    /**
     * Sent with each page request and replaced by the id returned with each non-empty page. It is
     * empty after a reset, as it is before the first request.
     */
    private String lastRequestId = "";
    private boolean noMoreData = false;
    /**
     * Index in chatEntities of the last entity copied into the adapter. scrollNext advances it,
     * and inserts and removals shift it so that it stays on the same entity; -1 makes the next
     * tick copy entity 0.
     */
    private int insertIndex;
    private boolean isLoggedOut = false;
    private boolean autoScroll = true;
    /**
     * Rows that fit are estimated as chatView height divided by this value. For example, a 460 px
     * view with 46 px rows fits 10.
     */
    private int itemHeight;

    public ChatModule(SingBaseCompatActivity activity, VideoRecordApi presenter, int sourceType, int position) {
        super(activity, presenter, sourceType, position);
        EventBus.getDefault().register(this);
    }

    public void setTheme(ActivityListener theme) {
        this.theme = theme;
    }

    @Override
    public void onInit() {
        // The handler serves three codes: 1 advances the scroll, 2 hides the list and 3 restores
        // it.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ChatModule.this.handleMessage(msg);
            }
        };
        chatEntities = new ArrayList<>();
        itemHeight = ToolUtils.dip2px(getActivity(), 23.0F);
    }

    @Override
    public void bindViews(View root) {
        chatView = (GestureRecyclerView) root.findViewById(R.id.chatView);
        defaultChatView = (TextView) root.findViewById(R.id.defaultChat);
    }

    @Override
    public void onSetup() {
        chatAdapter = new ChatAdapter(getActivity(), getTextColor(), theme);
        chatView.setAdapter(chatAdapter);
        defaultChatView.setTextColor(getTextColor());
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onShow() {
        updateLayoutParams();
    }

    @Override
    public void onScrollToLatest() {
        scrollToLatest();
    }

    @Override
    public void onPauseScroll() {
        pauseScroll();
    }

    @Override
    public void onDestroy() {
        // Removes every pending handler message and Runnable, including the delayed restore in
        // scrollToPosition.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoad() {
        // Only the first page is requested here; scrollNext requests later pages when the cursor
        // reaches the end.
        if (ToolUtils.checkNetwork(getActivity()) && chatEntities.size() <= 0) {
            requestComments();
        }
    }

    @Override
    public void onReset() {
        resetChat();
        // Alpha is reset because a fade-out from animateChat leaves the view visible but
        // transparent.
        com.nineoldandroids.view.ViewHelper.setAlpha(chatView, 1.0F);
    }

    @Override
    public void onExpand() {
        if (chatView != null) {
            pauseScroll();
            // Without auto-scroll the fade runs directly. With it, the hide goes through message
            // 2, and any pending restore (3) is dropped first, so only the latest request runs.
            if (!autoScroll) {
                animateVisibility(chatView, true);
            }else{
                //走向透明动画前移除动画
                handler.removeMessages(2);
                handler.removeMessages(3);
                handler.sendMessageDelayed(handler.obtainMessage(2,false),0);
            }
        }
    }

    @Override
    public void onCollapse() {
        // 恢复显示
        if (chatView != null&&!commentShown) {
            if (!autoScroll){
                animateVisibility(chatView, false);
            }else{
                handler.removeMessages(2);
                handler.removeMessages(3);
                handler.sendMessageDelayed(handler.obtainMessage(3,false),50);
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean isBecomeInvisible) {
        // true resumes a paused scroll; false pauses a running one.
        if (isBecomeInvisible) {
            scrollToLatest();
        } else {
            pauseScroll();
        }
    }

    @Override
    public void onChatVisibilityChanged(boolean isShowing) {

    }

    @Override
    public void onToggle() {
        // Closing goes through setCommentVisible, but opening goes through onExpand, which leaves
        // commentShown unchanged.
        if (commentShown){
            setCommentVisible(false);
        } else {
            onExpand();
        }
    }

    @Override
    public void onRelease() {

    }


    private void requestComments() {
        isLoggedOut = false;
        // The request carries tag, so case 22 can cancel it through the request queue.
        getPresenter().loadCommentReplies(getSourceType(), getRequestId(), tag);
    }

    private String getRequestId() {
        return lastRequestId;
    }

    private int getTextColor() {
        int color;
        // Positions 2 to 4 use b_color_t2; every other position uses b_color_t4.
        switch (getPosition()) {
            case 2:
                color = getSkinColor(R.color.b_color_t2);
                break;
            case 3:
                color = getSkinColor(R.color.b_color_t2);
                break;
            case 4:
                color = getSkinColor(R.color.b_color_t2);
                break;
            default:
                color = getSkinColor(R.color.b_color_t4);
                break;
        }
        return color;
    }

    private void resetChat() {
        noMoreData = false;
        autoScroll = true;
        scrollState = 2;
        chatView.smoothScrollBy(0, 0);
        chatView.setSelection(0);
        // Only the tick (1) is removed; any pending hide or restore (2, 3) still runs.
        handler.removeMessages(1);
        chatAdapter.clearData();
        chatEntities.clear();
        lastRequestId = "";
        chatAdapter.notifyDataSetChanged();
    }

    public void scrollToLatest() {
        if (chatEntities.size() > 0) {
            // Only a paused scroll (1) is restarted; a stopped one (2) stays stopped.
            if (scrollState == 1) {
                startAutoScroll();
            }
        }
    }

    private void pauseScroll() {
        // Only a running scroll (0) becomes paused, and removing message 1 drops its pending tick.
        if (chatEntities.size() > 0 && scrollState == 0) {
            scrollState = 1;
            handler.removeMessages(1);
        }
    }

    private void scrollToPosition(final boolean animate) {
        // Position 0 and positions past the adapter's end are not restored; the else branch
        // resumes scrolling and fades the list in at once.
        if (lastVisiblePosition > 0 && lastVisiblePosition < chatAdapter.getDataSize()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatView.setSelection(lastVisiblePosition);
                    lastVisiblePosition = -1;
                    // true shows the list at full alpha immediately; false fades it from 0 to 1
                    // over 300 ms.
                    if(animate){
                        chatView.setVisibility(View.VISIBLE);
                        com.nineoldandroids.view.ViewHelper.setAlpha(chatView, 1.0F);
                    }else{
                        ObjectAnimator.ofFloat(chatView, "alpha", 0f, 1).setDuration(300).start();
                    }
                    scrollToLatest();
                }
            }, 100);
        } else {
            scrollToLatest();
            chatView.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(chatView, "alpha", 0f, 1).setDuration(300).start();
        }
    }

    private void animateChat(boolean isShowing) {
        // Saved before hiding so that scrollToPosition can return to the same row.
        lastVisiblePosition = chatView.getLastVisiblePosition();
        if (isShowing) {
            pauseScroll();
            chatView.setVisibility(View.GONE);
        } else {
            chatView.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(chatView, "alpha", 1, 0f).setDuration(300).start();
        }
    }

    private void startAutoScroll() {
        scrollState = 0;
        Logger.debug(tag, "scrollComments");
        // Removing first keeps at most one tick pending, so repeated calls delay the scroll and do
        // not speed it up.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1500);
    }

    private void updateLayoutParams() {
        switch (getPosition()) {
            case 2:
            case 3:
            case 4:
                int margin = ToolUtils.dip2px(getActivity(), 16.0F);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The rules place both views below
                // the texture view and above the user layout; other positions keep their existing
                // parameters.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.mTextureView);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.userLayout);
                layoutParams.leftMargin = margin;
                layoutParams.topMargin = (int) ToolUtils.dip2px(getActivity(), 10.0F);
                layoutParams.rightMargin = margin;
                chatView.setLayoutParams(layoutParams);

                defaultChatView.setLayoutParams(layoutParams);
                break;
        }
    }

    private int getSkinColor(int resourceId) {
        return SkinManager.getInstance().getInteger(resourceId);
    }

    public void setCommentVisible(boolean visible) {
        commentShown = visible;
        if (chatView != null) {
            // Same split as in onExpand and onCollapse, but with obj true: hiding sets GONE, and
            // restoring shows the list at full alpha without a fade.
            if (!autoScroll) {
                if (visible) {
                    animateVisibility(chatView, true);
                } else {
                    animateVisibility(chatView, false);
                }
            }else{
                if (visible) {
                    handler.removeMessages(2);
                    handler.removeMessages(3);
                    handler.sendMessageDelayed(handler.obtainMessage(2,true),0);
                } else {
                    handler.removeMessages(2);
                    handler.removeMessages(3);
                    handler.sendMessageDelayed(handler.obtainMessage(3,true),0);
                }
            }
        }
    }

    public static ChatEntity toChatEntity(Comments comments) {
        // Example: a user named a commenting hi gives "@a：hi"; a reply from a to b gives
        // "@a回复@b：hi".
        return new ChatEntity(comments.getId(), String.format("@%s：%s", comments.getUser().getName(), comments.getContent()));
    }

    public static ChatEntity toChatEntity(Replys replys) {
        return new ChatEntity(replys.getId(), String.format("@%s回复@%s：%s", replys.getUser().getName(), replys.getReplyUser().getName(), replys.getContent()));
    }

    public void onEventMainThread(CommentSuccess commentSuccess) {
        // mvId is compared with this module's sourceType, so events for other videos are ignored.
        if (getSourceType() != commentSuccess.mvId) {
            return;
        }
        switch (commentSuccess.type) {
            case 1: {
                // doCreate marks the first comment on an empty list: it gets placeholder rows and
                // is appended at the end.
                boolean doCreate = chatEntities.size() == 0;
                ChatEntity chatEntity = null;
                if (commentSuccess.replys != null) {
                    chatEntity = ChatModule.toChatEntity(commentSuccess.replys);
                } else if (commentSuccess.comments != null) {
                    chatEntity = ChatModule.toChatEntity(commentSuccess.comments);
                }
                if (chatEntity != null) {
                    if (doCreate) {
                        fillDefaultItems();
                        chatEntities.add(chatEntity);
                    } else {
                        // The new entity goes just before the cursor's entity, and insertIndex++
                        // keeps the cursor on that same entity. Example: with the cursor at 3, the
                        // comment is inserted at 2, the shown entity moves to 4, and the cursor
                        // becomes 4.
                        if(insertIndex<=0){
                            chatEntities.add(0, chatEntity);
                        }else{
                            chatEntities.add(insertIndex-1, chatEntity);
                        }
                        insertIndex++;
                    }
                    if(autoScroll&&!doCreate){
                        // While auto-scrolling, the comment is placed right after the last visible
                        // row so it shows next; otherwise it is appended at the end.
                        int lastPos = chatView.getLastVisiblePosition() + 1;
                        chatAdapter.insertItem(lastPos, chatEntity);
                        chatAdapter.notifyDataSetChanged();
                        chatView.smoothScrollToPosition(lastPos);
                    }else{
                        chatAdapter.addItem(chatEntity);
                        chatAdapter.notifyDataSetChanged();
                        chatView.smoothScrollToPosition(chatAdapter.getDataSize());
                    }

                    if (doCreate) {
                        // The cursor starts before the list, so a later tick begins at entity 0.
                        insertIndex = -1;
                    }
                    // Once the entities outnumber the visible rows, for example 11 against 10, the
                    // state is set to paused (1) so that the next scrollToLatest starts it.
                    int maxShowSize = chatView.getHeight() / itemHeight;
                    if (chatEntities.size() > maxShowSize) {
                        autoScroll = true;
                        scrollState = 1;
                    }
                }
                hideEmptyView();
                break;
            }
            case 2:
                if (chatEntities.size() > 0) {
                    if (commentSuccess.replys != null) {
                        ChatEntity chatEntity = ChatModule.toChatEntity(commentSuccess.replys);
                        // indexOf and remove match by ChatEntity.equals, and remove drops the
                        // first match. A removal at or before the cursor moves the cursor back
                        // one, so the next tick shows the entity that followed.
                        int index = chatEntities.indexOf(chatEntity);
                        chatEntities.remove(chatEntity);
                        if (index >= 0 && index <= insertIndex) insertIndex--;
                        chatAdapter.removeItem(chatEntity);
                    } else if (commentSuccess.comments != null) {
                        ChatEntity chatEntity = ChatModule.toChatEntity(commentSuccess.comments);
                        int index = chatEntities.indexOf(chatEntity);
                        chatEntities.remove(chatEntity);
                        if (index >= 0 && index <= insertIndex) insertIndex--;
                        chatAdapter.removeItem(chatEntity);
                    }
                    if (chatEntities.size() == 0) {
                        handler.removeMessages(1);
                        scrollState = 2;
                        updateEmptyView();
                    }
                    chatAdapter.notifyDataSetChanged();
                    if (autoScroll) {
                        // Auto-scroll turns off once the remaining entities fit in the visible
                        // rows.
                        int maxShowSize = chatView.getHeight() / itemHeight;
                        if (chatEntities.size() <= maxShowSize) {
                            autoScroll = false;
                        }
                    }
                } else {
                    updateEmptyView();
                }
                break;
        }
    }

    public void onEventMainThread(CommentDialogEvent event) {
        // Acts only while auto-scroll is on: a dialog opening pauses the ticks, and its closing
        // resumes them.
        if (autoScroll) {
            if (event.isShow) {
                pauseScroll();
            } else {
                scrollToLatest();
            }
        }
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int calledId) {
        switch (calledId) {
            case 4:
                setRecordDetail((VideoRecordDetailEntity) logicResult.getReturnObject());
                break;
            case 5:
                pauseScroll();
                break;
            case 22:
                isLoggedOut = true;
                // isLoggedOut stays true until the next request is sent, so page results (35) of
                // requests sent before this point are ignored.
                MyApplication.getRequestQueenManager().cancelAll(tag);
                resetChat();
                break;
            case 35:
                if (isLoggedOut)
                    break;
                // noMoreData and autoScroll are reset on every page result, even an empty one.
                ArrayList<ChatEntity> dataList = (ArrayList<ChatEntity>) logicResult.getReturnObject();
                noMoreData = false;
                autoScroll = true;
                if (dataList.size() > 0) {
                    // First page: the cursor starts at 0, placeholders fill the view, entity 0 is
                    // added directly, and 50 ms later the list moves to its end, after the adapter
                    // change.
                    if (chatEntities.size() == 0) {
                        insertIndex = 0;
                        fillDefaultItems();
                        chatAdapter.addItem(dataList.get(0));
                        chatAdapter.notifyDataSetChanged();
                        chatView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chatView.setSelection(chatAdapter.getDataSize());
                            }
                        }, 50);
                        chatAdapter.notifyDataSetChanged();
                    } else {
                        // Later page: the cursor moves to the last existing entity, so the next
                        // tick shows the first new one. Example: 5 entities and a page of 3 give
                        // cursor 4 and size 8, and the next tick copies entity 5.
                        insertIndex = chatEntities.size() - 1;
                    }
                    chatEntities.addAll(dataList);
                    // This id is what the next requestComments sends.
                    lastRequestId = logicResult.getStr1();
                    if (autoScroll) {
                        startAutoScroll();
                    }
                }
                break;
            case 36:
                // Stops scrollNext from requesting more until a later page result or a reset
                // clears the flag.
                noMoreData = true;
                updateEmptyView();
                break;
        }
    }

    private void updateEmptyView() {
        // Acts only on an empty list; positions other than 1 to 4 leave the view as it is.
        if (chatEntities.size() <= 0) {
            switch (getPosition()) {
                case 1:
                    defaultChatView.setVisibility(View.GONE);
                    break;
                case 2:
                case 3:
                case 4:
                    defaultChatView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void hideEmptyView() {
        defaultChatView.setVisibility(View.GONE);
    }

    private void fillDefaultItems() {
        //填充默认评论
        if (chatAdapter.getDataSize() <= 0) {
            // Placeholders are added only to an empty adapter, two more than the rows that fit.
            // Example: a 230 px view with 46 px rows gives 5, so 7 entries with ids -0 to -6. A
            // view not yet laid out has height 0 and gets none.
            int pageSize = chatView.getHeight() / itemHeight;
            if (pageSize > 0) {
                int fillSize = pageSize + 2;
                for (int i = 0; i < fillSize; i++) {
                    ChatEntity item = new ChatEntity("-" + i, "mDefaultComment");
                    chatAdapter.addItem(item);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                scrollNext();
                break;
            case 2:
                // The instanceof test also rejects null; obj carries the sender's flag.
                if (msg.obj != null && msg.obj instanceof Boolean) {
                    boolean isDisappear = (boolean) msg.obj;
                    animateChat(isDisappear);
                }
                break;
            case 3:
                if (msg.obj != null && msg.obj instanceof Boolean) {
                    boolean animate = (boolean) msg.obj;
                    scrollToPosition(animate);
                }
                break;
        }
        return true;
    }

    private void scrollNext() {
        int size = chatEntities.size();
        if (size > 0) {
            // Each tick advances the cursor, copies that entity into the adapter and schedules the
            // next tick.
            insertIndex++;
            if (insertIndex < size) {
                ChatEntity chatEntity = chatEntities.get(insertIndex);
                chatAdapter.addItem(chatEntity);
                chatAdapter.notifyDataSetChanged();
                int lastPos = chatView.getLastVisiblePosition() + 1;
                chatView.smoothScrollToPosition(lastPos);
                Logger.debug(tag, "lastPos:" + insertIndex);
                startAutoScroll();
            } else {
                // Past the end of the list, another page is requested unless the last answer was
                // case 36; the result arrives later through case 35.
                if (!noMoreData) {
                    requestComments();
                }
                int maxShowSize = chatView.getHeight() / itemHeight;
                // A list longer than the visible rows resets the cursor to -1 and ticks at once to
                // replay it from entity 0; otherwise scrolling stops. Example: with 10 rows, 12
                // entities loop and 8 stop.
                if (size > maxShowSize) {
                    //最后一页依然需要滚动
                    autoScroll = true;
                    insertIndex = -1;
                    handler.sendEmptyMessageDelayed(1, 0);
                } else {
                    autoScroll = false;
                    scrollState = 2;
                }
            }
        } else {
            // An empty list marks the scroll as stopped.
            scrollState = 2;
        }
    }
}
