/*
 * Hosts a two-page pager of DownloadFragment instances, page 0 created with "type" 0 (downloaded)
 * and page 1 with "type" 1 (downloading). onCreate binds the views, then init builds the
 * fragments, the adapter, the tab indicator and an initial badge count from a content-provider
 * query. Only after that does handleIntentAction switch to the page named by the "action" extra.
 * The second tab's badge is set both by that query and by each ValueEvent delivered to
 * onEventMainThread. Selecting a page triggers a delayed reload of that page and a call to
 * onLoadMore2 on the other one.
 */
package com.dalvotix.client.myhome;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.framework.download.provider.news.Downloads;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.myhome.event.ValueEvent;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.widget.FindViewPager;
import com.dalvotix.client.widget.RectAnimationParentView;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class DownloadActivity extends SingBaseWorkerFragmentActivity{

    /**
     * Key of an int extra naming the page index to open; handleIntentAction reads it with a
     * default of -1.
     */
    public static final String ACTION = "action";

    public static final String START_DOWN = "com.client.down.start";

    TextView titleText;//标题

    ImageView backButton15;  //返回按钮

    RectAnimationParentView helpButton8;//帮助按钮

    FindViewPager viewPager;

    /**
     * Title order must match the fragment order, and the array length bounds the accepted action
     * values.
     */
    private String[] tabTitles = new String[]{  "已下载 ","正在下载"};
    private ArrayList<Fragment> fragments;
    private DownloadFragment downloadedFragment;//已下载
    private DownloadFragment downloadingFragment;//正在下载

    private MagicIndicator magicIndicator;
    /**
     * Per-tab badge views; only index 1 is ever written.
     */
    private ArrayList<TextView> tabCountViews = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setContentView(R.layout.activity_download);
        titleText=(TextView)findViewById(R.id.client_layer_title_text);
        backButton15=(ImageView)findViewById(R.id.client_layer_back_button);
        helpButton8=(RectAnimationParentView)findViewById(R.id.client_layer_help_button);
        viewPager = findViewById(R.id.viewPager);
        magicIndicator = findViewById(R.id.magic_indicator);
        // init dereferences every view found above, so it must run after these lookups.
        init();

        backButton15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        helpButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayActivity();
            }
        });
        // Runs last so the pager already has its adapter and pages when a switch is requested.
        handleIntentAction(getIntent());
    }

    public void init(){
        initViews();

        backButton15.setVisibility(View.VISIBLE);
        helpButton8.setVisibility(View.VISIBLE);
        titleText.setText("下载歌曲");

        // Both fragments carry the same play page and source; only the "type" argument tells them
        // apart.
        downloadedFragment = new DownloadFragment();
        Bundle recentBundle = new Bundle();
        SingBaseSupportFragment.putPlayArgs(recentBundle,getPlayPage(),getPlaySource());
        recentBundle.putInt("type",0);
        downloadedFragment.setArguments(recentBundle);

        downloadingFragment = new DownloadFragment();
        Bundle moreBundle = new Bundle();
        SingBaseSupportFragment.putPlayArgs(moreBundle,getPlayPage(),getPlaySource());
        moreBundle.putInt("type",1);
        downloadingFragment.setArguments(moreBundle);

        fragments = new ArrayList<>();
        fragments.add(downloadedFragment);
        fragments.add(downloadingFragment);


        FragmentListPagerAdapter<Fragment> adapter = new FragmentListPagerAdapter<Fragment>(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // The work runs on the UI handler 300 ms later. For example, swiping to page 1
                // calls downloadingFragment.onLoad and then downloadedFragment.onLoadMore2. Any
                // position other than 0 or 1 does nothing.
                mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (position){
                            case 0:
                                downloadedFragment.onLoad();
                                downloadingFragment.onLoadMore2();
                                break;
                            case 1:
                                downloadingFragment.onLoad();
                                downloadedFragment.onLoadMore2();
                                break;
                        }
                    }
                }, 300);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With only two pages, a limit of 2 keeps both fragments alive while off screen.
        viewPager.setOffscreenPageLimit(2);
        MagicIndicatorHelper.initMyWorTab(18, 16, this,magicIndicator, viewPager, Arrays.asList(tabTitles), false);
        updateDownloadCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void openPlayActivity() {
       ToolUtils.toPlayActivity(this);
    }


    /**
     * Back finishes the activity and consumes the event; all other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes the event's value straight to the second tab's badge.
     */
    public void onEventMainThread(ValueEvent event) {
        setDownSongCountNews(event.getValue());
    }

     /**
      * Does nothing unless at least two badge views exist. A value above 99 shows "99+", 1 to 99
      * shows the number, and 0 or below hides the badge. INVISIBLE keeps the badge's layout space.
      */
     public void setDownSongCountNews( int value) {
         if (tabCountViews != null && tabCountViews.size()>= 2){
             int downSongSize = value;
             if (downSongSize > 0) {
                 tabCountViews.get(1).setVisibility(View.VISIBLE);
                 if (downSongSize > 99) {
                     tabCountViews.get(1).setText("99+");
                 } else {
                     tabCountViews.get(1).setText(String.valueOf(downSongSize));
                 }
             } else {
                 tabCountViews.get(1).setVisibility(View.INVISIBLE);
             }
         }
     }

    private void updateDownloadCount() {
        // Counts rows whose state is not 12 and whose ext4 is either the current user id or -1.
        String selection = "state != ? and (ext4 = ? or ext4 = ? )";
        String[] args = new String[]{String.valueOf(12), String.valueOf(UserApi.getUserId()), String.valueOf(-1)};
        Cursor c = getContentResolver().query(Downloads.CONTENT_URI, null, selection, args, "_id ASC");
        // A null or empty result leaves the badge as it was rather than hiding it; 150 matching
        // rows would show "99+".
        if (c != null && c.getCount() > 0) {
            setDownSongCountNews(c.getCount());
        }
        // The cursor is closed whether or not it had rows.
        if (c != null) {
            c.close();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets an intent delivered to an existing instance switch pages as well.
        handleIntentAction(intent);
    }

    private void handleIntentAction(Intent intent) {
        // A null indicator means the views are not bound yet, so no switch is attempted.
        if (intent == null || magicIndicator==null) {
            return;
        }
        final int action = intent.getIntExtra(ACTION, -1);
        // Only indices from 1 to tabTitles.length - 1 are accepted, so with two tabs only action 1
        // switches pages. A missing extra (-1) or 0 keeps the current page, as does asking for the
        // page already shown.
        if (action > 0 && action < tabTitles.length && viewPager.getCurrentItem() != action) {
            // The switch is posted to the indicator 200 ms later and jumps without smooth
            // scrolling.
            magicIndicator.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(action, false);
                }
            }, 200);
        }
    }
}
