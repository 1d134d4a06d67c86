/*
 * Hosts the community screen: a two-tab ViewPager with the follow list at index 0 and the
 * interest-circle list at index 1. It also has a search button, an apply button that opens a
 * create dialog, and a create-plate entry. messageCount caches the user's real-name certification
 * status from CertStatusInfoLogic. Login, logout and TaggedHolder events reset it to unsetCount so
 * it is fetched again. Creating a plate requires login and then branches on that status. The apply
 * button's visibility is driven both by page changes and by IndexHolder events from the follow
 * fragment.
 */
package com.dalvotix.client.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragmentWithUmeng;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.holder.TaggedHolder;
import com.dalvotix.client.community.dialogs.SendTypeDialog;
import com.dalvotix.client.community.event.IndexHolder;
import com.dalvotix.client.hof.HofUmsTracker;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.login.onekey.OneKeyLoginHelper;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class CommunityMainFragment extends SingBaseSupportFragmentWithUmeng {

    private MagicIndicator tabIndicator;
    private ImageView applyButton;
    private View createPlateView;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private CommunityFcousFragment fcousFragment;
    private HotPlateFragment hotPlateFragment;
    private SendTypeDialog createPlateDialog;
    private String[] tabTitles = {"关注 ", " 兴趣圈 "};
    /**
     * unsetCount marks "status not fetched yet". Only inequality with it is checked, so any other
     * value, fetched or not, counts as a known status.
     */
    int unsetCount = -819;
    private int messageCount = unsetCount;

    @Override
    protected com.jalratia.wsing.base.BaseLogic createLogic() {
        return createClientLogic();
    }

    @Override
    protected void handleArguments(Bundle bundle) {
    }

    @Override
    protected void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.client_layer_back_button);
        tabIndicator = (MagicIndicator) view.findViewById(R.id.rg_title_common);
        applyButton = (ImageView) view.findViewById(R.id.to_apply);
        createPlateView = view.findViewById(R.id.createPlate);
        viewPager = (ViewPager) view.findViewById(R.id.vp);
    }

    @Override
    protected void initListeners() {
        backButton.setVisibility(View.VISIBLE);
        fragments = new ArrayList<>();
        fcousFragment = new CommunityFcousFragment();
        hotPlateFragment = new HotPlateFragment();
        fragments.add(fcousFragment);
        fragments.add(hotPlateFragment);
        viewPager.setAdapter(new FragmentListPagerAdapter<>(getChildFragmentManager(), fragments));
        // The limit equals the page count (2), so both child fragments stay alive and keep their
        // loaded lists when the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        MagicIndicatorHelper.baseInit(24, 16, 10, 10, 10, getActivity(), tabIndicator, viewPager, Arrays.asList(tabTitles), null);
        applyButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        applyButton.setVisibility(View.VISIBLE);
        messageCount = unsetCount;
        loadMessageCount();
    }

    @Override
    public void onLogoutSuccess() {
        super.onLogoutSuccess();
        viewPager.setCurrentItem(1);
        messageCount = unsetCount;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_community_main;
    }

    @Override
    protected void initState2() {
    }

    @Override
    protected void initAdapter() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite the field name, this button opens SearchPlateActivity and does not go
                // back.
                CommunityStats.reportCircleSearch(0);
                Intent intent = new Intent(getActivity(), SearchPlateActivity.class);
                startActivity(intent);
            }
        });

        applyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!MyApplication.getInstance().isLogin) {
                    toLogin();
                    return;
                }
                // The dialog is created once and reused. onActivityResult forwards results to this
                // same instance.
                if (createPlateDialog == null) {
                    createPlateDialog = new SendTypeDialog(CommunityMainFragment.this, 0);
                }
                createPlateDialog.show();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                focusTabBar();
                if (position == 1) {
                    HofUmsTracker.trackExposure2032();
                }

                if (position == 2) {
                    HofUmsTracker.trackExposure2031();
                }

                // On the follow tab the apply button is hidden for guests, and also when the
                // follow fragment shows posts and not plates. For example, a logged-in user whose
                // result 2 arrived gets hasItems false, so the button is hidden. Every other tab
                // shows it.
                if (position == 0) {
                    if (!MyApplication.getInstance().isLogin) {
                        applyButton.setVisibility(View.GONE);
                    }
                    if (fcousFragment != null && !fcousFragment.hasItems()) {
                        applyButton.setVisibility(View.GONE);
                    }
                } else {
                    applyButton.setVisibility(View.VISIBLE);
                }
                //圈子Tab点击
                if (position == 0) {
                    CommunityStats.reportBbsFollow();
                } else if (position == 1) {
                    CommunityStats.reportBbsCircle();
                } else if (position == 2) {
                    CommunityStats.reportBbsRecommend();

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        createPlateView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The click is reported before the login check, so guest clicks are counted too.
                OneKeyLoginHelper.reportClick2022();
                if (!MyApplication.getInstance().isLogin) {
                    toLogin();
                    return;
                }
                onCreatePlateClick();
            }
        });
    }

    @Override
    protected void loadData() {
        loadMessageCount();
        // The screen opens on the interest-circle tab, index 1. Logout switches back to it as
        // well.
        viewPager.setCurrentItem(1);
    }

    protected com.jalratia.wsing.base.BaseLogic createClientLogic() {
        return null;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (createPlateDialog != null) {
            createPlateDialog.onSendResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        focusTabBar();
    }

    private void focusTabBar() {
        tabIndicator.setFocusableInTouchMode(true);
        tabIndicator.requestFocus();
    }

    public void onEventMainThread(IndexHolder holder) {
        switch (holder.getIndex()) {
            case 0:
                // Index 0 comes from a plate result and always shows the button. Index 1 comes
                // from a posts result and hides the button only while the follow tab is current.
                applyButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (viewPager != null)
                    if (viewPager.getCurrentItem() == 0)
                        applyButton.setVisibility(View.GONE);
                break;
        }
    }

    private void loadMessageCount() {
        // Runs only when logged in. A failure leaves messageCount at unsetCount, so the next
        // create click fetches the status again.
        if (MyApplication.getInstance().isLogin)
            CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(getActivity()), "", new CertStatusInfoLogic.CertStatusCallback() {
                @Override
                public void onSuccess(int status) {
                    CommunityMainFragment.this.messageCount = status;
                }

                @Override
                public void onFailure(int code, String message) {

                }
            });
    }

    private void onCreatePlateClick() {
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        // A cached status is used straight away. Otherwise it is fetched, stored and then handled.
        // For example, right after login messageCount is unsetCount, so the click triggers a
        // fetch; a returned 1 is cached and opens CreatePlateActivity.
        if (messageCount != unsetCount) {
            handleCreatePlate(messageCount);
        } else {
            CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(getActivity()), "", new CertStatusInfoLogic.CertStatusCallback() {
                @Override
                public void onSuccess(int status) {
                    messageCount = status;
                    handleCreatePlate(messageCount);
                }

                @Override
                public void onFailure(int code, String message) {
                    showToast(message);
                }
            });
        }
    }

    private void handleCreatePlate(int status) {
        // Status 1 opens plate creation, status 0 shows an under-review toast, and any other value
        // shows a dialog whose confirm button goes to certification.
        if (status == 1) {
            startActivity(new Intent(getActivity(), CreatePlateActivity.class));
        } else if (status == 0) {
            ToastUtils.show(getActivity(), "您的实名认证信息正在审核中");
        } else {
            LogoutDialog logoutDialog = new LogoutDialog(getActivity());
            logoutDialog.setCancelText("再想想");
            logoutDialog.setExitText("去认证");
            logoutDialog.setTitle("需满18岁实名认证后才能创建圈子喔");
            logoutDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    ActivityUtils.toCertification(getActivity());
                }
            });
            logoutDialog.show();
        }
    }

    public void onEventMainThread(TaggedHolder holder) {
        KGLog.d("实名时间","收到:" + holder.getKind());
        // Discarding the cached status makes the next create click ask the server again.
        messageCount = unsetCount;
    }
}
