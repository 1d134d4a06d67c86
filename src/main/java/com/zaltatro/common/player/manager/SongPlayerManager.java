/*
 * Plays the queue's songs on top of QueuePlayer. For each item it tries, in turn, a local file, a
 * finished download, a posted UGC file, a cached file or a share URL, and only then asks the
 * server for quality URLs, which it streams through the download engine while caching to disk.
 * Engine callbacks feed buffering progress into the single reused playingTrack, matched by its
 * file key, and turn cache failures into one retry or an error. Play, pause, stop, prepared,
 * completion and error transitions update playState and notify the registered listeners, analytics
 * events and the APM timings tracked by apmState. Audio for a song lives in down_c/tempPath under
 * a cache key built from its net key and quality, next to an info_<key>.info file. A successful
 * download deletes that file, and while it exists findCachedFile ignores the cache.
 */
package com.zaltatro.common.player.manager;

import android.content.Context;
import android.net.Proxy;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.RequestHeaders;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.android.player.DeviceUtils;
import com.zaltatro.android.player.NetPlayController;
import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.android.player.SystemUtil;
import com.zaltatro.apmlib.apm.ApmEvents;
import com.zaltatro.apmlib.apm.ApmFacade;
import com.zaltatro.apmlib.apm.ApmRecorder;
import com.zaltatro.common.filemanager.downloadengine.DownloadConfig;
import com.zaltatro.common.filemanager.downloadengine.DownloadEngineClient;
import com.zaltatro.common.filemanager.downloadengine.DownloadExtra;
import com.zaltatro.common.filemanager.downloadengine.DownloadFileInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadOption;
import com.zaltatro.common.filemanager.downloadengine.DownloadStateInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadStatusInfo;
import com.zaltatro.common.filemanager.downloadengine.Engine;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.downloadengine.http.HttpProxy;
import com.zaltatro.common.player.TeenyListener;
import com.zaltatro.common.player.base.BasePlayerManager;
import com.zaltatro.common.player.kgplayer.MediaSource2;
import com.zaltatro.common.player.kugouplayer.MediaProbe;
import com.zaltatro.common.player.manager.storage.SongUrlStore;
import com.zaltatro.common.player.manager.c.ActionListener;
import com.zaltatro.common.player.manager.c.PlayEventListener;
import com.zaltatro.common.player.manager.c.QueueListener;
import com.zaltatro.common.player.manager.c.TrackListener;
import com.zaltatro.common.player.manager.provider.PlayStateNotifier;
import com.zaltatro.common.player.manager.net.SongUrlRequests;
import com.zaltatro.coolshot.file.JsonUtil;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.download.provider.KGDBOperation;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.zaltatro.framework.download.provider.news.QualityFile;
import com.zaltatro.framework.http.NetWorkUtil;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.apm.ApmErrorHelper;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.util.MD5Util;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.setting.QualityActivity;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that also acts as its own download callback, engine callback, play-event listener and
 * action listener. The constructor passes this instance to the engine client for both callbacks.
 */
public class SongPlayerManager extends QueuePlayer<Song> implements Engine.DownloadCallback, Engine.EngineCallback, PlayEventListener<Song>, ActionListener {

    /**
     * Bitrate of the last fully cached file, read by MediaProbe in onDownloadStateChanged.
     * startPlayback clears it to null, so getBitrate returns null until a download of the new song
     * completes.
     */
    protected String bitrate = null;
    private final int initialFlag = 0;
    /**
     * Built lazily by getInstance and cleared by release. After a release, the next getInstance
     * builds a fresh manager with a new download engine.
     */
    public static SongPlayerManager instance;
    public String tag = "KGPlayerManager";
    /**
     * 播放状态监听
     */
    private QueueListener playStateListener;
    /**
     * 缓存监听
     */
    private TrackListener cacheListener;
    /**
     * 错误监听
     */
    private ActionListener errorListener;
    /**
     * 歌曲信息监听
     */
    private PlayEventListener songListener;
    private TeenyListener playerCallback2;
    /**
     * 重试次数
     */
    private int retryCount=0;

    /**
     * APM stage of the current file download. startPlayback sets 0 and startCacheDownload sets 1
     * when timing starts. A successful download then moves it to 2, a failed one to 3, and a
     * manual skip through playNext, playPrevious or playByIndex to 4. Each exit fires only while
     * the value is 1, so one timing is closed at most once.
     */
    private int apmState=0;

    /**
     * The one media source reused for every track. Its file key ties engine progress to playback,
     * and its stream pointer holds the open engine stream. startCacheDownload clears its open
     * flag, and the local, cached and stop paths set it again.
     */
    private MediaSource2 playingTrack;

    /**
     * Created in the constructor; every download, stream, cache removal and stop in this class
     * goes through it.
     */
    private DownloadEngineClient downloadEngine;

    /**
     * Shared extra configuration handed to each DownloadFileInfo built by startCacheDownload.
     */
    private DownloadExtra downloadConfig = new DownloadExtra();

    /**
     * 获取播放器
     *
     * @return 播放器实例
     */
    public static SongPlayerManager getInstance() {
        // Checked once without the lock and once inside it, so only the first caller constructs
        // the manager and later calls skip the lock.
        if (instance == null) {
            synchronized (SongPlayerManager.class) {
                if (instance == null) {
                    instance = new SongPlayerManager();

                }
            }
        }
        return instance;
    }

    /**
     * Serialises the base player's play, pause, stop, reset and onError with each other and with
     * the engine's stopDownload, so these calls from different threads run one at a time.
     */
    private Object lock = new Object();

    /**
     * Field initialisers, including proxyHeaderProvider declared further down, run before this
     * body, so the provider is already set when it is passed to the engine. The engine is built
     * before initPlayer2 and applyPlayerSettings.
     */
    private SongPlayerManager() {
        fadeEnabled = true;
        playingTrack = new MediaSource2();
        /*
         * 2.初始化下载引擎
         */
        DownloadConfig config = new DownloadConfig();
        config.appId = 7701;
        config.userId = 0;
        config.deviceId = RequestHeaders.getUuid();
        config.appVersion = 610960;
        config.channel = ToolUtils.getChannelName();
        config.userAgent = "5singAndroid/client";
        // A buildId that does not parse falls back to 0 instead of failing construction.
        try {
            config.buildId = Integer.parseInt("3146");
        } catch (Exception e) {
            e.printStackTrace();
            config.buildId =0;
        }
        downloadEngine = new DownloadEngineClient(MyApplication.getContext(), this, this, proxyHeaderProvider, config);
        // Only in debug builds, and only when the system reports both a proxy host and a positive
        // port, engine traffic goes through that proxy.
        if (KGLog.isDebug()) {
            //开启抓包
            String proxyHost = Proxy.getDefaultHost();
            int proxyPort = Proxy.getDefaultPort();
            if (!TextUtils.isEmpty(proxyHost) && proxyPort > 0) {
                downloadEngine.setProxy(proxyHost, proxyPort);
            }
        }
        /*
         * 3.初始化播放器
         */
        initPlayer2();
        applyPlayerSettings();
    }

    /**
     * For every request it gives the engine an HttpHost built from the whole URL string and no
     * extra headers.
     */
    private HttpProxy.ProxyHeaderProvider proxyHeaderProvider = new HttpProxy.ProxyHeaderProvider() {
        @Override
        public HttpHost getProxyHost(String url) {
            return new HttpHost(url);
        }

        @Override
        public Header[] getHeaders(String url) {
            return new Header[0];
        }
    };

    @Override
    public void seekTo(int position) {
        super.seekTo(position);
    }

    /**
     * Handles the end of an engine download. On success it marks the playing track fully buffered
     * when the key matches, probes the bitrate and deletes the info file. On failure it retries
     * for some codes through retryDownload; otherwise it resets the player, sets status 7 and
     * calls onError(10, 0).
     */
    @Override
    public void onDownloadStateChanged(String key, DownloadStateInfo info) {
        if (KGLog.isDebug()) {
            KGLog.d(tag, "onDownloadStateChanged:" + JsonUtil.toJson(info));
        }
        // Timing ends only when startCacheDownload opened it and nothing has closed it yet, which
        // is apmState 1.
        if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED && apmState == 1) {
            ApmRecorder.getInstance().recordEnd(ApmEvents.playerPlayFile, -2L);
            KGLog.d("ApmReportUtil", "end");
            apmState = 2;
        }
        // The file is probed even when the key is not the playing track's, so bitrate follows the
        // most recent successful download.
        if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
            MediaSource2 track = this.playingTrack;
            if (track != null && key.equals(track.getFileKey())) {
                this.playingTrack.notifySeek(100);
            }
            // The cached file is the temp path itself; buildCachePath and getTempDir return the
            // same path.
            String cachePath = buildCachePath(key);
            MediaProbe mediaProbe = new MediaProbe(cachePath);
            bitrate = String.valueOf(mediaProbe.mBitrate);
            if (KGLog.isDebug()) {
                KGLog.d(tag, mediaProbe.toString());
            }
            // 缓存完成，删除下载配置文件
            File infoFile = new File(buildInfoPath(key));
            KGLog.d(tag, key + ":缓存成功    配置列表：" + infoFile.getAbsolutePath());
            // Deleting the info file is what lets the cache be reused: findCachedFile returns null
            // as long as this file exists.
            if (infoFile.isFile()) {
                infoFile.delete();
            }
        }
        if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
            KGLog.d(tag, key + ":缓存失败:" + info.getErrorCode());
            int errorCode = info.getErrorCode();
            // 这些错误码先尝试重试下载
            boolean retry = false;
            // Codes in the first group only set retry. Two groups show specific messages, one code
            // shows nothing, and any other code shows its number. Every non-retry case goes on to
            // the failure path below.
            switch (errorCode) {
                case 102:
                case 103:
                case 108:
                case 111:
                case 112:
                case 113:
                case 114:
                case 117:
                    retry = true;
                    break;
                case 130:
                    break;
                case 104:
                case 105:
                case 106:
                    onActionStart("缓存失败:文件无法访问");
                    break;
                case 115:
                    onActionStart("缓存失败:手机空间不足");
                    break;
                default:
                    onActionStart("缓存失败:" + info.getErrorCode());
                    break;
            }
            // A true result from retryDownload skips the failure handling. When it returns false
            // in any of its branches, the reset, status 7, onError(10, 0) and analytics below
            // still run.
            if (retry && retryDownload(key)) {
                return;
            }
            reset();
            setStatus(7);
            onError(10, 0);
            MobclickAgent.onEvent(MyApplication.getContext(), "SongPlayErr", "缓存失败:" + info.getErrorCode());
            MobclickAgent.onEvent(MyApplication.getContext(), "devGetUrl", "缓存失败:" + info.getErrorCode());
            // The failure goes to APM with the current song's data only while timing is open, and
            // apmState then moves to 3.
            if (apmState == 1) {
                KGLog.d("ApmReportUtil", "apmReportE4Code");
                ApmFacade.reportPositionIndex(ApmErrorHelper.addSongData(ApmEvents.playerPlayFile, getCurrent()), "00",
                        info.getErrorCode(), true);
                apmState = 3;
            }
        }
    }

    /**
     * Turns engine byte counts into a 0–100 buffering percentage for the playing track; progress
     * reported for any other key stops that download.
     */
    @Override
    public void onDownloadStatus(String key, DownloadStatusInfo info) {
        if (KGLog.isDebug()) {
            KGLog.d(tag, "onDownloadStatus:" + key + "," + info.toString());
        }
        // Example: 1,536,000 of 6,144,000 bytes gives 153,600,000 / 6,144,000 = 25. Multiplying as
        // long before dividing keeps precision and avoids int overflow, and a total of 0 or less
        // reports 0.
        int progress = info.getTotalSize() > 0 ? (int) (info.getDownloadedSize() * 100L / info.getTotalSize()) : 0;
        if (key.equals(playingTrack.getFileKey())) {
            playingTrack.notifySeek(progress);
        } else {
            // A download whose key is not the playing track's is stopped here, so a song the user
            // switched away from stops downloading once it reports progress.
            stopDownload(key);
            KGLog.d(tag, key + ":不是当前歌曲，当前歌曲是：" + playingTrack.getFileKey());
        }
    }

    @Override
    public void onSpeedChanged(long value) {

    }

    @Override
    public void onCheckNatResult(String result, int type, int code) {
        KGLog.d(TAG, "onCheckNatResult:" + result);
    }

    public void setPlayStateListener(QueueListener playStateListener) {
        this.playStateListener = playStateListener;
    }

    public void setErrorListener(ActionListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setSongListener(PlayEventListener songListener) {
        this.songListener = songListener;
    }

    public void setPlayerCallback2(TeenyListener playerCallback2) {
        this.playerCallback2 = playerCallback2;
    }

    public void setCacheListener(TrackListener cacheListener) {
        this.cacheListener = cacheListener;
    }

    @Override
    public void onReset() {
        super.onReset();
        if (playStateListener != null) {
            playStateListener.onReset();
        }
    }

    /**
     * After the base release step it stops a playback download that is still running, then reports
     * the current item to cacheListener.onTrackStart.
     */
    @Override
    public void onReleased() {
        super.onReleased();
        KGLog.d("johnli", "autoPrepared");
        stopPlaybackDownload();
        if (cacheListener != null) {
            cacheListener.onTrackStart(getCurrentItem());
        }
    }

    /**
     * A non-null item notifies the cache and play-state listeners, marks playState as loading and
     * starts it through startPlayback. A null item resets the player and sends state 6.
     */
    @Override
    public void setCurrentItem(Song currentItem, boolean change) {
        super.setCurrentItem(currentItem, change);
        if (null != currentItem) {
            if (cacheListener != null) {
                cacheListener.onTrackLoad(currentItem);
            }
            if (playStateListener != null) {
                playStateListener.onItemChanged(currentItem);
            }
            playState = 3;
            startPlayback(currentItem);
        } else {
            reset();
            if (stateListener != null) {
                stateListener.sendState(6);
            }
        }
    }

    /**
     * 播放下一首
     */
    @Override
    public void playAutoNext() {
        // FM songs advance the queue directly between onReleased and onDestroyed instead of using
        // the base auto-next. Songs with isShowNotify stay where they are, and all others use the
        // base behaviour. Afterwards both the item and the current song are tagged as an automatic
        // play.
        if (null != getCurrent() && getCurrent().isFM()) {
            onReleased();
            queue.moveNext();
            KGLog.d(TAG, "autoNext:" + getQueueIndex());
            onDestroyed();
        } else if (getCurrent() != null && getCurrent().isShowNotify()) {
            // 不自动播放下一首
        } else {
            super.playAutoNext();
        }
        if (getCurrentItem() != null) {
            getCurrentItem().setPlayType("自动");
        }
        if (getCurrent() != null) {
            getCurrent().setPlayType("自动");
        }
    }

    /**
     * onTrackEnd is reported before the base completion runs and onTrackComplete after it, with
     * the playback-end broadcast in between. Both receive getCurrent() as it stands at that
     * moment.
     */
    @Override
    protected void onCompletion() {
        if (cacheListener != null) {
            cacheListener.onTrackEnd(getCurrent(), "完整播放");
        }
        playState = 0;
        super.onCompletion();
        if (playStateListener != null) {
            playStateListener.setPlaying(false);
        }
        PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.android.music.playback.end");
        if (cacheListener != null) {
            cacheListener.onTrackComplete(getCurrent());
        }
    }

    @Override
    protected void onPrepared() {
        if (getCurrent() != null) {
            // Stores this value as the song's duration; getTrackDuration reads it back when the base
            // value is 5.
            SongCache.updateDuration(BaseApplication.getBaseContext(), getCurrent().getId(), getCurrent().getType(), getTrackDuration());
        }
        if (cacheListener != null) {
            cacheListener.onTrackPrepared(getCurrent());
        }
        // A track played from a local or cached file (open) is reported as 100% buffered once
        // prepared.
        if (playingTrack.isOpen()) {
            playingTrack.notifySeek(100);
        }
        if (playStateListener != null) {
            playStateListener.setPlaying(true);
        }
        UmengEventReporter.reportPlaySuccess(BaseApplication.getBaseContext());
        // The insert mark is cleared only when the prepared song is also the queue's current item.
        if (getCurrent() != null && getCurrent().equals(getCurrentItem())) {
            getQueue().setItemInsert(getCurrent(), false);
        }
        // With auto-play the base starts the item at once; otherwise it waits prepared (paused).
        playState = isAutoPlay() ? 5 : 6;
        super.onPrepared();
    }

    /**
     * 如果下载出错的时候 可以使用这个来重试一下
     *
     * @return 是否重试了
     */
    private boolean retryDownload(String netKey) {
        // Passes only when retryCount is exactly 0. The decrement to -1 uses up the single retry,
        // which startPlayback restores by setting retryCount back to 0. retryCurrentSong shares
        // this counter, so each song gets one retry of either kind.
        if (retryCount>=0&&retryCount <= 0) {
            retryCount--;
            KGLog.d(tag, netKey + "返回不正常的 HTTP 状态码（如 404、502 等），导致无法下载");
            // 删除下载配置文件
            File infoFile = new File(buildInfoPath(netKey));
            // Both the progress info file and the legacy .kge temp file are deleted, so any later
            // download of this key starts from nothing.
            File path = new File(getTempDir(netKey) + ".kge");
            infoFile.delete();
            path.delete();

            // prepared is cleared and status 3 set before the branches below, so each of them
            // starts from an unprepared player.
            prepared = false;
            if (getCurrentPosition() != 3) {
                if (stateListener != null) {
                    stateListener.sendState(1);
                }
            }
            setStatus(3);
            Song current = getCurrentItem();
            // Three outcomes. If the queue has moved to another item, the failure is reported and
            // false returned. If the item is neither playing nor pausing and getCurrentPosition()
            // is 3, it is replayed through playSong and false returned. Otherwise the player is
            // reset, the engine cache for the key is removed and true is returned.
            if (current != null && !current.equals(getCurrent())) {
                //歌曲切换了
                onActionStart("缓存失败:网络错误");
                notifyPlayError();
                return false;
            } else if (current != null && !isPlaying() && !isPausing() && getCurrentPosition() == 3) {
               playSong(current);
                return false;
            } else {
                reset();
                downloadEngine.removeCache(netKey);
                return true;
            }
        } else {
            // Reached once the retry is spent: the network-error tip and a playback-error end are
            // reported.
            onActionStart("缓存失败:网络错误");
            notifyPlayError();
            return false;
        }
    }

    @Override
    public void play() {
        // playState 5 and the listener updates happen only when the player is prepared; an
        // unprepared call still tags the song as a manual play.
        synchronized (lock) {
            super.play();
        }
        if (prepared) {
            playState = 5;
            if (playStateListener != null) {
                playStateListener.setPlaying(true);
            }
            if (cacheListener != null) {
                cacheListener.onTrackPlay(getCurrent());
            }
        }
        if (getCurrentItem() != null) {
            getCurrentItem().setPlayType("手动");
        }
        if (getCurrent() != null) {
            getCurrent().setPlayType("手动");
        }
    }

    @Override
    public void pause() {
        synchronized (lock) {
            super.pause();
        }
        KGLog.d(TAG, "pause");
        // playState becomes 6 after the base pause whether or not anything was playing.
        playState = 6;
        if (playStateListener != null) {
            playStateListener.setPlaying(false);
        }
        if (cacheListener != null) {
            cacheListener.onTrackPause(getCurrent());
        }
    }

    /**
     * A base duration of exactly 5 is replaced by the duration onPrepared stored in SongCache, if
     * that is greater than 5, and the player is given the new value. Example: base 5 and stored
     * 215000 gives 215000; a stored 0 or 5 leaves 5.
     */
    @Override
    public int getTrackDuration() {
        int r = super.getTrackDuration();
        if (r == 5) {
            Song song = getCurrent();
            if (song != null) {
                long d = SongCache.getDuration(BaseApplication.getBaseContext(), song.getId(), song.getType());
                KGLog.d(TAG, "getDuration is db");
                if (d > 5) {
                    r = (int) d;
                    player.setDuration(r);
                }
            }
        }
        return r;
    }

    /**
     * The base stop runs under the lock; then playState returns to 0 and the listeners see playing
     * false and onTrackStop.
     */
    @Override
    public void stop() {
        synchronized (lock) {
            super.stop();
        }
        playState = 0;
        if (playStateListener != null) {
            playStateListener.setPlaying(false);
        }
        if (cacheListener != null) {
            cacheListener.onTrackStop(getCurrent());
        }
    }

    @Override
    public void reset() {
        synchronized (lock) {
            super.reset();
        }
        if (playStateListener != null) {
            playStateListener.setPlaying(false);
        }
    }

    /**
     * The base error handling runs under the lock first, then state is cleared and
     * cacheListener.onTrackError fires for every code. Only codes 1, 2, 3, 4 and 7 get extra
     * handling. Other codes, such as the 5 and 10 used throughout this class, stop after the
     * listener calls.
     */
    @Override
    protected void onError(int what, int offset) {
        synchronized (lock) {
            super.onError(what, offset);
        }
        playState = 0;
        if (playStateListener != null) {
            playStateListener.setPlaying(false);
        }
        if (cacheListener != null) {
            cacheListener.onTrackError(getCurrent());
        }
        switch (what) {
            case 1:
                onActionStart("文件不存在");
                MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", "文件不存在");
                notifyPlayError();
                break;
            case 2:
                // A code-2 error first replays the current item once through retryCurrentSong; the
                // unsupported-format tip appears only when that retry is spent.
                if (retryCurrentSong()) return;
                onActionStart("不支持的音频文件");
                notifyPlayError();
                break;
            case 3:
                onActionStart("没有音频数据");
                MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", "没有音频数据");
                notifyPlayError();
                break;
            // Code 4 tries the shared single download retry for the current song's key. No tip is
            // shown here; retryDownload shows its own when it gives up.
            case 4:
                if (getCurrent() != null) {
                    retryDownload(getCurrent().getKey());
                }
                MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", "数据源（流）出错");
                break;
            case 7:
                onActionStart("其它错误");
                MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", "其它错误");
                notifyPlayError();
                break;
        }
    }

    /**
     * Replays the current queue item through playSong while retryCount is still 0, using up the
     * retry. It returns true even when there is no item, so the caller still skips its tip.
     */
    private boolean retryCurrentSong() {
        if (retryCount>=0&&retryCount <= 0) {
            retryCount--;
            Song song = getCurrentItem();
            if (song != null) {
                playSong(song);
            }
            return true;
        }
        return false;
    }

    /**
     * Reports the current song's end with the playback-error reason; callers use it after showing
     * a tip.
     */
    private void notifyPlayError() {
        if (cacheListener != null) {
            cacheListener.onTrackEnd(getCurrent(), "播放错误");
        }
    }

    @Override
    public void playByIndex(int index, boolean loadPic) {
        // An open APM timing is closed as interrupted (state 4), and the outgoing song is reported
        // as terminated before the base moves to the new index.
        if(apmState == 1){
            ApmRecorder.getInstance().recordEnd(ApmEvents.playerPlayFile, -2);
            KGLog.d("ApmReportUtil", "apmReportE6Code");
            apmState = 4;
        }
        if (cacheListener != null) {
            cacheListener.onTrackEnd(getCurrent(), "被终止");
        }
        super.playByIndex(index, loadPic);
        if (getCurrentItem() != null) {
            getCurrentItem().setPlayType("手动");
        }
        if (getCurrent() != null) {
            getCurrent().setPlayType("手动");
        }
    }

    /**
     * 播放一首歌曲
     *
     * @param song 歌曲
     */
    public void playSong(Song song) {
        // A null song is dereferenced only after checkPlayPreconditions, which returns false for
        // null.
        if (song != null) {
            song.setPlayType("手动");
        }
        // Pending URL requests, the player and the engine stream are cleared first, so responses
        // and streams left from the previous song are dropped.
        cancelRequests();
        reset();
        resetStream();
        //1.判断质量和当前状态
        int quality = getQualitySetting();
        //2.环境状态
        if (!checkPlayPreconditions(song)) return;

        //3.播放下载
        if (song.isUGC()) {
            // UGC songs go through requestUgcAndPlay with flag 2, others request with flag 1; both
            // pass the song's net key.
            requestUgcAndPlay(song, quality);
        } else {
            requestSongUrlAndPlay(song, quality, 1, song.getNetKey());
        }
    }

    /**
     * Plays a song from a URL response the caller already holds, and requests a fresh one when
     * responseStr is empty. The call is ignored when the song's net key no longer matches the
     * current item. Sources are tried in the same order as startPlayback, but without the
     * youth-mode check, playlist saving or the Wi-Fi gate.
     */
    public void playSongFromResponse(Song song, String responseStr, int type){
        if (song!=null && getCurrentItem()!=null && !TextUtils.equals(song.getNetKey(), getCurrentItem().getNetKey())) {
            KGLog.d(TAG, "不是当前歌曲了，不再处理");
            return;
        }

        // Since the response is for the current song, any other URL request still pending is
        // cancelled.
        cancelRequests();

        int quality = getQualitySetting();

        if (song.isLocal()) {
            playLocalFile(song, quality);
            return;
        }

        // 播放已下载的文件
        if (tryPlayDownloadedFile(song, quality)) {
            return;
        }

        // 播放ugc歌曲缓存
        if (playLocalUgcFile(song)) return;

        // 播放已经缓存的文件
        if (tryPlayCachedFile(song, quality)) {
            song.setPlayCache(false);
            return;
        }

        // 播放酷狗音乐
        if (playKugouSong(song)) return;

        //环境状态
        if (!checkPlayPreconditions(song)) return;

        //播放下载
        if (!TextUtils.isEmpty(responseStr)){
            // type selects the parser in handleSongUrlResponse: 2 uses parseCode, and any other
            // value uses parseStandard.
            handleSongUrlResponse(type, responseStr, song.getNetKey(), quality, song);
        }else {
            // Without a supplied response the URL is requested, with the type passed on as the
            // request flag.
            requestCacheUrl(song, quality, type, song.getNetKey());
        }
    }

    @Override
    public void playNext() {
        if(apmState == 1){
            ApmRecorder.getInstance().recordEnd(ApmEvents.playerPlayFile, -2);
            KGLog.d("ApmReportUtil", "apmReportE6Code");
            apmState = 4;
        }
        if (cacheListener != null) {
            cacheListener.onTrackEnd(getCurrent(), "被终止");
        }
        super.playNext();
        if (getCurrentItem() != null) {
            getCurrentItem().setPlayType("手动");
        }
        if (getCurrent() != null) {
            getCurrent().setPlayType("手动");
        }
    }

    @Override
    public void playPrevious() {
        if(apmState ==1){
            ApmRecorder.getInstance().recordEnd(ApmEvents.playerPlayFile, -2);
            KGLog.d("ApmReportUtil", "apmReportE6Code");
            apmState = 4;
        }
        if (cacheListener != null) {
            cacheListener.onTrackEnd(getCurrent(), "被终止");
        }
        super.playPrevious();
        if (getCurrentItem() != null) {
            getCurrentItem().setPlayType("手动");
        }
        if (getCurrent() != null) {
            getCurrent().setPlayType("手动");
        }
    }

    /**
     * 播放歌曲
     *
     * @param song song
     */
    public void startPlayback(Song song) {
        // Per-song state is reset first: the retry budget, the APM stage and the bitrate.
        clearState();
        retryCount=0;
        apmState = 0;
        bitrate = null;
        // These analytics events are sent before any source check, so they also count songs that
        // are later refused or fail.
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "clickPlayButtonCount");
        UmengEventReporter.reportPlay(BaseApplication.getBaseContext());
        cancelRequests();
        KGLog.d(TAG, "开始播放：" + (song != null ? song.getName() : null));
        // A streaming player is reset and its engine stream closed; otherwise resume() is called.
        if (isStreaming()) {
            reset();
            resetStream();
        } else {
            resume();
        }
        try {
            // Youth mode may refuse the song here. An exception from the check is printed and
            // playback goes on.
            if (tryTeenagerPlay(1, song)) return;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Sources are tried in order, and each returns on success: a local file, a finished
        // download, a posted UGC file, a cached file, then the share URL. Only when none applies
        // are the preconditions checked and the server asked.
        if (song != null) {
            // 保存到 Default PlayList
            PlaylistDao.saveToDefault(BaseApplication.getBaseContext(), song);
            //1.判断设置的音质和移动网络
            int quality = getQualitySetting();
            //播放本地歌曲
            if (song.isLocal()) {
                playLocalFile(song, quality);
                return;
            }

            // 播放已下载的文件
            if (tryPlayDownloadedFile(song, quality)) {
                return;
            }

            // 播放ugc歌曲本地
            if (playLocalUgcFile(song)) return;

            // 播放已经缓存的文件
            if (tryPlayCachedFile(song, quality)) {
                song.setPlayCache(false);
                return;
            }

            // 播放酷狗音乐
            if (playKugouSong(song)) return;

            //2.环境状态
            if (!checkPlayPreconditions(song)) return;

            //判断网络类型，决定是否要缓存
            if (NetWorkUtil.getNetworkType(BaseApplication.getBaseContext()).equals("wifi")
                    || AppPreference.getInstance().isNetworkAlert()) {
                //3.播放下载
                if (song.isUGC()) {
                    requestUgcAndPlay(song, quality);
                } else {
                    requestSongUrlAndPlay(song, quality, 1, song.getNetKey());
                }
            } else {
                // On a non-Wi-Fi network without the network-alert preference nothing is
                // requested. The player goes unprepared with status 0, a network warning is shown,
                // and state 6 is sent to the UI.
                prepared = false;
                setStatus(0);
                PlayStateNotifier.showNetworkWarnPlay(BaseApplication.getBaseContext());
                //移动网络提示
                if (stateListener != null) {
                    stateListener.sendState(6);
                }
            }
        } else {
            KGLog.d(TAG, "song is null " + getQueueSize());
        }
    }

    /**
     * A null song counts as allowed. Otherwise a song is refused only when youth mode is on and
     * isbHaveMess() is true. Only the downloaded-file and cached-file paths consult this.
     */
    private boolean isSongAllowed(Song song) {
        if (song == null) {
            return true;
        }
        return !youthMode || !song.isbHaveMess();
    }

    /**
     * 播放开始前的前置条件，网络SD卡存储等
     *
     * @param song song
     * @return 是否通过
     */
    private boolean checkPlayPreconditions(Song song) {
        // Each failing check shows its tip, sets status 7 and calls onError(10, 0), and the first
        // failure skips the rest. A null song returns false with no tip.
        if (song == null) {
            return false;
        }
        //2.1 网络
        if (!DeviceUtils.hasNetwork(BaseApplication.getBaseContext())) {
            onActionStart(BaseApplication.getBaseContext().getString(R.string.http_net_unavailable));
            setStatus(7);
            onError(10, 0);
            return false;
        }
        //2.2 外部存储不可用
        if (!DeviceUtils.isExternalStorageMounted()) {
            onActionStart(BaseApplication.getBaseContext().getString(R.string.select_pic));
            setStatus(7);
            onError(10, 0);
            return false;
        }
        //2.3 SD卡状态
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            onActionStart("SD卡未插入");
            setStatus(7);
            onError(10, 0);
            return false;
        }
        //2.4 SD卡容量
        if (!hasEnoughSpace()) {
            onActionStart(BaseApplication.getBaseContext().getString(R.string.no_enough_space));
            setStatus(7);
            onError(10, 0);
            return false;
        }
        return true;
    }

    /**
     * 剩余空间不足
     *
     * @return 剩余空间是否足够
     */
    public boolean hasEnoughSpace() {
        // The comparison is strict, so exactly 150 counts as not enough space.
        long remainM = SystemUtil.getAvailableSpace();
        // 低于150M不再下载
        return remainM > 150L;
    }

    /**
     * 播放手机上已经下载的歌曲
     *
     * @param song    歌曲
     * @param quality 质量
     * @return 是否成功播放
     */
    private boolean tryPlayDownloadedFile(Song song, int quality) {
        // A song refused by youth mode skips the downloaded copy, and the caller goes on to the
        // next source.
        if (!isSongAllowed(song)) {
            return false;
        }
        String netKey = song.getNetKey();
        // 查找是否已下载
        DownloadFile downloadFile = KGDBDownloadOperation.queryDownloadFileToPlay(BaseApplication.getBaseContext(), netKey,
                12);
        if (downloadFile != null) {
            String path = downloadFile.getFilePath();
            if (new File(path).isFile()) {
                String quality2 = downloadFile.getQuality();
                try {
                    String netWorkType = NetWorkUtil.getNetworkType(BaseApplication.getBaseContext());
                    // Quality numbers follow pickQualityUrls: 1 prefers SQ, 2 HQ and 3 LQ. A
                    // non-numeric stored quality throws here, and the method returns false.
                    int quality_q = Integer.parseInt(quality2);
                    // The download is used if its quality is 1, if its number is not above the
                    // setting, or on any network other than Wi-Fi. Example: stored 3 with setting
                    // 2 on Wi-Fi gives 3 <= 2, which is false, so the cache and network paths are
                    // tried instead; off Wi-Fi the same file plays.
                    if (quality_q == 1 || quality_q <= quality || !"wifi".equals(netWorkType)) {
                        KGLog.d(TAG, "播放下载文件" + path);
                        song.setFilePath(path);
                        playLocalFile(song, quality);
                        return true;
                    } else {
                        KGLog.d(TAG, "播放下载文件品质不同" + path);
                    }
                } catch (NumberFormatException e1) {
                    KGLog.d(TAG, "播放下载文件时，db不存在");
                }
            } else {
                KGLog.d(TAG, "播放下载文件时，db存在，文件找不到：" + path);
            }
        } else {
            KGLog.d(TAG, "播放下载文件时，db不存在");
        }
        return false;
    }

    /**
     * 找出相同质量的缓存文件
     */
    private File findCachedFile(Song song, int quality) {
        // Returns null while an info file exists for the key, because that marks a download that
        // has not yet succeeded. Otherwise it prefers the current cache path over the legacy .kge
        // path, and either must be a non-empty file.
        String cacheKey = buildCacheKey(song.getNetKey(), quality);
        File cacheFile;
        File infoFile = new File(buildInfoPath(cacheKey));
        if (infoFile.isFile()) {
            return null;
        }

        cacheFile = new File(buildCachePath(cacheKey)); // 缓存文件
        // The temp directory is created even when no file is found.
        cacheFile.getParentFile().mkdirs();//先创建此目录
        File cacheOldFile = new File(cacheFile.getAbsolutePath());
        if (cacheOldFile.isFile() && cacheOldFile.length() > 0) {
            return cacheOldFile;
        }
        cacheOldFile = new File(buildLegacyPath(cacheKey));
        if (cacheOldFile.isFile() && cacheOldFile.length() > 0) {
            return cacheOldFile;
        }
        return null;
    }

    /**
     * Only sets up playingTrack, and callers start buffering and playback. The track ends up with
     * the engine's play path for the cached file and is marked open and 100% buffered, under
     * cacheKey.
     */
    private void playCachedFile(File cacheFile, String cacheKey) {
        DownloadOption downloadOption = defaultDownloadOption();
        playingTrack.setFilePath(downloadOption.getTargetPath());
        KGLog.d(TAG, "播放缓存文件:" + cacheKey);
        playingTrack.setFilePath(downloadEngine.buildPlayPath(cacheFile.getAbsolutePath()));
        playingTrack.setOpen(true);
        playingTrack.notifySeek(100);
        playingTrack.setFileKey(cacheKey);
    }

    /**
     * 播放ugc缓存
     *
     * @param song song
     * @return 是否播放
     */
    private boolean playLocalUgcFile(Song song) {
        // Only posted UGC songs with a file path take this route. A missing or empty file ends in
        // the local-file error, and either way true is returned, so no other source is tried.
        if (song.isPostUGC() && !TextUtils.isEmpty(song.getFilePath())) {
            File file = new File(song.getFilePath());
            if (file.isFile() && file.length() > 0) {
                KGLog.d(TAG, "播放本地UGC文件:" + song.getNetKey());
                playingTrack.setFilePath(downloadEngine.buildPlayPath(file.getPath()));
                playingTrack.setOpen(true);
                playingTrack.notifySeek(100);
                playingTrack.setFileKey(song.getNetKey());
                startBuffering();
                playNow(playingTrack);
            } else {
                onActionStart("本地歌曲文件不存在");
                setStatus(7);
                onError(10, 0);
                KGLog.d(TAG, "本地文件不存在");
            }
            return true;
        }
        return false;
    }

    /**
     * 播放已缓存的歌曲
     *
     * @param song    歌曲
     * @param quality 质量
     * @return 是否成功播放
     */
    private boolean tryPlayCachedFile(Song song, int quality) {
        if (!isSongAllowed(song)) {
            return false;
        }
        // The key of the requested quality is recorded on playingTrack, whichever quality's cache
        // is actually played.
        String cacheKey = buildCacheKey(song.getNetKey(), quality);
        File cacheFile = findCachedFile(song, quality);
        // Lookup order: the set quality, then quality 1, then quality 3 when the setting is 2 and
        // the network is not Wi-Fi, then quality 2 when the setting is 3, then 2 and 3 when there
        // is no network, and finally an older download record. Every cache file must pass
        // isCacheValid.
        if (isCacheValid(cacheFile)) {
            if (KGLog.isDebug()) {
                KGLog.d(TAG, "播放相同音质的歌曲：" + cacheFile.getAbsolutePath());
                MediaProbe mediaProbe = new MediaProbe(cacheFile.getAbsolutePath());
                KGLog.d(TAG, mediaProbe.toString());
            }
            playCachedFile(cacheFile, cacheKey);
            startBuffering();
            playNow(playingTrack);
            return true;
        } else {
            // 查找高品质缓存
            cacheFile = findCachedFile(song, 1);
            if (isCacheValid(cacheFile)) {
                if (KGLog.isDebug()) {
                    KGLog.d(TAG, "播放高音质的歌曲：" + cacheFile.getAbsolutePath());
                    MediaProbe mediaProbe = new MediaProbe(cacheFile.getAbsolutePath());
                    KGLog.d(TAG, mediaProbe.toString());
                }
                playCachedFile(cacheFile, cacheKey);
                startBuffering();
                playNow(playingTrack);
                return true;
            }
        }
        if (quality == 2 // 设置了清晰音质
                && !"wifi".equals(NetWorkUtil.getNetworkType(BaseApplication.getBaseContext()))) {
            // 非wifi时，播放低品质
            cacheFile = findCachedFile(song, 3);
            if (isCacheValid(cacheFile)) {
                if (KGLog.isDebug()) {
                    KGLog.d(TAG, "设置了清晰音质,因为无网播放了低音质：" + cacheFile.getAbsolutePath());
                    MediaProbe mediaProbe = new MediaProbe(cacheFile.getAbsolutePath());
                    KGLog.d(TAG, mediaProbe.toString());
                }
                playCachedFile(cacheFile, cacheKey);
                startBuffering();
                playNow(playingTrack);
                return true;
            }
        }
        if (quality == 3) {// 设置了流畅音质,查找清晰音质缓存
            cacheFile = findCachedFile(song, 2);
            if (isCacheValid(cacheFile)) {
                if (KGLog.isDebug()) {
                    KGLog.d(TAG, "设置了低音质,高音质有缓存，开是播放：" + cacheFile.getAbsolutePath());
                    MediaProbe mediaProbe = new MediaProbe(cacheFile.getAbsolutePath());
                    KGLog.d(TAG, mediaProbe.toString());
                }
                playCachedFile(cacheFile, cacheKey);
                startBuffering();
                playNow(playingTrack);
                return true;
            }
        }
        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
            // 播放任何有缓存的文件，无网络的时候
            cacheFile = findCachedFile(song, 2);
            if (isCacheValid(cacheFile)) {
                if (KGLog.isDebug()) {
                    KGLog.d(TAG, "无网络时，有清晰音质开始播放：" + cacheFile.getAbsolutePath());
                    MediaProbe mediaProbe = new MediaProbe(cacheFile.getAbsolutePath());
                    KGLog.d(TAG, mediaProbe.toString());
                }
                playCachedFile(cacheFile, cacheKey);
                startBuffering();
                playNow(playingTrack);
                return true;
            }
            cacheFile = findCachedFile(song, 3);
            if (isCacheValid(cacheFile)) {
                if (KGLog.isDebug()) {
                    KGLog.d(TAG, "无网络时，有低音质就开始播放：" + cacheFile.getAbsolutePath());
                    MediaProbe mediaProbe = new MediaProbe(cacheFile.getAbsolutePath());
                    KGLog.d(TAG, mediaProbe.toString());
                }
                playCachedFile(cacheFile, cacheKey);
                startBuffering();
                playNow(playingTrack);
                return true;
            }
        }
        // 兼容旧版歌曲播放
        DownloadFile oldDownloadFile = KGDBOperation.queryDownloadFileAll(BaseApplication.getBaseContext(), song.getNetKey());
        if (oldDownloadFile != null && oldDownloadFile.getFilePath() != null && new File(oldDownloadFile.getFilePath()).isFile()) {
            KGLog.e(TAG, "已下载：" + oldDownloadFile.getDownloadedSize());
            KGLog.e(TAG, "文件大小：" + oldDownloadFile.getFileSize());
            // An old record counts as finished when its state is 12 or its downloaded size equals
            // its file size. Its quality is then judged as in tryPlayDownloadedFile.
            if (oldDownloadFile.getState() == 12
                    || oldDownloadFile.getDownloadedSize() == oldDownloadFile.getFileSize()) {
                // 旧版本，播放缓存文件
                KGLog.e(TAG, "旧版缓存");
                String netWorkType = NetWorkUtil.getNetworkType(BaseApplication.getBaseContext());
                if ((oldDownloadFile.getQuality() != null && !TextUtils.isEmpty(oldDownloadFile.getQuality())
                        && Integer.parseInt(oldDownloadFile.getQuality()) == 1)
                        || (oldDownloadFile.getQuality() != null && !TextUtils.isEmpty(oldDownloadFile.getQuality())
                        && Integer.parseInt(oldDownloadFile.getQuality()) <= quality) || !"wifi".equals(netWorkType)) {
                    KGLog.d(TAG, "播放旧版缓存文件" + oldDownloadFile.getFilePath());
                    song.setFilePath(oldDownloadFile.getFilePath());
                    playLocalFile(song, quality);
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Songs that match this flag stream straight from shareMusicUrl, skipping the URL request, and
     * an empty URL shows a network-error tip with status 7. True is returned for every such song,
     * so later sources are not tried.
     */
    private boolean playKugouSong(Song song) {
        Context context = BaseApplication.getBaseContext();
        if (song.isKugou()) {
            if (TextUtils.isEmpty(song.shareMusicUrl)) {
                onActionStart(context.getResources().getString(R.string.other_net_err));
                setStatus(7);
            } else {
                // The same URL fills the format, play and md5 slots. With only three entries,
                // startCacheDownload uses no backup URL.
                startCacheDownload(song.getNetKey(), new String[]{
                        song.shareMusicUrl,
                        song.shareMusicUrl,
                        song.shareMusicUrl});
            }
            return true;
        }
        return false;
    }

    /**
     * A cache counts only if it is a regular file larger than 10 * 1024 = 10,240 bytes; a file of
     * exactly 10,240 bytes is rejected.
     */
    private boolean isCacheValid(File cacheFile) {
        if (cacheFile == null) {
            return false;
        }
        if (!cacheFile.isFile()) {
            return false;
        }
        if (cacheFile.length() > 10 * 1024) {
            return true;
        }
        return false;
    }

    /**
     * 播放本地文件
     *
     * @param song    歌曲
     * @param quality 质量
     */
    private void playLocalFile(Song song, int quality) {
        // Unlike the cached and stream paths, this gives the player the file path directly through
        // setDataSource. playingTrack is still updated, so key and progress checks see a fully
        // buffered track under the net-key-and-quality cache key.
        String cacheKey = buildCacheKey(song.getNetKey(), quality); //本地
        File file = new File(song.getFilePath());
        if (file.isFile() && file.length() > 0) {
            KGLog.d(TAG, "播放本地文件:" + cacheKey);
            playingTrack.setFilePath(downloadEngine.buildPlayPath(file.getPath()));
            playingTrack.setOpen(true);
            playingTrack.notifySeek(100);
            playingTrack.setFileKey(cacheKey);
            startBuffering();
            setAutoPlay(true);
            setDataSource(file.getPath());
            prepare();
        } else {
            onActionStart("本地歌曲文件不存在");
            setStatus(7);
            onError(10, 0);
            KGLog.d(TAG, "本地文件不存在");
        }
    }

    /**
     * 开始下载缓存文件
     *
     * @param cacheKey    缓存key
     * @param qualityUrls [format、url、md5、backUp]
     */
    private void startCacheDownload(String cacheKey, String[] qualityUrls) {
        // With a null or empty play list nothing is downloaded or played, and no error is raised.
        ArrayList<Song> playlist = getItems();
        if (playlist == null || playlist.isEmpty()) {
            KGLog.d(TAG, "播放列表为空");
        } else {

            // 缓存临时文件位置
            File tempPathDir = new File(getTempDir(cacheKey));
            File cacheFile = new File(buildCachePath(cacheKey));
            cacheFile.getParentFile().mkdirs();  //先创建此目录
            // Index 1 is the play URL. Index 3, when present and non-empty, is the backup;
            // otherwise the backup is an empty string.
            String playUrl = qualityUrls[1];
            String backupUrl = qualityUrls.length == 4 && !TextUtils.isEmpty(qualityUrls[3])
                    ? qualityUrls[3] : "";
            KGLog.d(TAG, "开始缓存文件：" + cacheKey + "    播放地址：" + playUrl + ", 备用地址：" + backupUrl);
            // 检查缓存地址是否有变化，如果有则删除缓存
            String oldCacheUrl = SongUrlStore.loadUrl(BaseApplication.getBaseContext(), cacheKey);
            // If the URL saved for this key differs from the new one, the partial download's info
            // and .kge files and the engine's cache record are dropped, so bytes from the old URL
            // are not continued from the new one.
            if (!TextUtils.isEmpty(oldCacheUrl) && !oldCacheUrl.equals(playUrl)) {
                File infoFile = new File(buildInfoPath(cacheKey));
                if (infoFile.isFile()) {
                    infoFile.delete();
                }
                File infoKgeFile = new File(cacheFile.getAbsoluteFile() + ".kge");
                infoKgeFile.delete();
                downloadEngine.removeCache(cacheKey);
            }
            // The new URL is saved for the next comparison before the download starts.
            SongUrlStore.saveUrl(BaseApplication.getBaseContext(), cacheKey, playUrl);
            String[] streamUrls = new String[]{playUrl, backupUrl};
            DownloadOption downloadOption = defaultDownloadOption();
            // Marks a download as running; stopPlaybackDownload stops the download only while this
            // flag is false.
            playingTrack.setOpen(false);
            DownloadFileInfo downloadFileInfo = new DownloadFileInfo(cacheKey, tempPathDir.getAbsolutePath(), streamUrls, "", "", qualityUrls[0],
                    0L, true, 0, "", 1, "0", 0L, downloadConfig, false, 0, 2, 4, false, "", "");
            // Keys containing songkg lose their engine cache before every start, so they always
            // download afresh.
            if (!TextUtils.isEmpty(cacheKey) && cacheKey.contains("songkg")) {
                downloadEngine.removeCache(cacheKey);
            }
            KGLog.d("ApmReportUtil","start");
            // APM timing opens just before the download starts; the engine callbacks and the skip
            // methods close it.
            apmState = 1;
            ApmRecorder.getInstance().recordStart(ApmEvents.playerPlayFile, -2);
            boolean rst = downloadEngine.startDownload(downloadFileInfo, downloadOption);
            KGLog.d(TAG, "播放网络：" + rst + ":" + cacheKey);
            // The engine stream for the key becomes the playing track's source as soon as the
            // download is started, and it is handed to the player through playNow.
            playingTrack.setStreamPtr(downloadEngine.openStream(cacheKey));
            playingTrack.setFileKey(cacheKey);
            playNow(playingTrack);
        }
    }


    private void requestUgcAndPlay(Song song, int quality) {
        requestSongUrlAndPlay(song, quality, 2, song.getNetKey());
    }

    /**
     * 获取音质设置
     *
     * @return 音质设置
     */
    public static int getQualitySetting() {
        // The play-quality setting; pickQualityUrls handles the values 1, 2 and 3.
        return QualityActivity.getQuality(BaseApplication.getBaseContext(), "play");
    }

    /**
     * Marks the song as played from the network and starts buffering, then takes one of three
     * routes. Songs of type ugc ask for a circle audio URL. With youth mode off the request goes
     * straight to requestCacheUrl. With youth mode on, song details are fetched first for the
     * youth-mode check.
     */
    private void requestSongUrlAndPlay(final Song song, final int quality, final int flag, final String netKey) {
        song.setPlayCache(true);
        startBuffering();
        KGLog.d(TAG, "开始请求歌曲url：" + song.toString());
        if (song.getType().equals("ugc")) {
            ApmRecorder.getInstance().recordStart(ApmEvents.getPlayerPlayUrl,-2);
            SongUrlRequests.fetchCircleAudioUrl(new SongUrlRequests.UrlCallback() {
                @Override
                public void onError(int apm, IOException e) {
                    // A positive apm code is reported as it is. Otherwise the IOException is
                    // wrapped in a VolleyError that reports itself as NETWORK, so ApmErrorHelper
                    // can classify it.
                    if(apm>0){
                        ApmFacade.reportPositionFs(ApmEvents.getPlayerPlayUrl,"00",apm,true);
                    }else{
                        VolleyError ve = new VolleyError(e) {
                            @Override
                            public TYPE getType() {
                                return TYPE.NETWORK;
                            }
                        };
                        ApmErrorHelper.reportVolleyError(ApmEvents.getPlayerPlayUrl,ve,"00");
                    }
                    Context context = BaseApplication.getBaseContext();
                    SongPlayerManager.this.onActionStart(context.getResources().getString(R.string.other_net_err));
                    SongPlayerManager.this.setStatus(7);
                    SongPlayerManager.this.onError(5, 0);
                }

                @Override
                public void onSuccess(int errCode, String message) {
                    // This callback also ends in the failure path, showing the server's message
                    // when there is one.
                    if(!TextUtils.isEmpty(message)){
                        SongPlayerManager.this.onActionStart(message);
                    }else{
                        SongPlayerManager.this.onActionStart(BaseApplication.getBaseContext().getResources().getString(R.string.other_net_err));
                    }
                    SongPlayerManager.this.setStatus(7);
                    SongPlayerManager.this.onError(5, 0);
                }

                @Override
                public void onRedirect(String url) {
                    ApmRecorder.getInstance().recordEnd(ApmEvents.getPlayerPlayUrl,-2);
                    // Only a redirect yields a playable URL, which is cached under the key for
                    // this song and the chosen quality.
                    SongPlayerManager.this.startCacheDownload(buildCacheKey(song.getNetKey(), quality), new String[]{
                            url,
                            url,
                            url});
                }
            }, flag, song, TAG);
        } else {
            // With youth mode off there is nothing to check, so the detail request is skipped.
            if (!youthMode) {
                KGLog.d(TAG, "青少年模式未打开，不用去获取歌曲信息");
                requestCacheUrl(song, quality, flag, netKey);
            } else {
                SongUrlRequests.fetchSongUrlNew(new JsonResponseListener2() {

                    @Override
                    public void onErrorResponse(VolleyError error, int type) {
                        handleCacheError(error, type, false);
                        KGLog.d(BasePlayerManager.TAG, "请求歌曲url  Exception");
                        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", "获取歌曲信息失败");
                        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "devGetUrl", error.toString());
                    }

                    @Override
                    public void onResponseJson(JSONObject json, int type) {
                        boolean result = false;
                        try {
                            result = ResponseParser.getInstance().parseStandard(json).isSuccess();
                            if (result) {
                                JSONObject songJson = json.optJSONObject("data");
                                if (songJson != null && songJson.length() > 0) {
                                    // This parsed song shadows the outer parameter. The youth-mode
                                    // check uses the fresh data, while requestCacheUrl below still
                                    // receives the original song.
                                    Song song = SongParser.parseSongWithUser(songJson);
                                    updateSongInfo(song);
                                    if (tryTeenagerPlay(type, song)) return;
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        // Reached when the result is not a success, the data is empty, something
                        // throws, or the song is allowed; only a refused song returns early.
                        requestCacheUrl(song, quality, flag, netKey);
                    }

                }, flag, song, TAG);
            }
        }
    }

    /**
     * Returns true only when youth mode is on, the song has music type 1 or the music switch is
     * on, a callback is set, and that callback answers false. All requests, player state and the
     * stream are then cleared and state 13 is sent. Returning false lets the caller continue.
     */
    private boolean tryTeenagerPlay(int type, Song song) throws RemoteException {
        if (!youthMode) {
            return false;//青少年模式未打开
        }

        if (song.getMusicType() == 1 ||
                TeenyManager.isMusicSwitchOn()) {
            if (playerCallback2 != null) {
                // With no callback set, the song plays even when the conditions above match.
                if (!playerCallback2.onSongEvent(song, null, type)) {
                    cancelRequests();
                    reset();
                    resetStream();
                    prepared = false;
                    setStatus(0);
                    //提示
                    if (stateListener != null) {
                        stateListener.sendState(13);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private void requestCacheUrl(final Song song, final int quality, final int flag, final String netKey) {
        // The song's net key is what handleSongUrlResponse compares with the current item and with
        // the returned song.
        final String cacheKey = song.getNetKey();
        ApmRecorder.getInstance().recordStart(ApmEvents.getPlayerPlayUrl,-2);
        SongUrlRequests.fetchSongUrl(new JsonResponseListener2() {

            @Override
            public void onErrorResponse(VolleyError error, int type) {
                // Failures here are reported to APM (report true), unlike those of the youth-mode
                // detail request.
                handleCacheError(error, type, true);
                KGLog.d(BasePlayerManager.TAG, "请求歌曲url  Exception");
                MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", "播放前请求url");
                MobclickAgent.onEvent(BaseApplication.getBaseContext(), "devGetUrl", error.toString());
            }

            @Override
            public void onResponseJson(JSONObject json, int type) {
                ApmRecorder.getInstance().recordEnd(ApmEvents.getPlayerPlayUrl,-2);
                if (json != null) {
                    String responseStr = json.toString();
                    // reportUrlResponse only records APM results; handleSongUrlResponse then
                    // parses the same string again and acts on it.
                    reportUrlResponse(type,responseStr,quality);
                    handleSongUrlResponse(type, responseStr, cacheKey, quality, song);
                } else {
                    // A null body is reported to APM and ends as a cache failure with status 7 and
                    // onError(5, 0).
                    ApmFacade.reportPositionValue(ApmEvents.getPlayerPlayUrl, "00","9903251",true);
                    onActionStart("缓存失败");
                    setStatus(7);
                    onError(5, 0);
                }
            }

        }, flag, song, TAG);
    }

    /**
     * Status 7 and onError(5, 0) are applied before the tip, which is chosen by the VolleyError
     * type; unknown and local errors share the plain message.
     */
    private void handleCacheError(VolleyError error, int type, boolean report) {
        if(report){
            ApmErrorHelper.reportVolleyError(ApmEvents.getPlayerPlayUrl,error,"00");
        }
        error.printStackTrace();
        setStatus(7);
        onError(5, 0);
        switch (error.getType()) {
            case UNKNOW:
                onActionStart("缓存失败");
                break;
            case LOCAL:
                onActionStart("缓存失败");
                break;
            case NETWORK:
                onActionStart("缓存失败：网络堵车了");
                break;
            case SERVER:
                onActionStart("缓存失败：服务器开小差，请点击重试");
                break;
            default:
                onActionStart("缓存失败");
                break;
        }
    }

    /**
     * 构建缓存key
     *
     * @param cacheKey 缓存
     * @param quality  质量
     * @return key
     */
    public static String buildCacheKey(String cacheKey, int quality) {
        // Example: net key abc with quality 2 hashes the string abc_2_2. One net key gives a
        // different key for each quality, so findCachedFile can probe each quality separately.
        return MD5Util.MD5S(cacheKey + "_" + String.format("%s_%s",
                quality, quality));
    }

    /**
     * 下载进度文件路径
     *
     * @param cacheKey cacheKey
     * @return path
     */
    private String buildInfoPath(String cacheKey) {
        // The info file sits in the same directory as the cache file: for key k under
        // .../down_c/tempPath/ it is .../down_c/tempPath/info_k.info.
        String tempPath = getTempDir(cacheKey);
        String infoPath = String.format("%sinfo_%s.info", new File(tempPath).getParentFile().getAbsolutePath() + File.separator, cacheKey);
        KGLog.d(TAG, "infoPath:" + infoPath);
        return infoPath;
    }

    @Deprecated
    private String buildLegacyPath(String cacheKey) {
        // 缓存正在下载的临时文件
        String tempPath = getTempDir(cacheKey);
        // 缓存临时路径文件
        return tempPath + ".kge";
    }

    private String buildCachePath(String cacheKey) {
        return getTempDir(cacheKey);
    }

    /**
     * Returns <cache dir>/down_c/tempPath/<key> and creates the directory on demand. If the
     * directory cannot be created, the key goes directly under the cache dir. The result is the
     * path of the key's file.
     */
    private String getTempDir(String cacheKey) {
        String dirName = getCacheDirectory(BaseApplication.getBaseContext()).getPath()
                + File.separator
                + "down_c" + File.separator + "tempPath"
                + File.separator;

        File dirPath = new File(dirName);
        // The empty branch is the normal case: the directory exists or has just been created.
        if (dirPath.exists() || dirPath.mkdirs()) {

        } else {
            dirName = getCacheDirectory(BaseApplication.getBaseContext()).getPath() + File.separator;
        }
        return dirName + cacheKey;
    }

    public static DownloadOption defaultDownloadOption() {
        return new DownloadOption(1, true, false, false, false, false, 0);
    }

    public void resetStream() {
        // The stream is closed only when a key is set, the pointer is positive and the engine
        // exists. Zeroing the pointer makes a second call do nothing.
        if (!TextUtils.isEmpty(playingTrack.getFileKey()) && playingTrack.getStreamPtr() > 0 && downloadEngine != null) {
            KGLog.d(TAG, "resetStream:" + playingTrack.getFileKey());
            downloadEngine.closeStream(playingTrack.getStreamPtr());
            playingTrack.setStreamPtr(0);
        }
    }

    public void cancelRequests() {
        // Cancels every queued request tagged with TAG, which each URL request in this class uses.
        MyApplication.getRequestQueenManager().cancelAll(TAG);
    }

    public void stopPlaybackDownload() {
        // Only a running download (open false) is stopped. Setting open afterwards stops a second
        // call from stopping it again.
        if (!playingTrack.isOpen()) {
            stopDownload(playingTrack.getFileKey());
            playingTrack.setOpen(true);//指示当前没有在下载
        }
    }

    /**
     * An empty or null key is only logged.
     */
    private void stopDownload(String key) {
        KGLog.d(TAG, "stopDownload key:" + key);
        if (!TextUtils.isEmpty(key)) {
            synchronized (lock) {
                downloadEngine.stopDownload(key, 107);
                KGLog.d(TAG, "stopDownload synchronized key:" + key);
            }
        } else {
            KGLog.d(TAG, "stopDownload key is null");
        }
    }

    /**
     * Used for stream and cached sources. Auto-play means the base starts playback once
     * preparation finishes, and onPrepared records playState 5.
     */
    private void playNow(MediaSource2 iMediaSource) {
        KGLog.d(TAG, "playNow:" + iMediaSource.toString());
        setAutoPlay(true);
        playStream(iMediaSource);
        prepare();
    }

    /**
     * Returns [format, url, md5, backup] for the best quality flagged as available, in the order
     * the setting prefers: 2 tries HQ, SQ, LQ; 3 tries LQ, HQ, SQ; 1 tries SQ, HQ, LQ. Any other
     * setting, or no flagged quality, gives null, which handleSongUrlResponse treats as no play
     * information.
     */
    public static String[] pickQualityUrls(QualityFile qualityFile, int quality) {
        if (quality == 2) {
            // 高品质首选
            if (qualityFile.isHQ()) {
                return new String[]{
                        qualityFile.getHQualityFormat(),
                        qualityFile.getHQualityUrl(),
                        qualityFile.getHqurlmd5(),
                        qualityFile.getHQualityBackupUrl()
                };
            } else if (qualityFile.isSQ()) {
                return new String[]{
                        qualityFile.getSQualityFormat(),
                        qualityFile.getSQualityUrl(),
                        qualityFile.getSqurlmd5(),
                        qualityFile.getSQualityBackupUrl()
                };
            } else if (qualityFile.isLQ()) {
                return new String[]{
                        qualityFile.getLQualityFormat(),
                        qualityFile.getLQualityUrl(),
                        qualityFile.getLqurlmd5(),
                        qualityFile.getLQualityBackupUrl()
                };
            }
        } else if (quality == 3) {
            // 低品质首选
            if (qualityFile.isLQ()) {
                return new String[]{
                        qualityFile.getLQualityFormat(),
                        qualityFile.getLQualityUrl(),
                        qualityFile.getLqurlmd5(),
                        qualityFile.getLQualityBackupUrl()
                };
            } else if (qualityFile.isHQ()) {
                return new String[]{
                        qualityFile.getHQualityFormat(),
                        qualityFile.getHQualityUrl(),
                        qualityFile.getHqurlmd5(),
                        qualityFile.getHQualityBackupUrl()
                };
            } else if (qualityFile.isSQ()) {
                return new String[]{
                        qualityFile.getSQualityFormat(),
                        qualityFile.getSQualityUrl(),
                        qualityFile.getSqurlmd5(),
                        qualityFile.getSQualityBackupUrl()
                };
            }
        } else if (quality == 1) {
            // 超品质首选
            if (qualityFile.isSQ()) {
                return new String[]{
                        qualityFile.getSQualityFormat(),
                        qualityFile.getSQualityUrl(),
                        qualityFile.getSqurlmd5(),
                        qualityFile.getSQualityBackupUrl()
                };
            } else if (qualityFile.isHQ()) {
                return new String[]{
                        qualityFile.getHQualityFormat(),
                        qualityFile.getHQualityUrl(),
                        qualityFile.getHqurlmd5(),
                        qualityFile.getHQualityBackupUrl()
                };
            } else if (qualityFile.isLQ()) {
                return new String[]{
                        qualityFile.getLQualityFormat(),
                        qualityFile.getLQualityUrl(),
                        qualityFile.getLqurlmd5(),
                        qualityFile.getLQualityBackupUrl()
                };
            }
        }
        return null;
    }

    @Override
    public void release() {
        super.release();
        resetStream();
        stopPlaybackDownload();
        OkHttpClientUtil.getInstall().cancelAll();
        // Clearing the singleton makes the next getInstance build a new manager.
        instance = null;
    }

    /**
     * 更新避免歌曲信息的改变，不一致
     *
     * @param song song
     */
    public void updateSongInfo(Song song) {
        // Finds the queued entry equal to the fetched song. The fetched song takes the FM flag and
        // post id from that entry, the entry takes user, name, music type and image from the
        // fetched song, and the queue then replaces one with the other. A null song, an empty list
        // or no match leaves the queue unchanged.
        if (song == null) return;
        if (getItems() != null && getItems().size() > 0) {
            int index = getItems().indexOf(song);
            if (index >= 0) {
                Song curSong = getItems().get(index);
                if (curSong != null) {
                    song.setFM(curSong.isFM());
                    song.setPost_id(curSong.getPost_id());
                    curSong.setUser(song.getUser());
                    curSong.setName(song.getName());
                    curSong.setMusicType(song.getMusicType());
                    curSong.setSongImg(song.getSongImg());
                    getQueue().replaceItem(curSong, song);
                }
            }
        }
    }

    public void clearState() {

    }

    /**
     * 0 idle, 3 loading (item set, not yet playing), 5 playing, 6 paused.
     */
    private int playState = 0;

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void resetState() {
        playState = 0;
    }

    /**
     * These checks read playState rather than the base player, so they reflect the last transition
     * recorded in this class.
     */
    public boolean isPaused() {
        return playState == 6;
    }

    public boolean isBuffering() {
        return playState == 3;
    }

    /**
     * True when the player is prepared, has a current song and is not already playing.
     */
    public boolean canResume() {
        return prepared && getCurrent() != null && !isPlaying();
    }

    /**
     * Same value as getTrackDuration, including its SongCache fallback.
     */
    public long getSeekableLength() {
        return getTrackDuration();
    }

    public String getPlayPage() {
        return getCurrent() != null ? getCurrent().getPlayPage() : null;
    }

    /**
     * Drops pending URL requests and the open stream but leaves an engine download running;
     * cancelBuffering stops that download.
     */
    public void cancelPrepare() {
        cancelRequests();
        resetStream();
    }

    public void cancelBuffering() {
        stopPlaybackDownload();
    }

    /** Stores the whole queue in the queue's listener (the saved play list). */
    public void syncOnlineQueue() {
        queue.replaceAll(getCurrentItem(), queue.getItems2());
    }

    /** Stores the current queue position in the queue's listener. */
    public void saveQueue() {
        queue.removeAt(getQueueIndex());
    }

    /**
     * 获取比特率
     *
     * @return 比特率
     */
    public String getBitrate() {
        return bitrate;
    }

    /**
     * Tips reach the UI only through errorListener; without one they are dropped.
     */
    @Override
    public void onActionStart(String errorTip) {
        if (errorListener != null) {
            errorListener.onActionStart(errorTip);
        }
    }

    @Override
    public void onActionEnd(String errorTip) {
        if (errorListener != null) {
            errorListener.onActionEnd(errorTip);
        }
    }

    public void notifyStageChange() {
        if (stateListener != null) {
            stateListener.sendState(14);
        }
    }

    /**
     * 青少年模式开关
     */
    private boolean youthMode = true;

    public void setYouthMode(boolean s) {
        youthMode = s;
    }

    public boolean isYouthMode() {
        return youthMode;
    }

    /**
     * Forwards server refusals and other play events to songListener when one is set.
     */
    @Override
    public void onPlayEvent(String msg, Song song, int ret, String data) {
        if (songListener != null) {
            songListener.onPlayEvent(msg, song, ret, data);
        }
    }

    /**
     * Acts on a song-URL response. On success it caches the returned song, picks quality URLs and
     * starts the cache download under a key rebuilt from the response. On a refusal it marks the
     * song unplayable. Malformed or empty input ends with a tip, status 7 and onError(5, 0).
     */
    private void handleSongUrlResponse(int type,String responseStr,String cacheKey,int quality,Song song){
        if (!TextUtils.isEmpty(responseStr)) {
            try {
                JSONObject json = new JSONObject(responseStr);
                LogicResult logicResult = null;
                // Type 2 responses use parseCode and all others parseStandard; reportUrlResponse
                // parses them the same way.
                if (type == 2) {
                    logicResult = ResponseParser.getInstance().parseCode(json);
                } else {
                    logicResult = ResponseParser.getInstance().parseStandard(json);
                }
                String data = json.optString("data");
                if (logicResult.isSuccess()) {
                    // 缓存song
                    try {
                        // Saving and announcing the song is best effort: any exception is
                        // swallowed, so URL selection below still runs. Only songs with a positive
                        // id are saved.
                        Song s = SongParser.parseSongWithUser(new JSONObject(data));
                        if (s.getId() > 0) {
                            SongCache.saveSong(s, MyApplication.getContext());
                            // When the returned song is the requested one, its status 1 is stored
                            // in the queue under the net key.
                            if (s != null && s.getNetKey().equals(cacheKey)){
                                s.setMusicStatus(1);
                                getQueue().putInt(cacheKey, s.getMusicStatus());
                            }
                            if (playStateListener != null) {
                                playStateListener.onItemChanged(s);
                            }
                        }
                    } catch (Exception e) {
                    }

                    // 获取可以播放的url地址
                    QualityFile qualityFile = NetPlayController.parseQualityFileWithKeys(data);
                    // With all three quality URLs empty there is nothing to play.
                    if (TextUtils.isEmpty(qualityFile.getHQualityUrl())
                            && TextUtils.isEmpty(qualityFile.getLQualityUrl())
                            && TextUtils.isEmpty(qualityFile.getSQualityUrl())) {
                        setStatus(7);
                        onActionStart("未找到播放信息");
                        onError(5, 0);
                        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", "未找到播放信息");
                        return;
                    }
                    String[] qualityUrls = pickQualityUrls(qualityFile, quality);
                    // pickQualityUrls returns either four entries or null, so this fails when no
                    // quality is flagged as available for the setting.
                    if (qualityUrls == null || qualityUrls.length < 3) {
                        setStatus(7);
                        onActionStart("未找到播放信息");
                        onError(5, 0);
                        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", "未找到播放信息");
                        return;
                    }
                    // 重新计算缓存key
                    String newCacheKey = buildCacheKey(qualityFile.getKey(), quality);
                    // The cache key is rebuilt from the key in the response rather than the
                    // requested net key, so the cache files follow the server's key.
                    startCacheDownload(newCacheKey, qualityUrls);
                } else {
                    ApmRecorder.getInstance().recordEnd(ApmEvents.getPlayerPlayUrl,-2);
                    Song playSong = getCurrentItem();
                    // On a refusal, the current item with this net key is marked -1 and stopped,
                    // and the mark is stored in the queue. resume() still runs for every refusal.
                    if (playSong != null && playSong.getNetKey().equals(cacheKey)){
                        playSong.setMusicStatus(-1);
                        stop();
                        getQueue().putInt(cacheKey, playSong.getMusicStatus());
                    }
                    resume();
                    setStatus(7);
                    KGLog.d(TAG, "请求歌曲url success  false" + responseStr);
                    onError(5, 0);
                    MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", logicResult.getMessage());
                    // The server's message, return code and data reach songListener through
                    // onPlayEvent.
                    onPlayEvent(logicResult.getMessage(), song, logicResult.getReturnCode(), data);
                }
            } catch (JSONException e) {
                // Malformed JSON ends with the parse-failure tip and onError(5, 0).
                e.printStackTrace();
                setStatus(7);
                onActionStart(BaseApplication.getBaseContext().getResources().getString(R.string.http_fail_json));
                onError(5, 0);
                MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", BaseApplication.getBaseContext().getResources().getString(R.string.http_fail_json));
            }
        } else {
            // An empty response string shows the server-error text.
            setStatus(7);
            KGLog.d(TAG, "请求歌曲url responseStr is null  ");
            onActionStart(BaseApplication.getBaseContext().getResources().getString(R.string.server_err));
            onError(5, 0);
            MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", BaseApplication.getBaseContext().getResources().getString(R.string.server_err));
        }
    }

    /**
     * Repeats the checks of handleSongUrlResponse only to close or fail the APM URL timing with a
     * position code, and leaves playback alone. A JSON error is reported as a NETWORK VolleyError.
     */
    private void reportUrlResponse(int type,String responseStr,int quality){
        if (!TextUtils.isEmpty(responseStr)) {
            try {
                JSONObject json = new JSONObject(responseStr);
                LogicResult logicResult = null;
                if (type == 2) {
                    logicResult = ResponseParser.getInstance().parseCode(json);
                } else {
                    logicResult = ResponseParser.getInstance().parseStandard(json);
                }
                String data = json.optString("data");
                if (logicResult.isSuccess()) {
                    // 获取可以播放的url地址
                    QualityFile qualityFile = NetPlayController.parseQualityFileWithKeys(data);
                    if (TextUtils.isEmpty(qualityFile.getHQualityUrl())
                            && TextUtils.isEmpty(qualityFile.getLQualityUrl())
                            && TextUtils.isEmpty(qualityFile.getSQualityUrl())) {
                        ApmFacade.reportPositionValue(ApmEvents.getPlayerPlayUrl ,"00","9903254",true);
                        return;
                    }
                    String[] qualityUrls = pickQualityUrls(qualityFile, quality);
                    if (qualityUrls == null || qualityUrls.length < 3) {
                        ApmFacade.reportPositionValue(ApmEvents.getPlayerPlayUrl ,"00","9903253",true);
                    } else {
                        ApmRecorder.getInstance().recordEnd(ApmEvents.getPlayerPlayUrl,-2);
                    }
                } else {
                    ApmRecorder.getInstance().recordEnd(ApmEvents.getPlayerPlayUrl,-2);
                }
            } catch (JSONException e) {
                ApmErrorHelper.reportVolleyError(ApmEvents.getPlayerPlayUrl,new VolleyError(e) {
                    @Override
                    public TYPE getType() {
                        return TYPE.NETWORK;
                    }
                },"00");
            }
        } else {
            ApmFacade.reportPositionValue(ApmEvents.getPlayerPlayUrl,"00","9903252",true);
        }
    }

    /**
     * None of these engine callbacks block, and removal and start events are ignored.
     */
    @Override
    public boolean shouldBlock(String fileKey) {
        return false;
    }

    @Override
    public void onFileRemoved(String fileKey) {

    }

    @Override
    public void onEngineStart() {

    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    /**
     * Stops playback on the calling thread; a background thread then removes the playing key's
     * engine cache and deletes the temp and target directories. Each directory's files are deleted
     * before trimCache is called for it with 0.
     */
    public void clearCacheDirs() {
        stop();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (downloadEngine != null) {
                    if (playingTrack != null && !TextUtils.isEmpty(playingTrack.getFileKey())) {
                        downloadEngine.removeCache(playingTrack.getFileKey());
                    }

                    String tempDir = getCacheDirectory(BaseApplication.getBaseContext()).getPath()
                            + File.separator
                            + "down_c" + File.separator + "tempPath"
                            + File.separator;
                    deleteDirectory(new File(tempDir));
                    downloadEngine.trimCache(tempDir, 0L);
                    String targetDir = getCacheDirectory(BaseApplication.getBaseContext()).getPath()
                            + File.separator
                            + "down_c" + File.separator + "targetPath"
                            + File.separator;
                    deleteDirectory(new File(targetDir));
                    downloadEngine.trimCache(targetDir, 0L);
                }
            }
        }).start();
    }

    /**
     * Works depth first: subdirectories are cleared first, then files that deleteCacheFile allows
     * are deleted, then the directory itself. If the path is not a readable directory, listFiles
     * returns null, the loop throws, and the catch ends the call without deleting anything.
     */
    private void deleteDirectory(File fullFileOrDirectory) {
        try {
            File[] children = fullFileOrDirectory.listFiles();

            for (File child : children) {
                if (child.isDirectory()) {
                    this.deleteDirectory(child);
                } else if (deleteCacheFile(child)) {
                    child.delete();
                } else {
                    // An info file stays (deleteCacheFile only removed its engine record), and the
                    // remaining entries are still visited.
                    continue;
                }
            }

            // File.delete fails on a directory that still has children, so a directory holding a
            // kept info file stays.
            fullFileOrDirectory.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether deleteDirectory may delete a file, and drops the matching engine cache
     * record. Names with no .kge after the first character are deleted without touching the
     * engine. For example, info_k.info from buildInfoPath has no .kge, so it is deleted.
     */
    private boolean deleteCacheFile(File child) {
        String fileName = child.getName();
        if (TextUtils.isEmpty(fileName) || fileName.indexOf(".kge") <= 0) {
            return true;
        } else {
            try {
                // Example: info_k.kge.info gives start 5 and key k, so the record is removed but
                // the file kept. A name with .info but without .kge.info makes substring throw,
                // and the catch answers true.
                if (fileName.indexOf(".info") > 0) {
                    int start = fileName.indexOf("info_") == 0 ? "info_".length() : 0;
                    String infoKey = fileName.substring(start, fileName.indexOf(".kge.info"));
                    KGLog.d(TAG, "清除缓存 info key：" + infoKey);
                    downloadEngine.removeCache(infoKey);
                    return false;
                } else {
                    // Example: k.kge gives key k, so the engine record is removed and the file
                    // deleted.
                    String key = fileName.substring(0, fileName.indexOf(".kge"));
                    KGLog.d(TAG, "清除缓存key：" + key);
                    downloadEngine.removeCache(key);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
    }

    /**
     * Prefers the external cache directory and falls back to the internal one when
     * getExternalCacheDir returns null.
     */
    public File getCacheDirectory(Context context) {
        File appCacheDir = context.getExternalCacheDir();
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }

        return appCacheDir;
    }
}
