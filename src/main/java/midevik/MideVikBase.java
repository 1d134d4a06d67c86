/*
 * An abstract RelativeLayout that places a title view on top and the list from createPullRootView
 * below it. It reads header and title layouts, their heights and a parallax flag from XML
 * attributes. Its touch handling turns a downward vertical drag, begun while isPullReady is true,
 * into header scroll values passed to onHeaderScroll and to any PullZoomListener. The gesture ends
 * with onPullRelease when the finger lifts after moving. onInterceptTouchEvent decides when a drag
 * starts; onTouchEvent then consumes it and calls handleMove for each MOVE.
 */
package midevik;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.widget.HackyViewPager;

public abstract class MideVikBase extends RelativeLayout implements AttributeListener {

    /**
     * ===========================================================
     * Fields --
     * ===========================================================
     */
    protected XMideVik pullRootView;

    protected int screenHeight;

    protected int screenWidth;

    public int titleHeight;

    public int headerHeight;

    protected View headerView;

    protected HackyViewPager pager;

    protected View titleView;
    private float downX;
    private float downY;
    private float startX;
    private float startY;
    private int touchSlop;
    private PullZoomListener pullListener;
    /**
     * Set once the first move with a zero scroll value has been sent to the list as a synthetic
     * DOWN. It is cleared on each DOWN, UP and CANCEL.
     */
    private boolean dispatched;
    /**
     * If parallax effect.
     */
    private boolean parallaxEnabled = true;
    /**
     * If moved to trigger the onPullRelease event.
     */
    private boolean moved = false;
    /* Hide header or not */
    private boolean hideHeader = false;
    /*
     * Whether a pull drag is in progress.
     */
    public boolean dragging = false;
    private boolean zoomEnabled = true;


    public MideVikBase(Context context) {
        this(context, null);
    }

    public MideVikBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Because init is called from the constructor, subclass overrides of init,
        // createPullRootView and onAttributeSet run before the subclass's own field initializers.
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attr) {
        setGravity(Gravity.CENTER);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // The context must be an Activity; any other context fails the cast below.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        pullRootView = createPullRootView(context, attr);

        if (attr != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            TypedArray a = getContext().obtainStyledAttributes(attr, R.styleable.XMideVik);
            // Attribute indices as used here: 0 is the header height, 1 the header layout, 2 the
            // parallax flag, 3 the title layout and 4 the title height.
            int id = a.getResourceId(1, 0);
            if (id > 0) {
                headerView = inflater.inflate(id, null, false);
            }

            int titleId = a.getResourceId(3, 0);
            if (titleId > 0) {
                titleView = inflater.inflate(titleId, null, false);
            }

            // Missing heights fall back to the dimension resources titleViewHeight and
            // headViewHeight.
            titleHeight = (int) a.getDimension(4,
                    getResources().getDimensionPixelSize(R.dimen.titleViewHeight));

            headerHeight = (int) a.getDimension(0,
                    getResources().getDimensionPixelSize(R.dimen.headViewHeight));

            parallaxEnabled = a.getBoolean(2, true);

            // Subclass hook, called after the attributes are read and before the title view and
            // list are added.
            onAttributeSet(attr);

            a.recycle();
        }

        // title , pullRootView
        if (titleView != null) {
            addView(titleView, LayoutParams.MATCH_PARENT, titleHeight);

            LayoutParams lp_w = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp_w.addRule(BELOW, titleView.getId());

            pullRootView.setLayoutParams(lp_w);
            addView(pullRootView, lp_w);

        } else {
            // Without attributes, titleView is never inflated, so construction always ends here; a
            // title layout attribute is required.
            throw new RuntimeException("必须包含 TitleView ");
        }

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT > 15) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    public void setOnPullZoomListener(PullZoomListener pullListener) {
        this.pullListener = pullListener;
    }

    protected abstract XMideVik createPullRootView(Context context, AttributeSet attr);

    public XMideVik getPullRootView() {
        return pullRootView;
    }

    public View getHeaderView() {
        return this.headerView;
    }

    public boolean isZoomEnabled() {
        return this.zoomEnabled;
    }

    public boolean isMoved() {
        return moved;
    }

    public boolean isParallax() {
        return parallaxEnabled;
    }

    public boolean isHideHeader() {
        return hideHeader;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setParallax(boolean parallax) {
        this.parallaxEnabled = parallax;
    }


    public void setHideHeader(boolean hideHeader) {
        this.hideHeader = hideHeader;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        KGLog.e(MideVik.logTag, "onInterceptTouchEvent ");
        // With zoom off or the header hidden, no event is ever intercepted and the children get
        // the whole gesture.
        if (!isZoomEnabled() || isHideHeader()) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;

            default:
                // Once dragging, every later non-DOWN event is taken at once so the drag goes to
                // onTouchEvent.
                if (ev.getAction() != MotionEvent.ACTION_DOWN && dragging) {
                    return true;
                }

                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    boolean flag = isPullReady();
                    KGLog.e(MideVik.logTag, "isready 4---->" + flag);
                    if (flag) {
                        // Records the gesture start. startY stays fixed while downY tracks the
                        // latest position.
                        downY = startY = ev.getY();
                        downX = startX = ev.getX();
                        dragging = false;
                    }
                    break;
                }

                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    boolean b = isPullReady();

                    KGLog.e(MideVik.logTag, "isready 2---->" + b);

                    if (b) {
                        float curX = ev.getX();
                        float curY = ev.getY();

                        final float diffY = curY - downY;
                        final float diffX = curX - downX;
                        final float absDiffY = Math.abs(diffY);

                        // A drag starts only when the vertical move passes the touch slop, is
                        // larger than the horizontal move, and goes downward by at least 1 px.
                        // With a slop of 8, dy 12 and dx 5 starts a drag; dy -12 or dx 15 does
                        // not.
                        if (absDiffY > touchSlop) {
                            if (absDiffY > Math.abs(diffX)) {
                                boolean flag1 = isPullReady();
                                KGLog.e(MideVik.logTag, "isready 3---->" + flag1);
                                if (diffY >= 1F && flag1) {
                                    downY = curY;
                                    downX = curX;
                                    dragging = true;
                                }
                            }
                        }
                    } else {
                        // While the list is not ready, the start point keeps following the finger,
                        // so a drag that becomes ready later measures from that point.
                        downY = startY = ev.getY();
                        downX = startX = ev.getX();
                    }
                }
                break;
        }

        return dragging;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isZoomEnabled() || isHideHeader()) {
            KGLog.e(MideVik.logTag, "return 1---->");
            return false;
        }

        // A DOWN that touches a screen edge is refused.
        if ((ev.getAction() == MotionEvent.ACTION_DOWN) && (ev
                .getEdgeFlags() != 0)) {
            KGLog.e(MideVik.logTag, "return 2---->");
            return false;
        }

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                dispatched = false;
                boolean flag = isPullReady();
                KGLog.e(MideVik.logTag, "isready 1---->" + flag);
                if (flag) {
                    downY = startY = ev.getY();
                    downX = startX = ev.getX();
                    // Claiming the DOWN lets the later MOVE and UP events of this gesture reach
                    // this view.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pager != null)
                    pager.setScroll(false);
                dispatched = false;
                if (dragging) {
                    dragging = false;
                    if (isMoved()) {
                        // The subclass reacts first, then the listener. moved is cleared only
                        // here, on a release after at least one dragged MOVE.
                        onPullRelease();

                        if (null != pullListener) {
                            pullListener.onPullRelease();
                        }
                        moved = false;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // downY is updated before handleMove, so handleMove measures from startY to
                    // the current position.
                    downY = ev.getY();
                    downX = ev.getX();

                    // header handle: set header width and height
                    handleMove(ev);

                    // Records that a dragged MOVE happened, which is what lets UP fire
                    // onPullRelease.
                    moved = true;
                    return true;
                }
                break;
        }

        KGLog.e(MideVik.logTag, "return 3---->" + ev.getAction());
        return false;
    }

    private void handleMove(MotionEvent event) {
        float deltaY = downY - startY;
        // Only downward pulls give a value, which is negative and scaled by 1/2.5: 100 px down
        // gives -40, and any upward move gives 0.
        int newScrollValue = Math.round(Math.min(-deltaY, 0) / 2.5F);

        // At zero the finger is at or above the start, so the gesture goes to the list instead,
        // letting it scroll.
        if (newScrollValue == 0 && pullRootView != null) {
            // the first forwarded move is sent to the list as a DOWN event
            if (!dispatched) {
                MotionEvent ev = MotionEvent.obtain(event);
                // After interception the list's gesture was cancelled, so it is sent a fresh DOWN
                // built from a copy of this event. The copy is recycled after dispatch.
                ev.setAction(MotionEvent.ACTION_DOWN);
                dispatched = true;
                pullRootView.dispatchTouchEvent(ev);
                ev.recycle();
            } else {
                pullRootView.dispatchTouchEvent(event);
            }
        }
        // onHeaderScroll receives every value, including 0, which in MideVik returns the header to
        // its rest height.
        onHeaderScroll(newScrollValue);
        if (null != pullListener) {
            pullListener.onHeaderScroll(newScrollValue);
        }
    }

    public View getTitleView() {
        return titleView;
    }

    protected abstract void onPullRelease();

    protected abstract void onHeaderScroll(int newScrollValue);

    protected abstract boolean isPullReady();

    /**
     * These callbacks mirror the two abstract hooks and are called after the subclass's own
     * handling.
     */
    public interface PullZoomListener {
        void onPullRelease();

        void onHeaderScroll(int newScrollValue);
    }

}
