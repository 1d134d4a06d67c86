/*
 * Sets up a screen titled "兴趣圈" with back and help buttons, using the activity_plate_list layout.
 * Its logic factory returns null, so the base class receives no logic, and onLogicCallback ignores
 * every result. The intent, listener and begin-action hooks are empty.
 */
package com.dalvotix.client.community;

import android.content.Intent;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;

public class PlateListActivity extends SingBaseCompatActivity {
    @Override
    protected BaseLogic creatLogic() {
        return createPlateListLogic();
    }


    @Override
    protected void findViews() {
        findLayerViews();
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("兴趣圈");
        helpButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_plate_list;
    }

    @Override
    protected void initClass() {

    }

    protected TemplateListLoader createPlateListLogic() {
        // Returns null, and creatLogic passes that null straight on to the base class.
        return null;
    }

    @Override
    public void onLogicCallback(LogicResult message, int code) {

    }
}
