package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.polling.UnreadCounts;
import com.dalvotix.client.push.entity.MusicianWorkPushEntity;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class TabView extends AppCompatRadioButton{
	public TabView(Context context) {
		super(context);
		initPaintAndMetrics();
	}
	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaintAndMetrics();
	}
	private TextView msgNewsView;
    
    public void setMsglNewsView(TextView msgNewsView) {
        this.msgNewsView = msgNewsView;
    }
    
    private boolean firstDraw =true;
	private Paint paint;
	private float circleRadius;
	private float circleY;
	DisplayMetrics displayMetrics;
	float scaledDensity;
	private int newMessageCount=0;
	private void initPaintAndMetrics(){
		getPaint().setFakeBoldText(true);// 设置是否使用粗体
		displayMetrics = getResources().getDisplayMetrics();
		scaledDensity = displayMetrics.scaledDensity;
		circleRadius=ToolUtils.dip2px(getContext(), 5);
		paint = new Paint();
		paint.setAntiAlias(true);// 设置画笔的锯齿效果
		//设置绘制数量的红圈颜色
		paint.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c18));
	}
	Rect clipBounds=new Rect();
	int viewWidth;
	int viewHeight;
	int textSizeDp = 8;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setTextSize(textSizeDp*scaledDensity);
		if(firstDraw){
			canvas.getClipBounds(clipBounds);
			firstDraw=false;
			viewHeight=getHeight();
			viewWidth=getWidth();
		}
		if((newMessageCount)>0){
			Drawable[] compoundDrawables = getCompoundDrawables();
			Rect bounds=new Rect();
			for (int i = 0; i < compoundDrawables.length; i++) {
				if (compoundDrawables[i]!=null) {
					bounds = compoundDrawables[i].getBounds();
					break;
				}
			}
			int usableWidth = bounds.right;
			int distance = (getWidth() - usableWidth) / 4;
			if(getId()==R.id.find||getId()==R.id.musicbox||getId()==R.id.my){
				distance=(getWidth() - usableWidth) / 2;
				circleY = getPaddingTop()+getPaddingTop() * 9;
			}else{
				circleY = getPaddingTop()+getPaddingTop() * 7;
			}
			KGLog.d("getWidth() :"+getWidth()+"   rect.right :"+bounds.right+"   offset: "+distance);
			if(getId()!=R.id.my){
				canvas.drawCircle(clipBounds.right-distance,circleY, circleRadius, paint);
			}

		}
	}
	
	public void refreshMessageCount(){
		int messageCount=0;

		int msg_count = UnreadCounts.getTotalUnread(getContext());// 消息提醒的数量
		int draftCount = UnreadCounts.getMusicianBeanDrawCount(getContext());// 草稿箱数量
		JavaObjectFileUtil<java.util.ArrayList<MusicianWorkPushEntity>> objectJOFU = MyApplication.getMyApplication().getObjectJOFU();
		java.util.ArrayList<MusicianWorkPushEntity> object=null;
		if(objectJOFU!=null){
			object= (java.util.ArrayList<MusicianWorkPushEntity>) MyApplication.getMyApplication().getObjectJOFU().getObject();
			if(object!=null&&object.size()>0){
				for (int i = 0; i < object.size(); i++) {
					if(!object.get(i).isRead()){
						messageCount++;
					}
				}
			}
		}
		newMessageCount=msg_count+messageCount+(draftCount>0?1:0);
		setMyMsg(newMessageCount);
		invalidate();
	}
	
	public void setNewMessageCount(int newMessageCount){
		this.newMessageCount = newMessageCount;
		invalidate();
		setMyMsg(newMessageCount);
	
	}
	private void setMyMsg(int messageCount){
		if(msgNewsView != null && getId() == R.id.my && messageCount >0){
			ViewGroup.MarginLayoutParams msglayoutParams = (ViewGroup.MarginLayoutParams) msgNewsView.getLayoutParams();
			int leftMargin = getWidth()/3* 2;
			leftMargin = messageCount>99 ? leftMargin-DisplayUtil.dip2px(getContext(), 10):leftMargin;
			msglayoutParams.leftMargin = leftMargin;
			msgNewsView.setText(messageCount>99 ? "99+" : String.valueOf(messageCount));
			msgNewsView.setLayoutParams(msglayoutParams);
			msgNewsView.setVisibility(VISIBLE);
		}else{
			if(msgNewsView != null)
				msgNewsView.setVisibility(GONE);
		}
	}
	@Override
	public int getPaddingTop() {
		return 2;
	}
	
	
	

	}
