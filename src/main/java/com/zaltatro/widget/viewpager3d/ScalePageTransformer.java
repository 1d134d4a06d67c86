/*
 * Shrinks pages as they move away from the centre of a ViewPager, scaling them down to no less
 * than 85 percent.
 */
package com.zaltatro.widget.viewpager3d;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    //position ： -1:看不见的左屏。0：当前屏，1：看不见的右屏
    @Override
    public void transformPage(View page, float position) {
        // The scale falls linearly with distance from the centre but is clamped. Position 0.1
        // gives 0.9, while position 0.2 gives 0.8, which is raised to 0.85.
        float scaleFactor = Math.max(0.85F, 1 - Math.abs(position));
        float rotate = Math.max(0.6F, 1 - Math.abs(position));
        if (position <= -1) {     //(-Infinity,-1]
            page.setScaleX(0.85f);
            page.setScaleY(0.85f);
        } else if (position < 0) {        //(-1,0)
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else if (position >= 0 && position < 1) {   //[0,1)
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else if (position >= 1) { // [1,+Infinity)
            // This page is way off-screen to the right.
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        }
    }


}
