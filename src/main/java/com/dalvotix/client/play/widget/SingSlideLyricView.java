/*
 * Lyric view with a drag-to-seek overlay. Sliding callbacks from the parent lyric view post
 * messages to a handler that shows or hides the bound overlay and writes the dragged time into it;
 * tapping the overlay icon seeks the player to that time plus one second and resyncs the lyrics. A
 * numeric state picks the default message and text size, and single taps either open lyric search
 * when loading failed or go to the click listener. Sliding events are ignored until
 * bindSlidingView supplies an overlay.
 */
package com.dalvotix.client.play.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.player.PlayerController;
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
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.SlidingTextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class SingSlideLyricView extends BaseNewLyricView implements EventLyricView.OnLyricTapListener {

    /**
     * Offset in milliseconds added to every play time passed to syncLyricWithDelay.
     */
    private long delay = 0L;
    /**
     * Message codes for the handler below, one per sliding callback.
     */
    private final int msgShow = 1;
    private final int msgStop = 2;
    private final int msgMove = 3;
    private final int msgRollBack = 4;
    private final int msgTimeout = 5;

    /**
     * Display state: -1 is set at construction, 1 and 3 also release the lyric, 2 shows a blank
     * message, 4 uses the saved text size; see setState.
     */
    private int state = -1;
    /**
     * Progress values are only stored here; the overlay seek check reads secondaryProgress and
     * max.
     */
    private int secondaryProgress;
    private int progress;
    private int max;
    private View slidingView;
    /**
     * Formats a millisecond count as minutes and seconds; UTC, set in initView, keeps the local
     * zone offset out, so 83000 gives 01:23, while minutes wrap past an hour.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    /**
     * Last dragged position in milliseconds; -1 until a move message arrives, and the seek tap
     * does nothing while it is not positive.
     */
    private long slidingTime = -1;
    private int defaultTextSize = 0;
    private ImageView slidingIcon;
    private SlidingTextView slidingText;
    private SeekListener seekListener;

    public SingSlideLyricView(Context context) {
        super(context);
        initView();
    }

    public SingSlideLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SingSlideLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    public void setSlidingListener(OnNewLyricSlidingListener slidingListener) {
        super.setSlidingListener(slidingListener);
    }

    public void setChangeListener(SeekListener changeListener) {
        this.seekListener = changeListener;
    }

    @Override
    public void setNotPlayColor(int color) {
        super.setNotPlayColor(color);
    }

    private void initView() {
        // Computed before setState(-1), which applies this size.
        defaultTextSize = ToolUtils.dip2px(getContext(), 16);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        setState(-1);
        setProgress(0);
        setSecondaryProgress(0);
        setFadeMode(false);
        this.setLongClickable(false);
        this.setPlayedColor(getResources().getColor(R.color.b_color_c8));
        this.setPlayedColor(getResources().getColor(R.color.b_color_c8));
        this.setPlayLyricHighlightBgColor(getResources().getColor(R.color.b_color_c8));
        this.setBackgroundColor(getResources().getColor(R.color.b_color_c8));
        this.setPlayFrontColor(getResources().getColor(R.color.b_color_c8));
        this.setNotPlayColor(getResources().getColor(R.color.white));
        this.setDefaultMsgColor(getResources().getColor(R.color.white));
        setLanguage(Language.Origin);
        slidingTime = -1;
        setLyricViewClickListener(this);
        // Each callback first removes any pending message of the same code, so only the latest one
        // is queued; with no overlay bound every callback is a no-op.
        setSlidingListener(new OnNewLyricSlidingListener() {
            @Override
            public void onSlidingStart() {
                if (slidingView != null) {
                    handler.removeMessages(msgShow);
                    handler.sendEmptyMessage(msgShow);
                }
            }

            @Override
            public void onSlidingStop(long duration) {
                if (slidingView != null) {
                    handler.removeMessages(msgStop);
                    handler.sendEmptyMessage(msgStop);
                }
            }

            @Override
            public void onSlidingMove(long duration) {
                if (slidingView != null) {
                    handler.removeMessages(msgMove);
                    // The dragged time travels as the message object and is unboxed to long in the
                    // handler.
                    handler.sendMessage(handler.obtainMessage(msgMove, duration));
                }
            }

            @Override
            public void onAutoRollBack() {
                if (slidingView != null) {
                    handler.removeMessages(msgRollBack);
                    handler.sendEmptyMessage(msgRollBack);
                }
            }

            @Override
            public void scrollTimeOut() {
                if (slidingView != null) {
                    handler.removeMessages(msgTimeout);
                    handler.sendEmptyMessage(msgTimeout);
                }
            }

            @Override
            public void onClickSeekToListener(OnClickSeekToListener onClickSeekTo) {

            }
        });
    }

    /**
     * Null is ignored. The view must contain children with ids view, slidingTv and slidingIv; the
     * overlay starts hidden until a slide begins.
     */
    public void bindSlidingView(View slidingView) {
        if (slidingView != null) {
            this.slidingView = slidingView;
            this.slidingView.setVisibility(GONE);
            this.slidingView.findViewById(R.id.view).setAlpha(0.2f);
            this.slidingText = (SlidingTextView) this.slidingView.findViewById(R.id.slidingTv);
            this.slidingIcon = (ImageView) this.slidingView.findViewById(R.id.slidingIv);
            this.slidingIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The seek target is the dragged time plus 1000 ms; the listener gets that
                    // target and this position read before seeking.
                    int current = PlayerController.getCurrentPosition();
                    // Only seek when the target position is already buffered
                    if (PlayerController.getCurrentPosition() > 0 && slidingTime > 0
                            && slidingTime * getMax() / current < getSecondaryProgress()
                            && PlayerController.seekWithinDuration((int) slidingTime + 1000)) {
                        if (seekListener != null) {
                            seekListener.onSeek((int) (slidingTime + 1000), current);
                        }

                        // A paused player is started again after the seek.
                        if (PlayerController.isPlayStatePaused()) {
                            PlayerController.play();
                        }

                        // Lyrics move to the same target; with a delay of 500 and slidingTime
                        // 60000, syncLyric2 gets 61500.
                        syncLyricWithDelay(slidingTime + 1000);
                        if (getLyricHandler() != null) {
                            // Message 3 is also sent to the lyric handler by release.
                            getLyricHandler().sendEmptyMessage(3);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void release() {
        // After the parent releases, message 3 goes to its lyric handler if one exists.
        super.release();
        if (getLyricHandler() != null) {
            getLyricHandler().sendEmptyMessage(3);
        }
    }

    @Override
    public void setLyricData(LyricData lyricData) {
        super.setLyricData(lyricData);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Takes focus on every touch before the parent handles the gesture.
        requestFocus();
        return super.onTouchEvent(event);
    }

    public void setLyricDataPath(String filePath) {
        // A path ending in krc uses KrcLoader, anything else LrcLoader; filePath must not be null.
        if (filePath.endsWith("krc")) {
            KrcLoader krcLoader = new KrcLoader();
            setLyricData((krcLoader.load(filePath).lyricData));
        } else {
            LrcLoader lrcLoader = new LrcLoader();
            LyricInfo lyricInfo = lrcLoader.load(filePath);
            // Loader results are logged, the last line printing true when no lyric data was
            // parsed.
            KGLog.e("LyricDownloadManager", "errorInfo:" + lyricInfo.errorInfo);
            KGLog.e("LyricDownloadManager", "errorLine:" + lyricInfo.errorLine);
            KGLog.e("LyricDownloadManager", "lyricSize:" + lyricInfo.lyricSize);
            KGLog.e("LyricDownloadManager", "lyricData:" + (lyricInfo.lyricData == null));
            setLyricData(lyricInfo.lyricData);
        }
        // Row margin is reset after every load.
        setRowMargin(10);
    }

    @Override
    public void setTextSize(int pixels) {
        // States -1, 1, 2 and 3 ignore the requested size and force 16 dp; any other state, such
        // as 4, uses pixels as given.
        switch (state) {
            default:
                super.setTextSize(pixels);
                break;
            case -1:
            case 1:
            case 2:
            case 3:
                int textSize = ToolUtils.dip2px(getContext(), 16);
                super.setTextSize(textSize);
                break;
        }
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
        // The field is set before the switch so the setTextSize calls below already see the new
        // state.
        this.state = state;
        switch (state) {
            case -1:
                setTextSize(defaultTextSize);
                setDefaultMsg(getResources().getString(R.string.app_solo));
                postInvalidate();
                break;
            case 1:
                setTextSize(defaultTextSize);
                setDefaultMsg(getResources().getString(R.string.app_solo));
                postInvalidate();
                // State 1 releases after setting the message; state 3 releases first.
                release();
                break;
            case 2:
                setTextSize(defaultTextSize);
                setDefaultMsg(" ");
                postInvalidate();
                break;
            case 3://歌词加载失败
                release();
                setTextSize(defaultTextSize);
                setDefaultMsg("歌词加载失败，点我搜索更多歌词吧~");
                postInvalidate();
                break;
            case 4:
                // The saved size is in dp, default 16, and is converted to pixels; state 4 is the
                // only one that lets it through setTextSize.
                int pref = ToolUtils.getPrefValue("LoginPref", getContext(), TextSizeDialog.lyricTextSizeKey, 16);
                KGLog.e("textsize:" + pref);
                setTextSize(ToolUtils.dip2px(getContext(), pref));
                setDefaultMsg(getResources().getString(R.string.app_solo));
                postInvalidate();
                break;
        }
    }

    private OnClickListener clickListener;

    /**
     * The listener is only stored, not given to the parent, so it runs only from
     * onSingleTapConfirmed, not from ordinary view clicks.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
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

    /**
     * Adds delay to playTime before syncing, e.g. 30000 with a delay of -200 syncs to 29800.
     */
    public void syncLyricWithDelay(long playTime) {
        syncLyric2(playTime + delay);
    }

    @Override
    public void onSingleTapConfirmed(View lyricInfo) {
        // Taps are ignored while the seek overlay is showing.
        if (slidingView != null && slidingView.getVisibility() == VISIBLE) {
            return;
        }
        // Nothing happens without a click listener or a current song, even in the failed-load
        // state.
        if (clickListener != null) {
            Song song = PlayerFacade.getCurrentSong();
            if (song == null) return;
            // In state 3 the tap opens lyric search for the current song instead of calling the
            // listener.
            if (getState() == 3) {
                Intent intent = new Intent(getContext(), LyricSearchActivity.class);
                intent.putExtra("data", (Serializable) song);
                getContext().startActivity(intent);
                return;
            }
            clickListener.onClick(lyricInfo);
        }
    }

    @Override
    public void onDoubleTap() {

    }

    public interface SeekListener {
        void onSeek(int duration, int current);
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the view; it only touches the overlay, which exists whenever a message was posted.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgShow:
                    slidingView.setVisibility(View.VISIBLE);
                    break;
                case msgRollBack:
                case msgTimeout:
                    slidingView.setVisibility(View.GONE);
                    break;
                case msgMove:
                    // Stores the dragged time for the icon tap and shows it as mm:ss.
                    slidingTime = (long) msg.obj;
                    slidingText.setTextView(timeFormat.format(slidingTime));
                    break;
            }
        }
    };

    @Override
    protected void handleSubMessage(Message msg) {
        super.handleSubMessage(msg);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Any layout exception is dropped, leaving this pass's layout as the parent left it.
        try {
            super.onLayout(changed, left, top, right, bottom);
        } catch (Exception e) {
        }
    }
}
