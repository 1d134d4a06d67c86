/*
 * Shows the signed-in user's gift wall, with a cover image and two tabs (received and sent gifts)
 * that swap between two fragments. The user comes first from the intent extra and is then replaced
 * by a copy fetched through CertStatusInfoLogic, and the cover is redrawn each time. Tab changes
 * flow from the radio-button listeners through onCheckedChanged(int) into switchFragment, which
 * hides the current fragment and adds or shows the chosen one. The fragments list built in
 * initClass must exist before any switch. toFansListActivity and sendWork are public entry points
 * that read the same user field.
 */
package com.dalvotix.client.myhome.giftwall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.NightModeUtils;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.FansListActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.giftwall.logic.GiftWallSubLoader;
import com.dalvotix.client.myhome.giftwall.fragment.ReceivedGiftFragment;
import com.dalvotix.client.myhome.giftwall.fragment.SendGiftFragment;
import com.dalvotix.client.myhome.visitor.ui.GiftWallActivity;
import com.dalvotix.client.uploads.v663.GetFileActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

public class MyGiftWallActivity extends SingBaseCompatActivity {
    private FrescoDraweeView coverView;
    private RadioButton sendButton;
    private RadioButton receiveButton;
    /**
     * The fragment shown last. switchFragment hides it before showing the next one; it stays null
     * until the first switch.
     */
    private Fragment currentFragment;
    private View presentLayout;
    /**
     * Null when the intent has no user extra, and the click handler and showCover return early in
     * that case. A successful fetch in beginAction overwrites it.
     */
    private User user;
    /**
     * Index 0 is the received fragment and index 1 the sent fragment. onCheckedChanged maps
     * R.id.receive to 0 and R.id.send to 1, so this order must stay in step with that switch.
     */
    private ArrayList<Fragment> fragments;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected GiftWallSubLoader loginOneKey() {
        return new GiftWallSubLoader(TAG, this);
    }

    @Override
    protected void readIntentData(Intent data) {
        this.user = (User) data.getSerializableExtra("com.dalvotix.client.userInfo");
    }

    @Override
    protected void initClass() {
        // New fragment instances are created on every initClass.
        fragments = new ArrayList<>();
        fragments.add(ReceivedGiftFragment.newInstance());
        fragments.add(SendGiftFragment.newInstance());
        // Fragments left in the manager under the same simple-name tags, such as ones restored
        // when the activity is recreated, are removed. Without this, the add in switchFragment
        // would stack a second fragment under the same tag.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        removeFragment(transaction, ReceivedGiftFragment.class);
        removeFragment(transaction, SendGiftFragment.class);
        transaction.commit();
    }

    @Override
    protected void findViews() {
        findLayerViews();
        coverView = (FrescoDraweeView) findViewById(R.id.coverIv);
        presentLayout = findViewById(R.id.presentLayout);
        sendButton = (RadioButton) findViewById(R.id.send);
        receiveButton = (RadioButton) findViewById(R.id.receive);

    }

    @Override
    protected void initViews() {
        backButton.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t1));
        helpButton.setAnimationColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
        titleView.setText("");

        StatusBarHelper.setTranslucentStatusBar(this, this.getWindow(), null, null);
        StatusBarUtils.setStatusBarColor(this, SkinManager.getInstance().getInteger(R.color.transparent), !NightModeUtils.isNightMode(this));

        // Receive is the default tab. The fragment for it is first shown by the runnable posted in
        // beginAction, which reads this checked state.
        receiveButton.setChecked(true);
        sendButton.setChecked(false);
    }

    @Override
    protected void addListeners() {
        // Opens the ranking-style GiftWallActivity for the current user, passing the id as "ID"
        // and the whole User in a bundle.
        presentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    return;
                }
                GiftWallUmsTracker.trackRankClick();
                Intent intent = new Intent(MyGiftWallActivity.this, GiftWallActivity.class);
                intent.putExtra("ID", user.getId());
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.dalvotix.client.userInfo", user);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The two radio buttons are kept mutually exclusive by hand: checking one unchecks the
        // other. Only the checked=true callback acts, so the unchecked callback this triggers does
        // nothing.
        sendButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MyGiftWallActivity.this.onCheckedChanged(buttonView.getId());
                    receiveButton.setChecked(false);
                    GiftWallUmsTracker.trackTypeExposure(getTab());
                }
            }
        });
        receiveButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MyGiftWallActivity.this.onCheckedChanged(buttonView.getId());
                    sendButton.setChecked(false);
                    GiftWallUmsTracker.trackTypeExposure(getTab());
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void beginAction() {
        showCover();
        // Posted so it runs after the current message, when the checked state set in initViews is
        // in place. It shows the fragment for whichever tab is checked (receive by default) and
        // reports exposure with that tab's label.
        receiveButton.post(new Runnable() {
            @Override
            public void run() {
                if(receiveButton.isChecked()){
                    MyGiftWallActivity.this.onCheckedChanged(R.id.receive);
                }else if(sendButton.isChecked()){
                    MyGiftWallActivity.this.onCheckedChanged(R.id.send);
                }
                GiftWallUmsTracker.trackTypeExposure(getTab());
            }
        });
        CertStatusInfoLogic certStatusInfoLogic = CertStatusInfoLogic.getInstance();
        // Fetches fresh info for the logged-in user's id. On success it replaces the intent's user
        // and redraws the cover; on failure the intent's user is kept and nothing is shown.
        certStatusInfoLogic.getUserInfo(UserApi.getUserId(), TAG, new CertStatusInfoLogic.UserInfoCallback() {
            @Override
            public void onSuccess(User userG) {
                user = userG;
                showCover();
            }

            @Override
            public void onFailure(String errMsg) {
            }
        });

    }

    private void showCover() {
        if (user == null) {
            return;
        }
        // The literal "no photo" marks a user without a photo, and the bundled default background
        // is shown instead.
        if (!user.getPhoto().equals("no photo")) {
            coverView.setBigImageURI(user.getPhoto());
        } else {
            coverView.setImageResId(R.drawable.gift_wall_user_bg_default);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so exposure is reported once per resume, both
        // times with the buildPrePath value.
        GiftWallUmsTracker.trackFansExposure(buildPrePath());
        StatisticsReporter.reportExposure28(buildPrePath());
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_my_giftwall;
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int flag) {

    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        GiftWallUmsTracker.trackGiftWallClick();
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    /**
     * The first selection of an index adds its fragment to R.id.content, tagged with the class
     * simple name that removeFragment looks up. Later selections only show it. Hiding instead of
     * replacing keeps each fragment's state. Example: receive, then send, then receive means add
     * received; hide received and add sent; hide sent and show received.
     */
    private void switchFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragments.get(index).isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.content, fragments.get(index), fragments.get(index).getClass().getSimpleName()).commit();
        } else {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.show(fragments.get(index)).commit();
        }
        currentFragment = fragments.get(index);
    }


    public void onCheckedChanged(int id) {
        switch (id) {
            case R.id.receive:
                switchFragment(0);
                break;
            case R.id.send:
                switchFragment(1);
                break;

            default:
                break;
        }
    }


    /**
     * Only queues the removal on the given transaction; the caller must commit it, as initClass
     * does.
     */
    private void removeFragment(FragmentTransaction transtction, Class clazz) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName());
        if (fragment != null) {
            transtction.remove(fragment);
        }
    }


    /**
     * Opens the fans list for the current user, passing "Type" "listfriends", the id, the User
     * object and isHome=false. It reads user, so user must already be set from the intent or the
     * fetch.
     */
    public void toFansListActivity() {
        GiftWallUmsTracker.trackSendClick();
        Intent intent = new Intent();
        intent.setClass(getContext(), FansListActivity.class);
        intent.putExtra("Type", "listfriends");
        intent.putExtra("ID", user.getId());
        intent.putExtra("User", user);
        intent.putExtra("isHome", false);
        startActivity(intent);
    }

    public void sendWork() {
        GiftWallUmsTracker.trackButtonClick();
        // The AU value decides the path: 1 opens the file picker when external storage exists and
        // otherwise shows a toast; 0 shows a toast; any other value opens a dialog offering
        // certification.
        final int certificationStatus = user.getAU();
        if (certificationStatus == 1) {
            if (ToolUtils.isExistSdcard()) {
                Intent intent = new Intent();
                intent.setClass(this, GetFileActivity.class);
                startActivity(intent);
            } else {
                ToastUtils.show(this, "SD卡不可用，暂时不能上传歌曲");
            }
        } else if (certificationStatus == 0) {
            ToastUtils.show(this, "实名认证通过后才可以上传歌曲");
        } else {
            final LogoutDialog logoutDialog = new LogoutDialog(this);
            logoutDialog.setCancelText("取消").setExitText("实名认证").setTitle("需实名认证才可以上传歌曲").setCancelListener(new LogoutDialog.CancelListener() {
                @Override
                public void leftClick() {
                    logoutDialog.cancel();
                }
            }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    CertStatusInfoLogic certStatusInfoLogic = CertStatusInfoLogic.getInstance();
                    // The confirm button re-queries certification with the login sign. Status 1
                    // and 0 show toasts, any other status opens the certification screen, and a
                    // failure shows the server's message. The dialog closes right away rather than
                    // waiting for the reply.
                    certStatusInfoLogic.getCertificationInfo(UserApi.getLoginSign(MyGiftWallActivity.this), "", new CertStatusInfoLogic.CertStatusCallback() {
                        @Override
                        public void onSuccess(int status) {
                            if (status == 1) {
                                ToastUtils.show(MyGiftWallActivity.this, "已认证");
                            } else if (status == 0) {
                                ToastUtils.show(MyGiftWallActivity.this, "您的实名认证信息正在审核中");
                            } else {
                                ActivityUtils.toCertification(MyGiftWallActivity.this);
                            }
                        }

                        @Override
                        public void onFailure(int code, String errMsg) {
                            ToastUtils.show(MyGiftWallActivity.this, errMsg);
                        }
                    });
                    logoutDialog.cancel();
                }
            });
            logoutDialog.show();
        }
    }

    /**
     * Returns the checked button's label, testing send first, or "" when neither is checked. The
     * label is used as the exposure-tracking tab value.
     */
    public String getTab() {
        if (sendButton.isChecked()) {
            return sendButton.getText().toString();
        } else if (receiveButton.isChecked()) {
            return receiveButton.getText().toString();
        }
        return "";
    }
}
