/*
 * Drives the camera preview's GL rendering. Each frame arrives as a FaceDetectBundle and may go
 * through face detection on a private HandlerThread. It is then handed back to the GLTextureView,
 * whose render callback runs onDrawFrame. onDrawFrame copies face landmarks into a shared
 * MediaData, lets RecordFilterGroupManager process the frame, optionally reads a small RGBA copy
 * for the costar callback, passes the output texture to MVController, and draws it to the screen.
 * GL objects are built in onSurfaceCreated and torn down in destroyGL, and filter setters are
 * queued onto the GL thread with queueEvent.
 */
package com.zaltatro.shortvideo.media.record;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.bytedance.labcv.effectsdk.FaceDetect;
import com.zaltatro.shortvideo.media.api.record.GLTextureView;
import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.BaseFilter;
import com.zaltatro.shortvideo.media.effect.BaseParam;
import com.zaltatro.shortvideo.media.effect.FaceDetectResult;
import com.zaltatro.shortvideo.media.effect.RecordFilterGroupManager;
import com.zaltatro.shortvideo.media.effect.base.UpdateParamTools;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.filter.ImageInputRender;
import com.zaltatro.shortvideo.media.filter.costar.CostarDataCallback;
import com.zaltatro.shortvideo.media.filter.costar.CostarTextureProcessRender;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.nio.ByteBuffer;

public class PreviewRender implements GLTextureView.Renderer {
    private final String TAG = PreviewRender.class.getSimpleName();
    //surface宽度
    private int mSurfaceWidth;
    //surface高度
    private int mSurfaceHeight;

    /**
     * GL texture names, with -1 meaning none; destroyGL deletes them and resets them to -1 so
     * onSurfaceCreated knows to create the output texture again.
     */
    protected int mInputTexture = -1;
    protected int mOutputTexture = -1;

    private int mCameraID;
    private SurfaceTexture mSurfaceTexture = null;
    /**
     * SurfaceTexture wrapped around mOutputTexture in onSurfaceCreated; onDrawFrame only reads its
     * transform matrix to pass to the controller.
     */
    private SurfaceTexture mEncoderTexture = null;
    private long mSurfaceTextureTime;

    private int mInputWidth;
    private int mInputHeight;

    private Context mContext;

    RecordCameraManager.onDrawFinishListener mOnDrawFinishListener;
    private MediaData mMediaData = new MediaData();

    private CostarTextureProcessRender mCostarTextureProcessRender = null;

    /**
     * Readback target for the costar path, allocated in the constructor as 240 × 320 × 4 = 307200
     * bytes of RGBA.
     */
    private ByteBuffer mCostarRGBABuffer = null;
    //接收到buffer的宽度
    private int mCostarInputWidth = 240;
    //接收到buffer的长度
    private int mCostarInputHeight = 320;
    //costar数据回调
    private CostarDataCallback mCostarDataCallback = null;
    private GLTextureView mTextureView;
    //控制器接口
    private MVController mController;
    private ImageInputRender mScreenRender = null;
    //滤镜管理器
    private RecordFilterGroupManager mRecordFilterGroupManager = null;

    private int mOrientation;

    /**
     * Registers itself as the view's internal renderer, preallocates face buffers and starts the
     * detection thread; all GL setup waits for onSurfaceCreated.
     */
    public PreviewRender(Context context, MVController controller, GLTextureView textureView, int width, int height) {
        this.mController = controller;
        this.mContext = context;
        this.mInputWidth = width;
        this.mInputHeight = height;
        mTextureView = textureView;
        this.mTextureView.setInternalRenderer(this);
        this.mCostarRGBABuffer = ByteBuffer.allocate(mCostarInputWidth * mCostarInputHeight * 4);

        // Preallocates MAX_FACE_COUNT (5) faces of MAX_FACE_POINT (106) points each, so
        // onDrawFrame copies into existing objects instead of allocating on every frame.
        mMediaData.mFaceDetectResult = new FaceDetectResult[MAX_FACE_COUNT];
        for (int i = 0; i < MAX_FACE_COUNT; i++) {
            mMediaData.mFaceDetectResult[i] = new FaceDetectResult();
            mMediaData.mFaceDetectResult[i].facePoints = new FaceDetectResult.FacePoint[MAX_FACE_POINT];
            for (int j = 0; j < MAX_FACE_POINT; j++) {
                mMediaData.mFaceDetectResult[i].facePoints[j] = new FaceDetectResult.FacePoint();
            }
        }

        // A second, separate set that processFaceDetection uses as its cache on the detection
        // thread; onDrawFrame reads points only through a bundle's array.
        for (int i = 0; i < MAX_FACE_COUNT; i++) {
            mFaceDetectResults[i] = new FaceDetectResult();
            mFaceDetectResults[i].facePoints = new FaceDetectResult.FacePoint[MAX_FACE_POINT];
            for (int j = 0; j < MAX_FACE_POINT; j++) {
                mFaceDetectResults[i].facePoints[j] = new FaceDetectResult.FacePoint();
            }
        }

        // Detection runs here rather than on the GL thread so a slow detector does not stall
        // drawing; messages are handled one at a time in the order they arrive.
        mHandlerThread = new HandlerThread("ProcessImageThread");
        mHandlerThread.start();
        mProcessHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == MESSAGE_PROCESS_IMAGE && message.obj instanceof FaceDetectBundle) {
                    FaceDetectBundle bundle = (FaceDetectBundle) message.obj;
                    // Detection is skipped when the bundle asks for that or when no face effect
                    // (thin face, big eye, 2D or 3D sticker) is on; the count is then forced to 0
                    // so onDrawFrame copies no stale points.
                    if (!bundle.mSkipDetect && isNeedFaceDetect()) {
                        processFaceDetection(bundle);
                    } else {
                        bundle.mCurrentFaceCount = 0;
                    }
                    // Whether or not detection ran, the bundle goes back to the view, so every
                    // frame posted through handleFaceDetect is requested for rendering while the
                    // view exists.
                    if (mTextureView != null)
                        mTextureView.requestRender(bundle);
                }
            }
        };

    }

    public void setSurfaceTexture(int texName, SurfaceTexture surfaceTexture) {
        this.mInputTexture = texName;
        this.mSurfaceTexture = surfaceTexture;
    }

    private int mPreviewWidth;
    private int mPreviewHeight;

    /**
     * mScale is 1, so the scaled size equals the preview size, e.g. 720 × 1280 stays 720 × 1280;
     * processFaceDetection divides landmark pixels by the preview size, so it must be set before
     * detection yields points.
     */
    public void setPreviewDataSize(int previewWidth, int previewHeight) {
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        mScaleWidth = previewWidth / mScale;
        mScaleHeight = previewHeight / mScale;
        SVLog.i(TAG, "setPreviewDataSize previewWidth=" + previewWidth + " previewHeight=" + previewHeight);
    }

    /**
     * Must run on the GL thread with the context current because it deletes textures; it also
     * releases the camera SurfaceTexture, so getSurfaceTexture returns null until
     * setSurfaceTexture is called again.
     */
    private void destroyGL() {
        if (mCostarTextureProcessRender != null) {
            mCostarTextureProcessRender.destroyGLResource();
            mCostarTextureProcessRender = null;
        }
        if (mRecordFilterGroupManager != null) {
            mRecordFilterGroupManager.destroy();
            mRecordFilterGroupManager = null;
        }
        if (mInputTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{mInputTexture}, 0);
            mInputTexture = -1;
        }
        if (mOutputTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{mOutputTexture}, 0);
            mOutputTexture = -1;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mEncoderTexture != null) {
            mEncoderTexture.release();
            mEncoderTexture = null;
        }
    }


    /**
     * GL teardown is queued onto the view's GL thread, while the costar buffer is dropped and the
     * detection thread quit at once on the caller's thread; quitting the looper discards messages
     * still pending, so queued frames are not processed.
     */
    public void destroy() {
        if (mTextureView != null) {
            mTextureView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (mFaceDetector != null) {
                        mFaceDetector.release();
                        mFaceDetector = null;
                    }
                    destroyGL();
                }
            });
        }
        mCostarRGBABuffer = null;
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        SVLog.i(TAG, "destroy");
    }

    public void initFaceDetector(String licensePath, String modelPath) {
        MediaEffectLog.i(TAG, "SVRecordEntry.ENABLE_ST=false");
    }

    private boolean mIsCreateFaceDetectorHandleSucceeded = false;
    private FaceDetect mFaceDetector = null;
    private static final int MAX_FACE_COUNT = 5;
    private static final int MAX_FACE_POINT = 106;
    private boolean mIsOpenBigEye = false;
    private boolean mIsOpenThinFace = false;

    /**
     * True when any face-dependent effect is on; it gates detection in the handler.
     */
    private boolean isNeedFaceDetect() {
        return mIsOpenThinFace || mIsOpenBigEye || mIsOpen2DSticker || mIsOpen3DSticker;
    }

    private boolean mIsOpen2DSticker = false;
    private boolean mIsOpen3DSticker = false;
    public int mFaceCount;
    public BefFaceInfo mHumanfaceInfo = null;
    public FaceDetectResult[] mFaceDetectResults = new FaceDetectResult[MAX_FACE_COUNT];

    /**
     * Runs on the detection thread and caches only slow results: if a detection took over 33 ms,
     * the next bundle takes that cache instead of detecting and then clears it, so slow detection
     * runs on at most every other frame.
     */
    private void processFaceDetection(FaceDetectBundle bundle) {
        long lasttime = System.currentTimeMillis();
        // Reusing the cache also hands mFaceDetectResults itself to the bundle, so the bundle sees
        // the points normalized after the earlier slow detection.
        if (mHumanfaceInfo != null) {
            bundle.mCurrentFaceCount = mFaceCount;
            bundle.mHumanfaceInfo = mHumanfaceInfo;
            bundle.mFaceDetectResults = mFaceDetectResults;

            mHumanfaceInfo = null;
        } else
            bundle.processDetection(mFaceDetector);

        if (System.currentTimeMillis() - lasttime > 33) {//检测超过33ms时缓存本次结果,下一帧直接复用
            mFaceCount = bundle.mCurrentFaceCount;
            mHumanfaceInfo = bundle.mHumanfaceInfo;
            if (mHumanfaceInfo == null || mHumanfaceInfo.getFace106s() == null)
                return;
            // Caps the face count to fit the preallocated arrays, e.g. 7 detected faces keep only
            // the first 5.
            mFaceCount = Math.min(mHumanfaceInfo.getFace106s().length, MAX_FACE_COUNT);
            for (int i = 0; i < mFaceCount; i++) {
                BefFaceInfo.Face106 info = mHumanfaceInfo.getFace106s()[i];
                for (int j = 0; j < MAX_FACE_POINT; j++) {

                    // Pixel landmarks become GL normalized coordinates with y flipped: on a 720 ×
                    // 1280 preview, point (360, 0) gives x = 0.5·2−1 = 0 and y = −0·2+1 = 1, the
                    // top center.
                    float x = info.getPoints_array()[j].getX() / mPreviewWidth;
                    float y = info.getPoints_array()[j].getY() / mPreviewHeight;
                    if (mFaceDetectResults[i] != null) {
                        mFaceDetectResults[i].facePoints[j].x = x * 2 - 1;
                        mFaceDetectResults[i].facePoints[j].y = -y * 2 + 1;
                    }
                }
            }
        } else
            mHumanfaceInfo = null;


    }

    /**
     * Starts with destroyGL so a recreated surface begins with no GL objects from the old context;
     * the output texture is sized to the constructor's input size, not the surface size.
     */
    @Override
    public void onSurfaceCreated(int width, int height) {
        destroyGL();

        this.mSurfaceWidth = width;
        this.mSurfaceHeight = height;
        if (-1 == mOutputTexture) {
            mOutputTexture = OpenGlUtils.createTexture(mInputWidth, mInputHeight);
        }
        if (mScreenRender == null) {
            mScreenRender = new ImageInputRender();
        }
        mScreenRender.init();
        if (mRecordFilterGroupManager == null)
            mRecordFilterGroupManager = new RecordFilterGroupManager();
        Log.d(TAG, "onSurfaceCreated: mRecordFilterGroupManager:"+mRecordFilterGroupManager);
        mRecordFilterGroupManager.init(mInputWidth, mInputHeight);

        if (mController != null) {
            mController.initVideoRecorder();
            mController.onSurfaceCreated();
        }

        // The costar renderer works at the fixed 240 × 320 size that matches mCostarRGBABuffer.
        if (mCostarTextureProcessRender == null) {
            mCostarTextureProcessRender = new CostarTextureProcessRender();
            mCostarTextureProcessRender.initGLResource(this.mCostarInputWidth, this.mCostarInputHeight);
        }
        // Created only after mOutputTexture exists, since it wraps that texture name.
        if (mEncoderTexture == null) {
            mEncoderTexture = new SurfaceTexture(mOutputTexture);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        this.mSurfaceWidth = width;
        this.mSurfaceHeight = height;
        if (mController != null) {
            mController.onSurfaceChanged();
        }
        SVLog.i(TAG, "onSurfaceChanged width=" + width + " height=" + height);
    }

    /**
     * Runs on the GL thread with the object the view got from requestRender, and a null object
     * draws nothing. Order matters: the filter group runs on mOutputTexture before the costar
     * readback, the controller hand-off and the screen draw all read it.
     */
    @Override
    public void onDrawFrame(Object obj) {
        if (obj == null)
            return;
        FaceDetectBundle bundle = (FaceDetectBundle) obj;
        mMediaData.mTextureId = bundle.mTexName;
        mMediaData.mOutputTexture = mOutputTexture;
        // Bundle timestamps are in nanoseconds, and dividing by 1000000 gives milliseconds, e.g.
        // 33000000 → 33.
        mMediaData.mTimestampMs = bundle.mTexTimeStamp / 1000000;
        // The input is treated as a plain 2D texture, so filters get the identity matrix instead
        // of a camera transform.
        mMediaData.mIsOESTexture = false;
        mMediaData.mTransform = mIdentityMatrix;

        mMediaData.mCurrentFaceCount = bundle.mCurrentFaceCount;
        FaceDetectResult[] faceDetectResults = bundle.mFaceDetectResults;

        // mCurrentFaceCount must not exceed 5, the size of both arrays; handleMessage sets it to 0
        // when detection is skipped.
        for (int i = 0; i < mMediaData.mCurrentFaceCount; i++) {
            for (int j = 0; j < MAX_FACE_POINT; j++) {
                mMediaData.mFaceDetectResult[i].facePoints[j].x = faceDetectResults[i].facePoints[j].x;
                mMediaData.mFaceDetectResult[i].facePoints[j].y = faceDetectResults[i].facePoints[j].y;
            }
        }


        if (mRecordFilterGroupManager != null) {
            mRecordFilterGroupManager.processData(mMediaData);
        }

        //costar
        if (mCostarDataCallback != null) {
            // The same buffer is refilled on every frame, so a callback that keeps a reference to
            // it will see later frames' pixels.
            mCostarTextureProcessRender.onDrawToTexture(mOutputTexture, null, null, mCostarRGBABuffer);
            mCostarDataCallback.onCostarData(mCostarRGBABuffer, mCostarInputWidth, mCostarInputHeight);
        }
        if (mController != null) {
            // A fresh 16-float matrix is built each frame and stays all zeros if no encoder
            // texture exists.
            float[] mSurfaceTextureMatrix = new float[16];
            if (mEncoderTexture != null) {
                mEncoderTexture.getTransformMatrix(mSurfaceTextureMatrix);
            }
            mController.disponseCameraData(mOutputTexture, mSurfaceTextureMatrix, bundle.mTexTimeStamp);
        }

        if (mController != null) {
            mController.onDrawFrame();
        }

        // Draws to the whole surface, using the size from the latest onSurfaceCreated or
        // onSurfaceChanged.
        mScreenRender.onDrawFrame(mOutputTexture, this.mSurfaceWidth, this.mSurfaceHeight);

        // Called last, after the screen draw, with the same bundle.
        if (mOnDrawFinishListener != null) {
            mOnDrawFinishListener.onDrawFinish(bundle);
        }

    }

    public void setOnDrawFinishListener(RecordCameraManager.onDrawFinishListener onDrawFinishListener) {
        this.mOnDrawFinishListener = onDrawFinishListener;
    }

    private int mScale = 1;
    private HandlerThread mHandlerThread;
    private Handler mProcessHandler;
    public final int MESSAGE_PROCESS_IMAGE = 100;

    private int mScaleWidth;
    private int mScaleHeight;
    private byte[] mTmpScaleBuffer;
    private float[] mIdentityMatrix = OpenGlUtils.CreateIdentityMatrix();
    private byte[] mTmpBuffer;
    private byte[] mImageData;

    /**
     * Entry point for each frame: the bundle is posted to the detection thread and reaches the
     * view's requestRender only after handleMessage has finished with it.
     */
    public void handleFaceDetect(FaceDetectBundle bundle) {
        if (mProcessHandler != null) {
            Message message = Message.obtain(mProcessHandler, MESSAGE_PROCESS_IMAGE, bundle);
            mProcessHandler.sendMessage(message);
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        Log.d("SenseTime", "mSurfaceTexture2 is " + mSurfaceTexture);
        return mSurfaceTexture;
    }

    public void setCostarCallback(CostarDataCallback costarCallback) {

        this.mCostarDataCallback = costarCallback;
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    public void setCameraID(int cameraID) {
        this.mCameraID = cameraID;
    }

    public void setThinFace(float thinFaceValue) {

    }

    /**
     * Queued on the GL thread only when mIsCreateFaceDetectorHandleSucceeded is true. Type 21 sets
     * the 2D flag and type 23 the 3D flag; each is on only when both param and filter are
     * non-null, and that turns face detection on for later frames.
     */
    public void setSticker(final int type, final BaseParam mParam, final BaseFilter filter) {
        if (mTextureView != null && mIsCreateFaceDetectorHandleSucceeded) {
            mTextureView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (type == 21) {
                        PreviewRender.this.mIsOpen2DSticker = (mParam != null && filter != null);
                    } else if (type == 23) {
                        PreviewRender.this.mIsOpen3DSticker = (mParam != null && filter != null);
                    }
                    UpdateParamTools.setStickerParam(type, mParam, filter, mRecordFilterGroupManager.getRecordFilterGroup());
                }
            });
        }
    }


    /**
     * Queued on the GL thread because the filter manager does its work there; the null check
     * covers calls before onSurfaceCreated or after destroy.
     */
    public void setBeautyFace(final float beautyValue, final float whitenValue, final String lutPath) {
        if (mTextureView != null) {
            mTextureView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (mRecordFilterGroupManager != null)
                        mRecordFilterGroupManager.setBeautyFaceParam(beautyValue, whitenValue, lutPath);
                }
            });
        }
    }

    public void setSticker2DFilter(String name, String path) {

    }

    public void setSticker3DFilter(String name, String path) {

    }

    /**
     * Queued like setBeautyFace; the two named filters, their ratios and the blend alpha go to the
     * manager unchanged.
     */
    public void filterSwitch(final String filterL, final float filterRatioL,
                             final String filterR, final float filterRatioR, final float filterAlpha) {
        if (mTextureView != null) {
            mTextureView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (mRecordFilterGroupManager != null)
                        mRecordFilterGroupManager.filterSwitch(filterL, filterRatioL, filterR, filterRatioR, filterAlpha);
                }
            });
        }

    }

    public void setBigEye(float value) {

    }

}
