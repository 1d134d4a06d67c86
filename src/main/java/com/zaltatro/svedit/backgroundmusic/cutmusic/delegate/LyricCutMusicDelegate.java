/*
 * Lets the user pick a music clip either by choosing lyric rows or by scrolling a waveform, and
 * keeps the two views in step. onDataReady loads the lyric on an IO thread, then on the main
 * thread sets the audio source and either builds the lyric list or shows an empty tip. Choosing
 * rows or ending a waveform scroll both compute a start and a clip length, map that range back to
 * rows through locateLyricRows, and report it through onCutRangeChanged to the base player, the
 * secondary listener and the observer. Playback ticks reach onSeek, which marks the playing row
 * and scrolls to it. The observer must be set before onDataReady and onPrepared, which use it
 * without a null check.
 */
package com.zaltatro.svedit.backgroundmusic.cutmusic.delegate;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.example.app.R;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.common.utils.TimeFormatter;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.SubscriptionUtils;
import com.zaltatro.svedit.backgroundmusic.adapter.LyricRecyclerAdapter;
import com.zaltatro.svedit.backgroundmusic.cutmusic.listener.CutRangeListener;
import com.zaltatro.svedit.backgroundmusic.cutmusic.listener.SeekListener;
import com.zaltatro.svedit.backgroundmusic.cutmusic.lyric.SvLyricItemEntity;
import com.zaltatro.svedit.backgroundmusic.cutmusic.util.TextHighlighter;
import com.zaltatro.svedit.backgroundmusic.cutmusic.widget.ChooseLyricRecyclerView;
import com.zaltatro.svedit.backgroundmusic.cutmusic.widget.OffsetLinearLayoutManger;
import com.zaltatro.svedit.backgroundmusic.cutmusic.widget.WaveformView;
import com.zaltatro.svedit.backgroundmusic.entity.AudioEntity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * @description (含有歌词)剪辑音乐
 */


public class LyricCutMusicDelegate extends BaseCutMusicDelegate implements SeekListener {
	private ChooseLyricRecyclerView lyricListView;
	private LyricManager lyricManager;
	private TextView startTimeView;
	private TextView waveTipsView;
	private TextView emptyTipView;
	private String lyricPath;
	private LyricRecyclerAdapter lyricAdapter;
	private Subscription lyricSubscription;
	/**
	 * Default clip length of 12000 ms; the constructor replaces it with the entity's saved length
	 * when positive, and getMinPlayDuration replaces it with a nonzero video total time.
	 */
	private long minPlayDurationMs = 12000;

	/**
	 * First and last highlighted rows, written by locateLyricRows and read by scrollToSelection
	 * and the waveform scroll handler.
	 */
	private int startRowIndex;
	private int endRowIndex;
	/**
	 * Receives every range change and seek tick; dereferenced without a null check in onDataReady
	 * and onPrepared.
	 */
	LyricCutDelegate observer;
	/**
	 * Last range reported by the list, kept so that repeated callbacks with the same pair are
	 * dropped in onLyricChosen.
	 */
	int firstItemPosition;
	int lastItemPosition;

	public LyricCutMusicDelegate(Activity context, AudioEntity audioEntity, int purpose, String lyricPath) {
		super(context, audioEntity, purpose);
		this.lyricPath = lyricPath;
		// For example a saved start of 30000 and end of 45000 give 15000, which becomes the
		// default clip length.
		long duration = audioEntity.end - audioEntity.start;
		if (duration > 0) {
			minPlayDurationMs = duration;
		}
		lyricManager = LyricManager.newInstance();
	}

	//歌曲能剪的最短时长
	private long getMinPlayDuration(long startMs) {
		// Returns the clip length for a cut starting at startMs. A nonzero video total time takes
		// priority. The result is then capped by the music left after startMs. For example, a
		// total of 15000, a track of 200000 and a start of 190000 give 10000. Only the total time
		// is kept in minPlayDurationMs; the cap applies to this call alone.
		long totalTime = SvEditSessionManager.getInstance().getVideoTotalTime();
		long canPlayMusicDuration = getDuration() - startMs;
		KGSvLog.d("SvCutMusicWithLyricDelegate", "getMinPlayDurationMs: totalTime=" + totalTime + " canPlayMusicDuration=" + canPlayMusicDuration);
		if (totalTime != 0 && totalTime != minPlayDurationMs) {
			minPlayDurationMs = totalTime;
		}
		if (canPlayMusicDuration > 0 && minPlayDurationMs > canPlayMusicDuration) {
			return canPlayMusicDuration;
		}
		return minPlayDurationMs;
	}

	@Override
	protected void onViewInflated(View root) {
		startTimeView = (TextView) root.findViewById(R.id.tv_song_start_time);
		waveTipsView = (TextView) root.findViewById(R.id.tv_wave_tips);
		emptyTipView = (TextView) root.findViewById(R.id.tv_empty);
		// rootView points at the lyric list itself, so hiding rootView on a load error hides only
		// the list.
		rootView = lyricListView = root.findViewById(R.id.lyric_list_view);
		rootView.setVisibility(View.VISIBLE);
		lyricListView.setLayoutManager(new OffsetLinearLayoutManger(getActivity(), OffsetLinearLayoutManger.VERTICAL, false));
		lyricListView.setShow(false);
		lyricListView.setChooseCallBack(new ChooseLyricRecyclerView.ChooseCallback() {
			@Override
			public void onRangeSelected(int firstItem, int lastItem) {
				onLyricChosen(firstItem, lastItem);
			}

			@Override
			public void onItemBind(View itemView, int position) {
				if (itemView != null) {
					// RecyclerView returns null here when no holder is laid out at that position.
					LyricRecyclerAdapter.LyricRecyclerHolder holder = (LyricRecyclerAdapter.LyricRecyclerHolder) lyricListView.findViewHolderForAdapterPosition(position);
					if (lyricAdapter != null) {
						lyricAdapter.applyHighlight(position, holder);
					}
				}
			}
		});
		// Registers this delegate for the base player's progress ticks, which arrive in onSeek.
		setClipListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (lyricSubscription != null) {
			lyricSubscription.unsubscribe();
		}
		if (lyricManager != null) {
			lyricManager.release();
		}
		// Cleared so that scrollToSelection, which needs endRowIndex above 0, does nothing after
		// teardown.
		endRowIndex=-1;
	}

	@Override
	protected void onDataReady() {
		// Reset so that a delayed scrollToSelection cannot apply a range left over from an earlier
		// load.
		endRowIndex=-1;
		observer.setScrollListener(waveformListener);
		// Cancels any load still running, so calling onDataReady again does not deliver two
		// results.
		SubscriptionUtils.unsubscribeAll(lyricSubscription);
		lyricSubscription = Observable.just("")
				.subscribeOn(rx.schedulers.Schedulers.io())
				.map(new Func1<String, LyricData>() {
					@Override
					public LyricData call(String s) {
						// The lyric is read from the session's path; the lyricPath field is used
						// later as the audio source.
						LyricInfo lyricInfo = lyricManager.loadLyric(SvEditSessionManager.getInstance().getLyricPath());
						return lyricInfo != null ? lyricInfo.lyricData : null;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<LyricData>() {
					@Override
					public void call(LyricData data) {
						showLyric(data);
					}

					public void showLyric(LyricData data) {
						if (isInvalid()) {
							return;
						}
						// The audio is set only once the lyric load finishes, on both the lyric
						// and no-lyric paths; the error handler does not set it.
						loadAudio(LyricCutMusicDelegate.this.data);

						// Fewer than two words counts as no lyric: the list is hidden, and after
						// 500 ms a waveform scroll end is faked at the saved start so a range is
						// still chosen and played.
						if (data == null || data.getWords() == null || data.getWords().length < 2) {
							lyricListView.setVisibility(View.INVISIBLE);
							emptyTipView.setVisibility(View.VISIBLE);
							emptyTipView.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (isInvalid()) {
										return;
									}
									waveformListener.onScrollEnd(LyricCutMusicDelegate.this.data.start);
								}

							}, 500);
							waveTipsView.setText("左右拖动音轨调整");
							return;
						}
						lyricListView.setShow(true);
						lyricListView.setVisibility(View.VISIBLE);
						emptyTipView.setVisibility(View.INVISIBLE);
						lyricAdapter = new LyricRecyclerAdapter();
						// Rows are built from the lyric data, each with a start and end time that
						// locateLyricRows and findRowIndex compare against.
						List<SvLyricItemEntity> adapterList = SvLyricItemEntity.build(data, 0);
						lyricAdapter.setData(adapterList);
						lyricListView.setAdapter(lyricAdapter);
						// Row indexes are computed now; the 200 ms delay lets the list lay out
						// before scrollToSelection applies them.
						locateLyricRows(LyricCutMusicDelegate.this.data.start, LyricCutMusicDelegate.this.data.end);
						lyricListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								scrollToSelection();
							}
						}, 200);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						showLyricError(throwable);
					}

					public void showLyricError(Throwable throwable) {
						lyricListView.setShow(false);
						rootView.setVisibility(View.GONE);
						notifyLyricError();
						KGSvLog.e("SvCutMusicWithLyricDelegate", "onCreateContent--call: " + throwable.getMessage());
					}

				});
	}

	private void scrollToSelection() {
		if (isInvalid()) {
			return;
		}
		// Runs only when locateLyricRows found an end row above 0; the highlight then runs from
		// the start row to the last row of the adapter, for example rows 4 to 29 in a 30-row list.
		if (endRowIndex > 0 && startRowIndex >= 0) {

			endRowIndex = lyricAdapter.getItemCount() - 1;
			lyricAdapter.setHighlightStart(startRowIndex);
			lyricAdapter.setHighlightEnd(endRowIndex);
			lyricAdapter.notifyDataSetChanged();
			lyricListView.selectRange(startRowIndex, endRowIndex);
			lyricListView.invalidate();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.id.sv_cut_music_vs2;
	}

	private void loadAudio(AudioEntity data) {
		if (data != null) {
			try {
				// Any IOException is only printed, so the player is never prepared and playback
				// does not start.
				setDataSource(lyricPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void onLyricChosen(int first, int last) {
		if (firstItemPosition == first && lastItemPosition == last) {
			return;
		}
		firstItemPosition = first;
		lastItemPosition = last;
		KGSvLog.d("SvCutMusicWithLyricDelegate", "onLyricChose(): firstItemPosition = " + first + ", lastItemPosition = " + last);
		// Clamps the first row to the last index, for example 12 becomes 9 in a 10-row list; a
		// last row past the end drops the callback.
		int firstPosition = Math.min(first, lyricAdapter.getItemCount() - 1);
		if (lyricAdapter == null || firstPosition >= lyricAdapter.getItemCount() || last >= lyricAdapter.getItemCount()) {
			return;
		}
		// The end row is derived from time, not from the chosen last row: a row starting at 40000
		// with a 15000 length gives 40000 to 55000, which is then mapped back to rows.
		long startTime = lyricAdapter.getStartMs(firstPosition);
		long duration = getMinPlayDuration(startTime);
		long endTime = startTime + duration;
		syncLyricRange(startTime, endTime);
		// Status 0 makes the base restart playback at the new start.
		onCutRangeChanged(startTime, endTime, duration, 0);
	}

	/**
	 * Handed to the observer in onDataReady; offsets and start values are treated as milliseconds.
	 */
	private WaveformView.WaveformListener waveformListener = new WaveformView.WaveformListener() {

		@Override
		public void onScrolling(int offset) {
			showStartTime(offset);
		}

		@Override
		public void onScrollEnd(int startMs) {
			long endMs = startMs + getMinPlayDuration(startMs);
			onCutRangeChanged(startMs, endMs, getMinPlayDuration(startMs), 0);
			if (lyricListView != null && lyricListView.isShown()) {
				syncLyricRange(startMs, endMs);
				lyricListView.selectRange(startRowIndex, endRowIndex);
				// Clearing the touch flag and setting startHighlight let the list draw the new
				// selection.
				lyricListView.touchActive = false;
				lyricListView.startHighlight = true;
				lyricListView.invalidate();
			}
		}
	};

	private void showStartTime(long startMs) {
		String string = TimeFormatter.format(startMs, false);
		// The formatted time is coloured inside the sentence so the start stands out.
		CharSequence charSequence = TextHighlighter.highlight(String.format(Locale.getDefault(), "当前从 %s 开始，左右拖动调整", string), string, Color.parseColor("#00bbb3"));
		startTimeView.setText(charSequence);
	}

	private void syncLyricRange(long startMs, long endMs) {
		locateLyricRows(startMs, endMs);
		if (lyricAdapter != null) {
			lyricAdapter.setHighlightStart(startRowIndex);
			lyricAdapter.setHighlightEnd(endRowIndex);
		}
	}

	// Maps a time range to the first and last lyric rows it covers
	private void locateLyricRows(long start, long end) {
		if (lyricAdapter != null) {
			KGSvLog.d("SvCutMusicWithLyricDelegate", "transToPosition: start=" + start + ",end=" + end);
			// Locals start at -1 and stay -1 when no row matches; the fields are filled from them
			// after the loop.
			int startRowIndex = -1;
			int endRowIndex = -1;
			List<SvLyricItemEntity> list = lyricAdapter.getData();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				SvLyricItemEntity lyricItem = list.get(i);
				SvLyricItemEntity nextLyricItem = null;
				if (i + 1 < size) {
					nextLyricItem = list.get(i + 1);
				}
				// Bounds are inclusive; if start falls in a gap, the row after the gap is taken,
				// for example rows 0–5000 and 6000–9000 with start 5500 give row 1.
				if (lyricItem.mRowStartMs <= start && lyricItem.mRowEndMs >= start) {
					KGSvLog.d("SvCutMusicWithLyricDelegate", "transToPosition: find start row index = " + i);
					startRowIndex = i;
				} else if (nextLyricItem != null && nextLyricItem.mRowEndMs > start && lyricItem.mRowEndMs < start) {
					KGSvLog.d("SvCutMusicWithLyricDelegate", "transToPosition: find start row index = " + i);
					startRowIndex = i + 1;
				}

				// The end is matched the same way, so an end of 12000 among rows 6000–9000 and
				// 10000–14000 gives the 10000–14000 row.
				if (lyricItem.mRowStartMs <= end && lyricItem.mRowEndMs >= end) {
					KGSvLog.d("SvCutMusicWithLyricDelegate", "transToPosition: find end row index = " + i);
					endRowIndex = i;
				} else if (nextLyricItem != null && nextLyricItem.mRowEndMs > end && lyricItem.mRowEndMs < end) {
					KGSvLog.d("SvCutMusicWithLyricDelegate", "transToPosition: find end row index = " + i);
					endRowIndex = i + 1;
				}

				// The scan stops once both indexes are above 0; a match at row 0 does not stop it,
				// so a later row can still overwrite it.
				if (startRowIndex > 0 && endRowIndex > 0) {
					break;
				}
			}


			this.startRowIndex = startRowIndex;
			this.endRowIndex = endRowIndex;

			// An unmatched start falls back to row 0.
			if (startRowIndex == -1) {
				this.startRowIndex = 0;
			}

			// An unmatched end falls back to five rows past the start, capped at the last row:
			// start 3 in a six-row list gives 5. An empty list leaves -1.
			if (this.endRowIndex == -1) {
				this.endRowIndex = this.startRowIndex + 5;
				if (this.endRowIndex >= size) {
					this.endRowIndex = size - 1;
				}
			}
		}
	}


	@Override
	public void onCutRangeChanged(long start, long end, long duration, int status) {
		// The base stores the range and handles playback before the label and the two listeners
		// are updated.
		super.onCutRangeChanged(start, end, duration, status);
		KGSvLog.d("SvCutMusicWithLyricDelegate", "onClipped(): start = " + start + ", end = " + end + ", duration = " + duration + ", state = " + status);
		showStartTime(start);
		CutRangeListener listener = getSecondaryListener();
		if (listener != null) {
			listener.onCutRangeChanged(start, end, duration, status);
		}
		if (observer != null) {
			observer.onCutRangeChanged(start, end, duration, status);
		}

	}

	@Override
	protected void onPlayStateChanged() {
		if (lyricListView != null) {
			lyricListView.setPlaying(isPlaying());
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		super.onPrepared(mp);
		// Playback starts at the current range start as soon as the player is ready; the observer
		// is told the track length here.
		seekToStart();
		startPlayback();
		observer.setMusicDuration(getDuration());
	}

	@Override
	protected void submitCut() {
		super.submitCut();
	}


	@Override
	public void onSeek(float progress, final long currentPosition) {
		if (lyricAdapter != null) {
			// findRowIndex gives -1 when the position lies between rows, and that value is passed
			// on as is.
			int rowIndex = findRowIndex(currentPosition);
			if (lyricAdapter.setPlayingPosition(rowIndex)) {
				if (!lyricListView.isTouchActive()) {
					// Scrolls only when setPlayingPosition returns true and the user is not
					// touching the list; the touch check is repeated after 50 ms so a drag begun
					// meanwhile is not interrupted.
					lyricListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!lyricListView.isTouchActive()) {
								lyricListView.smoothScrollToPosition(rowIndex);
							}
						}
					}, 50);

				}
			}
		}
		if (observer != null) {
			observer.onSeek(progress, currentPosition);
		}
	}

	/**
	 * Linear scan with inclusive bounds; the first matching row wins.
	 */
	private int findRowIndex(float currentPosition) {
		List<SvLyricItemEntity> list = lyricAdapter.getData();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			SvLyricItemEntity lyricItem = list.get(i);
			if (lyricItem.mRowStartMs <= currentPosition && lyricItem.mRowEndMs >= currentPosition) {
				KGSvLog.d("SvCutMusicWithLyricDelegate", "transToPosition: find start row index = " + i);
				return i;
			}

		}
		return -1;
	}

	public void setObserver(LyricCutDelegate observer) {
		this.observer = observer;
	}
}
