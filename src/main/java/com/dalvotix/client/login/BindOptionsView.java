/*
 * Handles the first page of the bind flow, where the user picks email or phone. Either option
 * creates a single BindAccountView on the same ViewFlipperImpl the first time, switches it to mode
 * 1 or 2, and flips to child 1. Lifecycle calls and reset are forwarded to that view once it
 * exists, and the send button's click is passed through to it.
 */
package com.dalvotix.client.login;

import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.live.base.LivePresenter;
import com.dalvotix.client.widget.ViewFlipperImpl;

/**
 * 绑定界面，选择绑定邮箱或是绑定手机号
 * 
 */
public class BindOptionsView extends LivePresenter implements
		View.OnClickListener {

	/**
	 * Shares this presenter's flipper as its root view and stays null until an option is tapped.
	 */
	public BindAccountView emailPhoneView;

	public ViewFlipperImpl viewFlipper;

	/**
	 * Handed to the BindAccountView when it is created. It must be set before the first option
	 * tap, because a later call does not reach an existing view.
	 */
	private TextView hintText;

	public BindOptionsView(SingBaseWorkerFragmentActivity a) {
		super(a);
	}

	@Override
	public void setRootView(View contentView) {
		super.setRootView(contentView);
		viewFlipper = (ViewFlipperImpl) contentView;
		contentView.findViewById(R.id.bind_email).setOnClickListener(this);
		contentView.findViewById(R.id.bind_phoneNum).setOnClickListener(this);
	}
	
	@Override
	public void resume() {
		super.resume();
		if(emailPhoneView != null) {
			emailPhoneView.resume();
		}
	}
	
	@Override
	public void pause() {
		super.pause();
		if(emailPhoneView != null) {
			emailPhoneView.pause();
		}
		
	}
	
	@Override
	public void detach() {
		super.detach();
		if(emailPhoneView != null) {
			emailPhoneView.detach();
		}
		
	}

	public void setHintText(TextView hintText) {
		this.hintText = hintText;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_email:
			if (emailPhoneView == null) {
				emailPhoneView = new BindAccountView(activity);
				emailPhoneView.setRootView(viewFlipper);
				emailPhoneView.setHintText(hintText);
			}
			emailPhoneView.switchBindMode(1);
			viewFlipper.setDisplayedChild(1);
			// Only RetrievePwdActivity is told that the displayed child changed.
			if(activity instanceof RetrievePwdActivity) {
				((RetrievePwdActivity)activity).checkChild();
			}
			break;
		case R.id.bind_phoneNum:
			if (emailPhoneView == null) {
				emailPhoneView = new BindAccountView(activity);
				emailPhoneView.setRootView(viewFlipper);
				emailPhoneView.setHintText(hintText);
			}
			emailPhoneView.switchBindMode(2);
			viewFlipper.setDisplayedChild(1);
			if(activity instanceof RetrievePwdActivity) {
				((RetrievePwdActivity)activity).checkChild();
			}
			break;
		case R.id.client_layer_help_button: // 发送方法
			// Forwarded for validation and sending. This needs an earlier option tap, since
			// emailPhoneView is only created there.
			emailPhoneView.onClick(v);
			break;

		default:
			break;
		}

	}

	public void reset() {
		if (emailPhoneView != null) {
			emailPhoneView.reset();
		}
	}

	public void restoreFocus() {
		if (emailPhoneView != null) {
			emailPhoneView.hideKeyboard();
		}
		// Focus returns to the email option after the bind view's keyboard is hidden.
		rootView.findViewById(R.id.bind_email).requestFocus();
		rootView.findViewById(R.id.bind_email).setFocusable(true);
	}

}
