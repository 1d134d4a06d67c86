/*
 * Hosts the login panel inside a fragment. newInstance packs the mode, back-button, title-bar and
 * title options into the arguments, and handleArguments unpacks them with matching keys.
 * initListeners then builds a LoginPanel from those options around the view found in initViews.
 * The panel is refreshed on resume and told to log out third-party sessions on destroy. An
 * optional listener is handed to the panel in initAdapter and also receives cancel events.
 */
package com.dalvotix.client.login.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.login.api.LoginLogic;
import com.dalvotix.client.R;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.login.model.StringPair;
import com.dalvotix.client.login.onekey.OneKeyLoginHelper;

public class LoginFragment extends SingBaseSupportFragment{

    private int fromKey = 1;
    private boolean showBackButton = false;
    private boolean showTitleBar = true;
    private String title ;

    private LoginPanel loginLogic;
    private View hidInputView;

    private LoginPanel.LoginListener listener;

    /**
     * The listener lives in a field, not in the arguments bundle, so only this instance holds it.
     */
    public static LoginFragment newInstance(int mode, boolean isBackBtn, boolean isTitleBar, String title, LoginPanel.LoginListener listener) {
        LoginFragment fragment = newInstance(mode, isBackBtn, isTitleBar, title);
        if (listener != null) {
            fragment.setListener(listener);
        }
        return fragment;
    }

    public static LoginFragment newInstance(int mode, boolean isBackBtn, boolean isTitleBar, String title) {
        // Every call, including those made through the listener overload, reports an exposure
        // event before the fragment is created.
        OneKeyLoginHelper.reportExposure2001();

        LoginFragment loginFragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from_key", mode);
        bundle.putBoolean("IS_SHOW_BackBtn", isBackBtn);
        bundle.putBoolean("IS_SHOW_TITLE_BAR", isTitleBar);
        bundle.putString("title", title);
        loginFragment.setArguments(bundle);
        return loginFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    protected BaseLogic createLogic() {
        return createLoginLogic();
    }

    protected LoginLogic createLoginLogic() {
        return new LoginLogic(tag, this);
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        if (bundle != null) {
            // When a key is absent the defaults are mode 1, no back button, title bar shown and a
            // null title.
            fromKey = bundle.getInt("from_key", 1);
            showBackButton = bundle.getBoolean("IS_SHOW_BackBtn", false);
            showTitleBar = bundle.getBoolean("IS_SHOW_TITLE_BAR", true);
            title = bundle.getString("title");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The panel exists only after initListeners has run, hence the null check.
        if(loginLogic!=null){
            loginLogic.refreshDropdown();
        }
    }

    @Override
    protected void initViews(View view) {
        hidInputView = view.findViewById(R.id.rl_login_hid_input);
    }

    @Override
    protected void initListeners() {
        // Needs hidInputView from initViews, so initViews must run before this.
        loginLogic = new LoginPanel(getActivity(),hidInputView,fromKey,showBackButton,showTitleBar,title);


    }

    @Override
    protected void initState2() {

    }
    @Override
    protected void loadData() {

    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void initAdapter() {
        // Depends on loginLogic having been built in initListeners; the listener is forwarded only
        // when one was given.
        if (listener != null){
            loginLogic.setLoginListener(listener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginLogic != null){
            loginLogic.logoutThirdParty();
        }
    }

    @Override
    public void onLogicCallback(LogicResult baseLogicResult, int requestCode) {
    }

    /**
     * Any StringPair event is treated as a cancel; its contents are not read.
     */
    public void onEventMainThread(StringPair pair) {
        if (listener != null){
            listener.onLoginCancel();
        }
    }

    public void setListener(LoginPanel.LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Called from AllLoginActivity.onBackPressed when this fragment is the last one in the
     * manager's list.
     */
    public void onDrawn() {
        OneKeyLoginHelper.reportClick2002();
    }
}
