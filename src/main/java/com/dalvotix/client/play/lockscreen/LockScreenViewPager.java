/*
 * ViewPager for the lock screen that turns scroll position into unlock actions. onPageScrolled
 * records the current page and pixel offset, and checkUnlockState compares that offset, as a
 * fraction of the content width, against thresholds, but only when no finger is down. Touch events
 * update the dragging flag and rerun the check on release or cancel. callbackFired limits onFinish
 * and onOpenKugou to at most one call per callback set, while onUnlock can fire on every check
 * within its bands.
 */
package com.dalvotix.client.play.lockscreen;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.framework.component.debug.KGLog;

public class LockScreenViewPager extends ViewPager {
    private UnlockCallback unlockCallback;
    private int pageOffsetPixels;
    private int pagePosition;
    private boolean isDragging = false;
    /**
     * Reset whenever a callback is set, which rearms onFinish and onOpenKugou.
     */
    private boolean callbackFired;

    /**
     * Lower bound for getCurrentAlpha.
     */
    private static float minAlpha = 0.3f;

    public LockScreenViewPager(Context context) {
        super(context);
        init();
    }

    public LockScreenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setUnlockCallback(UnlockCallback callback) {
        callbackFired = false;
        unlockCallback = callback;

    }

    private void init() {
        setStaticTransformationsEnabled(true);
        ViewCompat.setOverScrollMode(this, ViewCompat.OVER_SCROLL_NEVER);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {

        KGLog.d("LOCK ：pos " + position);
        KGLog.d("LOCK ：offset " + offsetPixels);
        KGLog.d("LOCK ： offsetPixels" + offsetPixels);
        KGLog.d("LOCK ： Client" + getClientWidth());

        // Both values are stored before the check so that a later touch-up check uses the latest
        // scroll state.
        pageOffsetPixels = offsetPixels;
        pagePosition = position;

        checkUnlockState(position);

        super.onPageScrolled(position, offset, offsetPixels);
    }

    private void checkUnlockState(int pageIndex) {

        // The ratio is the pixel offset divided by the content width. On page 0, a ratio up to 0.5
        // fires onFinish once, and a ratio from 0.5 to 0.51 calls onUnlock. On page 1, a ratio of
        // 0.51 or more calls onUnlock, and a ratio from 0.50 to 0.51 fires onOpenKugou once. On
        // page 2, a ratio below 0.1 fires onOpenKugou once. For example, width 1000 with offset
        // 300 on page 0 gives 0.3, so onFinish fires; later calls in that band take this branch
        // and do nothing.
        if (unlockCallback != null && (float) pageOffsetPixels / getClientWidth() <= 0.5 && pageIndex == 0 && !isDragging){
            if(!callbackFired) {
                callbackFired = true;
                unlockCallback.onFinish();
            }
        } else if (unlockCallback != null && (float) pageOffsetPixels / getClientWidth() <= 0.51 && pageIndex == 0 && !isDragging){
            unlockCallback.onUnlock();
        } else if (unlockCallback != null && (float) pageOffsetPixels / getClientWidth() >= 0.51 && pageIndex == 1 && !isDragging){
            unlockCallback.onUnlock();
        } else if (unlockCallback != null && (float) pageOffsetPixels / getClientWidth() >= 0.50 && pageIndex == 1 && !isDragging) {
            if(!callbackFired) {
                callbackFired = true;
                unlockCallback.onOpenKugou();
            }
        } else if (unlockCallback != null && (float) pageOffsetPixels / getClientWidth() < 0.1 && pageIndex == 2 && !isDragging) {
            if(!callbackFired) {
                callbackFired = true;
                unlockCallback.onOpenKugou();
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move mark a drag in progress, which blocks checks coming from onPageScrolled.
        // Up and cancel clear the flag and check at once using the last recorded page.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                checkUnlockState(pagePosition);
                break;
            case MotionEvent.ACTION_DOWN:
                isDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                isDragging = true;
                break;
            case MotionEvent.ACTION_UP:
                isDragging = false;
                checkUnlockState(pagePosition);
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface UnlockCallback {
        public void onFinish();

        public void onUnlock();

        public void onOpenKugou();
    }

    public float getCurrentAlpha() {
        // For example, an offset of 100 on a width of 1000 gives 0.1, which is raised to the 0.3
        // floor.
        return Math.max(minAlpha, (float) pageOffsetPixels / getClientWidth());
    }

    private int getClientWidth() {
        // The width available to pages, excluding horizontal padding.
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    public void setLockScreenViewPagerAdapter(PagerAdapter adapter) {
        setAdapter(adapter);
    }
}
