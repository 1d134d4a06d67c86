/*
 * Shows the related-to-me notices as expandable groups, one per message with its replies, and
 * pages them from the listnotices API. initListView sets up the list and posts code 25, which
 * starts the header refresh; onRefresh and onLoadMore each start a worker thread running
 * MsgLoadTask, which reports back to uiHandler with numeric codes. In this file the messages list,
 * which the adapter was built on, is changed only in handleUiMessage on the UI thread, replaced on
 * refresh and appended on load-more, after which loadPage sets the footer. After each list result,
 * code 0 clears the notification and unread count, and the content flipper overlays error, empty
 * and retry states.
 */
package com.dalvotix.client.myhome;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.widget.XListView.IXListViewListener;
import com.zaltatro.framework.http.NetWorkUtil;
import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.R;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.model.ReplyMessage;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.model.MessageItem;
import com.dalvotix.client.widget.XExpandAbleListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgFragment extends SingBaseWorkerFragment implements
		View.OnClickListener, IXListViewListener {

	XExpandAbleListView listView;

	private ViewFlipper contentFlipper;
	private TextView messageText;

	MsgListAdapter adapter;
	/**
	 * The adapter's data; a refresh clears it, each load appends to it, and lastMessageId reads
	 * its tail.
	 */
	private ArrayList<MessageItem> messages = new ArrayList<>();

	private int currentPage = 1;
	/**
	 * Sent as pagesize on every request; MsgLoadTask reads it from its worker thread.
	 */
	int pageSize = 20;

	private final int initialState = 0;
	/**
	 * Overwritten by every newInstance call, so it holds the most recently created fragment until
	 * that fragment is destroyed.
	 */
	private static MsgFragment instance;

	/**
	 * clear true means there is no further page and the footer shows empty; false re-enables
	 * pulling for more. The posted LoadStateTask applies the same footer state again and stops the
	 * header refresh after the current message has been handled.
	 */
	private void loadPage(boolean clear) {
		listView.stopLoading();
		if (clear) {
			listView.setFooterEmpty(true);
			uiHandler.post(new LoadStateTask(this, clear));
		} else {
			listView.setFooterEmpty(false);
			listView.setPullLoadEnable(true);
			uiHandler.post(new LoadStateTask(this, clear));
		}
	}

	public static MsgFragment newInstance() {
		instance = new MsgFragment();
		return instance;
	}

	/**
	 * Shows the flipper over the list with the given string; the displayed child is left as it is.
	 */
	private void showMessage(int id) {
		contentFlipper.setVisibility(View.VISIBLE);
		messageText.setText(id);
	}

	/**
	 * Called from onActivityCreated, after onCreateView has found the views.
	 */
	private void initListView() {
		contentFlipper.setVisibility(View.GONE);
		contentFlipper.setOnClickListener(this);
		listView.setXListViewListener(this);
		adapter = new MsgListAdapter(getActivity(), messages,
				uiHandler, MessageListOptions.getDefault());
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);

		// Returning true consumes group taps, so the user cannot collapse groups; the code expands
		// every group itself after each change.
		listView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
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
		listView.stopRefresh();
		// The header label shows the time since the last saved refresh, as DateUtil formats it.
		lastUpdateTime = getLastUpdateTime();
		listView.setRefreshTime(String.format(
				getString(R.string.xlistview_header_hint_last_updated),
				DateUtil.twoDateDistance(getActivity(), lastUpdateTime,
						new Date())));

		listView.prepareRefresh();

		// Online, this starts the first load; offline, the network error page shows instead.
		refreshIfOnline();
	}

	private void initPending() {
	}

	private void showList() {
		contentFlipper.setVisibility(View.GONE);
	}

	private void showNetworkError() {
		contentFlipper.setVisibility(View.VISIBLE);
		contentFlipper.setDisplayedChild(2);
	}

	/**
	 * Child 3 is the empty page; clearing the click listener stops taps there from retrying as
	 * they do on the error page.
	 */
	private void showEmptyState() {
		contentFlipper.setVisibility(View.VISIBLE);
		contentFlipper.setDisplayedChild(3);
		((TextView) contentFlipper.findViewById(R.id.empty_icon))
				.setText("暂无消息");
		contentFlipper.setOnClickListener(null);
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		// Starts the header refresh; sent by refreshIfOnline and by a tap on the flipper while
		// online.
		case 25:
			listView.startRefresh();
			break;
		// Carries the parsed page from MsgLoadTask. Example: a load-more that returns 20 items
		// appends them and calls loadPage(false); a refresh that returns none clears messages,
		// calls loadPage(true), and with both lists empty the empty page shows.
		case 17:
			ArrayList<MessageItem> list = (ArrayList<MessageItem>) msg.obj;
			if (list != null) {

				// When arg1 is 1, the list is replaced and the refresh time is saved. Any other
				// value appends a page.
				if (msg.arg1 == 1) {
					messages.clear();
					saveLastUpdateTime();
					listView.stopRefresh();
				}
				messages.addAll(list);
				if (list.size() > 0) {
					loadPage(false);
				} else {
					loadPage(true);
				}

				if (messages.size() <= 0 && list.size() <= 0) {
					showEmptyState();
				}
			} else {
				loadPage(true);
			}

			// Groups are re-expanded after every list change because the user cannot expand them.
			for (int i = 0; i < messages.size(); i++) {
				listView.expandGroup(i);
			}

			// Sent after every list result, a null list included.
			uiHandler.sendEmptyMessage(0);
			adapter.notifyDataSetChanged();
			break;
		// Follows a TaggedException in MsgLoadTask; with no groups the error text shows on the
		// flipper, otherwise as a toast.
		case 8193:
			if (adapter.getGroupCount() <= 0) {
				showMessage(R.string.float_loaderror);
			} else {
				com.dalvotix.client.util.AppUtil.showToast((Context) getActivity(),
						(CharSequence) getResources().getString(R.string.float_loaderror));
			}
			loadPage(false);
			break;
		// Follows an AppException or JSONException in MsgLoadTask.
		case 9:
			if (adapter.getGroupCount() <= 0) {
				showMessage(R.string.net_err);
				loadPage(false);
			} else {
				com.dalvotix.client.util.AppUtil.showToast(getActivity(),
						getString(2131165314));
				loadPage(false);
			}
			break;
		// Arrives before code 17 for every request that returns; 200 means success as MsgLoadTask
		// maps it, any other code shows the load error, and a null result does nothing.
		case 8: {
			ApiResult obj = (ApiResult) msg.obj;
			if (obj != null && obj.getCode() != 200) {
				if (adapter.getGroupCount() <= 0) {
					showMessage(R.string.float_loaderror);
				} else {
					com.dalvotix.client.util.AppUtil.showToast((Context) getActivity(), getResources().getString(R.string.float_loaderror));
				}
				loadPage(false);
				break;
			}

		}
			break;
		// Codes 29 to 32 are not sent by MsgLoadTask; each redraws the rows, 29 with a
		// sent-success toast and 32 with the error text it carries, if any.
		case 31:
			adapter.notifyDataSetChanged();
			break;
		case 29:
			adapter.notifyDataSetChanged();
			com.dalvotix.client.util.AppUtil.showToast((Context) getActivity(), (CharSequence) "发送成功");
			break;
		case 32: {
			String error = (String) msg.obj;
			if (error != null) {
				showToast(error);
			}
			adapter.notifyDataSetChanged();
		}
			break;
		// Re-expands every group and sets the footer from the adapter's group count: empty when
		// there are none.
		case 30:
			for (int i = 0; i < messages.size(); i++) {
				listView.expandGroup(i);
			}
			adapter.notifyDataSetChanged();
			if (adapter.getGroupCount() <= 0) {
				loadPage(true);
			} else {
				loadPage(false);
			}
			break;
		// Cancels notification id 0, sets the polled unread count to 0 and broadcasts the unread
		// action, which MessageActivity's receiver is registered for.
		case 0:
			((NotificationManager) getActivity().getSystemService(
					Context.NOTIFICATION_SERVICE)).cancel(0);
			com.dalvotix.client.polling.PollingHelper.updateUnread(getActivity(), 0);
			getActivity()
					.sendBroadcast(new Intent("com.dalvotix.client.unread"));
			break;
		}

	}

	public void refreshIfOnline() {
		if (com.dalvotix.client.util.AppUtil.isNetworkAvailable(getActivity())) {
			// 已在线
			uiHandler.sendEmptyMessage(25);
		} else {
			// 未在线
			showNetworkError();
		}
	}

	/**
	 * Gives the maxid for the next page: the last loaded message's id, or "0" when none is loaded,
	 * which is also what a refresh sends. Example: with ids 105 and 98 loaded, the next request
	 * asks with maxid 98.
	 */
	public String lastMessageId() {
		return messages.size() > 0 ? messages.get(messages.size() - 1).getId()
				: "0";
	}

	/**
	 * Called for pull-to-refresh; the request runs off the UI thread with refresh set, so its
	 * result replaces the list.
	 */
	@Override
	public void onRefresh() {
		new Thread(new MsgLoadTask(this, true, "0"))
				.start();
	}

	/**
	 * Recomputes the header's relative time each time the header becomes ready to refresh.
	 */
	@Override
	public void onRefreshReady() {
		lastUpdateTime = getLastUpdateTime();
		listView.setRefreshTime(String
				.format(getString(R.string.xlistview_header_hint_last_updated),
						DateUtil.twoDateDistance(getActivity(),
								lastUpdateTime, new Date())));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initPending();
		initListView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry from the flipper: offline it only toasts; online it hides the flipper, reopens the
		// footer and restarts the refresh through code 25.
		case R.id.content_view_flipper: {
			if (!com.dalvotix.client.util.AppUtil.isNetworkAvailable(getActivity())) {
				// 网络错误
				com.dalvotix.client.util.AppUtil.showToast(
						getActivity(),
						getResources().getString(
								R.string.msg_networkconditions_WeakEnd));
			} else {
				// 网络正常
				showList();
				listView.setFooterEmpty(false);
				listView.setPullLoadEnable(true);
				uiHandler.sendEmptyMessage(25);
			}
		}
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, and the layout's own nav bar is hidden below.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.msg_tab, null);
		listView = (XExpandAbleListView) view
				.findViewById(R.id.messageListView);
		contentFlipper = (ViewFlipper) view
				.findViewById(R.id.content_view_flipper);
		// Child 1 is set here, but initListView hides the flipper until an error or empty state
		// shows it.
		contentFlipper.setDisplayedChild(1);
		messageText = (TextView) contentFlipper.findViewById(R.id.empty_msg);
		
		View topBar = view.findViewById(R.id.ksing_nav);
		topBar.setVisibility(View.GONE);
		
		return view;
	}

	@Override
	public void onResume() {
        super.onResume();
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears the static instance only while it still points here, so destroying an older fragment
	 * leaves a newer one in place.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Called by the footer for the next page. Offline with nothing loaded it shows the error page
	 * and with rows it only toasts, stopping the footer either way; online the request starts from
	 * lastMessageId with refresh false, so results are appended.
	 */
	@Override
	public void onLoadMore() {
		boolean mAvailable = NetWorkUtil.isNetworkAvailable(getActivity()
				.getApplicationContext());
		if (!mAvailable) {
			if (adapter.getGroupCount() <= 0) {
				showNetworkError();
			} else {
				showToast(R.string.msg_networkconditions_WeakEnd);
			}
			listView.stopLoading();
		} else {
			showList();
			new Thread(new MsgLoadTask(this, false, lastMessageId()))
					.start();
		}
	}

	/**
	 * pageVisible records the pager's visibility hint; becoming visible redraws the rows once the
	 * adapter exists.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		pageVisible = isVisibleToUser;
		if(isVisibleToUser&&null!=adapter){
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载一页与我相关的消息（在新线程中运行），结果按 CommentLoader 的消息码交给 uiHandler：8 为接口结果，17 为列表
	 * （arg1 为 1 表示刷新），9 为网络错误，8193 为服务器错误。
	 */
	static class MsgLoadTask implements Runnable {
		private final MsgFragment fragment;
		private final boolean refresh;
		/**
		 * Sent as maxid: "0" for a refresh, otherwise the id from lastMessageId.
		 */
		private final String maxId;

		MsgLoadTask(MsgFragment fragment, boolean refresh, String maxId) {
			this.fragment = fragment;
			this.refresh = refresh;
			this.maxId = maxId;
		}

		@Override
		public void run() {
			// A detached fragment has no activity, so the task ends without sending any code.
			Context context = fragment.getActivity();
			if (context == null) {
				return;
			}
			Message msg = fragment.uiHandler.obtainMessage();
			try {
				// LinkedHashMap keeps the parameters in insertion order.
				LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
				params.put("sign", UserApi.getLoginSign(context));
				params.put("maxid", maxId);
				params.put("pagesize", Integer.valueOf(fragment.pageSize));
				params.put("fields", "ID,NN,I");
				JsonResponse res = ApiClient.request(ApiUrls.apiBaseUrl + "message/listnotices", params);
				msg.what = 8;
				// Success is mapped to 200 so handleUiMessage shows no error; on failure the
				// server's code is kept and no list follows.
				msg.obj = new ApiResult(res.isSuccess() ? 200 : res.getCode(), res.getMessage(), res.getData(), res.getCount(), null);
				fragment.uiHandler.sendMessage(msg);

				if (res.isSuccess()) {
					// The first Message now belongs to the handler queue, so a fresh one is
					// obtained for the second send.
					msg = fragment.uiHandler.obtainMessage();
					msg.what = 17;
					msg.obj = parseMessages(res.getData());
					// arg1 1 makes handleUiMessage replace the list; 2 makes it append.
					msg.arg1 = refresh ? 1 : 2;
					fragment.uiHandler.sendMessage(msg);
				}
			} catch (AppException e) {
				e.printStackTrace();
				fragment.uiHandler.sendEmptyMessage(9);
			} catch (JSONException e) {
				e.printStackTrace();
				fragment.uiHandler.sendEmptyMessage(9);
			} catch (TaggedException e) {
				e.printStackTrace();
				fragment.uiHandler.sendEmptyMessage(8193);
			}
		}

		/** 每条消息：id、content、createTime、user，回复在 replys 中（id、content、createTime、user、replyUser） */
		private static ArrayList<MessageItem> parseMessages(String data) throws JSONException {
			// Null or empty data yields an empty list, which handleUiMessage takes as no further
			// page. Entries that are not objects are skipped, and each reply records its message's
			// id as parent and joins that message's replies in array order.
			ArrayList<MessageItem> list = new ArrayList<MessageItem>();
			if (data == null || data.length() == 0) {
				return list;
			}
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				MessageItem item = new MessageItem();
				item.setId(obj.optString("id"));
				item.setContent(StringUtil.changeSign(obj.optString("content")));
				item.setTimeText(obj.optString("createTime"));
				item.setFromUser(SongParser.parseUser(obj.optJSONObject("user")));
				JSONArray replys = obj.optJSONArray("replys");
				if (replys != null) {
					for (int j = 0; j < replys.length(); j++) {
						JSONObject r = replys.optJSONObject(j);
						if (r == null) {
							continue;
						}
						ReplyMessage reply = new ReplyMessage();
						reply.setId(r.optString("id"));
						reply.setParentId(item.getId());
						reply.setContent(StringUtil.changeSign(r.optString("content")));
						reply.setTimeText(r.optString("createTime"));
						reply.setFromUser(SongParser.parseUser(r.optJSONObject("user")));
						reply.setToUser(SongParser.parseUser(r.optJSONObject("replyUser")));
						item.getReplies().add(reply);
					}
				}
				list.add(item);
			}
			return list;
		}
	}

	/** 列表数据变化后再设一次底部状态（setFooterEmpty 依据适配器的条数），并结束刷新 */
	static class LoadStateTask implements Runnable {
		private final MsgFragment fragment;
		private final boolean clear;

		LoadStateTask(MsgFragment fragment, boolean clear) {
			this.fragment = fragment;
			this.clear = clear;
		}

		@Override
		public void run() {
			// Returns when listView has not been set, as before onCreateView runs.
			if (fragment.listView == null) {
				return;
			}
			fragment.listView.stopRefresh();
			fragment.listView.setFooterEmpty(clear);
		}
	}
}
