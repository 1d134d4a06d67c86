/*
 * Shows the order-history screen from the activity_old_funding_order layout, with its title set to
 * "历史订单" ("Order history"). The activity has no logic object: creatLogic returns whatever
 * loginOneKey gives, which is null here. The intent, listener and callback hooks are empty.
 */
package com.dalvotix.client.active.funding;

import android.content.Intent;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;

public class OldFundingOrderActivity extends SingBaseCompatActivity {


    @Override
    protected void findViews() {
        findLayerViews();
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void initViews() {
        titleView.setText("历史订单");
    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_old_funding_order;
    }

    @Override
    protected void readIntentData(Intent bundle) {

    }


    @Override
    protected boolean setIsFragment() {
        return false;
    }

    protected TemplateListLoader loginOneKey() {
        return null;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected BaseLogic creatLogic() {
        // Delegates to loginOneKey, so a subclass can supply a logic object by overriding that
        // method.
        return loginOneKey();
    }

    @Override
    public void onLogicCallback(LogicResult arg0, int arg1) {

    }
}
