/*
 * Layout that, while flagged as shown, asks the nearest XScrollView ancestor to unlock its footer
 * on every touch before handling the touch normally.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.LinearLayout;

public class NoDataView extends LinearLayout {
    private XScrollView scrollView;
    private boolean show = false;
    public NoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public NoDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setShow(boolean b) {
        show = b;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch is never consumed here; super still dispatches it whatever the flag.
        if (getXscrollView() != null && show) {
            getXscrollView().unlockFooter();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The field is returned if set; otherwise the parent chain is walked upward, giving null when
     * no ancestor is an XScrollView.
     */
    protected XScrollView getXscrollView() {
        if (scrollView != null) {
            return scrollView;
        }
        ViewParent vp = getParent();
        while (vp != null) {
            if (vp instanceof XScrollView) {
                return (XScrollView) vp;
            }
            vp = vp.getParent();
        }

        return null;
    }
}
