/*
 * Press-and-hold button: pressing shows one label and the pressed background, while releasing or
 * cancelling restores the other label and the normal background. Each edge is forwarded to an
 * optional TouchListener.
 */
package com.dalvotix.client.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalvotix.client.R;
import com.dalvotix.client.widget.BoldTextView;

public class RecordTouchTextView extends BoldTextView {
    TouchListener touchListener;
    public RecordTouchTextView(Context context) {
        super(context);
    }

    public RecordTouchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordTouchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                setText("松开结束");
                setBackground(getResources().getDrawable(R.drawable.cmy_record_btn_press));
                if(touchListener != null)touchListener.onTouchDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackground(getResources().getDrawable(R.drawable.cmy_record_btn_normal));
                if(touchListener != null)touchListener.onTouchUp();
                setText("按住说话");
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what lets the view receive the later UP
        // or CANCEL of the same gesture.
        return true;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Receives the press and release edges; a cancelled gesture also reports onTouchUp.
     */
    public interface TouchListener{

        void onTouchDown();

        void onTouchUp();
    }

}
