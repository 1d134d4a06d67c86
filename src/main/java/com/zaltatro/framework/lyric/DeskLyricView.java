/*
 * Adds nothing to LyricView: its three constructors only forward to the matching super
 * constructors, so all its look and behaviour come from LyricView.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 桌面歌词视图（悬浮窗中显示），样式设置见 LyricView
 */
public class DeskLyricView extends LyricView {

    public DeskLyricView(Context context) {
        super(context);
    }

    public DeskLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeskLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
