package com.dalvotix.client.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dalvotix.client.player.AudioPlayer;

/**
 * Call state for PlayerService: a ringing or answered call pauses the player, and the end of
 * the call resumes it when the call was what paused it.
 */
class PhoneStateMonitor extends PhoneStateListener {

    private final PlayerService service;
    private boolean pausedByCall;

    PhoneStateMonitor(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        AudioPlayer player = service.getPlayer();
        if (player == null) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (player.isPlaying()) {
                    player.pause();
                    pausedByCall = true;
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (pausedByCall) {
                    pausedByCall = false;
                    player.play();
                }
                break;
            default:
                break;
        }
    }
}
