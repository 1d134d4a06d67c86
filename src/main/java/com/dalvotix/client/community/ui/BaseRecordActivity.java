/*
 * Pauses and resumes a recording around phone calls and audio focus loss, leaving the actual pause
 * and resume work to subclasses. onCreate registers a call-state listener, and onDestroy
 * unregisters it and gives up any held focus. A ringing or off-hook state calls pauseRecording and
 * sets pausedByCall, and the next idle state calls resumeRecording only if that flag is set. Focus
 * loss also pauses, but only when no call is under way, so the call path alone owns pausedByCall
 * and the later resume. Subclasses call requestAudioFocus and abandonAudioFocus around their own
 * audio work.
 */
package com.dalvotix.client.community.ui;

import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.debug.KGLog;

/**
 * Base for screens that react to phone calls and audio focus. Subclasses supply resumeRecording
 * and pauseRecording.
 */
public abstract class BaseRecordActivity extends SingBaseCompatActivity {
    private AudioManager audioManager = null;
    private boolean audioFocusHeld = false;
    private TelephonyManager telephonyManager;
    /**
     * Set by a ringing or off-hook state and cleared after the resume on idle, so an idle state
     * with no call before it does nothing.
     */
    private boolean pausedByCall = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, 32);
    }

    /**
     * 通话状态监听器
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:  // 手机空闲（无通话）
                    KGLog.d(TAG, "手机空闲起来了");
                    if (pausedByCall) {  // 通话结束（来电或去电）
                        resumeRecording();
                        pausedByCall = false;
                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:  // 通话中（摘机）
                    KGLog.d(TAG, " 电话被挂起了" + incomingNumber);
                    // Reached after RINGING when an incoming call is answered, so pauseRecording
                    // can run twice for one call; pausedByCall stays true either way.
                    pauseRecording();
                    pausedByCall = true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:  // 手机响铃（接收方）
                    KGLog.d(TAG, "  手机铃声响了，来电号码:" + incomingNumber);
                    pauseRecording();
                    pausedByCall = true;
                    break;
            }
        }
    };

    private AudioManager.OnAudioFocusChangeListener focusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int i) {
                    if (i == AudioManager.AUDIOFOCUS_GAIN) {
                        KGLog.d("audio", "AUDIOFOCUS_GAIN");
                    } else if (i == AudioManager.AUDIOFOCUS_LOSS) {
                        // Permanent and transient loss both pause, while ducking and either gain
                        // only log; nothing here resumes when focus comes back.
                        pauseIfNotInCall();
                        KGLog.d("audio", "AUDIOFOCUS_LOSS");
                    } else if (i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        KGLog.d("audio", "AUDIOFOCUS_LOSS_TRANSIENT");
                        pauseIfNotInCall();
                    } else if (i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                        KGLog.d("audio", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    } else if (i == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                        KGLog.d("audio", "AUDIOFOCUS_GAIN_TRANSIENT");
                    }
                }
            };

    protected abstract void resumeRecording();

    protected abstract void pauseRecording();

    /**
     * Caches the AudioManager and records that focus was requested, so abandonAudioFocus knows to
     * abandon it.
     */
    protected void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        if (audioManager == null) {
            return;
        }
        KGLog.e("audio", "requestAudioFocus");
        // Asks for transient focus on the music stream; the result is only logged, and
        // audioFocusHeld is set even when the request is refused.
        int audioFocus = audioManager.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        KGLog.e("audio", "audioFocus:" + audioFocus);
        audioFocusHeld = true;

    }

    /**
     * A null audioManager means requestAudioFocus never ran, so there is no focus to give up.
     */
    protected void abandonAudioFocus() {
        if (audioManager == null) {
            return;
        }
        if (audioFocusHeld) {
            KGLog.e("audio", "abandonAudioFocus");
            audioManager.abandonAudioFocus(focusListener);
            audioFocusHeld = false;
        }
    }

    /**
     * Skips the pause while ringing or off-hook, because the call listener has already paused and
     * will resume on idle; with no TelephonyManager it never pauses.
     */
    private void pauseIfNotInCall() {
        if (telephonyManager != null) {
            int callState = telephonyManager.getCallState();
            if (callState!= TelephonyManager.CALL_STATE_RINGING && callState!= TelephonyManager.CALL_STATE_OFFHOOK){
                pauseRecording();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        abandonAudioFocus();
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

}
