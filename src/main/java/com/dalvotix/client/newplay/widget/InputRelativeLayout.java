/*
 * Extends ResizeLayout only to log touches: it records the Y of each press and writes it to the
 * debug log when the finger lifts.
 */
package com.dalvotix.client.newplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.live_audio.widget.ResizeLayout;

public class InputRelativeLayout extends ResizeLayout {
    private float downY;
    /**
     * Stored by setOnHideListener but never read here, and the listener interface declares no
     * methods.
     */
    private OnHideListener hideListener;

    public interface OnHideListener {
    }

    public InputRelativeLayout(Context context) {
        super(context);
    }

    public InputRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InputRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
     
     public void setOnHideListener(OnHideListener hideListener) {
         this.hideListener = hideListener;
     }

     /** 记录按下时的纵坐标，抬起时输出日志 **/
     @Override
     public boolean dispatchTouchEvent(MotionEvent event) {
         // The raw action is compared without masking, so secondary-pointer events match neither
         // case and only pass through.
         final int action = event.getAction();
         switch(action) {
             case MotionEvent.ACTION_DOWN: {
                 downY = event.getY(); 
                }
                 break;
             case MotionEvent.ACTION_UP: {
                // Logs the Y recorded at the press, not the Y of the lift.
                KGLog.d("devuser", "y:" + downY);
             }
         }
         // Always hands the event on unchanged, so recording never consumes a touch or changes
         // what children receive.
         return super.dispatchTouchEvent(event);
     }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
