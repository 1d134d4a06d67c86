/*
 * Streams a camera preview into a GL texture. When the GL surface is ready, one external OES
 * texture is created and wrapped in a SurfaceTexture, and the CameraController sends its preview
 * into it. The controller, the chosen lens id, the SurfaceTexture and the last preview sides live
 * in LockedStore values: cameraHolder, and the stores made by cameraHolder.derive. They are read
 * and swapped through update, compute and the handle's valueOf and exchangeValueOf. updateCamera
 * starts the preview only when the camera is open, the renderer is not paused and the
 * SurfaceTexture exists; it is called both after a camera opens and after the texture is made, so
 * whichever of the two comes last starts it. Each preview frame goes to onFrame, requests a render
 * and hands its buffer back to the camera; drawFrame then latches the newest image into the
 * texture.
 */
package com.zaltatro.coolshot.maven.sdk;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.config.CameraLensNames;
import com.zaltatro.coolshot.maven.sdk.LockedStore.LockedHandle;
import com.zaltatro.coolshot.maven.sdk.LockedStore.ValueConsumer;
import com.zaltatro.coolshot.maven.sdk.LockedStore.ValueFunction;
import com.zaltatro.coolshot.res.AppRes;

import javax.microedition.khronos.opengles.GL10;

public abstract class CameraRenderer extends GlRenderer {
    /**
     * Holds the single CameraController; the stores below are derived from it, and a handle on it
     * reads them through valueOf.
     */
    private final LockedStore<CameraController> cameraHolder;
    /**
     * -1 until a lens is chosen; onResume treats -1 as unset.
     */
    private final LockedStore<Integer> cameraId;
    private boolean paused;
    private final Camera.PreviewCallback previewCallback;
    /**
     * Last preview sides started, -1 before the first start; compared on each start to tell
     * subclasses whether the size changed.
     */
    private final LockedStore<Integer> previewLongSide;
    private final LockedStore<Integer> previewShortSide;
    private final LockedStore<SurfaceTexture> surfaceTexture;
    /**
     * -1 until onSurfaceReady creates the OES texture.
     */
    private int textureId;
    /**
     * Overwritten by getTransformMatrix on every drawn frame.
     */
    private final float[] transformMatrix;

    public CameraRenderer(RenderView renderViewHost) {
        super(renderViewHost);
        this.cameraHolder = new LockedStore<>(new CameraController());
        this.cameraId = this.cameraHolder.derive(Integer.valueOf(-1));
        this.surfaceTexture = this.cameraHolder.derive(null);
        this.previewShortSide = this.cameraHolder.derive(Integer.valueOf(-1));
        this.previewLongSide = this.cameraHolder.derive(Integer.valueOf(-1));
        this.paused = false;
        this.textureId = -1;
        this.transformMatrix = new float[16];
        this.previewCallback = new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                // A frame that arrives while paused is dropped, and its buffer is not handed back.
                if (CameraRenderer.this.isPaused()) {
                    return;
                }
                // onFrame runs before the buffer is queued again, so subclasses must finish with
                // data, or copy it, inside onFrame.
                CameraRenderer.this.onFrame(data);
                CameraRenderer.this.requestRender();
                // Hand the buffer back to the camera for reuse
                CameraRenderer.this.cameraHolder.update(new ValueConsumer<CameraController>() {
                    @Override
                    public void accept(LockedHandle<CameraController> handle) {
                        handle.getValue().addCallbackBuffer(data);
                    }
                });
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is fully released on pause; onResume opens it again.
        paused = true;
        cameraHolder.update(new ValueConsumer<CameraController>() {
            @Override
            public void accept(LockedHandle<CameraController> handle) {
                handle.getValue().release();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        cameraHolder.update(new ValueConsumer<CameraController>() {
            @Override
            public void accept(LockedHandle<CameraController> handle) {
                CameraController cameraController = handle.getValue();
                // Opens only when no camera is held, so repeated resumes do not reopen it.
                if (!cameraController.isOpened()) {
                    int lensId = handle.valueOf(cameraId).intValue();
                    // No lens chosen yet: use the only camera, else the front one
                    if (lensId == -1) {
                        // A device with one camera gets id 0 and any other count gets id 1; the id
                        // is stored only if the open succeeds.
                        if (Camera.getNumberOfCameras() == 1) {
                            lensId = 0;
                        } else {
                            lensId = 1;
                        }
                    }
                    cameraController.open(lensId);
                    if (cameraController.isOpened()) {
                        handle.exchangeValueOf(cameraId, Integer.valueOf(lensId));
                        // Starts the preview now if the SurfaceTexture already exists; otherwise
                        // onSurfaceReady starts it.
                        CameraRenderer.this.updateCamera();
                    }
                }
            }
        });
    }

    @Override
    protected void onSurfaceReady(GL10 config) {
        // The texture is made once per renderer; later surface creations keep the existing id.
        if (this.textureId == -1) {
            this.textureId = createOesTexture();
            this.surfaceTexture.update(new ValueConsumer<SurfaceTexture>() {
                @Override
                public void accept(LockedHandle<SurfaceTexture> handle) {
                    // The new SurfaceTexture is tied to the texture just generated; updateCamera
                    // then starts the preview if a camera is already open.
                    handle.replaceValue(new SurfaceTexture(CameraRenderer.this.textureId));
                    CameraRenderer.this.updateCamera();
                }
            });
        }
    }

    public boolean isPaused() {
        boolean isPaused;
        // Reads paused under the cameraHolder monitor.
        synchronized (this.cameraHolder) {
            isPaused = this.paused;
        }
        return isPaused;
    }

    private void updateCamera() {
        this.cameraHolder.update(new ValueConsumer<CameraController>() {
            @Override
            public void accept(LockedHandle<CameraController> handle) {
                CameraController cameraController = handle.getValue();
                // All three conditions are needed, so a preview never starts while paused, without
                // a camera, or without a texture to draw into.
                if (cameraController.isOpened() && !CameraRenderer.this.paused && handle.valueOf(CameraRenderer.this.surfaceTexture) != null) {
                    Camera.Size size = cameraController.getPreviewSize();
                    int short1 = Math.min(size.width, size.height);
                    // exchangeValueOf gives back the previous value; e.g. the first start at
                    // 1280x720 swaps -1 for 720 and -1 for 1280, so sizeChanged is true, while a
                    // restart at the same size gives false.
                    int short2 = handle.exchangeValueOf(CameraRenderer.this.previewShortSide, Integer.valueOf(short1)).intValue();
                    int long1 = Math.max(size.width, size.height);
                    int long2 = handle.exchangeValueOf(CameraRenderer.this.previewLongSide, Integer.valueOf(long1)).intValue();
                    boolean sizeChanged = short1 != short2 || long1 != long2;
                    cameraController.startPreview(handle.valueOf(CameraRenderer.this.surfaceTexture), CameraRenderer.this.previewCallback);
                    // Subclasses get the sides as short and long whatever the camera's
                    // orientation, and they are called on every preview start, not only when the
                    // size changes.
                    CameraRenderer.this.onPreviewSizeChanged(cameraController.getCamera(), short1, long1, CameraRenderer.this.textureId, sizeChanged);
                }
            }
        });
    }

    public void toggleCamera() {
        this.cameraId.update(new ValueConsumer<Integer>() {
            @Override
            public void accept(LockedHandle<Integer> handle) {
                if (Camera.getNumberOfCameras() > 1) {
                    // 1 - id flips id 0 to 1 and id 1 to 0; a device with one camera is left
                    // unchanged.
                    CameraRenderer.this.switchCamera(1 - handle.getValue().intValue());
                    String lens = String.valueOf(1 - handle.getValue().intValue());
                    // Logs an analytics event naming the target lens.
                    AppContext.getAnalytics().trackEvent(CameraRenderer.this.getContext().getString(AppRes.StringIds.v673_recordpage_switchlens), CameraLensNames.buildParams(lens));
                }
            }
        });
    }

    @Override
    protected int drawFrame(GL10 config) {
        // updateTexImage latches the newest camera frame into the OES texture, and the matching
        // transform is read right after it.
        this.surfaceTexture.update(new ValueConsumer<SurfaceTexture>() {
            @Override
            public void accept(LockedHandle<SurfaceTexture> handle) {
                SurfaceTexture surfaceTexture = handle.getValue();
                if (surfaceTexture != null) {
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(CameraRenderer.this.transformMatrix);
                }
            }
        });
        return this.textureId;
    }

    @Override
    protected void release() {
        // The SurfaceTexture is released before the camera, both inside one update, and the GL
        // texture is deleted last.
        this.surfaceTexture.update(new ValueConsumer<SurfaceTexture>() {
            @Override
            public void accept(LockedHandle<SurfaceTexture> handle) {
                SurfaceTexture st = handle.getValue();
                if (st != null) {
                    // The listener is cleared first so no callback reaches a released
                    // SurfaceTexture.
                    st.setOnFrameAvailableListener(null);
                    st.release();
                }
                handle.valueOf(CameraRenderer.this.cameraHolder).release();
            }
        });
        GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
    }

    @Override
    protected void onViewportChanged(GL10 config, boolean isChanged, int width, int height) {
    }

    // Creates a GL_TEXTURE_EXTERNAL_OES texture with linear filtering and clamp-to-edge wrapping
    private int createOesTexture() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return tex[0];
    }

    public int getCameraId() {
        // The id is read through compute, the same way it is written, rather than directly.
        return this.cameraId.compute(new ValueFunction<Integer, Integer>() {
            @Override
            public Integer apply(LockedHandle<Integer> handle) {
                return currentValue(handle);
            }

            public Integer currentValue(LockedHandle<Integer> handle) {
                return handle.getValue();
            }
        }).intValue();
    }

    public void setCameraIdValue(final int cameraId) {
        this.cameraId.update(new ValueConsumer<Integer>() {
            @Override
            public void accept(LockedHandle<Integer> handle) {
                // Only stores the id and does not reopen the camera; switchCamera does that.
                handle.replaceValue(Integer.valueOf(cameraId));
            }
        });
    }

    public void switchCamera(final int cameraId) {
        this.cameraHolder.update(new ValueConsumer<CameraController>() {
            @Override
            public void accept(LockedHandle<CameraController> handle) {
                // Skips when the id is already current or the device has only one camera; if the
                // new open fails, the old camera stays released and the stored id is unchanged.
                if (!(handle.valueOf(CameraRenderer.this.cameraId).intValue() == cameraId || Camera.getNumberOfCameras() == 1)) {
                    CameraController cameraController = handle.getValue();
                    cameraController.release();
                    cameraController.open(cameraId);
                    if (cameraController.isOpened()) {
                        handle.exchangeValueOf(CameraRenderer.this.cameraId, Integer.valueOf(cameraId));
                        CameraRenderer.this.updateCamera();
                    }
                }
            }
        });
    }

    /**
     * Hook for subclasses to handle the raw bytes of each preview frame; the default does nothing.
     */
    protected void onFrame(byte[] frame) {
    }

    protected abstract void onPreviewSizeChanged(Camera camera, int shortSide, int longSide, int textureId, boolean sizeChanged);
}
