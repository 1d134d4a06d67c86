/*
 * A vertical list that stretches its top header when the user drags down and, once laid out, adds
 * a full-height ViewPager as a footer. dispatchTouchEvent decides on each touch-down whether the
 * gesture belongs to the footer pager. If it does, every event is shifted by footerOffset and sent
 * to the pager instead of the list. onInterceptTouchEvent lets horizontal drags reach the list's
 * children. onTouchEvent resizes headerContainer between defaultHeight and maxHeight, fires the
 * refresh listener on release, and animates the header back through heightScroller and
 * computeScroll. reportScrollStateChange seeds flingHelper with the list's fling velocity, and
 * onScroll passes it to flingListener while the fling lasts.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.zaltatro.framework.component.widget.XListView;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.lang.reflect.Field;

import midevik.PullScroller;
import midevik.PullToZoomHelper;

public class XScrollListView extends XXListView implements AbsListView.OnScrollListener{


	/**
	 * Footer page view created in init and added as a list footer by addFooter after the first
	 * layout.
	 */
	private ViewPager footerPager;
	/**
	 * Y of the move at which handleFooterTouch switched the gesture, or -1 when no switch
	 * happened; ACTION_UP compares against it.
	 */
	private float lastFootTouchY;

	/**
	 * While true, the next ACTION_MOVE runs handleFooterTouch; every ACTION_DOWN clears it.
	 */
	private boolean footerEngaged = false;
	private boolean footerInitEnabled = true;
	/**
	 * While true, dispatchTouchEvent sends all events to footerPager, and the pager does not steal
	 * moves from its own pages.
	 */
	private boolean footerTouchActive = false;
	/**
	 * Set once the first layout has run with footer creation enabled; from then on the pager
	 * setters act on footerPager directly instead of buffering values.
	 */
	private boolean footerInitialized = false;
	/**
	 * Page limit buffered until addFooter applies it; starts at 2.
	 */
	private int footerPageLimit;
	private PagerAdapter footerAdapter;

	private BaseAdapter titleAdapter;
	private Context context;
	
	/**
	 * 下拉刷新
	 */
	private LinearLayout headerContainer; // 头部容器视图
	private ImageView coverImage;
	private int maxHeight;
	private int defaultHeight;
	/**
	 * Worked example: with defaultHeight 390 px the threshold is 390 / 0.78 = 500 px, so the
	 * header must be taller than 500 px.
	 */
	private float footerRatio;//头部高度超过 默认高度/该比例 时松手触发刷新
	private int footerMinHeight;
	/**
	 * Animates the header height back to defaultHeight after release; computeScroll reads it frame
	 * by frame.
	 */
	private Scroller heightScroller;
	private boolean refreshPending;// 等待刷新
	private float currentTouchY;
	/**
	 * Previous Y used by onTouchEvent for the per-move distance; onInterceptTouchEvent seeds it on
	 * ACTION_DOWN.
	 */
	private float lastTouchY;


	private float prevTouchY;
	/**
	 * Y change between the last two moves, as measured in dispatchTouchEvent; positive when the
	 * finger moves down.
	 */
	private float deltaY;
	private int touchSlop;
	
	
	protected com.zaltatro.framework.component.widget.XListViewListener refreshListener;
	
	private int downX;
	/**
	 * Pixels subtracted from Y before events reach footerPager, and from the footer's height.
	 */
	protected int footerOffset;
	private int downY;

	public XScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public XScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private boolean flinging;
	private int lastScrollState;
	private int minFlingVelocity; // 快速滑动标准
	private PullScroller flingHelper;
	private PullToZoomHelper footerScrollHelper;
	/**
	 * Reports flingHelper's current velocity to flingListener only when its magnitude exceeds the
	 * system minimum fling velocity. onScroll calls it only while the list is flinging, and it
	 * does nothing without a listener.
	 */
	private void initView() {
		if (flingListener == null) {
			return;
		}
		int temp = (int) flingHelper.getCurrVelocity();
		if (Math.abs(temp) > minFlingVelocity) {
			flingListener.onFling(temp);
		}

	}
	private void init(Context context) {
		this.context = context;
		flingHelper = new PullScroller(context);
		heightScroller = new Scroller(context);
		ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
		touchSlop = viewConfiguration.getScaledTouchSlop();
		footerInitEnabled = true;
    	footerInitialized = false;
        // The list listens to itself so that onScrollStateChanged and onScroll can track fling
        // state.
        setOnScrollListener(this);
		this.setVerticalScrollBarEnabled(false);
		this.setDividerHeight(0);
		this.setDivider(new ColorDrawable(Color.TRANSPARENT));
		this.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.setCacheColorHint(0);
		footerRatio = 0.78f;
		footerMinHeight = ToolUtils.dip2px(context, 220);
		maxHeight = ToolUtils.dip2px(context, 320);
		footerPageLimit = 2;
		// The footer's height comes from the list's own height, which is known only after layout.
		// The listener removes itself, so it runs at most once. If setInitFooterView(false) was
		// called before then, no footer is added and footerInitialized stays false.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (footerInitEnabled) {
                    // A height of 0 makes addFooter return early, yet footerInitialized is still
                    // set on the next line.
                    addFooter(getHeight());
                    footerInitialized = true;
                }
            }
        });
		footerPager = new ViewPager(context) {
			private float startX;
			private float startY;
			// Takes over any move that passes touchSlop on either axis from its pages, unless
			// footerTouchActive is set; the pager then handles the drag itself.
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
                        if ((deltaX > touchSlop || deltaY > touchSlop) && !footerTouchActive)
                            return true;
                        break;
                }
                return super.onInterceptTouchEvent(ev);
            }
        };
        footerPager.setId(R.id.xscrollview_content);
        footerOffset = ToolUtils.dip2px(context, 40);
        // -1 means no footer switch has happened in the current gesture.
        lastFootTouchY = -1;
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        footerScrollHelper = new PullToZoomHelper(this, true);
	}
	
	/**
	 * The footer height is containerHeight + 4 - footerOffset. For example, a 1920 px list with a
	 * 120 px offset gives a 1804 px pager. A 0 height means the list is not yet measured, so
	 * nothing is added.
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

        // Applies the adapter buffered by setXScrollAdapter, which may still be null.
        footerPager.setAdapter(footerAdapter);
        // 底部高度为0的隐藏空视图
        dummy = new View(context);
        // Second footer: a gone, zero-height view added after the pager.
        dummy.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        dummy.setVisibility(View.GONE);
        addFooterView(dummy);
    }
	
	
	/**
	 * Ignores a null bitmap, and does nothing until coverImage exists.
	 */
	public void setBitmap(Bitmap bitmap){
		if(bitmap !=null && coverImage!=null){
			coverImage.setImageBitmap(bitmap);
		}
		
	}
	
	/**
	 * The value becomes both the header's minimum height during drags and the base of the refresh
	 * threshold; the header is resized only if it already exists.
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
     * Before the first layout the adapter is only stored for addFooter; afterwards it goes
     * straight to the pager.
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

    
    /**
     * Takes effect on footer creation only if called before the first layout; it also gates
     * footerTouchActive on every later touch-down.
     */
    public void setInitFooterView(boolean initFooter){
    	footerInitEnabled = initFooter;
    }
    

    /**
     * On ACTION_DOWN, footer mode is chosen for the whole gesture: it is on when the first visible
     * position is past 1 and footers are enabled.
     */
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
    	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 记录MotionEvent.ACTION_DOWN事件
            prevTouchY = ev.getY();
            footerEngaged = false;
            footerTouchActive = getFirstVisiblePosition() > 1 && footerInitEnabled;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float curTouchY = ev.getY();
            // 计算出两次MotionEvent.ACTION_MOVE事件之间Y轴的位移值, 等同于某个点在Y轴方向上移动的距离
            deltaY = curTouchY - prevTouchY;
            prevTouchY = curTouchY;

            // Returning here ends the move once handleFooterTouch has reissued the gesture, so the
            // original move goes no further.
            if (handleFooterTouch(ev)) return true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // 如果lastFootTouchY的值不为负一且移动距离小于touchSlop, 就将事件类型设置为MotionEvent.ACTION_CANCEL
            if (lastFootTouchY != -1 && Math.abs(ev.getY() - lastFootTouchY) < touchSlop)
                ev.setAction(MotionEvent.ACTION_CANCEL);
            // Reset after every release so the next gesture starts with no switch point.
            lastFootTouchY = -1;
        }

        // In footer mode the list's own touch handling never sees the event.
        if (footerTouchActive) {
            forwardTouchToFooter(ev);
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Changes the location of the given event object itself, then passes it to the pager;
     * exceptions from the pager are printed and swallowed.
     */
    private void forwardTouchToFooter(MotionEvent ev) {
        ev.setLocation(ev.getX(), ev.getY() - footerOffset);
        try {
			footerPager.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}

    }
	
	/**
	 * Records where the gesture started for this method and onTouchEvent. A move with more
	 * horizontal than vertical travel is never intercepted, so children such as the pager keep it;
	 * equal travel goes to the default handling.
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
			// onScroll reads this flag to decide whether to report fling velocity.
			flinging = scrollState == SCROLL_STATE_FLING;
		}
		@Override
		public void postOnAnimation(Runnable action) {
			// Advances flingHelper each time the list posts animation work, so initView reads an
			// up-to-date velocity.
			flingHelper.computeScrollOffset();
			super.postOnAnimation(action);
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (flinging) {
				initView();
			}
		}
	   

    /**
     * super.onTouchEvent always runs, so the list keeps scrolling while the header stretches.
     */
    @Override
	public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
			
		case MotionEvent.ACTION_MOVE:
			// Recomputed on every move, so only the last move before release decides the refresh.
			refreshPending = false;
			currentTouchY = ev.getY();
			int distance = (int) (lastTouchY - currentTouchY);
			lastTouchY = currentTouchY;
			int moveUp = (int) Math.abs(ev.getX() - downX);
			int mdifx = (int) Math.abs(currentTouchY - downY);

			// The stretch happens only when the first visible position is 0, the vertical travel
			// from the down point exceeds touchSlop, and the horizontal travel is not larger than
			// the vertical travel.
			if (mdifx > touchSlop && getFirstVisiblePosition() <= 0 && moveUp <= mdifx) {
				if (headerContainer != null) {
					AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerContainer.getLayoutParams();
					// This uses the height before this move changes it.
					if (params.height > (defaultHeight / footerRatio)) {
						refreshPending = true;
					}
					// A downward drag (negative distance) always grows the header. An upward drag
					// shrinks it only while it is above its resting height. Example: at 600 px
					// with default 600, dragging down 30 px gives distance -30 and a height of
					// 630.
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
			// onRefresh runs at most once per release, and only if the last move saw the header
			// past the threshold.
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
     * heightScroller is started only when headerContainer is non-null, so the dereference below
     * follows that rule. Each frame applies the scroller's current Y as the height and invalidates
     * to get the next frame.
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
	@Override
	public void setXListViewListener(com.zaltatro.framework.component.widget.XListViewListener l) {
		refreshListener = l;
	}
    /**
     * Runs at most once per engagement because it clears footerEngaged first, and it records the
     * switch point for the ACTION_UP check. In footer mode the list's gesture is cancelled and the
     * pager gets a fresh, shifted ACTION_DOWN. Otherwise both the list and the pager are cancelled
     * and the list gets a fresh ACTION_DOWN. The copied events are recycled after use.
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

            // This event is not shifted by footerOffset, unlike events forwarded in footer mode.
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
    
    public void setTitleView(View adapter){
    	// Notifies titleAdapter only after the footer is initialized and an adapter is set.
    	if(footerInitialized && titleAdapter != null){
    		titleAdapter.notifyDataSetChanged();
    	}
    }
    /**
     * 往下滑动时快速滑动监听接口
     */
    public interface OnFlingFootListener {
        public void onFling(int velocity);
    }
    /**
     * Receives velocities from initView while the list flings.
     */
    private OnFlingFootListener flingListener;
    public void setOnFlingFootListener(OnFlingFootListener listener) {
        this.flingListener = listener;
    }

	/**
	 * When a fling starts, the list's private VelocityTracker and active pointer id are read, and
	 * flingHelper is restarted from that velocity. Any failure is printed and the fling is not
	 * seeded. Only actual state changes are forwarded to onScrollStateChanged.
	 */
	@Override
	void reportScrollStateChange(int newState){
		if(newState == SCROLL_STATE_FLING){
			try {
				flingHelper.abortAnimation();
				// 通过反射读取AbsListView的速度追踪器, 得到当前抛动速度
				Field privateStringField = AbsListView.class.getDeclaredField("mVelocityTracker");
				privateStringField.setAccessible(true);
				VelocityTracker mVelocityTracker =(VelocityTracker)privateStringField.get(this);
			
				Field privateActivePointerID = AbsListView.class.getDeclaredField("mActivePointerId");
				privateActivePointerID.setAccessible(true);
				// The Y velocity is negated so that scrolling toward later rows is positive. For
				// example, an upward flick measured at -3000 becomes 3000.
				int velocity = (int) (-mVelocityTracker.getYVelocity(privateActivePointerID.getInt(this)));
				flingVelocity = velocity;
				// A negative velocity starts at the top of the range and a positive one at 0, so
				// flingHelper has room to move within 0..MAX_VALUE either way.
				int startY = flingVelocity < 0 ? Integer.MAX_VALUE : 0;
				flingHelper.fling(0, startY, 0, flingVelocity, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A repeated state is dropped here, so onScrollStateChanged sees each state once per
		// change.
		if (newState != lastScrollState){
			lastScrollState = newState;
			onScrollStateChanged(this,newState);
		}
	}
	
	private int flingVelocity;

}
