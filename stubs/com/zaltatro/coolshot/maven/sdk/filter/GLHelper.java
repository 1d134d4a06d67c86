// Stands in for the coolshot GL SDK's GL helper (programs, textures, frame buffers, quad coordinates); it creates no GL object here.
package com.zaltatro.coolshot.maven.sdk.filter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.nio.Buffer;

public class GLHelper {

    public static final float[] POSITION = new float[8];
    public static final float[] FRAME_POSITION = new float[8];
    public static final float[] COORDINATE = new float[8];
    public static final float[] CAMERA_FRONT_COORDINATE = new float[8];
    public static final float[] CAMERA_BACK_COORDINATE = new float[8];

    public static void checkGlError(String op) {
    }

    /**
     * Returns 0: no program is built.
     */
    public static int glLoadProgram(String vertexSource, String fragmentSource) {
        return 0;
    }

    public static String glLoadShaderRes(Resources res, String fileName) {
        return "";
    }

    public static Buffer loadBuffer(float[] value) {
        return null;
    }

    public static int[] getFrameBuffers(int count) {
        return new int[count];
    }

    public static int[] get2DTextures(int count) {
        return new int[count];
    }

    /**
     * Returns -1: no texture is created.
     */
    public static int getExternalOESTexture() {
        return -1;
    }

    public static int loadTexture(Bitmap bitmap, int textureId, boolean recycle) {
        return -1;
    }

    public static void setScaleTypeMatrix(float[] matrix, ImageView.ScaleType scaleType, int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
    }
}
