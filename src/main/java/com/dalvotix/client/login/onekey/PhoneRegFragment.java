/*
 * Collects a phone number, checks it, and asks the VerifyCodeCallback logic to send a verification
 * code to it. The results go out as ResultCode events on the EventBus. Token 1 from the logic
 * posts ResultCode(2, phone), and the "other" button posts ResultCode(0). Token 2 shows the
 * logic's message as a toast instead. Statistics events are reported from attach, the two button
 * clicks and back navigation.
 */
package com.dalvotix.client.login.onekey;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.R;
import com.dalvotix.client.login.onekey.a.ResultCode;
import com.dalvotix.client.login.onekey.b.VerifyCodeCallback;
import com.dalvotix.client.util.StringUtil;
import com.ypy.eventbus.EventBus;

public class PhoneRegFragment extends BaseLoginFragment{
    private EditText phoneInput;
    private TextView submitButton;
    private TextView otherButton;
    private ThirdPartyLoginPanel loginPanel;
    /**
     * Holds the number from the last submit that passed validation. onLogicCallback reads it when
     * it posts the success result.
     */
    private String phone;
    @Override
    protected BaseLogic createLogic() {
        // The submit handler casts logic to VerifyCodeCallback. Any override of
        // createVerifyCodeCallback must therefore keep returning that type.
        return createVerifyCodeCallback();
    }

    /**
     * Stores the entry source, the back-button flag, the title-bar flag and the title in the
     * arguments bundle under these keys.
     */
    public static PhoneRegFragment newInstance(int from_key,boolean isShowBackBtn, boolean isShowTitleBar, String actionTitle){ PhoneRegFragment f = new PhoneRegFragment();
        Bundle args = new Bundle();
        args.putInt("from_key",from_key);
        args.putBoolean("IS_SHOW_BackBtn", isShowBackBtn);
        args.putBoolean("IS_SHOW_TITLE_BAR", isShowTitleBar);
        args.putString("title", actionTitle);
        f.setArguments(args);
        return f;
    }
    protected VerifyCodeCallback createVerifyCodeCallback(){
        return new VerifyCodeCallback(tag,this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        OneKeyLoginHelper.reportExposure2008();
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        phoneInput = v.findViewById(R.id.phone_number);
        submitButton = v.findViewById(R.id.bt_do);
        otherButton = v.findViewById(R.id.other);
        // The panel is kept in a field for two later uses: the submit handler asks it whether the
        // terms are accepted, and onDestroy releases it.
        loginPanel = new ThirdPartyLoginPanel(getActivity(),v,1);

    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void initState2() {

    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneKeyLoginHelper.reportClick2011();
                // The click has already been reported at this point, so it is counted even when
                // the terms check stops the submit.
                if (!loginPanel.checkTermsAccepted())return;
                // trim() drops surrounding spaces, so input made only of spaces counts as empty.
                String phoneNumber = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    showToast("请输入手机号");
                    return;
                }
                if(!StringUtil.isPhoneNumberValid(phoneNumber)){
                    showToast(getString(R.string.reg_err_num_valid));
                    return;
                }
                // The number is assigned only after both checks pass. A rejected attempt therefore
                // leaves the earlier value in place.
                phone = phoneNumber;
                ((VerifyCodeCallback)logic).requestVerifyCode(phone);
            }
        });
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneKeyLoginHelper.reportClick2009();
                EventBus.getDefault().post(new ResultCode(0));
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onLogicCallback(LogicResult result, int token) {
        // Only tokens 1 and 2 are handled. Any other token is ignored.
        switch (token){
            case 1:
                // Passes the number saved at submit so that listeners know which phone the code
                // went to.
                EventBus.getDefault().post(new ResultCode(2, phone));
                break;
            case 2:
                showToast(result.getMessage());
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_phone_reg;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
    @Override
    public void onBackClick() {
        super.onBackClick();
        OneKeyLoginHelper.reportClick2012();
    }
    public void setInputEnabled(boolean inputEnabled){
        // The null check lets callers use this before initViews has run, when it simply does
        // nothing.
        if (phoneInput!=null) phoneInput.setEnabled(inputEnabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Input is re-enabled only while the fragment is visible. A hidden fragment keeps whatever
        // state it had.
        if (isVisible()) setInputEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The panel is null if initViews never ran, and in that case there is nothing to release.
        if (loginPanel!=null) loginPanel.releaseThirdPartyLogins();
    }
}
