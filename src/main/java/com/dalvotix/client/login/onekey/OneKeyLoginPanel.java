/*
 * Builds a row of third-party login icons and the agreement line under it, and carries each login
 * from icon tap to finished session. A tap goes through onIconClick, which checks the network and
 * then starts either ShareSDK authorization or one of the quick-login SDK singletons. Each of
 * those reports back through a callback that packs the credentials into a ThirdPartyInfo and
 * passes it to the ThirdPartyLogin presenter. The presenter answers through onLogicCallback, which
 * closes the loading dialog and finishes the login. Dialog work is posted to uiHandler on the main
 * looper, so SDK callbacks on other threads can show or hide it.
 */
package com.dalvotix.client.login.onekey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.NetWorkUtil;
import com.bravenor.kugouthirdpartlogin.KugouQuickLogin;
import com.bravenor.kugouthirdpartlogin.e.KugouOpenInfo;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.database.UserStateDao;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.login.AgreementSpan;
import com.dalvotix.client.login.LoginStatistics;
import com.dalvotix.client.login.ThirdLoginAdapter;
import com.dalvotix.client.login.ThirdPartyInfo;
import com.dalvotix.client.login.config.LoginResult;
import com.dalvotix.client.login.onekey.quicklogin.CheckCallback;
import com.dalvotix.client.login.presenter.ThirdPartyLogin;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ClickableSpanMovement;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Serves both as the presenter's result callback and as the adapter's icon-click listener, so the
 * root view given to it must contain the recycle_login, reg_use_term, left_icon and right_icon
 * views.
 */
public class OneKeyLoginPanel implements BaseLogic.LogicCallback, ThirdLoginAdapter.OnIconClickListener {
    /**
     * Tag given to the presenter's requests; pressing back on the loading dialog cancels all
     * queued requests carrying this tag.
     */
    private String requestTag = "loginMoudle";
    private boolean defaultFlag = true;
    /**
     * Scroll position of the icon row: 0 at the start, 1 somewhere in the middle, 2 at the end;
     * updateArrowVisibility maps it to arrow visibility.
     */
    private int loadState = 0;
    private RecyclerView loginList;
    private View rootView;
    private ThirdLoginAdapter loginAdapter;
    private TextView regTermText;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ThirdPartyLogin loginPresenter;
    private LoginSuccessListener loginSuccessListener;
    /**
     * True when the last scroll step moved right (dx > 0); read when scrolling stops to decide
     * which end was reached.
     */
    private boolean scrollingDown;
    /**
     * Held weakly so the panel does not keep the activity alive; get() can return null once the
     * activity is collected.
     */
    private WeakReference<Activity> activityRef;
    private UserStateDao dbHelper;
    /**
     * Compared to 1 in onIconClick: only then is each icon tap also reported through
     * OneKeyLoginHelper.
     */
    private int loginType;
    /**
     * When true, the ring login icon is added to the icon row; false by default.
     */
    private boolean showRingLogin=false;
    /**
     * Default icon order; the adapter hands the tapped drawable id back to onIconClick, so these
     * ids also select the login type.
     */
    private Integer[] shareIcons = {R.drawable.share_icon_qq, R.drawable.share_icon_wechat, R.drawable.share_icon_weibo,  R.drawable.share_icon_kugou};
    private ArrayList<Integer> iconList = new ArrayList<>();
    public OneKeyLoginPanel(Activity activity, View rootView, int loginType) {
        activityRef = new WeakReference<>(activity);
        this.loginType = loginType;
        initView(rootView);
    }

    private void initView(View rootView) {
        // Copies the defaults into the mutable list; the optional ring icon goes before the last
        // entry, so four icons become five with the ring icon at index 3.
        Collections.addAll(iconList,shareIcons);
        if (showRingLogin){
            iconList.add(iconList.size()-1, R.drawable.ring_login);
        }
        loginList = rootView.findViewById(R.id.recycle_login);
        regTermText = rootView.findViewById(R.id.reg_use_term);
        loginAdapter = new ThirdLoginAdapter(activityRef.get(), iconList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activityRef.get());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        loginList.setLayoutManager(linearLayoutManager);
        loginList.setAdapter(loginAdapter);
        loginAdapter.setOnIconClickListener(this);
        leftArrow = rootView.findViewById(R.id.left_icon);
        rightArrow = rootView.findViewById(R.id.right_icon);
        // The presenter reports login results back through onLogicCallback on this panel.
        loginPresenter = new ThirdPartyLogin(requestTag, this);

        this.rootView = rootView;
        dbHelper = new UserStateDao(activityRef.get());
        // Applies the initial state 0 (start of row); arrows change only when the list holds more
        // than four icons.
        updateArrowVisibility();
        // Registers the scroll, arrow and SDK login listeners, which use loginList, the arrows and
        // loginPresenter set above.
        bindListeners();

        // Builds the agreement line: plain lead-in text followed by two colored, clickable
        // agreement titles joined by a connector.
        SpannableStringBuilder ssb = new SpannableStringBuilder("登录代表同意");
        SpannableString ss = new SpannableString("用户服务协议");
        AgreementSpan span = new AgreementSpan("http://mobileapi.musicapp.example/other/permission","用户服务协议");
        // Each title gets the skin color and an AgreementSpan over its full length;
        // EXCLUSIVE_EXCLUSIVE keeps text appended next to it from inheriting either span.
        ss.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c10)),0,ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(span,0,ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss);

        ssb.append("和");
        SpannableString ss2 = new SpannableString("隐私政策");
        AgreementSpan span2 = new AgreementSpan("http://www.musicapp.example/topic/help/agreement.html","隐私政策");
        ss2.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c10)),0,ss2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss2.setSpan(span2,0,ss2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss2);
        regTermText.setText(ssb);
        // Without a movement method the clickable spans would not receive taps.
        regTermText.setMovementMethod(ClickableSpanMovement.getInstance());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {


        // Recomputes loadState only when scrolling settles. Example with five icons: after a
        // rightward swipe stops with position 4 of 5 fully shown, loadState becomes 2 and only the
        // left arrow shows; stopping with position 0 fully shown after a leftward move gives 0;
        // any other stop gives 1.
        loginList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = linearManager.findLastCompletelyVisibleItemPosition();
                    int firstVisibleItem = linearManager.findFirstCompletelyVisibleItemPosition();
                    int totalItemCount = linearManager.getItemCount();
                    //获取第一个和最后一个Item的位置
                    KGLog.d("mytest", "lastVisibleItem-->" + lastVisibleItem + "firstVisibleItem-->" + firstVisibleItem + "--totalItemCount-->" + totalItemCount);
                    if (lastVisibleItem == totalItemCount - 1 && scrollingDown) {
                        loadState=2;
                        updateArrowVisibility();
                    } else if (firstVisibleItem == 0 && !scrollingDown) {
                        loadState=0;
                        updateArrowVisibility();
                    }else {
                        loadState=1;
                        updateArrowVisibility();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A dx of 0 counts as not moving right.
                if (dx > 0) {
                    scrollingDown = true;
                } else {
                    scrollingDown = false;
                }
            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the first icon; the idle scroll state that follows updates the
                // arrows.
                loginList.smoothScrollToPosition(0);
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginList.smoothScrollToPosition(5);
            }
        });
        // Quick-login result: packs open id, access token, expiry, avatar and nickname into a
        // ThirdPartyInfo with open type "6", shows the dialog and hands off to the presenter,
        // whose answer arrives in onLogicCallback.
        KugouQuickLogin.getInstance().setListener(new KugouQuickLogin.LoginListener() {
            @Override
            public void onLoginResult(KugouOpenInfo result) {

                KGLog.d("kugoulogin", result.toString());
                ThirdPartyInfo info = new ThirdPartyInfo("6", result.getOpenid(), result.getAccessToken(), result.getExpiresIn());
                info.setUserIcon(result.getPic());//头像的地址
                String userName2 = result.getNickname();
                info.setUserName(userName2);
                showLoadingDialog();
                loginPresenter.openLogin(info, "Kugou",userName2);
            }
        });
        // Ring login callback: the SDK passes token before accesstoken, and the token goes into
        // the open-id slot of a ThirdPartyInfo with open type "8"; cancel posts 10005, which
        // closes the dialog.
        com.bravenor.ringthirdpartlogin.LoginManager.getInstance().setListener(new com.bravenor.ringthirdpartlogin.LoginManager.LoginListener(){

            @Override
            public void onLogin(String token, String userName, String expire_time,String accesstoken) {
                uiHandler.sendEmptyMessage(10004);
                ThirdPartyInfo info = new ThirdPartyInfo("8",token, accesstoken, expire_time);
                info.setUserName(userName);
                showLoadingDialog();
                loginPresenter.openLogin(info, "KuGouRing",userName);
            }

            @Override
            public void onCancel() {
                uiHandler.sendEmptyMessage(10005);
            }
        });
        // Same flow with open type "9", but this SDK's parameter order differs: the first argument
        // is the access token and the third is the value stored as open id; onClose posts 10005 to
        // close the dialog.
        com.example.songkailiu.tmethirdpartlogin.LoginManager.getInstance().setListener(new com.example.songkailiu.tmethirdpartlogin.LoginManager.LoginListener() {

            @Override
            public void onLogin(String accesstoken, String userName, String token, String expire_time) {
                uiHandler.sendEmptyMessage(10004);
                ThirdPartyInfo info = new ThirdPartyInfo("9",token, accesstoken, expire_time);
                info.setUserName(userName);
                showLoadingDialog();
                loginPresenter.openLogin(info, "tme",userName);
            }

            @Override
            public void onClose() {
                uiHandler.sendEmptyMessage(10005);
            }
        });

    }

    /**
     * State 0 hides the left arrow, 2 hides the right arrow, 1 shows both; with four or fewer
     * icons the arrows keep whatever visibility the layout gave them.
     */
    public void updateArrowVisibility() {
        if (iconList.size() > 4) {
            if (loadState ==0) {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            } else if (loadState ==1){
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            }else if (loadState ==2){
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            }
        }
    }
    @Override
    public void onIconClick(Integer mSplit) {
        // Switches on the tapped icon's drawable id. Each branch checks the network first and
        // returns with a toast when offline, before any report or dialog; only the ring branch
        // records its statistic before that check.
        switch (mSplit) {
            case R.drawable.share_icon_wechat: {
                if (!NetWorkUtil.isNetworkAvailable(activityRef.get())) {
                    ToolUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.http_net_unavailable));
                    return;
                }
                LoginStatistics.trackWechatLogin();
                // Only loginType 1 reports the click, numbered 1 for WeChat through 5 for ring
                // login.
                switch (loginType){
                    case 1:
                        OneKeyLoginHelper.reportClick2010(1);
                        break;
                }
                // Open type "7" with sso true; authorizeThirdParty passes SSOSetting(true) for
                // this type whatever sso is.
                authorizeThirdParty(activityRef.get(),Wechat.NAME, "7",true);
                break;
            }
            case R.drawable.share_icon_qq: {
                if (!NetWorkUtil.isNetworkAvailable(activityRef.get())) {
                    ToolUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.http_net_unavailable));
                    return;
                }
                switch (loginType){
                    case 1:
                        OneKeyLoginHelper.reportClick2010(2);
                        break;
                }
                authorizeThirdParty(activityRef.get(),QQ.NAME, "5",true);
                LoginStatistics.trackQqLogin();
                break;
            }
            case R.drawable.share_icon_weibo: {
                if (!NetWorkUtil.isNetworkAvailable(activityRef.get())) {
                    ToolUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.http_net_unavailable));
                    return;
                }
                switch (loginType){
                    case 1:
                        OneKeyLoginHelper.reportClick2010(3);
                        break;
                }
                authorizeThirdParty(activityRef.get(), SinaWeibo.NAME, "1",true);
                LoginStatistics.trackWebLogin();
                break;
            }
            case R.drawable.share_icon_kugou: {
                if (!NetWorkUtil.isNetworkAvailable(activityRef.get())) {
                    ToolUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.http_net_unavailable));
                    return;
                }
                switch (loginType){
                    case 1:
                        OneKeyLoginHelper.reportClick2010(4);
                        break;
                }
                // This SDK reports through the listener set in bindListeners, not through a return
                // value.
                KugouQuickLogin.getInstance().startQuickLogin(activityRef.get());
                break;
            }
            case R.drawable.ring_login: {
                LoginStatistics.trackLingshengLogin();
                if (!NetWorkUtil.isNetworkAvailable(activityRef.get())) {
                    ToolUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.http_net_unavailable));
                    return;
                }
                switch (loginType){
                    case 1:
                        OneKeyLoginHelper.reportClick2010(5);
                        break;
                }
                // The result arrives through the ring LoginManager listener registered in
                // bindListeners.
                com.bravenor.ringthirdpartlogin.LoginManager.getInstance().start(activityRef.get(), "http://www.musicapp.example/m/ring/login", R.drawable.back, R.color.b_color_t1, R.color.b_color_c4);
                break;
            }
            // Unknown ids are ignored.
            default:

                break;
        }
    }


    /**
     * Shows the dialog first, then registers a listener and starts authorization on the ShareSDK
     * platform looked up by platformName; nothing more happens if that lookup returns null.
     */
    public void authorizeThirdParty(Context context, final String platformName, final String openType,boolean sso) {
        showLoadingDialog();
        final Platform platform = ShareSDK.getPlatform(platformName);
        if (platform != null) {
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform failedPlatform, int i, Throwable throwable) {
                    // Clears the platform's stored account, then forwards the failure as message
                    // 40001 with the platform attached, so the dialog and toast are handled on the
                    // main thread.
                    platform.removeAccount(true);
                    throwable.printStackTrace();
                    //发送消息，确保在主线程中处理
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 40001;
                    msg.obj = failedPlatform;
                    uiHandler.sendMessage(msg);
                }

                @Override
                public void onComplete(final Platform plat, int i, HashMap<String, Object> hashMap) {
                    // Reads credentials from the platform's local store; the unionid entry goes
                    // into extra, and the dialog stays up until onLogicCallback closes it.
                    String unionId = plat.getDb().get("unionid");
                    ThirdPartyInfo info = new ThirdPartyInfo(openType, plat.getDb().getUserId(), plat.getDb().getToken(), String.valueOf(plat.getDb().getExpiresIn()));
                    info.setUserIcon(plat.getDb().getUserIcon());
                    info.setUserName(plat.getDb().getUserName());
                    info.setExtra(unionId);
                    loginPresenter.openLogin(info, platformName,platform.getDb().getUserName());
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    uiHandler.sendEmptyMessage(10005);
                }
            });
            // Worked cases: type "7" gives SSOSetting(true); any other type with sso true gives
            // SSOSetting(false); with sso false it gives SSOSetting(true).
            if (openType.equals("7")){
                platform.SSOSetting(true);
            }else {
                platform.SSOSetting(sso?false:true);
            }
            platform.authorize();
            uiHandler.sendEmptyMessage(10004);
        }
    }

    /**
     * Created on the first showLoadingDialog call and reused for later logins.
     */
    protected MessageLoadingDialog loadingDialog;
    /**
     * Bound to the main looper so messages sent from SDK callback threads run on the UI thread; of
     * the codes posted in this class, only 40001 (authorization error) and 10005 (cancel) are
     * acted on here.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 40001: {
                    //第三方登陆失败
                    dismissLoadingDialog();
                    if (msg.obj != null) {
                        Platform plat = (Platform) msg.obj;
                        if (plat != null) {
                            // WeChat and Moments failures get a client-missing message and return,
                            // skipping the generic network-error toast.
                            if (plat.getName().equals(WechatMoments.NAME) || plat.getName().equals(Wechat.NAME)) {
                                ToolUtils.showToast(activityRef.get(), "微信客户端版本过低或未安装");
                                return;
                            }
                        }
                    }
                    ToolUtils.showToast(activityRef.get(), R.string.other_net_err);
                    break;
                }
                case 10005:
                    dismissLoadingDialog();
                    break;
            }

        }
    };

    private void showLoadingDialog() {
        // The first call builds the dialog; the back key cancels every request tagged with
        // requestTag before closing it, and returning false lets the key event continue to default
        // handling.
        if (loadingDialog == null) {
            loadingDialog = new MessageLoadingDialog(activityRef.get());
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//取消请求
                        MyApplication.getRequestQueenManager().cancelAll(requestTag);
                        loadingDialog.cancel();
                    }
                    return false;
                }
            });
        }
        // Posted so callers on any thread can use it; skipped when already showing, when the
        // activity is finishing, or when the weak reference is cleared, since null fails the
        // instanceof check.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!loadingDialog.isShowing()) {
                    if (activityRef.get() instanceof Activity) {
                        if (!((Activity) activityRef.get()).isFinishing()) {
                            loadingDialog.showMessage("正在登录...");
                        }
                    }
                }
            }
        });
    }

    private void dismissLoadingDialog() {
        // Posted to the same handler as showLoadingDialog, so a dismiss queued after a show runs
        // after it; a null or hidden dialog is left alone.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activityRef.get() instanceof Activity) {
                    if (!((Activity) activityRef.get()).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                }
            }
        });
    }

    @Override
    public void onLogicCallback(LogicResult result, int code) {
        // Closes the dialog for every result code; codes other than 1, 3 and 5 do nothing further.
        dismissLoadingDialog();
        switch (code) {
            case 1:
            case 3: {
                // When the flag is set and the result carries a positive arg1 with a non-empty
                // str1, an activity implementing CheckCallback gets onCheck(code == 1, false,
                // arg1, str1); returning false stops here, before success is applied, and any
                // unmet condition falls through to normal success.
                if (LoginResult.isBackgroundDisabled) {
                    int result2 = result.getArg1();
                    String result3 = result.getStr1();
                    if (result2 > 0 && !TextUtils.isEmpty(result3)) {
                        if (activityRef != null && activityRef.get() != null && activityRef.get() instanceof CheckCallback) {
                            boolean isContinue = ((CheckCallback) activityRef.get()).onCheck(code == 1, false, result2, result3);
                            if (!isContinue) {
                                return;
                            }
                        }
                    }
                }
                //登录成功
                PlayerController.setCurrentSong(PlayerController.fetchCurrentSong());
                ToolUtils.showToast(activityRef.get(), result.getMessage());
                MyApplication.getInstance().loginSuccess();
                if (loginSuccessListener != null) {
                    loginSuccessListener.onLoginSuccess();
                }
                break;
            }
            // Code 5 only shows the server's message.
            case 5: {
                ToolUtils.showToast(activityRef.get(), result.getMessage());
                break;
            }
        }
    }

    /**
     * Notified at the end of onLogicCallback's success path for codes 1 and 3.
     */
    public interface LoginSuccessListener {
        public void onLoginSuccess();
    }
}
