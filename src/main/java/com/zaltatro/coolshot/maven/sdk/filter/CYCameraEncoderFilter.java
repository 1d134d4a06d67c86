/*
 * Draws this filter's output into a video encoder's input surface on a separate GL thread and
 * passes each encoded frame to the PreviewRecorder singleton. Observers on that recorder drive
 * everything: a clear event starts encoding and gives the encoder surface to the GL thread. A
 * recording value of true starts a draw loop that reposts itself, and false stops the loop and
 * releases the encoder on the GL thread. Renderer create and destroy build the encoder once, share
 * the EGL context, and replace the thread after it has quit. mLastEncodePts links consecutive
 * written frames so recording ticks can be reported.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

import android.arch.lifecycle.Observer;
import android.media.MediaCodec;
import android.opengl.EGL14;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.zaltatro.coolshot.file.Logger;
import com.zaltatro.coolshot.maven.mv.preview.PreviewRecorder;
import com.zaltatro.coolshot.maven.sdk.EncodeGlThread;
import com.zaltatro.coolshot.maven.sdk.VideoEncoder;

import java.nio.ByteBuffer;

public class CYCameraEncoderFilter extends CYImageFilter implements VideoEncoder.EncodeDataListener {
    /**
     * 渲染线程
     */
    private volatile EncodeGlThread mGLThread;
    /**
     * 渲染线程是否已退出
     */
    private boolean mGLThreadQuit;
    /**
     * 视频编码器
     */
    private VideoEncoder mMediaEncoder;
    /**
     * 播放管理
     */
    private final PreviewRecorder mPreviewRecorder;

    /**
     * 最后一帧编码时间
     */
    private long mLastEncodePts;

    /**
     * 是否正在录制
     */
    private volatile boolean isRecording;

    /**
     * Each pass draws one frame and swaps buffers to hand it to the encoder surface, then queues
     * itself again. Clearing isRecording ends the loop at the next pass.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRecording) {
                mMediaEncoder.getFrameTimestamp();
                onPrepareDraw();
                drawSelf();
                mGLThread.swapBuffers();
                mGLThread.postTask(this);
            }
        }
    };

    public CYCameraEncoderFilter() {
        mGLThread = new EncodeGlThread();
        mPreviewRecorder = PreviewRecorder.getInstance();
        // On a clear event, encoding is started before the GL thread gets the encoder's input
        // surface, so the thread draws into a surface that is already live.
        mPreviewRecorder.observeClear(new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                if (mMediaEncoder != null) {
                    long start = SystemClock.elapsedRealtime();
                    mMediaEncoder.startEncoding();
                    Log.d("wqYuan_filter", (SystemClock.elapsedRealtime() - start) + " {{{{{");
                    mGLThread.setSurface(mMediaEncoder.getInputSurface());
                }
            }
        });
        mPreviewRecorder.observeRecording(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean recording) {
                if (recording != null && mMediaEncoder != null) {
                    if (recording) {
                        // -1 marks that no frame has been written yet, so the first successful
                        // write in onEncodeData reports no tick.
                        mLastEncodePts = -1;
                        isRecording = true;
                        // Posted so startRecordingIfReady and the first loop pass both run on the
                        // GL thread.
                        mGLThread.postTask(new Runnable() {
                            @Override
                            public void run() {
                                mPreviewRecorder.startRecordingIfReady();
                                mRunnable.run();
                            }
                        });
                    } else {
                        isRecording = false;
                        // Drops any queued loop pass, then posts the release to the GL thread so
                        // it runs after tasks already queued there.
                        mGLThread.removeTask(mRunnable);
                        mGLThread.postTask(new Runnable() {
                            @Override
                            public void run() {
                                mMediaEncoder.release();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onRendererCreate() {
        super.onRendererCreate();
        // onRendererDestroy quits the thread and sets this flag, so a later create needs a fresh
        // thread.
        if (mGLThreadQuit) {
            mGLThread = new EncodeGlThread();
            mGLThreadQuit = false;
        }
        // EGL14 exists only from API 17. Sharing the renderer's current context lets the encoder
        // thread use textures made on it.
        if (Build.VERSION.SDK_INT >= 17) {
            mGLThread.setSharedContext(EGL14.eglGetCurrentContext());
        }
        // The encoder is built only once and sized from the static preview dimensions, not from
        // the view size.
        if (mMediaEncoder == null) {
            mMediaEncoder = new VideoEncoder(PreviewRecorder.previewWidth, PreviewRecorder.previewHeight);
            mMediaEncoder.setListener(this);
        }
    }

    @Override
    protected void onRendererSizeChange(boolean created, int width, int height) {
        // Ignores the given size and passes the preview size instead, so rendering matches the
        // encoder's frame size.
        super.onRendererSizeChange(created, PreviewRecorder.previewWidth, PreviewRecorder.previewHeight);
    }

    private byte[] mVideoBuffer;

    public void onEncodeData(byte[] data) {
    }

    @Override
    public void onEncodeData(VideoEncoder encoder, ByteBuffer buffer, MediaCodec.BufferInfo info, long pts) {
        // MediaCodec.BufferInfo needs API 16; on older levels every frame is dropped.
        if (Build.VERSION.SDK_INT >= 16) {
            int frameType = 0;
            // The buffer only grows and is reused, so only its first info.size bytes belong to the
            // current frame.
            if (mVideoBuffer == null || info.size > mVideoBuffer.length) {
                mVideoBuffer = new byte[info.size];
            }
            // frameType is 2 for codec config, 1 for a key frame and 0 otherwise. flags is
            // compared by equality, so a value with several bits set gets 0.
            if (info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                frameType = 2;
                Logger.debug("wqy", "CODEC_CONFIG>>>" + pts);
            } else if (info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                frameType = 1;
                Logger.debug("wqy", "KEY_FRAME>>>" + pts);
            } else {
                Logger.debug("wqy", "NONE_KEY_FRAME>>>" + pts);
            }
            buffer.get(mVideoBuffer, 0, info.size);
            // Retries every 20 ms until the write succeeds or recording stops. This blocks the
            // thread running this callback, and pts is narrowed to int.
            while (isRecording) {
                boolean success = mPreviewRecorder.writeEncodedFrame(
                        mVideoBuffer,
                        info.size, frameType, (int) pts);
                if (success) {
                    if (mLastEncodePts != -1) {
                        // The tick is the pts gap times 1000, e.g. pts 66666 after 33333 gives
                        // 33,333,000.
                        long sample = (pts - mLastEncodePts) * 1_000L;
                        mPreviewRecorder.onRecordTick(sample);
                    }
                    mLastEncodePts = pts;
                    break;
                } else {
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    @Override
    protected void onRendererDestroy() {
        // Releases the encoder, quits the GL thread and records the quit so onRendererCreate
        // rebuilds the thread.
        super.onRendererDestroy();
        if (mMediaEncoder != null) {
            mMediaEncoder.release();
        }
        mGLThread.quit();
        mGLThreadQuit = true;
    }

}
