/*
 * A RectAnimationParentView whose bars get the SkinManager color b_color_c2 as they are created,
 * in place of the child's default b_color_t4.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;

public class RectAnimationParentViewBlack extends RectAnimationParentView {
    public RectAnimationParentViewBlack(Context context) {
        super(context);
    }

    public RectAnimationParentViewBlack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectAnimationParentViewBlack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from the parent's init during construction, so all four bars get this color;
     * setAnimationColor can still replace it later.
     */
    @Override
    protected RectAnimationChildView createBar(int intervalTime) {
        RectAnimationChildView bar=super.createBar(intervalTime);
        bar.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c2));
        return bar;
    }
}
