/*
 * Sets up an EGL display, an OpenGL ES 2 context and a window surface on a given Android Surface,
 * so GL drawing lands on that Surface, such as an encoder's input. The constructor does all setup
 * at once, and a failing step logs and stops, leaving later handles null. Callers make the context
 * current, draw, may stamp a presentation time, then swap. release tears down EGL and the Surface
 * together.
 */
package com.zaltatro.coolshot.sourcemix.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

public class EglCore2 {

    private static final String TAG = EglCore2.class.getSimpleName();

    private Surface surface = null;
    private EGLDisplay display = null;
    private EGLContext eglContext = null;
    private EGLSurface eglSurface = null;

    /**
     * shareContext is handed to eglCreateContext so this context can share GL objects with it; a
     * null Surface throws before any EGL call.
     */
    public EglCore2(EGLContext shareContext, Surface surface) {
        if (surface == null) {
            throw new NullPointerException();
        }
        this.surface = surface;
        initEgl(shareContext);
    }

    /**
     * Destroys the surface before the context, then detaches the thread and terminates the
     * display; the Android Surface is released as well, so it belongs to this object once passed
     * in.
     */
    public void release() {
        if (display != null) {
            if (eglSurface != null) {
                EGL14.eglDestroySurface(display, eglSurface);
            }
            if (eglContext != null) {
                EGL14.eglDestroyContext(display, eglContext);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        surface.release();

        surface = null;
        display = null;
        eglContext = null;
        eglSurface = null;
    }

    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext)) {
            Log.e(TAG, "eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers() {
        return eglSurface != null && display != null && EGL14.eglSwapBuffers(display, eglSurface);
    }

    /**
     * stamp is in nanoseconds and applies to the frame sent by the next swapBuffers, so call it
     * before swapping.
     */
    public void setPresentationTime(long stamp) {
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, stamp);
    }

    private void initEgl(EGLContext shareContext) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            Log.e(TAG, "unable to get EGL14 display");
            return;
        }
        int[] version = new int[2];
        // The major version goes to version[0] and the minor to version[1]; on failure display is
        // nulled so release skips EGL teardown.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null;
            Log.e(TAG, "unable to initialize EGL14");
            return;
        }
        // EGL_RECORDABLE_ANDROID asks for a config whose surfaces can feed a video encoder; only
        // one matching config is requested and used.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length,
                numConfigs, 0) || numConfigs[0] <= 0) {
            Log.e(TAG, "unable to find RGB888+recordable ES2 EGL config");
            return;
        }
        int[] attribList2 = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        eglContext = EGL14.eglCreateContext(display, configs[0], shareContext,
                attribList2, 0);
        if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
            Log.e(TAG, "null context");
            return;
        }
        int[] surfaceAttr = {
                EGL14.EGL_NONE
        };
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface,
                surfaceAttr, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            Log.e(TAG, "surface was null");
        }
    }
}
