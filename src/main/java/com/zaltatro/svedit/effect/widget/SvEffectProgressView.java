package com.zaltatro.svedit.effect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import com.example.app.R;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.svcommon.utils.KGSvLog;

import java.util.List;

public class SvEffectProgressView extends View {
    private List<EffectParam> params;
    /**
     * Maps an effect type to a color resource id. Types not listed, such as 4, fall back to black
     * in onDraw.
     */
    private SparseIntArray colorMap;
    private int viewHeight, viewWidth;
    private long maxValue;
    private Paint paint;
    private RectF rect;
    private Path path;
    private float[] leftRadii;
    private float[] rightRadii;

    public SvEffectProgressView(Context context) {
        super(context);
        init();
    }

    public SvEffectProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SvEffectProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SvEffectProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        rect = new RectF();
        path = new Path();
        // The eight radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, in Path.addRoundRect order. onMeasure fills the left pair of corners in
        // leftRadii and the right pair in rightRadii.
        leftRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        rightRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        if (colorMap == null) {
            colorMap = new SparseIntArray();
            colorMap.put(0, R.color.fx_sv_effect_0);
            colorMap.put(1, R.color.fx_sv_effect_1);
            colorMap.put(2, R.color.fx_sv_effect_2);
            colorMap.put(3, R.color.fx_sv_effect_3);
            colorMap.put(5, R.color.fx_sv_effect_5);
        }
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    public void setParam(List<EffectParam> params) {
        this.params = params;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);

        // A radius of half the height gives semicircular ends; a height of 8px gives a radius of
        // 4.
        leftRadii[0] = viewHeight / 2f;
        leftRadii[1] = viewHeight / 2f;
        leftRadii[6] = viewHeight / 2f;
        leftRadii[7] = viewHeight / 2f;

        rightRadii[2] = viewHeight / 2f;
        rightRadii[3] = viewHeight / 2f;
        rightRadii[4] = viewHeight / 2f;
        rightRadii[5] = viewHeight / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the view is measured and a max is set, which also keeps maxValue
        // out of the division below.
        if (maxValue == 0 || viewWidth == 0) {
            return;
        }
        // First draws the full-width translucent track as a pill.
        paint.setColor(getResources().getColor(R.color.fx_white_20));
        rect.set(0, 0, viewWidth, viewHeight);
        canvas.drawRoundRect(rect, viewHeight / 2f, viewHeight / 2f, paint);
        if (params == null || params.isEmpty()) {
            return;
        }

        for (EffectParam param : params) {
            KGSvLog.d("SvEffectProgressView", "onDraw: paramSize=" + params.isEmpty() + " param=" + param.toString());
            int colorRid = colorMap.get(param.getmEffectType(), R.color.fx_black);
            paint.setColor(getResources().getColor(colorRid));

            // Times scale linearly to pixels; for example, start 3000 with width 600 and max 15000
            // gives left 120.
            float left = param.getmStartTime() * viewWidth / maxValue;
            float right = param.getmEndTime() * viewWidth / maxValue;
            float top = 0;
            float bottom = viewHeight;
            // An end within 30 of the max snaps to the full width; with max 15000, an end of 14980
            // draws to the right edge.
            if (maxValue - param.getmEndTime() <= 30) {
                right = viewWidth;
            }
            rect.set(left, top, right, bottom);

            // A segment spanning the whole bar draws as a pill, and one touching only one edge
            // rounds only that side to match the track. A segment that touches neither edge is a
            // plain rectangle.
            if (left == 0 && right == viewWidth) {
                canvas.drawRoundRect(rect, viewHeight / 2f, viewHeight / 2f, paint);
            } else if (left == 0 || right == viewWidth) {
                path.reset();
                if (left == 0) {
                    path.addRoundRect(rect, leftRadii, Path.Direction.CW);
                } else {
                    path.addRoundRect(rect, rightRadii, Path.Direction.CW);
                }
                canvas.drawPath(path, paint);
            } else {
                canvas.drawRect(rect, paint);
            }

        }
    }
}
