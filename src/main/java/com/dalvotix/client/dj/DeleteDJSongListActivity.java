/*
 * Lets the user select DJ song lists and delete them in one batch. It starts from a list passed in
 * by the caller and pages more in on demand. onCreate seeds songLists and pageIndex from the
 * intent and then wires the views. Row taps and the left button toggle each row's select flag and
 * keep selectedCount, selectAllMode and the title in step. Fetches and deletes are queued as
 * MSG_BG_* codes and answered with MSG_UI_* or error codes in handleUiMessage; a successful delete
 * finishes with RESULT_OK and an isHasDeleteSomething flag, as the back key does.
 */
package com.dalvotix.client.dj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.widget.XListView;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.database.DjSongListCache;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.entity.UpdateDjCount;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.message.MessageService;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.XXListView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

/**
 * 歌单批量管理（删除）
 */
public class DeleteDJSongListActivity extends SingBaseWorkerFragmentActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XXListView listView;
	
	protected MessageLoadingDialog loadingDialog;
	private LogoutDialog confirmDialog;
	private DJSongListAdapter2 adapter;
	/**
	 * Backing rows for the adapter. The UI handlers reassign this field, so after a load it may
	 * point at the list passed in a message or at the adapter's own list.
	 */
	private ArrayList<DJSongList> songLists = new ArrayList<DJSongList>();
	private ViewFlipper dataErrorFlipper;
	private LinearLayout noDataLayout;
	private LinearLayout netErrorLayout;
	private RelativeLayout noWifiLayout;
	private TextView cancelButton;
	private TextView okButton;
	private LinearLayout bottomView;
	/**
	 * Rows requested per page. A page or initial seed shorter than this is treated as the last one
	 * and turns load-more off.
	 */
	private int pageSize = 20;
	/**
	 * Next page to fetch. It is seeded from the intent's pageIndex extra, which defaults to 1, and
	 * grows only after a non-empty fetch.
	 */
	private int pageIndex = 1;
	/**
	 * Number of rows whose select flag is set. updateSelection moves it by one per tap, and the
	 * left button sets it directly to the list size or to zero.
	 */
	private int selectedCount;
	private MessageService djListApi;
	
	/**
	 * Request codes sent to the background handler, each paired with a UI result code below.
	 */
	public static final int MSG_BG_GET_SONGLIST = 0x00010001;
	public static final int MSG_BG_GET_MORE_SONGLIST = 0x00010002;
	public static final int MSG_BG_FIRST_GET_SONGLIST = 0x00010003;
	public static final int MSG_BG_DELETE_ONE_SONGLIST = 0x00010004;
	public static final int MSG_UI_GET_SONGLIST = 0x00020001;
	public static final int MSG_UI_GET_MORE_SONGLIST = 0x00020002;
	public static final int MSG_UI_DELETE_ONE_SONGLIST = 0x00020003;
	
	/**
	 * Error and empty-result codes. Each UI case stops the list's load-more state. When no rows
	 * are showing, the case flips dataErrorFlipper to a page: 2 for network, 1 for server, 3 for
	 * no data.
	 */
	public static final int MSG_ERR_NET = 0x00030001;
	public static final int MSG_ERR_NO_NET = 0x00030002;
	public static final int MSG_ERR_SERVER = 0x00030003;
	public static final int MSG_NO_DATA = 0x00030004;
	/**
	 * True when every row is selected. It decides whether the left button selects all rows or
	 * clears them.
	 */
	boolean selectAllMode=false;
	/**
	 * Returned to the caller as isHasDeleteSomething. Only a successful delete sets it to true.
	 */
	private boolean hasDeleted=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_mysonglist);
		// Order matters: songLists must hold the passed-in rows before startLoginPage builds the
		// adapter and checks their count to decide whether load-more starts enabled.
		startOneKeyLogin();
		startLoginPage();
	}
	private void startOneKeyLogin() {
		// The caller's rows arrive serialized in the intent. A null or empty list leaves songLists
		// empty.
		ArrayList<DJSongList> initSongLists = (ArrayList<DJSongList>)getIntent().getSerializableExtra("djsonglist_bundle_data");
		// Paging continues from the page the caller supplies, or from 1 if the extra is absent.
		pageIndex=getIntent().getIntExtra("pageIndex", 1);
		if(null != initSongLists && initSongLists.size()>0) {
			songLists.addAll(initSongLists);
		}
	}
	/**
	 * Sends RESULT_OK with isHasDeleteSomething set to hasDeleted. The right button also ends up
	 * here, so the caller gets the same result whichever way the user leaves.
	 */
	@Override
	public void onBackPressed() {
		// 向前一个页面传递参数
		Intent intent=new Intent(DeleteDJSongListActivity.this,DjListDetailActivity2.class);
		Bundle bundle=new Bundle();
		bundle.putBoolean("isHasDeleteSomething", hasDeleted);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK,intent);
		finish();
		super.onBackPressed();
	}
	
	
	
	/**
	 * Creates the API client and loading dialog, then wires every view. It must run after
	 * setContentView and after songLists has been seeded.
	 */
	private void startLoginPage()  {
		djListApi = new MessageService(DeleteDJSongListActivity.this);
		if(loadingDialog == null) {
			loadingDialog = new MessageLoadingDialog(this);
		}
//		进入删除到批量管理页
		cancelButton = (TextView) findViewById(R.id.client_layer_back_button);
		titleView = (TextView) findViewById(R.id.client_layer_title_text);
		okButton = (TextView) findViewById(R.id.right_button);
		titleView.setText("歌单管理");
		bottomView = (LinearLayout) findViewById(R.id.bottom_view);
		setDeleteEnabled(false);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // The bottom bar is the delete action; onClick handles it.
        bottomView.setOnClickListener(this);
		dataErrorFlipper = (ViewFlipper) findViewById(R.id.data_error);
		// The error flipper stays hidden until an error or empty result arrives while no rows are
		// shown.
		dataErrorFlipper.setVisibility(View.GONE);
		
		TextView dataIsZero = (TextView) findViewById(R.id.tv_data_is_zero);
		noDataLayout = (LinearLayout) findViewById(R.id.no_data);
		noDataLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetWorkUtil.isNetworkAvailable(DeleteDJSongListActivity.this)) {

				} else {
					ToolUtils.showToast(DeleteDJSongListActivity.this, "无网络连接");
				}
				KGLog.d("msg", "onclikc_error_net");
			}
		});
		netErrorLayout = (LinearLayout) findViewById(R.id.net_error);
		netErrorLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetWorkUtil.isNetworkAvailable(DeleteDJSongListActivity.this)) {
					
				} else {
					ToolUtils.showToast(DeleteDJSongListActivity.this, "无网络连接");
				}
				KGLog.d("msg", "onclikc_error_server");
			}
		});
		noWifiLayout = (RelativeLayout) findViewById(R.id.no_wifi);
		noWifiLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetWorkUtil.isNetworkAvailable(DeleteDJSongListActivity.this)) {

				} else {
					ToolUtils.showToast(DeleteDJSongListActivity.this, "无网络连接");
				}
			}
		});
		
		listView = (XXListView) findViewById(R.id.lv_musicbox_songlist);
		listView.setPullRefreshEnable(false);
		adapter = new DJSongListAdapter2(songLists,DeleteDJSongListActivity.this);
		listView.setAdapter(adapter);
		// Each tap toggles the tapped row's flag, lets updateSelection shift selectedCount, then
		// refreshes the title and the left button from the new count.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DJSongList djSongList;
				// Click positions include header rows, so the header count is subtracted before
				// indexing the adapter's list.
				djSongList = adapter.getSongList().get(position - listView.getHeaderViewsCount());
//				获取点击的歌单
				if (djSongList.isSelect()) {
//					取消选中
					djSongList.setSelect(false);
				} else {
//					选中
					djSongList.setSelect(true);
				}
				adapter.notifyDataSetChanged();
				updateSelection(djSongList);
				// Example: with 5 rows and 4 selected, tapping the fifth brings selectedCount to
				// 5, selectAllMode becomes true and the left button reads 全不选.
				selectAllMode = selectedCount == songLists.size();
				if (selectedCount > 0) {
					if(selectAllMode){
						cancelButton.setText("全不选");
					}else{
						cancelButton.setText("全选");
					}
					setDeleteEnabled(true);
					titleView.setText(String.format("已选择%s个歌单", selectedCount));
				} else {
					titleView.setText("歌单管理");
					setDeleteEnabled(false);
				}
			}
		});
		listView.getXListViewHeader().setHintNormal(getString(R.string.xlistview_header_hint_normal));
		listView.getXListViewHeader().setHintReady(getString(R.string.xlistview_header_hint_ready));
		listView.getXListViewHeader().setHintLoading(getString(R.string.xlistview_header_hint_loading));
		listView.setPullRefreshEnable(false);
		listView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
		listView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
		listView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
		listView.setXListViewListener(this);
		listView.setFooterAutoLoad(true);
		listView.setFooterEmpty(true);
		listView.setPullLoadEnable(false);

		// The later setFooterEmpty(false) and setPullLoadEnable(true) calls override the earlier
		// ones. Load-more stays on unless the size check below turns it off.
		listView.setRefreshTime("");
		listView.setFooterEmpty(false);
		listView.setPullLoadEnable(true);
		lastVisitDate = getLastVisitDate();
		// The header shows how long ago lastVisitDate was, measured against the current time.
		listView.setRefreshTime(String.format(getString(R.string.xlistview_header_last_time), DateUtil.twoDateDistance(DeleteDJSongListActivity.this,lastVisitDate, new Date())));
		// Example: a seed of 12 rows with pageSize 20 counts as the last page and disables
		// load-more. A full seed of 20 rows puts the footer in state 0 instead.
		if(songLists.size() < pageSize) {
			listView.setPullLoadEnable(false);
		} else {
			listView.getXListViewFooter().setState(0);
		}
	}
	
	/**
	 * Scans the adapter's rows for ids equal to the tapped row's id and shifts selectedCount by
	 * one per match: up if the tapped row is now selected, down if not. It runs after the flag is
	 * toggled, so it reads the new state. It returns true only when a match was counted as
	 * selected.
	 */
	private synchronized boolean updateSelection(DJSongList djSoneList){
		int sz = adapter.getSongList().size();
		ArrayList<DJSongList> songList = adapter.getSongList();
		boolean isContain=false;
		for (int i = 0; i <sz; i++) {
			DJSongList djSoneL = songList.get(i);
			boolean isSelect=djSoneList.isSelect();
			if (djSoneList.getId()==djSoneL.getId()) {
				if(isSelect)
				{
					selectedCount++;
					isContain=true;
				}
				else
				{
					selectedCount--;
				}
			}
		}
		return isContain;
	}


	@Override
	protected void handleBackgroundMessage(Message msg) {
		JsonResponse json = null;
		super.handleBackgroundMessage(msg);
		switch(msg.what) {
		// Load-more fetches page pageIndex into newSongList. A null result object counts as a
		// server error, an empty list as no more data, and a non-empty list is cached and sent to
		// the UI to be appended.
		case MSG_BG_GET_MORE_SONGLIST:
			try {
				int resultCount = 0;
				ArrayList<DJSongList> newSongList = new ArrayList<DJSongList>();
				Object djSongListInfo = djListApi.fetchSongLists(pageIndex, pageSize, newSongList);
				if(djSongListInfo != null) {
					resultCount = newSongList.size();
					if(resultCount > 0) {
						// Fetched rows are also written to the local song list cache.
						DjSongListCache.saveSongLists(this, newSongList);
						Message umsg = mUiHandler.obtainMessage();
						umsg.what = MSG_UI_GET_MORE_SONGLIST;
						umsg.obj = newSongList;
						// pageIndex only moves on after a non-empty page, so a failed or empty
						// fetch asks for the same page next time.
						pageIndex++;
						mUiHandler.sendMessage(umsg);
					} else {
						mUiHandler.sendEmptyMessage(MSG_NO_DATA);
					}
				} else {
					mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
				}
			}  catch (TaggedException e) {
				e.printStackTrace();
				mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
			} catch (AppException e) {
				// AppException is reported as a network error, while TaggedException and
				// JSONException are reported as server errors.
				mUiHandler.sendEmptyMessage(MSG_ERR_NET);
				e.printStackTrace();
			} catch (JSONException e) {
				mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
				e.printStackTrace();
			}
			
			break;
		// Same fetch as load-more, but the result is sent as MSG_UI_GET_SONGLIST, which replaces
		// the adapter's rows instead of appending.
		case MSG_BG_FIRST_GET_SONGLIST:
			try {
				int resultCount = 0;
				ArrayList<DJSongList> newSongList = new ArrayList<DJSongList>();
				Object djSongListInfo = djListApi.fetchSongLists(pageIndex, pageSize, newSongList);
				if(djSongListInfo != null) {
					resultCount = newSongList.size();
					if(resultCount > 0) {
						DjSongListCache.saveSongLists(this, newSongList);
						Message umsg = mUiHandler.obtainMessage();
						umsg.obj = newSongList;
						umsg.what = MSG_UI_GET_SONGLIST;
						mUiHandler.sendMessage(umsg);
						pageIndex++;
					} else {
						mUiHandler.sendEmptyMessage(MSG_NO_DATA);
					}
				} else {
					mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
				}
			}  catch (TaggedException e) {
				e.printStackTrace();
				mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
			} catch (AppException e) {
				mUiHandler.sendEmptyMessage(MSG_ERR_NET);
				e.printStackTrace();
			} catch (JSONException e) {
				mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
				e.printStackTrace();
			}
		
		break;
		case MSG_BG_DELETE_ONE_SONGLIST:
			// ids is the comma-joined id string built in the confirm dialog.
			String ids = (String) msg.obj;
			try {
				KGLog.e("DJ", "批量删除歌单:"+ids);
				json = djListApi.deleteSongList(ids);
				if(json != null){
					if(json.isSuccess()){
						// On success the same ids, split on commas, are removed from the local
						// cache. The UI then gets arg1 = 1, and an UpdateDjCount event for the
						// current user is posted on the default EventBus.
						DjSongListCache.deleteSongLists(DeleteDJSongListActivity.this, ids.split(","));
						Message umsg = mUiHandler.obtainMessage();
						umsg.arg1 = 1;
						umsg.what = MSG_UI_DELETE_ONE_SONGLIST;
						umsg.obj = json.getMessage();
						mUiHandler.sendMessage(umsg);
						EventBus.getDefault().post(new UpdateDjCount(UserApi.getUserId()));
						
					}else{
						// A response that is not a success is sent with arg1 = 2 and the server's
						// message, which is shown as a toast.
						Message umsg = mUiHandler.obtainMessage();
						umsg.arg1 = 2;
						umsg.obj = json.getMessage();
						umsg.what = MSG_UI_DELETE_ONE_SONGLIST;
						mUiHandler.sendMessage(umsg);
					}
				}
			} catch (AppException e) {
				mUiHandler.sendEmptyMessage(MSG_ERR_NET);
				e.printStackTrace();
			} catch (JSONException e) {
				mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
				e.printStackTrace();
			} catch (TaggedException e) {
				mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
				e.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	protected void handleUiMessage(Message msg) {
		ArrayList<DJSongList> newDjList;
		super.handleUiMessage(msg);
		switch (msg.what) {
		// Replaces the adapter's rows with the fetched page and enables pull refresh. A page under
		// pageSize rows turns load-more off.
		case MSG_UI_GET_SONGLIST:
			adapter.clearSongList();
			songLists = (ArrayList<DJSongList>) msg.obj;
			adapter.setSongList(songLists);
			adapter.notifyDataSetChanged();
			listView.stopRefreshScroll();
			listView.setPullRefreshEnable(true);
			listView.stopLoadMore();
			listView.getXListViewFooter().setState(0);
			listView.stopRefresh();
			if(songLists.size() >= 0 && songLists.size() < pageSize) {
				listView.setPullLoadEnable(false);
			}
			break;
		case MSG_UI_GET_MORE_SONGLIST:
			// Appends the new page. A short page, e.g. 7 rows with pageSize 20, marks the end and
			// disables load-more.
			newDjList = (ArrayList<DJSongList>) msg.obj;
			if(newDjList != null) {
				adapter.appendSongList(newDjList);
				if(newDjList.size() >= 0 && newDjList.size() < pageSize) {
					listView.setPullLoadEnable(false);
				}
			} else {
				// With no list in the message, the adapter is rebuilt from songLists alone.
				adapter.setSongList(new ArrayList<DJSongList>());
				adapter.appendSongList(songLists);
				if(songLists.size() == 0) {
					listView.setPullLoadEnable(false);
				}
			}
			// songLists is pointed at the adapter's list so later size checks count every loaded
			// row.
			songLists = adapter.getSongList();
			KGLog.d("info", "加载完毕");
			listView.stopLoadMore();
			listView.setPullRefreshEnable(true);
			break;
		case MSG_UI_DELETE_ONE_SONGLIST:
			int arg = msg.arg1;
			String info= (String) msg.obj;
			if(arg == 1){
				// Removes every row still marked selected from the adapter's list, then redraws.
				ArrayList<DJSongList> ds = adapter.getSongList();
				ArrayList<DJSongList> removeList = new ArrayList<DJSongList>();
				int sz = ds.size();
				for (int i = 0; i <sz; i++) {
					DJSongList djSoneList=ds.get(i);
					if (djSoneList.isSelect()) {
						removeList.add(djSoneList);
					}
				}
				ds.removeAll(removeList);
				adapter.notifyDataSetChanged();
				// Shows the server's message if it has one, otherwise a default success text.
				if (TextUtils.isEmpty(info)) {
					ToolUtils.showToast(DeleteDJSongListActivity.this,"删除成功",Toast.LENGTH_LONG);
				}else {
				ToolUtils.showToast(DeleteDJSongListActivity.this,info,Toast.LENGTH_LONG);
				}
				dismissDeleteProgress();
				// Finishes at once with RESULT_OK and isHasDeleteSomething true, the same extras
				// onBackPressed sends.
				Intent intent=new Intent(DeleteDJSongListActivity.this,DjListDetailActivity2.class);
				hasDeleted=true;
				Bundle bundle=new Bundle();
				bundle.putBoolean("isHasDeleteSomething", hasDeleted);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}else if(arg == 2){
				// A rejected delete keeps the page open with the selection intact and only shows
				// the server's message.
				hasDeleted=false;
				dismissDeleteProgress();
				ToolUtils.showToast(DeleteDJSongListActivity.this, info, Toast.LENGTH_SHORT);
			}
		break;
		case MSG_ERR_NET:
			listView.stopRefreshScroll();
			listView.stopLoadMore();
			dismissDeleteProgress();
			// With rows on screen a network error is only a toast. With none, flipper page 2
			// replaces the list area.
			if(songLists != null && songLists.size() != 0) {
				showToast(getString(R.string.other_net_err));
			} else {
				dataErrorFlipper.setVisibility(View.VISIBLE);
				dataErrorFlipper.setDisplayedChild(2);
			}
			break;
		case MSG_ERR_SERVER:
			listView.stopRefreshScroll();
			listView.stopLoadMore();
			dismissDeleteProgress();
			// Same rule as above for server errors, using flipper page 1.
			if(songLists != null && songLists.size() != 0) {
				showToast(getString(R.string.server_err));
			} else {
				//服务器反馈失败
				dataErrorFlipper.setVisibility(View.VISIBLE);
				dataErrorFlipper.setDisplayedChild(1);
			}
			
			break;
			
		case MSG_NO_DATA:
			listView.stopRefreshScroll();
			listView.stopLoadMore();
			listView.stopRefresh();
			listView.setPullLoadEnable(false);
			// No toast when rows are already shown. Load-more is disabled in both cases.
			if(songLists != null && songLists.size() != 0) {
			} else {
				dataErrorFlipper.setVisibility(View.VISIBLE);
				dataErrorFlipper.setDisplayedChild(3);
			}
			break;
		case MSG_ERR_NO_NET:
			listView.stopRefreshScroll();
			listView.stopLoadMore();
			dismissDeleteProgress();
			if(songLists != null && songLists.size() != 0) {
				showToast(getString(R.string.other_net_err));
			} else {
				dataErrorFlipper.setVisibility(View.VISIBLE);
				dataErrorFlipper.setDisplayedChild(2);
			}
			break;
		}
	}
	
	/**
	 * Returns true if at least one adapter row is selected. The loop scans every row, but the flag
	 * only changes once, from false to true.
	 */
	private boolean startPhoneLogin(){
		boolean isContain=false;
		int sz = adapter.getSongList().size();
		ArrayList<DJSongList> songList = adapter.getSongList();
		for (int i = 0; i <sz; i++) {
			DJSongList djSoneList = songList.get(i);
			boolean isSelect=djSoneList.isSelect();
			if (isSelect&&!isContain) {
				isContain=true;
			}
		}
		return isContain;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left button toggles between selecting every row and clearing all. selectedCount is
		// set directly from songLists' size or to zero rather than recounted.
		case R.id.client_layer_back_button:
			if (!selectAllMode) {
				selectAllMode=true;
				// 选择全部
				selectAll(true);
				selectedCount = songLists.size();
				titleView.setText(String.format("已选择%s个歌单", selectedCount));
				cancelButton.setText("全不选");
				setDeleteEnabled(true);
			}else {
				selectAllMode=false;
				selectAll(false);
				selectedCount = 0;
				titleView.setText("歌单管理");
				cancelButton.setText("全选");
				setDeleteEnabled(false);
			}
			break;
		case R.id.right_button:
			// The right button leaves the page the same way as the back key.
			onBackPressed();
			break;
		case R.id.bottom_view:
			// Delete needs a network and at least one selected row before the confirm dialog
			// opens.
			if(!ToolUtils.checkNetwork(this)){
				ToolUtils.showToast(DeleteDJSongListActivity.this, "亲，无网络咯，请检查你的网络哦");
				return;
			}
			if(!startPhoneLogin()){
				ToolUtils.showToast(DeleteDJSongListActivity.this, "请选择歌单");
				return;
			}
			confirmDialog = new LogoutDialog(this);
			confirmDialog.setTitle("是否删除所选中歌单？");
			confirmDialog.setCancelText("取消");
			confirmDialog.setExitText("确定");
			confirmDialog.setCancelListener(new LogoutDialog.CancelListener() {
				@Override
				public void leftClick() {
					confirmDialog.dismiss();
				}
			});
			confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
				@Override
				public void rightClick() {
					// Joins the ids of selected rows in adapter order with commas. For example,
					// selecting rows with ids 12 and 40 gives "12,40".
					int sz = adapter.getSongList().size();
					StringBuffer ids = new StringBuffer();
					boolean isFirst = false;
					ArrayList<DJSongList> djSongLists = adapter.getSongList();
					for (int i = 0; i < sz; i++) {
						DJSongList djSoneList = djSongLists.get(i);
						boolean isSelected=djSoneList.isSelect();
						if (isSelected) {
							if (!isFirst) {
								ids.append(djSoneList.getId());
								isFirst = true;
							} else {
								ids.append(","+djSoneList.getId());
							}
						}
					}
					// An empty id string sends nothing. Network is checked again at confirm time,
					// before the progress dialog is shown and the request is queued.
					if (!ids.toString().equals("")) {
						if(NetWorkUtil.isNetworkAvailable(DeleteDJSongListActivity.this)){
							Message msg = mBackgroundHandler.obtainMessage();
							msg.obj = ids.toString();
							msg.what = MSG_BG_DELETE_ONE_SONGLIST;
							// The progress dialog is closed by the delete result or by any error
							// code except MSG_NO_DATA.
							showDeleteProgress();
							mBackgroundHandler.sendMessage(msg);
						}else{
							showToast(getString(R.string.http_net_unavailable));
						}
					}
				}
			});
			confirmDialog.show();
			break;
		default:
			break;
		}
	}
	/**
	 * Sets every adapter row's flag to the same value and redraws. Callers update selectedCount
	 * and the labels themselves.
	 */
	private void selectAll(boolean isSelect) {
		int songCount = adapter.getSongList().size();
		ArrayList<DJSongList> songList = adapter.getSongList();
		for (int i = 0; i < songCount; i++) {
			DJSongList djSongList = songList.get(i);
			djSongList.setSelect(isSelect);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// Pull to refresh queues the first-page fetch with the current pageIndex. Without a
		// network it posts MSG_ERR_NO_NET straight to the UI.
		if(NetWorkUtil.isNetworkAvailable(DeleteDJSongListActivity.this)) {
			KGLog.d("info", "下拉刷新");
			mBackgroundHandler.sendEmptyMessage(MSG_BG_FIRST_GET_SONGLIST);
		} else {
			mUiHandler.sendEmptyMessage(MSG_ERR_NO_NET);
		}
	}

	@Override
	public void onLoadMore() {
		// Load-more queues the next-page fetch, or reports MSG_ERR_NO_NET when there is no
		// network.
		if(NetWorkUtil.isNetworkAvailable(DeleteDJSongListActivity.this)) {
			mBackgroundHandler.sendEmptyMessage(MSG_BG_GET_MORE_SONGLIST);
		} else {
			mUiHandler.sendEmptyMessage(MSG_ERR_NO_NET);
		}
	}

	@Override
	public void onRefreshReady() {
	}

	/**
	 * 显示删除中dialog
	 */
	private void showDeleteProgress() {
		// loadingDialog is null-checked because onDestroy clears it.
		if(loadingDialog != null) {
			loadingDialog.showMessage("正在删除中...");
		}
	}

	/**
	 * 隐藏删除中dialog
	 */
	private void dismissDeleteProgress() {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses the dialog and drops the reference to it.
		if(loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		super.onDestroy();
	}
	private void setDeleteEnabled(boolean enabled) {
	}
}
