/*
 * Title view that keeps the parent's colour fade and adds scaling. The title grows from mMinScale
 * to 1 as its page enters and shrinks back as it leaves, anchored at its bottom-left corner. When
 * usedNewMargin is set, its right margin is reduced by the width lost to scaling. It registers
 * with the skin manager on creation, though its skin callback does nothing.
 */
package com.dalvotix.client.util.magicIndicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.listener.SkinUpdateListener;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 渐变的标题条
 */

public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView implements SkinUpdateListener {

    public ScaleTransitionPagerTitleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Both constructors register the view, so every instance joins the skin manager's listener
        // list.
        SkinManager.getInstance().addListener(this);
    }

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
        SkinManager.getInstance().addListener(this);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight); // 实现颜色渐变
        float scale = mMinScale + (1.0f - mMinScale) * enterPercent;
        // A pivot at the left edge and bottom keeps the text's start position and baseline fixed
        // while it scales.
        setPivotX(0);
        setPivotY(getHeight());
        setScaleX(scale);
        setScaleY(scale);
        // The layout params must be LinearLayout.LayoutParams, or the cast throws. Example: mRight
        // 20, oWidth 100 and scale 0.8 set rightMargin to 20 - 20 = 0, and requestLayout applies
        // it.
        if (usedNewMargin) {
            LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) getLayoutParams());
            lp.rightMargin = mRight - (int) (oWidth * (1 - scale));
            requestLayout();
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Mirror of onEnter: the scale goes from 1 at leavePercent 0 down to mMinScale at 1, with
        // the same margin adjustment.
        float scale = 1.0f + (mMinScale - 1.0f) * leavePercent;
        setPivotX(0);
        setPivotY(getHeight());
        setScaleX(scale);
        setScaleY(scale);
        if (usedNewMargin) {
            LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) getLayoutParams());
            lp.rightMargin = mRight - (int) (oWidth * (1 - scale));
            requestLayout();
        }

    }

    @Override
    public void onUpdateSkin() {

    }
}
