/*
 * Loads shader sources from the assets and turns them into a linked GL program, and creates
 * textures ready for sampling. createProgramFromResources reads both files with readAsset, then
 * createProgram compiles each through loadShader and links them. A null source, a failed compile
 * or a failed link each end as 0, so callers test the result for 0. The GL calls here need the
 * thread that holds the current GL context.
 */
package com.zaltatro.coolshot.file;

import android.content.res.Resources;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.zaltatro.common.skin.compat.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** GL helpers of the mix renderer (textures, shader programs) and asset text reading. */
public class GlTextureUtils {

    private static final String TAG = "GlTextureUtils";

    /** The text of an asset file, or null when it cannot be read. */
    public static String readAsset(Resources resources, String name) {
        InputStream in = null;
        try {
            in = resources.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Read in 4 KB chunks into memory, so the whole file is held at once before it is
            // decoded as UTF-8.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "readAsset: " + name, e);
            return null;
        } finally {
            // Runs whether the read succeeded or threw, including when open itself failed and in
            // is still null.
            IoUtils.closeQuietly(in);
        }
    }

    /** Generates the textures, external (OES) ones when oes is set, with linear filtering. */
    public static void createTextures(int[] textures, boolean oes) {
        // One call fills every slot of the array with a new name; filtering and clamp-to-edge
        // wrapping are then set one texture at a time, because texture parameters apply to the
        // texture bound at that moment.
        GLES20.glGenTextures(textures.length, textures, 0);
        int target = oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        for (int texture : textures) {
            GLES20.glBindTexture(target, texture);
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Unbinding keeps later calls on this target from changing the last texture by accident.
        GLES20.glBindTexture(target, 0);
    }

    /** A program from shader files in the assets. */
    public static int createProgramFromResources(Resources resources, String vertexShaderName, String fragmentShaderName) {
        return createProgram(readAsset(resources, vertexShaderName), readAsset(resources, fragmentShaderName));
    }

    /** A program linked from the two shader sources, or 0 when one does not compile or link. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // Either shader failing, including a null source from an unreadable asset, stops before
        // any program object is made.
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The info log is read before the program is deleted, since it belongs to that program
        // object.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Gives a compiled shader name, or 0 for a null source or a failed compile; 0 is never a valid
     * shader name in GL, so it marks failure.
     */
    private static int loadShader(int type, String source) {
        if (source == null) {
            return 0;
        }
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
