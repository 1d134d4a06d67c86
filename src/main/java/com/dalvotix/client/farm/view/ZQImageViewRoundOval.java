/*
 * Clips the ImageView's normal drawing to a path rebuilt on each draw from the view's current size
 * and the chosen shape, inside a canvas save and restore.
 */
package com.dalvotix.client.farm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that clips what it draws to a shape chosen by setType: 1 a circle, 2 an oval,
 * 3 a rectangle with rounded corners. Any other type draws the image unclipped.
 */
public class ZQImageViewRoundOval extends ImageView {
    public static final int TYPE_CIRCLE = 1;
    public static final int TYPE_OVAL = 2;
    public static final int TYPE_ROUND = 3;

    private int type;
    /**
     * Ten density-independent pixels in pixels, fixed at construction: at density 2 the corners
     * get a 20-pixel radius.
     */
    private final float cornerRadius;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public ZQImageViewRoundOval(Context context) {
        this(context, null);
    }

    public ZQImageViewRoundOval(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZQImageViewRoundOval(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cornerRadius = 10 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Setting the current type again skips the redraw.
     */
    public void setType(int type) {
        if (this.type != type) {
            this.type = type;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Before layout (zero width or height) or for an unknown type, the image is drawn with no
        // clip.
        if (width > 0 && height > 0 && (type == TYPE_CIRCLE || type == TYPE_OVAL || type == TYPE_ROUND)) {
            clipPath.reset();
            bounds.set(0, 0, width, height);
            if (type == TYPE_CIRCLE) {
                // Circle centred in the view with half the shorter side as radius: a 200x100 view
                // gets radius 50 at (100, 50). The oval instead fills the whole bounds.
                clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
            } else if (type == TYPE_OVAL) {
                clipPath.addOval(bounds, Path.Direction.CW);
            } else {
                clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            }
            // Saving and restoring keeps the clip from reaching whatever is drawn on the canvas
            // after this view.
            int save = canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.onDraw(canvas);
        }
    }
}
