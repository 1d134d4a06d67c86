package com.zaltatro.framework.lyric2;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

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
    private boolean hasDefaultMsgColor;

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
        mTextPaint.setShadowLayer(2f, 0f, 0f, color);
        refresh();
    }

    /** 字号，像素 */
    public void setTextSize(int pixels) {
        setTextSize((float) pixels);
    }

    /** 一行文字的高度（含行距），像素 */
    public int getLineHeight() {
        return (int) (mWordHeight + mRowMargin);
    }

    @Override
    protected void drawDefaultMsg(Canvas canvas) {
        if (!hasDefaultMsgColor) {
            super.drawDefaultMsg(canvas);
            return;
        }
        int color = mTextPaint.getColor();
        mTextPaint.setColor(defaultMsgColor);
        super.drawDefaultMsg(canvas);
        mTextPaint.setColor(color);
    }
}
