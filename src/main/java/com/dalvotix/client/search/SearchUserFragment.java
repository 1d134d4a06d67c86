/*
 * A user search result list that loads pages through a pair of handlers: search and the pull or
 * retry actions post message 65537 to the background handler. handleBackgroundMessage calls
 * SearchResultParser for page + 1 with 20 users per page and posts either 131073 with the list or
 * an error code picked by exception type. handleUiMessage appends the results, advances page and
 * updates the list footer, or shows an error panel inside resultLayout, where errorFlipper child 0
 * holds the no-data text, 1 the network or server error and 2 the no-wifi view. Every retry first
 * runs prepareLoad, and when no keyword is set it posts a ToSearchEvent on EventBus instead of
 * fetching. Tapping a user opens VisitorActivity with that user's id.
 */
package com.dalvotix.client.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.widget.XListView;
import com.dalvotix.client.R;
import com.dalvotix.client.exception.MessageException;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.search.adapter.UserAdapter;
import com.dalvotix.client.search.entity.ToSearchEvent;
import com.dalvotix.client.search.request.SearchResultParser;
import com.dalvotix.client.search.stats.SearchUmengReport;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.XXListView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONException;

public class SearchUserFragment extends BaseSearchFragment {
	/**
	 * Backing list handed to the adapter; cleared on a new search and when page 0 results arrive.
	 */
	private ArrayList<User> users;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_user, null, false);
		findViews(view);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupListView();
		bindListeners();
		// Set only after the views and listeners exist, so search calls before this are ignored.
		searched=true;
	}

	private void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent();
				i.setClass(getActivity(), VisitorActivity.class);
				// List positions include header rows, so the header count is subtracted, e.g.
				// position 1 with one header opens users[0].
				i.putExtra("com.dalvotix.client.userId", users.get(position-listView.getHeaderViewsCount()).getId());
				SourcePathHelper.startActivityWithPath(i,SearchUserFragment.this,getActivity());
				SearchUmengReport.onUserHomeClick(getActivity());
			}

		});
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh resets page to 0, so the next result replaces the list.
				prepareLoad();
				page=0;
				if(TextUtils.isEmpty(keyword)){
					EventBus.getDefault().post(new ToSearchEvent());
				}else {
					mBackgroundHandler.sendEmptyMessage(65537);
				}
			}

			@Override
			public void onLoadMore() {
				// Load more keeps page as it is, so the fetch asks for the next page.
				prepareLoad();
				if(TextUtils.isEmpty(keyword)){
					EventBus.getDefault().post(new ToSearchEvent());
				}else {
					mBackgroundHandler.sendEmptyMessage(65537);
				}
			}

			@Override
			public void onRefreshReady() {
			}
		});
		netErrorText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ToolUtils.checkNetwork(getActivity())){
					showToast(getActivity().getString(R.string.err_no_net));
					return;
				}
				// The retry text is disabled until an error view enables it again, so repeated
				// taps do not stack requests.
				netErrorText.setEnabled(false);
				prepareLoad();
				if(TextUtils.isEmpty(keyword)){
					EventBus.getDefault().post(new ToSearchEvent());
				}else {
					mBackgroundHandler.sendEmptyMessage(65537);
				}
			}
		});
		noWifiLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ToolUtils.checkNetwork(getActivity())){
					showToast(getActivity().getString(R.string.err_no_net));
					return;
				}
				noWifiLayout.setEnabled(false);
				prepareLoad();
				if(TextUtils.isEmpty(keyword)){
					EventBus.getDefault().post(new ToSearchEvent());
				}else {
					mBackgroundHandler.sendEmptyMessage(65537);
				}
			}
		});
		noDataText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ToolUtils.checkNetwork(getActivity())){
					showToast(getActivity().getString(R.string.err_no_net));
					return;
				}
				noDataText.setEnabled(false);
				prepareLoad();
				if(TextUtils.isEmpty(keyword)){
					EventBus.getDefault().post(new ToSearchEvent());
				}else {
					mBackgroundHandler.sendEmptyMessage(65537);
				}
			}
		});
	}

	private void setupListView() {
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
		listView.setFooterAutoLoad(true);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		users = new ArrayList<User>();
		userAdapter = new UserAdapter(getActivity(), users,this.getClass().getName());
		listView.setAdapter(userAdapter);
	}
	private XXListView listView;
	private UserAdapter userAdapter;
	private RelativeLayout resultLayout;
	private TextView noDataText;
	private ViewFlipper errorFlipper;
	private TextView netErrorText;
	private TextView netErrorSubText;
	private RelativeLayout noWifiLayout;
	private void findViews(View view) {
		listView = (XXListView) view.findViewById(R.id.xxlv_search_user);
		resultLayout = (RelativeLayout) view.findViewById(R.id.rl_find_front);
		noDataText = (TextView) view.findViewById(R.id.no_data_tv);
		errorFlipper = (ViewFlipper) view.findViewById(R.id.data_error);
		netErrorText = (TextView) view.findViewById(R.id.net_error_tv);
		netErrorSubText = (TextView) view.findViewById(R.id.net_error_tv2);
		noWifiLayout = (RelativeLayout) view.findViewById(R.id.no_wifi);
	}
	@Override
	public void search(String keyword) {
		if(!searched){
			return;
		}
		// Repeating the current keyword while results are shown does nothing.
		if (keyword.equals(this.keyword)&&users.size()>0) {
			return;
		}
		if (TextUtils.isEmpty(this.keyword)
				|| !keyword.equals(this.keyword)) {
			// 与第一次搜索或与上次搜索关键字不同
			page = 0;
		}

		users.clear();
		userAdapter.setKeyword(keyword);
		userAdapter.notifyDataSetChanged();
		prepareLoad();
		this.keyword = keyword;
		// The keyword also rides in the message, but the background handler reads the field.
		Message message = mBackgroundHandler.obtainMessage();
		message.what = 65537;
		message.obj = this.keyword;
		mBackgroundHandler.sendMessage(message);
	}

	/**
	 * Hides any error panel and resets the footer to a loading state before each request.
	 */
	private void prepareLoad() {
		resultLayout.setVisibility(View.GONE);
		resetFooter();
		listView.setFooterLoading();
	}

	private void showServerError() {
		resultLayout.setVisibility(View.VISIBLE);
		netErrorText.setVisibility(View.VISIBLE);
		netErrorSubText.setVisibility(View.VISIBLE);
		netErrorText.setText(getResources().getString(
				R.string.server_err));
		netErrorText.setEnabled(true);
		errorFlipper.setDisplayedChild(1);
	}

	private void showNetError(String tip) {
		resultLayout.setVisibility(View.VISIBLE);
		netErrorText.setVisibility(View.VISIBLE);
		netErrorText.setText(tip);
		netErrorText.setEnabled(true);
		netErrorSubText.setVisibility(View.INVISIBLE);
		errorFlipper.setDisplayedChild(1);
	}

	private void showNoWifi() {
		resultLayout.setVisibility(View.VISIBLE);
		netErrorText.setVisibility(View.VISIBLE);
		errorFlipper.setDisplayedChild(2);
		noWifiLayout.setEnabled(true);
	}

	private void showNetworkBusy() {
		resultLayout.setVisibility(View.VISIBLE);
		noDataText.setText("网络堵车了\n点击屏幕再试试");
		noDataText.setVisibility(View.VISIBLE);
		noDataText.setEnabled(true);
		errorFlipper.setDisplayedChild(0);
	}

	/**
	 * Unlike the busy view, this leaves noDataText disabled, so tapping an empty result does not
	 * retry.
	 */
	private void showNoResult() {
		resultLayout.setVisibility(View.VISIBLE);
		noDataText.setText("木有你要的搜索结果哦~~\u0e04(T\u3145T)");
		noDataText.setVisibility(View.VISIBLE);
		noDataText.setEnabled(false);
		errorFlipper.setDisplayedChild(0);
	}

	private void hideResultLayout() {
		resultLayout.setVisibility(View.GONE);
	}
	/**
	 * page counts pages already shown; the request asks for page + 1, e.g. page 1 when page is 0.
	 */
	private int page = 0;
	private int pageSize = 20;
	@Override
	protected void handleBackgroundMessage(Message msg) {
		if (msg.what == 65537) {
			try {
				// The parser call blocks until the response is parsed, so it runs only here, on
				// the background handler.
				ArrayList newData = SearchResultParser.getInstance()
						.search(keyword, 2, 0, page + 1, pageSize,0);
				Message message = mUiHandler.obtainMessage();
				message.what = 131073;
				message.obj = newData;
				mUiHandler.sendMessage(message);
			} catch (TaggedException e) {
				mUiHandler.sendEmptyMessage(196610);
				e.printStackTrace();
			} catch (AppException e) {
				mUiHandler.sendEmptyMessage(196609);
				e.printStackTrace();
			} catch (JSONException e) {
				mUiHandler.sendEmptyMessage(196610);
				e.printStackTrace();
			} catch (MessageException e) {
				Message msgg = mUiHandler.obtainMessage();
				msgg.what = 131074;
				msgg.obj = e.getMessage();
				mUiHandler.sendMessage(msgg);
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case 131073:
			hideResultLayout();
			Object newData = msg.obj;
			// A null or non-list result is turned into the server-error message.
			if (newData != null && newData instanceof ArrayList) {
				ArrayList<User> newUsers = (ArrayList<User>) newData;
				// Page 0 results replace the list; later pages are appended.
				if(page==0){
					users.clear();
				}
				users.addAll(newUsers);
				if (users.size() < 1) {
					showNoResult();
					onLoadFinished(false);
				} else {
					userAdapter.updateUsers(users);
					// page advances only when the list is nonempty, so an empty first result does
					// not move paging.
					page++;
					// A short page ends paging, e.g. 13 users against a page size of 20 turns load
					// more off.
					if (newUsers.size() < pageSize) {
						onLoadFinished(false);
					} else {
						onLoadFinished(true);
					}
				}
			} else {
				mUiHandler.sendEmptyMessage(196610);
			}
			break;
		case 196609:
			listView.stopLoadMore();
			listView.stopRefresh();
			// With users already listed, only a toast is shown; otherwise the full panel is shown,
			// no-wifi without a connection and the busy view with one.
			if(users.size()>0){
				showToast(R.string.other_net_err);
			}else {
				listView.stopLoadMore();
				if (!ToolUtils.checkNetwork(getActivity())) {// 是否有网络连接
					showNoWifi();
					return;
				}
				showNetworkBusy();
			}
			break;
		case 196610:
			listView.stopLoadMore();
			listView.stopRefresh();
			if(users.size()>0){
				showToast(R.string.server_err);
			}else {
				showServerError();
			}
			break;
		case 131074:
			listView.stopLoadMore();
			listView.stopRefresh();
			showNetError((String) msg.obj);
			break;
		// 263 only redraws the current rows.
		case 263:
			if(userAdapter!=null){
				userAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
	/**
	 * Stops the refresh header and stamps the refresh time; with hasMore false, autoload and
	 * pull-load stay off until resetFooter turns them back on.
	 */
	public void onLoadFinished(boolean hasMore) {
		KGLog.e("infox", "setListViewFootEmpty");
		listView.stopRefreshScroll();
		listView.stopRefresh();
		saveLastUpdateTime();
		getLastUpdateTime();
		listView.setRefreshTime(getLastUpdateText());
		listView.requestLayout();
		if (!hasMore) {
			listView.setFooterAutoLoad(false);
			listView.setFooterEmpty(false);
			listView.setPullLoadEnable(false);
		}else{
			listView.stopLoadMore();
		}
	}

    /**
     * Runs from prepareLoad, so each new request restores load more after an earlier last page.
     */
    private void resetFooter() {
        listView.setFooterAutoLoad(true);
        listView.setFooterEmpty(false);
        listView.setPullLoadEnable(true);
    }
}
