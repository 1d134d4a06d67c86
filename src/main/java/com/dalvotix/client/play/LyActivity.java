/*
 * Shows a guest-book comment list for one target id, read from the launching intent's "ID" extra,
 * in a pull-to-refresh expandable list with a tap-to-write bar. onRefresh and onLoadMore each
 * start a CommentLoader on a new thread and hand it mUiHandler. handleUiMessage reacts to each
 * message code by filling the comments list, expanding groups, setting the footer state or
 * swapping in the error flipper. The same comments list object is given to the adapter and to the
 * reply dialog, and case 17 changes it in place before notifying the adapter. The requesting flag
 * is set while a load runs and cleared by any UI message, and the reply dialog opens only while it
 * is clear.
 */
package com.dalvotix.client.play;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.widget.XListView;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.PublishComments;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.net.ApiResponse;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.XExpandAbleListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

public class LyActivity extends
        SingBaseWorkerFragmentActivity implements
		OnClickListener, XListView.IXListViewListener {

	private XExpandAbleListView listView;
	private CommentExpandableAdapter adapter;
	/**
	 * Guest-book owner id from the intent. It is 0 when the extra is missing; then only a toast is
	 * shown and setup and loading still go ahead with 0.
	 */
	private int targetId;
	private LinearLayout commentView;

	private ViewFlipper errorFlipper;
	private TextView netErrorText;

	/**
	 * Backing list of comment groups; the adapter, the reply dialog and the message handler all
	 * work on this one list object.
	 */
	private ArrayList<Comments> comments = new ArrayList<Comments>();

	private int pageIndex = 1;
	/**
	 * Page length passed to CommentLoader; in case 17 a page shorter than this is taken as the
	 * last one.
	 */
	private int pageSize = 20;

	private PublishComments publishComments = new PublishComments();

	/**
	 * True from the start of a background load until the next message of any code reaches
	 * handleUiMessage; while true, showReplyDialog does nothing.
	 */
	private boolean requesting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		initTitleBar();
		// readTargetId must run before initViews, because initListeners copies targetId into
		// publishComments and the adapter and then queues the first load.
		readTargetId();
		initViews();
		setIsFragment(true);
	}

	protected void initViews() {
		listView = (XExpandAbleListView) findViewById(R.id.xhv_musicdetail);
		commentView = (LinearLayout) findViewById(R.id.comment_View);
		errorFlipper = (ViewFlipper) findViewById(R.id.data_error);

		// The flipper starts on child 1. showNetError switches to child 2 and showEmpty to child
		// 3, while showErrorView changes only the text and the visibility.
		errorFlipper.setDisplayedChild(1);
		netErrorText = (TextView) errorFlipper
				.findViewById(R.id.net_error_tv);
		initListeners();
	}

	private void initListeners() {
		errorFlipper.setVisibility(View.GONE);
		errorFlipper.setOnClickListener(this);
		commentView.setVisibility(View.VISIBLE);
		listView.setXListViewListener(this);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		((EditText) commentView.findViewById(R.id.mEditText))
				.setOnTouchListener(touchListener);
		commentView.setOnTouchListener(touchListener);
		// Sets the posting target for new comments: the root id is the target id as a string and
		// as an int, and the same id is also set as the user id.
		publishComments.setRootKind("guestBook");
		publishComments.setRootId("" + targetId, targetId);
		publishComments.setUserId(targetId);
		adapter = new CommentExpandableAdapter(LyActivity.this, comments,
				publishComments, mUiHandler);
		listView.setAdapter(adapter);

		listView.setGroupIndicator(null);
		// Returning true consumes group taps, so tapping a group header does not collapse or
		// expand it; groups are expanded in code after loads in cases 17 and 30.
		listView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int arg2, long arg3) {
				return true;
			}

		});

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

		// Both pull directions start enabled with a non-empty footer; setFooterLoadState later
		// flips the footer to empty when a page comes back short.
		listView.setPullLoadEnable(true);
		listView.setFooterEmpty(false);
		listView.setFooterAutoLoad(true);
		listView.setPullRefreshEnable(true);
		listView.setRefreshTime(getDateFormat());
		listView.resetHeader();

		listView.setRefreshTime(getDateFormat());
		setTitleText("留言板");

		// Of the three setRefreshTime calls, this last one decides the header text: the distance
		// from lastVisitDate to now, put into the last-time format string.
		saveLastVisitDate();
		lastVisitDate = getLastVisitDate();
		listView.setRefreshTime(String.format(
				getString(R.string.xlistview_header_last_time),
				DateUtil.twoDateDistance(this, lastVisitDate, new Date())));
		// The first load is queued as message 25, whose case calls startRefresh. When offline, the
		// net error page is shown instead, and nothing loads until that page is tapped.
		if (ToolUtils.checkNetwork(this)) {
			mUiHandler.sendEmptyMessage(25);
		} else {
			showNetError();
		}

	}

	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On ACTION_DOWN the touch is consumed and the reply dialog opens; returning true
			// keeps the EditText from handling the touch itself. Other actions return false.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				showReplyDialog();
				return true;
			}
			return false;
		}
	};

	private void showReplyDialog() {
		// Skipped while a load is in flight. The dialog gets the root id, kind and owner from
		// publishComments, plus the login sign, the handler and the shared comments list.
		if (!requesting) {
			ReplyParams replyParams = new ReplyParams(
					publishComments.getRootId(),
					publishComments.getRootKind(),
					publishComments.getRootOwnerUserId());
			new UserApi();
			replyParams.setSign(UserApi.getLoginSign(this));
			new CommentDialog(LyActivity.this, mUiHandler, 1, replyParams,
					comments, 5).show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void readTargetId() {
		targetId = getIntent().getIntExtra("ID", 0);
		if (targetId == 0) {
			showToast("参数传递错误");
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		requesting = false;
		switch (msg.what) {
		case 8:
			// Only a non-200 status is acted on; a null response or a 200 passes silently. With no
			// groups yet, the error page replaces the list; otherwise a toast leaves the rows
			// visible.
			ApiResponse response = (ApiResponse) msg.obj;
			if (response != null) {
				int code = response.getStatusCode();
				if (code != 200) {
					if (adapter.getGroupCount() <= 0) {
						showErrorView(R.string.service_fail_excetion);
					} else {
						ToolUtils
								.showToast(
										this,
										getResources().getString(
												R.string.service_fail_excetion));
					}
				}
			}
			break;
		case 9:
			// A failure with no comments loaded shows the error page, and with comments shown it
			// raises only a toast. Both branches leave the footer in its non-empty load-more
			// state.
			if (adapter.getCommentCount() <= 0) {
				showErrorView(R.string.http_fail_excetion);
				setFooterLoadState(false);
			} else {
				ToolUtils.showToast(this,
						getString(R.string.http_fail_net));
				setFooterLoadState(false);
			}
			break;
		case 8193:
			if (adapter.getCommentCount() <= 0) {
				showErrorView(R.string.service_fail_excetion);
			} else {
				ToolUtils.showToast(getApplicationContext(), getResources()
						.getString(R.string.service_fail_excetion));
			}
			break;
		case 29:
			adapter.notifyDataSetChanged();
			ToolUtils.showToast(this, "发送成功");
			if (adapter.getCommentCount() <= 0) {
				setFooterLoadState(true);
			} else {
				setFooterLoadState(false);
			}
			MobclickAgent.onEvent(this, "lyCount");
			break;
		case 31:
			adapter.notifyDataSetChanged();
			break;
		case 30:
			// Expands every group index from 0 to size-1, since user taps on groups are consumed
			// and cannot open them.
			for (int i = 0; i < comments.size(); i++) {
				listView.expandGroup(i);
			}
			adapter.notifyDataSetChanged();
			if (adapter.getGroupCount() <= 0) {
				setFooterLoadState(true);
			} else {
				setFooterLoadState(false);
			}
			break;
		case 32:
			String tip = (String) msg.obj;
			if (tip != null) {
				showToast(tip);
			}
			adapter.notifyDataSetChanged();
			break;
		case 17:
			@SuppressWarnings("unchecked")
			ArrayList<Comments> dt = (ArrayList<Comments>) msg.obj;
			if (dt != null) {
				// An arg1 of 1 marks a refresh: the old list is dropped and the visit date is
				// reset to now and saved. Any other value appends the page.
				if (msg.arg1 == 1) {
					comments.clear();
					lastVisitDate = new Date();
					saveLastVisitDate();
				}
				comments.addAll(dt);
				// A full page keeps load-more alive. With pageSize 20, a page of 20 leaves the
				// footer in load-more state, while a page of 7 marks it empty.
				if (dt.size() >= pageSize) {
					setFooterLoadState(false);
				} else {
					setFooterLoadState(true);
				}
				// The empty page appears only when, after the merge, the whole list is empty; a
				// short page added to existing rows only ends paging.
				if (comments.size() <= 0 && dt.size() <= 0) {
					showEmpty();
				}
			} else {
				// A null list ends paging but keeps the current rows.
				setFooterLoadState(true);
			}
			for (int i = 0; i < comments.size(); i++) {
				listView.expandGroup(i);
			}
			adapter.notifyDataSetChanged();
			break;
		case 25:
			listView.startRefresh();
			break;
		}
	}

	/**
	 * Ends the footer's loading state and sets its empty flag from isEmpty; only the non-empty
	 * branch re-enables pull-load. The hint text is set later by the posted FooterHintUpdater.
	 */
	private void setFooterLoadState(boolean isEmpty) {
		listView.stopLoading();
		if (isEmpty) {
			listView.setFooterEmpty(true);
			mUiHandler
					.post(new FooterHintUpdater(isEmpty));
		} else {
			listView.setFooterEmpty(false);
			listView.setPullLoadEnable(true);
			mUiHandler
					.post(new FooterHintUpdater(isEmpty));
		}
	}

	public String getmaxId() {
		// Returns the last comment's id as the paging cursor for onLoadMore, or "0" when the list
		// is empty, which is the same cursor onRefresh always sends.
		if (comments.size() > 0) {
			return comments.get(comments.size() - 1).getId();
		} else {
			return "0";
		}
	}

	@Override
	public void onRefresh() {
		requesting = true;
		new Thread(new CommentLoader(true, "0", true, mUiHandler,
				pageSize, targetId)).start();
	}

	@Override
	public void onRefreshReady() {
		lastVisitDate = getLastVisitDate();
		listView.setRefreshTime(String.format(
				getString(R.string.xlistview_header_last_time),
				DateUtil.twoDateDistance(this, lastVisitDate, new Date())));
	}

	@Override
	public void onLoadMore() {
		// When offline, no request is made. With no groups the net error page replaces the list;
		// otherwise a toast leaves the rows visible.
		if (!NetWorkUtil.isNetworkAvailable(getApplicationContext())) {
			if (adapter.getGroupCount() <= 0) {
				showNetError();
			} else {
				showToast(R.string.http_net_unavailable);
			}
		} else {
			showContent();
			requesting = true;
			new Thread(new CommentLoader(false, getmaxId(), true,
					mUiHandler, pageSize, targetId)).start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showErrorView(int exception_id) {
		errorFlipper.setVisibility(View.VISIBLE);
		commentView.setVisibility(View.GONE);
		netErrorText.setText(exception_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.data_error:
			showContent();
			listView.setFooterEmpty(false);
			listView.setPullLoadEnable(true);
			mUiHandler.sendEmptyMessage(25);
			break;
		}
	}

	private void showContent() {
		errorFlipper.setVisibility(View.GONE);
		commentView.setVisibility(View.VISIBLE);
	}

	private void showEmpty() {
		errorFlipper.setVisibility(View.VISIBLE);
		errorFlipper.setDisplayedChild(3);
		TextView textView = (TextView) errorFlipper
				.findViewById(R.id.tv_data_is_zero);
		textView.setText("暂无留言");
		// With the click listener removed, the empty page no longer reaches onClick's data_error
		// branch, so tapping it does not retry.
		errorFlipper.setOnClickListener(null);
		commentView.setVisibility(View.GONE);
	}
	private void showNetError() {
		errorFlipper.setVisibility(View.VISIBLE);
		errorFlipper.setDisplayedChild(2);
		commentView.setVisibility(View.GONE);
	}
	
	/**
	 * Sets the footer text after setFooterLoadState changes the flag. With zero groups it leaves
	 * the fixed placeholder text and returns early; otherwise it shows the empty or the normal
	 * hint according to mEmpty.
	 */
	private class FooterHintUpdater implements Runnable {
		private boolean mEmpty;
		

		private FooterHintUpdater(boolean empty) {
			mEmpty = empty;
		}

		@Override
		public void run() {
			TextView tv = (TextView) listView.getXListViewFooter()
					.findViewById(R.id.xlistview_footer_hint_textview);
			tv.setText("暂无留言");
			listView.getXListViewFooter().setHintEmpty("暂无留言");

			if (adapter.getGroupCount() == 0)
				return;
				
			if (mEmpty) {
				tv.setText(getString(R.string.xlistview_footer_hint_empty));
				listView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
			} else {
				tv.setText(getString(R.string.xlistview_footer_hint_normal));
			}
		}

	}

}
