/*
 * Shows four UGCWorkListFragment pages in a ViewPager with a MagicIndicator tab bar, and each page
 * refreshes its list when it is selected. initClass builds the fragments first, because initViews
 * uses their count and setAdapter hands the same list to the pager. beginAction binds the
 * indicator to the pager and the titles list.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class UGCWorkActivity extends SingBaseCompatActivity<BaseLogic> {

    private ViewPager viewPager;
    private ArrayList<UGCWorkListFragment> fragments;
    private MagicIndicator magicIndicator;
    /**
     * One tab label per page, in the same order as the fragments added in initClass.
     */
    private String[] titles = {"", "", "", ""};

    @Override
    protected BaseLogic creatLogic() {
        return new BaseLogic(TAG, this);
    }

    @Override
    protected void initClass() {
        fragments = new ArrayList<>();
        // All four pages are created with the same type argument.
        fragments.add(UGCWorkListFragment.newInstance(""));
        fragments.add(UGCWorkListFragment.newInstance(""));
        fragments.add(UGCWorkListFragment.newInstance(""));
        fragments.add(UGCWorkListFragment.newInstance(""));
    }

    @Override
    protected void findViews() {
        findLayerViews();
        viewPager = (ViewPager) findViewById(R.id.vp_music_lib);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
    }

    @Override
    protected void initViews() {
        // The offscreen limit equals the fragment count (4), so no page is destroyed while swiping
        // and refreshList always finds a live fragment.
        viewPager.setOffscreenPageLimit(fragments.size());
        titleView.setText("");
        backButton.setVisibility(View.VISIBLE);
        // helpButton comes from findLayerViews and is marked as being on a music playback page.
        helpButton.setIsMusicPlayPage(true);
    }

    @Override
    protected void addListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Redraws the newly selected page's list; this goes through refreshList, which
                // skips pages whose adapter is not created yet.
                fragments.get(position).refreshList();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void setAdapter() {
        viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void beginAction() {
        MagicIndicatorHelper.init(24,
                14, this,
                magicIndicator,
                viewPager,
                Arrays.asList(titles));
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_ugc_work;
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestId) {

    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }
}
