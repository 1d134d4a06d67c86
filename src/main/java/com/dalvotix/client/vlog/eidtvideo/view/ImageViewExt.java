/*
 * Adds start, end or centre alignment to the MATRIX scale type. When the view uses MATRIX and the
 * custom attribute or setter picks a mode, it builds a matrix that scales the drawable to cover
 * the content area and shifts it horizontally. The matrix is rebuilt on every size change and
 * every requestLayout, which is also how setScaleTypeMatrixExt takes effect.
 */
package com.dalvotix.client.vlog.eidtvideo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.support.annotation.IntDef;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvotix.client.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;


public class ImageViewExt extends AppCompatImageView{
    @Retention(RetentionPolicy.RUNTIME)
    @IntDef({MATRIX_UNDEFINED, MATRIX_FIT_START, MATRIX_FIT_END, MATRIX_FIT_CENTER})
    public @interface ScaleTypeMatrixExt {}
    /**
     * -1 leaves the matrix untouched; the other values pick the horizontal alignment.
     */
    private int scaleTypeMatrix;

    // Values of the scaleTypeMatrixExt attribute
    private static final int MATRIX_UNDEFINED = -1;
    private static final int MATRIX_FIT_START = 1;
    private static final int MATRIX_FIT_END = 2;
    private static final int MATRIX_FIT_CENTER = 3;

    public ImageViewExt(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * 读取自定义属性
     */
    @SuppressWarnings("ResourceType")
    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageViewExt);
        // Falls back to MATRIX_UNDEFINED when the attribute is absent.
        scaleTypeMatrix = typedArray.getInt(0, MATRIX_UNDEFINED);
        typedArray.recycle();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }


    @Override
    public void requestLayout() {
        super.requestLayout();
        updateMatrix();
    }


    private void updateMatrix() {
        if (getScaleType() != ImageView.ScaleType.MATRIX) {
            return;
        }
        if (scaleTypeMatrix == MATRIX_UNDEFINED) {
            return;
        }
        if (getDrawable() == null) {
            return;
        }

        float dx = 0;
        float dy = 0;

        float scale = 1.0f;

        int intrinsicWidth = getDrawable().getIntrinsicWidth();
        int intrinsicHeight = getDrawable().getIntrinsicHeight();

        int cwidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int cheight = getHeight() - getPaddingTop() - getPaddingBottom();

        // Compares aspect ratios by cross-multiplying, true when the image is relatively wider
        // than the content area. Example: a 400 by 200 image in a 300 by 300 area gives scale 1.5
        // and a width of 600. That makes dx 0 for start, -300 for end and -150 for centre.
        if (intrinsicWidth * cheight > cwidth * intrinsicHeight) {
            scale = (float) cheight / (float) intrinsicHeight;
            if (scaleTypeMatrix == MATRIX_FIT_START) {
                dx = 0;
            } else if (scaleTypeMatrix == MATRIX_FIT_END) {
                float max = cwidth - (intrinsicWidth * scale);
                dx = max;
            } else if (scaleTypeMatrix == MATRIX_FIT_CENTER) {
                float max = cwidth - (intrinsicWidth * scale);
                dx = max * 0.5f;
            }
        } else {
            // Relatively taller images are scaled to the content width and dy stays 0, so they are
            // top-aligned in every mode.
            scale = (float) cwidth / (float) intrinsicWidth;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Scale is applied first and the rounded translation after it, so dx is in view pixels
        // rather than drawable pixels.
        matrix.postTranslate(Math.round(dx), Math.round(dy));
        setImageMatrix(matrix);
    }

    public void setScaleTypeMatrixExt(@ScaleTypeMatrixExt int scaleTypeMatrixExt) {
        scaleTypeMatrix = scaleTypeMatrixExt;
        requestLayout();
    }
}
