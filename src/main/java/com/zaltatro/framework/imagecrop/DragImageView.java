/*
 * A touch-driven ImageView: onTouchEvent keeps a working matrix plus a snapshot taken at the start
 * of each gesture, and every move rebuilds the matrix from that snapshot instead of adding deltas,
 * so small errors do not pile up. One finger drags; a second finger more than 10 px away switches
 * to pinch zoom around the two fingers' midpoint. Zoom is clamped between minScale, worked out
 * from the view or window width against the drawable width, and four times that.
 */
package com.zaltatro.framework.imagecrop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可拖动、可双指缩放的大图视图。setActivity 传入所在页面，用它的窗口尺寸限制缩放范围
 * （最小为原始大小，最大 4 倍）。
 */
public class DragImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    /**
     * Read only by minScale when the view itself has no width yet, to fall back to the window's
     * decor view width.
     */
    private Activity activity;
    private final Matrix matrix = new Matrix();
    /**
     * The matrix at the start of the current gesture; each move is applied relative to it.
     */
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    /**
     * Finger spacing when the second finger went down; the pinch ratio is measured against it.
     */
    private float oldDistance = 1f;
    private int mode; // 0 无，1 拖动，2 缩放

    public DragImageView(Context context) {
        super(context);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // On the first touch the matrix produced by the current scale type is adopted before
        // switching to MATRIX, so the image does not jump.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = distance(event);
                // Below 10 px the pinch ratio would swing wildly with tiny finger movements, so
                // zoom mode starts only beyond that.
                if (oldDistance > 10f) {
                    savedMatrix.set(matrix);
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == 2 && event.getPointerCount() >= 2) {
                    float newDistance = distance(event);
                    if (newDistance > 10f) {
                        matrix.set(savedMatrix);
                        // Example: snapshot scale 1, minScale 0.5, spacing grown from 100 to 300
                        // px gives a wanted scale of 3, clamped to 4 * 0.5 = 2, so postScale(2 /
                        // 1) about mid.
                        float scale = newDistance / oldDistance;
                        // Only the x scale is read; postScale here always scales x and y by the
                        // same factor.
                        float current = currentScale(savedMatrix);
                        float target = Math.max(minScale(), Math.min(MAX_SCALE * minScale(), current * scale));
                        matrix.postScale(target / current, target / current, mid.x, mid.y);
                    }
                }
                setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = 0;
                break;
            default:
                break;
        }
        // Returning true for every action keeps the rest of the gesture's events coming to this
        // view.
        return true;
    }

    /**
     * Fit-to-width scale capped at 1: a 2000 px wide drawable in a 1000 px view gives 0.5, a
     * narrower one gives 1, and 1 is also used when either width is unknown.
     */
    private float minScale() {
        int viewWidth = getWidth();
        if (viewWidth <= 0 && activity != null) {
            viewWidth = activity.getWindow().getDecorView().getWidth();
        }
        int drawableWidth = getDrawable().getIntrinsicWidth();
        if (viewWidth <= 0 || drawableWidth <= 0) {
            return 1f;
        }
        return Math.min(1f, (float) viewWidth / drawableWidth);
    }

    private static float currentScale(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        // A zero x scale counts as 1 so target / current in onTouchEvent never divides by zero.
        return values[Matrix.MSCALE_X] == 0 ? 1f : values[Matrix.MSCALE_X];
    }

    private static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
