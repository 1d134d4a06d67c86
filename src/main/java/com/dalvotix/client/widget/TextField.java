package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Vector;

public class TextField extends TextView{
	private Paint textPaint = null;
	Vector lines=new Vector();
	public static int maxHeight;
	private int padding=30;
	private int maxTextWidth;
	private int textX=padding/2;
	private int baseY=padding;
	int lineHeight=0;
	int lineCount=0;
	private WindowManager wm=null;
	public TextField(Context context, AttributeSet attrs) {
		super(context, attrs);
		System.out.println("wm    "+wm);
	}
	public TextField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		wm= (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		layoutText();
	}
	
	private String text="";
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
      canvas.drawColor(Color.alpha(0));

       for(int i=0,p=0;i<lineCount;i++,p++)
       	canvas.drawText((String)lines.elementAt(i),textX,baseY+lineHeight*p,textPaint); // 在这里输出文字
		
	}
	

	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredHeight=measureHeight(TextField.maxHeight);
		int measuredWidth=measureWidth(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measuredWidth,measuredHeight);
        System.out.println("measuredHeight "+measuredHeight);
	}
	
	  private int measureHeight(int measureSpec) {
          int specMode = MeasureSpec.getMode(measureSpec);
          int specSize = MeasureSpec.getSize(measureSpec);
          int result = TextField.maxHeight;
          if (specMode == MeasureSpec.AT_MOST) {
        	  result =specSize;
          } else if (specMode == MeasureSpec.EXACTLY) {
              // We were told how big to be
              result = specSize;
          }
          return result;
  }

	
	public  void layoutText() {
		maxHeight=2000;
		//设置画笔    
		textPaint = new Paint();
		// 字体颜色    
		textPaint.setColor(Color.BLACK);
		textPaint.setStrokeWidth(40);
		// 字体大小    
		textPaint.setTextSize(25);
		// 设置抗锯齿    
		textPaint.setAntiAlias(true);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
  
		
		maxTextWidth=wm.getDefaultDisplay().getWidth()-padding;
		lineHeight=(int) Math.ceil(fm.descent-fm.top)+4;
		
		int measureText=0;
		for (int index = 0,startIndex=0; index < text.length(); index++) {// 逐个字母分行
			char ch = text.charAt(index);		
			float[] widths = new float[1];
			String srt = String.valueOf(ch);
			textPaint.getTextWidths(srt, widths); // 测量字符宽度    
			if(ch=='\n'){//换行
				lineCount++;
				lines.addElement(text.substring(startIndex, index)); // 存储这一行数据
				startIndex=index+1;
				measureText=0;
			}else{
				measureText+=(int) Math.ceil(widths[0]);
				if(measureText<=maxTextWidth){
					if(index==text.length()-1){
						lineCount++;
						lines.addElement(text.substring(startIndex, text.length()));
					}
				}else{//换行
					lineCount++;
					lines.addElement(text.substring(startIndex, index)); // 存储这一行数据    
					startIndex=index;
					index--;
					measureText=0;
				}
			}
		}
		//搞一个最大高度(提供给setMeasuredDimension根据不同设备进行适配)
		maxHeight=(lineCount+2)*lineHeight+2;
	}
	
	private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 500;
        if (specMode == MeasureSpec.AT_MOST) {
            result =specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        }
        return result;
}
	
	
	
	
	
	
	
}
