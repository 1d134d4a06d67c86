/*
 * Shows the signed-in user's DJ song lists as a paged list, lets the user create a list through a
 * dialog, and opens detail and delete screens whose results are merged back in. Network calls to
 * DjSongListRequester run in handleBackgroundMessage on the worker handler. Each outcome is posted
 * as a what code to uiHandler, where handleUiMessage updates the adapter, the list header and
 * footer, and a ViewFlipper that covers the list with an empty or error view. pageIndex is shared
 * by both sides: a latest request and the delete reload reset it to 1, and each non-empty page
 * advances it. The screen closes at once if no stored sign data with a user is found.
 */
package com.dalvotix.client.dj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.base.BaseException;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.component.widget.XListViewListener;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.database.DjSongListCache;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.message.DjSongListRequester;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToastUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.CreateDjDialog;
import com.dalvotix.client.widget.XXListView;
import com.umeng.analytics.MobclickAgent;
import analytics.event.stats.core.EventStatistics;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class MySongListActivity extends SingBaseWorkerFragmentActivity
		implements View.OnClickListener, XListViewListener {

	private RadioButton createButton;

	private RadioButton editButton;

	private ViewFlipper viewFlipper;
	private LinearLayout firstEntryLayout;
	private LinearLayout secondEntryLayout;
	private RelativeLayout thirdEntryLayout;

	/**
	 * Holds every list shown so far. The songLists field only keeps the most recent page received.
	 */
	DJSongListAdapter adapter;
	private int pageSize = 20;
	/**
	 * One-based number of the next page to request. It is read on the worker thread and reset on
	 * the UI thread.
	 */
	private int pageIndex = 1;

	XXListView listView;

	private DjSongListRequester requester;
	/**
	 * Replaced by each delivered page rather than appended to, so the empty checks in
	 * handleUiMessage look at the last page only.
	 */
	private ArrayList songLists;
	/**
	 * The current create dialog, kept so the unlogged-error text can be written into it.
	 */
	CreateDjDialog popupMenu;
	/**
	 * Holds the name of the last list whose creation the server did not accept.
	 */
	String pendingKey;

	protected LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_songlist);
		initTitleBar(); // the title views initViews uses; the older base's initData is not in the tree
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Only drops the reference; the dialog itself is not dismissed here.
		if (loadingDialog != null) {
			loadingDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Accepts one or more word characters or CJK ideographs in the range U+4E00 to U+9FA5. An
	 * empty string fails because of the +, and "a b" fails on the space, while a null text throws
	 * NullPointerException from matches.
	 */
	private boolean isValidName(String text) {
		String regEx = "[\\w\\u4E00-\\u9FA5]+";
		return text.matches(regEx);
	}

	protected void initViews() {
		// The requester and loading dialog must exist before any worker message can arrive.
		requester = new DjSongListRequester(this);
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		titleView.setText("我的歌单");
		helpButton.setImageResource(R.drawable.actionbar_new_refresh_icon);
		helpButton.setVisibility(View.VISIBLE);

		createButton = (RadioButton) findViewById(R.id.button_create_songlist);
		editButton = (RadioButton) findViewById(R.id.button_edit_songlist);
		createButton.setOnClickListener(this);
		editButton.setOnClickListener(this);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		viewFlipper.setVisibility(View.GONE);
		TextView textView = (TextView) findViewById(R.id.tv_no_songlist);
		textView.setText("赶紧创建喜欢的歌单吧");
		firstEntryLayout = (LinearLayout) findViewById(R.id.firstEntryLayout);
		firstEntryLayout.setOnClickListener(new OnFirstEntryClickListener(this));
		secondEntryLayout = (LinearLayout) findViewById(R.id.secondEntryLayout);
		secondEntryLayout
				.setOnClickListener(new OnSecondEntryClickListener(this));
		thirdEntryLayout = (RelativeLayout) findViewById(R.id.thirdEntryLayout);
		thirdEntryLayout.setOnClickListener(new OnThirdEntryClickListener(this));

		listView = (XXListView) findViewById(R.id.list_view);
		listView.setPullRefreshEnable(false);
		// The adapter starts with no data; the first page arrives through
		// WHAT_UI_SONGLIST_LATEST_FINISHED.
		adapter = new DJSongListAdapter(this, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnSongListItemClickListener(this));
		listView.getXListViewHeader().setHintNormal(
				getString(R.string.refresh_header_hint_normal));
		listView.getXListViewHeader().setHintReady(
				getString(R.string.refresh_header_hint_ready));
		listView.getXListViewHeader().setHintLoading(
				getString(R.string.refresh_header_hint_loading));
		listView.setPullRefreshEnable(false);

		listView.getXListViewFooter().setHintEmpty(
				getString(R.string.xlist_footer_hint_first));
		listView.getXListViewFooter().setHintNormal(
				getString(R.string.xlist_footer_hint_normal));
		listView.getXListViewFooter().setHintReady(
				getString(R.string.xlist_footer_hint_ready));

		listView.setXListViewListener(this);

		listView.setFooterAutoLoad(true);
		listView.setFooterEmpty(true); // 设置加载更多的按钮为不可见
		listView.setPullLoadEnable(false); // 设置加载更多不可用
		listView.setRefreshTime("");

		// After these paired calls the footer ends up visible with load-more enabled.
		listView.setFooterEmpty(false); // 设置加载更多的按钮为可见
		listView.setPullLoadEnable(true); // 设置加载更多可用
		lastVisitDate = getLastVisitDate();
		// The refresh label is built from the format string and the distance between the last
		// visit date and now.
		listView.setRefreshTime(String.format(
				getString(R.string.last_updated_time_format),
				DateUtil.twoDateDistance(this, lastVisitDate, new Date())));

		listView.getXListViewFooter().setState(2);

		// The same stored file supplies the owner's name and photo when a list is created, so
		// without a user the screen cannot work and finishes.
		UserSign localUserData = ToolUtils.loadObjectFromFile(this, "signsx.data");
		if (localUserData == null || localUserData.getUser() == null) {
			ToastUtil.show(getApplicationContext(), "信息获取失败");
			finish();
		} else {

			findViewById(R.id.rb_tab_local).setVisibility(View.GONE);
			// With no network, the empty list shows flipper child 2 instead of starting a request.
			if (NetWorkUtil.isNetworkAvailable(this)) {
				workerHandler.sendEmptyMessage(WORKER_REQUEST_LATEST);
			} else {
				uiHandler.sendEmptyMessage(WHAT_UI_NOT_NETWORK);
			}
		}
	}

	private void showCreateDialog() {
		popupMenu = new CreateDjDialog(this);
		// The dialog is given the activity's UI handler, so anything it posts is dispatched
		// through handleUiMessage.
		popupMenu.setHandler(uiHandler);
		popupMenu.setListener(new OnPopupItemClickListener(this));
		popupMenu.setOnDismissListener(new OnPopupDismissListener(this));
		popupMenu.show();
	}

	/**
	 * Hides any empty-state view and re-arms the footer, then calls startLoadMore on the list.
	 */
	final void stopLoading() {
		if (listView != null && viewFlipper != null) {
			viewFlipper.setVisibility(View.GONE);
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(false);
			listView.resetFooter();
			listView.startLoadMore();
		}
	}

	final void showLoadingDialog() {
		// Null-checked because onDestroy clears the field.
		if (loadingDialog != null) {
			loadingDialog.show("正在创建歌单,请稍等...");
		}
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * UI message codes handled by handleUiMessage. They are kept distinct from the worker codes
	 * below so the two switches never overlap.
	 */
	private static final int WHAT_UI_SONGLIST_LATEST_FINISHED = 131073;
	private static final int WHAT_UI_SONGLIST_MORE_FINISHED = 131074;
	private static final int WHAT_UI_CREATE_SONGLIST_FINISHED = 131075;
	private static final int WHAT_UI_UNLOG_ERROR = 131076;

	private static final int WHAT_UI_NOT_NETWORK = 196610;
	private static final int WHAT_UI_NO_RESULT = 196611;
	private static final int WHAT_UI_NO_MORE_RESULT = 196612;
	private static final int WHAT_UI_ERROR = 196609;
	private static final int WHAT_UI_LOAD_MORE_FAILED = 196613;
	private static final int WHAT_UI_LATEST_FAILED = 196614;

	private static final int WHAT_UI_CREATE_SONGLIST_FAILED = 196615;

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		// msg.obj is cast to CharSequence; a null or empty text leaves the dialog unchanged.
		case WHAT_UI_UNLOG_ERROR:
			CharSequence text = (CharSequence) msg.obj;
			if (popupMenu != null && text != null && text.length() != 0) {
				popupMenu.setText(text);
			}
			break;
		case WHAT_UI_LATEST_FAILED:
			showToast(getString(R.string.lbl_no_net));
			break;
		case WHAT_UI_LOAD_MORE_FAILED:
			showToast(getString(R.string.lbl_no_net));
			break;
		case WHAT_UI_NO_RESULT:
			listView.stopRefresh();
			listView.stopLoadMore();
			dismissLoadingDialog();
			// The flipper covers the list only when nothing has been shown yet; otherwise a toast
			// keeps the existing rows visible. Child 1 is used for no result, 0 for errors, 2 for
			// no network and 3 for an empty successful reply.
			if (songLists == null || songLists.size() == 0) {
				viewFlipper.setVisibility(View.VISIBLE);
				viewFlipper.setDisplayedChild(1);
			} else {
				showToast(getString(R.string.xlist_footer_no_more_data));
			}
			break;
		case WHAT_UI_ERROR:
			listView.stopRefresh();
			listView.stopLoadMore();
			dismissLoadingDialog();
			if (songLists == null || songLists.size() == 0) {
				viewFlipper.setVisibility(View.VISIBLE);
				viewFlipper.setDisplayedChild(0);
			} else {
				Logger.debug("info", "站内信列表提示了网络错误");
				showToast(getString(R.string.lbl_no_net));
			}
			break;
		case WHAT_UI_NOT_NETWORK:
			listView.stopRefresh();
			listView.stopLoadMore();
			dismissLoadingDialog();
			if (songLists == null || songLists.size() == 0) {
				viewFlipper.setVisibility(View.VISIBLE);
				viewFlipper.setDisplayedChild(2);
			} else {
				Logger.debug("info", "站内信列表提示了网络错误");
				showToast(getString(R.string.lbl_no_net));
			}
			break;
		case WHAT_UI_SONGLIST_LATEST_FINISHED:
			// The adapter is cleared first so a pull-to-refresh replaces the rows instead of
			// appending to them.
			adapter.clear();
			songLists = (ArrayList) msg.obj;
			adapter.setSongLists(this.songLists);
			adapter.notifyDataSetChanged();
			listView.stopRefresh();
			listView.setPullRefreshEnable(true);
			listView.stopLoadMore();
			listView.getXListViewFooter().setState(0);
			listView.updateFooter();
			// 不足一页时关闭加载更多
			if ((this.songLists.size() >= 0)
					&& (this.songLists.size() < pageSize)) {
				listView.setPullLoadEnable(false);
			}
			break;
		case WHAT_UI_SONGLIST_MORE_FINISHED:
			songLists = (ArrayList) msg.obj;
			if (songLists != null) {
				// The new page is appended to the adapter. If it is shorter than pageSize it is
				// treated as the last page and load-more is switched off.
				adapter.addSongLists(songLists);
				if ((this.songLists.size() >= 0)
						&& (this.songLists.size() < pageSize)) {
					listView.setPullLoadEnable(false);
					if (this.songLists.size() == 0) {
						listView.setPullLoadEnable(false);
						// The empty view appears only when the adapter holds no rows at all, not
						// just an empty final page.
						if (adapter.getCount() == 0) {
							viewFlipper.setVisibility(View.VISIBLE);
							viewFlipper.setDisplayedChild(3);

						}
					}
				}
			} else {
				adapter.setSongLists(new ArrayList());
				adapter.addSongLists(songLists);
				if (this.songLists.size() == 0) {
					listView.setPullLoadEnable(false);
					if (adapter.getCount() == 0) {
						viewFlipper.setVisibility(View.VISIBLE);
						viewFlipper.setDisplayedChild(3);

					}
				}
			}
			Logger.debug("info", "加载完毕");
			listView.stopLoadMore();
			listView.setPullRefreshEnable(true);
			break;
		case WHAT_UI_NO_MORE_RESULT:
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.updateFooter();
			listView.setPullLoadEnable(false);
			// A successful reply with no lists shows the empty child only if nothing is on screen
			// yet.
			if (songLists == null || songLists.size() == 0) {
				viewFlipper.setVisibility(View.VISIBLE);
				viewFlipper.setDisplayedChild(3);
			}
			break;
		case WHAT_UI_CREATE_SONGLIST_FINISHED:
			switch (msg.arg1) {
			case CREATE_SONGLIST_SUCCESS:
				DJSongList djSongList = (DJSongList) msg.obj;
				// The new list is put at position 0 and the detail screen gets index 0, so the
				// result for request 100 writes any edits back to that same row.
				adapter.getSongLists().add(0, djSongList);
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(this, DjListDetailActivity2.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("djsonglist_bundle_data",
						djSongList);
				intent.putExtras(bundle);
				intent.putExtra("index", 0);
				intent.putExtra("isSelf", true);
				// Request code 100 is matched in onActivityResult, where the edited list replaces
				// the row at the returned index.
				startActivityForResult(intent, 100);
				ToastUtils.getKGToast(this, "创建歌单成功", 3000).show();
				break;
			case CREATE_SONGLIST_FAILED:
				ToastUtils.getKGToast(this, "创建歌单失败", 3000).show();
				break;
			default:
				break;
			}
			// The empty-state view is hidden whether creation succeeded or failed.
			if (viewFlipper.getVisibility() == View.VISIBLE) {
				viewFlipper.setVisibility(View.GONE);
			}
			dismissLoadingDialog();
			break;
		case WHAT_UI_CREATE_SONGLIST_FAILED:
			dismissLoadingDialog();
			ToastUtils.getKGToast(this, "创建歌单失败", 3000).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if (data != null) {
				DJSongList djSongList = (DJSongList) data
						.getSerializableExtra("DJSongList");
				// The default of -1 is rejected by the bounds check below. The upper bound guards
				// against an index that no longer fits the adapter's list.
				int index = data.getIntExtra("index", -1);
				if (djSongList != null && index >= 0
						&& index < adapter.getSongLists().size()) {
					adapter.getSongLists().set(index, djSongList);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case 99:
			// A missing result or extra counts as true, so it triggers a reload. The reload
			// clears the adapter and resets pageIndex to 1, so the next load-more fetches the
			// first page again.
			if (data == null || data.getBooleanExtra("isHasDeleteSomething", true)) {
				// RELOAD
				adapter.clear();
				pageIndex = 1;
				if (songLists != null) {
					songLists.clear();
				}
				// Load-more is re-enabled before startLoadMore because a short page may have
				// disabled it earlier.
				listView.setPullLoadEnable(true);
				listView.setPullRefreshEnable(false);
				listView.resetFooter();
				listView.startLoadMore();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_create_songlist:
			showCreateDialog();
			// The analytics event is sent on every click. The EventStatistics count is only
			// recorded when Logger reports debug mode.
			MobclickAgent.onEvent(this, "newSonglist");
			if (Logger.isDebug()) {
				EventStatistics
						.getInstance()
						.onEvent("点击次数-新建歌单",
								1);
			}
			break;
		case R.id.button_edit_songlist:
			// Editing is refused while the adapter is empty, so the delete screen always gets at
			// least one list.
			if (adapter.getCount() == 0) {
				ToastUtils.getKGToast(this, "暂没有歌单可编辑", 3000)
						.show();
				return;
			}
			Intent intent = new Intent(this, DeleteDJSongListActivity.class);
			// The delete screen receives the adapter's full list and the current page number. Its
			// result returns under request code 99.
			intent.putExtra("djsonglist_bundle_data", adapter.getSongLists());
			intent.putExtra("pageIndex", pageIndex);
			startActivityForResult(intent, 99);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// The network check runs on the UI thread. Only when it passes is the request handed to
		// the worker.
		if ((!NetWorkUtil.isNetworkAvailable(this))) {
			uiHandler.sendEmptyMessage(WHAT_UI_NOT_NETWORK);
		} else {
			workerHandler.sendEmptyMessage(WORKER_REQUEST_MORE);
		}
	}

	@Override
	public void onRefresh() {
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			uiHandler.sendEmptyMessage(WHAT_UI_NOT_NETWORK);
		} else {
			Logger.debug("info", "下拉刷新");
			// A refresh goes through the latest request, which resets pageIndex to 1.
			workerHandler.sendEmptyMessage(WORKER_REQUEST_LATEST);
		}
	}

	public void onLoadFinish() {

	}

	/**
	 * Values carried in arg1 of WHAT_UI_CREATE_SONGLIST_FINISHED to tell success from failure.
	 */
	private static final int CREATE_SONGLIST_FAILED = 2;
	private static final int CREATE_SONGLIST_SUCCESS = 1;
	/**
	 * Worker message codes handled by handleBackgroundMessage on the worker handler's thread.
	 */
	private static final int WORKER_CREATE_SONGLIST = 65540;
	private static final int WORKER_REQUEST_MORE = 65538;
	private static final int WORKER_REQUEST_LATEST = 65539;

	@Override
	protected void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case WORKER_CREATE_SONGLIST:
			// msg.obj must be the list name as a String. The server-assigned id from
			// result.getData() becomes the new list's id.
			String text = (String) msg.obj;
			try {
				ApiResult result = requester.createSongList(text);
				Message message = this.uiHandler.obtainMessage();
				if (result != null && result.isSuccess()) {
					DJSongList djSongList = new DJSongList();
					djSongList.setId(result.getData());
					djSongList.setName(text);
					djSongList.setSongCount(0);
					djSongList
							.setPhotoUrl("http://static.musicapp.example/public/images/app/SCCover@2x.png");
					djSongList.setListenersCount(0L);
					User djOwnerInfo = new User();
					// The owner is built from UserApi's user id plus the name and photo in the
					// stored sign data that initViews checked.
					UserSign manager = ToolUtils.loadObjectFromFile(this, "signsx.data");
					djOwnerInfo.setId(UserApi.getUserId());
					djOwnerInfo.setName(manager.getUser().getName());
					djOwnerInfo.setPhoto(manager
							.getUser().getPhoto());
					djSongList.setCreator(djOwnerInfo);
					message.obj = djSongList;
					message.arg1 = CREATE_SONGLIST_SUCCESS;
					message.what = WHAT_UI_CREATE_SONGLIST_FINISHED;
					// The new list is saved to the cache before the UI message is sent, so the
					// cache already holds it when the detail screen opens.
					DjSongListCache.saveSongList(this, djSongList);
				} else {
					pendingKey = text;
					message.arg1 = CREATE_SONGLIST_FAILED;
					message.what = WHAT_UI_CREATE_SONGLIST_FINISHED;
				}
				this.uiHandler.sendMessage(message);
			} catch (BaseException e) {
				// A BaseException here posts the load-more failure code, which shows the
				// no-network toast.
				this.uiHandler.sendEmptyMessage(WHAT_UI_LOAD_MORE_FAILED);
				e.printStackTrace();
			} catch (JSONException e) {
				this.uiHandler.sendEmptyMessage(WHAT_UI_CREATE_SONGLIST_FAILED);
				e.printStackTrace();
			} catch (ApiException e) {
				this.uiHandler.sendEmptyMessage(WHAT_UI_CREATE_SONGLIST_FAILED);
				e.printStackTrace();
			}
			break;
		case WORKER_REQUEST_MORE:
			try {
				ArrayList songList = new ArrayList();
				// requestSongLists fills songList in place and returns the ApiResult. The list's
				// size, not the result, decides whether a page was received.
				ApiResult result = requester.requestSongLists(pageIndex,
						pageSize, songList);
				if (result != null) {
					if (songList.size() > 0) {
						Message message = this.uiHandler.obtainMessage();
						message.what = WHAT_UI_SONGLIST_MORE_FINISHED;
						message.obj = songList;
						// pageIndex advances only for a non-empty page. For example, if page 3
						// comes back empty, pageIndex stays 3 and the next load-more asks for page
						// 3 again.
						pageIndex++;
						this.uiHandler.sendMessage(message);
					} else {
						// An empty list from a successful call means the pages have run out. An
						// empty list from a failed call is reported as no result.
						if (result.isSuccess()) {
							this.uiHandler.sendEmptyMessage(WHAT_UI_NO_MORE_RESULT);
						} else {
							this.uiHandler.sendEmptyMessage(WHAT_UI_NO_RESULT);
						}

					}
				} else {
					this.uiHandler.sendEmptyMessage(WHAT_UI_NO_RESULT);
				}

			} catch (ApiException e) {
				e.printStackTrace();
				this.uiHandler.sendEmptyMessage(WHAT_UI_NO_RESULT);
			} catch (BaseException e) {
				// BaseException is reported as a general error, which shows flipper child 0 when
				// the list is empty. API and JSON errors are reported as no result.
				this.uiHandler.sendEmptyMessage(WHAT_UI_ERROR);
				e.printStackTrace();
			} catch (JSONException e) {
				this.uiHandler.sendEmptyMessage(WHAT_UI_NO_RESULT);
				e.printStackTrace();
			}
			break;

		// Only a non-empty page is written to DjSongListCache, so an empty or failed response leaves
		// the stored lists untouched.
		case WORKER_REQUEST_LATEST:
			try {
				// Every latest request starts again from page 1. After a non-empty page 1 is
				// delivered, pageIndex becomes 2 for the next load-more.
				pageIndex = 1;
				ArrayList songList = new ArrayList();
				ApiResult result = requester
						.requestSongLists(pageIndex, pageSize, songList);
				if (result != null) {
					if (songList.size() > 0) {
						DjSongListCache.saveSongLists(this, songList);
						Message message = this.uiHandler.obtainMessage();
						message.obj = songList;
						message.what = WHAT_UI_SONGLIST_LATEST_FINISHED;
						this.uiHandler.sendMessage(message);
						pageIndex++;
					} else {
						if (result.isSuccess()) {
							this.uiHandler.sendEmptyMessage(WHAT_UI_NO_MORE_RESULT);
						} else {
							this.uiHandler.sendEmptyMessage(WHAT_UI_NO_RESULT);
						}
					}
				} else {
					this.uiHandler.sendEmptyMessage(WHAT_UI_NO_RESULT);
				}
			} catch (ApiException e) {
				e.printStackTrace();
				this.uiHandler.sendEmptyMessage(WHAT_UI_NO_RESULT);
			} catch (BaseException e) {
				this.uiHandler.sendEmptyMessage(WHAT_UI_ERROR);
				e.printStackTrace();
			} catch (JSONException e) {
				this.uiHandler.sendEmptyMessage(WHAT_UI_NO_RESULT);
				e.printStackTrace();
			}
			break;
		}
	}
}
