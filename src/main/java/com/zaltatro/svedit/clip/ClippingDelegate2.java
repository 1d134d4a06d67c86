/*
 * Drives a trimming panel where the user picks a time window on each non-image item of the edit
 * session's material list, one item at a time. On the first call, show() inflates the stub, wraps
 * the result of each session item's copy() in a ClipItem, and wires a slider and a horizontal
 * thumbnail strip whose frames arrive through an activity-scoped view model's LiveData. Releasing
 * the slider, or letting the strip settle, rewrites the current ClipItem's start and end. The
 * strip's idle handler and the confirm button both write every marked ClipItem back onto session
 * items with the same path, then post event code 81. The listeners share clipItems, currentIndex
 * and the strip-derived fields startTime, endTime and scrollOffset.
 */
package com.zaltatro.svedit.clip;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.app.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svedit.play.ManagedDelegate;
import com.zaltatro.svedit.play.Marker;
import com.zaltatro.svedit.play.Panel;
import com.zaltatro.svedit.event.TaggedMessage;
import com.zaltatro.svedit.clip.adapter.FixedClippingAdapter;
import com.zaltatro.svedit.clip.item.ClipItem;
import com.zaltatro.svedit.clip.viewmodel.SvClipViewModel;
import com.zaltatro.svedit.clip.widget.SlideClippingView;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;
import com.zaltatro.svedit.util.PanelAnimatorDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for cancel, confirm, previous and next, plus lifecycle and panel hooks. Every
 * view field stays null until the first show() inflates the layout.
 */
public class ClippingDelegate2 implements View.OnClickListener, Marker, Panel, ManagedDelegate {
    private RecyclerView frameList;
    private FixedClippingAdapter frameAdapter;
    private SlideClippingView slideView;
    private TextView startTimeText, endTimeText, selectedTimeText;
    private ImageView confirmButton, cancelButton;

    private PanelAnimatorDelegate frameHelper;
    private View rootView;
    private FragmentActivity activity;
    private SvClipViewModel viewModel;

    /**
     * Only stores the activity; the view model, animator helper and views are created in show(),
     * which is why onDestroy, hide and attachFrameView check for null.
     */
    public ClippingDelegate2(FragmentActivity fragmentActivity) {
        activity = fragmentActivity;
    }


    @Override
    public void onDestroy() {
        if (viewModel != null) {
            viewModel.release();
        }
        if (frameHelper != null) {
            frameHelper.cancelAnimations();
        }
        SvEnvInnerManager.getInstance().eventBusUnregister(this);
    }

    public void show(ViewStub stub) {
        // The first show inflates and binds once. Later shows reuse the inflated views, reload
        // the copies and refresh the current item.
        if (rootView != null) {
            // Both branches post code 1 and rebuild the working ClipItems before touching any
            // view, so later refreshes read fresh session data.
            SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 1, 0));
            loadMaterials();
            attachFrameView();
            refreshClipData();
        } else {
            SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 1, 0));
            loadMaterials();
            // ViewModelProviders.of(activity) scopes the instance to the activity, so any other
            // code asking for SvClipViewModel from the same activity gets this same object.
            viewModel = ViewModelProviders.of(activity).get(SvClipViewModel.class);
            frameHelper = new PanelAnimatorDelegate();
            // A ViewStub can be inflated only once, and the rootView null check above keeps this
            // branch to the first call.
            rootView = stub.inflate();
            bindViews();
            // The observer is tied to the activity's lifecycle. List.equals compares element by
            // element, so an equal frame list skips setData, and any exception from the adapter is
            // logged and dropped.
            viewModel.getFrameLiveData().observe(activity, new Observer<List<Bitmap>>() {
                @Override
                public void onChanged(List<Bitmap> frames) {
                    KGSvLog.d("SvEditClippingDelegate", "onChanged: size=" + frames.size());
                    try {
                        if (frames != null) {
                            if (frames.equals(frameAdapter.getData())) {
                                KGSvLog.i("SvEditClippingDelegate", "onChanged: return");
                                return;
                            }
                        }
                        frameAdapter.setData(frames);
                    } catch (Exception e) {
                        KGSvLog.e("SvEditClippingDelegate", "onChanged: errMsg=" + e.getMessage());
                    }
                }
            });
            // Registration comes last, so code 50 events reach onEventMainThread only after
            // clipItems and the views exist.
            SvEnvInnerManager.getInstance().eventBusRegister(this);
        }
    }

    /**
     * Reuses one list instance, clearing it and refilling it from the session list; a null or
     * empty session list leaves clipItems empty. Skipped entries mean clipItems indices do not
     * line up with session indices, which is why write-back matches by path.
     */
    private void loadMaterials() {
        if(clipItems == null){
            clipItems = new ArrayList<>();
        }
        clipItems.clear();

        ArrayList<MaterialEditPlayerItem> materialList = SvEditSessionManager.getInstance().getMaterialList();
        if (materialList != null && materialList.size() > 0) {
            for (int i = 0; i < materialList.size(); i++) {
                com.zaltatro.svedit.entity.MaterialEditPlayerItem materialEditPlayerItem = materialList.get(i);
                if (materialEditPlayerItem == null || materialEditPlayerItem.isImage()) {//隐藏状态
                    continue;
                }
                // The ClipItem holds the result of copy(), not the session item. Slider edits go
                // through this object until a write-back copies them onto session items.
                ClipItem clipItem = new ClipItem(materialEditPlayerItem.copy());
                clipItems.add(clipItem);
            }
        }
    }

    /**
     * Looks up views, attaches click listeners, sets the slider's geometry and adds two scroll
     * listeners. The first refreshClipData is posted rather than called, so it runs after
     * bindViews returns and the new layout gets a pass.
     */
    private void bindViews() {
        startTimeText = rootView.findViewById(R.id.sv_clip_start_time);
        endTimeText = rootView.findViewById(R.id.sv_clip_end_time);
        frameList = rootView.findViewById(R.id.sv_video_edit_func_clipping_frame);
        slideView = rootView.findViewById(R.id.sv_video_edit_func_clipping_slide_view);
        selectedTimeText = rootView.findViewById(R.id.sv_clip_select_time);
        cancelButton = rootView.findViewById(R.id.sv_video_edit_clipping_cancel);
        confirmButton = rootView.findViewById(R.id.sv_video_edit_clipping_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        previewButton = rootView.findViewById(R.id.iv_clip_preview);
        nextButton = rootView.findViewById(R.id.iv_clip_next);
        previewButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        indexText = rootView.findViewById(R.id.tv_clip_index);

        slideView.setMode(SlideClippingView.MODE_LONG_PRESS);
        slideView.setScrollable(false);
        int sliceWidth = DeviceInfo.dipToPx(activity, 15);
        // Centres a 212dp region: if dipToPx(212) gives 636px on a 1080px-wide screen, each side
        // gets (1080 - 636) / 2 = 222px.
        int boardPadding=(DeviceInfo.getScreenWidth()-DeviceInfo.dipToPx(activity, 212))/2;
        slideView.setSlideRodWidth(sliceWidth);
        slideView.setBoardPadding(boardPadding);
        slideView.setInnerRectHeight(DeviceInfo.dipToPx(activity, 45));
        slideView.setOnScrollStateChangedListener(new SlideClippingView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(SlideClippingView.OnScrollStateChangedListener.ScrollState scrollState) {
                refreshTimeLabels();
                selectedTimeText.setVisibility(View.VISIBLE);
                if (scrollState == SlideClippingView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
                    // Converts slider pixels to milliseconds: startPosition 120, scaleDuration 1,
                    // scaleWidth 60 gives 120*1*1000/60 = 2000; a clippingDuration of 5 then gives
                    // endTime 7000.
                    long startTime = (long) ((slideView.getStartPosition() * slideView.getScaleDuration() * 1000) / slideView.getScaleWidth());
                    long endTime = (long) (startTime + (slideView.getClippingDuration() * 1000));
                    ClipItem clipItem = clipItems.get(currentIndex);
                    MaterialEditPlayerItem editPlayerItem = clipItem.item;
                    if (editPlayerItem != null && editPlayerItem.getSourceStart() != startTime || editPlayerItem.getDisplayEnd() != endTime) {
                        // Marks the copy so write-back includes it, stores the new window and its
                        // length, and posts code 80 with a one-element list holding just this
                        // copy.
                        clipItem.selected = true;
                        KGSvLog.d("SvEditClippingDelegate", "onScrollStateChanged: startTime=" + startTime + " endTime=" + endTime + " OriginEndTime=" + editPlayerItem.getDisplayEnd() + " originStartTime=" + editPlayerItem.getStartTime());
                        editPlayerItem.setSourceStart(startTime);
                        editPlayerItem.setDisplayEnd(endTime);
                        editPlayerItem.setEffectiveDuration(endTime - startTime);

                        ArrayList<MaterialEditPlayerItem> materialEditPlayerItems = new ArrayList<MaterialEditPlayerItem>();
                        materialEditPlayerItems.add(editPlayerItem);
                        SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 80, materialEditPlayerItems));
                    }
                }
            }
        });
        // The strip is a horizontal list of thumbnails whose data comes only from the view model
        // observer in show().
        frameAdapter = new FixedClippingAdapter(activity);
        frameList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        frameList.setAdapter(frameAdapter);
        frameList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On idle, marks the current copy and gives it the strip-derived startTime and
                // endTime fields, then does the same path-matched write-back as the confirm button
                // and posts code 81 with the whole session list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    clipItems.get(currentIndex).selected=true;
                    MaterialEditPlayerItem currentItem = clipItems.get(currentIndex).item;
                    if (currentItem != null) {
                        currentItem.setSourceStart(startTime);
                        currentItem.setDisplayEnd(endTime);
                    }
                    boolean hasChanged = false;

                    ArrayList<MaterialEditPlayerItem> materialList = SvEditSessionManager.getInstance().getMaterialList();
                    if (clipItems != null && clipItems.size() > 0) {
                        for (int i = 0; i < clipItems.size(); i++) {
                            ClipItem clipItem = clipItems.get(i);
                            if (clipItem == null || !clipItem.selected) {
                                continue;
                            }
                            MaterialEditPlayerItem materialEditPlayerItem = clipItem.item;
                            if (materialEditPlayerItem == null) {
                                continue;
                            }
                            if (materialList == null) {
                                continue;
                            }
                            for (int j = 0; j < materialList.size(); j++) {
                                MaterialEditPlayerItem materialEditPlayerItem1 = materialList.get(j);
                                // TextUtils.equals also matches two null paths, and every session
                                // item sharing a path is updated, not just the first.
                                if (TextUtils.equals(materialEditPlayerItem.getPath(), materialEditPlayerItem1.getPath())) {
                                    materialEditPlayerItem1.setSourceStart(materialEditPlayerItem.getSourceStart());
                                    materialEditPlayerItem1.setDisplayEnd(materialEditPlayerItem.getDisplayEnd());
                                    materialEditPlayerItem1.setEffectiveDuration(materialEditPlayerItem.getEffectiveDuration());
                                    hasChanged = true;
                                }
                            }
                        }
                    }
                    if (hasChanged) {
                        SvEditSessionManager.getInstance().setHasClip(true);
                    }
                    SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 81, materialList));
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Sums the signed dx values so scrollOffset follows the strip's horizontal pixel
                // offset; refreshClipData scrolls by the difference from this value.
                scrollOffset += dx;
                updateClipRange();
            }
        });
        rootView.post(new Runnable() {
            @Override
            public void run() {
                refreshClipData();
            }
        });
    }

    /**
     * clipItems and currentIndex are shared by the listeners, the navigation buttons and
     * onEventMainThread; currentIndex must stay inside clipItems whenever refreshClipData runs.
     */
    private TextView indexText;
    private View nextButton, previewButton;
    private ArrayList<ClipItem> clipItems;
    private int currentIndex = 0;

    /**
     * Reads the window from the slider's own position into locals and leaves the startTime and
     * endTime fields untouched.
     */
    private void refreshTimeLabels() {

        long startTime = (long) ((slideView.getStartPosition() * slideView.getScaleDuration() * 1000) / slideView.getScaleWidth());
        long endTime = (long) (startTime + (slideView.getClippingDuration() * 1000));
        startTimeText.setText(formatTime(startTime));
        endTimeText.setText(formatTime(endTime));
        selectedTimeText.setText("已选" + formatTime(endTime - startTime));
    }

    /**
     * Uses the same pixel-to-millisecond formula but starts from the strip's scrollOffset and
     * writes the fields, which the strip's idle handler then copies into the current item.
     */
    private void updateClipRange() {
        startTime = (long) ((scrollOffset * slideView.getScaleDuration() * 1000) / slideView.getScaleWidth());
        endTime = (long) (startTime + (slideView.getClippingDuration() * 1000));
        startTimeText.setText(formatTime(startTime));
        endTimeText.setText(formatTime(endTime));
        selectedTimeText.setText("已选" + formatTime(endTime - startTime));
    }

    /**
     * 1500 ms becomes "1.5s"; String.format uses the default locale, so the decimal separator can
     * be a comma.
     */
    private String formatTime(long millis) {
        return String.format("%.1fs", millis / 1000.0);
    }

    /**
     * Written only by updateClipRange. Locals with the same names shadow them in the slider
     * listener, refreshTimeLabels and refreshClipData.
     */
    private long startTime, endTime;
    private int scrollOffset = 0;

    private void refreshClipData() {
        // With no clip items, the slider, labels and strip keep their previous state.
        if (clipItems == null || clipItems.isEmpty()) {
            return;
        }
        // The local named endTime holds the effective duration, not an end time. With sourceStart
        // 2000 and effective duration 5000, the slider's maximum window is 5000 and its window
        // spans 2000 to 7000.
        long startTime = clipItems.get(currentIndex).item.getSourceStart();
        long endTime = clipItems.get(currentIndex).item.getEffectiveDuration();
        long duration2 = clipItems.get(currentIndex).item.getDuration();
        slideView.setVideoDuration(duration2);
        slideView.setMaxDuration((int) endTime);
        // Sets a floor of 1000 on the slider's clipping duration, whatever the item's length.
        slideView.setMinClippingDuration(1000);

        slideView.setStartTime(startTime);
        slideView.setEndTime(startTime + endTime);

        refreshTimeLabels();

        updateNavigationButtons();

        // one thumbnail per 50dp of timeline, rounded up
        float totalWidth = slideView.getScaleCounts() * slideView.getScaleWidth();
        float dipToPx = DeviceInfo.dipToPx(activity, 50);
        float counts = totalWidth / dipToPx;
        // Rounds up. A 1000px timeline with 50dp = 150px gives 6.67 and so 7 frames, while exactly
        // 900px gives 6.
        int frameCount = (int) (totalWidth % dipToPx != 0 ? counts + 1 : counts);
        KGSvLog.d("SvEditClippingDelegate", "update:fetchClipFrame frameCount=" + frameCount);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) frameList.getLayoutParams();
        // The strip's left margin equals the slider's padding, so thumbnails start under the
        // slider's timeline.
        layoutParams.setMargins(((int) slideView.getPaddingWidth()), DeviceInfo.dipToPx(activity, 3), 0, 0);
        frameList.setLayoutParams(layoutParams);

        // Inverse of the pixel-to-millisecond formula: 2000 ms with scaleWidth 60 and
        // scaleDuration 1 gives 120px. Scrolling by the difference fires onScrolled, which updates
        // scrollOffset and the startTime and endTime fields.
        int scrollOffset = (int) ((startTime * slideView.getScaleWidth()) / (slideView.getScaleDuration() * 1000));
        frameList.scrollBy(scrollOffset - this.scrollOffset, 0);

        // The frame count is set before loadVideo, so the request for the new path uses the count
        // computed for this timeline.
        viewModel.setFrameCount(frameCount);
        viewModel.loadVideo(clipItems.get(currentIndex).item.getPath());
    }

    private void updateNavigationButtons() {
        if (clipItems != null) {
            // At index 0 the previous button is dimmed to 0.3 and disabled, and on the last index
            // the next button is. With a single item both are disabled, so clicks cannot move
            // currentIndex out of range.
            boolean isFirst = currentIndex == 0;
            previewButton.setAlpha(isFirst ? 0.3f : 1f);
            previewButton.setEnabled(!isFirst);

            boolean isLast = clipItems.size() - 1 == currentIndex;
            nextButton.setAlpha(isLast ? 0.3f : 1f);
            nextButton.setEnabled(!isLast);

            // Shows a 1-based position, e.g. "2/5" for currentIndex 1 of five items.
            indexText.setText((currentIndex + 1) + "/" + clipItems.size());
        }

    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Code 50 rebuilds clipItems from the session list, replacing any pending ClipItem edits.
     * currentIndex is kept within the rebuilt list.
     */
    public void onEventMainThread(TaggedMessage msg) {
        if (msg == null) {
            return;
        }
        if (50 == msg.code) {
            loadMaterials();
            // Clamping examples: with 3 items and currentIndex 4 the index becomes 2; with an
            // empty list min gives -1 and max lifts it to 0.
            currentIndex = Math.max(0, Math.min(currentIndex, clipItems.size() - 1));
        }
    }


    /**
     * Does nothing before the first show(), since frameHelper is created there.
     */
    public void attachFrameView() {
        if (frameHelper != null) {
            frameHelper.show(activity, rootView);
        }
    }

    @Override
    public void hide() {
        if (frameHelper != null) {
            frameHelper.hide(activity, rootView);
        }
    }

    @Override
    public boolean isShown() {
        // Checks only the root view's own visibility flag, and returns false before the first
        // inflation.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sv_video_edit_clipping_cancel) {
            // Cancel writes nothing to session items and posts code 80 with the whole session
            // list; pending ClipItem edits are dropped when the next show() rebuilds the list.
            SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 80, SvEditSessionManager.getInstance().getMaterialList()));
            hide();
        } else if (id == R.id.sv_video_edit_clipping_confirm) {
            // Only ClipItems marked by the slider or the strip are written back; hasClip is set
            // only if at least one path matched a session item.
            boolean hasChanged = false;
            ArrayList<MaterialEditPlayerItem> materialList = SvEditSessionManager.getInstance().getMaterialList();
            if (clipItems != null && clipItems.size() > 0) {
                for (int i = 0; i < clipItems.size(); i++) {
                    ClipItem clipItem = clipItems.get(i);
                    if (clipItem == null || !clipItem.selected) {
                        continue;
                    }
                    MaterialEditPlayerItem materialEditPlayerItem = clipItem.item;
                    if (materialEditPlayerItem == null) {
                        continue;
                    }
                    if (materialList == null) {
                        continue;
                    }
                    for (int j = 0; j < materialList.size(); j++) {
                        MaterialEditPlayerItem materialEditPlayerItem1 = materialList.get(j);
                        if (TextUtils.equals(materialEditPlayerItem.getPath(), materialEditPlayerItem1.getPath())) {
                            // Writes the item's own start, end and effective duration.
                            materialEditPlayerItem1.setSourceStart(materialEditPlayerItem.getSourceStart());
                            materialEditPlayerItem1.setDisplayEnd(materialEditPlayerItem.getDisplayEnd());
                            materialEditPlayerItem1.setEffectiveDuration(materialEditPlayerItem.getEffectiveDuration());
                            hasChanged = true;
                        }
                    }
                }
            }
            if (hasChanged) {
                SvEditSessionManager.getInstance().setHasClip(true);
                KGSvLog.d("SvEditClippingDelegate", "sv_video_edit_clipping_confirm onClick: hasChanged");
            }

            SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 81, materialList));
            hide();
        } else if (id == R.id.iv_clip_preview) {
            // The index moves before refreshClipData so the slider, labels, buttons and thumbnails
            // switch to the new item; code 80 then carries a one-element list with that item's
            // copy.
            currentIndex--;
            refreshClipData();
            ArrayList<MaterialEditPlayerItem> materialEditPlayerItems = new ArrayList<>();
            materialEditPlayerItems.add(clipItems.get(currentIndex).item);
            SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 80, materialEditPlayerItems));
        } else if (id == R.id.iv_clip_next) {
            // Same flow as the previous button, one item forward; the disabled state on the last
            // item keeps the index in range.
            currentIndex++;
            refreshClipData();
            ArrayList<MaterialEditPlayerItem> materialEditPlayerItems = new ArrayList<>();
            materialEditPlayerItems.add(clipItems.get(currentIndex).item);
            SvEnvInnerManager.getInstance().eventBusPost(new TaggedMessage((short) 80, materialEditPlayerItems));
        }
    }

}
