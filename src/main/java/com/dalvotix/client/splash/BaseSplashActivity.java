/*
 * Decides at launch whether this splash should close at once, and then runs the permission dialog
 * and the privacy agreement dialog before leaving for the main or entry screen. onCreate asks the
 * subclass's loginOneKey first, and can finish early when a push or launcher intent arrives in a
 * task that is already running; finishedByPush then makes onResume and beginAction do nothing.
 * beginAction can show both dialogs together. canJump and protocolShowing make navigation wait
 * until both have been settled: onAgree checks canJump, and onEnd checks protocolShowing.
 * jumpToNext then picks EntryMainActivity or MainActivity.
 */
package com.dalvotix.client.splash;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.android.qmethod.pandoraex.a.n;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.permissions.PermissionCallback;
import com.dalvotix.client.permissions.PermissionHelper;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.push.PushIntentHandler;
import com.dalvotix.client.teenagers.TeenyManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 开屏基类支持推送进入。分别支持有开屏页启动，无开屏页启动
 */
public abstract class BaseSplashActivity extends SingBaseCompatActivity<TemplateListLoader>
        implements PermissionCallback {
    /**
     * Holds the time the permission dialog was last shown; isPermissionOpen reads it to limit how
     * often the dialog reappears.
     */
    public static final String PERMISSIONOPEN_KEY = "permissionopen_key_61021";
    /**
     * Boolean extra on the intent sent to MainActivity, carrying the fromSplash argument.
     */
    public static final String SPLASH_KEY = "splash_key";
    public static final String SHARE_KEY = "shareSDK_yinshi_setting";
    private PushIntentHandler pushHandler;
    /**
     * 是否跳过开屏动画直接进入
     */
    protected boolean taskRootOrNotLaunch;
    /**
     * 是否已在onCreate中finish
     */
    private boolean finishedByPush;
    /**
     * True while the agreement dialog is open; onAgree clears it, and onEnd will not navigate
     * while it is set.
     */
    protected boolean protocolShowing;
    /**
     * Set only in onAgree; the exit methods then call yesProtocol instead of setting SHARE_KEY.
     */
    protected boolean protocolAgreed;
    protected final String welcomeKey = "welcomeKey6999";
    private boolean permissionChecking = false;
    /**
     * Cleared while the permission dialog is pending and set again by onEnd, so whichever of onEnd
     * or onAgree runs last does the navigation.
     */
    protected boolean canJump = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Evaluated before super.onCreate, so the value is already set when the later lifecycle
        // steps run.
        taskRootOrNotLaunch = loginOneKey();
        // Only reached when the activity is not the root of its task and no agreement is pending,
        // for example when the launcher icon is tapped while the app is already running.
        if (!isTaskRoot()&&!MyApplication.getInstance().isShowProtocol()) {
            if (KGLog.DEBUG) {
                KGLog.d(TAG, "isTaskRoot false");
            }
            Intent intent = getIntent();
            String action = intent.getAction();
            pushHandler = new PushIntentHandler();
            // When the push handler takes the intent, or it is a plain launcher MAIN intent, this
            // splash closes and the task's existing screens stay on top.
            if (pushHandler.handleIntent(this, intent)
                    || (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && TextUtils
                    .equals(action, Intent.ACTION_MAIN))) {
                finish();
                finishedByPush = true;
                if (KGLog.DEBUG) {
                    KGLog.d(TAG, "finish true");
                }
            }
        }
        // Still called after finish(), because the base class needs onCreate to complete.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!finishedByPush && !KGLog.isDebug()) {
            // 1 * 30 * 60 * 1000 = 1,800,000 ms, so the analytics session lasts through 30 minutes
            // in the background; skipped in debug builds.
            MobclickAgent.setSessionContinueMillis(1 * 30 * 60 * 1000);
        }
    }

    @Override
    protected void beginAction() {
        if (finishedByPush) {
            return;
        }
        protocolShowing = MyApplication.getInstance().isShowProtocol();
        // Runtime permissions exist only from API 23, so on older devices permissionChecking stays
        // false.
        if (Build.VERSION.SDK_INT >= 23){
            //动态权限
            permissionChecking = hasDeniedPermissions() && isPermissionOpen();
        }
        if (permissionChecking){
            canJump = false;
            if (!protocolShowing) {
                // Records the time only when no agreement dialog is showing. The dialog is then
                // held back for the next two days by isPermissionOpen.
                PrefsHelper.putLong(this, BaseSplashActivity.PERMISSIONOPEN_KEY, System.currentTimeMillis());
            }
            PermissionHelper.showPermissionDialog(this, this);
        }
        if (protocolShowing){
            AgreementDialog dialog = new AgreementDialog(this, new AgreementDialog.AgreementListener() {
                @Override
                public void onAgree(Dialog dialog) {
                    dialog.cancel();
                    protocolAgreed = true;
                    PrefsHelper.putBoolean(BaseSplashActivity.this, "agreement_key_61052", false);
                    n.a(true);
                    protocolShowing = false;
                    // With the permission dialog still pending, navigation is left to onEnd, which
                    // now sees protocolShowing as false.
                    if (!canJump){
                        return;
                    }
                    jumpToNext();
                }

                @Override
                public void onDisagree(Dialog dialog) {
                    // Refusal finishes the activity, clears the started flags and kills the
                    // process, so nothing after this runs.
                    finish();
                    MyApplication.startedApp = false;
                    MyApplication.getMyApplication().isEixt = true;
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            dialog.show();
        }
    }

    protected boolean  hasDeniedPermissions(){
        return PermissionHelper.getDeniedPermissions(this).length > 0;
    }

    /**
     * Reuses the launching intent so its extras reach MainActivity. If that throws
     * SecurityException, it falls back to a new intent that carries only SPLASH_KEY.
     */
    protected void goToMain(boolean fromSplash){
        if (protocolAgreed){
            MyApplication.getInstance().yesProtocol();
        }else {
            // Checked first so the preference is written only once.
            if (!PrefsHelper.getBoolean(this,SHARE_KEY,false)){
                PrefsHelper.putBoolean(this,SHARE_KEY,true);
            }
        }
        KGLog.d("xxxtime",TAG + "关闭:" + System.currentTimeMillis());
        try {
            Intent intent = getIntent();
            intent.setClass(this, com.dalvotix.client.activity.MainActivity.class);
            intent.putExtra(SPLASH_KEY,fromSplash);
            startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setClass(this, com.dalvotix.client.activity.MainActivity.class);
            intent.putExtra(SPLASH_KEY,fromSplash);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out);
        finish();
    }

    /**
     * Same agreement bookkeeping and SecurityException fallback as goToMain, but targets
     * EntryMainActivity with no SPLASH_KEY and no custom transition.
     */
    protected void startEntryMainActivity(){
        if (protocolAgreed){
            MyApplication.getInstance().yesProtocol();
        }else {
            if (!PrefsHelper.getBoolean(this,SHARE_KEY,false)){
                PrefsHelper.putBoolean(this,SHARE_KEY,true);
            }
        }
        try {
            Intent intent = getIntent();
            intent.setClass(this, com.dalvotix.client.splash.EntryMainActivity.class);
            startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setClass(this, com.dalvotix.client.splash.EntryMainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Same condition EntryActivity.beginAction uses to choose between startEntryMainActivity and the
     * animated path.
     */
    private void jumpToNext(){
        if (taskRootOrNotLaunch&&!TeenyManager.getInstance().isTeenyOn()) {
            startEntryMainActivity();
        } else {
            goToMain(true);
        }
    }

    @Override
    public void onEnd() {
        // Called when the permission flow finishes; if the agreement dialog is still open, onAgree
        // will navigate instead.
        canJump = true;
        if (protocolShowing) {
            return;
        }
        jumpToNext();
    }

    @Override
    public void onRefuse() {
        // A refusal is handled like completion, so the app continues without the permissions.
        onEnd();
    }

    protected abstract boolean loginOneKey();


    //隐私须知
    @Override
    public boolean isShowAgreement() {
        return MyApplication.getInstance().isShowProtocol();
    }

    @Override
    public void OnPlayStateInit() {

    }

    @Override
    public void updatePlayingAnimation() {

    }

    /**
     * Returns true if no time has been stored (default -1) or if more than 1000*60*60*24*2 =
     * 172,800,000 ms have passed. For example, a time stored three days ago gives 259,200,000, so
     * it returns true. abs also treats a clock set back by over two days as expired.
     */
    public boolean isPermissionOpen(){
        long startLong = PrefsHelper.getLong(MyApplication.getContext(), BaseSplashActivity.PERMISSIONOPEN_KEY, -1);
        KGLog.d("startLong:"+startLong);
        if (startLong <= 0){
            return true;
        }

        // 通过毫秒数计算时间差
        long diff = Math.abs(System.currentTimeMillis() - startLong);
        return diff > 1000*60*60*24*2;
    }
}
