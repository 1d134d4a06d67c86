/*
 * A ConstraintLayout that forwards every touch to an optional behind view, then refuses touches
 * while disabled or fully transparent. For the instance whose id is R.id.controllerDanmu, it
 * replaces normal clicks with its own tap detection. That detection ignores taps that begin in the
 * bottom menu strip.
 */
package com.dalvotix.client.drama.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;

public class TouchConstraintLayout extends ConstraintLayout {
    private final String mTag = "TouchConstraintLayout";

    private ViewGroup mBehindView;
    private int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * When set on the controllerDanmu instance, touches are dispatched even at zero alpha.
     */
    private boolean mMaxed;

    public TouchConstraintLayout(Context context) {
        super(context);
        initTouchConfig(context);
    }

    public TouchConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchConfig(context);
    }

    public TouchConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchConfig(context);
    }

    public void setMax(boolean mMaxed) {
        this.mMaxed = mMaxed;
    }

    public void setBehindView(ViewGroup mBehindView) {
        this.mBehindView = mBehindView;
    }

    private View.OnClickListener mClickListener;

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mClickListener = l;
        // Clicks pass through DebouncedClickListener; for controllerDanmu the listener is skipped
        // here because onTouchEvent calls it under its own tap rule.
        super.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (getId() != R.id.controllerDanmu && mClickListener != null)
                    mClickListener.onClick(v);
            }
        });
    }

    private void initTouchConfig(Context context) {


        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Height of the bottom strip in which a down on controllerDanmu does not start a tap.
        mMenuHeight = getResources().getDimensionPixelSize(R.dimen.drama_meun_hegit);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mBehindView != null) {
            // The same MotionEvent is passed on rather than a copy, and the behind view's result
            // is ignored.
            mBehindView.dispatchTouchEvent(ev);
        }

        boolean enabled = isEnabled();
        float alpha = getAlpha();
        KGLog.d(mTag, "enabled:" + enabled);
        // A disabled layout consumes nothing, though the behind view has already seen the event.
        if (!enabled) return false;
        if (getId() == R.id.controllerDanmu) {
            if (mMaxed) return super.dispatchTouchEvent(ev);
        }
        KGLog.d(mTag, "alpha:" + alpha);
        // Zero alpha blocks touches, except on a maxed controllerDanmu, which returned above.
        if (alpha == 0) return false;
        return super.dispatchTouchEvent(ev);
    }

    private int mMenuHeight;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Normal handling runs first, so pressed state and the debounced click behave as usual,
        // and its result is what gets returned.
        boolean result = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float y = event.getY();
                if (getId() == R.id.controllerDanmu) {
                    // Only a down above the menu strip is recorded: with height 600 and menu 100,
                    // y 450 is kept, while y 550 zeroes both coordinates so the up check fails. A
                    // down exactly at x 0 or y 0 is rejected the same way.
                    if (y <= getHeight() - mMenuHeight) {
                        mDownX = event.getX();
                        mDownY = y;
                    } else {
                        mDownY = mDownX = 0;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:

                // A tap is a release whose absolute movement from the down point stays under the
                // touch slop on both axes.
                if (getId() == R.id.controllerDanmu && mDownY > 0 && mDownX > 0 && Math.abs(event.getY() - mDownY) < mTouchSlop && Math.abs(event.getX() - mDownX) < mTouchSlop) {
                    if (mClickListener != null) {
                        mClickListener.onClick(this);
                    }
                }
                break;

        }
        return result;
    }
}
