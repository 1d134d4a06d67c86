/*
 * Hosts the registration and login fragments in one window flagged FLAG_SECURE and switches
 * between them in response to ResultCode events. readIntentData picks the show mode and the
 * optional RegEntity, and initViews adds the first fragment. Each ResultCode code (-1, 0, 1, 2)
 * then pops, adds or replaces fragments in root_layout while toggling the phone registration
 * input. A short-lived isStarting flag is set whenever another screen or verification step begins,
 * and it suppresses the background toast that onPause would otherwise show. isFinishing suppresses
 * that toast once the activity is closing.
 */
package com.dalvotix.client.login.onekey;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.apmlib.common.DeviceInfo;
import com.dalvotix.client.login.api.LoginLogic;
import com.dalvotix.client.R;
import com.dalvotix.client.login.fragment.LoginFragment;
import com.dalvotix.client.login.model.LoginState;
import com.dalvotix.client.login.onekey.entity.RegEntity;
import com.dalvotix.client.login.onekey.a.OneKeyMarkerB;
import com.dalvotix.client.login.onekey.a.ResultCode;
import com.dalvotix.client.verification.entity.VerificationInfoEntity;

import java.util.List;

public class AllLoginActivity extends SingBaseCompatActivity {
    public static final int SHOW_PHONE_REG = 0;
    public static final int SHOW_FINISH_INFO = 1;
    public static final int SHOW_NORMAL_LOGIN = 2;
    public static final String REG_ENTITY_KEY = "regEntity";
    public static final String SHOW_KEY = "show";
    /**
     * Set by finish and onDestroy, and read only by onPause.
     */
    private boolean isFinishing = false;
    private PhoneRegFragment phoneRegFragment;
    private FillInfoFragment fillInfoFragment;
    private PhoneCheckFragment phoneCheckFragment;
    private LoginFragment loginFragment;
    private int showMode;
    private RegEntity regEntity;
    private View rootView;
    /**
     * Stays true for one second after ownStart; see onPause for why.
     */
    private boolean isStarting;
    private boolean pendingFlag = false;

    @Override
    protected void initViews() {
        // FLAG_SECURE keeps the window's contents out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // showMode comes from readIntentData; unknown values fall through to phone registration.
        switch (showMode) {
            case SHOW_FINISH_INFO:
                // regEntity is null when the intent carried no RegEntity extra.
                fillInfoFragment = FillInfoFragment.newInstance(2, true, true, regEntity,"");
                getSupportFragmentManager().beginTransaction().add(R.id.root_layout, fillInfoFragment).commit();
                break;
            case SHOW_NORMAL_LOGIN:
                // The title depends on LoginState.skipBackgroundService, which onDestroy resets to
                // false.
                loginFragment = LoginFragment.newInstance(2, true, true, LoginState.skipBackgroundService?"用户验证":"登录",null);
                getSupportFragmentManager().beginTransaction().add(R.id.root_layout, loginFragment).commit();
                break;
            case SHOW_PHONE_REG:
            default:
                phoneRegFragment = PhoneRegFragment.newInstance(2, true, true,"");
                getSupportFragmentManager().beginTransaction().add(R.id.root_layout, phoneRegFragment).commit();
                break;
        }
    }


    @Override
    protected void findViews() {
        rootView = findViewById(R.id.root_layout);
    }

    @Override
    protected void readIntentData(Intent intent) {
        showMode = intent.getIntExtra(SHOW_KEY, SHOW_PHONE_REG);
        regEntity = (RegEntity) intent.getSerializableExtra(REG_ENTITY_KEY);
    }

    @Override
    protected void initClass() {
    }

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected LoginLogic loginOneKey() {
        // Returns null, so this activity has no logic object of its own; the method is protected,
        // so a subclass can supply one.
        return null;
    }

    @Override
    protected int createContetntView() {
        return R.layout.fragment_empty;
    }

    @Override
    protected void addListeners() {
    }

    @Override
    public void onLogicCallback(LogicResult baseLogicResult, int requestCode) {

    }

    @Override
    protected void OnLoginSuccess() {
        super.OnLoginSuccess();
        finish();
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected void beginAction() {
        if (DeviceInfo.isRooted()){
            showToast("当前处于root环境，请注意账号安全");
        }
    }

    @Override
    protected boolean setIsFragment() {
        return true;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Every activity start opens the one-second window that hides the background toast.
        ownStart();
    }

    public void ownStart() {
        isStarting = true;
        // The flag clears after 1000 ms on rootView's handler, so this relies on findViews having
        // set rootView.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                isStarting = false;
            }
        }, 1000);
    }

    public void onEventMainThread(VerificationInfoEntity mMobileVerifyEntity) {
        ownStart();
    }

    public void onEventMainThread(OneKeyMarkerB mark){
        ownStart();
    }

    public void onEventMainThread(ResultCode resultCode) {
        switch (resultCode.getCode()) {
            case -1:
                // popBackStackImmediate returns false when the back stack is empty, and then back
                // closes the activity. Otherwise the registration input is re-enabled if that
                // fragment is showing again.
                if (!getSupportFragmentManager().popBackStackImmediate()) {
                    finish();
                } else {
                    goPhoneLogin();
                }
                break;
            case 1:
                if (phoneRegFragment == null) {
                    phoneRegFragment = PhoneRegFragment.newInstance(2, true, true,"");
                }
                // Input is enabled before the fragment is shown. If the fragment is already added,
                // popping the back stack returns to it instead of adding it twice.
                phoneRegFragment.setInputEnabled(true);
                if (!phoneRegFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.root_layout, phoneRegFragment).commit();
                } else {
                    getSupportFragmentManager().popBackStack();
                }

                break;
            case 0:
                if (loginFragment == null) {
                    loginFragment = LoginFragment.newInstance(2, true, true, "登录",null);
                }

                if (phoneRegFragment != null) {
                    // Registration input is disabled while the login fragment sits on top of it.
                    phoneRegFragment.setInputEnabled(false);
                }
                if (!loginFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.root_layout, loginFragment).commit();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
                break;
            case 2:
                if (phoneCheckFragment == null) {
                    // Created only once, so the message from the first code-2 event is kept and
                    // later messages are not applied.
                    phoneCheckFragment = PhoneCheckFragment.newInstance(2, true, true, "", resultCode.getMessage());
                }
                if (phoneRegFragment != null) {
                    phoneRegFragment.setInputEnabled(false);
                }
                if (!phoneCheckFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.root_layout, phoneCheckFragment).commit();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so the fragment list read afterwards already reflects
        // any pop it made.
        super.onBackPressed();
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            goPhoneLogin();
            // The last fragment in the manager's list gets its back hook: onBackClick for
            // BaseLoginFragment subclasses and onDrawn for LoginFragment.
            Fragment lastFragment = fragmentList.get(fragmentList.size() - 1);
            if(lastFragment instanceof BaseLoginFragment){
                ((BaseLoginFragment)lastFragment).onBackClick();
            }else if(lastFragment instanceof LoginFragment){
                ((LoginFragment)lastFragment).onDrawn();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isFinishing) {
            // Suppose a start or verification event happened at time 0. isStarting then stays true
            // until 1000 ms, so this check at 500 ms finds it set and shows no toast. A plain move
            // to the background does show the toast.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isStarting) {
                        showToast("5sing音乐进入后台运行");
                    }
                }
            }, 500);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Setting the flag here stops the pause that follows from showing the background toast.
        isFinishing = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFinishing = true;
        LoginState.skipBackgroundService = false;
    }

    private void goPhoneLogin() {
        // isVisible prevents input from being enabled on a fragment that is hidden or not added.
        if (phoneRegFragment != null && phoneRegFragment.isVisible()) {
            phoneRegFragment.setInputEnabled(true);
        }
    }
}
