/*
 * Shows the signed-in user's own profile page: a pull-to-zoom list whose header hosts a
 * MyHomeHeadFragment inside a pager, with a login prompt in place of the content when nobody is
 * signed in. Loading runs through two handlers. UI callbacks post codes to workerHandler: code 2
 * reads the user from a local UserCacheDb, and code 1 fetches it from the network through
 * DynamicUtil. Results come back to uiHandler as code 3 (user ready) or as 65537, 65538 or 65539
 * (network, data or service error, drawn by StateViewHelper). The user field is shared by both
 * handlers, and the network fetch keeps its result only while MyApplication still reports a login.
 * onCreateView must run before onActivityCreated, which builds the list, header and buttons and
 * registers the broadcast receiver that onDestroy unregisters.
 */
package com.dalvotix.client.myhome;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.base.ServiceException;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.widget.XListViewListener;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.database.UserCacheDb;
import com.dalvotix.client.dialog.LoadingDialog2;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.model.UserInfo;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.util.RetryListener;
import com.dalvotix.client.util.StateViewHelper;
import com.dalvotix.client.widget.FindViewPager;
import com.dalvotix.client.widget.XHeadListView;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 我的首页fragment
 * 
 */
@SuppressLint("ValidFragment")
public class MyHomeMasterFragment extends SingBaseWorkerFragment implements XListViewListener, UserChangeListener, RetryListener {
	private int defaultType = 3;
	private XHeadListView headListView;

	MasterAdapter adapter;
	MyHomeHeadFragment headFragment;
	View headerView;
	private StateViewHelper stateHelper;
	// 加载数据进度条
	private ProgressBar progressBar;
	/**
	 * Null until the cache or the network supplies a user, and null again after logout;
	 * refreshUser hands whatever is here, null included, to the adapter and the header.
	 */
	private UserInfo user;
	private RelativeLayout contentLayout;
	/**
	 * Set only by worker case 2; worker case 1 uses it to save the fetched user.
	 */
	private UserCacheDb userCache;
	// 用户ID
	private int userId = -1;
	// 登录提示
	private LinearLayout loginPromptLayout;
	/** 登录按钮 */
	private Button loginButton;
	/** 注册按钮 */
	private Button registerButton;

	/** 消息接收 */
	private BroadcastReceiver messageReceiver = new MessageReceiver(this);
	/**
	 * handleUiMessage dismisses this whenever it is showing, before it looks at the message code.
	 */
	private LoadingDialog2 loadingDialog;
	/**
	 * Handed to the Umeng update agent on every refreshUser call.
	 */
	private UmengUpdateListener updateListener = new UpdateListener(this);

	/**
	 * 
	 * 状态view帮助类
	 */
	private void initStateHelper(View view) {
		// The fragment is passed as the RetryListener, so a retry from the state views lands in
		// onRetry.
		stateHelper = new StateViewHelper(view, this);

	}

	/**
	 * Uses getView(), so it works only after onCreateView has returned the layout; both buttons
	 * report back to this fragment.
	 */
	private void initViews() {
		loginPromptLayout = (LinearLayout) getView().findViewById(2131625258);
		contentLayout = (RelativeLayout) getView().findViewById(R.id.content);
		loginButton = (Button) getView().findViewById(R.id.login_btn);
		registerButton = (Button) getView().findViewById(R.id.register_btn);
		loginButton.setOnClickListener(new LoginClickListener(this));
		registerButton.setOnClickListener(new RegisterClickListener(this));
	}

	/** 初始化listview */
	private void initListView() {
		headListView = (XHeadListView) getView().findViewById(R.id.listview);
		// Refresh and load-more callbacks from the list come back to this fragment.
		headListView.setXListViewListener(this);
		initHeaderView();
	}

	/**
	 * headFragment gets its arguments before it goes into the child-fragment pager, the adapter
	 * starts with whatever user is loaded so far, and refreshUser then pushes the current user to
	 * both.
	 */
	private void initHeaderView() {
		headFragment = new MyHomeHeadFragment();
		setHeadArguments();
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.my_home_header_fragment,null);
		RelativeLayout header = (RelativeLayout) headerView.findViewById(R.id.container);
		FindViewPager pager = (FindViewPager) headerView.findViewById(R.id.header_pager);
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		list.add(headFragment);
		FragmentManager fm = getChildFragmentManager();
		pager.setAdapter(new com.zaltatro.framework.component.base.FragmentListAdapter(fm, list));

		headListView.setZoomHeader(header, R.id.container, headFragment.getDefaultAvatar());
		adapter = new MasterAdapter(getActivity(), user);
		headListView.setAdapter(adapter);
		headListView.setPullLoadEnable(false);
		refreshUser();

	}

	/** 传递参数给headerFragment **/
	private void setHeadArguments() {
		Bundle args = new Bundle();
		// The "user" key is set only when a profile is already loaded, while "isHome" is always
		// true on this screen.
		if (user != null) {
			args.putSerializable("user", user);
		}

		args.putBoolean("isHome", true);
		// A userId of -1 or zero leaves the key out, so the header then finds no "userId"
		// argument.
		if (userId > 0){
			args.putInt("userId", userId);
		}
		headFragment.setArguments(args);
		headFragment.setUserChangeListener(this);
		// The header reports profile changes through onUserChanged and posts to this fragment's
		// uiHandler.
		headFragment.setHandler(uiHandler);
	}

	private void refreshUser() {
         // Every refresh also starts an Umeng update check, so onLogout, initHeaderView and a
         // code-3 message carrying a user each trigger one.
         checkUmengUpdate();
		if (adapter != null) {
			adapter.setUser(user);
		}

		if (headFragment != null) {
			headFragment.setUser(user);
		}
	}

	private void registerLoginReceiver() {
		IntentFilter filter = new IntentFilter();
		// Four app actions are registered, and onDestroy unregisters the same receiver.
		filter.addAction("com.dalvotix.client.new_msg");
		filter.addAction("com.dalvotix.client.unread");
		filter.addAction("com.dalvotix.client.up_success");
		filter.addAction("com.dalvotix.client.connectivity");
		getActivity().registerReceiver(messageReceiver, filter);
	}

	private void checkUmengUpdate() {
	     // Results are meant for updateListener rather than an automatic popup, and the check runs
	     // on any network, not only Wi-Fi.
	     UmengUpdateAgent.update(getActivity());
	     UmengUpdateAgent.setUpdateAutoPopup(false);
	     UmengUpdateAgent.setUpdateOnlyWifi(false);
	     UmengUpdateAgent.setUpdateListener(updateListener);
	}

	
	public void saveHeaderLocation(int x,int y){
		int[] position = new int[2];
		if (headerView != null)
		headerView.getLocationInWindow(position);
	}

	@Override
	public void onBackgroundChanged(Bitmap op) {
		headListView.setBitmap(op);
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// Any UI message ends a showing loading dialog first, whatever its code.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		switch (msg.what) {

		// The content is shown and the prompt hidden even when user is null; only the header and
		// adapter update is skipped.
		case 3:
			if (user != null) {
				if (headFragment != null) {
					headFragment.setUser(user);
					headFragment.setUserId(userId);
				}
				refreshUser();
			}
			hideProgress();
			stateHelper.showContent(contentLayout);
			loginPromptLayout.setVisibility(View.GONE);
			break;
		case 65537:
			stateHelper.showNetworkError(contentLayout);
			hideProgress();
			break;
		case 65538:
			hideProgress();
			stateHelper.showDataError(contentLayout);
			break;
		case 65539:
			hideProgress();
			stateHelper.showServiceError(contentLayout);
			break;

		default:
			break;
		}
	}

	/** 用户改变时刷新界面 */
	@Override
	public void onUserChanged(UserInfo user) {
		// The header has already changed its own user, so only the adapter is updated, and a null
		// user is ignored.
		hideProgress();
		if (adapter != null && user != null) {
			adapter.setUser(user);
		}
	}

	@Override
	public void updateStatus() {
		// Copies the notice text and the unread count into the adapter; onResume calls this before
		// it redraws the list.
		super.updateStatus();
		// 更新
		if (adapter != null) {
			adapter.setNotice(SongParser.getNotice());
			adapter.setUnreadCount(com.dalvotix.client.polling.UnreadStore.getUnreadCount(getActivity()));
		}
	}

	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		switch (msg.what) {
		case 1: // 从网络加载用户信息
			try {
				if (NetWorkUtil.isNetworkAvailable(getActivity())) {
					// The result goes into a local first, so the field changes only inside the
					// lock, after the login check.
					UserInfo fetched = new DynamicUtil().getUserInfo(userId);
					synchronized (this) {
						if (MyApplication.getInstance().isLogin) {
							user = fetched;
						} else {
							// Logged out meanwhile: the login prompt stays, with no error state.
							return;
						}
					}
					// The cache is written only while the activity is alive and the fetch returned
					// a user.
					if (getActivity() != null && !getActivity().isFinishing()) {
						if (fetched != null) {
							userCache.saveUser(fetched);
						}

					}
					// A null result from getUserInfo is reported as a data error (65538).
					if (fetched != null) {
						uiHandler.sendEmptyMessage(3);
					} else {
						uiHandler.sendEmptyMessage(65538);

					}
				} else {
					uiHandler.sendEmptyMessage(65537);
				}

			} catch (JSONException e) {
				e.printStackTrace();

				uiHandler.sendEmptyMessage(65538);
			} catch (ServiceException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(65539);
			} catch (ApiException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(65538);
			}
			break;
		case 2:
			final android.support.v4.app.FragmentActivity context = getActivity();
			if (context != null) {
				// The cache name is fixed, and the user is looked up by the id as a string.
				userCache = new UserCacheDb(context, "client_user_cache5");
				user = userCache.getUser(String.valueOf(userId));
				// On a cache hit the cached profile is shown at once, and then the cache is
				// refreshed from the network. The local user here shadows the field, so the fresh
				// copy goes only into the cache, and the screen keeps the cached profile until a
				// later load.
				if (user != null) {
					uiHandler.sendEmptyMessage(3);
					try {
						if (NetWorkUtil.isNetworkAvailable(context)) {
							UserInfo user = new DynamicUtil().getUserInfo(userId);
							if (getActivity() != null && !getActivity().isFinishing()) {
								userCache.saveUser(user);
							}
						}

					} catch (JSONException e) {
					} catch (ServiceException e) {
						e.printStackTrace();
					} catch (ApiException e) {
						e.printStackTrace();
					}
				}else{
					// On a cache miss this falls back to the network fetch of case 1 on the same
					// worker handler.
					if (NetWorkUtil.isNetworkAvailable(context)) {
						workerHandler.sendEmptyMessage(1);
					}else{
						uiHandler.sendEmptyMessage(65537);
					}
				}

			}
			break;
		default:
			break;
		}
	}

	/** 用户登录成功 */
	@Override
	public void onLoginSuccess() {
		super.onLoginSuccess();
		// Re-checks the app login flag, so a call made while logged out shows the login prompt
		// instead.
		if (MyApplication.getInstance().isLogin) {
			Logger.debug("devlog", "onloginSucess");
			// userId is re-read so that the loads below use the id of the account now signed in.
			userId = DynamicUtil.getUserId();
			if (contentLayout != null && loginPromptLayout != null) {
				contentLayout.setVisibility(View.VISIBLE);
				loginPromptLayout.setVisibility(View.GONE);
			}
			titleView.setVisibility(View.VISIBLE);
			hideProgress();
			if (user != null) {
				if (headFragment != null){
					headFragment.setUser(user);
					headFragment.setUserId(userId);
				}

				refreshUser();
			} else {
				// No profile is held yet, so the cache-then-network load of case 2 runs.
				showProgress();
				workerHandler.sendEmptyMessage(2);

			}

		} else {
			if (contentLayout != null && loginPromptLayout != null) {
				contentLayout.setVisibility(View.GONE);
				loginPromptLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 用户登出 */
	@Override
	public void onLogout() {
		super.onLogout();
		if (!MyApplication.getInstance().isLogin) {
			// The user is cleared under the same lock that the network fetch takes, so a fetch
			// that finishes after logout finds isLogin false and drops its result.
			synchronized (this) {
				user = null;
			}
			if (contentLayout != null && loginPromptLayout != null) {
				contentLayout.setVisibility(View.GONE);
				loginPromptLayout.setVisibility(View.VISIBLE);
			}
			// Pushes the now-null user to the adapter and the header.
			refreshUser();
		}
	}

	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		showProgress();
		if (headFragment != null) {
		}
		// A pull refresh always fetches from the network (case 1) and skips the cache.
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			workerHandler.sendEmptyMessage(1);
		} else {
			uiHandler.sendEmptyMessage(65537);
		}
	}

	@Override
	public void onRefreshCancel() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListView();
		// Setup errors after initListView are swallowed here, and only debug builds show a toast;
		// initListView itself sits outside the try.
		try {
			// progressBar was looked up in onCreateView, which runs before this method.
			hideProgress();
			initViews();
			setTitle("我的");
			titleButton.setImageResource(com.dalvotix.client.R.drawable.mine_btn_menu);
			titleButton.setVisibility(View.VISIBLE);
			titleButton.setOnClickListener(new TitleClickListener(this));
			registerLoginReceiver();
			saveHeaderLocation(0,0);
			// 判断是否登录
			if (!MyApplication.getInstance().isLogin) { // 未登录
				loginPromptLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
			} else {
				// 加载数据
				loginPromptLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				// A user kept from an earlier view creation is reused; otherwise case 2 loads one.
				if (user == null) {
					showProgress();
					workerHandler.sendEmptyMessage(2);
				} else {
					refreshUser();
				}
			}

		} catch (Exception e) {
			if (Logger.isDebug()) {
				AppUtil.showToast(getActivity(), "啊呜，出错啦");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_home_fragment, null);
		// Read here so that setHeadArguments, called from onActivityCreated, can pass the id on.
		userId = DynamicUtil.getUserId();
		initTitle(view);
		initStateHelper(view);
		loadingDialog = new LoadingDialog2(hostContext);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		titleButton.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// headListView is assigned in onActivityCreated before the receiver is registered, so it
		// is used as the sign that setup ran.
		if (headListView != null) {
			if (messageReceiver != null) {
				getActivity().unregisterReceiver(messageReceiver);
			}

		}
		if (loadingDialog != null) {
			loadingDialog = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateStatus();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		Logger.debug("devlog","my homefragment onresume");
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRetry() {
		// Without a connection the network-error state shows again and the worker handler is not
		// used.
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			showProgress();
			stateHelper.showLoading(contentLayout, "");
			loginPromptLayout.setVisibility(View.GONE);
			sendWorkerEmptyMessage(1);
		}else{
			sendEmptyUiMessage(65537);
		}

	}
}
