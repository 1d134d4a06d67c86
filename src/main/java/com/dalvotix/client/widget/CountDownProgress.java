/*
 * Draws a countdown ring: a background circle, an arc growing clockwise from the top, a centred
 * label, and a dot at the arc's end. setCountdownTime stores the length in milliseconds and must
 * come before startCountdown, which uses it as the duration of a linear animator from 0 to 1. Each
 * frame stores that value as currentAngle, a fraction of a turn, and redraws. A CountDownTimer
 * started alongside lowers countdownTime by 1000 each tick.
 */
package com.dalvotix.client.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;

public class CountDownProgress extends View {

    /**
     * Kept so cancelAnimations can stop the timer started in startTimer.
     */
    private CountDownTimer countDownTimer;

    public interface OnCountdownFinishListener{
        void onCountdownFinished();
    }

    private static String skipLabelRes = "跳过";

    private Paint bgPaint,progressPaint,dotStrokePaint,dotPaint,textPaint;
    private long countdownTime;
    private String countdownText;
    private ValueAnimator angleAnimator;

    //*********自定义属性	start
    private int circleColor = Color.BLUE;
    private int backgroundColor = Color.WHITE;
    private int trackWidth = 8;
    private int radius = 40;
    private int progressColor = Color.parseColor("#28beb4");
    private int progressWidth = 4;
    private int dotFillColor = Color.BLACK;
    private int dotStrokeColor = Color.WHITE;
    private float dotStrokeWidth = 2f;
    private float dotRadius = 5;
    private int textColor = Color.parseColor("#28beb4");
    private float textSize = 15f;
    /**
     * Degrees where the arc starts; -90 is the top of the circle, and sweeps run clockwise from
     * there.
     */
    private int startAngle=-90;
    //*********自定义属性	end
    private float currentAngle;

    public CountDownProgress(Context context) {
        super(context);
        initDefaults();
    }

    public CountDownProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This constructor applies the dp defaults through initDefaults, then reads XML attributes
     * over them.
     */
    public CountDownProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
		// Each index below is a position in R.styleable.CountDownProgress, so the cases follow
		// that attribute order. Dimensions are cast to int, dropping any fraction, and an absent
		// attribute keeps its earlier value.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,R.styleable.CountDownProgress);
		int indexCount = typedArray.getIndexCount();
		for (int i = 0; i < indexCount; i++) {
			int attr = typedArray.getIndex(i);
			// indices into R.styleable.CountDownProgress
			switch (attr){
				case 0:
					radius = (int) typedArray.getDimension(attr, radius);
					break;
				case 1:
					circleColor = typedArray.getColor(attr,circleColor);
					break;
				case 2:
					backgroundColor = typedArray.getColor(attr,backgroundColor);
					break;
				case 3:
					trackWidth = (int) typedArray.getDimension(attr,trackWidth);
					break;
				case 4:
					progressColor = typedArray.getColor(attr,progressColor);
					break;
				case 5:
					progressWidth = (int) typedArray.getDimension(attr,progressWidth);
					break;
				case 6:
					dotRadius = (int) typedArray.getDimension(attr, dotRadius);
					break;
				case 7:
					dotFillColor = typedArray.getColor(attr, dotFillColor);
					break;
				case 8:
					dotStrokeColor = typedArray.getColor(attr, dotStrokeColor);
					break;
				case 9:
					dotStrokeWidth = (int) typedArray.getDimension(attr, dotStrokeWidth);
					break;
				case 10:
					textColor = typedArray.getColor(attr, textColor);
					break;
				case 11:
					textSize = (int) typedArray.getDimension(attr, textSize);
					break;
				default:
					break;
			}
		}
		typedArray.recycle();
    }

    /**
     * Replaces the field defaults 40 and 15 with 20 dp and 12 dp in pixels; the stroke widths stay
     * plain pixel values.
     */
    private void initDefaults(){
		radius = DisplayUtil.dip2px(getContext(), 20f);
		textSize = DisplayUtil.dip2px(getContext(), 12f);
    }

    /**
     * Called at the start of each onDraw, so every frame builds fresh paints from the current
     * fields.
     */
    private void initPaints(){
    	bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setDither(true);
		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setStrokeWidth(trackWidth);
		bgPaint.setColor(backgroundColor);

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setDither(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(progressWidth);
		progressPaint.setColor(progressColor);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);

		dotStrokePaint = new Paint();
		dotStrokePaint.setAntiAlias(true);
		dotStrokePaint.setDither(true);
		dotStrokePaint.setStyle(Paint.Style.STROKE);
		dotStrokePaint.setStrokeWidth(dotStrokeWidth);
		dotStrokePaint.setColor(dotStrokeColor);

		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setDither(true);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(dotFillColor);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initPaints();
		// save and restore keep the translation below from carrying into later drawing on this
		// canvas.
		canvas.save();
		// Drawing happens in padded coordinates, offset by half the wider stroke, around a centre
		// at (radius, radius). Strokes straddle the circle, which is why onMeasure adds the stroke
		// width, half for each side.
		float halfStroke = Math.max(trackWidth, progressWidth) / 2f;
		// The sweep below is currentAngle times 360, so 0.25 draws a quarter arc from the top to
		// the right. The label baseline is radius minus half of descent plus ascent, which centres
		// the text: with ascent -28 and descent 7, the baseline sits 10.5 below the centre.
		canvas.translate(getPaddingLeft() + halfStroke, getPaddingTop() + halfStroke);
		//画刻度背景圆弧
		canvas.drawCircle(radius, radius, radius, bgPaint);
		//画进度条
		canvas.drawArc(new RectF(0,0, 2*radius, 2*radius), startAngle, currentAngle*360, false, progressPaint);
		// 测量文本宽度
		float textWidth = textPaint.measureText(skipLabelRes);
		// 计算基线位置
		float textBaseline = radius - (textPaint.descent()+textPaint.ascent()) / 2;
		// 绘制文字
		canvas.drawText(skipLabelRes, radius - textWidth/2, textBaseline, textPaint);

		KGLog.d("jump", "currentAngle draw:" + currentAngle);
		//画小圆点
		float angle = (float) Math.abs(currentAngle * 360 * Math.PI / 180);
		// The dot follows the arc end. The fraction becomes radians (0.25 gives π/2); x is radius
		// plus radius times sine, and y is radius minus radius times cosine. So 0 puts the dot at
		// the top (radius, 0) and 0.25 at the right (2·radius, radius), clockwise like the arc.
		float cosX = (float) Math.abs(radius * Math.sin(angle) + radius);
		float cosY = (float) Math.abs(radius - radius * Math.cos(angle));
		canvas.drawCircle(cosX, cosY, dotRadius, dotStrokePaint);
		// The fill is drawn dotStrokeWidth smaller than the outlined circle, inside its stroke.
		canvas.drawCircle(cosX, cosY, dotRadius-dotStrokeWidth, dotPaint);
		canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For any mode but EXACTLY, including AT_MOST, the size is padding plus the diameter plus
        // the wider stroke, with no cap from the parent. Radius 60 px, strokes 8 and 4 and no
        // padding give 128 px.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int strokeWidth = Math.max(trackWidth, progressWidth);
        super.onMeasure(
		        widthMode!=MeasureSpec.EXACTLY?MeasureSpec.makeMeasureSpec(getPaddingLeft()+radius*2+strokeWidth+getPaddingRight(),MeasureSpec.EXACTLY):widthMeasureSpec,
		        heightMode!=MeasureSpec.EXACTLY?MeasureSpec.makeMeasureSpec(getPaddingTop()+radius*2+strokeWidth+getPaddingBottom(),MeasureSpec.EXACTLY):heightMeasureSpec);
    }

    public void startCountdown(final OnCountdownFinishListener listener){
        // Clicks stay off while the countdown runs and are decided again in onAnimationEnd.
        setClickable(false);
        angleAnimator = ValueAnimator.ofFloat(0,1);
		KGLog.d("jump","start:" + countdownTime + "1000");
        angleAnimator.setDuration(countdownTime);
        angleAnimator.setInterpolator(new LinearInterpolator());
        angleAnimator.setRepeatCount(0);
        angleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAngle = (float) animation.getAnimatedValue();

                KGLog.d("jump","currentAngle:" + currentAngle);
                invalidate();
            }
        });
        angleAnimator.start();

        angleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
				// ValueAnimator.cancel also ends the animation, so cancelAnimations still reaches
				// this method and the finish listener.
				KGLog.d("jump", "onAnimationEnd    ");
                if (listener!=null) listener.onCountdownFinished();
                // countdownTime here is whatever the timer's ticks have left, not the length set
                // before the start.
                if (countdownTime>0) {
                    setClickable(true);
                }else {
                    setClickable(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        startTimer();
    }
    /**
     * Either field may be null if startCountdown never ran, hence the checks.
     */
    public void cancelAnimations(){
        if (angleAnimator!=null) angleAnimator.cancel();
        if(countDownTimer!=null) countDownTimer.cancel();
    }

    private void startTimer() {
        // The timer runs one interval longer than countdownTime and ticks every 1000 ms. Each tick
        // subtracts 1000 from the shared field rather than using the remaining time it is given.
        countDownTimer = new CountDownTimer(countdownTime+1000, 1000) {
			/**
			 * 倒计时期间
			 */
			@Override
			public void onTick(long l) {
				countdownTime = countdownTime - 1000;
				countdownText = countdownTime  / 1000 + "″";
				KGLog.d("jump", "countdownTime:" + countdownTime);
				invalidate();
			}

			/**
			 * 计时结束后显示
			 */
			@Override
			public void onFinish() {
				KGLog.d("jump", "countdownTime: onFinish");
				countdownText = "时间到";
				invalidate();
			}
        }.start();
    }

    public void setCountdownTime(long countdownTime){
        this.countdownTime=countdownTime;
        // Takes milliseconds; the text uses whole seconds by integer division, so 2500 becomes 2.
        countdownText = countdownTime / 1000 + "″";
    }
}
