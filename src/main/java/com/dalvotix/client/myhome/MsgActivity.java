package com.dalvotix.client.myhome;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.widget.XListView;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.model.MessageItem;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.app.MusicBoxPreference;
import com.dalvotix.client.polling.PollingHelper;
import com.dalvotix.client.util.ToastUtil;
import com.dalvotix.client.widget.XExpandAbleListView;
import com.umeng.analytics.MobclickAgent;
import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.model.ReplyMessage;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.util.StringUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.statistics.event.core.StatisticsManager;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Message list screen. Items load in pages on background threads, results come back through the
 * handler as message codes, and the paging cursor is the id of the last item held.
 */
public class MsgActivity extends SingBaseWorkerFragmentActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Handler code that clears the unread notification state. It is sent after every page result.
	 */
	private final int UPDATE_UNREAD = 0;
	private TextView flipperMessage;
	private ViewFlipper flipper;
	private ArrayList messages = new ArrayList();
	private int page = 1;
	MsgListAdapter adapter;
	private View retryView;
	private Date refreshTime;
	XExpandAbleListView listView;
	int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		initTitleBar();
		initData();
		findViews();
		loadData(true);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The activity can be reused when a notification opens it again, so the score-song check
		// has to run here as well.
		pauseSongForScoreLeave(intent);
	}

	/**
	 * 如果此页面是从通知打开的，要检测下点击通知栏后目前播放的是不是当前应该去打分的歌曲 如果是，则暂停该歌曲
	 */
	private void pauseSongForScoreLeave(Intent intent) {
		if (intent == null || intent.getAction() == null)
			return;
		// 如果是新歌评分页面的通知
		if (intent.getAction().equals(PollingHelper.ACTION)) {
			Song song = PlaybackServiceUtil.getPlayerSong();
			// 如果正在播放的是新歌评分歌曲
			if (song != null
					&& Song.SCORE.equals(song.getPlayPage())
					&& (PlaybackServiceUtil.isPlaying()
							|| PlaybackServiceUtil.isPauseing() || PlaybackServiceUtil
								.getState() == 1)) {
				// 暂停歌曲
				PlaybackServiceUtil.pause();
				Logger.debug("lcxc", "歌曲播放中，离开新歌评分页次数");
				MobclickAgent.onEvent(
						MyApplication.getContext(),
						"Score",
						"ScoreLeave");
				// The Umeng event is always sent. This second statistics event goes out only while
				// logging is enabled.
				if (Logger.isDebug()) {
					 Map<String, Object> eventkvs = new HashMap<>();
					 eventkvs.put("ScoreLeave",
					 "歌曲播放中，离开新歌评分页次数");
					 StatisticsManager.getInstance().onEvent(
					 "Score歌曲评分相关", eventkvs, 1);
				}
			}
		}
	}

	private void findViews() {
		listView = (XExpandAbleListView) findViewById(R.id.listview);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		// Child 1 holds the text view that showEmptyMessage writes into. Child 2 is the network
		// error and child 3 is the no-messages view.
		flipper.setDisplayedChild(1);
		flipperMessage = (TextView) flipper.findViewById(R.id.message);
		retryView = findViewById(R.id.net_error_tv);
		initListView();
	}

	/**
	 * 结束加载，同时设有footer是否可以加载更多的作用
	 * 
	 * @param loadAll
	 *            (是否全部加载完)
	 */
	private void onLoadComplete(boolean loadAll) {
		listView.stopLoading();
		if (loadAll) {
			listView.setFooterEmpty(true);
			handler.post(new ReloadTask(this,loadAll));
		} else {
			listView.setFooterEmpty(false);
			listView.setPullLoadEnable(true);
			handler.post(new ReloadTask(this,loadAll));
		}

	}

	private void showEmptyMessage(int pId) {
		flipper.setVisibility(View.VISIBLE);
		flipperMessage.setText(pId);
	}

	private void initListView() {
		flipper.setVisibility(View.GONE);
		flipper.setOnClickListener(this);
		findViewById(R.id.retry).setVisibility(View.GONE);
		listView.setXListViewListener(this);
		retryView.setVisibility(0);
		retryView.setOnClickListener(new RetryClickListener(this));
		adapter = new MsgListAdapter(this, messages, handler, MessageListOptions.getDefault());
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(new GroupClickListener(this));
		listView.getXListViewHeader().setHintNormal(getString(R.string.pulldown_to_refresh));
		listView.getXListViewHeader().setHintReady(getString(R.string.loosen_to_refresh));
		listView.getXListViewHeader().setHintLoading(getString(R.string.loading));
		listView.getXListViewFooter().setHintEmpty(getString(R.string.nocontent));
		listView.getXListViewFooter().setHintNormal(getString(R.string.pullup_to_loadmore));
		listView.getXListViewFooter().setHintReady(getString(R.string.loosen_to_loadmore));
		listView.setPullLoadEnable(true);
		listView.setFooterEmpty(false);
		listView.setFooterAutoLoad(true);
		listView.setPullRefreshEnable(true);
		resetRefreshTime();
		refreshTime = getLastRefreshTime();
		listView.setRefreshTime(String.format(
				getString(R.string.your_last_refresh_at),
				DateUtil.twoDateDistance(this, refreshTime, new Date())));
		listView.prepareRefresh();
		titleView.setText("与我相关");
		// Code 25 starts the list's pull-refresh, the same path a manual pull takes.
		if (ToastUtil.isNetworkAvailable(this))
			handler.sendEmptyMessage(25);
		else {
			showNetworkError();
		}
	}

	private void initData() {
	}

	private void hideStatus() {
		flipper.setVisibility(View.GONE);
	}

	private void showNetworkError() {
		flipper.setVisibility(View.VISIBLE);
		flipper.setDisplayedChild(2);
	}

	private void showNoMessage() {
		flipper.setVisibility(View.VISIBLE);
		flipper.setDisplayedChild(3);
		TextView text = (TextView) flipper.findViewById(R.id.no);
		text.setText("暂无消息");
		// Clearing the listener stops a tap on the no-messages view from triggering a reload.
		flipper.setOnClickListener(null);
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 8:
			// 请求结果不成功时提示
			ApiResult result = (ApiResult) msg.obj;
			// Only non-200 results are reported. When items are already shown a toast is used, so
			// the list stays visible.
			if (result != null && result.getCode() != 200) {
				if (adapter.getGroupCount() > 0) {
					ToastUtil.show(this, getResources().getString(
							R.string.error_network_timeout));
				} else {
					showEmptyMessage(R.string.error_network_timeout);
				}
			}
			break;
		case 8193:
			if (adapter.getGroupCount() > 0) {
				ToastUtil.show(this, getResources().getString(
						R.string.error_network_timeout));
			} else {
				showEmptyMessage(R.string.error_network_timeout);
			}
			break;
		case 9:
			if (adapter.getGroupCount() > 0) {
				ToastUtil.show(this, getString(R.string.error_load_failed));
				onLoadComplete(false);
			} else {
				showEmptyMessage(R.string.error_data_failed);
				onLoadComplete(false);
			}
			break;
		case 32:
			String message=(String) msg.obj;
			if(message!=null)
				ToastUtil.show(this, message);
			adapter.notifyDataSetChanged();
			break;
		case 29:
			adapter.notifyDataSetChanged();
			ToastUtil.show(this, "发送成功");
			break;
		case 17:
			ArrayList list = (ArrayList) msg.obj;
			if (list != null) {
				// arg1 == 1 replaces the list and stamps the refresh time. Any other value
				// appends.
				if (msg.arg1 == 1) {
					messages.clear();
					refreshTime = new Date();
					resetRefreshTime();
				}
				messages.addAll(list);
				// A short page ends paging, for example 12 items when pageSize is 20. A full page
				// of 20 keeps paging enabled even if nothing is left on the server.
				if(list.size() >= pageSize)
					onLoadComplete(false);
				else
					onLoadComplete(true);
				// After addAll, an empty list here means both the old and the new data are empty.
				if (messages.size() <= 0 && list.size() <= 0) { // /获取到的数据为空/
					showNoMessage();
				}
			} else {
				onLoadComplete(true);
			}
			// Every group is expanded so that its children are visible after each load.
			for (int i = 0; i < messages.size(); i++) {
				listView.expandGroup(i);
			}
			// After a load, notification 0 is cancelled, the unread count is set to 0 and the
			// change is broadcast.
			handler.sendEmptyMessage(UPDATE_UNREAD);
			adapter.notifyDataSetChanged();
			break;
		case 30:
			for (int i = 0; i < messages.size(); i++) {
				listView.expandGroup(i);
			}
			adapter.notifyDataSetChanged();
			if(adapter.getGroupCount() <= 0){
				onLoadComplete(true);
			} else {
				onLoadComplete(false);
			}
			break;
		case 31:
			adapter.notifyDataSetChanged();
			break;
		case UPDATE_UNREAD:
			NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			manager.cancel(0);
			PollingHelper.updateUnread(this, 0);
			sendBroadcast(new Intent("com.dalvotix.client.unread"));
			break;
		case 25:
			listView.startRefresh();
			break;
		}
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void goBack() {
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.flipper:
			hideStatus();
			listView.setFooterEmpty(false);
			listView.setPullLoadEnable(true);
			handler.sendEmptyMessage(25);
			break;
		}
	}

	@Override
	public void onRefreshReady() {
		refreshTime = getLastRefreshTime();
		listView.setRefreshTime(String.format(getString(R.string.your_last_refresh_at),
				DateUtil.twoDateDistance(this, refreshTime, new Date())));
	}

	@Override
	public void onRefresh() {
		// A refresh always starts from cursor "0", whatever is already loaded.
		new Thread(new LoadMsgTask(this,true,"0")).start();
	}

	@Override
	public void onLoadMore() {
		if (!NetWorkUtil.isNetworkAvailable(getApplicationContext())) {
			if (adapter.getGroupCount() <= 0) {
				showNetworkError();
			} else {
				showToast(R.string.error_plsretry);
			}
		} else {
			hideStatus();
			// The next page is requested after the id of the last item currently held.
			new Thread(new LoadMsgTask(this,false,getLastItemId())).start();
		}
	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		switch (pKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			// goBack finishes the activity, and super still handles the key afterwards.
			goBack();
			break;
		default:
			break;
		}
		return super.onKeyDown(pKeyCode, pEvent);
	}

	/**
	 * Returns "0" when the list is empty, the same cursor a refresh uses.
	 */
	public String getLastItemId() {
		if (messages.size() > 0)
			return ((MessageItem) messages.get(messages.size() - 1)).getId();
		else
			return "0";
	}

	/** The time of the last refresh that replaced the list, as stored for this screen; the epoch when there is none. */
	private Date getLastRefreshTime() {
		return new Date(MusicBoxPreference.getInstance().getLastVisitTime(MsgActivity.class.getName()));
	}

	/** Stores refreshTime as the time of the last refresh; nothing is stored before the first one. */
	private void resetRefreshTime() {
		if (refreshTime != null) {
			MusicBoxPreference.getInstance().setLastVisitTime(MsgActivity.class.getName(), refreshTime.getTime());
		}
	}

	/**
	 * Loads the first page (refresh) or the next one. A refresh goes through the list's pull
	 * refresh (code 25), replacing one already queued so the first page is asked for once.
	 */
	private void loadData(boolean refresh) {
		if (refresh) {
			handler.removeMessages(25);
			handler.sendEmptyMessage(25);
		} else {
			onLoadMore();
		}
	}

	/** Tapping the network error view hides it and refreshes again. */
	static class RetryClickListener implements View.OnClickListener {
		private final MsgActivity activity;

		RetryClickListener(MsgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.hideStatus();
			activity.listView.setFooterEmpty(false);
			activity.listView.setPullLoadEnable(true);
			activity.handler.sendEmptyMessage(25);
		}
	}

	/** Group clicks are consumed, so groups stay expanded. */
	static class GroupClickListener implements android.widget.ExpandableListView.OnGroupClickListener {
		private final MsgActivity activity;

		GroupClickListener(MsgActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onGroupClick(android.widget.ExpandableListView parent, View v, int groupPosition, long id) {
			return true;
		}
	}

	/**
	 * 加载一页消息（在新线程中运行），结果交给 handler：8 为接口结果，17 为列表（arg1 为 1 表示刷新），
	 * 9 为网络错误，8193 为服务器错误。
	 */
	static class LoadMsgTask implements Runnable {
		private final MsgActivity activity;
		private final boolean refresh;
		private final String maxId;

		LoadMsgTask(MsgActivity activity, boolean refresh, String maxId) {
			this.activity = activity;
			this.refresh = refresh;
			this.maxId = maxId;
		}

		@Override
		public void run() {
			Message msg = activity.handler.obtainMessage();
			try {
				LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
				params.put("sign", UserApi.getLoginSign(activity));
				params.put("maxid", maxId);
				params.put("pagesize", Integer.valueOf(activity.pageSize));
				params.put("fields", "ID,NN,I");
				JsonResponse res = ApiClient.request(ApiUrls.apiBaseUrl + "message/listnotices", params);
				msg.what = 8;
				msg.obj = new ApiResult(res.isSuccess() ? 200 : res.getCode(), res.getMessage(), res.getData(), res.getCount(), null);
				activity.handler.sendMessage(msg);

				if (res.isSuccess()) {
					msg = activity.handler.obtainMessage();
					msg.what = 17;
					msg.obj = parseMessages(res.getData());
					msg.arg1 = refresh ? 1 : 2;
					activity.handler.sendMessage(msg);
				}
			} catch (AppException e) {
				e.printStackTrace();
				activity.handler.sendEmptyMessage(9);
			} catch (JSONException e) {
				e.printStackTrace();
				activity.handler.sendEmptyMessage(9);
			} catch (TaggedException e) {
				e.printStackTrace();
				activity.handler.sendEmptyMessage(8193);
			}
		}

		private static ArrayList<MessageItem> parseMessages(String data) throws JSONException {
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

	/** 加载结束后再设一次底部状态，并结束刷新 */
	static class ReloadTask implements Runnable {
		private final MsgActivity activity;
		private final boolean loadAll;

		ReloadTask(MsgActivity activity, boolean loadAll) {
			this.activity = activity;
			this.loadAll = loadAll;
		}

		@Override
		public void run() {
			if (activity.listView == null) {
				return;
			}
			activity.listView.stopRefresh();
			activity.listView.setFooterEmpty(loadAll);
		}
	}
}
