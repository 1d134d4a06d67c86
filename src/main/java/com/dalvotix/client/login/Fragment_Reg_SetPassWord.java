/*
 * Second registration step, where the user sets a password by typing it twice. A submit click
 * checks that the two fields match and passes the password to the worker thread. The worker calls
 * RegisterHelper.register with that password and with the phone number and code from the fragment
 * arguments. The result comes back on the UI handler: a failure shows a toast. A success builds a
 * LoginActivity intent carrying the phone and password, either returns it as the activity result
 * or starts it, then finishes the host activity.
 */
package com.dalvotix.client.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.app.BackPressHandler;
import com.dalvotix.client.util.ToastUtil;
import com.dalvotix.client.widget.ConfirmDialog;

public class Fragment_Reg_SetPassWord extends BaseWorkerFragment implements BackPressHandler {

	private RegActivity activity;
	View submitButton;
	EditText pwdEdit;
	EditText confirmEdit;
	boolean finished;
	/**
	 * One watcher instance is attached to both fields in bindListeners, so an edit in either field
	 * reaches the same object.
	 */
	private TextWatcher textWatcher = new PasswordTextWatcher(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a RegActivity or this cast throws; the reference is later used for the
		// title, keyboard focus and finish().
		this.activity = (RegActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without a parent, so layout params that fill the container are set
		// explicitly right after.
		rootView = View.inflate(getActivity(), R.layout.newreg_setpassword, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(lp);
		rootView.setOnTouchListener(new SetPasswordTouchListener(this));
		// findViews must run first because setupViews and bindListeners both dereference the
		// fields it assigns.
		findViews();
		this.setupViews();
		this.bindListeners();
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity.focusAndShowKeyboard(pwdEdit);
	}

	private void findViews() {
		pwdEdit = (EditText) rootView.findViewById(R.id.newreg_password);
		confirmEdit = (EditText) rootView.findViewById(R.id.newreg_confirmpassword);
		submitButton = rootView.findViewById(R.id.newreg_submit);
	}

	private void setupViews() {
		activity.setTitleText(getString(R.string.newreg_setpwtitle));
		pwdEdit.setFilters(new InputFilter[]{new PasswordInputFilter(this)});
		confirmEdit.setFilters(new InputFilter[]{new PasswordInputFilter(this)});
		// Submit starts disabled; no code in this class re-enables it directly.
		submitButton.setEnabled(false);
	}

	private void bindListeners() {
		pwdEdit.addTextChangedListener(textWatcher);
		confirmEdit.addTextChangedListener(textWatcher);
		submitButton.setOnClickListener(new SubmitPasswordClickListener(this));
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		// Runs on the worker thread; msg.obj is the password sent by SubmitPasswordClickListener,
		// and "phonenum" and "code" are the arguments Fragment_reg_authcode puts in.
		RegisterHelper helper = new RegisterHelper(getActivity());
		Bundle bundle = getArguments();
		String phone = bundle.getString("phonenum");
		String authcode = bundle.getString("code");
		Object[] res = helper.register(getActivity(), (String) msg.obj, authcode, phone);
		// res[0] is a Boolean success flag and res[1] holds the message shown on failure.
		if ((Boolean) res[0]) {
			// On success the password travels on to the UI thread so it can be placed in the login
			// intent.
			uiHandler.sendMessage(uiHandler.obtainMessage(0, msg.obj));
		} else {
			uiHandler.sendMessage(uiHandler.obtainMessage(1, res[1]));
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		// Only what == 1 means failure; any other code is treated as a successful registration.
		if (msg.what == 1) {
			ToastUtil.show(getActivity(), (CharSequence) msg.obj);
		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			String phone = getArguments().getString("phonenum");
			intent.putExtra(String.valueOf(R.id.key_logintype), phone);
			intent.putExtra(String.valueOf(R.id.key_passwrod), (String) msg.obj);
			// The launching intent's "hasResult" flag chooses between handing the login data back
			// to the caller and opening the login screen directly.
			if (getActivity().getIntent().getBooleanExtra("hasResult", false)) {
				getActivity().setResult(Activity.RESULT_OK, intent);
			} else {
				startActivity(intent);
			}
			activity.finish();
		}
	}

	@Override
	public boolean handleBackPressed() {
		// While finished is false, the back press is consumed (returns true) and a dialog asks for
		// confirmation; otherwise normal back handling proceeds.
		if (!finished) {
			ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
			confirmDialog.setLeftText("否").setRightText("是").setMessage("返回后注册将中断，是否返回？")
					.setLeftClickListener(new ExitDialogLeftListener(this, confirmDialog))
					.setRightClickListener(new ExitDialogRightListener(this)).show();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Submit: both fields must match; the password then goes to the worker (handleBackgroundMessage)
	 * to register.
	 */
	static class SubmitPasswordClickListener implements View.OnClickListener {
		private final Fragment_Reg_SetPassWord fragment;

		SubmitPasswordClickListener(Fragment_Reg_SetPassWord fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			String pwd = fragment.pwdEdit.getText().toString();
			// Exact string comparison, so two empty fields count as matching and pass this check.
			if (!pwd.equals(fragment.confirmEdit.getText().toString())) {
				ToastUtil.show(fragment.getActivity(), (CharSequence) "两次输入的密码不一致");
				return;
			}
			fragment.workerHandler.sendMessage(fragment.workerHandler.obtainMessage(0, pwd));
		}
	}

}
