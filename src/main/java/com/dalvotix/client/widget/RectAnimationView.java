/*
 * Draws four thin vertical bars side by side inside one ImageView, with heights taken from a fixed
 * table of six frames. While musicPlayPage is true, each onDraw paints one frame and posts the
 * next redraw after 200 ms. With showAnimation set, the frame index advances each time and wraps
 * after the sixth row; otherwise the first row is redrawn. Only the constructors that take an
 * AttributeSet are declared.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class RectAnimationView extends ImageView {

    private int viewWidth;      // 自定义View的宽度
    /**
     * In raw pixels, not scaled for screen density.
     */
    private int barWidth = 3; // 竖线的宽度
    private int barCount = 4; // 竖线的个数

    private LinearGradient gradient;
    private Paint fillPaint;
    private Paint strokePaint;
    private int viewHeight;// 自定义View的高度
    private int[] colors;
    /**
     * Row of the height table for the next animated frame, kept between draws.
     */
    private int index = 0;  // 用于控制 元素索引
    private boolean showAnimation;  // 是否显示动画
    private boolean musicPlayPage;  // 是否在播放页面使用
    /**
     * White by default; setColor changes it for the next frame.
     */
    private int color=Color.WHITE;

    public RectAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();

    }

    public RectAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();

    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setShowanimation(boolean showanimation) {
        this.showAnimation = showanimation;
    }

    public void setIsMusicPlayPage(boolean isMusicPlayPage) {
        this.musicPlayPage = isMusicPlayPage;
    }

    public boolean isMusicPlayPage() {
        return musicPlayPage;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED mode falls back to 250 px; AT_MOST and EXACTLY both take the spec size,
        // so wrap_content fills the offered space.
        int width = widthMode == MeasureSpec.UNSPECIFIED ? 250 : widthSize;
        int height = heightMode == MeasureSpec.UNSPECIFIED ? 250 : heightSize;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isMusicPlayPage()) { /**播放页面打开 需要显示的控件*/
            viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            // 30 px more is set aside, and the rest is split into four equal slots with each bar
            // centered in its slot: an inner width of 230 gives viewWidth 200, barStep 50,
            // leftOffset 23 and bars at x 23, 73, 123 and 173.
            viewWidth = getWidth() - getPaddingLeft() - getPaddingRight() - 30;
            int barStep = viewWidth / barCount;
            int leftOffset = (barStep - barWidth) / 2;
            // Both gradient stops use the same color, so each bar fills with one solid color.
            colors = new int[]{color, color};
            int startY = viewHeight;

            if (showAnimation) {
                // 6 is the row count of getListHeight, so a row added there is only reached if
                // this limit changes too.
                if (index == 6) index = 0;
                float[] ratios = getListHeight().get(index);
                for (int i = 0; i < barCount; i++) {
                    float ratio = ratios[i];
                    int left = leftOffset + i * barStep;
                    gradient = new LinearGradient(0, viewHeight / 4, barWidth, scaleHeight(ratio) + viewHeight / 4, colors, new float[]{0.5f, 0.9f}, LinearGradient.TileMode.CLAMP);
                    fillPaint.setShader(gradient);
                    // The bottom stays fixed at a quarter of the height up, and the top rises
                    // scaleHeight above it. With viewHeight 100 and ratio 0.8, the rect spans
                    // y 15 to 75.
                    canvas.drawRect(new Rect(left, startY - viewHeight / 4 - scaleHeight(ratio),
                            left + barWidth, startY - viewHeight / 4), fillPaint);
                }
                index++;
            } else {
                float[] ratios = getListHeight().get(0);
                for (int i = 0; i < barCount; i++) {
                    float ratio = ratios[i];
                    int left = leftOffset + i * barStep;
                    gradient = new LinearGradient(0, viewHeight / 4, barWidth, scaleHeight(ratio) + viewHeight / 4, colors, new float[]{0.5f, 0.9f}, LinearGradient.TileMode.CLAMP);
                    fillPaint.setShader(gradient);
                    canvas.drawRect(new Rect(left, startY - viewHeight / 4 - scaleHeight(ratio),
                            left + barWidth, startY - viewHeight / 4), fillPaint);
                }
            }
            canvas.save();
            // Posted whether or not animation is on, so the view keeps redrawing every 200 ms
            // while musicPlayPage stays true.
            postInvalidateDelayed(200);
        }
    }

    /**
     * Three quarters of the inner height times the ratio, truncated; the bottom sits a quarter up,
     * so a ratio of 1 reaches the top edge exactly and the table's largest ratio, 0.85, stops
     * short of it.
     */
    private int scaleHeight(float ratio) {
        return (int) (viewHeight * ratio * 3f / 4);
    }

    /**
     * Builds a fresh list on every call, which onDraw makes once per frame; each row holds one
     * ratio per bar, so rows need at least barCount entries.
     */
    private ArrayList<float[]> getListHeight() {
        ArrayList<float[]> listHeight = new ArrayList<>();
        listHeight.add(new float[]{.5f, .65f, .8f, .75f});
        listHeight.add(new float[]{.7f, .35f, .4f, .25f});
        listHeight.add(new float[]{.2f, .8f, .08f, .65f});
        listHeight.add(new float[]{.65f, .35f, .55f, .85f});
        listHeight.add(new float[]{.25f, .8f, .2f, .55f});
        listHeight.add(new float[]{.8f, .8f, .6f, .65f});
        return listHeight;
    }

    private ArrayList<float[]> getListIntervalHeight() {
        ArrayList<float[]> listHeight = new ArrayList<>();
        listHeight.add(new float[]{12, 18, 15, 20});
        listHeight.add(new float[]{15, .35f, .4f, .25f});
        listHeight.add(new float[]{.2f, .8f, .08f, .65f});
        listHeight.add(new float[]{.65f, .35f, .55f, .85f});
        listHeight.add(new float[]{.25f, .8f, .2f, .55f});
        listHeight.add(new float[]{.8f, .8f, .6f, .65f});
        return listHeight;
    }

    private ArrayList<float[]> getTimeIntervalList() {
        ArrayList<float[]> listHeight = new ArrayList<>();
        listHeight.add(new float[]{.50f, .4f, .3f, .35f});
        return listHeight;
    }
}
