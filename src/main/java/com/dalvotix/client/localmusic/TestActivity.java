/*
 * Shows four TestFragment pages in a ViewPager under a fixed-mode TabLayout, titled by the four
 * strings in titles. initTabs builds the fragment and title lists in matching order and hands both
 * to TabPagerAdapter. The adapter serves fragments by position and titles for the tabs.
 * setupWithViewPager links tabs and pager so that swipes and tab taps stay in step.
 */
package com.dalvotix.client.localmusic;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dalvotix.client.R;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    private TestFragment hotFragment;
    private TestFragment collectFragment;
    private TestFragment monthFragment;
    private TestFragment dayFragment;
    /**
     * These two lists run in parallel: index i of fragments is the page titled by index i of
     * titles.
     */
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localmusic);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initTabs();
    }
    protected void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        hotFragment = new TestFragment();
        collectFragment = new TestFragment();
        monthFragment = new TestFragment();
        dayFragment = new TestFragment();

        fragments = new ArrayList<Fragment>();

        fragments.add(hotFragment);
        fragments.add(collectFragment);
        fragments.add(monthFragment);
        fragments.add(dayFragment);

        titles = new ArrayList<String>();
        titles.add("热门推荐");
        titles.add("热门收藏");
        titles.add("本月热榜");
        titles.add("今日热榜");

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(3)));

        // The adapter keeps these same list objects rather than its own, so later changes to them
        // reach it.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter's getPageTitle, so the titles list
        // decides what the tabs show.
        tabLayout.setupWithViewPager(viewPager);
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private List<String> titles;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments,
                               List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            // The page count comes from titles, so getItem relies on fragments having at least as
            // many entries.
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside titles; with four titles, position 5 maps to index
            // 1.
            return titles.get(position%(titles.size()));
        }
    }
}
