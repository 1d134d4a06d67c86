/*
 * Reads corner radii, colors, fill style, clip flag and pressed/normal alpha from a host view's
 * layout attributes, then either strokes, fills or clips a rounded rectangle on that view's
 * canvas. The host must call updatePath with its current size before draw, because the path stays
 * empty until then. draw does nothing unless a radius attribute was present or setHasCorners(true)
 * was called. The Paint is built lazily on the first draw from the colors and style read at
 * construction. updateAlpha is meant to be called by the host whenever its pressed state changes.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.app.R;

public class CornerHelper {
    /**
     * Rounded outline in view coordinates, rebuilt by updatePath on every size change and used by
     * draw both as a shape and as a clip.
     */
    private Path cornerPath;
    private RectF cornerRect;
    private Paint paint;
    private boolean hasCorners;

    private View view;
    private Context context;

    /**
     * Zero means "not set": both the background choice and the paint color treat a zero value as
     * absent.
     */
    private int solidColor, strokeColor;
    private String skinColorName = null;
    /**
     * Null when the skin color attribute is missing; 0 when present but not a resource reference.
     */
    private Integer skinColorResId = null;
    private float topLeftRadius = 0, topRightRadius = 0, bottomLeftRadius = 0, bottomRightRadius = 0;
    private boolean fullStyle = false;

    // 按压与闲置时的透明度。
    // Pressed alpha and normal alpha.
    private float pressedAlpha = 1.0f, normalAlpha = 1.0f;
    /**
     * When true, draw clips the canvas to the rounded path instead of painting it.
     */
    private boolean clipToRadius = false;

    public CornerHelper(View view, AttributeSet attr) {
        this.view = view;
        this.context = view.getContext();
        readAttributes(attr);
    }

    // 读取样式
    private void readAttributes(AttributeSet attr) {
        // Created before the null check so that updatePath and draw work for views built without
        // attributes.
        cornerPath = new Path();
        cornerRect = new RectF();
        if (attr == null) return;
        TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.CommonCornerLayout);
        // A single radius overrides the four per-corner attributes, which are then ignored.
        // getDimensionPixelSize rounds, unlike the getDimensionPixelOffset used per corner, which
        // truncates: 10.6px gives 11 here but 10 below.
        if (ta.hasValue(R.styleable.CommonCornerLayout_common_corner_radius)) {
            topLeftRadius = ta.getDimensionPixelSize(R.styleable.CommonCornerLayout_common_corner_radius, 0);
            topRightRadius = ta.getDimensionPixelSize(R.styleable.CommonCornerLayout_common_corner_radius, 0);
            bottomLeftRadius = ta.getDimensionPixelSize(R.styleable.CommonCornerLayout_common_corner_radius, 0);
            bottomRightRadius = ta.getDimensionPixelSize(R.styleable.CommonCornerLayout_common_corner_radius, 0);
            hasCorners = true;
        } else {
            // Each corner is read on its own, and any one present enables corner drawing; corners
            // left out keep radius 0.
            if (ta.hasValue(R.styleable.CommonCornerLayout_common_corner_radius_top_left)) {
                topLeftRadius = ta.getDimensionPixelOffset(R.styleable.CommonCornerLayout_common_corner_radius_top_left, 0);
                hasCorners = true;
            }
            if (ta.hasValue(R.styleable.CommonCornerLayout_common_corner_radius_top_right)) {
                topRightRadius = ta.getDimensionPixelOffset(R.styleable.CommonCornerLayout_common_corner_radius_top_right, 0);
                hasCorners = true;
            }
            if (ta.hasValue(R.styleable.CommonCornerLayout_common_corner_radius_bottom_left)) {
                bottomLeftRadius = ta.getDimensionPixelOffset(R.styleable.CommonCornerLayout_common_corner_radius_bottom_left, 0);
                hasCorners = true;
            }
            if (ta.hasValue(R.styleable.CommonCornerLayout_common_corner_radius_bottom_right)) {
                bottomRightRadius = ta.getDimensionPixelOffset(R.styleable.CommonCornerLayout_common_corner_radius_bottom_right, 0);
                hasCorners = true;
            }
        }

        if (ta.hasValue(R.styleable.CommonCornerLayout_common_skin_color)) {
            skinColorResId = ta.getResourceId(R.styleable.CommonCornerLayout_common_skin_color, 0);
            // getResourceEntryName throws for an unknown id, so the name is looked up only for a
            // real resource id.
            if (skinColorResId != 0) {
                skinColorName = context.getResources().getResourceEntryName(ta.getResourceId(R.styleable.CommonCornerLayout_common_skin_color, 0));
            }
        }

        if (ta.hasValue(R.styleable.CommonCornerLayout_common_corner_style_full)) {
            fullStyle = ta.getBoolean(R.styleable.CommonCornerLayout_common_corner_style_full, false);
        }

        if (ta.hasValue(R.styleable.CommonCornerLayout_common_alpha_in_pressed_state)) {
            pressedAlpha = ta.getFloat(R.styleable.CommonCornerLayout_common_alpha_in_pressed_state, 1.0f);
        }

        if (ta.hasValue(R.styleable.CommonCornerLayout_common_alpha_in_normal_state)) {
            normalAlpha = ta.getFloat(R.styleable.CommonCornerLayout_common_alpha_in_normal_state, 1.0f);
        }

        if (ta.hasValue(R.styleable.CommonCornerLayout_common_corner_radius_clip)) {
            clipToRadius = ta.getBoolean(R.styleable.CommonCornerLayout_common_corner_radius_clip, false);
        }

        if (ta.hasValue(R.styleable.CommonCornerLayout_common_corner_solid_color)) {
            solidColor = ta.getColor(R.styleable.CommonCornerLayout_common_corner_solid_color, 0);
        }

        if (ta.hasValue(R.styleable.CommonCornerLayout_common_corner_stroke_color)) {
            strokeColor = ta.getColor(R.styleable.CommonCornerLayout_common_corner_stroke_color, 0xFFFFFFFF);
        }

        // Either way this replaces whatever background the view had; a zero solid color leaves it
        // transparent.
        if (solidColor == 0) {
            view.setBackgroundColor(0);
        } else {
            view.setBackgroundColor(solidColor);
        }

        ta.recycle();
    }

    public void setHasCorners(boolean hasCorners) {
        this.hasCorners = hasCorners;
        // Invalidate so the next draw pass picks up the new flag.
        view.invalidate();
    }

    // 宽高发生改变时需要更新
    public void updatePath(int w, int h) {
        // The radii array holds an x,y pair per corner in clockwise order from top-left: TL, TR,
        // BR, BL. With w=200, h=100 and all radii 16, it gives a 200x100 outline with 16px
        // corners.
        cornerRect.set(0, 0, w, h);
        cornerPath.reset();
        cornerPath.addRoundRect(cornerRect, new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius}, Path.Direction.CW);
    }

    public void draw(Canvas c) {
        if (!hasCorners) return;
        ensurePaint();
        // A clip only affects drawing done after it, so the host must call draw before its content
        // when clipping.
        if (clipToRadius) {
            c.clipPath(cornerPath);
        } else {
            c.drawPath(cornerPath, paint);
        }
    }

    private void ensurePaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            updatePaintStyle();
        }
    }

    private void updatePaintStyle() {
        if (paint == null) return;
        // Solid color wins over stroke color: solid 0 with stroke 0xFFFF0000 paints red, and both
        // 0 paints transparent.
        if (solidColor == 0 && strokeColor == 0) {
            paint.setColor(0);
        } else {
            paint.setColor(solidColor != 0 ? solidColor : strokeColor);
        }
        // No stroke width is set, so STROKE uses the Paint default of a hairline.
        paint.setStyle(fullStyle ? Paint.Style.FILL : Paint.Style.STROKE);
    }

    /**
     * Call on press-state changes. A pressedAlpha of 1 leaves the alpha as it is while pressed;
     * release always resets it to normalAlpha.
     */
    public void updateAlpha() {
        if (view.isPressed()) {
            if (pressedAlpha != 1.0f) {
                view.setAlpha(pressedAlpha);
            }
        } else {
            view.setAlpha(normalAlpha);
        }
    }
}
