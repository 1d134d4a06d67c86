/*
 * A HorizontalScrollView that passes each change in its scroll offset, after the base handling, to
 * a single optional ScrollChangeListener, along with itself and the new and old offsets.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {
    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs,
                                          int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only one listener is kept; setting another replaces it, and null stops the callbacks.
     */
    private ScrollChangeListener listener = null;
    public void setScrollViewListener(ScrollChangeListener scrollViewListener) {
        listener = scrollViewListener;

    }
    @Override
    protected void onScrollChanged (int l, int t, int oldl, int oldt){
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
