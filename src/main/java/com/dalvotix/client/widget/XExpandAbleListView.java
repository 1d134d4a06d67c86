/*
 * Expandable list with a stretchable header and footer: dragging down at the top grows the header,
 * dragging up at the last item grows the footer's bottom margin, and releasing either past its
 * threshold calls the refresh or load-more listener. onTouchEvent feeds move deltas through
 * onPullMove into updateHeaderHeight or updateFooterMargin. On release, resetHeader and
 * resetFooter start the shared Scroller, and computeScroll applies its frames to whichever part
 * scrollMode names. The refreshing and loadingMore flags block repeat callbacks until stopRefresh
 * and stopLoading clear them, and the list registers itself as its own scroll listener, forwarding
 * each callback to the caller's.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.widget.XListView;
import com.zaltatro.framework.component.widget.XListViewFooter;
import com.zaltatro.framework.component.widget.XListViewHeader;
import com.dalvotix.client.R;
import midevik.PullToZoomHelper;

/***
 * XListView 风格的可展开列表，支持下拉刷新和上拉加载更多。
 *   可使用getXListViewHeader和getXListViewFooter来获取头和尾布局，如设置背景等；
 *   设置setHeaderViewHeight可以改变头布局的高度；
 *
 */

public class XExpandAbleListView extends ExpandableListView implements AbsListView.OnScrollListener
{

    private String tag = "XListView" ;

    protected XListViewHeader headerView ;
    private TextView headerTime;
    protected RelativeLayout headerContent;
    /**
     * Pull distance past which a released header starts a refresh, and the height it settles at
     * while refreshing; written from the header content's measured height on global layout or by
     * setHeaderViewHeight.
     */
    private int headerHeight ;

    protected XListViewFooter footerView ;
    private boolean footerAdded ;
    /**
     * 列表项总数
     */
    private int totalItemCount ;

    /**
     * The caller's listener; the list itself stays registered with AbsListView, so this one only
     * receives what onScroll and onScrollStateChanged forward.
     */
    private OnScrollListener scrollListener ;
    protected XListView.IXListViewListener refreshListener ;

    protected int touchSlop ;

    private boolean pullRefreshEnabled = true ;/** 是否可下拉刷新 **/
    private boolean refreshing = false ;              /** 是否正在刷新 **/
    private boolean pullLoadEnabled = true ;//是否可上拉加载更多
    private boolean autoLoadEnabled = false ;//是否自动加载更多
    private boolean loadMoreEnabled = true ;
    /**
     * When set, a down skips onRefreshReady, pulls don't stretch the header, and a release never
     * starts a refresh.
     */
    protected boolean pullDisabled = false ;/** 当子类有滑动操作时，主类无下拉刷新操作 条件分别添加判断 **/
    /**
     * -1 means there is no previous raw Y; onTouchEvent seeds it from the next event it sees and
     * sets it back on up and cancel.
     */
    private float lastRawY = -1 ;
    private float downY = 0 ;

    public XExpandAbleListView( Context context )
    {
        super( context );
        initView( context );


    }

    public XExpandAbleListView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        initView( context );

    }

    public XExpandAbleListView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        initView( context );

    }

    private void initView( Context context )
    {

        /** 隐藏了最左边的小箭头 **/
        super.setGroupIndicator( getResources().getDrawable( R.drawable.transparent ) ) ;
        setBackgroundColor( SkinManager.getInstance().getInteger( R.color.b_color_c4 ) ) ;
        scroller = new Scroller( context, new DecelerateInterpolator() ) ;

        // Registers the list as its own scroll listener through super, because the override below
        // only stores the caller's listener; this keeps totalItemCount current and auto-load
        // working.
        super.setOnScrollListener( this ) ;
        touchSlop = ViewConfiguration.get( getContext() ).getScaledTouchSlop() ;

        // init header view
        headerView = new XListViewHeader( context ) ;
        headerView.setClickable( true ) ;
        headerContent = ( RelativeLayout )headerView.findViewById( R.id.xlistview_header_content ) ;

        this.headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);

        addHeaderView( headerView ) ;

        // init footer view
        footerView = new XListViewFooter( context ) ;
        footerView.setOrientation( LinearLayout.VERTICAL ) ;

        // The header's height is known only after layout, so it is read from the content then;
        // until that happens headerHeight is 0 and any nonzero visible header counts as past the
        // threshold.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings( "deprecation" )
            @Override
            public void onGlobalLayout()
            {
                headerHeight = headerContent.getHeight() ;
                getViewTreeObserver().removeGlobalOnLayoutListener( this ) ;
            }
        } ) ;
    }

    @Override
    public void setAdapter( ListAdapter adapter )
    {
        if ( !footerAdded )
        {
            footerAdded = true ;
            addFooterView( footerView ) ;
        }
        // 点击footer事件 ：最下方是否可以下拉
        footerView.setClickable( true ) ;
        headerView.setClickable( true ) ;
        footerView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                startLoadMore() ;
            }
        } ) ;
        super.setAdapter( adapter ) ;
    }

    @Override
    public void setAdapter( ExpandableListAdapter adapter )
    {
        // The footer is added only on the first call, so setting another adapter doesn't stack
        // footers; the click listener is replaced each time.
        if ( !footerAdded )
        {
            footerAdded = true ;
            addFooterView( footerView ) ;
        }
        // 点击footer事件 ：最下方是否可以下拉
        footerView.setClickable( true ) ;
        headerView.setClickable( true ) ;
        footerView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                startLoadMore() ;
            }
        } ) ;
        super.setAdapter( adapter ) ;
    }



    /**
     * enable or disable pull down refresh feature.
     *
     * @param enable
     */
    public void setPullRefreshEnable( boolean enable )
    {
        pullRefreshEnabled = enable ;
        if ( !pullRefreshEnabled )
        {
            // Only the content is hidden: pulls still stretch the header, but its state is not
            // updated and a release just collapses it.
            headerContent.setVisibility(INVISIBLE);
        }
        else
        {
            headerContent.setVisibility( VISIBLE ) ;
        }
    }

    /**
     * enable or disable pull up load more feature.
     *
     * @param enable
     */
    public void setPullLoadEnable( boolean enable )
    {
        pullLoadEnabled = enable ;
        if ( !pullLoadEnabled )
        {
            footerView.hide() ;
            footerView.setOnClickListener( null ) ;
        }
        else
        {
            // Re-enabling clears loadingMore, so a pending load counts as finished and the footer
            // goes back to state 0.
            loadingMore = false ;
            footerView.show() ;
            footerView.setState( 0 ) ;
            footerView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v )
                {
                    startLoadMore() ;
                }
            } ) ;
        }
    }

    /**
     * set last refresh time
     *
     * @param time
     */
    public void setRefreshTime( String time )
    {
        this.headerTime.setText( time );
    }

    private void notifyScrollListener()
    {
        // Only listeners implementing PostScrollListener get this extra callback, which fires on
        // header pulls and on every Scroller frame.
        if (scrollListener instanceof PostScrollListener) {
            PostScrollListener listener = (PostScrollListener) scrollListener;
            listener.onPostScroll(this);
        }
    }

    /**
     * 更新头部的布局高度
     *
     * @param delta
     */
    private void updateHeaderHeight( float delta )
    {
        // Adds the damped delta to the current visible height; a negative delta shrinks it.
        headerView.setVisiableHeight( ( int )delta + headerView.getVisiableHeight() ) ;

        if ( pullRefreshEnabled && !refreshing )
        { // 未处于刷新状态，更新箭头
            // With headerHeight 200, a visible height of 201 selects state 1 and a height of 200
            // selects state 0.
            if ( headerView.getVisiableHeight() > headerHeight )
                headerView.setState( 1 ) ;
            else
                headerView.setState( 0 ) ;
        }

        // Keeps the first row, the header, pinned at the top while it is resized.
        setSelection( 0 ) ; // scroll to top each time
    }

    /*
     * 重置头部HeaderView的高度
     */
    public void resetHeader()
    {
        int height = headerView.getVisiableHeight() ;

        if ( height == 0 ) // not visible.
            return ;

        // refreshing and header isn't shown fully. do nothing.
        if ( refreshing && height <= headerHeight )
            return ;

        // Example: while refreshing with height 300 and headerHeight 200, it scrolls from 300 by
        // -100 over 400 ms and ends at 200; when not refreshing, it scrolls to 0.
        int finalHeight = 0 ; /* default: scroll back to dismiss header. */
        // is refreshing, just scroll back to show all the header.
        if ( refreshing && height > headerHeight )
            finalHeight = headerHeight ;

        // computeScroll reads scrollMode to decide whether Scroller frames set the header height
        // or the footer margin, so it has to be set before each startScroll.
        scrollMode = MODE_HEADER ;
        scroller.startScroll( 0, height, 0, finalHeight - height, SCROLL_DURATION ) ;
        // trigger computeScroll
        postInvalidate() ;
    }

    /**
     * 更新脚部的布局高度
     *
     * @param delta
     */
    private void updateFooterMargin( float delta )
    {
        // The margin grows with an upward drag; above PULL_LOAD_LIMIT_HEIGHT (50) the footer shows
        // state 1, otherwise state 0, and the state is left alone while a load runs.
        int margin = footerView.getBottomMargin() + ( int )delta ;
        if ( pullLoadEnabled && !loadingMore )
        {
            if ( margin > PULL_LOAD_LIMIT_HEIGHT )
            {
                footerView.setState( 1 ) ;
            }
            else
            {
                footerView.setState( 0 ) ;
            }
        }

        footerView.setBottomMargin( margin ) ;
    }

    /**
     * 重置脚部的布局高度
     */
    private void resetFooter()
    {
        int bottomMargin = footerView.getBottomMargin() ;
        if ( bottomMargin > 0 )
        {
            scrollMode = MODE_FOOTER ;
            // Animates the margin from its current value down to 0 over SCROLL_DURATION.
            scroller.startScroll( 0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION ) ;
            invalidate() ;
        }
    }

    /**
     * 开始加载，并触发界面
     */
    private synchronized void startLoadMore()
    {
        // Guards against repeat calls from footer clicks, releases, triggerLoadMore and auto-load;
        // loadingMore stays true until stopLoading or setPullLoadEnable(true) clears it.
        if ( loadingMore )
        {
            return ;
        }
        loadingMore = true ;
        footerView.setState( 2 ) ;
        // When the footer is marked empty, the footer still enters state 2 and loadingMore is set,
        // but onLoadMore is not called.
        if ( refreshListener != null && !footerView.isEmpty() )
        {
            refreshListener.onLoadMore() ;
        }
    }

    /**
     * 手指滑动时判定事件的处理
     *
     * @param event
     */
    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        try
        {
            // Seeds the previous Y when the gesture's down was not seen since the last reset.
            if ( lastRawY == -1 )
            {
                // 存放的是 前一个坐标的数值 Y坐标
                lastRawY = event.getRawY() ;
            }
            switch ( event.getAction() )
            {
                case MotionEvent.ACTION_DOWN:
                    lastRawY = event.getRawY() ;
                    downY = event.getY() ;
                    if ( null != refreshListener && !pullDisabled )
                    {
                        refreshListener.onRefreshReady() ;
                    }
                    break ;
                case MotionEvent.ACTION_MOVE:
                    // Pull tracking starts only once the finger is more than touchSlop from the
                    // down point, and lastRawY is not advanced before then, so the first delta
                    // carries the whole move: down at raw Y 100 and a move to 112 with touchSlop 8
                    // gives a delta of 12.
                    if ( ( int )Math.abs( event.getY() - downY ) > touchSlop )
                    {
                        final float deltaY = event.getRawY() - lastRawY ;
                        lastRawY = event.getRawY() ;
                        onPullMove( deltaY );
                    }
                    break ;
                case MotionEvent.ACTION_UP:
                    lastRawY = -1 ; // reset
                    // A header release is judged only while the first row is visible; otherwise
                    // the footer is checked.
                    if ( getFirstVisiblePosition() == 0 )
                    {
                        // invoke refresh
                        if ( pullRefreshEnabled && headerView.getVisiableHeight() > headerHeight )
                        {
                            if ( !pullDisabled )
                            {
                                headerView.setState( 2 ) ;
                                if ( refreshListener != null && !refreshing )
                                {
                                    refreshListener.onRefresh() ;
                                }
                                // refreshing is set after onRefresh, so the resetHeader call below
                                // settles the header at headerHeight instead of collapsing it.
                                refreshing = true ;
                                resetHeader() ;
                            }
                        }
                        else
                        {
                            resetHeader() ;
                        }
                    }
                    // 可以加载更多，且最后一项可见
                    else if ( loadMoreEnabled && getLastVisiblePosition() == totalItemCount - 1 )
                    {
                        // A load starts only if the footer was pulled past 50 px; either way the
                        // margin then animates back to 0.
                        if ( pullLoadEnabled && footerView.getBottomMargin() > PULL_LOAD_LIMIT_HEIGHT )
                        {
                            startLoadMore() ;
                        }
                        resetFooter() ;
                    }
                    break ;
                case MotionEvent.ACTION_CANCEL:
                    lastRawY = -1 ; // reset
                    resetHeader() ;
                    resetFooter() ;
                    break ;
            }
            // The base class still gets every event, so normal list scrolling keeps working.
            return super.onTouchEvent( event ) ;
        }
        catch ( Exception e )
        {
            // Any exception in touch handling is printed and the event is reported as unhandled.
            e.printStackTrace() ;
            return false ;
        }
    }
    /** Shows the header refreshing and tells the listener, as a release past the header would. */
    public void startRefresh()
    {
        // Returns early while a refresh runs, so onRefresh is not called twice.
        if ( refreshing )
            return ;
        refreshing = true ;
        headerView.setState( 2 ) ;
        // Opens the header straight to headerHeight, with no animation.
        headerView.setVisiableHeight( headerHeight ) ;
        setSelection( 0 ) ;
        if ( refreshListener != null )
            refreshListener.onRefresh() ;
    }

    /** Readies the header for a new refresh: no refresh running, header closed in its normal state. */
    public void prepareRefresh()
    {
        refreshing = false ;
        headerView.setState( 0 ) ;
        headerView.setVisiableHeight( 0 ) ;
    }

    /** Ends a refresh: the header closes. */
    public void stopRefresh()
    {
        if ( refreshing )
        {
            refreshing = false ;
            // Collapses the header to 0, because refreshing is now false.
            resetHeader() ;
        }
    }

    /** Ends a load: the footer shows its hint again. */
    public void stopLoading()
    {
        if ( loadingMore )
        {
            loadingMore = false ;
            footerView.setState( 0 ) ;
        }
    }

    public void triggerLoadMore(){
        if ( loadMoreEnabled && !loadingMore )
        {
            // Setting the margin to the threshold makes resetFooter animate it from 50 back to 0
            // after the load starts.
            footerView.setBottomMargin( PULL_LOAD_LIMIT_HEIGHT ) ;
            startLoadMore() ;
            resetFooter() ;
        }
    }

    public void setFooterEmpty( boolean flag )
    {
        if ( flag )
        {
            footerView.setEmpty( true );
        }
        else
        {
            footerView.setEmpty( false );
        }
        // The footer and its hint are hidden only when the footer is marked empty and the adapter
        // reports items; otherwise both are shown.
        if ( flag && ( getAdapter().getCount() > 0 ) )
        {
            footerView.hide() ;
            footerView.mHintView.setVisibility( View.GONE ) ;
        }
        else
        {
            footerView.show() ;
            footerView.mHintView.setVisibility( View.VISIBLE ) ;

        }
    }

    public void setFooterAutoLoad( boolean flag )
    {
        this.autoLoadEnabled = flag ;
    }

    private void onPullMove( float delta )
    {

        int firstVisPos = getFirstVisiblePosition() ;
        // Header branch: the first row is visible, and either the header is already open or the
        // finger moves down (positive delta).
        if ( firstVisPos == 0 && ( headerView.getVisiableHeight() > 0 || delta > 0 ) )
        {
            // first item is showing,
            // header has shown or pull down
            if ( !pullDisabled )
            {
                // OFFSET_RADIO damps the pull: an 18 px finger move changes the header by 10 px.
                updateHeaderHeight( delta / OFFSET_RADIO ) ;
                // view 滑动的时候 外部操作
                notifyScrollListener();
            }
        }
        else if ( loadMoreEnabled && getLastVisiblePosition() == totalItemCount - 1 && ( footerView.getBottomMargin() > 0 || delta < 0 ) )
        {
            // 底部方向相反，取负值
            updateFooterMargin( -delta / OFFSET_RADIO ) ;
        }
    }

    private int scrollMode;
    private Scroller scroller;

    @Override
    public void computeScroll()
    {
        // Each frame moves the header or footer one step and posts another invalidate until the
        // Scroller finishes.
        if ( scroller.computeScrollOffset() )
        {
            // 判别 头或脚的高度
            if ( scrollMode == MODE_HEADER )
            {
                headerView.setVisiableHeight( scroller.getCurrY() ) ;
            }
            else
            {
                footerView.setBottomMargin( scroller.getCurrY() ) ;
            }
            postInvalidate() ;
            notifyScrollListener() ;
        }
        super.computeScroll() ;
    }

    @Override
    public void setOnScrollListener( OnScrollListener l )
    {
        // Only stores the listener; AbsListView keeps calling this list, which forwards each
        // callback.
        scrollListener = l ;
    }

    @Override
    public void onScrollStateChanged( AbsListView view, int scrollState )
    {
        // 做二次过滤，检查是否已经加载，是否自加载
        if ( autoLoadEnabled && !loadingMore && loadMoreEnabled )
        {
            boolean isAtBottom = false ;
            try
            {
                // The list is at the bottom when the footer's position is the last visible one; if
                // the lookup throws, isAtBottom stays false and nothing loads.
                isAtBottom = view.getPositionForView( footerView ) == view.getLastVisiblePosition() ;
            }
            catch ( Exception e )
            {}
            if ( isAtBottom )
            {
                triggerLoadMore() ;
            }
        }
        // send to user's listener
        if ( scrollListener != null )
        {
            scrollListener.onScrollStateChanged( view, scrollState ) ;
        }
    }

    /**
     * scroll MotionEvent callback.
     */
    @Override
    public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
    {
        // send to user's listener
        this.totalItemCount = totalItemCount ;
        // The count cached above includes header and footer rows and drives the last-item checks
        // in onTouchEvent and onPullMove.
        if ( scrollListener != null )
        {
            scrollListener.onScroll( view, firstVisibleItem, visibleItemCount, totalItemCount ) ;
        }
    }

    /**
     * set a refresh listener
     *
     * @param l
     */
    public void setXListViewListener( XListView.IXListViewListener l )
    {
        refreshListener = l ;
    }

    public XListViewHeader getXListViewHeader()
    {
        return headerView ;
    }

    public XListViewFooter getXListViewFooter()
    {
        return footerView ;
    }

    public interface PostScrollListener extends OnScrollListener {
        void onPostScroll(View view);
    }

    /** * top */
    private final static int MODE_HEADER = 0 ;
    /** * bottom */
    private final static int MODE_FOOTER = 1 ;
    /** * scroller movement */
    private final static int SCROLL_DURATION = 400 ;
    /**
     * Footer bottom margin, in pixels, that a release must pass to start a load; triggerLoadMore
     * also sets the margin to this value.
     */
    private final static int PULL_LOAD_LIMIT_HEIGHT = 50 ;
    /** * resistance index. */
    private final static float OFFSET_RADIO = 1.8f ;
    /** * save current scroll state for notification. */
    private int scrollState ;

    /**
     * Set by startLoadMore; cleared by stopLoading or by setPullLoadEnable(true).
     */
    private boolean loadingMore = false ;

    void reportScrollStateChange( int newState )
    {
        // A fling is reported to postAnimListener on every call, even when the state does not
        // change.
        if ( newState == OnScrollListener.SCROLL_STATE_FLING )
        {
            if ( postAnimListener != null )
            {
                postAnimListener.onFling( this ) ;
            }
        }
        // Only real changes reach onScrollStateChanged; scrollState starts at 0, which is
        // SCROLL_STATE_IDLE, so an initial idle report is dropped.
        if ( newState != scrollState )
        {
            scrollState = newState ;
            onScrollStateChanged( this, newState ) ;
        }
    }

    private PullToZoomHelper.PostAnimationListener postAnimListener ;
    /** * get or set header view height */
    public int getHeaderViewHeight()
    {
        return headerHeight ;
    }

    public void setHeaderViewHeight( int height )
    {
        // Replaces the refresh threshold; the global-layout listener writes the same field from
        // the header content's height.
        this.headerHeight = height ;

    }
    /**
     * Left empty so callers can't change the indicator; initView sets the transparent one through
     * super.
     */
    @Override
    public void setGroupIndicator(Drawable groupIndicator) {
        // 屏蔽外部设置分组指示器
    }

    public void setPostAnimation( PullToZoomHelper.PostAnimationListener listener )
    {
        postAnimListener = listener ;
    }

    @Override
    public void postOnAnimation( Runnable action )
    {
        // Notifies postAnimListener before each runnable posted for the next animation frame, then
        // posts it as usual.
        if ( postAnimListener != null )
        {
            postAnimListener.onPostAnimation() ;
        }
        super.postOnAnimation( action ) ;
    }

}
