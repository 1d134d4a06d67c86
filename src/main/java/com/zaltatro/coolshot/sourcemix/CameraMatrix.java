package com.zaltatro.coolshot.sourcemix;

import android.opengl.Matrix;

/**
 * @Description 4x4的矩阵来描述了一个六自由度（6DoF）的坐标信息
 */
public class CameraMatrix {

    public static int cameraDistance = 2;
    private static float[] projectionMatrix = new float[16];
    private static float[] viewMatrix = new float[16];
    private static float[] identityMatrix = new float[16]; //单位矩阵

    static {
        Matrix.setIdentityM(identityMatrix, 0);
        // Runs once at class load, so the eye sits at (0, 0, 2) looking at the origin with +Y up;
        // changing cameraDistance later does not move it unless setLookAt is called again.
        setLookAt(0, 0, cameraDistance, 0, 0, 0, 0, 1.0f, 0);
    }

    /**
     * @return 创建单位矩阵
     */
    public static float[] createIdentity() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    /**
     * 设置视图矩阵（眼睛的位置与观察方向）
     *
     * @param ex ：眼睛的位置X
     * @param ey ：眼睛的位置Y
     * @param ez ：眼睛的位置Z
     * @param lx ：眼睛观察点（目标）的X
     * @param ly ：眼睛观察点（目标）的Y
     * @param lz ：眼睛观察点（目标）的Z
     * @param ux ：眼睛UP向量在X轴的分量
     * @param uy ：眼睛UP向量在Y轴的分量
     * @param uz ：眼睛UP向量在Z轴的分量
     */
    public static void setLookAt(float ex, float ey, float ez, float lx, float ly, float lz, float ux, float uy, float uz) {
        Matrix.setLookAtM(viewMatrix, 0, ex, ey, ez, lx, ly, lz, ux, uy, uz);
    }

    static float[] resultMatrix = new float[16];
}
