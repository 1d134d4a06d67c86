/*
 * Merges the edit session's source clips into one 720x1280 MP4 through MediaProcessApi, and mixes
 * in the background audio as a temporary PCM track when one is set. process() does no work if the
 * task already succeeded; otherwise it calls mergeVideo() up to twice and reports the outcome for
 * step 2. mergeVideo() blocks on a CountDownLatch until a MediaProcessApi callback releases it,
 * and the result comes back through a one-element array. stop() cancels the running
 * MediaProcessApi and sets cancelRequested, so an InterruptedException during the wait counts as
 * success.
 */
package com.zaltatro.upload.uploadImpl.task;

import android.text.TextUtils;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.base.api.AudioExtractPcmApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;
import com.zaltatro.shortvideo.media.process.api.MediaProcessApi;
import com.zaltatro.shortvideo.media.process.api.VideoProcessParam;
import com.zaltatro.svcommon.svedit.paths.SvEditPaths;
import com.zaltatro.svcommon.utils.FileUtils2;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.ListUtils;
import com.zaltatro.svcommon.utils.LogHeader;
import com.zaltatro.svedit.filter.entity.SVFilterDataEntity;
import com.zaltatro.svedit.util.SvEditUtil;
import com.zaltatro.task.Task;
import com.zaltatro.upload.UploadManager2;
import com.zaltatro.upload.uploadImpl.UploadProgressManager;
import com.zaltatro.upload.uploadImpl.entity.UploadProgressEntity;
import com.zaltatro.upload.uploadImpl.event.CompoundVideoSuccessEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * 合并视频
 * 支持取消
 */
public class CompoundVideoTask extends Task {

    /**
     * The processor for the current attempt; stop() cancels whichever instance is stored here, and
     * does nothing to the media side if none exists yet.
     */
    private MediaProcessApi mediaProcess;

    /**
     * Output path of the latest attempt; each attempt gets a new UUID-named file, and the session
     * receives the path only after the file is confirmed to exist.
     */
    private String compoundPath;
    /**
     * Temporary PCM of the background audio; mergeVideo's finally block tries to delete it after
     * each attempt.
     */
    private String pcmPath;

    /**
     * Set by stop() and cleared at the end of every merge attempt; mergeVideo reads it to treat an
     * InterruptedException as a cancel.
     */
    boolean cancelRequested = false;//是否为:用户主动要求退出取消合成

    public CompoundVideoTask() {
        super("CompoundVideoTask", 2);
    }

    @Override
    public boolean process() {
        KGSvLog.d("CompoundVideoTask", "run: threadName=" + Thread.currentThread().getName());
        // A task that already succeeded only re-reports 100 for step 2, so its weight still counts
        // in the overall total.
        if (isSucceeded()) {
            UploadProgressManager.getInstance().updateProgress(
                    new UploadProgressEntity(2, 100));
            return true;
        }

        // 失败重试
        boolean success = false;
        // At most two attempts (count 0 and 1); a cancelled merge returns true, so it is not
        // retried.
        for (int count = 0; count <= 1; count++) {
            success = mergeVideo();
            if (success) {
                break;
            }
        }
        reportResult(success, 2);
        return success;
    }

    @Override
    public void stop() {
        super.stop();
        // Cancels the upload registered under this task's name before the media process is
        // stopped.
        UploadManager2.getInstance().cancelUpload("CompoundVideoTask");
        if (mediaProcess != null) {
            KGSvLog.d("CompoundVideoTask", "stop: mMediaProcess cancel");
            // The flag is set before cancel(), so it is already true if the cancel breaks the
            // latch wait.
            cancelRequested = true;
            mediaProcess.cancel();
        }
    }

    /**
     * Makes sure draftsDir exists and returns a new random .mp4 path in it, so a retry never
     * writes over an earlier output.
     */
    private String generateVideoPath() {
        FileUtils2.createDir(SvEditPaths.draftsDir);
        return SvEditPaths.draftsDir + UUID.randomUUID().toString() + ".mp4";
    }

    /**
     * Same scheme as generateVideoPath, with a .pcm suffix for the extracted background audio.
     */
    private String generatePcmPath() {
        FileUtils2.createDir(SvEditPaths.draftsDir);
        return SvEditPaths.draftsDir + UUID.randomUUID().toString() + ".pcm";
    }

    /**
     * media-process 合并mp4
     *
     * @return boolean
     */
    private boolean mergeVideo() {
        // Holds the overall result of the attempt, not only the PCM outcome; the anonymous
        // callbacks can write to it only because the array reference is final.
        boolean[] isPcmSuccess = {false};
        // CountDownLatch 同步
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        try {

            List<SourceInfo> sourceInfoList = SvEditSessionManager.getInstance().getSourceInfoList();
            compoundPath = generateVideoPath();
            // Only the first source is logged; an empty or null list throws here, and the catch
            // below turns that into a failed attempt.
            SourceInfo sourceInfo = sourceInfoList.get(0);
            KGSvLog.i("CompoundVideoTask", "merge: sourcePath=" + sourceInfo.mSourcePath
                    + " mStartTimeS=" + sourceInfo.mStartTimeS + " mDurationS=" + sourceInfo.mDurationS);
            mediaProcess = new MediaProcessApi(sourceInfoList, compoundPath);
            // 设置进度回调
            mediaProcess.setCallback(new IProcessCallback() {
                @Override
                public void onProgress(int i) {

                    KGSvLog.d("CompoundVideoTask", "MediaProcessApi->onProgress: " + i);
                    // Merge percentages feed step 2 of the overall progress, which carries weight
                    // 40.
                    UploadProgressManager.getInstance().updateProgress(
                            new UploadProgressEntity(2, i));
                }

                @Override
                public void onSuccess() {
                    // A success callback counts only if the output file exists; then the path is
                    // stored in the session, 100 is reported and CompoundVideoSuccessEvent is
                    // posted.
                    boolean exists = FileUtils2.exists2(compoundPath);
                    if (exists) {
                        KGSvLog.i("CompoundVideoTask", "MediaProcessApi->onSuccess: " + compoundPath);
                        SvEditSessionManager.getInstance().setCompoundMp4Path(compoundPath);
                        isPcmSuccess[0] = true;
                        UploadProgressManager.getInstance().updateProgress(
                                new UploadProgressEntity(2, 100));
                        SvEnvInnerManager.getInstance().eventBusPost(new CompoundVideoSuccessEvent());
                    } else {
                        KGSvLog.i("CompoundVideoTask", "MediaProcessApi->onSuccess: destPath not exist");
                        isPcmSuccess[0] = false;
                    }
                    // Each of the four merge callbacks counts the latch down once, which releases
                    // the await in mergeVideo.
                    countDownLatch.countDown();
                }

                @Override
                public void onFail() {
                    KGSvLog.i("CompoundVideoTask", "MediaProcessApi->onFail: ");
                    isPcmSuccess[0] = false;
                    countDownLatch.countDown();
                }

                @Override
                public void onCancel() {
                    KGSvLog.i("CompoundVideoTask", "MediaProcessApi->onCancel: ");
                    // A cancelled merge is reported as success, so process() stops retrying.
                    isPcmSuccess[0] = true;
                    countDownLatch.countDown();
                }
            });

            // 转码参数组装
            TranscodingEffectParam transcodingParam = buildTranscodingParam();
            // 视频处理参数组装
            VideoProcessParam videoProcessParam = new VideoProcessParam();
            // The output size is fixed at 720x1280 whatever the size of the sources.
            videoProcessParam.targetVideoWidth = 720;
            videoProcessParam.targetVideoHeight = 1280;
            videoProcessParam.comment = LogHeader.buildLogHeader();
            // 音频 配置
            AudioProcessParam audioProcessParam = new AudioProcessParam();
            String bgmPath = SvEditSessionManager.getInstance().getBackgroundAudioPath();
            long bgmDurationMs = SvEditSessionManager.getInstance().getVideoTotalTime();

            // PCM extraction runs only when a background audio path is set; otherwise
            // accompanyPCMPath stays unset and only the volumes are configured.
            if (!TextUtils.isEmpty(bgmPath)) {
                //需要混mp3
                pcmPath = generatePcmPath();
                // Extraction starts at the background audio's start offset and spans the video's
                // total time, so the PCM covers the length of the video.
                int audioStartTimeMs = SvEditSessionManager.getInstance().getBackgroundAudioStartTime();
                KGSvLog.d("CompoundVideoTask", "merge: backgroundAudioPath=" + bgmPath
                        + " startOffset=" + audioStartTimeMs + " totalTime=" + bgmDurationMs
                        + " pcmPath=" + pcmPath);
                AudioExtractPcmApi audioExtractPcmApi = new AudioExtractPcmApi(bgmPath, audioStartTimeMs,
                        bgmDurationMs, pcmPath);
                audioExtractPcmApi.setCallback(new IProcessCallback() {
                    @Override
                    public void onProgress(int i) {
                        KGSvLog.d("CompoundVideoTask", "audioExtractPcmApi-->onProgress: i=" + i);
                    }

                    @Override
                    public void onSuccess() {
                        KGSvLog.i("CompoundVideoTask", "audioExtractPcmApi-->onSuccess: ");
                        // Success here also requires the PCM file to exist on disk.
                        isPcmSuccess[0] = FileUtils2.exists2(pcmPath);
                    }

                    @Override
                    public void onFail() {
                        KGSvLog.i("CompoundVideoTask", "audioExtractPcmApi-->onFail: ");
                        isPcmSuccess[0] = false;
                    }

                    @Override
                    public void onCancel() {
                        KGSvLog.i("CompoundVideoTask", "audioExtractPcmApi-->onCancel: ");
                        isPcmSuccess[0] = true;
                    }
                });
                // The PCM file and the flag are read as soon as execute() returns, before any
                // video merging starts.
                audioExtractPcmApi.execute(false);
                // 判断临时pcm结果
                if (!FileUtils2.exists2(pcmPath) || !isPcmSuccess[0]) {
                    KGSvLog.e("CompoundVideoTask", "merge: 生成PCM失败 " + "success=" + isPcmSuccess[0]);
                    // A missing file or a false flag ends the attempt without starting
                    // mediaProcess; a cancelled extraction leaves the flag true, so the attempt
                    // returns true, and the finally block still deletes the PCM.
                    return isPcmSuccess[0];
                }
                audioProcessParam.accompanyPCMPath = pcmPath;
            }
            audioProcessParam.accVolume
                    = SvEditUtil.clampOffset(SvEditSessionManager.getInstance().getBackgroundAudioVolume());
            audioProcessParam.recordVolume
                    = SvEditUtil.clampOffset(SvEditSessionManager.getInstance().getVideoVolume());
            KGSvLog.d("CompoundVideoTask", "merge: BackgroundAudioVolume=" + audioProcessParam.accVolume
                    + " VideoVolume=" + audioProcessParam.recordVolume);
            // Configured with the transcoding, video and audio parameters and then started; await
            // holds this thread until a callback counts the latch down.
            mediaProcess.init(transcodingParam, videoProcessParam, audioProcessParam);
            mediaProcess.start();
            countDownLatch.await();
        } catch (Exception e) {
            KGSvLog.e("CompoundVideoTask", "merge: Exception errMsg=" + e.getMessage() + e
                    + " isNeedCancel=" + cancelRequested);
            // An interrupt while cancelRequested is set counts as a completed cancel; for any
            // other exception the result stays at whatever a callback last set.
            if (e instanceof InterruptedException && cancelRequested) {
                isPcmSuccess[0] = true;
            }
            countDownLatch.countDown();
        } catch (Error error) {
            KGSvLog.e("CompoundVideoTask", "merge: Error errMsg=" + error.getMessage() + error);
            countDownLatch.countDown();
        } finally {
            // Runs on every path, including the early return after a PCM failure, so deletion of
            // the temporary PCM is tried after each attempt and cancelRequested is cleared before
            // the next one.
            boolean deletePcmResult = FileUtils2.deleteFile(pcmPath);
            KGSvLog.e("CompoundVideoTask", "merge: finally deletePcmResult=" + deletePcmResult + " pcmPath=" + pcmPath + " isPcmSuccess[0]=" + isPcmSuccess[0]);
            cancelRequested = false;
        }
        return isPcmSuccess[0];
    }

    /**
     * Copies the session's filter, transitions, picture-in-picture, effects and filter gradients
     * into a new parameter; a null filter or an empty list leaves that field at its default.
     */
    private TranscodingEffectParam buildTranscodingParam() {
        // 转码参数组装
        TranscodingEffectParam transcodingParam = new TranscodingEffectParam();
        // 获取滤镜
        SVFilterDataEntity svFilterDataEntity = SvEditSessionManager.getInstance().getSvFilterDataEntity();
        if (svFilterDataEntity != null) {
            transcodingParam.filterStyle = svFilterDataEntity.getModel();
            transcodingParam.filterStrength = svFilterDataEntity.getAndroid_strength();
        }

        // 转场
        ArrayList<TranslateParamNode> translateParamNodes = SvEditSessionManager.getInstance().getTranslateParamNodes();
        if (!ListUtils.isEmpty(translateParamNodes)) {
            transcodingParam.translateParamNodeList = translateParamNodes;
        }

        // 画中画
        ArrayList<SplitScreenParamNode> splitScreenParams = SvEditSessionManager.getInstance().getSplitScreenParams();
        if (!ListUtils.isEmpty(splitScreenParams)) {
            transcodingParam.splitScreenParamNodeList = splitScreenParams;
        }
        // 特效类型
        ArrayList<EffectParam> convertEffectList = SvEditSessionManager.getInstance().getConvertEffectList();
        if (!ListUtils.isEmpty(convertEffectList)) {
            transcodingParam.effectList = convertEffectList;
        }
        // 滤镜渐变。
        ArrayList<PictureDynamicParamNode> pictureDynamicParams = SvEditSessionManager.getInstance().getPictureDynamicParams();
        if (!ListUtils.isEmpty(pictureDynamicParams)) {
            transcodingParam.pictureDynamicParamNodeList = pictureDynamicParams;
        }
        return transcodingParam;
    }
}
