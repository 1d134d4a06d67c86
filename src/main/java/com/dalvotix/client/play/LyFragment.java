/*
 * Shows the guest-book comment list inside a fragment, with login gating for writing and a mode
 * chosen by isPullable. onCreateView inflates the layout and picks where the error flipper lives.
 * onActivityCreated then wires the list and adapter in initViews and afterwards runs
 * setupZoomHelper. initViews queues no load itself; refreshList(false), a pull, footer auto-load
 * or a tap on the retry page start one. Background CommentLoader threads get mUiHandler, and
 * handleUiMessage updates the shared comments list, the footer and the no-data views.
 */
package com.dalvotix.client.play;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.widget.XListView;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.PublishComments;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.net.ApiResponse;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.NoDataView;
import com.dalvotix.client.widget.XExpandAbleListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import midevik.PullToZoomHelper;

/**
 * Fragment form of the guest book. The target id comes from the host activity's
 * "com.dalvotix.client.userId" extra. When isPullable is false, the error views are inflated into
 * noDataView, the XListView header is removed, and pull-to-refresh stays disabled.
 */
@SuppressLint("ValidFragment")
public class LyFragment extends
        SingBaseWorkerFragment implements
		OnClickListener, XListView.IXListViewListener {
	private XExpandAbleListView listView;
	private CommentExpandableAdapter adapter;
	private int targetId;
	private LinearLayout bottomView;

	private ViewFlipper errorFlipper;
	private TextView netErrorText;
	/**
	 * Set only by newInstance or from saved state; a fragment built with the default constructor
	 * and no saved state starts with false.
	 */
	private boolean isPullable;
	private PullToZoomHelper zoomHelper;

	private ArrayList<Comments> comments = new ArrayList<Comments>();

	private int pageIndex = 1;
	private int pageSize = 20;

	private PublishComments publishComments = new PublishComments();

	/**
	 * True from the start of a background load until the next message of any code reaches
	 * handleUiMessage; while true, showReplyDialog does nothing.
	 */
	private boolean requesting = false;
	/**
	 * Container switched with setShow alongside the flipper; showContent hides it and each error
	 * or empty page shows it.
	 */
	private NoDataView noDataView;

	/** A comment list fragment; isPullable chooses the pullable list over the zooming header. */
	public static LyFragment newInstance(boolean isPullable) {
		LyFragment fragment = new LyFragment();
		fragment.isPullable = isPullable;
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Both values are saved so that a re-created fragment, built without newInstance, gets
		// back its mode and target id.
		if (outState != null) {
			outState.putSerializable("isPullable", isPullable);
			outState.putInt("com.dalvotix.client.userId", targetId);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The intent extra is read first, and saved state then overwrites both fields, so after
		// re-creation the saved values win.
		readTargetId();
		if (savedInstanceState != null) {
			isPullable = savedInstanceState.getBoolean("isPullable");
			targetId = savedInstanceState.getInt("com.dalvotix.client.userId");
		}
		View mainView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_msg, null);
		listView = (XExpandAbleListView) mainView
				.findViewById(R.id.xhv_musicdetail);
		bottomView = (LinearLayout) mainView.findViewById(R.id.botton_view);

		noDataView = (NoDataView) mainView.findViewById(R.id.no_data_layout);
		// In non-pullable mode the flipper and error text come from the newly inflated layout; in
		// pullable mode they come from the main layout. Either way the flipper starts on child 1.
		if (!isPullable) {
			noDataView.removeAllViews();
			View view = inflater.inflate(R.layout.no_data_view_homepage, null);
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			errorFlipper = (ViewFlipper) view.findViewById(R.id.data_error);
			errorFlipper.setDisplayedChild(1);
			netErrorText = (TextView) view.findViewById(R.id.net_error_tv);
			noDataView.addView(view);
		} else {
			errorFlipper = (ViewFlipper) mainView.findViewById(R.id.data_error);
			errorFlipper.setDisplayedChild(1);
			netErrorText = (TextView) errorFlipper
					.findViewById(R.id.net_error_tv);
		}
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initViews must run first: in non-pullable mode it adds a zero-height header and sets up
		// the XListView header, which setupZoomHelper then removes.
		initViews();
		setupZoomHelper();
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews() {
		// Paging values are reset here because initViews runs again whenever onActivityCreated
		// does.
		pageIndex = 1;
		pageSize = 20;
		noDataView.setShow(false);
		errorFlipper.setVisibility(View.GONE);
		errorFlipper.setOnClickListener(this);

		if (!isPullable) {
			View headerView = new View(getActivity());
			headerView
					.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.FILL_PARENT,
							0));
			listView.addHeaderView(headerView);
		}

		listView.setXListViewListener(this);
		((EditText) bottomView.findViewById(R.id.mEditText))
				.setOnTouchListener(touchListener);
		bottomView.setOnTouchListener(touchListener);
		// Sets the posting target: the root id is the target id as a string and as an int, and the
		// same id is also the user id.
		publishComments.setRootKind("guestBook");
		publishComments.setRootId("" + targetId, targetId);
		publishComments.setUserId(targetId);
		adapter = new CommentExpandableAdapter(getActivity(), comments,
				publishComments, mUiHandler);
		listView.setAdapter(adapter);
		adapter.setStyle(1);

		listView.setGroupIndicator(null);
		// Returning true consumes group taps; groups are opened only by the expandGroup loops in
		// cases 17 and 30.
		listView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int arg2, long arg3) {
				return true;
			}
		});

		listView.getXListViewHeader().setHintNormal(
				getString(R.string.xlistview_header_hint_normal));
		listView.getXListViewHeader().setHintReady(
				getString(R.string.xlistview_header_hint_ready));
		listView.getXListViewHeader().setHintLoading(
				getString(R.string.xlistview_header_hint_loading));
		listView.getXListViewFooter().setHintEmpty(
				getString(R.string.xlistview_footer_hint_empty));
		listView.getXListViewFooter().setHintNormal(
				getString(R.string.xlistview_footer_hint_normal));
		listView.getXListViewFooter().setHintReady(
				getString(R.string.xlistview_footer_hint_ready));

		listView.setPullLoadEnable(true);
		listView.setFooterEmpty(false);
		listView.setFooterAutoLoad(true);
		listView.setPullRefreshEnable(true);
		listView.setRefreshTime(getLastUpdateText());
		listView.resetHeader();

		listView.setRefreshTime(getLastUpdateText());
		setTitleText("留言板");

		saveLastUpdateTime();
		lastUpdateTime = getLastUpdateTime();

		// The last setRefreshTime call decides the header text: the distance from lastUpdateTime
		// to now.
		listView.setRefreshTime(String.format(
				getString(R.string.xlistview_header_last_time),
				DateUtil.twoDateDistance(getActivity(), lastUpdateTime,
						new Date())));

	}

	/**
	 * Does nothing before the view exists, and with isFirst true it only calls updateLoadingState.
	 * With false and a network, it resets paging, turns pull-to-refresh off, queues message 25 and
	 * restarts the header refresh; offline it shows the net error page.
	 */
	public void refreshList(boolean isFirst) {
		if (listView == null) {
			return;
		}
		updateLoadingState(isFirst);
		if (!isFirst) {
			if (ToolUtils.checkNetwork(getActivity())) {
				pageIndex = 1;
				listView.setPullLoadEnable(true);
				listView.setPullRefreshEnable(false);

				mUiHandler.sendEmptyMessage(25);

				listView.stopRefresh();
				listView.resetHeader();
				listView.startRefresh();
			} else {
				showNetError();
			}
		}
	}

	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Logged-in users get the reply dialog and others go to requireLogin. The down
				// event is consumed either way, so the EditText does not handle it.
				if (MyApplication.getInstance().isLogin)
					showReplyDialog();
				else
					requireLogin();
				return true;
			}
			return false;
		}
	};

	private void showReplyDialog() {
		// Skipped while a load is in flight; the dialog gets the root fields from publishComments,
		// the login sign, the handler and the shared comments list.
		if (!requesting) {
			ReplyParams replyParams = new ReplyParams(
					publishComments.getRootId(),
					publishComments.getRootKind(),
					publishComments.getRootOwnerUserId());
			new UserApi();
			replyParams.setSign(UserApi.getLoginSign(getActivity()));
			new CommentDialog(getActivity(), mUiHandler, 1, replyParams,
					comments, 5).show();
		}
	}

	private void readTargetId() {
		// Reads the host activity's intent, which requires an attached activity; onCreateView is
		// the only caller.
		targetId = getActivity().getIntent().getIntExtra("com.dalvotix.client.userId", 0);
		if (targetId == 0) {
			showToast("参数传递错误");
		}
	}

	@SuppressLint("NewApi")
	private void setupZoomHelper() {
		if (!isPullable) {
			listView.removeHeaderView(listView.getXListViewHeader());
			zoomHelper = new PullToZoomHelper(listView,false);
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		requesting = false;
		switch (msg.what) {
		case 8:
			ApiResponse response = (ApiResponse) msg.obj;
			if (response != null) {
				int code = response.getStatusCode();
				// Only a non-200 status shows the error page or a toast; a 200 hides noDataView,
				// and a null response is ignored.
				if (code != 200) {
					if (adapter.getGroupCount() <= 0) {
						showErrorView(R.string.service_fail_excetion);
					} else {
						ToolUtils.showToast(
								getActivity(),
								getResources().getString(
										R.string.service_fail_excetion));
					}
				} else {
					noDataView.setShow(false);
				}
			}
			break;
		case 9:
			// A failure with no comments shows the error page, and with comments it only raises a
			// toast; both leave the footer in load-more state.
			if (adapter.getCommentCount() <= 0) {
				showErrorView(R.string.http_fail_excetion);
				setFooterLoadState(false);
			} else {
				ToolUtils.showToast(getActivity(),
						getString(R.string.http_fail_net));
				setFooterLoadState(false);
			}
			break;
		case 8193:
			if (adapter.getCommentCount() <= 0) {
				showErrorView(R.string.service_fail_excetion);
			} else {
				ToolUtils.showToast(getActivity().getApplicationContext(),
						getResources().getString(R.string.service_fail_excetion));
			}
			break;
		case 29:
			adapter.notifyDataSetChanged();
			if (!isPullable&&adapter.getCommentCount()==0) {
				refreshList(true);
			}
			ToolUtils.showToast(getActivity(), "发送成功");
			if (adapter.getCommentCount() <= 0) {
				setFooterLoadState(true);
			} else {
				setFooterLoadState(false);
			}
			MobclickAgent.onEvent(getActivity(), "lyCount");
			break;

		case 31:
			adapter.notifyDataSetChanged();
			break;
		case 30:
			for (int i = 0; i < comments.size(); i++) {
				listView.expandGroup(i);
			}
			adapter.notifyDataSetChanged();
			if (adapter.getGroupCount() <= 0) {
				setFooterLoadState(true);
			} else {
				setFooterLoadState(false);
			}
			break;
		case 32:
			String tip = (String) msg.obj;
			if (!TextUtils.isEmpty(tip)) {
				showToast(tip);
			}
			adapter.notifyDataSetChanged();
			break;
		case 17:
			@SuppressWarnings("unchecked")
			ArrayList<Comments> dt = (ArrayList<Comments>) msg.obj;
			if (dt != null) {
				// An arg1 of 1 replaces the list and saves a fresh update time; any other value
				// appends the page.
				if (msg.arg1 == 1) {
					comments.clear();
					lastUpdateTime = new Date();
					saveLastUpdateTime();
				}
				comments.addAll(dt);
				// With pageSize 20, a page of 20 keeps load-more alive while a page of 7 marks the
				// footer empty.
				if (dt.size() >= pageSize) {
					setFooterLoadState(false);
				} else {
					setFooterLoadState(true);
				}
				// The empty page appears only when the merged list is empty; a short page added to
				// existing rows only ends paging.
				if (comments.size() <= 0 && dt.size() <= 0) {
					showEmpty();
				}
			} else {
				setFooterLoadState(true);
			}
			// Expands every loaded group, since user taps on groups are consumed.
			for (int i = 0; i < comments.size(); i++) {
				listView.expandGroup(i);
			}
			adapter.notifyDataSetChanged();
			break;
		case 25:
			listView.startRefresh();
			break;
		case 10066329:
			// Sends the user to login, the same path as tapping the bar while logged out.
			requireLogin();
			break;
		}
		// Runs after every message, whether or not a case matched it.
		updateLoadingState(false);
	}

	@Override
	public void onLoginSuccess() {
		super.onLoginSuccess();
	}

	private void setFooterLoadState(boolean isEmpty) {
		// Ends the footer loading state first. Both branches set the empty flag and post a
		// FooterHintUpdater, and only the non-empty branch re-enables pull-load.
		listView.stopLoading();
		if (isEmpty) {
			listView.setFooterEmpty(true);
			mUiHandler.post(new FooterHintUpdater(isEmpty));
		} else {
			listView.setFooterEmpty(false);
			listView.setPullLoadEnable(true);
			mUiHandler.post(new FooterHintUpdater(isEmpty));
		}
		// The footer empty flag follows isEmpty, which also decides the posted hint.
		// Pull-to-refresh follows isPullable.
		if (isPullable) {
			listView.setFooterEmpty(isEmpty);
			listView.setPullRefreshEnable(true);
		} else {
			listView.setFooterEmpty(isEmpty);
			listView.setPullRefreshEnable(false);
		}
	}

	private void updateLoadingState(boolean showOrHide) {
	}

	public String getMaxId() {
		// Returns the last comment's id as the paging cursor for onLoadMore, or "0" when the list
		// is empty, which matches the refresh cursor.
		if (comments.size() > 0) {
			return comments.get(comments.size() - 1).getId();
		} else {
			return "0";
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always starts from cursor "0" on its own thread.
		requesting = true;
		new Thread(new CommentLoader(true, "0", true, mUiHandler, pageSize,
				targetId)).start();
	}

	@Override
	public void onRefreshReady() {
		KGLog.d("ly", "onrefresh");
		lastUpdateTime = getLastUpdateTime();
		listView.setRefreshTime(String.format(
				getString(R.string.xlistview_header_last_time),
				DateUtil.twoDateDistance(getActivity(), lastUpdateTime,
						new Date())));
	}

	@Override
	public void onLoadMore() {
		KGLog.d("ly", "onLoadMore");
		if (!NetWorkUtil.isNetworkAvailable(getActivity()
				.getApplicationContext())) {
			// When offline, no request is made; with no groups the net error page replaces the
			// list, otherwise a toast leaves the rows visible.
			if (adapter.getGroupCount() <= 0) {
				showNetError();
			} else {
				showToast(R.string.http_net_unavailable);
			}
		} else {
			showContent();
			KGLog.d("ly", "onLoadMore1");
			requesting = true;
			new Thread(new CommentLoader(false, getMaxId(), true, mUiHandler,
					pageSize, targetId)).start();
		}
	}

	private void showErrorView(int exception_id) {
		// Unlike showNetError and showEmpty, this leaves the flipper's displayed child as it is
		// and sets only the error text and the visibility.
		noDataView.setShow(true);
		errorFlipper.setVisibility(View.VISIBLE);
		bottomView.setVisibility(View.GONE);
		netErrorText.setText(exception_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.data_error:
			// Retry checks the network first; when offline it only toasts and keeps the error
			// page. Online it shows the content, resets the footer to load-more and queues message
			// 25, whose case calls startRefresh.
			if (!ToolUtils.checkNetwork(getActivity())) {
				ToolUtils.showToast(getActivity(),
						getResources().getString(R.string.http_net_unavailable));
				break;
			}
			showContent();

			listView.setFooterEmpty(false);
			listView.setPullLoadEnable(true);
			mUiHandler.sendEmptyMessage(25);

			break;
		}
	}

	private void showContent() {
		noDataView.setShow(false);
		errorFlipper.setVisibility(View.GONE);
		bottomView.setVisibility(View.VISIBLE);
	}

	private void showEmpty() {
		noDataView.setShow(true);
		errorFlipper.setVisibility(View.VISIBLE);
		errorFlipper.setDisplayedChild(3);
		TextView textView = (TextView) errorFlipper
				.findViewById(R.id.tv_data_is_zero);
		textView.setText("暂无留言");
		// With the listener removed, the empty page no longer reaches onClick's retry branch.
		errorFlipper.setOnClickListener(null);
		// In pullable mode the input bar is hidden along with the list; in non-pullable mode it
		// stays visible, so the reply dialog can still be opened.
		if (isPullable) {
			bottomView.setVisibility(View.GONE);
		} else {
			bottomView.setVisibility(View.VISIBLE);
		}
	}

	private void showNetError() {
		noDataView.setShow(true);
		errorFlipper.setVisibility(View.VISIBLE);
		errorFlipper.setDisplayedChild(2);
		bottomView.setVisibility(View.GONE);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// errorFlipper is assigned only in onCreateView, so it is null if the view was never
		// created.
		if (errorFlipper != null) {
			errorFlipper.stopFlipping();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// adapter stays null until initViews runs from onActivityCreated; once set, rows are
		// redrawn on every resume.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Redraws rows each time the fragment becomes visible to the user, once the adapter
		// exists.
		if (adapter != null && isVisibleToUser)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Sets the footer text after setFooterLoadState changes the flag. With zero groups it leaves
	 * the fixed placeholder text and returns early; otherwise it shows the empty or the normal
	 * hint according to mEmpty.
	 */
	private class FooterHintUpdater implements Runnable {
		private boolean mEmpty;

		private FooterHintUpdater(boolean empty) {
			mEmpty = empty;
		}

		@Override
		public void run() {
			TextView tv = (TextView) listView.getXListViewFooter().findViewById(
					R.id.xlistview_footer_hint_textview);
			tv.setText("暂无留言");
			listView.getXListViewFooter().setHintEmpty("暂无留言");

			if (adapter.getGroupCount() == 0)
				return;

			if (mEmpty) {
				tv.setText(getString(R.string.xlistview_footer_hint_empty));
				listView.getXListViewFooter().setHintEmpty(
						getString(R.string.xlistview_footer_hint_empty));
			} else {
				tv.setText(getString(R.string.xlistview_footer_hint_normal));
			}
		}

	}

}
