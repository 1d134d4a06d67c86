/*
 * Singleton that plays one media url at a time through an IjkSingMediaPlayer and forwards the
 * player's events to registered PlaybackListeners. play pauses the shared PlayerController, takes
 * transient audio focus, builds a fresh player (routing qualifying urls through a MediaCacheLoader
 * kept in cacheTasks) and prepares it asynchronously, and the prepared callback starts playback.
 * pause, stop, resume and release update the isBuffering and isPaused flags, the audio focus and
 * the listeners together. Call state changes and audio focus loss both pause playback through
 * pauseForCall.
 */
package com.dalvotix.client.community.module;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.zaltatro.player.cache.MediaCacheLoader;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.live.core.player.IjkSingMediaPlayer;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RecordPlayManager {
    private final String TAG = "RecordPlayManager";
    private IjkSingMediaPlayer player;  //播放器
    private String currentUrl; //当前播放的地址
    private AudioManager audioManager = null;
    /**
     * Lets abandonAudioFocus run only after a request. requestAudioFocus sets it even when the
     * system does not grant focus.
     */
    private boolean audioFocusHeld = false;
    /**
     * Set only by stop, and only when a playing player was stopped. resume checks it to re-prepare
     * from currentUrl instead of calling start, and play clears it.
     */
    private boolean stopped = false;

    /**
     * True from prepareAsync until onPrepared, and between info codes 701 and 702.
     */
    private boolean isBuffering = false;
    private boolean isPaused = false;
    /**
     * Loaders keyed by url.hashCode() alone, so a later play of the same url reuses the loader
     * that play created. Entries leave the map only through releaseCache, which only stop calls.
     */
    private final SparseArray<MediaCacheLoader> cacheTasks = new SparseArray<>();
    /**
     * 播放器状态回调监听集合
     */
    private ConcurrentHashMap<PlaybackListener, PlaybackListener> listeners = new ConcurrentHashMap<>();

    public IjkSingMediaPlayer getPlayer() {
        return player;
    }

    /**
     * Listeners get onPrepare with the new url before the old player is released. At that point
     * getCurrentUrl still returns the previous url. If setup throws, the flags are cleared,
     * listeners get onError, the player is released and audio focus is abandoned.
     */
    public void play(String url) {
        // Pauses the shared song player first so that the two players never sound together.
        if (PlayerController.isPlaying()) PlayerController.pause();
        stopped = false;
        // Focus is requested before any setup. The catch block abandons it again if setup fails.
        requestAudioFocus();
        if (listeners != null) {
            for (PlaybackListener listener : listeners.keySet()) {
                if (listener != null) {
                    listener.onPrepare(url);
                }
            }
        }
        // releasePlayer also nulls currentUrl, so the new url must be assigned after it, never
        // before.
        releasePlayer();
        currentUrl = url;
        try {
            player = new IjkSingMediaPlayer();
            if (cn.jzvd.JZMediaSystemMute.cacheEnabled && url.toLowerCase().startsWith("http://") && hasStoragePermission()) {
                KGLog.d(TAG, "MV缓存打开");
                int hash = url.hashCode();
                MediaCacheLoader task = cacheTasks.get(hash);
                if (task == null) {
                    task = new MediaCacheLoader(url);
                    cacheTasks.put(hash, task);
                }
                player.setMediaDataSource(task.createMediaSource());
            } else {
                KGLog.d(TAG, "MV缓存关闭");
                player.setDataSource(url);
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // No video surface is attached, so only the audio is played.
            player.setDisplay(null);
            // Callbacks are attached before prepareAsync so that the prepared, error and info
            // events already have handlers.
            attachPlayerCallbacks();
            player.prepareAsync();
            // Taken after prepareAsync returns. onPrepared subtracts it to log the preparation
            // time.
            startTime = System.currentTimeMillis();

            // Stays true until onPrepared, onError or an info code 702 clears it.
            isBuffering = true;
            isPaused = false;
        } catch (Exception e) {
            e.printStackTrace();
            isBuffering = false;
            isPaused = false;
            if (listeners != null) {
                for (PlaybackListener listener : listeners.keySet()) {
                    if (listener != null) {
                        // player is null here if the constructor threw. Otherwise it is the partly
                        // configured instance, which releasePlayer then discards.
                        listener.onError(player, url, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            }
            releasePlayer();
            abandonAudioFocus();
        }
    }

    /**
     * Each callback reads currentUrl when it fires, not when it is attached. The listeners
     * therefore receive the url of the most recent play call.
     */
    private void attachPlayerCallbacks() {
        player.setOnPreparedListener(new SingMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(SingMediaPlayer mp) {
                // Playback starts as soon as preparation ends, so callers never call start after
                // play.
                mp.start();
                long current = System.currentTimeMillis();
                // Integer division drops the fraction, so 2500 ms is logged as 2 seconds.
                long time = (current - startTime) / 1000;
                KGLog.d("耗时", String.format("耗时：%s", ToolUtils.stringForTime(time)));

                isBuffering = false;
                isPaused = false;
                if (listeners != null) {
                    for (PlaybackListener listener : listeners.keySet()) {
                        if (listener != null) {
                            listener.onStart(mp, currentUrl);
                        }
                    }
                }
            }
        });

        player.setOnCompletionListener(new SingMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(SingMediaPlayer mp) {
                isBuffering = false;
                isPaused = false;
                // The keys are copied into a list so that listeners can unregister during
                // onCompletion. They are then called in the reverse of the map's iteration order,
                // which is not registration order.
                List<PlaybackListener> list = new ArrayList<>();
                if (listeners != null) {
                    list.addAll(listeners.keySet());
                }
                Collections.reverse(list);
                for (PlaybackListener listener : list) {
                    if (listener != null) {
                        listener.onCompletion(mp, currentUrl);
                    }
                }
            }
        });

        player.setOnErrorListener(new SingMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(SingMediaPlayer mp, int what, int extra) {
                isBuffering = false;
                isPaused = false;
                if (listeners != null) {
                    for (PlaybackListener listener : listeners.keySet()) {
                        if (listener != null) {
                            listener.onError(mp, currentUrl, what, extra);
                        }
                    }
                }
                return false;
            }
        });

        player.setOnInfoListener(new SingMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(SingMediaPlayer mp, int what, int extra) {
                // Only 701 and 702 change the flags. Every code, these two included, is still
                // forwarded to the listeners below.
                switch (what) {
                    case 701: // buffering start
                        isBuffering = true;
                        isPaused = false;
                        break;
                    case 702: // buffering end
                        isBuffering = false;
                        isPaused = false;
                        break;
                }
                if (listeners != null) {
                    for (PlaybackListener listener : listeners.keySet()) {
                        if (listener != null) {
                            listener.onInfo(mp, currentUrl, what, extra);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Does nothing unless a player exists and is playing, so a pause during preparation neither
     * changes flags nor notifies anyone. Focus is given up so that other apps can play.
     */
    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            isBuffering = false;
            isPaused = true;
            abandonAudioFocus();
            for (PlaybackListener listener : listeners.keySet()) {
                if (listener != null) {
                    listener.onPause();
                }
            }
        }
    }

    /**
     * The flags and focus are cleared even when nothing is playing. The stopped flag, releaseCache
     * and onStop apply only to a playing player. releaseCache runs before player.stop because it
     * reads the player's data source.
     */
    public void stop() {
        isBuffering = false;
        isPaused = false;
        abandonAudioFocus();
        if (player != null && player.isPlaying()) {
            releaseCache();
            player.stop();
            stopped = true;
            if (listeners != null) {
                for (PlaybackListener listener : listeners.keySet()) {
                    if (listener != null) {
                        listener.onStop();
                    }
                }
            }
        }
    }

    /**
     * This only starts an existing, non-playing player. A stopped player is prepared again from
     * currentUrl.
     */
    public void resume() {
        if (PlayerController.isPlaying()) PlayerController.pause();
        // After stop, the old player is discarded and play builds a new one, which sends onPrepare
        // again instead of onStart.
        if (stopped && player != null && currentUrl != null) {
            play(currentUrl);
            return;
        }
        // Restarts a paused player in place, regains focus and tells the listeners with onStart,
        // not onPrepare.
        if (player != null && !player.isPlaying()) {
            player.start();

            isBuffering = false;
            isPaused = false;
            requestAudioFocus();
            if (listeners != null) {
                for (PlaybackListener listener : listeners.keySet()) {
                    if (listener != null) {
                        listener.onStart(player, currentUrl);
                    }
                }
            }
        }
    }

    /**
     * Unlike stop, this always sends onStop and drops both the player and currentUrl. It leaves
     * cacheTasks untouched.
     */
    public void release() {
        isBuffering = false;
        isPaused = false;
        releasePlayer();
        abandonAudioFocus();
        if (listeners != null) {
            for (PlaybackListener listener : listeners.keySet()) {
                if (listener != null) {
                    listener.onStop();
                }
            }
        }
    }

    /**
     * Public and low level: it nulls currentUrl even when there is no player, and it touches
     * neither the flags, the focus nor the listeners.
     */
    public void releasePlayer() {
        currentUrl = null;
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    public boolean isBuffering() {
        return isBuffering;
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * The first registration for a key wins, and later calls with the same key are ignored.
     * Dispatch iterates the keys, so the key object is the one that gets called, not the value.
     */
    public void addListener(PlaybackListener key, PlaybackListener listener) {
        synchronized (this) {
            if (listeners != null && !listeners.containsKey(key)) {
                listeners.put(key, listener);
            }
        }
    }

    public void removeListener(PlaybackListener key) {
        synchronized (this) {
            if (listeners != null) {
                listeners.remove(key);
            }
        }
    }

    /**
     * Calls onStop on every other listener and unregisters it. removeListener can re-enter the
     * same lock, and the ConcurrentHashMap key-set iterator tolerates removal during the loop.
     */
    public void stopOthers(PlaybackListener key) {
        synchronized (this) {
            if (listeners != null) {
                for (PlaybackListener listener : listeners.keySet()) {
                    if (listener != null && !listener.equals(key)) {
                        listener.onStop();
                        removeListener(listener);
                    }
                }
            }
        }
    }

    /**
     * 音频焦点
     */
    protected void requestAudioFocus() {
        // The AudioManager is fetched on first use and kept afterwards.
        if (audioManager == null)
            audioManager = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            KGLog.e("audio", "requestAudioFocus");
            // A transient gain is requested. The result is only logged and never checked.
            int audioFocus = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            KGLog.e("audio", "audioFocus:" + audioFocus);
            audioFocusHeld = true;
        }
    }

    /**
     * 放弃音频焦点
     */
    protected void abandonAudioFocus() {
        if (audioManager != null && audioFocusHeld) {
            KGLog.e("audio", "abandonAudioFocus");
            audioManager.abandonAudioFocus(audioFocusListener);
            audioFocusHeld = false;
        }
    }

    /**
     * Both call-state changes and focus loss end here. Overriding it changes both paths.
     */
    protected void pauseForCall() {
        pause();
    }

    /**
     * On focus loss this pauses only while the phone is idle. During a ringing or active call the
     * phone listener has already paused playback. Nothing happens if no TelephonyManager was
     * obtained.
     */
    private void pauseIfNotInCall() {
        if (telephonyManager != null) {
            int state = telephonyManager.getCallState();
            if (state != TelephonyManager.CALL_STATE_OFFHOOK && state != TelephonyManager.CALL_STATE_RINGING) {
                pauseForCall();
            }
        }
    }

    /**
     * 音频焦点监听
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only a full or transient loss pauses. Ducking and either gain only log, so regaining
            // focus never resumes playback by itself.
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                KGLog.d("audio", "AUDIOFOCUS_GAIN");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pauseIfNotInCall();

                KGLog.d("audio", "AUDIOFOCUS_LOSS");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                KGLog.d("audio", "AUDIOFOCUS_LOSS_TRANSIENT");

                pauseIfNotInCall();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                KGLog.d("audio", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                KGLog.d("audio", "AUDIOFOCUS_GAIN_TRANSIENT");
            }
        }
    };

    /**
     * Set in play after prepareAsync and read in onPrepared.
     */
    private long startTime;

    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * 电话状态监听
     */
    private boolean inCall = false;
    /**
     * Ringing and off-hook both pause playback. Idle only clears inCall, so playback is not
     * resumed after a call.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (inCall) {
                        inCall = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    pauseForCall();
                    inCall = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    pauseForCall();
                    inCall = true;
                    break;
            }
        }
    };
    private TelephonyManager telephonyManager;

    /**
     * The holder class initialises INSTANCE on the first getInstance call, and the JVM's class
     * initialisation makes that happen once.
     */
    private static class RecordPlayManagerHolder {
        static final RecordPlayManager INSTANCE = new RecordPlayManager();
    }

    public static RecordPlayManager getInstance() {
        return RecordPlayManagerHolder.INSTANCE;
    }

    /**
     * Registers for call state once, when the singleton is created. The application context must
     * therefore be available by the first getInstance call.
     */
    private RecordPlayManager() {
        telephonyManager = (TelephonyManager) MyApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * An exception during the check is logged and treated as not granted.
     */
    public boolean hasStoragePermission() {
        try {
            return ActivityCompat.checkSelfPermission(MyApplication.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks up the loader by the hash of the player's current data source and releases it. Nothing
     * happens when the source is empty or no loader matches that hash.
     */
    private void releaseCache() {
        if (player != null && !TextUtils.isEmpty(player.getDataSource())) {
            int hash = player.getDataSource().hashCode();
            MediaCacheLoader task = cacheTasks.get(hash);
            if (task != null) {
                task.release();
                cacheTasks.remove(hash);
            }
        }
    }

    /**
     * The manager ignores the boolean results of onInfo and onError.
     */
    public interface PlaybackListener {
        void onPause();

        void onStart(SingMediaPlayer mp, String url);

        void onPrepare(String url);

        boolean onInfo(SingMediaPlayer mp, String url, int what, int extra);

        void onStop();

        void onCompletion(SingMediaPlayer mp, String url);

        boolean onError(SingMediaPlayer mp, String url, int what, int extra);
    }
}
