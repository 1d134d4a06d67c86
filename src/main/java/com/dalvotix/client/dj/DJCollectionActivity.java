/*
 * Hosts two MyDJSongListFragment pages in a view pager with a tab indicator, and both pages are
 * created for the same userId taken from the intent. A positive userId selects the other-user
 * title and hides the manage button. Otherwise, the manage button shows only on the first page and
 * forwards clicks to that page's onEditSongList. The start tab comes from KEY_INDEX and is applied
 * shortly after startup, and activity results are passed on to each page.
 */
package com.dalvotix.client.dj;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.dj.ui.MyDJSongListFragment;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.widget.FindViewPager;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 我收藏的dj列表activity
 */

public class DJCollectionActivity extends SingBaseCompatActivity {

    /**
     * Intent extra naming the tab to open at start; a missing or negative value skips the switch
     * in beginAction.
     */
    public  static final String KEY_INDEX ="key_index";

    private FindViewPager viewPager;
    private MagicIndicator magicIndicator;
    private ArrayList<Fragment> fragments;
    private View manageDjView;

    /**
     * Stays 0 when the intent has no UserIDs extra. Values above 0 are treated as another user's
     * page in initViews and showMoreBtn.
     */
    private int userId;

    private String[] tabTitles = {"自建歌单", " 收藏歌单 "};
    private int startIndex;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void readIntentData(Intent intent) {

        if (intent.hasExtra("UserIDs"))
            userId = intent.getIntExtra("UserIDs", -2);
        // Defaults to -2, so beginAction skips the tab switch when the extra is absent.
        startIndex = intent.getIntExtra(KEY_INDEX, -2);
    }

    @Override
    protected void findViews() {
        findLayerViews();
        viewPager = (FindViewPager) findViewById(R.id.viewPager);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        manageDjView = findViewById(R.id.manageDj);
    }

    @Override
    protected void initViews() {
        titleBarLayout.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        // Only the own-page branch reports the exposure event.
        if (userId > 0){
            titleView.setText("TA的歌单");
        }else {
            titleView.setText("我的歌单");
            DJStatistics.reportExposure20069();
        }

        MagicIndicatorHelper.initMyWorTab(18, 16, this, magicIndicator, viewPager, Arrays.asList(tabTitles), false);

    }

    @Override
    protected void addListeners() {
        manageDjView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // fragments is built in setAdapter, and this guard keeps a click before then from
                // failing. Index 0 is cast to MyDJSongListFragment, which setAdapter puts there.
                if (fragments != null && fragments.size() > 0){
                    MyDJSongListFragment myDJSongListFragment = (MyDJSongListFragment) fragments.get(0);
                    myDJSongListFragment.onEditSongList();
                }
            }
        });
    }

    @Override
    protected void setAdapter() {
        super.setAdapter();

        fragments = new ArrayList<>();
        // Both pages share userId; index 0 must stay the page the manage button edits.
        fragments.add(MyDJSongListFragment.newInstanceWithTitle(1,userId, 1));
        fragments.add(MyDJSongListFragment.newInstanceWithTitle(2,userId, 1));

        viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(),fragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //自建歌单需要显示更多
                showMoreBtn(position == 0 ? View.VISIBLE : View.INVISIBLE);
                // Selecting the second page reports two statistics events.
                if (position == 1){
                    DJStatistics.reportClick20070();
                    MyHomeReport.reportMySongSheetsCollection(DJCollectionActivity.this);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void beginAction() {
        // 0 equals View.VISIBLE, so on the user's own page the manage button starts visible,
        // matching page 0.
        showMoreBtn(0);
        if (startIndex >= 0){
            // The switch is posted through the title bar view to run 80 ms later, and it jumps
            // without a page animation.
            titleBarLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(startIndex,false);
                }
            },80L);
        }

    }

    /**
     * Returns null, which creatLogic passes on unchanged.
     */
    protected TemplateListLoader loginOneKey() {
        return null;
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int i) {

    }

    /**
     * type is a View visibility constant; on another user's page the button is hidden whatever its
     * value.
     */
    public void showMoreBtn(int type){
        //我的用户页显示
        if (userId > 0){
            manageDjView.setVisibility(View.GONE);
        }else {
            manageDjView.setVisibility(type);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every page receives every result, whatever the request code.
        ArrayList<Fragment> fragments = this.fragments;
        if (fragments != null){
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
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
        return R.layout.dj_collection_activity;
    }
}
