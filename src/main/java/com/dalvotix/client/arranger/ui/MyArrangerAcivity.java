/*
 * A screen with two swipeable pages of MyArrangerListFragment: type 1 (local) at index 0 and type
 * 2 (uploaded) at index 1. A RadioGroup and a moving cursor view are kept in step with the
 * ViewPager. The base activity drives setup through the overridden hooks that build the fragments,
 * find and style the views, attach listeners and set the pager adapter. The activity is also the
 * single audio player for both pages: fragments pass play requests here, and one lazily created
 * MediaPlayer plays the chosen entity's kgurl. The new playing entity is pushed to every fragment,
 * and the player is released in onDestroy.
 */
package com.dalvotix.client.arranger.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.arranger.adapter.MyArrangerListAdapter;
import com.dalvotix.client.arranger.entity.ArrangerEntity;
import com.dalvotix.client.arranger.stats.InspirationStats;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.MoveCursorForALL;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**我的灵感*/

public class MyArrangerAcivity extends SingBaseCompatActivity implements MyArrangerListAdapter.OnPlayerListener {
    private RadioGroup tabGroup;
    private MoveCursorForALL cursorView;
    private ViewPager viewPager;
    /**
     * This comes from intent extra "t". Only 2 opens the uploaded page; any other value stays on
     * the first page.
     */
    private int startTab;
    /**
     * Index 0 holds the local list and index 1 the uploaded list. The same list feeds the pager
     * adapter and is looped over to broadcast the playing entity.
     */
    private ArrayList<MyArrangerListFragment> fragments;
    private TextView helpButton;
    private MediaPlayer mediaPlayer;

    @Override
    protected BaseLogic creatLogic() {
        return new TemplateListLoader(TAG, this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_my_arranger;
    }

    @Override
    protected void readIntentData(Intent intent) {
        startTab = intent.getIntExtra("t", 0);
    }

    @Override
    protected void initClass() {
        fragments = new ArrayList<>();
        // Passing this makes the activity the play listener for both fragments.
        fragments.add(MyArrangerListFragment.newInstance(1, this));
        fragments.add(MyArrangerListFragment.newInstance(2, this));

    }

    @Override
    protected void findViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton = (TextView) findViewById(R.id.client_layer_help_button);
        cursorView = (MoveCursorForALL) findViewById(R.id.mcf);
        viewPager = (ViewPager) findViewById(R.id.vp_music_lib);
        tabGroup = (RadioGroup) findViewById(R.id.itemLayout);
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setText("录一首");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = ToolUtils.dip2px(this, 10);
        helpButton.setSingleLine();
        helpButton.setLayoutParams(layoutParams);
        titleView.setText("灵感库");
        cursorView.setLineColor(getResources().getColor(R.color.line));
        cursorView.setCursorColor(getResources().getColor(R.color.title_bg));
        cursorView.setStartLengthRange(2f / 7);
        cursorView.setLineHeight(ToolUtils.dip2px(this, 1f));
        // There is one cursor part per fragment in fragments.
        cursorView.setPartCount(2);

    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InspirationStats.myInspirationRecord();
                //录一首
                ActivityUtils.toArrangerActivity(MyArrangerAcivity.this);
                // This screen finishes after the recording screen is launched.
                finish();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The cursor follows the swipe continuously, using the page index plus the
                // fractional offset.
                cursorView.updateCursorPosition(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page records a stat with its index and checks the matching radio
                // button. Checking fires the group listener below, which requests the page that is
                // already current.
                switch (position) {
                    case 0:
                        InspirationStats.publishedLibrary(String.valueOf(position));
                        ((RadioButton) tabGroup.getChildAt(0)).setChecked(true);
                        break;
                    case 1:
                        RadioButton dynamic = (RadioButton) tabGroup.getChildAt(1);
                        dynamic.setChecked(true);
                        InspirationStats.publishedLibrary(String.valueOf(position));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The local button maps to page 0 and the up button to page 1.
                switch (checkedId) {
                    case R.id.local:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.up:
                        viewPager.setCurrentItem(1);
                        break;
                }
            }
        });
    }

    @Override
    protected void setAdapter() {
        ArrangerPagerAdapter adapter = new ArrangerPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps both fragments alive off screen. Neither reloads
        // when the user switches pages, and both can receive setPlayingEntity.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    @Override
    protected void beginAction() {
        // The jump is posted on the main looper to run 500 ms later. When startTab is 2, it moves
        // to the uploaded page without animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (startTab == 2) {
                    //上传
                    viewPager.setCurrentItem(1, false);
                }
            }
        }, 500);
        SettingPrefs.markMyHomeArrangerTips();
    }

    @Override
    public void showPlayingAnimation(boolean play) {

    }

    /**
     * This toggles or switches playback. Tapping the entity that is currently playing stops it and
     * returns early, leaving the fragments' playing marker as it was. For any other case, every
     * fragment is marked with the new entity, and the player is reset, pointed at
     * newEntity.getKgurl() and prepared asynchronously. On that path newEntity must be non-null.
     * On an IOException the error is only printed, and the fragments stay marked.
     */
    @Override
    public void player(ArrangerEntity oldEntity, ArrangerEntity newEntity) {

        try {
            // The player is created on the first request and reused after that. Its prepared
            // listener starts playback as soon as async preparation finishes.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
            }
            if (oldEntity != null && newEntity != null && oldEntity.equals(newEntity)
                    && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                return;
            }
            for (MyArrangerListFragment fragment : fragments) {
                fragment.setPlayingEntity(newEntity);
            }
            // reset returns the player to idle from any state, which setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(newEntity.getKgurl());
            mediaPlayer.prepareAsync();
        } catch (
                IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The entity argument is ignored. The player is stopped and reset only when it is playing, so
     * a player still preparing is left alone.
     */
    @Override
    public void stop(ArrangerEntity entity) {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();

        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int action) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release frees the native player, but the field keeps the reference.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    /**
     * This serves the activity's fragment list by index. The list order fixes the page order.
     */
    class ArrangerPagerAdapter extends FragmentPagerAdapter {

        private List<MyArrangerListFragment> fragments;

        public ArrangerPagerAdapter(FragmentManager fm, List<MyArrangerListFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
