/*
 * Extends ViewPager so its own paging can be switched off with setSlide(false). While paging is
 * off, it never takes the gesture itself: horizontal swipes are handed to the nearest enclosing
 * ParentViewPager, and that outer pager stays locked for taps and vertical drags. One second after
 * construction a posted task walks up the view parents to find that outer pager, and until it is
 * found, calls that would toggle it do nothing. While paging is on, touch handling goes straight
 * to ViewPager.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.zaltatro.framework.component.debug.KGLog;

public class ViewPagerSlide extends ViewPager {
    private final String tag = "ViewPagerSlide"  ;

    /**
     * Three times the platform's scaled touch slop; a drag must pass it on one axis before
     * onInterceptTouchEvent changes the outer pager's state.
     */
    float touchSlopThreshold  ;

    public ViewPagerSlide(Context context)
    {
        super(context);
        init();
    }

    public ViewPagerSlide(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        // 设置TouchSlop值为系统默认值的3倍.
        touchSlopThreshold = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3 ;

        /**
         *  延迟向上遍历parent（最多约1000层），如果存在一个是ParentViewPager就记录为parentPager
         */
        postDelayed( new Runnable() {
            @Override
            public void run() {
                ViewParent parent = getParent() ;
                int num = 0 ;
                // Stops at the first ParentViewPager ancestor, at the top of the hierarchy, or
                // after about a thousand steps, whichever comes first.
                while(true){
                    num++;
                    if (parent != null && parent instanceof ParentViewPager) {
                        parentPager = (ParentViewPager) parent;

                        break ;
                    }else if(parent == null){
                        break ;
                    }else{
                        parent = parent.getParent() ;
                    }
                    if(num > 1000){
                        break ;
                    }
                }
            }
        }, 1000) ;
    }

    /**
     * Stays null until the delayed walk finds an ancestor; setParentSlide skips the call while it
     * is null.
     */
    private ParentViewPager parentPager;

    public void setSlide(boolean move)
    {
        this.slideEnabled = move;
    }

    float downX = 0, moveX = 0 ;
    float downY = 0, moveY = 0 ;

    private boolean slideEnabled = true ;// 直接是否允许滚动的标识

    /**
     * 禁止自身滑动时，根据手势方向决定外层ParentViewPager是否可滑动
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (!slideEnabled)
        {
            if( ev.getAction() == MotionEvent.ACTION_DOWN ){
                downX =  ev.getX() ;
                downY =  ev.getY() ;
                setParentSlide( false ) ;
            }
            else if ( ev.getAction() == MotionEvent.ACTION_MOVE )
            {
                moveX = ev.getX() ;
                moveY = ev.getY() ;

                // Vertical checks come first, so a diagonal drag past the threshold on both axes
                // keeps the outer pager locked; with a threshold of 24 px, dx 40 and dy 30 locks
                // it, while dx 30 and dy 5 unlocks it.
                if( downY - moveY > touchSlopThreshold ){
                    setParentSlide( false ) ;
                }else if( moveY - downY > touchSlopThreshold ){
                    setParentSlide( false ) ;
                }else if( downX - moveX > touchSlopThreshold ){
                    setParentSlide( true ) ;
                }else if( moveX - downX > touchSlopThreshold ){
                    setParentSlide( true ) ;
                }
            }
            else if (ev.getAction() == MotionEvent.ACTION_UP)
            {
                setParentSlide( false ) ;
            }
            // Returning false while disabled leaves the whole gesture to the children.
            return false;
        }
        else
        {
            boolean onIntercept = super.onInterceptTouchEvent(ev);
            KGLog.d(tag, "onIntercept:" + onIntercept);
            return onIntercept;
        }
    }




    private void setParentSlide(boolean slide) {
        if (parentPager != null)
        {
            parentPager.setSlide(slide);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // While disabled, a down or up that reaches this view locks the outer pager again, and the
        // event is then reported as unhandled.
        if( ! slideEnabled && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_DOWN) ){
            setParentSlide(false);
        }
        if( ! slideEnabled ){
            return false;
        }
        boolean ontouch = super.onTouchEvent(ev);
        KGLog.d(tag, "onTouchEvent:" + ontouch);
        return ontouch;
    }
}
