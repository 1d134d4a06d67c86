/*
 * Screen with two swipeable tabs: purchased albums and purchased single songs. Each tab is backed
 * by a fragment inside a ViewPager that is linked to a MagicIndicator tab strip. The starting tab
 * comes from the "tab" intent extra and is applied only after the adapter, the page listener and
 * the indicator are set up. Selecting page 0 or 1 sends a tab-click report through MyHomeReport.
 * The loader created for this screen gets no callbacks handled here.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.activity.ActivityStatistics;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.myhome.ui.fragments.BuyAlbumListFragment;
import com.dalvotix.client.myhome.ui.fragments.BuyAlbumSongListFragment;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 已购Activity
 */
public class AlbumBuyedActivity extends SingBaseCompatActivity {

    public static final int TYPE_ALBUM = 1;
    public static final int TYPE_SONG = 2;

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    private int tabIndex;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Titles must stay in the same order as the fragments added in initViews: index 0 is albums,
     * index 1 is songs. Their count also sets the offscreen limit.
     */
    private String[] tabTitles = new String[]{"专辑 ", " 单曲 "};

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    /**
     * Builds a new TemplateListLoader tagged with this activity's TAG; creatLogic returns it as
     * the screen's logic.
     */
    protected TemplateListLoader loginOneKey() {
        return new TemplateListLoader(TAG, this);
    }


    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_album_buyed;
    }

    @Override
    protected void readIntentData(Intent intent) {

        // Runs before initViews, which passes getPlayPage() and getPlaySource() to the song
        // fragment.
        readPlayIntentData();
        // A missing extra defaults to 0, the album tab. ViewPager.setCurrentItem clamps
        // out-of-range values to the first or last page.
        tabIndex = intent.getIntExtra("tab", 0);

    }

    @Override
    protected void initClass() {
    }

    @Override
    protected void findViews() {
        findLayerViews();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
    }

    @Override
    protected void initViews() {

        backButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("已购项目");

        // The add order fixes the page positions that onPageSelected reports: 0 for albums, 1 for
        // songs.
        fragments.add(BuyAlbumListFragment.newInstance());
        fragments.add(BuyAlbumSongListFragment.newInstance(getPlayPage(), getPlaySource()));

        viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(), fragments));
        // The listener is added before setCurrentItem. So starting on tab 1 fires
        // onPageSelected(1) and reports a song-tab click, while starting on tab 0 changes nothing
        // and reports nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    MyHomeReport.reportPurchasedMusicTabClick("album");
                } else if (position == 1) {
                    MyHomeReport.reportPurchasedMusicTabClick("song");
                } else if (position == 2) {
                    ActivityStatistics.reportJoinCrowd();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Called after setAdapter, with the titles in the same order as the fragments, so each tab
        // lines up with its page.
        MagicIndicatorHelper.initMyWorTab(
                18,
                16,
                AlbumBuyedActivity.this,
                magicIndicator,
                viewPager,
                Arrays.asList(tabTitles),
                false);

        viewPager.setCurrentItem(tabIndex);
        //保持每个fragment的状态，就是不要去做销毁
        viewPager.setOffscreenPageLimit(tabTitles.length);

    }


    @Override
    protected void addListeners() {
    }

    @Override
    protected void beginAction() {
    }

    /**
     * Loader results are ignored here; each fragment handles its own data.
     */
    @Override
    public void onLogicCallback(LogicResult result, int code) {
    }

}
