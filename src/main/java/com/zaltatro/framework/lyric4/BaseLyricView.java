package com.zaltatro.framework.lyric4;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.framework.lyric.ILyricView;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric4.cell.Cell;
import com.zaltatro.framework.lyric4.utils.Utils;

/**
 * Base of the lyric4 views: holds the lyric, the drawing settings shared with the cells
 * ({@link AttachInfo}), the click and slide switches, and follows the play time. Subclasses build
 * and draw the cells.
 */
public abstract class BaseLyricView extends View implements ILyricView {

    /**
     * Cleared by anything that changes the cells; the subclass rebuilds them on the next draw.
     */
    protected boolean mIsCellLayoutValid;
    protected boolean mCellClickEnable = true;
    protected boolean mCellLongClickEnable = true;
    protected boolean mCanSlide = true;
    protected boolean mDisableTouchEvent;
    protected boolean supportScroll = true;
    protected final Handler mWeakHandler = new Handler(Looper.getMainLooper());
    protected ValueAnimator animator;
    protected OnItemClickListener mOnItemClickListener;
    protected OnItemLongClickListener mOnItemLongClickListener;
    protected OnClickInterceptListener mOnClickInterceptListener;
    protected OnLyricViewBlankAreaClickListener mOnLyricViewBlankAreaClickListener;

    private final AttachInfo mAttachInfo = new AttachInfo();
    private LyricData mLyricData;
    private String mDefaultMsg;
    private final Paint mDefaultMessagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAttachInfo.setTextSize(Utils.dip2px(context, 16.0F));
        mDefaultMessagePaint.setTextAlign(Paint.Align.CENTER);
    }

    public AttachInfo getAttachInfo() {
        return mAttachInfo;
    }

    public LyricData getLyricData() {
        return mLyricData;
    }

    /**
     * The play position goes back to the first row; the subclass builds its cells from the new
     * lyric in {@link #onLyricDataSet(LyricData)}.
     */
    @Override
    public void setLyricData(LyricData lyricData) {
        mLyricData = lyricData;
        mAttachInfo.setHighLightPosition(0, 0, 0);
        if (lyricData != null) {
            onLyricDataSet(lyricData);
        }
        mIsCellLayoutValid = false;
        postInvalidate();
    }

    protected abstract void onLyricDataSet(LyricData lyricData);

    /**
     * Rebuilds the cells with the current settings and redraws.
     */
    public void refresh() {
        mIsCellLayoutValid = false;
        postInvalidate();
    }

    /**
     * Shown while there is no lyric.
     */
    @Override
    public void setDefaultMsg(String msg) {
        mDefaultMsg = msg;
        postInvalidate();
    }

    @Override
    public void release() {
        mLyricData = null;
        mAttachInfo.setHighLightPosition(0, 0, 0);
    }

    /**
     * Moves the highlight to the row and word sung at the play time (ms). Times before the first
     * row keep the first row. A change of row starts the subclass's line change animation.
     */
    public void syncLyric2(long currentPlayTime) {
        LyricData lyricData = mLyricData;
        if (lyricData == null || lyricData.getRowBeginTime() == null || lyricData.getRowBeginTime().length == 0) {
            return;
        }
        long[] rowBeginTime = lyricData.getRowBeginTime();
        int line = 0;
        for (int i = 0; i < rowBeginTime.length; i++) {
            if (rowBeginTime[i] <= currentPlayTime) {
                line = i;
            } else {
                break;
            }
        }
        int word = 0;
        int percentage = 0;
        long[][] wordBeginTime = lyricData.getWordBeginTime();
        long[][] wordDelayTime = lyricData.getWordDelayTime();
        if (wordBeginTime != null && line < wordBeginTime.length && wordBeginTime[line] != null
                && wordBeginTime[line].length > 0 && wordDelayTime != null && line < wordDelayTime.length && wordDelayTime[line] != null) {
            // word begin times are relative to the row
            long inRow = currentPlayTime - rowBeginTime[line];
            for (int i = 0; i < wordBeginTime[line].length; i++) {
                if (wordBeginTime[line][i] <= inRow) {
                    word = i;
                } else {
                    break;
                }
            }
            long delay = word < wordDelayTime[line].length ? wordDelayTime[line][word] : 0;
            long inWord = inRow - wordBeginTime[line][word];
            percentage = delay <= 0 ? (inWord >= 0 ? 100 : 0) : (int) Math.max(0, Math.min(100, inWord * 100 / delay));
        }
        int preLine = mAttachInfo.getCurrentHighLightLine();
        mAttachInfo.setHighLightPosition(line, word, percentage);
        if (preLine != line) {
            startChangeLineAnimation(preLine, line);
        }
        updateView();
    }

    /**
     * Called when the highlight moves from one row to another.
     */
    protected void startChangeLineAnimation(int preIndex, int currentIndex) {
    }

    /**
     * Shows the current play position.
     */
    public void updateView() {
        invalidate();
    }

    /**
     * Draws the default message centred in the view, when one is set.
     */
    protected void drawDefaultMessage(Canvas canvas) {
        if (TextUtils.isEmpty(mDefaultMsg)) {
            return;
        }
        mDefaultMessagePaint.setColor(mAttachInfo.getDefaultMessageColor());
        mDefaultMessagePaint.setTextSize(mAttachInfo.getTextSize());
        Paint.FontMetrics fontMetrics = mDefaultMessagePaint.getFontMetrics();
        float baseline = getScrollY() + getHeight() / 2.0F - (fontMetrics.bottom + fontMetrics.top) / 2.0F;
        canvas.drawText(mDefaultMsg, getScrollX() + getWidth() / 2.0F, baseline, mDefaultMessagePaint);
    }

    /**
     * A touch that no cell takes is an ordinary click on the view.
     */
    protected void handleClickEvent(MotionEvent event) {
        performClick();
    }

    public void setCellClickEnable(boolean enable) {
        mCellClickEnable = enable;
    }

    public void setCellLongClickEnable(boolean enable) {
        mCellLongClickEnable = enable;
    }

    public void setCanSlide(boolean canSlide) {
        mCanSlide = canSlide;
    }

    public void setTextSize(int textSize) {
        mAttachInfo.setTextSize(textSize);
        mIsCellLayoutValid = false;
        invalidate();
    }

    public void setTextColor(int color) {
        mAttachInfo.setTextColor(color);
        invalidate();
    }

    public void setTextHighLightColor(int color) {
        mAttachInfo.setTextHighLightColor(color);
        invalidate();
    }

    public void setPressColor(int color) {
        mAttachInfo.setPressColor(color);
    }

    public void setDefaultMessageStyle(int color) {
        mAttachInfo.setDefaultMessageColor(color);
        invalidate();
    }

    /**
     * A row breaks onto a new line once it is wider than this share of the view width.
     */
    public void setBreakFactor(float breakFactor) {
        mAttachInfo.setBreakFactor(breakFactor);
        mIsCellLayoutValid = false;
        invalidate();
    }

    /**
     * Space between two rows, in px.
     */
    public void setCellRowMargin(int margin) {
        mAttachInfo.setCellRowMargin(margin);
        mIsCellLayoutValid = false;
        invalidate();
    }

    /**
     * Space between the lines of one broken row, in px.
     */
    public void setCellLineSpacing(int spacing) {
        mAttachInfo.setCellLineSpacing(spacing);
        mIsCellLayoutValid = false;
        invalidate();
    }

    public void setSubLyricMarginTop(int marginTop) {
        mAttachInfo.setSubLyricMarginTop(marginTop);
        mIsCellLayoutValid = false;
        invalidate();
    }

    /**
     * The row being sung is drawn this many times larger.
     */
    public void setTextHighLightZoom(float zoomRate) {
        mAttachInfo.setHighLightTextZoomRate(zoomRate);
        invalidate();
    }

    public float getTextHighLightZoom() {
        return mAttachInfo.getHighLightTextZoomRate();
    }

    /**
     * With it, the word being sung swells as it is sung; the cells are built again.
     */
    public void setScaleHighLightWord(boolean scaleHighLightWord) {
        mAttachInfo.setScaleHighLightWord(scaleHighLightWord);
        mIsCellLayoutValid = false;
        invalidate();
    }

    public void setLanguage(Language language) {
        mAttachInfo.setLanguage(language);
        mIsCellLayoutValid = false;
        invalidate();
    }

    public interface OnItemClickListener {
        void onItemClick(Cell cell, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(Cell cell, int position, float y);
    }

    public interface OnClickInterceptListener {
        boolean shouldInterceptEvent();
    }

    public interface OnLyricViewBlankAreaClickListener {
        void onLyricViewBlankAreaClick();
    }
}
