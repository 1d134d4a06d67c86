/*
 * A two-row list whose rows are a stretchable header (set by setHeader) and a title view (set by
 * setTitleView), with a full-height ViewPager added as a footer after the first layout. Touch goes
 * to the footer pager when the title view's window Y is at most 400 at touch-down, or when
 * onScroll sees the header and title scrolled away during an upward drag. unlockFooter returns
 * touch to the list. Dragging at the top stretches headerContainer, and release may trigger
 * refreshListener before heightScroller animates it back in computeScroll. Fling velocity flows
 * from titleFlingHelper to flingListener on takeover, and from titleScrollHelper to
 * footerScrollHelper on unlock.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.zaltatro.framework.component.widget.XListView;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.lang.reflect.Field;

import midevik.PullScroller;
import midevik.PullToZoomHelper;

public class XScrollView extends ListView implements AbsListView.OnScrollListener{

	/**
	 * Source of the velocity read by dispatchTitleFling; while it is null, no fling is passed on
	 * at unlock.
	 */
	private PullToZoomHelper titleScrollHelper;  
	/**
	 * Built in init for this list; dispatchTitleFling calls fling on it.
	 */
	private PullToZoomHelper footerScrollHelper; 

	private ViewPager footerPager;

	/**
	 * Y of the move at which handleFooterTouch switched the gesture, or -1 when none; ACTION_UP
	 * compares against it.
	 */
	private float lastFootTouchY;

	/**
	 * Set by onScroll and unlockFooter; the next ACTION_MOVE then runs handleFooterTouch. Each
	 * ACTION_DOWN clears it.
	 */
	private boolean footerEngaged = false;
	private boolean footerInitEnabled = true;
	/**
	 * While true, every event goes to the title view or the footer pager instead of the list. Once
	 * set, only unlockFooter clears it.
	 */
	private boolean footerTouchActive = false;
	private boolean footerInitialized = false;
	private int footerPageLimit;
	private PagerAdapter footerAdapter;

	private BaseAdapter titleAdapter;
	private Context context;
	
	/**
	 * 下拉刷新
	 */
	private RelativeLayout headerContainer; // 头部容器视图
	private ImageView coverImage;
	private int maxHeight;
	private int defaultHeight;
	/**
	 * Worked example: with defaultHeight 390 px the header must grow past 390 / 0.78 = 500 px.
	 */
	private float footerRatio;//头部高度超过 默认高度/该比例 时松手触发刷新
	private int footerMinHeight;
	private Scroller heightScroller;
	private boolean refreshPending;// 等待刷新
	private float currentTouchY;
	private float lastTouchY;

	
	private float prevTouchY;
	/**
	 * Y change between the last two moves; a negative value means the finger moved up. onScroll
	 * and unlockFooter read it.
	 */
	private float deltaY;
	private int titleFlingVelocity;
	private int minFlingVelocity;
	private PullScroller titleFlingHelper;
	private int touchSlop;
	
	
	protected XListView.IXListViewListener refreshListener;
	/**
	 * Must be set before the first touch, because dispatchTouchEvent and forwardTouchToFooter use
	 * it without a null check.
	 */
	protected View titleView;
	
	private int downX;
	/**
	 * Pixels subtracted from Y before events reach footerPager, and from the footer's height.
	 */
	protected int footerOffset;
	private int downY;

	public XScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private boolean flinging;
	private int lastScrollState;
	/**
	 * Reports titleFlingHelper's velocity to flingListener only when its magnitude exceeds the
	 * system minimum fling velocity; it does nothing without a listener.
	 */
	private void dispatchFling() {
		if (flingListener == null) {
			return;
		}
		int temp = (int) titleFlingHelper.getCurrVelocity();
		if (Math.abs(temp) > minFlingVelocity) {
			flingListener.onFling(temp);
		}

	}
	private void init(Context context) {
		this.context = context;
		titleFlingHelper = new PullScroller(context);
		heightScroller = new Scroller(context);
		ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
		touchSlop = viewConfiguration.getScaledTouchSlop();
		footerInitEnabled = true;
		footerInitialized = false;
		this.setOnScrollListener(this);
		this.setVerticalScrollBarEnabled(false);
		this.setDividerHeight(0);
		this.setDivider(new ColorDrawable(Color.TRANSPARENT));
		this.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.setCacheColorHint(0);
		footerRatio = 0.78f;
		footerMinHeight = ToolUtils.dip2px(context, 220);
		maxHeight = ToolUtils.dip2px(context, 320);
		footerPageLimit = 2;
		// The footer needs the measured list height, so it is added once after the first layout;
		// the listener removes itself. If setInitFooterView(false) was called before then, no
		// footer is created.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (footerInitEnabled) {
					addFooter(getHeight());
					footerInitialized = true;
				}
			}
		});
		// Takes over any move past touchSlop on either axis from its pages while footerTouchActive
		// is false.
		footerPager = new ViewPager(context) {
			private float startX;
			private float startY;
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = ev.getX();
					startY = ev.getY();
					break;

				case MotionEvent.ACTION_MOVE:
					float deltaX = Math.abs(ev.getX() - startX);
					float deltaY = Math.abs(ev.getY() - startY);
					if ((deltaX > touchSlop || deltaY > touchSlop) && !footerTouchActive) return true;
					break;
				}
				return super.onInterceptTouchEvent(ev);
			}
		};
		footerPager.setId(R.id.xscrollview_content);
		footerOffset = ToolUtils.dip2px(context, 40);
		lastFootTouchY = -1;
		minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
		footerScrollHelper = new PullToZoomHelper(this, true);
		
	}
	
	/**
	 * The height is containerHeight + 4 - footerOffset; for example, 1920 px with a 120 px offset
	 * gives 1804 px. A 0 height returns without adding anything.
	 */
	private void addFooter(int containerHeight) {
		if (containerHeight == 0) return;
		View dummy;
		LayoutParams params;
		int desiredHeight = containerHeight + 2*2;
		desiredHeight -= footerOffset;
		params = new LayoutParams(LayoutParams.MATCH_PARENT, desiredHeight);
		footerPager.setLayoutParams(params);
		addFooterView(footerPager);
		footerPager.setOffscreenPageLimit(footerPageLimit);

		// Applies the adapter buffered by setXScrollAdapter, which may be null.
		footerPager.setAdapter(footerAdapter);
		// 底部高度为0的隐藏空视图
		dummy = new View(context);
		dummy.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		dummy.setVisibility(View.GONE);
		addFooterView(dummy);
	}
	
	
	/**
	 * Ignores a null bitmap; coverImage exists only after setHeader found an ImageView.
	 */
	public void setBitmap(Bitmap bitmap){
		if(bitmap !=null && coverImage!=null){
			coverImage.setImageBitmap(bitmap);
		}
		
	}
	
	/**
	 * If called before setHeader, the value stays in place because setHeader keeps any positive
	 * defaultHeight.
	 */
	public void setDefaHeight(int defHeight){
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		defaultHeight = defHeight;
		params.height = defHeight;
		if(headerContainer !=null){
			headerContainer.setLayoutParams(params);
		}
	}

	/**
	 * Before the first layout the adapter is only buffered for addFooter; afterwards it goes to
	 * the pager directly.
	 */
	public void setXScrollAdapter(PagerAdapter adapter) {
		if (!footerInitialized) {
			footerAdapter = adapter;
		} else {
			footerPager.setAdapter(adapter);
		}
	}

	public void setOffscreenPageLimit(int limit) {
		
		if (!footerInitialized){
			footerPageLimit = limit;
		}else{
			footerPager.setOffscreenPageLimit(limit);
		}
	}

	
	public void setInitFooterView(boolean initFooter){
		footerInitEnabled = initFooter;
	}
	
	/**
	 * ACTION_DOWN measures the title view's position to decide footer mode. MOVE may hand the
	 * gesture over through handleFooterTouch. UP turns a near-stationary release after a switch
	 * into a cancel.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 记录MotionEvent.ACTION_DOWN事件
			prevTouchY = ev.getY();
			footerEngaged = false;
			int[] posXY = new int[2];
			titleView.getLocationOnScreen(posXY);
			Log.d("test", "Screenx--->"+posXY[0]+"  Screeny--->"+posXY[1]);
			// The same array is reused, so the window coordinates replace the screen coordinates,
			// and only the window Y drives the decision.
			titleView.getLocationInWindow(posXY);
			int winx = posXY[0];
			int winy = posXY[1];
			Log.d("test", "Window--->"+winx+"  Window--->"+winy);
			Log.d("test", "getFirstVisiblePosition:"+getFirstVisiblePosition());
			// 标题视图在窗口中的位置不超过400时, 由底部ViewPager接管触摸
			if (winy <= 400 && footerInitEnabled){
			    	// Nothing clears this on later touch-downs, so footer mode lasts across
			    	// gestures until unlockFooter runs.
			    	footerTouchActive = true;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float curTouchY = ev.getY();
			// 计算出两次MotionEvent.ACTION_MOVE事件之间Y轴的位移值, 等同于某个点在Y轴方向上移动的距离
			deltaY = curTouchY - prevTouchY;
			prevTouchY = curTouchY;

			if (handleFooterTouch(ev)) return true;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// 如果lastFootTouchY的值不为负一且移动距离小于touchSlop, 就将事件类型设置为MotionEvent.ACTION_CANCEL
			if (lastFootTouchY != -1 && Math.abs(ev.getY() - lastFootTouchY) < touchSlop)
				ev.setAction(MotionEvent.ACTION_CANCEL);
			// Reset after every release so the next gesture starts with no switch point.
			lastFootTouchY = -1;
		}

		if (footerTouchActive) {
			forwardTouchToFooter(ev);
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The title view gets the event first, in unshifted coordinates. If it consumes the event, the
	 * pager never sees it. Otherwise the event is shifted in place by footerOffset, and pager
	 * exceptions are printed and swallowed.
	 */
	private void forwardTouchToFooter(MotionEvent ev) {
		if(titleView.dispatchTouchEvent(ev)){
			return;
		}
		ev.setLocation(ev.getX(), ev.getY() - footerOffset);
		try {
			footerPager.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Horizontal moves (more horizontal than vertical travel) are left to children. ACTION_DOWN
	 * seeds downX, downY and lastTouchY for onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不拦截横向滑动的事件
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			lastTouchY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			int mx = (int) Math.abs((ev.getX() - downX));
			int my = (int) Math.abs((ev.getY() - downY));
			
			if(mx > my){
				return false; //如果是横向滑动
			}

			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			flinging = scrollState == SCROLL_STATE_FLING;
		}
		@Override
		public void postOnAnimation(Runnable action) {
			// Advances titleFlingHelper each time the list posts animation work, so dispatchFling
			// reads a current velocity.
			titleFlingHelper.computeScrollOffset();
			super.postOnAnimation(action);
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// With two adapter rows, a first visible position above 1 means both the header and
			// the title row are off screen. Footer mode starts only while the finger is moving up,
			// and a fling in progress is reported through dispatchFling.
			if(firstVisibleItem > 1 && footerInitEnabled && !footerTouchActive && deltaY < 0){
			        footerTouchActive = true;
			    	footerEngaged = true;
			    	if(flinging){
			    		dispatchFling();
			    	}
			}
		}
		
		/**
		 * Called from outside to give touch back to the list. It acts only in footer mode, and
		 * only when the last move was not upward. It engages handleFooterTouch for the next move.
		 * During a fling it cancels the list's gesture, which passes straight to super because
		 * footer mode is already off, and then hands the title fling velocity on.
		 */
		public void unlockFooter(){
		    if(footerTouchActive && !(deltaY < 0) ){
        			footerTouchActive = false;
        			footerEngaged = true;
        			if(flinging){
        				// Synthetic cancel at 0,0 with no meta state.
        				MotionEvent ev = MotionEvent.obtain(System.currentTimeMillis(),System.currentTimeMillis(),MotionEvent.ACTION_CANCEL,0,0,0);
        				this.dispatchTouchEvent(ev);
        				ev.recycle();
        				dispatchTitleFling();
        			}
        			Log.i("jdoe", "unlock in");
        		}
		}
		
		/**
		 * Negates titleScrollHelper's velocity and passes it to footerScrollHelper. This happens
		 * only when the helper exists and the magnitude exceeds the system minimum fling velocity.
		 */
		private void dispatchTitleFling(){
		    PullToZoomHelper pzh = titleScrollHelper;
		    if(pzh == null){
			return;
		    }
		    int offset = pzh.getFlingVelocity();
		    if(Math.abs(offset) > minFlingVelocity){
			footerScrollHelper.fling(-offset);
		    }
		}
		

	/**
	 * super.onTouchEvent always runs, so the list scrolls while the header stretches.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
			
		case MotionEvent.ACTION_MOVE:
			refreshPending = false;
			currentTouchY = ev.getY();
			int distance = (int) (lastTouchY - currentTouchY);
			lastTouchY = currentTouchY;
			int moveUp = (int) Math.abs(ev.getX() - downX);
			int mdifx = (int) Math.abs(currentTouchY - downY);

			// The header stretches only at position 0, past touchSlop vertically, and when
			// vertical travel is at least as large as horizontal travel.
			if (mdifx > touchSlop && getFirstVisiblePosition() <= 0 && moveUp <= mdifx) {
				if (headerContainer != null) {
					AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerContainer.getLayoutParams();
					if (params.height > (defaultHeight / footerRatio)) {
						refreshPending = true;
					}
					// A downward drag (negative distance) grows the header. An upward drag shrinks
					// it only while it is above default, and the result is clamped to
					// defaultHeight..maxHeight. Example: 600 px with a 30 px downward drag gives
					// 630 px.
					if (distance < 0 || params.height > defaultHeight) {
						params.height -= distance;
						if (params.height > maxHeight) {
							params.height = maxHeight;
						} else if (params.height < defaultHeight) {
							params.height = defaultHeight;
						}
						headerContainer.setLayoutParams(params);
					}
				}
			}

			break;

		case MotionEvent.ACTION_UP:
			// Fires at most once per release, and only if the last move saw the header past the
			// threshold.
			if (refreshPending && refreshListener != null) {
				refreshListener.onRefresh();
			}
			if (headerContainer != null) {
				refreshPending = false;
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerContainer.getLayoutParams();
				if (params.height > defaultHeight) {
					// Scrolls from the current height to defaultHeight; for example, 900 px to 600
					// px is a delta of -300.
					heightScroller.startScroll(0, params.height, 0, defaultHeight - params.height);
					invalidate();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
    /**
     * heightScroller starts only when headerContainer is non-null. Each frame applies the current
     * Y as the height and invalidates to continue.
     */
    @Override
	public void computeScroll() {
		// scroller的computeScrollOffset()方法返回true则表示动画还没有结束
		if (heightScroller.computeScrollOffset()) {
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerContainer.getLayoutParams();
			params.height = heightScroller.getCurrY();
			headerContainer.setLayoutParams(params);
			invalidate();
		}
	}
	public void setXListViewListener(XListView.IXListViewListener l) {
		refreshListener = l;
	}
    /**
     * Runs at most once per engagement and records the switch point. In footer mode the list's
     * gesture is cancelled and the pager gets a shifted ACTION_DOWN. Otherwise the list and the
     * pager are cancelled and the list receives a fresh ACTION_DOWN. The copied events are
     * recycled.
     */
    private boolean handleFooterTouch(MotionEvent ev) {
        if (!footerEngaged) return false;
        footerEngaged = false;
        lastFootTouchY = ev.getY();
        if (footerTouchActive) {
            // 取消列表的触摸, 把按下事件转交给底部ViewPager
            ev.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(ev);

            MotionEvent down = MotionEvent.obtain(ev);
            down.setLocation(ev.getX(), ev.getY() - footerOffset);
            down.setAction(MotionEvent.ACTION_DOWN);
            footerPager.dispatchTouchEvent(down);
            down.recycle();
        } else {
        	// 取消列表和底部ViewPager的触摸, 再让列表重新接收按下事件
            ev.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(ev);

            footerPager.dispatchTouchEvent(ev);

            MotionEvent down = MotionEvent.obtain(ev);
            down.setAction(MotionEvent.ACTION_DOWN);
            super.dispatchTouchEvent(down);
            down.recycle();
        }
        return true;
    }
    public ViewPager getFooterPager() {
        return footerPager;
    }

    /**
     * Sets the zooming header shown as the list's first row. Its first ImageView child, if any,
     * shows the background picture (setBitmap). Without setDefaHeight the header rests at 250 dp.
     */
    public void setHeader(RelativeLayout header, int alphaLayoutId, View tabLayout) {
        headerContainer = header;
        // A positive height from setDefaHeight is kept; otherwise the resting height defaults to
        // 250 dp.
        if (defaultHeight <= 0) {
            defaultHeight = ToolUtils.dip2px(context, 250);
        }
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, defaultHeight));
        // Only direct children are checked.
        for (int i = 0; i < header.getChildCount(); i++) {
            if (header.getChildAt(i) instanceof ImageView) {
                coverImage = (ImageView) header.getChildAt(i);
                break;
            }
        }
    }

    /** Fills the list: row 0 the header (setHeader), row 1 the title view (setTitleView). */
    public void init() {
        titleAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // The header and title view are the only adapter rows; the pager and the empty
                // view are list footers added outside the adapter.
                return 2;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, and the same two view instances are returned every time.
                // A row that is not set yet becomes a zero-height placeholder, so the count of 2
                // still holds.
                View row = position == 0 ? headerContainer : titleView;
                if (row == null) {
                    row = new View(context);
                    row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
                }
                return row;
            }
        };
        setAdapter(titleAdapter);
    }
    
    /**
     * Before init() the view is only stored; afterwards the adapter is notified so row 1 shows the
     * new view.
     */
    public void setTitleView(View view){
    	titleView = view;
    	if(titleAdapter != null){
    		titleAdapter.notifyDataSetChanged();
    	}
    }
    /**
     * 往下滑动时快速滑动监听接口
     */
    public interface OnFlingFootListener {
        public void onFling(int velocity);
    }
    private OnFlingFootListener flingListener;
    public void setOnFlingFootListener(OnFlingFootListener listener) {
        this.flingListener = listener;
    }

    
    
	/**
	 * When a fling starts, the list's private VelocityTracker and active pointer id are read. The
	 * negated Y velocity then restarts titleFlingHelper, starting at the top of 0..MAX_VALUE for
	 * negative values and at 0 otherwise. Failures are printed and skipped. Only actual state
	 * changes reach onScrollStateChanged.
	 */
	void reportScrollStateChange(int newState){
		if(newState == SCROLL_STATE_FLING){
			try {
				titleFlingHelper.abortAnimation();
				// 通过反射读取AbsListView的速度追踪器, 得到当前抛动速度
				Field privateStringField = AbsListView.class.getDeclaredField("mVelocityTracker");
				privateStringField.setAccessible(true);
				VelocityTracker mVelocityTracker =(VelocityTracker)privateStringField.get(this);
			
				Field privateActivePointerID = AbsListView.class.getDeclaredField("mActivePointerId");
				privateActivePointerID.setAccessible(true);
				int velocity = (int) (-mVelocityTracker.getYVelocity(privateActivePointerID.getInt(this)));
				titleFlingVelocity = velocity;
				int startY = titleFlingVelocity < 0 ? Integer.MAX_VALUE : 0;
				titleFlingHelper.fling(0, startY, 0, titleFlingVelocity, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (newState != lastScrollState){
			lastScrollState = newState;
			onScrollStateChanged(this,newState);
		}
	}
}
