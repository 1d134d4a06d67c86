/*
 * Plays the MV preview: the preview sub-renderer draws all viewports, driven by a PreviewPlayer,
 * into one frame texture. A center-cropping image filter then puts that texture on screen. The
 * construction registers the renderer on EventBus2, and release unregisters it and releases the
 * player. Video info events are passed to the sub-renderer. Layout changes reset playback to the
 * start. saveSnapshot reads the rendered pixels back on the render thread and writes them as a
 * PNG.
 */
package com.zaltatro.coolshot.maven.mv.preview;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.zaltatro.coolshot.callback.VideoPlayCallback;
import com.zaltatro.common.skin.compat.IoUtils;
import com.zaltatro.coolshot.framework.callback.EventBus2;
import com.zaltatro.coolshot.framework.callback.Subscribe;
import com.zaltatro.coolshot.framework.callback.ThreadMode;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.maven.sdk.GlRenderer;
import com.zaltatro.coolshot.maven.sdk.PreviewRect;
import com.zaltatro.coolshot.maven.sdk.RenderView;
import com.zaltatro.coolshot.maven.sdk.filter.CYImageFilter;
import com.zaltatro.coolshot.maven.sdk.filter.CYMVPreviewSubRenderer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class MvPreviewRenderer extends GlRenderer implements VideoPlayCallback {

    private final PreviewPlayer viewPortController;
    private final CYMVPreviewSubRenderer previewRenderer;
    private final CYImageFilter imageFilter;
    private final float aspectRatio;

    public MvPreviewRenderer(RenderView renderView, List<ViewPort> viewPorts, float aspectRatio) {
        super(renderView);
        // Registered here and unregistered only in release, so release must run or the bus keeps
        // this instance.
        EventBus2.getDefault().register(this);

        this.aspectRatio = aspectRatio;
        this.viewPortController = new PreviewPlayer(viewPorts);

        // The sub-renderer and the player share the same viewport list.
        this.previewRenderer = new CYMVPreviewSubRenderer(viewPorts, renderView, viewPortController);
        previewRenderer.setFlag(1);
        addRenderer(previewRenderer);

        imageFilter = new CYImageFilter();
        imageFilter.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Both use flag 1, so both get the centered rect from getCustomViewport.
        imageFilter.setFlag(1);
        addRenderer(imageFilter);
    }

    @Override
    protected void onSurfaceReady(GL10 gl10) {
    }

    @Override
    protected void release() {
        this.viewPortController.release();
        EventBus2.getDefault().unregister(this);
    }

    @Override
    protected int drawFrame(GL10 gl) {
        // The preview must draw before its frame texture is handed to the filter; the returned id
        // is the preview texture.
        previewRenderer.drawSelf();
        int textureId = previewRenderer.getFrameTexture();
        imageFilter.setTextureId(textureId);
        imageFilter.drawSelf();
        return textureId;
    }

    /**
     * On a size change only the filter's image size follows the centered rect.
     */
    @Override
    protected void onViewportChanged(GL10 gl, boolean change, int viewWidth, int viewHeight) {
        if (change) {
            PreviewRect newRect = getCustomViewport(1, viewWidth, viewHeight);
            imageFilter.setImageSize(newRect.getWidth(), newRect.getHeight());
        }
    }

    @Override
    protected PreviewRect getCustomViewport(int flag, int viewWidth, int viewHeight) {
        // Same fit as in the camera renderer. Example: view 1080x1920 with ratio 0.5625 gives
        // width 1080 and scale 1, so the rect is the whole view at (0, 0).
        if (flag == 1) {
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
        return super.getCustomViewport(flag, viewWidth, viewHeight);
    }

    @Override
    public void onPlayTime(long milliseconds) {
    }

    @Override
    public void onMaxTime(long maxTime) {
    }

    /**
     * Delivered on the main thread by EventBus2; the time argument is not passed on.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayVideoInfo(int videoType, long time, int width, int height) {
        previewRenderer.onPlayVideoInfo(videoType, width, height);
    }

    public void updateViewPorts(ArrayList<ViewPort> allViewPort) {
        previewRenderer.onScreenLayoutChange(allViewPort);
        // After a layout change playback is seeked back to 0.
        viewPortController.onPlaySeek(0);
    }

    public void applyVolume(ArrayList<ViewPort> allViewPort) {
        previewRenderer.achieveVideoVolume(allViewPort);
    }

    public void saveSnapshot(final String path) {
        // Queued so the pixel read happens on the render thread, where the filter's GL output
        // exists.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                int width = imageFilter.getRenderWidth();
                int height = imageFilter.getRenderHeight();
                ByteBuffer buffer = imageFilter.glReadPixels();
                // ARGB_8888 uses 4 bytes per pixel, so the buffer must hold at least
                // width*height*4 bytes.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);

                Matrix matrix = new Matrix();
                // A horizontal mirror followed by a 180-degree rotation about the center is, taken
                // together, a vertical flip of the read pixels.
                matrix.postScale(-1, 1);
                matrix.postRotate(180f, width / 2, height / 2);
                Bitmap targetBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(path);
                    targetBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } catch (FileNotFoundException e) {
                    // A path that cannot be opened is only logged; the stream, possibly null, is
                    // still closed quietly.
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(outputStream);
                }
                targetBitmap.recycle();
            }
        });
    }

}
