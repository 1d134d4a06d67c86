/*
 * Shows the lyrics for the playing song. In states -1 to 3 it shows fixed placeholder text, and in
 * state 4 it shows lyrics at the stored text size; setState switches between them. While the user
 * drags the lyric, the sliding callbacks post messages to a handler on the view's creating thread.
 * That handler shows a tip view, writes the slide position as mm:ss into its SlidingTextView, and
 * hides the tip on roll-back or scroll timeout. startScroll posts a task every 100 ms that feeds
 * the player time plus delay into syncLyric2 while playback runs, and stopScroll and resumeScroll
 * cancel and repost that task. Taps reach onSingleTapConfirmed, which opens lyric search in state
 * 3 and otherwise forwards to the stored click listener.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.loader.KrcLoader;
import com.zaltatro.framework.lyric.loader.LrcLoader;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric2.BaseLyricView;
import com.zaltatro.framework.lyric2.EventLyricView;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.TextSizeDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.LyricSearchActivity;
import com.dalvotix.client.play.widget.BaseNewLyricView;
import com.dalvotix.client.util.ToolUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class SingSlideLyricView2 extends BaseNewLyricView implements EventLyricView.OnLyricTapListener {

    /**
     * Added to the player time on each scroll tick before syncLyric2 is called; release resets it
     * to 0.
     */
    private long delay = 0L;
    private OnClickListener clickListener;
    private int progress, secondaryProgress, max;
    /**
     * What-codes for the tip handler below. Each sliding callback first removes pending messages
     * with its own code, so at most one message of each kind waits in the queue.
     */
    private final int msgSlideStart = 1;// 开始
    private final int msgSlideStop = 2;// 停止滑动
    private final int msgSlideMove = 3;// 滑动中
    private final int msgRollBack = 4;// 开始回滚
    private final int msgScrollTimeout = 5;// 滚动超时
    /**
     * Display state read by setTextSize and onSingleTapConfirmed. States -1, 1, 2 and 3 force an
     * 18 dp text, state 3 also makes a tap open lyric search, and state 4 uses the stored text
     * size. -1 is both the initial value and the value release restores.
     */
    private int state = -1;
    /**
     * Formats the slide position as epoch millis in UTC. For example, 95,000 ms shows "01:35",
     * and minutes wrap after one hour.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    private View tipView;
    /**
     * Last slide position taken from a msgSlideMove message; it is -1 before any slide and after
     * release.
     */
    private long currentTime = -1;
    private SlidingTextView slidingTextView;
    /**
     * Song returned by getPlaySong; initView seeds it from PlayerFacade and setSong replaces it.
     */
    private Song playSong;
    /**
     * 18 dp converted to pixels; it is filled in initView before setState(-1), which passes it to
     * setTextSize.
     */
    private int defaultTextSize = 0;

    @Override
    public void setSlidingListener(BaseLyricView.OnNewLyricSlidingListener listerner) {
        super.setSlidingListener(listerner);
    }

    public SingSlideLyricView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SingSlideLyricView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Acts only when a song is already held and the new one equals it: the stored reference is
     * then replaced and PlayerFacade.onSongChanged is called. A null argument, no held song or a
     * different song leave everything unchanged.
     */
    public void setPlaySong(Song song) {
        if (song == null) {
            return;
        }
        if(this.playSong==null){
            return;
        }
        if (song.equals(this.playSong)) {
            this.playSong = song;
            PlayerFacade.onSongChanged(song);
        }
    }

    public Song getPlaySong() {
        // Falls back to the facade's current song while none is held.
        return playSong == null ? PlayerFacade.getCurrentSong() : playSong;
    }

    @Override
    public void setNotPlayColor(int color) {
        super.setNotPlayColor(color);
    }

    private void initView() {
        // Must run before setState(-1), which reads defaultTextSize.
        defaultTextSize = ToolUtils.dip2px(getContext(), 18);
        // UTC keeps the formatter from shifting millisecond positions by the device's offset, so 0
        // ms formats as 00:00 in every time zone.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        setState(-1);
        setMaxRow(20);
        setProgress(0);
        setSecondaryProgress(0);
        this.setLongClickable(false);
        // 正在唱的歌词
        setPlayedColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        setPlayedColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        setPlayLyricHighlightBgColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        this.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        setPlayFrontColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        setNotPlayColor(Color.parseColor("#E0DDDB"));
        setDefaultMsgColor(Color.parseColor("#E0DDDB"));
        /**
         * 设置歌词显示语言：原文
         */
        setLanguage(Language.Origin);

        currentTime = -1;
        playSong = PlayerFacade.getCurrentSong();
        // Taps on the lyric reach onSingleTapConfirmed through this registration.
        setLyricViewClickListener(this);

        // Each callback does nothing until setSlidingLayout has supplied a tip view; after that,
        // the handler applies the change on its own thread. onSlidingStop posts msgSlideStop,
        // which the handler has no case for, so the tip stays visible until a roll-back or a
        // scroll timeout hides it.
        this.setSlidingListener(new BaseLyricView.OnNewLyricSlidingListener() {

            @Override
            public void onSlidingStart() {
                if (tipView != null) {
                    handler.removeMessages(msgSlideStart);
                    handler.sendEmptyMessage(msgSlideStart);
                }
            }

            @Override
            public void onSlidingStop(long progress) {
                if (tipView != null) {
                    handler.removeMessages(msgSlideStop);
                    handler.sendEmptyMessage(msgSlideStop);
                }
            }

            @Override
            public void onSlidingMove(long progress) {
                if (tipView != null) {
                    handler.removeMessages(msgSlideMove);
                    // The long progress is boxed into msg.obj and cast back to long in
                    // handleMessage.
                    handler.sendMessage(handler.obtainMessage(msgSlideMove, progress));
                }
            }

            @Override
            public void onAutoRollBack() {
                if (tipView != null) {
                    handler.removeMessages(msgRollBack);
                    handler.sendEmptyMessage(msgRollBack);
                }
            }

            @Override
            public void scrollTimeOut() {
                if (tipView != null) {
                    handler.removeMessages(msgScrollTimeout);
                    handler.sendEmptyMessage(msgScrollTimeout);
                }
            }

            @Override
            public void onClickSeekToListener(BaseLyricView.OnClickSeekToListener onClickSeekToListener) {

            }
        });
    }

    /**
     * The tip shown while the user slides over the lyric (the time under the center line); it
     * must hold a SlidingTextView with the id slidingTv. Until it is set, slides show no tip.
     */
    public void setSlidingLayout(View slidingLayout) {
        // A null layout is ignored and any earlier tip is kept.
        if (slidingLayout != null) {
            tipView = slidingLayout;
            // Stays hidden until the first slide start makes it visible.
            tipView.setVisibility(View.GONE);
            slidingTextView = (SlidingTextView) slidingLayout.findViewById(R.id.slidingTv);
        }
    }

    /** True from startScroll on: the lyric follows the player's position. */
    private boolean scrollStarted = false;

    /**
     * Runs on the view's message queue and passes getDuration() plus delay to syncLyric2, but only
     * while the player is playing. It reposts itself every 100 ms whether or not the player is
     * playing, so it keeps running until removeCallbacks is called.
     */
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (PlayerController.isPlaying()) {
                syncLyric2(PlayerController.getDuration() + delay);
            }
            postDelayed(this, 100);
        }
    };

    /** Makes the lyric follow the player's position, every 100 ms. */
    public void startScroll() {
        scrollStarted = true;
        // Removing the task first keeps repeated calls from running two copies of it.
        removeCallbacks(scrollTask);
        post(scrollTask);
    }

    /** The lyric stops following the player (it stays where it is). */
    public void stopScroll() {
        removeCallbacks(scrollTask);
    }

    /** Follows the player again after stopScroll; nothing happens before startScroll. */
    public void resumeScroll() {
        if (scrollStarted) {
            removeCallbacks(scrollTask);
            post(scrollTask);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * 释放歌词资源并重置状态
     */
    @Override
    public void release() {
        super.release();
        if(getLyricHandler()!=null) {
            getLyricHandler().sendEmptyMessage(3);
        }
        delay = 0L;
        currentTime = -1;
        // Also restores the default message and the fixed 18 dp text size.
        setState(-1);
        setProgress(0);
        setSecondaryProgress(0);
    }

    /**
     * 设置当前歌曲
     *
     * @param song
     */
    public void setSong(final Song song) {
        if (song == null) {
            return;
        }
        // Null is ignored, so a held song is never cleared here.
        playSong = song;
    }

    @Override
    public void setLyricData(LyricData data) {
        super.setLyricData(data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Focus is requested on every touch event before the base class handles it.
        requestFocus();
        return super.onTouchEvent(event);
    }

    /**
     * 设置歌词文件路径
     */
    public void setLyricDataPath(String path) {
        // The loader is chosen only by the path suffix: a path ending in krc goes to KrcLoader,
        // and every other path goes to LrcLoader.
        if (path.endsWith("krc")) {
            setLyricData(new KrcLoader().load(path).lyricData);
        } else {
            LyricInfo info = new LrcLoader().load(path);
            // The last of these logs prints true when the loader returned no lyric data, which is
            // then passed on as null.
            KGLog.e("LyricDownloadManager", "errorInfo:" + info.errorInfo);
            KGLog.e("LyricDownloadManager", "errorLine:" + info.errorLine);
            KGLog.e("LyricDownloadManager", "lyricSize:" + info.lyricSize);
            KGLog.e("LyricDownloadManager", "lyricData:" + (info.lyricData == null));
            setLyricData(info.lyricData);
        }
        // The row margin is reapplied after every load.
        setRowMargin(10);
    }

    @Override
    public void setTextSize(int textSize) {
        // 初始、无歌词、搜索中、加载失败状态使用固定字号
        if (state == -1 || state == 1
                || state == 2
                || state == 3) {
            super.setTextSize(ToolUtils.dip2px(getContext(), 18));
            return;
        }
        super.setTextSize(textSize);
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // Assigned before the switch so the setTextSize calls below already see the new state;
        // otherwise state 4 would still be forced to 18 dp when coming from states -1 to 3.
        this.state = state;
        switch (state) {
            case -1:
                setTextSize(defaultTextSize);
                setDefaultMsg(getResources().getString(R.string.app_solo));
                // postInvalidate lets setState be called from a thread other than the UI thread.
                this.postInvalidate();
                break;
            case 1:
                setTextSize(defaultTextSize);
                setDefaultMsg(getResources().getString(R.string.app_solo));
                this.postInvalidate();
                break;
            case 2:
                setTextSize(defaultTextSize);
                setDefaultMsg(" ");
                this.postInvalidate();
                break;
            case 3:
                setTextSize(defaultTextSize);
                setDefaultMsg("歌词加载失败，点我搜索更多歌词吧~");
                this.postInvalidate();
                break;
            case 4:
                // Size in dp from the LoginPref preferences, 18 if unset, converted to pixels
                // below.
                int textSize = ToolUtils.getPrefValue("LoginPref", getContext(), TextSizeDialog.lyricTextSizeKey, 18);
                KGLog.e("textsize:" + textSize);
                setTextSize(ToolUtils.dip2px(getContext(), textSize));
                setDefaultMsg(getResources().getString(R.string.app_solo));
                this.postInvalidate();
                break;
            // Other values are stored but change nothing on screen.
            default:
                break;
        }
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        // Overridden so the listener is only stored, not registered on the view; it fires only
        // through onSingleTapConfirmed.
        this.clickListener = clickListener;
    }

    public int getSecondaryProgress() {
        return secondaryProgress;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    @Override
    public void onDoubleTap() {
    }

    @Override
    public void onSingleTapConfirmed(View v) {
        // A tap while the slide tip is showing is ignored.
        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            return;
        }
        // With no click listener set, taps do nothing, even in state 3.
        if (clickListener != null) {
            Song song = PlayerController.getCurrentSong();
            if (song == null) {
                return;
            }
            // In state 3, a tap opens lyric search for the player's current song, passed as a
            // Serializable extra named data, instead of calling the listener.
            if (getState() == 3) {
                Intent intent = new Intent(getContext(), LyricSearchActivity.class);
                intent.putExtra("data", (Serializable) song);
                getContext().startActivity(intent);
                return;
            }
            clickListener.onClick(v);
        }
    }

    @Override
    protected void handleSubMessage(Message msg) {
        super.handleSubMessage(msg);
    }

    /**
     * Field initializers run before the constructor body, so the handler already exists when
     * initView registers the sliding listener that posts to it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgSlideStart:
                    tipView.setVisibility(View.VISIBLE);
                    break;
                case msgSlideMove:
                    currentTime = (long) (msg.obj);
                    slidingTextView.setTextView(timeFormat.format(currentTime));
                    break;
                case msgRollBack:
                case msgScrollTimeout:
                    tipView.setVisibility(View.GONE);
                    break;
            }
        }
    };
}
