/*
 * Effect contract for the recording preview. Implementations take preview size, orientation and
 * camera id, and apply stickers, beauty, face shaping and named filters. They set up face
 * detection from a model and a license path, and expose the PreviewRender and SurfaceTexture in
 * use.
 */
package com.zaltatro.shortvideo.media.record;

import android.graphics.SurfaceTexture;

import com.zaltatro.shortvideo.media.filter.costar.CostarDataCallback;

public interface IRecordEffect {

    void setOrientation(int orientation);

    void setPreviewDataSize(int width, int height);

    void setSticker2DFilter(String controlPath, String name);

    void setSticker3DFilter(String controlPath, String name);

    void setBeautyFace(float filterIntensity, float higlightIntensity, String name);

    void setThinFace(float progress);

    void setBigEye(float progress);

    PreviewRender getRender();

    SurfaceTexture getSurfaceTexture();

    void setCostarCallback(CostarDataCallback costarCallback);

    void initFaceDetector(String model, String licensePath);

    void release();

    void filterSwitch(String preFilterName, float preIntensity, String currentFilterName, float currentIntensity, float percent);

    void filterSetOnlyOne(String filterName, float intensity);

    void setCameraID(int cameraID);
}
