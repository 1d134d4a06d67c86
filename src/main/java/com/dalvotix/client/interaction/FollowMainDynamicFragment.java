/*
 * Hosts three feed pages in a ViewPagerSlide and keeps them in step with three radio buttons:
 * follow (page 0), newest plaza (page 1) and hot plaza (page 2). Checking a radio bolds its label
 * and moves the pager without animation, and a page change checks the matching radio, so each path
 * ends up driving the other. The follow radio is gated on login; when logged out it opens login
 * and re-checks the radio of the last selected page. Resume, pause and visibility changes are
 * forwarded to the page fragments to control video playback.
 */
package com.dalvotix.client.interaction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jzvd.JZVideoPlayer;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.find.DynamicSquareReport;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.polling.message.NewMessageEntity;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.widget.ViewPagerSlide;

import java.util.ArrayList;

@Deprecated
public class FollowMainDynamicFragment extends SingBaseSupportFragment {

    private RadioGroup radioGroup;
    private ViewPagerSlide viewPager;


    private RadioButton newRadio, heatRadio, followRadio;
    public int currentPage = 0;
    private ArrayList<Fragment> fragments;

    private DynamicFragment followFragment;
    private DynamicPlazaFragment newPlazaFragment, heatPlazaFragment;


    /**
     * 当前选中的页面下标
     */
    private int selectedPage = 2;
    private boolean visibleFlag = false;
    /**
     * Set by onPause and consumed once by the next onResume, so the autoplay branch there runs
     * only on a return from a pause.
     */
    private boolean resumeRefresh = false;

    @Override
    protected void handleArguments(Bundle arguments) {
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected BaseLogic createLogic() {
        // Returns whatever createPresenterImpl gives, which in this class is null.
        return createPresenterImpl();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow_mian_dynamic, null);
    }

    @Override
    protected void initViews(View parent) {
        viewPager = (ViewPagerSlide) parent.findViewById(R.id.vp_active);
        radioGroup = (RadioGroup) parent.findViewById(R.id.rg);
        newRadio = (RadioButton) parent.findViewById(R.id.btu_new);
        heatRadio = (RadioButton) parent.findViewById(R.id.btu_heat);
        followRadio = (RadioButton) parent.findViewById(R.id.btu_follw);
    }

    @Override
    protected void initState2() {

    }

    @Override
    protected void initAdapter() {
        // List order fixes the page indexes (0 follow, 1 newest, 2 hot) that every switch and
        // setCurrentItem call in this class hardcodes, so reordering these adds means updating all
        // of them.
        fragments = new ArrayList<>();

        //关注
        followFragment = new DynamicFragment();
        Bundle bundleFollow = new Bundle();
        followFragment.setArguments(bundleFollow);
        fragments.add(followFragment);

        //最新
        newPlazaFragment = new DynamicPlazaFragment();
        Bundle bundleNewPlaza = new Bundle();
        // The newest and hot pages are the same DynamicPlazaFragment class, told apart only by the
        // int stored under "type" (0 here, 2 for hot).
        bundleNewPlaza.putInt("type", 0);
        newPlazaFragment.setArguments(bundleNewPlaza);
        fragments.add(newPlazaFragment);

        //热门
        heatPlazaFragment = new DynamicPlazaFragment();
        Bundle bundleHeatPlaza = new Bundle();
        bundleHeatPlaza.putInt("type", 2);
        heatPlazaFragment.setArguments(bundleHeatPlaza);
        fragments.add(heatPlazaFragment);


        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The limit equals the page count (3), so once created all three pages stay attached
        // instead of being destroyed when scrolled away.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setSlide(false);

    }

    @Override
    protected void initListeners() {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // selectedPage changes only here, when the pager really moves, so a radio check
                // that is later undone leaves it on the previous page for the rollback below.
                selectedPage = position;
                switch (position) {
                    case 0:
                        followRadio.setChecked(true);
                        InteractionUmsStats.reportNewTrendsFollow();
                        break;
                    case 1:
                        newRadio.setChecked(true);
                        DynamicSquareReport.reportSquareLatest(MyApplication.getContext());
                        break;
                    case 2:
                        heatRadio.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        newRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newRadio.getPaint().setFakeBoldText(true);
                    heatRadio.getPaint().setFakeBoldText(false);
                    followRadio.getPaint().setFakeBoldText(false);
                    // Setting the item fires onPageSelected, which calls setChecked(true) on this
                    // already checked radio; an unchanged check state does not fire the listener
                    // again, so there is no loop.
                    viewPager.setCurrentItem(1, false);
                }
            }
        });


        heatRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newRadio.getPaint().setFakeBoldText(false);
                    heatRadio.getPaint().setFakeBoldText(true);
                    followRadio.getPaint().setFakeBoldText(false);
                    viewPager.setCurrentItem(2, false);
                }
            }
        });
        followRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Logged out: the pager is not moved, so selectedPage still holds the page the
                    // user was on.
                    if (!MyApplication.getInstance().isLogin) {
                        toLogin();
                        //未登录时恢复到之前选中的页面
                        followRadio.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                switch (selectedPage) {
                                    case 0:
                                        followRadio.setChecked(true);
                                        break;
                                    case 1:
                                        newRadio.setChecked(true);
                                        break;
                                    case 2:
                                        heatRadio.setChecked(true);
                                        break;
                                }
                            }
                        }, 100);
                    } else {
                        newRadio.getPaint().setFakeBoldText(false);
                        heatRadio.getPaint().setFakeBoldText(false);
                        followRadio.getPaint().setFakeBoldText(true);
                        viewPager.setCurrentItem(0, false);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Starts on the hot page, which matches the initial selectedPage value of 2.
        newRadio.getPaint().setFakeBoldText(false);
        heatRadio.getPaint().setFakeBoldText(true);
        followRadio.getPaint().setFakeBoldText(false);
        viewPager.setCurrentItem(2, false);
    }

    protected TemplateListLoader createPresenterImpl() {

        return null;
    }

    @Override
    public void onLogicCallback(LogicResult result, int src) {

    }

    @Override
    public void onLogoutSuccess() {
        super.onLogoutSuccess();
        // Logging out while on the follow page switches to hot by checking heatRadio, whose
        // listener then moves the pager.
        if (selectedPage == 0) {
            heatRadio.setChecked(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Returns before any fragment or pager access while the fragment is not attached.
        if (!isAdded()) {
            return;
        }
        if (isVisibleToUser && (newPlazaFragment != null && heatPlazaFragment != null)) {

            // Only the visible plaza page gets the video-visible hint; page 0 (follow) receives
            // nothing here.
            if (viewPager.getCurrentItem() == 1) {
                newPlazaFragment.setVideoVisible(isVisibleToUser);
            } else if (viewPager.getCurrentItem() == 2) {
                heatPlazaFragment.setVideoVisible(isVisibleToUser);
            }
        }
    }


    public void onEventMainThread(NewMessageEntity messageEntity) {
    }

    @Override
    public void onResume() {
        super.onResume();
        cn.jzvd.JZMediaSystemMute.current().setMute(true);
        // After a pause with autoplay on, page 0 pauses the follow video and page 1 calls
        // onListIdle on the newest list; page 2 gets no call in this branch.
        if (resumeRefresh && SettingPrefs.isMvAutoPlay()) {
            if (viewPager.getCurrentItem() == 0 && followFragment != null) {
                followFragment.pauseMv();
            } else if (viewPager.getCurrentItem() == 1) {
                if (newPlazaFragment != null) {
                    newPlazaFragment.onListIdle();
                }
            }
            resumeRefresh = false;
        } else if (!SettingPrefs.isMvAutoPlay()) {
            if ((followFragment != null) && (heatPlazaFragment != null)) {
                heatPlazaFragment.onListIdle();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the pause so the next onResume takes its autoplay branch, then passes the pause to
        // the JZVideoPlayer library.
        resumeRefresh = true;
        JZVideoPlayer.goOnPlayOnPause();
    }


}
