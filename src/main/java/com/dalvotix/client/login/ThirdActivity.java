/*
 * Entry page shown after a third-party login. It reads a ThirdPartyInfo from the intent and
 * creates a ThirdLoginHelper for the pages it hosts. Two radio buttons choose between a new-user
 * page and a bind-user page. When a button becomes checked, TabPagerAdapter supplies the matching
 * fragment and shows it in contentLayout.
 */
package com.dalvotix.client.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;

/**
 * 第三方登录转入页
 */
public class ThirdActivity extends SingBaseWorkerFragmentActivity implements CompoundButton.OnCheckedChangeListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_page);
		readIntent();
		initHelper();
		initViews();
		bindListeners();

		// The click comes after bindListeners, so onCheckedChanged runs and loads the new-user
		// page as the initial content. Without it, contentLayout stays empty until the user taps a
		// button.
		newUserRadio.performClick();
	}


	private void initHelper() {
		helper = new ThirdLoginHelper(ThirdActivity.this);
	}
	private void readIntent(){
		// If the extra is absent, thirdInfo stays null and getThirdInfo returns null.
		if(getIntent().getSerializableExtra("com.dalvotix.client.login.thirdinfo")!=null)
		thirdInfo = (ThirdPartyInfo) getIntent().getSerializableExtra("com.dalvotix.client.login.thirdinfo");
	}

	public ThirdPartyInfo getThirdInfo(){
		return thirdInfo;
	}
	
	private ThirdLoginHelper helper;
	/**
	 * When helper is null, each call builds a fresh helper that is not stored, so two such calls
	 * return different objects.
	 */
	public ThirdLoginHelper getHelper(){
		if(helper!=null)
			return helper;
		else
			return new ThirdLoginHelper(ThirdActivity.this);
	}
	
	private ThirdPartyInfo thirdInfo;

	/**
	 * 绑定各种监听
	 */
	private void bindListeners() {
		newUserRadio.setOnCheckedChangeListener(this);
		bindUserRadio.setOnCheckedChangeListener(this);
		backButton.setOnClickListener(new BackClickListener(this));
	}

	protected void initViews() {
		newUserRadio = (RadioButton) findViewById(R.id.rd_third_new_user);
		bindUserRadio = (RadioButton) findViewById(R.id.rd_third_bind_user);
		backButton = (ImageView) findViewById(R.id.client_layer_back_button);
		backButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.client_layer_title_text);
		titleText.setText(getString(R.string.third_title));
		helpButton = (ImageView) findViewById(R.id.client_layer_help_button);
		helpButton.setVisibility(View.INVISIBLE);
		contentLayout = (LinearLayout) findViewById(R.id.ll_third_content);
	}


	private ImageView helpButton;
	private ImageView backButton;
	private TextView titleText;
	private LinearLayout contentLayout;

	private RadioButton newUserRadio;
	private RadioButton bindUserRadio;



	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Switching buttons also fires for the button being unchecked. Only the checked one acts,
		// and the checked button's view id is passed to the adapter as the position.
		if(isChecked){
			// 按选中的按钮取出对应页面并显示
			Fragment fragment = (Fragment) tabSwitcher.instantiateItem(contentLayout, buttonView.getId());
			tabSwitcher.setPrimaryItem(contentLayout, 0, fragment);
			// FragmentPagerAdapter commits its pending fragment transaction in finishUpdate, so
			// the page appears only after this call.
			tabSwitcher.finishUpdate(contentLayout);
		}
	}

	private android.support.v4.app.FragmentPagerAdapter tabSwitcher = new TabPagerAdapter(this, getSupportFragmentManager());

}
