/*
 * Serves the recording module's MV share, mix upload and record-entry requests. shareVideo first
 * looks up a finished download in DownloadFileStore by an MD5 key built from the mv and grid ids.
 * On a miss it asks VideoRecordApi for the MV URL, and startDownload fetches the file into the
 * video cache folder. Running download tasks stay in the concurrent runningTasks map, under that
 * same key, until they finish or cancelAll stops them. shareVideo's results, progress and errors
 * reach the caller through postPath, postProgress or postError, which post onto the inherited
 * mainHandler.
 */
package com.dalvotix.client.videorecord.bridge;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.coolshot.config.ModuleProvider;
import com.zaltatro.coolshot.maven.draft.DraftManager2;
import com.zaltatro.coolshot.maven.mv.entity.MixInfo;
import com.zaltatro.coolshot.maven.mv.entity.VideoInfo;
import com.zaltatro.download.DefaultProgressListener;
import com.zaltatro.download.DownloadErrorCode;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.request.RequestParams;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.videorecord.api.VideoRecordApi;
import com.dalvotix.client.videorecord.download.DownloadFileStore;
import com.dalvotix.client.videorecord.download.NetworkConfigImpl;
import com.dalvotix.client.videorecord.interaction.VideoRecordInteractor;
import com.dalvotix.client.videorecord.upload.UploadVideoInfo;
import com.dalvotix.client.videorecord.upload.VideoUploadInfoUpdater;
import com.dalvotix.client.videorecord.utils.VideoRecordUtils;
import com.studio.autoupdate.Md5;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class MvDownloader extends VideoRecordInteractor implements ModuleProvider.MixHandler {

    /**
     * Cache folder for downloaded MVs; startDownload appends the key directly to it to form each
     * file path.
     */
    private final String cacheDir = ImageConfig.VIDEO_CACHE_DIR;

    /**
     * Persisted download records; used to look up finished files and also handed to each download
     * task as its operator.
     */
    private DownloadFileStore downloadFileStore;

    /**
     * Active download tasks keyed by mv key; also guarded by synchronized blocks, so
     * check-then-put and removal happen as one step.
     */
    private ConcurrentHashMap<String, DownloadErrorCode> runningTasks;

    public MvDownloader() {
        // The logic callback is a no-op; results go to the per-call ResultCallbacks instead.
        super("NetWorkInterfaceImpl", new BaseLogic.LogicCallback() {
            @Override
            public void onLogicCallback(LogicResult result, int what) {
            }
        });
        KGLog.i("devuser", "NetWorkInterfaceImpl: " + cacheDir);
        File file = new File(cacheDir);
        // The mkdirs result is ignored; an existing folder is left as it is.
        file.mkdirs();
        downloadFileStore = new DownloadFileStore(MyApplication.getContext());
        runningTasks = new ConcurrentHashMap<>();
    }

    @Override
    public void shareVideo(final int mvId, final int gridId, final ModuleProvider.ResultCallback<String> callback) {
        final String mvKey = buildMvKey(mvId, gridId);
        // A FINISH record whose file still exists answers at once with progress 100 and the path;
        // if the file was deleted, control falls through to a fresh download.
        DownloadFile result = downloadFileStore.findDownloadFile(mvKey);
        if (result != null && result.getState() == DownloadErrorCode.FINISH) {
            File file = new File(result.getFilePath());
            if (file.isFile()) {
                postProgress(callback, 100);
                postPath(callback, "", file.getAbsolutePath());
                return;
            }
        }
        if (KGLog.isDebug()) {
            KGLog.d("NetWorkInterfaceImpl",
                    String.format("", mvId, gridId));
        }
        // Request id 4 is passed as the what code, so both handlers act only when what is 4 and
        // ignore any other code.
        VideoRecordApi.getInstance().requestOriginMv(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int what) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(json);
                switch (what) {
                    case 4:
                        // Needs a standard success, a data object and a non-empty mv_url; if any
                        // of these is missing, control falls to the error path below with the
                        // server message and code -1.
                        if (logicResult.isSuccess()) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                String url = data.optString("mv_url");
                                if (!TextUtils.isEmpty(url)) {
                                    if (KGLog.isDebug()) {
                                        KGLog.d("NetWorkInterfaceImpl",
                                                String.format("", mvId, gridId));
                                    }
                                    startDownload(mvId, gridId, url, mvKey, callback);
                                    return;
                                }
                            }
                        }
                        if (KGLog.isDebug()) {
                            KGLog.d("NetWorkInterfaceImpl", "请求地址失败：" + logicResult.getMessage());
                        }
                        postError(callback, logicResult.getMessage(), -1);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int what) {
                switch (what) {
                    case 4:
                        // SERVER maps to the server error text; NETWORK and every other type share
                        // the generic network text, all with code -1.
                        switch (error.getType()) {
                            case SERVER:
                                postError(callback, BaseLogic.getContextString(R.string.server_err), -1);
                                break;
                            case NETWORK:
                                postError(callback, BaseLogic.getContextString(R.string.other_net_err), -1);
                                break;
                            default:
                                postError(callback, BaseLogic.getContextString(R.string.other_net_err), -1);
                                break;
                        }
                        break;
                }
            }
        }, 4, mvId, gridId, tag);
    }

    @Override
    public void uploadMix(final MixInfo mixInfo, final VideoInfo videoInfo) {
        // Marks the draft with state 0 before handing off the upload record, which carries both
        // infos and the current user id as a string.
        DraftManager2.updateDraftState(0, mixInfo.key);
        UploadVideoInfo uploadInfo = new UploadVideoInfo();
        uploadInfo.mixInfo = mixInfo;
        uploadInfo.videoInfo = videoInfo;
        uploadInfo.userId = String.valueOf(UserApi.getUserId());
        VideoUploadInfoUpdater.updateUploadState(uploadInfo);
    }

    @Override
    public void shareToCurrent(final Activity activity, final ModuleProvider.ResultCallback<String> callback) {
        // The config passed to the callback is not read; once the check calls back, success is
        // reported with an empty message and empty data.
        VideoRecordUtils.getInstance().startRecordAfterCheck(activity, new VideoRecordUtils.Callback<VideoRecordUtils.VideoRecordConfig>() {
            @Override
            public void onResult(VideoRecordUtils.VideoRecordConfig allowRecord) {
                callback.onSuccess("", "");
            }
        });
    }

    /**
     * Cancels this object's queued requests by their tag, then stops and drops every tracked
     * download task.
     */
    public void cancelAll() {
        MyApplication.getRequestQueenManager().cancelAll(tag);
        try {
            synchronized (runningTasks) {
                if (runningTasks.size() > 0) {
                    // Removing keys while iterating is allowed for ConcurrentHashMap; an exception
                    // from stop ends the loop and is only printed by the catch below.
                    for (String key : runningTasks.keySet()) {
                        DownloadErrorCode downloadManager = runningTasks.get(key);
                        if (downloadManager != null) {
                            downloadManager.stop();
                        }
                        runningTasks.remove(key);
                    }
                }
                runningTasks.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String buildMvKey(int mvId, int gridId) {
        // The digest is used for the store lookup, the cache file name and the runningTasks entry,
        // so it must stay the same for the same ids.
        String key = new Md5().digest(String.format("", mvId, gridId)) + "";
        return key;
    }

    private void startDownload(final int mvId, final int gridId, String url, final String mvKey, final ModuleProvider.ResultCallback<String> callback) {
        // The same key names the file, the task and the stored record, so a later shareVideo for
        // these ids finds this download.
        final String path = cacheDir + mvKey;
        final DownloadErrorCode downloadManager = new DownloadErrorCode(url, path, mvKey, 0L, mvKey);
        RequestParams config = new RequestParams();
        config.setPath(path);
        config.setUrl(mvKey);
        config.setOffset(128000);
        config.setPriority(3);
        config.setName(mvKey);
        downloadManager.setConfig(new NetworkConfigImpl(config, MyApplication.getContext()));
        // This is the same store instance that shareVideo queries through findDownloadFile.
        downloadManager.setOperator(downloadFileStore);
        downloadManager.setProgressListener(new DefaultProgressListener() {
            @Override
            public void onProgressChanged(DownloadFile downloadFile, int progress) {
                super.onProgressChanged(downloadFile, progress);
                // A progress value equal to FINISH marks completion: the record is saved, the path
                // is posted and the task is dropped from runningTasks.
                if (progress == DownloadErrorCode.FINISH) {
                    downloadFileStore.updateFile(downloadFile);
                    postPath(callback, "", downloadFile.getFilePath());
                    if (KGLog.isDebug()) {
                        KGLog.d("NetWorkInterfaceImpl",
                                String.format("下载完成mvId=%s,grid_id=%s,filePath=%s", mvId, gridId, downloadFile.getFilePath()));
                    }
                    synchronized (runningTasks) {
                        if (runningTasks.containsKey(mvKey)) {
                            runningTasks.remove(mvKey);
                        }
                    }
                } else {
                    long haveRead = downloadFile.getHaveRead();
                    long fileSize = downloadFile.getFileSize();
                    // The percent comes from byte counts, not from the progress argument:
                    // 1,500,000 read of 3,000,000 gives 50, and an unknown size of 0 gives 0
                    // instead of dividing by zero.
                    int per = (int) (fileSize > 0 ? 100 * haveRead / fileSize : 0);
                    if (KGLog.isDebug()) {
                        KGLog.d("NetWorkInterfaceImpl",
                                String.format("", mvId, gridId, "haveRead:" + haveRead + " fileSize:" + fileSize));
                    }
                    // Caps the posted value at 100 after taking its absolute value; for example
                    // 130 is posted as 100.
                    per = Math.min(Math.abs(per), 100);
                    postProgress(callback, per);
                }
            }

            @Override
            public void onError(DownloadFile downloadFile, int result) {
                super.onError(downloadFile, result);
                // The download's result code is forwarded as the error code, with an empty
                // message.
                postError(callback, "", result);
                if (KGLog.isDebug()) {
                    KGLog.d("NetWorkInterfaceImpl",
                            String.valueOf("" + result));
                }
            }
        });
        // prepare runs before startTask; the task is registered only after it starts, and an
        // existing entry for the same key is kept.
        downloadManager.prepare();
        downloadManager.startTask();
        synchronized (runningTasks) {
            if (!runningTasks.containsKey(mvKey)) {
                runningTasks.put(mvKey, downloadManager);
            }
        }
    }

    /**
     * The post helpers go through the inherited mainHandler, so callbacks run on that handler's
     * thread rather than on the caller's thread.
     */
    private void postError(final ModuleProvider.ResultCallback<String> callback, final String msg, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(msg, code);
            }
        });

    }

    private void postPath(final ModuleProvider.ResultCallback<String> callback, final String msg, final String path) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(msg, path);
            }
        });
    }

    private void postProgress(final ModuleProvider.ResultCallback<String> callback, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCode(code);
            }
        });

    }
}
