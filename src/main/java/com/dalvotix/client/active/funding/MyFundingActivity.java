/*
 * Shows a two-page pager whose tab strip is bound to the ViewPager in initViews, with the pages
 * themselves added in beginAction. initClass must run before beginAction, because it creates the
 * list that beginAction fills and hands to the adapter. Exposure statistics are sent for the first
 * tab from findViews and for later tab switches from the page-change listener. The help button
 * reports and then opens a play page, and the back button delegates to onBackClick. No logic
 * object is built, since creatLogic returns whatever loginOneKey gives, which here is always null.
 */
package com.dalvotix.client.active.funding;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.widget.RectAnimationParentView;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 我的众筹页
 */
public class MyFundingActivity extends SingBaseCompatActivity {
    /**
     * The pager and the indicator are matched by index, so these titles must stay in the same
     * order as the fragments added in beginAction.
     */
    private String[] tabTitles = new String[]{"我的众筹", "参与众筹"};
    private ArrayList<Fragment> pageFragments;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    @Override
    protected BaseLogic creatLogic() {
        // loginOneKey always returns null, so this screen runs without a logic object.
        return loginOneKey();
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_my_funding;
    }

    @Override
    protected void initClass() {
        pageFragments = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton = (RectAnimationParentView) findViewById(R.id.client_layer_help_button);

        // The first tab is reported here because the listener added in beginAction only reports
        // pages that are selected afterwards.
        FundingStatistics.reportRefundExposure();
    }

    @Override
    protected void initViews() {
        MagicIndicatorHelper.initVisitor(16, 16, this, magicIndicator, viewPager, Arrays.asList(tabTitles));
    }

    @Override
    protected void addListeners() {
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.reportExposure33(buildPrePath());
                openPlayPage();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFundingActivity.this.onBackClick();
            }
        });
    }

    @Override
    protected void beginAction() {
        // Index 0 is MyFundingFragment and index 1 is MyFundingOrderParentFragment, and the cases
        // in onPageSelected depend on this order.
        pageFragments.add(MyFundingFragment.resetRefreshState());
        pageFragments.add(MyFundingOrderParentFragment.newInstance());
        // Both fragments are in the list before the adapter is set, so the pager sees two pages
        // from the start.
        viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(), pageFragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 sends one report and position 1 sends two; any other position reports
                // nothing.
                switch (position) {
                    case 0:
                        FundingStatistics.reportRefundExposure();
                        break;
                    case 1:
                        FundingStatistics.reportSupportExposure();
                        FundingStatistics.reportAllTabExposure();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Always returns null; creatLogic passes this straight through.
     */
    protected TemplateListLoader loginOneKey() {
        return null;
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
    }
}
