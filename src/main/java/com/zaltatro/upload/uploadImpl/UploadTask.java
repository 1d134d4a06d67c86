/*
 * Lifecycle operations for one upload task, from preparation to completion.
 */
package com.zaltatro.upload.uploadImpl;

public interface UploadTask {
    boolean cancel();

    boolean isRunning();

    boolean isUploading();

    void startPre();

    void startUpload();

    void uploadCompleted();
}
