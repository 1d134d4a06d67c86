/*
 * Lets the user search for a musician and pick one, and hands the chosen User back as the
 * "musician" extra with RESULT_OK. A UserListTask does the loading. It first pages through a
 * default user list. A typed key, sent by the search button or by Enter, restarts paging at page 1
 * through searchUsers. Results arrive in onLogicCallback. There, the arg1 of a 32500 result sets
 * the two paging flags and switches the adapter's header and popularity display. A musician who is
 * not yet followed must be followed first, and only a successful follow returns the result.
 */
package com.dalvotix.client.find.release;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.api.FollowManager;
import com.dalvotix.client.find.release.adapter.FcousMusicianAdapter;
import com.dalvotix.client.find.release.request.UserListTask;
import com.dalvotix.client.interaction.InteractionUmsStats;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

/**
 * 选择打榜音乐人
 */
public class GetRankMusicianActivity extends TDataListActivity{
	
	/**
	 * Set only by a 32500 result with arg1 2. While it is true, toGetDataList pages through
	 * searchUsers with the current text instead of loadUsers.
	 */
	private boolean noMore;
	/**
	 * Set only by a 32500 result with arg1 1. While it is true, updateLoadMoreState shows NO_MORE
	 * instead of using the base handling. Both flags are cleared at the start of every 32500
	 * result.
	 */
	private boolean noMoreData;
	private ImageView backButton;
	private ImageView clearButton;
	private EditText searchEdit;
	private TextView searchButton;

	@Override
	protected int createContetntView() {
		return R.layout.activity_get_rank_musician;
	}

	@Override
	protected void readIntentData(Intent savedInstanceState) {
		
	}

	@Override
	protected ListLogic provideListLogic() {
		return reloadAfterLogin();
	}

	@Override
	protected boolean requiresLogin() {
		return false;
	}


	@Override
	protected boolean setNeedObserver() {
		return false;
	}

	@Override
	protected String getNoDataText() {
		return "没有找到该音乐人";
	}

	@Override
	protected BaseLogic creatLogic() {
		return reloadAfterLogin();
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		// Builds the FcousMusicianAdapter and also stores it in the inherited adapter field, which
		// onLogicCallback and appendData cast back.
		return checkLogin();
	}
	
	/**
	 * Builds a new UserListTask on every call. creatLogic and provideListLogic both return one, and the
	 * casts of logic below depend on this type.
	 */
	protected UserListTask reloadAfterLogin(){
		return new UserListTask(TAG,this);
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		initSearchViews();
	}

	private void initSearchViews() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		clearButton = (ImageView) findViewById(R.id.iv_clear_et);
		searchEdit = (EditText) findViewById(R.id.et_search);
		searchButton = (TextView) findViewById(R.id.tv_search);
	}

	@Override
	protected void initViews() {
		super.initViews();
		searchEdit.setHint("搜索音乐人");
		refreshLayout.setRefreshView(null);
	}

	@Override
	protected void addListeners() {
		super.addListeners();
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Keeps the clear and search buttons in step with the text: both become usable
				// only while the box holds at least one character.
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
					searchButton.setEnabled(true);
				} else {
					clearButton.setVisibility(View.GONE);
					searchButton.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});
		searchButton.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				// The tap is reported before the empty check, so taps on empty text are counted
				// too.
				InteractionUmsStats.reportChooseMusicianSearch();
				String searchKey = searchEdit.getText().toString();
				if (TextUtils.isEmpty(searchKey)) {
					return;
				}
				// A new search restarts at page 1 and resets offset, so an empty first page can be
				// shown as no data in onLogicCallback.
				offset = 0;
				((UserListTask) logic).searchUsers(searchKey, 1, pageSize);
			}
		});
		
		searchEdit.setOnKeyListener(enterKeyListener);
	}
	
	/**
	 * Enter starts the same search as the search button but is not reported. Only ACTION_DOWN is
	 * handled, so one key press starts one search. Enter is consumed even when the text is empty.
	 */
	private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// 判断用户是否点击了确定按钮
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				String searchKey = searchEdit.getText().toString();
				if (TextUtils.isEmpty(searchKey)) {
					return true;
				}
				offset = 0;
				((UserListTask) logic).searchUsers(searchKey, 1, pageSize);
				return true;
			}
			return false;
		}
	};

	@Override
	protected RecyclerView.LayoutManager provideLayoutManager() {
		
		return new LinearLayoutManager(this);
	}

	@Override
	protected void toGetDataList() {
		// Paging follows the mode last set by onLogicCallback. Search pages use whatever text is
		// in the box at that moment, so text edited without a new search becomes the key of the
		// next page.
		if (noMore) {
			String searchKey = searchEdit.getText().toString();
			((UserListTask) logic).searchUsers(searchKey, pageIndex+1, pageSize);
		}else {
			((UserListTask) logic).loadUsers(pageIndex+1);
		}
	}

	/**
	 * Creates the adapter and its item listener. A followed user, or the signed-in user, is
	 * returned at once. Anyone else opens a dialog whose confirm button follows the user, and the
	 * dialog closes and the result is returned only on success. On failure the server message is
	 * toasted and the dialog stays open.
	 */
	protected FcousMusicianAdapter checkLogin() {
		adapter = new FcousMusicianAdapter(this, items, TAG);
		((FcousMusicianAdapter) adapter).setListener(new AdapterListener() {

			@Override
			public void itemCallBack(final ItemHolder holder) {
				
				final User user = (User) holder.getData();
				
				// An isFollow of 1, or the user's own id, skips the follow step.
				if (user.getIsFollow() == 1 || user.getId() == UserApi.getUserId()) {
					Intent intent = new Intent();
					intent.putExtra("musician", user);
					setResult(Activity.RESULT_OK, intent);
					finish();
					return;
				}
				
				final LogoutDialog dialog = new LogoutDialog(GetRankMusicianActivity.this);
				dialog.setTitle("需要先关注音乐人，才能为TA发布打榜动态哦")
				.setExitText("关注")
				.setCancelText("取消")
				.setConfirmListener(new LogoutDialog.ConfirmListener() {

					@Override
					public void rightClick() {
						
						FollowManager.getInstance().follow(user.getId(), TAG, new FollowManager.FollowCallback() {
							
							@Override
							public void onSuccess(int status) {
								//@ums
								InteractionUmsStats.reportChooseMusicianFollow();
								showToast("关注成功");
								dialog.cancel();
								Intent intent = new Intent();
								intent.putExtra("musician", user);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
							
							@Override
							public void onFailed(int status, String
									errorMessage) {
								showToast(errorMessage);
							}
						});
					}

				}).show();
			}
		});
	return (FcousMusicianAdapter)adapter;
}
	
	@Override
	public void onLogicCallback(LogicResult result,int methodId){
		
		// Each 32500 result first resets both flags. Then arg1 0 shows the header without
		// popularity, 1 hides both and ends paging, and 2 hides the header, shows popularity and
		// switches paging to search. Any other value leaves both flags cleared. Control always
		// reaches super afterwards.
		switch (methodId) {
		case 32500:
			noMore = false;
			noMoreData = false;
			
			switch (result.getArg1()) {
			case 0:
				((FcousMusicianAdapter)adapter).setHasHeader(true);
				((FcousMusicianAdapter)adapter).setShowPopularity(false);
				
				break;
				
			case 1:
				noMoreData = true;
				((FcousMusicianAdapter)adapter).setHasHeader(false);
				((FcousMusicianAdapter)adapter).setShowPopularity(false);
				
				break;
				
			case 2:
				noMore = true;
				((FcousMusicianAdapter)adapter).setHasHeader(false);
				((FcousMusicianAdapter)adapter).setShowPopularity(true);
				
				break;
				
			default:
				break;
			}
			
			break;
			
		// For 32503, arg1 1 always shows the no-data view. Arg1 2 shows it only when nothing has
		// been appended since offset was last reset. In both cases super is skipped.
		case 32503:
			switch (result.getArg1()) {
			case 1:
				showNoData();
				return;
				
			case 2:
				if (offset == 0) {
					showNoData();
					return;
				}
				break;
				
			default:
				break;
			}
			break;
		}
		
		super.onLogicCallback(result, methodId);
	}

	@Override
	protected void updateLoadMoreState(ArrayList items) {
		// Once a 32500 result has ended paging, the load-more view is pinned to NO_MORE whatever
		// the items are.
		if (noMoreData) {
			if (refreshLayout.getLoadMoreView() != null) {
				refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
			}
		}else {
			super.updateLoadMoreState(items);
		}
	}
	
	@Override
	protected void handleNoMore() {
		super.handleNoMore();
	}
	
	@Override
	protected void appendData(ArrayList newItems) {
		// removeAll before addAll drops items equal to incoming ones, so a user delivered again
		// moves to the end instead of appearing twice. offset grows by the full batch size,
		// repeats included. For example, 20 items followed by 20 more that include 3 repeats
		// leaves offset at 40 and the list at 37.
		items.removeAll(newItems);
		items.addAll(newItems);
		offset += newItems.size();
		onDataChanged();
		adapter.notifyDataSetChanged();
	}
	
}
