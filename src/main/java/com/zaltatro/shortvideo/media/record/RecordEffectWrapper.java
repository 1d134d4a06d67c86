/*
 * Adapts IRecordEffect onto one PreviewRender built in the constructor, forwarding each call
 * behind a null check and keeping no state of its own. Callers that need per-frame entry points
 * such as handleFaceDetect reach the renderer through getRender.
 */
package com.zaltatro.shortvideo.media.record;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;

import com.zaltatro.shortvideo.media.api.record.GLTextureView;
import com.zaltatro.shortvideo.media.effect.BaseFilter;
import com.zaltatro.shortvideo.media.effect.BaseParam;
import com.zaltatro.shortvideo.media.filter.costar.CostarDataCallback;

public class RecordEffectWrapper implements IRecordEffect {
    private final String TAG = "RecordEffectWrapper";
    private PreviewRender mRenderer = null;

    /**
     * Building the renderer also makes it take over the texture view and start its detection
     * thread, so release must be called to stop that thread.
     */
    public RecordEffectWrapper(Context context, MVController controller, GLTextureView textureView, int width, int height) {
        mRenderer = new PreviewRender(context, controller, textureView, width, height);
        Log.d(TAG, "RecordEffectWrapper construct is ok");
    }


    @Override
    public void setPreviewDataSize(int imageWidth, int imageHeight) {
        // Negative sizes are ignored, while zero is forwarded.
        if (mRenderer != null && imageWidth >= 0 && imageHeight >= 0)
            mRenderer.setPreviewDataSize(imageWidth, imageHeight);
    }

    @Override
    public void setThinFace(float thinFaceValue) {
        if (mRenderer != null)
            mRenderer.setThinFace(thinFaceValue);
    }

    @Override
    public void setSticker2DFilter(String filterName, String filterPath) {
        if (mRenderer != null)
            mRenderer.setSticker2DFilter(filterName, filterPath);
    }

    @Override
    public void setCostarCallback(CostarDataCallback costarCallback) {
        if (mRenderer != null)
            mRenderer.setCostarCallback(costarCallback);
    }

    @Override
    public void setOrientation(int orientation) {
        if (mRenderer != null)
            mRenderer.setOrientation(orientation);
    }

    @Override
    public void setCameraID(int cameraID) {
        if (mRenderer != null)
            mRenderer.setCameraID(cameraID);
    }

    @Override
    public void initFaceDetector(String licensePath, String modelPath) {
        if (mRenderer != null)
            mRenderer.initFaceDetector(licensePath, modelPath);
    }

    /**
     * Delegates to destroy, which queues GL cleanup and quits the detection thread; the renderer
     * reference is kept, so later calls still reach it.
     */
    @Override
    public void release() {
        if (mRenderer != null)
            mRenderer.destroy();
    }

    @Override
    public void setSticker3DFilter(String stickerPath, String licensePath) {
        if (mRenderer != null)
            mRenderer.setSticker3DFilter(stickerPath, licensePath);
    }

    /**
     * Returns the renderer itself, so callers share its state and threads.
     */
    @Override
    public PreviewRender getRender() {
        return mRenderer;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        if (mRenderer != null)
            return mRenderer.getSurfaceTexture();
        else
            return null;
    }

    @Override
    public void setBeautyFace(float beautyValue, float whitenValue, String lutPath) {
        if (mRenderer != null)
            mRenderer.setBeautyFace(beautyValue, whitenValue, lutPath);
    }

    @Override
    public void setBigEye(float value) {
        if (mRenderer != null)
            mRenderer.setBigEye(value);
    }

    /**
     * Selects a single filter by sending no right filter, a zero right ratio and zero alpha to the
     * two-filter switch.
     */
    @Override
    public void filterSetOnlyOne(String filterL, float filterRatioL) {
        if (mRenderer != null)
            mRenderer.filterSwitch(filterL, filterRatioL, null, 0.f, 0);
    }

    @Override
    public void filterSwitch(String filterL, float filterRatioL, String filterR, float filterRatioR, float filterAlpha) {
        if (mRenderer != null)
            mRenderer.filterSwitch(filterL, filterRatioL, filterR, filterRatioR, filterAlpha);
    }

    /**
     * Not among the interface overrides; forwards sticker type, param and filter to the renderer's
     * handling of types 21 and 23.
     */
    public void setSticker(int type, BaseParam param, BaseFilter filter) {
        if (mRenderer != null)
            mRenderer.setSticker(type, param, filter);
    }

}
