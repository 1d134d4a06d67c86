/*
 * Activity with a toolbar that shows four TestFragment pages in a ViewPager, with a fixed-mode
 * TabLayout above them. onCreate sets the layout and toolbar, then initWidgets builds the page
 * list and a title list in the same order. It then adds one tab per title, gives both lists to a
 * DJTabAdapter and links the TabLayout to the pager.
 */
package com.dalvotix.client.localmusic;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.dj.DJTabAdapter;
import com.dalvotix.client.R;

import java.util.ArrayList;

/**
 * 本地音乐界面
 */
public abstract class LocalMusicActivity extends SingBaseCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DJTabAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;

    private ArrayList<String> tabTitles;

    private TestFragment recommendFragment;
    private TestFragment collectFragment;
    private TestFragment monthRankFragment;
    private TestFragment todayRankFragment;

    /**
     * Must run after setContentView because it looks up views. Fragment i and title i describe the
     * same page.
     */
    protected void initWidgets() {
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.vp_music_list);
        recommendFragment = new TestFragment();
        collectFragment = new TestFragment();
        monthRankFragment = new TestFragment();
        todayRankFragment = new TestFragment();

        fragments = new ArrayList<>();
        fragments.add(recommendFragment);
        fragments.add(collectFragment);
        fragments.add(monthRankFragment);
        fragments.add(todayRankFragment);

        tabTitles = new ArrayList<>();
        tabTitles.add("热门推荐");
        tabTitles.add("热门收藏");
        tabTitles.add("本月热榜");
        tabTitles.add("今日热榜");

        // MODE_FIXED spreads all four tabs across the width instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager below repopulates the tabs from the adapter, so the tabs added here
        // get replaced by that step.
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(2)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(3)));

        // The adapter receives both lists in matching order, so page i shows fragments.get(i)
        // under tabTitles.get(i).
        pagerAdapter = new DJTabAdapter(this, getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // Linking after the adapter is set makes the tabs follow the pager and switch pages when
        // tapped.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the toolbar lookup and initWidgets, which both need its views.
        setContentView(R.layout.activity_music_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initWidgets();
    }
}
