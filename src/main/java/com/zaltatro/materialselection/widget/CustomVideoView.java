/*
 * Wraps a VideoView with a play/pause button, a seek bar and current/total time labels, all
 * inflated from one layout. A single Handler drives the display: message 0 sets the seek bar's
 * range and the duration label, then starts message 1, which polls the playback position every 100
 * ms until the end is reached. The play button, seek bar drags and the public pause all stop or
 * restart that polling loop. The finished flag tells the play button to rewind to zero before
 * playing again. Pending messages are dropped when the view leaves its window.
 */
package com.zaltatro.materialselection.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.app.R;
import com.zaltatro.common.utils.TimeFormatter;

public class CustomVideoView extends FrameLayout {

    private VideoView videoView;
    private TextView currentTimeText;
    private TextView durationText;
    private SeekBar seekBar;
    private ImageView playButton;
    /**
     * Set on completion or when polling reaches the end, and cleared while polling runs; the play
     * button reads it to decide whether to rewind first.
     */
    private boolean finished = false;

    public CustomVideoView(Context context) {
        this(context, null);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // The layout's children are added directly under this FrameLayout, so each id looked up
        // below must exist in that layout.
        inflate(context, R.layout.dk_custom_video_layout, this);
        videoView = (VideoView) findViewById(R.id.pv_media_preview);
        currentTimeText = (TextView) findViewById(R.id.tv_cur_duration);
        durationText = (TextView) findViewById(R.id.tv_duration);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        playButton = (ImageView) findViewById(R.id.iv_play_button);

        bindListeners();
    }

    private void bindListeners() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Sets up the duration and seek range only once the media is prepared, since the
                // duration is not usable before then.
                progressHandler.sendEmptyMessage(0);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finished = true;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops polling so the handler does not move the thumb while the user is dragging
                // it.
                progressHandler.removeMessages(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds because message 0 sets the seek bar's max to the
                // duration, so it maps directly to a seek position.
                videoView.seekTo(seekBar.getProgress());
                if (!videoView.isPlaying()) {
                    videoView.start();
                    playButton.setImageResource(R.drawable.dk_edit_icon_stop);
                }
                // Resumes polling, whether playback was already running or has just been started
                // by the drag.
                progressHandler.sendEmptyMessage(1);
            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!videoView.isPlaying()) {
                    // After playback has ended, rewind both the video and the bar so that pressing
                    // play starts over instead of staying at the end.
                    if (finished) {
                        videoView.seekTo(0);
                        seekBar.setProgress(0);
                    }
                    playButton.setImageResource(R.drawable.dk_edit_icon_stop);
                    videoView.start();
                    progressHandler.sendEmptyMessage(1);
                } else {
                    playButton.setImageResource(R.drawable.dk_edit_icon_play);
                    progressHandler.removeMessages(1);
                    videoView.pause();
                }
            }
        });
    }

    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    public void start() {
        videoView.start();
        videoView.seekTo(0);
        seekBar.setProgress(0);
        // Message 0 is sent here only when the duration is known (not -1); otherwise the prepared
        // listener sends it later.
        if (videoView.getDuration() != -1) {
            progressHandler.sendEmptyMessage(0);
        }
    }

    public void seekTo(int position) {
        videoView.seekTo(position);
    }

    public void pause() {
        videoView.pause();
        progressHandler.removeMessages(1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A null token removes every pending message, so polling cannot touch the child views
        // after detach.
        progressHandler.removeCallbacksAndMessages(null);
    }

    // what == 0: video prepared, what == 1: periodic progress update
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                int curPosition = videoView.getCurrentPosition();
                // Anything within 100 ms of the end counts as finished. For example, with a
                // duration of 5000 and a position of 4950, the bar and label snap to 5000 and
                // polling stops instead of being rescheduled.
                if (curPosition >= videoView.getDuration() - 100) {
                    videoView.pause();
                    playButton.setImageResource(R.drawable.dk_edit_icon_play);
                    seekBar.setProgress(videoView.getDuration());
                    currentTimeText.setText(TimeFormatter.format(videoView.getDuration(), false));
                    progressHandler.removeMessages(1);
                    finished = true;
                } else {
                    currentTimeText.setText(TimeFormatter.format(curPosition, false));
                    seekBar.setProgress(curPosition);
                    // Reschedules itself, so updates continue every 100 ms until paused, dragged,
                    // detached or finished.
                    progressHandler.sendEmptyMessageDelayed(1, 100);
                    finished = false;
                }
            } else if (msg.what == 0) {
                durationText.setText(TimeFormatter.format(videoView.getDuration(), false));
                seekBar.setMax(videoView.getDuration());
                progressHandler.sendEmptyMessage(1);
                playButton.setImageResource(R.drawable.dk_edit_icon_stop);
            }
            // Returning false also lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
}
