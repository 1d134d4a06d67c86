/*
 * Shows one large circle group: the intent's id and title become a Part, which an embedded
 * OtherPlateFragment displays. When the intent carries a user id, beginAction asks CircleApplyList
 * for that user's block status, and a reply with command 10 and arg1 -1 can show GuideCreateDialog
 * once per user. That dialog and the apply button both lead to createClick. createClick requires
 * login, fetches the real-name certification status, and then opens CreatePlateActivity, reports a
 * pending review or offers the certification page.
 */
package com.dalvotix.client.community.active;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.community.CreatePlateActivity;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.GuideCreateDialog;
import com.dalvotix.client.community.OtherPlateFragment;
import com.dalvotix.client.community.SearchPlateActivity;
import com.dalvotix.client.community.entity.Part;
import com.dalvotix.client.community.list.CircleApplyList;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.login.onekey.OneKeyLoginHelper;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.LogoutDialog;

public class HOFActivity extends SingBaseCompatActivity implements GuideCreateDialog.CreateClickListener {

    /**
     * Extra toolbar button, shown with indent_icon and tinted by the skin; a tap opens
     * SearchPlateActivity.
     */
    private ImageView twoButton;

    /**
     * Intent extra keys: KEY_ID is required, while KEY_TITLE and KEY_USER_ID may be absent.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_ID = "big_id";
    public static final String KEY_USER_ID = "userid";
    private String title;
    private String bigId;
    private Part part;
    private String userId;
    private ImageView applyButton;
    /**
     * A new dialog is created on each createClick and cancelled by whichever certification
     * callback arrives.
     */
    private LoadingDialog recordDialog;

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }


    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected CircleApplyList loginOneKey() {
        return new CircleApplyList(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_hof;
    }

    @Override
    protected void readIntentData(Intent intent) {
        bigId = intent.getStringExtra(KEY_ID);
        title = intent.getStringExtra(KEY_TITLE);
        userId = intent.getStringExtra(KEY_USER_ID);
        // finish() does not end this method, so the Part below is still built when the id is
        // missing.
        if (TextUtils.isEmpty(bigId)) {
            showToast("数据错误");
            finish();
        }
        part = new Part();
        part.setGroup_id(bigId);
        part.setGroup_name(title);
    }

    @Override
    protected void findViews() {
        findLayerViews();
        twoButton = (ImageView) findViewById(R.id.two_btn);
        applyButton = (ImageView) findViewById(R.id.to_apply);
    }

    @Override
    protected void initViews() {
        titleView.setText(title);
        OtherPlateFragment hofPlateFragment = OtherPlateFragment.newInstance(part);
        // replace keeps at most one plate fragment in fragment_content.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, hofPlateFragment).commit();
        twoButton.setVisibility(View.VISIBLE);
        twoButton.setImageResource(R.drawable.indent_icon);
        twoButton.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t1));
    }

    @Override
    protected void addListeners() {
        applyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                createClick();
            }
        });
        twoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap reports a search entry with argument 0 before the search screen starts.
                CommunityStats.reportCircleSearch(0);
                Intent it = new Intent(HOFActivity.this, SearchPlateActivity.class);
                startActivity(it);
            }
        });
    }

    @Override
    protected void beginAction() {
        // Without a user id no status check is requested, and the guide dialog depends on this
        // check.
        if (!TextUtils.isEmpty(userId))
            ((CircleApplyList) logic).checkBlockStatus(userId);
    }

    @Override
    public void onLogicCallback(LogicResult result, int command) {
        // Only command 10 is handled, and within it only arg1 -1 leads to the guide dialog.
        switch (command) {
            case 10:
                int ret = result.getArg1();
                result.getArg2();
                switch (ret) {
                    case -1:
                        // The preference key includes the user id, so the guide is tracked per
                        // user; the default of true means it shows while the key is unset.
                        if (AppPreference.getInstance().getBoolean("GuideCreateDialog" + userId, true)) {
                            GuideCreateDialog guideCreateDialog = new GuideCreateDialog(HOFActivity.this);
                            guideCreateDialog.setSuffix(userId);
                            guideCreateDialog.setCreateListener(this);
                            guideCreateDialog.show();
                        }
                        break;
                }

                break;
        }
    }

    @Override
    public void createClick() {
        // When the user is not logged in and LoginPanel.requireLogin returns true, the method
        // stops; if it returns false, the flow goes on to the certification check.
        if (!MyApplication.getInstance().isLogin) {
            if (LoginPanel.requireLogin(this))
                return;
        }
        OneKeyLoginHelper.reportClick2022();
        recordDialog = new LoadingDialog(HOFActivity.this);
        recordDialog.show();
        // Results come back through the callback; both outcomes cancel the loading dialog, and a
        // failure shows the returned message as a toast.
        CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(HOFActivity.this), "", new CertStatusInfoLogic.CertStatusCallback() {
            @Override
            public void onSuccess(int status) {
                handleCertifyResult(status);
                recordDialog.cancel();
            }

            @Override
            public void onFailure(int code, String msg) {
                HOFActivity.this.showToast(msg);
                recordDialog.cancel();
            }
        });
    }

    private void handleCertifyResult(int status) {
        // Status 1 opens circle creation, 0 reports that the real-name review is pending, and any
        // other value opens a prompt whose confirm button leads to the certification page.
        if (status == 1) {
            startActivity(new Intent(this, CreatePlateActivity.class));
        } else if (status == 0) {
            ToastUtils.show(this, "您的实名认证信息正在审核中");
        } else {
            // LogoutDialog serves as a two-button confirm here, and only its right button gets a
            // listener.
            LogoutDialog certifyDialog = new LogoutDialog(this);
            certifyDialog.setCancelText("再想想");
            certifyDialog.setExitText("去认证");
            certifyDialog.setMessage("需满18岁实名认证后才能创建圈子喔");
            certifyDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    ActivityUtils.toCertification(HOFActivity.this);
                }
            });
            certifyDialog.show();
        }
    }
}
