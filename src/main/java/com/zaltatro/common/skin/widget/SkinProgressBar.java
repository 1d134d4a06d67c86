/*
 * A progress bar that holds two extra colors, one for the unreached track and one for secondary
 * progress, read from layout attributes. Each color defaults to -1 when its attribute is absent.
 * The class only stores these colors and returns them through getters; nothing here draws with
 * them.
 */
package com.zaltatro.common.skin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.zaltatro.common.skin.SkinRes;

/**
 * 可随皮肤变化的进度条
 */
public class SkinProgressBar extends ProgressBar {

    /**
     * 未达到部分进度的颜色
     */
    private int backgroundColor = -1;

    /**
     * 第二进度的颜色值
     */
    private int secondaryProgressColor = -1;

    /**
     * This constructor reads the custom attributes from the layout.
     */
    public SkinProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public SkinProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    /**
     * 获取可以设置的自定义属性
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, SkinRes.Styleable.SkinProgressBar);
        // A getter returning -1 means no attribute was given, unless the layout set opaque white,
        // which has the same int value.
        backgroundColor = typedArray.getColor(SkinRes.Styleable.SkinProgressBar_backgroundColor, -1);
        secondaryProgressColor = typedArray.getColor(SkinRes.Styleable.SkinProgressBar_secondaryProgressColor, -1);
        typedArray.recycle();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * This overrides View.setBackgroundColor without calling super, so it changes only the stored
     * field and not the view's real background.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getSecondaryProgressColor() {
        return secondaryProgressColor;
    }

    public void setSecondaryProgressColor(int secondaryProgressColor) {
        this.secondaryProgressColor = secondaryProgressColor;
    }
}
