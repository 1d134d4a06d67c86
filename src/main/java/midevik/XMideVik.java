/*
 * ListView with one menu row and a ViewPager footer below it, which hands touch control between
 * the list and the footer. When the first visible item is 2 or later while the finger moves up,
 * mChildMoving turns on, and touch events then go to the menu view or, shifted by the menu height,
 * to the footer pager; unlock hands control back. A switch in the middle of a gesture sends a
 * cancel to the side losing it and a synthetic down to the side gaining it. Scroll callbacks are
 * passed to an optional zoomView and drive a header alpha callback, and fling speed at a switch
 * can be passed on.
 */
package midevik;

import android.content.Context;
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
import android.widget.ListView;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.widget.HackyViewPager;

import java.lang.reflect.Field;

public class XMideVik extends ListView implements AbsListView.OnScrollListener {
    /**
     * Its first visible child's top decides, on each down, whether control returns to the list.
     */
    private AbsListView childListView;
    /**
     * Its setScroll receives true while this list is scrolling and false when it is idle.
     */
    private HackyViewPager childPager;
    public static String logTag = "XScrollView";

    /**
     * When true, dispatchTouchEvent consumes every event without passing it anywhere.
     */
    private boolean childMove = false;

    private PullScroller scroller;// 私有的Scroller
    /**
     * 记住上次触屏位置的Y坐标值，用于计算出偏移量
     */
    private float lastTouchY;
    /**
     * 运算得到MotionEvent的变化偏移量
     */
    private float mDiffY;
    /**
     * 是否需要拦截这一次事件分发
     */
    private boolean mInterceptPending;

    /**
     * 菜单视图（头部）
     */
    protected View menuView;

    /**
     * 主体部分
     */
    private ViewPager footerPager;
    /**
     * 菜单的高度
     */
    protected int menuHeight;
    /**
     * Offscreen page limit, stored until addFooter applies it; defaults to 2.
     */
    private int footerPageLimit;
    /**
     * Set by showFooter; before then, setters store values instead of applying them to the pager.
     */
    private boolean footerReady;

    private Context context;
    private PagerAdapter footerAdapter;
    private BaseAdapter menuAdapter;

    /**
     * True while touch events go to the menu view and footer pager instead of the list.
     */
    private boolean mChildMoving;
    /**
     * Gates both adding the footer and switching touch to it.
     */
    private boolean initFooterView;
    /**
     * Whether the latest reported scroll state was a fling; read by onScroll and unlock.
     */
    private boolean fromFling;
    private PullToZoomHelper pendingFling;
    /**
     * Y of the move that performed a hand-over, or -1; an ACTION_UP within touchSlop of it becomes
     * a cancel.
     */
    private float downY;

    private int touchSlop;
    private int scrollState;
    private int mFlingVelocity;
    private int headerHeight;
    private int minFlingVelocity;
    private PullToZoomHelper flingHelper;
    private FlingFootListener flingListener;
    private BackAlphaListener backAlphaListener;

    /**
     * Set only by the three-argument constructor, so every use checks it for null.
     */
    private MideVik zoomView;

    /**
     * init does not use zoomView, so assigning it afterwards is enough.
     */
    public XMideVik(Context context, AttributeSet attrs, MideVik zoomView) {
        super(context, attrs);
        init(context);
        this.zoomView = zoomView;
    }

    public XMideVik(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Receives the fling speed when control passes to the footer during a fling.
     */
    public interface FlingFootListener {
        void onFling(int velocity);
    }

    private void notifyFlingFoot() {
        if (flingListener == null) return;
        // The PullScroller's Y speed comes from the fling started in reportScrollStateChange; it
        // is reported only above the system minimum fling velocity.
        int v = (int) scroller.getCurrVelocity();
        if (Math.abs(v) > minFlingVelocity)
            flingListener.onFling(v);
    }

    /**
     * Hands the pending helper's velocity, negated, to flingHelper, again only above the minimum
     * fling velocity.
     */
    private void flingPending() {
        if (pendingFling == null) return;
        int v = pendingFling.getFlingVelocity();
        if (Math.abs(v) > minFlingVelocity)
            flingHelper.fling(-v);
    }

    private void init(Context context) {
        setOnScrollListener(this);
        this.context = context;
        scroller = new PullScroller(context);

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();//获取mTouchSlop值
        initFooterView = true;
        footerReady = false;
        setVerticalScrollBarEnabled(false);
        setDividerHeight(0);
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setCacheColorHint(0x00000000);
        footerPageLimit = 2;

        // Removes itself on the first layout pass and shows the footer pager below the menu row.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once, after init has set menuHeight: the footer's height is the list height
                // + 4 − the menu height, for example 1000 + 4 − 120 = 884.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                showFooter(getHeight() + 4 - menuHeight);
            }
        });

        footerPager = new ViewPager(context) {
            private float touchDownX;
            private float touchDownY;

            // Takes over a move once it passes touchSlop on either axis, unless mChildMoving is
            // set; otherwise ViewPager's own interception decides.
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(event.getX() - touchDownX) > touchSlop
                                || Math.abs(event.getY() - touchDownY) > touchSlop) {
                            if (!mChildMoving) {
                                return true;
                            }
                        }
                }
                return super.onInterceptTouchEvent(event);
            }
        };
        footerPager.setId(R.id.xview_content);
        menuHeight = com.dalvotix.client.util.DisplayUtil.dip2px(context, 40.0F);
        footerPager.setBackgroundColor(getResources().getColor(R.color.gen));
        // -1 means no hand-over Y is recorded.
        downY = -1;
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        // Target of flingPending.
        flingHelper = new PullToZoomHelper(this, true);
    }

    //拦截childView滑动事件。
    public void setChildMove(boolean l) {
        childMove = l;
    }

    public void setChildPager(HackyViewPager childPager) {
        this.childPager = childPager;
    }

    public void setChildListView(AbsListView listView) {
        this.childListView = listView;
    }

    private void addFooter(int footerHeigth) {
        // A height of 0 leaves the footer unattached; otherwise the stored page limit and adapter
        // are applied here.
        if (footerHeigth == 0) return;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerHeigth);
        footerPager.setLayoutParams(params);
        addFooterView(footerPager);
        footerPager.setOffscreenPageLimit(footerPageLimit);
        footerPager.setAdapter(footerAdapter);
    }

    /**
     * Single-row adapter: the row is menuView, or a blank View when none is set, made menuHeight
     * tall, and the same view is returned on each call. setMenuView refreshes it once the footer
     * is ready, so it must exist by then.
     */
    public void initMenuAdapter() {
        menuAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = menuView == null ? new View(context) : menuView;
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) v.getLayoutParams();
                if (params == null) {
                    params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, menuHeight);
                } else {
                    params.height = menuHeight;
                }
                v.setLayoutParams(params);
                return v;
            }
        };
        setAdapter(menuAdapter);
    }

    public void setXScrollAdapter(PagerAdapter adapter) {
        // Before the footer is added, the adapter is stored for addFooter; after that it goes
        // straight to the pager.
        if (footerReady) {
            footerPager.setAdapter(adapter);
        } else
            footerAdapter = adapter;
    }

    public void setOffscreenPageLimit(int limit) {
        // Same split as setXScrollAdapter: stored before the footer exists, applied directly
        // afterwards.
        if (footerReady) {
            footerPager.setOffscreenPageLimit(limit);
        } else
            footerPageLimit = limit;
    }

    /**
     * Only has an effect on adding the footer if set before the first layout pass; on later
     * gestures it also controls the hand-over.
     */
    public void setInitFooterView(boolean flag) {
        initFooterView = flag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 获取列表中第一个可见元素的顶部位置
     */
    private int getFirstVisibleViewTop() {
        // -2 is returned with no child list or no children, and it never equals 0, so
        // dispatchTouchEvent's return to the list does not happen.
        if (childListView != null && childListView.getChildAt(0) != null) {
            return childListView.getChildAt(0).getTop();
        }
        return -2;
    }

    /**
     * 分发触摸事件：需要时把事件交给底部的 footerPager 处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Returning true without calling super means neither the list nor the footer sees the
        // event.
        if (childMove) {
            KGLog.e(logTag, "手势自己处理");
            return true;
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = ev.getY();
            mInterceptPending = false;
            //如果能滚动到第3个position，说明滑出去了一个屏幕高度以上
            if (getFirstVisiblePosition() > 1 && initFooterView) {//在firstPos大于1的时候，才设mChildMoving = true
                mChildMoving = true;
            }
            if (getFirstVisibleViewTop() == 0 && getMenuView().getTop() <= 0) {
                mChildMoving = false;
            }

        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float thisY = ev.getY();
            // Positive mDiffY means the finger is moving down; onScroll and unlock read the last
            // value.
            mDiffY = thisY - lastTouchY;
            lastTouchY = thisY;
            if (interceptMoveEvent(ev)) {
                KGLog.e(logTag, "在移动---手势自己处理");
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A gesture that ends within touchSlop of the hand-over point is turned into a cancel,
            // so it does not end as a tap.
            if (downY != -1 && Math.abs(ev.getY() - downY) < touchSlop) {//当滑动轨迹小于touchslop的时候，就将up事件转化为cancel事件
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
            downY = -1;
        }

        // While the footer has control, every event goes there and the list sees none.
        if (mChildMoving) {
            dispatchToFooter(ev);
            KGLog.e(logTag, "mChildMove---手势自己处理");
            return true;
        }

        KGLog.e(logTag, "dispatchTouchEvent---手势自己处理");

        return super.dispatchTouchEvent(ev);

    }

    private void dispatchToFooter(MotionEvent ev) {
        // The menu view gets the event first at the original coordinates. Only if it does not
        // consume it is the same event shifted up by menuHeight into the coordinates of the
        // footer, which sits below the menu row.
        if (menuView.dispatchTouchEvent(ev)) return;
        ev.setLocation(ev.getX(), ev.getY() - menuHeight);
        try {
            footerPager.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // childPager.setScroll gets false when idle and true while touch-scrolling or flinging.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                if (childPager != null)
                    childPager.setScroll(false);
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
            case SCROLL_STATE_FLING:
                if (childPager != null)
                    childPager.setScroll(true);
                break;
        }
        fromFling = scrollState == SCROLL_STATE_FLING;
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                if (zoomView != null)
                    zoomView.resetMaskLayout();
                break;
            // During a fling, resetMaskLayout runs only while the menu row's top plus zoomView's
            // title and header heights is still above headerHeight.
            case SCROLL_STATE_FLING:
                if (zoomView != null && getMenuView() != null
                        && getMenuView().getTop() + zoomView.titleHeight + zoomView.headerHeight
                        < headerHeight) {
                    zoomView.resetMaskLayout();
                }
                break;
        }

        if (zoomView != null)
            zoomView.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void postOnAnimation(Runnable action) {
        // Advances the PullScroller each time an animation callback is posted, in addition to
        // computeScroll.
        scroller.computeScrollOffset();
        super.postOnAnimation(action);
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    /**
     * 头部变化接口
     */
    public void setOnBackAlpha(BackAlphaListener backAlphaListener) {
        this.backAlphaListener = backAlphaListener;
    }

    public interface BackAlphaListener {
        void onAlphaChanged(float alpha);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (zoomView != null)
            zoomView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        //headerView和titlView渐变
        if (menuView != null && zoomView != null) {
            float top = menuView.getTop();
            float histHeight = headerHeight - zoomView.titleHeight;
            // alpha = (h − top) / h with h = headerHeight − titleHeight, clamped to 0..1 and set
            // to 0 while the menu top is below h. For example, h 400 and top 100 give 0.75, and
            // top −50 gives 1.125, clamped to 1.
            float alpha = (headerHeight - zoomView.titleHeight - top) / (headerHeight - zoomView.titleHeight);
            if (backAlphaListener != null) {
                if (alpha < 0)
                    alpha = 0;
                if (alpha > 1) {
                    alpha = 1;
                }
                if (top > histHeight) {
                    alpha = 0;
                }
                backAlphaListener.onAlphaChanged(alpha);
            }
        }

        KGLog.e(logTag, "onScroll1---》" + firstVisibleItem);

        KGLog.e(logTag, "mInitFooterView---》" + initFooterView);
        KGLog.e(logTag, "mChildMove---》" + mChildMoving);
        KGLog.e(logTag, "mDiffY---》" + mDiffY);

        // Hands control to the footer the first time item 2 or later is first visible while the
        // last move was upward; mInterceptPending makes the next ACTION_MOVE in dispatchTouchEvent
        // do the switch. During a fling the speed is also reported.
        if (firstVisibleItem > 1//item2刚出现在第一个时就出现footer
                && initFooterView && !mChildMoving && mDiffY < 0) {
            mChildMoving = true;
            mInterceptPending = true;
            if (fromFling) {
                notifyFlingFoot();
            }
        }

    }

    public void unlock() {
        KGLog.e(PullToZoomHelper.logTag, "unLock 1");
        // Returns control to the list only if the footer has it and the last move was not upward.
        if (!mChildMoving || mDiffY < 0.0F)
            return;

        KGLog.e(PullToZoomHelper.logTag, "unLock");

        mChildMoving = false;
        mInterceptPending = true;
        // With mChildMoving already false, this synthetic cancel at (0, 0) reaches the list's own
        // dispatch; the pending helper's velocity then goes to flingHelper.
        if (fromFling) {//模拟cancel事件结束fling，并把剩余速度交给flingHelper
            dispatchTouchEvent(MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0));
            flingPending();
            KGLog.e(PullToZoomHelper.logTag, "unLock 3");
        }
        Log.i("jdoe", "unlock in");
    }

    public void setPendingFling(PullToZoomHelper helper, int state) {
        // 2 is the value of SCROLL_STATE_FLING.
        fromFling = state == 2;
        pendingFling = helper;
    }

    @Override
    public void computeScroll() {
        //根据系统所给的时间通知scroller模拟滚动
        scroller.computeScrollOffset();
    }

    /**
     * Runs once per pending hand-over: it clears the flag and records the Y for the touchSlop
     * check on up. The incoming event is changed into a cancel, and dispatchTouchEvent then
     * returns true, so it goes no further.
     */
    private boolean interceptMoveEvent(MotionEvent moveEvent) {
        if (!mInterceptPending) {
            return false;
        }
        mInterceptPending = false;
        downY = moveEvent.getY();
        KGLog.e(logTag, "mChildMove " + mChildMoving);
        // Switching to the footer: the list is cancelled, and the footer gets a copy turned into a
        // down at menu-shifted coordinates.
        if (mChildMoving) {
            moveEvent.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(moveEvent);
            MotionEvent newEvent = MotionEvent.obtain(moveEvent);
            newEvent.setLocation(moveEvent.getX(), moveEvent.getY() - menuHeight);
            newEvent.setAction(MotionEvent.ACTION_DOWN);
            footerPager.dispatchTouchEvent(newEvent);
            newEvent.recycle();
        } else {
            // Switching to the list: the list and the footer are both cancelled, then the list
            // gets a fresh down at the same point.
            moveEvent.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(moveEvent);
            footerPager.dispatchTouchEvent(moveEvent);
            MotionEvent newEvent = MotionEvent.obtain(moveEvent);
            newEvent.setAction(MotionEvent.ACTION_DOWN);
            super.dispatchTouchEvent(newEvent);
            newEvent.recycle();
        }
        return true;
    }

    public ViewPager getFooterPager() {
        return footerPager;
    }


    public void setMenuView(View menuView) {
        this.menuView = menuView;
        // Before the footer is ready, no refresh is needed: getView picks up menuView when the
        // list lays out.
        if (footerReady) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    public void setMenuHeight(int menuHeight) {
        this.menuHeight = menuHeight;
        // Requires menuView to be set. The footer is then resized with the same list height + 4 −
        // menu formula as the first layout.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) menuView.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, menuHeight);
        } else {
            params.height = menuHeight;
        }
        menuView.setLayoutParams(params);

        // 重设 footerPager 高度
        int footerPagerHeight = getHeight() + 4 - menuHeight;
        AbsListView.LayoutParams pagerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerPagerHeight);
        footerPager.setLayoutParams(pagerParams);
    }

    /**
     * Sets how far the footer pager may slide up: the pager is made that tall.
     */
    public void setMaxOffset(int maxOffset) {
        AbsListView.LayoutParams pagerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, maxOffset);
        footerPager.setLayoutParams(pagerParams);
    }

    public int getMenuHeight() {
        return menuHeight;
    }

    public View getMenuView() {
        return menuView;
    }

    public void setOnFlingFootListener(FlingFootListener flingListener) {
        this.flingListener = flingListener;
    }

    public void reportScrollStateChange(int newState) {

        // On a fling, reads AbsListView's private velocity tracker and active pointer by
        // reflection, then starts the PullScroller on Y with the negated velocity so
        // notifyFlingFoot can read the speed later. The start is 0 for positive velocity and
        // Integer.MAX_VALUE for negative, so the motion stays inside [0, Integer.MAX_VALUE]. A
        // reflection failure is printed, and the state change is still reported.
        if (newState == SCROLL_STATE_FLING) {
            try {
                scroller.abortAnimation();
                Class clz = AbsListView.class;
                Field vtField = clz.getDeclaredField("mVelocityTracker");
                vtField.setAccessible(true);
                VelocityTracker vt = (VelocityTracker) vtField.get(this);

                Field pointField = clz.getDeclaredField("mActivePointerId");
                pointField.setAccessible(true);
                int pointerId = pointField.getInt(this);

                final float velocity = vt.getYVelocity(pointerId);
                mFlingVelocity = (int) (-velocity * 1.0F);
                int booleans = 0;
                if (mFlingVelocity < 0)
                    booleans = Integer.MAX_VALUE;

                scroller.fling(0, booleans, 0, mFlingVelocity, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // onScrollStateChanged runs only when the state differs from the last one reported here.
        if (newState != scrollState) {
            scrollState = newState;
            onScrollStateChanged(this, newState);
        }
    }

    /**
     * 填充下拉后生成的空白位置
     */
    public void layoutFooterFull() {
        if (getHeight() > 0 && footerPager != null && zoomView != null) {
            // Footer height = list height − menu − header + title; for example, 1000 − 120 − 400 +
            // 100 = 580. Skipped while the height is 0 or without zoomView.
            int footerPagerHeight = getHeight() - menuHeight - headerHeight + zoomView.titleHeight;
            AbsListView.LayoutParams pagerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerPagerHeight);
            footerPager.setLayoutParams(pagerParams);
        }
    }

    public void layoutFooterCollapsed() {
        if (getHeight() > 0 && footerPager != null) {
            // Same height as the first layout pass.
            int footerPagerHeight = getHeight() + 4 - menuHeight;
            AbsListView.LayoutParams pagerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerPagerHeight);
            footerPager.setLayoutParams(pagerParams);
        }
    }

    /**
     * 重新设置 footerPager 高度
     */
    public void resizeFooter(int count, int itemHeight) {

        // Only shrinks the pager: 3 × 200 = 600 against a height of 884 applies, but 5 × 200 =
        // 1000 is ignored.
        int footerPagerHeight = count * itemHeight;
        if (footerPagerHeight <= footerPager.getHeight()) {
            AbsListView.LayoutParams pagerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerPagerHeight);
            footerPager.setLayoutParams(pagerParams);
        }
    }

    public void showFooter(int height) {
        KGLog.d("xpull", "showFooterView");

        // With initFooterView false, nothing is added and footerReady stays false, so setters keep
        // only storing values.
        if (initFooterView) {
            KGLog.d("xpull", "initMainLayout");
            addFooter(height);
            footerReady = true;
        }
    }


}
