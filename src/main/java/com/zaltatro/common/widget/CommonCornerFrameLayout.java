/*
 * A FrameLayout that hands its resizing, drawing and drawable-state changes to a CornerHelper. The
 * helper gets the new size on each resize, the canvas before each draw, and a call after each
 * drawable-state refresh. setShowRoundCorner switches the helper's corners on or off.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CommonCornerFrameLayout extends FrameLayout {
    public CornerHelper cornerHelper;

    public CommonCornerFrameLayout(Context context) {
        // Code-only construction passes null attrs, so the helper is built without layout
        // attributes.
        this(context, null);
    }

    public CommonCornerFrameLayout(Context context, AttributeSet attrs) {
        // The chained three-argument constructor already creates a helper, and the assignment on
        // the next line replaces it.
        this(context, attrs, 0);
        cornerHelper = new CornerHelper(this, attrs);
    }

    public CommonCornerFrameLayout(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cornerHelper = new CornerHelper(this, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This runs after super, so the helper's path follows the new width and height.
        cornerHelper.updatePath(w, h);
    }

    /**
     * 是否设置圆角
     *
     * @param isShowRoundCorner 是否显示圆角
     */
    public void setShowRoundCorner(boolean isShowRoundCorner) {
        cornerHelper.setHasCorners(isShowRoundCorner);
    }

    /**
     * 依赖实现绘制控制
     */
    @Override
    public void draw(Canvas canvas) {
        // The helper gets the canvas before super.draw, so it acts before this layout and its
        // children are drawn.
        cornerHelper.draw(canvas);
        super.draw(canvas);
    }

    /**
     * 状态改变的时候通知圆角辅助类刷新
     */
    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // This runs after super, so the helper sees the drawable state that was just refreshed.
        cornerHelper.updateAlpha();
    }
}
