/*
 * Form for sending a red envelope in a live room. beginAction loads the envelope rules once
 * (callback 1), and each onResume reloads the balance (callback 2). Text typed into the total
 * field is rounded to one decimal and written to allView, which the send handler reads as the
 * amount. Sending checks the count, the amount and the title, then the rule limits on the average
 * amount per envelope. It then either offers recharge when the known balance is too low, or sends
 * the request and waits for callback 4 to close the screen.
 */
package com.dalvotix.client.live_audio.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.live.util.NumberFormatUtil;
import com.dalvotix.client.live_audio.entity.RedEnvelopeRule;
import com.dalvotix.client.live_audio.entity.UserCoinInfoEntity;
import com.dalvotix.client.live_audio.presenter.RedEnvelopePresenter;
import com.dalvotix.client.live_audio.stats.LiveEventStats;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.ui.BePayActivity;
import com.dalvotix.client.widget.ConfirmDialog;

import java.math.BigDecimal;

public class EditRedEnvelopeActivity extends SingBaseCompatActivity{
    private TextView sendView;
    private TextView coinView;

    private EditText totalEdit;
    private EditText countEdit;
    private EditText titleEdit;
    private TextView allView;
    private TextView payView;
    private TextView tipsView;

    private String roomId;
    private String starId;
    private String userId;
    private String token;
    private ConfirmDialog rechargeDialog;
    private LoadingDialog loadingDialog;
    /**
     * -1 means the balance is unknown: the coin view stays hidden and the insufficient-balance
     * check is skipped.
     */
    private double balance = -1;
    /**
     * Null until callback 1 arrives; while it is null, the send handler skips every rule limit.
     */
    private RedEnvelopeRule rule;
    @Override
    protected BaseLogic creatLogic() {
        return createPresenter();
    }

    protected boolean isRegisterEventBus() {
        return false;
    }

    protected boolean isTranslucentStatusBar() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_edit_red_envelope;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {
        findLayerViews();
        sendView = (TextView) findViewById(R.id.tv_send);
        coinView = (TextView) findViewById(R.id.tv_jd);
        totalEdit = (EditText) findViewById(R.id.et_total_pay);
        countEdit = (EditText) findViewById(R.id.et_count);
        allView = (TextView) findViewById(R.id.tv_all);
        payView = (TextView) findViewById(R.id.tv_topay);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        titleEdit = (EditText) findViewById(R.id.et_title);
    }

    @Override
    protected void initViews() {
        titleView.setText("发红包");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
        // balance here comes from the "jd" extra in readIntentData, because initViews runs before
        // the balance request returns.
        coinView.setVisibility(balance != -1 ? View.VISIBLE : View.INVISIBLE);
        if (balance != -1) {
            coinView.setText(NumberFormatUtil.formatTwoDecimals(balance));
        }
        // Built once and reused on every send that fails the balance check; its right button opens
        // the recharge screen.
        rechargeDialog = new ConfirmDialog(this);
        rechargeDialog.setMessage("金豆余额不足,赶紧去充值吧").setLeftText("取消").setRightText("充值")
                .setRightClickListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        goToRecharge();
                    }
                });
        loadingDialog = new LoadingDialog(this);
    }

    private void goToRecharge(){
        // Passes buy_type 0 and the current balance as "GD", which may be -1 when the balance is
        // unknown.
        Intent intent = new Intent(this, BePayActivity.class);
        intent.putExtra("buy_type", 0);
        intent.putExtra("GD", balance);
        startActivity(intent);
    }
    @Override
    protected void addListeners() {
        // Tapping outside the inputs hides the soft keyboard.
        findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(v.getContext());
            }
        });
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is checked through allView, the rounded copy of the total field, not
                // through the EditText itself.
                if(TextUtils.isEmpty(countEdit.getText().toString())){
                    showToast("请输入红包个数");
                }else if(TextUtils.isEmpty(allView.getText().toString())){
                    showToast("请填入总金额");
                }else {
                    String title ;
                    if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                        // An empty title falls back to the hint text; if the hint is also blank,
                        // the send stops with a prompt.
                        if (TextUtils.isEmpty(titleEdit.getHint().toString().trim())) {
                            showToast("请捎句话");
                            return ;
                        } else {
                            title = titleEdit.getHint().toString();
                        }
                    }else{
                        title = titleEdit.getText().toString().trim();
                    }
                    // "\\s*" removes all whitespace, not only at the ends, e.g. "happy new year"
                    // becomes "happynewyear".
                    String TrimRegex = "\\s*";
                    title = title.replaceAll(TrimRegex,"");
                    int count = Integer.valueOf(countEdit.getText().toString());
                    // allView holds the one-decimal value written by the text watcher, e.g.
                    // "12.3".
                    float totalAmount = Float.valueOf(allView.getText().toString());

                    // This check also keeps divideAmount from dividing by zero.
                    if(count <= 0){
                        showToast("请输入红包个数");
                    }else {
                        if(rule!=null){
                            if(count>rule.getMaxNum()){
                                showToast("红包个数不能大于"+rule.getMaxNum()+"个哦");
                                return;
                            }

                            if(totalAmount<rule.getMinTotal()){
                                showToast("红包金额不能小于"+rule.getMinTotal() +"金豆");
                                return;
                            }

                            // Limits apply to the average per envelope, e.g. a total of 10.0 split
                            // into 3 gives 3.3333, which must not exceed maxTotal and must not
                            // fall below minCoin.
                            if(divideAmount(count,totalAmount ) > rule.getMaxTotal()){
                                showToast("单个红包金额不可大于"+rule.getMaxTotal()+"金豆,请重新填写红包金额或人数");
                                return;
                            }
                            
                            if(divideAmount(count,totalAmount)<rule.getMinCoin()){
                                showToast("单个红包金额不能低于"+rule.getMinCoin()+"金豆,请重新填写红包金额或人数");
                                return;
                            }
                            
                        }
                        // With an unknown balance, the request is sent without a local balance
                        // check.
                        if(balance != -1 && balance < totalAmount){
                            rechargeDialog.show();
                        }else {
                            LiveEventStats.onSendRedEnvelope();
                            // The loading dialog is closed at the top of onLogicCallback, whatever
                            // request id arrives.
                            loadingDialog.show("发红包中,请稍后");
                            ((RedEnvelopePresenter)logic).sendRedEnvelope(userId,roomId,starId,totalAmount,count,title,token);
                        }
                    }
                }
            }
        });
        totalEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field writes "0.0", so allView is never left empty by this watcher.
                if (s.length() > 0) {
                    try {
                        Double d = Double.valueOf(s.toString());
                        // BigDecimal.valueOf uses the short decimal form of the double, so half-up
                        // rounding follows the typed digits. "2.25" becomes 2.3 and "1.15" becomes
                        // 1.2.
                        BigDecimal decimal = BigDecimal.valueOf(d);
                        BigDecimal rt = decimal.setScale(1, BigDecimal.ROUND_HALF_UP);
                        allView.setText(String.valueOf(rt));
                    } catch (Exception e) {
                        // Unparseable input such as "." leaves allView at its previous value and
                        // shows a toast.
                        showToast("请输入正确的金额!");
                    }
                } else {
                    allView.setText("0.0");
                }
            }
        });
        payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRecharge();
            }
        });

    }

    protected void initOthers() {

    }

    /**
     * Rules are requested once, while the balance is refreshed in every onResume, so returning
     * from recharge updates it.
     */
    @Override
    protected void beginAction() {
        ((RedEnvelopePresenter)logic).getRedEnvelopeRule();

    }

    protected RedEnvelopePresenter createPresenter() {
        return new RedEnvelopePresenter(TAG, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((RedEnvelopePresenter) logic).getUserCoinInfo(UserApi.getLoginSign(this));
    }

    @Override
    public void onLogicCallback(LogicResult r, int myRequestid) {
        // Rule and balance responses also close the dialog, which can end the sending spinner
        // before the send callback arrives.
        if(loadingDialog.isShowing()){
            loadingDialog.cancel();
        }
        switch (myRequestid) {
            case 1:
                rule = (RedEnvelopeRule)r.getReturnObject();
                // Shows the rule's tips, or empty text when they are empty or null.
                tipsView.setText(TextUtils.isEmpty(rule.getTips())?"":rule.getTips());
                break;
            case 2:
                UserCoinInfoEntity userCoinInfoEntity = (UserCoinInfoEntity) r.getReturnObject();
                // The reported balance replaces the intent value; a reported -1 hides the coin
                // view again.
                balance = userCoinInfoEntity.getData().getGd();
                coinView.setVisibility(balance == -1 ? View.INVISIBLE :View.VISIBLE);
                if (balance != -1) {
                    coinView.setText(NumberFormatUtil.formatTwoDecimals(balance));
                }
                break;
            case 4:
                // Request id 4 ends the activity.
                finish();
                break;
            case 6:
                showToast(r.getMessage());
                break;
        }

    }

    @Override
    protected void readIntentData(Intent intent) {
        // A missing "jd" extra yields -1, which marks the balance as unknown until callback 2.
        balance = intent.getDoubleExtra("jd",-1);
        roomId = intent.getStringExtra("roomId");
        userId = intent.getStringExtra("userId");
        starId = intent.getStringExtra("starId");
        token = intent.getStringExtra("token");
    }

    /**
     * Float.toString keeps the short decimal form, so 12.3f divides as 12.3 rather than its binary
     * expansion. The quotient is rounded half-even to 4 places, e.g. 10.0 / 3 gives 3.3333 and 1.0
     * / 8 gives 0.125. Callers only reach here with a count above zero.
     */
    private float divideAmount(int count,float totalAmount){
        BigDecimal bd1 = new BigDecimal(Integer.toString(count));
        BigDecimal bd2 = new BigDecimal(Float.toString(totalAmount));
        float divisionResult = bd2.divide(bd1, 4,
                BigDecimal.ROUND_HALF_EVEN).floatValue();
        Logger.debug("divisionResult :"+divisionResult);
        return divisionResult;
    }
    

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
