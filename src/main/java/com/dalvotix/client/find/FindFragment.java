/*
 * Fragment that shows two FindDynamicFragment pages in a FindViewPager under a two-title bar. Page
 * 0 is dynamicFragment and page 1 is plazaFragment. setupViews builds both children with different
 * action arguments, then sets the adapter, a page-change listener and a title-check listener.
 * OnPlayOnResume, onVisible and onActivityResult are passed on only to the child on the current
 * page, and onReset returns the pager to page 0. The null checks on viewPager guard calls that
 * arrive before the views are bound.
 */
package com.dalvotix.client.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.R;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.widget.FindViewPager;
import com.dalvotix.client.widget.XTitleBarLinearLayout;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class FindFragment extends SingBaseWorkerFragment {

    @ViewById(2131624494)
    public XTitleBarLinearLayout titleBar;
    /**
     * Page index 1 in the adapter list. Its action argument is "com.dalvotix.client.dynamic.gc".
     */
    FindDynamicFragment plazaFragment;
    /**
     * Page index 0 in the adapter list. Its action argument is "com.dalvotix.client.dynamic".
     */
    FindDynamicFragment dynamicFragment;
    @ViewById(2131624708)
    public FindViewPager viewPager;


    @Override
    public void OnPlayOnResume() {
        super.OnPlayOnResume();
        if (viewPager != null) {
            // Page indices follow the order of the list built in setupViews: 0 goes to
            // dynamicFragment and 1 to plazaFragment. Any other index does nothing.
            switch (viewPager.getCurrentItem()) {
                case 0:
                    dynamicFragment.OnPlayOnResume();
                    break;
                case 1:
                    plazaFragment.OnPlayOnResume();
                    break;
            }
        }
    }

    /**
     * Marks the current page's child visible and the other one invisible, so only one child counts
     * as visible at a time. It does not call super.
     */
    @Override
    public void onVisible() {
        if (viewPager != null) {
            switch (viewPager.getCurrentItem()) {
                case 0:
                    dynamicFragment.onVisible();
                    plazaFragment.onInvisible();
                    break;
                case 1:
                    plazaFragment.onVisible();
                    dynamicFragment.onInvisible();
                    break;
            }
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        if (viewPager != null) {
            // Passing false jumps straight to page 0 without the scroll animation.
            viewPager.setCurrentItem(0, false);
        }
    }

    @AfterViews
    public void setupViews() {
        // The back button is shown with a different image, and its click handler is replaced at
        // the setTitles step below.
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(2130837751);
        helpButton.setVisibility(View.VISIBLE);

        // Both pages use the same fragment class. They differ only by the
        // "com.dalvotix.client.dynamic.action" argument set below, which must be in place before the
        // adapter adds them.
        plazaFragment = new FindDynamicFragment_();
        dynamicFragment = new FindDynamicFragment_();

        // Titles are given in the same order as the pages, so the first title belongs to page 0
        // (dynamicFragment).
        titleBar.setTitles(new String[]{"动态", "广场"});
        backButton.setOnClickListener(new FindTitleClickListener(this));
        Bundle plazaBundle = new Bundle();
        plazaBundle.putString("com.dalvotix.client.dynamic.action", "com.dalvotix.client.dynamic.gc");
        plazaFragment.setArguments(plazaBundle);

        Bundle dynamicBundle = new Bundle();
        dynamicBundle.putString("com.dalvotix.client.dynamic.action", "com.dalvotix.client.dynamic");
        dynamicFragment.setArguments(dynamicBundle);

        // The order in which children are added sets their page index, and every index switch in
        // this class relies on that order.
        ArrayList fragments = new ArrayList();
        fragments.add(dynamicFragment);
        fragments.add(plazaFragment);
        // The child fragment manager keeps both pages nested inside this fragment rather than in
        // the activity.
        FindPagerAdapter pagerAdapter = new FindPagerAdapter(FindFragment.this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Page changes and title checks are each handled by a listener that holds this fragment.
        viewPager.setOnPageChangeListener(new FindPageChangeListener(this));
        titleBar.setOnCheckedChangeListener(new FindTabCheckListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params are not taken from the
        // container.
        View v = inflater.inflate(R.layout.fragment_find, null);
        bindViews(v);
        return v;
    }

    /**
     * Left empty, so neither child is told to become invisible when this fragment is hidden.
     */
    @Override
    public void onInvisible() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 is passed on whether or not data is null, while 100 is passed on only
        // with non-null data. For example, a result for 100 with null data is dropped, as is any
        // other code.
        if (requestCode == 101 || (requestCode == 100 && data != null)) {
            // Guards results that arrive before setupViews has created the children or before the
            // pager is bound.
            if (viewPager != null && plazaFragment != null && dynamicFragment != null) {
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        dynamicFragment.onActivityResult(requestCode, resultCode, data);
                        break;
                    case 1:
                        plazaFragment.onActivityResult(requestCode, resultCode, data);
                        break;
                }
            }
        }
    }

}
