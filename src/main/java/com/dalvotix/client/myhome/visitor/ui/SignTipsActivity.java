/*
 * Shows the sign-in explanation from its layout under a visible title bar. It reads no intent
 * data, sends no requests and ignores logic callbacks.
 */
package com.dalvotix.client.myhome.visitor.ui;

import android.content.Intent;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;

/**
 * 签到说明
 */

public class SignTipsActivity extends SingBaseCompatActivity {

    @Override
    protected int createContetntView() {
        return R.layout.activity_sign_tips;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initClass() {
        // Finds the shared title bar views that findViews uses afterwards, so this has to run
        // first.
        findLayerViews();
    }

    @Override
    protected void findViews() {
        // Relies on titleBarLayout and titleView having already been set by findLayerViews.
        titleBarLayout.setVisibility(View.VISIBLE);
        titleView.setText("签到说明");
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected TemplateListLoader loginOneKey() {
        // Supplies a TemplateListLoader tagged with this activity as the logic object the base
        // class asks for.
        return new TemplateListLoader(TAG, this);
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int reqId) {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

}
