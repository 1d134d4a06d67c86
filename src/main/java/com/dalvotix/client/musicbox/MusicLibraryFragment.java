/*
 * Hosts a two-page ViewPager with a tab indicator: page 0 shows a FarmFragment2 feed and page 1 a
 * ParentStarCircleFragment. initListeners builds the indicator and both child fragments,
 * onPostCreateHook wires them into the pager adapter, and initAdapter sets up the title bar
 * buttons and the page-change listener. Page switches, tab re-taps and the resume and pause
 * callbacks move playback and banner state between the two children. The farm adapter is paused
 * when page 1 is shown, and the star circle banner loop stops when page 0 is selected or the
 * fragment pauses. The wasPaused flag links onPause to the next onResume.
 */
package com.dalvotix.client.musicbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jzvd.JZVideoPlayer;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.farm.FarmFragment2;
import com.dalvotix.client.farm.starcircle.analytics.StarCircleReport;
import com.dalvotix.client.farm.starcircle.ui.ParentStarCircleFragment;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.search.SearchActivity;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 音乐库头部TAB
 */
@Deprecated
public class MusicLibraryFragment extends SingBaseSupportFragment
        implements FarmFragment2.FarmListener {
    /**
     * Tab order must match the order in which initListeners adds fragments: index 0 is the farm
     * page and index 1 the star circle page.
     */
    private static final String[] tabTitles = {"推荐", "粉丝圈"};
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private List<String> titleList = Arrays.asList(tabTitles);
    private ArrayList<Fragment> fragments;
    private FarmFragment2 farmFragment;
    private ParentStarCircleFragment starCircleFragment;

    /** 是否暂停过，用于判断 onResume 是否是从暂停中恢复 */
    private boolean wasPaused = false;

    @Override
    protected BaseLogic createLogic() {
        return newLogic();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_library, container, false);
    }

    protected TemplateListLoader newLogic() {
        return new TemplateListLoader("MusicLibraryFragment", this);
    }

    @Override
    protected void initViews(View view) {
        if (view==null){
            return;
        }
        bindTitleBar(view);
        viewPager = (ViewPager) view.findViewById(R.id.vp_music_lib);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.rg_title_common);

    }

    @Override
    protected void initListeners() {
        MagicIndicatorHelper.baseInit(30, 14, 10, 10, 10, getActivity(), magicIndicator,
                viewPager, titleList, new MagicIndicatorHelper.TitleOnClickListener() {
                    @Override
                    public void onClick(int pos) {
                        // 点击了已经选中的标题栏
                        if (viewPager.getCurrentItem() == pos) {
                            // Re-tapping the selected tab acts on both children, whichever tab it
                            // is: the farm fragment gets scrollToRecommend and the star circle
                            // gets refreshData.
                            if (farmFragment != null) {
                                farmFragment.scrollToRecommend();
                            }
                            if (starCircleFragment != null){
                                starCircleFragment.refreshData();
                            }
                        }
                    }
                });

        // The list is built here and read by onPostCreateHook, which relies on it being filled
        // first.
        fragments = new ArrayList<>();
        farmFragment = FarmFragment2.newInstance();
        starCircleFragment = ParentStarCircleFragment.newInstance();
        fragments.add(farmFragment);
        fragments.add(starCircleFragment);

        farmFragment.setListener(this);
        focusIndicator();
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
        viewPager.setAdapter(new FragmentListPagerAdapter<>(
                getChildFragmentManager(), fragments));
        // A limit equal to the page count (2) keeps both child fragments alive when switching tabs
        // instead of recreating them.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    @Override
    protected void initAdapter() {
        // The back button is hidden and loses its listener; the help button is reused as the
        // search entry that opens SearchActivity.
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(null);
        helpButton.setImageResource(R.drawable.search_sm_icon);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),SearchActivity.class);
                startActivity(intent);
            }
        });
        //监听ViewPager变化
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //页面切换到推荐页面
                if (position == 0) {
                    // Page 0 refocuses the indicator, loads the farm sub-list if needed, resumes
                    // the farm adapter and stops the star circle banners. Page 1 does the reverse,
                    // and it also reports the click and makes sure the star circle data is loaded.
                    focusIndicator();
                    farmFragment.loadSubListIfNeeded();
                    farmFragment.resumeAdapter();
                    starCircleFragment.stopBannerLoop();
                } else if (position == 1) {
                    StarCircleReport.reportStarGroupClick();
                    farmFragment.pauseAdapter();
                    starCircleFragment.startBannerLoop();
                    starCircleFragment.ensureLoaded();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // 延迟刷新当前页
        MyApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after resume on the main handler; refreshCurrentPage checks isAdded
                // because the fragment may be detached by then.
                refreshCurrentPage();
            }
        }, 500);

        // Video playback is muted on every resume.
        cn.jzvd.JZMediaSystemMute.current().setMute(true);
        // wasPaused is cleared only when auto-play is on. With auto-play off the flag stays set
        // and refreshTabState runs on every resume instead. The visible hint is re-sent only when
        // the star circle page is current.
        if (wasPaused && SettingPrefs.isMvAutoPlay()) {
            if (viewPager.getCurrentItem() == 1
                    && starCircleFragment != null) {
                starCircleFragment.setUserVisibleHint(true);
            }
            wasPaused = false;
        } else if (!SettingPrefs.isMvAutoPlay()) {
            starCircleFragment.refreshTabState();
        }

        // The banner loop restarts on each resume, whichever page is current; onPause stops it
        // again.
        if (starCircleFragment != null){
            starCircleFragment.startBannerLoop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
        // Lets the JZ video player pause along with this fragment.
        JZVideoPlayer.goOnPlayOnPause();

        if (starCircleFragment != null){
            starCircleFragment.stopBannerLoop();
        }
    }

    /**
     * Repeats the farm part of onPageSelected for the current page, without touching banners or
     * reporting; on page 1 it only pauses the farm adapter.
     */
    private void refreshCurrentPage() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        int currentPage = viewPager.getCurrentItem();
        if (currentPage == 0) {
            farmFragment.loadSubListIfNeeded();
            farmFragment.resumeAdapter();
        } else if (currentPage == 1) {
            farmFragment.pauseAdapter();
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onLogicCallback(LogicResult response, int requestId) {

    }


    @Override
    protected void handleArguments(Bundle arguments) {

    }

    private void focusIndicator() {
        // Touch-mode focusability is needed because, while the device is in touch mode,
        // requestFocus does nothing on a view that is not focusable in touch mode.
        magicIndicator.setFocusableInTouchMode(true);
        magicIndicator.requestFocus();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void initState2() {

    }

    @Override
    public void updateHelpButton(boolean resource) {

    }

    @Override
    public void onPageRefresh() {
        if (farmFragment != null) {
            farmFragment.onPageRefresh();
        }
    }

    /**
     * Returns the pager itself, or null before initViews has run.
     */
    public ViewPager onDrawn() {
        return viewPager;
    }

}
