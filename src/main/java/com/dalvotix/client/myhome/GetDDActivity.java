/*
 * Lets the user enter a whole number to exchange against a balance, previews that number times
 * 1000, and submits it through a background/UI handler pair. onCreate reads the balance from the
 * "GD" extra, or -1 when it is absent, and shows it. If the balance is still -1, onCreate loads it
 * asynchronously. The text watcher keeps the preview in step with the input and clamps it to a
 * known balance. A submit click passes an optional teen-mode check and then posts MSG_BG_CHANGE to
 * the background handler, which calls the exchange service and posts the result or an error code
 * to the UI handler; a successful result finishes the screen.
 */
package com.dalvotix.client.myhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.R;
import com.dalvotix.client.api.UserCoinLoader;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.live.util.NumberFormatUtil;
import com.dalvotix.client.live_audio.entity.UserCoinInfoEntity;
import com.dalvotix.client.myhome.entity.Money;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.myhome.visitor.event.Vector3;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import org.json.JSONException;

public class GetDDActivity extends SingBaseWorkerFragmentActivity {
    public static final String TAG = "GetDDActivity";
    /**
     * MSG_BG_CHANGE is handled on the background handler; the other three are sent back to the UI
     * handler by handleBackgroundMessage.
     */
    public static final int MSG_BG_CHANGE = 0x10001;
    public static final int MSG_UI_CHANGE = 0x20001;
    public static final int MSG_ERR_NET = 0x30001;
    public static final int MSG_ERR_SERVER = 0x30002;
    /**
     * Boolean intent extra read into finishOnRecharge; it is checked only after a successful
     * exchange that returns a non-empty dd value.
     */
    public static final String IS_RECHARE_SUCESS_FINISH = "RECHARGE_SUCESS_FINISH";
    private TextView balanceView;
    private EditText numberInput;
    private TextView ddTotalView;
    private TextView submitButton;
    private boolean finishOnRecharge = false;

    /**
     * Balance from the "GD" extra or from the coin loader. -1 means unknown: the label shows a
     * placeholder and the watcher does not clamp.
     */
    private double gdBalance;
    /**
     * Value of the "isFromPage" extra; back and finish compare it to decide whether to set
     * RESULT_OK.
     */
    private String fromPage;


    /**
     * Created in initLogic and used only from handleBackgroundMessage on the worker thread.
     */
    private MyHomeService exchangeLogic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_dd);
        // readIntent must run before refreshBalanceView so that gdBalance is set. bindViews must
        // also run before refreshBalanceView so that balanceView exists, and bindListeners needs
        // the views as well.
        readIntent();
        bindViews();
        refreshBalanceView();
        initLogic();
        bindListeners();
        // The balance is fetched only when none came with the intent. On success it replaces -1,
        // so later input is clamped against it; a failure leaves the balance unknown.
        if (gdBalance == -1) {
            UserCoinLoader.getInstance().loadUserCoins(UserApi.getLoginSign(this), "GetDDActivity", new UserCoinLoader.UserCoinCallback() {
                @Override
                public void onSuccess(UserCoinInfoEntity.DataBean data) {
                    gdBalance = data.getGd();
                    balanceView.setText(NumberFormatUtil.formatTwoDecimals(gdBalance));
                }

                @Override
                public void onFailed(String msg) {

                }
            });
        }
    }

    private void initLogic() {
        exchangeLogic = new MyHomeService();
    }

    private void bindListeners() {
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i1, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i1, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty input shows a zero preview.
                if (editable.length() > 0) {
                    // input above a known balance is clamped to the balance
                    if (gdBalance != -1 && Integer.parseInt(editable.toString()) > gdBalance) {
                        // Setting the text re-enters this watcher with the clamped value. Moving
                        // the selection puts the cursor after the last digit.
                        numberInput.setText(String.valueOf((int) gdBalance));
                        numberInput.setSelection(String.valueOf((int) gdBalance).length());
                        // Only the whole part of the balance is used, matching the clamped input,
                        // e.g. a balance of 12.5 gives "12000颗豆豆". It is set after the nested
                        // watcher call and so is what stays on screen.
                        SpannableString spannableString = new SpannableString(String.format("%s颗豆豆", 1000 * (int) gdBalance));
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.colorPriceNum));
                        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length() - 3,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ddTotalView.setText(spannableString);
                    } else {
                        // The preview is the input times 1000, so 7 shows 7000 followed by the
                        // three-character suffix. The colour span covers every character except
                        // that suffix.
                        SpannableString spannableString = new SpannableString(String.format("%s颗豆豆", 1000 * Integer.parseInt(numberInput.getText().toString())));
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.colorPriceNum));
                        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ddTotalView.setText(spannableString);
                    }

                } else {
                    ddTotalView.setText("0颗豆豆");
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When guardPlayback returns false, the click stops here and the exchange runs
                // only if the check dialog reports verification. When it returns true, the
                // exchange runs at once.
                if (!TeenyManager.getInstance().guardPlayback(GetDDActivity.this, new TeenyCheckDialog.CheckCallback() {
                    @Override
                    public void onVerified() {
                        requestExchange();
                    }

                    @Override
                    public void onDismissed() {

                    }
                })) return;
                requestExchange();
            }
        });

    }

    private void requestExchange() {
        // Without a network no click is reported and no request is sent.
        if (!ToolUtils.checkNetwork(this)) {
            showToast(getString(R.string.err_no_net));
            return;
        }
        MyHomeReport.reportBeanExchangeClick(this);

        String num = numberInput.getText().toString();
        // An empty or non-positive amount only shows a prompt.
        if (num.length() <= 0 || Integer.parseInt(num) <= 0) {
            showToast("请输入要兑换的金豆数");
        } else {
            if (dialog != null) {
                dialog.showMessage("兑换中...");
            }
            // The request runs on the background handler, which uses the amount read here.
            mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(MSG_BG_CHANGE, Integer.parseInt(num), 0));
        }
    }

    /**
     * Shows the balance with two decimals, or a placeholder while it is unknown. It also sets up
     * the title bar views that bindViews initialised.
     */
    private void refreshBalanceView() {
        if (gdBalance == -1) {
            balanceView.setText("未知");
        } else {
            balanceView.setText(NumberFormatUtil.formatTwoDecimals(gdBalance));
        }
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("金豆兑换");
    }

    private void bindViews() {
        initTitleBar();
        balanceView = (TextView) findViewById(R.id.tv_getdd_jd);
        numberInput = (EditText) findViewById(R.id.et_getdd_num);
        ddTotalView = (TextView) findViewById(R.id.tv_getdd_dd);
        submitButton = (TextView) findViewById(R.id.bt_getdd_submit);
    }

    /**
     * Reads three extras: the finish flag, the balance with -1 as its default, and the source
     * page.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            showErrorAndFinish();
        }
        finishOnRecharge = getIntent().getBooleanExtra(IS_RECHARE_SUCESS_FINISH, false);
        gdBalance = intent.getDoubleExtra("GD", -1);
        fromPage = getIntent().getStringExtra("isFromPage");

    }

    private void showErrorAndFinish() {
        showToast("传入金豆数据失败");
        finish();
    }


    @Override
    protected void handleBackgroundMessage(Message msg) {
        // Runs on the worker thread with the amount in arg1. TaggedException and JSONException
        // become MSG_ERR_SERVER, and AppException becomes MSG_ERR_NET.
        if (msg.what == MSG_BG_CHANGE) {
            try {
                LogicResult logicResult = exchangeLogic.getBalance(GetDDActivity.this, msg.arg1);
                Message message = mUiHandler.obtainMessage();
                message.what = MSG_UI_CHANGE;
                message.obj = logicResult;
                sendUiMessage(message);
            } catch (TaggedException e) {
                e.printStackTrace();
                mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
            } catch (AppException e) {
                e.printStackTrace();
                mUiHandler.sendEmptyMessage(MSG_ERR_NET);
            } catch (JSONException e) {
                e.printStackTrace();
                mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
            }
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        // The progress dialog opened by requestExchange is closed whatever the outcome.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        switch (msg.what) {
            case MSG_ERR_NET:
                showToast(getString(R.string.other_net_err));
                break;

            case MSG_ERR_SERVER:
                showToast(getString(R.string.server_err));
                break;
            case MSG_UI_CHANGE:
                LogicResult logicResult = (LogicResult) msg.obj;
                // On success the server message is shown and the activity finishes. On failure
                // only the message is shown, so the user stays on the screen and can retry.
                if (logicResult.isSuccess()) {
                    showToast(logicResult.getMessage());
                    Money money = (Money) logicResult.getReturnObject();
                    if (money != null && !TextUtils.isEmpty(money.getDd())) {
                        // The new dd and jd values are posted on the EventBus as a Vector3 whose
                        // third component is -1.
                        EventBus.getDefault().post(new Vector3(Float.valueOf(money.getDd()), Float.valueOf(money.getJd()), -1f));
                        if (finishOnRecharge) {
                            finish();
                        }
                    }
                    finish();
                } else {
                    showToast(logicResult.getMessage());
                }
                break;
        }
    }

    @Override
    public void back() {
        // When the screen was opened from the music-detail "doudou not enough" page, RESULT_OK is
        // set. This happens both here and in finish, so the caller gets it however the screen
        // closes.
        if (!TextUtils.isEmpty(fromPage) && fromPage.equals("music_detail_doudou_not_enough")) {
            setResult(Activity.RESULT_OK);
        }
        super.back();
    }

    @Override
    public void finish() {
        if (!TextUtils.isEmpty(fromPage) && fromPage.equals("music_detail_doudou_not_enough")) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

}
