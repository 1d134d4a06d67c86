package com.dalvotix.client.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager whose pages sit in OutlineContainers. outlineColor is the colour every container draws
 * its outline in; it starts as holo blue, the colour a container's paint is first given.
 */
public class JazzyViewPager extends ViewPager {

    public static int outlineColor = 0xff33b5e5;

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
