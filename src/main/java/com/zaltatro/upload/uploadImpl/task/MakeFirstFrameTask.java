/*
 * Makes the video cover by grabbing frame 0 of the merged MP4 stored in the session, falling back
 * to a thumbnail, and writing a compressed JPEG to a new cover path. process() re-reports 100 for
 * step 3 and returns if the task already succeeded; otherwise it tries extraction up to twice. On
 * success it reports step 3 with the image path and posts FirstFrameSuccessEvent. On failure it
 * deletes the target file, sets an error code that tells a missing merged video apart from a
 * failed extraction, and reports the result for step 3.
 */
package com.zaltatro.upload.uploadImpl.task;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.shortvideo.media.api.effect.utils.FileUtil;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;
import com.zaltatro.svcommon.svedit.paths.SvEditPaths;
import com.zaltatro.svcommon.utils.FileUtils2;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.util.ThumbnailUtil;
import com.zaltatro.task.Task;
import com.zaltatro.upload.UploadManager2;
import com.zaltatro.upload.uploadImpl.UploadProgressManager;
import com.zaltatro.upload.uploadImpl.entity.UploadProgressEntity;
import com.zaltatro.upload.uploadImpl.event.FirstFrameSuccessEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 制作视频封面
 */
public class MakeFirstFrameTask extends Task {


    public MakeFirstFrameTask() {
        super("MakeFirstFrameTask", 4);
    }


    @Override
    public boolean process() {
        if (isSucceeded()) {
            UploadProgressManager.getInstance().updateProgress(
                    new UploadProgressEntity(3, 100));
            return true;
        }
        // 合成视频路径
        String coverPath = SvEditSessionManager.getInstance().getCompoundMp4Path();
        //封面图片的目标路径
        String targetImgPath = ThumbnailUtil.newCoverFilePath();
        if (isSucceeded() && FileUtil.isExist(coverPath)) {
            KGSvLog.d("MakeFirstFrameTask", "run: isSuccess()=" + isSucceeded());
            return isSucceeded();
        }
        // coverPath holds the merged MP4 path that CompoundVideoTask stored in the session, not an
        // image.
        KGSvLog.d("MakeFirstFrameTask", "run: coverPath=" + coverPath);

        //制作封面 失败重试
        boolean success = false;
        // A missing merged video skips extraction and records error 1000000; two failed
        // extractions record 2000000.
        if (FileUtil.isExist(coverPath)) {
            for (int count = 0; count <= 1; count++) {
                success = extractFirstFrame(coverPath, targetImgPath);
                if (success) {
                    break;
                }
            }
            //解析失败
            if (!success) {
                onFrameError(new Exception("封面获取失败"), targetImgPath);
                setError(2000000, "0");
            }
        } else {
            //合成视频不存在
            onFrameError(new Exception("封面获取失败"), targetImgPath);
            setError(1000000, "0");
        }

        KGSvLog.d("MakeFirstFrameTask", "run: success=" + success);
        if (success) {
            // Step 3 progress carries the cover image path as its data.
            UploadProgressManager.getInstance().updateProgress(
                    new UploadProgressEntity(3
                            , 100, targetImgPath));
            //发送抓帧成功
            SvEnvInnerManager.getInstance().eventBusPost(new FirstFrameSuccessEvent());
        } else {
            //抓帧失败 记录上传失败原因
            reportResult(false, 3);
        }
        return success;
    }

    /**
     * 抓取视频首帧作为封面
     *
     * @return 封面是否生成成功
     */
    private boolean extractFirstFrame(String coverPath, String targetImgPath) {
        FileOutputStream fos = null;
        ByteArrayOutputStream bs = null;
        KGSvLog.d("MakeFirstFrameTask", "makeFirstFrame: videoPath=" + coverPath + " imgPath=" + targetImgPath);
        File f = new File(SvEditPaths.coverDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        // VideoSnapshot gets a timestamp-named path in coverDir; the cover handed on to the
        // session is targetImgPath, which receives the compressed copy.
        String imgPath = SvEditPaths.coverDir + System.currentTimeMillis() + ".jpeg";
        VideoSnapshot videoSnapshot = new VideoSnapshot(coverPath, imgPath, 0);
        try {

            Bitmap bitmap = videoSnapshot.setMediaTime(0);
            //抓帧失败时改用缩略图
            if (bitmap == null) {
                bitmap = ThumbnailUtil.getVideoThumbnail(coverPath, 0, 0L);
            }
            boolean copyFileSuccess = false;
            if (bitmap != null) {
                fos = new FileOutputStream(targetImgPath);
                // The bitmap is compressed by ThumbnailUtil and the bytes are written to
                // targetImgPath.
                bs = ThumbnailUtil.compressBitmap(bitmap, 153600, 90);
                bs.writeTo(fos);
                bs.flush();
            }
            KGSvLog.d("MakeFirstFrameTask", "makeFirstFrame complete bitmap = " + bitmap);
            // Succeeds only if a bitmap was obtained and the target file now exists.
            copyFileSuccess = (bitmap != null && FileUtil.isExist(targetImgPath));
            if (!copyFileSuccess) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed on every path, including the early returns; errors while
            // closing are ignored.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (bs != null) {
                    bs.close();
                }
            } catch (Exception e) {

            }
        }

        SvEditSessionManager.getInstance().setFirstFramePath(targetImgPath);
        // The first frame becomes the cover only when no cover path is set, so a cover already in
        // the session is kept.
        if (TextUtils.isEmpty(SvEditSessionManager.getInstance().getVideoCoverPath())) {
            SvEditSessionManager.getInstance().setVideoCoverPath(targetImgPath);
        }
        return true;
    }

    //异常处理
    private void onFrameError(Exception e, String target) {
        KGSvLog.e("MakeFirstFrameTask", "makeFirstFrame exception");
        // Removes any partly written cover file at the target path.
        FileUtils2.deleteFile(target);
    }

    @Override
    public void stop() {
        super.stop();
        // Also cancels the upload registered under this task's name.
        UploadManager2.getInstance().cancelUpload("MakeFirstFrameTask");
    }
}
