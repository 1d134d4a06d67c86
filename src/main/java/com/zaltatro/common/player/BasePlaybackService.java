/*
 * Pauses and resumes the shared SongPlayerManager around phone calls and audio focus changes.
 * onCreate() gets the telephony service and registers the media button receiver; subclasses call
 * registerPhoneListener() and requestAudioFocus() to start listening. pauseForCall() sets
 * resumePending only when it actually paused playback, and resumeAfterCall() resumes only when
 * that flag is set and the player is still pausing, so a pause the user made stays in place.
 * onDestroy() stops call-state listening, unregisters the media button receiver and gives up audio
 * focus.
 */
package com.zaltatro.common.player;

import android.content.ComponentName;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zaltatro.common.player.base.BaseService;
import com.zaltatro.common.player.manager.SongPlayerManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.broadcast.MediaButtonReceiver;

import java.lang.reflect.Method;

public class BasePlaybackService extends BaseService {
    private TelephonyManager telephonyManager;
    private AudioManager audioManager = null;
    /**
     * True from a focus request until abandonAudioFocus() runs; stops focus from being abandoned
     * twice.
     */
    private boolean audioFocusHeld = false;
    private boolean suspended = false;
    /**
     * Set when pauseForCall() actually paused playback and cleared when resumeAfterCall() restarts
     * it; being protected, subclasses can also read or change it.
     */
    protected boolean resumePending = false;

    public void onCreate() {
        super.onCreate();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        this.registerMediaButton();
    }

    public void registerPhoneListener() {
        // Subscribes phoneStateListener to call-state changes unless suspended is set; onDestroy()
        // removes the subscription.
        if (!suspended)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    protected void requestAudioFocus() {
        // The audio manager is fetched and cached on the first request; if the service is
        // unavailable, the request is skipped.
        if (audioManager == null) audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager == null) return;
        KGLog.e("audio", "requestAudioFocus");
        // Requests focus on the music stream. The result is only logged, and audioFocusHeld is
        // set whatever the result.
        KGLog.e("audio", "audioFocus:" + audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN));
        this.audioFocusHeld = true;
    }

    protected void abandonAudioFocus() {
        if (audioManager == null) return;
        // Skipped when no focus is held, so onDestroy() can call it unconditionally.
        if (audioFocusHeld) {
            KGLog.e("audio", "abandonAudioFocus");
            audioManager.abandonAudioFocus(audioFocusListener);
            audioFocusHeld = false;
        }
    }

    protected void pauseForCall() {
        // Only a player that is playing gets paused, so resumePending never marks a pause the user
        // made.
        if (SongPlayerManager.getInstance().isPlaying()) {
            SongPlayerManager.getInstance().pause();
            resumePending = true;
        }
    }

    protected void resumeAfterCall() {
        // Both conditions are needed: the flag alone could restart a player that has since
        // stopped, and the pausing state alone could undo a user's pause.
        if (SongPlayerManager.getInstance().isPausing() && resumePending) {
            resumePending = false;
            SongPlayerManager.getInstance().play();
        }
    }

    /**
     * Losing focus pauses playback unless a call is active, and regaining focus resumes only a
     * pause this class made. Ducking and transient gain are only logged, so the volume is never
     * lowered.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                resumeAfterCall();
                KGLog.d("audio", "AUDIOFOCUS_GAIN");

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pauseOnFocusLoss();
                KGLog.d("audio", "AUDIOFOCUS_LOSS");

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                KGLog.d("audio", "AUDIOFOCUS_LOSS_TRANSIENT");
                pauseOnFocusLoss();

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                KGLog.d("audio", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");

            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                KGLog.d("audio", "AUDIOFOCUS_GAIN_TRANSIENT");
            }

        }
    };

    /**
     * During a ringing or off-hook call the pause is left to the call-state listener; without a
     * telephony manager nothing is paused.
     */
    private void pauseOnFocusLoss() {
        if (telephonyManager != null) {
            int state = telephonyManager.getCallState();
            if (state == TelephonyManager.CALL_STATE_RINGING
                    || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                return;
            }
            pauseForCall();
        }
    }

    private PhoneStateListener phoneStateIdleListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * registerMediaButtonEventReceiver is looked up by reflection, so a missing or failing method
     * only prints a stack trace. The SDK check limits the call to API level 8 and above.
     */
    private void registerMediaButton() {
        if (android.os.Build.VERSION.SDK_INT >= 8) {
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            ComponentName cn = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
            Class audioManagerClass = am.getClass();
            try {
                Method method = audioManagerClass.getDeclaredMethod("registerMediaButtonEventReceiver", ComponentName.class);
                method.invoke(am, cn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of registerMediaButton(); onDestroy() calls it.
     */
    private void unregisterMediaButton() {
        if (android.os.Build.VERSION.SDK_INT >= 8) {
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            ComponentName cn = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
            Class audioManagerClass = am.getClass();
            try {
                Method method = audioManagerClass.getDeclaredMethod("unregisterMediaButtonEventReceiver", ComponentName.class);
                method.invoke(am, cn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Idle resumes only a pause this class made; off-hook and ringing both pause. A second pause
     * while already paused leaves resumePending unchanged, because isPlaying() is then false.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://空闲

                    KGLog.d(BasePlaybackService.this.TAG, "手机空闲起来了");
                    resumeAfterCall();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机 （拨打电话）
                    KGLog.d(BasePlaybackService.this.TAG, " 电话被挂起了" + incomingNumber);
                    pauseForCall();
                    break;
                case TelephonyManager.CALL_STATE_RINGING://响铃:

                    KGLog.d(BasePlaybackService.this.TAG, "  手机铃声响了，来电号码:" + incomingNumber);
                    pauseForCall();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clears call-state listening with LISTEN_NONE, then unregisters the media button receiver and
     * abandons focus if it is held.
     */
    public void onDestroy() {
        super.onDestroy();
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        unregisterMediaButton();
        abandonAudioFocus();
    }
}
