/*
 * Lets the user pay for a purchase, described by the payNum and buy_type intent extras, through
 * Alipay or WeChat Pay. A click passes the TeenyManager guard, then requestAliOrder or
 * requestWxOrder posts a message to the background handler, where MyHomeService creates the order
 * and posts the LogicResult back to handleUiMessage. There RealNameVerifier checks the result
 * before the order string goes to AlipayHelper or WxPayHelper, and outcomes come back through
 * payCallback or onEventMainThread. buyType, orderId, tradeNo and authToken are shared across
 * these threads and callbacks, and onAuthenticationSuccess repeats an order request with a fresh
 * token.
 */
package com.dalvotix.client.myhome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.R;
import com.dalvotix.client.active.PayFailActivity;
import com.dalvotix.client.active.PaySuccessActivity;
import com.dalvotix.client.active.entity.FundPayment;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.farm.RecommendStatistics;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.alipay.AlipayHelper;
import com.dalvotix.client.myhome.alipay.PayResult;
import com.dalvotix.client.myhome.entity.PayEvent;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.myhome.visitor.event.VisitorDivider;
import com.dalvotix.client.myhome.wxpay.WxPayHelper;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.util.ToolUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RealNameVerifier.AuthenticationListener so that the verifier created in
 * startLoginPage can hand back a channel and token through onAuthenticationSuccess.
 */
public class ChoicePaymentActivity extends SingBaseWorkerFragmentActivity implements RealNameVerifier.AuthenticationListener{

    /**
     * UI-thread message codes. The two order replies carry a LogicResult in obj; the network and
     * server error codes are sent empty and only close the dialog and show a toast.
     */
    public static final int MSG_UI_GET_ALI_ORDER = 131073;
    public static final int MSG_UI_GET_WX_ORDER = 131074;
    public static final int MSG_ERR_NET = 196609;
    public static final int MSG_ERR_SERVER = 196610;
    public static final int MSG_ERR_ALI_ORDER_FAIL = 196611;
    /**
     * Background-thread codes that make handleBackgroundMessage create an Alipay or WeChat order.
     */
    public static final int MSG_BG_GET_ALI_ORDER = 65537;
    public static final int MSG_BG_GET_WX_ORDER = 65538;
    /**
     * Purchase amount from the payNum extra, or -1 when the extra is missing, which finishes the
     * activity. It goes to the plain order calls and to the statistics reports.
     */
    private int payNum;
    private RelativeLayout alipayItem;
    private RelativeLayout wxpayItem;
    /**
     * Purchase kind from buy_type. Types 5 and 6 take the FundPayment path with PaySuccessActivity
     * and PayFailActivity, and 6 pays an existing orderId. A failed type-5 payment with a known
     * orderId is switched to 6. Every other value uses createAlipayOrder or createWxOrder.
     */
    private int buyType;
    private MyHomeService orderService;
    private WxPayHelper wxPayHelper;
    /**
     * Read from the prepay_id key of the WeChat order JSON in handleUiMessage.
     */
    private String prepayId;
    /**
     * Checks each order LogicResult before payment continues, and is stopped in onDestroy.
     */
    private RealNameVerifier resultHandler;
    //支付宝
    private AlipayHelper alipayChannel;
    /**
     * out_trade_no read from the Alipay order string. payCallback.onFailure opens PayFailActivity
     * only when it is non-empty.
     */
    private String tradeNo;
    private FundPayment fundPayment;
    /**
     * Two-decimal total computed in readIntentExtras4 for types 5 and 6, and passed to
     * PayFailActivity as totalPay.
     */
    private String totalPrice;
    /**
     * For type 6 this comes from the intent. For type 5 it is filled from getStr1() of the created
     * order on the background thread, then read on the UI thread by the failure paths.
     */
    private String orderId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_payment);
        // The steps run in this order because startLoginPage creates alipayChannel and
        // resultHandler, which startPhoneLogin and onDestroy use. readIntentExtras4 may call
        // finish, but that does not stop the rest of onCreate.
        readIntentExtras4();
        initViews5();
        startOneKeyLogin();
        startLoginPage();
        startPhoneLogin();

    }

    /**
     * Uses backButton, titleView and helpButton from the base class, so it runs after initViews5
     * has called initViews.
     */
    private void startOneKeyLogin() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("购买选择确认");
        helpButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Reports an exit only for types 3 and 0, the same types that get exit events from the
        // back button.
        if (buyType == 3) {
            MyHomeReport.reportBeanBuyMusicWayExit(this);
        }else if (buyType == 0) {
            MyHomeReport.reportGoldBeanBuyWayExit(this);
        }
        super.onDestroy();
        // resultHandler is always created in onCreate, so it is set by the time the activity is
        // destroyed.
        resultHandler.stopListening();
    }

    /**
     * Creates the order service and the Alipay and verifier helpers. handleBackgroundMessage does
     * nothing while orderService is null, and WxPayHelper is only created on the first WeChat
     * request.
     */
    private void startLoginPage() {
        orderService = new MyHomeService();
        alipayChannel = new AlipayHelper(this);
        resultHandler = new RealNameVerifier(this,this);
    }
    /**
     * Binds the payment item clicks, the Alipay listeners and the back button.
     */
    private void startPhoneLogin() {
        alipayItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // On false the click ends here, and the order is requested only from onVerified
                // once the check dialog succeeds; on true the order is requested at once.
                // Dismissing the dialog does nothing.
                if (!TeenyManager.getInstance().guardPlayback(ChoicePaymentActivity.this, new TeenyCheckDialog.CheckCallback() {
                    @Override
                    public void onVerified() {
                        requestAliOrder();
                    }

                    @Override
                    public void onDismissed() {

                    }
                })) {
                    return;
                }

                requestAliOrder();
            }
        });

        // When the Alipay check reports true, the order is requested straight from the background
        // handler, without the network check or click lock that requestAliOrder applies.
        alipayChannel.setCheckListener(new AlipayHelper.CheckListener() {
            @Override
            public void onCheckResult(boolean checkResult) {
                dialog.cancel();
                if (checkResult) {
                    dialog.showMessage("生成订单中...");
                    mBackgroundHandler.sendEmptyMessage(MSG_BG_GET_ALI_ORDER);
                } else {
                    showToast("您的手机没有安装支付宝支付的相关应用,无法进行支付宝支付");
                }
            }
        });

        // payCallback is a field initialiser that runs at construction, so it is already set when
        // passed here.
        alipayChannel.setResultListener(payCallback);
        wxpayItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                // Same guard as for Alipay, leading to requestWxOrder.
                if (!TeenyManager.getInstance().guardPlayback(ChoicePaymentActivity.this, new TeenyCheckDialog.CheckCallback() {
                    @Override
                    public void onVerified() {
                        requestWxOrder();
                    }

                    @Override
                    public void onDismissed() {

                    }
                })) {
                    return;
                }

                requestWxOrder();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The on-screen back button sends its exit event itself and then finishes;
                // onBackPressed covers the system back key.
                if (buyType == 3) {
                    MobclickAgent.onEvent(ChoicePaymentActivity.this, "v592_wealth_bean_buymusic_way_exit");
                }else if(buyType == 0){
                    MobclickAgent.onEvent(ChoicePaymentActivity.this, "v592_wealth_goldbean_buy_way_exit");
                }
                finish();
            }
        });
    }


    /**
     * Reports the chosen way, checks the network, then locks the item and starts the background
     * order. It is also reached from onVerified and from onAuthenticationSuccess with channel 2.
     */
    private void requestAliOrder() {
        if (buyType == 3) {
            MyHomeReport.reportBeanBuyMusicWayAli(ChoicePaymentActivity.this);
        } else if (buyType == 0) {
            MyHomeReport.reportGoldBeanBuyWayAli(ChoicePaymentActivity.this);
        }
        if (!ToolUtils.checkNetwork(ChoicePaymentActivity.this)) {
            showToast(getString(R.string.err_no_net));
            return;
        }
        // The item stays unclickable for 1000 ms so a quick double tap cannot queue two
        // MSG_BG_GET_ALI_ORDER messages and create two orders.
        alipayItem.setClickable(false);
        mUiHandler.postDelayed(new Runnable() {
            public void run() {
                alipayItem.setClickable(true);
            }
        }, 1000);
        dialog.showMessage("生成订单中...");
        mBackgroundHandler.sendEmptyMessage(MSG_BG_GET_ALI_ORDER);
    }

    private void requestWxOrder() {
        if (buyType == 3) {
            MyHomeReport.reportBeanBuyMusicWayTx(ChoicePaymentActivity.this);
        } else if (buyType == 0) {
            MyHomeReport.reportGoldBeanBuyWayWx(ChoicePaymentActivity.this);
        }
        if (!ToolUtils.checkNetwork(ChoicePaymentActivity.this)) {
            showToast(getString(R.string.err_no_net));
            return;
        }
        // Only this method sends MSG_BG_GET_WX_ORDER, so wxPayHelper is already created whenever
        // handleUiMessage reaches wxPayHelper.pay.
        if (wxPayHelper == null) {
            wxPayHelper = new WxPayHelper(this);
        }
        // Stops with a toast when WeChat cannot be used, before any dialog is shown or order is
        // created.
        if (!wxPayHelper.isAvailable()) {
            showToast("微信客户端版本过低或未安装");
            return;
        }
        dialog.showMessage("生成订单中...");
        wxpayItem.setClickable(false);
        mUiHandler.postDelayed(new Runnable() {
            public void run() {
                wxpayItem.setClickable(true);
            }
        }, 1000);
        mBackgroundHandler.sendEmptyMessage(MSG_BG_GET_WX_ORDER);
    }

    /**
     * Receives Alipay outcomes from alipayChannel. onPending only shows a toast and leaves the
     * activity open.
     */
    private AlipayHelper.PayCallback payCallback = new AlipayHelper.PayCallback() {

        @Override
        public void onSuccess(PayResult payResult) {
            // Type 1 raises the stored user grade to 2 and type 2 raises it to 3. Types 5 and 6
            // open PaySuccessActivity, and the other branches only show a toast.
            if (buyType == 3) {
                showToast("您已支付成功,相应歌豆会在几分钟内充值至本账号");
            } else if (buyType == 0) {
                EventBus.getDefault().post(new VisitorDivider());
                showToast("您已支付成功,相应金豆会在几分钟内充值至本账号");
            } else if (buyType == 1) {
                showToast("您已支付成功,会员功能会在几分钟内生效");
                updateUserGrade(2);
            } else if (buyType == 2) {
                showToast("您已支付成功,白金会员功能会在几分钟内生效");
                updateUserGrade(3);
            }else if (buyType == 5||buyType == 6){
                Intent intent = new Intent(ChoicePaymentActivity.this, PaySuccessActivity.class);
                startActivity(intent);
            }
            // Reports the paid amount with paybank=alipay. Types 5 and 6 share one report, and
            // types 1 and 2 send none. The activity then finishes for every type.
            HashMap<String,String> map = new HashMap<>();
            map.put("paybank","alipay");
            if (buyType == 3) {
                MyHomeReport.reportBeanBuyMusicCount(ChoicePaymentActivity.this,map,payNum);
            } else if (buyType == 0) {
                MyHomeReport.reportBeanBuyCount(ChoicePaymentActivity.this,map,payNum);
            }else if (buyType == 5 ){
                RecommendStatistics.reportCrowdFundingBuyMoney(map,payNum);
            }else if (buyType == 6){
                RecommendStatistics.reportCrowdFundingBuyMoney(map,payNum);
            }
            ChoicePaymentActivity.this.finish();
        }

        @Override
        public void onPending(PayResult payResult) {
            showToast("支付结果确认中");
        }

        @Override
        public void onFailure(PayResult payResult) {
            showToast("支付失败");
            // The failure page opens only for fund payments whose order reached Alipay, shown by a
            // non-empty tradeNo, and only while the activity is not finishing.
            if ((buyType == 5||buyType == 6) && !TextUtils.isEmpty(tradeNo) ) {
                if (isActivityFinishingSafely()) return;
                // Because the order already exists, type 5 becomes type 6. A retry from this
                // activity then pays the existing orderId through the transfer calls instead of
                // creating a second fund order.
                if (!TextUtils.isEmpty(orderId) && buyType == 5) {
                    buyType = 6;
                }
                Intent intent = new Intent(ChoicePaymentActivity.this,PayFailActivity.class);
                intent.putExtra("orderId",orderId);
                intent.putExtra("totalPay",totalPrice);
                intent.putExtra("err","小五为你保留订单10分钟,\n过时付款无效哦~");
                startActivity(intent);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, and the exit event for types 3 and 0 is
        // still sent afterwards.
        super.onBackPressed();
        if (buyType == 3) {
            MobclickAgent.onEvent(this, "v592_wealth_bean_buymusic_way_exit");
        }else if(buyType == 0){
            MobclickAgent.onEvent(this, "v592_wealth_goldbean_buy_way_exit");
        }
    }


    /**
     * Sets the grade on the UserSign loaded through ToolUtils, saves it back, and posts a PayEvent
     * carrying the new grade to EventBus subscribers.
     */
    private void updateUserGrade(int newVGrade) {
        UserSign sign = ToolUtils.loadObjectFromFile(ChoicePaymentActivity.this, "");
        sign.getUser().setVG(newVGrade);
        ToolUtils.saveObjectToFile(ChoicePaymentActivity.this, "", sign);
        EventBus.getDefault().post(new PayEvent(newVGrade));
    }
    private void initViews5() {
        initViews();
        alipayItem = (RelativeLayout) findViewById(R.id.item_alipay);
        wxpayItem= (RelativeLayout) findViewById(R.id.item_wxpay);
    }

    /**
     * Missing extras default to -1. finish is called but the method carries on, so type 5 or 6
     * still needs a FundPayment in payObject.
     */
    private void readIntentExtras4() {
        Intent intent = getIntent();
        payNum = intent.getIntExtra("payNum", -1);
        buyType = intent.getIntExtra("buy_type", -1);
        if (payNum == -1) {
            showToast("支付数传入失败");
            finish();
        }

        if (buyType == -1) {
            showToast("支付数传入失败");
            finish();
        }
        if (buyType == 5) {
            fundPayment=(FundPayment)intent.getSerializableExtra("payObject");
            // The total is number times price as a float, formatted to two decimals. For example,
            // number "3" and price "1.50" give 4.5, shown as "4.50". Both strings must parse as
            // numbers.
            totalPrice = new DecimalFormat("0.00").format(Integer.valueOf(fundPayment.getNumber())* Float.valueOf(fundPayment.getPrice()));
        }
        if (buyType == 6) {
            fundPayment=(FundPayment)intent.getSerializableExtra("payObject");
            // Type 6 also needs the existing orderId, which the transfer calls pay.
            orderId = intent.getStringExtra("orderId");
            totalPrice = new DecimalFormat("0.00").format(Integer.valueOf(fundPayment.getNumber())* Float.valueOf(fundPayment.getPrice()));
        }
    }
    /**
     * handle background message
     */
    protected void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        // Nothing runs until startLoginPage has created orderService.
        if (orderService == null) return;
        switch (msg.what) {
            case MSG_BG_GET_ALI_ORDER:
                try {
                    Message m;
                    // Type 6 pays the existing orderId. Type 5 creates a fund order from
                    // fundPayment and keeps its id from getStr1(). Every other type creates a
                    // plain order from payNum and buyType. Each path posts its LogicResult as
                    // MSG_UI_GET_ALI_ORDER.
                    if(buyType == 6) {
                        LogicResult p = orderService.createAlipayTransfer(this,orderId,authToken);
                        m = mUiHandler.obtainMessage();
                        m.what = MSG_UI_GET_ALI_ORDER;
                        m.obj = p;
                        mUiHandler.sendMessage(m);
                    }else if (buyType == 5){
                        LogicResult p = orderService.createAlipayFundOrder(this,fundPayment,authToken);
                        m = mUiHandler.obtainMessage();
                        m.what = MSG_UI_GET_ALI_ORDER;
                        m.obj = p;
                        orderId = p.getStr1();
                        mUiHandler.sendMessage(m);
                    }else {
                        LogicResult p = orderService.createAlipayOrder(this, payNum, buyType,authToken);
                        m = mUiHandler.obtainMessage();
                        m.what = MSG_UI_GET_ALI_ORDER;
                        m.obj = p;
                        mUiHandler.sendMessage(m);
                    }

                    // The token is cleared only after an order call returns, so a token from
                    // onAuthenticationSuccess is used for one order. If the call throws, the token
                    // stays set for the next attempt.
                    authToken = null;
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
                break;
            case MSG_BG_GET_WX_ORDER:
                try {
                    Message m;
                    // Same three paths as the Alipay case, using the WeChat order calls and
                    // MSG_UI_GET_WX_ORDER.
                    if(buyType == 6) {
                        LogicResult p = orderService.createWxTransfer(this,orderId,authToken);
                        m = mUiHandler.obtainMessage();
                        m.what = MSG_UI_GET_WX_ORDER;
                        m.obj = p;
                        mUiHandler.sendMessage(m);
                    }else if (buyType == 5){
                        LogicResult p = orderService.createWxFundOrder(this,fundPayment,authToken);
                        m = mUiHandler.obtainMessage();
                        m.what = MSG_UI_GET_WX_ORDER;
                        m.obj = p;
                        orderId = p.getStr1();
                        mUiHandler.sendMessage(m);
                    }else {
                        LogicResult p = orderService.createWxOrder(this, payNum, buyType,authToken);
                        m = mUiHandler.obtainMessage();
                        m.what = MSG_UI_GET_WX_ORDER;
                        m.obj = p;
                        mUiHandler.sendMessage(m);
                    }
                    authToken = null;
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
                break;
        }
    }

    /**
     * handle ui thread message
     */
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        LogicResult result;
        switch (msg.what) {
            case MSG_UI_GET_ALI_ORDER:
                // The dialog is closed before any check, so it does not stay open after a reply
                // whichever branch follows.
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                result = (LogicResult) msg.obj;
                // Channel 2 is Alipay, the same number onAuthenticationSuccess maps to
                // requestAliOrder. When verifyResult returns false, nothing more happens here.
                if(!resultHandler.verifyResult(2,result)){
                    break;
                }
                if (result.isSuccess()) {
                    if (buyType == 3) {
                        MyHomeReport.reportBeanBuyMusicOrderAli(ChoicePaymentActivity.this);
                    } else if (buyType == 0) {
                        MyHomeReport.reportGoldBeanBuyOrderAli(ChoicePaymentActivity.this);
                    }
                    // Prefixing a host and '?' makes the order string parse as a URI query.
                    // getQueryParameter can then read out_trade_no into tradeNo for
                    // payCallback.onFailure.
                    Uri parseUri = Uri.parse("www.test.com?" + result.getReturnObject());
                    tradeNo = parseUri.getQueryParameter("out_trade_no");
                    alipayChannel.pay((String) result.getReturnObject());
                } else {
                    // Fund payments show the server message and total on PayFailActivity, with no
                    // orderId. Other types only show the message as a toast.
                    if (buyType == 5 || buyType == 6){
                        if (isActivityFinishingSafely()) {
                            return;
                        }
                        Intent intent = new Intent(this,PayFailActivity.class);
                        intent.putExtra("totalPay",totalPrice);
                        intent.putExtra("err",result.getMessage());
                        startActivity(intent);
                    }else{
                        showToast(result.getMessage());
                    }

                }
                break;
            case MSG_UI_GET_WX_ORDER:
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }

                result = (LogicResult) msg.obj;
                // Channel 1 is WeChat, the same number onAuthenticationSuccess maps to
                // requestWxOrder.
                if(!resultHandler.verifyResult(1,result)){
                    break;
                }
                if (result.isSuccess()) {
                    if (buyType == 3) {
                        MyHomeReport.reportBeanBuyMusicOrderTx(ChoicePaymentActivity.this);
                    } else if (buyType == 0) {
                        MyHomeReport.reportGoldBeanBuyOrderTx(ChoicePaymentActivity.this);
                    }
                    try {
                        // The order string is JSON. If it does not parse, pay is not called and a
                        // server-error toast follows.
                        prepayId = new JSONObject((String) result.getReturnObject()).optString("prepay_id");
                        wxPayHelper.pay( (String) result.getReturnObject());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                    }

                } else {
                    if (buyType == 5 || buyType == 6){
                        if (isActivityFinishingSafely()) {
                            return;
                        }
                        Intent intent = new Intent(this,PayFailActivity.class);
                        intent.putExtra("totalPay",totalPrice);
                        intent.putExtra("err",result.getMessage());
                        startActivity(intent);
                    }else{
                        showToast(result.getMessage());
                    }

                }
                break;
            case MSG_ERR_NET:
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                showToast(getString(R.string.other_net_err));
                break;
            case MSG_ERR_SERVER:
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                showToast(getString(R.string.server_err));
                break;
            default:
                break;

        }
    }

    /**
     * Receives the WeChat payment response as a BaseResp, delivered on the main thread under
     * EventBus's onEventMainThread naming convention.
     */
    public void onEventMainThread(BaseResp result) {
        // Only errCode == 0 takes the success path; every other value is treated as a failed WeChat
        // payment.
        if (result.errCode==0) {
            // Every success branch except types 1 and 2 reports the amount with paybank=wx. The
            // activity then finishes for every type.
            HashMap<String,String> map = new HashMap<>();
            map.put("paybank","wx");
            if (buyType == 3) {
                showToast("您已支付成功,相应歌豆会在几分钟内充值至本账号");
                MyHomeReport.reportBeanBuyMusicCount(ChoicePaymentActivity.this,map,payNum);
            } else if (buyType == 0) {
                showToast("您已支付成功,相应金豆会在几分钟内充值至本账号");
                EventBus.getDefault().post(new VisitorDivider());
                MyHomeReport.reportBeanBuyCount(ChoicePaymentActivity.this,map,payNum);
            } else if (buyType == 1) {
                showToast("您已支付成功,会员功能会在几分钟内生效");
                updateUserGrade(2);
            } else if (buyType == 2) {
                showToast("您已支付成功,白金会员功能会在几分钟内生效");
                updateUserGrade(3);
            }else if (buyType == 5||buyType == 6){
                RecommendStatistics.reportCrowdFundingBuyMoney(map,payNum);
                Intent intent = new Intent(ChoicePaymentActivity.this,PaySuccessActivity.class);
                startActivity(intent);
            }
            this.finish();
        } else {
            showToast("支付失败");
            // Unlike the Alipay onFailure, this does not check tradeNo, so any failed fund payment
            // opens PayFailActivity with the saved orderId and total. Type 5 switches to 6 for the
            // same reason as on the Alipay path.
            if (buyType == 5||buyType == 6 ){
                if (isActivityFinishingSafely()) return;
                if (!TextUtils.isEmpty(orderId) && buyType == 5) {
                    buyType = 6;
                }
                Intent intent = new Intent(ChoicePaymentActivity.this,PayFailActivity.class);
                intent.putExtra("orderId",orderId);
                intent.putExtra("totalPay",totalPrice);
                intent.putExtra("err","小五为你保留订单10分钟,\n过时付款无效哦~");
                startActivity(intent);
            }
        }
    }

    /**
     * Returns isFinishing(). The failure paths check it before starting PayFailActivity from an
     * activity that is already finishing.
     */
    private boolean isActivityFinishingSafely(){
        if (isFinishing()) return true;
        return false;
    }


    /**
     * Token from RealNameVerifier. It is sent with the next order request and cleared by
     * handleBackgroundMessage once that call returns.
     */
    private String authToken;
    @Override
    public void onAuthenticationSuccess(int channel, String finalToken) {
        this.authToken = finalToken;
        switch (channel) {
            case 1:
                requestWxOrder();
                break;
            case 2:
                requestAliOrder();
                break;
        }
    }
}
