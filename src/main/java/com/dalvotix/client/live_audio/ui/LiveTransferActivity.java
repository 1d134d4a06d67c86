/*
 * Acts as a short-lived hop into a live room: it checks login and a room id from the launch
 * intent, may ask before loading over a 2G network, then requests the room's info through
 * LiveTransferPresenter. The presenter answers through onResult. There the flag either launches
 * AudioLiveActivity or NewLiveRoomActivity and finishes this screen, or shows one of three error
 * pages held in a ViewFlipper. Each error page is a tap target that re-checks connectivity and
 * repeats the request. The rain animation URL, speaker flag and showTimes from the launch extras
 * are passed on to whichever room screen opens.
 */
package com.dalvotix.client.live_audio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.BasePresenter;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.ResultMessage;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.kk.sleep.liveplayer.LivePlayerManager;
import com.zaltatro.android.player.SystemUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live_audio.entity.RoomInfoEntity;
import com.dalvotix.client.live_audio.presenter.LiveTransferPresenter;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.newlive.NewLiveRoomActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;

public class LiveTransferActivity extends SingBaseCompatActivity implements BasePresenter.Callback {
    /**
     * Fully qualified class name, handed to the presenter when it is created.
     */
    public final String className = getClass().getName();
    protected TextView netErrorTv;
    protected RelativeLayout noWifiLayout;
    protected RelativeLayout findFrontLayout;
    protected TextView noDataTv;
    protected ViewFlipper dataErrorFlipper;
    /**
     * Room id as text. It is filled from the long "room_id" extra and stays empty only when the
     * intent carries no extras, which readIntentData rejects.
     */
    private String roomId = "";
    private String liveName = "";
    /**
     * Read from the launch extras and forwarded to the room screen; start always sets it to true.
     */
    private boolean isSpeakerToRain = false;
    private String rainGifUrl = "";
    private int showTimes;
    private LinearLayout loadingLayout;

    /**
     * Non-cancelable, so the user must pick a button: the left one closes this screen, and the
     * right one records consent and loads the room.
     */
    private void show2gWarningDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setLeftText("取消").setRightText("继续").setMessage(getResources().getString(R.string.tips_2g3g_net)).setLeftClickListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void leftClick() {
                dialog.cancel();
                finish();
            }
        }).setRightClickListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void rightClick() {
                // remember that the user accepted playing over a mobile network
                UserApi.setAllowMobileVideo(true);
                requestRoomInfo();
            }
        }).show();
    }

    /**
     * Entry point for other screens. A user who is not logged in gets a prompt whose right button
     * opens LoginActivity, and nothing else is launched. Otherwise the room id is stored as a
     * long, which readIntentData reads back with getLong, and an empty rain URL is replaced by the
     * app config's default.
     */
    public static void start(final Context context, String giftRaindAnimationUrl, String liveName, long roomId, int showTimes) {
        if (!MyApplication.getInstance().isLogin) {
            new ConfirmDialog(context).setLeftText("取消").setRightText("登录")
                    .setMessage("该操作要登录才能使用哦!").setLeftClickListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void leftClick() {
                }
            }).setRightClickListener(new ConfirmDialog.ConfirmListener() {

                @Override
                public void rightClick() {

                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }).show();
            return;
        }
        Intent intent = new Intent(context, LiveTransferActivity.class);
        intent.putExtra("rain_gif_url", TextUtils.isEmpty(giftRaindAnimationUrl) ? MyApplication.getAppConfig().getDefaultRainGifUrl() : giftRaindAnimationUrl);
        intent.putExtra("IS_SPEAKER_TO_RAIN", true);
        intent.putExtra("live_name", liveName);
        intent.putExtra("room_id", roomId);
        intent.putExtra("showTimes", showTimes);
        context.startActivity(intent);
    }

    protected LiveTransferPresenter createPresenter() {
        return new LiveTransferPresenter(className, this);
    }

    /**
     * Hides the error layer and shows the spinner, then asks the presenter; the answer arrives
     * later in onResult. With an empty roomId no request is sent.
     */
    protected void requestRoomInfo() {
        findFrontLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(roomId)) {
            ((LiveTransferPresenter) logic).loadRoomInfo(roomId, "");
        }
    }

    /**
     * Each error page first reveals the error layer through showLoadingState, picks a ViewFlipper
     * child (1 here, 2 for no network, 0 for congestion) and hides the spinner. Re-enabling the
     * tapped view undoes the setEnabled(false) done by its click listener.
     */
    protected void showNetErrorState() {
        showLoadingState();
        netErrorTv.setVisibility(View.VISIBLE);
        netErrorTv.setEnabled(true);
        dataErrorFlipper.setDisplayedChild(1);
        loadingLayout.setVisibility(View.GONE);
    }

    protected void showNoWifiState() {
        showLoadingState();
        netErrorTv.setVisibility(View.VISIBLE);
        dataErrorFlipper.setDisplayedChild(2);
        noWifiLayout.setEnabled(true);
        loadingLayout.setVisibility(View.GONE);
    }

    protected void showNetworkCongestedState() {
        showLoadingState();
        noDataTv.setText("网络堵车了\n点击屏幕再试试");
        noDataTv.setVisibility(View.VISIBLE);
        noDataTv.setEnabled(true);
        dataErrorFlipper.setDisplayedChild(0);
        loadingLayout.setVisibility(View.GONE);

    }

    /**
     * Only makes the error layer rl_find_front visible; every error page calls it first, and
     * requestRoomInfo hides the layer again.
     */
    protected void showLoadingState() {
        findFrontLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onResult(ResultMessage resultMessage, int requstFlag) {
        // Flag 2 carries a RoomInfoEntity, while 3 and 4 are failure outcomes that show an error
        // page and keep the screen open.
        switch (requstFlag) {
            // room info loaded
            case 2:
                RoomInfoEntity roomEntity = (RoomInfoEntity) resultMessage.getReturnObject();
                // An entity without a room type is handled like a failed load, so the net-error
                // page shows and the screen stays open.
                if (TextUtils.isEmpty(roomEntity.getRoomType())) {
                    showNetErrorState();
                    return;
                }

                // stop the player of another room before switching
                if (MyApplication.getInstance().getCurrentRoom() != null) {
                    // Only a different room stops the shared player, so re-entering the room
                    // already playing keeps its stream running.
                    if (roomEntity.getRoomId() != MyApplication.getInstance().getCurrentRoom().getRoomId()) {
                        LivePlayerManager.stop();
                    }
                }

                // room type "5" is an audio live room
                if (roomEntity.getRoomType().equals("5")) {
                    // The audio room receives the whole entity plus the carried extras, and
                    // is_liver false opens it as a listener.
                    Intent intentWelcom = new Intent(this, AudioLiveActivity.class);
                    intentWelcom.putExtra("is_liver", false);
                    intentWelcom.putExtra("room_id", (long) roomEntity.getRoomId());
                    intentWelcom.putExtra("live_roomInfo", roomEntity);
                    intentWelcom.putExtra("rain_gif_url", rainGifUrl);
                    intentWelcom.putExtra("showTimes", showTimes);
                    intentWelcom.putExtra("IS_SPEAKER_TO_RAIN", isSpeakerToRain);
                    this.startActivity(intentWelcom);

                } else {
                    Intent intent = new Intent(this, NewLiveRoomActivity.class);
                    Bundle bundle = new Bundle();
                    // Any other room type opens the video room with a LiveRoomInfo built from the
                    // entity. Its title, cover and subtitle come from that object's own defaults,
                    // not from the server data.
                    LiveRoomInfo room = new LiveRoomInfo();
                    room.setRoomId(roomEntity.getRoomId());
                    room.publicMesg = roomEntity.getPublicMesg();
                    // The second RTMP address is used; with zero or one entry, streamUrl is left
                    // unset.
                    if (roomEntity.getRtmp_url().size() > 1) {
                        room.streamUrl = roomEntity.getRtmp_url().get(1);
                    }
                    room.setNickName(roomEntity.getNickName());
                    room.setTitle(room.getDefaultTitle());
                    room.setCover(room.getDefaultCover());
                    room.setSubtitle(room.getDefaultSubTitle());
                    bundle.putSerializable("room", room);
                    bundle.putString("rain_gif_url", rainGifUrl);
                    bundle.putBoolean("IS_SPEAKER_TO_RAIN", isSpeakerToRain);
                    bundle.putInt("showTimes", showTimes);
                    intent.putExtras(bundle);
                    this.startActivity(intent);
                }
                // Finishing after either launch takes this screen off the back stack, so Back from
                // the room does not return here.
                this.finish();
                break;
            case 3:
                showNetErrorState();
                break;
            case 4:
                // Flag 4 splits on connectivity: with no network at all the no-network page shows;
                // otherwise the congestion page shows, with its text set there.
                if (!ToolUtils.checkNetwork(MyApplication.getInstance())) {
                    showNoWifiState();
                } else {
                    showNetworkCongestedState();
                }
                break;
        }
    }

    @Override
    protected BaseLogic creatLogic() {
        return createPresenter();
    }

    @Override
    protected void readIntentData(Intent intent) {
        if (intent != null) {
            if (intent.getExtras() != null) {
                // If extras exist but room_id is missing, getLong returns 0, so roomId becomes "0"
                // and passes the emptiness check below.
                roomId = String.valueOf(intent.getExtras().getLong("room_id", 0));
                liveName = intent.getExtras().getString("live_name", null);
                rainGifUrl = String.valueOf(intent.getExtras().getString("rain_gif_url", ""));
                isSpeakerToRain = intent.getExtras().getBoolean("IS_SPEAKER_TO_RAIN", false);
                showTimes = intent.getIntExtra("showTimes", 0);
            }
        }

        // Login is checked again even after start. Either failed check shows a toast and finishes
        // the screen.
        if (!MyApplication.getInstance().isLogin) {
            showToast("请先登录!");
            finish();
        } else if (TextUtils.isEmpty(roomId)) {
            showToast("房间不合法");
            finish();
        }
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isTranslucentStatus() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_live_transfer;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {
        findFrontLayout = (RelativeLayout) findViewById(R.id.rl_find_front);
        noDataTv = (TextView) findViewById(R.id.no_data_tv);
        dataErrorFlipper = (ViewFlipper) findViewById(R.id.data_error);
        netErrorTv = (TextView) findViewById(R.id.net_error_tv);
        noWifiLayout = (RelativeLayout) findViewById(R.id.no_wifi);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

        findLayerViews();
    }

    @Override
    protected void initTitleBar() {
        // Shows "<name>的直播间" when a live name was passed, otherwise an empty title.
        titleView.setText(TextUtils.isEmpty(liveName) ? "" : String.format("%s的直播间", liveName));
        helpButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void addListeners() {
        // All three retry targets behave the same way. Without a connection only a toast appears
        // and the page stays. With one, the view is disabled so extra taps are ignored until an
        // error page re-enables it, and then the request repeats.
        netErrorTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(LiveTransferActivity.this)) {
                    ToolUtils.showToast(LiveTransferActivity.this, getString(R.string.err_no_net));
                } else {
                    netErrorTv.setEnabled(false);
                    requestRoomInfo();
                }
            }
        });
        noWifiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(LiveTransferActivity.this)) {
                    ToolUtils.showToast(LiveTransferActivity.this, getString(R.string.err_no_net));
                } else {
                    noWifiLayout.setEnabled(false);
                    requestRoomInfo();
                }
            }
        });
        noDataTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(LiveTransferActivity.this)) {
                    ToolUtils.showToast(LiveTransferActivity.this, getString(R.string.err_no_net));
                } else {
                    noDataTv.setEnabled(false);
                    requestRoomInfo();
                }

            }
        });
    }

    @Override
    protected void initViews() {
        initTitleBar();
    }

    @Override
    public void onLogicCallback(LogicResult result, int callbackType) {
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void beginAction() {
        // on 2G ask first unless the user already allowed mobile networks
        if (SystemUtil.getNetworkTypeIs2G(this) && !UserApi.isAllowMobileVideo()) {
            show2gWarningDialog();
        } else {
            requestRoomInfo();
        }
    }
}
