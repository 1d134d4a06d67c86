/*
 * Draws recording progress as a ring: a full circle as the track, an arc whose sweep is the
 * session's total duration over maxMls, and a short tick at the end of every recorded segment. The
 * total duration is read from the RecordSessionManager singleton on every draw, and the segment
 * list is fetched from it once and then kept. The start angle comes from the direction attribute
 * through the Direction enum, and colours and sizes come from XML attributes with defaults.
 */
package com.zaltatro.record.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.record.entity.SvRecordTimeLimit;
import com.zaltatro.record.session.RecordSessionManager;
import com.zaltatro.res.R;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;

import java.util.List;

/**
 * 视频录制圆形进度条
 */
public class RecordCircleProgressBar extends View {

    /**
     * 扇形颜色
     */
    private int cutColor;

    /**
     * 外圆颜色
     */
    private int outsideColor;

    /**
     * 外圆半径
     */
    private float outsideRadius;

    /**
     * 内圆颜色
     */
    private int insideColor;

    /**
     * 进度提示字体颜色
     */
    private int progressTextColor;

    /**
     * 进度提示字体大小
     */
    private float progressTextSize;

    /**
     * 进度条宽度
     */
    private float progressWidth;

    /**
     * 进度条从哪个方向开始, 可选0,1,2,3(LEFT,TOP,RIGHT,BOTTOM)
     */
    private int direction;

    /**
     * 画笔
     */
    private Paint paint;

    /**
     * 最长时间(毫秒)
     */
    private int maxMls;

    /**
     * 片段信息
     */
    private List<RecordFileSegment> segments;

    public RecordCircleProgressBar(Context context) {
        this(context, null);
    }

    public RecordCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here; attributes missing from XML fall back to the defaults below,
     * and direction defaults to BOTTOM, whose angle is 90.
     */
    public RecordCircleProgressBar(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //自定义属性 start
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.RecordCircleProgressBar, defStyleAttr, 0);

        //扇形颜色
        this.cutColor = typedArray.getColor(R.styleable.RecordCircleProgressBar_cut_color_r, ContextCompat.getColor(getContext(), R.color.b_color_c8));

        //外圆颜色
        this.outsideColor = typedArray.getColor(R.styleable.RecordCircleProgressBar_outside_color_r, ContextCompat.getColor(getContext(), R.color.white));

        //外圆半径
        this.outsideRadius = typedArray.getDimension(R.styleable.RecordCircleProgressBar_outside_radius_r, DeviceInfo.dipToPx(getContext(), 60f));

        //内圆颜色
        this.insideColor = typedArray.getColor(R.styleable.RecordCircleProgressBar_inside_color_r, ContextCompat.getColor(getContext(), R.color.white));

        //进度字体颜色
        this.progressTextColor = typedArray.getColor(R.styleable.RecordCircleProgressBar_progress_text_color_r, ContextCompat.getColor(getContext(), R.color.b_color_c8));

        //进度字体大小
        this.progressTextSize = typedArray.getDimension(R.styleable.RecordCircleProgressBar_progress_text_size_r, DeviceInfo.dipToPx(getContext(), 14f));

        //进度条宽度
        this.progressWidth = typedArray.getDimension(R.styleable.RecordCircleProgressBar_progress_width_r, DeviceInfo.dipToPx(getContext(), 10f));

        //进度方向
        this.direction = typedArray.getInt(R.styleable.RecordCircleProgressBar_direction_r, Direction.BOTTOM.index);

        // Duration that the full circle stands for, in milliseconds, defaulting to 15000; unlike
        // setMaxMls, this XML value is not floored at MIN_LIMIT.
        this.maxMls = typedArray.getInt(R.styleable.RecordCircleProgressBar_max_duration_ms,15*1000);

        // The TypedArray must be recycled once all values are read.
        typedArray.recycle();
        //自定义属性 end

        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The segment list is fetched once and cached; if the session has none yet, nothing is
        // drawn at all, not even the track circle.
        if (segments == null) {
            segments = RecordSessionManager.getInstance().getSegments();
            if (segments == null) {
                KGSvLog.d("RecordCircleProgressBar", "onDraw: mSession is null");
                return;
            }
        }

        //圆心坐标
        int center = getWidth() / 2;
        //绘制内圆
        paint.setColor(insideColor);
        // The same Paint is reused for every shape, so the style and width set here also apply to
        // the arc and ticks below.
        paint.setStyle(Paint.Style.STROKE); //设置填充样式
        paint.setStrokeWidth(progressWidth); //设置画笔宽度
        paint.setAntiAlias(true); //消除锯齿
        // Half the width is used for both x and y, so the ring is centred horizontally and sits
        // that same distance from the top.
        canvas.drawCircle(center, center, outsideRadius, paint);

        //绘制扇形
        paint.setColor(cutColor);
        RectF rectF = new RectF(center - outsideRadius, center - outsideRadius, center + outsideRadius, center + outsideRadius);

        // Angles are in degrees clockwise from 3 o'clock: with 7500 of 15000 ms recorded and
        // direction BOTTOM, the arc starts at 90 and sweeps 180.
        canvas.drawArc(rectF, Direction.angleOf(direction), getProgress() * 360, false, paint);

        for (RecordFileSegment segment : segments) {

            //绘制分段点
            KGSvLog.d("RecordCircleProgressBar","fileSegments:"+segments.size());
            KGSvLog.d("RecordCircleProgressBar", "segment.endms:" + segment.endms + "  mMaxMls:" + maxMls);
            paint.setColor(outsideColor);

            // The segment end as a share of the circle, offset by the start angle: endms 5000 with
            // maxMls 15000 and BOTTOM gives 120 + 90 = 210.
            float cutPoint = ((float) segment.endms / maxMls) * 360 + Direction.angleOf(direction);
            KGSvLog.d("RecordCircleProgressBar", "mCutPoint:" + cutPoint);

            // A 2-degree arc centred on the cut point, drawn in outsideColor over the progress arc
            // to mark the segment boundary.
            canvas.drawArc(rectF, cutPoint - 1, 2, false, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int width;
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        } else {
            // Without an exact size the view asks for the diameter plus the stroke width, because
            // half the stroke extends past the radius on each side; with the defaults of 60dp and
            // 10dp, that is 130dp.
            width = (int) (outsideRadius * 2 + progressWidth);
        }


        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int height;
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        } else {
            height = (int) (outsideRadius * 2 + progressWidth);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * 进度百分比
     */
    private float getProgress() {
        long duration = RecordSessionManager.getInstance().getTotalDuration();
        // Clamping keeps the sweep at no more than 360 degrees: 20000 ms against a 15000 ms
        // maximum gives a progress of 1.
        if (duration >= maxMls) { //超过最长时间按最长时间计算
            duration = maxMls;
        }
        return (float) duration / (float) maxMls;

    }

    public int getOutsideColor() {
        return outsideColor;
    }

    public void setOutsideColor(int outsideColor) {
        this.outsideColor = outsideColor;
    }

    public float getOutsideRadius() {
        return outsideRadius;
    }

    public void setOutsideRadius(float outsideRadius) {
        this.outsideRadius = outsideRadius;
    }

    public int getInsideColor() {
        return insideColor;
    }

    public void setInsideColor(int insideColor) {
        this.insideColor = insideColor;
    }

    public int getProgressTextColor() {
        return progressTextColor;
    }

    public void setProgressTextColor(int progressTextColor) {
        this.progressTextColor = progressTextColor;
    }

    public float getProgressTextSize() {
        return progressTextSize;
    }

    public void setProgressTextSize(float progressTextSize) {
        this.progressTextSize = progressTextSize;
    }

    public float getProgressWidth() {
        return progressWidth;
    }

    public void setProgressWidth(float progressWidth) {
        this.progressWidth = progressWidth;
    }

    public int getMaxMls() {
        return maxMls;
    }

    public void setMaxMls(int maxMls) {
        // Floored at MIN_LIMIT, so 3000 becomes 5000, which also keeps the divisor in onDraw and
        // getProgress positive; the other setters do not invalidate.
        this.maxMls = Math.max(maxMls, SvRecordTimeLimit.MIN_LIMIT);
        invalidate();
    }

    /**
     * 用于计算角度的方向枚举
     */
    enum Direction {
        /**
         * Index is the value of the direction attribute, and angle is the Canvas start angle,
         * measured clockwise from 3 o'clock.
         */
        LEFT(0, 180), TOP(1, 270), RIGHT(2, 0), BOTTOM(3, 90);

        private final int index;
        private final float angle;

        Direction(int index, float angle) {
            this.index = index;
            this.angle = angle;
        }

        public float getAngle() {
            return angle;
        }

        public boolean matchesIndex(final int direction) {
            return (index == direction);
        }

        public static Direction fromIndex(final int direction) {
            for (Direction enumerate : Direction.values()) {
                if (enumerate.matchesIndex(direction)) {
                    return enumerate;
                }
            }
            // Any index outside 0 to 3 falls back to RIGHT, whose angle is 0, so angleOf never
            // receives null from here.
            return RIGHT;
        }

        /**
         * 返回角度
         * @return 不属于[0,1,2,3]的方向值都返回为0
         */
        public static float angleOf(final int direction) {
            Direction directionObj = fromIndex(direction);
            return directionObj == null ? 0 : directionObj.getAngle();
        }
    }
}
