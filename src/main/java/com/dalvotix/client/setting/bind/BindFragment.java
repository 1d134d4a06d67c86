/*
 * Lets the user type an email address or phone number to bind, or rebind, to the account and asks
 * the server to send a code or a verification mail. The bundle arguments fix the mode in
 * setupInputForType. A valid submit posts what 256 or 257 with the typed text to
 * mBackgroundHandler. handleBackgroundMessage calls BindHelper, stores the outcome in
 * requestResult and forwards the same what and text to mUiHandler. handleUiMessage then shows the
 * server message, shows the email-sent dialog, or opens BindAuthCodeFragment.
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
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;

/**
 * Also acts as the activity's back-press gate through isAllowed2.
 */
public class BindFragment extends BaseWorkerFragment implements View.OnClickListener,SingBaseWorkerFragmentActivity.ActivityResultGate{
    private View mView;

    private int bindType;    // 1: 邮箱绑定；2：手机绑定
    private EditText inputField;
    private TextView tipsView;
    private TextView submitButton;
    private ImageView clearIcon;
    private boolean resetAccount;    // 是否是重新绑定邮箱、手机

    /**
     * Assigned in handleBackgroundMessage before the UI message is posted, so handleUiMessage
     * always reads the result of the request that triggered it.
     */
    private BindAuthCodeResult requestResult;

    /**
     * Once true, isAllowed2 returns false, so the back press that follows a confirmation is not
     * intercepted a second time.
     */
    private boolean exitConfirmed;
    /**
     * Set when a request is posted and cleared in handleUiMessage. While it is true, taps on the
     * submit button are ignored even if typing has re-enabled the button.
     */
    private boolean requesting;

    private boolean finishAfter;//绑定完成后是否关闭页面

    /**
     * eventId and extend are read with an empty-string default and only passed on to BindHelper
     * and the next fragment.
     */
    private String eventId;
    private String extend;
    @Override
    protected void handleBackgroundMessage(Message msg) {
        // Both cases use msg.obj as the typed account and echo it to the UI handler, so the next
        // page receives the same text.
        switch(msg.what){
            case 256:// 绑定邮箱、手机
                CharSequence account = (CharSequence) msg.obj;
                requestResult = BindHelper.sendBindCode(bindType, UserApi.getLoginSign(getActivity()), account,eventId);
                mUiHandler.sendMessage(mUiHandler.obtainMessage(256,msg.obj));
                break;
            case 257:// 重新绑定邮箱、手机
                // In rebind mode the value stored under "bind_account" is sent as the checkCode
                // parameter of sendRebindCode.
                String authCode = getArguments().getString("bind_account");
                requestResult = BindHelper.sendRebindCode(bindType, UserApi.getLoginSign(getActivity()), (CharSequence) msg.obj,authCode);
                mUiHandler.sendMessage(mUiHandler.obtainMessage(257,msg.obj));
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        // Re-enabled before branching, so the user can retry after an error toast.
        submitButton.setEnabled(true);
        requesting = false;
        if(!requestResult.success){
            // 显示错误信息
            ToolUtils.showToast(getActivity(), requestResult.message);
        }else{
            if(bindType == 1){// 绑定后发送验证邮箱的邮件，提示用户
                showEmailSentDialog();
            }else{
                // Passes bindType when rebinding and 3 otherwise. For example, a first phone bind
                // (bindType 2, resetAccount false) opens the code page with type 3. The original
                // "bind_account" argument travels on as the verify code.
                BindHelper.showBindFragmentWithOptions(getActivity(),new BindAuthCodeFragment(), resetAccount ? bindType : 3, (CharSequence) msg.obj,resetAccount,eventId,extend,getArguments().getString("bind_account"),finishAfter);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the explicit MATCH_PARENT params set next are what make
        // the view fill its container.
        mView = View.inflate(getActivity(), R.layout.fragment_bind_account, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(lp);
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;//防止点击空白处，页面底层view被点击
            };

        });
        // findViews must run first, because setupInputForType and bindListeners both dereference
        // the view fields it assigns.
        findViews();
        setupInputForType();
        bindListeners();

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        focusAndShowKeyboard(inputField);
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupInputForType(){
        // Missing arguments fall back to defaults. A missing bind_type reads as 0, which is not 2
        // and so takes the email branch, and the missing booleans read as false.
        bindType = (int) getArguments().getInt("bind_type");
        resetAccount = (boolean) getArguments().getBoolean("bind_reset_account");
        finishAfter = (boolean) getArguments().getBoolean("isFinish");
        eventId = getArguments().getString("eventId","");
        extend = getArguments().getString("extend","");
        // Starts disabled. afterTextChanged enables it once the field holds at least one
        // character.
        submitButton.setEnabled(false);
        if(bindType == 2){
            // The tips and the skip action appear only when the host is BindAccountActivity with
            // from equal to "From_Verification" and an empty from2. Tapping skip closes the
            // activity.
            if(getActivity() instanceof BindAccountActivity
                    && TextUtils.equals(((BindAccountActivity) getActivity()).from, "From_Verification") && TextUtils.isEmpty(((BindAccountActivity) getActivity()).from2)) {
                tipsView.setVisibility(View.VISIBLE);
                ((BindAccountActivity) getActivity()).setCommonTitleHelp("跳过", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }else {
                if (getActivity() instanceof BindAccountActivity) {
                    ((BindAccountActivity)getActivity()).setCommonTitleHelp("",null);
                }
                tipsView.setVisibility(View.GONE);
            }
            inputField.setHint("请输入手机号码");
            // Only digits are accepted, and the next line caps input at 11 characters. setFilters
            // replaces any earlier filter list.
            inputField.setKeyListener(DigitsKeyListener.getInstance());
            inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
            submitButton.setText("获取验证码");
        }else{
            inputField.setHint("请输入邮箱");
            submitButton.setText("发送验证邮件");
            tipsView.setVisibility(View.GONE);

            // Email keyboard. EmailInputFilter then drops any character it does not allow.
            inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            inputField.setFilters(new InputFilter[] { new EmailInputFilter() });
        }
    }

    private void bindListeners(){
        submitButton.setOnClickListener(this);
        clearIcon.setOnClickListener(this);

        // The field's emptiness drives the clear icon and the button. Deleting the last character
        // hides the icon and disables the button.
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0){
                    clearIcon.setVisibility(View.INVISIBLE);
                    submitButton.setEnabled(false);
                }else{
                    clearIcon.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(true);
                }
            }
        });
    }

    private void findViews() {
        inputField = (EditText)mView.findViewById(R.id.et_bind);
        tipsView = (TextView)mView.findViewById(R.id.bind_tips_tv);
        submitButton = (TextView)mView.findViewById(R.id.btn_bind);
        clearIcon = (ImageView)mView.findViewById(R.id.out_icon);
    }

    /**
     * LoginFilter removes each typed character for which isAllowed returns false. Only ASCII
     * digits, ASCII letters and the four characters @ _ - . survive, so pasting "a b" leaves "ab".
     */
    public class EmailInputFilter extends LoginFilter.UsernameFilterGMail{
        @Override
        public boolean isAllowed(char c) {
            return (('0' <= c && c <= '9') || 
                    ('a' <= c && c <= 'z') || 
                    ('A' <= c && c <= 'Z') || 
                    ("@_-.".indexOf(c) != -1));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind:
                if (!requesting) {
                    String et_text = inputField.getText().toString();
                    // Checks run in this order: empty, then phone format for type 2, then email
                    // format for type 1. For example, "123" in phone mode fails isPhoneNumberValid
                    // and only the format toast is shown.
                    if (TextUtils.isEmpty(et_text)) {
                        ToolUtils.showToast(getActivity(),
                                bindType == 1 ? "邮箱地址不能为空" : "手机号码不能为空");
                    } else if (bindType == 2 && !StringUtil.isPhoneNumberValid(et_text)) {
                        ToolUtils.showToast(getActivity(), "手机号码输入不正确哦");
                    } else if (bindType == 1 && !StringUtil.isEmail(et_text)) {
                        ToolUtils.showToast(getActivity(), "邮箱格式填写不正确哦");
                    } else {
                        requesting = true;
                        submitButton.setEnabled(false);
                        // A rebind posts 257, which calls sendRebindCode. A first bind posts 256,
                        // which calls sendBindCode.
                        if (resetAccount) {
                            mBackgroundHandler.sendMessage(mBackgroundHandler
                                    .obtainMessage(257, et_text));
                        } else {
                            mBackgroundHandler.sendMessage(mBackgroundHandler
                                    .obtainMessage(256, et_text));
                        }
                    }
                }
                break;
            case R.id.out_icon:
                // Setting empty text fires afterTextChanged, which hides this icon and disables
                // the button.
                inputField.setText("");
                break;

            default:
                break;
        }
    }

    /**
     * 显示发送验证邮件的对话框
     */
    private void showEmailSentDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        final ConfirmDialog dialog2 = dialog.setSingleButton(true)
                .setRightText("知道了")
                .setMessage("验证邮件已发送，赶紧登陆邮箱验证吧~");
        dialog2.setRightClickListener(new ConfirmDialog.RightClickListener() {
            @Override
            public void rightClick() {
                // Set before onBackPressed so that isAllowed2 lets this back press through.
                exitConfirmed = true;
                getActivity().onBackPressed();
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Returns true, after showing a "give up rebinding?" dialog, only in rebind mode before any
     * exit was confirmed. In all other cases it returns false. Choosing yes sets exitConfirmed and
     * presses back again, so the second call returns false.
     */
    @Override
    public boolean isAllowed2() {
        if (exitConfirmed) {
            return false;
        } else if (resetAccount) {

            final ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setLeftText("否").setRightText("是").setMessage("放弃重新绑定？").setLeftClickListener(new ConfirmDialog.LeftClickListener() {
                @Override
                public void leftClick() {
                    // Cancelling leaves exitConfirmed false, so the next back press asks again.
                    dialog.cancel();
                }
            }).setRightClickListener(new ConfirmDialog.RightClickListener() {
                @Override
                public void rightClick() {
                    exitConfirmed = true;
                    getActivity().onBackPressed();
                }
            }).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Casts to EditText, takes focus, then asks the input method to show the keyboard implicitly.
     */
    private void focusAndShowKeyboard(View editText) {
        ((EditText) editText).requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
