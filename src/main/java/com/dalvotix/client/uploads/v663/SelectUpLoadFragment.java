/*
 * A fragment whose hooks are all empty: it registers no player, creates no logic, and builds,
 * loads and handles nothing.
 */
package com.dalvotix.client.uploads.v663;

import android.os.Bundle;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.TemplateListLoader;

public class SelectUpLoadFragment extends SingBaseSupportFragment {


    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    /**
     * This returns null and createLogic passes that on, so the fragment has no logic object; its
     * callback is empty as well.
     */
    protected TemplateListLoader createPresenter() {
        return null;
    }

    @Override
    protected void handleArguments(Bundle argument) {

    }

    @Override
    protected void initViews(View convertView) {

    }

    @Override
    protected void initState2() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initAdapter() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onLogicCallback(LogicResult result, int taskid) {
    }

}
