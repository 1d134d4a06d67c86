/*
 * Renders the header of a user's home page: a two-page swipeable pager, with the avatar, title,
 * badges, sign-in, follow and message buttons on the first page and intro and city on the second,
 * plus counts for follows and fans outside the pager. Background tasks (SignRequestTask,
 * FollowRequestTask, UserInfoLoader, ProfileLoadTask) receive this fragment or its handler, and
 * their results come back as Messages to handleUiMessage and handleResultMessage, which update the
 * views. Views are built in onActivityCreated, so those handlers rely on initViews having run. Two
 * view tags carry state: followButton's tag is 0 when followed and userId when not, and a non-null
 * tag on signView marks a sign-in request in flight.
 */
package com.dalvotix.client.myhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zaltatro.framework.component.debug.Logger;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.imagecrop.ImageUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.LoadingDialog2;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.loadimage.DisplayOptions;
import com.dalvotix.client.loadimage.ImageLoader;
import com.dalvotix.client.model.SignInfo;
import com.dalvotix.client.model.UserInfo;
import com.dalvotix.client.musician.MusicianFragment;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.util.BitmapUtils;
import com.dalvotix.client.widget.FindViewPager;
import com.dalvotix.client.widget.SignView;
import com.dalvotix.client.widget.TitleCYTextView;
import com.umeng.analytics.MobclickAgent;

import b.a.a.a.c_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHomeHeadFragment extends SingBaseWorkerFragment {
	private View rootView;
	/**
	 * Id of the profile shown, taken from the "userId" argument or set through setUserId; follow
	 * requests and the own-page check use it.
	 */
	int userId;
	UserInfo user;
	ImageView avatarView;
	Activity activity;
	private TextView followButton;
	private TextView messageButton;
	private ImageView chorusIcon;
	private ImageView listenIcon;
	Handler handler;
	/**
	 * True for the signed-in user's own page, which shows the sign-in button and hides follow and
	 * message.
	 */
	boolean isHome;
	LoadingDialog2 loadingDialog;
	ImageView backgroundLeft;
	ImageView backgroundRight;
	private View firstPage;
	private View secondPage;
	private FindViewPager headerPager;
	private ImageView levelIcon;
	private ImageView songIcon;
	private ImageView verifiedIcon;
	private TextView nearbyText;
	private TextView followCountText;
	private TextView fansCountText;
	private TextView visitorText;
	private TextView introText;
	private TextView cityText;
	private TitleCYTextView titleView;
	/**
	 * Returned by getDefaultAvatar when set; otherwise a bundled resource is decoded on each call.
	 */
	Bitmap avatarBitmap;
	UserChangeListener userChangeListener;
	SignView signView;
	/**
	 * requestSignInfo starts a request only while this is false.
	 */
	private boolean signRequested;

	public void requestSignInfo() {
		if (!signRequested) {
			String sign = DynamicUtil.getSign(activity);
			Logger.log("dev", "sign:" + sign);
			// Passes true here, whereas onSignClicked passes false for a click.
			Thread signThread = new Thread(new SignRequestTask(MyHomeHeadFragment.this, true, sign));
			signThread.start();
		}
	}

	public Bitmap getDefaultAvatar() {
		return avatarBitmap == null
				? BitmapUtils.getInstance().decodeResource(activity.getResources(), 2130838322)
				: avatarBitmap;
	}

	private void readArguments() {
		// Arguments must have been set; a null bundle makes getInt throw. Missing keys fall back
		// to 0, false and null.
		Bundle arguments = getArguments();
		userId = arguments.getInt("userId");
		isHome = arguments.getBoolean("isHome");
		user = (UserInfo) arguments.getSerializable("user");
	}

	private void initDialog() {
		// Created before initViews so that onSignClicked can show it as soon as the buttons are
		// clickable.
		loadingDialog = new LoadingDialog2(activity);
		initViews();
	}

	/**
	 * Day-only pattern, so refreshSignInfo compares calendar dates and ignores the time of day.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Inflates both header pages with no parent, hands them to HeaderPagerAdapter, then looks up
	 * every view. setupButtons runs last because it needs signView, followButton and messageButton
	 * to exist.
	 */
	private void initViews() {

		headerPager = (FindViewPager) getView().findViewById(R.id.pager_header);
		ArrayList<View> pages = new ArrayList<View>();
		firstPage = LayoutInflater.from(activity).inflate(R.layout.my_header_page_1, null);
		secondPage = LayoutInflater.from(activity).inflate(R.layout.my_header_page_2, null);
		secondPage.setOnClickListener(titleClickListener);
		pages.add(firstPage);
		pages.add(secondPage);
		HeaderPagerAdapter adapter = new HeaderPagerAdapter(pages);
		headerPager.setAdapter(adapter);
		headerPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
			}

			@Override
			public void onPageScrolled(int index, float scale, int position) {
				// scale is the swipe offset from 0 to 1, so the alpha works out to 1 - scale. For
				// example, scale 0.25 gives a = 75 and alpha 0.75, and the first page's icons fade
				// as the second page slides in.
				float a = (float) 100.0 - scale * 100;
				getFirstPage().findViewById(R.id.level_icon).setAlpha(a / (float) 100);
				getFirstPage().findViewById(R.id.song_icon).setAlpha(a / (float) 100);
				getFirstPage().findViewById(R.id.chorus_icon).setAlpha(a / (float) 100);
				getFirstPage().findViewById(R.id.listen_icon).setAlpha(a / (float) 100);
				getFirstPage().findViewById(R.id.message_button).setAlpha(a / (float) 100);
				getFirstPage().findViewById(R.id.listen_icon).setAlpha(a / (float) 100);
				getFirstPage().findViewById(R.id.song_icon).setAlpha(a / (float) 100);
				getFirstPage().findViewById(R.id.verified_icon).setAlpha(a / (float) 100);
				getFirstPage().findViewById(R.id.level_icon).setAlpha(a / (float) 100);
				getFirstPage().findViewById(R.id.user_header_bg).setAlpha(a / (float) 100);
				getFirstPage().findViewById(R.id.song_icon).setAlpha(a / (float) 100);
				// Any non-zero offset hides these two views; they come back only when the offset
				// returns to 0.
				if (scale > 0) {
					getFirstPage().findViewById(R.id.top_health).setVisibility(View.INVISIBLE);
					getFirstPage().findViewById(R.id.headerLayout).setVisibility(View.GONE);
				} else {
					getFirstPage().findViewById(R.id.top_health).setVisibility(View.VISIBLE);
					getFirstPage().findViewById(R.id.headerLayout).setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		backgroundLeft = (ImageView) getView().findViewById(R.id.user_header_bg_left);
		backgroundRight = (ImageView) getView().findViewById(R.id.user_header_bg_right);
		levelIcon = (ImageView) getFirstPage().findViewById(R.id.level_icon);
		verifiedIcon = (ImageView) getFirstPage().findViewById(R.id.verified_icon);
		chorusIcon = (ImageView) getFirstPage().findViewById(R.id.chorus_icon);
		signView = (SignView) getFirstPage().findViewById(R.id.user_home_btn_sign);
		signView.setOnClickListener(buttonClickListener);

		listenIcon = (ImageView) getFirstPage().findViewById(R.id.listen_icon);
		songIcon = (ImageView) getFirstPage().findViewById(R.id.song_icon);
		followButton = (TextView) getFirstPage().findViewById(R.id.user_home_btn_advance);
		followButton.setOnClickListener(buttonClickListener);
		avatarView = (ImageView) getFirstPage().findViewById(R.id.user_home_photo);
		avatarView.setOnClickListener(buttonClickListener);
		titleView = (TitleCYTextView) getFirstPage().findViewById(R.id.user_home_title);

		introText = (TextView) getSecondPage().findViewById(R.id.userhome_info_des_desc);
		cityText = (TextView) getSecondPage().findViewById(R.id.userhome_info_des_city);

		// These counters are looked up on the root view, not on a page, so they stay in place
		// while the pager swipes.
		nearbyText = (TextView) getView().findViewById(R.id.user_home_nearby);
		followCountText = (TextView) getView().findViewById(R.id.user_home_follow);
		fansCountText = (TextView) getView().findViewById(R.id.user_home_fans);
		visitorText = (TextView) getView().findViewById(R.id.user_home_visitor);
		nearbyText.setOnClickListener(buttonClickListener);
		followCountText.setOnClickListener(buttonClickListener);
		fansCountText.setOnClickListener(buttonClickListener);
		visitorText.setOnClickListener(buttonClickListener);
		messageButton = (TextView)getFirstPage().findViewById(R.id.message_button);
		messageButton.setOnClickListener(buttonClickListener);
		setupButtons();

		titleView.setOnClickListener(titleClickListener);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Flips the pager between its two pages. It is attached to the title and to the whole second
	 * page, so tapping either one switches pages.
	 */
	private View.OnClickListener titleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			if (headerPager.getCurrentItem() == 0) {
				headerPager.setCurrentItem(1);
			} else {
				headerPager.setCurrentItem(0);
			}
		}
	};

	/**
	 * Takes the cached result from "sign_id.data". If its time falls on today's local date, the
	 * status is forced to "已签到". With no cache, the button shows unsigned with 0 days. Only the
	 * button state is updated here; no toast is shown.
	 */
	private void refreshSignInfo() {
		SignInfo signInfo = (SignInfo) AppUtil.readObject(activity, "sign_id.data");
		if (signInfo != null) {
			// For example, a sign-in cached yesterday at 23:59 and checked today at 00:01 gives
			// two different strings, so the status is left as stored.
			String time = dateFormat.format(signInfo.getTime());
			String currentDate = dateFormat.format(System.currentTimeMillis());
			if (time.equals(currentDate)) {
				signInfo.setStatus("已签到");
			}
		} else {
			signInfo = new SignInfo();
			signInfo.setStatus("签到");
			signInfo.setDays(0);
		}
		showSignState(signInfo);
	}

	/**
	 * Drawable alpha runs from 0 to 255, so 100 makes both header backgrounds partly see-through.
	 * A user passed in the arguments is shown at once, before any network load.
	 */
	@SuppressLint("NewApi")
	private void setupButtons() {
		((View) getView().findViewById(R.id.user_header_bg_view1)).getBackground().setAlpha(100);
		((View) getView().findViewById(R.id.user_header_bg_view2)).getBackground().setAlpha(100);
		if (user != null) {
			showUserInfo(user);
		}
		if (!isHome) {
			signView.setVisibility(View.GONE);

			// For another user's page, fresh profile data is loaded in the background while the
			// cached user, if any, is already on screen.
			Thread userInfoLoadThread = new Thread(new UserInfoLoader(this));
			userInfoLoadThread.start();
			DynamicUtil dynamicUtil = new DynamicUtil();
			int currentUserId = dynamicUtil.getUserId();

			MyApplication application = MyApplication.getInstance();
			// Both buttons are shown whether or not someone is logged in; login only decides
			// whether the follow state is queried with code 123.
			if (application.isLogin) {
				followButton.setVisibility(View.VISIBLE);
				messageButton.setVisibility(View.VISIBLE);
				Thread followRequestThread = new Thread(new FollowRequestTask(MyHomeHeadFragment.this, 123));
				followRequestThread.start();

			} else {
				followButton.setVisibility(View.VISIBLE);
				messageButton.setVisibility(View.VISIBLE);
			}
			// Checked after the login branch, so on the viewer's own page both buttons end up
			// hidden even though the follow query has already started.
			if (userId == currentUserId) {
				followButton.setVisibility(View.GONE);
				messageButton.setVisibility(View.GONE);
			}
		} else {
			signView.setVisibility(View.VISIBLE);
			followButton.setVisibility(View.GONE);
			messageButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Dispatches clicks by view id and does nothing when the application instance is null.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (MyApplication.getInstance() == null) {
				return;
			}
			switch (view.getId()) {
				case R.id.user_home_photo:
					AppUtil.showPhoto(activity, 1);
					break;

				case R.id.user_home_btn_advance:

					// The button's text decides the action: "＋关注" starts a follow request with
					// code 456 for userId, and any other text opens UserInfoDialog for the shown
					// user.
					if (followButton.getText().toString().equals("＋关注")) {
						Thread addFollowThread = new Thread(new FollowRequestTask(MyHomeHeadFragment.this, 456, userId));
						addFollowThread.start();
					} else {
						Dialog dialog = (Dialog) new UserInfoDialog(activity, (byte) 2, user, null);
						dialog.show();
					}
					break;

				case R.id.user_home_nearby:
					Intent intent2 = new Intent(activity, NearbyActivity.class);
					startActivity(intent2);
					break;
				case R.id.user_home_follow:
					// The follows and fans lists open only once user is known. isFans picks which
					// list, and "number" carries the matching total.
					if (user != null) {

						Intent intent1 = new Intent(activity, FollowActivity.class);
						intent1.putExtra("userId", user.getId());
						intent1.putExtra("number", user.getTotalFriend());
						intent1.putExtra("isFans", false);

						activity.startActivity(intent1);

					}
					break;
				case R.id.user_home_fans:
					if (user != null) {
						Intent intent1 = new Intent(activity, FollowActivity.class);
						intent1.putExtra("userId", user.getId());
						intent1.putExtra("number", user.getTotalFans());
						intent1.putExtra("isFans", true);
						activity.startActivity(intent1);
					}
					break;

				// Visitor clicks have no action.
				case R.id.user_home_visitor:

					break;

				case R.id.user_home_btn_sign:
					onSignClicked(signView);
					break;
					
				case R.id.message_button:
					//点击私信
					MobclickAgent.onEvent(activity, "v4_5_0_user_home_yao_talk");
					// The event is recorded before the null check, so a click counts even when no
					// user is loaded and nothing opens.
					if (Logger.isDebug()) {
						c_2.a()
								.a("他人主页-打私信的点击次数", 1);
					}
					if (user == null) {
						break;
					}
					// Values are turned into strings by concatenation, so a null photo or name
					// arrives as the text "null".
					Intent sixinIntent = new Intent(activity, PrivateLetterDetailActivity.class);
					sixinIntent.putExtra(Config.ROOMID,""+user.getId());
					sixinIntent.putExtra(Config.ROOMICON,""+user.getPhoto());
					sixinIntent.putExtra(Config.ROOMNAME,""+user.getName());
					sixinIntent.putExtra(Config.ISPRIVATE,true);
					activity.startActivity(sixinIntent);
					break;
			}
		}
	};
	
	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		switch (msg.what) {
			case 1:
					// Starts ProfileLoadTask with uiHandler, so its result returns to this method.
					new ProfileLoadTask(activity, uiHandler, userId).start();
				break;

			case 20130819:
				// A null obj is ignored. Otherwise the listener is told first, then the views are
				// redrawn and the new info replaces user.
				UserInfo info = (UserInfo) msg.obj;
				if (info != null) {
					if (userChangeListener != null) {
						userChangeListener.onUserChanged(info);
					}
					showUserInfo(info);
					user = info;
				}
				break;

			case 123:

				// arg1 is a count from the server, where a value above 0 means already followed,
				// and arg2 selects the mode.
				int backNum = msg.arg1;
				int tag = msg.arg2;
				// Mode 1 toggles the follow state. For example, backNum 1 stores tag 0, which
				// starts request 789, whose success resets the text to "＋关注". backNum 0 stores
				// userId, which starts 456.
				if (tag == 1) {
					if (backNum > 0) {
						followButton.setTag(0);
					} else {
						followButton.setTag(userId);
					}
					boolean isNetworkConnected = AppUtil.isNetworkAvailable(activity);
					if (!isNetworkConnected || followButton.getTag() == null) {
						uiHandler.sendEmptyMessage(131074);
					} else {
						if (((Integer) followButton.getTag()).intValue() == 0) {
							Thread follow = new Thread(new FollowRequestTask(MyHomeHeadFragment.this, 789));
							follow.start();
						}
						if (((Integer) followButton.getTag()).intValue() == userId) {
							Thread followThread = new Thread(new FollowRequestTask(MyHomeHeadFragment.this, 456));
							followThread.start();
						}
					}
				} else if (tag == 0) {
					if (backNum > 0) {
						followButton.setText("已关注");
						followButton.setTag(0);
					} else {
						followButton.setText("＋关注");
						followButton.setTag(userId);
					}
				}
				break;

			case 456:
				// On success the button switches to followed (tag 0) and MusicianFragment is told
				// state 1. On failure the server message is shown, and a null obj is ignored.
				ApiResult returnData = (ApiResult) msg.obj;
				if (returnData != null) {
					if (returnData.isSuccess()) {
						MobclickAgent.onEvent(activity, "newFoucusCount");
						if (Logger.isDebug())
							c_2.a().a("点击次数-关注按钮", 1);
						followButton.setText("已关注");
						MusicianFragment.setFollowState(userId, 1);
						followButton.setTag(0);
					} else {
						AppUtil.showToast(activity, returnData.getMessage());
					}
				}
				break;

			case 789:
				// Mirrors 456 in reverse: on success the button shows "＋关注", the tag becomes
				// userId and MusicianFragment gets state 0.
				ApiResult ret = (ApiResult) msg.obj;
				if (ret != null) {
					if (ret.isSuccess()) {
						followButton.setText("＋关注");
						MusicianFragment.setFollowState(userId, 0);
						followButton.setTag(userId);
					} else {
						AppUtil.showToast(activity, ret.getMessage());
					}
				}
				break;

			case 83:
				// Cases 83 and 131073 show the same string and put the button back to the
				// not-followed tag.
				Logger.log("info", "我的头部提示了网络错误1");
				AppUtil.showToast(activity, activity.getResources().getString(R.string.s8));
				followButton.setTag(userId);
				break;

			case 131073:
				AppUtil.showToast(activity, activity.getResources().getString(R.string.s8));
				followButton.setTag(userId);
				break;

			case 131074:
				Log.i("dev", "MSG_NO_NET");
				AppUtil.showToast(activity, activity.getResources().getString(2131165315));
				break;

			default:
				break;
		}
	}

	@Override
	protected void handleResultMessage(Message msg) {
		super.handleResultMessage(msg);
		switch (msg.what) {
			case 261:
				ApiResult apiResult = (ApiResult) msg.obj;
				signView.setTag(null);
				// arg1 selects how the result is read: 1 parses a status payload, 2 parses a
				// completed sign-in.
				int isNetState = msg.arg1;
				SignInfo signInfo = null;
				switch (isNetState) {
					case 1:
						// Missing or empty data leaves signInfo null and changes nothing on
						// screen.
						if (apiResult == null || apiResult.getData() == null || apiResult.getData().length() <= 0) {
							break;
						}
						try {
							JSONObject jsonObject = new JSONObject(apiResult.getData());
							signInfo = new SignInfo();
							if (jsonObject.has("days")) {
								signInfo.setDays(jsonObject.getInt("days"));
							}
							if (jsonObject.has("status")) {
								signInfo.setStatus(jsonObject.getString("status"));
							}
							if (jsonObject.has("dd")) {
								signInfo.setDate(jsonObject.getLong("dd"));
							}
							Logger.log("dev", "status:" + signInfo.getStatus());
							// The returned days are added to the running signDays total. The
							// result is saved before refreshSignInfo, which redraws from that
							// cache.
							signDays += signInfo.getDays();
							AppUtil.saveObject(activity, "sign_id.data", signInfo);
							refreshSignInfo();
							if (MyHomeHeadFragment.this != null) {
								MyHomeHeadFragment.this.showSignResult(signInfo);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 2:
						try {
							signInfo = new SignInfo();
							if (apiResult.getMessage() != null) {
								// A server message of "已签到" is handled without parsing data.
								// signDays goes up by one and is stored with the current time, so
								// refreshSignInfo treats today as signed.
								if (apiResult.getMessage().equals("已签到")) {
									signDays += 1;
									signInfo.setDays(signDays);
									signInfo.setStatus("已签到");
									signInfo.setTime(System.currentTimeMillis());
									if (MyHomeHeadFragment.this != null) {
										MyHomeHeadFragment.this.showSignResult(signInfo);
									}
									AppUtil.saveObject(activity, "sign_id.data", signInfo);
									refreshSignInfo();
									break;
								}
							}
							JSONObject jsonObject = new JSONObject(apiResult.getData());
							if (jsonObject.has("days")) {
								// "days" is read as a string and parsed again as an object. For
								// example, data {"days":"{\"days\":5}"} gives 5, and with signDays
								// at 0 the total becomes 5.
								JSONObject jsonObject1 = new JSONObject(jsonObject.getString("days"));
								int days = jsonObject1.getInt("days");
								signInfo.setDays(days);
							}
							signInfo.setStatus("已签到");
							MobclickAgent.onEvent(activity, "sign_in");
							if (Logger.isDebug())
								c_2.a().a("成功签到", 1);
							signInfo.setTime(System.currentTimeMillis());
							signDays += signInfo.getDays();
							AppUtil.saveObject(activity, "sign_id.data", signInfo);
							if (MyHomeHeadFragment.this != null) {
								MyHomeHeadFragment.this.showSignResult(signInfo);
							}
							refreshSignInfo();
						} catch (JSONException e) {

							e.printStackTrace();
						}
						break;
				}
				break;

			case 262:
				// Codes 262 and 4249 redraw the button from the cache and show one of two
				// messages, chosen by whether arg1 is 1.
				signView.setTag(null);
				refreshSignInfo();
				int isNetState1 = msg.arg1;
				if (isNetState1 == 1) {
					Logger.log("info", "我的头部提示了网络错误2");
					AppUtil.showToast(activity, activity.getResources().getString(R.string.s8));

				} else {
					AppUtil.showToast(activity, activity.getResources().getString(R.string.a0h));
				}

				break;

			case 4249:
				signView.setTag(null);
				refreshSignInfo();

				int isNetState2 = msg.arg1;
				if (isNetState2 == 1) {
					Logger.log("info", "我的头部提示了服务器异常错误2");
					AppUtil.showToast(activity, activity.getResources().getString(R.string.s_));
				} else {
					AppUtil.showToast(activity, activity.getResources().getString(R.string.a0h));
				}
				break;
		}
	}
	
	/**
	 * Does nothing until initViews has set avatarView. A null user shows a rounded default avatar,
	 * zero counts, empty texts and no badges.
	 */
	private void showUserInfo(final UserInfo user) {

		if (avatarView != null) {
			if (user == null) {
				if (avatarView != null) {

					Bitmap bitmap = BitmapUtils.getInstance().decodeResource(activity.getResources(), R.drawable.bf,
							DisplayOptions.getAvatarOptions());
					avatarView.setImageBitmap(ImageUtil.toRoundBitmap(bitmap, bitmap.getWidth()));
				}
				if (nearbyText != null) {
					nearbyText.setText("近况 \n");
					followCountText.setText("关注 \n0");
					fansCountText.setText("粉丝 \n0");
					visitorText.setText("访客 \n");
				}

				titleView.setTitleText("", 0);
				introText.setText("");
				cityText.setText("");

				listenIcon.setVisibility(View.GONE);
				chorusIcon.setVisibility(View.GONE);
				songIcon.setVisibility(View.GONE);
				verifiedIcon.setVisibility(View.GONE);
				levelIcon.setVisibility(View.GONE);
				levelIcon.setVisibility(View.GONE);
			} else {
				String originpoUrl = AppUtil.getImageUrl(user.getPhoto(), activity);
				avatarView.setTag(user.getPhoto());
				// The avatar's tag holds the raw photo path while the resolved URL is loaded.
				ImageLoader.getInstance().displayImage(originpoUrl, avatarView, 0, true);
				
				if(user.getBackgroundImage()!=null&&user.getBackgroundImage().length()>0){
					// The background is loaded into a detached ImageView with id 2, and the result
					// goes to imageCallback instead of the screen.
					ImageView backgroundImage = new ImageView(activity);
					backgroundImage.setId(2);
					ImageLoader.getInstance().loadImage(user.getBackgroundImage(), backgroundImage, 1, false,
							imageCallback);
				}
				
				long followCount = user.getTotalFriend();
				long favCount = user.getTotalFans();
				nearbyText.setText("近况 \n");
				followCountText.setText("关注 \n" + followCount);
				fansCountText.setText("粉丝 \n" + favCount);
				visitorText.setText("访客 \n");
				
				String ks = AppUtil.formatTitle(user.getName());
				
				titleView.setTitleText(ks, user.getUserType());
				titleView.invalidate();
				
				if (user.getMemo() != null && !"".equals(user.getMemo())) {
					introText.setText("简介：" + user.getMemo());
				} else {
					introText.setText("暂无简介");
				}
				if (user.getCity() != null && !"".equals(user.getCity())) {
					cityText.setText("城市：" + user.getCity());
				} else {
					cityText.setText("城市：暂无");
				}
				if (user.getListenCount() > 0) {
					listenIcon.setVisibility(View.VISIBLE);
				} else {
					listenIcon.setVisibility(View.GONE);
				}
				if (user.getChorusCount() > 0) {
					chorusIcon.setVisibility(View.VISIBLE);
				} else {
					chorusIcon.setVisibility(View.GONE);
				}
				if (user.getSongCount() > 0) {
					songIcon.setVisibility(View.VISIBLE);
				} else {
					songIcon.setVisibility(View.GONE);
				}
				if (user.isVerified()) {
					verifiedIcon.setVisibility(View.VISIBLE);
				} else {
					verifiedIcon.setVisibility(View.GONE);
				}
				// Any VG above 0 first shows the level icon. Then 1 hides it, and 2 and 3 pick
				// their drawables; for example, VG 4 stays visible with the layout's own image.
				if (user.getVG() > 0) {
					levelIcon.setVisibility(View.VISIBLE);
				} else {
					levelIcon.setVisibility(View.GONE);
				}
				if (user.getVG() == 1) {
					levelIcon.setVisibility(View.GONE);
				} else if (user.getVG() == 2) {
					levelIcon.setVisibility(View.VISIBLE);
					levelIcon.setImageResource(R.drawable.qd);

				} else if (user.getVG() == 3) {
					levelIcon.setVisibility(View.VISIBLE);
					levelIcon.setImageResource(R.drawable.qw);
				}
			}
		}
	}
	/**
	 * Passes this fragment to AvatarLoadCallback, which receives the background image loads
	 * started in showUserInfo.
	 */
	private ImageLoadingListener imageCallback = new AvatarLoadCallback(this);

	/**
	 * Writes "签到N天" from the days, and the status picks both the label and one of two background
	 * colors. The status must be non-null.
	 */
	private void showSignState(SignInfo signInfo) {
		signView.setSignText("签到" + signInfo.getDays() + "天", false, signInfo.getDays());
		if (signInfo.getStatus().equals("已签到")) {
			signView.setText("已签到");
			signView.setBackgroundColor(getResources().getColor(R.color.color_151515));
		} else {
			signView.setText("签到");
			signView.setBackgroundColor(getResources().getColor(R.color.color_ffe45748));
		}
	}
	
	/**
	 * With no user loaded it only resets the count to 0. The toast, which uses the running
	 * signDays and the beans, appears only in the not-yet-signed branch.
	 */
	public void showSignResult(SignInfo signInfo) {
		if (user == null) {
			signView.setSignText("签到0天", false, 0);
		} else {
			signView.setSignText("签到" + signInfo.getDays() + "天", false, signInfo.getDays());
			if (signInfo.getStatus().equals("已签到")) {
				signView.setText("已签到");
				signView.setBackgroundColor(getResources().getColor(R.color.color_151515));
			} else {
				signView.setText("签到");
				signView.setBackgroundColor(getResources().getColor(R.color.color_ffe45748));
				AppUtil.showToast(activity,
						"已连续签到" + signDays + "天，获得" + signInfo.getBeans() + "豆豆");
			}
		}
	}
	
	/**
	 * Stores and redraws; passing null shows the empty state.
	 */
	public void setUser(UserInfo user) {
		this.user = user;
		showUserInfo(user);
	}

	public void setUserChangeListener(UserChangeListener listener) {
		userChangeListener = listener;
	}

	/**
	 * Ignores the click when the button already reads "已签到" or a request is in flight. Otherwise
	 * it checks the network, shows the dialog and sets the in-flight tag before starting the
	 * background request.
	 */
	public void onSignClicked(SignView button) {
		if (button.getText().toString().equals("已签到") || signView.getTag() != null) {
			return;
		}
		boolean isNetworkConnected = AppUtil.isNetworkAvailable(activity);
		if (!isNetworkConnected) {
			// With no network it shows a short toast and leaves the tag unset, so the click can be
			// tried again.
			ToastUtils.getKGToast(activity, activity.getString(2131165315), 1500).show();
			return;
		}
		loadingDialog.show();
		signView.setTag("签到");
		MobclickAgent.onEvent(activity, "v4_5_0_my_sign");
		if (Logger.isDebug())
			c_2.a().a("我的-签到的点击次数", 1);
		DynamicUtil dynamicUtil = new DynamicUtil();
		String sign = dynamicUtil.getSign(activity);
		new Thread(new SignRequestTask(MyHomeHeadFragment.this, false, sign)).start();
	}

	public View getFirstPage() {
		return firstPage;
	}

	public View getSecondPage() {
		return secondPage;
	}

	private long lastClickTime = 0;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent and kept in rootView, which the overridden getView returns for
		// every view lookup.
		rootView = inflater.inflate(R.layout.user_home_header, null);
		return rootView;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments are read first so that setupButtons sees isHome and user. activity is assigned
		// before initDialog because the dialog and the page inflation both use it.
		readArguments();
		activity = getActivity();
		initDialog();
		requestSignInfo();
	}

	/**
	 * Running total of sign-in days for this fragment instance. Each sign-in result adds to it,
	 * and showSignResult's toast reads it.
	 */
	private int signDays = 0;

	@Override
	public void refreshState() {
		super.refreshState();

	}

	@Override
	public void resetState() {
		super.resetState();
		// Shows 0 days and clears the in-flight tag so the next click is accepted.
		signView.setSignText("签到0天", false, 0);
		signView.setTag(null);
	}

	@Override
	public View getView() {
		return this.rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// handleUiMessage checks for null before dismissing, so messages that arrive after this
		// point skip the dialog.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	public void requestFollow(int userId) {
		// Same query as in setupButtons, but with an explicit user id passed to the task.
		Thread followRequestThread = new Thread(new FollowRequestTask(MyHomeHeadFragment.this, 123, userId));
		followRequestThread.start();
	}

	@Override
	public void onPause() {
		setActive(false);
		super.onPause();
	}

	@Override
	public void onResume() {
		setActive(false);
		super.onResume();
	}
}
