/*
 * Scrolls a row of added views horizontally in an endless loop by moving an inner LinearLayout,
 * one step every 16 ms from run(). addItem appends views and adds their widths into contentWidth.
 * start sets the starting offset for the direction and posts the loop, while stop or reset removes
 * it. Touches on the view itself are ignored.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;

/**
 * Android 跑马灯组件
 */
public class MarqueeView extends HorizontalScrollView implements Runnable {
    /**
     * Pixels moved per 16 ms step; the constructor replaces this default with
     * R.dimen.marquee_speed.
     */
    private int scrollSpeed = 1;
    /**
     * Value 1 lowers the scroll offset so the content moves rightwards, and 2 raises it so the
     * content moves leftwards. Any other value keeps run() rescheduling itself without moving
     * anything.
     */
    private int scrollDirection = 1;
    private int viewMargin = 20;
    private LinearLayout content;
    /**
     * Sum of each added view's measured width plus the margin in force when it was added; only
     * reset sets it back to zero.
     */
    private int contentWidth;
    private int scrollX;
    private int screenWidth;
    private Context context;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Resources r = context.getResources();
        scrollSpeed = r.getDimensionPixelOffset(R.dimen.marquee_speed);
        KGLog.d("scrollSpeed :" + scrollSpeed);
        init();
    }

    /**
     * 初始化view
     */
    void init() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        LayoutInflater inflater = LayoutInflater.from(context);
        content = (LinearLayout) inflater.inflate(R.layout.weight_scroll_content, null);
        addView(content);
    }

    /**
     * 内容
     *
     * @param v
     */
    public void addItem(View v) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.setMargins(viewMargin, 0, 0, 0);
        v.setLayoutParams(p);
        content.addView(v);
        // Measures with unspecified size so the wrap-content width is known at once, before any
        // layout pass.
        v.measure(0, 0);
        contentWidth += v.getMeasuredWidth() + viewMargin;
    }

    /**
     * 开始
     */
    public void start() {
        this.removeCallbacks(this);
        // Direction 1 starts at contentWidth, with the content fully out to the left; direction 2
        // starts at -screenWidth, fully out to the right. Removing callbacks first keeps repeated
        // start calls from running two loops.
        scrollX = scrollDirection == 1 ? contentWidth : -screenWidth;
        this.post(this);
    }

    /**
     * 停止
     */
    public void stop() {
        this.removeCallbacks(this);
    }

    /**
     * 设置View间距
     *
     * @param viewMargin 间距
     */
    public void setViewMargin(int viewMargin) {
        // Only affects items added afterwards, because addItem applies the margin and counts it in
        // contentWidth at that moment.
        this.viewMargin = viewMargin;
    }

    /**
     * 设置速度
     *
     * @param scrollSpeed 速度
     */
    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    /**
     * 设置滚动方向
     *
     * @param scrollDirection 滚动方向，1 或 2
     */
    public void setScrollDirection(int scrollDirection) {
        this.scrollDirection = scrollDirection;
    }

    @Override
    public void run() {
        // For direction 1 with contentWidth 300, screenWidth 1080 and speed 2, the offset goes
        // 300, 298, and so on until it reaches -1080, then jumps back to 300. The row therefore
        // enters from the left, crosses the screen, leaves on the right and starts over.
        switch (scrollDirection) {
            case 1:
                content.scrollTo(scrollX, 0);
                scrollX -= scrollSpeed;
                if (-scrollX >= screenWidth) {
                    content.scrollTo(contentWidth, 0);
                    scrollX = contentWidth;
                }
                break;
            case 2:
                content.scrollTo(scrollX, 0);
                scrollX += scrollSpeed;
                if (scrollX >= contentWidth) {
                    content.scrollTo(-screenWidth, 0);
                    scrollX = -screenWidth;
                }
                break;
        }
        // Reposting every time keeps the loop running until stop or reset removes it.
        postDelayed(this, 16L);
    }

    /**
     * 重置
     */
    public void reset() {
        // Children, width and offset are all cleared, so a start after new addItem calls uses only
        // the new widths.
        content.removeAllViews();
        contentWidth = 0;
        scrollX = 0;
        this.stop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means the scroll view never handles its own touches, so the row cannot
        // be dragged.
        return false;
    }

}
