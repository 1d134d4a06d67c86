/*
 * A thin styling layer over BaseLyricView: most setters store or forward one option and then call
 * refresh so the change shows. Colours map onto the base class's playing, played and not-played
 * colours, the border flag becomes a black shadow on mTextPaint through initPen, and the alignment
 * constant becomes a Gravity value.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import com.zaltatro.framework.lyric2.render.cell.CellUtils;
import com.zaltatro.framework.lyric3.BaseLyricView;

/**
 * 歌词视图。前景色为正在唱的颜色，“背景色”为未唱歌词的颜色（setBackgroundColor 设置的是
 * 文字颜色，不是视图背景）；可给文字加描边阴影、设置对齐方式，textSize 改变后调用 initPen。
 */
public class LyricView extends BaseLyricView {

    /** 对齐方式：0 居左，1 居右，2 居中 */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_RIGHT = 1;
    public static final int ALIGN_CENTER = 2;

    protected float textSize;
    private boolean lyricSplited = true;
    private boolean textBorder;
    private boolean gradient;

    public LyricView(Context context) {
        super(context);
        // Starts from the base class's mTextSize, so initPen keeps the current size until textSize
        // is changed.
        textSize = mTextSize;
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = mTextSize;
    }

    public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = mTextSize;
    }

    /** 按 textSize 和描边设置重新配置画笔 */
    protected void initPen() {
        // Size first, then the shadow is set or cleared on the same paint, so the border follows
        // every size change made through initPen.
        setTextSize(textSize, false);
        if (textBorder) {
            // A black shadow of radius 2 with no offset spreads evenly on all sides, so it reads
            // as an outline around the glyphs.
            mTextPaint.setShadowLayer(2f, 0f, 0f, Color.BLACK);
        } else {
            mTextPaint.clearShadowLayer();
        }
    }

    /** 前景色：正在唱和已唱的文字颜色 */
    public void setFrontColor(int color) {
        // Playing and played text get the same colour, so they cannot be told apart by colour.
        setPlayFrontColor(color);
        setPlayedColor(color);
        refresh();
    }

    /** 未唱文字的颜色 */
    @Override
    public void setBackgroundColor(int color) {
        // Overrides View.setBackgroundColor without calling super, so this call never changes the
        // view's own background.
        setNotPlayColor(color);
        refresh();
    }

    /** 文字是否加描边 */
    public void setTextBorder(boolean border) {
        textBorder = border;
        initPen();
        refresh();
    }

    /** 文字是否用渐变色 */
    public void setGradient(boolean gradient) {
        this.gradient = gradient;
        refresh();
    }

    public void setAlignMode(int mode) {
        // Any value other than 0 or 1 falls back to centre.
        setGravity(mode == ALIGN_LEFT ? Gravity.LEFT : mode == ALIGN_RIGHT ? Gravity.RIGHT : Gravity.CENTER);
        refresh();
    }

    /** 一行歌词过长时是否拆成多行显示 */
    public void setLyricSplited(boolean splited) {
        // No refresh is called here, unlike the other setters.
        lyricSplited = splited;
    }

    @Override
    public boolean isLyricSplited() {
        // The base class's query is answered from the stored flag, which is true by default.
        return lyricSplited;
    }

    /** 行距中的额外间距 */
    protected float getLeading(Paint paint) {
        return CellUtils.getLeading(paint);
    }

    /** 长按歌词行的回调，lineNum 为被长按的行号 */
    public interface LongClickCallBack {
        void longClickCallBack(int lineNum);
    }
}
