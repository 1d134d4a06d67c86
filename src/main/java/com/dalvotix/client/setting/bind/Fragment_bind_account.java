/*
 * Collects a new email address or phone number for binding, keeps submit enabled only while the
 * text looks valid, and asks the server for a verification code. The bind_type, bind_reset_account
 * and bind_account arguments set the mode. A valid submit sets requesting and sends 256 (first
 * bind) or 257 (rebind) to workerHandler. handleBackgroundMessage stores bindResult and posts the
 * same code back to handler, and handleUiMessage then shows the email tip or opens
 * Fragment_bind_authcode. During a rebind, isAllowed2 asks before leaving unless bindDone is set.
 */
package com.dalvotix.client.setting.bind;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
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
import com.dalvotix.client.dialog.TipDialog;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToastUtil;
import com.dalvotix.client.widget.ConfirmDialog;

/**
 * 手机号码和邮箱的输入视图，负责手机号码和邮箱输入校验
 */
public class Fragment_bind_account extends BaseWorkerFragment implements View.OnClickListener, SingBaseWorkerFragmentActivity.ActivityResultGate {
	/**
	 * Package-private so the static listener classes below can enable or disable it through their
	 * fragment reference.
	 */
	View submitButton;
	private ProgressBar progressBar;
	private EditText inputField;
	private TextView submitText;
	/**
	 * True from a valid submit until handleUiMessage runs; onClick ignores taps meanwhile, so only
	 * one code request is pending at a time.
	 */
	private boolean requesting;

	/**
	 * Written by handleBackgroundMessage before it posts to handler, so handleUiMessage reads the
	 * outcome of the request that just finished.
	 */
	private BindAuthCodeResult bindResult;
	/**
	 * 1 selects the email checks and the email-sent tip, 2 the 11-digit phone input; other values
	 * skip the format check in onClick.
	 */
	private int bindType;// 绑定类型
	/**
	 * Chooses request code 257 over 256, and turns on the leave confirmation in isAllowed2.
	 */
	private boolean resetAccount;// 是否是重新绑定流程

	/**
	 * Installed only in the email branch of applyBindType; it returns null, so typed text is kept
	 * unchanged and only the submit state is toggled. It tests dest, the text before this edit, so
	 * InputTextWatcher's later check on the edited text decides the final state.
	 */
	static class EmailInputFilter implements InputFilter {
		Fragment_bind_account fragment;

		EmailInputFilter(Fragment_bind_account fragment) {
			this.fragment = fragment;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (StringUtil.isEmail(dest.toString())) {
				fragment.submitButton.setEnabled(true);
			} else {
				fragment.submitButton.setEnabled(false);
			}
			return null;
		}

	}

	/**
	 * After each edit: for bindType 2 submit is enabled at exactly 11 characters (10 digits leaves
	 * it off), otherwise only when StringUtil.isEmail accepts the whole text.
	 */
	static class InputTextWatcher implements TextWatcher {
		private Fragment_bind_account fragment;

		InputTextWatcher(Fragment_bind_account fragment) {
			this.fragment = fragment;
		}

		@Override
		public void afterTextChanged(Editable s) {
			boolean enabled = false;
			if (fragment.bindType == 2) {
				if (s.length() == 11) {
					enabled = true;
				}
			} else {
				boolean isv = StringUtil.isEmail(s.toString());
				if (isv) {
					enabled = true;
				}
			}
			fragment.submitButton.setEnabled(enabled);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	}

	/**
	 * Once true, isAllowed2 stops asking, so the back press issued by finish is not intercepted
	 * again.
	 */
	boolean bindDone;// 是否已经成功绑定

	/**
	 * The 是 button of the leave dialog: dismisses it and leaves through finish.
	 */
	static class ConfirmDialogAction implements ConfirmDialog.RightClickListener {
		private ConfirmDialog dialog;
		private Fragment_bind_account fragment;

		ConfirmDialogAction(Fragment_bind_account fragment, ConfirmDialog dialog) {
			this.fragment = fragment;
			this.dialog = dialog;
		}

		@Override
		public void rightClick() {
			dialog.dismiss();
			fragment.finish(Fragment_bind_account.class);
		}
	}

	/**
	 * The 否 button: clears bindDone so a later back press asks again.
	 */
	static class KeepBindingListener implements ConfirmDialog.LeftClickListener {
		private Fragment_bind_account fragment;

		KeepBindingListener(Fragment_bind_account fragment) {
			this.fragment = fragment;
		}

		@Override
		public void leftClick() {
			fragment.bindDone = false;
		}
	}

	private View.OnTouchListener touchToHideKeyboard;

	/** Leaves this step through the host's back handling, without asking again. */
	void finish(Class<?> step) {
		// Set before the back press so isAllowed2 returns false for it instead of showing another
		// dialog.
		bindDone = true;
		getActivity().onBackPressed();
	}

	/**
	 * 聚焦输入框
	 * 
	 * @param vs
	 */
	private void focusInput(View... vs) {
		for (View v : vs) {
			((EditText) v).requestFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Submit starts disabled until the watcher or filter enables it. setFilters replaces the
	 * field's filter list, so each branch installs only its own filter.
	 */
	private void applyBindType() {
		bindType = getArguments().getInt("bind_type");
		resetAccount = getArguments().getBoolean("bind_reset_account");
		submitButton.setEnabled(false);
		// apply ime type 再调用 focusInput
		if (bindType != 2) {
			inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			// 对于邮箱需要做字符限制
			InputFilter[] filters = { new EmailInputFilter(this) };
			inputField.setFilters(filters);
		} else {// 绑定手机
			inputField.setHint("输入您的手机号");
			// 手机号码要限定长度
			inputField.setKeyListener(DigitsKeyListener.getInstance());
			InputFilter[] filters = { new InputFilter.LengthFilter(11) };
			inputField.setFilters(filters);
			submitText.setText("下一步");
		}
	}

	private void bindListeners() {
		submitButton.setOnClickListener(this);
		inputField.addTextChangedListener(new InputTextWatcher(this));

	}

	private void findViews() {
		inputField = (EditText) rootView.findViewById(R.id.input_account);
		submitText = (TextView) rootView.findViewById(R.id.but_tv_submit);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		submitButton = rootView.findViewById(R.id.but_submit);
	}

	/**
	 * After an email request succeeds there is no code step here; confirming the tip leaves
	 * through finish, which skips the rebind prompt.
	 */
	private void showEmailSentTip() {
		TipDialog tip = new TipDialog(getActivity());
		tip.showMessage("验证邮件已发送，赶紧登陆邮箱验证吧~", new TipDialog.TipDialogAction() {
			@Override
			public void onSubmit(TipDialog dialog) {
				dialog.dismiss();
				finish(Fragment_bind_account.class);
			}
		});
	}

	/**
	 * 处理请求结果
	 */
	@Override
	protected void handleUiMessage(Message msg) {
		// Runs for both 256 and 257 answers; the busy state from onClick is undone first so submit
		// works again even after a failure.
		progressBar.setVisibility(View.GONE);
		submitButton.setEnabled(true);
		requesting = false;
		if (!bindResult.success) {
			ToastUtil.show(getActivity(), bindResult.message);
			return;
		}
		// 绑定邮箱
		if (bindType == 1) {
			showEmailSentTip();
		} else {
			// Example: a phone rebind (bindType 2, resetAccount true) passes 2; a first phone bind
			// passes 3, which Fragment_bind_authcode labels as a code sent to the phone and ends
			// with 完成.
			int type = bindType;
			// 非重新绑定流程使用类型3
			if (!resetAccount) {
				type = 3;
			}
			String bindAccount = getArguments().getString("bind_account");
			// msg.obj is the account text the user typed, carried unchanged through both handlers.
			BindRequests.showStep(getActivity(), new Fragment_bind_authcode(), type, (CharSequence) msg.obj, resetAccount,
					bindAccount);
		}
	}

	@Override
	public boolean isAllowed2() {
		// Shows a yes/no dialog and returns true only during an unfinished rebind; otherwise
		// returns false without any UI.
		if (!bindDone && resetAccount) {
			ConfirmDialog confirm = new ConfirmDialog(getActivity());
			confirm.setLeftText("否").setRightText("是").setMessage("放弃重新綁定？")
					.setRightClickListener(new ConfirmDialogAction(this, confirm))
					.setLeftClickListener(new KeepBindingListener(this)).show();
			return true;
		} else
			return false;
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		int what = msg.what;
		// The typed account arrives as msg.obj from onClick.
		CharSequence input = (CharSequence) msg.obj;
		switch (what) {
		// 常规绑定
		case 256: {
			// Posts the same what and input back, so handleUiMessage can hand the input to the
			// next step.
			int followUserId = UserApi.getUserId();
			bindResult = BindRequests.requestVerifyCode(bindType, followUserId, input);
			handler.sendMessage(handler.obtainMessage(256, msg.obj));
			break;
		}
		// 重新绑定
		case 257: {
			// A rebind request also carries the previously bound account from the arguments.
			String account = getArguments().getString("bind_account");
			int followUserId = UserApi.getUserId();
			bindResult = BindRequests.requestResetVerifyCode(bindType, followUserId, input, account);
			handler.sendMessage(handler.obtainMessage(257, msg.obj));
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId != R.id.but_submit || requesting) {
			return;
		}
		// Checks run in order: empty, then format per bindType; each failure shows a toast and
		// leaves requesting false.
		String input = inputField.getText().toString();
		if (TextUtils.isEmpty(input)) {
			ToastUtil
					.show(getActivity(), bindType == 1 ? "邮箱地址不能为空" : "手机号码不能为空");
			return;
		}
		if (bindType == 2) {
			if (!StringUtil.isPhoneNumberValid(input)) {
				ToastUtil.show(getActivity(), "手机号码输入不正确哦");
				return;
			}
		} else if (bindType == 1) {
			if (!StringUtil.isEmail(input)) {
				ToastUtil.show(getActivity(), "邮箱格式填写不正确哦");
				return;
			}
		}
		// 开始请求验证码
		requesting = true;
		progressBar.setVisibility(View.VISIBLE);
		submitButton.setEnabled(false);

		// Both branches stay busy until handleUiMessage clears the state.
		if (resetAccount) {
			workerHandler.sendMessage(workerHandler.obtainMessage(257, input));
		} else {
			workerHandler.sendMessage(workerHandler.obtainMessage(256, input));

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = View.inflate(getActivity(), R.layout.activity_account_modify, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(lp);
		// 点空白处，脱离焦点
		touchToHideKeyboard = new View.OnTouchListener() {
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
		rootView.setOnTouchListener(touchToHideKeyboard);
		// findViews must come first because the next two calls use the fields it sets; the input
		// type is applied here so the keyboard that focusInput later opens matches it.
		findViews();
		applyBindType();
		bindListeners();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs after onCreateView has configured inputField, so the keyboard opens for the chosen
		// input type.
		focusInput(inputField);
		super.onViewCreated(view, savedInstanceState);
	}
}
