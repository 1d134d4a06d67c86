/*
 * Keeps a set of named 4x4 matrices, each starting as identity, and feeds their product into one
 * matrix uniform handle. lockModify runs under the object's lock: it passes the callback an
 * accessor to the stored matrices, then rebuilds the product and sets it on the handle. The
 * accessor returns the stored arrays themselves, so edits made to them in place count at the next
 * product.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

import android.opengl.Matrix;

import java.util.HashMap;

final class SafeModifyMatrix {

    private static final String MATRIX_DEFAULT = "default";

    private final HashMap<String, float[]> mInnerMatrix = new HashMap<>();

    private final InnerSafeModify mModify;
    private final ProgramHandle.UniformMHandle mHandle;

    SafeModifyMatrix(ProgramHandle.UniformMHandle handle) {
        mHandle = handle;
        //createMatrix
        float[] matrix = createMatrix();
        mInnerMatrix.put(MATRIX_DEFAULT, matrix);

        mModify = new InnerSafeModify();
        // The handle starts with identity, which is also the product while only the default matrix
        // exists.
        mHandle.setValue(matrix);
    }

    private float[] createMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    public final synchronized void lockModify(Runnable runnable) {
        if (runnable != null) {
            // This is the nested Runnable interface that takes the accessor, not
            // java.lang.Runnable.
            runnable.run(mModify);
            float[] value = createMatrix();
            float[] product = new float[16];
            // Starting from identity, each stored matrix is multiplied on the right (value = value
            // × item), in the map's iteration order.
            for (float[] item : mInnerMatrix.values()) {
                Matrix.multiplyMM(product, 0, value, 0, item, 0);
                System.arraycopy(product, 0, value, 0, 16);
            }
            mHandle.setValue(value);
        }
    }

    //==============================InnerSafeModify===================================================
    final class InnerSafeModify {
        public float[] getDefaultModifyValue() {
            return mInnerMatrix.get(MATRIX_DEFAULT);
        }

        /**
         * An unknown tag gets a new identity matrix that is stored, so it joins the product from
         * then on.
         */
        public float[] getModifyValue(String tag) {
            float[] matrix = mInnerMatrix.get(tag);
            if (matrix == null) {
                matrix = createMatrix();
                mInnerMatrix.put(tag, matrix);
            }
            return matrix;
        }
    }

    interface Runnable {
        void run(InnerSafeModify modify);
    }
}
