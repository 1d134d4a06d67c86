/*
 * Plays one video path into a region of the view. The PreviewPlayer decodes into a Surface backed
 * by an external OES texture, and onFrameAvailable marks the filter ready and requests a render.
 * drawSelf then latches the newest frame and draws through CYOesImageFilter. The path's hashCode
 * is the player id used for source, volume and surface. Nothing is drawn before the first frame
 * arrives, and the viewport comes from a fractional inner rectangle.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;
import android.widget.ImageView;

import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.maven.mv.preview.PreviewPlayer;
import com.zaltatro.coolshot.maven.sdk.RenderView;

public class CYMVPreviewFilter extends CYOesImageFilter implements SurfaceTexture.OnFrameAvailableListener {

    private final PreviewPlayer mMediaPlayer;
    private final RenderView mRenderer;

    private String mPath;
    /**
     * Set only by onFrameAvailable and never cleared here.
     */
    private boolean isAvailable;
    private int mVideoTexture = -1;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    /**
     * left and top hold pos_x and pos_y, while right and bottom hold size_x and size_y, all as
     * fractions of the render size.
     */
    private final RectF mInnerRect;

    public CYMVPreviewFilter(CYMVPreviewFilter source, RenderView renderer, ViewPort port, PreviewPlayer player) {
        super(source);
        this.mMediaPlayer = player;
        this.mRenderer = renderer;
        this.mPath = port.path;
        this.mInnerRect = new RectF(port.pos_x, port.pos_y, port.size_x, port.size_y);
        this.initFilter(port);
    }

    public CYMVPreviewFilter(RenderView renderer, ViewPort port, PreviewPlayer player) {
        this.mMediaPlayer = player;
        this.mRenderer = renderer;
        this.mPath = port.path;
        this.mInnerRect = new RectF(port.pos_x, port.pos_y, port.size_x, port.size_y);
        this.initFilter(port);
    }

    private void initFilter(ViewPort port) {
        this.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (mPath != null) {
            // The same hashCode is used again in onRendererCreate, so both calls address one
            // player entry. Two viewports with the same path share that entry.
            int id = mPath.hashCode();
            this.mMediaPlayer.setPathSource(id, mPath);
            this.mMediaPlayer.setVolume(id, port.getVoicePercent());
        }
    }

    @Override
    protected void onRendererCreate() {
        super.onRendererCreate();
        // With a null path, no texture or surface is made, and drawSelf never draws.
        if (this.mPath != null) {
            this.mVideoTexture = GLHelper.getExternalOESTexture();
            this.mSurfaceTexture = new SurfaceTexture(mVideoTexture);
            // The listener is attached before the Surface is handed to the player, so the first
            // decoded frame already triggers a render.
            this.mSurfaceTexture.setOnFrameAvailableListener(this);
            this.mSurface = new Surface(mSurfaceTexture);
            this.mMediaPlayer.setSurface(mPath.hashCode(), mSurface);
            setTextureId(mVideoTexture);
        }
    }

    @Override
    public void drawSelf() {
        if (mPath != null && isAvailable) {
            if (mSurfaceTexture != null) {
                mSurfaceTexture.updateTexImage();
            }
            super.drawSelf();
        }
    }

    @Override
    protected void onRendererSizeChange(boolean changed, int width, int height) {
        super.onRendererSizeChange(changed, width, height);
        if (changed && mSurfaceTexture != null) {
            mSurfaceTexture.setDefaultBufferSize(getRenderWidth(), getRenderHeight());
        }
    }


    @Override
    protected void onRendererDestroy() {
        super.onRendererDestroy();
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        if (mSurface != null) {
            mSurface.release();
        }
        GLES20.glDeleteTextures(1, new int[]{mVideoTexture}, 0);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // This callback can arrive on a thread other than the GL thread, so it only sets the flag
        // and requests a render.
        isAvailable = true;
        mRenderer.requestRender();
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public void onRendererSizeChange(int x, int y, int width, int height) {
        int left, top, right, bottom;
        // With inner rect (0.5, 0, 0.5, 1) on 1080x1920, this passes 540, 0, 540, 1920. The last
        // two are sizes, passed as width and height.
        left = (int) (mInnerRect.left * width);
        top = (int) (mInnerRect.top * height);
        right = (int) (mInnerRect.right * width);
        bottom = (int) (mInnerRect.bottom * height);
        super.onRendererSizeChange(left, top, right, bottom);
    }

    /**
     * The new rectangle takes effect only on the next onRendererSizeChange.
     */
    public void setInnerRect(ViewPort port) {
        mInnerRect.set(port.pos_x, port.pos_y, port.size_x, port.size_y);
    }

    /**
     * The ints are stored as given and later multiplied by the render size, so they are read as
     * fractions.
     */
    public void setInnerRect(int left, int top, int right, int bottom) {
        mInnerRect.set(left, top, right, bottom);
    }

}
