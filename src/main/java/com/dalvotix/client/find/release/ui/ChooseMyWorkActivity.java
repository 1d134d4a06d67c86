/*
 * Shows the user's own works in three swipeable tabs for picking a song. initViews builds one
 * MyWorkFragment per category, keyed yc, fc and bz in the same order as titles. It gives each one
 * the fromSource-based play labels through putCategoryArgs and hands the list to a pager driven by
 * a MagicIndicator. A SongHolder event closes the screen.
 */
package com.dalvotix.client.find.release.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.event.SongHolder;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.widget.FindViewPager;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 选择我的作品
 */
public class ChooseMyWorkActivity extends ChooseSongBaseActivity {
    private FindViewPager viewPager;
    private MagicIndicator magicIndicator;
    /**
     * Filled in initViews. Its order must match titles, because the indicator pairs tab index with
     * page index.
     */
    private ArrayList<Fragment> fragments;
    private String[] titles = {" 原创 ", " 翻唱 ", " 伴奏 "};

    @Override
    protected void initClass() {
        // initViews adds the three pages to this list, so it has to be created first.
        fragments = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        findLayerViews();
        viewPager = (FindViewPager) findViewById(R.id.vp_musicbox);
        magicIndicator = (MagicIndicator) findViewById(R.id.rg_title_common);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("我的作品");

        Drawable search = SkinManager.getInstance().getDrawable(R.drawable.search_sm_icon);
        search.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c2), PorterDuff.Mode.SRC_ATOP);
        helpButton.setImageDrawable(search);
        helpButton.setVisibility(View.VISIBLE);


        MyWorkFragment myWorkFragmentYC = new MyWorkFragment();
        Bundle bundleYC = new Bundle();
        // The pages differ only by key_type; yc goes with the first title.
        bundleYC.putString("key_type", "yc");
        myWorkFragmentYC.setArguments(bundleYC);
        putCategoryArgs(bundleYC);

        MyWorkFragment myWorkFragmentFC = new MyWorkFragment();
        Bundle bundleFC = new Bundle();
        bundleFC.putString("key_type", "fc");
        myWorkFragmentFC.setArguments(bundleFC);
        putCategoryArgs(bundleFC);

        MyWorkFragment myWorkFragmentBZ = new MyWorkFragment();
        Bundle bundleBZ = new Bundle();
        bundleBZ.putString("key_type", "bz");
        myWorkFragmentBZ.setArguments(bundleBZ);
        putCategoryArgs(bundleBZ);

        fragments.add(myWorkFragmentYC);
        fragments.add(myWorkFragmentFC);
        fragments.add(myWorkFragmentBZ);

        viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(), fragments));

        // A limit equal to the page count (3) keeps every tab's fragment alive, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());

        MagicIndicatorHelper.init(24, 14, ChooseMyWorkActivity.this, magicIndicator, viewPager, Arrays.asList(titles));
    }

    /**
     * Closes this picker once a SongHolder event arrives on the main thread, which signals that a
     * song was chosen.
     */
    public void onEventMainThread(SongHolder songHolder) {
        finish();
    }

    /**
     * Used for all three page bundles: a fromSource of 1 writes the 互动 play labels, and any other
     * value writes the 圈子 labels.
     */
    private void putCategoryArgs(Bundle bundleYC) {
        if (fromSource == 1) {
            SingBaseSupportFragment.putPlayArgs(bundleYC, "互动", "互动发布");
        } else {
            SingBaseSupportFragment.putPlayArgs(bundleYC, "圈子", "圈子发布");
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_choose_my_work;
    }
}
