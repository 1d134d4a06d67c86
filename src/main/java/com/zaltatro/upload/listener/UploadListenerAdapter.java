/*
 * Gives an empty body for every UploadListener method, so a caller can subclass it and override
 * only the events it cares about, then register it with UploadManager2.registerListener under a
 * taskKey.
 */
package com.zaltatro.upload.listener;

import com.zaltatro.upload.model.BaseUpload;

public class UploadListenerAdapter implements UploadListener {


    @Override
    public void onEnqueue(BaseUpload upload) {
    }

    @Override
    public void onProgress(BaseUpload upload, float progress, float total) {

    }

    @Override
    public void onError(BaseUpload upload,boolean isCancel,String errorMsg,int errorCode) {

    }

    @Override
    public void onStart(BaseUpload upload) {

    }

    @Override
    public void onResume(BaseUpload upload) {

    }

    @Override
    public void onCancel(BaseUpload upload) {

    }

    @Override
    public void onComplete(BaseUpload upload) {

    }

    @Override
    public void onPause(BaseUpload upload) {

    }
}
