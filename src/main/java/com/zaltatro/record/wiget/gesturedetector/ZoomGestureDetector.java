/*
 * Maps a two-finger pinch to a normalized zoom. The scale reached so far lives in a Matrix. At the
 * start of each pinch, it is rebuilt from the controller's 0..1 zoom, converted into the range
 * from minZoom to 4. Each scale event multiplies it by a factor bounded to keep it in that range,
 * and the renormalized value goes to the ZoomController. An optional external listener gets the
 * same begin, scale and end callbacks after this handling.
 */
package com.zaltatro.record.wiget.gesturedetector;

import android.content.Context;
import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

import com.zaltatro.record.wiget.SvFocusingEfficiencyView;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;

public class ZoomGestureDetector extends ScaleGestureMonitor {
    private Matrix matrix = new Matrix();
    /**
     * Scratch buffer for Matrix.getValues; index 0 holds the x scale that getZoom reads.
     */
    private float[] matrixValues = new float[9];
    private final int centerY;
    private final int centerX;
    private ZoomController zoomController;
    private SvFocusingEfficiencyView focusView;
    /*** 最小缩放级别 */
    private float minZoom = 1.0f;
    /*** 外部dispatch  */
    private ScaleGestureDetector.OnScaleGestureListener externalScaleListener;

    private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener2 = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        /** 缩放区间限制为 0~1 */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            // Without a controller, the matrix keeps its previous scale, which is 1 from the
            // identity matrix at first.
            if (zoomController != null) {
                float zoom = zoomController.getZoom();
                float scale = toScale(zoom);
                KGSvLog.d("CameraScaleGesture", " onScaleBegin scale =" + scale + " zoom = " + zoom);
                //将matrix回到原点
                matrix.reset();
                // For example, a stored zoom of 0.5 with minZoom 1 gives a scale of 1 + 0.5*3 =
                // 2.5.
                matrix.postScale(scale, scale, centerX, centerY);
            }
            if (externalScaleListener != null) {
                externalScaleListener.onScaleBegin(detector);
            }
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            if (externalScaleListener != null) {
                externalScaleListener.onScaleEnd(detector);
            }
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float zoom = getZoom();
            float scaleFactor = detector.getScaleFactor();
            // These bounds keep the reached scale within minZoom..4. For example, at scale 3.8 a
            // factor of 1.1 becomes 4/3.8, about 1.053, which lands exactly on 4.
            if (scaleFactor * zoom < minZoom) {
                scaleFactor = minZoom / zoom;
            }
            if (scaleFactor * zoom > 4) {
                scaleFactor = 4 / zoom;
            }
            // The controller gets the scale reached after this event's bounded factor is applied,
            // and direction comes only from whether the detector's factor is above 1.
            float zoomValue = dispatchZoom(zoom * scaleFactor, detector.getScaleFactor() > 1);
            KGSvLog.d("CameraScaleGesture", "onScale: " + zoom
                    + " scaleFactor = " + scaleFactor
                    + " zoomValue= " + zoomValue);
            // Applying the same bounded factor keeps the matrix in step with the value just sent,
            // so the next event starts from it.
            matrix.postScale(scaleFactor, scaleFactor, centerX, centerY);
            if (externalScaleListener != null) {
                externalScaleListener.onScale(detector);
            }
            // Returning true makes the detector measure the next factor from this event rather
            // than from the gesture start.
            return true;
        }

        private float dispatchZoom(float scale, boolean isIncrease) {

            // Inverse of toScale. For example, a scale of 2.5 gives (2.5-1)/3 = 0.5.
            float zoomValue = ZoomController.clamp((scale - minZoom) / (4 - minZoom));
            if (zoomController != null) {
                zoomController.applyZoom(zoomValue, isIncrease);
            }
            return zoomValue;
        }

        private float toScale(float zoom) {
            return minZoom + zoom * (4 - minZoom);
        }
    };

    public ZoomGestureDetector(Context context) {
        super(context);
        // The screen centre is the pivot. Pivoting changes only the translation, so the x scale
        // read by getZoom is unaffected.
        centerY = DeviceInfo.getScreenHeight() / 2;
        centerX = DeviceInfo.getScreenWidth() / 2;
        // Set before any detector is requested, because the parent builds its detector once from
        // whichever listener is set first.
        setScaleListener(scaleListener2);

    }

    /**
     * Returns the scale in minZoom..4, which is 1 before any pinch, not the controller's 0..1
     * value.
     */
    public float getZoom() {
        matrix.getValues(matrixValues);
        return matrixValues[0];
    }


    public void setFocusView(SvFocusingEfficiencyView focusView) {
        this.focusView = focusView;
    }

    public void setZoomController(ZoomController zoomController) {
        this.zoomController = zoomController;
    }


    public void setExternalScaleListener(ScaleGestureDetector.OnScaleGestureListener externalScaleListener) {
        this.externalScaleListener = externalScaleListener;
    }
}
