/*
 * Draws a draggable lyric range selector over a scrolling list of lyric rows, and reports the
 * chosen start and end rows through ChooseCallback. ScrollTracker caches the first visible
 * position, row height, first child top and item count on each scroll, and getScrollFixHeight()
 * turns them into the scroll distance. Handle positions startY and endY are kept in content
 * coordinates and converted to screen coordinates by subtracting that distance. onTouchEvent moves
 * the handles, runs edge auto-scroll and toggles the play icon, and dispatchDraw draws the labels
 * after the rows. Each frame, dispatchDraw re-derives startIndex from the scroll offset and then
 * calls notifyRangeChanged, which reports a range only once scrolling has stopped after a touch or
 * selectRange.
 */
package com.zaltatro.svedit.backgroundmusic.cutmusic.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.example.app.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.common.utils.TimeFormatter;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.backgroundmusic.adapter.LyricRecyclerAdapter;
import com.zaltatro.svedit.backgroundmusic.cutmusic.lyric.SvLyricItemEntity;

public class ChooseLyricRecyclerView extends RecyclerView {

    private int mainColor;
    private ChooseCallback chooseCallback;
    private TextPaint textPaint;
    private Paint linePaint;
    private int touchSlop;
    private int handleWidth;
    private int handleHeight;
    private int selectionLength;
    private float textBaselineOffset;
    private boolean draggingStart;
    private boolean draggingEnd;
    private boolean pressingIcon;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private int startIndex;      //记录当前的开始
    private int endIndex;        //记录当前的结束
    private boolean pendingReposition;
    private int itemHeight;
    private int firstVisiblePosition;
    private int visibleCount;
    private int itemCount;
    private int firstChildTop;
    private int textStartX;
    private boolean scrollingUp;
    private boolean scrollingDown;
    private int unitPx;
    private float contentHeight;
    private int listTopMargin;  //题词距离列表顶部的距离
    private int listBottomMargin;  //题词距离列表底部的距离
    private int lineBottomOffset;
    private int lineTopOffset;
    //图标
    private Bitmap bitmapPaused;
    private Bitmap bitmapPlaying;
    private Bitmap bitmapBackground;
    private boolean playing;
    private int iconSize;
    private int iconMarginEnd;
    private Rect iconBounds;
    private Drawable backgroundDrawable;
    private boolean longPressed;
    /**
     * Marks a press on the play icon as long once the system long-press timeout passes, so the
     * following ACTION_UP does not toggle playback.
     */
    private Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
        }
    };
    private boolean visible = true;
    public boolean showIcon = false;//默认不显示播放图标
    /**
     * Top of the start handle in content coordinates; subtracting getScrollFixHeight() gives its
     * screen y, as isOnStartHandle and drawPlayIcon do.
     */
    private int startY;
    private RectF labelRect;
    private int cornerRadius;
    private boolean clampEnabled;
    /**
     * Colours for the line after the start time: the gradient covers half the line's width with
     * MIRROR tiling, and fades from translucent white to transparent over the first 60% of that
     * half.
     */
    int[] gradientColors = new int[]{0x99FFFFFF, 0x00FFFFFF};
    float[] gradientStops = new float[]{0, 0.6f};
    private int scrollState;
    /**
     * Last range passed to onRangeSelected, used to suppress repeats; -1 until the first report.
     */
    int lastNotifiedStart = -1;
    int lastNotifiedEnd = -1;
    private boolean labelVisible;
    int strokeWidth = DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(), 1);
    int smallGap = DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(), 2);
    int arrowWidth = DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(), 6);
    int arrowHeight = DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(), 8);
    Path arrowPath = new Path();
    public boolean touchActive = false;

    private int sidePadding;
    private int touchMargin;
    private int endX;
    /**
     * Top of the end handle in content coordinates, matched against getScrollFixHeight() in the
     * same way as startY.
     */
    private int endY;
    private boolean detached;


    //滑到顶部或者底部的业务逻辑
    private Runnable scrollUpTask = new Runnable() {
        @Override
        public void run() {
            if (isAtTop()) {
                scrollingUp = false;
                return;
            }
            // Scrolls up 20px over 8 * unitPx milliseconds, then reposts itself every 30 ms while
            // scrollingUp stays set; it stops on its own once isAtTop() holds.
            smoothScrollBy(-20, 8 * unitPx);
            if (scrollingUp) {
                postDelayed(this, 30);
            }
        }
    };

    /**
     * Mirror of scrollUpTask: scrolls down 20px per step until isAtBottom() holds or scrollingDown
     * is cleared by a move back up, a second pointer or ACTION_UP.
     */
    private Runnable scrollDownTask = new Runnable() {
        @Override
        public void run() {
            if (isAtBottom()) {
                scrollingDown = false;
                return;
            }
            smoothScrollBy(20, 8 * unitPx);
            if (scrollingDown) {
                postDelayed(this, 30);
            }
        }
    };

    private boolean hideEndLabel = true;
    private float timeTextWidth;
    private int primaryTextColor;
    private int secondaryTextColor;

    public ChooseLyricRecyclerView(Context context) {
        super(context);
        initView();
    }

    public ChooseLyricRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChooseLyricRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Returns the state recorded by ScrollTracker, so before the first state change it reports 0,
     * the idle state.
     */
    @Override
    public int getScrollState() {
        return scrollState;
    }

    private void initView() {
        unitPx = DeviceInfo.dipToPx(getContext(), 1);
        listTopMargin = DeviceInfo.dipToPx(getContext(), 120);
        listBottomMargin = DeviceInfo.dipToPx(getContext(), 120);

        mainColor=getResources().getColor(R.color.skin_common_widget);
        linePaint = new Paint();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(4);
        linePaint.setColor(getContext().getResources().getColor(R.color.fx_white_60));

        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DeviceInfo.dipToPx(getContext(), 9));
        textPaint.setTextAlign(Paint.Align.CENTER);

        primaryTextColor = getContext().getResources().getColor(R.color.skin_headline_text);
        secondaryTextColor = getContext().getResources().getColor(R.color.fx_white_80);
        textPaint.setColor(primaryTextColor);
        // Offset from a line's centre to the baseline that centres the glyph box on it. Example:
        // ascent -30, descent 8 gives 38 / 2 - 8 = 11, so text drawn at y + 11 spans y - 19 to y +
        // 19.
        textBaselineOffset = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();

        // handle view 的大小
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        handleWidth = DeviceInfo.dipToPx(getContext(), 40);
        handleHeight = DeviceInfo.dipToPx(getContext(), 20);

        // 距离左边的距离
        sidePadding = DeviceInfo.dipToPx(getContext(), 0);

        touchMargin = DeviceInfo.dipToPx(getContext(), 5);

        Paint pn = new Paint();
        pn.setTextSize(16);
        Paint.FontMetrics fm = pn.getFontMetrics();
        lineBottomOffset = (int) (fm.bottom - fm.descent + 8 * unitPx + 2 * unitPx);
        lineTopOffset = (int) (fm.ascent - fm.top + 8 * unitPx + 2 * unitPx);
        // 开始的位置距离左边的距离
        textStartX = sidePadding;

        //距离上面的距离
        startY = 0;
        selectionLength = DeviceInfo.dipToPx(getContext(), 70);
        // Initial end handle top: startY (0) plus 70dp plus half the 40dp handle width, so 90dp
        // below the start before any range is applied.
        endY = startY + 0 + selectionLength + handleWidth / 2;
        addOnScrollListener(new ScrollTracker());

        pendingReposition = false;
        backgroundDrawable = new ColorDrawable(Color.parseColor("#24ffffff"));
        iconBounds = new Rect();
        iconSize = DeviceInfo.dipToPx(getContext(), 23);
        iconMarginEnd = DeviceInfo.dipToPx(getContext(), 10);

        labelRect = new RectF(0, 0, handleWidth, handleHeight);
        cornerRadius = DeviceInfo.dipToPx(getContext(), 38.5f);

        //font
        timeTextWidth = textPaint.measureText("00:00");

        // Pads the first row by listTopMargin above and the last row by listBottomMargin below, so
        // the first and last lyrics can scroll to the line where the start label is drawn.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) == 0) {
                    //首部距离题词高度
                    outRect.top = listTopMargin;
                }
                if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    //尾部距离题词高度
                    outRect.bottom = listBottomMargin;
                }
            }
        });
    }

    public void setShow(boolean isShow) {
        this.visible = isShow;
        if (this.visible)
            invalidate();
    }

    public void setStartPosition(int position) {
        // Only rows currently laid out can be measured, so positions outside the visible range
        // leave the selection unchanged.
        if (getChildCount() == 0) return;
        int pos1 = position - getFirstVisiblePosition();

        View child = this.getChildAt(position - getFirstVisiblePosition()); //根据索引得到 View
        // child2 is looked up only for the log line below; the position itself comes from
        // getChildAt.
        View child2 = findViewWithTag("tag" + pos1);
        KGSvLog.d("licx", "setStartPosition: child is null " + (child2 == null));
        if (child != null) {
            startIndex = position;
            // Places the handle's centre on the row's top edge and adds the scroll distance to
            // convert the screen y into content coordinates.
            startY = child.getTop() + (position != 0 ? getDividerHeight() : 0) - handleHeight / 2 + getScrollFixHeight();
            if (position == 0 && startY < -getPaddingTop()) startY = -getPaddingTop();
            // Keeps endY fixed and recomputes the length from the new start.
            selectionLength = endY - startY;
        }
    }

    public void setEndPosition(int position) {
        if (getChildCount() == 0) return;
        View child = this.getChildAt(position - getFirstVisiblePosition()); //根据索引得到 View
        if (child != null) {
            endIndex = position;
            // Places the handle's centre 4px above the row's bottom edge, in content coordinates.
            endY = child.getBottom() - getDividerHeight() - 4 - handleHeight / 2 + getScrollFixHeight();
            selectionLength = endY - startY;
        }
    }

    /**
     * Applies a range programmatically. The handle positions are recomputed on the next draw from
     * cached layout values, and touchActive is set so that notifyRangeChanged fires once the
     * scroll settles.
     */
    public void selectRange(int start, int end) {
        startIndex = start;
        endIndex = end;

        // When an earlier report had a start above 0, the remembered range is updated now, so the
        // later notify sees no change and skips the callback. A remembered start of -1 or 0 still
        // lets the callback fire.
        if (lastNotifiedStart > 0) {
            lastNotifiedStart = start;
            lastNotifiedEnd = end;
        }

        pendingReposition = true;
        touchActive = true;
        smoothScrollToPositionExact(start);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        // The two smooth-scroll methods differ only in the offsetRatio written to an
        // OffsetLinearLayoutManger when one is installed: 0.8 here, 0 in the exact variant.
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof OffsetLinearLayoutManger) {
            ((OffsetLinearLayoutManger) layoutManager).offsetRatio = 0.8f;
        }
        super.smoothScrollToPosition(position);
    }

    public void smoothScrollToPositionExact(int position) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof OffsetLinearLayoutManger) {
            ((OffsetLinearLayoutManger) layoutManager).offsetRatio = 0f;
        }
        super.smoothScrollToPosition(position);
    }

    private void updateRangeBounds() {
        // Runs at most once per selectRange call, because the flag is cleared before any positions
        // are computed.
        if (!pendingReposition) return;
        pendingReposition = false;
        // Example with no divider: firstChildTop 100, firstVisiblePosition 2, startIndex 5, 60px
        // rows, 20px handle and scroll distance 300 give 100 + 180 - 10 + 300 = 570; endIndex 7
        // then gives endY = 570 + 3 * 60 - 10 = 740.
        startY = firstChildTop + (startIndex - firstVisiblePosition) * (itemHeight + getDividerHeight()) - handleHeight / 2
                + getScrollFixHeight();
        // An endIndex equal to the item count subtracts the full handle height instead of half.
        if (isAfterLastItem(endIndex)) {
            endY = startY + (endIndex + 1 - startIndex) * (itemHeight + getDividerHeight()) - handleHeight;
        } else {
            endY = startY + (endIndex + 1 - startIndex) * (itemHeight + getDividerHeight()) - handleHeight / 2;
        }
        // Clamps the start to just above the padding and measures endY from 0 instead of from the
        // clamped startY.
        if (startY < -getPaddingTop()) {
            startY = -getPaddingTop();
            if (isAfterLastItem(endIndex)) {
                endY = (endIndex + 1 - startIndex) * (itemHeight + getDividerHeight()) - handleHeight;
            } else {
                endY = (endIndex + 1 - startIndex) * (itemHeight + getDividerHeight()) - handleHeight / 2;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!visible) return;

        // During edge auto-scroll, the dragged handle is pinned to the viewport edge: the start
        // top to screen y 0, the end top to one handle height above the bottom.
        if (scrollingUp) {
            startY = getScrollFixHeight();
        }

        if (scrollingDown) {
            endY = getHeight() + getScrollFixHeight() - handleHeight;
        }

        // Must run before updateStartFromTouch, because it uses the startIndex requested by
        // selectRange before that index is overwritten.
        updateRangeBounds();

        drawPlaceholder(canvas);

        // Re-derives startIndex each frame from the row under the fixed start line, so scrolling
        // the list changes the start row.
        updateStartFromTouch();

        drawStartLabel(canvas);

        drawEndLabel(canvas);

        if (showIcon) {
            drawPlayIcon(canvas);
        }

        // Reports the range after drawing; it only fires once scrolling is idle and a touch or
        // selectRange has set touchActive.
        notifyRangeChanged();

        // 通知回调当前显示的每个item
        for (int index = firstVisiblePosition; index < firstVisiblePosition + visibleCount; index++) {
            View child = this.findViewWithTag("tag" + index);
            if (child != null && chooseCallback != null) {
                chooseCallback.onItemBind(child, index);
            }
        }
    }

    private void drawPlaceholder(Canvas canvas) {
        getScrollFixHeight();
        getScrollFixHeight();
    }


    private void drawStartLabel(Canvas canvas) {
        // The start label shows while startHighlight is set or labelVisible is true; each draw
        // posts another 500 ms reset of startHighlight, so the highlight lasts until 500 ms after
        // the last draw.
        if (this.startHighlight || this.labelVisible) {
            int arrowWidth = this.arrowWidth;
            int arrowHeight = this.arrowHeight;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    //一段时间后取消高亮
                    startHighlight = false;
                }
            }, 500);
            // The label box sits at the right edge, and its vertical centre is fixed at
            // listTopMargin on screen, independent of startY.
            int w =  ChooseLyricRecyclerView.this.getWidth() - getPaddingLeft();
            int left = w - handleWidth - smallGap;
            int top = listTopMargin - handleHeight / 2;

            labelRect.set(left + smallGap, top, left + handleWidth, top + handleHeight);
            int x = left;
            int y = top + handleHeight / 2;

            // Centres the time text in a column as wide as "00:00", starting at textStartX.
            int timeX = (int) (textStartX + timeTextWidth / 2);
            textPaint.setColor(secondaryTextColor);
            String time = formatLyricTime(startIndex, true);
            canvas.drawText(time, timeX, y + textBaselineOffset, textPaint);

            // line 时间后面
            Rect rect = new Rect((int) (timeX + timeTextWidth), y, x, y - strokeWidth);
//         shader background
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setShader(new LinearGradient(rect.left, rect.top, rect.left + rect.width() / 2f, rect.bottom, gradientColors,
                    gradientStops, Shader.TileMode.MIRROR));
            canvas.drawRect(rect, linePaint);

            //draw arrow
            x += smallGap + arrowWidth;
            // Right-pointing triangle: base at left + smallGap + arrowWidth, spanning arrowHeight,
            // with its tip arrowWidth further right. It is filled with textPaint in the secondary
            // colour.
            arrowPath.reset();
            arrowPath.moveTo(x, y + arrowHeight / 2f);
            arrowPath.lineTo(x, y - arrowHeight / 2f);
            arrowPath.lineTo(x + arrowWidth, y);
            arrowPath.close();
            canvas.drawPath(arrowPath, textPaint);

            //draw label
            linePaint.setStyle(Paint.Style.STROKE);
            // linePaint keeps this stroke style and width after the method returns, so later users
            // of linePaint draw with them too.
            linePaint.setStrokeWidth(strokeWidth);
            linePaint.setShader(null);
            canvas.drawRoundRect(labelRect, cornerRadius, cornerRadius, linePaint);
            // Centres the label text in the box, shifted right by half the arrow width.
            canvas.drawText("开始", left + smallGap + handleWidth/2f + arrowWidth/2f, y + textBaselineOffset, textPaint);
        }
    }

    /**
     * Returns an empty string when the adapter is not a LyricRecyclerAdapter or has no item at the
     * position; otherwise formats the row's start or end time in milliseconds.
     */
    private String formatLyricTime(int position, boolean isStart) {
        Adapter adapter = this.getAdapter();
        if (adapter instanceof LyricRecyclerAdapter) {
            LyricRecyclerAdapter lyricRecyclerAdapter = (LyricRecyclerAdapter) adapter;
            SvLyricItemEntity lyric = lyricRecyclerAdapter.getItem(position);
            if (lyric == null) return "";
            long ms = isStart ? lyricRecyclerAdapter.getStartMs(position) : lyricRecyclerAdapter.getEndMs(position);
            return TimeFormatter.format(ms, false);
        }
        return "";
    }

    /**
     * True only for an index one past the last valid position, that is, equal to the item count.
     */
    private boolean isAfterLastItem(int endIndex) {
        Adapter adapter = this.getAdapter();
        return adapter instanceof LyricRecyclerAdapter && endIndex == ((LyricRecyclerAdapter) adapter).getItemCount();
    }

    private void drawEndLabel(Canvas canvas) {

        if (hideEndLabel) return;
        int scrollFixHeight = getScrollFixHeight();
        // Converts the end handle from content to screen coordinates; the label box and the
        // connecting line are centred on that handle.
        int top = endY - scrollFixHeight;
        int left = endX;
        labelRect.set(left, top, left+ handleWidth, top+handleHeight);

        int y=top+handleHeight/2;

        // 结束的时间
        String time = formatLyricTime(endIndex, false);
        textPaint.setColor(secondaryTextColor);
        canvas.drawText(time, textStartX + timeTextWidth / 2, y + textBaselineOffset, textPaint);

        // line 时间后面 的line 线
        textPaint.setColor(primaryTextColor);
        canvas.drawLine(getPaddingLeft()+timeTextWidth, y, labelRect.right, y, linePaint);

        // 圆角框
        canvas.drawRoundRect(labelRect, cornerRadius, cornerRadius, linePaint);
        canvas.drawText("结束", left + handleWidth / 2, y + textBaselineOffset, textPaint);

        KGSvLog.d("licx", "drawEndLine: mEndSensitiveX=" + endX + ",endFixY=" + top);
    }

    //绘制暂停或者播放的图标
    private void drawPlayIcon(Canvas canvas) {
        // Centres the icon vertically on the middle of the start handle and places it
        // iconMarginEnd from the right edge.
        int top = startY + handleHeight / 2 - getScrollFixHeight();
        int left = getWidth() - iconMarginEnd - iconSize;

        iconBounds.set(left, top - iconSize / 2, left + iconSize, top + iconSize / 2);
        canvas.drawBitmap(bitmapBackground, null, iconBounds, linePaint);
        // The colour filter is removed for the play and pause glyphs only; the background bitmap
        // is drawn with whatever filter linePaint already carries, and the mainColor tint is
        // restored afterwards.
        linePaint.setColorFilter(null);
        if (!playing) {
            canvas.drawBitmap(bitmapPaused, null, iconBounds, linePaint);
        } else {
            canvas.drawBitmap(bitmapPlaying, null, iconBounds, linePaint);
        }

        linePaint.setColorFilter(new PorterDuffColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Scroll distance, measured with the first row's top padding included. Example:
     * firstVisiblePosition 3, 60px rows, first child top -20 and listTopMargin 360 give 180 + 20 +
     * 360 = 560, which is also the offset whose row lies under the start line.
     */
    private int getScrollFixHeight() {
        return firstVisiblePosition * (itemHeight + getDividerHeight()) - firstChildTop + listTopMargin;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Depends on the measured width and padding, so it is recomputed on every measure.
        endX = getMeasuredWidth() - handleWidth - sidePadding - getPaddingRight();
        textStartX = getPaddingLeft() + sidePadding;
    }

    private void recordTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        lastX = downX;
        lastY = downY;
    }

    public void setMainColor(int color) {
        mainColor = color;
        linePaint.setColor(color);
        linePaint.setColorFilter(new PorterDuffColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    public boolean isTouchActive() {
        return touchActive;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!visible) {
            return super.onTouchEvent(event);
        }
        // Handle drags and icon presses are consumed here; any other gesture falls through to
        // RecyclerView's own scrolling.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The hit tests are independent, so a touch where both handle bands overlap starts
                // dragging both handles.
                if (isOnStartHandle(event.getX(), event.getY())) {
                    draggingStart = true;
                    recordTouch(event);
                }
                if (isOnEndHandle(event.getX(), event.getY())) {
                    draggingEnd = true;
                    recordTouch(event);
                }
                if (isOnPlayIcon(event.getX(), event.getY())) {
                    pressingIcon = true;
                    recordTouch(event);
                    postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Any move, including plain list scrolling, marks the touch active, so the next
                // idle draw may report a new range.
                touchActive = true;

                if (draggingStart) {
                    moveStartHandle(event);
                    invalidate();
                    return true;
                }
                if (draggingEnd) {
                    moveEndHandle(event);
                    invalidate();
                    return true;
                }
                if(pressingIcon) {
                    releaseIcon(event);
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Toggles playback only for an icon press that was neither long nor dragged off
                // the icon, then clears every gesture flag and stops auto-scroll.
                togglePlaying();
                resetTouchState();
                break;

            // A second finger cancels the drag or press in progress.
            case MotionEvent.ACTION_POINTER_DOWN:
                resetTouchState();
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    // start handle
    private void moveStartHandle(MotionEvent event) {
        int scrollFixHeight = getScrollFixHeight();
        // Measured from the last applied position, so moves under touchSlop add up until one
        // exceeds it.
        float deltaY = event.getY() - lastY;

        // Moving back down by more than half the slop stops the upward auto-scroll.
        if (scrollingUp && deltaY > touchSlop / 2) {
            scrollingUp = false;
        }
        if (Math.abs(deltaY) > touchSlop) {
            // Reaching the viewport top starts auto-scroll (on an upward move only) and clamps the
            // handle exactly to the top.
            if (startY + deltaY <= scrollFixHeight) {
                if (deltaY < 0 && !scrollingUp) {
                    scrollingUp = true;
                    post(scrollUpTask);
                }
                deltaY = scrollFixHeight - startY;
            }

            // Near the bottom, the start stops one handle height above the end, or above the
            // viewport bottom when the end is already below it.
            if (startY + deltaY + handleHeight * 2 >= getHeight() + scrollFixHeight) {
                if (endY >= getHeight() + scrollFixHeight) {
                    if (startY + deltaY >= getHeight() + scrollFixHeight - handleHeight) {
                        deltaY = getHeight() + scrollFixHeight - handleHeight - startY;
                    }
                } else if (endY - (startY + deltaY) <= handleHeight) {
                    deltaY = endY - handleHeight - startY;
                }
            }

            if (clampEnabled && endY + deltaY >= contentHeight) return;

            if (clampEnabled) {
                endY = (int) (endY + deltaY);
            }

            // The length shrinks as the start moves down, because the end stays put.
            selectionLength -= deltaY;
            startY = (int) (startY + deltaY);

            // Keeps at least one handle height between the handles by pushing the end down.
            if (endY - startY < handleHeight) {
                endY = startY + handleHeight;
            }

            // lastX and lastY advance only when a move is applied, and a moved handle stops
            // playback.
            lastX = event.getX();
            lastY = event.getY();
            clearPlaying();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bottom padding equal to the height minus listTopMargin lets even the last row scroll up
        // to the start line.
        listBottomMargin = h - listTopMargin;
    }

    private void moveEndHandle(MotionEvent event) {
        float deltaY = event.getY() - lastY;
        int scrollFixHeight = getScrollFixHeight();

        // Moving back up by more than half the slop stops the downward auto-scroll.
        if (scrollingDown && deltaY < -touchSlop / 2) {
            scrollingDown = false;
        }

        if (Math.abs(deltaY) > touchSlop) {
            // Reaching the viewport bottom starts auto-scroll (on a downward move only) and clamps
            // the handle one handle height above the bottom.
            if (endY + deltaY + handleHeight >= getHeight() + scrollFixHeight) {
                if (deltaY > 0 && !scrollingDown) {
                    scrollingDown = true;
                    post(scrollDownTask);
                }
                deltaY = getHeight() + scrollFixHeight - handleHeight - endY;
            }
            // When all content fits on screen, endY is preset so that adding deltaY lands on
            // contentHeight - handleHeight. Example: contentHeight 800, handle 20, deltaY 30 gives
            // endY 750, then 780.
            if (contentHeight <= getHeight()) {
                if (endY + deltaY >= contentHeight - handleHeight) {
                    endY = (int) (contentHeight - deltaY - handleHeight);
                }
            }
            // Near the top, the end stops one handle height below the start, or at the viewport
            // top when the start is already above it.
            if (endY + deltaY - handleHeight <= scrollFixHeight) {
                if (startY <= -handleHeight + scrollFixHeight) {
                    if (endY + deltaY <= scrollFixHeight) {
                        deltaY = scrollFixHeight - endY;
                    }
                } else if (endY + deltaY - startY <= handleHeight) {
                    deltaY = startY + handleHeight - endY;
                }
            }

            if (clampEnabled && startY + deltaY - getPaddingTop() <= 0) return;
            if (clampEnabled) {
                startY = (int) (startY + deltaY);
            }

            endY = (int) (endY + deltaY);
            selectionLength += deltaY;

            // Keeps at least one handle height between the handles by pulling the start up.
            if (endY - startY < handleHeight) {
                startY = endY - handleHeight;
            }

            lastY = event.getY();
            lastX = event.getX();
            clearPlaying();
        }
    }

    /**
     * Dragging off the icon cancels the press, so lifting the finger no longer toggles playback.
     */
    private void releaseIcon(MotionEvent event) {
        boolean onPlayIcon = isOnPlayIcon(event.getX(), event.getY());
        if (!onPlayIcon) {
            pressingIcon = false;
        }
    }

    private void clearPlaying() {
        if (playing) {
            playing = !playing;
        }
    }

    private void togglePlaying() {
        if (!pressingIcon) return;
        if (longPressed) return;
        playing = !playing;
        invalidate();
    }

    private boolean isAtTop() {
        // True when the first row is laid out at the top padding.
        return firstVisiblePosition == 0 && firstChildTop == getPaddingTop();
    }

    private boolean isAtBottom() {
        // Requires at least one laid-out child, since the last child's bottom is compared with the
        // inner bottom edge.
        return firstVisiblePosition + visibleCount == itemCount && getChildAt(getChildCount() - 1).getBottom() == getHeight() - getPaddingBottom();
    }

    /**
     * Uses the cached scroll distance, not the touch position, so the start row is the one under
     * the fixed start line; the index is left unchanged while the row height is unknown.
     */
    private void updateStartFromTouch() {
        int scrollFixHeight = getScrollFixHeight();
        int newPosition = positionForOffset((int) lastX, scrollFixHeight);
        startIndex = newPosition == -1 ? startIndex : newPosition;
    }

    /**
     * Turns a content offset into a row index. Example: offset 560 with 60px rows gives row 9.
     * Before any scroll has cached the row height the pitch is 0, and -1 is returned to avoid
     * dividing by zero.
     */
    private int positionForOffset(int x, int y) {
        int offset = Math.abs(y);
        if (itemHeight + getDividerHeight() == 0) return -1;
        return offset / (itemHeight + getDividerHeight());
    }

    /**
     * Assumes any installed layout manager is a LinearLayoutManager; returns 0 when none is set.
     */
    private int getFirstVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            return manager.findFirstVisibleItemPosition();
        }
        return 0;
    }

    private void notifyRangeChanged() {
        // Reports only with a callback, non-negative indices and an idle scroll state; touchActive
        // is consumed so that each touch or selectRange causes at most one report.
        if (chooseCallback == null || startIndex < 0 || endIndex < 0 || scrollState != 0) { //scrollState为0表示停止滚动
            return;
        }
        if (!touchActive) return;
        touchActive = false;

        // Repeating the last reported range consumes the touch flag without calling back.
        if (startIndex == lastNotifiedStart && lastNotifiedEnd == endIndex) {
            return;
        }

        lastNotifiedStart = startIndex;
        lastNotifiedEnd = endIndex;
        chooseCallback.onRangeSelected(lastNotifiedStart, lastNotifiedEnd);
    }

    /**
     * Also cancels a pending long-press mark, so the next press starts clean.
     */
    private void resetTouchState() {
        removeCallbacks(longPressTask);

        draggingStart = false;
        draggingEnd = false;
        pressingIcon = false;

        downX = 0;
        downY = 0;
        lastX = 0;
        lastY = 0;

        longPressed = false;

        scrollingDown = false;
        scrollingUp = false;
    }

    /**
     * Tests only the vertical band of the handle, widened by touchMargin, so a touch anywhere
     * across the width counts.
     */
    public boolean isOnStartHandle(float x, float y) {
        int top = startY - getScrollFixHeight();
        return top - touchMargin < y && y <= top + handleHeight + touchMargin;
    }

    public boolean isOnEndHandle(float x, float y) {
        int top = endY - getScrollFixHeight();
        return top - touchMargin < y && y <= top + handleHeight + touchMargin;
    }

    /**
     * Always false while showIcon is off; otherwise the icon box is widened by touchMargin on each
     * side.
     */
    public boolean isOnPlayIcon(float x, float y) {
        int top = startY + handleHeight/2 - iconSize/2 - getScrollFixHeight();
        int left = getWidth() - iconMarginEnd - iconSize;
        boolean insideY = top - touchMargin < y && y <= top + iconSize + touchMargin;
        boolean insideX = left - touchMargin < x && x <= left + iconSize + touchMargin;
        return showIcon ? insideY && insideX : false;
    }

    public int getStartPosition() {
        return startIndex;
    }

    public int getEndPosition() {
        return endIndex;
    }

    public void setChooseCallBack(ChooseCallback chooseCallBack) {
        this.chooseCallback = chooseCallBack;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    /**
     * Set from outside to show the start label; drawStartLabel clears it 500 ms after its last
     * draw.
     */
    public boolean startHighlight = false;

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Receives the idle-time range reports and, on each draw, every tagged visible row with its
     * position.
     */
    public interface ChooseCallback {
        void onRangeSelected(int start, int end);

        void onItemBind(View view, int position);
    }

    /**
     * Caches the layout values that getScrollFixHeight, updateRangeBounds, isAtTop and isAtBottom
     * read, so they are only as fresh as the last onScrolled call.
     */
    class ScrollTracker extends OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (getChildCount() > 0) {
                // The first child's height is taken as the height of every row.
                itemHeight = getChildAt(0).getHeight();
                firstChildTop = getChildAt(0).getTop();
            }
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            //第一个可见的ITEM
            int firstVisiblePosition = llm.findFirstVisibleItemPosition();
            //最后一个可见的ITEM
            int lastVisiblePosition = llm.findLastVisibleItemPosition();
            int visibleItemCount = lastVisiblePosition - firstVisiblePosition + 1;
            // Uses itemCount before it is refreshed below, so this value lags by one scroll event
            // when the item count changes.
            contentHeight = itemCount * (itemHeight + getDividerHeight()) + handleHeight / 2 + getPaddingTop();
            ChooseLyricRecyclerView.this.firstVisiblePosition = firstVisiblePosition;
            ChooseLyricRecyclerView.this.visibleCount = visibleItemCount;
            ChooseLyricRecyclerView.this.itemCount = llm.getItemCount();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // With the state at 0 (idle), notifyRangeChanged is allowed to report on the next
            // draw.
            scrollState = newState;
            if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                // After two seconds, the label is hidden unless scrolling has resumed during an
                // active touch; the detached check skips invalidating a view that has been
                // removed.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!detached) {
                            labelVisible = scrollState != 0 && touchActive;
                            invalidate();
                        }
                    }
                }, 2000);
            } else {
                // While the list is dragged or settling, the start label shows only if a touch or
                // selectRange marked the gesture active.
                labelVisible = touchActive;
                invalidate();
            }
        }
    }

    /**
     * Always 0, so the row pitch in every calculation equals the cached row height.
     */
    private int getDividerHeight() {
        return 0;
    }
}
