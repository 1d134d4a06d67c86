/*
 * Hosts the login screen through the hooks of its base activity. It supplies a TemplateListLoader
 * as its logic, sets the layout and, in initViews, places an AllLoginFragment into the content
 * container. The screen closes itself either when the base class reports a login success or when a
 * StringPair event arrives on the main thread. Several other lifecycle hooks are left empty.
 */
package com.dalvotix.client.login;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.login.model.StringPair;
import com.dalvotix.client.login.onekey.AllLoginFragment;

/**
 * @Description 登入
 */
public class LoginActivity extends SingBaseCompatActivity {

    @Override
    protected BaseLogic creatLogic() {
        // The logic comes from the protected loginOneKey, so a subclass can return a different
        // loader without overriding this hook.
        return loginOneKey();
    }

    protected TemplateListLoader loginOneKey() {
        TemplateListLoader templateListLoader = new TemplateListLoader(TAG, this);
        return templateListLoader;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_login2;
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void initViews() {
        AllLoginFragment allLoginFragment = AllLoginFragment.newInstance();
        FragmentTransaction ft = prepareFragmentTransaction(allLoginFragment);
        // replace removes any fragment already in content_fragment, and tagging with the simple
        // class name lets the fragment be found later by that name.
        ft.replace(R.id.content_fragment, allLoginFragment, allLoginFragment.getClass().getSimpleName());
        ft.commit();
    }

    @Override
    protected void setAdapter() {

    }



    @Override
    protected void beginAction() {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }


    @Override
    protected void OnLoginSuccess() {
        // The base handling runs first, and the screen closes only after it returns.
        super.OnLoginSuccess();
        finish();
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {

    }

    /**
     * Any StringPair event closes the screen, and its contents are ignored.
     */
    public void onEventMainThread(StringPair stringPair) {
        finish();
    }
}
