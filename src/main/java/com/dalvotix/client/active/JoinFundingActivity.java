/*
 * Lets the user pay for a funding item passed in as the "pay" extra. It shows the item, unit
 * price, count and total, lets the count change, takes a delivery address and a payment type, then
 * places an order through FundPaymentTask. The FundPayment object is shared state: the count
 * watcher rewrites its number and showAddress sets its address id before any order is sent.
 * Payment type 2 pays through AlipayHelper, with its outcome in payCallback; type 1 pays through
 * WxPayHelper, with its outcome in onEventMainThread. Order and address replies arrive in
 * onLogicCallback, keyed by action id.
 */
package com.dalvotix.client.active;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.Address;
import com.dalvotix.client.active.entity.FundPayment;
import com.dalvotix.client.active.logic.FundPaymentTask;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.farm.RecommendStatistics;
import com.dalvotix.client.myhome.RealNameVerifier;
import com.dalvotix.client.myhome.alipay.AlipayHelper;
import com.dalvotix.client.myhome.alipay.PayResult;
import com.dalvotix.client.myhome.wxpay.WxPayHelper;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.util.ToolUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinFundingActivity extends SingBaseCompatActivity implements RealNameVerifier.AuthenticationListener {
    private ImageView weixinIcon, zhifuIcon;
    private FundPayment fundPayment;
    private TextView fundingTitleView, paymentView, singlePriceView, countView, toPayView;
    private ImageView subtractButton, appendButton;
    private RelativeLayout changeAddressView;
    private LinearLayout noAddressView, weixinPayType, zhifuPayType;
    private Address address;
    private TextView nameView, phoneView, addressView;
    /**
     * 0 means nothing chosen, 1 is WeChat Pay and 2 is Alipay; the pay button refuses 0.
     */
    private int payType = 0;
    private DecimalFormat priceFormat;
    private AlipayHelper alipayHelper;
    private String tradeNo;
    private String prepayId;
    protected MessageLoadingDialog loadingDialog;
    /**
     * Order id from the last order reply; passed to PayFailActivity when a payment fails.
     */
    private String orderId;
    private String payToken;
    private WxPayHelper wxPayManager;
    private RealNameVerifier resultHandler;
    /**
     * Alipay outcome: success opens PaySuccessActivity and closes this page, while failure opens
     * PayFailActivity on top and leaves this page open beneath it.
     */
    private AlipayHelper.PayCallback payCallback = new AlipayHelper.PayCallback() {
        @Override
        public void onSuccess(PayResult payResult) {
            Intent intent = new Intent(JoinFundingActivity.this, PaySuccessActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onFailure(PayResult payResult) {
            showToast("支付失败");
            // The total uses BigDecimal on the price and count strings, so price "9.90" and count
            // "3" give "29.70" with no float rounding.
            BigDecimal unitPrice = new BigDecimal(fundPayment.getPrice());
            BigDecimal quantity = new BigDecimal(fundPayment.getNumber());
            BigDecimal price = unitPrice.multiply(quantity);

            Intent intent = new Intent(JoinFundingActivity.this, PayFailActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("totalPay", price.toString());
            intent.putExtra("err", "小五为你保留订单10分钟,\n过时付款无效哦~");
            startActivity(intent);
        }

        @Override
        public void onPending(PayResult payResult) {
            // A pending result only shows a toast and leaves the page open.
            showToast("支付结果确认中");
        }
    };

    @Override
    protected int createContetntView() {
        return R.layout.activity_join_funding;
    }

    @Override
    protected BaseLogic creatLogic() {
        // placeOrder and beginAction cast logic to FundPaymentTask, the type built here.
        return loginOneKey();
    }

    protected FundPaymentTask loginOneKey() {
        return new FundPaymentTask(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        // initViews reads fundPayment directly, so this extra is required.
        Serializable serializable = intent.getSerializableExtra("pay");
        if (serializable != null)
            fundPayment = (FundPayment) serializable;
    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void initClass() {
        // The helper is made once and has to exist before addListeners registers payCallback on
        // it; the verifier reports back to this activity.
        if (alipayHelper == null)
            alipayHelper = new AlipayHelper(this);
        resultHandler = new RealNameVerifier(this, this);
    }

    @Override
    protected void findViews() {
        findLayerViews();
        bindViews();
        if (loadingDialog == null) {
            loadingDialog = new MessageLoadingDialog(this);
        }
    }

    private void bindViews() {
        changeAddressView = (RelativeLayout) findViewById(R.id.change_address);
        noAddressView = (LinearLayout) findViewById(R.id.no_address);
        nameView = (TextView) findViewById(R.id.name);
        phoneView = (TextView) findViewById(R.id.phone);
        addressView = (TextView) findViewById(R.id.address);
        fundingTitleView = (TextView) findViewById(R.id.funding_title);
        paymentView = (TextView) findViewById(R.id.payment);
        singlePriceView = (TextView) findViewById(R.id.single_price);
        countView = (TextView) findViewById(R.id.count);
        toPayView = (TextView) findViewById(R.id.to_pay);
        subtractButton = (ImageView) findViewById(R.id.subtracta_num_btn);
        appendButton = (ImageView) findViewById(R.id.append_num_btn);
        weixinIcon = (ImageView) findViewById(R.id.weixin_icon_img);
        zhifuIcon = (ImageView) findViewById(R.id.zhifu_icon_img);
        weixinPayType = (LinearLayout) findViewById(R.id.wei_pay_type);
        zhifuPayType = (LinearLayout) findViewById(R.id.zhifu_pay_type);
    }

    @Override
    protected void initViews() {
        helpButton.setVisibility(View.VISIBLE);
        titleView.setText("音乐众筹");
        helpButton.setVisibility(View.INVISIBLE);

        fundingTitleView.setText(fundPayment.getItemName());
        singlePriceView.setText(String.format("¥%s", fundPayment.getPrice()));
        countView.setText(fundPayment.getNumber());

        priceFormat = new DecimalFormat("0.00");
        // The first total uses float math and the "0.00" pattern: price "9.9" and count "3" show
        // "¥29.70". priceFormat is also used by the count watcher.
        float pay = Float.valueOf(fundPayment.getPrice()) * Integer.valueOf(fundPayment.getNumber());

        paymentView.setText(String.format("¥%s", priceFormat.format(pay)));
    }

    private void selectPayType(int type) {
        // Both icons are redrawn from the skin so that only the chosen type, 1 or 2, shows as
        // selected.
        payType = type;
        weixinIcon.setImageDrawable(SkinManager.getInstance().getDrawable(payType == 1 ? R.drawable.selectok_icon : R.drawable.selectno_icon));
        zhifuIcon.setImageDrawable(SkinManager.getInstance().getDrawable(payType == 2 ? R.drawable.selectok_icon : R.drawable.selectno_icon));
    }

    @Override
    protected void addListeners() {
        alipayHelper.setResultListener(payCallback);
        weixinPayType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType(1);
            }
        });

        zhifuPayType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType(2);
            }
        });

        subtractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button never takes the count below 1; text that isn't a number is caught
                // and leaves the count unchanged.
                try {
                    int num = Integer.parseInt(countView.getText().toString().trim());
                    if (num > 1) {
                        num--;
                        countView.setText(String.valueOf(num));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        appendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper limit is applied here; the count watcher recomputes the total after
                // each change.
                try {
                    int num = Integer.parseInt(countView.getText().toString().trim());
                    num++;
                    countView.setText(String.valueOf(num));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        countView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every count change, from the buttons or elsewhere, is copied into fundPayment
                // and the total is redrawn. Empty text stores "0", which the pay button later
                // rejects.
                if (s.length() > 0) {
                    fundPayment.setNumber(s.toString());
                    float pay = Float.valueOf(fundPayment.getPrice()) * Integer.valueOf(fundPayment.getNumber());
                    paymentView.setText(String.format("¥%s", priceFormat.format(pay)));
                } else {
                    fundPayment.setNumber(String.valueOf(0));
                    paymentView.setText("¥0");
                }
            }
        });

        changeAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinFundingActivity.this, ChoiceAddressActivity.class);
                // Passes the current address so the chooser can start from it; both address views
                // use request code 101, which onActivityResult handles.
                if (address != null) {
                    intent.putExtra("address", address);
                }
                startActivityForResult(intent, 101);
            }
        });

        noAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinFundingActivity.this, ChoiceAddressActivity.class);
                startActivityForResult(intent, 101);
            }
        });

        toPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: address, payment type, a count other than "0", then
                // network. The first failure shows a toast and stops.
                if (address == null) {
                    showToast("请添加收货地址");
                    return;
                }
                if (payType == 0) {
                    showToast("请选择支付方式");
                    return;
                }
                if (fundPayment.getNumber().equals("0")) {
                    showToast("请填入数量");
                    return;
                }
                if(!ToolUtils.checkNetwork(JoinFundingActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    return;
                }
                // The purchase statistic is reported before the teenager-mode check, so it is sent
                // even when that check holds the payment back.
                RecommendStatistics.reportCrowdFundingBuy();
                // Pay right away only when the teenager-mode check lets it through;
                // otherwise the callback resumes the payment once verified.
                boolean handle = TeenyManager.getInstance().guardPlayback(JoinFundingActivity.this, new TeenyCheckDialog.CheckCallback() {
                    @Override
                    public void onVerified() {
                        placeOrder();
                    }

                    @Override
                    public void onDismissed() {

                    }
                });
                if (!handle) {
                    return;
                }
                placeOrder();
            }
        });
    }

    private void placeOrder() {
        if (fundPayment == null) {
            return;
        }

        // Type 2 requests an order without further checks. Type 1 first makes sure the WeChat
        // client can pay; case 5 of onLogicCallback then pays through the wxPayManager created in
        // this branch.
        if (payType == 2) {
            loadingDialog.showMessage("生成订单中...");
            ((FundPaymentTask) logic).createOrder(this, fundPayment, payToken);
        } else if (payType == 1) {
            if (wxPayManager == null) {
                wxPayManager = new WxPayHelper(this);
            }

            if (!wxPayManager.isAvailable()) {
                showToast("微信客户端版本过低或未安装");
                return;
            }
            loadingDialog.showMessage("生成订单中...");
            ((FundPaymentTask) logic).createPaymentOrder(this, fundPayment, payToken);
        }

    }

    /**
     * Loads saved addresses at start: case 1 of onLogicCallback shows the first one, and case 2
     * shows the empty-address view.
     */
    @Override
    protected void beginAction() {
        ((FundPaymentTask) logic).loadAddresses();
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int actionId) {
        // Each order branch first closes the loading dialog; when verifyResult returns false the
        // branch stops there without starting a payment.
        switch (actionId) {
            case 3: //生成订单
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                if (!resultHandler.verifyResult(2, logicResult)) {
                    return;
                }
                // The order info is a query string; parse it to read the trade number.
                tradeNo = Uri.parse("www.test.com?" + logicResult.getReturnObject()).getQueryParameter("out_trade_no");
                // The whole order string is handed to Alipay; for an order string like
                // "a=1&out_trade_no=T1", tradeNo above becomes "T1".
                alipayHelper.pay((String) logicResult.getReturnObject());
                orderId = logicResult.getStr1();
                break;
            // A failed order request opens PayFailActivity with the exact total and the server
            // message, but with no order id.
            case 4:
            case 6:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                Intent intent = new Intent(JoinFundingActivity.this, PayFailActivity.class);
                BigDecimal unitPrice = new BigDecimal(fundPayment.getPrice());
                BigDecimal quantity = new BigDecimal(fundPayment.getNumber());
                BigDecimal price = unitPrice.multiply(quantity);
                intent.putExtra("totalPay", price.toString());
                intent.putExtra("err", logicResult.getMessage());
                startActivity(intent);
                break;
            case 5:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                if (!resultHandler.verifyResult(1, logicResult)) {
                    return;
                }
                // Invalid JSON is caught, so the WeChat payment does not start and orderId keeps
                // its old value.
                try {
                    JSONObject jsonObject = new JSONObject((String) logicResult.getReturnObject());
                    prepayId = jsonObject.optString("prepay_id");
                    wxPayManager.pay((String) logicResult.getReturnObject());
                    orderId = logicResult.getStr1();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // Only the first address in the returned list is shown.
                showAddress(((ArrayList<Address>) logicResult.getReturnObject()).get(0));
                break;
            case 2:
                showAddress((Address) null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen address replaces the current one. Result code 325 from the same request clears
        // it, and any other non-OK result keeps it.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                Address selItem = (Address) data.getSerializableExtra("address");
                showAddress(selItem);
            }
        } else {
            if (resultCode == 325 && requestCode == 101) {
                showAddress((Address) null);
            }
        }
    }

    @Override
    public void onAuthenticationSuccess(int actionId, String realName) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resultHandler.stopListening();
    }

    /**
     * A non-null address fills the three text views, swaps the empty view for the address view and
     * stores its id in fundPayment. Null clears address, so the pay button refuses, but the id
     * already in fundPayment stays.
     */
    private void showAddress(Address adr) {
        if (adr != null) {
            address = adr;
            nameView.setText(adr.getConsignee());
            phoneView.setText(address.getMobile());
            addressView.setText(String.format("%s%s", address.getLocation(), address.getStreetAddress()));
            noAddressView.setVisibility(View.GONE);
            changeAddressView.setVisibility(View.VISIBLE);
            fundPayment.setAddressId(adr.getID());
        } else {
            address = null;
            noAddressView.setVisibility(View.VISIBLE);
            changeAddressView.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        // When errCode is 0, the success path reports the amount and closes the page. Any other value
        // opens the failure page and keeps this page open.
        if (resp.errCode == 0) {
            HashMap<String, String> property = new HashMap<>();
            property.put("paybank", "wx");
            BigDecimal unitPrice = new BigDecimal(fundPayment.getPrice());
            BigDecimal quantity = new BigDecimal(fundPayment.getNumber());
            BigDecimal price = unitPrice.multiply(quantity);
            // The reported amount drops the fraction: a total of 29.70 is reported as 29.
            int resultPrice = price.toBigInteger().intValue();
            RecommendStatistics.reportCrowdFundingBuyMoney(property, resultPrice);
            startActivity(new Intent(this, PaySuccessActivity.class));
            finish();
        } else {
            showToast("支付失败");
            BigDecimal unitPrice = new BigDecimal(fundPayment.getPrice());
            BigDecimal quantity = new BigDecimal(fundPayment.getNumber());
            BigDecimal price = unitPrice.multiply(quantity);

            Intent intent = new Intent(this, PayFailActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("totalPay", price.toString());
            intent.putExtra("err", "小五为你保留订单10分钟,\n过时付款无效哦~");
            startActivity(intent);
        }
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }
}
