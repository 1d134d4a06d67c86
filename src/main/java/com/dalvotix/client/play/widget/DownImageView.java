/*
 * Image view that reports the start and end of a press to an optional callback while keeping the
 * normal image-view touch handling.
 */
package com.dalvotix.client.play.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DownImageView extends android.support.v7.widget.AppCompatImageView {
    /**
     * May be null; touches are then handled only by the parent class.
     */
    private TouchCallback callBack;

    public void setCallBack(TouchCallback callBack) {
        this.callBack = callBack;
    }

    public DownImageView(Context context) {
        super(context);
    }

    public DownImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN and ACTION_UP are reported, so a cancelled gesture sends onPress with
        // no matching onRelease.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(callBack!=null)callBack.onPress();
                break;
            case MotionEvent.ACTION_UP:
                if(callBack!=null)callBack.onRelease();
                break;
        }
        // The callback does not consume the event; the parent's result still decides click
        // handling.
        return super.onTouchEvent(event);
    }

    public interface TouchCallback{
        void onPress();
        void onRelease();
    }
}
