/*
 * Hosts the funding-order screen as five swipeable tabs, each a MyFundingOrderFragment filtered by
 * a status key. initState2 fills the tab titles and initListeners builds the child fragments.
 * onPostCreateHook then attaches both lists to the ViewPager and MagicIndicator, so it needs those
 * two hooks to have run first. The tab titles, the child fragments and the position switch in the
 * page listener all use the same index order. Each page selection sends the matching tab exposure
 * event through FundingStatistics.
 */
package com.dalvotix.client.active.funding;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class MyFundingOrderParentFragment extends SingBaseSupportFragment {

    /**
     * Child pages in tab order. Index i must line up with tabTitles index i and with case i in
     * onPageSelected.
     */
    private ArrayList<MyFundingOrderFragment> fragments;
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private ArrayList<String> tabTitles;


    public static MyFundingOrderParentFragment newInstance() {
        Bundle args = new Bundle();
        MyFundingOrderParentFragment fragment = new MyFundingOrderParentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * newInstance puts no values in the arguments Bundle, so there is nothing to read here.
     */
    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    protected void initState2() {
        // The titles are All, Pending payment, Pending shipment, Pending receipt and Refund. Their
        // order must match the status keys added in initListeners.
        tabTitles = new ArrayList<>();
        tabTitles.add("全部");
        tabTitles.add("待付款");
        tabTitles.add("待发货");
        tabTitles.add("待收货");
        tabTitles.add("退款");
    }

    @Override
    protected void initViews(View view) {
        magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);

        viewPager = (ViewPager) view.findViewById(R.id.vp_search);
    }

    @Override
    protected void initListeners() {
        // This list must be filled before onPostCreateHook hands it to the pager adapter and reads
        // its size; that method would fail on a null list.
        fragments = new ArrayList<>();
        fragments.add(MyFundingOrderFragment.newInstance("all"));
        fragments.add(MyFundingOrderFragment.newInstance("nopay"));
        fragments.add(MyFundingOrderFragment.newInstance("no_delivered"));
        fragments.add(MyFundingOrderFragment.newInstance("delivered"));
        fragments.add(MyFundingOrderFragment.newInstance("refund"));
    }

    @Override
    protected void initAdapter() {

    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
        // getChildFragmentManager is used because the pages are fragments nested inside this
        // fragment.
        viewPager.setAdapter(
                new FragmentListPagerAdapter<>(
                        getChildFragmentManager(),
                        fragments));
        // A limit equal to the page count (5 here) keeps every tab's fragment alive off screen, so
        // switching tabs does not recreate them. The same value is set again at the end of this
        // method using tabTitles.size().
        viewPager.setOffscreenPageLimit(fragments.size());

        viewPager
                .addOnPageChangeListener(
                        new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset,
                                                       int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Position 0 maps to the All tab event, through position 4 for
                                // Refund. Any other position falls to default and reports nothing.
                                switch (position) {
                                    case 0:
                                        FundingStatistics.reportAllTabExposure();
                                        break;
                                    case 1:
                                        FundingStatistics.reportNoPayTabExposure();
                                        break;
                                    case 2:
                                        FundingStatistics.reportNoDeliveredTabExposure();
                                        break;
                                    case 3:
                                        FundingStatistics.reportDeliveredTabExposure();
                                        break;
                                    case 4:
                                        FundingStatistics.reportRefundTabExposure();
                                        break;
                                    default:
                                        break;
                                }

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
        // The helper gets this viewPager and tabTitles, so the indicator's labels follow the
        // pager's pages.
        MagicIndicatorHelper.initWhitFunding(13, 13, getActivity(), magicIndicator, viewPager,
            tabTitles, null);
        // The background colour is read from SkinManager for b_color_c5 each time this hook runs.
        magicIndicator.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c5));
        magicIndicator.a(0);
        magicIndicator.b = 0;
        magicIndicator.postInvalidate();
        viewPager.setOffscreenPageLimit(tabTitles.size());
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected BaseLogic createLogic() {
        // createListLoader returns null, so this fragment has no logic object. loadData and
        // onLogicCallback stay empty to match.
        return createListLoader();
    }

    /**
     * Protected so that a subclass can override it to supply a loader. Here it returns null.
     */
    protected TemplateListLoader createListLoader() {
        return null;
    }

    @Override
    public void onLogicCallback(LogicResult lr, int flag) {

    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_funding_order_parent;
    }
}
