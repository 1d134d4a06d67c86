/*
 * Draws a trimming selector over a video's frame strip and lets the user drag its edges to pick a
 * time range. calculateLayout turns the view width, maxDuration, scaleDuration, scaleCounts,
 * minScaleCounts and the two drag offsets into the frame, window, handle and touch rectangles.
 * onDraw paints them into an offscreen bitmap, and onTouchEvent shifts startOffset or endOffset
 * and lays out again. MODE_FIXED draws handle icons and full-height masks outside the frame; the
 * other modes mask only the inner band, and MODE_LONG_PRESS also lets a 500 ms hold drag the whole
 * window.
 */
package com.zaltatro.svedit.clip.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.app.R;
import com.zaltatro.svcommon.utils.DeviceInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 裁剪卡槽view
 */
public class SlideClippingView extends View {

    private static final String TAG = SlideClippingView.class.getName();

    // 固定形态，（可滑动裁剪，最大可设置一次性选择时长，源视频大于最大可选时长，选择片段长度默认为最大值
    public static int MODE_FIXED = 1;
    // 滚动滚动形态，（变长裁剪
    public static int MODE_SCROLL = 2;
    // 滚动长按形态
    public static int MODE_LONG_PRESS = 3;
    /**
     * 画笔
     */
    private Paint backgroundPaint;// 背景色
    private Paint selectPaint;// 轮廓色
    private Paint maskPaint;// 两边遮罩色
    private Paint selectMaskPaint;// 中间遮罩色
    private Paint progressPaint;
    private Paint bitmapPaint;
    private Paint whitePaint;

    /**
     * 边框区域
     */
    private RectF selectRect;
    /**
     * 中间透明区域
     */
    private RectF innerRect;
    /**
     * 左边滑块区域
     */
    private RectF leftRect;
    /**
     * 右边滑块区域
     */
    private RectF rightRect;
    /**
     * 左滑块触摸区域
     */
    private RectF leftTouchRect;
    /**
     * 右滑块触摸区域
     */
    private RectF rightTouchRect;

    private Bitmap handleIcon;

    private RectF iconBounds;
    private RectF iconDrawRect;
    /**
     * 中间区域高度
     */
    private float innerRectHeight;


    private Bitmap bitmap;
    /**
     * The offscreen canvas over bitmap; both are made on the first onMeasure. onDraw draws its
     * shapes into this canvas, not into the one it is given.
     */
    private Canvas canvas;
    /**
     * 滑块宽度
     */
    private float slideRodWidth;

    /**
     * 共同属性
     */
    /**
     * 中间区域圆角
     */
    private float rectRadius;
    /**
     * 选框圆角
     */
    private float cornerRadius;
    /**
     * Gap from each view edge to the outer edge of a handle when its offset is 0; the default is
     * 30 dp.
     */
    private float boardPadding;

    /**
     * 布局位置属性
     */
    private float contentWidth;// 选择范围宽度
    /**
     * Pixels per tick, set by calculateLayout. With contentWidth 810 and the default 60000 ticks
     * across maxDuration, it is 0.0135.
     */
    private float scaleWidth;// 刻度线宽度
    private int viewWidth;
    private int viewHeight;
    /**
     * Width of the video's ticks, kept between minClipWidth and contentWidth; endSpace is the part
     * of contentWidth it leaves unused at the right.
     */
    private float clippingWidth;// 最大裁剪范围，用于时间超过最大时间时
    // 最小裁剪范围
    private float minClipWidth;
    // 左滑块偏移
    private float startOffset;
    // 右滑块偏移
    private float endOffset;
    // 尾部留出空间
    private float endSpace;
    // 上一次触摸坐标
    private float lastTouchX;
    private float lastTouchY;
    /**
     * What the current gesture grabbed: 0 for nothing, 1 for the left handle, 2 for the right
     * handle, 3 for the inner window, or for any target once a long press fires.
     */
    private int touchTarget;
    /**
     * One of the MODE_ constants. initPaints reads it during construction, when it is still
     * MODE_FIXED, so the fixed-mode color is chosen first.
     */
    private int mode = MODE_FIXED;

    /**
     * 大小、时间相关属性
     */
    // 刻度时间
    private float scaleDuration = 0.001F;
    // 刻度数量
    private int scaleCounts;
    // 最小时长
    private int minScaleCounts = 5000;
    // 最大可选时长
    private int maxDuration = 60 * 1000;
    private int startValue = 0;
    private int endValue = 60 * 1000;
    private float progressX;
    private boolean needDrawProgress;
    private boolean scrollable = true;
    /**
     * Horizontal scroll of the strip underneath, in pixels; only the scroll-mode masks in onDraw
     * use it.
     */
    private int underViewScrollX = 0;
    private Timer longPressTimer;
    /**
     * Set on the timer thread after a 500 ms hold; only after that does a drag on the window move
     * both edges.
     */
    private boolean longPressTriggered;
    private OnScrollStateChangedListener scrollListener = null;
    private OnScrollStateChangedListener.ScrollState scrollState
            = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    public SlideClippingView(Context context) {
        super(context);
        initPaints(context);
    }

    public SlideClippingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public SlideClippingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public SlideClippingView(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints(context);
    }

    public void setSlideRodWidth(int slideRodWidth) {
        this.slideRodWidth = slideRodWidth;
    }

    public void setBoardPadding(int boardPadding) {
        this.boardPadding = boardPadding;
    }

    public void setInnerRectHeight(int innerRectHeight) {
        this.innerRectHeight = innerRectHeight;
    }

    private void initPaints(Context context) {
        // Defaults are given in dp. The setters above replace them with raw pixels, and those take
        // effect only at the next calculateLayout.
        slideRodWidth = DeviceInfo.dipToPx(context, 15f);
        innerRectHeight = DeviceInfo.dipToPx(context, 35f);
        cornerRadius = DeviceInfo.dipToPx(context, 8f);
        rectRadius = DeviceInfo.dipToPx(context, 0f);
        boardPadding = DeviceInfo.dipToPx(context, 30f);

        //简单描述一下bitmapPaint这个画笔，此画笔用于将Bitmap画到屏幕上，能够产生得到图片是抗锯齿的效果（毛笔头轻轻一放到屏幕上就干了，不会产生难看的画面）
        bitmapPaint = new Paint();
        // 抗锯齿(毛笔头轻轻一放到屏幕上就干了，不会产生难看的画面)
        bitmapPaint.setAntiAlias(true);

        selectPaint = new Paint();
        if (mode == MODE_FIXED) {
            selectPaint.setColor(getResources().getColor(R.color.fx_c_ff3366));
        } else if (mode == MODE_SCROLL || mode == MODE_LONG_PRESS) {
            selectPaint.setColor(getResources().getColor(R.color.fx_white));
        }
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.YELLOW);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);

        maskPaint = new Paint();
        maskPaint.setColor(getResources().getColor(R.color.dk_c_B326293A));
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);
        // DST_OVER paints the masks behind what is already there, so masks drawn after the frame
        // do not cover its border.
        Xfermode maskPaintXMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
        maskPaint.setXfermode(maskPaintXMode);

        selectMaskPaint = new Paint();
        selectMaskPaint.setColor(getResources().getColor(R.color.fx_black_60));
        selectMaskPaint.setStyle(Paint.Style.FILL);
        selectMaskPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setStrokeWidth(DeviceInfo.dipToPx(context, 3f));
        progressPaint.setColor(Color.parseColor("#FFDD22"));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        // 每次都清除选框镂空部分
        Xfermode xFerMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        // SRC_OUT keeps the frame color only where the canvas is still empty and clears it where
        // it is not. The inner rectangle drawn first with backgroundPaint therefore becomes a
        // transparent hole, and its yellow never shows.
        selectPaint.setXfermode(xFerMode);

        selectRect = new RectF();
        innerRect = new RectF();
        leftRect = new RectF();
        rightRect = new RectF();
        leftTouchRect = new RectF();
        rightTouchRect = new RectF();

        whitePaint = new Paint();
        whitePaint.setColor(getResources().getColor(R.color.fx_white_50));
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setAntiAlias(true);

        //初始化左右滑块icon
        Resources res = getResources();
        // Only the left icon is loaded; onDraw draws it rotated 180 degrees for the right handle.
        handleIcon = BitmapFactory.decodeResource(res, R.drawable.dk_uploadingvideo_selection_icon_left);

        iconBounds = new RectF();
        iconBounds.set(0, 0, handleIcon.getWidth(), handleIcon.getHeight());
        iconDrawRect = new RectF();
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        refreshLayout();
    }

    public int getStartValue() {
        return startValue;
    }

    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }

    public int getEndValue() {
        return endValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }

    public float getScaleDuration() {
        return scaleDuration;
    }

    public void setScaleDuration(int scaleDuration) {
        this.scaleDuration = scaleDuration;
        refreshLayout();
    }

    public int getScaleCounts() {
        return scaleCounts;
    }

    public void setScaleCounts(int scaleCounts) {
        this.scaleCounts = scaleCounts;
        refreshLayout();
    }

    /**
     * scaleDuration must be set first. With the default 0.001, scaleDuration * 1000 is 1, so a
     * 30000 ms video gives 30000 ticks. requestLayout reaches calculateLayout through onMeasure.
     */
    public void setVideoDuration(long videoDuration) {
        this.scaleCounts = (int) (videoDuration / (scaleDuration * 1000));
        requestLayout();
    }

    public void setMinClippingDuration(long minDuration) {
        // Uses the same conversion as setVideoDuration: 5000 ms gives 5000 ticks at the default
        // scale, and a negative result is then raised to 0.
        this.minScaleCounts = (int) (minDuration / (scaleDuration * 1000));
        setMinScaleCounts(minScaleCounts);
    }

    public int getMinScaleCounts() {
        return minScaleCounts;
    }

    public void setMinScaleCounts(int minScaleCounts) {
        this.minScaleCounts = minScaleCounts;
        if (minScaleCounts < 0) {
            this.minScaleCounts = 0;
        }
        refreshLayout();
    }

    public float getScaleWidth() {
        return scaleWidth;
    }

    public float getScaleDurationRatio() {
        // Pixels per unit of scaleDuration: 0.0135 px per tick divided by 0.001 gives 13.5.
        return scaleWidth / scaleDuration;
    }

    public void setUnderViewScrollX(int scrollX) {
        this.underViewScrollX = scrollX;
    }

    public float getPaddingWidth() {
        // Distance from the view edge to the start of the content when startOffset is 0, for
        // example 135 px when boardPadding is 90 and slideRodWidth is 45.
        return boardPadding + slideRodWidth;
    }

    private void calculateLayout() {
        contentWidth = viewWidth - 2 * (boardPadding + slideRodWidth);
        // Example: a 1080 px view with boardPadding 90 and slideRodWidth 45 leaves contentWidth
        // 810. maxDuration 60000 with scaleDuration 0.001 gives 60000 ticks, so scaleWidth is
        // 0.0135. The tick count is cast to int before the division.
        scaleWidth = contentWidth / (int) (maxDuration / (scaleDuration * 1000));
        clippingWidth = scaleWidth * scaleCounts;

        // 如果默认刻度大于最大可选尺寸，切换为最大可选尺寸
        if (this.clippingWidth > contentWidth) {
            this.clippingWidth = contentWidth;
        }
        // 最小可选刻度
        minClipWidth = minScaleCounts * scaleWidth;
        if (minClipWidth > contentWidth) {
            minClipWidth = contentWidth;
        }
        // minClipWidth takes priority over the video length. With minScaleCounts 5000 it is 67.5
        // px, so a 3 s video still gets a 67.5 px window.
        if (clippingWidth < minClipWidth) {
            clippingWidth = minClipWidth;
        }
        endSpace = contentWidth - clippingWidth;

        innerRectTop = (viewHeight - innerRectHeight) / 2f;
        // selectRect spans from the left offset to the right end, minus endSpace and endOffset.
        // With both offsets 0 in the 1080 px example it runs from 90 to 585, and innerRect, inset
        // by the handle width, runs from 135 to 540, exactly clippingWidth.
        selectRect.set(boardPadding + startOffset, getPaddingTop(), viewWidth - endSpace - boardPadding - endOffset, viewHeight - getPaddingBottom());
        innerRect.set(selectRect.left + slideRodWidth, innerRectTop, selectRect.right - slideRodWidth, (viewHeight + innerRectHeight) / 2f);
        leftRect.set(selectRect.left, 0, selectRect.left + slideRodWidth, viewHeight);
        rightRect.set(selectRect.right - slideRodWidth, 0, selectRect.right, viewHeight);
        // The touch rectangles pad each handle by 10 px on every side, so a slightly missed touch
        // still grabs it.
        leftTouchRect.set(selectRect.left - 10, -10, selectRect.left + slideRodWidth + 10, viewHeight + 10);
        rightTouchRect.set(selectRect.right - slideRodWidth - 10, -10, selectRect.right + 10, viewHeight + 10);
    }

    private void refreshLayout() {
        // Before the first measure the width is 0 and the rectangles cannot be laid out; onMeasure
        // runs calculateLayout in any case.
        if (viewWidth <= 0) {
            return;
        }
        calculateLayout();
        invalidate();
    }

    public void setNeedDrawProgress(boolean needDrawProgress) {
        this.needDrawProgress = needDrawProgress;
    }

    /**
     * 获取被选取的开始偏移值
     */
    public float getStartPosition() {
        if (null != innerRect) {
            // Equals startOffset in pixels, since innerRect.left is boardPadding + startOffset +
            // slideRodWidth.
            return innerRect.left - boardPadding - slideRodWidth;
        }
        return 0f;
    }

    /**
     * 获取被选取的时长
     */
    public float getClippingDuration() {
        if (null != innerRect) {
            // Converts the window width to scaleDuration units: 405 px / 0.0135 is 30000 ticks,
            // and times 0.001 that gives 30.
            return (innerRect.right - innerRect.left) * scaleDuration / scaleWidth;
        }
        return 0f;
    }

    private float innerRectTop;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        if (innerRectHeight > viewHeight) {
            innerRectHeight = viewHeight;
        }
        viewWidth = getMeasuredWidth();
        calculateLayout();
        // The offscreen bitmap is made only on the first measure, at that first size.
        if (canvas == null) {
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Only the frame color changes here. Masks and icons follow the mode on the next draw,
        // which this method does not request.
        if (selectPaint != null) {
            if (mode == MODE_FIXED) {
                selectPaint.setColor(getResources().getColor(R.color.fx_c_ff3366));
            } else if (mode == MODE_SCROLL || mode == MODE_LONG_PRESS) {
                selectPaint.setColor(getResources().getColor(R.color.fx_white));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // this.canvas is the offscreen one; clearing it removes the previous pass's shapes before
        // they are painted again.
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// 清空上一次绘制
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        // 背景
        this.canvas.drawRoundRect(innerRect, rectRadius, rectRadius, backgroundPaint);
        // 选框
        this.canvas.drawRoundRect(selectRect, cornerRadius, cornerRadius, selectPaint);
        // 两边遮罩
        if (mode == MODE_FIXED) {
            this.canvas.drawRect(0, 0, selectRect.left, viewHeight, maskPaint);
            this.canvas.drawRect(selectRect.right, 0, viewWidth, viewHeight, maskPaint);
        } else if (this.mode == MODE_SCROLL || this.mode == MODE_LONG_PRESS) {
            // 左
            float leftMaskOffset = (viewHeight - innerRectHeight) / 2f;
            // The left mask starts at boardPadding shifted left by the strip's scroll, but never
            // left of 0.
            int leftMaskStart = Math.max((int) (boardPadding - underViewScrollX), 0);
            this.canvas.drawRect(leftMaskStart, leftMaskOffset, selectRect.left + slideRodWidth, viewHeight - leftMaskOffset, maskPaint);
            // 右
            int contentEnd = (int) (scaleCounts * scaleWidth + boardPadding + slideRodWidth * 2) - underViewScrollX;
            int rightMaskEnd = (int) Math.max(selectRect.right, contentEnd);
            int right = Math.min(viewWidth, rightMaskEnd);
            this.canvas.drawRect(selectRect.right - slideRodWidth, leftMaskOffset, right, viewHeight - leftMaskOffset, maskPaint);
        }
        // 中间遮罩
        if (this.mode == MODE_SCROLL || this.mode == MODE_LONG_PRESS) {
            this.canvas.drawRect(getSelectLeft(), 0 + getPaddingTop() + innerRectTop, getSelectRight(), viewHeight - getPaddingBottom() - innerRectTop, selectMaskPaint);
        }

        // 左滑块
        iconDrawRect.set(leftRect.left + (slideRodWidth - handleIcon.getWidth()) / 2, (viewHeight - handleIcon.getHeight()) / 2, leftRect.right - (slideRodWidth - handleIcon.getWidth()) / 2, (viewHeight + handleIcon.getHeight()) / 2);
        if (mode == MODE_FIXED) {
            this.canvas.drawBitmap(handleIcon, null, iconDrawRect, bitmapPaint);
        }
        // 进度按钮
        if (needDrawProgress) {
            this.canvas.drawLine(progressX, 5, progressX, viewHeight - 5, progressPaint);
        }
        // 右滑块
        this.canvas.save();
        // Rotating about the view center maps x to viewWidth - x, so the rectangle below mirrors
        // rightRect and the left icon appears flipped as the right handle; restore undoes the
        // rotation.
        this.canvas.rotate(180, viewWidth / 2f, viewHeight / 2f);
        iconDrawRect.set(viewWidth - rightRect.right + (slideRodWidth - handleIcon.getWidth()) / 2, (viewHeight - handleIcon.getHeight()) / 2, viewWidth - rightRect.right + (slideRodWidth + handleIcon.getWidth()) / 2, (viewHeight + handleIcon.getHeight()) / 2);
        if (mode == MODE_FIXED) {
            this.canvas.drawBitmap(handleIcon, null, iconDrawRect, bitmapPaint);
        }
        this.canvas.restore();


    }

    public float getSelectLeft() {
        return selectRect.left + slideRodWidth;
    }

    public float getSelectRight() {
        return selectRect.right - slideRodWidth;
    }

    public void setStartTime(long startTime) {
        // Times use the same units as maxDuration: 10000 of 60000 across 810 px gives 135. Nothing
        // is laid out here. Before the first measure contentWidth is 0, so the offset stays 0.
        startOffset = contentWidth * startTime * 1.0f / (float) maxDuration * 1.0f;
    }

    public void setEndTime(long endTime) {
        // endOffset is measured back from the end of contentWidth: an endTime of 45000 of 60000
        // over 810 px gives 202.5.
        endOffset = contentWidth - (contentWidth * (float) endTime * 1.0f / (maxDuration * 1.0f));
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // 优先响应左右两边滑块
                if (leftTouchRect.contains(lastTouchX, lastTouchY)) {
                    touchTarget = 1;
                    startLongPressTimer();
                } else if (rightTouchRect.contains(lastTouchX, lastTouchY)) {
                    touchTarget = 2;
                    startLongPressTimer();
                } else if (innerRect.contains(lastTouchX, lastTouchY)) {
                    touchTarget = 3;
                    startLongPressTimer();
                } else {
                    touchTarget = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                cancelLongPressOnMove(event);
                float x = event.getX();
                if (touchTarget == 1) {// 左滑块
                    startOffset += x - lastTouchX;
                    // This reduces to clippingWidth - endOffset - minClipWidth, which keeps the
                    // window at least minClipWidth wide. For example, 405 - 0 - 67.5 allows a left
                    // offset of up to 337.5.
                    float maxStartOffset = viewWidth - endSpace - 2 * (boardPadding + slideRodWidth) - endOffset - minClipWidth;
                    if (startOffset > maxStartOffset) {
                        startOffset = maxStartOffset;
                    }
                    if (startOffset < 0) {
                        startOffset = 0;
                    }
                } else if (touchTarget == 2) {// 右滑块

                    // Dragging left grows endOffset, which pulls the right edge in; its limit
                    // mirrors the left one.
                    endOffset += lastTouchX - x;
                    float maxEndOffset = viewWidth - endSpace - 2 * (boardPadding + slideRodWidth) - startOffset - minClipWidth;
                    if (endOffset > maxEndOffset) {
                        endOffset = maxEndOffset;
                    }
                    if (endOffset < 0) {
                        endOffset = 0;
                    }
                } else if (touchTarget == 3 && this.mode == MODE_LONG_PRESS && longPressTriggered) {
                    // A held window moves both offsets by the drag, so its width stays the same.
                    // When a shift would push one offset below 0, that offset's value is added to
                    // the other, it is set to 0, and the handler returns false without updating
                    // lastTouchX or the layout.
                    float maxStartOffset = viewWidth - endSpace - 2 * (boardPadding + slideRodWidth) - endOffset - minClipWidth;
                    float maxEndOffset = viewWidth - endSpace - 2 * (boardPadding + slideRodWidth) - startOffset - minClipWidth;
                    float offsetDistance = x - lastTouchX;
                    // 手指向右滑
                    if (startOffset + offsetDistance >= maxStartOffset) {
                        startOffset = maxStartOffset;
                    }
                    if (startOffset + offsetDistance < 0) {
                        endOffset += startOffset;
                        startOffset = 0;
                        return false;
                    } else {
                        offsetDistance = lastTouchX - x;
                        // 手指向左滑
                        if (endOffset + offsetDistance >= maxEndOffset) {
                            endOffset = maxEndOffset;
                        }
                        if (endOffset + offsetDistance < 0) {
                            startOffset += endOffset;
                            endOffset = 0;
                            return false;
                        } else {
                            startOffset += x - lastTouchX;
                            endOffset += lastTouchX - x;
                        }
                    }
                }
                lastTouchX = x;
                refreshLayout();
                if (touchTarget != 0) {
                    // The listener gets TOUCH_SCROLL on every move of a grabbed gesture, not only
                    // on the first.
                    setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up or cancel ends the gesture. IDLE is sent only if something was grabbed, and
                // the long-press flag and timer are cleared either way.
                if (touchTarget != 0) {
                    setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
                }
                longPressTriggered = false;
                touchTarget = 0;
                if (longPressTimer != null) {
                    longPressTimer.cancel();
                    longPressTimer = null;
                }
                break;
        }
        // Claims the gesture only while something is grabbed, so a down outside the handles and
        // window goes to the views below.
        return touchTarget != 0;
    }

    private void cancelLongPressOnMove(MotionEvent event) {
        if (this.mode != MODE_LONG_PRESS) {
            return;
        }
        // Compares against lastTouchX, which moves with each event, and lastTouchY, which stays at
        // the down point. A move of more than 5 px stops a pending long press.
        if (Math.sqrt((event.getX() - lastTouchX) * (event.getX() - lastTouchX)
                + (event.getY() - lastTouchY) * (event.getY() - lastTouchY)) > 5) {
            if (longPressTimer != null) {
                longPressTimer.cancel();
                longPressTimer = null;
            }
        }
        // Once the long press has fired, the timer's task is already done, and only the reference
        // is dropped.
        if (longPressTriggered) {
            longPressTimer = null;
        }
    }

    private void startLongPressTimer() {
        if (this.mode != MODE_LONG_PRESS) {
            return;
        }
        // The task runs on the Timer's own thread after 500 ms. It takes over the gesture as a
        // window drag even if the down hit a handle, and vibrates for 50 ms.
        longPressTimer = new Timer();
        longPressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 长按标记
                touchTarget = 3;
                longPressTriggered = true;
                // 震动，提示长按生效
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (null != vibrator) {
                    vibrator.vibrate(50);
                }
            }
        }, 500);
    }

    private void setCurrentScrollState(OnScrollStateChangedListener.ScrollState state) {
        // The listener is optional and the state is stored either way; this view only ever sends
        // IDLE and TOUCH_SCROLL.
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(state);
        }
        scrollState = state;
    }

    public interface OnScrollStateChangedListener {
        public void onScrollStateChanged(ScrollState scrollState);

        public enum ScrollState {
            // 无滚动
            SCROLL_STATE_IDLE,
            // 滚动中
            SCROLL_STATE_TOUCH_SCROLL,
            // 缓慢拉动
            SCROLL_STATE_FLING
        }
    }

    public void setOnScrollStateChangedListener(
            OnScrollStateChangedListener listener) {
        this.scrollListener = listener;
    }

}
