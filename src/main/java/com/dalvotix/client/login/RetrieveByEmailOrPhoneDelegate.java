/*
 * Drives the password-retrieval page where the user types a bound email address or phone number.
 * switchType picks the mode and prepares the shared input; live checks recolor an external hint
 * view; the help button validates the input and then sends the request. Email mode checks a
 * captcha from CaptchaPanel and posts from a background thread whose result comes back through the
 * Handler. Phone mode calls PasswordResetCallback.oneKeyReset, whose result arrives in
 * onLogicCallback. On success, both paths open RetrieveSuccessActivity with the mode, the typed
 * account and the captcha sid.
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

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.live.base.LivePresenter;
import com.dalvotix.client.login.api.PasswordResetCallback;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LoginCheckBox;
import com.dalvotix.client.widget.ViewFlipperImpl;

public class RetrieveByEmailOrPhoneDelegate extends LivePresenter
        implements TextWatcher, View.OnClickListener, BaseLogic.LogicCallback, CaptchaPanel.CaptchaListener {

    public ViewFlipperImpl viewFlipper;
    private EditText emailInput;
    private TextView tipsText;
    private CaptchaPanel captchaView;
    private LoginCheckBox agreementCheckBox;
    private View containerLayout;

    /**
     * Mode codes: 1 is email and 2 is phone. They are the same values passed to
     * sendRetrieveRequest and to switchType.
     */
    private final int TYPE_EMAIL = 1;
    private final int TYPE_PHONE = 2;


    private LoginApi api;
    private MessageLoadingDialog loadingDialog;
    InputMethodManager inputMethodManager;
    private TextView hintText;

    private final int MSG_SERVER_ERROR = 0x000003;
    private int retrieveType = TYPE_EMAIL;

    /**
     * Built with no Looper argument, so it binds to the thread that creates this delegate. Worker
     * results are handled on that thread, and it must be the UI thread because the handler touches
     * views. Codes: MSG_SERVER_ERROR (3) for a TaggedException, 2 for an AppException, and 1 for a
     * finished response in msg.obj.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SERVER_ERROR:
                    showLoading(false);
                    ToolUtils.showToast(activity, activity.getResources().getString(R.string.server_err));
                    break;

                case 2:
                    showLoading(false);
                    ToolUtils.showToast(activity, activity.getResources().getString(R.string.other_net_err));
                    break;
                // A new captcha is requested whatever the outcome. On failure the server message
                // is toasted; on success the success screen opens with the mode, the account text
                // and the panel's sid.
                case 1:
                    captchaView.refreshCaptcha();
                    showLoading(false);
                    JsonResponse response = (JsonResponse) msg.obj;

                    //判断是否成功
                    if (!response.isSuccess()) {
                        ToolUtils.showToast(activity, response.getMessage());
                    } else {
                        Intent intent =new Intent();
                        intent.putExtra("mType",retrieveType);
                        intent.putExtra("data",emailInput.getText().toString());
                        intent.putExtra("sid",captchaView.getSid());
                        intent.setClass(activity,RetrieveSuccessActivity.class);
                        activity.startActivity(intent);

                    }
                    break;
            }

        }

    };
    private PasswordResetCallback presenter;

    /**
     * This delegate is passed to PasswordResetCallback as its listener, so phone-mode results come
     * back through onLogicCallback.
     */
    public RetrieveByEmailOrPhoneDelegate(SingBaseWorkerFragmentActivity activity) {
        super(activity);
        presenter = new PasswordResetCallback("RetrieveEmaiAndPhonelDelegate", this);
    }

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        viewFlipper = (ViewFlipperImpl) rootView;
        containerLayout = rootView.findViewById(R.id.linearLayout1);
        emailInput = (EditText) viewFlipper.findViewById(R.id.et_emails);
        tipsText = (TextView) viewFlipper.findViewById(R.id.tc_tips);
        agreementCheckBox = (LoginCheckBox) viewFlipper.findViewById(R.id.reg_use_term);
        api = new LoginApi(activity);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        emailInput.addTextChangedListener(this);
    }

    public void switchType(int type) {
        // The captcha panel is built once, on the first switch, and is then reused across later
        // mode switches.
        if (captchaView == null) {
            captchaView = new CaptchaPanel(activity);
            captchaView.init(viewFlipper);
            captchaView.setCaptchaListener(this);
        }
        emailInput.requestFocus();
        // Focuses the input and shows the keyboard; pan mode keeps the focused field visible above
        // the keyboard.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        inputMethodManager.showSoftInput(emailInput, 0);
        switch (type) {
            case TYPE_EMAIL:
                emailInput.setHint("请输入绑定的邮箱地址");
                emailInput.setInputType(InputType.TYPE_CLASS_TEXT);
                containerLayout.setVisibility(View.VISIBLE);
                break;

            case TYPE_PHONE:
                emailInput.setHint("请输入绑定的手机号");
                emailInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Phone mode hides containerLayout and email mode shows it; the single input field
                // serves both modes with a different hint and keyboard type.
                containerLayout.setVisibility(View.GONE);
                break;
        }
        this.retrieveType = type;
        tipsText.setText(type == TYPE_EMAIL ? "为了您的账号安全，我们将会向你的邮箱发送验证邮件" : "为了您的账号安全，我们将会向你的手机发送验证短信");
        // A new captcha is requested on every switch, including phone mode, which does not send a
        // captcha.
        captchaView.refreshCaptcha();
    }

    @Override
    public void detach() {
        // The child captcha panel and the reset callback are torn down along with this presenter.
        super.detach();
        if (captchaView != null) {
            captchaView.detach();
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (captchaView != null) {
            captchaView.resume();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (captchaView != null) {
            captchaView.pause();
        }
    }

    public void setHintText(TextView hintText) {
        this.hintText = hintText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (hintText == null) {
            return;
        }
        // The hint turns color t5 while the input is incomplete: phone mode needs a valid number,
        // and email mode needs a valid email plus a non-empty captcha. For example, in email mode
        // a valid address with an empty captcha still gives t5; only a fully valid input gives t1.
        if ((retrieveType == TYPE_PHONE && !StringUtil.isPhoneNumberValid(s.toString())) ||
                (retrieveType == TYPE_EMAIL && !StringUtil.isEmail(s.toString())) ||
                (retrieveType == TYPE_EMAIL && TextUtils.isEmpty(captchaView.getInputView().getEditableText().toString()))) {
            hintText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t5));
        } else {
            hintText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first failure: empty input, bad email or phone
        // format, then the agreement box left unchecked. The agreement check is skipped when the
        // box is absent.
        if (v.getId() == R.id.client_layer_help_button) {

            String emailOrPhoneNumber = emailInput.getText().toString();
            if (TextUtils.isEmpty(emailOrPhoneNumber)) {
                ToolUtils.showToast(activity, retrieveType == TYPE_EMAIL ? "邮箱地址不能为空" : "手机号码不能为空");
                emailInput.requestFocus();
                return;
            }
            if (retrieveType == TYPE_EMAIL && !StringUtil.isEmail(emailOrPhoneNumber)) {
                ToolUtils.showToast(activity, "请输入正确的邮箱地址");
                emailInput.requestFocus();
                return;
            }
            if (retrieveType == TYPE_PHONE && !StringUtil.isPhoneNumberValid(emailOrPhoneNumber)) {
                ToolUtils.showToast(activity, "请输入正确的手机号");
                emailInput.requestFocus();
                return;
            }

            if (agreementCheckBox != null && !agreementCheckBox.isChecked()) {
                ToolUtils.showToast(activity, "请同意《用户服务协议》和《隐私政策》");
                return;
            }

            // A captcha result of 1 sends the request at once. Any non-negative result shows the
            // loading dialog, so 0 shows it without sending from here, and a negative result does
            // nothing more.
            if (retrieveType == TYPE_EMAIL) {
                int validationResult = captchaView.validateCaptcha();
                if (validationResult == 1) {
                    requestVerification();
                }
                if (validationResult >= 0) {
                    showLoading(true);
                }
            } else {
                // Phone mode sends at once, and the loading dialog stays up until onLogicCallback
                // handles the result.
                requestVerification();
                showLoading(true);
            }
        }
    }

    /**
     * Creates the dialog on first use. Showing or hiding it when it is already in that state does
     * nothing, so repeated calls are harmless.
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
     * Email mode reads the captcha text and sid and sends them from a new thread. Phone mode
     * passes only the typed number to the reset callback.
     */
    @Override
    public void requestVerification() {
        switch (retrieveType) {
            case TYPE_EMAIL:
                new VerificationRequestThread(retrieveType, captchaView.getInputView().getEditableText().toString(), captchaView.getSid(), emailInput.getText().toString()).start();
                break;
            case TYPE_PHONE:
                presenter.oneKeyReset(emailInput.getText().toString());
                break;
        }
    }

    /**
     * Either view may not exist yet, so each one is checked before it is cleared.
     */
    public void clearInput() {
        if (emailInput != null) {
            emailInput.setText("");
        }
        if (captchaView != null) {
            captchaView.clearInput();
        }
    }

    public void hideKeyboard() {
        emailInput.clearFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onEditableChanged(Editable editable, View view) {
        if (hintText == null) {
            return;
        }
        if ((retrieveType == TYPE_PHONE && !StringUtil.isPhoneNumberValid(emailInput.getEditableText().toString())) ||
                (retrieveType == TYPE_EMAIL && !StringUtil.isEmail(emailInput.getEditableText().toString())) ||
                (retrieveType == TYPE_EMAIL && TextUtils.isEmpty(captchaView.getInputView().getEditableText().toString()))) {
            hintText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t5));
        } else {
            hintText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
        }
    }

    /**
     * Sends one sendRetrieveRequest off the UI thread with its own LoginApi and reports back
     * through the handler: 1 with the response, 2 for an AppException, MSG_SERVER_ERROR for a
     * TaggedException. The inputs are copied in the constructor, so later edits do not change a
     * request that is already in flight.
     */
    private class VerificationRequestThread extends Thread {
        private int type;
        private String account;
        private String sid;
        private String code;

        public VerificationRequestThread(int type, String mcode, String msid, String maccount) {
            this.type = type;
            this.account = maccount;
            this.sid = msid;
            this.code = mcode;
        }

        @Override
        public void run() {
            super.run();
            JsonResponse response;
            try {
                response = new LoginApi(activity).sendRetrieveRequest(type, code, sid, account);

                //传递message
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = response;
                handler.sendMessage(msg);
            } catch (AppException e1) {
                e1.printStackTrace();
                handler.sendEmptyMessage(2);
            } catch (TaggedException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_SERVER_ERROR);
            }
        }

    }

    @Override
    public void onLogicCallback(LogicResult result, int type) {
        switch (type) {
            case 1:
                captchaView.refreshCaptcha();
                showLoading(false);
                Intent intent =new Intent();
                intent.putExtra("mType",retrieveType);
                intent.putExtra("data",emailInput.getText().toString());
                intent.putExtra("sid",captchaView.getSid());
                intent.setClass(activity,RetrieveSuccessActivity.class);
                activity.startActivity(intent);
                break;
            case 2:
                showLoading(false);
                ToolUtils.showToast(activity, result.getMessage());
                break;
        }
    }
}
