/*
 * Shows a live room's chat stream in a RecyclerView, with a gift banner and a room-notice banner
 * that take turns in one area. Socket callbacks such as onChatMessage, onGift and onEnterRoom call
 * addMessage, which posts the append to the shared messages list on the main-thread handler and,
 * while auto-scroll is on, posts a flush that trims the list below 50 entries, rebinds the adapter
 * and jumps to the last row. Touching or dragging the list turns auto-scroll off, and lifting the
 * finger schedules a resume three seconds later. A gift also drives a chain of animations: the
 * notice slides out, the gift banner shows for five seconds and slides out, then the notice
 * returns. The adapter is built in onCreate and the views in onViewCreated, so the adapter exists
 * before initViews attaches it.
 */
package com.dalvotix.client.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.R;
import com.dalvotix.client.live.base.LiveBase;
import com.dalvotix.client.live.base.SingBaseWorkerTabFragment;
import com.dalvotix.client.live.core.view.GiftBubble;
import com.dalvotix.client.live.event.StateEvent;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.model.TipMessage;
import com.dalvotix.client.live.session.LiveSession;
import com.dalvotix.client.live.socket.LiveSocketClient;
import com.dalvotix.client.live.socket.message.ChatMessage;
import com.dalvotix.client.live.socket.message.EnterRoomMessage;
import com.dalvotix.client.live.socket.message.FlowerMessage;
import com.dalvotix.client.live.socket.message.FlyScreenMessage;
import com.dalvotix.client.live.socket.message.GiftMessage;
import com.dalvotix.client.live.socket.message.KickMsg;
import com.dalvotix.client.live.socket.message.LiveStartMessage;
import com.dalvotix.client.live.socket.message.LiveStopMessage;
import com.dalvotix.client.live.socket.message.ManagerMessage;
import com.dalvotix.client.live.socket.message.MuteMessage;
import com.dalvotix.client.live.socket.message.NoticeMessage;
import com.dalvotix.client.live.socket.message.RestoreMsg;
import com.dalvotix.client.live.widget.MyLinearLayouManager;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.MagicTextView;

import java.util.LinkedList;

/**
 * Description: 聊天页面
 */
public class ChatListTabFragment extends SingBaseWorkerTabFragment {
    protected RecyclerView recyclerView;
    protected ChatAdapter adapter;

    private ImageView userLevelView;
    private TextView usernameView;
    private MagicTextView giftCountView;
    private FrescoDraweeView giftImage;
    private LinearLayout giftLayout;

    private LinearLayout sysMessageLayout;
    private TextView sysMessageView;

    /**
     * Lock shared by addMessage, the flush task and clearMessages.
     */
    private final String syncTag = "SYNC_TAG";

    /**
     * True while the gift banner is on screen; showSysMessage does nothing while it is set.
     */
    private boolean sysMessageShowing = false;

    /**
     * The same instance is given to ChatAdapter, so edits show once the adapter is notified.
     */
    private LinkedList<Object> messages = new LinkedList<>();
    /**
     * True only when the "chat_type" argument is 1; createArguments writes 0.
     */
    private boolean isSpecialChat = false;

    /**
     * While true, each flush rebinds and jumps to the newest row; touch-down and dragging set it
     * false.
     */
    private boolean autoScroll = true;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Role recorded at the last non-live StateEvent; null means none was recorded, so the first
     * such event never clears the chat.
     */
    private Integer lastRole = null;


    /**
     * Arguments with chat_type 0, which leaves isSpecialChat false in onCreate.
     */
    public static Bundle createArguments() {
        Bundle bundle = new Bundle();
        bundle.putInt("chat_type", 0);
        return bundle;
    }

    /**
     * Re-posts itself every 3000 ms on the UI handler until room info exists, then shows the live
     * name in the username view.
     */
    Runnable updateUsernameTask = new Runnable() {
        @Override
        public void run() {

            if (LiveSession.getRoomInfo() != null) {
                usernameView.setText(LiveSession.getRoomInfo().liveName);
            } else {
                uiHandler.postDelayed(updateUsernameTask, 3000);
            }

        }
    };


    /**
     * Ignores a null bubble or a non-positive user id; otherwise opens that user's card through
     * LiveBase when one is available.
     */
    private void showGiftBubble(GiftBubble b) {
        if (b == null) return;
        if (b.getUserId() <= 0) return;
        LiveBase liveBase = getLiveBase();
        if (liveBase != null) {
            liveBase.openUserCard(b.getUserId());
        }
    }

    private void initViews(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        userLevelView = (ImageView) view.findViewById(R.id.userlvl);
        usernameView = (TextView) view.findViewById(R.id.username);
        giftCountView = (MagicTextView) view.findViewById(R.id.gift_count);
        giftImage = (FrescoDraweeView) view.findViewById(R.id.gift);
        giftLayout = (LinearLayout) view.findViewById(R.id.gift_layout);

        sysMessageView = (TextView) view.findViewById(R.id.sys_message);
        sysMessageLayout = (LinearLayout) view.findViewById(R.id.layout_sys_message);

        // With no item animator, the full rebinds done by the flush show without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new MyLinearLayouManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // A drag stops auto-scroll just as a touch-down does.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (autoScroll) {
                        autoScroll = false;
                        uiHandler.removeCallbacks(resumeAutoScrollTask);
                    }

                }
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                int action = MotionEventCompat.getActionMasked(event);
                // Touch-down stops auto-scroll and cancels any pending resume, so the list holds
                // still under the finger; lifting posts the resume 3000 ms later.
                if (action == MotionEvent.ACTION_DOWN) {
                    autoScroll = false;
                    mainHandler.removeCallbacks(resumeAutoScrollTask);
                } else if (action == MotionEvent.ACTION_UP) {

                    // 松手3秒后恢复自动滚动
                    mainHandler.postDelayed(resumeAutoScrollTask, 3000);

                }

                // Returning false leaves the touch to the RecyclerView, so it still scrolls.
                return false;


            }


        });
    }

    /**
     * Used while auto-scroll is off: reports only the newest row, e.g. with 10 messages it
     * notifies an insert at 9, without a full rebind or a jump to the end.
     */
    private Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            adapter.notifyItemInserted(messages.size() - 1);
        }
    };

    /**
     * Turns auto-scroll back on and replaces any queued flush with a fresh one, so rows that
     * arrived while paused are trimmed and shown.
     */
    private Runnable resumeAutoScrollTask = new Runnable() {
        @Override
        public void run() {
            autoScroll = true;
            mainHandler.removeCallbacks(flushMessagesTask);
            scheduleFlush();
        }
    };

    protected void addMessage(final Object message) {
        // The append, like the adapter work, is posted to mainHandler: the adapter reads messages
        // on the main thread.
        synchronized (syncTag) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    messages.addLast(message);
                }
            });

            // Posted after the append on the same handler, so messages.size() - 1 is the new row's
            // index when it runs.
            if (!autoScroll) {
                mainHandler.post(scrollToBottomTask);
            }

            // The flush is queued behind the append on the same handler, so it sees the new
            // message.
            if (autoScroll && recyclerView != null) {
                scheduleFlush();
            }
        }

    }

    /**
     * Skips gifts with a price of zero or less or a gift id of 0. The banner is filled only while
     * it is INVISIBLE; then the notice slides out and its animation end calls hideGiftBubble.
     * Otherwise the call retries every 500 ms until the banner is INVISIBLE again.
     */
    private void showGiftMessage(GiftMessage gift) {
        if (Double.valueOf(gift.getData().getPrice()) <= 0) return;
        if (gift.getData().getGiftId() == 0) return;
        if (giftLayout.getVisibility() == View.INVISIBLE) {
            ImageLoaderManager.getInstance().displayImage(gift.getData().getAvatarUrl(), userLevelView);
            usernameView.setText(gift.getData().getSenderName());
            Logger.info("gift", gift.getData().getGiftImageUrl());
            giftImage.setImageURI(gift.getData().getGiftImageUrl());
            giftCountView.setText("x " + gift.getData().getCount());

            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.hide_to_bottom);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideGiftBubble();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            sysMessageLayout.startAnimation(animation);
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGiftMessage(gift);
                }
            }, 500);
        }
    }

    /**
     * Shows the gift banner in place of the notice and sets sysMessageShowing. After 5000 ms the
     * banner slides out, becomes INVISIBLE, which lets a waiting showGiftMessage go ahead, clears
     * the flag, and 200 ms later brings the notice back.
     */
    public void hideGiftBubble() {
        sysMessageLayout.setVisibility(View.GONE);
        giftLayout.setVisibility(View.VISIBLE);
        sysMessageShowing = true;
        Animation persionAnim = AnimationUtils.loadAnimation(mActivity, R.anim.show_from_top);
        persionAnim.setDuration(500);
        persionAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        giftLayout.startAnimation(persionAnim);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.hide_to_bottom);
                animation.setDuration(500);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // INVISIBLE is the state showGiftMessage waits for before showing the next
                        // gift.
                        giftLayout.setVisibility(View.INVISIBLE);

                        sysMessageShowing = false;

                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSysMessage();
                            }
                        }, 200);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                giftLayout.startAnimation(animation);
            }
        }, 5000);
    }

    /**
     * Does nothing while a gift is showing or before room info exists; the text comes from the
     * room's publicMesg.
     */
    private void showSysMessage() {
        if (!sysMessageShowing) {
            if (LiveSession.getRoomInfo() == null) {
                return;
            }
            sysMessageView.setText(LiveSession.getRoomInfo().publicMesg);
            sysMessageLayout.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.show_from_top);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            sysMessageLayout.startAnimation(animation);
        }

    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Only a chat_type of exactly 1 marks the chat as special; missing arguments keep it
            // false.
            isSpecialChat = args.getInt("chat_type", 0) == 1;
        }

        // Built only once per fragment instance, so the adapter and its list outlive view
        // recreation.
        if (adapter == null) {
            adapter = new ChatAdapter(getLiveBase(), getActivity(), messages);
            adapter.setGiftBubbleListener(new GiftBubble.GiftBubbleListener() {
                @Override
                public void onGiftBubble(GiftBubble b) {
                    // Bubbles whose user id is the current user's are ignored, so tapping one's
                    // own gift opens no card.
                    if (b != null && UserApi.getUserId() != b.getUserId()) {
                        showGiftBubble(b);
                    }
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.liveroom_chat_listview_layout, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the view reference null, scheduleFlush and the flush task do nothing until a new
        // view is created.
        recyclerView = null;
        mainHandler.removeCallbacks(resumeAutoScrollTask);
    }

    /**
     * 切换房间
     *
     * @param event
     */
    public void onEventMainThread(StateEvent event) {
        // Going live clears the chat and forgets the role. Otherwise the chat is cleared only when
        // the role differs from the one recorded last time, e.g. a recorded role 1 followed by
        // role 2; the role is then recorded and the notice shown.
        if (isDetached()) return;
        if (LiveSession.isLiving()) {
            lastRole = null;
            clearMessages();
        } else {
            if (lastRole != null) {
                if (lastRole != LiveSession.getRole()) {
                    clearMessages();
                }
            }
            lastRole = LiveSession.getRole();
            showSysMessage();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    public void onSocketClosed() {
    }

    /**
     * 连接成功
     */
    public void onConnected() {
        Logger.info("ChatMsg", "连接成功");
    }

    public void onReconnecting() {
    }

    /**
     * 错误回调
     *
     * @param errorCode
     * @param message
     */
    public void onConnectError(int errorCode, String message) {
        Logger.info("ChatMsg", "连接错误:" + errorCode + ":" + message);
    }

    /**
     * 恢复发言
     *
     * @param restorMsg
     */
    public void onRestore(RestoreMsg restorMsg) {
        Logger.info("ChatMsg", "恢复发言:" + restorMsg.toString());
    }

    public void onChatMessage(ChatMessage message) {
        Logger.info("ChatMsg", "聊天:" + message.toString());
        // Only body type 0 enters the list; other types are just logged.
        switch (message.getBody().getType()) {
            case 0:
                addMessage(message);
                break;
            default:
                break;
        }
    }

    /**
     * 进入房间
     *
     * @param enterRoomMessage
     */
    public void onEnterRoom(EnterRoomMessage enterRoomMessage) {
        Logger.info("ChatMsg", "进入房间:" + enterRoomMessage.toString());

        // A trailing tip message is replaced by the entry message, on the main thread as the
        // append is.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (messages.size() > 0 && (messages.getLast() instanceof TipMessage)) {
                    messages.removeLast();
                }
            }
        });
        // The removal above and this append are posted to the same handler, so the trailing tip is
        // gone before the entry message is added.
        addMessage(enterRoomMessage);
    }


    /**
     * 送花
     *
     * @param flowerMessage
     */
    public void onFlower(FlowerMessage flowerMessage) {

        Logger.info("ChatMsg", "送花:" + flowerMessage.toString());
        // Only flower messages whose user id is zero or less are added; others are only logged.
        if (flowerMessage != null && flowerMessage.getData() != null && flowerMessage.getData().getUserId() <= 0) {
            addMessage(flowerMessage);
        } else {
            Logger.i("socket onSendFlower... 是音符");
        }

    }

    public void onFlyScreen(FlyScreenMessage flyScreen) {
        Logger.info("ChatMsg", "飞屏:" + flyScreen.toString());
        addMessage(flyScreen);
    }

    public void onGift(final GiftMessage gift) {
        Logger.info("ChatMsg", "送礼物:" + gift.toString());
        addMessage(gift);
        // The banner work is posted to the main thread because showGiftMessage touches views and
        // may be reached from socket callbacks.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showGiftMessage(gift);
            }
        });
    }

    public void onPromoteManager(ManagerMessage managerMessage) {
        Logger.info("ChatMsg", "提升为管理:" + managerMessage.toString());
    }

    public void onRevokeManager(ManagerMessage managerMessage) {
        Logger.info("ChatMsg", "撤销管理:" + managerMessage.toString());
    }

    public void onMute(MuteMessage muteMessage) {
        Logger.info("ChatMsg", "禁言:" + muteMessage.toString());
    }

    /**
     * 直播间公告
     *
     * @param noticeMessage
     */
    public void onNotice(NoticeMessage noticeMessage) {
        Logger.info("ChatMsg", "公告:" + noticeMessage.toString());
        addMessage(noticeMessage);
    }

    public void onKick(KickMsg kickMsg) {
        Logger.info("ChatMsg", "踢出房间:" + kickMsg.toString());
    }


    public void onLiveStart(LiveStartMessage liveStartMessage) {
        Logger.info("ChatMsg", "开播:" + liveStartMessage.toString());
        addMessage(liveStartMessage);


    }

    public void onLiveStop(LiveStopMessage liveStopMessage) {
        Logger.info("ChatMsg", "停播:" + liveStopMessage.toString());
        addMessage(liveStopMessage);
    }

    public void onErrorCode(LiveSocketClient.ErrorCode code, String message) {
        Logger.info("ChatMsg", "错误号:" + code.toString() + " 错误信息:" + message);

    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null)
            adapter.notifyDataSetChanged();
        // Rebinds first, then posts a flush so anything queued while paused is trimmed and
        // scrolled into view.
        scheduleFlush();

        recyclerView.requestFocus();
        Logger.info("devlog", "ChatListTabFragment onresume");

    }

    private void scheduleFlush() {
        // No-op while auto-scroll is paused or the view is gone; messages stay in the list until a
        // later flush.
        if (!autoScroll || recyclerView == null) return;
        mainHandler.post(flushMessagesTask);
    }

    private Runnable flushMessagesTask = new Runnable() {
        @Override
        public void run() {
            if (autoScroll && recyclerView != null && messages.size() != 0) {
                synchronized (syncTag) {
                    // 最多保留49条消息
                    while (messages.size() >= 50) {
                        messages.removeFirst();
                    }

                    RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
                    if (pool != null) {
                        pool.clear();
                    }

                    adapter.notifyDataSetChanged();
                    // Jumps to the last adapter row so the newest message is visible.
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }
            }
        }
    };

    /** The room's info arrived: the room's notice shows. */
    public void onRoomInfo(LiveRoomInfo info) {
        // viewReady is an inherited flag; without a view the notice is not shown.
        if (viewReady) {
            showSysMessage();
        }
    }

    /**
     * Returns early when there is no adapter or nothing to clear; otherwise it clears and rebinds
     * on the calling thread while holding the lock.
     */
    public void clearMessages() {
        synchronized (syncTag) {
            if (adapter == null || messages.size() <= 0) return;
            messages.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A READY tip is added only when a tip is already last, replacing it with the success text;
     * otherwise it is dropped. A RETRY tip's text depends on whether a tip is already last. Any
     * trailing tip is then removed before the append, so at most one tip sits at the end.
     */
    public void addTipMessage(TipMessage message) {

        Logger.info("ChatMsg", "getType:" + message.getType());

        if (message.getType() == TipMessage.TYPE_READY) {
            if (messages.size() > 0 && (messages.getLast() instanceof TipMessage)) {
                message.setContent("获取到啦~可以愉快的聊天了");
            } else {
                return;
            }

        } else if (message.getType() == TipMessage.TYPE_RETRY) {
            if (messages.size() > 0 && (messages.getLast() instanceof TipMessage)) {
                message.setContent("还获取不到？点击此处再试一次");
            } else {
                message.setContent("聊天信息获取不到，点击此处重试哦");
            }
        }

        if (messages.size() > 0 && (messages.getLast() instanceof TipMessage)) {
            messages.removeLast();
        }
        addMessage(message);
    }
}
