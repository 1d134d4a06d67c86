/*
 * Runs an Android service that downloads accompaniment tracks one at a time. A request comes in
 * through the binder returned by onBind, or through a direct call. Its DownloadFile is recorded
 * with DownloadProviderHelper, and AccompanimentPresenter fetches its URL. The reply reaches
 * onResult, which builds a DownloadTask and hands it to DownloadManager. pendingDownloads is
 * shared by every entry point and acts as a busy guard: while it is non-empty, new requests return
 * before fetching a URL. When a download finishes, fails or gets a bad status, the map is cleared
 * and resumeDownload picks the next entry from the provider.
 */
package com.dalvotix.client.live_audio.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jalratia.wsing.base.BasePresenter;
import com.jalratia.wsing.base.ResultMessage;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.accsong.download.AccDownloadDao;
import com.dalvotix.client.live_audio.accsong.download.AccDownloadObserver;
import com.dalvotix.client.live_audio.accsong.provider.DownloadProviderHelper;
import com.dalvotix.client.live_audio.entity.AccompanimentEntity;
import com.dalvotix.client.live_audio.presenter.AccompanimentPresenter;
import com.dalvotix.client.util.ToolUtils;
import com.zaltatro.download.DownloadFile;
import com.studio.autoupdate.download.DownloadListener;
import com.studio.autoupdate.downloader.DownloadManager;
import com.studio.autoupdate.downloader.DownloadTask;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadAccSongService extends Service implements BasePresenter.Callback, IDownLoadAccSongService, DownloadListener {

    /**
     * Fetches download URLs and updates durations; its replies come back to this service through
     * onResult.
     */
    private AccompanimentPresenter taskManager;
    private AccDownloadObserver downloadCallback;
    private AccDownloadDao accompanimentDao;
    private DownloadManager downloadManager;
    /**
     * Guarded by synchronizing on itself; a non-empty map means a URL request or download is
     * already under way, so only one runs at a time.
     */
    private HashMap<String, DownloadFile> pendingDownloads = new HashMap<>();


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients receive the listener binder, whose methods forward to this service.
        return listener;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("DownLoadAccSongService", "onCreate");
        taskManager = new AccompanimentPresenter("DownLoadAccSongService", this);
        downloadCallback = new AccDownloadObserver(this);
        accompanimentDao = new AccDownloadDao(this);
        // The observer is attached before any task is started, so every state change reaches
        // onStateChanged and onFailed.
        downloadManager = new DownloadManager(accompanimentDao, false);
        downloadManager.setObserver(downloadCallback);
        DownloadProviderHelper.resetStates(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downloadManager.release();
        DownloadProviderHelper.resetStates(this);
        // Drops queued requests under the same tag the presenter was created with in onCreate.
        MyApplication.getRequestQueue().cancelAll("DownLoadAccSongService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("DownLoadAccSongService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 继续下载
     */
    @Override
    public void continueDownload(String hashKey) {
        // Without network only a toast is shown, and neither the provider nor pendingDownloads
        // changes.
        if (!ToolUtils.checkNetwork(MyApplication.getInstance())) {
            ToolUtils.showToast(MyApplication.getInstance(), MyApplication.getInstance().getResources().getString(R.string.http_net_unavailable));
        } else {
            DownloadFile downloadFile = DownloadProviderHelper.getDownload(this, hashKey);
            if (downloadFile != null) {
                // The entry is marked waiting before the busy check, so a request turned away
                // below still leaves it waiting in the provider.
                DownloadProviderHelper.setWaiting(this, hashKey);
                synchronized (pendingDownloads) {
                    // Another entry is active, so this call stops here without starting anything.
                    if (pendingDownloads.size() > 0) {
                        Logger.debug("DownLoadAccSongService", "继续下载，已经有下载文件");
                        return;
                    } else {
                        if (!pendingDownloads.containsKey(hashKey)) {
                            pendingDownloads.put(hashKey, downloadFile);
                        }
                    }
                }
                // A stored URL lets the download start at once, with the stored size cast from
                // long to int. An empty URL sends a new URL request, whose reply arrives in
                // onResult.
                if (!TextUtils.isEmpty(downloadFile.getUrl())) {
                    //说明已经请求过了，可直接下载
                    DownloadTask downloadTask = createDownloadTask(downloadFile.getKey(), downloadFile.getFileName(), downloadFile.getUrl(), downloadFile.getExtName(), (int) downloadFile.getFileSize());
                    downloadManager.start(downloadTask, this);
                } else {
                    //没有下载URl  继续请求
                    taskManager.requestDownloadUrl(downloadFile, "DownLoadAccSongService");

                }
            }
        }
    }

    @Override
    public void onResult(ResultMessage msg, int what) {
        // Code 4 carries the DownloadFile whose request failed. Code 5 carries the JSON response,
        // and msg.getMessage() holds the JSON that describes the request.
        switch (what) {
            case 4: {
                DownloadFile downloadFile = (DownloadFile) msg.getReturnObject();
                if (downloadFile != null) {
                    // State 12 is set and reported through onFailed, which stores it, frees the
                    // slot and moves on to the next entry.
                    downloadFile.setState(12);
                    onFailed(downloadFile, 12);
                    Logger.debug("DownLoadAccSongService", "网络请求失败:" + downloadFile.getFileName() );

                }else{
                    Logger.debug("DownLoadAccSongService", "网络请求失败 DownloadFile is null ");
                }
            }
            break;
            case 5: {
                JSONObject result = (JSONObject) msg.getReturnObject();
                // A missing status reads as -1, so it falls into the else branch below, like any
                // value other than 1.
                int status = result.optInt("status", -1);
                String downloadUrl = result.optString("url");
                String extName = result.optString("extName");
                int fileSize = result.optInt("fileSize");
                int timeLength = result.optInt("timeLength");
                try {
                    JSONObject object = new JSONObject(msg.getMessage());
                    // The length is scaled by 1000, so 215 becomes 215000; a negative value
                    // becomes 0.
                    timeLength = timeLength < 0 ? 0 : timeLength * 1000;
                    String fileName = object.optString("fileName");
                    String key = object.optString("key");
                    // The duration is updated before the status check, so it is saved even when
                    // the download is refused.
                    taskManager.updateDuration(fileName, key, timeLength, "DownLoadAccSongService");
                    // The task path uses the extName from the response, not the fixed m4a that
                    // createDownloadFile stores.
                    if (status == 1) {
                        //开始下载
                        Logger.debug("DownLoadAccSongService", "开始下载-------:" + fileName);
                        DownloadTask downloadTask = createDownloadTask(key, fileName, downloadUrl, extName, fileSize);
                        downloadManager.start(downloadTask, this);
                    } else {
                        Logger.debug("DownLoadAccSongService", "status 不正确");
                        // A refused status frees the slot and starts the next waiting entry.
                        synchronized (pendingDownloads) {
                            pendingDownloads.clear();
                        }
                        resumeDownload();
                    }
                } catch (JSONException e) {
                    // On a parse error only the stack trace is printed; pendingDownloads is not
                    // changed here.
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * 添加下载
     *
     * @param entity
     */
    @Override
    public void addDownload(AccompanimentEntity entity) {
        if (!ToolUtils.checkNetwork(MyApplication.getInstance())) {
            ToolUtils.showToast(MyApplication.getInstance(), MyApplication.getInstance().getResources().getString(R.string.http_net_unavailable));
        } else {
            Logger.debug("DownLoadAccSongService", "开始下载：" + entity.getFileName() );
            String hashKey = entity.getHashKey();
            // An existing entry with the same hash key is reused. Otherwise a new one in state 1
            // is created and inserted.
            DownloadFile downloadFile = DownloadProviderHelper.getDownload(this, hashKey);
            if (downloadFile == null) {
                downloadFile = createDownloadFile(entity);
                DownloadProviderHelper.insert(this, downloadFile);
            }
            synchronized (pendingDownloads) {
                // While busy, the entry is still added to the map, but the URL request is left for
                // later.
                if (pendingDownloads.size() > 0) {
                    Logger.debug("DownLoadAccSongService", "已经有下载文件");
                    if (!pendingDownloads.containsKey(hashKey)) {
                        pendingDownloads.put(hashKey, downloadFile);
                    }
                    return;
                } else {
                    if (!pendingDownloads.containsKey(hashKey)) {
                        pendingDownloads.put(hashKey, downloadFile);
                    }
                }
            }
            // The URL request is sent outside the lock; its reply arrives in onResult.
            taskManager.requestDownloadUrl(downloadFile, "DownLoadAccSongService");
        }
    }


    @Override
    public void removeDownload(String key) {
    }

    @Override
    public void pauseDownload(String key) {
        // The whole map is cleared only when the paused key is in it, so pausing another key
        // leaves the active slot alone. No next download is started here.
        downloadManager.stop(key);
        synchronized (pendingDownloads) {
            if (pendingDownloads.containsKey(key)) {
                pendingDownloads.clear();
            }
        }
    }


    @Override
    public void cancelDownload(String key) {
        // Cancel behaves exactly like pause.
        pauseDownload(key);
    }

    @Override
    public void onFailed(DownloadFile downloadFile, int what) {
        Logger.debug("DownLoadAccSongService", downloadFile.getFileName() + ":下载失败：" + what);
        // The failed state is saved through the DAO before the slot is freed.
        accompanimentDao.update(downloadFile);
        synchronized (pendingDownloads) {
            pendingDownloads.clear();
        }
        resumeDownload();
    }

    @Override
    public void onStateChanged(DownloadFile downloadFile, int state) {
        // Every state change is saved. Only state 5, which the activity treats as a finished file,
        // frees the slot and starts the next entry.
        accompanimentDao.update(downloadFile);

        if (state == 5) {
            Logger.debug("DownLoadAccSongService", "状态：" + state + downloadFile.getFileName() + ":-----进度:" + downloadFile.getProgress());
            synchronized (pendingDownloads) {
                pendingDownloads.clear();
            }
            resumeDownload();
        }
    }

    @Override
    public IBinder asBinder() {
        // Binder clients get the listener from onBind; this method returns null.
        return null;
    }

    //创建下载文件
    private DownloadFile createDownloadFile(AccompanimentEntity entity) {
        DownloadFile downloadFile = new DownloadFile();
        downloadFile.setKey(entity.getHashKey());
        // The path is the file name plus a fixed ".m4a" in the download directory, so "song"
        // becomes ".../song.m4a".
        downloadFile.setState(1);
        downloadFile.setPhoto(entity.getAlbumURL());
        downloadFile.setUserName(entity.getSingerName());
        downloadFile.setFileName(entity.getFileName());
        downloadFile.setFileSize((long) entity.getFileSize());
        downloadFile.setFilePath(buildDownloadPath(entity.getFileName() + ".m4a"));
        downloadFile.setDownloadedSize(0L);
        downloadFile.setExtName("m4a");
        return downloadFile;
    }


    private DownloadTask createDownloadTask(String key, String fileName, String downloadUrl, String extName, int fileSize) {
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setState(0);
        downloadTask.setFileName(fileName);
        downloadTask.setFilePath(buildDownloadPath(fileName + "." + extName));
        downloadTask.setFileSize((long) fileSize);
        downloadTask.setKey(key);
        downloadTask.setUrl(downloadUrl);
        return downloadTask;
    }

    private String buildDownloadPath(String name) {
        File dir = new File(getDownloadDir());
        // Only the last path segment of name is kept, so "a/b.m4a" becomes "<dir>/b.m4a".
        return new File(dir, new File(name).getName()).getAbsolutePath();
    }

    private String getDownloadDir() {
        File fileDir;
        fileDir = new File(Environment.getExternalStorageDirectory() + "/5sing/newdownload/");
        // mkdirs runs on each call and leaves an existing directory as it is.
        fileDir.mkdirs();
        return fileDir.getAbsolutePath();
    }


    /**
     * 回调接口
     */
    IDownLoadAccSongService.Stub listener = new IDownLoadAccSongService.Stub() {

        // Each binder method forwards to the service method of the same name on the outer
        // instance.
        @Override
        public void addDownload(AccompanimentEntity entity) {
            DownLoadAccSongService.this.addDownload(entity);
        }

        @Override
        public void continueDownload(String hashKey) {
            DownLoadAccSongService.this.continueDownload(hashKey);
        }

        @Override
        public void removeDownload(String hashKey) {
            DownLoadAccSongService.this.removeDownload(hashKey);
        }

        @Override
        public void pauseDownload(String hashKey) {
            DownLoadAccSongService.this.pauseDownload(hashKey);
        }

        @Override
        public void cancelDownload(String hashKey) {
            DownLoadAccSongService.this.cancelDownload(hashKey);
        }
    };


    private void resumeDownload() {
        // When the provider has no next entry, the method only logs.
        DownloadFile downloadFile = DownloadProviderHelper.getNextDownload(this);
        if (downloadFile != null) {
            String hashKey = downloadFile.getKey();
            synchronized (pendingDownloads) {
                // This is the same busy guard as in addDownload: the entry is recorded, and a URL
                // is requested only when the map was empty.
                if (pendingDownloads.size() > 0) {
                    Logger.debug("DownLoadAccSongService", "继续下载有下载文件");
                    if (!pendingDownloads.containsKey(hashKey)) {
                        pendingDownloads.put(hashKey, downloadFile);
                    }
                    return;
                } else {
                    if (!pendingDownloads.containsKey(hashKey)) {
                        pendingDownloads.put(hashKey, downloadFile);
                    }
                }
            }

            Logger.debug("DownLoadAccSongService", "继续下载：" + downloadFile.getFileName() );
            taskManager.requestDownloadUrl(downloadFile, "DownLoadAccSongService");

        } else {
            Logger.debug("DownLoadAccSongService", "没有继续下载的文件");
        }
    }


}
