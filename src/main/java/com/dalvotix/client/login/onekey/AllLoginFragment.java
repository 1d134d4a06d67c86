/*
 * Embeds the login flow as a child fragment. loadData adds a LoginFragment to root_layout.
 * ResultCode events then push the phone registration or login fragment onto the child back stack,
 * pop it, or replace the content with the phone check fragment. A logic callback with request code
 * 201902 adds a second LoginFragment. Unlike AllLoginActivity, this fragment never toggles the
 * registration input.
 */
package com.dalvotix.client.login.onekey;

import android.os.Bundle;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.login.fragment.LoginFragment;
import com.dalvotix.client.login.onekey.a.ResultCode;

public class AllLoginFragment extends SingBaseSupportFragment {

    private PhoneRegFragment phoneRegFragment;
    private PhoneCheckFragment phoneCheckFragment;
    private LoginFragment loginFragment;

    public static AllLoginFragment newInstance() {
        return new AllLoginFragment();
    }

    @Override
    protected BaseLogic createLogic() {
        // createLogic delegates to onDrawn, which builds the helper with the host activity, this
        // fragment's tag and this fragment as the callback.
        return onDrawn();
    }

    protected com.dalvotix.client.login.onekey.b.OneKeyLoginHelper onDrawn() {
        return new com.dalvotix.client.login.onekey.b.OneKeyLoginHelper(getActivity(), tag, this);
    }

    @Override
    protected void handleArguments(Bundle bundle) {
    }

    @Override
    protected void initState2() {
        logTime();

    }
    private void logTime() {
        // Writes the current time in milliseconds both to the log and to standard output, once per
        // initState2 call.
        KGLog.e(tag, System.currentTimeMillis()+" ");
        System.out.print(System.currentTimeMillis());
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initAdapter() {

    }

    @Override
    protected void loadData() {
        // This add is not on the back stack, so a -1 event with no other entries finishes the
        // activity rather than removing this fragment.
        loginFragment = LoginFragment.newInstance(1, true, true, "登录",null);
        getChildFragmentManager().beginTransaction().add(R.id.root_layout, loginFragment).commit();
    }

    @Override
    public void onLogicCallback(LogicResult baseLogicResult, int requestCode) {
        if (requestCode == 201902){
            loginFragment = LoginFragment.newInstance(2, false, true, "",null);
            // Added without replacing anything, so the new login fragment sits over the one from
            // loadData, with mode 2, no back button and an empty title.
            getChildFragmentManager().beginTransaction().add(R.id.root_layout, loginFragment).commit();
        }
    }

    public void onEventMainThread(ResultCode resultCode) {
        switch (resultCode.getCode()) {
            case -1:
                // With no back stack entry, back finishes the host activity instead of
                // popping.
                if (getChildFragmentManager().getBackStackEntryCount() < 1) {
                    getActivity().finish();
                } else {
                    getChildFragmentManager().popBackStack();
                }
                break;
            case 1:
                if (phoneRegFragment == null) {
                    phoneRegFragment = PhoneRegFragment.newInstance(2, true, true,"");
                }

                if (!phoneRegFragment.isAdded()) {
                    getChildFragmentManager().beginTransaction().addToBackStack(null).add(R.id.root_layout, phoneRegFragment).commit();
                } else {
                    getChildFragmentManager().popBackStack();
                }
                break;
            case 0:
                if (loginFragment == null) {
                    // loadData normally sets loginFragment already, so this branch runs only if an
                    // event arrives before loadData. With the fragment already added, a code 0
                    // event pops the back stack instead of adding it.
                    loginFragment = LoginFragment.newInstance(2, true, true, "登录",null);
                }
                if (!loginFragment.isAdded()) {
                    getChildFragmentManager().beginTransaction().addToBackStack(null).add(R.id.root_layout, loginFragment).commit();
                } else {
                    getChildFragmentManager().popBackStack();
                }
                break;
            case 2:
                if (phoneCheckFragment == null) {
                    // Built once with the first code-2 message; the instance is reused and later
                    // messages are ignored.
                    phoneCheckFragment = PhoneCheckFragment.newInstance(2, true, true,"", resultCode.getMessage());
                }
                if (!phoneCheckFragment.isAdded()) {
                    getChildFragmentManager().beginTransaction().replace(R.id.root_layout, phoneCheckFragment).commit();
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_empty;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }
}
