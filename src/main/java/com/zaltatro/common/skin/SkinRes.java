/*
 * Re-exports ids from the app's generated R class under fixed names, so the skin code reaches them
 * only through this class. ColorAttr holds color resource ids. Styleable holds the attribute
 * arrays passed to obtainStyledAttributes, together with each attribute's index inside those
 * arrays.
 */
package com.zaltatro.common.skin;

import com.dalvotix.client.R;

/**
 * The app resources that the skin library's own views and screens read: the skinnable colors and
 * the styleables of CheckedTextView and SkinProgressBar.
 */
public final class SkinRes {

    private SkinRes() {
    }

    public static final class ColorAttr {
        public static final int b_color_c4 = R.color.b_color_c4;
        public static final int skinColorPrimary = R.color.skinColorPrimary;
        public static final int skinColorTextAccent = R.color.skinColorTextAccent;
        public static final int skinColorTextSecondary = R.color.skinColorTextSecondary;
    }

    public static final class Styleable {
        /**
         * The int constants after this one are positions in this array and are valid only with it;
         * for example, CheckedTextView_checkDrawable reads the checkDrawable value from attributes
         * obtained with CheckedTextView.
         */
        public static final int[] CheckedTextView = R.styleable.CheckedTextView;
        public static final int CheckedTextView_checkDrawable = R.styleable.CheckedTextView_checkDrawable;
        public static final int CheckedTextView_checkDrawableColorFilter = R.styleable.CheckedTextView_checkDrawableColorFilter;
        public static final int CheckedTextView_checkTextColor = R.styleable.CheckedTextView_checkTextColor;
        public static final int CheckedTextView_normalDrawable = R.styleable.CheckedTextView_normalDrawable;
        public static final int CheckedTextView_normalDrawableColorFilter = R.styleable.CheckedTextView_normalDrawableColorFilter;
        public static final int CheckedTextView_normalTextColor = R.styleable.CheckedTextView_normalTextColor;
        /**
         * Likewise, the two SkinProgressBar indexes below apply only to values obtained with this
         * array.
         */
        public static final int[] SkinProgressBar = R.styleable.SkinProgressBar;
        public static final int SkinProgressBar_backgroundColor = R.styleable.SkinProgressBar_backgroundColor;
        public static final int SkinProgressBar_secondaryProgressColor = R.styleable.SkinProgressBar_secondaryProgressColor;
    }
}
