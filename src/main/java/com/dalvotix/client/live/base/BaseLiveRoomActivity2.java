/*
 * Base activity for live-room screens: on creation it keeps the screen on, can skip the enter
 * transition, and listens for phone calls so that ringing or an active call calls the subclass's
 * pauseForCall and a return to idle calls resumeAfterCall. Pause, resume and destroy are passed on
 * to the RoomHelper, but only once getRoomHelper has created it. UI-thread messages go to the
 * handleRoomMessage hook, and every LiveMessageListener callback is an empty default for
 * subclasses to override. A TimerExitEvent opens a confirm dialog whose text an
 * ExitCountdownHandler updates once per second until it finishes the activity at zero.
 */
package com.dalvotix.client.live.base;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.player.SystemUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.live.event.TimerExitEvent;
import com.dalvotix.client.live.socket.message.KickMsg;
import com.dalvotix.client.live.socket.message.LiveStartMessage;
import com.dalvotix.client.live.socket.message.LiveStopMessage;
import com.dalvotix.client.live.socket.message.ManagerMessage;
import com.dalvotix.client.live.socket.message.MuteMessage;
import com.dalvotix.client.live.socket.message.NoticeMessage;
import com.dalvotix.client.live.socket.message.RoomMessage;
import com.dalvotix.client.live.socket.message.ChatMessage;
import com.dalvotix.client.live.socket.message.EnterRoomMessage;
import com.dalvotix.client.live.socket.message.FlowerMessage;
import com.dalvotix.client.live.socket.message.FlyScreenMessage;
import com.dalvotix.client.live.socket.message.GiftMessage;
import com.dalvotix.client.live.socket.message.RestoreMsg;
import com.dalvotix.client.live.message.listener.LiveMessageListener;
import com.dalvotix.client.live.ErrorReporter;
import com.dalvotix.client.live.util.DeviceUtils;
import com.dalvotix.client.login.LoginManager;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;

import java.lang.ref.WeakReference;

/**
 * 直播间基类activity，负责初始化{@link RoomHelper}并生命周期同步，退出倒计时等
 */
public abstract class BaseLiveRoomActivity2 extends com.dalvotix.client.app.SingBaseWorkerFragmentActivity implements LiveBase, LiveMessageListener {

    /**
     * Protected flag for subclasses; this class sets it to true in onCreate.
     */
    protected boolean attached = false;

    /**
     * Sets SYSTEM_UI_FLAG_HIDE_NAVIGATION on the decor view only when both the Build.DEVICE
     * comparison and DeviceUtils.isImmersiveSupported() pass; otherwise the window keeps its
     * default system UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void hideNavigationBar() {
        if ("".equals(Build.DEVICE) && DeviceUtils.isImmersiveSupported()) {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 获取页面宽度
     */
    public int getViewWidth() {
        return getContentView().getWidth();
    }


    /**
     * 获取页面高度，不小于宽度的0.8倍
     */
    public int getViewHeight() {
        // Height is never below 0.8 of the width, and the product is truncated to int: with width
        // 1000 and height 600 it returns max(600, 800) = 800, while height 900 returns 900.
        return Math.max(getContentView().getHeight(), (int)(getContentView().getWidth() * 0.8F));
    }


    public abstract View getContentView();


    private RoomHelper roomHelper;


    /**
     * 获取直播间帮助类
     */
    public RoomHelper getRoomHelper() {
        // Created on first request. The lifecycle methods read the field directly, so a helper
        // that was never requested gets no onPause, onResume or onDestroy calls.
        if (roomHelper == null) {
            roomHelper = new RoomHelper();
        }
        return roomHelper;
    }

    private LoginManager loginManager;

    private TipsHelper tipsHelper;

    /**
     * 获取直播间提示
     */
    public TipsHelper getTipsHelper() {
        // Created on first request and bound to this activity.
        if (tipsHelper == null) {
            tipsHelper = new TipsHelper(this);
        }
        return tipsHelper;
    }

    /**
     * 重新加载直播间数据
     */
    public abstract void reloadData();

    /**
     * 显示提示
     */
    public void showTips(String tips) {
        ToolUtils.showToast(this, tips);
    }

    /**
     * 主线程消息：直播间子类在此处理
     */
    @Override
    protected void handleUiMessage(Message msg) {
        // The superclass handles the message first, then the subclass hook sees the same message.
        super.handleUiMessage(msg);
        handleRoomMessage(msg);
    }

    /**
     * Empty default that subclasses override to handle room messages on the main thread.
     */
    protected void handleRoomMessage(Message msg) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideNavigationBar();
        loginManager = new LoginManager(this);
        // When the extra is absent the default true keeps the normal enter animation; only an
        // explicit false turns it off with overridePendingTransition(0, 0).
        if (!this.getIntent().getBooleanExtra("enter_animal_key", true)) {
            overridePendingTransition(0, 0);
        }
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The call-state listener is registered here and unregistered in onDestroy; the null check
        // covers devices that return no telephony service.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        attached = true;
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }


    /**
     * 检查网络连接
     */
    protected boolean checkNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        // With no active network, or one that is not available, the no-network tip is shown and
        // the caller gets false.
        if (netInfo == null || !netInfo.isAvailable()) {
            getTipsHelper().showNoNetwork();
            return false;
        }
        // On 2G when mobile video is not allowed, onExit runs (a no-op here unless overridden) and
        // the check fails without showing a tip.
        if (SystemUtil.getNetworkTypeIs2G(this) && !UserApi.isAllowMobileVideo()) {
            //显示2G网提示
            onExit();
            return false;
        }
        return true;
    } private TelephonyManager telephonyManager = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // LISTEN_NONE stops call-state callbacks, so pauseForCall and resumeAfterCall are not
        // called on a destroyed activity.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }

        // Only a helper that was already created is told to release its resources.
        if (roomHelper != null) {
            roomHelper.onDestroy();
        }
        attached = true;
    }

    @Override
    public void onLeaveRoom() {


    }

    /**
     * Drives the exit countdown. Each message carries the seconds left in arg1 and schedules the
     * next one a second later with arg1 - 1. The dialog and activity are held weakly, so a pending
     * delayed message does not keep them alive. Ticks stop once cancelled is set, if no dialog was
     * set, or if either reference has been cleared.
     */
    private static class ExitCountdownHandler extends Handler {

        WeakReference<Dialog> dialogRef;
        final WeakReference<BaseLiveRoomActivity2> activityRef;
        boolean cancelled;

        ExitCountdownHandler(BaseLiveRoomActivity2 activity) {
            activityRef = new WeakReference<BaseLiveRoomActivity2>(activity);
        }

        public void setDialog(Dialog dialog) {
            dialogRef = new WeakReference<Dialog>(dialog);
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void handleMessage(Message msg) {
            // Trace from the first message (arg1 = 10): the dialog shows 10, 9, … 1 at one-second
            // steps, and the message with arg1 = 0 cancels the dialog and finishes the activity
            // about 11 seconds after the event.
            if (dialogRef != null && cancelled == false) {
                Dialog dialog = dialogRef.get();
                BaseLiveRoomActivity2 activity = activityRef.get();
                if (dialog != null && activity != null) {
                    int tick = msg.arg1;
                    if (tick == 0) {
                        dialog.cancel();
                        activity.finish();
                        return;
                    }
                    TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                    if (textView != null) {
                        textView.setText(activity.getString(R.string.fx_liveroom_timer_exit_tips, tick));
                    }
                    Message tickmsg = Message.obtain();
                    // what = 1 equals HANDLE_MSG_BACK_COUNT, so removeMessages in the right-button
                    // handler also removes these follow-up ticks.
                    tickmsg.what = 1;
                    tickmsg.arg1 = tick - 1;
                    sendMessageDelayed(tickmsg, 1000);
                }
            }
        }

    }

    @Override
    public void onDisconnected() {


    }
    @Override
    public void onReload() {
        reloadData();
    }



    /**
     * 暂停直播
     */
    public abstract void pauseForCall();




    /**
     * 通话结束后恢复播放
     */
    public abstract void resumeAfterCall();


    @Override
    public void onConnected() {

    }


    /**
     * 显示结束dialog
     */
    protected void showExitDialog(String text) {
        // Returns early while an exit dialog is already showing, so repeated calls never stack
        // dialogs.
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        exitDialog = new ConfirmDialog(this);
        exitDialog.setSingleButton(true)
                .setTitleText("")
                .setMessage(text)
                .setRightClickListener(new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void rightClick() {
                        exitDialog.dismiss();
                        finish();
                    }
                });
        // Not cancelable, so back and outside touches cannot dismiss it; the single button is the
        // only way out, and it finishes the activity.
        exitDialog.setCancelable(false);
        exitDialog.show();
    }


    @Override
    public void onEnterRoom(EnterRoomMessage enterRoomMessage) {



    }
    @Override
    public void onRoomMessage(RoomMessage roomMessage) {

    }
    @Override
    public void onMute(MuteMessage muteMessage) {

    }

    @Override
    public void onManagerMessage(ManagerMessage managerMessage) {

    }

    @Override
    public void onManagerStateChanged(ManagerMessage managerMessage) {

    }

    @Override
    public void onLiveStart(LiveStartMessage liveStartMessage) {


    }
    @Override
    public void onLiveStop(LiveStopMessage liveStopMessage) {


    }

    @Override
    public void onChat(ChatMessage chatMessage) {

    }

    @Override
    public void onGift(GiftMessage giftMessage) {

    }

    @Override
    public void onFlower(FlowerMessage flowerMessage) {

    }

    @Override
    public void onFlyScreen(FlyScreenMessage flyScreenMessage) {

    }

    @Override
    public void onRestore(RestoreMsg restoreMsg) {

    }
    @Override
    public void onNotice(NoticeMessage noticeMessage) {

    }

    @Override
    public void onKick(KickMsg kickMsg) {

    }

    /**
     * 直播间错误信息回调
     *
     * @param errorCode
     * @param errorMessage
     */
    @Override
    public void onError(ErrorReporter.ErrorCode errorCode, String errorMessage) {

    }

    /**
     * 返回
     *
     * @param serial
     * @param message
     */
    @Override
    public void onResponse(int serial, String message) {
    }

    /**
     * 退出倒计时
     */
    private static final int TIMER_EXIT_TICK = 10;
    /**
     * Message "what" code used for every countdown tick; it is also the code removed when the
     * countdown is stopped.
     */
    private static final int HANDLE_MSG_BACK_COUNT = 1;

    /**
     * A new handler and dialog are built for each TimerExitEvent. The left button dismisses the
     * dialog and finishes at once. The right button closes the dialog and stops the countdown, so
     * the room stays open.
     */
    public void onEventMainThread(TimerExitEvent event) {
        final BaseLiveRoomActivity2.ExitCountdownHandler handler = new BaseLiveRoomActivity2.ExitCountdownHandler(this);
        String message = this.getString(R.string.fx_liveroom_timer_exit_message);
        String confirm = this.getString(R.string.fx_liveroom_timer_exit_confim);
        String cannel = this.getString(R.string.fx_liveroom_timer_exit_cancel);
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setLeftText(cannel).setRightText(confirm).setMessage(message).setLeftClickListener(new ConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void leftClick() {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setRightClickListener(new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void rightClick() {
                        dialog.cancel();
                        // The flag is set as well as removing queued ticks, so any tick still
                        // delivered afterwards is ignored by handleMessage.
                        handler.setCancelled(true);
                        handler.removeMessages(HANDLE_MSG_BACK_COUNT);
                    }
                });
        dialog.show();
        // The dialog is handed over after show(); handleMessage does nothing while dialogRef is
        // still null.
        handler.setDialog(dialog);
        Message msg = Message.obtain();
        msg.what = HANDLE_MSG_BACK_COUNT;
        msg.arg1 = TIMER_EXIT_TICK;
        // The first tick arrives after one second carrying TIMER_EXIT_TICK (10).
        handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * 结束dialog
     */
    private ConfirmDialog exitDialog = null;

    /**
     * 页面是否处于暂停状态
     */
    protected boolean paused = false;

    @Override
    protected void onPause() {
        super.onPause();
        if(roomHelper != null){
            roomHelper.onPause();
        }
        // Set after the helper is paused and cleared in onResume after it resumes; isPaused
        // reports this flag.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(roomHelper != null){
            roomHelper.onResume();
        }

        paused = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void onExit() {

    }

    /**
     * Ringing and off-hook both pause playback, and idle resumes it, so playback stays paused from
     * the first ring until the call ends.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state,
                                       String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:// 电话呼入
                    pauseForCall();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 通话中
                    pauseForCall();
                    break;
                case TelephonyManager.CALL_STATE_IDLE: // 无通话
                    resumeAfterCall();
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };



    /**
     * 返回页面是否处于暂停状态
     */
    public boolean isPaused() {
        return paused;
    }
}
