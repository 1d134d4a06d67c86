/*
 * Base for a single-quad textured GL program. onCreate compiles a pass-through shader pair and
 * stores its attribute and uniform locations in public handle fields. It also fills direct float
 * buffers with a full-screen quad and matching texture coordinates. Subclasses draw in onDrawFrame
 * with those handles and buffers and with the viewport and content sizes kept by onSurfaceChanged
 * and updateContentSize. enableNoOes must come before onCreate to choose a 2D sampler over an
 * external OES one, and onCreate needs a current GL context.
 */
package com.zaltatro.shortvideo.media.record;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.OpenGLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class GlProgram {
    private static final String TAG = "GlProgram";
    /**
     * Handles set by onCreate. A name the compiled shaders don't declare gives -1; in these
     * sources that is uTextureMatrix, uAlpha and uTime. GL ignores -1 when it is passed to
     * glUniform calls.
     */
    public int glHTime;
    public int glHAlpha;
    public int glHPosition;
    public int glHCoordinate;
    public int glHMatrix;
    public int glHTexture;
    public int glHTextureMatrix;
    /**
     * Program id from OpenGLUtils.loadProgram, 0 until onCreate runs; use() binds whatever value
     * it holds.
     */
    public int mGLProgram;
    public FloatBuffer vertexBuffer;
    public FloatBuffer coordinateBuffer;
    /**
     * Four x,y quad corners (8 floats) matching textureCoordinate. onCreate copies them into vertexBuffer:
     * 8 * 4 = 32 bytes.
     */
    protected float[] vertexPosition = new float[]{
            -1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, 1.0f,
            1.0f, -1.0f
    };
    /**
     * Texture corner for each vertex in vertexPosition, pair for pair: screen top-left (-1,1)
     * samples texture (0,1), and bottom-right (1,-1) samples (1,0).
     */
    protected float[] textureCoordinate = new float[]{
            0f, 1.0f,
            0f, 0f,
            1.0f, 1.0f,
            1.0f, 0f
    };
    /**
     * Source content size set by updateContentSize; the base class only stores it for subclasses.
     */
    protected int contentWidth;
    protected int contentHeight;
    /**
     * Viewport size last passed to onSurfaceChanged.
     */
    protected int mVPWidth;
    protected int mVPHeight;
    /**
     * Read only in onCreate, so changing it later has no effect until onCreate runs again.
     */
    private boolean noOes;

    public void enableNoOes(boolean noOes) {
        this.noOes = noOes;
    }

    public void use() {
        GLES20.glUseProgram(mGLProgram);
    }

    public void onCreate() {
        String vertexSource = "attribute vec4 aVertexCo;//顶点坐标\n" +
                "attribute vec2 aTextureCo;//纹理坐标\n" +
                "\n" +
                "uniform mat4 uVertexMatrix;//顶点变化矩阵\n" +
                "\n" +
                "varying vec2 vTextureCo;\n" +
                "\n" +
                "void main(){\n" +
                "    gl_Position = uVertexMatrix * aVertexCo;\n" +
                "    vTextureCo = aTextureCo;\n" +
                "}";
        String fragmentSource;
        // samplerExternalOES needs the extension line above, and unless enableNoOes(true) was
        // called the bound texture must be an external OES texture, not a plain 2D one.
        fragmentSource = "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "\n" +
                "uniform samplerExternalOES vTexture;\n" +
                "varying vec2 vTextureCo;\n" +
                "\n" +
                "void main(){\n" +
                "    gl_FragColor=texture2D(vTexture, vTextureCo);\n" +
                "}";
        if (noOes) {
            // A plain 2D texture is bound, so sample it with sampler2D.
            fragmentSource = "precision mediump float;\n" +
                    "\n" +
                    "uniform sampler2D vTexture;\n" +
                    "varying vec2 vTextureCo;\n" +
                    "\n" +
                    "void main(){\n" +
                    "    gl_FragColor=texture2D(vTexture, vTextureCo);\n" +
                    "}";
        }

        mGLProgram = OpenGLUtils.loadProgram(vertexSource, fragmentSource);

        glHPosition = GLES20.glGetAttribLocation(mGLProgram, "aVertexCo");
        glHCoordinate = GLES20.glGetAttribLocation(mGLProgram, "aTextureCo");
        glHMatrix = GLES20.glGetUniformLocation(mGLProgram, "uVertexMatrix");
        glHTextureMatrix = GLES20.glGetUniformLocation(mGLProgram, "uTextureMatrix");
        glHTexture = GLES20.glGetUniformLocation(mGLProgram, "vTexture");
        glHAlpha = GLES20.glGetUniformLocation(mGLProgram, "uAlpha");
        glHTime = GLES20.glGetUniformLocation(mGLProgram, "uTime");

        // GL reads vertex data from client memory, so the buffer must be direct and in native byte
        // order, at 4 bytes per float.
        vertexBuffer = ByteBuffer.allocateDirect(vertexPosition.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        vertexBuffer.put(vertexPosition);
        // Rewound after put so the GL attribute pointer reads from the first float and not from
        // the end of the written data.
        vertexBuffer.position(0);
        coordinateBuffer = ByteBuffer.allocateDirect(textureCoordinate.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        coordinateBuffer.put(textureCoordinate);
        coordinateBuffer.position(0);
    }

    public abstract void onDrawFrame();

    public void onSurfaceChanged(int width, int height) {
        // The viewport applies to the GL context current on this thread, so this must run with the
        // program's context current.
        GLES20.glViewport(0, 0, width, height);
        this.mVPWidth = width;
        this.mVPHeight = height;
    }

    public void updateContentSize(int contentWidth, int contentHeight) {
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
    }

}
