/*
 * Lists one user's song lists page by page; the user comes from the fragment arguments. onRefresh
 * and onRefreshStateChanged reset pageIndex to 1 and post 65539 to workerHandler, and onLoadMore
 * posts 65538. handleBackgroundMessage then calls SongListApi for pageIndex and pageSize. It
 * answers uiHandler with 131073 (refreshed rows), 131074 (more rows), 196612 (no rows), 196611
 * (failed result, API or JSON error) or 196609 (service error), while a missing network gives
 * 196610 at once. handleUiMessage replaces or appends the adapter rows, turns load-more off after
 * a short page, and shows a ViewFlipper hint when there is nothing to list. Each UI outcome also
 * clears the top loading bar when the host is a VisitorActivity.
 */
package com.dalvotix.client.myhome;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.base.ServiceException;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.widget.XListViewListener;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.myhome.visitor.MySongListAdapter;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.message.SongListApi;
import com.dalvotix.client.model.UserInfo;
import com.dalvotix.client.widget.NoDataView;
import com.dalvotix.client.widget.XXListView;
import midevik.PullToZoomHelper;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

/**
 * 我的歌单fragment
 * 
 */
@TargetApi(8)
public class MySongListFragment extends SingBaseWorkerFragment implements View.OnClickListener, XListViewListener, DynamicRefreshListener {
	XXListView listView;
	MySongListAdapter<DJSongList> adapter;
	/**
	 * This is the number of rows per request, and a page shorter than this ends paging.
	 */
	private int pageSize = 20;
	/**
	 * The next page to request, starting at 1. Refreshes reset it to 1, and the background handler
	 * advances it only after a non-empty page, so a failed or empty load asks for the same page
	 * again.
	 */
	private int pageIndex = 1;
	private SongListApi songListApi;
	/**
	 * Holds the last instance made by newInstance; onDestroy clears it only if it still points at
	 * this fragment.
	 */
	private static MySongListFragment instance;
	private ViewFlipper viewFlipper;
	private LinearLayout createSongListLayout, collectLayout;
	private RelativeLayout recommendLayout;
	private UserInfo user;
	/**
	 * Holds the most recently received page, not every row. The error branches therefore test only
	 * that page when they choose between a toast and the empty hint.
	 */
	private ArrayList<DJSongList> songLists;

	private NoDataView noDataView;
	private LoadingDialog progressDialog;

	// 实现背景缩放功能
	private PullToZoomHelper zoomHelper;
	
	/**
	 * Acts only when the host is a VisitorActivity: true shows its top loading bar and starts a
	 * refresh, false hides the bar, and any other host is left alone.
	 */
	private void updateVisitorState(boolean isLoading){
		if(getActivity() instanceof VisitorActivity){
			VisitorActivity activity = (VisitorActivity) getActivity();
			if(isLoading){
				activity.showTopLoad();
				onRefresh();
			}else{
				activity.dismissTopLoad();
			}
		}
	}

	public static MySongListFragment newInstance() {
		instance = new MySongListFragment();
		return instance;
	}

	/**
	 * 加载参数
	 */
	private void loadUserArgs() {
		// The arguments must hold a UserInfo under "User", because both background loads use its
		// id.
		user = (UserInfo) getArguments().getSerializable("User");
		Log.i("msg", "user");

	}

	private void initViews() {
		// Paging restarts from page 1 each time the views are rebuilt.
		pageIndex = 1;
		pageSize = 20;
		songListApi = new SongListApi(getActivity());
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(getActivity());
		}
		noDataView = (NoDataView) getView().findViewById(R.id.no_data);
		noDataView.setShow(false);

		viewFlipper = (ViewFlipper) getView().findViewById(R.id.hint_view);
		viewFlipper.setVisibility(View.GONE);
		((TextView) getView().findViewById(R.id.nodata_txt)).setText("赶紧创建喜欢的歌单吧");
		createSongListLayout = (LinearLayout) getView().findViewById(R.id.create_songlist);
		createSongListLayout.setOnClickListener(new ClickListener(this));
		collectLayout = (LinearLayout) getView().findViewById(R.id.collect);
		collectLayout.setOnClickListener(new ClickListener(this));
		recommendLayout = (RelativeLayout) getView().findViewById(R.id.songlist_find);
		recommendLayout.setOnClickListener(new ClickListener(this));
		listView = (XXListView) getView().findViewById(R.id.listview);
		// A zero-height header view is added and the list's own pull header is removed, with
		// pull-to-refresh off. Refreshes come from onRefresh or onRefreshStateChanged instead.
		View v = new View(getActivity());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		v.setLayoutParams(layoutParams);
		listView.addHeaderView(v);
		listView.setPullRefreshEnable(false);
		adapter = new MySongListAdapter<DJSongList>(getActivity());
		listView.setAdapter(adapter);
		listView.removeHeaderView(listView.getXListViewHeader());
		listView.setOnItemClickListener(new SongListItemClickListener(this));
		listView.getXListViewHeader().setHintNormal(getString(R.string.default_pull_hint_normal));
		listView.getXListViewHeader().setHintReady(getString(R.string.default_pull_hint_ready));
		listView.getXListViewHeader().setHintLoading(getString(R.string.default_pull_hint_refreshing));
		listView.setPullRefreshEnable(false);
		listView.getXListViewFooter().setHintEmpty(getString(R.string.hint_get_more_empty));
		listView.getXListViewFooter().setHintNormal(getString(R.string.hint_get_more_normal));
		listView.getXListViewFooter().setHintReady(getString(R.string.hint_get_more_ready));
		listView.setXListViewListener(this);
		listView.setFooterAutoLoad(true);
		listView.setRefreshTime("");
		listView.setFooterEmpty(false);
		listView.setPullLoadEnable(true);
		// The label shows the distance from the stored last-update time to now.
		Date refreshTime = getLastUpdateTime();

		listView.setRefreshTime(String.format(getString(R.string.updateTime),
				DateUtil.twoDateDistance(getActivity(), refreshTime, new Date())));
		listView.getXListViewFooter().setState(2);
	}

	private void initZoomView() {
		zoomHelper = new PullToZoomHelper(listView, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// listView must exist before the zoom helper wraps it, so initViews runs first.
		initViews();
		initZoomView();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.songlist_find:
			break;
		case R.id.collect:
			break;
		case R.id.create_songlist:

		default:
			break;
		}
	}


   @Override
   protected void handleUiMessage(Message msg) {
	   super.handleUiMessage(msg);
	   switch (msg.what) {
	   // The error codes share one pattern: stop the list animations and update the time, then
	   // toast if the last page had rows, or else show the flipper page for the case. Page 0 is
	   // for service errors, 1 for data errors, 2 for no network and 3 for empty.
	   case 196609:
		   listView.stopRefresh();
		   listView.stopLoadMore();
		   updateRefreshTime();
		   listView.getXListViewFooter().setState(0);
		   if (songLists != null && songLists.size() != 0) {
			   showToast(getString(2131165400));
		   } else {
			   viewFlipper.setVisibility(View.VISIBLE);
			   viewFlipper.setDisplayedChild(0);
			   noDataView.setShow(true);
		   }
		   updateVisitorState(false);
		   break;
	   case 196611:
		   listView.stopRefresh();
		   listView.stopLoadMore();
		   updateRefreshTime();
		   listView.getXListViewFooter().setState(0);
		   if (songLists != null && songLists.size() != 0) {
			   showToast(getString(2131165447));
		   } else {
			   viewFlipper.setVisibility(View.VISIBLE);
			   viewFlipper.setDisplayedChild(1);
			   noDataView.setShow(true);
		   }
		   updateVisitorState(false);
		   break;
	   case 196610:
		   listView.stopRefresh();
		   listView.stopLoadMore();
		   updateRefreshTime();
		   listView.getXListViewFooter().setState(0);
		   if (songLists != null && songLists.size() != 0) {
			   Logger.debug("info", "站内信列表提示了网络错误");
			   showToast(getString(2131165400));
		   } else {
			   viewFlipper.setVisibility(View.VISIBLE);
			   viewFlipper.setDisplayedChild(2);
			   noDataView.setShow(true);
		   }
		   updateVisitorState(false);
		   break;
	   case 196612:
		   listView.stopRefresh();
		   listView.stopLoadMore();
		   updateRefreshTime();
		   // After a successful but empty page, load-more stays off until resetPullState turns it
		   // on again.
		   listView.setPullLoadEnable(false);
		   // arg1 1 marks an empty refresh, which replaces all rows with none.
		   if (msg.arg1 == 1) {
			   adapter.getItems().clear();
			   adapter.notifyDataSetChanged();
			   songLists = null;
		   }
		   // After a cleared refresh songLists is null, so the empty hint shows. An empty
		   // load-more leaves songLists at the previous page, so the rows already shown stay
		   // without the hint.
		   if (songLists == null || songLists.size() == 0) {
			   viewFlipper.setVisibility(View.VISIBLE);
			   viewFlipper.setDisplayedChild(3);
			   ((TextView) viewFlipper.findViewById(R.id.nodata_txt)).setText("暂无歌单哦");
		   }
		   updateVisitorState(false);
		   break;


	   // Every old row is replaced by the first page.
	   case 131073: // 刷新数据成功
		   adapter.getItems().clear();
		   songLists = (ArrayList<DJSongList>) msg.obj;
		   adapter.addItems(songLists);
		   adapter.notifyDataSetChanged();
		   listView.stopRefresh();
		   listView.setPullRefreshEnable(true);
		   listView.stopLoadMore();
		   listView.getXListViewFooter().setState(0);
		   updateRefreshTime();
		   // For example, 20 rows keep load-more on, and the next request asks for page 2; 7 rows
		   // turn it off.
		   if (songLists.size() >= 0 && songLists.size() < pageSize) {
			   listView.setPullLoadEnable(false);
		   }
		   updateVisitorState(false);
		   break;
	   case 131074: // 加载更多
		   // The background handler posts this code only with a non-empty list. A page shorter
		   // than pageSize, for example 13 of 20, turns load-more off.
		   songLists = (ArrayList<DJSongList>) msg.obj;
		   if (songLists != null) {
			   adapter.addItems(songLists);
			   if (songLists.size() >= 0 && songLists.size() < pageSize) {
				   listView.setPullLoadEnable(false);
				   if (songLists.size() == 0) {
					   listView.setPullLoadEnable(false);
					   if (adapter.getCount() == 0) {
						   noDataView.setShow(true);
						   viewFlipper.setVisibility(View.VISIBLE);
						   viewFlipper.setDisplayedChild(3);
					   }
				   }
			   }
		   } else {
			   adapter.getItems().clear();
			   adapter.addItems(songLists);
			   if (songLists.size() == 0) {
				   listView.setPullLoadEnable(false);
				   if (adapter.getCount() == 0) {
					   noDataView.setShow(true);
					   viewFlipper.setVisibility(View.VISIBLE);
					   viewFlipper.setDisplayedChild(3);
				   }
			   }
		   }
		   Logger.debug("info", "加载完毕");
		   listView.stopLoadMore();
		   // Pull-to-refresh is enabled after any load-more result, and the top loading bar is
		   // cleared.
		   listView.setPullRefreshEnable(true);
		   updateVisitorState(false);
		   break;
	   default:
		   break;
	   }
   }

	private void updateRefreshTime() {
		// Now is stored as the last update first, so the label right after it reads the new time.
		saveLastUpdateTime();
		listView.setRefreshTime(String.format(getString(R.string.updateTime),
				DateUtil.twoDateDistance(getActivity(), getLastUpdateTime(), new Date())));
	}

	/** 重置刷新状态 */
	final void resetPullState() {
		// Returns pulls to their starting state: hints hidden, load-more on, pull-refresh off,
		// header and footer reset. It does nothing before initViews has run.
		if (listView != null && viewFlipper != null) {
			noDataView.setShow(false);
			viewFlipper.setVisibility(View.GONE);
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(false);
			listView.resetFooter();
			listView.resetHeader();
		}
	}

	public void onZoomChanged(boolean open) {
		// Needs initZoomView, that is onActivityCreated, to have run first.
		zoomHelper.setZoomOpen(open);
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		// Each load fills a new tempList given to getSongLists and hands that list to the UI as
		// msg.obj, so the next request never writes into a list the UI holds.
		ArrayList<DJSongList> tempList = null;
		switch (msg.what) {
		// Load more asks for page pageIndex of pageSize rows for the user's id.
		case 65538: // 获取更多歌单
			try {
				tempList = new ArrayList<DJSongList>();
				ApiResult result = songListApi.getSongLists(user.getId(), pageIndex,
						pageSize, tempList);
				if (result != null) {
					// A non-empty page is posted as 131074 and pageIndex moves on, whatever the
					// result's success flag says.
					if (tempList.size() > 0) {
						Message msg1 = uiHandler.obtainMessage();
						msg1.what = 131074;
						msg1.obj = tempList;
						pageIndex++;
						uiHandler.sendMessage(msg1);
						return;
					}
					// An empty page counts as the end when the call succeeded, and as a data error
					// otherwise.
					if (result.isSuccess()) {
						uiHandler.sendEmptyMessage(196612);
					} else {
						uiHandler.sendEmptyMessage(196611);
					}
				} else {
					uiHandler.sendEmptyMessage(196611);
				}
			} catch (ApiException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(196611);

			} catch (ServiceException e) {
				// Service errors show flipper page 0, while API and JSON errors share 196611 with
				// failed results.
				uiHandler.sendEmptyMessage(196609);
				e.printStackTrace();

			} catch (JSONException e) {
				uiHandler.sendEmptyMessage(196611);
				e.printStackTrace();

			}

			break;

		// Refresh sends the same request as load more, but callers reset pageIndex to 1 first.
		// Rows are posted as 131073, and an empty success carries arg1 1 so the UI clears the old
		// rows.
		case 65539:
			try {
				tempList = new ArrayList<DJSongList>();
				ApiResult result = songListApi.getSongLists(user.getId(), pageIndex,
						pageSize, tempList);
				if (result != null) {
					if (tempList.size() > 0) {
						Message msg1 = uiHandler.obtainMessage();
						msg1.obj = tempList;
						msg1.what = 131073;
						uiHandler.sendMessage(msg1);
						pageIndex++;
						return;
					}
					if (result.isSuccess()) {
						uiHandler.sendMessage(uiHandler.obtainMessage(196612, 1, 0));

					} else {
						uiHandler.sendEmptyMessage(196611);
					}
				} else {
					uiHandler.sendEmptyMessage(196611);
				}
			} catch (ApiException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(196611);
			} catch (ServiceException e) {
				uiHandler.sendEmptyMessage(196609);
				e.printStackTrace();

			} catch (JSONException e) {
				uiHandler.sendEmptyMessage(196611);
				e.printStackTrace();

			}
			break;
		default:
			break;
		}
	}

	public void onRefreshStateChanged(boolean open) {
		// The top hint is hidden again on every refresh-state change.
		View temp = (View) getView().findViewById(R.id.top_hint);
		temp.setVisibility(View.GONE);
		// With a VisitorActivity host, open=true shows the bar and refreshes through
		// updateVisitorState, and open=false hides the bar and refreshes here. open=true with any
		// other host starts no refresh.
		updateVisitorState(open);
		if(!open){
			if (NetWorkUtil.isNetworkAvailable(getActivity())) {
				pageIndex = 1;
				workerHandler.sendEmptyMessage(65539);
			} else {
				uiHandler.sendEmptyMessage(196610);
			}
		}

	}

	public void onHeaderHeightChanged(int height) {
		// Needs initZoomView to have run, like onZoomChanged.
		zoomHelper.setHeaderHeight(height);
	}

	@Override
	public void onRefresh() {
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			Logger.debug("info", "下拉刷新");
			pageIndex = 1;
			workerHandler.sendEmptyMessage(65539);
		} else {
			uiHandler.sendEmptyMessage(196610);
		}

	}

	/**
	 * 将列表滚动到 挂件条目下一条
	 * */
	public void scrollToFirstItem() {
		listView.setSelection(1);
	}

	public void onRefreshCancel() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_songlist_fragment,
				null);
		View temp = (View) view.findViewById(R.id.top_hint);
		temp.setVisibility(View.GONE);
		// The arguments are read while the view is created, before any background load can use
		// user.
		loadUserArgs();
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (viewFlipper != null) {
			viewFlipper.stopFlipping();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onLoadMore() {

		// Load more keeps the current pageIndex; without a network it reports the network error at
		// once.
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			workerHandler.sendEmptyMessage(65538);
		} else {
			uiHandler.sendEmptyMessage(196610);
		}
	}

}
