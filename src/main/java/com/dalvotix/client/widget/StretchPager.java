package com.dalvotix.client.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class StretchPager extends ViewPager implements ValueAnimator.AnimatorUpdateListener {

    // 边缘标志位：0x1 表示头部，0x10 表示尾部
    private int refreshModel = 0;

    private int stretchModel = 0x11;

    private boolean checkingDirection;

    private int edgeType = 0;

    private int activePointerId;

    private int downX = 0;

    private int downY = 0;

    private int deltaX = 0;

    private boolean stretching = false;

    /**
     * 1.{@link #getScrollX()} - {@link #scrollSnapX}表示当前滚动距离，大于0向左边滑动，小于0向右边滑动
     * 2.正常情况下，{@link #scrollSnapX}的值为{@link #getWidth()}的倍数
     * 3.松手回弹动画的移动距离为{@link #scrollSnapX} - {@link #getScrollX()}
     */
    private int scrollSnapX;

    private final ValueAnimator animator = ValueAnimator.ofInt(0, 1);

    private OnItemChangeListener stretchListener;

    private boolean horizontalDrag;

    private int scrollStart = 0;

    private int animatedOffset = 0;

    private boolean animating = false;

    private boolean canStretch = false;

    private View leftPage;

    private View rightPage;

    public StretchPager(Context context) {
        this(context, null);
    }

    public StretchPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
    }

    public int getRefreshModel() {
        return refreshModel;
    }

    public void setStretchModel(int stretchModel) {
        this.stretchModel = stretchModel;
    }

    public int getStretchModel() {
        return stretchModel;
    }

    public void setOnStretchListener(OnItemChangeListener l) {
        stretchListener = l;
    }

    public void setAnimInterpolator(Interpolator i) {
        animator.setInterpolator(i);
    }

    public void setAnimDuration(int d) {
        animator.setDuration(d);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        View child = getChildAt(count - 1);
        if (child != null && (leftPage == child || rightPage == child)) {
            int width = getMeasuredWidth();
            int left = scrollSnapX;
            left += child == leftPage ? -width : width;
            int right = left + width;
            child.layout(left, 0, right, getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int actionMode = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (actionMode) {
            case MotionEvent.ACTION_MOVE:
                final int index = ev.findPointerIndex(activePointerId);
                if (getAdapter() == null || -1 == index) {
                    break;
                }
                int x = (int) ev.getX(index);
                int y;
                deltaX = x - downX;
                if (checkingDirection) {
                    y = (int) ev.getY(index);
                    int deltaY = y - downY;
                    if (deltaX != 0 && deltaX != deltaY) {
                        checkingDirection = false;
                        horizontalDrag = Math.abs(deltaX) > Math.abs(deltaY);
                    }
                }
                if (horizontalDrag) {
                    downX = x;
                    if (!stretching) {
                        stretching = canStretch && shouldStretch(deltaX);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // 动画进行中不响应用户拉动
                canStretch = !animating;
                if (canStretch) {
                    scrollStart = getScrollX();
                    final int width = getWidth();
                    scrollSnapX = (int) Math.round(scrollStart * 1.0 / width) * width;
                }
                checkingDirection = true;
                horizontalDrag = false;
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                activePointerId = ev.getPointerId(0);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (stretching) {
            int toucahction = ev.getAction() & MotionEvent.ACTION_MASK;
            switch (toucahction) {
                case MotionEvent.ACTION_MOVE:
                    if (getAdapter() != null && -1 != ev.findPointerIndex(activePointerId)) {
                        scrollWithStretch(deltaX);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (canStretch) {
                        canStretch = false;
                        finishStretch();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    final int index = ev.getActionIndex();
                    downX = (int) ev.getX(index);
                    activePointerId = ev.getPointerId(index);
                    return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean shouldStretch(int deltaX) {
        final boolean stretchHead = (stretchModel & 0x1) > 0;
        final boolean stretchTail = (stretchModel & 0x10) > 0;
        final boolean refreshHead = (refreshModel & 0x1) > 0;
        final boolean refreshTail = (refreshModel & 0x10) > 0;
        if ((stretchHead || refreshHead)
                && getCurrentItem() == 0
                && deltaX > 0) {
            edgeType = 0x1;
            return true;
        } else if ((stretchTail || refreshTail)
                && getAdapter().getCount() == getCurrentItem() + 1
                && deltaX < 0) {
            edgeType = 0x10;
            return true;
        }
        edgeType = 0;
        return false;
    }

    private void scrollWithStretch(int deltaX) {
        attachEdgePage();
        int downSnapLimit = getWidth() * 8 / 10;
        int delta = Math.abs(getScrollX() - scrollStart);
        delta = (int) (Math.signum(-deltaX) * (delta > downSnapLimit * 0.9 ? delta > downSnapLimit ? 0 : 1 : 0.75 * Math.abs(deltaX)));
        scrollBy(delta, 0);
        if (stretchListener != null) {
            stretchListener.onItemMoved(edgeType, getScrollDistance());
        }
    }

    private void attachEdgePage() {
        if (edgeType == 0x1 && leftPage != null && leftPage.getParent() == null) {
            addDecorView(leftPage);
        } else if (edgeType == 0x10 && rightPage != null && rightPage.getParent() == null) {
            addDecorView(rightPage);
        }
    }

    private void addDecorView(View v) {
        LayoutParams lp = new LayoutParams();
        lp.isDecor = true;
        addView(v, lp);
    }

    private void finishStretch() {
        final int distance = getScrollDistance();
        if (stretchListener != null) {
            stretchListener.onItemRemoved(edgeType, Math.abs(distance));
        }
        startReturnAnimation();
    }

    private void startReturnAnimation() {
        animating = true;
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final float fraction = animation.getAnimatedFraction();
        final int scroll = getScrollDistance();
        final int offset = (int) ((fraction > 1 ? 1.0 : fraction) * (scroll + animatedOffset));
        final int delta = offset - animatedOffset;
        animatedOffset += delta;
        scrollBy(delta, 0);
        if (1 <= fraction || scroll == 0) {
            // 动画结束
            animator.removeAllUpdateListeners();
            if (stretchListener != null) {
                stretchListener.onItemInserted(edgeType);
            }
            removeView(leftPage);
            removeView(rightPage);

            animatedOffset = 0;
            animating = false;
            stretching = false;
        }
    }

    private int getScrollDistance() {
        return scrollSnapX - getScrollX();
    }
}
