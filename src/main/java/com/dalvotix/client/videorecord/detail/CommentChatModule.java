/*
 * Shows a video's comments as a chat feed that reveals one line at a time and loops back to the
 * start. Pages from onLogicCallback go into chatEntities, the full ordered list, while the adapter
 * holds only rows already revealed, led by blank placeholder rows. A main-looper Handler drives
 * the feed: each MSG_SCROLL_COMMENTS tick reveals the entry after currentIndex and queues the next
 * tick 1.5 s later. MSG_TOP_ANIM saves the list position when it is hidden and
 * MSG_RELEASE_RESOURCES restores it. EventBus events add or remove single rows when the user
 * comments.
 */
package com.dalvotix.client.videorecord.detail;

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
import com.jalratia.wsing.base.contract.PathInfo;
import com.nineoldandroids.view.ViewHelper;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.coolshot.file.Logger;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.adapter.ChatAdapter;
import com.dalvotix.client.videorecord.entity.ChatEntity;
import com.dalvotix.client.videorecord.entity.CommentDialogEvent;
import com.dalvotix.client.videorecord.entity.CommentSuccess;
import com.dalvotix.client.videorecord.entity.VideoRecordDetailEntity;
import com.dalvotix.client.videorecord.interaction.VideoRecordInteractor;
import com.dalvotix.client.videorecord.widget.GestureRecyclerView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Manages chat-style comment scrolling in the video detail page.
 */
public class CommentChatModule extends
        VideoLayoutModule<VideoRecordInteractor>
        implements Handler.Callback, BaseLogic.LogicCallback {
    private ChatAdapter adapter;
    private GestureRecyclerView chatView;
    private TextView defaultChatView;
    /** Current automatic scrolling position index. */
    private int currentIndex;
    private Handler handler;
    /** Comments in order of appearance, used for auto scrolling. */
    private ArrayList<ChatEntity> chatEntities;
    /**
     * Height of one chat row, 23 dp in pixels, set in initData; the list height divided by it
     * gives the number of rows that fit.
     */
    private int rowHeight;
    private PathInfo commentListener;

    /**
     * Same value as the tag passed with comment requests, so cancelAll(logTag) cancels those still
     * in flight.
     */
    private final String logTag = "ChatModule";
    /** Chat scrolling state: 0 scrolling, 1 paused, 2 stopped. */
    private int scrollState = 2;
    /**
     * Cursor sent with the next page request; empty before the first page and after a reset, then
     * replaced by each accepted page's getStr1().
     */
    private String pageCursor = "";
    /** Set when no further comment pages should be requested. */
    private boolean loadingMore = false;
    /** Marks a reset occurred during pagination to ignore outdated responses. */
    private boolean requestCancelled = false;
    /** Controls whether chat scrolls automatically. */
    private boolean autoScroll = true;
    /**
     * Set by setPanelVisible; while true, hide() does nothing and toggle() closes the panel
     * instead of calling show().
     */
    private boolean panelVisible;
    /**
     * Last visible row saved by animateRecycler for scrollToPendingPosition to restore; -1 means
     * nothing is saved.
     */
    int pendingScrollPos = -1;

    public CommentChatModule(SingBaseCompatActivity activity, VideoRecordInteractor presenter, int mvId, int displayMode) {
        super(activity, presenter, mvId, displayMode);
        // Registered for the life of the module; release() unregisters it.
        EventBus.getDefault().register(this);
    }

    public void setCommentListener(PathInfo commentListener) {
        this.commentListener = commentListener;
    }

    @Override
    public void initData() {
        // The subclass routes every message to this class's handleMessage, so ticks and animation
        // steps all run on the main thread.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                CommentChatModule.this.handleMessage(msg);
            }
        };
        chatEntities = new ArrayList<>();
        rowHeight = ToolUtils.dip2px(getActivity(), 23);
    }

    @Override
    public void bindViews(View rootView) {
        chatView = (GestureRecyclerView) rootView.findViewById(R.id.chatView);
        defaultChatView = (TextView) rootView.findViewById(R.id.defaultChat);
    }

    @Override
    public void setupAdapter() {
        // Uses whatever listener setCommentListener stored before this call; setting it later does
        // not reach the adapter.
        adapter = new ChatAdapter(getActivity(), resolveTextColor(), commentListener);
        chatView.setAdapter(adapter);
        defaultChatView.setTextColor(resolveTextColor());
    }

    @Override
    public void bindListeners() {
    }

    @Override
    public void refreshLayout() {
        applyLayoutParams();
    }

    @Override
    public void resumeScroll() {
        tryScrollComments();
    }

    @Override
    public void pauseScroll() {
        holdScroll();
    }

    @Override
    public void release() {
        // Dropping every pending message keeps queued ticks and delayed animations from touching
        // the views after release.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void loadIfNeeded() {
        // Requests only with a network and only while nothing is loaded, so repeated calls do not
        // refetch the first page.
        if (!ToolUtils.checkNetwork(getActivity())) return;
        if (chatEntities.size() > 0) return;
        requestComments();
    }

    @Override
    public void reset() {
        resetChat();
        // Restores full opacity, since animateRecycler can leave the list faded to 0.
        ViewHelper.setAlpha(chatView, 1);
    }

    @Override
    public void show() {
        if (chatView == null) return;
        holdScroll();
        if (!autoScroll) {
            animateVisibility(chatView, true);
        } else {
            // Removing both pending messages first lets only the latest show or hide request run;
            // the false flag makes animateRecycler save the position without removing the list.
            handler.removeMessages(MSG_TOP_ANIM);
            handler.removeMessages(MSG_RELEASE_RESOURCES);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_TOP_ANIM, false), 0);
        }
    }

    @Override
    public void hide() {
        if (chatView == null) return;
        // While the panel is open, hide requests are ignored; setPanelVisible(false) handles the
        // close.
        if (panelVisible) return;
        if (!autoScroll) {
            animateVisibility(chatView, false);
        } else {
            handler.removeMessages(MSG_TOP_ANIM);
            handler.removeMessages(MSG_RELEASE_RESOURCES);
            // The false flag makes scrollToPendingPosition fade the list in over 300 ms instead of
            // showing it at full opacity at once.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_RELEASE_RESOURCES, false), 50);
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        if (playing) {
            tryScrollComments();
        } else {
            holdScroll();
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
    }

    @Override
    public void toggle() {
        if (panelVisible) {
            setPanelVisible(false);
        } else {
            show();
        }
    }

    @Override
    public void clearState() {
    }

    /**
     * Request a page of comments from the server.
     */
    private void requestComments() {
        // A new request starts after any reset, so its pages are accepted again.
        requestCancelled = false;
        // The tag string equals logTag, which the type 22 branch of onLogicCallback cancels by.
        getPresenter().loadComments(getMvId(), getPageCursor(), "ChatModule");
    }

    private String getPageCursor() {
        return pageCursor;
    }

    /**
     * Resolve the preferred text color for chat rows by display mode.
     */
    private int resolveTextColor() {
        // Colors come from SkinManager, so the result follows the current skin.
        switch (getDisplayMode()) {
            case 2:
            case 3:
            case 4:
                return getSkinColor(R.color.b_color_t2);
            default:
                return getSkinColor(R.color.b_color_t4);
        }
    }

    /**
     * Reset chat state and RecyclerView to its initial position.
     */
    private void resetChat() {
        // currentIndex is left as is; the first page after the reset sets it to 0 because
        // chatEntities is empty then.
        loadingMore = false;
        autoScroll = true;
        scrollState = 2;
        chatView.smoothScrollBy(0, 0);
        chatView.setSelection(0);
        handler.removeMessages(MSG_SCROLL_COMMENTS);
        adapter.clearData();
        chatEntities.clear();
        pageCursor = "";
        adapter.notifyDataSetChanged();
    }

    public void tryScrollComments() {
        // Restarts only from the paused state 1; a stopped feed (state 2) stays stopped until a
        // new page calls startScrolling or a new comment sets state 1.
        if (chatEntities.size() > 0) {
            if (scrollState == 1) {
                startScrolling();
            }
        }
    }

    private void holdScroll() {
        // Only a running feed (state 0) becomes paused; a stopped one stays stopped, so
        // tryScrollComments will not wake it.
        if (chatEntities.size() > 0) {
            if (scrollState != 0) {
                return;
            }
            scrollState = 1;
            handler.removeMessages(MSG_SCROLL_COMMENTS);
        }
    }

    private void scrollToPendingPosition(boolean visibility) {
        // A saved position of 0 or -1 skips the restore, as does one at or past the adapter's size
        // after rows were removed.
        if (pendingScrollPos > 0 &&
                pendingScrollPos < adapter.getDataSize()) {
            // The restore runs 100 ms later and clears pendingScrollPos, so a saved row is used
            // once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatView.setSelection(pendingScrollPos);
                    pendingScrollPos = -1;
                    // true (panel closing) shows the list at full opacity at once; false fades it
                    // in over 300 ms.
                    if (visibility) {
                        chatView.setVisibility(View.VISIBLE);
                        ViewHelper.setAlpha(chatView, 1);
                    } else {
                        ObjectAnimator.ofFloat(chatView, "alpha", 0, 1).setDuration(300).start();
                    }
                    tryScrollComments();
                }
            }, 100);
        } else {
            tryScrollComments();
            chatView.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(chatView, "alpha", 0, 1).setDuration(300).start();
        }
    }

    private void animateRecycler(boolean hide) {
        // Saved before the visibility change, while the list still reports its last visible row.
        pendingScrollPos = chatView.getLastVisiblePosition();
        if (hide) {
            holdScroll();
            chatView.setVisibility(View.GONE);
        } else {
            chatView.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(chatView, "alpha", 1, 0).setDuration(300).start();
        }
    }

    private void startScrolling() {
        scrollState = 0;
        Logger.debug(logTag, "scrollComments");
        // Removing any pending tick first keeps one tick queued, so repeated calls restart the 1.5
        // s wait instead of speeding the feed up.
        handler.removeMessages(MSG_SCROLL_COMMENTS);
        handler.sendEmptyMessageDelayed(MSG_SCROLL_COMMENTS, 1500);
    }

    private void applyLayoutParams() {
        // Only modes 2 to 4 get new parameters; one LayoutParams object places both the list and
        // the placeholder text between the video view and the user bar, with 16 dp side margins
        // and a 10 dp top margin.
        switch (getDisplayMode()) {
            case 2:
            case 3:
            case 4:
                final int margin = ToolUtils.dip2px(getActivity(), 16);
                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.mTextureView);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.userLayout);
                layoutParams.leftMargin = margin;
                layoutParams.topMargin = ToolUtils.dip2px(getActivity(), 10);
                layoutParams.rightMargin = margin;
                chatView.setLayoutParams(layoutParams);
                defaultChatView.setLayoutParams(layoutParams);
                break;
        }
    }

    private int getSkinColor(int res) {
        return SkinManager.getInstance().getInteger(res);
    }

    public void setPanelVisible(boolean visible) {
        // Stored even before views are bound, so hide() and toggle() see it later.
        this.panelVisible = visible;
        if (chatView == null) return;
        if (!autoScroll) {
            if (visible) {
                animateVisibility(chatView, true);
            } else {
                animateVisibility(chatView, false);
            }
        } else {
            // Opening sends MSG_TOP_ANIM, which saves the position, pauses and removes the list;
            // closing sends MSG_RELEASE_RESOURCES, which restores the saved row, shows the list
            // and resumes a paused feed.
            if (visible) {
                handler.removeMessages(MSG_TOP_ANIM);
                handler.removeMessages(MSG_RELEASE_RESOURCES);
                handler.sendMessageDelayed(handler.obtainMessage(MSG_TOP_ANIM, true), 0);
            } else {
                handler.removeMessages(MSG_TOP_ANIM);
                handler.removeMessages(MSG_RELEASE_RESOURCES);
                handler.sendMessageDelayed(handler.obtainMessage(MSG_RELEASE_RESOURCES, true), 0);
            }
        }
    }

    /**
     * Convert a {@link Comments} entity to a chat display entity.
     */
    public static ChatEntity toChatEntity(Comments comments) {
        // The text is the author's name after @, a full-width colon, then the content; the id is
        // the comment's id.
        return new ChatEntity(comments.getId(), String.format("@%s：%s", comments.getUser().getName(), comments.getContent()));
    }

    /**
     * Convert a {@link Replys} entity to a chat display entity.
     */
    public static ChatEntity toReplyChatEntity(Replys replys) {
        // Names both the replier and the replied-to user, each after @, before the content.
        return new ChatEntity(replys.getId(), String.format("@%s回复@%s：%s", replys.getUser().getName(), replys.getReplyUser().getName(), replys.getContent()));
    }

    /**
     * Handle comment or reply send/delete events.
     */

    public void onEventMainThread(final CommentSuccess commentSuccess) {
        // Events for other videos are ignored.
        if (getMvId() != commentSuccess.mvId) return;
        switch (commentSuccess.type) {
            case 1:
                // needAdd marks the first entry ever: placeholders go in first and the entry is
                // appended.
                final boolean needAdd = chatEntities.size() == 0;
                final ChatEntity chatEntity1 = commentSuccess.replys != null ? toReplyChatEntity(commentSuccess.replys) : commentSuccess.comments != null ? toChatEntity(commentSuccess.comments) : null;
                if (chatEntity1 != null) {
                    if (needAdd) {
                        fillPlaceholders();
                        chatEntities.add(chatEntity1);
                    } else {
                        // Inserting just before the cursor and then incrementing it keeps
                        // currentIndex on the same entry; for example, with currentIndex 3 the new
                        // entry goes to index 2 and the cursor moves to 4, the old entry 3.
                        if (currentIndex <= 0) {
                            chatEntities.add(0, chatEntity1);
                        } else {
                            chatEntities.add(currentIndex - 1, chatEntity1);
                        }
                        currentIndex++;
                    }
                    if (autoScroll && !needAdd) {
                        // The row goes into the adapter right below the last visible one, so the
                        // new comment shows at once.
                        int insertPos = chatView.getLastVisiblePosition() + 1;
                        adapter.insertItem(insertPos, chatEntity1);
                        adapter.notifyDataSetChanged();
                        chatView.smoothScrollToPosition(insertPos);
                    } else {
                        adapter.addItem(chatEntity1);
                        adapter.notifyDataSetChanged();
                        chatView.smoothScrollToPosition(adapter.getDataSize());
                    }
                    if (needAdd) {
                        // With the cursor at -1, the next tick increments it to 0 and reveals
                        // chatEntities[0].
                        currentIndex = -1;
                    }
                    // Example: a 460 px list with 69 px rows fits 6 rows, so a seventh entry marks
                    // the feed paused and ready for tryScrollComments.
                    int i = (int) (chatView.getHeight() / rowHeight);
                    boolean callStart = chatEntities.size() > i ? true : false;
                    if (callStart) {
                        autoScroll = true;
                        scrollState = 1;
                    }
                }
                hideDefaultChat();
                break;
            case 2:
                if (chatEntities.size() > 0) {
                    ChatEntity chatEntity2 = null;
                    if (commentSuccess.replys != null) {
                        chatEntity2 = toReplyChatEntity(commentSuccess.replys);
                        // Removal matches a newly built entity against stored ones by ChatEntity
                        // equality. A removed row at or before the last shown one moves the
                        // cursor back, so the next row is not skipped.
                        int index2 = chatEntities.indexOf(chatEntity2);
                        chatEntities.remove(chatEntity2);
                        if (index2 >= 0 && index2 <= currentIndex) currentIndex--;
                        adapter.removeItem(chatEntity2);
                    } else if (commentSuccess.comments != null) {
                        chatEntity2 = toChatEntity(commentSuccess.comments);
                        int index2 = chatEntities.indexOf(chatEntity2);
                        chatEntities.remove(chatEntity2);
                        if (index2 >= 0 && index2 <= currentIndex) currentIndex--;
                        adapter.removeItem(chatEntity2);
                    }
                    // An empty feed cancels the queued tick and enters stopped state, so
                    // tryScrollComments cannot restart it until new entries arrive.
                    if (chatEntities.size() == 0) {
                        //删除后列表为空
                        handler.removeMessages(MSG_SCROLL_COMMENTS);
                        scrollState = 2;
                        updateDefaultChat();
                    }
                    adapter.notifyDataSetChanged();
                    if (autoScroll) {
                        int i = (int) (chatView.getHeight() / rowHeight);
                        if (chatEntities.size() <= i) {
                            //列表为空，或内容行数小于显示空间，都停止自动滚动
                            autoScroll = false;
                        }
                    }
                } else {
                    updateDefaultChat();
                }
                break;
        }

    }

    public void onEventMainThread(CommentDialogEvent dialogEvent) {
        // Dialog events matter only while auto-scroll is on: a dialog pauses the feed and closing
        // it resumes a paused one.
        if (!autoScroll) return;
        if (dialogEvent.isShow) {
            holdScroll();
        } else {
            tryScrollComments();
        }
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int type) {
        switch (type) {
            case 4:
                setVideoDetail((VideoRecordDetailEntity) logicResult.getReturnObject());
                break;
            case 35:
                // Pages that arrive after a type 22 reset are dropped until requestComments clears
                // the flag.
                if (requestCancelled) return;
                ArrayList<ChatEntity> chatEntitiesAdd = (ArrayList<ChatEntity>) logicResult.getReturnObject();
                loadingMore = false;
                autoScroll = true;
                // An empty page still clears loadingMore and sets autoScroll, but changes no list
                // and queues no tick.
                if (chatEntitiesAdd.size() > 0) {
                    // First page: placeholders and the page's first entry go straight to the
                    // adapter, and the list jumps to its end 50 ms later; currentIndex 0 marks
                    // that entry as shown.
                    if (chatEntities.size() == 0) {
                        currentIndex = 0;
                        fillPlaceholders();
                        adapter.addItem(chatEntitiesAdd.get(currentIndex));
                        adapter.notifyDataSetChanged();
                        chatView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chatView.setSelection(adapter.getDataSize());
                            }
                        }, 50);

                        adapter.notifyDataSetChanged();
                    } else {
                        // Later page: the cursor moves to the last existing entry, so the next
                        // tick reveals the first new one.
                        currentIndex = chatEntities.size() - 1;
                    }
                    chatEntities.addAll(chatEntitiesAdd);
                    pageCursor = logicResult.getStr1();
                    if (autoScroll) {
                        startScrolling();
                    }
                }
                break;
            case 36:
                // loadingMore stops advanceScroll from requesting further pages, and the
                // placeholder line appears if nothing was loaded.
                loadingMore = true;
                updateDefaultChat();
                break;
            case 22:
                // The flag is set before cancelling, so a response already on its way is dropped;
                // then every request tagged logTag is cancelled and the feed is cleared.
                requestCancelled = true;
                MyApplication.getRequestQueenManager().cancelAll(logTag);
                resetChat();
                break;
            case 5:
                holdScroll();
                break;
        }
    }


    /**
     * Handler codes: the reveal tick, the hide-side position save and the restore-side position
     * restore.
     */
    private static final int MSG_SCROLL_COMMENTS = 1;
    private static final int MSG_TOP_ANIM = 2;
    private static final int MSG_RELEASE_RESOURCES = 3;

    /**
     * Show or hide the default placeholder line depending on current state.
     */
    private void updateDefaultChat() {
        // Only an empty feed changes the placeholder: mode 1 hides it, modes 2 to 4 show it, and
        // other modes leave it as it is.
        if (chatEntities.size() <= 0) {
            switch (getDisplayMode()) {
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

    /**
     * Hide the default placeholder text.
     */
    private void hideDefaultChat() {
        defaultChatView.setVisibility(View.GONE);
    }

    /**
     * Fill the list with placeholder rows based on current view height.
     */
    private void fillPlaceholders() {
        if (adapter.getDataSize() <= 0) {
            // Adds as many placeholders as rows fit plus two; for example, 460 / 69 = 6 rows gives
            // 8. Before layout the height is 0 and none are added, and an adapter that already has
            // rows is left alone.
            int i = (int) (chatView.getHeight() / rowHeight);
            if (i > 0) {
                i = i + 2;
                for (int j = 0; j < i; j++) {
                    adapter.addItem(new ChatEntity("-" + j, "mDefaultComment"));
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TOP_ANIM:
                // Messages whose obj is not a Boolean are ignored.
                if (msg.obj != null && msg.obj instanceof Boolean) {
                    animateRecycler((boolean) msg.obj);
                }
                break;
            case MSG_SCROLL_COMMENTS:
                advanceScroll();
                break;
            case MSG_RELEASE_RESOURCES:
                if (msg.obj != null && msg.obj instanceof Boolean) {
                    scrollToPendingPosition((boolean) msg.obj);
                }
                break;
        }
        // Returns true for every code, marking the message handled.
        return true;
    }

    /**
     * Advance one line per tick to create the chat-like auto scrolling effect.
     */
    private void advanceScroll() {
        final int size = chatEntities.size();
        if (size > 0) {
            // The cursor advances first; if it now points at an entry, that entry is appended and
            // the next tick is queued.
            currentIndex++;
            if (currentIndex < size) {
                final ChatEntity comment = chatEntities.get(currentIndex);
                adapter.addItem(comment);
                adapter.notifyDataSetChanged();
                // Scrolls one row past the last visible one so the appended row comes into view.
                int lastPos = chatView.getLastVisiblePosition() + 1;
                chatView.smoothScrollToPosition(lastPos);
                Logger.debug(logTag, "lastPos:" + currentIndex);
                startScrolling();
            } else {
                // Past the end, a new page is requested unless type 36 marked the end of comments.
                if (!loadingMore) {
                    requestComments();
                }
                int i = (int) (chatView.getHeight() / rowHeight);
                // If the entries overflow the view, the feed loops: cursor -1 and an immediate
                // tick reveal entry 0 again. Otherwise everything fits, so auto-scroll turns off
                // and the state becomes stopped.
                if (size > i) {
                    autoScroll = true;
                    currentIndex = -1;
                    handler.sendEmptyMessageDelayed(MSG_SCROLL_COMMENTS, 0);
                } else {
                    autoScroll = false;
                    scrollState = 2;
                }
            }
        } else {
            // With no entries the feed stops until a page or a new comment arrives.
            scrollState = 2;
        }
    }
}
