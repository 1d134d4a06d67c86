package com.zaltatro.framework.lyric4.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.AttachInfo;

/**
 * One block of a lyric view (a lyric row, a header, a footer, a spacer). It is measured to a
 * height for the view width, laid out at a place in the content, and drawn there. The text paints
 * follow the view's {@link AttachInfo}, the cell's zoom and its alpha.
 */
public abstract class Cell {
    protected final Context mContext;
    protected final AttachInfo mAttachInfo;
    private final Rect mCellRect = new Rect();
    private final RectF mVisibleRect = new RectF();
    private int mWidth;
    private int mHeight;
    protected int mMarginTop;
    protected int mMarginBottom;
    protected float mZoom = 1.0F;
    private boolean mPressed;
    private int mAlphaValue = 255;
    private final Paint mDefaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHighLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPressPaint = new Paint();

    public Cell(Context context, AttachInfo attachInfo) {
        this.mContext = context;
        this.mAttachInfo = attachInfo;
    }

    /**
     * Works out the cell's size for the given view size.
     */
    public void measure(int widthSize, int heightSize) {
        onMeasure(widthSize, heightSize);
    }

    protected abstract void onMeasure(int widthSize, int heightSize);

    protected void setMeasuredSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    public void layout(int left, int top, int right, int bottom) {
        mCellRect.set(left, top, right, bottom);
        mVisibleRect.set(left, top, right, bottom);
    }

    /**
     * A pressed cell gets the press colour behind its content.
     */
    public void draw(Canvas canvas) {
        if (mPressed && mAttachInfo != null && mAttachInfo.getPressColor() != 0) {
            mPressPaint.setColor(mAttachInfo.getPressColor());
            mPressPaint.setAlpha(Math.min(mAlphaValue, 60));
            canvas.drawRect(mCellRect, mPressPaint);
        }
        onDraw(canvas);
    }

    protected abstract void onDraw(Canvas canvas);

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getMarginTop() {
        return mMarginTop;
    }

    public int getMarginBottom() {
        return mMarginBottom;
    }

    public Rect getCellRect() {
        return mCellRect;
    }

    /**
     * The area the cell draws in, in content coordinates.
     */
    public RectF getVisibleRect() {
        return mVisibleRect;
    }

    /**
     * The height of one line of the cell's text; a cell without text gives its whole height.
     */
    public int getSingleLineHeight() {
        return mHeight;
    }

    public boolean isInClickArea(float x, float y) {
        return mCellRect.contains((int) x, (int) y);
    }

    /**
     * Whether the point (content coordinates) falls where the cell draws nothing.
     */
    public boolean isInBlankArea(float x, float y) {
        return false;
    }

    public void setPressed(boolean pressed) {
        this.mPressed = pressed;
    }

    public AttachInfo getAttachInfo() {
        return mAttachInfo;
    }

    /**
     * 0 to 255; the fading cell groups lower it for rows far from the centre.
     */
    public int getAlphaValue() {
        return mAlphaValue;
    }

    public void setAlphaValue(int alphaValue) {
        this.mAlphaValue = alphaValue;
    }

    /**
     * 1 for normal size; the row being sung may be zoomed.
     */
    public void setZoom(float zoom) {
        this.mZoom = zoom;
    }

    protected float getZoomedTextSize() {
        return mAttachInfo.getTextSize() * mZoom;
    }

    public Paint getDefaultPaint() {
        mDefaultPaint.setTextSize(getZoomedTextSize());
        mDefaultPaint.setColor(mAttachInfo.getTextColor());
        mDefaultPaint.setAlpha(mAlphaValue);
        return mDefaultPaint;
    }

    public Paint getHighLightPaint() {
        mHighLightPaint.setTextSize(getZoomedTextSize());
        mHighLightPaint.setColor(mAttachInfo.getTextHighLightColor());
        mHighLightPaint.setAlpha(mAlphaValue);
        return mHighLightPaint;
    }

    /**
     * The outline paint, drawn under the text with the stroke size as its width.
     */
    public Paint getStrokePaint() {
        mStrokePaint.setTextSize(getZoomedTextSize());
        mStrokePaint.setColor(Color.BLACK);
        mStrokePaint.setAlpha(mAlphaValue);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(mAttachInfo.getStrokeSize());
        return mStrokePaint;
    }
}
