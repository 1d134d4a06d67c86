/*
 * Drives a password reset for the phone number or email address passed in the intent extra "data".
 * A ViewFlipperImpl holds three pages: child 0 for entering a code sent by SMS, child 1 for typing
 * and confirming a new password, and child 2 for the email notice. The intent's mType picks which
 * page shows first. Requests go through a PasswordResetCallback built with this activity as its
 * LogicCallback. Results come back in onLogicCallback; handleUiMessage handles response messages
 * and the resend countdown ticks posted from a Timer thread. Password fields use a custom
 * KeyboardUtil panel instead of the system keyboard, and window flag 8192 is switched as those
 * fields gain and lose focus.
 */
package com.dalvotix.client.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.keyboard.KeyboardUtil;
import com.zaltatro.keyboard.PasswordTransformation;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.login.api.PasswordResetCallback;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ViewFlipperImpl;
import com.ypy.eventbus.EventBus;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own TextWatcher for codeEdit, as the click listener for the back, help and resend
 * views, and as the logic callback for PasswordResetCallback.
 */
public class RetrieveSuccessActivity extends SingBaseWorkerFragmentActivity implements TextWatcher, View.OnClickListener, BaseLogic.LogicCallback {
    /**
     * Compared with type; the value 2 selects the phone flow and also the "验证码" wording of the
     * resend toast.
     */
    private final int typeTwo = 2;
    ImageView backButton;
    TextView titleText;
    TextView helpButton;
    private View rootView;
    private TextView phoneText;
    private TextView timingText;
    private TextView sendingText;
    private EditText codeEdit;
    private TextView emailText;
    private TextView emailSendText;
    private EditText pwdEdit;
    private EditText sureEdit;
    ViewFlipperImpl flipper;
    /**
     * Seconds left before resend is allowed again; reset to 60 in startCountdown and decremented
     * on the Timer thread.
     */
    private int countdown = 60;
    /**
     * A new Timer is made by each startCountdown; cancelCountdown and onDestroy cancel it.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;
    private final int typeOne = 1;
    /**
     * Phone number or email address from the intent; it is non-empty once onCreate passes
     * parseIntentExtras, and it is sent with every request.
     */
    private String data;
    private String sid;
    // 1: 通过邮箱方式重置, 2: 通过手机方式重置
    private int type;
    private final int typeThree = 3;
    /**
     * True only while the eye image is held down; toResetPwd skips the mask step while it is set.
     */
    private boolean showPlainPwd = false;
    private ImageView lookPwdImage;
    private TextView idtvFinish;
    /**
     * Set by finish() and onDestroy so that onPause skips its delayed background toast.
     */
    private boolean finishing = false;

    /**
     * Custom password keyboard created in setupKeyboard; it is null until then, which the focus
     * listeners check for.
     */
    private KeyboardUtil keyboardUtil;
    /**
     * Shows the custom keyboard when pwdEdit gains focus and removes it when focus leaves.
     * pwdFocused makes a repeated call with the same state do nothing. On gain it returns before
     * clearFlags, so flag 8192 stays set while the field is focused; on loss it falls through and
     * clears it.
     */
    View.OnFocusChangeListener pwdFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (RetrieveSuccessActivity.this.pwdFocused == hasFocus) {
                return;
            }
            RetrieveSuccessActivity.this.pwdFocused = hasFocus;
            if (hasFocus) {
                // The system soft keyboard is hidden first so it and the custom panel are not
                // shown together.
                RetrieveSuccessActivity.this.hideSoftInput();
                if (RetrieveSuccessActivity.this.keyboardUtil != null) {
                    RetrieveSuccessActivity.this.keyboardUtil.showWithMode(RetrieveSuccessActivity.this.pwdEdit, 6, -1);
                }
                RetrieveSuccessActivity.this.getWindow().addFlags(8192);
                return;
            } else {
                if (RetrieveSuccessActivity.this.keyboardUtil != null) {
                    RetrieveSuccessActivity.this.keyboardUtil.hideSoftInput();
                    RetrieveSuccessActivity.this.keyboardUtil.dismiss();
                    RetrieveSuccessActivity.this.keyboardUtil.hide();
                }
            }
            RetrieveSuccessActivity.this.getWindow().clearFlags(8192);
        }
    };
    /**
     * Last focus state handled by pwdFocusListener; sureFocused plays the same role for
     * sureFocusListener.
     */
    private boolean pwdFocused = false;
    private boolean sureFocused = false;
    /**
     * Same handling as pwdFocusListener, applied to the confirm field sureEdit with its own
     * sureFocused state.
     */
    View.OnFocusChangeListener sureFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (RetrieveSuccessActivity.this.sureFocused == hasFocus) {
                return;
            }
            RetrieveSuccessActivity.this.sureFocused = hasFocus;
            if (hasFocus) {
                RetrieveSuccessActivity.this.hideSoftInput();
                if (RetrieveSuccessActivity.this.keyboardUtil != null) {
                    RetrieveSuccessActivity.this.keyboardUtil.showWithMode(RetrieveSuccessActivity.this.sureEdit, 6, -1);
                }
                RetrieveSuccessActivity.this.getWindow().addFlags(8192);
                return;
            } else {
                if (RetrieveSuccessActivity.this.keyboardUtil != null) {
                    RetrieveSuccessActivity.this.keyboardUtil.hideSoftInput();
                    RetrieveSuccessActivity.this.keyboardUtil.dismiss();
                    RetrieveSuccessActivity.this.keyboardUtil.hide();
                }
            }
            RetrieveSuccessActivity.this.getWindow().clearFlags(8192);
        }
    };
    private PasswordResetCallback resetCallback;
    /**
     * Code that was typed on page 0 when "下一步" was pressed; toResetPwd refuses to send while it is
     * empty.
     */
    private String verificationCode;

    /**
     * Handles what 1 to 3 as request results and what 100 as countdown ticks. For what 1, arg1
     * tells which request answered: 1 for resend, 2 for the code check, 3 for the final reset.
     * Every failure path hides the loading dialog and shows a toast.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 1:// 请求返回
                showLoading(false);
                JsonResponse jsonResponse = (JsonResponse) msg.obj;
                if (!jsonResponse.isSuccess()) {
                    //失败！
                    ToolUtils.showToast(this, jsonResponse.getMessage());
                    jsonResponse.handleError();
                } else {// 请求成功
                    // Restarting the countdown after a resend locks the resend link for another 60
                    // seconds.
                    if (msg.arg1 == 1) {// 重新发送接口返回
                        ToolUtils.showToast(this, (type == typeTwo ? "验证码已重新发送到：" : "邮件已重新发送到：") + data);
                        cancelCountdown();
                        startCountdown();
                    } else if (msg.arg1 == 2) {//下一步接口返回
                        // The countdown is stopped before leaving the code page so later ticks no
                        // longer change its views.
                        cancelCountdown();
                        this.flipper.setDisplayedChild(1);
                        checkChild();
                        afterTextChanged(null);
                        titleText.setText("重设密码");
                        pwdEdit.requestFocus();
                    } else if (msg.arg1 == 3) {//完成接口返回
                        ToolUtils.showToast(this, "密码修改成功");
                        // The activity itself is posted as the event so subscribers can react to
                        // the finished reset before it closes.
                        EventBus.getDefault().post(this);
                        finish();
                    }
                }
                break;
            case 2:// 请求失败
                showLoading(false);
                ToolUtils.showToast(this, getResources().getString(R.string.other_net_err));
                break;
            case 3:// 异常失败
                showLoading(false);
                ToolUtils.showToast(this, getResources().getString(R.string.server_err));
                break;
            // Ticks from startCountdown arrive with arg1 = 59, 58, and so on. At 0 the timer is
            // cancelled and the resend text is made clickable again in colour b_color_c8.
            case 100:
                if (msg.arg1 > 0) {
                    timingText.setText(msg.arg1 + "s");
                } else {
                    cancelCountdown();
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            timingText.setText("");
                            sendingText.setClickable(true);
                            SpannableString spanString = new SpannableString("重新发送");
                            UnderlineSpan span = new UnderlineSpan();
                            spanString.setSpan(span, 0, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.b_color_c8));
                            spanString.setSpan(colorSpan, 0, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            sendingText.setText(spanString);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If data is missing, the activity finishes before any view is bound. That is why
        // onDestroy null-checks its fields, and why onPause, which then sees finishing set,
        // touches no view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_success);
        if (!parseIntentExtras()) {
            finish();
            return;
        }
        resetCallback = new PasswordResetCallback("RetrieveSuccessActivity", this);
        bindViews();
        // setupByType picks the first page, so checkChild has to run after it to label the help
        // button for that page.
        setupByType();
        checkChild();

    }

    /**
     * Looks up the views and attaches listeners; it must run before setupByType, which fills these
     * views with text.
     */
    private void bindViews() {
        rootView = findViewById(R.id.root_view);
        flipper = (ViewFlipperImpl) findViewById(R.id.flipperImpl);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        timingText = (TextView) findViewById(R.id.tv_timing);
        sendingText = (TextView) findViewById(R.id.tv_sending);
        codeEdit = (EditText) findViewById(R.id.et_code);

        emailText = (TextView) findViewById(R.id.tv_email);
        emailSendText = (TextView) findViewById(R.id.tv_email_send);

        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        sureEdit = (EditText) findViewById(R.id.et_sure);
        lookPwdImage = (ImageView) findViewById(R.id.lookPwd);
        idtvFinish = (TextView) findViewById(R.id.finish);

        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        helpButton = (TextView) findViewById(R.id.client_layer_help_button);
        backButton.setImageResource(R.drawable.back);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText("重置密码");

        // Autofill is turned off for both password fields on API 26 and above, where
        // setImportantForAutofill exists.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            pwdEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            sureEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        sendingText.setOnClickListener(this);
        codeEdit.addTextChangedListener(this);
        pwdEdit.setOnFocusChangeListener(pwdFocusListener);
        // Tapping a field that already has focus raises no focus change, so the click shows the
        // keyboard panel again. keyboardUtil is assigned in setupKeyboard, which runs later in
        // onCreate.
        pwdEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyboardUtil.showWithMode(pwdEdit, 6, -1);
            }
        });
        sureEdit.setOnFocusChangeListener(sureFocusListener);
        sureEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyboardUtil.showWithMode(sureEdit, 6, -1);
            }
        });
        // Press-and-hold reveal: ACTION_DOWN shows the password and ACTION_UP or ACTION_CANCEL
        // hides it again. Returning true consumes the down event, which is what lets the matching
        // up event reach this listener.
        lookPwdImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KGLog.d("ananan","MotionEvent+" +event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        showPlainPwd = true;
                        lookPwdImage.setSelected(true);
                        keyboardUtil.showPassword();
                        resetSelect();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        showPlainPwd = false;
                        lookPwdImage.setSelected(false);
                        keyboardUtil.hidePassword();
                        resetSelect();
                        break;
                    }
                }
                return true;
            }
        });

        idtvFinish.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                toResetPwd();
            }
        });
    }

    /**
     * Puts focus back on pwdEdit after a reveal toggle. If pwdEdit already has focus it calls
     * pwdFocusListener directly; otherwise requestFocus triggers that same listener. The cursor
     * then moves to the end.
     */
    public void resetSelect() {
        if (pwdEdit.isFocused()) {
            pwdFocusListener.onFocusChange(pwdEdit, true);
        } else {
            pwdEdit.requestFocus();
        }
        moveCursorToEnd();
    }

    /**
     * For text "abc" the cursor goes to index 3; empty text is skipped.
     */
    private void moveCursorToEnd() {
        String str = pwdEdit.getText().toString();
        if (!TextUtils.isEmpty(str)) {
            pwdEdit.setSelection(str.length());
        }
    }

    @Override
    public void finish() {
        // finishing is set here, and onPause runs after finish(), so leaving by finish never
        // triggers the background toast.
        super.finish();
        finishing = true;
    }

    /**
     * When the screen is left without finishing, a toast appears 500 ms later saying the app went
     * to the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!finishing) {
            titleText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToast("5sing音乐进入后台运行");
                }
            },500);
        }
    }

    /**
     * Clears the password text, releases the callback, stops the countdown timer and drops pending
     * what-100 ticks so none reach the views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishing = true;
        if (pwdEdit != null) {
            pwdEdit.setText("");
        }

        if(resetCallback!=null){
            resetCallback.onDestroy();
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        mUiHandler.removeMessages(100);

        if(keyboardUtil!=null){
            keyboardUtil.dismiss();
        }
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {

    }

    /**
     * 根据不同的type设置界面
     *
     */
    private void setupByType() {
        // Type 1 shows the email page and type 2 the code page. Any other value leaves the flipper
        // on its layout default, and only the window flag and keyboard are set up.
        switch (type) {
            case typeOne:
                flipper.setDisplayedChild(2);
                showEmailStep();
                break;
            case typeTwo:
                flipper.setDisplayedChild(0);
                showPhoneStep();
                break;
        }
        // Flag 8192 is set here for the whole screen; the focus listeners later clear it and set
        // it again.
        getWindow().setFlags(8192, 8192);
        setupKeyboard(rootView);
    }

    /**
     * Builds the custom keyboard. The random key is between 1 and 125, because nextInt(125) gives
     * 0 to 124 and 1 is added. addPanel is overridden to pin the keyboard panel to the bottom of
     * rootView, so rootView must be a RelativeLayout or the cast fails.
     */
    private void setupKeyboard(View rootView) {
        Random random = new SecureRandom();
        int xorKey = random.nextInt(125)  + 1;
        ScrollView scrollView = rootView.findViewById(R.id.scrollView1);
        (keyboardUtil = new KeyboardUtil(this, (ViewGroup) rootView, scrollView) {
            @Override
            protected void addPanel(ViewGroup rootLayout, View panel) {
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                RelativeLayout rLayout = (RelativeLayout) rootLayout;
                rLayout.addView(panel, layoutParams);
            }
        }).setPasswordEdit(pwdEdit);
        keyboardUtil.setXorKey(xorKey);
        keyboardUtil.setTitle("5sing安全键盘");
        // Both fields get PasswordTransformation, but only pwdEdit is registered with
        // setPasswordEdit.
        pwdEdit.setTransformationMethod(PasswordTransformation.create());
        sureEdit.setTransformationMethod(PasswordTransformation.create());
    }

    /**
     * Creates the loading dialog on first use and calls show or dismiss only when the state
     * actually changes, so repeated calls with the same flag do nothing.
     */
    private void showLoading(boolean show) {
        if (null == dialog) {
            dialog = new MessageLoadingDialog(this);
        }

        if (show) {
            if (!dialog.isShowing()) {
                dialog.showMessage("请稍候...");
            }
        } else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    /**
     * 显示邮箱验证界面
     */
    private void showEmailStep() {
        emailText.setText(String.format("验证邮件已发送到%s,点击邮件中的链接即可重置密码", data));
        // The last four characters, "重新发送", are coloured blue and made clickable to resend the
        // email.
        SpannableString sBuilder = new SpannableString("1.请尝试查看邮箱的广告，垃圾邮件\n2.如果没有收到邮件，请稍等或者刷新邮箱页面，这里也可以点重新发送");
        sBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#939393")), 0, sBuilder.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), sBuilder.length() - 4, sBuilder.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                resendCode();
            }
        };
        sBuilder.setSpan(clickSpan, sBuilder.length() - 4, sBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan.
        emailSendText.setMovementMethod(LinkMovementMethod.getInstance());
        emailSendText.setText(sBuilder);
        titleText.setText("邮箱验证");
    }

    private void showPhoneStep() {
        SpannableString spanString = new SpannableString("重新发送");
        UnderlineSpan span = new UnderlineSpan();
        spanString.setSpan(span, 0, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sendingText.setText(spanString);
        SpannableString spannableString = new SpannableString(String.format("验证码已经发送到手机：%s", data));
        // Colours only the trailing data.length() characters, which is where String.format placed
        // data; for an 11-digit number, that is the last 11 characters.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.b_color_c8)), spannableString.length() - data.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        phoneText.setText(spannableString);
        // 弹出软键盘并让验证码输入框获得焦点
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(codeEdit, 2);
        codeEdit.requestFocus();
        // The 60-second lock on resend starts as soon as the code page appears.
        startCountdown();
        titleText.setText("填写验证码");
    }

    /**
     * Greys out and disables the resend text, then ticks once a second. With a delay of 0 the
     * first tick fires at once, so the label goes from "(60s)" to "59s" almost immediately, and
     * the tick with arg1 0 comes about 59 seconds later. Ticks run on the Timer thread and reach
     * the views only through mUiHandler.
     */
    private void startCountdown() {
        timingText.setText("(60s)");
        sendingText.setClickable(false);
        SpannableString spanString = new SpannableString("重新发送");
        UnderlineSpan span = new UnderlineSpan();
        spanString.setSpan(span, 0, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.transparent_50_white));
        spanString.setSpan(colorSpan, 0, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sendingText.setText(spanString);
        countdown = 60;
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                countdown--;
                Message msg = mUiHandler.obtainMessage();
                msg.what = 100;
                msg.arg1 = countdown;
                mUiHandler.sendMessage(msg);
            }
        };
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * Does nothing before the first startCountdown. Otherwise it stops the timer and restores the
     * resend text in b_color_c8, but leaves sendingText's clickable state as it was.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            timingText.setText("");
            SpannableString spanString = new SpannableString("重新发送");
            UnderlineSpan span = new UnderlineSpan();
            spanString.setSpan(span, 0, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.b_color_c8));
            spanString.setSpan(colorSpan, 0, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sendingText.setText(spanString);
        }
    }

    /**
     * 重写返回键
     */
    @Override
    public void back() {
        super.back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key goes through back() and is consumed, so the default key handling does
            // not also run.
            case KeyEvent.KEYCODE_BACK:
                back();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads mType (default -1), data and sid, and returns false only when data is null or empty.
     */
    private boolean parseIntentExtras() {
        type = getIntent().getIntExtra("mType", -1);
        data = getIntent().getStringExtra("data");
        sid = getIntent().getStringExtra("sid");
        return !TextUtils.isEmpty(data);
    }

    /**
     * 判断帮助方面的显示
     */
    public void checkChild() {
        //重设密码页隐藏右上按钮
        if (flipper.getDisplayedChild() == 1) {
            helpButton.setVisibility(View.GONE);
        } else {
            helpButton.setVisibility(View.VISIBLE);
        }
        //邮箱验证页显示 完成
        if (flipper.getDisplayedChild() == 2) {
            helpButton.setText("完成");
        } else {
            helpButton.setText("下一步");
        }
        // The help button's colour depends on the page, so it is refreshed after every page
        // change.
        afterTextChanged(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.client_layer_back_button:
                back();
                break;
            case R.id.client_layer_help_button:
                if (flipper.getDisplayedChild() == 2) {
                    EventBus.getDefault().post(this);
                    finish();
                } else if (flipper.getDisplayedChild() == 0) {
                    String code = codeEdit.getEditableText().toString();
                    if (!TextUtils.isEmpty(code)) {
                        showLoading(true);
                        // Stored before the request so toResetPwd can reuse the same code after
                        // the page switch.
                        verificationCode = code;
                        resetCallback.sendResetCode(data,code);
                    } else {
                        ToolUtils.showToast(this, "请输入验证码");
                        codeEdit.requestFocus();
                    }
                } else if (flipper.getDisplayedChild() == 1) {

                }
                break;
            case R.id.tv_sending:// 重新发送
                resendCode();
                break;
            default:
                break;
        }
    }

    /**
     * 重置密码(最终)
     */
    public void toResetPwd() {
        // Checks run in order: missing verification code, then mismatch, then empty password. Two
        // empty fields are equal, so they pass the mismatch check and get "请输入密码".
        String pwdString = pwdEdit.getText().toString();
        String sureString = sureEdit.getText().toString();
        // While the reveal image is held, the texts are sent as read; otherwise both pass through
        // applyXorMask, which holds the key set in setupKeyboard.
        if(!showPlainPwd){
            pwdString = keyboardUtil.applyXorMask(pwdString);
            sureString = keyboardUtil.applyXorMask(sureString);
        }
        if (TextUtils.isEmpty(verificationCode)) {
            ToolUtils.showToast(this, "验证码失效,请退出重新获取验证码!");
            return;
        }
        if (!TextUtils.equals(pwdString, sureString)) {
            ToolUtils.showToast(this, "两次密码输入不一致");
            return;
        }
        if (TextUtils.isEmpty(pwdString)) {
            ToolUtils.showToast(this, "请输入密码");
            pwdEdit.requestFocus();
            return;
        }

        showLoading(true);
        resetCallback.resetPassword(data,verificationCode,pwdString);
    }

    /**
     * 重新发送验证码或邮件
     */
    private void resendCode() {
        // Shared by the resend text on the code page and the clickable span on the email page; the
        // loading dialog stays up until a result hides it.
        showLoading(true);
        resetCallback.oneKeyReset(data);
    }

    @Override
    public void onLogicCallback(LogicResult result, int mWhat) {
        switch (mWhat) {
            case 1:// 重新发送成功
                showLoading(false);
                ToolUtils.showToast(this, (type == typeTwo ? "验证码已重新发送到：" : "邮件已重新发送到：") + data);
                cancelCountdown();
                startCountdown();
                break;
            case 2:
                showLoading(false);
                showToast(result.getMessage());
                break;
            case 3:// 进入下一步
                showLoading(false);
                cancelCountdown();
                // Same switch to page 1 as the arg1 2 branch of handleUiMessage: the countdown
                // stops, the help button is hidden and focus moves to pwdEdit.
                this.flipper.setDisplayedChild(1);
                checkChild();
                afterTextChanged(null);
                titleText.setText("重设密码");
                pwdEdit.requestFocus();
                break;
            case 4:
                showLoading(false);
                showToast(result.getMessage());
                break;
            case 5:
                showLoading(false);
                ToolUtils.showToast(this, result.getMessage());
                EventBus.getDefault().post(this);
                finish();
                break;
            case 6:
                showLoading(false);
                showToast(result.getMessage());
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (flipper.getDisplayedChild() == 0) {
            if (TextUtils.isEmpty(codeEdit.getEditableText().toString())) {
                helpButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t5));
            } else {
                helpButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
            }
        }
        if (flipper.getDisplayedChild() == 2) {
            helpButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));

        }
    }
}
