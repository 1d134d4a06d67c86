/*
 * Shows the user's subscribed phone number in masked form next to their avatar, and lets them
 * change it through ChangeSubscribePhoneDialog. The number arrives in the intent extra "phone".
 * The dialog's send-code and confirm callbacks go to LiveSubscribeLoader.sendChangeCode and
 * modifyPhone, and onLogicCallback turns each result flag into a toast.
 */
package com.dalvotix.client.live_audio.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.data.LiveSubscribeLoader;
import com.dalvotix.client.live_audio.dialog.ChangeSubscribePhoneDialog;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

/**
 * 订阅手机号
 */
public class SubscribePhoneActivity extends SingBaseCompatActivity {

    private FrescoDraweeView headImage;
    private TextView phoneText;
    private TextView changePhoneButton;
    private ChangeSubscribePhoneDialog phoneDialog;

    private String phoneNumber;

    @Override
    protected int createContetntView() {
        return R.layout.activity_subscribe_phone;
    }

    @Override
    protected BaseLogic creatLogic() {
        return createSubscribeLoader();
    }

    @Override
    protected void readIntentData(Intent data) {
        // The extra is read only when the intent carries extras; otherwise phoneNumber keeps its
        // field default of null.
        if (data != null && data.getExtras() != null) {
            phoneNumber = data.getStringExtra("phone");
        }
    }

    protected LiveSubscribeLoader createSubscribeLoader() {
        return new LiveSubscribeLoader(TAG, this);
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {
        findLayerViews();
        headImage = (FrescoDraweeView) findViewById(R.id.head_img);
        phoneText = (TextView) findViewById(R.id.phone_tv);
        changePhoneButton = (TextView) findViewById(R.id.change_phone_btn);
    }

    @Override
    protected void initViews() {
        rightTextView.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
        titleView.setText("订阅手机号");
        phoneText.setText(maskPhone(phoneNumber));

        // 显示用户头像
        UserSign userSign = (UserSign) ToolUtils.loadObjectFromFile(this, "signsx.data");
        if (userSign != null && userSign.getUser() != null) {
            headImage.setImageURI(userSign.getUser().getPhoto());
        }
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void addListeners() {
        changePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any dialog still open is dismissed before a new one replaces the field, so
                // onLogicCallback reads the phone from the latest dialog.
                if (phoneDialog != null && phoneDialog.isShowing()) {
                    phoneDialog.dismiss();
                }

                phoneDialog = new ChangeSubscribePhoneDialog(SubscribePhoneActivity.this, new ChangeSubscribePhoneDialog.ChangePhoneListener() {
                    @Override
                    public void onSendCode(String phone) {
                        ((LiveSubscribeLoader) logic).sendChangeCode(phone);
                    }

                    @Override
                    public void onConfirm(String phone, String code) {
                        ((LiveSubscribeLoader) logic).modifyPhone(phone, code);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                // phoneNumber is read at click time, so after a successful change the dialog
                // receives the new number.
                phoneDialog.setOriginalPhone(SubscribePhoneActivity.this.phoneNumber);
                phoneDialog.show();
            }
        });
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int flag) {
        switch (flag) {
            // These four flags only toast the loader's message, while 544 confirms with a fixed
            // text that the code was sent.
            case 1049:
            case 1056:
            case 32501:
            case 32502:
                ToolUtils.showToast(this, logicResult.getMessage());
                break;
            case 544:
                ToastUtils.show(this, "验证码发送成功");
                break;
            // The stored and shown number are updated from the dialog's input, and the dialog is
            // closed if it is still open.
            case 537:
                ToastUtils.show(this, "修改成功");
                if (phoneDialog != null) {
                    phoneNumber = phoneDialog.getPhone();
                    phoneText.setText(maskPhone(phoneNumber));
                    if (phoneDialog.isShowing()) {
                        phoneDialog.dismiss();
                    }
                }
                break;
        }
    }

    /**
     * A number longer than 9 characters has positions 4 through 7 replaced by asterisks, so
     * 12345678901 becomes 1234****901; one of 9 characters or fewer is returned unchanged.
     */
    private String maskPhone(String originalPhone) {
        String phone = originalPhone;
        if (phone.length() > 9) {
            char[] phoneArray = phone.toCharArray();
            StringBuilder phoneBuilder = new StringBuilder();

            for (int i = 0; i < phoneArray.length; i++) {
                if (i > 3 && i < 8) {
                    phoneBuilder.append("*");
                } else {
                    phoneBuilder.append(phoneArray[i]);
                }
            }

            phone = phoneBuilder.toString();
        }

        return phone;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
