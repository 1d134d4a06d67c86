/*
 * Runs one live room screen: it reads the room from the launching intent, builds the view
 * controllers around a shared RoomManager, and fetches room data on a worker handler before
 * entering the room and starting the stream on the main handler. Socket callbacks from RoomManager
 * are forwarded to the chat list, the danmaku layer or the gift broadcast overlay. The choice
 * depends on LiveState's mode, the screen orientation and the gift's value. Numbered messages pass
 * work between the two handlers and the two handleMessage methods. onCreate must create
 * roomManager and the controllers before initRootLayout, which lays out their views for portrait
 * or landscape. finish() tears the room down again through stopRoomServices.
 */
package com.dalvotix.client.live.active;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.android.player.Observable;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.android.player.SystemUtil;
import com.zaltatro.framework.component.log.Logger;
import android.widget.Toast;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.live.ErrorReporter;
import com.dalvotix.client.live.VideoPlayer;
import com.dalvotix.client.live.active.task.GiftPanel;
import com.dalvotix.client.live.active.task.OnlineUsers;
import com.dalvotix.client.live.active.task.RoomEnterer;
import com.dalvotix.client.live.base.AbstractRoomHelper;
import com.dalvotix.client.live.base.BaseLiveRoomActivity2;
import com.dalvotix.client.live.entity.ChatRecord;
import com.dalvotix.client.live.entity.GiftInfo;
import com.dalvotix.client.live.entity.GiftItem;
import com.dalvotix.client.live.entity.LiveNotice;
import com.dalvotix.client.live.entity.RoomInfo;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.entity.ServerReply;
import com.dalvotix.client.live.event.PlayErrorEvent;
import com.dalvotix.client.live.event.PraiseEvent;
import com.dalvotix.client.live.event.ShareGiftEvent;
import com.dalvotix.client.live.event.StarCountEvent;
import com.dalvotix.client.live.socket.message.AwardMessage;
import com.dalvotix.client.live.socket.message.BigStarMessage;
import com.dalvotix.client.live.socket.message.ChatMessage;
import com.dalvotix.client.live.socket.message.EnterRoomMessage;
import com.dalvotix.client.live.socket.message.FlowerMessage;
import com.dalvotix.client.live.socket.message.FlyScreenMessage;
import com.dalvotix.client.live.socket.message.GiftMessage;
import com.dalvotix.client.live.socket.message.KickMsg;
import com.dalvotix.client.live.socket.message.LiveSceneMessage;
import com.dalvotix.client.live.socket.message.LiveStartMessage;
import com.dalvotix.client.live.socket.message.LiveStateMessage;
import com.dalvotix.client.live.socket.message.LiveStopMessage;
import com.dalvotix.client.live.socket.message.LiveUpdateMessage;
import com.dalvotix.client.live.socket.message.MuteMessage;
import com.dalvotix.client.live.socket.message.NoticeMessage;
import com.dalvotix.client.live.socket.message.RestoreMsg;
import com.dalvotix.client.live.socket.message.RoomUpdateMessage;
import com.dalvotix.client.live.socket.message.SystemMessage;
import com.dalvotix.client.live.socket.message.UserMessage;
import com.dalvotix.client.live.ui.DanmakuView;
import com.dalvotix.client.live.ui.FlowerController;
import com.dalvotix.client.live.ui.PlayerController;
import com.dalvotix.client.live.ui.PlayerInfoView;
import com.dalvotix.client.live.ui.PraisePopup;
import com.dalvotix.client.live.ui.VideoOverlay;
import com.dalvotix.client.live_audio.widget.ResizeLayout;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserHelper;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the RoomManager listener: onCreate passes this to setListener, and the on... callbacks
 * below receive socket events and room errors.
 */
public class SpecialLiveRoomActivity extends BaseLiveRoomActivity2 {

    /**
     * Root view that reports soft keyboard changes; initRootLayout forwards them to
     * inputController in portrait only.
     */
    private ResizeLayout resizeLayout;
    private View middleLayout;
    private View inputLayout;
    private View videoLayout;
    /**
     * Shows chat and low-value gifts as floating danmaku when LiveState's mode is not 0; it is
     * bound to a view but not added to roomHelper.
     */
    private DanmakuController danmakuController;
    /**
     * Created the first time refreshGiftPanel runs and restarted with the room id on every later
     * call.
     */
    private GiftPanel giftPanelController;
    /**
     * Created the first time startRoomGift runs while in the room; stopRoomGift stops it without
     * discarding it.
     */
    private OnlineUsers onlineUserController;
    /**
     * Built in onCreate from the intent's LiveRoomInfo; stays null when onCreate rejects the room
     * id, and most methods dereference it without a check.
     */
    private RoomManager roomManager;
    /**
     * Mobile network warning dialog, created on the first onExit and reused on later ones.
     */
    private ViewDialog loginDialog;
    /**
     * Dialog from createKickDialog, built and shown by the 589832 case of handleRoomMessage.
     */
    private ViewDialog barrageDialog;
    private ConfirmDialog hardwareLimitDialog;
    /**
     * Filled on the worker side by the 1208 case of handleBackgroundMessage; stays null until that
     * request returns a non-empty body.
     */
    private ServerReply userMobileInfo;
    private PraisePopup praisePopup;
    private BroadcastController broadcastController;
    private Toast backToast;
    TitleBarController titleBarController;
    VideoController videoController;
    ChatController chatController;
    InputController inputController;
    StarAnimController starAnimController;
    FlowerController flowerController;
    PlayerController playerController;
    LandscapeBarController landscapeBarController;
    View titleBarLandscapeView;
    LandscapeInputController landscapeInputController;
    View inputLandscapeView;
    /**
     * Positive room id from the launching intent; onCreate finishes the activity for any value of
     * 0 or less.
     */
    private int roomId = 0;
    /**
     * Room whose chat the list currently holds; null until the first enterRoomFlow, so the first
     * entry always clears the chat.
     */
    private Integer lastRoomId = null;
    /**
     * Set once the kicked-out path (589826) runs; enterRoomFlow then returns at once, so a late
     * room-info reply cannot restart the room.
     */
    private boolean isKickedOut = false;
    /**
     * Set by the playback prepared and start callbacks and cleared by resumePlayer; onResume
     * restarts the stream only while it is true.
     */
    private boolean isPlayPrepared = false;
    /**
     * Starts at 0, so the first back press in portrait always shows the toast instead of leaving.
     */
    private long lastBackPressTime = 0L;

    /**
     * Queues 1208 on the worker handler only for a logged-in user; the 1208 case of
     * handleBackgroundMessage then fetches the mobile info into userMobileInfo.
     */
    private void requestUserInfo() {
        if (MyApplication.getInstance().isLogin) {
            workerHandler.sendEmptyMessage(1208);
        }
    }

    /**
     * When the activity is not finishing, it pauses the video and shows the network warning
     * dialog. The dialog is created once and reused, and it is not shown a second time while
     * already visible. Any pending 589832 is removed before the dialog shows, so the barrage dialog
     * scheduled by onLoginResult does not stack on top of this one.
     */
    @Override
    protected void onExit() {
        super.onExit();
        if (!isFinishing()) {
            if (loginDialog == null) {
                loginDialog = createNetworkWarningDialog();
            }
            pauseVideo();
            handler.removeMessages(589832);
            if (!loginDialog.isShowing()) {
                loginDialog.show();
            }
        }
    }

    /**
     * Carries a code through EventBus so onEventMainThread can run the matching work on the main
     * thread: 1000 shows the chat history, 1001 plays the next broadcast.
     */
    class DelayedEvent {

        public int code;

        public DelayedEvent(int code) {
            this.code = code;
        }
    }

    /**
     * EventBus calls this on the main thread for each posted DelayedEvent; codes other than 1000
     * and 1001 are ignored.
     */
    public void onEventMainThread(DelayedEvent event) {
        switch (event.code) {
            case 1000:
                chatController.showHistory(roomManager.getHistory());
                break;

            case 1001:
                broadcastController.playNext();
                break;
            default:
                break;
        }
    }

    /**
     * Destroys the room manager on a new thread so onDestroy does not wait for it; the null check
     * covers an onCreate that finished before roomManager was built.
     */
    private void releaseRoomAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (roomManager != null) {
                    roomManager.destroy();
                }
            }
        }).start();
    }

    /**
     * Needs initControllers to have run first: setupLandscapeVideo uses middleLayout, inputLayout,
     * titleBarLandscapeView and playerController, which are all set there.
     */
    private void initRootLayout() {
        resizeLayout = (ResizeLayout) findViewById(R.id.root);

        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setupPortraitVideo();
        } else {
            setupLandscapeVideo();
        }

        resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int code, int keyboardHeight) {
                // Keyboard changes are ignored while paused or in landscape; every code other than
                // -3 is passed on as a hidden keyboard.
                if (!isPaused() && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    // -3 表示软键盘弹出
                    inputController.onKeyboardChanged(code == -3, keyboardHeight);
                }
            }
        });
    }

    /**
     * Each controller gets this activity and the shared roomManager. Ten are added to roomHelper;
     * danmakuController is only bound to its view.
     */
    private void initControllers() {
        AbstractRoomHelper roomHelper = this.getRoomHelper();

        this.titleBarController = new TitleBarController(this, roomManager);
        this.chatController = new ChatController(this, roomManager);
        this.inputController = new InputController(this, roomManager);
        this.landscapeInputController = new LandscapeInputController(this, roomManager);
        this.landscapeBarController = new LandscapeBarController(this, roomManager);
        this.playerController = new PlayerController(this, roomManager);
        this.videoController = new VideoController(this, roomManager);
        this.flowerController = new FlowerController(this, roomManager);
        this.starAnimController = new StarAnimController(this, roomManager);
        this.broadcastController = new BroadcastController(this, roomManager);
        broadcastController.bindView(findViewById(R.id.playBroadcastAnimationView));
        this.danmakuController = new DanmakuController(this, roomManager);
        danmakuController.bindView(findViewById(R.id.sv_danmaku));

        roomHelper.addController(this.titleBarController);
        roomHelper.addController(this.chatController);
        roomHelper.addController(this.inputController);
        roomHelper.addController(this.videoController);
        roomHelper.addController(this.landscapeInputController);
        roomHelper.addController(this.landscapeBarController);
        roomHelper.addController(this.playerController);
        roomHelper.addController(this.starAnimController);
        roomHelper.addController(this.flowerController);
        roomHelper.addController(this.broadcastController);

        titleBarController.bindView(findViewById(R.id.title_bar_fragment));
        titleBarLandscapeView = findViewById(R.id.title_bar_landscape_fragment);
        landscapeBarController.bindView(titleBarLandscapeView);
        // The landscape bar starts hidden; setupLandscapeVideo makes its container visible and
        // toggleFullScreen expands or collapses it.
        landscapeBarController.setBarVisible(false);

        middleLayout = findViewById(R.id.middle_layout);
        chatController.bindView(middleLayout);

        inputLayout = findViewById(R.id.input_fragment);
        inputController.bindView(inputLayout);

        inputLandscapeView = findViewById(R.id.input_lanscape_fragment);
        landscapeInputController.bindView(inputLandscapeView);

        videoController.bindView(findViewById(R.id.video_view));
        starAnimController.bindView(findViewById(R.id.play_star_anim_viewstub));
    }

    /**
     * Sizes the video area to a 4:3 box under the title bar and makes a tap on it toggle the bars
     * (or enter the room first when not in it).
     */
    private void setupPortraitVideo() {
        videoLayout = findViewById(R.id.video_layout);

        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFullScreen();
            }
        });

        // Integer math on the screen width: a 1080 px wide screen gives 1080 * 3 / 4 = 810 px of
        // video height.
        int finalHeight = ToolUtils.getWidth(SpecialLiveRoomActivity.this) * 3
                / 4;

        ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
        videoLayoutParams.height = finalHeight;
        videoLayout.setMinimumHeight(finalHeight);
        videoLayout.setLayoutParams(videoLayoutParams);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("com.zaltatro.5sing.ACTION_NOTIFY".equals(intent.getAction())) {
        }
    }

    /**
     * Fills the window with the video layout and centres a 4:3 video whose height is the shorter
     * screen side. The chat area, portrait title bar and input bar are hidden and the landscape
     * title bar shown.
     */
    private void setupLandscapeVideo() {
        // 设置视频播放界面
        if (videoLayout == null) {
            // videoLayout is still null when the activity starts in landscape, because only
            // setupPortraitVideo assigns it otherwise.
            videoLayout = findViewById(R.id.video_layout);
        }

        ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
        videoLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayout.setLayoutParams(videoLayoutParams);

        View video = findViewById(R.id.video_view);
        final int width = ToolUtils.getWidth(SpecialLiveRoomActivity.this);
        final int height = ToolUtils.getHeight(SpecialLiveRoomActivity.this);

        int finalWidth;
        // Both branches take the shorter side: on 1920 x 1080 the video is 1080 px high and 1080 *
        // 4 / 3 = 1440 px wide.
        if (width > height) {
            finalWidth = height * 4 / 3;
        } else {
            finalWidth = width * 4 / 3;
        }

        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) video.getLayoutParams();
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT, R.id.video_view);

        videoParams.height = width > height ? height : width;
        videoParams.width = finalWidth;
        video.setMinimumHeight(finalWidth);
        video.setLayoutParams(videoParams);

        // 设置中间消息区域
        middleLayout.setVisibility(View.GONE);

        // 设置标题栏
        View titleBar = findViewById(R.id.title_bar_fragment);
        titleBar.setVisibility(View.GONE);

        // 底部输入区域不可见
        inputLayout.setVisibility(View.GONE);
        titleBarLandscapeView.setVisibility(View.VISIBLE);

        // Lets the player controller redraw for the new layout before both bars get the current
        // live mode.
        playerController.refresh();

        this.titleBarController.setLiveMode(LiveState.getMode());
        this.landscapeBarController.setLiveMode(LiveState.getMode());
    }

    /**
     * Reverses setupLandscapeVideo: the video becomes 3/4 of ToolUtils.getHeight tall and as wide
     * as that height, the chat area sits below it, and the portrait bars return. For example, a
     * value of 1080 gives a 810 px high, 1080 px wide video.
     */
    private void restorePortraitLayout() {
        // 设置视频播放界面
        final int height = ToolUtils.getHeight(SpecialLiveRoomActivity.this);
        final int finalHeight = height * 3 / 4;
        ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
        videoLayoutParams.height = finalHeight;
        videoLayout.setMinimumHeight(finalHeight);
        videoLayout.setLayoutParams(videoLayoutParams);

        View video = findViewById(R.id.video_view);
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) video.getLayoutParams();
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.video_view);

        videoParams.height = finalHeight;
        videoParams.width = height;
        video.setLayoutParams(videoParams);

        // 设置标题栏
        View title_bar = findViewById(R.id.title_bar_fragment);

        RelativeLayout.LayoutParams titleBarParams = (RelativeLayout.LayoutParams) title_bar.getLayoutParams();
        videoLayoutParams.height = finalHeight;
        videoLayoutParams.width = height;
        videoLayout.setMinimumHeight(finalHeight);
        title_bar.setLayoutParams(titleBarParams);

        // 设置中间消息区域
        RelativeLayout.LayoutParams middleParams = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
        // Anchoring the chat area below video_layout makes it fill only the space left under the
        // video.
        middleParams.addRule(RelativeLayout.BELOW, R.id.video_layout);
        middleParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        middleParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        middleLayout.setLayoutParams(middleParams);

        // 设置其他界面
        video.setMinimumHeight(finalHeight);
        middleLayout.setVisibility(View.VISIBLE);
        title_bar.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.VISIBLE);
        titleBarLandscapeView.setVisibility(View.GONE);

        this.titleBarController.setLiveMode(LiveState.getMode());
        this.landscapeBarController.setLiveMode(LiveState.getMode());
    }

    /**
     * Marks the room as playing and posts DelayedEvent 1000 so the chat history is shown on the
     * main thread.
     */
    @Override
    public void onPlaybackReady() {
        roomManager.setPlayState(1);
        EventBus.getDefault().post(new DelayedEvent(1000));
    }

    /**
     * Posts DelayedEvent 1001 so the broadcast overlay plays its next item on the main thread.
     */
    @Override
    public void onShowBroadcast() {
        EventBus.getDefault().post(new DelayedEvent(1001));
    }

    /**
     * Clearing isPlayPrepared first means onResume will not restart the stream again until a
     * playback callback sets it. A room with a stream restarts the player; otherwise
     * startPlay(true) is used. Without room info or a video controller nothing happens.
     */
    private void resumePlayer() {
        isPlayPrepared = false;
        if (roomManager.getRoomInfo() != null && videoController != null) {
            if (isRoomPlaying()) {
                videoController.restartPlay();
            } else {
                videoController.startPlay(true);
            }
        }
    }

    /**
     * Turns the barrage on in the title bar; called when a live start or resume makes the stream
     * play.
     */
    private void showBarrage() {
        titleBarController.setBarrageEnabled(true);
    }

    private void hideBarrage() {
        titleBarController.setBarrageEnabled(false);
    }

    /**
     * Called at the end of enterRoomFlow, so each room entry restarts the panel with the current
     * room id.
     */
    private void refreshGiftPanel() {
        if (giftPanelController == null) {
            giftPanelController = new GiftPanel(this);
        }
        giftPanelController.start(roomManager.getRoomId());
    }

    /**
     * Only refreshes the bars while in the room; the live time from roomManager is cast to long
     * for the title bar.
     */
    private void refreshPlayerState() {
        if (roomManager.isInRoom()) {
            landscapeBarController.refresh();
            titleBarController.refresh();
            titleBarController.setLiveTime((long) roomManager.getLiveTime());
        }
    }

    /**
     * Runs on finish() and on the kick and ban paths. It resets LiveState, stops and releases the
     * player, leaves the room, and stops the gift panel and the online-user task. Each object step
     * checks for null, so it also runs when onCreate finished before building them.
     */
    private void stopRoomServices() {
        LiveState.reset();
        // 停止播放
        if (videoController != null) {
            videoController.stopPlay();
            videoController.release();
        }
        releaseRoom();
        if (giftPanelController != null) {
            giftPanelController.stop();
        }
        stopRoomGift();
    }

    /**
     * Acts only in the room while video is playing; stopPlay runs before stopVideo.
     */
    private void pauseVideo() {
        Logger.debug("RoomActivity", "--->doVideoPause");
        if (roomManager.isInRoom()) {
            if (videoController.isVideoPlaying()) {
                videoController.stopPlay();
                videoController.stopVideo();
            } else if (videoController.getPlayType() != 2) {
            }
        }
    }

    /**
     * Triggered by message 1103. Only a live room (status 1) whose liveType is set and not "1"
     * switches: screen mode 0 goes to audio, 1 goes to video, other modes stay. showPlayStatus
     * then always reports the state.
     */
    private void switchAudioVideo() {
        if (roomManager.getRoomInfo() != null && roomManager.getRoomInfo().getStatus() == 1) {
            String liveType = roomManager.getRoomInfo().liveType;
            if (liveType != null && !liveType.equals("") && !liveType.equals("1")) {
                if (videoController.getScreenMode() == 0) {
                    videoController.switchToAudio();
                    videoController.showAudioView();
                } else if (videoController.getScreenMode() == 1) {
                    videoController.switchToVideo();
                    videoController.showVideoView();
                }
            }
        }

        showPlayStatus();
    }

    private void toggleFullScreen() {
        // enterRoom only queues the room request, so the bar toggle below still runs at once on
        // the current state.
        if (!roomManager.isInRoom()) {
            enterRoom(roomId);
        }
        if (this.getRequestedOrientation() ==
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Taps during the bar animation are dropped so a running show or hide is not
            // interrupted.
            if (!landscapeBarController.isAnimating()) {
                if (landscapeBarController.isExpanded()) {
                    landscapeBarController.hide();
                } else {
                    landscapeBarController.show(true);
                }
            }
        } else {
            toggleBarrageBar();
        }
    }

    /**
     * Needs the room and its connection; a null gift defaults to one addressed to the anchor.
     * Landscape uses a box of height * 4 / 3 * 9 / 10 by height * 2 / 3, so a height of 1080 gives
     * 1296 by 720 centred. Portrait uses the view size at the bottom.
     */
    private void showGiftAnimation(GiftInfo msg) {// 显示礼物
        if (!roomManager.isInRoom() || roomManager.getConnection() == null) {
            return;
        }
        if (msg == null) {
            msg = new GiftInfo(roomManager.getRoomInfo().anchorId, roomManager.getRoomInfo().nickName);
        }

        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            playerController.showGift(msg, ToolUtils.getHeight(SpecialLiveRoomActivity.this) * 4 / 3 * 9 / 10, ToolUtils.getHeight(SpecialLiveRoomActivity.this) * 2 / 3, Gravity.CENTER);
        } else {
            flowerController.showGift(msg, getViewWidth(), getViewHeight(), Gravity.BOTTOM);
        }
    }

    /**
     * Shows the room notice in the title bar, or the placeholder text when publicMesg is empty; a
     * missing title bar, notice view or info leaves the text as it is.
     */
    private void updateNotice(LiveRoomInfo info) {
        if (null == titleBarController || null == titleBarController.getNoticeView() || null == info) {
            return;
        }

        // 更新房间公告
        if (!TextUtils.isEmpty(info.publicMesg)) {
            titleBarController.getNoticeView().setText(info.publicMesg);
        } else {
            titleBarController.getNoticeView().setText("暂无公告");
        }
    }

    /**
     * Portrait counterpart of the landscape bar toggle; taps while the title bar animates are
     * ignored.
     */
    private void toggleBarrageBar() {
        if (titleBarController.isAnimating()) {
            return;
        }

        if (titleBarController.isExpanded()) {
            titleBarController.hide();
        } else {
            titleBarController.show(true);
        }
    }

    /**
     * Runs after the 196609 request succeeds. The local star count drops by one (5 becomes 4, 0
     * becomes -1) and StarCountEvent 257 spreads the new value.
     */
    private void onFlowerSent() {
        final int restFlowerCount = UserHelper.getStarCount() - 1;
        UserHelper.setStarCount(restFlowerCount);

        EventBus.getDefault()
                .post(new StarCountEvent(257, restFlowerCount));

        if (null != findViewById(R.id.total_star_icon)) {
            View sendStarSuccessImg = findViewById(R.id.send_star_success_img);
            if (null != sendStarSuccessImg) {
                int[] location = new int[2];
                sendStarSuccessImg.getLocationInWindow(location);
                // The animation starts 48 dp above the success image and ends a further 120 dp
                // higher; without that image it plays from the positions set before.
                location[1] -= ToolUtils.dip2px(this, 48.0F);

                int[] location2 = {location[0], location[1] - ToolUtils.dip2px(this, 120.0F)};
                starAnimController.setEndPosition(location2);
                starAnimController.setStartPosition(location);
            }

            starAnimController.play();
        }

    }

    /**
     * Listens for the app's connectivity broadcast. On 2G, with mobile video not allowed and a
     * room stream present, onExit pauses the video and shows the network warning.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("devdev", "onReceive");
            if (action.equals("com.dalvotix.client.connectivity")) {
                if (SystemUtil.getNetworkTypeIs2G(SpecialLiveRoomActivity.this) && !UserApi.isAllowMobileVideo()) {
                    if (isRoomPlaying()) {
                        onExit();
                    }
                }

            }
        }
    };

    /**
     * Registered at the end of a successful onCreate and removed in onDestroy.
     */
    private void registerConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalvotix.client.connectivity");
        registerReceiver(connectivityReceiver, intentFilter);
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null)
            unregisterReceiver(connectivityReceiver);
    }


    /**
     * Shown for ShareGiftEvent; the right button runs showGiftAnimation(null), which targets the
     * anchor, and the left listener adds nothing.
     */
    private void showShareGiftDialog() {
        new ConfirmDialog(this)
                .setMessage("赠送礼包即可弹幕上墙,跟现场互动聊天,还有更多惊喜等着你哦~")
                .setLeftClickListener(new ConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void leftClick() {
                    }
                })
                .setRightClickListener(new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void rightClick() {
                        showGiftAnimation(null);
                    }
                }).setLeftText("放弃发言").setRightText("获取特权").show();
    }

    /**
     * Removes any queued copy of the same what before queuing one at once with no delay, so a
     * burst of calls leaves at most one pending message.
     */
    public void sendDelayedMessage(final int which) {
        workerHandler.removeMessages(which);
        workerHandler.sendEmptyMessage(which);
    }

    /**
     * Cannot be cancelled. The first button allows mobile video and queues 589828, which makes
     * handleBackgroundMessage run refreshRoomState; the second only closes the dialog.
     */
    private ViewDialog createKickDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
        TextView message = (TextView) dialogView.findViewById(R.id.tv_logoutdialog_title);
        Button btnExit = (Button) dialogView.findViewById(R.id.bt_logout_dailog_exit);
        Button btnCancle = (Button) dialogView.findViewById(R.id.bt_logout_dailog_cancle);

        final ViewDialog dialog = ViewDialog.create(this, dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        message.setText("弹幕躲到外太空了");
        btnExit.setText("给我找回来");
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserApi.setAllowMobileVideo(true);
                sendDelayedMessage(589828);
                dialog.dismiss();
            }
        });

        btnCancle.setText("不理了");
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * The dialog cannot be dismissed by touch or the back key. One of its two buttons must be
     * chosen.
     */
    private ViewDialog createNetworkWarningDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
        TextView message = (TextView) dialogView.findViewById(R.id.tv_logoutdialog_title);
        Button btnExit = (Button) dialogView.findViewById(R.id.bt_logout_dailog_exit);
        Button btnCancle = (Button) dialogView.findViewById(R.id.bt_logout_dailog_cancle);

        final ViewDialog dialog = ViewDialog.create(this, dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        message.setText("您正在2G/3G/4G网络下，请注意流量哦");
        btnExit.setText("继续");
        btnCancle.setText("取消");
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the user's consent so the connectivity receiver stops pausing the stream
                // on 2G.
                UserApi.setAllowMobileVideo(true);

                // 继续后登录或者播放直播流
                if (!isRoomPlaying()) {
                    enterRoom(roomId);
                } else {
                    videoController.setLiveEnded(false);
                    resumePlayer();
                    showBarrage();
                }

                sendDelayedMessage(589828);
                dialog.dismiss();
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling leaves through the normal back path.
                onBackPressed();
            }
        });

        return dialog;
    }

    /**
     * Posted by onCreate when UserHelper reports no video support. One dialog is created and
     * reused; while it shows, further events do nothing, and its only button logs an analytics
     * event and finishes the activity.
     */
    public void onEventMainThread(PlayErrorEvent event) {
        if (null == hardwareLimitDialog) {
            hardwareLimitDialog = new ConfirmDialog(this);
        }
        hardwareLimitDialog.setCancelable(false);
        if (!hardwareLimitDialog.isShowing())
            hardwareLimitDialog
                    .setSingleButton(true)
                    .setMessage(getResources().getString(R.string.liveroom_play_error_tips))
                    .setRightText("知道了")
                    .setRightClickListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            MobclickAgent.onEvent(SpecialLiveRoomActivity.this, "v5_7_0_hardware_limitations_play");
                            finish();
                        }
                    })
                    .show();
    }

    /**
     * Lazily binds the popup to the praised view, raised above its siblings. The animation rises
     * from just below the tapped record to just above it: a record at (200, 400) runs from (190,
     * 420) to (200, 370). Null events or records are ignored.
     */
    public void onEventMainThread(final PraiseEvent event) {
        if (null != event && null != event.record) {
            ChatRecord data = event.record;
            if (praisePopup == null) {
                praisePopup = new PraisePopup(this);
                View addStarView = findViewById(R.id.praised);
                addStarView.bringToFront();
                praisePopup.bindView(addStarView);
            }
            int[] position = {(int)data.getX() - 10, (int)data.getY() + 20};
            praisePopup.setStartPosition(position);
            int[] position1 = {(int)data.getX() , (int)data.getY() - 30};
            praisePopup.setEndPosition(position1);
            praisePopup.play();
        }
    }

    public void onEventMainThread(ShareGiftEvent event){
        showShareGiftDialog();
    }

    /**
     * In mode 1, in the room and with a user id, the message is added to the danmaku at once with
     * the current time. roomManager.sendChat always runs, in any mode.
     */
    private void sendChatMessage(String message) throws JSONException {
        if (LiveState.getMode() == 1 &&
                roomManager.isInRoom() &&
                !TextUtils.isEmpty(roomManager.getUserId())) {
            ChatRecord chatRecord = new ChatRecord();
            chatRecord.setContent(message);
            chatRecord.setUserId(roomManager.getUserId());
            chatRecord.setRoomId(roomId);
            chatRecord.setNickName(UserApi.getNickNames(this));
            chatRecord.setTime(System.currentTimeMillis());
            danmakuController.addChatDanmaku(chatRecord);
        }
        roomManager.sendChat(message);
    }

    /**
     * Triggered by message 700 when its obj is an Integer.
     */
    private void showInputView(int caretPos) {
        inputLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 退出房间
     */
    public void releaseRoom() {
        // Called from stopRoomServices and from OnLogoutSuccess; the null check covers the
        // teardown after a rejected room id.
        if (roomManager != null) {
            roomManager.leaveRoom();
        }
    }


    /**
     * 刷新房间状态
     */
    public void refreshRoomState() {
        try {
            if (null == roomManager) {
                return;
            }
            // Runs on the worker side through message 589828. A false result starts the kicked-out
            // path (589826), and server or JSON failures post 589827.
            boolean isIn = roomManager.updateRoomState();
            if (!isIn) {// not in room now
                handler.sendEmptyMessage(589826);
                return;
            }

            flowerController.refresh();
        } catch (ServerException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(589827);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(589827);
            return;
        }
        if (LiveState.getMode() == 0) {
            onLoginResult(new RoomInfo(RoomInfo.TYPE_REFRESH));
        }
    }

    /**
     * Only in mode 1. It schedules the "barrage lost" dialog (589832) 10 s later.
     * onExit() removes this pending message when it shows the network warning dialog, so the two
     * dialogs are not both shown.
     */
    public void onLoginResult(RoomInfo info) {
        if (!isFinishing() && LiveState.getMode() == 1) {
            handler.sendEmptyMessageDelayed(589832, 10000L);
        }
    }

    /**
     * Main-thread dispatcher for messages posted to handler; once the activity is finishing
     * nothing is handled, not even by the superclass.
     */
    @Override
    protected void handleRoomMessage(Message msg) {
        if (isFinishing()) {
            return;
        }

        super.handleRoomMessage(msg);

        switch (msg.what) {
            // Posted by the 196609 case of handleBackgroundMessage after the server accepted the
            // flower.
            case 262145:
                if (!isFinishing())
                    onFlowerSent();
                break;
            // Failure text from the flower request; a missing msg field leaves obj null and no tip
            // appears.
            case 262146:
                if (!isFinishing()) {
                    String message = (String) msg.obj;
                    if (!TextUtils.isEmpty(message))
                        showTips(message);
                }
                break;
            // Posted by showRoomError with the server code in arg1 and its text in obj. 608, 610,
            // 614 and 615 tear the room down and show an exit dialog; 611 and 613 only toast; any
            // other code toasts the raw text.
            case 524289:
                switch (msg.arg1) {
                    case 608://重复登录
                        stopRoomServices();
                        showExitDialog(getResources().getString(R.string.fx_liveroom_double_in));
                        break;
                    case 610://踢出房间
                        stopRoomServices();
                        showExitDialog(getResources().getString(R.string.fx_liveroom_kicked_out_tips));
                        break;
                    case 611:
                        ToolUtils.showToast(this, getResources().getString(R.string.fx_liveroom_no_speak));
                        break;
                    case 613: // 已被房主禁言
                        ToolUtils.showToast(this, getResources().getString(R.string.liveroom_forbin_say));
                        break;
                    case 614:
                    case 615:
                        stopRoomServices();
                        showExitDialog(getResources().getString(R.string.fx_liveroom_account_ban_tips));
                        break;
                    default:
                        ToolUtils.showToast(this, (String) msg.obj);
                        break;
                }
                break;
            // Posted by onLiveStart. Stream URLs are built from the first two entries: urls ["a",
            // "b"] with stream "s" give liveHifiClient1 "a/s", liveClient1 "b/s" and quality "ab";
            // further entries are ignored. A failed network check drops the start.
            case 524290:
                if (checkNetwork()) {
                    LiveStartMessage.StartInfo startInfo = ((LiveStartMessage) msg.obj).getData();
                    ArrayList<String> lives = startInfo.getUrls();
                    if (null != lives) {
                        StringBuilder resolutions = new StringBuilder();
                        if (lives.size() > 0) {
                            roomManager.getRoomInfo().liveHifiClient1 = lives.get(0) + "/" + startInfo.getStreamName();
                            resolutions.append(startInfo.getUrls().get(0));
                        }
                        if (lives.size() > 1) {
                            roomManager.getRoomInfo().liveClient1 = lives.get(1) + "/" + startInfo.getStreamName();
                            resolutions.append(startInfo.getUrls().get(1));
                        }

                        roomManager.getRoomInfo().streamName = startInfo.getStreamName();
                        roomManager.getRoomInfo().quality = resolutions.toString();
                    }

                    roomManager.getRoomInfo().setStatus(1);
                    videoController.setLiveEnded(false);
                    resumePlayer();
                    showBarrage();
                }
                break;
            // Posted by onLiveStop: status drops to 0 when in the room, the player is told the
            // live ended, the barrage turns off and video stops.
            case 524291:
                if (roomManager.isInRoom()) {
                    roomManager.getRoomInfo().setStatus(0);
                }
                if (videoController != null) videoController.setLiveEnded(true);
                hideBarrage();
                pauseVideo();
                break;
            // Main-side 589825 carries a count in arg1 for the title bar; it differs from the
            // worker-side 589825 that fetches room info.
            case 589825:
                if (titleBarController != null) {
                    int time = msg.arg1;
                    titleBarController.updateCount(time);
                }
                break;
            // Reached when the room state or room info says the user is out, or a system message
            // names this user.
            case 589826:
                //被T
                if (!isFinishing()) {
                    isKickedOut = true;
                    stopRoomServices();
                    showExitDialog(getResources().getString(R.string.fx_liveroom_kicked_out_tips));
                }
                break;
            case 589827:
                onLoginResult(new RoomInfo(RoomInfo.TYPE_TIMEOUT));
                break;
            case 589829:
                if (videoController != null) {
                    videoController.startPlay(true);
                }
                break;
            case 589832:
                if (barrageDialog == null) {
                    barrageDialog = createKickDialog();
                }
                if (!barrageDialog.isShowing()) {
                    barrageDialog.show();
                }
                break;
            case 589833:
                broadcastController.addBroadcast((GiftItem) msg.obj);
                break;
            case 589840:
                GiftMessage giftMessage = (GiftMessage) msg.obj;
                danmakuController.addGiftDanmaku(giftMessage);
                break;
            // Posted by the worker-side 589825 with the room status in arg1 and the LiveRoomInfo
            // in obj. The room is entered for any status; status 0 also offers the anchor's home
            // page.
            case 1000000:
                final int code = msg.arg1;
                final LiveRoomInfo roomInfo = (LiveRoomInfo) msg.obj;

                enterRoomFlow();

                // 弹窗提示
                if (code == 0) {
                    final ConfirmDialog dialog = new ConfirmDialog(SpecialLiveRoomActivity.this);
                    dialog.setLeftText("取消").setRightText("好滴")
                            .setMessage("他还木有开始直播哦~不如先到他主页溜达下，听下歌~~")
                            .setLeftClickListener(new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void leftClick() {
                                    dialog.dismiss();
                                }
                            }).setRightClickListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            Intent intent = new Intent(SpecialLiveRoomActivity.this, VisitorActivity.class);
                            String wsingId = roomInfo.getWsingId();
                            // Integer.valueOf throws NumberFormatException on the click when the
                            // wsing id is not a plain integer.
                            intent.putExtra("com.dalvotix.client.userId", Integer.valueOf(wsingId));
                            Logger.debug("roomInfo", "roomInfo.getwsingId:" + wsingId);
                            User user = new User();
                            user.setName(roomInfo.getNickName());
                            user.setId(Integer.valueOf(wsingId));
                            intent.putExtra("com.dalvotix.client.userInfo", user);
                            startActivity(intent);
                        }
                    });
                    dialog.show();
                }
                // Shows the history after enterRoomFlow so a new room's cleared list is refilled.
                chatController.showHistory(roomManager.getHistory());
                break;
            default:
                break;
        } // end of switch(msg.what)
    }

    /**
     * Clears the active-room flag that a successful onCreate set; releaseRoomAsync skips the
     * destroy when roomManager was never built.
     */
    @Override
    protected void onDestroy() {
        Logger.debug("life", "onDestroy");
        unregisterConnectivityReceiver();
        releaseRoomAsync();

        super.onDestroy();
        MyApplication.getInstance().isLiveRoomActive = false;
    }

    protected boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // The input controller gets each key first, so a back press it consumes never reaches the
        // rotation or exit logic below.
        if (inputController.handleKey(keyCode, event)) {
            return true;// handled in inputview.
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    // In landscape, back goes through handleMessage directly with 1211, rotating
                    // to portrait instead of leaving.
                    Message message = Message.obtain();
                    message.what = 1211;
                    handleMessage(message);
                } else {
                    // Two presses within 3000 ms leave: presses at 10000 and 12000 ms differ by
                    // 2000, so the second finishes; a press at 14000 ms after one at 10000 shows
                    // the toast again.
                    if (System.currentTimeMillis() - lastBackPressTime > 3000L) {
                        backToast = Toast
                                .makeText(this, R.string.fx_liveroom_double_back_click_tips,
                                        3000);
                        backToast.show();
                        lastBackPressTime = System.currentTimeMillis();
                    } else {
                        // Leaving the online-user list for this room before finishing.
                        OnlineUsers.leave(roomManager.getRoomId());
                        finish();
                    }
                }
                handled = true;
                break;
            default:
                break;
        }

        return handled;
    }

    /**
     * Final so every key goes through handleKeyDown; back is always consumed there, and only other
     * keys reach the superclass.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (handleKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks the room data only, not the player: room info must exist with non-zero playType, a
     * non-empty streamUrl and a non-zero liveId.
     */
    protected boolean isRoomPlaying() {
        LiveRoomInfo info = roomManager.getRoomInfo();
        return (info != null) && (info.playType != 0)
                && !TextUtils.isEmpty(info.streamUrl)
                && info.liveId != 0;
    }

    /**
     * A failed network check stops here. Otherwise the player is reset and 589825 is queued on the
     * worker handler; the 589825 case of handleBackgroundMessage fetches the room info and posts
     * 1000000, whose handler calls enterRoomFlow.
     */
    protected void enterRoom(int roomId) {
        if (!checkNetwork()) {
            return;
        }

        getVideoController().reset();
        workerHandler.sendEmptyMessage(589825);
    }

    /**
     * A user picked in the chat: their home page opens.
     */
    @Override
    public void openUserCard(int userId) {
        Intent intent = new Intent(this, VisitorActivity.class);
        intent.putExtra("com.dalvotix.client.userId", userId);
        startActivity(intent);
    }

    /**
     * The connection came back: the room is entered again.
     */
    @Override
    public void reloadData() {
        enterRoom(roomId);
    }

    /**
     * Runs for each 1000000 reply unless the user was kicked out. The player is resumed and the
     * notice refreshed before the socket entry.
     */
    protected void enterRoomFlow() {
        if (isKickedOut) {
            return;
        }

        resumePlayer();

        if (roomManager.getRoomInfo() != null) {
            updateNotice(roomManager.getRoomInfo());
        }

        // The chat is cleared only on the first entry or when the room id changed, so entering the
        // same room again keeps the messages.
        if (lastRoomId == null || lastRoomId.intValue() != roomId) {
            lastRoomId = roomId;
            chatController.clear();
        }

        RoomEnterer enterer = new RoomEnterer(this);
        enterer.enter(this, roomId);

        // 启动礼物控制模块
        startRoomGift();
        refreshPlayerState();
        refreshGiftPanel();
    }

    /**
     * Triggered by message 1209 and by enterRoomFlow; outside the room it does nothing.
     */
    public void startRoomGift() {
        if (roomManager.isInRoom()) {
            if (onlineUserController == null)
                onlineUserController = new OnlineUsers(this);
            onlineUserController.start(roomManager.getRoomId());
        }
    }

    public void stopRoomGift() {
        if (onlineUserController != null) {
            onlineUserController.stop();
        }
    }

    /**
     * In a room with talkLimit 1, a user on the white list or with a level of at least talkLevel
     * may send; talkLevel 5 with user level 4 is refused. Otherwise only speakState 0 may send. A
     * refusal shows the no-speaking toast 500 ms later instead of sending.
     */
    public void sendTextChat(String message) throws JSONException {
        if (roomManager.getRoomInfo().talkLimit == 1) { //如果是禁言房间
            if (roomManager.getRoomInfo().getWhiteList().indexOf(String.valueOf(UserApi.getUserId())) != -1) {
                sendChatMessage(message);
            } else {
                if (roomManager.getRoomInfo().talkLevel <= roomManager.getUser().getLevel()) {
                    sendChatMessage(message);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToolUtils.showToast(SpecialLiveRoomActivity.this, getResources().getString(R.string.liveroom_forbin_say));
                        }
                    }, 500L);
                }
            }
        } else {
            if (roomManager.getUser().getSpeakState() == 0) {
                sendChatMessage(message);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToolUtils.showToast(SpecialLiveRoomActivity.this, getResources().getString(R.string.liveroom_forbin_say));
                    }
                }, 500L);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 9999 refreshes the flower controller's login state.
        if (requestCode == 9999 && flowerController != null) {
            flowerController.onLoginChanged();
        }
    }

    /**
     * Returns the mobile-info reply filled by the 1208 worker case; null before that request has
     * produced a result.
     */
    public ServerReply hideNavigationBar() {
        return userMobileInfo;
    }

    /**
     * UI command dispatcher that returns true for every message, handled or not; handleKeyDown
     * also calls it directly with 1211.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                case 1103:
                    switchAudioVideo();
                    break;

                case 700:
                    if (msg.obj != null && msg.obj instanceof Integer) {
                        showInputView(((Integer) msg.obj).intValue());
                    }
                    break;

                case 801:
                    showGiftAnimation(null);
                    break;
                // 327682 to 327684 only report share results as tips.
                case 327682: {
                    this.showTips("分享成功");
                }
                break;
                case 327683: {
                    this.showTips("微信客户端版本过低或未安装");
                }
                break;
                case 327684: {
                    this.showTips("取消分享");
                }
                break;
                case 1100:
                    toggleFullScreen();
                    break;
                case 1212:

                    // The requested orientation is set before the layout is rebuilt because
                    // setupLandscapeVideo and the later taps read getRequestedOrientation.
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    setupLandscapeVideo();
                    break;
                case 1211:

                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    restorePortraitLayout();
                    break;
                case 1214:
                    // obj must be the chat text; a failed send is only logged.
                    String message = (String) msg.obj;
                    try {
                        sendTextChat(message);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 1210:
                    stopRoomGift();
                    break;

                case 1209:
                    startRoomGift();
                    break;

                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Reached through update() for the playback prepared action. Marking the stream as prepared
     * and pausing the video lets onResume restart the room stream later.
     */
    @Override
    public void OnPlayStatePrepared() {
        super.OnPlayStatePrepared();
        isPlayPrepared = true;
        pauseVideo();
    }

    @Override
    public void OnPlayStateStart() {
        super.OnPlayStateStart();
        isPlayPrepared = true;
        pauseVideo();
    }

    /**
     * Pauses room playback for a call only while in the room; resumeAfterCall resumes it under the
     * same checks.
     */
    @Override
    public void pauseForCall() {
        if (!isFinishing()) {
            Logger.debug("RoomActivity", "电话来了");

            if (roomManager.isInRoom()) {
                videoController.pausePlay();
            }
        }
    }

    @Override
    public void resumeAfterCall() {
        if (!isFinishing()) {
            Logger.debug("RoomActivity", "电话挂机");

            if (roomManager.isInRoom()) {
                videoController.resumePlay();
            }
        }
    }

    /**
     * After login, the user info is requested and the room entered again. 589828 is queued for a
     * room state refresh, then the flower and player controllers update for the new login.
     */
    @Override
    public void OnLoginSuccess() {
        super.OnLoginSuccess();
        Logger.debug("dev", "onloginsucess ++++++++");
        if (!isFinishing()) {
            this.requestUserInfo();
            enterRoom(roomId);
            sendDelayedMessage(589828);
            flowerController.onLoginChanged();
            flowerController.refresh();
            playerController.onLoginChanged();
            playerController.refresh();
        }
    }

    @Override
    public void onLoginCleared() {
        // Resets the room's login state to 0.
        roomManager.setLoginState(0);
    }


    @Override
    public void onRoomClosed() {
        if (null != chatController) {
            chatController.onRoomClosed();
        }
    }

    /**
     * Leaves the room on logout only when in it with a live connection.
     */
    @Override
    public void OnLogoutSuccess() {
        if (!isFinishing()) {
            Logger.debug("RoomActivity", "用户注销登录");
            if (roomManager.isInRoom()) {
                if (roomManager.getConnection() != null) {
                    releaseRoom();
                }
            }
        }
    }

    /**
     * The chat area serves as the content view.
     */
    @Override
    public View getContentView() {
        return middleLayout;
    }

    /**
     * data must be one of the action strings; a non-String throws ClassCastException and null
     * throws NullPointerException at the first equals. Each action is compared separately.
     */
    public void update(Observable observable, Object data) {
        String action = (String) data;
        Logger.info("action", getTag() + ":-------action -------++:" + action);
        if (action.equals("com.dalvotix.client.login.SUCCESS")) {
            OnLoginSuccess();
        }
        if (action.equals("com.dalvotix.client.logout.SUCCESS")) {
            OnLogoutSuccess();
        }
        if (action.equals("com.dalvotix.android.music.playback.prepared")) {
            OnPlayStatePrepared();
        }
        if (action.equals("com.dalvotix.android.music.playback.init")) {
            OnPlayStateInit();
        }
        if (action.equals("com.dalvotix.android.music.playback.start")) {
            OnPlayStateStart();
        }
    }

    /**
     * Background dispatcher for messages queued on workerHandler; its network calls report back by
     * posting to handler.
     */
    @Override
    protected void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);

        switch (msg.what) {
            case 1208:
                try {
                    // Any failure is only logged. If parsing fails after the JSON object is built,
                    // userMobileInfo keeps a fresh, empty ServerReply.
                    String result = new UserHelper().requestMobileInfo(UserApi.getLoginSign(this));
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject object = new JSONObject(result);
                        userMobileInfo = new ServerReply();
                        LogicResult baseResult = ResponseParser.getInstance().parseStandard(object);
                        userMobileInfo.setMessage(baseResult.getMessage());
                        userMobileInfo.setSuccess(baseResult.isSuccess());
                        // optInt gives 0 when errcode is absent; the mobile number is stored only
                        // on a successful reply.
                        userMobileInfo.setErrorCode(object.optInt("errcode"));
                        if (baseResult.isSuccess()) {
                            String mobile = object.optString("mobile");
                            userMobileInfo.setMobile(mobile);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 196609: //处理点了送鲜花
                try {
                    String flowerinfo = FlowerApi.getInstance().sendFlower(roomManager.getRoomId(), UserApi.getUserId());
                    if (flowerinfo != null) {
                        // A body containing braces is read as JSON: ifSuc true posts 262145, false
                        // posts 262146 with msg when present, and a missing ifSuc posts nothing.
                        // Any other non-null text is passed on as the failure tip.
                        if (flowerinfo.contains("{") && flowerinfo.contains("}")) {
                            Logger.debug("dev", "send flower:" + flowerinfo);
                            JSONObject flowercheck = new JSONObject(flowerinfo);
                            if (flowercheck != null && !flowercheck.isNull("ifSuc")) {
                                if (flowercheck.optBoolean("ifSuc")) {
                                    handler.sendEmptyMessage(262145);
                                } else {
                                    Message newMessage = handler.obtainMessage();
                                    if (!flowercheck.isNull("msg")) {
                                        newMessage.obj = flowercheck.optString("msg");
                                    }
                                    newMessage.what = 262146;
                                    handler.sendMessage(newMessage);
                                }
                            }
                        } else if (flowerinfo instanceof String) {
                            Message newMessage = handler.obtainMessage();
                            newMessage.obj = flowerinfo;
                            newMessage.what = 262146;
                            handler.sendMessage(newMessage);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Logger.debug("sendFlower", "sendFlower NumberFormatException");
                } catch (ServerException e) {
                    e.printStackTrace();
                    Logger.debug("sendFlower", "sendFlower ServerException");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.debug("sendFlower", "sendFlower JSONException");
                }
                break;

            case 589828:
                this.refreshRoomState();
                break;

            // 获取房间基本信息
            case 589825:
                try {
                    if (!roomManager.requestRoomInfo()) {
                        handler.sendEmptyMessage(589826);
                        return;
                    }

                    LiveRoomInfo data = roomManager.getRoomInfo();
                    int code = data.getStatus();
                    Message newMsg = handler.obtainMessage();
                    newMsg.what = 1000000;
                    newMsg.arg1 = code;
                    newMsg.obj = data;
                    handler.sendMessage(newMsg);
                    flowerController.refresh();
                } catch (ServerException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(589827);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(589827);
                    return;
                }

                break;
            default:
                break;
        } // end of switch(msg.what)
    }

    @Override
    public void onRestore(RestoreMsg obj) {
        if (null != chatController) {
            chatController.onRestoreMessage(obj);
        }
    }

    @Override
    public void onLiveStart(LiveStartMessage obj) { // 直播开始
        if (null != chatController) {
            chatController.onLiveStart(obj);
        }

        Message mHandlerMessage = handler.obtainMessage();
        mHandlerMessage.what = 524290;
        mHandlerMessage.obj = obj;
        mHandlerMessage.obj = obj;
        handler.sendMessage(mHandlerMessage);
    }

    @Override
    public void onLiveStateChanged(LiveStateMessage obj) {
    }

    @Override
    public void onLiveUpdate(LiveUpdateMessage obj) {
    }

    @Override
    public void onLiveStop(LiveStopMessage obj) { // 直播停止
        if (null != chatController) {
            chatController.onLiveStop(obj);
        }

        Message mHandlerMessage = handler.obtainMessage();
        mHandlerMessage.what = 524291;
        mHandlerMessage.obj = obj;
        mHandlerMessage.obj = obj;
        handler.sendMessage(mHandlerMessage);
    }

    @Override
    public void onInnerUserOnline(LiveStateMessage obj) {
    }

    @Override
    public void onInnerUserOffline(LiveStateMessage obj) {
    }

    @Override
    public void onLiveStateReceived(LiveStateMessage obj) {
    }

    @Override
    public void onRoomUpdate(RoomUpdateMessage obj) {
    }

    @Override
    public void onLiveTime(long time) {
    }

    @Override
    public void onLiveNotice(LiveNotice notice) {
    }

    /**
     * Every error reaches the chat controller. e1 queues a state refresh through 589828, e2 posts
     * 589827, and other codes do nothing more.
     */
    @Override
    public void onError(ErrorReporter.ErrorCode errCode, String msg) {
        Logger.debug("RoomActivity", "错误号:" + errCode.toString() + " 错误信息:" + msg);
        if (chatController != null) {
            chatController.onSocketError(errCode, msg);
        }
        switch (errCode) {
            case e1:
                sendDelayedMessage(589828);
                break;
            case e2:
                handler.sendEmptyMessage(589827);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the video controller through the VideoPlayer type; the three getters below do the
     * same for the danmaku, broadcast and chat controllers.
     */
    public VideoPlayer getVideoController() {
        return videoController;
    }

    public DanmakuView getDanmakuView() {
        return danmakuController;
    }

    public VideoOverlay getVideoOverlay() {
        return broadcastController;
    }

    public PlayerInfoView getPlayerInfoView() {
        return chatController;
    }

    /**
     * Mode 0 puts chat in the chat list; any other mode shows it as danmaku.
     */
    @Override
    public void onChat(ChatMessage obj) { // 收到一条聊天信息
        if(LiveState.getMode() == 0){
            if (null != chatController) {
                chatController.onChatMessage(obj);
            }
        }else{
            if (null != danmakuController) {
                Logger.debug("mysenderId", "obj.getSenderId:  " + obj.getBody().getSenderId());
                Logger.debug("mysenderId", "obj.getReceiverid:  " + obj.getBody().getReceiverId());
                Logger.debug("yousenderId", "obj.getReceiverid:  " + obj.toString());
                danmakuController.addDanmaku(obj);
            }
        }

    }

    /**
     * Gifts the user sent are never shown here. In mode 0, free gifts and those whose count times
     * price is below 10 go to the chat; a count of 3 at price "2" gives 6 and goes there, while 5
     * at "2" gives 10 and is broadcast through 589833. Mode 0 parses the price with
     * Integer.valueOf, so "1.5" throws NumberFormatException.
     */
    @Override
    public void onGift(GiftMessage obj) {
        if (LiveState.getMode() == 0) {
            if (chatController != null) {
                String price = obj.getData().getPrice();
                if (price != null && Integer.valueOf(price).intValue() == 0) {
                    if (!String.valueOf(obj.getData().getUserId()).equals(roomManager.getUserId())) {
                        chatController.onGift(obj);
                    } else {
                        Logger.debug("dev1", "send doudou过滤自己送的豆豆礼物");
                    }
                } else if (price != null && obj.getData().getCount() * Integer.valueOf(obj.getData().getPrice()).intValue() < 10) {
                    if (!String.valueOf(obj.getData().getUserId()).equals(roomManager.getUserId())) {
                        chatController.onGift(obj);
                    }
                } else if (!String.valueOf(obj.getData().getUserId()).equals(roomManager.getUserId())) {
                    GiftItem giftItem = new GiftItem();
                    giftItem.setGiftName(obj.getData().getGiftName());
                    giftItem.setSenderName(obj.getData().getSenderName());
                    giftItem.setGiftCount(obj.getData().getCount());
                    giftItem.setGiftImage(obj.getData().getGiftImageUrl());
                    giftItem.setReceiverName(obj.getData().getReceiverName());
                    giftItem.setPrice(obj.getData().getPrice());
                    Message message = handler.obtainMessage();
                    message.what = 589833;
                    message.obj = giftItem;
                    handler.sendMessage(message);
                }
            }
        } else if (videoController != null) {
            String price = obj.getData().getPrice();
            if (price != null && Double.valueOf(price).doubleValue() == 0.0) {
                if (!String.valueOf(obj.getData().getUserId()).equals(roomManager.getUserId())) {
                    Message message = handler.obtainMessage();
                    message.what = 589840;
                    message.obj = obj;
                    handler.sendMessage(message);
                } else {
                    Logger.debug("dev1", "send doudou过滤自己送的豆豆礼物");
                }
            } else if (price != null && obj.getData().getCount() * Double.valueOf(obj.getData().getPrice()) < 10.0) {
                if (!String.valueOf(obj.getData().getUserId()).equals(roomManager.getUserId())) {
                    Message message = handler.obtainMessage();
                    message.what = 589840;
                    message.obj = obj;
                    handler.sendMessage(message);
                }
            } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if (!String.valueOf(obj.getData().getUserId()).equals(roomManager.getUserId())) {
                    Message message = handler.obtainMessage();
                    message.what = 589840;
                    message.obj = obj;
                    handler.sendMessage(message);
                }
            } else if (!String.valueOf(obj.getData().getUserId()).equals(roomManager.getUserId())) {
                GiftItem giftItem = new GiftItem();
                giftItem.setGiftName(obj.getData().getGiftName());
                giftItem.setSenderName(obj.getData().getSenderName());
                giftItem.setGiftCount(obj.getData().getCount());
                giftItem.setGiftImage(obj.getData().getGiftImageUrl());
                giftItem.setReceiverName(obj.getData().getReceiverName());
                giftItem.setPrice(obj.getData().getPrice());
                Message message = handler.obtainMessage();
                message.what = 589833;
                message.obj = giftItem;
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onEnterRoom(EnterRoomMessage obj) { // 有人进入房间
        if (null != chatController) {
            chatController.onEnterRoom(obj);
        }
    }

    @Override
    public void onFlower(FlowerMessage obj) { // 收到一束花
        if (null != chatController) {
            chatController.onFlower(obj);
        }
    }

    @Override
    public void onFlyScreen(FlyScreenMessage obj) { // 有人飞屏
        if (null != chatController) {
            chatController.onFlyScreen(obj);
        }
    }

    @Override
    public void onUserInfo(UserMessage obj) {
        if (null != chatController) {
            chatController.onUserInfo(obj);
        }
    }

    @Override
    public void onUserEnter(UserMessage obj) {
        if (null != chatController) {
            chatController.onUserEnter(obj);
        }
    }

    @Override
    public void onKick(KickMsg obj) { // 有人被踢出了房间
        if (null != chatController) {
            chatController.onKick(obj);
        }
    }

    @Override
    public void onAwardReset(AwardMessage obj) {
    }

    @Override
    public void onAwardRemoved(AwardMessage obj) {
    }

    /**
     * The award count from the message replaces the title bar count.
     */
    @Override
    public void onAwardAdded(AwardMessage obj) {
        Logger.debug("devx", "onActiveAwardAdd 书卷数" + obj.getData().getAwardCount());
        titleBarController.updateCount(obj.getData().getAwardCount());

    }

    @Override
    public void onNotice(NoticeMessage obj) {
    }

    @Override
    public void onSystemMessage(SystemMessage obj) {
        //系统消息
        if (null != chatController) {
            chatController.onSystemMessage(obj);
        }
        // 被踢的是自己时退出房间
        if (obj.getData().getUserId() == roomManager.getUser().getId()) {
            handler.sendEmptyMessage(589826);
        }
    }

    @Override
    public void onLiveScene(LiveSceneMessage obj) {
    }

    @Override
    public void onMute(MuteMessage obj) { //有人被禁言
        if (null != chatController) {
            chatController.onBanSpeak(obj);
        }

    }

    @Override
    public void onBigStar(BigStarMessage obj) {
    }

    /**
     * Music service playback is paused so it does not play over the room. The stream restarts only
     * when prepared and present; a failed network check returns before the landscape layout is
     * reapplied.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("life", "onResume");
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        }

        if (isPlayPrepared && isRoomPlaying()) {
            if (!checkNetwork()) {
                return;
            }
            resumePlayer();
            showBarrage();
        }
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setupLandscapeVideo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("life", "onPause");
        this.paused = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug("life", "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.debug("life", "onRestart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("life", "onStop");
    }


    /**
     * Every exit path, including the rejected room id in onCreate, runs the room teardown after
     * the superclass finish.
     */
    @Override
    public void finish() {
        super.finish();
        this.stopRoomServices();
    }

    /**
     * The chat controller shows the error at once; the code and text are posted as 524289 so
     * handleRoomMessage decides whether to leave the room.
     */
    @Override
    public void showRoomError(int ErrCode, String ErrMsg) {
        if (null != chatController) {
            chatController.showRoomError(ErrCode, ErrMsg);
        }
        Message newMsg = handler.obtainMessage();
        newMsg.what = 524289;
        newMsg.arg1 = ErrCode;
        newMsg.obj = ErrMsg;
        handler.sendMessage(newMsg);
    }

    /**
     * Toasts the live state: no live when status is not 1, audio-only when liveType is "1", and
     * the title bar's video tip for any other non-empty type.
     */
    public void showPlayStatus() {
        if (null == roomManager.getRoomInfo()) {
            return;
        }
        if (roomManager.getRoomInfo().getStatus() == 1) {
            String liveType = roomManager.getRoomInfo().liveType;
            if (liveType != null && !liveType.equals("")) {
                if (liveType.equals("1")) {
                    ToolUtils.showToast(this, "该房间只有音频直播哦~");
                } else {
                    titleBarController.showVideoTip();
                }
            }
        } else {
            ToolUtils.showToast(this, "他还没开播哦");
        }
    }

    /**
     * The stored "test" value is only read back for logging in onRestoreInstanceState and
     * onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug("life", "onSaveInstanceState");
        outState.putString("test", "test");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.debug("life", "onRestoreInstanceState");
        if (savedInstanceState != null)
            Logger.debug("life", "onRestoreInstanceState:" + savedInstanceState.getString("test"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("life", "onCreate");

        if (savedInstanceState != null) {
            Logger.debug("life", "onCreate:" + savedInstanceState.getString("test"));
        }

        // The launching intent must carry a LiveRoomInfo under "room".
        Intent data = getIntent();
        Bundle bundle = data.getExtras();
        LiveRoomInfo roomInfo = (LiveRoomInfo) bundle.getSerializable("room");

        roomId = roomInfo.getRoomId();
        Logger.debug("roomId", "roomId:"+roomId);
        // A room id of 0 or less is rejected before any layout or controller exists, with no
        // closing animation.
        if (roomId <= 0) {
            ToolUtils.showToast(this, getString(R.string.fx_liveroom_enter_roomid_illegal));
            this.finish();
            overridePendingTransition(0, 0);
            return;
        }

        setContentView(R.layout.liveroom_activity2);
        // roomManager must exist before initControllers, which hands it to every controller.
        this.roomManager = new RoomManager(roomInfo);
        this.roomManager.setListener(this);
        this.initControllers();
        this.initRootLayout();
        updateNotice(roomInfo);
        // When video is not supported, no room is entered; PlayErrorEvent shows the dialog whose
        // button closes the activity.
        boolean isPlayVideo=UserHelper.isVideoSupported();
        if(isPlayVideo){
            Logger.debug("life", "enterRoom");
            enterRoom(roomId);
        }else{
            //如果不能播放 提示
            EventBus.getDefault().post(new PlayErrorEvent());
        }
        registerConnectivityReceiver();
        requestUserInfo();
        // Mode 1 routes chat and gifts to the danmaku layer from here on.
        LiveState.setMode(1);
        MyApplication.getInstance().isLiveRoomActive = true;
    }


}
