/*
 * A header ViewPager sits above a content ViewPager, and every touch passes through
 * dispatchTouchEvent, which decides for each gesture what moves. A downward drag at the top
 * stretches the header up to maxHeadHeight. An upward drag scrolls the whole view up to
 * headHeight, and after that further moves go to the pagers. Horizontal drags replay the saved
 * down event and forward the rest of the gesture to the children. On release a stretched header
 * springs back through the Scroller, and computeScroll turns each step into a header height.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

public class XScrollView1 extends ViewGroup{
	private ViewPager headPager;
	private ViewPager contentPager;
	/**
	 * Resting header height (150dp), which is also the farthest the view itself may scroll.
	 */
	private int headHeight;
	/**
	 * Upper limit (250dp) for the header while a downward drag stretches it.
	 */
	private int maxHeadHeight;
	private float currentY;
	private Scroller scroller;
	private int downX;
	private int downY;
	private int touchSlop;
	/**
	 * Set once the view reaches its full scroll. From then until the next down, moves skip the
	 * vertical logic and go straight to the children.
	 */
	private boolean isHeadScrolled;
	private float lastY;
	/**
	 * Whether the children have received downEvent in this gesture, so the down is replayed at
	 * most once.
	 */
	private boolean downEventSent;
	/**
	 * Copy of the gesture's down event, held back until the gesture turns horizontal or ends as a
	 * tap. It is recycled on up and on cancel.
	 */
	private MotionEvent downEvent;
	/**
	 * Stays true until a vertical drag passes touchSlop. On up it marks a tap whose down still has
	 * to reach the children.
	 */
	private boolean isPressing;
	private OnHeadListener headListener;

	public void setOnHeadListener(OnHeadListener listener){
		this.headListener = listener;
	}
	public interface OnHeadListener{
		/** 头部完全展开后松手时被触发 */
		void onHeadExpanded(View head);
		/** 头部滚动溢出*/
		void onHeadOverscroll();
	}
	public XScrollView1(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	public XScrollView1(Context context, AttributeSet attrs){
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		scroller = new Scroller(context);
		// The header is added before the content, so onLayout can rely on child 0 being the header
		// and child 1 the content.
		addHeadView(context);
		addContentView(context);
	}
	
	private void addContentView(Context context){
		contentPager = new ViewPager(context);
		contentPager.setId(R.id.xscrollview_content);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentPager.setLayoutParams(lp);
		addView(contentPager,lp);
	}

	public void setHeadBackground(int color) {
		// The argument is used as a background resource id.
		headPager.setBackgroundResource(color);
	}
	
	private void addHeadView(Context context) {
		headPager = new ViewPager(context);
		headPager.setId(R.id.xscrollview_head);
		headHeight = (int) ToolUtils.dip2px(context, 150);
		maxHeadHeight = (int) ToolUtils.dip2px(context, 250);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headHeight);
		headPager.setLayoutParams(lp);
		addView(headPager,lp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void computeScroll() {
		// The Scroller runs along its X axis only, and that X value becomes the header height in
		// pixels.
		if(scroller.computeScrollOffset()){
			LayoutParams lp = (LayoutParams) headPager.getLayoutParams();
			lp.height = scroller.getCurrX();
			headPager.setLayoutParams(lp);
			invalidate();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View headView = getChildAt(0);
		LayoutParams headLp = (LayoutParams) headView.getLayoutParams();
		// The header height comes from its layout params, which both the drag and the spring-back
		// rewrite.
		headView.layout(0, 0, r - l, headLp.height);
		
		View contentView = getChildAt(1);
		// The content bottom sits headHeight below the view's bottom, so it still fills the view
		// after scrolling up by headHeight. For example, an 800px view with a 150px header places
		// content from 150 to 950, and at scroll 150 that shows as 0 to 800.
		contentView.layout(0, headLp.height, r - l, b - t + headHeight);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			lastY = (int) event.getY();
			downY = (int) event.getY();
			// The down is held back from the children for now; obtain makes a copy that stays
			// valid after this dispatch returns.
			downEvent = MotionEvent.obtain(event);
			downEventSent = false;
			isPressing = true;
			isHeadScrolled = false;
			break;
		case MotionEvent.ACTION_MOVE:{
			int xOffset = (int) (event.getX() - downX);
			int yOffset = (int) (event.getY() - downY);
			currentY = event.getY();
			// Positive when the finger moves up; for example, lastY 400 and current 390 gives 10.
			int scrollY  = (int) (lastY - currentY);
			lastY = currentY;
			if(!isHeadScrolled && Math.abs(xOffset) < Math.abs(yOffset)){
				if(Math.abs(yOffset) >= touchSlop){//y方向位移达到touchSlop才认为真正处于纵向滑动状态
					LayoutParams lp = (LayoutParams) headPager.getLayoutParams();
					// && binds tighter than ||, so the header grows on a downward drag only at
					// scroll 0, but it resizes on any drag while it is taller than headHeight.
					if(scrollY < 0 && getScrollY() == 0 || lp.height > headHeight){//头部滚动未发生或者未完全收缩时，优先由头部滚动
						// Dragging down 20px (scrollY -20) makes a 150px header 170px; the result
						// is clamped to headHeight..maxHeadHeight.
						lp.height -= scrollY;
						if(lp.height > maxHeadHeight){
							lp.height = maxHeadHeight;
						}else if(lp.height < headHeight){
							lp.height = headHeight;
						}
						headPager.setLayoutParams(lp);
						invalidate();
					}else{//由整个ScrollView滚动
						// Otherwise the whole view scrolls, clamped to 0..headHeight. For example,
						// at scroll 140 with scrollY 20 the sum 160 passes a 150px headHeight, so
						// the scroll is pinned there.
						int scrollHeight = getScrollY() + scrollY;
						// Scrolling is pinned at headHeight. After that, moves go to the children
						// until the next down event clears isHeadScrolled.
						if(scrollHeight > headHeight ){
							this.scrollTo(0, headHeight);
							isHeadScrolled = true;
							if(headListener != null){
								headListener.onHeadOverscroll();
							}
						}else if(scrollHeight < 0 ){
							this.scrollTo(0, 0);
						}else{
							this.scrollBy(0, scrollY);
						}
					}
					// A vertical drag is underway, so the release will not count as a tap.
					isPressing = false;
				}
			}else if(isHeadScrolled || Math.abs(xOffset) >= touchSlop){
				try{
					if(!downEventSent){
						super.dispatchTouchEvent(downEvent);
						downEventSent = true;
					}
					super.dispatchTouchEvent(event);//让子View（viewpager）中能够正常滑动左右滑动
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			break;
			}
		case MotionEvent.ACTION_UP:
			LayoutParams lp = (LayoutParams) headPager.getLayoutParams();
			// The header is not stretched, so the release goes to the children; the down is
			// replayed first only for a tap.
			if(lp.height <= headHeight){
				try{
					if(isPressing && !downEventSent){
						super.dispatchTouchEvent(downEvent);
						downEventSent = true;
					}
					super.dispatchTouchEvent(event);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				if(headListener != null && lp.height == maxHeadHeight){//完全展开是触发onHeadExpanded
					headListener.onHeadExpanded(headPager);
				}
				// Animates from the current height back to headHeight; for example, 250px to 150px
				// gives a delta of -100, which computeScroll reads back.
				scroller.startScroll(lp.height, 0, headHeight - lp.height, 0);
				invalidate();
			}
			if(downEvent != null){
				downEvent.recycle();
				downEvent = null;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// The children get the cancel only if they saw the down.
			if(downEventSent){
				super.dispatchTouchEvent(event);
			}
			if(downEvent != null){
				downEvent.recycle();
				downEvent = null;
			}
			downEventSent = false;
			isPressing = false;
			break;
		}
		// Every event is reported as consumed, whichever branch handled it.
		return true;
	}
}
