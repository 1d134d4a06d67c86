/*
 * Shows the phone number detected for one-tap login and signs the user in by passing the entity's
 * token to a login helper. initViews depends on the entity loaded in readIntentData, using its
 * phone number for the number text and its mobile type to pick the agreement title and link. The
 * login button requires the terms box to be accepted, shows a loading dialog and calls
 * loginWithToken. onLogicCallback then closes the dialog and, on success, marks the app logged in,
 * posts OneKeyMarker and records the login platform name. finish() is called from OnLoginSuccess.
 */
package com.dalvotix.client.login.onekey;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.login.onekey.a.OneKeyMarker;
import com.dalvotix.client.login.onekey.entity.MobileOneClickEntity;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.BoldTextView;
import com.ypy.eventbus.EventBus;

public class OneKeyLoginActivity extends SingBaseCompatActivity {

    /**
     * Intent extra key under which callers put the Parcelable MobileOneClickEntity.
     */
    public static final String KEY_ENTITY = "key_entity";

    private LinearLayout loginLayout;
    private ImageView headIcon;
    private TextView phoneNumText;
    private TextView loginButton;
    private TextView otherText;
    private TextView agreementText;
    private ImageView leftIcon;
    private RecyclerView loginList;
    private ImageView rightIcon;

    private LoadingDialog loadingDialog;
    private MobileOneClickEntity loginEntity;
    private ThirdPartyLoginPanel viewHelper;

    @Override
    protected com.jalratia.wsing.base.BaseLogic creatLogic() {
        // Two classes named OneKeyLoginHelper are used here. The fully qualified one returned here
        // is the logic object that performs the login, while the unqualified one in this package
        // supplies only the static report calls.
        return loginOneKey();
    }

    protected com.dalvotix.client.login.onekey.b.OneKeyLoginHelper loginOneKey() {
       return new com.dalvotix.client.login.onekey.b.OneKeyLoginHelper(this,TAG,this);
    }

    @Override
    protected void initClass() {
    }

    @Override
    protected void readIntentData(Intent intent) {
        loginEntity = intent.getParcelableExtra(KEY_ENTITY);
    }

    @Override
    protected void findViews() {
        findLayerViews();
        loginLayout = findViewById(R.id.loginLayout);
        headIcon = findViewById(R.id.head_icon);
        phoneNumText = findViewById(R.id.num);
        loginButton = findViewById(R.id.bt_one_key_login);
        otherText = findViewById(R.id.other);
        agreementText = findViewById(R.id.textView3);
        leftIcon = findViewById(R.id.left_icon);
        loginList = findViewById(R.id.recycle_login);
        rightIcon = findViewById(R.id.right_icon);
        viewHelper = new ThirdPartyLoginPanel(this,loginLayout, 2);
    }

    @Override
    protected void initViews() {
        // The number is shown as the entity gives it, with a fixed +86 prefix; the back button is
        // hidden but keeps its space, since INVISIBLE is used rather than GONE.
        phoneNumText.setText("+86 " + loginEntity.getPhoneNum());
        backButton.setVisibility(View.INVISIBLE);

        // The first argument is the agreement title and the second its link, both chosen from the
        // entity's mobile type.
        viewHelper.termCheckBox.setAgreementLinks(goPhoneLogin(),goPasswordLogin());

        helpButton.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_b2));
        titleView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_b2));
        findViewById(R.id.login_title_bar).setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        ((BoldTextView)titleView).setBold(false);
        titleView.setText("登录统一认证");
        if (StatusBarHelper.isStatusBar()) {
            StatusBarUtils.setStatusBarColor(this, SkinManager.getInstance().getInteger(R.color.b_color_c8),false);
        }
    }

    @Override
    protected void addListeners() {
        loginButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                OneKeyLoginHelper.reportClick2017();
                // Returns without showing the dialog or calling the helper when the terms are not
                // accepted.
                if(!viewHelper.checkTermsAccepted())return;

                // Built lazily on the first accepted click and reused; onLogicCallback cancels
                // this same instance for each code it handles.
                if(loadingDialog == null){
                    loadingDialog = new LoadingDialog(OneKeyLoginActivity.this);
                }
                loadingDialog.show();
                ((com.dalvotix.client.login.onekey.b.OneKeyLoginHelper)logic).loginWithToken(loginEntity.getToken());
            }
        });

        otherText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                Intent intent = new Intent(OneKeyLoginActivity.this, AllLoginActivity.class);
                // show 0 selects what AllLoginActivity displays; PhoneCheckFragment passes 1
                // together with a RegEntity.
                intent.putExtra("show", 0);
                startActivity(intent);

            }
        });
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected void beginAction() {
        OneKeyLoginHelper.reportExposure2016();
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        OneKeyLoginHelper.reportClick2018();
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_one_key_login;
    }

    @Override
    public void onLogicCallback(LogicResult result, int logicWhat) {
        switch (logicWhat){
            case 201904:
                loadingDialog.cancel();
                showToast(result.getMessage());
                break;
            // On success the platform name is saved under login_platformname; this branch does not
            // finish the activity, which happens in OnLoginSuccess.
            case 201905:
                loadingDialog.cancel();
                showToast(result.getMessage());
                MyApplication.getInstance().loginSuccess();
                EventBus.getDefault().post(new OneKeyMarker());
                AppCommonPref.getInstance().putString("login_platformname", "login_page_one_key");
                break;
            // This code only closes the dialog, with no message.
            case 201906:
                loadingDialog.cancel();
                break;
        }
    }
    /**
     * Maps mobile type 1, 2 or 3 to its own agreement title, and any other value falls back to the
     * type 1 title. goPasswordLogin uses the same mapping for the link, so the title and link
     * always match.
     */
    private String goPhoneLogin(){
        if (loginEntity.getMobileType() == 1){
            return "《中国移动认证服务条款》";
        }else if (loginEntity.getMobileType() == 2){
            return "《中国联通认证服务条款》";
        }
        else  if (loginEntity.getMobileType() == 3){
            return "《中国电信天翼账号服务条款》";
        }
        return "《中国移动认证服务条款》";
    }

    private String goPasswordLogin(){
        if (loginEntity.getMobileType() == 1){
            return "https://wap.cmpassport.com/resources/html/contract.html";
        }else if (loginEntity.getMobileType() == 2){
            return "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
        }
        else  if (loginEntity.getMobileType() == 3){
            return "https://e.189.cn/sdk/agreement/detail.do";
        }
        return "https://wap.cmpassport.com/resources/html/contract.html";
    }

    @Override
    protected void OnLoginSuccess() {
        super.OnLoginSuccess();
        //登录成功，做登录成功的相关操作
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the third-party login panel; the null check covers destruction before findViews
        // has created it.
        if(viewHelper != null)viewHelper.releaseThirdPartyLogins();
    }
}
