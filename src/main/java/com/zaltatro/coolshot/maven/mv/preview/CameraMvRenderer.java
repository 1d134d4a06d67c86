/*
 * Draws the camera preview, with the played videos composited in split mode, and feeds the camera
 * frame to an encoder filter. Each frame, the camera sub-renderer draws first. In split mode the
 * video sub-renderer then combines the camera texture with the videos. The image filter puts the
 * result on screen. Screen-state changes come from the PreviewRecorder observer and are queued to
 * the render thread. The full-screen flag they set decides both the drawing path and the viewport
 * each sub-renderer flag gets.
 */
package com.zaltatro.coolshot.maven.mv.preview;

import android.arch.lifecycle.Observer;
import android.hardware.Camera;
import android.widget.ImageView;

import com.zaltatro.coolshot.model.ScreenState;
import com.zaltatro.coolshot.config.SpHelper;
import com.zaltatro.coolshot.maven.mv.entity.FilterInfo;
import com.zaltatro.coolshot.maven.mv.entity.ScreenInfo;
import com.zaltatro.coolshot.maven.sdk.CameraRenderer;
import com.zaltatro.coolshot.maven.sdk.PreviewRect;
import com.zaltatro.coolshot.maven.sdk.RenderView;
import com.zaltatro.coolshot.maven.sdk.filter.CYCameraEncoderFilter;
import com.zaltatro.coolshot.maven.sdk.filter.CYCameraSubRenderer;
import com.zaltatro.coolshot.maven.sdk.filter.CYImageFilter;
import com.zaltatro.coolshot.maven.sdk.filter.CYMVVideoSubRenderer;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * <p>摄像头、播放视频画面绘制</p>
 */
public class CameraMvRenderer extends CameraRenderer {

    /**
     * Draws the played videos together with the camera texture; skipped entirely while in
     * full-screen mode.
     */
    private final CYMVVideoSubRenderer videoRenderer;
    private final CYCameraSubRenderer cameraRenderer;
    private final CYImageFilter imageFilter;
    private final CYCameraEncoderFilter encoderFilter;

    /**
     * Set only by the queued screen-state event; read by drawFrame, onViewportChanged and
     * getCustomViewport.
     */
    private boolean fullScreenMode;
    /**
     * Width divided by height of the centered rect that computeCenterRect fits into the view.
     */
    private final float aspectRatio;

    public CameraMvRenderer(RenderView renderView, List<ScreenInfo> videoList, float aspectRatio) {
        super(renderView);
        this.aspectRatio = aspectRatio;

        // 录制视频的绘制
        videoRenderer = new CYMVVideoSubRenderer(videoList, PreviewRecorder.previewWidth, PreviewRecorder.previewHeight);
        // Flag 1 makes getCustomViewport give this sub-renderer the centered rect in every mode.
        videoRenderer.setFlag(1);
        addRenderer(videoRenderer);

        // 摄像头画面的绘制
        cameraRenderer = new CYCameraSubRenderer();
        // Flag 2 makes getCustomViewport give the fixed preview size rather than the view size.
        cameraRenderer.setFlag(2);
        // 打开美颜
        cameraRenderer.openBeauty();
        addRenderer(cameraRenderer);

        // 画面的绘制
        imageFilter = new CYImageFilter();
        imageFilter.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Flag 3 gets the whole view in full-screen mode and the centered rect otherwise.
        imageFilter.setFlag(3);
        addRenderer(imageFilter);

        // 摄像头视频编码的绘制
        encoderFilter = new CYCameraEncoderFilter();
        // Shares flag 2 with the camera sub-renderer, so it gets the same preview-sized viewport.
        encoderFilter.setFlag(2);
        addRenderer(encoderFilter);

        // Subscribes to full/half screen changes for the life of this renderer.
        createOesTexture();
    }

    /**
     * 切换全屏/半屏状态后需要更新渲染尺寸
     */
    private void createOesTexture() {
        // The observed value is cast to ScreenState, so the observable must only emit ScreenState
        // or null.
        PreviewRecorder.getInstance().observeFullSize(new Observer() {

            @Override
            public void onChanged(final Object bean) {
                // Applied on the render thread so the resize and mode change happen between frames.
                queueEvent(new Runnable() {

                    @Override
                    public void run() {
                        applyScreenState((ScreenState) bean);
                    }
                });
            }

            // A null state is ignored and keeps the current mode. Full screen sizes the filter to
            // the preview and spans the whole view; otherwise it uses the centered rect.
            public void applyScreenState(ScreenState screenState) {
                if (screenState != null) {
                    if (screenState.fullScreen) {
                        imageFilter.setImageSize(PreviewRecorder.previewWidth, PreviewRecorder.previewHeight);
                        imageFilter.onRendererSizeChange(0, 0, getHost().getViewWidth(), getHost().getViewHeight());
                    } else {
                        PreviewRect real = computeCenterRect(getHost().getViewWidth(), getHost().getViewHeight());
                        imageFilter.setImageSize(real.getWidth(), real.getHeight());
                        imageFilter.onRendererSizeChange(real.getX(), real.getY(), real.getWidth(), real.getHeight());
                    }
                    // Set after the resize, so the next drawFrame picks the path that matches the
                    // new filter size.
                    fullScreenMode = screenState.fullScreen;
                }
            }
        });
    }

    /**
     * Queued so the camera sub-renderer receives the new preview size and rotation on the render
     * thread.
     */
    @Override
    protected void onPreviewSizeChanged(final Camera camera, final int previewWidth, final int previewHeight,
                                        final int displayRotation, final boolean lenMirror) {
        queueEvent(new Runnable() {

            @Override
            public void run() {
                cameraRenderer.setCameraInfo(getCameraId(), previewWidth, previewHeight,
                        displayRotation);
            }
        });
    }

    /**
     * Only a real size change re-applies the sizing, using the same rules as applyScreenState for
     * the current mode.
     */
    @Override
    protected void onViewportChanged(GL10 gl, boolean change, int viewWidth, int viewHeight) {
        super.onViewportChanged(gl, change, viewWidth, viewHeight);
        if (change) {
            if (fullScreenMode) {
                imageFilter.setImageSize(PreviewRecorder.previewWidth, PreviewRecorder.previewHeight);
                imageFilter.onRendererSizeChange(0, 0, getHost().getViewWidth(), getHost().getViewHeight());
            } else {
                PreviewRect newRect = computeCenterRect(viewWidth, viewHeight);
                imageFilter.setImageSize(newRect.getWidth(), newRect.getHeight());
                imageFilter.onRendererSizeChange(newRect.getX(), newRect.getY(), newRect.getWidth(), newRect.getHeight());
            }
        }
    }

    public void startBeauty() {
        // 打开美颜
        cameraRenderer.openBeauty();
    }

    /**
     * Turns beauty off on the camera sub-renderer; startBeauty turns it back on.
     */
    public void updateCamera() {
        // 关闭美颜
        cameraRenderer.closeBeauty();
    }

    /**
     * Scales the rect to the view height at aspectRatio, then shrinks it to fit the width if
     * needed, and centers it. Example: view 1080x1920 with ratio 1 gives width 1920 and scale
     * 1.78, so the rect is 1080x1080 at (0, 420).
     */
    private PreviewRect computeCenterRect(int viewWidth, int viewHeight) {
        float width = viewHeight * aspectRatio;
        float height = viewHeight;
        float scale = width / viewWidth;
        if (scale > 1) {
            width = width / scale;
            height = height / scale;
        }
        int x = (int) ((viewWidth - width) / 2);
        int y = (int) ((viewHeight - height) / 2);
        return new PreviewRect(x, y, (int) width, (int) height);
    }

    /**
     * Chooses a viewport by the flags given to the sub-renderers in the constructor; any other
     * flag uses the base behavior.
     */
    @Override
    protected PreviewRect getCustomViewport(int flag, int viewWidth, int viewHeight) {
        switch (flag) {
            case 1:
                return computeCenterRect(viewWidth, viewHeight);
            case 3:
                if (fullScreenMode) {
                    return super.getCustomViewport(flag, viewWidth, viewHeight);
                }
                return computeCenterRect(viewWidth, viewHeight);
            case 2:
                // Fixed to the recorder's preview size whatever the view size is.
                return new PreviewRect(0, 0, PreviewRecorder.previewWidth, PreviewRecorder.previewHeight);
        }
        return super.getCustomViewport(flag, viewWidth, viewHeight);
    }

    public void setFilterInfo(FilterInfo filterInfo) {
        cameraRenderer.setFilterInfo(filterInfo);
    }

    /**
     * Order matters: the camera must draw before its encode and frame textures are read. In split
     * mode the video sub-renderer must draw before the image filter takes its output. Returns the
     * texture shown on screen.
     */
    @Override
    protected int drawFrame(GL10 gl) {
        super.drawFrame(gl);
        cameraRenderer.drawSelf();
        int screenTexture;
        encoderFilter.setTextureId(cameraRenderer.getEncodeTexture());
        int surfaceTexture = cameraRenderer.getFrameTexture();
        if (fullScreenMode) {
            //全屏模式下不绘制video画面
            screenTexture = surfaceTexture;
        } else {
            videoRenderer.setCameraTexture(surfaceTexture);
            videoRenderer.drawSelf();
            screenTexture = videoRenderer.getFrameTexture();
        }
        imageFilter.setTextureId(screenTexture);
        imageFilter.drawSelf();
        return screenTexture;
    }

    @Override
    public void switchCamera(int cameraId) {
        super.switchCamera(cameraId);
        // Stores the chosen camera id under "pref_camera_id" after the base switch.
        SpHelper.putInt("pref_camera_id", cameraId);
    }
}
