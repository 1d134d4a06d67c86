/*
 * Flat progress bar drawn as two left-aligned filled rectangles, a translucent secondary bar under
 * a skin-coloured primary bar. Setters store values and post a redraw, and onDraw scales both
 * values by the view width over max.
 */
package com.dalvotix.client.play.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;

public class PlayProgressBar extends View {

    /**
     * progress and secondaryProgress are in the same units as max, which defaults to 100.
     */
    private int progress = 0;
    private int secondaryProgress;
    private int max = 100;
    private int secondaryRgb;
    private int progressRgb;
    private float ratio;
    Paint paint = new Paint();

    public PlayProgressBar(Context context) {
        super(context);
        setTransparentBackground();
        refreshColors();
    }

    public PlayProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTransparentBackground();
        refreshColors();
    }

    private void setTransparentBackground() {
        setBackgroundColor(Color.parseColor("#0FFFFFFF"));
    }

    public void refreshColors() {
        // The primary colour comes from the current skin, so calling this again after a skin
        // change picks up the new colour.
        progressRgb = SkinManager.getInstance().getInteger(R.color.b_color_b2);
        secondaryRgb = Color.parseColor("#1AFFFFFF");
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 255 / 5 * 4 is integer arithmetic: 51 * 4 = 204.
        paint.setAlpha(255 / 5 * 4); // 透明度
        paint.setAntiAlias(true); // 抗锯齿
        paint.setStyle(Paint.Style.FILL); // 画实心矩形
        paint.setColor(secondaryRgb); // 画笔颜色
        // Pixels per unit: a 300-px-wide bar with max 100 gives ratio 3, so progress 40 fills 120
        // px.
        ratio = (float) getWidth() / (float) max;
        // The secondary bar is drawn first so the primary one covers its left part.
        canvas.drawRect(0, 0, (float) secondaryProgress * ratio, getHeight(), paint); // 第二进度的线宽与颜色，填充
        paint.setColor(progressRgb); // 画笔颜色
        canvas.drawRect(0, 0, (float) progress * ratio, getHeight(), paint); // 第一进度的线宽与颜色，填充
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public int getMax() {
        return max;
    }

    /**
     * Unlike the other setters this posts no redraw; the new max is used at the next draw.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
        postInvalidate();
    }

    public void setProgressRgb(int progressRgb) {
        this.progressRgb = progressRgb;
        postInvalidate();
    }

    public void setSecondaryProgressRgb(int secondaryProgressRgb) {
        this.secondaryRgb = secondaryProgressRgb;
        postInvalidate();
    }
}
