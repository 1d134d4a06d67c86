// Stands in for the short-video SDK's effect engine (not served): the frame handed through the record filters; only the fields this project sets.
package com.zaltatro.shortvideo.media.common;

import com.zaltatro.shortvideo.media.effect.FaceDetectResult;

public class MediaData {
    public int mTextureId;
    public int mOutputTexture;
    public long mTimestampMs;
    public boolean mIsOESTexture;
    public float[] mTransform;
    public int mCurrentFaceCount;
    public FaceDetectResult[] mFaceDetectResult;
}
