/*
 * Drives the third-party login row of a login screen: a horizontal RecyclerView of platform icons,
 * arrow icons that track the scroll edge, and an optional marker placed under the platform last
 * used to log in. An icon tap checks the terms checkbox and the network, reports the click for the
 * current loginSource, then starts that platform's SDK. The SDK result reaches
 * LoginPlatformListener or one of the listeners set in bindListeners, is turned into a
 * ThirdPartyInfo and passed to LoginLogic. LoginLogic answers through onLogicCallback, which
 * finishes the login or, for the QQ JSON actions, starts a second open-platform request.
 * showLoading and dismissLoading post to the main-looper handler, and every step that can fail
 * closes the dialog through dismissLoading.
 */
package com.dalvotix.client.login.onekey;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.NetWorkUtil;
import com.zaltatro.moe.wx_module.WxApiHelper;
import com.zaltatro.moe.wx_module.WxAuthInfo;
import com.zaltatro.moe.wx_module.WxLoginCallback;
import com.zaltatro.qq_module.QQShareManager;
import com.zaltatro.sina_module.ShareCallback;
import com.zaltatro.sina_module.SinaUserInfo;
import com.bravenor.kugouthirdpartlogin.KugouQuickLogin;
import com.bravenor.kugouthirdpartlogin.e.KugouOpenInfo;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.widget.present.util.ScreenMetrics;
import com.dalvotix.client.login.LoginStatistics;
import com.dalvotix.client.login.ThirdLoginAdapter;
import com.dalvotix.client.login.ThirdPartyInfo;
import com.dalvotix.client.login.api.LoginLogic;
import com.dalvotix.client.login.model.LoginState;
import com.dalvotix.client.login.onekey.a.OneKeyMarkerB;
import com.dalvotix.client.login.onekey.quicklogin.CheckCallback;
import com.dalvotix.client.login.onekey.quicklogin.ThirdPartyLogin;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.LoginCheckBox;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class ThirdPartyLoginPanel implements BaseLogic.LogicCallback, ThirdLoginAdapter.OnIconClickListener {

    private ImageView rightIcon;
    private ImageView leftIcon;
    private LinearLayout loginTypeView;
    private RecyclerView loginTypeRecycler;
    private ThirdLoginAdapter loginTypeAdapter;
    /**
     * Direction of the last onScrolled call: true when dx was positive. The idle-state check uses
     * it to tell which edge the list stopped at.
     */
    private boolean scrolledForward;
    /**
     * Held weakly so the panel does not keep the Activity alive; every use re-reads get(), which
     * is null once the Activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    public LoginCheckBox termCheckBox;
    /**
     * The shared progress dialog, created lazily by showLoading and reused for every login
     * attempt.
     */
    protected LoadingDialog loginTypeList;
    private LoginLogic loginLogic;
    /**
     * Tag for LoginLogic's requests; the dialog's back-key handler cancels all queued requests
     * that carry this tag.
     */
    private String moduleName="loginMoudle";
    private LoginFinishedCallback loginFinishedCallback;
    private int loginSource;
    /**
     * Which edge the icon row rests at: 0 at the start, 1 in between, 2 at the end;
     * updateArrowVisibility maps it to the two arrows.
     */
    private int edgeState=0;
    private boolean hasRingLogin=false;//可能有铃声app(暂时没用)

    private View rootView;

    private Integer[] loginTypeIcons={R.drawable.share_icon_qq,R.drawable.share_icon_wechat
            ,R.drawable.share_icon_weibo,R.drawable.share_icon_kugou};
    /**
     * Icons actually shown, in order; filled from loginTypeIcons in bindViews, and onIconClick
     * switches on these drawable ids.
     */
    private ArrayList<Integer> loginTypeList2 =new ArrayList<>();

    /**
     * One object serves as the callback for all three SDKs; startThirdPartyLogin casts it to the
     * interface each SDK expects.
     */
    LoginPlatformListener platformListener =new LoginPlatformListener();

    public interface LoginFinishedCallback{
        void onLoginFinished();
    }

    /**
     * The panel takes its views from rootView at once, so rootView must already contain
     * login_type_view, recycle_login, reg_use_term, left_icon and right_icon.
     */
    public ThirdPartyLoginPanel( Activity activity, View rootView, int loginSource){
        activityRef=new WeakReference<>(activity);
        this.loginSource = loginSource;
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        // The icon list must be filled before the adapter is built, since the adapter is given
        // this same list.
        Collections.addAll(loginTypeList2,loginTypeIcons);
        // When enabled, the ring icon goes in just before the last entry, so it sits second to
        // last.
        if(hasRingLogin) {
            loginTypeList2.add(loginTypeList2.size() - 1, R.drawable.ring_login);
        }

        loginTypeView =(LinearLayout)rootView.findViewById(R.id.login_type_view);
        loginTypeRecycler=(RecyclerView)rootView.findViewById(R.id.recycle_login);
        termCheckBox=rootView.findViewById(R.id.reg_use_term);

        loginTypeAdapter=new ThirdLoginAdapter(activityRef.get(),loginTypeList2);
        LinearLayoutManager manager=new LinearLayoutManager(activityRef.get());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        loginTypeRecycler.setLayoutManager(manager);
        loginTypeRecycler.setAdapter(loginTypeAdapter);
        loginTypeAdapter.setOnIconClickListener(this);

        leftIcon=rootView.findViewById(R.id.left_icon);
        rightIcon=rootView.findViewById(R.id.right_icon);
        // LoginLogic reports back to this panel through onLogicCallback, tagging its requests with
        // moduleName.
        loginLogic=new LoginLogic(moduleName,this);
        this.rootView = rootView;
        // edgeState starts at 0, so with more than four icons the left arrow starts hidden and the
        // right one shown.
        updateArrowVisibility();

        bindListeners();
        // Runs once, at construction, so the last-used marker reflects the preference as it was
        // when the panel was built.
        updateLoginPlatformPosition();
    }
    private void bindListeners() {
        loginTypeRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                // Edges are evaluated only when scrolling stops, using completely visible
                // positions; e.g. a forward scroll that ends with the last item fully shown gives
                // state 2, so the right arrow hides.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    KGLog.d("mytest","lastVisibleItem-->"+lastVisibleItem+"firstVisibleItem-->"+firstVisibleItem+"--totalItemCount-->"+totalItemCount);
                    // The direction flag breaks ties: a backward scroll that ends with the last
                    // item still fully visible gives state 1, not 2.
                    if (lastVisibleItem == (totalItemCount -1 ) && scrolledForward) {
                        edgeState=2;
                    }else if (firstVisibleItem == 0 && !scrolledForward) {
                        edgeState=0;
                    }else{
                        edgeState=1;
                    }
                    updateArrowVisibility();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dx of zero counts as backward, so scrolledForward becomes false.
                if (dx > 0) {
                    //右 - 改变状态
                    scrolledForward = true;
                } else {
                    //左 - 改变状态
                    scrolledForward = false;
                }
            }
        });
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolling to position 0 settles with the first item visible; the idle handler
                // then sets the edge state.
                loginTypeRecycler.smoothScrollToPosition(0);

            }
        });
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginTypeRecycler.smoothScrollToPosition(5);
            }
        });
        // Registers on SDK singletons; releaseThirdPartyLogins resets them, so these listeners
        // stay attached until it is called.
        KugouQuickLogin.getInstance().setListener(new KugouQuickLogin.LoginListener() {
            @Override
            public void onLoginResult(KugouOpenInfo kugouOpenInfo) {
                KGLog.d("kugoulogin",kugouOpenInfo.toString());
                // The SDK's expiry value is passed as it arrives; the avatar and nickname are
                // copied so the server call has profile data.
                ThirdPartyInfo info =new ThirdPartyInfo("6",kugouOpenInfo.getOpenid(),kugouOpenInfo.getAccessToken(),kugouOpenInfo.getExpiresIn());
                info.setUserIcon(kugouOpenInfo.getPic());
                String name=kugouOpenInfo.getNickname();
                info.setNickname(name);
                showLoading();
                loginLogic.loginOpenPlatform(info,"Kugou",name);
            }
        });
        // The ring and tme listeners post their codes to the handler, which dismisses the dialog
        // on 10005; showLoading then reopens it for the server request.
        com.bravenor.ringthirdpartlogin.LoginManager.getInstance().setListener(new com.bravenor.ringthirdpartlogin.LoginManager.LoginListener() {
            @Override
            public void onLogin(String openId,String nickname,String expiresTime,String token) {
                handler.sendEmptyMessage(10004);
                ThirdPartyInfo info =new ThirdPartyInfo("8",openId,token,expiresTime);
                info.setNickname(nickname);
                showLoading();
                loginLogic.loginOpenPlatform(info,"KuGouRing",nickname);
            }

            @Override
            public void onCancel() {
                handler.sendEmptyMessage(10005);

            }
        });
        com.example.songkailiu.tmethirdpartlogin.LoginManager.getInstance().setListener(new com.example.songkailiu.tmethirdpartlogin.LoginManager.LoginListener() {
            @Override
            public void onLogin(String token,String nickname,String openId,String avatarUrl) {
                handler.sendEmptyMessage(10004);
                // This SDK gives no expiry, so an empty string is passed in that slot.
                ThirdPartyInfo info =new ThirdPartyInfo("9",openId,token,"");
                info.setNickname(nickname);
                showLoading();
                loginLogic.loginOpenPlatform(info,"tme",nickname);
            }

            @Override
            public void onClose() {
                handler.sendEmptyMessage(10005);

            }
        });
    }

    /**
     * Positions the last-used marker with a left margin relative to screen centre, one 70dp step
     * per icon. Example at 3 px per dp on a 1080 px screen: initX is 540-141=399, padding is
     * 249/2=124, offset is 210, so QQ gets 399-420+124=103 and Kugou 399+210+124=733.
     */
    private void updateLoginPlatformPosition(){
        String loginPlatform= AppCommonPref.getInstance().getString("login_platformname", null);
        if(!TextUtils.isEmpty(loginPlatform)){
            int imageSize= DisplayUtil.dip2px(activityRef.get(),47);
            int screenCenter= ScreenMetrics.screenWidth/2;
            int initX=screenCenter-imageSize;
            int padding=DisplayUtil.dip2px(activityRef.get(), 83)/2;
            int offset=DisplayUtil.dip2px(activityRef.get(),70);
            ViewGroup.MarginLayoutParams params= (ViewGroup.MarginLayoutParams) loginTypeView.getLayoutParams();
            // Only the four stored names below get a marker; any other stored value, or none,
            // hides it.
            if(loginPlatform.equals("QQ")){
                params.leftMargin = initX-offset*2+padding;
                loginTypeView.setVisibility(View.VISIBLE);
                loginTypeView.setLayoutParams(params);
            }else if(loginPlatform.equals("Wechat")){
                loginTypeView.setVisibility(View.VISIBLE);
                loginTypeView.setLayoutParams(params);
                params.leftMargin = initX-offset+padding;
            }else if(loginPlatform.equals("SinaWeibo")){
                loginTypeView.setVisibility(View.VISIBLE);
                loginTypeView.setLayoutParams(params);
                params.leftMargin = initX+padding;
            }else  if(loginPlatform.equals("Kugou")){
                params.leftMargin = initX+offset+padding;
                loginTypeView.setVisibility(View.VISIBLE);
                loginTypeView.setLayoutParams(params);
            }else{
                loginTypeView.setVisibility(View.GONE);
            }
        }else{
            loginTypeView.setVisibility(View.GONE);
        }
    }

    /**
     * Arrows are changed only when there are more than four icons; otherwise they keep whatever
     * visibility the layout gave them.
     */
    public void updateArrowVisibility(){
        if(loginTypeList2.size()<=4){//arrows are only used when there are more than four platforms
            return;
        }
        if(edgeState==0){//左边
            leftIcon.setVisibility(View.INVISIBLE);
            rightIcon.setVisibility(View.VISIBLE);
        }else if(edgeState==1){//中间
            leftIcon.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.VISIBLE);
        }else if(edgeState==2){//右边
            leftIcon.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The terms check comes first; without the box ticked nothing is reported or started.
     */
    @Override
    public void onIconClick(Integer iconId) {
        if (!checkTermsAccepted()) {
            return;
        }

        // ownStart is called even if the network check below then fails.
        if (activityRef.get() instanceof AllLoginActivity) {
            ((AllLoginActivity) activityRef.get()).ownStart();
        }
        switch (iconId)
        {
            case R.drawable.ring_login:
                LoginStatistics.trackLingshengLogin();
                if(NetWorkUtil.isNetworkAvailable(activityRef.get())){
                    // Each loginSource uses a different report method; the argument identifies the
                    // icon (Wechat 1, QQ 2, Weibo 3, Kugou 4, ring 5). Any other loginSource
                    // reports nothing.
                    switch (this.loginSource){
                        case 1:OneKeyLoginHelper.reportClick2010(5);break;
                        case 2:OneKeyLoginHelper.reportClick2019(5);break;
                        case 3:OneKeyLoginHelper.reportClick2006(5);break;
                    }
                    com.bravenor.ringthirdpartlogin.LoginManager.getInstance().start(activityRef.get(),"http://ring.example/m/ring/login",R.drawable.back,R.color.b_color_t1,R.color.b_color_c4);
                }else{
                    ToolUtils.showToast(activityRef.get(),activityRef.get().getString(R.string.http_net_unavailable));
                    return;
                }

                break;
            case R.drawable.share_icon_qq:
                if(NetWorkUtil.isNetworkAvailable(activityRef.get())){
                    switch (this.loginSource){
                        case 1:OneKeyLoginHelper.reportClick2010(2);break;
                        case 2:OneKeyLoginHelper.reportClick2019(2);break;
                        case 3:OneKeyLoginHelper.reportClick2006(2);break;
                    }
                    // QQ, Wechat and Weibo go through startThirdPartyLogin; Kugou and ring start
                    // their own SDKs directly.
                    startThirdPartyLogin(activityRef.get(), "QQ", "5",true);
                    LoginStatistics.trackQqLogin();
                }else{
                    ToolUtils.showToast(activityRef.get(),activityRef.get().getString(R.string.http_net_unavailable));
                    return;
                }

                break;
            case R.drawable.share_icon_wechat:
                if(NetWorkUtil.isNetworkAvailable(activityRef.get())){
                    LoginStatistics.trackWechatLogin();
                    switch (this.loginSource){
                        case 1:OneKeyLoginHelper.reportClick2010(1);break;
                        case 2:OneKeyLoginHelper.reportClick2019(1);break;
                        case 3:OneKeyLoginHelper.reportClick2006(1);break;
                    }
                    startThirdPartyLogin(activityRef.get(), "Wechat", "7",true);
                }else{
                    ToolUtils.showToast(activityRef.get(),activityRef.get().getString(R.string.http_net_unavailable));
                    return;
                }

                break;
            case R.drawable.share_icon_weibo:
                if(NetWorkUtil.isNetworkAvailable(activityRef.get())){
                    switch (this.loginSource){
                        case 1:OneKeyLoginHelper.reportClick2010(3);break;
                        case 2:OneKeyLoginHelper.reportClick2019(3);break;
                        case 3:OneKeyLoginHelper.reportClick2006(3);break;
                    }
                    startThirdPartyLogin(activityRef.get(), "SinaWeibo", "1",true);
                    LoginStatistics.trackWebLogin();
                }else{
                    ToolUtils.showToast(activityRef.get(),activityRef.get().getString(R.string.http_net_unavailable));
                    return;
                }

                break;
            case R.drawable.share_icon_kugou:
                if(NetWorkUtil.isNetworkAvailable(activityRef.get())){
                    startKugouLogin();
                    switch (this.loginSource){
                        case 1:OneKeyLoginHelper.reportClick2010(4);break;
                        case 2:OneKeyLoginHelper.reportClick2019(4);break;
                        case 3:OneKeyLoginHelper.reportClick2006(4);break;
                    }
                }else{
                    ToolUtils.showToast(activityRef.get(),activityRef.get().getString(R.string.http_net_unavailable));
                    return;
                }
                break;
        }
    }

    /**
     * Routes SDK outcomes: successes go to the handle* methods, which show the dialog and call
     * LoginLogic; errors, cancels and warnings close the dialog and usually show a toast.
     */
    class LoginPlatformListener implements WxLoginCallback,ShareCallback,IUiListener{

        /**
         * QQ result: only a JSONObject goes on to loginQq; any other object is ignored.
         */
        @Override
        public void onComplete(Object object){
            if(object instanceof JSONObject){
                JSONObject json= (JSONObject) object;
                handleJsonLogin(json);
            }
        }

        @Override
        public void onError(UiError uiError){
            dismissLoading();
            if (!TextUtils.isEmpty(uiError.errorMessage)) {
                ToastUtils.show(activityRef.get(), uiError.errorMessage);
            } else {
                ToastUtils.show(activityRef.get(), String.format("发生未知错误:%s", uiError.errorCode));
            }
        }

        @Override
        public void onCancel() {
            dismissLoading();
            ToastUtils.show(activityRef.get(), "取消登录");
        }

        @Override
        public void onWarning(int resultCode) {
            dismissLoading();
        }

        /**
         * Wechat may deliver just an authorisation code, which goes to loginWechat, or full auth
         * info, which onAuthInfo sends through the open-platform path.
         */
        @Override
        public void onCode(String code) {
            handleTokenLogin(code);
        }

        @Override
        public void onAuthInfo(WxAuthInfo authInfo) {
            handleWechatLogin(authInfo);
        }

        @Override
        public void onComplete(SinaUserInfo sinaUserInfo) {
            handleSinaLogin(sinaUserInfo);
        }

        @Override
        public void onError(String message, String code) {
            dismissLoading();
            ToastUtils.show(activityRef.get(), message);
        }

        /**
         * Two known Wechat codes get their own message; anything else is shown with the raw code.
         */
        @Override
        public void onErrorCode(int code) {
            dismissLoading();
            if (code == WxApiHelper.ERR_AUTH_DENIED) {
                ToastUtils.show(activityRef.get(), "拒绝授权");
            } else if (code == WxApiHelper.ERR_USER_CANCEL) {
                ToastUtils.show(activityRef.get(), "取消授权");
            } else {
                ToastUtils.show(activityRef.get(), String.format("发生未知错误:%s", code));
            }
        }
    }

    /**
     * The server's reply to loginQq arrives in onLogicCallback, which reads the QQ JSON for
     * actions 6 and 7.
     */
    public void handleJsonLogin(JSONObject json) {
        showLoading();
        loginLogic.loginQq(json);
    }

    private void handleTokenLogin(String tokenString){
        showLoading();
        loginLogic.loginWechat(tokenString);
    }

    /**
     * Expiry is sent as text; the union id goes in the extra field so the server gets it with the
     * open id.
     */
    private void handleWechatLogin(WxAuthInfo authInfo) {
        showLoading();
        ThirdPartyInfo info=new ThirdPartyInfo("7",authInfo.getOpenId(),authInfo.getAccessToken(), String.valueOf(authInfo.getExpiresIn()));
        info.setUserIcon(authInfo.getHeadimgurl());
        info.setNickname(authInfo.getNickname());
        info.setExtra(authInfo.getUnionId());
        loginLogic.loginOpenPlatform(info,"Wechat",authInfo.getNickname());
    }

    private void handleSinaLogin(SinaUserInfo sinaUserInfo) {
        showLoading();
        ThirdPartyInfo info=new ThirdPartyInfo("1",sinaUserInfo.getUid(),sinaUserInfo.getAccessToken(),String.valueOf(sinaUserInfo.getExpiresIn()));
        info.setUserIcon(sinaUserInfo.getProfileImageUrl());
        info.setNickname(sinaUserInfo.getScreenName());
        info.setExtra(sinaUserInfo.getIdStr());
        loginLogic.loginOpenPlatform(info,"SinaWeibo",sinaUserInfo.getScreenName());
    }

    /**
     * Only "QQ", "Wechat" and "SinaWeibo" start an SDK; any other loginId only posts the event.
     */
    public  void startThirdPartyLogin(Activity activity, String loginId, String bid,final boolean needOpenID)
    {
        // The event is posted before the SDK starts, so subscribers hear of the attempt even if
        // the SDK then fails.
        EventBus.getDefault().post(new OneKeyMarkerB());
        switch (loginId){
            //目前只有qq,微信，新浪
            case "QQ":
                ThirdPartyLogin.loginQq(activity, (IUiListener) platformListener);
                break;
            case "Wechat":
                ThirdPartyLogin.loginWechat(activity, (WxLoginCallback) platformListener);
                break;
            case "SinaWeibo":
                ThirdPartyLogin.loginSina(activity, (ShareCallback) platformListener);
                break;
        }
    }
    /**
     * Main-looper handler: SDK listeners use it to post codes, and both dialog helpers post
     * through it so dialog work runs on the UI thread. Only 40001 and 10005 are handled here;
     * other codes do nothing.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 40001:
                    dismissLoading();
                    ToolUtils.showToast(activityRef.get(), R.string.other_net_err);
                    break;
                case 10005:
                    dismissLoading();
                    break;
            }
        };
    };

    /**
     * Can be called from any thread; the dialog is shown from a posted Runnable, and only if it is
     * not already up and the Activity is not finishing.
     */
    private void showLoading(){
        if(loginTypeList==null){
            loginTypeList=new LoadingDialog(activityRef.get());
            loginTypeList.setCanceledOnTouchOutside(false);
            loginTypeList.setCancelable(true);//能否按返回键否
            // Pressing back drops this panel's pending login requests before closing the dialog,
            // so a late reply cannot arrive for a login the user gave up.
            loginTypeList.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
                        MyApplication.getRequestQueenManager().cancelAll(moduleName);
                        loginTypeList.cancel();
                    }
                    // Returning false lets the dialog's normal key handling run as well.
                    return false;
                }
            });
        }
        // activityRef.get() instanceof Activity is false once the reference is cleared, so nothing
        // is shown for a collected Activity.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!loginTypeList.isShowing() && activityRef.get() instanceof Activity
                        && !((Activity) activityRef.get()).isFinishing()) {
                    loginTypeList.show();
                }
            }
        });
    }

    /**
     * Posted like showLoading, so a dismiss queued after a show runs after it; it does nothing if
     * the dialog was never created.
     */
    private void dismissLoading(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activityRef.get() instanceof Activity) {
                    try {
                        // Skips the cancel on a destroyed Activity, and the catch keeps any
                        // exception from cancel from crashing the UI thread.
                        if (!ToolUtils.isDestroy((Activity) activityRef.get())) {
                            if (loginTypeList != null && loginTypeList.isShowing()) {
                                loginTypeList.cancel();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The dialog is closed first whatever the action; the QQ branch reopens it before its
     * follow-up request.
     */
    @Override
    public void onLogicCallback(LogicResult result, int action) {
        dismissLoading();
        switch (action) {
            case 1:
            case 3:
                // With skipBackgroundService set, the Activity may run its own check on a positive
                // userId and a non-empty mobile; a false from onCheck ends the login here, before
                // anything is saved or reported.
                if (LoginState.skipBackgroundService) {
                    int userId = result.getArg1();
                    String mobile = result.getStr1();
                    if (userId > 0 && !TextUtils.isEmpty(mobile) && activityRef != null
                                    && activityRef.get() != null && activityRef.get() instanceof CheckCallback) {
                        boolean needToCheck = ((CheckCallback) activityRef.get()).onCheck(action == 1, false, userId, mobile);
                        if (!needToCheck) {
                            return;
                        }
                    }
                }

                // Only action 3 stores the platform name the server returned, which
                // updateLoginPlatformPosition reads on a later panel.
                if (result != null && action == 3 && result.getReturnObject() != null
                        && result.getReturnObject() instanceof String) {//保存记录的登录方式
                    String loginPlatform=(String) result.getReturnObject();
                    if (!TextUtils.isEmpty(loginPlatform)) {
                        AppCommonPref.getInstance().putString("login_platformname", loginPlatform);
                    }
                }

                // Called before loginSuccess, so the player's current song is set again before the
                // app is told the login succeeded.
                PlayerController.setCurrentSong(PlayerController.fetchCurrentSong());

                ToolUtils.showToast(activityRef.get(), result.getMessage());
                MyApplication.getInstance().loginSuccess();

                if (loginFinishedCallback != null) {
                    loginFinishedCallback.onLoginFinished();
                }
                break;
            case 5:
                ToolUtils.showToast(activityRef.get(), result.getMessage());
                break;
            // The return object must be a JSONObject; any other type, or null, throws and ends in
            // the failure toast below.
            case 6:
            case 7:
                try {
                    JSONObject jo = (JSONObject) result.getReturnObject();
                    String access_token = jo.optString("access_token", "");
                    String expires_time = jo.optString("expires_time", "");
                    String expires_in = jo.optString("expires_in", "");
                    String openid = jo.optString("openid", "");
                    String pic = jo.optString("img", "");
                    String name = jo.optString("nickname", "");
                    int ret = jo.optInt("ret", 0);
                    // ret 0 means the QQ data is usable: the QQ UI listener is cleared and a
                    // second request goes through the open-platform path, using openid as the
                    // extra.
                    if (ret == 0) {
                        QQShareManager.getInstance().setUiListener(null);
                        showLoading();
                        ThirdPartyInfo info=new ThirdPartyInfo("5",openid,access_token,expires_in);
                        info.setUserIcon(pic);
                        info.setNickname(name);
                        info.setExtra(openid);
                        loginLogic.loginOpenPlatform(info,"QQ",name);
                    } else if (ret == 100030) {
                        if (QQShareManager.getInstance().isEnabled()) {
                            QQShareManager.getInstance().setEnabled(false);
                            QQShareManager.getInstance().openShareActivity(activityRef.get(),platformListener);
                        } else {
                            ToastUtils.show(activityRef.get(), "QQ登录失败，请试下其他登录方式");
                        }
                    } else {
                        ToastUtils.show(activityRef.get(), "QQ登录失败，请试下其他登录方式");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(activityRef.get(), "QQ登录失败，请试下其他登录方式");
                }
                break;
        }
    }

    /**
     * Resets the three SDK singletons whose listeners bindListeners registered, so those listeners
     * stop referring to this panel.
     */
    public void releaseThirdPartyLogins(){
        KugouQuickLogin.clearInstance();
        com.bravenor.ringthirdpartlogin.LoginManager.reset();
        com.example.songkailiu.tmethirdpartlogin.LoginManager.reset();
    }

   /**
    * Shows a toast built from the login_checked string with the checkbox text filled in, and
    * returns false, when the box is unticked.
    */
   public boolean checkTermsAccepted() {
        boolean hasChecked=termCheckBox.isChecked();
        if(!hasChecked){
            ToolUtils.showToast(activityRef.get(), String.format(SkinManager.getInstance().getString(R.string.login_checked), termCheckBox.getText()));
        }
        return hasChecked;
    }


    /**
     * The result comes back through the Kugou listener set in bindListeners, not through this
     * method.
     */
    private void startKugouLogin(){
        KugouQuickLogin.getInstance().startQuickLogin(activityRef.get());
    }
}
