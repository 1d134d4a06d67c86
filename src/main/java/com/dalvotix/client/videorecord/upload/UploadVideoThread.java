/*
 * Runs one video upload job on its own thread. Unless a mixed file already exists at
 * uploadInfo.filePath, it first mixes the clips through MixRecorder. It then uploads a cover,
 * uploads each viewport clip and then the mixed video in 256 KiB chunks, and finally posts the
 * publish request. Mixing progress and completion come back through the MixProcessCallback
 * methods, which carry the same pipeline on. Progress is one 0–100 scale split into mixing (30),
 * cover (5) and chunk upload (63), stored in uploadInfo.status. The shared running flag is cleared
 * by interrupt(), and after that later stages, status writes and error handlers return without
 * writing anything.
 */
package com.dalvotix.client.videorecord.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.Toast;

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
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.ActionLogger;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.localmusic.scan.FileMd5Hasher;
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

/**
 * 合成视频上传的线程
 */
public class UploadVideoThread extends Thread implements MixProcessListener.MixProcessCallback {
    private UploadVideoInfo uploadInfo;
    private Context context;
    /**
     * Makes each HTTP call of the job (cover, upload server lookup, chunks, publish) on the shared
     * httpClient.
     */
    private UploadRequester uploadClient;
    // 服务器分段大小
    private int chunkSize = 1024 * 256;
    /**
     * Chunk count of the file currently being uploaded, split at 1024 * 256 = 262144 bytes.
     * uploadFileChunks overwrites it for each file, and sendChunks and the progress call made
     * after each file read it.
     */
    private int totalChunks;
    /**
     * 已上传的字节数
     */
    private int uploadedBytes = 0;
    /**
     * 上传文件的总大小
     */
    private long totalSize;
    /**
     * viewPort的数量加1
     */
    private int portCount;
    /**
     * Built at the start of run, so it is null before the thread starts and cancelHttpCall then
     * does nothing.
     */
    private OkHttpClient httpClient;
    /**
     * 视频合成的权重
     */
    private final float encodeWeight = 30;
    /**
     * 封面上传的权重
     */
    private final float coverWeight = 5;
    /**
     * 视频上传的权重
     */
    private final float uploadWeight = 63;
    /**
     * 合成视频的输出文件名
     */
    private String outputName;
    /**
     * Last value passed to updateProgress on the 0–100 scale; the cover stage adds its 5 points
     * straight onto it.
     */
    private float progress = 0f;
    /**
     * Time of the last persisted progress write, used for the 800 ms throttle in updateProgress.
     */
    private long lastUpdateTime;
    /**
     * True while the job is active and cleared only by interrupt(); each stage and each status or
     * error handler checks it before acting.
     */
    private boolean running = true;

    /**
     * Only stores the arguments; no file or network work happens until start() runs run().
     */
    public UploadVideoThread(Context context, UploadVideoInfo uploadInfo) {
        super();
        this.context = context;
        this.uploadInfo = uploadInfo;
        uploadClient = new UploadRequester();
    }

    @Override
    public void run() {
        running = true;
        // Creating the client here gives interrupt() a dispatcher whose calls it can cancel for
        // this job.
        httpClient = OkHttpClientUtil.getInstall().getHttpBuilder(10000, "").build();
        // The decoded login sign is sent as "sign" with the upload-server request and with each
        // chunk. Without it the job ends at once, with uploading cleared and no status written.
        String signName = getSavedFilePath();
        if (TextUtils.isEmpty(signName)) {
            uploadInfo.uploading = false;
            return;
        }
        // The output file name is the whole seconds since the epoch, as a string;
        // getOutputFilePath and calculateTotalSize build the mixed file's path from it.
        outputName = System.currentTimeMillis() / 1000 + "";
        progress = 0;
        updateStatus(100, "正在导出视频,请勿关闭APP");
        // Lowers the priority of this thread only, so mixing and hashing compete less with the UI.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // The wake lock is keyed by this thread; finishSuccess releases it with the same key.
        WakeLockUtils.getInstance().acquire(context, true, this);
        MixInfo mixInfo = uploadInfo.mixInfo;
        // One more than the viewport count, e.g. 3 ports give 4.
        portCount = mixInfo.ports.size() + 1;
        DraftManager2.updateDraftState(0, mixInfo.key);

        // A mixed file recorded by an earlier run (see onFinish2) skips mixing. Progress jumps to
        // the full mixing share (100 / 100 × 30 = 30) and the upload runs directly on this thread.
        if (new File(uploadInfo.filePath).isFile()) {
            onProcess2(mixInfo, 100);
            uploadFile(new File(uploadInfo.filePath));
            return;
        }
        // Mixing runs through MixRecorder and run returns here; the job continues in onProcess2
        // and onFinish2.
        startMixing(mixInfo);
    }

    /**
     * 开始合成
     *
     * @param mixInfo
     */
    private void startMixing(MixInfo mixInfo) {
        // Passing outputName makes the mixer write to the path that getOutputFilePath later
        // checks.
        MixSource mixSource = new MixSource(mixInfo, 0, 0, null, AppContext.getInstance().getHandler().getDialogHandler().getThumbnail(), outputName);
        // MixProcessListener routes mixer progress and completion back to onProcess2 and onFinish2
        // on this object.
        mixSource.setProcessListener(new MixProcessListener(mixInfo, this));
        MixRecorder.mixFromSource(mixSource);
    }

    private String getSavedFilePath() {
        // Returns the URL-decoded login sign, or an empty string when there is none.
        String shareToken = UserApi.getLoginSign(context);
        if (!TextUtils.isEmpty(shareToken)) {
            return URLDecoder.decode(shareToken);
        }
        return "";
    }

    /**
     * Persists status 200 and progress 100, marks the upload record deleted in the database,
     * releases the wake lock from run, then lets dispatchResult report the new upload.
     */
    private void finishSuccess(String message) {
        // isInterrupted reads the flag without clearing it; dispatchResult consults the stored
        // copy.
        interrupted = isInterrupted();
        uploadInfo.status.statusCode = 200;
        uploadInfo.status.progress = 100;
        uploadInfo.status.waitStamp = System.currentTimeMillis();
        uploadInfo.status.errorMessage = message;
        uploadInfo.setUploadState(context, true);
        uploadInfo.uploading = false;
        UploadVideoDao uploadDao = MyApplication.getInstance()
                .getUploadVideoManager();
        if (uploadDao != null) {
            uploadDao.markDeleted(uploadInfo.recordId);
        }
        WakeLockUtils.getInstance().release(this, true);
        dispatchResult();
    }

    /**
     * 更新状态
     *
     * @param status
     * @param message
     */
    private void updateStatus(int status, String message) {
        // Once the job is stopped, status writes are dropped so a cancelled job does not overwrite
        // the stored state.
        if (!running) {
            return;
        }
        uploadInfo.status.statusCode = status;
        uploadInfo.status.waitStamp = System.currentTimeMillis();
        uploadInfo.status.errorMessage = message;
        uploadInfo.setUploadState(context, true);
    }

    /**
     * 线程已经停止，需要发消息给到订阅者
     */
    public void notifyStopped() {
        // Posts an UploadVideoHolder on the default EventBus so subscribers learn that this job
        // has ended.
        uploadInfo.uploading = false;
        EventBus.getDefault().post(
                new UploadVideoHolder(uploadInfo));
    }

    /**
     * Interrupt state captured in finishSuccess; dispatchResult sends no change notification while
     * it is set.
     */
    private boolean interrupted;

    private void setCoverUrl(String url) {
        // Updates the in-memory field and the persisted copy together.
        uploadInfo.coverPath = url;
        uploadInfo.setCoverPath(context, url);
    }

    private void setFilePath(String outputFilePath) {
        // Persisting the path lets a later run find the mixed file and skip mixing.
        uploadInfo.filePath = outputFilePath;
        uploadInfo.setFilePath(context, outputFilePath);
    }

    /**
     * Status 200 reports an added upload; status 400 reports a change unless the thread was
     * interrupted. Other codes, such as 192 during upload, notify no one.
     */
    private void dispatchResult() {
        if (uploadInfo.status.statusCode == 200) {
            UploadVideoHelper.onUploadAdded(context, uploadInfo);
        } else if (uploadInfo.status.statusCode == 400
                && !interrupted) {
            UploadVideoHelper.onUploadChanged(context, uploadInfo);
        }
    }

    /**
     * 更新进度
     *
     * @param progress2
     */
    private void updateProgress(int progress2) {
        // The field is set on every call, but status is persisted only when the value differs and
        // at least 800 ms have passed. For example, 31 at t = 0 is written, and 32 at t = 500
        // stays in memory until a later differing call after 800 ms.
        progress = progress2;
        KGLog.d("UploadVideoThread", progress2 + "");

        long now = System.currentTimeMillis();
        if (uploadInfo.status.progress != progress2
                && now - lastUpdateTime >= 800) {
            lastUpdateTime = now;
            uploadInfo.status.progress = progress2;
            uploadInfo.setUploadState(context, false);
        }
    }

    @Override
    public void interrupt() {
        KGLog.d("UploadVideoThread", "");
        // running is cleared first, so callbacks and error handlers fired while the mix and HTTP
        // calls are cancelled see the job as stopped and skip their status writes.
        running = false;
        MixRecorder.cancel();
        cancelHttpCall();
        super.interrupt();
    }

    private void cancelHttpCall() {
        if (httpClient != null) {
            try {
                // Cancels queued and running calls on this client's dispatcher; an exception is
                // only logged, so it does not keep super.interrupt() from running.
                httpClient.dispatcher().cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取合成的视频文件的完整路径
     *
     * @param mixInfo
     * @return
     */
    private String getOutputFilePath(MixInfo mixInfo) {
        // The path is outDir, a separator and the seconds-based outputName, with no extension.
        return mixInfo.outDir + File.separator + outputName;
    }

    @Override
    public void onFinish2(MixInfo mixInfo) {
        File mixFile = new File(getOutputFilePath(mixInfo));
        // If the mixer left no file at the expected path, nothing happens and no status is
        // written.
        if (mixFile.isFile()) {
            // The path is saved before the running check, so a cancelled job still keeps the mixed
            // file for the next run.
            setFilePath(mixFile.getAbsolutePath());
            if (!running) {
                return;
            }
            uploadFile(mixFile);
        }
    }

    @Override
    public void onStart2(MixInfo info) {

    }

    @Override
    public void onProcess2(MixInfo info, int percent) {
        // Maps the mix percentage onto the first 30 points, e.g. 50% gives 0.5 × 30 = 15.
        float f = (percent / 100f * encodeWeight);
        KGLog.d("UploadVideoThread", f + "" + percent);
        updateProgress((int) f);
    }

    @Override
    public void onError3() {

    }

    /**
     * 上传文件的进度
     *
     * @param index           上传文件的序号
     * @param currentPartNum  当前的分片序号
     * @param totalPartNumber 进度百分比
     */
    private void onPartProgress(int index, int currentPartNum, int totalPartNumber) {
        // After a stop, no further progress is recorded.
        if (!running) {
            return;
        }
        // Byte fraction scaled to the 63-point upload share, plus the 35 points already earned.
        // Half the bytes gives 0.5 × 100 × 0.63 + 30 + 5 = 66.5, cast to 66; all bytes gives 98.
        // Only finishSuccess sets 100.
        float f = (float) uploadedBytes / (float) totalSize * 100 * (uploadWeight / 100) + encodeWeight + coverWeight;
        if (KGLog.isDebug()) {
            KGLog.d("UploadVideoThread", String.format("上传文件总进度currentParts:%s totalSizeParts:%s progress:%s",
                    formatSize(uploadedBytes), formatSize(totalSize), f));
        }
        updateProgress((int) f);
    }

    private void uploadFile(File mixFile) {
        try {
            // Status 192 marks the upload stage.
            updateStatus(192, "正在上传,请勿关闭APP");
            MixInfo mixInfo = uploadInfo.mixInfo;
            mixInfo.size = mixFile.length();
            // The mixed video's MD5 is the key into the UploadVideo.data preferences, so a
            // re-upload of the same mixed file reuses the cover URL obtained earlier.
            String coverFileMd5 = FileMd5Hasher.hashMappedFile(mixFile);
            String coverUrl = getCachedValue(context, coverFileMd5);

            // In the cached branch the URL is set on coverPath and mixInfo.cover without calling
            // setCoverUrl, and the cover share is added (30 → 35).
            if (!TextUtils.isEmpty(coverUrl)) {
                uploadInfo.coverPath = coverUrl;
                KGLog.d("UploadVideoThread", "合成的视频封面已经上传过");
                uploadInfo.mixInfo.cover = coverUrl;
                progress += coverWeight;
                updateProgress((int) progress);
                uploadAllParts();
                return;
            }
            // uploadCover is given the mixed video file; on success its return object is the cover
            // URL string.
            LogicResult coverResult = uploadClient.uploadCover(httpClient, mixFile, "UploadVideoThread");
            if (coverResult.isSuccess()) {
                String coverUrl2 = (String) coverResult.getReturnObject();
                setCoverUrl(coverUrl2);
                KGLog.d("UploadVideoThread", "合成的视频封面上传成功啦:" + coverUrl2);
                uploadInfo.coverPath = coverUrl2;
                uploadInfo.mixInfo.cover = coverUrl2;
                // The URL is cached only after a successful upload, so a failed cover is tried
                // again next time.
                cacheValue(context, coverFileMd5, coverUrl2);
                progress += coverWeight;
                updateProgress((int) progress);
                uploadAllParts();
            } else {
                KGLog.d("UploadVideoThread", "合成视频的视频封面上传失败：");
                failUpload(coverResult.getMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            onIoError(e);
            KGLog.d("UploadVideoThread", "合成视频的视频封面失败：");
        } catch (JSONException e) {
            e.printStackTrace();
            onJsonError(e);
            KGLog.d("UploadVideoThread", "合成视频的视频封面失败：");
        } catch (Exception e) {
            e.printStackTrace();
            failUpload("视频封面获取失败");
            KGLog.d("UploadVideoThread", "合成视频的视频封面失败");
        }
    }

    private void uploadAllParts() {
        MixInfo mixInfo = uploadInfo.mixInfo;
        // Without mixInfo or ports, the method returns without writing status or notifying
        // subscribers.
        if (mixInfo == null || mixInfo.ports == null) {
            return;
        }
        List<ViewPort> ports = mixInfo.ports;
        int portSize = ports.size();
        File file;
        // Counters are reset before each pass, so progress is recomputed from the sizes of the
        // files currently on disk.
        uploadedBytes = 0;
        totalSize = calculateTotalSize();
        KGLog.d("UploadVideoThread", "需要上传的文件大小：" + formatSize(totalSize));
        for (int i = 0; i < portSize; ++i) {
            if (!running) {
                KGLog.d("UploadVideoThread", "已经停止，不再上传1");
                return;
            }
            ViewPort viewPort = ports.get(i);
            // Ports with an empty path are only logged and skipped; a path that is set but is not
            // a file fails the whole job.
            if (!TextUtils.isEmpty(viewPort.path)) {
                file = new File(viewPort.path);
                if (!file.isFile()) {
                    if (KGLog.isDebug()) {
                        KGLog.d("UploadVideoThread", String.format("", file.getAbsoluteFile()));
                    }
                    failUpload("视频文件不存在");
                    return;
                }
                try {
                    // PartProgressListener(i) tags callbacks with the port index, and the
                    // anonymous subclass forwards each one to the thread's onPartProgress.
                    String md5 = uploadFileChunks(file, new PartProgressListener(i) {
                        @Override
                        public void onPartProgress(int index, int currentPartNum, int totalPartNumber) {
                            super.onPartProgress(index, currentPartNum, totalPartNumber);
                            UploadVideoThread.this.onPartProgress(index, currentPartNum, totalPartNumber);
                        }
                    });
                    // The returned key is either the server's key or the file hash when the server
                    // already had the file; it travels in mixInfo to the publish request.
                    viewPort.md5 = md5;
                    // Records progress again after each file, using the accumulated byte count.
                    onPartProgress(i, totalChunks, 100);
                    if (KGLog.isDebug()) {
                        KGLog.d("UploadVideoThread", String.format("%s  文件分片上传成功：%s", i, md5));
                    }
                } catch (IOException e) {
                    if (KGLog.isDebug()) {
                        KGLog.d("UploadVideoThread", String.format("%s  文件分片上传失败", file.getAbsoluteFile()));
                    }
                    e.printStackTrace();
                    onIoError(e);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    onJsonError(e);
                    if (KGLog.isDebug()) {
                        KGLog.d("UploadVideoThread", String.format("%s  文件分片上传失败", file.getAbsoluteFile()));
                    }
                    return;
                }
            } else {
                if (KGLog.isDebug()) {
                    KGLog.d("UploadVideoThread", String.format("%s   viewPort.path 不存在", viewPort.path));
                }
            }
        }

        if (!running) {
            KGLog.d("UploadVideoThread", "已经停止，不再上传2");
            return;
        }
        try {
            // The mixed video is uploaded after all ports, tagged with index portSize, and its key
            // goes into mixInfo.md5.
            String md5 = uploadFileChunks(new File(uploadInfo.filePath), new PartProgressListener(portSize) {
                @Override
                public void onPartProgress(int index, int currentPartNum, int totalPartNumber) {
                    super.onPartProgress(index, currentPartNum, totalPartNumber);
                    UploadVideoThread.this.onPartProgress(index, currentPartNum, totalPartNumber);
                }
            });
            mixInfo.md5 = md5;
            onPartProgress(portSize, totalChunks, 100);
            KGLog.d("UploadVideoThread", "合成视频上传成功：" + md5);
        } catch (IOException e) {
            e.printStackTrace();
            KGLog.d("UploadVideoThread", "合成视频上传失败");
            onIoError(e);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            KGLog.d("UploadVideoThread", "合成视频上传失败");
            onJsonError(e);
            return;
        }

        if (!running) {
            KGLog.d("UploadVideoThread", "已经停止，不再上传3");
            return;
        }
        try {
            // 获得文件时间和宽度
            VideoInfo videoInfo = uploadInfo.videoInfo;
            MediaSource2 mediaInfo = new MediaSource2(uploadInfo.filePath);
            // MediaSource2 reports microseconds, divided here into milliseconds, e.g. 12,345,678
            // µs becomes 12,345 ms.
            videoInfo.duration = mediaInfo.getDurationUs() / 1000;
            // 视频拍摄分辨率
            videoInfo.resolution_x = mediaInfo.getWidth();
            videoInfo.resolution_y = mediaInfo.getHeight();
            // The size is read again from disk just before publishing.
            mixInfo.size = new File(uploadInfo.filePath).length();
            LogicResult publishResult = uploadClient.postShootTogether(httpClient, mixInfo, videoInfo, uploadInfo.coverPath, "UploadVideoThread");
            // publishVideo decides between success and failure from the publish result.
            publishVideo(mixInfo, videoInfo, publishResult);
            KGLog.d("UploadVideoThread", "" + publishResult.toString());
        } catch (IOException e) {
            e.printStackTrace();
            onIoError(e);
            KGLog.d("UploadVideoThread", "发布信息失败");
        } catch (JSONException e) {
            e.printStackTrace();
            onJsonError(e);
            KGLog.d("UploadVideoThread", "发布信息失败");
        }
    }

    private void publishVideo(MixInfo mixInfo, VideoInfo videoInfo, final LogicResult publishResult) {
        // If the job was stopped meanwhile, the result is dropped, even when the server accepted
        // the publish.
        if (!running) {
            return;
        }
        if (publishResult.isSuccess()) {
            // finishSuccess runs first, so status 200 is persisted before the cleanup below.
            finishSuccess("合拍视频发布成功");
            // The album thread is given the mixed output path. Otherwise the draft record, its
            // directory and the local mixed file are deleted.
            if (videoInfo.isSaveToAlbum) {
                // 将视频保存到相册
                new SaveToAlbumThread(context, uploadInfo.mixInfo, getOutputFilePath(mixInfo)).start();
            } else {
                // 清除草稿
                DraftManager2.deleteDraft(mixInfo.key);
                FileDeleter.delete(AppConfig.getInstance().getDraftPath(mixInfo.key));
                // 将视频删除
                new File(uploadInfo.filePath).delete();
            }
            int mvId = publishResult.getArg1();
            // Only a positive id from arg1 produces the log entry and the VideoRecordEvent built
            // from the cover URL and title.
            if (mvId > 0) {
                ActionLogger.log("", String.valueOf(mvId), "");
                MVEntity mvEntity = new MVEntity();
                mvEntity.setId(String.valueOf(mvId));
                mvEntity.setCover_url(uploadInfo.coverPath);
                mvEntity.setTitle(videoInfo.title);
                mvEntity.setType(1);
                mvEntity.setStatus(3);
                EventBus.getDefault().post(new VideoRecordEvent(mvEntity));
            }

            // The toast is posted to the main handler 100 ms later rather than shown from the
            // current thread.
            MyApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToolUtils.showToast(context, publishResult.getMessage(), Toast.LENGTH_LONG);
                }
            }, 100);
        } else {
            // On failure the server's return code is persisted as errorCode, status 400 is written
            // with the server message, and the stop event is posted.
            uploadInfo.errorCode = publishResult.getReturnCode();
            uploadInfo.setErrorCode(context, uploadInfo.errorCode);
            updateStatus(400, publishResult.getMessage());
            uploadInfo.status.errorMessage = publishResult.getMessage();
            notifyStopped();
        }
    }

    private long calculateTotalSize() {
        // Sums the mixed output at getOutputFilePath and each port file that exists and is
        // non-empty. For example, a 4 MB mix and two 2 MB clips give 8 MB, the denominator of the
        // 63-point share.
        List<ViewPort> ports = uploadInfo.mixInfo.ports;
        long totalSize = 0;
        File uploadFile = new File(getOutputFilePath(uploadInfo.mixInfo));
        if (uploadFile.isFile()) {
            totalSize += uploadFile.length();
        }
        final int size = ports.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ViewPort viewPort = ports.get(i);
                File file = new File(viewPort.path);
                long length = file.length();
                if (file.isFile() && length > 0) {
                    totalSize += length;
                }
            }
        }
        return totalSize;
    }

    /**
     * 上传文件
     *
     * @param file
     * @param listener
     * @return 上传完成后的文件key
     * @throws IOException
     * @throws JSONException
     */
    private String uploadFileChunks(File file, UploadProgressListener listener) throws IOException, JSONException {
        String newPath = null;
        long recordSize = file.length();
        // Rounded up, e.g. 1,000,000 / 262,144 = 3.81 gives 4 chunks; a 0-byte file gives 0, which
        // sendChunks rejects.
        totalChunks = (int) Math.ceil(recordSize / (double) chunkSize);

        String fileHash = FileMd5Hasher.hashMappedFile(file);
        // The request carries the sign, the file name, the length and the MD5; a failed result is
        // rethrown as IOException so callers handle it like a network error.
        LogicResult result = uploadClient.getUploadServer(httpClient, getSavedFilePath(), getUploadFileName(file), file.length(), fileHash, "UploadVideoThread");

        if (!result.isSuccess()) {
            throw new IOException(result.getMessage());
        }

        JSONObject jsonObject = (JSONObject) result.getReturnObject();

        int code = result.getArg1();

        // arg1 == 1 means the server already holds a file with this hash. No bytes are sent, the
        // whole size counts as uploaded, and the hash serves as the key.
        if (code == 1) {
            KGLog.d("UploadVideoThread", fileHash + "：已被上传到云存储");
            // 如果已经被上传，则计入已上传的字节数
            uploadedBytes += recordSize;
            newPath = fileHash;
        } else {
            // 获取token码
            String token = jsonObject.optString("token");
            // 获取服务器ip
            String serverIp = jsonObject.optString("serverIp");
            // 获取操作序号
            String operCode = jsonObject.optString("code");

            // All three fields are required for sendChunks; a missing one is treated as an IO
            // failure.
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(serverIp) || TextUtils.isEmpty(operCode)) {
                throw new IOException("获取上传地址失败");
            }
            // 上传文件到服务器
            newPath = sendChunks(getSavedFilePath(), token, serverIp, operCode, 0, fileHash, recordSize,
                    file.getAbsolutePath(), getUploadFileName(file), listener);
        }
        return newPath;
    }

    /**
     * SendChunks(分批发送数据)
     *
     * @param validate   用户校验
     * @param token      令牌
     * @param serverIp   服务器IP
     * @param operCode   操作码
     * @param start      开始位置
     * @param recordHash 文件hash值
     * @param recordSize 文件大小
     * @param recordPath 文件地址
     * @param recordName 上传文件名称
     * @param listener   上传文件进度
     * @throws IOException
     * @throws JSONException
     */
    private String sendChunks(String validate, String token, String serverIp, String operCode, int start,
                              String recordHash, long recordSize, String recordPath, String recordName, UploadProgressListener listener)
            throws IOException, JSONException {
        // An empty file yields 0 chunks and is reported as an IO failure here.
        if (totalChunks == 0) {
            throw new IOException("本地文件未找到");
        }
        // Chunks are posted over HTTPS to the song path on the server named by getUploadServer.
        String postUrl = String.format("https://%s/song", serverIp);
        // 视频上传开始
        HashMap<String, String> sendReport = new HashMap<>();
        sendReport.put("sign", validate);
        sendReport.put("action", "upload");
        sendReport.put("uploadToken", token);
        sendReport.put("code", operCode);
        sendReport.put("fileHash", recordHash);

        for (int i = start; i < totalChunks; i++) {
            // running is checked before each chunk; a stop throws IOException, which onIoError
            // ignores because running is already false.
            if (running) {
                // A new reader is opened for each chunk and closed in finally, even when
                // uploadChunk throws.
                FileAccessI fileRead = new FileAccessI(recordPath, 0);
                LogicResult result;
                try {
                    result = uploadClient.uploadChunk(httpClient, fileRead, postUrl, i, chunkSize, recordSize, totalChunks, new KGHttpClient.IUploadListener() {
                    @Override
                    public void onProgressChanged(int currentFinishBlock) {

                    }
                }, recordName, "UploadVideoThread", sendReport);
                } finally {
                    fileRead.close();
                }

                if (result.isSuccess()) {
                    // Each successful chunk adds a full chunkSize to the running byte total.
                    uploadedBytes += chunkSize;
                }
                if (listener != null) {
                    // Receives the chunk index and a percentage, e.g. chunk 2 of 4 gives 2 × 100 /
                    // 4 = 50. It is called whether or not the chunk succeeded, and the thread's
                    // onPartProgress computes progress from uploadedBytes instead.
                    listener.onProgress(i, i * 100 / totalChunks);
                }
                // The key is read only from the last chunk's successful response; a failed earlier
                // chunk does not end the loop.
                if (result.isSuccess() && result.getReturnObject() != null && i == totalChunks - 1) {
                    JSONObject jsonResult = (JSONObject) result.getReturnObject();
                    // 获取文件key
                    String key = jsonResult.optString("");
                    // 获取文件路径
                    String filePath = jsonResult.optString("path");
                    String process = jsonResult.optString("process");
                    String url = jsonResult.optString("url");

                    // Only a non-empty key counts as success; otherwise the loop ends and the
                    // IOException below is thrown.
                    if (!TextUtils.isEmpty(key)) {
                        return key;
                    }
                }
            } else {
                throw new IOException("");
            }
        }
        // Reached when the last chunk yields no key.
        throw new IOException("");
    }

    /**
     * Human-readable size through Android's Formatter with the application context.
     */
    public static String formatSize(long totalSize) {
        String formatReceivedSize = Formatter.formatFileSize(MyApplication.getContext(),
                totalSize);
        return formatReceivedSize;
    }

    private String getUploadFileName(File file) {
        String fileName = file.getName();
        int dot = fileName.lastIndexOf(".");
        if (dot > 0) {
            return fileName;
        }
        return fileName + "";
    }

    /**
     * Receives the chunk index and the percentage computed in sendChunks.
     */
    public interface UploadProgressListener {
        void onProgress(int currentPartNum, int totalPart);
    }

    private String getCachedValue(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("UploadVideo.data", Context.MODE_PRIVATE);
        // A missing key returns null, which the isEmpty check in uploadFile treats as not cached.
        return preferences.getString(key, null);
    }

    private void cacheValue(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("UploadVideo.data", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the URL is on disk before the upload continues.
        preferences.edit().putString(key, value).commit();
    }

    private void onIoError(IOException e) {
        if (running) {
            // Unknown host, socket, timeout and interrupted-IO errors set the network message and
            // post the stop event. Other IO errors only write status 400 with the data-failure
            // string.
            if (e instanceof UnknownHostException || e instanceof SocketTimeoutException
                    || e instanceof SocketException || e instanceof InterruptedIOException) {
                updateStatus(400, "网络堵车了，请检查网络后尝试重新上传");
                notifyStopped();
            } else {
                updateStatus(400, context.getString(R.string.http_fail_data));
            }
        }
    }

    private void onJsonError(JSONException e) {
        if (running) {
            // A malformed response sets status 400 with the data-failure string and posts the stop
            // event.
            updateStatus(400, context.getString(R.string.http_fail_data));
            notifyStopped();
        }
    }

    private void failUpload(String message) {
        // Sets status 400 with the given message and posts the stop event, unless the job has
        // already been stopped.
        if (running) {
            updateStatus(400, message);
            notifyStopped();
        }
    }

    /**
     * Adapter that turns onProgress(current, percent) into onPartProgress with the file index
     * fixed at construction.
     */
    public static class PartProgressListener implements UploadProgressListener {

        public int partIndex;

        public PartProgressListener(int partIndex) {
            this.partIndex = partIndex;
        }

        @Override
        public void onProgress(int currentPartNum, int totalPart) {
            // Adds the stored file index to the chunk index and percentage.
            onPartProgress(partIndex, currentPartNum, totalPart);
        }

        /**
         * No-op by default; subclasses override it to receive the tagged callbacks.
         */
        public void onPartProgress(int index, int currentPartNum, int totalPartNumber) {

        }
    }
}
