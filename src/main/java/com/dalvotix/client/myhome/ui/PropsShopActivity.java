/*
 * Hosts two PropsShopFragment pages, type 1 and type 2, in a ViewPager that stays in sync with a
 * two-button RadioGroup and a moving cursor line. A checked radio button selects its page. A
 * selected page re-checks its button and calls onTabShown. Dragging moves the cursor. The list of
 * fragments is built once in initClass, and its order gives the page index used by the adapter and
 * the listeners. beginAction checks the first tab, which opens page 0 through the same path.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.presenter.PropsPresenter;
import com.dalvotix.client.myhome.visitor.PropsTracker;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.MoveCursorForALL;

import java.util.ArrayList;
import java.util.List;

public class PropsShopActivity extends SingBaseCompatActivity<PropsPresenter> {

    private PropsShopFragment propsFragment;
    private PropsShopFragment myPropsFragment;
    /**
     * Index 0 holds the type 1 fragment and index 1 the type 2 fragment; the pager adapter and
     * onPageSelected both index into this list.
     */
    private ArrayList<PropsShopFragment> fragments;

    private RadioGroup tabGroup;
    private ViewPager viewPager;
    private MoveCursorForALL tabCursor;

    /**
     * Passed to the presenter as its tag.
     */
    private String tagName = "LiveRankingListActivity";

    protected PropsPresenter createPresenter() {
        return new PropsPresenter(tagName,this);
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected PropsPresenter creatLogic() {
        return createPresenter();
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
    protected int createContetntView() {
        return R.layout.activity_props_shop;
    }

    @Override
    protected void initClass() {
        fragments = new ArrayList<>();
        // Type 1 loads the full prop list and type 2 the user's own props (see loadByType in
        // PropsShopFragment).
        propsFragment = PropsShopFragment.newInstance(1);
        myPropsFragment = PropsShopFragment.newInstance(2);
        fragments.add(propsFragment);
        fragments.add(myPropsFragment);
    }

    @Override
    protected void findViews() {
        findLayerViews();

        viewPager = (ViewPager) findViewById(R.id.vp_music_lib);
        tabGroup = (RadioGroup) findViewById(R.id.itemLayout);
        tabCursor = (MoveCursorForALL) findViewById(R.id.mcf);
    }

    @Override
    protected void initViews() {

        titleView.setText("道具商城");
        backButton.setImageResource(R.drawable.back);

        helpButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);

        tabCursor.setLineColor(getResources().getColor(R.color.line));
        tabCursor.setCursorColor(getResources().getColor(R.color.title_bg));
        tabCursor.setStartLengthRange(40f / 140f);
        tabCursor.setLineHeight(ToolUtils.dip2px(this, 1));
        tabCursor.setPartCount(2);

        // The limit equals the page count (2), so both fragments are kept alive when switching
        // tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A tab check moves the pager, and the resulting onPageSelected re-checks the same
                // button. The round trip stops because that second step targets the state already
                // set.
                switch (i) {
                    case R.id.propList:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.myProp:
                        viewPager.setCurrentItem(1);
                        break;
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The cursor follows the drag offset between pages, not just the final page.
                tabCursor.updateCursorPosition(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {

                // Each selection calls the page's onTabShown; only page 1 is also reported to
                // PropsTracker.
                switch (position) {
                    case 0:
                        fragments.get(0).onTabShown();
                        ((RadioButton) findViewById(R.id.propList)).setChecked(true);
                        break;
                    case 1:
                        PropsTracker.trackMyPropsTab();
                        fragments.get(1).onTabShown();
                        ((RadioButton) findViewById(R.id.myProp)).setChecked(true);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void setAdapter() {
        // The adapter gets the same list instance, so page positions match the indexes used above.
        viewPager.setAdapter(new PropsPagerAdapter(getSupportFragmentManager(),fragments));
    }

    /**
     * Checking the first tab triggers the check listener, which opens page 0.
     */
    @Override
    protected void beginAction() {
        ((RadioButton) findViewById(R.id.propList)).setChecked(true);
    }

    @Override
    public void onLogicCallback(LogicResult msg, int targetTag) {
        // These tags only show the presenter's message; nothing else on this screen changes.
        switch (targetTag) {
            case 5:
            case 6:
            case 8:
            case 9:
            case 12:
            case 16:

                showToast(msg.getMessage());

                break;
        }
    }

    /**
     * Returns the prebuilt fragment instances by position instead of creating new ones, so the
     * references kept in the activity point to the pages in use.
     */
    class PropsPagerAdapter extends FragmentPagerAdapter {

        private List<PropsShopFragment> fragments;

        public PropsPagerAdapter(FragmentManager fm,List<PropsShopFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
