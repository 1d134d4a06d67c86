/*
 * Records camera video in segments held by RecordSessionManager, driving an SvRecordManager set up
 * on a texture view. init3 must run first: it creates the manager, registers on the event bus and
 * attaches one RecordListener for all recorder callbacks, and most methods then use recordManager
 * without a null check. Recording starts from an event, toggleRecord or beginHoldRecord; each
 * start writes a new segment file whose start time is the previous segment's end, so segments form
 * one timeline. Every drawn frame updates the last segment's end time and posts progress until the
 * session maximum stops recording. On stop the end time is finalised, segments of 300 ms or less
 * are dropped, and the new state is posted; an encoder error makes the next start avoid hardware
 * encoding once.
 */
package com.zaltatro.record;

import android.content.Context;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.record.event.EventMessage;
import com.zaltatro.record.session.RecordSessionManager;
import com.zaltatro.record.encoderhelper.EncodeModeHelper;
import com.zaltatro.record.speed.entity.SvRecordSpeedEntity;
import com.zaltatro.shortvideo.media.api.record.GLTextureView;
import com.zaltatro.shortvideo.media.api.record.SvRecordManager;
import com.zaltatro.shortvideo.media.record.MVController;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.shortvideo.media.record.VideoRecordParam;
import com.zaltatro.shortvideo.media.utils.HeadsetStateManager;
import com.zaltatro.svcommon.utils.FileUtils2;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.ListUtils;
import com.zaltatro.svcommon.utils.ThreadPoolManager;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.ToastUtils2;
import com.zaltatro.svedit.play.ViewDelegate;

import java.util.List;

public class SvRecordDelegate implements ViewDelegate {
    private final static String TAG = "SvRecordDelegate";
    /**
     * Read and cleared under the object's lock only in stopRecord; everywhere else it is read and
     * set without locking.
     */
    private boolean recording = false;
    private Context context;
    private SvRecordManager recordManager;
    private int speedMode;
    /**
     * Set by onError for error codes 11 or 12 and consumed and cleared by the next startRecord.
     */
    private boolean hardwareEncoderFailed = false;
    private RecordListener listener;
    /**
     * Offset into the background music in milliseconds; onStartRecord adds the session's total
     * recorded duration to it.
     */
    private long bgmStartMs;
    /**
     * Marks a recording begun by beginHoldRecord, so only endHoldRecord's matching call stops it.
     */
    private boolean holdRecording = false;

    /**
     * 初始化
     */
    public void init3(FragmentActivity activity, GLTextureView textureView) {
        this.context = activity;
        recordManager = new SvRecordManager();
        recordManager.init(activity, textureView);
        SvEnvInnerManager.getInstance().eventBusRegister(this);
        attachListeners();
        KGSvLog.d(TAG, "init: SvRecordManager.init registerRecordManager");
    }


    @Override
    public void onCreate() {
        if (recordManager != null) {
            KGSvLog.d(TAG, "onResume: startPreview");
            // The camera is opened at 1280x720 and previewed here, the same steps openPreview runs
            // when the surface is created.
            recordManager.open(1280, 720);
            recordManager.startPreview();
        }
    }


    @Override
    public void onResume() {
        if (recordManager != null) {
            KGSvLog.d(TAG, "onPause: stopPreview stopRecord");
            // This callback stops the preview and any recording in progress.
            recordManager.stopPreview();
            stopRecord();
        }
    }

    public void onEventMainThread(EventMessage event) {
        // Event code 3 starts a segment; code 16 carries a speed entity whose type is stored and
        // only applied at the next onStartRecord.
        if (3 == event.code) {
            startRecord();
        } else if (16 == event.code) {
            SvRecordSpeedEntity speedEntity = (SvRecordSpeedEntity) event.payload;
            speedMode = speedEntity.speedType;
            KGSvLog.d(TAG, "onEventMainThread: speedName=" + speedEntity.label + " mSpeedMode=" + speedMode);
        }
    }

    @Override
    public void onDestroy() {
        //停止录制
        if (recordManager != null) {
            // The recorder is released before unregistering and detaching; the manager is then
            // stopped, released and nulled, so the null-guarded methods become no-ops.
            recordManager.releaseVideoRecorder();
        }
        SvEnvInnerManager.getInstance().eventBusUnregister(this);
        detachListeners();
        if (recordManager != null) {
            recordManager.stopPreview();
            recordManager.release();
            recordManager = null;
        }
    }

    /**
     * 开始/恢复 录制
     */
    void startRecord() {
        // The new segment starts where the last one ended, e.g. a last segment ending at 4200
        // gives startMs 4200; with no segment it starts at 0.
        RecordFileSegment fileSegment = RecordSessionManager.getInstance().getLastSegment();
        long startms = 0;
        if (fileSegment != null) {
            startms = fileSegment.endms;
        }
        // A last segment whose end time is zero or less is dropped from the list before the new
        // one starts.
        if (startms <= 0) {
            RecordSessionManager.getInstance().getSegments().remove(fileSegment);
        }
        VideoRecordParam param = new VideoRecordParam();
        param.r_record_audio = true;
        param.v_bit_rate = 50000000;
        param.v_fps = 30;
        param.gopSize = 1;
        param.videoWidth = 540;
        param.videoHeight = 960;
        param.startMs = startms; //分段录制，断点续录，要指定 开始时间
        KGSvLog.d(TAG, "startRecord: useHardwareEncoder=" + hardwareEncoderFailed + " isUseHardwareEncoder=" + EncodeModeHelper.getInstance().isMode2Enabled());
        // Hardware encoding is used only if the previous attempt flagged no encoder error and
        // EncodeModeHelper enables it; clearing the flag right after means a failure forces
        // software encoding for just one start.
        param.useHardwareEncoder = !hardwareEncoderFailed && EncodeModeHelper.getInstance().isMode2Enabled();
        hardwareEncoderFailed = false;

        param.accompany = "";
        // Each start gets its own destination file from the session manager.
        param.destPath = RecordSessionManager.getInstance().createSegmentPath();
        // Headset state is read again at every start, so plugging or unplugging between segments
        // is picked up.
        recordManager.setHeadsetMode(HeadsetStateManager.headsetPlugged());
        recordManager.createVideoRecorder(param);
        recording = true;
        // Code 1 is posted carrying the new recording state, true here.
        SvEnvInnerManager.getInstance().eventBusPost(new EventMessage((short) 1, recording));
    }

    public void setPlaySource(String data, long bgmStartMs) {
        this.bgmStartMs = bgmStartMs;
        recordManager.setPlaySource(data, bgmStartMs); //bgmStartMs=ms
    }

    /**
     * 停止录制
     */
    public void stopRecord() {
        boolean wasRecording;
        synchronized (this) {
            // Swapping under the lock means that of two concurrent stopRecord calls only one sees
            // true and performs the stop.
            wasRecording = recording;
            recording = false;
        }
        if (wasRecording) {
            // recording is cleared first so the nested updateCurSegmentEndTime call returns at
            // once, and its own stopRecord call cannot loop back here.
            //停止录制
            recordManager.stopRecord(true);
            updateCurSegmentEndTime();
            recordManager.pauseBgm();
            RecordFileSegment lastSegment = RecordSessionManager.getInstance().getLastSegment();
            // The end time is recomputed and capped at the session maximum, e.g. start 2000 and
            // position 5000 give 7000, while position 14000 with a maximum of 15000 gives 15000.
            lastSegment.endms = Math.min(lastSegment.startms + recordManager.getRecordPositionMs(), RecordSessionManager.getInstance().getMaxDuration());
            int duration=lastSegment.getDuration();
            KGSvLog.d(TAG, "stopRecord: duration="+duration);
            // Segments of 300 ms or less are removed from the list, e.g. a 250 ms tap leaves no
            // segment behind.
            if (duration <= 300) {
                RecordSessionManager.getInstance().getSegments().remove(lastSegment);
            }
            // Code 1 is posted again, now carrying false.
            SvEnvInnerManager.getInstance().eventBusPost(new EventMessage((short) 1, recording));
        }
    }

    private void updateCurSegmentEndTime() {
        // Runs on every drawn frame but does nothing unless a segment is being recorded.
        if (recording) {
            RecordFileSegment lastSegment = RecordSessionManager.getInstance().getLastSegment();
            long recordPositionMs = recordManager.getRecordPositionMs();
            // The end time is the segment start plus the recorder's position, e.g. 4200 + 1800 =
            // 6000.
            lastSegment.endms = recordPositionMs + lastSegment.startms;
            KGSvLog.d(TAG, "updateCurSegmentEndTime: recordPositionMs=" + recordPositionMs + " startms=" + lastSegment.startms + " endms=" + lastSegment.endms);
            long totalDuration = RecordSessionManager.getInstance().getMaxDuration();
            // Reaching the maximum clamps the end, stops recording and posts code 2; otherwise
            // code 0 is posted each frame as progress.
            if (lastSegment.endms >= totalDuration) {
                lastSegment.endms = RecordSessionManager.getInstance().getMaxDuration();
                stopRecord();
                SvEnvInnerManager.getInstance().eventBusPost(new EventMessage((short) 2));
            } else {
                SvEnvInnerManager.getInstance().eventBusPost(new EventMessage((short) 0));
            }
        }
    }

    /**
     * Starts or stops depending on the current flag, so a second call undoes the first.
     */
    public void toggleRecord() {
        if (recording) {
            stopRecord();
        } else {
            startRecord();
        }
    }

    private void openPreview() {
        long start = SystemClock.elapsedRealtime();

        //打开摄像头
        if (recordManager != null) {
            recordManager.open(1280, 720);
            recordManager.startPreview();
        }

    }

    public void setCameraZoom(int factor, float percent) {
        //设定摄像头缩放倍数
        if (recordManager != null) {
            recordManager.setCameraZoom(factor, percent);
        }
    }

    public float getCameraZoom() {
        if (recordManager != null) {
            return recordManager.getCameraZoom();
        }
        // Zero is returned when no manager exists, before init3 or after onDestroy.
        return 0.0f;
    }

    /**
     * 设置回调监听
     */
    private void attachListeners() {
        // The listener is created and bound once; later calls leave the existing bindings as they
        // are.
        if (listener == null) {
            listener = new RecordListener();
            //绑定OnPreparedListener方法
            recordManager.setOnPreparedListener(listener);
            //绑定OnErrorListener方法
            recordManager.setOnErrorListener(listener);
            //绑定OnCompletionListener方法
            recordManager.setOnCompletionListener(listener);
            recordManager.setOnInfoListener(listener);
            recordManager.setOnSeekCompletion(listener);
            recordManager.setOnStartRecordListener(listener);
            recordManager.setSurfaceChangedListener(listener);
        }
    }

    private void detachListeners() {
        if (recordManager != null) {
            // Each callback is unbound by passing null, so the recorder stops calling into this
            // object after onDestroy.
            recordManager.setOnPreparedListener(null);
            recordManager.setOnErrorListener(null);
            recordManager.setOnCompletionListener(null);
            recordManager.setOnInfoListener(null);
            recordManager.setOnSeekCompletion(null);
            recordManager.setOnStartRecordListener(null);
            recordManager.setSurfaceChangedListener(null);
        }
    }

    public void switchCamera() {
        recordManager.switchCamera();
    }

    public boolean setCameraFocus(PointF point) {
        // Focus changes are refused while recording, and false tells the caller nothing was done.
        if (recording) {
            return false;
        }
        // The tap point is passed with the screen size so the manager can relate it to the camera
        // view.
        recordManager.setCameraFocus(point, DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
        return true;
    }

    public void applyFilter(String path, float percent) {
        recordManager.filterSetOnlyOne(path, percent);
    }

    public void beginHoldRecord() {
        // A hold is ignored while already recording, so a tap-started recording is never marked as
        // a hold.
        if (recording) {
            return;
        }
        holdRecording = true;
        startRecord();
    }

    public boolean endHoldRecord() {
        // Only a hold-started recording is stopped here; the return value tells the caller whether
        // that happened.
        if (holdRecording) {
            stopRecord();
            holdRecording = false;
            return true;
        }
        return false;
    }

    public void deleteLastSegment() {
        final List<RecordFileSegment> segments = RecordSessionManager.getInstance().getSegments();
        if (ListUtils.isEmpty(segments)) {
            return;
        }
        // The last segment is picked on the calling thread; the file delete, list removal and the
        // code 0 event then run on the thread pool.
        final RecordFileSegment segment = segments.get(segments.size() - 1);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils2.deleteFile(segment.path);
                segments.remove(segment);
                SvEnvInnerManager.getInstance().eventBusPost(new EventMessage((short) 0));
            }
        });
    }

    /**
     * One instance receives every recorder callback; most only log, while the error, start,
     * surface-created and frame callbacks change state.
     */
    public class RecordListener implements MVController.OnCompletionListener, MVController.OnErrorListener, MVController.OnInfoListener, MVController.OnPreparedListener, MVController.OnSeekCompletionListener, MVController.OnStartRecordListener, MVController.OnSurfaceChangedListener {
        @Override
        public void onCompletion(MVController mv) {
            KGSvLog.d(TAG, "onCompletion: ");
        }

        @Override
        public void onError(MVController mv, int framework_err, int impl_err) {
            KGSvLog.d(TAG, "onError: what=" + framework_err + " extra=" + impl_err);
            //编码器出错，下次录制改用软编码
            if (11 == framework_err || 12 == framework_err) {
                KGSvLog.d(TAG, "onError: needUseHardwareEncoder flase");
                hardwareEncoderFailed = true;
                ToastUtils2.showShortToast(context, "录制失败,请重试");
            }
        }

        @Override
        public void onInfo(MVController mv, int i, int i1, String s) {
            KGSvLog.d(TAG, "onInfo: i=" + i + " i1=" + i1 + " s=" + s);
        }

        @Override
        public void onPrepared(MVController mv, int videoWidth, int videoHeight) {
            KGSvLog.d(TAG, "onPrepared: i=" + videoWidth + " i1=" + videoHeight);
        }

        @Override
        public void OnSeekCompletion(MVController mv) {
            KGSvLog.d(TAG, "OnSeekCompletion: ");
        }

        @Override
        public void onStartRecord(MVController mv) {
            // The speed chosen through event code 16 takes effect only here, when a segment
            // actually starts.
            recordManager.setPlaySpeed(speedMode);
            String bgmPath = RecordSessionManager.getInstance().getMusicPath();
            KGSvLog.d(TAG, "onStartRecord: bgmPath=" + bgmPath);
            if (!TextUtils.isEmpty(bgmPath)) {
                // The music resumes at the chosen offset plus what has been recorded so far,
                // converted to microseconds, e.g. 10000 + 6000 ms gives 16,000,000 µs.
                long startMs = bgmStartMs + RecordSessionManager.getInstance().getTotalDuration();
                startMs *= 1000;
                KGSvLog.d(TAG, "onStartRecord: mBgmStartMs=" + bgmStartMs + " bgmPosUs=" + startMs);
                recordManager.seekBgmTo(startMs);
                recordManager.startBgm();
            }
        }

        @Override
        public void onPrepareRecord(MVController mv) {
            KGSvLog.d(TAG, "onPrepareRecord: ");
        }

        @Override
        public void onSurfaceChanged() {
            KGSvLog.d(TAG, "onSurfaceChanged: " + Thread.currentThread().getName());
        }

        @Override
        public void onSurfaceCreated() {
            KGSvLog.d(TAG, "onSurfaceCreated: " + Thread.currentThread().getName());
            // The camera preview is opened only once the rendering surface exists.
            openPreview();
        }

        @Override
        public void onDrawFrame() {
            // This per-frame call is what advances the segment end time and triggers the stop at
            // the session maximum.
            updateCurSegmentEndTime();
        }
    }

}
