// Stand-in for LitePager (com.wuyr.litepager, not served by Maven Central): only the members this project calls.
package com.wuyr.litepager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A carousel of its child views: the selected child in the middle at full size and on top, its
 * neighbours peeking out on either side at a smaller scale, the rest hidden. A horizontal swipe
 * or a tap on a neighbour selects the next or previous child (going round); the listener is told
 * the child selected. At first the last child added is selected.
 */
public class LitePager extends ViewGroup {
    private static final long ANIM_MS = 250;
    /** How far a neighbour sits from the middle, as a fraction of its width. */
    private static final float SIDE_SHIFT = 0.35f;

    private float middleScale = 0.8f;
    private int selected = -1;
    private b_2 listener;
    private float downX;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    public LitePager(Context context) {
        this(context, null);
    }

    public LitePager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LitePager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setChildrenDrawingOrderEnabled(true);
        setClipChildren(false);
    }

    public void setOnItemSelectedListener(b_2 listener) {
        this.listener = listener;
    }

    /** Scale of the neighbours beside the selected child (the selected one is at 1). */
    public void setMiddleScale(float scale) {
        this.middleScale = scale;
        arrange(false);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        selected = getChildCount() - 1;
        arrange(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxW = 0;
        int maxH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxW = Math.max(maxW, child.getMeasuredWidth());
            maxH = Math.max(maxH, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(maxW + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(maxH + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cx = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
        int cy = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
        }
        arrange(false);
    }

    /** Distance of child i from the selected one, going round: 0, +1 (right), -1 (left) or more. */
    private int offsetOf(int i) {
        int count = getChildCount();
        int k = i - selected;
        if (count >= 3) {
            if (k > count / 2) {
                k -= count;
            } else if (k < -count / 2) {
                k += count;
            }
        }
        return k;
    }

    private void arrange(boolean animate) {
        if (selected >= getChildCount()) {
            selected = getChildCount() - 1;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int k = offsetOf(i);
            float tx = Math.signum(k) * child.getWidth() * SIDE_SHIFT;
            float scale = k == 0 ? 1f : middleScale;
            float alpha = Math.abs(k) <= 1 ? 1f : 0f;
            child.setPivotX(child.getWidth() / 2f);
            child.setPivotY(child.getHeight() / 2f);
            if (animate) {
                child.animate().translationX(tx).scaleX(scale).scaleY(scale).alpha(alpha).setDuration(ANIM_MS);
            } else {
                child.animate().cancel();
                child.setTranslationX(tx);
                child.setScaleX(scale);
                child.setScaleY(scale);
                child.setAlpha(alpha);
            }
        }
        invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Draw the farthest children first and the selected one last (on top).
        int[] order = new int[childCount];
        for (int i = 0; i < childCount; i++) {
            order[i] = i;
        }
        for (int a = 1; a < childCount; a++) {
            int v = order[a];
            int d = Math.abs(offsetOf(v));
            int j = a - 1;
            while (j >= 0 && Math.abs(offsetOf(order[j])) < d) {
                order[j + 1] = order[j];
                j--;
            }
            order[j + 1] = v;
        }
        return order[drawingPosition];
    }

    private void select(int index) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        index = ((index % count) + count) % count;
        if (index == selected) {
            return;
        }
        selected = index;
        arrange(true);
        if (listener != null) {
            listener.a(getChildAt(selected));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // A tap on a neighbour (outside the selected child) selects that neighbour.
                if (!dragging && selected >= 0 && selected < getChildCount()) {
                    View top = getChildAt(selected);
                    float x = ev.getX();
                    float left = top.getLeft() + top.getTranslationX();
                    float right = left + top.getWidth();
                    if (x < left || x > right) {
                        select(selected + (x < left ? -1 : 1));
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop) {
                    // Swiping left brings the right neighbour to the middle.
                    select(selected + (dx < 0 ? 1 : -1));
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** Told the child that became selected. */
    public interface b_2 {
        void a(View view);
    }
}
