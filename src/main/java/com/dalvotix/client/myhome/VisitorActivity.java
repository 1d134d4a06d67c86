/*
 * Passes a visitor page request on. onCreate copies the user id and UserInfo from the incoming
 * intent into a new intent for the VisitorActivity of the visitor package, starts it and finishes
 * itself. The rest covers the title, a top progress bar tied to homeFragment, back handling, and
 * detaching a ViewFlipperImpl on destroy. MyWorkFragment2 calls showTopLoad and dismissTopLoad
 * when hosted here.
 */
package com.dalvotix.client.myhome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseFragmentActivity;
import com.dalvotix.client.model.UserInfo;
import com.dalvotix.client.widget.ViewFlipperImpl;

public class VisitorActivity extends SingBaseFragmentActivity implements View.OnClickListener {
	private int userId;
	private MyHomeFragment homeFragment;
	private ProgressBar progressBar;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before any content is set; no content is set here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The id defaults to 0, which turns the loader methods below into no-ops. getExtras() is
		// used directly, so the intent must carry extras.
		userId = getIntent().getIntExtra("com.dalvotix.client.userId",0);
		userInfo = (UserInfo) getIntent().getExtras().getSerializable("com.dalvotix.client.userInfo");
		Intent intent = new Intent();
		intent.setClass(this, com.dalvotix.client.myhome.visitor.VisitorActivity.class);
		intent.putExtra("com.dalvotix.client.userId", userId);
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.dalvotix.client.userInfo", userInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	public void setUserInfo(UserInfo userInfo){
		this.userInfo = userInfo;
		if(userInfo != null) setTitle(userInfo.getName());
	}
	public void showTopLoad(){
		// Does nothing without homeFragment or without a positive userId.
		if(homeFragment != null && userId > 0){
			homeFragment.showProgress();
			progressBar.setVisibility(View.VISIBLE);
			Logger.debug("hzd", "showTopLoad");
		}
	}

	public void dismissTopLoad(){
		if(homeFragment != null && userId > 0){
			homeFragment.hideProgress();
			progressBar.setVisibility(View.GONE);
			Logger.debug("hzd", "dismissTopLoad");
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Cleared before super, so the loader methods do nothing during teardown.
		homeFragment = null;
		super.onDestroy();
		// Looks the flipper up in the window and, if it is a ViewFlipperImpl, calls its detach
		// method directly.
		View flipper =getWindow().getDecorView().findViewById(R.id.viewFlipper);
		if(flipper!=null&&flipper instanceof ViewFlipperImpl){
			((ViewFlipperImpl)flipper).onDetachedFromWindow();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			// Back closes the activity and returns false, so the key is not reported as handled.
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {	
		super.onResume();
		// Registers this activity as the app's current one each time it comes to the front.
		MyApplication.getInstance().setCurrentActivity(this);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}
}
