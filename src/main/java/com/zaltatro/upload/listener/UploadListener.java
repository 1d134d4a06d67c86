/*
 * Callback contract for an upload's lifecycle events. UploadManager2's dispatcher forwards each
 * event to the listener registered under the upload's taskKey.
 */
package com.zaltatro.upload.listener;

import com.zaltatro.upload.model.BaseUpload;

/**
 * 上传事件回调
 */
public interface UploadListener {
    /**
     * 入队
     */
    void onEnqueue(BaseUpload upload);

    /**
     * progress and total reach the listener exactly as the engine reports them; no ratio is
     * computed before delivery.
     */
    void onProgress(BaseUpload upload, float progress, float total);

    /**
     * 异常回调
     * @param isCancel 是否取消引起的异常
     */
    void onError(BaseUpload upload,boolean isCancel,String errorMsg,int errorCode);

    /**
     * 上传开始
     */
    void onStart(BaseUpload upload);

    void onResume(BaseUpload upload);

    /**
     * 取消上传
     */
    void onCancel(BaseUpload upload);

    /**
     * 上传结束
     */
    void onComplete(BaseUpload upload);

    /**
     * 暂停
     */
    void onPause(BaseUpload upload);
}
