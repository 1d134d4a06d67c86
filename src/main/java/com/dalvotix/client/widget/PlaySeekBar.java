/*
 * SeekBar that registers itself as its own change listener, forwards each callback to the listener
 * a caller supplies, and marks a SlidingLayout's child as touching for the length of a drag. Touch
 * can be switched off entirely.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.dalvotix.client.drama.widget.SlidingLayout;

public class PlaySeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private SeekBar.OnSeekBarChangeListener changeListener;
    /**
     * Optional; when null the drag is not reported to any layout.
     */
    private SlidingLayout slidingLayout;
    private boolean touchEnabled = true;

    public PlaySeekBar(Context context) {
        super(context);
    }

    public PlaySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchEvent(boolean b) {
        touchEnabled=b;
    }
    public void setSlidingLayout(SlidingLayout slidingLayout){
        this.slidingLayout=slidingLayout;
    }
    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        this.changeListener = l;
        // Passing this rather than l means the sliding-layout calls in the tracking callbacks run
        // only once this method has been called, even with a null listener.
        super.setOnSeekBarChangeListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so drags and taps on the bar do nothing.
        if (!touchEnabled) {
            return false;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (changeListener != null) {
            changeListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (changeListener != null) {
            changeListener.onStartTrackingTouch(seekBar);
        }
        if(slidingLayout!=null){
            slidingLayout.setChildTouch(true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (changeListener != null) {
            changeListener.onStopTrackingTouch(seekBar);
        }
        if(slidingLayout!=null){
            slidingLayout.setChildTouch(false);
        }
    }

}
