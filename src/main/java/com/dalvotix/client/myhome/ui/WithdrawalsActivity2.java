/*
 * Runs the request-a-withdrawal screen, from loading the wallet balance to sending one withdrawal
 * to a bank card. beginAction asks the WalletLoader for the balance, which comes back as id 4 in
 * onLogicCallback. A positive balance leads to a request for withdrawal tips, which comes back as
 * id 6. That reply shows either a saved-card summary or an empty card form. Bank, branch and city
 * come from other screens and a picker, and their results arrive through the onEventMainThread
 * overloads and the picker listener. While the form is shown, buttonStateWatcher recomputes
 * whether the apply button is enabled. applyWithdraw checks the amount against the minimum and the
 * balance, then submits either the saved card fields or the typed ones.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.myhome.dialog.ProtocolDialog;
import com.dalvotix.client.myhome.loader.WalletLoader;
import com.dalvotix.client.myhome.entity.BankChildEntity;
import com.dalvotix.client.myhome.entity.BankEntity;
import com.dalvotix.client.myhome.entity.Money;
import com.dalvotix.client.myhome.entity.TleTips;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.setting.entity.ChooseCityBean;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.CityUtils;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.CardNumberWatcher;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so that one onClick method can handle every row, arrow and
 * button registered in findViews.
 */
public class WithdrawalsActivity2 extends SingBaseCompatActivity implements View.OnClickListener {
    private ViewGroup loadingLayout;
    private ViewGroup contentLayout;
    private LinearLayout haveBankInfoLayout, bankInfoLayout;
    private TextView ldOverNumTv, bankChangeTv, ldTranTv, nameTv;
    private EditText ldInputEt, bankNoEt,phoneEt;
    private TextView bankEt, bankAddressEt, bankTwoAddressTv, applyBtn, tipsTv,bankInfoTv;
    /**
     * Assigned only from the id 6 reply. Later steps read the exchange rate, minimum amount, saved
     * card fields, mobile, bank tips and qq from it.
     */
    private TleTips tleTips;
    private MessageLoadingDialog waitDialog;
    /**
     * Holds the last balance reply. Its getLd string is shown as text and parsed into balance.
     */
    Money money;
    private ImageView bankGo, bankAddressGo, bankTwoGoIv;
    /**
     * 银行对象
     */
    private BankEntity bankEntity;
    /**
     * 银行省市信息
     */
    private String province, city;
    /**
     * 钱包数额
     */
    private double balance;
    /**
     * Agreement dialog shown on the first withdrawal for each user. It is kept so that its
     * callbacks and onDestroy can dismiss it.
     */
    private ProtocolDialog protocolDialog;
    private ErrViewUtil errViewUtil;
    /**
     * True while the saved-card summary is shown. applyWithdraw uses it to choose between the
     * saved card fields and the form fields, and onBackPressed reads it too.
     */
    private boolean bankInfoVisible = false;

    @Override
    protected BaseLogic creatLogic() {
        return createWalletLoader();
    }

    /**
     * Every use of logic in this class casts it to WalletLoader, so an override of this method
     * must still return one.
     */
    protected WalletLoader createWalletLoader() {
        return new WalletLoader(TAG, this);
    }

    @Override
    protected void initClass() {
        errViewUtil = new ErrViewUtil(this);
        waitDialog = new MessageLoadingDialog(this);
    }


    @Override
    protected int createContetntView() {
        return R.layout.activity_withdrawals2;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void beginAction() {
        // This method is also the retry action for all three error-view callbacks. It clears any
        // error view and shows the spinner before requesting the balance, whose reply arrives as
        // id 4.
        errViewUtil.showContent();
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        ((WalletLoader) logic).loadMoneyInfo();
    }

    @Override
    protected void readIntentData(Intent intent) {

    }
    /**
     * The title bar's help button. initViews relabels it and addListeners makes it open
     * WithdrawalsListActivity.
     */
    public TextView commonTitleHelpTextView;

    @Override
    protected void findViews() {
        titleView = ((TextView) findViewById(R.id.client_layer_title_text));
        backButton = ((ImageView) findViewById(R.id.client_layer_back_button));
        commonTitleHelpTextView = (TextView) findViewById(R.id.client_layer_help_button);
        loadingLayout = findViewById(R.id.loadingLayout);
        contentLayout = findViewById(R.id.contentLayout);
        haveBankInfoLayout = findViewById(R.id.have_bank_info_layout);
        bankInfoLayout = findViewById(R.id.bank_info_layout);
        ldOverNumTv = findViewById(R.id.ld_over_num_tv);
        bankInfoTv = findViewById(R.id.bank_info_tv);
        bankChangeTv = findViewById(R.id.bank_change_tv);
        ldTranTv = findViewById(R.id.ld_tran_tv);
        ldInputEt = findViewById(R.id.ld_input_et);
        nameTv = findViewById(R.id.name_tv);
        bankNoEt = findViewById(R.id.bank_no_et);
        phoneEt = findViewById(R.id.phone_et);
        bankEt = (TextView) findViewById(R.id.bank_et);
        bankGo = (ImageView) findViewById(R.id.bank_go);
        bankAddressEt = (TextView) findViewById(R.id.bank_address_et);
        bankAddressGo = (ImageView) findViewById(R.id.bank_address_go);
        bankTwoAddressTv = (TextView) findViewById(R.id.bank_two_address_tv);
        bankTwoGoIv = (ImageView) findViewById(R.id.bank_two_go_iv);
        applyBtn = (TextView) findViewById(R.id.apply_btn);
        tipsTv = findViewById(R.id.tips);
        // Each text field and its arrow icon share this listener and lead to the same action in
        // onClick.
        bankEt.setOnClickListener(this);
        bankGo.setOnClickListener(this);
        bankAddressEt.setOnClickListener(this);
        bankAddressGo.setOnClickListener(this);
        bankTwoAddressTv.setOnClickListener(this);
        bankTwoGoIv.setOnClickListener(this);
        findViewById(R.id.phone_edit_btn).setOnClickListener(this);
        applyBtn.setOnClickListener(this);
        bankChangeTv.setOnClickListener(this);

        ldInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the amount clears the converted figure rather than trying to parse an
                // empty string.
                if (TextUtils.isEmpty(s)) {
                    ldTranTv.setText("");
                    return;
                }
                // The converted value is the whole-number amount times tleTips.getRate(), shown to
                // two decimals. For example, 150 at a rate of 0.1 gives 15.00. The rate is
                // available because the input is only visible after the id 6 reply.
                long inputMoney = Long.parseLong(s.toString().trim());
                ldTranTv.setText(String.format("折算为￥%.2f ", inputMoney * tleTips.getRate()));
            }
        });
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("申请提现");
        commonTitleHelpTextView.setText("结算记录");
        // Pins the help text to the right edge, centred vertically with a 10dp margin. Single-line
        // mode keeps the label from wrapping.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = ToolUtils.dip2px(this, 10);
        commonTitleHelpTextView.setSingleLine();
        commonTitleHelpTextView.setLayoutParams(layoutParams);
    }

    @Override
    public void onBackPressed() {
        // Back returns to the saved-card summary only when content is shown, the flag is clear, the
        // summary layout is hidden and the summary text is non-empty. Every other state closes the
        // screen.
        if (contentLayout.getVisibility() == View.VISIBLE && !bankInfoVisible && haveBankInfoLayout.getVisibility() == View.GONE&&!TextUtils.isEmpty(bankInfoTv.getText().toString().trim())) {
            // showBankInfo(true) also empties the typed card fields and enables the apply button
            // again.
            showBankInfo(true);
        } else {
            finish();
        }
    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        commonTitleHelpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WithdrawalsActivity2.this, WithdrawalsListActivity
                        .class));
            }
        });
        // All three error states retry the whole load from the balance step.
        errViewUtil.setErrCallback(new ErrViewUtil.ErrCallback() {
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the CityUtils.loadCityData call in showCityPicker. A dialog that is still
        // showing is dismissed while the activity is destroyed.
        CityUtils.onDestroy();
        if (protocolDialog != null && protocolDialog.isShowing()) {
            protocolDialog.dismiss();
        }
    }

    @Override
    public void onLogicCallback(LogicResult ret, int id) {

        // Request ids: 4 is the balance, 6 is the withdrawal tips and 8 is the submit result.
        // 32501 and 32502 switch to the server and network error views. 32503 only closes the wait
        // dialog and shows the message, leaving the form open.
        switch (id) {
            case 4:
                if (ret.isSuccess()) {
                    money = (Money) ret.getReturnObject();
                    // The balance text is shown before it is checked, with trailing zeros removed
                    // by subZeroAndDot.
                    ldOverNumTv.setText(ToolUtils.subZeroAndDot(money.getLd()));
                    // An empty balance or the "..." text skips parsing and goes to the no-data
                    // view.
                    if (!TextUtils.isEmpty(money.getLd()) && !money.getLd().equals("...")) {
                        try {
                            balance = Double.parseDouble(money.getLd());
                            // Only a positive parsed balance moves on to the tips request, and
                            // this break leaves the switch before the no-data lines run. A balance
                            // of "0" or a negative or unparsable value falls through.
                            if (balance > 0) {
                                ((WalletLoader) logic).loadWithdrawTips();
                                break;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached for a zero, negative, empty, "..." or unparsable balance.
                    errViewUtil.showNoData("你暂时还没有乐豆哦");
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                } else {
                    errViewUtil.showServerErr(ret.getMessage());
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                }
                break;
            case 6:
                // On success, the assignment inside the condition stores tleTips before getHasAuth
                // is tested. A value of 0 starts a certification status check: status 0 shows a
                // toast and any other status opens the certification screen. finish() follows the
                // request at once, so this screen closes whatever the check returns.
                if (ret.isSuccess() && (tleTips = (TleTips) ret.getReturnObject()).getHasAuth() == 0) {
                    CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(WithdrawalsActivity2.this), "", new CertStatusInfoLogic.CertStatusCallback() {
                        @Override
                        public void onSuccess(int status) {
                            if (status == 0) {
                                ToastUtils.show(WithdrawalsActivity2.this, "亲，实名认证通过才能提现哦");
                            } else {
                                ActivityUtils.toCertification(WithdrawalsActivity2.this);
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            ToastUtils.show(WithdrawalsActivity2.this, errMsg);
                        }
                    });
                    finish();
                    return;
                }
                // The preference key includes the user id, so each user accepts the agreement
                // once. Cancel closes the screen; OK stores true so the dialog is not built again
                // for that user.
                final boolean isFirst = PrefsHelper.getBoolean(getApplicationContext(), "LeDouProtocolFist_1_" + UserApi.getUserId(), false);
                if (!isFirst) {
                    protocolDialog = new ProtocolDialog(WithdrawalsActivity2.this, "https://app.example/topic/help/videoprotocol2.html", new ProtocolDialog.ProtocolListener() {
                        @Override
                        public void onCancel() {
                            if (protocolDialog != null && protocolDialog.isShowing()) {
                                protocolDialog.dismiss();
                            }
                            finish();
                        }

                        @Override
                        public void onOk() {
                            if (protocolDialog != null && protocolDialog.isShowing()) {
                                protocolDialog.dismiss();
                            }
                            PrefsHelper.putBoolean(getApplicationContext(), "LeDouProtocolFist_1_" + UserApi.getUserId(), true);
                        }
                    });
                    // The dialog cannot be dismissed with Back or an outside touch, so only its
                    // Cancel or OK buttons can close it.
                    protocolDialog.setCancelable(false);
                    protocolDialog.setCanceledOnTouchOutside(false);
                    protocolDialog.show();
                }
                if (ret.isSuccess()) {
                    tleTips = (TleTips) ret.getReturnObject();
                    String mPhone = tleTips.getMobile();
                    if (!TextUtils.isEmpty(mPhone)) {
                        phoneEt.setText(mPhone);
                    }
                    // The tips arrive with escaped \n and \r sequences, and these are turned into
                    // real line breaks.
                    tipsTv.setText(tleTips.getTips().replace("\\n", "\n").replace("\\r", "\r"));
                    // The saved-card summary is used only when all six fields are non-empty;
                    // otherwise the empty form is shown.
                    if (!TextUtils.isEmpty(tleTips.getAccount()) && !TextUtils.isEmpty(tleTips.getBank())
                            && !TextUtils.isEmpty(tleTips.getCity()) && !TextUtils.isEmpty(tleTips.getProvince())
                            && !TextUtils.isEmpty(tleTips.getMobile()) && !TextUtils.isEmpty(tleTips.getTruename())) {
                        showBankInfo(true);
                        String lastFourStr;
                        String account = tleTips.getAccount();
                        // The summary keeps only the last four characters of the account. For
                        // example, account "1234567890" with bank "X" is shown as "X (7890)". An
                        // account of four or fewer characters is shown in full.
                        if (account.length() > 4) {
                            lastFourStr = account.substring(account.length() - 4, account.length());
                        } else {
                            lastFourStr = account;
                        }
                        bankInfoTv.setText(String.format("%s (%s)",tleTips.getBank(),lastFourStr));
                    } else {
                        showBankInfo(false);
                    }
                    errViewUtil.showContent();
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    errViewUtil.showServerErr();
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                }
                // tleTips is assigned only when the reply succeeds, so after a failed reply this
                // uses any value kept from an earlier reply.
                if (tleTips != null) {
                    nameTv.setText(tleTips.getTruename());
                }
                break;
            case 8:
                // Every submit result closes the wait dialog, shows the server message and
                // finishes the screen.
                waitDialog.cancel();
                showToast(ret.getMessage());
                finish();
                break;
            case 32501:
                errViewUtil.showServerErr();
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                break;
            case 32502:
                errViewUtil.showNetErr();
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                break;
            case 32503:
                waitDialog.cancel();
                showToast(ret.getMessage());
                break;
            default:
                break;
        }

    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Each case pair covers a text field and its arrow icon, so both lead to the same action.
        switch (v.getId()) {
            case R.id.bank_go:
            case R.id.bank_et:
                chooseBank();
                break;
            case R.id.bank_address_et:
            case R.id.bank_address_go:
                showCityPicker();
                break;
            case R.id.bank_two_go_iv:
            case R.id.bank_two_address_tv:
                chooseBankBranch();
                break;
            case R.id.apply_btn:
                applyWithdraw();
                break;
            case R.id.bank_change_tv:
                showBankInfo(false);
                break;
            case R.id.phone_edit_btn:
                editPhone();
                break;
            default:
        }

    }

    /**
     * The phone field is made focusable and focused, the caret moves to the end of the text and
     * the soft keyboard opens.
     */
    private void editPhone() {
        phoneEt.setFocusable(true);
        phoneEt.requestFocus();
        phoneEt.setSelection(phoneEt.getText().length());
        showSoftInput();
    }

    /**
     * With true, the summary is shown, the typed card fields are cleared, the phone number is
     * taken from tleTips and the button is enabled. With false, the form is shown, the button is
     * disabled and the watchers are attached. From then on, every edit asks updateApplyButton to
     * decide whether the button is enabled.
     */
    private void showBankInfo(boolean show) {
        bankInfoVisible = show;
        if (show) {
            haveBankInfoLayout.setVisibility(View.VISIBLE);
            bankInfoLayout.setVisibility(View.GONE);
            // Puts the saved mobile number back, replacing anything typed while the form was
            // shown.
            phoneEt.setText(tleTips.getMobile());
            bankNoEt.setText("");
            bankEt.setText("");
            bankAddressEt.setText("");
            bankTwoAddressTv.setText("");
            applyBtn.setBackground(getResources().getDrawable(R.drawable.shape_circle_withdraw_play));
            applyBtn.setEnabled(true);
        } else {
            haveBankInfoLayout.setVisibility(View.GONE);
            bankInfoLayout.setVisibility(View.VISIBLE);
            applyBtn.setBackground(getResources().getDrawable(R.drawable.shape_circle_withdraw_unplay));
            // The button stays disabled until updateApplyButton finds every required field filled.
            applyBtn.setEnabled(false);
            ldInputEt.addTextChangedListener(buttonStateWatcher);
            nameTv.addTextChangedListener(buttonStateWatcher);
            bankNoEt.addTextChangedListener(buttonStateWatcher);
            CardNumberWatcher.bind(bankNoEt);
            phoneEt.addTextChangedListener(buttonStateWatcher);
            bankEt.addTextChangedListener(buttonStateWatcher);
            bankAddressEt.addTextChangedListener(buttonStateWatcher);
            bankTwoAddressTv.addTextChangedListener(buttonStateWatcher);
        }
    }

    /**
     * 点击申请提现，先校验乐豆数和银行卡信息，再提交提现
     */
    private void applyWithdraw() {
        /**
         * 先判断乐豆是否填写或者不够
         */
        try {
            // The amount is checked first, and an empty entry stops with a prompt.
            String ldInputData = ldInputEt.getEditableText().toString().trim();
            if (TextUtils.isEmpty(ldInputData)) {
                showToast("请输入提现乐豆数");
                return;
            } else {
                long inputMoney = Long.parseLong(ldInputData);
                // The minimum amount divided by the rate gives the minimum in input units. For
                // example, a minimum of 10 at a rate of 0.1 gives 100, so an entry of 99 is
                // rejected.
                double minMoney = tleTips.getMinMoney() / tleTips.getRate();
                if (inputMoney < minMoney) {
                    showToast(String.format("乐豆金额大于%s才能发起提现哦", ToolUtils.subZeroAndDot("" + minMoney)));
                    return;
                }
                // The amount is compared with the balance parsed in the id 4 reply.
                if (inputMoney > balance) {
                    showToast("您的乐豆余额不足，请重新输入");
                    return;
                }
            }
        } catch (Exception e) {
            // An exception in the amount checks, such as text that Long.parseLong cannot parse,
            // leads to a single generic toast and no submission.
            e.printStackTrace();
            showToast("金额数据有误!");
            return;
        }
        //已填写银行卡信息的状态下
        if (bankInfoVisible) {
            // The saved-card path sends the card, bank, branch, region and mobile from tleTips;
            // only the amount and name come from the screen.
            waitDialog.showMessage("正在提现,请稍候...");
            ((WalletLoader) logic).submitBankBind(ldInputEt.getText().toString(), nameTv.getText().toString(), tleTips.getMobile(),tleTips.getAccount(),tleTips.getBank(),tleTips.getSubbank(),tleTips.getProvince(),tleTips.getCity());
        } else {//未填写银行卡信息
            // The form path needs a phone number and a card number of at least 12 digits once
            // spaces are removed. For example, "1234 5678 9012" passes, and 11 digits are
            // rejected.
            String phone = phoneEt.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showToast("请正确输入手机号码");
                return;
            }
            if (bankNoEt.getText().toString().trim().replaceAll(" ","").length() < 12) {
                showToast("银行卡号长度必须大于12位");
                return;
            }
            waitDialog.showMessage("正在提现,请稍候...");
            // The submitted card number has its spaces removed the same way. The branch comes from
            // bankTwoAddressTv and the region from the picker fields.
            String bankNo = bankNoEt.getText().toString().trim().replaceAll(" ","");
            ((WalletLoader) logic).submitBankBind(ldInputEt.getText().toString().trim(), nameTv.getText().toString().trim(), phone, bankNo, bankEt.getText().toString().trim(), bankTwoAddressTv.getText().toString().trim(), province, city);

        }

    }

    /**
     * 监听edittext变化，并变更到正确的按钮状态
     */
    private void updateApplyButton() {
        // The amount text is drawn in bold whenever it is non-empty.
        if (ldInputEt.getText().toString().trim().length() > 0) {
            ldInputEt.getPaint().setFakeBoldText(true);
        } else {
            ldInputEt.getPaint().setFakeBoldText(false);
        }
        // The button is enabled only when a bank is picked, a province and city are chosen, and
        // the name, amount, card, phone, bank and branch fields are all non-empty.
        if (bankEntity != null && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(nameTv.getText().toString().trim()) && !TextUtils.isEmpty(ldInputEt.getText().toString().trim())
                && !TextUtils.isEmpty(bankNoEt.getText().toString().trim())
                && !TextUtils.isEmpty(phoneEt.getText().toString().trim()) && !TextUtils.isEmpty(bankEt.getText().toString().trim())
                && !TextUtils.isEmpty(bankTwoAddressTv.getText().toString().trim())) {
            applyBtn.setBackground(getResources().getDrawable(R.drawable.shape_circle_withdraw_play));
            applyBtn.setEnabled(true);
        } else {
            applyBtn.setBackground(getResources().getDrawable(R.drawable.shape_circle_withdraw_unplay));
            applyBtn.setEnabled(false);
        }
    }

    /**
     * 选择银行支行
     */
    private void chooseBankBranch() {
        // A branch can only be chosen after the bank, because the branch screen needs the bank id.
        if (bankEntity == null) {
            ToolUtils.showToast(this, "请先选择开户银行");
            return;
        }
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
            // The branch screen receives the bank id, province and city, plus the tips and qq when
            // they are known. Its result comes back through onEventMainThread(BankChildEntity).
            Intent intent = new Intent(this, ChooseBankChildActivity.class);
            intent.putExtra("bankId", bankEntity.getId());
            intent.putExtra("province", province);
            intent.putExtra("city", city);
            if (tleTips != null) {
                intent.putExtra("bankTips", tleTips.getBankTips());
                intent.putExtra("qq", tleTips.getQq());
            }
            startActivity(intent);
        } else {
            ToolUtils.showToast(this, "请选择银行所在城市");
        }
    }

    /**
     * 选择省市
     */
    private void showCityPicker() {
        // Posting to bankAddressGo builds and shows the picker on the main thread, whichever
        // thread delivers onSuccess.
        CityUtils.loadCityData(new CityUtils.CityCallBackListener() {
            @Override
            public void onSuccess(final ArrayList<ChooseCityBean> provinces, final ArrayList<ArrayList<String>> cities, final ArrayList<ArrayList<ArrayList<String>>> districts) {
                //选项选择器
                bankAddressGo.post(new Runnable() {
                    @Override
                    public void run() {
                        OptionsPickerView pvOptions = new OptionsPickerBuilder(WithdrawalsActivity2.this, new OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                //返回的分别是三个级别的选中位置
                                province = provinces.get(options1).getPickerViewText();
                                // The two selected positions map to the province list and that
                                // province's city list. For example, positions (2, 0) give the
                                // first city of the third province.
                                city = cities.get(options1).get(options2);
                                // When the form watchers are attached, setting this text runs
                                // updateApplyButton.
                                bankAddressEt.setText(String.format("%s  %s", province, city));
                            }
                        })
                                .setTitleText("城市选择")
                                .setSubmitColor(SkinManager.getInstance().getInteger(R.color.b_color_c8))
                                .setCancelColor(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                                .setTitleBgColor(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                                .setContentTextSize(20)
                                .setOutSideCancelable(true)
                                .setTitleColor(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                                .setTextColorCenter(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                                .setTextColorOut(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                                .setDividerColor(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                                .setBgColor(SkinManager.getInstance().getInteger(R.color.b_color_c6))
                                .build();
                        // The picker is given two levels only: provinces, and the cities within
                        // each province.
                        pvOptions.setPicker(provinces, cities);
                        pvOptions.show();
                    }
                });
            }
        });
    }

    /**
     * 选择银行
     */
    private void chooseBank() {
        // The chosen bank comes back through onEventMainThread(BankEntity).
        Intent intent = new Intent(this, ChooseRankActivity.class);
        if (tleTips != null) {
            intent.putExtra("bankTips", tleTips.getBankTips());
            intent.putExtra("qq", tleTips.getQq());
        }
        startActivity(intent);
    }

    //选择银行回调
    public void onEventMainThread(BankEntity entity) {
        // bankEntity is needed by chooseBankBranch and updateApplyButton. Setting bankEt also
        // fires the attached watcher.
        bankEntity = entity;
        bankEt.setText(entity.getBank());
    }

    //选择银行支行回调
    public void onEventMainThread(BankChildEntity entity) {
        // Only the branch name is kept, as text; the entity itself is not stored.
        bankTwoAddressTv.setText(entity.getName());
    }

    /**
     * One watcher instance is shared by every form field. After each edit it runs
     * updateApplyButton.
     */
    TextWatcher buttonStateWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateApplyButton();
        }
    };
}
