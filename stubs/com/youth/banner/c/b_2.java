// Stand-in for Banner (com.youth.banner, not served by Maven Central): only the members this project calls.
package com.youth.banner.c;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Plain sliding pages: each page is drawn as is, fully opaque and unscaled. */
public class b_2 implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(1f);
        page.setTranslationX(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
    }
}
