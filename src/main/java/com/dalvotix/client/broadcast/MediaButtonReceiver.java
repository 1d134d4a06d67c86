/*
 * Handles system broadcasts for audio playback. It pauses playback when headphones are unplugged
 * or audio becomes noisy, and it maps media button presses to next, previous, stop and a
 * play/pause toggle. A toggle press does not act at once: it stores its event time in static
 * fields and posts this receiver's run() on the handler for 300 ms later. A second headset hook
 * press inside that window plays the next song and clears singleClickPending, so the delayed run()
 * does nothing. The static keyDown flag lets each press act only once between its DOWN and its
 * release. Nothing is done until PlayerController reports the service ready.
 */
package com.dalvotix.client.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zaltatro.android.player.PlaybackService;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.android.player.SystemUtil;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.model.Song;

public class MediaButtonReceiver extends BroadcastReceiver implements Runnable{

    /**
     * These static fields are shared by every instance of the receiver, so a press can see the
     * time and state left by an earlier press even when a new receiver object handles it.
     */
    private static long lastClickTime = 0;
    private static boolean keyDown = false;
    /**
     * Read by run(). When this is false, the delayed play/pause toggle is skipped.
     */
    private static boolean singleClickPending = true;
    /**
     * Milliseconds, compared against differences between KeyEvent event times.
     */
    private final int doubleClickTimeout = 300; // 0.3 second

    String reasonExtra = "reason";
    String homeKeyReason = "homekey";
    String recentAppsReason = "recentapps";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        if (PlayerController.isServiceReady()) {
            try {
                String action = intent.getAction();
                // Home and recent-apps reasons are matched, but neither branch does anything.
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(reasonExtra);
                    if (TextUtils.equals(reason, homeKeyReason)) {
                        //短按Home

                    } else if (TextUtils.equals(reason, recentAppsReason)) {
                        //  最近任务列表

                    }
                } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                    if (intent.hasExtra("state")) {
                        // Only the unplug value 0 acts, and it pauses only if something is
                        // playing. A missing "state" extra is ignored.
                        int state = intent.getIntExtra("state", 0);
                        if (state == 1) {// 插入
                        } else if (state == 0) {// 拔出
                            if (PlaybackServiceUtil.isPlaying())
                                PlaybackServiceUtil.pause();
                        }
                    }
                } else if (android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    if (PlaybackServiceUtil.isPlaying())
                        PlaybackServiceUtil.pause();
                } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // Buttons are ignored while a call is ringing or active, and when no
                    // TelephonyManager is available.
                    if (tm == null || tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                        return;
                    }
                    // If the playback service is not running, there is nothing to control, so the
                    // broadcast is left for other receivers.
                    if (!SystemUtil.isServiceExisted(context, PlaybackService.class.getName())) {
                        return;
                    }
                    KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (event == null)
                        return;
                    // Events past the first repeat of a held key are dropped here. The DOWN branch
                    // below also requires a repeat count of 0 before it acts.
                    if(event.getRepeatCount() > 1)
                        return;
                    int keycode = event.getKeyCode();
                    int action2 = event.getAction();
                    long eventtime = event.getEventTime();
                    KGLog.e("Callstate", event.getRepeatCount() + "");
                    String command = null;
                    // A non-null command only marks one of the five handled keycodes. Any other
                    // key skips straight to abortBroadcast.
                    switch (keycode) {
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            command = "com.dalvotix.android.music.playback.end";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            command = "com.dalvotix.android.music.playback.error";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            command = "com.dalvotix.android.music.playback.stoped";
                            break;
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            command = "com.dalvotix.android.music.playback.paused";
                            break;
                    }
                    if (command != null) {
                        if (action2 == KeyEvent.ACTION_DOWN) {
                            // keyDown is set by the first DOWN and cleared by any non-DOWN event,
                            // such as the UP. Extra DOWNs before release therefore do nothing.
                            if (!keyDown && event.getRepeatCount() == 0) {
                                // Next, previous and stop act at once. Example: a hook DOWN at
                                // t=1000 posts run() for t=1300. A second DOWN at t=1200
                                // (200 < 300) plays the next song and cancels the pending run().
                                // Only HEADSETHOOK can double-click.
                                if (keycode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                                    PlaybackServiceUtil.next();
                                } else if (keycode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                                    PlaybackServiceUtil.prev();
                                } else if (keycode == KeyEvent.KEYCODE_MEDIA_STOP) {
                                    PlaybackServiceUtil.stop();
                                } else if (keycode == KeyEvent.KEYCODE_HEADSETHOOK &&
                                        eventtime - lastClickTime < doubleClickTimeout) {
                                    PlaybackServiceUtil.next();
                                    lastClickTime = 0;
                                    handler.removeCallbacks(this);
                                    singleClickPending = false;
                                } else {
                                    singleClickPending = true;
                                    lastClickTime = eventtime;
                                    // MEDIA_PLAY_PAUSE always lands here, as does a hook press
                                    // outside the window. Both record their time and toggle
                                    // playback 300 ms later through run().
                                    handler.postDelayed(this, doubleClickTimeout);
                                }
                                keyDown = true;
                            }
                        } else {
                            keyDown = false;
                        }
                    }
                    // Stops the ordered media button broadcast from reaching lower-priority
                    // receivers. It runs for every media button event that passes the early
                    // returns, whether or not the key was handled.
                    this.abortBroadcast();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has no message handling and is used only to post and remove this Runnable. It is bound to
     * the Looper of the thread that constructs the receiver.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

        }
    };

    @Override
    public void run() {
        try {
            if (singleClickPending) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                } else if (PlaybackServiceUtil.isPauseing()) {
                    PlaybackServiceUtil.play();
                } else {
                    Song song = PlaybackServiceUtil.getPlayerSong();
                    if (song != null && !song.isPT())
                        PlaybackServiceUtil.playMusic(song, false);
                    else if (PlayerController.getQueueSize() > 0) {
                        PlaybackServiceUtil.playMusic(PlayerController.getQueueSong(), false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
