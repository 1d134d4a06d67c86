/*
 * Holds per-frame state for face detection on camera preview: a filtered copy of the camera
 * texture, a copy of the NV21 preview bytes, and a direct RGBA buffer at a scaled-down detection
 * size. updateTexture runs the external camera texture through an OESTextureTransformFilter2.
 * copyFromCameraData copies the bytes and recomputes the scaled size when the preview size
 * changes. processDetection converts the NV21 copy to RGBA, runs FaceDetect and keeps up to five
 * faces of 106 landmarks each in the -1..1 coordinate range. processDetection reads the buffer and
 * scaled size set by copyFromCameraData, so it needs at least one successful copy first.
 */
package com.zaltatro.shortvideo.media.record;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.bytedance.labcv.effectsdk.FaceDetect;
import com.bytedance.labcv.effectsdk.YUVUtils;
import com.zaltatro.shortvideo.media.detect.glutils.OpenGLUtils;
import com.zaltatro.shortvideo.media.detect_ex.BaseDetectHelper;
import com.zaltatro.shortvideo.media.detect_ex.InputSizeManager;
import com.zaltatro.shortvideo.media.detect_ex.OrientationSensor;
import com.zaltatro.shortvideo.media.effect.FaceDetectResult;
import com.zaltatro.shortvideo.media.effect.OESTextureTransformFilter2;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;

import java.nio.ByteBuffer;

public class FaceDetectBundle {
    private final String TAG = FaceDetectBundle.class.getSimpleName();

    /**
     * Starts as the texture generated here. updateTexture replaces it with the filter's output,
     * while mOwnTexName keeps the generated texture so release can delete it.
     */
    public int mTexName = -1;
    public long mTexTimeStamp;
    public float[] mTransformMatrix;
    public byte[] mNv21bytes;

    public int mCurrentFaceCount;

    public ByteBuffer mRgbaByteBuffer = null;
    private int mScaleWidth = 0;
    private int mScaleHeight = 0;
    private int mPreviewWidth;
    private int mPreviewHeight;

    public BefFaceInfo mHumanfaceInfo = null;
    private BaseDetectHelper baseDetectHelper = null;
    private int mCameraID;
    private int mCameraOrientation;

    public OESTextureTransformFilter2 mOesFilter;
    private int mOwnTexName = -1;
    /**
     * A fixed pool of five results, each with 106 preallocated points, that every detection
     * overwrites instead of allocating new landmark objects.
     */
    public FaceDetectResult[] mFaceDetectResults = new FaceDetectResult[5];

    public volatile boolean mDetectStarted;
    public volatile boolean mSkipDetect;

    public FaceDetectBundle() {
        mTexName = OpenGLUtils.genTexture();
        mOwnTexName = mTexName;
        mTransformMatrix = new float[16];
        mOesFilter = new OESTextureTransformFilter2();
        // The filter is initialised at 540 by 960 whatever the preview size is.
        mOesFilter.init(540, 960);

        for (int i = 0; i < 5; i++) {
            mFaceDetectResults[i] = new FaceDetectResult();
            mFaceDetectResults[i].facePoints = new FaceDetectResult.FacePoint[106];
            for (int j = 0; j < 106; j++) {
                mFaceDetectResults[i].facePoints[j] = new FaceDetectResult.FacePoint();
            }
        }
    }

    public void updateTexture(int texInputName, SurfaceTexture oestexture) {
        oestexture.getTransformMatrix(mTransformMatrix);
        mTexTimeStamp = oestexture.getTimestamp();

        // The matrix and timestamp are taken from the SurfaceTexture, and the matrix is passed to
        // the filter together with the input texture.
        mTexName = mOesFilter.processData(texInputName, mTransformMatrix);
        GLES20.glFinish();
    }

    public void copyFromCameraData(int cameraID, int cameraRotation, int imageWidth, int imageHeight,
            byte[] data) {
        // Non-positive sizes and null data are logged, and the earlier state is left unchanged.
        if (imageWidth <= 0 || imageHeight <= 0 || data == null) {

            MediaEffectLog.e(TAG, "copyFromCameraData param error");
            return;
        }

        mCameraID = cameraID;
        mCameraOrientation = cameraRotation;

        // NV21 needs width * height * 3 / 2 bytes, which is 1382400 for 1280x720. The array is
        // reused while that size holds, and data is copied in full, so it must not be longer.
        if (mNv21bytes == null || mNv21bytes.length != (imageWidth * imageHeight * 3 / 2)) {
            mNv21bytes = new byte[imageWidth * imageHeight * 3 / 2];
        }
        System.arraycopy(data, 0, mNv21bytes, 0, data.length);

        //过程统一,因为每个预览的宽高都不一样,所以都需要重新计算
        if (mRgbaByteBuffer == null || mPreviewWidth != imageWidth || mPreviewHeight != imageHeight) {
            // For example, a ratio of 0.25 on 1280x720 gives 320x180. An odd side such as 181 is
            // rounded down to 180 by clearing the low bit, and clearing it leaves an even side
            // unchanged.
            float preferRatio = InputSizeManager.getPreferSampleSize(imageWidth, imageHeight);
            mScaleWidth = (int) (imageWidth * preferRatio);
            mScaleHeight = (int) (imageHeight * preferRatio);
            if (mScaleWidth % 2 != 0 || mScaleHeight % 2
                    != 0) {
                mScaleWidth = (mScaleWidth >> 1) << 1;
                mScaleHeight = (mScaleHeight >> 1) << 1;
            }

            // RGBA: 4 bytes per pixel
            int bufferSize = mScaleWidth * mScaleHeight * 4;
            mRgbaByteBuffer = ByteBuffer.allocateDirect(bufferSize);
            mRgbaByteBuffer.position(0);
            mPreviewWidth = imageWidth;
            mPreviewHeight = imageHeight;

            MediaEffectLog.i(TAG, "copyFromCameraData preferRatio=" + preferRatio +
                    " mScaleWidth=" + mScaleWidth +
                    " mScaleHeight=" + mScaleHeight);
        }
    }

    /**
     * Counters for averaging detection time over batches of 100 calls.
     */
    int count = 0;
    long sumTime = 0;

    public void processDetection(FaceDetect faceDetect) {
        long startTime = System.currentTimeMillis();

        // sensor角度
        BytedEffectConstants.Rotation rotation = OrientationSensor.getOrientation();
        // 相机角度
        BytedEffectConstants.Rotation rotation1 = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0;
        // Any camera rotation other than 90, 180 or 270 is treated as 0.
        switch (mCameraOrientation) {
            case 90:
                rotation1 = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_90;
                break;
            case 180:
                rotation1 = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_180;
                break;
            case 270:
                rotation1 = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_270;
                break;
        }
        // detectFace receives the sensor orientation, while the camera rotation is applied during
        // the YUV to RGBA conversion.
        BytedEffectConstants.Rotation rotation2 = rotation;

        BytedEffectConstants.PixlFormat pix_format = BytedEffectConstants.PixlFormat.BEF_AI_PIX_FMT_NV21;
        // Camera id 1 is converted as flipped, and every other id is not.
        boolean isfliped = mCameraID == 1 ? true : false;

        mRgbaByteBuffer.position(0);
        // With a 90 or 270 rotation, width and height are swapped for both the source and the
        // scaled target. The buffer size stays the same because only their product matters.
        if (mCameraOrientation % 180 == 90) {
            YUVUtils.YUV2RGBA(mNv21bytes, mRgbaByteBuffer.array(), pix_format.getValue(), mPreviewHeight,
                    mPreviewWidth, mScaleHeight, mScaleWidth, rotation1.id, isfliped);
        } else {
            YUVUtils.YUV2RGBA(mNv21bytes, mRgbaByteBuffer.array(), pix_format.getValue(), mPreviewWidth,
                    mPreviewHeight, mScaleWidth, mScaleHeight, rotation1.id, isfliped);
        }

        ByteBuffer actualBuffer = mRgbaByteBuffer;

        //得到人脸数据,绝对坐标
        mHumanfaceInfo = faceDetect.detectFace(actualBuffer, BytedEffectConstants.PixlFormat.RGBA8888, mScaleWidth, mScaleHeight, mScaleWidth * 4, rotation2);

        // Only the first five faces are kept. Result slots beyond mCurrentFaceCount keep values
        // from earlier frames, so readers must stop at the count.
        mCurrentFaceCount = 0;
        if (null != mHumanfaceInfo && null != mHumanfaceInfo.getFace106s()) {

            int detectedFaceCount = mHumanfaceInfo.getFace106s().length;
            mCurrentFaceCount = Math.min(detectedFaceCount, 5);
            for (int k = 0; k < mCurrentFaceCount; k++) {
                BefFaceInfo.Face106 aveFace = mHumanfaceInfo.getFace106s()[k];
                for (int i = 0; i < 106; i++) {
                    // Points are divided by the scaled size and then mapped to -1..1 with y
                    // inverted. For example, x 80 of 320 gives 0.25 and then -0.5, and y 45 of 180
                    // gives 0.25 and then 0.5.
                    float x = aveFace.getPoints_array()[i].getX() / mScaleWidth;
                    float y = aveFace.getPoints_array()[i].getY() / mScaleHeight;
                    if (mFaceDetectResults[k] != null) {
                        mFaceDetectResults[k].facePoints[i].x = x * 2.0f - 1.0f;
                        mFaceDetectResults[k].facePoints[i].y = (-y) * 2.0f + 1.0f;
                    }
                }
            }
        }
        // Cleared at the end of each detection; this class never sets it.
        mDetectStarted = false;

        count++;
        long endTime = System.currentTimeMillis();
        sumTime += endTime - startTime;
        // Logs the mean time per call every 100 detections, then resets both counters.
        if (100 == count) {
            MediaEffectLog.i(TAG, "time cost=" + (sumTime / 100L) + " width=" + mScaleWidth +
                    " height=" + mScaleHeight);
            count = 0;
            sumTime = 0;
        }
    }

    public void release() {
        // Deletes only the texture generated in the constructor, not the filter output held in
        // mTexName. The filter's own resources are freed by destroy.
        GLES20.glDeleteTextures(1, new int[]{mOwnTexName}, 0);

        if (mOesFilter != null) {
            mOesFilter.destroy();
        }
    }
}
