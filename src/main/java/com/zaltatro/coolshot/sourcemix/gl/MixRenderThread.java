/*
 * Mixes several decoded video sources into one encoded video on a dedicated thread. run() sets up
 * EGL on the encoder's input surface and gives each source an external texture, a SurfaceTexture
 * and a filter placed for its viewport. It then renders one output frame per 33 ms step until
 * every source's task reports finished or cancel() is called. For each frame it decodes every
 * source at that time, draws it into its viewport, draws the optional overlays, and swaps the
 * frame to the encoder with a presentation time. It then drains the encoder to end of stream and
 * releases sources, renderers and textures, reporting start, progress, finish or error to the
 * callback.
 */
package com.zaltatro.coolshot.sourcemix.gl;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.widget.ImageView;

import com.zaltatro.coolshot.file.GlTextureUtils;
import com.zaltatro.coolshot.maven.mv.entity.VideoSource;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.maven.sdk.filter.GLHelper;
import com.zaltatro.coolshot.sourcemix.CameraMatrix;
import com.zaltatro.coolshot.sourcemix.MixRecorder.MixCallback;

import java.util.List;

public class MixRenderThread extends Thread {
    /**
     * Holds the encoder's height, and height holds its width. Below, height is used for the
     * horizontal axis and width for the vertical one, as in setOutputSize(height, width) and the
     * viewport math.
     */
    private final int width;
    private final int height;

    private final List<VideoSource> sources;
    private final List<ViewPort> ports;
    private EglCore2 eglCore;
    /**
     * One GL texture per source, in the same order as sources; each is bound to that source's
     * SurfaceTexture.
     */
    private int[] textures;

    private VideoEncoder encoder;

    /**
     * Written by cancel() from another thread and read by the render loop and the frame-wait loop.
     */
    private volatile boolean running = true;
    private MixCallback callback;

    /**
     * Four clip-space corners as x,y pairs: top-left, bottom-left, top-right, bottom-right.
     */
    private float[] quadVertices = new float[]{
            -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f, -1.0f};

    /**
     * Output time in milliseconds; each source is decoded at timestamp + source.start, and the
     * value advances 33 per frame.
     */
    private long timestamp = 0;
    /**
     * Longest source duration, used as the 100% mark for progress.
     */
    private long duration = 0;
    private Bitmap bitmap;
    private Bitmap overlayBitmap;

    public MixRenderThread(List<VideoSource> sources, List<ViewPort> ports,
                           VideoEncoder encoder, Bitmap recordWaterMark, Bitmap waterMarkBitmap, MixCallback callback) {
        this.width = encoder.getHeight();
        this.height = encoder.getWidth();
        this.sources = sources;
        this.ports = ports;
        textures = new int[sources.size()];
        this.encoder = encoder;
        this.callback = callback;
        this.bitmap = recordWaterMark;
        overlayBitmap = waterMarkBitmap;
    }

    /**
     * The loop stops after the current frame; run() still ends the stream, drains the encoder and
     * calls onFinish.
     */
    public void cancel() {
        this.running = false;
    }

    @Override
    public void run() {
        try {
            long startTime = System.currentTimeMillis();
            // The EGL context must be current before the encoder starts and before any GL call
            // below.
            setupEgl();
            encoder.start();
            callback.onStart();

            GLES20.glClearColor(0.11f, 0.11f, 0.11f, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            OverlayRenderer renderer = null;
            // The overlay renderer and alpha blending are set up only when at least one bitmap was
            // given.
            if (!(bitmap == null && overlayBitmap == null)) {
                renderer = new OverlayRenderer();
                renderer.init();
                renderer.setOutputSize(height, width);

                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }

            int overlayBitmapWidth = 0;
            int overlayBitmapHeight = 0;
            int waterMarkTextId = 0;
            if (bitmap != null) {
                waterMarkTextId = uploadBitmap(bitmap);
                overlayBitmapWidth = bitmap.getWidth();
                overlayBitmapHeight = bitmap.getHeight();
                // Each bitmap is recycled right after upload and its field cleared, so only the
                // texture id is used from here on.
                bitmap.recycle();
                bitmap = null;
            }

            int roundBitmapTextId = 0;
            int roundSizeWidth = 0;
            if (overlayBitmap != null) {
                roundBitmapTextId = uploadBitmap(overlayBitmap);
                // The round overlay is a square of one fifth of the shorter output side, for
                // example 144 px for a 720 x 1280 output.
                roundSizeWidth = height > width ? (width / 5) : (height / 5);
                overlayBitmap.recycle();
                overlayBitmap = null;
            }

            GlTextureUtils.createTextures(textures, true);
            FrameRenderer viewPortRenderer = new FrameRenderer();
            viewPortRenderer.init();
            viewPortRenderer.setOutputSize(height, width);

            for (final VideoSource source : sources) {

                if (this.duration < source.duration) {
                    this.duration = source.duration;
                }

                source.filter = new TextureFilter();
                source.filter.init();
                source.filter.setOutputSize(height, width);

                final ViewPort port = source.port;
                float[] matrix = CameraMatrix.createIdentity();
                // Sizes are swapped for quarter-turn rotations so the center-crop matrix fits the
                // frame as it will be shown.
                if (source.rotate == 90 || source.rotate == 270) {
                    int temp = source.w;
                    source.w = source.h;
                    source.h = temp;
                }

                GLHelper.setScaleTypeMatrix(
                        matrix,
                        ImageView.ScaleType.CENTER_CROP,
                        source.w,
                        source.h,
                        (int) (port.size_x * height),
                        (int) (port.size_y * width)
                );
                // Rotation about the negative z axis is applied after the crop scaling, on the
                // same matrix.
                Matrix.rotateM(matrix, 0, source.rotate, 0, 0, -1);
                source.filter.setTransformMatrix(matrix);
                source.filter.setVertices(quadVertices);


                final int texture = textures[sources.indexOf(source)];
                port.texture = texture;

                SurfaceTexture surfaceTexture = new SurfaceTexture(texture);

                Surface surface = new Surface(surfaceTexture);
                source.task.setOutputSurface(surface);

                source.surfaceTexture = surfaceTexture;
                // The listener only raises a flag; the render loop polls it and latches the frame
                // itself on the GL thread.
                source.surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        source.isAvailable = true;
                    }
                });
            }


            // With an empty source list allSourcesReady() is true at once, so no frame is encoded
            // and only the end of stream is sent.
            while (running && !allSourcesReady()) {

                for (VideoSource source : sources) {
                    ViewPort port = source.port;
                    while (true) {
                        if (!source.task.isFinished()) {
                            // When decodeFrameAt returns false the same time is requested again at
                            // once. A finished task is skipped, and its texture keeps its last
                            // frame.
                            if (!source.task.decodeFrameAt(timestamp + source.start)) {
                                continue;
                            }

                            // Waits in 20 ms steps for the decoded frame to reach the
                            // SurfaceTexture; cancel() ends the wait.
                            while (running && !source.isAvailable) {
                                Thread.sleep(20);
                            }
                            source.isAvailable = false;
                            // Latches the newest frame into the external texture; this must run on
                            // the thread holding the EGL context.
                            source.surfaceTexture.updateTexImage();
                            break;
                        }
                        break;
                    }

                    int x = (int) (port.pos_x * height);
                    // Ports are fractions measured from the top, while GL viewports start at the
                    // bottom. For pos_y 0 and size_y 0.5 on a 1280 px tall output, y = 640, which
                    // is the top half.
                    int y = (int) ((1 - port.pos_y - port.size_y) * width);
                    int w = (int) (port.size_x * height);
                    int h = (int) (port.size_y * width);
                    GLES20.glViewport(x, y, w, h);
                    source.filter.draw(port.texture);

                    // Draws the frame renderer with texture 0 over the port, grown past any output
                    // edge it touches.
                    applyViewport(x, y, w, h, viewPortRenderer);

                }

                if (renderer != null) {
                    // The round overlay is drawn centered in each port, and only when its texture
                    // was uploaded.
                    if (ports != null && ports.size() > 0 && roundBitmapTextId > 0) {
                        for (ViewPort port : ports) {
                            int l1 = (int) (port.pos_x * height);
                            int t = (int) ((1 - port.pos_y - port.size_y) * width);
                            int w = (int) (port.size_x * height);
                            int h = (int) (port.size_y * width);
                            applyViewport(l1, t, w, h, viewPortRenderer);
                            drawOverlayTexture(l1, t, w, h, roundBitmapTextId, roundSizeWidth, roundSizeWidth, renderer);
                        }
                    }

                    if (waterMarkTextId > 0) {
                        // Places the watermark 14 px in from the right edge, with its bottom at
                        // its own height plus 14 px from the bottom.
                        GLES20.glViewport(height - overlayBitmapWidth - 14, overlayBitmapHeight + 14, overlayBitmapWidth, overlayBitmapHeight);
                        renderer.draw(waterMarkTextId);
                    }
                }

                // Converts milliseconds to the nanoseconds the presentation time expects, so 33 ms
                // becomes 33,000,000.
                eglCore.setPresentationTime(timestamp * 1000 * 1000);
                eglCore.swapBuffers();

                GLES20.glClearColor(0.102f, 0.102f, 0.102f, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                encoder.queueTimestamp((int) timestamp);
                // 990 ms is 30 steps of 33 ms, so progress is reported every 30th frame. At 990 ms
                // with a 9900 ms duration it reports 10.
                if (timestamp % (33 * 30) == 0) {
                    callback.onProcess((int) (timestamp * 100.0f / this.duration));
                }


                timestamp += 33;

                encoder.drainEncoder();
            }

            // After the loop the encoder is told input ended and is drained until it reports end
            // of stream.
            encoder.signalEndOfInput();
            // drain encoder
            while (!encoder.isEndOfStream()) {
                encoder.drainEncoder();
                Thread.sleep(5);
            }
            Thread.sleep(100);
            callback.onFinish();
            Log.e("z", "custom :" + (System.currentTimeMillis() - startTime));
            encoder.releaseEncoder();

            // Per-source objects are released only after onFinish has been called.
            for (VideoSource source : sources) {
                source.surfaceTexture.release();
                source.filter.release();
                source.task.release();
            }
            viewPortRenderer.release();



            if (roundBitmapTextId > 0) {
                GLES20.glDeleteTextures(1, new int[]{roundBitmapTextId}, 0);
            }

            if (waterMarkTextId > 0) {
                GLES20.glDeleteTextures(1, new int[]{waterMarkTextId}, 0);
            }

            eglCore.release();

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError();
        }
    }


    /**
     * Centers a roundSizeWidth by roundSizeWidth1 viewport on the port. A port at 0,640 sized
     * 720x640 with size 144 gives a viewport at 288,888 sized 144x144.
     */
    private void drawOverlayTexture(int l, int t, int w, int h, int roundBitmapTextId, int roundSizeWidth, int roundSizeWidth1, OverlayRenderer renderer) {
        int centerX = l + w / 2;
        int centerY = t + h / 2;
        GLES20.glViewport(centerX - roundSizeWidth / 2, centerY - roundSizeWidth1 / 2, roundSizeWidth, roundSizeWidth1);
        renderer.draw(roundBitmapTextId);
    }

    // Grows the viewport by one pixel past every side that touches the output's border, then draws the frame
    private void applyViewport(int x, int y, int w, int h, FrameRenderer viewPortRenderer) {

        int translateX = 0;
        int translateY = 0;
        int adjustX = 0;
        int adjustY = 0;

        // A port at the left edge moves one pixel left and widens by one. If it also reaches the
        // right edge it widens by one more, so x 0 and w 720 become -1 and 722.
        if (x == 0) {
            translateX = -1;
            adjustX = 1;
        }

        if (y == 0) {
            translateY = -1;
            adjustY = 1;
        }

        if (x + w >= height) {
            adjustX ++;
        }

        if (y + h >= width) {
            adjustY ++;
        }

        GLES20.glViewport(x + translateX, y + translateY, w + adjustX, h + adjustY);
        viewPortRenderer.draw(0);
    }

    /**
     * Uploads the bitmap as a mipmapped RGBA texture, unbinds it and returns the new id. The
     * mipmaps generated here are what the LINEAR_MIPMAP_LINEAR min filter samples.
     */
    private int uploadBitmap(Bitmap bitmap) {
        int[] textureIds = new int[1];
        GLES20.glGenTextures(textureIds.length, textureIds, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap, 0);

        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        return textureIds[0];
    }

    /**
     * True only when every task reports finished; the loop keeps going while any source still has
     * frames.
     */
    private boolean allSourcesReady() {
        boolean result = true;
        for (VideoSource source : sources) {
            result &= source.task.isFinished();
        }
        return result;
    }

    private void setupEgl() {
        // Below API 17 it returns without creating a context, leaving eglCore null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        eglCore = new EglCore2(EGL14.EGL_NO_CONTEXT, encoder.getInputSurface());
        eglCore.makeCurrent();
    }

    public boolean isRunning() {
        return this.running;
    }

}
