/*
 * Fades a blur overlay in as the player's ViewPager scrolls away from its first page. initView
 * finds the overlay, the constructor's onInitView call makes it fully transparent, and
 * onPageScrolled sets its alpha from the scroll position, capped at half opacity.
 */
package com.dalvotix.client.play.ui.view;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.nineoldandroids.view.ViewHelper;
import com.dalvotix.client.R;

/**
 * 播放页背景逻辑
 */
public class BlurLogicView extends BasePlayerLogicView implements ViewPager.OnPageChangeListener{

    private View blurAlphaView;

    public BlurLogicView(String name, SingBaseCompatActivityWithLogicView activity, View layoutView) {
        super(name, activity, layoutView);
        // Runs after super(...) returns, so the overlay starts at alpha 0.
        onInitView();
    }

    @Override
    protected void initView(View rootView) {
        blurAlphaView = rootView.findViewById(R.id.blurAlphaView);
    }

    @Override
    protected void setupLogic() {

    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void onInitView() {
        ViewHelper.setAlpha(blurAlphaView,0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position + positionOffset is the fractional page index, and a value below 1 means the
        // pager is between page 0 and page 1. Alpha is half of that value: page 0 at offset 0.6
        // gives alpha 0.3.
        if(position + positionOffset < 1){
            float offset =  (position + positionOffset)/2;
            if(offset >= 0.5f){
                ViewHelper.setAlpha(blurAlphaView,0.5f);
            }else {
                ViewHelper.setAlpha(blurAlphaView,offset);
            }
        }else{
            // From page 1 onward the overlay stays at its 0.5 maximum.
            ViewHelper.setAlpha(blurAlphaView,0.5f);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
