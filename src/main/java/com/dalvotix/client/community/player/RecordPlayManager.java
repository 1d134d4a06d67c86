/*
 * Plays one audio URL at a time through a single shared IjkSingMediaPlayer and relays its events
 * to registered RecordPlayListener objects. play() takes transient audio focus and tells listeners
 * the source changed. It then frees the previous player and prepares a new one asynchronously,
 * reading through a per-URL MediaCacheLoader for http(s) sources. The player callbacks, pause,
 * stop, resume and reset keep the buffering and paused flags in step and notify the listeners.
 * Audio focus is requested on play and resume and given up on pause, stop and reset; a loss of
 * focus pauses playback only when no call is active.
 */
package com.dalvotix.client.community.player;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.common.player.PlayerController;
import com.zaltatro.player.cache.MediaCacheLoader;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.live.core.player.IjkSingMediaPlayer;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RecordPlayManager {
    private final String tag = "RecordPlayManager";
    /**
     * The holder class is loaded on the first getInstance() call, so the instance is created
     * lazily, and JVM class initialisation ensures it is created once.
     */
    private static class SingletonHolder {
        static final RecordPlayManager INSTANCE = new RecordPlayManager();
    }
    public static RecordPlayManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private RecordPlayManager() {

    }

    /**
     * Fetched lazily by requestAudioFocus() and null until the first request.
     */
    private AudioManager audioManager = null;
    /**
     * Set true after each focus request, whatever the system answered, and cleared only by
     * abandonAudioFocus().
     */
    private boolean audioFocusHeld = false;
    /**
     * The URL passed to every listener callback; release() clears it, so getCurrentUrl() returns
     * null after reset or a failed play.
     */
    private String currentUrl;
    private IjkSingMediaPlayer mediaPlayer;
    /**
     * Null before the first play() and after release() or reset().
     */
    public IjkSingMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    // 监听器
    public interface RecordPlayListener {
        void onStarted(SingMediaPlayer player, String url);
        boolean onInfo(SingMediaPlayer player, String url, int what, int extra);
        boolean onError(SingMediaPlayer player, String url, int what, int extra);
        void onPaused();
        void onCompletion(SingMediaPlayer player, String url);
        void onStopped();
        void onSourceChanged(String url);
    }

    /**
     * The buffering and paused fields record the last event or call seen here; they are not read
     * back from the player.
     */
    private boolean buffering = false;
    private boolean paused = false;
    /**
     * Wall-clock time when prepareAsync() was issued, used only to log how long preparation took.
     */
    private long startTime;
    public void play(final String url) {
        // When PlayerController reports ready, its next() is called before this manager starts its
        // own playback.
        if(PlayerController.isPlayerReady()){
            PlayerController.next();
        }
        // 请求系统音频焦点
        this.requestAudioFocus();
        // 通知播放源已经更换
        if (listeners != null) {
            for (RecordPlayListener l : listeners.keySet()) {
                if (l != null) {
                    l.onSourceChanged(url);
                }
            }
        }
        // 尝试释放以前播放的音频资源
        this.release();
        // release() just above clears currentUrl, so the URL must be stored after that call;
        // storing it first would lose it.
        this.currentUrl = url;
        try {
            mediaPlayer = new IjkSingMediaPlayer();
            if (cn.jzvd.JZMediaSystemMute.cacheEnabled && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) && isCacheEnabled()) {
                KGLog.d(tag, "MV缓存打开");
                // Loaders are keyed by the URL's hashCode, so replaying the same URL reuses the
                // loader created earlier unless stop() has removed it.
                int field = url.hashCode();
                MediaCacheLoader cache = videoCaches.get(field);
                if (cache == null) {
                    cache = new MediaCacheLoader(url);
                    videoCaches.put(field, cache);
                }
                mediaPlayer.setMediaDataSource(cache.createMediaSource());
            } else {
                KGLog.d(tag, "MV缓存关闭");
                mediaPlayer.setDataSource(url);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDisplay(null);
            setPlayerListeners();
            //预加载
            mediaPlayer.prepareAsync();
            startTime = System.currentTimeMillis();
            // Playback starts in the prepared callback, not here, so until then the manager
            // reports buffering.
            buffering = true;
            paused = false;
        } catch (Exception e) {
            // Any failure while creating or configuring the player goes to reset(), which frees
            // the half-built player, drops audio focus and sends onStopped.
            e.printStackTrace();
            buffering = false;
            paused = false;
            this.reset();
        }
    }
    /**
     * Wires the current player's callbacks to the shared flags and to listener notification;
     * play() calls it after setting the data source and before prepareAsync().
     */
    private void setPlayerListeners(){
        mediaPlayer.setOnPreparedListener(new SingMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(SingMediaPlayer mediaPlayer) {
                // Playback starts as soon as preparation finishes, so play() makes no separate
                // start call.
                mediaPlayer.start();
                // Elapsed milliseconds are divided by 1000 before formatting, so 2500 ms is logged
                // as 2 seconds.
                KGLog.d("耗时", String.format("耗时：%s", ToolUtils.stringForTime((System.currentTimeMillis() - startTime) / 1000)));
                // 保存当前的播放状态
                buffering = false;
                paused = false;
                // 通知事件
                if (listeners != null) {
                    for (RecordPlayListener l : listeners.keySet()) {
                        if (l != null) {
                            l.onStarted(mediaPlayer, currentUrl);
                        }
                    }
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new SingMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(SingMediaPlayer mediaPlayer) {
                buffering = false;
                paused = false;
                // 通知事件
                List<RecordPlayListener> observers = new ArrayList<>();
                if (listeners != null) {
                    observers.addAll(listeners.keySet());
                }
                Collections.reverse(observers);
                for (RecordPlayListener l : observers) {
                    if (l != null) {
                        l.onCompletion(mediaPlayer, currentUrl);
                    }
                }
            }
        });
        mediaPlayer.setOnErrorListener(new SingMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(SingMediaPlayer mediaPlayer, int what, int extra) {
                buffering = false;
                paused = false;
                // 通知事件
                if (listeners != null) {
                    for (RecordPlayListener l : listeners.keySet()) {
                        if (l != null) {
                            l.onError(mediaPlayer, currentUrl, what, extra);
                        }
                    }
                }
                return false;
            }
        });
        mediaPlayer.setOnInfoListener(new SingMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(SingMediaPlayer mediaPlayer, int what, int extra) {
                // Only the two buffering codes change the flags; every code, those two included,
                // is still forwarded to the listeners.
                switch (what) {
                    case 702: // 缓冲结束
                        buffering = false;
                        paused = false;
                        break;
                    case 701: // 缓冲开始
                        buffering = true;
                        paused = false;
                        break;
                }
                // 通知事件
                if (listeners != null) {
                    for (RecordPlayListener l : listeners.keySet()) {
                        if (l != null) {
                            l.onInfo(mediaPlayer, currentUrl, what, extra);
                        }
                    }
                }
                return false;
            }
        });
    }
    /**
     * 暂停播放录音
     */
    public void pause(){
        // Does nothing unless a player exists and is playing, so pausing while it is still
        // preparing has no effect.
        if (mediaPlayer != null
                && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // 保存当前的播放状态
            buffering = false;
            paused = true;
            // Focus is given up on pause and requested again by resume().
            abandonAudioFocus();
            // 通知事件
            for (RecordPlayListener l : listeners.keySet()) {
                if (l != null) {
                    l.onPaused();
                }
            }
        }
    }
    /**
     * 停止播放录音
     */
    public void stop(){
        // 保存当前的播放状态
        buffering = false;
        paused = false;
        // The flags are cleared and focus is dropped even when nothing is playing; the stop and
        // onStopped happen only for a playing player.
        abandonAudioFocus();
        if (mediaPlayer != null
                && mediaPlayer.isPlaying()) {
            // The cache loader for the current source is interrupted and forgotten before
            // stopping, so the next play() of that URL builds a fresh loader.
            this.releaseCachedVideo();
            // The player object is kept after stop; only release() or reset() frees it.
            mediaPlayer.stop();
            // 通知事件
            if (listeners != null) {
                for (RecordPlayListener l : listeners.keySet()) {
                    if (l != null) {
                        l.onStopped();
                    }
                }
            }
        }
    }
    public void resume(){
        if(PlayerController.isPlayerReady()){
            PlayerController.next();
        }
        // Restarts the existing player only when it is not playing; with no player, nothing
        // happens and no listener is told.
        if (mediaPlayer != null
                && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            // 保存当前的播放状态
            buffering = false;
            paused = false;
            // 请求系统音频焦点
            this.requestAudioFocus();
            // 通知事件
            if(listeners!=null){
                for (RecordPlayListener l : listeners.keySet()) {
                    if (l != null) {
                        l.onStarted(mediaPlayer, currentUrl);
                    }
                }
            }
        }
    }
    /**
     * A full teardown: unlike release(), it also clears the flags, abandons audio focus and
     * notifies onStopped.
     */
    public void reset() {
        buffering = false;
        paused = false;
        this.release();
        abandonAudioFocus();
        // 通知事件
        if (listeners != null) {
            for (RecordPlayListener l : listeners.keySet()) {
                if (l != null) {
                    l.onStopped();
                }
            }
        }
    }
    /**
     * Frees the player and clears currentUrl without touching the flags, focus or listeners; with
     * no player, only currentUrl is cleared.
     */
    public void release() {
        this.currentUrl = null;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /**
     * 获取当前的状态是否在加载中
     * @return如果在加载中则返回true，否则返回false
     */
    public boolean isBuffering() {
        return buffering;
    }
    /**
     * 获取当前的播放状态是否已经是暂停状态
     * @return 是暂停状态则返回true，否则返回false
     */
    public boolean isPaused() {
        return paused;
    }


    /**
     * Keys are the objects that get notified; the value passed to addListener is stored, but every
     * loop reads keySet(). ConcurrentHashMap allows removal during iteration and throws
     * NullPointerException for null keys or values.
     */
    private ConcurrentHashMap<RecordPlayListener, RecordPlayListener> listeners = new ConcurrentHashMap<RecordPlayListener, RecordPlayListener>();
    /**
     * 添加事件监听器
     * @param caller监听器实例对象
     * @param listener监听器
     */
    public void addListener(RecordPlayListener caller,
                            RecordPlayListener listener) {
        synchronized (this) {
            // A caller already present keeps its first entry, so a repeat add is ignored rather
            // than replacing the value.
            if (listeners != null && !listeners.containsKey(caller)) {
                listeners.put(caller, listener);
            }
        }
    }
    /**
     * 移除事件监听器
     * @param observer监听器实例
     */
    public void removeListener(RecordPlayListener observer) {
        synchronized (this) {
            if (listeners != null) {
                listeners.remove(observer);
            }
        }
    }
    /**
     * 释放除当前监听器以外的监听器
     * @param observer需要忽略的监听器
     */
    public void releaseOthers(RecordPlayListener observer) {
        synchronized (this) {
            if (listeners != null) {
                for (RecordPlayListener l : listeners.keySet()) {
                    // Every other listener gets onStopped and is then removed; removeListener
                    // re-enters the same monitor, which Java allows.
                    if (l != null
                            && !l.equals(observer)) {
                        l.onStopped();
                        // 将其移除
                        removeListener(l);
                    }
                }
            }
        }
    }

    protected void requestAudioFocus() {
        if (audioManager == null) {
            // The AudioManager comes from the application context and is cached for later requests
            // and abandons.
            audioManager = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager == null) {
            return;
        }
        KGLog.e("audio", "requestAudioFocus");
        // Focus is requested as a transient gain on the music stream; the result is only logged,
        // and audioFocusHeld is set either way.
        int result = audioManager.requestAudioFocus(audioFocusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request transient focus.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        KGLog.e("audio", "audioFocus:" + result);
        audioFocusHeld = true;
    }

    protected void abandonAudioFocus() {
        if (audioManager == null) {
            return;
        }
        // Abandons only focus recorded as held, so a second call, or a call before any request,
        // does nothing.
        if (audioFocusHeld) {
            KGLog.e("audio", "abandonAudioFocus");
            audioManager.abandonAudioFocus(audioFocusListener);
            audioFocusHeld = false;
        }
    }

    /**
     * Ringing and off-hook both pause playback and set pausedByCall; a return to idle clears the
     * mark but does not resume playback.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch(state){
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    pauseOnCall();
                    pausedByCall = true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    pauseOnCall();
                    pausedByCall = true;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if(pausedByCall){
                        pausedByCall = false;
                    }
                    break;
            }
        }
    };

    private TelephonyManager telephonyManager;

    protected void pauseOnCall(){
        pause();
    }

    private boolean pausedByCall = false;

    /**
     * Pauses only when telephonyManager is set and the call state is neither ringing nor off-hook;
     * with no telephonyManager, nothing happens.
     */
    private void pauseIfNoCall(){
        if(telephonyManager!=null){
            int state = telephonyManager.getCallState();
            if(state == TelephonyManager.CALL_STATE_RINGING ||
                    state == TelephonyManager.CALL_STATE_OFFHOOK){

            }else{
                pauseOnCall();
            }
        }
    }

    /**
     * Full and transient focus loss go through pauseIfNoCall(); ducking loss and focus gains are
     * only logged, so volume is not lowered and playback is not resumed.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener(){
        @Override
        public void onAudioFocusChange(int focusState) {
            // Did we get audio focus?
            if (focusState == AudioManager.AUDIOFOCUS_GAIN) {
                KGLog.d("audio","AUDIOFOCUS_GAIN");
            }
            // Lost audio focus, probably "permanently"
            else if (focusState == AudioManager.AUDIOFOCUS_LOSS) {
                pauseIfNoCall();
                KGLog.d("audio","AUDIOFOCUS_LOSS");
            }
            // Lost audio focus, probably "temporarily"
            else if (focusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                KGLog.d("audio","AUDIOFOCUS_LOSS_TRANSIENT");
                pauseIfNoCall();
            }
            // Lost audio focus, there's a notification or navigation that's probably interrupting, but we can keep going at a low volume.
            else if (focusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                KGLog.d("audio","AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            }
            else if (focusState == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                KGLog.d("audio","AUDIOFOCUS_GAIN_TRANSIENT");
            }
        }
    };
    /**
     * Cache loaders keyed by URL hashCode; play() adds entries and only releaseCachedVideo()
     * removes them.
     */
    private final SparseArray<MediaCacheLoader> videoCaches = new SparseArray<>();
    /**
     * 释放缓存的录音文件
     */
    private void releaseCachedVideo() {
        // The lookup hashes the player's current data source, so it finds an entry only when that
        // string equals the URL that play() hashed.
        if (mediaPlayer != null && !TextUtils.isEmpty(mediaPlayer.getDataSource())) {
            int field = mediaPlayer.getDataSource().hashCode();
            MediaCacheLoader cache = videoCaches.get(field);
            if (cache != null) {
                cache.interrupt();
                videoCaches.remove(field);
            }
        }
    }
    /**
     * 获取当前设置的录音地址，释放后返回null
     * @return 当前的录音地址
     */
    public String getCurrentUrl() {
        return currentUrl;
    }
    /**
     * 是否允许在线播放缓存处理
     */
    public boolean isCacheEnabled() {
        // Returns true, so the cache choice in play() rests on the static flag and the URL scheme.
        return true;
    }
}
