/*
 * Registration screen where the user enters a phone number, accepts the agreement and submits.
 * onClick checks the number, disables the controls and posts the number to the worker handler.
 * handleWorkerMessage calls RegisterHelper.checkPhone and posts either the number (what 0) or an
 * error text (what 1) to the UI handler. handleUiMessage then opens Fragment_reg_authcode with the
 * number, or shows a toast, and turns the controls back on. Later steps are fragments in
 * reg_flipper tracked by currentFragment, which back presses remove one at a time.
 */
package com.dalvotix.client.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.app.BackPressHandler;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.widget.ClickableSpanMovement;

/**
 * 注册流程容器Activity
 */
public class RegActivity extends SingBaseWorkerFragmentActivity implements
        View.OnClickListener {

    /**
     * The fragment currently in reg_flipper. It is null before switchFragment has run and after a
     * back press has removed it.
     */
    private Fragment currentFragment;
    /**
     * Set in onDestroy and checked by handleUiMessage, so replies that arrive late do not touch
     * views.
     */
    boolean destroyed;
    View submitView;
    EditText phoneInput;
    CheckBox agreeCheckBox;
    private TextView agreementText;
    private ProgressBar progressBar;
    private View backView;

    /**
     * Must follow initViews, because every field it uses is looked up there.
     */
    private void bindListeners() {
        backView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
        agreeCheckBox.setOnCheckedChangeListener(new AgreeCheckedChangeListener(this));
    }

    protected void initViews() {
        // INVISIBLE hides the header bar but keeps its space in the layout.
        findViewById(R.id.header_bar).setVisibility(View.INVISIBLE);
        backView = findViewById(R.id.header_back);
        titleView = (TextView) findViewById(R.id.header_title_text);

        agreementText = (TextView) findViewById(R.id.agreement);
        phoneInput = (EditText) findViewById(R.id.phone_num_input);
        agreeCheckBox = (CheckBox) findViewById(R.id.reg_agree_agreement);
        submitView = findViewById(R.id.submit);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void initAgreementText() {
        backView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.reg));

        String title = getString(R.string.agreement2);
        SpannableString spanText = new SpannableString(title);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources()
                .getColor(R.color.mod_login_common_agreement));
        AgreementSpan clickSpan = new AgreementSpan(
                "http://songbox.example/api/other/agreement", "Songbox软件许可");
        // Both spans use fixed character offsets in R.string.agreement2, so any change to that
        // text must keep these positions. setSpan throws IndexOutOfBoundsException if the text is
        // shorter than the offsets.
        spanText.setSpan(colorSpan, 11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(clickSpan, 11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getResources()
                .getColor(R.color.mod_login_common_agreement));
        AgreementSpan clickSpan2 = new AgreementSpan(
                "http://songbox.example/api/other/permission", "Songbox使用协议");
        // The second link runs from offset 16 to the end, so the character at offset 15 between
        // the two links stays unstyled.
        spanText.setSpan(colorSpan2, 16, title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(clickSpan2, 16, title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spanText);
        // Without this movement method, taps on the text would not reach the clickable spans.
        agreementText.setMovementMethod(ClickableSpanMovement.getInstance());

        // DigitsKeyListener.getInstance() accepts only digits, without sign or decimal point. With
        // the LengthFilter of 11, the input is at most 11 digits.
        phoneInput.setKeyListener(DigitsKeyListener.getInstance());
        InputFilter lengthfilter = new InputFilter.LengthFilter(11);
        InputFilter[] Filters = {lengthfilter};
        phoneInput.setFilters(Filters);
        // 默认不可用
        submitView.setEnabled(false);
        // DelayedInitRunnable is posted to run 500 ms after this setup.
        uiHandler.postDelayed(new DelayedInitRunnable(this), 500);
    }

    /**
     * Does nothing when no view has focus, because there is no window token to hide the keyboard
     * from.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        // After onDestroy the whole message is dropped, including the step that turns the controls
        // back on.
        if (!destroyed) {
            switch (msg.what) {
                case 0:
                    Fragment_reg_authcode phoneFragment = new Fragment_reg_authcode();
                    Bundle bundle = new Bundle();
                    // msg.obj is the phone number that handleWorkerMessage passes on for a
                    // successful check.
                    bundle.putString("phonenum", (String) msg.obj);
                    phoneFragment.setArguments(bundle);
                    switchFragment(phoneFragment);
                    break;
                case 1:
                    AppUtil.showToast(this, (CharSequence) msg.obj);
                    break;
            }
            // Runs for every message code, so the controls that onClick disabled come back after
            // each reply.
            progressBar.setVisibility(View.GONE);
            submitView.setEnabled(true);
            agreeCheckBox.setEnabled(true);
        }
    }

    /**
     * Removes the tracked fragment and then replaces the container's content. currentFragment is
     * updated right after commit, but commit is asynchronous, so the new fragment attaches later.
     */
    public void switchFragment(Fragment newFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            fragmentTransaction.remove(currentFragment);
        }
        fragmentTransaction.replace(R.id.reg_flipper, newFragment);
        fragmentTransaction.commit();
        currentFragment = newFragment;
    }

    public void focusAndShowKeyboard(EditText et) {
        // Focus is requested first because showSoftInput acts on the view that has focus.
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case 0:
                RegisterHelper ghome = new RegisterHelper(this);
                // result[0] is unboxed as a Boolean success flag. On failure, result[1] becomes
                // the toast text.
                Object[] result = ghome.checkPhone(RegActivity.this, (String) msg.obj);
                if ((Boolean) result[0]) {
                    // On success the original number, not the result, is sent to UI case 0.
                    uiHandler.sendMessage(uiHandler.obtainMessage(0, msg.obj));
                } else {
                    uiHandler.sendMessage(uiHandler.obtainMessage(1, result[1]));
                }
                break;

            default:
                break;
        }
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    public void onBackPressed() {
        // Back is offered to the current fragment first when it implements BackPressHandler. If it
        // returns false, or it is not a BackPressHandler, the fragment is removed and the title
        // reset. With no fragment in place, the activity's default back behaviour runs.
        if (currentFragment == null
                || !(currentFragment instanceof BackPressHandler)
                || !((BackPressHandler) currentFragment).handleBackPressed()) {
            if (currentFragment != null) {
                hideKeyboard();
                setTitleText(getString(R.string.reg));
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(currentFragment);
                fragmentTransaction.commit();
                currentFragment = null;
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                onBackPressed();
                break;
            case R.id.submit:
                String phoneNum = phoneInput.getText().toString();
                // An empty number and an invalid number each show a toast and return before the
                // controls are disabled. For example, an empty field never reaches the worker.
                if (TextUtils.isEmpty(phoneNum)) {
                    AppUtil.showToast(this,
                            (CharSequence) getString(R.string.str_enter_phone_number));
                    return;
                }
                if (!StringUtil.isPhoneNumberValid(phoneNum)) {
                    AppUtil.showToast(this,
                            (CharSequence) getString(R.string.str_enter_correct_phone_number));
                    return;
                }
                // The controls stay disabled until handleUiMessage turns them back on, so no
                // second check can be sent while one is pending.
                progressBar.setVisibility(View.VISIBLE);
                submitView.setEnabled(false);
                agreeCheckBox.setEnabled(false);
                // Worker message 0 carries the number as msg.obj, and handleWorkerMessage reads it
                // back from there.
                workerHandler.sendMessage(workerHandler.obtainMessage(0, phoneNum));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);


        // Order matters: initViews finds the views, initAgreementText configures them, and
        // bindListeners attaches the handlers.
        initViews();
        initAgreementText();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy, so any UI message handled afterwards sees it.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
