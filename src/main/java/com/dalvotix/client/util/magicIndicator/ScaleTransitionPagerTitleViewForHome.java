/*
 * Title view that keeps the parent's colour fade and scales the title between mMinScale and 1 as
 * pages enter and leave. The horizontal pivot is chosen from the swipe direction, so the entering
 * and leaving titles anchor on opposite edges. Both constructors register the view with the skin
 * manager; its skin callback is empty.
 */
package com.dalvotix.client.util.magicIndicator;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.listener.SkinUpdateListener;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 渐变的标题条
 */

public class ScaleTransitionPagerTitleViewForHome extends ColorTransitionPagerTitleView implements SkinUpdateListener {

    public ScaleTransitionPagerTitleViewForHome(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        SkinManager.getInstance().addListener(this);
    }

    public ScaleTransitionPagerTitleViewForHome(Context context) {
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
        // On left-to-right swipes the entering title anchors at its right edge, otherwise at its
        // left; the bottom stays fixed in both cases so the baseline does not move.
        if (leftToRight) {
            setPivotX(getWidth());
            setPivotY(getHeight());
        } else {
            setPivotX(0);
            setPivotY(getHeight());
        }
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        float scale = 1.0f + (mMinScale - 1.0f) * leavePercent;
        // This is the opposite choice to onEnter: on a left-to-right swipe a leaving title anchors
        // at its left edge, so for the same swipe the two titles shrink and grow from opposite
        // edges.
        if (leftToRight) {
            setPivotX(0);
            setPivotY(getHeight());
        } else {
            setPivotX(getWidth());
            setPivotY(getHeight());
        }
        setScaleX(scale);
        setScaleY(scale);

    }

    @Override
    public void onUpdateSkin() {

    }
}
