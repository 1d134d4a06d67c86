/*
 * Fades a blur overlay in as a ViewPager is swiped. The overlay's alpha follows the scroll
 * progress, starts at 0 and is capped at 0.5. The constructor calls resetState, so the overlay
 * starts fully transparent.
 */
package com.dalvotix.client.play.ui.controls;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.nineoldandroids.view.ViewHelper;
import com.dalvotix.client.R;

public class BlurPageController extends PlayBaseLogic implements ViewPager.OnPageChangeListener {
    /**
     * Overlay whose alpha is driven by the pager; it is looked up in initView.
     */
    private View blurAlphaView;

    public BlurPageController(String TAG, SingBaseCompatActivityWithLogicView activityWithLogicView, View rootView) {
        super(TAG, activityWithLogicView, rootView);
        resetState();
    }

    @Override
    protected void initView(View rootView) {
        blurAlphaView = rootView.findViewById(R.id.blurAlphaView);
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void setupLogic() {
    }

    @Override
    protected void resetState() {
        ViewHelper.setAlpha(blurAlphaView, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Progress is the page index plus the swipe fraction, so it runs from 0 on the first page
        // to 1 at the second. For example, position 0 with offset 0.6 gives progress 0.6 and alpha
        // 0.3; from page 1 onward the alpha holds at 0.5.
        float progress = position + positionOffset;
        if (progress < 1) {
            float v = progress / 2;
            if (v >= 0.5F) {
                ViewHelper.setAlpha(blurAlphaView, 0.5F);
            } else {
                ViewHelper.setAlpha(blurAlphaView, v);
            }
        } else {
            ViewHelper.setAlpha(blurAlphaView, 0.5F);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
