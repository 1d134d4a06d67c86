/*
 * Base activity for a live room. It keeps the screen on, listens to call state, tracks paused and
 * initialized flags, forwards lifecycle calls to a LiveComponentManager and loads room info.
 * enterRoom and requestRoomInfo check the network and post code 999 with the room id to the worker
 * handler. handleWorkerMessage fetches and parses the info off the UI thread and posts it back as
 * code 1000000, where handleUiMessage stores it in LiveSession and calls onRoomInfoLoaded. It also
 * handles back-key exit, a timed exit countdown dialog and an error dialog that closes the room,
 * while the socket listener callbacks are empty hooks.
 */
package com.dalvotix.client.live.base;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.player.SystemUtil;
import com.zaltatro.framework.component.base.BaseException;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.widget.CustomToast;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.live.LiveApi;
import com.dalvotix.client.live.LiveRoomController;
import com.dalvotix.client.live.LiveRoomControl;
import com.dalvotix.client.live.MessageParser;
import com.dalvotix.client.live.core.view.LiveRoomView;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.event.RoomEvent;
import com.dalvotix.client.live.event.TimerExitEvent;
import com.dalvotix.client.live.manager.RoomPoller;
import com.dalvotix.client.live.session.LiveSession;
import com.dalvotix.client.live.socket.LiveSocket;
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
import com.dalvotix.client.live.socket.message.RoomMessage;
import com.dalvotix.client.live.util.DeviceUtils;
import com.dalvotix.client.login.LoginManager;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.widget.ConfirmDialog;

import java.lang.ref.WeakReference;

import org.json.JSONException;

/**
 * 直播房间基类
 * 
 */
public abstract class BaseLiveRoomActivity extends SingBaseWorkerFragmentActivity implements LiveBase, LiveSocket.LiveMessageListener {
	protected LiveRoomView liveRoomView;
	/** 房间是否初始化 */
	protected boolean initialized = false;
	/** 页面是否已隐藏 */
	protected boolean paused = false;
	/** 用于监听电话事件 */
	protected TelephonyManager telephonyManager = null;

	/** 上次返回键点击时间 */
	private long lastBackPressTime = 0;
	/** 用于弹出确定或取消的对话框 */
	private ConfirmDialog exitDialog = null;
	/** 用于显示关闭提示文字 */
	private CustomToast toast;

	/** 当前正在加载的房间 */
	private Integer loadingRoomId = null;
	/**
	 * Assigned in handleUiMessage only after onRoomInfoLoaded returns, so that hook still sees the
	 * earlier value.
	 */
	protected int liveType;
	/**
	 * Set by the worker when code 999 runs. handleBackKey uses it when a non-host leaves the room.
	 */
	public int roomId =0;
	private LoginManager loginHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyImmersiveFix();
		loginHelper=new LoginManager(this);

		// The extra defaults to true, so only an explicit false turns the enter transition off.
		if (!getIntent().getBooleanExtra("enter_animal_key", true)) {
			overridePendingTransition(0, 0);
		}

		//保持屏幕常亮 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 监听电话接听事件
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Set true here and reset to false in onDestroy.
		initialized = true;
		if (telephonyManager != null) {
			// Registered for call-state changes only. onDestroy unregisters it with LISTEN_NONE so
			// it stops calling back into this activity.
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	/**
	 * 应用全屏兼容修复
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void applyImmersiveFix() {
		// 全屏兼容处理
		if ("mx3".equals(Build.DEVICE) && DeviceUtils.isImmersiveSupported()) {
			// Runs only when Build.DEVICE equals "mx3" and DeviceUtils reports immersive support.
			// Every other device is left unchanged.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// componentManager stays null until getComponentManager creates it, hence the checks in
		// resume, pause and destroy.
		if (componentManager != null) {
			componentManager.resume();
		}
		paused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (componentManager != null) {
			componentManager.pause();
		}
		paused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			telephonyManager = null;
		}
		if (componentManager != null) {
			componentManager.destroy();
		}
		initialized = false;
	}

	/**
	 * Shows a confirm dialog and starts a countdown: a message with arg1 = 10 fires after 1000 ms.
	 * ExitCountdownHandler then reposts one less each second and finishes the activity at 0, about
	 * 11 seconds after the dialog appears. Confirm finishes at once. Cancel sets the cancelled
	 * flag and removes any pending code-1 messages.
	 */
	public void onEventMainThread(TimerExitEvent event) {
		final ExitCountdownHandler countdownHandler = new ExitCountdownHandler(this);

		String exitMessage = getString(R.string.fx_liveroom_timer_exit_message);
		String confimText = getString(R.string.fx_liveroom_timer_exit_confim);
		String cancelText = getString(R.string.fx_liveroom_timer_exit_cancel);

		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setRightText(cancelText).setLeftText(confimText).setMessage(exitMessage)
				.setLeftClickListener(new ConfirmDialog.ConfirmDialogListener() {
					@Override
					public void leftClick() {
						dialog.dismiss();
						BaseLiveRoomActivity.this.finish();
					}
				}).setRightClickListener(new ConfirmDialog.ConfirmListener() {
					@Override
					public void rightClick() {
						dialog.cancel();
						countdownHandler.setCancelled(true);
						countdownHandler.removeMessages(1);
					}
				});

		dialog.show();
		// Must run before the first countdown message is handled, or handleMessage returns at its
		// dialogRef null check and the countdown never starts.
		countdownHandler.setDialog(dialog);

		Message msg = Message.obtain();
		msg.what = 1;
		msg.arg1 = 10;
		countdownHandler.sendMessageDelayed(msg, 1000);
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int callState, String incomingNumber) {
			// Ringing and off-hook both map to onPhoneBusy, and idle maps to onPhoneIdle. Any
			// other state is ignored.
			switch (callState) {
			case TelephonyManager.CALL_STATE_IDLE:
				// 空闲
				onPhoneIdle();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// 有来电
				onPhoneBusy();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 接听、拨打等操作
				onPhoneBusy();
				break;
			}
			super.onCallStateChanged(callState, incomingNumber);
		}
	};

	/**
	 * 获取直播组件管理器，为空时自动创建
	 */
	public LiveComponentManager getComponentManager() {
		// Created on first request. Until then, the resume, pause and destroy calls skip the
		// manager.
		if (componentManager == null) {
			componentManager = new LiveComponentManager();
		}
		return componentManager;
	}

	protected void releaseComponents() {
		if (componentManager != null) {
			// Only components that implement ReleasableComponent are released. The rest are left
			// as they are.
			for (LiveComponent component : componentManager.getComponents()) {
				if (component instanceof ReleasableComponent) {
					((ReleasableComponent) component).release();
				}
			}
		}
	}

	@Override
	public void dismissLoading() {
		if (loadingDialog != null) loadingDialog.dismiss();
	}

	/**
	 * 房间信息是否有效
	 */
	protected boolean isRoomInfoValid() {
		// Valid only with non-null room info, a nonzero liveId and a non-empty stream URL and
		// stream name.
		LiveRoomInfo liveRoomInfo = LiveSession.getRoomInfo();
		return liveRoomInfo != null && liveRoomInfo.liveId != 0
				&& !TextUtils.isEmpty(liveRoomInfo.streamUrl)
				&& !TextUtils.isEmpty(liveRoomInfo.streamName);
	}

	/**
	 * 电话空闲
	 */
	public abstract void onPhoneIdle();

	/**
	 * 电话忙碌
	 */
	public abstract void onPhoneBusy();

	protected void onRestrictedNetwork() {
	}

	/**
	 * 获取视频播放View
	 */
	public abstract View getVideoView();

	@Override
	protected void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		switch (msg.what) {
		// 根据房间id获取房间基本信息
		case 999:
			// Cleared in the finally block, so the same room can be requested again once this
			// attempt ends, whether it succeeds or fails.

			try {
				// The room id arrives in arg1 and is kept in the roomId field for the later exit.
				int roomId = msg.arg1;
				this.roomId = roomId;
				Logger.debug("RoomActivity", "roomId:" + roomId);

				// The fetch and parse run here on the worker thread. JSONException, BaseException
				// and ServerException all post 589829 to the UI handler instead of the room info.
				String msg_t = LiveApi.getInstance().getRoomInfo(roomId);
				Logger.debug("dev", "msg  " + msg_t);
				LiveRoomInfo liveRoomInfo = MessageParser.parseRoomInfo(msg_t);
				int type = liveRoomInfo.getRoomType();

				Message roomInfoMessage = uiHandler.obtainMessage();
				roomInfoMessage.what = 1000000;
				roomInfoMessage.arg1 = type;
				roomInfoMessage.obj = liveRoomInfo;
				uiHandler.sendMessage(roomInfoMessage);
			} catch (JSONException e) {
				uiHandler.sendEmptyMessage(589829);
				e.printStackTrace();
			} catch (BaseException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(589829);
			} catch (ServerException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(589829);
			} finally {
				loadingRoomId=null;
			}
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
			// The info is stored in LiveSession before onRoomInfoLoaded runs, so the hook can read
			// it through LiveSession.getRoomInfo.
			case 1000000:
				int type = msg.arg1;
				LiveRoomInfo liveRoomInfo = (LiveRoomInfo)msg.obj;
				LiveSession.setRoomInfo(liveRoomInfo);
				onRoomInfoLoaded();
				liveType = type;
		}
	}

	protected void onRoomInfoLoaded() {
	}

	/**
	 * 检测网络状态
	 */
	protected boolean checkNetwork(boolean showErrorMsgIfNotAvailable) {
		// No active or available network calls the controller's onNetworkUnavailable. A 2G
		// connection without mobile-video permission calls onRestrictedNetwork. Both cases return
		// false.
		ConnectivityManager service = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = service.getActiveNetworkInfo();
		if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
			getController().onNetworkUnavailable();
			return false;
		}

		// 2G网络是否允许直播
		if (SystemUtil.getNetworkTypeIs2G(this) && !UserApi.isAllowMobileVideo()) {
			onRestrictedNetwork();
			return false;
		}

		return true;
	}

	protected void enterRoom(int roomId) {
		// Adds the controller's onStartLoading call before the request. For example, enterRoom(5)
		// twice before the worker finishes posts only one request.
		if (loadingRoomId != null && loadingRoomId.intValue() == roomId) {
			Logger.debug("RoomActivity", "enterRoom: room is loading");
		} else if (checkNetwork(true)) {
			getController().onStartLoading();
			requestRoomInfo(roomId);
		}
	}

	protected void requestRoomInfo(int roomId) {
		if (loadingRoomId != null && loadingRoomId.intValue() == roomId) {
			Logger.debug("RoomActivity", "requestRoomInfo: room is loading");
		} else if (checkNetwork(false)) {
			// Set before posting, so a second call for the same room is dropped until the worker's
			// finally block clears it.
			loadingRoomId = roomId;
			Message message = workerHandler.obtainMessage();
			message.what = 999;
			message.arg1 = loadingRoomId;
			workerHandler.sendMessage(message);
		}
	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onReconnecting() {

	}

	@Override
	public void onReconnected() {
	}

	@Override
	public void onEnterRoom(EnterRoomMessage message) {

	}

	@Override
	public void onRoomMessage(RoomMessage message) {

	}

	@Override
	public void onChat(ChatMessage message) {

	}

	@Override
	public void onMute(MuteMessage message) {

	}

	@Override
	public void onManagerAdded(ManagerMessage message) {

	}

	@Override
	public void onManagerRemoved(ManagerMessage message) {

	}

	@Override
	public void onKick(KickMsg message) {

	}

	@Override
	public void onGift(GiftMessage message) {

	}

	@Override
	public void onNotice(NoticeMessage message) {

	}

	@Override
	public void onError(LiveSocketClient.ErrorCode errorCode, String message) {

	}

	@Override
	public void onLiveStart(LiveStartMessage message) {

	}

	@Override
	public void onRestore(RestoreMsg message) {

	}

	@Override
	public void onLiveStop(LiveStopMessage message) {

	}

	@Override
	public void onFlower(FlowerMessage message) {

	}

	@Override
	public void onConnectFailed(int roomId, String message) {

	}

	@Override
	public void onFlyScreen(FlyScreenMessage message) {

	}

	@Override
	public void onChatRoomJoined(long chatRoomId) {

	}

	protected void onRoomEvent(RoomEvent event) {

	}

	/**
	 * In landscape, back sends code 1211 to handleMessage instead of exiting. Otherwise the first
	 * press shows a tip and records the time, and a second press within 3000 ms exits. Presses at
	 * 0 and 2000 ms exit, while presses at 0 and 3500 ms only show the tip again. Before
	 * finishing, a non-host clears RoomPoller's rooms and exits the room, and other keys return
	 * false.
	 */
	protected boolean handleBackKey(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				Message message = Message.obtain();
				message.what = 1211;
				handleMessage(message);
			} else if (System.currentTimeMillis() - lastBackPressTime > 3000) {
				toast = CustomToast.makeText(this, R.string.fx_liveroom_double_back_click_tips, 3000);
				toast.show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				if(!LiveSession.isHost()){
					RoomPoller.getRooms().clear();
					new RoomPoller().exitRoom(roomId);
				}
				finish();
			}
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.debug("dev", "baseliveroome onkeydown");
		if (handleBackKey(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 直播组件管理
	 */
	private LiveComponentManager componentManager;

	/**
	 * 显示错误对话框
	 */
	protected void showErrorDialog(String message) {
		// A new dialog is built only when none is showing, so repeated errors do not stack. It
		// cannot be cancelled, and its single button finishes the activity.
		if (exitDialog == null || !exitDialog.isShowing()) {
			exitDialog = new ConfirmDialog(this);
			exitDialog.setSingleButton(true).setRightText("好吧").setMessage(message)
					.setRightClickListener(new ConfirmDialog.ConfirmListener() {
						@Override
						public void rightClick() {
							exitDialog.dismiss();
							BaseLiveRoomActivity.this.finish();
						}
					});
			exitDialog.setCancelable(false);
			exitDialog.show();
		}
	}

	/**
	 * Removing pending messages with the same code first leaves at most one of them queued on the
	 * worker handler.
	 */
	public void sendMessageOnce(int what) {
		workerHandler.removeMessages(what);
		workerHandler.sendEmptyMessage(what);
	}

	public LiveRoomController getController() {
		return null;
	}

	/**
	 * 退出倒计时
	 */
	private static class ExitCountdownHandler extends Handler {
		/**
		 * The activity and the dialog are held through weak references, so queued countdown
		 * messages do not keep them alive. The countdown stops once either is collected.
		 */
		final WeakReference<BaseLiveRoomActivity> activityRef;

		WeakReference<Dialog> dialogRef;
		boolean cancelled;

		ExitCountdownHandler(BaseLiveRoomActivity activity) {
			this.activityRef = new WeakReference<BaseLiveRoomActivity>(activity);
		}

		public void setDialog(Dialog dialog) {
			this.dialogRef = new WeakReference<Dialog>(dialog);
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}

		@Override
		public void handleMessage(Message msg) {
			if (dialogRef == null || cancelled) {
				return;
			}

			Dialog dialog = dialogRef.get();
			BaseLiveRoomActivity activity = activityRef.get();
			if (dialog == null || activity == null) {
				return;
			}

			// arg1 is the number of seconds left. At 0 the handler cancels the dialog and finishes
			// the activity. Otherwise it shows the count in the dialog's message view and reposts
			// count minus one after 1000 ms.
			int count = msg.arg1;
			if (count == 0) {
				dialog.cancel();
				activity.finish();
			} else {
				TextView view = (TextView) dialog
						.findViewById(android.R.id.message);
				if (view != null) {
					view.setText(activity.getString(
							R.string.fx_liveroom_timer_exit_tips, count));
				}
				Message message = Message.obtain();
				message.what = 1;
				message.arg1 = count - 1;
				sendMessageDelayed(message, 1000);
			}
		}
	}

	public Handler getUiHandler() {
		return null;
	}

	public SingBaseWorkerFragmentActivity getBaseActivity() {
		return null;
	}


	public int getVideoViewWidth() {
		View videoView = getVideoView();
		return videoView.getWidth();
	}

	public int getVideoViewHeight() {
		View videoView = getVideoView();
		// Returns at least 0.8 of the width: a 1000x600 view gives 800, and a 1000x900 view gives
		// 900.
		return Math.max(videoView.getHeight(), (int)(videoView.getWidth() * 0.8f));
	}

	@Override
	public LiveRoomControl getRoomControl() {
		return getController();
	}

	public boolean isPaused() {
		return paused;
	}
}
