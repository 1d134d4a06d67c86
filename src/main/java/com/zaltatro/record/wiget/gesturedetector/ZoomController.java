/*
 * Wraps a callback that holds the real zoom level. Values passed to it are clamped to 0..1, and
 * its current value can be read back.
 */
package com.zaltatro.record.wiget.gesturedetector;

/**
 * 缩放控制类
 */
public class ZoomController {

    private ZoomCallback callback;


    public ZoomController(ZoomCallback callback) {
        this.callback = callback;
    }

    public void applyZoom(float normalizedZoom, boolean isIncrease) {
        if (callback != null) {
            callback.onZoomChanged(clamp(normalizedZoom), isIncrease);
        }
    }

    public float getZoom() {
        if (callback != null) {
            return callback.getValue();
        }
        // With no callback, the zoom reads as 0, the bottom of the range.
        return 0;
    }

    public static float clamp(float value) {
        // For example, -0.2 becomes 0, 0.5 stays 0.5, and 1.3 becomes 1.
        return Math.min(Math.max(value, 0f), 1f);
    }

    public interface ZoomCallback {

        /**
         * 目前缩放级别
         */
        float getValue();

        /**
         * 缩放级别改变的回调
         * @param value 缩放级别 [0,1]
         * @param isIncrease 是否是增加缩放级别
         */
        void onZoomChanged(float value, boolean isIncrease);
    }

}
