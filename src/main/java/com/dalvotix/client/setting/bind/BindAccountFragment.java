/*
 * Screen for entering the phone number or email to bind, with the mode taken from the bind_type
 * argument: 2 sets up phone input, any other value sets up email input. A button tap checks the
 * text on the UI thread and posts it to the background handler. That handler calls BindRequests,
 * stores the outcome in result, and then posts back to the UI handler. There a failure shows a
 * toast, type 1 shows a mail-sent dialog, and other types open BindAuthCodeFragment with the typed
 * account. The host asks isAllowed2 before leaving, and while the field has text the exit waits on
 * a confirmation dialog.
 */
package com.dalvotix.client.setting.bind;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.LoginFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

public class BindAccountFragment extends BaseWorkerFragment implements View.OnClickListener, SingBaseWorkerFragmentActivity.ActivityResultGate {
    private View mView;
    /**
     * Passed as the type argument of the BindRequests calls.
     */
    private final String tag = "Fragment_bind_account";
    /**
     * Set just before a dialog calls onBackPressed, so the following isAllowed2 call lets the exit
     * through instead of prompting again.
     */
    private boolean leaveConfirmed;
    private int bindType;
    /**
     * Written on the worker thread in handleBackgroundMessage and read in handleUiMessage; the UI
     * message is sent only after the write.
     */
    private BindAuthCodeResult result;
    private EditText phoneEdit;
    private TextView bindButton;
    private ImageView clearIcon;
    /**
     * True from the button tap until handleUiMessage runs; stops a second request while one is in
     * flight.
     */
    private boolean requesting;
    private TextView tipsText;
    private boolean finishOnBind;
    private String eventId;
    private String extend;

    @Override
    protected void handleBackgroundMessage(Message msg) {
        // Runs on the worker thread; 0x100 carries the account text the user typed.
        switch (msg.what) {
            case 0x100:
                if (bindType == 2) {
                    result = BindRequests.verifyOneKey((String) msg.obj, tag);
                } else {
                    result = BindRequests.bindAccountAsString(msg.obj.toString(), tag);
                }
                // The account is forwarded so handleUiMessage can pass it to the next step.
                mUiHandler.sendMessage(mUiHandler.obtainMessage(0x100, msg.obj));
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        // Re-enables the button whether or not the request succeeded.
        bindButton.setEnabled(true);
        requesting = false;
        if (!result.success) {
            ToolUtils.showToast(getActivity(), result.message);
            return;
        }
        // Type 1 (email) ends here with a dialog; other types continue to the code-entry fragment
        // with the typed account and the same arguments.
        if (bindType == 1) {
            showSuccessDialog(result.message);
        } else {
            BindRequests.showBindFragment(getActivity(), new BindAuthCodeFragment(), bindType, (CharSequence) msg.obj, eventId, extend, finishOnBind);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = View.inflate(getActivity(), R.layout.fragment_bind_account, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(layoutParams);
        // Consumes every touch on the root, so touches are not passed on to views under this
        // layout.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        findViews();
        configureByType();
        bindListeners();
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Focuses the account field and raises the keyboard as soon as the view exists.
        showKeyboard(phoneEdit);
        super.onViewCreated(view, savedInstanceState);
    }

    private void configureByType() {
        // getInt returns 0 when bind_type is absent, and 0 takes the email branch below.
        bindType = getArguments().getInt("bind_type");
        finishOnBind = getArguments().getBoolean("isFinish");
        eventId = getArguments().getString("eventId", "");
        extend = getArguments().getString("extend", "");
        // Starts disabled; the text watcher enables it once the field has text.
        bindButton.setEnabled(false);
        // Phone mode. The tips and a "跳过" (skip) help action appear only when the host is
        // BindAccountActivity opened from "From_Verification" with an empty from2; skip just
        // finishes the activity.
        if (bindType == 2) {
            if (getActivity() instanceof BindAccountActivity && TextUtils.equals(((BindAccountActivity) getActivity()).from, "From_Verification")
                    && TextUtils.isEmpty(((BindAccountActivity) getActivity()).from2)) {
                tipsText.setVisibility(View.VISIBLE);
                ((BindAccountActivity) getActivity()).setCommonTitleHelp("跳过", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }else {
                // In every other case a BindAccountActivity host gets empty help text with no
                // listener.
                if (getActivity() instanceof BindAccountActivity) {
                    ((BindAccountActivity) getActivity()).setCommonTitleHelp("", null);
                }
                tipsText.setVisibility(View.GONE);
            }
            phoneEdit.setHint("请输入手机号码");
            // Digits only, and at most 11 characters.
            phoneEdit.setKeyListener(DigitsKeyListener.getInstance());
            phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            bindButton.setText("获取验证码");
        } else {
            phoneEdit.setHint("请输入邮箱");
            bindButton.setText("发送验证邮件");
            tipsText.setVisibility(View.GONE);
            phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // Email mode: characters rejected by AllowedCharFilter are dropped as they are typed.
            phoneEdit.setFilters(new InputFilter[]{new AllowedCharFilter()});
        }

    }

    private void bindListeners() {
        bindButton.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button and clear icon follow whether the field is empty. For example,
                // deleting the last character hides the icon and disables the button.
                if (s.length() == 0) {
                    clearIcon.setVisibility(View.INVISIBLE);
                    bindButton.setEnabled(false);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                    bindButton.setEnabled(true);
                }
            }
        });
    }

    private void findViews() {
        phoneEdit = (EditText) mView.findViewById(R.id.et_bind);
        tipsText = (TextView) mView.findViewById(R.id.bind_tips_tv);
        bindButton = (TextView) mView.findViewById(R.id.btn_bind);
        clearIcon = (ImageView) mView.findViewById(R.id.out_icon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind:
                // Ignores taps while a request is in flight.
                if (requesting) return;
                String accountString = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(accountString)) {
                    ToolUtils.showToast(getActivity(), bindType == 1 ? "邮箱地址不能为空" : "手机号码不能为空");
                    return;
                }
                // Checks run in order: empty first, then the format check for the type. Type
                // values other than 1 and 2 skip both format checks.
                if (bindType == 2 && !StringUtil.isPhoneNumberValid(accountString)) {
                    ToolUtils.showToast(getActivity(), "手机号码输入不正确哦");
                    return;
                }
                if (bindType == 1 && !StringUtil.isEmail(accountString)) {
                    ToolUtils.showToast(getActivity(), "邮箱格式填写不正确哦");
                    return;
                }
                // Flagged and disabled before posting, so a quick second tap is rejected.
                requesting = true;
                bindButton.setEnabled(false);
                mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(0x100, accountString));
                break;
            case R.id.out_icon:
                // Clearing the text fires the watcher, which hides the icon and disables the
                // button.
                phoneEdit.setText("");
                break;
            default:
                break;
        }
    }

    private void showSuccessDialog(String message) {
        final LogoutDialog dialog = new LogoutDialog(getActivity());
        // Shows only the exit button; an empty message falls back to the default mail-sent line.
        dialog.hideButtons(true)
                .setExitButtonText("知道了")
                .setTitle(TextUtils.isEmpty(message) ? "验证邮件已发送，赶紧登陆邮箱验证吧~" : message)
                .setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        // Must be set before onBackPressed, or isAllowed2 would see text in the
                        // field and show its dialog again.
                        leaveConfirmed = true;
                        getActivity().onBackPressed();
                        dialog.dismiss();
                    }
                }).show();
    }

    // Returns true when leaving is held back by a confirmation dialog.
    @Override
    public boolean isAllowed2() {
        if (leaveConfirmed) {
            return false;
        }
        // Prompts only when the field has text. "否" just closes the dialog; "是" sets
        // leaveConfirmed and repeats the back press, which isAllowed2 then lets through.
        if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
            final LogoutDialog dialog = new LogoutDialog(getActivity());
            dialog.setCancelText("否")
                    .setExitText("是")
                    .setTitle("放弃重新绑定？")
                    .setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            dialog.cancel();
                        }
                    })
                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            leaveConfirmed = true;
                            getActivity().onBackPressed();
                        }
                    }).show();
            return true;
        }
        return false;
    }

    private void showKeyboard(View activity) {
        // Casts the argument to EditText; passing any other kind of view would throw
        // ClassCastException.
        EditText view = (EditText) activity;
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 1 is InputMethodManager.SHOW_IMPLICIT.
        imm.showSoftInput(view, 1);
    }

    public class AllowedCharFilter extends LoginFilter.UsernameFilterGMail {

        @Override
        public boolean isAllowed(char c) {
            if (('0' <= c && c <= '9') || ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
                return true;
            }
            if ("@_-.".indexOf(c) >= 0) {
                return true;
            }
            return false;
        }
    }
}
