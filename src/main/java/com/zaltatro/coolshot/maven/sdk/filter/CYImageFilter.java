/*
 * Draws one 2D texture as a four-vertex quad with a GLES 2.0 shader program. Shader variables are
 * kept as handles in a map keyed by variable name, and every draw pushes all of them to the
 * program. Most setters defer their work through queueEvent. drawSelf then binds the program, runs
 * each handle and draws into the renderer's viewport. The scale matrix is rewritten when the image
 * size, scale type or render size changes. The copy constructor shares the program id cell with
 * its source, so clones reuse one linked program.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.widget.ImageView;

import com.zaltatro.coolshot.maven.sdk.BaseRenderer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class CYImageFilter extends BaseRenderer {

    /**
     * A one-element array, so filters made by the copy constructor read and write the same program
     * id cell. Loading or deleting the program through any of them is seen by all.
     */
    private final int[] mMainHandle;
    /**
     * Keys must equal the shader variable names, because onRendererCreate passes each key to
     * create when it binds the handle.
     */
    private final HashMap<String, ProgramHandle> mHandles = new HashMap<>();

    private SafeModifyMatrix mMatrix;
    /**
     * -1 means no texture, and onDrawArrays then draws nothing.
     */
    private int mTextureId = -1;
    /**
     * Only the texture made by setBitmap is recorded here, and only it is deleted by
     * releaseOwnTexture. Ids given through setTextureId are never deleted by this class.
     */
    private int mOwnTextureId = -1;
    /**
     * Selects the texture unit (GL_TEXTURE0 + mLayerType) and is also written to the u_texture
     * uniform, so the sampler reads the unit the texture is bound to.
     */
    private int mLayerType;
    private int mImageWidth, mImageHeight;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER_INSIDE;

    public CYImageFilter() {
        super();
        this.mMainHandle = new int[1];
        initHandles(this.mHandles);
        this.initParams();
    }

    /**
     * Does not run initParams. Each handle is copied with copyHandle, and keys whose copy is null
     * are dropped. Texture id, layer type, image size and scale type are not copied and start from
     * their field defaults.
     */
    CYImageFilter(CYImageFilter source) {
        this.mMainHandle = source.mMainHandle; // 指向同一个program
        ProgramHandle programHandle;
        for (Map.Entry<String, ProgramHandle> entry : source.mHandles.entrySet()) {
            programHandle = entry.getValue().copyHandle();
            if (programHandle != null) {
                mHandles.put(entry.getKey(), programHandle);
            }
        }
        this.mMatrix = new SafeModifyMatrix(this.getHandle("u_matrix"));
    }

    /**
     * Needs initHandles to have filled the map first; getHandle returns null for a missing key,
     * and setValue would then throw. The model color starts at (1, 1, 1, 1).
     */
    void initParams() {
        ProgramHandle.AttributeFPHandle pHandle = getHandle("a_coordinate");
        pHandle.setValue(GLHelper.COORDINATE);


        pHandle = getHandle("a_position");
        pHandle.setValue(GLHelper.POSITION);


        this.mMatrix = new SafeModifyMatrix(this.getHandle("u_matrix"));
        ProgramHandle.UniformFHandle colorHandle = getHandle("u_model_color");
        colorHandle.setValue(new float[]{1, 1, 1, 1});
    }

    /**
     * Runs from the constructor, before any subclass field initializers, so an override must not
     * depend on subclass fields. Both attributes take two floats per vertex.
     */
    void initHandles(HashMap<String, ProgramHandle> handleMap) {
        handleMap.put("a_coordinate", ProgramHandle.getFPAttribute(2));
        handleMap.put("a_position", ProgramHandle.getFPAttribute(2));
        handleMap.put("u_matrix", ProgramHandle.getMUniform());
        handleMap.put("u_model_color", ProgramHandle.getFUniform());
        handleMap.put("u_texture", ProgramHandle.getIUniform());
    }

    int onLoadProgram() {
        return GLHelper.glLoadProgram(GLConfig.VERT_BASE, GLConfig.FRAG_BASE);
    }

    @Override
    protected void onRendererCreate() {
        // Loads only while the shared id is 0, so a clone created after its source already has a
        // program reuses that program.
        if (mMainHandle[0] == 0) {
            mMainHandle[0] = onLoadProgram();
        }
        // If loading gave no id above 0, no handle is created and drawSelf draws nothing.
        if (mMainHandle[0] > 0) {
            for (Map.Entry<String, ProgramHandle> entry : mHandles.entrySet()) {
                entry.getValue().create(mMainHandle[0], entry.getKey());
            }
        }
    }

    /**
     * The texture id changes at once on the calling thread, but the layer type and its uniform
     * change only when the queued event runs.
     */
    public void setTextureId(final int textureId, final int layerType) {
        mTextureId = textureId;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mLayerType = layerType;
                ProgramHandle.UniformIHandle uniform = getHandle("u_texture");
                uniform.setValue(new int[]{layerType});
            }
        });
    }

    public void setLayerType(final int layerType) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mLayerType = layerType;
                ProgramHandle.UniformIHandle uniform = getHandle("u_texture");
                uniform.setValue(new int[]{layerType});
            }
        });
    }

    /**
     * Not queued and not paired with a release. Any texture from setBitmap stays alive until the
     * next setBitmap or onRendererDestroy.
     */
    public void setTextureId(int textureId) {
        mTextureId = textureId;
    }

    public void setBitmap(final int layerType, final Bitmap bitmap, final boolean needRecycle) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // The previous bitmap texture is deleted before the new one loads, so repeated
                // setBitmap calls keep at most one owned texture.
                releaseOwnTexture();
                mOwnTextureId = GLHelper.loadTexture(bitmap, -1, needRecycle);
                mTextureId = mOwnTextureId;
                mLayerType = layerType;
                ProgramHandle.UniformIHandle uniform = getHandle("u_texture");
                uniform.setValue(new int[]{layerType});
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmap(0, bitmap, false);
    }

    private void releaseOwnTexture() {
        if (mOwnTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mOwnTextureId}, 0);
            // mTextureId is cleared only if it still points at the deleted texture, so an id set
            // later through setTextureId survives.
            if (mTextureId == mOwnTextureId) {
                mTextureId = -1;
            }
            mOwnTextureId = -1;
        }
    }

    public SafeModifyMatrix getSafeMatrix() {
        return mMatrix;
    }

    @Override
    protected void onRendererDestroy() {
        releaseOwnTexture();
        // The id cell is shared, so this deletes the program for every clone, and resetting it to
        // 0 lets the next onRendererCreate load a new one.
        if (mMainHandle[0] > 0) {
            GLES20.glDeleteProgram(mMainHandle[0]);
            GLHelper.checkGlError("glDeleteProgram");
            mMainHandle[0] = GLES20.GL_NONE;
        }
    }

    void onDrawArrays() {
        if (mTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + mLayerType);
            GLHelper.checkGlError("glActiveTexture");
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            GLES20.glViewport(getX(), getY(), getRenderWidth(), getRenderHeight());
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    public void setImageSize(int width, int height) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Setting 1920x1080 twice runs notifySizeChange only for the first call.
                boolean changed = width != mImageWidth || height != mImageHeight;
                mImageWidth = width;
                mImageHeight = height;
                if (changed) {
                    notifySizeChange();
                }
            }
        });
    }

    public void setScaleType(final ImageView.ScaleType scaleType) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mScaleType != scaleType) {
                    mScaleType = scaleType;
                    notifySizeChange();
                }
            }
        });
    }

    @Override
    protected void onRendererSizeChange(boolean changed, int width, int height) {
        super.onRendererSizeChange(changed, width, height);
        if (changed) {
            notifySizeChange();
        }
    }

    void notifySizeChange() {
        // Skipped while either image dimension is 0. The matrix is written once setImageSize
        // supplies both dimensions.
        if (mImageWidth != 0 && mImageHeight != 0) {
            mMatrix.lockModify(new SafeModifyMatrix.Runnable() {
                @Override
                public void run(SafeModifyMatrix.InnerSafeModify writable) {
                    // Only the "scaleType" part of the matrix is rewritten, inside lockModify.
                    float[] innerMatrix = writable.getModifyValue("scaleType");
                    GLHelper.setScaleTypeMatrix(innerMatrix, mScaleType,
                            mImageWidth, mImageHeight, getRenderWidth(), getRenderHeight()
                    );
                }
            });
        }
    }

    /**
     * The cast is unchecked: asking for the wrong handle type throws ClassCastException where the
     * result is assigned, and an unknown key gives null.
     */
    public final <M extends ProgramHandle> M getHandle(String key) {
        return (M) this.mHandles.get(key);
    }

    public CYImageFilter filterClone() {
        return new CYImageFilter(this);
    }

    public int getTextureId() {
        return mTextureId;
    }

    public int getLayerType() {
        return mLayerType;
    }

    /**
     * Draws first, then reads back the same viewport at 4 bytes per RGBA pixel; for example,
     * 1080x1920 needs 8,294,400 bytes. A GL context must be current on the calling thread.
     */
    public ByteBuffer glReadPixels() {
        this.drawSelf();
        int byteSize = 4;
        ByteBuffer buffer = ByteBuffer.allocate(getRenderWidth() * getRenderHeight() * byteSize);
        GLES20.glReadPixels(getX(), getY(), getRenderWidth(), getRenderHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        return buffer;
    }

    @Override
    public void drawSelf() {
        // Nothing is drawn until onRendererCreate has loaded a program with an id above 0.
        if (mMainHandle[0] > 0) {
            GLES20.glUseProgram(mMainHandle[0]);
            GLHelper.checkGlError("glUseProgram");
            for (ProgramHandle item : mHandles.values()) {
                item.run();
            }
            this.onDrawArrays();
        }
    }

    /**
     * Sets the array directly rather than through queueEvent. CYMVLiveFilter uses this
     * frame-position array for its camera quad.
     */
    public void useFramePosition() {
        ((ProgramHandle.AttributeFPHandle) getHandle("a_position")).setValue(GLHelper.FRAME_POSITION);
    }

    public void useNormalPosition() {
        ((ProgramHandle.AttributeFPHandle) getHandle("a_position")).setValue(GLHelper.POSITION);
    }
}
