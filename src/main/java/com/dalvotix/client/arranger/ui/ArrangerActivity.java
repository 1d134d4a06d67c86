/*
 * Runs a record-then-arrange screen. A 3-2-1 countdown starts a voice recording of up to 60
 * seconds. A waveform panel then lets the user pick a start point by dragging a marker while a
 * preview plays from it, and the take is uploaded with the chosen beat, style and tuning values.
 * Results arrive through onLogicCallback, which queues polls on mainHandler and drives two timed
 * progress dialogs: pollCountdown against pollLimit for the first arrangement, and recordCountdown
 * against recordLimit for later adjustments. When a result is ready, the control stub is inflated
 * and a MediaPlayer plays resultPath; its tone, tempo-offset, volume and style controls resend
 * every parameter through adjustArrangement. Both mainHandler and uiHandler forward to the one
 * handleMessage switch, while a HandlerThread decodes the waveform and hands the decoded soundFile
 * over through a field.
 */
package com.dalvotix.client.arranger.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.json.RequestHeaders;
import com.kk.component.audiorecord.AudioControler;
import com.zaltatro.android.player.DeviceUtils;
import com.zaltatro.common.player.kugouplayer.PlayController;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.arranger.adapter.ArrangerStyleAdapter;
import com.dalvotix.client.arranger.beatplayer.BeatGenerator;
import com.dalvotix.client.arranger.beatplayer.BeatPlayer;
import com.dalvotix.client.arranger.entity.ArrangerEvent;
import com.dalvotix.client.arranger.entity.StyleEntity;
import com.dalvotix.client.arranger.request.ArrangerTaskList;
import com.dalvotix.client.arranger.stats.InspirationStats;
import com.dalvotix.client.arranger.upload.AudioUploadApi;
import com.dalvotix.client.arranger.widget.CircleProgressView;
import com.dalvotix.client.arranger.widget.DiffuseView;
import com.dalvotix.client.arranger.widget.MarkerView;
import com.dalvotix.client.arranger.widget.WaveformView;
import com.dalvotix.client.audio.SoundFile;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dialog.UploadProgressDialog;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.util.FileMD5Util;
import com.dalvotix.client.widget.LogoutDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ArrangerActivity extends SingBaseCompatActivity implements Handler.Callback, View.OnClickListener, ArrangerStyleAdapter.OnStyleCheckListener, BeatPlayer, MarkerView.MarkerListener, WaveformView.WaveformListener {
    private TextView countdownText;
    private int countdownValue = 3; // 倒计时3 2 1 开始录制
    private RecyclerView.LayoutManager layoutManager;
    private ArrangerStyleAdapter styleAdapter;
    private ViewStub controlStub;
    private View controlView;
    private RelativeLayout controlLayout;
    private ImageView controlIcon;
    private ProgressBar loadingBar;
    private ProgressBar recordVolumeBar;
    private SeekBar recordVolumeSeek;
    private TextView startTimeText;
    private TextView endTimeText;
    private RecyclerView styleRecycler;
    private ImageView downToneButton;
    private TextView toneText;
    private ImageView upToneButton;
    private TextView allText;
    private ImageView downAllButton;
    private ImageView upAllButton;
    private ProgressBar volumeBar;
    private SeekBar volumeSeek;
    private TextView logText;
    private MediaPlayer player;
    /**
     * Recording phase, written only by setRecordState: STATE_ONE while recording, STATE_TWO after
     * a read failure or a missing permission, STATE_THREE idle at start and after a retake,
     * STATE_FOUR once a take has been finished.
     */
    private int recordState;
    /**
     * Seconds recorded so far, as last reported by recordDuration. Stopping needs at least 10, a
     * take of 30 or less lowers recordLimit, and the send screen receives the final value.
     */
    private float recordSeconds;
    /**
     * Tempo-offset step shown on the result screen. It is kept within getTempoOffsetMin/Max and is
     * sent as "0" whenever it equals getStartIndex.
     */
    private int allValue;
    /**
     * Tone step shown on the result screen. It is kept within getTrankMin/Max and is sent as "0"
     * whenever it equals getEndIndex.
     */
    private int toneValue;
    /**
     * Address of the arranged audio from a successful upload (callback type 2). The result player
     * prepares it, and the send screen receives it.
     */
    private String resultPath;

    private TextView tipsText;
    private DiffuseView diffuseView;

    private AudioControler audioRecorder;

    /**
     * Base name of the current take, built from the current time in milliseconds. The recorder is
     * pointed at ImageConfig.dirPath + recordName, and getOutputPath adds ".mp3" for the file that
     * is decoded, previewed and uploaded.
     */
    private String recordName;

    /**
     * Shown instead of acting when a result-screen control is tapped while stage is STAGE_ONE.
     */
    private String busyMessage = "正在生成伴奏，请稍候...";
    private MessageLoadingDialog waitDialog;
    /**
     * Created in initClass and, like mainHandler, forwards to handleMessage. It carries the
     * countdown and tip messages, so clearing it leaves the polls queued on mainHandler in place.
     */
    private Handler uiHandler;
    /**
     * Replaced by a fresh instance in stop(), because an AsyncTask instance can be executed only
     * once.
     */
    private BeatTask beatTask;
    /**
     * Disabled along with bootomLayout by setControlsEnabled, and hidden together with it while
     * the result controls are shown.
     */
    private ViewGroup bottomLayout;
    private ViewGroup bootomLayout;
    private StyleDialog styleDialog; // 选择风格弹窗
    private BeatDialog beatDialog; // 选择节奏弹窗
    /**
     * Screen density read in initClass and handed to the waveform view once decoding finishes.
     */
    private float density;

    public MarkerView mStartMarker;

    /**
     * Written on the background looper by handleWaveMessage, and read on the main thread only
     * after that method posts MSG_WAVE_DECODE to mainHandler.
     */
    private SoundFile soundFile;
    private TextView startText;
    private WaveformView waveformView;

    /**
     * Split point, in milliseconds, chosen on the waveform. Every upload and adjustment sends it
     * in seconds (2500 becomes "2.5"). Skip, back, a new waveform and replyParameter reset it to
     * 0.
     */
    private int startMsec;
    /**
     * Horizontal offset of the waveform view, read once in findViews and subtracted when the
     * marker's left margin is computed.
     */
    private int waveOffset;

    /**
     * Message code for the next poll request. It and every other code below must differ, because
     * both handlers share the switch in handleMessage.
     */
    private static final int POLL_HANDLER_MSG = 12;
    /**
     * Used twice: the background handler decodes on this code, then sends the same code to
     * mainHandler to draw the result.
     */
    private static final int MSG_WAVE_DECODE = 515;
    /**
     * Built at field initialization, so it is bound to the looper of the thread creating the
     * activity. It carries polls, playback ticks and the recording countdown, and forwards every
     * message to handleMessage.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrangerActivity.this.handleMessage(msg);
        }
    };

    private PowerManager.WakeLock wakeLock;

    /**
     * Starts the pre-recording countdown at 3 and schedules the first tick one second later. The
     * record button posts it 200 ms after a tap.
     */
    private Runnable countdownStart = new Runnable() {
        public void run() {
            countdownValue = 3;
            countdownText.setText("" + countdownValue);
            countdownText.setVisibility(View.VISIBLE);
            mainHandler.postDelayed(countdownTick, 1000);
        }
    };

    /**
     * Each tick lowers the count by one: 3 becomes 2, then 1, and the third tick (about three
     * seconds after countdownStart) hides the text and starts a 60-second recording. Until then
     * the record button and beat view stay disabled.
     */
    private Runnable countdownTick = new Runnable() {
        public void run() {

            countdownValue--;
            if (countdownValue < 1) {
                countdownText.setVisibility(View.GONE);
                countdownText.clearAnimation();
                startRecord(MAX_RECORDSECONDS);
                recordProgress.setEnabled(true);
                beatView.setEnabled(true);
            } else {
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText("" + countdownValue);

                mainHandler.postDelayed(countdownTick, 1000);
            }

        }
    };

    /**
     * Resets recordLimit to 40 and, for a full-length take, picks a new timestamp name before
     * pointing the recorder at dirPath + recordName. It then marks the state as recording and
     * restarts the tip rotation three seconds later.
     */
    private void startRecord(float maxSeconds) {
        recordLimit = RECORD_LIMIT;
        if (maxSeconds == MAX_RECORDSECONDS) { // 60秒
            recordName = String.valueOf(System.currentTimeMillis());
        }
        audioRecorder.startRecord(ImageConfig.dirPath + recordName);
        setRecordState(STATE_ONE);

        recordProgress.setEnabled(true);

        // Removing any pending tip message first keeps a single three-second rotation chain alive.
        uiHandler.removeMessages(HANDLER_TIPS_MEG);
        uiHandler.sendEmptyMessageDelayed(HANDLER_TIPS_MEG, 3000);
    }

    /**
     * Refreshes the result player's position once per second until a state other than
     * PLAY_STATE_ONE removes it. Positions are converted to whole seconds before the percentage is
     * taken.
     */
    private Runnable playbackTick = new Runnable() {
        public void run() {
            int timeMsec = player.getCurrentPosition();
            timeMsec = timeMsec / 1000;
            int playbackMsec = player.getDuration() / 1000;
            // For example, 45 s into a 180 s track gives 45 * 100 / 180 = 25 percent.
            int percent = timeMsec * 100 / playbackMsec;
            // While the user drags the seek bar, its progress is left alone so the thumb does not
            // jump back under the finger.
            if (!seekingFlag) {
                recordVolumeBar.setProgress(percent);
                recordVolumeSeek.setProgress(percent);
            }

            // Minutes and seconds from whole seconds, so 75 is shown as "01:15".
            startTimeText.setText(String.format("%02d:%02d", timeMsec / 60, timeMsec % 60));
            endTimeText.setText(String.format("%02d:%02d", playbackMsec / 60, playbackMsec % 60));

            mainHandler.postDelayed(playbackTick, 1000);
        }
    };
    /**
     * Shared by the play button, the submit button and the four step buttons of the result
     * controls. Tone and tempo-offset steps are checked against the server bounds, and each
     * accepted step sends a new adjustment.
     */
    private View.OnClickListener controlClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // stage starts as STAGE_ONE and is set to STAGE_ONE again while an adjustment is
            // pending, so taps do nothing until a callback moves it to STAGE_TWO or STAGE_THREE.
            if (isCountdownActive()) {
                showToast(busyMessage);
                return;
            }
            switch (v.getId()) {
                case R.id.controlRelativeLayout: {
                    // Playing pauses, paused resumes, prepared starts, and stopped prepares again
                    // with autoplay. PLAY_STATE_FOUR (loading) has no case, so taps are ignored
                    // while preparing or buffering.
                    switch (playState) {
                        case PLAY_STATE_ONE: {
                            player.pause();
                            setPlayerState(PLAY_STATE_TWO);
                        }
                        break;
                        case PLAY_STATE_SIX: {
                            startPlayback();
                        }
                        break;
                        case PLAY_STATE_TWO: {
                            player.start();
                            setPlayerState(PLAY_STATE_ONE);
                        }
                        break;
                        case PLAY_STATE_THREE: {
                            // The spinner state is set before prepareAsync so the UI shows loading
                            // until onPrepared calls startPlayback.
                            setPlayerState(PLAY_STATE_FOUR);
                            playAfterPrepare = true;
                            preparePlayer(resultPath);
                        }
                        break;
                    }
                }
                break;
                case R.id.submitBt: {
                    // Playback is stopped and reset before leaving, so the send screen does not
                    // overlap the preview audio.
                    if (player != null) {
                        player.stop();
                        player.reset();
                        setPlayerState(PLAY_STATE_THREE);
                    }
                    final View submitBt = v;
                    // The button stays disabled for 500 ms before the send screen opens, which
                    // absorbs a double tap.
                    submitBt.setEnabled(false);
                    submitBt.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            submitBt.setEnabled(true);
                            ArrangerSendActivity.startActivity(ArrangerActivity.this, ((ArrangerTaskList) logic).getFile(), ((ArrangerTaskList) logic).getPath(), resultPath, recordSeconds);
                        }
                    }, 500);

                    InspirationStats.tuneFinish();
                }
                break;
                case R.id.downTone: {
                    // A step is refused when it would leave the bounds, so at the minimum
                    // toneValue stays put and only a toast appears.
                    if (toneValue - 1 < ((ArrangerTaskList) logic).getTrankMin()) {
                        showToast("已经是最小值，不能在调整啦");
                        return;
                    }
                    toneValue--;
                    toneText.setText(String.valueOf(toneValue));
                    adjustArrangement("正在为您重新编排");
                    InspirationStats.tuneTone("subtract");
                }
                break;
                case R.id.upTone: {
                    if (toneValue + 1 > ((ArrangerTaskList) logic).getTrankMax()) {
                        showToast("已经是最大值，不能在调整啦");
                        return;
                    }
                    toneValue++;
                    toneText.setText(String.valueOf(toneValue));
                    adjustArrangement("正在为您重新编排");
                    InspirationStats.tuneTone("add");
                }
                break;
                case R.id.downAll: {
                    // Same bounds check for the tempo-offset value, using getTempoOffsetMin and
                    // getTempoOffsetMax.
                    if (allValue - 1 < ((ArrangerTaskList) logic).getTempoOffsetMin()) {
                        showToast("已经是最小值，不能在调整啦");
                        return;
                    }
                    allValue--;
                    allText.setText(String.valueOf(allValue));
                    adjustArrangement("正在为您重新编排");
                    InspirationStats.tuneOutset("subtract");
                }
                break;
                case R.id.upAll: {
                    if (allValue + 1 > ((ArrangerTaskList) logic).getTempoOffsetMax()) {
                        showToast("已经是最大值，不能在调整啦");
                        return;
                    }
                    allValue++;
                    allText.setText(String.valueOf(allValue));
                    adjustArrangement("正在为您重新编排");
                    InspirationStats.tuneOutset("add");
                }
                break;
            }
        }
    };

    /**
     * Binds the views of the inflated control stub. It must run before setupPlayer and
     * bindControlListeners, which use these fields.
     */
    private void bindControlViews(View view) {
        controlLayout = (RelativeLayout) view.findViewById(R.id.controlRelativeLayout);
        controlIcon = (ImageView) view.findViewById(R.id.controlIv);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading_progressBar);

        recordVolumeBar = (ProgressBar) view.findViewById(R.id.recordVolumePB);
        recordVolumeSeek = (SeekBar) view.findViewById(R.id.recordVolumeSB);
        startTimeText = (TextView) view.findViewById(R.id.controlStartTime);
        endTimeText = (TextView) view.findViewById(R.id.controlEndTime);

        styleRecycler = (RecyclerView) view.findViewById(R.id.styleRv);
        downToneButton = (ImageView) view.findViewById(R.id.downTone);
        upToneButton = (ImageView) view.findViewById(R.id.upTone);
        downAllButton = (ImageView) view.findViewById(R.id.downAll);
        upAllButton = (ImageView) view.findViewById(R.id.upAll);

        // The tone value is shown in downTv and the tempo-offset value in upTv.
        toneText = (TextView) view.findViewById(R.id.downTv);
        allText = (TextView) view.findViewById(R.id.upTv);

        volumeBar = (ProgressBar) view.findViewById(R.id.volumePB);
        volumeSeek = (SeekBar) view.findViewById(R.id.volumeSB);
    }

    /**
     * Wires the result controls and the MediaPlayer callbacks. It needs the player created by
     * setupPlayer first, since it calls player setters directly.
     */
    private void bindControlListeners() {
        controlLayout.setOnClickListener(controlClickListener);
        downToneButton.setOnClickListener(controlClickListener);
        upToneButton.setOnClickListener(controlClickListener);
        downAllButton.setOnClickListener(controlClickListener);
        upAllButton.setOnClickListener(controlClickListener);
        submitButton.setOnClickListener(controlClickListener);
        // A long press on submit clears the debug log text and consumes the event, so no click
        // follows.
        submitButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                logText.setText("");
                return true;
            }
        });
        volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volumeBar.setProgress(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume bar runs 0..6 and starts at 3, so toneOffset spans -3..3. For
                // example, releasing at 5 sends +2.
                toneOffset = seekBar.getProgress() - 3;
                adjustArrangement("正在为您重新编排");
                InspirationStats.tuneVolume(String.valueOf(toneOffset));
            }
        });
        recordVolumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                recordVolumeBar.setProgress(progress);
                seeking = fromUser;
                if (fromUser) {
                    // Seeking is allowed only inside the buffered part, shown as secondary
                    // progress. A drag past it sets -1, so the release does nothing.
                    if (progress >= seekBar.getSecondaryProgress()) {
                        seekTarget = -1;
                    } else {
                        // For example, a 180000 ms track at 40 percent gives a target of 72000 ms.
                        seekTarget = player.getDuration() * progress / 100;
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                seekingFlag = true;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                seekingFlag = false;
                // The seek is applied only while playing or paused and with a valid target. The
                // tick is restarted 200 ms later so the labels follow the new position.
                if (seeking && (playState == PLAY_STATE_ONE || playState == PLAY_STATE_TWO) && seekTarget > -1) {
                    try {
                        player.seekTo((int) seekTarget);
                        mainHandler.postDelayed(playbackTick, 200);
                    } catch (IllegalStateException e) {
                    }
                }
                // Both seek fields are cleared on every release, so a later tap cannot reuse a
                // stale target.
                seeking = false;
                seekTarget = -1;
            }
        });
        KGLog.d(TAG, "地址：" + getOutputPath());
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener. The UI simply returns to the stopped state.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer player, int what, int extra) {
                KGLog.d(TAG, "onError  what:" + what + "  extra:" + extra);
                setPlayerState(PLAY_STATE_THREE);
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                recordVolumeBar.setSecondaryProgress(percent);
                recordVolumeSeek.setSecondaryProgress(percent);
            }
        });
        // After prepareAsync, the player either starts at once (playAfterPrepare) or waits in
        // PLAY_STATE_SIX for a tap.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                KGLog.d(TAG, "onPrepared");
                if (playAfterPrepare) {
                    startPlayback();
                } else {
                    setPlayerState(PLAY_STATE_SIX);
                }
            }
        });

        // Buffering start shows the spinner and buffering end returns to the playing state, which
        // also reschedules the position tick.
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                KGLog.d(TAG, "onInfo  what:" + what + "  extra:" + extra);
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        setPlayerState(PLAY_STATE_FOUR);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        setPlayerState(PLAY_STATE_ONE);
                        break;
                }
                return true;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                KGLog.d(TAG, "onCompletion");
                setPlayerState(PLAY_STATE_THREE);
            }
        });
    }

    /**
     * Position bars run 0..100 as percentages, and the volume bars run 0..6 centred at 3. The
     * player starts in the stopped state, and the shared style adapter is attached to the result
     * list.
     */
    private void setupPlayer() {
        recordVolumeSeek.setMax(100);
        recordVolumeBar.setMax(100);
        volumeBar.setMax(6);
        volumeSeek.setMax(6);
        volumeSeek.setProgress(3);
        volumeBar.setProgress(3);
        player = new MediaPlayer();
        setPlayerState(PLAY_STATE_THREE);
        styleRecycler.setLayoutManager(layoutManager);
        styleRecycler.setAdapter(styleAdapter);
    }

    /**
     * reset() first returns the player to its idle state, the only state in which setDataSource
     * may be called. Any exception here leaves the controls in the stopped state.
     */
    private void preparePlayer(String path) {
        try {
            player.reset();
            player.setDataSource(getApplication(), Uri.parse(path), RequestHeaders.getHeaders());
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            setPlayerState(PLAY_STATE_THREE);
        }
    }

    /**
     * Stores playState and updates the play icon, spinner and position tick to match it.
     * PLAY_STATE_ONE is the only state that schedules playbackTick; the other states remove it.
     */
    private void setPlayerState(int targetState) {
        playState = targetState;
        switch (playState) {
            case PLAY_STATE_ONE: {
                // The first position refresh comes 500 ms after playback starts, and then once per
                // second.
                mainHandler.postDelayed(playbackTick, 500);
                controlIcon.setImageResource(R.drawable.round_btn_icon_suspended);
                controlIcon.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }
            break;
            case PLAY_STATE_FOUR: {
                mainHandler.removeCallbacks(playbackTick);
                controlIcon.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
            }
            break;
            case PLAY_STATE_SIX: {
                mainHandler.removeCallbacks(playbackTick);
                controlIcon.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }
            break;
            case PLAY_STATE_TWO: {
                controlIcon.setImageResource(R.drawable.round_btn_icon_continue);
                controlIcon.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
                mainHandler.removeCallbacks(playbackTick);
            }
            break;
            // Stopped: times, buffered and played progress all return to zero.
            case PLAY_STATE_THREE:
                startTimeText.setText("00:00");
                endTimeText.setText("00:00");
                recordVolumeBar.setSecondaryProgress(0);
                recordVolumeBar.setProgress(0);
                recordVolumeSeek.setSecondaryProgress(0);
                recordVolumeSeek.setProgress(0);
                controlIcon.setImageResource(R.drawable.round_btn_icon_continue);
                controlIcon.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
                mainHandler.removeCallbacks(playbackTick);
                break;
        }
    }

    /**
     * The state is set before start() so the position tick is already scheduled when audio begins.
     */
    private void startPlayback() {
        setPlayerState(PLAY_STATE_ONE);
        player.start();
    }

    private boolean isCountdownActive() {
        return stage == STAGE_ONE;
    }

    /**
     * Closes the screen straight away through super.finish while the result controls are visible,
     * which skips the confirmation dialog in finish().
     */
    public void onEventMainThread(ArrangerEvent logic) {
        if (isResultShown()) {
            super.finish();
        }
    }

    /**
     * Metronome task. The constructor prepares the generator on the calling thread, and
     * generateBeat configures and runs it in the background.
     */
    private class BeatTask extends AsyncTask<Integer, Integer, String> {
        BeatGenerator generator;

        @Override
        protected String doInBackground(Integer... params) {
            return generateBeat(params);
        }

        /**
         * The generator reports through beatHandler. If construction throws, generator stays null
         * and every method of this task does nothing.
         */
        BeatTask() {
            try {
                generator = new BeatGenerator(beatHandler); //初始化节拍器对象
            } catch (Exception e) {
                generator = null;
            }
        }

        /**
         * An optional first parameter sets the tempo. Unit, count and the bpm bounds come from the
         * activity fields before generate() runs.
         */
        protected String generateBeat(Integer... params) {
            try {
                if (generator != null) {
                    if (params.length > 0) {
                        int parBpm = params[0];
                        // Tempos outside 60..120 fall back to defaultBpm, so a request for 150
                        // plays at 120.
                        if (parBpm < 60 || parBpm > 120) {
                            parBpm = defaultBpm;
                        }
                        generator.setBpm(parBpm); //调整节奏速度
                    }
                    generator.setBeatUnit(beatUnit);
                    generator.setBeatCount(beatCount);
                    generator.setMinBpm(minBpm);
                    generator.setMaxBpm(maxBpm);
                    generator.generate();
                }
            } catch (Exception e) {
            }

            return null;
        }

        /**
         * Releases the generator and drops the reference, so later calls on this instance do
         * nothing.
         */
        public void releaseBeat() {
            if (generator != null) {
                generator.release();
            }
            generator = null;
        }

        /**
         * Applies a tempo to an existing generator at once, without waiting for the background
         * run.
         */
        public void setBeatBpm(int bpm) {
            if (generator != null) {
                generator.setBpm(bpm);
                generator.apply();
            }
        }
    }

    /**
     * Runs on the worker HandlerThread's looper and passes each message to handleWaveMessage,
     * keeping audio decoding off the main thread.
     */
    public class BackgroundHandler extends Handler {
        BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleWaveMessage(msg);
        }
    }

    /**
     * Codes handled in handleMessage when the style or beat dialog closes. Both dialogs receive
     * mainHandler.
     */
    public static final int MSG_STYLE_CANCEL = 1;
    public static final int MSG_BEAT_CANCEL = 2;

    /**
     * Stage of the adjustment flow: STAGE_ONE while waiting, with the progress dialog counting;
     * STAGE_TWO after failure or timeout; STAGE_THREE once a result arrives.
     */
    private final int STAGE_ONE = 1;
    private final int STAGE_TWO = 2;
    private final int STAGE_THREE = 3;
    private int stage = STAGE_ONE;
    /**
     * Ticks, fill-to-full and close steps of the adjustment progress dialog, sent on uiHandler.
     */
    private final int MSG_RECORD_COUNTDOWN = 3;
    private final int MSG_RECORD_COUNTDOWN_END = 4;
    private final int MSG_RECORD_COUNTDOWN_CLOSE = 5;
    private int recordCountdown = 0;
    private final int RECORD_LIMIT = 40;
    /**
     * Seconds the adjustment dialog may count before a timeout. It is reset to 40 by startRecord
     * and replyParameter, set to 20 after a take of 30 seconds or less or a polled adjustment, and
     * to 10 when sFlag is set.
     */
    private int recordLimit = 40;
    /**
     * Ticks, fill-to-full and close steps of the first-arrangement dialog, also sent on uiHandler.
     */
    private final int MSG_POLL_COUNTDOWN = 6;
    private final int MSG_POLL_COUNTDOWN_END = 7;
    private final int MSG_POLL_COUNTDOWN_CLOSE = 8;
    private int pollCountdown = 0;
    /**
     * Number of one-second ticks the upload dialog counts; the timeout fires on the 71st.
     */
    private int pollLimit = 70;
    /**
     * Stage of the first-arrangement flow, set by setPollStage and read by the retry dialog to
     * choose between re-polling and re-uploading.
     */
    private final int POLL_START = 1;
    private final int POLL_FAIL = 2;
    private final int POLL_DONE = 3;
    private final int POLL_TIMEOUT = 4;
    private final int POLL_CANCEL = 6;
    private final int POLL_CONTINUE = 5;
    private int pollStage = POLL_START;
    /**
     * Player states: ONE playing, TWO paused, THREE stopped, FOUR preparing or buffering, SIX
     * prepared and waiting.
     */
    private final int PLAY_STATE_ONE = 1;
    private final int PLAY_STATE_TWO = 2;
    private final int PLAY_STATE_THREE = 3;
    private final int PLAY_STATE_FOUR = 4;
    private final int PLAY_STATE_SIX = 6;
    private int playState = PLAY_STATE_THREE;
    private final int STATE_ONE = 1;
    private final int STATE_TWO = 2;
    private final int STATE_THREE = 3;
    private final int STATE_FOUR = 4;
    private final int MAX_RECORDSECONDS = 60;
    /**
     * Delay in milliseconds between a response and the next poll request.
     */
    private final int POLL_INTERVAL = 5000;

    /**
     * Handler bound to the worker thread's looper, created in initClass; onDestroy quits its
     * looper.
     */
    public BackgroundHandler mBackgroundHandler;

    /**
     * Request tags passed to cancelAll: pollTag for polls, adjustTag for adjustments, mixTag for
     * uploads.
     */
    private String pollTag = "mixResultTag";
    private String adjustTag = "addJustMent";
    private String mixTag = "mixAudio";
    private UploadProgressDialog loadingDialog;

    /**
     * Progress dialog shown while an adjustment is pending (STAGE_ONE), counting up to
     * recordLimit.
     */
    private LoadingWaitDialog progressDialog;

    /**
     * metre and tempo come from the beat dialog through MSG_BEAT_CANCEL. metre 1 starts the
     * metronome when the recorder first writes, and adds the 0.4 value to each request.
     */
    private int metre = 0;
    private int tempo = 0;
    private float delaySeconds = 0;

    private int toneOffset = 0;

    /**
     * Makes onPrepared start playback immediately instead of stopping in PLAY_STATE_SIX.
     */
    private boolean playAfterPrepare = false;
    /**
     * Ensures writeStart measures the delay and starts the metronome only once per take.
     */
    private boolean recordStarted = false;

    /**
     * Tips rotated every three seconds; tipIndex wraps to 0 after the last one.
     */
    private ArrayList<String> tipList = new ArrayList<>();
    private int tipIndex = 0;
    private final int HANDLER_TIPS_MEG = 10;

    protected TextView helpButton;
    /**
     * seeking is true while the latest bar change came from the user. seekingFlag is true while a
     * finger is on the bar. seekTarget is the pending position in ms, or -1 for none.
     */
    private boolean seeking = false;
    private boolean seekingFlag = false;
    private long seekTarget = -1;

    private HandlerThread handlerThread;

    /**
     * Waveform panel. Its visibility also acts as a flag: finish closes it first, and preview
     * callbacks are ignored once it is hidden.
     */
    private RelativeLayout waveDecode;

    /**
     * waveWidth is the drawable waveform width in pixels, the range clampMarker allows beyond the
     * waveform's startX.
     */
    private int waveWidth;
    private int measuredWidth;
    private int screenWidth;
    /**
     * Marker x in pixels, its value when the drag began, and the x of the touch that began the
     * drag.
     */
    private int markerPos = 0;
    private int markerDownPos = 0;
    private float touchX;

    /**
     * Preview duration and the last sampled playhead in ms, used to animate the playhead to the
     * end after completion.
     */
    private long playerDuration = 0;
    private long playbackPos = 0;
    private PlayController playController;

    /**
     * Formats a millisecond count as seconds and milliseconds, so 12345 is shown as "12.345".
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ss.SSS");

    /**
     * Runs on the worker looper. For MSG_WAVE_DECODE it decodes msg.obj into soundFile and, only
     * on success, asks the main thread to draw it. Failures are just logged, and nothing is
     * posted.
     */
    protected void handleWaveMessage(Message msg) {
        String filePath = (String) msg.obj;
        int arg1 = msg.what;
        try {
            switch (arg1) {
                case MSG_WAVE_DECODE:
                    // 加载的音频文件
                    File fromFile = new File(filePath);
                    soundFile = SoundFile.create(fromFile.getAbsolutePath(), null);
                    // 创建的SoundFile对象为空，或未从文件解码出帧，则提前返回
                    if (soundFile == null || soundFile.getNumFrames() <= 0) {
                        //当创建为空时 获取该文件后缀
                        String[] splitName = fromFile.getName().toLowerCase().split("\\.");
                        if (splitName.length < 2) {
                            KGLog.d(getClass().getName(), "对不起,该文件格式不支持,请重新选择");
                            return;
                        } else {
                            if (soundFile != null && soundFile.getNumFrames() <= 0) {
                                KGLog.d(getClass().getName(), "对不起,不能解析音频频谱，请重新选择");
                            } else {
                                KGLog.d(getClass().getName(), "对不起,暂不支持" + splitName[splitName.length - 1] + "格式,请重新选择");
                            }
                        }
                        return;
                    }
                    // Drawing must happen on the main thread, which reads the soundFile field
                    // stored just above.
                    mainHandler.sendEmptyMessage(MSG_WAVE_DECODE);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void sendToBackground(Message msg) {
        mBackgroundHandler.sendMessage(msg);
    }

    /**
     * Centres the marker on the waveform's startX: with startX 40 and a marker width of 20, the
     * left margin becomes 30. It also redraws the waveform and shows the split time.
     */
    private void updateMarkerPosition() {
        final RelativeLayout.LayoutParams paramsStart =
                (RelativeLayout.LayoutParams) mStartMarker.getLayoutParams();

        int width = mStartMarker.getWidth();
        paramsStart.leftMargin = waveformView.startX - width / 2;

        mStartMarker.setLayoutParams(paramsStart);

        waveformView.invalidate();
        startText.setText(simpleDateFormat.format(startMsec));

    }

    /**
     * Hides the waveform panel and skip button, clears the marker and preview fields, and tears
     * down the preview player. Its scheduled playhead runnables are removed first so none runs
     * against a released controller.
     */
    private void resetWave() {
        updateMarkerPosition();
        waveDecode.setVisibility(View.GONE);
        helpButton.setVisibility(View.INVISIBLE);
        soundFile = null;
        markerPos = 0;
        markerDownPos = 0;
        touchX = 0;
        playerDuration = 0;
        playbackPos = 0;
        if (playController != null) {
            mainHandler.removeCallbacks(updatePlaybackThread);
            mainHandler.removeCallbacks(completionPlaybackTick);
            waveformView.setPlayback(-1);
            waveformView.invalidate();
            playController.stop();
            playController.release();
            playController = null;
        }
    }

    /**
     * Converts markerPos into startMsec and moves the marker so that it stays centred on that x.
     */
    private synchronized void updateStartMarker() {
        // Pixel distance from the waveform start is turned into milliseconds by the waveform view.
        startMsec = waveformView.pixelToTime(markerPos - waveformView.startX);
        int minWidths = waveOffset;
        // Subtracting the view offset and half the marker width centres the marker on markerPos
        // within its parent layout.
        int start = markerPos - minWidths - mStartMarker.getWidth() / 2;
        RelativeLayout.LayoutParams start_layout = (RelativeLayout.LayoutParams) mStartMarker.getLayoutParams();
        start_layout.leftMargin = start;
        mStartMarker.setLayoutParams(start_layout);

        startText.setVisibility(View.VISIBLE);
        startText.setText(simpleDateFormat.format(startMsec));
        KGLog.d(getClass().getName(), "playStartMsec:" + startMsec);
        final int PLAY_BEGIN = startMsec + 200;
        int wmEndStartPos;
        wmEndStartPos = waveformView.startX + waveformView.timeToPixel(PLAY_BEGIN);
    }

    /**
     * Remembers where a touch on the waveform began.
     */
    @Override
    public void waveformTouchStart(float x) {
        touchX = x;
    }

    @Override
    public void waveformTouchMove(float x) {
    }

    @Override
    public void waveformTouchEnd() {
    }

    public void waveformFling(float x) {
    }

    @Override
    public void waveformDraw() {
        // Records the measured width of the waveform view each time it draws.
        measuredWidth = waveformView.getMeasuredWidth();
    }

    @Override
    public void markerDraw() {

    }

    /**
     * Saves the marker position at the start of the drag and stops any preview, clearing the
     * playhead line.
     */
    @Override
    public void markerTouchStart(MarkerView marker, float x) {
        markerDownPos = markerPos;
        touchX = x;
        if (playController != null) {
            playController.stop();
            mainHandler.removeCallbacks(updatePlaybackThread);
            mainHandler.removeCallbacks(completionPlaybackTick);
            waveformView.setPlayback(-1);
            waveformView.invalidate();
        }
    }

    @Override
    public void markerFocus(MarkerView marker) {

    }

    /**
     * Moves the marker left by the given step, clamped to the waveform, and updates the split
     * time.
     */
    @Override
    public void markerLeft(MarkerView marker, int velocity) {
        markerPos = clampMarker(markerPos - velocity);
        updateStartMarker();
    }

    /**
     * Keeps x within [startX, startX + waveWidth]. With startX 40 and waveWidth 600, 700 becomes
     * 640 and 10 becomes 40.
     */
    private int clampMarker(int i) {
        if (i < waveformView.startX) {
            return waveformView.startX;
        } else if (i > (waveWidth + waveformView.startX)) {
            return waveWidth + waveformView.startX;
        }
        return i;
    }

    @Override
    public void markerRight(MarkerView marker, int velocity) {
        markerPos = clampMarker(markerPos + velocity);
        updateStartMarker();
    }

    /**
     * Drags the marker by the finger's travel since the touch began, clamped to the waveform.
     */
    @Override
    public void markerTouchMove(MarkerView marker, float x) {
        if (x < waveformView.startX) {
            x = waveformView.startX;
        }
        // For example, a drag that began at x 100 with the marker at 200, now at x 160, moves the
        // marker to 260.
        float delta = x - touchX;
        markerPos = clampMarker((int) (markerDownPos + delta));
        updateStartMarker();
    }

    @Override
    public void markerKeyUp() {
    }

    /**
     * Creates the preview controller once. Prepared previews start and begin sampling the playhead
     * every 20 ms; completion stops the sampling.
     */
    private void ensurePlayController() {
        if (playController == null) {
            playController = PlayController.create();
            playController.setOnPreparedListener(new PlayController.OnPreparedListener() {
                @Override
                public void onPrepared(PlayController mp) {
                    // A preview that finishes preparing after the panel was closed is not started.
                    if (waveDecode.getVisibility() == View.GONE) {
                        return;
                    }

                    playerDuration = mp.getDuration();
                    mp.start();
                    mainHandler.postDelayed(updatePlaybackThread, 50);
                }
            });

            playController.setOnCompletionListener(new PlayController.OnCompletionListener() {
                @Override
                public void onCompletion(PlayController mp) {
                    mainHandler.removeCallbacks(updatePlaybackThread);
                    // If playback ended before the last sampled position reached the duration, the
                    // playhead is stepped forward 20 ms every 20 ms on the main thread so it
                    // visibly reaches the end. The steps run on the UI thread, so touching the
                    // marker can cancel them.
                    if (playbackPos < playerDuration) {
                        mainHandler.post(completionPlaybackTick);
                    }
                }
            });
        }
    }

    @Override
    public void markerEnter(MarkerView marker) {
    }

    /**
     * Restarts the preview from the chosen split point with a fade-in, and logs the split-line
     * statistic. MSG_WAVE_DECODE also calls this to play from 0 as soon as the waveform is drawn.
     */
    @Override
    public void markerTouchEnd(MarkerView marker) {
        startText.setVisibility(View.VISIBLE);
        // Nothing is played while the waveform panel is hidden.
        if (waveDecode.getVisibility() == View.GONE) {
            return;
        }
        if (playController != null) {
            playController.stop();
        }

        ensurePlayController();
        // The second argument sets the starting offset in milliseconds.
        playController.setDataSource(getOutputPath(), startMsec);
        playController.setFadeIn(true);
        playController.prepareAsync();
        KGLog.d("开始位置：" + String.valueOf(startMsec));

        InspirationStats.splitLineInspiration();
    }

    /**
     * Requests transient music focus when recording starts, and marks it held so that
     * abandonAudioFocus in onDestroy releases it.
     */
    public void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager == null) {
            return;
        }
        KGLog.e("audio", "requestAudioFocus");
        int audioFocus = audioManager.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        KGLog.e("audio", "audioFocus:" + audioFocus);
        audioFocusHeld = true;
    }

    /**
     * Returns focus only if requestAudioFocus ran, then clears the flag so repeated calls do
     * nothing.
     */
    public void abandonAudioFocus() {
        if (audioManager == null) {
            return;
        }
        if (audioFocusHeld) {
            audioManager.abandonAudioFocus(afChangeListener);
            audioFocusHeld = false;
        }
    }

    private boolean audioFocusHeld = false;
    private AudioManager audioManager = null;

    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * Every 20 ms, reads the preview position, draws the playhead at startX plus its pixel offset,
     * and saves the position for completionPlaybackTick.
     */
    private Runnable updatePlaybackThread = new Runnable() {
        @Override
        public void run() {
            int currentPosition = (int) playController.getCurrentPosition();
            int positionX = waveformView.timeToPixel(currentPosition) + waveformView.startX; // 当前播放的位置
            waveformView.setPlayback(positionX);
            waveformView.invalidate();
            KGLog.d(String.format("currentPosition:%s duration:%s", currentPosition, playController.getDuration()));
            mainHandler.postDelayed(this, 20);
            playbackPos = currentPosition;
        }
    };

    /**
     * Each run moves the playhead 20 ms forward until it reaches the duration. For example, at
     * 2950 of 3000 ms it steps through 2970, 2990 and 3010, then pins the line at the end and
     * clears playerDuration.
     */
    private Runnable completionPlaybackTick = new Runnable() {
        @Override
        public void run() {
            if (playbackPos < playerDuration) {
                playbackPos += 20;
                waveformView.setPlayback(waveformView.timeToPixel((int) playbackPos) + waveformView.startX);
                waveformView.invalidate();
                mainHandler.postDelayed(this, 20);
            } else {
                waveformView.setPlayback(waveformView.timeToPixel((int) playerDuration) + waveformView.startX);
                waveformView.invalidate();
                playerDuration = 0;
            }
        }
    };


    @Override
    protected int createContetntView() {
        return R.layout.activity_arranger;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    /**
     * One-time setup: reads the screen metrics, starts the worker thread and its handler, prepares
     * the wake lock, tips, dialogs, recorder, output folder and uiHandler, and creates the first
     * metronome task.
     */
    @Override
    protected void initClass() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;      // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
        screenWidth = dm.widthPixels;

        // Dedicated looper for waveform decoding; onDestroy quits it.
        handlerThread = new HandlerThread("activity worker:" + getClass().getSimpleName());
        handlerThread.start();
        mBackgroundHandler = new BackgroundHandler(handlerThread.getLooper());
        // The dim-screen wake lock is taken in onResume and released in onPause, keeping the
        // screen on while this screen is in front.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK,
                "My Tag");

        tipList.add("佩戴耳机录音效果更棒哦");
        tipList.add("唱前清清嗓子可以放松声带");
        tipList.add("录完后还可试试不同风格");
        tipList.add("小声唱时离麦近点更清晰");
        loadingDialog = new UploadProgressDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        progressDialog = new LoadingWaitDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("努力生成伴奏中...");

        // The recorder is set to output at 128 kbps.
        audioRecorder = new AudioControler();
        audioRecorder.setOutBitrate(128);

        // The recording folder must exist before the recorder writes under ImageConfig.dirPath.
        File file = new File(ImageConfig.dirPath);
        file.mkdirs();

        waitDialog = new MessageLoadingDialog(this);
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ArrangerActivity.this.handleMessage(msg);
            }
        };

        beatTask = new BeatTask();
    }

    @Override
    protected void findViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton = (TextView) findViewById(R.id.client_layer_help_button);
        waveDecode = (RelativeLayout) findViewById(R.id.waveDecode);
        mStartMarker = (MarkerView) findViewById(R.id.startmarker);
        waveformView = (WaveformView) findViewById(R.id.waveformView);
        startText = (TextView) findViewById(R.id.mTextView_start);
        // Read after the waveform view is found, for the marker positioning in updateStartMarker.
        waveOffset = waveformView.getOffset();

        logText = (TextView) findViewById(R.id.log);
        findViewById(R.id.backview).setVisibility(View.GONE);
        recordTab = (RadioButton) findViewById(R.id.recordTv);
        debugTab = (RadioButton) findViewById(R.id.debuggingTv);
        saveTab = (RadioButton) findViewById(R.id.saveTv);

        retakeTab = (RadioButton) findViewById(R.id.retake);
        beatTab = (RadioButton) findViewById(R.id.beat);
        styleTab = (RadioButton) findViewById(R.id.style);

        retakeView = findViewById(R.id.retakeView);
        beatView = findViewById(R.id.beatView);
        recordPanel = findViewById(R.id.recordView);
        recordingText = (TextView) findViewById(R.id.recordingTv);

        styleView = findViewById(R.id.styleView);

        submitButton = (Button) findViewById(R.id.submitBt);

        bottomLayout = (ViewGroup) findViewById(R.id.bottom_layout);
        bootomLayout = (ViewGroup) findViewById(R.id.bootmLinearLayout);

        controlStub = (ViewStub) findViewById(R.id.controlViewStub);

        recordProgress = (CircleProgressView) findViewById(R.id.circleProgressView);
        diffuseView = (DiffuseView) findViewById(R.id.diffuseView);
        recordIcon = (ImageView) findViewById(R.id.arranger_recordIv);
        tipsText = (TextView) findViewById(R.id.tipsTv);
        countdownText = (TextView) findViewById(R.id.time_count);
    }

    @Override
    protected void initViews() {
        startText.setVisibility(View.VISIBLE);
        // The ring starts full at 60 and counts down as remaining seconds during recording.
        recordProgress.setMaxProgress(MAX_RECORDSECONDS);
        recordProgress.setProgress(MAX_RECORDSECONDS);
        updateRecordProgress(MAX_RECORDSECONDS);
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
        helpButton.setText("跳过");
        titleView.setText("创造灵感");
        // Idle before the first take; the waveform panel also starts hidden.
        setRecordState(STATE_THREE);
        tipsText.setText(tipList.get(tipIndex));
        countdownText.setVisibility(View.GONE);
        waveDecode.setVisibility(View.GONE);
    }

    @Override
    protected void setAdapter() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        styleAdapter = new ArrangerStyleAdapter(this, this);
        styleAdapter.addStyleListener(this);
    }

    /**
     * Picks the first take name and asks the logic layer for its configuration.
     */
    @Override
    protected void beginAction() {
        recordName = String.valueOf(System.currentTimeMillis());
        ((ArrangerTaskList) logic).loadConfig();
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected BaseLogic creatLogic() {
        // The logic object is an ArrangerTaskList, which the rest of the class casts to.
        ArrangerTaskList logic = loginOneKey();
        return logic;
    }

    protected ArrangerTaskList loginOneKey() {
        return new ArrangerTaskList(TAG, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void addListeners() {
        // The back arrow goes through finish(), so it closes the waveform or result view before
        // leaving the screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        waveformView.setListener(this);
        mStartMarker.setListener(this);
        retakeView.setOnClickListener(this);
        beatView.setOnClickListener(this);
        styleView.setOnClickListener(this);
        recordProgress.setOnClickListener(this);
        audioRecorder.setIsRecordPause(true);
        audioRecorder.setAudioControlerListener(new AudioControler.IAudioControlerListener() {
            @Override
            public void recordDuration(final float recordTime) {
                KGLog.d(TAG, "recordDuration:" + recordTime);
                recordSeconds = recordTime;
                if (recordState == STATE_TWO || recordState == STATE_FOUR) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        float currentTime = audioRecorder.getMaxRecoreTime();
                        KGLog.d(TAG, "maxRecordTime:" + currentTime);
                        // Remaining seconds: with 60 as the maximum and 12.5 recorded, the ring
                        // shows 47.5 and the label 47'.
                        currentTime = Math.abs(currentTime - recordTime);
                        recordProgress.setProgress(currentTime);
                        updateRecordProgress(currentTime);
                    }
                });
            }

            @Override
            public void recordStop(float recordTime) {
            }

            @Override
            public void recordTimeIsMaxLong() {
                KGLog.d(TAG, "recordTimeIsMaxLong");
                audioRecorder.stopRecord();
                setRecordState(STATE_FOUR);
            }

            @Override
            public void recordTimeIsShort() {
                KGLog.d(TAG, "recordTimeIsShort");
            }

            @Override
            public void readFial() {
                onReadFailed();
                KGLog.d(TAG, "readFial");
                setRecordState(STATE_TWO);
            }

            @Override
            public void noPermission() {
                // Shows the dialog that opens the app's system settings.
                goPasswordLogin();
                setRecordState(STATE_TWO);
                KGLog.d(TAG, "noPermission");
            }

            @Override
            public void recordSuccess() {
                KGLog.d(TAG, "recordSuccess");
            }

            @Override
            public void createAudioRecordFail() {
                KGLog.d(TAG, "createAudioRecordFail");
            }

            @Override
            public void writeStart() {
                if (!recordStarted) {
                    recordStarted = true;
                    delaySeconds = (System.currentTimeMillis() - recordStartTime) / 1000f;
                    KGLog.d(TAG, "延迟：" + delaySeconds);
                    if (metre == 1) {
                        start(tempo);
                    }
                }
            }

            @Override
            public void getMaxAmplitude(final int amplitude) {
                KGLog.d(TAG, "getMaxAmplitude:" + amplitude);
                diffuseView.setMaxAmplitude(amplitude);
            }

            @Override
            public void getFileSize(long size) {

            }

            @Override
            public void onPlay() {

            }

            @Override
            public void playStop() {
                KGLog.d(TAG, "playStop");
            }

            @Override
            public void palyPause() {
                KGLog.d(TAG, "palyPause");
            }

            @Override
            public void playDuration(float playTime) {
                KGLog.d(TAG, "playDuration:" + playTime);
            }
        });


        // 等待框的事件
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setOnKeyListener(null);
        // Closing the wait dialog for any reason cancels requests still tagged adjustTag.
        waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                MyApplication.getRequestQueenManager().cancelAll(adjustTag);
            }
        });
        // Cancelling the upload dialog re-enables the controls, cancels the upload and poll
        // requests with their pending messages, and zeroes both countdowns.
        loadingDialog.setCallback(new UploadProgressDialog.ProgressCallback() {
            @Override
            public void onCancel() {
                InspirationStats.cancelInspiration();
                setControlsEnabled(true);
                MyApplication.getRequestQueenManager().cancelAll(mixTag);
                MyApplication.getRequestQueenManager().cancelAll(pollTag);
                mainHandler.removeMessages(POLL_HANDLER_MSG);
                uiHandler.removeCallbacksAndMessages(null);
                recordCountdown = 0;
                pollCountdown = 0;
            }
        });
        loadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Controls stay disabled while the upload dialog is shown.
                setControlsEnabled(false);
            }
        });
        waveDecode.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms the chosen split point: the panel closes and the take is submitted with
                // the current startMsec.
                InspirationStats.nextInspiration();
                resetWave();
                submitArrangement();
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip submits the take from its start, with startMsec forced to 0.
                startMsec = 0;
                InspirationStats.skipInspiration();
                resetWave();
                submitArrangement();
            }
        });
    }

    private RadioButton recordTab;
    private RadioButton debugTab;
    private RadioButton saveTab;

    private RadioButton retakeTab;
    private RadioButton beatTab;
    private RadioButton styleTab;
    private View retakeView;
    private View beatView;
    private View recordPanel;
    private TextView recordingText;
    private View styleView;
    private Button submitButton;
    /**
     * Time of the record or retake tap, used by writeStart to measure the delay before the
     * recorder writes.
     */
    private long recordStartTime;

    /**
     * Taps on the record ring, retake, beat and style views. All are refused until the user is
     * logged in.
     */
    @Override
    public void onClick(View v) {
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        switch (v.getId()) {
            case R.id.retakeView: {
                // Retake does nothing while idle or failed, when there is no take in progress or
                // finished to discard.
                if (recordState == STATE_TWO || recordState == STATE_THREE) {
                    return;
                }
                InspirationStats.redoInspiration();
                stop();
                logDebug("重新录制");
                // Clears every mainHandler callback, including a running countdown, playback ticks
                // and pending polls, before the recorder is stopped.
                mainHandler.removeCallbacksAndMessages(null);
                goPhoneLogin();
                audioRecorder.setMaxRecoreTime(MAX_RECORDSECONDS);

                recordName = String.valueOf(System.currentTimeMillis());
                recordProgress.setProgress(MAX_RECORDSECONDS);
                updateRecordProgress(MAX_RECORDSECONDS);
                countdownValue = 3;
                countdownText.setText("" + countdownValue);
                countdownText.setVisibility(View.GONE);

                // Retake and record stay disabled for 500 ms so a quick second tap cannot start a
                // recording mid-reset.
                retakeView.setEnabled(false);
                recordProgress.setEnabled(false);
                recordStartTime = System.currentTimeMillis();
                recordStarted = false;
                // The state becomes idle, while the controls are shown as in STATE_TWO so beat and
                // style can be used again.
                setRecordState(STATE_THREE);
                updateRecordUi(STATE_TWO);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retakeView.setEnabled(true);
                        recordProgress.setEnabled(true);
                    }
                }, 500);
            }
            break;

            case R.id.beatView:
                // Without the style list the configuration is not loaded yet. A request is made,
                // and callback 256 with return code 16 taps this view again.
                if (styleAdapter.getItemCount() == 0) {
                    ((ArrangerTaskList) logic).requestCollect();
                    waitDialog.showMessage("正在获取配置信息...");
                    return;
                }
                // The dialog is built once, with the server bpm range, and reports back through
                // this class as BeatPlayer.
                if (beatDialog == null) {
                    beatDialog = new BeatDialog(this, mainHandler);
                    beatDialog.setBpmRange(((ArrangerTaskList) logic).getMbpmMin(), ((ArrangerTaskList) logic).getMbpmMax());
                    beatDialog.setBeatPlayer(this);
                }
                beatTab.setChecked(true);
                beatTab.setEnabled(true);
                beatDialog.show();
                break;

            case R.id.styleView:
                if (styleAdapter.getItemCount() == 0) {
                    ((ArrangerTaskList) logic).requestUncollect();
                    waitDialog.showMessage("正在获取配置信息...");
                    return;
                }
                if (styleDialog == null) {
                    styleDialog = new StyleDialog(this, styleAdapter, mainHandler);
                }
                styleDialog.show();
                styleTab.setChecked(true);
                styleTab.setEnabled(true);
                break;

            // The ring stops a recording in STATE_ONE, and starts the countdown for a new one in
            // any other state.
            case R.id.circleProgressView:
                logDebug("开始录音");
                switch (recordState) {
                    case STATE_ONE: //结束录音
                        // A take must reach 10 seconds before it can be stopped.
                        if (recordSeconds < 10.0) {
                            showToast("录音必须大于10秒，才可以结束哦");
                            return;
                        }
                        logDebug("结束录制，开始上传");
                        setRecordState(STATE_FOUR);
                        goPhoneLogin(); //停止录音
                        break;

                    case STATE_TWO: //开始录音
                    case STATE_THREE:
                    case STATE_FOUR:
                        if (!DeviceUtils.isExternalStorageMounted()) {
                            showToast("SD卡不可用");
                            return;
                        }
                        InspirationStats.recordInspiration();
                        audioRecorder.setMaxRecoreTime(MAX_RECORDSECONDS); //设置录音时间

                        // The start time is taken before the 200 ms delay and the three-second
                        // countdown, so writeStart's delay includes both.
                        recordStartTime = System.currentTimeMillis();
                        recordStarted = false;
                        recordProgress.setEnabled(false);
                        beatView.setEnabled(false);
                        mainHandler.postDelayed(countdownStart, 200l);
                        updateRecordUi(STATE_ONE);

                        requestAudioFocus();
                        break;
                }
                break;
        }
    }

    /**
     * While recording, beat and style are disabled and their tabs faded to half opacity. STATE_TWO
     * and STATE_FOUR restore them; STATE_THREE leaves them as they are.
     */
    private void updateRecordUi(int type) {
        switch (type) {
            case STATE_ONE:
                retakeView.setEnabled(true);
                beatTab.setAlpha(0.5f);
                styleTab.setAlpha(0.5f);
                beatView.setEnabled(false);
                styleView.setEnabled(false);
                break;
            case STATE_TWO:
            case STATE_FOUR:
                retakeView.setEnabled(false);
                beatTab.setAlpha(1.0f);
                styleTab.setAlpha(1.0f);
                beatView.setEnabled(true);
                styleView.setEnabled(true);
                break;
            case STATE_THREE:
                break;
        }
    }

    /**
     * Only the direct children of the two bottom groups change state; deeper views keep theirs.
     */
    private void setControlsEnabled(boolean enabled) {
        bootomLayout.setEnabled(enabled);
        for (int i = 0; i < bootomLayout.getChildCount(); i++) {
            bootomLayout.getChildAt(i).setEnabled(enabled);
        }
        bottomLayout.setEnabled(enabled);
        for (int i = 0; i < bottomLayout.getChildCount(); i++) {
            bottomLayout.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Stops the recorder and the tip rotation. A take of 30 seconds or less also lowers
     * recordLimit to 20.
     */
    private void goPhoneLogin() {
        // 停止录音
        uiHandler.removeMessages(HANDLER_TIPS_MEG);
        audioRecorder.stopRecord();
        if (recordSeconds <= 30) {
            recordLimit = 20;
        }
    }

    private CircleProgressView recordProgress;

    /* 录音过程中的部分*/
    private void setRecordState(final int type) {
        // The field is updated at once, and the views are changed in a task posted to mainHandler.
        this.recordState = type;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final int targetState = type;
                updateRecordUi(targetState);
                switch (targetState) {
                    case STATE_ONE:
                        recordPanel.setBackgroundResource(R.drawable.arranger_home_round_red_bg);
                        recordingText.setText("正在录制" + String.format("%s'", (int) MAX_RECORDSECONDS));
                        diffuseView.startAnimation();
                        recordIcon.setImageResource(R.drawable.arranger_record_stop);
                        recordProgress.setColor(ResourcesCompat.getColor(getResources(), R.color.arranger_record_start_bg, null));
                        break;
                    case STATE_THREE:
                    case STATE_TWO:
                        // A failed take also stops the metronome.
                        if (targetState == STATE_TWO) {
                            stop();
                        }
                        recordPanel.setBackgroundResource(R.drawable.arranger_home_round2_bg);
                        recordingText.setText("准备录制中");
                        recordProgress.setColor(ResourcesCompat.getColor(getResources(), R.color.arranger_record_stop_bg, null));
                        diffuseView.stopAnimation();
                        recordIcon.setImageResource(R.drawable.arranger_home_round2_bg);
                        break;
                    case STATE_FOUR:
                        diffuseView.stopAnimation();
                        recordProgress.setColor(ResourcesCompat.getColor(getResources(), R.color.arranger_record_stop_bg, null));
                        recordIcon.setImageResource(R.drawable.arranger_home_round2_bg);
                        // Removes the file at dirPath + recordName, without extension; the ".mp3"
                        // file from getOutputPath is what is decoded next.
                        new File(ImageConfig.dirPath + recordName).delete(); // 删除原来的文件
                        showWaveform();
                        recordProgress.setProgress(MAX_RECORDSECONDS);
                        updateRecordProgress(MAX_RECORDSECONDS);
                        recordPanel.setBackgroundResource(R.drawable.arranger_home_round2_bg);
                        recordingText.setText("准备录制中");
                        retakeTab.setEnabled(false);
                        retakeTab.setEnabled(false);
                        break;
                }
            }
        });
    }

    /**
     * Locks the bottom controls, resets the split point, stops the metronome and shows the
     * waveform panel with its skip button, then queues decoding of the take on the worker thread.
     */
    private void showWaveform() {
        bootomLayout.setEnabled(false);
        setControlsEnabled(false);
        startMsec = 0;
        stop();
        waveDecode.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        Message message = new Message();
        message.what = MSG_WAVE_DECODE;
        message.obj = getOutputPath();
        sendToBackground(message);
    }

    /**
     * For example, name 1700000000000 gives dirPath + "1700000000000.mp3".
     */
    private String getOutputPath() {
        return ImageConfig.dirPath + recordName + ".mp3";
    }

    /**
     * Stops the metronome and uploads the take with all arrangement parameters. Without loaded
     * configuration it only requests it; callback 256 with return code 18 calls this method again.
     */
    private void submitArrangement() {
        stop();
        audioRecorder.setIsRecordPause(false);
        if (styleAdapter.getItemCount() == 0) {
            ((ArrangerTaskList) logic).requestRate();
            waitDialog.showMessage("正在获取配置信息...");
            return;
        }
        // A pending poll from an earlier attempt is dropped before the new upload starts.
        mainHandler.removeMessages(POLL_HANDLER_MSG);
        mainHandler.post(new Runnable() {
            public void run() {
                loadingDialog.setProgress(0);
                loadingDialog.setMax(pollLimit);
                loadingDialog.setTitle("正在为您编曲");
                // POLL_START shows the upload dialog and starts its one-second countdown before
                // the upload request is sent.
                setPollStage(POLL_START);
                ((ArrangerTaskList) logic).uploadFile(new File(getOutputPath()), null, String.valueOf(metre), String.valueOf(tempo), styleAdapter.getSelectedStyle() != null ? "" + styleAdapter.getSelectedStyle().getId() : "0", String.valueOf(
                        metre == 1 ? getMp() / 1000f : 0f), String.valueOf(toneOffset), String.valueOf(startMsec / 1000f), mixTag);
            }
        });
    }

    /**
     * Fixed 400 ms, sent as 0.4 seconds when metre is 1 and as 0 otherwise.
     */
    public long getMp() {
        return 400L;
    }

    /**
     * Shows a dialog without a cancel button whose confirm opens this app's system settings page.
     */
    private void goPasswordLogin() {
        mainHandler.post(new Runnable() {
            public void run() {
                LogoutDialog dialog = new LogoutDialog(ArrangerActivity.this);
                dialog.hideCancel();
                dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                });
                dialog.setTitleText("5婶还没有录音权限,点我去设置啦");
                dialog.show();
            }
        });
    }

    private void onReadFailed() {
        mainHandler.post(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Only the recording state updates the label, with the value shown in whole seconds.
     */
    private void updateRecordProgress(float time) {
        switch (recordState) {
            case STATE_ONE: {
                recordingText.setText("正在录制" + String.format("%s'", (int) time));
            }
            break;
        }
    }


    /**
     * Returns every arrangement setting to its default after leaving the result view: offsets,
     * metronome measurements, tone and tempo-offset indexes, beat choice, player and countdowns,
     * and the idle recording state.
     */
    public void replyParameter() {
        tipIndex = 0;

        toneOffset = 0;

        AudioUploadApi.getInstance().resetFileHash();

        beatLatency = 0;
        beatDetected = false;

        allValue = ((ArrangerTaskList) logic).getStartIndex();
        toneValue = ((ArrangerTaskList) logic).getEndIndex();
        if (beatDialog != null) {
            beatDialog.reset();
        }
        setPlayerState(PLAY_STATE_THREE);

        metre = 0;
        tempo = 0;
        delaySeconds = 0;
        playAfterPrepare = false;
        recordCountdown = 0;
        pollCountdown = 0;
        recordLimit = RECORD_LIMIT;

        setRecordState(STATE_THREE);
        startMsec = 0;
    }

    /**
     * Back goes through finish() so the waveform and result views are closed step by step.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops result playback and drops any pending poll, then shows the wait dialog and sends all
     * current parameters under adjustTag. Callback type 15 or 1 reports the outcome.
     */
    private void adjustArrangement(String message) {
        if (player != null) {
            player.stop();
            setPlayerState(PLAY_STATE_THREE);
        }
        mainHandler.removeMessages(POLL_HANDLER_MSG);
        if (TextUtils.isEmpty(message)) {
            message = "正在调整，请稍候...";
        }
        waitDialog.showMessage(message);
        ((ArrangerTaskList) logic).saveDraft(String.valueOf(metre),
                String.valueOf(tempo),
                styleAdapter.getSelectedStyle() != null ? "" + styleAdapter.getSelectedStyle().getId() : "0",
                toneValue == ((ArrangerTaskList) logic).getEndIndex() ? "0" : String.valueOf(toneValue),
                allValue == ((ArrangerTaskList) logic).getStartIndex() ? "0" : String.valueOf(allValue),
                "4",
                String.valueOf(metre == 1 ? getMp() / 1000f : 0f),
                String.valueOf(toneOffset),
                String.valueOf(startMsec / 1000f),
                adjustTag);

        // Logs the same values as the request above, for debugging.
        logDebug("调整音频:" + String.format("met=%s, mbpm=%s, style=%s, trank=%s, tempooffset=%s, mbeats=%s, meps=%s，cvsplit=%s",
                String.valueOf(metre),
                String.valueOf(tempo),
                styleAdapter.getSelectedStyle() != null ? "" + styleAdapter.getSelectedStyle().getId() : "0",
                toneValue == ((ArrangerTaskList) logic).getEndIndex() ? "0" : String.valueOf(toneValue),
                allValue != ((ArrangerTaskList) logic).getStartIndex() ? String.valueOf(allValue) : "0",
                "4",
                String.valueOf(metre == 1 ? getMp() / 1000f : 0f),
                String.valueOf(toneOffset),
                String.valueOf(startMsec / 1000f)
        ));
    }

    /**
     * Handles results from the logic layer. Type is the operation and outcome, and for polls arg1
     * and arg2 carry the status.
     */
    @Override
    public void onLogicCallback(LogicResult logicResult, int type) {
        switch (type) {
            case 1: { // 调整失败
                if (!TextUtils.isEmpty(logicResult.getMessage())) {
                    showToast(logicResult.getMessage());
                }
                MessageLoadingDialog dialog = waitDialog;
                if (dialog != null && dialog.isShowing()) {
                    waitDialog.cancel();
                }
                setCountdownStage(STAGE_TWO);
                logDebug(logicResult.getMessage() + "调整失败");
            }
            break;

            case 15: { // 调整成功
                MessageLoadingDialog dialog = waitDialog;
                if (dialog != null && dialog.isShowing()) {
                    waitDialog.cancel();
                }
                if (!TextUtils.isEmpty(logicResult.getMessage())) {

                }
                if (logicResult.getReturnObject() != null) {
                    String flag = (String) logicResult.getReturnObject();
                }
                // With sFlag the adjusted result is ready at once; otherwise the waiting dialog
                // counts while mainHandler polls every POLL_INTERVAL.
                if (ArrangerTaskList.sFlag) {
                    recordLimit = 10;
                    logDebug("调整成功");
                    setCountdownStage(STAGE_THREE);
                } else {
                    recordLimit = 20;
                    setCountdownStage(STAGE_ONE);
                    logDebug("调整成功开始轮询编曲信息");
                    mainHandler.sendEmptyMessageDelayed(POLL_HANDLER_MSG, POLL_INTERVAL);
                }
            }
            break;

            case 13: { // 上传录音失败
                UploadProgressDialog dialog = loadingDialog;
                if (dialog != null && dialog.isShowing()) {
                    loadingDialog.cancel();
                }
                setPollStage(POLL_CANCEL);
                if (TextUtils.isEmpty(logicResult.getMessage())) {
                    showMessageDialog(getString(R.string.http_fail_net));
                } else {
                    showMessageDialog(logicResult.getMessage());
                }
                uiHandler.removeCallbacksAndMessages(null);
                logDebug(logicResult.getArg1() + ":上传录音文件失败:" + logicResult.getMessage());
                break;
            }

            case 12: { // 轮询结果
                int success = logicResult.getArg1();
                // A non-zero arg2 ends polling with an error. Before the result view it shows the
                // retry dialog; after it, the adjustment fails with a plain error dialog.
                if (logicResult.getArg2() != 0) {
                    mainHandler.removeMessages(POLL_HANDLER_MSG);
                    if (KGLog.isDebug()) {
                        logDebug(logicResult.getMessage() + "：" + FileMD5Util.getInstance().getFileMD5(((ArrangerTaskList) logic).getFile()));
                    }
                    if (!isResultShown()) {
                        setPollStage(POLL_FAIL);
                        showMessageDialog(logicResult.getMessage());
                    } else {
                        setCountdownStage(STAGE_TWO);
                        showErrorDialog(logicResult.getMessage());
                    }
                    break;
                }
                // arg1 0 polls again in five seconds, 1 means the arrangement is ready, and -1
                // means generation failed.
                switch (success) {
                    case 0: {
                        logDebug("继续轮询");
                        mainHandler.sendEmptyMessageDelayed(POLL_HANDLER_MSG, POLL_INTERVAL);
                        if (!isResultShown()) {
                            setPollStage(POLL_CONTINUE);
                        }
                        break;
                    }

                    case 1: {
                        logDebug("生成成功");
                        // STAGE_THREE schedules the fill-and-close of the adjustment dialog, whose
                        // close step taps the play button.
                        setCountdownStage(STAGE_THREE);
                        if (ArrangerTaskList.sFlag) {
                            performControlClick();
                        }
                        mainHandler.removeMessages(POLL_HANDLER_MSG);
                        if (!isResultShown()) {
                            setPollStage(POLL_DONE);
                        } else {
                            logicResult.isSuccess();
                        }
                        break;
                    }

                    case -1: {
                        mainHandler.removeMessages(POLL_HANDLER_MSG);
                        logDebug("生成失败：" + FileMD5Util.getInstance().getFileMD5(((ArrangerTaskList) logic).getFile()));
                        if (!isResultShown()) {
                            setPollStage(POLL_FAIL);
                            showMessageDialog(logicResult.getMessage());
                        } else {
                            setCountdownStage(STAGE_TWO);
                            showErrorDialog(logicResult.getMessage());
                            this.showToast("伴奏生成失败！！！");
                        }
                        break;
                    }
                }
            }
            break;
            // Configuration arrived: it fills the style list, updates the beat range and default
            // indexes, then replays the action that asked for it (16 beat, 17 style, 18 submit).
            case 256: { // 配置信息获取成功
                logDebug("配置信息获取成功");
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.cancel();
                }
                ArrayList<StyleEntity> styleList = (ArrayList<StyleEntity>) logicResult.getReturnObject();
                styleAdapter.setStyles(styleList, ((ArrangerTaskList) logic).getDefaultStyle());
                if (beatDialog != null) {
                    beatDialog.setBpmRange(((ArrangerTaskList) logic).getMbpmMin(), ((ArrangerTaskList) logic).getMbpmMax());
                }
                toneValue = ((ArrangerTaskList) logic).getEndIndex();
                allValue = ((ArrangerTaskList) logic).getStartIndex();
                switch (logicResult.getReturnCode()) {
                    default:
                        break;
                    case 17: {
                        onClick(styleView);
                    }
                    break;

                    case 16: {
                        onClick(beatView);
                    }
                    break;
                    case 18: {
                        submitArrangement();
                    }
                    break;
                }
            }
            break;
            case 19: { // 配置信息获取失败
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.cancel();
                }
                switch (logicResult.getReturnCode()) {
                    case 16:
                        showToast(logicResult.getMessage());
                        break;
                    case 17:
                        showToast(logicResult.getMessage());
                        break;
                    case 18:
                        showToast(logicResult.getMessage());
                        break;
                }
            }
            break;
            // Cancels the upload dialog and shows the server message, if any.
            case 3: {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                if (!TextUtils.isEmpty(logicResult.getMessage())) {
                    showToast(logicResult.getMessage());
                }
            }
            break;

            case 2: { // 上传成功
                // With sFlag the upload is the result itself, and the fill-and-close of the upload
                // dialog leads to showResult; otherwise polling starts in five seconds.
                resultPath = (String) logicResult.getReturnObject();
                if (ArrangerTaskList.sFlag) {
                    logDebug("编曲成功");
                    setCountdownStage(STAGE_THREE);
                    setPollStage(POLL_DONE);
                    if (isResultShown()) {
                        performControlClick();
                    }
                } else {
                    logDebug("上传成功开始轮询编曲信息");
                    mainHandler.sendEmptyMessageDelayed(POLL_HANDLER_MSG, POLL_INTERVAL);
                }
            }
            break;

            // An intermediate poll answer: the next poll is sent after one second.
            case 16: {
                logDebug("轮询:" + logicResult.getMessage());
                mainHandler.sendEmptyMessageDelayed(POLL_HANDLER_MSG, 1000);
            }
            break;
        }
    }

    /**
     * True only once the control stub has been inflated and is visible.
     */
    private boolean isResultShown() {
        return controlView != null && controlView.getVisibility() == View.VISIBLE;
    }

    /**
     * Switches to the result view. The first call inflates the stub, binds views, creates the
     * player and wires its listeners in that order, then taps play. Later calls just show it
     * again.
     */
    private void showResult(String path) {
        uiHandler.removeMessages(HANDLER_TIPS_MEG);
        resultPath = path;
        bottomLayout.setVisibility(View.GONE);
        bootomLayout.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
        debugTab.setChecked(true);
        if (controlView == null) {
            controlView = controlStub.inflate();
            bindControlViews(controlView);
            setupPlayer();
            bindControlListeners();
            performControlClick();
        } else {
            controlView.setVisibility(View.VISIBLE);
            // The style list is attached again because the same adapter also serves the style
            // dialog.
            styleRecycler.setAdapter(styleAdapter);
            styleAdapter.notifyDataSetChanged();
        }
        toneText.setText(String.valueOf(toneValue));
        allText.setText(String.valueOf(allValue));
    }

    /**
     * Does nothing until the result controls exist, so early callbacks only affect the dialogs.
     */
    private void performControlClick() {
        if (controlLayout != null) {
            controlLayout.performClick();
        }
    }

    private void showErrorDialog(CharSequence text) {
        LogoutDialog dialog = new LogoutDialog(this);
        dialog.setTitleText(text);
        dialog.show();
    }

    /**
     * Clears both handler queues, hands the logic its final upload call, then releases the
     * metronome, both players, the upload API, the recorder, the worker looper and audio focus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);

        tipList.clear();
        ((ArrangerTaskList) logic).submitUpload();
        release();
        if (playController != null) {
            playController.stop();
            playController.release();
            playController = null;
        }
        if (player != null) {
            mainHandler.removeCallbacks(playbackTick);
            player.stop();
            player.release();
        }
        AudioUploadApi.getInstance().release();
        audioRecorder.release();

        if (mBackgroundHandler != null && mBackgroundHandler.getLooper() != null) {
            mBackgroundHandler.getLooper().quit();
        }

        abandonAudioFocus();
    }

    /**
     * A choice made in the style dialog is only counted. A choice from the result-screen list also
     * starts a new adjustment.
     */
    @Override
    public void checkStyle(StyleEntity entity) {
        if (styleDialog != null && styleDialog.isShowing()) {
            if (entity != null) {
                InspirationStats.chooseStyle(entity.getName());
            }
            return;
        }
        if (entity != null) {
            InspirationStats.tuneChooseStyle(entity.getName());
        }
        adjustArrangement("正在为您更换乐手");
    }

    /**
     * POLL_START shows the upload dialog and starts its ticks. POLL_DONE fills it before closing
     * and showing the result. FAIL, TIMEOUT and CANCEL close it.
     */
    private void setPollStage(int stage) {
        this.pollStage = stage;
        switch (pollStage) {
            case POLL_DONE:
                uiHandler.removeMessages(MSG_POLL_COUNTDOWN);
                uiHandler.sendEmptyMessageDelayed(MSG_POLL_COUNTDOWN_END, 500);
                break;

            case POLL_FAIL:
                uiHandler.removeMessages(MSG_POLL_COUNTDOWN);
                loadingDialog.cancel();
                break;

            case POLL_TIMEOUT:
                loadingDialog.cancel();
                uiHandler.removeMessages(MSG_POLL_COUNTDOWN);
                break;

            case POLL_START:
                recordCountdown = 0;
                loadingDialog.show();
                uiHandler.sendEmptyMessageDelayed(MSG_POLL_COUNTDOWN, 1000);
                break;

            case POLL_CANCEL:
                loadingDialog.cancel();
                break;
        }
    }

    /**
     * STAGE_ONE resets and shows the adjustment dialog and starts one-second ticks. STAGE_TWO
     * closes it. STAGE_THREE fills it, then closes it and taps play.
     */
    private void setCountdownStage(int state) {
        this.stage = state;
        switch (stage) {
            case STAGE_THREE:
                uiHandler.removeMessages(MSG_RECORD_COUNTDOWN);
                uiHandler.sendEmptyMessageDelayed(MSG_RECORD_COUNTDOWN_END, 500);
                break;

            case STAGE_TWO:
                progressDialog.cancel();
                recordCountdown = 0;
                uiHandler.removeMessages(MSG_RECORD_COUNTDOWN);
                break;

            case STAGE_ONE: {
                recordCountdown = 0;
                progressDialog.setMax(recordLimit);
                progressDialog.setProgress(recordCountdown);
                progressDialog.show();
                uiHandler.removeMessages(MSG_RECORD_COUNTDOWN);
                uiHandler.sendEmptyMessageDelayed(MSG_RECORD_COUNTDOWN, 1000);
            }
            break;
        }
    }

    /**
     * Back steps: close the waveform panel, or ask before leaving the result view, or else leave
     * the screen.
     */
    @Override
    public void finish() {
        if (waveDecode.getVisibility() == View.VISIBLE) {
            startMsec = 0;
            resetWave();
            setControlsEnabled(true);
        } else if (isResultShown()) {
            LogoutDialog dialog = new LogoutDialog(this);
            dialog.setTitleText("当前文件未保存，确定离开预览？");
            dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    // Confirming tears down the result view: all queued work is dropped, the
                    // player and recorder are stopped, the record controls return, and
                    // replyParameter restores the defaults.
                    controlView.setVisibility(View.GONE);
                    uiHandler.removeMessages(MSG_RECORD_COUNTDOWN);
                    mainHandler.removeCallbacks(playbackTick);
                    mainHandler.removeMessages(POLL_HANDLER_MSG);
                    mainHandler.removeMessages(MSG_POLL_COUNTDOWN_END);
                    mainHandler.removeCallbacksAndMessages(null);
                    uiHandler.removeCallbacksAndMessages(null);
                    player.stop();
                    audioRecorder.stopRecord();
                    bottomLayout.setVisibility(View.VISIBLE);
                    bootomLayout.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.GONE);
                    recordTab.setChecked(true);
                    volumeSeek.setProgress(3);
                    replyParameter();
                }
            });
            dialog.show();
        } else {
            super.finish();
        }
    }

    /**
     * Shared switch for mainHandler, uiHandler and the dialogs, always reporting the message as
     * handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_STYLE_CANCEL:
                this.styleTab.setChecked(false);
                this.styleTab.setEnabled(false);
                this.retakeTab.setEnabled(true);
                this.retakeTab.setChecked(false);
                break;

            case MSG_BEAT_CANCEL:
                this.beatTab.setChecked(false);
                this.beatTab.setEnabled(false);
                this.retakeTab.setEnabled(true);
                this.retakeTab.setChecked(false);
                // The beat dialog passes its choices in arg1 (metre) and arg2 (tempo).
                this.metre = msg.arg1;
                this.tempo = msg.arg2;
                break;

            case MSG_RECORD_COUNTDOWN: {
                recordCountdown++;
                progressDialog.setProgress(recordCountdown);
                // The timeout fires on the tick after the limit, so with recordLimit 20 the 21st
                // second fails the adjustment, shows the network error and stops polling.
                if (recordCountdown > recordLimit) {
                    setCountdownStage(STAGE_TWO);
                    showErrorDialog(getString(R.string.http_fail_net));
                    mainHandler.removeMessages(POLL_HANDLER_MSG);
                    MyApplication.getRequestQueenManager().cancelAll(pollTag);
                    logDebug("倒计时结束，停止轮询");
                } else {
                    uiHandler.sendEmptyMessageDelayed(MSG_RECORD_COUNTDOWN, 1000);
                }
            }
            break;

            case MSG_RECORD_COUNTDOWN_END: {
                // The bar is set to full, and the close step follows one second later.
                recordCountdown = recordLimit;
                progressDialog.setProgress(recordCountdown);
                uiHandler.removeMessages(MSG_RECORD_COUNTDOWN);
                uiHandler.sendEmptyMessageDelayed(MSG_RECORD_COUNTDOWN_CLOSE, 1000);
            }
            break;

            case MSG_RECORD_COUNTDOWN_CLOSE: {
                // Tapping play starts the newly adjusted result as the dialog closes.
                performControlClick();
                progressDialog.cancel();
                recordCountdown = 0;
            }
            break;

            case MSG_POLL_COUNTDOWN: {
                pollCountdown++;
                loadingDialog.setProgress(pollCountdown);
                // With pollLimit 70 the 71st tick times out, cancels polling and shows the retry
                // dialog.
                if (pollCountdown > pollLimit) {
                    setPollStage(POLL_TIMEOUT);
                    showMessageDialog(getString(R.string.http_fail_net));
                    logDebug("轮询超时");
                    MyApplication.getRequestQueenManager().cancelAll(pollTag);
                    mainHandler.removeMessages(POLL_HANDLER_MSG);
                } else {
                    uiHandler.sendEmptyMessageDelayed(MSG_POLL_COUNTDOWN, 1000);
                }
            }
            break;

            case MSG_POLL_COUNTDOWN_END: {
                pollCountdown = pollLimit;
                loadingDialog.setProgress(pollCountdown);
                uiHandler.removeMessages(MSG_POLL_COUNTDOWN);
                uiHandler.sendEmptyMessageDelayed(MSG_POLL_COUNTDOWN_CLOSE, 1000);
            }
            break;

            case MSG_POLL_COUNTDOWN_CLOSE: {
                loadingDialog.cancel();
                pollCountdown = 0;
                // The arrangement is shown once the full bar has been visible for one second.
                showResult(resultPath);
            }
            break;

            // Sends the next status request under pollTag; onLogicCallback decides whether to
            // schedule another.
            case POLL_HANDLER_MSG: { // 开始轮询
                ((ArrangerTaskList) logic).submitComment(pollTag);
            }
            break;

            case HANDLER_TIPS_MEG: { // 轮换提示语
                tipIndex++;
                // With four tips the index runs 0, 1, 2, 3 and then wraps back to 0.
                if (tipIndex == tipList.size()) {
                    tipIndex = 0;
                }
                tipsText.setText(tipList.get(tipIndex));
                uiHandler.sendEmptyMessageDelayed(HANDLER_TIPS_MEG, 3000);
            }
            break;

            case MSG_WAVE_DECODE:
            {
                // Gives the waveform its width, audio and density, then reads its pixel width for
                // clampMarker and starts a preview from the split point.
                waveformView.setmWidth(screenWidth);
                waveformView.setSoundFile(this.soundFile);
                waveformView.setDensity(this.density);
                waveWidth = waveformView.getMaxPixels();
                updateMarkerPosition();
                markerTouchEnd(mStartMarker);
            }
            break;
        }
        return true;
    }

    /**
     * Retry dialog. After a poll timeout it restarts the countdown and polls at once; after any
     * other failure it uploads the whole take again.
     */
    private void showMessageDialog(CharSequence text) {
        LogoutDialog dialog = new LogoutDialog(this);
        dialog.setTitleText(text);
        dialog.show();
        dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                pollCountdown = 0;
                loadingDialog.setProgress(0);
                if (pollStage == POLL_TIMEOUT) {
                    setPollStage(POLL_START);
                    mainHandler.sendEmptyMessage(POLL_HANDLER_MSG);
                } else {
                    submitArrangement();
                }
            }
        });
    }

    /**
     * The wake lock is held only while this screen is in the foreground, and onPause releases it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    private void logDebug(String message) {
        KGLog.d(TAG, message + "\n");
        if (!TextUtils.isEmpty(message)) {

        }
    }

    private ImageView recordIcon;

    /**
     * Metronome settings passed to BeatTask. defaultBpm replaces tempos outside 60..120.
     */
    private short defaultBpm = 120;
    private short beatCount = 4;
    private short beatUnit = 4;
    private double minBpm = 140;
    private double maxBpm = 444;
    /**
     * beatStartTime is set by start(). beatLatency is the delay until the first "1" from the
     * generator, and beatDetected keeps it from being measured again.
     */
    private long beatStartTime;
    private long beatLatency;
    private boolean beatDetected = false;

    /**
     * Runs on the thread that created the activity. It measures the latency once per start, on the
     * first message whose text is "1".
     */
    private Handler beatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            if (!beatDetected && !TextUtils.isEmpty(data) && data.equals("1")) {
                beatLatency = System.currentTimeMillis() - beatStartTime;
                KGLog.d("节拍器补偿：" + beatLatency);
                beatDetected = true;
            }
        }
    };

    /**
     * Clears the latency, notes the start time and runs the task. The tempo is then applied
     * directly, so it takes effect without waiting for the background setup.
     */
    @Override
    public void start(int bpm) {
        beatLatency = 0;
        beatStartTime = System.currentTimeMillis();
        // From API 11, executeOnExecutor runs the task on the thread pool rather than the serial
        // default.
        if (Build.VERSION.SDK_INT >= 11) {
            beatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bpm);
        } else {
            this.beatTask.execute(bpm);
        }
        this.beatTask.setBeatBpm(bpm);
    }

    /**
     * Releases the current metronome and replaces the task, because an AsyncTask cannot be
     * executed twice.
     */
    @Override
    public void stop() {
        this.beatTask.releaseBeat();
        beatDetected = false;
        this.beatTask = new BeatTask();
    }

    /**
     * Releases the metronome on destroy without creating a new task, and clears the latency.
     */
    public void release() {
        beatLatency = 0;

        this.beatTask.releaseBeat();
        beatDetected = false;
    }


}
