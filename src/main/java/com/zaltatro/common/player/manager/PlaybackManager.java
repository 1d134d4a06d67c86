/*
 * Plays the songs of a queue, choosing a source for each one and streaming network audio through a
 * download engine into a single reused StreamPlayer. startPlay tries sources in order: a
 * downloaded file, a local post file, a cached stream file, a share url, and finally an address
 * requested from the server. requestPlayUrl and getQualityUrls narrow the server answer to one
 * url, and startNetworkDownload then starts an engine download and swaps its stream in. The engine
 * reports back through onDownloadStatus and onDownloadStateChanged, which match callbacks to the
 * stream by key. Cache file names come from getCacheKey and the path helpers, and clearCache and
 * cleanCacheFile parse those names back. retryCount is shared by handleDownloadError and
 * retryCurrentSong and allows one retry per startPlay.
 */
package com.zaltatro.common.player.manager;

import android.net.Proxy;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.android.player.KGDBMusicOperation;
import com.zaltatro.android.player.NetPlayControler;
import com.zaltatro.android.player.SystemUtil;
import com.zaltatro.common.filemanager.downloadengine.DownloadOption;
import com.zaltatro.common.filemanager.downloadengine.DownloadSpeedPriority;
import com.zaltatro.common.filemanager.downloadengine.DownloadStateInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadStatusInfo;
import com.zaltatro.common.filemanager.downloadengine.Engine;
import com.zaltatro.common.filemanager.downloadengine.EngineWrapper;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadTask;
import com.zaltatro.common.player.base.BasePlayerManager;
import com.zaltatro.common.player.kgplayer.StreamPlayer;
import com.zaltatro.common.player.kugouplayer.MediaProbe;
import com.zaltatro.common.player.manager.data.PlayUrlCache;
import com.zaltatro.common.player.manager.net.SongUrlFetcher;
import com.zaltatro.common.player.manager.listener.PlaybackNotifier;
import com.zaltatro.common.player.manager.listener.PlayerEventListener;
import com.zaltatro.common.player.manager.listener.PlayerEventListener2;
import com.zaltatro.common.player.manager.listener.PlayUrlListener;
import com.zaltatro.common.player.manager.provider.PlaybackBroadcaster;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.download.provider.KGDBOperation;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.zaltatro.framework.download.provider.news.QualityFile;
import com.zaltatro.framework.http.NetWorkUtil;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.dalvotix.client.EventReporter;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreferences;
import com.dalvotix.client.database.SongDao;
import com.dalvotix.client.live.util.HashUtil;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.setting.QualityActivity;
import com.dalvotix.client.song.SongParser;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频逻辑处理中心
 * 所有关于音频播放都通过该类进行统一控制
 */
public class PlaybackManager extends QueuePlayer<Song> implements Engine.DownloadCallback, Engine.EngineCallback,PlayUrlListener<Song>,PlayerEventListener2 {
    /**
     * Tag used for the download-engine log lines; the playback paths log under playTag instead.
     */
    public  String TAG = "KGPlayerManager";
    /**
     * Holds the object built by getInstance; release sets it back to null, so the next getInstance
     * call builds a new manager with a new engine wrapper.
     */
    public static PlaybackManager instance;
    /**
     * The value retryCount must equal before a retry is allowed. startPlay sets retryCount to 0
     * and each retry decrements it, so with 0 here one retry is available per started song.
     */
    private final int startFlag = 0;
    /**
     * One stream object reused for every song. Its key tells the engine callbacks which download
     * belongs to the current song, and its stream id is the engine handle that resetStream
     * releases.
     */
    private StreamPlayer streamPlayer;
    private PlaybackNotifier notifier;
    private EngineWrapper engineWrapper;
    private PlayerEventListener playerEventListener;
    private PlayerEventListener2 eventListener2;
    private PlayUrlListener playUrlListener;
    /**
     * Serialises the base player's play, pause, stop and error transitions with the engine delete
     * in stopDownload.
     */
    private Object lock = new Object();
    /**
     * Set from a MediaProbe of the temp file each time a download succeeds, and cleared by
     * startPlay; it is null until a download has finished.
     */
    protected String currentBitrate = null;
    /**
     * Creates the engine wrapper with this object as both the download callback and the engine
     * callback. prepareOnStart is set before initPlayData and bindViews run. In debug builds the
     * system proxy is passed to the engine when it has a host and a positive port.
     */
    private PlaybackManager() {
        streamPlayer = new StreamPlayer();
        prepareOnStart = true;
        engineWrapper = new EngineWrapper(this, this, MyApplication.getContext());
        engineWrapper.setUserAgent("5singAndroid/client");
        if(KGLog.isDebug()){
            String defaultHost = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            if(!TextUtils.isEmpty(defaultHost) && port > 0){
                engineWrapper.setHttpProxy(defaultHost, port);
            }
        }
        initPlayData();
        bindViews();
    }
    /**
     * Double-checked lazy creation under the class lock; after release clears instance, the next
     * call constructs a fresh manager.
     */
    public static PlaybackManager getInstance() {
        if (instance == null) {
            synchronized (PlaybackManager.class){
                if(instance == null){
                    instance = new PlaybackManager();
                }
            }
        }
        return instance;
    }

    public void setNotifier(PlaybackNotifier notifier) {
        this.notifier = notifier;
    }

    public void setEventListener2(PlayerEventListener2 eventListener2) {
        this.eventListener2 = eventListener2;
    }

    public void setPlayUrlListener(PlayUrlListener playUrlListener) {
        this.playUrlListener = playUrlListener;
    }

    public void setPlayerEventListener(PlayerEventListener playerEventListener) {
        this.playerEventListener = playerEventListener;
    }

    @Override
    public void onBufferProgress(int progress) {
        super.onBufferProgress(progress);
    }

    /**
     * Engine callback for a download's final state. On success it marks the matching stream
     * complete, probes the file for its bitrate and deletes the .info side file. On failure it
     * maps the error code to a message. Unless handleDownloadError reports that it has already
     * stopped playback and deleted the download, it then stops playback, sets state 7 and raises
     * play error 10.
     */
    @Override
    public void onDownloadStateChanged(String key, DownloadStateInfo downloadStateInfo) {
        KGLog.d(TAG,"onDownloadStateChanged:" + downloadStateInfo.toString());
        if(downloadStateInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED){
            // 避免流的状态，没有及时更新
            if(streamPlayer != null && key.equals(streamPlayer.getKey())) {
                streamPlayer.setProgress(100);
            }
            // getTempInfoPath(key) is the same target path that startNetworkDownload gives the
            // engine, so the probe reads the file that has just finished downloading.
            String tempPath = getTempInfoPath(key);
            MediaProbe probe = new MediaProbe(tempPath);
            currentBitrate = String.valueOf(probe.mBitrate);
            if(KGLog.isDebug()){
                KGLog.d(TAG, probe.toString());
            }
            KGLog.d(TAG,key + ":缓存成功");
            //清除info缓存文件
            File file = new File(getInfoPath(key));
            if(file.isFile()){
                file.delete();
            }
        }
        if(downloadStateInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED){
            KGLog.d(TAG,key + ":缓存失败:" + downloadStateInfo.getErrorCode());
            // Codes in the first group go to handleDownloadError. Codes 104 to 106 and 115 get
            // fixed messages, and any other code is shown with its number.
            switch (downloadStateInfo.getErrorCode()){
                case 102:
                case 103:
                case 108:
                case 111:
                case 112:
                case 113:
                case 114:
                case 117:
                    boolean isDownloadCancel = handleDownloadError(key);
                    // True means handleDownloadError already stopped playback and deleted the
                    // download, so the common failure steps below are skipped.
                    if(isDownloadCancel){
                        return;
                    }
                    break;
                case 104:
                case 105:
                case 106:
                    onMessage("缓存失败:文件无法访问");
                    break;
                case 115:
                    onMessage("缓存失败:手机空间不足");
                    break;
                default:
                    onMessage("缓存失败:" + downloadStateInfo.getErrorCode());
                    break;
            }
            // Every failure that reaches here ends with stop, state 7 and play error flag 10,
            // which falls to the default branch of onPlayError's switch, plus two analytics
            // events.
            stop();
            setState(7);
            onPlayError(10,0);
            MobclickAgent.onEvent(MyApplication.getContext(), "SongPlayErr", "缓存失败:" + downloadStateInfo.getErrorCode());
            MobclickAgent.onEvent(MyApplication.getContext(), "devGetUrl", "缓存失败:" + downloadStateInfo.getErrorCode());
        }
    }

    /**
     * Engine progress callback. A key that matches the stream updates its percentage. Any other
     * key belongs to a download left over from an earlier song, which is deleted through
     * stopDownload.
     */
    @Override
    public void onDownloadStatus(String key, DownloadStatusInfo status) {
        if(KGLog.isDebug()){
            KGLog.d(TAG,"onDownloadStatus:" + key + "," + status.toString());
        }
        // The 100L makes the product long before the division, so 512 of 2048 bytes gives 51200 /
        // 2048 = 25. An unknown total size of 0 or less yields 0 instead of a division by zero.
        int percent = status.getTotalSize() > 0 ? (int) (status.getDownloadedSize() * 100L / status.getTotalSize()) : 0;
        if(key.equals(streamPlayer.getKey())){
            streamPlayer.setProgress(percent);
        }else{
            stopDownload(key);
            KGLog.d(TAG, key + ":不是当前歌曲，当前歌曲是：" + streamPlayer.getKey());
        }
    }

    @Override
    public void onCheckNatResult(String s, int i, int i1) {
        KGLog.d(playTag,"onCheckNatResult:" + s);
    }

    @Override
    public void onEngineEvent() {

    }

    @Override
    public void onStartPlay() {
        super.onStartPlay();
        if(notifier != null){
            notifier.onPlayStarted();
        }
    }

    /**
     * Once the base has prepared, prepareStream marks the stream ready and, if it was not ready
     * yet, deletes its download. The auto-prepared hook then receives the queue's current song.
     */
    @Override
    public void onPrepared() {
        super.onPrepared();
        KGLog.d("alexk","autoPrepared");
        prepareStream();
        // 自动钩子
        if(playerEventListener != null) {
            playerEventListener.onAutoPrepared(getQueueCurrent());
        }
    }
    /**
     * A non-null item is announced to the listener and the notifier and then started through
     * startPlay. Null stops playback and reports state 6 to the state listener.
     */
    @Override
    public void setCurrentItem(Song item,boolean isUserSet) {
        super.setCurrentItem(item,isUserSet);
        if (item != null) {
            if (playerEventListener != null) {
                playerEventListener.onSongChanged(item);
            }
            if (notifier != null) {
                notifier.updateSong(item);
            }
            startPlay(item);
        } else {
            stop();
            if (stateListener != null) {
                stateListener.onStateChanged(6);
            }
        }
    }

    /**
     * 自动播放下一首
     */
    @Override
    public void playAutoNext() {
        // Items whose isFM is true re-run onPrepared, advance the play queue and reopen the
        // current entry. Other items go through the base auto-next only when the current item is
        // null or its isShowNotify is false. In every case both the queue's current song and the
        // current item are then tagged as automatic plays.
        if (getCurrentItem() != null && getCurrentItem().isFM()) {
            onPrepared();
            playQueue.play();
            KGLog.d(playTag,"autoNext:" + getPosition());
            openCurrent();
        } else if (getCurrentItem() == null ||
                !getCurrentItem().isShowNotify()) {
            super.playAutoNext();
        }
        if (getQueueCurrent() != null) getQueueCurrent().setPlayType("自动");
        if (getCurrentItem() != null) getCurrentItem().setPlayType("自动");
    }

    /**
     * The play-end hook receives the current item before the base completion runs. The completed
     * hook receives whatever getCurrentItem returns afterwards, and the playback-end broadcast is
     * sent between the two.
     */
    @Override
    protected void onCompletion() {
        if (playerEventListener != null) {
            playerEventListener.onPlayEnd(getCurrentItem(), "完整播放");
        }
        super.onCompletion();
        if (notifier != null) {
            notifier.updatePlayState(false);
        }
        PlaybackBroadcaster.broadcast(BaseApplication.getBaseContext(), "com.dalvotix.android.music.playback.end");
		// 自动钩子
        if (playerEventListener != null) {
            playerEventListener.onPlayCompleted(getCurrentItem());
        }
    }

    /**
     * Saves the current song's duration to SongDao before the base release, so getDuration can
     * read it back later. It then notifies the listeners, marks a ready stream complete, and
     * clears the queue's playing flag when the current item is also the queue's current song.
     */
    @Override
    protected void onRelease() {
        //设置时长
        if(getCurrentItem() != null){
            SongDao.saveDuration(BaseApplication.getBaseContext(),getCurrentItem().getId(),getCurrentItem().getType(),getDuration());
        }
		// 自动钩子
        if (playerEventListener != null) {
            playerEventListener.onPlayerReleased(getCurrentItem());
        }
        if (streamPlayer.isReady()) {
            streamPlayer.setProgress(100);
        }
        if (notifier != null) {
            notifier.updatePlayState(true);
        }
        EventReporter.reportPlayRelease(BaseApplication.getBaseContext());
        if (getCurrentItem() != null && getCurrentItem().equals(getQueueCurrent())) {
            getPlayQueue().setPlaying(getCurrentItem(), false);
        }
        super.onRelease();
    }

    /**
     * A retry is allowed only while this equals startFlag, and taking one decrements it. Replays
     * through playSong do not reset it; only startPlay does.
     */
    private int retryCount = 0;

    /**
     * 处理下载错误
     *
     * @param key
     */
    private boolean handleDownloadError(String key) {
        // Handles the single allowed retry. It deletes the key's info file and temp file and sets
        // state 3, first reporting state 1 if the state was not already 3. If the queue's current
        // song differs from the current item, it reports a network error. If the player is not
        // preparing or buffering, it replays the queue song through playSong. Otherwise it stops
        // playback, deletes the download and returns true. Once the retry has been used, it only
        // reports the network error and returns false.
        if (retryCount >= startFlag &&
                retryCount <= startFlag) {
            retryCount--;
            KGLog.d(TAG, key + "返回不正常的 HTTP 状态码（如 404、502 等），导致无法下载");
            //1.删除info文件，2.删除tempPath文件 3.重新缓存
            File file = new File(getInfoPath(key));
            // The temp file is getTempPath plus .kge, the same name as getTempInfoPath, so
            // removing it together with the info file makes the next attempt download from the
            // start.
            File tempFile = new File(getTempPath(key) + ".kge");
            file.delete();
            tempFile.delete();
            playing = false;
            if(getState() != 3 && stateListener != null){
                stateListener.onStateChanged(1);
            }
            setState(3);
            Song song = getQueueCurrent();
            if (song != null && !song.equals(getCurrentItem())) {
                onMessage("缓存失败:网络错误");
                notifyPlayError();
                return false;
            }
            if (song != null && !isPreparing() && !isBuffering() && getState() == 3) {
                playSong(song);
                return false;
            }
            stop();
            engineWrapper.deleteDownload(key);
            return true;
        }
        onMessage("缓存失败:网络错误");
        notifyPlayError();
        return false;
    }
    /**
     * Only the base call is held under the lock. The notifier and the listener are updated only if
     * the base left playing true, and the play is then tagged as manual.
     */
    @Override
    public void play() {
        synchronized (lock) {
            super.play();
        }
        if (playing) {
            if (notifier != null) {
                notifier.updatePlayState(true);
            }
            if (playerEventListener != null) {
                playerEventListener.onPlay(getCurrentItem());
            }
        }
        if (getQueueCurrent() != null) getQueueCurrent().setPlayType("手动");
        if (getCurrentItem() != null) getCurrentItem().setPlayType("手动");
    }

    @Override
    public void pause() {
        synchronized (lock) {
            super.pause();
        }
        KGLog.d(BasePlayerManager.playTag, "pause");
        if (notifier != null) {
            notifier.updatePlayState(false);
        }
		// 自动钩子
        if (playerEventListener != null) {
            playerEventListener.onPause(getCurrentItem());
        }
    }

    /**
     * When the base reports exactly 5, the duration saved by onRelease is read from SongDao. A
     * stored value above 5 replaces the result and is also written into the duration holder.
     */
    @Override
    public int getDuration() {
        int duration = super.getDuration();
        if(duration == 5){
            Song song = getCurrentItem();
            if(song != null){
                long dbDuration = SongDao.queryDuration(BaseApplication.getBaseContext(),song.getId(),song.getType());
                KGLog.d(playTag,"getDuration is db");
                if(dbDuration > 5){
                    duration = (int) dbDuration;
                    this.duration.setDuration(duration);
                }
            }
        }
        return duration;
    }

    @Override
    public void onStop() {
        synchronized (lock) {
            super.onStop();
        }
        if (notifier != null) {
            notifier.updatePlayState(false);
        }

		// 自动钩子
        if (playerEventListener != null) {
            playerEventListener.onStop(getCurrentItem());
        }
    }

    @Override
    public void stop() {
        synchronized (lock) {
            super.stop();
        }
        if (notifier != null) {
            notifier.updatePlayState(false);
        }
    }

    /**
     * The base handles the error under the lock, and the listeners then get the error. The flag
     * selects the follow-up: 1, 3 and 7 show a message and end the play as an error; 2 first tries
     * retryCurrentSong; 4 goes through handleDownloadError for the current item's key. Any other
     * flag, such as the 5 and 10 raised in this file, gets only the listener calls.
     */
    @Override
    protected void onPlayError(int flag, int extra) {
        synchronized (lock) {
            super.onPlayError(flag, extra);
        }
        if (notifier != null) {
            notifier.updatePlayState(false);
        }
		// 自动钩子
        if (playerEventListener != null) {
            playerEventListener.onPlayError(getCurrentItem());
        }
        switch (flag) {
            case 1:
                onMessage("文件不存在");
                MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", "文件不存在");
                notifyPlayError();
                break;
            case 2:
                if (!retryCurrentSong()) {
                    onMessage("不支持的音频文件");
                    notifyPlayError();
                }
                break;
            case 3:
                onMessage("没有音频数据");
                MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", "没有音频数据");
                notifyPlayError();
                break;
            case 4:
                if(getCurrentItem() != null){
                    handleDownloadError(getCurrentItem().getKey());
                }
                MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", "数据源（流）出错");
                break;

            case 7:
                onMessage("其它错误");
                MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", "其它错误");
                notifyPlayError();
                break;

            default:
                break;
        }
    }

    /**
     * Uses the same single retry as handleDownloadError. It returns true once the retry is taken,
     * even when the queue has no current song to replay.
     */
    private boolean retryCurrentSong() {
        if (retryCount >= startFlag &&
                retryCount <= startFlag) {
            retryCount--;
            Song song = getQueueCurrent();
            if (song != null) {
                playSong(song);
            }
            return true;
        }
        return false;
    }

    /**
     * Ends the current item's play with the playback-error reason; error paths call this, not the
     * completed hook.
     */
    private void notifyPlayError() {
		// 自动钩子
        if (playerEventListener != null) {
            playerEventListener.onPlayEnd(getCurrentItem(), "播放错误");
        }
    }

    /**
     * The outgoing item is reported as ended before the base switches the index, so the hook
     * receives the old item; the new one is then tagged as manual.
     */
    @Override
    public void setCurrentItemSilently(int index, boolean isUserSet) {
        if (playerEventListener != null) {
            playerEventListener.onPlayEnd(getCurrentItem(), "被终止");
        }

        super.setCurrentItemSilently(index, isUserSet);
        if (getQueueCurrent() != null) getQueueCurrent().setPlayType("手动");
        if (getCurrentItem() != null) getCurrentItem().setPlayType("手动");
    }

    /**
     * 播放新歌曲
     *
     * @param song
     */
    public void playSong(Song song) {
        // Restarts a song straight from the network. Pending url requests are cancelled and the
        // old stream is stopped and released before checkPlayable runs. Unlike startPlay, it skips
        // the downloaded, local and cached sources, the Wi-Fi check and the retryCount reset, so a
        // retry made through it does not renew the retry. UGC songs request with privilege
        // argument 2 and others with 1.
        if (song != null) song.setPlayType("手动");
        cancelRequests();
        stop();
        resetStream();
        int quality = getQuality();
        if(checkPlayable(song)){
            if (song.isUGC()) {
                requestHighQuality(song, quality);
            } else {
                requestPlayUrl(song,quality,1,song.getNetKey());
            }
        }
    }

    /**
     * Like setCurrentItemSilently, it reports the outgoing item as ended before the base moves on,
     * then tags the new item as manual; playPrevious below follows the same order.
     */
    @Override
    public void playNext() {
        if (playerEventListener != null) {
            playerEventListener.onPlayEnd(getCurrentItem(), "被终止");
        }
        super.playNext();
        if (getQueueCurrent() != null) getQueueCurrent().setPlayType("手动");
        if (getCurrentItem() != null) getCurrentItem().setPlayType("手动");
    }

    @Override
    public void playPrevious() {
        if (playerEventListener != null) {
            playerEventListener.onPlayEnd(getCurrentItem(), "被终止");
        }
        super.playPrevious();
        if (getQueueCurrent() != null) getQueueCurrent().setPlayType("手动");
        if (getCurrentItem() != null) getCurrentItem().setPlayType("手动");
    }
    /**
     * 播放歌曲
     *
     * @param song
     */
    public void startPlay(Song song) {
        // Picks the first source that can play the song: the local song's own file, a finished
        // download in the download database, a local post UGC file, a cached stream file, a share
        // url, and last a url requested from the server. The server request is made only on Wi-Fi
        // or when the network-alert preference is on. Otherwise playing is cleared, state 0 is
        // set, a broadcast is sent and state 6 is reported. Each call first resets retryCount and
        // currentBitrate and cancels pending url requests.
        retryCount = 0;
        currentBitrate = null;
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "clickPlayButtonCount");
        EventReporter.reportPlayStart(BaseApplication.getBaseContext());
        cancelRequests();

        KGLog.d(playTag, "开始播放：" + song.getName());
        // A song that is currently playing only has its stream stopped and released; otherwise the
        // whole player is reset.
        if (isCurrentSongPlaying()) {
            stop();
            resetStream();
        } else {
            resetPlayer();
        }
        if (song != null) {
            KGDBMusicOperation.insertHistoryPlayList(BaseApplication.getBaseContext(), song);
            int quality = getQuality();
            if (song.isLocal()) {
                playLocalFile(song,quality);
            } else {
                // 优先级最高，根据文件的下载信息，确定播放哪个音质的文件
                boolean isPlayFromDb = playFromDownloadDb(song,quality);
                if (!isPlayFromDb) {
                    // 优先级次之，播放post->ugc的本地文件
                    boolean isPlayPostUgcLocal = playPostUgcLocal(song);
                    //因为没有下载，所以有可能是缓存的文件
                    if (!isPlayPostUgcLocal) {
                        // 优先级次之，直接播放缓存文件
                        boolean isPlayCache = tryPlayCached(song,quality);
                        // 更新isPlayCache信息
                        if (isPlayCache) {
                            // A cache hit clears the play-cache flag, which requestPlayUrl sets to
                            // true when the network path is taken.
                            song.setPlayCache(false);
                        } else {
                            // 没有下载，也没有缓存
                            if (!playShareUrl(song)) {// 下载分享文件
                                if(checkPlayable(song)){
                                    if (NetWorkUtil.getNetworkType(BaseApplication.getBaseContext()).equals("wifi") || AppPreferences.getInstance().isNetworkAlert()) {
                                        if (song.isUGC()) {
                                            requestHighQuality(song, quality);
                                        } else {
                                            requestPlayUrl(song,quality,1,song.getNetKey());
                                        }
                                    } else {
                                        playing = false;
                                        setState(0);
                                        PlaybackBroadcaster.broadcast(BaseApplication.getBaseContext());
                                        if (stateListener != null) {
                                            stateListener.onStateChanged(6);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            KGLog.d(playTag, "song is null " + getQueueSummary());
        }
    }

    /**
     *
     * @param song
     * @return  播放连接网络没有值，返回 false ，有值返回 true
     */
    private boolean checkPlayable(Song song) {
        // Runs four checks in order: network settings, SD card available, external storage
        // mounted, and more than 150 MB free. The first check that fails raises play error 10 with
        // a message and returns false. A null song returns false with no message.
        if(song != null){
            if (!SystemUtil.isAvalidNetSetting(BaseApplication.getBaseContext())) {
                onMessage(BaseApplication.getBaseContext().getString(R.string.http_net_unavailable));
                onPlayError(10, 0);
                return false;
            } else if (!SystemUtil.isSDCardAvailable()) {
                onMessage(BaseApplication.getBaseContext().getString(R.string.select_pic));
                onPlayError(10, 0);
                return false;
            }else if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                onPlayError(10, 0);
                onMessage("SD卡未插入");
                return false;
            } else if (!hasEnoughSpace(Environment.getExternalStorageDirectory().getPath())) {
                // 磁盘空间不足，不能播放
                onPlayError(10, 0);
                onMessage(BaseApplication.getBaseContext().getString(R.string.no_enough_space));
                return false;
            }
            return true;
        }
       return false;
    }
    /**
     * 检测sdcard剩余空间是否大于150M
     *
     * @return true存储空间超过150M
     */
    public boolean hasEnoughSpace(String path) {
        // Requires strictly more than 150 MB, so exactly 150 MB free returns false.
        long size = getAvailableSpaceMb(path);

        long baseSize = 150;
        return (size > baseSize);

    }

    /**
     * 获取存储卡剩余空间
     *
     * @param path the path
     * @return the long
     */
    public long getAvailableSpaceMb(String path) {
        // Free space in whole megabytes for the file system that holds path, rounded down.
        StatFs f = new StatFs(path);

        long size = f.getBlockSize();

        // size is long, so the product is computed in long before dividing by 1048576. For
        // example, 4096-byte blocks times 51200 free blocks is 209715200 bytes, which gives 200.
        return (size * f.getAvailableBlocks()) / (1024 * 1024);
    }
    /**
     * 查询下载目录是否存在
     * @param song
     * @return
     */
    private boolean playFromDownloadDb(Song song,int quality) {
        // Looks up a download record for the song's net key with the fixed source argument 12. It
        // plays the record's file when that file exists and its quality is 1, its quality number
        // is at most the requested one, or the network is not Wi-Fi. On Wi-Fi, a requested quality
        // of 3 with a downloaded quality of 2 plays the file, while requested 2 with downloaded 3
        // falls through. A quality that does not parse as an integer is treated as a miss.
        String key = song.getNetKey();
        DownloadFile download = KGDBDownloadOperation.queryDownloadFileToPlay(BaseApplication.getBaseContext(), key,12);
        if (download != null) {
            File file = new File(download.getFilePath());
            if (file.isFile()) {
                String downloadQuality = download.getQuality();
                try {
                    String netType = NetWorkUtil.getNetworkType(BaseApplication.getBaseContext());
                    int qualityResult = Integer.parseInt(downloadQuality);
                    if (qualityResult == 1 || qualityResult <= quality||!"wifi".equals(netType)) {

                        KGLog.d(playTag, "播放下载文件" + download.getFilePath());
                        song.setFilePath(download.getFilePath());
                        playLocalFile(song, quality);
                        return true;
                    } else {
                        KGLog.d(playTag, "播放下载文件品质不同" + download.getFilePath());
                    }
                } catch (NumberFormatException e) {
                    KGLog.d(playTag, "播放下载文件时，db不存在");
                }
            } else {
                KGLog.d(playTag, "播放下载文件时，db存在，文件找不到：" + download.getFilePath());
            }
        } else {
            KGLog.d(playTag, "播放下载文件时，db不存在");
        }
        return false;
    }

    /**
     * 查找缓存文件
     * @param song
     * @return
     */
    private File findCachedFile(Song song,int quality){
        // Returns null while an info file exists for the quality's cache key, because that marks a
        // download still in progress. Otherwise it returns the tempPath file if it has data, else
        // the older targetPath file if it has data, else null. The temp file's parent folders are
        // created as a side effect.
        File tempFile = null;
        String cacheKey = getCacheKey(song.getNetKey(),quality);
        if(new File(getInfoPath(cacheKey)).isFile()){
            return tempFile;
        }
        tempFile = new File(getTempInfoPath(cacheKey));
        tempFile.getParentFile().mkdirs();
        tempFile = new File(tempFile.getAbsolutePath());//.kge 结尾
        if (!tempFile.isFile() || tempFile.length() <= 0) {
            File targetPath = new File(getTargetInfoPath(cacheKey));
            if (targetPath.isFile() && targetPath.length() > 0) {
                tempFile = targetPath;
            }else{
                tempFile = null;
            }
        }
        return tempFile;
    }
    /**
     * Builds a local engine stream over the file and marks the stream ready and complete under
     * cacheKey, so engine callbacks for that key count as the current song. The source path comes
     * from a download option built on the same file path. Callers still have to call initPlayer
     * and playNow.
     */
    private void playCachedFile(File file ,String cacheKey){
        // 播放本地文件,info文件，因为有可能在播放的过程中，流意外的销毁了，就回不去了，这里做了预留处理
        DownloadOption option = createDownloadOption(file.getAbsolutePath());
        streamPlayer.setSourcePath(option.getTargetPath());
        KGLog.d(playTag, "播放缓存文件:" + cacheKey);
        streamPlayer.setStreamId(engineWrapper.makeLocalStream(file.getAbsolutePath()));
        streamPlayer.setReady(true);
        streamPlayer.setProgress(100);
        streamPlayer.setKey(cacheKey);
    }
    /**
     * Handles only songs whose isPostUGC is true and that have a file path. For those it returns
     * true whether the file played or the missing-file error was raised, so startPlay stops
     * looking for other sources.
     */
    private boolean playPostUgcLocal(Song song){
        if (song.isPostUGC() && !TextUtils.isEmpty(song.getFilePath())) {
            //从本地获取UGC、post歌曲文件
            File file = new File(song.getFilePath());
            if (file.isFile() && file.length() > 0) {
                KGLog.d(playTag, "播放本地UGC文件:" + song.getNetKey());
                streamPlayer.setStreamId(engineWrapper.makeLocalStream(file.getPath()));
                streamPlayer.setReady(true);
                streamPlayer.setProgress(100);
                streamPlayer.setKey(song.getNetKey());
                initPlayer();
                playNow(streamPlayer);
            } else {
                //文件找不到，播放出错
                onMessage("本地歌曲文件不存在");
                setState(7);
                onPlayError(10, 0);
                KGLog.d(playTag, "本地文件不存在");
            }
            return true;
        }
        return false;
    }
    /**
     * Looks for a cache over 10240 bytes in this order: the requested quality; quality 1; quality
     * 3 when 2 was requested and the network is not Wi-Fi; quality 2 when 3 was requested; and
     * finally a completed entry in the older download table. Whichever cache file is found, it is
     * registered under the requested quality's cacheKey.
     */
    private boolean tryPlayCached(Song song,int quality){
        String cacheKey = getCacheKey(song.getNetKey(),quality);
        File tempFile = findCachedFile(song,quality);

        if (isValidCache(tempFile)) {
            if(KGLog.isDebug()){
                KGLog.d(playTag, "播放相同音质的歌曲：" + tempFile.getAbsolutePath());
                MediaProbe probe = new MediaProbe(tempFile.getAbsolutePath());
                KGLog.d(playTag, probe.toString());
            }
            playCachedFile(tempFile,cacheKey);
            initPlayer();
            playNow(streamPlayer);
            return true;
        }
        //高品质缓存存在，直接播放
        //查找高品质的缓存
        File geTempFile = findCachedFile(song,1); //1 表示的是高品质的缓存
        if(isValidCache(geTempFile)){
            if(KGLog.isDebug()){
                KGLog.d(playTag, "播放高音质的歌曲：" + geTempFile.getAbsolutePath());
                MediaProbe probe = new MediaProbe(geTempFile.getAbsolutePath());
                KGLog.d(playTag, probe.toString());
            }
            // The quality-1 file is still played under the requested quality's key, so later
            // callbacks and stream matching use that key.
            playCachedFile(geTempFile,cacheKey);
            initPlayer();
            playNow(streamPlayer);
            return true;
        }else{
            //判断如果我要使用高品质，而且没有网络，且没有高品质缓存，到这里一定不成功。
            //需要查找到低品质的缓存
            if (quality == 2 && !"wifi".equals(NetWorkUtil.getNetworkType(BaseApplication.getBaseContext())) ) {
                tempFile = findCachedFile(song,3);
                if(isValidCache(tempFile)){
                    if(KGLog.isDebug()){
                        KGLog.d(playTag, "设置了清晰音质,因为无网播放了低音质：" + tempFile.getAbsolutePath());
                        MediaProbe probe = new MediaProbe(tempFile.getAbsolutePath());
                        KGLog.d(playTag, probe.toString());
                    }
                    playCachedFile(tempFile,cacheKey);
                    initPlayer();
                    playNow(streamPlayer);
                    return true;
                }
            }
            //判断如果我要使用低品质，存在高品质的缓存
            if (quality == 3) {
                tempFile = findCachedFile(song,2);
                if(isValidCache(tempFile)){
                    if(KGLog.isDebug()){
                        KGLog.d(playTag, "设置了低音质,高音质有缓存，开是播放：" + tempFile.getAbsolutePath());
                        MediaProbe probe = new MediaProbe(tempFile.getAbsolutePath());
                        KGLog.d(playTag, probe.toString());
                    }
                    playCachedFile(tempFile,cacheKey);
                    initPlayer();
                    playNow(streamPlayer);
                    return true;
                }
            }
            // The older table is used only for an existing file whose source is 12 or whose
            // downloaded size equals its file size. The quality rule then matches
            // playFromDownloadDb: quality 1, quality at most the requested one, or a non-Wi-Fi
            // network.
            DownloadFile download = KGDBOperation.queryDownloadFileAll(BaseApplication.getBaseContext(), song.getNetKey());
            //是否存在校验过的缓存文件,避免重复下载失败的文件
            if (download != null && download.getFilePath() != null&&new File(download.getFilePath()).isFile()) {
                KGLog.e(playTag, "已下载：" + download.getDownloadedSize());
                KGLog.e(playTag, "文件大小：" + download.getFileSize());
                if (download.getSource() == 12 || (download.getDownloadedSize() == download.getFileSize())) {
                    KGLog.e(playTag, "旧版缓存");
                    String netType = NetWorkUtil.getNetworkType(BaseApplication.getBaseContext());
                    if ((download.getQuality() != null && !TextUtils.isEmpty(download.getQuality()) && Integer.parseInt(download.getQuality()) == 1) ||
                            (download.getQuality() != null && !TextUtils.isEmpty(download.getQuality()) && Integer.parseInt(download.getQuality()) <= quality)||!"wifi".equals(netType)) {
                        KGLog.d(playTag, "播放旧版缓存文件" + download.getFilePath());
                        song.setFilePath(download.getFilePath());
                        playLocalFile(song, quality);
                        return true;
                    }
                }
            }
            return false;
        }
    }
    /**
     * For songs whose isKugou is true, it downloads the share url, placed in all three slots of
     * the url array. An empty share url shows an error and sets state 7. Both cases return true,
     * so only other songs go on to the server request.
     */
    private boolean playShareUrl(Song song) {
        if (song.isKugou()) {
            if (!TextUtils.isEmpty(song.shareMusicUrl)) {
                startNetworkDownload(song.getNetKey(), new String[]{song.shareMusicUrl, song.shareMusicUrl, song.shareMusicUrl});
            } else {
                onMessage(BaseApplication.getBaseContext().getResources().getString(
                        R.string.other_net_err));
                setState(7);
            }
            return true;
        }
        return false;
    }

    /**
     * A cache file counts only if it is a file larger than 10240 bytes; anything smaller, such as
     * a barely started download, is passed over.
     */
    private boolean isValidCache(File tempFile) {
        return tempFile != null && tempFile.isFile() && tempFile.length() > 10240;
    }

    /**
     * Registers a local engine stream under the quality's cache key like the cache paths do.
     * Unlike them, it plays the path directly through playFile and startPlayback instead of
     * swapping streams through playNow.
     */
    private void playLocalFile(Song song, int quality) {
        // 播放本地文件,info文件，因为有可能在播放的过程中，流意外的销毁了，就回不去了，这里做了预留处理
        String cacheKey = getCacheKey(song.getNetKey(), quality);
        File file = new File(song.getFilePath());
        if (file.isFile() && file.length() > 0) {
            KGLog.d(playTag, "播放本地文件:" + cacheKey);
            streamPlayer.setStreamId(engineWrapper.makeLocalStream(file.getPath()));
            streamPlayer.setReady(true);
            streamPlayer.setProgress(100);
            streamPlayer.setKey(cacheKey);
            initPlayer();
            setStreaming(true);
            playFile(file.getPath());
            startPlayback();
        } else {
            //文件找不到，播放出错
            onMessage("本地歌曲文件不存在");
            setState(7);
            onPlayError(10, 0);
            KGLog.d(playTag, "本地文件不存在");
        }
    }

    /**
     * 开始下载文件，供播放开始调用
     *
     * @param name 缓存key
     * @param URL 格式、播放地址、校验值
     */
    private void startNetworkDownload(String name, String[] URL) {
        //播放器管理类的哪方法开始播放文件
        String playUrl = URL[1];
        // The url is URL[1], and URL[0] goes into the download task, following the format, url and
        // check-value order of getQualityUrls. If the url saved earlier in PlayUrlCache for this
        // key differs, the old info file, temp file and engine download are removed so data from
        // the old address is not resumed. The stream is then marked not ready, the download
        // targets getTempInfoPath, and the key's engine stream is swapped in through playNow.
        KGLog.d(playTag, "开始缓存文件：" + name + "    播放地址：" + playUrl);
        File fileDir = new File(getTempPath(name));
        File infoPath = new File(getTempInfoPath(name));
        infoPath.getParentFile().mkdirs();

        String oldPlayUrl = PlayUrlCache.getPlayUrl(BaseApplication.getBaseContext(), name);
        if(!TextUtils.isEmpty(oldPlayUrl) && !oldPlayUrl.equals(playUrl)){
            // 如果缓存的地址和最新的地址不对应，必须删除info文件，并删除缓存信息重新下载
            File file = new File(getInfoPath(name));
            if(file.isFile()){
                file.delete();
            }
            File file1 = infoPath.getAbsoluteFile();
            file1.delete();
            engineWrapper.deleteDownload(name);
        }
        PlayUrlCache.savePlayUrl(BaseApplication.getBaseContext(),name,playUrl);
        String[] downloadUrl = new String[]{playUrl};
        DownloadOption option = createDownloadOption(infoPath.getAbsolutePath());

        streamPlayer.setReady(false);
        DownloadTask task = new DownloadTask(name,
                fileDir.getAbsolutePath(), -1L, downloadUrl, "", URL[0]);
        // Keys containing songkg have their engine download deleted just before this start.
        if (!TextUtils.isEmpty(name) && name.contains("songkg")) {
            engineWrapper.deleteDownload(name);
        }
        // The listener is set again before each start, so this download's status and state
        // callbacks come back to this manager.
        engineWrapper.setListener(this);
        boolean playReady = engineWrapper.startDownload(task, false, option);
        KGLog.d(playTag, "播放网络：" + playReady + ":" + name);
        streamPlayer.setStreamId(engineWrapper.makeStream(name));
        streamPlayer.setKey(name);
        playNow(streamPlayer);
    }

    /**
     * 播放高品质/超清/高清
     * @param song
     * @param quality
     */
    private void requestHighQuality(final Song song, final int quality) {
        // Same as requestPlayUrl but with privilege argument 2 instead of the 1 used for other
        // songs; the quality is passed on unchanged.
        requestPlayUrl(song, quality,2, song.getNetKey());
    }

    /**
     * Reads the quality setting stored for play; this class handles the values 1, 2 and 3.
     */
    public static int getQuality() {
        return QualityActivity.getQuality(BaseApplication.getBaseContext(),"play");
    }
    /**
     * 请求歌曲播放地址
     *  1、能播放：返回url，发起播放。
     *  2、播放不了：回调播放错误
     */
    private void requestPlayUrl(final Song song, final int quality ,int currentPrivilege,String key) {
        // Asks the server for a playable address and passes it to startNetworkDownload. Songs of
        // type ugc use fetchCircleAudioUrl: its redirect location fills all three url slots and is
        // cached under the song's net key and quality. Other songs use fetchSongUrl: the JSON
        // answer is saved to SongDao, turned into a QualityFile, and narrowed by getQualityUrls to
        // a three-element array cached under the QualityFile's key. Every failure path sets state
        // 7 and raises play error 5.
        song.setPlayCache(true);
        initPlayer();
        KGLog.d(playTag, "开始请求歌曲url：" + song.toString());
        final String netKey = song.getNetKey();
        if (song.getType().equals("ugc")) {
            //圈子歌曲
            SongUrlFetcher.fetchCircleAudioUrl(new SongUrlFetcher.UrlCallback() {
                @Override
                public void onError(IOException e) {
                    onMessage(BaseApplication.getBaseContext().getResources().getString(
                            R.string.other_net_err));
                    setState(7);
                    onPlayError(5, 0);
                }

                @Override
                public void onFailure(String errorMessage) {
                    if(!TextUtils.isEmpty(errorMessage)){
                        onMessage(errorMessage);
                    }else{
                        onMessage(BaseApplication.getBaseContext().getResources().getString(
                                R.string.other_net_err));
                    }
                    setState(7);
                    onPlayError(5, 0);
                }

                @Override
                public void onRedirect(String location) {
                   startNetworkDownload(PlaybackManager.getCacheKey(song.getNetKey(), quality), new String[]{location, location, location});
                }
            }, currentPrivilege, song, playTag);
        } else {
            JsonResponseListener listener = new JsonResponseListener() {
                @Override
                public void onResponseJson(JSONObject data, int apiVersion) {
                    if (data != null) {
                        String responseStr = data.toString();
                        if (!TextUtils.isEmpty(responseStr)) {
                            try {
                                JSONObject jres = new JSONObject(responseStr);
                                LogicResult lr = apiVersion == 2 ? ResponseParser.getInstance().parse(jres)
                                        : ResponseParser.getInstance().parse(jres);
                                String songJson = jres.optString("data");
                                if (lr.isSuccess()) {
                                    try {
                                        Song s = SongParser.parseSongWithUser(new JSONObject(songJson));
                                        if (s.getId() > 0) {
                                            SongDao.saveSong(s, MyApplication.getContext());
                                            // Only a parsed song whose net key matches the
                                            // requested one has its queue music status set to 1; a
                                            // parse exception is swallowed and the url lookup
                                            // still goes ahead.
                                            if (s != null && s.getNetKey().equals(netKey)) {//只更新当前的
                                                s.setMusicStatus(1);
                                                getPlayQueue().updateMusicStatus(netKey, s.getMusicStatus());
                                            }
											// 自动钩子
                                            if (notifier != null) {
                                                notifier.updateSong(s);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    QualityFile qualityFile = NetPlayControler.createNewGetQualityFile(songJson);


                                    // When all three quality urls are empty, there is nothing to
                                    // play. Otherwise getQualityUrls must return exactly three
                                    // entries before a download starts.
                                    if (TextUtils.isEmpty(qualityFile.getHQualityUrl()) && TextUtils.isEmpty(qualityFile.getLQualityUrl()) && TextUtils.isEmpty(qualityFile.getSQualityUrl())) {
                                        setState(7);
                                        onMessage("未找到播放信息");
                                        onPlayError(5, 0);
                                        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", "未找到播放信息");
                                    }else{
                                        String[] strUrls = getQualityUrls(qualityFile,quality);
                                        if(strUrls == null || strUrls.length != 3){
                                            setState(7);
                                            onMessage("未找到播放信息");
                                            onPlayError(5, 0);
                                            MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", "未找到播放信息");
                                        }else{
                                            startNetworkDownload(getCacheKey(qualityFile.getKey(), quality), strUrls);
                                        }
                                    }

                                } else {
                                    // When the server reports failure, the queue's current song,
                                    // if it is the one requested, gets music status -1. The player
                                    // is reset, and the message, return code and raw data go to
                                    // the play-url listener.
                                    Song currentItem = getQueueCurrent();
                                    if (currentItem != null && currentItem.getNetKey().equals(netKey)) {
                                        currentItem.setMusicStatus(-1);
                                        getPlayQueue().updateMusicStatus(netKey, currentItem.getMusicStatus());
                                    }
                                    resetPlayer();
                                    setState(7);
                                    KGLog.d(BasePlayerManager.playTag, "请求歌曲url success  false" + responseStr);
                                    onPlayError(5, 0);
                                    MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", lr.getMessage());
                                    onPlayUrlError(lr.getMessage(), song, lr.getReturnCode(), songJson);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                setState(7);
                                onMessage(BaseApplication.getBaseContext().getResources().getString(
                                        R.string.http_fail_json));
                                onPlayError(5, 0);
                                MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", BaseApplication.getBaseContext().getResources().getString(
                                        R.string.http_fail_json));
                            }
                        } else {
                            setState(7);
                            KGLog.d(BasePlayerManager.playTag, "请求歌曲url responseStr is null  ");
                            onMessage(BaseApplication.getBaseContext().getResources().getString(
                                    R.string.server_err));
                            onPlayError(5, 0);
                            MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", BaseApplication.getBaseContext().getResources().getString(
                                    R.string.server_err));
                        }
                    } else {
                        onMessage("缓存失败");
                        setState(7);
                        onPlayError(5, 0);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error, int apiVersion) {
                    error.printStackTrace();
                    setState(7);
                    onPlayError(5, 0);
                    KGLog.d(BasePlayerManager.playTag, "请求歌曲url  Exception");
                    MobclickAgent.onEvent(BaseApplication.getBaseContext(), "SongPlayErr", "播放前请求url");
                    MobclickAgent.onEvent(BaseApplication.getBaseContext(), "devGetUrl", error.toString());
                    // The message shown depends on the request error's type; only network and
                    // server errors get their own wording.
                    switch (error.getType()) {
                        case UNKNOW:
                            onMessage("缓存失败");
                            break;
                        case LOCAL:
                            onMessage("缓存失败");
                            break;
                        case NETWORK:
                            onMessage("缓存失败：网络堵车了");
                            break;
                        case SERVER:
                            onMessage("缓存失败：服务器开小差，请点击重试");
                            break;
                        default:
                            onMessage("缓存失败");
                            break;
                    }
                }

            };

            SongUrlFetcher.fetchSongUrl(listener, currentPrivilege, song, playTag);
        }
    }
    /**
     * Returns format, url and check value for the first available tier, in an order set by the
     * requested quality: 2 tries HQ, SQ, LQ; 3 tries LQ, HQ, SQ; 1 tries SQ, HQ, LQ. For example,
     * quality 3 with only HQ available returns the HQ format, url and md5. Any other quality, or
     * no available tier, returns null.
     */
    public static String[] getQualityUrls(QualityFile qF,int quality){
        if(quality == 2){
            //高品质 h-s-l
            if(qF.isHQ()){
                return new String[]{qF.getHQualityFormat(), qF.getHQualityUrl(), qF.getHqurlmd5()};
            }
            if(qF.isSQ()){
                return  new String[]{qF.getSQualityFormat(), qF.getSQualityUrl(), qF.getSqurlmd5()};
            }
            if(qF.isLQ()){
                return  new String[]{qF.getLQualityFormat(), qF.getLQualityUrl(), qF.getLqurlmd5()};
            }
        }else if(quality == 3){
            //低品质 l-h-s
            if(qF.isLQ()){
                return  new String[]{qF.getLQualityFormat(), qF.getLQualityUrl(), qF.getLqurlmd5()};
            }
            if(qF.isHQ()){
                return new String[]{qF.getHQualityFormat(), qF.getHQualityUrl(), qF.getHqurlmd5()};
            }
            if(qF.isSQ()){
                return  new String[]{qF.getSQualityFormat(), qF.getSQualityUrl(), qF.getSqurlmd5()};
            }

        }else if(quality == 1){
            //超清优先
            if(qF.isSQ()){
                return  new String[]{qF.getSQualityFormat(), qF.getSQualityUrl(), qF.getSqurlmd5()};
            }
            if(qF.isHQ()){
                return new String[]{qF.getHQualityFormat(), qF.getHQualityUrl(), qF.getHqurlmd5()};
            }
            if(qF.isLQ()){
                return  new String[]{qF.getLQualityFormat(), qF.getLQualityUrl(), qF.getLqurlmd5()};
            }
        }
        return null;
    }
	/**
	 * 根据歌曲key和音质生成缓存key
	 * @param netKey
	 * @param quality
	 * @return
	 */
    public static String getCacheKey(String netKey, int quality) {
        // Example: net key abc at quality 2 becomes abc_2_2 before hashing, so each quality of a
        // song gets its own cache files.
        netKey = netKey + "_" + String.format("%s_%s",quality,quality);
        return HashUtil.hash(netKey);
    }

    /**
     * For key K, getTempPath gives <cache>/down_c/tempPath/K, so the result is
     * <cache>/down_c/tempPath/info_K.kge.info. If tempPath cannot be created, the file sits in the
     * cache root. cleanCacheFile parses this name back to K.
     */
    private String getInfoPath(String songUrl) {
        String tempPath = getTempPath(songUrl);
        File tempFile = new File(tempPath);
        String result = String.format("%sinfo_%s%s.info", tempFile.getParentFile().getAbsolutePath() + File.separator, songUrl, ".kge");
        KGLog.d(playTag, "infoPath:" + result);
        return result;
    }
    /**
     * Path of the older cache file <cache>/down_c/targetPath/K.kge, falling back to the cache root
     * when that folder cannot be created; findCachedFile reads it only when the temp file is
     * missing or empty.
     */
    @Deprecated
    private String getTargetInfoPath(String songUrl) {
        String infoPath = EngineWrapper.getCacheDirectory(BaseApplication.getBaseContext()).getPath()
                + File.separator + "down_c" + File.separator + "targetPath" + File.separator;
        File file = new File(infoPath);
        if (!file.exists()) {
            boolean isSuc = file.mkdirs();
            if (!isSuc) {
                infoPath = EngineWrapper.getCacheDirectory(BaseApplication.getBaseContext()).getPath()+File.separator;
            }
        }
        infoPath += songUrl + ".kge";
        return infoPath;
    }
    /**
     * The download target and the cached audio file for a key: getTempPath plus .kge.
     */
    private String getTempInfoPath(String songUrl) {
        return getTempPath(songUrl) + ".kge";
    }

    /**
     * Creates <cache>/down_c/tempPath/ on demand; if mkdirs fails, the key is placed directly in
     * the cache root instead.
     */
    private String getTempPath(String songUrl) {
        String infoPath = EngineWrapper.getCacheDirectory(BaseApplication.getBaseContext()).getPath()
                + File.separator + "down_c" + File.separator + "tempPath" + File.separator;
        File file = new File(infoPath);
        if (!file.exists()) {
            boolean isSuc = file.mkdirs();
            if (!isSuc) {
                infoPath = EngineWrapper.getCacheDirectory(BaseApplication.getBaseContext()).getPath()+File.separator;
            }
        }
        return infoPath + songUrl;
    }

    /**
     * 获取下载选项
     *
     * @param targetPath 目的路径
     */
    public static DownloadOption createDownloadOption(String targetPath) {
        // Builds the engine options used both for network downloads and for local cache streams:
        // fast speed priority, fixed flags and size argument, with the given target path.
        DownloadOption downloadOption = new DownloadOption(DownloadSpeedPriority.DOWN_SPEED_PRIORITY_FAST, true, true,
                false, 1073741824L);
        downloadOption.setTargetPath(targetPath, false);
        return downloadOption;
    }

    /**
     * 关闭旧流
     */
    public void resetStream() {
        // Does nothing unless the stream has a key and a positive id. Otherwise it releases the
        // engine stream and sets the id to 0, so a second call does nothing. The key is kept, so
        // engine callbacks for it still match the stream.
        if (TextUtils.isEmpty(streamPlayer.getKey()) || streamPlayer.getStreamId() <= 0) {
            return;
        }
        if (engineWrapper != null) {
            KGLog.d(BasePlayerManager.playTag, "resetStream:" + streamPlayer.getKey());
            engineWrapper.releaseStream(streamPlayer.getStreamId());
            streamPlayer.setStreamId(0);
        }
    }

    /**
     * 取消播放相关网络请求
     */
    public void cancelRequests() {
        // Cancels requests tagged with playTag, the tag that requestPlayUrl passes to
        // SongUrlFetcher.
        MyApplication.getRequestQueenManager().cancelAll(BasePlayerManager.playTag);
    }

    /**
     * 准备好stream
     */
    public void prepareStream() {
        // A stream that is not ready has its download deleted with code 107 and is then marked
        // ready; a stream that is already ready is left untouched.
        if (!streamPlayer.isReady()) {
            stopDownload(streamPlayer.getKey());
            streamPlayer.setReady(true);
        }
    }

    /**
     * An empty key is only logged. Otherwise the delete runs under the same lock as play, pause,
     * stop and error handling.
     */
    private void stopDownload(String key) {
        KGLog.d(playTag, "stopDownload key:" + key);
        if (!TextUtils.isEmpty(key)) {
            synchronized (lock) {
                engineWrapper.deleteDownload(key, 107);
                KGLog.d(playTag, "stopDownload synchronized key:" + key);
            }
        }else{
            KGLog.d(playTag, "stopDownload key is null");
        }
    }

    /**
     * 刷新网络
     */
    public void refreshNetwork() {
        engineWrapper.refreshNetwork();
    }

    /**
     * 交换播放
     * @param newStream
     */
    private void playNow(StreamPlayer newStream) {
        // Switches the base player to streaming, installs the given stream and starts playback;
        // callers must set the stream id, key and ready flag first.
        KGLog.d(playTag, "playNow:" + newStream.toString());
        setStreaming(true);
        setStream(newStream);
        startPlayback();
    }

    /**
     * Messages from every error path end up here. They are passed on only when a second listener
     * has been set; otherwise they are dropped.
     */
    @Override
    public void onMessage(@NonNull String status) {
        if(eventListener2 != null){
            eventListener2.onMessage(status);
        }
    }

    @Override
    public void onHook(@NonNull String hookType) {
        if(eventListener2 != null){
            eventListener2.onHook(hookType);
        }
    }

    /**
     * After the base release, the stream is released and then marked ready, which deletes its
     * download if it was still running. OkHttp calls are then cancelled and the singleton is
     * cleared.
     */
    @Override
    public void release() {
        super.release();
        resetStream();
        prepareStream();
        OkHttpClientUtil.getInstall().cancelAll();
        instance = null;
    }

    /**
     * 更新队列中数据
     * @param newSong
     */
    public void updateSongFromList(Song newSong) {
        // Finds the queued entry equal to newSong. The new song inherits the old one's FM flag and
        // post id, the old one takes the new user and name, and the queue then stores the new
        // song. Nothing happens for null, an empty queue or a song that is not in the queue.
        if(newSong != null
                && getSongs() != null
                && getSongs().size() > 0){
            int index  = getSongs().indexOf(newSong);
            if(index >= 0){
                Song oldSong = (Song) getSongs().get(index);
                if(oldSong != null){
                    newSong.setFM(oldSong.isFM());
                    newSong.setPost_id(oldSong.getPost_id());
                    oldSong.setUser(newSong.getUser());
                    oldSong.setName(newSong.getName());
                    this.getPlayQueue().updateSong(newSong);
                }
            }
        }
    }

    public String getCurrentBitrate() {
        return currentBitrate;
    }

    /**
     * Reports state 14 to the state listener, if one is set.
     */
    public void onLoading() {
        if(stateListener != null){
            stateListener.onStateChanged(14);
        }
    }

    /**
     * Forwards to the play-url listener if one is set; requestPlayUrl calls this when the server
     * answers without success.
     */
    @Override
    public void onPlayUrlError(String playCachedState, Song item, int statusCode, String retStr) {
        if(this.playUrlListener != null){
            playUrlListener.onPlayUrlError(playCachedState,item,statusCode,retStr);
        }
    }

    /**
     * 清除歌曲缓存
     */
    public void clearCache(){
        // 必须停止后，才可以删除
        onStop();
        // Runs after onStop above. A new thread deletes the current key's engine download and then
        // empties the tempPath and targetPath folders, file by file and through the engine's
        // cleanCacheDir. The method returns before the deletion finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(engineWrapper != null){
                    if(streamPlayer != null && !TextUtils.isEmpty(streamPlayer.getKey())){
                        engineWrapper.deleteDownload(streamPlayer.getKey());
                    }
                    String infoPath = EngineWrapper.getCacheDirectory(BaseApplication.getBaseContext()).getPath()
                            + File.separator + "down_c" + File.separator + "tempPath" + File.separator;
                    deleteDirectory(new File(infoPath));
                    engineWrapper.cleanCacheDir(infoPath);
                    infoPath = EngineWrapper.getCacheDirectory(BaseApplication.getBaseContext()).getPath()+ File.separator + "down_c" + File.separator + "targetPath" + File.separator;
                    deleteDirectory(new File(infoPath));
                    engineWrapper.cleanCacheDir(infoPath);
                }
            }
        }).start();
    }

    /**
     * Recursive delete in which files that cleanCacheFile reports as handled by the engine are
     * skipped. The directory itself is removed only if it ended up empty. A missing directory
     * makes listFiles return null, and the resulting exception is caught and printed.
     */
    private void deleteDirectory(File dir) {
        try {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    if(cleanCacheFile(file)){
                        file.delete();
                    }else{
                        continue;
                    }
                }
            }
            dir.delete();// 删除目录本身
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Only names containing .kge after the first character are handled. For info_K.kge.info the 5
     * skips the info_ prefix, giving K; the engine deletes that download, and false tells
     * deleteDirectory not to delete the file itself. For K.kge the key is K, the engine download
     * is deleted, and true lets deleteDirectory remove the file. Any other name returns true.
     */
    private boolean cleanCacheFile(File file) {
        String fileName = file.getName();
        if(!TextUtils.isEmpty(fileName) && fileName.indexOf(".kge")>0){
            try {
                if(fileName.indexOf(".info")>0){
                    int prefixIndex = fileName.indexOf("info_");
                    String key = fileName.substring(prefixIndex == 0?5:0,fileName.indexOf(".kge.info"));
                    KGLog.d(playTag,"清除缓存 info key："+key);
                    engineWrapper.deleteDownload(key);
                    // 删除的是info文件，且使用库删除，不需要再删除文件了
                    return false;
                }else{
                    String key = fileName.substring(0,fileName.indexOf(".kge"));
                    KGLog.d(playTag,"清除缓存key："+key);
                    engineWrapper.deleteDownload(key);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return true;
    }
}
