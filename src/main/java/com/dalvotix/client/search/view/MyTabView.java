/*
 * A TextView whose only addition is a public int field, index; each constructor passes straight
 * through to TextView.
 */
package com.dalvotix.client.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTabView extends TextView{
    public MyTabView(Context context) {
        super(context);
    }

    public MyTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Never set here, so it stays 0 until a caller assigns it.
     */
    public int index;
}
