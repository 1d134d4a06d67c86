package com.zaltatro.coolshot.sourcemix;

import android.opengl.Matrix;

public class MatrixHelper {
    private static float[] projectionMatrix = new float[16];
    private static float[] viewMatrix = new float[16];//相机矩阵
    private static float[] identityMatrix = new float[16];//单位矩阵
    static float[] resultMatrix = null;

    /**
     * eyeZ is read only when the class initializes. Changing it later moves the camera only after
     * another setLookAt call.
     */
    public static int eyeZ = 2;

    static {
        Matrix.setIdentityM(identityMatrix, 0);
        // Places the camera at (0, 0, eyeZ), looking at the origin with +y up.
        MatrixHelper.setLookAt(0f, 0f, eyeZ, 0f, 0f, 0f, 0f, 1f, 0f);
        resultMatrix = new float[16];
    }

    /**
     * Returns a new array on every call, unlike the shared static identityMatrix.
     */
    public static float[] createIdentityMatrix() {
        float[] identityMatrix = new float[16];
        Matrix.setIdentityM(identityMatrix, 0);
        return identityMatrix;
    }

    /**
     * @param eyeX    相机坐标x
     * @param eyeY    相机坐标y
     * @param eyeZ    相机坐标z
     * @param centerX 观察目标x
     * @param centerY 观察目标y
     * @param centerZ 观察目标z
     * @param upX     相机上方向x
     * @param upY     相机上方向y
     * @param upZ     相机上方向z
     */
    public static void setLookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {
        Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }
}
