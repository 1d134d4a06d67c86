package com.dalvotix.client.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the tabbed "find" style pages.
 */
public class FindViewPager extends ViewPager {

    public FindViewPager(Context context) {
        super(context);
    }

    public FindViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
