package com.dalvotix.client.uploads.v663;

import android.os.Bundle;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.FragmentPresenter;

/**
 * 选择上传页面
 */

public class SelectUpLoadFragment extends SingBaseSupportFragment {

    @Override
    protected BaseLogic creatLogic() {
        return createLogic();
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    /**
     * No logic object is created. creatLogic hands the base class null, so nothing here may use
     * logic.
     */
    protected FragmentPresenter createLogic(){
        return null;
    }

    @Override
    protected void getCreateData(Bundle bundle) {

    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews(View view) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {

    }

    /**
     * No actions are handled. This fragment reacts to no logic results.
     */
    @Override
    public void onLogicCallback(LogicResult logicResult, int action) {

    }



}
