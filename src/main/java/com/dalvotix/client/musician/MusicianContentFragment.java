/*
 * Shows a paged list of songs and their musicians: loads run on the background handler and results
 * are applied on the UI handler. A request goes out as message 17 (musician list) or message 18
 * (ranking, when rankType is not 0). Each request carries page and rankType packed into one int,
 * so both handlers drop results whose page or rank no longer match. Type 2 adds a collapsible rank
 * header with a week/month/total picker and stops at 50 songs; other types use an empty header.
 * Follow changes arrive through update and onEventMainThread, and playback callbacks collapse into
 * one pending adapter refresh, message 263.
 */
package com.dalvotix.client.musician;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.widget.XListView;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.rank.RankPopupItem;
import com.dalvotix.client.rank.RankSelectListener;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.XXListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

public class MusicianContentFragment extends SingBaseWorkerFragment
		implements View.OnClickListener, XListView.IXListViewListener, MusicianCallback, Observer {

	/**
	 * Items requested per page; initList sets 10 for every type.
	 */
	private int pageSize;
	/**
	 * Next page to request, starting at 1. It advances only when a non-empty page is accepted in
	 * handleUiMessage, and together with rankType it identifies stale results.
	 */
	private int page;
	private XXListView listView;
	/**
	 * Type 2 selects the ranking layout with the rank header and MusicianAdapter; every other
	 * value uses MusicianContentAdapter. The value is also passed to the loader and the adapter.
	 */
	private int type;
	private ViewFlipper errorFlipper;
	private MusicianDataLoader dataLoader;
	/**
	 * Whether more pages may exist; finishLoadMore copies it to the footer's pull-load and
	 * auto-load switches.
	 */
	private boolean hasMore;
	/**
	 * Handed to the adapter at construction, and cleared here on rank reload and on login;
	 * copy-on-write lets the click and follow loops read it while it changes.
	 */
	private CopyOnWriteArrayList<Song> songs;
	private MusicianListAdapter adapter;
	/**
	 * Ranking window: 0 total, 1 month, 2 week, matching initRankList's items. It must stay within
	 * 0..3 because it fills the low two bits of the packed request arg; non-ranking types keep 0,
	 * so their loads use message 17.
	 */
	private int rankType;
	private View rankHeaderView;
	/**
	 * Header row attached for the whole life of a type 2 list; it holds rankHeaderView only after
	 * showRankHeader adds it, and otherwise has height 0.
	 */
	private RelativeLayout rankContainer;
	private View rankSelectView;
	private ArrayList<RankPopupItem> rankList;
	private RankSelectListener rankSelectListener;
	private TextView rankNameView;

	/**
	 * Type values used here are 1, 2 and 3; MusicianFragment creates types 1 and 3.
	 */
	public MusicianContentFragment(int type) {
		this.type = type;
	}

	/**
	 * Leaves type at 0, which takes the non-ranking branches everywhere.
	 */
	public MusicianContentFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_musician_content, null);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initViews must run first, because initList and bindEvents use listView, errorFlipper
		// and, for type 2, rankNameView, which it looks up.
		initViews();
		initList();
		bindEvents();
		super.onViewCreated(view, savedInstanceState);
	}

	private void bindEvents() {
		mView.findViewById(R.id.no_data).setOnClickListener(this);
		mView.findViewById(R.id.net_error).setOnClickListener(this);
		mView.findViewById(R.id.no_wifi).setOnClickListener(this);
		listView.setXListViewListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include the header row added in initViews, so the header count is
				// subtracted before indexing songs.
				Song song = songs.get(position - listView.getHeaderViewsCount());
				User user = song.getUser();

				Intent intent = new Intent();
				intent.setClass(getActivity(), VisitorActivity.class);
				intent.putExtra("com.dalvotix.client.userId", user.getId());
				Bundle bundle = new Bundle();
				bundle.putSerializable("com.dalvotix.client.userInfo", user);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * Resets paging, sets the header and footer hints and picks the adapter. Pull-load stays off
	 * until the first response reaches finishLoadMore, and no request is sent here; the first load
	 * comes from onLoad.
	 */
	private void initList() {
		page = 1;
		hasMore = true;
		errorFlipper.setVisibility(View.GONE);
		dataLoader = new MusicianDataLoader();
		disablePull();
		listView.setFooterEmpty(false);
		listView.setRefreshTime("");
		listView.getXListViewHeader().setHintNormal(getString(R.string.xlistview_header_hint_normal));
		listView.getXListViewHeader().setHintReady(getString(R.string.xlistview_header_hint_ready));
		listView.getXListViewHeader().setHintLoading(getString(R.string.xlistview_header_hint_loading));
		listView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
		listView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
		listView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));

		lastUpdateTime = getLastUpdateTime();
		listView.setRefreshTime(String.format(getString(R.string.xlistview_header_last_time),
				DateUtil.twoDateDistance(getActivity(), lastUpdateTime, new Date())));
		listView.getXListViewFooter().setState(2);

		songs = new CopyOnWriteArrayList<Song>();
		if (type == 1) {
			pageSize = 10;
			adapter = new MusicianContentAdapter(songs, getActivity(), mUiHandler);
		} else if (type == 2) {
			// rank page starts with the total list
			rankType = 0;
			pageSize = 10;
			adapter = new MusicianAdapter(songs, getActivity(), mUiHandler);
			initRankList();
		} else {
			pageSize = 10;
			adapter = new MusicianContentAdapter(songs, getActivity(), mUiHandler);
		}
		adapter.setType(type);
		listView.setAdapter(adapter);
	}

	/**
	 * Builds the picker items and its listener. onSelect gets a list index and reads that item's
	 * type; picking the current type does nothing. Otherwise the header collapses and reloadRank
	 * sends message 17 for total or 18 for week and month.
	 */
	private void initRankList() {
		rankSelectListener = new RankSelectListener() {
			@Override
			public void onSelect(int index) {
				int selectType = rankList.get(index).getType();
				if (rankType == selectType)
					return;

				hideRankHeader();

				reloadRank(selectType, selectType == 0 ? 17 : 18);
				rankNameView.setText(rankList.get(index).getName());
				String eventId = "";
				switch (selectType) {
					case 1:
						eventId = "v5_4_0_musician_month";
						break;
					case 2:
						eventId = "v5_4_0_musician_week";
						break;
					case 0:
						eventId = "v5_4_0_musician_popular";
				}
				MobclickAgent.onEvent(getActivity(), eventId);
			}
		};
		rankList = new ArrayList<>();
		RankPopupItem item = new RankPopupItem();
		item.setName("周榜");
		rankList.add(item);
		// The type is set after adding, but on the same object, so the stored first item still
		// gets type 2 (week).
		item.setType(2);
		item = new RankPopupItem();
		item.setName("月榜");
		item.setType(1);
		rankList.add(item);
		item = new RankPopupItem();
		item.setName("总榜");
		item.setType(0);
		rankList.add(item);
		if (rankType == 2)
			rankNameView.setText("周榜");
		else if (rankType == 1)
			rankNameView.setText("月榜");
		else
			rankNameView.setText("总榜");
	}

	private void disablePull() {
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setFooterAutoLoad(false);
	}

	/**
	 * Ends the footer's loading state and re-enables pull-load and auto-load only while hasMore is
	 * true.
	 */
	private void finishLoadMore() {
		listView.stopLoadMore();
		listView.setPullLoadEnable(hasMore);
		listView.setFooterAutoLoad(hasMore);
	}

	private void initViews() {
		listView = (XXListView) mView.findViewById(R.id.lv_musician_content);
		errorFlipper = (ViewFlipper) mView.findViewById(R.id.data_error);

		// For ranking, the header is a zero-height RelativeLayout, so the rank bar is shown and
		// hidden by changing its height and content rather than by adding or removing list
		// headers.
		if (type == 2) {
			rankHeaderView = View.inflate(getActivity(), R.layout.head_musician_mrt, null);
			rankContainer = new RelativeLayout(getActivity());
			int padding = ToolUtils.dip2px(getActivity(), 10);
			rankContainer.setPadding(padding, padding, padding, 0);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
			rankContainer.setLayoutParams(lp);
			rankSelectView = rankHeaderView.findViewById(R.id.tv_select_rank);
			rankNameView = (TextView) rankHeaderView.findViewById(R.id.rank_name);
			rankSelectView.setOnClickListener(this);

			// Added as not selectable, so taps on the header do not reach onItemClick.
			listView.addHeaderView(rankContainer, null, false);
		} else {
			View headerView = new View(getActivity());
			listView.addHeaderView(headerView, null, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_error:
		case R.id.no_data:
		case R.id.no_wifi:
			// The error views all retry the same way: hide the error view and trigger the footer's
			// manual load. Without a network, only a toast is shown.
			if (NetWorkUtil.isNetworkAvailable(getActivity())) {
				startManualLoadMore();
			} else {
				ToolUtils.showToast(getActivity(), "无网络连接");
			}
			break;
		case R.id.tv_select_rank: {
			// Opens the rank picker under the select button and passes the current rankType with
			// it.
			ToolUtils.showWindowAsDropDown(MyApplication.getContext(), rankSelectListener, rankSelectView, rankList, rankType);
			break;
		}
		}
	}

	/**
	 * Resets list state for a new rank and queues a fresh page 1 request. Pending messages with
	 * the same what are removed first, so an older queued load never runs; a load already running
	 * is filtered by the packed arg. Example: newType 1 gives arg1 = (1<<2)+1 = 5.
	 */
	private void reloadRank(int newType, int what) {
		rankType = newType;
		page = 1;
		songs.clear();
		adapter.notifyDataSetChanged();
		hasMore = true;
		listView.setFooterEmpty(false);
		errorFlipper.setVisibility(View.GONE);
		listView.getXListViewFooter().setState(2);
		mBackgroundHandler.removeMessages(what);
		// page and rank type are packed together so stale results can be dropped
		int arg1 = ((page << 2) + rankType);
		mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(what, arg1));
		mBackgroundHandler.sendEmptyMessage(19);
	}

	private void startManualLoadMore() {
		errorFlipper.setVisibility(View.GONE);
		listView.showLoadMore();
		listView.manualLoadMore();
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		// Messages sent empty, from onLoad and onLoggedIn, carry no arg and skip this check.
		// Example: arg1 13 means page 3 (13>>2) and rank 1 (13&3); if page has already moved to 4,
		// the request is dropped.
		if (msg.obj != null) {
			int arg1 = (int) msg.obj;
			if (arg1 >> 2 != page || (arg1 & 3) != rankType) {
				return;
			}
		}

		switch (msg.what) {
		case 17: {
			Object[] objs = dataLoader.loadMusicians(MyApplication.getContext(), pageSize, page,
					MyApplication.getInstance().isLogin ? UserApi.getUserId() : 0,
					type);
			if ((Boolean) objs[0]) {
				objs = new Object[] { objs[1], msg.obj };
				sendUiMessage(mUiHandler.obtainMessage(33, objs));
			} else {
				sendUiMessage(mUiHandler.obtainMessage(50, (Integer) objs[1]));
			}
			break;
		}
		case 18: {
			Object[] objs = dataLoader.loadRanking(MyApplication.getContext(), rankType, page, pageSize,
					MyApplication.getInstance().isLogin ? UserApi.getUserId() : 0);
			if ((Boolean) objs[0]) {
				objs = new Object[] { objs[1], msg.obj };
				sendUiMessage(mUiHandler.obtainMessage(33, objs));
			} else {
				sendUiMessage(mUiHandler.obtainMessage(50, (Integer) objs[1]));
			}
			break;
		}
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case 33: {
			Object[] objs = (Object[]) msg.obj;
			// A second staleness check, because page or rank may have changed while the load was
			// running, for example after a rank switch.
			if (objs[1] != null) {
				int arg1 = (int) objs[1];
				if (arg1 >> 2 != page || (arg1 & 3) != rankType) {
					return;
				}
			}
			// The rank header is revealed for any accepted response, even a null or empty page.
			showRankHeader();
			ArrayList<Song> items = (ArrayList<Song>) objs[0];
			if (items == null) {
				return;
			}
			// An empty page is treated as the end: pull-load and auto-load are switched off, and
			// page is not advanced.
			if (items.size() <= 0) {
				disablePull();
				return;
			}
			// Advancing page here makes the next onLoadMore ask for the following page, and a late
			// duplicate of this page's result then fails the stale check.
			page++;
			adapter.addSongs((ArrayList<Song>) objs[0]);
			break;
		}
		case 50: {
			showError((int) msg.obj);
			break;
		}
		case 34: {
			requireLogin();
			return;
		}
		case 263: {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			return;
		}
		// Reports a play event whose name depends on the current rank window.
		case 35: {
			String eventId = "";
			switch (rankType) {
			case 1:
				eventId = "v5_4_0_musician_month_play";
				break;
			case 2:
				eventId = "v5_4_0_musician_week_play";
				break;
			case 0:
				eventId = "v5_4_0_musician_popular_play";
				break;
			}
			MobclickAgent.onEvent(getActivity(), eventId);
			break;
		}
		}
		finishLoadMore();
	}

	/**
	 * Acts only for type 2, and only while the container is empty: it adds the header view and
	 * grows the container to 50dp.
	 */
	private void showRankHeader() {
		if (type == 2
				&& rankContainer.getChildCount() == 0) {
			rankContainer.addView(rankHeaderView);
			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) rankContainer.getLayoutParams();
			lp.height = ToolUtils.dip2px(getActivity(), 50);
			rankContainer.setLayoutParams(lp);
		}
	}

	/**
	 * Removes the header and sets the height back to 0; it reappears through showRankHeader once
	 * the next result is accepted. It is called only from the type 2 picker, where rankContainer
	 * exists.
	 */
	private void hideRankHeader() {
		rankContainer.removeAllViews();
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) rankContainer.getLayoutParams();
		lp.height = 0;
		rankContainer.setLayoutParams(lp);
	}

	/**
	 * With no songs, the error flipper shows the child indexed by errorCode, so codes must match
	 * its child order. With songs already listed, a toast is shown instead: codes 0 and 2 each
	 * have their own message, and any other code shows the server error.
	 */
	private void showError(int errorCode) {
		if (songs == null || songs.size() == 0) {
			errorFlipper.setVisibility(View.VISIBLE);
			errorFlipper.setDisplayedChild(errorCode);
		} else {
			if (errorCode == 0) {
				showToast(getString(R.string.other_net_err));
			} else if (errorCode == 2) {
				showToast(getString(R.string.err_no_net));
			} else {
				showToast(getString(R.string.server_err));
			}
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// 排行榜只要50条
		if (type == 2 && songs.size() >= 50) {
			hasMore = false;
			mUiHandler.sendEmptyMessage(-1);
			return;
		}

		// Rank 0 loads through message 17 and other ranks through 18; content types keep rankType
		// 0, so they always use 17.
		int arg1 = ((page << 2) + rankType);
		mBackgroundHandler.sendMessage(
				mBackgroundHandler.obtainMessage(rankType == 0
								? 17 : 18,
						arg1));
	}

	@Override
	public void onLoggedIn() {
		if (songs == null) {
			return;
		}
		songs.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		hasMore = true;
		listView.setFooterEmpty(false);
		listView.getXListViewFooter().setState(2);
		if (rankType == 0) {
			mBackgroundHandler.sendEmptyMessage(17);
		} else {
			mBackgroundHandler.sendEmptyMessage(18);
		}
	}

	@Override
	public void onRefreshReady() {

	}

	public void onFollowChanged(int index, int status) {

	}

	@Override
	public void onRefresh2() {
		if (songs == null) {
			return;
		}
		// Removing before sending keeps at most one pending refresh, so a burst of calls leads to
		// a single notifyDataSetChanged.
		mUiHandler.removeMessages(263);
		mUiHandler.sendEmptyMessage(263);
	}

	@Override
	public void onPlaybackEnd() {
		// A playback state change only needs the list redrawn; every playback callback, onResume
		// and onLoggedOut post the same one-at-a-time 263 refresh.
		if (mUiHandler != null) {
			mUiHandler.removeMessages(263);
			mUiHandler.sendEmptyMessage(263);
		}
	}

	@Override
	public void onPlaybackError() {
		if (mUiHandler != null) {
			mUiHandler.removeMessages(263);
			mUiHandler.sendEmptyMessage(263);
		}
	}

	@Override
	public void onPlaybackPaused() {
		if (mUiHandler != null) {
			mUiHandler.removeMessages(263);
			mUiHandler.sendEmptyMessage(263);
		}
	}

	@Override
	public void onPlaybackPrepared() {
		if (mUiHandler != null) {
			mUiHandler.removeMessages(263);
			mUiHandler.sendEmptyMessage(263);
		}
	}

	@Override
	public void onPlaybackStarted() {
		if (mUiHandler != null) {
			mUiHandler.removeMessages(263);
			mUiHandler.sendEmptyMessage(263);
		}
	}

	@Override
	public void onPlaybackStopped() {
		if (mUiHandler != null) {
			mUiHandler.removeMessages(263);
			mUiHandler.sendEmptyMessage(263);
		}
	}

	@Override
	public void onResume() {
		if (mUiHandler != null) {
			mUiHandler.removeMessages(263);
			mUiHandler.sendEmptyMessage(263);
		}
		super.onResume();
	}

	@Override
	public void onLoad() {
		if (adapter != null && adapter.getCount() <= 0) {
			if (rankType == 0) {
				mBackgroundHandler.sendEmptyMessage(17);
			} else {
				mBackgroundHandler.sendEmptyMessage(18);
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (dataLoader == null || songs == null) {
			return;
		}
		Object[] objs = (Object[]) data;
		int tag = (Integer) objs[1];
		int id = (int) objs[0];
		if (type == 2) {
			int newType = (int) objs[2];
			if (newType == type) {
				onFollowChanged((int) objs[3], tag);
			} else {
				for (int i = 0; i < songs.size(); i++) {
					User user = songs.get(i).getUser();
					if (user.getId() == id) {
						user.setFollow(tag);

						onFollowChanged(i, tag);
						onRefresh2();

						return;
					}
				}
			}
		}
	}

	@Override
	public void onLoggedOut() {
		if (mUiHandler != null) {
			mUiHandler.removeMessages(263);
			mUiHandler.sendEmptyMessage(263);
		}
	}

	/**
	 * Applies a follow change to every song by that user: holder.message is compared with the user
	 * id as a string, and holder.code is the new status. Songs without a user are skipped.
	 */
	public void onEventMainThread(IntStringHolder holder) {
		if (songs == null || songs.isEmpty()) {
			return;
		}
		KGLog.d("oooooom","受到关注事件");
		for (int i = 0; i < songs.size(); i++) {
			User user = songs.get(i).getUser();
			if (user != null) {
				if (String.valueOf(user.getId()).equals(holder.message)) {
					user.setFollow(holder.code);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

}
