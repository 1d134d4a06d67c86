/*
 * Plays songs from the network by first reusing a finished download or a partial cache file and,
 * failing that, starting a cached download whose progress decides when playback begins. playMusic
 * checks three sources in turn: the completed-download table, the cache table, and finally the
 * network, gated by storage, connectivity and a mobile-data warning. Network work runs as a
 * DownloadThread on the pool, which fetches the song's URL JSON, turns it into a QualityFile and a
 * chosen URL, and then calls download to register a task in mDownloadingSet keyed by URL. The
 * shared progressListener reads per-song state (bit, notifyPlaySuccess, notifyPlayError,
 * PLAY_ERROR) to start playback once enough bytes exist, and reports failures through the service.
 * setPlaybackService must run before any playback call, because nearly every path uses service and
 * mOperator.
 */
package com.zaltatro.android.player;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.zaltatro.download.HttpFetcherFactory;
import com.zaltatro.download.HttpFetcher;
import com.zaltatro.download.DebugLog;
import com.zaltatro.download.BackUpProgressListener;
import com.zaltatro.download.DefaultProgressListener;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.DownloadErrorCode;
import com.zaltatro.download.config.DownloadConfigBuilder;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.CharacterFilter;
import com.zaltatro.framework.download.provider.DownLoadStatistics;
import com.zaltatro.framework.download.provider.news.Downloads;
import com.zaltatro.framework.download.provider.KGDBOperation;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.zaltatro.framework.download.provider.news.NotifyMsgEvent;
import com.zaltatro.framework.download.provider.news.QualityFile;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreferences;
import com.dalvotix.client.net.ServerException;
import com.dalvotix.client.model.Playlist;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.setting.QualityActivity;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.MD5Util;
import com.dalvotix.client.util.ToolUtils;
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
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频网络控制
 */
public class NetPlayControler {
    /**
     * Set only by setPlaybackService; every playback, progress and error path dereferences it, so
     * it must be set before playMusic or a download callback runs.
     */
    private PlaybackService service;

    public static String TAG = "NetPlayControler";

    /**
     * Lazily created by getInstance and kept for the life of the process, so the per-song fields
     * below are shared by every caller.
     */
    private static NetPlayControler me = null;

    /**
     * Countdown that starts at 3 and drops by one on each setNotifyPlayError(true); the progress
     * listener starts playback only while it is above zero, and playMusic or
     * setNotifyPlayError(false) put it back to 3.
     */
    private int PLAY_ERROR;

    /**
     * Appended to the key before hashing and again at the end of every cache file name built by
     * getQualitySuffix.
     */
    public static String BUFFER_EXT = ".kgtmp";
    /**
     * Cached pool that runs each DownloadThread; threads are created as needed and reused when
     * idle.
     */
    private ExecutorService pool;

    private final int MSG_SHOW_MESSAGE = 0x002;

    /**
     * Created by setPlaybackService; handed to every download task and used by updateFileState to
     * persist state changes.
     */
    private KGOperator mOperator;
    /**
     * Percent threshold for cache type 5 tasks: once a task of that type reaches it, the listener
     * stops and unregisters it.
     */
    private int BUFFSIZE = 30;// 预缓存达到该百分比后停止
    /**
     * Bitrate of the current song in bits per second; 0 means not yet measured, and playMusic
     * resets it so the first progress callback of each song measures it again.
     */
    private int bit = 0;
    /**
     * Mirrors the last notifyToPlay result; while true the listener does not try to start playback
     * again for the same song.
     */
    private boolean notifyPlaySuccess;

    /**
     * Running download tasks keyed by download URL; every add, remove and clear in this class
     * happens inside a synchronized block on this map, so the containsKey/remove pairs stay
     * consistent with each other.
     */
    private ConcurrentHashMap<String, DownloadErrorCode> mDownloadingSet;
    /**
     * Fetcher made in the constructor; startDownloadThread closes it when its connection is open,
     * before queuing a new DownloadThread.
     */
    private HttpFetcher httpConn;

    /**
     * One listener shared by every task that download registers, so it tells tasks apart by cache
     * type, key and URL.
     */
    BackUpProgressListener progressListener = new DefaultProgressListener() {
        @Override
        public void onProgressChanged(DownloadFile kgDownloadFile, int state) {
            // Percent is downloaded over total times 100, e.g. 300000 of 1000000 bytes gives 30;
            // an unknown total of 0 leaves it at 0, and the min/abs step keeps the result within 0
            // to 100.
            long downloadedSize = kgDownloadFile.getDownloadedSize();
            long totalSize = kgDownloadFile.getFileSize();
            int percent = 0;
            if (totalSize > 0) {
                percent = (int) (100 * downloadedSize / totalSize);
            }
            percent = Math.min(Math.abs(percent), 100);
            String key = kgDownloadFile.getKey();
            String url = kgDownloadFile.getUrl();
            KGLog
                    .e(TAG, kgDownloadFile.getFileName() + "缓存类型："
                            + kgDownloadFile.getCacheType());
            KGLog.e(TAG, "url:" + url);
            // Cache type 5 tasks only pre-fill a file and never start playback; every other type
            // goes to the default branch.
            switch (kgDownloadFile.getCacheType()) {
                case 5:
                    // Example: with BUFFSIZE 30, a type 5 task at 29 percent keeps running and at
                    // 30 percent is stopped and removed from mDownloadingSet.
                    if (percent >= BUFFSIZE) {
                        synchronized (mDownloadingSet) {
                            if (mDownloadingSet.containsKey(url)) {
                                DownloadErrorCode thread = mDownloadingSet
                                        .remove(url);
                                if (thread != null) {
                                    thread.stop();
                                    KGLog.e(TAG, "停止预缓存："
                                            + kgDownloadFile.getCacheType());
                                }

                            }
                        }
                    }
                    break;
                default:
                    // Only a type 1 task for the song the service is currently on may drive
                    // playback; progress from any other task is logged and ignored.
                    if (service.getCurrentSongKey().equals(key)
                            && kgDownloadFile.getCacheType() == 1) {
                        // 设置缓存百分比
                        service.onProgress((int) downloadedSize);
                        service.setTotalDuration(totalSize);
                        // Measured once per song, from the first callback that has any bytes: the
                        // bitrate in kbps becomes bits per second, e.g. 128 becomes 128000; with
                        // no audio info the sentinel 129001 is stored instead.
                        if (bit <= 0 && downloadedSize > 0) {
                            AudioInfo audioBean = service
                                    .getAudioInfo(kgDownloadFile.getFilePath());
                            if (audioBean != null) {
                                bit = audioBean.bitrate * 1000;// 比特率kpbs*1000;
                            } else {
                                bit = 129001;
                            }
                        }
                        // The sentinel stops every running task and hands the URL and song to the
                        // cache player; returning here keeps the rest of this callback from trying
                        // the normal start.
                        if (bit == 129001) {
                            KGLog.d(TAG, "格式不支持");
                            stopPlay();
                            service.playWithCachePlayer(kgDownloadFile.getUrl(),
                                    kgDownloadFile.getSong());
                            return;
                        }
                        // 能播放的最小缓冲区
                        int size = countNeededBufferSize(
                                bit,
                                bit == 129001 ? 20
                                        : 8);
                        KGLog.e(TAG, "比特率：" + bit);
                        KGLog.e(TAG, "最小缓冲区：" + size);
                        KGLog.e(TAG, "已缓存：" + downloadedSize);
                        KGLog.e(TAG, "文件大小：" + totalSize);
                        KGLog.e(TAG, "下载Key：" + key);
                        KGLog.e(TAG, "缓存类型：" + kgDownloadFile.getCacheType());
                        KGLog.e(TAG, "++++++++++++++++++++++++++++++++++++");
                        // When the current song's type 1 task finishes it is unregistered and the
                        // service is asked to prepare the next song, inside the same lock.
                        if (state == DownloadErrorCode.FINISH
                                && kgDownloadFile.getCacheType() == 1) {
                            synchronized (mDownloadingSet) {
                                // 停止下载
                                if (mDownloadingSet.containsKey(url)) {
                                    mDownloadingSet.remove(url);
                                }
                                // 开始下载
                                service.prepareNextSong();
                            }
                        }
                        // 要到最小的缓冲区大小或被停止再播放
                        if ((kgDownloadFile.getCacheType() != 2)
                                && ((!notifyPlaySuccess && downloadedSize > 0 && downloadedSize >= size)
                                || (!notifyPlaySuccess && state == DownloadErrorCode.FINISH))
                                && (bit != 129001 || percent >= 30)
                                && (!notifyPlayError || percent >= 30)
                                && PLAY_ERROR > 0) {
                            // notifyToPlay records its result in notifyPlaySuccess, so a success
                            // stops further start attempts; a failure stops all tasks and falls
                            // back to the cache player with the same URL and song.
                            boolean notify = notifyToPlay(kgDownloadFile.getFilePath(),
                                    true, kgDownloadFile.getSong());
                            if (!notify) {
                                stopPlay();
                                service.playWithCachePlayer(kgDownloadFile.getUrl(),
                                        kgDownloadFile.getSong());
                            }
                            KGLog.e(TAG, "notifyToPlay：缓冲1" + notify);

                            // The play listener gets this code only after a successful start from
                            // the buffering path; startToPlay uses a different code for local
                            // files.
                            if (notify) {
                                OnSongPlayListener.getInstance().onSongPlay(
                                        524292,
                                        service.getCurrentSong());
                            }
                        }
                    } else {
                        KGLog
                                .e(TAG,
                                        " 返回-----开始缓冲时，最后需要缓冲的歌曲，停止掉"
                                                + kgDownloadFile.getFileName());
                    }
                    break;
            }
        }

        @Override
        public void onError(DownloadFile kgDownloadFile, int state) {
            // Handles a failed task: unregisters it, and unless it was a type 5 pre-cache task,
            // reports the error to the listener, the user and the statistics.
            KGLog.e(TAG, "onError:" + state);
            if (kgDownloadFile.getSong() != null) {
                NetPlayControler.saveLog(kgDownloadFile.getSong().getName() + ":下载异常："
                        + state);
            }
            // Removing the URL lets a later download of the same URL register a fresh task, and
            // keeps stopPlay from stopping a dead one.
            String url = kgDownloadFile.getUrl();
            String key = kgDownloadFile.getKey();
            synchronized (mDownloadingSet) {
                if (mDownloadingSet.containsKey(url)) {
                    mDownloadingSet.remove(url);
                }
            }
            // Pre-cache (type 5) failures end here silently; all other types reach the error
            // listener and the service.
            if (kgDownloadFile.getCacheType() != 5) {
                SongPlayErrListener.getInstanse().OnPlayerErr(state,
                        kgDownloadFile.getSong(), new ServerException("服务器异常"));
                // A server error and any other error differ only in the message shown, the
                // analytics event and the statistics code (3 versus 2); in both the message and
                // onPlayError happen only when the service is not already playing.
                if (state == DownloadErrorCode.SERVICE_ERROR) {
                    MobclickAgent.onEvent(service, "v5_4_0_service_error",
                            "服务器异常");
                    if (!service.isPlayingNow()) {
                        showMsg(service.getString(R.string.server_err));
                        service.onPlayError(key);
                    }
                    DownLoadStatistics.addService(url, 0,
                            3,
                            2, kgDownloadFile.getFileName(), service,
                            null);
                } else {
                    if (!service.isPlayingNow()) {
                        showMsg(service.getString(R.string.other_net_err));
                        service.onPlayError(key);
                    }
                    DownLoadStatistics.addService(url, 0,
                            2,
                            2, kgDownloadFile.getFileName(), service,
                            null);
                }
                // Both branches end with a buffer timeout and a second statistics record that
                // carries the failing state in its text.
                service.onBufferTimeout();
                DownLoadStatistics.addService(kgDownloadFile.getUrl(), 0,
                        2,
                        2, kgDownloadFile.getFileName(),
                        service, "播放文件缓存中失败errorType:" + state);
            }
        }

    };

    private NetPlayControler() {
        // Starts the countdown at 3, the same value playMusic and setNotifyPlayError(false)
        // restore.
        PLAY_ERROR = 3;
        mDownloadingSet = new ConcurrentHashMap<String, DownloadErrorCode>();
        httpConn = (HttpFetcher) HttpFetcherFactory.createFetcher(false);
        // The download library's debug logging follows this app's log switch.
        DebugLog
                .setDebug(KGLog.isDebug());
        pool = Executors.newCachedThreadPool();
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances; the service still
     * has to be attached with setPlaybackService.
     */
    public static synchronized NetPlayControler getInstance() {
        if (me == null) {
            me = new NetPlayControler();
        }
        return me;
    }

    public void setNotifyPlay(boolean notify) {
        // Lets the service mark playback as already started (or not), which gates the progress
        // listener's start attempt.
        this.notifyPlaySuccess = notify;
    }

    private boolean notifyPlayError;

    public void setNotifyPlayError(boolean flag) {
        // Example: three calls with true take PLAY_ERROR from 3 to 0, after which the listener no
        // longer auto-starts; a call with false clears the flag and restores 3.
        this.notifyPlayError = flag;
        if (flag) {
            PLAY_ERROR--;
        } else {
            PLAY_ERROR = 3;
        }
    }

    /**
     * 获得歌曲完整的本地路径
     */
    public String getSongCompleteLocalPath(int songId) {
        // Looks up the downloads provider for the row whose temp2 column equals the song id and
        // uses only the first row; the path comes back only when that row's status is 200 and the
        // path is non-empty, otherwise null, which is also the result when no service is attached.
        String fullpath = null;
        String result = null;
        String[] columns = new String[]{"_data", // 文件地址
                "status", // 下载状态
        };
        String[] params = new String[]{String.valueOf(songId)};
        String selectionClause = "temp2=?";
        if (service == null) {
            KGLog.e(TAG, "NUll1");
        } else {
            Cursor cursor = service.getContentResolver().query(
                    Downloads.CONTENT_URI, columns, selectionClause, params,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    // 下载的文件地址
                    result = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("_data"));
                    KGLog.e(TAG, "fileName:" + result);
                    // 获得状态
                    int state = cursor.getInt(cursor
                            .getColumnIndexOrThrow("status"));
                    KGLog.e(TAG, "state:" + state);
                    KGLog.e(TAG, "8：state:" + state);
                    // Any other status discards the path even though a row exists.
                    if (state != 200) {
                        result = null;
                    }
                    KGLog.d(TAG, "本地路径：" + result);
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            } else {
                new Exception("操作数据库出错!");
            }
            if (!TextUtils.isEmpty(result))
                fullpath = result;
            else {
                KGLog.e(TAG, "NUll");
            }
        }
        return fullpath;
    }

    private int getQuality() {
        // Reads the playback quality setting for the "play" scope; the numbers 1, 2 and 3 are the
        // values createQualityToSong and getQualitySuffix branch on.
        return QualityActivity.getQuality(service, "play");
    }

    /**
     * Plays an already-local file and, only on success, reports the start, resets progress and
     * duration to the given byte counts, turns off auto-next and asks the service to prepare the
     * next song; the boolean lets playMusic fall through to the next source on failure.
     */
    public boolean startToPlay(String url, Song song, long btsize, long filesize) {
        boolean notify = notifyToPlay(url, false, song);
        KGLog.e(TAG, "notifyToPlay：缓存:" + btsize);
        KGLog.e(TAG, "notifyToPlay：总大小:" + filesize);
        if (notify) {
            KGLog.e(TAG, "播放成功：" + url);
            OnSongPlayListener.getInstance().onSongPlay(
                    524290, song);
            service.onProgress(btsize);
            service.setTotalDuration(filesize);
            service.setAutoNext(false);
            // With the system player the progress and total set just above are replaced by zeros
            // whenever a song object is given.
            if (!service.useFFMpegPlayer()) {
                if (song != null) {
                    service.onProgress(0L);
                    service.setTotalDuration(0L);
                }

            }
            service.prepareNextSong();
        }
        return notify;
    }

    /**
     * Runs three checks in order—network settings, SD card, then more than 20 MB free at the
     * configured root path—and the first failure calls onPlayError, shows a message and notifies
     * the error listener; true only when all pass, false for a null song.
     */
    private boolean isDownload(Song song) {
        boolean isavalid = false;
        if (song == null)
            showMsg("song is null");
        else {
            String key = getCacheKey(song);
            if (!SystemUtil.isAvalidNetSetting(service)) {
                service.onPlayError(key);
                showMsg(service.getString(R.string.http_net_unavailable));
                SongPlayErrListener.getInstanse().OnPlayerErr(
                        ISongPlayErrListener.NO_NET_CON_ERR, song,
                        null);

            } else if (!SystemUtil.isSDCardAvailable()) {// sd不可用
                service.onPlayError(key);
                showMsg(service.getString(R.string.select_pic));
                SongPlayErrListener.getInstanse().OnPlayerErr(
                        ISongPlayErrListener.NO_SD_CARD, song,
                        null);

            } else if (!hasEnoughSpace(ToolUtils.getPrefValue(
                    "LoginPref", service,
                    "root_path", Environment
                            .getExternalStorageDirectory().getPath()))) {// 不够空间

                service.onPlayError(key);
                showMsg(service.getString(R.string.no_enough_space));
                SongPlayErrListener.getInstanse().OnPlayerErr(
                        ISongPlayErrListener.NO_ENOUGH_SPACE, song,
                        null);

            } else
                isavalid = true;
        }
        return isavalid;

    }

    /**
     * Sets the state on the file record and persists it through mOperator, so setPlaybackService
     * must have run first.
     */
    private void updateFileState(DownloadFile df, int newstate) {
        df.setState(newstate);
        mOperator.updateFile(df);

    }

    /**
     * Chooses among a finished download, a cache file and a new network download for one song; on
     * every path it returns after the first source that plays or starts downloading.
     */
    public void playMusic(Song ktvSong) {

        // A null song only shows a message in debug builds and otherwise returns quietly.
        if (ktvSong == null) {
            if(KGLog.isDebug())
                showMsg("歌曲信息为空");
            return;
        } else {
            KGLog.e(TAG, "Net:" + ktvSong.getName());
            MobclickAgent.onEvent(service, "clickPlayButtonCount");
            // Clears per-song state so the progress listener measures bitrate again and is allowed
            // to start playback for this song.
            bit = 0;
            notifyPlaySuccess = false;
            notifyPlayError = false;
            PLAY_ERROR = 3;
            saveLog("netPlayContorler" + ktvSong.getName());
            String key = getCacheKey(ktvSong);
            // The user's default quality is set on the song first; the quality rules and the
            // resume check below compare against it.
            int defaultquality = getQuality();
            ktvSong.setQuality(defaultquality);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("系统版本", String.valueOf(Build.VERSION.SDK));
            // 先从download获得
            DownloadFile df = KGDBDownloadOperation
                    .queryDownloadFileToPlay(service, key,
                            12);
            // First source: a record with state 12 in the download table. Its file is played when
            // its quality is 1, is at most the default quality, or the network type is not "wifi";
            // otherwise this stage is skipped.
            if (df != null) {
                map.put("歌曲信息", String.valueOf(df.getKey()));
                map.put(
                        "网络类型",
                        SystemUtil
                                .getNetworkType(service));
                if (new File(df.getFilePath()).isFile()) {
                    String quality = df.getQuality();
                    try {
                        // 当前网络类型
                        String type = NetWorkUtil.getNetworkType(service);
                        // A null or non-numeric stored quality throws NumberFormatException, which
                        // is caught below and moves on to the cache stage.
                        int tmpquality = Integer.parseInt(quality);
                        // 判断品质，判断网络环境，播放下载文件
                        if (tmpquality == 1 || tmpquality <= defaultquality
                                || type != "wifi") {
                            KGLog.d(TAG, "播放下载文件" + df.getFilePath());
                            // 首次播放成功直接返回
                            if (startToPlay(df.getFilePath(), ktvSong, 100, 100)) {
                                return;
                            } else {
                                KGLog.d(TAG, "播放下载文件时，db存在，文件存在，播放失败：" + df.getFilePath());
                                map.put("播放下载文件时，db存在，文件存在，播放失败：", df.getFilePath());
                                MobclickAgent.onEvent(service, "DevPlayDownload",
                                        map);
                            }
                        }
                    } catch (NumberFormatException e) {

                        KGLog.d(TAG, "播放下载文件时，db不存在");
                        MobclickAgent.onEvent(service, "DevPlayDownload",
                                "播放下载文件时，NumberFormatException");
                    }
                } else {
                    KGLog.d(TAG, "播放下载文件时，db存在，文件找不到：" + df.getFilePath());
                    map.put("播放下载文件时，db存在，文件找不到：", df.getFilePath());
                    MobclickAgent.onEvent(service, "DevPlayDownload", map);
                }
            } else {
                KGLog.d(TAG, "播放下载文件时，db不存在");
                MobclickAgent.onEvent(service, "DevPlayDownload", "播放下载文件时，db不存在");
            }

            // Second source: any record for the key in the cache table, used only if its file
            // exists on disk.
            df = KGDBOperation.queryDownloadFileAll(service, key);
            if (df != null && df.getFilePath() != null
                    && new File(df.getFilePath()).isFile()) {
                KGLog.e(TAG, "已下载：" + df.getDownloadedSize());
                KGLog.e(TAG, "文件大小：" + df.getFileSize());
                // A cache file counts as complete when its state is 12 or its downloaded size
                // equals its file size; it is played under the same quality rule as above, and if
                // the rule fails the file and its record are deleted and the method goes on to a
                // fresh download.
                if (df.getState() == 12
                        || df.getDownloadedSize() == df.getFileSize()) {
                    KGLog.e(TAG, "已经下载");
                    String type = NetWorkUtil.getNetworkType(service);
                    // 判断品质，判断网络环境，播放下载文件
                    if ((df.getQuality() != null
                            && !TextUtils.isEmpty(df.getQuality()) && Integer
                            .parseInt(df.getQuality()) == 1)
                            || (df.getQuality() != null
                            && !TextUtils.isEmpty(df.getQuality()) && Integer
                            .parseInt(df.getQuality()) <= defaultquality)
                            || type != "wifi") {
                        // 首次播放成功直接返回
                        if (startToPlay(df.getFilePath(), ktvSong, df.getDownloadedSize(),
                                df.getFileSize())) {
                            return;
                        }
                    } else {
                        new File(df.getFilePath()).delete();
                        KGDBDownloadOperation.deleteDownloadFile(service, key);

                    }
                } else {
                    // An incomplete cache file is resumed only when its stored quality matches the
                    // song's quality; otherwise the partial file and record are deleted and df is
                    // set to null so the new download starts from zero.
                    if (isDownload(ktvSong)) {

                        if (df.getQuality() != null
                                && df.getQuality().equals(
                                String.valueOf(ktvSong.getQuality()))) {
                            try {
                                ktvSong
                                        .setQuality(Integer.parseInt(df
                                                .getQuality()));
                                // Passing df makes DownloadThread resume with the record's
                                // downloaded size as starting progress.
                                startDownloadThread(ktvSong,
                                        1, df,
                                        "下载未完成，继续下载1");
                                return;
                            } catch (NumberFormatException e) {

                            }
                        } else {
                            new File(df.getFilePath()).delete();
                            KGDBDownloadOperation
                                    .deleteDownloadFile(
                                            service, key);
                            df = null;
                        }
                        // Reached when the quality did not match (df now null) or the stored
                        // quality was not numeric (df kept); either way the download restarts at
                        // the default quality.
                        ktvSong.setQuality(defaultquality);
                        startDownloadThread(ktvSong,
                                1, df, "下载未完成，继续下载");
                    }
                    // Returns even when isDownload failed, since isDownload has already reported
                    // the error.
                    return;

                }

            }

            // Third source: nothing usable is on disk. On a non-"wifi" network without the alert
            // preference set, playback pauses and a provider insert asks for the mobile-data
            // warning dialog; otherwise the network download starts.
            if (isDownload(ktvSong)) {
                if (!NetWorkUtil.getNetworkType(service)
                        .equals("wifi")
                        && !AppPreferences.getInstance()
                        .isNetworkAlert()) {
                    service.pausePlayback();
                    Uri url = Uri.parse("content://com.dalvotix.client.provider.commonprovider/showNetworkWarnDialog");
                    ContentValues values = new ContentValues();
                    service.getContentResolver().insert(url, values);
                } else {
                    onPlayMusic(ktvSong, false);
                }
            }

        }
    }

    /**
     * Starts a type 1 download with no resume record; when isNext is true a prepared broadcast
     * tells the buffering player to update its state.
     */
    public void onPlayMusic(Song ktvSong, boolean isNext) {
        startDownloadThread(ktvSong, 1, null,
                "是否弹出过2g/3g的提醒");
        if (isNext) {
            KGLog.e(TAG, "更新缓冲播放器更新状态");
            service.sendAction("com.dalvotix.android.music.playback.prepared");
        }
    }

    public void startCache(Song ktvSong, Playlist playList) {
        // Only turns off auto-next on the service.
        service.setAutoNext(false);
    }

    /**
     * Stops every registered task and empties mDownloadingSet under its lock; download and
     * startDownloadThread call it first so at most the new task stays registered. Exceptions are
     * swallowed.
     */
    public void stopPlay() {
        try {
            synchronized (mDownloadingSet) {
                if (mDownloadingSet.size() > 0) {
                    Iterator<String> iterator = mDownloadingSet.keySet()
                            .iterator();
                    // Removing entries while iterating is allowed on a ConcurrentHashMap, whose
                    // key iterator does not throw on concurrent change.
                    while (iterator.hasNext()) {
                        String temp = (String) iterator.next();
                        DownloadErrorCode thread = mDownloadingSet.get(temp);
                        if (thread != null) {
                            thread.stop();
                            KGLog.e(TAG + "1", "停止播放1");
                        }
                        mDownloadingSet.remove(temp);
                    }
                }
                KGLog.e(TAG + "1", "停止播放2");

                mDownloadingSet.clear();
            }

        } catch (Exception e) {
        }
    }

    public synchronized void retryPlayMusic(Song ktvSong) {
        // Only turns off auto-next; synchronized on this instance.
        service.setAutoNext(false);
    }

    /**
     * 计算最小的缓冲区大小
     *
     * @param bit
     * @param second
     * @return
     */
    private int countNeededBufferSize(int bit, int second) {
        // Bytes needed for a number of seconds at a given bitrate: bits per second times seconds
        // over 8, in int arithmetic, e.g. 320000 bps for 8 s is 320000 bytes.
        return bit * second / 8;
    }

    /**
     * 是否通知来播放
     */
    private boolean notifyToPlay(String fileName, boolean isLoading,
                                 Song playSong) {
        // Uses the system player when the service does not use its FFmpeg player, otherwise
        // playLocalFile with the loading flag; any exception counts as failure.
        boolean notify = false;
        try {
            KGLog.e(TAG, "准备播放:" + service.useFFMpegPlayer());
            if (!service.useFFMpegPlayer()) {
                KGLog.e(TAG, "notifyToPlay1:");
                notify = service.playWithSystemPlayer(fileName);
            } else {
                notify = service.playLocalFile(fileName, isLoading, playSong);
                KGLog.e(TAG, "notifyToPlay2:" + notify);

            }
            if (!notify && playSong != null) {
                saveLog(playSong.getName() + ":notifyToPlay失败");
            }
        } catch (Exception e) {
        }
        // Storing the result means a failed start clears notifyPlaySuccess, which lets the
        // progress listener try again on a later callback.
        notifyPlaySuccess = notify;
        return notify;
    }

    /**
     * 请求ID和文件地址
     *
     * @param json
     * @throws JSONException
     */
    public static QualityFile createQualityFile(String json)
            throws JSONException {
        // Each key is copied only when present and not JSON null, so missing keys leave the
        // QualityFile's own defaults; malformed text throws JSONException to the caller.
        JSONObject jsonObject = new JSONObject(json);
        QualityFile qualityFile = new QualityFile();
        if (!jsonObject.isNull("songid"))// 返回该歌曲ID
            qualityFile.setSongId(jsonObject.optInt("songid"));
        if (!jsonObject.isNull("songtype"))
            qualityFile.setSongType(jsonObject.optString("songtype"));

        // 文件地址
        if (!jsonObject.isNull("hqurl"))
            qualityFile.setHQualityUrl(jsonObject.optString("hqurl"));
        if (!jsonObject.isNull("hqsize"))
            qualityFile.setHQualitySize(jsonObject.optLong("hqsize"));
        if (!jsonObject.isNull("hqext"))
            qualityFile.setHQualityFormat(jsonObject.optString("hqext"));

        if (!jsonObject.isNull("lqurl"))
            qualityFile.setLQualityUrl(jsonObject.optString("lqurl"));
        if (!jsonObject.isNull("lqsize"))
            qualityFile.setLQualitySize(jsonObject.optLong("lqsize"));
        if (!jsonObject.isNull("lqext"))
            qualityFile.setLQualityFormat(jsonObject.optString("lqext"));

        if (!jsonObject.isNull("squrl"))
            qualityFile.setSQualityUrl(jsonObject.optString("squrl"));
        if (!jsonObject.isNull("sqsize"))
            qualityFile.setSQualitySize(jsonObject.optLong("sqsize"));
        if (!jsonObject.isNull("sqext"))
            qualityFile.setSQualityFormat(jsonObject.optString("sqext"));
        if (!jsonObject.isNull("lqurlmd5"))
            qualityFile.setLqurlmd5(jsonObject.optString("lqurlmd5"));
        if (!jsonObject.isNull("hqurlmd5"))
            qualityFile.setHqurlmd5(jsonObject.optString("hqurlmd5"));
        if (!jsonObject.isNull("squrlmd5"))
            qualityFile.setSqurlmd5(jsonObject.optString("squrlmd5"));
        return qualityFile;
    }

    /**
     * 解析ID、类型、hash，并从地址补全缺失的格式
     *
     * @param json
     * @return
     */
    public static QualityFile createNewGetQualityFile(String json)
            throws JSONException {
        // Parses the text twice: createQualityFile fills the lowercase keys, then ID, SK and KM5
        // override the id and type and set the hash.
        JSONObject jsonObject = new JSONObject(json);
        QualityFile qualityFile = createQualityFile(json);
        if (!jsonObject.isNull("ID"))
            qualityFile.setSongId(jsonObject.optInt("ID"));
        if (!jsonObject.isNull("SK"))
            qualityFile.setSongType(jsonObject.optString("SK"));
        if (!jsonObject.isNull("KM5"))
            qualityFile.setHash(jsonObject.optString("KM5"));

        // A missing format is taken from the text after the URL's last dot, e.g. ".../a.mp3" gives
        // "mp3"; with no dot, lastIndexOf returns -1 and the whole URL is used.
        if (!TextUtils.isEmpty(qualityFile.getHQualityUrl())
                && TextUtils.isEmpty(qualityFile.getHQualityFormat())) {
            qualityFile.setHQualityFormat(qualityFile
                    .getHQualityUrl()
                    .substring(qualityFile.getHQualityUrl().lastIndexOf(".") + 1,
                            qualityFile.getHQualityUrl().length()));
        }
        if (!TextUtils.isEmpty(qualityFile.getSQualityUrl())
                && TextUtils.isEmpty(qualityFile.getSQualityFormat())) {
            qualityFile.setSQualityFormat(qualityFile
                    .getSQualityUrl()
                    .substring(qualityFile.getSQualityUrl().lastIndexOf(".") + 1,
                            qualityFile.getSQualityUrl().length()));
        }
        if (!TextUtils.isEmpty(qualityFile.getLQualityUrl())
                && TextUtils.isEmpty(qualityFile.getLQualityFormat())) {
            qualityFile.setLQualityFormat(qualityFile
                    .getLQualityUrl()
                    .substring(qualityFile.getLQualityUrl().lastIndexOf(".") + 1,
                            qualityFile.getLQualityUrl().length()));
        }
        return qualityFile;
    }

    /**
     * 文件下载和保存
     */
    private void download(int typex, long length, long btsize, Song ktvSong) {
        // Clears all running tasks first, so the one created here is the only entry added to
        // mDownloadingSet.
        stopPlay();
        saveLog(ktvSong.getName() + ":开始缓存");
        // 下载缓冲
        String key = getCacheKey(ktvSong);
        try {

            String rootPath = getPrefValue(
                    "LoginPref", service,
                    "root_path", Environment
                            .getExternalStorageDirectory().getPath());
            // Builds a .cache directory inside the app's cache folder under the configured root;
            // anything already at that path is deleted first (File.delete removes only files and
            // empty directories) and then mkdirs runs.
            String caches = getCache(rootPath) + File.separator + ".cache";
            File cachefile = new File(caches);
            if (cachefile.exists()) {
                cachefile.delete();
            }
            File cachedir = new File(caches);
            boolean makedir = cachedir.mkdirs();
            // mkdirs also returns false when the directory already exists, so this branch runs in
            // that case as well; only type 1 checks space and the default path, other types just
            // log.
            if (!makedir) {
                // 在默认的SDcard中创建目录失败时，尝试是否是因为不存在sdcard
                if (typex == 1) {
                    // Not enough space on external storage ends the attempt with an error;
                    // otherwise the default cache directory must exist or be creatable, or the
                    // attempt ends with a buffer timeout.
                    if (!hasEnoughSpace(Environment
                            .getExternalStorageDirectory().getPath())) {
                        service.onPlayError(key);
                        showMsg(service.getString(R.string.no_enough_space));
                        SongPlayErrListener.getInstanse().OnPlayerErr(
                                ISongPlayErrListener.NO_ENOUGH_SPACE,
                                ktvSong, null);
                        saveLog(ktvSong.getName() + ":空间不足了");
                        return;
                    } else {
                        File default_file = new File(getDefaultPath());
                        if (!default_file.isDirectory()
                                && !default_file.mkdirs()) {
                            showMsg("啊呜，缓存失败了，请联系客服");
                            saveLog(ktvSong.getName() + ":目录不存在了");
                            service.onBufferTimeout();
                            service.onPlayError(key);
                            return;
                        }
                    }
                }

                saveLog(ktvSong.getName() + ":caches:" + caches + ":创建目录失败："
                        + typex);
            }
            String bufferfname = getCachePath(ktvSong);
            String fnames = getCacheName(ktvSong);
            KGLog.e(TAG, "fname：" + fnames);
            String url = ktvSong.getDownloadUrl();
            // For playback (type 1) the service is primed with the total size and the starting
            // byte count, which is the already-downloaded size when resuming.
            if (typex == 1) {
                service.setTotalDuration(length);
                service.onProgress(btsize);
            }
            KGLog.e(TAG + "1", length + "开始下载：" + ktvSong.getName());
            KGLog.e(TAG + "1", length + "开始下载URL：" + url);
            KGLog.e(TAG + "1", length + "文件长度" + length);
            KGLog.e(TAG + "1", length + "文件：------" + bufferfname);
            KGLog.e(TAG, "path：" + bufferfname);
            // The task gets a config of 128000-byte buffers and 3 threads for this key, the shared
            // operator, and after prepare its DownloadFile is filled from the song so the listener
            // can read type, key, URL and song.
            DownloadErrorCode downloadThread = new DownloadErrorCode(url,
                    bufferfname, fnames, length, key);
            KGDownloadConfig config = null;
            DownloadConfigBuilder builder = new DownloadConfigBuilder();
            builder.setCacheType(typex);
            builder.setFilePath(bufferfname); // 文件路径
            builder.setFileName(fnames); // 文件名
            builder.setFileSize(length); // 文件大小
            builder.setBufferSize(128000);
            builder.setThreadCount(3);
            builder.setKey(key);
            config = new KGDownloadConfig(builder, service);
            downloadThread.setConfig(config);
            downloadThread.setOperator(mOperator);
            downloadThread.prepare();
            DownloadFile kgDownloadFile = downloadThread
                    .getDownloadFile();
            kgDownloadFile.setKey(key);
            kgDownloadFile.setCacheType(typex);
            kgDownloadFile.setSong(ktvSong);
            kgDownloadFile.setFileName(fnames);
            kgDownloadFile.setFilePath(bufferfname);
            kgDownloadFile.setFileSize(length);
            kgDownloadFile.setUrl(url);
            kgDownloadFile.setFormat(ktvSong.getFormat());
            kgDownloadFile.setQuality(String.valueOf(ktvSong.getQuality()));
            kgDownloadFile.setExtName(ktvSong.getFormat());
            KGLog.e(TAG, "Typx：" + typex);
            KGLog.e(TAG, "download:" + length);
            // A type 2 download unblocks the service.
            if (typex == 2) {
                service.setBlocked(false);
            }

            // The listener is attached and the task registered only when no task for this URL is
            // present; startTask runs either way.
            synchronized (mDownloadingSet) {
                if (!mDownloadingSet.containsKey(url)) {

                    downloadThread.setProgressListener(progressListener);
                    mDownloadingSet.put(url, downloadThread);
                }
            }
            downloadThread.startTask();
        } catch (Exception e) {
            e.printStackTrace();
            saveLog(ktvSong.getName() + "准备下载异常:" + e.getLocalizedMessage());
            if (typex == 1) {
                service.onBufferTimeout();
                service.onPlayError(key);
            }
        }

    }

    public void setPlaybackService(PlaybackService service) {
        // Each call makes a new operator bound to the given service, so later tasks use the new
        // one.
        this.service = service;
        mOperator = new KGOperator(service);
    }

    /**
     * 开始下载
     *
     * @param ktvSong
     * @param state
     */
    private void startDownloadThread(Song ktvSong, int state,
                                     DownloadFile kgDownloadFile, String msg) {
        // Stops current tasks, checks storage and connectivity, applies the same mobile-data gate
        // as playMusic, closes the shared fetcher, then queues a DownloadThread on the pool.
        stopPlay();
        if (isDownload(ktvSong)) {
            if (!NetWorkUtil.getNetworkType(service).equals(
                    "wifi")
                    && !AppPreferences.getInstance().isNetworkAlert()) {
                service.pausePlayback();
                Uri url = Uri.parse("content://com.dalvotix.client.provider.commonprovider/showNetworkWarnDialog");
                ContentValues values = new ContentValues();
                service.getContentResolver().insert(url, values);
            } else {
                try {
                    if (httpConn.connection != null) {
                        httpConn.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                KGLog.e(TAG + "1", msg);
                DownloadThread thread = new DownloadThread(ktvSong, state,
                        kgDownloadFile);
                // The pool runs this object's run method on one of its own workers; run itself
                // lowers that worker's priority.
                thread.setPriority(Thread.NORM_PRIORITY - 2);
                pool.execute(thread);
            }
        }
    }

    /**
     * Runnable that resolves a song's download URL when needed and then calls download; tag is the
     * cache type and kgDownloadFile an optional resume record.
     */
    private class DownloadThread extends Thread {
        private Song song;
        /**
         * Passed to download as the cache type; value 1 also turns on the user-facing error
         * reports in run.
         */
        private int tag;
        private DownloadFile kgDownloadFile;

        public DownloadThread(Song song, int state,
                              DownloadFile kgDownloadFile) {
            this.song = song;
            this.tag = state;
            this.kgDownloadFile = kgDownloadFile;
        }

        @Override
        public void run() {
            // Lowers the priority of the pool worker that actually executes this download.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            QualityFile quailtyFile = null;

            // The URL is fetched when the song has none or there is no resume record; only a song
            // with both a URL and a record skips straight to download.
            if (TextUtils.isEmpty(song.getDownloadUrl())
                    || kgDownloadFile == null) {
                String key = getCacheKey(song);
                KGLog.e(TAG + "1", "开始下载：开始获取地址");
                HttpFetcher conn = (HttpFetcher) HttpFetcherFactory.createFetcher(false);
                LogicResult result = null;
                try {
                    if (conn != null) {
                        // UGC songs use the signed PHP API with hash, id and incr_id and the PHP
                        // response parser; others use the songid/songtype endpoint and the default
                        // parser; in both the "data" string becomes the return object only on
                        // success.
                        if (song.isUGC()) {
                            String jsonStr = conn
                                    .fetchText(String
                                            .format(AppConfig.apiUrl + "api.php?m=WsingApi&f=getSongUrl&sign=%s&hash=%s&id=%s&incr_id=%s",
                                                    UserApi.getLoginSign(service),
                                                    song.getHash(),
                                                    song.getId(), song.getRq()));
                            if (!TextUtils.isEmpty(jsonStr)) {
                                JSONObject json = new JSONObject(jsonStr);
                                result = ResponseParser.getInstance().parsePhpApi(json);
                                if (result.isSuccess())
                                    result.setReturnObject(json
                                            .optString("data"));
                            }
                        } else {
                            String jsonStr = conn.fetchText(AppConfig.songUrl
                                    + "song/getSongUrl?songid="
                                    + song.getId() + "&songtype="
                                    + song.getType());
                            if (!TextUtils.isEmpty(jsonStr)) {
                                JSONObject json = new JSONObject(jsonStr);
                                result = ResponseParser.getInstance().parse(json);
                                if (result.isSuccess())
                                    result
                                            .setReturnObject(json
                                                    .optString("data"));
                            }
                        }
                        // An empty response leaves result null; for tag 1 the service gets a
                        // timeout and play error and the user a server error message.
                        if (result == null) {

                            if (tag == 1) {
                                service.onBufferTimeout();
                                service.onPlayError(key);
                                if(!KGLog.isDebug())
                                    showMsg(service
                                            .getString(R.string.server_err));
                                else
                                    showMsg("str empty ："+service
                                            .getString(R.string.server_err));
                            }
                            return;
                        } else if (!result.isSuccess()) {
                            if (tag == 1) {
                                service.onBufferTimeout();
                                service.onPlayError(key);
                                showMsg(result.getMessage());
                            }
                            return;
                        } else {
                            // The data string is parsed as quality JSON; a data value that is not
                            // a JSON object throws JSONException, handled below.
                            quailtyFile = NetPlayControler
                                    .createQualityFile((String) result
                                            .getReturnObject());

                        }
                    } else {

                        showMsg("DefaultHttpConnector is null");
                        if (tag == 1) {
                            service.onBufferTimeout();
                            service.onPlayError(key);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    if(!KGLog.isDebug())
                        showMsg(service.getString(R.string.server_err));
                    else
                        showMsg("json："+service
                                .getString(R.string.server_err));
                    if (tag == 1) {
                        service.onBufferTimeout();
                        service.onPlayError(key);
                    }
                    if (conn != null) {
                        try {
                            conn.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    return;
                } catch (AppException e) {
                    e.printStackTrace();
                    if(!KGLog.isDebug())
                        showMsg(service.getString(R.string.other_net_err));
                    else
                        showMsg("AppException:"+e.getMessage()+
                            service.getString(R.string.other_net_err));
                    if (conn != null) {
                        try {
                            conn.close();
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }
                    }
                    if (tag == 1) {
                        service.onBufferTimeout();
                        service.onPlayError(key);
                    }
                    return;
                } catch (com.dalvotix.client.exception.TaggedException e) {
                    e.printStackTrace();
                    if(!KGLog.isDebug())
                        showMsg(service.getString(R.string.server_err));
                    else
                        showMsg("ServerException ："+service
                            .getString(R.string.server_err));
                    if (conn != null) {
                        try {
                            conn.close();
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }
                    }

                    if (tag == 1) {
                        service.onBufferTimeout();
                        service.onPlayError(key);
                    }
                    return;
                }
            }

            // A song quality of 0 means unset, so the quality setting is used instead.
            int quality = song.getQuality() == 0 ? getQuality() : song
                    .getQuality();
            if (quailtyFile != null) {
                // Sets the download URL, format and size on the song by quality, with an empty
                // download URI.
                song = createQualityToSong(song, quailtyFile, quality, "");
            }
            // A resume record supplies the starting byte count; otherwise a fresh download starts
            // at 0 only when a QualityFile was obtained.
            if (kgDownloadFile != null) {
                download(tag, song.getFileSize(), kgDownloadFile.getDownloadedSize(),
                        song);
            } else {
                if (quailtyFile != null) {
                    download(tag, song.getFileSize(), 0, song);
                } else {
                    showMsg("播放失败");
                }
            }
        }
    }

    /**
     * @param song
     * @param qualityFile
     * @return 按音质设置下载信息后的歌曲
     */
    public static Song createQualityToSong(Song song, QualityFile qualityFile,
                                           int defaultQuality, String downloadUri) {
        // A null song or quality file returns the song unchanged. Order of preference: 2 tries HQ,
        // SQ, LQ; 3 tries LQ, HQ, SQ; 1 tries SQ, HQ, LQ; any other value, or no available
        // variant, leaves the song as it was. Example: quality 3 with only HQ available takes the
        // HQ URL, but the song still records quality 3.
        if (song == null || qualityFile == null)
            return song;
        if (defaultQuality == 2) {
            if (qualityFile.isHQ()) {
                song.setDownload(qualityFile.getHQualityFormat(),
                        qualityFile.getHQualityUrl(downloadUri), qualityFile.getHQualityBackupUrl(downloadUri),
                        defaultQuality, UserApi.getUserId(),
                        qualityFile.getHQualitySize());
            } else if (qualityFile.isSQ()) {
                song.setDownload(qualityFile.getSQualityFormat(),
                        qualityFile.getSQualityUrl(downloadUri), qualityFile.getSQualityBackupUrl(downloadUri),
                        defaultQuality, UserApi.getUserId(),
                        qualityFile.getSQualitySize());
            } else if (qualityFile.isLQ()) {
                song.setDownload(qualityFile.getLQualityFormat(),
                        qualityFile.getLQualityUrl(downloadUri), qualityFile.getLQualityBackupUrl(downloadUri),
                        defaultQuality, UserApi.getUserId(),
                        qualityFile.getLQualitySize());
            }
        } else if (defaultQuality == 3) {
            if (qualityFile.isLQ()) {
                song.setDownload(qualityFile.getLQualityFormat(),
                        qualityFile.getLQualityUrl(downloadUri), qualityFile.getLQualityBackupUrl(downloadUri),
                        defaultQuality, UserApi.getUserId(),
                        qualityFile.getLQualitySize());
            } else if (qualityFile.isHQ()) {
                song.setDownload(qualityFile.getHQualityFormat(),
                        qualityFile.getHQualityUrl(downloadUri), qualityFile.getHQualityBackupUrl(downloadUri),
                        defaultQuality, UserApi.getUserId(),
                        qualityFile.getHQualitySize());
            } else if (qualityFile.isSQ()) {
                song.setDownload(qualityFile.getSQualityFormat(),
                        qualityFile.getSQualityUrl(downloadUri), qualityFile.getSQualityBackupUrl(downloadUri),
                        defaultQuality, UserApi.getUserId(),
                        qualityFile.getSQualitySize());
            }
        } else if (defaultQuality == 1) {
            if (qualityFile.isSQ()) {
                song.setDownload(qualityFile.getSQualityFormat(),
                        qualityFile.getSQualityUrl(downloadUri), qualityFile.getSQualityBackupUrl(downloadUri),
                        defaultQuality, UserApi.getUserId(),
                        qualityFile.getSQualitySize());
            } else if (qualityFile.isHQ()) {
                song.setDownload(qualityFile.getHQualityFormat(),
                        qualityFile.getHQualityUrl(downloadUri), qualityFile.getHQualityBackupUrl(downloadUri),
                        defaultQuality, UserApi.getUserId(),
                        qualityFile.getHQualitySize());
            } else if (qualityFile.isLQ()) {
                song.setDownload(qualityFile.getLQualityFormat(),
                        qualityFile.getLQualityUrl(downloadUri), qualityFile.getLQualityBackupUrl(downloadUri),
                        defaultQuality, UserApi.getUserId(),
                        qualityFile.getLQualitySize());
            }
        }
        return song;
    }

    private void showMsg(String str) {
        // Posts the text with MSG_SHOW_MESSAGE on the default EventBus; nothing is shown from this
        // class directly.
        EventBus.getDefault().post(new NotifyMsgEvent(str, MSG_SHOW_MESSAGE));
    }

    /**
     * 获取缓存路径
     *
     * @return
     */
    private String getCachePath(Song song) {
        // A null song gives an empty path. The directory is tried at the configured root, then at
        // external storage, then at a fixed folder under external storage, and the name is the MD5
        // of the filtered type_id key plus BUFFER_EXT, followed by the quality suffix.
        if (song == null)
            return "";
        FileUtil.MAKE_DOWNLOAD_CACHE();
        String key = CharacterFilter.FileNameFilter(String.format("%s_%s",
                song.getType(), song.getId()));
        String rootPath = getPrefValue(
                "LoginPref", service,
                "root_path", Environment
                        .getExternalStorageDirectory().getPath());
        KGLog.e(TAG, "rootPath:" + rootPath);
        String caches = getCache(rootPath);
        File cachedir = new File(caches);
        cachedir.mkdirs();
        String cacheFile = "";
        // 创建失败时,默认路径
        if (!cachedir.exists()) {
            caches = getCache(Environment.getExternalStorageDirectory()
                    .getPath());
            cachedir = new File(caches);
            cachedir.mkdirs();
            if (!cachedir.exists()) {
                caches = Environment.getExternalStorageDirectory().getPath()
                        + File.separator
                        + "5sing"
                        + File.separator
                        + "download"
                        + File.separator + ".cache" + File.separator;
                cachedir = new File(caches);
                cachedir.mkdirs();
            }

            // Both branches build the same name; the fallback directory ends with a separator, so
            // the path then holds two separators in a row.
            cacheFile = caches + File.separator + MD5Util.MD5S(key + BUFFER_EXT)
                    + getQualitySuffix(song);

        } else
            // 创建成功
            cacheFile = caches + File.separator + MD5Util.MD5S(key + BUFFER_EXT)
                    + getQualitySuffix(song);
        return cacheFile;
    }

    /**
     * 得到音质后缀名
     */
    private String getQualitySuffix(Song ktvSong) {

        // Quality 3, 2 and 1 give "_lq.", "_hq." and "_sq." plus the song format plus BUFFER_EXT,
        // e.g. quality 2 with format mp3 gives "_hq.mp3.kgtmp"; any other quality gives
        // "_dq.mp3.kgtmp".
        String suffix = ktvSong.getQuality() == 3 ? ("_lq." + ktvSong
                .getFormat()) + BUFFER_EXT
                : (ktvSong.getQuality() == 2 ? ("_hq." + ktvSong
                .getFormat())
                + BUFFER_EXT
                : (ktvSong.getQuality() == 1 ? ("_sq." + ktvSong
                .getFormat())
                + BUFFER_EXT
                : "_dq.mp3" + BUFFER_EXT));
        return suffix;
    }

    /**
     * 获得sd卡根目录
     *
     * @param sdroot
     * @return
     */
    private String getCache(String sdroot) {
        // Appends the app's files/.cache folder to the given root.
        return sdroot + "/Android/data/com.dalvotix.client"
                + File.separator + "files" + File.separator
                + ".cache";
    }

    /**
     * 获得缓冲名称
     *
     * @return
     */
    public static String getCacheName(Song ktvSong) {
        // Joins the uploader's name (empty when there is no user) and the song name with "_", then
        // filters it; a null song gives "".
        if (ktvSong == null)
            return "";
        String fname = String
                .format(
                        "%s_%s",
                        ktvSong.getUser() != null ? ktvSong.getUser()
                                .getName()
                                : "",
                        ktvSong.getName());
        fname = CharacterFilter.FileNameFilter(fname);
        return fname;

    }

    /**
     * Filtered "type_id" string; it is the database key, the cache-file hash input and what the
     * listener compares with the current song key.
     */
    public static String getCacheKey(Song ktvSong) {
        if (ktvSong == null)
            return "";
        String key = CharacterFilter.FileNameFilter(String.format(
                "%s_%s", ktvSong.getType(), ktvSong.getId()));
        return key;

    }

    public boolean hasEnoughSpace(String path) {
        // Strictly more than 20 MB free, in whole megabytes from getAvailableSpace.
        return getAvailableSpace(path) > 20L;
    }

    /**
     * 获得sd卡可用的空间
     *
     * @return
     */
    public long getAvailableSpace(String path) {
        // Megabytes come from free blocks times block size, divided by 1048576 with truncation,
        // e.g. 6000 blocks of 4096 bytes is 24576000 bytes, which gives 23.
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize / (1024 * 1024);
    }

    public static String getExtName(Song ktvSong) {
        // ".mp3" is kept when the lookup throws, including for a null song.
        String extName = ".mp3";
        try {
            extName = ToolUtils.getExtName(ktvSong.getFileName());
        } catch (Exception e) {
        }
        return extName;
    }

    public void onDestroy() {
    }

    private String getPrefValue(String prefName, Context context, String key,
                                String defValue) {
        // MODE_MULTI_PROCESS asks the framework to reload the file when another process may have
        // changed it.
        SharedPreferences prefs = context.getSharedPreferences(prefName,
                Context.MODE_MULTI_PROCESS);
        return prefs.getString(key, defValue);
    }

    public static String getDefaultPath() {
        // Fixed cache directory on external storage used when the configured root cannot be used.
        return Environment.getExternalStorageDirectory().getPath()
                + File.separator + "5sing"
                + File.separator + "download"
                + File.separator + ".cache";
    }

    private static boolean isLog;

    public static void showLog() {
        // Each call flips the flag, so two calls put it back where it was.
        isLog = !isLog;
    }

    /**
     * Empty messages are ignored. The whole existing log is read, its lines joined with newlines,
     * a separator line with the current local time and the new message appended, and the file then
     * overwritten, so each call rewrites the entire log.
     */
    public static void saveLog(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            String path = Environment.getExternalStorageDirectory().getPath()
                    + File.separator
                    + "5sing"
                    + File.separator
                    + "log" + File.separator;
            new File(path).mkdirs();
            String filePath = path + File.separator + "players.log";
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                BufferedReader o_reader = null;
                try {
                    o_reader = new BufferedReader(new FileReader(filePath));
                    StringBuffer sb = new StringBuffer();
                    String   inputLine   =   null;
                    // If reading fails partway, msg still holds only the new message and the write
                    // below replaces the old log with it.
                    while   ((inputLine   =   o_reader.readLine())   !=   null)   {
                        if (sb.length() > 0) {
                            sb.append("\n");
                        }
                        sb.append(""+inputLine);
                    }
                    msg = sb.toString()+"\n--------------------"+
                            new Date().toLocaleString()+"---------------------\n" + msg ;
                } catch (IOException e) {
                } finally {
                    if (o_reader != null) {
                        try {
                            o_reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            try {
                // A missing log file and its parent folders are created before the write.
                if (!file.exists()) {
                    new File(file.getParent()).mkdirs();
                    file.createNewFile();
                }

                // The stream opens in overwrite mode, so the combined text built above is the
                // whole new content.
                FileOutputStream fOut = new FileOutputStream(file);

                try {
                    fOut.write(msg.getBytes());
                } finally {
                    // The stream is closed even when the write throws; failures are printed and
                    // not passed on.
                    fOut.close();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

}
