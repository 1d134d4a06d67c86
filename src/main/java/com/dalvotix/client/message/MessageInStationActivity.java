/*
 * Shows the user's private-letter conversations as a paged list and lets the user open, delete or
 * start a letter. Network work runs in handleBackgroundMessage, which calls MessageService and
 * posts a result code to the UI handler. handleUiMessage then fills MessageListAdapter, toggles
 * the list's load-more footer, or shows a ViewFlipper error page. Paging state lives in
 * updateTime, the id of the last fetched letter, which the first load starts from 0 and each later
 * load advances. The adapter's live list is shared: item clicks, deletes and detail results read
 * and edit it by index, then notify the adapter.
 */
package com.dalvotix.client.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.component.widget.XListView;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.myhome.SelectFriendsForSendActivity2;
import com.dalvotix.client.polling.UnreadCounts;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.XXListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class MessageInStationActivity extends SingBaseWorkerFragmentActivity
		implements XListView.IXListViewListener {

	private XXListView listView;

	private MessageListAdapter adapter;

	/**
	 * Letters requested per page; a page shorter than this is taken as the last one and turns
	 * load-more off.
	 */
	private int pageSize;
	/**
	 * Paging cursor: the id of the last letter received, passed to the next fetchLetters call; the
	 * first load passes 0 instead.
	 */
	private int updateTime;

	/**
	 * Codes that handleBackgroundMessage switches on; the MSG_UI_* codes and the error codes below
	 * go to handleUiMessage, and each group sits in its own number range.
	 */
	public static final int MSG_BG_GET_MSG_LIST = 65537;
	public static final int MSG_BG_GET_MORE_MSG_LIST = 65538;
	public static final int MSG_BG_FIRST_GET_MSG_LIST = 65539;
	public static final int MSG_BG_DELETE_MSG_FROM_LIST = 65540;

	public static final int MSG_UI_GET_MSG_LIST = 131073;
	public static final int MSG_UI_GET_MORE_MSG_LIST = 131074;
	public static final int MSG_UI_UPDATE_DELETE_MSG = 131075;
	/**
	 * Last list handed to the UI thread: the whole first page, or only the newest page after a
	 * load-more. The error cases test it to choose between an error page and a toast.
	 */
	private ArrayList<MessageInfo> messages;

	public static final int MSG_NO_DATA = 196612;

	public static final int MSG_ERR_NET = 196609;
	public static final int MSG_ERR_NO_NET = 196610;
	public static final int MSG_ERR_SERVER = 196611;
	public static final int MSG_LOAD_MORE_NO_DATA = 196613;

	private MessageService dataManager;

	/**
	 * Overlay of status pages: child 1 is shown for server errors, 2 for network errors and 3 for
	 * an empty list.
	 */
	private ViewFlipper flipper;

	/**
	 * Raw list position of the long-pressed row, header rows included; both the delete request and
	 * its UI result subtract one to get the adapter index.
	 */
	private int deletePosition;

	private RelativeLayout noWifiView;

	private LinearLayout netErrorView;

	private LinearLayout noDataView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_instation);
		setupViews();
	};

	private void setupViews() {
		// Paging starts at 10 letters per page, with the cursor at 0 before any fetch.
		pageSize = 10;
		updateTime = 0;
		dataManager = new MessageService(this);
		TextView titleTextView = (TextView) findViewById(R.id.client_layer_title_text);

		titleTextView.setText("私信");

		TextView createMessageBtn = (TextView) findViewById(R.id.client_layer_help_button);
		createMessageBtn.setSingleLine(true);
		createMessageBtn.setPadding(10, 3, 10, 3);
		createMessageBtn.setText(getResources().getString(R.string.write_msg));

		createMessageBtn.setBackgroundResource(R.drawable.login_btn_bg);
		createMessageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageInStationActivity.this,
						SelectFriendsForSendActivity2.class);
				startActivity(intent);
				MobclickAgent.onEvent(MessageInStationActivity.this,
						"writeLetterCount");
			}
		});

		ImageView backIv = (ImageView) findViewById(R.id.client_layer_back_button);
		backIv.setImageResource(R.drawable.client_back);
		backIv.setVisibility(View.VISIBLE);
		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		flipper = (ViewFlipper) findViewById(R.id.data_error);
		flipper.setVisibility(View.GONE);

		TextView noDataText = (TextView) findViewById(R.id.tv_data_is_zero);
		noDataText.setText("暂时没有私信");

		noDataView = (LinearLayout) findViewById(R.id.no_data);
		// Each of the three status pages retries on tap only when a network is available;
		// otherwise it only shows a toast.
		noDataView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (NetWorkUtil.isNetworkAvailable(MessageInStationActivity.this)) {
					retryLoad();
				} else {
					ToolUtils.showToast(MessageInStationActivity.this, "无网络连接");
				}
				KGLog.d("msg", "onclikc_error_net");
			}
		});

		netErrorView = (LinearLayout) findViewById(R.id.net_error);
		netErrorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetWorkUtil.isNetworkAvailable(MessageInStationActivity.this)) {
					retryLoad();
				} else {
					ToolUtils.showToast(MessageInStationActivity.this, "无网络连接");
				}
				KGLog.d("msg", "onclikc_error_server");
			}
		});

		noWifiView = (RelativeLayout) findViewById(R.id.no_wifi);
		noWifiView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetWorkUtil.isNetworkAvailable(MessageInStationActivity.this)) {
					retryLoad();
				} else {
					ToolUtils.showToast(MessageInStationActivity.this, "无网络连接");
				}
			}
		});

		listView = (XXListView) findViewById(R.id.list_message_instation);
		listView.setPullRefreshEnable(false);
		adapter = new MessageListAdapter(this, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(MessageInStationActivity.this,
						MessageDetailActivity.class);

				// List positions count header rows, so the header count is subtracted to index the
				// adapter; with one header, position 1 maps to letter 0. The same index goes to
				// the detail screen and comes back in onActivityResult.
				MessageInfo messageInfo = adapter.getData().get(
						position - listView.getHeaderViewsCount());
				Bundle bundle = new Bundle();
				bundle.putSerializable("msg", messageInfo);
				bundle.putInt("position", position
						- listView.getHeaderViewsCount());
				intent.putExtras(bundle);
				// Request code 0 is the one onActivityResult checks for.
				startActivityForResult(intent, 0);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				deletePosition = position;
				confirmDialog = new LogoutDialog(
						MessageInStationActivity.this);
				confirmDialog.setTitle("是否删除该条信息？");
				confirmDialog.setCancelText("取消");
				confirmDialog.setExitText("确定");
				confirmDialog
						.setCancelListener(new LogoutDialog.CancelListener() {

							@Override
							public void leftClick() {
								confirmDialog.dismiss();
							}
						});

				confirmDialog
						.setConfirmListener(new LogoutDialog.ConfirmListener() {

							@Override
							public void rightClick() {
								// The delete is queued to the background handler with the
								// MessageInfo itself; deletePosition stays set so the UI step can
								// remove the same row.
								mBackgroundHandler.obtainMessage(
										MSG_BG_DELETE_MSG_FROM_LIST,
										adapter.getData().get(deletePosition - 1))
										.sendToTarget();

							}
						});
				confirmDialog.show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		listView.getXListViewHeader().setHintNormal(
				getString(R.string.xlistview_header_hint_normal));
		listView.getXListViewHeader().setHintReady(
				getString(R.string.xlistview_header_hint_ready));
		listView.getXListViewHeader().setHintLoading(
				getString(R.string.xlistview_header_hint_loading));
		listView.setPullRefreshEnable(false);
		listView.getXListViewFooter().setHintEmpty(
				getString(R.string.xlistview_footer_hint_empty));
		listView.getXListViewFooter().setHintNormal(
				getString(R.string.xlistview_footer_hint_normal));
		listView.getXListViewFooter().setHintReady(
				getString(R.string.xlistview_footer_hint_ready));

		listView.setXListViewListener(this);
		listView.setFooterAutoLoad(true);
		listView.setFooterEmpty(true);
		listView.setPullLoadEnable(false);
		listView.setRefreshTime("");

		// The final footer settings are not empty with load-more on; the earlier calls above are
		// overridden by these.
		listView.setFooterEmpty(false);
		listView.setPullLoadEnable(true);

		// The header's last-time text shows the distance from the last visit date to now;
		// onRefreshReady repeats this each time a pull becomes ready.
		Date lastRefreshTime = lastVisitDate = getLastVisitDate();
		listView.setRefreshTime(String.format(
				getString(R.string.xlistview_header_last_time),
				DateUtil.twoDateDistance(MessageInStationActivity.this,
						lastRefreshTime, new Date())));

		// Footer state 2 is set before the first fetch; MSG_UI_GET_MSG_LIST resets it to 0.
		listView.getXListViewFooter().setState(2);
		// The first page is requested as soon as the views are built.
		mBackgroundHandler.sendEmptyMessage(MSG_BG_FIRST_GET_MSG_LIST);
	}

	private LogoutDialog confirmDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results for request 0, the detail screen, are applied; the extras carry the row
		// index sent by the item click and an optional new message text.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			if (data == null)
				return;
			int position = data.getExtras().getInt("position");
			String message = data.getExtras().getString("message");
			KGLog.d("hzd", "position:" + position + "  message:" + message);
			// A non-empty new text moves the conversation to the top with that content and the
			// current time; otherwise the row stays put. Either way it is marked read, since the
			// adapter hides the unread mark for "0".
			if (message != null && !message.equals("")) {
				MessageInfo messageInfo = adapter.getData().remove(position);
				messageInfo.setContent(message);
				messageInfo.setRead("0");
				messageInfo.setUpdateTime(System.currentTimeMillis());
				adapter.getData().add(0, messageInfo);
			} else {
				adapter.getData().get(position).setRead("0");
			}
			// The stored unread-letter count drops by one but not below zero, and a broadcast
			// announces the change.
			if (UnreadCounts.getLetterCount(MessageInStationActivity.this) > 0) {
				UnreadCounts.setLetterCount(MessageInStationActivity.this,
						UnreadCounts.getLetterCount(MessageInStationActivity.this) - 1);
				sendBroadcast(new Intent("com.dalvotix.client.unread"));
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawing recomputes each row's relative time against the current clock.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		// Built up front for the two fetch cases; the delete case obtains its own message.
		Message message = mUiHandler.obtainMessage();
		switch (msg.what) {
		case MSG_BG_DELETE_MSG_FROM_LIST:
			// Failures map to codes the same way in every case here: TaggedException and
			// JSONException become MSG_ERR_SERVER, AppException becomes MSG_ERR_NET.
			try {
				KGLog.d("msg1", "messages_size:" + adapter.getData().size()
						+ "---deleteposion:" + deletePosition);
				// The server delete is keyed on the other user's id from the chosen row; its
				// boolean result reaches the UI as MSG_UI_UPDATE_DELETE_MSG.
				boolean isSuccess = dataManager.deleteLetter(((MessageInfo) msg.obj)
						.getOtherUserId());
				message = mUiHandler.obtainMessage();
				message.what = MSG_UI_UPDATE_DELETE_MSG;
				message.obj = isSuccess;
				mUiHandler.sendMessage(message);

			} catch (TaggedException e) {
				e.printStackTrace();
				mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
			} catch (AppException e) {
				mUiHandler.sendEmptyMessage(MSG_ERR_NET);
				e.printStackTrace();
			} catch (JSONException e) {
				mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
				e.printStackTrace();
			}
			break;
		case MSG_BG_GET_MORE_MSG_LIST:
			try {
				ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();
				// fetchLetters fills the given list; a null return is treated as a server error,
				// while an empty list means nothing lies past the cursor.
				if (dataManager.fetchLetters(pageSize,
						(long) updateTime, messages) != null) {
					if (messages.size() > 0) {

						message.what = MSG_UI_GET_MORE_MSG_LIST;
						message.obj = messages;
						// The cursor advances to the last letter's id: a page ending with id 4521
						// makes the next load pass 4521.
						updateTime = Integer.valueOf(messages
								.get(messages.size() - 1).getId());
						mUiHandler.sendMessage(message);
					} else {
						mUiHandler.sendEmptyMessage(MSG_LOAD_MORE_NO_DATA);
					}
				} else {
					mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
				}
			} catch (TaggedException e) {
				e.printStackTrace();
				mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
			} catch (AppException e) {
				mUiHandler.sendEmptyMessage(MSG_ERR_NET);
				e.printStackTrace();
			} catch (JSONException e) {
				mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
				e.printStackTrace();
			}
			KGLog.d("hzd", "updateTime" + updateTime);
			break;
		case MSG_BG_FIRST_GET_MSG_LIST:
			try {
				ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();
				// The first load passes cursor 0, so a pull refresh restarts paging from the top;
				// an empty result shows the no-data page instead of the list.
				if (dataManager.fetchLetters(pageSize, 0l,
						messages) != null) {
					if (messages.size() > 0) {
						message.obj = messages;
						message.what = MSG_UI_GET_MSG_LIST;
						updateTime = Integer.valueOf(messages
								.get(messages.size() - 1).getId());
						mUiHandler.sendMessage(message);
					} else {
						KGLog.d("info", "私信息列表为空");
						mUiHandler.sendEmptyMessage(MSG_NO_DATA);
					}
				} else {
					mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
				}
			} catch (TaggedException e) {
				e.printStackTrace();
				mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
			} catch (AppException e) {
				mUiHandler.sendEmptyMessage(MSG_ERR_NET);
				e.printStackTrace();
			} catch (JSONException e) {
				mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_MORE_NO_DATA:
			// An empty load-more turns further loading off and tells the user there is no more
			// data.
			listView.setPullLoadEnable(false);
			ToastUtils.show(MessageInStationActivity.this, "无数据了", 1);
			break;
		case MSG_UI_GET_MORE_MSG_LIST:

			// The new page is appended after the existing rows; a page shorter than pageSize, e.g.
			// 7 of 10, marks the end and disables load-more.
			messages = (ArrayList<MessageInfo>) msg.obj;
			if (messages != null) {
				adapter.addData(messages);

				if (messages.size() >= 0 && messages.size() < pageSize) {
					listView.setPullLoadEnable(false);
					listView.setPullLoadEnable(false);
				}

			} else {
				adapter.setData(new ArrayList<MessageInfo>());
				adapter.addData(messages);
				if (messages.size() == 0) {
					listView.setPullLoadEnable(false);
				}
			}
			KGLog.d("info", "加载完毕");
			listView.stopLoadMore();
			// Pull refresh is enabled only once data has arrived; setupViews and retryLoad leave
			// it off.
			listView.setPullRefreshEnable(true);
			break;
		case MSG_UI_GET_MSG_LIST:
			// A first load or refresh replaces the rows, and the adapter now holds the delivered
			// list itself, the same object as messages.
			adapter.clear();
			messages = (ArrayList<MessageInfo>) msg.obj;
			adapter.setData(messages);
			adapter.notifyDataSetChanged();

			listView.stopRefreshScroll();
			listView.setPullRefreshEnable(true);
			listView.stopLoadMore();
			listView.getXListViewFooter().setState(0);
			listView.stopRefresh();

			if (messages.size() >= 0 && messages.size() < pageSize) {
				listView.setPullLoadEnable(false);
				listView.setPullLoadEnable(false);
			}
			break;
		case MSG_UI_UPDATE_DELETE_MSG:
			boolean isSuccess = ((Boolean) msg.obj).booleanValue();
			if (isSuccess) {
				ToastUtils.show(this, "删除成功!", 1);
				// deletePosition minus one is the adapter index; when the last row is removed, the
				// empty-list page (child 3) is shown.
				adapter.getData().remove(deletePosition - 1);
				adapter.notifyDataSetChanged();
				if (adapter.getData().size() == 0) {
					flipper.setVisibility(View.VISIBLE);
					flipper.setDisplayedChild(3);
				}
			} else {
				ToastUtils.show(this, "操作不成功，请重试", 1);
			}
			break;

		case MSG_ERR_NET:
			listView.stopRefreshScroll();
			listView.stopLoadMore();
			// With nothing listed, the network-error page replaces the list; if rows are shown
			// they stay and only a toast appears.
			if (messages == null || messages.size() == 0) {
				flipper.setVisibility(View.VISIBLE);
				flipper.setDisplayedChild(2);
			} else {
				KGLog.d("info", "私信列表提示了网络错误");
				showToast(getString(R.string.other_net_err));
			}
			break;
		// Posted directly by onRefresh and onLoadMore when no network is found; handled the same
		// way as MSG_ERR_NET.
		case MSG_ERR_NO_NET:
			listView.stopRefreshScroll();
			listView.stopLoadMore();
			if (messages == null || messages.size() == 0) {
				flipper.setVisibility(View.VISIBLE);
				flipper.setDisplayedChild(2);
			} else {
				KGLog.d("info", "私信列表提示了网络错误");
				showToast(getString(R.string.other_net_err));
			}
			break;
		case MSG_ERR_SERVER:
			listView.stopRefreshScroll();
			listView.stopLoadMore();
			// Same choice as for network errors, but with the server-error page (child 1).
			if (messages == null || messages.size() == 0) {
				flipper.setVisibility(View.VISIBLE);
				flipper.setDisplayedChild(1);
			} else {
				showToast(getString(R.string.server_err));
			}
			break;
		case MSG_NO_DATA:
			listView.stopRefreshScroll();
			listView.stopLoadMore();
			listView.stopRefresh();
			// The list is emptied and messages set to null, so the check below always shows the
			// no-data page.
			adapter.clear();
			adapter.notifyDataSetChanged();
			messages = null;
			if (messages == null || messages.size() == 0) {
				flipper.setVisibility(View.VISIBLE);
				flipper.setDisplayedChild(3);
			}
			break;
		}
		// The base class also receives each UI message after the cases here.
		super.handleUiMessage(msg);
	}

	/**
	 * Redraws the rows from outside this class; does nothing until setupViews has created the
	 * adapter.
	 */
	public void refreshView() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		if (NetWorkUtil.isNetworkAvailable(MessageInStationActivity.this)) {
			KGLog.d("info", "下拉刷新");
			// A refresh reuses the first-load request, which resets the cursor, and turns
			// load-more back on in case a short page had turned it off.
			mBackgroundHandler.sendEmptyMessage(MSG_BG_FIRST_GET_MSG_LIST);
			listView.setPullLoadEnable(true);
			listView.setPullLoadEnable(true);
		} else {
			mUiHandler.sendEmptyMessage(MSG_ERR_NO_NET);
		}
	}

	@Override
	public void onRefreshReady() {
		// Each time the list reports a pull as ready, the header text is rebuilt from the last
		// visit date, which is also stored in lastVisitDate.
		Date lastRefreshTime = lastVisitDate = getLastVisitDate();

		listView.setRefreshTime(String.format(
				getString(R.string.xlistview_header_last_time),
				DateUtil.twoDateDistance(MessageInStationActivity.this,
						lastRefreshTime, new Date())));
	}

	@Override
	public void onLoadMore() {
		if (NetWorkUtil.isNetworkAvailable(MessageInStationActivity.this)) {
			// Fetches the page after the cursor held in updateTime; without a network, the
			// no-network error is posted instead.
			mBackgroundHandler.sendEmptyMessage(MSG_BG_GET_MORE_MSG_LIST);

		} else {
			mUiHandler.sendEmptyMessage(MSG_ERR_NO_NET);
		}
	}

	private void retryLoad() {
		// Hides the status page and asks the list to start a load-more; pull refresh stays off
		// until a page arrives.
		if (listView != null && flipper != null) {
			flipper.setVisibility(View.GONE);
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(true);
			listView.startLoadMore();
		}
	}

}
