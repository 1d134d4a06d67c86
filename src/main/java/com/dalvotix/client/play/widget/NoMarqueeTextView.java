/*
 * Sliding text view that never holds focus: it refuses focus at construction and reports itself
 * unfocused in every focus path.
 */
package com.dalvotix.client.play.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.dalvotix.client.widget.SlidingTextView;

public class NoMarqueeTextView extends SlidingTextView {

    private boolean focusLocked = true;

    /**
     * The one- and two-argument constructors chain here, so every instance runs disableFocus.
     */
    public NoMarqueeTextView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        // 触摸不掉焦点，则不会触发滚动。
        disableFocus();
    }

    public NoMarqueeTextView(Context context) {
        this(context, null);
    }

    public NoMarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void initPaint() {
        super.initPaint();
    }

    /**
     * 使此textview 不可获取焦点
     */
    private void disableFocus() {
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        // The real focused flag is replaced by false, so the parent class always sees a loss of
        // focus.
        super.onFocusChanged(false, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Window focus is also reported as lost, for the same reason.
        super.onWindowFocusChanged(false);
    }

    public void setTextTimne(CharSequence text) {
        this.setTextView(text);
    }

    @Override
    public boolean isFocused() {
        // Callers and the parent class always see false here, whatever the framework's focus
        // state.
        return false;
    }

    @Override
    public void setTextView(CharSequence text) {
        super.setTextView(text);
    }
}
