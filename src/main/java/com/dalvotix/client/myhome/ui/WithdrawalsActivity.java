/*
 * Runs the screen for withdrawing the user's 乐豆 balance to Alipay. beginAction calls loadMoneyInfo
 * on the WalletLoader, and onLogicCallback receives each result by tag. Only a balance above zero
 * leads to loadWithdrawTips, and a successful tips result reveals the form. The fields balance and
 * withdrawalTips, set in those callbacks, feed the live yuan preview under the amount box and the
 * checks run before submitWithdraw. A first-visit agreement dialog, a real-name check and the
 * error view can interrupt or end this flow.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.myhome.dialog.ProtocolDialog;
import com.dalvotix.client.myhome.loader.WalletLoader;
import com.dalvotix.client.myhome.entity.Money;
import com.dalvotix.client.myhome.entity.TleTips;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;

import java.text.DecimalFormat;

/**
 * @Description:(乐豆提现页面)
 */
public class WithdrawalsActivity extends SingBaseCompatActivity {
    public TextView commonTitleHelpTextView;
    /**
     * Last successful balance result. Its getLd string is shown as-is and then parsed into
     * balance.
     */
    Money walletInfo;
    /**
     * Set by the tips callback. It supplies the rate and minimum used by the amount check and the
     * preview, and the real name and Alipay account used to prefill the form.
     */
    private TleTips withdrawalTips;
    private ErrViewUtil errView;
    private ViewGroup loadingLayout;
    private ViewGroup contentLayout;
    private TextView tipsView;
    private TextView ldView;
    private EditText beanInput;
    private TextView calculationView;
    private EditText alipayInput;
    private EditText mobileInput;
    private EditText nameInput;
    private Button submitButton;
    /**
     * Stays 0 until the balance callback parses a value. The submit check refuses any amount above
     * it.
     */
    private double balance;
    private MessageLoadingDialog loadingDialog;
    /**
     * Always gives two decimals and at least one integer digit: 3.456 formats as 3.46 and 0.5 as
     * 0.50.
     */
    private DecimalFormat amountFormat = new DecimalFormat("######0.00");
    /**
     * Held in a field so that its own listener and onDestroy can both dismiss it.
     */
    private ProtocolDialog protocolDialog;

    @Override
    protected BaseLogic creatLogic() {
        // Every call to the loader in this class casts logic to WalletLoader, so those calls
        // expect the logic object to be of that type.
        return loginOneKey();
    }

    protected WalletLoader loginOneKey() {
        return new WalletLoader(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_withdrawals;
    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void initClass() {
        // Both objects are used by later steps: errView by the retry callback and the loaders'
        // result branches, loadingDialog by submit and its result branches.
        errView = new ErrViewUtil(this);
        loadingDialog = new MessageLoadingDialog(this);
    }

    @Override
    protected void findViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        commonTitleHelpTextView = (TextView) findViewById(R.id.client_layer_help_button);
        loadingLayout = (ViewGroup) findViewById(R.id.loadingLayout);
        contentLayout = (ViewGroup) findViewById(R.id.contentLayout);
        tipsView = (TextView) findViewById(R.id.tips);
        ldView = (TextView) findViewById(R.id.ldTv);
        calculationView = (TextView) findViewById(R.id.CalculationTv);
        nameInput = (EditText) findViewById(R.id.nameEdit);
        mobileInput = (EditText) findViewById(R.id.mobileEdit);
        alipayInput = (EditText) findViewById(R.id.alipayNoEdit);
        beanInput = (EditText) findViewById(R.id.beanEdit);
        submitButton = (Button) findViewById(R.id.btu);
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("申请提现");
        commonTitleHelpTextView.setText("结算记录");


        // Pins the help text to the right edge of the title bar, vertically centred, on one line,
        // with a 10dp margin converted to pixels.
        RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        r.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        r.addRule(RelativeLayout.CENTER_VERTICAL);
        r.rightMargin = ToolUtils.dip2px(WithdrawalsActivity.this, 10);
        commonTitleHelpTextView.setSingleLine();
        commonTitleHelpTextView.setLayoutParams(r);

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonTitleHelpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help text works as a link to the list of past withdrawals.
                startActivity(new Intent(WithdrawalsActivity.this, WithdrawalsListActivity.class));
            }
        });
        // All three error states retry the same way. beginAction restarts the chain from the
        // balance request.
        errView.setErrCallback(new ErrViewUtil.ErrCallback() {

            @Override
            public void onNoWifiClick() {
                beginAction();
            }

            @Override
            public void onNetOrServerErrClick() {
                beginAction();
            }

            @Override
            public void onNoDataClick() {
                beginAction();
            }
        });
        // Checks run in this order and stop at the first failure, each with its own toast: amount,
        // name, phone present, phone format, Alipay. The request is sent only after every check
        // passes.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /************验证金额数据**********/
                if (TextUtils.isEmpty(beanInput.getText().toString().trim())) {
                    showToast("请输入金额数");
                    return;
                }
                try {
                    // The amount must be a whole number, because Long.parseLong throws on 12.5.
                    // The catch below turns any exception in this block into the same generic
                    // toast.
                    long tmp = Long.parseLong(beanInput.getEditableText().toString().trim());
                    // The minimum in 乐豆 is the money minimum divided by the rate. With a minimum
                    // of 10 and a rate of 0.1, minLD is 100, so 99 is refused and 100 passes.
                    double minLD = withdrawalTips.getMinMoney() / withdrawalTips.getRate();
                    if (tmp < minLD) {
                        showToast(String.format("乐豆金额大于%s才能发起提现哦", ToolUtils.subZeroAndDot(minLD+"")));
                        return;
                    }
                    // Compared with the parsed balance, so an amount equal to the whole balance is
                    // allowed.
                    if (tmp > balance) {
                        showToast("您的乐豆余额不足，请重新输入");
                        return;
                    }
                } catch (Exception e) {
                    showToast("金额数据有误!");
                    return;
                }
                /*************验证姓名数据**************/
                if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                    // Each failed field check moves focus to that field before the toast.
                    nameInput.requestFocus();
                    showToast("请输入姓名");
                    return;
                }
                if (TextUtils.isEmpty(mobileInput.getText().toString().trim())) {
                    mobileInput.requestFocus();
                    showToast("请输入手机号");
                    return;
                }
                // Presence is checked first, so this format check only sees non-empty text.
                if (!StringUtil.isPhoneNumberValid(mobileInput.getText().toString().trim())) {
                    mobileInput.requestFocus();
                    showToast("请输入正确的手机号");
                    return;
                }
                if (TextUtils.isEmpty(alipayInput.getText().toString().trim())) {
                    alipayInput.requestFocus();
                    showToast("请输入支付宝户名");
                    return;
                }
                // The dialog stays up until a submit result branch cancels it. The raw field text
                // is sent, not the trimmed text that was checked.
                loadingDialog.showMessage("正在提现,请稍候...");
                ((WalletLoader) logic).submitWithdraw(beanInput.getText().toString(),nameInput.getText().toString(),
                        mobileInput.getText().toString(),alipayInput.getText().toString(),nameInput.getText().toString());
            }
        });
        beanInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the yuan preview after every edit, including deletions.
                updateConvertedAmount(s.toString());
            }
        });
    }


    /**
     * Builds "=", the amount times the rate, and "元", each coloured from the skin. For input 250
     * and a rate of 0.1, the value formats as 25.00 before it goes through
     * ToolUtils.subZeroAndDot. Text that Double.parseDouble rejects, including an empty box,
     * clears the preview. Unlike the submit check, this preview accepts decimals.
     */
    private void updateConvertedAmount(String input) {
        try {
            double value = Double.parseDouble(input);
            String number = amountFormat.format(value * withdrawalTips.getRate());
            number = ToolUtils.subZeroAndDot(String.valueOf(number));
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString spannableString = new SpannableString("=");
            // EXCLUSIVE_EXCLUSIVE colours only this piece, so the next appended piece keeps its
            // own colour.
            spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t2)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannableString);
            spannableString = new SpannableString(number);
            spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannableString);
            spannableString = new SpannableString("元");
            spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t2)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannableString);
            calculationView.setText(builder);
        } catch (NumberFormatException e) {
            calculationView.setText("");
        }
    }

    @Override
    protected void beginAction() {
        // Clears any error, shows the spinner and hides the form until a callback decides what to
        // reveal.
        errView.showContent();
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        ((WalletLoader) logic).loadMoneyInfo();
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    public void onLogicCallback(LogicResult result, int tag) {
        // Tags 4 and 6 drive loading, 8 and 32503 end a submit, and 32501 and 32502 show the
        // server and network error views.
        switch (tag) {
            // 乐豆余额
            case 4:
                if (result.isSuccess()) {
                    walletInfo = (Money)result.getReturnObject();
                    // The text is set before validation, so an odd value such as ... still appears
                    // in the view behind the empty state.
                    ldView.setText(ToolUtils.subZeroAndDot(walletInfo.getLd()));
                    // An empty value or the literal ... counts as having no balance.
                    if (TextUtils.isEmpty(walletInfo.getLd())||walletInfo.getLd().equals("..."))
                    {
                        errView.showNoData("你暂时还没有乐豆哦");
                        loadingLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.GONE);
                        break;
                    }
                    try {
                        // Only a value above zero moves on to the tips request. Zero, negative or
                        // unparsable values all show the same empty state.
                        balance = Double.parseDouble(walletInfo.getLd());
                        if (balance > 0) {
                            ((WalletLoader) logic).loadWithdrawTips();
                        } else {
                            errView.showNoData("你暂时还没有乐豆哦");
                            loadingLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.GONE);
                        }
                    } catch (NumberFormatException e) {
                        errView.showNoData("你暂时还没有乐豆哦");
                        loadingLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.GONE);
                    }
                } else {
                    errView.showServerErr(result.getMessage());
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                }
                break;
            // 提现说明
            case 6:
                if (result.isSuccess()) {
                    withdrawalTips = (TleTips) result.getReturnObject();
                    // When getHasAuth is 0, the screen closes right away and the rest of this
                    // branch is skipped. The certification lookup still calls back: status 0 shows
                    // a toast, any other status opens the certification screen.
                    if (withdrawalTips.getHasAuth()==0) {
                        // 没认证
                        CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(this), "", new CertStatusInfoLogic.CertStatusCallback() {
                            @Override
                            public void onSuccess(int status) {
                                if (status == 0) {
                                    ToastUtils.show(WithdrawalsActivity.this,"亲，实名认证通过才能提现哦");
                                }else {
                                    ActivityUtils.toCertification(WithdrawalsActivity.this);
                                }
                            }

                            @Override
                            public void onFailure(int status, String errorMsg) {
                                ToastUtils.show(WithdrawalsActivity.this, errorMsg);
                            }
                        });
                        finish();
                        break;
                    }
                }
                // Runs whether or not the tips request succeeded. The flag defaults to false, so
                // each user sees the agreement dialog until they press OK, which stores true under
                // a key ending in their user id.
                boolean notFirst = PrefsHelper.getBoolean(getApplicationContext(),
                        "LeDouProtocolFist" + UserApi.getUserId(), false);
                if (!notFirst) {
                    protocolDialog = new ProtocolDialog(this, "https://protocol.example/topic/help/videoprotocol2.html",
                            new ProtocolDialog.ProtocolListener() {

                                @Override
                                public void onCancel() {
                                    if (protocolDialog != null && protocolDialog.isShowing()) {
                                        protocolDialog.dismiss();
                                    }
                                    // Declining the agreement closes the withdrawal screen, and
                                    // the flag stays unset, so the dialog returns on the next
                                    // visit.
                                    finish();
                                }

                                @Override
                                public void onOk() {
                                    if (protocolDialog != null && protocolDialog.isShowing()) {
                                        protocolDialog.dismiss();
                                    }
                                    PrefsHelper.putBoolean(getApplicationContext(),
                                            "LeDouProtocolFist" + UserApi.getUserId(), true);
                                }
                            });
                    protocolDialog.show();
                }
                if (result.isSuccess()) {
                    withdrawalTips = (TleTips) result.getReturnObject();
                    String tips = withdrawalTips.getTips();
                    // Turns the two-character sequences backslash-n and backslash-r in the server
                    // text into real line breaks.
                    tips = tips.replace("\\n", "\n");
                    tips = tips.replace("\\r", "\r");
                    tipsView.setText(tips);
                    errView.showContent();
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }else {
                    // A failed tips request hides the form, so the user has to retry before the
                    // form can be used.
                    errView.showServerErr();
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                }

                // Uses tips from this or an earlier success. A known real name fills and locks the
                // name field, and an empty one leaves it editable. A stored Alipay account is
                // filled in but stays editable.
                if (withdrawalTips != null) {
                    if (TextUtils.isEmpty(withdrawalTips.getTruename())) {
                        nameInput.setEnabled(true);
                    }else {
                        nameInput.setEnabled(false);
                        nameInput.setText(withdrawalTips.getTruename());
                    }
                    if (!TextUtils.isEmpty(withdrawalTips.getAlipay())) {
                        alipayInput.setText(withdrawalTips.getAlipay());
                    }
                }
                break;
            // 提现成功
            case 8:
                // Submit finished: close the progress dialog, show the server's message and leave
                // the screen.
                loadingDialog.cancel();
                showToast(result.getMessage());
                finish();
                break;
            case 32501:
                // Unlike a failed balance result, this shows the server error view without a
                // message.
                errView.showServerErr();
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                break;
            case 32502:
                errView.showNetErr();
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                break;
            case 32503:
                // Unlike the success branch, this keeps the screen open so the user can correct
                // the fields and submit again.
                loadingDialog.cancel();
                showToast(result.getMessage());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here avoids the leaked-window error Android raises when an activity is
        // destroyed with a dialog still showing.
        if (protocolDialog != null && protocolDialog.isShowing()) {
            protocolDialog.dismiss();
        }
    }
}
