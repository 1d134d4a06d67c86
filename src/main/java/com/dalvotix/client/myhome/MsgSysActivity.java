/*
 * Shows a paged, pull-to-refresh list of system messages. Refresh and load-more each start a new
 * thread running MsgFetchTask, which posts the result to uiHandler: what 8 carries parsed items,
 * what 9 carries an error or empty result (arg2 36 for no data, 37 for a network or parse
 * failure), and 327681 sends the user to login. When a first page arrives, the UI handler replaces
 * the list and asks the worker handler (what 0) to mark this message type as read. The page
 * counter, the messages list and the adapter are shared across these callbacks.
 */
package com.dalvotix.client.myhome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.widget.XListView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.listener.RefreshListener;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.model.MessageItem;
import com.dalvotix.client.net.ApiResponse;
import com.dalvotix.client.polling.PollingService;
import com.dalvotix.client.util.DataStore;
import com.dalvotix.client.widget.XXListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class MsgSysActivity extends SingBaseWorkerFragmentActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, XListView.XListViewListener, RefreshListener {

	XXListView listView;
	ViewFlipper errorFlipper;
	/**
	 * Read from the "msg.type" intent extra, or -1 when it is absent; markAsRead uses it, and 9005
	 * is the only value with extra handling.
	 */
	private int msgType;
	private ArrayList<MessageItem> messages = new ArrayList<MessageItem>();
	private MsgSysListAdapter adapter;
	/**
	 * One-based; onRefresh resets it to 1 and onLoadMore recomputes it from the adapter's item
	 * count.
	 */
	private int page = 1;
	private int pageSize = 20;
	private final int startOffset = 0;
	private MsgJsonParser jsonParser;
	private View.OnClickListener clickListener = new MsgClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_fragment);
		// msgType must be read before initView, because initView logs it and starts the first
		// refresh.
		readMsgType();
		initView();
	}

	private void initView() {
		initTitleBar();
		Logger.debug("lc", "msgType:" + msgType);
		setTitleText("系统消息");
		errorFlipper = (ViewFlipper) findViewById(R.id.data_error); // 空界面

		// Stays hidden until a result decides between the no-data page and the error page.
		errorFlipper.setVisibility(View.GONE);
		backButton.setImageResource(R.drawable.client_back);
		backButton.setVisibility(View.VISIBLE);

		listView = (XXListView) findViewById(R.id.xxLv_msg);
		listView.setXListViewListener(this);
		listView.setFooterEmpty(true);
		listView.showLoadMore();
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setRefreshTime(getRefreshTime());
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.getXListViewHeader().setHintNormal(getString(R.string.xlistview_header_hint_normal));
		listView.getXListViewHeader().setHintReady(getString(R.string.xlistview_header_hint_ready));
		listView.getXListViewHeader().setHintLoading(getString(R.string.xlistview_header_hint_loading));
		listView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
		listView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
		listView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
		listView.setXListViewListener(this);

		jsonParser = new MsgJsonParser();
		// The adapter is built on the same messages list, so handleUiMessage edits show after
		// notifyDataSetChanged.
		adapter = new MsgSysListAdapter(this, uiHandler, messages);
		listView.setAdapter(adapter);
		listView.startRefresh();
	}

	/**
	 * With items loaded the flipper is hidden; with none it shows child 1 on a network error and
	 * child 0 otherwise.
	 */
	private void updateEmptyView(boolean netError) {
		TextView errorTV = (TextView) errorFlipper.findViewById(R.id.net_error_tv);
		TextView emptyTV = (TextView) errorFlipper.findViewById(R.id.no_data_tv);
		if (adapter.getCount() > 0) {
			errorFlipper.setVisibility(View.GONE);
			errorFlipper.setDisplayedChild(0);
		} else {
			errorFlipper.setVisibility(View.VISIBLE);
			if (netError) {
				errorFlipper.setDisplayedChild(1);
			} else {
				errorFlipper.setDisplayedChild(0);
			}
		}
		emptyTV.setText("暂无系统消息");
	}

	private void readMsgType() {
		Intent intent = getIntent();
		msgType = intent.getIntExtra("msg.type", -1);
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		switch (msg.what) {
		case 0:
			try {
				MsgRequest request = new MsgRequest();
				RequestParams params = new RequestParams().build(this);
				ApiResponse response = request.markAsRead(msgType, params, this);
				// On success only type 9005 clears the polling service's stored system-message
				// count; other types change nothing here.
				if (response.isOk()) {
					switch (msgType) {
					case 9005:
						DataStore.saveInt(PollingService.SP_NAME, this, PollingService.KEY_SYS_MSG, 0);
						break;
					}

				} else if (response.getCode() == 25000) {
					// Code 25000 is handled on the UI thread by opening login, the same as in the
					// fetch task.
					uiHandler.sendEmptyMessage(327681);
				}
			} catch (AppException e1) {
				e1.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		Logger.debug("lc", "xxx:" + msg.what);
		ArrayList<MessageItem> msgItems;
		switch (msg.what) {
		case 8:
			msgItems = (ArrayList<MessageItem>) msg.obj;
			// Only a first-page result clears the list and triggers mark-as-read, so load-more
			// pages append without repeating that request.
			if (page == 1) {
				messages.clear();
				workerHandler.sendEmptyMessage(0);
			}
			if (msgItems != null) {
				for (MessageItem item : msgItems) {
					messages.add(item);
				}
				// A short page ends paging. For example, 20 items keep load-more shown, while 13
				// items hide it.
				if (msgItems.size() < pageSize) {
					setLoadFinished(true);
				} else {
					setLoadFinished(false);
				}
			}
			adapter.notifyDataSetChanged();
			updateEmptyView(false);
			break;
		case 9:
			String errorMsg = (String) msg.obj;
			if (errorMsg != null && errorMsg.length() > 0) {
				DataStore.showToast(this, errorMsg);
			}
			// Loading is marked finished on a no-data result, or when more than a page is already
			// shown. For example, a network failure with 25 items shown hides load-more, but with
			// 10 items shown it stays.
			if (msg.arg2 == 36 || adapter.getCount() > pageSize) {
				setLoadFinished(true);
			} else {
				setLoadFinished(false);
			}
			// 36 shows the no-data page and 37 shows the error page, though either is only visible
			// if the list is empty.
			switch (msg.arg2) {
			case 36:
				updateEmptyView(false);
				break;
			case 37:
				updateEmptyView(true);
				break;
			}
			break;
		// Opens the login screen and closes this one.
		case 327681:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		}

	}

	/**
	 * Copies page and pageSize when it is built, so a later change to the activity's fields does
	 * not alter a request already running.
	 */
	private class MsgFetchTask implements Runnable {
		private int msgType;
		private int page;
		private int pageSize;

		public MsgFetchTask(int msgType, int page, int pageSize) {
			this.msgType = msgType;
			this.page = page;
			this.pageSize = pageSize;
		}

		@Override
		public void run() {
			try {
				// This message is reused by the empty and success branches; the error branch
				// obtains a new one.
				Message msg = uiHandler.obtainMessage();
				MsgRequest request = new MsgRequest();
				RequestParams params = new RequestParams().build(MsgSysActivity.this);
				ApiResponse response = request.getMessages(pageSize, page, params);
				if (!response.isOk()) {
					if (response.getCode() == 25000) {
						uiHandler.sendEmptyMessage(327681);
					} else {
						msg = uiHandler.obtainMessage();
						msg.what = 9;
						msg.obj = response.getMessage();
						msg.arg2 = 36;
						uiHandler.sendMessage(msg);
					}
				} else if (response.getData().length() <= 2) {
					msg.obj = response.getMessage();
					msg.arg2 = 36;
					msg.what = 9;
					Logger.debug("lc", "2bg:" + msg.what);
					sendUiMessage(msg);
				} else {
					msg.obj = jsonParser.parse(response.getData());
					msg.what = 8;
					uiHandler.sendMessage(msg);
				}
			} catch (AppException e) {
				// Both exception paths report arg2 37, differing only in the resource text shown
				// as a toast.
				e.printStackTrace();
				Message msg = uiHandler.obtainMessage();
				msg.arg2 = 37;
				msg.what = 9;
				msg.obj = getResources().getString(R.string.http_fail_net);
				uiHandler.sendMessage(msg);

			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = uiHandler.obtainMessage();
				msg.what = 9;
				msg.obj = getResources().getString(R.string.http_fail_json);
				msg.arg2 = 37;
				uiHandler.sendMessage(msg);
			}

		}

	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the what 8 handler clear the list before adding the new items.
		page = 1;
		new Thread(new MsgFetchTask(msgType, page, pageSize)).start();
	}

	@Override
	public void onRefreshComplete() {

	}

	@Override
	public void onResume() {
		super.onResume();
		com.dalvotix.client.MyApplication.getInstance().addActivity(this);
	}

	@Override
	public void onLoadMore() {
		// Ignored while a load-more is already in progress, so two threads do not fetch the same
		// page.
		if (!listView.isPullLoading()) {
			listView.startLoadMore();
			// The next page follows from the items already loaded. For example, 40 items with
			// pageSize 20 gives page 3.
			page = adapter.getCount() / pageSize + 1;
			new Thread(new MsgFetchTask(msgType, page, pageSize)).start();
		}

	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		return false;
	}

	/**
	 * Stops both the refresh and load-more indicators and updates the header time; a finished list
	 * also hides the load-more footer.
	 */
	private void setLoadFinished(boolean isFinished) {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setFooterEmpty(isFinished);
		listView.setRefreshTime(getRefreshTime());
		if (isFinished) {
			listView.hideLoadMore();// 不在显示“加载更多”
		} else {
			listView.showLoadMore();// 底部加载更多 显示
			listView.setPullRefreshEnable(true);
		}
	}

	private String getRefreshTime() {
		// Fills the header time resource with the distance between the last visit date and now.
		return String.format(getString(R.string.xlistview_header_last_time),
				DateUtil.twoDateDistance(this, getLastVisitDate(), new Date()));
	}

	@Override
	public void onPullScrolled(int direction, int scrollY) {
		// Scrolls the empty or error view by the pull offset so it moves with the list header.
		errorFlipper.scrollTo(0, -scrollY);
	}

}
