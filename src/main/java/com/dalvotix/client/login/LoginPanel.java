/*
 * Drives an account-and-password login form inside a host activity's view tree: it finds the
 * widgets, prefills the most recently saved account, and wires focus, click, key and touch
 * listeners. The password field is served by a custom KeyboardUtil panel whose XOR key is picked
 * at construction, so field text and saved passwords pass through applyXorMask on the way in and
 * out. doLogin validates the input, schedules a delayed loading dialog and hands off to
 * LoginLogic, which answers through onLogicCallback. That callback hides the dialog, records the
 * login and notifies the LoginListener. Saved accounts come from UserStateDao and feed both the
 * prefill and the dropdown popup.
 */
package com.dalvotix.client.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.example.songkailiu.tmethirdpartlogin.LoginManager;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.zaltatro.keyboard.KeyboardUtil;
import com.zaltatro.keyboard.PasswordTransformation;
import com.bravenor.kugouthirdpartlogin.KugouQuickLogin;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.database.UserStateDao;
import com.dalvotix.client.listener.LoginRedirect;
import com.dalvotix.client.login.api.LoginLogic;
import com.dalvotix.client.login.model.LoginState;
import com.dalvotix.client.login.onekey.OneKeyLoginHelper;
import com.dalvotix.client.login.onekey.ThirdPartyLoginPanel;
import com.dalvotix.client.login.onekey.a.OneKeyMarker;
import com.dalvotix.client.login.onekey.a.ResultCode;
import com.dalvotix.client.login.onekey.quicklogin.CheckCallback;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.util.AESEncryptor;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

/**
 * Holds the activity only weakly, so each use goes through activityRef.get(); the panel is also
 * the LogicCallback that LoginLogic reports results to.
 */
public class LoginPanel implements BaseLogic.LogicCallback {

    /**
     * Only onLoginSuccess is invoked from this class, from the success branch of onLogicCallback.
     */
    public interface LoginListener {
        void onLoginSuccess();

        void onLoginCancel();
    }

    /**
     * Request tag handed to LoginLogic; the loading dialog's back key cancels all requests queued
     * under this same name.
     */
    private String moduleName = "loginMoudle";

    /**
     * Mirror which of the two inputs last gained focus; each focus listener sets its own flag true
     * and the other false.
     */
    private boolean usernameFocused = false;
    private boolean passwordFocused = false;

    /**
     * True only while a finger is held on the eye button; doLogin and the dropdown item listener
     * read it to decide whether the field text is masked.
     */
    private boolean passwordVisible = false;
    private boolean rememberPwd = true;
    private LoginLogic loginPresenter;
    private int loginMode = 0;
    /**
     * get() returns null once the activity is collected; showDialogTask, hideLoading and
     * onLogicCallback check for that before using it.
     */
    private WeakReference<Activity> activityRef;
    private boolean loginInProgress = false;
    private int inputMode = InputMethodManager.SHOW_IMPLICIT;
    private int mode = 1;
    private boolean showBackButton = false;
    private boolean showTitleBar = true;
    private String titleString = "";
    private ViewGroup titleBar;
    private KeyboardUtil keyboard;
    private View rootView;
    private ImageView backButton;
    protected TextView helpButton;
    protected TextView titleText;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView loginButton;
    private ImageView accountIcon;
    private ImageView passwordIcon;
    private TextView registerText;
    private CheckBox rememberPwdBox;
    private ImageView dropdownIcon;
    private RelativeLayout usernameLayout;
    private ImageView eyeButton;
    private ImageView eyeIcon;

    /**
     * Optional; when null, a successful login still runs its global side effects but posts no
     * OneKeyMarker.
     */
    private LoginListener loginListener;

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    private UserStateDao userDao;
    /**
     * Recreated each time the dropdown opens; the delete and item listeners update or dismiss
     * whichever instance is current.
     */
    protected PopUserNameWindow userNameWindow;

    /**
     * Created on the first showLoading call and reused afterwards.
     */
    protected LoadingDialog loadingDialog;

    /**
     * Used by doLogin to stop the request unless checkTermsAccepted returns true.
     */
    private ThirdPartyLoginPanel oneKeyChecker;

    /**
     * Order matters: the terms checker is built before initViews, and initViews binds the
     * listeners and builds the keyboard before any saved password is written into the field.
     */
    public LoginPanel(Activity activity, View rootView, int mode, boolean showBackButton, boolean showTitleBar, String titleString) {
        this.activityRef = new WeakReference<>(activity);
        this.mode = mode;
        this.showBackButton = showBackButton;
        this.showTitleBar = showTitleBar;
        this.titleString = titleString;
        oneKeyChecker = new ThirdPartyLoginPanel(activity, rootView, 3);
        initViews(rootView);
        setup();
    }

    private void setup() {

    }

    /**
     * 是否需要登录，需要登录则自动跳转登录界面
     *
     * @param context
     * @return true需要登录则已经跳转登录界面
     */
    public static boolean requireLogin(Context context) {
        // The instanceof test also rejects null, so a null context returns false; the redirect
        // happens only when the context implements LoginRedirect.
        if (context != null && context instanceof LoginRedirect) {
            ((LoginRedirect) context).toLogin();
            return true;
        }
        return false;
    }

    //寻找控件
    private void initViews(View rootView) {
        titleBar = rootView.findViewById(R.id.login_title_bar);
        eyeIcon = rootView.findViewById(R.id.iv_item_musician_icon);
        // Constructed with this panel as callback, so login results come back to onLogicCallback.
        loginPresenter = new LoginLogic(moduleName, this);
        this.rootView = rootView;
        loginButton = rootView.findViewById(R.id.bt_login_login);
        usernameEdit = rootView.findViewById(R.id.et_login_username);
        passwordEdit = rootView.findViewById(R.id.et_login_password);
        accountIcon = rootView.findViewById(R.id.account_icon);
        passwordIcon = rootView.findViewById(R.id.passwd_icon);
        rememberPwdBox = rootView.findViewById(R.id.cb_login_pwd);
        registerText = rootView.findViewById(R.id.tv_login_reg);
        dropdownIcon = rootView.findViewById(R.id.iv_login_dropdown);
        usernameLayout = rootView.findViewById(R.id.ll_login_username);
        backButton = rootView.findViewById(R.id.client_layer_back_button);
        helpButton = rootView.findViewById(R.id.client_layer_help_button);
        titleText = rootView.findViewById(R.id.client_layer_title_text);
        eyeButton = rootView.findViewById(R.id.lookPwd);
        userDao = new UserStateDao(activityRef.get());

        // Listeners are bound before initKeyboard runs; they only touch keyboard when later events
        // fire, by which time it is set.
        bindListeners();
        backButton.setVisibility(showBackButton ? View.VISIBLE : View.INVISIBLE);
        titleBar.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
        titleText.setText(titleString);
        helpButton.setVisibility(View.INVISIBLE);


        initKeyboard(rootView);

        // The last element of the DAO list is the account to prefill; its password is shown only
        // when it was saved with savePwd set and is non-empty.
        ArrayList<UserStateInfo> accounts = getSavedAccounts();//获取账号信息
        if (accounts != null && !accounts.isEmpty()) {//自动回显账号密码
            try {
                usernameEdit.setText(accounts.get(accounts.size() - 1).getUsername());
                String pwd = accounts.get(accounts.size() - 1).getPwd();
                if (accounts.get(accounts.size() - 1).isSavePwd()) {//如果是保存了密码的话
                    if (!TextUtils.isEmpty(pwd)) {//密码不为空的情况下
                        // Saved passwords are AES-decrypted and then passed through the keyboard's
                        // XOR mask, because while hidden the field holds masked text that doLogin
                        // runs through applyXorMask again; this needs initKeyboard to have set the
                        // key already.
                        passwordEdit.setText(keyboard.applyXorMask(AESEncryptor.decrypt(pwd)));
                    }
                }
            } catch (Exception e) {
                // A decrypt failure only prints the stack trace; the username set before it stays
                // and the password field stays empty.
                e.printStackTrace();
            }
        }

        //恢复记住密码状态
        rememberPwdBox.setChecked(AppCommonPref.getInstance().getBoolean("cb_login_pwd", true));

        // On API 26 and above both fields are excluded from the system autofill service.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            usernameEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            passwordEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

    }

    private void initKeyboard(View rootView) {
        // nextInt(125) + 1 yields a mask key from 1 to 125, picked anew for each panel, so masked
        // text only matches within this instance.
        int key = new Random().nextInt(125) + 1;
        ScrollView scrollView = rootView.findViewById(R.id.scrollView1);
        // The subclass places the keyboard panel at the bottom of the root view; the cast requires
        // rootView to be a RelativeLayout, otherwise adding the panel throws ClassCastException.
        keyboard = new KeyboardUtil(activityRef.get(), (ViewGroup) rootView, scrollView) {
            @Override
            protected void addPanel(ViewGroup rootView, View keyboardWrapper) {
                RelativeLayout wrapper = (RelativeLayout) rootView;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                wrapper.addView(keyboardWrapper, lp);
            }
        };

        // Only the username field gets the touch listeners; the password field is registered
        // separately and opened through its click and focus listeners below.
        keyboard.attachTouchListeners(new EditText[]{usernameEdit});
        keyboard.setPasswordEdit(passwordEdit);
        keyboard.setXorKey(key);
        keyboard.setTitle("5sing安全键盘");
        passwordEdit.setTransformationMethod(PasswordTransformation.getInstance());
    }

    private void bindListeners() {

        // Persists the checkbox under the same preference key that initViews reads; a programmatic
        // setChecked also triggers it.
        rememberPwdBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppCommonPref.getInstance().putBoolean("cb_login_pwd", isChecked);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code -1 signals back; the panel posts the code and reports the click but
                // closes nothing itself.
                EventBus.getDefault().post(new ResultCode(-1));//点击返回则返回code为-1
                OneKeyLoginHelper.reportClick2002();
            }
        });

        // Only the gain of focus matters here: it moves the enabled icon to the account side and
        // resets the eye icon.
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {//设置账号编辑框的聚焦监听
                if (hasFocus) {
                    usernameFocused = true;
                    passwordFocused = false;
                    accountIcon.setEnabled(true);
                    passwordIcon.setEnabled(false);
                    eyeIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.my_look_pic));
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(passwordFocusListener);

        // Both icons start disabled until one field gains focus.
        accountIcon.setEnabled(false);
        passwordIcon.setEnabled(false);

        rootView.findViewById(R.id.tv_login_reset).setOnClickListener(new View.OnClickListener() {//忘记密码
            @Override
            public void onClick(View v) {
                OneKeyLoginHelper.reportClick2003();
                rootView.getContext().startActivity(new Intent(rootView.getContext(), RetrievePwdActivity.class));
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
                OneKeyLoginHelper.reportClick2004();
            }
        });

        dropdownIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KGLog.d("info", "点击了登录下拉");
                ArrayList<String> userNames = getUserNames();
                // With no saved accounts the popup is not opened at all.
                if (userNames.size() <= 0) {//如果历史登录的账号没有则为0
                    return;
                }
                // usernameLayout's width and usernameEdit's height are read only inside the
                // delayed task, 300 ms after the soft keyboard is asked to hide.
                hideKeyboard();//隐藏软键盘
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An already showing popup is dismissed and replaced, so repeated taps
                        // never stack windows.
                        if (userNameWindow != null && userNameWindow.isShowing()) {//如果历史登录的账号PopupWindow显示了
                            userNameWindow.dismiss();
                        }
                        userNameWindow = PopUserNameWindow.create(activityRef.get(), userNameItemClickListener, getUserNames(), new DeleteAccountClickListener(), usernameLayout.getWidth(), usernameEdit.getHeight());//创建PopupWindow
                        userNameWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                dropdownIcon.setSelected(false);
                            }
                        });
                        if (!userNameWindow.isShowing()) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                Rect rect = new Rect();
                                usernameLayout.getGlobalVisibleRect(rect);
                                // On API 24 and above the popup height is set to the space below
                                // the username row, e.g. a 1920 px screen with the row ending at
                                // 600 px gives 1320 px.
                                int h = usernameLayout.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                                userNameWindow.setHeight(h);
                                userNameWindow.showAsDropDown(usernameLayout, 0, -DisplayUtil.dip2px(activityRef.get(), 0));
                            } else {
                                userNameWindow.showAsDropDown(usernameLayout, 0, -DisplayUtil.dip2px(activityRef.get(), 0));
                            }

                        }
                        // Marks the arrow as open; the dismiss listener above clears it again.
                        dropdownIcon.setSelected(true);
                    }
                }, 300);
            }
        });

        // Enter, Done or Go on the username moves focus to the password and puts the cursor after
        // its text; returning true consumes every editor action, including others.
        usernameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent obj) {//设置账号编辑框键盘监听事件
                if ((id == EditorInfo.IME_ACTION_DONE) || (id == EditorInfo.IME_ACTION_GO) //键盘右下角回车键显示的事完成，去吧
                        || ((obj != null) && (obj.getAction() == KeyEvent.ACTION_DOWN) && (obj.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                ) {
                    passwordEdit.requestFocus();
                    moveCursorToEnd();
                }
                return true;
            }
        });

        // The same keys on the password field submit the form.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent obj) {//设置密码编辑框键盘监听事件
                if ((id == EditorInfo.IME_ACTION_DONE) || (id == EditorInfo.IME_ACTION_GO) //同上
                        || ((obj != null) && (obj.getAction() == KeyEvent.ACTION_DOWN) && (obj.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                ) {
                    //点击完成，执行登录操作
                    doLogin();
                }
                return true;
            }
        });

        // Tapping an already focused password field reopens the custom keyboard, since no focus
        // change fires in that case.
        passwordEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboard.showWithMode(passwordEdit, 6, -1);
            }
        });

        // Result code 1 asks the event receiver to start registration; the tap is also counted by
        // two statistics calls.
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击立即注册
                EventBus.getDefault().post(new ResultCode(1));
                LoginStatistics.trackRegister();
                OneKeyLoginHelper.reportClick2005();
            }
        });

        // Hold to reveal: press shows the plain password, release or cancel hides it, and
        // refocusPassword after each change redraws the eye icon; returning true keeps the gesture
        // on this view so the up event arrives.
        eyeButton.setOnTouchListener(new View.OnTouchListener() {//设置图标的触摸事件
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KGLog.d("ananan", "MotionEvent+" + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        passwordVisible = true;
                        eyeButton.setSelected(true);
                        keyboard.showPassword();
                        refocusPassword();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        passwordVisible = false;
                        eyeButton.setSelected(false);
                        keyboard.hidePassword();
                        refocusPassword();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Runs on every focus change of the password field; the icon update happens each time focus is
     * gained, while the keyboard and window flag work runs only when the focus state actually
     * flips.
     */
    View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
        // Last focus state seen, starting false, so the first gain of focus always goes through.
        private boolean passwordHasFocus = false;

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                passwordFocused = true;
                usernameFocused = false;
                accountIcon.setEnabled(false);
                passwordIcon.setEnabled(true);

                //如果不显示密码
                if (!passwordVisible) {
                    eyeIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.my_looked_pic));

                } else {
                    eyeIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.my_look_open_pic));

                }
            }

            // Repeated calls with the same state, such as refocusPassword invoking this directly,
            // stop here after the icon refresh.
            if (passwordHasFocus == hasFocus) {
                return;
            }

            passwordHasFocus = hasFocus;

            // Keyboard switching and FLAG_SECURE are applied only when the host is a
            // SingBaseCompatActivity; other hosts get the icon changes alone.
            if (activityRef.get() instanceof SingBaseCompatActivity) {
                SingBaseCompatActivity activity = (SingBaseCompatActivity) activityRef.get();
                if (hasFocus) {
                    activity.hideSoftInput(activity);
                    if (keyboard != null) {
                        keyboard.showWithMode(passwordEdit, 6, -1);
                    }
                    // FLAG_SECURE keeps the window out of screenshots and screen recording while
                    // the password field has focus; it is cleared again when focus is lost.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    if (keyboard != null) {
                        keyboard.hideSoftInput();
                        keyboard.dismiss();
                        keyboard.hide();
                    }
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }

        }
    };

    /**
     * If the field already has focus, requestFocus fires no listener, so the listener is called
     * directly to redraw the eye icon; either way the cursor ends up after the text.
     */
    public void refocusPassword() {
        if (passwordEdit.isFocused()) {
            passwordFocusListener.onFocusChange(passwordEdit, true);
        } else {
            passwordEdit.requestFocus();
        }
        moveCursorToEnd();
    }

    /**
     * Each delete button carries the username to remove as its view tag.
     */
    private class DeleteAccountClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //删除历史登录的账号
            KGLog.d("info", "删除按钮被点击");
            boolean delete = userDao.deleteUser((String) v.getTag());
            if (delete) {
                ArrayList<String> userNames = getUserNames();
                userNameWindow.setUserNames(userNames);
                // When the last account is gone, a stored login platform equal to either
                // password-page value is reset to an empty string; other platform values are kept.
                if (userNames == null || userNames.isEmpty()) {
                    String loginPlatform = AppCommonPref.getInstance().getString("login_platformname", null);
                    if (!TextUtils.isEmpty(loginPlatform)) {
                        if ("login_page_phone".equals(loginPlatform) || "login_page_pwd".equals(loginPlatform)) {
                            AppCommonPref.getInstance().putString("login_platformname", "");
                        }
                    }
                }
            }
            // Called whether or not the delete succeeded.
            refreshDropdown();
        }
    }

    /**
     * 刷新下拉列表
     */
    public void refreshDropdown() {
        // An empty account list hides the arrow, blanks both fields and closes the popup.
        ArrayList<String> userNames = getUserNames();
        if (userNames != null && !userNames.isEmpty()) {
            dropdownIcon.setVisibility(View.VISIBLE);
        } else {
            dropdownIcon.setVisibility(View.GONE);
            usernameEdit.setText("");//如果历史的账号为空，则清除登录页面的账号密码
            passwordEdit.setText("");
            if (userNameWindow != null && userNameWindow.isShowing()) {
                userNameWindow.dismiss();
            }
        }
    }

    /**
     * Returns a fresh list of usernames in DAO order, empty rather than null when nothing is
     * saved.
     */
    private ArrayList<String> getUserNames() {
        ArrayList<UserStateInfo> allUsers = userDao.getAllUsers();//获取所有保存的账号
        ArrayList<String> user = new ArrayList<>();
        int size = allUsers.size();
        if (size > 0) {
            for (UserStateInfo userStateInfo : allUsers) {
                user.add(userStateInfo.getUsername());
            }
        }
        return user;
    }


    private ArrayList<UserStateInfo> getSavedAccounts() {//获取数据库的信息
        return userDao.getAllUsers();
    }

    /**
     * Asks the system input method to hide using the password field's window token; the custom
     * keyboard panel is not touched.
     */
    private void hideKeyboard() {//隐藏软键盘
        InputMethodManager imm = (InputMethodManager) activityRef.get().getSystemService(Context.INPUT_METHOD_SERVICE);

        // 隐藏软键盘
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 进行登录地方
     */
    private void doLogin() {
        // Guards run in order: network, accepted terms, non-empty username, then non-empty
        // password; the first failure returns without sending a request.
        if (!ToolUtils.checkNetwork(activityRef.get())) {//没有网络
            ToolUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.err_no_net));
            return;
        }

        if (!oneKeyChecker.checkTermsAccepted()) {
            return;
        }

        String userName = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        // While hidden the field holds masked text, so it is unmasked here; while the eye is held
        // the field already shows plain text.
        if (!passwordVisible) {
            //如果密码不是可见的情况下，将密码进行解码
            password = keyboard.applyXorMask(password);
        }

        // Reads the checkbox at submit time and passes it on to the login call.
        rememberPwd = rememberPwdBox.isChecked();//记住密码的boolean

        // Rejects an empty name and a name of exactly one space.
        if (userName == null || userName.length() == 0 || userName.equals("") || userName.equals(" ")) {//空或者空格，则提示
            ToolUtils.showToast(activityRef.get(), R.string.err_user_null);
            usernameEdit.requestFocus();
            return;
        }


        // Checked after unmasking, so it tests the value that is actually sent.
        if (password == null || password.length() == 0 || password.equals("")) {//如果密码为空则toast提示
            ToolUtils.showToast(activityRef.get(), R.string.err_pwd_null);
            passwordEdit.requestFocus();
            moveCursorToEnd();
            return;
        }

        // The request starts right away while the loading dialog is only scheduled 100 ms later.
        showLoading();//显示进度条
        loginPresenter.loginWsing(userName, password, rememberPwd);//调用登录接口
    }

    private void moveCursorToEnd() {
        String text = passwordEdit.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            passwordEdit.setSelection(text.length());
        }
    }

    private void showLoading() {
        // Back while loading cancels every request tagged with moduleName and closes the dialog;
        // returning false lets the dialog handle the key as well.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activityRef.get());
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        MyApplication.getRequestQueenManager().cancelAll(moduleName);
                        loadingDialog.cancel();
                    }
                    return false;
                }
            });
        }
        // If hideLoading runs within 100 ms, the pending task is removed and the dialog never
        // appears.
        handler.postDelayed(showDialogTask, 100);
    }

    Runnable showDialogTask = new Runnable() {
        @Override
        public void run() {
            // Skips showing when the dialog is already visible or the activity is gone or
            // finishing.
            if (!loadingDialog.isShowing() && activityRef.get() != null && !activityRef.get().isFinishing()) {
                loadingDialog.show();
            }
        }
    };

    /**
     * Fills the username from the tapped row, then looks that account up to restore its password.
     */
    private AdapterView.OnItemClickListener userNameItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//为item监听事件
            TextView userNameTextView = view.findViewById(R.id.tv_item_username_dropdown);
            usernameEdit.setText(userNameTextView.getText());
            UserStateInfo user = userDao.queryUser(usernameEdit.getText().toString());//查询该账号的本地数据
            if (user != null && user.isSavePwd()) {
                //存在保存的密码则回显
                try {
                    // With the eye held the plain decrypted password is shown; otherwise it is
                    // masked to match what doLogin expects.
                    if (passwordVisible) {
                        passwordEdit.setText(AESEncryptor.decrypt(user.getPwd()));
                    } else {
                        passwordEdit.setText(keyboard.applyXorMask(AESEncryptor.decrypt(user.getPwd())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // No saved password: clears the field and unchecks remember, which also stores
                // false through the checkbox listener.
                passwordEdit.setText("");
                rememberPwdBox.setChecked(false);
            }
            userNameWindow.dismiss();

        }
    };

    /**
     * what 1 and 3 share the success path by fall-through, 5 only shows the server message, and
     * any other value just hides the loading dialog.
     */
    @Override
    public void onLogicCallback(LogicResult result, int what) {
        hideLoading();
        switch (what) {
            case 1:

            case 3:
                // When skipBackgroundService is set and the result carries a positive bind type
                // with a ticket, a CheckCallback host may veto; onCheck returning false stops
                // before any success handling, and its first argument is true only for what 1.
                if (LoginState.skipBackgroundService) {
                    int bindType = result.getArg1();
                    String bindTicket = result.getStr1();
                    if (bindType > 0 && !TextUtils.isEmpty(bindTicket)) {
                        if (activityRef != null && activityRef.get() != null && activityRef.get() instanceof CheckCallback) {
                            if (!((CheckCallback) activityRef.get()).onCheck(what == 1, false, bindType, bindTicket)) {
                                return;
                            }
                        }
                    }
                }
                // Records the password page as the last login platform, one of the values
                // DeleteAccountClickListener resets.
                AppCommonPref.getInstance().putString("login_platformname", "login_page_pwd");
                PlayerController.setCurrentSong(PlayerController.fetchCurrentSong());
                ToolUtils.showToast(activityRef.get(), result.getMessage());
                MyApplication.getInstance().loginSuccess();

                // OneKeyMarker is posted only when a listener is registered.
                if (loginListener != null) {
                    EventBus.getDefault().post(new OneKeyMarker());
                    loginListener.onLoginSuccess();
                }
                break;
            case 5:
                ToolUtils.showToast(activityRef.get(), result.getMessage());
                break;

        }
    }

    /**
     * 隐藏进度条
     */
    private void hideLoading() {
        handler.removeCallbacks(showDialogTask);
        // Cancels only a showing dialog of a live, non-finishing activity.
        if (activityRef.get() != null && !activityRef.get().isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * Runs on the main thread; 10005 hides the loading dialog, and 40001 also shows a generic
     * network error when the message carries no object.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10005:
                    hideLoading();
                    break;
                case 40001:
                    hideLoading();
                    if (msg.obj == null) {
                        ToolUtils.showToast(activityRef.get(), R.string.other_net_err);
                    }
                    break;
            }
        }
    };

    /**
     * Clears the quick-login instance and resets the state of both third-party LoginManager
     * classes.
     */
    public void logoutThirdParty() {
        KugouQuickLogin.clearInstance();
        com.bravenor.ringthirdpartlogin.LoginManager.reset();
        LoginManager.reset();
    }

}
