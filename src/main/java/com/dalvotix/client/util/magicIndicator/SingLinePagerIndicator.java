/*
 * Line indicator preset to a fixed 12dp-wide bar with 4dp rounded corners. Its start edge moves on
 * an accelerating curve and its end edge on a strongly decelerating one. The colour comes either
 * from the current skin at construction time or from the caller, and the height defaults to 4dp.
 */
package com.dalvotix.client.util.magicIndicator;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 固定宽度、圆角的LinePagerIndicator
 */

public class SingLinePagerIndicator extends LinePagerIndicator {

    public SingLinePagerIndicator(Context context) {
        super(context);
        // MODE_EXACTLY makes the indicator use the set line width instead of the title's width.
        setMode(LinePagerIndicator.MODE_EXACTLY);
        setLineHeight(UIUtil.dip2px(context, 4));
        setLineWidth(UIUtil.dip2px(context, 12));
        setRoundRadius(UIUtil.dip2px(context, 4));
        setStartInterpolator(new AccelerateInterpolator());
        setEndInterpolator(new DecelerateInterpolator(12.0f));
        // The colour is read once here, so a later skin change does not recolour an existing
        // indicator.
        setColors(SkinManager.getInstance().getInteger(R.color.b_color_c8));
    }

    public SingLinePagerIndicator(Context context, int lineColor) {
        // Delegates with the default height of 4dp.
        this(context, lineColor, 4);
    }

    public SingLinePagerIndicator(Context context, int lineColor, int heightDp) {
        super(context);
        setMode(LinePagerIndicator.MODE_EXACTLY);
        setLineHeight(UIUtil.dip2px(context, heightDp));
        setLineWidth(UIUtil.dip2px(context, 12));
        setRoundRadius(UIUtil.dip2px(context, 4));
        setStartInterpolator(new AccelerateInterpolator());
        setEndInterpolator(new DecelerateInterpolator(12.0f));
        setColors(lineColor);
    }
}
