/*
 * Plays one local video, taken from the path of the ViewPort passed in the intent, scaled to fit
 * its container. The screen has a seek bar, position and duration labels, and a play button
 * toggled by tapping. The VideoTextureView reports size, duration and positions through the
 * EditCallback, which drives sizing, auto-start and progress. Sizing waits for both that report
 * and the container's first non-zero layout, whichever arrives last. The activity finishes at once
 * if the path is null or the file does not exist. It stops playback on pause and releases the view
 * on destroy.
 */
package com.zaltatro.coolshot.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.coolshot.callback.EditCallback;
import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.res.R;
import com.zaltatro.coolshot.file.TimeFormatter;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.ui.base.BaseActivity;
import com.zaltatro.coolshot.ui.widget.VideoTextureView;

import java.io.File;

public class VideoPreviewActivity extends BaseActivity {
	public static final String BUNDLE_DATA = "data";
	public static final String BUNDLE_SCREEN_RATE = "screen_rate";
	private FrameLayout videoContainer;
	private SeekBar seekBar;
	private TextView positionText, durationText;
	private ImageView playButton;
	private VideoTextureView videoView;
	private final String logTag = "VideoPreviewActivity";
	private String sourcePath;
	private int videoWidth, videoHeight;
	private int containerWidth, containerHeight;
	/**
	 * Main-thread handler for the delayed restart. Its pending posts are cleared in onDestroy.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress set by updateProgress also reaches this listener, but with fromUser false,
			// so only drags cause a seek.
			if (fromUser) {// 进度条由用户主动引发的改变
				seekTo(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	private EditCallback videoListener = new EditCallback() {

		@Override
		public void onFinish() {
		}

		@Override
		public void onError(int error) {
		}

		@Override
		public void onPosition(long positionUs) {
			// Divided by 1000, the same scaling applied to the duration in onVideoInfo, so
			// progress and max match. A position of 2,500,000 becomes progress 2500.
			updateProgress(positionUs / 1000);
		}

		@Override
		public void onCancel() {
			// After a cancel, the video is rewound to the start once 200 ms have passed.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					restartPlayback();
				}
			}, 200);
		}

		@Override
		public void onVideoInfo(long duration, int width, int height,
				int rotation) {
			onVideoReady(duration / 1000, width, height, rotation);
		}
	};
	private View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			togglePlayback();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coolshot_activity_video_preview);
		View back = findViewById(R.id.back);
		ViewPort port = getIntent().getParcelableExtra(BUNDLE_DATA);
		sourcePath = port.path;
		bindViews();
		bindListeners();
		initVideo();

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoPreviewActivity.this.finish();
			}
		});
	}

	private void bindViews() {
		videoContainer = (FrameLayout) findViewById(R.id.coolshot_layout_video);
		videoView = (VideoTextureView) findViewById(R.id.coolshot_localVideo);
		seekBar = (SeekBar) findViewById(R.id.coolshot_localplay_seekbar);
		positionText = (TextView) findViewById(R.id.coolshot_tv_loaclplayPos);
		durationText = (TextView) findViewById(R.id.coolshot_tv_localplayEndPos);
		playButton = (ImageView) findViewById(R.id.coolshot_iv_localPlay);
		// Re-reads the container size on every layout pass and unregisters only once both sides
		// are non-zero, so a first 0 × 0 pass does not end the wait.
		videoContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						containerWidth = videoContainer.getWidth();
						containerHeight = videoContainer.getHeight();
						adjustVideoSize();
						if (containerWidth != 0 && containerHeight != 0) {
							videoContainer.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					}
				});
	}

	private void bindListeners() {
		seekBar.setOnSeekBarChangeListener(seekListener);
		videoView.setVideoTextureListener(videoListener);
		playButton.setOnClickListener(playClickListener);
		videoView.setOnClickListener(playClickListener);
	}

	private void initVideo() {
		boolean hasProblem = false;
		// A null path or a missing file closes the activity with a toast instead of playing.
		if (sourcePath != null) {
			File file = new File(sourcePath);
			if (file.exists()) {
				videoView.setDataSource(sourcePath);
				videoView.requestFocus();
			} else {
				hasProblem = true;
				Log.w(logTag, "++++++++++++initVideo[mSource=" + sourcePath
						+ "]");
			}
		} else {
			hasProblem = true;
		}
		if (hasProblem) {
			finish();
			AppContext.showToast("视频路径为空!", Toast.LENGTH_SHORT);
		}
	}

	private void restartPlayback() {
		seekTo(0);
	}

	private void seekTo(long msec) {
		videoView.seek(msec, true);
	}

	private void adjustVideoSize() {
		// Returns early until both the video size from onVideoReady and the container size from
		// layout are known.
		if (videoWidth == 0 || videoHeight == 0 || containerWidth == 0
				|| containerHeight == 0)
			return;
		float videoRatio = videoWidth * 1.0f / videoHeight;
		int videoContrainerWidth, videoContrainerHeight;

		// Landscape video fills the width, portrait or square video fills the height, and the
		// other side shrinks if it overflows. A 1920 × 1080 video in a 1080 × 1920 container
		// becomes 1080 × 607. A 1080 × 1920 video in a 1080 × 1500 container becomes 843 × 1500.
		if (videoWidth > videoHeight) {
			videoContrainerWidth = containerWidth;
			videoContrainerHeight = (int) (1.0f * videoContrainerWidth / videoRatio);

			if (videoContrainerHeight > containerHeight) {
				videoContrainerHeight = containerHeight;
				videoContrainerWidth = (int) (videoContrainerHeight * videoRatio);
			}
		} else {
			videoContrainerHeight = containerHeight;
			videoContrainerWidth = (int) (videoContrainerHeight * videoRatio);

			if (videoContrainerWidth > containerWidth) {
				videoContrainerWidth = containerWidth;
				videoContrainerHeight = (int) (1.0f * videoContrainerWidth / videoRatio);
			}
		}

		ViewGroup.LayoutParams params = videoView.getLayoutParams();
		params.width = videoContrainerWidth;
		params.height = videoContrainerHeight;
		videoView.setLayoutParams(params);
		videoView.requestLayout();
	}

	private void togglePlayback() {
		if (videoView.isPlaying()) {
			videoView.pause();
		} else {
			videoView.play();
		}
		// The button follows the view's state after the call: hidden while playing, shown
		// otherwise.
		updatePlayIcon(videoView.isPlaying());
	}

	private void updatePlayIcon(boolean isPlaying) {
		if (isPlaying) {
			playButton.setVisibility(View.GONE);
		} else {
			playButton.setVisibility(View.VISIBLE);
		}
	}

	private void updateProgress(long dura) {
		// Negative positions are shown and set as 0.
		dura = dura < 0 ? 0 : dura;
		seekBar.setProgress((int) dura);
		String text = TimeFormatter.formatTime(TimeFormatter
				.millisToSeconds(dura));
		positionText.setText(text);
	}

	public void onVideoStop() {
		boolean isPlaying = videoView.isPlaying();
		if (isPlaying) {
			videoView.stop();
			updatePlayIcon(false);
		}
	}

	private void onVideoReady(long total, int width, int height, int rotation) {
		// A rotation of 90 or 270 swaps width and height, so sizing uses the displayed
		// orientation.
		if (rotation == 90 || rotation == 270) {
			videoWidth = height;
			videoHeight = width;
		} else {
			videoWidth = width;
			videoHeight = height;
		}
		adjustVideoSize();
		// Starts playback as soon as the size is known, unless the view already reports playing.
		togglePlayback();
		String text = TimeFormatter.formatTime(TimeFormatter
				.millisToSeconds(total));
		durationText.setText(text);
		// The seek bar max uses the same scaled duration as the progress values from onPosition.
		seekBar.setMax((int) total);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops playback and shows the play button when the activity leaves the foreground.
		onVideoStop();
	}

	@Override
	protected void onDestroy() {
		AppContext.getAnalytics()
				.onEvent(AppContext.getString(R.string.v673_previewpage_fullscreen_exit));
		super.onDestroy();
		// Pending restarts are dropped and the callback detached before the view releases its
		// resources.
		handler.removeCallbacksAndMessages(null);
		if (videoView != null) {
			videoView.setVideoTextureListener(null);
			videoView.releaseResources();
		}
	}
}
