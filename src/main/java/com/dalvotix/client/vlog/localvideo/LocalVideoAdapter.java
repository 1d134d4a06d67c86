/*
 * Shows locally stored videos in a RecyclerView grid, one cell per LocalVideoEntity with a
 * thumbnail and an mm:ss duration label. The adapter keeps the list it was given, so values filled
 * in later by other code, such as thumbnail paths, show up the next time a row is bound. A tap
 * checks that the file exists and probes it with FfprobeApi. It rejects videos that are not H.264
 * compatible or are shorter than the configured segment length, and only then passes the path to
 * the registered OnVideoSelectedListener.
 */
package com.dalvotix.client.vlog.localvideo;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.vlog.util.VideoConfig;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LocalVideoAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied. Positions passed to bind and to the click handler index
     * straight into it.
     */
    private ArrayList<LocalVideoEntity> videos;

    /**
     * Weak, so the adapter does not keep the activity alive. get() can return null once the
     * activity is collected, and inflation and toasts use whatever it returns.
     */
    private WeakReference<Activity> activityRef;

    private int thumbSize;

    private OnVideoSelectedListener listener;

    public LocalVideoAdapter(Activity activity, ArrayList<LocalVideoEntity> videos) {
        activityRef = new WeakReference<>(activity);
        // Cells use a fifth of the configured size, e.g. 500 gives 100. If thumbnailSize was never
        // set it is 0, the result is 0, and loadThumbnail then skips resizing.
        thumbSize = LocalVideoConfig.thumbnailSize/5;
        this.videos=videos;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only place holders are made.
        bindItemViewHolder((LocalVideoViewHolder) holder, position);
    }

    public LocalVideoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new VideoItemViewHolder(
                LayoutInflater.from(activityRef.get()).inflate(R.layout.sing_local_video_list_item, parent, false));
    }


    public void bindItemViewHolder(LocalVideoViewHolder holder,int position){

        holder.bind(position);
    }


    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void setOnVideoSelectedListener(OnVideoSelectedListener listener) {
        this.listener=listener;
    }

    private class VideoItemViewHolder extends LocalVideoViewHolder {
        private FrescoDraweeView thumbView;

        private TextView durationView;

        public VideoItemViewHolder(View itemView) {
            super(itemView);
            this.thumbView = (FrescoDraweeView) itemView.findViewById(R.id.draweeView);
            this.durationView = (TextView) itemView.findViewById(R.id.duration);
            itemView.setOnClickListener(
                    new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            final String path = videos.get(getAdapterPosition()).path;
                            // The file is checked at tap time, because the scanned entry may point
                            // at a file that was removed after the scan.
                            if (!new File(path).isFile()) {
                                //是否是文件
                                ToastUtils.show(activityRef.get(), "文件不存在");
                                return;
                            }


                            KGLog.d("文件管理:" + path);


                       // Reads the file's stream info on the click thread before deciding whether
                       // the video can be edited.
                       MediaInfo     mediaInfo = FfprobeApi.getMediaInfo(path);

                            if (!VideoConfig.isH264Compatible(mediaInfo)) {
                                ToastUtils.show(activityRef.get(), "该文件暂不支持编辑");
                                return;
                            }else if (mediaInfo.duration < VideoConfig.getInstance().getSegmentDuration() / 1000) {
                                ToastUtils.show(activityRef.get(),
                                        String.format( "请选择%s秒以上视频~", VideoConfig.getInstance().getSegmentDuration() / 1000), Toast.LENGTH_SHORT);
                                return;
                            }

                            // The listener is optional. Without one, a valid tap does nothing
                            // further.
                            if(listener!=null){
                                listener.onVideoSelected(path);
                            }
                        }
                    }
            );
        }

        @Override
        public void bind(int position) {
            // Uses the stored thumbnail path once the activity has filled it in. Otherwise it
            // passes the video path itself to the image loader.
            if (!TextUtils.isEmpty(videos.get(position).thumbPath)) {
                loadThumbnail(videos.get(position).thumbPath);
            } else {
                loadThumbnail(videos.get(position).path);
            }

            // Duration is stored in milliseconds. A value converted to 125 seconds prints as
            // 02:05, and 6000 seconds prints as 100:00 because minutes are not capped.
            long duration = DateUtil.convertMilliToSeconds(videos.get(position).duration);
            durationView.setText(String.format("%02d:%02d", duration / 60, duration % 60));
        }

        private void loadThumbnail(String path) {
            // Paths are absolute file paths, so they are turned into file URIs for the image
            // pipeline.
            final ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + path));

            // Resize is requested only for a positive size, so images decode at full size when the
            // configured thumbnail size is unset or below 5.
            if (thumbSize > 0) {
                request.setResizeOptions(new ResizeOptions(thumbSize, thumbSize));
            }
            // Auto-rotate lets the pipeline apply the image's stored orientation.
            final ImageRequest imageRequest = request.setAutoRotateEnabled(true).build();

            // Passing the old controller lets the pipeline reuse it when a recycled cell is bound
            // to a different video.
            final DraweeController controller = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                    .setOldController(thumbView.getController())).setImageRequest(imageRequest).build();
            thumbView.setController(controller);
        }
    }

    /**
     * 回调
     */
    public interface OnVideoSelectedListener{

        /**
         * Receives the absolute path of a video that passed the existence, codec and length
         * checks.
         */
        void onVideoSelected(String path);
    }
}
