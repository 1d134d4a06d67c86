/*
 * Registration step that verifies the SMS code sent to the phone number passed in the arguments. A
 * 60-second resend countdown runs through countdownTask posted on uiHandler, and its value is
 * saved and restored across recreation. Resend restarts the countdown and asks the worker for a
 * new code (what 0). Next sends the typed code to the worker for verification (what 2). A verified
 * code opens Fragment_Reg_SetPassWord with the phone and code, and failures come back as toasts.
 */
package com.dalvotix.client.login;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToastUtil;

public class Fragment_reg_authcode extends BaseWorkerFragment implements View.OnClickListener {

	private String phone;
	private ProgressBar progressBar;
	private TextView phoneText;
	private EditText codeEdit;
	private TextView titleText;
	/**
	 * Seconds left before resend is allowed; saved under "ss" and restored in onCreateView.
	 */
	int countdown = 60;
	TextView resendButton;
	private View nextButton;
	private RegActivity activity;
	String resendText = "重新获取验证码(ss秒)";
	Runnable countdownTask = new CountdownRunnable(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = ((RegActivity) activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("ss", countdown);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = View.inflate(getActivity(), R.layout.sl_regstep_reg_user_phone, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(lp);
		rootView.setOnTouchListener(new AuthcodeTouchListener(this));
		// Restored before bindListeners posts countdownTask, so the countdown resumes from the
		// saved value instead of restarting at 60.
		if (savedInstanceState != null) {
			countdown = savedInstanceState.getInt("ss");
		}
		findViews();
		this.showPhone();
		this.bindListeners();
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity.focusAndShowKeyboard(codeEdit);
	}

	private void findViews() {
		titleText = (TextView) rootView.findViewById(R.id.title);
		codeEdit = (EditText) rootView.findViewById(R.id.authcode);
		resendButton = (TextView) rootView.findViewById(R.id.resend);
		phoneText = (TextView) rootView.findViewById(R.id.phonenumeber);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		nextButton = rootView.findViewById(R.id.newreg_submit);
	}

	private void bindListeners() {
		resendButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// Posting here starts the countdown as soon as the view is built.
		uiHandler.post(countdownTask);
	}

	private void showPhone() {
		phone = getArguments().getString("phonenum");
		titleText.setText(getString(R.string.reg_authcode));
		phoneText.setText(phone);
		// Resend begins disabled because a code has just been requested.
		resendButton.setEnabled(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
            case R.id.resend:
                resendButton.setEnabled(false);
                // The counter is reset before reposting the task, so each resend restarts a full
                // 60-second wait with the grey, disabled look.
                countdown = 60;
                resendButton.setTextColor(Color.parseColor("#AAAAAA"));
                resendButton.setBackgroundResource(R.drawable.bg_resend_auditcode_disabled);
                uiHandler.post(countdownTask);
                // Worker code 0 requests a new code; only a failure produces a UI message.
                workerHandler.sendEmptyMessage(0);
                break;
            case R.id.newreg_submit:
                String auditcode = codeEdit.getText().toString();
                // Only a fully empty field is rejected; whitespace passes through to verification.
                if (TextUtils.isEmpty(auditcode)) {
                    ToastUtil.show(getActivity(), (CharSequence) "验证码不能为空");
                } else {
                    // The progress bar shows and Next stays disabled until handleUiMessage resets
                    // both, whatever the outcome.
                    progressBar.setVisibility(View.VISIBLE);
                    nextButton.setEnabled(false);
                    workerHandler.sendMessage(workerHandler.obtainMessage(2, auditcode));
                }
                break;
            default:
                break;
		}
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		RegisterHelper helper = new RegisterHelper(getActivity());
		switch (msg.what) {
			case 0:
				Object[] res = helper.requestAuthCode(getActivity(), phone);
				// A successful request sends nothing back, so the UI stays in its countdown state.
				if (! (Boolean) res[0]) {
					uiHandler.sendMessage(uiHandler.obtainMessage(1, res[1]));
				}
				break;
			case 2:
				res = helper.verifyAuthCode(getActivity(), phone, (String) msg.obj);
				if ((Boolean) res[0]) {
					// The verified code is passed on to the UI thread as msg.obj for the next
					// fragment's arguments.
					uiHandler.sendMessage(uiHandler.obtainMessage(2, msg.obj));
				} else {
					uiHandler.sendMessage(uiHandler.obtainMessage(1, res[1]));
				}
				break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
			case 2:
				Bundle bundle = new Bundle();
				Fragment_Reg_SetPassWord fragment = new Fragment_Reg_SetPassWord();
				bundle.putString("phonenum", phone);
				// These keys are the ones Fragment_Reg_SetPassWord reads when it registers.
				bundle.putString("code", (String) msg.obj);
				fragment.setArguments(bundle);
				activity.switchFragment(fragment);
				break;
			case 1:
				ToastUtil.show(getActivity(), (CharSequence) msg.obj);
		}
		// Runs for every UI message, including a resend failure and the success path after
		// switching fragments.
		nextButton.setEnabled(true);
		progressBar.setVisibility(View.GONE);
	}
}
