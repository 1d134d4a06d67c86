/*
 * Carries one upload's file, server and progress data, plus a status that only this class's
 * methods change. Each status is a distinct power of two, from 1 for pending up to 64 for check.
 * Success and failure both set currentSize to size, so progress reads as complete in either case.
 * A reset status of 0 matches none of the constants.
 */
package com.zaltatro.upload.model;

import com.zaltatro.svcommon.entity.BaseEntity;

public class BaseUpload implements BaseEntity {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESS = 8;
    public static final int STATUS_FAILED = 16;
    public static final int STATUS_DELETE = 1 << 5;
    public static final int STATUS_CHECK = 1 << 6;

    public boolean isChunkUpload = false;

    public String path;
    public String taskKey;
    public boolean isConcurrent = true;
    public boolean isCancelUpload = false;
    /**
     * Set by the chunk retry condition in FxUploadEngine once a chunk is retried; nothing in the
     * shown reset code clears it.
     */
    public boolean isNetRetry = false; // 是否因网络原因重试过

    public long currentSize;
    public long size;
    public String extendName;
    public long uploadId;

    public String host;
    public int step;
    public String auth;
    public String fileName;

    public String link;
    public String hash;

    /**
     * Only the methods below write it; it starts at 0 until one of them is called.
     */
    private int uploadStatus;

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void successUpload() {
        this.uploadStatus = STATUS_SUCCESS;
        this.currentSize = size;
    }

    public void failedUpload() {
        this.uploadStatus = STATUS_FAILED;
        this.currentSize = size;
    }

    public void pauseUpload() {
        this.uploadStatus = STATUS_PAUSED;
    }

    public void pendingUpload() {
        this.uploadStatus = STATUS_PENDING;
    }

    public void runUpload() {
        this.uploadStatus = STATUS_RUNNING;
    }

    /**
     * Sets the status to running together with the byte offset; FxUploadEngine calls it after each
     * accepted chunk, so currentSize counts bytes confirmed so far.
     */
    public void offsetUpload(int offset) {
        this.uploadStatus = STATUS_RUNNING;
        this.currentSize = offset;
    }

    /**
     * With appendId true, uploadId also goes back to 0; in either case the progress and the status
     * are zeroed.
     */
    public void resetUpload(boolean appendId) {
        if (appendId) {
            this.uploadId = 0;
        }
        this.currentSize = 0;
        this.uploadStatus = 0;
    }

    public boolean isFailed() {
        return this.uploadStatus == STATUS_FAILED;
    }

    public void deleteUpload() {
        this.uploadStatus = STATUS_DELETE;
    }

    public void checkUpload() {
        this.uploadStatus = STATUS_CHECK;
    }
}
