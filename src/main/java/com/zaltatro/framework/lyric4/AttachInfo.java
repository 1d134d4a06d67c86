/*
 * A plain holder of settings and play state that a lyric view hands to its cells, with setters
 * that store values unchecked. Two getters derive their result: the header and footer text sizes
 * fall back to the lyric text size when not set. The highlight line, word and percentage change
 * together, only through setHighLightPosition.
 */
package com.zaltatro.framework.lyric4;

import android.graphics.Color;

import com.zaltatro.framework.lyric.loader.language.Language;

/**
 * The drawing settings and the play position that a lyric view shares with its cells: text sizes
 * and colours, row and line spacing, how wide a row may grow before it breaks, and the line, word
 * and word progress (0 to 100) being sung.
 */
public class AttachInfo {
    /**
     * Starts at 0 until set; the header and footer sizes fall back to it.
     */
    private int mTextSize;
    /**
     * Colours are ARGB ints; the text starts white and the highlight yellow.
     */
    private int mTextColor = Color.WHITE;
    private int mTextHighLightColor = Color.YELLOW;
    /**
     * Has no default colour, so it stays 0, fully transparent, until set.
     */
    private int mPressColor;
    private int mDefaultMessageColor = Color.WHITE;
    /**
     * Starts at 1.0 until set.
     */
    private float mBreakFactor = 1.0f;
    private int mCellRowMargin;
    private int mCellLineSpacing;
    private int mSubLyricMarginTop;
    /**
     * Header and footer colours start white, and their sizes start at 0, which the getters turn
     * into the lyric text size.
     */
    private int mHeaderTextColor = Color.WHITE;
    private int mHeaderTextSize;
    private int mFooterTextColor = Color.WHITE;
    private int mFooterTextSize;
    /**
     * The zoom rate starts at 1.0, and the flag below starts false.
     */
    private float mHighLightTextZoomRate = 1.0f;
    private boolean mScaleHighLightWord;
    private boolean mHideHalfLine;
    /**
     * Origin until setLanguage picks another text.
     */
    private Language mLanguage = Language.Origin;
    /**
     * Starts at 0, so isStroke stays false until a positive size is stored.
     */
    private float mStrokeSize;
    /**
     * All three start at 0 and are replaced together by setHighLightPosition.
     */
    private int mCurrentHighLightLine;
    private int mCurrentHighLightWord;
    private int mCurrentHighLightPercentage;

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int textSize) {
        this.mTextSize = textSize;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
    }

    public int getTextHighLightColor() {
        return mTextHighLightColor;
    }

    public void setTextHighLightColor(int textHighLightColor) {
        this.mTextHighLightColor = textHighLightColor;
    }

    public int getPressColor() {
        return mPressColor;
    }

    public void setPressColor(int pressColor) {
        this.mPressColor = pressColor;
    }

    public int getDefaultMessageColor() {
        return mDefaultMessageColor;
    }

    public void setDefaultMessageColor(int defaultMessageColor) {
        this.mDefaultMessageColor = defaultMessageColor;
    }

    public float getBreakFactor() {
        return mBreakFactor;
    }

    public void setBreakFactor(float breakFactor) {
        // Stored as given, without range checks.
        this.mBreakFactor = breakFactor;
    }

    public int getCellRowMargin() {
        return mCellRowMargin;
    }

    public void setCellRowMargin(int cellRowMargin) {
        this.mCellRowMargin = cellRowMargin;
    }

    public int getCellLineSpacing() {
        return mCellLineSpacing;
    }

    public void setCellLineSpacing(int cellLineSpacing) {
        this.mCellLineSpacing = cellLineSpacing;
    }

    public void setSubLyricMarginTop(int subLyricMarginTop) {
        this.mSubLyricMarginTop = subLyricMarginTop;
    }

    public int getHeaderTextColor() {
        return mHeaderTextColor;
    }

    public void setHeaderTextColor(int headerTextColor) {
        this.mHeaderTextColor = headerTextColor;
    }

    /**
     * 0 means the lyric text size.
     */
    public int getHeaderTextSize() {
        // e.g. a header size of 0 with text size 40 gives 40; a negative header size also falls
        // back.
        return mHeaderTextSize > 0 ? mHeaderTextSize : mTextSize;
    }

    public void setHeaderTextSize(int headerTextSize) {
        this.mHeaderTextSize = headerTextSize;
    }

    public int getFooterTextColor() {
        return mFooterTextColor;
    }

    public void setFooterTextColor(int footerTextColor) {
        this.mFooterTextColor = footerTextColor;
    }

    /**
     * 0 means the lyric text size.
     */
    public int getFooterTextSize() {
        // Any value of 0 or less returns the lyric text size.
        return mFooterTextSize > 0 ? mFooterTextSize : mTextSize;
    }

    public void setFooterTextSize(int footerTextSize) {
        this.mFooterTextSize = footerTextSize;
    }

    public float getHighLightTextZoomRate() {
        return mHighLightTextZoomRate;
    }

    public void setHighLightTextZoomRate(float highLightTextZoomRate) {
        // Stored as given; no bound is enforced.
        this.mHighLightTextZoomRate = highLightTextZoomRate;
    }

    public boolean isScaleHighLightWord() {
        return mScaleHighLightWord;
    }

    public void setScaleHighLightWord(boolean scaleHighLightWord) {
        this.mScaleHighLightWord = scaleHighLightWord;
    }

    public boolean isHideHalfLine() {
        return mHideHalfLine;
    }

    public void setHideHalfLine(boolean hideHalfLine) {
        this.mHideHalfLine = hideHalfLine;
    }

    public void setLanguage(Language language) {
        this.mLanguage = language;
    }

    /**
     * Text is outlined when a stroke size is set; nothing in the app sets one yet.
     */
    public boolean isStroke() {
        // Only a size above 0 counts, so 0 or a negative size means no outline.
        return mStrokeSize > 0;
    }

    public float getStrokeSize() {
        return mStrokeSize;
    }

    public int getCurrentHighLightLine() {
        return mCurrentHighLightLine;
    }

    public int getCurrentHighLightWord() {
        return mCurrentHighLightWord;
    }

    /**
     * 0 to 100: how much of the current word has been sung.
     */
    public int getCurrentHighLightPercentage() {
        return mCurrentHighLightPercentage;
    }

    /**
     * Sets the line, word and word progress (0 to 100) being sung.
     */
    public void setHighLightPosition(int line, int word, int percentage) {
        // Values are stored without range checks; keeping the percentage within 0 to 100 is up to
        // the caller.
        this.mCurrentHighLightLine = line;
        this.mCurrentHighLightWord = word;
        this.mCurrentHighLightPercentage = percentage;
    }
}
