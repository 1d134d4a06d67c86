/*
 * Hosts the interaction screen: a pager with DynamicFragment at index 0 and
 * NewDynamicPlazaFragment at index 1 under a MagicIndicator title bar, plus header buttons for
 * posting, the follow list, creating a circle and logging in. onPostCreateHook builds the pages,
 * initAdapter wires the clicks, and loadData opens the plaza page. Each page change runs
 * onPageSelected, which drives the plaza banner and the header buttons. Login and logout re-run
 * updateApplyButton and updateLoginHint. EventBus handlers track the follow red dot and unread
 * total, show the newbie guide, and clear the cached real-name status that is checked before
 * creating a circle.
 */
package com.dalvotix.client.interaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import cn.jzvd.JZVideoPlayer;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragmentWithUmeng;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.holder.TaggedHolder;
import com.dalvotix.client.community.CreatePlateActivity;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.SearchPlateActivity;
import com.dalvotix.client.find.FriendsRelationship.FriendsListActivity;
import com.dalvotix.client.find.FriendsRelationship.stats.AddConcernStats;
import com.dalvotix.client.leaders.LeaderManager;
import com.dalvotix.client.leaders.entity.LeaderEntity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.login.onekey.OneKeyLoginHelper;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.push.entity.NewFriendsRedTipEvent;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.ParentViewPager;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class NewInteractionFragment extends SingBaseSupportFragmentWithUmeng implements ViewPager.OnPageChangeListener, MagicIndicatorHelper.TitleOnClickListener {
    /**
     * Used as the header's follow-list entry: on pages 0 and 1 its click opens
     * FriendsListActivity, and onPageSelected sets its icon for each page.
     */
    protected ImageView backButton;
    private ParentViewPager viewPager;
    private MagicIndicator indicator;
    private ArrayList<Fragment> fragments;
    private NewDynamicPlazaFragment plazaFragment;
    private DynamicFragment dynamicFragment;
    /**
     * Created on the first tap of applyButton and reused for every later tap.
     */
    private SendDynamicDialog dialog;
    private ImageView applyButton;
    /**
     * Shown or hidden only by the NewFriendsRedTipEvent handler.
     */
    private View redDot;
    /**
     * Unread count from the last type 1 red-tip event with a positive action, passed to
     * FriendsListActivity as the "total" extra. A type 2 event sets it to the empty string, and it
     * stays null until either event arrives.
     */
    private String unreadTotal;
    /**
     * Titles are in pager order, so the first names the DynamicFragment page and the second names
     * the plaza page.
     */
    private String[] tabTitles = {"关注 ", " 广场 "};
    private View createPlateButton;
    private View guideView;
    /**
     * Login prompt, shown only on the plaza page while logged out (see updateLoginHint).
     */
    private View loginView;

    @Override
    protected BaseLogic createLogic() {
        // Returns whatever onDrawn supplies, which is null in this class.
        return onDrawn();
    }

    @Override
    protected void initState2() {
        fragments = new ArrayList<>();
    }

    @Override
    protected void initViews(View v) {
        viewPager = v.findViewById(R.id.vp_active);
        indicator = v.findViewById(R.id.rg_title_common);
        applyButton = v.findViewById(R.id.to_apply);
        redDot = v.findViewById(R.id.rt_dot);
        backButton = v.findViewById(R.id.client_layer_back_button);
        createPlateButton = v.findViewById(R.id.createPlate);
        loginView = v.findViewById(R.id.toLogin);
    }

    @Override
    protected void initListeners() {
        // Sets the starting header state to match what onPageSelected sets for pages 0 and 1: add
        // icon on the back button, with the create-plate button and login prompt hidden.
        backButton.setImageResource(R.drawable.dynamic_add_icon);
        createPlateButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        loginView.setVisibility(View.GONE);
    }


    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
        // The runnable is posted on backButton, so nothing is scheduled before the view exists;
        // the lead event fires 4 seconds after each refresh.
        if(backButton!=null){
            backButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Posts lead id 1 with action 3. The LeaderEntity handler in this class acts
                    // only on lead id 2, so it ignores this event.
                    EventBus.getDefault().post(new LeaderEntity("NAME_INTERACTION", 1, 3));
                }
            },4000);
        }
    }

    protected TemplateListLoader onDrawn() {
        return null;
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
        // The order of the adds fixes the page indices used everywhere else: 0 is the follow feed
        // and 1 is the plaza.
        dynamicFragment = new DynamicFragment();
        plazaFragment = NewDynamicPlazaFragment.newInstance();
        fragments.add(dynamicFragment);
        fragments.add(plazaFragment);
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count (2) keeps both pages alive, so neither is destroyed
        // while the other is shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        MagicIndicatorHelper.baseInit(24, 16, 10, 10, 10, getActivity(), indicator, viewPager, Arrays.asList(tabTitles), this);
    }

    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_newinteraction;
    }

    public int getCurrentPage() {
        // Returns 0 before initViews has found the pager.
        if (viewPager != null) return viewPager.getCurrentItem();
        return 0;
    }

    @Override
    protected void initAdapter() {
        viewPager.addOnPageChangeListener(this);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built lazily, so one dialog serves every tap for the life of this fragment.
                if (dialog == null) {
                    dialog = new SendDynamicDialog(NewInteractionFragment.this, 1);
                }
                UmsEventReporter.reportWholePublish(1);
                DynamicUmsReporter.reportUserIdClick(String.valueOf(UserApi.getUserId()));
                dialog.show();

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 2 opens the circle search; pages 0 and 1 take the follow-list path below.
                if (viewPager.getCurrentItem() == 2) {
                    CommunityStats.reportCircleSearch(0);
                    Intent intent = new Intent(getActivity(), SearchPlateActivity.class);
                    startActivity(intent);
                }
                if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 1) {
                    AddConcernStats.addConcern();
                    // 点击关注，隐藏小红点
                    if (redDot.getVisibility() == View.VISIBLE) {
                        // The event is sent only while the dot is visible. Its action of 0 falls
                        // into the hide branch of the red-tip handler when the event's type is 1.
                        NewFriendsRedTipEvent newFriendsRedTipEvent = new NewFriendsRedTipEvent(1);
                        newFriendsRedTipEvent.action = 0;
                        EventBus.getDefault().post(newFriendsRedTipEvent);

                    }
                    // Marks the follow tip as seen in the common preferences; this is written on
                    // every tap, logged in or not.
                    AppCommonPref.getInstance().putString("care_tip_info", "1");

                    // Logged-out users go to login instead of the friends list. The red dot and
                    // the preference above are updated either way.
                    if (MyApplication.getMyApplication().isLogin) {
                        Intent intent = new Intent();
                        intent.putExtra("total", unreadTotal);
                        KGLog.d("debug", "传过去的红点个数-->" + unreadTotal);
                        intent.setClass(getActivity(), FriendsListActivity.class);
                        startActivity(intent);
                    } else {
                        toLogin();
                    }
                }
            }
        });

        // Debounced so rapid taps start one certification check. Login is checked here and again
        // inside handleCreatePlate.
        createPlateButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                CommunityStats.reportCircleCreate();
                if (!MyApplication.getInstance().isLogin) {
                   toLogin();
                    return;
                }
                handleCreatePlate();
            }
        });


        loginView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                toLogin();
            }
        });

    }

    /**
     * Sentinel meaning "real-name status not fetched yet". Any status returned by the
     * certification query replaces it, and a TaggedHolder event restores it.
     */
    int unsetState = -819;
    /**
     * Cached certification status: 1 allows creating a circle, 0 means the check is under review,
     * and any other fetched value prompts the user to certify.
     */
    private int createPlateState = unsetState;

    /**
     * 处理创建圈子
     */
    private void handleCreatePlate() {
        if (!MyApplication.getInstance().isLogin) {
           toLogin();
            return;
        }
        // A cached status skips the query. For example, after a first answer of 0, later taps show
        // the under-review toast directly.
        if (createPlateState != unsetState) {//已经查看过状态了的就直接处理
            handleCreatePlateState(createPlateState);
        } else {
            //还没查看实名状态的 查看
            CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(getActivity()), "", new CertStatusInfoLogic.CertStatusCallback() {
                @Override
                public void onSuccess(int status) {
                    // The answer is cached before it is acted on, so the next tap needs no query.
                    createPlateState = status;
                    handleCreatePlateState(createPlateState);
                }

                @Override
                public void onFailure(int code, String msg) {
                    // On failure the cache stays unset, so the next tap queries again.
                    showToast(msg);
                }
            });
        }
    }

    /**
     * 根据实名状态
     * @param createPlateState
     */
    private void handleCreatePlateState(int createPlateState){
        if (createPlateState == 1) {
            Intent intent = new Intent(getActivity(), CreatePlateActivity.class);
            startActivity(intent);
        } else if (createPlateState == 0) {
            ToastUtils.show(getActivity(), "您的实名认证信息正在审核中");
        } else {
            // Any status other than 1 or 0 lands here: a confirm dialog whose right button opens
            // the certification screen.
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

    public void onEventMainThread(TaggedHolder holder){
        KGLog.d("实名时间","收到:"+holder.getKind());
        // Clears the cached status so the next create-plate tap fetches it again; the holder's
        // kind is only logged.
        createPlateState = unsetState;
    }



    @Override
    protected void loadData() {
        viewPager.setCurrentItem(1);// 加载显示广场
        // The delayed call runs onPageSelected for the current page directly. This sets up the
        // plaza banner, data and header buttons even when the selection change did not reach the
        // page listener.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPageSelected(viewPager.getCurrentItem());
                }
            }, 150);
        }
    }

    public void onEventMainThread(LeaderEntity entity) {
        //根据命名名称来判断所属功能
        if (entity.getName().equals("NAME_INTERACTION")){
            if (entity.getLeadId() == 2) {
                if (entity.getAction() == 3) {
                    if (LeaderManager.getInstance().getNeedShowId("NAME_INTERACTION") == 2) {
                        //显示新手引导
                        showInteractionGuide();
                    }
                }
            }
        }
    }

    /**
     * 显示新手引导
     */
    public void showInteractionGuide() {
        // A ViewStub is removed from the layout once inflated, so later calls find null and reuse
        // the guideView kept from the first inflation.
        ViewStub stub = getView().findViewById(R.id.send_view_stub);
        if (null != stub) {
            guideView = stub.inflate();
        }
        LeaderManager.DismissCallback callback = new LeaderManager.DismissCallback() {
            @Override
            public void onDismiss() {
                // On dismiss, lead 2 is marked as shown and posted with action 1. The handler
                // above reacts only to action 3, so this does not reopen the guide.
                LeaderManager.getInstance().endShow("NAME_INTERACTION", 2);
                EventBus.getDefault().post(new LeaderEntity("NAME_INTERACTION", 2, 1));


            }
        };
        LeaderManager.getInstance().showLead(guideView, callback);

    }



    public void onEventMainThread(NewFriendsRedTipEvent event) {
        KGLog.d("debug", "推送——-》" + String.valueOf(event.action));
        int action = event.action;
        int type = event.type;
        // Type 1 drives the follow red dot: a positive action shows it and stores the total, while
        // zero or a negative action hides it. Type 2 only clears the stored total, and other types
        // are ignored.
        switch (type) {
            case 1:
                if (action > 0) {
                    unreadTotal = event.total;
                    KGLog.d("debug", "红点个数-->" + unreadTotal);
                    redDot.setVisibility(View.VISIBLE);
                } else {
                    redDot.setVisibility(View.GONE);
                }
                break;
            case 2:
                unreadTotal="";
                break;
        }


    }

    private void focusIndicator() {
        // Making the indicator focusable in touch mode lets requestFocus take effect while the
        // user is touching the screen.
        indicator.setFocusableInTouchMode(true);
        indicator.requestFocus();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The first block sets the banner and header for the page, the second reports the tab
        // click, and then the login prompt is refreshed for the new page.
        focusIndicator();
        if (0 == position) {
            updateApplyButton();
            plazaFragment.stopBanner();
            backButton.setImageResource(R.drawable.dynamic_add_icon);
            createPlateButton.setVisibility(View.GONE);
        } else if (1 == position) {
            updateApplyButton();
            // Entering the plaza starts its banner and refreshes its content; moving to page 0
            // stops the banner.
            plazaFragment.startBanner();
            plazaFragment.showInitialData();
            plazaFragment.refreshDynamicFragment();
            backButton.setImageResource(R.drawable.dynamic_add_icon);
            createPlateButton.setVisibility(View.GONE);
        } else if (2 == position) {
            updateApplyButton();
            plazaFragment.stopBanner();
            backButton.setImageResource(R.drawable.icon_search_20_6999);
            createPlateButton.setVisibility(View.VISIBLE);
        }

        if (0 == position) {
            DynamicUmsReporter.reportClick20108();
        } else if (1 == position) {
            DynamicUmsReporter.reportClick20109();
        } else if (2 == position) {
            DynamicUmsReporter.reportClick20119();
        }

        updateLoginHint();
    }


    private void updateApplyButton() {
        // Reads the pager instead of taking a position, so it must run after the page has changed.
        // The post button shows on pages 0 and 1 only while logged in.
        int position = viewPager.getCurrentItem();
        if (0 == position || 1 == position) {
            if (MyApplication.getInstance().isLogin) {
                applyButton.setVisibility(View.VISIBLE);
            } else {
                applyButton.setVisibility(View.GONE);
            }
        } else if (2 == position) {
            applyButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(int tab) {

    }

    @Override
    public void onLogicCallback(LogicResult result, int tasktype) {

    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        updateLoginHint();
        updateApplyButton();
    }

    @Override
    public void onLogoutSuccess() {
        super.onLogoutSuccess();
        updateLoginHint();
        updateApplyButton();
    }

    public void selectPlaza() {//选择到广场
        if (viewPager != null) {
            // Passing false switches to the plaza without the scroll animation.
            viewPager.setCurrentItem(1, false);
        }
    }

    private void updateLoginHint() {
        if (viewPager != null && loginView != null) {
            // The prompt appears only on the plaza page for logged-out users; every other page
            // hides it.
            if (viewPager.getCurrentItem() == 1) {
                if (!MyApplication.getInstance().isLogin) {
                    loginView.setVisibility(View.VISIBLE);
                } else {
                    loginView.setVisibility(View.GONE);
                }
            } else {
                loginView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mutes JZ video playback each time this screen resumes.
        cn.jzvd.JZMediaSystemMute.current().setMute(true);

        // The isAdded check keeps the hint call from reaching the follow page before it is
        // attached.
        if (dynamicFragment != null && dynamicFragment.isAdded()) {
            dynamicFragment.onNewDynamicHint();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses JZ video playback when the screen leaves the foreground.
        JZVideoPlayer.goOnPlayOnPause();
    }

    public ParentViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request code 1001 returns from the multi-image picker. Its "RESULT_IMG_PATH" list is
        // handed to the forward screen, and a null intent is ignored.
        if (requestCode == 1001) {//选择完图片 进行转发
            KGLog.d("多选图集返回...");
            if (data == null) {
                return;
            }
            ArrayList<String> pathList = data.getStringArrayListExtra("RESULT_IMG_PATH");
            ActivityUtils.toDynamicForward(getActivity(), null, null, null, 11,null,pathList);

        }
    }
}
