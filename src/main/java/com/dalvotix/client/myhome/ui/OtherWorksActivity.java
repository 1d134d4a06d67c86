/*
 * Shows one user's works as swipeable tabs, with a title bar and a tab indicator bound to a
 * ViewPager. User id, name, work type and an optional LeadEntity come from the launching intent.
 * beginAction either builds the tabs at once from that entity or asks the LeadDetailLoader, whose
 * result reaches setupTabs through onLogicCallback. setupTabs drops the first tab when the user
 * has no main songs and sets tabShift to 1. The page-change reporting and getRightPosition
 * subtract that shift, so fragment order, tab title order and the fixed indices must stay aligned.
 * initClass must run before initViews, because initViews fills tabTitles.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.loader.LeadDetailLoader;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.myhome.ui.fragments.OtherAlbumListFragment;
import com.dalvotix.client.myhome.ui.fragments.OtherRadioListFragment;
import com.dalvotix.client.myhome.ui.fragments.OtherWork_DJ_Fragment;
import com.dalvotix.client.myhome.ui.fragments.OtherWork_MV_Fragment;
import com.dalvotix.client.myhome.ui.fragments.OtherWorksFragment;
import com.dalvotix.client.myhome.ui.fragments.WorksFragment;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.myhome.visitor.entity.LeadEntity;
import com.dalvotix.client.myhome.visitor.stats.VisitorTabStats;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.vlog.list.OtherWorkVlogFragment;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class OtherWorksActivity extends SingBaseCompatActivity {
    private ViewPager viewPager;
    private int userId;//用户id
    private int workType;
    private String userName;//用户名
    private MagicIndicator magicIndicator;
    private View loadingView;
    private ArrayList<TDataListFragment> fragments;
    private ArrayList<String> tabTitles;
    /**
     * Titles are matched to fragments by index, so this order must match the order setupTabs adds
     * fragments in.
     */
    private String[] tabNames = new String[]{
            "主打歌", " 原创 ", " 翻唱 ", " 伴奏 ", "广播剧", "Vlog ", " 专辑 ", " 视频 ", " 歌单 "};
    /**
     * 0 while the main-song tab is present, 1 after setupTabs removes it; every later tab index
     * moves down by this amount.
     */
    private int tabShift;

    /**
     * When the intent supplies this, no network load happens and the tabs are built straight from
     * it.
     */
    private LeadEntity leadEntity;

    @Override
    protected BaseLogic creatLogic() {
        // beginAction casts logic to LeadDetailLoader, so this must keep returning that type.
        return loginOneKey();
    }

    protected LeadDetailLoader loginOneKey() {
        return new LeadDetailLoader(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        // Without extras, every field keeps its default: userId 0, workType 0 and userName null,
        // so the title reads "null的作品".
        if (intent != null && intent.getExtras() != null) {
            userId = intent.getExtras().getInt("USER_ID");
            userName = intent.getExtras().getString("USER_NAME");
            workType = intent.getExtras().getInt("WORK_TYPE");
            // A missing key yields null, which makes beginAction load the entity by id instead.
            leadEntity = (LeadEntity) intent.getExtras().getSerializable("LEADENTITY");
        }
    }

    @Override
    protected void initClass() {
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        findLayerViews();
        viewPager = (ViewPager) findViewById(R.id.vp_music_lib);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        loadingView = findViewById(R.id.loading_root);
    }

    @Override
    protected void initViews() {
        loadingView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        titleView.setText(String.format("%s的作品", userName));
        // All nine titles are added here; setupTabs may later remove the first one.
        tabTitles.addAll(Arrays.asList(tabNames));
    }

    @Override
    protected void addListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Spaces are stripped before reporting, so " 原创 " is reported as "原创" and "Vlog "
                // as "Vlog".
                VisitorTabStats.reportTabType(tabTitles.get(position).replaceAll(" ", ""));
                // The two switches send the same keys, but with tabShift 1 each key sits one
                // position earlier; for example, position 0 reports "yc" instead of "主打歌".
                if (tabShift == 0) {
                    switch (position) {
                        case 0://主打歌
                            MyHomeReport.reportOtherHomepageTabClick("主打歌");
                            break;
                        case 1://原创
                            MyHomeReport.reportOtherHomepageTabClick("yc");
                            break;
                        case 2://翻唱
                            MyHomeReport.reportOtherHomepageTabClick("fc");
                            break;
                        case 3://伴奏
                            MyHomeReport.reportOtherHomepageTabClick("bz");
                            break;
                        case 4://广播剧
                            MyHomeReport.reportOtherHomepageTabClick("广播剧");
                            break;
                        case 5://Vlog
                            MyHomeReport.reportOtherHomepageTabClick("Vlog");
                            break;
                        case 6://专辑
                            MyHomeReport.reportOtherHomepageTabClick("album");
                            break;
                        case 7://MV
                            MyHomeReport.reportOtherHomepageTabClick("mv");
                            break;
                        case 8://歌单
                            MyHomeReport.reportOtherHomepageTabClick("songList");
                            break;
                    }
                } else if (tabShift == 1) {
                    switch (position) {
                        case 0://原创
                            MyHomeReport.reportOtherHomepageTabClick("yc");
                            break;
                        case 1://翻唱
                            MyHomeReport.reportOtherHomepageTabClick("fc");
                            break;
                        case 2://伴奏
                            MyHomeReport.reportOtherHomepageTabClick("bz");
                            break;
                        case 3://广播剧
                            MyHomeReport.reportOtherHomepageTabClick("广播剧");
                            break;
                        case 4://Vlog
                            MyHomeReport.reportOtherHomepageTabClick("Vlog");
                            break;
                        case 5://专辑
                            MyHomeReport.reportOtherHomepageTabClick("album");
                            break;
                        case 6://MV
                            MyHomeReport.reportOtherHomepageTabClick("mv");
                            break;
                        case 7://歌单
                            MyHomeReport.reportOtherHomepageTabClick("songList");
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void beginAction() {
        // With no entity, the tabs are built later from onLogicCallback, and the loading view
        // stays visible until then.
        if (leadEntity == null) {
            ((LeadDetailLoader) logic).loadLeadById(userId);
        } else {
            setupTabs(leadEntity);
        }
        // The exposure is reported straight away, before the tabs exist.
        VisitorTabStats.exposeTabFo(buildPrePath());
    }

    @Override
    public void onLogicCallback(LogicResult request, int code) {
        // Code 2 carries the loaded entity. Code 3 still builds the tabs, but with null, which
        // drops the main-song tab. Any other code leaves the loading view showing.
        switch (code) {
            case 2://获取主播信息成功
                setupTabs((LeadEntity) request.getReturnObject());
                break;
            case 3://获取主播信息失败
                setupTabs(null);
                break;
        }
    }

    private void setupTabs(LeadEntity detail) {
        loadingView.setVisibility(View.GONE);
        // A null detail and a song count of zero are treated the same: the first title is removed
        // and the shift is set.
        if (detail != null && detail.getSong_num() > 0) {
            fragments.add(WorksFragment.newInstance("leading_Guest", userId));
        } else {
            tabTitles.remove(0);
            tabShift = 1;
        }
        fragments.add(OtherWorksFragment.newInstance("yc", userId));//原创
        fragments.add(OtherWorksFragment.newInstance("fc", userId));//翻唱
        fragments.add(OtherWorksFragment.newInstance("bz", userId));//伴奏
        // The fifth fragment gets mode 2 only when the logged-in user is viewing their own page;
        // guests and other viewers get mode 1.
        if (MyApplication.getInstance().isLogin) {
            int uid = UserApi.getUserId();
            if (uid == userId) {
                fragments.add(OtherRadioListFragment.newInstance2(userId, 2));//作品
            } else {
                fragments.add(OtherRadioListFragment.newInstance2(userId, 1));//作品
            }
        } else {
            fragments.add(OtherRadioListFragment.newInstance2(userId, 1));//作品
        }
        fragments.add(OtherWorkVlogFragment.newInstance(userId, 3));//作品
        fragments.add(OtherAlbumListFragment.newInstance(userId, false));
        fragments.add(OtherWork_MV_Fragment.newInstance(userId));
        fragments.add(OtherWork_DJ_Fragment.newInstance(userId));
        // Setting the limit to the fragment count (8 or 9) keeps every page alive instead of
        // recreating pages on swipe.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(), fragments));
        // For a non-zero start tab, the jump and the indicator setup wait 100 ms after the adapter
        // is attached. setCurrentItem with false switches pages without animation, and the
        // indicator is initialised only after the pager has moved.
        final int rightPosition = getRightPosition();
        if (rightPosition != 0) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(rightPosition, false);
                    MagicIndicatorHelper.initMyWorTab(18, 16, OtherWorksActivity.this, magicIndicator, viewPager, tabTitles, tabShift == 0);
                    magicIndicator.a(rightPosition);
                    magicIndicator.b = 0;
                    magicIndicator.postInvalidate();
                }
            }, 100);
        } else {
            // When the start tab is 0, the pager is already there, so the indicator is set up at
            // once.
            MagicIndicatorHelper.initMyWorTab(18, 16, this, magicIndicator, viewPager, tabTitles, tabShift == 0);
        }
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    /**
     * Maps the intent's work type to a tab index, less tabShift. For example, workType 7 with
     * tabShift 1 gives 6, which is still the video tab after the removal. Unlisted types return 0.
     */
    public int getRightPosition() {
        switch (workType) {
            case 6://原创
                return 1 - tabShift;
            case 7://视频
                return 7 - tabShift;
            case 9://专辑
                return 6 - tabShift;
        }
        return 0;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_other_works;
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        // The tab-confirm event is reported after the base back handling has run.
        VisitorTabStats.reportTabConfirm();
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }
}
