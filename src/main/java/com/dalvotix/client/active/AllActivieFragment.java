/*
 * Hosts a two-page ViewPager, an activity list page and a funding page, under a tabbed title bar
 * and a sliding cursor that both follow the pager's scroll. Tab taps move the pager, and page
 * changes move the tab and cursor, so the two stay in step in both directions. A preference flag
 * keyed "first_in_648_funk" drives an unread badge on the funding tab. The badge shows 1 until the
 * user opens the funding page or comes back here through onActivityResult; then the flag is
 * written false and a FundEntity(0) clears the badge. Badge counts also arrive as EventBus events
 * handled on the main thread.
 */
package com.dalvotix.client.active;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.FarmStats;
import com.dalvotix.client.push.entity.ActiveEntity;
import com.dalvotix.client.push.entity.FundEntity;
import com.dalvotix.client.search.SearchActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.MoveCursorForALL;
import com.dalvotix.client.widget.XTitleBarLinearLayout;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AllActivieFragment extends SingBaseSupportFragment {

    private ViewPager viewPager;
    private XTitleBarLinearLayout titleBar;
    private ArrayList<Fragment> fragments;
    private ActiveFragment2 activeFragment;
    private FundingFragment2 fundingFragment;
    private MoveCursorForALL cursor;

    @Override
    protected void handleArguments(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews(View view) {
        bindTitleBar(view);
        viewPager = (ViewPager) view.findViewById(R.id.vp_active);
        cursor = (MoveCursorForALL) view.findViewById(R.id.mc);
        // Set to 2 to match the two pages added in initAdapter.
        cursor.setPartCount(2);
        titleBar = (XTitleBarLinearLayout) view.findViewById(R.id.rg_title_common);
    }

    @Override
    public void onLogicCallback(LogicResult msg, int method) {

    }

    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected BaseLogic createLogic() {
        // createHelper returns null, so this fragment has no logic object and its onLogicCallback
        // does nothing.
        return createHelper();
    }

    @Override
    protected void initState2() {

    }

    @Override
    protected void initAdapter() {
        // The button is hidden here, so the search icon and click handler set in initListeners
        // only take effect if it is shown again.
        helpButton.setVisibility(View.INVISIBLE);
        titleBar.setTitles(new String[]{"活动", "众筹"});
        fragments = new ArrayList<>();
        activeFragment = new ActiveFragment2();
        fragments.add(activeFragment);
        fundingFragment = new FundingFragment2();
        fragments.add(fundingFragment);
        // Both pages are built up front and added in index order: index 0 is the activity page and
        // index 1 the funding page, which onPageSelected and onActivityResult rely on.
        // getChildFragmentManager keeps the pages scoped to this fragment.
        viewPager.setAdapter(new FragmentListAdapter(getChildFragmentManager(), fragments));
        // The flag defaults to true, so on first use the funding tab shows a badge of 1 and a
        // FundEntity(1) is posted. Once a visit to the funding page has written the flag false, no
        // badge is set here.
        if (ToolUtils.getPrefValue("FirstIn", getActivity(), "first_in_648_funk", true)) {
            titleBar.setMessageCount(1);
            EventBus.getDefault().post(new FundEntity(1));
        }
    }

    @Override
    protected void initListeners() {
        titleBar.setOnCheckedChangeListener(new XTitleBarLinearLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                viewPager.setCurrentItem(position);
            }
        });
        backButton.setImageResource(R.drawable.toplogo);
        helpButton.setImageResource(R.drawable.client_search);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            int selectedPosition = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The tab indicator and the cursor both follow the finger using the page index
                // plus the 0 to 1 fraction; for example, position 0 with offset 0.5 is halfway
                // between the two tabs.
                titleBar.onPageScrolled(position, positionOffset);
                cursor.updateCursorPosition(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                titleBar.selectTab(position);
                // Each time index 1, the funding page, is selected, a view stat is recorded, the
                // first-in flag is written false and FundEntity(0) is posted. That event resets
                // the tab badge through onEventMainThread(FundEntity) while this fragment is
                // registered.
                if (position == 1) {
                    FarmStats.recordFundingView();
                    ToolUtils.writePrefValue("FirstIn", getContext(), "first_in_648_funk", false);
                    EventBus.getDefault().post(new FundEntity(0));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    protected void onShow() {

    }

    protected void onHide() {

    }

    protected BaseLogic createHelper() {
        return null;
    }

    /**
     * FragmentPagerAdapter calls getItem only for positions whose fragment is not yet in the
     * fragment manager, so the prebuilt list entries are the instances that get shown.
     */
    class FragmentListAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; initViews then looks up the pager, cursor
        // and title bar in this layout.
        return inflater.inflate(R.layout.fragment_all_active, container, false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result, whatever its request or result code, switches to the funding page
        // and clears the badge the same way onPageSelected does.
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
            ToolUtils.writePrefValue("FirstIn", getContext(), "first_in_648_funk", false);
            EventBus.getDefault().post(new FundEntity(0));
        } else {
            // If the view is not created yet, one retry runs 200 ms later on the main thread. If
            // viewPager is still null at that point, the result is dropped.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(1);
                        ToolUtils.writePrefValue("FirstIn", getContext(), "first_in_648_funk", false);
                        EventBus.getDefault().post(new FundEntity(0));
                    }
                }
            }, 200);
        }
    }

    /**
     * EventBus calls this on the main thread; event.action is the count shown on the first,
     * activity, tab.
     */
    public void onEventMainThread(ActiveEntity event) {
        titleBar.setFirstMessageCount(event.action);
    }

    /**
     * Sets the funding tab badge; the FundEntity(0) posts elsewhere in this class set it to zero.
     */
    public void onEventMainThread(FundEntity event) {
        titleBar.setMessageCount(event.action);
    }


    @Override
    protected void loadData() {
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
}
