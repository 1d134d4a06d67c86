/*
 * The activity runs on SingBaseCompatActivity's template: it supplies the layout, the
 * RankConfigList logic and the views, and beginAction starts loading the board configs. When they
 * arrive, onLogicCallback fills the configs list, attaches a new pager adapter and jumps to the
 * requested board. Each page's fragment is built from its config plus the intent's extras. The
 * boards call back onOverScroll and onScrolled to move and shade the shared tab strip.
 */
package com.dalvotix.client.doki;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dalvotix.client.R;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.doki.entity.RankConfig;
import com.dalvotix.client.doki.logic.RankConfigList;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The musicians' cheering boards: the boards the server configures (getRankingSet), one tab and
 * one DIYCheeringRankFragment each, opened on the board whose id is the extra "toRankId".
 * Extras: "toRankId", "key_from", "currentMusician", "year", "week", "month"; they go on to the
 * boards as their arguments.
 */
public class MusicianActivity3 extends SingBaseCompatActivity<RankConfigList> {

    private static final String TAG = "MusicianActivity3";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * This list backs the adapter's count, titles and fragments, so it must be filled before the
     * adapter is set.
     */
    private final ArrayList<RankConfig> configs = new ArrayList<>();

    @Override
    protected int createContetntView() {
        return R.layout.activity_musician3;
    }

    @Override
    protected RankConfigList creatLogic() {
        return new RankConfigList(TAG, this);
    }

    @Override
    protected void findViews() {
        tabLayout = (TabLayout) findViewById(R.id.musician_board_tabs);
        viewPager = (ViewPager) findViewById(R.id.musician_board_pager);
    }

    @Override
    protected void initViews() {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Linking the tabs to the pager here means they take their titles from whichever adapter
        // is set later.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void beginAction() {
        logic.loadRankConfigs();
    }

    @Override
    protected void initClass() {
    }

    @Override
    protected void addListeners() {
    }

    @Override
    protected void readIntentData(Intent intent) {
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        if (isFinishing()) {
            return;
        }
        // Result code 1 with a list is treated as success; any other result only shows a toast,
        // and only when it has a message.
        if (what == 1 && result.getReturnObject() instanceof ArrayList) {
            configs.clear();
            for (Object o : (ArrayList<?>) result.getReturnObject()) {
                // Each element is cast to RankConfig without a check.
                configs.add((RankConfig) o);
            }
            // The new adapter is set only after configs is filled, so the tabs and pages are built
            // from the loaded list.
            viewPager.setAdapter(new BoardAdapter());
            // Without the extra, the board with id 1 is looked for; if no id matches, the pager
            // stays on its first page.
            int toRankId = getIntent().getIntExtra("toRankId", 1);
            for (int i = 0; i < configs.size(); i++) {
                if (configs.get(i).getId() == toRankId) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        } else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
            Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /** A board pulled down past its top: the tabs follow the pull. */
    public void onOverScroll(int scrollY) {
        // Only a negative scrollY moves the tabs: for example, -30 moves them down 30 pixels,
        // while any positive value leaves them at 0.
        tabLayout.setTranslationY(Math.max(0, -scrollY));
    }

    /** A board scrolled by offset from its top: the tabs get their shadow once it is scrolled. */
    public void onScrolled(int offset) {
        // Once offset is positive the shadow is 4dp in pixels (8 at density 2.0); at the top there
        // is none.
        ViewCompat.setElevation(tabLayout, offset > 0 ? 4 * getResources().getDisplayMetrics().density : 0);
    }

    private class BoardAdapter extends FragmentPagerAdapter {
        BoardAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            Intent intent = getIntent();
            Bundle args = new Bundle();
            args.putSerializable("config", configs.get(position));
            // The musician is passed on only when the extra is present, while year, week and month
            // are passed even when null.
            Serializable musician = intent.getSerializableExtra("currentMusician");
            if (musician != null) {
                args.putSerializable("currentMusician", musician);
            }
            args.putString("year", intent.getStringExtra("year"));
            args.putString("week", intent.getStringExtra("week"));
            args.putString("month", intent.getStringExtra("month"));
            // key_from defaults to 0, and position tells the fragment its page index.
            args.putInt("key_from", intent.getIntExtra("key_from", 0));
            args.putInt("position", position);
            DIYCheeringRankFragment fragment = new DIYCheeringRankFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return configs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return configs.get(position).getName();
        }
    }
}
