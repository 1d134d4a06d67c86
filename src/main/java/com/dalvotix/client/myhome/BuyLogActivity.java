/*
 * Shows the signed-in user's purchased songs as a paged list that is fetched on a background
 * handler and drawn on the UI handler. Pull-down refresh, pull-up load, the first load and a tap
 * on an error page all post MSG_GET_NEXT_PAGE_DATA with the page number in arg1. The background
 * handler calls the buy-log request and answers the UI handler with either parsed songs, a server
 * failure code and message, or an error code. handleUiMessage owns the page counter and songList:
 * it replaces the list for page 1 and appends for later pages.
 */
package com.dalvotix.client.myhome;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.widget.XListView;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.XXListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

/**
 * 已经购买的歌曲
 */
@Deprecated
public class BuyLogActivity extends SingBaseWorkerFragmentActivity implements
		XListView.IXListViewListener {
	/** 服务器异常 */
	public static final int MSG_SERVER_ERROR = 196609;
	/** 无网络 */
	public static final int MSG_NO_NET = 196610;
	/** 网络超时或异常 */
	public static final int MSG_NET_ERROR = 196611;
	public static final int MSG_GET_DATA = 65537;
	/**
	 * The background handler acts on MSG_GET_NEXT_PAGE_DATA, and its reply
	 * MSG_UI_REFRESH_NEXT_DATA carries the same page number back in arg1.
	 */
	public static final int MSG_GET_NEXT_PAGE_DATA = 65538;
	public static final int MSG_UI_REFRESH_DATA = 131073;
	public static final int MSG_UI_REFRESH_NEXT_DATA = 131074;
	/** 服务器返回失败,附带错误信息 */
	public static final int MSG_GET_DATA_FAIL = 196612;

	private ViewFlipper flipper;
	private TextView emptyText;
	private View noDataView;
	private XXListView listView;

	private SongListAdapter adapter;
	/**
	 * Next page to request on pull-up load; it is reset to 1 when page 1 arrives and grows by one
	 * only after a full page, so after a first full page of 20 it becomes 2.
	 */
	public int page = 1;
	public int pagesize = 20;
	/**
	 * Rows shown by the adapter; page 1 replaces its contents and later pages are appended.
	 */
	private ArrayList<Song> songList = new ArrayList<Song>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_recharge_song_record);
		// These three calls must run in this order, since initData uses the listView that
		// initListView looks up.
		bindViews();
		initListView();
		initData();
		placeholder();
	}

	private void bindViews() {
		flipper = (ViewFlipper) this.findViewById(R.id.data_error);
		noDataView = (View) this.findViewById(R.id.no_data_view);
		emptyText = (TextView) this.findViewById(R.id.tv_data_is_zero);

		// Flipper children 0 to 2 are the server-error, error and no-network pages chosen by the
		// show methods below, so tapping any of them retries from page 1; child 3, the empty page,
		// ignores taps.
		flipper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 子视图0~2为错误页面,点击后重新请求
				int status = flipper.getDisplayedChild();
				switch (status) {
				case 0:
				case 1:
				case 2:
					loadFirstPage();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Re-enables pull-up loading, posts a page-1 request and shows the list at once; without a
	 * network it only shows a toast and leaves the current view as it is.
	 */
	private void loadFirstPage() {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			listView.setPullLoadEnable(true);	// 打开加载更多
			listView.showLoadMore();
			listView.manualLoadMore();
			Message msg = mBackgroundHandler.obtainMessage();
			msg.what = MSG_GET_NEXT_PAGE_DATA;
			msg.arg1 = 1;
			mBackgroundHandler.sendMessage(msg);
			showListView();
		} else {
			ToolUtils
					.showToast(this, this.getResources().getString(R.string.http_net_unavailable));
		}
	}

	private void showListView() {
		noDataView.setVisibility(View.GONE);
		flipper.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Each show method hides the list and shows the flipper on one child; they differ only in the
	 * child index, which the click listener above relies on.
	 */
	private void showErrorView() {
		noDataView.setVisibility(View.VISIBLE);
		flipper.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);

		flipper.setDisplayedChild(1);
	}

	private void showNoNetView() {
		noDataView.setVisibility(View.VISIBLE);
		flipper.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		flipper.setDisplayedChild(2);
	}

	private void showServerErrorView() {
		noDataView.setVisibility(View.VISIBLE);
		flipper.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		flipper.setDisplayedChild(0);
	}

	private void showEmptyView() {
		noDataView.setVisibility(View.VISIBLE);
		flipper.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		flipper.setDisplayedChild(3);
		emptyText.setText("您还没购买任何歌曲喔~");
	}

	private void initListView() {
		this.initViews();
		backButton.setVisibility(View.VISIBLE);
		listView = (XXListView) this.findViewById(R.id.listview);
		titleView.setText("已购买歌曲");
	}

	private void initData() {
		page = 1;
		pagesize = 20;
		adapter = new SongListAdapter(songList, this,
				mUiHandler);
		listView.setAdapter(adapter);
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
		listView.setXListViewListener(this);
		listView.setFooterAutoLoad(true);// 滚动到底部就自动加载
		listView.setFooterEmpty(true);// 开始footer为隐藏状态,上拉滚动时显示
		listView.setPullLoadEnable(false);
		listView.setRefreshTime("");
		listView.setFooterEmpty(false);// 重置footer状态
		listView.setPullLoadEnable(true);

		// The header text shows the time between lastVisitDate and now, and onRefreshReady
		// recomputes it the same way.
		lastVisitDate = getLastVisitDate();
		listView.setRefreshTime(String.format(
				getString(R.string.xlistview_header_last_time),
				DateUtil.twoDateDistance(BuyLogActivity.this,
						lastVisitDate, new Date())));

		listView.showLoadMore();
		listView.manualLoadMore();
	}

	/**
	 * 后台线程请求已购买歌曲列表
	 */
	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case MSG_GET_NEXT_PAGE_DATA:
			try {
				// arg1 is chosen by the sender, 1 for refresh and retry or the current page for
				// load more, and the reply keeps it so the UI side knows whether to replace or
				// append.
				JsonResponse response = new UserApi().getBuyLog(UserApi.getLoginSign(this),msg.arg1,pagesize);
				if (response.isSuccess()) {
					String json = response.getData();
					KGLog.d("hzd", "getBuyLog:   "+json);
					MyHomeService service = new MyHomeService();
					// This local list shadows the songList field, so the field is not touched on
					// the background thread; the parsed rows travel in m.obj.
					ArrayList<Song> songList = service.parseSongList(json);
					Message m = mUiHandler.obtainMessage();
					m.what = MSG_UI_REFRESH_NEXT_DATA;
					m.obj = songList;
					m.arg1 = msg.arg1;
					mUiHandler.sendMessage(m);
				} else {
					// A non-success reply carries the server's code in arg2 and its message in
					// obj, which the UI shows as a toast.
					Message m = mUiHandler.obtainMessage();
					m.arg1 = msg.arg1;
					m.arg2 = response.getCode();
					m.obj = response.getMessage();
					m.what = MSG_GET_DATA_FAIL;
					mUiHandler.sendMessage(m);
				}

			} catch (TaggedException e) {
				e.printStackTrace();
				mUiHandler.sendEmptyMessage(MSG_SERVER_ERROR);
			} catch (AppException e) {
				e.printStackTrace();
				mUiHandler.sendEmptyMessage(MSG_NET_ERROR);
			} catch (JSONException e) {
				// 数据解析错误,按服务器异常处理
				e.printStackTrace();
				mUiHandler.sendEmptyMessage(MSG_SERVER_ERROR);
			}
			break;
		default:
			break;
		}
		return;
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_UI_REFRESH_NEXT_DATA:
			ArrayList<Song> songListTemp = (ArrayList<Song>) msg.obj;
			// Page 1 replaces everything: a pull-down refresh after three full pages drops the 60
			// old rows and keeps only the new ones.
			if (msg.arg1 == 1) {
				page = 1;
				songList.removeAll(songList);
				songList.addAll(songListTemp);
				adapter.setSongs(songList);
			} else {
				songList.addAll(songListTemp);
				adapter.setSongs(songList);
			}
			showListView();
			listView.stopRefreshScroll();
			listView.stopLoadMore();
			listView.stopRefresh();

			// A page shorter than pagesize is the last one. With pagesize 20, a reply of 7 songs
			// turns off pull-up load and hides the footer, while a reply of exactly 20 turns it on
			// and advances page so the next load asks for the following page.
			if (songListTemp.size() >= 0 && songListTemp.size() < pagesize) {
				listView.setPullLoadEnable(false);// 禁止上拉加载
				listView.setPullRefreshEnable(true);// 使其下拉可用
				listView.hideLoadMore();// 隐藏上拉加载布局
				if (songListTemp.size() == 0) {
					listView.setPullLoadEnable(false);// 禁止上拉加载
				}
			} else {
				listView.setPullRefreshEnable(false);// 禁止下拉刷新
				listView.setPullLoadEnable(true);// 使其上拉可用
				page++;
			}
			// If the adapter is still empty after a reply, for example when page 1 returns no
			// songs, the empty page with its text replaces the list.
			if (adapter.getCount() == 0) {
				showEmptyView();// 暂无数据
			}
			break;
		// When rows are already shown, a network or server error only shows a toast, so a failed
		// load-more keeps the list. With nothing shown, the error replaces the list with a page
		// that can be tapped to retry.
		case MSG_NET_ERROR:
			stopLoadingViews();
			if (adapter.getCount() > 0) {
				ToolUtils.showToast(this,this.getResources().getString(R.string.http_net_unavailable));
			} else {
				showServerErrorView();
			}
			break;
		// A server-side failure keeps the current view and only shows the server's own message.
		case MSG_GET_DATA_FAIL:
			stopLoadingViews();
			ToolUtils.showToast(this, (String) msg.obj);
			break;
		case MSG_SERVER_ERROR:
			stopLoadingViews();
			if (adapter.getCount() > 0) {
				ToolUtils
						.showToast(this, this.getResources().getString(R.string.http_net_unavailable));
			} else {
				showErrorView();
			}
			break;
		case MSG_NO_NET:
			// 列表为空时显示错误界面,否则只显示吐司
			if (adapter.getCount() > 0) {
				ToolUtils
						.showToast(this, this.getResources().getString(R.string.http_net_unavailable));
			} else {
				showNoNetView();
			}
			break;
		case 263:
			// 播放状态变化,刷新列表
			if(adapter != null){
				adapter.refreshCurrentSong();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-down refresh always asks for page 1; without a network it goes through MSG_NO_NET
		// so the same choice between empty page and toast applies.
		if (NetWorkUtil.isNetworkAvailable(this)) {
			KGLog.d("info", "下拉刷新");
			Message msg = mBackgroundHandler.obtainMessage();
			msg.what = MSG_GET_NEXT_PAGE_DATA;
			msg.arg1 = 1;
			mBackgroundHandler.sendMessage(msg);
		} else {
			mUiHandler.sendEmptyMessage(MSG_NO_NET);
		}
	}

	@Override
	public void onRefreshReady() {
		lastVisitDate = getLastVisitDate();
		listView.setRefreshTime(String.format(
				getString(R.string.xlistview_header_last_time),
				DateUtil.twoDateDistance(BuyLogActivity.this,
						lastVisitDate, new Date())));
	}

	@Override
	public void onLoadMore() {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			// 加载更多时.禁止下拉刷新
			listView.setPullRefreshEnable(false);
			Message msg = mBackgroundHandler.obtainMessage();
			msg.what = MSG_GET_NEXT_PAGE_DATA;
			// Uses page, which handleUiMessage has already advanced past the last full page
			// received.
			msg.arg1 = page;
			mBackgroundHandler.sendMessage(msg);
		} else {
			mUiHandler.sendEmptyMessage(MSG_NO_NET);
		}
	}

	private void placeholder() {
	}

	/**
	 * Stops every loading animation after a failure and re-enables pull-down so the user can
	 * retry.
	 */
	private void stopLoadingViews() {
		listView.stopRefreshScroll();
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setPullRefreshEnable(true);
	}

	@Override
	public void OnPlayStatePrepared() {
		super.OnPlayStatePrepared();
		// Removing any pending 263 before sending merges rapid play-state callbacks into a single
		// list redraw.
		mUiHandler.removeMessages(263);
		mUiHandler.sendEmptyMessage(263);
	}
	@Override
	public void OnPlayOnResume() {
		super.OnPlayOnResume();
		mUiHandler.removeMessages(263);
		mUiHandler.sendEmptyMessage(263);
	}
}
