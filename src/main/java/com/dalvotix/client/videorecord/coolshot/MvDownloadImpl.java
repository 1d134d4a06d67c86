/*
 * Fetches and caches the original video for an (mvId, gridId) pair and reports progress, success
 * and failure through AppServices.Callback via the handler in mainHandler. exportVideo first looks
 * for a finished download record under a name derived from the two ids. If there is none, it asks
 * VideoRecordApi for the address and hands it to startDownload, which builds and starts a download
 * task. Running tasks are tracked in downloadTasks by file name, guarded by synchronizing on the
 * map. cancelAllDownloads stops them along with pending requests sent under this object's tag.
 */
package com.dalvotix.client.videorecord.coolshot;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.zaltatro.download.DownloadErrorCode;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.DefaultProgressListener;
import com.zaltatro.download.config.DownloadConfigBuilder;
import com.zaltatro.coolshot.config.AppServices;
import com.zaltatro.coolshot.maven.draft.DraftManager2;
import com.zaltatro.coolshot.maven.mv.entity.MixInfo;
import com.zaltatro.coolshot.maven.mv.entity.VideoInfo;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.loadimage.StorageUtils;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.videorecord.api.VideoRecordApi;
import com.dalvotix.client.videorecord.download.DownloadNetworkConfig;
import com.dalvotix.client.videorecord.download.KGOperator;
import com.dalvotix.client.videorecord.upload.UploadVideoHelper2;
import com.dalvotix.client.videorecord.upload.UploadVideoInfo;
import com.dalvotix.client.videorecord.util.VideoRecordManager;
import com.studio.autoupdate.Md5;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Mv下载实现
 */

public class MvDownloadImpl extends BaseLogic implements AppServices.VideoHandler {
    /**
     * Holds the download records that exportVideo queries and that finished downloads are saved
     * to.
     */
    private KGOperator downloadOperator;
    private final String cacheDir = StorageUtils.MV_CACHE_DIR;
    /**
     * Maps each file name to its task. An entry is removed when its download finishes or by
     * cancelAllDownloads, and is replaced when the same file is downloaded again.
     */
    private ConcurrentHashMap<String, DownloadErrorCode> downloadTasks;

    public MvDownloadImpl() {
        // Logic results are not used, so the callback given to BaseLogic does nothing. The
        // inherited tag and mainHandler are what this class uses.
        super("NetWorkInterfaceImpl", new BaseLogic.LogicCallback() {
            @Override
            public void onLogicCallback(LogicResult logicResult, int requestId) {

            }
        });
        // Creates the cache directory before any download writes into it. The result of mkdirs is
        // not checked.
        new File(cacheDir).mkdirs();
        downloadOperator = new KGOperator(MyApplication.getContext());
        downloadTasks = new ConcurrentHashMap<>();
    }

    @Override
    public void exportVideo(final int mvId, final int gridId, final AppServices.Callback<String> callback) {
        // The name is a hash of "mvId_gridId" plus ".mp4". So mvId 12 with gridId 3 always maps to
        // the same file, and a repeated request can reuse it.
        final String fileName = buildFileName(mvId, gridId);
        DownloadFile downloadRecord = downloadOperator.queryDownloadRecord(fileName);
        // A finished record is reused only if its file still exists. If the file was deleted, the
        // code falls through to a fresh request. On reuse the callback gets progress 100, then
        // success with the absolute path.
        if (downloadRecord != null && downloadRecord.getState() == DownloadErrorCode.FINISH) {
            final File file = new File(downloadRecord.getFilePath());
            if (file.isFile()) {
                postProgress(callback,100);
                postSuccess(callback, "下载成功", file.getAbsolutePath());
                return;
            }
        }
        if (KGLog.isDebug()) {
            KGLog.d("NetWorkInterfaceImpl", String.format("开始请求mvId=%s,grid_id=%s", mvId, gridId));
        }
        VideoRecordApi api = VideoRecordApi.getInstance();
        // Request id 4 is passed below, and both handlers act only on that id.
        api.requestOriginMv(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestId) {
                final LogicResult logicResult = ResponseParser.getInstance().parse(jsonObject);
                switch (requestId) {
                    case 4:
                        // Only a successful response whose data object holds a non-empty mv_url
                        // starts a download. Every other case reports the parser's message with
                        // status -1.
                        if (logicResult.isSuccess() && jsonObject.optJSONObject("data") != null) {
                            final JSONObject data = jsonObject.optJSONObject("data");
                            String mvUrl = data.optString("mv_url");
                            if (!TextUtils.isEmpty(mvUrl)) {
                                if (KGLog.isDebug()) {
                                    KGLog.d("NetWorkInterfaceImpl", String.format("开始下载mvId=%s,grid_id=%s", mvId, gridId));
                                }
                                startDownload(mvId, gridId, mvUrl, fileName, callback);
                                return;
                            }
                        }
                        if (KGLog.isDebug()) {
                            KGLog.d("NetWorkInterfaceImpl", "请求地址失败：" + logicResult.getMessage());
                        }
                        postFailure(callback, logicResult.getMessage(), -1);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestId) {
                switch (requestId) {
                    case 4:
                        String msg;
                        // Server errors use the server_err text. Network and all other error types
                        // use other_net_err. All of them report status -1.
                        switch (volleyError.getType()) {
                            case SERVER:
                                msg = BaseLogic.getContextString(R.string.server_err);
                                postFailure(callback, msg, -1);
                                break;
                            case NETWORK:
                                msg = BaseLogic.getContextString(R.string.other_net_err);
                                postFailure(callback, msg, -1);
                                break;
                            default:
                                msg = BaseLogic.getContextString(R.string.other_net_err);
                                postFailure(callback, msg, -1);
                                break;
                        }
                        break;
                }
            }
        }, 4, mvId, gridId, tag);
    }

    @Override
    public void mixVideo(MixInfo mixInfo, VideoInfo videoInfo) {
        // Marks the draft with key mixInfo.key as state 0. Then it passes the mix info, the video
        // info and the current user id, as a string, to UploadVideoHelper2.
        DraftManager2.updateDraftState(0, mixInfo.key);
        UploadVideoInfo info = new UploadVideoInfo();
        info.mixInfo = mixInfo;
        info.videoInfo = videoInfo;
        info.userId = String.valueOf(UserApi.getUserId());
        UploadVideoHelper2.refreshUploadId(info);
    }

    @Override
    public void chooseVideo(Activity activity, final AppServices.Callback<String> callback) {
        // The fetched RecordConfig is not read. Once fetchConfig answers, the callback gets an
        // empty message and an empty path.
        VideoRecordManager.getInstance().fetchConfig(activity, new VideoRecordManager.Callback<VideoRecordManager.RecordConfig>() {
            @Override
            public void onResult(VideoRecordManager.RecordConfig recordConfig) {
                callback.onResult("", "");
            }
        });
    }

    public void cancelAllDownloads() {
        // Cancelling the Volley requests under this tag first means responses not yet delivered
        // are dropped and cannot start a new download.
        MyApplication.getRequestQueenManager().cancelAll(this.tag);
        try {
            synchronized (this.downloadTasks) {
                if (this.downloadTasks.size() > 0) {
                    // Each tracked task is stopped and removed. ConcurrentHashMap allows removal
                    // while iterating its key set, and the final clear empties the map either way.
                    for (String key : this.downloadTasks.keySet()) {
                        DownloadErrorCode downloadErrorCode = this.downloadTasks.get(key);
                        if (downloadErrorCode != null) {
                            downloadErrorCode.stop();
                        }
                        this.downloadTasks.remove(key);
                    }
                }
                this.downloadTasks.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String buildFileName(int mvId, int grid_id) {
        String id = String.format("%s_%s", mvId, grid_id);
        Md5 crypto = new Md5();
        return crypto.digest(id) + ".mp4";
    }

    private void startDownload(final int mvId, final int gridId, String dowmPath, final String fileName, final AppServices.Callback<String> callback) {
        // The file is placed under cacheDir by plain string concatenation with the hashed name.
        final String path = this.cacheDir + fileName;
        DownloadErrorCode downloadErrorCode = new DownloadErrorCode(dowmPath, path, fileName, 0L, fileName);
        DownloadConfigBuilder builder = new DownloadConfigBuilder();
        builder.setFilePath(path);
        builder.setFileName(fileName);
        builder.setBlockSize(128000);
        builder.setRetryCount(3);
        // The key equals fileName so that downloadOperator.queryDownloadRecord(fileName) in exportVideo
        // finds this record.
        builder.setKey(fileName);
        DownloadNetworkConfig downloadNetworkConfig = new DownloadNetworkConfig(builder, MyApplication.getContext());
        downloadErrorCode.setConfig(downloadNetworkConfig);
        downloadErrorCode.setOperator(downloadOperator);
        downloadErrorCode.setProgressListener(new DefaultProgressListener() {

            @Override
            public void onProgressChanged(DownloadFile downloadRecord, int status) {
                super.onProgressChanged(downloadRecord, status);
                // On FINISH the record is saved through downloadOperator, which lets a later
                // exportVideo for the same ids skip the network. Then success is posted and the
                // task leaves the map.
                if (status == DownloadErrorCode.FINISH) {
                    downloadOperator.updateFile(downloadRecord);
                    postSuccess(callback, "下载完成", downloadRecord.getFilePath());
                    if (KGLog.isDebug()) {
                        KGLog.d("NetWorkInterfaceImpl", String.format("下载完成mvId=%s,grid_id=%s,filePath=%s", mvId, gridId, downloadRecord.getFilePath()));
                    }
                    synchronized (downloadTasks) {
                        if (downloadTasks.containsKey(fileName)) {
                            downloadTasks.remove(fileName);
                        }
                    }
                } else {
                    long haveRead = downloadRecord.getHaveRead();
                    long fileSize = downloadRecord.getFileSize();
                    // The percent uses long arithmetic. For example, 640000 of 2560000 read gives
                    // 25. A size of 0 gives 0. The value is then made non-negative and capped at
                    // 100.
                    int percent = (int) (fileSize > 0 ? haveRead * 100 / fileSize : 0);
                    if (KGLog.isDebug()) {
                        KGLog.d("NetWorkInterfaceImpl", String.format("正在下载mvId=%s,grid_id=%s,%s", mvId, gridId, ("haveRead:" + haveRead + " fileSize:" + fileSize)));
                    }
                    int code = Math.min(Math.abs(percent), 100);
                    postProgress(callback, code);
                }
            }

            @Override
            public void onError(DownloadFile downloadRecord, int errorType) {
                super.onError(downloadRecord, errorType);
                // The download error type is sent to the callback as the status. The task stays in
                // downloadTasks until it is replaced or cancelled.
                postFailure(callback, "下载失败", errorType);
                if (KGLog.isDebug()) {
                    KGLog.d("NetWorkInterfaceImpl", String.valueOf("下载失败,errorType:" + errorType));
                }
            }
        });
        // prepare runs before the task is registered and started under the map's lock.
        downloadErrorCode.prepare();
        synchronized (this.downloadTasks) {
            // If the same file is already tracked, that earlier task is stopped and replaced, so
            // only the new task writes the file and cancelAllDownloads can stop it.
            DownloadErrorCode previous = downloadTasks.put(fileName, downloadErrorCode);
            if (previous != null) {
                previous.stop();
            }
            downloadErrorCode.startTask();
        }
    }

    /**
     * Each of the three post helpers runs the callback on the handler in mainHandler. Failures go
     * through notifyStatus, results through onResult and progress through notifyCode.
     */
    private void postFailure(final AppServices.Callback<String> callback, final String msg, final int status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.notifyStatus(msg, status);
            }
        });
    }

    private void postSuccess(final AppServices.Callback<String> callback, final String msg, final String path) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(msg, path);
            }
        });
    }

    private void postProgress(final AppServices.Callback<String> callback, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.notifyCode(code);
            }
        });
    }

}
