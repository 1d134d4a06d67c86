/*
 * Lets the user pick a music range on a scrolling ruler when no lyric is shown. onDataReady sets
 * the audio source; once the player is prepared, playback starts and the ruler gets the track
 * length, a capped maximum length and the saved start, and 100 ms later the initial range is
 * reported. Each ruler scroll state converts the ruler position to milliseconds, updates both
 * labels and sends the range to the base player and the secondary listener. Progress ticks from
 * the base move the ruler's progress mark.
 */
package com.zaltatro.svedit.backgroundmusic.cutmusic.delegate;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.app.R;
import com.zaltatro.common.utils.TimeFormatter;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.record.entity.SvRecordTimeLimit;
import com.zaltatro.svedit.backgroundmusic.cutmusic.listener.CutRangeListener;
import com.zaltatro.svedit.backgroundmusic.cutmusic.listener.SeekListener;
import com.zaltatro.svedit.backgroundmusic.cutmusic.widget.ClipView;
import com.zaltatro.svedit.backgroundmusic.entity.AudioEntity;

import java.io.IOException;
import java.util.Locale;

/**
 *
 * @description: 裁剪无歌词
 */

public class WithoutLyricCutMusicDelegate extends BaseCutMusicDelegate implements SeekListener {
	private ClipView clipView;
	private TextView durationView;
	private TextView selectedView;
	private ImageView playerButton;
	private String audioPath;
	/**
	 * Recomputed on each clampMaxDuration call.
	 */
	private long maxDurationMs;
	private SvRecordTimeLimit recordTimeLimit;

	public WithoutLyricCutMusicDelegate(Activity context, AudioEntity audioEntity, int purpose, String audioPath) {
		super(context, audioEntity, purpose);
		this.audioPath = audioPath;
	}

	@Override
	protected void onViewInflated(View root) {
		ViewStub clipViewStub = root.findViewById(R.id.sv_without_lyric_vs);
		// A ViewStub can be inflated only once and leaves the hierarchy afterwards, so later calls
		// find the inflated view by its id.
		if(clipViewStub != null){
			rootView = clipViewStub.inflate();
		}else {
			rootView = root.findViewById(R.id.sv_without_lyric);
		}
		rootView.setVisibility(View.VISIBLE);
		clipView = rootView.findViewById(R.id.sv_scv);
		clipView.setNormalColor(R.color.fx_white_70);
		clipView.setNeedDrawProgress(true);
		durationView = rootView.findViewById(R.id.sv_duration_tv);
		selectedView = rootView.findViewById(R.id.pub_chose_tv);
		playerButton = rootView.findViewById(R.id.sv_player_iv);
		playerButton.setOnClickListener(this);
		clipView.setOnScrollStateChangedListener(new ClipView.OnScrollStateChangedListener() {
			@Override
			public void onScrollStateChanged(int state) {
				KGSvLog.d("SvCutMusicWithoutLyricDelegate", "onScrollStateChanged: " + state);
				onScrollChanged(state);
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.id.sv_cut_music_vs;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Listeners are cleared so no tick or range change reaches this delegate after teardown.
		setClipListener(null);
		setSecondaryListener(null);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		super.onPrepared(mp);
		seekToStart();
		startPlayback();
		// The ruler is set up only after the base has marked the player prepared and started it.
		setupClipView(mp);
	}

	@Override
	protected void onDataReady() {
		loadAudio(data);
		// Registered after the source is set; prepareAsync has not finished yet, so no tick is
		// missed.
		setClipListener(this);

	}

	@Override
	protected void onPlayStateChanged() {
		if (playerButton != null) {
			playerButton.setImageResource(isPlaying() ? R.drawable.fx_star_stop_btn : R.drawable.fx_player_player_btn);
		}
	}

	private void loadAudio(AudioEntity data) {
		if (data != null) {
			try {
				setDataSource(audioPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void setupClipView(final MediaPlayer mp) {
		// Posted so it runs on the view's queue after pending layout work; the duration comes from
		// the prepared player in milliseconds.
		clipView.post(new Runnable() {
			@Override
			public void run() {
				long videoDuration = mp.getDuration();
				clipView.setVideoDuration(videoDuration);
				// With a limit of 60000, a 200000 ms track gives 60000 and a 40000 ms track gives
				// 40000; any limit below 15000 is raised to 15000.
				clipView.setMaxDuration((int) clampMaxDuration(videoDuration));
				clipView.setStartMs(data.start);
				KGSvLog.d("SvCutMusicWithoutLyricDelegate", "totalWith: " + clipView.getScaleCounts() * clipView.getScaleWidth());
				clipView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isInvalid()) {
							return;
						}
						// State 0 makes the base restart playback at the initial start.
						onScrollChanged(0);
					}
				}, 100);
			}
		});
	}

	private long clampMaxDuration(long maxDuration) {
		if (recordTimeLimit != null) {
			maxDurationMs = recordTimeLimit.getMaxMs();
		} else {
			maxDurationMs = getDefaultMaxDurationMs();
		}
		if (maxDurationMs < 15000) {
			maxDurationMs = 15000;
		}
		return (maxDuration < maxDurationMs) ? maxDuration : maxDurationMs;
	}

	private long getDefaultMaxDurationMs() {
		return SvRecordTimeLimit.MAX_LIMIT;
	}

	private void onScrollChanged(int state) {
		float clippedDuration = clipView.getClippingDuration();
		KGSvLog.d("SvCutMusicWithoutLyricDelegate", "onScrollStateChanged: mClippedDuration=" + clippedDuration);
		// Ruler pixels to milliseconds: position 150, scale width 30 and scale duration 1 give
		// 5000 ms.
		float tempStartMs = (0 + clipView.getStartPosition()) * clipView.getScaleDuration() * 1000f / clipView.getScaleWidth();
		KGSvLog.d("zgq", "mClippingView.getStartPosition() = " + clipView.getStartPosition() + "  mClippingView.getScaleDuration() = " + clipView.getScaleDuration());
		int startMs = Math.round(tempStartMs);
		// The clipping duration is in seconds: 15.0 from a 5000 start gives an end of 20000.
		int endMs = Math.round(startMs + clippedDuration * 1000f);
		updateSelectedText(clippedDuration);
		updateTimeTips(startMs, endMs);
		// The length sent is the difference of the rounded ends, so it matches the labels.
		onCutRangeChanged(startMs, endMs, endMs - startMs, state);
		CutRangeListener listener = getSecondaryListener();
		if (listener != null) {
			listener.onCutRangeChanged(startMs, endMs, endMs - startMs, state);
		}
	}

	private void updateSelectedText(float selectedTime) {
		// Shows the selected length in seconds with one decimal.
		String text = String.format(Locale.getDefault(), "已选择%.1f秒", selectedTime);
		selectedView.setText(text);
	}

	private void updateTimeTips(int startMs, int endMs) {
		// Sets the base range fields, which onCutRangeChanged then sets again with the same
		// values.
		this.startMs = startMs;
		this.endMs = endMs;
		KGSvLog.d("zgq", "updateTimeTips mStartMs = " + startMs + " mEndMs = " + endMs);
		String start = TimeFormatter.format(startMs, false);
		String end = TimeFormatter.format(endMs, false);
		String tips = String.format(Locale.getDefault(), "%s开始 - %s结束", start, end);
		durationView.setText(tips);
	}

	//进度更新方法
	@Override
	public void onSeek(float progress, long currentPosition) {
		if (clipView != null) {
			// The fraction comes from the base progress task and is relative to the selected start
			// and length.
			clipView.setProgress(progress);
		}
	}

	//点击方法
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Toggling does nothing until the player is prepared.
		if (v.getId() == R.id.sv_player_iv) {
			togglePlayback();
		}
	}
}
