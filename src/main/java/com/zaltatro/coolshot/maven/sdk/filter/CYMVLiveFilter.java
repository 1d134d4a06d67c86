/*
 * Draws one screen region of a template. While the screen has focus, it draws a camera texture
 * through an inner CYImageFilter that uses frame positions and center-crop. Otherwise it draws
 * decoded video that arrives in an external OES texture through a SurfaceTexture. The video source
 * is loaded into the DecodeController obtained from PreviewRecorder. Observers reload the source
 * or update the image size for events carrying this screen's id. Create, size, prepare and destroy
 * calls are forwarded to the inner filter, and the viewport is scaled to the screen's inner
 * rectangle.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

import android.arch.lifecycle.Observer;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;
import android.widget.ImageView;

import com.zaltatro.coolshot.model.TemplateState;
import com.zaltatro.coolshot.model.VideoSizeEvent;
import com.zaltatro.coolshot.maven.codec.DecodeController;
import com.zaltatro.coolshot.maven.mv.entity.ScreenInfo;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.maven.mv.preview.PreviewRecorder;

import java.util.HashMap;

public class CYMVLiveFilter extends CYOesImageFilter {

    private final ScreenInfo mScreenInfo;

    private final DecodeController mMediaPlayer;
    /**
     * The inner filter's lifecycle is driven by hand from this class's own lifecycle methods.
     */
    private final CYImageFilter mCyImageFilter;

    private int mVideoTexture = -1;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    public CYMVLiveFilter(ScreenInfo info) {
        this.mScreenInfo = info;
        this.mMediaPlayer = PreviewRecorder.getInstance().getRecordHelper();
        this.mCyImageFilter = new CYImageFilter();
        this.mCyImageFilter.useFramePosition();
        this.mCyImageFilter.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.initFilter();
    }

    public CYMVLiveFilter(CYMVLiveFilter source, ScreenInfo info) {
        super(source);
        this.mScreenInfo = info;
        this.mMediaPlayer = PreviewRecorder.getInstance().getRecordHelper();
        // The clone shares the source inner filter's program cell.
        this.mCyImageFilter = source.mCyImageFilter.filterClone();
        this.mCyImageFilter.useFramePosition();
        this.mCyImageFilter.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.initFilter();
    }


    @Override
    void initHandles(HashMap<String, ProgramHandle> handleMap) {
        super.initHandles(handleMap);
    }

    private void initFilter() {
        this.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String source = mScreenInfo.getPlaySource();
        // Loads at construction only for a screen with a source and no record change. Otherwise
        // only a later segment event loads one.
        if (source != null && !mScreenInfo.hasRecordChange()) {
            this.mMediaPlayer.loadSource(mScreenInfo.getId(), source);
        }
        PreviewRecorder recorder = PreviewRecorder.getInstance();
        // Observers are registered for every instance constructed, including copies.
        recorder.observeClipInfo(new Observer<VideoSizeEvent>() {
            @Override
            public void onChanged(VideoSizeEvent size) {
                // Only size events for this screen's id update the image size used for
                // center-crop.
                if (size != null && mScreenInfo.getId() == size.screenId) {
                    setImageSize(size.width, size.height);
                }
            }
        });
        recorder.observeSegments(new Observer<TemplateState>() {
            @Override
            public void onChanged(TemplateState state) {
                if (state != null && state.id == mScreenInfo.getId()) {
                    if (state.name != null) {
                        mMediaPlayer.loadSource(mScreenInfo.getId(), state.name);
                    }
                }
            }
        });
    }

    @Override
    protected void onRendererCreate() {
        super.onRendererCreate();
        mCyImageFilter.onRendererCreate();

        // The decoder writes frames into this OES texture through the Surface wrapped around it,
        // and the texture becomes this filter's input.
        mVideoTexture = GLHelper.getExternalOESTexture();
        mSurfaceTexture = new SurfaceTexture(mVideoTexture);
        mSurface = new Surface(mSurfaceTexture);
        setTextureId(mVideoTexture);
        this.mMediaPlayer.setSurface(mScreenInfo.getId(), mSurface);
    }

    @Override
    public void drawSelf() {
        // The focused branch does not call updateTexImage, so video frames are not latched while
        // the camera is shown.
        if (mScreenInfo.isFocus()) {
            mCyImageFilter.drawSelf();
        } else if (mScreenInfo.getPlaySource() != null) {
            if (mSurfaceTexture != null) {
                // Latches the newest decoded frame into the OES texture; this needs the GL context
                // current.
                mSurfaceTexture.updateTexImage();
            }
            super.drawSelf();
        }
    }

    @Override
    public void onRendererSizeChange(int x, int y, int width, int height) {
        // Inner-rect values are fractions of the full size. For pos (0.25, 0.1) and size (0.5,
        // 0.4) on 1080x1920, this gives x 270, y 192, width 540 and height 768, with each value
        // truncated.
        ViewPort port = mScreenInfo.getInnerRect();
        int innerX, innerY, innerWidth, innerHeight;
        innerX = (int) (port.pos_x * width);
        innerY = (int) (port.pos_y * height);
        innerWidth = (int) (port.size_x * width);
        innerHeight = (int) (port.size_y * height);
        super.onRendererSizeChange(innerX, innerY, innerWidth, innerHeight);
        mCyImageFilter.onRendererSizeChange(innerX, innerY, innerWidth, innerHeight);
    }

    @Override
    protected void onRendererSizeChange(boolean changed, int width, int height) {
        super.onRendererSizeChange(changed, width, height);
        if (changed) {
            // Relies on onRendererCreate having already created mSurfaceTexture.
            mSurfaceTexture.setDefaultBufferSize(getRenderWidth(), getRenderHeight());
        }
    }

    @Override
    public void onPrepareDraw() {
        super.onPrepareDraw();
        mCyImageFilter.onPrepareDraw();
    }

    @Override
    protected void onRendererDestroy() {
        super.onRendererDestroy();
        mCyImageFilter.onRendererDestroy();
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        if (mSurface != null) {
            mSurface.release();
        }
        // Deletes the OES texture created in onRendererCreate.
        GLES20.glDeleteTextures(1, new int[]{mVideoTexture}, 0);
    }

    /**
     * The camera dimensions feed the inner filter's center-crop matrix.
     */
    public void setCameraSize(int width, int height) {
        mCyImageFilter.setImageSize(width, height);
    }

    public void setCameraTexture(int textureId) {
        mCyImageFilter.setTextureId(textureId);
    }

    public ScreenInfo getScreenInfo() {
        return mScreenInfo;
    }

}
