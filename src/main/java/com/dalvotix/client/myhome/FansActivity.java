/*
 * Shows a paged list of fans or followed users, or of tags when the type extra is "36", for the
 * user id passed in the launching intent. Refresh and load-more set pageIndex and post message 7
 * (users) or 36 (tags) to the worker handler. handleWorkerMessage calls DynamicUtil off the UI
 * thread, parses the JSON and posts a page as message 17 or an error as message 9 to the UI
 * handler. handleUiMessage appends each page to the users or tags list that the adapter reads,
 * ends the list's loading state and switches a ViewFlipper between the empty, error, network-error
 * and message panels (children 0 to 3). readIntentExtras must run before initViews, because the
 * adapter and the title depend on type.
 */
package com.dalvotix.client.myhome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.base.ServiceException;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.widget.XListViewListener;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.listener.OnSizeChangedListener;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.model.Tag;
import com.dalvotix.client.model.UserInfo;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.widget.XXListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的粉丝、关注好友、标签界面
 */
@SuppressLint("ValidFragment")
public class FansActivity extends SingBaseWorkerFragmentActivity implements
		OnClickListener, OnItemClickListener, XListViewListener, OnSizeChangedListener {
	/**
	 * Shared with FansAdapter. A page from message 17 is appended here, and the list is cleared
	 * first only when pageIndex is 1.
	 */
	private ArrayList<UserInfo> users = new ArrayList<UserInfo>();
	private FansAdapter adapter;
	/**
	 * One-based page number. onRefresh resets it to 1. onLoadMore derives it from the row count,
	 * so 40 rows with pageSize 20 give 40 / 20 + 1 = 3.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * onLoadMore requests a further page only while this is true.
	 */
	private boolean hasMore = true;
	private UserInfo user;
	private int userId;
	/**
	 * Selects the request and the texts: "listfanss" and "listfriends" load users, and "36" loads
	 * tags.
	 */
	private String type;
	private boolean isHomePage;
	private ArrayList<Tag> tags = new ArrayList<Tag>();
	XXListView listView;
	ViewFlipper viewFlipper;

	/**
	 * With rows present, hides the flipper. With an empty list, shows a fans or following message
	 * through showMessage, worded for the viewer's own page or someone else's by isHomePage. Other
	 * types show no message here.
	 */
	private void updateEmptyState(boolean isError) {
		TextView timesText = (TextView) viewFlipper
				.findViewById(R.id.times_text);
		TextView labelView = (TextView) viewFlipper
				.findViewById(R.id.hongdian_text);
		if(adapter.getCount()>0){
			viewFlipper.setVisibility(View.GONE);
			viewFlipper.setDisplayedChild(0);
		}
		else{
			if (adapter.getCount() == 0) {
				if (type.equals("listfanss")) {
					if (isHomePage)
						showMessage("您还没有粉丝哦！");
					else
						showMessage("他还没有粉丝哦！");
				} else if (type.equals("listfriends")) {
					if (isHomePage)
						showMessage("您还没有关注任何人哦！");
					else
						showMessage("他还没有关注任何人哦！");
				}
			}  else {
				viewFlipper.setVisibility(View.VISIBLE);
				if (isError) {
					viewFlipper.setDisplayedChild(1);
				} else {
					viewFlipper.setDisplayedChild(0);
				}
			}
		}
	}

	/**
	 * Refreshes the adapter, stops the header and footer animations and updates the last-refresh
	 * label. Passing true marks the footer empty and turns off pull-to-load, so no later page is
	 * requested until the list is reset.
	 */
	private void finishListRefresh(boolean ifLoadAll) {
		Logger.debug("","" + ifLoadAll);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getRefreshTime());
		if (ifLoadAll) {
			listView.setFooterEmpty(true);
			listView.setPullLoadEnable(!ifLoadAll);
		} else {
			listView.setFooterEmpty(false);
			listView.setPullLoadEnable(!ifLoadAll);
		}
	}

	/** 读取启动Intent的参数 */
	protected void readIntentExtras() {
		user = (UserInfo) this.getIntent().getExtras()
				.getSerializable("User");
		userId = this.getIntent().getIntExtra("", 0);
		type = this.getIntent().getStringExtra("Type");
		isHomePage = getIntent().getBooleanExtra("isHome", false);
		// A zero id means no user was passed, so the activity finishes. finish() does not return
		// early, so onCreate still goes on to initViews afterwards.
		if (userId == 0) {
			finish();
			showToast("");
		}
	}

	/** 初始化对应的View */
	protected void initViews() {
		listView = (XXListView) this.findViewById(R.id.listView_song_fans);
		// The adapter receives uiHandler so that item views can post message 18, and it receives
		// type and isHomePage, which readIntentExtras must already have set.
		adapter = new FansAdapter(this, uiHandler, users, type,
				isHomePage, tags);
		viewFlipper = (ViewFlipper) findViewById(R.id.song_fans_viewflipper);
		viewFlipper.setOnClickListener(this);
		listView.setScrollListener(this);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		initListView();
	}

	private String getRefreshTime() {
		// Fills the header's last-time format with the distance between the last visit date and
		// now.
		return String.format(getString(R.string.xlistview_header_last_time),
				DateUtil.twoDateDistance(this, getLastVisitDate(), new Date()));
	}

	private void showNetworkError() {
		viewFlipper.setVisibility(View.VISIBLE);
		viewFlipper.setDisplayedChild(2);
	}

	private void initListView() {
		initTitleBar();
		loadingDialog = new LoadingDialog(this);
		// The title is chosen by type, with null checks so that a missing extra does not throw
		// here.
		if (type != null && type.equals("listfanss")) {
			setTitleText("");
		} else if (type != null && type.equals("listfriends")) {
			setTitleText("");
		} else if (type != null) {
			setTitleText("");
		} else {
			setTitleText("");
		}
		viewFlipper.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setFooterEmpty(false);
		listView.setFooterAutoLoad(true);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(this);
		listView.getXListViewHeader().setHintNormal(getString(R.string.ptr_header_hint_normal));
		listView.getXListViewHeader().setHintReady(getString(R.string.ptr_header_hint_ready));
		listView.getXListViewHeader().setHintLoading(getString(R.string.ptr_header_hint_loading));
		// The refresh is started last, after the listener and the adapter are attached.
		listView.startRefresh();
	}

	@Override
	protected void handleUiMessage(Message msg) {
		// Any UI message first dismisses the loading dialog that the follow toggle shows.
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		switch (msg.what) {
		// When arg2 is 2, the tag in obj is removed, and an emptied list is marked fully loaded.
		// When arg1 is 2, the user in obj is removed and an up_success broadcast is sent.
		// Otherwise only the loading state ends.
		case 8:
			if (msg.arg2 == 2) {
				Tag tag = (Tag) msg.obj;
				if (tag != null) {
					tags.remove(tag);
				}
				adapter.notifyDataSetChanged();

				if (adapter != null && adapter.getCount() <= 0) {
					finishListRefresh(true);
				}
				break;
			}
			if (msg.arg1 == 2) {
				UserInfo u = (UserInfo) msg.obj;
				if (u != null) {
					Intent intent = new Intent("com.dalvotix.client.up_success");
					intent.putExtra("com.dalvotix.client.up_success",
							"com.dalvotix.client.up_success_de");
					sendBroadcast(intent);
					users.remove(u);
				}
				adapter.notifyDataSetChanged();
				break;
			}
			listView.stopLoadMore();
			finishListRefresh(false);
			break;
		// Error report. A toast is shown only when rows are visible; otherwise the flipper panels
		// show the state. arg2 36 is a server or API failure, and arg1 38 marks the empty-data
		// case, which skips the error panel. arg2 37 is a service or parse exception and shows the
		// empty panel when there are no rows.
		case 9:
			if (msg.obj != null && msg.obj.toString().length() > 0) {
				if (adapter.getCount() > 0) {
					showToast(msg.obj.toString());
				}
			}
			listView.stopLoadMore();
			switch (msg.arg2) {
			case 36:
				updateEmptyState(false);
				finishListRefresh(true);
				if (msg.arg1 != 38 && adapter.getCount() <= 0) {
					showErrorView();
				}
				break;
			case 37:
				updateEmptyState(true);
				finishListRefresh(false);
				if(adapter.getCount() <=0){
					showEmpty();
				}
				break;
			default:
				break;
			}
			break;
		// With no break here, message 16 also runs the message 18 handling below, using its own
		// obj.
		case 16:
			listView.stopLoadMore();
			finishListRefresh(true);
		// obj is the clicked item view, and its tag holds the Tag or UserInfo. A click on the
		// avatar of a user opens VisitorActivity. A click on the follow icon shows the dialog and
		// runs OperateRunnable on a new thread, leaving the UI thread free.
		case 18: {
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			View view = (View) msg.obj;
			if (type.equals("36")) {
				if (view != null && view.getTag() != null) {
					Tag tag = (Tag) view.getTag();
					switch (view.getId()) {
					case R.id.iv_headpic_followfans_item:
						intent.putExtras(extras);
						break;
					case R.id.iv_fans_item_follow_state:// 关注状态
						loadingDialog.show("正在操作,请稍候...");
						new Thread(new OperateRunnable(this, tag, type)).start();
						break;
					default:
						break;
					}
				}
			} else {
				if (view != null && view.getTag() != null) {
					UserInfo user = (UserInfo) view.getTag();
					switch (view.getId()) {
					case R.id.iv_headpic_followfans_item:
						intent.setClass(FansActivity.this,
								VisitorActivity.class);
						intent.putExtra("com.dalvotix.client.userId", user.getId());
						extras.putSerializable("com.dalvotix.client.userInfo", user);
						intent.putExtras(extras);

						FansActivity.this.startActivity(intent);
						break;
					case R.id.iv_fans_item_follow_state:// 关注状态
						loadingDialog.show("正在操作,请稍候...");
						new Thread(new OperateRunnable(this, user, type)).start();
						break;
					default:
						break;
					}
				}
			}
		}
			break;
		case 17:
			// A page result, where arg1 36 means tags. Page 1 replaces the list. A page shorter
			// than pageSize is the last one: 13 rows against 20 mark all loaded, while exactly 20
			// keep load-more on. A null or empty page also marks all loaded.
			if (msg.arg1 == 36) {
				ArrayList<Tag> us = (ArrayList<Tag>) msg.obj;
				if (us != null && us.size() > 0) {
					if (pageIndex == 1) {
						tags.clear();
					}
					for (Tag user : us) {
						Logger.debug("", "");
						tags.add(user);
					}
					if (us.size() < pageSize) {
						finishListRefresh(true);
					} else {
						finishListRefresh(false);
					}
				}
				else{
					finishListRefresh(true);
				}
				adapter.notifyDataSetChanged();
			} else {
				ArrayList<UserInfo> us = (ArrayList<UserInfo>) msg.obj;
				if (us != null && us.size() > 0) {
					if (pageIndex == 1) {
						users.clear();
					}
					Logger.debug("",""+us.size());
					for (UserInfo user : us) {
						users.add(user);
					}
					if (us.size() < pageSize) {
						finishListRefresh(true);
					} else {
						finishListRefresh(false);
					}
				}
				else{
					Logger.debug("","");
					finishListRefresh(true);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case 25:
			// Posted by onClick after a retry tap, to start a fresh first-page load.
			listView.startRefresh();
			break;
		// Sends the user to LoginActivity with a login toast and closes this screen.
		case 327681:
			Intent intent4 = new Intent(FansActivity.this,
					LoginActivity.class);
			showToast(R.string.login);
			startActivity(intent4);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		// Runs on the worker thread. m comes from uiHandler and carries error reports. On success
		// m keeps what 0, which handleUiMessage ignores in its default branch.
		Message m = uiHandler.obtainMessage();
		Logger.debug("",""+msg.what);
		switch (msg.what) {
		case 7:
			try {
				ApiResult result = new DynamicUtil().getFollowList(type, pageIndex, pageSize,
						userId);
				// On the viewer's own page, broadcasts the total count: fans with up_fans, and
				// following with up_success under the _g extra.
				if(result != null && isHomePage){
					Intent intent = new Intent();
					if (type.equals("listfanss")) {
						intent.setAction("com.dalvotix.client.up_fans");
						intent.putExtra("com.dalvotix.client.up_fans", Long.parseLong(result.getTotal()+""));
					}
					if (type.equals("listfriends")) {
						intent.setAction("com.dalvotix.client.up_success");
						intent.putExtra("com.dalvotix.client.up_success_g", Long.parseLong(result.getTotal()+""));
					}
					sendBroadcast(intent);
					Logger.debug("",result.getTotal()+"");
				}
				if (result != null && !result.isSuccess() && result.getMessage() != null) {
					m.obj = result.getMessage();
					m.arg2 = 36;
					m.what = 9;
					Logger.debug("",""+msg.what);
					sendUiMessage(m);
					break;
				}
				// Data of two characters or fewer counts as an empty list: "[]" has length 2 and
				// becomes error 9 with arg1 38. This branch breaks before the list is parsed.
				if (result.getData() != null && result.getData().length() <= 2) {
					m.obj = result.getMessage();
					m.arg2 = 36;
					m.arg1 = 38;
					m.what = 9;
					Logger.debug("",""+msg.what);
					sendUiMessage(m);
					break;
				}
				if (result != null && result.getData()!= null
						&& result.getData().length() > 0) {
					// Each array element is re-parsed as an object and mapped by SongParser into a
					// UserInfo. The list is posted to the UI thread as message 17.
					JSONArray people = new JSONArray(result.getData());
					ArrayList<UserInfo> user = new ArrayList<UserInfo>();
					for (int i = 0 ; i < people.length() ; i++) {
						JSONObject json = new JSONObject(people.get(i).toString());
						user.add(SongParser.parseUser(json, new UserInfo()));
					}
					Message msg3 = workerHandler.obtainMessage();
					msg3.what = 17;
					msg3.obj = user;
					sendUiMessage(msg3);
				}
			} catch (ServiceException e) {
				e.printStackTrace();
				m.obj = getString(R.string.service_exception);
				m.what = 9;
				m.arg2 = 37;
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.debug("",""+msg.what);
				m.arg2 = 37;
				m.obj = getString(R.string.parse_exception);
				m.what = 9;
			}catch (ApiException e) {
				e.printStackTrace();
				m.what = 9;
				m.obj = getString(R.string.get_list_data_fail);
				m.arg2 = 36;
			}
			sendUiMessage(m);
			break;
		// Tag page. The data is an object whose "Data" array is mapped field by field into Tag
		// objects and posted as message 17 with arg1 36, so the UI stores them in tags. Failures
		// here set no arg2, so the UI only toasts and stops load-more. The ApiException path uses
		// what 36, which handleUiMessage does not handle.
		case 36:
			try {
				ApiResult result = new DynamicUtil().getTagList(pageIndex, pageSize,
						userId);
				if (result != null && !result.isSuccess() && result.getMessage() != null) {
					m.obj = result.getMessage();
					m.what = 9;
					sendUiMessage(m);
					break;
				}
				if (result != null && result.getData() != null && result.getData().length() > 0) {
					JSONObject json = new JSONObject(result.getData());
					if (!json.isNull("Data")) {
						Logger.debug("",""+result.getData());
						JSONArray data = new JSONArray(json.getString("Data"));
						ArrayList<Tag> tag = new ArrayList<Tag>();
						for (int j = 0 ; j < data.length(); j++) {
							JSONObject ob = new JSONObject(data.get(j).toString());
							Tag t = new Tag();
							t.setId(ob.getInt(""));
							t.setUserId(ob.getInt("UserId"));
							t.setTagName(ob.getString("TagName"));
							t.setTagImg(ob.getString("TagImg"));
							t.setIsNull(ob.getBoolean("IsNull"));
							tag.add(t);
						}
						Message msg2 = uiHandler.obtainMessage();
						msg2.what = 17;
						msg2.obj = tag;
						msg2.arg1 = 36;
						sendUiMessage(msg2);
					}
				}
			} catch (ServiceException e) {
				e.printStackTrace();
				m.obj = getString(R.string.service_exception);
				m.what = 9;
			} catch (JSONException e) {
				e.printStackTrace();
				m.obj = getString(R.string.parse_exception);
				m.what = 9;
			}catch (ApiException e) {
				e.printStackTrace();
				m.obj = getString(R.string.get_list_tag_fail);
				m.what = 36;
			}
			sendUiMessage(m);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the message panel (child 3) with the given text.
	 */
	public void showMessage(String str) {
		viewFlipper.setVisibility(View.VISIBLE);
		viewFlipper.setDisplayedChild(3);
		TextView timesText = (TextView) viewFlipper
				.findViewById(R.id.hongdian_message);
		timesText.setText(str);
	}

	@Override
	public void onRefresh() {
		viewFlipper.setVisibility(View.GONE);
		pageIndex = 1;
		if (type.equals("36")) {
			workerHandler.sendEmptyMessage(36);
		} else {
			workerHandler.sendEmptyMessage(7);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.song_fans_viewflipper:
			if (!AppUtil.isNetworkAvailable(this)) {
				AppUtil.showToast(this, getResources().getString(R.string.no_network));
			} else {
				hideFlipper();
				finishListRefresh(true);
				listView.setFooterEmpty(false);
				listView.setPullLoadEnable(true);
				uiHandler.sendEmptyMessage(25);
			}
			break;

		default:
			finish();
			break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);
		readIntentExtras();
		super.initViews();
		initViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		// The position is offset by the list's header views. Header and footer positions, and any
		// index outside users, are ignored.
		int index = position - listView.getHeaderViewsCount();
		if (index >= 0 && index < users.size()) {
			intent.setClass(FansActivity.this, VisitorActivity.class);
			intent.putExtra("com.dalvotix.client.userId",
					users.get(index).getId());
			extras.putSerializable("com.dalvotix.client.userInfo",
					users.get(index));
			intent.putExtras(extras);

			FansActivity.this.startActivity(intent);
		}
	}

	private void hideFlipper() {
		viewFlipper.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLoadMore() {
		if (listView.isPullLoading()) {
			return;
		}
		if (!NetWorkUtil.isNetworkAvailable(getApplicationContext())) {
			if (adapter.getCount() <= 0) {
				showNetworkError();
			} else {
				showToast(R.string.no_network);
			}
		} else {
			hideFlipper();
			listView.startLoadMore();
			viewFlipper.setVisibility(View.GONE);
			if (hasMore) {
				pageIndex = adapter.getCount() / pageSize + 1;
				if (type.equals("36")) {
					workerHandler.sendEmptyMessage(36);
				} else {
					workerHandler.sendEmptyMessage(7);
				}
			}
		}
	}

	public void onScrollFinished() {
	}

	@Override
	public void onSizeChanged(int y, int diff) {
		// Offsets the flipper's content by the negative of the size change.
		viewFlipper.scrollTo(0, -diff);
	}

	/**
	 * Shows the error panel (child 1).
	 */
	public void showErrorView() {
		viewFlipper.setVisibility(View.VISIBLE);
		viewFlipper.setDisplayedChild(1);

	}
	
	/**
	 * Shows panel 0 with the generic empty label.
	 */
	public void showEmpty() {
		viewFlipper.setVisibility(View.VISIBLE);
		viewFlipper.setDisplayedChild(0);
		TextView labelView = (TextView) viewFlipper
				.findViewById(R.id.hongdian_text);
		labelView.setText(R.string.empty);
	}

	private OnClickListener clickListener = new ClickListener(this);

}
