/*
 * Draws a static backdrop for a waveform surface. init builds the paints, a rectangle background
 * drawable and a thread pool, and registers the view as its own SurfaceHolder callback. When the
 * surface is created, surfaceCreated locks a canvas over the whole view, paints the background and
 * a solid fill, draws a vertical and a horizontal guide line, and posts the frame. onSizeChanged
 * and the getters and setters keep the view size, maximum volume, refresh interval and fixed-max
 * flag in fields.
 */
package com.dalvotix.client.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 音频波形图
 */
public class RecordWavformViewc extends SurfaceView  implements SurfaceHolder.Callback{
	private int waveHeight=44*8;// 波形图的高度
	private int startOffset = 0;// 波形图初始偏移值
	private int currentIndex = 0;// 当前波形所在列表（从0开始）
	private int barCount = 66;// 波形条数
	private float barWidth = 3;// 波形条宽度
	private float viewWidth;// view宽度
	private float viewHeight;// view高度
	/**
	 * Both barSpacing and waveformStrokeWidth start with these defaults. initWaveformPaint
	 * replaces both during construction, so these numbers are never drawn with.
	 */
	private float barSpacing = 10;// 波形间距
	private int waveformColor = 0xFFFF0000;// 波形颜色
	private float waveformStrokeWidth = 2 * 2.0f;// 波形线宽
	private Paint waveformPaint;
	private ArrayList<Short> samples = new ArrayList<Short>();// 波形集合
	private int invalidateTime = 1000;// 刷新过渡的毫秒
	private short max = 500;// 最大音量
	private boolean maxConstant = false;// 最大音量是否固定,是设置的max值
	/**
	 * Rectangle drawable given two identical colors, so its top-to-bottom gradient renders as one
	 * flat color; surfaceCreated sets its bounds each time.
	 */
	private GradientDrawable background;
	private int backgroundColor;
	/**
	 * linePaint's color changes during drawing: surfaceCreated sets the skin color for the
	 * vertical line, and drawGuideLines then switches it to teal for the horizontal one.
	 */
	private Paint linePaint,barPaint;//中间的线
	private int lineWidth;//线的粗细
	private int centerOffset;//距中心的偏移值
	/**
	 * Uses 10 core threads, an unbounded LinkedBlockingQueue and no keep-alive. Because the queue
	 * never fills, a ThreadPoolExecutor never creates threads beyond the core 10, and extra tasks
	 * wait in the queue.
	 */
	private ExecutorService executor;


	public RecordWavformViewc(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


public RecordWavformViewc(Context context, AttributeSet attrs, int defStyle) {		
		super(context, attrs, defStyle);
		init();
	}
	/**
	 * 初始化
	 */
	private void init(){
		backgroundColor= Color.parseColor("#434B55");
		// Registering this view as the callback is what makes surfaceCreated run; without it
		// nothing would be drawn onto the surface.
		getHolder().addCallback(this);
		linePaint=new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(2);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStyle(Paint.Style.STROKE);
		barPaint=new Paint();
		barPaint.setAntiAlias(false);
		background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-13750738, -13750738});
		background.setShape(GradientDrawable.RECTANGLE);
		// lineWidth and centerOffset come from ToolUtils.dip2px for 1 and 50; only drawGuideLines
		// reads them.
		lineWidth=ToolUtils.dip2px(getContext(), 1);
		centerOffset=ToolUtils.dip2px(getContext(), 50);
		executor = new ThreadPoolExecutor(10, Integer.MAX_VALUE,0L, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());
		initWaveformPaint();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// lockCanvas returns null when the surface is not available; then nothing is drawn and
		// nothing is unlocked.
		Canvas canvas=getHolder().lockCanvas(new Rect(0,0,getWidth(),getHeight()));// 关键:获取画布
		if(canvas!=null){
			// This is reset on every surface creation because drawGuideLines leaves linePaint
			// teal; without it, a recreated surface would draw its vertical line teal as well.
			linePaint.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
			canvas.save();
			Rect rect=new Rect();
			rect.left=0;
			rect.top=0;
			rect.right=getMeasuredWidth();
			rect.bottom=getMeasuredHeight()+(int)0;
			background.setBounds(rect);
			background.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			background.draw(canvas);
			canvas.restore();
			canvas.drawColor(backgroundColor);
			drawGuideLines(canvas);
			if (canvas != null) {
				try {
					// Each successful lockCanvas has to be paired with this post. A failure here
					// is only printed, so the frame may be lost.
					getHolder().unlockCanvasAndPost(canvas);// 解锁画布，提交画好的图像
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	/**
	 * 绘制中间的参考线
	 * @param canvas
	 */
	private void drawGuideLines(Canvas canvas){
		// Runs from (w/2+centerOffset, 0) to (w/2+lineWidth+centerOffset, h), with integer
		// halving. For example, with w=1080, centerOffset=150 and lineWidth=3, it goes from x=690
		// at the top to x=693 at the bottom.
		canvas.drawLine(getWidth()/2+centerOffset, 0, getWidth()/2+lineWidth+centerOffset, getHeight(), linePaint);
		linePaint.setColor(Color.parseColor("#48A5A0"));
		// Spans the full width from (0, h/2) to (w, h/2+lineWidth). It uses the teal color set
		// just before, which also persists in linePaint afterwards.
		canvas.drawLine(0, getHeight()/2, getWidth() , getHeight()/2+lineWidth, linePaint);
	}

	private void initWaveformPaint() {
		// Color is read from the current skin once, at construction; a later skin change does not
		// update this paint.
		waveformColor= SkinManager.getInstance().getInteger(R.color.b_color_c8);
		waveformStrokeWidth = DisplayUtil.dip2px(getContext(), 2);
		barSpacing = DisplayUtil.dip2px(getContext(), 3);
		waveformPaint = new Paint();
		waveformPaint.setColor(waveformColor);
		waveformPaint.setStrokeWidth(waveformStrokeWidth);
		waveformPaint.setAntiAlias(true);// 设置画笔的锯齿效果
		waveformPaint.setFilterBitmap(true);
		waveformPaint.setStrokeCap(Paint.Cap.ROUND);// 圆角
		waveformPaint.setStyle(Paint.Style.FILL);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only caches the new size in fields; this method does not redraw the surface.
		viewWidth = w;
		viewHeight = h;
	}

	/***
	 * 获取最大音量
	 * 
	 * @return
	 */
	public short getMax() {
		return max;
	}

	/***
	 * 设置最大音量
	 * 
	 * @param max
	 *            最大音量
	 */
	public void setMax(short max) {
		this.max = max;
	}

	/**
	 * 获取刷新过渡的毫秒
	 * 
	 * @return invalidateTime 刷新过渡的毫秒
	 */
	public int getInvalidateTime() {
		return invalidateTime;
	}

	/**
	 * 设置刷新过渡的毫秒
	 * 
	 * @param invalidateTime
	 *            刷新过渡的毫秒
	 */
	public void setInvalidateTime(int invalidateTime) {
		this.invalidateTime = invalidateTime;
	}

	/**
	 * 设置最大音量是否固定
	 * 
	 * @param maxConstant
	 *            true-使用设置的max值
	 */
	public void setMaxConstant(boolean maxConstant) {
		this.maxConstant = maxConstant;
	}



	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
}
