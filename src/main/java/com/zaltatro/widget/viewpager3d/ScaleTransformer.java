/*
 * Scales each page by max(0.85, 1 - |position|) on both axes. The centred page stays at 1.0, a
 * page 0.1 away gets 0.9, and any page 0.15 or more from centre gets 0.85.
 */
package com.zaltatro.widget.viewpager3d;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        final float SCALE_MAX = 0.85f;
        // Example: position -0.05 gives max(0.85, 0.95) = 0.95.
        float MIN_SCALE = Math.max(SCALE_MAX, 1 - Math.abs(position));
        final float ALIPHA_MAX = 0.6f;
        float MIN_ALIPHA = Math.max(ALIPHA_MAX, 1 - Math.abs(position));

        // At or beyond -1 the fixed 0.85 matches what the formula would give.
        if (position <= -1.0f) {
            // This page is way off-screen to the left.
            view.setScaleX(SCALE_MAX);
            view.setScaleY(SCALE_MAX);
        } else if (position < 0) {
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
        } else if (position >= 0 && position < 1) {
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
        } else if (position >= 1) {
            // This page is way off-screen to the right.
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
        }
    }
}
