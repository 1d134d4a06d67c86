/*
 * Shows a two-tab pager of a contest fragment and a crowdfunding fragment, with a MagicIndicator
 * tab strip that takes its labels from titles. initViews finds the pager and indicator,
 * initAdapter builds the child fragments and binds both views, and initListeners reports
 * statistics when a page is selected. setCurrentPage stores the index in currentPage. It moves the
 * pager only when the fragment is attached and the pager exists. The remaining lifecycle and login
 * hooks add nothing beyond their superclass calls.
 */
package com.dalvotix.client.interaction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.active.ActiveFragment3;
import com.dalvotix.client.active.FundingFragment2;
import com.dalvotix.client.active.funding.FundingStatistics;
import com.dalvotix.client.activity.ActivityStatistics;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class ActivitiesFragment extends SingBaseSupportFragment {

    /**
     * The order must match the order in which initAdapter adds fragments, since the tabs and pages
     * are matched by index. The second title keeps its surrounding spaces.
     */
    private String[] titles = new String[]{"比赛", " 众筹 "};
    private MagicIndicator magicIndicator;
    private ArrayList<RadioButton> radioButtons;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;

    /**
     * Defaults to the first page. setCurrentPage can change it before the views exist, and
     * initAdapter hands it to the pager.
     */
    private int currentPage = 0;

    private ActiveFragment3 activeFragment;
    private FundingFragment2 fundingFragment;

    @Override
    protected void initState2() {
        radioButtons = new ArrayList<>();
    }

    @Override
    protected BaseLogic createLogic() {
        // Delegates to createPresenter, which returns null here unless a subclass overrides it.
        return createPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activities, container, false);
        return view;
    }

    @Override
    protected void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.vp_active);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
    }

    @Override
    protected void initAdapter() {
        fragments = new ArrayList<>();
        activeFragment = new ActiveFragment3();
        fragments.add(activeFragment);
        fundingFragment = new FundingFragment2();
        fragments.add(fundingFragment);
        viewPager.setCurrentItem(currentPage);
        // With only two pages, a limit of 3 keeps both child fragments alive when the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(3);
        // Uses the child fragment manager, so the pages are nested in this fragment's lifecycle.
        viewPager.setAdapter(new FragmentListPagerAdapter<Fragment>(getChildFragmentManager(), fragments));
        MagicIndicatorHelper.init(24, 14, getActivity(), magicIndicator, viewPager, Arrays.asList(titles));
    }

    protected TemplateListLoader createPresenter() {
        return null;
    }


    @Override
    public void onLogicCallback(LogicResult result, int flag) {

    }

    @Override
    protected void handleArguments(Bundle args) {

    }

    @Override
    protected void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 reports the official match event. Position 1 reports the crowdfunding
                // event and then the funding page exposure.
                switch (position){
                    case 0:
                        ActivityStatistics.reportOfficialMatch();
                        break;
                    case 1:
                        ActivityStatistics.reportCrowdfunding();
                        FundingStatistics.reportPageExposure();
                        break;
                    case 2:
                        ActivityStatistics.reportSelfActivity();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();

    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();

    }

    @Override
    public void onLogoutSuccess() {
        super.onLogoutSuccess();

    }

    public void onEventMainThread(final RelationEvent event) {
        final int type = event.type;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        // The pager is moved only while the fragment is attached and its views have been found.
        // Otherwise only the stored index changes.
        if (isAdded()) {
            if (viewPager != null) {
                viewPager.setCurrentItem(this.currentPage);
            }
        }
    }
}
