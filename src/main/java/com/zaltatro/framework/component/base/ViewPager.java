/*
 * A ViewPager subclass that adds nothing, exposing the constructors used in code and when inflated
 * from a layout with attributes.
 */
package com.zaltatro.framework.component.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 页面里用的 ViewPager（布局中按本类名引用）
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
