/*
 * ScrollableLayout that turns a downward pull at the top of its content into zoom callbacks. On
 * down, it allows scaling only if the helper reports the content at its top, or when there is no
 * helper. On move, it records a start Y and reports a damped pull distance through
 * ZoomListener.open, consuming the event while the distance is positive. On up or cancel it calls
 * close if a pull had started. None of this runs while no ZoomListener is set.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.framework.component.debug.KGLog;

public class ZoomScrollableLayout extends ScrollableLayout {

    public interface ZoomListener {
        void open(int distance);

        void close();
    }


    /**
     * Set once a pull begins, so later moves keep the first start Y; cleared on release only when
     * a pull was recorded.
     */
    private Boolean isPulling = false;
    private float scrollOffset = 0;
    /**
     * Zero means no pull start has been recorded; a positive value is the finger Y where the pull
     * began.
     */
    private float dragStartY;

    public Boolean isScaling = false;

    public ZoomScrollableLayout(Context context) {
        super(context);
        canIntercept2();
    }

    public ZoomScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        canIntercept2();
    }

    public ZoomScrollableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        canIntercept2();
    }

    private OnScrollListener scrollListener2;
    private OnScrollListener innerScrollListener = new OnScrollListener() {

        @Override
        public void onScrolled(int currentY, int maxY) {
            // Content has scrolled with no pull under way, so scaling is turned off.
            if (currentY > 0 && dragStartY <= 0) {
                setScaling(false);
            }
            if (scrollListener2 != null) {
                scrollListener2.onScrolled(currentY, maxY);
            }

        }
    };

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        // The inner listener always goes to the superclass, and the caller's listener is called
        // from it, so the scaling check runs even when null is passed.
        super.setOnScrollListener(innerScrollListener);
        this.scrollListener2 = onScrollListener;
    }

    public void setOnZoomScrollListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public ZoomListener zoomListener;

    public void setScaling(Boolean scaling) {
        isScaling = scaling;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void canIntercept2() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (zoomListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Without a helper, scaling is always allowed.
                    if (getHelper() != null) {
                        if (!(getHelper().isAtTop())) {
                            isScaling = false;
                        } else {
                            isScaling = true;
                        }
                    } else {
                        isScaling = true;
                    }
                    // Cleared on every down so the start of a pull is recorded afresh.
                    dragStartY = 0.0f;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isScaling) {
                        if (!isPulling) {
                            //第一次展开时
                            if (getScrollY() != 0) {
                                //当前处于伸缩状态
                                if (dragStartY > 0) {
                                    return true;
                                } else {
                                    KGLog.d("DropDownEnlargeLayout", "getScrollY()>0");
                                    return super.dispatchTouchEvent(ev);
                                }

                            }
                            //记录位置初始位置
                            dragStartY = ev.getY();
                        }
                        // A 100px drag below the start gives a distance of 60; the int cast
                        // truncates, so a 1px drag gives 0.
                        int offsetY = (int) ((ev.getY() - dragStartY) * 0.6);//0.6的阻尼效果
                        //当前的手势向上,不做处理
                        if (offsetY < 0) {
                            KGLog.d("DropDownEnlargeLayout", "distance < 0");
                        } else {
                            isPulling = true;
                            zoomListener.open(offsetY);
                            // A distance of 0 still calls open(0), but the event is then passed on
                            // instead of consumed.
                            if (offsetY > 0) {
                                KGLog.d("DropDownEnlargeLayout", "distance>0..........");
                                return true;
                            }

                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // close is called only when a pull start was recorded, so taps and plain
                    // scrolls do not trigger it.
                    if (isScaling && dragStartY > 0) {
                        isPulling = false;
                        zoomListener.close();
                        dragStartY = 0.0f;
                    }
                    break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

}
