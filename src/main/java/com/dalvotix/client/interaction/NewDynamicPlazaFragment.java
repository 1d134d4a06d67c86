/*
 * Builds the two plaza pages, keeps the radio buttons and the pager in step, and passes the
 * plaza's show and hide calls on to whichever page is on screen. initViews must run before
 * initListeners and initAdapter, since both read the views it finds. initListeners creates the
 * pages and opens the hot one without swiping. initAdapter links the two directions: a page change
 * checks a button, and a checked button bolds its label and moves the pager. The public methods
 * all go through currentPage, so they do nothing until the pager exists and the page is attached.
 */
package com.dalvotix.client.interaction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.DynamicSquareReport;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.widget.ViewPagerSlide;

import java.util.ArrayList;

/**
 * The 广场 page of the 动态 tab (NewInteractionFragment page 1): the latest (type 0) and hot
 * (type 2) DynamicPlazaFragment pages, switched by two radio buttons, hot first.
 */
public class NewDynamicPlazaFragment extends SingBaseSupportFragment {
    private ViewPagerSlide viewPager;
    private DynamicPlazaFragment newFragment, heatFragment;
    private RadioButton newButton, heatButton;

    public static NewDynamicPlazaFragment newInstance() {
        return new NewDynamicPlazaFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_plaza;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected BaseLogic createLogic() {
        return null;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
    }

    @Override
    protected void initState2() {
    }

    @Override
    protected void initViews(View v) {
        viewPager = v.findViewById(R.id.vp_active);
        newButton = v.findViewById(R.id.btu_new);
        heatButton = v.findViewById(R.id.btu_heat);
    }

    @Override
    protected void initListeners() {
        // If the button listeners are not attached yet, this only sets the radio state: it neither
        // reports an event nor moves the pager.
        heatButton.setChecked(true);
        ArrayList<Fragment> fragments = new ArrayList<>();
        newFragment = DynamicPlazaFragment.newInstance(0);
        heatFragment = DynamicPlazaFragment.newInstance(2);
        fragments.add(newFragment);
        fragments.add(heatFragment);
        // The order of the list fixes the positions: 0 is the latest page and 1 the hot page.
        // currentPage and onPageSelected both rely on this.
        viewPager.setAdapter(new FragmentListPagerAdapter(getChildFragmentManager(), fragments));
        // Keeps both pages alive while the other one is shown, so switching does not rebuild a
        // page or reload its rows.
        viewPager.setOffscreenPageLimit(2);
        // Opens on the hot page to match the button checked above, with no scroll animation.
        viewPager.setCurrentItem(1, false);
        viewPager.setSlide(false);
    }

    @Override
    protected void initAdapter() {
        // Mirrors a page change onto the buttons. Checking a button runs its listener below, which
        // asks for the page that is already shown.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    newButton.setChecked(true);
                } else {
                    heatButton.setChecked(true);
                }
            }
        });
        newButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each button acts only when it becomes checked, so the uncheck of the other
                // button moves nothing. Only the latest button sends a usage report.
                if (isChecked) {
                    newButton.getPaint().setFakeBoldText(true);
                    heatButton.getPaint().setFakeBoldText(false);
                    DynamicSquareReport.reportSquareLatest(MyApplication.getContext());
                    viewPager.setCurrentItem(0, false);
                }
            }
        });
        heatButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newButton.getPaint().setFakeBoldText(false);
                    heatButton.getPaint().setFakeBoldText(true);
                    viewPager.setCurrentItem(1, false);
                }
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onLogicCallback(LogicResult result, int code) {
    }

    /** The page on screen, or null before the pages exist. */
    private DynamicPlazaFragment currentPage() {
        if (viewPager == null) {
            return null;
        }
        // Position 0 gives the latest page; any other position gives the hot page.
        return viewPager.getCurrentItem() == 0 ? newFragment : heatFragment;
    }

    /** The plaza is shown again: the page on screen resumes its video autoplay. */
    public void startBanner() {
        DynamicPlazaFragment page = currentPage();
        // Skips a page that is not attached to this fragment's child manager, since it would have
        // no views to act on.
        if (page != null && page.isAdded()) {
            page.setVideoVisible(true);
        }
    }

    /** The plaza is left: the page on screen pauses its playing video. */
    public void stopBanner() {
        DynamicPlazaFragment page = currentPage();
        if (page != null && page.isAdded()) {
            page.onListIdle();
        }
    }

    /** Shows the page on screen as visible, so it loads its first rows if it has none. */
    public void showInitialData() {
        DynamicPlazaFragment page = currentPage();
        if (page != null && page.isAdded()) {
            page.setUserVisibleHint(true);
        }
    }

    /** Rebinds the rows of the page on screen (play states) and posts its refresh event. */
    public void refreshDynamicFragment() {
        DynamicPlazaFragment page = currentPage();
        if (page != null && page.isAdded()) {
            page.onPageRefresh();
        }
    }
}
