/*
 * Song-list picker with two tabs, favourited lists and self-created lists, each a
 * MyDJSongListFragment in a ViewPager tied to a MagicIndicator. The fragment list is created in
 * initClass, filled in setAdapter and paged by a FragmentListAdapter, so initClass has to run
 * before setAdapter. The screen closes itself when any DjSongListHolder event arrives on the main
 * thread.
 */
package com.dalvotix.client.find.release.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.adapter.FragmentListAdapter;
import com.dalvotix.client.dj.ui.MyDJSongListFragment;
import com.dalvotix.client.find.release.event.DjSongListHolder;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 选择歌单的界面
 */
public class ChooseSongListActivity extends SingBaseCompatActivity {

    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private ArrayList<Fragment> fragments;
    /**
     * Tab titles in page order; they must stay in step with the two fragments added in setAdapter.
     */
    public static String[] bts = {"收藏歌单", " 自建歌单 "};
    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected TemplateListLoader loginOneKey() {
        return new TemplateListLoader(TAG, this);
    }

    @Override
    protected boolean setIsFragment() {
        return true;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_choose;
    }

    @Override
    protected void initClass() {
        fragments = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        findLayerViews();
    }

    @Override
    protected void initViews() {
        // Binds the indicator to viewPager with the bts titles, so tab taps and page swipes stay
        // in sync.
        MagicIndicatorHelper.initMyWorTab(18, 16, this
                , magicIndicator, viewPager, Arrays.asList(bts), false);
    }

    @Override
    protected void addListeners() {
        titleView.setText("选择歌单");
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void setAdapter() {
        super.setAdapter();
        // The first argument picks the list kind (2 favourited, 1 self-created, per the trailing
        // comments); the order of these adds must match bts.
        fragments.add(MyDJSongListFragment.newInstance(2, 3));//收藏歌单
        fragments.add(MyDJSongListFragment.newInstance(1, 3));//自建歌单
        FragmentListAdapter fragmentListAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentListAdapter);
    }

    @Override
    public void onLogicCallback(LogicResult result, int stateCode) {

    }

    /**
     * Any DjSongListHolder closes the picker; the holder's contents are not read here.
     */
    public void onEventMainThread(DjSongListHolder holder){
        finish();
    }
}
