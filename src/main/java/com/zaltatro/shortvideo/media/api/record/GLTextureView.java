/*
 * Runs OpenGL ES rendering on a TextureView using two worker threads. A control thread orders
 * setup and teardown, and a render thread owns the EGL context, the window surface and every GL
 * call. The surface callbacks store the texture and its size, then post INIT to the control
 * thread; that thread asks the render thread to build EGL, blocks until it signals, and then posts
 * a resize. Each render pass draws the internal renderer and then the out renderer, swaps buffers,
 * and runs queued events. terminate() posts DESTROY, which waits for the render thread to tear
 * down EGL before both threads quit. Most fields are shared between the UI thread and both
 * workers.
 */
package com.zaltatro.shortvideo.media.api.record;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.zaltatro.shortvideo.media.gles.core.EglContextWrapper;
import com.zaltatro.shortvideo.media.gles.core.EglHelperFactory;
import com.zaltatro.shortvideo.media.gles.core.GLBuilder;
import com.zaltatro.shortvideo.media.gles.core.IEglHelper;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.utils.asyn.ActiveObject;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;

public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "GLTextureView2";
    private Renderer mInternalRenderer;
    private Renderer mOutRenderer;
    private SurfaceTexture mSurfaceTexture;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Set when the view is attached to a window and cleared when it is detached; readyToDraw skips
     * drawing while it is false.
     */
    private volatile boolean mAttached;
    private Surface mOutputSurface;
    /**
     * RENDER_WHEN_DIRTY draws a frame only for each requestRender; RENDER_CONTINUOUSLY makes every
     * finished pass post the next RENDER.
     */
    private int mRenderMode = RENDER_WHEN_DIRTY;
    /**
     * Called on the render thread after each real GL setup; release() clears the list, so a view
     * being torn down notifies no one.
     */
    public CopyOnWriteArrayList<OnGlInitListener> mGlInitListeners = new CopyOnWriteArrayList<>();
    public GLActiveObj mGLActiveObj;
    public ControlActiveObj mControlActiveObj;

    /**
     * Pairs the control thread's wait during INIT with the render thread's notify once EGL is
     * current.
     */
    public final Object GL_INIT_LOCK = new Object();
    public final Object GL_RELEASE_LOCK = new Object();
    public static final int RENDER_CONTINUOUSLY = 0;
    public static final int RENDER_WHEN_DIRTY = 1;
    private volatile boolean mPaused;
    /**
     * When true, which is the default, pausing keeps the GL environment; when false, the next
     * render pass while paused destroys it.
     */
    private boolean mPreserveGLContextOnPause = true;
    private volatile boolean mGLInitialed;//GL环境是否初始化
    private boolean mHasGLContext;//GL上下文是否存在，上下文丢失时置false
    /**
     * Filled and drained only on the render thread, so it needs no locking; the entries run after
     * the draw step of the next render pass.
     */
    private final ArrayList<Runnable> mEvents = new ArrayList<>();
    private volatile boolean mReleaseCalled;//是否已经调用过release方法了（在renderInternal中判断，如果调用过，则销毁GL环境）
    /**
     * True means the EGL window surface must be rebuilt from mSurfaceTexture before drawing; a new
     * texture or a failed swap sets it.
     */
    private boolean mBadSurface;

    public GLTextureView(Context context) {
        super(context);
        viewInit();
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewInit();
    }

    public GLTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewInit();
    }

    /**
     * The render-thread object is created lazily in createGlEnv, so until the first texture
     * arrives, requestRender, queueEvent and executeEvent do nothing.
     */
    private void viewInit() {
        setSurfaceTextureListener(this);
        //ControlActiveObj负责控制GL线程的初始化与销毁，GLActiveObj负责渲染
        mControlActiveObj = new ControlActiveObj();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {//第一次创建也会回调
        SVLog.d(TAG, "onSurfaceTextureAvailable() called with: surface = [" + surface + "], width = [" + width + "], height = [" + height + "]");
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        mSurfaceTexture = surface;
        createGlEnv();
        mBadSurface = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        SVLog.d(TAG, "onSurfaceTextureSizeChanged() called with: surface = [" + surface + "], width = [" + width + "], height = [" + height + "]");
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mGLActiveObj != null) {
            mGLActiveObj.resize(width, height);
        }
    }


    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        SVLog.d(TAG, "onSurfaceTextureDestroyed() called with: surface = [" + surface + "]");
        mSurfaceTexture = null;
        if (mOutputSurface != null) {
            mOutputSurface.release();
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * GL is rebuilt here only if a texture is still held; otherwise onSurfaceTextureAvailable does
     * it when the texture comes back.
     */
    public void onResume() {
        mPaused = false;
        if (mSurfaceTexture != null) {
            createGlEnv();
        }
    }

    /**
     * The same render-thread object is reused across calls, and setup always goes through the
     * control thread, so the caller never blocks on EGL.
     */
    private void createGlEnv() {
        if (mGLActiveObj == null) {
            mGLActiveObj = new GLActiveObj();
        }
        if (mControlActiveObj != null) {
            mControlActiveObj.init(mSurfaceWidth, mSurfaceHeight);
        }
    }

    /**
     * Grows one side so the layout becomes 9:16. For a 1080x1800 view, 1800/1080 is 1.667, below
     * 1.778, so the height becomes round(1080×16/9) = 1920. For 1080x2340 the ratio is 2.167, so
     * the width becomes round(2340×9/16) = 1316.
     */
    public void resizeView() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float ratioTarget = 16 / 9f;
        if (getHeight() * 1f / getWidth() < ratioTarget) {//宽的屏幕
            viewHeight = Math.round(getWidth() * ratioTarget);
        } else {
            viewWidth = Math.round(getHeight() / ratioTarget);
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
        setLayoutParams(layoutParams);
    }

    /**
     * Only sets the flag; any teardown happens in the next render pass, depending on
     * mPreserveGLContextOnPause.
     */
    public void onPause() {
        mPaused = true;
    }

    public void setPreserveGLContextOnPause(boolean preserveOnPause) {
        mPreserveGLContextOnPause = preserveOnPause;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    public void terminate() {
        if (mControlActiveObj != null) {
            mControlActiveObj.destroy();
        }
    }

    public void requestRender() {
        if (mGLActiveObj != null) {
            mGLActiveObj.render(null);
        }
    }

    public void requestRender(Object object) {
        if (mGLActiveObj != null) {
            mGLActiveObj.render(object);
        }
    }

    private GLBuilder.EGLConfigChooser mConfigChooser = null;
    private GLBuilder.EGLContextFactory mEglContextFactory = null;
    private GLBuilder.EGLWindowSurfaceFactory mEglWindowSurfaceFactory = null;
    private IEglHelper mEglHelper = null;
    /**
     * Starts with no context; eglSetup passes the current value to start() and keeps the result,
     * and teardown resets it.
     */
    private EglContextWrapper mEglContext = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;

    //在子线程调用
    private void createGlSurface() {
        if (mOutputSurface != null) {
            mOutputSurface.release();
        }
        SVLog.d(TAG, "eglSetup: create new surface");
        Surface surface = mOutputSurface = new Surface(mSurfaceTexture);
        mEglHelper.createSurface(surface);
        mBadSurface = false;
    }


    //查看多种线程同时控制，写一个新的类专门处理，减少混乱
    private class ControlActiveObj extends ActiveObject {
        public static final int INIT = 0;
        public static final int DESTROY = 1;

        @Override
        protected String threadName() {
            return "RecordCtrlThread";
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case INIT:
                    // When GL is already set up, GL_INIT is still posted; initGlEnvInternal then
                    // only logs and notifies, and no resize is sent.
                    if (mGLInitialed) {
                        SVLog.d(TAG, "gl env already inited,skip");
                        if (mGLActiveObj != null) {
                            mGLActiveObj.initGlEnv();//FIXME 保证GL环境创建
                        }
                        return true;
                    }
                    // GL_INIT is posted while this thread holds the lock, and the render thread
                    // must take the same lock to notify. The notify therefore cannot happen before
                    // wait() releases the lock.
                    synchronized (GL_INIT_LOCK) {
                        try {
                            if (mGLActiveObj != null) {
                                mGLActiveObj.initGlEnv();
                            }
                            GL_INIT_LOCK.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return true;
                        }
                    }
                    // RESIZE is queued behind the GL_INIT message, which is still being handled,
                    // so renderers get onSurfaceChanged only after onSurfaceCreated.
                    mGLActiveObj.resize(msg.arg1, msg.arg2);
                    break;
                case DESTROY:
                    mReleaseCalled = true;
                    if (mGLActiveObj != null) {
                        // Same pattern as INIT: RELEASE is posted under the lock, and the render
                        // thread's notifyAll ends the wait. If the render thread was never
                        // created, the wait is skipped.
                        synchronized (GL_RELEASE_LOCK) {
                            try {
                                mGLActiveObj.release();
                                GL_RELEASE_LOCK.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reached only after the render thread has signalled teardown, or when it
                    // never existed.
                    quit();
                    SVLog.d(TAG, "control handleMessage: released");
                    break;
            }
            return true;
        }

        public void init(int width, int height) {
            mHandler.sendMessage(mHandler.obtainMessage(INIT, width, height));
        }

        public void destroy() {
            postMsg(DESTROY);
        }
    }


    //GL渲染线程
    private class GLActiveObj extends ActiveObject {
        private static final int GL_INIT = 0;
        private static final int RENDER = 1;
        private static final int RESIZE = 2;
        private static final int RELEASE = 3;
        private static final int QUEUE_EVENT = 4;
        private static final int DESTROY_SURFACE = 5;

        @Override
        protected String threadName() {
            return "RecordRenderThread";
        }

        public void initGlEnv() {
            postMsg(GL_INIT);
        }

        /**
         * Drops any RENDER still queued before posting the new one, so a burst of requests
         * collapses into one frame carrying the latest object.
         */
        public void render(Object object) {
            mHandler.removeMessages(RENDER);
            if (mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage(RENDER, object));
            }
        }

        /**
         * Called from the control thread. Clearing pending frames keeps them from running before
         * teardown, and the RELEASE handler's notifyAll ends the control thread's wait.
         */
        public void release() {
            mGlInitListeners.clear();
            mHandler.removeMessages(RENDER);
            mHandler.sendEmptyMessage(RELEASE);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GL_INIT:
                    initGlEnvInternal();
                    break;
                case RENDER:
                    renderInternal(msg.obj);
                    break;
                case RESIZE:
                    int width = msg.arg1;
                    int height = msg.arg2;
                    if (mInternalRenderer != null) {
                        mInternalRenderer.onSurfaceChanged(width, height);
                    }
                    if (mOutRenderer != null) {
                        mOutRenderer.onSurfaceChanged(width, height);
                    }
                    break;
                case RELEASE:
                    destroyGlEvnInternal();
                    if (mOutputSurface != null) {
                        mOutputSurface.release();
                    }
                    // The notify comes after teardown, so the control thread resumes only once EGL
                    // is gone, and this thread quits right after.
                    mGLInitialed = false;
                    synchronized (GL_RELEASE_LOCK) {
                        GL_RELEASE_LOCK.notifyAll();
                    }
                    quit();
                    SVLog.d(TAG, "GlThread handleMessage: gl released");
                    break;
                case DESTROY_SURFACE:
                    // Keeps the context but detaches it from any window surface.
                    mEglHelper.destroySurface();
                    mEglHelper.makeNoSurface();
                    break;
                case QUEUE_EVENT:
                    mEvents.add((Runnable) msg.obj);
                    break;
            }

            return true;
        }

        //根据EGL的生命周期，surface可能随时被销毁，不能保证期间的GL操作都是安全的，所以在这里做安全性校验
        private void renderInternal(Object object) {
            // Paused with preserve off, or after terminate: EGL is torn down and queued frames are
            // dropped. A later GL_INIT or render pass rebuilds it because mGLInitialed is now
            // false.
            if ((mPaused && !mPreserveGLContextOnPause) || (mReleaseCalled)) {
                destroyGlEvnInternal();
                mHandler.removeMessages(RENDER);
                return;
            }
            // Only a context-lost swap clears this flag; rebuilding then starts from a full
            // teardown.
            if (!mHasGLContext) {//上下文丢失，先销毁再重建
                destroyGlEvnInternal();
            }
            if (!mGLInitialed) {//重新初始化GL环境
                initGlEnvInternal();
            }
            if (mBadSurface) {
                createGlSurface();
            }
            // If any check fails the frame is skipped, but queued events below still run.
            if (readyToDraw()) {
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

                if (mInternalRenderer != null) {
                    mInternalRenderer.onDrawFrame(object);
                }
                if (mOutRenderer != null) {
                    mOutRenderer.onDrawFrame(object);
                }
                // The swap result decides the recovery on the next pass. A lost context clears
                // mHasGLContext, which forces a full rebuild; any other failure sets mBadSurface,
                // which rebuilds only the window surface.
                int swapResult = mEglHelper.swap();
                switch (swapResult) {
                    case EGL10.EGL_SUCCESS:
                        break;
                    case EGL11.EGL_CONTEXT_LOST:
                        mHasGLContext = false;//在这里仅仅标记丢失，重建操作在下一次draw之前
                        break;
                    default:
                        mBadSurface = true;
                }
            }
            if (!mEvents.isEmpty()) {
                for (Runnable r : mEvents) {
                    r.run();
                }
                mEvents.clear();
            }
            // Each pass posts the next one, so in this mode frames follow back to back on the
            // render thread.
            if (mRenderMode == RENDER_CONTINUOUSLY) {
                render(null);
            }
        }

        /**
         * Leaves mHasGLContext as it is; mGLInitialed false makes the next render pass or GL_INIT
         * run setup again.
         */
        private void destroyGlEvnInternal() {
            if (mEglHelper != null) {
                mEglHelper.destroySurface();
                mEglHelper.finish();
            }
            mEglContext = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;
            mGLInitialed = false;
        }

        /**
         * The config chooser and the factories are built once and reused, but each setup makes a
         * new helper. If start() returns no context, no surface is created and mHasGLContext is
         * left unchanged.
         */
        private void eglSetup() {
            if (mConfigChooser == null) {
                mConfigChooser = new GLBuilder.SimpleEGLConfigChooser(true, 2);
            }
            if (mEglContextFactory == null) {
                mEglContextFactory = new GLBuilder.DefaultContextFactory(2);
            }

            if (mEglWindowSurfaceFactory == null) {
                mEglWindowSurfaceFactory = new GLBuilder.DefaultWindowSurfaceFactory();
            }
            mEglHelper = EglHelperFactory.create(mConfigChooser, mEglContextFactory, mEglWindowSurfaceFactory);
            mEglContext = mEglHelper.start(mEglContext);

            if (mEglContext == EglContextWrapper.EGL_NO_CONTEXT_WRAPPER) {
                SVLog.d(TAG, "eglSetup: EGL_NO_CONTEXT_WRAPPER");
                return;
            }
            mHasGLContext = true;
            createGlSurface();
        }

        /**
         * Notifies the control thread as soon as the context is current, before the renderer and
         * listener callbacks; in the already-set-up case it only notifies, which still releases a
         * waiting INIT.
         */
        private void initGlEnvInternal() {
            if (!mGLInitialed) {
                eglSetup();
                makeCurrent();
                mGLInitialed = true;
                synchronized (GL_INIT_LOCK) {
                    GL_INIT_LOCK.notify();
                }
                if (mInternalRenderer != null) {
                    mInternalRenderer.onSurfaceCreated(mSurfaceWidth, mSurfaceHeight);
                }
                if (mOutRenderer != null) {
                    mOutRenderer.onSurfaceCreated(mSurfaceWidth, mSurfaceHeight);
                }
                if (mGlInitListeners != null && !mGlInitListeners.isEmpty()) {
                    for (OnGlInitListener listener : mGlInitListeners) {
                        listener.onGLEnvInitialized();
                    }
                }
                // Posts the first frame once setup is done.
                if (mGLActiveObj != null) {
                    mGLActiveObj.render(null);
                }
            } else {
                SVLog.d(TAG, "initGlEnvInternal: mGLInitialed, no need to init");
                synchronized (GL_INIT_LOCK) {
                    GL_INIT_LOCK.notify();
                }
            }
        }

        public void resize(int width, int height) {
            mHandler.sendMessage(mHandler.obtainMessage(RESIZE, width, height));
        }

        private void queueEvent(Runnable runnable) {
            mHandler.sendMessage(mHandler.obtainMessage(QUEUE_EVENT, runnable));
        }

        private void makeCurrent() {
            if (mEglHelper != null) {
                mEglHelper.makeCurrent();
            }
        }

        /**
         * Every failed check logs here, which happens on each skipped frame.
         */
        private boolean readyToDraw() {
            boolean ready = mAttached
                    && mHasGLContext
                    && !mBadSurface
                    && mGLInitialed
                    && mSurfaceTexture != null
                    && mSurfaceWidth > 0
                    && mSurfaceHeight > 0;
            if (!ready) {
                SVLog.d(TAG, "mAttached:" + mAttached + " mGLInitialed:" + mGLInitialed
                        + " mSurfaceTexture:" + mSurfaceTexture
                        + " mViewWidth:" + mSurfaceWidth + " mViewHeight:" + mSurfaceHeight);
            }
            return ready;
        }
    }

    /**
     * EGL binds a context to the calling thread, so this affects only the thread that calls it.
     */
    public void makeCurrent() {
        if (mEglHelper != null) {
            mEglHelper.makeCurrent();
        }
    }

    /**
     * Runs at once in the render thread's message order, without waiting for a render pass as
     * queueEvent does.
     */
    public void executeEvent(Runnable runnable) {//直接投递到GL线程执行
        if (mGLActiveObj != null) {
            mGLActiveObj.getHandler().post(runnable);
        }
    }

    public void addGLInitListener(OnGlInitListener listener) {
        mGlInitListeners.add(listener);
    }

    //事件会在GL线程下一次渲染之后执行
    public void queueEvent(Runnable runnable) {
        if (mGLActiveObj == null) {
            SVLog.i(TAG, "mGlActiveObj == null, skip event");
            return;
        }
        if (runnable == null) {
            return;
        }
        mGLActiveObj.queueEvent(runnable);
    }

    /**
     * Drawn first in each frame, before the out renderer.
     */
    public void setInternalRenderer(Renderer renderer) {
        mInternalRenderer = renderer;
    }

    public void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
    }

    public void setOutRenderer(Renderer renderer) {
        this.mOutRenderer = renderer;
    }

    /**
     * All three callbacks run on the render thread; onDrawFrame receives the object given to
     * requestRender, or null.
     */
    public interface Renderer {
        void onSurfaceCreated(int width, int height);

        void onSurfaceChanged(int width, int height);

        void onDrawFrame(Object object);
    }

    /**
     * Called on the render thread after EGL setup and after onSurfaceCreated.
     */
    public interface OnGlInitListener {
        void onGLEnvInitialized();
    }
}
