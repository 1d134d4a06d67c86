/*
 * Screen for sharing a song as a post that only sets the activity_dynamic_share layout. Every
 * lifecycle hook is empty, and createLogic returns null, so creatLogic hands the base class no
 * logic unless a subclass overrides createLogic.
 */
package com.dalvotix.client.find.release.ui;

import android.content.Intent;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.request.DynamicTask;

/**
 *歌曲分享动态的一个视图
 *
 */

public class DynamicShareActivity extends SingBaseCompatActivity{
    @Override
    protected BaseLogic creatLogic() {
        return createLogic();
    }

    /**
     * Subclasses can override this to return a DynamicTask; the default null is what creatLogic
     * passes on.
     */
    protected DynamicTask createLogic() {
        return null;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_dynamic_share;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void beginAction() {

    }

    @Override
    public void onLogicCallback(LogicResult result, int stateCode) {

    }

    @Override
    protected void addListeners() {

    }
}
