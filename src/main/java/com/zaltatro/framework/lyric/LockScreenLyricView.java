/*
 * Adds nothing to LyricView: its three constructors only pass their arguments to the matching
 * super constructors, so any lock-screen look comes from LyricView settings.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 锁屏歌词视图，样式设置见 LyricView
 */
public class LockScreenLyricView extends LyricView {

    public LockScreenLyricView(Context context) {
        super(context);
    }

    public LockScreenLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockScreenLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
