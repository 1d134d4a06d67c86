package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

/**
 * Ring progress indicator with a pie fill behind the arc; a full turn is drawn at progress equal to max.
 */
public class CircleProgressBar extends View {

	private int max = 100;// 进度最大值
	private int progress;// 当前进度值
	private int defaultSize;

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();//调用此方法以在 UI 线程上从非 UI 线程触发重新绘制，即线程里面，调invalidate无法刷新到界面上
	}

	Paint trackPaint;//画轨道
	Paint progressPaint;//画进度条

	private int strokeWidth;//弧线的线宽度
	private int size;//控件大小

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	private void initPaints() {
		trackPaint = new Paint();
		progressPaint = new Paint();
		// The drawn size is fixed at 35 dp in pixels and is not taken from the measured bounds.
		defaultSize = ToolUtils.dip2px(getContext(), 35);
		size = defaultSize;
		strokeWidth = 5;//轨迹宽度
	}

	/*通过paint画面，设置空心圆的半径，矩形的宽高
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int w = strokeWidth;//轨迹宽度

		// 空心圆 circleWidth
		int cpoint = size / 2;//圆心
		// The ring radius is the centre minus half the stroke, so the stroke stays inside the
		// view. A 105 px size with a 5 px stroke gives centre 52 and radius 50.
		int circleWidth = cpoint - w / 2;


		/*画空心圆画环*/
		trackPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.line, null));
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(w);//轨迹宽度
		trackPaint.setAntiAlias(true);
		canvas.drawCircle(cpoint, cpoint, circleWidth, trackPaint);

		progressPaint.setColor(Color.parseColor("#DEEAE9"));//圆形扇形
		progressPaint.setAntiAlias(true);
		/*画圆形扇形 参一  RectF  扇形所在椭圆的边界矩形
		参二 startAngle  圆弧起始角度，单位为度
		参三 sweepAngle 	圆弧度数
		参四 useCenter   是否连接到圆心，如果为true表示在扇形两边画线直线，
		false表示只画圆弧
		*/
		canvas.drawArc(new RectF(cpoint - circleWidth, cpoint - circleWidth, cpoint + circleWidth, cpoint + circleWidth)
				, 270, (int) (this.progress * 360f / max), true, progressPaint);

		// 进度圆弧
		trackPaint.setStrokeWidth(w);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
		RectF oval = new RectF(cpoint - circleWidth, cpoint - circleWidth, cpoint + circleWidth, cpoint + circleWidth);  // 用于定义的圆弧的形状和大小的界限
		trackPaint.setStyle(Paint.Style.STROKE);
		// The arc starts at 270 degrees (12 o'clock) and runs clockwise. The sweep is progress
		// times 360 over max, truncated: with max 100, 25 gives 90 degrees, 100 gives 360.
		canvas.drawArc(oval, 270, (int) (this.progress * 360f / max), false, trackPaint);  //根据进度画圆弧
	}


}
