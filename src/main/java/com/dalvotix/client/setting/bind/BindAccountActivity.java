/*
 * Shows the signed-in user's linked sign-in methods (email, phone, QQ, WeChat, Kugou, Weibo) as a
 * list and lets the user bind or unbind each one. A tap goes through onItem, which does one of
 * three things: starts a third-party authorization, opens a bind or unbind fragment over the list,
 * or shows a confirmation dialog. Authorization results arrive in ThirdPartyCallback and are
 * turned into BindPresenter bind calls. Presenter results come back through onLogicCallback as
 * numeric codes and patch matching rows via updateBindState, while EventBus events also update
 * rows or close the page. currentFragment tracks whatever covers the list, so back removes it
 * before leaving the activity.
 */
package com.dalvotix.client.setting.bind;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.zaltatro.moe.wx_module.WxApiHelper;
import com.zaltatro.moe.wx_module.WxAuthInfo;
import com.zaltatro.moe.wx_module.WxLoginCallback;
import com.zaltatro.qq_module.QQShareManager;
import com.zaltatro.sina_module.KGSinaApi;
import com.zaltatro.sina_module.ShareCallback;
import com.zaltatro.sina_module.SinaUserInfo;
import com.bravenor.kugouthirdpartlogin.KugouQuickLogin;
import com.bravenor.kugouthirdpartlogin.e.KugouOpenInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.login.api.LoginLogic;
import com.dalvotix.client.login.model.LoginState;
import com.dalvotix.client.login.onekey.quicklogin.ThirdPartyLogin;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.stats.VisitorPageStats;
import com.dalvotix.client.setting.SettingStatistics;
import com.dalvotix.client.setting.account.BindPresenter;
import com.dalvotix.client.setting.entity.BindEntity;
import com.dalvotix.client.setting.entity.BindMobildStatusEvent;
import com.dalvotix.client.setting.entity.ChooseSongTypeIdentityEvent;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.LogoutDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

public class BindAccountActivity extends TDataListActivity<ListLogic, BindEntity, RecyclerView.Adapter> implements BindAccountAdapter.ItemListener {
    /**
     * B_EVENT_ID and B_EXTEND are read from the launching intent and copied unchanged into every
     * bind fragment's arguments by replaceFragment.
     */
    public static final String B_EVENT_ID = "eventId";
    public static final String B_EXTEND = "extend";
    private TextView helpButton;
    /**
     * Fragment currently placed in R.id.rl over the list, or null while the list is showing;
     * onBackPressed uses it to choose between removing a fragment and leaving the activity.
     */
    private Fragment currentFragment;
    public String from;
    public String from2;
    /**
     * When set to true, the next back press that removes a fragment clears this flag and reloads
     * the list.
     */
    public boolean isReReadBind;

    /**
     * Set only when the "type" extra equals the literal checked in readIntentData; in this mode
     * the list is never requested and the phone bind page opens at start.
     */
    private boolean isBindPhoneMode;
    private String bindType;

    private String eventId;
    private String extend = "";
    /**
     * Created on the first QQ authorization success and then reused.
     */
    private LoginLogic loginHelper;
    /**
     * One instance serves all four SDKs; onDestroy clears each SDK's reference to it.
     */
    private ThirdPartyCallback callback = new ThirdPartyCallback();

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.client_layer_back_button:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    /**
     * Builds a new BindPresenter on each call; creatLogic and provideListLogic each call it.
     */
    protected BindPresenter reloadAfterLogin() {
        return new BindPresenter(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        // The settings page opens it with no extras at all: each then reads as empty.
        bindType = getIntent().getStringExtra("type");
        // Falling back to Bundle.EMPTY lets the getString defaults apply. bindType can still be
        // null, which the literal-first equals call below tolerates.
        android.os.Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : android.os.Bundle.EMPTY;
        from = extras.getString("from", "");
        from2 = extras.getString("from2", "");
        eventId = extras.getString(B_EVENT_ID, "");
        extend = extras.getString(B_EXTEND, "");
        if ("BindDao.BIND_PHONE".equals(bindType)) {
            isBindPhoneMode = true;
        }
    }

    @Override
    protected void initClass() {
        super.initClass();
    }

    @Override
    protected void findViews() {
        super.findViews();
        titleView = findViewById(R.id.client_layer_title_text);
        backButton = findViewById(R.id.client_layer_back_button);
        helpButton = findViewById(R.id.client_layer_help_button);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The help button is shown with empty text; setCommonTitleHelp can give it text and a
        // click action later.
        helpButton.setText("");
        helpButton.setVisibility(View.VISIBLE);
        titleView.setText("账号绑定");
        backButton.setVisibility(View.VISIBLE);

        // Adds a top gap above the first row only.
        refreshLayout.getRecyclerView().addItemDecoration(new SpaceItemDecoration());
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        backButton.setOnClickListener(backClickListener);
    }

    @Override
    protected void toGetDataList() {
        // In bind-phone mode nothing is loaded, so items stays as the base class left it.
        if (!isBindPhoneMode) {
            ((BindPresenter) logic).loadData(UserApi.getUserId());
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_bind_account;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    protected BindAccountAdapter checkLogin() {
        return new BindAccountAdapter(this, items, this);
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        if (isBindPhoneMode) {
            // Opens the phone bind page with isFinish true, then resets currentFragment to null.
            // As a result, back skips the fragment-removal branch and goes straight to the default
            // back handling.
            showBindPage(R.drawable.bind_icon_sing, true, null);
            currentFragment = null;
        } else {
            // Page exposure is recorded only in list mode.
            VisitorPageStats.exposePage8001();
        }

    }

    @Override
    public void showPlayingAnimation(boolean isShow) {
        // 不需要显示歌曲bar
    }

    @Override
    protected void setPlayPages(ArrayList list) {
        super.setPlayPages(list);
        items.clear();
    }

    @Override
    protected void updateLoadMoreState(ArrayList srcList) {
        // Removing the load-more view makes the list behave as a single page.
        refreshLayout.setLoadMoreView(null);
    }

    /**
     * Receives the QQ, WeChat, Weibo and Kugou SDK callbacks. Each authorization success shows the
     * lock-screen loading and calls bindThirdParty with the user id, a platform tag, an id and a
     * token. The last argument is a nickname, except for Weibo, where it is the token's expires-in
     * value.
     */
    private class ThirdPartyCallback implements WxLoginCallback, ShareCallback, KugouQuickLogin.LoginListener, IUiListener {

        /**
         * QQ登录成功
         */
        @Override
        public void onComplete(Object response) {
            // A response that is null or not a JSONObject is ignored silently. For a JSON
            // response, loading is shown and the JSON is passed to loginQq.
            if (response != null && response instanceof JSONObject) {
                if (loginHelper == null) {
                    loginHelper = new LoginLogic(TAG, BindAccountActivity.this);
                }
                showLockScreenLoading();
                loginHelper.loginQq((JSONObject) response);
            }
        }

        /**
         * QQ登录失败
         */
        @Override
        public void onError(UiError error) {
            // Prefers the SDK's message; otherwise the numeric code is put into a generic
            // unknown-error text.
            if (!TextUtils.isEmpty(error.errorMessage)) {
                showToast(error.errorMessage);
            } else {
                showToast(String.format("发生未知错误:%s", error.errorCode));
            }
        }

        /**
         * 取消授权
         */
        @Override
        public void onCancel() {
            showToast("取消授权");
        }

        /**
         * This WeChat code path calls bindWeixin directly, without showing the loading that
         * onAuthInfo shows.
         */
        @Override
        public void onCode(String code) {
            ((BindPresenter) logic).bindWeixin(UserApi.getUserId(), code);
        }

        @Override
        public void onAuthInfo(WxAuthInfo authInfo) {
            showLockScreenLoading();
            ((BindPresenter) logic).bindThirdParty(UserApi.getUserId(), "wechat", authInfo.getUnionId(), authInfo.getAccessToken(), authInfo.getNickname());
        }

        @Override
        public void onErrorCode(int errorCode) {
            // Only the denied and cancelled codes get their own text; any other code is shown
            // inside the generic message.
            if (errorCode == WxApiHelper.ERR_AUTH_DENIED) {
                showToast("拒绝授权");
            } else if (errorCode == WxApiHelper.ERR_USER_CANCEL) {
                showToast("取消授权");
            } else {
                showToast(String.format("发生未知错误:%s", errorCode));
            }
        }

        @Override
        public void onComplete(SinaUserInfo sinaUserInfo) {
            showLockScreenLoading();
            ((BindPresenter) logic).bindThirdParty(UserApi.getUserId(), "sina", sinaUserInfo.getUid(), sinaUserInfo.getAccessToken(), String.valueOf(sinaUserInfo.getExpiresIn()));
        }

        @Override
        public void onError(String errorCode, String errorMsg) {
            // The Weibo failure toast shows the error code, not errorMsg.
            showToast(errorCode);
        }

        @Override
        public void onLoginResult(KugouOpenInfo openInfo) {
            showLockScreenLoading();
            ((BindPresenter) logic).bindThirdParty(UserApi.getUserId(), "kugou", openInfo.getOpenid(), openInfo.getAccessToken(), openInfo.getNickname());
        }

        /**
         * Kugou warnings are ignored.
         */
        @Override
        public void onWarning(int i) {

        }
    }


    @Override
    public void onLogicCallback(LogicResult result, int what) {
        // Codes 2 and 3 carry a bind or unbind result. A row changes only when arg1 equals the
        // code: str1 names the unbind_type and the returned String becomes the subtitle. Example:
        // what 3, arg1 3, str1 "qq", return "nick" marks the qq row bound with subtitle "nick".
        // Code 2 marks it unbound.
        super.onLogicCallback(result, what);
        switch (what) {
            case 2:
            case 3:
                hideLockScrrenLoading();
                showToast(result.getMessage());
                if (result.getArg1() == what) {
                    String tag = result.getStr1();
                    String result2 = (String) result.getReturnObject();
                    // 3 表示已绑定
                    boolean state = what == 3;
                    // With an empty list there is no row to patch, and only the toast is shown.
                    if (items != null && !items.isEmpty()) {
                        updateBindState(tag, state, result2);
                    }
                }
                break;
            // Code 4 only ends loading and shows the message.
            case 4:
                hideLockScrrenLoading();
                showToast(result.getMessage());
                break;
            case 6:
            case 7:
                // Codes 6 and 7 carry QQ token JSON. ret 0 clears the QQ listener and binds as
                // "qq" with openid, token and nickname. ret 100030 retries through the share
                // activity only while QQShareManager is enabled, and disabling it first allows at
                // most one retry. Any other ret, or an exception such as a non-JSON return object,
                // ends loading with a failure toast.
                try {
                    JSONObject jsonObject = (JSONObject) result.getReturnObject();
                    String token = jsonObject.optString("access_token", "");
                    String expires_time = jsonObject.optString("expires_time", "");
                    String expires_in = jsonObject.optString("expires_in", "");
                    String openid = jsonObject.optString("openid", "");
                    String img = jsonObject.optString("img", "");
                    String nickname = jsonObject.optString("nickname", "");
                    int ret = jsonObject.optInt("ret", 0);
                    if (ret == 0) {
                        QQShareManager.getInstance().setUiListener(null);
                        ((BindPresenter) logic).bindThirdParty(UserApi.getUserId(), "qq", openid, token, nickname);
                    } else if (ret == 100030 && QQShareManager.getInstance().isEnabled()) {
                        QQShareManager.getInstance().setEnabled(false);
                        QQShareManager.getInstance().openShareActivity(this, callback);
                    } else {
                        hideLockScrrenLoading();
                        showToast("QQ登录失败，请试下其他登录方式");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLockScrrenLoading();
                    showToast("QQ登录失败，请试下其他登录方式");
                }
                break;
        }
    }

    //更新绑定状态
    private void updateBindState(String type, boolean state, String text) {
        // Matches rows by unbind_type, so every row with that type is updated. type must be
        // non-null because equals is called on it. The whole adapter is then refreshed.
        for (BindEntity item : items) {
            if (type.equals(item.unbind_type)) {
                item.bind = state;
                item.subtitle = text;
            }
        }
        if (adapter != null) {
            ((BindAccountAdapter) adapter).notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        // When opened from "From_Verification", posts an event with cleared identity and song type
        // and default-from 1 before teardown.
        if (TextUtils.equals(from, "From_Verification")) {
            ChooseSongTypeIdentityEvent event = new ChooseSongTypeIdentityEvent();
            event.setIdentity(null);
            event.setSongType(null);
            event.setDefaultFrom(1);
            EventBus.getDefault().post(event);
        }
        super.onDestroy();
        // Clears the shared SDK singletons and listeners so none of them keeps this activity's
        // callback.
        KugouQuickLogin.clearInstance();
        KGSinaApi.getInstance().setShareCallback(null);
        QQShareManager.getInstance().setUiListener(null);
        WxApiHelper.getInstance().setLoginListener(null);
    }

    @Override
    public void onBackPressed() {

        // A covering fragment can consume back by returning true from isAllowed2. This cast
        // requires every fragment stored in currentFragment to implement ActivityResultGate.
        if (currentFragment != null
          && ((SingBaseWorkerFragmentActivity.ActivityResultGate) currentFragment).isAllowed2()
        ) {
            return;
        }

        if (currentFragment != null) {
            //没有键盘也不会报错
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            View focusView = this.getCurrentFocus();
            if (focusView != null) {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
            // set title
            setCommonBarTitle("账号绑定");
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.remove(currentFragment);
            t.commit();
            currentFragment = null;
            // Reloads the list once after a fragment that set isReReadBind closes.
            if (isReReadBind) {
                isReReadBind = false;
                toGetDataList();
            }

        } else {
            // With nothing covering the list, back behaves normally.
            super.onBackPressed();
        }
    }


    /**
     * A RelationEvent of type 3 closes the page.
     */
    public void onEventMainThread(RelationEvent event) {
        if (event.type == 3) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }


    /**
     * 设置公共标题
     */
    public void setCommonBarTitle(String title) {
        titleView.setText(title);
    }


    /**
     * A LoginState with status 1 closes the page.
     */
    public void onEventMainThread(LoginState event) {
        if (event.status == 1) {
            super.finish();
        }
    }

    /**
     * In bind-phone mode, a successful bind closes the page. In list mode, the phone row is
     * updated instead. mobile must be non-null when isBind is true.
     */
    public void onEventMainThread(BindMobildStatusEvent event) {
        if (event.isBind) {
            if (isBindPhoneMode) {
                finish();
                return;
            }
            String mobile = event.mobile;
            // Numbers of 11 or more characters keep the first 3 and everything from index 8.
            // Example: "13812345678" becomes "138" + "*****" + "678". Shorter numbers are shown
            // whole.
            if (mobile.length() >= 11) {
                // 隐藏手机号中间几位
                updateBindState("mobile", true, mobile.substring(0, 3) + "*****" + mobile.substring(8, mobile.length()));
            } else {
                updateBindState("mobile", true, event.mobile);
            }
        } else {
            // Unbinding clears the phone row's subtitle.
            updateBindState("mobile", false, "");
        }
    }

    /**
     * Replaces the container content and records the fragment as currentFragment; unlike
     * replaceFragment, it sets no arguments or title.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            t.remove(currentFragment);
        }
        t.replace(R.id.rl, fragment);
        t.commit();
        currentFragment = fragment;
    }

    /**
     * Lets a covering fragment give the title bar's help button text and a click action.
     */
    public void setCommonTitleHelp(String text, View.OnClickListener c) {
        helpButton.setText(text);
        helpButton.setOnClickListener(c);
    }


    @Override
    public void onItem(BindEntity entity) {
        // Dispatches on the row's icon id. An unbound row starts its bind flow. A bound row is
        // unbound only if another sign-in method would remain; otherwise the user is pointed to
        // set a phone number. A bound email with another bound row sends the unbind mail directly,
        // without a confirm dialog.
        switch (entity.resId) {
            case R.drawable.bind_icon_email:
                if (entity != null && !entity.bind) {
                    showBindPage(entity.resId, false, entity);
                } else {
                    if (hasOtherBindAccount(entity)) {
                        ((BindPresenter)logic).sendUnbindEmail(UserApi.getUserId());
                    } else {
                        showUnbindDialog();
                    }
                }
                break;
            case R.drawable.bind_icon_sing:
                if (entity != null && !entity.bind) {
                    showBindPage(entity.resId, false, entity);
                } else {
                    // If the phone cannot be unbound because it is the last method, the
                    // change-phone page opens instead of the unbind dialog.
                    if (canUnbindAccount(entity)) {
                        confirmUnbindPhone(entity);
                    } else {
                        changeMobile(entity);
                    }
                }
                break;
            case R.drawable.bind_icon_qq:
                if (entity != null && !entity.bind) {
                    ThirdPartyLogin.loginQq(this, callback);
                } else {
                    if (canUnbindAccount(entity)) {
                        confirmUnbind(entity, "QQ");
                    } else {
                        showUnbindDialog();
                    }
                }
                break;
            case R.drawable.bind_icon_wechat:
                if (entity != null && !entity.bind) {
                    ThirdPartyLogin.loginWechat(this,callback);
                } else {
                    if (canUnbindAccount(entity)) {
                        confirmUnbind(entity, "微信");
                    } else {
                        showUnbindDialog();
                    }
                }
                break;
            case R.drawable.bind_icon_kugou:
                if (entity != null && !entity.bind) {
                    // The listener must be set before startQuickLogin so that the result reaches
                    // callback.
                    KugouQuickLogin.getInstance().setListener(callback);
                    KugouQuickLogin.getInstance().startQuickLogin(this);
                } else {
                    if (canUnbindAccount(entity)) {
                        confirmUnbind(entity, "酷狗");
                    } else {
                        showUnbindDialog();
                    }
                }
                break;
            case R.drawable.bind_icon_weibo:
                if (entity != null && !entity.bind) {
                    ThirdPartyLogin.loginSina(this,callback);
                } else {
                    if (canUnbindAccount(entity)) {
                        confirmUnbind(entity, "微博");
                    } else {
                        showUnbindDialog();
                    }
                }
                break;
        }
    }

    /**
     * 跳转相应的绑定页面
     *
     * @param isFinish 是否finish
     * @param entity     绑定的账号/邮箱
     */
    private void showBindPage(int resId, boolean isFinish, BindEntity entity) {
        // Picks the fragment and bind_type. An unbound email gets type 1 with BindAccountFragment.
        // A bound phone gets type 3 with BindAuthCodeFragment, and its subtitle (the masked
        // number) is passed as the account. Every other case, including a null entity, gets type
        // 2, the phone bind page. A bound email returns without doing anything.
        BaseWorkerFragment f = null;
        String t = null, acc = "";
        int type = 0;
        if (resId == R.drawable.bind_icon_email) {
            if (entity != null && entity.bind) {
                return;
            }
            type = 1;
            t = "绑定邮箱";
            f = new BindAccountFragment();
            SettingStatistics.logBindingEmail(this);
        } else {
            if (resId == R.drawable.bind_icon_sing && entity != null && entity.bind) {
                type = 3;
                t = "解除绑定手机号";
                f = new BindAuthCodeFragment();
                acc = entity.subtitle;
            } else {
                type = 2;
                t = "绑定手机号";
                f = new BindAccountFragment();
            }
            SettingStatistics.logBindingPhone(this);
        }
        replaceFragment(isFinish, type, acc, f, t);
    }

    private void replaceFragment(boolean isFinish, int type, String acc, Fragment f, String t) {
        // The fragment reads its mode from these argument keys; acc is empty except for unbind and
        // change-phone.
        Bundle b = new Bundle();
        b.putCharSequence("bind_account", acc);
        b.putInt("bind_type", type);
        b.putBoolean("isFinish", isFinish);
        b.putString(B_EVENT_ID, eventId);
        b.putString(B_EXTEND, extend);
        f.setArguments(b);
        setCommonBarTitle(t);
        // The fragment is tagged with its simple class name so it can be found through the
        // fragment manager.
        FragmentTransaction t2 = prepareFragmentTransaction(f);
        if (currentFragment != null) {
            t2.remove(currentFragment);
        }
        t2.replace(R.id.rl, f, f.getClass().getSimpleName());
        t2.commit();
        currentFragment = f;
    }

    private void changeMobile(BindEntity entity) {
        // Reuses the type-2 phone bind page, passing the current subtitle as the account and using
        // a change-phone title.
        replaceFragment(false, 2, entity.subtitle, new BindAccountFragment(), "更换绑定手机号");
    }

    /**
     * 是否绑定了其他账号
     */
    private boolean hasOtherBindAccount(BindEntity currentItem) {
        // Skips the row itself and account rows but, unlike canUnbindAccount, counts a bound
        // email. An empty list gives false.
        if (!items.isEmpty()) {
            for (BindEntity item : items) {
                if (currentItem.equals(item)) continue;
                if (item.isAccount()) continue;
                if (item.bind) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查是否可以解除绑定
     */
    private boolean canUnbindAccount(BindEntity currentItem) {
        // Ignores email rows, account rows and the row itself, and returns true if any other row
        // is bound. Example: with QQ and phone bound, tapping QQ finds the phone row and allows
        // the unbind. An empty list gives true.
        if (!items.isEmpty()) {
            for (BindEntity item : items) {
                if (item.resId == R.drawable.bind_icon_email) continue;
                if (item.isAccount()) continue;
                if (currentItem.equals(item)) continue;
                if (item.bind) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private void confirmUnbind(BindEntity entity, String scName) {
        LogoutDialog dialog = new LogoutDialog(this);
        dialog.setMessage("确认解绑");
        // The platform name fills both placeholders in the warning text.
        dialog.setTitle(String.format("解绑%s账号后将无法继续使用此%s账号登录该5sing账号", scName,scName));
        dialog.setExitText("解绑");
        dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                showLockScreenLoading();
                // An email row goes to the unbind-mail request; every other row is unbound by its
                // unbind_type.
                if ("email".equals(entity.unbind_type)) {//邮箱
                    ((BindPresenter)logic).sendUnbindEmail(UserApi.getUserId());
                } else {
                    ((BindPresenter) logic).unbindThirdParty(UserApi.getUserId(), entity.unbind_type);
                }
            }
        });
        dialog.setTitleGravity(Gravity.LEFT);
        dialog.show();
    }

    private void confirmUnbindPhone(BindEntity entity) {
        LogoutDialog dialog = new LogoutDialog(this);
        dialog.setMessage("确认解绑");
        dialog.setTitle("解绑手机后将无法继续使用此手机登录该5sing账号");
        dialog.setExitText("解绑");
        dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                // Confirming does not unbind right away; it opens the type-3 verification-code
                // page for the phone.
                showBindPage(entity.resId, false, entity);
            }
        });
        dialog.setTitleGravity(Gravity.LEFT);
        dialog.show();
    }

    private void showUnbindDialog() {
        LogoutDialog dialog = new LogoutDialog(this);
        dialog.setMessage("解绑账号");
        dialog.setTitle("该账号是你目前登录5sing的唯一方式，设置手机号后可以进行解绑");
        dialog.setExitText("设置");
        dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                // Passing a null entity makes showBindPage open the type-2 phone bind page.
                showBindPage(R.drawable.bind_icon_sing, false, null);
            }
        });
        dialog.setTitleGravity(Gravity.LEFT);
        dialog.show();
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * 10dp is converted to pixels once, when the decoration is created.
         */
        private int topSpacing = DisplayUtil.dip2px(getApplicationContext(), 10);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only adapter position 0 gets a top offset; every other row keeps zero.
            int pos = parent.getChildAdapterPosition(view);
            if (pos == 0) {
                outRect.top = topSpacing;
            }
        }
    }
}
