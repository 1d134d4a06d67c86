/*
 * Draws recording progress as a horizontal bar scaled so that its full width equals maxMls
 * milliseconds. Each draw paints, in order, the background, the recorded part up to the session's
 * total duration, a reverseColor fill over removed segments, a divider after every segment end
 * and, while the total is under the minimum, a flag at minDuration; later layers cover earlier
 * ones. Segment and duration data come from the RecordSessionManager singleton, and each draw also
 * records pixel positions of the last segment for the two getters.
 */
package com.zaltatro.record.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.record.entity.SvRecordTimeLimit;
import com.zaltatro.record.session.RecordSessionManager;
import com.zaltatro.res.R;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.svcommon.utils.KGSvLog;

import java.util.List;

public class RecordProgressView extends View {
    private int maxMls;

    /**
     * Minimum recording length in milliseconds, marked by the flag until the total reaches it.
     */
    private int minDuration = 5 * 1000;

    /**
     * Pixel x of the right edge of the last segment's divider, and of that segment's start; both
     * are set only in onDraw.
     */
    private float lastDivX;
    private float lastSegmentStartX;

    private int bgColor;

    private int divColor;

    private int fgColor;

    private int flagColor;

    private int reverseColor;

    private int divWidth;

    private Paint paint;

    public RecordProgressView(Context context) {
        // This constructor skips readAttributes, so colours, divWidth and maxMls keep their zero
        // defaults until they are set; of these, only maxMls has a setter.
        super(context);
        init();
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init();
    }

    public RecordProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        init();
    }

    public RecordProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
        init();
    }

    /*分段的全局变量*/
    private List<RecordFileSegment> segments;

    void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RecordProgressView);
        bgColor = array.getColor(R.styleable.RecordProgressView_sv_bg_color,
                getResources().getColor(R.color.fx_black_15));
        divColor = array.getColor(R.styleable.RecordProgressView_sv_div_color,
                getResources().getColor(R.color.fx_white));
        fgColor = array.getColor(R.styleable.RecordProgressView_sv_fg_color,
                getResources().getColor(R.color.skin_common_widget));
        maxMls = array.getInt(R.styleable.RecordProgressView_sv_max_duration_ms, 15 * 1000);
        // Read as an int, so the divider width is in raw pixels, 5 by default.
        divWidth = array.getInt(R.styleable.RecordProgressView_sv_div_with, 5);
        flagColor = array.getColor(R.styleable.RecordProgressView_sv_flag_color,
                getResources().getColor(R.color.fx_white));
        reverseColor = array.getColor(R.styleable.RecordProgressView_sv_reverse_color,
                getResources().getColor(R.color.fx_sv_record_reversed_color));
        array.recycle();
    }

    void init() {
        paint = new Paint();
        // The list may still be null here; onDraw retries the lookup before drawing.
        segments = RecordSessionManager.getInstance().getSegments();
    }

    public final float getLastDivX() {
        return lastDivX;
    }

    public final float getLastSegmentStartX() {
        return lastSegmentStartX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (segments == null) {
            segments = RecordSessionManager.getInstance().getSegments();
            if (segments == null) {
                KGSvLog.d("RecordProgressView", "onDraw: mSession is null");
                return;
            }
        }

        // lastDivX is reset on every draw, while lastSegmentStartX keeps its earlier value when
        // there is no last segment.
        lastDivX = 0;
        int width = getMeasuredWidth();

        RecordFileSegment lastSegment = RecordSessionManager.getInstance().getLastSegment();
        if (lastSegment != null) {
            lastSegmentStartX = (lastSegment.startms * width * 1f / maxMls);
            // With a width of 1000, maxMls of 15000 and a last segment from 3000 to 6000 ms, this
            // gives a start of 200 and a divider edge of 400 + divWidth.
            lastDivX = (lastSegment.endms * width * 1f / maxMls) + divWidth;
        }

        KGSvLog.d("RecordProgressView", "onDraw: last div loc: " + lastDivX +
                " \nlast segment start loc:" + lastSegmentStartX);

        //绘制进度条背景
        paint.setColor(bgColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        //绘制进度前景
        paint.setColor(fgColor);
        long totalMls = RecordSessionManager.getInstance().getTotalDuration();
        if (totalMls >= maxMls) { //超过最长时间按最长时间计算
            totalMls = maxMls;
        }
        // The clamped duration scaled to pixels: 7500 ms of 15000 on a 1000px bar fills 500px.
        float width_fg = (float) totalMls * width / maxMls;
        canvas.drawRect(0, 0, width_fg, getHeight(), paint);

        for (RecordFileSegment segment : segments) {
            if (segment.isRemoved()) {
                paint.setColor(reverseColor);
                float start = (float) segment.startms * width / maxMls;
                float end = (float) segment.endms * width / maxMls;
                // The fill starts divWidth past the segment start, leaving a divider's width
                // uncovered at the left edge, where the preceding segment's divider falls when
                // that segment ends at this one's start.
                canvas.drawRect(start + divWidth, 0, end, getHeight(), paint);
            }

            float divLoc = (float) segment.endms * width / maxMls;
            KGSvLog.d("RecordProgressView", "onDraw: div: l->" + divLoc + " r->" + (divLoc + divWidth));

            paint.setColor(divColor);
            canvas.drawRect(divLoc, 0, divLoc + divWidth, getHeight(), paint);

        }

        // 绘制最短时间标志位
        if (RecordSessionManager.getInstance().getTotalDuration() < minDuration) {
            paint.setColor(flagColor);
            // The flag sits at minDuration's share of the bar, so 5000 of 15000 ms gives 333px on
            // a 1000px bar.
            float flagLoc = (float) minDuration * width / maxMls;
            canvas.drawRect(flagLoc, 0, flagLoc + divWidth, getHeight(), paint);
        }
    }

    /**
     * 设置最短时长，不低于 5 秒
     */
    public void setMinDuration(int minMildSec) {
        // Values below MIN_LIMIT are raised to it, so 3000 becomes 5000.
        minDuration = Math.max(minMildSec, SvRecordTimeLimit.MIN_LIMIT);
        invalidate();
    }

    public int getMinDuration() {
        return minDuration;
    }

    public int getMaxMls() {
        return maxMls;
    }

    public void setMaxMls(int maxMls) {
        this.maxMls = Math.max(maxMls, SvRecordTimeLimit.MIN_LIMIT);
        invalidate();
    }
}
