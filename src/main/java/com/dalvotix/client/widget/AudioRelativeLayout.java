/*
 * RelativeLayout whose height and layout bounds are forced from values its owner sets.
 * setOnLayoutH stores a height and builds an EXACTLY measure spec that onMeasure passes to the
 * base class in place of the parent's height spec. setOnLayoutW stores a width that onLayout uses
 * as the right edge, so both setters should run before the first layout.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.debug.KGLog;

public class AudioRelativeLayout extends RelativeLayout {

    private int heightValue;
    private int widthValue;
    private int heightMeasureSpec;

    public AudioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLayoutH(int heightValue) {
        this.heightValue = heightValue;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightValue, MeasureSpec.EXACTLY);
    }

    public void setOnLayoutW(int widthValue) {
        this.widthValue = widthValue;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positive right and bottom edges are replaced by the stored width and height, so bounds
        // (0,0,1080,600) with width 720 and height 400 lay out as (0,0,720,400); edges of 0 or
        // less pass through unchanged.
        super.onLayout(changed, l, t, r>0?widthValue:r,b>0?heightValue:b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before setOnLayoutH is called the stored spec is 0, which is an UNSPECIFIED spec of size
        // 0, so the height is measured without a limit.
        super.onMeasure(widthMeasureSpec, this.heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        KGLog.d("onMeasure  "+String.format("w\uff1a%s  h\uff1a%s",widthMeasureSpec,heightSize));
        KGLog.d("makeMeasureSpec  "+String.format("%s ,%s  ",MeasureSpec.makeMeasureSpec(heightValue,MeasureSpec.EXACTLY),MeasureSpec.getSize(MeasureSpec.makeMeasureSpec(heightValue,MeasureSpec.EXACTLY))));
    }
}
