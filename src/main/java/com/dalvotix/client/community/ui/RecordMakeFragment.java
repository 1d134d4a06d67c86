/*
 * Lets the user trim a recorded audio file, preview the trimmed range, apply a voice preset and
 * save the result as a draft. Loading runs in two steps. loadData posts what=1 to WorkerHandler,
 * and processLoadMessage decodes a SoundFile on the worker thread and posts what=1 to uiHandler.
 * handleMessage then resets the markers and calls loadAudio, which posts what=2 to start the 100
 * ms updateRunnable loop and, when arg1 is 3, to start playback. Picking a preset runs ProcessTask
 * through SoundTouch into tonePath and sends that file back through the same load path. Marker and
 * waveform callbacks move startFrame/endFrame, and updateDisplay draws from them. saveRecording
 * writes the selected range as WAV on a new thread, converts it to m4a with MediaConvert, and
 * finishWithFile stores a draft and finishes the activity.
 */
package com.dalvotix.client.community.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.zaltatro.android.player.DeviceUtils;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.PlayerWrapper;
import com.zaltatro.common.player.kugouplayer.MediaConvert;
import com.zaltatro.common.player.kugouplayer.MediaProbe;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.audio.SoundFile;
import com.dalvotix.client.audio.WavSoundFile;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.adapter.ToneItemAdapter;
import com.dalvotix.client.community.drafts.DraftsDao;
import com.dalvotix.client.community.entity.DraftsEntity;
import com.dalvotix.client.community.entity.SendRecordEntity;
import com.dalvotix.client.community.entity.ToneItem;
import com.dalvotix.client.community.widget.MarkerView;
import com.dalvotix.client.community.widget.WaveformView;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.TimeUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.OffsetDecoration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.surina.soundtouch.SoundTouch;

/**
 * Implements Handler.Callback so uiHandler can forward its messages into handleMessage. Marker and
 * waveform touch, key and draw events arrive through the MarkerListener and WaveformListener
 * callbacks.
 */
public class RecordMakeFragment extends SingBaseSupportFragment implements Handler.Callback, MarkerView.MarkerListener, WaveformView.WaveformListener {
    /**
     * Set to true only by the player start listener, and cleared by pausePlayback, stopPlayback
     * and the error listener. It decides whether the play button pauses or plays and whether
     * updateDisplay tracks the playback cursor.
     */
    private boolean isPlaying = false;
    public boolean scrubbing;
    protected TextView titleText;
    protected ImageView backButton3;
    protected TextView helpButton2;
    /**
     * Background looper for processLoadMessage. It is started in initState2 and its looper is quit
     * in onDestroy.
     */
    private HandlerThread workerThread;
    public WorkerHandler workerHandler;
    protected boolean processing = false;
    public boolean fadeIn = false;
    public boolean fadeOut = false;
    private long touchDownTime;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    private LogoutDialog confirmDialog;
    /**
     * Chooses the label prefix in buildDurationText. Pressing a marker and loadAudio set it to
     * false, so the label changes once the user touches the selection.
     */
    public boolean smartTrimmed = true;
    private Dialog dialog;
    private ArrayList<ToneItem> toneItems;
    private ToneItemAdapter toneAdapter;
    private File recordFile;
    private SoundFile soundFile;
    /**
     * Output of every SoundTouch pass. After a successful pass recordFile points here, and this
     * file is reloaded and played.
     */
    String tonePath = FileUtil.RECORD_DIR_PATH_CACHE + "kugou_tone_proceeded_temp.wav";
    String convertedPath = FileUtil.RECORD_DIR_PATH_CACHE + "kugou_converted_temp.m4a";
    String effectPath = FileUtil.RECORD_DIR_PATH_CACHE + "kugou_effect_proceeded_temp.wav";
    private float density;
    private int screenWidth;
    private MediaConvert mediaConvert;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Every UI-side message, including what=1 and what=2 and the posted runnables, goes through it
     * into the fragment's handleMessage.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RecordMakeFragment.this.handleMessage(msg);
        }
    };
    String manufacturer;
    private RelativeLayout waveLayout;
    private LinearLayout toneLayout;
    private RecyclerView toneRecycler;
    private WaveformView waveform;
    private MarkerView startMarker;
    private ImageView startMarkerStroke;
    private TextView startTimeText;
    /**
     * Horizontal start position in waveform coordinates, including waveform.startPadding.
     * updateDisplay uses it directly as the marker's left edge before centring the marker.
     */
    private int startFrame;
    /**
     * Start of the selection in ms, derived from startFrame minus startPadding through
     * waveform.msToPixels. saveRecording and the duration label read this value rather than
     * startFrame.
     */
    private int startTimeMs;
    private int startScrollOffset;
    /**
     * Snapshot of startFrame taken in onPressed. onMoved adds the finger's travel to it, so a drag
     * is measured from where it began and not from the last move event.
     */
    private int startMarkerFrame;
    private float touchStartX;
    private MarkerView endMarker;
    private ImageView endMarkerStroke;
    private TextView endTimeText;
    private int endFrame;
    private int endTimeMs;
    private int endMarkerFrame;
    private TextView durationText;
    /**
     * Waveform frame count taken from waveform.getFrameCount() in loadAudio. Every clamp uses
     * maxFrames + startPadding as the rightmost position.
     */
    private int maxFrames;
    /**
     * Last start and end positions written to the time labels; -1 forces updateRunnable to rewrite
     * the labels on its next tick.
     */
    private int lastStartFrame;
    private int lastEndFrame;
    private int targetOffset;
    private int flingOffset;
    private int waveformWidth;
    /**
     * Play window in ms computed by startPlayback. updateDisplay stops playback once the reported
     * position reaches playEndMs.
     */
    private int playStartMs;
    private int playEndMs;
    /**
     * Horizontal scroll offset subtracted from marker positions. loadAudio and onDrawFinished both
     * set it back to 0.
     */
    private int playOffsetMs;
    /**
     * The player is opened at playStartMs, so its current position counts from there. Adding this
     * base gives the absolute time: for a start of 2000 ms and a reported position of 500, the
     * cursor is at 2500 ms.
     */
    private int playbackBaseMs;
    private PlayerWrapper player;
    /**
     * Set to true in processLoadMessage before the player is obtained. startPlayback skips
     * playback while it is false.
     */
    private boolean playerReady;
    private boolean dragging;
    private SoundTouch soundTouch;
    /**
     * 速度
     */
    protected String toneSpeed = "100";
    /**
     * 音调
     */
    protected String tonePitch = "-0.318";
    /**
     * Shortest selection in ms that saveRecording accepts, read from ConfigManager in initState2.
     */
    private int minVoiceMs;
    private boolean endMarkerActive = true;
    private float endTouchX;
    private boolean markerDragging;
    private ImageView remakeIcon;
    private ImageView recordIcon;
    private ImageView saveIcon;
    private String filePath;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so the container's layout params are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.fragment_record_make, null);
        return view;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        // The caller must supply "key_file_path". It is the source of every SoundTouch pass, while
        // recordFile later moves to tonePath.
        filePath = bundle.getString("key_file_path");
        recordFile = new File(filePath);
    }

    @Override
    protected void initState2() {
        manufacturer = Build.MANUFACTURER;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        // Screen width in pixels, handed to the waveform as its width when a file finishes
        // loading.
        screenWidth= dm.widthPixels;
        initToneList();
        workerThread = new HandlerThread("activity worker:" + this.getClass().getSimpleName());
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper());
        minVoiceMs = ConfigManager.getInstance().getVoiceMin();
    }

    @Override
    protected void initViews(View view) {
        waveLayout = view.findViewById(R.id.waveLayout);
        waveform = view.findViewById(R.id.waveformView);
        startMarker =view.findViewById(R.id.startmarker);
        startMarkerStroke =view.findViewById(R.id.startmarker_stroke);
        startTimeText =view.findViewById(R.id.mTextView_start);
        endMarker =view.findViewById(R.id.endmarker);
        endMarkerStroke =view.findViewById(R.id.endmarker_stroke);
        endTimeText =view.findViewById(R.id.mTextView_stop);
        durationText =view.findViewById(R.id.mTextLenght);
        toneLayout =view.findViewById(R.id.toneLayout);
        toneRecycler =view.findViewById(R.id.recyclerTone);
        remakeIcon =view.findViewById(R.id.icon_remake);
        recordIcon =view.findViewById(R.id.icon_recorded);
        saveIcon =view.findViewById(R.id.icon_save);
        titleText =view. findViewById(R.id.client_layer_title_text);
        backButton3 = view.findViewById(R.id.client_layer_back_button);
        helpButton2 =view. findViewById(R.id.client_layer_help_button);
    }

    @Override
    protected void initListeners() {
        startMarkerStroke.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        endMarkerStroke.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        titleText.setText("裁剪");
        helpButton2.setText("草稿箱");
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();

        // Builds the horizontal preset list. A tap stops playback, clears every isSel flag, marks
        // the tapped row and runs that preset with bPlay set to true, so the converted file starts
        // playing when it is ready.
        toneRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.HORIZONTAL, false));
        toneAdapter = new ToneItemAdapter(getActivity(), toneItems,tag);
        toneAdapter.setListener(new AdapterListener() {
            @Override
            public void itemCallBack(ItemHolder holder) {
                resetPlayback();
                if (holder != null && holder.getData() instanceof ToneItem) {
                    // Clears every row before marking the tapped one, so exactly one preset shows
                    // as selected after notifyDataSetChanged.
                    for (int i = 0; i < toneItems.size(); i++) {
                        toneItems.get(i).setIsSel(false);
                    }
                    CommunityStats.reportPostGatherEditChoice(holder.getPosition());
                    toneItems.get(holder.getPosition()).setIsSel(true);
                    toneAdapter.notifyDataSetChanged();
                    applyTone(((ToneItem) holder.getData()).setbPlay(true));
                }
            }
        });
        toneRecycler.addItemDecoration(new OffsetDecoration(0, ToolUtils.dip2px(getActivity(), 12),0,0));
        toneRecycler.setAdapter(toneAdapter);
    }

    @Override
    protected void initAdapter() {
        // Registers this fragment for waveform and marker events, then wires the buttons: drafts,
        // back and re-record, which both ask for confirmation first, play/pause, and save.
        waveform.setListener(this);
        startMarker.setListener(this);
        endMarker.setListener(this);

        helpButton2.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (getActivity() instanceof RecordCommunityActivity) {
                    ((RecordCommunityActivity) getActivity()).toDraftsActivity();
                }
            }
        });
        backButton3.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // A new dialog is built on each click. Only the confirm path tells the activity to
                // go back and stops playback; cancelling leaves the edit untouched.
                confirmDialog = new LogoutDialog(getActivity());
                confirmDialog.setTitle("确定放弃目前编辑？");
                confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        if (getActivity() instanceof RecordCommunityActivity) {
                            ((RecordCommunityActivity) getActivity()).fragmentBackRec();
                            resetPlayback();
                        }
                    }
                });
                confirmDialog.show();
            }
        });
        remakeIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                confirmDialog = new LogoutDialog(getActivity());
                confirmDialog.setTitle("确定放弃目前录音？");
                confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        if (getActivity() instanceof RecordCommunityActivity) {
                            ((RecordCommunityActivity) getActivity()).fragmentRemakeRec();
                            resetPlayback();
                        }
                    }
                });
                confirmDialog.show();
            }
        });
        recordIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // One button serves as both play and pause, chosen by isPlaying.
                if (isPlaying) {
                    pausePlayback();
                } else {
                    togglePlayback();
                }
            }
        });
        saveIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                CommunityStats.reportPostGatherSoundSave(3);
                // The yyyyMMddHHmmssSSS pattern yields only digits, so makeOutputPath keeps the
                // whole timestamp as the file name.
                saveRecording(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(System.currentTimeMillis()));
            }
        });
    }

    @Override
    protected void loadData() {
        Message msg = new Message();
        msg.what=1;
        msg.arg1 = 4;
        msg.obj = filePath;
        sendToWorker(msg);
    }

    /**
     * Eight presets, the first selected. Speeds are percentages and pitches are semitones. The
     * first preset's "100" and "-0.318" match the default toneSpeed and tonePitch.
     */
    private void initToneList() {
        toneItems = new ArrayList<>();

        ToneItem toneItem0 = new ToneItem();
        toneItem0.setToneName("原声");
        toneItem0.setToneSpeed("100");
        toneItem0.setTonePitch("-0.318");
        toneItem0.setIsSel(true);
        toneItem0.setImgDrawable(R.drawable.ring_tone_oral);
        toneItems.add(toneItem0);

        ToneItem toneItem1 = new ToneItem();
        toneItem1.setToneName("男生");
        toneItem1.setToneSpeed("100");
        toneItem1.setTonePitch("-4");
        toneItem1.setIsSel(false);
        toneItem1.setImgDrawable(R.drawable.ring_tone_man);
        toneItems.add(toneItem1);

        ToneItem toneItem2 = new ToneItem();
        toneItem2.setToneName("女生");
        toneItem2.setToneSpeed("100");
        toneItem2.setTonePitch("3.5");
        toneItem2.setIsSel(false);
        toneItem2.setImgDrawable(R.drawable.ring_tone_women);
        toneItems.add(toneItem2);

        ToneItem toneItem3 = new ToneItem();
        toneItem3.setToneName("酷小狗");
        toneItem3.setToneSpeed("120");
        toneItem3.setTonePitch("5.2");
        toneItem3.setIsSel(false);
        toneItem3.setImgDrawable(R.drawable.ring_tone_kugou);
        toneItems.add(toneItem3);

        ToneItem toneItem4 = new ToneItem();
        toneItem4.setToneName("小熊");
        toneItem4.setToneSpeed("100");
        toneItem4.setTonePitch("-8.256");
        toneItem4.setIsSel(false);
        toneItem4.setImgDrawable(R.drawable.ring_tone_little_bear);
        toneItems.add(toneItem4);

        ToneItem toneItem5 = new ToneItem();
        toneItem5.setToneName("小猪");
        toneItem5.setToneSpeed("100");
        toneItem5.setTonePitch("-12");
        toneItem5.setImgDrawable(R.drawable.ring_tone_little_pig);
        toneItem5.setIsSel(false);
        toneItems.add(toneItem5);

        ToneItem toneItem6 = new ToneItem();
        toneItem6.setToneName("快速");
        toneItem6.setToneSpeed("120");
        toneItem6.setTonePitch("-0.318");
        toneItem6.setIsSel(false);
        toneItem6.setImgDrawable(R.drawable.ring_tone_high_speed);
        toneItems.add(toneItem6);

        ToneItem toneItem7 = new ToneItem();
        toneItem7.setToneName("慢速");
        toneItem7.setToneSpeed("80");
        toneItem7.setTonePitch("-0.318");
        toneItem7.setIsSel(false);
        toneItem7.setImgDrawable(R.drawable.ring_tone_low_speed);
        toneItems.add(toneItem7);
    }
    /**
     * Runs on the worker thread through WorkerHandler. Only what == 1 is handled: it decodes the
     * file named by msg.obj and forwards msg.arg1 to the UI side, where it decides whether
     * playback starts.
     */
    protected void processLoadMessage(Message msg) {
        String fileName = (String) msg.obj;
        int what = msg.what;
        if (what == 1) {
            try {
                File aFile = new File(fileName);
                playerReady = true;
                try {
                    player = PlayerWrapper.getInstance(getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                   if (msg.arg1 == 4){
                       applyTone(toneItems.get(0).setbPlay(false));
                       return;
                   }
                }
                soundFile = SoundFile.create(aFile.getAbsolutePath(), null);
                // A null result or zero frames only logs a reason and returns, so no UI message is
                // sent and the waveform keeps its previous state.
                if (soundFile == null || soundFile.getNumFrames() <= 0) {
                    // The name is split on dots. When there is no extension, the generic
                    // unsupported-format log is used; otherwise the extension is included in the
                    // log.
                    String[] components = aFile.getName().toLowerCase().split("\\.");
                    if (components.length < 2) {
                       KGLog.d(this.getClass().getName(), "对不起,该文件格式不支持,请重新选择");
                    } else {
                        if (soundFile != null && soundFile.getNumFrames() <= 0) {
                            KGLog.d(this.getClass().getName(), "对不起,不能解析音频频谱，请重新选择");
                        } else {
                            KGLog.d(this.getClass().getName(), "对不起,暂不支持" + components[components.length - 1] + "格式,请重新选择");
                        }
                    }
                    return;
                }
                // Hands control back to the UI thread with what=1, carrying the caller's arg1.
                Message msgs = uiHandler.obtainMessage(1);
                msgs.arg1 = msg.arg1;
                uiHandler.sendMessage(msgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                waveform.setmWidth(screenWidth);
                resetMarkers();
                loadAudio(msg.arg1);
                break;
            case 2:
                uiHandler.postDelayed(updateRunnable, 100);
                startMarker.requestFocus();
                onPlaybackReady();
                if (msg.arg1 == 3){
                    togglePlayback();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacks(updateRunnable);
        if (workerHandler != null && workerHandler.getLooper() != null) {
            workerHandler.getLooper().quit();
        }
        if (player !=null && player.isPlaying()){
            player.stop();
        }
        if (waveform != null) {
            waveform.setListener(null);
        }
        if (startMarker != null) {
            startMarker.setListener(null);
        }
        if (endMarker != null) {
            endMarker.setListener(null);
        }
        if (mediaConvert != null) {
            mediaConvert.release();
        }
        player = null;
    }

    /**
     * Requires the workerHandler from initState2; calling this earlier fails on a null handler.
     */
    protected void sendToWorker(Message msg) {
        workerHandler.sendMessage(msg);
    }

    /**
     * Runs one SoundTouch pass. doInBackground calls processParams and then process off the main
     * thread, and onPostExecute passes the Long result to handleResult on the main thread.
     */
    protected class ProcessTask extends AsyncTask {
        private boolean playAfterConvert;

        @Override
        protected Object doInBackground(Object[] objects) {
            return processParams((TaskParams[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Long) result);
        }

        /**
         * Inner class, created as task.new TaskParams(), that carries the paths, tempo multiplier,
         * semitone shift and the chosen preset.
         */
        public final class TaskParams {
            String sourcePath;
            String outputPath;
            float tempo; // tempo adjustment to apply
            float pitch; // pitch adjustment to apply
            ToneItem toneItem;
        }
        /**
         * Remembers whether the preset asked for playback, then runs SoundTouch over the whole
         * source file. A processFile result of 0 means success and maps to 0L; any other result
         * maps to -1L.
         */
        public final long process(TaskParams taskParams) {

            playAfterConvert = taskParams.toneItem.isbPlay();
            soundTouch = new SoundTouch();

            soundTouch.setTempo(taskParams.tempo);
            soundTouch.setPitchSemiTones(taskParams.pitch);

            KGLog.d("SoundTouch", "process file " + taskParams.sourcePath);
            long start = System.currentTimeMillis();

            int res = soundTouch.processFile(taskParams.sourcePath, taskParams.outputPath);
            long finish = System.currentTimeMillis();
            KGLog.d("SoundTouch", "process file done, duration = " + (finish - start) * 0.001f);

            if (res != 0) {
                KGLog.d("SoundTouch", "process file err:" + SoundTouch.getErrorString());
                return -1L;
            }
            return 0L;
        }

        protected Long processParams(TaskParams... taskParams) {
            return process(taskParams[0]);
        }
        /**
         * On failure shows a toast and keeps the previous file. On success points recordFile at
         * tonePath and reloads it through the worker, with arg1 = 3 when the preset asked for
         * playback, otherwise 0.
         */
        protected void handleResult(Long result) {
            super.onPostExecute(result);
            if (result == -1L) {
                ToolUtils.showToast(getContext(),"转换失败");
                return;
            }
            recordFile = new File(tonePath);
            Message msg = new Message();
            msg.what=1;
            if (playAfterConvert){
                msg.arg1 = 3;
            }
            msg.obj = tonePath;
            sendToWorker(msg);
        }
    }

    @Override
    public void onPressed(MarkerView marker, float x) {
        dragging = true;
        startMarkerFrame = startFrame;
        endMarkerFrame = endFrame;
        smartTrimmed = false;
        if (marker == startMarker) {
            touchStartX = x;
        } else {
            endMarkerActive = false;
            endTouchX = x;
        }
    }

    @Override
    public void onMoved(MarkerView marker, float x) {
        if (marker == startMarker) {
            KGLog.d("markerTouchMove", "mStartMarker x=" + x);
            if (x < waveform.startPadding)x = waveform.startPadding;
            float offsetX = x - touchStartX;
            int newStart = (int) (startMarkerFrame + offsetX);
            startFrame = clampToWaveform(newStart);
            startTimeMs = waveform.msToPixels(startFrame - waveform.startPadding);
        } else {
            KGLog.d("markerTouchMove", "mEndMarker x=" + x);
            float offsetX = x - endTouchX;
            int newEnd = (int) (endMarkerFrame + offsetX);
            endFrame = clampToWaveform(newEnd);
            endTimeMs = waveform.msToPixels(endFrame - waveform.startPadding);
        }

        // Keeps end ≥ start after either drag by snapping the end, in both position and ms, onto
        // the start.
        if (endFrame < startFrame) {
            endFrame = startFrame;
            endTimeMs = startTimeMs;
        }
        updateDisplay();
    }

    @Override
    public void onReleased(MarkerView marker, float x) {
        dragging = false;
        scrubbing = false;
        if (marker == startMarker) {
            updateStartScroll();
            onStateRefresh();
            stopPlayback();
            startPlayback(startFrame);
            updatePlayIcon();
        } else {
            refreshEndState(true);
            updateEndScroll();
            endMarkerActive = true;
            stopPlayback();
            startPlayback(startFrame);
        }
    }

    @Override
    public void onFocused(MarkerView marker) {
        markerDragging = false;
        if (marker == startMarker) {
            updateStartScrollDown();
        } else {
            updateEndScrollDown();
        }
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                updateDisplay();
            }
        }, 100);
    }
    @Override
    public void onKeyLeft(MarkerView marker, int count) {
        markerDragging = true;
        if (marker == startMarker) {
            int newStart = clampToWaveform(startFrame - count);
            endFrame = clampToWaveform(endFrame - (startFrame - newStart));
            startFrame = newStart;
        }
        if (marker == endMarker) {
            int newEnd = endFrame;
            // When the end sits on the start, both move left together, so the end can never pass
            // left of the start.
            if (newEnd == startFrame) {
                newEnd = clampToWaveform(startFrame - count);
                startFrame = newEnd;
                endFrame = newEnd;
            } else {
                newEnd = clampToWaveform(newEnd - count);
                endFrame = newEnd;
            }
        }

        endTimeMs = waveform.msToPixels(endFrame - waveform.startPadding);
        startTimeMs = waveform.msToPixels(startFrame - waveform.startPadding);
        updateDisplay();
    }
    /**
     * Moving the start right also shifts the end by the same real distance. Both upper bounds here
     * are maxFrames + startPadding, as in clampToWaveform.
     */
    @Override
    public void onKeyRight(MarkerView marker, int count) {
        markerDragging = true;
        if (marker == startMarker) {
            int dx = startFrame;
            startFrame += count;
            if (startFrame > maxFrames + waveform.startPadding) startFrame = maxFrames + waveform.startPadding;
            dx = startFrame - dx;
            endFrame += dx;
            if (endFrame > maxFrames + waveform.startPadding) endFrame = maxFrames + waveform.startPadding;
        }
        // The end marker only grows here, so only the upper bound needs a check.
        if (marker == endMarker) {
            int newEnd = endFrame;
            newEnd += count;
            endFrame = newEnd;
            if (endFrame > maxFrames + waveform.startPadding) {
                endFrame = maxFrames + waveform.startPadding;
            }
        }

        // Both ms values are recomputed after either branch, because moving the start can shift
        // the end too.
        endTimeMs = waveform.msToPixels(endFrame - waveform.startPadding);
        startTimeMs = waveform.msToPixels(startFrame - waveform.startPadding);
        updateDisplay();
    }
    @Override
    public void onKeyReleased() {
        markerDragging = false;
        updateDisplay();
    }
    @Override
    public void onKeyCenter(MarkerView marker) {
    }
    @Override
    public void onTouchStart(float x) {
        dragging = true;
        touchStartX = x;
        startScrollOffset = playOffsetMs;
        flingOffset = 0;
        touchDownTime = System.currentTimeMillis();
    }

    @Override
    public void onTouchMove(float x) {

    }

    @Override
    public void onTouchEnd() {
        dragging = false;
        targetOffset = playOffsetMs;
        if (touchStartX < waveform.startPadding){
            return;
        }
        if (( System.currentTimeMillis()) - touchDownTime < 300) {
            if (isPlaying) {
                int seekMs = waveform.msToPixels((int) (touchStartX + playOffsetMs - waveform.startPadding));
                if (seekMs < playStartMs || seekMs >= playEndMs) {
                    stopPlayback();
                } else {
                    // The player's timeline begins at playbackBaseMs. Example: base 2000 and a tap
                    // at 3500 ms seek to 1500.
                    player.seekTo(seekMs - playbackBaseMs);
                }
            } else {
                waveform.setPlayback(-1);
                startPlayback((int)(touchStartX + playOffsetMs));
            }
        }
    }

    @Override
    public void onDrawFinished() {
        waveformWidth = waveform.getMeasuredWidth();
        playOffsetMs = 0;
        targetOffset = 0;
       if (playOffsetMs != targetOffset && !markerDragging) {
            updateDisplay();
        } else if (isPlaying) {
            updateDisplay();
        } else if (flingOffset != 0) {
            updateDisplay();
        }
    }

    @Override
    public void updateHelpButton(boolean is) {

    }

    @Override
    public void onDrawn() {

    }


    /**
     * Selects the whole file: startFrame = startPadding and endFrame = frameCount + startPadding.
     * Example: padding 30 and 600 frames give 30..630. It then posts what=2 with the caller's
     * arg1.
     */
    private void loadAudio(int arg1) {
        try {
            if (soundFile != null) {
                waveform.setSoundFile(soundFile);
                waveform.setScale(density);
            }
             maxFrames = waveform.getFrameCount();
            lastStartFrame = -1;
            lastEndFrame = -1;
            dragging=false;
            playOffsetMs = 0;
            targetOffset = 0;
            flingOffset = 0;
            smartTrimmed = false;
            startFrame = waveform.startPadding;
            endFrame = waveform.getFrameCount() + waveform.startPadding;
            startTimeMs = waveform.msToPixels(startFrame - waveform.startPadding);
            endTimeMs = waveform.msToPixels(endFrame - waveform.startPadding);
            Message msg = uiHandler.obtainMessage(2);
            msg.arg1 = arg1;
            uiHandler.sendMessage(msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Zeroes maxFrames and sets the label cache to -1 so the next refresh rewrites both times. The
     * markers become visible before loadAudio positions them.
     */
    private void resetMarkers() {
        updatePlayIcon();
        maxFrames = 0;
        lastStartFrame=-1;
        lastEndFrame=-1;
        startMarker.setVisibility(View.VISIBLE);
        endMarker.setVisibility(View.VISIBLE);
        updateDisplay();
    }



    private void setDurationText(SpannableStringBuilder text) {
        durationText.setText(text);
    }

    /**
     * Prefix chosen by smartTrimmed, then the absolute seconds with one decimal, coloured by a
     * span over the number only. Example: 12.34 gives "12.3".
     */
    private SpannableStringBuilder buildDurationText(double seconds) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (smartTrimmed) {
            ssb.append("已智能截曲 ");
        } else {
            ssb.append("已截曲 ");
        }

        int len = ssb.length();
        ssb.append(String.format("%.1f", Math.abs(seconds)));
        ssb.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), len, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(" 秒");
        return ssb;
    }

    /**
     * Does nothing when the selection is empty and nothing is playing. Otherwise it delegates to
     * startPlayback, which also pauses if playback is running.
     */
    public void togglePlayback() {
        if (isSelectionEmpty() && !isPlaying) {
            return;
        }
        startPlayback(startFrame);
    }
    /**
     * Acts as a toggle: when already playing it pauses and returns. It computes the play window in
     * ms, opens the recording at playStartMs and plays. Any exception becomes a toast.
     */
    private synchronized void startPlayback(int pos) {
        PlayerController.next();
        if (getActivity() instanceof RecordCommunityActivity){
            ((RecordCommunityActivity) getActivity()).requestAudioFocus();
        }
        if (isPlaying) {
            pausePlayback();
            return;
        }
        if (player == null) {
            return;
        }

        try {
            playStartMs = waveform.msToPixels(pos - waveform.startPadding);
            // Starting at the start marker reuses the stored startTimeMs instead of converting the
            // position again.
            if (pos == startFrame) {
                playStartMs = startTimeMs;
            }
            // Before the start marker, playback runs up to the marker. Past the end marker it runs
            // to the end of the waveform. Inside the selection it stops at the end marker.
            if (pos < startFrame) {
                playEndMs = waveform.msToPixels(startFrame - waveform.startPadding);
            } else if (pos > endFrame) {
                playEndMs = waveform.msToPixels(maxFrames);
            } else {
                playEndMs = endTimeMs;
            }

            playbackBaseMs = 0;
            // These locals shadow the fields; they are only used for the non-negative check. The
            // fields are read through RecordMakeFragment.this below.
            int startFrame = soundFile.pixelsToFrame(waveform.secondsToPixels(playStartMs * 0.001));
            int endFrame = soundFile.pixelsToFrame(waveform.secondsToPixels(playEndMs * 0.001));
            if (playerReady && startFrame >= 0 && endFrame >= 0) {
                player.reset();
                KGLog.d(tag,String.format("开始时间：%s   结束时间：%s",playStartMs,playEndMs));
                KGLog.d(tag,String.format("mStartPos：%s   End：%s",RecordMakeFragment.this.startFrame,RecordMakeFragment.this.endFrame));
                KGLog.d(tag,String.format("截取开始时间：%s   截取结束时间：%s\n\n\n",startTimeMs,endTimeMs));
                KGLog.d(tag,String.format("偏移量：%s ", waveform.msToPixels(waveform.startPadding)));
                attachPlayerListeners();
                // Set to playStartMs only when the player is actually opened; otherwise it stays
                // 0.
                playbackBaseMs = playStartMs;
                player.setDataSource(recordFile.getAbsolutePath(), playStartMs);
                player.play();
            }
        } catch (Exception e) {
            showErrorMessage(e, "不能打开这种媒体文件");
        }
    }

    /**
     * Registers player callbacks that may arrive off the UI thread. The start listener sets
     * isPlaying and refreshes the view, and the error listener clears it. Each one hops to the UI
     * thread through runOnUiThread before touching views.
     */
    private void attachPlayerListeners() {
        player.setPreparedListener(new KGPlayer.OnPreparedListener2() {
            @Override
            public synchronized void onPrepared(KGPlayer mp) {
                RecordMakeFragment.this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        stopPlayback();
                    }
                });
            }
        });
        player.setStartListener(new KGPlayer.OnStartListener() {
            @Override
            public void onStart(KGPlayer player) {
                isPlaying = true;
                player.setStarted();
                RecordMakeFragment.this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        updateDisplay();
                        updatePlayIcon();
                    }
                });
            }
        });
        player.setErrorListener(new KGPlayer.OnErrorListener2() {
            @Override
            public void onError(KGPlayer mp, int what, int extra) {
                isPlaying = false;
                RecordMakeFragment.this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        stopPlayback();
                    }
                });
            }
        });
    }

    /**
     * Empty hooks; they are protected, so a subclass can react to tone start, load completion and
     * marker release.
     */
    protected void onToneStart(){
    }

    protected void onPlaybackReady(){
    }

    /**
     * The argument is ignored; this only calls onStateRefresh.
     */
    private void refreshEndState(boolean on) {
        onStateRefresh();
    }

    protected void onStateRefresh(){
    }

    /**
     * Sets only the target offset and does not redraw. Ignored while dragging. Example: maxFrames
     * 1000, width 400 and pos 900 give 1100 > 1000, so the target becomes 800; negative targets
     * become 0.
     */
    private void scrollToStart(int pos) {
        if (dragging) return;
        targetOffset = pos;
        if (targetOffset + waveformWidth / 2 > maxFrames) {
            targetOffset = maxFrames - waveformWidth / 2;
        }
        if (targetOffset < 0) targetOffset = 0;
    }


    /**
     * Centres on the start marker through scrollTo, which only redraws.
     */
    private void updateStartScroll() {
        scrollTo(startFrame - waveformWidth / 2);
    }

    /**
     * Records a centred target for the start marker without redrawing.
     */
    private void updateStartScrollDown() {
        scrollToStart(startFrame - waveformWidth / 2);
    }

    private void updateEndScroll() {
        scrollTo(endFrame - waveformWidth / 2);
    }


    private void updateEndScrollDown() {
        scrollToStart(endFrame - waveformWidth / 2);
    }

    /**
     * The position is ignored; this redraws with the current offset.
     */
    private void scrollTo(int pos) {
        updateDisplay();
    }
    /**
     * While playing, converts the player position plus playbackBaseMs into a cursor position and
     * stops at playEndMs. It then draws the region and centres each marker: start 130, offset 0
     * and width 40 give a left margin of 110. The end marker is hidden when the selection is
     * empty.
     */
    private synchronized void updateDisplay() {
        if (isPlaying && player != null) {
            int now = player.getCurrentPosition() + playbackBaseMs;
            KGLog.d(tag,"播放时长："+now);
            int nowPixels = waveform.pixelsToMs(now) + waveform.startPadding;
            waveform.setPlayback(nowPixels);
            if (now >=playEndMs) {
                stopPlayback();
                return;
            }
        }
        waveform.setRegion(startFrame, endFrame, playOffsetMs);
        waveform.invalidate();
        startMarker.setContentDescription("【开始标记】 " + secondsAt(startFrame));
        endMarker.setContentDescription("结束标记】" + secondsAt(endFrame));
        // Subtracting half the marker width places the marker's centre, not its left edge, on the
        // position.
        int startX = startFrame - playOffsetMs - startMarker.getWidth() / 2;
        int endX = endFrame - playOffsetMs - endMarker.getWidth() / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) startMarker.getLayoutParams();
        params.leftMargin = startX;
        startMarker.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) endMarker.getLayoutParams();
        params.leftMargin = endX;
        endMarker.setLayoutParams(params);

        if (isSelectionEmpty()) {
            endMarker.setVisibility(View.INVISIBLE);
        } else {
            endMarker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives up audio focus only if the player was actually playing, but always clears isPlaying
     * and refreshes the view and icon.
     */
    private synchronized void pausePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
            if (getActivity() instanceof RecordCommunityActivity){
                ((RecordCommunityActivity) getActivity()).abandonAudioFocus();
            }
        }
        isPlaying = false;
        updateDisplay();
        updatePlayIcon();
    }

    /**
     * Also removes the cursor with -1. The redraw is posted to uiHandler, so it runs after the
     * current call returns, including when this is called from inside updateDisplay.
     */
    private synchronized void stopPlayback() {
        if (player != null && player.isPlaying()) {
            player.stop();
            if (getActivity() instanceof RecordCommunityActivity){
                ((RecordCommunityActivity) getActivity()).abandonAudioFocus();
            }
        }
        waveform.setPlayback(-1);
        isPlaying = false;
        uiHandler.post(new Runnable() {
            public void run() {
                updateDisplay();
            }
        });
        updatePlayIcon();
    }

    /**
     * Posts the icon change to uiHandler, so it can be called from player callback threads.
     */
    private void updatePlayIcon(){
        if (isPlaying){
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    recordIcon.setImageResource(R.drawable.icon_pause);
                }
            });
        }else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    recordIcon.setImageResource(R.drawable.icon_play);
                }
            });
        }
    }

    /**
     * pause播放
     */
    public void pausePlaybackIfPlaying() {
        if (isPlaying) {
            pausePlayback();
        }
    }

    /**
     * Public entry used before leaving the screen or changing tone; it is the same as
     * stopPlayback.
     */
    public void resetPlayback(){
        stopPlayback();
    }

    /**
     * Returns 0 until the waveform has loaded. Negative times become 0, and the value is rounded
     * to two decimals through formatSeconds. Example: 3.456 becomes "3.46" and then 3.46. Failures
     * show a toast and return 0.
     */
    private double secondsAt(int x) {
        try {
            if (waveform == null || !waveform.isLoaded()) {
                return 0;
            }
            double time = waveform.pixelsToSeconds(x);
            if (time < 0.0)time = 0.0;
            return Double.parseDouble(formatSeconds(Math.abs(time)).replace("",""));
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog("ReadError", ">获取失败错误", e);
            return 0;
        }
    }

    /**
     * The code argument is ignored; this forwards to showErrorMessage.
     */
    private void showErrorDialog(CharSequence code, CharSequence message, Exception e) {
        showErrorMessage(e, message);
    }

    /**
     * Logs the message with the stack trace when e is non-null, otherwise as a debug message. The
     * toast is shown only while the fragment is added, and the text "Unknown file format" is
     * swapped for a localized message.
     */
    private void showErrorMessage(final Exception e, final CharSequence message) {
        if (e != null) {
            KGLog.e("Ringdroid", "Error: " + message);
            KGLog.e("Ringdroid", stackTraceToString(e));
        } else {
            KGLog.d("Ringdroid", "Success: " + message);
        }
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (message.equals("Unknown file format")) {
                        ToastUtils.show(getActivity(), "不支持的文件格式！");
                    } else {
                        ToastUtils.show(getActivity(), message);
                    }
                }
            });

        }
    }

    /**
     * The PrintWriter auto-flushes, so the buffer holds the full trace when it is read.
     */
    private String stackTraceToString(Exception e) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        e.printStackTrace(new PrintWriter(bos, true));
        return bos.toString();
    }

    /**
     * Rounds to hundredths. Example: 2.996 gives remainder 100, which carries to "3.00"; 1.05
     * gives "1.05". The remainder cannot exceed 100, so after a carry it is 0.
     */
    private String formatSeconds(double time) {
        int seconds = (int) time;
        int remainder = (int) (100 * (time - seconds) + 0.5);
        if (remainder >= 100) {
            seconds++;
            remainder -= 100;
            if (remainder < 10) remainder *= 10;
        }
        if (remainder < 10) {
            return "" + seconds + ".0" + remainder;
        } else {
            return "" + seconds + "." + remainder;
        }
    }

    /**
     * Empty means the end is not right of the start. Equal positions count as empty.
     */
    private Boolean isSelectionEmpty() {
        if (endFrame > startFrame) return false;
        return true;
    }


    /**
     * Keeps a position within [startPadding, maxFrames + startPadding]. Example: padding 20 and
     * maxFrames 500 map −5 to 20 and 600 to 520.
     */
    private int clampToWaveform(int frame) {
        if (frame < waveform.startPadding){
            return waveform.startPadding;
        }
        return frame > maxFrames + waveform.startPadding ? maxFrames+waveform.startPadding : frame;
    }
    /**
     * Reposts itself every 100 ms on uiHandler until onDestroy removes it. A time label is
     * rewritten only when its position changed and the label has no focus. Seconds are multiplied
     * by 1000 and formatted as mm:ss.
     */
    private Runnable updateRunnable = new Runnable() {
        public void run() {
            if (startFrame != lastStartFrame && !startTimeText.hasFocus()) {
                startTimeText.setText(timeFormat.format(secondsAt(startFrame - waveform.startPadding) * 1000D));
                lastStartFrame = startFrame;
            }
            if (endFrame != lastEndFrame && !endTimeText.hasFocus()) {
                endTimeText.setText(timeFormat.format(secondsAt(endFrame - waveform.startPadding) * 1000D));
                lastEndFrame = endFrame;
            }
            double duration = (endTimeMs - startTimeMs) / 1000.0;
            setDurationText(buildDurationText(duration));
            uiHandler.postDelayed(updateRunnable, 100);
        }
    };

    /**
     * Stores the preset's values in the fields that processWithTone parses, and creates the cache
     * directory so SoundTouch can write tonePath.
     */
    private synchronized void applyTone(ToneItem item) {
        onToneStart();
        toneSpeed = item.getToneSpeed();
        tonePitch = item.getTonePitch();
        new File(tonePath).getParentFile().mkdirs();
        processWithTone(item);
    }

    /**
     * 音效处理
     */
    public void processWithTone(ToneItem item) {
        try {

            processing = true;
            ProcessTask task = new ProcessTask();
            ProcessTask.TaskParams params = task.new TaskParams();
            params.sourcePath = filePath;
            params.outputPath = tonePath;
            params.tempo = Float.parseFloat(toneSpeed) * 0.01f;
            params.pitch = Float.parseFloat(tonePitch);
            params.toneItem = item;
            task.execute(new ProcessTask.TaskParams[]{params});
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 保存文件
     */
    private void saveRecording(final CharSequence title) {
        // Example: with minVoiceMs 3000, a 2500 ms selection only shows a toast. The ms are
        // divided by 1000 as integers before formatting.
        if (endTimeMs - startTimeMs < minVoiceMs) {
            showToast(String.format("录音需要%s秒以上哦", TimeUtils.getSeconds(minVoiceMs/1000)));
            return;
        }
        if (!DeviceUtils.isExternalStorageMounted()) {
            showToast(getResources().getString(R.string.no_sdcard));
            return;
        }
        // Available space is divided by 1024 × 1024, so 120 MB free is rejected.
        if (ImageConfig.getAvailableSpace() / (1024 * 1024) < 150) {
            showToast(getResources().getString(R.string.no_size));
            return;
        }
        final String outputPath = makeOutputPath(title, "wav");
        if (outputPath == null) {
            showErrorMessage(new Exception(), getString(R.string.no_unique_filename));
            return;
        }
        // Converts the ms selection into waveform positions. WAV files are written with these
        // values directly; other formats go through pixelsToFrame first.
        final int startSample = waveform.secondsToPixels(startTimeMs / 1000.0);
        final int endSample = waveform.secondsToPixels(endTimeMs / 1000.0);
        dialog = new LoadingDialog(getActivity());
        dialog.setCancelable(false);
        dialog.show();
        Thread th = new Thread() {
            public void run() {
                File makeFile = new File(outputPath);
                try {
                    int startFrame = soundFile.pixelsToFrame(startSample);
                    int endFrame = soundFile.pixelsToFrame(endSample);
                    if (fadeIn || fadeOut) {
                        if (soundFile instanceof WavSoundFile) {
                            soundFile.writeFramesWithFade(
                                    makeFile, startSample, endSample - startSample,
                                    fadeIn, fadeOut);
                        } else {
                            soundFile.writeFramesWithFade(
                                    makeFile, startFrame, endFrame - startFrame,
                                    fadeIn, fadeOut);
                        }
                    } else {

                        if (soundFile instanceof WavSoundFile) {
                            soundFile.writeFrames(
                                    makeFile, startSample, endSample - startSample);
                        } else {
                            soundFile.writeFrames(
                                    makeFile, startFrame, endFrame - startFrame);
                        }
                    }
                    SoundFile.ProgressListener listener =
                            new SoundFile.ProgressListener() {
                        public boolean onProgress(double frac) {
                            return true;
                        }
                    };
                    // Re-opens the written file with a listener that always continues, so
                    // unreadable output surfaces as an exception in the catch below.
                    SoundFile.create(outputPath, listener);
                } catch (final Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();

                    Exception finalE = e;
                    CharSequence errorMessage;
                    // A "No space left on device" message maps to the no-space text and clears the
                    // exception, so only a debug line is logged instead of a stack trace.
                    if (e.getMessage() != null
                            && e.getMessage().equals("No space left on device")) {
                        errorMessage = getResources().getText(R.string.no_size);
                        finalE = null;

                    } else {
                        errorMessage = getResources().getText(R.string.write_error);
                    }

                    final CharSequence finalErrorMessage = errorMessage;
                    final Exception finalE1 = finalE;
                    Runnable runnable = new Runnable() {
                        public void run() {
                            showErrorDialog("WriteError", finalErrorMessage, finalE1);
                        }
                    };
                    uiHandler.post(runnable);
                    return;
                } catch (final Error e) {
                    dialog.dismiss();
                    Exception finalE1 = new Exception("low memory");
                    Runnable runnable = new Runnable() {
                        public void run() {
                            showErrorDialog("WriteError", "系统内存不足", finalE1);
                        }
                    };
                    uiHandler.post(runnable);
                    return;
                }
                // Kept in a field so onDestroy can release it. The m4a name is chosen separately
                // from the WAV name with the same title.
                mediaConvert = new MediaConvert();
                final File newFile = new File(makeOutputPath(title, "m4a"));
                mediaConvert.setOnConvertErrorListener(new MediaConvert.OnConvertErrorListener() {
                    @Override
                    public void onError(MediaConvert convert, int a, int b) {
                        dialog.dismiss();
                        Runnable runnable = new Runnable() {
                            public void run() {
                                showToast("保存失败");
                            }
                        };
                        uiHandler.post(runnable);
                    }
                });
                mediaConvert.setOnConvertCompletionListener(new MediaConvert.OnConvertCompletionListener() {
                    @Override
                    public void onCompletion(MediaConvert convert) {
                        dialog.dismiss();
                        finishWithFile(newFile);
                    }
                });
                mediaConvert.startConvert(makeFile.getAbsolutePath(), newFile.getAbsolutePath());
            }
        };
        th.start();
    }


    /**
     * For an existing file, probes its duration and saves a draft. It then stops playback and
     * posts result code 100 with the entity under "record_file_path" before finishing the
     * activity. Otherwise it shows a toast.
     */
    private void finishWithFile(final File file) {
        if (file != null && file.isFile()) {
            MediaProbe probe = new MediaProbe(file.getAbsolutePath());
            final SendRecordEntity entity = new SendRecordEntity(file.getAbsolutePath(), probe.mDuration);
            DraftsDao.saveDraft(new DraftsEntity(file.getAbsolutePath(),file.getName(),entity.recordLen));
            if (KGLog.isDebug()) {
                KGLog.i(tag, probe.toString());
            }
            resetPlayback();
            Runnable runnable = new Runnable() {
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("record_file_path", entity);
                    getActivity().setResult(100, intent);
                    getActivity().finish();
                }
            };
            uiHandler.post(runnable);
        } else {
            Runnable runnable = new Runnable() {
                public void run() {
                    showToast("保存失败");
                }
            };
            uiHandler.post(runnable);
        }

    }

    /**
     * @param title   文件名
     * @param extension 文件后缀
     * @return 路径
     */
    private String makeOutputPath(CharSequence title, String extension) {
        File outPath = new File(FileUtil.MAKE_DIR_PATH);
        outPath.mkdirs();
        String title_ = "";
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i))) {
                title_ += title.charAt(i);
            }
        }
        int i = 0;
        String name = null;
        while (i < 100) {
            String path;
            if (i > 0) {
                path = outPath.getAbsolutePath() + "/" + title_ + "_" + i + "." + extension;
            } else {
                path = outPath.getAbsolutePath() + "/" + title_ + "." + extension;
            }
            try {
                // Opening for reading succeeds only for a file that can be read, so an exception
                // marks the path as free to use.
                RandomAccessFile f = new RandomAccessFile(new File(path), "r");
                try {
                    f.close();
                } catch (Exception ignored) {
                }
                i++;
                continue;
            } catch (Exception e) {
                name = path;
            }
            break;
        }
        return name;
    }


    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected BaseLogic createLogic() {
        return null;
    }

    @Override
    public void onLogicCallback(LogicResult result, int  resultType) {

    }

    /**
     * 工作线程处理消息
     */
    public class WorkerHandler extends Handler {

        WorkerHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            processLoadMessage(msg);
        }
    }
}
