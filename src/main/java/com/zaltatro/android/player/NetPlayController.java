/*
 * Plays network songs by reusing a finished download or a partial cache file when one exists, and
 * otherwise resolving a download URL on a pooled background thread and caching the file while
 * playback starts from the partly written file. playNetSong is the entry point: it resets the
 * per-song fields, consults the download tables and checks network, storage and space, then goes
 * through scheduleDownload, DownloadTask.run and startCacheDownload. The progress listener
 * attached to each download task reads the shared bitrate, playing and retry fields and the
 * URL-keyed task map to decide when to hand the file to the player. setPlaybackService must be
 * called first, since nearly every path dereferences the service and the DAO it creates. Static
 * helpers build the cache keys, file names and paths and parse the quality JSON.
 */
package com.zaltatro.android.player;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.download.BackUpProgressListener;
import com.zaltatro.download.DebugLog;
import com.zaltatro.download.DefaultProgressListener;
import com.zaltatro.download.DownloadErrorCode;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.HttpFetcher;
import com.zaltatro.download.HttpFetcherFactory;
import com.zaltatro.request.RequestParams;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.CharacterFilter;
import com.zaltatro.framework.download.provider.DownLoadStatistics;
import com.zaltatro.framework.download.provider.KGDBOperation;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.zaltatro.framework.download.provider.news.NotifyMsgEvent;
import com.zaltatro.framework.download.provider.news.QualityFile;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.model.Playlist;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.setting.QualityActivity;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.MD5Util;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the per-song state that the download callbacks read; callers reach it only through
 * getInstance.
 */
public class NetPlayController {

    private static NetPlayController instance;
    private DownloadFileDao operator;
    /**
     * Bitrate of the current song, taken as the audio info bitrate times 1000, so 128 becomes
     * 128000; 0 means not yet known. playNetSong resets it, and the listener fills it on the first
     * progress callback that has bytes, or sets it to 129001 when no audio info can be read.
     */
    private int bitrate = 0;

    private final int cacheLevel = 2;
    /**
     * Percentage at which a pre-cache download (cache type 5) is stopped; for example 300 of 1000
     * bytes gives 30 and stops it.
     */
    private int progressThreshold = 30;
    /**
     * True once notifyToPlay has succeeded for the current song; while true, later progress
     * callbacks do not try to start playback again. playNetSong resets it to false.
     */
    private boolean playing;
    /**
     * Shared fetcher created once; scheduleDownload closes it when it has an open connection
     * before queuing a task, while each DownloadTask creates its own fetcher for the URL lookup.
     */
    private HttpFetcher httpConnector;

    private static boolean toggled;
    /**
     * While true, the listener holds playback back until the download reaches 30 percent.
     */
    private boolean retryEnabled = false;

    /**
     * Injected by setPlaybackService and used both as the Android context and as the player
     * facade.
     */
    private PlaybackService playbackService ;

    /**
     * Appended both to the text that is hashed for a cache file name and to the end of every cache
     * file name built by buildFilePath and buildFileSuffix.
     */
    public static String tempSuffix = ".kgtmp";
    /**
     * Remaining playback attempts; setRetryEnabled(true) lowers it, and the listener refuses to
     * start playback once it is 0 or below.
     */
    private int retryCount = 3;
    /**
     * Running download tasks keyed by download URL; every check-then-modify on it also runs inside
     * synchronized(downloadingTasks), so the listener callbacks and stopAllDownloads do not
     * interleave.
     */
    private ConcurrentHashMap<String, DownloadErrorCode> downloadingTasks;

    /**
     * Cached pool that runs each DownloadTask, creating threads on demand and reusing idle ones.
     */
    private ExecutorService executor;

    /**
     * Private so that instances come only from getInstance; it also syncs the download library's
     * debug flag with the app's log setting.
     */
    private NetPlayController() {
        retryEnabled = false;
        retryCount = 3;
        downloadingTasks = new ConcurrentHashMap();
        httpConnector = (HttpFetcher) HttpFetcherFactory.createFetcher(false);
        DebugLog.setDebug(KGLog.isDebug());
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Lazily creates the single controller; synchronized so two concurrent first calls cannot
     * create two instances.
     */
    public static synchronized NetPlayController getInstance() {
        if (instance == null) {
            instance = new NetPlayController();
        }

        return instance;
    }


    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Each enabling call uses up one attempt and disabling restores three: starting from 3, three
     * calls with true leave 0, after which the listener no longer starts playback until false is
     * passed or playNetSong resets the count.
     */
    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
        if (retryEnabled) {
            retryCount--;
        } else {
            retryCount = 3;
        }
    }

    public static String logTag = "NetPlayControler";

    /**
     * Shared listener that startCacheDownload attaches to each newly tracked task; its callbacks
     * come from the download tasks and read the fields that playNetSong and notifyToPlay write.
     */
    BackUpProgressListener progressListener = new DefaultProgressListener() {
        @Override
        public void onProgressChanged(final DownloadFile downloadFile, int errorCode) {
            // Progress is the downloaded share in percent, 0 when the size is unknown; for example
            // 450000 of 1500000 bytes gives 30. The abs and min keep the int between 0 and 100
            // even when the cast wraps or the downloaded size exceeds the total.
            long cacheSize = downloadFile.getDownloadedSize();
            long totalSize = downloadFile.getFileSize();
            long progress = totalSize <= 0 ? 0 : cacheSize * 100 / totalSize;
            int curProgress = Math.abs((int) progress);
            curProgress = Math.min(curProgress, 100);
            String key = downloadFile.getKey();
            String name = downloadFile.getFileName();
            String url = downloadFile.getUrl();
            KGLog.e(logTag, name + "缓存类型：" + downloadFile.getCacheType());
            KGLog.e(logTag, "url:" + url);
            // 5：预缓存
            if (downloadFile.getCacheType() == 5) {
                // 只停止预缓存
                if (curProgress >= progressThreshold) {
                    // Lookup and removal happen under the lock so stopAllDownloads cannot handle
                    // the same task at the same moment; only this pre-cache task is stopped.
                    synchronized (downloadingTasks) {
                        if (downloadingTasks.containsKey(url)) {
                            DownloadErrorCode task = downloadingTasks.remove(url);
                            if (task != null) {
                                task.stop();
                                KGLog.e(logTag,"停止预缓存：" + downloadFile.getCacheType());
                            }
                        }
                    }
                }
                // Pre-cache progress never updates the player or starts playback, whatever the
                // percentage.
                return;
            }
            // Only the type-1 download of the song the service currently holds drives playback;
            // progress of any other download only reaches the log line at the end.
            if (playbackService.getCurrentSongKey().equals(key)
                    && downloadFile.getCacheType() == 1) {
                // Progress is reported in bytes, and the total file size is passed as the duration
                // value.
                playbackService.onProgress((int) cacheSize);
                playbackService.setTotalDuration(totalSize);
                // 只要是可以播放的文件，就可以获得比特率
                if (bitrate <= 0 && cacheSize > 0) {
                    // The audio info is read from the partly written file as soon as it has bytes;
                    // the bitrate then stays fixed for the song, because this block runs only
                    // while bitrate is not positive.
                    AudioInfo audioInfo = playbackService.getAudioInfo(downloadFile.getFilePath());
                    if (audioInfo != null) {
                        bitrate = audioInfo.bitrate * 1000;
                    } else {
                        // 格式不支持
                        bitrate = 129001;
                    }
                }
                // With the 129001 value set above when no audio info was found, all downloads stop
                // and the URL is handed to the service's cache player instead of the local file.
                if (bitrate == 129001) {
                    KGLog.d(logTag,"格式不支持");
                    stopAllDownloads();
                    playbackService.playWithCachePlayer(downloadFile.getUrl(),
                            downloadFile.getSong());
                    return;
                }
                // 计算最小缓冲区
                int minBufferSize = calcMinBuffer(bitrate,
                        (bitrate == 129001 ? 20 : 8));
                // The minimum buffer is bitrate * 8 / 8 bytes, so a reported bitrate of 128 gives
                // 128000 * 8 / 8 = 128000 bytes before playback may start.
                KGLog.e(logTag, "比特率：" + bitrate);
                KGLog.e(logTag, "最小缓冲区：" + minBufferSize);
                KGLog.e(logTag, "已缓存：" + cacheSize);
                KGLog.e(logTag, "文件大小：" + totalSize);
                KGLog.e(logTag, "下载Key：" + key);
                KGLog.e(logTag, "缓存类型：" + downloadFile.getCacheType());
                KGLog.e(logTag, "++++++++++++++++++++++++++++++++++++");
                // On completion the task leaves the map and the service prepares the next song,
                // whether or not playback has started yet.
                if (errorCode == DownloadErrorCode.FINISH && downloadFile.getCacheType() == 1) {
                    synchronized (downloadingTasks) {
                        if (downloadingTasks.containsKey(url)) {
                            downloadingTasks.remove(url);
                        }
                        playbackService.prepareNextSong();
                    }
                }
                if (downloadFile.getCacheType() == 2) {
                    // 类型2不触发播放
                    return;
                }
                // Playback is tried only while playing is false, and either once at least the
                // minimum buffer is on disk or once the download has finished, so a short file
                // that finishes below the buffer still plays.
                if (!playing && cacheSize > 0 && cacheSize >= minBufferSize
                        || !playing && errorCode == DownloadErrorCode.FINISH) {
                    if (bitrate == 129001 && curProgress < 30) {
                        return;
                    }
                    // Both guards return without playing: retryEnabled defers playback to 30
                    // percent, and a retryCount of 0 or below blocks it entirely.
                    if (retryEnabled && curProgress < 30) {
                        return;
                    }

                    if (retryCount <= 0) {

                        return;
                    }

                    // The file is played while it is still being written, with the download flag
                    // set to true; notifyToPlay also sets playing, so after a success later
                    // callbacks skip this block.
                    boolean ret = notifyToPlay(downloadFile.getFilePath(), true,
                            downloadFile.getSong());
                    // On failure every download is stopped and the URL goes to the service's cache
                    // player.
                    if (!ret) {
                        // 播放失败了，直接回调给主服务
                        stopAllDownloads();
                        playbackService.playWithCachePlayer(downloadFile.getUrl(),
                                downloadFile.getSong());
                    }
                    KGLog.e(logTag, "notifyToPlay：缓冲1" + ret);
                    // Song-play listeners are told only when playback really started.
                    if (ret) {
                        OnSongPlayListener.getInstance().onSongPlay(524292,
                                playbackService.getCurrentSong());
                    }
                }
                return;
            }
            // Reached by downloads that are neither pre-cache nor the current song's type-1 cache,
            // such as a task left over from a previous song.
            KGLog.e(logTag, " 返回-----开始缓冲时，最后需要缓冲的歌曲，停止掉" + downloadFile.getFileName());
        }

        // Removes the failed task from the map under the lock and returns quietly for pre-cache
        // downloads; for others it reports the error, records statistics and, only when nothing is
        // playing, shows a message and signals a play error for the key.
        @Override
        public void onError(DownloadFile downloadFile, int errorType) {
            KGLog.e(logTag, "onError:" + errorType);
            if (downloadFile.getSong() != null){
                writeLog(downloadFile.getSong().getName() + ":下载异常：" + errorType);
            }
            String url = downloadFile.getUrl();
            String key = downloadFile.getKey();

            synchronized (downloadingTasks) {
                if (downloadingTasks.containsKey(url)) {
                    downloadingTasks.remove(url);
                }
            }
            if (downloadFile.getCacheType() == 5) {
                return;
            }
            PlaybackErrorReporter.getInstance().reportPlayError(errorType,downloadFile.getSong(),new TaggedException("服务器异常"));
            // Service errors and all other errors differ in the analytics event, the message text
            // and the status code passed to the statistics.
            if (errorType == DownloadErrorCode.SERVICE_ERROR) {
                MobclickAgent.onEvent(playbackService, "v5_4_0_service_error","服务器异常");
                if (!playbackService.isPlayingNow()) {
                    postMessage(playbackService.getString(R.string.server_err));
                    playbackService.onPlayError(key);
                }
                DownLoadStatistics
                        .addService(url, 0, 3, 2, downloadFile.getFileName(),
                                playbackService,null);
            } else {
                if (!playbackService.isPlayingNow()) {
                    postMessage(playbackService.getString(R.string.other_net_err));
                    playbackService.onPlayError(key);
                }
                DownLoadStatistics
                        .addService(url, 0, 2, 2, downloadFile.getFileName(),
                                playbackService, null);
            }
            // Every non-pre-cache error ends with a buffer timeout and a second statistics entry
            // that carries the error type in its message.
            playbackService.onBufferTimeout();
            DownLoadStatistics.addService(downloadFile.getUrl(), 0, 2, 2,
                    downloadFile.getFileName(), playbackService, "播放文件缓存中失败errorType:" + errorType);
        }
    };

    /**
     * Reads the user's chosen play quality; playNetSong compares it with stored quality strings,
     * and buildFileSuffix maps 1, 2 and 3 to sq, hq and lq.
     */
    private int getQuality() {
        return QualityActivity.getQuality(playbackService,"play");
    }

    /**
     * Plays a file already on disk through notifyToPlay with the download flag false; on success
     * it reports progress and duration, turns off auto-next and prepares the next song. If the
     * player could not start it returns false without touching progress.
     */
    public boolean playDownloadedSong(String path, Song song,
                                      long cacheSize, long totalSize) {
        boolean ret = notifyToPlay(path, false, song);
        KGLog.e(logTag, "notifyToPlay：缓存:" + cacheSize);
        KGLog.e(logTag, "notifyToPlay：总大小:" + totalSize);
        if (ret) {
            KGLog.e(logTag, "播放成功：" + path);
            OnSongPlayListener.getInstance().onSongPlay(524290,song);
            playbackService.onProgress(cacheSize);
            playbackService.setTotalDuration(totalSize);
            playbackService.setAutoNext(false);
            // With the system player and a non-null song, the progress and duration just set are
            // put back to 0.
            if (!playbackService.useFFMpegPlayer() && song != null) {
                playbackService.onProgress(0L);
                playbackService.setTotalDuration(0L);
            }
            playbackService.prepareNextSong();
        }
        return ret;
    }


    /**
     * Tries, in order, a completed download, a record in the full download table, and a fresh
     * network cache. It returns after the first path that starts or schedules playback; a failed
     * local play falls through to the next path.
     */
    public void playNetSong(Song song) {
        if (song == null) {
            if (KGLog.isDebug()) {
                postMessage("歌曲信息为空");
            }
            return;
        }
            KGLog.e(logTag, "Net:" + song.getName());

        MobclickAgent.onEvent(playbackService, "clickPlayButtonCount");
        // The per-song fields the listener relies on are reset here, so the bitrate is read again
        // from the new file and retries start at 3.
        bitrate = 0;
        playing = false;
        retryEnabled = false;
        retryCount = 3;
        writeLog("netPlayContorler"+song.getName());
        // The key is type_id after file-name filtering, the same key the listener compares with
        // the service's current song key.
        String key = buildFileKey(song);
        int quality = getQuality();
        // The chosen quality is stored on the song so that buildFileSuffix and the new download
        // record use it.
        song.setQuality(quality);
        // 是否下载过
        DownloadFile dbDownloadFile = KGDBDownloadOperation
                .queryDownloadFileToPlay(playbackService, key, 12);
        // The download-table query is made with state 12; a hit whose file is missing or will not
        // play is sent to analytics, and the method goes on.
        if (dbDownloadFile != null) {
                HashMap<String, String> extra = new HashMap<String, String>();
                extra.put("系统版本", String.valueOf(Build.VERSION.SDK));
                extra.put("歌曲信息", String.valueOf(dbDownloadFile.getKey()));
                extra.put("网络类型", DeviceUtils.getNetworkType(playbackService));
            if (new File(dbDownloadFile.getFilePath()).isFile()) {
                String size = dbDownloadFile.getQuality();
                try {
                    String netType = NetWorkUtil
                            .getNetworkType(playbackService);
                    int s = Integer.parseInt(size);
                    // The stored file is used when its quality string parses to 1 or to a value
                    // not above the chosen quality, or when the network-type test passes; a
                    // quality string that is not a number lands in the catch, and the method
                    // continues.
                    if (s == 1 || s <= quality || netType != "wifi") {
                            KGLog.d(logTag, "播放下载文件"+dbDownloadFile.getFilePath());
                        if (playDownloadedSong(dbDownloadFile.getFilePath(),song,100,100)) {
                            return;
                                } else {
                                    KGLog.d(logTag, "播放下载文件时，db存在，文件存在，播放失败：" + dbDownloadFile.getFilePath());
                                    extra.put("播放下载文件时，db存在，文件存在，播放失败：", dbDownloadFile.getFilePath());
                                    MobclickAgent.onEvent(playbackService, "DevPlayDownload",extra);
                        }
                    }
                } catch (NumberFormatException e) {
                        KGLog.d(logTag, "播放下载文件时，db不存在");
                        MobclickAgent.onEvent(playbackService, "DevPlayDownload",
                                "播放下载文件时，NumberFormatException");
                    }
                } else {
                    KGLog.d(logTag, "播放下载文件时，db存在，文件找不到：" + dbDownloadFile.getFilePath());
                    extra.put("播放下载文件时，db存在，文件找不到：", dbDownloadFile.getFilePath());
                    MobclickAgent.onEvent(playbackService, "DevPlayDownload",extra);
                }
            } else {
                KGLog.d(logTag, "播放下载文件时，db不存在");
                    MobclickAgent.onEvent(playbackService, "DevPlayDownload",
                            "播放下载文件时，db不存在");
        }


        // The second lookup covers cache records; the path must exist as a regular file, otherwise
        // the record is ignored and a fresh download follows.
        DownloadFile df = KGDBOperation.queryDownloadFileAll(playbackService,
                key);
        if (df != null && df.getFilePath() != null && new File(df.getFilePath()).isFile()) {
            KGLog.e(logTag, "已下载：" + df.getDownloadedSize());
            KGLog.e(logTag, "文件大小：" + df.getFileSize());
            // 未下载完成
            if (df.getState() != 12
                    && df.getDownloadedSize() != df.getFileSize()) {
                // An unfinished record is resumed only after the network, storage and space checks
                // pass.
                if (!checkPlayable(song)) {
                    return;
                }
                // With the same quality as requested, the existing record goes along so its
                // downloaded size is reported as the starting progress. With a different quality,
                // the partial file and its record are deleted and a new download starts from
                // nothing.
                if (df.getQuality() != null
                        && df.getQuality().equals(song.getQuality() + "")) {
                    // If the stored quality is not a number the exception is swallowed, and
                    // execution falls through to the scheduleDownload below, which still passes
                    // the existing record.
                    try {
                        song.setQuality(Integer.parseInt(df.getQuality()));
                        scheduleDownload(song,1,df,"下载未完成，继续下载1");
                        return;
                    } catch (NumberFormatException e) {
                    }
                } else {
                        new File(df.getFilePath()).delete();
                        KGDBDownloadOperation.deleteDownloadFile(playbackService, key);
                        df = null;
                }
                    song.setQuality(quality);
                    scheduleDownload(song,1,df,"下载未完成，继续下载");
                return;
            } else {
                    KGLog.e(logTag, "已经下载");
                // A complete record is played under the same quality and network-type test as
                // above; otherwise the file and its record are deleted. A failed play of a file
                // that was kept falls through to the network path without deleting it.
                String netType = NetWorkUtil.getNetworkType(playbackService);
                if (df.getQuality() != null
                        && !TextUtils.isEmpty(df.getQuality())
                        && Integer.parseInt(df.getQuality()) == 1
                        || df.getQuality() != null
                        && !TextUtils.isEmpty(df.getQuality())
                        && Integer.parseInt(df.getQuality()) <= quality
                        || netType != "wifi") {
                    if (playDownloadedSong(df.getFilePath(),song,df.getDownloadedSize(),df.getFileSize())) {
                            return;
                    }
                } else {
                    new File(df.getFilePath()).delete();
                    KGDBDownloadOperation.deleteDownloadFile(playbackService, key);
                }
            }
        }
        // A new network download is needed from here, so the playability checks run again.
        if (!checkPlayable(song)) {
            return;
        }
        // 提示
        if (!NetWorkUtil.getNetworkType(playbackService)
                .equals("wifi")
                && !AppPreference.getInstance().isNetworkAlert()) {
            // On a non-wifi network, while isNetworkAlert returns false, playback pauses and an
            // insert into the app provider's URI asks for the network warning dialog instead of
            // downloading.
            playbackService.pausePlayback();
            Uri uri = Uri
                    .parse("content://com.dalvotix.client.provider.commonprovider/showNetworkWarnDialog");
            playbackService.getContentResolver()
                    .insert(uri, new ContentValues());
        } else {

            startCacheAndPlay(song, false);

        }
    }

    /**
     * Checks in this order that the song is non-null, a network is available, external storage is
     * mounted and there is enough free space. Every failure except the null song signals a play
     * error for the key, posts a message and reports the matching error code; it returns true only
     * when all checks pass.
     */
    private boolean checkPlayable(Song song) {
        if (song == null) {
            postMessage("song is null");
            return false;
        }
        String key = buildFileKey(song);
        // 检测网络是否可用
        if (!DeviceUtils.hasNetwork(playbackService)) {
            playbackService.onPlayError(key);
            postMessage(playbackService
                    .getString(R.string.http_net_unavailable));
            PlaybackErrorReporter.getInstance().reportPlayError(ISongPlayErrListener.NO_NET_CON_ERR, song,null);
            return false;
        }
        // 检测SDCard
        if (!DeviceUtils.isExternalStorageMounted()) {
            playbackService.onPlayError(key);
            postMessage(playbackService
                    .getString(R.string.select_pic));
            PlaybackErrorReporter.getInstance().reportPlayError(ISongPlayErrListener.NO_SD_CARD, song,null);
            return false;
        }
        if (!hasEnoughSpace()) {
            playbackService.onPlayError(key);
            postMessage(playbackService
                    .getString(R.string.no_enough_space));
            PlaybackErrorReporter.getInstance().reportPlayError(ISongPlayErrListener.NO_ENOUGH_SPACE, song,null);
            return false;
        }
        return true;
    }

    /**
     * Schedules a foreground cache download (type 1, no existing record); when the flag is set it
     * also broadcasts the prepared action to the service.
     */
    public void startCacheAndPlay(Song song, boolean isCacheAndPlay) {
        scheduleDownload(song, 1, null,"是否弹出过2g/3g的提醒");
        if(isCacheAndPlay){
            KGLog.e(logTag, "更新缓冲播放器更新状态");
            playbackService.sendAction("com.dalvotix.android.music.playback.prepared");
        }
    }

    /**
     * Stops and removes every tracked task, then clears the map; ConcurrentHashMap allows removal
     * while its key set is iterated, and any exception is swallowed, so callers carry on and start
     * a new download.
     */
    public void stopAllDownloads() {
        try {
            synchronized (downloadingTasks) {
                if (downloadingTasks.size() > 0) {
                    for (String key : downloadingTasks.keySet()) {
                        DownloadErrorCode task = downloadingTasks.get(key);
                        if (task != null) {
                            task.stop();
                            KGLog.e(logTag + "1", "停止播放1");
                        }
                        downloadingTasks.remove(key);
                    }
                }
                KGLog.e(logTag + "1", "停止播放2");
                downloadingTasks.clear();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both this method and onPlaylistChanged only turn off the service's auto-next.
     */
    public synchronized void pausePlayback(Song song) {
        playbackService.setAutoNext(false);
    }

    public void onPlaylistChanged(Song song, Playlist playlist) {
        playbackService.setAutoNext(false);
    }

    public void release() {

    }

    /**
     * Returns bitrate times bufferSize divided by 8 in int arithmetic, so 128000 and 8 give
     * 128000; a product above Integer.MAX_VALUE wraps before the division.
     */
    private int calcMinBuffer(int bitrate, int bufferSize) {
        return bitrate
                * bufferSize
                / 8;
    }

    /**
     * Starts a local path with the system player or, when the service uses FFmpeg, with
     * playLocalFile, which also gets the download flag and the song. Any exception counts as
     * failure, and the result is stored in playing, so after a success the listener skips its
     * playback block.
     */
    private boolean notifyToPlay(String path, boolean isDownload, Song song) {
        boolean ret = false;
        try {
            KGLog.e(logTag, "准备播放:" + playbackService.useFFMpegPlayer());
            if (!playbackService.useFFMpegPlayer()) {
                KGLog.e(logTag, "notifyToPlay1:");
                ret = playbackService.playWithSystemPlayer(path);
            } else {
                ret = playbackService.playLocalFile(path,
                        isDownload, song);
                KGLog.e(logTag, "notifyToPlay2:" + ret);
            }
            if (!ret && song != null) {
                writeLog(song.getName()+":notifyToPlay失败");
            }
        } catch (Exception e) {
        }
        playing = ret;
        return ret;
    }

    /**
     * Background job run by the executor: it fetches the song's quality URLs when needed, applies
     * the quality and calls startCacheDownload. Its quality field receives the cache type from
     * scheduleDownload, so the quality == 1 checks below mean a foreground download, and only
     * those report timeouts and play errors to the service.
     */
    private class DownloadTask extends Thread {

        private Song song;
        private int quality;
        private DownloadFile downloadFile;

        public DownloadTask(Song song, int quality, DownloadFile downloadFile) {
            this.song = song;
            this.quality = quality;
            this.downloadFile = downloadFile;
        }

        @Override
        public void run() {
            // Sets the running thread to priority 10, Android's background level.
            android.os.Process.setThreadPriority(10);
            QualityFile mQualityFile = null;
            // A URL lookup happens when the song has no download URL or no record was passed; a
            // song with both skips straight to the download.
            if (TextUtils.isEmpty(song.getDownloadUrl()) || downloadFile == null) {
                String key = buildFileKey(song);
                    KGLog.e(logTag + "1", "开始下载：开始获取地址");
                // A fresh fetcher for each task, separate from the shared one that
                // scheduleDownload closes.
                HttpFetcher connector = (HttpFetcher) HttpFetcherFactory
                        .createFetcher(false);
                try {
                    if (connector == null) {
                        postMessage("DefaultHttpConnector is null");
                        if (quality == 1) {
                            playbackService.onBufferTimeout();
                            playbackService.onPlayError(key);
                        }
                        return;
                    }
                    String data = "";
                    LogicResult result = null;
                    JSONObject jb = null;
                    // Songs for which isUGC is true use the sign-based endpoint with hash, id and
                    // getRq, and their reply is parsed with parseCode; others use the
                    // songid/songtype endpoint parsed with parseStandard. In both cases a
                    // successful result gets the data field string as its return object.
                    if (song.isUGC()) {
                        data = String.format(ApiUrls.kgBaseUrl + "api.php?m=WsingApi&f=getSongUrl" +
                                "&sign=%s&hash=%s&id=%s&incr_id=%s", UserApi.getLoginSign(playbackService), song.getHash(), song.getId(), song.getRq());
                        data = connector.fetchText(data);
                        if (!TextUtils.isEmpty(data)) {
                            jb = new JSONObject(data);
                            result = ResponseParser.getInstance().parseCode(jb);
                            if (result.isSuccess()) {
                                result.setReturnObject(jb.optString("data"));
                            }
                        }
                    } else {
                        data = ApiUrls.apiBaseUrl + "song/getSongUrl?songid="
                                + song.getId() + "&songtype="
                                + song.getType();
                        data = connector.fetchText(data);
                        if (!TextUtils.isEmpty(data)) {
                            jb = new JSONObject(data);
                            result = ResponseParser.getInstance().parseStandard(jb);
                            if (result.isSuccess()) {
                                result.setReturnObject(jb.optString("data"));
                            }
                        }

                    }
                    // result stays null when the reply text is empty.
                    if (result == null) {
                        if (quality == 1) {
                            playbackService.onBufferTimeout();
                            playbackService.onPlayError(key);
                            if (!KGLog.isDebug()) {
                                postMessage(playbackService.getString(R.string.server_err));
                            } else {
                                postMessage("str empty ："
                                        + playbackService
                                        .getString(R.string.server_err));
                            }
                        }
                        return;
                    }
                    // A non-success result shows the server's message, for foreground downloads
                    // only.
                    if (result.isSuccess()) {
                        mQualityFile = parseQualityFile((String) result.getReturnObject());
                    } else {
                        if (quality == 1) {
                            playbackService.onBufferTimeout();
                            playbackService.onPlayError(key);
                            postMessage(result.getMessage());
                        }
                        return;
                    }

                } catch (JSONException je) {
                    // Each exception path posts an error text, with a prefix in debug builds,
                    // closes the task's fetcher and, for foreground downloads, signals timeout and
                    // play error before returning.
                    if (KGLog.isDebug()) {
                        postMessage("json："
                                + playbackService
                                .getString(R.string.server_err));
                    } else {
                        postMessage(playbackService
                                .getString(R.string.server_err));
                    }
                    if (quality == 1) {
                        playbackService.onBufferTimeout();
                        playbackService.onPlayError(key);
                    }
                    if (connector != null) {
                        try {
                            connector.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    return;
                } catch (AppException e) {
                    e.printStackTrace();
                    if (KGLog.isDebug()) {
                        postMessage("AppException:" + e.getMessage()
                                + playbackService
                                .getString(R.string.other_net_err));
                    } else {
                        postMessage(playbackService
                                .getString(R.string.other_net_err));
                    }
                    if (connector != null) {
                        try {
                            connector.close();
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }
                    }
                    if (quality == 1) {
                        playbackService.onBufferTimeout();
                        playbackService.onPlayError(key);
                    }
                    return;
                } catch (TaggedException e) {
                    e.printStackTrace();
                    if (KGLog.isDebug()) {
                        postMessage("ServerException ："
                                + playbackService
                                .getString(R.string.server_err));
                    } else {
                        postMessage(playbackService
                                .getString(R.string.server_err));
                    }
                    if (connector != null) {
                        try {
                            connector.close();
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }
                    }
                    if (quality == 1) {
                        playbackService.onBufferTimeout();
                        playbackService.onPlayError(key);
                    }
                    return;
                }
            }

            // Quality 0 on the song counts as unset, so the stored preference is used.
            int q = song.getQuality() == 0 ? getQuality() : song
                    .getQuality();
            // applyQualityToSong writes the format, URLs and size of the preferred available
            // variant into the song.
            if (mQualityFile != null) {
                song = applyQualityToSong(song, mQualityFile, q, "");
            }
            // With a record, its downloaded size becomes the starting progress; without one, a
            // parsed quality file is required, otherwise only a failure message is posted.
            if (downloadFile != null) {
                startCacheDownload(quality, song.getFileSize(),
                            downloadFile.getDownloadedSize(), song);
            } else {
                if (mQualityFile != null) {
                    startCacheDownload(quality, song.getFileSize(), 0, song);
                } else {
                    postMessage("播放失败");
                }
            }
        }
    }

    /**
     * Copies the known fields from the JSON object into a new QualityFile; a missing or JSON-null
     * key leaves that field at the QualityFile default, so an empty object yields an empty file.
     * Throws JSONException when the text is not a JSON object.
     */
    public static QualityFile parseQualityFile(String data)
            throws JSONException {
        JSONObject json = new JSONObject(data);
        QualityFile file = new QualityFile();

        if (json.isNull("songid")) {
        } else {
            file.setSongId(json.optInt("songid"));
        }

        if (json.isNull("songtype")) {
        } else {
            file.setSongType(json.optString("songtype"));
        }

        if (json.isNull("hqurl")) {
        } else {
            file.setHQualityUrl(json.optString("hqurl"));
        }

        if (json.isNull("hqurl_backup")) {
        } else {
            file.setHQualityBackupUrl(json.optString("hqurl_backup"));
        }

        if (json.isNull("hqsize")) {
        } else {
            file.setHQualitySize(json.optLong("hqsize"));
        }

        if (json.isNull("hqext")) {
        } else {
            file.setHQualityFormat(json.optString("hqext"));
        }

        if (json.isNull("lqurl")) {
        } else {
            file.setLQualityUrl(json.optString("lqurl"));
        }

        if (json.isNull("lqurl_backup")) {
        } else {
            file.setLQualityBackupUrl(json.optString("lqurl_backup"));
        }

        if (json.isNull("lqsize")) {
        } else {
            file.setLQualitySize(json.optLong("lqsize"));
        }

        if (json.isNull("lqext")) {
        } else {
            file.setLQualityFormat(json.optString("lqext"));
        }

        if (json.isNull("squrl")) {
        } else {
            file.setSQualityUrl(json.optString("squrl"));
        }

        if (json.isNull("squrl_backup")) {
        } else {
            file.setSQualityBackupUrl(json.optString("squrl_backup"));
        }

        if (json.isNull("sqsize")) {
        } else {
            file.setSQualitySize(json.optLong("sqsize"));
        }

        if (json.isNull("sqext")) {
        } else {
            file.setSQualityFormat(json.optString("sqext"));
        }

        if (json.isNull("lqurlmd5")) {
        } else {
            file.setLqurlmd5(json.optString("lqurlmd5"));
        }
        if (json.isNull("hqurlmd5")) {
        } else {
            file.setHqurlmd5(json.optString("hqurlmd5"));
        }
        if (json.isNull("squrlmd5")) {
        } else {
            file.setSqurlmd5(json.optString("squrlmd5"));
        }

        return file;
    }

    /**
     * Parses the text twice, first through parseQualityFile and then again for the ID, SK and KM5
     * keys, which, when present, override the song id and type and set the hash.
     */
    public static QualityFile parseQualityFileWithKeys(String data)
            throws JSONException {
        JSONObject json = new JSONObject(data);
        QualityFile file = parseQualityFile(data);

        if (json.isNull("ID")) {
        } else {
            file.setSongId(json.optInt("ID"));
        }
        if (json.isNull("SK")) {
        } else {
            file.setSongType(json.optString("SK"));
        }
        if (json.isNull("KM5")) {
        } else {
            file.setHash(json.optString("KM5"));
        }

        // A missing format is filled from the text after the URL's last dot, so a URL ending in
        // track.mp3 gives mp3; a URL without a dot gives lastIndexOf -1, so the whole URL becomes
        // the format.
        if (!TextUtils.isEmpty(file.getHQualityUrl())
                && TextUtils.isEmpty(file.getHQualityFormat())) {
            file.setHQualityFormat(file.getHQualityUrl().substring(
                    file.getHQualityUrl().lastIndexOf(".") + 1,
                    file.getHQualityUrl().length()));
        }
        if (!TextUtils.isEmpty(file.getSQualityUrl())
                && TextUtils.isEmpty(file.getSQualityFormat())) {
            file.setSQualityFormat(file.getSQualityUrl().substring(
                    file.getSQualityUrl().lastIndexOf(".") + 1,
                    file.getSQualityUrl().length()));
        }
        if (!TextUtils.isEmpty(file.getLQualityUrl())
                && TextUtils.isEmpty(file.getLQualityFormat())) {
            file.setLQualityFormat(file.getLQualityUrl().substring(
                    file.getLQualityUrl().lastIndexOf(".") + 1,
                    file.getLQualityUrl().length()));
        }
        return file;
    }

    /**
     * Builds and starts the cache download for the song's current download URL. type is stored on
     * the download file as its cache type and used as the request priority; size is the expected
     * file length, and cacheSize serves only as the starting progress for type 1. Every tracked
     * download is stopped first.
     */
    private void startCacheDownload(int type, long size, long cacheSize,
                                    Song song) {
        stopAllDownloads();
        writeLog(song.getName()+":开始缓存");
        String key = buildFileKey(song);
        try {
            // The root comes from the multi-process root_path preference, with external storage as
            // the default.
            String rootPath = getPreferenceString("LoginPref",
                    playbackService, "root_path", Environment
                    .getExternalStorageDirectory().getPath());
            String techUrl = getCacheDir(rootPath);

            // An existing entry at the cache path is deleted and the path created again;
            // File.delete fails on a non-empty directory and mkdirs returns false when the
            // directory already exists, so a false isPass does not by itself mean the directory is
            // missing.
            File par = new File(techUrl);
            if(par.exists()) {
                par.delete();
            }
            boolean isPass = new File(techUrl).mkdirs();
            // For a foreground download a false result triggers the space check and makes sure the
            // fixed cache root exists; either failure signals a play error and stops. Otherwise
            // the result is only logged and the download goes ahead.
            if (!isPass) {
                if (type == 1) {
                    if (!hasEnoughSpace()) {
                        playbackService.onPlayError(key);
                        postMessage(playbackService
                                .getString(R.string.no_enough_space));
                        PlaybackErrorReporter.getInstance().reportPlayError(ISongPlayErrListener.NO_ENOUGH_SPACE,song,null);
                        writeLog(song.getName()+":空间不足了");
                        return;
                    }
                    File cacheFolder = new File(NetPlayController.getCacheRoot());
                    boolean isCreateDir = cacheFolder.isDirectory();
                    if (!isCreateDir) {
                        isCreateDir = cacheFolder.mkdirs();
                        if (!isCreateDir) {
                            postMessage("啊呜，缓存失败了，请联系客服");
                            writeLog(song.getName()+":目录不存在了");
                            playbackService.onBufferTimeout();
                            playbackService.onPlayError(key);
                            return;
                        }
                    }
                }
                writeLog(song.getName()+":caches:" + techUrl + ":创建目录失败：" + type);
            }
            // buildFilePath may choose a fallback directory, so the file can end up outside
            // techUrl.
            String fullPathKey = buildFilePath(song);
            String fname = buildUserFileName(song);
            KGLog.e(logTag, "fname：" + fname);
            String url = song.getDownloadUrl();
            DownloadErrorCode task = null;
            // Foreground downloads set the service's duration and progress to the given size and
            // starting offset before the task runs.
            if (type == 1) {
                playbackService.setTotalDuration(size);
                playbackService.onProgress(cacheSize);
            }
            KGLog.e(logTag + "1", size + "开始下载：" + song.getName());
            KGLog.e(logTag + "1", size + "开始下载URL：" + url);
            KGLog.e(logTag + "1", size + "文件长度" + size);
            KGLog.e(logTag + "1", size + "文件：------" + fullPathKey);
                KGLog.e(logTag, "path：" + fullPathKey);
            // The task gets the URL, target path, display name, size and key; the request
            // parameters carry type as priority, the path, size and key, plus fixed offset and
            // length values.
            task = new DownloadErrorCode(url, fullPathKey, fname, size, key);
            RequestParams params = new RequestParams();
            params.setPriority(type);
            params.setPath(fullPathKey);
            params.setUrl(fname);
            params.setSize(size);
            params.setOffset(128000);
            params.setLength(3);
            params.setName(key);
            NetworkConfig config = new NetworkConfig(params, playbackService);
            task.setConfig(config);
            task.setOperator(operator);
            task.prepare();
            // The prepared download file is stamped with the key, cache type, song, URL and
            // quality string that the progress listener and onError read back.
            DownloadFile downloadFile = task.getDownloadFile();
            downloadFile.setKey(key);
            downloadFile.setCacheType(type);
            downloadFile.setSong(song);
            downloadFile.setFileName(fname);
            downloadFile.setFilePath(fullPathKey);
            downloadFile.setFileSize(size);
            downloadFile.setUrl(url);
            downloadFile.setFormat(song.getFormat());
            downloadFile.setQuality(song.getQuality() + "");
            downloadFile.setExtension(song.getFormat());
            KGLog.e(logTag, "Typx：" + type);
            KGLog.e(logTag, "download:" + size);
            // Type 2 unblocks the service before the download starts.
            if (type == 2) {
                playbackService.setBlocked(false);
            }
            // The listener is attached only when the URL is not yet tracked; since
            // stopAllDownloads cleared the map at the start, that is the usual case.
            synchronized (downloadingTasks) {
                if (!downloadingTasks.containsKey(url)) {
                    task.setProgressListener(progressListener);
                    downloadingTasks.put(url, task);
                }
            }
            task.startTask();
        } catch (Exception e) {
            e.printStackTrace();
            writeLog(song.getName()+ "准备下载异常:" + e.getLocalizedMessage());

            // Any setup failure is logged; foreground downloads also signal timeout and play
            // error.
            if (type == 1) {
                playbackService.onBufferTimeout();
                playbackService.onPlayError(key);
            }
        }
    }

    /**
     * Must be called before playback: it stores the service and creates the DAO that
     * startCacheDownload hands to every task.
     */
    public void setPlaybackService(PlaybackService playbackService) {
        this.playbackService =playbackService;
        operator = new DownloadFileDao(playbackService);
    }

    /**
     * Stops current downloads, runs the playability checks and the network warning gate again,
     * then queues a DownloadTask with type passed as its quality value; msg is only logged.
     */
    private void scheduleDownload(Song song, int type, DownloadFile downloadFile,String msg) {
        stopAllDownloads();
            if (!checkPlayable(song)) {
                return;
            }
        if (!NetWorkUtil.getNetworkType(playbackService)
                .equals("wifi")
                && !AppPreference.getInstance().isNetworkAlert()) {
            playbackService.pausePlayback();
            Uri uri = Uri
                    .parse("content://com.dalvotix.client.provider.commonprovider/showNetworkWarnDialog");
            playbackService.getContentResolver()
                    .insert(uri, new ContentValues());
        } else {
            try {
                // The shared fetcher is closed only when its connection field is set; close errors
                // are printed and ignored.
                if(httpConnector.connection!=null) {
                    httpConnector.close();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            KGLog.e(logTag + "1", msg);
            DownloadTask task = new DownloadTask(song,type,downloadFile);
            task.setPriority(3);
            executor.execute(task);
        }
    }

    /**
     * Writes one quality variant into the song through setDownload, together with the requested
     * quality and the current user id. The preference order is HQ, SQ, LQ for quality 2; LQ, HQ,
     * SQ for 3; and SQ, HQ, LQ for 1. Any other quality, a null argument or a file with no variant
     * leaves the song unchanged; the same song object is returned.
     */
    public static Song applyQualityToSong(Song song, QualityFile file,
                                          int quality, String suffix) {
        if (song != null && file != null) {
            if (quality == 2) {
                if (file.isHQ()) {
                    song.setDownload(file.getHQualityFormat(), // 格式
                            file.getHQualityUrl(suffix),
                            file.getHQualityBackupUrl(suffix), quality,
                            // 文件大小
                            UserApi.getUserId(), file.getHQualitySize());
                } else if (file.isSQ()) {
                    song.setDownload(file.getSQualityFormat(), // 格式
                            file.getSQualityUrl(suffix),
                            file.getSQualityBackupUrl(suffix), quality,
                            UserApi.getUserId(), file.getSQualitySize());
                } else if (file.isLQ()) {
                    song.setDownload(file.getLQualityFormat(), // 格式
                            file.getLQualityUrl(suffix),
                            file.getLQualityBackupUrl(suffix), quality,
                            // 文件大小
                            UserApi.getUserId(), file.getLQualitySize());
                }
            } else if (quality == 3) {
                if (file.isLQ()) {
                    song.setDownload(file.getLQualityFormat(), // 格式
                            file.getLQualityUrl(suffix),
                            file.getLQualityBackupUrl(suffix), quality,
                            // 文件大小
                            UserApi.getUserId(), file.getLQualitySize());
                } else if (file.isHQ()) {
                    song.setDownload(file.getHQualityFormat(), // 格式
                            file.getHQualityUrl(suffix),
                            file.getHQualityBackupUrl(suffix), quality,
                            // 文件大小
                            UserApi.getUserId(), file.getHQualitySize());
                } else if (file.isSQ()) {
                    song.setDownload(file.getSQualityFormat(), // 格式
                            file.getSQualityUrl(suffix),
                            file.getSQualityBackupUrl(suffix), quality,
                            // 文件大小
                            UserApi.getUserId(), file.getSQualitySize());
                }
            } else if (quality == 1) {
                if (file.isSQ()) {
                    song.setDownload(file.getSQualityFormat(), // 格式
                            file.getSQualityUrl(suffix),
                            file.getSQualityBackupUrl(suffix), quality,
                            // 文件大小
                            UserApi.getUserId(), file.getSQualitySize());
                } else if (file.isHQ()) {
                    song.setDownload(file.getHQualityFormat(), // 格式
                            file.getHQualityUrl(suffix),
                            file.getHQualityBackupUrl(suffix), quality,
                            // 文件大小
                            UserApi.getUserId(), file.getHQualitySize());
                } else if (file.isLQ()) {
                    song.setDownload(file.getLQualityFormat(), // 格式
                            file.getLQualityUrl(suffix),
                            file.getLQualityBackupUrl(suffix), quality,
                            UserApi.getUserId(), file.getLQualitySize());
                }
            }
        }
        return song;
    }

    /**
     * Posts the text to the default EventBus as a NotifyMsgEvent with a fixed second argument of
     * 2.
     */
    private void postMessage(String msg) {
        EventBus.getDefault().post(new NotifyMsgEvent(msg,2));
    }

    /**
     * Returns the cache file path: the directory from getCacheDir, falling back to the
     * external-storage default and then to the download/.cache folder under
     * FileUtil.ROOT_FILE_DIR, followed by the MD5 of the filtered type_id key plus tempSuffix and
     * the quality suffix. A null song gives an empty string, and the directories are created along
     * the way.
     */
    private String buildFilePath(Song song) {
        if (song == null) {
            return "";
        }

        // Type yc and id 42 give yc_42 before filtering; that name plus .kgtmp is hashed, and an
        // HQ mp3 then adds _hq.mp3.kgtmp.
        String fname = CharacterFilter.FileNameFilter(String.format("%s_%s",
                song.getType(), song.getId()));
        String rootPath = getPreferenceString("LoginPref", playbackService,
                "root_path", Environment.getExternalStorageDirectory()
                        .getPath());
        KGLog.e(logTag, "rootPath:" + rootPath);
        String techUrl = getCacheDir(rootPath);
        new File(techUrl).mkdirs();
        boolean b = new File(techUrl).exists();
        if (!b) {
            String secondUrl = getCacheDir(Environment
                    .getExternalStorageDirectory().getPath());
            new File(secondUrl).mkdirs();
            b = new File(secondUrl).exists();
            if (!b) {
                secondUrl = FileUtil.ROOT_FILE_DIR + "download"
                        + File.separator + ".cache" + File.separator;
                new File(secondUrl).mkdirs();
            }
            return secondUrl + File.separator
                    + MD5Util.MD5S(fname + tempSuffix) + buildFileSuffix(song);
        } else {
            return techUrl + File.separator + MD5Util.MD5S(fname + tempSuffix)
                    + buildFileSuffix(song);
        }
    }

    /**
     * Maps quality 3, 2 and 1 to _lq, _hq and _sq with the song's format and tempSuffix, so
     * quality 1 with flac gives _sq.flac.kgtmp; any other quality gives _dq.mp3.kgtmp whatever the
     * format.
     */
    private String buildFileSuffix(Song song) {
        if (song.getQuality() == 3) {
            return "_lq." + song.getFormat() + tempSuffix;
        } else if (song.getQuality() == 2) {
            return "_hq." + song.getFormat() + tempSuffix;

        } else if (song.getQuality() == 1) {
            return "_sq." + song.getFormat() + tempSuffix;
        }
        return "_dq.mp3" + tempSuffix;
    }

    /**
     * An empty or null root gives the .cache folder under FileUtil.ROOT_FILE_DIR; any other root
     * gives the app's files folder under Android/data below that root.
     */
    private String getCacheDir(String rootPath) {
        return TextUtils.isEmpty(rootPath) ? FileUtil.ROOT_FILE_DIR
                + File.separator + ".cache" : rootPath
                + "/Android/data/com.dalvotix.client" + File.separator + "files";
    }

    /**
     * Display file name user_song after file-name filtering; a song without a user gives a leading
     * underscore, and a null song an empty string.
     */
    public static String buildUserFileName(Song song) {
        if (song == null) {
            return "";
        }
        return CharacterFilter
                .FileNameFilter(String.format("%s_%s", song.getUser() != null ? song.getUser()
                        .getName() : "", song.getName()));
    }

    /**
     * Identity key type_id, used for the database lookups, as the input to the hashed cache name
     * and to match the current song in the listener; a null song gives an empty string.
     */
    public static String buildFileKey(Song song) {
        if (song == null) {
            return "";
        }
        return CharacterFilter.FileNameFilter(String.format("%s_%s", song.getType(), song.getId()));
    }

    /**
     * True when SystemUtil reports more than 20 available; checkPlayable and startCacheDownload
     * both rely on it.
     */
    public boolean hasEnoughSpace() {
        return SystemUtil.getAvailableSpace() > 20;
    }

    /**
     * Reads a string from the named preferences in multi-process mode, in which Android reloads
     * the file when another process has changed it.
     */
    private String getPreferenceString(String prefName, Context context,
            String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(prefName,
                Context.MODE_MULTI_PROCESS);
        return settings.getString(key, defaultValue);
    }


    /**
     * Fixed .cache folder under external storage, which startCacheDownload creates when its
     * preferred directory could not be made.
     */
    public static String getCacheRoot() {
        StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStorageDirectory().getPath())
                .append(File.separator).append("5sing").append(File.separator)
                .append("download").append(File.separator).append(".cache");
        return builder.toString();
    }

    /**
     * Flips the static flag, shared by every caller in the process.
     */
    public static void toggleFlag() {
        toggled = !toggled;
    }

    /**
     * Reads the whole existing players.log, adds a separator line with the local timestamp and the
     * new text, then rewrites the file from scratch, so each call costs more as the log grows.
     * Empty text is ignored; a read error leaves only the new text to write, and write errors are
     * printed.
     */
    public static void writeLog(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        StringBuilder logDir = new StringBuilder();
        logDir.append(FileUtil.ROOT_FILE_DIR).append("log").append(File.separator);
        new File(logDir.toString()).mkdirs();
        StringBuilder logFile = new StringBuilder();
        logFile.append(logDir).append(File.separator).append("players.log");
        File file = new File(logFile.toString());
        if (file.exists() && file.isFile()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(logFile.toString()));
                String temp = null;
                StringBuffer sb = new StringBuffer();
                while ((temp = br.readLine()) != null) {
                    sb.append("" + temp);
                }
                str = sb.toString() + "\n" + "--------------------" + new Date()
                        .toLocaleString() + "---------------------" + "\n" + str;
            } catch (IOException e) {
            } finally {
                try {
                    if (br != null)
                        br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            if (!file.exists()) {
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }
            // The stream truncates the file, so the text built above has to hold all earlier
            // content.
            FileOutputStream out = new FileOutputStream(file);
            out.write(str.getBytes());
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
