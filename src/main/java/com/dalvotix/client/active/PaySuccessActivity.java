/*
 * Shows a successful payment, with a back button that closes the screen and a button that opens
 * FundingActivity. It reads no intent extras, and creatLogic returns null, so there is no logic
 * object, and beginAction and onLogicCallback do nothing.
 */
package com.dalvotix.client.active;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;

public class PaySuccessActivity extends SingBaseCompatActivity {
    private TextView toMainButton;
    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_fund_pay_success;
    }


    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected void findViews() {
        // Assigns the base class's title and back button fields from the title-bar ids; initViews
        // and addListeners dereference these, so findViews must run first.
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        toMainButton = (TextView) findViewById(R.id.to_main);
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




    }


    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void addListeners() {
        toMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so it stays in the back stack under
                // FundingActivity.
                Intent intent=new Intent(PaySuccessActivity.this, FundingActivity.class);
                startActivity(intent);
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
