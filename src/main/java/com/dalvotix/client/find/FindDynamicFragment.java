/*
 * Shows a paged, pull-to-refresh list of DynamicData items through DynamicAdapter, loading pages
 * on worker threads and keeping a copy in a local database. List gestures call onRefresh or
 * onLoadMore, which either start a DataLoadTask thread or post to the background handler so that
 * DbLoadTask reads the database first. Results come back to handleUiMessage: message 1 for a load
 * and message 7 for the database path. Both merge the shared pendingList into the list chosen by
 * tab, then clear pendingList, and message 1 also posts a background save. dynamicType decides the
 * layout, whether tabs exist, the cache key and which page counter moves, and message 263, sent by
 * the playback callbacks, only redraws the list.
 */
package com.dalvotix.client.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.android.player.KGDBMusicOperation;
import com.zaltatro.framework.http.NetWorkUtil;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.base.ServiceException;
import com.zaltatro.framework.component.widget.XListViewListener;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.db.DynamicDbHelper;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dynamic.DynamicData;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.RegActivity;
import com.dalvotix.client.model.UserInfo;
import com.dalvotix.client.myhome.DynamicRefreshListener;
import com.dalvotix.client.myhome.DynamicUtil;
import com.dalvotix.client.myhome.RecentActivity;
import com.dalvotix.client.myhome.VisitorActivity;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.NoDataView;
import com.dalvotix.client.widget.XXListView;
import com.umeng.analytics.MobclickAgent;

import analytics.event.stats.core.EventStatistics;
import midevik.PullToZoomHelper;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Feed of dynamic posts for three action types: "com.dalvotix.client.dynamic", which needs login;
 * "com.dalvotix.client.dynamic.gc", with tabs 0 and 2 that each keep their own list and page; and
 * "com.dalvotix.client.dynamic.user", one user's posts.
 */
@EFragment
public class FindDynamicFragment extends SingBaseWorkerFragment implements
		AdapterView.OnItemClickListener, XListViewListener, DynamicRefreshListener{
	/**
	 * Set by readArguments before any view code runs, and compared against the three action
	 * strings by nearly every method, so it must be non-null by then.
	 */
	String dynamicType;
	/**
	 * Selected tab for the gc type, 0 or 2. It is saved and restored under the key "heat_new".
	 */
	public int tabIndex = 0;
	/**
	 * Profile shown for the user type. When the argument is missing, readArguments finishes the
	 * host activity.
	 */
	UserInfo userInfo;
	LoadingDialog loadingDialog;
	/**
	 * Owner written with every database row in the background save: the profile id for the user
	 * type, the logged-in user id for the other two types.
	 */
	int ownerId = 0;
	/**
	 * Before a new database load starts, the background handler joins the previous load thread, so
	 * two loads never overlap.
	 */
	private Thread dbLoadThread;
	/**
	 * Interrupted and replaced each time a network load starts. The interrupt only takes effect if
	 * the task checks for it.
	 */
	private Thread refreshThread;
	private ArrayList<DynamicData> dynamicList = new ArrayList<DynamicData>();
	private ArrayList<DynamicData> hotList = new ArrayList<DynamicData>();
	/**
	 * Batch waiting to be merged on the UI thread by messages 1 and 7. It is cleared after each
	 * merge.
	 */
	ArrayList<DynamicData> pendingList = new ArrayList<DynamicData>();
	/**
	 * typeSix and typeSeven both hold 6, and typeEight holds 7. Each handler's switch reads these
	 * as its own message codes, so the UI handler and the background handler give the same number
	 * different meanings.
	 */
	private final int typeOne = 1, typeTwo = 2, typeThree = 3, typeFour = 4, typeFive = 5, typeSix = 6, typeSeven = 6, typeEight = 7;
	/**
	 * firstPage is the page counter for every list except the gc hot tab. pageSize is used only to
	 * derive a page number from a database batch.
	 */
	private int firstPage = 1,  pageSize = 20;
	private int hotPage = 1;
	@ViewById
	public XXListView listView;
	@ViewById
	public RadioGroup tabGroup;
	@ViewById
	public View tabContainer;
	@ViewById
	public RadioButton hallRadio;
	@ViewById
	public RadioButton heatRadio;
	@ViewById
	public ViewFlipper contentFlipper;
	@ViewById
	public TextView tipText;
	@ViewById
	public NoDataView noDataView;
	@ViewById
	public RelativeLayout loginBar;
	@ViewById
	public Button loginButton;
	@ViewById
	public Button registerButton;
	
	public DynamicAdapter adapter;
	/**
	 * Created only for a user-type feed opened without an action. setZoomEnabled and setZoomOffset
	 * depend on it.
	 */
	private PullToZoomHelper pullToZoomHelper;
	
	/**
	 * Read only for the user type. Null gives the header-less, pull-to-zoom layout with pull
	 * refresh disabled; non-null keeps pull refresh enabled.
	 */
	private String sourceAction;
	
	private void hideNoDataView(){
		noDataView.setShow(false);
		noDataView.setVisibility(View.GONE);
	}
	
	/**
	 * An empty current list switches the flipper to child 3 and shows the no-data view. Otherwise
	 * the view is hidden and the list stays in front.
	 */
	private void updateContentState(){
		Logger.info("infox", "showContent");
		if(getCurrentList().size()<=0){
			noDataView.setVisibility(View.VISIBLE);
			contentFlipper.setDisplayedChild(3);
			noDataView.setShow(true);
		}else{
			noDataView.setShow(false);
			noDataView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * With an empty list, being offline leads to showLoadError (child 2) and being online shows
	 * child 0. With items on screen the list stays and only a toast reports the problem.
	 */
	private void showNetworkError(){
		updateListState(true);
		if(getCurrentList().size()<=0){
			if(!AppUtil.isNetworkAvailable(getActivity())){
				showLoadError();
			}else{
				noDataView.setVisibility(View.VISIBLE);
				noDataView.setShow(true);
				contentFlipper.setDisplayedChild(0);
			}
		}else{
			noDataView.setShow(false);
			noDataView.setVisibility(View.GONE);
			if(isAdded()){
				if(!AppUtil.isNetworkAvailable(getActivity())){
					AppUtil.showToast((android.content.Context) getActivity(), (CharSequence) getString(R.string.network_err));
				}else{
					AppUtil.showToast((android.content.Context) getActivity(), (CharSequence) getString(R.string.server_error));
				}
			}
		}
	}
	
	/**
	 * Child 1 appears only when nothing is loaded. Otherwise the user just gets a toast and keeps
	 * the current items.
	 */
	private void showNoMoreData(){
		updateListState(true);
		if(getCurrentList().size()<=0){
			noDataView.setVisibility(View.VISIBLE);
			noDataView.setShow(true);
			contentFlipper.setDisplayedChild(1);
		}else{
			noDataView.setShow(false);
			noDataView.setVisibility(View.GONE);
			if(isAdded()){
				AppUtil.showToast((android.content.Context) getActivity(), (CharSequence) getString(R.string.no_more_data));
			}
		}
	}
	
	private void showLoadError(){
		updateListState(true);
		if(getCurrentList().size()<=0){
			noDataView.setVisibility(View.VISIBLE);
			noDataView.setShow(true);
			contentFlipper.setDisplayedChild(2);
		}else{
			noDataView.setShow(false);
			noDataView.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Example: the "com.dalvotix.client.dynamic" feed with user id 42 gives
	 * "com.dalvotix.client.dynamic3_42". User-profile keys add the profile id, and add the current
	 * user id as well when an action was passed.
	 */
	final String buildCacheKey(){
		// The gc type keeps this plain form, so the hot tab's key ends in "2". The other types
		// always carry 3, because their tab group is hidden.
		String dynamicKey = dynamicType + getCurrentTab();
		if(dynamicType.equals("com.dalvotix.client.dynamic.user")) {
			if(sourceAction == null){
				dynamicKey = dynamicType + getCurrentTab() + "_" + userInfo.getId();
			}else{
				dynamicKey = dynamicType + getCurrentTab() + "_" + userInfo.getId() + "_" + DynamicUtil.getUserId();
			}
		}
		if(dynamicType.equals("com.dalvotix.client.dynamic")) {
			dynamicKey = dynamicType + getCurrentTab() + "_" + DynamicUtil.getUserId();
		}
		return dynamicKey;
	}
	
	/**
	 * Only the gc hot tab (tab 2) writes hotPage. Every other case, including gc tab 0 and tab 3
	 * of the other types, writes firstPage.
	 */
	final void setPageForTab(int page, int tab){
		if(dynamicType.equals("com.dalvotix.client.dynamic.gc") && tab == 2) hotPage = page;
		else firstPage = page;
	}

	/**
	 * Runs on the UI thread. Several codes here are answers sent from handleBackgroundMessage: 4
	 * and 5 come from a delete, and 6 comes from a delete that threw ServiceException.
	 */
	@Override
	protected void handleUiMessage(Message msg){
		super.handleUiMessage(msg);
		switch(msg.what){
		case typeSix://服务器错误
			if(loadingDialog.isShowing()) loadingDialog.dismiss();
			if(isAdded()){
				AppUtil.showToast((android.content.Context) getActivity(), (CharSequence) getString(R.string.server_error));
			}
			break;
		// Redraw only, so playback changes can refresh the item views without touching the data.
		case 263:
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			break;
		case 10066329:
			requireLogin();
			break;
		// Posted by manualResume when the list is empty, so the first page starts through the
		// list's own load-more state.
		case 4247:
			listView.startLoadMore();
			Logger.info("hzd", "manualLoadMore handler");
			break;
		// A null result counts as success. arg2 carries the tab the load was made for, and arg1
		// equal to typeTwo, the mode onRefresh passes to DataLoadTask, marks a refresh.
		case 1:
			ApiResult result = (ApiResult) msg.obj;
			if(result == null || result.isSuccess()){
				// A refresh drops the cached rows and the list, and resets the page to 1 before
				// the increment below. For example, a hot-tab refresh leaves hotPage at 2, ready
				// for the next load-more.
				if(msg.arg1 == 2) {
					saveLastUpdateTime();
					resetPage(1);
					getListForTab(msg.arg2).clear();
					adapter.resetState();
					adapter.notifyDataSetChanged();
					DynamicDbHelper.clear(getActivity(),  dynamicType + getCurrentTab());
					KGDBMusicOperation.savePlayListSelect(getActivity(), 1, buildCacheKey());
				}
				// Reads the page of the visible tab but writes the page of tab arg2, so the two
				// agree only while the user stays on the tab that started the load.
				setPageForTab(getCurrentPage() + 1, msg.arg2);
				if(pendingList.size() > 0){
					getListForTab(msg.arg2).addAll(pendingList);
					adapter.notifyDataSetChanged();
					// The batch is copied because pendingList is cleared on the UI thread while
					// the background thread is still saving. If the post fails, the batch stays in
					// pendingList.
					ArrayList<DynamicData> mallSongs = new ArrayList<DynamicData>();
					mallSongs.addAll(pendingList);
					Message msg2 = backgroundHandler.obtainMessage();
					msg2.what = typeSix;
					msg2.arg1 = msg.arg2;
					msg2.obj = mallSongs;
					boolean success = backgroundHandler.sendMessage(msg2);
					if(success){
						pendingList.clear();
					}
					updateListState(true);
				}else{
					updateListState(true);
				}
				updateContentState();
			}else{
				AppUtil.showToast((android.content.Context) getActivity(), (CharSequence) result.getMessage());
				updateListState(true);
			}
			break;
		// When the page is still 0 or less, it is taken from the batch size, for example 45 rows /
		// 20 = 2. The list then shows the batch before a refresh is decided.
		case 7:
			if(pendingList.size() > 0){
				if(getPageForTab(msg.arg2) <= 0){
					setPageForTab(pendingList.size()/pageSize, msg.arg2);
				}else{
					Logger.info("infox", "数据库中获取数据PageIndex"+getPageForTab(msg.arg2));
				}
				getListForTab(msg.arg2).addAll(pendingList);
				adapter.notifyDataSetChanged();
				pendingList.clear();
			}
			if(getListForTab(msg.arg2).size()>0){
				updateListState(true);
				// A visited profile refreshes through toggleVisitorLoading, which calls onRefresh.
				// The user's own profile pulls the header. The other types refresh on their own
				// only on wifi.
				if(dynamicType.equals("com.dalvotix.client.dynamic.user")){
					if(this.sourceAction == null){
						toggleVisitorLoading(true);
					}else{
						listView.startRefresh();
					}
				}else{
					if(NetWorkUtil.getNetworkType(getActivity()).equals("wifi")){
						listView.startRefresh();
					}
				}
			}else{
				interruptThread(refreshThread);
				Logger.debug("hzd", "MSG_GET_DATA_DB onRefresh1");
				refreshThread = new Thread(new DataLoadTask(this, typeOne, msg.arg2));
				refreshThread.setPriority(3);
				refreshThread.start();
			}
			break;
		case 4:
			if(loadingDialog.isShowing()) loadingDialog.dismiss();
			ApiResult result4 = (ApiResult) msg.obj;
			// arg1 is the list position captured when the delete was confirmed. The row is removed
			// only on success or a null result.
			if(result4 == null || result4.isSuccess()){
				getCurrentList().remove(msg.arg1);
				adapter.notifyDataSetChanged();
				if(getCurrentList().size()<=0){
					updateContentState();
				}
			}else{
				AppUtil.showToast((android.content.Context) getActivity(), (CharSequence) result4.getMessage());
			}
			break;
		// Redraws through message 263 and then reports whether the device is offline or the server
		// failed.
		case 48:
			uiHandler.sendEmptyMessage(263);
			if(isAdded()){
				if(!AppUtil.isNetworkAvailable(getActivity())){
					AppUtil.showToast((android.content.Context) getActivity(), (CharSequence) getString(R.string.network_err));
				}else{
					AppUtil.showToast((android.content.Context) getActivity(), (CharSequence) getString(R.string.server_error));
				}
			}
			break;
		case 64:
			uiHandler.sendEmptyMessage(263);
			ApiResult result2 = (ApiResult)msg.obj;
			if(result2 != null && !result2.isSuccess()){
				AppUtil.showToast((android.content.Context) getActivity(), (CharSequence) result2.getMessage());
			}
			break;
		case 5:
			if(loadingDialog.isShowing()) loadingDialog.dismiss();
			if(isAdded()){
				AppUtil.showToast((android.content.Context) getActivity(), (CharSequence) getString(R.string.no_more_data));
			}
			break;
		case 3:
			if(isAdded()){
				showNoMoreData();
			}
			break;
		case 2:
			showNetworkError();
			break;
		}
	}
	
	

	/**
	 * Every caller here passes true, which only resets the footer. False would mark the footer
	 * empty and turn off pull-to-load.
	 */
	public void updateListState(boolean hasMore){
		toggleVisitorLoading(false);
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getLastUpdateText());
		listView.requestLayout();
		if(hasMore){
			listView.resetFooter();
		}else{
			listView.setFooterEmpty(hasMore);
			listView.setPullLoadEnable(hasMore);
		}
	}
	
	
	/**
	 * With null args, dynamicType keeps whatever was set before. After a restore, onCreateView has
	 * already set it.
	 */
	private void readArguments(Bundle args){
		if(args != null){
			dynamicType = args.getString("com.dalvotix.client.dynamic.action");
		}
		
		// For the user type the activity is finished when no profile was passed, and the method
		// stops before the other type checks.
		if(dynamicType.equals("com.dalvotix.client.dynamic.user")){
			userInfo = (UserInfo)args.getSerializable("com.dalvotix.client.dynamic.user");
			if(userInfo == null){
				getActivity().finish();
				return;
			}
			ownerId = userInfo.getId();
			sourceAction = args.getString("action");
		}
		
		if(dynamicType.equals("com.dalvotix.client.dynamic.gc")){
			ownerId = DynamicUtil.getUserId();
		}
		
		if(dynamicType.equals("com.dalvotix.client.dynamic")){
			ownerId = DynamicUtil.getUserId();
		}
	}
	
	
	/**
	 * Exceptions from interrupt are ignored, so a dead or unstarted thread is simply passed over.
	 */
	private void interruptThread(Thread thread){
		if(thread != null){
    		try {
				thread.interrupt();
			} catch (Exception e) {
			}
    	}
	}

	
	/**
	 * The tab is passed in rather than read from the view, so a result lands in the list it was
	 * loaded for. Tab 3, or any type other than gc, gives dynamicList.
	 */
	private ArrayList<DynamicData> getListForTab(int currentTabIndex){
		ArrayList<DynamicData> mDynamicList = dynamicList;
		if(dynamicType.equals("com.dalvotix.client.dynamic.gc")){
			switch(currentTabIndex){
			case 0:
				mDynamicList = dynamicList;
				break;
			case 2:
				mDynamicList = hotList;
				break;
				
			}
		}
		return mDynamicList;
	}
	
	private int getPageForTab(int tab){
		int pageIndex = firstPage;
		if(dynamicType.equals("com.dalvotix.client.dynamic.gc")){
			switch(tab){
			
			case 0:
				pageIndex = firstPage;
				break;
			case 2:
				pageIndex = hotPage;
				break;
				
			}
		}
		return pageIndex;
	}
	
	/**
	 * Acts only for the user type hosted by VisitorActivity. Passing true also starts a network
	 * refresh through onRefresh.
	 */
	private void toggleVisitorLoading(boolean load){
		if(dynamicType.equals("com.dalvotix.client.dynamic.user")){
			if(getActivity() instanceof VisitorActivity){
				VisitorActivity tempActivity = ((VisitorActivity)getActivity());
				if(load){
					tempActivity.showTopLoad();
					onRefresh();
				}else{
					tempActivity.dismissTopLoad();
				}
			}
		}
	}
	
	private void resetPage(int pageIndex){
		setPageForTab(pageIndex, getCurrentTab());
	}
	
	/**
	 * A tab that already holds items is shown as it is. An empty tab goes on past the switch and
	 * starts load-more, which fetches its first page.
	 */
	final void selectTab(int tabIndex){
		this.tabIndex = tabIndex;
		listView.resetFooter();
		listView.stopRefresh();
		listView.stopLoadMore();
		hideNoDataView();
		switch(tabIndex){
		case 0:
			adapter.setList(dynamicList);
			listView.setSelection(0);
			if(getCurrentList().size()>0) return;
			break;
		case 2:
			adapter.setList(hotList);
			listView.setSelection(0);
			if(getCurrentList().size()>0) return;
			break;
		}
		listView.setFooterEmpty(false);
		 
		listView.resetFooter();
		listView.showLoadMore();
		listView.stopLoadMore();
		listView.startLoadMore();
		Logger.info("hzd", "setHallOrHeat");
	}
	

	/**
	 * The network check comes before the dialog, so an offline user gets a toast instead of a
	 * confirmation. The listener gets the position that message 4 will later remove.
	 */
	final void confirmDelete(final int position){
		if(getActivity() != null && !getActivity().isFinishing()){
			if(!AppUtil.isNetworkAvailable(getActivity())){
				AppUtil.showToast((android.content.Context) getActivity(), (CharSequence) getResources().getString(R.string.network_err));
				return;
			}
			ConfirmDialog dialog = new ConfirmDialog(getActivity());
			dialog.setMessage("确定删除？");
			dialog.setRightText("确定");
			dialog.setLeftText("取消");
			dialog.setRightClickListener(new DeleteConfirmListener(this, position));
			dialog.show();
		}
	}
	
	
	/**
	 * 3 stands for the single list of the non-gc types, whose tab group init hides. Cache keys, DB
	 * keys and message arg2 all use this number.
	 */
	final int getCurrentTab(){
		if(tabGroup.getVisibility() == View.GONE){
			return 3;
		}else{
			return tabIndex;
		}
	}
	
	/**
	 * The login bar shows only on the dynamic type while logged out.
	 */
	private void updateLoginBar(){
		if(dynamicType.equals("com.dalvotix.client.dynamic")){
			if(!MyApplication.getInstance().isLogin){
				loginBar.setVisibility(View.VISIBLE);
			}else{
				loginBar.setVisibility(View.GONE);
			}
		}else{
			loginBar.setVisibility(View.GONE);
		}
	}
	
	private void initPullToZoom(){
		pullToZoomHelper = new PullToZoomHelper(listView, false);
		pullToZoomHelper.setZoomEnabled(false);
	}
	

	/**
	 * On restore, the saved bundle holds the original arguments as well, copied there by
	 * onSaveInstanceState, so readArguments can rebuild everything from it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		if(savedInstanceState!=null){
			dynamicType = savedInstanceState.getString("type");
			tabIndex = savedInstanceState.getInt("heat_new");
			readArguments(savedInstanceState);
		}else{
			readArguments(getArguments());
		}
		try {
			// This local shadows the field and reads the live arguments. Any exception, such as
			// missing arguments, falls back to the default layout.
			String sourceAction = getArguments().getString("action");
			if(sourceAction != null && sourceAction.equals(RecentActivity.class.getName())){
				view = inflater.inflate(R.layout.fgt_dynamic, null);
			}else if("com.dalvotix.client.dynamic.user".equals(dynamicType)){
				view = inflater.inflate(R.layout.fgt_dynamic_user, null);
			}else{
				view = inflater.inflate(R.layout.fgt_dynamic, null);
			}
		} catch (Exception e) {
			view = inflater.inflate(R.layout.fgt_dynamic, null);
		}
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Runs once the views are injected. loadingDialog and adapter are created here, and the
	 * handlers and listeners that use them depend on that.
	 */
	@AfterViews
	public void init(){
		Logger.info("FindDynamicFragment", "init");
		loadingDialog = new LoadingDialog(getActivity());
		hideNoDataView();
		contentFlipper.setVisibility(View.VISIBLE);
		updateLoginBar();
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		if(!dynamicType.equals("com.dalvotix.client.dynamic.gc")){
			tabGroup.setVisibility(View.GONE);
			tabContainer.setVisibility(View.GONE);
		}
		listView.getXListViewHeader().setHintNormal(getString(R.string.msg_listview_nomal));
		listView.getXListViewHeader().setHintReady(getString(R.string.msg_listview_ready));
		listView.getXListViewHeader().setHintLoading(getString(R.string.msg_listview_loading));
		listView.getXListViewFooter().setHintEmpty(getString(R.string.msg_listview_empty));
		listView.getXListViewFooter().setHintNormal(getString(R.string.msg_listview_get_more));
		listView.getXListViewFooter().setHintReady(getString(R.string.msg_listview_footer_ready));
		listView.setFooterAutoLoad(true);
		// A zero-height header occupies position 0 in a visited-profile list. onItemClick
		// subtracts header rows to account for it.
		if(dynamicType.equals("com.dalvotix.client.dynamic.user") && this.sourceAction==null){
			View headView = new View(getActivity());
			headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
			listView.addHeaderView(headView);
		}
		// The adapter starts on dynamicList. selectTab swaps the list when the gc type moves to a
		// tab.
		adapter = new DynamicAdapter(dynamicList,getActivity(),dynamicType + getCurrentTab(), new AdapterCallback(this), uiHandler);
		adapter.setDynamicType(dynamicType);
		listView.setAdapter(adapter);
		listView.showLoadMore();
		listView.setPullLoadEnable(true);
		 tipText.setText("快关注喜爱的音乐人，获取独家的最新动态！");
		if(dynamicType.equals("com.dalvotix.client.dynamic.user")){
			
			if(this.sourceAction==null){
				listView.removeHeaderView(listView.getXListViewHeader());
				listView.setPullRefreshEnable(false);
				initPullToZoom();
				tipText.setText("他还未发表任何内容哦");
			}else{
				tipText.setText("你还未发表任何内容哦");
				listView.setPullRefreshEnable(true);
			}
			if(userInfo == null){
				listView.setVisibility(View.GONE);
				AppUtil.showToast((android.content.Context) getActivity(), (CharSequence) "参数传递错误");
			}
			
		}
		updateRefreshTime();
		// heatRadio is checked before the listeners are attached, so no listener fires here. The
		// gc type then selects tab 2 explicitly.
		heatRadio.setChecked(true);
		hallRadio.setOnCheckedChangeListener(new HallCheckListener(this));
		heatRadio.setOnCheckedChangeListener(new HeatCheckListener(this));

		if(dynamicType.equals("com.dalvotix.client.dynamic.gc")){
			selectTab(2);
		}
		if(dynamicType.equals("com.dalvotix.client.dynamic.user")){
		}
		// The dynamic type starts loading through manualResume, which does nothing while logged
		// out.
		if(dynamicType.equals("com.dalvotix.client.dynamic")){
			manualResume();
		}
	}
	

	/**
	 * Same choice as getPageForTab, but for the visible tab.
	 */
	private int getCurrentPage(){
		int pageIndex = firstPage;
		if(dynamicType.equals("com.dalvotix.client.dynamic.gc")){
			switch(getCurrentTab()){
			case 0:
				pageIndex = firstPage;
				break;
			case 2:
				pageIndex = hotPage;
				break;
			}
			
		}
		return pageIndex;
	}
	
	final ArrayList<DynamicData> getCurrentList(){
		ArrayList<DynamicData> mDynamicList = dynamicList;
		if(dynamicType.equals("com.dalvotix.client.dynamic.gc")){
			switch(getCurrentTab()){
			case 0:
				mDynamicList = dynamicList;
				break;
			case 2:
				mDynamicList = hotList;
				break;
				
			}
		}
		return mDynamicList;
	}
	
	/**
	 * A filled list or a user feed loads the next page from the network. An empty list of the
	 * other types first asks the background handler to read the database, and removing pending
	 * copies keeps repeated taps down to one request.
	 */
	private void startDataLoad(){
		if (getCurrentList().size() > 0 || dynamicType.equals("com.dalvotix.client.dynamic.user")) {
			interruptThread(refreshThread);
			Logger.debug("hzd", "getDataNet onRefresh1");
			refreshThread = new Thread(new DataLoadTask(this,typeOne, getCurrentTab()));
			refreshThread.setPriority(3);
			refreshThread.start();
		}else{
			backgroundHandler.removeMessages(typeEight);
			backgroundHandler.sendEmptyMessage(typeEight);
		}
		
	}
	
	/**
	 * Opens the detail screen with request code 101. onActivityResult then writes the edited item
	 * back at the same index.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		String eventID="";
		
		if(this.dynamicType.equals("com.dalvotix.client.dynamic.gc")){
			FindEventTracker.onGroupDynamicDetail(getActivity());
		}
		if(this.dynamicType.equals("com.dalvotix.client.dynamic")){
			FindEventTracker.onDynamicDetail(getActivity());
		}
		if(this.dynamicType.equals("com.dalvotix.client.dynamic.user")){
			eventID="v4_5_0_jk_toDetail";
		}
		
		MobclickAgent.onEvent(getActivity(), eventID);
		
		if(Logger.isDebug()){
			EventStatistics.getInstance().onEvent(eventID, 1);
		}
		
		Intent intent = new Intent();
		intent.setClass(getActivity(), FindDynamicDetailsActivity_.class);
		// Header rows are not data. For example, with one header row, a tap on position 3 becomes
		// list index 2.
		int index = position - listView.getHeaderViewsCount();
		intent.putExtra("index", index);
		Bundle bundle = new Bundle();
		if(getCurrentList().size() > 0){
			
			bundle.putSerializable("dynamicData", getCurrentList().get(index));
			bundle.putSerializable("dynamicType", dynamicType + getCurrentTab());
			intent.putExtras(bundle);
			getActivity().startActivityForResult(intent, 101);	
		}
	}
	

	@Override
	public void onLoadMore() {
		Logger.debug("hzd", "onLoadMore");
		startDataLoad();
	}

	/**
	 * Always a full reload: typeTwo makes message 1 clear the list and its cached rows.
	 */
	@Override
	public void onRefresh() {
		interruptThread(refreshThread);
		refreshThread = new Thread(new DataLoadTask(this,typeTwo, getCurrentTab()));
		refreshThread.setPriority(3);
		refreshThread.start();
		Logger.debug("hzd", "LoadDynamic onRefresh1");
		
	}

	/**
	 * Prefixing the type keeps the cache tags of the three feeds apart. For example, the user feed
	 * gets the user action string followed by the class name.
	 */
	protected String getCacheTag(){
		String key = getClass().getName();
		if(dynamicType!=null && dynamicType.length()>0){
			key = dynamicType + key;
		}
		return key;
	}

	/**
	 * Skipped before the view exists and for a logged-out dynamic feed. An empty list starts
	 * loading through message 4247, while a filled list is only laid out again.
	 */
	public void manualResume() {
		if(getView() == null || (dynamicType!=null && dynamicType.equals("com.dalvotix.client.dynamic") && !MyApplication.getInstance().isLogin)){
			return;
		}
		if(dynamicType!=null){
			if(dynamicType.equals("com.dalvotix.client.dynamic")){
				ownerId = DynamicUtil.getUserId();
			}
		}
		Logger.info("infox","ManualResume");
		if(listView != null){
			if(getCurrentList().size()<=0){
				if(listView != null) {
					updateRefreshTime();
					listView.resetFooter();
					listView.showLoadMore();
					uiHandler.sendEmptyMessage(4247);
				}	
			}else{
				getView().requestLayout();
			}
		}
	}
	

	
	@Override
	public void onLoggedIn(){
		super.onLoggedIn();
		if(dynamicType.equals("com.dalvotix.client.dynamic")){
			updateLoginBar();
			manualResume();
			noDataView.setVisibility(View.GONE);
			loginBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		adapter.refreshUserState();
		MyApplication.getAppConfig().dynamicChanged = false;
	}

	/**
	 * A logged-out dynamic feed loses its items and page, so the next login reloads from page 1.
	 */
	@Override
	public void onLoggedOut(){
		super.onLoggedOut();
		if(dynamicType.equals("com.dalvotix.client.dynamic")){
			resetPage(1);
			getCurrentList().clear();
			adapter.resetState();
			adapter.notifyDataSetChanged();
			updateLoginBar();
		}
		new Thread(new RefreshTask(this)).start();
	}
	
	/**
	 * 后台消息：删除动态、写入数据库、从数据库加载
	 */
	@Override
	protected void handleBackgroundMessage(Message msg){
		super.handleBackgroundMessage(msg);
		switch(msg.what){
		case typeEight://从数据库中加载
			// Waits for the previous database load to end before replacing the thread. An
			// interrupted wait leaves the old reference in place.
			if (dbLoadThread != null) {
				try {
					dbLoadThread.join();
					dbLoadThread = null;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			dbLoadThread = new Thread(new DbLoadTask(this, getCurrentTab()));
			dbLoadThread.setPriority(3);
			dbLoadThread.start();
			break;
		// msg.arg1 is sent back unchanged, so message 4 knows which row to remove. ApiException is
		// reported as 5 and ServiceException as 6.
		case 4:
			DynamicData songData = (DynamicData)msg.obj;
			
			Message msg2 = uiHandler.obtainMessage();
			msg2.what = 4;
			msg2.arg1 = msg.arg1;
			try {
				ApiResult result = new DynamicFetcher().delete(songData.getId(), DynamicUtil.getSign(getActivity()));
				msg2.obj = result;
				uiHandler.sendMessage(msg2);
			} catch (ApiException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(5);
			} catch (ServiceException e) {
				uiHandler.sendEmptyMessage(6);
				e.printStackTrace();
			}
			
			break;
		// The page marker is saved under the cache key first. Then each item is written under
		// dynamicType plus the tab in arg1; one failing row is logged and skipped, and the rest
		// are still written.
		case typeSix://保存到数据库
			ArrayList<DynamicData> mallSongs = (ArrayList<DynamicData>) msg.obj;
			
			if(mallSongs!=null && mallSongs.size()>0){
				KGDBMusicOperation.savePlayListSelect(getActivity(), getCurrentPage(), buildCacheKey());
				for(int i=0;i<mallSongs.size();i++){
					try {
						DynamicDbHelper.save(mallSongs.get(i), dynamicType + msg.arg1, getActivity(), ownerId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The copy made in message 1 is owned here, so clearing it does not touch the list
				// shown on screen.
				mallSongs.clear();
			}else{
				Logger.info("infox", "添加到DBNUll");
			}
			break;
		
		}
	}
	
	/**
	 * The arguments are copied in too, because restore passes this bundle to readArguments instead
	 * of the original arguments.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(outState != null){
			outState.putAll(getArguments());
			outState.putString("type", dynamicType);
			outState.putInt("heat_new", tabIndex);
			
		}
		super.onSaveInstanceState(outState);
	}

	@Click
	public void onLoginClick(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		getActivity().startActivity(intent);
	}
	
	@Click
	public void onRegisterClick(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), RegActivity.class);
		getActivity().startActivity(intent);
	}
	
	/**
	 * Offline, a toast is shown and nothing else happens. Online, the no-data view is hidden and a
	 * load-more starts.
	 */
	@Click
	public void onNoDataClick(){
		if(!AppUtil.isNetworkAvailable(getActivity())){
			AppUtil.showToast((android.content.Context) getActivity(), (CharSequence) getResources().getString(R.string.network_err));
			return;
		}
		hideNoDataView();
		listView.showLoadMore();
		listView.startLoadMore();
		Logger.info("hzd", "no_data_view");
	}

	public void updateRefreshTime() {
		lastUpdateTime = getLastUpdateTime();
		listView.setRefreshTime(getLastUpdateText());
	}

	public void scrollToTop() {
		listView.setSelection(1);
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		if(contentFlipper!=null){
			contentFlipper.stopFlipping();
		}
	}

	/**
	 * Request 101 replaces the item edited on the detail screen, and the index is checked against
	 * the visible list first. Request 100 replaces a song list only on an item that already has
	 * one.
	 */
	@Override
	public void onActivityResult(int request, int result, Intent intent){
		if(adapter==null) return;
		super.onActivityResult(request, result, intent);
		if(request == 101 && intent!=null){
			int index = intent.getIntExtra("index", -1);
			DynamicData data = (DynamicData) intent.getSerializableExtra("dynamicData");
			if(data!=null && index>=0 && index<getCurrentList().size()){
				getCurrentList().set(index, data);
				adapter.notifyDataSetChanged();
			}
			
		}
		if(request == 100 && intent!=null){
			DJSongList songList = (DJSongList)intent.getSerializableExtra("DJSongList");
			int index = intent.getIntExtra("index", -1);
			if(songList!=null && index>=0 && index<getCurrentList().size()){
				if(getCurrentList().get(index).getSongList()!=null){
					getCurrentList().get(index).setSongList(songList);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}


	/**
	 * Becoming visible redraws the rows once, so playback state that changed while hidden shows
	 * up.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		if(isVisibleToUser){
			if(uiHandler!=null){
				uiHandler.removeMessages(263);
				uiHandler.sendEmptyMessage(263);
			}
		}
	}

	

	public void setZoomEnabled(boolean can) {
		pullToZoomHelper.setZoomEnabled(can);
	}

	public void onZoomStateChanged(boolean can) {
		
		
	}

	/**
	 * Removing before sending merges a burst of playback events into a single pending redraw. The
	 * playback callbacks below follow the same pattern.
	 */
	@Override
	public void updateCurrentSong() {
		super.updateCurrentSong();
		uiHandler.removeMessages(263);
		uiHandler.sendEmptyMessage(263);
	}

	@Override
	public void onPlaybackError() {
		super.onPlaybackError();
		if (uiHandler != null) {
			uiHandler.removeMessages(263);
			uiHandler.sendEmptyMessage(263);
		}
	}

	@Override
	public void onPlaybackStarted() {
		super.onPlaybackStarted();
		if (uiHandler != null) {
			uiHandler.removeMessages(263);
			uiHandler.sendEmptyMessage(263);
		}
	}

	@Override
	public void onPlaybackPrepared() {
		super.onPlaybackPrepared();
		if (uiHandler != null) {
			uiHandler.removeMessages(263);
			uiHandler.sendEmptyMessage(263);
		}
	}

	@Override
	public void onPlaybackEnd() {
		super.onPlaybackEnd();
		if (uiHandler != null) {
			uiHandler.removeMessages(263);
			uiHandler.sendEmptyMessage(263);
		}
	}

	@Override
	public void onPlaybackPaused() {
		super.onPlaybackPaused();
		if (uiHandler != null) {
			uiHandler.removeMessages(263);
			uiHandler.sendEmptyMessage(263);
		}
	}

	@Override
	public void onPlaybackStopped() {
		super.onPlaybackStopped();
		if (uiHandler != null) {
			uiHandler.removeMessages(263);
			uiHandler.sendEmptyMessage(263);
		}
	}

	public void setZoomOffset(int offset) {
		pullToZoomHelper.setOffset(offset);
		
	}

	/**
	 * Hides the empty view and, for a visited profile, shows the top indicator and refreshes.
	 */
	public void reload() {
		hideNoDataView();
		toggleVisitorLoading(true);
	}

	public void onStopLoading() {
	}

	@Override
	public void OnPlayOnResume() {
		super.OnPlayOnResume();
		if (uiHandler != null) {
			uiHandler.removeMessages(263);
			uiHandler.sendEmptyMessage(263);
		}
	}

	
}
