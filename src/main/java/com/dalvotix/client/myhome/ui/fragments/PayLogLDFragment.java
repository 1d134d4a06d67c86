/*
 * Hosts two tabs of account records in a ViewPager with a MagicIndicator tab bar above it.
 * initViews finds both views in the inflated layout, and initListeners builds one
 * PayLogLDFragmentForType per tab, with types 1 and 2, and hands them to the pager. loadData binds
 * the indicator to the pager using the titles array. This fragment loads no records itself; its
 * argument, adapter and state hooks and its logic callback are empty.
 */
package com.dalvotix.client.myhome.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class PayLogLDFragment extends SingBaseSupportFragment {


    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    /**
     * Child pages in tab order, so index i is paired with titles[i].
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Titles in pager order: index 0, " 全部 ", labels the type 1 page, and index 1, "不含Live礼物",
     * labels the type 2 page.
     */
    private String[] titles = {" 全部 ","不含Live礼物"};

    /**
     * The logic is a TemplateListLoader tagged with the inherited tag and reporting to this
     * fragment.
     */
    @Override protected BaseLogic createLogic() {
        return createPagerModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain magic_indicator and viewPager for initViews to find them.
        return inflater.inflate(R.layout.base_fragment_indicator_vp, container, false);
    }
    protected TemplateListLoader createPagerModel() {
        return new TemplateListLoader(this.tag,this);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void handleArguments(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews(View rootView) {
        magicIndicator = (MagicIndicator)rootView.findViewById(R.id.magic_indicator);
        viewPager=(ViewPager)rootView.findViewById(R.id.viewPager);
    }

    @Override
    protected void initAdapter() {

    }

    @Override
    protected void initState2() {

    }

    @Override
    protected void loadData() {
        // The titles are passed as a fixed-size list backed by the array.
        MagicIndicatorHelper.init(24, 14, getActivity(), magicIndicator, viewPager, Arrays.asList(titles));
    }

    @Override
    protected void initListeners() {
        fragments.add(PayLogLDFragmentForType.newInstance(1));
        fragments.add(PayLogLDFragmentForType.newInstance(2));
        // The child fragment manager is used because the pages live inside this fragment.
        viewPager.setAdapter(new FragmentListPagerAdapter<>(getChildFragmentManager(), fragments));
        // The limit equals the page count (2), so the page that is not shown stays alive when tabs
        // switch.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onLogicCallback(LogicResult result, int callbackCode) {

    }
}
