/*
 * Builds one overlay item per recording screen inside a FrameLayout and keeps each item's icons,
 * play time, progress and error views in step with the shared PreviewRecorder singleton.
 * setScreens stores the list and, once the container has a width, addItemViews inflates the items,
 * places them from each screen's normalized inner rect mapped into the centered area from
 * computeDisplayRect, and attaches a ScreenItemHolder as each view's tag. Each screen records its
 * child index, which the full-size observer and showItemToast use to find its view. Holders
 * observe recorder progress, segment and screen changes and pass clicks back to the recorder.
 * Screens that need a video start a load whose callbacks drive the holder's progress and error
 * views.
 */
package com.zaltatro.coolshot.maven.mv.preview;

import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.config.ModuleProvider;
import com.zaltatro.coolshot.dialog.TipsDialog;
import com.zaltatro.coolshot.model.ScreenState;
import com.zaltatro.coolshot.model.SeekPosition;
import com.zaltatro.coolshot.model.TemplateState;
import com.zaltatro.coolshot.file.TimeFormatter;
import com.zaltatro.coolshot.maven.mv.entity.ScreenInfo;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.maven.mv.widget.RecordDisplayAreaView;
import com.zaltatro.coolshot.maven.sdk.PreviewRect;
import com.zaltatro.coolshot.res.AppRes;

import java.util.ArrayList;

public class VMLiveOverlayDelegate implements LifecycleObserver {
    private final FrameLayout container;
    /**
     * Width-to-height ratio of the display area that computeDisplayRect fits into the container.
     */
    private final float ratio;
    /**
     * Passed to shareVideo when loading a screen's video; a value of -1 stops addItemViews from
     * starting any load.
     */
    private final int previewId;
    /**
     * Kept so that an addItemViews call deferred until after the first layout can still read the
     * list; every setScreens call replaces it.
     */
    private ArrayList<ScreenInfo> screens;

    /**
     * Reapplies position and size to one item. A full-size screen gets the whole container;
     * otherwise the inner rect is scaled into the display area, e.g. pos_x 0.5 in a 500-wide area
     * starting at x 250 gives leftMargin 500. The item's icons and play-time gravity are refreshed
     * afterwards, so its tag must already hold a ScreenItemHolder.
     */
    private void layoutItem(View item, ScreenInfo screen) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) item.getLayoutParams();

        if (screen.isFullSize()) {
            lp.leftMargin = 0;
            lp.topMargin = 0;
            lp.width = container.getWidth();
            lp.height = container.getHeight();
        } else {
            final PreviewRect rect = computeDisplayRect();
            final int width = rect.getWidth();
            final int height = rect.getHeight();

            final ViewPort viewPort = screen.getInnerRect();

            lp.leftMargin = (int) (viewPort.pos_x * width + rect.getX());
            lp.topMargin = (int) (viewPort.pos_y * height + rect.getY());
            lp.width = (int) (viewPort.size_x * width);
            lp.height = (int) (viewPort.size_y * height);
        }

        // Editing fields of the existing params does not relayout the view by itself, so a layout
        // pass is requested here.
        item.requestLayout();

        ScreenItemHolder holder = (ScreenItemHolder) item.getTag();
        holder.refreshState();
        holder.updateGravity();
    }

    /**
     * Re-evaluates icon state for every child; children without a holder tag are skipped.
     */
    public void refreshChildren() {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ScreenItemHolder holder = (ScreenItemHolder) container.getChildAt(i).getTag();
            if (holder != null) {
                holder.refreshState();
            }
        }
    }

    public void resetChildren() {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ScreenItemHolder holder = (ScreenItemHolder) container.getChildAt(i).getTag();
            if (holder != null) {
                holder.refreshState();
            }
        }
    }

    /**
     * Shows a short message over the focused screen's item, found through the view index bound in
     * addItemViews. Nothing happens when no screen is focused or when no child sits at that index.
     */
    public void showItemToast(String str){
        ScreenInfo screen = PreviewRecorder.getInstance().getFocusedScreen();
        if (screen != null) {
            int index = screen.getViewIndex();
            View view = container.getChildAt(index);

            if (view != null) {
                ScreenItemHolder holder = (ScreenItemHolder) view.getTag();
                holder.showToast(str);
            }
        }
    }

    /**
     * Holds one item's views and its ScreenInfo, updates them from recorder state and turns clicks
     * into recorder calls. addItemViews creates one per item and stores it as the item's tag.
     */
    private final class ScreenItemHolder implements View.OnClickListener {
        private final View addIcon;
        private final View uploadIcon;
        private final View unfoldIcon;
        private final View deleteIcon;
        private final TextView playTimeView;
        private final ScreenInfo screenInfo;
        private final ViewStub progressStub;
        private final ViewStub errorStub;
        private final TextView filterToast;

        /**
         * Set only once the matching stub has been inflated; null means the stub has not been
         * inflated yet.
         */
        private TextView progressText;
        private TextView errorButton;

        ScreenItemHolder(View item, ScreenInfo screen) {
            this.screenInfo = screen;

            // The item itself is also a click target; onClick tells it apart from the icons by
            // view id.
            item.setOnClickListener(this);

            addIcon = item.findViewById(AppRes.IdRes.coolshot_mv_addmv_icon);
            uploadIcon = item.findViewById(AppRes.IdRes.coolshot_mv_upload_file);
            unfoldIcon = item.findViewById(AppRes.IdRes.coolshot_mv_unfold_icon);
            deleteIcon = item.findViewById(AppRes.IdRes.coolshot_mv_delete_icon);
            playTimeView = item.findViewById(AppRes.IdRes.coolshot_mv_play_time);
            progressStub = item.findViewById(AppRes.IdRes.coolshot_screen_item_progress);
            errorStub = item.findViewById(AppRes.IdRes.coolshot_screen_item_error);
            filterToast = item.findViewById(AppRes.IdRes.coolshot_mv_record_filter_toast);

            addIcon.setOnClickListener(this);
            uploadIcon.setOnClickListener(this);
            unfoldIcon.setOnClickListener(this);
            deleteIcon.setOnClickListener(this);

            // State is applied before the observers are attached, so the item is correct even if
            // no change is ever posted.
            refreshDuration();
            refreshState();
            bindListeners();
        }

        /**
         * Registers three recorder observers, each filtering for this holder's screen so that only
         * the matching item redraws.
         */
        private void bindListeners() {
            PreviewRecorder controller = PreviewRecorder.getInstance();
            controller.observeProgress(new Observer<SeekPosition>() {
                @Override
                public void onChanged(SeekPosition value) {
                    // A progress position carries an index that is compared with the screen id, so
                    // playback on other screens is ignored.
                    if (value != null && value.index == screenInfo.getId()) {

                        refreshDuration();

                    }
                }
            });

            controller.observeSegments(new Observer<TemplateState>() {
                @Override
                public void onChanged(TemplateState value) {
                    if (value != null && value.id == screenInfo.getId()) {
                        refreshDuration();

                        refreshState();

                    }
                }
            });

            controller.observeScreens(new Observer<ScreenInfo[]>() {
                @Override
                public void onChanged(ScreenInfo[] value) {
                    if (value != null) {
                        for (ScreenInfo screenInfo : value) {
                            // The match is by reference, so only the exact ScreenInfo instance
                            // bound to this holder triggers a refresh.
                            if (screenInfo == ScreenItemHolder.this.screenInfo) {
                                refreshState();
                            }
                        }
                    }
                }
            });

        }

        /**
         * Derives icon visibility and selection from the recording state, focus, play source and
         * recorded size. While recording, edit icons are hidden, the play time shows only with a
         * play source, and the add icon shows only on an unfocused screen without one. Otherwise a
         * focused screen shows unfold (selected when full size), plus delete and play time if it
         * has content, or else upload unless it is full size. An unfocused screen shows delete and
         * play time when it has a source, or else the add icon.
         */
        private void refreshState() {
            playTimeView.setSelected(screenInfo.isFocus());
            boolean recording = PreviewRecorder.getInstance().isRecording();
            addIcon.setSelected(recording);

            if (recording) {
                playTimeView.setEnabled(screenInfo.isFocus());

                deleteIcon.setVisibility(View.GONE);
                unfoldIcon.setVisibility(View.GONE);
                uploadIcon.setVisibility(View.GONE);

                if (screenInfo.getPlaySource() == null) {
                    playTimeView.setVisibility(View.GONE);
                } else {
                    playTimeView.setVisibility(View.VISIBLE);
                }

                if (screenInfo.isFocus() || screenInfo.getPlaySource() != null) {
                    addIcon.setVisibility(View.GONE);
                } else {
                    addIcon.setVisibility(View.VISIBLE);
                }

            } else {
                playTimeView.setEnabled(false);

                if (screenInfo.isFocus()) {
                    addIcon.setVisibility(View.GONE);

                    unfoldIcon.setVisibility(View.VISIBLE);
                    unfoldIcon.setSelected(screenInfo.isFullSize());

                    // Recorded segments count as content here even before a play source exists, so
                    // delete stays reachable after the first take.
                    if (screenInfo.getPlaySource() != null || screenInfo.getRecordSize() > 0)  {

                        deleteIcon.setVisibility(View.VISIBLE);
                        uploadIcon.setVisibility(View.GONE);
                        playTimeView.setVisibility(View.VISIBLE);
                    } else {

                        deleteIcon.setVisibility(View.GONE);

                        if (screenInfo.isFullSize()) {
                            uploadIcon.setVisibility(View.GONE);
                        } else {
                            uploadIcon.setVisibility(View.VISIBLE);
                        }
                        playTimeView.setVisibility(View.GONE);
                    }
                } else {
                    uploadIcon.setVisibility(View.GONE);
                    unfoldIcon.setVisibility(View.GONE);

                    if (screenInfo.getPlaySource() != null) {
                        addIcon.setVisibility(View.GONE);
                        playTimeView.setVisibility(View.VISIBLE);
                        deleteIcon.setVisibility(View.VISIBLE);
                    } else {
                        addIcon.setVisibility(View.VISIBLE);

                        playTimeView.setVisibility(View.GONE);

                        deleteIcon.setVisibility(View.GONE);
                    }

                }
            }

        }

        /**
         * Clicks are ignored while the screen's video is still loading or while recording. Icon
         * ids are checked first. A click on the item body toggles full size for the focused
         * screen; for any other screen it switches focus, unless that screen already plays an
         * external or local video.
         */
        @Override
        public void onClick(View v) {
            if (screenInfo.isNeedLoadVideo()) {
                return;
            }
            PreviewRecorder controller = PreviewRecorder.getInstance();
            if (controller.isRecording()) {
                return;
            }
            int id = v.getId();
            if (id == AppRes.IdRes.coolshot_mv_delete_icon) {
                confirmDelete(v.getContext());
            } else if (id == AppRes.IdRes.coolshot_mv_upload_file) {
                controller.notifyScreenUpdated(screenInfo);
            } else if (id == AppRes.IdRes.coolshot_mv_unfold_icon) {
                controller.toggleFullSize(screenInfo);
            } else if (controller.isFocused(screenInfo)) {
                controller.toggleFullSize(screenInfo);
            } else if (!(screenInfo.getPlaySource() != null && (screenInfo.isExtVideo() || screenInfo.isLocalVideo()))) {
                controller.switchFocus(screenInfo);
            }
        }

        /**
         * The prompt text depends on whether more than one segment has been recorded. Deletion and
         * the analytics event run from the listener given to setCancelListener, so they follow the
         * button whose text is set with setCancelText.
         */
        private void confirmDelete(Context ctxt) {
            TipsDialog dialog = new TipsDialog(ctxt);
            if (screenInfo.getRecordSize() > 1) {
                dialog.setContent("是否删除上一段拍摄视频？");
            } else {
                dialog.setContent("确定删除当前视频？");
            }
            dialog.setCancelText("确认");
            dialog.setConfirmText("取消");
            dialog.setCancelListener(new TipsDialog.TipsCancelListener() {
                @Override
                public void onCancel() {
                    PreviewRecorder.getInstance().deleteScreen(screenInfo);
                    AppContext.getAnalytics().onEvent(AppContext.getString(AppRes.StringIds.v673_recordpage_delete));
                }
            });
            dialog.show();
        }

        /**
         * A duration of -1 hides and clears the play time; any other value is divided by 1000 and
         * passed through TimeFormatter before it is shown.
         */
        private void refreshDuration() {
            ScreenInfo screen = screenInfo;
            long duration = screen.getPlayDuration();
            if (duration == -1) {
                playTimeView.setVisibility(View.GONE);
                playTimeView.setText("");

            } else {
                duration /= 1000;
                String text = TimeFormatter.formatTime(TimeFormatter.millisToSeconds(duration));
                playTimeView.setText(text);
                playTimeView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Kept as a single instance so showToast can cancel a pending hide before posting a new
         * one.
         */
        private Runnable hideToastTask = new Runnable(){

            @Override
            public void run() {
                filterToast.setVisibility(View.GONE);
            }
        };

        /**
         * A ViewStub can be inflated only once, so the null check on progressText guards against a
         * second inflate. Later calls just show the stub again, which passes the visibility on to
         * the inflated view.
         */
        public void showProgress() {
            if (progressText == null) {
                View progress = progressStub.inflate();
                progressText = progress.findViewById(AppRes.IdRes.progress);
            }
            addIcon.setVisibility(View.GONE);

            progressStub.setVisibility(View.VISIBLE);
        }

        /**
         * Progress arrives as a percentage from the load callback, e.g. 42 shows "42%"; it is
         * dropped if showProgress has not yet inflated the view.
         */
        public void setProgress(int progress) {
            if (progressText != null) {
                progressText.setText(progress + "%");
            }
        }

        public void hideProgress() {
            progressStub.setVisibility(View.GONE);
        }

        /**
         * Centers the play time horizontally when full size and aligns it left otherwise; the cast
         * holds only if its parent is a FrameLayout.
         */
        public void updateGravity(){
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) playTimeView.getLayoutParams();
            if(screenInfo.isFullSize()){
                lp.gravity = Gravity.CENTER_HORIZONTAL;
            }else{
                lp.gravity = Gravity.LEFT;
            }
            playTimeView.requestLayout();
        }

        /**
         * Inflates the error view on first use only. Its button hides the error, shows progress
         * again and retries loadVideo for the same holder.
         */
        public void showError() {
            progressStub.setVisibility(View.GONE);
            if (errorButton == null) {
                View error = errorStub.inflate();
                errorButton = error.findViewById(AppRes.IdRes.coolshot_btn_error);
                errorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorStub.setVisibility(View.GONE);
                        showProgress();
                        loadVideo(ScreenItemHolder.this);
                    }
                });
            }

            errorStub.setVisibility(View.VISIBLE);
        }

        /**
         * Removing the pending hide first lets each new message stay a full second, instead of
         * being hidden early by the timer of an earlier message.
         */
        public void showToast(String str){
            filterToast.setText(str);
            filterToast.setVisibility(View.VISIBLE);
            filterToast.removeCallbacks(hideToastTask);
            filterToast.postDelayed(hideToastTask,1000);
        }
    }

    /**
     * Construction only registers a full-size observer on the recorder; child views are added
     * later by setScreens.
     */
    public VMLiveOverlayDelegate(FrameLayout container, float ratio, int previewId) {
        this.container = container;
        this.ratio = ratio;
        this.previewId = previewId;

        PreviewRecorder controller = PreviewRecorder.getInstance();
        // On a full-size change, the item at the screen's view index gets its show flag and pixel
        // viewport and is laid out again. Every other item has its show flag cleared and is hidden
        // while that screen is full size, or visible otherwise. Each child is expected to be a
        // RecordDisplayAreaView.
        controller.observeFullSize(new Observer<ScreenState>() {
            @Override
            public void onChanged(ScreenState value) {
                if (value != null) {

                    ScreenInfo screen = value.screenInfo;
                    final int index = screen.getViewIndex();

                    final int childCount = container.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        RecordDisplayAreaView item = (RecordDisplayAreaView) container.getChildAt(i);

                        if (item == null) {
                            continue;
                        }

                        if (index == i) {
                            item.setShow(screen.isFullSize());
                            final PreviewRect rect = computeDisplayRect();
                            final ViewPort viewPort = screen.getInnerRect();
                            final int x = (int) (viewPort.pos_x * rect.getWidth() + rect.getX());
                            final int y = (int) (viewPort.pos_y * rect.getHeight() + rect.getY());
                            final int width = (int) (viewPort.size_x * rect.getWidth());
                            final int height = (int) (viewPort.size_y * rect.getHeight());
                            item.setViewPort(new PreviewRect(x, y, width, height));

                            layoutItem(item, screen);
                        } else {
                            item.setShow(false);
                            item.setVisibility(screen.isFullSize() ? View.GONE : View.VISIBLE);
                        }
                    }
                }
            }
        });

    }

    /**
     * Old items are removed first and new ones are then built. If the container has no width yet,
     * building waits for the first layout that gives it one, because computeDisplayRect would
     * otherwise return a zero-size area.
     */
    public void setScreens(ArrayList<ScreenInfo> screens) {
        this.screens = screens;
        container.removeAllViews();

        if (container.getWidth() == 0) {
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (container.getWidth() > 0) {
                        // The listener is removed at once so the items are added a single time and
                        // not on every later layout pass.
                        container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        addItemViews();
                    }
                }
            });
        } else {
            addItemViews();
        }

    }

    /**
     * Items are added at index i in list order, and bindViewIndex records that same i, so a
     * screen's view index points at its own child.
     */
    private void addItemViews() {
        final PreviewRect rect = computeDisplayRect();
        final int width = rect.getWidth();
        final int height = rect.getHeight();
        for (int i = 0; i < screens.size(); i++) {
            ScreenInfo screen = screens.get(i);
            ViewPort viewPort = screen.getInnerRect();
            View screenItem = LayoutInflater.from(container.getContext()).inflate(AppRes.LayoutRes.coolshot_fragment_mv_screen_item, null);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    (int) (viewPort.size_x * width), (int) (viewPort.size_y * height));

            lp.leftMargin = (int) (viewPort.pos_x * width + rect.getX());
            lp.topMargin = (int) (viewPort.pos_y * height + rect.getY());

            container.addView(screenItem, i, lp);

            // The tag holds the holder so later lookups through getChildAt can reach it.
            ScreenItemHolder holder = new ScreenItemHolder(screenItem, screen);

            screenItem.setTag(holder);

            screen.bindViewIndex(i);

            // Screens that need a video show progress and start loading at once, unless previewId
            // is -1.
            if (screen.isNeedLoadVideo() && previewId != -1) {
                holder.showProgress();
                loadVideo(holder);
            }
        }
    }

    /**
     * Starts the shared video load for the holder's screen. On success it clears the need-load
     * flag, which lets clicks through again, sets the returned value as the screen's extended
     * source, notifies the recorder and hides progress. On error it shows the retry view, and
     * onCode values are shown as percent progress.
     */
    private void loadVideo(final ScreenItemHolder holder) {
        final ModuleProvider.MixHandler shareHandler = AppContext.getInstance().getHandler().getShareHandler();
        final ScreenInfo screen = holder.screenInfo;
        shareHandler.shareVideo(previewId, screen.getId(), new ModuleProvider.ResultCallback<String>() {
            @Override
            public void onSuccess(String key, String value) {
                screen.clearNeedLoadVideo();
                PreviewRecorder.getInstance().setExtendSource(screen, value, false);
                PreviewRecorder.getInstance().notifyScreenRemoved(screen);
                holder.hideProgress();
            }

            @Override
            public void onError(String msg, int errorCode) {
                holder.showError();
            }

            @Override
            public void onCode(int code) {
                holder.setProgress(code);
            }
        });
    }

    // Fits an area of the given width/height ratio into the container, centered.
    private PreviewRect computeDisplayRect() {
        // Example with ratio 0.5 in a 1000x1000 container: displayWidth is 500 and scale is 0.5,
        // so the height stays 1000 and paddingH is 250, giving (250, 0, 500, 1000). With ratio 1.6
        // the width would be 1600 and scale 1.6, so both sides are divided by it to 1000x625, with
        // paddingV 187.
        int width = container.getWidth();
        int height = container.getHeight();

        float displayWidth = ratio * height;
        float scale = displayWidth / width;
        float displayHeight;

        if (scale > 1f) {
            displayWidth /= scale;
            displayHeight = height / scale;
        } else {
            displayHeight = height;
        }
        int paddingH = (int) ((width - displayWidth) / 2f);
        int paddingV = (int) ((height - displayHeight) / 2f);

        return new PreviewRect(paddingH, paddingV, (int) displayWidth, (int) displayHeight);
    }

}
