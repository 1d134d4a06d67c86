/*
 * Filters videos by their own length, by the total length already selected, and by codec details
 * read with ffprobe. isSelectable both decides and records. An accepted item's duration is added
 * to the static SelectionCounter.totalDuration, and subtractDuration takes it back out when an
 * item is deselected. showRejection relies on the durationExceeded flag left by the latest
 * isSelectable call, so it must follow isSelectable for the same item.
 */
package com.zaltatro.materialselection.b;

import android.content.Context;

import com.zaltatro.materialselection.MediaType;
import com.zaltatro.materialselection.data.MaterialItem;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.svcommon.utils.DecimalFormatter;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.ToastUtils2;

import java.util.Set;

public class VideoDurationFilter extends MaterialFilter {

    /**
     * Same unit as the item durations it is compared with, milliseconds going by the maxDuration
     * comment.
     */
    private long minDuration;
    //  最大的视频时长 单位 ms
    private long maxDuration;
    /**
     * Cap on SelectionCounter.totalDuration plus the candidate's duration.
     */
    private long maxTotalDuration;
    /**
     * Set only when the total cap caused the last rejection.
     */
    private boolean durationExceeded;

    public VideoDurationFilter(long minDuration, long maxDuration, long maxTotalDuration) {
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
        this.maxTotalDuration = maxTotalDuration;
    }

    /**
     * Turns milliseconds into seconds with one decimal place for the toasts. For example, 15500
     * becomes 15.5 seconds.
     */
    private String formatSeconds(long seconds) {
        return DecimalFormatter.formatDecimal(seconds / 1000f, 1);
    }

    private String formatTotalSeconds(long seconds) {
        return DecimalFormatter.formatDecimal(seconds / 1000f, 1);
    }

    @Override
    public boolean isSelectable(MaterialItem item) {
        // Cleared first, so a flag left by an earlier item cannot leak into this item's rejection
        // message.
        durationExceeded = false;
        long duration = item.getDuration();
        KGSvLog.d("VideoDurationFilter", "isSelectable: Duration=" + duration);
        // Both length bounds are inclusive: a duration equal to minDuration or maxDuration passes
        // these checks.
        if (duration < minDuration) return false;

        if (duration > maxDuration) return false;

        // The file is probed on every call, which runs before the total check, even for an item
        // that will fail on total length.
        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(item.getPath());
        boolean supportedFormat = isSupportedCodec(mediaInfo);
        // With 50000 ms already selected, a 20000 ms candidate and a 60000 ms cap, 70000 > 60000,
        // so the item is rejected and the flag is set. At exactly 60000 the item passes.
        if (SelectionCounter.totalDuration + duration > maxTotalDuration) {
            durationExceeded = true;
            supportedFormat = false;
        }
        if (supportedFormat) {
            // Only accepted items are counted. Each accepting call adds the duration again, so
            // every accept needs a matching subtractDuration on deselection.
            SelectionCounter.totalDuration += duration;
        }
        return supportedFormat;
    }

    public void subtractDuration(long duration) {
        // Clamped at zero, so subtracting more than was added never leaves a negative total.
        SelectionCounter.totalDuration -= duration;
        if (SelectionCounter.totalDuration < 0) {
            SelectionCounter.totalDuration = 0;
        }
    }

    @Override
    public boolean isTypeAllowed(MaterialItem item) {
        return MediaType.isVideoMime(item.getMimeType());
    }

    private static boolean isSupportedCodec(MediaInfo mediaInfo) {
        // Accepts only probed media with an h264 video codec, a major brand present and not
        // starting with "qt", and a pixel format present and not starting with "yuv422p". Null
        // media info fails.
        return mediaInfo != null &&
                "h264".equalsIgnoreCase(mediaInfo.v_codec_name) &&
                mediaInfo.major_brand != null &&
                !mediaInfo.major_brand.startsWith("qt") &&
                mediaInfo.pix_fmt != null &&
                !mediaInfo.pix_fmt.startsWith("yuv422p");
    }

    @Override
    public void showRejection(Context context, MaterialItem item) {
        // Follows isSelectable's order: length bounds, then total cap, then codec. The file is
        // probed again here to tell a null probe result (damaged file) apart from an unsupported
        // format.
        if (item.getDuration() < minDuration) {
            ToastUtils2.showShortToast(context, "选择视频不能小于" + formatSeconds(minDuration) + "秒");
        } else if (item.getDuration() > maxDuration) {
            ToastUtils2.showShortToast(context, "选择视频不能大于" + formatSeconds(maxDuration) + "秒");
        } else if (durationExceeded) {
            ToastUtils2.showShortToast(context, "选择视频总时长不能大于" + formatTotalSeconds(maxTotalDuration) + "秒");
        } else if (FfprobeApi.getMediaInfo(item.getPath()) == null) {
            ToastUtils2.showShortToast(context, "该媒体文件已损坏");
        } else {
            ToastUtils2.showShortToast(context, "暂时不支持该媒体类型");
        }
    }

    @Override
    protected Set<MediaType> getMediaTypes() {
        return MediaType.getVideoTypes();
    }
}
