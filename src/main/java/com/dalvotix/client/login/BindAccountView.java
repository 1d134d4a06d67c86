/*
 * Drives the screen for binding an email address or phone number. switchBindMode sets up the input
 * for type 1 (email) or 2 (phone) and refreshes the captcha. onClick validates the entry and the
 * captcha, and requestVerification starts a SendCodeThread for the request. The thread posts the
 * outcome to handler, which runs on the thread that created this object, hides the loading dialog,
 * and then opens RetrieveSuccessActivity or shows a toast. The type field, inputEdit and the
 * CaptchaPanel helper are shared by all these steps; setRootView must run first, and helper exists
 * only after the first switchBindMode.
 */
package com.dalvotix.client.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.live.base.LivePresenter;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ViewFlipperImpl;

/**
 * 绑定邮箱、绑定手机号界面
 * 
 */
public class BindAccountView extends LivePresenter implements
		TextWatcher, View.OnClickListener,
		CaptchaPanel.CaptchaListener {
	/**
	 * Message codes sent by SendCodeThread: a response was received, an AppException was thrown,
	 * or a TaggedException was thrown.
	 */
	private final int MSG_SUCCESS = 0x01;
	private final int MSG_NET_ERROR = 0x02;
	private final int MSG_SERVER_ERROR = 0x03;
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SUCCESS:
				// Every received response, successful or not, refreshes the captcha before the
				// dialog is hidden.
				helper.refreshCaptcha();
				showLoading(false);
				com.dalvotix.client.net.JsonResponse response = (com.dalvotix.client.net.JsonResponse) msg.obj;
				if (response.isSuccess()) {
					Intent intent = new Intent();
					// The success screen receives the mode, the entered address or number, and the
					// captcha session id.
					intent.putExtra("mType", type);
					intent.putExtra("data", inputEdit.getText().toString());
					intent.putExtra("sid", helper.getSid());
					intent.setClass(activity, RetrieveSuccessActivity.class);
					activity.startActivity(intent);
				} else {
					ToolUtils.showToast(activity, response.getMessage());
				}
				break;
			case MSG_NET_ERROR:
				showLoading(false);
				ToolUtils.showToast(activity, activity.getResources().getString(R.string.other_net_err));
				break;
			case MSG_SERVER_ERROR:
				showLoading(false);
				ToolUtils.showToast(activity, activity.getResources().getString(R.string.server_err));
				break;
			}
		}
	};
	public ViewFlipperImpl viewFlipper;
	TextView tipsText;
	EditText inputEdit;
	InputMethodManager imm;
	LoginApi api;
	/**
	 * Bind mode, where 1 is email and 2 is phone. Any other value passed to switchBindMode leaves
	 * the hint and input type unchanged but still shows the phone tip text.
	 */
	private int type = 1;

	/** 根据输入是否有效而改变文字颜色的TextView */
	private TextView hintText;
	/**
	 * Created on the first switchBindMode and reused after that; it is null until then, which the
	 * lifecycle methods check for.
	 */
	private CaptchaPanel helper;
	private MessageLoadingDialog loadingDialog;

	public BindAccountView(SingBaseWorkerFragmentActivity a) {
		super(a);
	}

	@Override
	public void setRootView(View contentView) {
		super.setRootView(contentView);
		viewFlipper = (ViewFlipperImpl) contentView;
		inputEdit = (EditText) viewFlipper.findViewById(R.id.et_emails);
		tipsText = (TextView) viewFlipper.findViewById(R.id.tc_tips);
		api = new LoginApi(activity);
		imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputEdit.addTextChangedListener(this);
	}

	public void switchBindMode(int type) {
		if (helper == null) {
			helper = new CaptchaPanel(activity);
			helper.init(viewFlipper);
			helper.setCaptchaListener(this);
		}
		inputEdit.requestFocus();
		// Pan mode keeps the focused field visible above the keyboard instead of resizing the
		// layout.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		imm.showSoftInput(inputEdit, 0);
		switch (type) {
		case 1:
			inputEdit.setHint("请输入绑定的邮箱地址");
			inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case 2:
			inputEdit.setHint("请输入绑定的手机号");
			inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		}
		this.type = type;
		if(this.type == 1){
			tipsText.setText("为了您的帐号安全，我们将会向你的邮箱发送验证邮件");
		}else{
			tipsText.setText("为了您的帐号安全，我们将会向你的手机发送验证短信");
		}
		helper.refreshCaptcha();
	}
	
	@Override
	public void resume() {
		super.resume();
		if(helper != null) {
			helper.resume();
		}
	}
	
	@Override
	public void pause() {
		super.pause();
		if(helper != null) {
			helper.pause();
		}
	}
	
	@Override
	public void detach() {
		super.detach();
		if(helper != null) {
			helper.detach();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		if (hintText != null) {
			// The hint turns color t5 when the entry does not fit the current mode or the captcha
			// field is empty, and t1 only when both conditions pass. For example, in mode 2 a
			// valid number with an empty captcha stays t5.
			if ((type == 2 && !StringUtil.isPhoneNumberValid(arg0.toString())) || (type == 1 && !StringUtil.isEmail(arg0.toString()))
					|| TextUtils.isEmpty(helper.getInputView().getEditableText().toString())) {
				hintText.setTextColor(SkinManager.getInstance().getInteger(
						R.color.b_color_t5));
			} else {
				hintText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
			}
		}
	}

	public void setHintText(TextView hintText) {
		this.hintText = hintText;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.client_layer_help_button:
			String s = inputEdit.getText().toString();
			if (TextUtils.isEmpty(s)) {
				ToolUtils.showToast(activity, type == 1 ? "邮箱地址不能为空" : "手机号码不能为空");
				inputEdit.requestFocus();
			} else if (type == 1 && !StringUtil.isEmail(s)) {
				ToolUtils.showToast(activity, "请输入正确的邮箱地址");
				inputEdit.requestFocus();
			} else if (type == 2 && !StringUtil.isPhoneNumberValid(s)) {
				ToolUtils.showToast(activity, "请输入正确的手机号");
				inputEdit.requestFocus();
			} else {
				// Outcome of validateCaptcha: 1 sends the request now, any non-negative value
				// shows the loading dialog, and a negative value does neither. For example, with 0
				// the dialog shows but no request starts from this method.
				int i = helper.validateCaptcha();
				if (i == 1) {
					requestVerification();
				}
				if (i >= 0) {
					showLoading(true);
				}
			}
		}
	}

	/**
	 * Creates the dialog on first use and only shows or dismisses it when its state differs, so
	 * repeated calls with the same flag do nothing.
	 */
	private void showLoading(boolean b) {
		if (loadingDialog == null) {
			loadingDialog = new MessageLoadingDialog(activity);
		}
		if (b) {
			if (!loadingDialog.isShowing()) {
				loadingDialog.showMessage("请稍候...");
			}
		} else {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Runs the request off the caller's thread. The values are captured at construction, so later
	 * edits to the fields do not change a request already started.
	 */
	private class SendCodeThread extends Thread {
		private int type;
		private String code, sid, value;

		public SendCodeThread(int mType, String mCode, String mSid, String mValue) {
			this.type = mType;
			this.code = mCode;
			this.sid = mSid;
			this.value = mValue;
		}

		public void run() {
			super.run();
			try {
				JsonResponse apiResponse = new LoginApi(activity).sendRetrieveRequest(this.type, this.code, this.sid, this.value);
				Message msg = handler.obtainMessage();
				msg.what = MSG_SUCCESS;
				msg.obj = apiResponse;
				handler.sendMessage(msg);
			} catch (AppException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_NET_ERROR);
			} catch (TaggedException se) {
				se.printStackTrace();
				handler.sendEmptyMessage(MSG_SERVER_ERROR);
			}
		}
	}

	@Override
	public void onEditableChanged(Editable s, View view) {
		if (hintText != null) {
			if ((type == 2 && !StringUtil.isPhoneNumberValid(inputEdit.getEditableText().toString()))
					|| (type == 1 && !StringUtil.isEmail(inputEdit.getEditableText().toString()))
					|| TextUtils.isEmpty(helper.getInputView().getEditableText().toString())) {
				hintText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t5));
			} else {
				hintText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
			}
		}
	}

	/**
	 * Part of CaptchaListener, so CaptchaPanel can trigger it as well as onClick.
	 */
	@Override
	public void requestVerification() {
		// Takes the captcha text, captcha sid and entered value as they are at the moment of the
		// call.
		new SendCodeThread(type, helper.getInputView().getEditableText().toString(),
				helper.getSid(),
				inputEdit.getText().toString()).start();
	}

	/**
	 * Clears both fields; the null checks let it run before setRootView or switchBindMode.
	 */
	public void reset() {
		if (inputEdit != null) {
			inputEdit.setText("");
		}
		if (helper != null) {
			helper.clearInput();
		}
	}

	public void hideKeyboard() {
		inputEdit.clearFocus();
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Called without a view, isActive reports whether the input method is active for any view.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		}
	}
	
}
