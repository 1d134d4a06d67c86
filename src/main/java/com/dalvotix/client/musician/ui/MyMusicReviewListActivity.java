package com.dalvotix.client.musician.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.musician.MusicianStatistics;
import com.dalvotix.client.musician.adapter.MusicReviewAdapter;
import com.dalvotix.client.musician.counter.MusicianCounters;
import com.dalvotix.client.musician.entity.MusicReviewEntity;
import com.dalvotix.client.musician.examine.MusicReviewRequest;
import com.dalvotix.client.myhome.UserApi;

/**
 * Lists musicians for one of two types, fixed by the "type" extra with TYPE_FROM_ME as the
 * default. The type picks both the title and which list is requested.
 */
public class MyMusicReviewListActivity extends TDataListActivity {

	public static final int TYPE_FROM_ME = 1;
	public static final int TYPE_TO_ME = 2;


	private int type;
	private int position;
	@Override
	protected int createContetntView() {
		return R.layout.activity_my_music_review;
	}

 	@Override
	protected BaseLogic creatLogic() {
		return reloadAfterLogin();
	}

	@Override
	protected ListLogic provideListLogic() {
		return reloadAfterLogin();
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		return checkLogin();
	}

	/**
	 * Each call makes a new MusicReviewRequest; creatLogic and provideListLogic both go through it.
	 */
	protected MusicReviewRequest reloadAfterLogin() {
		return new MusicReviewRequest(TAG,MyMusicReviewListActivity.this);
	}

	@Override
	protected void readIntentData(Intent bundle) {
		type=bundle.getIntExtra("type",TYPE_FROM_ME);
	}

	@Override
	protected boolean setNeedObserver() {
		return false;
	}

	@Override
	protected void findViews() {
		super.findViews();
		findLayerViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		helpButton.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		if (type== TYPE_FROM_ME){
			titleView.setText("朕选出的音乐人");
		}else {
			titleView.setText("我的知音");
		}

	}


	@Override
	protected RecyclerView.LayoutManager provideLayoutManager() {
		return new LinearLayoutManager(this);
	}

	@Override
	public void onLogicCallback(LogicResult data, int status) {
		super.onLogicCallback(data, status);
		switch (status){
			case 1000021:
				// Applies the follow state to the row stored by the latest MusicianCounters event.
				// Only one position is kept, so a reply lands on whichever row sent the most
				// recent event.
				((MusicReviewEntity) items.get(position)).setIsFollow((Integer) data.getReturnObject());
				adapter.notifyDataSetChanged();
				break;
			case 1000022:
				ToastUtils.show(this, data.getMessage());
				break;
		}

	}

	@Override
	protected void toGetDataList(){
		if (type== TYPE_FROM_ME){
			((MusicReviewRequest) logic).requestReviews(new Object[0]);
		}else {
			((MusicReviewRequest) logic).requestPassCandidates();
		}

	}
	protected MusicReviewAdapter checkLogin() {
		return new MusicReviewAdapter(this, items);
	}
	/**
	 * getThird is kept as the row index and getSecond is passed on to changeFollow. Statistics are
	 * reported only for follow, and only for the two known types.
	 */
	public void onEventMainThread(MusicianCounters info){
		position=info.getThird();
		// 1 follows the user, 2 removes the follow
		switch (info.getFirst()){
			case 1:
				if (type== TYPE_FROM_ME){
					MusicianStatistics.reportMyPickFollow();
				}else if(type== TYPE_TO_ME){
					MusicianStatistics.reportPickMeFollow();
				}
				((MusicReviewRequest) logic).changeFollow(info.getSecond(), UserApi.getLoginSign(this),"follow");
				break;
			case 2:
				((MusicReviewRequest) logic).changeFollow(info.getSecond(), UserApi.getLoginSign(this),"deletefollow");
				break;
		}

	}

	@Override
	protected boolean requiresLogin() {
		return false;
	}
}
