/*
 * Runs a multi-step application flow, showing one fragment per step under a row of step labels.
 * Steps advance through ClaimParam events handled in onEventMainThread, which moves the indicator,
 * records currentStep and swaps the visible fragment; type 5 ends the flow. identity picks either
 * the five-label list with a claim-works step (the default, TYPE_MUSICIAN_CQ) or the four-label
 * list, and it also decides what type 3 shows. The back button and the back key both go through
 * goPasswordLogin, which steps back by posting events or by returning to the agreement page. Step
 * fragments are kept in fields, reused, and shown or hidden by switchFragment.
 */
package com.dalvotix.client.inducted;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.inducted.adapter.HeadTitleAdapter;
import com.dalvotix.client.inducted.apply.SongSearchRequest;
import com.dalvotix.client.inducted.events.ClaimParam;
import com.dalvotix.client.inducted.stats.InductedEventTracker;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.musiciancenter.MusicianCenterActivity;
import com.dalvotix.client.prefs.PrefsHelper;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class AllApplyActivity extends SingBaseCompatActivity {

    /**
     * Labels for the step indicator. musicianSteps adds the claim-works label as its fourth entry,
     * so goPasswordLogin tells the two flows apart by titles.size().
     */
    private String[] steps = {"阅读协议", "实名认证", "基础信息", "提交审核"};
    private String[] musicianSteps = {"阅读协议", "实名认证", "基础信息", "认领作品", "提交审核"};
    public static final String KEY_IDENTITY = "key_identity";
    public static final String KEY_TAG = "key_tag";
    public static final String KEY_CLAIMWORKSENTITY = "key_claimworksentity";
    public static final String SHOW_KEY = "show";
    public static final int SHOW_TREATY_PAGE = 1;
    public static final int TYPE_MUSICIAN_CQ = 2003;

    /**
     * Static flag shared by every instance; onDestroy sets it back to false.
     */
    public static boolean isAllApplyMusician = false;


    private HeadTitleAdapter adapter;
    private RecyclerView recyclerView;
    private ArrayList<String> titles;
    private ClaimWorksFragment claimWorksFragment;//认领作品
    private BasicInfoFragment basicInfoFragment;//基础信息
    private TreatyFragment treatyFragment;//阅读协议
    private SubmitSuccessFragment submitSuccessFragment;//提交审核

    /**
     * Type of the last ClaimParam handled, or -1 while the agreement page shows; goPasswordLogin
     * chooses the back action from it.
     */
    private int currentStep;
    private Fragment currentFragment;
    private int startStep;
    private int identity;
    /**
     * Passed to MusicianCenterActivity as "show_unfinish" when the flow ends with a true flag; it
     * stays true unless setShowUnfinish changes it.
     */
    private boolean showUnfinish = true;

    @Override
    protected void readIntentData(Intent intent) {
        // 重置 hasShowUnfinish 标识
        PrefsHelper.putBoolean(this, "hasShowUnfinish" + UserApi.getUserId(), false);

        startStep = intent.getIntExtra(SHOW_KEY, SHOW_TREATY_PAGE);
        identity = intent.getIntExtra(KEY_IDENTITY, TYPE_MUSICIAN_CQ);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps identity in the saved state under KEY_IDENTITY, the same key used for the intent
        // extra.
        outState.putInt(KEY_IDENTITY, identity);
    }

    @Override
    protected int createContetntView() {
        return R.layout.fragment_all_inducted;
    }

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected void findViews() {
        findLayerViews();
        //初始化步骤指示条
        recyclerView = findViewById(R.id.rv_head_title);
        titles = new ArrayList<>();
        // Needs identity already set by readIntentData: 2003 yields five labels, and any other
        // value yields four.
        if (identity == TYPE_MUSICIAN_CQ) {
            for (int i = 0; i < musicianSteps.length; i++) {
                titles.add(musicianSteps[i]);
            }
        } else {
            for (int i = 0; i < steps.length; i++) {
                titles.add(steps[i]);
            }
        }
    }

    @Override
    protected void initClass() {

    }

    /**
     * Gives the grid one span per label so every step sits in one row, then opens the agreement
     * page through goPhoneLogin.
     */
    @Override
    protected void initViews() {
        //指示条
        recyclerView.setLayoutManager(new GridLayoutManager(this, titles.size()));
        adapter = new HeadTitleAdapter(this, titles, TAG);
        recyclerView.setAdapter(adapter);
        goPhoneLogin();
    }

    @Override
    protected void beginAction() {
    }

    @Override
    protected void addListeners() {
        // The button and the back key share goPasswordLogin, so back steps through the flow
        // instead of closing at once.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPasswordLogin();
            }
        });
    }


    @Override
    public void onLogicCallback(LogicResult logicResult, int code) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAllApplyMusician = false;
    }

    /**
     * Returns to the agreement page by resetting currentStep to -1 and the indicator to its first
     * label. It removes the basic-info and claim-works fragments if they are added and drops both
     * references, so the next event builds them fresh. The removal is committed only when
     * something was removed, and switchFragment then commits its own transaction.
     */
    private void goPhoneLogin() {
        currentStep = -1;
        adapter.setCurrentStep(1);
        adapter.notifyDataSetChanged();
        if (treatyFragment == null) {
            treatyFragment = TreatyFragment.newInstance();
        }
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        boolean isRemove = false;
        if (claimWorksFragment != null && claimWorksFragment.isAdded()) {
            trans.remove(claimWorksFragment);
            isRemove = true;
        }
        if (basicInfoFragment != null && basicInfoFragment.isAdded()) {
            trans.remove(basicInfoFragment);
            isRemove = true;
        }
        if (isRemove) {
            trans.commitAllowingStateLoss();
        }
        // Nulled even when not added, so a later type 1 event passes its new text to
        // BasicInfoFragment.newInstance.
        basicInfoFragment = null;
        claimWorksFragment = null;
        switchFragment(treatyFragment);
        titleView.setText("阅读协议");
    }

    //处理申请步骤切换
    public void onEventMainThread(ClaimParam param) {
        updateStepState(param.getType());//刷新顶部步骤指示
        currentStep = param.getType();
        //1: 基础信息，3: 认领作品或提交审核，4: 提交审核，5: 结束
        switch (param.getType()) {
            case 1:
                titleView.setText("基础信息");
                if (basicInfoFragment == null) {
                    // Created once with the first event's text; a reused fragment gets later text
                    // only through showRestrictDialog.
                    basicInfoFragment = BasicInfoFragment.newInstance(identity, param.getText());
                }
                basicInfoFragment.showRestrictDialog(param.getText());
                switchFragment(basicInfoFragment);
                break;
            case 3:
                if (identity == TYPE_MUSICIAN_CQ) {
                    if (claimWorksFragment == null) {
                        claimWorksFragment = ClaimWorksFragment.newInstance(param.getEntity());
                    }
                    // setEntity runs on every type 3, so a reused fragment gets this event's
                    // entity and not only the one it was created with.
                    claimWorksFragment.setEntity(param.getEntity());
                    titleView.setText("认领作品");
                    switchFragment(claimWorksFragment);
                } else {
                    if (submitSuccessFragment == null) {
                        submitSuccessFragment = SubmitSuccessFragment.newInstance();
                    }
                    titleView.setText("提交审核");
                    switchFragment(submitSuccessFragment);
                }
                break;
            case 4:
                if (submitSuccessFragment == null) {
                    submitSuccessFragment = SubmitSuccessFragment.newInstance();
                }
                titleView.setText("提交审核");
                switchFragment(submitSuccessFragment);
                break;
            case 5:
                // Only a true flag opens MusicianCenterActivity, and the activity finishes either
                // way. Back presses post a type 5 built with false.
                if (param.getFlag()) {
                    Intent intent = new Intent(AllApplyActivity.this, MusicianCenterActivity.class);
                    intent.putExtra("show_unfinish", showUnfinish);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }

    public void setShowUnfinish(boolean show) {
        showUnfinish = show;
    }

    /**
     * Maps an event type to a 1-based indicator position: 1 to 3, 3 to 4 and 4 to 5. For example,
     * basic info lights the third label. Any other type leaves the position unchanged.
     */
    private void updateStepState(int type) {
        switch (type) {
            case 1:
                adapter.setCurrentStep(3);
                adapter.notifyDataSetChanged();
                break;
            case 3:
                adapter.setCurrentStep(4);
                break;
            case 4:
                adapter.setCurrentStep(5);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds the fragment to root_layout only if neither it nor a fragment with its tag is present,
     * so repeated switches do not add a second copy. Fragments that are already added, and the one
     * being hidden, get onResume and onPause called directly, because show and hide alone do not
     * run those callbacks. Each switch reports one exposure event for the page shown.
     */
    private void switchFragment(final SingBaseSupportFragment fragment) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(fragment.tag) == null) {
            trans.add(R.id.root_layout, fragment, fragment.tag);
        }
        if (fragment.isAdded()) {
            fragment.onResume();
        }

        if (fragment == treatyFragment) {
            InductedEventTracker.trackExposure4007();
        } else if (fragment == basicInfoFragment) {
            InductedEventTracker.trackExposure4102();
        } else if (fragment == claimWorksFragment) {
            InductedEventTracker.trackExposure4110();
        } else if (fragment == submitSuccessFragment) {
            InductedEventTracker.trackExposure4121();
        }

        trans.show(fragment);
        if (currentFragment != null) {
            trans.hide(currentFragment);
            if (currentFragment.isAdded()) {
                currentFragment.onPause();
            }
        }
        currentFragment = fragment;
        trans.commitAllowingStateLoss();
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    /**
     * Returns null, so creatLogic supplies no logic object.
     */
    protected SongSearchRequest loginOneKey() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted and consumed; other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goPasswordLogin();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps back one page based on currentStep and the flow length. On the claim-works page it
     * returns to basic info by posting type 1, and on basic info it returns to the agreement page.
     * On the final review page it posts type 5 to end the flow; in the four-label flow, type 3 is
     * already that review page. Anything else, including the agreement page at -1, finishes.
     */
    private void goPasswordLogin() {
        if (currentStep == 3 && titles.size() == musicianSteps.length) {//认领作品页
            EventBus.getDefault().post(new ClaimParam(1));
            InductedEventTracker.trackClick4120();
        } else if (currentStep == 1) {//基础信息页
            goPhoneLogin();
        } else if (currentStep == 4 && titles.size() == musicianSteps.length) {//提交审核页
            EventBus.getDefault().post(new ClaimParam(5, false));
            InductedEventTracker.trackClick4122();
        } else if (currentStep == 3 && titles.size() == steps.length) {//提交审核页
            EventBus.getDefault().post(new ClaimParam(5, false));
            InductedEventTracker.trackClick4122();
        } else {
            finish();
        }
    }

}
