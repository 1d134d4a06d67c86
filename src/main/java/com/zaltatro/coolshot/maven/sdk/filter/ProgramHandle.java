/*
 * Wraps one shader uniform or vertex attribute. It holds the GL location in a one-element array, a
 * value set from Java and a change flag, and run() uploads the value with the GL call that fits
 * the value's length. create(program, name) looks up the location only while it is still negative.
 * Until a location is found, or while no value is set, run() does nothing. Copies made by
 * copyHandle share the location array but hold their own value. The factory methods pick the
 * subclass for int vectors, float vectors, matrices or float vertex attributes.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

import android.opengl.GLES20;

import java.lang.reflect.Constructor;
import java.nio.Buffer;
import java.util.Arrays;

public abstract class ProgramHandle<T> implements Runnable {
    private static final int TYPE_UNIFORM = 1, TYPE_ATTRIBUTE = 2;

    private final int mType;

    /**
     * An array rather than an int, so that copies made by the copy constructor share it and a
     * location resolved on one handle is seen by all of them. -1 means not yet resolved.
     */
    private int[] mHandle = {-1};
    private T mValue;
    private boolean mChange;

    private ProgramHandle(int type) {
        mType = type;
    }

    /**
     * copyHandle reaches this constructor through reflection. The value passes through the
     * subclass's copyValue and is marked changed, so the copy uploads it on its first run().
     */
    private ProgramHandle(ProgramHandle<T> handle) {
        mType = handle.mType;
        mHandle = handle.mHandle;
        if (handle.mValue != null) {
            mValue = handle.copyValue(handle.mValue);
            mChange = true;
        }
    }

    final void create(int program, String name) {
        // If the lookup returns -1 (the name is not an active variable of the program), the handle
        // stays unresolved. run() skips it, and a later create() tries again.
        if (mHandle[0] < 0) {
            if (mType == TYPE_ATTRIBUTE) {
                mHandle[0] = GLES20.glGetAttribLocation(program, name);
                GLHelper.checkGlError("glGetAttribLocation");
            } else if (mType == TYPE_UNIFORM) {
                mHandle[0] = GLES20.glGetUniformLocation(program, name);
                GLHelper.checkGlError("glGetUniformLocation");
            }
        }
    }

    @Override
    public final void run() {
        // Both fields are read once into locals, so the check and the upload work on the same
        // pair.
        int handle = mHandle[0];
        T value = mValue;
        if (handle >= 0 && value != null) {
            run(handle, value, mChange);
        }
    }

    /**
     * Stores whatever copyValue returns and flags it changed. The uniform handles store a fresh
     * copy, so later edits to the caller's array are not uploaded. The attribute handle keeps the
     * array itself.
     */
    final public void setValue(T value) {
        mValue = copyValue(value);
        mChange = true;
    }

    abstract T copyValue(T value);

    abstract void run(int handle, T value, boolean change);

    /**
     * Looks up the subclass constructor that takes a ProgramHandle, even a private one. On any
     * failure the stack trace is printed and null is returned instead of an exception.
     */
    public <M extends ProgramHandle> M copyHandle() {
        M copy = null;
        try {
            Constructor<?> constructor = getClass().getDeclaredConstructor(new Class<?>[]{ProgramHandle.class});
            constructor.setAccessible(true);
            copy = (M) constructor.newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copy;
    }

    public static UniformIHandle getIUniform() {
        return new UniformIHandle();
    }

    public static UniformFHandle getFUniform() {
        return new UniformFHandle();
    }

    public static UniformMHandle getMUniform() {
        return new UniformMHandle();
    }

    public static AttributeFPHandle getFPAttribute(int step) {
        return new AttributeFPHandle(step);
    }

    public static final class UniformIHandle extends ProgramHandle<int[]> {
        private UniformIHandle() {
            super(TYPE_UNIFORM);
        }

        private UniformIHandle(ProgramHandle<int[]> handle) {
            super(handle);
        }

        @Override
        int[] copyValue(int[] value) {
            return Arrays.copyOf(value, value.length);
        }

        @Override
        void run(int handle, int[] value, boolean change) {
            // The length picks glUniform1i through glUniform4i. Any other length uploads nothing.
            switch (value.length) {
                case 1:
                    GLES20.glUniform1i(handle, value[0]);
                    break;
                case 2:
                    GLES20.glUniform2i(handle, value[0], value[1]);
                    break;
                case 3:
                    GLES20.glUniform3i(handle, value[0], value[1], value[2]);
                    break;
                case 4:
                    GLES20.glUniform4i(handle, value[0], value[1], value[2], value[3]);
                    break;
            }
        }
    }


    public static final class UniformFHandle extends ProgramHandle<float[]> {
        private UniformFHandle() {
            super(TYPE_UNIFORM);
        }

        private UniformFHandle(ProgramHandle<float[]> handle) {
            super(handle);
        }

        @Override
        float[] copyValue(float[] value) {
            return Arrays.copyOf(value, value.length);
        }

        @Override
        void run(int handle, float[] value, boolean change) {
            // The length picks the float call from 1 to 4 components, and other lengths upload
            // nothing.
            switch (value.length) {
                case 1:
                    GLES20.glUniform1f(handle, value[0]);
                    break;
                case 2:
                    GLES20.glUniform2f(handle, value[0], value[1]);
                    break;
                case 3:
                    GLES20.glUniform3f(handle, value[0], value[1], value[2]);
                    break;
                case 4:
                    GLES20.glUniform4f(handle, value[0], value[1], value[2], value[3]);
                    break;
            }
        }
    }

    public static final class UniformMHandle extends ProgramHandle<float[]> {
        private UniformMHandle() {
            super(TYPE_UNIFORM);
        }

        private UniformMHandle(ProgramHandle<float[]> handle) {
            super(handle);
        }

        @Override
        float[] copyValue(float[] value) {
            return Arrays.copyOf(value, value.length);
        }

        @Override
        void run(int handle, float[] value, boolean change) {
            // 4, 9 and 16 floats are uploaded as one 2x2, 3x3 or 4x4 matrix, without transposing.
            // Other lengths upload nothing.
            switch (value.length) {
                case 4:
                    GLES20.glUniformMatrix2fv(handle, 1, false, value, 0);
                    break;
                case 9:
                    GLES20.glUniformMatrix3fv(handle, 1, false, value, 0);
                    break;
                case 16:
                    GLES20.glUniformMatrix4fv(handle, 1, false, value, 0);
                    break;
            }
        }
    }

    public static final class AttributeFPHandle extends ProgramHandle<float[]> {
        /**
         * Number of float components per vertex, for example 2 for a vec2 attribute.
         */
        private final int mSize;
        private Buffer mBuffer;

        private AttributeFPHandle(int size) {
            super(TYPE_ATTRIBUTE);
            mSize = size;
        }

        public AttributeFPHandle(ProgramHandle<float[]> handle) {
            super(handle);
            mSize = ((AttributeFPHandle) handle).mSize;
        }

        @Override
        float[] copyValue(float[] value) {
            // The array is kept as given; only the buffer built from it in run() is handed to GL.
            return value;
        }

        @Override
        void run(int handle, float[] value, boolean change) {
            // The GL buffer is rebuilt from the array whenever the change flag is set, and also on
            // the first upload.
            if (change || mBuffer == null) {
                mBuffer = GLHelper.loadBuffer(value);
            }
            if (mBuffer != null) {
                // The stride in bytes is mSize floats of 32 bits each. For mSize 2 that is 2*32/8
                // = 8 bytes per vertex, so the data is tightly packed.
                GLES20.glVertexAttribPointer(handle, mSize, GLES20.GL_FLOAT, false, mSize * 32 / 8, mBuffer);
                GLES20.glEnableVertexAttribArray(handle);
            }
        }
    }
}
