/*
 * Wraps a StretchPager and a vertical "more" label, sliding the label into view as the user
 * reaches the last page and calling OnMoreListener when the label is tapped or pulled past a
 * threshold. Every touch is intercepted here. onTouchEvent only decides whether the parent may
 * take the gesture, while dispatchTouchEvent detects taps and hands unhandled events straight to
 * the pager. The pager's page callbacks move the label through translationX. Its stretch callbacks
 * track an over-drag, switch the label text at moreThreshold and, on release, report the pull and
 * refresh the adapter.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.widget.present.layout.ScreenMetrics;
import com.dalvotix.client.util.DisplayUtil;

public class HorizontalScrollView extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private final String tag = "HorizontalScrollView";

    private StretchPager pager;

    private VerticalTextView moreView;

    private float downX, downY, lastX, lastY;

    /**
     * Pixel offset (90dp) that parks the label to the side; a translation of 0 means it is fully
     * shown.
     */
    private int moreTranslation;
    int touchSlop;

    private OnMoreListener moreListener;

    public void setOnMoreListener(OnMoreListener moreListener) {
        this.moreListener = moreListener;
    }

    public interface OnMoreListener {
        void onMore(boolean byStretch);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initConfig();
    }

    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfig();
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig();
    }

    public HorizontalScrollView(Context context) {
        super(context);
        initConfig();
    }

    /**
     * Every constructor calls this, so touchSlop and tapTimeout are set before the first touch
     * event.
     */
    private void initConfig() {
        ViewConfiguration conf = ViewConfiguration.get(getContext());
        touchSlop = conf.getScaledTouchSlop();
        tapTimeout = ViewConfiguration.getTapTimeout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The children are looked up only on attach, so touch or page callbacks that run before
        // attach would find pager and moreView null.
        pager = (StretchPager) findViewById(R.id.content);
        moreView = (VerticalTextView) findViewById(R.id.verticalTextView);
        moreTranslation = DisplayUtil.dip2px(getContext(), 90);
        initStretchListener();
    }

    /**
     * 80dp converted with the system density and rounded, e.g. density 3 gives 240.5, cast to 240
     * px.
     */
    final static int moreThreshold = (int) (80 * Resources.getSystem().getDisplayMetrics().density + 0.5);// 触发显示更多的阈值
    int moreState = 0;// 0停止、1释放

    // 拖动方向：1 为左滑，16 为右滑
    private void initStretchListener() {
        pager.setOnStretchListener(new OnItemChangeListener() {

            @Override
            public void onItemRemoved(int dragType, int offset) {

            }

            @Override
            public void onItemInserted(int dragType) {
                if (1 == dragType) {
                    KGLog.d(tag, "左滑:" + "--会弹");
                } else if (16 == dragType) {
                    KGLog.d(tag, "右滑:" + "--会弹");
                }
                // Re-snaps the label for the current page before the synthetic release below ends
                // the pager's drag.
                onPageSelected(pager.getCurrentItem());
                // 发送一个抬起的事件
                MotionEvent action_up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
                // The synthetic ACTION_UP at (0,0) makes the pager finish its drag; the event
                // comes from the pool, so it is recycled right after.
                pager.dispatchTouchEvent(action_up);
                action_up.recycle();
                if (16 == dragType) {// 监听右滑动触发
                    moreView.setShadowOffset(0f, moreThreshold);
                    moreView.setVerticalText("查看更多");
                    // moreState 1 means the last move passed moreThreshold, so this release counts
                    // as a pull to see more.
                    if (moreState == 1 && moreListener != null)
                        moreListener.onMore(true);
                    // The adapter refresh is delayed 200 ms so it runs after the release has been
                    // handled.
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            HorizontalScrollView.this.refreshContent();
                        }
                    }, 200);
                }
            }

            @Override
            public void onItemMoved(int dragType, int offset) {
                if (1 == dragType) {
                    KGLog.d(tag, "左滑:" + offset);
                } else if (16 == dragType) {
                    KGLog.d(tag, "右滑" + offset);
                }
                if (16 == dragType) {
                    if (offset > 0) {
                        // Only applies on the last page, where the pull should move the label.
                        if (pager.getCurrentItem() == getViewPagerCount() - 1) {

                            MarginLayoutParams lp = (MarginLayoutParams) pager.getLayoutParams();
                            int cw = lp.rightMargin + lp.leftMargin;
                            int avscrollX = (int) (cw);
                            // Passes the sum of the pager's horizontal margins as the page offset.
                            onPageScrolled(pager.getCurrentItem(), avscrollX, 0);
                            KGLog.d(tag, "最后一个右滑：" + ((float) offset / (getWidth() - cw)));
                        }
                    } else {
                        // A negative offset is the pull itself; the label's shadow follows it.
                        moreView.setShadowOffset(offset, moreThreshold);

                        // Example: with a 240 px threshold, an offset of -250 gives state 1 and
                        // -200 gives 0. The text changes only when the state flips, not on every
                        // move.
                        int tmp = Math.abs(offset) > moreThreshold ? 1 : 0;// 触发显示更多的阈值
                        if (tmp != moreState) {
                            moreView.setVerticalText(tmp == 0 ? "查看更多" : "松开查看");
                        }
                        moreState = tmp;
                    }
                }
            }
        });
        // Removing first keeps a repeated attach from registering this view twice.
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
    }

    public void setMoreViewVisibility(int visibility) {
        moreView.setVisibility(visibility);
    }

    public void resetMoreView() {
        moreView.setTranslationX(moreTranslation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean rs = super.onTouchEvent(event);
        final int action = event.getAction();

        // Masking strips the pointer index bits so multi-touch actions match the cases below.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move first claims the gesture. A mostly vertical drag past touchSlop then
                // hands it back to the parent.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = event.getX();
                lastY = event.getY();
                int xDiff = (int) (lastX - downX);
                int yDiff = (int) (lastY - downY);
                if (Math.abs(xDiff) > touchSlop && (Math.abs(xDiff) > Math.abs(yDiff))) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (Math.abs(yDiff) > touchSlop && (Math.abs(yDiff) > Math.abs(xDiff))) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            // A second finger keeps the parent from taking the gesture.
            case MotionEvent.ACTION_POINTER_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return rs;
    }

    int tapTimeout;
    long touchDownTime;
    float rawDownX = 0, rawDownY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                rawDownX = ev.getRawX();
                rawDownY = ev.getRawY();
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // A tap needs a visible label, more than one page, a recorded ACTION_DOWN and a
                // release within tapTimeout. A missing adapter gives a count of -1, which fails
                // this test.
                if (moreView.getVisibility() == View.VISIBLE && getViewPagerCount() > 1 && touchDownTime != 0 && (System.currentTimeMillis() - touchDownTime) <= tapTimeout) {
                    // 符合点击
                    float mX = Math.abs(ev.getRawX() - rawDownX);
                    float mY = Math.abs(ev.getRawY() - rawDownY);
                    KGLog.d("touchEvent:", String.format("xMove:%s  yMove:%s  mX:%s   mY:%s   touchSlop:%s:", rawDownX, rawDownY, mX, mY, touchSlop));

                    // Both raw movements must stay within touchSlop and the press must have
                    // started on the label.
                    if (isTouchInMoreView(rawDownX, rawDownY) && mX <= touchSlop && mY <= touchSlop) {
                        if (moreListener != null)
                            moreListener.onMore(false);
                    }
                    // Clearing the time means a later ACTION_UP without a fresh ACTION_DOWN cannot
                    // count as a tap.
                    touchDownTime = 0;
                } else {
                    KGLog.d("时间不合法");
                }
                break;
        }
        // When the layout does not consume the event, it is sent straight to the pager and
        // reported as handled, so the rest of the gesture keeps arriving here.
        boolean rs = super.dispatchTouchEvent(ev);
        if (!rs) {
            pager.dispatchTouchEvent(ev);
            dispatchedToPager = true;
            return true;
        }
        dispatchedToPager = false;
        return rs;
    }

    // 上一个事件是否由本视图直接转发给了 pager
    private boolean dispatchedToPager = false;

    /**
     * 获取ViewPager 的页数
     *
     * @return -1为空
     */
    private int getViewPagerCount() {
        // -1 fails every count > 1 check and matches no real position.
        if (pager.getAdapter() == null) {
            return -1;
        }
        return pager.getAdapter().getCount();
    }

    public void refreshContent() {
        if (pager != null && pager.getAdapter() != null)
            pager.getAdapter().notifyDataSetChanged();
        moreView.postInvalidate();
    }

    private boolean isTouchInMoreView(float x, float y) {
        float transX = moreView.getTranslationX();
        KGLog.d(tag, "TranslationX:" + transX);
        // A translation above 10 px means the label is still mostly parked, so it is not a tap
        // target.
        if (transX > 10) {
            return false;
        }
        int[] location = new int[2];
        moreView.getLocationOnScreen(location);
        moreView.getLocationOnScreen(location);
        int targetViewX = location[0];
        int targetViewY = location[1];
        KGLog.d(tag, "按下的x:" + x + "  y:" + y);
        KGLog.d(tag, "view的x:" + targetViewX + "  y:" + targetViewY);
        KGLog.d(tag, "view的w:" + moreView.getWidth() + "  h:" + moreView.getHeight());
        KGLog.d(tag, "屏幕到x:" + ScreenMetrics.screenWidth + "  y:" + ScreenMetrics.screenHeight);

        // Only the left edge and the vertical span are checked, so any raw point right of the
        // label's left edge and within its height counts.
        if (x > targetViewX && y > targetViewY && y < targetViewY + moreView.getHeight()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting everything sends the whole gesture to this view's onTouchEvent; the pager
        // only sees what dispatchTouchEvent forwards.
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        KGLog.d(tag, "onPageScrolled:" + "position" + position + "  positionOffset:" + positionOffset + "  positionOffsetPixels:" + positionOffsetPixels);
        if (getViewPagerCount() > 1) {
            // The label moves only while scrolling between the second-to-last and last pages.
            float index = position + positionOffset;
            if (index > getViewPagerCount() - 2 && index < getViewPagerCount() - 1) {
                // intp2 is the distance still left to the last page. With 5 pages, position 3 and
                // offset 0.9, index is 3.9 and intp2 is 0.1.
                float intp2 = -(index - (getViewPagerCount() - 1));
                if (intp2 < 0) {
                    intp2 = 0;
                }
                // Dividing by 0.3 makes the label reach its parked offset once 30% of the way
                // remains. With intp2 0.1 it sits at a third of moreTranslation; further back it
                // is pushed beyond that.
                moreView.setTranslationX(moreTranslation * intp2 / 0.3f);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        KGLog.d(tag, "onPageSelected:" + "position" + position);
        // Only the last page shows the label at 0; any other page, or a missing adapter, parks it
        // at moreTranslation.
        if (position == getViewPagerCount() - 1) {
            moreView.setTranslationX(0);
        } else {
            moreView.setTranslationX(moreTranslation);
        }
        moreView.postInvalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        KGLog.d(tag, "onPageScrollStateChanged:" + "state" + state);
    }

}
