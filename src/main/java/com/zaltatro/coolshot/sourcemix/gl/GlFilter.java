/*
 * Base for one shader pass that draws an input texture onto a four-vertex quad. The constructor
 * only builds the coordinate buffers; init must then run with a GL context current to compile the
 * program and look up its attribute and uniform handles. Each drawFrame clears, binds the program,
 * runs queued tasks, uploads matrices, binds the texture on unit 0 and draws. setOutputSize
 * records the size, calls the onSizeChanged hook and frees the framebuffer holder.
 */
package com.zaltatro.coolshot.sourcemix.gl;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.zaltatro.coolshot.file.GlTextureUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

public abstract class GlFilter {

    protected Resources resources;

    protected FloatBuffer vertexBuffer; // 顶点坐标
    protected FloatBuffer textureBuffer; // 纹理坐标

    private String vertexShaderName;
    private String fragmentShaderName;

    protected int program;
    protected int aPositionHandle;
    protected int aTextureHandle;
    protected int uVertexMatrixHandle;
    protected int uTextureMatrixHandle;
    protected int uTextureHandle;
    private int uWidthHandle;
    private int uHeightHandle;

    protected int outputWidth;
    protected int outputHeight;
    //Matrix
    private float[] vertexMatrix = GlUtil.getDefaultMatrix();
    private float[] textureMatrix = GlUtil.getDefaultMatrix();

    private boolean sizeUniformsEnabled = false;

    /**
     * Tasks run once each, first in first out, right after glUseProgram, so uniform calls made in
     * them reach this program.
     */
    private final LinkedList<Runnable> pendingDrawTasks = new LinkedList<>();

    private FrameBufferHolder frameBufferHolder;

    protected GlFilter(Resources res, String vertexShaderName,
                    String fragmentShaderName) {
        this.resources = res;
        this.vertexShaderName = vertexShaderName;
        this.fragmentShaderName = fragmentShaderName;
        frameBufferHolder = new FrameBufferHolder();
        initBuffers();
    }

    protected void initBuffers() {
        // 8 * 4 bytes holds 8 floats, four vertices of two components each; direct, native-order
        // memory is what glVertexAttribPointer reads from.
        ByteBuffer vbb = ByteBuffer.allocateDirect(8 * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(GlUtil.getVertexCoords());
        vertexBuffer.position(0);

        ByteBuffer cbb = ByteBuffer.allocateDirect(8 * 4);
        cbb.order(ByteOrder.nativeOrder());
        textureBuffer = cbb.asFloatBuffer();
        textureBuffer.put(GlUtil.getTextureCoords());
        textureBuffer.position(0);
    }

    public void setVertexCoords(float[] v) {
        // clear resets position and limit so v is written from index 0; an array longer than 8
        // floats overflows the buffer.
        vertexBuffer.clear();
        vertexBuffer.put(v);
        vertexBuffer.position(0);
    }


    public void setVertexMatrix(float[] matrix) {
        vertexMatrix = matrix;
    }

    /**
     * With Resources the names are loaded through createProgramFromResources, otherwise the two
     * strings go to createProgram as given. Size uniform handles are fetched only if
     * sizeUniformsEnabled is already true at this point.
     */
    protected void initProgram() {
        if (resources != null) {
            program = GlTextureUtils.createProgramFromResources(resources, vertexShaderName, fragmentShaderName);
        } else {
            program = GlTextureUtils.createProgram(vertexShaderName, fragmentShaderName);
        }
        aPositionHandle = GLES20.glGetAttribLocation(program, "aVertexCo");
        aTextureHandle = GLES20.glGetAttribLocation(program, "aTextureCo");
        uVertexMatrixHandle = GLES20.glGetUniformLocation(program, "uVertexMatrix");
        uTextureMatrixHandle = GLES20.glGetUniformLocation(program, "uTextureMatrix");
        uTextureHandle = GLES20.glGetUniformLocation(program, "uTexture");
        if (sizeUniformsEnabled) {
            uWidthHandle = GLES20.glGetUniformLocation(program, "uWidth");
            uHeightHandle = GLES20.glGetUniformLocation(program, "uHeight");
        }
    }

    public final void init() {
        // If either name is null no program is built and program stays 0.
        if (vertexShaderName != null && fragmentShaderName != null ) {
            initProgram();

        }

    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        onSizeChanged(width, height);
        // The holder's release does nothing when it holds no ids.
        frameBufferHolder.release();
    }


    public void drawFrame(int inputTexture) {
        clearCanvas();
        useProgram();
        applyMatrices();
        bindInputTexture(inputTexture);
        drawArrays();
    }

    protected void onSizeChanged(int width, int height) {}

    /**
     * After this the program handle is deleted, so init must run again before the next draw.
     */
    public void release() {
        frameBufferHolder.release();
        GLES20.glDeleteProgram(program);
    }

    protected void runPendingDrawTasks() {
        while (!pendingDrawTasks.isEmpty()) {
            pendingDrawTasks.removeFirst().run();
        }
    }

    protected void useProgram() {
        GLES20.glUseProgram(program);
        runPendingDrawTasks();
    }

    /**
     * Stride 0 means each vertex reads two tightly packed floats, and the strip's four vertices
     * form two triangles; the arrays are disabled afterwards so the next pass starts with them
     * off.
     */
    protected void drawArrays() {
        GLES20.glEnableVertexAttribArray(aPositionHandle);
        GLES20.glVertexAttribPointer(aPositionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(aTextureHandle);
        GLES20.glVertexAttribPointer(aTextureHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPositionHandle);
        GLES20.glDisableVertexAttribArray(aTextureHandle);
    }

    protected void clearCanvas() {
        // Clears to opaque white, and clears depth as well.
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    protected void applyMatrices() {
        GLES20.glUniformMatrix4fv(uVertexMatrixHandle, 1, false, vertexMatrix, 0);
        GLES20.glUniformMatrix4fv(uTextureMatrixHandle, 1, false, textureMatrix, 0);
        if (sizeUniformsEnabled) {
            // Width and height go to the shader as floats.
            GLES20.glUniform1f(uWidthHandle, outputWidth);
            GLES20.glUniform1f(uHeightHandle, outputHeight);
        }
    }
    protected void bindInputTexture(int texture) {
        // The sampler uTexture is set to 0 to match texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(uTextureHandle, 0);
    }
}
