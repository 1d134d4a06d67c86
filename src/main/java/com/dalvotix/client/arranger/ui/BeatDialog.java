/*
 * A bottom-sheet metronome: a seek bar picks a beats-per-minute value between minBpm and maxBpm,
 * and a toggle starts or stops the injected BeatPlayer at that value. The on/off state exists only
 * as the text of metronomeStatus ("开启" on, "关闭" off), and every listener compares against that
 * text. Starting a drag on the bar stops playback. While dragging, bpm and its label follow the
 * bar, and releasing restarts the player at the new value if the toggle reads on. On dismiss the
 * player is stopped, and message 2 with the on flag and the bpm goes to the handler passed to the
 * constructor.
 */
package com.dalvotix.client.arranger.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.arranger.beatplayer.BeatPlayer;
import com.dalvotix.client.arranger.stats.InspirationStats;
import com.dalvotix.client.util.ToolUtils;

/**节拍器dialog*/

public class BeatDialog extends Dialog {
    private TextView beatText;
    private LinearLayout metronomeToggle;
    private TextView metronomeStatus;
    private ImageView metronomeIcon;
    private ProgressBar volumeBar;
    private SeekBar volumeSeek;
    private BeatPlayer beatPlayer;
    private int minBpm = 60; //最小bpm
    private int maxBpm = 120; //最大bpm
    /**
     * Once the bar has moved, this is always minBpm plus the bar progress. Before that it keeps
     * its initial 60, even if setBpmRange has changed minBpm.
     */
    private int bpm = 60;  //bpm
    /**
     * This receives message 2 when the dialog closes. It must be non-null, because onDismiss calls
     * obtainMessage on it without a check.
     */
    private Handler handler;

    public BeatDialog(Context context, Handler handler) {
        super(context, R.style.dialogStyle2);
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_beat_arranger);
        beatText = (TextView) findViewById(R.id.beatTv);

        beatText.setBackgroundResource(R.drawable.danku_btn_press);
        beatText.setText(String.format("%s拍", bpm));
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        metronomeToggle = (LinearLayout) findViewById(R.id.metLayout);
        metronomeStatus = (TextView) findViewById(R.id.metTv);
        metronomeIcon = (ImageView) findViewById(R.id.metIv);
        volumeBar = (ProgressBar) findViewById(R.id.recordVolumePB);
        volumeSeek = (SeekBar) findViewById(R.id.recordVolumeSB);
        // Both bars span max - min steps, so progress 0 means minBpm and full progress means
        // maxBpm. With 60 and 120 there are 60 steps.
        volumeBar.setMax(maxBpm - minBpm);
        volumeSeek.setMax(maxBpm - minBpm);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        bindListeners();
    }

    /**
     * This may be called before or after the dialog is created. Before onCreate the bars do not
     * exist, so only the fields change, and onCreate then sets the maxima from them. Afterwards
     * both maxima are updated in place. Neither bpm nor the current progress is touched.
     */
    public void setBpmRange(int min, int max) {
        minBpm = min;
        maxBpm = max;
        if (this.volumeBar != null) {
            this.volumeBar.setMax(max - min);
            this.volumeSeek.setMax(maxBpm - minBpm);
        }
    }

    /**
     * This acts only once the views exist. It returns both bars to 0 and shows the off label and
     * icon. If the progress was not already 0, the seek bar's change listener fires and bpm goes
     * back to minBpm.
     */
    public void reset() {
        if (this.volumeBar != null) {
            this.volumeBar.setProgress(0);
            this.volumeSeek.setProgress(0);
            metronomeStatus.setText("关闭");
            metronomeIcon
                    .setImageResource(R.drawable.beat_icon_off);
        }
    }

    public void setBeatPlayer(BeatPlayer beatPlayer) {
        this.beatPlayer = beatPlayer;
    }


    private void bindListeners() {
        // A tap flips between the two known labels. Any other text leaves the state unchanged.
        metronomeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单击开关
                if (metronomeStatus.getText().equals("开启")) {
                    metronomeStatus.setText("关闭");
                    InspirationStats.closeInspirationBeat();
                    if (beatPlayer != null) {
                        beatPlayer.stop();
                    }
                    metronomeIcon.setImageResource(R.drawable.beat_icon_off);
                } else if (metronomeStatus.getText().equals("关闭")) {
                    metronomeStatus.setText("开启");
                    metronomeIcon.setImageResource(R.drawable.beat_icon_on);
                    if (beatPlayer != null) {
                        // Playback starts at whatever bpm the bar last produced.
                        beatPlayer.start(bpm);
                    }

                }

            }
        });
        //上半部分关闭
        findViewById(R.id.null_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.bootm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // This runs for every way the dialog closes, including outside touches and both close
        // views. The player is always stopped here. The receiver gets arg1 = 1 if the toggle read
        // on at close (else 0) and arg2 = bpm, and decides what to do next.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // 对话框关闭
                if (beatPlayer != null) {
                    beatPlayer.stop();
                }
                //节拍器是否开启
                Message msg = handler.obtainMessage(2);
                msg.arg1 = metronomeStatus.getText().equals("开启") ? 1 : 0;
                msg.arg2 = bpm;
                handler.sendMessage(msg);
            }

        });
        volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the player restarts only while the toggle reads on and bpm is
                // positive.
                if (metronomeStatus.getText().equals("开启")) {
                    if (bpm > 0 && beatPlayer != null) {

                        beatPlayer.start(bpm);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Playback stops as soon as a drag begins, even when the toggle is off, so the
                // in-between values are never played.
                if (beatPlayer != null) {
                    beatPlayer.stop();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The progress bar mirrors the seek bar.
                volumeBar.setProgress(progress);
                // For example, minBpm 60 and progress 25 give bpm 85 and the label "85拍".
                bpm = minBpm + progress;
                beatText.setText(String.format("%s拍", bpm));
            }
        });

    }
}
