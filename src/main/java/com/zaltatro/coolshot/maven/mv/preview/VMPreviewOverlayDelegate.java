/*
 * Builds one overlay item per viewport inside a FrameLayout, each with a volume seek bar and an
 * unfold icon. setViewPorts stores the list and, once the container has a width, addItemViews
 * inflates the items, places them from each viewport's normalized position and size within the
 * area from computeDisplayRect, and attaches a PreviewItemHolder as each view's tag. Holders map
 * seek bar moves to the viewport's volume and a playback event, and post the viewport through
 * ViewPortHolder when it is unfolded. refreshProgress and setSeekBarsShown reach the holders
 * through those tags.
 */
package com.zaltatro.coolshot.maven.mv.preview;

import android.arch.lifecycle.LifecycleObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.zaltatro.coolshot.framework.callback.EventBus2;
import com.zaltatro.coolshot.maven.mv.entity.ScreenInfo;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.maven.sdk.PreviewRect;
import com.zaltatro.coolshot.callback.PlaybackCallback;
import com.zaltatro.coolshot.res.AppRes;

import java.util.ArrayList;

public class VMPreviewOverlayDelegate implements LifecycleObserver {
    private final FrameLayout container;
    private final float ratio;
    private final int previewId;
    private ArrayList<ViewPort> viewPorts;

    public VMPreviewOverlayDelegate(FrameLayout container, float ratio, int previewId) {
        this.container = container;
        this.ratio = ratio;
        this.previewId = previewId;
    }

    /**
     * Old items are removed first. If the container has no width yet, building waits for the first
     * layout that gives it one, since a zero width would give a zero-size area.
     */
    public void setViewPorts(ArrayList<ViewPort> viewPorts) {
        this.viewPorts = viewPorts;
        container.removeAllViews();

        if (container.getWidth() == 0) {
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (container.getWidth() > 0) {
                        // The listener is removed at once so the items are built only once.
                        container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        addItemViews();
                    }
                }
            });
        } else {
            addItemViews();
        }

    }

    private void addItemViews() {
        final PreviewRect rect = computeDisplayRect();
        final int width = rect.getWidth();
        final int height = rect.getHeight();
        for (int i = 0; i < viewPorts.size(); i++) {
            ViewPort viewPort = viewPorts.get(i);
            View previewItem = LayoutInflater.from(container.getContext()).inflate(AppRes.LayoutRes.coolshot_overlay_preview_item, null);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    (int) (viewPort.size_x * width), (int) (viewPort.size_y * height));

            lp.leftMargin = (int) (viewPort.pos_x * width + rect.getX());
            lp.topMargin = (int) (viewPort.pos_y * height + rect.getY());

            container.addView(previewItem, i, lp);

            final View bar = previewItem.findViewById(AppRes.IdRes.coolshot_play_seekbar);
            ViewGroup.LayoutParams wi = bar.getLayoutParams();
            // The seek bar takes two thirds of the item height, e.g. a 300 px item gets a 200 px
            // bar.
            wi.height = lp.height * 2 / 3;
            bar.setLayoutParams(wi);

            previewItem.setTag(new PreviewItemHolder(previewItem, viewPort));
        }
    }

    // Whole container when the focused screen is full size, else an area of the given ratio, centered.
    private PreviewRect computeDisplayRect() {
        int width = container.getWidth();
        int height = container.getHeight();
        ScreenInfo screen = PreviewRecorder.getInstance().getFocusedScreen();
        if (screen != null && screen.isFullSize()) {
            return new PreviewRect(0, 0, width, height);
        }

        // Example with ratio 0.5 in a 1000x1000 container: the result is (250, 0, 500, 1000),
        // while a full-size focused screen would get (0, 0, 1000, 1000).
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

    /**
     * Every child must carry a PreviewItemHolder tag, which addItemViews sets on each item it
     * adds.
     */
    public void refreshProgress() {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);

            PreviewItemHolder holder = (PreviewItemHolder) child.getTag();

            holder.syncProgress();
        }
    }

    /**
     * A bar is shown only when requested and when its viewport has a path.
     */
    public void setSeekBarsShown(boolean shown) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);

            PreviewItemHolder holder = (PreviewItemHolder) child.getTag();

            holder.setVolumeVisible(shown);
        }
    }

    /**
     * Binds one item's seek bar and unfold icon to its viewport; it is static, so it reaches no
     * delegate state.
     */
    private static final class PreviewItemHolder implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
        private final SeekBar volumeSeekBar;
        private final ViewPort viewPort;
        private final View unfoldIcon;

        PreviewItemHolder(View item, ViewPort viewPort) {
            volumeSeekBar = item.findViewById(AppRes.IdRes.coolshot_play_seekbar);
            this.viewPort = viewPort;
            unfoldIcon = item.findViewById(AppRes.IdRes.coolshot_mv_unfold_icon);

            unfoldIcon.setOnClickListener(this);
            volumeSeekBar.setOnSeekBarChangeListener(this);

            // The unfold icon appears only for viewports that have a path.
            if (viewPort.path != null) {
                unfoldIcon.setVisibility(View.VISIBLE);
            } else {
                unfoldIcon.setVisibility(View.GONE);
            }

            // The listener is attached first, so this setProgress can call onProgressChanged with
            // fromUser false, which writes the volume back and posts it.
            syncProgress();
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == AppRes.IdRes.coolshot_mv_unfold_icon) {
                ViewPortHolder.getInstance().postViewPort(viewPort);
            }
        }

        /**
         * Maps progress 0–100 to a voice level 0–1, e.g. 40 gives 0.4. The playback event is keyed
         * by the path's hashCode and carries the raw percentage. fromUser is not checked, so
         * changes made in code post events too, and nothing happens without a path.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (viewPort.path != null) {
                float vol = progress * 1f / 100;
                viewPort.setVoice(vol);
                EventBus2.getDefault().createProxy(PlaybackCallback.class).onPlayVolume(viewPort.path.hashCode(), progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        private void syncProgress() {
            // A voice percent of 0.75 gives 75; fractions below one point are truncated.
            int progress = (int) (viewPort.getVoicePercent() * 100);
            volumeSeekBar.setProgress(progress);
        }

        public void setVolumeVisible(boolean visible) {
            volumeSeekBar.setVisibility(visible && viewPort.path != null ? View.VISIBLE : View.GONE);
        }
    }

}
