/*
 * Clips itself and its children to a rounded rectangle covering its measured bounds. onLayout
 * rebuilds the path, and draw applies the clip before anything is painted.
 */
package com.zaltatro.svedit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.example.app.R;

public class SVRoundLayout extends RelativeLayout {
    private RectF clipRect;
    private float cornerRadius = 14;
    private Path clipPath;

    public SVRoundLayout(Context context) {
        this(context,null);
    }

    public SVRoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundRelativeLayout);
        // Every constructor reaches this line, so the radius always comes from the attribute; when
        // the attribute is absent the radius is -1, and draw then skips clipping.
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundRelativeLayout_corner_radius, -1);
        ta.recycle();
        initView();
    }

    private void initView(){
        // A layout with no background normally skips draw(); clearing this flag makes the
        // framework call the overridden draw, so the clip still applies.
        setWillNotDraw(false);
        clipPath = new Path();
        clipRect = new RectF();
    }


    private void updateClipPath() {
        clipPath = new Path();
        clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    /**
     * Before the first layout clipRect is empty, so the new radius takes visible effect only once
     * onLayout rebuilds the path.
     */
    public void setRoundLayoutRadius(float radius){
        cornerRadius = radius;
        updateClipPath();
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        clipRect.set(0, 0, getMeasuredWidth(),
                getMeasuredHeight());
        updateClipPath();
    }

    @Override
    public void draw(Canvas canvas) {
        if (cornerRadius > 0){
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
    }

}
