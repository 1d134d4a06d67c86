/*
 * Drives a playback control bar made of a play/pause toggle, a seek bar and current/end time
 * labels. User actions go out as PlaybackCallback calls on a proxy from EventBus2. Duration and
 * position come back through onMaxTime and onPlayTime, delivered on the main thread. The view must
 * be added as a lifecycle observer, since it registers with the bus on ON_CREATE and unregisters
 * on ON_DESTROY. Child views are looked up only in onFinishInflate, so it must be inflated from a
 * layout before use, and the play icon's visibility doubles as the play state, with visible
 * meaning paused.
 */
package com.zaltatro.coolshot.maven.mv.widget;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.coolshot.callback.PlaybackCallback;
import com.zaltatro.coolshot.callback.VideoPlayCallback;
import com.zaltatro.coolshot.file.Logger;
import com.zaltatro.coolshot.file.TimeFormatter;
import com.zaltatro.coolshot.res.AppRes;
import com.zaltatro.coolshot.framework.callback.EventBus2;
import com.zaltatro.coolshot.framework.callback.Subscribe;
import com.zaltatro.coolshot.framework.callback.ThreadMode;

public class PreviewControlView extends RelativeLayout implements LifecycleObserver,
        View.OnClickListener, VideoPlayCallback {
    private View playButton;
    private SeekBar progressBar;
    private TextView currentTimeText, endTimeText;
    private long maxTime, playTime;

    public PreviewControlView(Context context) {
        this(context, null);
    }

    public PreviewControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The click listener goes on the icon's parent, so a tap anywhere in that container
        // toggles playback.
        playButton = findViewById(AppRes.IdRes.coolshot_iv_localPlay);
        ((View) playButton.getParent()).setOnClickListener(this);
        endTimeText = (TextView) findViewById(AppRes.IdRes.coolshot_tv_localplayEndPos);
        currentTimeText = (TextView) findViewById(AppRes.IdRes.coolshot_tv_loaclplayPos);
        progressBar = (SeekBar) findViewById(AppRes.IdRes.coolshot_localplay_seekbar);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // One proxy is created per listener and reused for every seek event.
            PlaybackCallback playbackCallback = EventBus2.getDefault().createProxy(PlaybackCallback.class);

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are forwarded, so setProgress from onPlayTime does not
                // echo back as a seek.
                if (fromUser) {
                    playbackCallback.onPlaySeek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                playbackCallback.onPlaySeekStart();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playbackCallback.onPlaySeekStop();
            }
        });
    }

    @Override
    public void onClick(View v) {
        EventBus2 eventBus2 = EventBus2.getDefault();
        // A visible icon means paused, so a tap starts playback and hides it; otherwise the tap
        // pauses and shows it.
        if (playButton.getVisibility() == View.VISIBLE) {
            eventBus2.createProxy(PlaybackCallback.class).onStartPlay();
            playButton.setVisibility(View.GONE);
        } else {
            eventBus2.createProxy(PlaybackCallback.class).onPausePlay();
            playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayVideoInfo(int fps, long lengthTime, int width, int height) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMaxTime(long lengthTime) {
        // The duration only grows: a smaller or equal report is ignored, so the end label never
        // shrinks.
        if (maxTime < lengthTime) {
            Logger.debug("dev", "onMaxTime : " + lengthTime);
            endTimeText.setText(formatTime(lengthTime));
            maxTime = lengthTime;
        }
    }

    private String formatTime(long timeMillis) {
        // Converts to whole seconds by truncation, so 61999 ms becomes 61.
        long timeSeconds = timeMillis / 1000;
        return TimeFormatter.formatTime(timeSeconds);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onPlayTime(long currentTime) {
        // Repeated reports of the same position are skipped, and positions past the known duration
        // are clamped to it.
        if (playTime != currentTime) {
            if (currentTime > maxTime) {
                currentTime = maxTime;
            }
            currentTimeText.setText(formatTime(currentTime));
            // Progress is a percentage of maxTime: 15000 out of 60000 gives 25.
            int progress = (int) (currentTime * 100f / maxTime);
            progressBar.setProgress(progress);
            playTime = currentTime;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        Logger.debug("dev", "onCreate : " + getClass().getName());
        EventBus2.getDefault().register(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Logger.debug("dev", "onDestroy : " + getClass().getName());
        EventBus2.getDefault().unregister(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Pausing the host pauses playback and shows the icon, keeping the toggle state in step.
        EventBus2.getDefault().createProxy(PlaybackCallback.class).onPausePlay();
        playButton.setVisibility(View.VISIBLE);
    }

    public void startPlayback() {
        EventBus2.getDefault().createProxy(PlaybackCallback.class).onStartPlay();
        playButton.setVisibility(View.GONE);
    }
}
