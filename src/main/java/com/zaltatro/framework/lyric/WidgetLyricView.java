/*
 * Lays out a lyric view that is never attached to a window: it is built on the application
 * context, and setContentWidth measures and positions it at a fixed width with a height taken from
 * its content.
 */
package com.zaltatro.framework.lyric;

import android.view.View;

import com.zaltatro.framework.component.base.BaseApplication;

/**
 * 小部件歌词：不放进界面的歌词视图，按给定宽度在内存中排版（小部件再把它画成图片）。
 */
public class WidgetLyricView extends LyricView {

    public WidgetLyricView() {
        super(BaseApplication.getBaseContext());
    }

    /** 排版宽度，像素；高度随内容 */
    public void setContentWidth(int width) {
        // An UNSPECIFIED height lets the view report its full content height, which the layout
        // call below then uses.
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
