/*
 * Base IProcessCallback that records in a private flag whether processing succeeded; being
 * abstract, it leaves subclasses to supply any other callback methods.
 */
package com.zaltatro.upload.callback;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

/**
 * 抽象类 处理回调
 */
public abstract class ProcessResultCallback implements IProcessCallback {

    private boolean success;

    public ProcessResultCallback(){

    }

    @Override
    public void onSuccess() {
        success = true;
    }

    @Override
    public void onFail() {
        success = false;
    }
}
