// Stands in for the mixer's GL helper that gives the default matrix and the quad coordinates of its filters; no GL object is made here.
package com.zaltatro.coolshot.sourcemix.gl;

public class GlUtil {

    public static float[] getDefaultMatrix() {
        float[] matrix = new float[16];
        android.opengl.Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    public static float[] getVertexCoords() {
        return new float[8];
    }

    public static float[] getTextureCoords() {
        return new float[8];
    }
}
