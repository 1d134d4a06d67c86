/*
 * Adds nothing to LyricView: its three constructors only pass their arguments to the matching
 * super constructors, so any full-screen look comes from LyricView settings.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 全屏歌词视图（大字、可拆行），样式设置见 LyricView
 */
public class FullScreenLyricView extends LyricView {

    public FullScreenLyricView(Context context) {
        super(context);
    }

    public FullScreenLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
