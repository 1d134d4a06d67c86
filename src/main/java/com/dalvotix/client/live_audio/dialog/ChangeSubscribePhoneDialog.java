/*
 * A dialog for changing a subscription phone number: the user enters a new number, asks for a
 * verification code, then confirms with the code. The click handlers check the input, and results
 * go to ChangePhoneListener: onSendCode once the number passes, onConfirm once the number and the
 * code both pass, and onCancel after the dialog is dismissed. The OK button is enabled only while
 * both fields are non-empty. A countdown of about sixty seconds, posted on okButton, keeps the
 * get-code button disabled until it runs out.
 */
package com.dalvotix.client.live_audio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;

public class ChangeSubscribePhoneDialog extends Dialog {
    private Context context;
    private TextView okButton,cancelButton,getCodeButton,errorText,contentText;
    private EditText verifyCodeEdit;
    private EditText phoneEdit;
    private int countdown = 60;
    private ChangePhoneListener callback;
    private ImageView clearIcon;
    /**
     * An empty default never equals a phone that has already passed the non-empty check, so the
     * same-number rule only applies after setOriginalPhone is called.
     */
    private String originalPhone = "";

    public ChangeSubscribePhoneDialog(Context context, ChangePhoneListener listener) {
        super(context, R.style.dialogStyle);
        this.callback = listener;
        this.context = context;
        // The views are built in the constructor, so getPhone and the setters can be used before
        // show().
        initViews();
    }
    public void setOriginalPhone(String savedPhone){
        this.originalPhone = savedPhone;
    }
    public String getPhone(){
        return phoneEdit.getText().toString();
    }

    private void initViews() {
        // Tapping outside does not close the dialog; the cancel button is the path that reports
        // onCancel.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_change_subscribe_phone_tip);
        verifyCodeEdit = (EditText) findViewById(R.id.tv_dialog_edit_verify_code);
        phoneEdit = (EditText) findViewById(R.id.tv_dialog_edit_phone);
        getCodeButton = (TextView) findViewById(R.id.tv_dialog_acquire_code);
        errorText = findViewById(R.id.tv_dialog_tip_error);
        contentText = findViewById(R.id.tv_dialog_tip_content);
        clearIcon = findViewById(R.id.out_icon);
        okButton = (TextView) findViewById(R.id.bt_dailog_ok);
        cancelButton = (TextView) findViewById(R.id.bt_dailog_cancle);
        getCodeButton.setEnabled(true);
        getCodeButton.setText("获取");
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneEdit.setText("");
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateOkState();
                // The clear icon is hidden while the field is empty and shown again as soon as
                // there is text.
                if(editable.length() ==0){
                    clearIcon.setVisibility(View.INVISIBLE);
                } else if(editable.length()>0 && clearIcon.getVisibility() == View.INVISIBLE){
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateOkState();
            }
        });
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                // The checks run in order (empty, not 11 characters, rejected by StringUtil, same
                // as the original), and the first failure shows both a toast and the inline error.
                // For example, a 10-digit entry fails the length check.
                String phone = phoneEdit.getText().toString().trim();
                if (phone.equals("")) {
                    ToolUtils.showToast(context, "手机号不能为空");
                    showError("手机号不能为空");
                    return;
                } else if (phone.length() != 11) {
                    ToolUtils.showToast(context, "输入的手机号码位数不对哦");
                    showError("输入的手机号码位数不对哦");
                    return;
                } else if (!StringUtil.isPhoneNumberValid(phone)) {
                    ToolUtils.showToast(context, "输入手机号格式不对哦");
                    showError("输入手机号格式不对哦");
                    return;
                } else if(TextUtils.equals(originalPhone,phone)){
                    ToolUtils.showToast(context, "与原订阅手机号相同");
                    showError("与原订阅手机号相同");
                    return;
                }
                String code = verifyCodeEdit.getText().toString().trim();
                if (code.equals("")) {
                    ToolUtils.showToast(context, "验证码不能为空");
                    showError("验证码不能为空");
                    return;
                }
                hideError();
                // The dialog stays open after onConfirm; closing it is left to the listener.
                callback.onConfirm((phoneEdit.getText().toString().trim()), verifyCodeEdit.getText().toString().trim());
            }
        });
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog is dismissed before the listener hears onCancel.
                dismiss();
                callback.onCancel();
            }
        });

        getCodeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                // These are the same number checks as on OK, apart from the empty-field message,
                // and no code is needed yet.
                String phone = phoneEdit.getText().toString().trim();
                if (phone.equals("")) {
                    ToolUtils.showToast(context, "请输入手机号码哦");
                    showError("请输入手机号码哦");
                    return;
                } else if (phone.length() != 11) {
                    ToolUtils.showToast(context, "输入的手机号码位数不对哦");
                    showError("输入的手机号码位数不对哦");
                    return;
                } else if (!StringUtil.isPhoneNumberValid(phone)) {
                    ToolUtils.showToast(context, "输入手机号格式不对哦");
                    showError("输入手机号格式不对哦");
                    return;
                } else if(TextUtils.equals(originalPhone,phone)){
                    ToolUtils.showToast(context, "与原订阅手机号相同");
                    showError("与原订阅手机号相同");
                    return;
                }
                hideError();
                // The countdown starts and the button is disabled before the request goes out, so
                // repeated taps are ignored until the countdown restores the button, even if
                // sending fails.
                startCountdown();
                getCodeButton.setEnabled(false);
                callback.onSendCode(phoneEdit.getText().toString().trim());
            }
        });
    }
    private void updateOkState(){
        // The raw lengths are compared here, so spaces alone enable OK; the trimmed checks in the
        // click handler still reject them.
        if(verifyCodeEdit.getText().length()==0 || phoneEdit.getText().length()==0){
            okButton.setEnabled(false);
        }else {
            okButton.setEnabled(true);
        }
    }
    private void showError(String msg){
        if(errorText!=null){
            errorText.setText("* "+msg);
            // showError also reveals contentText, which hideError leaves visible; hideError only
            // hides errorText.
            contentText.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
        }
    }
    private void hideError(){
        if(errorText!=null && errorText.getVisibility()==View.VISIBLE){
            errorText.setVisibility(View.GONE);
        }
    }
    private void startCountdown() {
        // Trace from 60: the first run, one second later, shows "59s", and each later run counts
        // down until "1s". The run after that sees countdown equal to 1, restores the label and
        // enables the button, about sixty seconds in all.
        countdown = 60;
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                if (countdown > 1) {
                    countdown--;
                    if(getCodeButton!=null){
                        getCodeButton.setText(String.format("%ss",countdown));
                    }
                    // The runnable re-posts itself on okButton's handler, so every tick runs on
                    // the UI thread one second after the previous one.
                    okButton.postDelayed(this, 1000);
                } else {
                    getCodeButton.setText("获取");
                    okButton.removeCallbacks(this);
                    getCodeButton.setEnabled(true);
                }
            }
        };
        okButton.postDelayed(mRunnable, 1000);
    }

    /**
     * Every callback receives trimmed text that has passed the dialog's checks, except onCancel,
     * which takes no arguments.
     */
    public interface ChangePhoneListener{
        void onCancel();
        void onSendCode(String phone);
        void onConfirm(String phone,String code);
    }
}
