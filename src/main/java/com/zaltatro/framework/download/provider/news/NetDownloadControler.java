/*
 * Runs the song download queue as a lazily created singleton. A request is checked against the
 * database and the in-memory map of active downloaders, and then it either starts a background
 * DownloadThread, stores a waiting row, or records why it could not start. DownloadThread asks the
 * server for a download address when the stored record has no music id, picks a quality, and hands
 * off to download, which builds and starts a MyFileDownloader. The shared progressListener saves
 * progress and, on completion or error, removes the map entry and calls resumeDownload to pull the
 * next pending record, so queued records start in turn. setDownloadService must run before any
 * method that reads service or mOperator.
 */
package com.zaltatro.framework.download.provider.news;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.android.player.DeviceUtils;
import com.zaltatro.android.player.InfoSongLrcManager;
import com.zaltatro.android.player.NetPlayController;
import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.apmlib.apm.ApmEvents;
import com.zaltatro.apmlib.apm.ApmFacade;
import com.zaltatro.apmlib.apm.ApmRecorder;
import com.zaltatro.download.BackUpProgressListener;
import com.zaltatro.download.DebugLog;
import com.zaltatro.download.DefaultProgressListener;
import com.zaltatro.download.DownloadErrorCode;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.HttpFetcher;
import com.zaltatro.download.HttpFetcherFactory;
import com.zaltatro.request.RequestParams;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.CharacterFilter;
import com.zaltatro.framework.download.provider.DownLoadStatistics;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.apm.ApmErrorHelper;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.SongUmsReporter;
import com.dalvotix.client.provider.NetworkAlertManager;
import com.dalvotix.client.ringtone.SongDownloadHelper;
import com.dalvotix.client.setting.QualityActivity;
import com.dalvotix.client.stat.StatHelper;
import com.dalvotix.client.ufl.UflRecorder;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络下载操作类
 */

public class NetDownloadControler implements IDownloadService {

    public static String TAG = NetDownloadControler.class
            .getSimpleName();

    /** 下载上下文 **/
    private Context service;
    /**
     * Database helper built from the context in setDownloadService. It is null until then, so
     * every path that inserts, updates or queries records depends on that call having happened
     * first.
     */
    private KGOperator mOperator;
    /**
     * The single instance, created on the first getInstance call. Nothing here resets it, not even
     * onDestroy.
     */
    private static NetDownloadControler me = null;
    /** 队列下载 **/
    private ConcurrentHashMap<String, MyFileDownloader> mDownloadingSet;

    /**
     * Message kind carried by NotifyMsgEvent. showMsg always posts with this value, 2, so
     * subscribers can tell these toast-style messages apart.
     */
    private final int MSG_SHOW_MESSAGE = 2;


    /**
     * Cached pool that runs every DownloadThread. Threads are created on demand, so the number of
     * concurrent address lookups is bounded only by how many threads are submitted.
     */
    private ExecutorService pool;

    /**
     * Start threshold compared with the active downloader count. A new download starts only while
     * the count is not greater than this value, so with 0 any request waits as soon as one
     * downloader is registered. Example: one entry in mDownloadingSet gives 1 > 0, so the request
     * is stored with state 4 instead of starting.
     */
    private int maxLine = 0;

    /**
     * Retry budget that startDownload(Song, DownloadFile, String) restores before each fresh
     * attempt.
     */
    private final int retryMax = 2;
    /**
     * Remaining retries, decremented by retryDownload(Song). It is one instance field shared by
     * every download rather than kept per song.
     */
    private int retry = 0;
    /**
     * When true, download uses the song's backup URL and does not start a new APM timing. onError
     * sets it before a retry, and only startDownload(Song, DownloadFile, String) clears it again.
     */
    private boolean isRetry = false;

    /**
     * Tracks the APM timing for the downloadFile event. It becomes 1 after recordStart in
     * download, 2 when completion ends the timing, 3 after an error report, and 4 after a stop.
     * Every end or report call checks for 1 first, so each started timing is closed at most once.
     */
    private int ApmStart = 0;
    /**
     * Private, so getInstance is the only way to get an instance. Subscribing to EventBus here
     * lets onEventMainThread receive NotifyDownEvent until onDestroy unregisters.
     */
    private NetDownloadControler() {
        // Keyed by the file key from buildFileKey and holding the downloaders that have been
        // started. Its size is the count every queue check compares with maxLine. Compound checks
        // synchronize on the map itself.
        mDownloadingSet = new ConcurrentHashMap<String, MyFileDownloader>();
        DebugLog.setDebug(KGLog.isDebug());
        pool = Executors.newCachedThreadPool();
        EventBus.getDefault().register(this);
    }

    /**
     * Must be called before the other methods: it stores the context, creates the database
     * operator and initialises the notification helper. The context is cast to DownloadService, so
     * any other kind of Context throws ClassCastException here.
     */
    public void setDownloadService(Context service) {
        this.service = service;
        mOperator = new KGOperator(service);
        // 注册下载监听器
        DownloadNotificationOperation.getInstance().init((DownloadService) service);
        DownloadNotificationOperation.getInstance().showNotification();
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers NotifyDownEvent on the main thread. The event only calls resumeDownload,
     * so each post is one attempt to start the next pending record.
     */
    public void onEventMainThread(NotifyDownEvent event) {
        resumeDownload();
    }

    /**
     * Synchronized on the class, so two threads calling at the same time still share one instance
     * and one EventBus registration.
     */
    public synchronized static NetDownloadControler getInstance() {

        if (me == null) {
            me = new NetDownloadControler();
        }
        return me;
    }

    /**
     * Number of active downloaders, 0 when the map is empty. Taking the map lock keeps the count
     * consistent with the check-then-put blocks elsewhere that lock the same map.
     */
    private int getFileDownloadsize() {
        synchronized (mDownloadingSet) {
            return mDownloadingSet != null && mDownloadingSet.size() > 0 ? mDownloadingSet.size() : 0;
        }
    }

    /**
     * 创建下载文件
     */
    public static DownloadFile createDownloadFile(Song song, int state, Context service) {
        // Builds a DownloadFile from the song's current fields with the given state but does not
        // save it; callers either insert it through mOperator or pass it to a thread. Because the
        // path comes from getCachePath, building the record also creates the cache folders.
        String key = NetPlayController.buildFileKey(song);
        String path = getCachePath(song, service);
        KGLog.e(TAG, "path：" + path);
        String fname = song.getName();
        KGLog.e(NetPlayController.logTag, "fname：" + fname);
        String url = song.getDownloadUrl();
        DownloadFile downloadFile = new DownloadFile();
        downloadFile.setKey(key);
        downloadFile.setSong(song);
        downloadFile.setFileName(fname);
        downloadFile.setFilePath(path);
        downloadFile.setState(state);
        downloadFile.setLyrics(song.getLyrics());
        downloadFile.setFormat(song.getFormat());
        downloadFile.setQuality(String.valueOf(song.getQuality()));
        downloadFile.setUserId(String.valueOf(song.getDownloadUserID()));
        // A URL containing transcoding gets size 0 instead of the song's stated size. A stored
        // size of 0 later sends DownloadThread to its last branch, which reads song.getFileSize()
        // again.
        if (url.contains("transcoding")) {
            downloadFile.setFileSize(0L);
        } else {
            downloadFile.setFileSize(song.getFileSize());
        }
        downloadFile.setUrl(url);
        downloadFile.setPhoto(song.getPhoto());
        downloadFile.setUserName(song.getUserName());
        return downloadFile;
    }

    /**
     * 开始下载
     */
    @Override
    public void startDownload(Song song) {
        /**数据库中查找数据 **/
        String key = NetPlayController.buildFileKey(song);
        // Looks up a stored row for this key, passing state 12 and the song's download user id.
        // When that row's file exists on disk, the block below decides whether the song is already
        // done or must be fetched again.
        DownloadFile downloadFile = KGDBDownloadOperation.queryDownloadFile(service, key,
                12, song.getDownloadUserID());
        if (downloadFile != null && downloadFile.getFilePath() != null
                && new File(downloadFile.getFilePath()).isFile()) {
            KGLog.e(TAG, "已下载：" + downloadFile.getDownloadedSize());
            KGLog.e(TAG, "文件大小：" + downloadFile.getFileSize());
            // The row counts as finished when its state is 12 or its downloaded byte count equals
            // its size. Only a matching quality string ends the request, so asking for another
            // quality replaces the file. Example: stored quality "2" with a requested quality of 3
            // falls through and downloads again.
            if (downloadFile.getState() == 12
                    || (downloadFile.getDownloadedSize() == downloadFile.getFileSize())) {
                KGLog.e(TAG, "已经下载");
                String w = downloadFile.getQuality();
                String quality = String.valueOf(song.getQuality());
                if (w.equals(quality)) {
                    showMsg(song.getName() + ":已下载");
                    return;
                }
            }

            // 需要重新下载
            if (!DeviceUtils.hasNetwork(service)) {
                // The existing row keeps its place but is marked 13, the state this class writes
                // whenever no network is found.
                updateFileState(downloadFile, 13);
                showNotification();
                // 回调 无网络
                showMsg(service.getString(R.string.http_net_unavailable));
                return;
            }
            if (!DeviceUtils.isExternalStorageMounted()) {
                updateFileState(downloadFile, 14);
                showNotification();
                showMsg(service.getString(R.string.no_enough_space));
                return;
            }
            if (!DeviceUtils.hasEnoughStorage()) {
                updateFileState(downloadFile, 15);
                showNotification();
                showMsg(service.getString(R.string.no_enough_space));
                return;
            }
            // The old file and its row are removed before the new attempt. downloadFile is cleared
            // so the checks below create a fresh row if they refuse to start.
            new File(downloadFile.getFilePath()).delete();
            KGDBDownloadOperation.deleteDownloadFile(service, key);
            downloadFile = null;
        }
        /** 内存中查找 **/
        synchronized (mDownloadingSet) {
            // A key already in the active map is being downloaded right now, so the request only
            // shows the queued message and changes nothing.
            if (mDownloadingSet.containsKey(NetPlayController.buildFileKey(song))) {
                KGLog.e(TAG, "正在下载");
                showMsg("已加入“我的”下载列表");
                return;
            }
        }
        // 小于最大并发数量,就立即开始下载
        int downloadCount = getFileDownloadsize();
        // With maxLine at 0, any registered downloader makes this song a new row in state 4, which
        // resumeDownload picks up after the current download completes or fails.
        if (downloadCount > maxLine) {// 当前线程不止一个
            KGLog.e(TAG, "当前正有文件在下载。。。。。");
            downloadFile = createDownloadFile(song, 4,
                    service);
            mOperator.insertFile(downloadFile);
            showNotification();
            // 回调 加入下载列表
            showMsg("已加入“我的”下载列表");
            return;
        }

        if (!DeviceUtils.hasNetwork(service)) {// 无网络
            // A row is inserted only when none exists. A row found earlier whose file was not on
            // disk is left with its old state.
            if (downloadFile == null) {
                downloadFile = createDownloadFile(song, 13,
                        service);
                mOperator.insertFile(downloadFile);
                showNotification();
            }
            // 回调 无网络
            showMsg(service.getString(R.string.http_net_unavailable));
            return;
        }
        if (!DeviceUtils.isExternalStorageMounted()) {// 无SD卡
            if (downloadFile == null) {
                downloadFile = createDownloadFile(song, 14,
                        service);
                mOperator.insertFile(downloadFile);
                showNotification();
            }
            // 回调 无法获取存储空间
            showMsg(service.getString(R.string.no_enough_space));
            return;
        }
        if (!DeviceUtils.hasEnoughStorage()) {// 存储空间不足
            if (downloadFile == null) {
                downloadFile = createDownloadFile(song,
                        15, service);
                mOperator.insertFile(downloadFile);
                showNotification();
            }
            // 回调 无法获取存储空间
            showMsg(service.getString(R.string.no_enough_space));
            return;
        }

        // On wifi, or when isNetworkDownloadAlert returns true, the download starts at once on a
        // pool thread.
        if (NetWorkUtil.getNetworkType(service).equals("wifi")) {
            showMsg("已加入“我的”下载列表");
            showNotification();
            startDownload(song, downloadFile, "startDownload");
            return;
        }
        if (AppPreference.getInstance().isNetworkDownloadAlert()) {
            showMsg("已加入“我的”下载列表");
            showNotification();
            startDownload(song, downloadFile, "startDownload");
            return;
        }

        // Otherwise a DownloadNotifyEvent is posted for a subscriber to handle the non-wifi case.
        // Nothing is stored or started here, and 1 is the last argument.
        EventBus.getDefault().post(new DownloadNotifyEvent("非wifi提醒 startDownload", 1, song,
                downloadFile, "非wifi提醒 startDownload", 1));
    }

    /**
     * Entry point for a fresh attempt: it resets the retry budget to retryMax and switches back to
     * the primary URL before queueing the thread. onError calls startDownloadThread directly
     * instead, so retries keep the reduced budget and the backup URL.
     */
    public void startDownload(Song song, DownloadFile downloadFile, String tag) {
        retry = retryMax;
        isRetry = false;
        startDownloadThread(song, downloadFile, tag);
    }

    /**
     * 显示已存在的文件列表
     */
    @Override
    public synchronized void showNotification() {
        // Synchronized, so refreshes coming from pool threads, the progress listener and the main
        // thread run one at a time.
        KGLog.e(TAG, "修改通知栏");
        DownloadNotificationOperation.getInstance().notifyChangedNotification();
    }

    /**
     * 发送消息给Activity更新界面
     *
     * @param msg
     */
    public void showMsg(String msg) {
        // Posts on EventBus instead of touching the UI, so download threads can call it too.
        EventBus.getDefault().post(
                new NotifyMsgEvent(msg, MSG_SHOW_MESSAGE));
    }

    /**
     * 停止下载并不删除
     *
     * @param musicID 音乐ID
     */
    @Override
    public void pauseDownload(String musicID) {
        // Pause path: stops the active downloader, or marks a still-waiting record as paused, and
        // then starts the next pending record.
        stop(musicID, true);
    }

    /**
     * 停止下载并不删除
     *
     * @param musicID 音乐ID
     */
    @Override
    public void pauseDownloadKey(String musicID) {
        // Stops and removes an active downloader the same way stop does. Unlike stop, it neither
        // pauses a pending row nor calls resumeDownload, so the queue does not move on.
        if (TextUtils.isEmpty(musicID))
            return;
        synchronized (mDownloadingSet) {
            MyFileDownloader lFileDownloader = mDownloadingSet.get(musicID);
            KGLog.e(TAG, "停止下载1");
            if (lFileDownloader != null) {
                KGLog.e(TAG, "停止下载2");
                lFileDownloader.stop();
                // Ends the open APM timing and sets the marker to 4, so a completion or error
                // callback arriving after the stop does not end it again.
                if (ApmStart == 1) {
                    ApmRecorder.getInstance().recordEnd(ApmEvents.downloadFile, -2L);
                    KGLog.d("ApmReportUtil", "apmReportE6Code");
                    ApmStart = 4;
                }
                mDownloadingSet.remove(musicID);
            } else {
                KGLog.e(TAG, "停止暂无");
            }
        }
    }

    /**
     * 停止下载
     *
     * @param musicID 音乐ID
     */
    private void stop(String musicID, boolean isPause) {
        // Stop and removal happen under the map lock, so a completion callback cannot remove the
        // same key in between.
        if (!TextUtils.isEmpty(musicID)) {
            synchronized (mDownloadingSet) {
                MyFileDownloader lFileDownloader = mDownloadingSet.get(musicID);
                KGLog.e(TAG, "停止下载1");
                if (lFileDownloader != null) {
                    KGLog.e(TAG, "停止下载2");
                    lFileDownloader.stop();
                    if (ApmStart == 1) {
                        ApmRecorder.getInstance().recordEnd(ApmEvents.downloadFile, -2L);
                        KGLog.d("ApmReportUtil", "apmReportE6Code");
                        ApmStart = 4;
                    }
                    mDownloadingSet.remove(musicID);
                } else {
                    KGLog.e(TAG, "停止下载 3");
                    // The id is not active. On pause the record may still be waiting in the
                    // database, so pausePendingDownload marks it.
                    if (isPause) {
                        pausePendingDownload(musicID);
                    }
                }
            }
        }
        // Runs outside the lock. A pause moves the queue on to the next pending record, while a
        // full stop deletes the record for this id through mOperator.
        if (isPause)
            resumeDownload();
        else
            mOperator.deleteFile(musicID);
    }

    /**
     * 开始下载线程
     *
     * @param tag
     */
    private void startDownloadThread(Song song, DownloadFile downloadFile, String tag) {
        // Copies the user name and photo from the stored record onto the song, so the downloader
        // and the notifications use the stored values rather than whatever the song carried.
        KGLog.e(TAG, tag);
        if (song != null && downloadFile != null) {
            song.setUserName(downloadFile.getUserName());
            song.setPhoto(downloadFile.getPhoto());
        }
        DownloadThread lDownloadThread = new DownloadThread(song, downloadFile);
        // run also lowers the priority with Process.setThreadPriority on whichever pool thread
        // ends up executing it.
        lDownloadThread.setPriority(Thread.MIN_PRIORITY + 2);
        pool.execute(lDownloadThread);
    }

    /**
     * 继续下载
     */
    public void resumeDownload() {
        // Takes one pending record from the database and either starts it or marks it and recurses
        // to try another. Every completion, error and failed-lookup path ends up here, which is
        // what moves the queue forward.
        DownloadFile downloadFile = mOperator.queryFilePend();
        if (KGLog.isDebug()) {
            if (downloadFile != null) {
                KGLog.d(TAG, "开始下载：" + downloadFile.getFileName() + "  音质：" + downloadFile.getQuality());
            }
        }
        if (downloadFile != null) {
            if (!DeviceUtils.hasNetwork(service)) {
                KGLog.e(TAG, "自动继续下载:无网络");
                // After the state change, the recursive call asks queryFilePend for another
                // record. When none is left, it reaches the else branch at the end and only
                // refreshes the notification.
                updateFileState(downloadFile, 13);
                resumeDownload();
                showNotification();
                return;
            }

            if (!DeviceUtils.isExternalStorageMounted()) {
                KGLog.e(TAG, "自动继续下载:无SD卡");
                updateFileState(downloadFile, 14);
                resumeDownload();
                showNotification();
                return;
            }
            if (!DeviceUtils.hasEnoughStorage()) {
                KGLog.e(TAG, "自动继续下载:存储空间不足");
                updateFileState(downloadFile,
                        15);
                resumeDownload();
                showNotification();
                return;
            }
            // Records in state 16 are skipped without a state change before the recursive call.
            if (downloadFile.getState() == 16) { // 收费歌曲
                KGLog.e(TAG, "自动继续下载:收费歌曲");
                resumeDownload();
                showNotification();
                return;
            }
        }
        int downloadCount = getFileDownloadsize();
        // 如果当前队列没满，下一个任务开始下载
        if (downloadCount > maxLine && downloadFile != null) {// 当前线程不止一个
            KGLog.e(TAG, "resumeDownload 当前正有文件在下载。。。。。");
            updateFileState(downloadFile, 4);
            showNotification();
            return;
        }
        if (downloadFile != null && downloadFile.getSong() != null) {
            if (NetWorkUtil.getNetworkType(service).equals("wifi")) {
                startDownload(downloadFile.getSong(), downloadFile, "继续下载");
                return;
            }
            if (AppPreference.getInstance().isNetworkDownloadAlert()) {
                startDownload(downloadFile.getSong(), downloadFile, "继续下载");
                return;
            }

            // Same non-wifi event as startDownload, but with 0 instead of 1 as the last argument.
            EventBus.getDefault().post(new DownloadNotifyEvent("非wifi提醒 resumeDownload", 1, downloadFile.getSong(),
                    downloadFile, "非wifi提醒 resumeDownload", 0));
        } else {
            showNotification();
            KGLog.e(TAG, "没有等待的歌曲");
        }
    }

    /**
     * Reads the quality chosen in settings under the "down" key. run uses it only when the song
     * carries no quality of its own, that is, a value below 1.
     */
    private int getQuality() {
        final int quality = QualityActivity.getQuality(
                BaseApplication.getBaseContext(), "down");
        return quality;
    }

    /**
     * Builds and starts the file transfer for a song whose URL is already known. It fetches the
     * lyric first, registers the downloader in mDownloadingSet and attaches progressListener,
     * which handles everything that happens to the transfer afterwards.
     */
    private void download(long filesize, long existPos, Song song) {
        final InfoSongLrcManager instance = InfoSongLrcManager.getInstance(service);
        instance.fetchLyric(song, service);
        String key = NetPlayController.buildFileKey(song);
        DownloadFile downloadFile = null;
        try {
            UflRecorder.addRecord(service, song, "download");
            KGLog.e(TAG, filesize + " 开始下载：" + song.getName() + " retry:" + isRetry);
            KGLog.e(TAG, filesize + " 开始下载URL：" + song.getDownloadUrl() + " backup:"
                    + song.getDownloadBackupUrl());
            String path = getCachePath(song, service);
            KGLog.e(TAG, "path：" + path);
            // 重试时使用备用地址
            String url = isRetry ? song.getDownloadBackupUrl() : song.getDownloadUrl();
            String resPhoto = song.getPhoto();
            String userName = song.getUserName();
            String fname = song.getName();
            KGLog.e(TAG, "fname：" + fname);
            KGLog.e(TAG, "resPhoto：" + resPhoto);
            KGLog.e(TAG, "userName：" + userName);
            KGLog.e(TAG, "filesize2：" + filesize);
            KGLog.e(TAG, "UserID：" + song.getDownloadUserID());
            // The key serves as map key, record key and cache key, so the active map, the database
            // and the cache all refer to the same song.
            MyFileDownloader fileDownloader = new MyFileDownloader(url, path,
                    fname, filesize, key);

            RequestParams requestParams = new RequestParams();
            requestParams.setPath(path);
            requestParams.setUrl(fname);
            requestParams.setSize(filesize);
            requestParams.setOffset(128000);
            requestParams
                    .setLength(3);
            requestParams.setRetryTimes(3);
            requestParams.setName(key);
            fileDownloader.setExt4(String.valueOf(song.getDownloadUserID()));
            KGDownloadConfig config = new KGDownloadConfig(requestParams, service);
            fileDownloader.setConfig(config);
            fileDownloader.setOperator(mOperator);
            // prepare runs before getDownloadFile so the record exists. The setters below then
            // overwrite it with this song's path, size, quality, format and user.
            fileDownloader.prepare();

            downloadFile = fileDownloader.getDownloadFile();
            downloadFile.setKey(key);
            downloadFile.setSong(song);
            downloadFile.setFileName(fname);
            downloadFile.setFilePath(path);
            downloadFile.setFileSize(filesize);
            downloadFile.setRetryCount(3);
            downloadFile.setLyrics(song.getLyrics());
            downloadFile.setFormat(song.getFormat());
            downloadFile.setQuality(String.valueOf(song.getQuality()));
            downloadFile.setUserId(String.valueOf(song.getDownloadUserID()));
            downloadFile.setCacheKey(key);
            downloadFile.setExtName(song.getFormat());

            downloadFile.setUrl(url);
            downloadFile.setPhoto(resPhoto);
            downloadFile.setUserName(userName);

            KGLog.e(TAG, "download:" + filesize);
            // The listener is attached before startTask, so the first progress update and any
            // early error reach it.
            fileDownloader.setProgressListener(progressListener);
            // 加入下载队列，请求后台下载
            synchronized (mDownloadingSet) {
                // The downloader is put in only when the key is absent, so an existing downloader
                // under the same key stays in the map.
                if (!mDownloadingSet.containsKey(key))
                    mDownloadingSet.put(key, fileDownloader);
            }
            // The APM timing starts only on a first attempt, so a retry with the backup URL
            // continues the same measurement instead of restarting it.
            if (!isRetry) {
                ApmStart = 1;
                ApmRecorder.getInstance().recordStart(ApmEvents.downloadFile, -2L);
                KGLog.d("ApmReportUtil", "start");
            }
            fileDownloader.startTask();
            showNotification();
        } catch (Exception e) {
            // Any failure while building or starting the transfer: the key leaves the active map,
            // the record is set to state 11 (the in-memory one, or the database copy if none was
            // built yet), and the queue moves on.
            e.printStackTrace();
            synchronized (mDownloadingSet) {
                mDownloadingSet.remove(key);
            }
            DownloadFile failed = downloadFile != null ? downloadFile : mOperator.queryFile(key);
            if (failed != null) {
                updateFileState(failed, 11);
            }
            resumeDownload();
            showNotification();
        }
    }

    /**
     * Uses up one retry while the counter is between 0 and retryMax. After startDownload sets it
     * to 2, it returns true for 2, 1 and 0 and false once the counter reaches -1, which allows up
     * to three backup-URL retries per fresh start.
     */
    private boolean retryDownload(Song song) {
        if (retry >= 0 && retry <= retryMax) {
            retry--;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 下载线程
     *
     */
    private class DownloadThread extends Thread {
        /**
         * The song to download and its stored record. downloadFile is null when startDownload had
         * no usable row, which sends run straight to the last branch, where the song's own size is
         * used.
         */
        private Song song;
        private DownloadFile downloadFile;
        /**
         * Each thread gets its own fetcher for the address lookup. Only the lookup's exception
         * path closes it.
         */
        private final HttpFetcher httpConn = (HttpFetcher) HttpFetcherFactory.createFetcher(false);

        public DownloadThread(Song song, DownloadFile downloadFile) {
            this.song = song;
            this.downloadFile = downloadFile;
        }

        @Override
        public void run() {
            // Decides how to begin: skip records in state 16, ask the server for an address when
            // the record has no music id, reuse the stored size when it has one, and otherwise use
            // the song's size.
            super.run();
            try {
                Process
                        .setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                if (downloadFile != null
                        && downloadFile.getState() == 16) {
                    // 收费歌曲
                    KGLog.e(TAG, "收费歌曲，直接跳过");
                    resumeDownload();
                    showNotification();
                    return;
                }
                // An empty music id means no address has been resolved for this record yet, so it
                // is set to 4 while the server lookup runs.
                if (downloadFile != null
                        && TextUtils.isEmpty(downloadFile.getMusicId())) {
                    KGLog.e(TAG, "数据库中没有下载地址");
                    updateFileState(downloadFile,
                            4);
                    try {
                        String result;
                        // UGC songs use the WsingApi endpoint, signed with the login sign plus the
                        // song's hash, id and getRq value. Other songs call the permission
                        // endpoint and start the getDownloadUrl APM timing first.
                        if (song.isUGC()) {
                            String params = String.format(ApiUrls.kgBaseUrl + "api.php?m=WsingApi" +
                                            "&f=getDownloadUrl&sign=%s&hash=%s&id=%s&incr_id=%s",
                                    UserApi.getLoginSign(service), song.getHash(), song.getId(), song.getRq());
                            result = httpConn.fetchText(params);
                        } else {
                            KGLog.d("ApmReportUtil", "APM_GET_DOWNLOAD_URL start");
                            ApmRecorder.getInstance().recordStart(ApmEvents.getDownloadUrl, -2L);
                            result = httpConn.fetchText(ApiUrls.apiBaseUrl + "songdownload/newGetPermission?songid="
                                    + song.getId() + "&songtype=" + song.getType() + "&sign="
                                    + UserApi.getLoginSign(service));
                        }
                        // For non-UGC songs, this parse throws JSONException on malformed text
                        // before any branch runs, and the catch below reports it as a network-type
                        // error.
                        if (!song.isUGC()) {
                            if (!TextUtils.isEmpty(result)) {
                                // 校验返回内容是否为合法的JSON
                                new JSONObject(result);
                            }
                        }
                        if (!TextUtils.isEmpty(result)) {
                            final JSONObject object = new JSONObject(result);
                            // 处理歌曲下载URL结果
                            if (song.isUGC()) {
                                // UGC response: return code 11208 becomes state 10 and any other
                                // failure becomes state 11. A failure is reported with the song's
                                // details, and the queue moves on.
                                LogicResult status = ResponseParser.getInstance().parseCode(object);
                                if (!status.isSuccess()) {
                                    if (this.song != null) {
                                        downloadReport(this.song.getStrType(), "失败",
                                                status.getMessage(),
                                                String.valueOf(this.song.getId()), this.song.getName(), this.song.getPlayPage());
                                    }
                                    if (status.getReturnCode() == 11208) {
                                        updateFileState(downloadFile,
                                                10);
                                    } else {
                                        updateFileState(downloadFile,
                                                11);
                                    }
                                    resumeDownload();
                                    showNotification();
                                } else {
                                    UflRecorder.addRecord(service, song, "download");
                                    // The login sign is passed to every URL getter. The branches
                                    // try the S, H and L addresses in that order and record the
                                    // choice on the song as quality 1, 2 or 3 before calling
                                    // download with that size.
                                    final QualityFile parseQualityFile = NetPlayController.parseQualityFile(object.optString("data"));
                                    String sign = UserApi.getLoginSign(service);
                                    // The song is read back from the record rather than taken from
                                    // the thread's field, so a record without a song stops here
                                    // with a message.
                                    Song s = downloadFile.getSong();
                                    if (s == null) {
                                        showMsg("song is null");
                                        resumeDownload();
                                        showNotification();
                                        return;
                                    }
                                    if (!TextUtils.isEmpty(parseQualityFile.getSQualityUrl(sign))) {
                                        s.setDownload(parseQualityFile.getSQualityFormat(), parseQualityFile.getSQualityUrl(sign), parseQualityFile.getSQualityBackupUrl(sign),
                                                1, UserApi.getUserId(), parseQualityFile.getSQualitySize());
                                        KGLog.e(TAG, "开始下载:" + parseQualityFile.getSQualityUrl(sign));
                                        download(parseQualityFile.getSQualitySize(), 0, s);
                                    } else if (!TextUtils.isEmpty(parseQualityFile.getHQualityUrl(sign))) {
                                        s.setDownload(parseQualityFile.getHQualityFormat(), parseQualityFile.getHQualityUrl(sign), parseQualityFile.getHQualityBackupUrl(sign),
                                                2, UserApi.getUserId(), parseQualityFile.getHQualitySize());
                                        KGLog.e(TAG, "开始下载:" + parseQualityFile.getHQualityUrl(sign));
                                        download(parseQualityFile.getHQualitySize(), 0, s);
                                    } else if (!TextUtils.isEmpty(parseQualityFile.getLQualityUrl(sign))) {
                                        s.setDownload(parseQualityFile.getLQualityFormat(), parseQualityFile.getLQualityUrl(sign), parseQualityFile.getLQualityBackupUrl(sign),
                                                3, UserApi.getUserId(), parseQualityFile.getLQualitySize());
                                        KGLog.e(TAG, "开始下载:" + parseQualityFile.getLQualityUrl(sign));
                                        download(parseQualityFile.getLQualitySize(), 0, s);
                                    } else {
                                        updateFileState(downloadFile,
                                                11);
                                        resumeDownload();
                                        showNotification();
                                    }
                                }
                            } else {
                                // Standard response: the return code decides what happens. The
                                // local song here is the record's song and shadows the thread's
                                // own field.
                                LogicResult status = ResponseParser.getInstance().parseStandard(object);
                                final String data = object.optString("data");
                                final Song song = downloadFile.getSong();
                                switch (status.getReturnCode()) {
                                    case 1000:
                                    case 1001:
                                    case 1002:
                                    case 1003:
                                    case 1004:
                                    case 1005:
                                    case 1016: {
                                        // These codes are stored as the record's state unchanged;
                                        // for example, 1003 becomes state 1003.
                                        updateFileState(downloadFile, status.getReturnCode());
                                        resumeDownload();
                                        showNotification();
                                        break;
                                    }
                                    case 1006: {
                                        // 1006 is stored as state 16, which resumeDownload,
                                        // restartDownload and run all skip from then on.
                                        updateFileState(downloadFile, 16);
                                        resumeDownload();
                                        showNotification();
                                        break;
                                    }
                                    // Only 1008, 1009 and 1010 carry a usable address. The data
                                    // string is parsed into a QualityFile and one quality is
                                    // chosen from it.
                                    case 1008:
                                    case 1009:
                                    case 1010:
                                        KGLog.e(TAG, "Result:" + data);
                                        if (song == null) {
                                            showMsg("song is null");
                                            resumeDownload();
                                            showNotification();
                                            ApmFacade.reportPositionValue(ApmEvents.getDownloadUrl,
                                                    "00", "9903252", true);
                                            KGLog.d("ApmReportUtil", "APM_GET_DOWNLOAD_URL apmReportE2Code 2");
                                            return;
                                        }
                                        final QualityFile parseQualityFile = NetPlayController.parseQualityFile(data);
                                        // All three quality URLs are empty: the song is reported
                                        // as a failure, the record is set to 17, and the APM
                                        // timing is left unended because of the return.
                                        if (TextUtils.isEmpty(parseQualityFile.getHQualityUrl())
                                                && TextUtils.isEmpty(parseQualityFile.getLQualityUrl())
                                                && TextUtils.isEmpty(parseQualityFile.getSQualityUrl())) {
                                            showMsg("未找到歌曲信息");
                                            if (song != null) {
                                                downloadReport(song.getStrType(), "失败", "下载地址不正确",
                                                        String.valueOf(song.getId()), song.getName(), song.getPlayPage());
                                            }
                                            updateFileState(downloadFile,
                                                    17);
                                            resumeDownload();
                                            showNotification();
                                            ApmFacade.reportPositionValue(ApmErrorHelper.addSongData(ApmEvents.getDownloadUrl, song),
                                                    "00", "9903253", true);
                                            KGLog.d("ApmReportUtil", "APM_GET_DOWNLOAD_URL apmReportE2Code 3");
                                            return;
                                        }
                                        // The song's own quality wins when it is 1 or more;
                                        // otherwise the settings value is used. Example: song
                                        // quality 0 and setting 2 give qtype 2, so H is tried
                                        // first, then S, then L.
                                        int qtype = getQuality();
                                        if (song.getQuality() >= 1) {
                                            qtype = song.getQuality();
                                        }
                                        // sqdl holds format, URL, size as text and backup URL at
                                        // indexes 0 to 3. A null result means no quality flag
                                        // matched, which sets state 18.
                                        String[] sqdl = createQualityToSong(parseQualityFile,
                                                qtype);
                                        if (sqdl != null) {
                                            song.setDownload(sqdl[0], sqdl[1],
                                                    sqdl[3], qtype, UserApi.getUserId(), Integer.parseInt(sqdl[2]));
                                            KGLog.e(TAG, "开始下载:" + sqdl[1]);
                                            download(Integer.parseInt(sqdl[2]), 0, song);
                                        } else {
                                            showMsg("未找到歌曲信息");
                                            updateFileState(downloadFile,
                                                    18);
                                            resumeDownload();
                                            showNotification();
                                            ApmFacade.reportPositionValue(ApmEvents.getDownloadUrl,
                                                    "00", "9903254", true);
                                            KGLog.d("ApmReportUtil", "APM_GET_DOWNLOAD_URL apmReportE2Code 4");
                                            return;
                                        }
                                        break;
                                    // 200053 stores the server's message and code through
                                    // updateFileErrorMsg instead of setting a state.
                                    case 200053:
                                        updateFileErrorMsg(downloadFile,
                                                status.getMessage(), status.getReturnCode());
                                        resumeDownload();
                                        showNotification();
                                        if (song != null) {
                                            downloadReport(song.getStrType(), "失败", status.getMessage(),
                                                    String.valueOf(song.getId()), song.getName(), song.getPlayPage());
                                        }
                                        break;
                                    // These codes store the message as well. If data is a
                                    // non-empty JSON object with an albumId, the record's album
                                    // extension gets message|msg|code|albumId; for example,
                                    // message X, msg Y, code 200050 and album 7 give X|Y|200050|7.
                                    // The length check skips data of two characters or fewer, such
                                    // as {}.
                                    case 200049:
                                    case 200050:
                                    case 200051:
                                    case 200052: {
                                        updateFileErrorMsg(downloadFile,
                                                status.getMessage(), status.getReturnCode());
                                        if (!TextUtils.isEmpty(data)
                                                && data.length() > 2) {
                                            JSONObject jo = new JSONObject(data);
                                            if (jo.length() > 0) {
                                                String msg = jo.optString("msg");
                                                String albumId = jo.optString("albumId", null);
                                                String message = status.getMessage();
                                                int returnCode = status.getReturnCode();
                                                if (!TextUtils.isEmpty(albumId)) {
                                                    String s = String.format("%s|%s|%s|%s", message, msg, returnCode, albumId);
                                                    updateFileAlbumExt(downloadFile, s);
                                                }
                                            }
                                        }
                                        resumeDownload();
                                        showNotification();
                                        break;
                                    }
                                    // Any other code sets state 19 and reports the failure with
                                    // the server's message.
                                    default: // 其他错误信息
                                        if (song != null) {
                                            downloadReport(song.getStrType(), "失败", status.getMessage(),
                                                    String.valueOf(song.getId()), song.getName(), song.getPlayPage());
                                        }
                                        // 请求下载的错误码不明
                                        updateFileState(downloadFile,
                                                19);
                                        resumeDownload();
                                        showNotification();
                                        break;
                                }
                                // Ends the getDownloadUrl timing after every non-UGC code. The
                                // early returns in the 1008 to 1010 case never reach this line.
                                ApmRecorder.getInstance().recordEnd(ApmEvents.getDownloadUrl, -2L);
                                KGLog.d("ApmReportUtil", "APM_GET_DOWNLOAD_URL end");
                            }
                        } else {
                            // Empty response: state 11, plus an APM position report for non-UGC
                            // songs.
                            updateFileState(downloadFile, 11);
                            resumeDownload();
                            showNotification();
                            if (this.song != null && !this.song.isUGC()) {
                                ApmFacade.reportPositionValue(ApmErrorHelper.addSongData(ApmEvents.getDownloadUrl, this.song),
                                        "00", "9903251", true);
                            }
                        }
                    } catch (Exception ex) {
                        // Lookup failure. For non-UGC songs, the exception is wrapped in an
                        // anonymous VolleyError typed NETWORK for the APM helper; a
                        // TaggedException's code becomes the status, and an AppException's inner
                        // cause is used when present. Other exception types are not reported. In
                        // every case the record goes to 11 and the queue moves on.
                        try {
                            if (this.song != null && !this.song.isUGC()) {
                                if (ex instanceof TaggedException) {
                                    TaggedException e = (TaggedException) ex;
                                    VolleyError volleyError = new VolleyError() {
                                        @Override
                                        public TYPE getType() {
                                            return TYPE.NETWORK;
                                        }
                                    };
                                    volleyError.setStatusCode(e.getCode());
                                    ApmErrorHelper.reportVolleyError(
                                            ApmErrorHelper.addSongData(ApmEvents.getDownloadUrl, this.song), volleyError, "00");
                                } else if (ex instanceof JSONException) {
                                    VolleyError volleyError = new VolleyError(ex) {
                                        @Override
                                        public TYPE getType() {
                                            return TYPE.NETWORK;
                                        }
                                    };
                                    ApmErrorHelper.reportVolleyError(
                                            ApmErrorHelper.addSongData(ApmEvents.getDownloadUrl, this.song), volleyError, "00");
                                } else if (ex instanceof AppException) {
                                    VolleyError volleyError = new VolleyError(((AppException) ex).getException() != null ? ((AppException) ex).getException(): ex) {
                                        @Override
                                        public TYPE getType() {
                                            return TYPE.NETWORK;
                                        }
                                    };
                                    ApmErrorHelper.reportVolleyError(
                                            ApmErrorHelper.addSongData(ApmEvents.getDownloadUrl, this.song), volleyError, "00");
                                }
                            }
                            updateFileState(downloadFile,
                                    11);
                            resumeDownload();
                            showNotification();
                            KGLog.e(TAG, "str:" + ex.getLocalizedMessage());
                            // This thread's fetcher is closed after a failed lookup so its
                            // connection is not left open.
                            if (httpConn != null) {
                                try {
                                    httpConn.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (downloadFile != null && downloadFile.getFileSize() > 0) {
                    download(downloadFile.getFileSize(), downloadFile.getDownloadedSize(),
                            song);
                } else {
                    // No record, or a stored size of 0: the song's own size is used.
                    long filesize = song.getFileSize();
                    download(filesize, 0, song);
                }

            } catch (Exception ex) {
                // Anything else thrown in run is only printed and does not move the queue on.
                ex.printStackTrace();
            }
        }

        /**
         * 按音质选择下载信息，依次为格式、地址、大小、备用地址
         */
        private String[] createQualityToSong(QualityFile qualityFile,
                                             int trackIndex) {
            // Fallback order for each requested quality: 2 tries H, S, L; 3 tries L, H, S; 1 tries
            // S, H, L. Any other value returns null. The choice uses the is-flags, not whether a
            // URL is empty.
            String[] sqdl = null;
            if (trackIndex == 2) {
                // 高音质
                if (qualityFile.isHQ()) {
                    sqdl = new String[]{qualityFile.getHQualityFormat(),
                            qualityFile.getHQualityUrl(),
                            String.valueOf(qualityFile.getHQualitySize()), qualityFile.getHQualityBackupUrl()};
                } else if (qualityFile.isSQ()) {
                    sqdl = new String[]{qualityFile.getSQualityFormat(),
                            qualityFile.getSQualityUrl(),
                            String.valueOf(qualityFile.getSQualitySize()), qualityFile.getSQualityBackupUrl()};
                } else if (qualityFile.isLQ()) {
                    sqdl = new String[]{qualityFile.getLQualityFormat(),
                            qualityFile.getLQualityUrl(),
                            String.valueOf(qualityFile.getLQualitySize()), qualityFile.getLQualityBackupUrl()};
                }
            } else if (trackIndex == 3) {
                // 低音质
                if (qualityFile.isLQ()) {
                    sqdl = new String[]{qualityFile.getLQualityFormat(),
                            qualityFile.getLQualityUrl(),
                            String.valueOf(qualityFile.getLQualitySize()), qualityFile.getLQualityBackupUrl()};
                } else if (qualityFile.isHQ()) {
                    sqdl = new String[]{qualityFile.getHQualityFormat(),
                            qualityFile.getHQualityUrl(),
                            String.valueOf(qualityFile.getHQualitySize()), qualityFile.getHQualityBackupUrl()};
                } else if (qualityFile.isSQ()) {
                    sqdl = new String[]{qualityFile.getSQualityFormat(),
                            qualityFile.getSQualityUrl(),
                            String.valueOf(qualityFile.getSQualitySize()), qualityFile.getSQualityBackupUrl()};
                }
            } else if (trackIndex == 1) {
                // 超品音质
                if (qualityFile.isSQ()) {
                    sqdl = new String[]{qualityFile.getSQualityFormat(),
                            qualityFile.getSQualityUrl(),
                            String.valueOf(qualityFile.getSQualitySize()), qualityFile.getSQualityBackupUrl()};
                } else if (qualityFile.isHQ()) {
                    sqdl = new String[]{qualityFile.getHQualityFormat(),
                            qualityFile.getHQualityUrl(),
                            String.valueOf(qualityFile.getHQualitySize()), qualityFile.getHQualityBackupUrl()};
                } else if (qualityFile.isLQ()) {
                    sqdl = new String[]{qualityFile.getLQualityFormat(),
                            qualityFile.getLQualityUrl(),
                            String.valueOf(qualityFile.getLQualitySize()), qualityFile.getLQualityBackupUrl()};
                }
            }
            return sqdl;
        }
    }

    /**
     * 更新下载状态
     */
    private void updateFileState(DownloadFile filept, int state) {
        // Changes the in-memory record as well, so callers still holding it see the new state. The
        // record must be non-null.
        filept.setState(state);
        mOperator.updateFile(filept);
    }

    private void updateFileErrorMsg(DownloadFile filept, String msg, int errorCode) {
        // Writes by key only, so the state of the in-memory record stays as it was.
        mOperator.updateFileErrorMsg(filept.getKey(), msg, errorCode);
    }

    private void updateFileAlbumExt(DownloadFile filept, String msg) {
        // Stores the text in the album extension field of the row with this key.
        mOperator.updateFileAlbumExt(filept.getKey(), msg);
    }

    /**
     * 回调监听
     */
    public BackUpProgressListener progressListener = new DefaultProgressListener() {
        // Intermediate updates are written to the database. The completed record (state 12) is not
        // written at this point.
        @Override
        public void onProgressChanged(DownloadFile downloadFile, int downloadState) {
            super.onProgressChanged(downloadFile, downloadState);
            if (downloadFile != null && downloadState != 12) {
                mOperator.updateFile(downloadFile);
            }
            // Closes the APM timing only if this run started it and nothing has ended it yet.
            if (downloadState == 12 && ApmStart == 1) {
                ApmRecorder.getInstance().recordEnd(ApmEvents.downloadFile, -2L);
                KGLog.d("ApmReportUtil", "end");
                ApmStart = 2;
            }
            if (downloadFile != null
                    && downloadState == 12) {
                MobclickAgent.onEvent(service, "downloadSuccess");
                DownLoadStatistics.addService(downloadFile.getMusicId(), 1, 1, 1, downloadFile.getFileName(), service, "");
                showNotification();
                String key = downloadFile.getKey();
                String userName = downloadFile.getUserName();
                KGLog.e(TAG, "下载完成 userName：" + userName);
                // The key is removed before resumeDownload so the count drops back to 0 and the
                // next pending record can start under maxLine.
                synchronized (mDownloadingSet) {
                    // 从正在下载队列中删除
                    if (mDownloadingSet.containsKey(key)) {
                        mDownloadingSet.remove(key);
                    }
                }
                resumeDownload();

                Song song = downloadFile.getSong();
                if (song != null) {
                    downloadReport(song.getStrType(), "成功", "",
                            String.valueOf(song.getId()), song.getName(), song.getPlayPage());
                    // A play page ending in 播放页 also sends an extra download report through
                    // SongUmsReporter.
                    if (!TextUtils.isEmpty(song.getPlayPage()) && song.getPlayPage().endsWith("播放页")) {
                        SongUmsReporter.reportDownload20227(song);
                    }
                }
            }
        }

        @Override
        public void onError(DownloadFile downloadFile, int errorCode) {
            super.onError(downloadFile, errorCode);
            // retryDownload runs first, so every error uses up one retry, whether or not it is a
            // service error. A SERVICE_ERROR with retries left rebuilds the record in state 4 and
            // starts a new thread directly, and isRetry makes download use the backup URL.
            if (retryDownload(downloadFile.getSong()) && errorCode == DownloadErrorCode.SERVICE_ERROR && downloadFile != null
                    && downloadFile.getSong() != null) {
                isRetry = true;
                downloadFile = createDownloadFile(downloadFile.getSong(), 4, service);
                startDownloadThread(downloadFile.getSong(), downloadFile, "答应码不正确，重试");
                return;
            }
            // The error goes to APM only while a timing is still open, and the marker then moves
            // to 3.
            if (ApmStart == 1) {
                ApmFacade.reportPositionIndexAsString(ApmErrorHelper.addSongData(ApmEvents.downloadFile, downloadFile.getSong()), "00", errorCode, true);
                ApmStart = 3;
                KGLog.d("ApmReportUtil", "apmReportE4Code");
            }
            String key = downloadFile.getKey();
            String musicId = downloadFile.getMusicId();
            // The error code itself is stored as the record's state.
            downloadFile.setState(errorCode);
            mOperator.updateFile(downloadFile);
            KGLog.e(TAG, "onError:" + errorCode);
            showNotification();
            synchronized (mDownloadingSet) {
                // 从正在下载队列中删除
                if (mDownloadingSet.containsKey(key)) {
                    mDownloadingSet.remove(key);
                }
            }
            // The queue moves on before the statistics below are sent.
            resumeDownload();
            MobclickAgent.onEvent(service, "downloadFail");
            HashMap<String, String> kv = new HashMap<>();
            kv.put("a", "DownloadFail");
            kv.put("b", "下载失败");
            kv.put("sap", "1");
            kv.put("sty", "音频文件");
            kv.put("sn", downloadFile.getFileName());
            kv.put("fs", "失败");
            String errorHint = "";
            // Codes 6 to 11 get a hint text. Any other code leaves errorHint empty, and the
            // statistics calls receive that empty text.
            switch (errorCode) {
                case 6:
                    errorHint = "创建文件失败";
                    break;
                case 7:
                    errorHint = "创建文件大小失败";
                    break;
                case 8:
                    errorHint = "连接超时";
                    break;
                case 9:
                    errorHint = "网络异常";
                    break;
                case 10:
                    errorHint = "文件未找到";
                    break;
                case 11:
                    errorHint = "服务器异常";
                    break;
            }
            kv.put("ehc", "" + errorHint);
            DownLoadStatistics.addService(musicId, 0, 1, 1, downloadFile.getFileName(), service, errorHint);
            StatHelper.reportEvent(service, kv);
            // Saves the failed music id in preferences under lastdownloadsongid. A null id is
            // stored as the text "null" because of String.valueOf.
            ToolUtils.writePrefValue("lastdownloadsongid", service, "lastdownloadsongid", String.valueOf(musicId));
            Song song = downloadFile.getSong();
            if (song != null) {
                downloadReport(song.getStrType(), "失败", errorHint,
                        String.valueOf(song.getId()), song.getName(), song.getPlayPage());
            }
        }
    };

    /**
     * 获取下载缓存目录
     */
    private static String getCache(String SDcardPath) {
        // An empty root gives ROOT_FILE_DIR/.download; otherwise
        // <root>/Android/data/com.dalvotix.client/files/.download.
        if (TextUtils.isEmpty(SDcardPath)) {
            return FileUtil.ROOT_FILE_DIR + File.separator
                    + ".download";
        }
        return SDcardPath + "/Android/data/com.dalvotix.client"
                + File.separator + "files" + File.separator
                + ".download";
    }

    /**
     * 获取Setting里面值
     */
    private static String getPrefValue(String fileName, Context context,
                                       String key, String defaultValue) {
        // Returns defaultValue when the key is absent from the named preferences file.
        SharedPreferences sp = context.getSharedPreferences(fileName, 4);
        String result = sp.getString(key, defaultValue);
        return result;
    }

    /**
     * Builds the temporary download path for a song. The file name is type_id.format, filtered by
     * CharacterFilter; for example, type 1, id 42 and format mp3 give 1_42.mp3 under the .download
     * folder. A null song gives an empty string.
     */
    public static String getCachePath(Song song, Context service) {
        if (song == null) {
            return "";
        }
        String fname = String.format("%s_%s." + song.getFormat(), song.getType(),
                song.getId());

        fname = CharacterFilter.FileNameFilter(fname);
        // The root comes from root_path in LoginPref and defaults to the external storage path.
        String root = getPrefValue("LoginPref", service, "root_path",
                Environment.getExternalStorageDirectory().getPath());

        String path = getCache(root);
        new File(path).mkdirs();
        // If the folder cannot be created, it falls back to the external storage root, and then to
        // a folder under FileUtil.ROOT_FILE_DIR. That last folder is not checked after mkdirs.
        if (!new File(path).exists()) {
            path = getCache(Environment.getExternalStorageDirectory().getPath());
            new File(path).mkdirs();
            if (!new File(path).exists()) {
                path = FileUtil.ROOT_FILE_DIR + "download" + File.separator + ".cache" + File.separator;
                new File(path).mkdirs();
            }

            return path + File.separator + fname;

        }

        return path + File.separator + fname;
    }

    @Override
    public void restartDownload(String musicId) {
        // Restarts one stored record found by id and current user. It applies the queue limit
        // first, then the same finished, network, paid and storage checks as startDownload, and it
        // moves the queue on whenever it declines.
        DownloadFile downloadFile = KGDBDownloadOperation.queryRestartDownloadFile(service, musicId, UserApi.getUserId());
        if (downloadFile != null) {
            int downloadCount = getFileDownloadsize();
            // 当前下载文件超过最大下载线程数量
            if (downloadCount > maxLine) {
                downloadFile.setState(4);
                mOperator.updateFile(downloadFile);
                showNotification();
                return;
            }
        }
        if (downloadFile != null && downloadFile.getFilePath() != null
                && new File(downloadFile.getFilePath()).isFile()) {
            // The file is already complete, so nothing is downloaded and the next pending record
            // is tried instead.
            if (downloadFile.getState() == 12
                    || (downloadFile.getDownloadedSize() == downloadFile.getFileSize())) {
                KGLog.e(TAG, "已经下载");

                resumeDownload();
                showNotification();
                return;
            }
        }

        //如果数据库中无下载信息，自动下一个下载
        if (downloadFile == null) {
            KGLog.e(TAG, "downloadFile is null");
            resumeDownload();
            showNotification();
            return;
        }

        // 无网络
        if (!DeviceUtils.hasNetwork(service)) {
            KGLog.e(TAG, downloadFile.getFileName() + "继续下载:无网络");
            updateFileState(downloadFile, 13);
            showMsg(service.getString(R.string.http_net_unavailable));
            resumeDownload();
            showNotification();
            return;

        }
        // Records in state 16 keep that state and are skipped.
        if (downloadFile != null
                && downloadFile.getState() == 16) { // 收费歌曲
            KGLog.e(TAG, "继续下载:收费歌曲");
            updateFileState(downloadFile, 16);
            resumeDownload();
            showNotification();
            return;
        }
        if (!DeviceUtils.isExternalStorageMounted()) {
            KGLog.e(TAG, downloadFile.getFileName() + "继续下载:无SD卡");
            updateFileState(downloadFile, 14);
            showMsg(service.getString(R.string.no_enough_space));
            resumeDownload();
            showNotification();
            return;
        }
        if (!DeviceUtils.hasEnoughStorage()) {
            KGLog.e(TAG, downloadFile.getFileName() + "继续下载:存储空间不足");
            updateFileState(downloadFile,
                    15);
            showMsg(service.getString(R.string.no_enough_space));
            resumeDownload();
            showNotification();
            return;
        }

        if (NetWorkUtil.getNetworkType(service).equals("wifi")) {
            startDownload(downloadFile.getSong(), downloadFile, "继续下载");
            return;
        }
        if (AppPreference.getInstance().isNetworkDownloadAlert()) {
            startDownload(downloadFile.getSong(), downloadFile, "继续下载");
            return;
        }

        // Posts the non-wifi event with 0 as the last argument, as resumeDownload does.
        EventBus.getDefault().post(new DownloadNotifyEvent("非wifi提醒 startDownload", 1, downloadFile.getSong(),
                downloadFile, "非wifi提醒 restartDownload", 0));
    }

    /**
     * On a new thread, moves a finished download (state 12) out of the cache into the download
     * directory, names it user-song.ext and records the new path in the database. It does nothing
     * for other states or when the cached file is missing.
     */
    public static void saveFile(final DownloadFile f, final Context service) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (f != null && f.getFilePath() != null
                        && f.getState() == 12) {
                    String path = ImageConfig.getDownloadDir();
                    String defaultPath = Environment.getExternalStorageDirectory().getPath()
                            + File.separator + "5sing" + File.separator + "download" + File.separator;
                    File srcFile = new File(f.getFilePath());
                    if (srcFile.isFile()) {
                        File file = new File(path);
                        file.mkdirs();
                        // If the configured directory cannot be created, a default download folder
                        // under external storage is used.
                        if (!file.exists()) {
                            file = new File(defaultPath);
                            file.mkdirs();
                            path = file.getAbsolutePath() + "/";
                        }
                        String musicId = f.getMusicId();
                        String songName = "";
                        if (f.getFileName() != null) {
                            songName = replace(f.getFileName());
                        }
                        String userName = "";
                        if (f.getUserName() != null) {
                            userName = replace(f.getUserName());
                        }

                        File dstFile = new File(path + userName + "-" + songName + "."
                                + f.getExtName());
                        // When the name is taken, _0, _1 and so on are appended until a free name
                        // is found. Example: if A-B.mp3 and A-B_0.mp3 both exist, the file becomes
                        // A-B_1.mp3.
                        if (dstFile.isFile()) {
                            for (int i = 0; i < 99999999; i++) {
                                dstFile = new File(path + userName + "-" + songName
                                        + "_" + i + "." + f.getExtName());
                                if (!dstFile.isFile()) {
                                    break;
                                }
                            }
                        }
                        String srcPath = srcFile.getAbsolutePath();
                        String dstPath = dstFile.getAbsolutePath();
                        // Tries a rename or move first. On API 29 and above, a failed move falls
                        // back to FileUtil.saveMusicToSystem, and the cached copy is deleted only
                        // if that call succeeds.
                        boolean flag = NetworkAlertManager.renameOrMoveFile(srcPath, dstPath, true);
                        //第一种移动方式移动失败的话用新的文件流写入数据
                        if (!flag) {
                            if (Build.VERSION.SDK_INT >= 29) {
                                flag = FileUtil.saveMusicToSystem(srcFile.getAbsolutePath(), f);
                                if (flag) {
                                    srcFile.delete();
                                }
                            }
                        }
                        if (flag) {
                            if (f.getSong() != null) {
                                try {
                                    // Failures while writing the lyric side file are ignored, so
                                    // the path and state below are still updated.
                                    NetworkAlertManager.saveEncryptedLyric(dstFile.getAbsolutePath(),
                                            PlaylistDao.songToJson(f.getSong()), musicId);
                                    KGLog.e(TAG, "复制成功：" + dstFile.getAbsolutePath());
                                } catch (Exception ex) {
                                }
                            }
                            // The record now points at the moved file and is saved with state 12.
                            f.setFilePath(dstFile.getAbsolutePath());
                            f.setState(12);
                            KGDBDownloadOperation.updateDownloadFile(service, f);
                        } else {

                            KGLog.e(TAG, "复制失败：" + f.getFilePath());
                        }
                    }
                }
                KGLog.e(TAG, "复制执行完毕--------" + f.getFilePath());
            }
        }).start();
    }

    /**
     * Replaces slash, backslash, double quote, colon, bar, angle brackets and question mark with 、
     * so user and song names can be used in file names. Example: A/B?C becomes A、B、C.
     */
    private static String replace(String fileName) {
        return fileName.replaceAll("/", "、").replaceAll("\\\\", "、")
                .replaceAll("\"", "、").replaceAll(":", "、")
                .replaceAll("\\|", "、").replaceAll("<", "、")
                .replaceAll(">", "、").replaceAll("\\?", "、");
    }

    /**
     * 将文本写入文件
     */
    public static void saveAsFileWriter(String content, File file) {
        // Overwrites the file with the given text in the platform default encoding. IOExceptions
        // are printed, not thrown, and the writer is flushed and closed in finally.
        FileWriter fwriter = null;
        try {
            fwriter = new FileWriter(file);
            fwriter.write(content);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fwriter != null) {
                    fwriter.flush();
                    fwriter.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void stopDownload(String musicId) {
        // Full stop: removes the active downloader and deletes the record without starting the
        // next one.
        stop(musicId, false);
    }

    @Override
    public void pausePendingDownload(String musicId) {
        // Updates the pending record for this id through mOperator and refreshes the notification.
        mOperator.updatePendingFile(musicId);
        showNotification();
    }

    @Override
    public boolean isDownloadTasks() {
        return mOperator.isDownloadTasks();
    }

    /**
     * Restarts the most recently failed record, but only when the device is online, has storage,
     * is on wifi and has no queued tasks. Rows in states 8, 9 and 11 are selected newest first by
     * modified_date, only the first one is restarted (by its key), and any exception is swallowed.
     */
    public void retryDownload() {
        try {
            if (!DeviceUtils.hasNetwork(service))// 无网络
                return;
            if (!DeviceUtils.isExternalStorageMounted())// 无sd卡
                return;
            if (!DeviceUtils.hasEnoughStorage())// 空间不足
                return;
            if (DeviceUtils.getNetworkType(service) != "wifi") {// 当前状态为非wifi
                return;
            }
            if (!isDownloadTasks()) { // 没有下载列表才去重新请求下载
                String select = "state = ? or state = ? or state = ? ";
                String[] selectArgs = {
                        String.valueOf(8),
                        String.valueOf(9),
                        String.valueOf(11)};
                List<DownloadFile> files = KGDBDownloadOperation.queryDownloadFile(service,
                        select, selectArgs, "modified_date desc");// 获取数据库中下载出错的歌曲
                if (files != null && files.size() > 0) {
                    DownloadFile file = files.get(0);
                    if (file != null) {
                        // 开始下载
                        restartDownload(file.getKey());
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void startDownloadList(int quality, List<Song> songs) {

        // Inserts one waiting row in state 4 for each song with a single bulk insert. Nothing
        // starts here; later resumeDownload calls pick the rows up. A null or empty list does
        // nothing.
        if (songs != null && songs.size() > 0) {
            // 先创建等待列表数据
            ContentValues[] contentValues = createContentValues(quality, songs,
                    4);
            KGDBDownloadOperation.insertBulkInsert(service, contentValues);

        }
    }

    /**
     * Builds one row per song with the requested quality and state. The returned array has one
     * extra slot at the end holding an empty ContentValues. A null or empty list returns null.
     */
    private ContentValues[] createContentValues(int trackIndex,
                                                List<Song> songs, int pram) {
        if (songs != null && songs.size() > 0) {
            ContentValues[] cv = new ContentValues[songs.size() + 1];
            cv[songs.size()] = new ContentValues();
            for (int i = 0; i < songs.size(); i++) {
                Song song = songs.get(i);
                // The quality is written onto each Song object passed in, so the caller's songs
                // change as well.
                song.setQuality(trackIndex);
                String fname = song.getName();
                String key = song.getKey();

                synchronized (mDownloadingSet) {
                    // A song already downloading with a quality other than "1" is stopped, and its
                    // record deleted through stopDownload, before the new row is built.
                    if (mDownloadingSet.containsKey(key)
                            && mDownloadingSet.get(key) != null
                            && mDownloadingSet.get(key).getDownloadFile() != null) {
                        String state_old = mDownloadingSet.get(key)
                                .getDownloadFile().getQuality();
                        if (!TextUtils.isEmpty(state_old)) {
                            if (!state_old.equals(String
                                    .valueOf(1))) {
                                // 已经存在此歌曲，先停止此服务
                                stopDownload(key);
                                KGLog.e(TAG, fname + ":正在下载的歌曲品质，不是需要下载的歌曲品质");

                            }
                        }
                    }
                }
                ContentValues values = new ContentValues();
                values.put("filePath", getCachePath(song, service));
                values.put("fileName", fname);
                values.put("key", key);
                values.put("state", pram);
                values.put("photo", song.getPhoto());
                values.put("userName", song.getUserName());
                try {
                    values.put("details",
                            SongDownloadHelper.songToJson(song));
                } catch (Exception ex) {

                }
                // ext3 carries the quality, ext4 the current user id, and backups the getGD value.
                values.put("ext3", trackIndex);
                values.put("ext4", String.valueOf(UserApi.getUserId()));
                values.put("modified_date", System.currentTimeMillis());
                values.put("backups", song.getGD());
                cv[i] = values;
            }
            return cv;
        }
        return null;
    }

    /**
     * Like createDownloadFile, but with zero sizes, quality "1" and the logged-in user id instead
     * of the song's own values. Nothing is saved.
     */
    public static DownloadFile createALLDownloadFile(Song song, int state, Context service) {
        String key = NetPlayController.buildFileKey(song);
        String path = getCachePath(song, service);
        String fname = song.getName();
        DownloadFile downloadFile = new DownloadFile();
        downloadFile.setKey(key);
        downloadFile.setSong(song);
        downloadFile.setFileName(fname);
        downloadFile.setFilePath(path);
        downloadFile.setState(state);
        downloadFile.setFileSize(0L);
        downloadFile.setDownloadedSize(0L);
        downloadFile.setPhoto(song.getPhoto());
        downloadFile.setUserName(song.getUserName());
        downloadFile.setQuality(String.valueOf(1));
        downloadFile.setUserId(String.valueOf(UserApi.getUserId()));
        return downloadFile;
    }

    @Override
    public void startDownloadAll() {
        // When a check fails, it shows a message and notifies observers of Downloads.CONTENT_URI
        // so lists refresh. Otherwise it bulk-updates through CONTENT_UP_START_URI with state 4
        // and leaves the actual starts to the queue.
        if (!DeviceUtils.hasNetwork(service)) {
            showMsg(service.getString(R.string.http_net_unavailable));
            // 无网络
            service.getContentResolver().notifyChange(Downloads.CONTENT_URI, null);
            return;
        }
        if (!DeviceUtils.isExternalStorageMounted()) {
            showMsg(service.getString(R.string.no_enough_space));
            // 无sd卡
            service.getContentResolver().notifyChange(Downloads.CONTENT_URI, null);
            return;
        }

        if (!DeviceUtils.hasEnoughStorage()) {
            showMsg(service.getString(R.string.no_enough_space));
            //存储空间不足
            service.getContentResolver().notifyChange(Downloads.CONTENT_URI, null);
            return;
        }
        KGDBDownloadOperation.updateBulkInsert(Downloads.CONTENT_UP_START_URI, service, 4);
    }

    /**
     * Hides the notification, stops every active downloader, and then bulk-updates stored rows to
     * state 5 through CONTENT_UP_PAUSE_URI.
     */
    @Override
    public void pauseDownloadAll() {
        //隐藏通知栏
        DownloadNotificationOperation.getInstance().cancelNotification();
        //清空正在下载列表
        synchronized (mDownloadingSet) {
            // Each downloader is stopped and removed, and an open APM timing is closed once.
            // ConcurrentHashMap's iterator tolerates removal during the loop, and clear empties
            // anything left over.
            if (mDownloadingSet != null && mDownloadingSet.size() > 0) {
                for (String key : ((AbstractMap<String, MyFileDownloader>) mDownloadingSet).keySet()) {
                    MyFileDownloader myFileDownloader = mDownloadingSet
                            .get(key);
                    if (myFileDownloader != null) {
                        myFileDownloader.stop();
                        if (ApmStart == 1) {
                            ApmRecorder.getInstance().recordEnd(ApmEvents.downloadFile, -2L);
                            KGLog.d("ApmReportUtil", "apmReportE6Code");
                            ApmStart = 4;

                        }
                        mDownloadingSet.remove(key);
                    }
                }
                mDownloadingSet.clear();
            }
        }

        //更新数据库状态为停止
        KGDBDownloadOperation.updateBulkInsert(Downloads.CONTENT_UP_PAUSE_URI, service, 5);

    }

    @Override
    public IBinder asBinder() {
        // No binder is provided; callers get null.
        return null;
    }

    public static void downloadReport(String strType, String statusCode, String fsc,
                                      String id, String name, String playPage) {
        // Every report is sent with the fixed category 歌曲.
        StatisticsReporter.reportDownload("歌曲", strType, statusCode, fsc, id, name, playPage);
    }

}
