/*
 * Shows the logged-in user's home page, made of a sign-in header, a profile header and a list, and
 * manages the user's daily sign-in state. onCreateView inflates the layout and reads the user id.
 * onActivityCreated then builds the header and list, wires the login buttons and registers a
 * broadcast receiver, and either shows the login prompt or posts a cache-then-network load to
 * workerHandler. Worker results come back as uiHandler messages, and handleUiMessage updates the
 * views. Sign-in requests run on plain threads and report back as HEADER_MSG_SIGN messages; the
 * last SignInfo is serialized to "sign_id.data" in the cache directory, and totalSignDays keeps a
 * running count in memory.
 */
package com.dalvotix.client.myhome;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.framework.http.NetWorkUtil;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.base.ServiceException;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.component.widget.XListViewListener;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.database.UserCacheDb;
import com.dalvotix.client.dialog.LoadingDialog2;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.model.SignInfo;
import com.dalvotix.client.model.UserInfo;
import com.dalvotix.client.polling.PollingHelper;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.util.StateViewHelper;
import com.dalvotix.client.util.UserInfoListener;
import com.dalvotix.client.widget.SignView;
import com.dalvotix.client.widget.ViewFlipperImpl;
import com.dalvotix.client.widget.XHeadListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;

import statistics.event.agent.core.EventStatistics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的(大师版)
 */

@SuppressLint("ValidFragment")
public class MyHomeFragmentForMaster extends SingBaseWorkerFragment implements
		XListViewListener, BitmapListener, UserInfoListener {

	/**
	 * Shown while a sign-in request runs; handleUiMessage dismisses it at the start of every UI
	 * message.
	 */
	private LoadingDialog2 loadingDialog;
	private StateViewHelper statusViewHelper;

	private XHeadListView listView;
	/**
	 * -1 until onCreateView reads DynamicUtil.getUserId(); read again on login success, and used
	 * as the cache key through String.valueOf(userId).
	 */
	private int userId = -1;

	private View signHeaderView;
	private ViewFlipperImpl flipper;
	MasterHeaderHelper headerAdapter;
	MasterAdapter listAdapter;
	/**
	 * The loaded profile; null means nothing is loaded yet. It is assigned on the worker side
	 * (from cache or network), read by UI handlers, and set back to null on logout.
	 */
	UserInfo masterInfo;
	/**
	 * Created only in the MSG_GET_CACHE_AND_REFRESH worker branch, under the name
	 * "client_user_cache5".
	 */
	private UserCacheDb userCacheDb;

	private View headerTipView;

	private LinearLayout loginPromptLayout;
	private RelativeLayout loggedInLayout;
	private Button loginButton;
	private Button registerButton;

	private ProgressBar progressBar;

	SignView signView;
	private View signButton;
	private ImageView signIcon;

	/**
	 * Day-level pattern used by refreshSignStatus to decide whether the cached sign time falls on
	 * today.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * requestSignStatus starts a status thread only while this is false.
	 */
	private boolean signRequesting;

	/**
	 * Running count of sign-in days, fed by status replies and by sign-in action replies in
	 * handleUiMessage.
	 */
	private int totalSignDays = 0;

	/**
	 * Reads a serialized object from the app cache directory, or returns null.
	 */
	public static Object readObjectFromCache(Context ctx, String path) {
		// Returns null when ctx is null, when no regular file exists at the path, or when reading
		// or deserializing fails; both exception types are printed and swallowed.
		Object obj = null;

		if (ctx != null) {
			File cacheDir = ctx.getCacheDir().getAbsoluteFile();

			// path is a name relative to the app cache directory, for example "sign_id.data".
			File f = new File(cacheDir + File.separator + path);
			if (f.isFile()) {
				FileInputStream fis;
				try {
					fis = new FileInputStream(f);
					try {
						ObjectInputStream ois = new ObjectInputStream(fis);
						obj = ois.readObject();
						ois.close();
					} finally {
						// Closing the file stream in finally also covers the case where the
						// ObjectInputStream constructor throws before ois exists.
						fis.close();
					}
				} catch (IOException e1) {
			
					e1.printStackTrace();
				} catch (ClassNotFoundException e1) {
					
					e1.printStackTrace();
				}
			
			}

		}

		return obj;
	}

	/**
	 * Overwrites any existing file at the path. A non-serializable obj causes a
	 * NotSerializableException, which is an IOException and so is caught and printed here. Unlike
	 * the reader, this method expects a non-null ctx.
	 */
	public static void writeObjectToCache(Context ctx, String path, Object obj) {
		File cacheDir = ctx.getCacheDir().getAbsoluteFile();
		File f = new File(cacheDir + File.separator + path);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(f);

			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(obj);
				oos.flush();
				oos.close();
			} finally {
				fos.close();
			}
		} catch (IOException e1) {

			e1.printStackTrace();
		}

	}

	private void initStatusHelper(View v) {
		statusViewHelper = new StateViewHelper(v, this);
	}

	private int maxRetries = 3;

	
	@Override
	public void onUserInfoLoaded(UserInfo ui) {
		hideProgress();
		if (listAdapter != null && ui != null)
			listAdapter.setUserInfo(ui);
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer,
			Bundle pSavedInstanceState) {
		// Inflated with a null parent, so the root's XML layout parameters are not applied.
		View root = pInflater.inflate(R.layout.fragment_ex_user, null);

		// Read before any view exists, so setupListView can hand the id to MasterHeaderHelper.
		userId = DynamicUtil.getUserId();

		initTitleBar(root);
		initStatusHelper(root);

		loadingDialog = new LoadingDialog2(context);
		progressBar = (ProgressBar) root.findViewById(R.id.progress_loading);

		titleRightIcon.setVisibility(View.VISIBLE);

		return root;
	}

	private void initLoginViews() {

		// getView() is only available after onCreateView returns, so this must be called from
		// onActivityCreated or later.
		loginPromptLayout = (LinearLayout) getView().findViewById(
				R.id.unlogin_layer);

		loggedInLayout = (RelativeLayout) getView().findViewById(R.id.user_info);

		loginButton = (Button) getView().findViewById(R.id.left_btn);
		registerButton = (Button) getView().findViewById(R.id.right_btn);

		loginButton.setOnClickListener(new LoginClickListener(this));
		registerButton.setOnClickListener(new RegisterClickListener(this));
	}

	/**
	 * Built at construction time and attached to signButton in initHeaderViews.
	 */
	private View.OnClickListener signClickListener = new SignClickListener(this);

	/**
	 * When masterInfo is null, zero days are shown whatever signInfo holds. Otherwise a status of
	 * "已签到" gives the red background and grey text, and any other status gives yellow and olive.
	 * signInfo's status must be non-null, since equals is called on it.
	 */
	public void showSignResult(SignInfo signInfo) {

		if (masterInfo == null) {
			signView.setSignText("签到0天", false, 0);
			return;
		}

		signView.setSignText("签到" + signInfo.getDays() + "天", false, signInfo.getDays());
		if (signInfo.getStatus().equals("已签到")) {
			signButton.setBackgroundResource(R.drawable.red_round_bg);
			signIcon.setImageResource(R.drawable.my_page_icon_signin_bg);
			signView.setTextColor(Color.parseColor("#c6c6c6"));
		} else {
			signButton.setBackgroundResource(R.drawable.yellow_round_bg);

			signIcon.setImageResource(R.drawable.my_page_icon_signin);
			signView.setTextColor(Color.parseColor("#A4A200"));
		}

	}

	/**
	 * Must run before setupListView, because the refreshData call at its end reaches
	 * refreshSignStatus, which uses signView, signButton and signIcon.
	 */
	private void initHeaderViews() {
		listView = (XHeadListView) getView().findViewById(R.id.lv_dynamic);
		listView.setXListViewListener(this);

		signHeaderView = LayoutInflater.from(getActivity()).inflate(
				R.layout.myhome_header, null);

		headerTipView = signHeaderView.findViewById(R.id.header_tip_layer);
		// The tip layer is made visible here but hidden again a few lines below, so its final
		// state is GONE.
		headerTipView.setVisibility(View.VISIBLE);

		signView = (SignView) signHeaderView.findViewById(R.id.sign_layout2);

		signButton = signHeaderView.findViewById(R.id.sign_layout);
		signIcon = (ImageView) signHeaderView.findViewById(R.id.img_sign_icn);

		signButton.setOnClickListener(signClickListener);

		flipper = (ViewFlipperImpl) signHeaderView
				.findViewById(R.id.uncheckDanmakuList);

		signHeaderView.findViewById(R.id.header_tip_layer).setVisibility(
				View.GONE);

		LinearLayout tip1 = (LinearLayout) signHeaderView
				.findViewById(R.id.tip1);
		LinearLayout tip2 = (LinearLayout) signHeaderView
				.findViewById(R.id.tip2);
		TextView tvTip1 = (TextView) signHeaderView.findViewById(R.id.tv_tip1);

		tip2.setOnClickListener(new Tip2ClickListener(this));

		tip1.setOnClickListener(new Tip1ClickListener(this));

		// Starts the flipper on its first child.
		flipper.setDisplayedChild(0);

		setupListView();

	}

	private void setupListView() {

		// masterInfo may still be null here; later setUserInfo calls on both adapters fill in the
		// profile.
		headerAdapter = new MasterHeaderHelper(userId, masterInfo, true,
				getActivity(), this, uiHandler);
		RelativeLayout hearderView = (RelativeLayout) headerAdapter.getHeaderView();

		// The navigation header is installed before the sign header is added as a list header.
		listView.setNavigationHeader(hearderView, R.id.dynamic_navigation,
				headerAdapter.getNavigationView());
		listView.addHeaderView(signHeaderView);
		listAdapter = new MasterAdapter(getActivity(), masterInfo);
		listView.setAdapter(listAdapter);
		// Pull-up loading is turned off, which matches the empty onLoadMore.
		listView.setPullLoadEnable(false);

		Logger.debug("hzd", "   " + listAdapter.getCount());

		refreshData();

	}

	/**
	 * Each call starts a new sign-status thread and a new update check, then pushes masterInfo
	 * (possibly null) into both adapters. It is called from setup, refresh completion, login and
	 * logout.
	 */
	private void refreshData() {

		requestSignStatus();

		setupUmengUpdate();

		if (listAdapter != null) {
			listAdapter.setUserInfo(masterInfo);
		}

		if (headerAdapter != null) {
			headerAdapter.setUserInfo(masterInfo);
		}

	}

	private BroadcastReceiver messageReceiver = new MessageReceiver(this);
	private boolean receiverRegistered;

	/**
	 * Listens for four app actions handled by MessageReceiver. receiverRegistered lets onDestroy
	 * know that an unregister is needed.
	 */
	private void registerMessageReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalvotix.client.new_msg");
		filter.addAction("com.dalvotix.client.unread");
		filter.addAction("com.dalvotix.client.up_success");
		filter.addAction("com.dalvotix.client.connectivity");

		getActivity().registerReceiver(messageReceiver, filter);
		receiverRegistered = true;
	}

	/**
	 * Rebuilds the sign display from the cached SignInfo. If the cached signTime formats to the
	 * same yyyy-MM-dd string as now, the status is forced to "已签到". For example, a time from 09:00
	 * today matches and counts as signed, while one from yesterday keeps the cached status. With
	 * no cache, the default is status "签到" with 0 days.
	 */
	private void refreshSignStatus() {

		SignInfo si = (SignInfo) readObjectFromCache(context,
				"sign_id.data");
		if (si != null) {

			String date = dateFormat.format(Long.valueOf(si.getSignTime()));
			String dateNow = dateFormat.format(System.currentTimeMillis());
			if (date.equals(dateNow)) {
				si.setStatus("已签到");
			}

		} else {
			si = new SignInfo();
			si.setStatus("签到");
			si.setDays(0);

		}
		if (this != null)
			showSignResult(si);

		// Runs after showSignResult and ignores masterInfo, so its styling and day count are what
		// finally stay on screen.
		updateSignState(si);
	}

	
	/**
	 * Same text and colour rules as showSignResult, but with no masterInfo check.
	 */
	private void updateSignState(SignInfo si) {
		signView.setSignText("签到" + si.getDays() + "天", false, si.getDays());
		if (si.getStatus().equals("已签到")) {
			signButton.setBackgroundResource(R.drawable.red_round_bg);
			signIcon.setImageResource(R.drawable.my_page_icon_signin_bg);
			signView.setTextColor(Color.parseColor("#c6c6c6"));
		} else {
			signButton.setBackgroundResource(R.drawable.yellow_round_bg);

			signIcon.setImageResource(R.drawable.my_page_icon_signin);
			signView.setTextColor(Color.parseColor("#A4A200"));
		}
		
	}

	private UmengUpdateListener updateListener = new HomeUpdateListener(this);

	/**
	 * Asks Umeng for an update check without the automatic popup and on any network type; results
	 * go to HomeUpdateListener.
	 */
	private void setupUmengUpdate() {
		UmengUpdateAgent.update(getActivity());
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(updateListener);
	}

	/**
	 * Writes the top view's window coordinates into a local array; does nothing until
	 * headerAdapter exists.
	 */
	public void captureHeaderLocation(int top, int showTopViewHeight) {
		int[] topLocation = new int[2];

		if (headerAdapter != null)
			headerAdapter.getTopView().getLocationInWindow(topLocation);
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {

		listView.setBitmap(bitmap);
	}

	public void hideProgress() {

		progressBar.setVisibility(View.GONE);

	}

	public void showProgress() {

		progressBar.setVisibility(View.VISIBLE);
	}

	

	/**
	 * Pull-to-refresh entry point. The network check here picks between a worker refresh and an
	 * immediate network-error state, and the worker branch checks the network again.
	 */
	@Override
	public void onRefresh() {
			showProgress();
			if(headerAdapter!=null){
				
			}
		
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			workerHandler.sendEmptyMessage(MSG_REFRESH);
		} else {
			uiHandler.sendEmptyMessage(MSG_REFRESH_NETWORK_ERROR);
		}
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		switch (msg.what) {

		case MSG_REFRESH: {
			try {

				// Network path: fetch the profile, cache it, then post FINISH, or FAILED when
				// nothing came back. JSON and API errors map to FAILED, and ServiceException maps
				// to SERVICE_ERROR.
				if (NetWorkUtil.isNetworkAvailable(getActivity())) {

					DynamicUtil dynamicUtil = new DynamicUtil();
					masterInfo = dynamicUtil.getUserInfo(userId);

					if (getActivity() != null && !getActivity().isFinishing()) {
						if (masterInfo != null) {

							userCacheDb.saveUserInfo(masterInfo);
						}
					}

					if (masterInfo != null) {
						uiHandler.sendEmptyMessage(MSG_REFRESH_FINISH);

						userCacheDb.saveUserInfo(masterInfo);
					} else {
						uiHandler.sendEmptyMessage(MSG_REFRESH_FAILED);
					}
				} else {
					uiHandler.sendEmptyMessage(MSG_REFRESH_NETWORK_ERROR);
				}
			} catch (JSONException e) {

				e.printStackTrace();
				uiHandler.sendEmptyMessage(MSG_REFRESH_FAILED);
			} catch (ServiceException e) {

				e.printStackTrace();
				uiHandler.sendEmptyMessage(MSG_REFRESH_SERVICE_ERROR);
			} catch (ApiException e) {

				e.printStackTrace();
				uiHandler.sendEmptyMessage(MSG_REFRESH_FAILED);
			}
			break;
		}
		// Cache-first load. On a cache hit the cached profile is shown at once, then a fresh copy
		// is fetched and only written to the cache (masterInfo is not replaced), so it is used on
		// the next load. On a miss, a network refresh is posted to the worker, or the
		// network-error state is shown when offline.
		case MSG_GET_CACHE_AND_REFRESH: {
			FragmentActivity activity = getActivity();
			if (activity != null) {

				userCacheDb = new UserCacheDb(activity, "client_user_cache5");
				masterInfo = userCacheDb.getUserInfo(String.valueOf(userId));
				if (masterInfo != null) {
					uiHandler.sendEmptyMessage(MSG_REFRESH_FINISH);
					try {
						if (NetWorkUtil.isNetworkAvailable(activity)) {
							DynamicUtil dynamicUtil = new DynamicUtil();
							UserInfo ui = dynamicUtil.getUserInfo(userId);

							if (getActivity() != null
									&& !getActivity().isFinishing()) {
								userCacheDb.saveUserInfo(ui);
							}
						}
					} catch (JSONException e) {

					} catch (ServiceException e) {

						e.printStackTrace();
					} catch (ApiException e) {

						e.printStackTrace();
					}
				}else{
					if (NetWorkUtil.isNetworkAvailable(activity)) {
						workerHandler.sendEmptyMessage(MSG_REFRESH);
					}else
						uiHandler.sendEmptyMessage(MSG_REFRESH_NETWORK_ERROR);
				}
			}
			break;
		}
		}
	}

	/**
	 * Every UI message first dismisses the loading dialog, so sign results and refresh results
	 * both end the dialog.
	 */
	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		switch (msg.what) {

	

		// Clearing the tag re-enables onSignClick. arg1 1 carries a status reply and arg1 2
		// carries the reply to a sign-in action.
		case HEADER_MSG_SIGN: {
			ApiResult result = (ApiResult) msg.obj;
			signView.setTag(null);
			switch (msg.arg1) {
			case 1:
				// Status reply: reads days and status from the JSON data, caches it, then redraws
				// from the cache and from this object.
				if (result != null && result.getData() != null
						&& result.getData().length() > 0) {
					JSONObject obj;
					try {
						obj = new JSONObject(result.getData());

						SignInfo si = new SignInfo();
						if (obj.has("days"))
							si.setDays(obj.getInt("days"));
						if (obj.has("status"))
							si.setStatus(obj.getString("status"));

						Logger.debug("hzd", "status:" + si.getStatus());

						// Each status reply sets totalSignDays. A reply of 5 days sets it to 5, so a
						// later "已签到" message in case 2 shows 6.
						totalSignDays = si.getDays();

						writeObjectToCache(context,
								"sign_id.data", si);

						refreshSignStatus();
						if (this != null) {
							showSignResult(si);
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}

				}
				break;

			case 2:
				try {

					SignInfo si = new SignInfo();
					// Server says the user has already signed in: the count is bumped locally, for
					// example 5 to 6, stamped with the current time and cached.
					if (result.getMessage() != null && result.getMessage().equals("已签到")) {
						totalSignDays++;
						si.setDays(totalSignDays);
						si.setStatus("已签到");
						si.setSignTime(System.currentTimeMillis());
						if (this != null) {
							showSignResult(si);
						}
						writeObjectToCache(context,
								"sign_id.data", si);
						refreshSignStatus();
						break;
					}

					// Here the "days" value is itself a JSON string holding another "days" field,
					// as in {"days":"{\"days\":1}"}. With totalSignDays at 5, that value of 1
					// makes it 6. A data string that is not JSON is caught below.
					JSONObject obj = new JSONObject(result.getData());
					if (obj.has("days"))
						si.setDays((new JSONObject(obj.getString("days")))
								.getInt("days"));

					si.setStatus("已签到");
					MobclickAgent.onEvent(context, "sign_in");
					if (Logger.isDebug()) {
						EventStatistics.getInstance().onEvent("成功签到", 1);
					}
					si.setSignTime(System.currentTimeMillis());

					totalSignDays += si.getDays();
					writeObjectToCache(context,
							"sign_id.data", si);

					if (this != null) {
						showSignResult(si);
					}
					refreshSignStatus();

				} catch (JSONException e) {

					e.printStackTrace();
				}
				break;

			}

			break;
		}
		// Network failure: unblocks signing, redraws from the cached state, and picks the toast
		// text by arg1.
		case HEADER_MSG_SIGN_FAILE_OF_NETWORKINTEERUPT: {

			signView.setTag(null);
			refreshSignStatus();
			if (msg.arg1 == 1) {
				Logger.debug("info", "我的头部提示了网络错误2");
				AppUtil.showToast(context, context.getResources().getString(
						2131165314));
			} else {
				AppUtil.showToast(
						context,
						context.getResources().getString(
								R.string.sign_failed));
			}
			break;
		}

		// Server failure: same redraw as the network case; arg1 1 shows the service-error text,
		// and anything else shows the generic sign-failure text.
		case HEADER_MSG_SIGN_FAILE_OF_SERVICEEXCEPTION: {

			signView.setTag(null);
			refreshSignStatus();
			if (msg.arg1 == 1) {
				Logger.debug("info", "我的头部提示了服务器异常错误2");
				AppUtil.showToast(context,
						context.getResources().getString(
								R.string.network_service_error));
			} else {
				AppUtil.showToast(
						context,
						context.getResources().getString(
								R.string.sign_failed));
			}
			break;
		}

	

		// Refresh error states hide the spinner and let statusViewHelper replace loggedInLayout
		// with the matching error view.
		case MSG_REFRESH_SERVICE_ERROR: {
			hideProgress();
			statusViewHelper.showServiceError(loggedInLayout);
			break;
		}
		case MSG_REFRESH_FAILED: {
			hideProgress();
			statusViewHelper.showLoadFailed(loggedInLayout);
			break;
		}

		// With a profile, it is pushed into the header and refreshData runs again. Content is
		// always shown and the login prompt is hidden, even when masterInfo is null.
		case MSG_REFRESH_FINISH: {
			if (masterInfo != null) {
				if (headerAdapter != null) {
					headerAdapter.setUserInfo(masterInfo);
					headerAdapter.setUserId(userId);
				}

				refreshData();
			}
			hideProgress();

			statusViewHelper.showContent(loggedInLayout);
			loginPromptLayout.setVisibility(View.GONE);
			break;
		}
		case MSG_REFRESH_NETWORK_ERROR: {
			statusViewHelper.showNetworkError(loggedInLayout);
			hideProgress();
			break;

		}
		}

	}

	/**
	 * initHeaderViews runs before the try block because the list and sign views must exist before
	 * any data call. Later failures are caught here, and the toast appears only in debug builds.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initHeaderViews();
		try {
			hideProgress();

			initLoginViews();

			setTitleText("我的");

			titleRightIcon.setImageResource(R.drawable.icn_backup);
			titleRightIcon.setVisibility(View.VISIBLE);
			titleRightIcon.setOnClickListener(new BackupClickListener(this));

			registerMessageReceiver();

			captureHeaderLocation(0, 0);

			if (!MyApplication.getInstance().isLogin) {
				loginPromptLayout.setVisibility(View.VISIBLE);
				loggedInLayout.setVisibility(View.GONE);
			} else {
				loginPromptLayout.setVisibility(View.GONE);
				loggedInLayout.setVisibility(View.VISIBLE);
				// Without an in-memory profile, the cache-first load runs on the worker; otherwise
				// the existing profile is reused.
				if (masterInfo == null) {
					showProgress();
					workerHandler.sendEmptyMessage(MSG_GET_CACHE_AND_REFRESH);
				} else {
					refreshData();
				}
			}

		} catch (Exception e) {
		
			if (Logger.isDebug())
				AppUtil.showToast((Context) getActivity(), "啊呜，出错啦");
		}

	}

	/**
	 * Ignored when the label already reads "已签到", or while a request is in flight, which is marked
	 * by a non-null tag. The tag set below is cleared by every sign result or failure handler.
	 */
	public void onSignClick(SignView view) {
		if (view.getText().toString().equals("已签到"))
			return;

		if (signView.getTag() != null)
			return;
		if (!AppUtil.isNetworkAvailable(context)) {
			ToastUtils
					.getKGToast(
							context,
							context.getString(
									R.string.network_disconnect),
							1500).show();
		} else {
			loadingDialog.show();
			signView.setTag("签到");
			MobclickAgent.onEvent(context, "v4_5_0_my_sign");
			if (Logger.isDebug()) {
				EventStatistics.getInstance().onEvent("我的-签到的点击次数", 1);
			}
			new DynamicUtil();
			String sign = DynamicUtil.getSign(context);
			// Passes false where requestSignStatus passes true; the reply arrives as
			// HEADER_MSG_SIGN with arg1 2.
			new Thread(new XiamiSignRnnable(this, false, sign)).start();
		}

	}

	@Override
	public void refreshState() {
		super.refreshState();
		if (listAdapter !=null) {
			listAdapter.setPlayingInfo(SongParser.getPlayingInfo());
			// 刷新消息数量
			listAdapter.setUnreadCount(PollingHelper.getUnreadCount(getActivity()));
			
		}
	}

	/**
	 * Passes true to the runnable; the reply arrives as HEADER_MSG_SIGN with arg1 1.
	 */
	public void requestSignStatus() {

		if (!signRequesting) {
			String sign = DynamicUtil.getSign(context);
			Logger.debug("hzd", "sign:" + sign);
			new Thread(new XiamiSignRnnable(this, true, sign)).start();
		}

	}

	@Override
	public void onLoginSuccess() {
		super.onLoginSuccess();
		if (MyApplication.getInstance().isLogin) {
			Logger.debug("hzd", "onloginSucess");
			userId = DynamicUtil.getUserId();
			if (loggedInLayout != null && loginPromptLayout != null) {
				loggedInLayout.setVisibility(View.VISIBLE);
				loginPromptLayout.setVisibility(View.GONE);
			}
			titleView.setVisibility(View.VISIBLE);
			hideProgress();
			if (masterInfo != null) {

				if (headerAdapter != null) {
					headerAdapter.setUserInfo(masterInfo);
					headerAdapter.setUserId(userId);
				}
				refreshData();
			} else {
				showProgress();
				workerHandler.sendEmptyMessage(MSG_GET_CACHE_AND_REFRESH);
			}
		} else {
			if (loggedInLayout != null && loginPromptLayout != null) {
				loggedInLayout.setVisibility(View.GONE);
				loginPromptLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onLogout() {
		super.onLogout();
		if (!MyApplication.getInstance().isLogin) {
			masterInfo = null;
			if (loggedInLayout !=null && loginPromptLayout !=null) {
				loggedInLayout.setVisibility(View.GONE);
				loginPromptLayout.setVisibility(View.VISIBLE);
			}
			
			refreshData();
			signView.setSignText("签到0天", false, 0);
			signView.setTag(null);
		}
	}

	/**
	 * Worker codes (1, 2) and UI codes share one numbering, and the switch statements rely on
	 * these values staying distinct.
	 */
	private static final int MSG_REFRESH = 1;
	private static final int MSG_GET_CACHE_AND_REFRESH = 2;
	private static final int MSG_REFRESH_FINISH = 3;
	private static final int HEADER_MSG_SIGN = 261;
	private static final int HEADER_MSG_SIGN_FAILE_OF_NETWORKINTEERUPT = 262;
	private static final int HEADER_MSG_SIGN_FAILE_OF_SERVICEEXCEPTION = 4249;
	private static final int MSG_REFRESH_NETWORK_ERROR = 65537;
	private static final int MSG_REFRESH_FAILED = 65538;
	private static final int MSG_REFRESH_SERVICE_ERROR = 65539;

	/**
	 * The receiver is unregistered only when it was registered and after the list view was built.
	 */
	@Override
	public void onDestroy() {
		// The receiver is unregistered only when receiverRegistered is true and listView is
		// non-null. The header helper is released and the flipper is detached before the dialog
		// reference is dropped.
		super.onDestroy();
		if (receiverRegistered) {
			if (listView != null) {
				if (messageReceiver != null) {
					getActivity().unregisterReceiver(messageReceiver);
				}
			}
		}

		if (headerAdapter != null) {
			headerAdapter.release();
		}

		if (flipper != null)
			flipper.onDetachedFromWindow();
		
		if (loadingDialog != null) {
			loadingDialog = null;
		}

	}

	@Override
	public void onDetach() {
		// Stops flipper animation once the fragment leaves its activity.
		super.onDetach();
		if (flipper != null) {
			flipper.stopFlipping();
		}
	}
	
	@Override
	public void onResume() {
		// Refreshes playing and unread state, then re-renders the list with the new adapter data.
		super.onResume();
		refreshState();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		Logger.debug("hzd", "my homefragment onresume");
	}

	@Override
	public void onRefreshComplete() {
		
	}
	/**
	 * With a network, shows the loading state over loggedInLayout, hides the login prompt and
	 * posts MSG_REFRESH to the worker; otherwise it shows the network-error state.
	 */
	@Override
	public void onLoadStart() {
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			showProgress();
			statusViewHelper.showLoading(loggedInLayout, "");
			loginPromptLayout.setVisibility(View.GONE);
			sendWorkerEmptyMessage(MSG_REFRESH);
		} else {
			sendEmptyUiMessage(MSG_REFRESH_NETWORK_ERROR);
		}
	}
	
}
