/*
 * Collects a four-entry verification code for a phone number and verifies it through a
 * VerifyCodeCallback logic object. The EditText serves only as an input sink: each entry is moved
 * into codeList, and refreshCodeBoxes mirrors that list into four number views and four underline
 * views. Once the list holds four entries, refreshCodeBoxes starts verification. A ResendCodeTimer
 * on the other text counts down 60 seconds and lets the user request a new code. Results arrive in
 * onLogicCallback, which either logs the user in, forwards the returned RegEntity to
 * AllLoginActivity, or shows a message.
 */
package com.dalvotix.client.login.onekey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.login.model.LoginState;
import com.dalvotix.client.login.onekey.a.OneKeyMarker;
import com.dalvotix.client.login.onekey.b.VerifyCodeCallback;
import com.dalvotix.client.login.onekey.entity.RegEntity;
import com.dalvotix.client.login.onekey.quicklogin.CheckCallback;
import com.dalvotix.client.login.onekey.quicklogin.ResendCodeTimer;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

public class PhoneCheckFragment extends BaseLoginFragment {

    private TextView number1;
    private TextView number2;
    private TextView number3;
    private TextView number4;
    private View line1;
    private View line2;
    private View line3;
    private View line4;
    private EditText codeEdit;
    private TextView sentHintText;
    private TextView otherText;

    private String phoneNum;
    private LoadingDialog loadingDialog;
    private ResendCodeTimer countDownTimer;
    /**
     * Entered code entries in typing order. The size ranges from 0 to 4, and reaching 4 triggers
     * verification in refreshCodeBoxes.
     */
    private ArrayList<String> codeList = new ArrayList<>();

    @Override
    protected BaseLogic createLogic() {
        return onDrawn();
    }

    public static PhoneCheckFragment newInstance(int key, boolean showbtn, boolean showTitle, String title, String phoneNum){
        PhoneCheckFragment fragment = new PhoneCheckFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from_key", key);
        bundle.putBoolean("IS_SHOW_BackBtn", showbtn);
        bundle.putBoolean("IS_SHOW_TITLE_BAR", showTitle);
        bundle.putString("title", title);
        bundle.putString("phoneNum", phoneNum);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        // Defaults to an empty string when the argument is missing.
        phoneNum = bundle.getString("phoneNum","");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        OneKeyLoginHelper.reportExposure2013();
    }

    protected VerifyCodeCallback onDrawn() {
        return new VerifyCodeCallback(tag,this);
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        number1 = v.findViewById(R.id.number1);
        number2 = v.findViewById(R.id.number2);
        number3 = v.findViewById(R.id.number3);
        number4 = v.findViewById(R.id.number4);

        line1 = v.findViewById(R.id.line1);
        line2 = v.findViewById(R.id.line2);
        line3 = v.findViewById(R.id.line3);
        line4 = v.findViewById(R.id.line4);

        codeEdit = v.findViewById(R.id.et_code);
        sentHintText = v.findViewById(R.id.phone_has_send);
        otherText = v.findViewById(R.id.other);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Masks the number to its first three and last four characters after a literal plus sign,
        // so an 11-digit number shows three digits, four asterisks, then its last four digits.
        sentHintText.setText("验证码已发送到+"+phoneNum.substring(0,3)+"****"+phoneNum.substring(phoneNum.length()-4));
        // Runs 60 000 ms in total with 1 000 ms ticks. The resend click asks for a new code and
        // restarts the countdown. The timer is created here, and the delayed task in loadData that
        // starts it needs this field set by then.
        countDownTimer = new ResendCodeTimer(otherText, 60 * 1000L, 1000L, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                OneKeyLoginHelper.reportClick2015();
                ((VerifyCodeCallback)logic).requestVerifyCode(phoneNum);
                countDownTimer.startCountdown();
            }
        });
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each typed character is moved out of the edit text into the next code box
                if(s!=null&&s.length()>0){
                    codeEdit.setText("");
                    if(codeList.size()<4){
                        codeList.add(s.toString());
                        refreshCodeBoxes();
                    }
                }
            }
        });
        codeEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting on ACTION_DOWN only, each backspace press removes one entry. With an
                // empty list the event is not consumed and falls through to default handling.
                if(keyCode == KeyEvent.KEYCODE_DEL&&event.getAction()==KeyEvent.ACTION_DOWN){
                    if(codeList.size()>0){
                        codeList.remove(codeList.size()-1);
                        refreshCodeBoxes();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds all four boxes from codeList, blanking slots past its size. Every underline is
     * reset to c6, then the one at index size is set to t1, marking the next box to fill. For
     * example, entries 3 and 7 show 3, 7, blank, blank with the third line highlighted. At size 4
     * no line is highlighted and verification starts.
     */
    private void refreshCodeBoxes() {
        String num1 = null;
        String num2 = null;
        String num3 = null;
        String num4 = null;
        if(codeList.size()>=1){
            num1 = codeList.get(0);
        }else{
            num1 = "";
        }
        if(codeList.size()>=2){
            num2 = codeList.get(1);
        }else{
            num2 = "";
        }
        if(codeList.size()>=3){
            num3 = codeList.get(2);
        }else{
            num3 = "";
        }
        if(codeList.size()>=4){
            num4 = codeList.get(3);
        }else{
            num4 = "";
        }
        number1.setText(num1);
        number2.setText(num2);
        number3.setText(num3);
        number4.setText(num4);

        line1.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c6));
        line2.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c6));
        line3.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c6));
        line4.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c6));
        switch (codeList.size()){
            case 0:line1.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                break;
            case 1:line2.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                break;
            case 2:line3.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                break;
            case 3:line4.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                break;
        }

        if(codeList.size()==4){
            // A new dialog is built for each full code; onLogicCallback cancels the latest one if
            // it is still showing.
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
            ((VerifyCodeCallback)logic).verifyCaptcha(phoneNum,getCode());
        }
    }

    /**
     * Joins the entries in list order, so the result reads like the boxes from left to right.
     */
    public String getCode(){
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = codeList.iterator();
        while (iterator.hasNext()){
            builder.append(iterator.next());
        }
        return builder.toString();
    }

    @Override
    protected void initState2() {

    }

    @Override
    protected void loadData() {
        showToast("验证码已发送成功\\(ˆoˆ )/~");
        codeEdit.requestFocus();
        // Any open keyboard is hidden first; 200 ms later the keyboard is shown for the code field
        // and the resend countdown begins.
        final InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if(imm!=null){
            if(codeEdit!=null){
                codeEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(codeEdit, 0);
                        countDownTimer.startCountdown();
                    }
                },200);
            }
        }

    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    public void onLogicCallback(LogicResult result, int logicWhat) {
        // Closed before every branch, including those that only show a toast.
        if(loadingDialog!=null&&loadingDialog.isShowing()){loadingDialog.cancel();}
        switch (logicWhat) {
            case 1:
                showToast("验证码已发送成功\\(ˆoˆ )/~");
                break;
            // Stops the countdown and runs its finish step at once instead of after 60 seconds.
            case 2:
                showToast(result.getMessage());
                countDownTimer.cancel();
                countDownTimer.onFinish();
                break;
            case 3:
                // This check runs when the flag is set and the result holds a positive user id and
                // a non-empty name. A CheckCallback host can then return false from onCheck to
                // halt here before any login state is written.
                if (LoginState.skipBackgroundService) {
                    int bindedUserId = result.getArg1();
                    String oldSystemUsername = result.getStr1();
                    if (bindedUserId > 0 && !TextUtils.isEmpty(oldSystemUsername) && getActivity() != null && getActivity() instanceof CheckCallback) {
                        boolean doGoNext = ((CheckCallback) getActivity()).onCheck(false, false, bindedUserId, oldSystemUsername);
                        if (!doGoNext) {
                            return;
                        }
                    }
                }
                AppCommonPref.getInstance().putString("login_platformname", "login_page_phone");
                MyApplication.getInstance().loginSuccess();
                EventBus.getDefault().post(new OneKeyMarker());
                showToast(result.getMessage());
                finishLogin();
                break;
            // Message only; codeList is left unchanged, so the four boxes still hold the submitted
            // code.
            case 4:
                showToast(result.getMessage());
                break;
            // Passes the returned RegEntity to AllLoginActivity with show set to 1 and then closes
            // the current activity; OneKeyLoginActivity uses show 0.
            case 5:
                AppCommonPref.getInstance().putString("login_platformname", "login_page_phone");
                Intent intent = new Intent(getActivity(), AllLoginActivity.class);
                intent.putExtra("show", 1);
                intent.putExtra("regEntity", (RegEntity)result.getReturnObject());
                startActivity(intent);
                finishLogin();
                break;
        }
    }

    private void finishLogin() {
        getActivity().finish();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        OneKeyLoginHelper.reportClick2014();
    }

    @Override
    public void onDestroyView() {
        // Cancels the countdown so its ticks stop updating the other text once the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_phone_check;
    }
}
