/*
 * Draws a thin bar that grows outward from the horizontal centre of the screen and gets thinner as
 * it widens, repeating while running. startLoading posts a delayed message to the main-thread
 * handler. Its handleMessage primes the offsets, makes the view visible and fades it in. From then
 * on, each onDraw paints a frame, advances the shared offsets and calls invalidate to request the
 * next frame. stopLoading cancels any pending start and fades the view out, after which running is
 * cleared and the redraw loop ends.
 */
package com.dalvotix.client.videorecord.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.widget.present.util.ScreenMetrics;
import com.dalvotix.client.util.DisplayUtil;

public class HorizontalLoadingView extends View implements Handler.Callback{
    /**
     * 动画当前偏移量
     */
    private float offsetX, offsetY;
    private float halfWidth ;//总宽度的一半
    private int barHeight ;//矩形高度
    private int barColor;//进度条颜色
    /**
     * Per-frame increments, each 5% of its range, so one growth cycle takes about 20 frames.
     */
    private float stepX, stepY;
    private Paint paint;//画笔
    private LinearGradient gradient;//线性渐变器
    private RectF rect;//绘制矩形区域
    private boolean running;//是否正在运行
    private Handler handler;
    private int[] gradientColors;//渐变色
    /**
     * Message code used both to schedule and to cancel the delayed start.
     */
    private final int initialState = 1;


    public HorizontalLoadingView(Context context) {
        super(context);
        init();
    }

    public HorizontalLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HorizontalLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This Handler subclass forwards to the view's own handleMessage and runs on the main
        // looper, so the visibility and animator calls there happen on the UI thread.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                HorizontalLoadingView.this.handleMessage(msg);
            }
        };
        int color = getContext().getResources().getColor(R.color.b_color_c8);
        this.barColor = color;
        int[] colors = new int[2];
        colors[0] = color;
        colors[1] = color;
        // Both stops are the same colour, so the gradient paints a solid bar.
        this.gradientColors = colors;
        this.halfWidth = ScreenMetrics.screenWidth / 2;
        this.barHeight = DisplayUtil.dip2px(getContext(), 3.0f);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        // With a halfWidth of 540 px, stepX is 27 px, so offsetX reaches 540 after 20 frames and
        // wraps to 0 on the next.
        this.stepX = (this.halfWidth / 100.0f * 5.0f);
        this.stepY = (this.barHeight / 100.0f * 5.0f);
        resetOffsets();
    }

    private void resetOffsets() {
        // offsetY equal to barHeight gives a zero-height rect; the first drawLoading pushes it
        // past barHeight, so it wraps to 0, which is a full-height bar.
        this.offsetY = barHeight;
        this.offsetX = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((getVisibility() == View.VISIBLE) && (this.running)) {
            drawLoading(canvas);
            // Requests another frame at once; the loop only ends when running is false or the view
            // is not visible.
            invalidate();
        }
    }

    private void drawLoading(Canvas canvas){
        KGLog.d("HorizontalLoadingView","ly:"+offsetY+"lx:"+offsetX);
        // The left half spans from halfWidth-offsetX to the centre; the top edge is offsetY, so
        // the bar gets thinner as offsetY rises toward barHeight.
        this.gradient = new LinearGradient(this.halfWidth-offsetX,offsetY,this.halfWidth,barHeight, this.gradientColors, null, Shader.TileMode.CLAMP);
        this.paint.setShader(gradient);
        rect = new RectF(this.halfWidth-offsetX,offsetY,this.halfWidth,barHeight);
        canvas.drawRect(rect, this.paint);
        drawTrail(canvas);
        offsetX+=stepX;
        offsetY+=stepY;
        // The wrap checks use strictly greater, so an offset equal to its limit is drawn once
        // before it resets.
        if(offsetY>barHeight){
            offsetY = 0;
        }
        if(offsetX>halfWidth){
            offsetX = 0;
        }
    }

    private void drawTrail(Canvas canvas){
        // Mirrors the left half, from the centre to halfWidth+offsetX, with the same offsets so
        // both halves match.
        this.gradient = new LinearGradient(this.halfWidth,offsetY,this.halfWidth+offsetX,barHeight, this.gradientColors, null, Shader.TileMode.CLAMP);
        this.paint.setShader(gradient);
        rect = new RectF(this.halfWidth,offsetY,this.halfWidth+offsetX,barHeight);
        canvas.drawRect(rect, this.paint);
    }

    public void startLoading() {
        this.running = true;
        // Dropping a pending message first means repeated calls restart the 600 ms delay instead
        // of queuing several starts.
        this.handler.removeMessages(initialState);
        this.handler.sendEmptyMessageDelayed(initialState, 600);
    }

    public void stopLoading() {
        // Cancels a start still waiting out its delay, before the state checks.
        this.handler.removeMessages(initialState);
        if (getVisibility() == View.INVISIBLE)
            return;
        if (!this.running)
            return;
        clearAnimation();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", new float[]{1.0f, 0.0f}).setDuration(300L);
        alpha.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animator){
                super.onAnimationEnd(animator);
                // Clearing running only after the fade keeps onDraw animating while the view fades
                // out.
                HorizontalLoadingView.this.running = false;
                HorizontalLoadingView.this.setVisibility(INVISIBLE);
            }
        });
        alpha.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == initialState) {
            // Starting one step short of both limits makes the first frames show the bar at nearly
            // full width before it wraps.
            offsetY = barHeight-stepY;
            offsetX = halfWidth-stepX;
            this.running = true;
            setVisibility(VISIBLE);
            postInvalidate();
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", new float[]{0.0f, 1.0f}).setDuration(300L);
            alpha.start();
        }
        return false;
    }
}
