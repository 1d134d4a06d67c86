/*
 * Hosts five collection lists in a swipeable pager with a tab indicator. The overrides are hooks
 * for the base activity. readIntentData stores a start-tab code and a user id, findViews and
 * initViews wire the pager and the indicator, and setAdapter builds the fragments in tab order.
 * beginAction can jump to a start page after a short delay. Page selections send analytics
 * reports, and setPlayerEngineListener mirrors the player state into the playing animation.
 */
package com.dalvotix.client.myhome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.musicbox.AlbumEvents;
import com.dalvotix.client.mv.ui.fragments.CollectMVListFragment;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.myhome.ui.fragments.AlbumListCollectFragment;
import com.dalvotix.client.myhome.ui.fragments.LeadSongCollectFragment;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.myhome.visitor.stats.VisitorTabStats;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.vlog.list.MyCollectedVlogFragment;
import com.dalvotix.client.widget.FindViewPager;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class MyCollectActivity extends SingBaseCompatActivity {
    private FindViewPager viewPager;
    private MagicIndicator indicator;
    /**
     * These titles are in the same order as the fragments added in setAdapter, because the
     * indicator ties tab i to page i.
     */
    private String[] tabTitles = {"歌曲", "主打歌", "Vlog", "专辑", "视频 "};
    public static final String KEY_INDEX = "key_index";
    /**
     * Start-tab code from KEY_INDEX, -1 when absent; beginAction maps it to a page index.
     */
    private int pageIndex;
    private long userId;
    private ArrayList<Fragment> fragments;
    private CollectMVListFragment mvFragment;
    private AlbumListCollectFragment albumFragment;
    private FavoriteFragment2 favoriteFragment;
    private MyCollectedVlogFragment vlogFragment;

    @Override
    protected BaseLogic creatLogic() {
        // No logic object is created, because loginOneKey returns null here.
        return loginOneKey();
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readPlayIntentData();
        // Posts RelationEvent(5) to the EventBus each time the screen is created.
        EventBus.getDefault().post(new RelationEvent(5));
    }

    @Override
    protected void readIntentData(Intent intent) {
        pageIndex = intent.getIntExtra(KEY_INDEX, -1);
        userId = intent.getLongExtra("NCN", 0);
    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void findViews() {
        findLayerViews();
        viewPager = (FindViewPager) findViewById(R.id.vp_musicbox);

        indicator = (MagicIndicator) findViewById(R.id.magic_indicator);
    }


    @Override
    protected int createContetntView() {
        return R.layout.collect_fragment;
    }

    @Override
    protected void initViews() {
        titleView.setText("我的收藏");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        MagicIndicatorHelper.initMyWorTab(24, 14, MyCollectActivity.this, indicator, viewPager, Arrays.asList(tabTitles), false);
    }

    @Override
    protected void setAdapter() {
        super.setAdapter();
        favoriteFragment = new FavoriteFragment2();
        Bundle bundle = new Bundle();
        SingBaseSupportFragment.putPlayArgs(bundle, getPlayPage(), getPlaySource());
        // Only the first tab receives the play page, the play source and userId under "NCN".
        bundle.putLong("NCN", userId);
        favoriteFragment.setArguments(bundle);
        mvFragment = new CollectMVListFragment();
        albumFragment = AlbumListCollectFragment.newInstance();
        vlogFragment = MyCollectedVlogFragment.resetRefreshState();
        fragments = new ArrayList<>();
        fragments.add(favoriteFragment);
        fragments.add(LeadSongCollectFragment.newInstance());
        fragments.add(vlogFragment);
        fragments.add(albumFragment);
        fragments.add(mvFragment);
        // The limit equals the page count, so all five fragments stay alive while the user swipes
        // between tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only pages 0, 2 and 3 send a report; pages 1 and 4 send nothing.
                if (i == 0) {
                    MyHomeReport.reportMyHomeCollection();
                } else if (i == 2) {
                    AlbumEvents.reportMyCollectAlbumTab();
                } else if (i == 3) {
                    MyHomeReport.reportMyHomeCollectionMvTab();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                KGLog.d("info", "当前滑动状态:" + i);
            }
        });

    }

    protected TemplateListLoader loginOneKey() {
        return null;
    }

    @Override
    protected void initClass() {

    }

    @Override
    public void onLogicCallback(LogicResult result, int type) {

    }

    public void setPlayerEngineListener() {
        Song song = PlayerFacade.getCurrentSong();
        // Animates only when a song is current and isPT() is false; otherwise the animation is
        // turned off.
        if (song != null && !song.isPT()) {
            showPlayingAnimation(PlayerFacade.isPlaying());
        } else {
            showPlayingAnimation(false);
        }
    }

    @Override
    protected void beginAction() {
        VisitorTabStats.exposeTabSection();
        // Codes 1, 3, 4 and 5 map to pages 0, 2, 1 and 4, and every other code leaves the pager
        // where it is. The jump is posted 80 ms later and is not animated.
        if (pageIndex != -1) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch (pageIndex) {
                        case 1:
                            viewPager.setCurrentItem(0, false);
                            break;
                        case 3:
                            viewPager.setCurrentItem(2, false);
                            break;
                        case 4:
                            viewPager.setCurrentItem(1, false);
                            break;
                        case 5:
                            viewPager.setCurrentItem(4, false);
                            break;
                    }
                }
            }, 80);

        }
    }
}
