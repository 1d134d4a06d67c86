/*
 * Scrolling lyric view for the current song that adds a small state machine, a drag-time overlay
 * and tap handling on top of BaseNewLyricView. setState picks hint visibility, text size and
 * placeholder message for each state, and release resets everything to state -1. Sliding callbacks
 * from the base view become messages to a Handler, which shows, updates or hides tipView; a single
 * tap either opens lyric search when loading failed or goes to the listener given to
 * setOnClickListener.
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
import android.view.ViewGroup;

import com.zaltatro.android.player.PlayerFacade;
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

public class SingSlideLyricView extends BaseNewLyricView implements EventLyricView.OnLyricTapListener {
    private OnClickListener clickListener;
    /**
     * Offset added to every position passed to syncLyricWithDelay; release sets it back to 0.
     */
    private long delay = 0L;
    private Song song;

    private final int MSG_SLIDING_START = 1;
    private final int MSG_SLIDING_STOP = 2;
    private final int MSG_SLIDING_MOVE = 3;
    private final int MSG_AUTO_ROLL_BACK = 4;
    private final int MSG_SCROLL_TIMEOUT = 5;

    /**
     * Values handled in setState are -1, 1, 2, 3 and 4; -1 is also what release leaves behind.
     */
    private int state = -1;
    private int progress;
    private int secondaryProgress;
    private int max;
    private ViewGroup hintLayout;

    private View tipView;
    private SlidingTextView slidingTextView;
    /**
     * Formats the dragged position as minutes and seconds; minutes wrap after an hour because the
     * pattern has no hour field.
     */
    private SimpleDateFormat timeFormat=new SimpleDateFormat("mm:ss");
    private long slidingTime = -1;
    private int defaultTextSize = 0;

    public SingSlideLyricView(Context context) {
        super(context);
        initView();
    }

    public SingSlideLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SingSlideLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void setSlidingListener(OnNewLyricSlidingListener slidingListener) {
        super.setSlidingListener(slidingListener);
    }

    /**
     * Does nothing when either song is null; the stored song is replaced, and the player notified,
     * only when the new one equals the stored one.
     */
    public void setPlaySong(Song song){
        if (song==null){
            return;
        }
        if (this.song==null){
            return;
        }
        if (song.equals(this.song)){
            this.song=song;
            PlayerFacade.onSongChanged(song);
        }
    }

    public Song getPlaySong(){
        // Falls back to the player's current song when none is stored.
        return song==null?PlayerFacade.getCurrentSong():song;
    }

    @Override
    public void setNotPlayColor(int notPlayColor) {
         super.setNotPlayColor(notPlayColor);
    }

    private void initView(){
        defaultTextSize = ToolUtils.dip2px(getContext(),18);
        // UTC keeps a millisecond position from being shifted by the local zone, so 65000 formats
        // as "01:05".
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Runs while hintLayout is still null, which is why setState checks it; this call also
        // applies the 18dp default text size.
        setState(-1);
        this.setMaxRow(20);
        this.setProgress(0);
        this.setSecondaryProgress(0);
        this.setLongClickable(false);
        this.setPlayedColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        this.setPlayedColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        this.setPlayLyricHighlightBgColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        this.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        this.setPlayFrontColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        this.setNotPlayColor(Color.parseColor("#E0DDDB"));
        this.setDefaultMsgColor(Color.parseColor("#E0DDDB"));
        this.setLanguage(Language.Origin);
        slidingTime = -1;
        song = PlayerFacade.getCurrentSong();
        setLyricViewClickListener(this);
        setSlidingListener(new BaseLyricView.OnNewLyricSlidingListener(){
            @Override
            public void onSlidingStart() {
                if (tipView!=null) {
                    // Each callback first removes queued messages of its own kind, so at most one
                    // of each is pending and a burst of moves collapses to the latest time.
                    handler.removeMessages(MSG_SLIDING_START);
                    handler.sendEmptyMessage(MSG_SLIDING_START);
                }
            }

            @Override
            public void onSlidingStop(long time) {
                if (tipView!=null) {
                    handler.removeMessages(MSG_SLIDING_STOP);
                    handler.sendEmptyMessage(MSG_SLIDING_STOP);
                }
            }

            @Override
            public void onSlidingMove(long time) {
                if (tipView!=null) {
                    handler.removeMessages(MSG_SLIDING_MOVE);
                    // The time travels as a boxed Long in msg.obj and is unboxed in handleMessage.
                    handler.sendMessage(handler.obtainMessage(MSG_SLIDING_MOVE,time));
                }
            }

            @Override
            public void onAutoRollBack() {
                if (tipView!=null) {
                    handler.removeMessages(MSG_AUTO_ROLL_BACK);
                    handler.sendEmptyMessage(MSG_AUTO_ROLL_BACK);
                }
            }

            @Override
            public void onClickSeekToListener(OnClickSeekToListener seekToListener) {

            }

            @Override
            public void scrollTimeOut() {
                if (tipView!=null) {
                    handler.removeMessages(MSG_SCROLL_TIMEOUT);
                    handler.sendEmptyMessage(MSG_SCROLL_TIMEOUT);
                }
            }
        });
    }

    /**
     * Created without a Looper argument, so it runs on the thread that constructs the view, which
     * is where tipView is changed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SLIDING_START:
                    tipView.setVisibility(View.VISIBLE);
                    break;
                case MSG_SLIDING_MOVE:
                    slidingTime = (Long)msg.obj;
                    slidingTextView.setTextView(timeFormat.format( slidingTime));
                    break;
                case MSG_AUTO_ROLL_BACK:
                case MSG_SCROLL_TIMEOUT:
                    tipView.setVisibility(View.GONE);
                    break;
            }
        }
    };


    @Override
    public void refresh() {
        super.refresh();

    }

    @Override
    public void release() {
        super.release();
        if (getLyricHandler()!=null){
            getLyricHandler().sendEmptyMessage(3);
        }
        delay = 0L;
        slidingTime = -1;
        // setState(-1) also resets text size, hint visibility and default message; a caller that
        // needs another state afterwards must set it again, as case 3 below does.
        setState(-1);
        setProgress(0);
        setSecondaryProgress(0);
    }

    public void setSong(Song song){
        if (song == null) {
            return;
        }
        this.song = song;
    }

    @Override
    public void setLyricData(LyricData lyricData) {
        super.setLyricData(lyricData);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        requestFocus();
        return super.onTouchEvent(event);
    }


    public void setLyricDataPath(String absPath){

        // absPath must not be null; a name ending in "krc" goes to the KRC loader, any other to
        // the LRC loader, whose error details are logged.
        if (absPath.endsWith("krc")){
            LyricInfo lyricInfo = new KrcLoader().load(absPath);
            setLyricData(lyricInfo.lyricData);

        }else{
            LyricInfo lyricInfo = new LrcLoader().load(absPath);
            KGLog.e("LyricDownloadManager","errorInfo:"+lyricInfo.errorInfo);
            KGLog.e("LyricDownloadManager","errorLine:"+lyricInfo.errorLine);
            KGLog.e("LyricDownloadManager","lyricSize:"+lyricInfo.lyricSize);
            KGLog.e("LyricDownloadManager","lyricData:"+(lyricInfo.lyricData==null));
            setLyricData(lyricInfo.lyricData);

        }
        setRowMargin(10);

    }

    @Override
    public void setTextSize(int size) {
        // In states -1, 1, 2 and 3 the requested size is ignored and 18dp is used; only state 4 or
        // an unlisted value passes the size through.
        if (state == -1 || state == 1 || state == 2 || state==3) {
            super.setTextSize(ToolUtils.dip2px(getContext(), 18));
        } else {
            super.setTextSize(size);
        }
    }

    public void setDelay(long seconds) {
        this.delay = seconds;
    }

    public long getDelay() {
        return delay;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case -1:
                if (hintLayout != null){
                    hintLayout.setVisibility(View.GONE);
                }
                setTextSize(defaultTextSize);
                setDefaultMsg(getResources().getString(R.string.app_solo));
                this.postInvalidate();
                break;
            case 1:
                if (hintLayout != null){
                    hintLayout.setVisibility(View.GONE);
                }
                setTextSize(defaultTextSize);
                setDefaultMsg(getResources().getString(R.string.app_solo));
                this.postInvalidate();
                // release() calls setState(-1), so after this case the state reads -1 rather than
                // 1.
                release();
                break;
            case 2:
                if (hintLayout != null){
                    hintLayout.setVisibility(View.VISIBLE);
                }
                setTextSize(defaultTextSize);
                setDefaultMsg(" ");
                this.postInvalidate();
                break;
            case 3:
                if (hintLayout != null){
                    hintLayout.setVisibility(View.GONE);
                }
                release();
                // release() resets the state to -1
                this.state = state;
                setTextSize(defaultTextSize);
                setDefaultMsg("歌词加载失败，点我搜索更多歌词吧~");
                this.postInvalidate();
                break;
            case 4:
                if (hintLayout != null){
                    hintLayout.setVisibility(View.GONE);
                }
                // Reads the chosen size in dp from the "LoginPref" preferences, 18 when unset, and
                // converts it to pixels; since state is already 4, the setTextSize override passes
                // it through.
                String key= TextSizeDialog.lyricTextSizeKey;
                int lyricTextSize = ToolUtils.getPrefValue("LoginPref", this.getContext(), key, 18);
                KGLog.e("textsize:"+lyricTextSize);
                setTextSize(ToolUtils.dip2px(getContext(),lyricTextSize));
                setDefaultMsg(getResources().getString(R.string.app_solo));
                this.postInvalidate();
                break;
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Keeps the listener instead of passing it to View.setOnClickListener, so it is reached
        // only through onSingleTapConfirmed.
        this.clickListener = l;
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

    public void syncLyricWithDelay(long sec){
        // Example: sec 10000 with delay 500 passes 10500 to syncLyric2.
        syncLyric2(sec+delay);
    }

    @Override
    public void onSingleTapConfirmed(View view) {
        // Taps are ignored while the drag overlay is visible.
        if (tipView!=null&&tipView.getVisibility()==View.VISIBLE){
            return;
        }

        // Nothing happens without a listener or a current song, even in state 3.
        if (clickListener!=null){

            Song song = PlayerFacade.getCurrentSong();
            if (song == null) {
                return;
            }

            // State 3 is the load-failure state, so the tap opens LyricSearchActivity with the
            // current song as the "data" extra.
            if (getState() == 3) {
                Intent i = new Intent(getContext(), LyricSearchActivity.class);
                i.putExtra("data", (Serializable) song);
                getContext().startActivity(i);
            } else {
                clickListener.onClick(view);
            }
        }
    }

    @Override
    public void onDoubleTap() {
    }

    @Override
    protected void handleSubMessage(android.os.Message msg) {
        super.handleSubMessage(msg);
    }
}
