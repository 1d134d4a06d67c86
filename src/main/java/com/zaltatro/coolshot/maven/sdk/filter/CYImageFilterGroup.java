/*
 * Chains filters by ping-ponging between two textures attached in turn to one framebuffer. Each
 * filter reads the texture the previous filter wrote, and the first reads the texture given to
 * setTextureId. Filters are registered as renderer callbacks with the base group. The draw list
 * itself is changed inside a queued event in addFilter. Both textures are reallocated at the new
 * render size whenever the size changes.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

import android.opengl.GLES20;

import com.zaltatro.coolshot.maven.sdk.RendererGroup;

import java.util.LinkedList;
import java.util.List;

public class CYImageFilterGroup extends RendererGroup {

    /**
     * Filters are applied in the order of this list.
     */
    private final LinkedList<CYImageFilter> mGroupFilters = new LinkedList<>();
    private int[] mApplyFrame;
    private int[] mApplyTexture;
    private int mFrameIndex;
    private int mTextureId = -1;

    public CYImageFilterGroup() {
    }

    /**
     * Filters are added to the list directly here, not through queueEvent as addFilter does.
     */
    public CYImageFilterGroup(List<CYImageFilter> filters) {
        for (CYImageFilter filter : filters) {
            addRendererCallback(filter);
        }
        mGroupFilters.addAll(filters);
    }

    @Override
    protected void onRendererCreate() {
        super.onRendererCreate();
        this.mApplyFrame = GLHelper.getFrameBuffers(1);
        // Two textures let one filter write while the next reads the previous output.
        this.mApplyTexture = GLHelper.get2DTextures(2);
    }

    @Override
    protected void onRendererSizeChange(boolean changed, int width, int height) {
        super.onRendererSizeChange(changed, width, height);
        if (changed) {
            // Storage is reallocated with null data, so earlier contents are lost.
            for (int index : mApplyTexture) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, index);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            }
        }
    }

    public final void addFilter(final CYImageFilter filter) {
        addRendererCallback(filter);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mGroupFilters.add(filter);
            }
        });
    }

    @Override
    public void drawSelf() {
        // the input texture for each filter is the output of the previous one
        int textureId = mTextureId;
        // Nothing is drawn without an input texture or filters, or before onRendererCreate has
        // made the framebuffer.
        if (textureId != -1 && mGroupFilters.size() > 0) {
            if (mApplyFrame != null) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mApplyFrame[0]);
                for (CYImageFilter item : mGroupFilters) {
                    // Starting at index 0, the first filter reads the input and writes texture 0.
                    // After the swap the index is 1, and getDrawTexture gives texture 0 as the
                    // next input while texture 1 becomes the target.
                    GLES20.glFramebufferTexture2D(
                            GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                            GLES20.GL_TEXTURE_2D, getBindTexture(), 0
                    );
                    item.setTextureId(textureId);
                    item.drawSelf();
                    this.swapFrameIndex();
                    // mFrameIndex is kept across frames, so with an odd number of filters each
                    // frame starts on the other texture.
                    textureId = getDrawTexture();
                }
                // Rebinds the default framebuffer so later draws reach the screen.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_NONE);
            }
        }
    }

    public void setTextureId(int textureId) {
        mTextureId = textureId;
    }

    private int getBindTexture() {
        return mApplyTexture[mFrameIndex];
    }

    private int getDrawTexture() {
        // The texture bound just before the last swap, which holds the newest output.
        return mApplyTexture[(mFrameIndex + 1) % 2];
    }

    private void swapFrameIndex() {
        mFrameIndex = (mFrameIndex + 1) % 2;
    }
}
