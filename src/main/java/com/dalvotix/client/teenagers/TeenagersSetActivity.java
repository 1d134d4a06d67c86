/*
 * Collects a four-digit password through an EditText that is emptied after every keystroke,
 * drawing one dot per digit in four TextViews. The KEY_RESET extra picks the flow. In reset mode,
 * the four digits go straight to disableTeenyMode. Otherwise, the first entry is stored, a second
 * entry must match it, and the matching code goes to enableTeenyMode. A Handler delays the check
 * of the first entry by 300 ms so the fourth dot is visible before the boxes clear.
 * onLogicCallback applies the server result to TeenyManager, records today's date, posts an IntBox
 * and closes the screen on success.
 */
package com.dalvotix.client.teenagers;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.ypy.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TeenagersSetActivity extends SingBaseCompatActivity implements Handler.Callback {

    public static final String KEY_RESET = "key_reset";

    private EditText codeInput;
    private TextView digit1;
    private TextView digit2;
    private TextView digit3;
    private TextView digit4;

    private TextView resetText;

    private TextView tipsText;
    private TextView tipsSecondText;
    /**
     * confirming becomes true once the first entry has been stored; resetMode comes from the
     * KEY_RESET extra and stays fixed.
     */
    private boolean confirming, resetMode;
    final private int checkMessageId = 1;
    private Handler handler;
    /**
     * Holds the first entry while confirming is true, and is null otherwise.
     */
    private String firstCode;

    /**
     * Holds up to four entries, one per afterTextChanged call; each entry is normally one
     * character.
     */
    private ArrayList<String> digits;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected TeenyModeLogic loginOneKey() {
        return new TeenyModeLogic(TAG, this);
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the keyboard on every finish, including the ones after a successful enable or
        // disable.
        hideSoftInput(this);
    }

    public TeenagersSetActivity() {
        digits = new ArrayList<>();
    }

    @Override
    protected void readIntentData(Intent intent) {
        resetMode = intent.getBooleanExtra(KEY_RESET, false);
    }

    @Override
    protected void initClass() {
        // Forwards each message to this class's handleMessage, which runs submitCode for the
        // delayed check.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TeenagersSetActivity.this.handleMessage(msg);
            }
        };
    }

    @Override
    protected void findViews() {
        findLayerViews();
        tipsText = (TextView) findViewById(R.id.tips);
        digit1 = (TextView) findViewById(R.id.number1);
        digit2 = (TextView) findViewById(R.id.number2);
        digit3 = (TextView) findViewById(R.id.number3);
        digit4 = (TextView) findViewById(R.id.number4);
        codeInput = (EditText) findViewById(R.id.et_code);
        tipsSecondText = (TextView) findViewById(R.id.tips2);
        resetText = (TextView) findViewById(R.id.resetTv);


    }

    @Override
    protected void initViews() {
        if (resetMode) {
            resetText.setVisibility(View.VISIBLE);
            tipsText.setText("输入密码关闭");
            tipsSecondText.setText("再次开启，需要重设密码");
        } else {
            tipsText.setText("设置密码开启");
            tipsSecondText.setText("请保管好密码，以便用于验证和关闭");
        }
        backButton.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t2));
        titleView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
        titleView.setText("青少年模式");
        resetText.setText("忘记密码，申请重置 >");
        // Posted so that focus is requested after the view has been laid out.
        codeInput.post(new Runnable() {
            @Override
            public void run() {
                codeInput.requestFocus();
            }
        });
    }

    @Override
    protected void beginAction() {
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_teenagers;
    }

    @Override
    protected void addListeners() {
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    // Emptying the field fires afterTextChanged again with empty text, which the
                    // length check above ignores.
                    codeInput.setText("");
                    if (digits.size() < 4) {
                        // Whatever arrived in one change (for example a pasted "12") is stored as
                        // a single entry.
                        digits.add(s.toString());
                        goPasswordLogin();
                        if (digits.size() == 4) {
                            if (!confirming) {
                                // confirming is false both on the first entry and in reset mode,
                                // so those submits wait 300 ms; the confirming entry submits at
                                // once.
                                handler.sendEmptyMessageDelayed(checkMessageId, 300);
                            } else {
                                submitCode();
                            }
                        }
                    } else {
                        // Typing again while four digits are held resubmits them, for example
                        // after a failed request left the digits in place.
                        submitCode();
                    }
                }
            }
        });
        codeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete removes the last stored digit and consumes the key; any other key, or
                // delete with nothing stored, is left to the EditText.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (digits.size() > 0) {
                            digits.remove(digits.size() - 1);
                            goPasswordLogin();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        resetText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                ActivityUtils.toH5Page(TeenagersSetActivity.this, "https://www.app.example/topic/chat/");
            }
        });
    }

    @Override
    public void onLogicCallback(LogicResult result, int resultCode) {
        // Hidden for every result code before the switch.
        hideLockScrrenLoading();
        switch (resultCode) {
            // Enable succeeded: the mode is switched on, today's date is saved as yyyy-MM-dd, and
            // IntBox(1) is posted so other screens show the mode as opened. Playback is then
            // stopped and MainActivity is started with NEW_TASK and CLEAR_TOP.
            case TeenyModeLogic.MODE_ENABLE_SUCCESS:
                TeenyManager.getInstance().shutdown();
                TeenyManager.getInstance().setTeenyOn(true);
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                PrefsHelper.putString(MyApplication.getContext(), "KEY_TEENY_DIALOG_SHOW_TIME", dateFormat2.format(System.currentTimeMillis()));
                showToast(result.getMessage());
                EventBus.getDefault().post(new IntBox(1));
                PlayerController.stopAndClear();
                PlayerController.stop();
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            // On failure, the digits are kept, so the next keystroke resubmits them.
            case TeenyModeLogic.MODE_ENABLE_FAIL:
            case TeenyModeLogic.MODE_DISABLE_FAIL:
                showToast(result.getMessage());
                break;
            // Disable succeeded: the date is saved, the mode is switched off, and IntBox(0) is
            // posted, which makes the web page reload and the state screen show not opened.
            case TeenyModeLogic.MODE_DISABLE_SUCCESS:
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                PrefsHelper.putString(MyApplication.getContext(), "KEY_TEENY_DIALOG_SHOW_TIME", dateFormat1.format(System.currentTimeMillis()));
                TeenyManager.getInstance().shutdown();
                TeenyManager.getInstance().setTeenyOn(false);
                showToast(result.getMessage());
                EventBus.getDefault().post(new IntBox(0));
                finish();
                break;
        }
    }

    /**
     * Joins the stored entries in order; for example, ["1","2","3","4"] gives "1234", and an empty
     * list gives "".
     */
    private String goPhoneLogin() {
        StringBuffer buffer = new StringBuffer();
        for (String string : digits) {
            buffer.append(string);
        }

        return buffer.toString();
    }

    /**
     * Draws a dot in each box up to the number of stored entries; for example, two entries fill
     * the first two boxes and blank the other two.
     */
    private void goPasswordLogin() {
        String s1 = digits.size() >= 1 ? "●" : "";
        String s2 = digits.size() >= 2 ? "●" : "";
        String s3 = digits.size() >= 3 ? "●" : "";
        String s4 = digits.size() < 4 ? "" : "●";
        digit1.setText(s1);
        digit2.setText(s2);
        digit3.setText(s3);
        digit4.setText(s4);
    }

    private void clearDots() {
        digit1.setText("");
        digit2.setText("");
        digit3.setText("");
        digit4.setText("");
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == checkMessageId)
            submitCode();
        // Returning false does not matter here, because the anonymous Handler calls this method
        // directly rather than as a callback.
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    private void submitCode() {
        // 尝试验证码
        if (handler.hasMessages(checkMessageId)) {
            return;
        }
        if (resetMode) {
            showLockScreenLoading();
            ((TeenyModeLogic) logic).disableTeenyMode(goPhoneLogin());
            return;
        }
        if (confirming) {
            String enteredCode = goPhoneLogin();
            // For example, a first entry of "1234" and a confirmation of "1234" go to
            // enableTeenyMode, while "1235" resets the whole flow to the first entry.
            if (TextUtils.equals(firstCode, enteredCode)) {
                firstCode = enteredCode;
                showLockScreenLoading();
                ((TeenyModeLogic) logic).enableTeenyMode(goPhoneLogin());
            } else {
                confirming = false;
                firstCode = null;
                digits.clear();
                clearDots();
                tipsText.setText("请重新设置密码");
                showToast("两次密码输入不一致");
            }
        } else {
            // First entry done: it is stored, and the boxes are cleared for the confirmation.
            confirming = true;
            firstCode = goPhoneLogin();
            digits.clear();
            clearDots();
            tipsText.setText("请再次确认密码");
        }
    }
}
