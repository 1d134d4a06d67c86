/*
 * Shows the currently bound email or phone and, on a tap, asks the server to send a code to it
 * before the account is changed. onClick sets requesting and sends 256 to workerHandler.
 * handleBackgroundMessage stores the request outcome in result and posts 256 to handler.
 * handleUiMessage clears the busy state and, on success, opens Fragment_bind_authcode through
 * BindRequests.showResetStep.
 */
package com.dalvotix.client.setting.bind;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToastUtil;

public class Fragment_bind_resetAccount extends BaseWorkerFragment implements
		View.OnClickListener, SingBaseWorkerFragmentActivity.ActivityResultGate {
	private TextView titleText;
	private TextView accountLabel;
	private TextView accountText;
	private View submitButton;
	private ProgressBar progressBar;
	private int bindType;
	private String account;
	private BindAuthCodeResult result;
	/**
	 * Blocks extra taps in onClick until handleUiMessage runs.
	 */
	private boolean requesting;

	private void bindListeners() {
		submitButton.setOnClickListener(this);
	}

	private void applyArgs() {
		bindType = getArguments().getInt("bind_type");
		account = getArguments().getString("bind_account");
		// Any bindType other than 1 gets the phone texts.
		if(bindType==1){
			titleText.setText("更换绑定需要发验证至原来的邮箱");
			accountLabel.setText("已绑定邮箱：");
		}else{
			titleText.setText("更换绑定需要发验证至原来的手机号");
			accountLabel.setText("已绑定手机号：");
		}
		accountText.setText(account);
	}

	private void findViews() {
		titleText = (TextView) rootView.findViewById(R.id.tv_bind_phone);
		accountText = (TextView) rootView.findViewById(R.id.tv_account);
		accountLabel=(TextView)rootView.findViewById(R.id.tv_account_title);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		submitButton = rootView.findViewById(R.id.but_submit);
	}
	/**
	 * 处理result
	 */
	@Override
	protected void handleUiMessage(Message msg) {
		// The busy state is cleared before the success check, so a failed request can be tried
		// again.
		submitButton.setEnabled(true);
		progressBar.setVisibility(View.GONE);
		requesting = false;
		if (!result.success) {
			ToastUtil.show(getActivity(), result.message);
			return;
		}
		if(msg.what==256){
			BindRequests.showResetStep(getActivity(), new Fragment_bind_authcode(), bindType,account);
		}
	}

	@Override
	public boolean isAllowed2() {
		// Always false, so this step never shows a leave confirmation.
		return false;
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		// Handles every message the same way regardless of what; result is stored before posting
		// so handleUiMessage reads this request's outcome.
		result = BindRequests.requestOriginalVerifyCode(UserApi.getUserId(),
				bindType, bindType);
		handler.sendEmptyMessage( 256);
	}

	@Override
	public void onClick(View v) {
		// 获取验证码
		if (!requesting) {
			requesting = true;
			progressBar.setVisibility(View.VISIBLE);
			submitButton.setEnabled(false);
			workerHandler.sendEmptyMessage( 256);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup cont, Bundle sis) {
		rootView = View.inflate(getActivity(),
				R.layout.activity_account_reset, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(lp);
		// A touch on empty space takes focus off any field and hides the keyboard; returning false
		// leaves the touch unconsumed.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rootView.setFocusable(true);
		        rootView.setFocusableInTouchMode(true);
		        rootView.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
				return false;
			}
		});
		// findViews comes before applyArgs, which writes into the views it looks up.
		findViews();
		applyArgs();
		bindListeners();
		return rootView;
	}
}
