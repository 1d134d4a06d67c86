/*
 * An activity that creates a TemplateListLoader as its logic object and reads one integer extra
 * from the launching intent; its view setup, listener and callback hooks are left empty.
 */
package com.dalvotix.client.myhome.wxpay;

import android.content.Intent;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.TemplateListLoader;

public class TransprotCertificationActivity extends SingBaseCompatActivity{


    private int authType;

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {

    }

    @Override
    protected BaseLogic creatLogic() {
        // The logic comes from the protected factory below, so a subclass can override loginOneKey
        // to supply a different loader.
        return loginOneKey() ;
    }

    protected TemplateListLoader loginOneKey() {
        return new TemplateListLoader(TAG, this) ;
    }

    @Override
    protected void readIntentData(Intent intent) {
        if(intent!=null){
            if(intent.getExtras()!=null){
                // authType keeps its default 0 when the intent has no extras; with extras but no
                // "au" key it becomes -99.
                authType  = getIntent().getIntExtra("au",-99);
            }
        }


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
    protected void addListeners() {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return 0;
    }

    @Override
    protected void beginAction() {

    }
    
}
