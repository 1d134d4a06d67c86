/*
 * RelativeLayout that infers when the soft keyboard is shown or hidden from its own height changes
 * and reports this to an OnResizeListener. The first non-zero size becomes the keyboard-closed
 * reference height. Later sizes are compared with that reference and with the keyboardShown flag,
 * which setHasKeybord can also set from outside.
 */
package com.dalvotix.client.live_audio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout {

    private int initialHeight;
    private boolean keyboardShown;

    private boolean sizeInitialized;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnResizeListener resizeListener;

    public void setOnResizeListener(OnResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes are ignored and never become the reference height.
        if (h == 0 || w == 0) {
            return;
        }

        if (!sizeInitialized) {
            sizeInitialized = true;
            initialHeight = h;
            return;
        }

        // Example with a reference height of 1800: going from 1800 to 1000 reports (-3, 800); then
        // 1000 to 1100 reports (-3, 700), the remaining gap to 1800; then 1100 to 1800 reports
        // (-2, 700). While the flag is false, a change that does not start from 1800 is not
        // reported.
        if (oldh == initialHeight) {
            // keyboard shown
            keyboardShown = true;
            if (resizeListener != null) {
                resizeListener.onResize(-3, oldh - h);
            }
        } else if (keyboardShown && initialHeight == h) {
            // keyboard hidden
            keyboardShown = false;
            if (resizeListener != null) {
                resizeListener.onResize(-2, h - oldh);
            }
        } else if (keyboardShown) {
            if (resizeListener != null) {
                resizeListener.onResize(-3, initialHeight - h);
            }
        }
    }

    public void setHasKeybord(boolean show) {
        keyboardShown = show;
    }


    public interface OnResizeListener {
        void onResize(int keyboardState, int diff);
    }
}
