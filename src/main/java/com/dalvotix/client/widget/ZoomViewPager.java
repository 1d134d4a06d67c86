/*
 * ViewPager that, on its first or last page, lets a further outward drag shift the whole view
 * sideways and animates it back on release. dispatchTouchEvent uses the first moves of a gesture
 * to decide whether the parent may intercept. onTouchEvent shifts the view directly through layout
 * calls, and animateBack slides it home. originRect holds the resting position from the first
 * shift until the return animation ends, and canRestore is false while the view is displaced;
 * these two fields link the drag to the animation. currentIndex follows page selection events and
 * decides which edge is active.
 */
package com.dalvotix.client.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zaltatro.framework.component.debug.KGLog;

/**
 * ViewPager：在第一页或最后一页继续向外拖动时整体平移布局，松手后以动画回到原始位置。
 */
public class ZoomViewPager extends ViewPager {

    private float downX;
    private float lastRawX;
    private float lastRawY;
    /**
     * Threshold in raw pixels, set in initView. It serves as the per-event drag threshold at the
     * edges and as the horizontal distance that claims the gesture from the parent.
     */
    private float scrollWidth;
    private String tag = "ZoomViewPager";
    private Rect originRect = new Rect();
    private ValueAnimator animator;
    /**
     * Fallback page count for finding the last page when no adapter is set; setOffscreenPageLimit
     * overwrites it with the limit.
     */
    private int pagerCount = 3;
    private int currentIndex = 0;
    private boolean canRestore = true;
    private float lastX = 0;
    private boolean isEnabled = true;
    private float totalOffset = 0;
    private int pendingOffset = 0;

    public ZoomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        scrollWidth = 10f;
        //页面选中后记录当前页
        this.addOnPageChangeListener(new OnPageChangeListener() {

            public void onPageSelected(int position) {

                setCurrentIndex(position);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    public void setpagerCount(int pagerCount) {
        this.pagerCount = pagerCount;
    }

    public void setOffscreenPageLimit(int limit) {
        super.setOffscreenPageLimit(limit);
        setpagerCount(limit);
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starting point for the per-event deltas computed in onTouchEvent.
                lastX = event.getX();
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Overscroll only happens on the first page or on the adapter's last page.
                int lastIndex = getAdapter() != null ? getAdapter().getCount() - 1 : pagerCount - 1;
                // Edge pages only; on any other page canRestore is reset below so the pager
                // behaves normally.
                if (currentIndex == 0 || currentIndex == lastIndex) {
                    float currentX = ev.getX();

                    float offsetX = currentX - lastX;

                    // lastX is updated on every move, so offsetX is the change since the previous
                    // event, not since the press.
                    lastX = currentX;
                    // While the return animation runs, moves are not used for shifting.
                    if (animator != null && animator.isRunning()) {//正在动画其内，则放弃执行
                        return super.onTouchEvent(ev);
                    }

                    KGLog.d(tag, "onTouchEvent offset:" + offsetX + "    SCROLL_WIDTH:" + scrollWidth);

                    if (currentIndex == 0) {//第一个页面
                        KGLog.d(tag, "onTouchEvent offset:");
                        // A rightward step larger than the threshold shifts the view by the
                        // excess, so a 25px step shifts it 15px right.
                        if (offsetX > scrollWidth) {
                            KGLog.d(tag, "onTouchEvent 11111:");
                            offsetLayout(offsetX - scrollWidth);
                        } else {
                            // Once displaced, smaller steps move it either way, but never left of
                            // its resting left edge.
                            if (!canRestore) {
                                int left = getLayoutLeft();
                                int moveLength = (int) (offsetX * 1);
                                if (left + moveLength >= originRect.left) {
                                    KGLog.d(tag, "onTouchEvent 22222:");
                                    layoutTo(getLayoutLeft() + moveLength,
                                            getTop(),
                                            getLayoutRight() + moveLength,
                                            getBottom());
                                }
                            }
                        }
                    } else { //最后一个子页面
                        // Mirror of the first page: a 25px leftward step shifts the view 15px
                        // left, and while displaced it cannot move right of its resting right
                        // edge.
                        if (offsetX < -scrollWidth) {
                            KGLog.d(tag, "onTouchEvent 333333:");
                            offsetX += scrollWidth;
                            offsetLayout(-Math.abs(offsetX));
                        } else {
                            if (!canRestore) {
                                int right = getLayoutRight();

                                int moveLength = (int) (offsetX * 1);
                                if (right + moveLength <= originRect.right) {
                                    KGLog.d(tag, "onTouchEvent 4444444:");
                                    layoutTo(getLayoutLeft() + moveLength,
                                            getTop(),
                                            getLayoutRight() + moveLength,
                                            getBottom());
                                }

                            }

                        }

                    }
                } else {
                    KGLog.d(tag, "onTouchEvent currentItem:" + currentIndex + "    SCROLL_WIDTH:" + scrollWidth);
                    canRestore = true;
                }

                // Consuming the move while displaced keeps the ViewPager itself from scrolling
                // pages.
                if (!canRestore) {
                    KGLog.d(tag, "onTouchEvent 5555555:");
                    return true;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Skips the return when an animation is already bringing the view back.
                if (animator == null || !animator.isRunning()) {
                    restoreIfMoved();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Repositions the view by passing the given edges to the base layout.
     */
    public void layoutTo(int left, int top, int right, int bottom) {
        Rect rect = new Rect(left, top, right, bottom);
        KGLog.d(tag, "move :" + rect.toString());
        super.layout(left, top, right, bottom);
    }

    /**
     * 左右移动布局
     *
     * @param lengthX
     */
    private void offsetLayout(float lengthX) {
        // The resting position is recorded only on the first shift, so later shifts keep the
        // original bounds.
        if (originRect.isEmpty()) {//记录原始位置
            originRect.set(getLayoutLeft(),
                    getTop(),
                    getLayoutRight(),
                    getBottom());
        }
        canRestore = false;

        int left = getLayoutLeft();
        int moveLength = (int) (lengthX * 1);
        layoutTo(left + moveLength, getTop(), getLayoutRight() + moveLength, getBottom());
    }

    private int getLayoutLeft() {
        return getLeft();
    }

    private int getLayoutRight() {
        return getRight();
    }

    /**
     * 有变化，即返回
     */
    private void restoreIfMoved() {
        if (!originRect.isEmpty()) {
            animateBack();
        }
    }

    private void animateBack() {
        KGLog.d(tag, "初始位置：" + originRect.toString());
        //这里设置结束位置，用新位置减去初始位置

        Rect newPos = new Rect();
        newPos.set(getLayoutLeft(),
                getTop(),
                getLayoutRight(),
                getBottom());

        if (KGLog.isDebug()) {
            KGLog.d(tag, "新位置：" + newPos.toString());
        }

        // Interpolates from the displaced position back to rest. With a resting left of 0 and
        // right of 1080 shifted to left 40, the value 0.5 gives left 20 and right 1100, and 0
        // gives the resting bounds.
        final int offsetLeft = newPos.left - originRect.left;
        final int originLeft = originRect.left;
        final int originRight = Math.abs(originRect.right);

        animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (Float) animation.getAnimatedValue();
                KGLog.d(tag, "value:" + value);
                // originRect is overwritten on each frame, but from the captured resting values,
                // so it ends back at rest.
                originRect.left = (int) (originLeft + offsetLeft * value);
                originRect.right = (int) (originRight + offsetLeft * value);
                layoutTo(originRect.left,
                        originRect.top,
                        originRect.right,
                        originRect.bottom);

                KGLog.d(tag, "变化位置：" + originRect.toString());
                // At the end the recorded position is cleared and canRestore is reset, so the next
                // edge drag records a fresh resting position.
                if (value == 0) {
                    originRect.setEmpty();
                    canRestore = true;
                }
            }
        });
        animator.start();
    }


    private int moveCount = 0;
    private boolean disallowIntercept = false;

    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Each press resets the move count, so the parent-intercept decision is made again
                // for every gesture.
                totalOffset = 0;
                moveCount = 0;
                disallowIntercept = false;
                lastRawX = ev.getRawX();
                lastRawY = ev.getRawY();
                downX = ev.getX();

                break;
            case MotionEvent.ACTION_MOVE:

                // x轴移动的距离
                float offsetX = ev.getRawX() - lastRawX;
                float offsetY = ev.getRawY() - lastRawY;

                float nowX = ev.getX();    //用来判断是不是在ViewPage最左或最右时要改变parent的拦截状态

                // Only the first three moves decide. A horizontal drift of at least scrollWidth
                // from the press keeps the parent from intercepting, and a smaller one lets it
                // intercept; after the third move the last request stands.
                if (!disallowIntercept) {
                    if (Math.abs(nowX - downX) >= scrollWidth) {
                        KGLog.d(tag, nowX + "onTouchEvent 66666666:" + (nowX - downX));
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        KGLog.d(tag, nowX + "onTouchEvent 777777777777:" + (nowX - downX));
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    KGLog.d(tag, "onTouchEvent 8888888888:");


                }


                if (++moveCount > 2) disallowIntercept = true;


                lastRawX = ev.getRawX();
                lastRawY = ev.getRawY();


                break;
            case MotionEvent.ACTION_UP:
                // Lifting or cancelling gives interception back to the parent for the next
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(false);

                break;

            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);

                break;

        }

        return super.dispatchTouchEvent(ev);
    }

}
