/*
 * GridView that sizes itself to the full height of all its rows, so it never scrolls on its own.
 */
package com.dalvotix.client.live_audio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class AudioLiveGridView extends GridView {

    public AudioLiveGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AudioLiveGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置不滚动
     */

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large bound replaces the parent's height limit, letting GridView
        // measure every row and take their total height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(0x1fffffff, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
