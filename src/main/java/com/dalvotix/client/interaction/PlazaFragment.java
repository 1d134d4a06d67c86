/*
 * Hosts the plaza's two sub-feeds. Each is a DynamicPlazaFragment told its kind through the "type"
 * argument (0 for the latest page, 2 for the hot page), held in a pager with setSlide(false).
 * Checking a radio button bolds its label and jumps the pager. Selecting a page checks the
 * matching button in turn. Visibility and list-idle notices from the parent are forwarded only to
 * the page currently shown.
 */
package com.dalvotix.client.interaction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.find.DynamicSquareReport;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.widget.ViewPagerSlide;

import java.util.ArrayList;

public class PlazaFragment extends SingBaseSupportFragment{
    private ViewPagerSlide viewPager;
    private ArrayList<Fragment> fragments;
    private DynamicPlazaFragment newFragment, heatFragment;
    private RadioGroup tabGroup;
    private RadioButton newButton, heatButton;
    public int currentTab=0;

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected BaseLogic createLogic() {
        // Returns createPresenter's result, which is null in this class.
        return createPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plaza, container, false);
    }

    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Returns early until the fragment is added, when viewPager may not be set yet.
        if (!isAdded()) {
            return;
        }
        // Only a change to visible is forwarded, and only to the page now shown: index 0 is the
        // latest page and any other index is the hot page.
        if (isVisibleToUser && null != newFragment && null != heatFragment) {
            if (viewPager.getCurrentItem() == 0) {
                newFragment.setVideoVisible(isVisibleToUser);
            } else {
                heatFragment.setVideoVisible(isVisibleToUser);
            }
        }


    }

    /**
     * Tells the page now shown that its list went idle. Does nothing before initViews has set the
     * pager.
     */
    public void onDrawn() {
        if (viewPager != null) {
            if (viewPager.getCurrentItem() == 0) {
                if (null != newFragment) {
                    newFragment.onListIdle();
                }
            } else {
                if (null != heatFragment) {
                    heatFragment.onListIdle();
                }
            }
        }
    }

    @Override
    protected void onPostCreateHook() {

    }

    @Override
    protected void initState2() {

    }

    @Override
    protected void initViews(View v) {
        viewPager = v.findViewById(R.id.vp_active);
        tabGroup = v.findViewById(R.id.rg);
        newButton = v.findViewById(R.id.btu_new);
        heatButton = v.findViewById(R.id.btu_heat);
    }

    @Override
    protected void initListeners() {
        // Starts on the hot tab, matching setCurrentItem(1) below.
        heatButton.setChecked(true);
        fragments = new ArrayList<>();
        newFragment = new DynamicPlazaFragment();
        // Each page gets its feed kind through the "type" argument: 0 for the page at index 0 and
        // 2 for the page at index 1.
        Bundle newBundle = new Bundle();
        newBundle.putInt("type",0);
        newFragment.setArguments(newBundle);
        fragments.add(newFragment);
        heatFragment = new DynamicPlazaFragment();
        Bundle heatBundle = new Bundle();
        heatBundle.putInt("type",2);
        heatFragment.setArguments(heatBundle);
        fragments.add(heatFragment);
        viewPager.setAdapter(new FragmentListPagerAdapter(getChildFragmentManager(), fragments));
        // A limit of 2 covers both pages, so neither is destroyed while the other is shown.
        viewPager.setOffscreenPageLimit(2);
        // Passing false jumps straight to the hot page without the scroll animation.
        viewPager.setCurrentItem(1,false);// 打开就加载显示热门
        viewPager.setSlide(false);
        }

    @Override
    protected void initAdapter() {
        // This listener runs on every selection, including those the radio buttons make.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int currentPosition=-1;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                this.currentPosition=position;
                // Checking the matching button keeps the tabs in step with the pager. The round
                // trip through the button listeners ends there, because setCurrentItem on the page
                // already shown fires no new selection. Showing the latest page is also reported.
                if(0==position){
                    newButton.setChecked(true);
                    DynamicSquareReport.reportSquareLatest(MyApplication.getContext());
                }else if(1==position){
                    heatButton.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        newButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked button acts. In the RadioGroup the other button's uncheck
                // callback arrives with false and changes nothing.
                if(isChecked){
                    newButton.getPaint().setFakeBoldText(true);
                    heatButton.getPaint().setFakeBoldText(false);
                    // Passing false switches pages without the scroll animation.
                    viewPager.setCurrentItem(0, false);
                }
            }
        });

        heatButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if(isChecked) {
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
    public void onLogicCallback(LogicResult result, int tasktype) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 创建presenter
     */
    protected TemplateListLoader createPresenter() {
        return null;
    }


}
