/*
 * Holds the user's own songs in two swipeable pages, one MySongSubFragment for work type "yc" and
 * one for "fc", each with a text tab above it. initState2 creates the fragment list and initViews
 * finds the pager and the two tabs. initListeners builds the pages and highlights tab 0, and
 * initAdapter links both directions: swiping highlights the matching tab, and tapping a tab moves
 * the pager. createLoader returns null and the logic callback does nothing, so no logic backs this
 * fragment.
 */
package com.dalvotix.client.vlog.selectMusic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.widget.ParentViewPager;

import java.util.ArrayList;

/**
 * 选择作品
 */
public class SelectMySongFragment extends SingBaseSupportFragment {
    private ParentViewPager viewPager;
    private MySongSubFragment ycFragment,fcFragment;
    private ArrayList<Fragment> fragments;
    private TextView ycTab,fcTab;
    /**
     * Ordered like fragments, so index 0 is the "yc" tab and index 1 the "fc" tab; selectTab and
     * the pager positions rely on that match.
     */
    private ArrayList<TextView> tabViews;

    @Override
    protected BaseLogic createLogic() {
        return createLoader();
    }

    /**
     * Returning null means createLogic supplies no logic; onLogicCallback is empty to match.
     */
    protected TemplateListLoader createLoader() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_select_music_select_mysong;
    }

    @Override
    protected void handleArguments(Bundle b) {
    }

    @Override
    protected void initState2() {
        fragments=new ArrayList<>();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initViews(View mContentView) {
        viewPager=(ParentViewPager)mContentView.findViewById(R.id.vp);
        ycTab=(TextView)mContentView.findViewById(R.id.title_yc);
        fcTab=(TextView)mContentView.findViewById(R.id.title_fc);
        tabViews=new ArrayList<>();
        tabViews.add(ycTab);
        tabViews.add(fcTab);
    }

    /**
     * Selects only the tab at index and clears the rest; an index outside 0..1 leaves both
     * unselected, and before initViews fills tabViews nothing happens.
     */
    private void selectTab(int index){
        if(tabViews!=null){
            for(int i=0;i<tabViews.size();i++){
                if(i==index)
                    tabViews.get(i).setSelected(true);
                else
                    tabViews.get(i).setSelected(false);
            }
        }
    }

    @Override
    protected void initListeners() {
        // The order of adds fixes the page order: page 0 is "yc", page 1 is "fc", matching
        // tabViews.
        ycFragment=MySongSubFragment.newInstance("yc");
        fragments.add(ycFragment);
        fcFragment=MySongSubFragment.newInstance("fc");
        fragments.add(fcFragment);
        viewPager.setAdapter(new FragmentListPagerAdapter(getChildFragmentManager(), fragments));
        // A limit equal to the page count keeps both pages in memory while the user switches.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Highlights the first tab to match the pager's starting page.
        selectTab(0);
    }

    @Override
    protected void initAdapter() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // Tapping a tab jumps the pager to its page; the page listener above then updates the
        // highlight.
        ycTab.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        fcTab.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    @Override
    public void onLogicCallback(LogicResult result, int nowstatus) {
    }

}
