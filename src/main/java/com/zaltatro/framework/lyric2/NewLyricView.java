/*
 * Adds styling setters and a main-thread message handler to a touchable lyric view. The setters
 * write to inherited fields and the text paint, or to local state that drawDefaultMsg reads, and
 * most then call refresh to redraw. The handler redraws on MSG_SLIDE_END, which reSendScrollMsg
 * posts, and passes every other message to handleSubMessage for subclasses. setCutTime and
 * clearCutTime limit the rows shown through the inherited cut times and indices.
 */
package com.zaltatro.framework.lyric2;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.cell.CellView;

/**
 * 播放页等处用的歌词视图：在可触摸歌词视图上加颜色、阴影、淡出等样式设置和一个主线程的
 * 歌词 Handler。Handler 的消息 MSG_SLIDE_END（3）结束拖动状态（取消待回滚并重画），其余消息
 * 交给 handleSubMessage。
 */
public class NewLyricView extends EventLyricView {

    public static final int MSG_SLIDE_END = 3;

    /** 触摸按下位置的纵坐标 */
    protected int mDownY;
    private int defaultMsgColor;
    /**
     * Needed because 0 is itself a valid colour, so the colour field alone cannot tell whether one
     * was set.
     */
    private boolean hasDefaultMsgColor;

    /**
     * Bound to the main looper, so messages sent from any thread are handled on the UI thread.
     */
    private final Handler lyricHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SLIDE_END) {
                refresh();
            } else {
                handleSubMessage(msg);
            }
        }
    };

    public NewLyricView(Context context) {
        super(context);
    }

    public NewLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Handler getLyricHandler() {
        return lyricHandler;
    }

    /** 子类处理歌词 Handler 上的其他消息 */
    protected void handleSubMessage(Message msg) {
    }

    /** 当前行高亮颜色 */
    public void setPlayLyricHighlightBgColor(int color) {
        setHighLightPlayColor(color);
        setShowHighLightPlayColor(true);
    }

    /** 没有歌词时提示文字的颜色 */
    public void setDefaultMsgColor(int color) {
        defaultMsgColor = color;
        hasDefaultMsgColor = true;
        refresh();
    }

    /** 文字阴影颜色 */
    public void setShadowColor(int color) {
        // The shadow has radius 2 and no offset, so it forms an even glow around the text.
        mTextPaint.setShadowLayer(2f, 0f, 0f, color);
        refresh();
    }

    /** 字号，像素 */
    public void setTextSize(int pixels) {
        // Delegates to the float overload, so the pixel value goes through the inherited text-size
        // setter.
        setTextSize((float) pixels);
    }

    /** 一行文字的高度（含行距），像素 */
    public int getLineHeight() {
        // The sum is truncated toward zero, e.g. 38.6 + 12 gives 50.
        return (int) (mWordHeight + mRowMargin);
    }

    /** 中线（播放行位置）上那一行的开始时间，毫秒；没有歌词时为 0 */
    public long getCenterTime() {
        // Looks up the row at x 0 and at y equal to the start offset plus half a word height and
        // half the cell margin; when no cell is found there the result is 0.
        CellView cell = getCellViewByIndex(findIndexByPosition(0.0F, mStartOffset + mWordHeight / 2.0F + mCellMargin / 2.0F));
        return cell != null ? cell.getCellBeginTime() : 0;
    }

    /** 重新发送结束拖动的消息，让歌词回到播放位置 */
    public void reSendScrollMsg() {
        // Removing first means calls made before the handler runs leave one pending message, not
        // several.
        lyricHandler.removeMessages(MSG_SLIDE_END);
        lyricHandler.sendEmptyMessage(MSG_SLIDE_END);
    }

    /** 只显示 cutStartTime 到 cutEndTime 之间的歌词，0 到 Integer.MAX_VALUE 为整首 */
    public void setCutTime(int cutStartTime, int cutEndTime) {
        // Equal start and end also throw, so an empty range is refused.
        if (cutStartTime >= cutEndTime) {
            throw new IndexOutOfBoundsException("startTime must smaller than endTime");
        }
        mCutStartTime = cutStartTime;
        mCutEndTime = cutEndTime;
        // The full range clears the cut; if a lyric is loaded, the indices are then recomputed
        // from the times below.
        if (mCutEndTime == Integer.MAX_VALUE && mCutStartTime == 0) {
            setCutIndex(-1, -1);
        }
        // Before a lyric loads, only the times are stored.
        if (mLyricLoaded && mSparseArrayCell.size() > 0) {
            setCutIndex(findCutIndexByStartTime(cutStartTime), findCutIndexByEndTime(cutEndTime));
        }
    }

    /** 清除歌词截段 */
    public void clearCutTime() {
        // -1 in both times and indices means no cut.
        mCutStartTime = -1;
        mCutEndTime = -1;
        setCutIndex(-1, -1);
    }

    @Override
    protected void drawDefaultMsg(Canvas canvas) {
        if (!hasDefaultMsgColor) {
            super.drawDefaultMsg(canvas);
            return;
        }
        // The paint colour is swapped only for this draw and restored afterwards, so the lyric
        // text keeps its own colour.
        int color = mTextPaint.getColor();
        mTextPaint.setColor(defaultMsgColor);
        super.drawDefaultMsg(canvas);
        mTextPaint.setColor(color);
    }
}
