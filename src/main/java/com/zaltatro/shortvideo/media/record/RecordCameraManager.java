/*
 * Runs a legacy Android camera on its own HandlerThread and sends each preview frame two ways:
 * into an OES texture, through a SurfaceTexture in an EGL context shared with the GL view, and as
 * NV21 bytes for face detection. Most control calls post tasks to that thread, so they run in call
 * order, and open must come before startPreview. onGLEnvInitialized builds the shared context, the
 * texture and a pool of FACE_DETECT_MAXIMUM bundles. For each frame a bundle is taken from the
 * pool and gets the texture, then the byte callback adds the pixels and passes it to the render,
 * whose draw-finish listener returns it to the pool; quit tears all of this down and ends the
 * thread.
 */
package com.zaltatro.shortvideo.media.record;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.zaltatro.shortvideo.media.EglCore;
import com.zaltatro.shortvideo.media.api.record.GLTextureView;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.utils.OpenGLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * PreviewCallback delivers the byte frames to onPreviewFrame, and OnGlInitListener triggers
 * createGLEnv once the GL view has a context.
 */
public class RecordCameraManager implements Camera.PreviewCallback,
		GLTextureView.OnGlInitListener {
	private final String TAG = "RecordCameraManager";
	/**
	 * Matches the initial -1 preview size, so openInternal does nothing until an open call has
	 * stored a real size.
	 */
	private final int CAMERA_NO_SIZE = -1;
	private int mCurrentCameraId = 0;
	private Camera mCamera = null;
	private IRecordEffect mRecordEffectWrapper = null;
	private Activity mActivity = null;
	private int mPreviewWidth = -1;
	private int mPreviewHeight = -1;
	/**
	 * Held around opening, releasing and starting or stopping the preview so that these camera
	 * steps do not overlap.
	 */
	private final Object mCameraLock = new Object();
	/**
	 * Last zoomValue in [0, 1] applied by setCameraZoom; it stays 0 until a zoom is applied.
	 */
	private float mCameraZoomParam = 0f;
	private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();

    /**
     * Stays -1 until createGLEnv creates the OES texture; openInternal checks for -1 before
     * passing the texture to the render.
     */
    private int mCameraTexture = -1;
    private EglCore mEglCore;
    private SurfaceTexture mSurfaceTexture;
	private HandlerThread mCameraThread;
	private Handler mCameraThreadHandler;

	/**
	 * Free bundles; a bundle moves to mInUseFaceBundles when a frame takes it and moves back when
	 * the render finishes drawing it.
	 */
	private Queue<FaceDetectBundle> mFaceBundlePools = new ConcurrentLinkedQueue<>();
	private Queue<FaceDetectBundle> mInUseFaceBundles = new ConcurrentLinkedQueue<>();
	/**
	 * Bundle that has its texture for the current frame and is waiting for that frame's bytes in
	 * onPreviewFrame; null when none is pending.
	 */
	private FaceDetectBundle mFaceDetectBundle;
    public static final int FACE_DETECT_MAXIMUM = 4;
    /**
     * Set by openInternal so that the first frame from a newly opened camera goes to the render at
     * once, with detection skipped.
     */
    private boolean mFirstFrameAfterCameraOpened;
    private boolean mGlInitialized;
    private int mCameraOrientation;

	/**
	 * Starts the camera thread here, so every task posted later has a looper to run on.
	 */
	public RecordCameraManager(Activity activity, GLTextureView gLView,
			IRecordEffect recodEffectWrapper) {
		mCurrentCameraId = CameraHelperTool.getCameraID();
		mActivity = activity;
		mRecordEffectWrapper = recodEffectWrapper;
		Log.i(TAG, "RecordCameraManager construct is ok");
		gLView.addGLInitListener(this);
		mCameraThread = new HandlerThread("CameraThread");
		mCameraThread.start();
		mCameraThreadHandler = new Handler(mCameraThread.getLooper());
	}
	
	/**
	 * Non-positive sizes are dropped inside the task, and the camera stays as it was; this
	 * overload keeps the current camera id.
	 */
	public void open(final int previewWidth, final int previewHeight) {		
		if(mCameraThreadHandler != null) {
			mCameraThreadHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (previewWidth <= 0 || previewHeight <= 0) {
						return;
					}
					mPreviewWidth = previewWidth;
					mPreviewHeight = previewHeight;
					
					synchronized (mCameraLock) {
						openInternal(mActivity, mCurrentCameraId);
					}
					Log.i(TAG, "open previewWidth=" + previewWidth + " previewHeight=" + previewHeight);
				}
			});
		}
	}
	
	/**
	 * Same as the two-argument open, but first replaces the camera id that openInternal and later
	 * switches use.
	 */
	public void open(final int previewWidth, final int previewHeight, final int cameraID) {
		if(mCameraThreadHandler != null) {
			mCameraThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					if (previewWidth <= 0 || previewHeight <= 0) {
						return;
					}
					mPreviewWidth = previewWidth;
					mPreviewHeight = previewHeight;
					mCurrentCameraId = cameraID;
					
					
					synchronized (mCameraLock) {
						openInternal(mActivity, mCurrentCameraId);
					}
					Log.i(TAG, "open previewWidth=" + previewWidth + " previewHeight=" + previewHeight);
				}
            });
		}
	}

	/**
	 * Because tasks run in post order, calling this right after open finds the camera that open
	 * created.
	 */
	public void startPreview() {
		if(mCameraThreadHandler != null) {
			mCameraThreadHandler.post(new Runnable() {
				
				@Override
				public void run() {
					synchronized (mCameraLock) {
						if (mCamera == null) {
							Log.e(TAG, "startPreview, mCamera is null, should open first");
							return;
						}
						// Bundles exist only after GL init. Moving every in-use bundle back to the
						// pool lets a new preview start with all FACE_DETECT_MAXIMUM bundles free;
						// one the render still holds is not added again when its draw finishes.
						if (mGlInitialized) {
							mFaceBundlePools.addAll(mInUseFaceBundles);
							mInUseFaceBundles.clear();
							mFaceDetectBundle = null;
						}
						try {
							mCamera.startPreview();
							Log.i(TAG, "startPreview success");
						} catch (Throwable e) {
							Log.e(TAG, "startPreview fail" + e.getMessage());
						}
					}
				}
			});
		}
	}

	/**
	 * Logs and does nothing if no camera is open; the camera itself stays open until release or
	 * quit.
	 */
	public void stopPreview() {
		if(mCameraThreadHandler != null) {
			mCameraThreadHandler.post(new Runnable() {
				
				@Override
				public void run() {
					synchronized (mCameraLock) {
						if (mCamera == null) {
							Log.e(TAG, "stopPreview, mCamera is null, should open first");
							return;
						}
						try {
							mCamera.stopPreview();
							Log.i(TAG, "stopPreview success");
						} catch (Throwable e) {
							Log.e(TAG, "stopPreview fail");
						}
					}
				}
			});
		}
	}

	@Override
	public void onGLEnvInitialized() {
        createGLEnv();
     }

    /**
     * The EGL context is read here, on the GL view's thread, before posting, because
     * eglGetCurrentContext returns the context of the calling thread, and on the camera thread
     * none is current. Below API 17 nothing is set up.
     */
    private void createGLEnv() {
        if (Build.VERSION.SDK_INT >= 17) {
            final EGLContext eglContext = EGL14.eglGetCurrentContext();
            if(mCameraThreadHandler != null) {
                mCameraThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSurfaceTexture != null) {
                            mSurfaceTexture.release();
                        }

                        // A second GL init first frees every bundle, the old texture and the old
                        // EGL core, so the pool is rebuilt with exactly FACE_DETECT_MAXIMUM
                        // bundles.
                        if (mEglCore != null) {
                            for (FaceDetectBundle bundle : mFaceBundlePools) {
                                bundle.release();
                            }
                            for (FaceDetectBundle bundle : mInUseFaceBundles) {
                                bundle.release();
                            }
                            mFaceBundlePools.clear();
                            mInUseFaceBundles.clear();
                            mFaceDetectBundle = null;
                            GLES20.glDeleteTextures(1, new int[]{mCameraTexture}, 0);
                            mEglCore.release();
                        }

                        // shared context with the GL view, drawing into a small offscreen surface
                        mEglCore = new EglCore(eglContext, 1);
                        EGLSurface eglSurface = mEglCore.createOffscreenSurface(4, 4);
                        // The shared context must be current on this thread before the texture is
                        // created and before updateTexImage runs in the frame listener.
                        mEglCore.makeCurrent(eglSurface);
                        mGlInitialized = true;
                        mRecordEffectWrapper.getRender().setOnDrawFinishListener(new onDrawFinishListener() {
                            @Override
                            public void onDrawFinish(FaceDetectBundle bundle) {
                                // The bundle goes back to the pool only if it is still listed as
                                // in use, so a bundle already returned by startPreview or cleared
                                // by a rebuild is not added twice.
                                if (mInUseFaceBundles.remove(bundle)) {
                                    mFaceBundlePools.add(bundle);
                                }
                            }
                        });
                        for (int i = 0; i < FACE_DETECT_MAXIMUM; ++i) {
                            FaceDetectBundle bundle = new FaceDetectBundle();
                            mFaceBundlePools.add(bundle);
                        }
                        mCameraTexture = OpenGLUtils.getExternalOESTextureID();
                        mSurfaceTexture = new SurfaceTexture(mCameraTexture);
                        // The Handler overload makes frame callbacks run on the camera thread,
                        // where the EGL context is current; the older overload takes no handler.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mSurfaceTexture.setOnFrameAvailableListener(mFrameAvailableListener, mCameraThreadHandler);
                        } else {
                            mSurfaceTexture.setOnFrameAvailableListener(mFrameAvailableListener);
                        }
                        // If the camera opened before GL was ready, the new texture is attached
                        // here; otherwise openInternal attaches it when it opens the camera.
                        if (mCamera != null) {
                            try {
                                mCamera.setPreviewTexture(mSurfaceTexture);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            PreviewRender previewRender = mRecordEffectWrapper.getRender();
                            if (previewRender != null) {
                                previewRender.setSurfaceTexture(mCameraTexture, mSurfaceTexture);
                            }
                        }
                    }
                });
            }
       }
    }

	/**
	 * Latches the newest frame into the OES texture, then pairs it with a bundle.
	 */
	private SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
		@Override
		public void onFrameAvailable(SurfaceTexture surfaceTexture) {
			if (surfaceTexture != null) {
				try {
					surfaceTexture.updateTexImage();
					// A bundle is taken only when none is pending, so one bundle covers a frame
					// from its texture update until onPreviewFrame hands it off.
					if (mFaceDetectBundle == null) {
						mFaceDetectBundle = mFaceBundlePools.poll();
						mInUseFaceBundles.add(mFaceDetectBundle);
					}
					if (mFaceDetectBundle == null) {
						return;
					}
					mFaceDetectBundle.updateTexture(mCameraTexture, surfaceTexture);
					// The first frame after an open goes to the render straight away, marked to
					// skip detection and without waiting for bytes; later frames keep the bundle
					// pending for onPreviewFrame.
					mFaceDetectBundle.mSkipDetect = mFirstFrameAfterCameraOpened;
					if (mFirstFrameAfterCameraOpened) {
                        PreviewRender previewRender = mRecordEffectWrapper.getRender();
                        if (previewRender != null) {
                            previewRender.handleFaceDetect(mFaceDetectBundle);
                        }
						mFaceDetectBundle = null;
						mFirstFrameAfterCameraOpened = false;
					}

				} catch (Exception e) {
					Log.d(TAG, "updateTexImage: " + e.getMessage());
				}
			}
		}
	};

	/**
	 * Closes only the camera; the GL context, texture and bundles stay alive for a later open, and
	 * quit frees them.
	 */
	public void release() {
		if(mCameraThreadHandler != null) {
			mCameraThreadHandler.post(new Runnable() {		
				@Override
				public void run() {
                    releaseInternal();
				}
			});
		}
	}

	private void releaseInternal() {
        synchronized (mCameraLock) {
            if (mCamera != null) {
                try {
                    // The preview callback is removed before stopping, so no byte frame arrives
                    // for a camera that is being released.
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                    Log.i(TAG, "release success");
                } catch (Throwable e) {
                    Log.i(TAG, "release fail");
                }
            }
        }
    }

	public void switchCamera() {
		if (mCameraThreadHandler != null) {
			mCameraThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "switchCamera camera");
					synchronized (mCameraLock) {
						releaseInternal();
						// Cycles through the camera ids; for example, with two cameras id 1
						// becomes 0.
						mCurrentCameraId = (mCurrentCameraId + 1) % CameraHelperTool.getNumberOfCameras();
						openInternal(mActivity, mCurrentCameraId);
						// startPreview posts its own task, so the preview starts in a later task,
						// after this one has reopened the camera.
						startPreview();
					}
				}
			});
		}
	}

	/**
	 * Sets the first-frame flag before the size check, so it is set even when the open returns
	 * early.
	 */
	private void openInternal(Activity activity, int cameraId) {
        mFirstFrameAfterCameraOpened = true;
		Log.i(TAG, "RecordCameraManager open in");
		if (CAMERA_NO_SIZE == mPreviewWidth || CAMERA_NO_SIZE == mPreviewHeight) {
			return;
		}
		try {
			if (mCamera != null) {
				releaseInternal();
			}
			mCamera = getCameraInstance(cameraId);
			if (null != mCamera) {
				Camera.getCameraInfo(cameraId, mCameraInfo);
				mRecordEffectWrapper.setOrientation(mCameraInfo.orientation);
				mRecordEffectWrapper.setCameraID(mCurrentCameraId);
				Camera.Parameters parameters = mCamera.getParameters();
				// 设置相机参数
				List<Camera.Size> previewSizeList = parameters
						.getSupportedPreviewSizes();
				// Keeps the requested size if the camera supports it exactly. Otherwise it takes
				// the first supported size with the same aspect ratio by comparing cross products:
				// a request for 1280x720 matches 1920x1080, since 720*1920 = 1280*1080 = 1382400.
				// With no match, the requested size is passed on unchanged.
				if (!previewSizeList.contains(mCamera.new Size(mPreviewWidth, mPreviewHeight))) {
					for (Camera.Size size : previewSizeList) {
						if (mPreviewHeight * size.width == mPreviewWidth * size.height) {
							mPreviewHeight = size.height;
							mPreviewWidth = size.width;
							break;
						}
					}
				}
				parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
				List<String> supportedFocusModes = parameters
						.getSupportedFocusModes();
				if (supportedFocusModes
						.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					Log.i(TAG,
							"camera param set focus mode FOCUS_MODE_CONTINUOUS_VIDEO");
				} else if (supportedFocusModes
						.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					Log.i(TAG, "camera param set focus mode FOCUS_MODE_AUTO");
				}
				List<Integer> supportedPictureFormats = parameters
						.getSupportedPreviewFormats();
				if (supportedPictureFormats != null) {
					if (supportedPictureFormats
							.contains(ImageFormat.NV21)) {
						parameters.setPreviewFormat(ImageFormat.NV21);
						Log.i(TAG, "camera param set preview format NV21");
					}
				}
				// Ranges are in frames per second times 1000; the first range that includes 25 fps
				// is used, and if none does, the camera default stays.
				List<int[]> previewfps = parameters
						.getSupportedPreviewFpsRange();
				if (previewfps != null) {
					for (int k = 0; k < previewfps.size(); k++) {
						int[] fpses = previewfps.get(k);
						if (fpses[0] <= 25000 && fpses[1] >= 25000) {
							parameters.setPreviewFpsRange(fpses[0], fpses[1]);
							Log.i(TAG, "FpsRange " + fpses[0] + " to "
									+ fpses[1]);
							break;
						}
					}
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
						&& parameters.isVideoStabilizationSupported()) {
					parameters.setVideoStabilization(true);
					Log.i(TAG, "camera param set video stabilization");
				}
				if (parameters.isAutoWhiteBalanceLockSupported()) {
					parameters
							.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
					Log.i(TAG, "camera param set whilte balance");
				}

				mCamera.setParameters(parameters);
				// Parameters are read again so that the buffer size and preview data size use the
				// preview size the camera accepted.
				parameters = mCamera.getParameters();
				Camera.Size size = parameters.getPreviewSize();
				// NV21 uses 12 bits per pixel, with width and height each rounded up to a multiple
				// of 16. For 1920x1080: 1920*3*1088/2 = 3133440 bytes.
				int dataLen = ((size.width + 15) / 16 * 16 * 3
						* ((size.height + 15) / 16 * 16) / 2);
				/*
				 * 3 means 3 buffer set to preview. 2 = 12/8 = (YUV/Byte)
				 */
				for (int i = 0; i < 3; ++i) {
					mCamera.addCallbackBuffer(new byte[dataLen]);
				}

                int cameraDisplayOrientation = CameraHelperTool.getCameraDisplayOrientation(activity, mCurrentCameraId);
                mCameraOrientation = cameraDisplayOrientation;
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                CameraHelperTool.getCameraInfo(mCurrentCameraId, cameraInfo);
                // Front cameras get the mirrored display angle: for example, an angle of 90
                // becomes (360-90)%360 = 270, and 0 stays 0.
                boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                int facing = cameraInfo.facing;
				// The SurfaceTexture is still null if GL is not initialized yet; createGLEnv
				// attaches it later.
				mCamera.setPreviewTexture(mSurfaceTexture);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mCameraTexture != -1 && mSurfaceTexture != null) {
                        mRecordEffectWrapper.getRender().setSurfaceTexture(mCameraTexture, mSurfaceTexture);
                    }
                }
				mCamera.setPreviewCallback(this);
                mCamera.setDisplayOrientation(flipHorizontal ? (360 - cameraDisplayOrientation) % 360 : cameraDisplayOrientation);
				mRecordEffectWrapper.setPreviewDataSize(size.height, size.width);
				Log.i(TAG, "RecordCameraManager open is ok");
			}
		} catch (Throwable e) {
			Log.e(TAG, "open error!");
		}
	}

	/**
	 * Returns null if opening throws; openInternal then skips all configuration.
	 */
	private Camera getCameraInstance(int numCameras) {

		Camera c = null;
		try {
			c = CameraHelperTool.openCamera(numCameras);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	public Camera getCamera() {
		return mCamera;
	}

	/**
	 * Turns the touch point into camera focus and metering areas (size argument 150) based on the
	 * current facing. It cancels any running focus, sets areas only where the camera supports
	 * them, switches to FOCUS_MODE_AUTO and then starts a focus pass.
	 */
	public void setCameraFocus(final PointF p, final int screenwWidth, final int screenHeight) {
		if (mCameraThreadHandler != null) {
			mCameraThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || mCamera == null || p == null) {
						Log.e(TAG, "setCameraFocus error, Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT + " mCamera=" + mCamera);
						return;
					}
					try {
						synchronized (mCameraLock) {
							Camera.Parameters params = mCamera.getParameters();

							ArrayList<Camera.Area> focusAreas = CameraHelperTool.getFocusAndMeteringAreas(p.x, p.y, screenwWidth, screenHeight, getCameraFacing(), 150);
							if (focusAreas == null) {
								Log.e(TAG, "CameraHelperTool.getFocusAndMeteringAreas return null");
								return;
							}

							mCamera.cancelAutoFocus();
							if (params.getMaxNumFocusAreas() > 0) {
								params.setFocusAreas(focusAreas);
								Log.i(TAG, "setCameraFocus setFocusAreas");
							}

							if (params.getMaxNumMeteringAreas() > 0) {
								params.setMeteringAreas(focusAreas);
								Log.i(TAG, "setCameraFocus setMeteringAreas");
							}
							params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
							mCamera.setParameters(params);
							autoFocus();
						}
					} catch (Throwable e) {
						Log.e(TAG, "setCameraFocus crash");
					}
				}
			});
		}
	}
	
	/**
	 * Posting makes the focus start in a separate task that runs after the task that changed the
	 * parameters.
	 */
	private void autoFocus() {
		if (mCameraThreadHandler != null) {
			mCameraThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (mCamera != null) {
							mCamera.autoFocus(new Camera.AutoFocusCallback() {
								@Override
								public void onAutoFocus(boolean success, Camera camera) {
									Log.i(TAG, "自动对焦" + (success ? "成功" : "失败"));
								}
							});
						}
					} catch (Throwable e) {
						Log.e(TAG, "autoFocus error!");
					}
				}
			});
		}
	}

	/**
	 * Reads on the calling thread, not the camera thread; returns 1 when no camera is open.
	 */
	@SuppressWarnings("unused")
	public int getZoom() {
		int zoom = 1;
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();
			zoom = params.getZoom();
		}
		Log.i(TAG, "getZoom zoom=" + zoom);
		return zoom;
	}
	
	@SuppressWarnings("unused")
	public int getMaxZoom() {
		int maxZoom = 1;
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();
			maxZoom = params.getMaxZoom();
		}
		Log.i(TAG, "getMaxZoom maxZoom=" + maxZoom);
		return maxZoom;
	}

	/**
	 * Takes a raw zoom index, which the camera thread applies without checking it against the
	 * camera's limits.
	 */
	public void setZoom(final int zoom) {
		mCameraThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCamera != null) {
					Camera.Parameters params = mCamera.getParameters();
					params.setZoom(zoom);
					mCamera.setParameters(params);
					Log.i(TAG, "setZoom zoom=" + zoom);
				}
			}
		});
	}

	/**
	 * zoomValue is a fraction of the allowed zoom. The allowed ratio (zoom*100) is the camera's
	 * largest ratio capped by maxZoom, and it is turned into an index by scaling linearly across
	 * the ratio list. Example: 31 ratios ending at 400 with maxZoom 200 give currentMaxIndex
	 * 200*30/400 = 15, and zoomValue 0.5 then gives index 7.
	 */
	public void setCameraZoom(final int maxZoom, final float zoomValue) {
		if (mCameraThreadHandler == null) {
			return;
		}
		// maxZoom == -1 means no limit beyond the camera's own maximum
		if (zoomValue < 0f || zoomValue > 1f
				|| (maxZoom <= 0 && maxZoom != -1)) {
			SVLog.e(TAG, "setCameraZoom param error maxZoom=" + maxZoom
					+ " zoomValue=" + zoomValue);
			return;
		}
		mCameraThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCamera != null) {
					try {
						Camera.Parameters params = mCamera.getParameters();
						if (!params.isZoomSupported()) {
							SVLog.e(TAG, "setCameraZoom camera not support zoom");
							return;
						}
						//支持的zoom索引（zoom * 100）
						List<Integer> ratios = params.getZoomRatios();
						if (ratios == null || ratios.size() <= 0) {
							SVLog.e(TAG, "setCameraZoom param error ratios"
									+ (ratios == null ? "=null" : " size=" + ratios.size()));
							return;
						}
						int cameraMaxZoom = ratios.get(ratios.size()-1);
						int currentMaxZoom = maxZoom != -1 ? Math.min(cameraMaxZoom, maxZoom)
								: cameraMaxZoom;
						int cameraMaxIndex = ratios.size() - 1;
						int currentMaxIndex = currentMaxZoom * (ratios.size() - 1) / ratios.get(ratios.size()-1);
						int currentIndex = (int) (currentMaxIndex * zoomValue);
						params.setZoom(currentIndex);
						mCamera.setParameters(params);
						mCameraZoomParam = zoomValue;
						SVLog.i(TAG, "cameraMaxZoom=" + cameraMaxZoom
								+ " currentMaxZoom=" + currentMaxZoom
								+ " cameraMaxIndex=" + cameraMaxIndex
								+ " currentMaxIndex=" + currentMaxIndex
								+ " zoomValue=" + zoomValue
								+ " currentIndex=" + currentIndex);
					} catch (Throwable e) {
						Log.e(TAG, "setCameraZoom error!");
					}
				}
			}
		});
	}
	
	/**
	 * Returns the last value applied on the camera thread, not one that is still queued.
	 */
	public float getCameraZoom() {
		return mCameraZoomParam;
	}
	
	/**
	 * Based on the camera info filled by the last successful openInternal.
	 */
	public boolean isFlipHorizontal() {
	    return mCameraInfo == null ? false : mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}
	
	public int  getCameraFacing() {
	    return mCameraInfo.facing;
	}
	
	public int getCurrentCameraId() {
		return mCurrentCameraId;
	}

	/**
	 * Pending tasks are dropped so the teardown runs next. It releases the camera, texture,
	 * bundles and EGL core and then quits the looper, after which posted tasks no longer run.
	 */
	public void quit() {
		if (mCameraThreadHandler != null) {
			mCameraThreadHandler.removeCallbacksAndMessages(null);
			mCameraThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					releaseInternal();
					if (mSurfaceTexture != null) {
						mSurfaceTexture.release();
					}
					Iterator<FaceDetectBundle> iterator = mFaceBundlePools.iterator();
					while (iterator.hasNext()) {
						FaceDetectBundle bundle = iterator.next();
						bundle.release();
					}
					iterator = mInUseFaceBundles.iterator();
					while (iterator.hasNext()) {
						FaceDetectBundle bundle = iterator.next();
						bundle.release();
					}
					if (mEglCore != null) {
						mEglCore.release();
					}
					mCameraThread.quit();
				}
			});
		}
	}

	/**
	 * The render calls this when it has finished drawing a bundle, which lets the manager put the
	 * bundle back in the pool.
	 */
	public interface onDrawFinishListener {
		void onDrawFinish(FaceDetectBundle bundle);
	}

	/**
	 * Fills the pending bundle with this frame's bytes, camera id, orientation and preview size,
	 * hands it to the render, and clears it so the next frame takes a fresh bundle. Does nothing
	 * when no bundle is pending, for example after the first frame was already passed on.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		FaceDetectBundle faceDetectBundle = mFaceDetectBundle;
		if (faceDetectBundle == null) {
			return;
		}
		faceDetectBundle.copyFromCameraData(mCurrentCameraId, mCameraOrientation, mPreviewHeight, mPreviewWidth, data);
		PreviewRender previewRender = mRecordEffectWrapper.getRender();
		if (previewRender != null) {
			previewRender.handleFaceDetect(mFaceDetectBundle);
		}
		mFaceDetectBundle = null;
	}
}
