/*
 * Hosts the channel screen: a two-tab radio group over a pager whose page 0 holds the followed
 * channels and page 1 holds all channels. initListeners fills the fragment list in that order,
 * onPostCreateHook gives the list to the pager adapter, and loadData opens page 1. The tab
 * listener and loadData rely on those indexes, so changing the order of the list changes which tab
 * shows which page.
 */
package com.dalvotix.client.channal.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.channal.ChannalStats;
import com.dalvotix.client.channal.subscribe.ChannelBaseTask;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.widget.HackyViewPager;

import java.util.ArrayList;

public class ChannalFragment extends SingBaseSupportFragment {

    private RadioGroup tabGroup;
    private RadioButton fcousTab,allTab;
    private HackyViewPager pager;
    //频道中的子界面
    private ArrayList<Fragment> fragments;
    private AllChannalFragment allFragment;
    private MyAttentionChannalFragment attentionFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the layout's root element are not applied
        // when it is inflated.
        View root = inflater.inflate(R.layout.fragment_channal, null);
        return root;
    }

    @Override
    protected void initState2() {
        fragments = new ArrayList<>();
    }

    @Override
    protected void initViews(View root) {
        bindTitleBar(root);
        tabGroup = (RadioGroup) root.findViewById(R.id.rg_channal_title);
        fcousTab = (RadioButton) root.findViewById(R.id.rb_fcous);
        allTab = (RadioButton) root.findViewById(R.id.rb_all);
        pager = (HackyViewPager) root.findViewById(R.id.vp);
    }

    @Override
    protected void initListeners() {
        titleView.setText("频道");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);

        pager.setOffscreenPageLimit(0);
        pager.setScroll(true);

        allFragment = new AllChannalFragment();
        attentionFragment = new MyAttentionChannalFragment();
        // This order decides the pages: followed channels at index 0 and all channels at index 1,
        // matching the tab handler.
        fragments.add(attentionFragment);
        fragments.add(allFragment);
    }

    @Override
    protected void initAdapter() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the followed tab records a stat; the all tab just switches page with no
                // animation.
                if (checkedId == fcousTab.getId()) {
                    ChannalStats.onFocusTabClick();
                    //关注的频道
                    pager.setCurrentItem(0, false);
                } else if (checkedId == allTab.getId()) {
                    //全部频道
                    pager.setCurrentItem(1, false);
                }
            }
        });
    }

    @Override
    protected void onPostCreateHook() {
        pager.setAdapter(new FragmentListPagerAdapter<>(getChildFragmentManager(), fragments));
    }

    @Override
    protected void loadData() {
        // Opens on the all-channels page with no animation.
        pager.setCurrentItem(1, false);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected BaseLogic createLogic() {
        return newLogic();
    }

    /**
     * Builds the base channel task bound to this fragment's tag.
     */
    protected ChannelBaseTask newLogic(){
        return new ChannelBaseTask(tag,this);
    }

    @Override
    protected void handleArguments(Bundle arguments) {
    }

    /**
     * Calls onResume on each child fragment directly, including the page that is not showing,
     * every time this fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).onResume();
        }
    }

    /**
     * Every callback type is ignored here.
     */
    @Override
    public void onLogicCallback(LogicResult result, int type) {

    }
}
