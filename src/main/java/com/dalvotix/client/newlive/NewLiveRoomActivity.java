/*
 * Hosts a live-room screen: it reads a room id from the launching intent, splits the layout among
 * seven panel presenters, and routes results from a RoomPresenter back through onLogicCallback by
 * message id. Entry runs beginAction, then enterRoom, checkNetwork and loadRoom. The loaded room
 * (message 1) and the settings (message 3) decide whether the stream plays or a LiveRoomDialog
 * gates the room behind share or purchase flows. Whether a room is live, the session's room info
 * and the wallet balance are read from LiveSession and LiveWallet rather than kept in fields here.
 * A phone-state listener, registered in initClass and removed in onDestroy, pauses and resumes
 * video around calls, and a mobile-data prompt must be accepted before playback goes ahead on a
 * network SystemUtil reports as 2G.
 */
package com.dalvotix.client.newlive;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalratia.wsing.base.BasePresenter;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.ResultMessage;
import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.android.player.SystemUtil;
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.live.core.view.LiveRoomDialog;
import com.dalvotix.client.live.event.LivePanelController;
import com.dalvotix.client.live.event.PlayErrorEvent;
import com.dalvotix.client.live.event.PlayerController;
import com.dalvotix.client.live.logic.GiftPurchase;
import com.dalvotix.client.live.logic.RechargeChecker;
import com.dalvotix.client.live.logic.RechargeGuide;
import com.dalvotix.client.live.logic.RechargeResult;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.session.LiveSession;
import com.dalvotix.client.live.wallet.LiveWallet;
import com.dalvotix.client.live_audio.widget.ResizeLayout;
import com.dalvotix.client.live.model.LiveSettings;
import com.dalvotix.client.live.model.LiveUser;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.newlive.presenter.RoomPresenter;
import com.dalvotix.client.util.TipUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

/**
 * Ties the room's panel presenters to one RoomPresenter, which is held in the base class's logic
 * field and cast back to RoomPresenter whenever the room is loaded or refreshed.
 */
public class NewLiveRoomActivity extends SingBaseCompatActivityWithLogicView {

    /**
     * Each panel presenter is built in initViews over its own sub-view. All but the danmaku
     * presenter are resumed and paused together on messages 101 and 102.
     */
    private VideoPresenter videoPresenter;
    private TitleBarPresenter titleBarPresenter;
    private UserPresenter userPresenter;
    private MiddlePresenter middlePresenter;
    private InputPresenter inputPresenter;
    private LandTitlePresenter landTitlePresenter;
    private DanmakuPresenter danmakuPresenter;

    /**
     * In the shown code, used only to post the delayed re-show of the room dialog after the login
     * prompt closes.
     */
    private ResizeLayout rootLayout;
    /**
     * Filled by message 1. isRoomInfoComplete and the share flow read LiveSession.getRoomInfo()
     * instead of this field.
     */
    private LiveRoomInfo roomInfo;

    /**
     * Taken from the serialized room extra in readIntentData. A value of zero or below finishes
     * the activity at once.
     */
    private int roomId;
    /**
     * Set true once the player reports prepared or started, and cleared by resumePlayback.
     * onResume therefore restarts only playback that reached one of those states after the last
     * restart.
     */
    private boolean playerPrepared;
    /**
     * Reset to false in initClass. While it is true, onRoomInfoLoaded ignores the loaded room.
     */
    private boolean loadCancelled;

    /**
     * Filled by message 3 and read by resumeRoomIfNeeded for its mode. While it is null, that
     * method refreshes the room instead.
     */
    private LiveSettings liveSettings;
    private ConfirmDialog loginPromptDialog;
    /**
     * Created lazily by showRoomDialog and reused. The share, recharge and login flows re-show it
     * when they end without unlocking the room.
     */
    private LiveRoomDialog liveRoomDialog;
    /**
     * Kept so onDestroy can unregister the same listener. It is nulled afterwards, so a second
     * teardown skips the unregister.
     */
    protected TelephonyManager telephonyManager = null;
    /**
     * Built once by createLogoutDialog. The same field is also handed to the low-balance tip
     * dialogs.
     */
    private ViewDialog mobileNetworkDialog;
    /**
     * Reused across play-error events, so repeated events never stack more than one prompt.
     */
    private ConfirmDialog errorDialog;

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    protected boolean isTitleBarEnabled() {
        return true;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_liveroom;
    }

    @Override
    protected BasePresenter creatLogic() {
        return createPresenter();
    }

    @Override
    protected void initClass() {
        loadCancelled = false;
        // Call-state changes pause and resume the stream, and the listener stays registered until
        // onDestroy.
        telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getSystemService can return null where telephony is not available, and registration is
        // skipped in that case.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void initViews() {
        // Each presenter receives the activity, the shared TAG and the sub-view it owns, found by
        // id in the inflated layout.
        rootLayout = (ResizeLayout) findViewById(R.id.root);
        videoPresenter = new VideoPresenter(TAG, this, findViewById(R.id.video_layout));
        titleBarPresenter = new TitleBarPresenter(TAG, this, findViewById(R.id.title_bar));
        userPresenter = new UserPresenter(TAG, this, findViewById(R.id.user_layout));
        middlePresenter = new MiddlePresenter(TAG, this, findViewById(R.id.middle_layout));
        inputPresenter = new InputPresenter(TAG, this, findViewById(R.id.input_root_layout));
        landTitlePresenter = new LandTitlePresenter(TAG, this, findViewById(R.id.land_title_bar));
        danmakuPresenter = new DanmakuPresenter(TAG, this, findViewById(R.id.sv_danmaku));
    }

    @Override
    protected void addListeners() {
        // All three user-list callbacks are empty, so showing, selecting or dismissing a user
        // triggers nothing in this activity.
        userPresenter.setListener(new UserListView.UserPresenterListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onUserSelected(LiveUser user, int position) {

            }

            @Override
            public void onDismiss() {

            }
        });

    }

    @Override
    public void onLogicCallback(LogicResult result, int msgId) {
        switch (msgId) {
            case 1: {
                // Stored before onRoomInfoLoaded runs, because that method reads this field.
                roomInfo = (LiveRoomInfo) result.getReturnObject();
                onRoomInfoLoaded();
            }
            break;
            case 3: {
                // resumeRoomIfNeeded re-evaluates with the new settings whether to play or show
                // the room dialog.
                liveSettings = (LiveSettings) result.getReturnObject();
                resumeRoomIfNeeded();
            }
            break;
            case 101: {
                resumePresenters();
            }
            break;
            case 102: {
                pausePresenters();
            }
            break;
            case 103: {
                Logger.debug("live","点击了视频区");
                // A tap with no room loaded retries entering the room, then still toggles the bars
                // below.
                if (roomInfo == null) {
                    Logger.debug("live","roomInfo==null");
                    enterRoom(roomId);
                }
                // In landscape the tap toggles the landscape bar; otherwise it toggles the normal
                // title bar. A tap that arrives while a bar is animating is ignored, so show and
                // hide never overlap.
                if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    Logger.debug("live","横屏");
                    if(!landTitlePresenter.isAnimating()){
                        if (landTitlePresenter.isBarShowing()) {
                            landTitlePresenter.hideBar();
                        }else{
                            landTitlePresenter.showBar(true);
                        }
                    }
                } else {
                    Logger.debug("live","竖屏");
                    togglePortraitTitleBar();
                }

            }
            break;
            case 104: {
                // The danmaku panel receives the result's arg1 unchanged.
                danmakuPresenter.handleMessageArg(result.getArg1());
            }
            break;
        }
    }


    /**
     * Danmaku is left out of both this method and pausePresenters, so messages 101 and 102 do not
     * affect it.
     */
    private void resumePresenters() {
        titleBarPresenter.resume();
        videoPresenter.resume();
        userPresenter.resume();
        middlePresenter.resume();
        inputPresenter.resume();
        landTitlePresenter.resume();
    }

    private void pausePresenters() {
        titleBarPresenter.pause();
        videoPresenter.pause();
        userPresenter.pause();
        middlePresenter.pause();
        inputPresenter.pause();
        landTitlePresenter.pause();
    }

    /**
     * Ignores the tap while the bar animates. Otherwise it flips the bar between hidden and shown,
     * with showBar(true) used for showing.
     */
    private void togglePortraitTitleBar() {
        if (titleBarPresenter.isAnimating()) {

            Logger.debug("live","isAnimationStatus");
        } else {
            if (titleBarPresenter.isBarShowing()) {
                Logger.debug("live","isShowing");
                titleBarPresenter.hideBar();
            } else {
                titleBarPresenter.showBar(true);
            }
        }
    }
    @Override
    protected void findViews() {
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    /**
     * Empty hook kept protected so a subclass may override it.
     */
    protected void onPreLoad() {

    }

    /**
     * Empty hook kept protected so a subclass may override it.
     */
    protected void onPostLoad() {

    }

    @Override
    protected void beginAction() {
        if (MyApplication.getInstance().isLogin) {
            enterRoom(roomId);
        } else {
            EventBus.getDefault().post(new PlayErrorEvent());
        }
    }

    /**
     * Acts only while LiveSession reports a live room. A relaying stream is stopped and its relay
     * paused, and play state 2 returns early. Any other state is left as it is. It is called after
     * the player prepares or starts, and before the mobile-data warning appears.
     */
    private void pauseVideo() {
        Logger.debug(this.TAG, "--->doVideoPause");
        if (LiveSession.isLiving()) {
            if (videoPresenter.isRelaying()) {
                videoPresenter.stopVideo();
                videoPresenter.pauseRelay();
            } else if (videoPresenter.getPlayState() == 2) {
                return;
            }
        }
    }

    /**
     * Clears playerPrepared first. It plays only if the session room has an anchor, a stream URL
     * and a title, and shows loading otherwise. Nothing happens before message 1 has set roomInfo.
     */
    private void resumePlayback() {
        playerPrepared = false;
        if (roomInfo != null && videoPresenter != null) {
            if (isRoomInfoComplete()) {
                videoPresenter.play();
            } else {
                videoPresenter.showLoading(true);
            }
        }
    }

    /**
     * Acts only on rooms with status 4. With settings of mode 1 and play type 1, the room dialog
     * is dismissed and playback resumes. Mode 1 with any other play type does nothing, and any
     * other mode shows the room dialog. With no settings yet, a positive id triggers a room
     * refresh. Example: status 4 with mode 2 leads to showRoomDialog for the session room.
     */
    private void resumeRoomIfNeeded() {
        if (roomInfo != null) {
            if (roomInfo.getStatus() == 4) {
                if (liveSettings != null) {
                    if (liveSettings.getMode() == 1) {
                        if (roomInfo.getPlayType() == 1) {
                            if (liveRoomDialog != null && liveRoomDialog.isShowing()) {
                                liveRoomDialog.dismiss();
                            }
                            resumePlayback();
                        }
                    } else {
                        showRoomDialog(LiveSession.getRoomInfo());
                    }
                } else {
                    if (roomId > 0) {
                        refreshRoom(roomId);
                    }
                }
            }
        }
    }

    /**
     * Restarts playback only for play type 1. It is called after a share, recharge or purchase
     * ends in a success code.
     */
    private void resumeVideoIfPlaying() {
        if (roomInfo != null) {
            if (roomInfo.getPlayType() == 1) {
                resumePlayback();
            }
        }
    }

    /**
     * Runs a RechargeChecker and maps its result code. -1 re-shows the room dialog if it is
     * hidden, while 0 and 1 close it and resume play-type-1 video. Any other code is ignored.
     */
    private void showRechargeCheck() {
        new RechargeChecker(this, new RechargeChecker.RechargeListener() {
            @Override
            public void onRechargeResult(PlayerController result) {
                switch (result.resultCode) {
                    case -1: {
                        if (liveRoomDialog != null && !liveRoomDialog.isShowing()) {
                            liveRoomDialog.show();
                        }
                    }
                    break;
                    case 0: {
                        if (liveRoomDialog != null && liveRoomDialog.isShowing()) {
                            liveRoomDialog.dismiss();
                        }
                        resumeVideoIfPlaying();
                    }
                    break;
                    case 1: {
                        if (liveRoomDialog != null && liveRoomDialog.isShowing()) {
                            liveRoomDialog.dismiss();
                        }
                        resumeVideoIfPlaying();
                    }
                    break;
                }
            }
        }).check();
    }


    /**
     * Built once and reused. Its dismiss listener re-shows the room dialog 200 ms later on every
     * dismissal, including the one after the user picks login, because both buttons cancel the
     * prompt.
     */
    private void showLoginRequiredDialog() {
        if (loginPromptDialog == null) {
            loginPromptDialog = new ConfirmDialog(this)
                    .setLeftText("取消").setRightText("登录")
                    .setMessage("该操作要登录才能使用哦!")
                    .setLeftClickListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void leftClick() {
                            loginPromptDialog.cancel();
                        }
                    }).setRightClickListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            Intent intent = new Intent(NewLiveRoomActivity.this, LoginActivity.class);
                            startActivity(intent);
                            loginPromptDialog.cancel();
                        }
                    });
            loginPromptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Posting on rootLayout's handler runs the re-show on the main thread 200 ms
                    // after the prompt has closed.
                    rootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            liveRoomDialog.show();
                        }
                    }, 200L);
                }
            });
        }
        loginPromptDialog.show();
    }

    /**
     * Handles the room dialog's three buttons: share, recharge and close. Share and recharge need
     * a logged-in user and otherwise show the login prompt.
     */
    LiveRoomDialog.Listener dialogListener = new LiveRoomDialog.Listener() {
        @Override
        public void onShareClicked() {
            // Sharing needs a live session, and without one a failure toast is shown. The
            // ShareDialog and its listener are created once, but the current session room is set
            // as content on every click.
            if (MyApplication.getInstance().isLogin) {
                if (LiveSession.isLiving()) {
                    LiveRoomInfo roomInfo = LiveSession.getRoomInfo();
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(NewLiveRoomActivity.this, roomInfo, -1);
                        // A completed share runs the recharge check. Errors and cancels re-show
                        // the room dialog, and start does nothing.
                        shareDialog.setShareListener(new ShareListener() {
                            @Override
                            public void onStart(int resultCode) {
                            }

                            @Override
                            public void onError(int resultCode, ShareError result) {
                                if (liveRoomDialog != null) {
                                    liveRoomDialog.show();
                                }
                            }

                            @Override
                            public void onComplete(int resultCode, ShareCompleteInfo result) {
                                showRechargeCheck();
                            }

                            @Override
                            public void onCancel(int resultCode, ShareCancel result) {
                                if (liveRoomDialog != null) {
                                    liveRoomDialog.show();
                                }
                            }
                        });
                    }
                    shareDialog.setShareContent(roomInfo);
                    // Back presses and outside taps do not close the share dialog, so it ends only
                    // through a share outcome.
                    shareDialog.setCancelable(false);
                    shareDialog.setCanceledOnTouchOutside(false);
                    shareDialog.show();
                } else {
                    ToolUtils.showToast(NewLiveRoomActivity.this, "分享失败");
                }
            } else {
                showLoginRequiredDialog();
            }
        }
        @Override
        public void onRechargeClicked(int mode) {
            if (MyApplication.getInstance().isLogin) {
                if (LiveWallet.getBalance() != null) {
                    if (LiveWallet.getBalance().getAmount() < liveRoomDialog.getPrice()) {
                        TipUtils.showAmmountNotEnoughDialog(mobileNetworkDialog,NewLiveRoomActivity.this,new TipUtils.AmountNotEnoughCallBack() {
                            @Override
                            public void rechargeBack() {
                                if (liveRoomDialog != null) {
                                    liveRoomDialog.show();
                                }
                            }
                            @Override
                            public void rechargeCancelBack() {
                                if (liveRoomDialog != null) {
                                    liveRoomDialog.show();
                                }
                            }
                        });
                        // Returning here keeps a purchase from starting while the balance is too
                        // low.
                        return;
                    }
                    new GiftPurchase(NewLiveRoomActivity.this, new GiftPurchase.PurchaseListener() {
                        @Override
                        public void onPurchaseResult(LivePanelController result) {
                            // Code -5 shows the low-balance prompt, and -4 re-shows a hidden
                            // dialog. -3 and 1 close the dialog and resume play-type-1 video,
                            // while -2 only closes it. -1, 0 and 3 leave a showing dialog on
                            // screen, and unlisted codes change nothing.
                            switch (result.resultCode) {
                                case -5: {
                                    TipUtils.showAmmountNotEnoughDialog(mobileNetworkDialog,NewLiveRoomActivity.this,new TipUtils.AmountNotEnoughCallBack() {
                                        @Override
                                        public void rechargeBack() {
                                            if (liveRoomDialog != null) {
                                                liveRoomDialog.show();
                                            }
                                        }
                                        @Override
                                        public void rechargeCancelBack() {
                                            if (liveRoomDialog != null && !liveRoomDialog.isShowing()) {
                                                liveRoomDialog.show();
                                            }
                                        }
                                    });
                                }
                                break;
                                case -4: {
                                    if (liveRoomDialog != null && !liveRoomDialog.isShowing()) {
                                        liveRoomDialog.show();
                                    }
                                }
                                break;
                                case -3: {
                                    if (liveRoomDialog != null && liveRoomDialog.isShowing()) {
                                        liveRoomDialog.dismiss();
                                    }
                                    resumeVideoIfPlaying();
                                }
                                break;
                                case -2: {
                                    if (liveRoomDialog != null && liveRoomDialog.isShowing()) {
                                        liveRoomDialog.dismiss();
                                    }
                                }
                                break;
                                case -1: {
                                    if (liveRoomDialog != null && liveRoomDialog.isShowing()) {
                                        liveRoomDialog.show();
                                    }
                                }
                                break;
                                case 0: {
                                    if (liveRoomDialog != null && liveRoomDialog.isShowing()) {
                                        liveRoomDialog.show();
                                    }
                                }
                                break;
                                case 1: {
                                    if (liveRoomDialog != null && liveRoomDialog.isShowing()) {
                                        liveRoomDialog.dismiss();
                                    }
                                    resumeVideoIfPlaying();
                                }
                                break;
                                case 3: {
                                    if (liveRoomDialog != null && liveRoomDialog.isShowing()) {
                                        liveRoomDialog.show();
                                    }
                                }
                                break;
                            }
                        }
                    }).start();
                } else {
                    // The guide runs first, and whatever result it returns leads to the recharge
                    // check.
                    new RechargeGuide(NewLiveRoomActivity.this, new RechargeGuide.RechargeGuideListener() {
                        @Override
                        public void onGuideResult(RechargeResult result) {
                            showRechargeCheck();
                        }
                    }).start();
                }
            } else {
                showLoginRequiredDialog();
            }
        }
        @Override
        public void onCloseClicked() {
            // Closing the gate dialog leaves the room entirely.
            finish();
        }
    };
    /**
     * Built lazily by onShareClicked and kept, so its listener is attached only once.
     */
    ShareDialog shareDialog;
    /**
     * The dialog's kind comes from the session room's roomKind and is fixed on first creation.
     * Later calls only refresh the listener, the cover style and, for kinds 1 and 2, the cover URL
     * before showing it. Back presses and outside taps cannot dismiss it.
     */
    private void showRoomDialog(LiveRoomInfo roomInfo) {
        if (liveRoomDialog == null) {
            liveRoomDialog = new LiveRoomDialog(this, LiveSession.getRoomInfo().roomKind);
            liveRoomDialog.setCancelable(false);
            liveRoomDialog.setCanceledOnTouchOutside(false);
        }
        liveRoomDialog.setListener(dialogListener);
        liveRoomDialog.setCoverStyle(roomInfo.coverStyle);
        if (roomInfo.roomKind == 1 || roomInfo.roomKind == 2) {
            liveRoomDialog.setCoverUrl(roomInfo.getCoverUrl());
        }
        liveRoomDialog.show();
    }

    /**
     * Skipped once the activity is finishing. The dialog is created once, video is paused before
     * it appears, and a dialog that is already showing is not shown again.
     */
    protected void showMobileNetworkWarning() {
        if (!isFinishing()) {
            if (mobileNetworkDialog == null) {
                mobileNetworkDialog = createLogoutDialog();
            }
            pauseVideo();
            if (!mobileNetworkDialog.isShowing()) {
                mobileNetworkDialog.show();
            }
        }
    }

    /**
     * Reuses the logout dialog layout with new texts. Continue records consent and goes on, while
     * cancel leaves through onBackPressed. Back presses and outside taps do not close it, so one
     * of the two buttons must be chosen.
     */
    private ViewDialog createLogoutDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
        TextView titleView = (TextView) view
                .findViewById(R.id.tv_logoutdialog_title);
        Button exitButton = (Button) view
                .findViewById(R.id.bt_logout_dailog_exit);
        final Button cancelButton = (Button) view
                .findViewById(R.id.bt_logout_dailog_cancle);
        cancelButton.setText("取消");
        final ViewDialog dialog = ViewDialog.create(this, view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        titleView.setText("您正在2G/3G/4G网络下，请注意流量哦");
        exitButton.setText("继续");
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remember that the user accepted playing over mobile data
                UserApi.setAllowMobileVideo(true);
                // Without complete session room data the room is loaded again, and the recorded
                // consent now lets checkNetwork pass. Otherwise the stopped flag is cleared and
                // playback restarts.
                if (!isRoomInfoComplete()) {
                    enterRoom(roomId);
                } else {
                    videoPresenter.setStopped(false);
                    resumePlayback();
                }
                // Runs after either branch: it refreshes the player and re-applies the status-4
                // gating.
                refreshPlayer();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismissing first and then going back leaves the room when the user declines
                // mobile data.
                onBackPressed();
            }
        });
        return dialog;
    }

    /**
     * True only when the session room exists, its anchor id is non-zero, and both its stream URL
     * and title are neither null nor empty.
     */
    protected boolean isRoomInfoComplete() {
        LiveRoomInfo roomInfo = LiveSession.getRoomInfo();
        return roomInfo != null && roomInfo.anchorId != 0
                && !TextUtils.isEmpty(roomInfo.streamUrl)
                && !TextUtils.isEmpty(roomInfo.roomTitle);
    }

    /**
     * Protected so a subclass can return its own RoomPresenter. The casts in loadRoom, refreshRoom
     * and refreshPlayer assume this type.
     */
    protected RoomPresenter createPresenter() {
        return new RoomPresenter(TAG, this, roomId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (telephonyManager != null) {
            // LISTEN_NONE unregisters the listener, so the system no longer calls it after the
            // activity is destroyed.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }
    }

    /**
     * Idle ends a call, while off-hook and ringing both count as a call in progress. Other states
     * only reach the super call.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    onPhoneIdle();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    onPhoneRinging();
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Does nothing while the activity is finishing or when no room is live.
     */
    public void onPhoneRinging() {
        if (!isFinishing()) {
            Logger.debug(TAG, "电话来了");
            if (LiveSession.isLiving()) {
                videoPresenter.onCallStarted();
            }
        }
    }

    /**
     * Does nothing while the activity is finishing or when no room is live.
     */
    public void onPhoneIdle() {
        if (!isFinishing()) {
            if (LiveSession.isLiving()) {
                videoPresenter.onCallEnded();
            }
        }
    }

    /**
     * A room whose status is not 4 plays at once. A status-4 room with a play type other than 1 is
     * stopped, marked stopped and shown as loading until the gate is cleared, and play type 1 is
     * left alone here. In every case the room is refreshed and the title bar shows the room.
     */
    protected void onRoomInfoLoaded() {
        if (!loadCancelled) {
            if (roomInfo.getStatus() != 4) {
                resumePlayback();
            } else {
                if (roomInfo.getPlayType() != 1) {
                    videoPresenter.stopVideo();
                    videoPresenter.setStopped(true);
                    videoPresenter.showLoading(true);
                }
            }
            refreshRoom(roomId);
            if (roomInfo != null) {
                titleBarPresenter.show(roomInfo);
            }
        }
    }

    /**
     * Asks the presenter to load only after the network check passes, so a missing network or an
     * unaccepted mobile-data prompt blocks loading.
     */
    protected void loadRoom(int id) {
        if (checkNetwork(false)) {
            ((RoomPresenter) logic).loadRoom(id);
        }
    }

    /**
     * Resets the video panel only after the network check passes. Because loadRoom checks again,
     * the check runs twice on the way in.
     */
    protected void enterRoom(int id) {
        if (checkNetwork(true)) {
            videoPresenter.reset();
            loadRoom(id);
        }
    }

    /**
     * The presenter refreshes the room it was built with, since the id argument is not passed on.
     */
    public void refreshRoom(int id) {
        ((RoomPresenter) logic).refreshRoom();
    }

    /**
     * Refreshes the player, then re-applies the status-4 gating with the current settings.
     */
    public void refreshPlayer() {
        ((RoomPresenter) logic).refreshPlayer();
        resumeRoomIfNeeded();
    }

    /**
     * Returns true only for an available active network that SystemUtil does not report as 2G, or
     * one where mobile video was already allowed. Example: an available 2G network without consent
     * shows the warning and returns false, and no network shows the video error and returns false.
     * The showDialog flag does not change either path.
     */
    protected boolean checkNetwork(boolean showDialog) {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        boolean available;
        if (ni != null && ni.isAvailable()) {
            available = true;
            // On mobile data, warn first unless the user already allowed it
            if (SystemUtil.getNetworkTypeIs2G(this) && !UserApi.isAllowMobileVideo()) {
                showMobileNetworkWarning();
                available = false;
            }
        } else {
            videoPresenter.showNetworkError();
            available = false;
        }
        return available;
    }

    @Override
    public void OnPlayStatePrepared() {
        super.OnPlayStatePrepared();
        playerPrepared = true;
        pauseVideo();
    }

    @Override
    public void OnPlayStateStart() {
        super.OnPlayStateStart();
        playerPrepared = true;
        pauseVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        }
        if (playerPrepared && isRoomInfoComplete() && checkNetwork(true)) {
            resumePlayback();
        }
    }

    /**
     * The dialog is created once and cannot be cancelled. Its single button logs an analytics
     * event and finishes the activity, and a dialog that is already visible is not reconfigured or
     * shown again.
     */
    public void onEventMainThread(PlayErrorEvent event) {
        if (errorDialog == null) {
            errorDialog = new ConfirmDialog(this);
        }
        errorDialog.setCancelable(false);
        if (!errorDialog.isShowing()) {
            errorDialog
                    .setSingleButton(true)
                    .setMessage(getResources()
                            .getString(R.string.liveroom_play_error_tips))
                    .setRightText("知道了")
                    .setRightClickListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            MobclickAgent.onEvent(NewLiveRoomActivity.this,
                                    "v5_7_0_hardware_limitations_play");
                            finish();
                        }
                    }).show();
        }
    }

    @Override
    protected void readIntentData(Intent intent) {
        LiveRoomInfo info = (LiveRoomInfo) intent.getExtras().getSerializable("room");
        roomId = info.getRoomId();
        if (roomId <= 0) {
            ToolUtils.showToast(this, getString(R.string.fx_liveroom_enter_roomid_illegal));
            finish();
            overridePendingTransition(0, 0);
        }
    }

}
