/*
 * Shows the account a code was sent to, blocks resending during a countdown, and submits the typed
 * code. onClick routes taps: resend restarts countdownTask and sends 105, 258 or 260 to
 * workerHandler depending on verifyCode and bindType, while submit sends 259 to verify a code or
 * 256 to finish binding. handleBackgroundMessage runs the matching BindRequests call and posts its
 * result under the same what to handler. There handleUiMessage toasts on failure, opens a
 * Fragment_bind_account step after a verified code, or closes after a bind. Leaving asks for
 * confirmation through isAllowed2 until bindSucceeded is set.
 */
package com.dalvotix.client.setting.bind;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToastUtil;
import com.dalvotix.client.widget.ConfirmDialog;

public class Fragment_bind_authcode extends BaseWorkerFragment implements View.OnClickListener,
		SingBaseWorkerFragmentActivity.ActivityResultGate {
	private TextView bindLabel;
	private EditText codeInput;
	/**
	 * Package-private so countdownTask can reach it; it stays disabled while the countdown runs.
	 */
	TextView resendButton;
	/**
	 * The account shown on screen and sent with the 105 and 258 resend requests.
	 */
	private CharSequence bindAccount;
	private View submitButton;
	private ProgressBar progressBar;
	private TextView nextButton;
	private TextView accountText;
	private boolean requesting;
	private int bindType;
	/**
	 * Non-empty only when bind_verifycode was passed; it makes resend use 105 and submit go
	 * straight to 256.
	 */
	private String verifyCode;
	/**
	 * Restored from the saved "ss" key in onCreateView and saved again in onSaveInstanceState.
	 */
	int countdown = 60;// 秒
	/**
	 * ss is replaced with the seconds left; 59 gives 重新获取验证码(59秒).
	 */
	String resendText = "重新获取验证码(ss秒)";

	/**
	 * The 是 button of the cancel dialog: dismisses it and leaves through finish.
	 */
	static class CancelVerifyConfirmListener implements ConfirmDialog.RightClickListener{
		private Fragment_bind_authcode fragment;
		private ConfirmDialog dialog;

		CancelVerifyConfirmListener(Fragment_bind_authcode fragment,ConfirmDialog dialog) {
			this.fragment = fragment;
			this.dialog = dialog;
		}
		
		@Override
		public void rightClick() {
			dialog.dismiss();
			fragment.finish(Fragment_bind_authcode.class);
		}
	}
	
	/**
	 * True after a successful bind or a confirmed cancel; isAllowed2 then lets the back press
	 * through.
	 */
	boolean bindSucceeded;

	/** Leaves this step through the host's back handling, without asking again. */
	void finish(Class<?> step) {
		// Set first so the back press that follows is not intercepted by isAllowed2.
		bindSucceeded = true;
		getActivity().onBackPressed();
	}
	/**
	 * The 否 button: keeps the user on this step and re-arms the prompt.
	 */
	static class CancelVerifyCancelListener implements ConfirmDialog.LeftClickListener{
		private Fragment_bind_authcode fragment;
		CancelVerifyCancelListener(Fragment_bind_authcode fragment) {
			this.fragment = fragment;
		}
		@Override
		public void leftClick() {
			fragment.bindSucceeded = false;
		}
	}
	
	/**
	 * 重新获取验证码按钮的倒计时
	 */
	Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			// Decrements before any check, so the first run from a start of 60 shows 59; at 0 it
			// resets to 60, restores the enabled look and stops reposting.
			countdown--;
			// Once the fragment is detached the task returns without reposting, which ends the
			// loop.
			if (!isAdded() || isDetached()) {
				return;
			}
			if (countdown <= 0) {
				countdown = 60;
				resendButton.setEnabled(true);
				resendButton
						.setTextColor(getResources().getColor(R.color.bind_btn_text));
				resendButton.setBackgroundResource(R.drawable.bind_btn_normal);
				resendButton.setText("重新获取验证码");
				return;
			}
			if (resendText == null) {
				resendText = "重新获取验证码";
			}
			resendButton.setText(resendText.replace("ss", countdown + ""));
			// The loop continues only through this repost, one tick per second.
			handler.postDelayed(countdownTask, 1000);
		}
	};

	/**
	 * A tap on empty space moves focus to the root view and hides the keyboard; returning false
	 * leaves the touch unconsumed.
	 */
	private View.OnTouchListener touchToHideKeyboard = new View.OnTouchListener() {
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
	};

	/**
	 * Only vs[0] is used.
	 */
	private void focusInput(View... vs) {
		((EditText) vs[0]).requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 显示输入法
		imm.showSoftInput(vs[0], InputMethodManager.SHOW_IMPLICIT);
	}

	private void bindListeners() {
		resendButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Starts the countdown as soon as the view is built, because applyArgs has just disabled
		// resend.
		handler.post(countdownTask);
	}

	/**
	 * bindType 1 and 2 get already-bound labels with 下一步; any other value, such as 3 from a first
	 * phone bind, gets the code-sent label with 完成.
	 */
	private void applyArgs() {
		verifyCode = getArguments().getString("bind_verifycode");
		bindAccount = getArguments().getCharSequence("bind_account");
		bindType = getArguments().getInt("bind_type");
		if (bindType == 1) {
			bindLabel.setText("已绑定邮箱：");
			nextButton.setText("下一步");
		} else if (bindType == 2) {
			bindLabel.setText("已绑定手机号：");
			nextButton.setText("下一步");
		} else {
			bindLabel.setText("验证码已发送到手机：");
			nextButton.setText("完成");
		}
		accountText.setText(bindAccount);
		resendButton.setEnabled(false);
	}

	private void findViews() {
		bindLabel = (TextView) rootView.findViewById(R.id.tv_bind_phone);
		codeInput = (EditText) rootView.findViewById(R.id.input_authcode);
		resendButton = (TextView) rootView.findViewById(R.id.button_resend);
		nextButton = (TextView) rootView.findViewById(R.id.but_tv_authcode);
		accountText = (TextView) rootView.findViewById(R.id.tv_account);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		submitButton = rootView.findViewById(R.id.but_submit);
	}

	/**
	 * 处理消息设置请求结果
	 */
	@Override
	protected void handleUiMessage(Message msg) {
		// Each message carries its own request's result (259 verifyAuthcode's array). Only the
		// submits (256, 259) clear the busy state; resends (105, 258, 260) only toast on failure.
		Object[] res = msg.what == 259 ? (Object[]) msg.obj : new Object[]{msg.obj, null};
		BindAuthCodeResult result = (BindAuthCodeResult) res[0];
		if (msg.what == 256 || msg.what == 259) {
			submitButton.setEnabled(true);
			progressBar.setVisibility(View.GONE);
			requesting = false;
		}
		if (!result.success) {
			ToastUtil.show(getActivity(), result.message);
			return;
		}
		switch (msg.what) {
		case 259:
			// A successful result with no code at index 1 is still treated as a failure here.
			if (res[1] == null) {
				ToastUtil.show(getActivity(), "验证失败，请重试");
				return;
			} else {
				
					// 验证成功下一步 绑定手机
					CharSequence phone = (CharSequence) res[1];
					// Passes true where Fragment_bind_account passes its resetAccount flag.
					BindRequests.showStep(getActivity(), new Fragment_bind_account(),
							bindType, phone, true, null);
			
			}
			break;
		case 256:// 确定绑定或重新绑定
			ToastUtil.show(getActivity(), "已经成功绑定该手机号");
			// Set before onBackPressed so isAllowed2 does not ask to cancel; the cast requires the
			// host to be BindAccountActivity.
			bindSucceeded = true;
			BindAccountActivity activity = (BindAccountActivity)getActivity();
			activity.isReReadBind = true;
			activity.onBackPressed();
			break;
		}
	}

	@Override
	public boolean isAllowed2() {
		// Returns false only after success or a confirmed cancel; otherwise shows the cancel
		// dialog and returns true.
		if(bindSucceeded){
			return false;
		}else{
			ConfirmDialog confirm = new ConfirmDialog(getActivity());
			confirm.setLeftText("否").setRightText("是").setMessage("取消当前验证？").setRightClickListener(new CancelVerifyConfirmListener(this,confirm)).setLeftClickListener(new CancelVerifyCancelListener(this)).show();
			return true;
		}
		
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		int what = msg.what;
		switch (what) {
		case 105: {
			// Resend when verifyCode is set: requests a rebind code for bindAccount and passes
			// verifyCode along.
			int followUserId = UserApi.getUserId();
			handler.sendMessage(handler.obtainMessage(105,
					BindRequests.requestResetVerifyCode(bindType, followUserId, bindAccount, verifyCode)));
			break;
		}

		// 最终确定绑定或重新绑定
		case 256: {
			int followUserId = UserApi.getUserId();
			handler.sendMessage(handler.obtainMessage(256,
					BindRequests.bindWithAuthcode(followUserId, (CharSequence) msg.obj)));
			break;
		}
		// 验证验证码
		case 259: {
			// verifyAuthcode returns the BindResult at index 0 and the accepted code at index 1; the
			// whole array goes to the UI handler.
			Object[] res = BindRequests.verifyAuthcode(UserApi.getUserId(),
					bindType, (CharSequence) msg.obj);
			handler.sendMessage(handler.obtainMessage(259, res));
			break;
		}
		// 获取重新绑定验证码
		case 260: {
			// Passes bindType in both type positions, as Fragment_bind_resetAccount does.
			handler.sendMessage(handler.obtainMessage(260, BindRequests.requestOriginalVerifyCode(UserApi.getUserId(),
					bindType, bindType)));
			break;

		}
		// 发送绑定验证码
		case 258:{
			// Always asks with type 2 for bindAccount; onClick sends 258 only when bindType is 3.
			handler.sendMessage(handler.obtainMessage(258, BindRequests.requestVerifyCode(2,UserApi.getUserId(), bindAccount)));
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The countdown restarts from 60 before the request, so further taps are blocked at once.
		if (id == R.id.button_resend) {
			// 准备请求并开始倒计时，并且开始计时
			resendButton.setEnabled(false);
			countdown = 60;
			resendButton.setTextColor(Color.parseColor("#AAAAAA"));
			resendButton.setBackgroundResource(R.drawable.bind_btn_normal);
			handler.post(countdownTask);

			// Example: bindType 3 with no verifyCode sends 258; bindType 1 or 2 with none sends
			// 260.
			if (!TextUtils.isEmpty(verifyCode)) {
				workerHandler.sendEmptyMessage(105);
			} else {// 获取验证码，重新绑定的验证码需要单独处理
				if(bindType==3){
					workerHandler.sendEmptyMessage(258);
				}else{
					workerHandler.sendEmptyMessage(260);
				}
			}
		} else if (id == R.id.but_submit) {
			// Ignored while a submit is pending; handleUiMessage clears requesting on the 256 or
			// 259 answer.
			if (requesting) {
				return;
			}
			String input = codeInput.getText().toString();
			if (TextUtils.isEmpty(input)) {
				ToastUtil.show(getActivity(), "验证码不能为空");
			} else {
				requesting = true;
				progressBar.setVisibility(View.VISIBLE);
				submitButton.setEnabled(false);
				
				//重新绑定发送验证手机码
				if (bindType != 3 &&TextUtils.isEmpty(verifyCode)) {
					workerHandler.sendMessage(workerHandler.obtainMessage(259, input));
				} else {//询问是否绑定
					workerHandler.sendMessage(workerHandler.obtainMessage( 256, input));
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup cont, Bundle sis) {
		rootView = View.inflate(getActivity(), R.layout.activitiy_account_authcode, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(lp);
		rootView.setOnTouchListener(touchToHideKeyboard);
		// Restores the seconds left so bindListeners resumes the countdown from there; a saved 30
		// shows 29 first.
		if (sis != null) {
			countdown = sis.getInt("ss");
		}
		findViews();
		applyArgs();
		bindListeners();
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outstate) {
		outstate.putInt("ss", countdown);
		super.onSaveInstanceState(outstate);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		focusInput(codeInput);
		super.onViewCreated(view, savedInstanceState);

	}
}
