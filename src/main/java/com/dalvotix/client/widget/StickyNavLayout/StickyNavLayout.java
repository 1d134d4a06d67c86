/*
 * A vertical layout of a top view, an indicator and a ViewPager that acts as a nested-scrolling
 * parent. A child's vertical drags first scroll the whole layout until the top view is hidden down
 * to a keepTopHeight strip, and only then scroll the child. Measurement sizes the pager to the
 * height left after the indicator and that strip. Every scroll, including OverScroller flings
 * stepped in computeScroll, is clamped by scrollTo into 0..topViewHeight and reported to an
 * optional listener.
 */
package com.dalvotix.client.widget.StickyNavLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;

/**
 * 上下滚动的控件
 */
public class StickyNavLayout extends LinearLayout implements NestedScrollingParent {

    private View topView;
    /**
     * The maximum scroll distance, equal to the top view's measured height minus keepTopHeight. It
     * is set in onSizeChanged, so before the first size change it is 0 and every scroll is clamped
     * to 0.
     */
    private int topViewHeight;
    private View indicatorView;
    /**
     * 保持在顶部的高度
     */
    private int keepTopHeight = 0;

    /**
     * 宽高比
     */
    protected double aspectRatio = 0.6f;
    private ViewPager viewPager;
    private OverScroller scroller;


    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
        // Reads the two custom attributes by their index in styleableAttrs; missing values fall
        // back to 0 px and 0.75, replacing the field defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, styleableAttrs);
        keepTopHeight = a.getDimensionPixelSize(keepTopHeightIndex, 0);
         aspectRatio = a.getFloat(aspectRatioIndex, 0.75f);
        a.recycle();
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setKeepTopHeight(int keepTopHeight){
        this.keepTopHeight = keepTopHeight;
    }

    /**
     * Axes of the nested scroll in progress; 0 when none is active.
     */
    private int nestedScrollAxes;

    @Override
    public int getNestedScrollAxes() {
        return nestedScrollAxes;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        nestedScrollAxes = axes;
    }

    @Override
    public void onStopNestedScroll(View target) {
        KGLog.e("StickyNavLayout", "onStopNestedScroll");
        nestedScrollAxes = 0;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        KGLog.e("StickyNavLayout", "onNestedScroll");
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        KGLog.e("StickyNavLayout", "onNestedPreScroll");
        // dy > 0 moves the content up and hides the top while scroll room remains; dy < 0 brings
        // the top back only once the target cannot scroll up any further, so the list reaches its
        // own top first.
        boolean hiddenTop = dy > 0 && getScrollY() < topViewHeight;
        boolean canScrollVertically = ViewCompat.canScrollVertically(target, -1);
        boolean showTop = dy < 0 && getScrollY() >= 0 && !canScrollVertically;

        KGLog.e("StickyNavLayout", "getScrollY() :" + getScrollY() + "  mTopViewHeight :" + topViewHeight);
        KGLog.e("StickyNavLayout", "dy :" + dy);
        KGLog.e("StickyNavLayout", "hiddenTop :" + hiddenTop + "  canScrollVertically:" + canScrollVertically);

        if (hiddenTop || showTop) {
            // Only the distance actually scrolled is reported as consumed, since scrollTo clamps it.
            // For example, scrollY 290, max 300 and dy 30 end at 300, and consumed says 10.
            int oldScrollY = getScrollY();
            scrollBy(0, dy);
            consumed[1] = getScrollY() - oldScrollY;
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        KGLog.e("StickyNavLayout", "onNestedFling  velocityY :" + velocityY);
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        KGLog.e("StickyNavLayout", "onNestedPreFling velocityY :" + velocityY + " velocityX:" + velocityX);
        // Only mostly vertical flings are handled, and only while the top is not fully hidden;
        // returning false still lets the child fling too.
        if (Math.abs(velocityY) > Math.abs(velocityX)) {
            if (getScrollY() >= topViewHeight) {
                return false;
            }
            flingContent((int) velocityY);
        }
        return false;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topView = findViewById(R.id.id_stickynavlayout_topview);

        indicatorView = findViewById(R.id.id_stickynavlayout_indicator);
        View view = findViewById(R.id.id_stickynavlayout_viewpager);
        // Fails at inflation when the pager id is missing or is not a ViewPager, because onMeasure
        // depends on it.
        if (!(view instanceof ViewPager)) {
            throw new RuntimeException(
                    "id_stickynavlayout_viewpager show used by ViewPager !");
        }
        viewPager = (ViewPager) view;
    }

    /**
     *  ViewPager的高度为本控件高度减去指示器高度和保持在顶部的高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, height 1000, indicator 100 and keepTopHeight 50 give an 850 px pager; the
        // reported height becomes the top height + 100 + 850, taller than the visible area, which
        // leaves room to scroll.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 以不限高度测量topView
        getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // 重置viewpager的高度
        viewPager.getLayoutParams().height = getMeasuredHeight() - indicatorView.getMeasuredHeight() - keepTopHeight;
        viewPager.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewPager.getLayoutParams().height, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), topView.getMeasuredHeight()
                + indicatorView.getMeasuredHeight() + viewPager.getMeasuredHeight());

    }



    /**
     *  记录topView可滑走的高度，即最大滑动距离
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 400 px top with keepTopHeight 50 allows 350 px of scroll.
        topViewHeight = topView.getMeasuredHeight() - keepTopHeight;
    }

    private static final int[] styleableAttrs = {R.attr.keepTopHeight, R.attr.aspectRatio};
    private final int keepTopHeightIndex = 0;
    private final int aspectRatioIndex = 1;

    private boolean canFling = true;

    private OnScrollChangedListener zoomScrollListener;

    public void flingContent(int velocityY) {
        KGLog.e("StickyNavLayout", "isCanFling :" + canFling + "  fling  velocityY :" + velocityY);
        if (canFling) {
            // Flings from the current scrollY within 0..topViewHeight; invalidate leads to
            // computeScroll, which steps the fling frame by frame. When canFling is false, nothing
            // happens.
            scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topViewHeight);
            invalidate();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        KGLog.e("StickyNavLayout", "scrollTo");

        // scrollBy, the nested pre-scroll and the fling all end here, so this clamp keeps 0 <=
        // scrollY <= topViewHeight.
        if (y < 0) {
            y = 0;
        }
        if (y > topViewHeight) {
            y = topViewHeight;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
        // Called even when the position did not change, with the current scrollY and the maximum,
        // for example 175 of 350 at half way.
        if (zoomScrollListener != null) {
            zoomScrollListener.onScrollChanged(getScrollY(), topViewHeight);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame advances the scroller, and invalidate asks for the next frame until
        // computeScrollOffset reports that the fling is over.
        if (scroller.computeScrollOffset()) {
            KGLog.d("StickyNavLayout", "computeScroll ... ");
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }

    }


    public int getTopViewHeight() {
        return topViewHeight;
    }

    public void setZoomImageScrollListener(OnScrollChangedListener zoomScrollListener) {
        this.zoomScrollListener = zoomScrollListener;
    }

    public void setCanFling(boolean canFling) {
        this.canFling = canFling;
    }



}
