package com.dalvotix.client.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.base.ServiceException;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.component.widget.XListViewListener;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.polling.UnreadCounts;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.XXListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Date;

import org.json.JSONException;

/** 站内信列表 */
public class MessageInStationFragment extends SingBaseWorkerFragment implements XListViewListener {

	private static MessageInStationFragment instance;

	XXListView listView;
	private ViewFlipper stateFlipper;
	private LinearLayout firstTabLayout, secondTabLayout;
	private RelativeLayout thirdTabLayout;
	MessageListAdapter adapter;

	private MessageService messageManager;

	private int pageSize;
	private long lastMessageId;

	private ArrayList<MessageInfo> messages;

	ConfirmDialog loadingView;

	int deletePosition;

	/** 初始化view */
	private void initViews(View view) {
		// pageSize is both the request size and the threshold that detects the last page.
		pageSize = 20;// 每页20个
		lastMessageId = 0;
		messageManager = new MessageService(getActivity());

		stateFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		stateFlipper.setVisibility(View.GONE);
		TextView textView = (TextView) view.findViewById(R.id.ufo_msg);
		textView.setText("暂时没有站内信");

		// 3个按键
		firstTabLayout = (LinearLayout) view.findViewById(R.id.layout_2);
		firstTabLayout.setOnClickListener(new ClearAllClickListener(this));
		secondTabLayout = (LinearLayout) view.findViewById(R.id.layout_3);
		secondTabLayout.setOnClickListener(new ClearReadClickListener(this));
		thirdTabLayout = (RelativeLayout) view.findViewById(R.id.layout_4);
		thirdTabLayout.setOnClickListener(new ClearUnreadClickListener(this));

		listView = (XXListView) view.findViewById(R.id.list);
		listView.setPullRefreshEnable(false);
		adapter = new MessageListAdapter(getActivity(), null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));

		listView.getXListViewHeader().setHintNormal(getString(R.string.xlistview_header_hint_normal));
		listView.getXListViewHeader().setHintReady(getString(R.string.xlistview_header_hint_ready));
		listView.getXListViewHeader().setHintLoading(getString(R.string.xlistview_header_hint_loading));
		listView.setPullRefreshEnable(false);
		listView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
		listView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
		listView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
		listView.setXListViewListener(this);
		listView.setFooterAutoLoad(true);
		listView.setFooterEmpty(true);
		listView.setRefreshTime("");
		listView.setFooterEmpty(false);
		listView.setPullLoadEnable(true);
		lastUpdateTime = getLastUpdateTime();
		listView.setRefreshTime(String.format(getString(R.string.lately_renewal), DateUtil.twoDateDistance(getActivity(), lastUpdateTime, new Date())));
	}

	public static MessageInStationFragment newInstance() {

		// The static field keeps only the most recently created fragment.
		instance = new MessageInStationFragment();

		return instance;
	}

	/** 停止刷新 */
	final void stopRefreshing() {
		// Guards calls made before onCreateView has built the views.
		if (listView == null || stateFlipper == null) return;
		stateFlipper.setVisibility(View.GONE);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.resetFooter();
		listView.resetHeader();
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		/* 刷新 */
		case 131073:
			adapter.clear();
			// messages is replaced by the new page. The error cases below check it to choose
			// between a full-page state and a toast.
			messages = (ArrayList<MessageInfo>) msg.obj;
			adapter.setData(messages);
			adapter.notifyDataSetChanged();
			listView.stopRefresh();
			listView.setPullRefreshEnable(true);
			listView.stopLoadMore();
			listView.getXListViewFooter().setState(0);
			listView.setPullLoadEnable(true);
			listView.resetFooter();
			listView.updateFooter();

			// A page shorter than pageSize is the last page. For example, 13 items with pageSize
			// 20 turns off load-more and shows the no-more footer.
			if (messages.size() >= 0 && messages.size() < pageSize) {
				listView.setPullLoadEnable(false);
				listView.showNoMoreFooter();
			}

			break;

		/* 加载更多 */
		case 131074:
			// After a load-more, messages holds only this latest page, not every loaded item.
			messages = (ArrayList<MessageInfo>) msg.obj;
			if (messages != null) {
				adapter.addData(messages);
				if (messages.size() >= 0 && messages.size() < pageSize) {
					listView.setPullLoadEnable(false);
					listView.showNoMoreFooter();
				}
			} else {
				adapter.setData(new ArrayList<MessageInfo>());
				adapter.addData(messages);
				if (messages.size() == 0) {
					listView.setPullLoadEnable(false);
				}
			}
			Logger.debug("info", "加载完毕");
			listView.stopLoadMore();
			listView.setPullRefreshEnable(true);
			break;
		case 131075:// 删除信息
			Boolean deleresult = (Boolean) msg.obj;
			if (deleresult) {
				ToastUtils.getKGToast(getActivity(), "删除成功!", 3000).show();
				// deletePosition is a list-view position one higher than the adapter index, so
				// subtract 1 here exactly as the confirm did. Both steps must remove the same item.
				adapter.getData().remove(deletePosition - 1);
				adapter.notifyDataSetChanged();
				if (adapter.getData().size() == 0) {
					stateFlipper.setVisibility(View.VISIBLE);
					stateFlipper.setDisplayedChild(3);
				}
			} else {
				ToastUtils.getKGToast(getActivity(), "操作不成功，请重试", 3000).show();
			}
			break;
		case 196613:
			listView.setPullLoadEnable(false);
			ToastUtils.getKGToast(getActivity(), "无数据了", 3000).show();
			break;
		case 196609:
			listView.stopRefresh();
			listView.stopLoadMore();
			// Full-page error states appear only when nothing is loaded; otherwise the list stays
			// and a toast is shown. Flipper children used: 0 for ServiceException, 2 for no
			// network, 1 for server error, 3 for empty.
			if (messages == null || messages.size() == 0) {
				stateFlipper.setVisibility(View.VISIBLE);
				stateFlipper.setDisplayedChild(0);
			} else {
				Logger.debug("info", "站内信列表提示了网络错误");
				showToast(getString(R.string.network_error));
			}
			break;
		case 196610:
			listView.stopRefresh();
			listView.stopLoadMore();
			if (messages == null || messages.size() == 0) {
				stateFlipper.setVisibility(View.VISIBLE);
				stateFlipper.setDisplayedChild(2);
			} else {
				Logger.debug("info", "站内信列表提示了网络错误");
				showToast(getString(R.string.network_error));
			}
			break;
		case 196611:
			listView.stopRefresh();
			listView.stopLoadMore();
			if (messages == null || messages.size() == 0) {
				stateFlipper.setVisibility(View.VISIBLE);
				stateFlipper.setDisplayedChild(1);
			} else showToast(getString(R.string.server_error));
			break;
		case 196612:
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.updateFooter();
			adapter.clear();
			adapter.notifyDataSetChanged();
			messages = null;
			// 假如没有内容返回没有更多
			if (messages == null || messages.size() == 0) {
				stateFlipper.setVisibility(View.VISIBLE);
				stateFlipper.setDisplayedChild(3);
			}
			break;
		}
		// Subclass handling runs first, then the base class sees every message.
		super.handleUiMessage(msg);
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {

		// Only sent on a successful non-empty page. The other paths send empty messages instead.
		Message sourceMsg = uiHandler.obtainMessage();
		switch (msg.what) {
		/* 加载更多 */
		case 65538:
			try {
				ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
				// fetchMessages fills list. A null return is treated like a server error (196611).
				if (messageManager.fetchLetters(pageSize, lastMessageId, list) != null) {
					if (list.size() > 0) {
						sourceMsg.what = 131074;
						sourceMsg.obj = list;
						// The paging cursor is the last item's update time, not its id. The next
						// load-more passes it back to fetchMessages to continue after this page.
						lastMessageId = Long.valueOf(list.get(list.size() - 1).getUpdateTime());
						uiHandler.sendMessage(sourceMsg);
					} else {
						// An empty load-more page disables further loading through 196613.
						uiHandler.sendEmptyMessage(196613);
					}
				} else {
					uiHandler.sendEmptyMessage(196611);
				}
			} catch (ApiException | TaggedException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(196611);

			} catch (ServiceException | AppException e) {
				uiHandler.sendEmptyMessage(196609);
				e.printStackTrace();
			} catch (JSONException e) {
				uiHandler.sendEmptyMessage(196611);
				e.printStackTrace();
			}
			Logger.debug("hzd", "updateTime" + lastMessageId);
			break;

		/* 刷新 */
		case 65539:
			try {
				ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
				if (messageManager.fetchLetters(pageSize, lastMessageId, list) != null) {
					if (list.size() > 0) {
						sourceMsg.obj = list;
						sourceMsg.what = 131073;

						// Same cursor rule as load-more. After a refresh, the next load-more
						// continues from the end of the first page.
						lastMessageId = Long.valueOf(list.get(list.size() - 1).getUpdateTime());
						uiHandler.sendMessage(sourceMsg);
					} else {
						Logger.debug("info", "站内信息列表为空");
						// An empty first page goes to 196612, which clears the list and shows
						// the empty state.
						uiHandler.sendEmptyMessage(196612);
					}
				} else {
					uiHandler.sendEmptyMessage(196611);
				}
			} catch (ApiException | TaggedException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(196611);
			} catch (ServiceException | AppException e) {
				uiHandler.sendEmptyMessage(196609);
				e.printStackTrace();
			} catch (JSONException e) {
				uiHandler.sendEmptyMessage(196611);
				e.printStackTrace();
			}
			break;
		/* 删除 */
		case 65540:
			try {
				Boolean result;
				Logger.debug("msg1", "messages_size:" + adapter.getData().size() + "---deleteposion:" + deletePosition);
				result = messageManager.deleteLetter(((MessageInfo) msg.obj).getId());
				Message msg6 = uiHandler.obtainMessage();
				msg6.what = 131075;
				msg6.obj = result;
				uiHandler.sendMessage(msg6);

			} catch (ApiException | TaggedException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(196611);
			} catch (ServiceException | AppException e) {
				uiHandler.sendEmptyMessage(196609);
				e.printStackTrace();
			} catch (JSONException e) {
				uiHandler.sendEmptyMessage(196611);
				e.printStackTrace();
			}

			break;
		}
	}

	/** 懒加载 */
	public void lazyLoad() {
		// Skips the fetch when data is already present, so showing the tab again does not reload
		// it.
		if (getActivity() == null || adapter.getData().size() > 0) {
			return;
		}
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			// Resetting the cursor to 0 makes the fetch start from the first page.
			lastMessageId = 0;
			Logger.debug("info", "loadData");
			backgroundHandler.sendEmptyMessage(65539);
			// Broadcast so listeners of the unread action update alongside the reload.
			Intent intent = new Intent("com.dalvotix.client.unread");
			getActivity().sendBroadcast(intent);
		} else {
			uiHandler.sendEmptyMessage(196610);
		}
	}

	@Override
	public void onRefresh() {
		if (getActivity() == null) return;
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			// Same as lazyLoad: a pull-to-refresh always restarts from the first page.
			lastMessageId = 0;
			Logger.debug("info", "下拉刷新");
			backgroundHandler.sendEmptyMessage(65539);
			Intent intent = new Intent("com.dalvotix.client.unread");
			getActivity().sendBroadcast(intent);
		} else {
			uiHandler.sendEmptyMessage(196610);
		}
	}

	@Override
	public void onRefreshReady() {

		lastUpdateTime = getLastUpdateTime();
		listView.setRefreshTime(String.format(getString(R.string.lately_renewal), DateUtil.twoDateDistance(getActivity(), lastUpdateTime, new Date())));

	}

	@Override
	public void onLoadMore() {
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			backgroundHandler.sendEmptyMessage(65538);
		} else {
			uiHandler.sendEmptyMessage(196610);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_stationmessage_in, null);

		initViews(view);

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 0:
			if (resultCode == getActivity().RESULT_OK && null != data) {
				int position = data.getExtras().getInt("position");
				String message = data.getExtras().getString("message");
				Logger.debug("hzd", "position:" + position + "  message:" + message);
				boolean wasUnread;
				if (message != null && !message.equals("")) {
					// position here is an adapter index, with no offset. A reply with text moves
					// the item to the top with the new content and the current time.
					MessageInfo item = (MessageInfo) adapter.getData().remove(position);
					item.setContent(message);
					wasUnread = !"0".equals(item.getRead());
					item.setRead("0");// 点击回复后会变成已读
					item.setUpdateTime(System.currentTimeMillis());
					adapter.getData().add(0, item);
				} else {
					MessageInfo item = (MessageInfo) adapter.getData().get(position);
					wasUnread = !"0".equals(item.getRead());
					item.setRead("0");// 点击回复后会变成已读
				}
				Log.i("hzd", "" + UnreadCounts.getLetterCount(getActivity()));
				// Decrement only for an unread item and only while positive so the stored unread
				// count never goes below zero. The broadcast lets listeners pick up the new count.
				if (wasUnread && UnreadCounts.getLetterCount(getActivity()) > 0) {// 发送未读消息个数
					UnreadCounts.setLetterCount(getActivity(), UnreadCounts.getLetterCount(getActivity()) - 1);
					Intent intent = new Intent("com.dalvotix.client.unread");
					getActivity().sendBroadcast(intent);
				}
				adapter.notifyDataSetChanged();
			}
			break;

		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		pageVisible = isVisibleToUser;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.resetFooter();
		listView.getXListViewFooter().setState(2);
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	/** 打开站内信详情，回复结果回到 onActivityResult 的请求码 0 */
	static class ItemClickListener implements AdapterView.OnItemClickListener {
		private final MessageInStationFragment fragment;

		ItemClickListener(MessageInStationFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int index = position - fragment.listView.getHeaderViewsCount();
			Intent intent = new Intent(fragment.getActivity(), MessageDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("msg", fragment.adapter.getData().get(index));
			bundle.putInt("position", index);
			intent.putExtras(bundle);
			fragment.startActivityForResult(intent, 0);
		}
	}

	/** 长按确认后删除该条站内信 */
	static class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final MessageInStationFragment fragment;

		ItemLongClickListener(MessageInStationFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			fragment.deletePosition = position;
			final LogoutDialog confirmDialog = new LogoutDialog(fragment.getActivity());
			confirmDialog.setTitle("是否删除该条信息？");
			confirmDialog.setCancelText("取消");
			confirmDialog.setExitText("确定");
			confirmDialog.setCancelListener(new LogoutDialog.CancelListener() {
				@Override
				public void leftClick() {
					confirmDialog.dismiss();
				}
			});
			confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
				@Override
				public void rightClick() {
					fragment.backgroundHandler.obtainMessage(65540, fragment.adapter.getData().get(fragment.deletePosition - 1)).sendToTarget();
				}
			});
			confirmDialog.show();
			return true;
		}
	}

	/** 确认后在后台删除列表中符合条件的站内信，再从列表移除 */
	abstract static class ClearClickListener implements View.OnClickListener {
		final MessageInStationFragment fragment;
		private final String title;

		ClearClickListener(MessageInStationFragment fragment, String title) {
			this.fragment = fragment;
			this.title = title;
		}

		/** read 为 "0" 表示已读 */
		abstract boolean matches(MessageInfo item);

		@Override
		public void onClick(View v) {
			final LogoutDialog confirmDialog = new LogoutDialog(fragment.getActivity());
			confirmDialog.setTitle(title);
			confirmDialog.setCancelText("取消");
			confirmDialog.setExitText("确定");
			confirmDialog.setCancelListener(new LogoutDialog.CancelListener() {
				@Override
				public void leftClick() {
					confirmDialog.dismiss();
				}
			});
			confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
				@Override
				public void rightClick() {
					confirmDialog.dismiss();
					final ArrayList<MessageInfo> items = new ArrayList<MessageInfo>();
					for (Object o : fragment.adapter.getData()) {
						if (matches((MessageInfo) o)) {
							items.add((MessageInfo) o);
						}
					}
					fragment.backgroundHandler.post(new Runnable() {
						@Override
						public void run() {
							final ArrayList<MessageInfo> deleted = new ArrayList<MessageInfo>();
							for (MessageInfo item : items) {
								try {
									if (fragment.messageManager.deleteLetter(item.getId())) {
										deleted.add(item);
									}
								} catch (ApiException | TaggedException | JSONException e) {
									e.printStackTrace();
								} catch (ServiceException | AppException e) {
									e.printStackTrace();
								}
							}
							fragment.uiHandler.post(new Runnable() {
								@Override
								public void run() {
									Iterator<?> it = fragment.adapter.getData().iterator();
									while (it.hasNext()) {
										if (deleted.contains(it.next())) {
											it.remove();
										}
									}
									fragment.adapter.notifyDataSetChanged();
									if (deleted.size() < items.size()) {
										ToastUtils.getKGToast(fragment.getActivity(), "操作不成功，请重试", 3000).show();
									} else if (deleted.size() > 0) {
										ToastUtils.getKGToast(fragment.getActivity(), "删除成功!", 3000).show();
									}
									if (fragment.adapter.getData().size() == 0) {
										fragment.stateFlipper.setVisibility(View.VISIBLE);
										fragment.stateFlipper.setDisplayedChild(3);
									}
								}
							});
						}
					});
				}
			});
			confirmDialog.show();
		}
	}

	/** 清空全部站内信 */
	static class ClearAllClickListener extends ClearClickListener {
		ClearAllClickListener(MessageInStationFragment fragment) {
			super(fragment, "是否清空全部信息？");
		}

		@Override
		boolean matches(MessageInfo item) {
			return true;
		}
	}

	/** 清空已读站内信 */
	static class ClearReadClickListener extends ClearClickListener {
		ClearReadClickListener(MessageInStationFragment fragment) {
			super(fragment, "是否清空已读信息？");
		}

		@Override
		boolean matches(MessageInfo item) {
			return "0".equals(item.getRead());
		}
	}

	/** 清空未读站内信 */
	static class ClearUnreadClickListener extends ClearClickListener {
		ClearUnreadClickListener(MessageInStationFragment fragment) {
			super(fragment, "是否清空未读信息？");
		}

		@Override
		boolean matches(MessageInfo item) {
			return !"0".equals(item.getRead());
		}
	}
}
