/*
 * Runs one video upload on a background thread: it mixes the draft into a single file if needed,
 * uploads a cover image, uploads each source file and then the mixed file in 256 KiB chunks, and
 * finally posts the publish request. run checks the login token and acquires a wake lock. If
 * filePath already exists it goes straight to uploadVideoFile; otherwise it starts MixRecorder,
 * whose notifyFinish callback calls uploadVideoFile, and uploadParts and publishResult follow on
 * the same call chain. Progress is a weighted sum (30 for mixing, 5 for the cover, 63 for chunks),
 * and progress writes to uploadInfo are throttled to one every 800 ms. interrupt clears running,
 * which the stages check, and cancels mixing and in-flight HTTP calls.
 */
package com.dalvotix.client.videorecord.upload;

import android.app.Service;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.config.AppConfig;
import com.zaltatro.coolshot.maven.draft.DraftManager2;
import com.zaltatro.coolshot.maven.mv.entity.MixInfo;
import com.zaltatro.coolshot.maven.mv.entity.MixSource;
import com.zaltatro.coolshot.maven.mv.entity.VideoInfo;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.maven.util.FileDeleter;
import com.zaltatro.coolshot.sourcemix.MixRecorder;
import com.zaltatro.coolshot.sourcemix.media.MediaSource2;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.framework.upload.provider.FileAccessI;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.localmusic.util.Md5Hasher;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.WakeLockUtils;
import com.dalvotix.client.videorecord.entity.VideoRecordEvent;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadThread extends Thread implements MixProgressListener.MixProgressCallback {

    /**
     * Chunk size in bytes (256 KiB); a 600 KiB file splits into ceil(600/256) = 3 chunks.
     */
    private int chunkSize = 256 * 1024;

    private Service service;

    private String taskId;

    /**
     * Bytes counted as uploaded across all files of one uploadParts call. It is reset there and
     * grows per successful chunk, or by a whole file when the server already has that file.
     */
    private int uploadedBytes = 0;

    /**
     * Chunk count of the file currently being uploaded; set in uploadFileChunks and read by
     * uploadChunks and by the final progress refresh in uploadParts.
     */
    private int chunkCount;

    private UploadApi uploadApi;

    /**
     * Time of the last progress write to uploadInfo, used to throttle reportProgress.
     */
    private long lastProgressTime;

    /**
     * Total bytes to upload, from computeTotalSize; it is the denominator for chunk progress.
     */
    private long totalBytes;

    /**
     * Snapshot of isInterrupted taken in finishSuccess; finishTask skips the failure notice when
     * it is set.
     */
    private boolean interrupted;

    /**
     * 合成占百分比权重
     */
    private final float mixWeight = 30;

    /**
     * 封面上传占百分比权重
     */
    private final float coverWeight = 5;

    /**上传分片占百分比权重
     *
     */
    private final float uploadWeight = 63f;

    private UploadVideoInfo uploadInfo;
    private int stepCount;

    private OkHttpClient httpClient;
    /**
     * Last computed overall percent. uploadVideoFile adds coverWeight to it, so after a complete
     * mix it goes from 30 to 35.
     */
    private float progress = 0;
    /**
     * Cleared by interrupt. Status writes, error handlers and each upload stage return early once
     * it is false, so a stopped task keeps its last written status.
     */
    private boolean running = true;

    public VideoUploadThread(Service service, UploadVideoInfo uploadInfo) {
        this.service = service;
        this.uploadInfo = uploadInfo;
        uploadApi = new UploadApi();
    }

    @Override
    public void run() {
        running = true;
        // One client per run; keeping it in a field lets cancelCalls abort the requests it
        // dispatched.
        httpClient = OkHttpClientUtil.getInstall().getHttpBuilder(1000 * 60, "").build();

        String token = getToken();
        // Without a login sign nothing is attempted: only the uploading flag is cleared, and no
        // status is written.
        if (TextUtils.isEmpty(token)) {
            uploadInfo.uploading = false;
            return;
        }
        // getOutputPath joins this value to outDir, so notifyFinish, computeTotalSize and
        // publishResult all refer to the same output file.
        taskId = "" + System.currentTimeMillis() / 1000; // 合成输出文件名
        progress = 0;
        updateStatus(100, "正在导出视频,请勿关闭APP");

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND); // 后台优先级

        WakeLockUtils.getInstance().acquire(service, true, this); // 上传期间保持唤醒

        /**
         * 走合拍的上传流程
         */
        MixInfo mixInfo = uploadInfo.mixInfo;
        stepCount = mixInfo.ports.size() + 1;
        DraftManager2.updateDraftState(0, uploadInfo.mixInfo.key);


        // filePath is set after a previous successful mix (setFilePath in notifyFinish). A retried
        // task whose file is still on disk therefore resumes at the upload stage, with mixing
        // counted as complete (30).
        File file = new File(uploadInfo.filePath);
        // 先判断是否存在
        if (file.isFile()) {
            // 合成进度直接为100
            notifyProgress(mixInfo, 100);
            // 继续上传剩余部分
            uploadVideoFile(file);
        } else {
            // 开始合成
            startMix(mixInfo);
        }
    }

    /**
     * 开始合成
     */
    private void startMix(MixInfo mixInfo) {

        // MixRecorder reports back through this object's callbacks, and notifyFinish continues
        // with the upload.
        MixSource mixSource = new MixSource(mixInfo, 0L, 0L, null,
            AppContext.getInstance().getHandler().getDialogHandler().getThumbnail(), taskId);
        mixSource.setProcessListener(new MixProgressListener(mixInfo, this));
        MixRecorder.mixFromSource(mixSource);
    }

    private String getToken() {
        //获取用户的token
        String token = UserApi.getLoginSign(service);
        // The sign is URL-decoded before use; a missing sign becomes the empty string, so callers
        // only need an isEmpty check.
        if (!TextUtils.isEmpty(token)) {
            token = URLDecoder.decode(token);
        } else {
            token = "";
        }
        return token;
    }

    private void finishSuccess(String msg) {
        // Recorded before the status change so that finishTask can tell whether the thread was
        // interrupted.
        interrupted = isInterrupted();
        uploadInfo.status.statusCode = 200;
        uploadInfo.status.progress = 100;
        uploadInfo.status.waitStamp = System.currentTimeMillis();
        uploadInfo.status.errorMessage = msg;
        uploadInfo.setUploadState(service, true);
        uploadInfo.uploading = false;
        // On success the database record for recordId is marked deleted; if the manager is null
        // this step is skipped.
        UploadVideoDao manager = MyApplication.getInstance().getUploadVideoManager();
        if(manager!=null){
            manager.markDeleted(uploadInfo.recordId);
        }
        // The wake lock taken in run is released here, on the success path.
        WakeLockUtils.getInstance().release(this, true);
        finishTask();
    }

    private void updateStatus(int code, String desc) {
        // After interrupt no status is written, so a cancelled task does not overwrite its state
        // with a late failure.
        if (!running) {
            return;
        }
        uploadInfo.status.statusCode = code;
        uploadInfo.status.waitStamp = System.currentTimeMillis();
        uploadInfo.status.errorMessage = desc;
        uploadInfo.setUploadState(service, true);
    }

    /**
     * 上传失败，更新状态
     */
    public void notifyCancelled() {
        uploadInfo.uploading = false;
        // Listeners receive the updated info, wrapped in an UploadVideoHolder, through the default
        // EventBus.
        EventBus.getDefault().post(new UploadVideoHolder(uploadInfo));
    }

    /**
     * 存储视频封面地址
     *
     * @param url 视频封面地址
     */
    private void saveVideoUrl(String url) {
        uploadInfo.coverPath = url;
        uploadInfo.setCoverPath(service, url);
    }

    private void setFilePath(String path) {
        uploadInfo.filePath = path;
        uploadInfo.setFilePath(service, path);
    }

    private void finishTask() {
        // On 200 the start helper is notified and the service leaves the foreground and stops
        // itself; on 400 the finish helper is notified unless the thread was interrupted.
        if (uploadInfo.status.statusCode == 200) {
            UploadVideoUtils.onUploadStarted(service, uploadInfo);
            service.stopForeground(true);
            service.stopSelf();
        } else if (uploadInfo.status.statusCode == 400) {
            if (interrupted) {
                // 被中断时不提示失败
            } else {
                UploadVideoUtils.onUploadFinished(service, uploadInfo);
            }
        }
    }

    /**
     * this.progress always takes the new value, but uploadInfo is written only when the value
     * changed and at least 800 ms have passed since the last write. For example, 31 at t=0 is
     * stored, 32 at 500 ms is dropped and 33 at 900 ms is stored.
     */
    private void reportProgress(int i) {
        this.progress = i;
        KGLog.d("UploadVideoThread", "" + i);
        long now = System.currentTimeMillis();
        if (uploadInfo.status.progress != i) {
            if (now - lastProgressTime >= 800) {
                lastProgressTime = now;
                uploadInfo.status.progress = i;
                uploadInfo.setUploadState(service, false);
            }
        }
    }

    @Override
    public void interrupt() {
        KGLog.d("UploadVideoThread","");
        // Clearing running first makes later status writers return early, so errors caused by the
        // cancellations below do not overwrite the status.
        running = false;
        MixRecorder.cancel();
        cancelCalls();
        super.interrupt();
    }

    private void cancelCalls() {
        try {
            if (httpClient != null) {
                // cancelAll aborts this client's queued and running calls; any exception is only
                // printed.
                httpClient.dispatcher().cancelAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError() {

    }

    private String getOutputPath(MixInfo mixInfo) {
        return mixInfo.outDir + File.separator + taskId;
    }
    /**
     * @param mixInfo 合成完成后上传合成视频
     */
    @Override
    public void notifyFinish(MixInfo mixInfo) {
        // Only an existing output file continues the task. filePath is stored before the running
        // check so that a later retry can skip mixing.
        File file = new File(getOutputPath(mixInfo));
        if (file.isFile()) {
            setFilePath(file.getAbsolutePath());
            if (!running) { // 已停止
                return;
            }
            // 上传合成后视频
            uploadVideoFile(file);
        }
    }

    /**
     * @param mixInfo
     * @param progress 合成进度0-100，合拍的最大进度要占有30%，所以把合成进度转化后为"合拍进度"
     */
    @Override
    public void notifyProgress(MixInfo mixInfo, int progress) {
        // Mix progress from 0 to 100 is scaled into the first 30 points; for example, 50 becomes
        // 15.0 and is reported as 15.
        float percent = (progress / 100.0f * mixWeight);
        KGLog.d("UploadVideoThread", "" + percent + "" + progress);
        reportProgress((int) percent);
    }

    @Override
    public void notifyStart(MixInfo mixInfo) {

    }

    private void onPartProgress(int partIndex, int part, int totalSizeParts) {

        if (!running) { // 已停止
            return;
        }

        //除去合成的三十百分比，和上传封面的5百分比，剩下的是上传分片累加的完成度
        float percent = uploadedBytes / (float) totalBytes * 100 * (uploadWeight / 100) + mixWeight + coverWeight;
        if (KGLog.isDebug()) {
            KGLog.d("UploadVideoThread", String.format("上传文件总进度currentParts:%s totalSizeParts:%s progress:%s", formatFileSize(uploadedBytes), formatFileSize(totalBytes), percent));
        }

        //总进度：百分比之和，用UI的进度条显示进度
        reportProgress((int) percent);
    }

    private void uploadVideoFile(File file) {
        try {
            updateStatus(192, "正在上传,请勿关闭APP");
            uploadInfo.mixInfo.size = file.length();
            // 完了之后上传封面
            String md5 = Md5Hasher.md5OfMappedFile(file);
            // Covers are cached in SharedPreferences keyed by the file's MD5, so a retry of the
            // same video reuses the uploaded cover URL instead of posting the cover again.
            String cover = getCachedCover(service, md5); // 按文件md5缓存的封面地址
            if (!TextUtils.isEmpty(cover)) {
                uploadInfo.coverPath = cover;
                KGLog.d("UploadVideoThread","合成的视频封面已经上传过");

                //已经上传过封面，直接把封面数据传到合拍的实体中
                uploadInfo.mixInfo.cover = cover;
                reportProgress((int) (progress += coverWeight));

                //上传分片
                uploadParts();
            } else {
                //上传封面，封面上传成功后再上传分片

                LogicResult coverViewResult = uploadApi.postCover(httpClient, file, "UploadVideoThread");
                if (coverViewResult.isSuccess()) {
                    String coverPath = (String) coverViewResult.getReturnObject();
                    saveVideoUrl(coverPath);
                    KGLog.d("UploadVideoThread","合成的视频封面上传成功啦:"+coverPath);
                    uploadInfo.coverPath = coverPath;

                    uploadInfo.mixInfo.cover = coverPath;
                    cacheCover(service, md5, coverPath);
                    reportProgress((int) (progress += coverWeight));

                    //上传分片
                    uploadParts();
                } else {
                    KGLog.d("UploadVideoThread","合成视频的视频封面上传失败：");
                    //封面上传失败，停止上传
                    failUpload(coverViewResult.getMessage());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            handleIoError(e);
            KGLog.d("UploadVideoThread","合成视频的视频封面失败：");
        } catch (JSONException e) {
            e.printStackTrace();
            handleJsonError(e);
            KGLog.d("UploadVideoThread","合成视频的视频封面失败：");
        } catch (Exception e) {
            e.printStackTrace();
            failUpload("视频封面获取失败");
            KGLog.d("UploadVideoThread","合成视频的视频封面失败");
        }
    }

    private void uploadParts() {

        MixInfo mixInfo = uploadInfo.mixInfo;
        // Without a mixInfo or port list nothing is uploaded and no status is written.
        if (mixInfo == null || mixInfo.ports == null) {
            return;
        }
        List<ViewPort> ports = mixInfo.ports;
        int portCount = ports.size();

        // Counters are reset here, so progress for this pass starts from 35 points.
        uploadedBytes = 0;
        totalBytes = computeTotalSize();

        KGLog.d("UploadVideoThread","需要上传的文件大小："+formatFileSize(totalBytes));

        for (int i = 0; i < portCount; i++) {
            if (!running) {
                KGLog.d("UploadVideoThread","已经停止，不再上传1");
                return;
            }
            ViewPort viewPort = ports.get(i);
            // Ports without a path are skipped, while a path that is not a regular file fails the
            // whole task.
            if (TextUtils.isEmpty(viewPort.path)) {
                if (KGLog.isDebug()) {
                    KGLog.d("UploadVideoThread", String.format("%s   viewPort.path 不存在", viewPort.path));
                }
                continue;
            }
            File file = new File(viewPort.path);
            if (!file.isFile()) {
                if (KGLog.isDebug()) {
                    KGLog.d("UploadVideoThread", String.format("", file.getAbsoluteFile()));
                }
                failUpload("视频文件不存在");
                return;
            }
            try {
                //文件上传进度回调
                viewPort.md5 = uploadFileChunks(file, new PartProgressAdapter(i) {
                    @Override
                    public void onPartProgress(int partIndex, int part, int totalSizeParts) {
                        super.onPartProgress(partIndex, part, totalSizeParts);
                        VideoUploadThread.this.onPartProgress(partIndex, part, totalSizeParts);
                    }
                });
                // An already-stored file returns without any chunk callbacks, so this extra call
                // makes its added bytes show in the progress.
                onPartProgress(i, chunkCount, 100); // 上传完成后再刷新一次进度
                if (KGLog.isDebug()) {
                    KGLog.d("UploadVideoThread", String.format("%s  文件分片上传成功：%s", i, viewPort.md5));
                }
            } catch (IOException e) {
                if (KGLog.isDebug()) {
                    KGLog.d("UploadVideoThread", String.format("%s  文件分片上传失败", file.getAbsoluteFile()));
                }
                e.printStackTrace();
                handleIoError(e);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                handleJsonError(e);
                if (KGLog.isDebug()) {
                    KGLog.d("UploadVideoThread", String.format("%s  文件分片上传失败", file.getAbsoluteFile()));
                }
                return;
            }
        }

        // running is rechecked between the per-port loop, the mixed-file upload and the publish
        // step, so an interrupt stops the task at the next boundary.
        if (!running) {
            KGLog.d("UploadVideoThread","已经停止，不再上传2");
            return;
        }

        try {
            //上传合成后的视频
            String md5 = mixInfo.md5 = uploadFileChunks(new File(uploadInfo.filePath), new PartProgressAdapter(portCount) {
                @Override
                public void onPartProgress(int partIndex, int part, int totalSizeParts) {
                    super.onPartProgress(partIndex, part, totalSizeParts);
                    VideoUploadThread.this.onPartProgress(partIndex, part, totalSizeParts);
                }
            });
            onPartProgress(portCount, chunkCount, 100); // 上传完成后再刷新一次进度

            KGLog.d("UploadVideoThread", "合成视频上传成功：" + md5);
        } catch (IOException e) {
            e.printStackTrace();
            KGLog.d("UploadVideoThread", "合成视频上传失败");
            handleIoError(e);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            KGLog.d("UploadVideoThread", "合成视频上传失败");
            handleJsonError(e);
            return;
        }

        if (!running) {
            KGLog.d("UploadVideoThread","已经停止，不再上传3");
            return;
        }

        // 所有分片上传完毕，上传发布信息
        try {
            //获取视频时长和分辨率
            VideoInfo videoInfo = uploadInfo.videoInfo;
            // Duration, width and height are read from the mixed file; getDurationUs is in
            // microseconds, so dividing by 1000 stores milliseconds.
            MediaSource2 mediaSource2 = new MediaSource2(uploadInfo.filePath);
            videoInfo.duration = mediaSource2.getDurationUs() / 1000L;
            videoInfo.resolution_x = mediaSource2.getWidth();
            videoInfo.resolution_y = mediaSource2.getHeight();
            mixInfo.size = new File(uploadInfo.filePath).length();
            // The publish request carries the port and mix hashes set above, the video info and
            // the uploaded cover path.
            LogicResult result = uploadApi.shootTogetherPost(httpClient, mixInfo, videoInfo, uploadInfo.coverPath, "UploadVideoThread");
            publishResult(mixInfo, videoInfo, result);
            KGLog.d("UploadVideoThread", "" + result.toString());
        } catch (IOException e) {
            e.printStackTrace();
            handleIoError(e);
            KGLog.d("UploadVideoThread", "发布信息失败");
        } catch (JSONException e) {
            e.printStackTrace();
            handleJsonError(e);
            KGLog.d("UploadVideoThread", "发布信息失败");
        }
    }

    private void publishResult(MixInfo mixInfo, VideoInfo videoInfo, final LogicResult result) {
        // A result that arrives after interrupt is ignored entirely, including the draft cleanup.
        if (!running) {
            return;
        }
        if (result.isSuccess()) {
            finishSuccess("合拍视频发布成功");
            // When album saving is requested, SaveToAlbumThread takes the mix output and deletes
            // the draft and files when it finishes; otherwise the draft, its directory and the
            // uploaded file are deleted here.
            if (videoInfo.isSaveToAlbum) {
                new SaveToAlbumThread(service, uploadInfo.mixInfo, getOutputPath(mixInfo)).start();
            } else {
                DraftManager2.deleteDraft(mixInfo.key); //删除草稿箱
                FileDeleter.delete(AppConfig.getInstance().getDraftPath(mixInfo.key)); //删除草稿路径下的内容
                new File(uploadInfo.filePath).delete();
            }
            // arg1 holds the new record id; only a positive id is reported and posted as a
            // VideoRecordEvent.
            int recordId = result.getArg1();
            if (recordId > 0) {
                StatisticsReporter.reportStatisticsEvent(
                    "", String.valueOf(recordId), "");
                MVEntity entity = new MVEntity();
                entity.setId(String.valueOf(recordId));
                entity.setCover_url(uploadInfo.coverPath);
                entity.setTitle(videoInfo.title);
                entity.setType(1);
                entity.setStatus(3);
                EventBus.getDefault().post(new VideoRecordEvent(entity));
            }
            // The toast is posted to the main handler with a 100 ms delay, since this method runs
            // on the upload thread.
            MyApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToolUtils.showToast(service, result.getMessage(), 1);
                }
            }, 100);
        } else {
            // On failure the server return code is kept on uploadInfo and persisted before the 400
            // status is written.
            uploadInfo.errorCode = result.getReturnCode();
            uploadInfo.setErrorCode(service, uploadInfo.errorCode);
            updateStatus(400, result.getMessage());
            uploadInfo.status.errorMessage = result.getMessage();
            notifyCancelled();
        }
    }

    private long computeTotalSize() {
        // Sums the mix output file at outDir/taskId and every port file that exists with a
        // positive length; missing files add nothing, so a task with no files gives 0.
        List<ViewPort> ports = uploadInfo.mixInfo.ports;
        File mixedFile = new File(getOutputPath(uploadInfo.mixInfo));
        long total = 0L;
        if (mixedFile.isFile()) {
            total += mixedFile.length();
        }
        int portCount = ports.size();
        if (portCount > 0) {
            for (int i = 0; i < portCount; i++) {
                ViewPort viewPort = ports.get(i);
                File file = new File(viewPort.path);
                long len = file.length();
                if (!file.isFile() || len <= 0) {
                    // 不符合条件
                } else {
                    total += len;
                }
            }
        }
        return total;
    }

    /**
     * 分片上传文件
     */
    private String uploadFileChunks(File file, ProgressListener l) throws IOException, JSONException {
        long filesize = file.length();
        // Chunk counts round up. A zero-length file gives 0, which uploadChunks rejects with an
        // IOException.
        chunkCount = (int) Math.ceil(filesize / (double) chunkSize);
        String fileHash = Md5Hasher.md5OfMappedFile(file);
        // The server is asked for an upload target for this name, size and MD5; a failed answer
        // becomes an IOException for the caller's handleIoError.
        LogicResult result = uploadApi.getUploadPath(httpClient, getToken(), getFileName(file), file.length(), fileHash, "UploadVideoThread");
        if (!result.isSuccess()) {
            //获取上传地址失败
            throw new IOException(result.getMessage());
        } else {
            JSONObject data = (JSONObject) result.getReturnObject();
            if (result.getArg1() == 1) { //已被上传到云存储的资源，直接返回文件hash
                KGLog.d("UploadVideoThread", fileHash + "：已被上传到云存储");
                // The whole file counts as uploaded, although no chunk is sent.
                uploadedBytes += filesize;
                return fileHash;
            }
            String uploadToken = data.optString("token");
            String serverIp = data.optString("serverIp");
            String uploadCode = data.optString("code");
            // All three fields are needed to address the chunk requests; if any is empty the
            // upload aborts with an IOException.
            if (TextUtils.isEmpty(uploadToken) || TextUtils.isEmpty(serverIp) || TextUtils.isEmpty(uploadCode)) {
                throw new IOException("获取上传地址失败");
            }
            // The upload always starts at chunk 0, and the user sign is fetched again for the
            // chunk requests.
            return uploadChunks(getToken(), uploadToken, serverIp, uploadCode, 0, fileHash, filesize, file.getAbsolutePath(), getFileName(file), l);
        }
    }

    public interface ProgressListener {
        void onProgress(int part, int totalSizeParts);
    }

    /**
     * Binds a fixed file index to the plain ProgressListener callback, so subclasses receive
     * partIndex in onPartProgress; the base onPartProgress does nothing.
     */
    public static class PartProgressAdapter implements ProgressListener {
        public int partIndex;

        public PartProgressAdapter(int partIndex) {
            this.partIndex = partIndex;
        }

        @Override
        public void onProgress(int part, int totalSizeParts) {
            onPartProgress(partIndex, part, totalSizeParts);
        }

        public void onPartProgress(int partIndex, int part, int totalSizeParts) {

        }
    }

    /**
     * 分片上传
     *
     * @param oldSign     用户sign
     * @param uploadToken 上传token
     * @param serverIp    上传服务器地址
     * @param fileCode    上传code
     * @param partIndex   起始分片
     * @param originalMD5 文件hash
     * @param totalSize   文件大小
     * @param sdcardPath  文件路径
     * @param fileName    文件名
     */
    private String uploadChunks(String oldSign, String uploadToken, String serverIp, String fileCode, int partIndex, final String originalMD5,
                                long totalSize, String sdcardPath, String fileName,
                                ProgressListener l) throws IOException, JSONException {
        //分片上传
        if (chunkCount == 0) {
            throw new IOException("本地文件未找到");
        }

        String serviceUrl = "http://" + serverIp + "/song";

        if (serverIp.indexOf("") >= 0) { //https上传
            serviceUrl = "https://" + serverIp + "/song";
        }

        // Extra form fields sent with every chunk: the user sign, the action, the upload token,
        // the code and the file hash.
        HashMap<String, String> exceedList = new HashMap<String, String>();
        exceedList.put("sign", oldSign); //旧的sign
        exceedList.put("action", "upload");
        exceedList.put("uploadToken", uploadToken);
        exceedList.put("code", fileCode);
        exceedList.put("fileHash", originalMD5);

        for (; partIndex < chunkCount; partIndex++) {
            if (!running) { // 断开http连接后，文件读取会报错
                throw new IOException("");
            }
            // A fresh file reader is opened for each chunk and is closed in finally even when the
            // request throws.
            final FileAccessI fileAccess = new FileAccessI(sdcardPath, 0);
            LogicResult result;
            try {
                result = uploadApi.requestPost(httpClient, fileAccess, serviceUrl, partIndex,
                chunkSize, totalSize, chunkCount, new KGHttpClient.IUploadListener() {
                    @Override
                    public void onProgressChanged(int part) {
                    }
                }, fileName, "UploadVideoThread", exceedList);
            } finally {
                fileAccess.close();
            }

            if (result.isSuccess()) {
                // Each successful chunk adds chunkSize to the shared byte counter that
                // onPartProgress reads.
                uploadedBytes += chunkSize;
            }
            // 分片上传通知
            if (l != null) {
                // The listener receives the chunk index and a percent computed from that index;
                // for example, chunk 1 of 4 gives 25.
                l.onProgress(partIndex, partIndex * 100 / chunkCount);
            }
            // Only a successful response to the last chunk can end the loop with a returned hash;
            // without one, the loop ends and the final IOException is thrown.
            if (result.isSuccess() && result.getReturnObject() != null
                && partIndex == chunkCount - 1
                ) {
                JSONObject data = (JSONObject) result.getReturnObject();
                String md5 = data.optString("");
                data.optString("path"); //文件路径
                data.optString("process");
                data.optString("url");
                if (!TextUtils.isEmpty(md5)) {
                    return md5;
                }
            }
        }
        throw new IOException("");
    }

    public static String formatFileSize(long size) {
        return Formatter.formatFileSize(MyApplication.getContext(), size);
    }

    private String getFileName(File file) {
        String name = file.getName();
        if (name.lastIndexOf(".") <= 0) {
            name = name + "";
        }
        return name;
    }

    /**
     * Cover cache lookup in a private SharedPreferences file; returns null when this MD5 has no
     * cached cover.
     */
    private String getCachedCover(Context context, String md5) {
        return context.getSharedPreferences("UploadVideo.data", Context.MODE_PRIVATE).getString(md5, null);
    }

    private void cacheCover(Context context, String md5, String cover) {
        // commit writes synchronously, on the upload thread.
        context.getSharedPreferences("UploadVideo.data", Context.MODE_PRIVATE).edit().putString(md5, cover).commit();
    }

    private void handleIoError(IOException e) {
        if (!running) { // 已停止
            return;
        }
        // Network-type failures (unknown host, timeout, socket or interrupted IO) get a network
        // message and an UploadVideoHolder event; other IO errors only write the generic
        // data-failure status.
        if (e instanceof UnknownHostException || e instanceof SocketTimeoutException
            || e instanceof SocketException || e instanceof InterruptedIOException) {
            updateStatus(400, "网络堵车了，请检查网络后尝试重新上传");
            notifyCancelled();
        } else {
            updateStatus(400, service.getString(R.string.http_fail_data));
        }
    }

    private void handleJsonError(JSONException e) {
        if (!running) { // 已停止
            return;
        }
        // JSON errors always use the generic failure string and notify listeners.
        updateStatus(400, service.getString(R.string.http_fail_data));
        notifyCancelled();
    }

    private void failUpload(String msg) {
        if (!running) { // 已停止
            return;
        }
        // Shared failure path for messages supplied by the caller: it writes status 400 and posts
        // an UploadVideoHolder event, and is skipped after interrupt.
        updateStatus(400, msg);
        notifyCancelled();
    }
}
