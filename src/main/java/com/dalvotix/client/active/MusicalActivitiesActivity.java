/*
 * Hosts two pager tabs, competitions the user joined and competitions the user started, each a
 * BaseMessageFragment, under a shared tab indicator. beginAction polls notification status through
 * the NotifyStatusLoader built in creatLogic. The result arrives in onLogicCallback, where
 * per-user unread counters from PollingService's preferences decide which red dot to flash and
 * which page to show. Page changes report statistics, move the force-visible flag to the selected
 * fragment and ask it to reload. The page listener reads the fragments list that initClass creates
 * and initViews fills.
 */
package com.dalvotix.client.active;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.ActivityStatistics;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.BaseMessageFragment;
import com.dalvotix.client.myhome.message.list.NotifyStatusLoader;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.polling.PollingService;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class MusicalActivitiesActivity extends SingBaseCompatActivity {
    public static final String TYPE = "type";
    private ViewPager viewPager;
    private ArrayList<BaseMessageFragment> fragments;
    private MagicIndicator magicIndicator;
    private String[] tabTitles = new String[]{"我参加的比赛","我发起的比赛"};
    private String type;
    /**
     * Red-dot badges, one per tab container, located in findViews and shown or hidden by
     * onLogicCallback.
     */
    private TextView redDot1,redDot2,redDot3;
    private MyStartCompetitionFragment myStartFragment;
    private MySelfCompetitionFragment mySelfFragment;
    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }


    /**
     * beginAction casts the base logic to NotifyStatusLoader, so this factory must keep returning
     * that type.
     */
    protected NotifyStatusLoader loginOneKey() {
        return new NotifyStatusLoader(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_musical_activities;
    }

    @Override
    protected void readIntentData(Intent intent) {
        type = intent.getStringExtra(TYPE);
    }

    @Override
    protected void initClass() {
        fragments = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        findLayerViews();
        viewPager = (ViewPager)findViewById(R.id.vp);
        // Each badge is the second child (index 1) of its tab container; reordering children in
        // the layout would make these casts fail or pick the wrong view.
        RelativeLayout tab1 = ((RelativeLayout)findViewById(R.id.red1));
        redDot1 = (TextView) tab1.getChildAt(1);
        RelativeLayout tab2 = ((RelativeLayout)findViewById(R.id.red2));
        redDot2 = (TextView) tab2.getChildAt(1);
        RelativeLayout tab3 = ((RelativeLayout)findViewById(R.id.red3));
        redDot3 = (TextView) tab3.getChildAt(1);
    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void initViews() {
        mySelfFragment = new MySelfCompetitionFragment();
        myStartFragment = new MyStartCompetitionFragment();
        fragments.add(mySelfFragment);
        fragments.add(myStartFragment);
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        // A limit of 2 keeps both fragments' pages alive while off screen, so switching tabs does
        // not destroy either one.
        viewPager.setOffscreenPageLimit(2);
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        helpButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("我的活动");
        // onPageSelected does not fire for the initial page, so the first fragment is marked
        // visible here by hand.
        fragments.get(0).setForceVisible(true);
        magicIndicator= (MagicIndicator) findViewById(R.id.magic_indicator);
        MagicIndicatorHelper.initMyWorTab(18,16,this,magicIndicator, viewPager, Arrays.asList(tabTitles),false);
    }


    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void addListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Starts at 0, matching the initial page, and only advances once a reload has actually
            // been requested on an added fragment.
            int lastSelectedPage;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position==0){
                    ActivityStatistics.reportMyActivityJoin();
                }else if (position==1){
                    ActivityStatistics.reportMyActivityCreate();
                }
                // Example: moving from page 0 to page 1 sets force-visible false on fragment 0 and
                // true on fragment 1. Because 1 differs from lastSelectedPage 0, fragment 1
                // reloads if it is added; if not, lastSelectedPage stays 0 so a later selection
                // retries.
                for (int i = 0; i < fragments.size(); i++) {
                    fragments.get(i).setForceVisible(i == position);
                    if (i == position && lastSelectedPage != position) {
                        if (fragments.get(i).isAdded()) {
                            fragments.get(i).reloadData();
                            lastSelectedPage = position;
                        }
                    }
                }
                hideSoftInput(MusicalActivitiesActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    /**
     * Sends the poll with the current login sign; the answer comes back through onLogicCallback.
     */
    @Override
    protected void beginAction() {
        ((NotifyStatusLoader)logic).pollUpdates(UserApi.getLoginSign(this));
    }
    @Override
    public void onLogicCallback(LogicResult result, int action) {
        switch (action) {
            // Only action 8 is handled; any other action is ignored.
            case 8:
                // Highlight the tab with unread activity notifications, then clear its counter
                int activityCountJoin = ToolUtils.getPrefValue(PollingService.prefName,    this, PollingService.activityJoinKey + UserApi.getUserId(), 0);
                // Each counter lives in PollingService's preference file under its key with the
                // current user id appended, and reads as 0 when absent.
                int activityCountRelease = ToolUtils.getPrefValue(PollingService.prefName,    this, PollingService.activityReleaseKey + UserApi.getUserId(), 0);
                int activityCountFunding = ToolUtils.getPrefValue(PollingService.prefName,    this, PollingService.activityFundingKey + UserApi.getUserId(), 0);

                // Release wins over funding, which wins over join, so at most one badge is shown
                // per callback. Example: release 0, funding 3, join 5 shows redDot2, moves to page
                // 1 and resets only the funding counter; join stays 5 for a later callback.
                if (activityCountRelease>0){
                    redDot3.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(2);
                    // After 1000 ms the badge is hidden and the counter written back to 0 through
                    // the application context, so the same notice does not flash again on the next
                    // poll.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            redDot3.setVisibility(View.GONE);
                            ToolUtils.writePrefValue(PollingService.prefName, MyApplication.getContext(), PollingService.activityReleaseKey+ UserApi.getUserId(), 0);

                        }
                    },1000);

            }else if (activityCountFunding>0){
                    redDot2.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(1);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            redDot2.setVisibility(View.GONE);
                            ToolUtils.writePrefValue(PollingService.prefName, MyApplication.getContext(), PollingService.activityFundingKey+ UserApi.getUserId(), 0);
                        }
                    },1000);

                }else if (activityCountJoin>0){
                    redDot1.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            redDot1.setVisibility(View.GONE);
                            ToolUtils.writePrefValue(PollingService.prefName, MyApplication.getContext(), PollingService.activityJoinKey+ UserApi.getUserId(), 0);
                        }
                    },1000);

                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the map held by the application object, so every other user of that shared map
        // sees it cleared too.
        MyApplication.getMyApplication().emojiMap.clear();
    }
}
