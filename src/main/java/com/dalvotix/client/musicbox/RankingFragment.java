/*
 * Shows a list of music rankings. refresh posts a load request to the background handler when the
 * adapter is empty. handleBackgroundMessage fetches data from RankDataManager and replies to
 * uiHandler with a completion or error code. handleUiMessage then fills the adapter or switches
 * the ViewFlipper to an error page. onCreateView inflates the layout, and onActivityCreated then
 * finds the views and binds listeners, so refresh and the handlers rely on those views existing.
 * Tapping a row records the click and opens a detail activity chosen by the ranking id; the more
 * button opens AllRankActivity.
 */
package com.dalvotix.client.musicbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.base.ServiceException;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.widget.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.rank.MusicRankActivity2;
import com.dalvotix.client.rank.RankStatistics;
import com.dalvotix.client.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;

public class RankingFragment extends SingBaseWorkerFragment {
	ListView listView;
	TextView tabLeft,tabRight;
	/**
	 * When true, the next refresh calls notifyDataSetChanged once and clears the flag.
	 */
	protected boolean dataChanged=false;
	private LoadMoreView footerView;
	private RankAdapter adapter;
	private View moreButton;
	private ViewFlipper viewFlipper;
	private RelativeLayout headerLayout;
	/**
	 * Rows shown by the adapter, in list order; it stays null until the first load completes,
	 * which the item click handler checks for.
	 */
	ArrayList<Rank> rankList;
	private int coverWidth;
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener=new RankImageLoadListener(this);

	/**
	 * Maps the four known ids to a RankStatistics call and two event labels, sends the first label
	 * to MobclickAgent and, only in debug builds, counts the second. The list25 id opens
	 * MusicRankActivity2 with no id or name extras; every other id opens RankActivity2 with both,
	 * and all of them get the big photo URL.
	 */
	private void openRank(Rank item) {
		String label = null;
		String label2 = null;
		if(item.getId().equals("yc")){
			RankStatistics.clickOriginal();
			label = "v4_5_0_rank_yc";
			label2 = "原创歌曲排行榜-点击次数";
		}else if(item.getId().equals("fc")){
			RankStatistics.clickCover();
			label = "v4_5_0_rank_fc";
			label2 = "翻唱歌曲排行榜-点击次数";
		}else if(item.getId().equals("list23")){
			RankStatistics.clickNew();
			label = "v4_5_0_rank_top50";
			label2 = "新歌top50-点击次数";
		}else if(item.getId().equals("list25")){
			RankStatistics.clickPopular();
			label = "v4_5_0_rank_fvlt";
			label2 = "最受欢迎歌曲排名-点击次数";
		}
		// 友盟统计数据
		MobclickAgent.onEvent(getActivity(), label);

		// 点击次数统计
		if (Logger.isDebug()) {
			analytics.event.stats.core.EventStatistics.getInstance().onEvent(label2, 1);
		}
		Intent intent;
		if(item.getId().equals("list25")){
			intent = new Intent(getActivity(),MusicRankActivity2.class);
		} else{
			intent = new Intent(getActivity(),RankActivity2.class);
			intent.putExtra("rankId", item.getId());
			intent.putExtra("rankName", item.getName());
		}
		intent.putExtra("bigPhotoUrl", item.getBigPhotoUrl());
		startActivity(intent);
	}

	private void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The one header view takes list position 0, so position 1 maps to rankList index
				// 0; the bounds check drops taps on the header, on the footer or before any data
				// has arrived.
				int index=position-listView.getHeaderViewsCount();
				if(rankList!=null&&index>=0&&index<rankList.size()){
					openRank(rankList.get(index));
				}
			}
		});
		// The left tab shows flipper child 1 and the right tab shows child 2.
		tabLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewFlipper.setDisplayedChild(1);
				v.setEnabled(true);
			}
		});
		tabRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewFlipper.setDisplayedChild(2);
				v.setEnabled(true);
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),AllRankActivity.class));
			}
		});
	}

	private void initViews() {
		listView=(ListView)getView().findViewById(R.id.listView1);
		listView.setDividerHeight(0);
		footerView=new LoadMoreView(getActivity());
		// The footer is not selectable and starts in state 2; it stays until the first successful
		// load removes it.
		listView.addFooterView(footerView, null, false);
		footerView.setState(2);
		headerLayout=new RelativeLayout(getActivity());
		headerLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.moreblue_bg));
		// The header starts with zero height; addHeaderContent later inflates a rank item view
		// into it.
		AbsListView.LayoutParams params=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
		headerLayout.setLayoutParams(params);
		listView.addHeaderView(headerLayout);
		// The adapter is created before any data exists; handleUiMessage supplies the list later
		// through setData.
		adapter=new RankAdapter(getActivity(),null,imageLoadListener);
		listView.setAdapter(adapter);
		viewFlipper=(ViewFlipper)getView().findViewById(R.id.viewFlipper1);
		tabLeft=(TextView)getView().findViewById(R.id.tabLeft);
		tabRight=(TextView)getView().findViewById(R.id.tabRight);
		moreButton=getView().findViewById(R.id.rightMoreButton);
	}

	private void addHeaderContent() {
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		View view=View.inflate(getActivity(), R.layout.layout_rank_item, null);
		headerLayout.addView(view, params);
	}
	private void removeFooter() {
		listView.removeFooterView(footerView);
	}
	/**
	 * 刷新列表，列表为空时开始加载数据
	 */
	@Override
	public void refresh() {
		if(adapter!=null){
			if(dataChanged){
				dataChanged=false;
				adapter.notifyDataSetChanged();
			}
			if(adapter.getCount()<=0){
				// Posts the load code that handleBackgroundMessage answers; nothing is posted
				// while the adapter has rows.
				backgroundHandler.sendEmptyMessage(65537);
			}
		}
	}
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case 131073: // 加载完成
			removeFooter();
			Object[] data= (Object[]) msg.obj;
			addHeaderContent();
			// The single Rank in data[0] goes first, followed by the list in data[1], so one item
			// plus a list of three gives four rows.
			rankList=new ArrayList<Rank>();
			rankList.add((Rank)data[0]);
			rankList.addAll((ArrayList<Rank>)data[1]);
			adapter.setData(rankList);
			// Hides the flipper once the list has its data.
			hideContent();
			break;
		case 196609: // 加载错误
			showLoadError();
			break;
		case 196610: // 数据解析失败
			// ApiException and JSONException both land here and show flipper page 1, while 196609
			// goes to the network-dependent error page.
			showContent();
			break;
		default:
			break;
		}
	}
	public void showContent() {
		viewFlipper.setVisibility(View.VISIBLE);
		viewFlipper.setDisplayedChild(1);
		tabRight.setEnabled(true);
	}
	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case 65537: // 开始加载
			try {
				// The result array goes to handleUiMessage as code 131073; API and JSON errors
				// send 196610 and service errors send 196609.
				Object[] data = RankDataManager.getInstance().load(getActivity());
				Message message=uiHandler.obtainMessage();
				message.what=131073;
				message.obj=data;
				uiHandler.sendMessage(message);
			} catch (ApiException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(196610);
			} catch (ServiceException e) {
				uiHandler.sendEmptyMessage(196609);
				e.printStackTrace();
			} catch (JSONException e) {
				uiHandler.sendEmptyMessage(196610);
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	public void showLoadError() {
		viewFlipper.setVisibility(View.VISIBLE);
		// With a network available the error shows page 0, and without one it shows page 2.
		if(AppUtil.isNetworkAvailable(getActivity())){
			viewFlipper.setDisplayedChild(0);
		}else{
			viewFlipper.setDisplayedChild(2);
		}
		tabLeft.setEnabled(true);
	}

	public void hideContent() {
		viewFlipper.setVisibility(View.GONE);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews needs getView, which onCreateView supplied, and bindListeners needs the views
		// that initViews found, so this order must hold.
		initViews();
		bindListeners();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.layout_musicbox_ranking,container,false);
		int screenWidth = AppUtil.getScreenWidth((Context)getActivity());
		// Cover width is 30% of the screen width minus 20 dip: a 1080 px screen with 20 dip at 60
		// px gives (1080 - 60) * 0.3 = 306.
		coverWidth=(int) ((screenWidth-AppUtil.dip2px(getActivity(), 20.0F))*0.3);
		return view;
	}
}
