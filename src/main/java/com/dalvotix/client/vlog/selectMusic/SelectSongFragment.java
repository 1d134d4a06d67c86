/*
 * Hosts the music picker screen: a title bar, a search box and two tabbed pages. The pages are the
 * user's own works in SelectMySongFragment and recommended songs in RecSongSubFragment.
 * MagicIndicatorHelper binds the MagicIndicator tabs to the pager, and the page list is then built
 * and handed to a FragmentListPagerAdapter. Tapping the search box posts a ValueHolder(0) on the
 * default EventBus, as RecSongFragment does. createLoader returns null and the logic callback is
 * empty.
 */
package com.dalvotix.client.vlog.selectMusic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.widget.ParentViewPager;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 选择歌曲
 */
public class SelectSongFragment extends SingBaseSupportFragment {
    private View searchLayout;
    private MagicIndicator indicator;
    private ParentViewPager viewPager;
    private ArrayList<Fragment> fragments;

    /**
     * Titles match pages by position, so their order must follow the order fragments are added in
     * initListeners.
     */
    private String tabTitles[] ={"我的作品"," 推荐音乐 "};
    private RecSongSubFragment recSongFragment;
    private SelectMySongFragment mySongFragment;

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
        return R.layout.fragment_video_select_music_select;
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
        bindTitleBar(mContentView);
        searchLayout=mContentView.findViewById(R.id.layout_search);
        viewPager=(ParentViewPager)mContentView.findViewById(R.id.vp);
        indicator=(MagicIndicator)mContentView.findViewById(R.id.rg_title_common);
    }

    @Override
    protected void initListeners() {
        // titleView and helpButton are bound by bindTitleBar in initViews, so initViews has to run
        // first.
        titleView.setText("添加配乐");
        helpButton.setVisibility(View.GONE);
        MagicIndicatorHelper.initVlogSelectMusicTab(18, 16,
                getActivity(), indicator, viewPager, Arrays.asList(tabTitles));
        mySongFragment=new SelectMySongFragment();
        fragments.add(mySongFragment);

        recSongFragment=new RecSongSubFragment();
        fragments.add(recSongFragment);

        viewPager.setAdapter(new FragmentListPagerAdapter(getChildFragmentManager(), fragments));
        // A limit equal to the page count keeps both the own-works tabs and the recommended list
        // in memory while the user switches.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    @Override
    protected void initAdapter() {
        // searchLayout is found in initViews, so that lookup has to run before this listener is
        // attached.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ValueHolder(0));
            }
        });
    }

    @Override
    public void onLogicCallback(LogicResult result, int nowstatus) {
    }

}
