/*
 * Concrete splash screen: shows a Lottie animation and resets a few preferences on a cold start.
 * It then decides how to leave once the base class's dialogs allow it. If a dialog is pending,
 * beginAction returns early and the base class's jumpToNext navigates later. Otherwise it checks
 * login expiry and either opens EntryMainActivity directly or plays the animation and opens
 * MainActivity after a fixed delay. Every key press is swallowed while it is showing.
 */
package com.dalvotix.client.splash;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.airbnb.lottie.LottieAnimationView;
import com.zaltatro.apmlib.common.DeviceInfo;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.app.MusicBoxPreference;
import com.dalvotix.client.find.FriendsRelationship.entity.SinaInfo;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.util.ToolUtils;

public class EntryActivity extends BaseSplashActivity {
    private LottieAnimationView animationView;
    private View logoIcon;

    @Override
    protected TemplateListLoader creatLogic() {
        return createSplashLogic();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected TemplateListLoader createSplashLogic() {
        return new TemplateListLoader(TAG,this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_dummy;
    }

    @Override
    protected void readIntentData(Intent savedInstanceState) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KGLog.d(TAG,"onNewIntent:");
    }

    @Override
    protected void initClass() {
        // Only on a cold start (startedApp false): turns off the network download alert and mobile
        // video, sets the timer preference to 0 and sets support_key.
        if (!MyApplication.startedApp){
            AppPreference.getInstance().setNetworkDownloadAlert(false);
            UserApi.setAllowMobileVideo(false);
            MusicBoxPreference.getInstance().putInt(getResources().getString(R.string.timming_key),0);
            AppPreference.getInstance().putBoolean("support_key", true);
        }
    }

    @Override
    protected void findViews() {
        animationView = findViewById(R.id.animation_view);
        logoIcon = findViewById(R.id.splash_bottom_logo_icon);
    }

    @Override
    protected void initViews() {
        // The root warning is shown only when this activity starts a new task.
        if (isTaskRoot() && DeviceInfo.isRooted()) {
            showToast("当前处于root环境，请注意账号安全");
        }
        if (ToolUtils.isOppoSuper(this)){
            animationView.setAnimation("lottie/splash_oppo.json");
            logoIcon.setScaleX(1.5f);
            logoIcon.setScaleY(1.5f);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) logoIcon.getLayoutParams();
            // The bottom margin is scaled to match the 1.5x logo, so a 40 px margin becomes 60 px.
            params.bottomMargin = (int) (params.bottomMargin*1.5f);
            logoIcon.setLayoutParams(params);
        }else {
            animationView.setAnimation("lottie/splash.json");
        }
    }

    @Override
    protected void beginAction() {
        // The base class may open dialogs here. When it does, this method returns, and the
        // deferred jumpToNext skips checkLoginExpiry and the animation.
        super.beginAction();
        if (protocolShowing) {
            return;
        }
        if (!canJump) {
            return;
        }
        //验证登录有效性
        checkLoginExpiry();
        if (taskRootOrNotLaunch&&!TeenyManager.getInstance().isTeenyOn()) {
            startEntryMainActivity();
        }else {
            playSplashAnimation();
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int code) {
    }


    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void addListeners() {
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean loginOneKey() {
        // Once the app has started, the animated path is always taken.
        if (MyApplication.startedApp){
            return false;
        }

        // On the call from onCreate this field still has its default false, so the result comes
        // from the splash image checks.
        if (taskRootOrNotLaunch){
            return true;
        }
        // Needs at least one stored splash image and a valid one for argument 1.
        return SplashImageManager.getInstance().getImageCount(this)>0&&SplashImageManager.getInstance().isImageValid(this,1);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, Back included, so the user cannot leave during the
        // splash.
        return true;
    }

    private void checkLoginExpiry(){
        // The default -1000 means no open time is stored, and the openTime > 0 check skips the
        // test. The allowed period defaults to 90 days.
        long openTime = PrefsHelper.getLong(this, "sing_login_open_time", -1000);
        long configDays = PrefsHelper.getLong(this,"sing_login_config_days",90);
        if (openTime>0){
            long diff = System.currentTimeMillis()-openTime;
            // Casting to long keeps the product exact: 90 days gives 7,776,000,000 ms, which is
            // beyond int range. Once expired, the user is logged out, the Sina token is cleared
            // and the invalid flag is set.
            if (diff>(long)(configDays)*24*60*60*1000){
                MyApplication.getMyApplication().logout();
                SinaInfo.clearSinaToken();
                PrefsHelper.putBoolean(this,"login_open_time_invalid",true);
            }else {
                //清除过标志
                PrefsHelper.putBoolean(this,"login_open_time_invalid",false);
            }
        }
    }

    private void playSplashAnimation(){
        // The listener only logs; navigation does not wait for the animation to end.
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                KGLog.d("xxxx","真正动画："+System.currentTimeMillis());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                KGLog.d("xxxx","完成动画："+System.currentTimeMillis());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animationView.playAnimation();
        // After a fixed 2480 ms the app goes to MainActivity, whatever state the animation is in.
        animationView.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToMain(true);
            }
        },2480);
    }
}
