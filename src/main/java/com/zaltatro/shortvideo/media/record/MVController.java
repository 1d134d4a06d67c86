/*
 * Java side of a native playback and recording engine. Native methods handle playback, seeking and
 * recording control, while this class owns the Java video encoder and routes engine events to
 * listeners. Integer event codes go to an EventHandler on a looper and are dispatched there;
 * several events fall back to a default such as startPlay when no listener is set. Camera frames
 * enter through disponseCameraData, which creates the encoder on the calling GL context, thins
 * frames by play speed and encodes them. Encoded bytes return to native code through
 * writeEncodeVideoData, and mEncoderLock guards every change to mEncoder.
 */
package com.zaltatro.shortvideo.media.record;

import android.content.Context;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zaltatro.shortvideo.media.api.record.IRecordCallback;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.codec.IVideoEncoder;
import com.zaltatro.shortvideo.media.record.codec.VideoStreamFormat;
import com.zaltatro.shortvideo.media.record.muxer.ISVMediaMuxer;

public class MVController implements IRecordCallback, IRecordConstants {
    private static final String TAG = MVController.class.getSimpleName();
    /**
     * Native context handle; handleMessage drops every event while it is 0.
     */
    private long mNativeContext;
    private EventHandler mEventHandler = null; // 接收native层的异步事件通知

    private final Object mEncoderLock = new Object();
    private IVideoEncoder mEncoder = null;
    /**
     * Passes each encoded buffer to native writeEncodeVideoData without its dts;
     * encoderDataCallback2 discards its data.
     */
    private IEncoderDataCallback mEncoderCallback = new IEncoderDataCallback() {
        @Override
        public void encoderDataCallback(byte[] data, int offset,
                                        int size, int flags, int duration,boolean zeroPts, long pts,long dts) {
            writeEncodeVideoData(data, offset, size, flags, duration,zeroPts, pts );
        }

        @Override
        public void encoderDataCallback2( ISVMediaMuxer.SampleType sampleType,byte[] data,
                                         int size, int flags, boolean zeroPts, long pts,long dts) {}
    } ;

    static {
        // Runs the native static init once when the class loads, before any instance exists.
        mv_static_init();
    }

    public MVController() {
        SVLog.i(TAG, "MVController() in");

        Looper looper;
        // Events are delivered on the constructing thread's looper when it has one, otherwise on
        // the main looper; with neither, mEventHandler stays null and posted events are dropped.
        if ((looper = Looper.myLooper()) != null) {
            SVLog.i(TAG, "MVController() Looper.myLooper");
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            SVLog.i(TAG, "MVController() Looper.getMainLooper");
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        mv_native_setup();
        SVLog.i(TAG, "MVController() end");
    }

    public MVController(Context context) {
        this();
    }

    /**
     * Turns an engine event into a Message: message becomes what, ext1 and ext2 become arg1 and
     * arg2, and obj stays null. ptr must be an MVController; a null ptr drops the event.
     */
    private static void postEventFromNative(Object ptr, int message, int ext1, int ext2) {
        MVController p = (MVController) ptr;
        if (p == null) {
            return;
        }

        if (p.mEventHandler != null) {
            Message msg = p.mEventHandler.obtainMessage(message, ext1, ext2);
            p.mEventHandler.sendMessage(msg);
        }
    }

    public long getHardwareFormatInfo(byte[] spsInfo,byte[] ppsInfo) {
        // Reads mEncoder once into a local without taking the lock, so a stop or error that nulls
        // the field can't leave the call on null; returns 0 when there is no encoder.
        IVideoEncoder encoder = mEncoder;
        if (encoder != null){
            return encoder.getFormatInfo(spsInfo, ppsInfo);
        }
        return 0;
    }

    private class EventHandler extends Handler {
        private MVController mController = null;

        public EventHandler(MVController controller, Looper looper) {
            super(looper);
            mController = controller;
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the native context is 0, queued events are logged and ignored.
            if (mController.mNativeContext == 0) {
                SVLog.w(TAG, "player went away with unhandled events");
                return;
            }

            switch (msg.what) {
                // Prepared event: with no prepared listener, playback starts on its own.
                case 1:
                    SVLog.i(TAG, "KPLAYER_PREPARED received");
                    if (MVController.this.mOnPreparedListener != null) {
                        MVController.this.mOnPreparedListener.onPrepared(mController, msg.arg1, msg.arg2);
                    } else {
                        SVLog.i(TAG, "startPlay");
                        MVController.this.startPlay();
                    }
                    return;
                case 2:
                    SVLog.i(TAG, "KPLAYER_START_RECORD received");
                    if (MVController.this.mOnStartRecordListener != null) {
                        MVController.this.mOnStartRecordListener.onStartRecord(mController);
                    }
                    return;
                // Prepared-record event: the listener is only told, and startRecord runs whether
                // or not a listener is set.
                case 3:
                    SVLog.i(TAG, "KPLAYER_PREPARED_RECORD received");
                    if (MVController.this.mOnStartRecordListener != null) {
                        MVController.this.mOnStartRecordListener.onPrepareRecord(mController);
                    }
                    MVController.this.startRecord();
                    return;
                // Completion event: without a listener, playback is stopped.
                case 4:
                    SVLog.i(TAG, "KPLAYER_COMPLETION received");
                    if (MVController.this.mOnCompletionListener != null) {
                        MVController.this.mOnCompletionListener.onCompletion(mController);
                    } else {
                        MVController.this.stopPlay();
                    }
                    return;
                // Seek-completion event: without a listener, playback resumes through startPlay.
                case 5:
                    SVLog.i(TAG, "KPLAYER_SEEK_COMPLETION received");
                    if (MVController.this.mSeekCompletionListener != null) {
                        MVController.this.mSeekCompletionListener.OnSeekCompletion(mController);
                    } else {
                        MVController.this.startPlay();
                    }
                    return;
                case 6:
                    // Error event: arg2 is logged in hex, and with no listener the error is only
                    // logged.
                    SVLog.e(TAG, "KPLAYER_ERROR received Error (" + msg.arg1 + "," + Integer.toHexString(msg.arg2) + ")");
                    if (MVController.this.mOnErrorListener != null) {
                        MVController.this.mOnErrorListener.onError(mController, msg.arg1, msg.arg2);
                    }
                    return;
                case 7:
                    SVLog.i(TAG, "KPLAYER_INFO received");
                    if (MVController.this.mOnInfoListener != null) {
                        // obj is cast to String; messages built by postEventFromNative carry no
                        // obj, so text is null for them.
                        MVController.this.mOnInfoListener.onInfo(mController, msg.arg1, msg.arg2, (String) msg.obj);
                    }
                    return;
                default:
                    SVLog.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    // listeners
    public interface OnPreparedListener {    // 播放已经准备好
        void onPrepared(MVController mp, int what, int extra);
    }

    public interface OnStartRecordListener { // 开始录制
        void onStartRecord(MVController mp);

        void onPrepareRecord(MVController mp);
    }

    public interface OnCompletionListener {  // 播放完成
        void onCompletion(MVController mp);
    }

    public interface OnSeekCompletionListener {
        void OnSeekCompletion(MVController mp);
    }

    public interface OnInfoListener {        // 播放过程中的Info（对外）
        void onInfo(MVController mp, int what, int extra, String text);
    }

    public interface OnErrorListener {      // 播放过程中错误（对外）
        void onError(MVController mp, int what, int extra);
    }

    private OnPreparedListener mOnPreparedListener = null;
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    private OnStartRecordListener mOnStartRecordListener = null;
    @Override
    public void setOnStartRecordListener(OnStartRecordListener listener) {
        mOnStartRecordListener = listener;
    }

    private OnCompletionListener mOnCompletionListener = null;
    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    private OnSeekCompletionListener mSeekCompletionListener = null;
    @Override
    public void setOnSeekCompletion(OnSeekCompletionListener listener) {
        mSeekCompletionListener = listener;
    }

    private OnInfoListener mOnInfoListener = null;
    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    private OnErrorListener mOnErrorListener = null;
    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public interface OnSurfaceChangedListener {
        void onSurfaceCreated();

        void onSurfaceChanged();

        void onDrawFrame();
    }

    private OnSurfaceChangedListener mSurfaceChangedListener = null;
    @Override
    public void setSurfaceChangedListener(OnSurfaceChangedListener listener) {
        mSurfaceChangedListener = listener;
    }

    /**
     * Each of these three forwards to the surface listener when one is set and does nothing
     * otherwise; being final, subclasses can't change that.
     */
    public final void onSurfaceCreated() {
        if (mSurfaceChangedListener != null) {
            mSurfaceChangedListener.onSurfaceCreated();
        }
    }

    public final void onSurfaceChanged() {
        if (mSurfaceChangedListener != null) {
            mSurfaceChangedListener.onSurfaceChanged();
        }
    }

    public final void onDrawFrame() {
        if (mSurfaceChangedListener != null) {
            mSurfaceChangedListener.onDrawFrame();
        }
    }

    /* 录制 - start */
    public void startRecordVideo2(VideoRecordParam params){
        VideoStreamFormat videoStrFormat = new VideoStreamFormat();
        videoStrFormat.width = params.videoWidth;
        videoStrFormat.height = params.videoHeight;
        videoStrFormat.frameRate = params.v_fps;
        videoStrFormat.bitRate = params.v_bit_rate;
        videoStrFormat.gopSize = params.gopSize;

        // The encoder is created under the lock. Its error listener clears mEncoder under the same
        // lock, then reports the code with extra 0.
        synchronized(mEncoderLock) {
            mEncoder = EncoderFactory.createVideoEncoder(
                    videoStrFormat, mEncoderCallback,
                    params.useHardwareEncoder,
                    new IEncoderListener() {
                        @Override
                        public void onError(int errorCode) {
                            Log.d(TAG, "onError() called with: what = [" + errorCode + "]");
                            synchronized(mEncoderLock) {
                                mEncoder = null;
                            }
                            if (mOnErrorListener != null)
                                mOnErrorListener.onError(MVController.this, errorCode, 0);
                        }
                    });
        }

        // Checked again in a separate lock block, since an error may already have cleared
        // mEncoder; in that case no native recorder is created.
        synchronized(mEncoderLock){
            if (mEncoder != null) {
                this._createVideoRecorder(params);
            }
        }
    }

    /**
     * mLostFrame is how many camera frames to skip before each encoded one, and mCurrentLost
     * counts skips since the last encoded frame. Both are volatile, so a speed set outside the
     * lock is seen by the frame path.
     */
    private volatile int mLostFrame = 0;
    private volatile int mCurrentLost = 0;

    public void setPlaySpeed(int nSpeed) {
        // Speed 1 skips two frames per encoded one (1 of 3 kept), and speed 2 skips one (1 of 2
        // kept). 0 and any other value keep every frame, and the native engine gets the raw speed.
        switch(nSpeed) {
            case 0:
            default:
                mLostFrame = 0;
                break;
            case 1:
                mLostFrame = 2;
                break;
            case 2:
                mLostFrame = 1;
                break;
        }

        _setPlaySpeed(nSpeed);
    }

    public void disponseCameraData(int camera_texture_id, float[] transform_matrix_4x4, long ts) {
        synchronized(mEncoderLock){
            if (mEncoder != null) {
                if (mEncoder.isReady()){
                    // Example with mLostFrame 2: frames one and two raise mCurrentLost to 1 and 2,
                    // then frame three is encoded and resets it to 0.
                    if (mCurrentLost < mLostFrame ){
                        mCurrentLost++;
                    }else
                    {
                        // A frame dropped for a full native queue leaves mCurrentLost at its
                        // limit, so the next frame is tried at once.
                        if (!isVideoBufferQueueFull()){
                            mEncoder.encode(camera_texture_id, transform_matrix_4x4, ts);
                            mCurrentLost = 0;
                        }else
                        {
                            SVLog.i(TAG, "bufferqueue full, lost frame!");
                        }

                    }
                }else
                {
                    SVLog.i(TAG, "MVController mEncoder.create in!!");
                    // An encoder that isn't ready is created on the EGL context current on this
                    // thread, and that frame is not encoded; so this must be called on the GL
                    // thread with a context current.
                    mEncoder.create(EGL14.eglGetCurrentContext());
                    SVLog.i(TAG, "MVController mEncoder.create end!!");
                }
            }
        }
    }

    public void setPlaySource(String path) {
        // Plays from 0; an end of 0 is passed to the native side as is.
        this._setPlaySource(path, 0, 0);
    }

    public void setPlaySource(String path, long start){
        this._setPlaySource(path, start, 0);
    }

    public void stopPlay() {
        this._stopPlay();
    }

    /**
     * Unlike startRecordVideo2, the encoder is dropped at once when getInitStatus reports failure.
     * Its error listener only reports the code and does not clear mEncoder.
     */
    public void createVideoRecorder(VideoRecordParam params) {
        VideoStreamFormat videoStrFormat = new VideoStreamFormat();
        videoStrFormat.width = params.videoWidth;
        videoStrFormat.height = params.videoHeight;
        videoStrFormat.frameRate = params.v_fps ;
        videoStrFormat.bitRate = params.v_bit_rate;
        videoStrFormat.gopSize = params.gopSize;
        synchronized(mEncoderLock) {
            SVLog.i(TAG, "MVController createVideoRecorder param.useHardwareEncoder: " + params.useHardwareEncoder);
            mEncoder = EncoderFactory.createVideoEncoder(
                    videoStrFormat, mEncoderCallback,
                    params.useHardwareEncoder,
                    new IEncoderListener() {
                        @Override
                        public void onError(int errorCode) {
                            if (mOnErrorListener != null)
                                mOnErrorListener.onError(MVController.this, errorCode, 0);
                        }
                    });

            SVLog.i(TAG, "MVController mEncoder.getInitStatus: " + mEncoder.getInitStatus());

            if (!mEncoder.getInitStatus()) {
                mEncoder = null;
            }
        }

        synchronized(mEncoderLock) {
            // A native recorder is created only for an encoder that exists and reports successful
            // init.
            if (mEncoder != null && mEncoder.getInitStatus()) {
                this._createVideoRecorder(params);
            }
        }
    }

    // 收到准备录制事件后开始录制
    private void startRecord() {
        // Reached from the prepared-record event; native recording starts before the encoder, both
        // under the lock.
        synchronized(mEncoderLock) {
            if (mEncoder != null) {
                this.startRecording();
                mEncoder.start();
            }
        }
    }

    public void pauseRecord() {
        this._pauseRecord();
    }

    public void stopRecord() {
        this.stopRecord(false);
    }

    /**
     * Stops and drops the encoder under the lock, then calls the native stop outside it; the
     * native stop runs even when there was no encoder.
     */
    public void stopRecord(boolean isStoped) {
        synchronized(mEncoderLock) {
            if (mEncoder != null) {
                mEncoder.stop();
                mEncoder = null;
            }
        }
        this._stopRecord(isStoped);
    }
    /* 录制 - end */

    private native void mv_native_setup();
    public native void mv_native_release();

    public native void pausePlay();
    public native void startPlay();

    public native int  getPlayStatus();
    public native int  getRecordStatus();

    public native void seekTo(int msec);

    public native long getPlayPositionMs();
    public native long getPlayDurationMs();
    public native long getRecordPositionMs();

    public native int getVideoWidth();
    public native int getVideoHeight();

    public native void setHeadsetMode(boolean headsetMode);

    public native void initVideoRecorder();
    public native void releaseVideoRecorder();
    private native boolean isVideoBufferQueueFull();
    private native void writeEncodeVideoData(byte[] data,int offset,int size,int flags,int duration,boolean zeroPts,long pts);

    private native void _setPlaySpeed(int speed);
    private native void _setPlaySource(String path, long start, long end) ;
    private native void _stopPlay();

    private native void  _createVideoRecorder(Object obj);
    private native void  _pauseRecord();
    private  native void startRecording();
    private native void _stopRecord(boolean isStoped);

    private static native void mv_static_init();
    public static native int mv_static_checkFormat(String path);

    /**
     * Static wrapper around mv_static_checkFormat, usable without an instance or native setup.
     */
    public static int checkFormat(String path) {
        return mv_static_checkFormat(path);
    }

    /**
     * mv_native_release also runs when the garbage collector finalizes the controller.
     */
    @Override
    protected void finalize() {
        mv_native_release();
    }
}
