/*
 * Lists the device's local videos as rows with a thumbnail and an mm:ss duration, and on tap
 * checks the chosen file before opening the local video editor. The adapter holds the activity
 * weakly and keeps the caller's list of LocalVideoEntity. Each row's VH reads that list both when
 * binding and when clicked, so the list has to match the positions the RecyclerView knows.
 * Thumbnails are loaded through Fresco, resized to a fifth of the screen width.
 */
package com.dalvotix.client.videorecord.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.ui.local.LocalVideoEditActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live_audio.widget.present.util.ScreenMetrics;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.vlog.localvideo.LocalVideoEntity;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LocalVideoListAdapter extends BasePathAdapter {

    /**
     * Weak so the adapter does not keep a finished activity alive; each use calls get() at the
     * moment of the inflate, toast or launch.
     */
    private WeakReference<Activity> activityRef;

    private int thumbSize;

    /**
     * Stored by reference, not copied, so changes the caller makes to this list appear here after
     * the adapter is notified.
     */
    private ArrayList<LocalVideoEntity> videos;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public LocalVideoListAdapter(Activity context, ArrayList<LocalVideoEntity> videos, PathInfo pathInfo) {
        super(pathInfo);
        activityRef = new WeakReference<>(context);
        // Square decode target per thumbnail: a 1080-pixel-wide screen gives 216, so Fresco
        // downsamples each image to about 216x216 instead of decoding it at full size.
        thumbSize = ScreenMetrics.screenWidth / 5;
        this.videos = videos;
    }

    public BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item root does not take layout params from the
        // RecyclerView.
        return new VH(View.inflate(activityRef.get(), R.layout.local_video_list_item, null), this);
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    private class VH extends BaseViewHolder {

        private FrescoDraweeView thumbView;
        private TextView durationView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            thumbView = (FrescoDraweeView) itemView.findViewById(R.id.draweeView);
            durationView = (TextView) itemView.findViewById(R.id.duration);

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The position is read at click time, not captured at bind, so the tap maps to
                    // the row's current place in the list.
                    LocalVideoEntity item = videos.get(getAdapterPosition());
                    UmsEventReporter.reportRecordPageUploadChooseVideo();
                    String path = item.path;
                    // Checks run in order: the path must still name a regular file, the player
                    // must support its format, and the video must be long enough; each failure
                    // shows a toast and stops.
                    if (!new File(path).isFile()) {
                        ToolUtils.showToast(activityRef.get(), "文件不存在");
                        return;
                    }
                    if (!AppContext.getInstance().getPlayController().isSupportFile(path)) {
                        ToolUtils.showToast(activityRef.get(), "该文件暂不支持编辑");
                        return;
                    }
                    long duration = AppContext.getInstance().getHandler().getDialogHandler().getScreenHeight();
                    if (item.duration < duration) {
                        // The threshold is in milliseconds and is shown in whole seconds by
                        // integer division, so 3500 prints as 3.
                        ToolUtils.showToast(activityRef.get(), String.format("选择视频需不少于%s秒", duration / 1000));
                        return;
                    }
                    Intent intent = new Intent(activityRef.get(), LocalVideoEditActivity.class);
                    // The editor receives only the file path, under the "_path" extra.
                    intent.putExtra("_path", path);
                    activityRef.get().startActivity(intent);
                }
            });
        }

        @Override
        public void bindData(int position) {
            // A stored thumbnail path wins; without one the video file itself is requested, and
            // loadThumb enables local thumbnail previews for it.
            if (!TextUtils.isEmpty(videos.get(position).thumbPath)) {
                loadThumb(videos.get(position).thumbPath);
            } else {
                loadThumb(videos.get(position).path);
            }
            // Duration is in milliseconds: 125000 gives 125 seconds, shown as 02:05; minutes are
            // not wrapped into hours, so 3725000 shows 62:05.
            durationView.setText(String.format("%02d:%02d",
                    videos.get(position).duration / 1000 / 60,videos.get(position).duration / 1000 % 60));
        }

        //加载本地图片
        private void loadThumb(String path) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + path));
            // Resizing is skipped when the screen width was still 0 at construction, leaving the
            // image at its decoded size.
            if (thumbSize > 0)
                builder.setResizeOptions(new ResizeOptions(thumbSize, thumbSize));
            builder.setLocalThumbnailPreviewsEnabled(true);
            ImageRequest request = builder.build();
            // Passing the current controller as the old one lets a recycled row reuse it instead
            // of building a new controller on each bind.
            AbstractDraweeController controller = ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setOldController(thumbView.getController())).setImageRequest(request).build();
            thumbView.setController(controller);
        }
    }
}
