/*
 * Builds its record panel in code inside R.id.content and drives one AudioControler, with the
 * record button toggling between startTake and stopTake. The controller's listener callbacks are
 * posted through mainHandler before they touch views. A finished or maximum-length take swaps the
 * panel for RecordMakeFragment, and fragmentBackRec or fragmentRemakeRec swap it back. recordPath
 * and recording are shared across these steps: recordPath names the latest take's file, and
 * recording decides what the button does next. The drafts path skips recording entirely and
 * returns the chosen draft at once.
 */
package com.dalvotix.client.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.kk.component.audiorecord.AudioControler;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.DraftsEntity;
import com.dalvotix.client.community.entity.SendRecordEntity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.util.ConfigManager;

import java.io.File;

/**
 * 录音发帖: records one voice take (MP3, at most ConfigManager.getVoiceMax ms), then opens
 * RecordMakeFragment ("key_file_path") to cut it. The saved cut, or a draft chosen from
 * DraftsActivity, goes back to the caller with result code 100 and a SendRecordEntity under
 * "record_file_path". A phone call or a loss of audio focus stops the take in progress.
 */
public class RecordCommunityActivity extends BaseRecordActivity {

    /**
     * Matched in onActivityResult, so only an answer from DraftsActivity is read there.
     */
    private static final int REQUEST_DRAFTS = 103;

    /**
     * All listener callbacks reach views only through this handler, in the order they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AudioControler audioControler;
    private View recordPanel;
    private TextView timeView;
    private TextView recordView;
    /**
     * Set anew by each startTake and cleared by fragmentRemakeRec. openMakeFragment refuses to
     * open the cutting page while it is null or names no file.
     */
    private String recordPath;
    /**
     * True from startTake until stopTake, showOnMain or openMakeFragment resets it. Both the
     * record button and pauseRecording read it.
     */
    private boolean recording;
    /**
     * Non-null only while the cutting page is shown, so closeMakeFragment removes it at most once.
     */
    private RecordMakeFragment makeFragment;

    @Override
    protected int createContetntView() {
        return R.layout.activity_plate_more;
    }

    @Override
    protected BaseLogic creatLogic() {
        // Nothing here goes to the server, so there is no logic object and onLogicCallback stays
        // empty.
        return null;
    }

    @Override
    public void onLogicCallback(LogicResult result, int callbackType) {
    }

    @Override
    protected void readIntentData(Intent intent) {
    }

    @Override
    protected void initClass() {
    }

    @Override
    protected void findViews() {
        findLayerViews();
    }

    @Override
    protected void initViews() {
        titleView.setText("录音");
        // The panel shares R.id.content with the cutting page, which openMakeFragment later places
        // in that same container.
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        timeView = new TextView(this);
        timeView.setGravity(Gravity.CENTER);
        timeView.setTextSize(30);
        timeView.setText("00:00");
        panel.addView(timeView);
        recordView = new TextView(this);
        recordView.setGravity(Gravity.CENTER);
        recordView.setTextSize(18);
        recordView.setText("开始录音");
        panel.addView(recordView);
        TextView draftsView = new TextView(this);
        draftsView.setGravity(Gravity.CENTER);
        draftsView.setText("草稿箱");
        draftsView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                toDraftsActivity();
            }
        });
        panel.addView(draftsView);
        recordPanel = panel;
        ((ViewGroup) findViewById(R.id.content)).addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recordView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (recording) {
                    stopTake();
                } else {
                    startTake();
                }
            }
        });
    }

    @Override
    protected void beginAction() {
    }

    @Override
    protected boolean setIsFragment() {
        return true;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    private void startTake() {
        // The controller is created on the first take and reused for every later one until
        // onDestroy releases it.
        if (audioControler == null) {
            createAudioControler();
        }
        File folder = new File(ImageConfig.CACHE_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The file is named by the current time in milliseconds, so each take gets a new file. An
        // older take that was never given up stays in the cache.
        recordPath = ImageConfig.CACHE_PATH + System.currentTimeMillis() + ".mp3";
        // getVoiceMax is in milliseconds and the controller wants seconds. For example, 60000
        // becomes 60.0.
        audioControler.setMaxRecoreTime(ConfigManager.getInstance().getVoiceMax() / 1000f);
        audioControler.startRecord(recordPath);
        recording = true;
        timeView.setText("00:00");
        recordView.setText("停止录音");
    }

    private void stopTake() {
        // stopRecord is called only when a take is running, yet the flag and label are reset in
        // every case.
        if (audioControler != null && recording) {
            audioControler.stopRecord();
        }
        recording = false;
        recordView.setText("开始录音");
    }

    private void createAudioControler() {
        audioControler = new AudioControler();
        // Both recordSuccess and recordTimeIsMaxLong lead to the cutting page. Short, failed or
        // refused takes only show a message and reset the button, and the remaining callbacks do
        // nothing.
        audioControler.setAudioControlerListener(new AudioControler.IAudioControlerListener() {
            @Override
            public void getFileSize(long size) {
            }

            @Override
            public void recordStop(float duration) {
                KGLog.d(TAG, "recordStop duration :" + duration);
            }

            @Override
            public void recordSuccess() {
                openMakeFragment();
            }

            @Override
            public void recordTimeIsShort() {
                showOnMain("录音时间太短");
            }

            @Override
            public void recordTimeIsMaxLong() {
                // The message and the cutting page are posted one after the other, so the toast
                // runs first on the main thread.
                showOnMain("亲，你的录音已达到上限");
                openMakeFragment();
            }

            @Override
            public void readFial() {
                showOnMain("录音失败");
            }

            @Override
            public void noPermission() {
                showOnMain("没有录音权限");
            }

            @Override
            public void onPlay() {
            }

            @Override
            public void playStop() {
            }

            @Override
            public void palyPause() {
            }

            @Override
            public void playDuration(float duration) {
            }

            @Override
            public void recordDuration(final float seconds) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Fractions are dropped before formatting. For example, 75.6 seconds
                        // becomes 75 and shows as "01:15".
                        int s = (int) seconds;
                        timeView.setText(String.format("%02d:%02d", s / 60, s % 60));
                    }
                });
            }

            @Override
            public void writeStart() {
            }

            @Override
            public void getMaxAmplitude(int maxAmplitude) {
            }

            @Override
            public void createAudioRecordFail() {
                showOnMain("录音失败");
            }
        });
    }

    private void showOnMain(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every message here ends the take, which is why the flag and label are reset
                // together with the toast.
                recording = false;
                recordView.setText("开始录音");
                showToast(msg);
            }
        });
    }

    /**
     * The written take goes to the cutting page, which replaces the record panel.
     */
    private void openMakeFragment() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                recording = false;
                recordView.setText("开始录音");
                // The button is reset before this check, so a finishing page, a missing path or an
                // unwritten file leaves the user back at the record panel.
                if (isFinishing() || recordPath == null || !new File(recordPath).isFile()) {
                    return;
                }
                makeFragment = new RecordMakeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("key_file_path", recordPath);
                makeFragment.setArguments(bundle);
                // Hiding the panel keeps it from showing beside the fragment in the shared
                // container. commitAllowingStateLoss lets the commit go through even if the
                // activity's state was already saved.
                recordPanel.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, (Fragment) makeFragment, "RecordMakeFragment")
                        .commitAllowingStateLoss();
            }
        });
    }

    private void closeMakeFragment() {
        if (makeFragment != null) {
            // The panel reappears with its timer at zero. recordPath is left as it is, so each
            // caller decides what happens to the take.
            getSupportFragmentManager().beginTransaction().remove((Fragment) makeFragment).commitAllowingStateLoss();
            makeFragment = null;
        }
        recordPanel.setVisibility(View.VISIBLE);
        timeView.setText("00:00");
    }

    /**
     * 草稿箱: the chosen draft comes back in onActivityResult.
     */
    public void toDraftsActivity() {
        startActivityForResult(new Intent(this, DraftsActivity.class), REQUEST_DRAFTS);
    }

    /**
     * The cutting page was given up: back to the record panel, the take kept on disk.
     */
    public void fragmentBackRec() {
        closeMakeFragment();
    }

    /**
     * The take was given up: its file is deleted and the record panel is shown for a new one.
     */
    public void fragmentRemakeRec() {
        closeMakeFragment();
        if (recordPath != null) {
            // Once the file is deleted and the path cleared, no later openMakeFragment can reach
            // it, and the next take gets a new file.
            new File(recordPath).delete();
            recordPath = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a draft result that carries data is used. Cancelling the drafts page leaves this
        // page open as it was.
        if (requestCode == REQUEST_DRAFTS && resultCode == DraftsActivity.RESULT_DRAFTS && data != null) {
            DraftsEntity draft = data.getParcelableExtra(DraftsActivity.KEY_DRAFTS_ENTITY);
            if (draft != null) {
                Intent intent = new Intent();
                // A draft returns the same way a cut take does: a SendRecordEntity built from its
                // path and length, under result code 100.
                intent.putExtra("record_file_path", new SendRecordEntity(draft.path, draft.len));
                setResult(100, intent);
                finish();
            }
        }
    }

    /**
     * After a call there is nothing to pick up again: the take it stopped is already on its way to
     * the cutting page, and a new take starts from the record button.
     */
    @Override
    protected void resumeRecording() {
    }

    /**
     * A call or a loss of audio focus stops the take in progress.
     */
    @Override
    protected void pauseRecording() {
        // Stopping here goes through stopTake, so the button shows "开始录音" again after the
        // interruption.
        if (recording) {
            stopTake();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioControler != null) {
            // A take still running is stopped before release, so its file is written out before
            // the controller is freed.
            if (recording) {
                audioControler.stopRecord();
            }
            audioControler.release();
        }
    }
}
