/*
 * Image view that a PathOffset shifts on screen by translation rather than by changing its layout
 * position.
 */
package com.dalvotix.client.live_audio.module.anim;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PathImagView extends AppCompatImageView {
    public PathImagView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PathImagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Translation is relative to the laid-out position, so repeated calls replace the offset
     * rather than add to it; a null offset throws.
     */
    public void setPath(PathOffset offset){
        setTranslationX(offset.offsetX);
        setTranslationY(offset.offsetY);
    }
}
