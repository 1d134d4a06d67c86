/*
 * Shows the user's blacklist as a paged list backed by BlacklistPresenter. Removing an entry goes
 * through a confirmation dialog, and BlackStatusEvent events keep the list up to date. The base
 * template asks this class for the logic, the list logic and the adapter. Page requests go out
 * through toGetDataList, and presenter results come back through onLogicCallback.
 */
package com.dalvotix.client.setting;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.setting.account.BlacklistPresenter;
import com.dalvotix.client.setting.adapter.BlackListAdapter;
import com.dalvotix.client.setting.entity.BlackStatusEvent;
import com.dalvotix.client.widget.LogoutDialog;

public class BlackListActivity extends TDataListActivity implements BlackListAdapter.OnRemoveListener{
	private LogoutDialog removeDialog;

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
	 * Both creatLogic and provideListLogic call this, and each call constructs a separate
	 * BlacklistPresenter.
	 */
	protected BlacklistPresenter reloadAfterLogin(){
		return new BlacklistPresenter(TAG,this);
	}

	@Override
	protected RecyclerView.LayoutManager provideLayoutManager() {
		return new LinearLayoutManager(this);
	}

	@Override
	protected boolean requiresLogin() {
		return false;
	}

	@Override
	protected boolean setNeedObserver() {
		return false;
	}//setNeedObserver

	@Override
	protected int createContetntView() {
		return R.layout.activity_data_list;
	}

	@Override
	protected void readIntentData(Intent intent) {

	}//readIntentData


	/**
	 * Turns the template's item offset into a 1-based page number: with pageSize 20, offset 0 asks
	 * for page 1 and offset 40 for page 3.
	 */
	@Override
	protected void toGetDataList() {
		((BlacklistPresenter)logic).loadData((offset/pageSize)+1,pageSize);
	}

	@Override
	protected void findViews() {
		super.findViews();
		findLayerViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		titleView.setText("黑名单");
	}

	protected BlackListAdapter checkLogin(){
		return new BlackListAdapter(this, items, TAG,this);
	}

	/**
	 * The dialog is created once and reused, but its confirm listener is replaced on every call so
	 * that it acts on the user just tapped.
	 */
	@Override
	public void onRemove(final User user) {
		if(removeDialog == null){
			removeDialog = new LogoutDialog(this);
			removeDialog.setTitle("确定将该用户从黑名单中移除?");
		}
		removeDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
			@Override
			public void rightClick() {
				((BlacklistPresenter)logic).addToBlacklist(user);
			}
		});
		removeDialog.show();
	}

	/**
	 * Action 1 is ignored, action 2 shows the returned message, all others go to the default handling.
	 */
	@Override
	public void onLogicCallback(LogicResult result, int userAction) {
		switch (userAction){
			case 1:
				break;
			case 2:
				showToast(result.getMessage());
				break;
			default:
				super.onLogicCallback(result,userAction);
				break;
		}
	}

	/**
	 * Status 2 drops the user from the list and status 1 puts it at the top. The empty state
	 * appears once no items remain; otherwise the loading indicator is hidden.
	 */
	public void onEventMainThread(BlackStatusEvent event){
		if(event.Status==2) {
			items.remove(event.user);
		}else if(event.Status==1){
			items.add(0,event.user);
		}
		adapter.notifyDataSetChanged();
		if(items.size()==0){
			showNoData();
		}else {
			hideLoadingState();
		}
	}//onEventMainThread

}
