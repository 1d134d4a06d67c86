/*
 * Chains the camera OES input, a beauty pass, optional overlay filters and a final copy through
 * one framebuffer and three textures. Textures 0 and 1 ping-pong: each stage renders into the bind
 * texture while reading the draw texture, then the index swaps so its output becomes the next
 * stage's input. The last copy goes into texture 2 for the encoder. setFilterInfo replaces the
 * overlay list under a lock that drawSelf also holds while drawing overlays. All GL objects come
 * from renderer create and are freed on destroy.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.widget.ImageView;

import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.file.IoUtils;
import com.zaltatro.coolshot.maven.mv.entity.FilterInfo;
import com.zaltatro.coolshot.maven.sdk.RendererGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class CYCameraSubRenderer extends RendererGroup {
    /**
     * Values matched against FilterInfo.mType. drawSelf treats 0 as no overlay, and unmatched
     * values produce no filters.
     */
    public static final int TYPE_GPU_IMAGE_CONTRAST = 2;
    public static final int TYPE_GPU_IMAGE_GAMMA = 3;
    public static final int TYPE_GPU_IMAGE_INVERT = 4;
    public static final int TYPE_GPU_IMAGE_GRAYSCALE = 8;
    public static final int TYPE_GPU_IMAGE_SEPIA = 9;
    public static final int TYPE_GPU_IMAGE_SOBEL_EDGE_DETECTION = 11;
    public static final int TYPE_GPU_IMAGE_VIGNETTE = 23;
    public static final int TYPE_GPU_IMAGE_BLEND_DISSOLVE = 30;
    public static final int TYPE_GPU_IMAGE_TOON = 57;
    public static final int TYPE_GPU_IMAGE_LOOKUP = 1;
    public static final int TYPE_GPU_IMAGE_KUWAHARA = 54;
    public static final int TYPE_GPU_IMAGE_MONOCHROME = 19;
    public static final int TYPE_GPU_IMAGE_SWIRL = 65;
    public static final int TYPE_GPU_IMAGE_DILATION = 53;
    public static final int TYPE_GPU_IMAGE_SKETCH = 56;
    public static final int TYPE_GPU_IMAGE_FALSE_COLOR = 67;

    /**
     * Guards mOverlayFilters between setFilterInfo callers and the drawing thread.
     */
    private final Object mLockObject = new Object();
    private List<CYImageFilter> mOverlayFilters = new LinkedList<>();
    private FilterInfo mFilterInfo = new FilterInfo();

    private final CYOesImageFilter mOesImageFilter;
    private final CYImageFilter mCyEncodeImageFilter;
    private final CYBeautyFilter mBeautyFilter;

    /**
     * The three fixed stages are registered with the group so its renderer callbacks reach them.
     * Beauty starts on.
     */
    public CYCameraSubRenderer() {
        mOesImageFilter = new CYOesImageFilter();
        mOesImageFilter.useFramePosition();
        mOesImageFilter.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.addRendererCallback(mOesImageFilter);

        mBeautyFilter = new CYBeautyFilter();
        mBeautyFilter.useFramePosition();
        mBeautyFilter.openBeauty();
        this.addRendererCallback(mBeautyFilter);

        mCyEncodeImageFilter = new CYImageFilter();
        mCyEncodeImageFilter.useFramePosition();
        this.addRendererCallback(mCyEncodeImageFilter);
    }

    /**
     * mFrameIndex alternates between 0 and 1 and carries over from frame to frame.
     */
    private int mFrameIndex;
    private int[] mApplyFrame;
    private int[] mApplyTexture;

    /**
     * Bind texture is the next write target and draw texture holds the latest result. With index
     * 0, stages write texture 0 and read texture 1; after a swap the roles reverse.
     */
    private int getBindTexture() {
        return mApplyTexture[mFrameIndex];
    }

    private int getDrawTexture() {
        return mApplyTexture[(mFrameIndex + 1) % 2];
    }

    private void swapFrameIndex() {
        mFrameIndex = (mFrameIndex + 1) % 2;
    }


    @Override
    protected void onRendererCreate() {
        super.onRendererCreate();
        // One framebuffer shared by all stages, three textures: two for ping-pong and one for the
        // encode output.
        mApplyFrame = GLHelper.getFrameBuffers(1);
        mApplyTexture = GLHelper.get2DTextures(3);
    }

    /**
     * After drawSelf this is the texture holding the last ping-pong result, the same image that
     * was copied into the encode texture.
     */
    public int getFrameTexture() {
        return getDrawTexture();
    }

    public int getEncodeTexture() {
        return mApplyTexture[2];
    }

    @Override
    protected void onRendererSizeChange(boolean created, int width, int height) {
        super.onRendererSizeChange(created, width, height);
        // Storage for all three textures is allocated only when created is true, so later size
        // changes keep the original dimensions.
        if (created) {
            for (int textureId : mApplyTexture) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            }
        }
    }

    /**
     * Feeds the camera's external texture and preview size to the OES stage. Facing ids other than
     * front or back keep the previous coordinates.
     */
    public void setCameraInfo(int cameraId, int previewWidth, int previewHeight, int cameraTexture) {
        //OES
        mOesImageFilter.setTextureId(cameraTexture);
        mOesImageFilter.setImageSize(previewWidth, previewHeight);
        ProgramHandle.AttributeFPHandle handle = (ProgramHandle.AttributeFPHandle) mOesImageFilter.getHandle("a_coordinate");
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            handle.setValue(GLHelper.CAMERA_FRONT_COORDINATE);
        } else if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            handle.setValue(GLHelper.CAMERA_BACK_COORDINATE);
        }
    }


    public void openBeauty() {
        mBeautyFilter.openBeauty();
    }

    public void closeBeauty() {
        mBeautyFilter.closeBeauty();
    }


    public void setFilterInfo(FilterInfo info) {
        // Only a different mCode replaces the overlays. Old ones are detached under the lock, new
        // ones are attached and then appended under the lock. Meanwhile drawSelf sees an empty
        // list, and mFilterInfo already holds the new type.
        if (mFilterInfo == null || !mFilterInfo.mCode.equals(info.mCode)) {
            this.mFilterInfo = info;
            synchronized (mLockObject) {
                if (mOverlayFilters.size() > 0) {
                    for (CYImageFilter filter : mOverlayFilters) {
                        removeRendererCallback(filter);
                    }
                    mOverlayFilters.clear();
                }
            }
            List<CYImageFilter> list = getOverlayFilters(info);
            if (list != null && list.size() > 0) {
                for (CYImageFilter filter : list) {
                    filter.useFramePosition();
                    addRendererCallback(filter);
                }
                synchronized (mLockObject) {
                    mOverlayFilters.addAll(list);
                }
            }
        }
    }

    /**
     * Edge detection, dilation and sketch become two-filter chains, drawn in list order. Every
     * other type yields one filter, or an empty list when getOverlayFilter returns null.
     */
    private List<CYImageFilter> getOverlayFilters(FilterInfo info) {
        List<CYImageFilter> list = new LinkedList<>();
        switch (info.mType) {
            case CYCameraSubRenderer.TYPE_GPU_IMAGE_SOBEL_EDGE_DETECTION:
                list.add(new GPUImageGrayscaleFilter());
                list.add(new GPUImageSobelEdgeDetection());
                break;
            case CYCameraSubRenderer.TYPE_GPU_IMAGE_DILATION:
                GPUImageDilationFilter dilationFilter1 = new GPUImageDilationFilter(true);
                list.add(dilationFilter1);
                GPUImageDilationFilter dilationFilter2 = new GPUImageDilationFilter(dilationFilter1, false);
                list.add(dilationFilter2);
                break;
            case CYCameraSubRenderer.TYPE_GPU_IMAGE_SKETCH:
                list.add(new GPUImageGrayscaleFilter());
                list.add(new GPUImageSketchFilter());
                break;
            default:
                CYImageFilter filter = getOverlayFilter(info);
                if (filter != null) {
                    list.add(filter);
                }
                break;
        }
        return list;
    }

    private CYImageFilter getOverlayFilter(FilterInfo info) {
        switch (info.mType) {
            // The lookup table comes from the info's asset path.
            case TYPE_GPU_IMAGE_LOOKUP: {
                GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
                lookupFilter.setLoopUp(info.mAssetPath);
                return lookupFilter;
            }
            case TYPE_GPU_IMAGE_CONTRAST:
                return new GPUImageContrastFilter();
            case TYPE_GPU_IMAGE_GAMMA:
                return new GPUImageGammaFilter();
            case TYPE_GPU_IMAGE_INVERT:
                return new GPUImageColorInvertFilter();
            case TYPE_GPU_IMAGE_GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case TYPE_GPU_IMAGE_SEPIA:
                return new GPUImageColorMatrixFilter();
            case TYPE_GPU_IMAGE_TOON:
                return new GPUImageToonFilter();
            case TYPE_GPU_IMAGE_VIGNETTE:
                return new GPUImageVignetteFilter();
            case TYPE_GPU_IMAGE_KUWAHARA:
                return new GPUImageKuwaharaFilter();
            case TYPE_GPU_IMAGE_MONOCHROME:
                return new GPUImageMonochromeFilter();
            case TYPE_GPU_IMAGE_FALSE_COLOR:
                return new GPUImageFalseColorFilter();
            case TYPE_GPU_IMAGE_SWIRL:
                return new GPUImageSwirlFilter();
            // Decodes the blend image from assets. An IOException returns null, so no overlay is
            // added, and the stream is closed in every case.
            case TYPE_GPU_IMAGE_BLEND_DISSOLVE:
                GPUImageDissolveBlendFilter blendFilter = new GPUImageDissolveBlendFilter();
                Application application = AppContext.getInstance().getApplication();
                InputStream inputStream = null;
                try {
                    inputStream = application.getAssets().open(info.mAssetPath);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    blendFilter.setBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    blendFilter = null;
                } finally {
                    IoUtils.closeQuietly(inputStream);
                }
                return blendFilter;
        }
        // Types without a case here get no overlay.
        return null;
    }


    @Override
    protected void onRendererDestroy() {
        super.onRendererDestroy();
        // Nulling these makes drawSelf draw nothing until the renderer is created again.
        if (mApplyFrame != null) {
            GLES20.glDeleteFramebuffers(mApplyFrame.length, mApplyFrame, 0);
            mApplyFrame = null;
        }
        if (mApplyTexture != null) {
            GLES20.glDeleteTextures(mApplyTexture.length, mApplyTexture, 0);
            mApplyTexture = null;
        }
    }

    @Override
    public final void drawSelf() {
        // No framebuffer means the renderer is not created or already destroyed, so the frame is
        // skipped.
        if (mApplyFrame != null) {
            // 绑定主frame
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mApplyFrame[0]);
            // OES 绘制输入
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, getBindTexture(), 0);
            // The camera frame lands in the bind texture, and the swap makes it the beauty stage's
            // input.
            mOesImageFilter.drawSelf();
            swapFrameIndex();
            {
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, getBindTexture(), 0);
                // Beauty reads the camera result and writes the other texture.
                mBeautyFilter.setTextureId(getDrawTexture());
                mBeautyFilter.drawSelf();
                swapFrameIndex();
            }
            {
                // Each overlay reads the previous result and writes the opposite texture. Trace
                // from index 0: OES writes 0, beauty reads 0 and writes 1, one overlay reads 1 and
                // writes 0, and the final copy reads 0.
                if (mFilterInfo.mType != 0) {
                    synchronized (mLockObject) {
                        for (CYImageFilter filter : mOverlayFilters) {
                            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, getBindTexture(), 0);
                            filter.setTextureId(getDrawTexture());
                            filter.drawSelf();
                            swapFrameIndex();
                        }
                    }
                }
            }
            //TEXTURE
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mApplyTexture[2], 0);
            // No swap follows, so getFrameTexture still returns the texture this copy was read
            // from.
            mCyEncodeImageFilter.setTextureId(getDrawTexture());
            mCyEncodeImageFilter.drawSelf();
            // 取消绑定
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        }
    }
}
