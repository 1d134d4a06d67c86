/*
 * Shows a failed payment: the amount and error text come from the launching intent's "totalPay"
 * and "err" extras, and the order id from "orderId". Retrying opens FundOrderDetailActivity for
 * that order when an id is present, then finishes this screen in every case. creatLogic returns
 * null, so there is no logic object, and onLogicCallback and beginAction do nothing.
 */
package com.dalvotix.client.active;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;

public class PayFailActivity extends SingBaseCompatActivity {
    private TextView payAgainButton;
    private TextView totalPayText;
    private TextView errorText;

    private String totalPay;
    private String errorMessage;
    private String orderId;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_fund_pay_fail;
    }


    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void readIntentData(Intent intent) {
        totalPay = intent.getStringExtra("totalPay");
        errorMessage = intent.getStringExtra("err");
        orderId = intent.getStringExtra("orderId");

    }

    @Override
    protected void findViews() {
        // The base class's title and back button fields are looked up here directly from the
        // title-bar ids; initViews and addListeners dereference them.
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        payAgainButton = (TextView) findViewById(R.id.pay_again);
        totalPayText = (TextView) findViewById(R.id.total_pay);
        errorText = (TextView) findViewById(R.id.tv_err);
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void initViews() {
        titleView.setText("支付结果");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // totalPay must be non-null, since new StringBuilder(null) throws; "12.50" is shown as
        // "12.50元".
        totalPayText.setText(new StringBuilder(totalPay).append("元").toString());
        // When "err" is missing or empty, the error view keeps the text from the layout.
        if (!TextUtils.isEmpty(errorMessage)) {
            errorText.setText(errorMessage);
        }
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
        payAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an order id the button only closes this screen, returning to the
                // activity below it in the back stack.
                if (!TextUtils.isEmpty(orderId)) {
                    Intent intent = new Intent(PayFailActivity.this, FundOrderDetailActivity.class);
                    intent.putExtra("id", orderId);
                    startActivity(intent);
                }
                finish();

            }
        });
    }

    @Override
    protected void beginAction() {

    }

    @Override
    public void onLogicCallback(LogicResult result, int action) {

    }

    protected TemplateListLoader loginOneKey() {
        return null;
    }

}
