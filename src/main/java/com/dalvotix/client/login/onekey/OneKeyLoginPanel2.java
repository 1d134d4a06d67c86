/*
 * Shows a horizontally scrolling row of third-party login icons, starts the matching SDK login
 * when one is tapped, and passes the resulting identity to a ThirdPartyLogin presenter. The
 * constructor builds the icon list, adapter and arrow views, then registers listeners for
 * scrolling, the arrows and three quick-login managers. A successful SDK login ends in openLogin.
 * The presenter's answer comes back in onLogicCallback, which hides the loading dialog and then
 * either completes the login or shows its message. SDK callbacks reach the UI through a
 * main-looper Handler, and one lazily created loading dialog is reused across attempts.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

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
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.NetWorkUtil;
import com.bravenor.kugouthirdpartlogin.KugouQuickLogin;
import com.bravenor.kugouthirdpartlogin.e.KugouOpenInfo;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.login.LoginStatistics;
import com.dalvotix.client.login.ThirdLoginAdapter;
import com.dalvotix.client.login.ThirdPartyInfo;
import com.dalvotix.client.login.config.LoginResult;
import com.dalvotix.client.login.onekey.quicklogin.CheckCallback;
import com.dalvotix.client.login.presenter.ThirdPartyLogin;
import com.dalvotix.client.util.ToolUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Passed as `this` both to the presenter, as its result callback, and to the icon adapter, as its
 * click listener.
 */
public class OneKeyLoginPanel2 implements BaseLogic.LogicCallback, ThirdLoginAdapter.OnIconClickListener {

    /**
     * Held weakly so the panel does not keep a closed Activity alive, and every use goes through
     * get().
     */
    private WeakReference<Activity> activityRef;
    private RecyclerView recyclerView;
    private ImageView leftArrow, rightArrow;
    private ThirdLoginAdapter iconAdapter;
    /**
     * Direction of the most recent onScrolled call: true only when its dx was positive.
     */
    private boolean scrolledForward;
    /**
     * Arrow state read by updateArrows: 0 at the start of the list, 1 in the middle, 2 at the end.
     */
    private int scrollState = 0;
    private ThirdPartyLogin loginPresenter;
    /**
     * The presenter is built with this tag, and the loading dialog's back key cancels queued
     * requests by the same tag, so both must stay equal.
     */
    private String requestTag = "loginMoudle";
    protected MessageLoadingDialog loadingDialog;
    /**
     * Bound to the main looper so that callbacks from SDK threads, and showLoading and
     * hideLoading, change dialogs and toasts on the UI thread.
     */
    protected android.os.Handler handler = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 10005: login cancelled or finished, hide the loading dialog
                case 10005:
                    hideLoading();

                    break;
                // 40001: ShareSDK authorization error
                case 40001:
                    hideLoading();

                    if (msg.obj != null) {
                        // obj is the Platform that onError puts into the message.
                        Platform plateform = (Platform) msg.obj;

                        if ((plateform != null && plateform.getName().equals(WechatMoments.NAME)) || plateform.getName().equals(Wechat.NAME)) {
                            ToolUtils.showToast(activityRef.get(), "\u5fae\u4fe1\u5ba2\u6237\u7aef\u7248\u672c\u8fc7\u4f4e\u6216\u672a\u5b89\u88c5");
                        } else {
                            ToolUtils.showToast(activityRef.get(), R.string.other_net_err);
                        }
                    } else {
                        ToolUtils.showToast(activityRef.get(), R.string.other_net_err);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * While false, initViews leaves the ring icon out. The list then has four entries, and
     * updateArrows leaves the arrows alone.
     */
    private boolean showRingIcon = false;

    /**
     * Field initializers run before this body, so initViews already sees showRingIcon, shareIcons
     * and iconList, though they are declared further down.
     */
    public OneKeyLoginPanel2(Activity activity, View parent) {
        this.activityRef = new WeakReference<>(activity);
        initViews(parent);
    }


    //第三方登录图标
    private Integer[] shareIcons = new Integer[]{R.drawable.share_icon_qq,
            R.drawable.share_icon_wechat,
            R.drawable.share_icon_weibo,
            R.drawable.share_icon_kugou};
    /**
     * Display order of the icons; the adapter is built on this list.
     */
    private ArrayList<Integer> iconList = new ArrayList<>();

    private void initViews(View parent) {
        Collections.addAll(iconList, shareIcons);
        if (showRingIcon) {
            // Inserting at size() - 1 puts the ring icon before the last one. With four icons it
            // lands at index 3, giving qq, wechat, weibo, ring, kugou.
            iconList.add(iconList.size() - 1,R.drawable.ring_login);
        }
        recyclerView = (RecyclerView) parent.findViewById(R.id.recycle_login);
        iconAdapter = new ThirdLoginAdapter(activityRef.get(), iconList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activityRef.get());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(iconAdapter);
        iconAdapter.setOnIconClickListener(this);

        leftArrow = (ImageView) parent.findViewById(R.id.left_icon);
        rightArrow = (ImageView) parent.findViewById(R.id.right_icon);
        // Results of every openLogin call made by this panel arrive in onLogicCallback.
        loginPresenter = new ThirdPartyLogin(requestTag, this);
        // Sets the arrows for the starting state 0 before any scroll happens.
        updateArrows();
        bindListeners();

    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Arrows are recomputed only when scrolling settles. Positions count only
                // completely visible items, so a partly shown edge icon does not count as reached.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //最后一个可见的view的位置
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                    //item总数
                    int totalItemCount = layoutManager.getItemCount();
                    //判断lastVisibleItem是否为最后一个item的位置
                    KGLog.d("mytest", "lastVisibleItem-->" + lastVisibleItem + "firstVisibleItem-->" + firstVisibleItem + "--totalItemCount-->" + totalItemCount);
                    // Example: with 5 icons, a last completely visible position of 4 equals 5 - 1,
                    // and if the last dx was positive the state becomes 2 and the right arrow
                    // hides. Reaching the end with a backward last move falls through to state 1
                    // unless the first item is also fully visible.
                    if (lastVisibleItem == totalItemCount - 1 && scrolledForward) {
                        scrollState = 2;
                        updateArrows();
                    } else if (firstVisibleItem == 0 && !scrolledForward) {
                        scrollState = 0;
                        updateArrows();
                    } else {
                        scrollState = 1;
                        updateArrows();
                    }

                }
            }

            //dx用来判断横向滑动方向，dy用来判断纵向滑动方向
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                // A dx of zero also counts as not forward.
                if (dx > 0) {
                    //大于0表示正在向右滚动
                    scrolledForward = true;
                } else {
                    //小于等于0 表示停止或向左滚动
                    scrolledForward = false;
                }
            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls back to the first icon; the idle handler then sets the arrow state.
                recyclerView.smoothScrollToPosition(0);
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(5);
            }
        });

        // This path shows no loading dialog when it is launched, so the dialog is shown here just
        // before the presenter call. The result becomes a ThirdPartyInfo of type "6", with the
        // picture and nickname as icon and user name.
        KugouQuickLogin.getInstance().setListener(new KugouQuickLogin.LoginListener() {
            @Override
            public void onLoginResult(KugouOpenInfo loginResult) {
                KGLog.d("kugoulogin", loginResult.toString());
                ThirdPartyInfo tpi = new ThirdPartyInfo("6",
                        loginResult.getOpenid(), loginResult.getAccessToken(), loginResult.getExpiresIn());
                tpi.setUserIcon(loginResult.getPic());
                String mNickName = loginResult.getNickname();
                tpi.setUserName(mNickName);
                showLoading();
                loginPresenter.openLogin(tpi, "Kugou", mNickName);
            }
        });
        com.bravenor.ringthirdpartlogin.LoginManager.getInstance().setListener(new com.bravenor.ringthirdpartlogin.LoginManager.LoginListener() {
            @Override
            public void onLogin(String accessToken, String displayName, String extra, String openId) {
                handler.sendEmptyMessage(10004);
                // Ring login results become type "8" with source "KuGouRing". onCancel only sends
                // 10005, which hides the dialog.
                ThirdPartyInfo tpi = new ThirdPartyInfo("8",
                        accessToken, openId, extra);
                tpi.setUserName(displayName);
                showLoading();
                loginPresenter.openLogin(tpi, "KuGouRing", displayName);
            }

            @Override
            public void onCancel() {
                handler.sendEmptyMessage(10005);
            }
        });
        com.example.songkailiu.tmethirdpartlogin.LoginManager.getInstance().setListener(new com.example.songkailiu.tmethirdpartlogin.LoginManager.LoginListener() {
            @Override
            public void onLogin(String openId, String displayName, String accessToken, String extra) {
                handler.sendEmptyMessage(10004);
                // Results from this manager become type "9" with source "tme". onClose hides the
                // dialog through 10005.
                ThirdPartyInfo tpi = new ThirdPartyInfo("9",
                        accessToken, openId, extra);
                tpi.setUserName(displayName);
                showLoading();
                loginPresenter.openLogin(tpi, "tme", displayName);
            }

            @Override
            public void onClose() {
                handler.sendEmptyMessage(10005);
            }
        });
    }

    public void updateArrows() {
        // Arrows are managed only with more than four icons; otherwise they keep the visibility
        // the layout gives them. State 0 hides the left arrow, 1 shows both, 2 hides the right
        // arrow, and any other value changes nothing.
        if (iconList.size() > 4) {
            if (scrollState == 0) {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            } else if (scrollState == 1) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            } else if (scrollState == 2) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onIconClick(Integer drawableId) {
        // The clicked drawable id picks the login. Each branch checks the network first and shows
        // a toast when it is down. reportClick2019 gets 1 to 5 depending on the icon, and unknown
        // ids are ignored.
        switch (drawableId) {
            case R.drawable.share_icon_qq:
                if (NetWorkUtil.isNetworkAvailable(activityRef.get())) {
                    OneKeyLoginHelper.reportClick2019(2);
                    // The stype codes "5" for QQ, "7" for WeChat and "1" for Weibo become the type
                    // of the ThirdPartyInfo built in onComplete.
                    startThirdPartyLogin(activityRef.get(), QQ.NAME, "5", true);
                    LoginStatistics.trackQqLogin();
                } else {
                    ToolUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.http_net_unavailable));
                }
                break;
            case R.drawable.share_icon_wechat:
                if (NetWorkUtil.isNetworkAvailable(activityRef.get())) {
                    LoginStatistics.trackWechatLogin();
                    OneKeyLoginHelper.reportClick2019(1);
                    startThirdPartyLogin(activityRef.get(), Wechat.NAME, "7", true);
                } else {
                    ToolUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.http_net_unavailable));

                }
                break;
            case R.drawable.share_icon_weibo:
                if (NetWorkUtil.isNetworkAvailable(activityRef.get())) {
                    OneKeyLoginHelper.reportClick2019(3);
                    startThirdPartyLogin(activityRef.get(), SinaWeibo.NAME, "1", true);
                    LoginStatistics.trackWebLogin();
                } else {
                    ToolUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.http_net_unavailable));

                }

                break;
            case R.drawable.share_icon_kugou:
                if (NetWorkUtil.isNetworkAvailable(activityRef.get())) {
                    OneKeyLoginHelper.reportClick2019(4);
                    // Shows no dialog here; the result arrives in the listener registered in
                    // bindListeners.
                    KugouQuickLogin.getInstance().startQuickLogin(activityRef.get());
                } else {
                    ToolUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.http_net_unavailable));

                }
                break;
            case R.drawable.ring_login:
                // Tracked before the network check, so taps while offline are counted too.
                LoginStatistics.trackLingshengLogin();
                if (NetWorkUtil.isNetworkAvailable(activityRef.get())) {
                    OneKeyLoginHelper.reportClick2019(5);
                    // The result arrives in the ring listener registered in bindListeners, which
                    // then calls the presenter.
                    com.bravenor.ringthirdpartlogin.LoginManager.getInstance().start(activityRef.get(), "http://music.example/m/ring/login", R.drawable.back, R.color.b_color_t1, R.color.b_color_c4);
                } else {
                    ToolUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.http_net_unavailable));

                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading dialog, looks up the ShareSDK platform by name, attaches a listener and
     * sets SSO, then calls authorize. If getPlatform returns null, nothing after showLoading runs.
     */
    public void startThirdPartyLogin(Context context, final String platformName, final String stype,
                                     boolean isSSO) {
        showLoading();
        final Platform plateform = ShareSDK.getPlatform(platformName);

        if (plateform != null) {
            plateform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int arg1, Throwable arg2) {
                    // Clears the platform's stored authorization before the error is reported.
                    plateform.removeAccount(true);
                    /** 登录或者分享逻辑错误时，要删除账号 */
                    arg2.printStackTrace();
                    /* 出错回调 */
                    Message msg = handler.obtainMessage();
                    // The handler hides the loading dialog for 40001 and picks its toast from the
                    // platform's name.
                    msg.what = 40001;
                    msg.obj = platform;
                    handler.sendMessage(msg);

                }

                @Override
                public void onComplete(Platform platform, int action,
                                       HashMap<String, Object> hashMap) {
                    // unionid is read from the platform's stored data and sent as extra; it is
                    // null when that data lacks the key.
                    String unionid = platform.getDb().get("unionid");
                    ThirdPartyInfo tpi = new ThirdPartyInfo(stype,
                            platform.getDb().getUserId(), platform
                            .getDb().getToken(), String
                            .valueOf(platform.getDb().getExpiresIn()));
                    tpi.setUserIcon(platform.getDb().getUserIcon());
                    tpi.setUserName(platform.getDb().getUserName());
                    tpi.setExtra(unionid);
                    // The dialog is not hidden here. It stays up until onLogicCallback calls
                    // hideLoading.
                    loginPresenter.openLogin(tpi, platformName,
                            plateform.getDb().getUserName());
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    handler.sendEmptyMessage(10005);
                }
            });

            // WeChat ("7") always gets true. Other platforms get the negation of isSSO, and since
            // onIconClick passes true, QQ and Weibo get false.
            if (stype.equals("7")) {
                plateform.SSOSetting(true);
            } else {
                plateform.SSOSetting(isSSO ? false : true);
            }

            plateform.authorize();
            handler.sendEmptyMessage(10004);
        }
    }

    private void showLoading() {
        // Created once and then reused, so its listeners are set up only on the first call.
        if (loadingDialog == null) {
            loadingDialog = new MessageLoadingDialog(activityRef.get());
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back cancels queued requests with requestTag and closes the dialog.
                    // Returning false still lets the dialog handle the key itself.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        MyApplication.getRequestQueenManager().cancelAll(requestTag);
                        loadingDialog.cancel();
                    }
                    return false;
                }
            });

        }
        // Posted so the show happens on the main thread. The check inside avoids a second show and
        // any show once the Activity is gone or finishing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!loadingDialog.isShowing()) {
                    if (!(activityRef.get() instanceof Activity) || activityRef.get().isFinishing()) {
                        return;
                    }

                    loadingDialog.showMessage("\u6b63\u5728\u767b\u5f55...");
                }
            }
        });
    }

    private void hideLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Hides only while the Activity is alive; loadingDialog is null if showLoading
                // never ran.
                if (activityRef.get() instanceof Activity &&
                        !activityRef.get().isFinishing()) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                }
            }
        });
    }


    @Override
    public void onLogicCallback(LogicResult result, int logicType) {
        // Hides the loading dialog for every result type before branching.
        hideLoading();
        switch (logicType) {
            case 1:
            case 3:
                // With isBackgroundDisabled, an Activity that implements CheckCallback vets a
                // result that has a positive userId and a non-empty token. If onCheck returns
                // false, the method stops here and skips the toast, loginSuccess and the finish
                // listener. Any other case continues with the normal success steps.
                if (LoginResult.isBackgroundDisabled) {
                    int userId = result.getArg1();
                    String token = result.getStr1();
                    if (userId > 0 && !TextUtils.isEmpty(token)) {
                        if (activityRef != null && activityRef.get() != null) {
                            if (activityRef.get() instanceof CheckCallback) {
                                // The first argument is true only for logicType 1; the second is
                                // always true here.
                                if (!((CheckCallback) activityRef.get()).onCheck(logicType == 1, true, userId, token)) {
                                    return;
                                }
                            }
                        }
                    }
                }
                // Stores the song returned by fetchCurrentSong back into the PlayerController.
                PlayerController.setCurrentSong(PlayerController.fetchCurrentSong());
                ToolUtils.showToast(activityRef.get(), result.getMessage());
                // Marks the application as logged in, then notifies the finish listener if one is
                // set.
                MyApplication.getInstance().loginSuccess();
                if (finishListener != null) {
                    finishListener.onLoginFinished();
                }

                break;
            case 5:
                // Type 5 only shows the presenter's message.
                ToolUtils.showToast(activityRef.get(), result.getMessage());

                break;
            default:
                break;
        }
    }

    /**
     * Called after a successful login has been applied in onLogicCallback.
     */
    public interface LoginFinishListener {
        void onLoginFinished();
    }

    /**
     * Stays null until setLoginFinishListener is called, which onLogicCallback checks for.
     */
    private LoginFinishListener finishListener;

    public void setLoginFinishListener(LoginFinishListener listener) {
        this.finishListener = listener;
    }
}
