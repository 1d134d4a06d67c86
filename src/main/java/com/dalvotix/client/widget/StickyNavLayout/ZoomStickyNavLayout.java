/*
 * Stretches a header image when the user pulls down while the layout is scrolled to its top, and
 * shrinks it back on release. After inflation, initViews sizes the header image and its
 * RelativeLayout to the screen width. Their height is width times aspectRatio. initViews also
 * installs a ZoomListener that widens both views by the pull distance. dispatchTouchEvent watches
 * moves and releases and feeds them to that listener. A release starts animateReset, a 200 ms
 * animation back to the base size. Every touch event is still passed on to the parent layout. The
 * fling and overscroll overrides only log and delegate.
 */
package com.dalvotix.client.widget.StickyNavLayout;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;

public class ZoomStickyNavLayout extends StickyNavLayout {


    /**
     * Filled once in initViews. Its widthPixels is the base width for every resize and reset.
     */
    private DisplayMetrics displayMetrics;
    private ZoomImageView topBackImage;
    private RelativeLayout topLayout;
    //移动起始点
    private float startY=0;
    /**
     * Becomes true once a move gives a non-negative offset. While it is true, startY stays fixed.
     * It is cleared on finger-up or cancel.
     */
    private Boolean dragging=false;
    public ZoomStickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);


    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run after super.onFinishInflate, because it looks up child views that exist only
        // once inflation is done.
        initViews();
    }

    //初始化背景缩放效果
    private void initViews(){
        displayMetrics=new DisplayMetrics();
        WindowManager windowManager= (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        topBackImage= (ZoomImageView) findViewById(R.id.id_stickynavlayout_top_back_img);
        topLayout= (RelativeLayout) findViewById(R.id.id_stickynavlayout_top_layout);
        // The image's LayoutParams object is applied to both the image and the layout, so the two
        // stay the same size. With a 1080-pixel screen and an aspectRatio of 0.5, both become 1080
        // by 540.
        ViewGroup.LayoutParams layoutParams=topBackImage.getLayoutParams();
        layoutParams.width=displayMetrics.widthPixels;
        layoutParams.height=(int)(displayMetrics.widthPixels*aspectRatio);
        topBackImage.setLayoutParams(layoutParams);
        topLayout.setLayoutParams(layoutParams);
        // The extra width keeps the ratio. A change of 120 on a 1080-pixel screen with ratio 0.5
        // gives 1200 by 600.
        zoomListener =new ZoomListener() {
            @Override
            public void onZoomChanged(int changed) {
                ViewGroup.LayoutParams layoutParams=topBackImage.getLayoutParams();
                layoutParams.width=displayMetrics.widthPixels+changed;
                layoutParams.height=(int)((displayMetrics.widthPixels+changed)*aspectRatio);
                topBackImage.setLayoutParams(layoutParams);
                topLayout.setLayoutParams(layoutParams);
            }
            @Override
            public void onRelease() {
               animateReset();
            }
        };
    }

    public void animateReset(){

        // The starting size is read once, and each frame interpolates linearly from it toward the
        // base size. With a start width of 1200 and a target of 1080, a progress of 0.5 gives 1200
        // - 120 * 0.5 = 1140.
        final ViewGroup.LayoutParams layoutParams=topBackImage.getLayoutParams();
        final float width=topBackImage.getLayoutParams().width;
        final float height=topBackImage.getLayoutParams().height;
        final float targetWidth=displayMetrics.widthPixels;
        final float targetHeight=(float)(displayMetrics.widthPixels*aspectRatio);
        // ofFloat(0,1) gives a progress value running from 0 to 1 over 200 ms.
        ValueAnimator valueAnimator=ObjectAnimator.ofFloat(0,1).setDuration(200);
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener=new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal= (float) animation.getAnimatedValue();
                layoutParams.width=(int)(width-(width-targetWidth)*cVal);
                layoutParams.height=(int)(height-(height-targetHeight)*cVal);

                topBackImage.setLayoutParams(layoutParams);
                topLayout.setLayoutParams(layoutParams);
            }
        };

        valueAnimator.addUpdateListener(animatorUpdateListener);
        valueAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action=ev.getAction();
        switch (action){
            case MotionEvent.ACTION_MOVE:{
                // Until a drag starts, startY is reset on every move. The pull is therefore
                // measured from the last move made at scroll position 0. If the layout is
                // scrolled, the event skips zoom handling entirely.
                if(!dragging) {
                    if (this.getScrollY() != 0)
                        return super.dispatchTouchEvent(ev);
                    startY = ev.getY();
                }
                // Finger travel is damped to 60 percent: a 100-pixel pull gives 60 pixels of extra
                // width. Negative values are not applied, so moving above startY leaves the last
                // size in place.
                int value = (int)((ev.getY()-startY)*0.6);
                if(value>=0) {
                    dragging = true;
                    if (zoomListener != null) {
                        zoomListener.onZoomChanged(value);
                    }
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                // Runs on every finger-up or cancel, even without a drag, so animateReset starts each time.
                dragging=false;
                if(zoomListener!=null){
                    zoomListener.onRelease();
                }
                break;
            }
        }
        // Moves that zoom the header still reach the parent, so its own scrolling keeps working.
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void flingContent(int velocity) {
        super.flingContent(velocity);
        KGLog.d("zoom","fling:"+velocity);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        KGLog.d("zoom","onNestedFling:"+velocityY);
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        KGLog.d("zoom","onNestedPreFling:"+velocityY);
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        KGLog.d("zoom","overScrollBy:");
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    protected int computeVerticalScrollOffset() {
        KGLog.d("zoom","computeVerticalScrollOffset:");
        return super.computeVerticalScrollOffset();
    }

    /**
     * onZoomChanged receives extra width in pixels, never negative. onRelease fires on finger-up or cancel.
     */
    public interface ZoomListener{
        void onZoomChanged(int changed);
        void onRelease();
    }
    /**
     * Public and null until onFinishInflate runs. Callers may replace it, and dispatchTouchEvent
     * checks it for null before each call.
     */
    public ZoomListener zoomListener;
}
