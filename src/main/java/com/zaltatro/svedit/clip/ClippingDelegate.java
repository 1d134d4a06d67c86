/*
 * Drives a video clipping panel that edits copies of the session's non-image materials one clip at
 * a time. initClipView builds the copies and, on first use, inflates and wires the views.
 * refreshClip configures the slider from the current copy and asks SvClipViewModel for thumbnails,
 * which return through an observed LiveData into the frame strip. When the slider goes idle its
 * range is written into the copy and code 80 is posted. Confirm copies the edited ranges into
 * session items with the same path and posts 81. Cancel posts 80 with the untouched session list.
 */
package com.zaltatro.svedit.clip;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.res.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.play.ManagedDelegate;
import com.zaltatro.svedit.play.Marker;
import com.zaltatro.svedit.play.Panel;
import com.zaltatro.svedit.play.VideoEditPlayDelegate;
import com.zaltatro.svedit.clip.adapter.ClippingAdapter;
import com.zaltatro.svedit.clip.item.ClipItem;
import com.zaltatro.svedit.event.TaggedMessage;
import com.zaltatro.svedit.clip.viewmodel.SvClipViewModel;
import com.zaltatro.svedit.clip.widget.SlideClippingView;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;
import com.zaltatro.svedit.util.PanelAnimatorDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频裁剪
 */
public class ClippingDelegate implements View.OnClickListener, Marker, Panel, ManagedDelegate {
	private View rootView;

	private TextView startTimeText, endTimeText, selectTimeText, indexText;
	private RecyclerView frameRecycler;
	private ImageView cancelButton, confirmButton;
	private SlideClippingView clipSlideView;
	private View nextButton, previewButton;
	/**
	 * Copies of the session's video materials in session order. Slider edits stay here until
	 * confirm writes them back.
	 */
	private ArrayList<ClipItem> clipItems;
	private ClippingAdapter frameAdapter;
	private PanelAnimatorDelegate clipHelper;
    private SvClipViewModel clipViewModel;
    /**
     * Index into clipItems for the clip on the slider. Each initClipView sets it from the editor's
     * play index, and the previous and next buttons move it.
     */
    private int currentIndex = 0;
    private FragmentActivity activity;
    private VideoEditPlayDelegate editor;

    /**
     * Only stores references. No view exists until initClipView inflates the stub.
     */
    public ClippingDelegate(FragmentActivity fragmentActivity, VideoEditPlayDelegate editor) {
        this.activity = fragmentActivity;
        this.editor = editor;
    }

    @Override
	public void onCreate() {

	}

    /**
     * The null checks let this run even when initClipView was never called, since the view model
     * and animator are only created there.
     */
    @Override
    public void onDestroy() {
        if (clipViewModel != null) {
            clipViewModel.release();
        }
        if (clipHelper != null) {
            clipHelper.cancelAnimations();
        }
        SvEnvInnerManager.getInstance().eventBusUnregister(this);
    }

    @Override
    public void onResume() {

    }

	/**
	 * The first call copies the materials, inflates the stub, binds the views and registers for
	 * events. Later calls reload the copies, show the panel again and refresh the current clip. Code 1 is posted
	 * in both cases.
	 */
	public void initClipView(ViewStub clipStub) {
        currentIndex = editor.getPlayIndex();
		// A ViewStub can be inflated only once, so a non-null rootView takes the reuse path
		// instead of inflating again.
		if (rootView != null) {
			SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 1, 0));
			loadMaterials();
			show3();
			refreshClip();
			return;
		}
		SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 1, 0));
		loadMaterials();
        // Scoped to the activity, so the same SvClipViewModel instance is returned for as long as
        // the activity lives.
        clipViewModel = ViewModelProviders.of(activity).get(SvClipViewModel.class);
        this.clipHelper = new PanelAnimatorDelegate();
		rootView = clipStub.inflate();
		bindViews();
        clipViewModel.getFrameLiveData().observe(activity, new Observer<List<Bitmap>>() {
            @Override
            public void onChanged(List<Bitmap> bitmaps) {
            	updateFrames(bitmaps);
            }

            public void updateFrames(List<Bitmap> bitmaps) {
				KGSvLog.d("SvEditClippingDelegate", "onChanged: size=" + bitmaps.size());
				try {
					// List.equals compares element by element. A list equal to the adapter's
					// current data is skipped, which avoids rebinding the strip.
					if (bitmaps != null && bitmaps.equals(frameAdapter.getData())) {
						KGSvLog.i("SvEditClippingDelegate", "onChanged: return");
						return;
					}
					frameAdapter.setData(bitmaps);
				} catch (Exception e) {
					KGSvLog.e("SvEditClippingDelegate", "onChanged: errMsg=" + e.getMessage());
				}
			}        
        });
		// Registration happens only on the first call, so onEventMainThread receives one delivery
		// per message.
		SvEnvInnerManager.getInstance().eventBusRegister(this);
	}



	/**
	 * Clears and refills the list on every call. Null and image items are skipped, and each
	 * ClipItem wraps the result of copy() rather than the session item itself.
	 */
	private void loadMaterials() {
		if (clipItems == null) {
			clipItems = new ArrayList<>();
		}
		clipItems.clear();
		ArrayList<MaterialEditPlayerItem> items = SvEditSessionManager.getInstance().getMaterialList();
		if (items != null && items.size() > 0) {
			for (int index = 0; index < items.size(); index++) {
				MaterialEditPlayerItem itemCopy = items.get(index);
				if (itemCopy != null && !itemCopy.isImage()) {
					ClipItem item = new ClipItem(itemCopy.copy());
					clipItems.add(item);
				}
			}
		}
	}

	private void bindViews() {
		startTimeText = (TextView) rootView.findViewById(R.id.sv_clip_start_time);
		endTimeText =  (TextView) rootView.findViewById(R.id.sv_clip_end_time);
		frameRecycler =  (RecyclerView) rootView.findViewById(R.id.sv_video_edit_func_clipping_frame);
		clipSlideView = (SlideClippingView) rootView.findViewById(R.id.sv_video_edit_func_clipping_slide_view);

		selectTimeText =  (TextView) rootView.findViewById(R.id.sv_clip_select_time);

		cancelButton =  (ImageView) rootView.findViewById(R.id.sv_video_edit_clipping_cancel);
		confirmButton =  (ImageView) rootView.findViewById(R.id.sv_video_edit_clipping_confirm);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		previewButton = rootView.findViewById(R.id.iv_clip_preview);
		nextButton = rootView.findViewById(R.id.iv_clip_next);
		previewButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		indexText = (TextView) rootView.findViewById(R.id.tv_clip_index);

		// Slider setup: long-press mode, a 12dp rod, no inner board padding and a 54dp inner
		// rectangle.
		clipSlideView.setMode(SlideClippingView.MODE_LONG_PRESS);
		int rodWidth = DeviceInfo.dipToPx(activity, 12);
		clipSlideView.setSlideRodWidth(rodWidth);
		clipSlideView.setBoardPadding(0); //去掉内部padding
		clipSlideView.setInnerRectHeight(DeviceInfo.dipToPx(activity, 54));
		clipSlideView.setOnScrollStateChangedListener(
				new SlideClippingView.OnScrollStateChangedListener() {
					@Override
					public void onScrollStateChanged(SlideClippingView.OnScrollStateChangedListener.ScrollState mode) {
						updateClipTimes();
						if (mode == SlideClippingView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
							// Converts the slider's start pixel to milliseconds. For example,
							// start position 150 px, scale duration 1 and scale width 50 px give
							// 150*1*1000/50 = 3000 ms.
							long startTime = (long) ((clipSlideView.getStartPosition() * clipSlideView.getScaleDuration() * 1000)
									/ clipSlideView.getScaleWidth());
							// The clipping duration is multiplied by 1000, so a duration of 5.0
							// gives an end of 3000 + 5000 = 8000 ms.
							long endTime = (long) (startTime + clipSlideView.getClippingDuration() * 1000);
							ClipItem clipItem = clipItems.get(currentIndex);
							MaterialEditPlayerItem originItem = clipItem.item;
							// The copy is updated and marked selected only when the slider range
							// differs from its stored start or end. Confirm later writes back only
							// selected copies.
							if ((originItem != null && originItem.getSourceStart() != startTime)
									|| originItem.getDisplayEnd() != endTime) {
                                clipItem.selected = true;
								KGSvLog.d("SvEditClippingDelegate", "onScrollStateChanged: startTime=" + startTime
										+ " endTime=" + endTime + " OriginEndTime=" + originItem.getDisplayEnd()
										+ " originStartTime=" + originItem.getStartTime());

								originItem.setSourceStart(startTime);
								originItem.setDisplayEnd(endTime);
								// The effective duration is the selected length, for example 8000
								// - 3000 = 5000 ms.
								originItem.setEffectiveDuration(endTime - startTime);
								ArrayList<MaterialEditPlayerItem> items = new ArrayList<>();
								items.add(originItem);
								// Posts code 80 with a one-item list holding the edited copy.
								SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 80, items));
							}
						}
					}
				});

        frameAdapter = new ClippingAdapter(activity);
        // A horizontal, non-reversed list of thumbnails under the slider.
        frameRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        frameRecycler.setAdapter(frameAdapter);

		// 只有rootView布局显示后，SlideClippingView才有宽度，才能计算裁剪时长显示参数。
		rootView.post(new Runnable() {
			@Override
			public void run() {
				refreshClip();
			}
		});
	}

	private void updateClipTimes() {
		// Posted to the slider's queue so it reads positions after pending layout work. It fills
		// the start, end and length labels from the same pixel-to-millisecond formula used on
		// idle.
		clipSlideView.post(new Runnable() {
			@Override
			public void run() {
				long startTime = (long) ((clipSlideView.getStartPosition() * clipSlideView.getScaleDuration() * 1000)
						/ clipSlideView.getScaleWidth());
				long endTime = (long) (startTime + clipSlideView.getClippingDuration() * 1000);
				startTimeText.setText(formatTime(startTime));
				endTimeText.setText(formatTime(endTime));
				selectTimeText.setText(formatTime(endTime - startTime));
				float clipWidth = clipSlideView.getSelectRight() - clipSlideView.getSelectLeft();
				// The length label is centred over the selection only if the selection is wider
				// than the label. For example, with 30dp = 90 px, selectLeft 100, selectRight 300
				// and a 60 px label, x = 90 + 100 + 100 - 30 = 260.
				if (clipWidth > selectTimeText.getWidth()) {
					selectTimeText.setVisibility(View.VISIBLE);
					selectTimeText.setX(DeviceInfo.dipToPx(activity, 30) + clipSlideView.getSelectLeft()
							+ clipWidth / 2 - selectTimeText.getWidth() / 2);
				} else {
					selectTimeText.setVisibility(View.GONE);
				}
			}
		});
	}

	private String formatTime(long time) {
		// Milliseconds to seconds with one decimal, for example 3240 gives "3.2s". String.format
		// uses the default locale, so the decimal separator follows that locale.
		return String.format("%.1fs", time / 1000.0);
	}

	/**
	 * Needs clipSlideView already measured, which is why the first call is posted. An empty
	 * clipItems does nothing; an out-of-range currentIndex throws here. The minimum clip length
	 * is 1000 ms.
	 */
	private void refreshClip() {
		if (clipItems == null || clipItems.isEmpty()) {
			return;
		}
		long clipStartDuration = clipItems.get(currentIndex).item.getSourceStart();
		long clipDuration = clipItems.get(currentIndex).item.getEffectiveDuration();
		long videoDuration = clipItems.get(currentIndex).item.getDuration();

		clipSlideView.setVideoDuration(videoDuration);
		clipSlideView.setMaxDuration((int) videoDuration);
		clipSlideView.setMinClippingDuration(1000L);
		clipSlideView.setStartTime(clipStartDuration);
		// The end handle is placed at the start plus the effective duration of the copy.
		clipSlideView.setEndTime(clipStartDuration + clipDuration);
		updateClipTimes();
		updateNavButtons();

		float f = DeviceInfo.dipToPx(activity, 50);
		float counts = clipSlideView.getScaleCounts() * clipSlideView.getScaleWidth();
		// Number of 50dp thumbnails needed to cover the full scale width, rounded up. For example,
		// counts = 1000 px and f = 150 px give 6 with a remainder, so 7.
		int frameCount = (int) (counts / f);
		frameCount = counts % f == 0 ? frameCount : frameCount + 1;
		KGSvLog.d("SvEditClippingDelegate", "update:fetchClipFrame frameCount=" + frameCount);

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) frameRecycler.getLayoutParams();
		// Insets the strip on both sides by the slider's padding width, with a 2dp top margin.
		lp.setMargins((int) clipSlideView.getPaddingWidth(), DeviceInfo.dipToPx(activity, 2), (int) clipSlideView.getPaddingWidth(), 0);
		frameRecycler.setLayoutParams(lp);

        // The frame count is set before loadVideo is called for the current clip's path. Results
        // arrive through the frame LiveData observed in initClipView.
        clipViewModel.setFrameCount(frameCount);
        clipViewModel.loadVideo(clipItems.get(currentIndex).item.getPath());
	}

	private void updateNavButtons() {
		if (clipItems != null) {
			// Previous is dimmed to 0.3 and disabled at index 0, and next at the last index. This
			// keeps the button handlers from moving currentIndex out of range.
			boolean flag = (currentIndex == 0);
			previewButton.setAlpha(flag ? 0.3f : 1f);
			previewButton.setEnabled(!flag);
			flag = ((clipItems.size() - 1) == currentIndex);
			nextButton.setAlpha(flag ? 0.3f : 1f);
			nextButton.setEnabled(!flag);
			String index = String.valueOf(currentIndex + 1);
			SpannableString span = new SpannableString(index);
			// Shows the 1-based position in white followed by the total, for example currentIndex
			// 1 of 3 gives "2/3" with "2" white.
			span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, index.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			indexText.setText(span);
			indexText.append("/" + clipItems.size());
		}
	}
    @Override
    public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.sv_video_edit_clipping_cancel) {
			// Cancel posts the session's own list, which slider edits never touched, so the player
			// returns to the stored ranges.
			SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 80, SvEditSessionManager.getInstance().getMaterialList()));
			hide();
		} else if (viewId == R.id.sv_video_edit_clipping_confirm) {
            // Every selected copy writes its start, end and effective duration into each session
            // item whose path matches. Two session items with the same path therefore both receive
            // the same range.
            ArrayList<MaterialEditPlayerItem> items = SvEditSessionManager.getInstance().getMaterialList();
            boolean isClipChanged = false;
            if (clipItems != null && clipItems.size() > 0) {
                for (int index = 0; index < clipItems.size(); index++) {
					ClipItem clipItem = clipItems.get(index);
                    if (clipItem != null && clipItem.selected) {
						MaterialEditPlayerItem itemCopy = clipItem.item;
                        if (itemCopy != null && items != null) {
                            for (int k = 0; k < items.size(); k++) {
                                MaterialEditPlayerItem originItem = items.get(k);
                                // TextUtils.equals also treats two null paths as equal.
                                if (TextUtils.equals(itemCopy.getPath(), originItem.getPath())) {
                                    originItem.setSourceStart(itemCopy.getSourceStart());
                                    originItem.setDisplayEnd(itemCopy.getDisplayEnd());
                                    originItem.setEffectiveDuration(itemCopy.getEffectiveDuration());
                                    isClipChanged = true;
                                }
                            }
                        }
                    }
                }
            }
            if (isClipChanged) {
                // 标记当前的session已经有裁剪行为
                SvEditSessionManager.getInstance().setHasClip(true);
                KGSvLog.d("SvEditClippingDelegate", "sv_video_edit_clipping_confirm onClick: hasChanged");
            }
			// Code 81 is posted with the session list whether or not anything changed. setHasClip
			// is called only after at least one write-back.
			SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 81, items));
			hide();
		} else if (viewId == R.id.iv_clip_preview) {
            // Moves back one clip, reconfigures the slider and thumbnails for it, then posts code
            // 80 with that clip's copy.
            currentIndex--;
            refreshClip();
			ArrayList<MaterialEditPlayerItem> items = new ArrayList<>();
			items.add(clipItems.get(currentIndex).item);
			SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 80, items));
        } else if (viewId == R.id.iv_clip_next) {
            // Same as previous, moving forward one clip.
            currentIndex++;
            refreshClip();
			ArrayList<MaterialEditPlayerItem> items = new ArrayList<>();
			items.add(clipItems.get(currentIndex).item);
			SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 80, items));
        }
	}

	/**
	 * Event bus callback. Code 50 rebuilds the copies from the session, which drops unconfirmed
	 * slider edits and selected flags. currentIndex is kept within the rebuilt list.
	 */
	public void onEventMainThread(TaggedMessage message) {
		if (message == null) {
			return;
		}
		if (50 == (message.code)) {
			loadMaterials();
			// Clamps the index into the rebuilt list. For example, size 2 and index 4 give min(4,
			// 1) = 1, and an empty list gives max(0, -1) = 0.
			currentIndex = Math.max(0, Math.min(currentIndex, clipItems.size() - 1));
		}
	}

	/**
	 * Does nothing before the first initClipView, because clipHelper is still null.
	 */
	public void show3() {
		if (clipHelper != null) {
			clipHelper.show(activity, rootView);
		}
	}

	@Override
	public void hide() {
		if (clipHelper != null) {
			clipHelper.hide(activity, rootView);
		}
	}

	@Override
	public boolean isShown() {
		// Returns false before the stub is inflated.
		return rootView != null && rootView.getVisibility() == View.VISIBLE;
	}
}
