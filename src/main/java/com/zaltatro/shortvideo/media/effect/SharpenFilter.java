/*
 * Sharpens a video frame texture on the GPU by unsharp masking. init compiles the blend program,
 * allocates two framebuffers and sets up a Gaussian blur filter, and updateParam enables
 * processing only when the intensity is above 1.0. processData first renders a blurred copy of the
 * input into framebuffer 0. mix then blends the original and the blur into framebuffer 1, and that
 * texture is handed back through the MediaData. All GL calls need the owning context to be
 * current.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;
import android.util.Log;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.common.OpenGLUtils;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

public class SharpenFilter extends BaseFilter {
    private final String TAG = SharpenFilter.class.getSimpleName();

    /**
     * Computes sharp*k + blur*(1-k), which equals sharp + (k-1)*(sharp-blur). With k=1.5, sharp
     * 0.6 and blur 0.4, the output is 0.9-0.2=0.7, pushed away from the blurred value. Alpha is
     * forced to 1.
     */
    public static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +  // 指定片段着色器使用中等精度的浮点数
                    "varying vec2 textureCoordinate;\n" +  // 从顶点着色器传递过来的纹理坐标
                    "uniform sampler2D inputImageTexture;\n" +  // 原始图片的纹理采样器
                    "uniform sampler2D inputImageTextureBlur;\n" +  // 模糊处理后的图片纹理采样器
                    "uniform float intensity;\n" +  // 锐化强度的控制参数
                    "void main()\n" +
                    "{\n" +
                    "    vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);\n" +  // 读取原始图片像素颜色
                    "    vec4 blurredImageColor = texture2D(inputImageTextureBlur, textureCoordinate);\n" +  // 读取模糊处理后的图片像素颜色
                    "    gl_FragColor = vec4(sharpImageColor.rgb * intensity + blurredImageColor.rgb * (1.0 - intensity), 1.0);\n" +  // 混合原始图片和模糊图片，根据锐化强度参数
                    "}";  // 输出锐化后的像素颜色

    /**
     * Passes positions through unchanged and forwards only the xy of each texture coordinate.
     */
    public static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}";


    // shader program
    private int mGLProgId;
    private int mGLAttribPosition;
    private int mGLUniformTexture;
    private int mGLUniformTextureBlur;

    private int mGLAttribTextureCoordinate;

    private int mhIntensity;

    /**
     * Produces the blurred copy; init creates a new one if destroy has cleared it.
     */
    private GPUImageGaussianBlurFilter mGpuImageGaussianBlurFilter = null;

    public SharpenFilter() {
        super();
        mFilterType = 123;
        mBaseParam = new PictureParam();
        mBaseParam = new SharpenParam();
        mGpuImageGaussianBlurFilter = new GPUImageGaussianBlurFilter();
    }

    /**
     * Copies the intensity into the filter's own SharpenParam rather than keeping the caller's
     * object. A null param is ignored. Only values above 1.0 turn processing on, because 1.0
     * reproduces the input: 1.0 leaves mParamIsSet false and 1.3 sets it true.
     */
    @Override
    public void updateParam(BaseParam param) {
        if (param != null) {
            ((SharpenParam) mBaseParam).copyValueFrom((SharpenParam) param);

            if (((SharpenParam) mBaseParam).intensity <= 1.0f) {
                mParamIsSet = false;
            } else {
                mParamIsSet = true;
            }

            Log.i(TAG, "updateParam intensity=" + ((SharpenParam) mBaseParam).intensity + " mParamIsSet=" + mParamIsSet);
        }
    }

    /**
     * Does nothing unless both sizes are positive and the API is non-null, which leaves mIsInit
     * false so processData only logs. The program and its locations are rebuilt on every call,
     * while framebuffers are created only when none exist.
     */
    @Override
    public void init(int textureWidth, int textureHeight,
                     MediaEffectAPI mediaEffectAPI) {
        if ((textureWidth > 0) && (textureHeight > 0) && (mediaEffectAPI != null)) {
            mTextureWidth = textureWidth;
            mTextureHeight = textureHeight;
            mMediaEffectAPI = mediaEffectAPI;
            mGLProgId = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");

            mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId,
                    "inputImageTexture");
            mGLUniformTextureBlur = GLES20.glGetUniformLocation(mGLProgId,
                    "inputImageTextureBlur");

            mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId,
                    "inputTextureCoordinate");

            mhIntensity = GLES20.glGetUniformLocation(mGLProgId,"intensity");

            // Marks both input slots as empty, with texture id -1 and no data.
            mTextureDataInput[0].textureID = -1;
            mTextureDataInput[0].data = null;
            mTextureDataInput[1].textureID = -1;
            mTextureDataInput[1].data = null;

            // Framebuffers are allocated here at the init size and reallocated by setTextureSize
            // when the size changes; index 0 holds the blur, index 1 the final output.
            if (mFramebuffers == null && mFramebufferTextures == null) {
                mFBOLen = 2;
                mFramebuffers = new int[mFBOLen];
                mFramebufferTextures = new int[mFBOLen];
                OpenGlUtils.createFrameBuffer(mTextureWidth, mTextureHeight, mFramebuffers, mFramebufferTextures, mFBOLen);
            }

            if (mGpuImageGaussianBlurFilter == null) {
                mGpuImageGaussianBlurFilter = new GPUImageGaussianBlurFilter();
            }
            mGpuImageGaussianBlurFilter.init();

            mIsInit = true;
        }
    }

    /**
     * Reallocates both framebuffers only when the filter is initialized and the size really
     * changes, e.g. from 720x1280 to 1080x1920. In every case it records the size, which mix uses
     * for the viewport and processData uses for the blur texel steps.
     */
    @Override
    public void setTextureSize(int w, int h) {
        if (mIsInit && (w != mTextureWidth || h != mTextureHeight)
                && mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null) {
            OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
            OpenGlUtils.createFrameBuffer(w, h, mFramebuffers, mFramebufferTextures, mFBOLen);
        }
        mTextureWidth = w;
        mTextureHeight = h;
    }

    /**
     * Nulls the framebuffer arrays and the blur filter after freeing them. A later setTextureSize
     * then skips reallocation, and a later init creates fresh framebuffers and a new blur filter.
     */
    @Override
    public void destroy() {
        GLES20.glDeleteProgram(mGLProgId);
        if (mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null) {
            OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
            mFBOLen = 0;
            mFramebuffers = null;
            mFramebufferTextures = null;
        }

        if (mGpuImageGaussianBlurFilter != null) {
            mGpuImageGaussianBlurFilter.destroy();
            mGpuImageGaussianBlurFilter = null;
        }

        mIsInit = false;
    }

    /**
     * Draws a four-vertex triangle strip into whichever framebuffer is bound. The original is on
     * texture unit 0 and the blur on unit 1, so each sampler uniform reads its own image.
     */
    private void mix(int texture, int textureBlur, float intensity) {
        GLES20.glViewport(0, 0, mTextureWidth, mTextureHeight);

        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glUseProgram(mGLProgId);

        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT,
                false, 0, OpenGlUtils.VERTEXCOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);

        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2,
                GLES20.GL_FLOAT, false, 0, OpenGlUtils.TEXTURECOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(mGLUniformTexture, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureBlur);
        GLES20.glUniform1i(mGLUniformTextureBlur, 1);

        GLES20.glUniform1f(mhIntensity, intensity);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Replaces data.mTextureId with framebuffer 1's texture. The caller's frame therefore becomes
     * a texture owned by this filter, which the next call overwrites and setTextureSize or destroy
     * releases.
     */
    @Override
    public void processData(MediaData data) {
        if (!mIsInit || data == null) {
            MediaEffectLog.e(TAG, "processData param is error mIsInit=" + mIsInit + " mParamIsSet=" + mParamIsSet);
            return;
        } else if (!mParamIsSet) {
            return;//参数不大于1.0时，不做处理直接返回
        }

        OpenGlUtils.checkGlError(TAG + " processData begin");

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);
        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Gives the blur the size of one texel, taken from the stored size: 1/720 ≈ 0.00139 for a
        // 720-pixel width. setTextureSize must be called before frames of a new size arrive.
        mGpuImageGaussianBlurFilter.render(data.mTextureId, 1.0f / mTextureWidth, 1.0f / mTextureHeight);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[1]);//渲染到第二个fbo
        // The input texture and the framebuffer 0 blur both differ from framebuffer 1's texture,
        // so this draw never samples the texture it writes.
        mix(data.mTextureId, mFramebufferTextures[0], ((SharpenParam) mBaseParam).intensity);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        data.mTextureId = mFramebufferTextures[1];

        OpenGlUtils.checkGlError(TAG + " processData end");
    }
}
