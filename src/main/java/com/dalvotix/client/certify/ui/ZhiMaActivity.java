/*
 * Runs the certification form: the user requests an SMS code, fills in name, ID number, phone and
 * code, and submits. Submission first verifies the SMS code; on success it asks for a bizNo, then
 * starts the ZhiMa SDK with that bizNo and the merchant id. When the SDK finishes without being
 * cancelled, the result is reported back through CertifyLogic. Unless that run was a network
 * error, a per-user attempt counter in preferences is also incremented, and exceeding CertFailNum
 * opens CertFailActivity. The certType read from the intent decides the title layout and, through
 * CertifyLogic, which API family is used.
 */
package com.dalvotix.client.certify.ui;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.app.MusicBoxPreferences;
import com.dalvotix.client.certify.a.BizInfo;
import com.dalvotix.client.certify.b.CertifyEvent;
import com.dalvotix.client.certify.c.CertifyLogic;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.widget.ConfirmDialog;
import com.ypy.eventbus.EventBus;
import com.zhima.ZhiMaListener;
import com.zhima.ZhiMaSdk;

/**
 * 芝麻认证界面
 */
public class ZhiMaActivity extends SingBaseCompatActivity implements View.OnClickListener, ZhiMaListener {

    public static final String CERTIFY_FAIL_NUMS = "CERTIFY_FAIL_NUMS";
    /**
     * Compared with >, so the failure screen opens on the 11th counted attempt.
     */
    public static final int CertFailNum = 10;

    /**
     * The preference key is per user, e.g. user id 42 gives CERTIFY_FAIL_NUMS42, so each account
     * keeps its own attempt count.
     */
    public static String getCertifyFailNums() {
        return CERTIFY_FAIL_NUMS + UserApi.getUserId();
    }

    private TextView submitButton;
    private TextView titleText4;
    private TextView getCodeButton;
    private ImageView backButton4;
    private LinearLayout titleLayout;

    private EditText idCardEdit;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText smsCodeEdit;
    /**
     * Captured in submitAuth and reused for the bizNo request once the code check succeeds.
     */
    String idCard;
    String userName;
    String phone;
    String smsCode;

    private ZhiMaSdk zhimaSdk;
    /**
     * Saved when the bizNo arrives, so onFinish can report the SDK result against it.
     */
    private String bizNo = "";
    private Handler handler = new Handler();
    /**
     * Seconds left before the code button is re-enabled; reset to 60 when the countdown ends.
     */
    private int countdownSeconds = 60;
    private String certType = CertPreActivity.TYPE_ONE;
    /**
     * Blocks a second code check while one is in flight; cleared when a check-code success or fail
     * code arrives.
     */
    private boolean submitting = false;

    ConfirmDialog dialog;

    @Override
    protected BaseLogic creatLogic() {
        return newLogic();
    }

    protected CertifyLogic newLogic() {
        // Uses whatever certType holds when this runs; the intent's type reaches CertifyLogic only
        // if readIntentData ran earlier.
        return new CertifyLogic(TAG, this, certType);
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
    protected void readIntentData(Intent data) {
        if (data != null && data.getExtras() != null) {
            certType = data.getExtras().getString(CertPreActivity.TYPE, CertPreActivity.TYPE_ONE);
        }
    }

    @Override
    protected int createContetntView() {
        // Sets the layout here and also returns the same id to the base class.
        setContentView(R.layout.activity_certify_zhima);
        return R.layout.activity_certify_zhima;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {
        titleText4 = (TextView) findViewById(R.id.client_layer_title_text);
        titleLayout = (LinearLayout) findViewById(R.id.cer_title_tv);
        backButton4 = (ImageView) findViewById(R.id.client_layer_back_button);
        submitButton = (TextView) findViewById(R.id.bt_submit);

        getCodeButton = (TextView) findViewById(R.id.getCodeTv);
        idCardEdit = (EditText) findViewById(R.id.idCardEt);
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        smsCodeEdit = (EditText) findViewById(R.id.phoneCodeEt);
        phoneEdit = (EditText) findViewById(R.id.phoneEt);
        // Uses certType as read from the intent; TYPE_TWO hides the title layout.
        if (TextUtils.equals(certType, CertPreActivity.TYPE_TWO)) {
            titleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        backButton4.setVisibility(View.VISIBLE);
        titleText4.setText("实名认证");
        zhimaSdk = ZhiMaSdk.getInstance();
        KGLog.d("zmVersion :" + zhimaSdk.getVersion());
    }

    @Override
    protected void addListeners() {
        submitButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        backButton4.setOnClickListener(this);
    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void beginAction() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                submitAuth();
                break;
            case R.id.client_layer_back_button:
                showExitDialog();
                break;
            case R.id.getCodeTv:
                requestSmsCode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {
        // A full run arrives in this order: check-code success, then bizNo success, then callback
        // success or fail.
        switch (requestCode) {
            case CertifyLogic.CODE_GET_BIZNO_SUCCESS:
                BizInfo bizInfo = (BizInfo) result.getReturnObject();
                // Kept in the field so the later onFinish report carries the same bizNo.
                bizNo = bizInfo.getBizNo();
                // The listener is registered just before starting, so onFinish receives this run's
                // result; onFinish clears it again.
                zhimaSdk.setListener(this);
                zhimaSdk.startCertify(this, bizNo, bizInfo.getMerchantId(), null);
                break;
            case CertifyLogic.CODE_CALLBACK_SUCCESS:
                // 成功
                showToast("认证成功");
                CertifyEvent<Object> certifyEvent = new CertifyEvent<>(1);
                // Posts code 1 so subscribers learn of the success before this screen closes.
                EventBus.getDefault().post(certifyEvent);
                // 延迟1s finish
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishFlow();
                    }
                }, 1000);
                break;
            case CertifyLogic.CODE_CHECK_CODE_SUCCESS:
                // Cleared before the bizNo request, so a later submit can check a new code.
                submitting = false;
                // 请求bizNO
                ((CertifyLogic) logic).requestBizNo(idCard, userName, phone);
                break;
            case CertifyLogic.CODE_GET_CODE_FAIL:
            case CertifyLogic.CODE_GET_BIZNO_FAIL:
                // 失败
                showToast(result.getMessage());
                break;
            case CertifyLogic.CODE_CHECK_CODE_FAIL:
                submitting = false;
                showToast(result.getMessage());
                break;
            case CertifyLogic.CODE_GET_CODE_SUCCESS:
                showToast("验证码获取成功");
                // 倒计时 获取按钮不可点击
                getCodeButton.setEnabled(false);
                // Shows the starting value, 60s by default, before the first tick.
                getCodeButton.setText(String.format("%ss", countdownSeconds));
                // Removing any pending tick first keeps a single countdown running.
                handler.removeCallbacks(countdownTask);
                handler.postDelayed(countdownTask, 1000);
                break;
            case CertifyLogic.CODE_CALLBACK_FAIL:
                showToast("认证失败,请重试");
                break;
            // These request codes are also answered by showing the server message.
            case 10308:
            case 10309:
            case 10310:
                showToast(result.getMessage());
                break;
        }
    }

    /**
     * Ticks once a second. From 60 it shows 59s, 58s … 1s; at 0 it re-enables the button, restores
     * the fetch label and resets to 60 for the next request.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            getCodeButton.setText(countdownSeconds + "s");
            if (countdownSeconds > 0) {
                handler.postDelayed(this, 1000);
            } else {
                getCodeButton.setEnabled(true);
                getCodeButton.setText("获取");
                countdownSeconds = 60;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removes the countdown and the delayed finish, so neither runs against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 结束认证流程
     */
    private void finishFlow() {
        finish();
    }

    @Override
    public void onFinish(boolean cancel, boolean netErr, int requestNum) {
        // Detaches this activity from the SDK once the run ends.
        zhimaSdk.setListener(null);
        if (cancel) {
            showToast("你已经取消芝麻认证!");
        } else {
            ((CertifyLogic) logic).reportCallback(bizNo, requestNum);
            // Network errors are reported but not counted; every other uncancelled run adds one.
            // E.g. a stored 10 becomes 11, which exceeds CertFailNum and opens CertFailActivity.
            if (!netErr) {
                int failNum = MusicBoxPreferences.getInstance().getInt(getCertifyFailNums(), 0);
                failNum = failNum + 1;
                MusicBoxPreferences.getInstance().putInt(getCertifyFailNums(), failNum);
                if (failNum > CertFailNum) {
                    // 跳转提交失败界面
                    Intent intent = new Intent(this, CertFailActivity.class);
                    startActivity(intent);
                    finishFlow();
                }
            }
        }

    }

    private void showExitDialog() {
        dialog = new ConfirmDialog(ZhiMaActivity.this);
        dialog.setMessage("是否退出实名认证？");
        dialog.setLeftText("取消");
        dialog.setRightText("确定");
        dialog.setRightClickListener(new ConfirmDialog.RightClickListener() {
            @Override
            public void rightClick() {
                finishFlow();
            }
        });
        dialog.show();
    }

    /**
     * 请求手机验证码
     */
    private void requestSmsCode() {
        String phoneStr = phoneEdit.getText().toString().trim();
        // An empty number and an invalid number get separate messages; only a valid number is sent
        // to the server.
        if (TextUtils.isEmpty(phoneStr)) {
            showToast(getString(R.string.reg_err_num_null));
        } else {
            if (!StringUtil.isPhoneNumberValid(phoneStr)) {
                showToast(getString(R.string.reg_err_num_valid));
            } else {
                ((CertifyLogic) logic).requestCode(phoneStr);
            }
        }
    }

    /**
     * 提交核对信息
     */
    private void submitAuth() {
        // 身份证号码
        idCard = idCardEdit.getText().toString();
        // 用户姓名
        userName = nameEdit.getText().toString();
        // 用户手机号
        phone = phoneEdit.getText().toString().trim();
        // 短信验证码
        smsCode = smsCodeEdit.getText().toString().trim();
        // The checks run in order and only the first failing one is shown. Name comes first, with
        // patternCHN; then an empty ID, phone validity, the ID format and finally the SMS code.
        if (TextUtils.isEmpty(userName) || !StringUtil.patternCHN(userName)) {
            showToast("请正确输入姓名");
        } else if (TextUtils.isEmpty(idCard) || TextUtils.isEmpty(userName)) {
            showToast("请正确输入身份证号码");
        } else if (TextUtils.isEmpty(phone) || !StringUtil.isPhoneNumberValid(phone)) {
            showToast("请正确输入手机号码");
        } else if (!StringUtil.patternIdCard(idCard)) {
            showToast("请输入合法的身份证号码");
        } else if (TextUtils.isEmpty(smsCode)) {
            showToast("请输入手机验证码");
        } else {
            // While a check is pending, further submits only show a wait message.
            if (!submitting) {
                // 验证验证码
                ((CertifyLogic) logic).verifyCode(phone, smsCode);
                // Set after sending; CODE_CHECK_CODE_SUCCESS or CODE_CHECK_CODE_FAIL clears it.
                submitting = true;
            } else {
                showToast("正在校验验证码，请稍后！");
            }
        }
    }
}
