/*
 * Combines recording, background music, camera control and preview effects behind one object by
 * forwarding each call to one of four delegates. The MVController is created in the constructor,
 * the effect and camera wrappers only in init, and the music manager only when setPlaySource
 * receives a non-empty path. Every forwarding method checks its delegate for null, so calls made
 * before init or without music do nothing or return 0, -1 or null. setVideoSize has to run before
 * init, because init hands the size to the effect wrapper and later calls throw. release shuts
 * down all four delegates and sets the display-released flag, which setPlaySource clears again.
 */
package com.zaltatro.shortvideo.media.api.record;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.text.TextUtils;

import com.zaltatro.shortvideo.media.filter.costar.CostarDataCallback;
import com.zaltatro.shortvideo.media.record.BgmManager;
import com.zaltatro.shortvideo.media.record.IBgmManager;
import com.zaltatro.shortvideo.media.record.IRecordCamera;
import com.zaltatro.shortvideo.media.record.IRecordEffect;
import com.zaltatro.shortvideo.media.record.MVController;
import com.zaltatro.shortvideo.media.record.PreviewRender;
import com.zaltatro.shortvideo.media.record.RecordCameraWrapper;
import com.zaltatro.shortvideo.media.record.RecordEffectWrapper;
import com.zaltatro.shortvideo.media.record.VideoRecordParam;

public class SvRecordManager implements IRecordManager, IBgmManager, IRecordCamera, IRecordEffect {
    private static final String TAG = "SvRecordManager";
    /**
     * Built in the constructor, so recorder, status and listener calls reach it even before init.
     */
    private MVController mMVController = null;
    /**
     * Stays null until setPlaySource gets a non-empty path, and is released and set back to null
     * when an empty path arrives.
     */
    private IBgmManager mBgmManager;
    private IRecordCamera mRecordCameraWrapper;
    private IRecordEffect mRecordEffectWrapper;
    /**
     * Last path given to setPlaySource, null or empty when no music is set; getAudioDurationMs
     * checks it together with mBgmManager.
     */
    private String mAudioSource;
    /**
     * Becomes true in release and false again in setPlaySource.
     */
    private boolean isDisplayReleased = false;
    /**
     * Defaults used when init runs without setVideoSize; they only go into the effect wrapper, and
     * getVideoSize reads the controller instead.
     */
    private int mVideoWidth = 540, mVideoHeight = 960;

    public SvRecordManager() {
        mMVController = new MVController();
    }

    @Override
    public void init(Activity activity, GLTextureView textureView) {
        // The effect wrapper is built first because the camera wrapper takes it as an argument;
        // the cast holds since the field was just given a RecordEffectWrapper.
        mRecordEffectWrapper = new RecordEffectWrapper(activity, mMVController, textureView,
                mVideoWidth, mVideoHeight);
        mRecordCameraWrapper = new RecordCameraWrapper(activity, textureView, (RecordEffectWrapper) mRecordEffectWrapper);
    }

    public void setVideoSize(int width, int height) {
        // A non-null effect wrapper marks that init has run; the size was already handed over by
        // then, so a late call throws IllegalStateException instead of being silently ignored.
        if (mRecordEffectWrapper != null) {
            throw new IllegalStateException("需要在 init 前调用");
        }
        this.mVideoWidth = width;
        this.mVideoHeight = height;
    }

    @Override
    public boolean isDisplayReleased() {
        return isDisplayReleased;
    }

    @Override
    public void setPlaySource(String path, long startRecordMs) {
        mAudioSource = path;
        // TextUtils.isEmpty treats both null and "" as empty, and an empty path removes the music
        // so later BGM calls become no-ops.
        if (TextUtils.isEmpty(path)) {
            if (mBgmManager != null) {
                mBgmManager.release();
            }
            mBgmManager = null;
        } else {
            // An existing manager is reused, so switching tracks only resets its source instead of
            // creating a second player.
            if (mBgmManager == null)
                mBgmManager = new BgmManager();
            mBgmManager.setPlaySource(path, startRecordMs);
        }
        isDisplayReleased = false;
    }

    @Override
    public void startBgm() {
        if (mBgmManager != null) {
            mBgmManager.startBgm();
        }
    }

    @Override
    public void pauseBgm() {
        if (mBgmManager != null) {
            mBgmManager.pauseBgm();
        }
    }

    @Override
    public long getAudioPositionMs() {
        if (mBgmManager != null) {
            return mBgmManager.getAudioPositionMs();
        }
        // Returns 0 when no music is set, the same as a track at its start.
        return 0;
    }

    @Override
    public void seekBgmTo(long timeMs) {
        if (mBgmManager != null) {
            mBgmManager.seekBgmTo(timeMs);
        }
    }

    @Override
    public long getPlayPositionMs() {
        // Reads the music manager's audio position, so it gives the same value as
        // getAudioPositionMs and 0 without music.
        if (mBgmManager != null) {
            return mBgmManager.getAudioPositionMs();
        }
        return 0;
    }

    @Override
    public long getAudioDurationMs() {
        if (!TextUtils.isEmpty(mAudioSource) && mBgmManager != null) {
            return mBgmManager.getAudioDurationMs();
        }
        return 0;
    }

    @Override
    public int[] getVideoSize() {
        if (mMVController != null) {
            // Width and height come from the controller, not from mVideoWidth and mVideoHeight.
            return new int[]{mMVController.getVideoWidth(), mMVController.getVideoHeight()};
        }
        return new int[]{0, 0};
    }

    @Override
    public void setPlaySpeed(int speed) {
        if (mBgmManager != null) {
            mBgmManager.setPlaySpeed(speed);
        }
        if (mMVController != null) {
            mMVController.setPlaySpeed(speed);
        }
    }

    @Override
    public int getPlayStatus() {
        if (mMVController != null) {
            return mMVController.getPlayStatus();
        }
        // -1 means the controller is missing, separate from any status the controller reports.
        return -1;
    }

    @Override
    public void createVideoRecorder(VideoRecordParam videoRecordParam) {
        if (mMVController != null) {
            mMVController.createVideoRecorder(videoRecordParam);
        }
    }

    @Override
    public void pauseRecord() {
        if (mMVController != null) {
            mMVController.pauseRecord();
        }
        if (mBgmManager != null) {
            mBgmManager.pauseBgm();
        }
    }

    @Override
    public void stopRecord() {
        if (mMVController != null) {
            mMVController.stopRecord();
        }
        if (mBgmManager != null) {
            mBgmManager.pauseBgm();
        }
    }

    @Override
    public void stopRecord(boolean synchronous) {
        if (mMVController != null) {
            mMVController.stopRecord(synchronous);
        }
        if (mBgmManager != null) {
            mBgmManager.pauseBgm();
        }
    }

    @Override
    public int getRecordStatus() {
        if (mMVController != null) {
            return mMVController.getRecordStatus();
        }
        return -1;
    }

    @Override
    public void setHeadsetMode(boolean isHeadsetMode) {
        if (mMVController != null) {
            mMVController.setHeadsetMode(isHeadsetMode);
        }
    }

    @Override
    public long getRecordPositionMs() {
        if (mMVController != null) {
            return mMVController.getRecordPositionMs();
        }
        return 0;
    }

    @Override
    public void releaseVideoRecorder() {
        if (mMVController != null) {
            mMVController.releaseVideoRecorder();
        }
    }

    @Override
    public void open(int openCamera, int samplingRate) {
        // Does nothing before init, because the camera wrapper does not exist yet.
        if (mRecordCameraWrapper != null) {
            mRecordCameraWrapper.open(openCamera, samplingRate);
        }
    }

    @Override
    public void releaseCamera() {
        if (mRecordCameraWrapper != null) {
            mRecordCameraWrapper.releaseCamera();
        }
    }

    @Override
    public void startPreview() {
        if (mRecordCameraWrapper != null) {
            mRecordCameraWrapper.startPreview();
        }
    }

    @Override
    public void stopPreview() {
        if (mRecordCameraWrapper != null) {
            mRecordCameraWrapper.stopPreview();
        }
    }

    @Override
    public int getCurrentCameraId() {
        if (mRecordCameraWrapper != null) {
            return mRecordCameraWrapper.getCurrentCameraId();
        }
        // -1 when init has not run; otherwise the camera wrapper's own value.
        return -1;
    }

    @Override
    public int getCameraFacing() {
        if (mRecordCameraWrapper != null) {
            return mRecordCameraWrapper.getCameraFacing();
        }
        return -1;
    }

    @Override
    public Camera getCamera() {
        if (mRecordCameraWrapper != null) {
            return mRecordCameraWrapper.getCamera();
        }
        // Null before init, so callers must check the result before using the Camera.
        return null;
    }

    @Override
    public void switchCamera() {
        if (mRecordCameraWrapper != null) {
            mRecordCameraWrapper.switchCamera();
        }
    }

    @Override
    public void setCameraFocus(PointF point, int w, int h) {
        if (mRecordCameraWrapper != null) {
            mRecordCameraWrapper.setCameraFocus(point, w, h);
        }
    }

    @Override
    public void setCameraZoom(int width, float length) {
        if (mRecordCameraWrapper != null) {
            mRecordCameraWrapper.setCameraZoom(width, length);
        }
    }

    @Override
    public float getCameraZoom() {
        if (mRecordCameraWrapper != null) {
            return mRecordCameraWrapper.getCameraZoom();
        }
        // 0 when init has not run, as no camera wrapper exists to report a zoom.
        return 0.f;
    }

    @Override
    public void setOnPreparedListener(MVController.OnPreparedListener onPreparedListener) {
        // The controller exists from construction, so listeners can be registered before init.
        if (mMVController != null) {
            mMVController.setOnPreparedListener(onPreparedListener);
        }
    }

    @Override
    public void setOnStartRecordListener(MVController.OnStartRecordListener startRecordListener) {
        if (mMVController != null) {
            mMVController.setOnStartRecordListener(startRecordListener);
        }
    }

    @Override
    public void setOnCompletionListener(MVController.OnCompletionListener onCompletionListener) {
        if (mMVController != null) {
            mMVController.setOnCompletionListener(onCompletionListener);
        }
    }

    @Override
    public void setOnSeekCompletion(MVController.OnSeekCompletionListener onSeekCompletion) {
        if (mMVController != null) {
            mMVController.setOnSeekCompletion(onSeekCompletion);
        }
    }

    @Override
    public void setOnInfoListener(MVController.OnInfoListener onInfoListener) {
        if (mMVController != null) {
            mMVController.setOnInfoListener(onInfoListener);
        }
    }

    @Override
    public void setOnErrorListener(MVController.OnErrorListener onErrorListener) {
        if (mMVController != null) {
            mMVController.setOnErrorListener(onErrorListener);
        }
    }

    @Override
    public void setSurfaceChangedListener(MVController.OnSurfaceChangedListener surfaceChangedListener) {
        if (mMVController != null) {
            mMVController.setSurfaceChangedListener(surfaceChangedListener);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        if (mRecordEffectWrapper != null) {
            mRecordEffectWrapper.setOrientation(orientation);
        }
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        // Null before init; after init, the texture comes from the effect wrapper.
        if (mRecordEffectWrapper != null) {
            return mRecordEffectWrapper.getSurfaceTexture();
        }
        return null;
    }

    @Override
    public PreviewRender getRender() {
        if (mRecordEffectWrapper != null) {
            return mRecordEffectWrapper.getRender();
        }
        return null;
    }

    @Override
    public void setCostarCallback(CostarDataCallback costarDataCallback) {
        if (mRecordEffectWrapper != null) {
            mRecordEffectWrapper.setCostarCallback(costarDataCallback);
        }
    }

    @Override
    public void setPreviewDataSize(int width, int height) {
        if (mRecordEffectWrapper != null) {
            mRecordEffectWrapper.setPreviewDataSize(width, height);
        }
    }

    @Override
    public void release() {
        if (mMVController != null) {
            mMVController.mv_native_release();
        }
        if (mBgmManager != null) {
            mBgmManager.release();
        }
        if (mRecordCameraWrapper != null) {
            // The camera is closed with releaseCamera before the wrapper's own release.
            mRecordCameraWrapper.releaseCamera();
            mRecordCameraWrapper.release();
        }
        if (mRecordEffectWrapper != null) {
            mRecordEffectWrapper.release();
        }
        // Set after every delegate has been released, and read through isDisplayReleased.
        isDisplayReleased = true;
    }

    @Override
    public void setCameraID(int cameraID) {
        // The camera ID goes to the effect wrapper, not to the camera wrapper.
        if (mRecordEffectWrapper != null) {
            mRecordEffectWrapper.setCameraID(cameraID);
        }
    }

    @Override
    public void initFaceDetector(String detectModelPath, String alignModelPath) {
        if (mRecordEffectWrapper != null) {
            // Both model paths go unchanged to the effect wrapper, which does nothing with them if
            // init has not run.
            mRecordEffectWrapper.initFaceDetector(detectModelPath, alignModelPath);
        }
    }

    @Override
    public void setBeautyFace(float bfIntensity, float fiIntensity, String dataPath) {
        if (mRecordEffectWrapper != null) {
            // Both intensities and the data path go to the effect wrapper without range checks
            // here.
            mRecordEffectWrapper.setBeautyFace(bfIntensity, fiIntensity, dataPath);
        }
    }

    @Override
    public void setBigEye(float intensity) {
        if (mRecordEffectWrapper != null) {
            mRecordEffectWrapper.setBigEye(intensity);
        }
    }

    @Override
    public void setThinFace(float intensity) {
        if (mRecordEffectWrapper != null) {
            mRecordEffectWrapper.setThinFace(intensity);
        }
    }

    @Override
    public void filterSetOnlyOne(String filterPath, float intensity) {
        if (mRecordEffectWrapper != null) {
            // Sets a single filter through the effect wrapper, with the path and intensity passed
            // as given.
            mRecordEffectWrapper.filterSetOnlyOne(filterPath, intensity);
        }
    }

    @Override
    public void filterSwitch(String filterPath1, float intensity1, String filterPath2, float intensity2, float progress) {
        if (mRecordEffectWrapper != null) {
            // Both filters and the blend progress are passed through unchanged; any range handling
            // for progress is left to the effect wrapper.
            mRecordEffectWrapper.filterSwitch(filterPath1, intensity1, filterPath2, intensity2, progress);
        }
    }

    @Override
    public void setSticker2DFilter(String watermarkJson, String zipPath) {
        if (mRecordEffectWrapper != null) {
            // The JSON text and zip path go to the effect wrapper as given; the 3D variant below
            // does the same through its own call.
            mRecordEffectWrapper.setSticker2DFilter(watermarkJson, zipPath);
        }
    }

    @Override
    public void setSticker3DFilter(String watermarkJson, String zipPath) {
        if (mRecordEffectWrapper != null) {
            mRecordEffectWrapper.setSticker3DFilter(watermarkJson, zipPath);
        }
    }
}
