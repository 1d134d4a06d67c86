/*
 * Runs one UploadTaskBus at a time on a single-thread executor and tracks an in-progress upload
 * with an atomic flag. startPre and startUpload submit the task, and uploadCompleted clears the
 * flag while keeping the task for reuse. cancel clears the flag and also recycles and drops the
 * task, so the next start builds a new one. isBlock and hasFailedTask read the task's project and
 * return false when there is no task or no project.
 */
package com.zaltatro.api.upload;

import android.os.Bundle;
import android.util.SparseIntArray;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.upload.UploadManager2;
import com.zaltatro.upload.uploadImpl.FxUploadEngine;
import com.zaltatro.upload.uploadImpl.UploadTask;
import com.zaltatro.upload.uploadImpl.task.UploadTaskBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs upload tasks on a single background thread.
 */
public class VideoUploader implements UploadTask {
    private static final String TAG = "VideoUploader";

    public static final String EXTRA_KEY_FAILED = "Failed";
    public static final String EXTRA_KEY_ERR_MSG = "error_msg";
    public static final String EXTRA_KEY_ERR_CODE = "error_code";
    public static final String EXTRA_KEY_ERR_IS_NET_ERR = "isNetError";

    private ExecutorService service;
    private Future mCurrentFuture;
    private AtomicBoolean mIsRunning;
    /**
     * Both are emptied at the start of every upload, and cancel also empties the progress map.
     */
    private SparseIntArray mCurProgress = new SparseIntArray();
    private UploadTaskBus mCurrentTask;

    private Bundle mUploadProcessData = new Bundle();

    /**
     * The first call also initialises UploadManager2 with the app context and an FxUploadEngine
     * inside the lock, so the engine is set up once and before any uploader exists.
     */
    public static UploadTask getInstance() {
        if (mInstance == null) {
            synchronized (VideoUploader.class) {
                if (mInstance == null) {
                    UploadManager2.getInstance().init(SvEnvInnerManager.getInstance().getContext(),
                            new FxUploadEngine());
                    mInstance = new VideoUploader();
                }
            }
        }
        return mInstance;
    }

    /**
     * volatile lets the unlocked read in getInstance see a fully built instance.
     */
    private static volatile UploadTask mInstance = null;

    private VideoUploader() {
        KGSvLog.d(TAG, "init VideoUploader on " + Thread.currentThread().getName());
        mIsRunning = new AtomicBoolean(false);
        service = Executors.newSingleThreadExecutor();
    }

    @Override
    public void startPre() {
        startUpload(true);
    }

    @Override
    public final void startUpload() {
       // Starts without blocking, then advances the task project; next does nothing while the task
       // has no project yet.
       startUpload(false);
       next();
    }

    public void reUpload() {
        startUpload();
    }

    /**
     * Returns at once while an upload is in progress. The block flag reaches only a newly created
     * task. A task kept after uploadCompleted is stopped and cancelled, its old future is
     * interrupted, and that same object is submitted again with its original flag.
     */
    private void startUpload(boolean block) {
        if (isRunning()) {
            KGSvLog.d(TAG, "startUpload: is uploding");
            return;
        }
        KGSvLog.d(TAG, "startUpload: ");
        // The flag is set before submission, so a second call made in the meantime returns early.
        mIsRunning.getAndSet(true);
        mUploadProcessData.clear();
        mCurProgress.clear();
        if (mCurrentTask == null) {
            mCurrentTask = new UploadTaskBus(block);
        } else {
            mCurrentTask.stop();
            mCurrentTask.cancel();
            if (mCurrentFuture != null) {
                boolean cancel = mCurrentFuture.cancel(true);
                KGSvLog.d(TAG, "  startUpload cancel pre =" + cancel);
            }
        }

        mCurrentFuture = service.submit(mCurrentTask);
    }

    @Override
    public final boolean isRunning() {
        KGSvLog.d(TAG, "uploader is isRunning ? " + mIsRunning.get());
        return mIsRunning.get();
    }

    @Override
    public final boolean isUploading() {
        KGSvLog.d(TAG, "uploader is isUploading ? " + mIsRunning.get());
        // A running upload whose project is blocked counts as not uploading: running true with
        // isBlock true gives false.
        return mIsRunning.get() && !isBlock();
    }

    @Override
    public final void uploadCompleted() {
        KGSvLog.d(TAG, "uploadCompleted: ");
        // Only the flag is reset here, and the task stays for the next start to reuse.
        mIsRunning.getAndSet(false);
    }

    /**
     * Returns the result of Future.cancel(true), or true when there is no future or it is already
     * cancelled. release runs first, so the next start creates a new UploadTaskBus.
     */
    @Override
    public final boolean cancel() {
        if (mCurProgress != null) {
            mCurProgress.clear();
        }
        mIsRunning.getAndSet(false);
        release();
        if (mCurrentFuture != null && !mCurrentFuture.isCancelled()) {
            boolean cancel = mCurrentFuture.cancel(true);
            KGSvLog.d(TAG, "cancel: stop current future." + cancel);
            return cancel;
        }
        return true;
    }

    public final void release() {
        if (mCurrentTask != null) {
            mCurrentTask.recycle();
        }
        mCurrentTask = null;
    }

    public void next() {
        if (mCurrentTask != null && mCurrentTask.getTaskProject() != null) {
            mCurrentTask.getTaskProject().next();
        }
    }

    public boolean isBlock() {
        if (mCurrentTask != null && mCurrentTask.getTaskProject() != null) {
            return mCurrentTask.getTaskProject().isBlocked();
        }
        return false;
    }

    public boolean hasFailedTask() {
        if (mCurrentTask != null && mCurrentTask.getTaskProject() != null) {
            return mCurrentTask.getTaskProject().hasFailedTask();
        }
        return false;
    }

}
