package com.dalvotix.client.find;

import android.support.v4.view.ViewPager;

/**
 * Keeps the title tabs in step with the pager and tells the pages which one is visible.
 */
class FindPageChangeListener implements ViewPager.OnPageChangeListener {

    private final FindFragment fragment;

    FindPageChangeListener(FindFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        fragment.titleBar.onPageScrolled(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        fragment.titleBar.selectTab(position);
        fragment.onVisible();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
