/*
 * Turns a long press followed by vertical dragging into a normalized zoom. The long press records
 * the start point and the current zoom. Each scroll then converts the upward drag distance into a
 * 0..1 value for the ZoomController, and lifting or cancelling ends the zoom. Zoom changes are
 * held back until the drag value reaches the zoom level in effect at the start, so the level does
 * not jump. Callers set the controller and a positive max distance; the zoom state listener hears
 * start, change and end.
 */
package com.zaltatro.record.wiget.gesturedetector;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;

/**
 * Description: 根据上下滑动后的距离dis 与可以滑动的最大距离maxDistance的比值给出缩放值zoomValue/scale，调用
 * zoomController的对象进行缩放操作
 */
public class ScrollZoomGestureDetector extends ScrollGestureDetectorMonitor {

    private boolean zooming;
    private float currentY = 0;
    private float maxDistance = 1;
    private ZoomController zoomController;
    private ZoomStateListener zoomStateListener;
    /**
     * 是否正在等待监听
     */
    private boolean zoomPending = false;
    /**
     * 开始缩放时的缩放值
     */
    private float startZoom = 0;

    public ScrollZoomGestureDetector(Context context) {
        super(context);

        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        return super.onScale(detector);

                    }
                });
        // Instance field initializers run before the rest of the constructor body, so
        // scrollListener is already non-null here.
        setGestureListener(scrollListener);
    }

    @Override
    protected boolean handleTouchEvent(MotionEvent motionEvent) {

        final int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Long-press detection was switched off when zooming began. Re-enabling it here
                // lets the next press start a new zoom.
                if (zooming) {
                    endZoom();
                    if (getGestureDetector() != null) {
                        getGestureDetector().setLongPressEnabled(true);
                    }
                }
                zooming = false;
                break;
        }
        return super.handleTouchEvent(motionEvent);

    }

    /***
     * 更新最大可以滑动的距离
     * @param distance
     */
    public void setMaxDistance(int distance) {
        // onScroll divides by this value minus the 80dp upper bound. The default of 1 stays in use
        // until this is called.
        if (distance <= 0) {
            throw new RuntimeException("maxDistance 不能为小于或等于0的数");
        }
        this.maxDistance = distance;
    }

    public void setZoomController(ZoomController zoomController) {
        this.zoomController = zoomController;
    }

    private void beginZoom() {
        if (zoomStateListener != null) {
            zoomStateListener.onZoomStart();
        }
        if (zoomController != null) {
            // Captured so that onScroll can hold back zoom until the drag value catches up with
            // the current level.
            startZoom = zoomController.getZoom();
        }
        zoomPending = true;
    }

    private void dispatchZoom(float zoomValue, boolean isIncrease) {
        KGSvLog.d("CameraScrollGestureDetectorMonitor", " onZoom  zoomValue = " + zoomValue +
                "  isIncrease =" + isIncrease);
        // 不在等待时才操作缩放
        if (!zoomPending && zoomController != null) {
            zoomController.applyZoom(zoomValue, isIncrease);
        }
        // The state listener is told of every change, even while the zoom is held back.
        if (zoomStateListener != null) {
            zoomStateListener.onZoomChange();
        }
    }

    private void endZoom() {
        KGSvLog.d("CameraScrollGestureDetectorMonitor","onZoomEnd: ");
        if (this.zoomStateListener != null) {
            this.zoomStateListener.onZoomEnd();
        }
    }

    private BaseScrollDetector.ScrollListener scrollListener = new BaseScrollDetector.ScrollListener() {
        private float startY = 0;
        // These values are in pixels. The first 40dp of upward drag gives zero zoom, and the full
        // zoom range spans maxDistance minus 80dp.
        private float upperBound = DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(), 80);
        private float lowerBound = DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(), 40);

        @Override
        public void onLongPress(MotionEvent e) {
            KGSvLog.d("CameraScrollGestureDetectorMonitor", "onLongPress: " + e.getRawY());
            // Raw screen coordinates are used, so the start point does not depend on where the
            // view sits.
            startY = e.getRawY();
            zooming = true;
            beginZoom();
            // Stops further long presses from restarting the zoom while the finger is held. Any
            // exception is printed, and zooming continues.
            try {
                getGestureDetector().setLongPressEnabled(false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent downE, MotionEvent motionEvent,
                                float distanceX, float distanceY) {

            // Scrolls that do not follow a long press are ignored, so ordinary swipes never zoom.
            if (!zooming) {
                return false;
            }

            currentY = motionEvent.getRawY();
            KGSvLog.d("CameraScrollGestureDetectorMonitor", " onScroll getRawY=" + currentY);

            // Start minus current Y, so upward movement gives a positive distance.
            float dis = startY - currentY;
            //当dis < lowerBound 是 zoomValue = 0
            float zoomValue = ZoomController.clamp((dis - lowerBound) / (maxDistance - upperBound));

            boolean isIncrease = distanceY > 0;
            // 当前的zoom值达到起始zoom值后，不再等待
            if (startZoom <= zoomValue) {
                // Once cleared, pending stays false until the next long press calls beginZoom.
                zoomPending = false;
            }
            dispatchZoom(zoomValue, isIncrease);
            return false;
        }

    };

    public void setZoomStateListener(ZoomStateListener stateListener) {
        zoomStateListener = stateListener;
    }

    public interface ZoomStateListener {

        void onZoomStart();

        void onZoomChange();

        void onZoomEnd();
    }
}
