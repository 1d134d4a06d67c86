/*
 * Shows two tabs in a ViewPager under a MagicIndicator: the user's recent activity and the user's
 * own posts. The User object from the intent is passed to the posts fragment. The help button
 * reports a statistic and then opens the play page. Pausing the screen clears saved video progress
 * and pauses playback through JZVideoPlayer.
 */
package com.dalvotix.client.myhome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.JZVideoPlayer;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.community.CommunityMyPostFragment;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.widget.RectAnimationParentView;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 我的主页相关界面
 */
public class SelfDynamicActivity extends SingBaseCompatActivity {
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    /**
     * The titles are bound to pages by index, so they must stay in the same order as the fragments
     * added in beginAction.
     */
    private String[] tabTitles = new String[]{"我的动态", "我的贴子"};
    private User user;
    private ArrayList<Fragment> fragments;

    /**
     * The user may be null if the extra is absent. It is passed on as-is to the posts tab.
     */
    @Override
    protected void readIntentData(Intent intent) {
        user = (User) intent.getSerializableExtra("com.dalvotix.client.userInfo");
    }

    /**
     * The list has to exist before beginAction adds the two pages to it.
     */
    @Override
    protected void initClass() {
        fragments = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton = (RectAnimationParentView) findViewById(R.id.client_layer_help_button);
    }

    @Override
    protected void initViews() {
        //设置tab
        MagicIndicatorHelper.initVisitor(16, 16, this, magicIndicator, viewPager, Arrays.asList(tabTitles));
    }

    @Override
    protected void addListeners() {
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exposure statistic is recorded, with the path from buildPrePath, before the
                // play page opens.
                StatisticsReporter.reportExposure33(buildPrePath());
                openPlayPage();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
    }

    @Override
    protected void beginAction() {
        // Page 0 is the recent-activity fragment and page 1 the posts fragment. The posts fragment
        // receives from=1, the play page and source, and the user.
        SelfRecentFragment selfRecentFragment = SelfRecentFragment.resetRefreshState();
        fragments.add(selfRecentFragment);
        Bundle mBundle = new Bundle();
        mBundle.putInt("from", 1);
        SingBaseSupportFragment.putPlayArgs(mBundle, getPlayPage(), getPlaySource());
        mBundle.putSerializable("User", user);
        CommunityMyPostFragment communityMyPostFragment = new CommunityMyPostFragment();
        communityMyPostFragment.enableOverTop(true);
        communityMyPostFragment.setArguments(mBundle);
        fragments.add(communityMyPostFragment);
        viewPager.setAdapter(new FragmentListPagerAdapter<Fragment>(getSupportFragmentManager(), fragments));

    }

    /**
     * No logic object is created, and onLogicCallback is left empty to match.
     */
    @Override
    protected BaseLogic creatLogic() {
        return null;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_self_dynamic;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    public void onLogicCallback(LogicResult result, int action) {

    }

    /**
     * Clears saved progress and pauses playback, so video does not keep running while the screen
     * is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.clearSavedProgress(this, null);
        JZVideoPlayer.goOnPlayOnPause();
    }
}
